/*
 * Keeps the screen area where the TV player shows its video, and keeps the player's shown or
 * hidden state in step with this view's active flag and its private hide flag. setActive hides the
 * player when the view goes inactive or when the window server locks drawing. showTv shows the
 * player in this view's frame or hides it, but only while the view is active and drawing is
 * unlocked, and it forces a canvas repaint straight after. The hide flag, set by showTv and by
 * both hideAndRepaint methods, decides in drawInRect whether the area is left to the running
 * player or painted with the background image or colour.
 */
package se.melterel.tvclient.gui;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.tab.tv.FullScreenController;
import se.melterel.tvclient.gui.windowing.ApplicationCanvas;
import se.melterel.tvclient.player.TVPlayer;
import se.melterel.tvclient.util.Log;

/**
 * Reserves the area in which the TV player shows its video. Draws the background while the TV is hidden.
 *
 */
public class TVView extends View {
	/**
	 * True when the TV should not be seen; drawInRect then fills the area with the background
	 * colour and skips both the player and the background image.
	 */
	private boolean hide = false;
	public FullScreenController fsc= null;
	
	public TVView() {
		opaque=true;
	}
	
	/**
	 * Acts only when the flag really changes, and throws if the registry has no player yet.
	 * Becoming active never shows the player by itself; it only logs when the player is already
	 * visible, and showTv is what brings the video up.
	 */
	public synchronized void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			TVPlayer player = ServiceRegistry.instance().getPlayer();
			if (player == null) {
				throw new RuntimeException("Use of player before it has been created.");
			}
			
			if (!active || ServiceRegistry.instance().getWindowServer().getLockDrawing()) {
				Log.log(Log.TV_PLAYER | Log.INFO, "TVView made unactive, hiding TV.");
				player.hide();
				// Marks the parent dirty and redraws, so the views paint over the area the video
				// used to cover.
				parent.setNeedsDisplay();
				ServiceRegistry.instance().getWindowServer().redraw();
			} else if (active && player.isPlayerVisible()) {
				Log.log(Log.TV_PLAYER | Log.INFO, "TVView made active, TV already visible in " + frame + ".");
			}
		}
	}
	
	public synchronized void showTv(boolean show) {
		// The wish is stored even when nothing else happens below, so a later drawInRect still
		// honours it.
		hide = !show;
		if (active && !ServiceRegistry.instance().getWindowServer().getLockDrawing()) {
			TVPlayer player = ServiceRegistry.instance().getPlayer();
			ApplicationCanvas acanvas = (ApplicationCanvas) ServiceRegistry.instance().getWindowServer().canvas();
			if (show) {
				if (player != null && !player.isPlayerVisible()) {
					parent.setNeedsDisplay();
				player.show(new Rect(frame));
				
				// Asks for a repaint and then has pending repaints serviced at once, so the screen
				// changes together with the player.
				acanvas.repaint();
				acanvas.serviceRepaints();
				}
			} else {
				if (player != null && player.isPlayerVisible()) {
					parent.setNeedsDisplay();
					player.hide();				
				acanvas.repaint();
				acanvas.serviceRepaints();
				}	
			}
		}
	}
	
	/**
	 * Always sets hide and marks the view dirty, but only touches the player when it is visible.
	 * showTv itself does nothing unless the view is active and drawing is unlocked. Passing true
	 * also sends the TV screen window to the back.
	 */
	public void hideAndRepaint(boolean tvMadeInvisible) {
		hide = true;
		setNeedsDisplay();
		if(ServiceRegistry.instance().getPlayer().isPlayerVisible()) {
			showTv(false);
			if (tvMadeInvisible) {
			    ServiceRegistry.instance().getController().getTvScreenWindow().orderBack();
			}
			ApplicationCanvas acanvas = (ApplicationCanvas) ServiceRegistry.instance().getWindowServer().canvas();
			acanvas.repaint();
			acanvas.serviceRepaints();
		}
	}
	
	/**
	 * Same flag and immediate repaint as hideAndRepaint, but it never touches the player or the TV
	 * screen window.
	 */
	public void hideAndRepaintActive() {
		hide = true;
		setNeedsDisplay();
		ApplicationCanvas acanvas = (ApplicationCanvas) ServiceRegistry.instance().getWindowServer().canvas();
		acanvas.repaint();
		acanvas.serviceRepaints();
	}
	
	public void drawInRect(MelterelGraphics g, Rect r) {
		// The clip is narrowed to r for the drawing and restored at the end. While the player runs
		// and hide is false, nothing is painted here; a canvas repaint is requested instead, so
		// the area stays free for the video.
		Rect old = g.getClipRect();
		g.setClipRect(r);
		TVPlayer player = ServiceRegistry.instance().getPlayer();
		if (player.isRunning() && !hide) {
			ServiceRegistry.instance().getWindowServer().canvas().repaint();
			

		} else if (!hide && backgroundImage!=null) {			
			g.drawImageRectCenterdInRect(backgroundImage, frame, frame);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(r);
		}
		g.setClipRect(old);
	}
}
