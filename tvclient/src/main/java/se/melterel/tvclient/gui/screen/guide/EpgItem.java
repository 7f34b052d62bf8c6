/*
 * Draws one row of the guide day list: a left-aligned start time and a program title in an
 * AutoTickerView. The list fills a row through populateListViewFromDataSourceAtIndex, which reads
 * cells 0 and 1 from the data source. It draws the row through drawInRect, which paints a
 * highlight background and border beneath both subviews when the highlight flag is set.
 */
package se.melterel.tvclient.gui.screen.guide;

import se.melterel.tvclient.gui.common.AutoTickerView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListItemView;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

public class EpgItem extends ListItemView {
	
	TextView time = new TextView();
	AutoTickerView title;
	/**
	 * The size is static, so every row reports the same size from Skin whatever its content.
	 */
	static Size itemSize = Skin.GUIDE_DAY_ITEM_SIZE;

	/**
	 * @return size of item
	 */
	public Size size() {
		return itemSize;
	}
	
	public EpgItem() {
		
		//time
		time.setFrame(new Rect(Skin.GUIDE_DAY_ITEM_TIME));
		time.setFont(Fonts.NORMAL_BOLD);
		time.setTextColor(Colors.TEXT_BLACK);
		time.setHighlightTextColor(Colors.TEXT_SELECTED);
		time.setAlignment(TextView.ALIGN_LEFT);
		time.setText("");
		addSubview(time);
		//title
		title = new AutoTickerView();
		title.setFrame(new Rect(Skin.GUIDE_DAY_ITEM_TITLE));
		title.setFont(Fonts.NORMAL);
		title.setTextColor(Colors.TEXT_BLACK);
		title.setHighlightTextColor(Colors.TEXT_SELECTED);
		title.setAlignment(TextView.ALIGN_LEFT);
		title.setText("");
		addSubview(title);
	}
	/**
	 * Populate ListItem from list view data source
	 * @param aListView
	 * @param aDataSource
	 * @param index
	 * 
	 */
	public void populateListViewFromDataSourceAtIndex(ListView aListView, DataSource aDataSource, int index) {
		Object o = aDataSource.listViewObjectValueForLocation(aListView, 0, index);
		// Anything but a String, including null for a row past the data, sets empty text, so the
		// row shows blank instead of a value left over from an earlier fill.
		if (o!=null && o instanceof String) {
			time.setText((String)o);
		} else {
			time.setText("");
		}
		o = aDataSource.listViewObjectValueForLocation(aListView, 1, index);
		if (o!=null && o instanceof String) {
			title.setText((String)o);
		}else{
			title.setText("");
		}
	}

	/**
	 * Draw item into rect if in damaged region
	 * @param g
	 * @param rect
	 * 
	 */
	public void drawInRect(MelterelGraphics g, Rect rect) {
		Rect clip = g.getClipRect();
		// The clip is narrowed to the damaged rect only for the highlight fill, and is restored
		// before the subviews draw.
		g.setClipRect(rect);
		if(highlight){
			//draw rect
			g.setColor(highlight ? Colors.LIST_ITEM_HIGHLIGHT : -1);
			g.fillRect(frame);
			g.setColor(Colors.GUIDE_STROKE_COLOR_HIGHLIGHT); // border
			// Subtracting one from width and height keeps the one-pixel border inside the frame;
			// for example, a 200 by 30 frame gets a border ending at x+199 and y+29.
			g.drawRect(frame.x,frame.y,frame.width-1,frame.height-1);
		}
		g.setClipRect(clip);
		// Each subview receives only the part of the damaged rect that overlaps its own frame.
		time.drawInRect(g, rect.rectByIntersectingRect(time.frame()));
		title.drawInRect(g, rect.rectByIntersectingRect(title.frame()));
	}
}
