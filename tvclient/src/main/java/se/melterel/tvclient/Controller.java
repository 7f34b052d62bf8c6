/*
 * Builds and wires the TV client. The constructor shows a splash screen. startup() then registers
 * observers, fetches init and content data from the server, creates the player and the TV and
 * status bar windows, runs the NiN start call, starts the update thread and switches to the
 * startup channel. Last, it tells the window server that startup has finished. After that the
 * controller acts as a hub: it lazily creates and caches other windows and controllers, routes
 * user-dialog commands, and ends the application when an EXIT_REQUEST notification arrives. Most
 * controller and window fields stay null until startup() has set them.
 */
package se.melterel.tvclient;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import se.melterel.tvclient.data.Config;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.gui.interactivity.FullScreenInteractivityHandler;
import se.melterel.tvclient.gui.interactivity.SplitScreenInteractivityHandler;
import se.melterel.tvclient.gui.screen.exit.ExitWindow;
import se.melterel.tvclient.gui.screen.guide.GuideScreenController;
import se.melterel.tvclient.gui.screen.loading.SplashController;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.option.OptionsMenuWindow;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.news.NewsWindow;
import se.melterel.tvclient.gui.screen.tab.store.StoreController;
import se.melterel.tvclient.gui.screen.tab.tv.TvScreenController;
import se.melterel.tvclient.gui.screen.tooltip.TooltipWindow;
import se.melterel.tvclient.gui.screen.wait.WaitWindow;
import se.melterel.tvclient.gui.statusbar.StatusBarController;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.notificationcenter.Observer;
import se.melterel.tvclient.player.TVPlayer;
import se.melterel.tvclient.resource.ResourceManager;
import se.melterel.tvclient.util.Log;

/**
 * The application controller which the MIDlet communicates with.
 * This is the main entity from which everything in the application is initialized.
 */
public class Controller implements Observer
{

	/**
	 * notifiedWithNotification compares against this constant with ==, so a notification must be
	 * posted with this exact String object, not an equal string built elsewhere.
	 */
	public static final String EXIT_REQUEST = "CanYouPleaseExit";
	
	RichMediaMIDlet midlet = null;
	/**
	 * Created at field initialisation, so the constructor and startup() both work on this one
	 * splash.
	 */
	SplashController splash = new SplashController();
	
	/**
	 * Starts as false; in this class it is only stored and read through its setter and getter.
	 */
	private boolean playerStartCommandFlag;
	
	public Controller(RichMediaMIDlet midlet) 
	{
		this.midlet = midlet;
		splash.create();
	}
	
	
	/**
	 * The steps run in order, with splash progress between them. If initURL is null or empty, the
	 * method logs and returns early. By then only the interactivity controller, the handlers and
	 * the exit observer exist, so the windows, player and setStartupFinished call are skipped. A
	 * thrown error also stops the remaining steps; it is caught and logged at the end.
	 */
	public void startup(String initURL) 
	{
		try
		{
			splash.createSlideshow();
			//Create an InteractivityController
			interactivityController = new InteractivityController(this);
		
			// Lets the interactivity controller observe changes to the interactivity data.
			ServiceRegistry.instance().getDataProvider().getInteractivityData().addObserver(interactivityController);
		
			NotificationCenter.defaultCenter().addObserver(this, EXIT_REQUEST, null);
			
			fullScreenInteractivityHandler = new FullScreenInteractivityHandler();
			splitScreenInteractivityHandler = new SplitScreenInteractivityHandler();
		
			Config config = ServiceRegistry.instance().getDataProvider().getConfig();
			splash.progress();
		
			// fetch init data from server
		
			if ((initURL == null)||("".equals(initURL))) {
				Log.log(Log.ERROR, "Unable to determine INIT url to startup server!");
				return;
			}
			// The base URL is set before getInitUrl and the other config URL getters are read
			// below.
			config.setBaseUrl(initURL);
			// Append language and initial client version.
			String initURLToUseWhenConnecting = config.getInitUrl() + "?" +
				"lang=" + ServiceRegistry.instance().getLocalConfiguration().getLanguage() +
				"&client_version=" + RichMediaMIDlet.version;
		
			int slideshowId = ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().id;
			// -1 means no slideshow group. For example, with group 3 the request gets
			// INIT?lang=en&client_version=V&slideshow_group_id=3.
			if (slideshowId != -1) {
				initURLToUseWhenConnecting += "&slideshow_group_id=" + slideshowId;
			}
			ServiceRegistry.instance().getComm().processUrl(initURLToUseWhenConnecting, 2);
		
			// get extended content info
			if (config.getContentInfoUrlWithLang() != null  && ServiceRegistry.instance().getDataProvider().getFolderList().getAllFolders().size() == 0) {
				// Content info is only fetched when such a URL is configured and the folder list
				// is still empty, so folders that are already known are not requested again.
				ServiceRegistry.instance().getComm().processUrl(config.getContentInfoUrlWithLang(), 2);
			}
	
			// create player
			ServiceRegistry.instance().registerPlayer(new TVPlayer());
		
			//create the windows
			tvScreenController = new TvScreenController(this);
			tvScreenWindow = tvScreenController.createWindow();
			// The TV window becomes the key window but is ordered to the back; the status bar
			// below is also placed at the back.
			tvScreenWindow.makeKeyWindow();
			tvScreenWindow.orderBack();
		
			statusBarController = new StatusBarController();
			statusBarWindow = statusBarController.createWindow();
			statusBarWindow.orderBack();
	
			splash.progress();
	
			// initialize the resource manager
			ResourceManager.instance();
	
			guideScreenController = new GuideScreenController();
		
			// fetch data from nin server
			String ninUrl = config.getNinURL();
			if (ninUrl != null) {
				// Builds, for example, NIN?version=V&cmd=start, which becomes
				// NIN?version=V&cmd=start&menu=M&key=K when the startup channel id is not "-1".
				String ninInitUrl = ninUrl + "?version=" + config.getNinVersion();
			
				ninInitUrl += "&cmd=start";
				if (!config.getStartupChannelId().equals("-1")) {
					ninInitUrl += "&menu="+config.getNinMenu()+"&key="+config.getStartupChannelId();
				}
				ServiceRegistry.instance().getComm().processUrl(ninInitUrl, 2, false);
			
				// If the NiN call left an error in the data provider, the local exit error page is
				// loaded instead.
				if (ServiceRegistry.instance().getDataProvider().getCurrentNiNError() !=null){
					ServiceRegistry.instance().getComm().processUrl("res://error_internet_connect_exit.xml");
				}
			}else {
				Log.log(Log.ERROR, "NIN URL not available, not doing NiN init call");
			}
		
			// start data update thread for automatic content updates
			ServiceRegistry.instance().getDataProvider().getDataUpdateThread().start();
		
			splash.progress();

			// switch to the startup channel
			ServiceRegistry.instance().getPlayer();
			Content c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(config.getStartupChannelId());
			// The switch is requested even when the channel lookup returned null; that case is
			// only logged below.
			ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().requestContentSwitch(c);
			if (c!=null) {
				Log.log(Log.WARNING, "Starting up on: "+c);
			} else {
				Log.log(Log.ERROR, "No content available to start up on.");
			}
			splash.progress();

		
			// Set initial volume to 100%
			ServiceRegistry.instance().getPlayer().setInitialVolumeLevel(Settings.TV_STARTUP_VOLUME);
			
			splash.progress();
			
			
			// The splash is removed only after the last progress step, and startup is flagged
			// finished as the final action.
			splash.clean();
			
			ServiceRegistry.instance().getWindowServer().setStartupFinished();
		
		}
		catch (Exception e) {
			Log.exception(this, e);
		}
		catch (OutOfMemoryError e) {
			// The out-of-memory catch sits before the Throwable catch. It runs a garbage
			// collection before logging, so the logging has a chance of finding memory.
			System.gc();
			Log.log(Log.ERROR, e.toString());
		}
		catch (Throwable t) {
			System.gc();
			Log.log(Log.ERROR, t.toString());
		}
	}
	
	public void endApplication() 
	{
		Log.log(Log.STJARNAS | Log.INFO, "Quiting...");
		// Shutdown is delegated to the MIDlet that owns this controller.
		midlet.endApplication();
	}


	public RichMediaMIDlet getMidlet() {
		return midlet;
	}
	
	/**
	 * Opens the URL through the platform's MIDlet. A missing connection is only logged. A refused
	 * permission is logged and the screen is redrawn.
	 */
	public void doPlatformRequest(String url) {
		try {
			((MIDlet) RichMediaMIDlet.instance()).platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			Log.log(Log.EXCEPTION,
					"Exception while trying to browse to url: "
					+url +" exc: "+e.toString());

		} catch (SecurityException se1) {
            Log.log(Log.EXCEPTION, "User didn't grant Internet access to the url: "+url);
            ServiceRegistry.instance().getWindowServer().redraw();
		}
	}
 
    
	/**
	 * Ignores a null command object and a null or empty command string. Only the four mtv commands
	 * below are handled; any other command does nothing.
	 */
	protected void processUserdialogCommand(Command dlgCommand)
	{
		if (dlgCommand == null) {
			return;
		}
		Log.log(Log.INTERACTIVITY, "**********Processing command in controller: "+dlgCommand.getCommand());
		String command = dlgCommand.getCommand();
		if (command!=null && command.length() > 0) {
			if (command.equals("mtv:closeApp")){
				// The exit window is shown modally as the front key window.
				ExitWindow ew = new ExitWindow(false);
				ew.makeModal();
				ew.makeKeyAndOrderFront();
				ew.display();
			} else if (command.equals("mtv:browse")) {
				String url = dlgCommand.getAttribute("xlink:href");
				if ((url != null) && url.length() > 0) {
					doPlatformRequest(url);
				}
			} else if (command.equals("mtv:go")) {
				String url = dlgCommand.getAttribute("xlink:href");
				if (url != null) {
					// Page URLs go to the device browser, so page.html is opened externally, while
					// menu.xml is loaded by the comm layer. Unlike mtv:browse, an empty URL is not
					// filtered out here.
					if (url.endsWith(".htm") || url.endsWith(".html") || url.endsWith(".wml") || url.endsWith(".xhtml")) {
						doPlatformRequest(url);
					} else {
						ServiceRegistry.instance().getComm().processUrl(url);
					}
				}

			} else if (command.equals("mtv:download")) {
				String url = dlgCommand.getAttribute("xlink:href");
				if ((url != null) && url.length() > 0) {
					// Calls platformRequest on the midlet field directly, and only
					// ConnectionNotFoundException is caught.
					try  {
						((MIDlet)midlet).platformRequest(url);
					} catch (ConnectionNotFoundException cnfe) {
						Log.exception(this, cnfe);
					}
				}
			}
			
		}
		
	}

    public void notifiedWithNotification(Notification notification)
    {
        if (EXIT_REQUEST == notification.name())
        {
            endApplication();
        }
    }

    //SCREEN CONTROLLERS
    
    private InteractivityController interactivityController = null;
    private StatusBarController statusBarController = null;
    
    private TvScreenController tvScreenController;
    private GuideScreenController guideScreenController;
    private StoreController storeController;
    
    private FullScreenInteractivityHandler fullScreenInteractivityHandler;
    private SplitScreenInteractivityHandler splitScreenInteractivityHandler; 

    //WINDOWS
    
    private Window statusBarWindow;
    private Window tvScreenWindow;
    private NewsWindow newsWindow;
    private ChannelsWindow channelsWindow;

	OptionsMenuWindow optionsMenuWindow;

    private static WaitWindow waitWindow;
    private static TooltipWindow tooltipWindow;

    /**
     * Created on first request and reused afterwards; the channels window below works the same
     * way.
     */
    public NewsWindow getNewsWindow()
    {
    	if (newsWindow == null)
    	{
    		newsWindow = new NewsWindow(this);
    	}
        return newsWindow;
    }

    public ChannelsWindow getChannelsWindow()
    {
        if (channelsWindow==null){
            channelsWindow = new ChannelsWindow(this);
        }
        return channelsWindow;
    }

    /**
     * Recreates the window from tvScreenController, which is only set by startup().
     */
    public Window getTvScreenWindow()
    {
    	if (tvScreenWindow == null)
    	{
    		tvScreenWindow = tvScreenController.createWindow();
    	}
    	return tvScreenWindow;
    }

    /**
     * One options menu is kept and refilled with the given items on later calls. While the
     * channels window is key, its tickers for the selected item are paused; closeOptionMenuWindow
     * resumes them.
     */
    public OptionsMenuWindow getOptionsMenuWindow(OptionsMenuItem[] menuItems) {
    	if (optionsMenuWindow == null)
    	{
    		optionsMenuWindow = new OptionsMenuWindow(menuItems);
    	}
    	else{
    		optionsMenuWindow.updateItems(menuItems);
    	}
		if (channelsWindow!=null && channelsWindow.isKeyWindow()){
			channelsWindow.deactivateTickersForCurrentlySelectedItem();
		}
		return optionsMenuWindow;
	}

	public void closeOptionMenuWindow() {
		if ( optionsMenuWindow != null)
		{
			optionsMenuWindow.close();
		}
		if (channelsWindow!=null && channelsWindow.isKeyWindow()){
			channelsWindow.activateTickersForCurrentlySelectedItem();
			// The channels window is redisplayed after its tickers restart so that it repaints
			// once the menu has closed.
			channelsWindow.display();
		}

	}
	
    /**
     * Static, so all callers share one lazily created wait window.
     */
    public static WaitWindow getWaitWindow()
    {
    	if (waitWindow == null)
    	{
    		waitWindow = new WaitWindow();
    	}
        return waitWindow;
    }

    /**
     * Unlike getWaitWindow, this builds a new wait window for each URL rather than reusing the
     * shared one.
     */
    public static void popUpWaitWindowAndLoadUrl(String url)
    {
    	WaitWindow w = new WaitWindow(url);
    	w.makeKeyAndOrderFront();
    }

    /**
     * Shares one static tooltip window and replaces its text with the given id on every call.
     */
    public static TooltipWindow getTooltipWindow(int id)
    {
    	if (tooltipWindow == null)
    	{
    		tooltipWindow = new TooltipWindow();
    	}
    	tooltipWindow.setText(id);
        return tooltipWindow;
    }



    // GETTERS and SETTERS

    public InteractivityController getInteractivityController()
    {
        // Null until startup() has created it; the status bar, guide, TV controllers and both
        // handlers below are likewise set only by startup().
        return interactivityController;
    }
    
	public Window getStatusBarWindow()
	{
		return statusBarWindow;
	}

	public GuideScreenController getGuideScreenController()
	{
		return guideScreenController;
	}

	public StoreController getStoreController()
	{
		// Created lazily on first request and cached, unlike the controllers that startup()
		// builds.
		if(storeController ==null) storeController =new StoreController(this);
		return storeController;
	}
	
	public TvScreenController getTvScreenController() 
	{
		return tvScreenController;
	}


	public FullScreenInteractivityHandler getFullScreenInteractivityHandler() {
		return fullScreenInteractivityHandler;
	}
	
	public SplitScreenInteractivityHandler getSplitScreenInteractivityHandler() {
		return splitScreenInteractivityHandler;
	}
	

	public StatusBarController getStatusBarController() {
		return statusBarController;
	}

	
	public void setPlayerStartCommandFlag(boolean b)
	{
		playerStartCommandFlag = b;
	}
	  
	public boolean getPlayerStartCommandFlag()
	{
		return playerStartCommandFlag;
	}	


}
