/*
 * Shows one channel's icon with three overlays on top of it: a favourite-number badge, a shop icon
 * and a not-available icon. Each overlay is a plain View whose background image is switched on or
 * off. updateChannelToDisplay loads the icon from the channel's URL, or falls back to the unknown
 * icon. It then turns the shop overlay on for unsubscribed channels that are available, turns the
 * NA overlay on for unavailable ones, and sets the badge from the channel's order. The icon itself
 * is dimmed with a translucent fill whenever the channel is unsubscribed or not available.
 */
package se.melterel.tvclient.gui.channellist;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class ChannelIconView extends View {

    public ImageView channelIconImageView;

    private View shopDecorationView; // icon shop

    private View favoriteDecorationView; // number overlay

    private View notAvailableDecorationView;

    /**
     * Read by the icon's drawing code each time it paints, so the dimming follows whatever channel
     * was last passed to updateChannelToDisplay.
     */
    Channel channelToDisplay;

    public ChannelIconView() {
	// set external frame
	setFrame(new Rect(Skin.CHANNEL_ICON_FRAME));
	setOpaque(false);
	// initialize imageview
	channelIconImageView = new ImageView(new Rect(Skin.CHANNEL_ICON_ICON_FRAME), Images.getIconUnknown()) {
	    // After the normal drawing, fills the image's centred rectangle, cut to r, with
	    // translucent black. For example, a 40x30 image in a 60x50 frame at (10,10) gives the
	    // rectangle (20,20,40,30).
	    public void drawInRect(MelterelGraphics g, Rect r) {
		super.drawInRect(g, r);
		if (channelToDisplay != null) {
		    if (!channelToDisplay.isSubscribed() || channelToDisplay.isNotAvailable()) {
			if (image != null) {
			    Rect old = g.getClipRect();
			    int w = image.getWidth();
			    int h = image.getHeight();
			    Rect r2 = new Rect(frame.x + (frame.width - w) / 2, frame.y + (frame.height - h) / 2, w, h);
			    r2 = r2.rectByIntersectingRect(r);
			    g.setClipRect(r2);
			    g.setColor(0x46000000); // semi-transparent black, 0x46 is the alpha

			    g.fillRect(r2);
			    g.setClipRect(old);
			}
		    }
		}
	    }
	};
	channelIconImageView.setOpaque(false);

	// add favorite number overlay
	favoriteDecorationView = new View();
	favoriteDecorationView.setFrame(new Rect(Skin.CHANNEL_ICON_FAVOURITE_FRAME));

	// shop icon overlay
	shopDecorationView = new View();
	shopDecorationView.setFrame(new Rect(Skin.CHANNEL_ICON_SHOP_FRAME));
	shopDecorationView.setBackgroundImage(Images.getIconShop());
	shopDecorationView.setOpaque(false);

	// NA decoration
	notAvailableDecorationView = new View();
	notAvailableDecorationView.setFrame(new Rect(Skin.CHANNEL_ICON_NA_FRAME));
	notAvailableDecorationView.setBackgroundImage(Images.getIconNA());
	notAvailableDecorationView.setOpaque(false);

	this.addSubview(channelIconImageView);
	this.addSubview(favoriteDecorationView);
	this.addSubview(shopDecorationView);
	this.addSubview(notAvailableDecorationView);

    }

    /**
     * A missing or empty icon URL shows the unknown icon without loading anything. Otherwise the
     * loading icon shows until the image from the URL arrives. Neither image is scaled.
     */
    public void updateChannelToDisplay(Channel c) {
	channelToDisplay = c;
	if (channelToDisplay != null && c.getIconUrl() != null && !"".equals(c.getIconUrl())) {
	    channelIconImageView.loadImageNoScale(Images.getIconLoading(), c.getIconUrl());
	} else {
	    channelIconImageView.setImageNoScale(Images.getIconUnknown());
	}
	// The shop and NA overlays never show together: an unavailable channel gets only the NA
	// overlay, even when it is unsubscribed.
	shopDecorationView.setDrawsBackground(!channelToDisplay.isSubscribed() && !c.isNotAvailable());
	notAvailableDecorationView.setDrawsBackground(c.isNotAvailable());
	updateChannelFavouriteNumber(channelToDisplay.getOrder());
	setNeedsDisplay();

    }

    /**
     * Only values 1 to 9 have a badge image; 0, negatives and 10 or more hide the badge. For
     * example, 3 shows the decoration for 3, while 12 shows none.
     */
    public void updateChannelFavouriteNumber(int value) {
	if (value > 0 && value < 10) {
	    favoriteDecorationView.setDrawsBackground(true);
	    favoriteDecorationView.setBackgroundImage(Images.getDecorationFavorite(value));
	} else {
	    favoriteDecorationView.setDrawsBackground(false);
	}

    }
}
