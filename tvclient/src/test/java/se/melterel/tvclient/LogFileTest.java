package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Jobs 25 and 26 through JSR-75: Logging-Strategy FILE writes the log to a file of the phone's
 * c:/other/ folder, and a long press of -8 saves a BMP of the screen there.
 */
public class LogFileTest {

	static File other;

	@BeforeClass
	public static void start() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		// MicroEmulator's file system root, with the folder a phone has.
		other = new File(home, ".microemulator/filesystem/c:/other");
		assertTrue(other.mkdirs());
		Emulator.start("Logging-Strategy: FILE\nLogging-Origins: TV_PLAYER\n");
		Emulator.tvPlaying();
	}

	static File file(String prefix) {
		File[] files = other.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().startsWith(prefix)) {
				return files[i];
			}
		}
		return null;
	}

	@Test
	public void theLogFileHoldsTheChosenOrigins() throws Exception {
		ServiceRegistry.instance().getPlayer().setMutedFromUser(true);
		Emulator.waitFor("the log file", () -> file("MTV_log_") != null
				&& new String(Files.readAllBytes(file("MTV_log_").toPath()), "UTF-8").contains(":INFO:TV_PLAYER:muted: true\r\n"));
		String log = new String(Files.readAllBytes(file("MTV_log_").toPath()), "UTF-8");
		assertTrue(log, log.indexOf("NETWORK:") < 0);
	}

	@Test
	public void aLongPressOnClearSavesAScreenshot() throws Exception {
		Emulator.longKey(-8);
		Emulator.waitFor("the BMP", () -> file("image") != null && file("image").length() > 54);
		byte[] bmp = Files.readAllBytes(file("image").toPath());
		assertEquals('B', bmp[0]);
		assertEquals('M', bmp[1]);
		assertEquals(240, (bmp[18] & 0xff) | (bmp[19] & 0xff) << 8);
		assertEquals(320, (bmp[22] & 0xff) | (bmp[23] & 0xff) << 8);
	}
}
