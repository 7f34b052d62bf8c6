/*
 * A scrolling list that keeps a pool of item views, about one screen's worth, and repopulates them
 * from a DataSource by row index instead of creating a view per row. The data row of a view is
 * indexOfTopItem plus its position in listItems, and selectedItemIndex marks the selected view.
 * reloadData builds the pool once an item class, a data source and a frame are all set. Key
 * presses then move the selection, scroll by repopulating and keep the scrollbar marker in step
 * with the list's pixel height.
 */
package se.melterel.tvclient.gui.list;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

public class ListView extends View {

	private static final int SCROLLBAR_WIDTH = 10;

	// Inset of the items from the edges of the list.
	int itemOffset = 2;

	/**
	 * Vertical gap in pixels between consecutive items; the list height counts one gap fewer than
	 * there are rows.
	 */
	int itemSpacing;

	// Class of the views placed in the list
	Class listItemClass = null;

	// DataSource
	DataSource iDataSource = null;

	/**
	 * When true, moving past the last or first row jumps to the other end instead of stopping.
	 */
	boolean wrap = false;

	/**
	 * True lays views out downward from the inset; false stacks them upward so the last view ends
	 * itemSpacing above the bottom edge, which can start the first view above the top.
	 */
	boolean alignTop = true;

	boolean drawLines;

	/**
	 * Pixel height of all data rows, computed in reloadData and used to size and place the
	 * scrollbar marker.
	 */
	int listHeight;

	int currentHeight;

	/**
	 * Receives joystick presses; while this is null, a press is not consumed.
	 */
	ListDelegate iAction = null;

	private Boolean beenPainted = new Boolean(false);

	// List items in view
	Vector listItems = null;

	ScrollbarView scrollbar = null;

	// Data source index of the first item in listItems.
	int indexOfTopItem = 0;

	// Index of the selected item within listItems
	int selectedItemIndex = 0;

	public ListView() {
		scrollbar = new ScrollbarView();
		addSubview(scrollbar);
		opaque = false;
		alignTop = true;
	}

	public void setItemSpacing(int space) {
		itemSpacing = space;
	}

	/**
	 * With an inset, the scrollbar starts one pixel lower and is one pixel shorter so it sits
	 * inside the outer outline. For example, a 200 by 100 frame with inset 2 gives a 10 by 99 bar
	 * at x 190, y 1.
	 */
	public void setFrame(Rect frame_) {
		super.setFrame(frame_);

		scrollbar.setFrame(new Rect(frame_.width - SCROLLBAR_WIDTH, itemOffset > 0 ? 1 : 0, SCROLLBAR_WIDTH, frame_.height - (itemOffset > 0 ? 1 : 0)));
		reloadData();
	}

	protected void positionSubviews() {
		super.positionSubviews();
		if (listItems != null)
			positionItems();
	}

	/**
	 * Sets list item class.
	 * 
	 * @param c
	 *            the class of the list item. Must be a subclass of ListItemView.
	 */
	public void setListItemClass(Class c) {
		listItemClass = c;
		// reloadData returns at once until the item class, data source and frame are all set, so
		// these setters may be called in any order.
		reloadData();
	}

	public void setDataSource(DataSource aDataSource) {
		iDataSource = aDataSource;
		// Emptying the pool first makes reloadData rebuild every view for the new source.
		clear();
		reloadData();
	}

	public int selectedRow() {
		return indexOfTopItem + selectedItemIndex;
	}

	public void setDrawLines(boolean f) {
		drawLines = f;
	}

	public void setItemOffset(int f) {
		itemOffset = f;
		if (frame != null && f > 0) {
			// The scrollbar frame that setFrame gives a list with an inset.
			scrollbar.setFrame(new Rect(frame.width - SCROLLBAR_WIDTH, 1, SCROLLBAR_WIDTH, frame.height - 1));
		}
		reloadData();
	}

	/**
	 * Un-highlights and drops every view and scrolls back to the first row; the Vector is emptied
	 * but kept.
	 */
	public void clear() {
		alignTop = true;
		if (listItems != null) {
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.elementAt(i) instanceof View) {
					View vw = (View) listItems.elementAt(i);
					vw.setHighlight(false);
				}
				listItems.setElementAt(null, i);
			}

			listItems.removeAllElements();
		}
		selectedItemIndex = 0;
		indexOfTopItem = 0;
		scrollbar.scrollToPosition(0);
	}

	/**
	 * Views are stacked down from the frame origin plus the inset. Creation stops after the first
	 * view whose next position plus twice the inset passes the bottom. With frame y 0, height 100,
	 * inset 2, spacing 0 and 20-pixel views, they land at y 2, 22, 42, 62 and 82, and 102 plus 4
	 * then passes 100.
	 */
	private void createItems() {
		clear();

		if (listItems == null)
			listItems = new Vector();

		int numberOfItems = iDataSource.numberOfRowsInListView(this);

		Rect itemFrame = new Rect(frame);
		itemFrame.x += itemOffset;
		itemFrame.y += itemOffset;

		for (int i = 0; i < numberOfItems; i++) {
			try {
				// The class needs an accessible no-argument constructor; when instantiation fails,
				// the exception is logged and that row gets no view.
				ListItemView item = (ListItemView) listItemClass.newInstance();

				itemFrame.setSize(item.size());
				listItems.addElement(item);

				item.populateListViewFromDataSourceAtIndex(this, iDataSource, i);
				item.setFrame(new Rect(itemFrame));
				item.setParent(this);

				itemFrame.y += item.size().height + itemSpacing;

				if (itemFrame.y + 2 * itemOffset > frame.y + frame.height)
					break;
			} catch (InstantiationException e) {
				Log.exception(this, e);
			} catch (IllegalAccessException e) {
				Log.exception(this, e);
			}
		}
	}

	public synchronized void reloadData() {
		if (listItemClass == null || iDataSource == null || frame == null)
			return;

		boolean create = false;
		int listSize = iDataSource.numberOfRowsInListView(this);

		// Items are rebuilt when none exist, when the data has fewer rows than views, or when the
		// data has more rows than views and the last view leaves room above the bottom edge.
		if (listItems == null || listItems.size() == 0 || listSize < listItems.size()) {
			create = true;
		}

		else {
			ListItemView item = (ListItemView) listItems.lastElement();
			if (listSize > listItems.size() && item.frame().y + item.size().height + itemSpacing < frame.y + frame.height)
				create = true;
		}

		if (create)
			createItems();

		// Calculate whole height of list and set progresbar
		int numberOfRows = listItems.size();
		int itemSize = 0;
		if (numberOfRows > 0)
			itemSize = ((ListItemView) listItems.firstElement()).size().height;

		// The height has a gap between rows and the inset at both ends: 10 rows of 20 pixels with
		// spacing 2 and inset 2 give 220 plus 4 minus 2, or 222. With a 100-pixel frame and a
		// 99-pixel bar, the marker is 99 times 100 over 222, truncated to 44. A list that fits
		// gets -1.
		listHeight = listSize * (itemSpacing + itemSize) + 2 * itemOffset - itemSpacing;
		if (listHeight > frame.height)
			scrollbar.setMarkerSize((int) (scrollbar.frame().height * ((float) frame.height / listHeight)));
		else
			scrollbar.setMarkerSize(-1);

		positionItems();

		// Make sure the selection is at the right place.
		if (indexOfTopItem + listItems.size() > listSize)
			selectLastRow();
		else
			updateList();
	}

	private void setAlignTop(boolean f) {
		if (alignTop != f) {
			alignTop = f;
			positionItems();
		}
	}

	/**
	 * Positions are relative to the list. Bottom-aligned, a 100-pixel frame with five 20-pixel
	 * views and spacing 2 puts them at y 78, 56, 34, 12 and -10.
	 */
	private void positionItems() {
		if (alignTop) {
			// Move items to wanted place.
			int yPos = itemOffset;

			for (int i = 0; i < listItems.size(); i++) {
				ListItemView v = (ListItemView) listItems.elementAt(i);
				Rect itemFrame = v.frame();
				itemFrame.y = yPos;
				itemFrame.x = itemOffset;
				yPos += v.size().height + itemSpacing;
				v.setFrame(itemFrame);
			}
		} else {
			// Move items to wanted place.
			int yPos = frame.height;

			for (int i = listItems.size() - 1; i >= 0; i--) {
				ListItemView v = (ListItemView) listItems.elementAt(i);

				yPos -= itemSpacing + v.size().height;

				Rect itemFrame = v.frame();
				itemFrame.y = yPos;
				itemFrame.x = itemOffset;

				v.setFrame(itemFrame);
			}
		}
	}

	public void drawInRect(MelterelGraphics gr, Rect aRect) {
		super.drawInRect(gr, aRect);
		Rect clip = gr.getClipRect();

		gr.setClipRect(aRect);

		if (aRect.intersectsRect(scrollbar.frame()))
			scrollbar.drawInRect(gr, scrollbar.frame());

		// Draw frame outline
		if (itemOffset != 0) {
			gr.setColor(Colors.LIST_ITEM_DIVIDER);
			gr.drawRect(frame);
			gr.graphics().drawRect(frame.x + 1, frame.y + 1, frame.width - 2, frame.height - 2);
		}

		// With an inset, items are clipped inside the two-pixel double outline drawn above.
		if (itemOffset != 0)
			gr.graphics().setClip(frame.x + 2, frame.y + 2, frame.width - 4, frame.height - 4);

		// Draw items
		if (listItems != null) {
			for (int i = 0; i < listItems.size(); i++) {
				ListItemView v = (ListItemView) listItems.elementAt(i);

				if (v != null) {
					Rect itemFrame = v.frame();
					if (itemFrame.intersectsRect(aRect))
						v.drawInRect(gr, aRect.rectByIntersectingRect(itemFrame));

					drawLine(gr.graphics(), v, i);
				} else {
					Log.log(Log.GUI_DRAWING | Log.ERROR, "List item is NULL in drawInRect");
				}
			}
		}
		gr.setClipRect(clip);

		synchronized (beenPainted) {
			beenPainted = Boolean.TRUE;
		}
	}

	/**
	 * Resets the been painted status of this list view
	 */
	public void setNotPainted() {
		synchronized (beenPainted) {
			beenPainted = Boolean.FALSE;
		}
	}

	/**
	 * Tells you if this list view has been painted
	 */
	public boolean beenPainted() {
		synchronized (beenPainted) {
			return beenPainted.booleanValue();
		}
	}

	/**
	 * Draws a dotted divider along each view's bottom pixel row. While the list is highlighted, it
	 * skips the selected view and the view above it, which are the two lines bordering the
	 * selection.
	 */
	private void drawLine(Graphics g, View v, int index) {
		if ((index != selectedItemIndex && index != selectedItemIndex - 1) || highlight == false) {
			if (drawLines) {
				Rect itemFrame = v.frame();

				g.setStrokeStyle(Graphics.DOTTED);
				g.setColor(Colors.LIST_ITEM_DIVIDER);

				g.drawLine(itemFrame.x, itemFrame.y + itemFrame.height - 1, itemFrame.x + itemFrame.width, itemFrame.y + itemFrame.height - 1);
				g.setStrokeStyle(Graphics.SOLID);
			}
		}
	}

	public void setDelegate(ListDelegate delegate) {
		iAction = delegate;
	}

	public boolean event(Event event) {
		// Only key presses are handled, and only while active, enabled and highlighted. Up and
		// down move, and the joystick press reports selectedRow() to the delegate. False means the key was
		// unused or the move was not possible.
		if (active && enabled && highlight && event.type() == Event.KEY_PRESSED)
			switch (event.keyCode()) {
			case Keys.JOYSTICK_UP:
				boolean res = gotoPreviousItem();
				updateProgresbar();
				setNeedsDisplay();
				return res;

			case Keys.JOYSTICK_DOWN:
				res = gotoNextItem();
				updateProgresbar();
				setNeedsDisplay();
				return res;

			case Keys.JOYSTICK_PRESS_DOWN:
				if (iAction != null) {
					iAction.listViewDidClickRowIndex(this, selectedRow());
					return true;
				}
				break;
			default:
				break;
			}

		return false;
	}

	public void setHighlight(boolean f) {
		if (f != highlight) {
			if (listItems != null && listItems.size() > 0) {
				ListItemView start = (ListItemView) listItems.elementAt(selectedItemIndex);
				start.setHighlight(f);
			}

			highlight = f;
			setNeedsDisplay();
		}
	}

	protected void updateProgresbar() {
		int markerPosition;
		if (listItems == null) {
			markerPosition = 0;
		} else {
			markerPosition = (int) (scrollbar.frame().height * ((float) indexOfTopItem / iDataSource.numberOfRowsInListView(this)));
			if (listItems.size() > 0) {
				ListItemView v = (ListItemView) listItems.firstElement();

				// Pixel offset of the top row. Top row 3 with 20-pixel views, spacing 2 and inset
				// 2 gives 66, so with a 99-pixel bar and listHeight 222 the marker sits at 29.
				int currentHight = indexOfTopItem * (itemSpacing + v.size().height) + itemOffset - itemSpacing;

				// When the list is bottom-aligned, subtracting the first view's relative y adds
				// back the part cut off above the top when that y is negative.
				if (!alignTop)
					currentHight -= v.getRelativeOrgin().y;

				markerPosition = (int) (scrollbar.frame().height * ((float) currentHight / listHeight));
			}
		}

		scrollbar.scrollToPosition(markerPosition);
	}

	/**
	 * The selection rests no lower than the second-to-last view, so one more row shows below it,
	 * and further presses scroll by repopulating. With 10 rows and 5 views, once the selection
	 * reaches view 3, presses move the top row from 0 to 5. At row 8 the selection moves onto view
	 * 4 and the list turns bottom-aligned. At row 9 a press wraps to row 0 or returns false.
	 */
	protected boolean gotoNextItem() {
		ListItemView last;
		ListItemView next;

		// Correct for mistakes
		if (listItems.size() > 2 && selectedItemIndex >= listItems.size() - 1 && indexOfTopItem + selectedItemIndex != iDataSource.numberOfRowsInListView(this) - 1) {
			last = (ListItemView) listItems.elementAt(selectedItemIndex);

			selectedItemIndex = listItems.size() - 2;
			next = (ListItemView) listItems.elementAt(selectedItemIndex);

			last.setHighlight(false);
			next.setHighlight(true);
		}

		if (indexOfTopItem + selectedItemIndex == iDataSource.numberOfRowsInListView(this) - 2 && selectedItemIndex != listItems.size() - 1) {
			last = (ListItemView) listItems.elementAt(selectedItemIndex);
			next = (ListItemView) listItems.elementAt(++selectedItemIndex);

			last.setHighlight(false);
			next.setHighlight(true);

			// Bottom alignment keeps the last row fully visible once the list has scrolled, or
			// when that view would cross the bottom edge.
			if (indexOfTopItem != 0 || next.frame().y + next.frame().height >= frame.y + frame.height)
				setAlignTop(false);

			return true;
		} else if (selectedItemIndex < listItems.size() - 2) {
			last = (ListItemView) listItems.elementAt(selectedItemIndex);
			next = (ListItemView) listItems.elementAt(++selectedItemIndex);

			last.setHighlight(false);
			next.setHighlight(true);

			return true;
		} else if (indexOfTopItem + selectedItemIndex < iDataSource.numberOfRowsInListView(this) - 1) {
			int size = listItems.size();
			indexOfTopItem++;
			setAlignTop(true);

			for (int i = 0; i < size; i++) {
				ListItemView item = (ListItemView) listItems.elementAt(i);
				item.populateListViewFromDataSourceAtIndex(this, iDataSource, i + indexOfTopItem);

			}
			return true;
		} else if (indexOfTopItem + selectedItemIndex == iDataSource.numberOfRowsInListView(this) - 1) {
			if (wrap) {
				int size = listItems.size();
				last = (ListItemView) listItems.elementAt(selectedItemIndex);

				selectedItemIndex = indexOfTopItem = 0;

				for (int i = 0; i < size; i++) {
					ListItemView item = (ListItemView) listItems.elementAt(i);
					item.populateListViewFromDataSourceAtIndex(this, iDataSource, i + indexOfTopItem);
				}
				next = (ListItemView) listItems.elementAt(selectedItemIndex);

				last.setHighlight(false);
				next.setHighlight(true);
				setAlignTop(true);

				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Works like gotoNextItem in the other direction: the selection rests at view 1 or lower so
	 * one row shows above it, and presses scroll the top row toward 0. Only with top row 0 does it
	 * move onto view 0. At row 0 a press wraps to the last rows or returns false.
	 */
	protected boolean gotoPreviousItem() {

		ListItemView last;
		ListItemView next;

		if (indexOfTopItem == 0 && selectedItemIndex == 1 && listItems.size() > 0) {
			last = (ListItemView) listItems.elementAt(selectedItemIndex);

			next = (ListItemView) listItems.elementAt(--selectedItemIndex);

			last.setHighlight(false);
			next.setHighlight(true);
			setAlignTop(true);

			return true;
		} else if (selectedItemIndex > 1) {
			last = (ListItemView) listItems.elementAt(selectedItemIndex);

			next = (ListItemView) listItems.elementAt(--selectedItemIndex);

			last.setHighlight(false);
			next.setHighlight(true);

			return true;
		} else if (indexOfTopItem + selectedItemIndex > 1) {
			int size = listItems.size();
			indexOfTopItem--;
			setAlignTop(false);

			for (int i = 0; i < size; i++) {
				ListItemView item = (ListItemView) listItems.elementAt(i);
				item.populateListViewFromDataSourceAtIndex(this, iDataSource, i + indexOfTopItem);
			}

			return true;
		} else if (selectedItemIndex == 0 && listItems.size() > 0) {
			if (wrap) {
				int size = listItems.size();
				last = (ListItemView) listItems.elementAt(selectedItemIndex);
				indexOfTopItem = iDataSource.numberOfRowsInListView(this) - size;
				selectedItemIndex = size - 1;

				for (int i = 0; i < size; i++) {
					ListItemView item = (ListItemView) listItems.elementAt(i);
					item.populateListViewFromDataSourceAtIndex(this, iDataSource, i + indexOfTopItem);
				}
				next = (ListItemView) listItems.elementAt(selectedItemIndex);

				last.setHighlight(false);
				next.setHighlight(true);
				if (indexOfTopItem != 0 || next.frame().y + next.frame().height >= frame.y + frame.height)
					setAlignTop(false);

				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Repopulates every view for the current top row and, while the list is highlighted, marks
	 * only the selected view; it then moves the scrollbar marker.
	 */
	public void updateList() {
		if (listItems != null) {
			for (int i = 0; i < listItems.size(); i++) {
				ListItemView li = (ListItemView) listItems.elementAt(i);

				// Populate.
				li.populateListViewFromDataSourceAtIndex(this, iDataSource, i + indexOfTopItem);

				if (highlight) {
					// Highlight items.
					if (i == selectedItemIndex)
						li.setHighlight(true);
					else
						li.setHighlight(false);
				}
			}
			updateProgresbar();
		}
	}

	public void setActive(boolean a) {
		super.setActive(a);

		scrollbar.setActive(a);

		if (listItems != null && listItems.size() != 0) {
			for (int i = 0; i < listItems.size(); i++) {
				ListItemView li = (ListItemView) listItems.elementAt(i);
				li.setActive(a);

				// Deactivating un-highlights all views; reactivating restores only the selected
				// view, and only while the list is highlighted.
				if (!a)
					li.setHighlight(false);
			}

			if (a)
				if (highlight)
					if (listItems.size() > 0)
						((ListItemView) listItems.elementAt(selectedItemIndex)).setHighlight(true);
		}
	}

	/**
	 * Picks the top row and the selected view with the same resting rule as the key moves. With 10
	 * rows and 5 views, index 3 gives top 0 and view 3, index 4 gives top 3 and view 1, and index
	 * 7 gives top 5 and view 2.
	 */
	public void selectRowAtIndex(int index) {
		int size = iDataSource.numberOfRowsInListView(this);
		int numberOfRows = listItems.size();

		setAlignTop(true);

		if (index < numberOfRows - 1) {
			indexOfTopItem = 0;
			selectedItemIndex = index;
		} else if (index < size - numberOfRows) {
			indexOfTopItem = index - 1;
			selectedItemIndex = 1;
		} else {
			indexOfTopItem = size - numberOfRows;
			selectedItemIndex = index - indexOfTopItem;

			if (numberOfRows > 0) {
				ListItemView first = (ListItemView) listItems.firstElement();
				ListItemView last = (ListItemView) listItems.lastElement();

				// Switches to bottom alignment when the first view starts above the list or the
				// last view ends past its bottom.
				if (first.getRelativeOrgin().y < 0 || last.frame().y + last.frame().height > frame.y + frame.height)
					setAlignTop(false);
			}
		}

		updateList();
	}

	public void selectLastRow() {
		selectRowAtIndex(iDataSource.numberOfRowsInListView(this) - 1);
	}

	/**
	 * When this is true the list wraps up or down. false means that the list
	 * just won't go further.
	 */
	public void setWrap(boolean b) {
		wrap = b;
	}

	public void didLoseTop() {
		super.didLoseTop();
		// listItems stays null until reloadData first creates items.
		if (listItems != null) {
			Enumeration e = listItems.elements();
			while (e.hasMoreElements()) {
				View vw = (View) e.nextElement();
				vw.didLoseTop();
			}
		}
	}
}
