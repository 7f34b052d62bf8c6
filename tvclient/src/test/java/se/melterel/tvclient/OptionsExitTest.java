/*
 * Runs one emulated session through the TV tab's options menu, digit keys, pause and resume, and
 * Exit. Each step is judged by the top window, the player, the console output and the record of
 * server requests and device calls. The session is started once for the class, so each test
 * inherits the screen and channel order that the one before it left. Name order fixes the
 * sequence: digits sort before the underscore, so the a1 to a6 tests run before a_help, and c,
 * which ends the session, runs last.
 */
package se.melterel.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.gui.screen.exit.ExitWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;

/**
 * Jobs 2, 5, 6, 28 and 29 on the TV tab: the options menu's items, long presses on the digits, the
 * tooltip, visibility, pause and start, and Exit, cancelled and then accepted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsExitTest {

	@BeforeClass
	public static void start() throws Exception {
		// No extra JAD settings; the tests below expect channel 1 to be the watched channel on the
		// TV tab when they begin.
		Emulator.start("");
		Emulator.tvPlaying();
		Emulator.idle();
	}

	@Test
	public void a_helpOpensTheServersTvHelp() throws Exception {
		Emulator.menuItem(3);
		Emulator.waitFor("help.tv asked", () -> Emulator.record().contains("dialog_id=help.tv"));
		Emulator.key(-7);
		Emulator.waitFor("TV tab again", () -> Emulator.top() instanceof TVWindow);
	}

	@Test
	public void a1_tooltipShowedOnTheFirstOpeningOfTheTvTab() throws Exception {
		// Still 1 because this test runs first, after the single opening of the TV tab in start.
		assertEquals(1, ServiceRegistry.instance().getLocalConfiguration().getTooltipTV());
	}

	@Test
	public void a2_fullscreenItemGoesToFullScreenAndAKeyBack() throws Exception {
		Emulator.menuItem(0);
		Emulator.waitFor("full screen", () -> ServiceRegistry.instance().getPlayer().isFullscreen() && !(Emulator.top() instanceof TVWindow));
		Emulator.key(-5);
		Emulator.waitFor("TV tab again", () -> !ServiceRegistry.instance().getPlayer().isFullscreen() && Emulator.top() instanceof TVWindow);
		Emulator.idle();
	}

	@Test
	public void a3_goToWapOpensTheChannelsInformationUrl() throws Exception {
		Emulator.menuItem(2);
		Emulator.waitFor("platform request", () -> Emulator.output()
				.contains("handle the following URL: http://localhost:" + Emulator.port + "/tv/info/1.html"));
		Emulator.waitFor("TV tab again", () -> Emulator.top() instanceof TVWindow);
	}

	@Test
	public void a4_longPressOnADigitMovesTheWatchedChannelThere() throws Exception {
		// Long press on 4 puts the watched channel, id 1, at favourite position 4, and channel 2
		// is expected at position 1; the later tests keep this order.
		Emulator.longKey('4');
		assertEquals("1", ServiceRegistry.instance().getDataProvider().getChannelConfiguration().getFavoriteChannelData(4).getId());
		assertEquals("2", ServiceRegistry.instance().getDataProvider().getChannelConfiguration().getFavoriteChannelData(1).getId());
	}

	@Test
	public void a5_digitWithNoChannelAtThatOrderChangesNothing() throws Exception {
		Emulator.idle();
		// With no channel at order 9, nothing may change and no navigate command may go out; the
		// whole record is searched, not only what followed the key.
		Emulator.key('9');
		Thread.sleep(1000);
		assertEquals("1", Emulator.currentId());
		assertFalse(Emulator.record().contains("cmd=navigate"));
	}

	@Test
	public void a6_pauseHideShowAndStartReachTheIncomingHandlerAndTheTvTabComesBack() throws Exception {
		// pauseApp, then a Form hiding the canvas, then the canvas shown again, must each reach
		// the incoming event handler, as the console lines show.
		MIDletBridge.getMIDletAccess().pauseApp();
		Display display = Display.getDisplay(RichMediaMIDlet.instance());
		Displayable canvas = display.getCurrent();
		display.setCurrent(new Form("call"));
		Emulator.waitFor("hideNotify", () -> Emulator.output().contains("Incoming event from hideNotify"));
		display.setCurrent(canvas);
		Emulator.waitFor("showNotify", () -> Emulator.output().contains("Incoming event from showNotify"));
		assertTrue(Emulator.output().contains("Incoming event from pauseApp"));
		MIDletBridge.getMIDletAccess().startApp();
		// The first and last index differ only once startApp has been logged twice, at launch and
		// now.
		Emulator.waitFor("startApp again", () -> Emulator.output().indexOf("Incoming event from startApp")
				!= Emulator.output().lastIndexOf("Incoming event from startApp"));
		Thread.sleep(1000);
		Emulator.tvPlaying();
		assertEquals("1", Emulator.currentId());
	}

	@Test
	public void b_exitCancelledReturnsToTheTvTab() throws Exception {
		Emulator.menuItem(4);
		Emulator.waitFor("exit confirmation", () -> Emulator.top() instanceof ExitWindow);
		Emulator.key(-7);
		Emulator.waitFor("TV tab again", () -> Emulator.top() instanceof TVWindow);
	}

	@Test
	public void c_exitAcceptedEndsTheSession() throws Exception {
		Emulator.menuItem(4);
		Emulator.waitFor("exit confirmation", () -> Emulator.top() instanceof ExitWindow);
		// Accepting ends the session with the stop request and the player closed, so this test has
		// to be the last.
		Emulator.key(-6);
		Emulator.waitFor("stop_session", () -> Emulator.record().contains("GET /tv/stop"));
		assertTrue(Emulator.record().contains("player close"));
	}
}
