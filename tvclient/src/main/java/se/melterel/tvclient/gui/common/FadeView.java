package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.Settings;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

/**
 * Dims the redrawn area, with the translucent black image or a translucent fill as
 * Settings.DRAW_TRANSPARENCY_USING_IMAGE chooses.
 */
public class FadeView extends View {
	
	public void drawInRect(MelterelGraphics g, Rect rect){
		if (Settings.DRAW_TRANSPARENCY_USING_IMAGE) {
			Rect oldClipRect = g.getClipRect();
			g.setClipRect(rect);
			g.drawImageAtPoint(Images.getBlackTransparent(), new Point(0,0));
			g.setClipRect(oldClipRect);
		} else {
			// The fill comes first so that anything the superclass draws lands on top of it.
			g.setColor(1174405120);
			g.fillRect(rect);
		}
		// Subviews are drawn after the dimming, so they stay undimmed.
		super.drawInRect(g, rect);	
	}
}
