/*
 * Entry point: the constructor publishes itself and its Display in static fields that the other
 * screens use, and startApp shows the splash, whose thread then switches to the menu.
 */
package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet.
 */
public class MainMidlet extends MIDlet {

	public static MainMidlet instance;
	public static Display disp;

	public MainMidlet() {
		instance = this;
		disp = Display.getDisplay(this);
	}

	public void startApp() {
		SplashCanvas splash = new SplashCanvas();
		disp.setCurrent(splash);
		splash.startLoading();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void play(int id) {
		String url = "http://mobitv.vn/video/view?id="+id+"&act=watch";
		// A true result means the MIDlet must exit before the platform can handle the request, so
		// it destroys itself.
		try {
			// open the video player
			if (platformRequest(url))
				destroyApp(true);
		} catch (ConnectionNotFoundException cnfe) {
			SplashCanvas sc = SplashCanvas.getInstance();
			sc.setText("Không hỗ trợ o_0");
			disp.setCurrent(sc);
		}
	}

}
