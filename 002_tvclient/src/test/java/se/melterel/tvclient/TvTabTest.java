package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.common.SpinnerView;
import se.melterel.tvclient.gui.interactivity.SVGWindow;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.news.NewsWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.screen.tab.tv.TvScreenController;

/**
 * Jobs 2, 3 and 4 on the TV tab, from the keys a user presses, against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TvTabTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.waitFor("TV tab playing", () -> ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow
				&& currentId() != null);
	}

	/** Waits until the channel strip takes keys again: it ignores them while its spinner turns. */
	static void idle() throws Exception {
		java.lang.reflect.Field f = TvScreenController.class.getDeclaredField("spinner");
		f.setAccessible(true);
		SpinnerView spinner = (SpinnerView) f.get(ServiceRegistry.instance().getController().getTvScreenController());
		Emulator.waitFor("spinner stopped", () -> !spinner.isSpinning());
	}

	static String currentId() {
		return ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent().getId();
	}

	@Test
	public void a_downThenSelectSwitchesToTheBrowsedChannel() throws Exception {
		idle();
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("channel 2", () -> "2".equals(currentId()));
		assertTrue(Emulator.record().contains("cmd=navigate&key=2"));
	}

	@Test
	public void b0_switchRefusedByTheServerShowsTheSwitchError() throws Exception {
		Channel unknown = new Channel("99");
		unknown.setName("Unknown");
		assertFalse(ServiceRegistry.instance().getPlayer().attemptToSwitchChannel(unknown));
		assertTrue(Emulator.record().contains("cmd=navigate&key=99"));
		Emulator.waitFor("channel switch error dialog", () -> top() instanceof SVGWindow);
		Emulator.key(-7);
		Emulator.waitFor("TV tab", () -> top() instanceof TVWindow);
		assertEquals("2", currentId());
	}

	@Test
	public void b_digitZapsToTheChannelAtThatOrder() throws Exception {
		idle();
		Emulator.key('1');
		Emulator.waitFor("channel 1", () -> "1".equals(currentId()));
	}

	@Test
	public void c_poundMutesAndUnmutes() throws Exception {
		idle();
		Emulator.key('#');
		Emulator.waitFor("muted", () -> ServiceRegistry.instance().getPlayer().isMuted());
		Emulator.key('#');
		Emulator.waitFor("unmuted", () -> !ServiceRegistry.instance().getPlayer().isMuted());
		assertTrue(Emulator.record().contains("player mute"));
	}

	@Test
	public void d_starGoesToFullScreenAndBackForAnAccessChannel() throws Exception {
		idle();
		Emulator.key('*');
		Emulator.waitFor("full screen", () -> ServiceRegistry.instance().getPlayer().isFullscreen()
				&& !(ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow));
		Emulator.key(-5);
		Emulator.waitFor("back on the TV tab", () -> !ServiceRegistry.instance().getPlayer().isFullscreen()
				&& ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof TVWindow);
		assertEquals("1", currentId());
	}

	@Test
	public void e_fullScreenOfAStreamTokenChannelRestartsThroughTheServer() throws Exception {
		idle();
		Emulator.key('5');
		Emulator.waitFor("channel 5", () -> "5".equals(currentId()));
		idle();
		Emulator.key('*');
		Emulator.waitFor("rotation 90", () -> Emulator.record().contains("event=restartStream&rotation=90"));
		Emulator.waitFor("keep-alive", () -> Emulator.record().contains("UDP "));
		Emulator.key(-5);
		Emulator.waitFor("rotation 0", () -> Emulator.record().contains("event=restartStream&rotation=0"));
	}

	@Test
	public void f_leftAndRightGoRoundTheTabs() throws Exception {
		Emulator.waitFor("TV tab", () -> top() instanceof TVWindow);
		idle();
		Emulator.key(-3);
		Emulator.waitFor("News tab with the server's promotion", () -> top() instanceof NewsWindow
				&& Emulator.record().contains("GET /tv/promotion"));
		Emulator.key(-4);
		Emulator.waitFor("TV tab", () -> top() instanceof TVWindow);
		idle();
		Emulator.key(-4);
		Emulator.waitFor("Channels tab", () -> top() instanceof ChannelsWindow);
	}

	static Window top() {
		return ServiceRegistry.instance().getWindowServer().getTopmostWindow();
	}
}
