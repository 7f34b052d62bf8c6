package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

/**
 * Dims the redrawn area with the translucent black image.
 */
public class FadeView extends View {
	public void drawInRect(MelterelGraphics g, Rect rect) {
		Rect oldClipRect = g.getClipRect();
		g.setClipRect(rect);
		g.drawImageAtPoint(Images.getBlackTransparent(), new Point(0,0));
		g.setClipRect(oldClipRect);
		
		// Subviews are drawn after the dimming, so they stay undimmed.
		super.drawInRect(g, rect);
	}
}
