package se.melterel.tvclient.gui.screen.tab.tv;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.CurrentContent;
import se.melterel.tvclient.gui.TVView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Fonts;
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

public class FullScreenController implements WindowDelegate, TVPlayerListener, Runnable {
	
	private WaitWindow waitWindow = null;
	private Window waitBkgWindow = null;
	private Window fullWindow = null;
	private TVView tvView;
	private Controller controller = null;
	
	private boolean activate;
    private Thread thread;
	
	public FullScreenController(Controller controller) {
		this.controller = controller;
		ServiceRegistry.instance().getPlayer().addTVPlayerListener(this);
	}

    public void run() {
        if (activate) {
            activateFullScreen();
        } else {
            deactivateFullScreen();
        }
        thread = null;
    }

    public void activateFullscreen() {
        // Only one switch runs at a time. A request made while a thread is running is dropped, not
        // queued. run() clears the thread when it finishes, which allows the next request.
        if (thread == null) {
            thread = new Thread(this);
            // Set before start() so that run() reads the direction asked for.
            activate = true;
            thread.start();
        }
    }

    public void deactivateFullscreen() {
        if (thread == null) {
            thread = new Thread(this);
            activate = false;
            thread.start();
        }
    }

    /**
     * Sets the direction that the next run() call will take.
     */
    public void setActivate(boolean activate) {
        this.activate = activate;
    }

	/**
	 * Returns whether the player restarted in fullscreen. On failure it restores the normal window
	 * stack and drops the fullscreen window. On success the wait windows stay up until
	 * playerStarted().
	 */
	public synchronized boolean activateFullScreen() {
        ServiceRegistry.instance().getComm().startKeepalive();
        createWaitWindows();
        // The wait background is sent back, every window is ordered out, and then the wait windows
        // come to the front. This way they alone cover the screen during the restart.
        waitBkgWindow.orderBack();
        ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
        waitBkgWindow.orderFront();
        waitWindow.makeKeyAndOrderFront();
		
        fullWindow = initFullscreenWindow(new Rect(Skin.TV_SCREEN_FULLSCREEN_FRAME));
        fullWindow.setDelegate(this);

        CurrentContent currentContent = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
        Content content = currentContent.getCurrentContent();
        
        ServiceRegistry.instance().getPlayer().setFullscreen(true);

        boolean success = false;
        String tokenType = null;
				if (content instanceof Channel) {
					tokenType = ((Channel)content).getTokenType();
				}
				// Channels whose token type starts with "access" restart locally in the player.
				// All other content asks the server to restart the stream rotated by 90.
				if(tokenType != null && tokenType.startsWith("access")) {
					success = ServiceRegistry.instance().getPlayer().orientationRestart();
				} else {
    		String url = new StringBuffer().append(ServiceRegistry.instance().getDataProvider().getConfig().getRestartStreamUrl())
            .append("?channel_id=")
            .append(content.getId())
            .append("&event=restartStream")
            .append("&rotation=90").toString();
    
        // The flag is cleared first and read right after processUrl() returns. Success therefore
        // counts only a start command seen during this request.
        ServiceRegistry.instance().getController().setPlayerStartCommandFlag(false);
        ServiceRegistry.instance().getComm().processUrl(url);
        success = ServiceRegistry.instance().getController().getPlayerStartCommandFlag();
    }
        // Keepalive runs only for the length of the restart request.
        ServiceRegistry.instance().getComm().stopKeepalive();
		
        // Leave fullscreen, then give other threads about 300 ms before the windows are
        // rearranged.
        if (!success) {
            ServiceRegistry.instance().getPlayer().setFullscreen(false);
            Thread.yield();
            Utils.sleep(300);
            Thread.yield();
        }
		
        synchronized(this) {
				Window topWin = ServiceRegistry.instance().getWindowServer().getTopmostWindow();
            if (!success) {
            	controller.getStatusBarController().show();
							waitWindow.orderFront();
							ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
							// A topmost FullScreenSVGWindow stays in front with the TV screen
							// behind it. Otherwise the TV screen comes to the front.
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
        return success;
    }
  
    private void deactivateFullScreen() {
		
                CurrentContent currentContent = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
                Content content = currentContent.getCurrentContent();

                ServiceRegistry.instance().getPlayer().setFullscreen(false);

                ServiceRegistry.instance().getComm().startKeepalive();

                createWaitWindows();
                waitBkgWindow.orderFront();
                waitWindow.makeKeyAndOrderFront();

                // Needs fullWindow from an earlier successful activation. Unlike activation, the
                // result of the restart is not checked here.
                fullWindow.close();
    			String tokenType = null;
    			if (content instanceof Channel) {
    				tokenType = ((Channel)content).getTokenType();
    			}
    			
    			if(tokenType != null && tokenType.startsWith("access")) {
    				ServiceRegistry.instance().getPlayer().orientationRestart();
    			} else {
	                String url = new StringBuffer().append(ServiceRegistry.instance().getDataProvider().getConfig().getRestartStreamUrl())
	                .append("?channel_id=")
	                .append(content.getId())
	                .append("&event=restartStream")
	                .append("&rotation=0").toString();
	
	
	                ServiceRegistry.instance().getComm().processUrl(url);
    			}
                ServiceRegistry.instance().getComm().stopKeepalive();
		
                // Restores the same window order as a failed activation.
                synchronized (this) {
										Window topWin = ServiceRegistry.instance().getWindowServer().getTopmostWindow();
										if(topWin instanceof FullScreenSVGWindow) {
											controller.getStatusBarController().show();
											waitWindow.orderFront();
											ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
											controller.getTvScreenWindow().orderBack();
											topWin.makeKeyAndOrderFront();
										} else {
											controller.getTvScreenWindow().makeKeyAndOrderFront();
										}
                    controller.getStatusBarController().show();
                    removeWaitWindows();
                }

                fullWindow = null;
                tvView = null;
                controller.getStatusBarController().display();
    }
	
	private Window initFullscreenWindow(Rect frame) {
		Window window = new Window();
		window.setFrame(frame);
		
		tvView = new TVView();
		tvView.setFrame(frame);
		
		window.setContentView(tvView);
		return window;
	}
	
	private void removeWaitWindows() {
		if (waitWindow != null) {
			waitWindow.close();
			waitWindow = null;
		}
		if (waitBkgWindow != null) {
			waitBkgWindow.close();
			waitBkgWindow = null;
		}
	}
	
	// Helpers
	private static class NoGoBackWindow extends Window implements NotPossibleToGoBackWindow {}
	
	// Window delegate
	public boolean eventForWindow(Event event, Window window) {
		// Only events for the current fullscreen window are handled. Returning false passes the
		// event on.
		if (window == fullWindow) {
			Log.log(137438953472L, "Event for fullscreen window");
			switch (event.type()) {
				case 1:
					switch(event.keyCode()) {
						// volume keys are passed on
						case -37:
						case -36:{
						return false;
					}
					// Key code 35 toggles mute, and any other key leaves fullscreen. Type 2 events
					// are consumed.
					case 35:    
						boolean muteState = ServiceRegistry.instance().getPlayer().isMuted();
                        ServiceRegistry.instance().getPlayer().setMutedFromUser(!muteState);
                        return true;
							default:
                        Log.log(137438953472L, "Key pressed - close fullscreen");
								deactivateFullscreen();
								return true;	
							}
				
				case 2:
					return true;
				}
		}
		return false;
	}
	
	public void windowDidBecomeTopWindow(Window window) {
		controller.getTvScreenWindow().orderOut();
        Log.log(137438953472L, "[*] Showing tv in fullscreen mode");
		tvView.setActive(true);
		tvView.showTv(true);
		// Sound is on only while the fullscreen window is topmost. windowDidLoseTopWindow mutes it
		// again, without notifying listeners.
		ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(false);
	}
	
	public void windowDidLoseTopWindow(Window window) {
		Log.log(137438953472L, "[ ] Hiding tv in fullscreen mode");
		tvView.setActive(false);
		tvView.setNeedsDisplay();
		ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(true);
	}
	
	private void createWaitWindows() {
		waitWindow = Controller.getWaitWindow();
		// The shared wait window stays open until removeWaitWindows() closes it.
		waitWindow.setAutoClose(false);
		
        // The background is a NoGoBackWindow, so it is typed as a NotPossibleToGoBackWindow.
        waitBkgWindow = new NoGoBackWindow();
        SimpleMultiTextView text = new SimpleMultiTextView();
        text.setFrame(new Rect(Skin.TV_SCREEN_FULLSCREEN_WAIT_TEXT_FRAME));
        text.setTextColor(0xff000000);
        text.setAlignment(1);
        text.setFont(Fonts.NORMAL_BOLD);
        text.setText(205);		
		View contentView = new View();
		contentView.addSubview(text);
        contentView.setBackgroundColor(0xffffffff);
        contentView.setDrawsBackground(true);

        waitBkgWindow.setContentView(contentView);
        waitBkgWindow.setFrame(new Rect(Skin.TV_SCREEN_FULLSCREEN_WAIT_FRAME));		
	}

	public void playerStarted() {
		// Acts only in fullscreen, where the wait windows are still up. The stack is cleared,
		// fullWindow is put on top, and the wait windows are dropped.
		if(ServiceRegistry.instance().getPlayer().isFullscreen()) {
			fullWindow.orderBack();
			waitWindow.orderFront();
			ServiceRegistry.instance().getWindowServer().orderOutAllWindows();
			fullWindow.makeKeyAndOrderFront();
			if (tvView.isActive()) {
                Log.log(8589934592L, "TV player started and TV view is active => Reactivating TV View in order to show player"); 
                tvView.setActive(true);
				tvView.showTv(true);
			} else {
				Log.log(8589934592L, "TV player started and TV view is not active => NOT Reactivating TV View in order to show player");
			}
			removeWaitWindows();
		}
	}
	public void playerIsStarting() {
	}
	public void playerDroppedFromStream() {
	}
	public void playerStopped() {
	}
	public void playerMuteStateChanged(boolean isMuted) {
	}
	public void playerIsAttemptingToSwitchChannel(Channel c) {
	}
	public void playerSwitchChannelAttemptFailed(Channel c) {
		// A failed channel switch or a bad response leaves fullscreen.
		if(ServiceRegistry.instance().getPlayer().isFullscreen()) {
			deactivateFullscreen();
		}
	}
	public void badNinRespons() {
		if(ServiceRegistry.instance().getPlayer().isFullscreen()) {
			deactivateFullscreen();
		}
	}
}
