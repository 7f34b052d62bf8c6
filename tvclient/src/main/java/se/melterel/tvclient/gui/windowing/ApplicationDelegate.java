/*
 * Callbacks through which ApplicationCanvas passes events, size changes and show or hide notices
 * to the application.
 */
package se.melterel.tvclient.gui.windowing;

import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.position.Point;

public interface ApplicationDelegate {
	/**
	 * Called before the key window sees the event; true marks it handled.
	 */
	boolean eventForApplication(Event event, ApplicationCanvas canvas);
	void sizeChanged(Point size);
	void hideNotify();
	void showNotify();
}
