/*
 * Builds the store's start screen: a list of channel packs the user can still buy, with a link to
 * their own subscriptions when they have any. The window is its own list data source and delegate,
 * serving rows from a Vector of Folder contents. It is rebuilt from the folder list at
 * construction and each time the observed channel list reports a change. updateKeyViews switches
 * between two layouts after every rebuild. With subscribed folders it shows the my-subscriptions
 * button and links it to the list for key focus; without any it shows the intro text. Clicking a
 * row opens that pack's window and closes this one.
 */
package se.melterel.tvclient.gui.screen.tab.store.start;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ButtonView;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListDelegate;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.store.StoreWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class StartStoreWindow extends StoreWindow implements DataSource, ListDelegate, Observer
{
    /**
     * Row model for listView, where row i is the i-th kept Folder. Replaced wholesale by
     * getUnsubscribedPacks, never edited in place.
     */
    private Vector unsubscribedPacks;
    
    private ListView listView;
    
    private ButtonView mySubscriptionsButton;
    
    private MultiTextView textView;

        /**
         * createUI must run before updateKeyViews, which uses the button, text view, list and
         * content view that createUI creates.
         */
        public StartStoreWindow( Controller controller )
        {
            super( controller );

            setContentView( createUI() );
            updateKeyViews();

            setButtonBar(ButtonBar.createDefaultButtonBar(this));
            OptionsMenuItem[] menuItems =
                { OPEN, OptionsMenuItem.HELP_SHOP_BUTTON, OptionsMenuItem.EXIT_BUTTON };
            setOptionMenuItems(menuItems);

            // Registered last, so change notifications reach update only after the UI exists.
            ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(this);
    }

    private View createUI()
    {
        View contentView = new View();
        contentView.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
        contentView.setOpaque(true);
        contentView.setBackgroundColor(Colors.BACKGROUND);
        contentView.setDrawsBackground(true);

        ImageView tabImage = new ImageView();
        tabImage.setFrame(new Rect(Skin.SNT_TAB_IMAGE_FRAME));
        tabImage.setImage(Images.getSNTImage(4));
        contentView.addSubview(tabImage);

        View shadeView = new View();
        shadeView.setFrame(new Rect(Skin.SHADE_FRAME));
        shadeView.setDrawsBackground(true);
        shadeView.setBackgroundImage(Images.getShade());
        contentView.addSubview(shadeView);

        textView = new SimpleMultiTextView();
        textView.setText(LocalizationData.STORE_START_TEXT);
        textView.setFont(Fonts.NORMAL_BOLD);
        textView.setTextColor(Colors.TEXT_BLACK);
        textView.setVerticallyAlignment(true);
        textView.setAlignment(MultiTextView.ALIGN_CENTER);

        mySubscriptionsButton = new ButtonView();
        mySubscriptionsButton.setHighlightBackgroundColor(Colors.LIST_ITEM_HIGHLIGHT);
        mySubscriptionsButton.setDrawsBackground(true);
        mySubscriptionsButton.setTextColor(Colors.TEXT_BLACK);
        mySubscriptionsButton.setHighlightTextColor(Colors.TEXT_SELECTED);
        mySubscriptionsButton.setFont(Fonts.NORMAL);
        mySubscriptionsButton.setBackgroundImage(Images.getMyPacksButton());
        mySubscriptionsButton.setHighlightBackgroundImage(Images.getMyPacksButtonHighlight());
        // Opens the subscriptions window before closing this one, so the store window is replaced
        // rather than left showing.
        mySubscriptionsButton.setAction(new Action()
        {
            public void clicked(View sender)
            {
                StartStoreWindow.this.controller.getStoreController().getMySubscriptionsWindow()
                        .makeKeyAndOrderFront();
                StartStoreWindow.this.close();
            }
        });

        // Filled before the list is given its data source, because numberOfRowsInListView and
        // listViewObjectValueForLocation read it directly.
        unsubscribedPacks = getUnsubscribedPacks();

        listView = new ListView();
        listView.setFrame(new Rect(Skin.STORE_PACK_LIST_FRAME));

        listView.setListItemClass(PackItem.class);
        listView.setItemSpacing(Skin.STORE_CHANNEL_PACK_ITEM_SPACING);
        listView.setItemOffset(Skin.STORE_PACK_ITEM_OFFSET);

        // Opaque white in ARGB.
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setDrawsBackground(true);
        listView.setDelegate(this);
        listView.setHighlight(false);

        contentView.addSubview(listView);

        listView.setDataSource(this);

        return contentView;
    }

    public boolean eventForWindow(Event event, Window window)
    {
        // Key presses on the my-subscriptions button move the selection into the pack list
        if (mySubscriptionsButton.isHighlighted() && (event.type() == Event.KEY_PRESSED)
                && (event.keyCode() == Keys.JOYSTICK_UP))
        {
            // Returning here skips super.eventForWindow for these two keys; any other key or state
            // falls through to it.
            listView.selectLastRow();
            return false;
        }
        else if (mySubscriptionsButton.isHighlighted() && (event.type() == Event.KEY_PRESSED)
                && (event.keyCode() == Keys.JOYSTICK_DOWN))
        {
            listView.selectRowAtIndex(0);
            return false;
        }
        return super.eventForWindow(event, window);
    }

    public void listViewDidClickRowIndex(ListView lv, int rowIndex)
    {
        // Cell 2 gives the Content itself; only a Folder opens a pack window, and anything else
        // leaves the window as it is.
        Content c = (Content) listViewObjectValueForLocation(listView, 2, rowIndex);
        if (c instanceof Folder)
        {
            controller.getStoreController().getPackWindow((Folder) c).makeKeyAndOrderFront();
            close();
        }
    }

    // DataSource
    public Object listViewObjectValueForLocation(ListView listView, int cell, int row)
    {
        // row must be from 0 to size minus one, or elementAt throws. Cells 0 and 1 feed PackItem's
        // name and description, cell 2 is the pack object used on click, and any other cell gives
        // null.
        Content pack = ((Content) unsubscribedPacks.elementAt(row));
        switch (cell)
        {
            case 0:
                return pack.getName();
            case 1:
                return pack.getDescription();
            case 2:
                return pack;
            default:
                return null;
        }
    }

    public int numberOfRowsInListView(ListView listView)
    {
        return unsubscribedPacks.size();
    }

    /**
     * Only Folder entries are kept. One is listed if it is not subscribed, or if it is subscribed
     * but payment is still allowed. For example, a subscribed folder with payment allowed stays in
     * the list, while a subscribed folder without it is dropped.
     */
    private Vector getUnsubscribedPacks()
    {
        Enumeration enumeration = ServiceRegistry.instance().getDataProvider().getFolderList().getAllFolders()
                .elements();
        Vector v = new Vector();
        while (enumeration.hasMoreElements())
        {
            Content content = (Content) enumeration.nextElement();
            if (content instanceof Folder)
                if (!content.isSubscribed() || content.isPaymentAllowed() )
                    v.addElement(content);
        }
        return v;
    }

    /**
     * Checked on each rebuild, since subscriptions can change between updates.
     */
    private void updateKeyViews()
    {
        boolean userHasSubscribedPacks = ServiceRegistry.instance().getDataProvider().getFolderList()
                .getSubscribedFolders().size() > 0;
        if (userHasSubscribedPacks)
        {
            // The parent check adds the button only once, so repeated updates while subscribed do
            // not stack copies or reset focus.
            if (mySubscriptionsButton.parent() == null)
            {
                mySubscriptionsButton.setFrame(new Rect(Skin.STORE_MY_SUBSCRIPTIONS_LINK_BUTTON_FRAME));
                contentView().addSubview(mySubscriptionsButton);

                textView.removeFromParentViewWithoutNeedingDisplay();

                // Each view names the other as next responder, so focus moves between the list and
                // the button in both directions.
                mySubscriptionsButton.setNextResponder(listView);
                listView.setNextResponder(mySubscriptionsButton);
                setInitialFirstResponder(listView);
            }
        }
        else
        {
            // Unhighlighting matters because eventForWindow uses the button's highlight to
            // redirect up and down keys even after it is removed.
            mySubscriptionsButton.removeFromParentViewWithoutNeedingDisplay();
            mySubscriptionsButton.setHighlight(false);

            // Added only if absent, so repeated updates without subscriptions do not add it twice.
            if (textView.parent() == null)
            {
                textView.setFrame(new Rect(Skin.STORE_START_TEXT_FRAME));
                contentView().addSubview(textView);
            }

            setInitialFirstResponder(listView);
            contentView().setNeedsDisplay();
        }
    }

    /**
     * Called when the observed channel list changes. The rows are rebuilt and then cleared before
     * the reload so no stale items remain. The layout is then rechecked because the subscribed
     * count may have changed.
     */
    public void update(ObservableData o)
    {
        unsubscribedPacks = getUnsubscribedPacks();
        Log.log(Log.STORE_SCREEN, "Store start screen update: " + unsubscribedPacks);
        listView.clear();
        listView.reloadData();
        updateKeyViews();
        contentView().setNeedsDisplay();
    }
}
