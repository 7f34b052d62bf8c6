/*
 * Builds the status bar contents and keeps them current. An optional clock is refreshed by a timer
 * task on minute boundaries. A mute icon is shown or removed when the player reports a mute
 * change. The view registers itself with the player at construction and leaves every other player
 * callback empty.
 */
package se.melterel.tvclient.gui.statusbar;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.player.TVPlayerListener;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

public class StatusBarView extends View implements TVPlayerListener
{
	/**
	 * Built once in the constructor; it is a subview only while the player is muted.
	 */
	private ImageView muteIconView;
	
	public StatusBarView()
	{
		setFrame(new Rect(Skin.STATUSBAR_FRAME));
		setBackgroundColor(Colors.STATUSBAR_BACKGROUND);
		setBackgroundImage(Images.getStatusBarBackground());
		setDrawsBackground(true);
		
		// Skins without a clock frame get no clock and no timer task.
		if(Skin.STATUSBAR_CLOCK_FRAME != null) {
			final TextView clock = new TextView();
			clock.setFrame(new Rect(Skin.STATUSBAR_CLOCK_FRAME));
			clock.setFont(Fonts.NORMAL_BOLD);
			clock.setTextColor(Colors.TEXT_GREY);
			clock.setAlignment(Graphics.HCENTER);
			clock.setText(Utils.getFormatedTime(Utils.getTime()));
				
			addSubview(clock);
			
			// If the clock is 45000 ms into the current minute, the start delay is 60000 - 45000 =
			// 15000 ms, so each later update lands at the start of a minute.
			TimerTask tt = new TimerTask() {
				public void run() {
					// Errors are logged inside the task, because an exception escaping a
					// java.util.Timer task ends that timer and would stop later updates.
					try {
						clock.setText(Utils.getFormatedTime(Utils.getTime()));
						clock.setNeedsDisplay();
					}
					catch (Exception e) {
						Log.exception(StatusBarView.class, e);
					}
				}
			};
			// First update on the next full minute, then once every minute
			timer.scheduleAtFixedRate(tt, 60000 - Utils.currentTimeMillis() % 60000, 60000);
		}
		
		muteIconView = new ImageView(new Rect(Skin.STATUSBAR_MUTE_ICON_FRAME), Images.getStatusBarMuteIcon());
		
		// Registration comes last, after the mute icon exists, since a mute callback needs it.
		ServiceRegistry.instance().getPlayer().addTVPlayerListener(this);
	}
	
	public void playerDroppedFromStream() {
	}

	/**
	 * Each call adds or removes the icon and requests a redraw; the icon's frame comes from the
	 * skin, not from this view's layout.
	 */
	public void playerMuteStateChanged(boolean isMuted) {
		if (isMuted) {
			addSubview(muteIconView);
			setNeedsDisplay();
		}
		else {
			removeSubview(muteIconView);
			setNeedsDisplay();
		}
	}

	public void playerStarted() {
	}
	public void playerIsStarting() {
	}
	public void badNinRespons() { 
	}
	public void playerIsAttemptingToSwitchChannel(Channel toChannel) {
	}
	public void playerStopped() {
	}
	public void playerSwitchChannelAttemptFailed(Channel toChannel) {
	}
}
