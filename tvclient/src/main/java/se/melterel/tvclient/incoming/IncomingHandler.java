/*
 * Turns "ShowNotify" and "HideNotify" notifications from the default notification center into
 * integer event codes and logs each one by name. On a show event it also refreshes the topmost
 * window, either its tickers or its display, depending on the window's type.
 */
package se.melterel.tvclient.incoming;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.notificationcenter.Observer;
import se.melterel.tvclient.util.Log;

/**
 * Receiver for events.
 * 
 * This handles incoming show/hide notifications and logs the events.
 * 
 */
public class IncomingHandler implements Observer {
	public static final int PAUSEAPP		= 0;
	public static final int STARTAPP 		= 1;
	public static final int SHOWNOTIFY 		= 2;
	public static final int HIDENOTIFY 		= 3;
	public static final int STARTBUFFERING 	= 4;
	public static final int STOPBUFFERING 	= 5;

	/**
	 * Each index matches the constant above, so events[e] names the code; an e outside 0 to 5
	 * throws at the log call.
	 */
	private String[] events = new String[] {
			"pauseApp",
			"startApp",
			"showNotify",
			"hideNotify",
			"startBuffering",
			"stopBuffering"
	};

	public IncomingHandler() {
		NotificationCenter.defaultCenter().addObserver(this,
				"ShowNotify", null);
		NotificationCenter.defaultCenter().addObserver(this,
				"HideNotify", null);
	}

	public void eventReceived(int e) {
		// Only SHOWNOTIFY drives window actions; HIDENOTIFY is only logged.
		if (e == SHOWNOTIFY) {
			try {
				// When the topmost window is not this type, the cast throws and is caught, so the
				// matching block alone acts.
				ChannelsWindow topmostWindow = (ChannelsWindow) ServiceRegistry
						.instance()
						.getWindowServer()
						.getTopmostWindow();
				topmostWindow
						.activateTickersForCurrentlySelectedItem();

			} catch (Exception e1) {
				// Exceptions in here will most likely be
				// ClassCastExceptions. No two ways about that.
			}

			try {
				TVWindow topmostWindow = (TVWindow) ServiceRegistry
						.instance()
						.getWindowServer()
						.getTopmostWindow();
				topmostWindow.display();
			} catch (Exception e2) {
				//Exceptions in here will most likely be ClassCastExceptions. No two ways about that.
			}
		}
		Log.log(Log.INCOMING, "Incoming event from "
				+ events[e]);
	}

	public void notifiedWithNotification(Notification notification) {
		String name = notification.name();
		// == compares references, so this matches only when the name is the same String instance
		// as the literal.
		if ("ShowNotify" == name) {
			eventReceived(SHOWNOTIFY);
		} else if ("HideNotify" == name) {
			eventReceived(HIDENOTIFY);
		}
	}
}
