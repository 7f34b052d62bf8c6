/*
 * Reads a whole NIN response document to its end and updates shared data held by the
 * ServiceRegistry data provider: config uid and version, channels and their folders, and the
 * current error. Each start tag is handled by its name, and other events are skipped. A version
 * 1.0 ECDSTV tag hands the rest of the parser to NinProtocolVersion1_0 and returns at once. Parse
 * and I/O errors are logged, not rethrown, so updates made before a failure stay.
 */
package se.melterel.tvclient.network.protocols;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.ChannelList;
import se.melterel.tvclient.data.Config;
import se.melterel.tvclient.data.CurrentError;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.util.Log;

/**
  * Parses NIN protocol responses; version 1.0 responses are handed over
  * to NinProtocolVersion1_0.
  */
public class NinProtocol extends Protocol {
	
	/* (non-Javadoc)
	 * @see se.melterel.tvclient.network.protocols.Protocol#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) throws ParseException {
		Channel currentChannel = null;
		boolean structureChanged = false;
		// Each content or menu tag with a url removes the entry equal to its channel id, taken as
		// a string, from this vector.
		Vector knownChannels =  ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
		try {		
			int eventType = parser.getEventType();
			String name = null;
			Config config = ServiceRegistry.instance().getDataProvider().getConfig();
			ChannelList channelList = ServiceRegistry.instance().getDataProvider().getChannelList();
			do {
				name = parser.getName();

				switch (eventType) {
					// beginning of a tag
					case XmlPullParser.START_TAG: {
						// Only logged; the id is not stored.
						if ("startContent".equals(name)) {
							String id = parser.getAttributeValue(null, "id");
							String message = "Parsed (ignored) id@STARTCONTENT: " + id;
							Log.log(Log.NIN_PARSING | Log.INFO, message);
							break;
						} 
						
						// uid tag
						else if ("UID".equals(name)) {
							String attributeValue = parser.getAttributeValue(null, "value");
							// A UID tag without a value leaves the stored uid unchanged.
							if (null != attributeValue) {
								String message = "Parsed value@UID: " + attributeValue;
								Log.log(Log.NIN_PARSING | Log.INFO,  message);
								ServiceRegistry.instance().getDataProvider().getConfig().setUid(attributeValue);
							}
							break;
						} 
						
						// content- or menu-tag with an url
						else if (("content".equals(name) || "menu".equals(name))
								&& parser.getAttributeValue("", "url") != null
								&& !"".equals(parser.getAttributeValue("", "url"))) {
							
							//Create a channel
							String id = parser.getAttributeValue(null, "id");
							// Channels are matched by id: a known one is updated in place,
							// otherwise a new Channel is built. A tag without a non-empty url
							// never reaches here, and such a menu tag falls through to the
							// accepted tags below.
							if(channelList.contains(id)){
								//Get Channel with id
								currentChannel = channelList.getChannel(id);
							} else {
								//Create new Channel
								currentChannel = new Channel(id);
							}
							
							knownChannels.removeElement(""+currentChannel.getId());
							
							String icon = parser.getAttributeValue(null, "icon");
							if (icon != null) {
								currentChannel.setIconUrl(icon);
							}
							
							String description = parser.getAttributeValue(null, "information");
							if (description != null) {
								currentChannel.setDescription(description);
							}
							
							// there could be two variants of the informationUrl, informationUrl + informationUri
							
							String informationUrl = parser.getAttributeValue(null, "informationUrl");
							// informationUri is read only when informationUrl is absent.
							if (informationUrl != null) {
								currentChannel.setInformationUrl(informationUrl);
							}else {
								informationUrl = parser.getAttributeValue(null, "informationUri");
								if (informationUrl != null) {
									currentChannel.setInformationUrl(informationUrl);
								}
							}
							                                
							String message = "Updating content: " + currentChannel.toString();
							Log.log(Log.NIN_PARSING | Log.INFO,  message);
							
							Folder f = currentChannel.getParentFolder();
							// updateChild's result is OR'd in, so structureChanged stays true once
							// any update reports a change.
							structureChanged |= f.updateChild(currentChannel);
							break;
						} 
						
						// ECDSTV tag
						else if (name.equals("ECDSTV")) {
							String amsVersion = parser.getAttributeValue(null, "version");
							String sTime = parser.getAttributeValue(null, "serverTime");
							
							if (null != amsVersion) {
								String message = "Parsed version@ECDSTV: " + amsVersion;
								Log.log(Log.NIN_PARSING | Log.INFO, message);
								
								// This method does not save version 1.0 to config, because it
								// returns before that step.
								if (amsVersion.equals("1.0")) {
									Log.log(Log.NIN_PARSING | Log.WARNING, " Response from  ECDS version 1.0 FD 1.0");
									new NinProtocolVersion1_0().parse(parser);
									return;
								} else if (amsVersion.equals("2.0")) {
									Log.log(Log.NIN_PARSING | Log.INFO, " Response from UNSUPPORTED ECDS version 3.0 FD 2.0");
								} else if (amsVersion.equals("3.0"))  {
									Log.log(Log.NIN_PARSING | Log.INFO, " Response from ECDS version 3.0 FD 3.0");
								} else {
									Log.log(Log.NIN_PARSING | Log.ERROR, " Response from unsupported/unknown ECDS version "+amsVersion);
								}
								// The version is stored only when config has none, so the first
								// one is kept: with nothing stored, "3.0" is saved, and a later
								// "2.0" is only logged.
								if(config.getNinVersion() == null){
									config.setNinVersion(amsVersion);
									String message2 = " Saving ECDS version in db: "+amsVersion;
									Log.log(Log.NIN_PARSING | Log.INFO,  message2);
								}
							}
							// serverTime is only logged.
							boolean haveATime = (null != sTime) & (!"".equals(sTime));
							if (haveATime) {
								String message = "Parsed serverTime@ECDSTV: " + sTime + 
								" DON'T DO ANYTHING, TRUST AS TIME!";
								Log.log(Log.NIN_PARSING | Log.INFO,  message);
							}
							break;
						} 
						
						// error tags
						else if (name.equals("error") || 
		 						 name.equals("response"))
							{
							String code = parser.getAttributeValue(null, "statusCode");
							String description = parser
									.getAttributeValue(null, "information");							
							if (!"200".equals(code)) {
								String message =  "Error/Response tag encountered code=\"" +code +"\" description=\""+description+"\"";
								Log.log(Log.NIN_PARSING | Log.WARNING, message);
								CurrentError ce = new CurrentError();
								//additional check if code, description OR both exists. If so; set it!
								if(code != null && !"".equals(code)){
									ce.setCode(code);
								}
								if(description != null && !"".equals(description)){
									ce.setDescription(description);
								}
								ServiceRegistry.instance().getDataProvider().setCurrentNiNError(ce);
								
								ServiceRegistry.instance().getComm().processUrl("res://error_as.xml");
							} else if ("200".equals(code)) {
								String message = "Error/Response tag encountered code=\"" +code +"\" description=\""+description+"\"";
								Log.log(Log.NIN_PARSING | Log.INFO,  message);
							}
							break;
						}
						
						// Tags we don't do anything with but which we'll accept
						else if (name.equals("clientInformation") || name.equals("startContent") || name.equals("command") || name.equals("keyNum") || name.equals("menu")) {
							String message = "Ignoring expected tag: " +name;
							Log.log(Log.NIN_PARSING | Log.INFO,  message);
							break;
						}
											
						else {
							// everything else is unknown to the protocol
							String message = "Ignoring not expected tag: " +name;
							Log.log(Log.NIN_PARSING | Log.WARNING,  message);
							break;
						}
					}
					default:
						break;
				}
				// next is called after every event, so the loop consumes the document up to its
				// end.
				eventType = parser.next();
			} while (eventType != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException e) {
			Log.exception(this, e);		
		} catch (IOException e) {
			Log.exception(this, e);			
		}
	}

}
