package se.melterel.tvclient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.server.TvServer;

/**
 * Test harness: starts the stand-in TV server on a free port, then the MIDlet in MicroEmulator's
 * headless host from a JAD that points at it, as the start command does. One MIDlet a JVM, so each
 * test class that uses it runs in a fork of its own.
 */
class Emulator {

	static File record;

	static int port;

	static TvServer server;

	/** What the MIDlet and the emulator printed, kept beside the console. */
	static final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();

	/** Starts the server and the MIDlet; extraJad lines are added to the JAD. */
	static void start(String extraJad) throws Exception {
		final java.io.PrintStream console = System.out;
		System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		record = File.createTempFile("record", ".txt");
		port = freePort();
		System.setProperty("stubs.record", record.getPath());
		System.setProperty("java.awt.headless", "true");
		System.setProperty("sun.reflect.inflationThreshold", "2147483647");
		server = new TvServer();
		server.start(port, 9001);
		File jad = File.createTempFile("tvclient", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: TV,,se.melterel.tvclient.RichMediaMIDlet\nMIDlet-Name: TV\nMIDlet-Vendor: Melterel\n"
				+ "MIDlet-Version: 1.0.0\nURI-Init: http://localhost:" + port + "/tv\nClient-Version: 9.8.7\n"
				+ "Time-Zone: GMT+01:00\n" + extraJad);
		w.close();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(),
				"se.melterel.tvclient.RichMediaMIDlet" });
	}

	static String record() throws IOException {
		return new String(Files.readAllBytes(record.toPath()), "UTF-8");
	}

	static String output() {
		synchronized (output) {
			return output.toString();
		}
	}

	/** Waits up to 20 s for the condition; fails with the message if it never holds. */
	static void waitFor(String what, Condition c) throws Exception {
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
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Presses and releases a key as the emulator's keypad does. */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(300);
	}

	/** Holds a key down long enough for the keypad to repeat it: a long press. */
	static void longKey(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(code);
		Thread.sleep(50);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(300);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
