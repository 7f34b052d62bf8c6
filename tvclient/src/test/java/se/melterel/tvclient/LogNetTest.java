package se.melterel.tvclient;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Job 25's NET strategy: each chosen log line goes by HTTP to the log server's log.jsp, whose
 * host the run's proxy setting points at the stand-in server.
 */
public class LogNetTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.port = Emulator.freePort();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(Emulator.port));
		Emulator.start("Logging-Strategy: NET\nLogging-Origins: TV_PLAYER\n");
	}

	@Test
	public void theLogServerRecordsTheChosenOrigins() throws Exception {
		Emulator.tvPlaying();
		ServiceRegistry.instance().getPlayer().setMutedFromUser(true);
		Emulator.waitFor("the line at log.jsp", () -> Emulator.record().contains("LOG INFO:TV_PLAYER:muted: true"));
		assertTrue(Emulator.record().indexOf("LOG NETWORK:") < 0);
	}
}
