package main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class PageResultList implements CommandListener {

	// commands
	private Command watchCommand = new Command("Xem", Command.OK, 1);
	private Command backCommand = new Command("Trở về", Command.BACK, 1);
	private Command nextCommand = new Command("Trang sau", Command.ITEM, 99);
	private Command prevCommand = new Command("Trang trước", Command.ITEM, 98);

	// list
	private List list;
	private Vector videoIds;

	// parent
	private Page owner;

	/**
	 * resultTable maps the shown title to the id string; list rows and videoIds are added in the
	 * same order so a selected index finds its id.
	 */
	public PageResultList(Page owner, Hashtable resultTable, boolean hasNext, boolean hasPrev, int current) {
		list = new List("Trang "+current, Choice.IMPLICIT);
		list.setTicker(NewsTicker.getTicker());
		// add commands
		list.addCommand(watchCommand);
		list.setSelectCommand(watchCommand);
		list.addCommand(backCommand);
		// Paging commands are added only when the page text showed links for them.
		if (hasNext) // has next page
			list.addCommand(nextCommand);
		if (hasPrev) // has previous page
			list.addCommand(prevCommand);
		list.setCommandListener(this);
		this.owner = owner;
		// append elements
		videoIds = new Vector();
		Enumeration en = resultTable.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			// Titles are keys, so two videos with the same title keep only one entry.
			list.append(key, ImageLoader.icons[1]);
			// A non-numeric id throws NumberFormatException and stops construction.
			videoIds.addElement(Integer.valueOf((String) resultTable.get(key)));
		}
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
	 * @param comm The command
	 * @param scr The displayable element
	 */
	public final void commandAction(Command comm, Displayable scr) {
		if (comm == backCommand)
			// return to menu
			MainMidlet.disp.setCurrent(ChannelMenu.getInstance().getList());
		else if (comm == watchCommand) {
			// show detail, then play (if select Xem)
			VideoDetail detail = new VideoDetail(list, ((Integer) videoIds.elementAt(list.getSelectedIndex())).intValue());
			detail.show();
		}
		else if (comm == prevCommand) // load previous page
			owner.previousPage();
		else if (comm == nextCommand) // load next page
			owner.nextPage();
	}

}
