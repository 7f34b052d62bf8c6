/*
 * A vertical scrollbar that draws a background, an outline and, unless the marker height is -1, a
 * bevelled marker at a pixel offset from its top. ListView sets the marker height and position.
 * Both setters only store values, and drawing uses them on the next paint.
 */
package se.melterel.tvclient.gui.list;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class ScrollbarView extends View {

	private int markerPosition;
	private final int SCROLLBAR_MARKER_HORIZONTAL_PADDING = 2;
	/**
	 * -1 means no marker is drawn; any other value is at least 15.
	 */
	private int scrollbarMarkerHeight = -1;

	public void drawInRect(MelterelGraphics g, Rect aRect) {
		Rect clip = g.getClipRect();

		g.setClipRect(aRect);

		g.setColor(Colors.SCROLLBAR_BACKGROUND);
		g.fillRect(frame);

		// Draw outline
		g.setColor(Colors.SCROLLBAR_FRAME);
		g.drawRect(frame);

		if (scrollbarMarkerHeight != -1) {
			// Draw outline of marker
			g.setColor(Colors.SCROLLBAR_MARKER_HIGHLIGHT);

			// The top and left edges use the highlight color and the bottom and right edges the
			// lowlight. The fill starts 3 pixels below the position and is 8 pixels shorter than
			// the marker.
			g.graphics().drawLine(frame.x + SCROLLBAR_MARKER_HORIZONTAL_PADDING + 1, frame.y + markerPosition + 2, frame.x + frame.width - SCROLLBAR_MARKER_HORIZONTAL_PADDING * 2, frame.y + markerPosition + 2);

			g.graphics().drawLine(frame.x + SCROLLBAR_MARKER_HORIZONTAL_PADDING, frame.y + markerPosition + 3, frame.x + SCROLLBAR_MARKER_HORIZONTAL_PADDING, frame.y + markerPosition + 2 + scrollbarMarkerHeight - 8);

			g.setColor(Colors.SCROLLBAR_MARKER_LOWLIGHT);
			g.graphics().drawLine(frame.x + SCROLLBAR_MARKER_HORIZONTAL_PADDING + 1, frame.y + markerPosition + 3 + scrollbarMarkerHeight - 8, frame.x + frame.width - SCROLLBAR_MARKER_HORIZONTAL_PADDING * 2, frame.y + markerPosition + 3 + scrollbarMarkerHeight - 8);

			g.graphics().drawLine(frame.x + frame.width - SCROLLBAR_MARKER_HORIZONTAL_PADDING * 2 + 1, frame.y + markerPosition + 3, frame.x + frame.width - SCROLLBAR_MARKER_HORIZONTAL_PADDING * 2 + 1, frame.y + markerPosition + 2 + scrollbarMarkerHeight - 8);

			g.setColor(Colors.SCROLLBAR_MARKER);
			g.graphics().fillRect(frame.x + SCROLLBAR_MARKER_HORIZONTAL_PADDING + 1, frame.y + markerPosition + 3, frame.width - SCROLLBAR_MARKER_HORIZONTAL_PADDING * 2 - 2, scrollbarMarkerHeight - 8);
		}

		g.setClipRect(clip);
	}

	public void scrollToPosition(int aPosition) {
		markerPosition = aPosition;
		// The position is clamped into the bar using the marker height set at that moment. With
		// height 99, marker 44 and a request of 60, the result is 55; negative requests give 0.
		markerPosition = Math.min(markerPosition, frame.height - scrollbarMarkerHeight);
		markerPosition = Math.max(markerPosition, 0);
	}

	public void setMarkerSize(int markersize) {
		scrollbarMarkerHeight = markersize;
		// Smaller sizes are raised to 15, which keeps the fill at least 7 pixels tall.
		if (scrollbarMarkerHeight < 15 && markersize != -1)
			scrollbarMarkerHeight = 15;
	}
}
