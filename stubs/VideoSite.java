// Stand-in for the video site that the MIDlet's URLs name, which can't be reached here.
// It serves the channel pages, video pages, thumbnails and watch pages from the catalogue
// stubs/catalogue.txt, on 127.0.0.1 only; the emulator's JVM reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive with the whole URL.
// Run from the project's root: java stubs/VideoSite.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VideoSite {

	// videos shown on one channel page
	static final int PAGE_SIZE = 5;

	// one catalogue line
	record Video(String channel, String id, String title, String description) {}

	static final List<Video> videos = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 4 && !line.startsWith("#"))
				videos.add(new Video(f[0], f[1], f[2], f[3]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", VideoSite::handle);
		server.start();
		System.out.println("video site stand-in on 127.0.0.1:" + args[0]);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (path.equals("/channel/vod") && q.containsKey("id") && q.getOrDefault("p", "1").matches("\\d+")) {
			send(ex, "text/html; charset=utf-8", channelPage(q.get("id"), Integer.parseInt(q.getOrDefault("p", "1"))), true);
			return;
		}
		Video v = find(q.get("id"));
		if (v != null && path.equals("/video/view") && "watch".equals(q.get("act")))
			send(ex, "text/html; charset=utf-8", html(v.title(), "<h1>" + v.title() + "</h1><p>Đang phát video " + v.id() + "</p>"), true);
		else if (v != null && path.equals("/video/view") && !q.containsKey("act"))
			send(ex, "text/html; charset=utf-8", html(v.title(), "<h1 class=\"title\">" + v.title() + "</h1>\n"
					+ "<img src=\"http://" + host + "/video/thumb?id=" + v.id() + "\" />\n"
					+ "<p><span class=\"bold\">Mô tả:</span>" + v.description() + "</p>"), true);
		else if (v != null && path.equals("/video/thumb"))
			// sent without a Content-Length
			send(ex, "image/png", thumbnail(), false);
		else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	// page p of channel c: its titles, "Trước" where an earlier page exists, "Sau" where a later one does
	static byte[] channelPage(String channel, int p) {
		List<Video> list = new ArrayList<>();
		for (Video v : videos)
			if (v.channel().equals(channel))
				list.add(v);
		StringBuilder body = new StringBuilder();
		for (int i = (p - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), p * PAGE_SIZE); ++i)
			body.append("<div class=\"title\"><a href=\"/channel/play/?id=").append(list.get(i).id()).append("\">")
					.append(list.get(i).title()).append("</a></div>\n");
		if (p > 1)
			body.append("<a href=\"/channel/vod?id=").append(channel).append("&p=").append(p - 1).append("\">Trước</a>\n");
		if (p * PAGE_SIZE < list.size())
			body.append("<a href=\"/channel/vod?id=").append(channel).append("&p=").append(p + 1).append("\">Sau</a>\n");
		return html("Kênh " + channel, body.toString());
	}

	static byte[] html(String title, String body) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n" + body + "\n</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	// a blank placeholder
	static byte[] thumbnail() throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); ++y)
			for (int x = 0; x < img.getWidth(); ++x)
				img.setRGB(x, y, 0xcccccc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Video find(String id) {
		for (Video v : videos)
			if (v.id().equals(id))
				return v;
		return null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		return q;
	}

	static void send(HttpExchange ex, String type, byte[] data, boolean withLength) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, withLength ? data.length : 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
