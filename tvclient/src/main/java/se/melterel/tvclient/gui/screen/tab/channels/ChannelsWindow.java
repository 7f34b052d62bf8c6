package se.melterel.tvclient.gui.screen.tab.channels;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.ChannelList;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.LocalConfiguration;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.channellist.ChannelListItemView;
import se.melterel.tvclient.gui.channellist.ChannelListView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.SpinnerView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.TabWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * The channels tab. It fills its list on a background thread, keeps option items in step with the
 * focused channel, and runs the channel move session.
 */
public class ChannelsWindow extends TabWindow implements Observer, ChannelListView.ChannelFocusObserver {

	private final Controller controller;
	private ChannelListView allChannelsListView;
	private ButtonBar defaultButtonBar;
	private SpinnerView spinner;
	private Thread loadListThread;
	private OptionsMenuItem goToWapOptionsMenuItem;
	private OptionsMenuItem watchOptionsMenuItem;
	private OptionsMenuItem guideOptionsMenuItem;
	private OptionsMenuItem moveOptionsMenuItem;
	private OptionsMenuItem hideOptionsMenuItem;

	public void windowDidBecomeTopWindow(Window window) {
		super.windowDidBecomeTopWindow(window);
		if (contentView() != null) {
			contentView().didBecomeTop();
		}
		try {
			// The spinner field is nulled once LoadList has finished, so it is only restarted
			// while loading.
			if (spinner != null) {
				spinner.start();
			}
			if (allChannelsListView.getCurrentlySelectedChannel() != null) {
				scrollToChannel(allChannelsListView.getCurrentlySelectedChannel());
			}
		} catch (Throwable e) {
			Log.exception(this, e);
		}
	}
	
	public void willBecomeTopWindow() {
		try {
			// Any failure in this lookup chain is logged, so becoming top is never aborted.
			Content c = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
			if (c instanceof Channel) {
				allChannelsListView.scrollToChannelWithId(c.getId());
			}
		} catch (Throwable e) {
			Log.exception(this, e);
		}
	}
	
	public void windowDidLoseTopWindow(Window window) {
		super.windowDidLoseTopWindow(window);
		if (contentView() != null) {
			contentView().didLoseTop();
		}
	}
	
	protected Window getTabToTheLeft() {
		return controller.getTvScreenWindow();
	}

	protected Window getTabToTheRight() {
		return controller.getStoreController().getStartWindow();
	}

	public ChannelsWindow(Controller controller) {
		this.controller = controller;

		setOptionMenuItems(createOptionsMenuItems());
		defaultButtonBar = ButtonBar.createDefaultButtonBar(this);
		setButtonBar(defaultButtonBar);
		
		setContentView(createUI());
	}

	/**
	 * Intercept events for channel move mode. Else just pass event/invoke super class.
	 */
	public boolean eventForWindow(Event event, Window receiverWindow) {
		// In move mode, the left, right and back keys are swallowed here, so the tab cannot switch
		// or go back in the middle of a move.
		if (allChannelsListView.isInMoveMode() && event.type() == Event.KEY_PRESSED && (event.keyCode() == Keys.JOYSTICK_RIGHT || event.keyCode() == Keys.JOYSTICK_LEFT || event.keyCode() == Keys.KEY_BACK)) {
			// Let the list of channels take care of the move session. Don't allow any other events to be passed to listview.
			return true;
		} else {
			// Check for number key and shortcut to the according channel
			int numberKeyPressed = Utils.getNumberKey(event.keyCode());
			// Only positive digits act as shortcuts, and a recognised digit is always consumed,
			// even when no channel is set for it.
			if (numberKeyPressed > 0) {
				Channel c = ServiceRegistry.instance().getDataProvider().getChannelConfiguration().getFavoriteChannelData(numberKeyPressed);
				String channelID = null;
				
				// No channel may be set for this number key
				if (c != null) {
					channelID = c.getId();
				}
				Content shortcutContent = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(channelID);
				
				// An id of "-1" counts as no channel assigned.
				if (channelID != null && !channelID.equals("-1")) {
					activateChannel((Channel)shortcutContent);
				}
				
				return true;
			}
		}

		return super.eventForWindow(event, receiverWindow);
	}

	private OptionsMenuItem[] createOptionsMenuItems() {
		// Fixed order of eight items. The fields keep references so setFocusedChannel can enable
		// them. "Show all" has no field, so it stays enabled.
		OptionsMenuItem menuItems[] = new OptionsMenuItem[8];

		// Watch tv
		menuItems[0] = OptionsMenuItem.createButtonMenuItem();
		menuItems[0].setText(LocalizationData.OPTIONS_WATCH);
		menuItems[0].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				activateChannel(allChannelsListView.getCurrentlySelectedChannel());
			}
		});
		watchOptionsMenuItem = menuItems[0];
		
		// Go to epg
		menuItems[1] = OptionsMenuItem.createButtonMenuItem();
		menuItems[1].setText(LocalizationData.OPTIONS_GUIDE);
		menuItems[1].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				Channel channel = allChannelsListView.getCurrentlySelectedChannel();
				if (channel != null) {
					controller.getGuideScreenController().showEpgForChannel(channel);
				}
			}
		});
		guideOptionsMenuItem = menuItems[1];
		
		// Move channels
		menuItems[2] = OptionsMenuItem.createButtonMenuItem();
		menuItems[2].setText(LocalizationData.OPTIONS_MOVE);
		menuItems[2].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				startChannelMoveSession();
			}
		});
		moveOptionsMenuItem = menuItems[2];
		
		// Hide selected channel
		menuItems[3] = OptionsMenuItem.createButtonMenuItem();
		menuItems[3].setText(LocalizationData.OPTIONS_HIDE);
		menuItems[3].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				
				// Select the next channel after this one has been hidden
				Channel nextChannel = allChannelsListView.getNextChannel();
				// getNextChannel gives back the current channel when there is no next one.
				if (nextChannel == allChannelsListView.getCurrentlySelectedChannel()) {
					// No more channels to select (end of list reached or only one channel was visible)
					nextChannel = null;
				}
				
				// Tickers are stopped before the item disappears in the rebuild below.
				allChannelsListView.getCurrentlySelectedItem().deactivateTickers();
				allChannelsListView.getCurrentlySelectedChannel().setUserVisible(false);
				refreshChannelsInList();
				
				if (nextChannel != null) {
					allChannelsListView.scrollToChannel(nextChannel);
				}
				contentView().setNeedsDisplay();
			}
		});
		hideOptionsMenuItem = menuItems[3];
		
		// Show all channels
		menuItems[4] = OptionsMenuItem.createButtonMenuItem();
		menuItems[4].setText(LocalizationData.OPTIONS_SHOW_ALL);
		menuItems[4].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				// Unhide
				ServiceRegistry.instance().getDataProvider().getChannelConfiguration().unHideAllChannels();
				// Remember what channel was selected
				Channel c = allChannelsListView.getCurrentlySelectedChannel();
				// Refresh the list, then scroll back to the remembered channel or to the first item
				refreshChannelsInList();
				// The remembered channel may be null. Then the first item is selected if the list
				// is not empty.
				if (c != null) {
					allChannelsListView.scrollToChannel(c);
				} else if (allChannelsListView.subviews().size() > 0) {
					allChannelsListView.scrollToItem((View)allChannelsListView.subviews().elementAt(0));
				}
			}
		});
		menuItems[5] = OptionsMenuItem.createButtonMenuItem();
		menuItems[5].setText(LocalizationData.OPTIONS_GOTO_WAP);
		menuItems[5].setAction(new Action() {
			public void clicked(View sender) {
				controller.closeOptionMenuWindow();
				Channel channel = allChannelsListView.getCurrentlySelectedChannel();
				if (channel != null) {
					try {
						((MIDlet)RichMediaMIDlet.instance()).platformRequest(channel.getInformationUrl());
						ServiceRegistry.instance().getWindowServer().redraw();
					} catch (Exception e) {
						Log.exception(this, e);
					}
				}
			}
		});
		goToWapOptionsMenuItem = menuItems[5];
		
		menuItems[6] = OptionsMenuItem.HELP_CHANNELS_BUTTON;
		menuItems[7] = OptionsMenuItem.EXIT_BUTTON;

		return menuItems;
	}

	private View createUI() {
		// Create a top level view so that we can give it some event magic
		View topLevelView = new View() {
			public boolean event(Event event) {
				// TODO: instead of this code, get events instead by sending this window as the receiverWindow
				// when getting the event
				if (allChannelsListView.isInMoveMode() && event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_PRESS_DOWN) {
					stopChannelMoveSession(true);
					return true;
				} else if (allChannelsListView.isInMoveMode() && event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.KEY_BACK) {
					stopChannelMoveSession(false);
					return true;
				}
				return super.event(event);
			}
		};
		
		// Shorter frame since we don't want this toplevel to be hidden under the interactivity view
		topLevelView.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		topLevelView.setOpaque(true);
		topLevelView.setBackgroundColor(Colors.BACKGROUND);
		topLevelView.setDrawsBackground(true);
		
		// Add tab image
		final ImageView sntImg = new ImageView(new Rect(Skin.SNT_TAB_IMAGE_FRAME), Images.getSNTImage(3));
		topLevelView.addSubview(sntImg);

		// Create the list UI
		allChannelsListView = new ChannelListView();

		// Load the list in a separate thread
		/* Array for spinner*/
		String[] paths = new String[16];
		/* The actual spinner */
		spinner = new SpinnerView();
		paths[0] = "/hourglass/load_1.png";
		paths[1] = "/hourglass/load_2.png";
		paths[2] = "/hourglass/load_3.png";
		paths[3] = "/hourglass/load_4.png";
		paths[4] = "/hourglass/load_5.png";
		paths[5] = "/hourglass/load_6.png";
		paths[6] = "/hourglass/load_7.png";
		paths[7] = "/hourglass/load_8.png";
		paths[8] = "/hourglass/load_9.png";
		paths[9] = "/hourglass/load_10.png";
		paths[10] = "/hourglass/load_11.png";
		paths[11] = "/hourglass/load_12.png";
		paths[12] = "/hourglass/load_13.png";
		paths[13] = "/hourglass/load_14.png";
		paths[14] = "/hourglass/load_15.png";
		paths[15] = "/hourglass/load_16.png";
		// The spinner is 43x40, centred horizontally, with its top at half the height. For
		// example, a width of 240 gives x = (240 - 43) / 2 = 98.
		spinner.setFrame(new Rect((Skin.USABLE_TAB_AREA_RECT.width - 43) / 2, Skin.USABLE_TAB_AREA_RECT.height / 2, 43, 40));
		spinner.setOpaque(false);
		spinner.useImagesWithPaths(paths);
		topLevelView.addSubview(spinner);
		// Loading runs off the constructor's thread, so the window shows the spinner while the
		// list is filled.
		loadListThread = new Thread(new LoadList(this, topLevelView));
		loadListThread.start();

		return topLevelView;
	}
	
	/**
	 * Fills the list, scrolls to the current channel and starts observing. Only then does it swap
	 * the spinner for the list.
	 */
	static class LoadList implements Runnable {
		ChannelsWindow window;
		View topLevelView;
		public LoadList(ChannelsWindow window, View topLevelView) {
			this.window = window;
			this.topLevelView = topLevelView;
		}
		public void run() {
			window.spinner.start();
			window.refreshChannelsInList();
			window.allChannelsListView.setChannelFocusObserver(window);
			window.allChannelsListView.setHighlight(true);
			window.allChannelsListView.setFrame(new Rect(Skin.USABLE_TAB_AREA_RECT));
			
			// Scroll to active channel before releasing the list
			Content c = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
			if (c != null && c instanceof Channel) {
				window.allChannelsListView.scrollToChannelWithId(c.getId());
			}
			// Observers are registered after the first fill, so data model updates only arrive
			// once the list has items.
			window.setupObservers();
			
			topLevelView.removeSubview(window.spinner);
			window.spinner.stop();
			// Nulling the spinner stops windowDidBecomeTopWindow from restarting it later.
			window.spinner = null;
			topLevelView.addSubview(window.allChannelsListView);
			window.allChannelsListView.setNeedsDisplay();
		}
	}
	
	private void setupObservers() {
		// Start listening for updates to datamodel
		ServiceRegistry.instance().getDataProvider().getEpg().addObserver(this);
		ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(this);
	}

	/**
	 * An EPG change only updates items in place. A channel list change rebuilds the list when ids,
	 * order or count differ.
	 */
	public void update(ObservableData observed) {
		if (observed instanceof Epg) {
			// Epg has changed, update the channels in the list
			Log.log(Log.CHANNEL_SCREEN, "EPG triggered update in channels list");
			allChannelsListView.updateChannelsInList();
		} else if (observed instanceof ChannelList) {
			// Check if list order,id or number has changed and, if found, refresh
			if (checkIfChannelOrderorNumberHasChanged()) {
				Log.log(Log.CHANNEL_SCREEN, "Channel list triggered update in channels list => REFRESH");
				refreshChannelsInList();
			} else {
				Log.log(Log.CHANNEL_SCREEN, "Channel list triggered update in channels list => UPDATE");
				allChannelsListView.updateChannelsInList();
			}
			
			contentView().setNeedsDisplay();
		}
		
		// Update option menu for this list
		setFocusedChannel(allChannelsListView.getCurrentlySelectedChannel());
	}

	/**
	 * Compares ids position by position. For example, a list showing A, B, C against sorted
	 * channels A, C, B returns true. A size mismatch returns true without looking at ids.
	 */
	private boolean checkIfChannelOrderorNumberHasChanged() {
		// Get all visible channels and check if we have the same amount of items in the listview
		Vector allChannelsVector = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
		if (allChannelsVector.size() != allChannelsListView.subviews().size()) {
			return true;
		}
		
		// Check if any order or number has changed
		Enumeration channelsEnum = allChannelsVector.elements();
		Enumeration listviewEnum = allChannelsListView.subviews().elements();
		while (channelsEnum.hasMoreElements()) {
			Channel c = (Channel) channelsEnum.nextElement();
			Channel listviewChannel = ((ChannelListItemView)listviewEnum.nextElement()).channel;
			if (!c.getId().equals(listviewChannel.getId())) {
				// Channel moved or number changed
				return true;
			}
		}
		
		// No change found
		return false;
	}
	
	public void setFocusedChannel(Channel focusedChannel) {
		// Watch needs both a focused channel and a selected one that is available.
		watchOptionsMenuItem.setEnabled(focusedChannel != null && allChannelsListView.getCurrentlySelectedChannel() != null && !allChannelsListView.getCurrentlySelectedChannel().isNotAvailable());
		guideOptionsMenuItem.setEnabled(focusedChannel != null);
		// Moving needs at least two items.
		moveOptionsMenuItem.setEnabled(allChannelsListView.subviews() != null && allChannelsListView.subviews().size() > 1);
		hideOptionsMenuItem.setEnabled(focusedChannel != null);
		// An empty URL counts as no URL.
		goToWapOptionsMenuItem.setEnabled(focusedChannel != null && focusedChannel.getInformationUrl() != null && !"".equals(focusedChannel.getInformationUrl()));
	}
	
	private void startChannelMoveSession() {
		// Block ads during the channel move session
		blockAd(true);
		
		// Let the list know we are moving channels
		allChannelsListView.setInMoveMode(true);
		
		// Swap softkeys for "move mode"
		setMoveChannelsSoftkey();
		
		// Start the tooltip window, the first times only, as the TV tab does with its own
		LocalConfiguration lc = ServiceRegistry.instance().getLocalConfiguration();
		if (lc.getTooltipFavorites() < 3) {
			Window tooltipWindow = Controller.getTooltipWindow(LocalizationData.TOOLTIP_CHANNELS);
			Rect r = new Rect(tooltipWindow.frame());
			Rect currentItemRect = allChannelsListView.getCurrentlySelectedItem().frame();
			// The tooltip is placed above the selected item, overlapping it by 20 pixels and clamped
			// to 0. For example, an item at y 100 with a 60-high tooltip gives y 60, and an item at y
			// 30 gives 0.
			r.setOrgin(new Point(0, Math.max(0, currentItemRect.y - r.height + 20)));
			tooltipWindow.setFrame(r);
			tooltipWindow.makeKeyAndOrderFront();
			lc.increaseTooltipFavorites();
		}
	}
	
	private void stopChannelMoveSession(boolean saveNewPositionOfMovedChannel) {
		// Allow ads again
		blockAd(false);
		
		// Reset the list so that we are no longer moving channels
		allChannelsListView.setInMoveMode(false);
		
		if (saveNewPositionOfMovedChannel) {
			// Store the new order of the channel, the view index +1 since channel order should start with 1, not 0
			int orderOfMovedChannel = 1 + allChannelsListView.subviews().indexOf(allChannelsListView.getCurrentlySelectedItem());
			Log.log(Log.CHANNEL_SCREEN, allChannelsListView.getCurrentlySelectedChannel().getName() + " (" + allChannelsListView.getCurrentlySelectedChannel().getId() + ") moved to " + orderOfMovedChannel);
			ServiceRegistry.instance().getDataProvider().getChannelConfiguration().insertContentAt(allChannelsListView.getCurrentlySelectedChannel(), orderOfMovedChannel);
			// Notifying observers reaches update(), which sees the changed order and rebuilds the
			// list.
			ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
		} else {
			// Scroll to correct position after refreshing list
			Channel channelToScrollTo = allChannelsListView.getCurrentlySelectedChannel();
			refreshChannelsInList();
			allChannelsListView.scrollToChannel(channelToScrollTo);
		}
		
		// Reset soft keys
		setDefaultSoftkeys();
	}

	private void setDefaultSoftkeys() {
		defaultButtonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_OPTIONS, new Action() {
			public void clicked(View sender) {
				showOptionsMenuWindow();
			}
		});
		// The right soft key is cleared outside move mode.
		defaultButtonBar.setRightSoftKeyTextAndAction("", null);
	}
	
	private void setMoveChannelsSoftkey() {
		defaultButtonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_ACCEPT, new Action() {
			public void clicked(View sender) {
				stopChannelMoveSession(true);
			}
		});
		defaultButtonBar.setRightSoftKeyTextAndAction(LocalizationData.SOFTKEY_CANCEL, new Action() {
			public void clicked(View sender) {
				stopChannelMoveSession(false);
			}
		});
	}

	/**
	 * Add all channels again, they might have changed order, visibility etc.
	 */
	void refreshChannelsInList() {
		// The load thread and the options menu fill the list one at a time.
		synchronized (allChannelsListView) {
			// Remove all items from the list
			allChannelsListView.flushItems();
		
			// Get an enumeration of all visible channels
			Vector allChannelsVector = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
			Enumeration allChannelsEnumeration = allChannelsVector.elements();

			// Loop through the enumeration of channels and add listviewitems...
			while (allChannelsEnumeration.hasMoreElements()) {
				Content content = (Content)allChannelsEnumeration.nextElement();
				if (content instanceof Channel) {
					Channel channel = (Channel)content;
					// A channel is listed only if it is both visible and user-visible. Content that is
					// not a Channel is skipped.
					if (channel.isVisible() && channel.isUserVisible()) {
						// The channel is visible, add it
						Log.log(Log.CHANNEL_SCREEN, "Adding: " + channel);
						ChannelListItemView channelListItemView = new ChannelListItemView(allChannelsListView, channel);
						// ...add an action to the listviewitem
						channelListItemView.setAction(new ChannelSwitchAction(this, channel));
					}
				}
			}
		
			// Update option menu for this list
			setFocusedChannel(allChannelsListView.getCurrentlySelectedChannel());
		}
	}

	static class ChannelSwitchAction extends Action {
		ChannelsWindow channelsWindow;
		Channel channel;
		public ChannelSwitchAction(ChannelsWindow channelsWindow, Channel channel) {
			this.channel = channel;
			this.channelsWindow = channelsWindow;
		}
		public void clicked(View sender) {
			channelsWindow.activateChannel(channel);
		}
	}
	
	/**
	 * The TV screen comes to the front only for an available, subscribed channel without an adult
	 * URL.
	 */
	private void activateChannel(Channel channel) {
		// Only an available, subscribed channel brings the tv screen to the front
		if (channel != null && !channel.isNotAvailable() && channel.isSubscribed()) {
			// Channels with an adult URL are not shown directly
			if (channel.getAdultUrl() == null || "".equals(channel.getAdultUrl())) {
				// Start watching the selected channel
				controller.getTvScreenWindow().makeKeyAndOrderFront();
			}
		}
		
        // The switch is requested for any channel, including null or one not shown. Result codes
        // 5, 6 and 7 close this window.
        int resultCode = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(channel);
        switch (resultCode) {
        case 5 :
        case 6 :
        case 7 :
        	close();
        	break;
        default :
        	break;
        }
	}
	
	public void scrollToChannel(Channel c) {
		try {
			// A window created just now is still filling its list.
			loadListThread.join();
		} catch (InterruptedException e) {
			Log.exception(this, e);
		}
		allChannelsListView.scrollToChannel(c);
	}
	
	/**
	 * Does nothing before the list exists or when nothing is selected.
	 */
	public void deactivateTickersForCurrentlySelectedItem() {
		if (allChannelsListView != null && allChannelsListView.getCurrentlySelectedItem() != null) {
			allChannelsListView.getCurrentlySelectedItem().deactivateTickers();
		}
	}

	public void activateTickersForCurrentlySelectedItem() {
		if (allChannelsListView != null && allChannelsListView.getCurrentlySelectedItem() != null) {
			allChannelsListView.getCurrentlySelectedItem().activateTickers();
		}
	}
}
