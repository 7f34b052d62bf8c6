/*
 * Holds the application's colours as int constants in 0xAARRGGBB form, with the top byte as alpha.
 * The private base values are reused by name, so SCROLLBAR_FRAME, GUIDE_STROKE_COLOR and
 * SHOP_STROKE_COLOR all equal VFUK_GREY, and editing a base value changes every constant built
 * from it.
 */
package se.melterel.tvclient.gui.constants;

/**
 * <p>Class used for defining all application wide colours</p>
 */
public class Colors {

	/* Private constants */
	private static final int VF_ESP_BLUE = 0xFF45A2B6;
	
	/**
	 * BUTTON_SELECTED has this same value written as a literal rather than referring to this
	 * constant, so the two must be changed together.
	 */
	private static final int VFUK_PINK = 0xFFF4B0B1;
	private static final int VFUK_GREY = 0xFF87898B;

	/* Public constants - Background */
	public static final int BACKGROUND = 0xFFE1E5E8;
	public static final int BACKGROUND_SELECTED =  0xFFFFFFFF;
	
	public static final int STATUSBAR_BACKGROUND =  0xFFEAEAEA;

	public static final int BOTTOM_BACKGROUND =  0xFFEAEAEA;

	/**
	 * Same colour bits as VF_ESP_BLUE, but with 0x80 in the top byte instead of 0xFF, so it is
	 * partly transparent.
	 */
	public static final int PROGRESSBAR_COLOR = 0x8045A2B6;

	
	/* Public constants - Text */
	public static final int TEXT_LIGHT = 0xFFFFFFFF;
	
	public static final int TEXT_BLACK = 0xFF000000; // black
	
	public static final int TEXT_DARK = 0xFF9A9A9A;
	
	public static final int TEXT_DISABLED = 0xFF7C7E89;
	public static final int TEXT_SELECTED = 0xFF000000;
	public static final int TEXT_FLASH = 0xFF7C7E89;
	
	public static final int TEXT_GREY = 0xFF999999;
	
    /**
     * The top byte is 0x46 over black, so this is a mostly transparent dark overlay rather than an
     * opaque fill.
     */
    public static final int BACKGROUND_POPUP = 0x46000000;
	
	/* Public constants - Miscellaneous */
	public static final int TEXT_BACKGROUND_COLOR = 0xFFFFFFFF;
	public static final int LIST_ITEM_HIGHLIGHT = 0xFF99CCE1;
	public static final int LIST_ITEM_DIVIDER = 0xFF87898B;
	public static final int BUTTON_DISABLED = 0xFFDDDDDD;
	public static final int BUTTON_SELECTED = 0xFFF4B0B1;
	
	public static final int SCROLLBAR_BACKGROUND = 0xFFC9D2D9;
	public static final int SCROLLBAR_MARKER = 0xFF45A2B6;
	public static final int SCROLLBAR_MARKER_HIGHLIGHT = 0xFFA3A9AD;
	public static final int SCROLLBAR_MARKER_LOWLIGHT =  0xFF5E666C;
	public static final int SCROLLBAR_FRAME = VFUK_GREY;
	
	public static final int GUIDE_STROKE_COLOR = VFUK_GREY;
	public static final int GUIDE_STROKE_COLOR_HIGHLIGHT = VF_ESP_BLUE;

	public static final int SHOP_STROKE_COLOR = VFUK_GREY;
	public static final int SHOP_STROKE_COLOR_HIGHLIGHT = VF_ESP_BLUE;
	
	public static final int OPTIONS_BACKGROUND = 0xFFFFFFFF;
	public static final int OPTIONS_SELECTED_BACKGROUND =  VF_ESP_BLUE;
}
