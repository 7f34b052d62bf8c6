package se.melterel.tvclient.network.protocols;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.interactivity.InteractivityEvent;
import se.melterel.tvclient.data.interactivity.OneInteractivity;
import se.melterel.tvclient.util.Log;

/**
Initial   <?xml version="1.0"?>
          <interactivity version="1.0" description="all">
          	<showEvent event="Welcome"/>
          	<event id="Welcome" type="G" duration="5" screensize="split">
          		<image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">Welcome</text>
          	</event>
          	<event id="G1" type="G" duration="5">
          		<image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">We proudly present button</text>
				<text x="100" y="190" fill="#60ff33">lalala</text>
          	</event>
          	<event id="G2" type="G" duration="5">
			    <image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">1</text>
          	</event>
          	<event id="G3" type="G" duration="5">
			    <image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">2</text>
          	</event>
          	<event id="G4" type="G" duration="5">
			    <image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">3</text>
          	</event>
          	<event id="H" type="G" duration="5">
			    <image xlink:href="http://....."/>
          		<text x="100" y="150" fill="#60ff33">The next 3...</text>
          	</event>
          	<event id="I1" type="IH" duration="5">
          		<image xlink:href="http://....."/>
          		<text x="325" y="525" fill="#60ff33">DF - Put this on sepparete screen, would you</text>
				<text x="325" y="535" fill="#60ff33">DF - Put this on sepparete screen, would you</text>
				<text x="325" y="545" fill="#60ff33">DF - Put this on sepparete screen, would you</text>
				<text x="325" y="555" fill="#60ff33">DF - Put this on sepparete screen, would you</text>
				<text x="325" y="565" fill="#60ff33">DF - Put this on sepparete screen, would you</text>
          	</event>
          	<event id="I2" type="IH" duration="5">
          		<image xlink:href="http://....."/>
				<text x="325" y="565" fill="#60ff33">DF - Thank you</text>
          	</event>
          	<event id="I3" type="IH" duration="5">
          		<image xlink:href="http://....."/>
          		<text x="325" y="525" fill="#60ff33">DF - This is hidden</text>
				<text x="325" y="535" fill="#60ff33">DF - This is hidden</text>
				<text x="325" y="545" fill="#60ff33">DF - This is hidden</text>
				<text x="325" y="555" fill="#60ff33">DF - This is hidden</text>
          		<text x="325" y="565" fill="#60ff33"> Thank you</text>
          	</event>
          </interactivity>
          
And disable command:
          <?xml version="1.0"?>
          <interactivity version="1.0" description="all">
          </interactivity>
*/
/**
 * Received interactivity data
 */
public class InteractivityProtocol extends Protocol {
	public static final int TAG_UNKNOWN = 0;
	public static final int TAG_INTERACTIVITY = 1;
	public static final int TAG_ERROR = 2;
	public static final int TAG_SHOW_DIALOG = 4;
	public static final int TAG_EVENT = 5;
	public static final int TAG_TEXT = 6;
	public static final int TAG_IMAGE = 7;
	
	

	/**
	* Parses received data up to the closing interactivity tag
	* @param parser parser positioned at the interactivity data
	*/
	public void parse(XmlPullParser parser) {
		try {
			int currentMode = TAG_UNKNOWN;
			boolean done = false;
			
			// Parsing begins at the current event, so a parser already on the interactivity start
			// tag has that tag handled in the first pass.
			int eventType = parser.getEventType();
			
			OneInteractivity oneInteractivity = null;
			InteractivityEvent event = null;
			
			do {
				switch (eventType) {
					case XmlPullParser.START_TAG:						
						
						String tagName = parser.getName();
						
						if("interactivity".equals(tagName)) {
							// Every interactivity tag starts a new container. A showEvent or event
							// that comes before it is parsed but not kept, because there is no
							// container yet.
							oneInteractivity = new OneInteractivity();
								
							currentMode = TAG_INTERACTIVITY;
						}
						
						else if("error".equals(tagName)) {
							// An error tag is only logged and parsing carries on.
							String code = parser.getAttributeValue(null, "code");
							String description = parser.getAttributeValue(null, "description");
							
							String message = "Received error tag code=\"" +code +"\" description=\""+description+"\"";
							Log.log(Log.INTERACTIVITY | Log.ERROR, message);
							
							currentMode = TAG_ERROR;
						}
						else if("showEvent".equals(tagName)) {
							// A showEvent without an event attribute sets the first event to null.
							String eId = parser.getAttributeValue(null, "event");
							if(oneInteractivity != null)
								oneInteractivity.setFirstEvent(eId);
									
							currentMode = TAG_SHOW_DIALOG;								
						}		
						else if("event".equals(tagName)) {
							String id = parser.getAttributeValue(null, "id");
							// Without an id the event is not handed to EventProtocol, so its child
							// tags come through this loop as unknown tags and are dropped.
							if(id != null) {
								String type = parser.getAttributeValue(null, "type");
								String screensize = parser.getAttributeValue(null, "screensize");
								String duration = parser.getAttributeValue(null, "duration");
								String next = parser.getAttributeValue(null, "next");
								
								event = new InteractivityEvent();
								
								event.setType( type );
								event.setScreensize( screensize );
								event.setId( id );
								event.setNextEvent( next );
								
								// A non-numeric duration throws. The container is then never
								// registered, because registration happens only at the closing
								// interactivity tag.
								if(duration != null) 
									event.setDuration(Integer.parseInt(duration));
								
								// EventProtocol stops on the closing event tag without moving past
								// it; the next() at the bottom of this loop steps over that tag.
								EventProtocol p = new EventProtocol();
								p.setScreenSize(screensize);
								p.parse(parser);
																								
								// Events keep their view list even when it is empty, for example
								// when an event has no image link or no text content.
								event.setEventViews( p.getEventViews() );
								
								if(oneInteractivity != null)
									oneInteractivity.addEvent(event);
							}
							currentMode = TAG_EVENT;								
						}								
						else {
							currentMode = TAG_UNKNOWN;
						}
						break;
					case XmlPullParser.TEXT:
						
						switch (currentMode) {
							case TAG_SHOW_DIALOG:
								break;
							case TAG_UNKNOWN:
							default:
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						String name = parser.getName();
						// The container is handed to the data provider only here. If the document
						// ends early or an exception occurs, nothing is registered. An empty
						// interactivity element, the disable command, registers a container with
						// no events.
						if(name.equals("interactivity")) {
							if(oneInteractivity != null)
								ServiceRegistry.instance().getDataProvider().getInteractivityData().addOneInteractivity(oneInteractivity);
							done = true;
						}					
						currentMode = TAG_UNKNOWN;			
						break;
				}
				// Once done, the parser stays on the closing interactivity tag so the caller can
				// continue from there.
				if (!done) 
					eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT && !done);
		} catch (XmlPullParserException e) {
			// Parse and runtime errors are logged and swallowed; the caller cannot tell that a
			// failure happened.
			Log.exception(this, e);
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}
	
	
}
