/*
 * Base class for the store tabs. It keeps the Controller, sets the channels window as the left
 * neighbour and the news window as the right one, and builds two option items that subclasses put
 * in their menus. The go-to-start item closes the options menu, brings the start window to front
 * and closes this window. The open item prints the visible channels, the subscribed channels and
 * all folders to standard output. It then sends a select key press to this window, so the
 * subclass's own key handling does the actual opening.
 */
package se.melterel.tvclient.gui.screen.tab.store;

import java.util.Enumeration;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.TabWindow;
import se.melterel.tvclient.gui.windowing.Window;

public class StoreWindow extends TabWindow {

	protected final Controller controller;
	/**
	 * Built per instance rather than shared, because its action closes this particular window.
	 */
	protected final OptionsMenuItem GOTO_START_WINDOW;
	protected final OptionsMenuItem OPEN;
	

	/**
	 * Protected: only subclasses create store windows.
	 */
	protected StoreWindow(final Controller controller) {
		this.controller = controller;
		GOTO_START_WINDOW = OptionsMenuItem.createButtonMenuItem();
		GOTO_START_WINDOW.setText(LocalizationData.OPTIONS_GOTO_SHOP_START);
		GOTO_START_WINDOW.setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				// The start window is brought to front before this one closes.
				controller.getStoreController().getStartWindow().makeKeyAndOrderFront();
				close();
			}
		});
		OPEN = OptionsMenuItem.createButtonMenuItem();
		OPEN.setText(LocalizationData.OPTIONS_OPEN);
		OPEN.setAction(new Action() {
			
			public void clicked(View sender) {
				System.out.println("\nVisible:");
				// Debug listing only; nothing here changes channel or folder state.
				Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels().elements();
				while (e.hasMoreElements()) {
					Channel c = (Channel) e.nextElement();
					System.out.println(c.toString()); // for debug
					
				} 
	
				System.out.println("\nSubscribed:");
				e = ServiceRegistry.instance().getDataProvider().getChannelList().getSubscribedSortedVisibleChannels().elements();
				while (e.hasMoreElements()) {
					Channel c = (Channel) e.nextElement();
					System.out.println(c.getName() + " pay_allow=" + c.isPaymentAllowed() + " subscribed=" + c.isSubscribed());
				} 
		
				System.out.println("\nFolders:");
				e = ServiceRegistry.instance().getDataProvider().getFolderList().getAllFolders().elements();
				while (e.hasMoreElements()) {
					Folder f = (Folder) e.nextElement();
					System.out.println(f.getName() + " order=" + f.getOrder() + " pay_allow=" + f.isPaymentAllowed() + " subscribed=" + f.isSubscribed());
				}
				// The menu is closed before the select event is sent to this window's own event
				// method.
				controller.closeOptionMenuWindow();
				// Simulate a select key press on this window
				event(Event.keyEvent(Event.KEY_PRESSED, Keys.JOYSTICK_PRESS_DOWN));				
			}
		});
	}
	
	protected Window getTabToTheLeft() {
		return controller.getChannelsWindow();
	}
	protected Window getTabToTheRight() {		
		return controller.getNewsWindow();
	}
}
