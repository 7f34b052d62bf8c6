package se.melterel.tvclient.gui.screen.tab.news;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.network.protocols.UserDialogProtocol;
import se.melterel.tvclient.util.Log;

/**
 * Reads an SVG document and keeps the first userDialog element as a UserDialogView. The view stays
 * null if there is none or if parsing fails.
 */
public class SVGProtocol extends Protocol {

	UserDialogView userDialogView;
	
	/**
	 * Stops at the first userDialog, at the closing app_server_mtv tag, or at the end of the
	 * document. Exceptions are logged, not rethrown, so callers must check userDialogView for
	 * null.
	 */
	public void parse(XmlPullParser parser) {
		try{
			int eventType;
			boolean done = false;
			eventType = parser.getEventType();
			while (true) {
				switch(eventType) {
					case XmlPullParser.START_TAG:
						String t = parser.getName();
						if("userDialog".equals(t)){
							Protocol p = new UserDialogProtocol();
							p.parse(parser);
							userDialogView = ((UserDialogProtocol)p).getUserDialog();
							done = true;
						}else if("app_server_mtv".equals(t)){
							// Nothing to do here
						}else if("interactivity".equals(t)){
							// Nothing to do here
						}else if("event".equals(t)){
							// Nothing to do here
						}else{ // Unknown tag
							Log.log(Log.AS_PARSING | Log.WARNING, "Unknown tag: " + t); 
							skipTag(parser, t);
						}
						break;
					case XmlPullParser.END_TAG:
						String name = parser.getName();
						if (name.equals("app_server_mtv")){
							done = true;
						}
						break;
				}				
				// When done, the parser is not advanced and stays where the sub-parser left it.
				if(!done) {
					eventType = parser.next();
				}
				if (eventType == XmlPullParser.END_DOCUMENT || done){
					return;
				}				
			}
		}catch(Exception e){
			Log.exception(this, e);
		}
	}
	
	/**
	 * Advances past the end of tag. level tracks nesting inside it: a child start and end bring it
	 * back to 0, so only the tag's own end reaches -1. Events without a name, such as text, are
	 * skipped. The end of the document or a parse error ends the skip.
	 */
	private void skipTag(XmlPullParser parser, String tag){
		int eventType;
		String name = "";
		boolean done = false;
		int level = 0;
		while(!done){		
			try{
				parser.next();
				eventType = parser.getEventType();
				name = parser.getName();
				if (name == null && eventType != XmlPullParser.END_DOCUMENT){
					continue;
				}
				switch(eventType) {
				
				case XmlPullParser.END_DOCUMENT:
					return;						
				case XmlPullParser.START_TAG:
					level++;
					break;
				case XmlPullParser.END_TAG:
					level--;
					break;
				}
				
				if (name.equals(tag)){
					if(level == -1){
						done = true;
					}
				}
				
			}catch(XmlPullParserException e){
				Log.exception(this, e);				
				done = true;
			}catch(Exception e){
				Log.exception(this, e);				
				done = true;
			}
		}
	}
	
}
