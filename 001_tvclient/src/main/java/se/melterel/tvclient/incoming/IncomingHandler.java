package se.melterel.tvclient.incoming;

import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.notificationcenter.Observer;
import se.melterel.tvclient.util.Log;

/**
 * Handles incoming events by notifications that these have occurred
 */
public class IncomingHandler implements Observer {
	
	public static final int PAUSEAPP = 0;
	public static final int STARTAPP = 1;
	public static final int SHOWNOTIFY = 2;
	public static final int HIDENOTIFY = 3;
	public static final int STARTBUFFERING = 4;
	public static final int STOPBUFFERING = 5;
	
	/**
	 * The order matches the constants above: index 0 is "pauseApp", and so on up to 5.
	 */
	private String[] events = { "pauseApp", "startApp", "showNotify", "hideNotify", "startBuffering", "stopBuffering" };


	public IncomingHandler() {
	    // Only these two notifications are observed, so only SHOWNOTIFY and HIDENOTIFY come from
	    // notifications.
	    NotificationCenter.defaultCenter().addObserver(this, "ShowNotify", null);
        NotificationCenter.defaultCenter().addObserver(this, "HideNotify", null);
	}
	
	/**
	 * Logs an incoming event.
	 * @param ne The id of the event happening.
	 */
	public void eventReceived(int ne) {
	    // ne must be 0 to 5. Any other value throws ArrayIndexOutOfBoundsException.
	    Log.log(8388608L,"Incoming event from " + events[ne]);
	}
	
	/**
	 * Handle a notification
	 * @param notification The notification to handle
	 */
	public void notifiedWithNotification(Notification notification) {

	    String name = notification.name();
		if ( "ShowNotify" == name ) {
			eventReceived(SHOWNOTIFY);
		}
		else if ( "HideNotify" == name) {
			eventReceived(HIDENOTIFY);
		}
    }
}
