package se.melterel.tvclient.gui.constants;

/**
 * <p>Class that contains constants for all applicable key events.</p>
 */
public class Keys {

	/* Public Constants */
	
	/** Any none-existing key */
	public static final int UNKNOWN_KEY 	= 0;
	
	/** Left soft key */
	public static final int SOFTKEY_LEFT  	= -6;
	
	/** Right soft key */
	
	public static final int SOFTKEY_RIGHT 	= -7;
	
	/** Clear key on some HW */
	
	public static final int KEY_C 			= -8;
	
	/** Back key on some HW */
	public static final int KEY_BACK 		= -11;
	
	/** Joystick up  */
	public static final int JOYSTICK_UP 	= -1;
	
	/** Joystick down  */
	public static final int JOYSTICK_DOWN 	= -2;
	
	/** Joystick left  */
	public static final int JOYSTICK_LEFT 	= -3;
	
	/** Joystick right  */
	public static final int JOYSTICK_RIGHT 	= -4;
	
	/** Joystick press down */
	public static final int JOYSTICK_PRESS_DOWN	= -5;
	
	/**
	 * MIDP leaves negative key codes device-specific. These two match only handsets that report
	 * volume keys with these codes, and elsewhere they never arrive.
	 */
	public static final int VOLUME_UP = -36;
	public static final int VOLUME_DOWN = -37;
}
