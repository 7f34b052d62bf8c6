/*
 * Applies an ECDSTV response to the shared channel list by walking the pull parser's events and
 * acting on each start tag. Content tags create or update channels, the rtsp tag stores the
 * streaming URL and UID, and error or response tags whose status is not 200 record a CurrentError
 * and clear the player's NIN flag. The ids of all known channels are gathered first. If a menu tag
 * was seen and parsing did not fail, channels never named by a content tag are marked unavailable.
 * Observers are notified only when some channel actually changed.
 */
package se.melterel.tvclient.network.protocols;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.ChannelList;
import se.melterel.tvclient.data.CurrentError;
import se.melterel.tvclient.util.Log;

public class NinProtocolVersion1_0 extends Protocol {

	/**
	 * Unexpected tags are logged and skipped, and XML or read errors are caught here, so this
	 * method never throws ParseException itself.
	 */
	public void parse(XmlPullParser p) throws ParseException {
		boolean wasUpdate = false;
		// Set only by a menu tag and cleared on a parse error; it decides whether unlisted
		// channels are marked unavailable.
		boolean allChannelsRefreshed = false;
		Vector channelsToProcess = new Vector();
		ServiceRegistry.instance().getDataProvider()
				.getChannelConfiguration();
		// collect the ids of all known channels; those not found in the
		// response are marked as not available afterwards
		Enumeration enu = ServiceRegistry.instance().getDataProvider()
				.getChannelList().getAll().elements();
		while (enu.hasMoreElements()) {
			channelsToProcess
					.addElement(((Channel) enu.nextElement()).getId());

		}
		try {
			// When called through Protocol.parseXml, the parser already sits on the root start
			// tag, so the do-while handles that current event before calling next.
			int event = p.getEventType();
			String menu = "";
			String contentId;
			ChannelList cl = ServiceRegistry.instance().getDataProvider()
					.getChannelList();
			// The response counts as successful until an error tag with a non-200 status or an
			// exception clears this flag.
			ServiceRegistry.instance().getPlayer().setNINRespond(true);
			do {
				String name = p.getName();
				Channel c = null;
				Channel oldChannel;
				switch (event) {
				case XmlPullParser.START_TAG:
					if (name.equals("menu")) {
						menu = p.getAttributeValue(null, "id");
						allChannelsRefreshed = true;
					} else if (name.equals("content")) {
						contentId = p.getAttributeValue(null, "key");
						if (cl.contains(contentId)) {
							c = cl.getChannel(contentId);
						} else {
							c = new Channel(contentId);
						}
						// Built before any attribute is applied, so the comparison with c after
						// the attributes are set tells whether this content tag changed anything.
						oldChannel = new Channel(c);
						// Whether the list knew the channel is taken before it is added.
						boolean known = cl.contains(c.getId());
						cl.updateChannel(c);
						c.setMenu(menu);
						// A channel named in the response leaves the removal set, so the finally
						// block keeps it available.
						channelsToProcess.removeElement(c.getId());
						c.setAvailableOnNin(true);
						// A channel the list did not know before this tag starts hidden in the
						// channel configuration.
						if (ServiceRegistry.instance()
								.getDataProvider().getChannelList().getAllChannels()
								.size() > 0) {
							if (!known) {
								ServiceRegistry.instance()
										.getDataProvider()
										.getChannelConfiguration()
										.setChannelVisible(c.getId(), false);
							}
						}
						String value = p.getAttributeValue(null, "name");
						if (value != null) {
							c.setName(value);
						}
						value = p.getAttributeValue(null, "icon");
						if (value != null) {
							c.setIconUrl(value);
						}
						value = p.getAttributeValue(null, "information");
						if (value != null) {
							c.setDescription(value);
						}
						// informationUrl is preferred, and informationUri is read only when
						// informationUrl is absent.
						value = p.getAttributeValue(null, "informationUrl");
						if (value == null) {
							value = p.getAttributeValue(null, "informationUri");
						}
						
						if (value != null) {
							c.setInformationUrl(value);
						}
						Log.log(Log.NIN_PARSING | Log.INFO, "Updating content: " + c.toString());
						wasUpdate |= !c.equals(oldChannel);
					} else if (name.equals("rtsp")) {
						String rtspurl = p.getAttributeValue(null, "uri");
						if (rtspurl != null) {
							ServiceRegistry.instance().getDataProvider()
									.getConfig().setStreamingUrl(rtspurl);
							// Extract UID from url
							int pos = rtspurl.indexOf("UID=");
							if (pos != -1) {
								ServiceRegistry.instance().getDataProvider()
										.getConfig().setUid(
												rtspurl.substring(pos
														+ "UID=".length()));
							}
							Log.log(Log.NIN_PARSING | Log.INFO, "Saved stream URL: "
									+ rtspurl);
						}
					} else if (name.equals("ECDSTV")) {
						String version = p.getAttributeValue(null, "version");
						if (version != null) {
							if (version.equals("1.0")) {
								Log.log(Log.NIN_PARSING | Log.INFO,
										"Response from ECDS version 1.0");
							} else {
								Log
										.log(Log.NIN_PARSING | Log.ERROR,
												"Response from unsupported ECDS version "
														+ version);
							}
						}
					} else if (name.equals("error") || name.equals("response")) {
						Log.log(Log.NIN_PARSING | Log.WARNING, "Error tag encountered");
						String code = p.getAttributeValue(null, "statusCode");
						String information = p.getAttributeValue(null,
								"information");
						// Only the exact string "200" counts as success. A missing statusCode is
						// treated as an error, and the CurrentError is then left without a code.
						if (!"200".equals(code)) {
							Log
									.log(Log.NIN_PARSING | Log.ERROR, "\"" + name
											+ "\" tag encountered with code=\""
											+ code + "\" description=\""
											+ information + "\"");
							CurrentError err = new CurrentError();
							if (code != null && !"".equals(code)) {
								err.setCode(code);
							}
							if (information != null && !"".equals(information)) {
								err.setDescription(information);
							}
							ServiceRegistry.instance().getPlayer()
									.setNINRespond(false);
							ServiceRegistry.instance().getDataProvider()
									.setCurrentNiNError(err);
						} else {
							Log.log(Log.NIN_PARSING | Log.INFO,
									"Error/Response tag encountered code=\""
											+ code + "\" description=\""
											+ information + "\"");
						}
					} else if (!name.equals("clientInformation")
							&& !name.equals("startContent")
							&& !name.equals("menu") && !name.equals("command")
							&& !name.equals("keyNum")
							&& !name.equals("clientOptional")
							&& !name.equals("startChannel")) {
						Log.log(Log.NIN_PARSING | Log.WARNING,
								"Ignoring not expected tag: " + name);
					} else {
						Log.log(Log.NIN_PARSING | Log.INFO, "Ignoring expected tag: " + name);
					}
					break;
				}
				// If a parse error ends the loop, the finally block still runs, so changes made so
				// far are still published. The response then counts as failed and as no full
				// listing.
				event = p.next();
			} while (event != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			// A failed read marks the response failed and turns off the removal pass, so a
			// truncated listing cannot mark channels unavailable.
			Log.exception(this, e);
			ServiceRegistry.instance().getPlayer().setNINRespond(false);
			allChannelsRefreshed = false;
		} catch (IOException e) {
			Log.exception(this, e);
			ServiceRegistry.instance().getPlayer().setNINRespond(false);
			allChannelsRefreshed = false;
		} finally {
			// Example: if channels A, B and C were known and a response with a menu tag lists only
			// A and C, then B is marked unavailable and wasUpdate becomes true.
			if (allChannelsRefreshed) {
				for (int i = 0; i < channelsToProcess.size(); i++) {
					Channel channel = ServiceRegistry.instance()
							.getDataProvider().getChannelList().getChannel(
							(String) channelsToProcess.elementAt(i));
					channel.setAvailableOnNin(false);
					Log.log(Log.NIN_PARSING | Log.INFO, "The following channel (id=" + channel.getId()
							+ ") has been removed from the server and is marked as not available on NIN");
					wasUpdate = true;
				}
			}

			// The order is compressed before observers are notified, so listeners see the
			// rearranged channels.
			if (wasUpdate) {
				// rearrange the channels
				ServiceRegistry.instance().getDataProvider()
								.getChannelConfiguration().compressOrder();
				// notify the subscribed observers of the new update
				Log.log(Log.NIN_PARSING | Log.INFO, "Notification of subscribed status listeners!");
				ServiceRegistry.instance().getDataProvider().getChannelList()
						.notifyObservers();
			} else {
				Log.log(Log.NIN_PARSING | Log.INFO, "No notification needed. No update!");
			}
		}
	}

}
