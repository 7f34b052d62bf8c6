/*
 * Drives the running client through its store screens by sending key codes and menu items to the
 * Emulator, waiting each time for the expected top window or recorded request, then checks private
 * window state read by reflection and the subscription flags in the data provider. The tests run
 * in name order, and each one starts from the window the previous test left on top, so renaming or
 * reordering a test breaks the chain. buy() takes an offerings dialog through to the billing
 * answer and dismisses the result.
 */
package se.melterel.tvclient.gui.screen.tab.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.Emulator;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.interactivity.SVGWindow;
import se.melterel.tvclient.gui.screen.tab.store.availablein.AvailableInStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.availablein.PurchaseOptionsDatasource;
import se.melterel.tvclient.gui.screen.tab.store.mysubscriptions.MySubscriptionsStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.pack.PackStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.start.StartStoreWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;

/**
 * Jobs 11 and 12: the store's start, pack and My packs windows, Available-in for an unsubscribed
 * channel, and the purchase that the billing stand-in answers unpaid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {

	/**
	 * Runs once for the whole class, so every test shares one running client and its data.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.tvPlaying();
		Emulator.idle();
	}

	/**
	 * getDeclaredField finds only fields declared by c itself, so c must be the declaring class,
	 * not a subclass of it; a renamed field fails with NoSuchFieldException.
	 */
	static Object field(Object o, Class c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean subscribed(String bundle) {
		return ServiceRegistry.instance().getDataProvider().getFolderList().getFolder(bundle).isSubscribed();
	}

	/** Buys through the offerings dialog that is on top: its first link goes to the billing. */
	static void buy(String what) throws Exception {
		// Both the recorded offerings request and an SVGWindow on top must hold before any key is
		// sent.
		Emulator.waitFor("offerings for " + what, () -> Emulator.record().contains("offerings?lang=es&" + what)
				&& Emulator.top() instanceof SVGWindow);
		Emulator.key(-5);
		// The expected record line is built from the query: "bundle_id=200" becomes "bundle_id
		// 200" and then "bundle 200", so this waits for "BILLING bundle 200 unpaid".
		Emulator.waitFor("billing answered unpaid", () -> Emulator.record().contains("BILLING " + what.replace('=', ' ').replace("_id", "") + " unpaid"));
		Emulator.waitFor("the unpaid dialog", () -> Emulator.top() instanceof SVGWindow);
		// After this dismissal the window the purchase started from is on top again, which the
		// following tests wait for.
		Emulator.key(-7);
	}

	@Test
	public void a_startWindowListsThePacksForSaleAndMyPacks() throws Exception {
		// Two presses of key -4 must bring the store start window to the top.
		Emulator.key(-4);
		Emulator.key(-4);
		Emulator.waitFor("store", () -> Emulator.top() instanceof StartStoreWindow);
		// Private list read by reflection; two packs are expected for sale in the served data.
		Vector packs = (Vector) field(Emulator.top(), StartStoreWindow.class, "unsubscribedPacks");
		assertEquals(2, packs.size());
		// A non-null parent means the My packs button was added to the window, not only created.
		assertTrue(((View) field(Emulator.top(), StartStoreWindow.class, "mySubscriptionsButton")).parent() != null);
		// Views laid out before their frame was set leave the shared empty rect as it was.
		assertEquals("0x0x0x0", Rect.NULLRECT.toString());
	}

	@Test
	public void aa_storeHelp() throws Exception {
		// Menu item 1 on the store start asks the server for its help dialog, seen in the record
		// as dialog_id=help.tienda.
		Emulator.menuItem(1);
		Emulator.waitFor("help.tienda asked", () -> Emulator.record().contains("dialog_id=help.tienda"));
		Emulator.key(-7);
		Emulator.waitFor("store", () -> Emulator.top() instanceof StartStoreWindow);
	}

	@Test
	public void b_packWindowBuyStaysUnpaid() throws Exception {
		// Key -5 opens the pack window, and a second -5 opens its offerings, which buy() then
		// follows.
		Emulator.key(-5);
		Emulator.waitFor("pack window", () -> Emulator.top() instanceof PackStoreWindow);
		Emulator.key(-5);
		buy("bundle_id=200");
		// An unpaid answer must leave both the bundle and the channel it holds unsubscribed.
		assertFalse(subscribed("200"));
		assertFalse(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel("3").isSubscribed());
	}

	@Test
	public void c_goToStoreStartThenMyPacks() throws Exception {
		Emulator.waitFor("pack window", () -> Emulator.top() instanceof PackStoreWindow);
		// From the pack window, menu item 1 returns to the store start.
		Emulator.menuItem(1);
		Emulator.waitFor("store start", () -> Emulator.top() instanceof StartStoreWindow);
		Emulator.key(-1);
		Emulator.key(-5);
		Emulator.waitFor("my packs", () -> Emulator.top() instanceof MySubscriptionsStoreWindow);
	}

	@Test
	public void d_unsubscribedChannelShowsAvailableInAndItsIndividualPurchase() throws Exception {
		// Back out of My packs, then two presses of -3 reach the TV tab before channel 3 is keyed
		// in.
		Emulator.key(-11);
		Emulator.waitFor("back on the store start", () -> Emulator.top() instanceof StartStoreWindow);
		Emulator.key(-3);
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		Emulator.key('3');
		// Keying an unsubscribed channel opens Available-in for it instead of tuning to it.
		Emulator.waitFor("available in", () -> Emulator.top() instanceof AvailableInStoreWindow);
		assertEquals("3", ((AvailableInStoreWindow) Emulator.top()).getChannelIdScreenIsShowedFor());
		Emulator.key(-5);
		buy("channel_id=3");
		// After the unpaid purchase the current channel id must still be "1".
		assertEquals("1", Emulator.currentId());
	}

	@Test
	public void e_availableInPackLeadsToThePackWithTheChannelAsContext() throws Exception {
		Emulator.waitFor("available in", () -> Emulator.top() instanceof AvailableInStoreWindow);
		// Moves to the pack row in Available-in; its offerings request must carry the channel as
		// view_channel=3.
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("pack window", () -> Emulator.top() instanceof PackStoreWindow);
		Emulator.key(-5);
		Emulator.waitFor("offerings with the channel", () -> Emulator.record().contains("bundle_id=200&view_channel=3"));
	}

	@Test
	public void f_aChannelInNoPackIsOfferedAloneAndNoSubscribedPackHidesMyPacks() throws Exception {
		// Works on the data and controller directly, with no keys sent.
		Channel loose = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel("4");
		Folder total = ServiceRegistry.instance().getDataProvider().getFolderList().getFolder("300");
		// Channel 4 is taken out of folder 300 so that Available-in is built for a channel offered
		// only on its own.
		total.removeContent(loose);
		AvailableInStoreWindow availableIn = (AvailableInStoreWindow) ServiceRegistry.instance().getController().getStoreController()
				.getAvailableInWindow(loose);
		PurchaseOptionsDatasource options = (PurchaseOptionsDatasource) field(availableIn, AvailableInStoreWindow.class, "datasource");
		// One row, and that row is the individual purchase.
		assertEquals(1, options.numberOfRowsInListView(null));
		assertTrue(options.isOnlyPossibleToPurchaseIndividually());

		ServiceRegistry.instance().getDataProvider().getFolderList().getFolder("100").setSubscribed(false);
		StartStoreWindow start = ServiceRegistry.instance().getController().getStoreController().getStartWindow();
		// The start window rebuilds in response to this notification, and observers run on a
		// thread of their own, so the check below waits instead of asserting at once.
		ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
		Emulator.waitFor("the start text instead of My packs", () ->
				((View) field(start, StartStoreWindow.class, "mySubscriptionsButton")).parent() == null
				&& ((View) field(start, StartStoreWindow.class, "textView")).parent() != null);
	}
}
