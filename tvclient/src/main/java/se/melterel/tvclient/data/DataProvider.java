/*
 * Holds the session's data objects. Config is built in the constructor; every other object is
 * created on the first call to its getter, and that same instance is returned afterwards.
 * getConfig, getDataUpdateThread, getInteractivityData, getEpg and getSlideShow are synchronized
 * on this provider; the other getters are not. The NiN error is the only field that is set from
 * outside and never created here.
 */
package se.melterel.tvclient.data;

import se.melterel.tvclient.data.interactivity.CurrentInteractivityEvent;
import se.melterel.tvclient.data.interactivity.InteractivityData;
import se.melterel.tvclient.data.persistence.RecordStorePersister;

public class DataProvider {
    private Config config = null;

    private Epg epg = null;
    private DataUpdateThread dut = null;
    private InteractivityData interactivityData = null;
    private ChannelList channelList = null;
    private FolderList folderList = null;

    private Slideshow slides = null;
    private CurrentError currentNiNError = null;
    private ChannelConfiguration channelConfiguration;
    private CurrentInteractivityEvent currentInteractivityEvent;

    /**
     * Identifier passed to the RecordStorePersister that backs the channel configuration.
     */
    private static final String CHANNEL_CONFIG_PERSISTENCE_ID = "chaconf";

    /**
     * Config is created eagerly, so getConfig never returns null.
     */
    public DataProvider() {
        config = new Config();
    }

    public synchronized Config getConfig() {
        return config;
    }

    public ChannelConfiguration getChannelConfiguration() {
        // Created with its persister on first use, so the record store is not touched until the
        // channel configuration is first requested.
        if (channelConfiguration == null) {
            channelConfiguration = new ChannelConfiguration(new RecordStorePersister(CHANNEL_CONFIG_PERSISTENCE_ID));
        }

        return channelConfiguration;
    }

    /**
     * @return the channelList
     */
    public ChannelList getChannelList() {
        if (channelList == null) {
            channelList = new ChannelList();
        }
        return channelList;
    }

    /**
     * @return the currentInteractivityEvent
     */
    public CurrentInteractivityEvent getCurrentInteractivityEvent() {
        if (currentInteractivityEvent == null) {
            currentInteractivityEvent = new CurrentInteractivityEvent();
        }
        return currentInteractivityEvent;
    }

    public FolderList getFolderList() {
        if (folderList == null) {
            folderList = new FolderList();
        }
        return folderList;
    }

    /**
     * Get the DataUpdateThread that takes care of the background data update.
     * @return The DataUpdateThread.
     */
    public synchronized DataUpdateThread getDataUpdateThread() {
        if (dut == null) {
            dut = new DataUpdateThread();
        }
        return dut;
    }

    /**
     * Get the InteractivityData element that handles all samplings (interactivity data).
     * @return The InteractivityData singleton.
     */
    public synchronized InteractivityData getInteractivityData() {
        if (interactivityData == null) {
            interactivityData = new InteractivityData();
        }
        return interactivityData;
    }

    public synchronized Epg getEpg() {
        if (epg == null) {
            epg = new Epg();
        }
        return epg;
    }

    public synchronized Slideshow getSlideShow() {
        if (slides == null) {
            slides = new Slideshow();
        }
        return slides;
    }
    
    /**
     * Not created lazily: the getter returns null until this is called, and passing null clears
     * it.
     */
    public void setCurrentNiNError(CurrentError currentError) {
    	currentNiNError = currentError;
    }

    public CurrentError getCurrentNiNError() {
    	return currentNiNError;
    }
}
