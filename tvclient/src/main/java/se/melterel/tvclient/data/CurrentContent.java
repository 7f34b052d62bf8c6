/*
 * Tracks the content being watched and decides what a switch request leads to.
 * requestContentSwitch runs a chain of checks: null, availability, subscription, adult URL, codec
 * or token type, and same id. Depending on the result it shows a purchase, adult or error flow,
 * asks the server to restart the stream, or calls performContentSwitch. performContentSwitch asks
 * the player to switch and, on success, stores a clone and notifies both observer sets. The first
 * request also registers a channel-list observer that refreshes the held copy when the current
 * channel's data changes, and stops playback when its subscription lapses.
 */
package se.melterel.tvclient.data;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.screen.tab.store.availablein.PurchaseOptionsDatasource;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Data wrapper for the currently watched content.
 * 
 * 
 */
public class CurrentContent extends ObservableData {

	/**
	 * Always a copy made by clone, never the instance held in the channel list.
	 */
	private Content currentContent = null;

	/**
	 * Separate observable fired only after a successful player switch in performContentSwitch;
	 * channel-list data refreshes notify only this object's own observers, not these.
	 */
	private ObservableData currentContentObserverableData = new ObservableData() {
	};

	/**
	 * Values returned by requestContentSwitch that tell the caller which branch was taken; a null
	 * request yields 0.
	 */
	public final static int SWITCH_RESULT_CODE_NOTHING = 0;
	public final static int SWITCH_RESULT_CODE_NOT_AVAILABLE = 1;
	public final static int SWITCH_RESULT_CODE_PURCHACE_INDIVIDUALLY = 2;
	public final static int SWITCH_RESULT_CODE_PURCHASE_BUNDLE = 3;
	public final static int SWITCH_RESULT_CODE_ADULT_CHECK = 4;
	public final static int SWITCH_RESULT_CODE_DIFFERENT_CODEC_RESTART = 5;
	public final static int SWITCH_RESULT_CODE_CONTENT_SWITCHED = 6;
	public final static int SWITCH_RESULT_CODE_CONTENT_ALREADY_RUNNING = 7;

	/**
	 * Observers added here hear only about real switches, not about data changes to the channel
	 * already playing.
	 */
	public void addContentSwitchingObserver(Observer observer) {
		currentContentObserverableData.addObserver(observer);
	}

	/**
	 * Give the currently playing channel/content.
	 * 
	 * @return The current channel.
	 */
	public Content getCurrentContent() {
		return currentContent;
	}

	/**
	 * Requests a switch to the given content.
	 * 
	 * @return one of the SWITCH_RESULT_CODE_ values
	 */
	public synchronized int requestContentSwitch(Content newCurrentContent) {
		// Registers the channel-list observer lazily on the first request; the flag is set inside
		// initContentObservers, so this happens once.
		if (channelListObserverInited == false)
			initContentObservers();
		Log.log(Log.CURRENT_CONTENT | Log.INFO, "Content switch request from: "
				+ currentContent);
		Log.log(Log.CURRENT_CONTENT | Log.INFO, "                      ...to: "
				+ newCurrentContent);

		// The order of checks matters: availability comes before subscription, and subscription
		// before the adult and codec checks. Every branch after null casts to Channel, so callers
		// must pass a Channel.
		if (newCurrentContent == null) {
			Log.log(Log.CURRENT_CONTENT | Log.ERROR, "Content switch to 'null' content, "
					+ "aborting!");
			return SWITCH_RESULT_CODE_NOTHING;
		} else if (((Channel) newCurrentContent).isNotAvailable()) {
			Log.log(Log.CURRENT_CONTENT | Log.INFO, "Channel is not available.");
			ServiceRegistry.instance().getComm().processUrlASync(
					"res://error_channel_not_available.xml");
			return SWITCH_RESULT_CODE_NOT_AVAILABLE;
		} else if (!newCurrentContent.isSubscribed()) {
			// For an unsubscribed channel, the purchase options decide between opening the
			// offering URL directly and showing the window that lists bundles containing it.
			PurchaseOptionsDatasource pods = new PurchaseOptionsDatasource();
			pods.useContent(newCurrentContent);
			if (pods.isOnlyPossibleToPurchaseIndividually()) {
				String url = ServiceRegistry.instance().getDataProvider()
						.getConfig().getContentOfferingUrl(newCurrentContent);
				Log.log(Log.STORE_SCREEN,
						"Initiating purchase for channel: " + url);
				ServiceRegistry.instance().getController().getTvScreenController().playerView.hideAndRepaint(false);
				Controller.popUpWaitWindowAndLoadUrl(url);
				Utils.sleep(300);
				return SWITCH_RESULT_CODE_PURCHACE_INDIVIDUALLY;
			} else {
				Window w = RichMediaMIDlet.instance().tController
						.getStoreController().getAvailableInWindow(
								(Channel) newCurrentContent);
				ServiceRegistry.instance().getController().getTvScreenController().playerView.hideAndRepaint(true);
				w.makeKeyAndOrderFront();
				return SWITCH_RESULT_CODE_PURCHASE_BUNDLE;
			}
		} else {
			// A non-empty adult URL diverts to loading that URL, and currentContent stays
			// unchanged.
			String adultUrl = ((Channel) newCurrentContent).getAdultUrl();
			if (adultUrl != null && adultUrl.length() > 0) {
				Log.log(Log.CURRENT_CONTENT | Log.INFO, "Is adult channel with url: "
						+ adultUrl);
				Controller.popUpWaitWindowAndLoadUrl(adultUrl);
				return SWITCH_RESULT_CODE_ADULT_CHECK;
			} else if ((currentContent != null)
					&& ServiceRegistry.instance().getPlayer().isRunning()
					&& ((!((Channel) newCurrentContent).getCodecType().equals(
							((Channel) currentContent).getCodecType())) || (!((Channel) newCurrentContent)
							.getTokenType().equals(
									((Channel) currentContent).getTokenType())))) {
				// Reached only while the player runs and the codec type or token type differs from
				// the current channel's; the server is asked to restart the stream instead of
				// switching locally.
				restartStreamDueToDifferentCodecOrTokenTypes(newCurrentContent);
				return SWITCH_RESULT_CODE_DIFFERENT_CODEC_RESTART;
			} else if ((currentContent != null)
					&& (currentContent.getId() == null ? newCurrentContent.getId() == null
							: currentContent.getId().equals(newCurrentContent.getId()))) {
				// For the same id with the player stopped, nothing is returned here; control falls
				// through and the stream is restarted on the server.
				if (ServiceRegistry.instance().getPlayer().isRunning())
					return SWITCH_RESULT_CODE_CONTENT_ALREADY_RUNNING;
			}
			
			// Both fall-through cases still report CONTENT_SWITCHED, even though a stopped player
			// only triggers a server restart request here.
			if(ServiceRegistry.instance().getPlayer().isRunning() == false)
				// since playing stopped we need to restart it on server 
				restartStreamDueToStoppedPlayer(newCurrentContent);
			else
				performContentSwitch(newCurrentContent);
			return SWITCH_RESULT_CODE_CONTENT_SWITCHED;
		}
	}

	/**
	 * Builds the restart URL with event=channelSwitch and the codec and token types of the old (1)
	 * and new (2) channel. It needs a non-null currentContent, which the calling branch ensures.
	 * The spinner starts before the processUrl call.
	 */
	public void restartStreamDueToDifferentCodecOrTokenTypes(
			Content newCurrentContent) {
		String url = ServiceRegistry.instance().getDataProvider().getConfig()
				.getRestartStreamUrl();
		url += "?lang="
				+ ServiceRegistry.instance().getLocalization()
						.getLanguageCode() + "&channel_id="
				+ newCurrentContent.getId() + "&event=channelSwitch"
				+ "&codecType1="
				+ ((Channel) currentContent).getCodecType() + "&tokenType1="
				+ ((Channel) currentContent).getTokenType() + "&codecType2="
				+ ((Channel) newCurrentContent).getCodecType() + "&tokenType2="
				+ ((Channel) newCurrentContent).getTokenType();

		RichMediaMIDlet.instance().tController.getTvScreenController()
				.startSpinning();
		ServiceRegistry.instance().getComm().processUrl(url);
	}

	/**
	 * Same restart URL, but with event=startStream and no codec or token parameters; used when the
	 * player is not running.
	 */
	public void restartStreamDueToStoppedPlayer(
			Content newCurrentContent) {
		String url = ServiceRegistry.instance().getDataProvider().getConfig()
				.getRestartStreamUrl();
		url += "?lang="
				+ ServiceRegistry.instance().getLocalization()
						.getLanguageCode() + "&channel_id="
				+ newCurrentContent.getId() + "&event=startStream";

		RichMediaMIDlet.instance().tController.getTvScreenController()
				.startSpinning();
		ServiceRegistry.instance().getComm().processUrl(url);
	}

	/**
	 * Also reached from within requestContentSwitch, which holds the same monitor; synchronized
	 * methods are reentrant, so this does not deadlock.
	 */
	public synchronized void performContentSwitch(Content newCurrentContent) {
		Log.log(Log.CURRENT_CONTENT | Log.INFO, "Switching to " + newCurrentContent.toString());

		// Flags a restart before the switch attempt, so a stopped player starts again instead of
		// only changing channel.
		if (!ServiceRegistry.instance().getPlayer().isRunning())
			ServiceRegistry.instance().getPlayer().setPlayerNeedsRestart();
		if (ServiceRegistry.instance().getPlayer().attemptToSwitchChannel(
				(Channel) newCurrentContent)) {
			Log.log(Log.CURRENT_CONTENT | Log.INFO, "Channel switch suceeded.");
			// Stores a clone so that later edits to the channel list cannot change the held copy
			// silently. General observers are notified before switch observers. On failure,
			// nothing is stored or notified.
			currentContent = newCurrentContent.clone();
			notifyObservers();
			currentContentObserverableData.notifyObservers();
		} else
			Log.log(Log.CURRENT_CONTENT | Log.ERROR, "Channel switch failed for: "
					+ newCurrentContent.toString());
	}

	private boolean channelListObserverInited = false;

	private void initContentObservers() {
		channelListObserverInited = true;

		Log.log(Log.CURRENT_CONTENT | Log.INFO,
				"Observering the channel list to catch data changes in current content");
		ServiceRegistry.instance().getDataProvider().getChannelList()
				.addObserver(new Observer() {

					// Runs on every channel-list notification. It looks up the current channel by
					// id in the list; if the channel is gone, the old copy is kept.
					public void update(ObservableData od) {
						if (currentContent != null) {
							Channel content = ServiceRegistry.instance()
									.getDataProvider().getChannelList()
									.getChannel(currentContent.getId());
							if (content == null)
								return;

							// Uses Channel.equals to decide whether the data changed; if it did
							// not, nothing happens.
							if (!(content.equals(currentContent))) {
								// Subscription lost while watching: the player is stopped and
								// flagged for restart, and the wait window and the expiration
								// error are shown. Player exceptions are only logged, so the copy
								// is still refreshed.
								if (!content.isSubscribed()
										&& currentContent.isSubscribed()) {
									try {
										ServiceRegistry.instance().getPlayer()
												.stopPlayer();
										ServiceRegistry.instance().getPlayer()
												.setPlayerNeedsRestart();
									} catch (Exception e) {
										Log.exception(this, e);
									}

									Window waitWindow = Controller
											.getWaitWindow();
									waitWindow.makeKeyAndOrderFront();
									ServiceRegistry
											.instance()
											.getComm()
											.processUrlASync(
													"res://error_tmp_subscription_expiration.xml");									
								}

								Log
										.log(Log.CURRENT_CONTENT | Log.INFO,
												"Data in current content has changed from: "
														+ currentContent
																.toString()
														+ "\n"
														+ "                                                           to: "
														+ content.toString());
								currentContent = content.clone();
								// Notifies only this object's observers;
								// addContentSwitchingObserver observers are not told about data
								// refreshes.
								CurrentContent.this.notifyObservers();
							}
						}
					}

				});
	}
}
