package se.melterel.tvclient.player;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VideoControl;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.util.Log;

/**
 * Contains player setup done around starting the player.
 */
class TVPlayerAdaptation {
	/**
	 * Method called before the start() method of the player is called. Sets up the video control and keeps the video
	 * hidden off screen.
	 */
	static void onPreStartPlayer() {
		// The video is bound to whatever displayable is current at start time.
		Displayable canvas = Display.getDisplay(RichMediaMIDlet.instance()).getCurrent();

		VideoControl videoControl = (VideoControl) ((Controllable) ServiceRegistry.instance().getPlayer()
				.getPlayer()).getControl("VideoControl");
		if (videoControl != null) {
			// initDisplayMode can be called only once per video control, so a mode change needs a
			// new player.
			if (ServiceRegistry.instance().getPlayer().isFullscreen()) {
				videoControl.initDisplayMode(81, canvas);
			} else {
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
			}
			// Kept hidden off screen until show() positions it.
			videoControl.setDisplayLocation(Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height);
			videoControl.setVisible(false);

			Log.log(Log.TV_PLAYER | Log.INFO, "Pre-start video control setup finished");
		}

	}

	/**
	 * Method called after the start() method of the player is called. Asks the window server to redraw.
	 */
	static void onPostStartPlayer() {
		Log.log(Log.TV_PLAYER | Log.INFO, "Instructing Window server to redraw.");
		ServiceRegistry.instance().getWindowServer().display();
	}
}
