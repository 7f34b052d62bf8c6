/*
 * Draws an ellipse that fills the view's frame, clipped to the given rect, and restores the
 * previous clip afterwards. Fill and outline are each drawn only when their color differs from
 * 0xFFFFFFFF. Both colors start at that value, so nothing is drawn until a setter picks another
 * color.
 */
package se.melterel.tvclient.gui;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class EllipseView extends View {
    int fillColor = 0xFFFFFFFF;
    int strokeColor = 0xFFFFFFFF;

    public void drawInRect(MelterelGraphics g,
			   Rect rect) {
	Rect clip = g.getClipRect();

	g.setClipRect(rect);

	if (fillColor != 0xFFFFFFFF) {
	    g.setColor(fillColor);
	    g.graphics().fillArc(frame.x, frame.y, frame.width, frame.height, 0, 360);
	}

	if (strokeColor != 0xFFFFFFFF) {
	    g.setColor(strokeColor);
	    g.graphics().drawArc(frame.x, frame.y, frame.width, frame.height, 0, 360);
	}

	g.setClipRect(clip);
    }

    public void setStrokeColor(int strokeColor) {
	this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
	this.fillColor = fillColor;
    }
}
