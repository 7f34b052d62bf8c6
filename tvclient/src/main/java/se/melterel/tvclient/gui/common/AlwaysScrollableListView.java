/*
 * Scroll list that moves its content one row per up or down key while highlighted, and can outline
 * itself. Up and down are handled here when vertical scrolling is needed, or when the constructor
 * flag asks for it even if the content fits; every other event goes to ScrollableListView.
 * drawInRect draws the list first and then the optional frame on top, in the colors set through
 * the accessors.
 */
package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

/**
 * This class can be used if you want to override the default behaviour which is to handle the keys up and down event when "scrolling needed"
 * is true. This will make the class always handle those key events(up and down)
 */
public class AlwaysScrollableListView extends ScrollableListView {

	private boolean drawFrame = false;
	/**
	 * Both outline colors start at -1 and reach setColor unchanged, so set them before enabling
	 * drawFrame.
	 */
	private int frameColor = -1;
	private int frameHighlightColor = -1;

	public AlwaysScrollableListView(boolean handleKeysWhenScrollingNotNeeded) {
		super(handleKeysWhenScrollingNotNeeded);
	}
	
	public boolean event(Event event) {
		if (highlight && (verticalScrollingNeeded || handleKeysWhenScrollingNotNeeded)){
			if (event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_DOWN){
				boolean res = false;
				// The step is the first row's height, so with 30-pixel rows each press moves 30
				// pixels; 10 applies only to an empty list.
				int scroll = 10;
				if (subviews.size() > 0) {
					scroll = ((View) subviews.elementAt(0)).frame().height;
				}
				// Scroll down only while the content's bottom extent exceeds the list height.
				// Otherwise the key is still taken here and false is returned without reaching the
				// superclass.
				if (yMaxForViewPort > frame.height) {
					scrollVerticalBy(scroll);
					res |= true;
				}				
				if (res) {
					setNeedsDisplay();
				}
				return res;
			} else if (event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_UP) {
				boolean res = false;
				int scroll = -10;
				int yMin = frame.y;
				if (subviews.size() > 0) {
					scroll = -((View) subviews.elementAt(0)).frame().height;
					yMin = ((View) subviews.elementAt(0)).frame().y;
				}
				// The first row sits above the list top only after content has scrolled down. An
				// empty list keeps yMin equal to frame.y, so up never scrolls it.
				if (yMin < frame.y) {
					scrollVerticalBy(scroll);
					res |= true;
				}
				
				if (res) {
					setNeedsDisplay();
				}
				return res;
			}
		} 
		return super.event(event);
	}
	public void drawInRect(MelterelGraphics g, Rect rect){
		super.drawInRect(g,rect);
		if(isDrawFrame()){
			g.setColor(isHighlighted() ? getFrameHighlightColor() : getFrameColor());
			// Width and height are reduced by one so the right and bottom outline edges land
			// inside the frame.
			g.drawRect(new Rect( frame.x,frame.y,frame.width-1,frame.height-1));
		}
	}
	public boolean isDrawFrame() {
		return drawFrame;
	}
	public void setDrawFrame(boolean drawFrame) {
		this.drawFrame = drawFrame;
	}
	public int getFrameColor() {
		return frameColor;
	}
	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}
	public int getFrameHighlightColor() {
		return frameHighlightColor;
	}
	public void setFrameHighlightColor(int frameHighlightColor) {
		this.frameHighlightColor = frameHighlightColor;
	}
	
}
