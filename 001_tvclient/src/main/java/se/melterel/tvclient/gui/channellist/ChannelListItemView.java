package se.melterel.tvclient.gui.channellist;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.gui.common.AutoTickerView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

/**
 * Channel list row: channel name, a ticker with the current programme or the description, and the
 * channel icon.
 */
public class ChannelListItemView extends ContainerView {

    private TextView headerView;
    private AutoTickerView detailsTextView;
    private ChannelIconView channelIconView;
    public Channel channel;

	public
	ChannelListItemView(
			View parent,
			Channel contentToDisplay)
	{
		this(parent);

		// Runs after the private constructor has built the subviews it fills.
		this.setContentToDisplay(contentToDisplay);
	}

    private
	ChannelListItemView(View parent)
	{
        Rect rectToDraw = new Rect().setSize(Skin.CHANNEL_LIST_ITEM_SIZE);
		this.setFrame(rectToDraw);		
        // A null parent leaves the row detached.
        if (parent != null) parent.addSubview(this);
        opaque = false;

        headerView = new TextView();
        headerView.setFont(Fonts.NORMAL_BOLD);
        headerView.setInset(0);
        headerView.setFrame(new Rect(Skin.CHANNEL_LIST_ITEM_HEADER_FRAME));
        addSubview(headerView);

        detailsTextView = new AutoTickerView();
        detailsTextView.setFont(Fonts.NORMAL);
        detailsTextView.setInset(0);
        detailsTextView.setFrame(new Rect(Skin.CHANNEL_LIST_ITEM_DETAILS_FRAME));
        addSubview(detailsTextView);

        channelIconView = new ChannelIconView();
        // Keeps the icon view's own size and only moves its origin.
        channelIconView.setFrame(channelIconView.frame().setOrgin(Skin.CHANNEL_LIST_ITEM_ICON_POSITION));
        addSubview(channelIconView);
    }

	public void setContentToDisplay(Channel c)
    {
		this.channel = c;

		// c must not be null.
		headerView.setText(this.channel.getName());
		Epg.EpgProgram epgProgram = ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId(this.channel.getId());
		String channelDescription = c.getDescription();
		// Programme name first, then description, else empty text, so a reused row never keeps the
		// previous channel's text.
		if (epgProgram != null && epgProgram.programName != null) {
			detailsTextView.setText(epgProgram.programName);
		}
        else if (channelDescription != null) {
			detailsTextView.setText(channelDescription);
		}
		else {
			detailsTextView.setText("");
		}

        headerView.setNeedsDisplay();
        detailsTextView.setNeedsDisplay();
        channelIconView.updateChannelToDisplay(c);
    }

    public void setOrder(int order) {
        channelIconView.updateChannelFavouriteNumber(order);
    }

	public void drawInRect(MelterelGraphics g, Rect rect) {
		Rect clip = g.getClipRect();
		g.setClipRect(rect);
		g.setColor(this.highlight ? 0xFF99CCE1 : 0xFFE1E5E8);
		g.fillRect(this.frame);

		if (this.highlight) {
			g.setColor(0xFF45A2B6);
			g.drawRect(this.frame.x, this.frame.y, this.frame.width - 1, this.frame.height - 1);
		}

		// Subviews are drawn after the background and border so they appear on top.
		super.drawInRect(g, rect);
		g.setClipRect(clip);
	}

	public void deactivateTickers() {
		detailsTextView.setActive(false);
	}
}
