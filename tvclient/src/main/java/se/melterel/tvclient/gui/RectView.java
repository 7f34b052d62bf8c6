/*
 * Draws a rectangle with optional rounded corners over the frame, after the base view's own
 * drawing, with the clip narrowed to the given rect and then restored. Fill and outline are drawn
 * only when their colors differ from 0xFFFF00FF, the starting value of both.
 */
package se.melterel.tvclient.gui;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

public class RectView extends View {
	protected int fillColor = 0xFFFF00FF;
    protected int strokeColor = 0xFFFF00FF;
	/**
	 * The x and y values are the corner arc width and height, and 0,0 gives square corners.
	 */
	protected Point rounding = new Point(0,0);

    public void drawInRect(MelterelGraphics g, Rect rect) {
		super.drawInRect(g, rect);

		Rect clip = g.getClipRect();

		g.setClipRect(rect);

		if (this.fillColor != 0xFFFF00FF) {
			g.setColor(this.fillColor);
			g.fillRoundRect(frame, rounding);
		}

		if (this.strokeColor != 0xFFFF00FF) {
			g.setColor(this.strokeColor);
			// MIDP outlines cover width+1 by height+1 pixels, so subtracting 1 keeps the right and
			// bottom edges inside the frame.
			g.graphics().drawRoundRect(frame.x,frame.y,frame.width-1,frame.height-1,rounding.x,rounding.y);
		}

		g.setClipRect(clip);
    }

	public void setRounding (Point rounding) {
		this.rounding = rounding;
	}

	public void setStyle (String style) {
	}

    public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
    }
}
