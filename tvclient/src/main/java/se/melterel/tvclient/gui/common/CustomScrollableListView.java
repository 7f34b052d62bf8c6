/*
 * List with scroll-ahead and wrap-around turned on that draws a dotted divider under each visible
 * row, leaving out the lines above and below the highlighted current row.
 */
package se.melterel.tvclient.gui.common;

import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class CustomScrollableListView extends ScrollableListView {
	public CustomScrollableListView() {
		super(true);
		this.setScrollAHead(true);
		this.setWrapAround(true);
	}
	
	public void drawInRect(MelterelGraphics g, Rect rect){
		super.drawInRect(g, rect);
		
		View beforeCurrentView = null;
		
		// The row before the current one owns the divider above it; when the current row is first
		// there is none.
		if (subviews.indexOf(currentView) > 0) {
			beforeCurrentView  = (View) subviews.elementAt(subviews.indexOf(currentView) - 1);
		}
		Rect clip = g.getClipRect();
		g.setClipRect(rect);
		for (int i = 0; i < subviews.size(); i++) {
			View itemView = (View)subviews.elementAt(i);
			int yPos = itemView.frame().y + itemView.frame().height;
			// Only rows whose bottom edge lies strictly inside the list get a divider, so a line
			// on the list's own edge is not drawn.
			if (this.frame.y < yPos && yPos < this.frame.y + this.frame.height) {
				// currentView is read for every visible row, so it must be set whenever rows are
				// shown.
				if (currentView.isHighlighted() && (itemView == currentView || itemView == beforeCurrentView)) {
					continue;
				} else {
					// Dotted separator line below the item
					g.setStrokeStyle(Graphics.DOTTED);
					g.setColor(Colors.LIST_ITEM_DIVIDER);
					g.drawLine(itemView.frame().x, yPos, itemView.frame().x + itemView.frame().width, yPos);
					// The stroke is reset to solid after each line so later drawing on the same
					// graphics is not dotted.
					g.setStrokeStyle(Graphics.SOLID);
				}
			}
			
		}
		g.setClipRect(clip);
	}

}
