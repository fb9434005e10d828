package main;

// another Thread subclass
// will go back menu after a short period of moment
final class DelayedMenuThread extends Thread {
	public final void run() {
		try {
			// The empty-channel message stays for two seconds before the menu returns.
			Thread.sleep(2000);
		} catch (InterruptedException ie) {}
		MainMidlet.disp.setCurrent(ChannelMenu.getInstance().getList());
	}
}
