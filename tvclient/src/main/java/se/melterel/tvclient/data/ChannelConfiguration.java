/*
 * Keeps the viewer's channel order and hide settings, stored through a Persister as a byte array
 * and applied to the Channel objects of the channel list reached through ServiceRegistry. The
 * constructor loads and deserializes at once, so the channel list must already exist when this
 * object is built. setChannelVisible, insertContentAt and compressOrder rewrite orders on the
 * shared Channel objects and then save the serialized state. serialize covers only channels whose
 * isVisible() is true.
 */
package se.melterel.tvclient.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.persistence.Persister;
import se.melterel.tvclient.util.Log;

public class ChannelConfiguration extends ObservableData {
	private final Persister persister;

	public ChannelConfiguration(Persister persister) {
		this.persister = persister;
		Log.log(Log.INFO | Log.CHANNEL_CONFIGURAITON, "Creating channel configuration");

		deserialize(this.persister.load());
	}

	/**
	 * Linear search of the visible channels for an exact order value; returns null when no channel
	 * holds it, e.g. order 0 or a value past the end.
	 */
	public Channel getFavoriteChannelData(int order) {
		Vector v = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
		for (int i = 0; i < v.size(); i++) {
			Channel c = (Channel) v.elementAt(i);

			if (c.getOrder() == order) {
				return c;
			}
		}
		return null;
	}

	public void setChannelVisible(String id, boolean visible) {
		if (ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(id) == null) {
			return;
		}

		Channel movechannel = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(id);
		// Example with A=1, B=2, C=3, D=4 and B hidden: C and D drop to 2 and 3, B gets 4 (the
		// list size), and compressOrder keeps 1..4 with B last.
		if (!visible) {
			// hidden channels are moved to the end of the list
			Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().elements();
			while (e.hasMoreElements()) {
				Channel c = (Channel) e.nextElement();
				if (c.getOrder() > movechannel.getOrder()) {
					c.setOrder(c.getOrder() - 1);
				}
			}
			movechannel.setOrder(ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().size());
			compressOrder();
		}
		// Reached for visible=true too, so showing a channel just saves the current order without
		// moving it.
		persister.save(serialize());
	}

	public void unHideAllChannels() {
		Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().elements();
		while (e.hasMoreElements()) {
			Channel c = (Channel) e.nextElement();
			// Goes through Channel.setUserVisible, so each channel triggers setChannelVisible and
			// its own save.
			c.setUserVisible(true);
		}
	}

	/*
	 * Helper function, just makes sure that no numers can be missing ( example:
	 * 1,2,3,4,5,7,10) after reareanging your fav list
	 */
	public synchronized void compressOrder() {
		// getAllChannels returns channels sorted by current order, so renumbering by index keeps
		// their relative order: orders 1,2,3,5,7 become 1,2,3,4,5. Channels whose isVisible() is
		// false are not renumbered.
		Vector v = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
		for (int i = 0; i < v.size(); i++) {
			Channel c = (Channel) v.elementAt(i);
			if (c != null) {
				c.setOrder(i + 1);
			}
		}
		persister.save(serialize());
	}

	public int getLastVisibleContent() {
		int numVisible = 0;
		Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getSortedVisibleChannels()
				.elements();
		if (e != null) {
			while ((e.hasMoreElements())) {
				// getSortedVisibleChannels already keeps only user-visible channels, so this
				// counts the whole list, then caps it at 10: 14 channels give 10.
				if (((Channel) e.nextElement()).isUserVisible()) {
					numVisible++;
				}
			}
		}

		return (numVisible > 10 ? 10 : numVisible);
	}

	public void insertContentAt(Content c, int pos) {
		// Already at the target position: nothing changes and nothing is saved.
		if (c.getOrder() == pos) {
			return;
		}

		boolean movingtolower = c.getOrder() > pos;

		Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().elements();
		if (pos == ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().size()) {
			// placing at the last position goes after the current last channel
			pos++;
		}
		if (e != null) {
			// Moving down, c at 5 to pos 2: channels above 2, c included, shift up, the one at 2
			// goes to 3, then c is set to 2. Moving up, c at 2 to pos 4 of 5: the one at 5 goes to
			// 6, those at 1..4 drop by one (c to 1), then c is set to 4. Orders may be 0 or gapped
			// at this point; compressOrder renumbers them to 1..n.
			while ((e.hasMoreElements())) {
				Channel cc = (Channel) e.nextElement();
				if (cc.getOrder() > pos) {
					cc.setOrder(cc.getOrder() + 1);
				} else if (movingtolower == false && cc.getOrder() <= pos) {
					cc.setOrder(cc.getOrder() - 1);
				} else if (movingtolower == true && cc.getOrder() == pos) {
					cc.setOrder(cc.getOrder() + 1);
				}
			}
		}
		c.setOrder(pos);
		compressOrder();
	}

	/**
	 * Format: an int count, then for each visible channel its id (writeUTF), user visibility
	 * (boolean) and order (int); deserialize reads the same sequence back.
	 */
	byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			Log.log(Log.INFO | Log.CHANNEL_CONFIGURAITON, "Persisting channel configuration: " + this.toString());
			ChannelList cl = ServiceRegistry.instance().getDataProvider().getChannelList();
			os.writeInt(cl.getAllChannels().size());
			Enumeration elements = cl.getAllChannels().elements();
			while (elements.hasMoreElements()) {
				Channel c = (Channel) elements.nextElement();
				boolean visible = c.isUserVisible();
				int order = c.getOrder();

				os.writeUTF(c.getId());
				os.writeBoolean(visible);
				os.writeInt(order);
			}
		} catch (IOException e) {
			Log.exception(this, e);
		}

		return baos.toByteArray();
	}

	void deserialize(byte[] serializedChannelConfiguration) {
		// A null array, meaning nothing was persisted, leaves every channel as it is.
		if (serializedChannelConfiguration == null) {
			Log.log(Log.INFO | Log.CHANNEL_CONFIGURAITON, "No previous channel configuration persisted, starting up with default values: "
					+ this.toString());
			return;
		}

		DataInputStream is = new DataInputStream(new ByteArrayInputStream(serializedChannelConfiguration));
		try {
			int keyPairs = is.readInt();
			for (int i = 0; i < keyPairs; i++) {
				String id = is.readUTF();
				boolean visible = is.readBoolean();
				int order = is.readInt();

				if (id != null) {
					if (ServiceRegistry.instance().getDataProvider().getChannelList().contains(id)) {
						Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(id);
						c.setOrder(order);
						// Uses the variant that skips ChannelConfiguration.setChannelVisible, so
						// loading neither reorders channels nor saves mid-read.
						c.setUserVisibleWithoutChangingOrder(visible);
					} else {
						// Just adds a top level channel
						Channel c = new Channel(id);
						c.setOrder(order);
						c.setVisible(true);
						c.setUserVisibleWithoutChangingOrder(visible);
						ServiceRegistry.instance().getDataProvider().getChannelList().updateChannel(c);
					}
				}
			}
		} catch (IOException e) {
			// A truncated array stops reading here; channels read before the exception keep their
			// restored values.
			Log.exception(this, e);
		}
		Log.log(Log.INFO | Log.CHANNEL_CONFIGURAITON, "Deserialized channel configuration: " + this.toString());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		Vector v = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels();
		for (int i = 0; i < v.size(); i++) {
			Channel c = (Channel) v.elementAt(i);

			String name = " name = " + c.getName();

			sb.append("id = " + c.getId() + name + " order = " + c.getOrder() + " visible = " + c.isUserVisible()
					+ "\n");
		}
		return sb.toString();
	}
}
