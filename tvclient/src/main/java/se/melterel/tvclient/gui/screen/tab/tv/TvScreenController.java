package se.melterel.tvclient.gui.screen.tab.tv;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.CurrentContent;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.TVView;
import se.melterel.tvclient.gui.channellist.ChannelIconView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.SpinnerView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.TickerView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.player.TVPlayerListener;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Controller for the TV screen tab
 *
 */
public class TvScreenController implements TVPlayerListener, Runnable {
    /**
     * Stays null until createWindow has run; enableOptionFullscreen checks for that.
     */
    public TVWindow mainWindow = null;
    // TV View:
    View currChannelView = null;
    private ImageView hideUpImageView, hideDownImageView;
	private ChannelIconView channelImage;
    private TextView currentChannelName = null;
    private TextView currentChannelInfo = null;
    public TVView playerView = null;
	Controller controller = null;
	private SpinnerView spinner = null;
    private Channel currentChannel = null;
    /**
     * Index into the sorted visible channel list for the channel shown on screen. It is resynced
     * from currentChannel by updateContentIndex before every up/down step, so list changes between
     * key presses do not skip or repeat channels.
     */
    private int contentListIndex = 0;
    
    FullScreenController fullscreencontroller = null;
    
    private View restartText = null;
    private SimpleMultiTextView restartingText = null;
    
    private static final int REMOVE_RESTART_TEXT_WAIT_TIME = 3000;
	private View contentView = null;
    
    // Keeps track of currently scrolled strings
    private String prevScrollNameStr = "";
    /**
     * An empty value means the current text has not been scrolled yet. Clearing both values lets
     * the next scroll timeout start the ticker again.
     */
    private String prevScrollInfoStr = "";
    
    // Blocks scrolling of the channel info when set
    private boolean blockChannelInfoScroll = false;

    // Options menu item specifically for the "Go to Wap" button
    private OptionsMenuItem goToWapOptionsMenuItem = null;
    
    // Timeout values for scroll and return to active channel
    private static final long INACTIVITY_TIMEOUT_VALUE = 5000;
    /**
     * Scrolling starts after 1 s of no key input, well before the 5 s return to the streamed
     * channel.
     */
    private static final long INACTIVITY_TIMEOUT_START_SCROLL = 1000;
    
    // Thread that stops the spinner after a timeout
    private Thread spinningTimeOutThread;
    
	/**
	 * Constructor initializes the controller with a reference to the MIDlet
	 * controller.
	 * @param controller A reference to the midlet controller
	 */
	public TvScreenController(Controller controller) {
		// The controller is used for the options menu window and the guide screen.
		this.controller = controller;
	}


	/**
	 * Creates the entire TV screen view and returns the TVWindow.
	 * @return The TVWindow which contains the TV screen views
	 */
	public Window createWindow() {
		// TV:
		contentView = new View();
		// Every view of the tab is added under this view, which becomes the window's content view
		// at the end.
		contentView.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		contentView.setBackgroundColor(Colors.BACKGROUND);
		contentView.setDrawsBackground(true);
		contentView.setOpaque(true);
		// SNT image
		ImageView sntImg = new ImageView(new Rect(Skin.SNT_TAB_IMAGE_FRAME), Images.getSNTImage(2));
		contentView.addSubview(sntImg);
		playerView = new TVView();
		playerView.setFrame(new Rect(Skin.TV_SCREEN_TV_FRAME));
		playerView.setBackgroundColor(Colors.BACKGROUND);

		Image image = null;

        // If the test image cannot be loaded, the error is logged and the player view keeps only
        // its background color.
        try {
            image = Image.createImage("/screen/tv/testbild.png");
            playerView.setBackgroundImage(image);
        } catch (IOException e) {
            Log.exception(this, e);
        }

		contentView.addSubview(playerView);

		// Player callbacks drive the spinner, the restart text and the fullscreen option from here
		// on.
		ServiceRegistry.instance().getPlayer().addTVPlayerListener(this);

		// Observe content switches.
        ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().addContentSwitchingObserver(new Observer() {
            // Runs when a content switch completes. It sleeps 4 s on the notifying thread before
            // stopping the spinner, so that thread is held for that long on every switch.
            public void update(ObservableData data) {
                // Handle content switch
                Channel channel = (Channel) ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();

                Log.log(Log.TV_SCREEN_CONTROLLER, "Channel switched: " + channel);

                // Stay off the run loop for a while
                Utils.sleep(4000);

                // Stop spinning
                stopSpinning();

                // Show new channel info
                updateCurrentListChannel();

                // Update the view explicitly with the new channel
                String currId = currentChannel.getId();
                // Looks the channel up again in the channel list by ID, so the list's instance and
                // data are shown.
                updateChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currId));

                // Reset timeout handler
                ServiceRegistry.instance().getTimeoutHandler().reset();
                
                // Scroll reset
                prevScrollNameStr = "";
                // Cleared after the view update, so the next scroll timeout may scroll the new
                // channel's texts.
                prevScrollInfoStr = "";
            }
        });

        ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(new Observer() {
             public void update(ObservableData data) {
                 // Handle channel list update
                 Log.log(Log.TV_SCREEN_CONTROLLER, "Channels updated");

                 // Update channel info
                 if (currentChannel != null) {
                     // Refreshes texts only; currentChannel and the list index are not changed.
                     updateChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currentChannel.getId()));
                 }
             }
        });

        ServiceRegistry.instance().getDataProvider().getEpg().addObserver(new Observer() {
            public void update(ObservableData data) {
                // EPG data was updated, refresh currently shown program
                Log.log(Log.TV_SCREEN_CONTROLLER, "EPG data updated, refresh channel info");

                // Update channel info
                if (currentChannel != null) {
                    updateChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currentChannel.getId()));

                    // Reset timeout handler
                    ServiceRegistry.instance().getTimeoutHandler().reset();
                }
            }
       });

        // Add a timeout to jump back to the currently streamed channel whenever we are idle
        ServiceRegistry.instance().getTimeoutHandler().addInactivityTimeout(INACTIVITY_TIMEOUT_VALUE, new Action() {
            // Returns the info area to the streamed channel after 5 s without input, unless a
            // switch is pending (spinner) or the player is not running. When there is no current
            // content, this is only logged; updateCurrentListChannel then keeps the channel that
            // is shown.
            public void clicked(View sender) {
                Content currentlyStreamChannel = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
                Log.log(Log.TV_SCREEN_CONTROLLER, "Key timeout, return to currently streamed channel: " + currentlyStreamChannel);

                // If the currently shown content is spinning we will prohibit going back to the current channel
                if (spinner.isSpinning()) {
                    Log.log(Log.TV_SCREEN_CONTROLLER, "Spinning, abort going back to current channel");
                    return;
                }

                // If we are not streaming we should not return to the current channel
                if (!ServiceRegistry.instance().getPlayer().isRunning()) {
                    Log.log(Log.TV_SCREEN_CONTROLLER, "Not streaming, abort going back to current channel");
                    return;
                }

                // Log if there is no current content
                if (currentlyStreamChannel == null) {
                    Log.log(Log.TV_SCREEN_CONTROLLER, "No current channel, abort going back to current channel");
                }

                // The UI and the timeout handler are touched only when the shown channel differs
                // from the streamed one.
                if (currentChannel != null) {
                    // Get current channel id
                    String prevId = currentChannel.getId();

                    // Show new channel info
                    updateCurrentListChannel();

                    // Get new current channel id
                    String currId = currentChannel.getId();

                    // If channel has changed we have to update the ui
                    if (!prevId.equals(currId)) {
                        updateChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currId));

                        // Reset timeout handler
                        ServiceRegistry.instance().getTimeoutHandler().reset();
                    }
                }
            }
        });

        // Add a timeout to scroll channelname text
        ServiceRegistry.instance().getTimeoutHandler().addInactivityTimeout(INACTIVITY_TIMEOUT_START_SCROLL, new Action() {
            // Scrolling never runs while blockChannelInfoScroll is set.
            public void clicked(View sender) {
            	Log.log(Log.TV_SCREEN_CONTROLLER, "Key timeout, start scroll of current channel info");
            	
            	// If we have a current channel set we will use it
            	if (currentChannel != null && !blockChannelInfoScroll) {
            		
            		// Second update - scroll the channel name view
                    scrollChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currentChannel.getId()));
            	}
            }
        });

		// Current channel view
		currChannelView = new View();
		currChannelView.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_FRAME));


		View currChannelBackImg = new View();
		currChannelBackImg.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_BACKGROUND_IMG_FRAME));
		currChannelBackImg.setBackgroundImage(Images.getTvScreenCurrentChannelBackground());
		currChannelBackImg.setBackgroundColor(Colors.BACKGROUND);
		currChannelBackImg.setDrawsBackground(true);
		currChannelView.addSubview(currChannelBackImg);

		channelImage = new ChannelIconView();
		channelImage.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_VIEW_FRAME));
		currChannelView.addSubview(channelImage);

		// The spinner shares the info text frame and covers the program text while it is shown.
		String[] paths = {"/spinner/spinner01.png","/spinner/spinner02.png","/spinner/spinner03.png"};
		spinner = new SpinnerView();
		spinner.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_INFO_FRAME));
		spinner.useImagesWithPaths(paths);

		spinner.setBackgroundColor(Colors.BACKGROUND);
		spinner.setDrawsBackground(true);

		// Only a TickerView can scroll. With a plain TextView, scrollChannelListView just sets the
		// text.
		if (Skin.TV_SCREEN_CURRENT_CHANNEL_NAME_TICKER_IF_LONG) {
			currentChannelName = new TickerView();
		} else {
			currentChannelName = new TextView();
		}

		currentChannelName.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_NAME_FRAME));
		currentChannelName.setFont(Fonts.NORMAL_BOLD);
		currentChannelName.setTextColors(Colors.TEXT_BLACK);
		currChannelView.addSubview(currentChannelName);

		if (Skin.TV_SCREEN_CURRENT_CHANNEL_INFO_TICKER_IF_LONG) {
			currentChannelInfo = new TickerView();
		} else {
			currentChannelInfo = new TextView();
		}

		currentChannelInfo.setFrame(new Rect(Skin.TV_SCREEN_CURRENT_CHANNEL_INFO_FRAME));
		currentChannelInfo.setFont(Fonts.NORMAL);
		currentChannelInfo.setTextColors(Colors.TEXT_BLACK);
		currChannelView.addSubview(currentChannelInfo);

		// The hider images are created here but added to currChannelView only while an arrow
		// animation runs.
		hideUpImageView = new ImageView(new Rect().setOrgin(Skin.TV_SCREEN_UP_ARROW_HIDER_POSITION).setSize(Skin.TV_SCREEN_HIDER_SIZE), Images.getTvScreenCurrentChannelBackgroundHideUp());
		hideDownImageView = new ImageView(new Rect().setOrgin(Skin.TV_SCREEN_DOWN_ARROW_HIDER_POSITION).setSize(Skin.TV_SCREEN_HIDER_SIZE), Images.getTvScreenCurrentChannelBackgroundHideDown());
		contentView.addSubview(currChannelView);

	    // The window gets this controller.
	    mainWindow = new TVWindow(this);
        
        
        restartText = new View();
        // The restart container and its text view are given the same frame rect.
        Rect r = new Rect(Skin.TV_SCREEN_RESTART_TEXT);  
        restartText.setFrame(r);
        restartText.setBackgroundColor(Colors.BACKGROUND);
        restartText.setDrawsBackground(true);
        restartText.setOpaque(true);
        
        restartingText = new SimpleMultiTextView();
        restartingText.setFrame(r);
        restartingText.setVerticallyAlignment(true);
        restartingText.setAlignment(MultiTextView.ALIGN_CENTER);
        restartText.addSubview(restartingText);
	    
        
        ButtonBar buttonBar = ButtonBar.createButtonBar();
	    // optionsAction is a field initializer, so it is already set when createWindow runs after
	    // construction.
	    buttonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_OPTIONS, optionsAction);

	    mainWindow.setContentView(contentView);

	    mainWindow.setButtonBar(buttonBar);

	    // This also sets goToWapOptionsMenuItem. Until then, updateChannelListView skips the Go to
	    // Wap toggle.
	    mainWindow.setOptionMenuItems( createOptionsMenuItems() );
        return mainWindow;
	}


    /**
     * Starts and activates the full screen view of the TV player.
     */	
    private void setFullscreen() {
        // The player view is hidden before fullscreen is activated.
        mainWindow.display();
        playerView.hideAndRepaint(false);
        
        // One FullScreenController is created on first use and reused afterwards.
        if (fullscreencontroller == null) {
            fullscreencontroller = new FullScreenController(ServiceRegistry.instance().getController());
        }
        fullscreencontroller.activateFullscreen();
    }

  /**
     * Helper function to fill in the current list channel with the current program data
     * @param c Content to display
     */
    private void updateChannelListView(Content c) {

        // If we have no current channel, we should not continue
        if (c == null) {
            // A null content leaves every view and the Go to Wap item unchanged. Any other content
            // must be a Channel, because it is cast below.
            return;
        }

        // Get the string to show in the name view, fall back to empty string if null
        String nameStr = (c.getName() != null ? c.getName() : "");

        // If the name has changed we have to remove any potential ticker from scrolling that text
        if (!nameStr.equals(currentChannelName.getText())) {
            // The text is replaced only when it differs, and a changed text gets a fresh chance to
            // scroll.
            currentChannelName.setText(nameStr);

            // Make sure the scroll name is reset regardless if we have previously scrolled it
            prevScrollNameStr = "";
        }

        // Disable any ticker and redraw
        currentChannelName.setEnabled(false);
        // Every refresh stops the ticker; only the 1 s scroll timeout starts it again.
        currentChannelName.setActive(true);
        currentChannelName.setNeedsDisplay();

        // Default description to current channel
        String infoStr = c.getDescription();

        // Try to get current program on channel
        Epg.EpgProgram prgInfo = ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId(c.getId());

        // Use the current program name if it is known
        if (prgInfo != null) {
            // The EPG program name takes precedence over the channel description.
            infoStr = prgInfo.programName;
        }

        // If the info has changed we have to remove any potential ticker from scrolling that text
        if (!infoStr.equals(currentChannelInfo.getText())) {
            // Compared with the view's text, so repeated refreshes of the same program do not
            // reset the scroll memory.
            currentChannelInfo.setText(infoStr);

            // Make sure the scroll info is reset regardless if we have previously scrolled it
            prevScrollInfoStr = "";
        }

        // Disable any ticker and redraw
        currentChannelInfo.setEnabled(false);
        currentChannelInfo.setActive(true);
        currentChannelInfo.setNeedsDisplay();

        // Update views
        channelImage.updateChannelToDisplay((Channel) c);

        // If content can launch URL, enable "Go to Wap" button, else disable it
        if (goToWapOptionsMenuItem != null) {
            // Enabled only for a non-null, non-empty information URL.
            goToWapOptionsMenuItem.setEnabled(((Channel)c).getInformationUrl() != null && !"".equals(((Channel)c).getInformationUrl()));
        }
    }

    /**
     * Starts the tickers for texts wider than their views. Each distinct text scrolls once: for
     * example, a 150 px name in a 120 px frame scrolls on the first timeout but not on later
     * timeouts while it stays the same. Texts that fit are only redrawn.
     */
    private void scrollChannelListView(Content c) {
        // If we have no current channel, we should not continue
        if (c == null) {
            return;
        }

        // Get the string to show in the name view, fall back to empty string if null
        String nameStr = (c.getName() != null ? c.getName() : "");

        // Update name view text
        currentChannelName.setText(nameStr);

        // Check if the text is wider than the view
        boolean scrollName = currentChannelName.getFont().stringWidth(nameStr) > currentChannelName.getFrame().width;

        // Only scroll a string that has not been scrolled already
        scrollName = scrollName && !nameStr.equals(prevScrollNameStr);

        if (scrollName && currentChannelName instanceof TickerView) {
            ((TickerView) currentChannelName).setEnabled(true, 2, false);

            // If we have enabled scrolling we will remember the string
            prevScrollNameStr = nameStr;
        }

        // Redraw
        currentChannelName.setActive(true);
        currentChannelName.setNeedsDisplay();

        // Default description to current channel
        String infoStr = c.getDescription();

        // Try to get current program on channel
        Epg.EpgProgram prgInfo = ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId(c.getId());

        // Use the current program name if it is known
        if (prgInfo != null) {
            infoStr = prgInfo.programName;
        }

        // Update info view text
        currentChannelInfo.setText(infoStr);

        // Check if the text is wider than the view
        boolean scrollInfo = currentChannelInfo.getFont().stringWidth(infoStr) > currentChannelInfo.getFrame().width;

        // Only scroll a string that has not been scrolled already
        scrollInfo = scrollInfo && !infoStr.equals(prevScrollInfoStr);

        if (scrollInfo && currentChannelInfo instanceof TickerView) {
            ((TickerView)currentChannelInfo).setEnabled(scrollInfo, 2, false);

            // If we have enabled scrolling we will remember the string
            prevScrollInfoStr = infoStr;
        }

        // Redraw
        currentChannelInfo.setActive(true);
        currentChannelInfo.setNeedsDisplay();
    }

    /**
    * A thread that clears the spinner after a timeout period
    */
    static class SpinnerThread implements Runnable {
        /**
         * Twelve seconds after startSpinning, the spinner is removed if no switch result has
         * stopped it.
         */
        final int SPIN_TIMEOUT = 12000;
        TvScreenController controller;

        public SpinnerThread(TvScreenController controller) {
            this.controller = controller;
        }

        /**
         * An interrupt ends the wait early, but the check below still runs.
         */
        public void run() {
            try {
                // Wait for the timeout period
                Thread.sleep(SPIN_TIMEOUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // If we are spinning when we wake up, we should stop spinning now
            if (controller.spinningTimeOutThread == Thread.currentThread() && controller.spinner.isSpinning()) {
                // Only the thread stored by the latest startSpinning may stop the spinner. Timers
                // from earlier spins see a different thread and do nothing.
                Log.log(Log.TV_SCREEN_CONTROLLER | Log.WARNING, "Spinning timed out after " + SPIN_TIMEOUT + " ms");
                controller.stopSpinning();
            }
        }
    }


	/**
	 * Display a spinner somewhere in the channel info area
	 */
	public void startSpinning() {
		// Disable the program info text while the spinner is shown
        currentChannelInfo.setActive(false);
        // The program text is hidden and its ticker stopped while the spinner covers the same
        // frame.
        currentChannelInfo.setEnabled(false);

	    // The spinner is added on every start; stopSpinning removes it again.
	    currChannelView.addSubview(spinner);
		spinner.start();
		currentChannelInfo.setNeedsDisplay();

        // Start a timer thread to remove spinner automatically after a time
        spinningTimeOutThread = new Thread(new SpinnerThread(this));
        // A new timer is started on each spin and replaces the reference to the previous one.
        spinningTimeOutThread.start();

	}

	/**
	 * Stops the spinner and makes sure that the channel image is visible
	 */
	private void stopSpinning() {
		// This is reached from the content switch observer, failed switch attempts, stream drops
		// and the spin timer, in any order.
		spinner.stop();
		currChannelView.removeSubview(spinner);
		currChannelView.setNeedsDisplay();

        // If we have current list information we should use it to show correct program info
        if (currentChannel != null) {
            // Update channel info texts
            updateChannelListView(ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currentChannel.getId()));
        }

	}

    
    /**
     * Set the next channel information into the current list content and also
     * sets the new content into the ui.
     */
    private void nextCurrentListChannel() {
    	
        // Make sure the content index is relevant for the currently shown content
    	updateContentIndex();

    	// Get the channel list
        Vector channels = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
    	
        // Test if we have at least some channels available
        if (channels == null || channels.size() < 1) {
            // With no visible channels, the index is reset and currentChannel stays as it is.
            contentListIndex  = 0;
        	return;
        }
        
        // Update index
        contentListIndex++;

        // Make sure we always traverse the list
        if (contentListIndex >= channels.size()) {
            // Wraps to the top. For example, with 5 channels, Next at index 4 goes to 0.
            contentListIndex = 0;
        }

        // Log
        Log.log(Log.TV_SCREEN_CONTROLLER, "Next channel, index: " + contentListIndex);

        // Lookup new channel
        currentChannel = (Channel) channels.elementAt(contentListIndex);
        // Only the list selection changes here; no content switch is requested.
        Log.log(Log.TV_SCREEN_CONTROLLER, "New list content: " + currentChannel);
    }
    
    /**
     * Set the previous channel information into the current list content and also
     * sets the new content into the ui.
     */
    private void prevCurrentListChannel() {
    	
        // Make sure the content index is relevant for the currently shown content
    	updateContentIndex();
    	
    	// Get the channel list
        Vector channels = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
    	
        // Test if we have at least some channels available
        if (channels == null || channels.size() < 1) {
            contentListIndex  = 0;
        	return;
        }
        
        // Update index
    	contentListIndex--;

        // Make sure we always traverse the list
        if (contentListIndex < 0) {
            // Wraps to the bottom. For example, with 5 channels, Prev at index 0 goes to 4.
            contentListIndex = channels.size()-1;
        }

        // Log
        Log.log(Log.TV_SCREEN_CONTROLLER, "Prev channel, index: " + (contentListIndex));

        // Lookup new channel
        currentChannel = (Channel) channels.elementAt(contentListIndex);
        Log.log(Log.TV_SCREEN_CONTROLLER, "New list content: " + currentChannel);
    }
    
    
    /**
     * Updates local TV screen content from current content
     */
    private void updateCurrentListChannel() {

    	// Get current content currently streamed
        CurrentContent cc = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();       
        		

        // The streamed content replaces the shown channel when there is one. Otherwise
        // currentChannel is kept, whether null or not.
        if(cc != null && cc.getCurrentContent() != null) {
        	currentChannel = (Channel) cc.getCurrentContent();        	
        } else {
        	// Otherwise keep the current channel
        	if(currentChannel == null) {
        		return;
        	}       	
        }
    }
    
    
	/**
	 * Creates and adds the options menu items. 
	 * @return An array of created memu items
	 */
	private OptionsMenuItem [] createOptionsMenuItems() {
		// This must stay at index 0 of the returned array, because enableOptionFullscreen
		// addresses it by position.
		OptionsMenuItem fullscreenOptionsMenuItem = OptionsMenuItem.createButtonMenuItem();
		fullscreenOptionsMenuItem.setText(LocalizationData.OPTIONS_FULLSCREEN);
		fullscreenOptionsMenuItem.setAction(new Action() {
			public void clicked(View sender) {
			    controller.closeOptionMenuWindow();
                
                // Get current content
                Content content = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
                if (content != null) {
                    setFullscreen();
                }
			}
		});
		// Disabled until playerStarted enables it.
		fullscreenOptionsMenuItem.setEnabled(false);
				
		OptionsMenuItem channelListingOptionsMenuItem = OptionsMenuItem.createButtonMenuItem();
		channelListingOptionsMenuItem.setText(LocalizationData.OPTIONS_GUIDE);
		channelListingOptionsMenuItem.setAction(new Action() {
			public void clicked(View sender) {
                Content content = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
                
                // Without current content we fall back to the channel listed on screen
                if (content != null) {
                	controller.getGuideScreenController().showEpgForChannel((Channel) content);
                } else if (content == null && !"".equals(currentChannelName.getText())) {
                	
                	// Without current content, the channel is found by the exact name shown in the
                	// name view. The first match wins.
                	Vector allChannels = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
                	
                	// Try to lookup a channel with name equals the TV View channel name
                	Channel channelInChannelView = null;
                	for (int i=0; i<allChannels.size(); i++) {
                		if (((Channel)allChannels.elementAt(i)).getName().equals(currentChannelName.getText())) {
                			channelInChannelView = (Channel)allChannels.elementAt(i);
                			break;
                		}
                	}
                	// We found a channel
                	if (channelInChannelView != null) {
                		try {
                			controller.getGuideScreenController().showEpgForChannel(channelInChannelView);
                		} catch (Exception e) {
                			Log.exception(this, e);
                		}
                	}
                }

                controller.closeOptionMenuWindow();
			}
		});

		goToWapOptionsMenuItem = OptionsMenuItem.createButtonMenuItem();
		// Disabled until updateChannelListView finds a channel with a non-empty information URL.
		goToWapOptionsMenuItem.setEnabled(false);
		goToWapOptionsMenuItem.setText(LocalizationData.OPTIONS_GOTO_WAP);
		goToWapOptionsMenuItem.setAction(new Action() {
			public void clicked(View sender) {
                controller.closeOptionMenuWindow();

                // Get current content
                Content content = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();

                // Process information url
                if (content != null && content instanceof Channel) {
                    // Content that is not a Channel opens nothing.
                    Channel channel = (Channel)content;

                    // Try to launch associated url
                    try {
                        ((MIDlet)RichMediaMIDlet.instance()).platformRequest(channel.getInformationUrl());
                    } catch (Exception e) {
                        Log.exception(this, e);
                    }
                } else if (content == null && !"".equals(currentChannelName.getText())) {
                	
                	// Same exact name lookup as the channel listing item, used when nothing is
                	// streamed.
                	Vector allChannels = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
                	
                	// Try to lookup a channel with name equals the TV View channel name
                	Channel channelInChannelView = null;
                	for (int i=0; i<allChannels.size(); i++) {
                		if (((Channel)allChannels.elementAt(i)).getName().equals(currentChannelName.getText())) {
                			channelInChannelView = (Channel)allChannels.elementAt(i);
                			break;
                		}
                	}

                	if (channelInChannelView != null) {
                		// Try to launch associated url
                    	try {
                    		((MIDlet)RichMediaMIDlet.instance()).platformRequest(channelInChannelView.getInformationUrl());
                    	} catch (Exception e) {
                    		Log.exception(this, e);
                    	}
                	}
                }
			}
		});

        OptionsMenuItem [] menuItems = null;
        // The order matters: the fullscreen item is expected at index 0.
        menuItems = new OptionsMenuItem [] {
        		fullscreenOptionsMenuItem,
                channelListingOptionsMenuItem,
                goToWapOptionsMenuItem,
                OptionsMenuItem.HELP_TV_BUTTON,
                OptionsMenuItem.EXIT_BUTTON};

		return menuItems;
	}

	
	/**
	 * Enables/disables the "fullscreen" option in the options menu
	 * @param enable
	 */
	public void enableOptionFullscreen(boolean enable){
		// Does nothing before createWindow or when the window has no menu items.
		if(mainWindow != null && mainWindow.getOptionMenuItems() != null){
			if(mainWindow.getOptionMenuItems()[0] != null){
				mainWindow.getOptionMenuItems()[0].setEnabled(enable);
			}
		}
	}


    /**
     * Opens the options menu
     */
    private Action optionsAction = new Action() {
        public void clicked(View sender) {
        	// The player view is hidden before the options menu window is shown.
        	playerView.hideAndRepaint(false);
            mainWindow.showOptionsMenuWindow();
    	}
    };
	
	/**
	 *  - Short keypress: Quick switch channel
	 *  - Long keypress: Assign channel to number key.
	 */
	public boolean handleEvent(Event event){
		
    	// If we are spinning we will not allow any input to choose other channels        
        if (spinner.isSpinning()) {
            // Every key is consumed while a switch is pending, so the selection cannot move during
            // a switch.
            Log.log(Log.TV_SCREEN_CONTROLLER, "Key pressed while spinning, key ignored.");
            return true;
        }
        
        
        // KEY_PRESSED is handled as a short press and KEY_LONG_PRESSED as a long press.
        if(event.type() == Event.KEY_PRESSED){

	        // Get any digit/zero pressed
            int numberKeyPressed = Utils.getNumberKey(event.keyCode());
            
            // Short key press on digit - goto channel
            if(numberKeyPressed > 0) {
                	
            	// Get channel shortcut
                Channel c = ServiceRegistry.instance().getDataProvider().getChannelConfiguration().getFavoriteChannelData(numberKeyPressed);
                // A favorite slot holding ID "-1" or no channel counts as unassigned and does
                // nothing.
                String channelID = null;
                        
                // If we got any channel with this ID we get its ID
                if(c != null) {
                    channelID = c.getId();
                }

                // Get shortcut content
                Content shortcutContent = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(channelID);
                
                // If we have any channel assigned to the shortcut key we should change content to it
                if(channelID != null && !channelID.equals("-1")) {                    
                	
                	// Update the view
                	updateChannelListView(shortcutContent);
                  
                    // Save list info, update UI and switch channel
                	currentChannel = (Channel)shortcutContent;    	
                    // The view and currentChannel are updated before the switch request, so the
                    // new channel is shown while the spinner runs.
                    ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch((Channel) shortcutContent);                                        
                }
            }
            
            // Handle other
            else {
            	// Key 0 and non-digit keys come here. Unlisted keys return false.
            	switch (event.keyCode()) {
	            	case Keys.JOYSTICK_PRESS_DOWN:
	            		// Select switches to the channel shown in the list, run on the calling thread
	            		if(currentChannel != null){
	                        // run() needs a non-null currentChannel, which is why it is checked
	                        // first.
	                        new Thread(this).run();
	                    }	
		            	return true;
		                // Down moves to the next channel in the list, and up to the previous one.
		                case Keys.JOYSTICK_DOWN:
		                    // Switch channels with down key
		                    nextCurrentListChannel();
		                    
			                // Update the view
		                    updateChannelListView(currentChannel);
		                    
		                    // Display hide animation
		                    animateDownArrow();
	
		                return true;
	
		                case Keys.JOYSTICK_UP:
		                	
		                	// Switch channels with up key
		                    prevCurrentListChannel();
		                   
		                    // Update the view
		                    updateChannelListView(currentChannel);
		                    
		                    // Display hide animation
		                    animateUpArrow();
		
		                return true;
	
		                case Canvas.KEY_STAR:
		                	
			                	// Star opens fullscreen only with current content and a running
			                	// player.
			                	Content content = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
			                	
			                	if (content != null && ServiceRegistry.instance().getPlayer().isRunning()) {
			                		Log.log(Log.TV_SCREEN_CONTROLLER, "Short key press on star - goto fullscreen/fullscreen notification");
			                		setFullscreen();
			                	}

		                return true;
		                case Canvas.KEY_POUND:{
		                	// '#' toggles mute.
		                	boolean muteState = ServiceRegistry.instance().getPlayer().isMuted();                    
		                	ServiceRegistry.instance().getPlayer().setMutedFromUser(!muteState);
		                }
		                	        
		                return true;
		                default : break;
            	} // End switch
            }
        
        } else if (event.type() == Event.KEY_LONG_PRESSED) {
            // A long press stores the streamed content, not the channel shown in the list, in the
            // pressed number slot.
            int numberKeyPressed = Utils.getNumberKey(event.keyCode());
            if (numberKeyPressed > 0) {
                Content c = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent();
                System.out.println("Assign number " + numberKeyPressed + " to content " + c);
                System.out.println("Current channel = " + currentChannel);

                // Make sure we have current content
                if(c != null) {
                    Log.log(Log.TV_SCREEN_CONTROLLER, "Long key press on num key - assigned channel with ID "
                            + c.getId() + "(" + c.getName() + ") to shortcut " + numberKeyPressed);

                    // Lookup channel in list
                    Channel channelListChannel = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(c.getId());

                   // Assign channel
                    ServiceRegistry.instance().getDataProvider().getChannelConfiguration().insertContentAt(channelListChannel, numberKeyPressed);
                    // Notifying channel list observers refreshes the info view through the channel
                    // list observer.
                    ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
                }
                // If the key is '#' we should swallow it even if we do not get any channel object
                else if (event.keyCode() == Canvas.KEY_POUND) {
                	return true;
                }

                // Always consume number key!
                return true;
            }
        }
        // Returning false leaves the event unhandled.
        return false;
    }
	
	
	/**
	 * Makes the list index point to the "currentChannel" index in the list
	 */
	private void updateContentIndex() {
    	
		// If we have current channel set we will use it as a startup state
        if (currentChannel != null) {
            
        	// Get the channel list
            Vector channels = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels();
            
            // Set start index
            contentListIndex = 0;

            // Traverse the list until we find an id which is the same as seen currently in showing content
            while (contentListIndex < channels.size() && 
                    !((Content)channels.elementAt(contentListIndex)).getId().equals(currentChannel.getId())) {
                // Linear search by channel ID. For example, if the shown channel is third in the
                // list, the index becomes 2.
                contentListIndex++;
            }
            
            // We should not be here! log error, we did not find the current content!
            if (contentListIndex >= channels.size()) {
                Log.log(Log.TV_SCREEN_CONTROLLER | Log.ERROR, "Could not find list index for currently active content");
                // A channel missing from the visible list is logged, and stepping starts from
                // index 0.
                contentListIndex = 0;
            }
        }
        // Else, we have no current channel and should not update index
	}

	
    private void animateUpArrow() {
    	animateImageView(hideUpImageView);
    }
    
    
    private void animateDownArrow() {
    	animateImageView(hideDownImageView);
    }
    
    /**
     * The arrow animation thread. Only one runs at a time.
     */
    private Thread t;
    private void animateImageView(ImageView arrowImageView) {
    	// While an animation runs, further arrow presses still change the channel but show no
    	// hider.
    	if(t == null || !t.isAlive()){

    		currChannelView.addSubview(arrowImageView);
    		arrowImageView.setNeedsDisplay();
    		
    		t = new ArrowHideThread(this, arrowImageView);
    		t.start();
    	}        
    }
    
    /**
     * Shows the restart text for 3 s after the player starts and then removes it.
     */
    static class PlayerStartThread extends Thread{
    	TvScreenController controller;
    	
    	public PlayerStartThread(TvScreenController controller){
    		this.controller=controller;
    	}
    	
    	public void run(){
    		try {
    			controller.restartText.setNeedsDisplay();
    			Thread.sleep(REMOVE_RESTART_TEXT_WAIT_TIME);
			} catch (Exception e) {
				return;
			}finally{
				// The finally block removes the text even when the sleep is interrupted.
				controller.restartText.removeFromParentView();
	            controller.contentView.setNeedsDisplay();
			}
    	}
    }

    /**
     * Looks the channel up again in the channel list by ID before requesting the switch.
     * currentChannel must be non-null.
     */
    public void run(){
        ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(
        		ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(currentChannel.getId()));
    }

    /*
     * TVPlayerListener methods
     */
    public void playerStarted() {
    	
    	// Removal of the restart text is scheduled first; the remaining steps do not wait for it.
    	PlayerStartThread playerStartThread = new PlayerStartThread(this);
    	playerStartThread.start();
    	
    	
    	TVView tvView = playerView;
    	
    	Window topMostWindow =  ServiceRegistry.instance().getWindowServer().getTopmostWindow();
        // Restart TV View if it is supposed to be active
        if (topMostWindow == this.mainWindow) {
			// The TV view is reactivated only if this tab's window is topmost and the view was
			// active.
			if (tvView.isActive()) {
				Log.log(Log.TV_SCREEN_CONTROLLER | Log.INFO, "TV player started and TV view is active => Reactivating TV View in order to show player");
				tvView.showTv(true);
			} else {
				Log.log(Log.TV_SCREEN_CONTROLLER | Log.INFO,
						"TV player started and TV view is not active => NOT Reactivating TV View in order to show player");
			}
		}

		// Fullscreen becomes selectable only while the player has started. Stops and drops disable
		// it again.
		enableOptionFullscreen(true);
    }    

	public void badNinRespons() {
        // The restart text is removed immediately, without the 3 s display.
        restartText.removeFromParentView();
        contentView.setNeedsDisplay();
	}

	
	public void playerIsStarting() {
        // The display text is read before it is cleared below.
        restartingText.setText(ServiceRegistry.instance().getDataProvider().getConfig().getDisplayText());
        contentView.addSubview(restartText);
		// Clear the text so an old text is not displayed again
		ServiceRegistry.instance().getDataProvider().getConfig().setDisplayText("");
		
        restartText.setNeedsDisplay();
	}


	public void playerSwitchChannelAttemptFailed(Channel c){
		// A failed switch attempt ends the spinner at once instead of waiting for the 12 s timer.
		stopSpinning();
	}
	
	/*
	 * Event that indicates that the player dropped from the stream
	 */
	public void playerDroppedFromStream() {
        // A drop removes the restart text, disables fullscreen and ends any pending spinner.
        restartText.removeFromParentView();
        contentView.setNeedsDisplay();
        
		enableOptionFullscreen(false);

		stopSpinning();
	}    
	
    /**
     * Event that indicates that the player has been stopped
     */
	public void playerStopped() {
		// Only the fullscreen option is touched; the spinner and restart text are left as they
		// are.
		enableOptionFullscreen( false ); // Fullscreen must be disabled if the player is deactivated
	}
	
	/**
	 * Event that indicates that the mute state has been changed
	 * @param muted
	 */
	public void playerMuteStateChanged(boolean muted) {
	}


	//called when a channel has been chosen
	public void playerIsAttemptingToSwitchChannel(Channel c) {
		// The spinner is stopped by a completed switch, a failed attempt, a stream drop or the 12
		// s timer.
		Log.log(Log.TV_SCREEN_CONTROLLER, "Start spinning for potential switch to " + c);
		startSpinning();
	}
}
