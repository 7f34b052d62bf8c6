/*
 * Holds channels in a Hashtable keyed by id and hands out fresh Vectors of them sorted by order
 * through Utils.bubbleSort. The getters differ only in filtering: getAll takes every channel,
 * getAllChannels those whose isVisible() is true, getSortedVisibleChannels also requires
 * isUserVisible(), and the subscribed variant further keeps subscribed ones. Hashtable enumeration
 * order is not defined, so the sort is what gives callers a predictable order.
 */
package se.melterel.tvclient.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.util.Utils;

public class ChannelList extends ObservableData {

	private Hashtable channels;

	public ChannelList() {
		channels = new Hashtable();
	}

	public void updateChannel(Channel c) {
		// Keyed by getId(): a second channel with the same id replaces the first.
		channels.put(c.getId(), c);
	}

	public Channel getChannel(String id) {
		return (Channel) channels.get(id);
	}

	public Vector getSortedVisibleChannels() {
		Vector result = new Vector();

		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Channel channel = (Channel) e.nextElement();
			if (channel.isVisible() && channel.isUserVisible()) {
				result.addElement(channel);
			}
		}

		// sort to get the channels sorted by order.
		Utils.bubbleSort(result, new Utils.ContentOrderComparator());

		return result;
	}

	/**
	 * Returns all visible channels, whether user visible or not, sorted by
	 * order.
	 */
	public Vector getAllChannels() {
		Vector result = new Vector();

		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Channel channel = (Channel) e.nextElement();
			if (channel.isVisible()) {
				result.addElement(channel);
			}
		}

		// sort to get the channels sorted by order.
		Utils.bubbleSort(result, new Utils.ContentOrderComparator());
		return result;
	}

	/**
	 * Returns all channels, sorted by order.
	 */
	public Vector getAll() {
		Vector result = new Vector();

		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Channel channel = (Channel) e.nextElement();
			result.addElement(channel);
		}

		// sort to get the channels sorted by order.
		Utils.bubbleSort(result, new Utils.ContentOrderComparator());

		return result;
	}

	public Vector getSubscribedSortedVisibleChannels() {

		Vector result = new Vector();
		// Builds on the already sorted user-visible list, so the filtered result stays in order.
		Vector v = getSortedVisibleChannels();

		final Enumeration e = v.elements();

		while (e.hasMoreElements()) {
			final Channel channel = (Channel) e.nextElement();
			if (channel.isSubscribed()) {
				result.addElement(channel);
			}
		}

		return result;
	}

	public void removeChannel(String id) {
		// Unknown ids return without changes; otherwise the channel is first removed from every
		// folder whose content includes its id, then dropped from the table.
		FolderList folderList = ServiceRegistry.instance().getDataProvider().getFolderList();
		Channel channel = getChannel(id);

		if (channel == null) {
			return;
		}

		Vector folders = folderList.getAllFolders();

		for (int i = 0; i < folders.size(); i++) {
			Folder folder = (Folder) folders.elementAt(i);

			if (folder.containsContent(channel.getId())) {
				folder.removeContent(channel);
			}
		}

		channels.remove(id);

	}

	public boolean contains(String channelId) {
		return channels.containsKey(channelId);
	}

	public String toString() {
		return channels.toString();
	}
}
