package se.melterel.tvclient;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.gui.screen.exit.ExitWindow;
import se.melterel.tvclient.gui.screen.option.OptionsMenuWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.windowing.Window;

/**
 * Jobs 5 and 6 on the TV tab: the options menu's Help and Exit, Exit cancelled and then accepted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsExitTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.waitFor("TV tab playing", () -> top() instanceof TVWindow && ServiceRegistry.instance().getPlayer().isRunning());
		TvTabTest.idle();
	}

	static Window top() {
		return ServiceRegistry.instance().getWindowServer().getTopmostWindow();
	}

	static void menuItem(int downs) throws Exception {
		Emulator.key(-6);
		Emulator.waitFor("options menu", () -> top() instanceof OptionsMenuWindow);
		for (int i = 0; i < downs; i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
	}

	@Test
	public void a_helpOpensTheServersTvHelp() throws Exception {
		menuItem(3);
		Emulator.waitFor("help.tv asked", () -> Emulator.record().contains("dialog_id=help.tv"));
		Emulator.key(-7);
		Emulator.waitFor("TV tab again", () -> top() instanceof TVWindow);
	}

	@Test
	public void b_exitCancelledReturnsToTheTvTab() throws Exception {
		menuItem(4);
		Emulator.waitFor("exit confirmation", () -> top() instanceof ExitWindow);
		Emulator.key(-7);
		Emulator.waitFor("TV tab again", () -> top() instanceof TVWindow);
	}

	@Test
	public void c_exitAcceptedEndsTheSession() throws Exception {
		menuItem(4);
		Emulator.waitFor("exit confirmation", () -> top() instanceof ExitWindow);
		Emulator.key(-6);
		Emulator.waitFor("stop_session", () -> Emulator.record().contains("GET /tv/stop"));
		assertTrue(Emulator.record().contains("player close"));
	}
}
