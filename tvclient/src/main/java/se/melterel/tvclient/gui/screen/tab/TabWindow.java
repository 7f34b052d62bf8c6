/*
 * Serves as the base for tab screens: each tab is its own window delegate, wraps its button bar in
 * an interactivity view, and handles key presses. Joystick right or left prepares the neighbouring
 * tab, animates to it, and closes this one. The back key calls goBack and closes this tab if
 * another window ended up on top.
 */
package se.melterel.tvclient.gui.screen.tab;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.interactivity.InteractivityView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.Animator;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;

public abstract class TabWindow extends Window implements WindowDelegate {

	/**
	 * Stays null until setButtonBar runs, and blockAd and both top-window callbacks dereference
	 * it, so a subclass must set a button bar first.
	 */
	private InteractivityView interactivityView;

	protected TabWindow() {
		setDelegate(this);
	}
	
	public final void setButtonBar(View buttonBarView) {
		interactivityView = new InteractivityView(buttonBarView, this);
		interactivityView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW));
		super.setButtonBar(interactivityView);
	}
	
	/**
	 * Block or unblock the ad.
	 */
	protected final void blockAd(boolean block) {
		interactivityView.setAdBlocked(block);
	}
	
	protected abstract Window getTabToTheLeft();
	
	protected abstract Window getTabToTheRight();

	public boolean eventForWindow(Event event, Window receiverWindow) {
		if (event.type() == Event.KEY_PRESSED) {
			if (event.keyCode() == Keys.JOYSTICK_RIGHT) {
				final Window newTab = getTabToTheRight();
				// Only TabWindow neighbours get the willBecomeTopWindow hook, and they get it
				// before the animation starts.
				if (newTab instanceof TabWindow) {
					((TabWindow)newTab).willBecomeTopWindow();
				}
				
				Animator.animateToRight(this, newTab);
				newTab.buttonBar().setNeedsDisplay();
				
				// Closing after the switch keeps the old tab from staying in the window stack.
				close();
				return true;
			} else if (event.keyCode() == Keys.JOYSTICK_LEFT) {
				final Window newTab = getTabToTheLeft();
				if (newTab instanceof TabWindow) {
					((TabWindow)newTab).willBecomeTopWindow();
				}
				
				Animator.animateToLeft(this, newTab);
				newTab.buttonBar().setNeedsDisplay();
				
				close();
				return true;			
			} else if (event.keyCode() == Keys.KEY_BACK) {
				goBack();
				
				// Close the tab window if goBack put another window on top
				if (ServiceRegistry.instance().getWindowServer().getTopmostWindow() != this) {
					close();
				}
				return true;
			}
		}
		
		// Other keys and event types are left for default handling.
		return false;
	}

	/**
	 * Does nothing here; subclasses override it to prepare before they slide in.
	 */
	public void willBecomeTopWindow() {

	}

	public void windowDidBecomeTopWindow(Window window) {
		interactivityView.didBecomeTop();
	}

	public void windowDidLoseTopWindow(Window window) {
		interactivityView.didLoseTop();
	}
}
