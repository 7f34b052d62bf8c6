/*
 * Container that stacks its subviews vertically and scrolls them instead of growing. addSubview
 * places each view below the lowest child, and the first view added becomes the highlighted
 * currentView. Joystick up and down events move the highlight and call the scroll steps.
 * scrollVerticalBy shifts every child's relative origin, lowers yMaxForViewPort and moves the
 * scrollbar marker. yMaxForSubviewsAtStart holds the content height recorded when scrolling became
 * needed and is the reference for the marker's size and position.
 */
package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.list.ScrollbarView;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

/**
 * A list-view with scrolling-capabilities.
 * Differs from ListView since ListView stretches vertically, whilst this view scrolls instead growing.
 */
public class ScrollableListView extends ContainerView {
	ScrollbarView vScrollbar						= null;
	public static final int SCROLLBAR_WIDTH = 10;

	/**
	 * Bottom of the content relative to the viewport; it drops by dy on every scroll.
	 */
	protected int yMaxForViewPort = 0;
	protected boolean verticalScrollingNeeded = false;

	/**
	 * Denominator for the marker's size and position, so it is only meaningful while
	 * verticalScrollingNeeded is true.
	 */
	private int yMaxForSubviewsAtStart;

	/** Subview with highlight, non-highlighted subviews don't have highlight. */
	protected View currentView = null;
	/**
	 * When true, keys move the highlight even if all items fit.
	 */
	protected boolean handleKeysWhenScrollingNotNeeded;
	private boolean scrollAhead = false;
	private boolean wrapAround = false;
	
	public ScrollableListView(boolean handleKeysWhenScrollingNotNeeded) {
		this.handleKeysWhenScrollingNotNeeded = handleKeysWhenScrollingNotNeeded;
	}
	
	/**
	 * Re-calculates scrolling-properties
	 */
	protected void updateVerticalScrollbar() {
		// Scrolling is needed when the lowest child bottom exceeds the frame height, e.g. 300
		// pixels of items in a 200-pixel frame; the scrollbar is then reset to the top.
		if (subviews.size() > 0) {
			yMaxForViewPort = getChildMaxY();
			if (yMaxForViewPort > frame.height) {
				verticalScrollingNeeded = true;
				yMaxForSubviewsAtStart = yMaxForViewPort;
				updateScrollbarDimensions();
				vScrollbar.scrollToPosition(0);
			} else {
				verticalScrollingNeeded = false;
			}
		} else {
			verticalScrollingNeeded = false;
		}
	}

	/**
	 * Remove all elements inside the vertical list
	 */
	public void removeAllElements() {
		// The scrollbar and yMaxForViewPort are not reset here.
		subviews.removeAllElements();
		// The next element added becomes current again.
		currentView = null;
		verticalScrollingNeeded = false;
	}


	protected void setAbsolutePosition(View view) {
		super.setAbsolutePosition(view);
		// Keeps the scrollbar frame in step whenever a position is recomputed.
		updateScrollbarDimensions();
	}

	public void setFrame(Rect frame) {
		super.setFrame(frame);
		updateVerticalScrollbar();
	}

	public void addSubview(View view) {
		// The new view is placed at x 0, directly below the current lowest child, before it is
		// added, so views stack in the order they are added.
		view.setFrame(new Rect(view.frame().setOrgin(new Point(0, getChildMaxY()))));

		super.addSubview(view);
		// Only the first view added becomes current; it is highlighted only if the list itself is.
		if (currentView == null) {
			currentView = view;
			if (highlight == true) {
				currentView.setHighlight(true);
			}

		}
		updateVerticalScrollbar();
	}

	/**
	 * If true, the list scrolls by the height of the previously highlighted item,
	 * otherwise just enough to show the newly highlighted item. Default is false.
	 *  
	 * @param b
	 */
	public void setScrollAHead(boolean b) {
		this.scrollAhead  = b;
	}
	
	public void setWrapAround(boolean b)
	{
		wrapAround = b;
	}
	
	boolean drawDisabledScrollBar = false;
 	protected void setDrawDisabledScrollbar(boolean b) {
		drawDisabledScrollBar = b;
	}

	public void drawInRect(MelterelGraphics g, Rect rect) {
		super.drawInRect(g, rect);
		if ((verticalScrollingNeeded || drawDisabledScrollBar) && vScrollbar != null) {
			vScrollbar.drawInRect(g, rect);
		}
	}

	/**
	 * Forwarded only to the current view, so at most that one subview shows a highlight.
	 */
	public void setHighlight(boolean flag) {
		if (currentView != null) {
			currentView.setHighlight(flag);
		}
		highlight = flag;
	}

	private void wrapAroundToFirstItem()
	{
		currentView.setHighlight(false);
		currentView = (View) subviews.elementAt(0);
		currentView.setHighlight(true);
		// Both y values are absolute, so dy is the first item's offset from the list top;
		// scrolling by it puts the first item at the top.
		int dy =currentView.frame().y - frame.y;
		scrollVerticalBy(dy);
	}

	private void wrapAroundToLastItem()
	{
		currentView.setHighlight(false);
		currentView = (View) subviews.elementAt(subviews.size()-1);
		currentView.setHighlight(true);
		int dy = 0;
		
		// e.g. content bottom 500 in a 200-pixel frame scrolls 300, leaving the last item's bottom
		// at the frame bottom.
		if (frame.height < yMaxForViewPort)
		{
			dy = yMaxForViewPort - frame.height;
		}
		
		scrollVerticalBy(dy);
	}
	
	/**
	 * Scrolls when the current item's bottom passes the frame bottom. In scroll-ahead mode, and
	 * except for the last item, it scrolls by the previous item's height; otherwise by the exact
	 * overflow, e.g. 230 - 200 = 30.
	 */
	protected boolean scrollDownIfNeeded(View previousCurrentView) {
		if (currentView.frame().y + currentView.frame().height > frame.y + frame.height) {
			int pixelsToScroll;
			if ( subviews.indexOf(currentView) != subviews.size()-1 && scrollAhead) {
				pixelsToScroll = previousCurrentView.frame().height;
			} else {
				pixelsToScroll = currentView.frame().y + currentView.frame().height - (frame.y + frame.height);
			}
			scrollVerticalBy( pixelsToScroll );
			return true;
		}
		return false;
	}

	/**
	 * Mirror of scrollDownIfNeeded, giving a negative dy to move content down.
	 */
	protected boolean scrollUpIfNeeded(View previousCurrentView) {
		if (currentView.frame().y < frame.y) {
			int pixelsToScroll;
			if (subviews.indexOf(currentView) != 0 && scrollAhead)  {
				pixelsToScroll = -previousCurrentView.frame().height;
			} else {
				pixelsToScroll = currentView.frame().y - frame.y;
			}
			scrollVerticalBy( pixelsToScroll );
			return true;
		}
		return false;
	}

	
	/**
	 * This event method moves the highlight between the list subviews on key presses,
	 * so subviews with interactive content that needs keyboard input don't get those keys.
	 */
	public boolean event(Event event) {

		// Keys are taken only while the list is highlighted and either scrolling is needed or
		// handleKeysWhenScrollingNotNeeded is set; everything else goes to the superclass.
		if (highlight == true && (verticalScrollingNeeded || handleKeysWhenScrollingNotNeeded)) {

			// key pressed, joystick down: move down
			if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_DOWN) {
				boolean res = false;
				View previousCurrentView = null;
				// Moves to the next item unless the current item is last; in that case, with
				// wrap-around set, the highlight jumps to the first item.
				if (	subviews.size() > 1 					&& 
						currentView != subviews.elementAt(subviews.size()-1)) {
					previousCurrentView = currentView;
					currentView.setHighlight(false);
					
					currentView = (View) subviews.elementAt(subviews.indexOf(currentView)+1);
					currentView.setHighlight(true);
					
					scrollDownIfNeeded(previousCurrentView);
					
					res |= true;
				}
				else if (subviews.size()>1 && wrapAround && subviews.indexOf(currentView) == subviews.size()-1)
				{
					 wrapAroundToFirstItem();
					 setNeedsDisplay();
					 return true;
				}

				// Runs after the move as well, so an item that still sticks out is scrolled again.
				if (currentView.frame().y + currentView.frame().height > frame.y + frame.height) {
					int pixelsToScroll;
					if ( subviews.indexOf(currentView) != subviews.size()-1 && scrollAhead) {
						pixelsToScroll = previousCurrentView.frame().height;
					} else {
						int frameSize= (frame.y + frame.height);
						int viewSize = currentView.frame().y + currentView.frame().height;
						
						// Compares the item's absolute bottom with twice the frame height; past
						// that it pages by frame.height-20, e.g. a 200-pixel frame pages 180 and
						// keeps 20 pixels of overlap.
						if (viewSize > 2*frame.height)
						{
							pixelsToScroll = frame.height-20;
						}
						else
						{
							pixelsToScroll = (viewSize - frameSize);
						}
					}
					scrollVerticalBy( pixelsToScroll );
					res |= true;
				
				}

				
				if ( res ) {
					setNeedsDisplay();
				}
				return res;
			}
			// key pressed, joystick up: move up
			else if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_UP) {
				boolean res = false;
				View previousCurrentView = null;
				// Mirror of the down branch, wrapping from the first item to the last.
				if (subviews.size() > 1 && currentView != subviews.elementAt(0)) {
					previousCurrentView = currentView;
					currentView.setHighlight(false);
					
					currentView = (View) subviews.elementAt(subviews.indexOf(currentView)-1);
					currentView.setHighlight(true);
				
					scrollUpIfNeeded( previousCurrentView );
					res |= true;
				}
				
				else if (subviews.size()>1 && wrapAround && subviews.indexOf(currentView) == 0)
				{
					 wrapAroundToLastItem();
					 setNeedsDisplay();
					 return true;
				}

				if (currentView.frame().y < frame.y) {
					int pixelsToScroll;
					if (subviews.indexOf(currentView) != 0 && scrollAhead)  {
						pixelsToScroll = -previousCurrentView.frame().height;
					} else {
							int y1 	= currentView.frame().y;
							int y2 	= frame.y;
							int _h 	= frame.height;
							
							// When the item's top lies more than a frame height above the frame,
							// the list pages up by frame.height-20; otherwise it scrolls exactly
							// to the item's top.
							if (Math.abs(y1-y2) > Math.abs(_h))
							{
								pixelsToScroll = -frame.height + 20;
							}
							else
							{
								pixelsToScroll =  currentView.frame().y - frame.y;
							}
					}
					
					scrollVerticalBy( pixelsToScroll );
					res |= true;
				}
				if ( res ) {
					setNeedsDisplay();
				}
				return res;
			}
		}

		return super.event(event);
	}


	private void updateScrollbarDimensions() {
		if (vScrollbar == null) {
			vScrollbar = new ScrollbarView();
		}

		// The scrollbar sits at the right edge, 2 pixels in, with the full frame height.
		Point o = new Point(frame.x + frame.width-SCROLLBAR_WIDTH-2, frame.y);
		Size s = new Size(SCROLLBAR_WIDTH, frame.height);

		vScrollbar.setFrame(new Rect( o.x, o.y, s.width, s.height));

		if (verticalScrollingNeeded) {
			// Marker size is the visible fraction of content times the track height, e.g.
			// 200/500*200 = 80; -1 when no scrolling is needed.
			vScrollbar.setMarkerSize((int) ((float)frame.height/yMaxForSubviewsAtStart*vScrollbar.frame().height));
		} else {
			vScrollbar.setMarkerSize(-1);
		}
	}


	protected void scrollVerticalBy(int dy) {
		yMaxForViewPort -= dy;
		if (vScrollbar != null) {
			// The marker position is the scrolled distance over the start height times the track,
			// e.g. start 500 scrolled 150: 150/500*200 = 60.
			vScrollbar.scrollToPosition((int)((float)(yMaxForSubviewsAtStart-yMaxForViewPort)/yMaxForSubviewsAtStart*vScrollbar.frame().height));
		}

		for (int i = 0; i < subviews.size(); i++) {
			View v = (View) subviews.elementAt(i);

			// Each child's relative origin is changed in place, then its absolute frame is
			// recomputed from it.
			v.getRelativeOrgin().y -= dy;
			setAbsolutePosition(v);
		}
	}


	/**
	 * Returns the lowest child bottom in relative coordinates, or 0 with no children.
	 */
	private int getChildMaxY() {
		int i=0;
		int maxY = 0;
		for(i = 0; i < subviews.size(); i++) {
			View v = (View)subviews.elementAt(i);

			if (v.frame().y + v.frame().height > maxY) {
				maxY = v.getRelativeOrgin().y + v.frame().height;
			}
		}
		return maxY;
	}

	/**
	 * Stacks the subviews vertically again and recalculates the scrolling.
	 */
	public void updateScrollSize() {
		// d sums the heights so that each view sits directly under the previous one, e.g. heights
		// 40 and 60 give y 0 and 40.
		int d = 0;
		for (int i = 0; i < subviews.size(); i++) {
			View v = (View) subviews.elementAt(i);
			v.setFrame(new Rect(v.frame().setOrgin(new Point(0, d))));
			d += v.frame().height;

			setAbsolutePosition(v);
		}

		// Reset before updateVerticalScrollbar recomputes it from the restacked children.
		yMaxForViewPort = 0;
		updateVerticalScrollbar();
	}

}
