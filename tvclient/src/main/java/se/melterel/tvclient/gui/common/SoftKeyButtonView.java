package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

public class SoftKeyButtonView extends ButtonView {
	
	protected int actionKey = 0;

	public void setActionKey(int key) {
		actionKey = key;
	}
	
	public boolean event(Event e) {
		// Only key presses with a key code equal to actionKey are consumed, and only while
		// the button is both active and enabled. Anything else returns false so the event can go
		// elsewhere.
		if (e.type() == Event.KEY_PRESSED && e.keyCode() == actionKey &&
				(active && enabled)) {
			animate(); // Animate the button
			if (action != null) {
				action.clicked(this);
			}
			return true;
		}
		return false;
	}
	
	public void drawInRect(MelterelGraphics g, Rect clipRect) {
		super.drawInRect(g, clipRect);
		hasDrawn = true;
		synchronized (drawLock ) {
			drawLock.notify();
		}
	}
	
	private static Object drawLock = new Object();
	private boolean hasDrawn = false;
	
	public void animate() {
		this.setHighlight(true);
		this.setNeedsDisplay();
		ServiceRegistry.instance().getWindowServer().canvas().repaint();
		ServiceRegistry.instance().getWindowServer().canvas().serviceRepaints();
		try {
			// The highlight stays on screen for 200 ms, and the calling thread is blocked for that
			// time.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Log.exception(this, e);
		}
		this.setHighlight(false);
		this.setNeedsDisplay();
		ServiceRegistry.instance().getWindowServer().canvas().repaint();
		ServiceRegistry.instance().getWindowServer().canvas().serviceRepaints();
		// Waits until drawInRect has run after the unhighlight repaint, so the click action fires
		// only once the normal look is shown. Resetting the flag makes the next animate wait for a
		// fresh draw.
		while (!hasDrawn) {
			synchronized (drawLock) {
				try {
					drawLock.wait();
				} catch (InterruptedException e) {
					Log.exception(this, e);
				}
			}
		}
		hasDrawn = false;
	}

}
