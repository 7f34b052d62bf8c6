/*
 * Watches the current interactivity event and, when it is a form whose screen size is split, shows
 * that event's first view in a new split-screen window. The constructor registers on the data
 * provider's current-event observable, and update reads the event back from the registry rather
 * than from its argument. The one window field holds the latest window. A replacement is brought
 * to the front before the old one closes, isDisplayingSplitScreenInteractivity reports whether the
 * field is non-null, and closeWindow closes and clears it.
 */
package se.melterel.tvclient.gui.interactivity;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.interactivity.InteractivityEvent;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.util.Log;

/**
 * This class is responsible for popping up split-screen interactivity. Creates
 * a SplitScreenSVGWindow and shows it.
 */
public class SplitScreenInteractivityHandler implements Observer {
	private SplitScreenSVGWindow splitScreenInteractivitySVGWindow;

	public SplitScreenInteractivityHandler() {
		ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().observerve(this);
	}

	// Implements Observer
	public void update(ObservableData aData) {
		InteractivityEvent event = ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().get();

		if (event == null) {
			return;
		}

		if (!"form".equals(event.getType())) {
			return;
		}

		if (!"split".equals(event.getScreensize())) {
			return;
		}

		SVGWindow oldWindow = splitScreenInteractivitySVGWindow;

		// The first view must be a UserDialogView, or the cast fails.
		UserDialogView userDialogView = (UserDialogView) event.getEventViews().firstElement();
		if (userDialogView != null) {
			Log.log(Log.INTERACTIVITY, "Showing split screen interactivity window.");
			splitScreenInteractivitySVGWindow = new SplitScreenSVGWindow(userDialogView);
			splitScreenInteractivitySVGWindow.makeKeyAndOrderFront();
			// A first window needs no reactivation, since no window was closed over it.
			if (oldWindow != null) {
				oldWindow.close();
				// Closing deactivates the old window's views, the shared dialog view too
				splitScreenInteractivitySVGWindow.setActive(true);
				splitScreenInteractivitySVGWindow.display();
			}
			RichMediaMIDlet.instance().tController.getInteractivityController().processUserDialogRootCommmands(
					userDialogView);

		}
	}

	public boolean isDisplayingSplitScreenInteractivity() {
		return splitScreenInteractivitySVGWindow != null;
	}

	public void closeWindow() {
		if (splitScreenInteractivitySVGWindow != null) {
			splitScreenInteractivitySVGWindow.close();
			splitScreenInteractivitySVGWindow = null;
		}
	}
}
