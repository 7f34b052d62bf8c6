/*
 * Reads an EPG response from a pull parser and hands each program element's attributes to the
 * shared Epg store, remembering whether any call reported a change. Error elements are logged. The
 * loop stops at the closing epg_info tag, where observers are notified only if something changed.
 */
package se.melterel.tvclient.network.protocols.vfe;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.util.Log;

public class VfeEpgProtocol extends Protocol {

	public void parse(XmlPullParser parser) {
		try { 
			boolean finished = false;
			int eventType = parser.getEventType();
			
			Epg epg = ServiceRegistry.instance().getDataProvider().getEpg();
			// Becomes true once any addEpgData call returns true, and decides the single
			// notification at the end.
			boolean epgChanged = false;
			
			do
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					// Check type of tag
					String tagName = parser.getName();
					
					if("error".equals(tagName))
					{
						String code = parser.getAttributeValue(null, "code");
						String description = parser.getAttributeValue(null, "description");
						Log.log(Log.EPG | Log.ERROR, "Received error tag code=\"" + code + "\" description=\"" + description + "\"");
					}
					else if("program".equals(tagName))
					{
						// A failure on one program is logged and skipped, so the remaining
						// programs are still read.
						try{
							String channelId = parser.getAttributeValue(null, "channel_id");
							String title = parser.getAttributeValue(null, "program_name");
							String description = parser.getAttributeValue(null, "description");
							String genre = parser.getAttributeValue(null, "genre");
							String startTime = parser.getAttributeValue(null, "start_time");
							String endTime = parser.getAttributeValue(null, "stop_time");

							// The start and stop times go in as the raw attribute strings; this
							// method does not parse them.
							epgChanged |= epg.addEpgData(channelId, title, description, genre, startTime, endTime);

						} catch (Exception e){
							Log.exception(this, e);
						}
					}
					else if("epg_info".equals(tagName))
					{ 
						// Root tag, nothing to do
					} else {
						Log.log(Log.EPG | Log.WARNING, "Unknown tag: " + tagName);
					}	
					break;

				case XmlPullParser.END_TAG:
				{
					String name = parser.getName();
					
					// Observers are notified only here, so a response that ends without a closing
					// epg_info tag notifies no one, even if programs were added.
					if("epg_info".equals(name)){
						finished = true;
						if (epgChanged){
							Log.log(Log.EPG | Log.INFO, "Notifying observers of EPG that there has been a change");
							epg.notifyObservers();
						} else { 
							Log.log(Log.EPG | Log.INFO, "No need no notify observers, no epg data has changed");
						}
					}
					break;
				}
				default:
				}
				if(!finished) {
					try{
						eventType = parser.next();
					} catch (ArrayIndexOutOfBoundsException e){
						Log.exception(this, e);
					}
				}
			}
			while(eventType != XmlPullParser.END_DOCUMENT && !finished);
		} catch (XmlPullParserException e) {
			Log.exception(this, e);
		} catch (Exception e) {
			Log.exception(this, e);
		} 
	}
}
