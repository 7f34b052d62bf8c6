/*
 * Drives one emulated session by key presses across the TV, News and Channels tabs: browsing,
 * digit zapping, mute, full screen and its restarts, and the News menu. The session starts once
 * and the tests run in name order, a0 before a and b0 before b. Each test starts from the channel
 * and window the previous one left; for example, b0 expects channel 2 from a, and d expects
 * channel 1, which b brought back.
 */
package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.channellist.ChannelListView;
import se.melterel.tvclient.gui.interactivity.SVGWindow;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.news.NewsWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.windowing.WindowServer;

/**
 * Jobs 2, 3, 4, 7 and 10 on the TV and News tabs, from the keys a user presses, against the stand-in
 * server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TvTabTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.waitFor("TV tab playing", () -> ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow
				&& Emulator.currentId() != null);
	}

	/** Waits until every other window is ordered out: the full screen window alone is on screen. */
	static void fullScreenAlone() throws Exception {
		// The window stack is private, so reflection reads its size; one entry means the full
		// screen window is alone.
		java.lang.reflect.Field stack = WindowServer.class.getDeclaredField("windowstack");
		stack.setAccessible(true);
		Emulator.waitFor("the full screen window alone", () -> ServiceRegistry.instance().getPlayer().isFullscreen()
				&& ((java.util.Stack) stack.get(ServiceRegistry.instance().getWindowServer())).size() == 1);
	}

	@Test
	public void a0_newsVerCanalesOnAFreshStartOpensTheChannelsTabFocusedOnCanalCinco() throws Exception {
		Emulator.idle();
		// Left from the TV tab opens News, which counts as shown once the promotion request is in
		// the record; select then goes to the Channels tab.
		Emulator.key(-3);
		Emulator.waitFor("News tab with the server's promotion", () -> Emulator.top() instanceof NewsWindow
				&& Emulator.record().contains("GET /tv/promotion"));
		Emulator.key(-5);
		// The selected row is read through the private list view field; on a fresh start it must
		// be channel 5.
		java.lang.reflect.Field list = ChannelsWindow.class.getDeclaredField("allChannelsListView");
		list.setAccessible(true);
		Emulator.waitFor("Channels tab on Canal Cinco", () -> Emulator.top() instanceof ChannelsWindow
				&& "5".equals(((ChannelListView) list.get(Emulator.top())).getCurrentlySelectedChannel().getId()));
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		assertEquals("1", Emulator.currentId());
	}

	@Test
	public void a_downThenSelectSwitchesToTheBrowsedChannel() throws Exception {
		Emulator.idle();
		// Down then select switches to the next channel, which goes to the server as a navigate
		// command with key 2.
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("channel 2", () -> "2".equals(Emulator.currentId()));
		assertTrue(Emulator.record().contains("cmd=navigate&key=2"));
	}

	@Test
	public void b0_switchRefusedByTheServerShowsTheSwitchError() throws Exception {
		Channel unknown = new Channel("99");
		unknown.setName("Unknown");
		// The switch fails at once for an id the server refuses, yet the navigate request is still
		// sent; closing the error dialog leaves channel 2 from the previous test.
		assertFalse(ServiceRegistry.instance().getPlayer().attemptToSwitchChannel(unknown));
		assertTrue(Emulator.record().contains("cmd=navigate&key=99"));
		Emulator.waitFor("channel switch error dialog", () -> Emulator.top() instanceof SVGWindow);
		Emulator.key(-7);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		assertEquals("2", Emulator.currentId());
	}

	@Test
	public void b_digitZapsToTheChannelAtThatOrder() throws Exception {
		Emulator.idle();
		Emulator.key('1');
		Emulator.waitFor("channel 1", () -> "1".equals(Emulator.currentId()));
	}

	@Test
	public void c_poundMutesAndUnmutes() throws Exception {
		Emulator.idle();
		Emulator.key('#');
		Emulator.waitFor("muted", () -> ServiceRegistry.instance().getPlayer().isMuted());
		Emulator.key('#');
		Emulator.waitFor("unmuted", () -> !ServiceRegistry.instance().getPlayer().isMuted());
		assertTrue(Emulator.record().contains("player mute"));
	}

	@Test
	public void d_starGoesToFullScreenAndBackForAnAccessChannel() throws Exception {
		Emulator.idle();
		Emulator.key('*');
		Emulator.waitFor("full screen", () -> ServiceRegistry.instance().getPlayer().isFullscreen()
				&& !(ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow));
		// Full screen is checked only once the window stack holds the full screen window alone,
		// both before and after the restart.
		fullScreenAlone();
		// The player started again in full screen, once the wait windows are gone.
		String before = Emulator.output();
		// Only the output written during the restart is searched for a NullPointerException.
		assertTrue(ServiceRegistry.instance().getPlayer().orientationRestart());
		assertFalse(Emulator.output().substring(before.length()), Emulator.output().substring(before.length()).contains("NullPointerException"));
		fullScreenAlone();
		Emulator.key(-5);
		Emulator.waitFor("back on the TV tab", () -> !ServiceRegistry.instance().getPlayer().isFullscreen()
				&& ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow);
		assertEquals("1", Emulator.currentId());
	}

	@Test
	public void e_fullScreenOfAStreamTokenChannelRestartsThroughTheServer() throws Exception {
		Emulator.idle();
		Emulator.key('5');
		Emulator.waitFor("channel 5", () -> "5".equals(Emulator.currentId()));
		Emulator.idle();
		Emulator.key('*');
		// For channel 5, full screen asks the server to restart the stream rotated by 90 and a UDP
		// keep-alive follows; leaving full screen asks for rotation 0.
		Emulator.waitFor("rotation 90", () -> Emulator.record().contains("event=restartStream&rotation=90"));
		Emulator.waitFor("keep-alive", () -> Emulator.record().contains("UDP "));
		fullScreenAlone();
		Emulator.key(-5);
		Emulator.waitFor("rotation 0", () -> Emulator.record().contains("event=restartStream&rotation=0"));
	}

	@Test
	public void f_leftAndRightGoRoundTheTabs() throws Exception {
		// Waits first, since e does not wait for the TV tab after leaving full screen.
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		Emulator.key(-3);
		Emulator.waitFor("News tab with the server's promotion", () -> Emulator.top() instanceof NewsWindow
				&& Emulator.record().contains("GET /tv/promotion"));
		Emulator.key(-4);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		// Right from News returns to TV, and right again opens Channels.
		Emulator.key(-4);
		Emulator.waitFor("Channels tab", () -> Emulator.top() instanceof ChannelsWindow);
	}


	@Test
	public void g_newsOpenActivatesTheFocusedControl() throws Exception {
		// Test f left the Channels tab on top, so left goes back to TV and left again to News.
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		Emulator.key(-3);
		Emulator.waitFor("News tab", () -> Emulator.top() instanceof NewsWindow);
		// Open activates the focused News control, which here leads to the Channels tab.
		Emulator.menuItem(0);
		Emulator.waitFor("Channels tab from Open", () -> Emulator.top() instanceof ChannelsWindow);
	}

	@Test
	public void h_newsHelp() throws Exception {
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		Emulator.key(-3);
		Emulator.waitFor("News tab", () -> Emulator.top() instanceof NewsWindow);
		// Starts from the Channels tab that g left; menu item 1 asks for the News help.
		Emulator.menuItem(1);
		Emulator.waitFor("help.novedades asked", () -> Emulator.record().contains("dialog_id=help.novedades"));
	}
}
