/*
 * Shows one pack (folder) in the store: its title, its visible channels as a clickable list, and a
 * buy button only when payment is allowed and the pack is not subscribed. Nothing is shown until
 * setPackToDisplay, or the variant taking a channel context, rebuilds the rows, rewires the buy
 * action and reorders focus. The channel context, if set, changes which offering URL the buy
 * button loads, and a purchase click clears it. EPG updates refresh the existing rows and
 * channel-list updates rebuild the whole pack. isTopWindow, kept by the top-window callbacks,
 * decides whether new rows start with their tickers off.
 */
package se.melterel.tvclient.gui.screen.tab.store.pack;

import java.util.Enumeration;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.ChannelList;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.RectView;
import se.melterel.tvclient.gui.channellist.ChannelListItemView;
import se.melterel.tvclient.gui.channellist.ChannelListView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ButtonView;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.HighlightContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.store.StoreWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

public class PackStoreWindow extends StoreWindow implements Observer {
	private ChannelListView packChannelsListView;
	private TextView titleTextView;
	private ButtonView comprarButton;
	private HighlightContainerView topLevelView;
	private RectView lineView;

	/**
	 * Read when rows are built; rows built while the window is not on top get their tickers
	 * deactivated.
	 */
	boolean isTopWindow = false;
	
	/**
	 * Null until the first setPackToDisplay; update skips the rebuild while it is null.
	 */
	private Folder folderToDisplay;
	/**
	 * Calling setPackToDisplay alone leaves an earlier context in place; only a buy click sets it
	 * back to null.
	 */
	private Channel channelContext;
	
	public PackStoreWindow(Controller c) {
		super(c);
		
		setOptionMenuItems(new OptionsMenuItem[] {
					OPEN,
					GOTO_START_WINDOW,
					OptionsMenuItem.HELP_SHOP_BUTTON,
					OptionsMenuItem.EXIT_BUTTON,
		});

		setButtonBar(ButtonBar.createDefaultButtonBar(this));

		setContentView(createUI());
		
		// Runs after createUI, so update always finds the list view in place.
		setupObservers();
	}
	
	private View createUI() {
		topLevelView = new HighlightContainerView();
		topLevelView.setWrapKeyViews(true);

		topLevelView.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		topLevelView.setOpaque(true);
		topLevelView.setBackgroundColor(Colors.BACKGROUND);
		topLevelView.setDrawsBackground(true);
		
		/* SNT Tab */
		ImageView sntImg = new ImageView(new Rect(Skin.SNT_TAB_IMAGE_FRAME), Images.getSNTImage(4));
		topLevelView.addSubview(sntImg);

		/* Shade */
		View shadeview = new View();
		shadeview.setFrame(new Rect(Skin.SHADE_FRAME));
		shadeview.setDrawsBackground(true);
		shadeview.setBackgroundImage(Images.getShade());
		topLevelView.addSubview(shadeview);
		
		/* Pack/Subscription name */
		titleTextView = new TextView();
		titleTextView.setFrame(new Rect(Skin.STORE_PACK_TITLE_FRAME));
		titleTextView.setAlignment(TextView.ALIGN_CENTER);
		titleTextView.setFont(Fonts.NORMAL_BOLD);
		topLevelView.addSubview(titleTextView);

		/* Buy button */
		
		comprarButton = new ButtonView();
		comprarButton.setFrame(new Rect(Skin.STORE_PACK_BUTTON_FRAME));
		comprarButton.setDrawsBackground(true);
		comprarButton.setTextColor(Colors.TEXT_BLACK);
		comprarButton.setHighlightTextColor(Colors.TEXT_SELECTED);
		comprarButton.setFont(Fonts.NORMAL);
		comprarButton.setText(LocalizationData.STORE_BUY);
		comprarButton.setBackgroundImage(Images.getButton());
		comprarButton.setHighlightBackgroundImage(Images.getButtonHighlight());
		// Starts without focus; setPackToDisplay decides which view is highlighted.
		comprarButton.setHighlight(false);
		topLevelView.addSubview(comprarButton);
		
		// Line view
		lineView = new RectView();
		lineView.setStrokeColor(Colors.SHOP_STROKE_COLOR);
		// Starts at the lower position; setPackToDisplay moves it higher when the buy button is
		// hidden.
		lineView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_LINE_LOWER_FRAME));
		topLevelView.addSubview(lineView);

		
		/* Channels added to this subscription */
		packChannelsListView = new ChannelListView();
		packChannelsListView.setHighlight(false);
		packChannelsListView.setWrapAround(false);
		packChannelsListView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_SMALLER_FRAME));
		topLevelView.addSubview(packChannelsListView);

		return topLevelView;
	}


	public void windowDidBecomeTopWindow(Window window) {
		super.windowDidBecomeTopWindow(window);
		// The list is told first, and isTopWindow is set so rows built later keep their tickers
		// running.
		packChannelsListView.didBecomeTop();
		isTopWindow = true;
	}
	
	public void windowDidLoseTopWindow(Window window) {
		super.windowDidLoseTopWindow(window);
		packChannelsListView.didLoseTop();
		isTopWindow = false;
	}


	// While the buy button is highlighted, these keys only scroll the channel list.
	public boolean eventForWindow(Event event, Window window) {
		// The focused-button shortcut runs only for key presses. Up scrolls to the last item and
		// down to the first. An empty list skips the scroll, and super never sees these events.
		if (comprarButton.isHighlighted() && event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_UP) {
			if (packChannelsListView.subviews().size() > 0) {
				View lastListItemView = (View) packChannelsListView.subviews().elementAt((packChannelsListView.subviews().size()-1));
				packChannelsListView.scrollToItem(lastListItemView);
			}
			return false;
		} else if (comprarButton.isHighlighted() && event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_DOWN) {
			if (packChannelsListView.subviews().size() > 0) {
				packChannelsListView.scrollToItem((View) packChannelsListView.subviews().elementAt(0));
			}
			return false;

		}
		return super.eventForWindow(event, window);
	}

	
	public void setPackToDisplayWithChannelContext(Folder f, Channel c) {
		// Stored before the rebuild; the buy action reads it only when clicked.
		channelContext = c;
		setPackToDisplay(f);
	}

	public void setPackToDisplay(Folder folder) {
		folderToDisplay = folder;
		Log.log(Log.STORE_SCREEN, "Displaying for pack: " + folderToDisplay);

		// Old rows are flushed so each call, including the rebuild from update, starts from an
		// empty list.
		packChannelsListView.flushItems();

		Enumeration e = folderToDisplay.getChildren();
		while (e.hasMoreElements()) {
			final Channel channel = (Channel) e.nextElement();
			// Channels that are not visible get no row at all.
			if (channel.isVisible()) {
				Log.log(Log.STORE_SCREEN, "Adding: " + channel);
				ChannelListItemView channelListItemView = new ChannelListItemView(packChannelsListView, channel);
				if (!isTopWindow) {
					channelListItemView.deactivateTickers();
				}
				// On click, a hidden channel is made user-visible and the channel list notifies
				// its observers, among them this window, whose update rebuilds the pack.
				channelListItemView.setAction(new Action() {
					public void clicked(View sender) {
						if (!channel.isUserVisible()) {
							channel.setUserVisible(true);
							ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
						}

						// The TV screen is brought to front only for an available, subscribed
						// channel with no adult URL (null or empty).
						if (channel != null && !channel.isNotAvailable() && channel.isSubscribed() && (channel.getAdultUrl() == null || "".equals(channel.getAdultUrl()))) {
							controller.getTvScreenWindow().makeKeyAndOrderFront();
						}
						int resultCode = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(channel);

						// Result codes 3, 5, 6 and 7 close this window; any other code leaves it
						// open.
						switch (resultCode) {
						case 3:
						case 5:
						case 6:
						case 7:
							close();
							break;
						}
					}
				});
			}
		}

		titleTextView.setText(folderToDisplay.getName());

		// Each call replaces the previous buy action; the URL uses channelContext when it is
		// non-null, otherwise the folder alone.
		comprarButton.setAction(new Action() {
			public void clicked(View sender) {
				String url;

				if (channelContext == null) {
					url = ServiceRegistry.instance().getDataProvider().getConfig().getContentOfferingUrl(folderToDisplay);
				} else {
					url = ServiceRegistry.instance().getDataProvider().getConfig().getContentOfferingUrlForFolderWithChannelContext(folderToDisplay, channelContext);
				}

				Log.log(Log.STORE_SCREEN, "Initiating purchase for pack: " + url);
				Controller.popUpWaitWindowAndLoadUrl(url);
				Utils.sleep(300);
				channelContext = null;
			}
		});

		// Show the buy button only when payment is allowed and the pack is not subscribed.
		topLevelView.removeKeyView(comprarButton);
		topLevelView.removeKeyView(packChannelsListView);
		// Example: payment allowed and not subscribed gives key views [button, list] with focus on
		// the button, the smaller list frame and the lower line. Otherwise only the list is a key
		// view, highlighted, with the larger frame and the higher line.
		if (folderToDisplay.isPaymentAllowed() && !folderToDisplay.isSubscribed()) {
			// Re-added only if an earlier pack without a buy button detached it; its frame is
			// reset before adding.
			if (comprarButton.parent() == null) {
				comprarButton.setFrame(new Rect(Skin.STORE_PACK_BUTTON_FRAME));
				topLevelView.addSubview(comprarButton);
			}
			topLevelView.addKeyView(comprarButton); // First key view gets the initial focus.
			topLevelView.addKeyView(packChannelsListView);

			comprarButton.setHighlight(true);
			packChannelsListView.setHighlight(false);
			packChannelsListView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_SMALLER_FRAME));
			lineView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_LINE_LOWER_FRAME));
		} else {
			comprarButton.removeFromParentView();
			topLevelView.addKeyView(packChannelsListView);
			comprarButton.setHighlight(false);
			
			packChannelsListView.setHighlight(true);
			packChannelsListView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_LARGER_FRAME));
			lineView.setFrame(new Rect(Skin.STORE_PACK_CHANNEL_LIST_LINE_HIGHER_FRAME));
		}
		// Index 0 is the buy button in the first branch and the list in the second.
		topLevelView.setInitialKeyView(0);
		topLevelView.setNeedsDisplay();
	}

	
	/**
	 * Observes both the EPG and the channel list; update tells them apart by type.
	 */
	private void setupObservers() {
		ServiceRegistry.instance().getDataProvider().getEpg().addObserver(this);
		ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(this);
	}


	/**
	 * EPG changes only refresh rows in place, channel-list changes rebuild the shown pack, and
	 * other data is ignored.
	 */
	public void update(ObservableData data) {
		/* Refresh channels currently playing ticker etc. */
		if (data instanceof Epg) {
			Log.log(Log.STORE_SCREEN, "EPG triggered update in pack store window.");
			packChannelsListView.updateChannelsInList();
		} else if (data instanceof ChannelList) {
			Log.log(Log.STORE_SCREEN, "Channed list triggered update in pack store window.");
			if(folderToDisplay != null) {
				setPackToDisplay(folderToDisplay);
			}
		}
	}
}
