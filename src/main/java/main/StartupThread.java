package main;

// simple Thread class to preload all resources
final class StartupThread extends Thread {
	public final void run() {
		// load images (sleep a bit to let user watch the splash screen)
		try {
			// A one-second pause keeps the splash visible; an interrupt only ends the pause early.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
		ImageLoader.loadIcons();
		// switch to menu
		ChannelMenu cm = new ChannelMenu();
		MainMidlet.disp.setCurrent(cm.getList());
	}
}
