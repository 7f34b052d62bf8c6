/*
 * Moves live TV between the windowed TV screen and a full-canvas window. Each move runs on its own
 * worker thread, and a move requested while one is already running is ignored. Both directions
 * start a keepalive, show a wait window over a rotate-device message, and tell the player the new
 * mode. They then restart the stream: the player restarts itself for channels whose token type
 * starts with "access", and other content goes through a server restart URL at rotation 90 or 0. A
 * failed activation restores the earlier windows at once. On success the wait windows stay up
 * until the playerStarted callback brings fullWindow forward and removes them. As the delegate of
 * fullWindow, this class also handles its keys and mutes or unmutes the player as that window
 * loses or gains the top.
 */
package se.melterel.tvclient.gui.screen.tab.tv;

import javax.microedition.lcdui.Canvas;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.CurrentContent;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.TVView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.interactivity.FullScreenSVGWindow;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.wait.WaitWindow;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;
import se.melterel.tvclient.player.TVPlayerListener;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Handles the transition from windowed mode to full-screen mode (i.e. from
 * TVWindow with inlined tv-screens to tv-screens taking up the whole
 * canvas.).
 *
 */
public class FullScreenController implements WindowDelegate, TVPlayerListener, Runnable
{
    /**
     * Taken from Controller in createWaitWindows and set back to null by removeWaitWindows, so
     * null means no wait screen is showing.
     */
    private WaitWindow waitWindow = null;

    /**
     * Window behind the wait window showing the rotate message; it is a NoGoBackWindow.
     */
    private Window waitBkgWindow = null;

    /**
     * Set while fullscreen is active or starting; eventForWindow handles only events for this
     * exact window.
     */
    private Window fullWindow = null;

    /**
     * Set by initFullscreenWindow and used by the window callbacks and playerStarted, which assume
     * it is non-null while fullscreen is up.
     */
    private TVView tvView;

    private Controller controller = null;

    /**
     * Direction read by run: true enters fullscreen, false leaves it.
     */
    private boolean activate;

    /**
     * Non-null while a transition thread runs; it is volatile so the null written by the worker is
     * seen by threads asking for the next transition.
     */
    private volatile Thread thread;

    public FullScreenController(Controller controller)
    {
        this.controller = controller;
        // Registers for player callbacks; playerStarted is what completes a successful activation.
        ServiceRegistry.instance().getPlayer().addTVPlayerListener(this);
    }

    /**
     * Runs on the worker thread. Clearing thread at the end, after a failure too, lets the next
     * request start a new one.
     */
    public void run()
    {
        try {
            if(activate){
                activateFullScreen();
            } else {
                deactivateFullScreen();
            }
        } finally {
            thread   = null;
        }
    }

    /**
     * Does nothing while a transition is running. activate is set before start, so run sees the
     * right direction.
     */
    public void activateFullscreen(){
        if(thread == null) {
            thread   = new Thread(this);
            activate = true;
            thread.start();
        }
    }

    public void deactivateFullscreen(){
        if(thread == null) {
            thread = new Thread(this);
            activate = false;
            thread.start();
        }
    }

    /**
     * Only sets the direction run will use; it does not start a transition.
     */
    public void setActivate(boolean activate)
    {
        this.activate = activate;
    }

    /**
     * Returns true if fullscreen allowed,
     * else returns false.
     */
    public synchronized boolean activateFullScreen()
    {

    	// The keepalive covers the restart request below and is stopped once it returns.
    	ServiceRegistry.instance().getComm().startKeepalive();

        // The background wait window is sent back before all windows are ordered out, then both
        // wait windows are brought forward, so only the wait screen remains visible.
        createWaitWindows();
        waitBkgWindow.orderBack();

        /**
         * Hide all windows
         */
        ServiceRegistry.instance().getWindowServer().orderOutAllWindows();

        waitBkgWindow.orderFront();
        waitWindow.makeKeyAndOrderFront();

        // Built and given this delegate but not shown here; playerStarted puts it on top once the
        // player runs.
        fullWindow = initFullscreenWindow(new Rect(Skin.TV_SCREEN_FULLSCREEN_FRAME));
        fullWindow.setDelegate(this);

        CurrentContent currentContent  = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
        Content        content         = currentContent.getCurrentContent();
        // Set before the restart so that playerStarted, which checks isFullscreen, treats the new
        // stream as a fullscreen start.
        ServiceRegistry.instance().getPlayer().setFullscreen(true); // tells player that we will switch to fullscreen
        String tokenType = null;
        if (content instanceof Channel)
            tokenType = ((Channel) content).getTokenType();


        boolean success = false;
        // For "access" tokens the player's orientationRestart result decides success. Otherwise
        // the controller's start flag is cleared before the rotation-90 request, so success means
        // a player start was flagged while that request ran.
        if (tokenType != null && tokenType.startsWith("access")) {
            success = ServiceRegistry.instance().getPlayer().orientationRestart();
        } else {
            String url = restartStreamUrl(content, 90);

            ServiceRegistry.instance().getController().setPlayerStartCommandFlag(false);
            ServiceRegistry.instance().getComm().processUrl(url);
            success = ServiceRegistry.instance().getController().getPlayerStartCommandFlag();
        }


        ServiceRegistry.instance().getComm().stopKeepalive();

        // If player could not be started, reset fullscreen state
        if (!success)
        {
        	ServiceRegistry.instance().getPlayer().setFullscreen(false);
        	// Short pause so pending player events can run before the lock below is taken
        	Thread.yield();
        	Utils.sleep(300L);
        	Thread.yield();
        }

        // The method is already synchronized, so this block re-enters the same lock.
        synchronized (this)
        {
            // The topmost window is read before everything is ordered out. A FullScreenSVGWindow
            // that was on top is brought back in front of the TV screen; otherwise the TV screen
            // window becomes key.
            Window topWin = ServiceRegistry.instance().getWindowServer().getTopmostWindow();
            // Reset stuff
            if (!success)
            {
            	controller.getStatusBarController().show();	
                waitWindow.orderFront();
                ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
                if(topWin instanceof FullScreenSVGWindow) {
                	topWin.makeKeyAndOrderFront();
                	controller.getTvScreenWindow().orderBack();
                } else {
                	controller.getTvScreenWindow().makeKeyAndOrderFront();
                }
        		controller.getStatusBarController().show();	
                removeWaitWindows();
                fullWindow = null;
            }
        }
		// On success the wait windows and fullWindow are left in place for playerStarted to finish
		// the switch.
		return success;
    }

    /**
     * Expects fullWindow to be set, because it is closed without a null check. Fullscreen is
     * turned off before the restart, so the playerStarted callback takes no action for this
     * stream.
     */
    private void deactivateFullScreen()
    {
        CurrentContent currentContent  = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
        Content        content         = currentContent.getCurrentContent();
        ServiceRegistry.instance().getPlayer().setFullscreen(false); // tells player that we will leave fullscreen
        ServiceRegistry.instance().getComm().startKeepalive();
        createWaitWindows();
        waitBkgWindow.orderFront();
        waitWindow.makeKeyAndOrderFront();
        fullWindow.close();
        String tokenType = null;
        if (content instanceof Channel)
            tokenType = ((Channel) content).getTokenType();

        if (tokenType != null && tokenType.startsWith("access")) {
            // Restart player so the video is shown in non-fullscreen mode
            ServiceRegistry.instance().getPlayer().orientationRestart();
        } else {
            // The rotation-0 restart result is not checked; the window layout is restored
            // afterwards either way.
            ServiceRegistry.instance().getComm().processUrl(restartStreamUrl(content, 0));
        }
        ServiceRegistry.instance().getComm().stopKeepalive();
        synchronized (this)
        {
            // Reset stuff
            
            // if top window is SVG window
            Window topWin = ServiceRegistry.instance().getWindowServer().getTopmostWindow();
            // An SVG fullscreen window on top is kept in front with the TV screen window ordered
            // behind it, and otherwise the TV screen window becomes key.
            if (topWin instanceof FullScreenSVGWindow)
            {
            	controller.getStatusBarController().show();
                waitWindow.orderFront();
                ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
                controller.getTvScreenWindow().orderBack();
                topWin.makeKeyAndOrderFront();
            }
            else
            {
                controller.getTvScreenWindow().makeKeyAndOrderFront();
            }
            controller.getStatusBarController().show();
            removeWaitWindows();
        }
        // Cleared so later events and callbacks no longer treat the old full window and view as
        // live.
        fullWindow = null;
        tvView     = null;

        controller.getStatusBarController().display();
    }
    
    /**
     * The server's restart of the stream for content, rotated by rotation degrees.
     */
    private static String restartStreamUrl(Content content, int rotation)
    {
        return new StringBuffer().append(ServiceRegistry.instance().getDataProvider().getConfig().getRestartStreamUrl())
            .append("?channel_id=")
            .append(content.getId())
            .append("&event=restartStream")
            .append("&rotation=").append(rotation).toString();
    }

    /**
     * The window and its TVView share one frame, so the video fills the whole window. The view is
     * kept in tvView for the delegate callbacks.
     */
    private Window initFullscreenWindow(Rect frame)
    {
        Window window = new Window();
        window.setFrame(frame);
        tvView = new TVView();
        tvView.setFrame(frame);
        window.setContentView(tvView);
        return window;
    }
    
    /**
     * The null checks make repeated calls harmless, for example a failed activation followed by a
     * later playerStarted.
     */
    private void removeWaitWindows()
    {
    	if (waitWindow != null)
    	{
    		waitWindow.close();
    		waitWindow = null;
    	}
    	if (waitBkgWindow != null)
    	{
    		waitBkgWindow.close();
    		waitBkgWindow = null;
    	}
    }

    public boolean eventForWindow(Event event, Window window)
    {
        // Only events for fullWindow are handled. The volume keys pass through unhandled, pound
        // toggles mute, any other key leaves fullscreen, and long presses are consumed.
        if(window == fullWindow)
        {
            Log.log(Log.TV_SCREEN, "Event for fullscreen window");
            
            if (event.type() == Event.KEY_PRESSED)
            {
            	switch (event.keyCode())
            	{
            		case Keys.VOLUME_DOWN:
            		case Keys.VOLUME_UP:
            			return false;
            		case Canvas.KEY_POUND:
            			boolean muteState = ServiceRegistry.instance().getPlayer().isMuted(); 
            			ServiceRegistry.instance().getPlayer().setMutedFromUser(!muteState);
            			return true;
            			
            		default:
            			Log.log(Log.TV_SCREEN, "Key pressed - close fullscreen");
            			// Only starts the worker thread, so the key is consumed at once while the
            			// exit runs in the background.
            			deactivateFullscreen();
            			return true;
            	}
            }
            else if (event.type() == Event.KEY_LONG_PRESSED)
            {
            	return true;
            }
            
            return false;
        }

        return false;
    }

    /**
     * Hides the windowed TV screen so only the fullscreen view shows, then turns on the video and
     * sound.
     */
    public void windowDidBecomeTopWindow(Window window)
    {
        controller.getTvScreenWindow().orderOut();
        Log.log(Log.TV_SCREEN, "[*] Showing tv in fullscreen mode");
        tvView.setActive(true);
        tvView.showTv(true);
        ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(false);
    }

    /**
     * Keeps the view but stops showing it as active and mutes the sound, without a mute
     * notification, while another window is on top.
     */
    public void windowDidLoseTopWindow(Window window)
    {
        Log.log(Log.TV_SCREEN, "[ ] Hiding tv in fullscreen mode");
        tvView.setActive(false);
        tvView.setNeedsDisplay(); 
        ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(true);
    }
    
    
    /**
     * Marks the rotate-message window as one the user cannot step back from; it adds no behaviour
     * of its own.
     */
    private static class NoGoBackWindow extends Window implements NotPossibleToGoBackWindow {
    	
    }

	/**
	 * The wait window's auto-close is turned off so it stays until removeWaitWindows closes it.
	 * The background window holds the centred rotate text on white.
	 */
	private void createWaitWindows()
    {
    	waitWindow = Controller.getWaitWindow();
        waitWindow.setAutoClose(false);
        
        waitBkgWindow = new NoGoBackWindow();
        SimpleMultiTextView text = new SimpleMultiTextView();
        text.setFrame(new Rect(Skin.TV_SCREEN_FULLSCREEN_WAIT_TEXT_FRAME));
        text.setTextColor(Colors.TEXT_BLACK);
        text.setAlignment(MultiTextView.ALIGN_CENTER);
        text.setFont(Fonts.NORMAL_BOLD);
        text.setText(LocalizationData.TV_RESTART_ROTATE);
        View content = new View();
        content.addSubview(text);
        content.setBackgroundColor(0xFFFFFFFF);
        content.setDrawsBackground(true);
        waitBkgWindow.setContentView(content);
        waitBkgWindow.setFrame(new Rect(Skin.TV_SCREEN_FULLSCREEN_WAIT_FRAME));
    }
    
    public void playerStarted()
    {
        // Acts only in fullscreen. Other windows are ordered out behind the wait window, if it is
        // still up, fullWindow becomes key, the TV is re-shown if the view is active, then the wait
        // windows close.
        if (ServiceRegistry.instance().getPlayer().isFullscreen())
        {
        	// fullWindow is sent back before all windows are ordered out, then made key, so it
        	// ends up as the only window shown.
        	fullWindow.orderBack();
        	if (waitWindow != null)
        		waitWindow.orderFront();
        	ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
        	fullWindow.makeKeyAndOrderFront();
        	if (tvView.isActive())
            {
        		Log.log(Log.INFO, "TV player started and TV view is active => Reactivating TV View in order to show player");
        		tvView.setActive(true);  
        		tvView.showTv(true);
            }
        	else
            {
        		Log.log(Log.INFO,"TV player started and TV view is not active => NOT Reactivating TV View in order to show player");
            }
        	removeWaitWindows();
        }
    }
    
    public void playerIsStarting()
    {
    }

    public void playerDroppedFromStream()
    {
    }

    public void playerStopped()
    {
    }

    public void playerMuteStateChanged(boolean muted)
    {
    }
    
    public void playerIsAttemptingToSwitchChannel(Channel c)
    {
    }

    public void playerSwitchChannelAttemptFailed(Channel c)
    {
    	// A failed channel switch in fullscreen returns the user to the windowed TV screen.
    	if (ServiceRegistry.instance().getPlayer().isFullscreen())
    	{
    		deactivateFullscreen(); 
    	}
    }

    public void badNinRespons(){
    	// Reacts the same way as a failed switch: fullscreen is left only if it is active.
    	if (ServiceRegistry.instance().getPlayer().isFullscreen())
        {
    		deactivateFullscreen(); 
        }    	
    }
}
