/*
 * Wraps one MMAPI Player for live TV streaming. attemptToSwitchChannel either sends a navigate
 * command to the NIN URL while the current stream is healthy, or tears the player down, sends a
 * start command and builds a fresh player through startPlayer. startPlayer appends the config
 * token to the streaming URL, then realizes, prefetches and starts the player, applying any
 * pending volume and mute. The playerNeedsRestart flag links these steps: start failures, ERROR
 * events from the internal PlayerListener and orientation changes set it, so the next switch takes
 * the restart path. Registered TVPlayerListeners hear each stage.
 */
package se.melterel.tvclient.player;

import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.tab.tv.PlayerWindowInterface;
import se.melterel.tvclient.util.Log;

public class TVPlayer {

	/**
	 * Current player; null before the first start and again after stopPlayer or a restart
	 * teardown. TVPlayerAdaptation reaches it through getPlayer.
	 */
	private Player player;

	/**
	 * Listeners are notified in registration order; there is no way to remove one.
	 */
	private Vector tvPlayerListeners = new Vector();

	/**
	 * When true, the next attemptToSwitchChannel rebuilds the player instead of sending a navigate
	 * command.
	 */
	private boolean playerNeedsRestart = false;

	/**
	 * Set true only at the end of a fully successful startPlayer; hide and show refuse to act
	 * while it is false.
	 */
	boolean playerRunning = false;

	/**
	 * Set only by setMutedFromUser. While true, setMuted and setMutedWithoutNotifing leave the
	 * mute state alone.
	 */
	private boolean userHasMuted = false;

	/**
	 * Desired mute state, kept even with no player and reapplied by forceSetMuted after each
	 * start.
	 */
	private boolean muted = false;

	private boolean fullscreen = false;

	private boolean playerVisible = false;

	/**
	 * -1 means no pending level; startPlayer applies a level of 0 or more once and then resets it
	 * to -1.
	 */
	private int initialVolume = -1;

	/**
	 * Static, so it reaches the TVPlayer through ServiceRegistry rather than through an outer
	 * instance.
	 */
	private static class InternalTVPlayerListener implements PlayerListener {

		public void playerUpdate(Player player, String event, Object eventData) {
			try {
				if (player != null) {
					Log.log(Log.TV_PLAYER | Log.INFO, "TVPlayerListener received event: " + event + ": " + eventData + " state: "
							+ player.getState());
				} else {
					Log.log(Log.TV_PLAYER | Log.INFO, "TVPlayerListener received event: " + event + ": " + eventData + " state: "
							+ "(null)");
				}

				// Buffering start and stop are forwarded as numeric event codes to the registry's
				// incoming handler.
				if (event.equals(PlayerListener.BUFFERING_STARTED)) {
					ServiceRegistry.instance().getIncoming().eventReceived(4);
				} else if (event.equals(PlayerListener.BUFFERING_STOPPED)) {
					ServiceRegistry.instance().getIncoming().eventReceived(5);
				}

				else if (event.equals(PlayerListener.END_OF_MEDIA)) {
					Log.log(Log.TV_PLAYER | Log.INFO, "Received END_OF_MEDIA " + event);
				} else if (event.equals(PlayerListener.ERROR)) {
					Log.log(Log.TV_PLAYER | Log.INFO, "Received ERROR " + event);

					// An ERROR event marks the stream as dropped, which sets playerNeedsRestart
					// for the next switch.
					ServiceRegistry.instance().getPlayer().setPlayerDroppedFromStream();
				}
			} catch (Exception e) {
				// Exceptions are logged rather than thrown out of the media callback.
				Log.exception(this, e);
			}
		}
	}

	public Player getPlayer() {
		return this.player;
	}

	public TVPlayer() {
		Log.log(Log.INFO, "Creating uninitialized TV Player");
	}

	public boolean isRunning() {
		return this.playerRunning;
	}

	// Creates, realizes and starts a new player on the streaming URL.
	private boolean startPlayer() {
		boolean success = false;
		try {

			String streamUrl = ServiceRegistry.instance().getDataProvider().getConfig().getStreamingUrl();
			String token = ServiceRegistry.instance().getDataProvider().getConfig().getToken();

			Log.log(Log.TV_PLAYER | Log.INFO, "Creating player on: " + streamUrl);

			if (streamUrl != null && token != null) {
				char separator = '?';
				if (streamUrl.lastIndexOf('?') >= 0) {
					separator = '&';
				}
				streamUrl = streamUrl + separator + token;
			}

			this.player = Manager.createPlayer(streamUrl);

			this.player.addPlayerListener(new InternalTVPlayerListener());

			Log.log(Log.TV_PLAYER | Log.INFO, "Realizing player...");
			PlayerRealizer pr = new PlayerRealizer(player);
			pr.realize();

			Log.log(Log.TV_PLAYER | Log.INFO, "Prefetching player...");

			player.prefetch();
			// A loop count of -1 makes the player repeat the media indefinitely.
			player.setLoopCount(-1);

			// Runs after prefetch so the VideoControl is available; it keeps the video hidden
			// until show is called.
			TVPlayerAdaptation.onPreStartPlayer();

			if (this.initialVolume >= 0) {
				Log.log(Log.TV_PLAYER | Log.INFO, "Set initial volume level...");
				// Applied before start. It may call setMuted when the level is 0 or when it
				// unmutes.
				this.setVolumeLevel(initialVolume);
				this.initialVolume = -1;
			}

			Log.log(Log.TV_PLAYER | Log.INFO, "Starting player...");
			player.start();
			// Reapplies the stored mute state to the new player without the window and user-mute
			// checks that setMuted applies.
			forceSetMuted(this.muted);

			TVPlayerAdaptation.onPostStartPlayer();

			this.playerRunning = true;
			this.playerNeedsRestart = false;
			success = true;

			for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
				((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerStarted();
			}
		} catch (Exception e) {
			Log.exception(this, e);
		} finally {
			// playerRunning is still false after any exception before the success block, so the
			// next switch restarts the player, listeners hear playerDroppedFromStream and the error
			// page is loaded.
			if (!this.playerRunning) {
				this.playerNeedsRestart = true;
				for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
					((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerDroppedFromStream();
				}
				ServiceRegistry.instance().getComm().processUrl("res://error_start_player.xml");
			}
		}
		return success;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * Writes the field and the VolumeControl, but notifies no listener.
	 */
	private void forceSetMuted(boolean muted) {
		this.muted = muted;
		if (player != null) {

			VolumeControl volumeControl = (VolumeControl) ((Controllable) player)
					.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setMute(this.muted);
				Log.log(Log.TV_PLAYER | Log.INFO, "muted: " + this.muted);
			}
		}

	}

	/**
	 * Takes effect only while a PlayerWindowInterface is topmost and the user has not muted.
	 * Listeners are told only when a player exists, though the field changes either way.
	 */
	public void setMuted(boolean muted) {
		if (ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof PlayerWindowInterface) {
			if (!this.userHasMuted) {

				this.muted = muted;
				if (player != null) {

					VolumeControl volumeControl = (VolumeControl) ((Controllable) player)
							.getControl("VolumeControl");
					if (volumeControl != null) {
						volumeControl.setMute(this.muted);
						Log.log(Log.TV_PLAYER | Log.INFO, "muted: " + this.muted);
					}

					for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
						((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerMuteStateChanged(this.muted);
					}

				}
			}
		}
	}

	/**
	 * userHasMuted mirrors the argument, so a user unmute also lifts the lock on programmatic mute
	 * changes.
	 */
	public void setMutedFromUser(boolean muted) {

		this.muted = muted;
		this.userHasMuted = muted;

		if (player != null) {

			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setMute(this.muted);
				Log.log(Log.TV_PLAYER | Log.INFO, "muted: " + this.muted);
			}

			for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
				((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerMuteStateChanged(this.muted);
			}

		}

	}

	public void setMutedWithoutNotifing(boolean muted) {
		if (this.userHasMuted) {
			return;
		}
		this.muted = muted;
		// getControl on an UNREALIZED player throws, so the control is touched only once the
		// player is realized. No listener is notified.
		if (player != null && player.getState() != Player.UNREALIZED) {

			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setMute(this.muted);
				Log.log(Log.TV_PLAYER | Log.INFO, "muted: " + this.muted);
			}
		}

	}

	public int getVolumeLevel() {
		if (player != null) {
			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			if (volumeControl != null) {
				return volumeControl.getLevel();
			}
		}
		// 0 is returned when there is no player or no VolumeControl, the same value as a real
		// level of 0.
		return 0;
	}

	public void setVolumeLevel(int level) {
		if (player != null) {
			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			if (volumeControl != null) {
				// Clamped to the range 0 to 100; for example, 130 becomes 100 and -5 becomes 0.
				if (level < 0)
					level = 0;
				else if (level > 100)
					level = 100;
				volumeControl.setLevel(level);
				Log.log(Log.VOLUME, "Volume changed to " + level);
				// Keeps mute in step with the level: a level of 0 mutes and a positive level
				// unmutes. Both go through setMuted, so its window and user-mute checks still
				// apply.
				if (muted && level > 0) {
					setMuted(false);
				} else if (!muted && level == 0) {
					setMuted(true);
				}
			}
		}
	}

	public void setInitialVolumeLevel(int level) {
		// Stored only; the next startPlayer applies it.
		this.initialVolume = level;
	}

	public void stopPlayer() {
		// Only a PREFETCHED or STARTED player is closed. playerStopped is sent to listeners in
		// every case.
		if (player != null && (player.getState() == Player.PREFETCHED || player.getState() == Player.STARTED)) {
			Log.log(Log.TV_PLAYER | Log.INFO, "Stopping player.");
			player.close();

			this.playerRunning = false;
			this.playerVisible = false;

			// Polls every 10 ms until close has taken effect, then drops the reference.
			while (player.getState() != Player.CLOSED) {
				try {
					System.out.println("Not yet closed");
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Log.exception(this, e);
				}
			}
			this.player = null;
			System.gc();
		} else {
			Log.log(Log.TV_PLAYER | Log.WARNING, "stop() called on player that isn't ready");
		}

		for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
			((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerStopped();
		}
	}

	public void addTVPlayerListener(TVPlayerListener listener) {
		this.tvPlayerListeners.addElement(listener);
	}

	public void hide() {
		if (!playerRunning) {
			Log.log(Log.TV_PLAYER | Log.WARNING, "Attempting to hide a player which is not fully running");
			return;
		}

		if (player != null) {
			Log.log(Log.TV_PLAYER | Log.INFO, "Hiding player.");
			VideoControl videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
			if (videoControl != null) {

				// Moves the video to the screen's far corner as well as making it invisible, the
				// same placement used before start.
				videoControl.setDisplayLocation(Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height);
				videoControl.setVisible(false);
				playerVisible = false;
			}
		}
	}

	public void show(Rect rect) {
		if (!playerRunning) {
			Log.log(Log.TV_PLAYER | Log.WARNING, "Attempting to show a player which is not fully running");
			return;
		}

		if (player != null) {
			VideoControl videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
			if (videoControl != null) {
				videoControl.setDisplayLocation(rect.x, rect.y);
				try {
					// If resizing fails, the error is logged and the video is still made visible
					// at the new location with its previous size.
					videoControl.setDisplaySize(rect.width, rect.height);
					Log.log(Log.TV_PLAYER | Log.INFO, "Showing player: " + rect.toString());
				} catch (MediaException e) {
					Log.exception(this, e);
				}
				videoControl.setVisible(true);
				playerVisible = true;
			}
		}
	}

	public Rect getPlayerFrame() {
		Rect ret = null;
		// Returns null unless the player is STARTED and offers a VideoControl.
		if (player != null && player.getState() == Player.STARTED) {
			VideoControl videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
			if (videoControl != null) {
				ret = new Rect(videoControl.getDisplayX(), videoControl.getDisplayY(), videoControl.getDisplayWidth(),
						videoControl.getDisplayHeight());
			}
		}
		return ret;
	}

	public void setPlayerNeedsRestart() {
		playerNeedsRestart = true;
	}

	/**
	 * Listeners hear the drop before the running flag is cleared.
	 */
	public void setPlayerDroppedFromStream() {
		// fire playerDroppedFromStream message
		for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
			((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerDroppedFromStream();
		}

		this.playerRunning = false;

		this.setPlayerNeedsRestart();
	}

	// return true if channel switch is successful
	public boolean attemptToSwitchChannel(Channel channel) {

		// fire playerIsAttemptingToSwitchChannel message
		for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
			((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerIsAttemptingToSwitchChannel(channel);
		}

		// Fast path: the existing stream stays up and only the NIN service is told to navigate.
		if (!playerNeedsRestart) {
			// We don't need to restart the player...
			Log.log(Log.TV_PLAYER | Log.INFO, "TVPlayer, switching to: " + channel.getName());

			String baseNINUrl = ServiceRegistry.instance().getDataProvider().getConfig().getNinURL();
			String baseNINVersion = ServiceRegistry.instance().getDataProvider().getConfig().getNinVersion();
			String channelSwitchURL = baseNINUrl + "?version=" + baseNINVersion + "&cmd=navigate&key="
					+ channel.getEcdsId();
			Log.log(Log.TV_PLAYER | Log.INFO, "Switch URL:" + channelSwitchURL);
			// Cleared so that success requires setNINRespond(true) to arrive between here and the
			// check, together with a true download status.
			lastNINRespond = false;
			boolean downloadStatus = ServiceRegistry.instance().getComm().processNiNUrl(channelSwitchURL);
			if (lastNINRespond && downloadStatus) {
				return true;
			} else {
				// playerNeedsRestart stays false here, so the next attempt tries navigation again.
				ServiceRegistry.instance().getComm().processUrlASync("res://error_channel_switch.xml");
				for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
					((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerSwitchChannelAttemptFailed(channel);
				}
				return false;
			}
		} else {
			// In which case we shut down the player and start a new one
			if (this.playerVisible) {
				// Hides the video and repaints the view before the old player is torn down.
				Log.log(Log.TV_PLAYER, "Hiding player before restart");
				this.hide();
				ServiceRegistry.instance().getController().getTvScreenController().playerView.hideAndRepaintActive();
			}

			// fire playerIsStarting message
			for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
				((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerIsStarting();
			}

			Log.log(Log.TV_PLAYER | Log.INFO, "Restarting player");
			// Cleared before teardown. A failed start below sets it again, so the next switch
			// restarts too.
			this.playerNeedsRestart = false;

			// Exit existing player
			if (this.player != null) {
				Log.log(Log.TV_PLAYER | Log.INFO, "Killing previous player...");
				this.playerRunning = false;
				try {
					// stop may throw; deallocate and close still run afterwards.
					player.stop();
				} catch (MediaException e) {
					Log.exception(this, e);
				}
				this.player.deallocate();
				this.player.close();
				this.player = null;

				System.gc();

				Log.log(Log.TV_PLAYER | Log.INFO, "Previous player killed successfuly.");
			} else {
				Log.log(Log.TV_PLAYER | Log.INFO, "NOT Killing previous player as it's null...");
			}

			// Initialize NIN subsystem and stream on the appropriate channel
			String ninInitUrl = ServiceRegistry.instance().getDataProvider().getConfig().getNinURL() + "?version="
					+ ServiceRegistry.instance().getDataProvider().getConfig().getNinVersion() + "&cmd=start";
			ninInitUrl += "&menu=" + channel.getMenu() + "&key=" + channel.getEcdsId();
			lastNINRespond = false;
			boolean downloadStatus = ServiceRegistry.instance().getComm().processNiNUrl(ninInitUrl);
			if (lastNINRespond && downloadStatus) {
				// startPlayer handles its own failure by setting playerNeedsRestart, notifying
				// playerDroppedFromStream and loading the error page.
				return startPlayer();
			} else {
				// Restored so that the next attempt also takes the restart path.
				this.playerNeedsRestart = true;
				ServiceRegistry.instance().getComm().processUrlASync("res://error_start_player.xml");
				for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
					((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).playerSwitchChannelAttemptFailed(channel);
				}
				return false;
			}
		}
	}

	public boolean setFullscreen(boolean b) {
		// Always returns true. The stored flag is read by TVPlayerAdaptation to choose the display
		// mode at the next start.
		if (b != fullscreen) {
			fullscreen = b;
			return true;
		}
		return true;
	}

	public boolean orientationRestart() {
		// Forces the restart path on the current content, which is cast to Channel. On failure,
		// fullscreen is switched off.
		setPlayerNeedsRestart();
		boolean success = attemptToSwitchChannel((Channel) ServiceRegistry.instance().getDataProvider().getConfig()
				.getCurrentContent().getCurrentContent());
		if (!success) {
			fullscreen = false;
		}
		return success;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public boolean isPlayerVisible() {
		return this.playerVisible;
	}

	/**
	 * Written by setNINRespond and read after each NIN request in attemptToSwitchChannel.
	 */
	private boolean lastNINRespond = true;

	public void setNINRespond(boolean ok) {
		this.lastNINRespond = ok;
		// A false response notifies badNinRespons; a true one is only stored.
		if (!this.lastNINRespond) {
			for (int i = 0; i < this.tvPlayerListeners.size(); i++) {
				((TVPlayerListener) this.tvPlayerListeners.elementAt(i)).badNinRespons();
			}
		}
	}

}
