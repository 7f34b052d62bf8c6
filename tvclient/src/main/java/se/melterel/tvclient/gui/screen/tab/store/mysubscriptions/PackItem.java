/*
 * Draws one row of the subscribed-pack list: a pack background image chosen by highlight, with two
 * ticker text views for name and info on top. The list calls populateListViewFromDataSourceAtIndex
 * to fill the tickers from data source cells 0 and 1, and calls drawInRect to paint them.
 */
package se.melterel.tvclient.gui.screen.tab.store.mysubscriptions;

import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.AutoTickerView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListItemView;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

public class PackItem extends ListItemView {
	AutoTickerView name;
	AutoTickerView info;

	/**
	 * Shared by every instance; size() reports it to the list.
	 */
	static Size itemSize = Skin.STORE_MY_SUBSCRIPTIONS_ITEM_SIZE;
	static Point rounding = new Point(10, 10);
	
	public Size size() {
		return itemSize;
	}

	public PackItem() {
		opaque = false;
		
		name = new AutoTickerView();
		name.setFrame(new Rect(Skin.STORE_CHANNEL_PACK_ITEM_NAME));
		name.setFont(Fonts.NORMAL_BOLD);
		name.setTextColor(Colors.TEXT_BLACK);
		name.setHighlightTextColor(Colors.TEXT_SELECTED);
		name.setAlignment(TextView.ALIGN_LEFT);
		// Blank until the list populates the row.
		name.setText("");
		addSubview(name);

		info = new AutoTickerView();
		info.setFrame(new Rect(Skin.STORE_CHANNEL_PACK_ITEM_DESCRIPTION));
		info.setFont(Fonts.NORMAL);
		info.setTextColor(Colors.TEXT_BLACK);
		info.setHighlightTextColor(Colors.TEXT_SELECTED);
		info.setAlignment(TextView.ALIGN_LEFT);
		info.setText("");
		addSubview(info);
	}

	/**
	 * A null or non-String cell shows a localized placeholder instead.
	 */
	public void populateListViewFromDataSourceAtIndex(ListView aListView, DataSource aDataSource, int index) {
		Object o = aDataSource.listViewObjectValueForLocation(aListView, 0, index);
		if (o != null && o instanceof String) {
			name.setText((String)o);
		} else {
			name.setText(LocalizationData.SHOP_NO_NAME);
		}

		o = aDataSource.listViewObjectValueForLocation(aListView, 1, index);
		if (o != null && o instanceof String) {
			info.setText((String)o);
		} else {
			info.setText(LocalizationData.SHOP_NO_DESC);
		}
	}

	/**
	 * The background is clipped to the part of rect inside the current clip, then the clip is
	 * restored before the tickers draw.
	 */
	public void drawInRect(MelterelGraphics g, Rect rect) {
		/* Clip our draw to only within our allocated space to draw in */
		Rect clip = g.getClipRect();
		g.setClipRect(rect.rectByIntersectingRect(clip));

		
		// DRAW BACKGROUND
		if (highlight) {
			// Drawn at the frame origin, not at rect, so a partial redraw still places the image
			// in the same spot.
			g.drawImageAtPoint(Images.getShopPackHiglighted(), frame.getOrigin());
		} else {
			g.drawImageAtPoint(Images.getShopPack(), frame.getOrigin());
		}

		g.setClipRect(clip);
		
		
		// Each ticker gets only the overlap of rect with its own frame; info draws before name.
		info.drawInRect(g, rect.rectByIntersectingRect(info.frame()));
		name.drawInRect(g, rect.rectByIntersectingRect(name.frame()));
	}
}
