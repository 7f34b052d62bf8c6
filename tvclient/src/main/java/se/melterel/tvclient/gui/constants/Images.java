/*
 * Loads the application's images from resource paths on first request and caches each one in its
 * own static field, so every caller shares one instance. Each getter passes its field to loadImage
 * and writes the result back: a non-null field comes back untouched, and a null one triggers
 * Image.createImage. When a load fails the field stays null, so the getter returns null and the
 * next call tries again. The two clean methods drop the cached splash and progress bar, so their
 * memory can be reclaimed until the matching getter reloads them.
 */
package se.melterel.tvclient.gui.constants;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.util.Log;

/**
 * <p>Class used for Loading all application wide images</p>
 */
public class Images {

	/* Cached images, loaded on first use */
	private static Image ICON_LOADING = null;
	private static Image ICON_BROKEN = null;
	private static Image ICON_UNKNOWN = null;
	private static Image ICON_SHOP = null;
	private static Image ICON_NA = null;
	private static Image OPTIONS_IMAGE = null;
	
	private static Image ARROW_LEFT = null;
	private static Image ARROW_RIGHT = null;
	
	private static Image TOOL_TIP = null;
	
	private static Image INTERACTIVITY_IMAGE_LOADING = null;
	
	private static Image DECORATION_FAVORITE_0 = null;
	private static Image DECORATION_FAVORITE_1 = null;
	private static Image DECORATION_FAVORITE_2 = null;
	private static Image DECORATION_FAVORITE_3 = null;
	private static Image DECORATION_FAVORITE_4 = null;
	private static Image DECORATION_FAVORITE_5 = null;
	private static Image DECORATION_FAVORITE_6 = null;
	private static Image DECORATION_FAVORITE_7 = null;
	private static Image DECORATION_FAVORITE_8 = null;
	private static Image DECORATION_FAVORITE_9 = null;
	
	private static Image STATUSBAR_BACKGROUND = null;
	private static Image STATUSBAR_MUTE_ICON = null;
	
	private static Image SNT_1 = null;
	private static Image SNT_2 = null;
	private static Image SNT_3 = null;
	private static Image SNT_4 = null;
	

	
	private static Image BUTTON = null;
	private static Image BUTTON_HIGHLIGHT = null;
	private static Image BUTTON_LONG = null;
	private static Image BUTTON_LONG_HIGHLIGHT = null;
	private static Image LOADING_SCREEN_SPLASH = null;
	private static Image LOADING_PROGRESS_BAR = null;
	private static Image LOADING_SCREEN_EXIT = null;

	private static Image TVSCREEN_CURRENT_CHANNEL_BACKGROUND = null;
	private static Image TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_UP = null;
	private static Image TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_DOWN = null;
	
	private static Image BLACK_TRANSP = null;
	private static Image TVSCREEN_PLACEHOLDER = null;
	private static Image GUIDE_DATE_BAR = null;
	
	
	private static Image SHOP_SHADE = null;
	private static Image SHOP_SHADE_HIGHLIGHTED = null;
	private static Image SHOP_MY_PACKS = null;
	private static Image SHOP_PACK = null;
	
	private static Image SHOP_PACKH = null;
	private static Image SHOP_MY_PACKS_HIGHLIGHT = null;
	private static Image SHOP_MY_PACKS_TITLE = null;
	
	private static Image FAVOURITE_SELECT_CHANNEL_TITLE = null;
	private static Image FAVOURITE_TOP_BAR = null;
	
	private static Image BUTTONBAR_BACKGROUND = null;
	
	/**
	 * Unlike its neighbours it has no initialiser, but as a static reference it still starts as
	 * null, which is what loadImage checks for the first load.
	 */
	private static Image EXIT_SLIDE;
	

	/* Common Images */
	public static Image getIconLoading()
	{	
		// The assignment is needed because loadImage cannot change the field itself. Without
		// writing its result back, every call would decode a fresh copy from the resource.
		ICON_LOADING = loadImage(ICON_LOADING,
    			"/icons/32x32_loading.png");
		return ICON_LOADING;
	}
	
	public static Image getOptionsImage()
	{	
		OPTIONS_IMAGE = loadImage(OPTIONS_IMAGE,
    			"/screen/tv/options_image.png");
		return OPTIONS_IMAGE;
	}
	public static Image getIconBroken()
	{	
		ICON_BROKEN = loadImage(ICON_BROKEN,
    			"/icons/32x32_broken.png");
		return ICON_BROKEN;
	}
	
	public static Image getIconUnknown()
	{	
		ICON_UNKNOWN = loadImage(ICON_UNKNOWN,
    			"/icons/32x32_unknown.png");
		return ICON_UNKNOWN;
	}
	
	public static Image getIconShop()
	{	
		ICON_SHOP = loadImage(ICON_SHOP,
    			"/icons/decoration_shop.png");
		return ICON_SHOP;
	}
	
        public static Image getIconNA()
        {
            ICON_NA = loadImage(ICON_NA,
                            "/icons/decoration_not_available.png");
            return ICON_NA;
        }

	public static Image getArrowLeft()
	{
		ARROW_LEFT = loadImage(ARROW_LEFT,
				 "/decorations/arrow_left.png");
		return ARROW_LEFT;
	}
	
	public static Image getTooltip()
	{	
		TOOL_TIP = loadImage(TOOL_TIP,
    			"/screen/common_tooltip.png");
		return TOOL_TIP;
	}
	
	public static Image getArrowRight()
	{
		ARROW_RIGHT = loadImage(ARROW_RIGHT,
				 "/decorations/arrow_right.png");
		return ARROW_RIGHT;
	}
	
	/* Interactivity images */
	public static Image getInteractivityImageLoading()
	{	
		INTERACTIVITY_IMAGE_LOADING = loadImage(INTERACTIVITY_IMAGE_LOADING,
    			"/interactivity/loading_image_interactivity.png");
		return INTERACTIVITY_IMAGE_LOADING;
	}
	
	public static Image getBlackTransparent()
	{	
		BLACK_TRANSP = loadImage(BLACK_TRANSP,
    			"/screen/black_transp_240x320.png");
		return BLACK_TRANSP;
	}
	

	
	/* Decoration Images */
    public static Image getDecorationFavorite(int iconNumber)
    {
        // Stays null only if the chosen image fails to load, because every branch of the switch
        // below assigns it.
        Image returnImage = null;
        // Maps iconNumber 0 to 9 onto favorites0 to favorites9, each with its own cache field. Any
        // other value, such as -1 or 12, reaches the default branch and gets favorites9.
        switch(iconNumber)
        {
            case 0:
                    DECORATION_FAVORITE_0 = loadImage(DECORATION_FAVORITE_0,
                                    "/decorations/favorites0.PNG");
                    returnImage = DECORATION_FAVORITE_0;
                    break;
            case 1:
                    DECORATION_FAVORITE_1 = loadImage(DECORATION_FAVORITE_1,
                                    "/decorations/favorites1.PNG");
                    returnImage = DECORATION_FAVORITE_1;
                    break;
            case 2:
                    DECORATION_FAVORITE_2 = loadImage(DECORATION_FAVORITE_2,
                                    "/decorations/favorites2.PNG");
                    returnImage = DECORATION_FAVORITE_2;
                    break;
            case 3:
                    DECORATION_FAVORITE_3 = loadImage(DECORATION_FAVORITE_3,
                                    "/decorations/favorites3.PNG");
                    returnImage = DECORATION_FAVORITE_3;
                    break;
            case 4:
                    DECORATION_FAVORITE_4 = loadImage(DECORATION_FAVORITE_4,
                                    "/decorations/favorites4.PNG");
                    returnImage = DECORATION_FAVORITE_4;
                    break;
            case 5:
                    DECORATION_FAVORITE_5 = loadImage(DECORATION_FAVORITE_5,
                                    "/decorations/favorites5.PNG"); 
                    returnImage = DECORATION_FAVORITE_5;
                    break;
            case 6:
                    DECORATION_FAVORITE_6 = loadImage(DECORATION_FAVORITE_6,
                                    "/decorations/favorites6.PNG");
                    returnImage = DECORATION_FAVORITE_6;
                    break;
            case 7:
                    DECORATION_FAVORITE_7 = loadImage(DECORATION_FAVORITE_7,
                                    "/decorations/favorites7.PNG"); 
                    returnImage = DECORATION_FAVORITE_7;
                    break;
            case 8:
                    DECORATION_FAVORITE_8 = loadImage(DECORATION_FAVORITE_8,
                                    "/decorations/favorites8.PNG"); 
                    returnImage = DECORATION_FAVORITE_8;
                    break;
            case 9:
            // Case 9 has no body of its own and falls through into default, so both share this
            // load and cache field.
            default:
                    DECORATION_FAVORITE_9 = loadImage(DECORATION_FAVORITE_9,
                                    "/decorations/favorites9.PNG");
                    returnImage = DECORATION_FAVORITE_9;
                    break;
        }

        return returnImage;
    }

    /* Statusbar */
    public static Image getStatusBarBackground()
    {
        STATUSBAR_BACKGROUND = loadImage(STATUSBAR_BACKGROUND, "/statusbar/statusbar.png");
        return STATUSBAR_BACKGROUND;
    }
    
    
    public static Image getStatusBarMuteIcon() 
    {
        STATUSBAR_MUTE_ICON = loadImage(STATUSBAR_MUTE_ICON, "/statusbar/mute_icon.png");
        return STATUSBAR_MUTE_ICON;
    }
    
    
    

    /**
     * Unlike getDecorationFavorite, this lookup has no fallback image. Only index 1 to 4 load and
     * cache an image; any other index, including 0, returns null without touching a field.
     */
    public static Image getSNTImage(int index)
    {
        switch (index)
        {
            case 1:
                SNT_1 = loadImage(SNT_1, "/snt/Novedades.png");
                return SNT_1;
            case 2:
                SNT_2 = loadImage(SNT_2, "/snt/TV.png");
                return SNT_2;
            case 3:
                SNT_3 = loadImage(SNT_3, "/snt/Parrilla.png");
                return SNT_3;
            case 4:
                SNT_4 = loadImage(SNT_4, "/snt/Tienda.png");
                return SNT_4;
            // The empty default lets unmatched indexes leave the switch and reach the return null
            // below.
            default:
        }
        return null;
    }

	/* Components */ 


	public static Image getButton()
	{	
		BUTTON = loadImage(BUTTON,
    			"/screen/common_button.png");
		return BUTTON;
	}
    public static Image getButtonHighlight()
    {	
    	BUTTON_HIGHLIGHT = loadImage(BUTTON_HIGHLIGHT,
    			"/screen/common_button_highlight.png");
    	return BUTTON_HIGHLIGHT;
    }
    public static Image getButtonLong()
    {	
    	BUTTON_LONG = loadImage(BUTTON_LONG,
    			"/screen/common_button_long.png");
    	return BUTTON_LONG;
    }
    public static Image getButtonLongHighlight()
    {	
        BUTTON_LONG_HIGHLIGHT = loadImage(BUTTON_LONG_HIGHLIGHT,
                                            "/screen/common_button_long_highlight.png");
        return BUTTON_LONG_HIGHLIGHT;
    }

    public static Image getLoadingScreenSplash()
	{
			LOADING_SCREEN_SPLASH = loadImage(LOADING_SCREEN_SPLASH,
				"/screen/loading/default_startup_splash_1.png");
			return LOADING_SCREEN_SPLASH;
	}
	
	/**
	 * Drops the cached splash so the image can be garbage collected once no screen holds it. It
	 * always returns null, and a later getLoadingScreenSplash call loads the resource again.
	 */
	public static Image cleanLoadingScreenSplash()
        {
    		LOADING_SCREEN_SPLASH = null;
                return LOADING_SCREEN_SPLASH;
        }

	public static Image getLoadingProgressBar()
	{
			LOADING_PROGRESS_BAR = loadImage(LOADING_PROGRESS_BAR,
    			"/screen/loading/pg.png");
			return LOADING_PROGRESS_BAR;
	}
	
	/**
	 * Works like cleanLoadingScreenSplash for the progress bar: the return value is always null,
	 * and the next getLoadingProgressBar call reloads the resource.
	 */
	public static Image cleanLoadingProgressBar()
        {
    		LOADING_PROGRESS_BAR = null;
                return LOADING_PROGRESS_BAR;
        }

	
	/**
	 * No method in this class clears this cache, so once loaded the exit image stays referenced
	 * for as long as the class is.
	 */
	public static Image getLoadingScreenExit()
	{
			LOADING_SCREEN_EXIT = loadImage(LOADING_SCREEN_EXIT,
    			"/screen/loading/exit.png");
			return LOADING_SCREEN_EXIT;
	}
	

	
	
    /* TV Screen */
	public static Image getTvScreenCurrentChannelBackground()
	{
			// The current channel background comes in three variants, this one and the two hide
			// variants below, each cached separately, so using all three keeps three images in
			// memory.
			TVSCREEN_CURRENT_CHANNEL_BACKGROUND = loadImage(TVSCREEN_CURRENT_CHANNEL_BACKGROUND,
    			"/screen/tv/current_channel_background.png");
			return TVSCREEN_CURRENT_CHANNEL_BACKGROUND;
	}
	
	
	public static Image getTvScreenCurrentChannelBackgroundHideUp()
        {
                        TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_UP = loadImage(TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_UP,
                        "/screen/tv/current_channel_background_hide_up_arrow.png");
                        return TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_UP;
        }

	public static Image getTvScreenCurrentChannelBackgroundHideDown()
        {
                        TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_DOWN = loadImage(TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_DOWN,
                        "/screen/tv/current_channel_background_hide_down_arrow.png");
                        return TVSCREEN_CURRENT_CHANNEL_BACKGROUND_HIDE_DOWN;
        }

	public static Image getTvScreenPlaceholder()
	{
			TVSCREEN_PLACEHOLDER = loadImage(TVSCREEN_PLACEHOLDER,
    			"/screen/tv/placeholder.png");
			return TVSCREEN_PLACEHOLDER;
	}

    /* Guide Screen */
	public static Image getDatebar()
	{
			GUIDE_DATE_BAR = loadImage(GUIDE_DATE_BAR,
    			"/screen/guide/datebar.png");
			return GUIDE_DATE_BAR;
	}

    /* Shop Screen */
	public static Image getShade()
	{
			SHOP_SHADE = loadImage(SHOP_SHADE,
    			"/screen/shop/shade.png");
			return SHOP_SHADE;
	}	
	
	public static Image getShadeHighlighted()
	{
			SHOP_SHADE_HIGHLIGHTED = loadImage(SHOP_SHADE_HIGHLIGHTED,
    			"/screen/shop/shadeh.png");
			return SHOP_SHADE_HIGHLIGHTED;
	}	
	
	public static Image getMyPacksButton()
	{
		SHOP_MY_PACKS = loadImage(SHOP_MY_PACKS,
				"/screen/shop/mis_paquetes.png");
		return SHOP_MY_PACKS;
	}

	public static Image getMyPacksButtonHighlight()
	{
		SHOP_MY_PACKS_HIGHLIGHT = loadImage(SHOP_MY_PACKS_HIGHLIGHT,
				"/screen/shop/mis_paquetes_highlighted.png");
		return SHOP_MY_PACKS_HIGHLIGHT;
	}
	
	public static Image getShopPack()
	{
		SHOP_PACK = loadImage(SHOP_PACK,
				"/screen/shop/shop.png");
		return SHOP_PACK;
	}
	
	public static Image getShopPackHiglighted()
	{
		SHOP_PACKH = loadImage(SHOP_PACKH,
				"/screen/shop/shoph.png");
		return SHOP_PACKH;
	}
	
	public static Image getShopMyPacksTitle()
	{
		SHOP_MY_PACKS_TITLE = loadImage(SHOP_MY_PACKS_TITLE,
				"/screen/shop/mis_paquetes_title.png");
		return SHOP_MY_PACKS_TITLE;
	}
	
	

	
    /* Favourite Screen */
	public static Image getFavouriteSelectChannelTitle()
	{
		FAVOURITE_SELECT_CHANNEL_TITLE = loadImage(FAVOURITE_SELECT_CHANNEL_TITLE,
				"/screen/favourite/allchannels.png");
		return FAVOURITE_SELECT_CHANNEL_TITLE;
	}

	public static Image getFavouriteTopBar()
	{
		FAVOURITE_TOP_BAR = loadImage(FAVOURITE_TOP_BAR,
				"/screen/favourite/top_bar_background.png");
		return FAVOURITE_TOP_BAR;
	}

	
    
    /* Screen background / general */
	public static Image getButtonbarBackground()
	{
			BUTTONBAR_BACKGROUND = loadImage(BUTTONBAR_BACKGROUND,
    			"/screen/buttonbar_background.png");
			return BUTTONBAR_BACKGROUND;
	}
	
	
	public static Image getExitSlide()
	{
			EXIT_SLIDE = loadImage(EXIT_SLIDE,
    			"/screen/exit/exit_slide.png");
			return EXIT_SLIDE;
	}
	
	
	

	/*
	 *  ********************************
	 *  		PRIVATE METHODS
	 *  ********************************
	 */

    private static Image loadImage(Image img, String localUrl)
    {
        // Returns img unchanged when it is already loaded; otherwise it loads localUrl and returns
        // the new image, or null if loading fails. The caller must store the result, since
        // reassigning the parameter does not touch the caller's field.
        try
        {
            // This null check is the whole cache test: an image that is already cached comes back
            // without reading the resource again.
            if (img == null)
            {
                // Image.createImage(String) reads an image resource by absolute path from the
                // application's own package. A missing or undecodable resource makes it throw,
                // which skips the log line below.
                img = Image.createImage(localUrl);
                // Logs the free heap after each successful load, so the memory cost of each image
                // can be followed under the MEMORY log category.
                Log.log(Log.MEMORY, "Memory free after loading "+ localUrl+ " = "
                		+ Runtime.getRuntime().freeMemory());
            }
        }

        catch(Exception e)
        {
            // When createImage throws, img is still null because that call never returned. The
            // method then returns null, and the caller's field stays empty so the next call tries
            // again.
            Log.log(Log.RESOURCE_MANAGEMENT | Log.ERROR, "Unable to load local file: " + localUrl);
        }
        catch(OutOfMemoryError e)
        {
            // Running out of memory raises an Error, not an Exception, so it needs its own catch.
            // Here img is cleared and a garbage collection requested before the failure is logged,
            // and null is returned.
            img = null;
            System.gc();
            Log.log(Log.RESOURCE_MANAGEMENT | Log.ERROR,"Out of memory loading: "+localUrl);
        }
        // The result is the cached image, a newly loaded one, or null after a failed load; getters
        // such as getIconLoading pass that null on to their own callers.
        return img;
    }
}
