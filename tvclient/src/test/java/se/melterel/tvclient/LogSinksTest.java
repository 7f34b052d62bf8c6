package se.melterel.tvclient;

import java.io.File;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Job 25's Bluetooth strategy: the program started with Logging-Strategy BT offers its log on a
 * serial port of BlueCove's emulated stack, and a reader on the same stack receives the lines.
 */
public class LogSinksTest {

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		Emulator.start("Logging-Strategy: BT\nLogging-Origins: TV_PLAYER\n");
	}

	@Test
	public void aReaderOnTheEmulatedStackReceivesTheLog() throws Exception {
		Emulator.tvPlaying();
		Process reader = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
				BluetoothLogReader.class.getName()).redirectErrorStream(true).start();
		StringBuffer out = new StringBuffer();
		InputStream in = reader.getInputStream();
		new Thread(() -> {
			try {
				for (int c; (c = in.read()) >= 0;) {
					synchronized (out) {
						out.append((char) c);
					}
				}
			} catch (java.io.IOException e) {
				// the reader ended
			}
		}).start();
		try {
			Emulator.waitFor("the reader connected", () -> out.toString().contains("LINE Logging started..."));
			ServiceRegistry.instance().getPlayer().setMutedFromUser(true);
			Emulator.waitFor("a TV_PLAYER line over Bluetooth", () -> out.toString().contains("LINE INFO:TV_PLAYER:muted: true"));
		} finally {
			reader.destroy();
		}
	}
}
