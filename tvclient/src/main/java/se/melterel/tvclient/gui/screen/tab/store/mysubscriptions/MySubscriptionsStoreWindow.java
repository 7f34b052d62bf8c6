/*
 * Lists the user's subscribed folders in the store and opens a pack window when one is clicked.
 * The window is the list's data source, delegate and channel-list observer. createUI loads the
 * subscribed folders into packs and builds a ListView of PackItem rows, and each row reads its
 * name and info through listViewObjectValueForLocation. A click reads cell 4 to get the folder.
 * When the channel list notifies, update re-reads the subscribed folders and reloads the list.
 */
package se.melterel.tvclient.gui.screen.tab.store.mysubscriptions;

import java.util.Vector;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListDelegate;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.store.StoreWindow;

public class MySubscriptionsStoreWindow extends StoreWindow implements DataSource, ListDelegate, Observer {
	/**
	 * Row i shows packs.elementAt(i); update replaces the whole Vector rather than editing it.
	 */
	private Vector packs;
	private ListView list;
	
	public MySubscriptionsStoreWindow(Controller c) {
		super(c);

		setContentView(createUI());

		setButtonBar(ButtonBar.createDefaultButtonBar(this));
		setOptionMenuItems(new OptionsMenuItem[] {
				OPEN,
				GOTO_START_WINDOW,
				OptionsMenuItem.HELP_SHOP_BUTTON,
				OptionsMenuItem.EXIT_BUTTON,
		});
		
		// Registered only after createUI has set list and packs, which update relies on.
		ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(this);
	}

	
	/**
	 * Besides building the view tree, it fills packs, which the list reads through this window as
	 * its data source.
	 */
	private View createUI() {
		View view = new View();
		view.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		view.setBackgroundColor(Colors.BACKGROUND);
		view.setDrawsBackground(true);

		ImageView tabImage = new ImageView();
		tabImage.setFrame(new Rect(Skin.SNT_TAB_IMAGE_FRAME));
		tabImage.setImage(Images.getSNTImage(4));
		view.addSubview(tabImage);

		View shade = new View();
		shade.setFrame(new Rect(Skin.SHADE_FRAME));
		shade.setDrawsBackground(true);
		shade.setBackgroundImage(Images.getShade());
		view.addSubview(shade);
		
		// Title
		View titleTextView = new View();
		titleTextView.setFrame(new Rect(Skin.STORE_MY_SUBSCRIPTIONS_TITLE_FRAME));
		titleTextView.setDrawsBackground(true);
		titleTextView.setBackgroundImage(Images.getShopMyPacksTitle());
		view.addSubview(titleTextView);

		 // Pack list
		packs = ServiceRegistry.instance().getDataProvider().getFolderList().getSubscribedFolders();
		
		list = new ListView();
		list.setFrame(new Rect(Skin.STORE_MY_SUBSCRIPTIONS_CHANNEL_PACK_LIST_FRAME));
		// The list creates PackItem rows, which ask this window for cells 0 and 1.
		list.setListItemClass(PackItem.class);
		list.setItemOffset(Skin.STORE_PACK_ITEM_OFFSET);
		list.setItemSpacing(Skin.STORE_CHANNEL_PACK_ITEM_SPACING);
		list.setDataSource(this);
		list.setBackgroundColor(-1);
		list.setDrawsBackground(true);
		list.setDelegate(this);
		list.setHighlight(false);
		view.addSubview(list);
		
		// The list takes focus when the window opens.
		setInitialFirstResponder(list);

		return view;
	}

	/**
	 * Only Folder rows react: the folder's pack window is brought to front, then this window
	 * closes.
	 */
	public void listViewDidClickRowIndex(ListView l, int rowIndex) {
		// Cell 4 holds the pack object itself
		Content c = (Content) listViewObjectValueForLocation(l, 4, rowIndex);
		if (c instanceof Folder) {
			Folder f = (Folder)c;
			controller.getStoreController().getPackWindow(f).makeKeyAndOrderFront();
			close();
		}
	}

	/**
	 * Cell 0 gives the name, cell 1 the info text, cell 4 the Content itself, and any other cell
	 * null. rowIndex must lie within packs, or elementAt throws.
	 */
	public Object listViewObjectValueForLocation(ListView aListView, int cell, int rowIndex) {
		Content pack = (Content) packs.elementAt(rowIndex);
		
		switch (cell) {
		case 0:
			return pack.getName();
			
		case 1:
			// Example: a subscribed Folder with extra info "X" shows "X"; an unsubscribed one, or
			// one whose extra info is null, shows its description.
			if (pack instanceof Folder && pack.isSubscribed() && ((Folder)pack).getExtraInfo() != null) {
				return ((Folder)pack).getExtraInfo();
			} else {
				return pack.getDescription();
			}
			
		case 4:
			return pack;
		}
		
		return null;
	}

	public int numberOfRowsInListView(ListView l) {
		return packs.size();
	}

	/**
	 * Any channel-list change rebuilds the rows from a fresh subscribed-folder list; the list is
	 * then cleared, reloaded and marked for redraw.
	 */
	public void update(ObservableData data) {
		packs = ServiceRegistry.instance().getDataProvider().getFolderList().getSubscribedFolders();
		list.clear();
		list.reloadData();
		list.setNeedsDisplay();
	}
}
