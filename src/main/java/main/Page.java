package main;

import javax.microedition.io.Connector;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class Page {

	public Page() {}

	/**
	 * Fetches an image
	 * <b>This is likely to run in an asynchronous thread so that
	 * HTTP requests don't block the UI.</b>
	 * @param requestUrl The URL of the resource to fetch
	 * @return An Image instance
	 */
	public static Image fetchImage(String requestUrl) {
		// network objects
		HttpConnection con = null;
		DataInputStream in = null;
		// image
		Image img = null;
		try {
			// open connection to the requested URL
			con = (HttpConnection) Connector.open(requestUrl);
			// request the HTTP resource
			con.setRequestMethod(HttpConnection.GET);
			// get the input stream from the connection
			in = con.openDataInputStream();
			// content length, and size of buffer
			String contentLength;
			byte[] buffer;
			// try to read from Content-Length first
			if ((contentLength = con.getHeaderField("Content-Length"))
					!= null
					&& !contentLength.equalsIgnoreCase("null")
					&& !contentLength.equals("")) {
				// with a length, we read exactly that many bytes
				buffer = readBytes(in, Integer.parseInt(contentLength));
				// load the buffered content into an image
				img = Image.createImage(buffer, 0, buffer.length);
			} else {
				// no length was found
				// read small pieces into a ByteArrayOutputStream
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				buffer = new byte[512];
				int read;
				// Reads until end of stream; read returning 0 also ends the loop.
				while ((read = in.read(buffer)) > 0) {
					baos.write(buffer, 0, read);
				}
				buffer = baos.toByteArray();
				img = Image.createImage(buffer, 0, buffer.length);
				// clean up reading buffer
				baos.close();
			}
			// clean up network objects
			in.close();
			con.close();
		} catch (Exception ex) {
			// print the exception
			ex.printStackTrace();
			try {
				if (in != null)
					in.close();
				if (con != null)
					con.close();
			} catch (IOException e) {}
		}
		return img;
	}


	/**
	 * Fetches text from a URL
	 * <b>This is likely to run in an asynchronous thread so that
	 * HTTP requests don't block the UI.</b>
	 * @param requestUrl The URL of the resource to fetch
	 * @return An String instance (represents a XML or HTML page)
	 */
	public static String fetchText(String requestUrl) {
		// network objects
		HttpConnection con = null;
		DataInputStream in = null;
		// text
		String text = null;
		try {
			// open connection to the requested URL
			con = (HttpConnection) Connector.open(requestUrl);
			// request the HTTP resource
			con.setRequestMethod(HttpConnection.GET);
			// get the input stream from the connection
			in = con.openDataInputStream();
			// content length, and size of buffer
			String contentLength;
			byte[] buffer;
			// try to read from Content-Length first
			if ((contentLength = con.getHeaderField("Content-Length"))
					!= null
					&& !contentLength.equalsIgnoreCase("null")
					&& !contentLength.equals("")) {
				// with a length, we read exactly that many bytes
				buffer = readBytes(in, Integer.parseInt(contentLength));
				// decode the buffered content as UTF-8 text
				text = new String(buffer, "UTF-8");
			} else {
				// no length was found
				// read small pieces into a ByteArrayOutputStream
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				buffer = new byte[512];
				int read;
				while ((read = in.read(buffer)) > 0) {
					baos.write(buffer, 0, read);
				}
				text = new String(baos.toByteArray(), "UTF-8");
				// clean up reading buffer
				baos.close();
			}
			// clean up network objects
			in.close();
			con.close();
		} catch (Exception ex) {
			// print the exception
			ex.printStackTrace();
			try {
				if (in != null)
					in.close();
				if (con != null)
					con.close();
			} catch (IOException e) {}
		}
		return text;
	}

	/**
	 * Reads the given number of bytes from the stream in small pieces,
	 * so that memory grows only with the data actually received.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] chunk = new byte[512];
		int read;
		// Never asks for more than the remaining length, so bytes past the declared size stay
		// unread.
		while (length > 0 && (read = in.read(chunk, 0, Math.min(chunk.length, length))) > 0) {
			baos.write(chunk, 0, read);
			length -= read;
		}
		if (length > 0)
			throw new EOFException();
		byte[] data = baos.toByteArray();
		baos.close();
		return data;
	}


	private String url;
	private int pageIndex;

	public Page(String url) {
		this.url = url;
	}

	/**
	 * Loads next page
	 */
	public void nextPage() {
		loadPage(pageIndex+1);
	}

	/**
	 * Loads previous page
	 */
	public void previousPage() {
		// No lower bound is kept, so from page 1 this requests page 0.
		loadPage(pageIndex-1);
	}

	/**
	 * pageIndex is stored before the loader starts because the loader reads it through
	 * getPageIndex.
	 */
	public synchronized void loadPage(int pageIndex) {
		this.pageIndex = pageIndex;
		SplashCanvas sc = SplashCanvas.getInstance();
		sc.setText("wapsite.example...");
		MainMidlet.disp.setCurrent(sc);
		// load page
		Thread t = new ChannelPageLoader(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Package-level accessors let ChannelPageLoader read private state without public getters.
	 */
	static String getUrl(Page page) {
		return page.url;
	}

	static int getPageIndex(Page page) {
		return page.pageIndex;
	}

}
