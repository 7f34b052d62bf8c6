/*
 * Draws its image and, when the linked channel icon view shows an unsubscribed or unavailable
 * channel, darkens the centered icon area by drawing a semi-transparent black image through a
 * temporary clip.
 */
package se.melterel.tvclient.gui.channellist;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

class ChannelIconOverlayView extends ImageView {
	/**
	 * Read at every draw, so dimming follows whatever channel that view currently holds.
	 */
	private final ChannelIconView channelIconView;

    ChannelIconOverlayView(final ChannelIconView view, Rect rect, Image image) {
    	super(rect, image);
   		channelIconView = view;
    }

    public void drawInRect(MelterelGraphics g, Rect rect) {
        super.drawInRect(g, rect);
        if (channelIconView.channelToDisplay == null) return;
        // Dim the icon of channels that are not subscribed or not available
        if (!channelIconView.channelToDisplay.isSubscribed() || channelIconView.channelToDisplay.isNotAvailable()) {
            if (image!= null) {
                Rect oldClipRect = g.getClipRect();
                int w = image.getWidth();
                int h = image.getHeight();
                // Centers the icon in the frame; a 100-wide frame with a 40-wide image gives x =
                // frame.x + 30.
                Rect iconRect = new Rect(frame.x + (frame.width-w)/2, frame.y + (frame.height-h)/2, w, h);
                // Limits the dark layer to the area being redrawn.
                iconRect = iconRect.rectByIntersectingRect(rect);
                g.setClipRect(iconRect);
                // Drawn from the origin; the clip alone decides where it shows.
                g.drawImageAtPoint(Images.getBlackTransparent(), new Point(0,0));
                // Restored so later drawing is not confined to the icon.
                g.setClipRect(oldClipRect);
            }
        }
    }
}
