/*
 * Drives the running client through its dialogs by pressing keys on the emulator, then checks the
 * server's record of requests, the printed output and the topmost window. Tests run in name order,
 * and each starts from the screen the one before left. So c1_ runs before c_, because '1' sorts
 * before '_', and f_ must stay last because its exit dialog ends the program. Helpers type keypad
 * text, open the services dialog at a given row, search a view tree for a text and close error
 * dialogs.
 */
package se.melterel.tvclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.interactivity.FullScreenSVGWindow;
import se.melterel.tvclient.gui.interactivity.SVGWindow;
import se.melterel.tvclient.gui.interactivity.SplitScreenSVGWindow;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.gui.screen.tab.news.NewsWindow;
import se.melterel.tvclient.gui.screen.tab.store.availablein.AvailableInStoreWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.player.TVPlayer;

/**
 * Jobs 13 to 17: the banner and its forms from the stand-in server, text typed on the keypad and
 * sent through a link parameter, a redirect and an SMS, and moving between forms.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogsTest {

	/**
	 * Runs once for the class with no extra JAD lines. It then waits until the TV tab plays and
	 * its spinner has stopped, since the channel strip ignores keys while the spinner turns.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.tvPlaying();
		Emulator.idle();
	}

	/**
	 * Each character is one tap except '.', which waits 1.5 s with no key. '<', '>' and 'D' become
	 * the codes -3, -4 and -8, so "2.*" taps '2', pauses, then taps '*'.
	 */
	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			char k = keys.charAt(i);
			if (k == '.') {
				Thread.sleep(1500);
			} else {
				MIDletBridgeKeys.tap(k == '<' ? -3 : k == '>' ? -4 : k == 'D' ? -8 : k);
			}
		}
	}

	@Test
	public void a_theBannersFormTakesTypedTextAndSendsIt() throws Exception {
		Emulator.waitFor("banner", () -> Emulator.record().contains("GET /tv/banner.png"));
		Emulator.key(-7);
		Emulator.waitFor("poll form", () -> Emulator.top() instanceof SVGWindow);
		// Closed and opened again, its text box has the focus anew: multi-tap at a normal pace.
		Emulator.key(-7);
		Emulator.waitFor("poll form closed", () -> !(Emulator.top() instanceof SVGWindow));
		Emulator.key(-7);
		Emulator.waitFor("poll form", () -> Emulator.top() instanceof SVGWindow);
		type("2");
		// The gap between the first and second "2" is part of what must yield the answer "Be"
		// asserted below.
		Thread.sleep(600);
		type("2.*#33.<D>");
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("vote sent", () -> Emulator.record().contains("vote?answer="));
		String r = Emulator.record();
		assertTrue(r, r.contains("vote?answer=Be&"));
	}

	@Test
	public void b_redirectMovingBetweenFormsAndAnSms() throws Exception {
		// Starts from the answer window that test a left on top.
		Emulator.waitFor("the answer", () -> Emulator.top() instanceof SVGWindow);
		Emulator.key(-7);
		Emulator.waitFor("poll form again", () -> Emulator.top() instanceof FullScreenSVGWindow);
		// The dialog view and its mask flag are private, so both are read by reflection; the form
		// must hold a box keyed "password".
		java.lang.reflect.Field dialog = SVGWindow.class.getDeclaredField("userDialogView");
		dialog.setAccessible(true);
		InputBoxView password = (InputBoxView) ((UserDialogView) dialog.get(Emulator.top())).getTextAreaMap().get("password");
		java.lang.reflect.Field hidden = InputBoxView.class.getDeclaredField("hideCharacters");
		hidden.setAccessible(true);
		assertTrue("the password box masks", hidden.getBoolean(password));
		Emulator.key(-2);
		Emulator.key(-5);
		// Two matches are expected: the vote from test a, and the redirect, which sends the same
		// typed text again.
		Emulator.waitFor("redirect with the typed text", () -> Emulator.count("vote?answer=Be&") == 2);
		Emulator.waitFor("the answer", () -> Emulator.top() instanceof SVGWindow);
		Emulator.key(-7);
		Emulator.waitFor("poll form again", () -> Emulator.top() instanceof FullScreenSVGWindow);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("the SMS form", () -> Emulator.top() instanceof SplitScreenSVGWindow);
		type("7777.");
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("the SMS recorded", () -> Emulator.record().contains("sms 5555 TV S"));
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("back on the poll form", () -> Emulator.top() instanceof FullScreenSVGWindow);
		// Gives the reopened form a second before isActive is checked.
		Thread.sleep(1000);
		assertTrue("the poll is drawn", ((UserDialogView) dialog.get(Emulator.top())).isActive());
		Emulator.key(-7);
	}

	@Test
	public void c_whenTheBannersTimeRunsOutTheClientAsksAgain() throws Exception {
		// The banner and then the blank event each last 15 s.
		Thread.sleep(20000);
		// Needs at least two requests: the first at start-up and the one made after the timed
		// events ran out.
		Emulator.waitFor("interactivity asked again", () -> Emulator.count("GET /tv/interactivity") >= 2);
	}

	@Test
	public void c1_anErrorDialogShowsWhileTheBannerRequestWaitsForTheServer() throws Exception {
		Emulator.server.stop();
		// Polls for up to 40 s, twice waitFor's limit, until the client prints the failed download
		// for the stopped server.
		long end = System.currentTimeMillis() + 40000;
		while (!Emulator.output().contains("Failed downloading interactivity") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("the banner request retrying", Emulator.output().contains("Failed downloading interactivity"));
		Emulator.idle();
		Emulator.key('2');
		Emulator.waitFor("an error dialog with the server down", () -> Emulator.top() instanceof SVGWindow);
		// The server comes back on the same port before the dialog is dismissed, so later tests
		// find it running.
		Emulator.server.start(Emulator.port, 9001);
		Emulator.key(-5);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
	}

	/** Sends a request, as any later one, and gives the line that the server recorded for it. */
	static String requestLine(String marker) throws Exception {
		// Each call sends a new request. Inside waitFor, a marker not yet recorded makes
		// lastIndexOf give -1 and substring throw; waitFor treats that as not ready and tries
		// again. The result runs from the last occurrence of the marker to the end of its line.
		ServiceRegistry.instance().getComm().processUrl(url("notify?" + marker));
		String r = Emulator.record();
		return r.substring(r.lastIndexOf(marker)).split("\n")[0];
	}

	static String url(String path) {
		return "http://localhost:" + Emulator.port + "/tv/" + path;
	}

	/** Opens the server's services dialog as a help item does, and clicks its row. */
	static void service(int row) throws Exception {
		// Any SVG dialog still open is closed first, so the wait below sees the new services
		// dialog and not a leftover one.
		while (Emulator.top() instanceof SVGWindow) {
			Emulator.key(-7);
		}
		Controller.popUpWaitWindowAndLoadUrl(url("dialog?dialog_id=servicios"));
		Emulator.waitFor("services dialog", () -> Emulator.top() instanceof SVGWindow);
		java.lang.reflect.Field dialog = SVGWindow.class.getDeclaredField("userDialogView");
		dialog.setAccessible(true);
		UserDialogView services = (UserDialogView) dialog.get(Emulator.top());
		// The dialog scrolls: a Down key either scrolls it or moves the focus.
		while (services.getKeyViews().indexOf(services.getCurrentKeyView()) < row) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals the given string
	 * exactly.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; i < v.subviews().size(); i++) {
			if (shows((View) v.subviews().elementAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void d_theNewsLinkOpensTheServicesAndAboutShowsTheVersion() throws Exception {
		Emulator.key(-3);
		Emulator.waitFor("News tab", () -> Emulator.top() instanceof NewsWindow);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		// 9.8.7 is the Client-Version that Emulator writes into the JAD.
		Emulator.waitFor("about with the client version", () -> Emulator.top() instanceof SVGWindow
				&& shows(Emulator.top().contentView(), "9.8.7"));
		Emulator.key(-7);
		Emulator.waitFor("News tab", () -> Emulator.top() instanceof NewsWindow);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("services through mtv:go", () -> Emulator.record().contains("dialog_id=servicios") && Emulator.top() instanceof SVGWindow);
	}

	@Test
	public void e_eachCommandOfTheServicesDialogReachesItsResult() throws Exception {
		// The dialog's rows are clicked in order. Rows 0 to 4 switch, stop and start channels,
		// rows 5 to 7 open info pages, and rows 8 to 13 cover notify, updates, stored keys and the
		// return to the TV tab.
		TVPlayer player = ServiceRegistry.instance().getPlayer();
		service(0);
		Emulator.waitFor("switchChannel", () -> "2".equals(Emulator.currentId()));
		service(1);
		Emulator.waitFor("fastSwitchChannel", () -> "1".equals(Emulator.currentId()));
		service(2);
		Emulator.waitFor("switchOrPurchaseChannel", () -> Emulator.top() instanceof AvailableInStoreWindow);
		service(3);
		Emulator.waitFor("stopPlayer", () -> !player.isRunning());
		service(4);
		Emulator.waitFor("startPlayer", () -> player.isRunning() && "1".equals(Emulator.currentId()));
		String[] pages = { "info/1.html", "info/2.html", "info/3.html" };
		for (int i = 0; i < pages.length; i++) {
			// Copied into a local variable so the lambda below can capture it.
			String page = pages[i];
			service(5 + i);
			Emulator.waitFor("browser on " + page, () -> Emulator.output().contains("handle the following URL: " + url(page)));
		}
		service(8);
		Emulator.waitFor("notify", () -> Emulator.record().contains("GET /tv/notify?event=servicios"));
		// Counts are taken before each click, so a later rise shows that the command sent a new
		// request.
		int contentInfo = Emulator.count("GET /tv/content_info");
		service(9);
		Emulator.waitFor("update contentInfo", () -> Emulator.count("GET /tv/content_info") > contentInfo);
		int interactivity = Emulator.count("GET /tv/interactivity");
		service(10);
		Emulator.waitFor("event URL", () -> Emulator.count("GET /tv/interactivity") > interactivity);
		service(11);
		Emulator.waitFor("the key on later requests", () -> requestLine("event=after-key").contains("fav=1"));
		assertTrue(requestLine("event=after-key").contains("voted=1"));
		service(12);
		// After row 12, later requests must carry no voted= parameter at all.
		Emulator.waitFor("a stored key with no value is forgotten", () -> !requestLine("event=after-forget").contains("voted="));
		service(13);
		Emulator.waitFor("gotoScreen tv", () -> Emulator.top() instanceof TVWindow);
	}

	/** Waits for the error dialog that the log names on top, then closes it. */
	static void errorDialog(String logged) throws Exception {
		// Needs both the log line and an SVG window on top, and then checks that the window
		// closed, so the next error starts with no dialog showing.
		Emulator.waitFor(logged, () -> Emulator.output().contains(logged) && Emulator.top() instanceof SVGWindow);
		Emulator.key(-5);
		Emulator.waitFor(logged + " closed", () -> !(Emulator.top() instanceof SVGWindow));
	}

	@Test
	public void f_eachErrorShowsItsDialog() throws Exception {
		Emulator.idle();
		Emulator.key('4');
		errorDialog("local resource: /userdialogs/error_channel_not_available.xml");

		TVPlayer player = ServiceRegistry.instance().getPlayer();
		Channel unknown = new Channel("99");
		unknown.setName("Unknown");
		// With a restart forced, the switch to channel 99 must return false and bring up the
		// start-player error.
		player.setPlayerNeedsRestart();
		assertFalse(player.attemptToSwitchChannel(unknown));
		errorDialog("local resource: /userdialogs/error_start_player.xml");

		ServiceRegistry.instance().getComm().processUrl(url("missing"));
		errorDialog("Showning continue error SVG for call to " + url("missing"));

		Emulator.waitFor("a channel playing", () -> Emulator.currentId() != null);
		// Unsubscribing the playing channel and notifying the list's observers must stop the
		// player and show the subscription error.
		ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(Emulator.currentId()).setSubscribed(false);
		ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
		Emulator.waitFor("player stopped", () -> !player.isRunning());
		errorDialog("local resource: /userdialogs/error_tmp_subscription_expiration.xml");

		// With 2 as the second argument, the failed call prints the exit error instead of the
		// continue error. Confirming that dialog ends the program, which is why this test must run
		// last.
		ServiceRegistry.instance().getComm().processUrl(url("missing"), 2);
		Emulator.waitFor("exit dialog", () -> Emulator.output().contains("Showning exit error SVG for call to " + url("missing"))
				&& Emulator.top() instanceof SVGWindow);
		Emulator.key(-5);
		Emulator.waitFor("the program ends", () -> Emulator.record().contains("GET /tv/stop"));
	}
}
