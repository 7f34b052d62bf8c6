/*
 * Boots the client on a background thread and handles the MIDlet lifecycle. The first startApp
 * starts run(), which sets up logging from JAD properties and builds the window server, the
 * timeout handler, the controller and the incoming handler, registering each in the shared
 * ServiceRegistry. It then applies JAD overrides to the configuration, starts the backlight timer
 * and calls the controller's startup with the URI-Init URL. Later resumes and pauses only report 1
 * or 0 to the incoming handler. Other code reaches the MIDlet through the static instance set by
 * the constructor.
 */
package se.melterel.tvclient;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import se.melterel.tvclient.data.Config;
import se.melterel.tvclient.data.LocalConfiguration;
import se.melterel.tvclient.data.persistence.RecordStorePersister;
import se.melterel.tvclient.gui.windowing.ApplicationCanvas;
import se.melterel.tvclient.gui.windowing.WindowServer;
import se.melterel.tvclient.incoming.IncomingHandler;
import se.melterel.tvclient.util.Log;

public class RichMediaMIDlet extends MIDlet implements Runnable {
	/**
	 * Replaced in run() by the Client-Version JAD property when that property is present.
	 */
	public static String version = "0.0.0.0.0";
	public Controller tController = null;
	
    private static RichMediaMIDlet self = null;

    private boolean started = false;
	
	public RichMediaMIDlet() {
		// instance() returns null until this constructor has run.
		self = this; 
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Log.close();
	}

    protected void pauseApp() {
        try {
            // Before run() has registered the incoming handler, the registry returns null for it;
            // any exception here is caught and only logged.
            ServiceRegistry.instance().getIncoming().eventReceived(0);
        } catch (Exception e) {
            Log.exception(this, e);
        }
    }

	/**
	 * The first call to startApp starts the thread that runs run(); a start after pauseApp only
	 * tells the IncomingHandler, as pauseApp does.
	 */
	protected void startApp() throws MIDletStateChangeException {
		try {
			if (started) {
				ServiceRegistry.instance().getIncoming().eventReceived(1);
				return;
			}
			started = true;
			(new Thread(this)).start();
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}
	
	private void readProperties() {

		// Handle LocalConfiguration
        final String LOCAL_CONFIG_PERSISTENCE_ID = "locconf";
        // The localization service passed here is created when the registry is first built, so it
        // already exists.
        ServiceRegistry.instance().registerLocalConfiguration(
		        new LocalConfiguration(new RecordStorePersister(LOCAL_CONFIG_PERSISTENCE_ID), ServiceRegistry.instance().getLocalization()));
        
        Config config = ServiceRegistry.instance().getDataProvider().getConfig();
        
        // Read forced user agent from JAD.
        String forceUA = getAppProperty("Force-User-Agent");
        // Each JAD override below applies only when the property is present and non-empty;
        // otherwise the Config value stays unchanged.
        if (forceUA != null && !forceUA.equals("")) {
        	config.setUserAgent(forceUA);
        }
        
        // Read forced time zone from JAD.
        String timeZone = getAppProperty("Time-Zone");
        if (timeZone != null && !timeZone.equals("")) {
        	config.setTimeZone(timeZone);
        }

        // Read forced NIN menu ID from JAD.
        String ninMenu = getAppProperty("Nin-Menu");
        if (ninMenu != null && !ninMenu.equals("")) {
        	config.setNinMenu(ninMenu);
        }
	}
	
	public void endApplication() {
         try {   
                 destroyApp(true);
         } catch (MIDletStateChangeException e) {
            Log.exception(this, e);
         }
         // destroyApp(true) closes the log before the platform is told that the MIDlet is gone.
         notifyDestroyed();
	}
	
	public static RichMediaMIDlet instance() {
		return self;
	}
	
	private void setupLoggingFromJadProperties() {

		String loggingStrategy = getAppProperty("Logging-Strategy");
        String loggingOrigins  = getAppProperty("Logging-Origins");
        // Both properties must be non-empty to be used; for example, a strategy with no origins
        // still falls back to logging ALL.
        if (loggingOrigins == null || loggingOrigins.equals("") || loggingStrategy == null || loggingStrategy.equals("")) {
        	Log.initWithJADProperties("ALL", "");
        } else {
        	Log.initWithJADProperties(loggingStrategy, loggingOrigins);
        }
	}
	
	public void run() {

		try {
			// Logging is set up first so that failures in the later steps can be logged.
			setupLoggingFromJadProperties();

            // Setup window server.
            WindowServer server = new WindowServer();
            server.setMidlet(this);
            server.useDefaultCanvas();
            server.init();
            
            // Register WindowServer
            ServiceRegistry sr = ServiceRegistry.instance();
            sr.registerWindowServer(server);

            // Setup global timeout
            TimeoutHandler toh = TimeoutHandler.createTimeoutHandler();
            ((ApplicationCanvas) server.canvas()).setApplicationDelegate(toh);
            
            // Register global Timeout
            ServiceRegistry.instance().registerTimeoutHandler(toh);
            
            // Setup top level controller
			tController = new Controller(this);
			sr.registerController(tController);

			// Register Incoming
			IncomingHandler ih = new IncomingHandler();
			sr.registerIncoming(ih);

			// Reports the same 1 that startApp sends on a resume.
			ih.eventReceived(1);

			// Read JAD-parameters
			readProperties();

			Settings.keepBacklightOn(Display.getDisplay(this));

			// A missing URI-Init becomes an empty string.
			String initUrl = getAppProperty("URI-Init") == null ? "" : getAppProperty("URI-Init");
			if (getAppProperty("Client-Version") != null) {
				version = getAppProperty("Client-Version");
			}

			// Let's boot
			tController.startup(initUrl);
			
		} catch (Exception e) {
			// A failure in any step ends the boot here, and the steps after it are skipped.
			Log.exception(this, e);
		}
	}
}
