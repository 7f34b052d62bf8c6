/*
 * Draws one straight line across the view's frame. getLineFrame turns two end points into their
 * bounding rect and records which diagonal of that rect the line runs along. drawInRect then draws
 * that diagonal in strokeColor, unless the color is 0xFFFFFFFF. Only getLineFrame sets the
 * diagonal flag, so the frame should be the rect it returns.
 */
package se.melterel.tvclient.gui;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

public class LineView extends View {
    int strokeColor = 0xFFFFFFFF;
	/**
	 * True means the line runs from the frame's top-left to its bottom-right, false means it runs
	 * from bottom-left to top-right.
	 */
	boolean drawUpperLeftCorner = false;

	public Rect getLineFrame (Point start, Point end) {
		Point frameOrigin = new Point();
		Size frameSize = new Size();

		if (start.x <= end.x) {
			frameOrigin.x = start.x;
			// The end points are inclusive, so x from 3 to 7 gives a width of 5.
			frameSize.width = end.x - start.x + 1;
		}
		else {
			frameOrigin.x = end.x;
			frameSize.width = start.x - end.x + 1;
		}

		if (start.y <= end.y) {
			frameOrigin.y = start.y;
			frameSize.height = end.y - start.y + 1;
		}
		else {
			frameOrigin.y = end.y;
			frameSize.height = start.y - end.y + 1;
		}

		// For start (2,5) and end (6,1), the origin is (2,1) and matches neither point, so the
		// line is drawn from bottom-left to top-right.
		if ((frameOrigin.x == start.x && frameOrigin.y == start.y)
				|| (frameOrigin.x == end.x && frameOrigin.y == end.y)) {
			drawUpperLeftCorner = true;
		} else {
			drawUpperLeftCorner = false;
		}

		return new Rect(frameOrigin.x, frameOrigin.y, frameSize.width, frameSize.height);
	}

    public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
    }

    public void drawInRect(MelterelGraphics g,
			   Rect rect) {
		Rect clip = g.getClipRect();

		g.setClipRect(rect);

		if (strokeColor != 0xFFFFFFFF) {
			g.setColor(strokeColor);

			if (drawUpperLeftCorner) {
				g.graphics().drawLine(frame.x, frame.y, frame.x + frame.width - 1, frame.y + frame.height - 1);
			}
			else {
				g.graphics().drawLine(frame.x, frame.y + frame.height -1, frame.x + frame.width - 1, frame.y);
			}
		}

		g.setClipRect(clip);
    }
}
