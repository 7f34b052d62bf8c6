/*
 * Turns the children of one event element into a vector of views: each text element becomes a
 * styled TextView, each image with a link becomes an EventImageView, and each userDialog becomes
 * the dialog that UserDialogProtocol reads from the same parser. Call setScreenSize before parse,
 * because it picks the image area. parse starts at the parser's current event and keeps a mode
 * from the last start tag, so text content is used only inside a text element. It stops on the
 * closing event tag without moving past it, and getEventViews then returns the views in document
 * order.
 */
package se.melterel.tvclient.network.protocols;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.interactivity.EventImageView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

/**
* Received event data
*/
public class EventProtocol extends Protocol {
	/**
	 * Values for currentMode in parse; the latest start tag sets the mode, any end tag clears it,
	 * and the mode decides whether a following text event is used.
	 */
	public static final int TAG_UNKNOWN = 0;
	public static final int TAG_EVENT = 1;
	public static final int TAG_BLANK = 2;
	public static final int TAG_TICKER = 3;
	public static final int TAG_TEXT = 4;
	public static final int TAG_IMAGE = 5;
	public static final int TAG_FORM = 6;
	
	/**
	 * parse only appends to this vector and never clears it.
	 */
	private Vector eventViews = new Vector();
	
	private String screenSize;
	
	private TextView text;
	
	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}
	
	/**
	* Parses received data up to the closing event tag
	* @param parser parser positioned at the event tag
	*/
	public void parse(XmlPullParser parser) {
		try {
			int currentMode = TAG_UNKNOWN;
			boolean done = false;
			
			int eventType = parser.getEventType();
			
			text = null;
			
			do {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						
						String tagName = parser.getName();
						
						if("event".equals(tagName)) {
							currentMode = TAG_EVENT;
						}
						else if("text".equals(tagName)) {
							String fontsize = parser.getAttributeValue( null, "font-size" );
							String fill = parser.getAttributeValue( null, "fill" );
							String fillOpac = parser.getAttributeValue( null, "fill-opacity" );
							String fWeight = parser.getAttributeValue( null, "font-weight" );						
							String fStyle = parser.getAttributeValue( null, "font-style" );
							String tDecoration = parser.getAttributeValue( null, "text-decoration" );
							
							int fs = Font.SIZE_SMALL;
							
							// Underline, italic and bold are each either set or plain and are OR'd
							// into one style below; matching ignores case, so "Bold" counts.
							int textDecoration = Font.STYLE_PLAIN;
							if(tDecoration != null && tDecoration.toUpperCase().equals("UNDERLINE")) {
								textDecoration = Font.STYLE_UNDERLINED;
							}
							
							int fontStyle = Font.STYLE_PLAIN;
							if(fStyle != null && fStyle.toUpperCase().equals("ITALIC")) {
								fontStyle = Font.STYLE_ITALIC;
							}
							
							int fontWeight = Font.STYLE_PLAIN;
							if(fWeight != null && fWeight.toUpperCase().equals("BOLD")) {
								fontWeight = Font.STYLE_BOLD;
							}
														
							// Opacity defaults to fully opaque and is passed with the fill colour,
							// and a missing fill falls back to black.
							double fillOpacity = 1; 
							if(fillOpac != null)
								fillOpacity = Double.parseDouble(fillOpac);							
							
							int tmp;
							// The keywords map directly; a number below 15 gives small, above 19
							// large, otherwise medium, so "17" gives medium; with no attribute the
							// size stays small; any other word throws NumberFormatException, which
							// ends the parse.
							if(fontsize != null) {
								if (fontsize.equals("small")) {
									fs = Font.SIZE_SMALL;
								} else if (fontsize.equals("medium")) {
									fs = Font.SIZE_MEDIUM;
								} else if (fontsize.equals("large")) {
									fs = Font.SIZE_LARGE;
								} else {
									tmp = Integer.parseInt(fontsize);
									if (tmp < 15) {
										fs = Font.SIZE_SMALL;
									} else if (tmp > 19) {
										fs = Font.SIZE_LARGE;
									} else {
										fs = Font.SIZE_MEDIUM;
									}
								}
							}
							
							text = new TextView();
							Font textFont = Font.getFont(Font.FACE_SYSTEM, fontStyle | fontWeight | textDecoration, fs);
								
							if( fill != null) {
								text.setTextColors( GraphicUtils.getColorValue(fill , fillOpacity) );
							} else {
								text.setTextColors( GraphicUtils.getColorValue( "#000000" , fillOpacity) );
							}
							
							text.setAlignment(TextView.ALIGN_LEFT); 
							text.setFont( textFont );
							
							currentMode = TAG_TEXT;
							
						}
						else if("image".equals(tagName)) {
							String event = parser.getAttributeValue(null, "event");
							String xLink = parser.getAttributeValue(null, "xlink:href");
							
							// A null screen size, or anything other than exactly "split", keeps
							// the full screen rect.
							Rect interactivityRect = new Rect(Skin.SCREEN_RECT);
							
							if("split".equals(screenSize)) {
								interactivityRect = new Rect(Skin.INTERACTIVITY_SPLIT_SCREEN);
							}

							if(xLink != null && !xLink.equals("")) {
								EventImageView adImg = new EventImageView(interactivityRect, xLink);
								if(event != null)
									adImg.setActiveImageEvent(event);
								eventViews.addElement(adImg);
							} 
							
							currentMode = TAG_IMAGE;
						}
						else if ( "userDialog".equals(tagName) ) {
							// UserDialogProtocol reads its own element from the shared parser, so
							// this loop carries on from wherever it leaves the parser.
							Protocol p = new UserDialogProtocol();
							p.parse(parser);
							if( ((UserDialogProtocol) p).getUserDialog() != null ) {
								((UserDialogProtocol) p).getUserDialog().setMtvRootUserDialog(false);
								eventViews.addElement( ((UserDialogProtocol) p).getUserDialog() );
							}
							
							currentMode = TAG_FORM;
						}
						
						else {
							currentMode = TAG_UNKNOWN;
						}
						break;
					case XmlPullParser.TEXT:
						switch (currentMode) {
							case TAG_TEXT:
								// The view is added only when content arrives, so an empty text
								// element adds nothing.
								if(text != null) {
									text.setText( parser.getText() );
									if( text != null ) 
										eventViews.addElement( text );
								}
								break;
							case TAG_EVENT:
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						String name = parser.getName();
						if(name.equals("event")) {
							done = true;
						}
						currentMode = TAG_UNKNOWN;			
						break;
				}
				// When done, next is not called, so the caller finds the parser still on the
				// closing event tag.
				if (!done) 
					eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT && !done);
		} catch (XmlPullParserException e) {
			// Errors are logged, not rethrown; views added before the failure stay in eventViews.
			Log.exception(this, e);
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}
	
	public Vector getEventViews() {
		return eventViews;
	}

}
