package se.melterel.tvclient.gui.windowing;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.Responder;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.util.Log;

/**
 * A Window represents a high-level component of the GUI. It can perform tasks
 * similar to Windows such as showing and hiding, being the key window to
 * receive events, and sending dialogs.
 * 
 * A Window has two views: the content view/frame and the button bar.  There is
 * nothing to keep other views from being added to it besides those but it 
 * should be avoided that other methods are called directly on the views. The
 * normal usage of a Window should be to add views to the content view or 
 * button bar (using their addSubView() method). When it is determined how the
 * Window should be shown it is added to the WindowServer. 
 */
public class Window extends Responder {
	
	/** reference to the WindowServer */
	WindowServer server = null;
	
	/** the selected responder within this window */
	private Responder firstResponder = null;
	/**
	 * Set only by setInitialFirstResponder. Focus moves change firstResponder, never this field.
	 */
	private Responder initialFirstResponder = null;

	/** the content view which will contain sub views containing the content */
	private View contentView = null;
	
	/** the view containing the button bar.  e.g. left "Back" and right "Options" */
	private View buttonBar = null;
	
	/** the option menu items to show in this window's options menu */
	private OptionsMenuItem[] menuItems;
	
	/** status of the window, is it visible on screen right now */
	private boolean visible = false;
	/** status of the window, true if it is made modal */ 
	private boolean modal = false;
	
	/**
	 * Read by WindowServer.lastKeyWindow and showPrevious when they pick a new key window.
	 */
	private boolean canBecomeKeyWindow = true;
	private WindowDelegate delegate;
	
	public Window() {
		// The server is fetched once, so the registry must already hold a WindowServer when any
		// Window is constructed.
		server = ServiceRegistry.instance().getWindowServer();
	}
	
	/**
	 * Dispatch order: the screenshot key ends dispatch at once. The delegate and the content view
	 * both always see the event. The button bar and focus navigation see it only if nothing before
	 * them handled it. Returns true if anyone handled it.
	 */
	public boolean event(Event event) {
		boolean res = false;
		
		// --- Screenshot key
		if (event.type() == Event.KEY_LONG_PRESSED && event.keyCode() == Keys.KEY_C) {
			// Returns before the delegate, so no view ever receives this key.
			ServiceRegistry.instance().getWindowServer().takeScreenshot();
			System.out.println("screen shot taken");
			return true;
		}
		
		if (delegate != null) {
			res |= delegate.eventForWindow(event, this);
		}
		
		// Results are ORed, not short-circuited, so the content view gets the event even when the
		// delegate already handled it.
		if (contentView != null) res |= contentView.event(event);
		
		if (!res && buttonBar != null) {
			res |= buttonBar.event(event);
		}
		
		// --- Unhandled navigation keys move the focus
		if (!res && firstResponder != null && event.type() == Event.KEY_PRESSED) {
			int key = event.keyCode();
			if (key == Keys.JOYSTICK_DOWN) {
				this.selectNextKeyView();
			} else if (key == Keys.JOYSTICK_UP) {
				this.selectPreviousKeyView();
			}
		}
		return res;
	}

	/**
	 * Retrieves the main frame of this window (from the content view).  null if this window does not 
	 * have a specific frame.
	 * @return
	 */
	public Rect frame() {
		if (contentView != null) {
			return contentView.frame();
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the main frame for this window. (i.e. the frame of the content view) 
	 * @param aFrame
	 */
	public void setFrame(Rect aFrame) {
		if (contentView != null) {
			contentView.setFrame(aFrame);
		}
	}
	
	/**
	 * Centers this window on the screen using the current screen size settings.
	 */
	public void center() {
		// Example: screen 240x320 and frame 200x100 give origin (20, 110). Integer division rounds
		// down, and a frame larger than the screen gets a negative origin.
		if (contentView != null && contentView.frame() != null) {
			Rect frame = contentView.frame();
			Size screen = server.getScreenSize();
			contentView.setFrame(new Rect( (screen.width - frame.width) / 2, 
					(screen.height - frame.height) / 2,	frame.width, frame.height));
		}
	}
	
	public synchronized void orderBack() {
		// setVisible attaches the views to the background first, so orderBackSubviews has them to
		// move to the bottom.
		this.setVisible(true);
		server.orderBack(this);
	}
	
	public synchronized void orderFront() {
		this.setVisible(true);
		server.orderFront(this);
        Log.log(Log.INFO | Log.WINDOW, this + " order front");
	}
	
	public synchronized void orderOut() {
		// Views are detached and deactivated before the server removes the window and sends the
		// top-window callbacks.
		this.setVisible(false);
		this.setActive(false);
		server.orderOut(this);
	   	Log.log(Log.INFO | Log.WINDOW, this + " order out");
	}
	
	public boolean isVisible() {
		return visible;
	}	
	
	public void makeKeyWindow() {
		server.makeKeyWindow(this);
	}
	
	public boolean isKeyWindow() {
		return server.keyWindow() == this;
	}
	
	/**
	 * This callback will be called once a window becomes the top window (i.e. is
	 * displayed/receiving events on the interface).
	 */
	protected void didBecomeTopWindow() {
        Log.log(Log.INFO | Log.WINDOW, " ^ Window become top window: " + this);
		if (delegate != null) {
			delegate.windowDidBecomeTopWindow(this);
		}
	}
	
	/**
	 * This callback will be called once a window switches away from being the
	 * top window (topmost in the graphics stack).
	 */
	protected void didLoseTopWindow() {
        Log.log(Log.INFO | Log.WINDOW, " v Window lost top window: " + this);
		if (delegate != null) {
			delegate.windowDidLoseTopWindow(this);
		}
	}
	
	public synchronized void makeKeyAndOrderFront() {
       	Log.log(Log.INFO | Log.WINDOW, this + " make key and order front");
		// The key window is set before orderFront, so top-window callbacks fired by orderFront
		// already find this window as key. While another window is modal, makeKeyWindow ignores
		// this call, but the window is still ordered front.
		this.setActive(true);
		this.setVisible(true);
		server.makeKeyWindow(this);
		server.orderFront(this);
	}
	
	public void display() {
		if (contentView != null) {
			contentView.setNeedsDisplay();
		}
		if (buttonBar != null) {
			buttonBar.setNeedsDisplay();
		}
		server.redraw();
	}
	
    /**
     * @return Whether or not this window can become key window. Windows can become key by default.
     */
    public boolean canBecomeKeyWindow() {
        return canBecomeKeyWindow;
    }
    
    /**
     * Defines whether or not this window can become key window. Windows can become key by default.
     */
    public void setCanBecomeKeyWindow(boolean flag) {
        this.canBecomeKeyWindow = flag;
    }
	
	/**
	 * Unlike selectNextKeyView, this does not change any highlight. When the responder refuses,
	 * focus stays unchanged and false is returned.
	 */
	public boolean makeFirstResponder(Responder aResponder) {
		boolean can = aResponder.acceptsFirstResponder();
        if (can) {
            aResponder.becomeFirstResponder();
            firstResponder = aResponder;
        }
		return can;
	}
	
	public Responder firstResponder() {
		return firstResponder;
	}
	
	public void setInitialFirstResponder(Responder first) {
		// Sets both current and initial focus. Null clears focus and turns off key navigation in
		// event().
		firstResponder = first;
		initialFirstResponder = first;
		
		if (firstResponder != null) {
			// --- Highlight this initial responder
			firstResponder.setHighlight(true);
		}
	}
	
	public Responder initialFirstResponder() {
		return initialFirstResponder;
	}
	
	/**
	 * Selects the next view to have focus. 
	 */
	public void selectNextKeyView() {
		// At the end of the chain focus stays put. The old view is repainted to clear its
		// highlight and the new one to show it.
		if (firstResponder != null && firstResponder.nextResponder() != null) {
			firstResponder.setHighlight(false);
			if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
			firstResponder = firstResponder.nextResponder();
			firstResponder.setHighlight(true);
			if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
		}
	}
	
	/**
	 * Selects the previous view to have focus.
	 */
	public void selectPreviousKeyView() {
		if (firstResponder != null && firstResponder.previousResponder() != null) {
			firstResponder.setHighlight(false);
			if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
			firstResponder = firstResponder.previousResponder();
			firstResponder.setHighlight(true);
			if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
		}
	}

	/**
	 * Selects the responder to have focus. 
	 */
	public void selectKeyView(Responder aResponder) {
		if (firstResponder != null) {
			firstResponder.setHighlight(false);
			if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
			if (aResponder != null) {
				firstResponder = aResponder;
				firstResponder.setHighlight(true);
				if (firstResponder instanceof View) ((View)firstResponder).setNeedsDisplay();
			}
		}
	}	
	
	public void close() {
       	Log.log(Log.INFO | Log.WINDOW, this + " close");
		this.setVisible(false);
		this.setActive(false);
		server.closeWindow(this);		
	}
	
	public void goBack() {
        Log.log(Log.INFO | Log.WINDOW, this + " goback.");
		server.showPrevious();
	}
	
	public void showOptionsMenuWindow() {
		// Without items nothing is shown; the attempt is only logged.
		if (menuItems != null) {
			RichMediaMIDlet.instance().tController
				.getOptionsMenuWindow(menuItems)
				.makeKeyAndOrderFront();
		} else {			
			Log.log(Log.WARNING | Log.WINDOW, "Attempting to show options menu for " + this + " but none has been set.");
		}
	}
	
	/**
	 * Sets the content view of this window. This is where all content should reside. An old content
	 * view will be removed from its parent if one exists.
	 * @param view
	 */
	public void setContentView(View view) {
		// The old view is detached before it is replaced. If this window is topmost, setVisible
		// attaches the new views to the background.
		if (contentView != null) {
			contentView.removeFromParentView();
		}
		contentView = view;
		if (server.getTopmostWindow() == this) {
			this.setVisible(true);
		}
	}
	
	/**
	 * Returns the current content view for this window.
	 * @return
	 */
	public View contentView() {
		return contentView;
	}
	
	/**
	 * Sets the button bar view of this window. It is positioned above the content view. An old
	 * button bar will be removed from its parent if one currently exists.
	 * @param view
	 */
	public void setButtonBar(View view) {
		if (buttonBar != null) {
			buttonBar.removeFromParentView();
		}
		buttonBar = view;
		if (server.getTopmostWindow() == this) {
			this.setVisible(true);
		}
	}
	
	/**
	 * Returns the current button bar view for this window.
	 * @return
	 */
	public View buttonBar() {
		return buttonBar;
	}
	
	/**
	 * Only forwarded to the views; the window keeps no active flag of its own.
	 */
	public void setActive(boolean flag) {
		if (contentView != null) {
			contentView.setActive(flag);
		}
		if (buttonBar != null) {
			buttonBar.setActive(flag);
		}
	}		

	public void makeModal() {
    	Log.log(Log.INFO | Log.WINDOW, this + " make modal");
		// The flag is set before runModalForWindow, so isModal() is already true while the server
		// orders this window front.
		modal = true;
		server.runModalForWindow(this);
	}
	
	public void resetModal() {
    	Log.log(Log.INFO | Log.WINDOW, this + " remove modal");
		// Clears only this flag. The server's modal window is cleared only by orderOut.
		modal = false;
	}
	
	public boolean isModal() {
		return modal;
	}
	
	/**
	 * Sets the visibility flag of this window without ordering it front or back. 
	 * @param flag
	 */
	protected void setVisible(boolean flag) {		
    	Log.log(Log.INFO | Log.WINDOW, this + " make visible: " + flag);
		visible = flag;
		// Each view is removed, then re-added, so it appears once and last among the background's
		// subviews. The button bar is added after the content, so it draws above it.
		if (flag) {
			if (contentView != null) {
				contentView.removeFromParentView();
			}
			server.background().addSubview(contentView);
			
			if (buttonBar != null) {
				buttonBar.removeFromParentView();
			}
			server.background().addSubview(buttonBar);
			
		} else {
			if (contentView != null) {
				contentView.removeFromParentView();
			}
			if(buttonBar != null) {
				buttonBar.removeFromParentView();
			}
		}
	}

	/**
	 * Gets the options menu item array. Will return null if no array has been 
	 * defined. See setOptionMenuItems().
	 */
	public OptionsMenuItem[] getOptionMenuItems() {
		return menuItems;
	}
	
	/**
	 * Sets the array of items in the options menu for this window.
	 * @param menuItems
	 */
	public void setOptionMenuItems(OptionsMenuItem[] menuItems) {
		this.menuItems = menuItems;
	}

	public void setDelegate(WindowDelegate delegate) {
		this.delegate = delegate;
	}
}
