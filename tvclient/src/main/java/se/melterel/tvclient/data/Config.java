package se.melterel.tvclient.data;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.screen.tab.store.availablein.AvailableInStoreWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * 
 *         DESCRIPTION: Configuration information, session related
 */
public class Config {

    /**
     * Local minus server time in milliseconds. It stays 0 until setServerTime parses a value. For
     * example, with local 1,000,500 and server 1,000,000 it is 500, so server time = local time -
     * 500.
     */
    private long serverTimeDiff = 0;
    private String token;
    private String startupChannelId = "-1";
    private String baseUrl;
    private String epgURL;
    private String ninVersion;
    private String ninURL;
    private String ninMenu = "9999";
    private String slideShowUrl;
    private String contentInfoUrl;
    private Interval contentInfoUpdateInterval;
    private String restartStreamUrl;
    private String promotionSvgUrl;
    private String contentOfferingsUrl;
    private String userDialogUrl;
    private String interactivityServerUrl;
    private String stopSessionUrl;
    private String userAgent;

    // Default to GMT 0
    private String TimeZone = "GMT+00:00";

    private String uid;
    private String streamingUrl;
    private CurrentContent currentContent;
    private String displayText = "";

    // Modify server url if it is "wesley"
    private String wesleyfyUrl(String url) {
        // Adds ".jsp" whenever "wesley" occurs anywhere in the URL, host included. Within this
        // class only getInitUrl passes through here.
        if (url.indexOf("wesley") != -1)
            return url + ".jsp";
        return url;
    }

    /**
     * Observable that notifies its observers periodically.
     */
    public static class Interval extends ObservableData {
        /**
         * One Timer is shared by every Interval, so all notifications run on its single thread. A
         * slow observer delays every other Interval.
         */
        private static Timer timer = null;

        static {
            timer = new Timer();
        }

        private TimerTask ttask = null;
        /**
         * 300,000 ms.
         */
        private final static int MINIMUM_REFRESH_TIME = 5 * 60000; // miliseconds
                                                                   // = 5*60 sec
                                                                   // = 5 min

        public Interval(int intervall) {

            // Zero or a negative interval schedules nothing, so this Interval never notifies its
            // observers.
            if (intervall > 0) {
                ttask = new TimerTask() {
                    public void run() {
                        // An exception escaping a TimerTask cancels the java.util.Timer. Catching
                        // it here keeps the shared timer alive for all other Intervals.
                        try {
                            notifyObservers();
                        } catch (Exception e) {
                            Log.exception(this, e);
                        }
                    }
                };

                // The first delay and the period are both raised to at least five minutes. For
                // example, 60000 gives a first run at 300000 ms and then one every 300000 ms.
                // Fixed-rate scheduling runs missed executions in quick succession after a delay.
                timer.scheduleAtFixedRate(ttask, Math.max(intervall, MINIMUM_REFRESH_TIME), Math
                        .max(intervall, MINIMUM_REFRESH_TIME));
            }
        }
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setContentInfoUpdateInterval(int contentInfoUpdateInterval) {
        // Each call schedules a fresh task and cancels the previous Interval's, so observers
        // attached to a previously returned Interval get no more notifications.
        if (this.contentInfoUpdateInterval != null && this.contentInfoUpdateInterval.ttask != null) {
            this.contentInfoUpdateInterval.ttask.cancel();
        }
        this.contentInfoUpdateInterval = new Interval(contentInfoUpdateInterval);
    }

    public Interval getContentInfoUpdateInterval() {
        return this.contentInfoUpdateInterval;
    }

    /**
     * Returns a Event Data Server URL for data for a list of Channels
     */
    public String getEpgUrl(String[] channelIds, long startTime, long stopTime) {
        // Without an EPG URL this returns null, and callers must handle that.
        if (epgURL != null) {
            StringBuffer httpParams = new StringBuffer(epgURL);
            httpParams.append("?lang=");
            httpParams.append(ServiceRegistry.instance().getLocalConfiguration().getLanguage());
            httpParams.append("&channel_id=");
            // Ids are joined with "%3B", the URL-encoded ';'. For example, {"1","2"} gives
            // channel_id=1%3B2. An empty array leaves channel_id empty.
            for (int i = 0; i < channelIds.length; i++) {
                if (i > 0) {
                    httpParams.append("%3B");
                }
                httpParams.append(channelIds[i]);
            }
            httpParams.append("&start_time=");
            httpParams.append(startTime);
            httpParams.append("&stop_time=");
            httpParams.append(stopTime);
            return httpParams.toString();
        }
        return null;
    }

    /**
     * Returns a Event Data Server URL for data for a specific Channel
     */
    public String getEpgUrl(String channelId, long startTime, long stopTime) {
        if (epgURL != null) {
            StringBuffer httpParams = new StringBuffer(epgURL);
            httpParams.append("?lang=");
            httpParams.append(ServiceRegistry.instance().getLocalConfiguration().getLanguage());
            httpParams.append("&channel_id=");
            httpParams.append(channelId);
            httpParams.append("&start_time=");
            httpParams.append(startTime);
            httpParams.append("&stop_time=");
            httpParams.append(stopTime);
            return httpParams.toString();
        }
        return null;
    }

    /**
     * @param url
     *            URL of Event Data Server
     */
    public void setEpgUrl(String url) {
        epgURL = url;
    }

    /**
     * @return NiN URL
     */
    public String getNinURL() {
        return ninURL;
    }

    /**
     * @param url
     *            NiN URL
     */
    public void setNinUrl(String url) {
        ninURL = url;
    }

    /**
     * @param ninVer
     */
    public void setNinVersion(String ninVer) {
        ninVersion = ninVer;
    }

    /**
     * @return NiN version
     */
    public String getNinVersion() {
        return ninVersion;
    }

    /**
     * @return String NiN Menu
     */
    public String getNinMenu() {
        return ninMenu;
    }

    /**
     * @param s
     *            String NiN Menu
     */
    public void setNinMenu(String s) {
        ninMenu = s;
    }

    /**
     * @return the promotion SVG URL on the CMS
     */
    public String getPromotionSvgUrl() {
        return promotionSvgUrl;
    }

    /**
     * @param promotionSvgUrl
     *            Promotion SVG URL on the CMS
     */
    public void setPromotionSvgUrl(String promotionSvgUrl) {
        this.promotionSvgUrl = promotionSvgUrl;
    }

    /**
     * @return URL Slideshow data from server
     */
    public String getSlideShowUrlWithLang() {
        if (slideShowUrl != null) {
            StringBuffer tmp = Utils.urlAppendParameter(slideShowUrl, "lang", ServiceRegistry.instance().getLocalConfiguration().getLanguage());
            int slideshowId = ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().id;
            // An id of -1 means no slideshow group, and the parameter is then left out.
            if (slideshowId != -1) {
                tmp = Utils.urlAppendParameter(tmp, "slideshow_group_id", Integer.toString(slideshowId));
            }
            return tmp.toString();
        }
        // Only reached when slideShowUrl is null, so this returns null.
        return slideShowUrl;
    }

    /**
     * 
     * @param url
     *            Slideshow data from server
     */
    public void setSlideShowUrl(String url) {
        slideShowUrl = url;
    }

    /**
     * @return the user token
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param token
     *            the user token
     */
    public void setUid(String token) {
        this.uid = token;
    }

    /**
     * @return the streamingUrl
     */
    public String getStreamingUrl() {
        return this.streamingUrl;
    }

    /**
     * @param streamingUrl
     *            the streamingUrl to set
     */
    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    public long getServerLocalTimeDiff() {
        return serverTimeDiff;
    }

    /**
     * Set the current GMT time of server.
     * 
     * @param serverTime
     *            The time on the server in Gregorian calendar (long, as number
     *            of milliseconds since January 1, 1970, 00:00:00 GMT
     */
    public void setServerTime(String serverTime) {
        try {
            Date server = new Date(Long.parseLong(serverTime));
            Date local = new Date();

            // A positive value means the local clock is ahead of the server.
            this.serverTimeDiff = local.getTime() - server.getTime();
        } catch (Exception e) {
            Log.log(Log.EXCEPTION, "Invalid server time: " + serverTime);
        }
    }

    /**
     * @return the currentChannel
     */
    public CurrentContent getCurrentContent() {
        // Created on first use, so this getter never returns null.
        if (currentContent == null) {
            this.currentContent = new CurrentContent();
        }
        return this.currentContent;
    }

    /**
     * The id of the startup channel at re/start of app.
     */
    public String getStartupChannelId() {
        return startupChannelId;
    }

    public void setStartupChannelId(String startupChannelId) {
        this.startupChannelId = startupChannelId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setInteractivityServerUrl(String interactivityServerUrl) {
        this.interactivityServerUrl = interactivityServerUrl;
    }

    /**
     * @return the interactivity server URL, with current context parameters set
     */
    public String getInteractivityRequestUrl() {
        if (null != interactivityServerUrl) {
            String language = ServiceRegistry.instance().getLocalConfiguration().getLanguage();
            StringBuffer urlToUse = Utils.urlAppendParameter(interactivityServerUrl, "lang", language);

            // Get current context
            Controller controller = RichMediaMIDlet.instance().tController;
            Content contentWatched = getCurrentContent().getCurrentContent();
            boolean epgBrowsed = controller.getGuideScreenController().isShowingEpgWindow();

            Window w = ServiceRegistry.instance().getWindowServer().getTopmostWindow();

            // instanceof is false for a null topmost window.
            boolean storeAvailableInBrowsed = w instanceof AvailableInStoreWindow;

            // add channel parameter if needed
            String channelId = "-1";
            // Priority order: the browsed EPG channel, then the store window's channel, then the
            // watched content, but only while the player runs. Otherwise "-1" is sent.
            if (epgBrowsed) {
                channelId = controller.getGuideScreenController().getBrowsedChannelId();
            }
            else if (storeAvailableInBrowsed) {
                channelId = ((AvailableInStoreWindow) w).getChannelIdScreenIsShowedFor();
            }
            else if (contentWatched != null && ServiceRegistry.instance().getPlayer().isRunning()) {
                channelId = contentWatched.getEcdsId();
            }
            urlToUse = Utils.urlAppendParameter(urlToUse, "channel_id", channelId);

            return urlToUse.toString();
        }

        return null;
    }

    /**
     * @return the TimeZone
     */
    public String getTimeZone() {
        return this.TimeZone;
    }

    /**
     * @param timeZone
     *            the TimeZone to set
     */
    public void setTimeZone(String timeZone) {
        this.TimeZone = timeZone;
    }

    public String getInitUrl() {
        // A null baseUrl yields "null/init".
        return wesleyfyUrl(baseUrl + "/init");
    }

    public String getContentOfferingUrl(Content c) {
        // The instanceof test is false only for null, so a null argument returns null.
        if (c instanceof Content && contentOfferingsUrl != null) {
            String contentBaseUrl = Utils.urlAppendParameter(contentOfferingsUrl, "lang", ServiceRegistry.instance().getLocalConfiguration().getLanguage()
                    .toString()).toString();
            // A Channel is sent as channel_id, and any other Content as bundle_id. The "&" follows
            // the lang parameter added just above.
            return contentBaseUrl + (c instanceof Channel ? "&channel_id=" : "&bundle_id=") + c.getId();
        }
        return null;
    }

    public String getContentOfferingUrlForFolderWithChannelContext(Folder f, Channel c) {
        /*
         * The folder's offering url carries one or more bundle ids; the
         * channel id is appended to it as the view_channel parameter.
         */
        String offerUrl = getContentOfferingUrl(f);
        // c must be non-null, or c.getId() throws. Without an offering URL this returns null.
        if (offerUrl != null)
            offerUrl = offerUrl + "&view_channel=" + c.getId();

        return offerUrl;
    }

    /**
     * For a certain MI Dialog id, it return a full url for that dialog.
     * 
     * @param dialogId
     */
    public String getUserDialogUrl(String dialogId) {
        if (userDialogUrl != null) {
            // dialogId is appended as given, without encoding.
            return Utils.urlAppendParameter(userDialogUrl, "lang", ServiceRegistry.instance().getLocalConfiguration().getLanguage().toString()).toString()
                    + "&dialog_id=" + dialogId;
        }
        return null;
    }

    /**
     * Gets the channel stream restart URL.
     */
    public String getRestartStreamUrl() {
        return restartStreamUrl;
    }

    public void setRestartStreamUrl(String url) {
        restartStreamUrl = url;
    }

    public void setContentOfferingsUrl(String url) {
        contentOfferingsUrl = url;
    }

    public void setUserDialogUrl(String url) {
        userDialogUrl = url;
    }

    public void setContentInfoUrl(String url) {
        contentInfoUrl = url;
    }

    public String getContentInfoUrlWithLang() {
        if (contentInfoUrl != null) {
            return Utils.urlAppendParameter(contentInfoUrl, "lang", ServiceRegistry.instance().getLocalConfiguration().getLanguage()).toString();
        }
        return null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStopSessionUrl(String url) {
        stopSessionUrl = url;
    }

    public String getStopSessionUrlWithLang() {
        if (stopSessionUrl != null) {
            return Utils.urlAppendParameter(stopSessionUrl, "lang", ServiceRegistry.instance().getLocalConfiguration().getLanguage()).toString();
        }
        return null;
    }

    public void setDisplayText(String assetName) {
        this.displayText = assetName;
    }

    public String getDisplayText() {
        // Only the empty string falls back to localized text 202. A null displayText is returned
        // as null.
        return "".equals(displayText) ? ServiceRegistry.instance().getLocalization().getString(LocalizationData.TV_LOADING) : displayText;
    }

}
