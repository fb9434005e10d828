/*
 * Creates the single Ticker that every screen shares, once at class load; its text is the resource
 * read through InvertingInputStream and decoded by readUTF.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Ticker;

public final class NewsTicker {

	// singleton field
	private static final Ticker ticker;

	static {
		// read text from file
		String text = null;
		DataInputStream in = new DataInputStream(new InvertingInputStream("".getClass().getResourceAsStream("/res/thanbaiks2.pak")));
		try {
			text = in.readUTF();
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		ticker = new Ticker(text);
	}

	/**
	 * Gets the ticker.
	 */
	public static Ticker getTicker() {
		return ticker;
	}

}
