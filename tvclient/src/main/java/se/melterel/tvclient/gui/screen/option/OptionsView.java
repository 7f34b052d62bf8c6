/*
 * Stacks menu items into a wrapping, highlighted scrollable list inside a panel with a 4-pixel
 * margin. A first pass sums the heights, finds the widest desired width, and clears each item's
 * highlight and width. The list is then sized and centred, and a second pass gives every item that
 * common width and adds it. Null entries are skipped in both passes. The panel draws black 2-pixel
 * strips on its left, top and right edges.
 */
package se.melterel.tvclient.gui.screen.option;

import se.melterel.tvclient.gui.common.ScrollableListView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

public class OptionsView extends View {

	public OptionsView(final OptionsMenuItem[] menuItems) {
		int totalHeightOfMenuItems = 0;
		int maximumWidthOfMenuItem = 0;
		for (int i = 0; i < menuItems.length; i++) {
			OptionsMenuItem optionsMenuItem = menuItems[i];
			if (optionsMenuItem != null) {
				totalHeightOfMenuItems += optionsMenuItem.frame().height;
				maximumWidthOfMenuItem = Math.max(maximumWidthOfMenuItem, optionsMenuItem.getDesiredWidthOfItem());
				optionsMenuItem.setHighlight(false);
				optionsMenuItem.resetToDefaultWidth();
			}
		}

		// Adding 8 leaves a 4-pixel margin on each side. For example, three items 30 high with the
		// widest at 120 give a 128 by 98 panel.
		setFrame(new Rect().setSize(new Size(maximumWidthOfMenuItem + 8, totalHeightOfMenuItems + 8)));
		setBackgroundColor(Colors.OPTIONS_BACKGROUND);
		setOpaque(true);
		setDrawsBackground(true);

		ScrollableListView scrollableListView = new ScrollableListView(true);
		scrollableListView.setWrapAround(true);

		// Centring within the 8-pixel surplus puts the list at 4,4.
		Rect listRect = new Rect((frame.width - maximumWidthOfMenuItem) / 2,
				(frame.height - totalHeightOfMenuItems) / 2,
				maximumWidthOfMenuItem, totalHeightOfMenuItems);
		scrollableListView.setFrame(listRect);
		scrollableListView.setHighlight(true);
		addSubview(scrollableListView);

		for (int i = 0; i < menuItems.length; i++) {
			OptionsMenuItem optionsMenuItem = menuItems[i];
			if (optionsMenuItem != null) {
				optionsMenuItem.setCustomWidth(maximumWidthOfMenuItem);
				scrollableListView.addSubview(optionsMenuItem);
			}
		}
	}

	public void drawInRect(final MelterelGraphics g, final Rect rect) {
		super.drawInRect(g, rect);

		g.setColor(0xff000000);
		// Draws strips for the left, top and right edges over the background drawn by super.
		g.fillRect(new Rect(frame.x, frame.y, 2, frame.height));
		g.fillRect(new Rect(frame.x, frame.y, frame.width, 2));
		g.fillRect(new Rect(frame.x + frame.width - 2, frame.y, 2, frame.height));
	}

}
