/*
 * Holds a dialog's elements as subviews and adds key-driven vertical scrolling for content taller
 * than its frame. A joystick up or down press moves focus to the neighbouring key view when that
 * view fits vertically inside the frame. Otherwise, when a scrollbar exists, it shifts every
 * subview by up to 10 pixels and updates a scrollbar drawn on top. Scrolling depends on the frame,
 * setYMaxForAllSvgElements and initViewportBottomY, and these must be set before
 * setScrollVertically(true), because that call sizes the scrollbar once from them. The remaining
 * members only hold state for other code, such as soft-key texts and actions, the view box, the
 * header and flags.
 */
package se.melterel.tvclient.gui.userdialog;

import java.util.Hashtable;
import java.util.Vector;

import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.HighlightContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.list.ScrollbarView;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

public class UserDialogView extends HighlightContainerView {
	
	/**
	 * There is no setter; getTextAreaMap returns this same table, so callers fill it in place.
	 */
	private Hashtable textAreaMap = new Hashtable();
	private Rect svgViewBox = new Rect(0,0,0,0);
	private Vector rootCommands = null;
	private boolean avoidScaling = false;
	private boolean mtvRootUserDialog = false;
	private String leftKeyText = null;
	private String rightKeyText = null;
	private Action leftKeyAction = null;
	private Action rightKeyAction = null;
	private boolean scalingDone = false;
	
	private String headerText;
	
	private String url;
	public String getUrl() {
		return url;
	}

	public void setUrl(String aURL) {
		this.url = aURL;
	}

	public UserDialogView() {
		super(); 
		opaque = false;
	}
	
	private boolean scrollingUserdialog = false;
	
	////scroll vertically
	private int yMaxForAllSvgElements = 0;
	/**
	 * The scrollbar takes the rightmost 10 pixels of the frame, at full height.
	 */
	private final static int SCROLLBAR_WIDTH = 10;
	/**
	 * Created lazily by setScrollVertically(true) and never added as a subview, so
	 * scrollVerticalBy leaves it in place; while it is null, the scroll steps in event move
	 * nothing.
	 */
	private ScrollbarView scrollbar = null;
	private boolean scrollVertically = false;
	private int viewportBottomY = 0;  // scrolled bottom in the viewport of an element
	private int viewportBottomYstart = 0;  // start value of viewportBottomY
	private static final int scrollFactor = 10;  // how much in pixels each scroll should be
	
	/**
	 * Scrolls by shifting each subview's relative origin by dy and recomputing its absolute
	 * position; a negative dy moves content up, which scrolls down.
	 */
	private void scrollVerticalBy(int dy) {
		for (int i = 0; i < subviews.size(); i++) {
			View v = (View) subviews.elementAt(i);
			
			v.getRelativeOrgin().y += dy;
			setAbsolutePosition(v);
		}
	}
	
	public void setScrollVertically(boolean scrollVertically) {
		this.scrollVertically = scrollVertically;
		
		// Only the first enable creates the scrollbar; disabling later only stops drawInRect from
		// drawing it.
		if(scrollVertically && scrollbar == null) {
			scrollbar = new ScrollbarView();
			Point o = new Point(frame.width - SCROLLBAR_WIDTH, 0);
			Size s = new Size(SCROLLBAR_WIDTH, frame.height);
			scrollbar.setFrame(new Rect(o.x, o.y, s.width, s.height));	
			// The marker shows the visible share of the content: viewportBottomY 300 of yMax 600
			// in a 300-pixel frame gives 150.
			scrollbar.setMarkerSize((int)(viewportBottomY/(float)yMaxForAllSvgElements * frame().height));
			scrollbar.scrollToPosition(0);
		}
	}
	
	public void drawInRect(MelterelGraphics g, Rect rect) {
		super.drawInRect(g, rect);
		
		// Drawn after super so it lies over the content, and repositioned on every draw because it
		// is not a subview.
		if(scrollVertically) {
			setAbsolutePosition(scrollbar);
			scrollbar.drawInRect(g, rect.rectByIntersectingRect(scrollbar.frame()));
			
		}
	}
	
	/**
	 * True if v or any descendant is an InputBoxView, searched depth-first; null gives false.
	 */
	private boolean hasAnInputBoxView(View v) {
		if(v instanceof InputBoxView) {
			return true;
		}
		else if(v != null && v.subviews().size() > 0) {	
			for(int i = 0 ; i < v.subviews().size(); i++) {
				if(hasAnInputBoxView((View)v.subviews().elementAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Left and right are rewritten in the event itself, so the superclass sees the remapped code.
	 * Returns true when a press is consumed at a scroll limit, false after a scroll step, and
	 * otherwise whatever the superclass returns.
	 */
	public boolean event(Event event) {
		// outside input boxes, map the move keys to the up/down keys
		if(!hasAnInputBoxView(getCurrentKeyView())) {
			if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_RIGHT) {
				event.setKeyCode(Keys.JOYSTICK_DOWN);
			}
			else if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_LEFT) {
				event.setKeyCode(Keys.JOYSTICK_UP);
			}
		}
		
		if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_DOWN) {
			boolean isAtBottom = (viewportBottomY >= yMaxForAllSvgElements); //may happen if the last element in the dialog has no user focus, i.e. cannot be browsed to, and the total size of all elements exceed the size of the view
			View nextKeyviewView = null;
			// A next key view exists only when one has focus and it is not the last; otherwise the
			// content is treated as plain scrollable content.
			if(currentKeyView != -1 && currentKeyView + 1 <= getKeyViews().size() - 1) {
				nextKeyviewView = (View)getKeyViews().elementAt(currentKeyView + 1);
			}
			
			// Focus moves only when the next key view fits vertically in the frame; until then
			// each press scrolls one step instead.
			if(nextKeyviewView != null && nextKeyviewView.frame().isSubrectOfRectVertically(frame)) { 
				return super.event(event);
			}
			else if(nextKeyviewView == null) { //Scrollable content or no content at all
				// At the bottom the press is consumed and nothing moves.
				if(isAtBottom) {
					return true;
				}
				else {
					if(scrollbar != null) { //If this Userdialog is Scrollable
						// Clamps the last step so the viewport stops exactly at
						// yMaxForAllSvgElements: with viewportBottomY 95 and yMax 100, 105 exceeds
						// 100, so the step is 10 - 5 = 5 and viewportBottomY ends at 100.
						if((viewportBottomY + scrollFactor) > yMaxForAllSvgElements) {
							int lastScrollFactor = scrollFactor - ((viewportBottomY + scrollFactor) - yMaxForAllSvgElements);
							scrollVerticalBy(-lastScrollFactor);
							viewportBottomY += lastScrollFactor;
						}
						else {
							scrollVerticalBy(-scrollFactor);
							viewportBottomY += scrollFactor;
						}
						// Position is the distance scrolled as a fraction of yMax, scaled to the
						// bar height: 100 scrolled of 600 on a 300-pixel bar gives 50.
						scrollbar.scrollToPosition((int)((viewportBottomY - viewportBottomYstart)/(float)yMaxForAllSvgElements * scrollbar.frame().height));
						setNeedsDisplay();
					}
					// Returns false even when there is no scrollbar and nothing moved.
					return false;
				}
			}
			else if(nextKeyviewView != null && !nextKeyviewView.frame().isSubrectOfRectVertically(frame)) { //Scrollable content continues beyond nextKeyviewView
				if(scrollbar != null) { //If this Userdialog is Scrollable
					if((viewportBottomY + scrollFactor) > yMaxForAllSvgElements) {
						int lastScrollFactor = scrollFactor - ((viewportBottomY + scrollFactor) - yMaxForAllSvgElements);
						scrollVerticalBy(-lastScrollFactor);
						viewportBottomY += lastScrollFactor;
					}
					else {
						scrollVerticalBy(-scrollFactor);
						viewportBottomY += scrollFactor;
					}
					scrollbar.scrollToPosition((int)((viewportBottomY - viewportBottomYstart)/(float)yMaxForAllSvgElements * scrollbar.frame().height));
					setNeedsDisplay();
				}
				return false;
			}
		}
		else if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_UP) {
					
			// The top is the viewport bottom recorded by initViewportBottomY.
			boolean isAtTop = (viewportBottomY <= viewportBottomYstart);
			
			View nextKeyviewView = null;
			// A previous key view exists only when focus is past the first one.
			if(currentKeyView != -1 && currentKeyView > 0) {
				nextKeyviewView = (View)getKeyViews().elementAt(currentKeyView - 1);
			}
			
			
			if(nextKeyviewView != null && nextKeyviewView.frame().isSubrectOfRectVertically(frame)) { 
				return super.event(event);
			}
			else if(nextKeyviewView == null) { //Scrollable content or no content at all
				if(isAtTop) {
					return true;
				}
				else {
					if(scrollbar != null) { //If this Userdialog is Scrollable
						// Mirrors the downward clamp: with start 50 and viewportBottomY 55, 45 is
						// below 50, so the step is 10 - 5 = 5 and viewportBottomY returns to 50.
						if((viewportBottomY - scrollFactor) < viewportBottomYstart) {
							int lastScrollFactor = scrollFactor - (viewportBottomYstart - (viewportBottomY - scrollFactor));
							scrollVerticalBy(lastScrollFactor);
							viewportBottomY -= lastScrollFactor;
						}
						else {
							scrollVerticalBy(scrollFactor);
							viewportBottomY -= scrollFactor;
						}
						
						scrollbar.scrollToPosition((int)((viewportBottomY - viewportBottomYstart)/(float)yMaxForAllSvgElements * scrollbar.frame().height));
						setNeedsDisplay();
					}
					return false;
				}
			}
			else if(nextKeyviewView != null && !nextKeyviewView.frame().isSubrectOfRectVertically(frame)) { //Scrollable content continues above nextKeyviewView
				if(scrollbar != null) { //If this Userdialog is Scrollable
					if((viewportBottomY - scrollFactor) < viewportBottomYstart) {
						int lastScrollFactor = scrollFactor - (viewportBottomYstart - (viewportBottomY - scrollFactor));
						scrollVerticalBy(lastScrollFactor);
						viewportBottomY -= lastScrollFactor;
					}
					else {
						scrollVerticalBy(scrollFactor);
						viewportBottomY -= scrollFactor;
					}
					
					scrollbar.scrollToPosition((int)((viewportBottomY - viewportBottomYstart)/(float)yMaxForAllSvgElements * scrollbar.frame().height));
					setNeedsDisplay();
				}
				return false;
			}
			
		}
		
		// Only events other than up or down presses reach here, since every branch above returns.
		return super.event(event);
	}

	public String getLeftKeyText() {
		return leftKeyText;
	}

	public void setLeftKeyText(String leftKeyText) {
		this.leftKeyText = leftKeyText;
	}

	public String getRightKeyText() {
		return rightKeyText;
	}

	public void setRightKeyText(String rightKeyText) {
		this.rightKeyText = rightKeyText;
	}

	public boolean isMtvRootUserDialog() {
		return mtvRootUserDialog;
	}

	public void setMtvRootUserDialog(boolean mtvRootUserDialog) {
		this.mtvRootUserDialog = mtvRootUserDialog;
	}

	public boolean getAvoidScaling() {
		return avoidScaling;
	}

	public void setAvoidScaling(boolean avoidScaling) {
		this.avoidScaling = avoidScaling;
	}

	public boolean getScalingDone() {
		return scalingDone;
	}

	public void setScalingDone(boolean scalingDone) {
		this.scalingDone = scalingDone;
	}
	
	public Hashtable getTextAreaMap() {
		return textAreaMap;
	}

	public void setSvgViewBox(Rect svgViewBox) {
		this.svgViewBox = svgViewBox;
	}

	public Rect getSvgViewBox() {
		return svgViewBox;
	}
	
	public Vector getSubviews() {
		return subviews();
	}

	public Vector getRootCommands() {
		return rootCommands;
	}

	public void setRootCommands(Vector rootCommands) {
		this.rootCommands = rootCommands;
	}

	public Action getLeftKeyAction() {
		return leftKeyAction;
	}

	public void setLeftKeyAction(Action leftKeyAction) {
		this.leftKeyAction = leftKeyAction;
	}

	public Action getRightKeyAction() {
		return rightKeyAction;
	}

	public void setRightKeyAction(Action rightKeyAction) {
		this.rightKeyAction = rightKeyAction;
	}

	public int getYMaxForAllSvgElements() {
		return yMaxForAllSvgElements;
	}

	public void setYMaxForAllSvgElements(int yMaxForAllSvgElements) {
		this.yMaxForAllSvgElements = yMaxForAllSvgElements;
	}

	/**
	 * Sets the current and start values together, so the dialog starts at the top, where isAtTop
	 * holds and the scrollbar position is 0.
	 */
	public void initViewportBottomY(int viewportBottomY) {
		this.viewportBottomY = viewportBottomY;
		this.viewportBottomYstart = viewportBottomY;
	}

	public boolean isScrollingUserdialog() {
		return scrollingUserdialog;
	}

	public void setScrollingUserdialog(boolean scrollingUserdialog) {
		this.scrollingUserdialog = scrollingUserdialog;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
}
