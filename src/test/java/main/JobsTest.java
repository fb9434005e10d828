/*
 * Runs the channels MIDlet suite in MicroEmulator's headless mode inside this JVM, with a local
 * HTTP server started once per class as a child JVM and set as the HTTP proxy through system
 * properties. Each test starts the MIDlet again, fires commands through the display access, and
 * polls the current Displayable with waitFor until the expected screen shows, since screens appear
 * only after the call that causes them. The static site process and port, and the proxy
 * properties, are shared by all tests; siteUnreachable changes the port and startMidlet restores
 * it before the next test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs of the program: the suite jar runs in MicroEmulator's headless mode, the video site's
 * stand-in (stubs/VideoSite.java) answers as the emulator's HTTP proxy, and each command is fired
 * as a key press on it does.
 */
public class JobsTest {

	/**
	 * Expected channel menu entries in order; menu strings are NFC-normalized before comparing, so
	 * these precomposed literals match.
	 */
	static final String[] CHANNELS = { "Phim Online", "Phim Đặc Sắc", "Kênh Âm Nhạc", "Hài Hước", "Album Nhạc",
			"Hài Hoài Linh", "Hài Thúy Nga", "Đọc Truyện iStory", "Quán Âm Nhạc", "Ngôi Sao", "Trailer Film",
			"Tin nhanh", "Chuyện Thì Thầm", "Thể thao" };
	// channel 239 of stubs/catalogue.txt, five videos a page
	static final Set<String> PAGE_1 = new HashSet<>(Arrays.asList("Người Nhện", "Ngôi Nhà Hoang", "Biển Xanh", "Đường Đua", "Mùa Hè Năm Ấy"));
	/**
	 * Compared as sets, so the order of titles on a page doesn't matter; page 2 holds fewer than
	 * five titles, so it is the channel's last page.
	 */
	static final Set<String> PAGE_2 = new HashSet<>(Arrays.asList("Thành Phố Đêm", "Cánh Đồng Gió"));

	/**
	 * Kept so stopSite can end the child JVM.
	 */
	static Process site;
	/**
	 * Chosen once per class; startMidlet writes it back into http.proxyPort after a test has
	 * pointed the proxy elsewhere.
	 */
	static int sitePort;

	@BeforeClass
	public static void startSite() throws Exception {
		sitePort = freePort();
		// A .java file given to the java launcher runs in single-file source mode; the port is the
		// child's only argument, and stderr is merged into the one pipe that is read below.
		site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/VideoSite.java", "" + sitePort)
				.redirectErrorStream(true).start();
		// the stand-in prints one line once it listens
		new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		// Headless.main runs in this same JVM, so these properties route the MIDlet's HTTP
		// connections to the child.
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	@Before
	public void startMidlet() {
		System.setProperty("http.proxyPort", "" + sitePort);
		// Each test gets a fresh MIDlet from the built jar.
		Headless.main(new String[] { "--quiet", "target/channels.jar" });
	}

	@Test
	public void startShowsSplashThenChannelMenu() throws Exception {
		// The first non-null current screen is the splash.
		Displayable first = waitFor(() -> display().getCurrent());
		assertEquals("main.SplashCanvas", first.getClass().getName());
		// Non-null private image fields show the splash loaded its images.
		for (String image : new String[] { "splashImage", "logoImage", "repeatImage" })
			assertNotNull(image, field(first, image));
		// Waits past the splash until the channel list is current.
		javax.microedition.lcdui.List menu = menu();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < menu.size(); ++i) {
			// the menu writes some letters with combining marks
			names.add(Normalizer.normalize(menu.getString(i), Normalizer.Form.NFC));
			// Every channel entry carries an icon.
			assertNotNull(menu.getImage(i));
		}
		assertEquals(Arrays.asList(CHANNELS), names);
		assertEquals(Arrays.asList("Chọn", "Thoát"), commands());
		assertFalse(menu.getTicker().getString().trim().isEmpty());
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		menu();
		press("Thoát");
		// The lambda gives null until the launcher is current again, so waitFor keeps polling.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher ? true : null);
	}

	@Test
	public void openChannelShowsFirstPage() throws Exception {
		javax.microedition.lcdui.List page = openChannel(0, "Trang 1");
		assertEquals(PAGE_1, new HashSet<>(titles(page)));
		assertTrue(commands().contains("Trang sau"));
		// Page 1 offers a next-page command but no previous-page command.
		assertFalse(commands().contains("Trang trước"));
	}

	@Test
	public void pageThroughAndBack() throws Exception {
		openChannel(0, "Trang 1");
		press("Trang sau");
		assertEquals(PAGE_2, new HashSet<>(titles(waitForList("Trang 2"))));
		assertTrue(commands().contains("Trang trước"));
		// On the last page only the previous-page command remains.
		assertFalse(commands().contains("Trang sau"));
		press("Trang trước");
		assertEquals(PAGE_1, new HashSet<>(titles(waitForList("Trang 1"))));
	}

	@Test
	public void emptyChannelShowsMessageThenMenu() throws Exception {
		javax.microedition.lcdui.List menu = menu();
		// The fourth channel is expected to give the empty-channel message rather than a list.
		menu.setSelectedIndex(3, true);
		press("Chọn");
		waitFor(() -> "Chuyên mục rỗng!".equals(splashText()) ? true : null);
		assertEquals("main.SplashCanvas", display().getCurrent().getClass().getName());
		// Same List instance as before, so the menu is reused rather than rebuilt.
		assertEquals(menu, waitForList("Các chuyên mục"));
		// a page that can't be fetched
		siteUnreachable();
		// With the proxy at a dead port, fetching the first channel fails and the load-error text
		// shows.
		menu.setSelectedIndex(0, true);
		press("Chọn");
		waitFor(() -> "Lỗi tải trang!".equals(splashText()) ? true : null);
		assertEquals(menu, waitForList("Các chuyên mục"));
	}

	@Test
	public void backFromListToMenu() throws Exception {
		openChannel(0, "Trang 1");
		press("Trở về");
		waitForList("Các chuyên mục");
	}

	@Test
	public void videoDetailAndBackToList() throws Exception {
		javax.microedition.lcdui.List page = openChannel(0, "Trang 1");
		Form detail = openVideo(page, "Biển Xanh");
		// The detail form holds the title, the thumbnail and the description at items 0, 1 and 2.
		assertEquals("Biển Xanh", ((StringItem) detail.get(0)).getText());
		assertNotNull(((ImageItem) detail.get(1)).getImage());
		assertEquals("Câu chuyện tình của hai người trẻ trên hòn đảo nhỏ.", ((StringItem) detail.get(2)).getText());
		press("Trở về");
		assertEquals(page, waitFor(() -> display().getCurrent() == page ? page : null));
		// a detail that can't be fetched: an alert, then the list again
		siteUnreachable();
		// Selection on the list is still the same video, so this fetch fails only because the
		// proxy port is dead, which gives an Alert.
		press("Xem");
		waitFor(() -> display().getCurrent() instanceof Alert && "Lỗi tải trang!".equals(((Alert) display().getCurrent()).getString()) ? true : null);
		press("OK");
		assertEquals(page, waitFor(() -> display().getCurrent() == page ? page : null));
	}

	@Test
	public void playAsksThePlatformAndReportsRefusal() throws Exception {
		// Held to delegate to and to restore in the finally block.
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final List<String> requests = new ArrayList<>();
		// A one-element array lets the anonymous class read a flag the test flips later.
		final boolean[] refuse = { false };
		// Only platformRequest is replaced: it records each URL, and each other method passes to
		// the real emulator.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public boolean platformRequest(String url) {
				requests.add(url);
				if (refuse[0])
					JobsTest.<RuntimeException>raise(new ConnectionNotFoundException());
				// In MIDP, false tells the MIDlet it need not exit before the request is handled.
				return false;
			}
			public RecordStoreManager getRecordStoreManager() { return emulator.getRecordStoreManager(); }
			public Launcher getLauncher() { return emulator.getLauncher(); }
			public String getAppProperty(String key) { return emulator.getAppProperty(key); }
			public InputStream getResourceAsStream(String name) { return emulator.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext context) { emulator.notifyDestroyed(context); }
			public void destroyMIDletContext(MIDletContext context) { emulator.destroyMIDletContext(context); }
			public int checkPermission(String permission) { return emulator.checkPermission(permission); }
		});
		try {
			Form detail = openVideo(openChannel(0, "Trang 1"), "Đường Đua");
			press("Xem");
			// Exactly one request, the watch URL built from the chosen video's id.
			assertEquals(Arrays.asList("http://mobitv.vn/video/view?id=1004&act=watch"), requests);
			// An accepted request leaves the detail form on screen.
			assertEquals(detail, display().getCurrent());
			refuse[0] = true;
			press("Xem");
			waitFor(() -> "Không hỗ trợ o_0".equals(splashText()) ? true : null);
			assertEquals("main.SplashCanvas", display().getCurrent().getClass().getName());
		} finally {
			// Later tests must see the real emulator again, even after a failed assertion.
			MIDletBridge.setMicroEmulator(emulator);
		}
	}

	// the emulator's proxy at a port where nothing listens, as when the site can't be reached
	static void siteUnreachable() throws Exception {
		// The probe socket is closed on return, so nothing listens there and connections are
		// refused.
		System.setProperty("http.proxyPort", "" + freePort());
	}

	static int freePort() throws Exception {
		// Port 0 makes the OS pick a free port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// menu "Chọn" on the channel at index
	javax.microedition.lcdui.List openChannel(int index, String title) throws Exception {
		menu().setSelectedIndex(index, true);
		press("Chọn");
		return waitForList(title);
	}

	// list "Xem" on the video titled name; the detail form comes titled with it
	Form openVideo(javax.microedition.lcdui.List page, String name) throws Exception {
		// If the name is missing, indexOf gives -1 and setSelectedIndex throws
		// IndexOutOfBoundsException.
		page.setSelectedIndex(titles(page).indexOf(name), true);
		press("Xem");
		// Matched by title, because the list and other forms may be current while loading.
		return waitFor(() -> display().getCurrent() instanceof Form && name.equals(display().getCurrent().getTitle())
				? (Form) display().getCurrent() : null);
	}

	javax.microedition.lcdui.List menu() throws Exception {
		return waitForList("Các chuyên mục");
	}

	javax.microedition.lcdui.List waitForList(String title) throws Exception {
		// Both type and title must match, since the menu and every page are Lists.
		return waitFor(() -> display().getCurrent() instanceof javax.microedition.lcdui.List
				&& title.equals(display().getCurrent().getTitle()) ? (javax.microedition.lcdui.List) display().getCurrent() : null);
	}

	static List<String> titles(javax.microedition.lcdui.List list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.size(); ++i)
			titles.add(list.getString(i));
		return titles;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	// labels of the shown screen's commands
	static List<String> commands() {
		List<String> labels = new ArrayList<>();
		for (Object ui : display().getCurrentUI().getCommandsUI())
			labels.add(((CommandUI) ui).getCommand().getLabel());
		return labels;
	}

	// what a key press on the shown screen's command with that label does
	static void press(String label) {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				// The first command with a matching label is fired, against the screen current at
				// that moment.
				display().commandAction(c, display().getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + display().getCurrent().getTitle());
	}

	// the text that the splash shows instead of its image
	static String splashText() throws Exception {
		Displayable d = display().getCurrent();
		// Null for anything but a Canvas keeps waitFor polling.
		return d instanceof Canvas ? (String) field(d, "text") : null;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class, so the field must be declared on the
		// concrete class, not a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T> T waitFor(Callable<T> shown) throws Exception {
		// Checks at once, then every 50 ms for up to 15000 ms, which is about 300 checks.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T value = shown.call();
			if (value != null)
				return value;
		}
		// Names the screen that was current when time ran out.
		throw new AssertionError("not shown in time: " + display().getCurrent());
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> void raise(Throwable t) throws T {
		// The cast is erased, so the original Throwable is thrown unchanged, whatever T is.
		throw (T) t;
	}
}
