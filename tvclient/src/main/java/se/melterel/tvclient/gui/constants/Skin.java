/*
 * Holds the pixel layout of a 240 by 320 screen as static rectangles, points and sizes, and has no
 * methods. The vertical bands stack exactly: a 14-pixel status bar, a 286-pixel main frame from y
 * 14 to 300, and a 20-pixel button bar from 300 to 320, with an optional 57-pixel interactivity
 * band from 263 to 320. Several constants are computed from earlier ones, so they rely on Java
 * initializing static fields in textual order. Fields without final can be reassigned by any code
 * at runtime, but values derived from them keep what they saw at class initialization.
 */
package se.melterel.tvclient.gui.constants;

import se.melterel.tvclient.gui.position.ImmutableRect;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;

/**
 * Layout constants of the GUI: frames, positions and sizes in screen pixels.
 */

public class Skin {

	//***********************Global***********************//
	public final static ImmutableRect SCREEN_RECT = new ImmutableRect(0, 0, 240, 320);

	/**
	 * Spans y 14 to 300: its top equals the STATUSBAR_FRAME height, and 14 + 286 leaves exactly
	 * the 20 pixels of BUTTONBAR below it. MAIN_FRAME is not final, yet TV_SCREEN_FRAME,
	 * SVG_WINDOW_FRAME and GUIDE_SCREEN_FRAME are built from it once at class initialization, so
	 * reassigning it later leaves those three unchanged.
	 */
	public static ImmutableRect MAIN_FRAME = new ImmutableRect(0, 14, 240, 286);
	/**
	 * Height 249 ends this frame at y 14 + 249 = 263, the top of INTERACTIVITY_VIEW, so the two
	 * never overlap.
	 */
	public static ImmutableRect MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW = new ImmutableRect(0, 14, 240, 249);
	public static ImmutableRect MAIN_FRAME_INCLUDING_STATUSBAR = new ImmutableRect(0, 0, 240, 300);	
	/**
	 * Starts at y 25, the height of SNT_TAB_IMAGE_FRAME, and ends at 25 + 224 = 249, which matches
	 * the height of MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW; CHANNEL_LIST_ITEM_SIZE and
	 * NEWS_USERDIALOG_RECT are derived from it.
	 */
	public static ImmutableRect USABLE_TAB_AREA_RECT = new ImmutableRect(0, 25, 240, 224);
	public static final Point BUTTON_ROUNDING = new Point(10, 10);

	public static final Size ICON_SIZE = new Size(40, 40);
	/**
	 * 42 by 42, two pixels larger than ICON_SIZE each way; CHANNEL_ICON_ICON_FRAME places the 40
	 * by 40 icon at (2, 2), so the margin falls only on the left and top.
	 */
	public static final ImmutableRect CHANNEL_ICON_FRAME = new ImmutableRect(0, 0, ICON_SIZE.width + 2, ICON_SIZE.height + 2);
	public static final ImmutableRect CHANNEL_ICON_ICON_FRAME = new ImmutableRect(2, 2, ICON_SIZE.width, ICON_SIZE.height);
	public static final ImmutableRect CHANNEL_ICON_FAVOURITE_FRAME = new ImmutableRect(0, 0, 29, 20);
	public static final ImmutableRect CHANNEL_ICON_SHOP_FRAME = new ImmutableRect(13, 12, 18, 22);
	public static final ImmutableRect CHANNEL_ICON_NA_FRAME = new ImmutableRect(12, 12, 22, 22);

	//Animation
	public static final int ANIMATION_SCROLL_AMOUNT = 48;
    public static final int ANIMATION_SCROLL_AREA_Y = 39;
    /**
     * 192 is four times ANIMATION_SCROLL_AMOUNT, and ANIMATION_SCROLL_AREA_HEIGHT equals the
     * height of USABLE_TAB_AREA_RECT.
     */
    public static final int ANIMATION_SCROLL_AREA_WIDTH = 192;
    public static final int ANIMATION_SCROLL_AREA_HEIGHT = 224;
    public final static int ANIMATION_TIMES_TO_BLIT_AREA = 5;

	/** SPLASH SCREEN **/
	//Start-up bar:
    public final static ImmutableRect SPLASH_BAR_FRAME = new ImmutableRect(35, 260, 170, 20);
	/**
	 * Right edge 142 + 98 = 240 and bottom 300 + 20 = 320, the same band as BUTTONBAR; the splash
	 * bar above is centered, leaving 35 pixels on each side of its 170-pixel width.
	 */
	public final static ImmutableRect SPLASH_EXIT_FRAME = new ImmutableRect(142, 300, 98, 20);

	/** STATUS BAR, TAB HEADER & COMMON PARTS **/
	public static ImmutableRect STATUSBAR_FRAME = new ImmutableRect(0, 0, 240, 14);
	/**
	 * The clock covers x 2 to 60 and the mute icon starts right after it at 60.
	 */
	public static ImmutableRect STATUSBAR_CLOCK_FRAME = new ImmutableRect(2, 0, 58, 14);
	public static ImmutableRect STATUSBAR_MUTE_ICON_FRAME = new ImmutableRect(60, 0, 14, 14);
	public static ImmutableRect SNT_TAB_IMAGE_FRAME = new ImmutableRect(0, 0, 240, 25);
	public static ImmutableRect TOOLTIP_FRAME = new ImmutableRect(0, 0, 240, 100);
	public static ImmutableRect TOOLTIP_TEXT_FRAME = new ImmutableRect(10, 10, 216, 64);
	public static ImmutableRect SHADE_FRAME = new ImmutableRect(0, 25, 240, 7);

	//Button bar
	public static ImmutableRect BUTTONBAR = new ImmutableRect(0, 300, 240, 20);
	/**
	 * The left softkey spans x 4 to 120 and the right one 124 to 240, leaving a 4-pixel gap at the
	 * left edge and between the two.
	 */
	public static ImmutableRect BUTTONBAR_SOFTKEY_LEFT_FRAME = new ImmutableRect(4, 0, 116, 25);
	public static ImmutableRect BUTTONBAR_SOFTKEY_RIGHT_FRAME = new ImmutableRect(124, 0, 116, 25);
	
	/**
	 * Occupies y 263 to 320; its children split the 57 pixels into a 37-pixel placeholder on top
	 * and a 20-pixel button bar from y 37, while the proxy view covers all 57.
	 */
	public static final ImmutableRect INTERACTIVITY_VIEW = new ImmutableRect(0, 263, 240, 57);
	public static final ImmutableRect INTERACTIVITY_VIEW_PLACEHOLDER = new ImmutableRect(0, 0, 240, 37);
	public static final ImmutableRect INTERACTIVITY_VIEW_BUTTON_BAR = new ImmutableRect(0, 37, 240, 20);
	public static final ImmutableRect INTERACTIVITY_VIEW_PROXY_VIEW = new ImmutableRect(0, 0, 240, 57);

	/**
	 * Worked values: y = 25 + 7 = 32 and height = 224 - 7 = 217, so the dialog starts just below
	 * the shade and ends at the tab area's bottom, 249. USABLE_TAB_AREA_RECT and SHADE_FRAME must
	 * stay declared above this line, or they are still null here and class initialization fails
	 * with a NullPointerException.
	 */
	public final static Rect NEWS_USERDIALOG_RECT = new Rect(
			0, 
			USABLE_TAB_AREA_RECT.y + SHADE_FRAME.height, 
			USABLE_TAB_AREA_RECT.width, 
			USABLE_TAB_AREA_RECT.height - SHADE_FRAME.height);

	/** SNT_TAB & unique parts **/
	public static ImmutableRect TV_SCREEN_FRAME = new ImmutableRect(MAIN_FRAME);
	/**
	 * The TV screen bands stack without gaps: current channel bar 25 to 69, picture 69 to 249, and
	 * TV_SCREEN_PLACEHOLDER 249 to 286, which is the MAIN_FRAME height.
	 */
	public static ImmutableRect TV_SCREEN_TV_FRAME = new ImmutableRect(0, 69, 240, 180);	

	public static ImmutableRect TV_SCREEN_RESTART_TEXT = new ImmutableRect(0,34 , 240, 181);

	public static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_FRAME = new ImmutableRect(0, 25, 240, 44);		
	public static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_BACKGROUND_IMG_FRAME = new ImmutableRect(0, 0, 240, 44);		
	public static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_ICON_FRAME = new ImmutableRect(5, 3, ICON_SIZE.width, ICON_SIZE.height);
	public final static Rect TV_SCREEN_ICON_FAVOURITE_FRAME = new Rect(0, 0, 29, 20);
	public final static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_VIEW_FRAME = new ImmutableRect(1, 0, CHANNEL_ICON_FRAME.width, CHANNEL_ICON_FRAME.height);
	/**
	 * Name and info rows share x 48, just right of the icon ending at 5 + 40 = 45, and stack at y
	 * 5 to 23 and 23 to 41 inside the 44-pixel channel bar.
	 */
	public static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_NAME_FRAME = new ImmutableRect(48, 5, 167, 18);
	public static ImmutableRect TV_SCREEN_CURRENT_CHANNEL_INFO_FRAME = new ImmutableRect(48, 23, 167, 18);
	
	public static boolean TV_SCREEN_CURRENT_CHANNEL_NAME_TICKER_IF_LONG = true;
	public static boolean TV_SCREEN_CURRENT_CHANNEL_INFO_TICKER_IF_LONG = true;
	public static ImmutableRect TV_SCREEN_PLACEHOLDER = new ImmutableRect(0, 249, 240, 37);

	public static final ImmutableRect TV_SCREEN_FULLSCREEN_FRAME = new ImmutableRect(0, 0, 240, 320);
	
	/**
	 * Covers everything below the status bar: y 14, height 320 - 14 = 306.
	 */
	public static final ImmutableRect TV_SCREEN_FULLSCREEN_WAIT_FRAME = new ImmutableRect(0, STATUSBAR_FRAME.height, 240, 320 - STATUSBAR_FRAME.height);
	/**
	 * Spinner and text are both centered on x 120: 104 + 32 / 2 = 120 and 15 + 210 / 2 = 120.
	 */
	public static final ImmutableRect TV_SCREEN_FULLSCREEN_WAIT_SPINNER_FRAME = new ImmutableRect(104, 130, 32, 32);
	public static final ImmutableRect TV_SCREEN_FULLSCREEN_WAIT_TEXT_FRAME = new ImmutableRect(15, 170, 210, 60);
	public static final Point TV_SCREEN_UP_ARROW_HIDER_POSITION = new Point(216, 6);
	public static final Point TV_SCREEN_DOWN_ARROW_HIDER_POSITION = new Point(216, 27);
	public static final Size TV_SCREEN_HIDER_SIZE = new Size(15, 11);

	public static final int CHANNEL_MOVE_TOOL_TIP_Y_OFFSET = 20;
	
	/** Channel list items **/	
	public static final Size CHANNEL_LIST_ITEM_SIZE = new Size(USABLE_TAB_AREA_RECT.width - 12, 66);
	public static final Point CHANNEL_LIST_ITEM_ICON_POSITION = new Point(5, 13);
	/**
	 * Items are 240 - 12 = 228 wide and 66 high; header and details start at x 55 and are 228 - 60
	 * = 168 wide, and the details end at 25 + 36 = 61, inside the item height.
	 */
	public static final ImmutableRect CHANNEL_LIST_ITEM_HEADER_FRAME = new ImmutableRect(55, 5, CHANNEL_LIST_ITEM_SIZE.width - 60, 18);
	public static final ImmutableRect CHANNEL_LIST_ITEM_DETAILS_FRAME = new ImmutableRect(55, 25, CHANNEL_LIST_ITEM_SIZE.width - 60, 36);

	//Store
	public static ImmutableRect STORE_START_TEXT_FRAME = new ImmutableRect(5, 28 , 230, 57);
	/**
	 * An x of -2 with width 242 pushes the list two pixels past the left edge while its right edge
	 * stays at 240; it runs from y 81 to 249.
	 */
	public static ImmutableRect STORE_PACK_LIST_FRAME = new ImmutableRect(-2, 81 , 242, 168);
	public static ImmutableRect STORE_MY_SUBSCRIPTIONS_LINK_BUTTON_FRAME = new ImmutableRect(77 , 32 , 158, 42);
	public final static ImmutableRect STORE_PACK_TITLE_FRAME = new ImmutableRect(0, 32, 240, 20);
	public final static ImmutableRect STORE_PACK_BUTTON_FRAME = new ImmutableRect(38, 57, 164, 24);
	public final static ImmutableRect STORE_PACK_CHANNEL_LIST_LINE_LOWER_FRAME = new ImmutableRect(0, 82, 240, 2);
	public final static ImmutableRect STORE_PACK_CHANNEL_LIST_LINE_HIGHER_FRAME = new ImmutableRect(0, 59, 240, 2);
	public final static ImmutableRect STORE_PACK_CHANNEL_LIST_SMALLER_FRAME = new ImmutableRect(0, 84, 240, 165);
	public final static ImmutableRect STORE_PACK_CHANNEL_LIST_LARGER_FRAME = new ImmutableRect(0, 61, 240, 188);
	public final static ImmutableRect STORE_AVAILABLE_IN_TITLE = new ImmutableRect(52, 42, 184, 18);
	public final static ImmutableRect STORE_AVAILABLE_IN_TEXT = new ImmutableRect(0, 60, 240, 50);
	public final static ImmutableRect STORE_AVAILABLE_IN_LIST = new ImmutableRect(-2, 102, 242, 148);
	public static ImmutableRect STORE_MY_SUBSCRIPTIONS_TITLE_FRAME = new ImmutableRect(0, 32, 240, 25);
	public static ImmutableRect STORE_MY_SUBSCRIPTIONS_CHANNEL_PACK_LIST_FRAME = new ImmutableRect(-2, 56, 242, 193);
	public static ImmutableRect STORE_MY_SUBSCRIPTIONS_SHOP_FRAME = new ImmutableRect(5, 237, 164, 24);
	public final static Size STORE_MY_SUBSCRIPTIONS_ITEM_SIZE = new Size(220, 65);
	public final static Size STORE_CHANNEL_PACK_ITEM_SIZE = new Size(220, 65);
	public final static int STORE_CHANNEL_PACK_ITEM_SPACING = 7;
	public final static int STORE_PACK_ITEM_OFFSET = 8;
	public final static ImmutableRect STORE_CHANNEL_PACK_ITEM_NAME = new ImmutableRect(10,3,195, 18);
	/**
	 * Name at y 3 to 21 and description at 21 to 58, both 195 wide from x 10, fit inside the 220
	 * by 65 pack item.
	 */
	public final static ImmutableRect STORE_CHANNEL_PACK_ITEM_DESCRIPTION = new ImmutableRect(10,21,195,37);
	public final static Point STORE_AVAILABLE_IN_ICON_POSITION = new Point(6,31);

	/** INTERACTIVITY **/
	public static final ImmutableRect INTERACTIVITY_SPLIT_SCREEN = new ImmutableRect(0, 263, 240, 57);
	/**
	 * Height 57 - 20 = 37, the interactivity band without its button bar.
	 */
	public static final ImmutableRect INTERACTIVITY_SPLIT_SCREEN_NO_BUTTONBAR = new ImmutableRect(0, 263, 240, 57 - BUTTONBAR.height);
	/**
	 * Worked values: y 14 and height 320 - 14 - 20 = 286, the same band as MAIN_FRAME.
	 */
	public static final ImmutableRect INTERACTIVITY_FULL_SCREEN = new ImmutableRect(0, STATUSBAR_FRAME.height, 240, SCREEN_RECT.height - STATUSBAR_FRAME.height - BUTTONBAR.height);

	/** SVG_WINDOW **/
	public static final ImmutableRect SVG_WINDOW_FRAME = new ImmutableRect(MAIN_FRAME);
	public static final ImmutableRect SVG_WINDOW_HEADER_FRAME = new ImmutableRect(SNT_TAB_IMAGE_FRAME);
	/**
	 * Full-screen content runs from y 25 to 286 below the header; the split-screen frame takes
	 * only 249 to 286, the same rectangle as TV_SCREEN_PLACEHOLDER.
	 */
	public static final ImmutableRect SVG_WINDOW_FULL_SCREEN_SVG_FRAME = new ImmutableRect(0, 25, 240, 261);
	public static final ImmutableRect SVG_WINDOW_SPLIT_SCREEN_SVG_FRAME = new ImmutableRect(0, 249, 240, 37);

	/** GUIDE SCREEN **/
	public static final ImmutableRect GUIDE_SCREEN_FRAME = new ImmutableRect(MAIN_FRAME);

	public static final ImmutableRect GUIDE_CAPTION_FRAME = new ImmutableRect(0, 25, 240, 25);
	public static final ImmutableRect GUIDE_CHANNEL_LIST_FRAME = new ImmutableRect(0, 50, 240, 237);
	public static int GUIDE_CHANNEL_LIST_SPACING = 0;

	public static final ImmutableRect GUIDE_SHADE = new ImmutableRect(0, 0, 240, 7);

	public static final ImmutableRect GUIDE_NAME_FRAME = new ImmutableRect(0, 0, 240, 27);
	/**
	 * Same rectangle as GUIDE_EPG_CURRENT_DAY_FRAME, so the name lines up with the current-day
	 * label.
	 */
	public static final ImmutableRect GUIDE_NAME_TEXT_FRAME = new ImmutableRect(81, 4, 76, 18);

	public static final ImmutableRect GUIDE_EPG_CHANNEL_ICON_FRAME = new ImmutableRect(5, 2, CHANNEL_ICON_FRAME.width, CHANNEL_ICON_FRAME.height);
	public static final ImmutableRect GUIDE_EPG_CHANNEL_NAME_FRAME = new ImmutableRect(55, 8, 190, 18);
	public static final ImmutableRect GUIDE_EPG_CHANNEL_INFORMATION_FRAME = new ImmutableRect(55, 24, 185, 18);

	public static final ImmutableRect GUIDE_EPG_DAY_TAB_FRAME = new ImmutableRect(0, 27, 240, 27);
	public static final ImmutableRect GUIDE_EPG_WTC = new ImmutableRect(0, 77, 240, 24);
	/**
	 * Previous, current and next day labels tile x 13 to 225 with no gaps (13 + 68 = 81, 81 + 76 =
	 * 157), and the arrows sit at the outer ends.
	 */
	public static final ImmutableRect GUIDE_EPG_PREVIOUS_DAY_FRAME = new ImmutableRect(13, 4, 68, 18);
	public static final ImmutableRect GUIDE_EPG_CURRENT_DAY_FRAME = new ImmutableRect(81, 4, 76, 18);
	public static final ImmutableRect GUIDE_EPG_NEXT_DAY_FRAME = new ImmutableRect(157, 4, 68, 18);
	/**
	 * Written as 0 - 2: spanning x -2 to 242, the list overhangs both screen edges by two pixels
	 * and ends at y 101 + 148 = 249.
	 */
	public static final ImmutableRect GUIDE_EPG_LIST_FRAME = new ImmutableRect(0 - 2, 101, 244, 148);
	public static final int GUIDE_EPG_LIST_ITEM_SPACING = 0;

	public static ImmutableRect GUIDE_EPG_RIGHT_ARROW= new ImmutableRect (226, 6, 10, 15);
	public static ImmutableRect GUIDE_EPG_LEFT_ARROW= new ImmutableRect (4, 6, 10, 15);

	public static final Size GUIDE_DAY_ITEM_SIZE = new Size(230, 20);
	/**
	 * Time column 0 to 50 and title column 50 to 218, both taking the item height of 20.
	 */
	public static final ImmutableRect GUIDE_DAY_ITEM_TIME = new ImmutableRect(0, 0, 50, GUIDE_DAY_ITEM_SIZE.height);
	public static final ImmutableRect GUIDE_DAY_ITEM_TITLE = new ImmutableRect(50, 0, 168, GUIDE_DAY_ITEM_SIZE.height);

	public static final ImmutableRect GUIDE_INFORMATION_FRAME = new ImmutableRect(2, 2, 190, 210);
	/**
	 * The 194 by 214 border holds the 190 by 210 information frame at (2, 2), a 2-pixel margin on
	 * every side, and 23 + 194 + 23 = 240 centers it horizontally.
	 */
	public static final ImmutableRect GUIDE_INFORMATION_BORDER_FRAME = new ImmutableRect(23, 28, 194, 214);
	public static final ImmutableRect GUIDE_INFORMATION_PROGRAM_TIME_FRAME = new ImmutableRect(5, 5, 47, 18);
	public static final ImmutableRect GUIDE_INFORMATION_PROGRAM_NAME_FRAME = new ImmutableRect(52, 5, 133, 18);
	public static final ImmutableRect GUIDE_INFORMATION_PROGRAM_SCROLL_FRAME = new ImmutableRect(5, 25, 180, 180);
	public static final ImmutableRect GUIDE_INFORMATION_PROGRAM_INFORMATION_FRAME = new ImmutableRect(0, 0, 170, 165);

	//Options menu positioning parameters
	public static final int OPTIONS_MENU_LEFT_INDENT = 4;
	public static final int OPTIONS_MENU_PADDING = 4;
	public static final int OPTIONS_MENU_BORDER_WIDTH = 2;
	public static final Size OPTIONS_MENU_ITEM_SIZE = new Size(130, 20);
	public static final Size OPTIONS_MENU_VOLUME_BAR_SIZE = new Size(40, 12);
	public static final int OPTIONS_MENU_HORIZONTAL_SEPARATION_BETWEEN_TEXT_AND_VOLUME_BAR = 10;

	//Popup parameters for the exit application confirmation popup.
	public static final Size EXIT_CONFIRMATION_POPUP_SIZE = new Size(SCREEN_RECT.width - 30, 160);
	/**
	 * Popup width is 240 - 30 = 210; the title sits at y 30 to 60 and the text at y 70 to 140, 190
	 * wide with 10-pixel side margins, inside the 160-pixel height.
	 */
	public static final ImmutableRect EXIT_CONFIRMATION_POPUP_TITLE_RECT = new ImmutableRect(0, 30, EXIT_CONFIRMATION_POPUP_SIZE.width, 30);
	public static final ImmutableRect EXIT_CONFIRMATION_POPUP_TEXT_RECT = new ImmutableRect(10, 70, EXIT_CONFIRMATION_POPUP_SIZE.width - 20, 70);

	public static final int SCROLLABLE_LIST_VIEW_SCROLLBAR_WIDTH = 10;

}
