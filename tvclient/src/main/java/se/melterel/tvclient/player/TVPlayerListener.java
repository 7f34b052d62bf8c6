package se.melterel.tvclient.player;

import se.melterel.tvclient.data.Channel;

/**
 * Callbacks run synchronously on the calling thread, in the order listeners were added.
 */
public interface TVPlayerListener {

	// This method is called from within attemptToSwitchChannel
	public void playerIsStarting();

	public void playerIsAttemptingToSwitchChannel(Channel channel);

	public void playerSwitchChannelAttemptFailed(Channel channel);

	// called after the player has been started
	public void playerStarted();

	/**
	 * Fired on a stream ERROR and whenever startPlayer fails.
	 */
	public void playerDroppedFromStream();

	public void playerStopped();

	public void playerMuteStateChanged(boolean muted);

	public void badNinRespons();

}
