package se.melterel.tvclient.gui.windowing;

import se.melterel.tvclient.gui.common.core.Event;

public interface WindowDelegate {
	/**
	 * Called before the window's views. Returning true does not stop the content view, but keeps
	 * the event from the button bar and focus navigation.
	 */
	public boolean eventForWindow(Event event, Window window);
	
	/**
	 * This callback will be called once a window becomes the top window (i.e. is
	 * displayed/receiving events on the interface).
	 */
	public void windowDidBecomeTopWindow(Window window);

	/**
	 * This callback will be called once a window switches away from being the
	 * top window (topmost in the graphics stack).
	 */
	public void windowDidLoseTopWindow(Window window);
}
