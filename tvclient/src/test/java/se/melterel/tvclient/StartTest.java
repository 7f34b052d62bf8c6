/*
 * Starts one emulated session and checks the launch: the TV tab on top with the startup channel
 * playing, the init request in Spanish, the guide request for the visible channels, and repeated
 * backlight calls.
 */
package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;

/**
 * Job 1: the MIDlet starts in MicroEmulator's host, shows the splash and reaches the TV tab with
 * the startup channel playing on the stream the server gave.
 */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
	}

	@Test
	public void startReachesTheTvTabPlayingTheStartupChannel() throws Exception {
		// The window server is waited for on its own first, because the next wait calls into it.
		Emulator.waitFor("window server", () -> ServiceRegistry.instance().getWindowServer() != null);
		Emulator.waitFor("TV tab on top", () -> ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow);
		Emulator.waitFor("player running", () -> ServiceRegistry.instance().getPlayer().isRunning());
		Emulator.waitFor("current channel", () -> ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent() != null);
		Channel current = (Channel) ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
		assertTrue(current.getName(), "Canal Uno".equals(current.getName()));
		String record = Emulator.record();
		assertTrue(record, record.contains("GET /tv/init?lang=es&client_version=9.8.7"));
		// The player is given the stream address from the server, with a UID query parameter.
		assertTrue(record, record.contains("player start rtsp://localhost:8554/live/1?UID="));
		assertTrue(ServiceRegistry.instance().getLocalization().getString(1), "Opciones".equals(ServiceRegistry.instance().getLocalization().getString(1)));
	}

	@Test
	public void theGuideDataOfTheVisibleChannelsIsAskedForSoonAfter() throws Exception {
		// %3B is an encoded semicolon, so the ids 1;2;3;4;5 go in one request.
		Emulator.waitFor("EPG asked", () -> Emulator.record().contains("GET /tv/epg?lang=es&channel_id=1%3B2%3B3%3B4%3B5&"));
		// From now until the same time tomorrow, so the next programmes are in the answer too.
		java.util.regex.Matcher asked = java.util.regex.Pattern.compile("channel_id=1%3B2%3B3%3B4%3B5&start_time=(\\d+)&stop_time=(\\d+)")
				.matcher(Emulator.record());
		assertTrue(asked.find());
		// The window must span exactly one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
		assertEquals(24 * 60 * 60 * 1000L, Long.parseLong(asked.group(2)) - Long.parseLong(asked.group(1)));
		Emulator.waitFor("current programmes known", () -> ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId("2") != null);
	}

	@Test
	public void theBacklightIsKeptOnEveryFiveSeconds() throws Exception {
		// Two entries, seen as the first and last index differing, prove that the call repeats.
		Emulator.waitFor("two backlight calls", () -> Emulator.record().indexOf("lights 0 100") != Emulator.record().lastIndexOf("lights 0 100"));
	}
}
