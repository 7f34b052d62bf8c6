/*
 * Drives one emulated session through the programme guide, opened from the TV and Channels tabs,
 * and through the Channels tab's menu. The guide controller is fetched once, and its date, data,
 * window and list are read directly or by reflection. Tests run in name order, with b1 and b2
 * before b. Each relies on where the previous one left the screen, the watched channel and the
 * channel order.
 */
package se.melterel.tvclient.gui.screen.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.Emulator;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.channellist.ChannelListItemView;
import se.melterel.tvclient.gui.channellist.ChannelListView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.screen.tooltip.TooltipWindow;
import se.melterel.tvclient.gui.windowing.Window;

/**
 * Jobs 8 and 9: the guide from the TV tab and from the Channels tab, and the Channels tab's
 * watch, move, hide, show all and Go to WAP.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideChannelsTest {

	/**
	 * One day in milliseconds, 86,400,000: the guide's date moves by this amount per day.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	static GuideEpgController guide;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.tvPlaying();
		Emulator.idle();
		guide = GuideEpgController.epgController();
	}


	static Channel channel(String id) {
		return ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(id);
	}

	/** Goes to the Channels tab and waits until its list is filled. */
	static void channelsTab() throws Exception {
		// Right is pressed only when another tab is on top, so calling this on the Channels tab
		// leaves it there.
		if (!(Emulator.top() instanceof ChannelsWindow)) {
			Emulator.key(-4);
		}
		Emulator.waitFor("Channels tab", () -> Emulator.top() instanceof ChannelsWindow);
		java.lang.reflect.Field f = ChannelsWindow.class.getDeclaredField("spinner");
		f.setAccessible(true);
		Object window = Emulator.top();
		// LoadList drops the spinner once the list is filled.
		Emulator.waitFor("list filled", () -> f.get(window) == null);
	}

	/** Whether the focused row of the Channels tab shows its programme: its ticker is active. */
	static boolean focusedRowTickerActive() throws Exception {
		java.lang.reflect.Field list = ChannelsWindow.class.getDeclaredField("allChannelsListView");
		list.setAccessible(true);
		java.lang.reflect.Field ticker = ChannelListItemView.class.getDeclaredField("detailsTextView");
		ticker.setAccessible(true);
		// The row's details view being active is taken as its programme showing.
		return ((View) ticker.get(((ChannelListView) list.get(Emulator.top())).getCurrentlySelectedItem())).isActive();
	}

	@Test
	public void a_guideShowsTodayRightFetchesTomorrowAndLeftReturns() throws Exception {
		Emulator.menuItem(1);
		// Menu item 1 on the TV tab opens the guide; it counts as open once the controller's
		// window is on top and its data has at least one row.
		Emulator.waitFor("guide with today's programmes", () -> guide.epgWindowOnTop() && guide.epgdata.numberOfRowsInListView(null) > 0);
		assertEquals("Noticias noche", guide.epgdata.programAtIndex(0).programName);
		long today = guide.date;
		int asked = Emulator.count("GET /tv/epg");
		// Right moves the date one day ahead and must ask for more guide data; left must restore
		// the exact value saved in today.
		Emulator.key(-4);
		Emulator.waitFor("tomorrow", () -> guide.date == today + DAY);
		assertTrue(Emulator.count("GET /tv/epg") > asked);
		Emulator.key(-3);
		Emulator.waitFor("today again", () -> guide.date == today);
	}

	@Test
	public void b_selectOpensTheProgrammeAndAcceptClosesIt() throws Exception {
		Emulator.key(-5);
		Emulator.waitFor("programme information", () -> !guide.epgWindowOnTop());
		Emulator.key(-6);
		Emulator.waitFor("guide again", () -> guide.epgWindowOnTop());
	}

	@Test
	public void b1_webPageItemOpensTheChannelsInformationUrl() throws Exception {
		// Runs before b_, with the guide still on top: menu item 3 hands channel 1's info page to
		// the platform.
		Emulator.menuItem(3);
		Emulator.waitFor("platform request", () -> Emulator.output()
				.contains("handle the following URL: http://localhost:" + Emulator.port + "/tv/info/1.html"));
		Emulator.waitFor("guide again", () -> guide.epgWindowOnTop());
	}

	@Test
	public void b2_theListHasTheFocusAgainAfterTheHelpDialog() throws Exception {
		java.lang.reflect.Field window = GuideEpgController.class.getDeclaredField("epgWindow");
		window.setAccessible(true);
		java.lang.reflect.Field list = GuideEpgController.class.getDeclaredField("epglist");
		list.setAccessible(true);
		Window epgWindow = (Window) window.get(guide);
		// Up past the first programme focuses the channel strip above the list.
		for (int i = 0; i < 10 && epgWindow.firstResponder() == list.get(guide); i++) {
			Emulator.key(-1);
		}
		Emulator.waitFor("the channel strip focused", () -> epgWindow.firstResponder() != list.get(guide));
		Emulator.menuItem(4);
		Emulator.waitFor("help.guia asked", () -> Emulator.record().contains("dialog_id=help.guia"));
		Emulator.waitFor("help dialog", () -> !guide.epgWindowOnTop());
		Emulator.key(-7);
		// After the help dialog closes, the focus must be back on the list, not on the strip it
		// left from.
		Emulator.waitFor("the list focused again", () -> guide.epgWindowOnTop() && epgWindow.firstResponder() == list.get(guide));
	}

	@Test
	public void c_backLeavesTheGuide() throws Exception {
		Emulator.key(-11);
		Emulator.waitFor("TV tab again", () -> Emulator.top() instanceof TVWindow);
	}

	@Test
	public void d_watchOnTheChannelsTabSwitchesToTheSelectedChannel() throws Exception {
		channelsTab();
		Emulator.key(-2);
		// Down once, then menu item 0, Watch, must leave channel 2 playing on the TV tab.
		Emulator.menuItem(0);
		Emulator.waitFor("channel 2 on the TV tab", () -> "2".equals(Emulator.currentId()) && Emulator.top() instanceof TVWindow);
		Emulator.idle();
	}

	@Test
	public void e_guideFromTheChannelsTabThenWatchNow() throws Exception {
		channelsTab();
		for (int i = 0; i < 3; i++) {
			Emulator.key(-2);
		}
		// Three downs, then menu item 1, open the guide of channel 5, whose first programme is
		// Noche movil; menu item 0 there watches it now.
		Emulator.menuItem(1);
		Emulator.waitFor("guide of channel 5", () -> guide.epgWindowOnTop() && guide.epgdata.numberOfRowsInListView(null) > 0
				&& "Noche movil".equals(guide.epgdata.programAtIndex(0).programName));
		Emulator.menuItem(0);
		Emulator.waitFor("channel 5 on the TV tab", () -> "5".equals(Emulator.currentId()) && Emulator.top() instanceof TVWindow);
		Emulator.idle();
	}

	@Test
	public void f_moveShowsItsTooltipCancelKeepsTheOrderAcceptSavesIt() throws Exception {
		channelsTab();
		// The order is read before moving: cancelling with -7 must keep it, and accepting with -6
		// after the same two ups must lower it by one.
		int order = channel("5").getOrder();
		Emulator.menuItem(2);
		Emulator.waitFor("move tooltip", () -> Emulator.top() instanceof TooltipWindow);
		// The move tooltip shows on its first use, so the count is 1.
		assertEquals(1, ServiceRegistry.instance().getLocalConfiguration().getTooltipFavorites());
		Emulator.key(-1);
		Emulator.key(-1);
		Emulator.key(-7);
		assertEquals(order, channel("5").getOrder());
		Emulator.menuItem(2);
		Emulator.key(-1);
		Emulator.key(-1);
		Emulator.key(-6);
		assertEquals(order - 1, channel("5").getOrder());
	}

	@Test
	public void g_hideTheWatchedChannelThenShowAll() throws Exception {
		channelsTab();
		// Menu item 3 hides the focused row, channel 5, which e made the watched one; item 4 later
		// shows all again.
		Emulator.menuItem(3);
		Emulator.waitFor("channel 5 hidden", () -> !channel("5").isUserVisible());
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		channelsTab();
		Emulator.menuItem(4);
		Emulator.waitFor("all shown", () -> channel("5").isUserVisible());
		assertFalse(Emulator.record().contains("ASSERT"));
	}

	@Test
	public void h_wapHelpAndDigitsOnTheChannelsTab() throws Exception {
		channelsTab();
		// Go to WAP accepts any channel's info page; afterwards the focused row's programme must
		// show again.
		Emulator.menuItem(5);
		Emulator.waitFor("platform request", () -> Emulator.output().contains("handle the following URL: http://localhost:" + Emulator.port + "/tv/info/"));
		Emulator.waitFor("the focused row's programme", () -> focusedRowTickerActive());
		Emulator.menuItem(6);
		Emulator.waitFor("help.parrilla asked", () -> Emulator.record().contains("dialog_id=help.parrilla"));
		Emulator.key(-7);
		// With the help dialog closed, channelsTab waits for the list again before the digit 2
		// zaps to channel 2.
		channelsTab();
		Emulator.key('2');
		Emulator.waitFor("channel 2", () -> "2".equals(Emulator.currentId()));
	}
}
