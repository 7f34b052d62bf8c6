/*
 * Reads a urls response from an XmlPullParser and copies each service URL it finds into the shared
 * Config, which it fetches once from ServiceRegistry. A single loop walks the parser events. A
 * start tag picks the current tag code, a text event passes its text to the Config setter for that
 * code, and an end tag clears the code. Parsing stops at the closing urls tag, at the end of the
 * document, or at the first exception, which is logged and swallowed.
 */
package se.melterel.tvclient.network.protocols.vfe;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Config;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.util.Log;

public class VfeUrlsProtocol extends Protocol {

	/**
	 * The parse loop keeps one of these codes in inTag to remember which element the next text
	 * belongs to; TAG_UNKNOWN means that text is ignored.
	 */
	public static final int TAG_UNKNOWN                = 0;

	public static final int TAG_URLS                   = 1;

	public static final int TAG_ERROR                  = 2;

	public static final int TAG_NIN_URL                = 4;

	public static final int TAG_SLIDESHOW_URL          = 5;

	public static final int TAG_EPG_URL                = 6;

	public static final int TAG_STREAMSTATUS           = 7;

	public static final int TAG_CONTENT_URL            = 8;

	public static final int TAG_INTERACTIVITY_URL      = 9;

	public static final int TAG_BUNDLE_INFO_URL        = 10;

	public static final int TAG_RESTART_STREAM_URL     = 11;

	public static final int TAG_STOP_SESSION_URL       = 12;

	public static final int TAG_PROMOTION_SVG_URL      = 13;

	public static final int TAG_CONTENT_OFFERINGS_URL  = 14;

	public static final int TAG_USER_DIALOG_URL        = 15;


	/**
	 * Starts from the parser's current event rather than advancing first, so the caller may pass a
	 * parser already sitting on the urls start tag. The only results are Config changes and log
	 * lines.
	 */
	public void parse(XmlPullParser parser) {

		try {

			int inTag = TAG_UNKNOWN;
			boolean done = false;
			int eventType = parser.getEventType();

			Config config = ServiceRegistry.instance()
					.getDataProvider().getConfig();

			do {
				switch (eventType) {

					case XmlPullParser.START_TAG:

						String tagName = parser.getName();

						if ("urls".equals(tagName)) {

							inTag = TAG_URLS;

						} else if ("error".equals(tagName)) {

							// The error element is reported only through its attributes; no text
							// case matches TAG_ERROR, so any text inside it is dropped.
							inTag = TAG_ERROR;
							String code = parser.getAttributeValue(null,
									"code");
							String description = parser.getAttributeValue(null,
									"description");
							Log.log(Log.AS_PARSING | Log.ERROR,
									"Received error tag code=\"" + code
											+ "\" description=\"" + description + "\"");

						} else if ("nin_url".equals(tagName)) {

							inTag = TAG_NIN_URL;

						} else if ("restart_stream_url".equals(tagName)) {

							inTag = TAG_RESTART_STREAM_URL;

						} else if ("slideshow_url".equals(tagName)) {

							inTag = TAG_SLIDESHOW_URL;

						} else if ("stop_session_url".equals(tagName)) {

							inTag = TAG_STOP_SESSION_URL;

						} else if ("promotion_svg_url".equals(tagName)) {

							inTag = TAG_PROMOTION_SVG_URL;

						} else if ("epg_info_url".equals(tagName)) {

							inTag = TAG_EPG_URL;

						} else if ("content_info_url".equals(tagName)) {

							inTag = TAG_CONTENT_URL;
							String refreshTime = parser
									.getAttributeValue(null, "refresh_time");

							// An absent or empty attribute leaves the existing interval as it is.
							// A non-numeric value such as "5m" makes parseInt throw, and the outer
							// catch then ends parsing, so any URLs later in the response are not
							// stored.
							if (refreshTime != null && !"".equals(refreshTime)) {
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed refresh_time@CONTENT_INFO: " + refreshTime);
								config.setContentInfoUpdateInterval(Integer.parseInt(refreshTime));
							}

						} else if ("interactivity_url".equals(tagName)) {

							inTag = TAG_INTERACTIVITY_URL;

						} else if ("content_offerings_url".equals(tagName)) {

							inTag = TAG_CONTENT_OFFERINGS_URL;

						} else if ("user_dialog_url".equals(tagName)) {

							inTag = TAG_USER_DIALOG_URL;

						} else {

							Log.log(Log.AS_PARSING | Log.WARNING, "Unknown tag: " + tagName);
							// Resetting the code here keeps the text of an unrecognised element
							// from reaching the setter of the element before it.
							inTag = TAG_UNKNOWN;

						}

						break;

					case XmlPullParser.END_TAG:

						String etn = parser.getName();

						if (etn.equals("urls")) {
							done = true;
						}

						// Clearing the code on every end tag keeps the whitespace between
						// elements, such as the newline after the epg_info_url end tag, from being
						// stored as a URL.
						inTag = TAG_UNKNOWN;
						break;

					case XmlPullParser.TEXT:

						String text = parser.getText();

						switch (inTag) {

							case TAG_SLIDESHOW_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed SLIDESHOW_INFO_URL: " + text);
								config.setSlideShowUrl(text);
								break;

							case TAG_EPG_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed EPG_INFO_URL: " + text);
								config.setEpgUrl(text);
								break;

							case TAG_CONTENT_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed CONTENT_INFO_URL: " + text);
								config.setContentInfoUrl(text);
								break;

							case TAG_NIN_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed NIN_URL: " + text);
								config.setNinUrl(text);
								Log.log(Log.AS_PARSING | Log.INFO, "Assuming FD1 ECDS NIN");
								// The version is set to "1.0" each time nin_url text is read,
								// replacing any earlier value.
								config.setNinVersion("1.0");
								break;

							case TAG_RESTART_STREAM_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed RESTART_STREAM_URL: " + text);
								config.setRestartStreamUrl(text);
								break;

							case TAG_INTERACTIVITY_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed INTERACTIVITY_URL: " + text);
								config.setInteractivityServerUrl(text);
								break;

							case TAG_STOP_SESSION_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed TAG_STOP_SESSION_URL: " + text);
								config.setStopSessionUrl(text);
								break;

							case TAG_PROMOTION_SVG_URL:
							Log.log(Log.AS_PARSING | Log.INFO, "Parsed PROMOTION_SVG_URL: " + text);
							config.setPromotionSvgUrl(text);
							break;

							case TAG_CONTENT_OFFERINGS_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed CONTENT_OFFERINGS_URL: " + text);
								config.setContentOfferingsUrl(text);
								break;

							case TAG_USER_DIALOG_URL:
								Log.log(Log.AS_PARSING | Log.INFO, "Parsed USER_DIALOG_URL: " + text);
								config.setUserDialogUrl(text);
								break;

						}
						break;

				}// switch

				// When the closing urls tag ends the loop, the parser is not advanced, so it stays
				// on that end tag for the caller.
				if (!done)
					eventType = parser.next();

			} while (eventType != XmlPullParser.END_DOCUMENT && !done);

		} catch (XmlPullParserException e) {
			// Both handlers only log the exception, so a failure partway through leaves Config
			// with whatever the earlier setters already wrote.
			Log.exception(this, e);
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}

}
