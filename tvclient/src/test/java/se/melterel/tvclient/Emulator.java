package se.melterel.tvclient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import se.melterel.tvclient.gui.common.SpinnerView;
import se.melterel.tvclient.gui.screen.option.OptionsMenuWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TvScreenController;
import se.melterel.tvclient.gui.windowing.Window;
import stubs.server.TvServer;

/**
 * Test harness: starts the stand-in TV server on a free port, then the MIDlet in MicroEmulator's
 * headless host from a JAD that points at it, as the start command does. One MIDlet a JVM, so each
 * test class that uses it runs in a fork of its own.
 */
public class Emulator {

	public static File record;

	public static int port;

	public static TvServer server;

	/** What the MIDlet and the emulator printed, kept beside the console. */
	public static final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();

	/** MicroEmulator's record stores: "memory", or "file" under user.home to outlive the run. */
	public static String rms = "memory";

	/** Starts the server and the MIDlet; extraJad lines are added to the JAD. */
	public static void start(String extraJad) throws Exception {
		System.setProperty("stubs.record", File.createTempFile("record", ".txt").getPath());
		int serverPort = port > 0 ? port : freePort();
		server = new TvServer();
		server.start(serverPort, 9001);
		start(extraJad, serverPort);
	}

	/** Starts the MIDlet against the server on that port. */
	public static void start(String extraJad, int serverPort) throws Exception {
		final java.io.PrintStream console = System.out;
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		port = serverPort;
		record = new File(System.getProperty("stubs.record"));
		System.setProperty("java.awt.headless", "true");
		System.setProperty("sun.reflect.inflationThreshold", "2147483647");
		File jad = File.createTempFile("tvclient", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: TV,,se.melterel.tvclient.RichMediaMIDlet\nMIDlet-Name: TV\nMIDlet-Vendor: Melterel\n"
				+ "MIDlet-Version: 1.0.0\nURI-Init: http://localhost:" + port + "/tv\nClient-Version: 9.8.7\n"
				+ "Time-Zone: GMT+01:00\n" + extraJad);
		w.close();
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "--propertiesjad", jad.getPath(),
				"se.melterel.tvclient.RichMediaMIDlet" });
	}

	public static String record() throws IOException {
		return new String(Files.readAllBytes(record.toPath()), "UTF-8");
	}

	public static String output() {
		synchronized (output) {
			return output.toString();
		}
	}

	/** Waits up to 20 s for the condition; fails with the message if it never holds. */
	public static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.holds()) {
					return;
				}
			} catch (RuntimeException e) {
				// not ready yet
			}
			Thread.sleep(100);
		}
		for (java.util.Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
			java.util.Map.Entry e = (java.util.Map.Entry) i.next();
			System.out.println("STACK " + e.getKey() + java.util.Arrays.toString((Object[]) e.getValue()).replace(", ", "\n\t"));
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits until the TV tab is on top with its channel playing. */
	public static void tvPlaying() throws Exception {
		waitFor("TV tab playing", () -> top() instanceof TVWindow && ServiceRegistry.instance().getPlayer().isRunning());
	}

	/** How many times the record holds what. */
	public static int count(String what) throws IOException {
		String r = record();
		int n = 0;
		for (int i = r.indexOf(what); i >= 0; i = r.indexOf(what, i + 1)) {
			n++;
		}
		return n;
	}

	public static String currentId() {
		return ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent().getId();
	}

	public static Window top() {
		return ServiceRegistry.instance().getWindowServer().getTopmostWindow();
	}

	/** Opens the options menu with the left soft key and selects the item that many rows down. */
	public static void menuItem(int downs) throws Exception {
		key(-6);
		waitFor("options menu", () -> top() instanceof OptionsMenuWindow);
		for (int i = 0; i < downs; i++) {
			key(-2);
		}
		key(-5);
	}

	/** Waits until the TV tab's channel strip takes keys again: it ignores them while its spinner turns. */
	public static void idle() throws Exception {
		java.lang.reflect.Field f = TvScreenController.class.getDeclaredField("spinner");
		f.setAccessible(true);
		SpinnerView spinner = (SpinnerView) f.get(ServiceRegistry.instance().getController().getTvScreenController());
		waitFor("spinner stopped", () -> !spinner.isSpinning());
	}

	/** Presses and releases a key as the emulator's keypad does. */
	public static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(300);
	}

	/** Holds a key down long enough for the keypad to repeat it: a long press. */
	public static void longKey(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(300);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
