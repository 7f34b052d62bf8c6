package se.melterel.tvclient.gui.windowing;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Screenshot;

/**
 * The WindowServer is the main gateway to the Windowing system. 
 * It performs actions such as ordering windows back and forth.
 * The server runs its own thread so that it can loop and repaint
 * every 200 ms or so (see run()).
 * 
 */
public class WindowServer implements Runnable {
	
	/**
	 * The render thread waits on this monitor for up to 200 ms between repaints.
	 */
	public Object lock = new Object();

	// To handle Animation Lock. Volatile rather than guarded by this server's monitor: TVView reads
	// it while holding its own lock, which a window callback under this monitor may be waiting for.
	private volatile boolean animating = false;
	
	private boolean run = false;
	
	private MIDlet midlet;

	private Size screenSize;	
	
	/** the window which is key, i.e. the window which receives events. */
	Window keyWindow = null;

	/** the background view (main view) of the on-device screen */
	View background = null;
	
	/** The windows, ordered bottom to top. */
	protected Stack windowstack = null;
	
	/**
	 * History of key windows, pushed by updateKeyWindow and popped by showPrevious. The same
	 * window is never pushed twice in a row, and windows whose content is a UserDialogView are
	 * never pushed.
	 */
	private Stack gotoBackWindowStack = new Stack();
	
	/** a window which is modal and is kept on top of the others */
	Window modalWindow = null;
	
	ApplicationCanvas appCanvas = null;
	
	protected boolean startupfinished;

	public WindowServer() {
		background = new View();
		background.setFrame(new Rect(0, 0, 0, 0)); // the size is set later on when known
		background.setBackgroundColor(0xffffffff);
		background.setDrawsBackground(true);
		background.setActive(true); // Window server will always be active for event forwarding
		windowstack = new Stack();
	}
	
	/**
	 * Content, then buttons, are moved to the end of the subviews, so the button bar draws above
	 * the content. The vector is edited directly, without parent bookkeeping.
	 */
	private void orderFrontSubviews(Window window) {
		Vector subviews = background.subviews();
		View content = window.contentView();
		View buttons = window.buttonBar();
		if (content != null) {
			if (subviews.contains(content)) subviews.removeElement(content);
			subviews.addElement(content);
		}
		if (buttons != null) {
			if (subviews.contains(buttons)) subviews.removeElement(buttons);
			subviews.addElement(buttons);
		}
	}
	
	/**
	 * Both views are inserted at 0, so the buttons end up before the content: [buttons, content,
	 * ...].
	 */
	private void orderBackSubviews(Window window) {
		Vector subviews = background.subviews();
		View content = window.contentView();
		View buttons = window.buttonBar();
		if (content != null) {
			if (subviews.contains(content)) subviews.removeElement(content);
			subviews.insertElementAt(content, 0);
		}
		if (buttons != null) {
			if (subviews.contains(buttons)) subviews.removeElement(buttons);
			subviews.insertElementAt(buttons, 0);
		}
	}
	
	private void orderOutSubviews(Window window) {
		Vector subviews = background.subviews();
		View content = window.contentView();
		View buttons = window.buttonBar();
		if (content != null && subviews.contains(content)) {
			subviews.removeElement(content);
		}
		if (buttons != null && subviews.contains(buttons)) {
			subviews.removeElement(buttons);
		}		
	}
	
	/**
	 * Gets the top most window that is able to become key window.
	 */
	private Window lastKeyWindow() {
		for (int i = windowstack.size()-1; i >= 0; i--) {
			Window w = (Window)windowstack.elementAt(i);
			if (w.canBecomeKeyWindow()) {
				return w;						
			}
		}
		return null;
	}
	
	/**
	 * Orders the window back in the stack.
	 * @param window
	 */
	public synchronized void orderBack(Window window) {
		// The modal window cannot be sent back; it stays on top.
		if (window == modalWindow) {
			return;
		} 
		
		// --- If ordering back the top view (leaving a gap) send event
		boolean wasOnTop = false;
		if (windowstack.size() > 0 && window == windowstack.lastElement()) {
			wasOnTop = true;
		}
		
		// --- Remove from stack if it exists
		if (windowstack.contains(window)) {
			windowstack.removeElement(window);
		}
		// --- Insert back at first spot
		windowstack.insertElementAt(window, 0);
		orderBackSubviews(window);
		
		window.display();
		
		// Callbacks fire only when the window left the top and another window took it. A lone
		// window gets none.
		if (windowstack.size() > 1 && wasOnTop) {
			window.didLoseTopWindow();
			Window newTopWindow = (Window) windowstack.lastElement();
			newTopWindow.didBecomeTopWindow();
		}
	}
	
	/**
	 * Orders the window front/above other windows.
	 * @param window
	 */
	public synchronized void orderFront(Window window) {
		// --- If was on top, do not send event as we didn't leave top
		boolean isOnTop = false;
		if (windowstack.size() > 0 && window == windowstack.lastElement()) {
			isOnTop = true;
		}
		
		if (window != null && windowstack.contains(window)) {
			windowstack.removeElement(window); // remove if it's already in the stack
		}
		
		Window previousTopWindow = null;
		if (windowstack.size() > 0) {
			previousTopWindow = (Window) windowstack.lastElement();
		}
		
		// --- MUST be added last, others may be added prior to this window in their delegate calls. 
		windowstack.addElement(window);
		orderFrontSubviews(window);
		
		window.display();
		
		// A non-modal window brought front is covered again by the modal window. The recursive
		// call then reports this window as losing top without ever reporting it as gaining it.
		if (modalWindow != null && window != modalWindow && !window.isModal()) {
			orderFront(modalWindow);
		} else if(!isOnTop) {
			if (previousTopWindow != null) {
				previousTopWindow.didLoseTopWindow();
			}
			window.didBecomeTopWindow();
		}
	}	
	
	/**
	 * Orders the window out of the screen so that it is not shown anymore. If it is
	 * modal also remove that state as it would not make any sense to stay modal when
	 * invisible.
	 * @param window
	 */
	public synchronized void orderOut(Window window) {
		if (window == modalWindow) {
			// Cleared first, so later orderFront calls no longer force this window on top.
			modalWindow = null;
		} 
		boolean isOnTop = false;
		if (windowstack.contains(window)) {
			if (windowstack.size() > 0) {
				isOnTop = window == (Window)windowstack.lastElement();
				if (isOnTop) {
					window.didLoseTopWindow();
				}
			}
			windowstack.removeElement(window);
		}


		if (windowstack.size() > 0) {
			// Key passes to the topmost window that can become key. If the stack is now empty,
			// keyWindow stays unchanged.
			if (window == keyWindow) {
				updateKeyWindow(lastKeyWindow());
			}
			
			if (isOnTop) {
				((Window)windowstack.lastElement()).didBecomeTopWindow();
			}
		}
		orderOutSubviews(window);
	}
	
	/**
	 * Closes the window. Will order out this one and update the screen.
	 * @param	window
	 */
	public synchronized void closeWindow(Window window) {
		this.orderOut(window);
		
		// --- Repaint the whole background
		if (window.frame() != null) {
			background.setNeedsDisplay();
			redraw();
		}
	}
	
	// public method supposed to be called from active Window
	public synchronized void showPrevious() {
		
		// At least two entries are needed: the current window and a target.
		if (gotoBackWindowStack.size() < 2) {
			Log.log(Log.WARNING | Log.WINDOW_SERVER, "Attempting to go back to previous window but there's none.");
			return;
		}
		
		Window currentWindow = (Window) gotoBackWindowStack.pop();

		/* Skip windows that can't be gone back to, as well as further entries of the
		 * current window, while keeping at least one entry on the stack.
		 */
		if((gotoBackWindowStack.peek() instanceof NotPossibleToGoBackWindow) && gotoBackWindowStack.size() > 1) { 
			// Example: [A, N, X] with X popped leaves [A, N]. N cannot be returned to, so it is
			// popped and A is the target. The loop always leaves at least one entry.
			while (gotoBackWindowStack.peek() instanceof NotPossibleToGoBackWindow 
					|| gotoBackWindowStack.peek() == currentWindow) {
				if (gotoBackWindowStack.size() > 1) {
					gotoBackWindowStack.pop();
				} else break;
			}
		}
		// If only a NotPossibleToGoBackWindow remains, nothing is shown, but the current entry has
		// already been popped.
		if (!(gotoBackWindowStack.peek() instanceof NotPossibleToGoBackWindow)) {
			
			Window windowToGoBackTo = (Window) gotoBackWindowStack.peek();
			Log.log(Log.INFO | Log.WINDOW_SERVER, "Showing previous windows: " + windowToGoBackTo);
			// --- If was on top, do not send event as we didn't leave top
			boolean isOnTop = false;
			if (windowstack.size() > 0 && windowToGoBackTo == windowstack.lastElement()) {
				isOnTop = true;
			}
			
			if (windowToGoBackTo != null && windowstack.contains(windowToGoBackTo)) {
				windowstack.removeElement(windowToGoBackTo); // remove if it's already in the stack
			}
			
			if (windowToGoBackTo.canBecomeKeyWindow()) {
				// The target is already on top of the go-back stack, so updateKeyWindow does not
				// push it again.
				updateKeyWindow(windowToGoBackTo);
			}

			windowToGoBackTo.setVisible(true);
			windowToGoBackTo.setActive(true);
			
			Window previousTopWindow = null;
			if (windowstack.size() > 0) {
				previousTopWindow = (Window) windowstack.lastElement();
			}
			
			// --- MUST be added last, others may be added prior to this window in their delegate calls. 
			windowstack.addElement(windowToGoBackTo);
			orderFrontSubviews(windowToGoBackTo);
			windowToGoBackTo.display();
			
			// Unlike orderFront, this does not check the target's isModal().
			if (modalWindow != null && windowToGoBackTo != modalWindow) {
				orderFront(modalWindow);
			} else if(!isOnTop) {
				if (previousTopWindow != null) {
					previousTopWindow.didLoseTopWindow();
				}
				windowToGoBackTo.didBecomeTopWindow();
			}
			
		} else {
			Log.log(Log.WARNING | Log.WINDOW_SERVER, "Attempting to go back to previous window but there's none.");			
		}
	}	
	
	public Window keyWindow() {
		return keyWindow;
	}
	
	public Window getTopmostWindow(){
		if (windowstack.size() > 0) {
			return (Window)windowstack.lastElement();
		} else {
			return null;
		}		
	}
	
	public synchronized void makeKeyWindow(Window window) {
		if (modalWindow == null || window.isModal()) {
			updateKeyWindow(window);
		}
	}
	
    /**
     * A null window clears the key without touching history.
     */
    private void updateKeyWindow(Window w) {
        keyWindow = w;
        Log.log(Log.INFO | Log.WINDOW_SERVER, "Set key window: " + keyWindow);
        Log.log(Log.INFO | Log.WINDOW_SERVER, "Top of go back stack: " + (gotoBackWindowStack.size() > 0 ? gotoBackWindowStack.peek() : "EMPTY"));
        if (keyWindow != null && !(keyWindow.contentView() instanceof UserDialogView)) {
        	if(!(gotoBackWindowStack.size() > 0 && gotoBackWindowStack.peek() == w)) {
        		gotoBackWindowStack.push(w);
        		Log.log(Log.WINDOW_SERVER,
        			"Pushed window " + w + " (containing " + w.contentView() + ") on goto back stack.");
        	}
        }   
    }	
	
	public void display() {
		background.setNeedsDisplay();
		redraw();
	}
	
	/**
	 * Start up the window server and start the render loop.
	 */
	public synchronized void init() {
		// A second call while running does nothing. After stop(), run is false, so init starts a
		// new thread.
		if (!run) {
			run = true;
			new Thread(this).start();
			display();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			while(run) {
				try {
					synchronized (lock) {
						lock.wait(200);
					}
					// if we are not animating, draw the latest.
					if (!animating) {
						// appCanvas must be set through setCanvas or useDefaultCanvas. Until then
						// each cycle throws, and the exception is caught and logged.
						appCanvas.repaint();
						appCanvas.serviceRepaints();	
					}
				} catch (Exception e) {
					Log.exception(this, e);
				}
			}
		} catch(Exception e) {
			// something major went wrong.
			Log.exception(this, e);
		}
	}
		
	public void stop() {
		// The thread exits after its current wait, up to 200 ms later. The redraw gives one final
		// paint.
		run = false;
		redraw();
	}
	
	public void redraw() {
	    	appCanvas.repaint();
		appCanvas.serviceRepaints();
	}
	
	public void useDefaultCanvas() {
		this.setCanvas(new ApplicationCanvas(this));
	}
	
	public void setCanvas(ApplicationCanvas applicationCanvas) {
		appCanvas = applicationCanvas;
		setScreenSize(new Size(Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height));
		this.displayCanvas();
	}
	
	public Canvas canvas() {
		return appCanvas;
	}
	
	public View background() {
		return background;
	}
	
	public synchronized boolean runModalForWindow(Window window) {
		if (modalWindow == null) {
			// --- Force the window to key
			keyWindow = window;
	        Log.log(Log.INFO | Log.WINDOW_SERVER, "runModalForWindow, setting keywindow to " + keyWindow);
			modalWindow = window;
			orderFront(window);
			return true;
		} else {
			return false;
		}
	}
	
	public void setMidlet(MIDlet client) {
		midlet = client;
		this.displayCanvas();
	}
		
	public void setScreenSize(Size size) {
		screenSize = size;
		background.frame().setSize(screenSize);
	}
		
	public Size getScreenSize() {
		return new Size(screenSize);
	}

	private void displayCanvas() {
		// Both setMidlet and setCanvas call this, so the canvas is shown once both are set,
		// whichever comes first.
		if (appCanvas != null && midlet != null) {
			Display.getDisplay(midlet).setCurrent(appCanvas);
		}
	}
	
	public void orderOutAllWindows() {	
		// orderOut removes the window from the stack, so the stack is walked on a copy.
		Window[] windows = new Window[windowstack.size()];
		windowstack.copyInto(windows);
		for (int i = 0; i < windows.length; i++) {
			windows[i].orderOut();
		}
	}
	
	public void setLockDrawing(boolean animating) {
		this.animating = animating;
	}
	
	public boolean getLockDrawing() {
		return this.animating;
	}
	
	public void takeScreenshot() {
		// The screenshot is sized to the background frame and drawn within the clip of the
		// screenshot graphics.
		Screenshot.setSize(background.frame().width, background.frame().height);
		Graphics graphics = Screenshot.getGraphics();
		
		MelterelGraphics melterelGraphics = GraphicUtils.getMelterelGraphics();
		melterelGraphics.useGraphics(graphics);
		background.drawInRect(melterelGraphics, new Rect(0, 0, melterelGraphics.getClipRect().width, melterelGraphics.getClipRect().height));

		Screenshot.saveBMP();
	}
	
	public boolean isTVWindowInStack() {
		for (int i = 0; i < windowstack.size(); i++) {
			Window w = (Window) windowstack.elementAt(i);
			if (w instanceof TVWindow) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the startup flag to true, which indicates that startup has finished. 
	 * Future invocations of this method has no effect.
	 */
	public void setStartupFinished() {
		startupfinished = true;
	}

}
