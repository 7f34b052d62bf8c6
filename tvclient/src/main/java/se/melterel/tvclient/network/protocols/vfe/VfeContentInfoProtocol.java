package se.melterel.tvclient.network.protocols.vfe;

import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.ChannelList;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.FolderList;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.util.Log;

/**
 * Parses a content_info or startup_channel_info response into the shared channel and folder lists,
 * and marks known channels missing from the response as unavailable.
 */
public class VfeContentInfoProtocol extends Protocol {
	public static final int TAG_UNKNOWN = 		0;
	public static final int TAG_ERROR = 		1;
	public static final int TAG_CONTENT_INFO = 	2;
	public static final int TAG_BUNDLE = 		10;
	public static final int TAG_CHANNEL = 		11;
	public static final int TAG_STARTUP_CHANNEL_INFO = 	12;
	public static final int TAG_CONTENTS = 		13;

	/**
	 * Fallback folder order for bundles without an order attribute. It is static, so it keeps
	 * counting across every instance and every parse and is never reset.
	 */
	private static int contentCnt = 0;
	
	/** True if protocol is used to parse information about startup channel, 
	 * else false.
	 */
	boolean isParsingStartupChannelInfo = false;
	
	/**
	 * 
	 * @param isParsingStartupChannelInfo True if protocol is used to parse information about 
	 * the startup channel, else false.
	 */
	public VfeContentInfoProtocol(boolean isParsingStartupChannelInfo) {
		this.isParsingStartupChannelInfo = isParsingStartupChannelInfo;
	}
	
	/**
	 * Stops at the closing content_info or startup_channel_info tag, or at end of document. Errors
	 * are only logged. Channels not reached before an error are not marked unavailable.
	 */
	public void parse(XmlPullParser parser) {
		boolean updated = false;
		// The saved order and visibility are loaded before any channel is parsed, as the NiN
		// parser does, so a parsed channel does not replace its saved settings.
		ServiceRegistry.instance().getDataProvider().getChannelConfiguration();
		// These hold the ids known before parsing. Each id seen in the response is removed, so
		// whatever is left was absent from it.
		Vector knownChannels = new Vector();
		Vector knownFolders = new Vector();
		
		try {
			int tag = TAG_UNKNOWN;
			boolean finished = false;

			// If true, then we will update the order of the channel
			// Else we will not update a channels order.

			boolean allowUpdateOfOrder = true;

			Enumeration ec = ServiceRegistry.instance().getDataProvider().getChannelList().getAll().elements();
			while(ec.hasMoreElements())
				knownChannels.addElement(((Channel)ec.nextElement()).getId());
			
			Enumeration ef = ServiceRegistry.instance().getDataProvider().getFolderList().getAllFolders().elements();
			while(ef.hasMoreElements())
				knownFolders.addElement(((Folder)ef.nextElement()).getId());
			
			// Are there channel(s) in channel-list?
			boolean hasContent = (ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().size() > 0);
			
			Folder currentFolder = null;
			
			ChannelList channelList = ServiceRegistry.instance().getDataProvider().getChannelList(); 
			FolderList folderList = ServiceRegistry.instance().getDataProvider().getFolderList();
			int eventType = parser.getEventType();
			do
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					// Check type of tag
					String tagName = parser.getName();
					
					if( "content_info".equals(tagName) )
					{
						tag = TAG_CONTENT_INFO;
					}
					else if( "error".equals(tagName) )
					{
						String code = parser.getAttributeValue(null, "code");
						String description = parser.getAttributeValue(null, "description");
						Log.log(Log.CONTENT_PARSING | Log.ERROR, "Received error tag code=\"" + code + "\" description=\"" + description + "\"");
						tag = TAG_ERROR;
					}
					else if( "startup_channel_info".equals(tagName) )
					{
						if(!isParsingStartupChannelInfo){
							Log.log(Log.CONTENT_PARSING | Log.ERROR,"<startup_channel_info> not expected in this context");
						}
						tag = TAG_STARTUP_CHANNEL_INFO;
					}
					else if( "contents".equals(tagName))
					{
						tag = TAG_CONTENTS;
					}
					else if( "bundle".equals(tagName) )
					{
						String id = parser.getAttributeValue(null, "bundle_id");

						knownFolders.removeElement("" + id);

						
						
						// Reusing the stored folder keeps its children and any fields the response
						// leaves unset.
						if(folderList.contains(id))
						{
							currentFolder = folderList.getFolder(id);
						}
						else
						{
							currentFolder = new Folder(id);
							Log.log(Log.CONTENT_PARSING | Log.INFO, "Created folder: " + currentFolder.toString());
						}						
						String subscribed = parser.getAttributeValue(null, "subscribed");
						currentFolder.setSubscribed("true".equals(subscribed));
	
						String paymentAllowed = parser.getAttributeValue(null, "payment_allowed");
						// For bundles, a missing payment_allowed or visible means true. Any
						// present value other than "true" means false.
						if(paymentAllowed == null)
							currentFolder.setPaymentAllowed(true);
						else
							currentFolder.setPaymentAllowed("true".equals(paymentAllowed));
						
						String visible = parser.getAttributeValue(null, "visible");
						if(visible == null)
							currentFolder.setVisible(true);
						else
							currentFolder.setVisible("true".equals(visible));
						
						String folderName = parser.getAttributeValue(null, "name");
						// An empty name keeps the previous name. Description and extra_info are
						// applied even when empty.
						if(folderName != null && !"".equals(folderName))
							currentFolder.setName(folderName);
						
						String folderDescription = parser.getAttributeValue(null, "description");
						if(folderDescription != null)
							currentFolder.setDescription(folderDescription);
						
						String folderExtraInfo = parser.getAttributeValue(null, "extra_info");
						if(folderExtraInfo != null)
							currentFolder.setExtraInfo(folderExtraInfo);

						String orderStr = parser.getAttributeValue(null, "order");
						// A non-numeric order throws, which ends the whole parse through the outer
						// catch.
						if(orderStr != null && !"".equals(orderStr))
							currentFolder.setOrder(Integer.parseInt(orderStr));
						else
							currentFolder.setOrder(contentCnt++);
						
						// updated only accumulates; once true it stays true. The logged value is
						// cumulative, not per folder.
						updated |= folderList.updateFolder(currentFolder);
						Log.log(Log.CONTENT_PARSING | Log.INFO, "Saved folder " + currentFolder.toString() + " UPDATED: " + updated);
						
						tag = TAG_BUNDLE;
					} 
					else if( "channel".equals(tagName) )
					{
						String id = parser.getAttributeValue(null, "channel_id");
						Channel currentChannel = null;
						Channel oldChannel = null;
						
						knownChannels.removeElement("" + id);

						if(channelList.contains(id))
						{
							currentChannel = channelList.getChannel(id);
							// Allow update of the order as long as the order has not been set.
							allowUpdateOfOrder = currentChannel.getOrder() < 0;
							Log.log(Log.CONTENT_PARSING | Log.INFO, "Updating existing channel: " + currentChannel.toString());
						}
						else
						{
							currentChannel = new Channel(id);
							allowUpdateOfOrder = true; // It should be inserted for the first time
							Log.log(Log.CONTENT_PARSING | Log.INFO, "Created channel: " + currentChannel.toString());
						}
						oldChannel = new Channel(currentChannel);
						// Set after the copy, so regaining availability alone counts as a change.
						currentChannel.setAvailableOnAs(true);
						if(isParsingStartupChannelInfo){
							(ServiceRegistry.instance().getDataProvider()).getConfig().setStartupChannelId(id);
							Log.log(Log.CONTENT_PARSING | Log.INFO, "Parsed id@STARTUP_CHANNEL_INFO/CHANNEL: "+id);							
						}
						String subscribed = parser.getAttributeValue(null, "subscribed");
						// Unlike bundles, an absent or empty subscribed, payment_allowed or
						// visible leaves the channel's current value.
						if(subscribed != null && !"".equals(subscribed)){
							currentChannel.setSubscribed("true".equals(subscribed));
						}

						String adultUrl = parser.getAttributeValue(null, "url");
						if(adultUrl != null)
							currentChannel.setAdultUrl(adultUrl);

						String paymentAllowed = parser.getAttributeValue(null, "payment_allowed");
						if(paymentAllowed != null && !"".equals(paymentAllowed)){
							currentChannel.setPaymentAllowed("true".equals(paymentAllowed));
						}
						
						String visible = parser.getAttributeValue(null, "visible");
						if(visible != null && !"".equals(visible)){
							currentChannel.setVisible("true".equals(visible));
						}
						
						// The order defaults to the last visible position unless given by the server
						
						String orderStr = parser.getAttributeValue(null, "order");
						// Order is only touched for visible channels. Hidden channels keep their
						// existing order.
						if(currentChannel.isVisibleAccordingToASAttribute()){
							int order = (ServiceRegistry.instance().getDataProvider()).getChannelConfiguration().getLastVisibleContent();
							if(orderStr != null && !"".equals(orderStr)){
								order = Integer.parseInt(orderStr);
							}
							
							if(allowUpdateOfOrder)
							{
								// Only when the list was empty before this parse is the server
								// order used as given. Otherwise it is ignored, and the channel is
								// inserted at the last visible position.
								if(!hasContent)
								{
									// Use the parsed order, or the last visible position if none was given
									currentChannel.setOrder(order);
								}
								else
								{
									// Insert at the last visible position
									int newOrderPos = (ServiceRegistry.instance().getDataProvider()).getChannelConfiguration().getLastVisibleContent();
									currentChannel.setOrder(newOrderPos);
									(ServiceRegistry.instance().getDataProvider()).getChannelConfiguration().insertContentAt(currentChannel, newOrderPos);
								}
							}
						}
						
						String codecType = parser.getAttributeValue(null, "codecType");
						if(codecType != null && !"".equals(codecType))
							currentChannel.setCodecType(codecType);
						
						String tokenType = parser.getAttributeValue(null, "tokenType");
						if(tokenType != null && !"".equals(tokenType))
							currentChannel.setTokenType(tokenType);

						channelList.updateChannel(currentChannel);
						
						updated |= !currentChannel.equals(oldChannel) || currentChannel.isVisible() != oldChannel.isVisible();
						
						// Only channels nested in a bundle become its children.
						if(currentFolder != null)
							updated |= currentFolder.updateChild(currentChannel);
											
						Log.log(Log.CONTENT_PARSING | Log.INFO, "Saved channel: " + currentChannel.toString() + " UPDATED: " + updated);
						
						tag = TAG_CHANNEL;
					}
					else
					{
						Log.log(Log.CONTENT_PARSING | Log.WARNING, "Unknown tag: " + tagName);
						tag = TAG_UNKNOWN;
					}
					break;
	
				case XmlPullParser.END_TAG:
				{
					String name = parser.getName();
					
					// Setting finished skips parser.next(), leaving the parser on this closing
					// tag.
					if(name.equals("content_info") || name.equals("startup_channel_info"))
						finished = true;
					else if("bundle".equals(name))
						currentFolder = null;
					
					tag = TAG_UNKNOWN;
					break;
				}
				case XmlPullParser.TEXT:
				{			
					switch(tag)
					{
					case TAG_ERROR:
						break;
					}					
					break;
				}
				default:
				}
				if(!finished)
					eventType = parser.next();
			}
			while(eventType != XmlPullParser.END_DOCUMENT && !finished);
		} catch (XmlPullParserException e) {
			Log.exception(this, e);
			knownChannels.removeAllElements();
		} catch (Exception e) {
			Log.exception(this, e);
			knownChannels.removeAllElements();
		} finally {
			// Runs even after an exception. Every id still listed was not seen in the response;
			// after a parse error none is listed, since the rest of the response went unread.
			// Marking it forces updated, and with it the notification.
			for(int i=0; i<knownChannels.size(); i++) {
				Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel((String)knownChannels.elementAt(i));
				c.setAvailableOnAs(false);
				Log.log(Log.CONTENT_PARSING | Log.INFO, "The following channel (id=" + c.getId() + ") has been removed from the server and will be marked as unavailable on AS");
				updated = true;
			}

			// Order compression and observer notification happen only when something changed.
			if(updated) {
				// Compress the order
				(ServiceRegistry.instance().getDataProvider()).getChannelConfiguration().compressOrder();
				
				Log.log(Log.CONTENT_PARSING | Log.INFO, "Notification of subscribed status listeners!");
				ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
				ServiceRegistry.instance().getDataProvider().getFolderList().notifyObservers();
			}
			else
				Log.log(Log.CONTENT_PARSING | Log.INFO, "No notification needed. No update!");
		}
	}
	
}
