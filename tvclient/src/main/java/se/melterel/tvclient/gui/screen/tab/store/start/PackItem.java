/*
 * Renders one channel pack as a list row. It has a ticker line for the name and a multi-line
 * description, both filled from the list's data source. The data source gives cell 0 as the name
 * and cell 1 as the description. A localized placeholder replaces any value that is missing or is
 * not a String. Drawing paints the pack background image first, normal or highlighted, and then
 * the two text views on top of it.
 */
package se.melterel.tvclient.gui.screen.tab.store.start;

import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.AutoTickerView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListItemView;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

/**
 * List item showing the name and description of a channel pack.
 */
public class PackItem extends ListItemView {
    AutoTickerView name;

    SimpleMultiTextView infoMultiTextView;

    /**
     * Shared by every PackItem, so all rows in a list report the same size from size().
     */
    static Size itemSize = Skin.STORE_CHANNEL_PACK_ITEM_SIZE;

    public Size size() {
        return itemSize;
    }

    public PackItem() {
        super();

        // Not opaque because the background comes from the pack image painted in drawInRect rather
        // than from a filled colour.
        opaque = false;

        name = new AutoTickerView();
        name.setFrame(new Rect(Skin.STORE_CHANNEL_PACK_ITEM_NAME));
        name.setFont(Fonts.NORMAL_BOLD);
        name.setTextColor(Colors.TEXT_BLACK);
        name.setHighlightTextColor(Colors.TEXT_SELECTED);
        name.setAlignment(TextView.ALIGN_LEFT);
        name.setText("");
        addSubview(name);

        infoMultiTextView = new SimpleMultiTextView();
        infoMultiTextView.setFrame(new Rect(Skin.STORE_CHANNEL_PACK_ITEM_DESCRIPTION));
        infoMultiTextView.setFont(Fonts.NORMAL);
        infoMultiTextView.setTextColor(Colors.TEXT_BLACK);
        infoMultiTextView.setAlignment(MultiTextView.ALIGN_LEFT);
        infoMultiTextView.setVerticallyAlignment(false);
        infoMultiTextView.setText("");
        infoMultiTextView.setInset(0);
        addSubview(infoMultiTextView);
    }

    /**
     * Cell 0 feeds the name and cell 1 the description. A null or non-String value shows the
     * SHOP_NO_NAME or SHOP_NO_DESC text instead, so a reused row never keeps text from an earlier
     * pack.
     */
    public void populateListViewFromDataSourceAtIndex(ListView lv, DataSource ds, int index) {
        Object o = ds.listViewObjectValueForLocation(lv, 0, index);
        if(o != null && o instanceof String) {
            name.setText((String)o);
        }
        else {
            name.setText(LocalizationData.SHOP_NO_NAME);
        }
        o = ds.listViewObjectValueForLocation(lv, 1, index);
        if(o != null && o instanceof String) {
            infoMultiTextView.setText((String)o);
        }
        else {
            infoMultiTextView.setText(LocalizationData.SHOP_NO_DESC);
        }
    }

    public void drawInRect(MelterelGraphics g, Rect rect) {
        Rect clip = g.getClipRect();

        // The background image is clipped to the part of rect that lies inside the current clip,
        // and the old clip is put back afterwards so the subviews draw with it.
        g.setClipRect(rect.rectByIntersectingRect(clip)); // clip
        if (highlight)
            g.drawImageAtPoint(Images.getShopPackHiglighted(), frame.getOrigin());
        else
            g.drawImageAtPoint(Images.getShopPack(), frame.getOrigin());
        g.setClipRect(clip); // unclip

        // Text is drawn after the background so it lies on top, and each view only repaints the
        // part of rect that overlaps its own frame.
        infoMultiTextView.drawInRect(g, rect.rectByIntersectingRect(infoMultiTextView.frame()));
        name.drawInRect(g, rect.rectByIntersectingRect(name.frame()));
    }
}
