/*
 * Shows one video's detail screen: show puts up the splash text and starts this thread, whose run
 * fetches the video's page, cuts the title, thumbnail address and description out from between
 * fixed markup markers, and builds a Form from them. The thumbnail image is fetched on this same
 * thread. On the form, watch passes the id to MainMidlet.play and back returns to the list the
 * screen was opened from. Because it extends Thread, each instance can be shown only once, since
 * starting a thread a second time throws.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class VideoDetail extends Thread implements CommandListener {

	private int videoId;

	private List previousList;
	private Form detailForm;

	private Command watchCommand = new Command("Xem", Command.OK, 1);
	private Command backCommand = new Command("Trở về", Command.BACK, 1);

	public VideoDetail(List previousList, int videoId) {
		this.previousList = previousList;
		this.videoId = videoId;
	}

	public final void show() {
		SplashCanvas sc = SplashCanvas.getInstance();
		sc.setText("wapsite.example ["+videoId+"]...");
		MainMidlet.disp.setCurrent(sc);
		start();
	}

	public final void run() {
		// fetchText returns null on failure; the first indexOf call then throws
		// NullPointerException, which lands in the catch below.
		String page = Page.fetchText("http://mobitv.vn/video/view?id="+videoId);
		try {
			String nameToken = "<h1 class=\"title\">";
			// Where a token is missing, indexOf gives -1 and the index lands below the token's length:
			// that page is refused, as is one where substring finds no end marker.
			int index = page.indexOf(nameToken) + nameToken.length();
			// Example: with the title token absent, index is -1 + 18 = 17, below the token's
			// length of 18.
			if (index < nameToken.length())
				throw new IllegalArgumentException(nameToken);
			int to = page.indexOf('<', index);
			String name = page.substring(index, to);
			String thumbToken = "<img src=\"";
			// The image search starts after the title's end, so it takes the first image following
			// the title; the description search starts from the top of the page.
			index = page.indexOf(thumbToken, to) + thumbToken.length();
			if (index < thumbToken.length())
				throw new IllegalArgumentException(thumbToken);
			Image thumb = Page.fetchImage(page.substring(index, page.indexOf('"', index)));
			String descToken = "<span class=\"bold\">Mô tả:</span>";
			index = page.indexOf(descToken) + descToken.length();
			if (index < descToken.length())
				throw new IllegalArgumentException(descToken);
			String desc = page.substring(index, page.indexOf("</p>", index));
			detailForm = new Form(name);
			detailForm.append(new StringItem("Tên", name));
			// a thumbnail that can't be fetched is left out
			if (thumb != null)
				detailForm.append(thumb);
			detailForm.append(new StringItem("Mô tả", desc));
			detailForm.setTicker(NewsTicker.getTicker());
			detailForm.addCommand(watchCommand);
			detailForm.addCommand(backCommand);
			detailForm.setCommandListener(this);
			MainMidlet.disp.setCurrent(detailForm);
		} catch (Exception e) {
			// no text, or a page without its markers: tell so, then go back to the list
			e.printStackTrace();
			// The two-argument setCurrent shows the alert first and moves to previousList once it
			// is dismissed.
			MainMidlet.disp.setCurrent(new Alert(null, "Lỗi tải trang!", null, AlertType.ERROR), previousList);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == watchCommand)
			MainMidlet.instance.play(videoId);
		else if (c == backCommand)
			MainMidlet.disp.setCurrent(previousList);
	}

}
