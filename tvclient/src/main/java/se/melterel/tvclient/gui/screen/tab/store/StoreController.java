/*
 * Creates each store window lazily, on first request, and then returns that same cached instance
 * every time, all built with the shared Controller. The available-in and pack getters also
 * reconfigure the cached window with the channel or folder passed in before returning it. Each
 * call therefore overwrites what that window showed before.
 */
package se.melterel.tvclient.gui.screen.tab.store;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.gui.screen.tab.store.availablein.AvailableInStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.mysubscriptions.MySubscriptionsStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.pack.PackStoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.start.StartStoreWindow;

public class StoreController {
	private final Controller controller;
	private StartStoreWindow shopStartWindow;
	private PackStoreWindow packWindow;
	private AvailableInStoreWindow availableInWindow;
	private MySubscriptionsStoreWindow mySubscriptionsWindow;
		
	public StoreController(Controller controller) {
		this.controller = controller;
	}
	public MySubscriptionsStoreWindow getMySubscriptionsWindow() {
		if(mySubscriptionsWindow == null){
			mySubscriptionsWindow = new MySubscriptionsStoreWindow(controller);
		}
		return mySubscriptionsWindow;		
	}
	public StartStoreWindow getStartWindow() {
		if(shopStartWindow == null){
			shopStartWindow = new StartStoreWindow(controller);
		}
		return shopStartWindow;
	}

	public StoreWindow getAvailableInWindow(Channel c){
		if(availableInWindow == null){
			availableInWindow = new AvailableInStoreWindow(controller);
		}
		// The channel is applied on every call, not just on creation, so a reused window shows the
		// latest channel.
		availableInWindow.showWhichPacksThisChannelIsIn(c);
		return availableInWindow;
	}		

	/**
	 * Shares one packWindow with getPackWindowWithChannelContext; whichever is called last sets
	 * what it shows.
	 */
	public StoreWindow getPackWindow(Folder folderToDisplayInWindow) {
		if(packWindow == null){
			packWindow = new PackStoreWindow(controller);
		}
		packWindow.setPackToDisplay(folderToDisplayInWindow);
		return packWindow;
	}
	public StoreWindow getPackWindowWithChannelContext(Folder folderToDisplayInWindow, Channel channel) {
		if(packWindow == null){
			packWindow = new PackStoreWindow(controller);
		}
		// Same as getPackWindow, but the channel that led here is also passed on.
		packWindow.setPackToDisplayWithChannelContext(folderToDisplayInWindow, channel);
		return packWindow;
	}

}
