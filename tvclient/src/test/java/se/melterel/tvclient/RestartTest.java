/*
 * Runs a session with file-backed record stores in a fresh home directory, then changes the
 * channel order, a channel's visibility and the language, and answers a vote. It then starts the
 * program again in a second JVM on those same stores and the same server, and checks what the
 * program read back. The child's printed PROBE lines, and the requests it adds to the shared
 * record, are compared after it exits.
 */
package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Jobs 9 and 20 to 24 and 30: the JAD settings and the content info refresh; across a restart,
 * channel order and hidden channels, language, stored keys, tooltip count and the slideshow group
 * are read back from the record stores, and the start and end slides come from the cache.
 */
public class RestartTest {

	static File home;

	@BeforeClass
	public static void start() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		// Set before the start, so the record stores land in this directory and the child, given
		// the same user.home, finds them.
		System.setProperty("user.home", home.getPath());
		Emulator.rms = "file";
		Emulator.start("Force-User-Agent: TvPhone/1.0\nNin-Menu: 4242\n");
		Emulator.tvPlaying();
		Emulator.idle();
	}

	@Test
	public void jadSettingsAndTheContentInfoRefresh() throws Exception {
		String r = Emulator.record();
		// The Force-User-Agent and Nin-Menu JAD entries must show up as the UA on requests and as
		// menu=4242.
		assertTrue(r, r.contains("GET /tv/init?lang=es&client_version=9.8.7 UA=TvPhone/1.0"));
		assertTrue(r, r.contains("GET /tv/nin?version=1.0&cmd=start&menu=4242&key=1 UA=TvPhone/1.0"));
		// The refresh interval (refresh_time, at least 5 minutes) notifying its observers:
		int asked = Emulator.count("GET /tv/content_info");
		// Forcing the interval's notification must bring at least one more content_info request
		// than were counted before it.
		ServiceRegistry.instance().getDataProvider().getConfig().getContentInfoUpdateInterval().notifyObservers();
		Emulator.waitFor("content info again", () -> Emulator.count("GET /tv/content_info") > asked);
	}


	@Test
	public void whatTheUserChangedIsReadBackAfterARestart() throws Exception {
		// The client downloads a new slideshow group 25 s after its first requests.
		Thread.sleep(20000);
		Emulator.waitFor("slides downloaded", () -> Emulator.record().contains("GET /tv/slides/e1.png"));
		// Long press on 3 moves channel 1 to order 3; channel 4 is hidden and language 1 is
		// chosen, and all three must be found again after the restart.
		Emulator.longKey('3');
		ServiceRegistry.instance().getDataProvider().getChannelList().getChannel("4").setUserVisible(false);
		ServiceRegistry.instance().getLocalConfiguration().setLanguage(1);
		ServiceRegistry.instance().getComm().processUrl("http://localhost:" + Emulator.port + "/tv/vote?answer=Ana");
		Emulator.waitFor("vote answered", () -> Emulator.record().contains("vote?answer=Ana"));
		// Only what the child appends past this length is checked as its requests.
		int before = Emulator.record().length();

		Process probe = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, "-Dstubs.record=" + Emulator.record.getPath(),
				"-Djava.awt.headless=true", "-Dsun.reflect.inflationThreshold=2147483647", RestartProbe.class.getName(),
				Integer.toString(Emulator.port)).redirectErrorStream(true).start();
		InputStream in = probe.getInputStream();
		StringBuffer out = new StringBuffer();
		// Draining the child's output on its own thread keeps it from blocking on a full pipe
		// while waitFor runs.
		Thread reader = new Thread(() -> {
			try {
				for (int c; (c = in.read()) >= 0;) {
					out.append((char) c);
				}
			} catch (java.io.IOException e) {
				// the probe ended
			}
		});
		reader.start();
		assertTrue("the restarted program finished", probe.waitFor(120, TimeUnit.SECONDS));
		reader.join(5000);
		String probed = out.toString();
		String after = Emulator.record().substring(before);
		String slides = "http://localhost:" + Emulator.port + "/tv/slides/";

		// The leading space anchors each id, the h suffix marks channel 4 as hidden, and only the
		// order line is searched.
		String[] orders = { " 2=1", " 3=2", " 1=3", " 5=4", " 4=5h" };
		for (int i = 0; i < orders.length; i++) {
			assertTrue(probed, probed.substring(probed.indexOf("PROBE order")).split("\n")[0].contains(orders[i]));
		}
		assertTrue(probed, probed.contains("PROBE language en Options"));
		assertTrue(probed, probed.contains("PROBE tooltips 2"));
		assertTrue(probed, probed.contains("PROBE channels-filled"));
		// After the restart, init carries the English language and the stored slideshow group, and
		// the vote answered before shows as voted=1.
		assertTrue(after, after.contains("GET /tv/init?lang=en&client_version=9.8.7&slideshow_group_id=1"));
		assertTrue(after, after.contains("voted=1"));
		// No slide downloads after the restart: both slide groups printed below must have come
		// from the cache.
		assertEquals(after, -1, after.indexOf("GET /tv/slides/"));
		assertTrue(probed, probed.contains("Displaying startup slide group: [order=\"1\" url=\"" + slides + "s1.png\""));
		assertTrue(probed, probed.contains("Displaying exit slide group: [order=\"1\" url=\"" + slides + "e1.png\""));
	}
}
