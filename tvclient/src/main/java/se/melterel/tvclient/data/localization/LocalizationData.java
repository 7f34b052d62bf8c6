/*
 * Loads one language's translations from an XML resource into a table and serves them by numeric
 * key. setLocale must be called first: it stores the Locale and parses that Locale's file,
 * replacing the whole table. For each string element the parser maps its enum attribute to its
 * translation attribute, and it keeps the version attribute of the tvclient_translate element.
 * getString turns one of the numeric constants into its decimal text and looks that up, returning
 * an empty string for anything missing.
 */
package se.melterel.tvclient.data.localization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import se.melterel.tvclient.util.Log;

/**
 * This class takes care of reading the xml file holding the translations and be
 * able to use them.
 * 
 */

public class LocalizationData {
    // General initialization
    private String version;

    /**
     * Null until setLocale runs; getLanguageCode dereferences it, so a locale must be set first.
     */
    private Locale locale;

    /**
     * A new empty table is created on every load, so keys from an earlier language never linger;
     * it is null before the first load.
     */
    private Hashtable translatedwords; // Translations keyed by their enum string

    // none

    public static final int NONE = -1;

    // Softkeys

    public static final int SOFTKEY_OPTIONS = 1;

    /**
     * Each key constant is the enum attribute value of a string element in the locale XML.
     * getString turns the number into its decimal text, so a value must match the file exactly,
     * and two constants with the same value would share one translation.
     */
    public static final int SOFTKEY_CANCEL = 2;

    public static final int SOFTKEY_SELECT = 3;

    public static final int SOFTKEY_ACCEPT = 4;

    public static final int SOFTKEY_BACK = 5;

    public static final int SOFTKEY_YES = 6;

    public static final int SOFTKEY_NO = 7;

    // Options menu

    public static final int OPTIONS_HELP = 100;

    public static final int OPTIONS_QUIT = 101;

    public static final int OPTIONS_WATCH = 102;

    public static final int OPTIONS_GOTO_WAP = 103;

    public static final int OPTIONS_GUIDE = 104;

    public static final int OPTIONS_OPEN = 105;

    public static final int OPTIONS_MOVE = 110;

    public static final int OPTIONS_HIDE = 111;

    public static final int OPTIONS_SHOW_ALL = 112;

    public static final int OPTIONS_VOLUME = 120;

    public static final int OPTIONS_FULLSCREEN = 121;

    public static final int OPTIONS_WATCH_NOW = 130;

    public static final int OPTIONS_DETAILS = 131;

    public static final int OPTIONS_BACK = 132;

    public static final int OPTIONS_GOTO_SHOP_START = 140;

    // Tooltips

    public static final int TOOLTIP_TV = 200;

    // TV

    public static final int TV_LOADING = 202;

    public static final int TV_RESTART_ROTATE = 205;

    // TV guide

    public static final int GUIDE_NAME = 250;

    public static final int GUIDE_TODAY = 251;

    public static final int GUIDE_TOMORROW = 252;

    // Shop

    public static final int STORE_BUY = 301;

    public static final int STORE_AVAILABLE = 302;

    public static final int STORE_START_TEXT = 303;

    public static final int STORE_ACCESS_INDIVIDUAL_TITLE = 304;

    public static final int STORE_ACCESS_INDIVIDUAL_DESCRIPTION = 305;

    // Channels

    public static final int TOOLTIP_CHANNELS = 350;

    // Exit

    public static final int EXIT_POPUP_TITLE = 400;

    public static final int EXIT_POPUP_TEXT = 401;

    // About

    public static final int ABOUT_TITLE = 410;

    public static final int ABOUT_TEXT = 411;

    // Error connecting

    public static final int ERROR_CONNECTION_TITLE = 420;

    public static final int ERROR_CONNECTION_PROBLEM = 421;

    public static final int ERROR_CONNECTION_SOLUTION = 423;

    // Stream start error

    public static final int ERROR_STREAM_START_TITLE = 430;

    public static final int ERROR_STREAM_START_PROBLEM = 431;

    public static final int ERROR_STREAM_START_SOLUTION = 432;

    // Channel switching

    public static final int ERROR_CHANNEL_SWITCH_TITLE = 440;

    public static final int ERROR_CHANNEL_SWITCH_TEXT = 441;

    // SVG Downloading

    public static final int ERROR_DOWNLOADING_SVG_TITLE = 450;

    public static final int ERROR_DOWNLOADING_SVG_TEXT = 451;

    // Stream Failure

    public static final int ERROR_STREAM_FAILURE_TITLE = 460;

    public static final int ERROR_STREAM_FAILURE_TEXT = 461;

    // Subscription

    public static final int ERROR_SUBSCRIPTION_TITLE = 470;

    public static final int ERROR_SUBSCRIPTION_TEXT = 471;

    // Access end

    public static final int ERROR_ACCESS_END_TITLE = 480;

    public static final int ERROR_ACCESS_END_TEXT = 481;

    // Service not available

    public static final int ERROR_NOT_AVAILABLE_TITLE = 490;

    public static final int ERROR_NOT_AVAILABLE_TEXT = 491;

    // SVG Header

    public static final int DEFAULT_SVG_HEADER_TITLE = 600;

    public static final int OPTIONS_MUTE = 3003;

    public static final int OPTIONS_UNMUTE = 3004;

    public static final int OPTIONS_ADD_FAVOURITE = 3005;

    public static final int OPTIONS_ABOUT = 3006;

    public static final int SHOP_NO_NAME = 3019;

    public static final int SHOP_NO_DESC = 3020;

    public static final int GUIDE_NO_INFORMATION = 3026;

    public static final int SVG_SWITCH_CHANNEL_ERROR = 3027;

    public static final int SVG_CONNECT_ERROR = 3028;

    public static final int SVG_START_PLAYER_ERROR = 3029;

    public static final int SVG_OK = 3030;

    public static final int SVG_INFO_RESTART_TV = 3031;

    public static final int SVG_OPTIONS_EXIT = 3032;

    public static final int SVG_YES = 3033;

    public static final int SVG_NO = 3034;

    public static final int FAVOURITES_NOT_SUBSCRIBED_DETAILED_TEXT = 3035;

    public static final int CONTINUE = 3038;
    

    public Locale getCurrentLocale() {
        return locale;
    }

    /**
     * Gets the language code for the current locale used by the translation
     * 
     * @return String with the language code for this locale
     */
    public String getLanguageCode() {
        return locale.getLanguageCode();
    }

    /**
     * Returns the xml version for this locale
     * 
     * @return String with the xml version
     */
    public String getXmlVersion() {
        // Null until a parsed file has a tvclient_translate element; if a later file lacks that
        // element, the earlier value stays.
        return version;
    }

    /**
     * Gets a string based on the given keyword argument
     * 
     * @param keyword
     *            reference for the translated text
     * @return String with the translated string
     */
    public String getString(int keyword) {
        // The key is the decimal text of the number, so getString(303) looks up "303", which
        // matches an element whose enum attribute is 303.
        String translation = ((String) translatedwords.get(new Integer(keyword)
                .toString()));
        // Covers a key that is absent from the file and also a failed load, which leaves the fresh
        // table empty or partly filled; callers always get a non-null string.
        if (translation == null) {
            Log.log(Log.LOCALIZATION | Log.WARNING, "When trying to find the translation for keyword "+keyword+" null was found");
            return "";
        }
        return translation;
    }

    /**
     * Set the current locale used by the translation
     * 
     * @param local
     *            the new Locale for the translator
     */
    public void setLocale(Locale local) {
        // The field is set before loading because loadXMLFile reads the file path through
        // getCurrentLocale; a null Locale clears the field and leaves the old table in place.
        this.locale = local;
        loadXMLFile();
    }

    /**
     * Loads the given xml file for the current locale
     */
    private void loadXMLFile() {
        if (locale != null) {
            Log.log(Log.LOCALIZATION | Log.INFO, "Using locale file: " + locale.getLanguageFile());

            // The fresh table is installed before reading, so if the file cannot be opened or
            // parsed, getString finds no entries from any earlier locale.
            translatedwords = new Hashtable();
            try {
                InputStream is = getClass().getResourceAsStream(
                        getCurrentLocale().getLanguageFile());
                try {
                    // The stream is closed in the finally block whether parsing succeeds or
                    // throws; any failure here or in the close reaches the catch below, is logged,
                    // and is not passed on to setLocale's caller.
                    parseXMLdata(is);
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.log(Log.LOCALIZATION | Log.WARNING,
                        "Could not read xml file: "
                                + getCurrentLocale().getLanguageFile());

            }

            // Asks the VM to collect garbage once the previous table and the parser objects are no
            // longer referenced.
            System.gc();
        }
    }

    /**
     * Parses the xml data
     * 
     * @param stream
     *            InputStream
     * @throws IOException
     *             Any exception that could occur
     */
    private void parseXMLdata(InputStream stream) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            XmlPullParser parser = factory.newPullParser();

            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(stream, null);

            try {

                // Errors while walking the document are logged here and not rethrown, so entries
                // read before the error stay in the table.
                traverse(parser);
            } catch (Exception e) {
                Log.exception(this,e);
            }
        } catch (XmlPullParserException e) {
            Log.exception(this, e);;
        }

    }

    /**
     * Parses the xml data
     * 
     * @param parser
     *            XmlPullParser
     */
    private void traverse(XmlPullParser parser) throws Exception {

        // The loop ends only at END_DOCUMENT; other event types such as text and end tags fall
        // through the switch and are skipped.
        boolean leave = false;

        String currKeyword = null;
        String currTranslation = null;

        do {
            int eventType = parser.next();
            // getName is null for text events, which is why the comparisons below put the literal
            // first.
            String name = parser.getName();

            switch (eventType) {

            case XmlPullParser.START_TAG:
                if ("string".equals(name)) {

                    // Both attributes are read without a namespace; a string element with enum 303
                    // becomes the entry "303" mapped to its translation text, and a repeated enum
                    // overwrites the earlier entry.
                    currKeyword = parser.getAttributeValue(null, "enum");
                    currTranslation = parser.getAttributeValue(null,
                            "translation");

                    // Elements missing either attribute are skipped, since Hashtable rejects null
                    // keys and null values.
                    if (currKeyword != null && currTranslation != null) {
                        translatedwords.put(currKeyword, currTranslation);

                    }
                } else if ("tvclient_translate".equals(name)) {
                    // Becomes null when the tvclient_translate element has no version attribute.
                    version = parser.getAttributeValue(null, "version");
                }
                break;

            case XmlPullParser.END_DOCUMENT:

                leave = true;

                break;
            }

        } while (!leave);

    }

}
