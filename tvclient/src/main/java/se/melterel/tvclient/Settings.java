package se.melterel.tvclient;

import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

import se.melterel.tvclient.util.Log;

/**
 * This class is meant as a centralized place for storing constant values used and affecting the behavior of the client.
 */
public class Settings {
	public static final int COMM_MAXIMUM_NUMBER_OF_CONNECTIONS = 1;
	public static final boolean COMM_USE_DEDICATED_CONNECTION = true; /* Use dedicated connection instead of pooled connection */
	public static final String GRAPHICUTILS_GRAPHICS_CLASS = "se.melterel.tvclient.gui.graphics.MelterelGraphics";
	public static final boolean doRepaintInLoop = true;
	
	/* Kbyte limits for resizing of images */
	public static final int sizeRestriction = 0;
	public static final int cacheSizeRestriction = 0; 
	
	/** Used to compensate for Nokia vs other devices difference in baseline. */
	public static final int FONT_BASELINE_CORRECTION = 0;

    public static final boolean ENABLE_VOLUME_OPTIONS_MENU_ITEM = false;
    public static final boolean ENABLE_FULLSCREEN = true;
    
    public static final boolean ANIMATED_WINDOWS = true;
    
    /**
     * Default TV volume at start.
     */    
    public static final int TV_STARTUP_VOLUME = 100;
    
    public static final boolean DRAW_TRANSPARENCY_USING_IMAGE = false;

    /**
     * Starts a new Timer on every call. The task first runs immediately, then every 5000 ms, and
     * the Timer is never cancelled.
     */
    public static void keepBacklightOn(Display display) {

        Timer lightTimer = new Timer();
        TimerTask lightTask = new TimerTask() {
            public void run() {
                try {
                    // Nokia UI API: light 0 is the display backlight, set to full level 100.
                    DeviceControl.setLights(0, 100);
                    System.gc();
                } catch (Exception e) {
                    Log.log(Log.EXCEPTION, "Backlight exeption. " + e.getMessage());
                }
            }
        };

       lightTimer.scheduleAtFixedRate(lightTask, 0L, 5000L);
    }

}
