/*
 * A store screen listing the ways to buy one channel: the channel on its own when it can be paid
 * for, plus every payable pack containing it. StoreController calls showWhichPacksThisChannelIsIn
 * each time it returns this window, which sets the icon, the title and the list rows. The window
 * also observes the channel list. On a change it looks up the same channel id again and reshows
 * it. Clicking a pack opens the pack window with this channel as context. Clicking the channel row
 * loads the channel's offering URL behind a wait window.
 */
package se.melterel.tvclient.gui.screen.tab.store.availablein;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.channellist.ChannelIconView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.list.ListDelegate;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.store.StoreWindow;
import se.melterel.tvclient.gui.screen.tab.store.start.PackItem;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

public class AvailableInStoreWindow extends StoreWindow implements ListDelegate, Observer {
	private TextView title; 
	private ListView list;
	/**
	 * The channel last shown; update and getChannelIdScreenIsShowedFor read its id.
	 */
	private Channel channel;	
	private ChannelIconView channelIconView;
	
	/**
	 * Created in createUI and holds the rows the list reads.
	 */
	PurchaseOptionsDatasource datasource;

	public AvailableInStoreWindow(Controller controller) {
		super(controller);
		setButtonBar(ButtonBar.createDefaultButtonBar(this));
		setInitialFirstResponder(list);
		OptionsMenuItem[] menuItems = new OptionsMenuItem[]{
				OPEN, GOTO_START_WINDOW,
				OptionsMenuItem.HELP_SHOP_BUTTON,
				OptionsMenuItem.EXIT_BUTTON
		};
		setOptionMenuItems(menuItems);
		setContentView(createUI());
		// After this registration, update is called whenever the channel list changes.
		ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(this);
	}
	
	protected void didLoseTopWindow() {
		list.didLoseTop();
		// The list is told it lost the top before the base class handling runs.
		super.didLoseTopWindow();
	}

	private View createUI() {
		View content = new View();
		content.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		content.setBackgroundColor(Colors.BACKGROUND);
		content.setDrawsBackground(true);
		
		View shade = new View();
		shade.setFrame(new Rect(Skin.SHADE_FRAME));
		shade.setDrawsBackground(true);
		shade.setBackgroundImage(Images.getShade());
		content.addSubview(shade);

		ImageView tabImage = new ImageView();
		tabImage.setFrame(new Rect(Skin.SNT_TAB_IMAGE_FRAME));
		tabImage.setImage(Images.getSNTImage(4));
		content.addSubview(tabImage);
	
		channelIconView = new ChannelIconView();
		// Only the origin is moved; the icon keeps the size from its own frame.
		channelIconView.setFrame(channelIconView.frame().setOrgin(Skin.STORE_AVAILABLE_IN_ICON_POSITION));
		content.addSubview(channelIconView);

		title = new TextView();
		title.setFrame(new Rect(Skin.STORE_AVAILABLE_IN_TITLE));
		title.setFont(Fonts.LARGER_BOLD);
		title.setTextColor(Colors.TEXT_BLACK);
		title.setText("");
		content.addSubview(title);

		SimpleMultiTextView text = new SimpleMultiTextView();
		text.setFrame(new Rect(Skin.STORE_AVAILABLE_IN_TEXT));
		text.setFont(Fonts.NORMAL_BOLD);
		text.setTextColor(Colors.TEXT_BLACK);
		text.setAlignment(MultiTextView.ALIGN_CENTER);
		text.setText(LocalizationData.STORE_AVAILABLE);
		content.addSubview(text);
		list = new ListView();
		datasource = new PurchaseOptionsDatasource();
		
		list = new ListView();
		list.setFrame(new Rect(Skin.STORE_AVAILABLE_IN_LIST));
		// Each row is a PackItem, fed by the datasource: cell 0 gives the name, cell 1 the
		// description and cell 4 the Content itself.
		list.setListItemClass(PackItem.class);
		list.setItemOffset(Skin.STORE_PACK_ITEM_OFFSET);
		list.setItemSpacing(Skin.STORE_CHANNEL_PACK_ITEM_SPACING);
		list.setBackgroundColor(-1);
		list.setDrawsBackground(true);
		list.setDataSource(datasource);
		list.setDelegate(this);
		list.setHighlight(false);
		content.addSubview(list);
		// The list receives initial focus once it exists.
		setInitialFirstResponder(list);

		return content;
	}

	public void showWhichPacksThisChannelIsIn(Channel c) {
		channel = c;
		channelIconView.updateChannelToDisplay(c);
		// A channel without a name shows an empty title.
		String channelName = (c.getName() != null) ? c.getName() : "";
		title.setText(channelName);
		// The datasource is rebuilt before reloadData, so the list reads the new rows.
		datasource.useContent(c);
       list.reloadData();
	}
	public void listViewDidClickRowIndex(ListView l, int rowIndex) {
		Content content = datasource.contentAtIndex(rowIndex);
		// contentAtIndex gives null for rows past the end, and rows that cannot be paid for are
		// ignored.
		if(content != null && content.isPaymentAllowed()){
			if(content instanceof Folder){
				Folder f = (Folder)content;
				// The pack window is shown before this one closes, and it gets the channel that
				// led to it.
				controller.getStoreController().getPackWindowWithChannelContext(f, channel).makeKeyAndOrderFront();
				close();
			}else if (content instanceof Channel){
		        // The row's content is the channel itself, so its own offering URL starts an
		        // individual purchase.
		        String url = ServiceRegistry.instance().getDataProvider().getConfig().getContentOfferingUrl(content);
				Log.log(Log.STORE_SCREEN, "Initiating purchase for channel: " + url);
				Controller.popUpWaitWindowAndLoadUrl(url);
				Utils.sleep(300L);
			}
		}
	}
	/**
	 * Only meaningful after a channel has been shown.
	 */
	public String getChannelIdScreenIsShowedFor() {
		return channel.getId();
	}

	public void update(ObservableData data) {
		String channelId = channel.getId();
		// A fresh Channel object is fetched by id, because the object kept in channel may be out
		// of date after the list changes.
		Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(channelId);
		// If the channel is no longer in the list, the screen keeps showing what it had.
		if(c != null){
			showWhichPacksThisChannelIsIn(c);
			list.setNeedsDisplay();
		}
	}
}
