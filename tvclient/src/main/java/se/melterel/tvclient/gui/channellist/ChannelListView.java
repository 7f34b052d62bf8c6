/*
 * A scrollable list of ChannelListItemView rows, with a focus observer and a move mode for
 * reordering. Key events come here first: up and down are swallowed on an empty list. In move
 * mode, up and down swap the focused row with its neighbour and renumber every row's badge instead
 * of moving focus. All other events reach the base list, and when that changes currentView the
 * observer is told the new channel. Rows can be found by Channel reference or by id, and scrolling
 * to a row also moves the highlight and focus to it. The methods cast every subview to
 * ChannelListItemView, so the list must hold only such rows.
 */
package se.melterel.tvclient.gui.channellist;

import java.util.Vector;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.common.CustomScrollableListView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Assert;

public class ChannelListView extends CustomScrollableListView {

    /**
     * Told the newly focused channel whenever an event handled by the base list changes the
     * current row.
     */
    public interface ChannelFocusObserver {
	void setFocusedChannel(Channel c);
    }

    private ChannelFocusObserver channelFocusObserver;

    public void setChannelFocusObserver(ChannelFocusObserver observer) {
	this.channelFocusObserver = observer;
    }

    public ChannelListView() {
	setDrawDisabledScrollbar(true);
    }

    /**
     * Drops all rows by replacing the vector and clearing focus; it does not redraw or update the
     * scrollbar.
     */
    public void flushItems() {
	subviews = new Vector();
	currentView = null;
    }

    /**
     * Refills each row from the channel it already holds, which picks up changed names and current
     * EPG programmes.
     */
    public void updateChannelsInList() {
	Vector items = subviews();
	for (int i = 0; i < items.size(); i++) {
	    ChannelListItemView item = (ChannelListItemView) items.elementAt(i);
	    item.setContentToDisplay(item.channel);
	}
    }
    
    /**
     * Numbers the rows 1, 2, 3 and so on from the top, in vector order; only the first nine rows
     * get a visible badge.
     */
    public void updateChannelOrderInList() {
	Vector items = subviews();

	int order = 1;
	for (int i = 0; i < items.size(); i++) {
	    ChannelListItemView item = (ChannelListItemView) items.elementAt(i);
	    item.setOrder(order++);
	}
    }

    /**
     * While true, up and down reorder the focused row instead of moving focus.
     */
    private boolean inMoveMode = false;

    public boolean event(Event event) {
	// up/down keys are consumed when the list is empty
	if ((subviews() == null || subviews().size() == 0)
		&& event.type() == Event.KEY_PRESSED
		&& (event.keyCode() == Keys.JOYSTICK_DOWN || event.keyCode() == Keys.JOYSTICK_UP)) {
	    return true;
	} else if (event.type() == Event.KEY_PRESSED) {
	    if (event.keyCode() == Keys.JOYSTICK_DOWN && inMoveMode) {
		moveCurrentItemDown();
		updateChannelOrderInList();
		return true;
	    }
	    if (event.keyCode() == Keys.JOYSTICK_UP && inMoveMode) {
		moveCurrentItemUp();
		updateChannelOrderInList();
		return true;
	    }
	}
	// Focus is noted before the base list handles the event, so a change can be detected
	// afterwards.
	View v = currentView;
	boolean b = super.event(event);
	if (v != currentView && channelFocusObserver != null) {
	    channelFocusObserver.setFocusedChannel((((ChannelListItemView) currentView).channel));
	}
	return b;
    }

    public boolean isInMoveMode() {
	return inMoveMode;
    }

    public void setInMoveMode(boolean inMoveMode) {
	this.inMoveMode = inMoveMode;
    }

    public Channel getCurrentlySelectedChannel() {
	if (currentView != null) {
	    return ((ChannelListItemView) currentView).channel;
	}
	return null;
    }

    /**
     * Wraps around: from the last row it returns the first row's channel. For example, with 4 rows
     * and the row at index 3 focused, it returns the channel at index 0.
     */
    public Channel getNextChannel() {
	int pos = subviews().indexOf(currentView);
	if (pos == subviews().size() - 1) {
	    return ((ChannelListItemView) subviews.elementAt(0)).channel;
	}
	return ((ChannelListItemView) subviews.elementAt(pos + 1)).channel;
    }

    public ChannelListItemView getCurrentlySelectedItem() {
	return (ChannelListItemView) currentView;
    }

    /**
     * Swaps the focused row with the one below it, both in the vector and in the on-screen frames,
     * so the row keeps focus in its new place. Nothing happens on the last row.
     */
    private void moveCurrentItemDown() {
	if (subviews.indexOf(currentView) != (subviews.size() - 1)) {
	    int indexOfNextItem = subviews.indexOf(currentView) + 1;
	    int indexOfCurrentItem = subviews.indexOf(currentView);
	    View v = (View) subviews.elementAt(indexOfNextItem);
	    subviews.setElementAt(currentView, indexOfNextItem);
	    subviews.setElementAt(v, indexOfCurrentItem);
	    // update the positions of the items on screen
	    swapPositionOfItems(currentView, v);
	    setNeedsDisplay();
	    scrollDownIfNeeded(v);
	}
    }

    /**
     * Mirror of moveCurrentItemDown: swaps the focused row with the one above it, and does nothing
     * on the first row.
     */
    private void moveCurrentItemUp() {
	if (subviews.indexOf(currentView) != 0) {
	    int indexOfNextItem = subviews.indexOf(currentView) - 1;
	    int indexOfCurrentItem = subviews.indexOf(currentView);
	    View v = (View) subviews.elementAt(indexOfNextItem);
	    subviews.setElementAt(currentView, indexOfNextItem);
	    subviews.setElementAt(v, indexOfCurrentItem);
	    // update the positions of the items on screen
	    swapPositionOfItems(currentView, v);
	    setNeedsDisplay();
	    scrollUpIfNeeded(v);
	}
    }

    /**
     * Focus moves to the next row, or to the previous row when the removed row was the last one.
     * The remaining rows are then stacked again and the view is scrolled by the removed row's
     * height.
     */
    void removeCurrentItem() {
	// The only row leaves an empty list with no row to focus.
	if (subviews.size() == 1) {
	    removeSubview(currentView);
	    currentView = null;
	    updateVerticalScrollbar();
	    setNeedsDisplay();
	    return;
	}
	int indexOfNextCurrentItem = 0;
	// if not last item
	if (subviews.indexOf(currentView) != subviews.size() - 1) {
	    indexOfNextCurrentItem = subviews.indexOf(currentView) + 1;
	    // if last item
	} else if (subviews.indexOf(currentView) < subviews.size()) {
	    indexOfNextCurrentItem = subviews.indexOf(currentView) - 1;
	}

	View v = (View) subviews.elementAt(indexOfNextCurrentItem);
	System.out.println("Remove: " + ((ChannelListItemView) currentView).channel.toString());
	System.out.println("New cu: " + ((ChannelListItemView) v).channel.toString());

	currentView.setHighlight(false);
	View previousCurrentView = currentView;
	removeSubview(currentView);
	currentView = v;
	currentView.setHighlight(true);

	// lay out the remaining items below each other
	int d = 0;
	for (int i = 0; i < subviews.size(); i++) {
	    View v2 = (View) subviews.elementAt(i);
	    v2.setFrame(new Rect(v2.frame().setOrgin(new Point(0, d))));
	    d += v2.frame().height;
	    setAbsolutePosition(v2);
	}

	// scroll down view to compensate for the loss of an item
	scrollVerticalBy(previousCurrentView.frame().height);
	updateVerticalScrollbar();
	setNeedsDisplay();

    }

    /**
     * Both views must be rows of this list. Each view gets the other's frame, converted to
     * list-relative coordinates, so the two trade places.
     */
    private void swapPositionOfItems(View v1, View v2) {
	Assert.isTrue(this == v1.parent() && v1.parent() == v2.parent(),
		"Cannot swap positions of views which are not items of the list.");
	Rect v1RelativeRect = getRectOfListItemRelativeListView(v1);
	Rect v2RelativeRect = getRectOfListItemRelativeListView(v2);
	// Now set the positions to new ones and do the actual swapping
	v1.setFrame(v2RelativeRect);
	v2.setFrame(v1RelativeRect);
    }

    /**
     * Treats the item's frame as absolute and subtracts the list's origin. For example, an item at
     * (10,150) in a list at (10,100) gives (0,50).
     */
    private Rect getRectOfListItemRelativeListView(View item) {
	Rect itemAbsoluteRect = item.frame();
	return new Rect(itemAbsoluteRect.x - item.parent().frame().x, itemAbsoluteRect.y - item.parent().frame().y,
		itemAbsoluteRect.width, itemAbsoluteRect.height);
    }

    /**
     * A row below the viewport is scrolled to the top, but only until the last row's bottom meets
     * the viewport's bottom. For example, with a viewport at y 100 and height 200, an item at y
     * 400 and a last row ending at 450, the wanted 300 is capped to 150. A row above scrolls by a
     * negative amount, and a visible row does not scroll.
     */
    public void scrollToItem(View itemView) {
	Assert.isTrue(this == itemView.parent(), "Cannot scroll to item which is not subview of list");

	boolean itemViewBelowCurrentViewPort = itemView.frame().y + itemView.frame().height > frame.y + frame.height;
	boolean itemViewAboveCurrentViewPort = frame.y > itemView.frame().y;

	int amountToScroll = 0;
	if (itemViewBelowCurrentViewPort) {
	    // check so that maximal amount is not exceeded
	    View lastItemInList = (View) subviews.elementAt(subviews.size() - 1);
	    amountToScroll = itemView.frame().y - frame.y;
	    int maximalScrollableAmount = (lastItemInList.frame().y + lastItemInList.frame().height)
		    - (frame.y + frame.height);
	    amountToScroll = Math.min(maximalScrollableAmount, amountToScroll);
	} else if (itemViewAboveCurrentViewPort) {
	    amountToScroll = itemView.frame().y - frame.y;
	}
	scrollVerticalBy(amountToScroll);
	// update highlight of list view
	currentView.setHighlight(false);
	itemView.setHighlight(true);
	currentView = itemView;

	setNeedsDisplay();
    }

    /**
     * Matches by reference, so only the exact Channel object held by a row is found; when none
     * matches, it is reported through Assert.notReached.
     */
    public void scrollToChannel(Channel channel) {
	// check all vector elements for channel to scroll to
	for (int i = 0; i < subviews.size(); i++) {
	    ChannelListItemView channelListItemView = (ChannelListItemView) subviews.elementAt(i);
	    if (channelListItemView.channel == channel) {
		scrollToItem(channelListItemView);
		return;
	    }
	}
	// if we get here we didn't find any matching channel
	Assert.notReached("Trying to scroll to channel which is not in list: " + channel);

    }

    /**
     * Matches ids with equals; a null id skips the search and goes straight to Assert.notReached.
     */
    public void scrollToChannelWithId(String channelId) {
	if (channelId != null) {
	    // check all vector elements for channel to scroll to
	    for (int i = 0; i < subviews.size(); i++) {
		ChannelListItemView channelListItemView = (ChannelListItemView) subviews.elementAt(i);
		if (channelId.equals(channelListItemView.channel.getId())) {
		    scrollToItem(channelListItemView);
		    return;
		}
	    }
	}
	// if we get here we didn't find any matching channel
	Assert.notReached("Trying to scroll to channel which is not in list: " + channelId);

    }

}
