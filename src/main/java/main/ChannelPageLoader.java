package main;

import java.util.Hashtable;

// a Thread subclass to load content from a page
final class ChannelPageLoader extends Thread {
	private final Page page;
	ChannelPageLoader(Page page) {
		this.page = page;
	}
	public final void run() {
		String pagecode = Page.fetchText(Page.getUrl(page)+"&p="+Page.getPageIndex(page));
		// A failed fetch gives no text: it reads as a page with no videos, under its own message.
		boolean failed = pagecode == null;
		if (failed)
			pagecode = "";
		Hashtable result = new Hashtable();
		int last = 0;
		// Plain text search, so "Sau" or "Trước" anywhere after position 0 counts as a paging
		// link.
		boolean hasnext = pagecode.indexOf("Sau") > 0;
		boolean hasprev = pagecode.indexOf("Trước") > 0;
		// A match at offset 0 is treated as not found and ends the loop.
		while ((last = pagecode.indexOf("<div class=\"title\"><a href=\"/channel/play/?id=", last)) > 0) {
			try {
				// values
				String id, name;
				int to;
				last += "<div class=\"title\"><a href=\"/channel/play/?id=".length();
				to = pagecode.indexOf('"', last);
				id = pagecode.substring(last, to);
				// Skips the closing quote and the following '>' to reach the title text.
				last = to + 2;
				to = pagecode.indexOf('<', last);
				name = pagecode.substring(last, to);
				// put into record
				result.put(name, id);
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure ends the whole application, not just this page.
				MainMidlet.instance.destroyApp(true);
			}
		}
		if (result.isEmpty()) {
			SplashCanvas sc = SplashCanvas.getInstance();
			sc.setText(failed ? "Lỗi tải trang!" : "Chuyên mục rỗng!");
			MainMidlet.disp.setCurrent(sc);
			// create thread to return to the menu after a moment
			new DelayedMenuThread().start();
			return;
		}
		// put data into list
		PageResultList prl = new PageResultList(page, result, hasnext, hasprev, Page.getPageIndex(page));
		// set display to the list
		MainMidlet.disp.setCurrent(prl.getList());
	}
}
