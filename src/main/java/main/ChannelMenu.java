/*
 * Builds the top-level channel menu: an implicit List whose entries run in step with a Vector of
 * Page objects, so list index i selects channels element i. The constructor stores itself as the
 * static instance that getInstance returns (null until it has run) for screens that go back to the
 * menu. Selecting an entry makes that channel's Page load its first page, and exit ends the
 * MIDlet.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ChannelMenu implements CommandListener {

	// instance
	private static ChannelMenu instance;

	// the list
	private List list;
	// commands
	private Command selectCommand = new Command("Chọn", Command.OK, 1);
	private Command exitCommand = new Command("Thoát", Command.EXIT, 1);

	// channel pages
	private Vector channels = new Vector();

	/**
	 * Singleton pattern implementation
	 */
	public static ChannelMenu getInstance() {
		return instance;
	}

	public ChannelMenu() {
		instance = this;
		// initialize list
		list = new List("Các chuyên mục", Choice.IMPLICIT);
		list.setTicker(NewsTicker.getTicker());
		// add commands to list
		list.addCommand(selectCommand);
		list.addCommand(exitCommand);
		// With selectCommand set as the select command, pressing an entry arrives as selectCommand
		// rather than List.SELECT_COMMAND, and commandAction's else branch handles it.
		list.setSelectCommand(selectCommand);
		// set command listener
		list.setCommandListener(this);
		// append channel descriptors to the list
		list.append("Phim Online", ImageLoader.icons[0]);
		// Each append is paired with one addElement in the same order; adding, removing or
		// reordering only one side would make a selection open the wrong channel or go past the
		// end of the Vector.
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=239"));
		list.append("Phim \u0110\u0103\u0323c S\u0103\u0301c", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=106"));
		list.append("K\u00eanh \u00c2m Nha\u0323c", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=3"));
		list.append("Ha\u0300i H\u01b0\u01a1\u0301c", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=5"));
		list.append("Album Nha\u0323c", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=144"));
		list.append("Ha\u0300i Hoa\u0300i Linh", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=134"));
		list.append("Ha\u0300i Thu\u0301y Nga", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=142"));
		list.append("\u0110o\u0323c Truy\u00ea\u0323n iStory", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=57"));
		list.append("Qua\u0301n \u00c2m Nha\u0323c", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=53"));
		list.append("Ng\u00f4i Sao", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=4"));
		list.append("Trailer Film", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=6"));
		list.append("Tin nhanh", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=1"));
		list.append("Chuy\u00ea\u0323n Thi\u0300 Th\u00e2\u0300m", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=59"));
		list.append("Th\u1ec3 thao", ImageLoader.icons[0]);
		channels.addElement(new Page("http://mobitv.vn/channel/vod?id=2"));
	}

	/**
	 * Gets the underlying List element
	 * @return The underlying List element
	 */
	public final List getList() {
		return list;
	}

	/**
	 * Command listener implementation.
	 * @param c The command
	 * @param d The displayable element
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand)
			MainMidlet.instance.destroyApp(true);
		else {
			// The selected list index is used directly as the Vector index, which relies on the
			// pairing kept in the constructor.
			Page p = (Page) channels.elementAt(list.getSelectedIndex());
			// Pages are numbered from 1 here; the same Page object is kept, so its stored index is
			// what nextPage and previousPage later step from.
			p.loadPage(1);
		}
	}

}
