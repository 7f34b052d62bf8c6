/*
 * Drives the program-guide window for one channel. The window has a header with the channel's
 * icon, name and scrolling description, a day tab with left and right arrows, and a program list
 * fed by an EpgDatasource. The window is built once, when epgController() first creates the shared
 * instance. showEpgForChannel must run before any day navigation, because it sets the channel, the
 * shown date and the day of month that counts as today. Key events and the options menu move
 * between today and the next day, open program details through GuideInformationController, switch
 * to the channel or open its information URL. Each "epg" notification reloads the list, reselects
 * the current show and refreshes the channel and menu state, while background threads fetch a day
 * on demand or wait for the current program.
 */
package se.melterel.tvclient.gui.screen.guide;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.midlet.MIDlet;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.RectView;
import se.melterel.tvclient.gui.channellist.ChannelIconView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ButtonView;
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
import se.melterel.tvclient.gui.interactivity.InteractivityView;
import se.melterel.tvclient.gui.list.ListDelegate;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.notificationcenter.Observer;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Serves as list delegate for row clicks, observer of EPG notifications, window delegate for key
 * events and focus changes, and Runnable for the current-program wait in run().
 */
public class GuideEpgController implements ListDelegate, Observer, WindowDelegate, Runnable {

	/**
	 * Shared instance, created lazily by epgController(); the constructor is private, so that
	 * method is the only way to get one.
	 */
	private static GuideEpgController self;
	
	//	required views EPG
	private Window epgWindow = null;
	private ChannelIconView channelImage;
	private TextView channeltext;
	private TickerView statustext;
	private ListView epglist;
	private View channelInfo;
	private TextView today;
	/**
	 * Arrow views on the day tab; updateArrows shows or hides them only by toggling whether their
	 * background is drawn.
	 */
	private View right;
	private View left;
	/**
	 * Time in milliseconds of the day being shown. It starts as the current time and moves in
	 * steps of 86,400,000 ms, and showingToday looks only at its day of month.
	 */
	long date;
	/**
	 * Captured when a channel is shown. If the clock passes midnight while the window stays open,
	 * the old day still counts as today until showEpgForChannel runs again.
	 */
	private int todayDayOfMonth;
	/**
	 * Set to true each time the window becomes top, and cleared when details or the options menu
	 * open. windowDidBecomeTopWindow reselects the list only if it is still true from the previous
	 * time.
	 */
	private boolean returnToWtc = false;
	/**
	 * Wraps the softkey button bar and is told when the guide gains or loses the top window.
	 */
	private InteractivityView interactivityView;
	private OptionsMenuItem watchOptionsMenuItem;
	private OptionsMenuItem detailsOptionsMenuItem;
	private OptionsMenuItem goToWapOptionsMenuItem;
	Date requestedDate = null; // The date being forced downloaded by the user
	private Content content;

	private GuideInformationController information;

	/**
	 * The list reads its rows from here. It also holds the channel and day selection that
	 * nextDayForward and updateArrows query.
	 */
	EpgDatasource epgdata = new EpgDatasource();

	String[] months = {" Ene", " Feb", " Mar", " Abr", " May", " Jun", " Jul", " Ago", " Sep", " Oct", " Nov", " Dic"};

    /**
     * Registers for "epg" posts with no sender filter, before any window exists;
     * notifiedWithNotification returns early while epglist is still null.
     */
    private GuideEpgController() {
        
        information = new GuideInformationController();
        
		NotificationCenter.defaultCenter().addObserver(this, "epg", null);
        
	}
    
    public static GuideEpgController epgController(){
        // Building the window straight after construction means every caller gets a controller
        // whose views are already non-null.
        if (self == null){
            self = new GuideEpgController();
            self.createEpgWindow();
        }
        return self;
    }


    boolean epgWindowOnTop()
    {
        // True only when the guide is the topmost window of the shared window server.
        return ServiceRegistry.instance().getWindowServer().getTopmostWindow() == epgWindow;
    }
    
	
	
	/**
	 * Builds the view tree once: channel header, title bar, day tab with arrows, program list, and
	 * a button bar whose left softkey opens the options menu.
	 */
	private void createEpgWindow() {
		//	EPG window
		epgWindow = new Window();
		epgWindow.setDelegate(this);
		//	main view
		View view = new View();
		view.setFrame(new Rect(Skin.MAIN_FRAME));
		view.setBackgroundColor( Colors.BACKGROUND );
		view.setDrawsBackground(true);
		
		//	information view
		channelInfo = new View();
		channelInfo.setFrame(new Rect(0, 54, 240, 47));
		channelInfo.setBackgroundColor( Colors.BACKGROUND );
		channelInfo.setHighlightBackgroundColor(Colors.LIST_ITEM_HIGHLIGHT);
		channelInfo.setDrawsBackground(true);

		// shade button: watch the channel
		ButtonView shade = new ButtonView();
		shade.setFrame(new Rect(Skin.GUIDE_SHADE));
		shade.setDrawsBackground(true);
		shade.setBackgroundImage(Images.getShade());
		shade.setHighlightBackgroundImage(Images.getShadeHighlighted());
		// Does the same checks as watchNow, but reaches the TV screen through ServiceRegistry's
		// controller. The switch request is made whatever the check's outcome, and result codes 3,
		// 5, 6 and 7 close the guide.
		shade.setAction(new Action() {
			public void clicked(View sender) {
                if (content != null && 
                        !((Channel)content).isNotAvailable() && 
                        content.isSubscribed() && 
                        (((Channel)content).getAdultUrl() == null || "".equals(((Channel)content).getAdultUrl()))){
                    ServiceRegistry.instance().getController().getTvScreenWindow().makeKeyAndOrderFront();
                }
				int resultCode = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(content);  
                switch(resultCode) {
					case 3:
					case 5:
					case 6:
					case 7:
						epgWindow.close();
						break;
                    default:
                        break;
				}
			}});
		channelInfo.addSubview(shade);
				
		//	channel icon
		channelImage = new ChannelIconView();
		channelImage.setFrame(new Rect(Skin.GUIDE_EPG_CHANNEL_ICON_FRAME));
		channelInfo.addSubview(channelImage);
		//	channel text
		channeltext = new TextView();
		channeltext.setText("no channel");
		channeltext.setFont(Fonts.NORMAL_BOLD);
		channeltext.setTextColor(Colors.TEXT_BLACK);
		channeltext.setFrame(new Rect(Skin.GUIDE_EPG_CHANNEL_NAME_FRAME));
		channelInfo.addSubview(channeltext);
		//	channel info text
		statustext = new TickerView();
		statustext.setText("no information");
		statustext.setFont(Fonts.NORMAL);
		statustext.setTextColor(Colors.TEXT_BLACK);
		statustext.setFrame(new Rect(Skin.GUIDE_EPG_CHANNEL_INFORMATION_FRAME));
		channelInfo.addSubview(statustext);
		view.addSubview(channelInfo);

		//	top background
		View guideTitleView = new RectView();
		guideTitleView.setFrame(new Rect(Skin.GUIDE_NAME_FRAME));
		guideTitleView.setBackgroundImage(Images.getDatebar());
		guideTitleView.setDrawsBackground(true);
		//  title text
		TextView title = new TextView();
		title.setFrame(new Rect(Skin.GUIDE_NAME_TEXT_FRAME)); 
		title.setAlignment(TextView.ALIGN_CENTER);
		title.setFont(Fonts.LARGER_BOLD);
		title.setTextColor(Colors.TEXT_BLACK);
		title.setText(LocalizationData.GUIDE_NAME);
		guideTitleView.addSubview(title); 
		view.addSubview(guideTitleView);

		//	tab background
		View tabView = new RectView();
		tabView.setFrame(new Rect(Skin.GUIDE_EPG_DAY_TAB_FRAME));
		tabView.setBackgroundImage(Images.getDatebar());
		tabView.setDrawsBackground(true);
		//	tab text
		today = new TextView();
		today.setFrame(new Rect(Skin.GUIDE_EPG_CURRENT_DAY_FRAME));
		today.setAlignment(TextView.ALIGN_CENTER);
		today.setFont(Fonts.NORMAL_BOLD);
		today.setTextColor(Colors.TEXT_BLACK);
		today.setText("idag");
		tabView.addSubview(today);

		//	tab next day
		right = new View();
		right.setFrame(new Rect(Skin.GUIDE_EPG_RIGHT_ARROW));
		right.setBackgroundImage(Images.getArrowRight());
		right.setDrawsBackground(true);
		tabView.addSubview(right);
		//	tab previous day
		left = new View();
		left.setFrame(new Rect(Skin.GUIDE_EPG_LEFT_ARROW));
		left.setBackgroundImage(Images.getArrowLeft());
		left.setDrawsBackground(false); // No arrow initially there are no previous days
		tabView.addSubview(left);
		view.addSubview(tabView);

		//	list view
		epglist = new ListView();
		epglist.setFrame(new Rect(Skin.GUIDE_EPG_LIST_FRAME));
		epglist.setListItemClass(EpgItem.class);
		epglist.setItemSpacing(Skin.GUIDE_EPG_LIST_ITEM_SPACING);
		epglist.setBackgroundColor( Colors.BACKGROUND );
		epglist.setDrawLines(true);
		epglist.setDrawsBackground(true);
		epglist.setDataSource(epgdata);
		epglist.setDelegate(this);
		epglist.setItemOffset(2);
		epglist.setHighlight(false);
		view.addSubview(epglist);
		// Adding the view to the window.
		epgWindow.setContentView(view);

		ButtonBar epgButtonBar = ButtonBar.createButtonBar();
		epgButtonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_OPTIONS, new Action() {
			public void clicked(View sender) {
				showOptionMenu();
			}
		});		
		interactivityView = new InteractivityView(epgButtonBar, epgWindow);
		interactivityView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW));
		epgWindow.setButtonBar(interactivityView);

		OptionsMenuItem[] menuItems = createOptionsMenu();

		// Focus passes from the channel header to the list, and the list takes focus when the
		// window opens.
		channelInfo.setNextResponder(epglist);
		epgWindow.setInitialFirstResponder(epglist);
		// Setting the options menu items.
		epgWindow.setOptionMenuItems(menuItems);
	}

	/**
	 * Builds six items in a fixed order. showEpgForChannel and showOptionMenu reach the details
	 * item by index 1, so reordering the items changes which entry they enable.
	 */
	private OptionsMenuItem[] createOptionsMenu() {
		OptionsMenuItem[] menuItems = new OptionsMenuItem[6];
		menuItems[0] = OptionsMenuItem.createButtonMenuItem();
		menuItems[0].setText(LocalizationData.OPTIONS_WATCH_NOW);
		menuItems[0].setAction(new Action() {
			public void clicked(View sender) {
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
				watchNow();
			}
		});
		watchOptionsMenuItem= menuItems[0];

		menuItems[1] = OptionsMenuItem.createButtonMenuItem();
		menuItems[1].setText(LocalizationData.OPTIONS_DETAILS); 
		menuItems[1].setAction(new Action() {
			public void clicked(View sender) {
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
				// Shows details for whichever row is selected, the same path as clicking that row.
				Epg.EpgProgram p = epgdata.programAtIndex(epglist.selectedRow());
				information.showInformationForProgram(p);
				returnToWtc = false;
			}});
		detailsOptionsMenuItem = menuItems[1];

		menuItems[2] = OptionsMenuItem.createButtonMenuItem();
		menuItems[2].setText(LocalizationData.OPTIONS_BACK);
		menuItems[2].setAction(new Action() {
			public void clicked(View sender) {
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
				back();
			}
		});
		menuItems[3] = OptionsMenuItem.createButtonMenuItem();
		menuItems[3].setText(LocalizationData.OPTIONS_GOTO_WAP);
		menuItems[3].setAction(new Action() {
			public void clicked(View sender) {
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
				// Opens the channel's information URL through the MIDlet's platform request; any
				// exception is only logged.
				if (content != null && content instanceof Channel) {
                    Channel channel = (Channel) content;
                    try {						
                        ((MIDlet)RichMediaMIDlet.instance()).platformRequest(channel.getInformationUrl());
                    } catch (Exception e) {
                        Log.exception(this, e);
                    }
                }
			}
		});
		// Stays disabled until updateOptionMenu finds a non-empty information URL on the current
		// channel.
		menuItems[3].setEnabled(false);
		goToWapOptionsMenuItem = menuItems[3];

		// The help and exit entries are shared items taken from OptionsMenuItem rather than built
		// here.
		menuItems[4] = OptionsMenuItem.HELP_GUIDE_BUTTON;
		menuItems[5] = OptionsMenuItem.EXIT_BUTTON;
		return menuItems;
	}

	/**
	 * Resets all per-channel state. Clearing requestedDate makes a running download drop its
	 * result. The method then refreshes the menu, fills the header, restarts at the current time
	 * on today's day of month and loads the channel's EPG into the data source.
	 */
	public void showEpgForChannel(Content c){
        content = c;
        requestedDate = null;
        updateOptionMenu();
        channelImage.updateChannelToDisplay((Channel) content);
		channeltext.setText(content.getName());
		statustext.setText(content.getDescription());
		// The ticker is enabled only when the description is wider than its frame in the normal
		// font. It is never disabled here, so it stays on after a long description.
		if (Fonts.NORMAL.stringWidth(content.getDescription()) > Skin.GUIDE_EPG_CHANNEL_INFORMATION_FRAME.width) {
			statustext.setEnabled(true);
		}
		left.setDrawsBackground(false);

		date = Utils.getTime().getTime();
		todayDayOfMonth = (Utils.getDate()).get(Calendar.DAY_OF_MONTH);
		// Removes the previous channel's rows before the data source is pointed at the new channel
		// and date.
		epglist.clear();
		epgdata.useEpgForChannelIdAtDate(content.getId(), new Date(date));
		setDate();
		updateArrows();
		channelInfo.setHighlight(false);
		epgWindow.setInitialFirstResponder(epglist);
		//		the menuItem details in the options menu is enabled prior to showing the window.
		epgWindow.getOptionMenuItems()[1].setEnabled(true);
		//		The EPG window is getting the key focus.
		epgWindow.makeKeyAndOrderFront();
	}

	/**
	 * Shows the channel, then the details of the program airing now. If the data source has no
	 * current program yet, run() polls for it on a new thread.
	 */
	public void showEpgForCurrentShowOnChannel(Content c){
		showEpgForChannel(c);

		Epg.EpgProgram prog = epgdata.day.getCurrentProgram();

		if (prog != null){
			information.showInformationForProgram(prog);
		} else {
			new Thread(this).start();
		}
	}

	/**
	 * Writes the label for the shown date into the day tab.
	 */
	final void setDate(){
		setDayFormatToTextView(date, today);
	}

	/**
	 * Any day other than today gets the tomorrow label, since nextDayForward moves forward only
	 * from today.
	 */
	private void setDayFormatToTextView(long time, TextView tv){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		int day = c.get(Calendar.DAY_OF_MONTH);

		//		Checking if todays date is shown.
		if (day == todayDayOfMonth) {
			tv.setText( LocalizationData.GUIDE_TODAY );
			tv.setNeedsDisplay();
		}
		else {
			tv.setText( LocalizationData.NONE );
			tv.setText( LocalizationData.GUIDE_TOMORROW );
			tv.setNeedsDisplay();
		}
	}

	/**
	 * Moves one day forward when aDate is true and back when false. Forward is allowed only from
	 * today and only if today has rows; back only from a day other than today. Example: on today
	 * with date t, forward gives t + 86,400,000. If that day's list exists it is shown at once;
	 * otherwise a background forced download may start.
	 */
	private void nextDayForward(boolean aDate) {
		long tmpDate = date;
		if (aDate) {
			if (showingToday() && epgdata.numberOfRowsInListView(epglist) > 0) {
				tmpDate += 24 * 60 * 60 * 1000;
			}
		}
		else {
			if (!showingToday()) {
				tmpDate -= 24 * 60 * 60 * 1000;
			}
		}

		// An unchanged tmpDate means the move was not allowed; the list is still reloaded and
		// repainted below.
		if (tmpDate != date) {
			if (epgdata.epgListExist(new Date(tmpDate))) {
				date = tmpDate;
				setDate();
				updateArrows();
				epgdata.useDate(new Date(date));
			}
			else if (requestedDate == null) {
				// Force download of the requested day in the background
				requestedDate = new Date(tmpDate);
				// A day that was already force-downloaded but still has no list is not fetched
				// again. The request is dropped and the arrows are refreshed, which hides the
				// right arrow.
				Epg.EpgDay tmpDay = epgdata.getDayAsIs(requestedDate);
				if (tmpDay != null && tmpDay.isForcedDownloaded()) {
					requestedDate = null;
					updateArrows();
				}
				else if (tmpDay == null || (tmpDay != null && !tmpDay.isRequested()) || !tmpDay.isForcedDownloaded()) {
					// Only one background download runs at a time. requestedDate stays non-null
					// until this thread finishes, and a second day change meanwhile falls through
					// to the reload below. The date is copied before the thread starts, and the
					// result is applied only if the field still holds that same day afterwards. If
					// showEpgForChannel has cleared it to null in the meantime, the result is
					// dropped.
					final Date tmp = new Date(requestedDate.getTime());
					Thread forceDownloader = new Thread() {
							public void run() {
								epgdata.forceDownloadDaySync(tmp);
								if (tmp.equals(requestedDate)) {
									if (epgdata.epgListExist(tmp)) {
										date = tmp.getTime();
										setDate();
										updateArrows();
										epgdata.useDate(new Date(date));
									}
									else {
										// A download that produced no list keeps the current day
										// and only refreshes the arrows.
										updateArrows();
									}
									requestedDate = null;
								}
							}
						};
					forceDownloader.start();
				}
			}
		}
		// Runs on every step attempt, whether or not the day changed.
		epglist.reloadData();
		safeListDisplay();
	}

	/**
	 * On today, the right arrow shows when today has rows and the next day either has a list or
	 * has not yet been force-downloaded, so a possible download still invites a step. On the next
	 * day the right arrow is hidden, and the left arrow shows only if the previous day's list
	 * exists.
	 */
	final void updateArrows() {
		if (showingToday()) {
			Date tmpDate = new Date(date + 24 * 60 * 60 * 1000);
			if (epgdata.numberOfRowsInListView(epglist) == 0) {
				right.setDrawsBackground(false);
			}
			else if (epgdata.epgListExist(tmpDate)) {
				right.setDrawsBackground(true);
			}
			else {
				if (epgdata.getDayAsIs(tmpDate) != null && epgdata.getDayAsIs(tmpDate).isForcedDownloaded())
					right.setDrawsBackground(false);
				else
					right.setDrawsBackground(true);
			}
			left.setDrawsBackground(false);
		}
		else {
			left.setDrawsBackground(epgdata.epgListExist(new Date(date - 24 * 60 * 60 * 1000)));
			right.setDrawsBackground(false);
		}
		left.setNeedsDisplay();
		right.setNeedsDisplay();
	}

	/**
	 * Compares only the day of month, against the value captured in showEpgForChannel.
	 */
	private boolean showingToday() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(date));
		int day = c.get(Calendar.DAY_OF_MONTH);
		return day == todayDayOfMonth;
	}

	/**
	 * Opens details for the clicked program. Like the details menu item, it stops the list from
	 * being reselected when the window returns to the top.
	 */
	public void listViewDidClickRowIndex(ListView list, int rowIndex) {
		Epg.EpgProgram p = epgdata.programAtIndex(rowIndex);
		information.showInformationForProgram(p);
		returnToWtc = false;
	}

	/**
	 * Synchronized, so notifications handled here run one at a time. Reloads rows and, when today
	 * is shown, selects the show airing now, logging any failure of that lookup. It then replaces
	 * content with the channel list's entry of the same id, so icon and availability follow the
	 * update.
	 */
	public synchronized void notifiedWithNotification(Notification aNotification) {
		if (epglist == null)
			return;
		epglist.reloadData();
        try {
            if (showingToday()) {
                epglist.selectRowAtIndex(epgdata.indexOfCurrrentShow());
            }
        } catch(Exception e) {
            Log.exception(this,e);
        }
		
        if(content!= null && channelImage != null){
            content = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(content.getId());
            channelImage.updateChannelToDisplay((Channel) content);
        }
        updateOptionMenu();

		safeListDisplay();
	}

	/**
	 * Watch is enabled only for an available channel; details only when the list has focus and
	 * rows; the information link only for a channel with a non-empty URL.
	 */
	private void updateOptionMenu() {
		if (watchOptionsMenuItem != null) {
			if (content != null && content instanceof Channel) {
				watchOptionsMenuItem.setEnabled(!((Channel)content).isNotAvailable());
			} else {
				watchOptionsMenuItem.setEnabled(false);
			}
		}
		if (detailsOptionsMenuItem != null) {
			if (epgWindow.firstResponder() == epglist) {
				detailsOptionsMenuItem.setEnabled(epgdata.numberOfRowsInListView(epglist) > 0);
			} else {
				detailsOptionsMenuItem.setEnabled(false);
			}
		}
		if (goToWapOptionsMenuItem != null) {
			goToWapOptionsMenuItem.setEnabled(	content instanceof Channel 
												&& ((Channel)content).getInformationUrl() != null 
												&& !"".equals(((Channel)content).getInformationUrl()));
		}
	}

	/**
	 * From the next day this steps back to today; from today it closes the guide.
	 */
	public void back() {
		if (!showingToday()) {
			nextDayForward(false);
		}
		else {
			exit();
		}
	}

	public boolean eventForWindow(Event event, Window window) {
		// Only key presses are handled. Right and left step one day forward or back, and the back
		// key acts as back. Up and down only update the details item and return false, so the
		// event is not reported as consumed.
		if (event.type() == Event.KEY_PRESSED) {
			switch (event.keyCode()) {
                case Keys.JOYSTICK_RIGHT:
                    nextDayForward(true);
                    return true;
                case Keys.JOYSTICK_LEFT:
                    nextDayForward(false);
                    return true;
                case Keys.JOYSTICK_UP: // Up -> might have changed
                    if (epgWindow.firstResponder() == epglist && epglist.selectedRow() > 0)
                        detailsOptionsMenuItem.setEnabled(true);
                    else
                        detailsOptionsMenuItem.setEnabled(false);
                    break;
                case Keys.JOYSTICK_DOWN: // Down -> might have changed
                    detailsOptionsMenuItem.setEnabled(epgdata.numberOfRowsInListView(epglist) > 0);
                    break;
                case Keys.KEY_BACK:
                    back();
                    return true;
            }
		}
		return false;
	}

	/**
	 * The flag is set to true after the check, so the first time the window becomes top the list
	 * is not reselected. Each later return reselects it, unless details or the options menu
	 * cleared the flag in between.
	 */
	public void windowDidBecomeTopWindow(Window window) {
		if (window == epgWindow) {
			interactivityView.didBecomeTop();

			if (returnToWtc) {
				epgWindow.selectKeyView(epglist);
			}
			returnToWtc = true;
		}
	}

	/**
	 * The list is told it lost the top and is redrawn whenever any window loses the top, not only
	 * the guide.
	 */
	public void windowDidLoseTopWindow(Window window) {
		if (window == epgWindow) {
			interactivityView.didLoseTop();
		}
	    epglist.didLoseTop();
	    safeListDisplay();
	}

	/**
	 * Details is offered only while the list has focus and the selected row is a program with a
	 * name; index 1 is the details item from createOptionsMenu.
	 */
	public void showOptionMenu() {
		Epg.EpgProgram p = epgdata.programAtIndex( epglist.selectedRow());
		epgWindow.getOptionMenuItems()[1].setEnabled((epgWindow.firstResponder() == epglist) && p != null && (p.programName != null));
		epgWindow.showOptionsMenuWindow();
		returnToWtc = false;
	}

	/**
	 * goBack runs before orderOut removes the window from the screen.
	 */
	public void exit() {
		epgWindow.goBack();
		epgWindow.orderOut();
	}

	/**
	 * Raises the TV screen only for an available, subscribed channel with no adult URL, but
	 * requests the content switch either way. Result codes 3, 5, 6 and 7 close the guide; any
	 * other code leaves it open.
	 */
	public void watchNow() {
    	if (content != null && 
                !((Channel)content).isNotAvailable() && 
                content.isSubscribed() && 
                (((Channel)content).getAdultUrl() == null || "".equals(((Channel)content).getAdultUrl()))){
    		RichMediaMIDlet.instance().tController.getTvScreenWindow().makeKeyAndOrderFront();
    	}
	    int resultCode = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(content);
		switch(resultCode) {
			case 3:
			case 5:
			case 6:
			case 7:
				epgWindow.close();
                break;
            default:
                break;
		}
	}

	/**
	 * Polls once a second, up to 20 tries, ignoring sleep interruptions. When a current program
	 * appears, it calls showEpgForCurrentShowOnChannel again, which reshows the channel and opens
	 * that program's details.
	 */
	public void run() {
		try {
			int timeoutCount = 20;
			while (epgdata.day.getCurrentProgram() == null && timeoutCount > 0) {
				timeoutCount--;
				try {
					Thread.sleep(1000);
				}
				catch (Exception e) { }
			}
			if (epgdata.day.getCurrentProgram() != null) {
				showEpgForCurrentShowOnChannel(content);
			}
		} catch(Exception e) {
            Log.exception(this, e);
        }
	}

	/**
	 * Does nothing while the window is hidden. Otherwise it marks the list unpainted, requests a
	 * repaint and refreshes the arrows. It then blocks the calling thread in 100 ms sleeps, up to
	 * 15 tries or about 1.5 seconds, until the list reports it has been painted; a timeout is only
	 * logged.
	 */
	private void safeListDisplay() {
        if (!epgWindow.isVisible()) {
            return;
        }
		epglist.setNotPainted();
		epglist.setNeedsDisplay();
		updateArrows();

		// Making sure that the epg list has been painted prior to drawing other views.
		final int TIMEOUT_CNT = 15;
		int i = 0;
		while (!epglist.beenPainted() && i < TIMEOUT_CNT) {
			try {
                Thread.sleep(100);
			} catch (InterruptedException e) {
                Log.exception(this, e);
			}
			i++;
		}
		if (!epglist.beenPainted()) {
			Log.log(Log.GUI_DRAWING | Log.EPG | Log.ERROR, "EPG list did not repaint!");
		}
	}
}
