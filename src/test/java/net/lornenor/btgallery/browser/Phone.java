package net.lornenor.btgallery.browser;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.EmulatorTestsHelper;

import peer.PeerDevice;

/**
 * The phone of the tests: the MIDlet in MicroEmulator's headless emulator, on BlueCove's emulator
 * in this JVM beside the peer devices of stubs/, used through its keys and commands.
 */
public class Phone {

	/**
	 * The home of the emulated phone. Its record stores live below it.
	 */
	static final File HOME = new File("target/phone-home").getAbsoluteFile();

	/**
	 * BlueCove's server and the peers start once per JVM. Later starts only launch the MIDlet
	 * again.
	 */
	static boolean started = false;

	/**
	 * Starts the MIDlet as the emulator does, on an empty record store or on the one kept by the
	 * last start, and waits for its first screen.
	 */
	public static synchronized BTBrowserMain start(boolean emptyStore)
			throws Exception {
		if (!started) {
			// MicroEmulator keeps its record stores below user.home.
			System.setProperty("user.home", HOME.getPath());
			EmulatorTestsHelper.startInProcessServer();
			PeerDevice.start();
			EmulatorTestsHelper.useThreadLocalEmulator();
			started = true;
		}
		// Deleting the home empties every record store.
		if (emptyStore)
			delete(HOME);
		// Cleared so the wait below sees this start's MIDlet, not the last one.
		BTBrowserMain.instance = null;
		// The record stores are kept in files, so a later start(false) reads what this run saved.
		Headless.main(new String[] { "--usesystemclassloader", "--rms",
				"file", BTBrowserMain.class.getName() });
		waitFor(() -> BTBrowserMain.instance != null && display() != null
				&& display().getCurrent() != null);
		return BTBrowserMain.instance;
	}

	public static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	/** Presses the soft key of the current screen's command with this label. */
	public static void command(String label) throws Exception {
		Displayable current = display().getCurrent();
		// getCommands is not public, so it is reached by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(current);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current);
				flush();
				return;
			}
		}
		fail("no command " + label + " on " + current);
	}

	/** Presses and releases the key of a game action on the current screen. */
	public static void key(int gameAction) {
		Canvas canvas = (Canvas) display().getCurrent();
		// Sent as a release, which is the event XList moves and selects on.
		display().keyReleased(canvas.getKeyCode(gameAction));
		flush();
	}

	/** Waits until the events posted so far are handled. */
	static void flush() {
		// callSerially runs after the events already queued, so this returns once they are
		// handled, or after 20 s at most.
		final CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			done.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Runs "Search" and waits for both peer devices and for the inquiry's end. */
	public static void search() throws Exception {
		// Returns no sooner than 4 s after the command, giving the inquiry time to end once both
		// peers are listed.
		long end = System.currentTimeMillis() + 4000;
		command("Search");
		waitFor(() -> BTBrowserMain.devices.size() == PeerDevice.ADDRESSES.length);
		Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
	}

	/** Waits until this screen is shown, as setCurrent() shows it after the events before it. */
	public static void showing(final Displayable screen) throws Exception {
		waitFor(() -> display().getCurrent() == screen);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms and fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	static void delete(File file) {
		// Children go first, because File.delete does not remove a directory that still holds
		// files. listFiles is null for a plain or missing file.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
