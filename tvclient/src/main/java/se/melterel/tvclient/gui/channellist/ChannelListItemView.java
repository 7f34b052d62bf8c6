/*
 * A single row of the channel list: the channel name in bold, a ticker line with the current
 * programme or else the channel description, and a ChannelIconView at a position set by the skin.
 * setContentToDisplay fills all three from a Channel and the EPG of the data provider, and can be
 * called again to refresh the row. drawInRect paints the row background, with a highlight colour
 * and a border when the row is selected, and then lets the container draw the subviews on top.
 */
package se.melterel.tvclient.gui.channellist;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.gui.common.AutoTickerView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class ChannelListItemView extends ContainerView {
    public Channel channel;

    private TextView headerView;
    private AutoTickerView detailsTextView;
    private ChannelIconView channelIconView;

    /**
     * Builds the subviews first and then fills them, so c must not be null.
     */
    public ChannelListItemView(View parent, Channel c) {
	this(parent);
	setContentToDisplay(c);
    }

    /**
     * Sizes the row from the skin and attaches it to parent when one is given, before any subviews
     * exist.
     */
    private ChannelListItemView(View parent) {
	// frame
	Rect rectToDraw = new Rect().setSize(Skin.CHANNEL_LIST_ITEM_SIZE);
	setFrame(rectToDraw);
	if (parent != null) {
	    parent.addSubview(this);
	}
	opaque = false;

	// header
	headerView = new TextView();
	headerView.setFont(Fonts.NORMAL_BOLD);
	headerView.setInset(0);
	headerView.setFrame(new Rect(Skin.CHANNEL_LIST_ITEM_HEADER_FRAME));
	addSubview(headerView);

	// details
	detailsTextView = new AutoTickerView();
	detailsTextView.setFont(Fonts.NORMAL);
	detailsTextView.setInset(0);
	detailsTextView.setFrame(new Rect(Skin.CHANNEL_LIST_ITEM_DETAILS_FRAME));
	addSubview(detailsTextView);

	// Channel icon
	channelIconView = new ChannelIconView();
	// Keeps the icon view's own size and only moves its origin to the skin position within the
	// row.
	channelIconView.setFrame(channelIconView.frame().setOrgin(Skin.CHANNEL_LIST_ITEM_ICON_POSITION));

	addSubview(channelIconView);
    }

    /**
     * The details line takes the first of these that is present: the current EPG programme name,
     * the channel description, or an empty string.
     */
    public void setContentToDisplay(Channel c) {
	channel = c;
	headerView.setText(channel.getName());
	Epg.EpgProgram epgProgram = ServiceRegistry.instance().getDataProvider().getEpg()
		.getCurrentProgramForChannelWithId(channel.getId());
	// in case there is no current program, display description instead
	String description = c.getDescription();
	if (epgProgram != null && epgProgram.programName != null) {
	    detailsTextView.setText(epgProgram.programName);
	} else if (description!=null) {
	    detailsTextView.setText(description);
	} else {
	    detailsTextView.setText("");
	}
	headerView.setNeedsDisplay();
	detailsTextView.setNeedsDisplay();
	channelIconView.updateChannelToDisplay(c);
    }

    /**
     * Changes only the icon badge, which is drawn for values 1 to 9 only; the row's channel is
     * left untouched.
     */
    public void setOrder(int i) {
	channelIconView.updateChannelFavouriteNumber(i);
    }

    /**
     * Fills the whole frame, not just r. The highlight border is drawn one pixel short in width
     * and height so it stays inside the frame.
     */
    public void drawInRect(MelterelGraphics g, Rect r) {
	Rect old = g.getClipRect();
	g.setClipRect(r);
	int color = Colors.BACKGROUND;
	if (highlight) {
	    color = Colors.LIST_ITEM_HIGHLIGHT;
	}
	g.setColor(color);
	g.fillRect(frame);
	if (highlight) {
	    g.setColor(Colors.SCROLLBAR_MARKER);
	    g.drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
	}
	super.drawInRect(g, r);
	g.setClipRect(old);
    }

    /**
     * Stops the details ticker through its active flag; activateTickers below starts it again.
     */
    public void deactivateTickers() {
	detailsTextView.setActive(false);
    }

    public void activateTickers() {
	detailsTextView.setActive(true);
    }
}
