/*
 * Watches the current interactivity event. For a form event with full screen size, it wraps the
 * event's first view, a user dialog, in a new full screen window, brings that window to the front
 * and runs the dialog's root commands through the interactivity controller. A previous window is
 * closed only after its replacement is in front. The window field also serves as the flag read by
 * isDisplayingFullScreenInteractivity, and closeWindow clears it.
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
 * 
 * Handles updates for the full screen interactiviy event and handles displaying
 * and tearing down the full screen interactivity window.
 * 
 *
 */
public class FullScreenInteractivityHandler implements Observer {

	private SVGWindow fullScreenInteractivitySVGWindow;

    public FullScreenInteractivityHandler(){
	   ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().observerve(this);		
    }
    
	public void update(ObservableData data) {
		
		InteractivityEvent event = ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().get();	

		// Events of any other type or size leave the current window, if there is one, untouched.
		if (event != null && "form".equals(event.getType()) && "full".equals(event.getScreensize())){

			// Kept so the previous window can be closed after the replacement is already on top.
			SVGWindow oldWindow = fullScreenInteractivitySVGWindow;
			
			UserDialogView userDialogView = (UserDialogView)((event).getEventViews().firstElement());
			if(userDialogView!=null){
				Log.log(Log.INTERACTIVITY, "Showing full screen interactivity window.");
				fullScreenInteractivitySVGWindow = new FullScreenSVGWindow(userDialogView);				
				fullScreenInteractivitySVGWindow.makeKeyAndOrderFront();
				if(oldWindow != null){
					oldWindow.close();
					// Closing deactivates the old window's views, the shared dialog view too
					fullScreenInteractivitySVGWindow.setActive(true);
					fullScreenInteractivitySVGWindow.display();
				}
				RichMediaMIDlet.instance().tController.getInteractivityController().processUserDialogRootCommmands(userDialogView);
			}			
		}
	}
	
	public boolean isDisplayingFullScreenInteractivity() {
		return fullScreenInteractivitySVGWindow != null;
	}
	
	public void closeWindow() {
	
		if (fullScreenInteractivitySVGWindow != null) {
			fullScreenInteractivitySVGWindow.close();
			fullScreenInteractivitySVGWindow = null;
		}
	
	}
}
