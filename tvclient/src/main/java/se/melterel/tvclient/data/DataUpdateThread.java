/*
 * Runs a one-shot background startup sequence, then reacts to the content info refresh interval.
 * run waits 1 s and calls initialRun. initialRun requests EPG for visible channels that lack a
 * current or next program. It then starts the slide show, interactivity and promotion requests and
 * registers this thread as an observer of the interval. After a further 25 s, run processes the
 * slide show. From then on, each interval notification arrives in update, which fetches the
 * content info URL.
 */
package se.melterel.tvclient.data;

import java.util.Vector;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * This class is a thread to perform initial update (initialRun) of the model and updates due to content info update interval (update).
 * 
 * The observer/observable pattern is used for this class. Init of the class should look like this:
 * 
 * 		ServiceRegistry.instance().getDataProvider().getConfig().getContentInfoUpdateInterval().addObserver(this);
 */
public class DataUpdateThread extends Thread implements Observer {

	public DataUpdateThread() {
	}

	/**
	 * Loads the initial data and attaches to the content info update interval.
	 */
	protected void initialRun() {
		Log.log(Log.STJARNAS | Log.INFO, "DUT - Initial run");
		Config dp = ServiceRegistry.instance().getDataProvider().getConfig();
		//Load EPG for the channels that have no current and next program yet.
		try {
			// Wrapped on its own so that an EPG failure still lets the slide show, interactivity,
			// promotion and observer registration steps run.
			updateEpgAllChannels();
		} catch (Exception e) {
			Log.exception(this, e);
		}
		if (dp.getSlideShowUrlWithLang() != null) {
			ServiceRegistry.instance().getComm().processUrl(dp.getSlideShowUrlWithLang(), 0);
		}
		if (dp.getInteractivityRequestUrl() != null) {
			String urlWithParams = dp.getInteractivityRequestUrl();
			ServiceRegistry.instance().getComm().processUrlASync(urlWithParams);
			Log.log(Log.INTERACTIVITY | Log.INFO, "Making startup HTTP interactivity call to: '" + urlWithParams + "'");
		}
		// Skips both a null and an empty URL, whereas the two checks above test only for null.
		if(dp.getPromotionSvgUrl()!=null && !"".equals(dp.getPromotionSvgUrl())) {
			RichMediaMIDlet.instance().tController.getNewsWindow().setUserDialogToDisplay(dp.getPromotionSvgUrl());
		}

		//Attatch to the content info update interval.
		if (ServiceRegistry.instance().getDataProvider().getConfig().getContentInfoUpdateInterval() != null) {
			// Registration comes last, so no interval notification can reach update before the
			// startup requests have been issued.
			ServiceRegistry.instance().getDataProvider().getConfig().getContentInfoUpdateInterval().addObserver(this);
			Log.log(Log.INFO, "DUT - Content info update interval activated");
		}
	}
	
	private void initialRunDelayed() {
		ServiceRegistry.instance().getDataProvider().getSlideShow().process();
	}

	public void run() {
		try {
			Thread.sleep(1000);
			initialRun();
			// An exception thrown by initialRun outside its guarded EPG step falls into the catch
			// below and skips the delayed slide show step.
			Thread.sleep(25*1000);
			initialRunDelayed();
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}

	public void update(ObservableData source) {
		Log.log(Log.STJARNAS | Log.INFO, "DUT - Update due to - "+source);
		Config dp = ServiceRegistry.instance().getDataProvider().getConfig();
		// Identity check: only the exact interval object returned by the current config is
		// accepted. Any other source is logged as an error and ignored.
		if (source instanceof Config.Interval && source == dp.getContentInfoUpdateInterval()) {
			ServiceRegistry.instance().getComm().processUrl(dp.getContentInfoUrlWithLang(), 0);
		} else {
			Log.log(Log.STJARNAS | Log.ERROR, "DUT - Illegal state");
		}
	}
	
  private void updateEpgAllChannels() {
  	Vector allChannels = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
  	Vector channels = new Vector();
  	// Keeps the sorted order of the visible channels and collects only those still missing a
  	// current or a next program.
  	for (int i = 0; i < allChannels.size(); i++) {
  		Channel ch = (Channel)allChannels.elementAt(i);
  		if (!hasEpgDataForChannel(ch.getId())) {
  			channels.addElement(ch);
  		}
  	}
  	// When every channel is already covered, no request is sent.
  	if (channels.size() > 0) {
  		String[] chIds = new String[channels.size()];
  		for (int i = 0; i < channels.size(); i++) {
  			chIds[i] = ((Channel)channels.elementAt(i)).getId();
  		}
    	long now = Utils.getTime().getTime();
    	// 24 * 60 * 60 * 1000 = 86,400,000 ms, so one combined request covers the next 24 hours
    	// for all collected ids.
    	long tomorrow = now + 24 * 60 * 60 * 1000;
	    String baseUrl = ServiceRegistry.instance().getDataProvider().getConfig().getEpgUrl(
	    		chIds, now, tomorrow);
	    Log.log(Log.EPG, "DUT - Update EPG for subscribed channels, URL: "+baseUrl);
	    ServiceRegistry.instance().getComm().processUrlASync(baseUrl, 0);
  	}
  }
  
  private boolean hasEpgDataForChannel(String channelId) {
  	// True only when both lookups succeed. A channel whose current program is the last one stored
  	// for today has no next program, so it is requested again.
  	return ((ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId(
  					channelId) != null) &&
  					(ServiceRegistry.instance().getDataProvider().getEpg().getNextProgramForChannelWithId(
  			    				channelId) != null));
  }
  
}
