/*
 * Reads the app_server_mtv reply block from an XmlPullParser, handling events until its closing
 * tag or the end of the document. Most child tags are handed to their own protocol objects, which
 * read their subtree from the same parser. Error, server_time and key tags are handled in place.
 * Only the first userDialog or interactivity block is parsed. The interactivityDataChanged flag
 * set during parse decides whether performPostParsingProcessing, called afterwards, notifies
 * observers.
 */
package se.melterel.tvclient.network.protocols.vfe;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.network.protocols.InteractivityProtocol;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.network.protocols.UserDialogProtocol;
import se.melterel.tvclient.util.Log;

/**
 * Protocol that parses the commands returned in the
 * app_server_mtv block from the application server.
 */
public class VfeAsProtocol extends Protocol {
	
	/**
	 * Records which tag the next TEXT event belongs to; only TAG_SERVER_TIME changes how text is
	 * handled, the other codes just mark the current tag.
	 */
	private static final int TAG_UNKNOWN = 0;
	private static final int TAG_ERROR = 1;
	private static final int TAG_SERVER_TIME = 2;
	private static final int TAG_HTTP_REQUEST_ALLOWED_INFO = 3;
	private static final int TAG_KEY = 4;
	
	/**
	 * Passed on to each UserDialogProtocol created for a userDialog tag.
	 */
	private String url;
	
	/**
	 * Set by parse when a userDialog or interactivity block is parsed, and read later by
	 * performPostParsingProcessing.
	 */
	private boolean interactivityDataChanged = false;
	
    public VfeAsProtocol(String url) {
		this.url = url;
	}



	public void parse(XmlPullParser parser) {
		try {
  	  	  boolean finished = false;
  	  	  int current_tag = TAG_UNKNOWN;
          int eventType =  0;
          // The loop handles the parser's current event before calling next(), so a parser already
          // on the app_server_mtv start tag is handled correctly.
          eventType = parser.getEventType();
          // Shared by userDialog and interactivity: whichever comes first is parsed, and every
          // later tag of either kind is skipped whole with skipTag.
          boolean skipMoreInteractivity = false;
          
          do {
              switch (eventType) {
                  case (XmlPullParser.START_TAG): {
                	  String tagName = parser.getName();
                	  
                	  if("app_server_mtv".equals(tagName)) {
                		  Log.log(Log.AS_PARSING | Log.INFO, "Using Vfe AS parsing, triggered by <app_server_mtv> tag..");
                	  }
                	  else if("error".equals(tagName)) {
                		  String code = parser.getAttributeValue(null, "code");
                		  String description = parser.getAttributeValue(null, "description");
                		  Log.log(Log.AS_PARSING | Log.ERROR, "Received error tag code=\""+code+"\" description=\""+description+"\"");
                		  current_tag = TAG_ERROR;
                	  }
                	  else if("urls".equals(tagName)) {
                		  Log.log(Log.AS_PARSING | Log.INFO, "Creating VfeUrlsProtocol");
                 		  // Sub-protocols move the shared parser forward through their subtree;
                 		  // when they return, this loop carries on from wherever they stopped.
                 		  new VfeUrlsProtocol().parse(parser);
                	  }
                	  else if("slide_show_info".equals(tagName)) {
                		  Protocol p = new VfeSlideshowProtocol();
                 		  p.parse(parser);
                		  ServiceRegistry.instance().getDataProvider().getConfig().setSlideShowUrl(null);

                	  }
                	  else if("content_info".equals(tagName)) {
                		  Log.log(Log.AS_PARSING | Log.INFO, "Creating VfeContentInfoProtocol");
                		  new VfeContentInfoProtocol(false).parse(parser);
                	  }
                	  else if("userDialog".equals(tagName)) {
                		  if(!skipMoreInteractivity) {
                			  
                			  interactivityDataChanged = true;
                			  
	                		  skipMoreInteractivity = true;
	                		  Protocol p = new UserDialogProtocol(url);
	                		  p.parse(parser);
	                		  ((UserDialogProtocol)p).getUserDialog().setMtvRootUserDialog(true);
	                		  ServiceRegistry.instance().getDataProvider().getInteractivityData().addRootUserDialog(((UserDialogProtocol)p).getUserDialog());
	                		  
                		  } else {
                			  skipTag(parser, tagName);
                		  }
                	  }
                	  else if("interactivity".equals(tagName)) {
                		  if(!skipMoreInteractivity) {

                			  interactivityDataChanged = true;
                			  
	                		  skipMoreInteractivity = true;
	                		  Protocol p = new InteractivityProtocol();
	                		  p.parse(parser);
                		  } else {
                			  skipTag(parser, tagName);	
                		  }
                	  }
                	  else if("epg_info".equals(tagName)) {
                		  new VfeEpgProtocol().parse(parser);
                	  }
                	  else if("server_time".equals(tagName)) {
                		  current_tag = TAG_SERVER_TIME;
                	  }
                	  else if("startup_channel_info".equals(tagName)) {
                		  new VfeContentInfoProtocol(true).parse(parser);
                	  }
                	  else if("http_request_allowed_info".equals(tagName)) {
                		  Log.log(Log.AS_PARSING | Log.INFO, "Parsed HTTP_REQUEST_ALLOWED_INFO");
                		  current_tag = TAG_HTTP_REQUEST_ALLOWED_INFO;
                	  }
                	  else if("key".equals(tagName)) {
                		  String name = parser.getAttributeValue(null, "name");
	                	  String value = parser.getAttributeValue(null, "value");
	                	  String store = parser.getAttributeValue(null, "store");
	                	  // A missing or empty value removes the stored key and is never
	                	  // persisted, even with store="true"; a non-empty value is handed to the
	                	  // comm service.
	                	  if(value == null || "".equals(value)) {
	                		  ServiceRegistry.instance().getLocalConfiguration().removeInteractivityKey(name);
	                	  } else {
	                		  ServiceRegistry.instance().getComm().addKey(name, value);
	                	  }
	                	  // The key is persisted only when store is "true" in any letter case and
	                	  // the value is non-empty.
	                	  if("true".equalsIgnoreCase(store)) {
	                		  if(value != null && !"".equals(value)) {
	                			  ServiceRegistry.instance().getLocalConfiguration().addInteractivityKey(name, value);
	                		  }
	                	  }
	                	  current_tag = TAG_KEY;
                	  }
                	  else {
                		  // The unknown tag is not skipped, so known tags nested inside it are
                		  // still handled by this loop.
                		  Log.log(Log.AS_PARSING | Log.WARNING, "Unknown tag: "+tagName);
                		  current_tag = TAG_UNKNOWN;  
                	  }
                  	  break;
                  }
                  case (XmlPullParser.END_TAG): {
                	  String name = parser.getName();
                	  
                	  if(name.equals("app_server_mtv")) {
                		  finished = true;
                	  }
                	  // Any end tag clears the current tag, so text after a closing tag is not
                	  // credited to it.
                	  current_tag = TAG_UNKNOWN;
                      break;
                  }
                  case (XmlPullParser.TEXT): {
                      String text = parser.getText();
                      // For example, <server_time>123</server_time> leads to setServerTime("123");
                      // text under any other tag is dropped.
                      switch(current_tag) {
                      case TAG_SERVER_TIME:
                    	  Log.log(Log.AS_PARSING | Log.INFO, "Parsed SERVER_TIME: "+text);
                    	  ServiceRegistry.instance().getDataProvider().getConfig().setServerTime(text);
                    	  break;
                      }
                      break;
                  }
                  default: {
                  }
                }
              // Not advancing once finished leaves the parser on the closing app_server_mtv tag
              // for the caller.
              if (!finished) 
                eventType = parser.next();
            }
            while (eventType != XmlPullParser.END_DOCUMENT && !finished);
		  
		  
		  } catch (XmlPullParserException xppe) {
			  // A parse error ends parsing, but whatever was stored before it stays in place.
			  Log.exception(this, xppe);
	      } catch (Exception e) {
	    	  Log.exception(this, e);
		  }
		
	}
	
	
	/**
	 * Advances the parser past the end tag matching the given start tag,
	 * skipping all nested content.
	 */
	private void skipTag(XmlPullParser parser, String tagName) {		
		
		// The start tag has already been read, so depth counts nesting below it and reaches -1 on
		// its matching end tag. For <userDialog><a/></userDialog>, depth goes 1, 0, then -1 at the
		// closing userDialog.
		String tag = "";
		boolean done = false;
		int depth = 0;
		do {
		  try{
			 parser.next();
             int eventType = parser.getEventType();
             
             // Skipping stops at the end of the document even if the matching end tag never came,
             // and at a parse error.
             if (eventType == XmlPullParser.END_DOCUMENT){
            	 break;
             }
             
             tag = parser.getName();
             
             // getName() is null for text events, so they never change depth.
             if(tag != null) {
            	 if(eventType == XmlPullParser.START_TAG) {
            		 depth++;
            	 } else if (eventType == XmlPullParser.END_TAG) {
            		 depth--;
            	 }
            	 // Both the name and the depth must match, so an inner tag with the same name does
            	 // not end skipping early.
            	 if(tag.equals(tagName) && depth == -1) {
            		 done = true;
            	 }
             }
		  } catch (XmlPullParserException xppe) {
			  Log.exception(this, xppe);
			  // Any error ends the skip and leaves the parser wherever it failed.
			  done = true;
	      } catch (Exception e) {
	    	  Log.exception(this, e);
	    	  done = true;
		  }
		} while(!done);
		
	}
	
	/**
	 * Call after parse; observers of the interactivity data are notified once, and only if a
	 * userDialog or interactivity block was parsed.
	 */
	public void performPostParsingProcessing() {
		if(interactivityDataChanged) {
			ServiceRegistry.instance().getDataProvider().getInteractivityData().letObserversKnow();
		}
		
	}
}
