/*
 * Keeps every known Folder by id and hands out sorted, filtered views. getAllFolders returns only
 * visible folders in Utils.ContentOrderComparator order, and getSubscribedFolders narrows that
 * list to subscribed ones.
 */
package se.melterel.tvclient.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import se.melterel.tvclient.util.Utils;

public class FolderList extends ObservableData {

	/**
	 * All folders keyed by their id.
	 */
	private Hashtable folders = new Hashtable();
	
	/**
	 * Stores nothing and returns false when an equal folder is already kept under the same id.
	 * Otherwise the new object replaces any older one and the method returns true. No observers
	 * are notified here.
	 */
	public boolean updateFolder(Folder f) {
		if ((this.folders.get(f.getId()) != null) && f.equals(folders.get(f.getId()))) {
			return false;
		}
		folders.put(f.getId(), f);
		return true;
	}

	public Folder getFolder(String id) {
		return (Folder)folders.get(id);
	}
	
	public Vector getAllFolders() {
		Vector result = new Vector();
		Enumeration e = folders.elements();
		while (e.hasMoreElements()) {
			Folder f = (Folder) e.nextElement();
			if (f.isVisible()) {
				result.addElement(f);
			}
		}
		Utils.bubbleSort(result, new Utils.ContentOrderComparator());
		return result;
	}
	
	public Vector getSubscribedFolders() {
		Vector result = new Vector();
		Enumeration e = getAllFolders().elements();
		while (e.hasMoreElements()) {
			Folder f = (Folder) e.nextElement();
			if (f.isSubscribed()) {
				result.addElement(f);
			}
		}
		return result;
	}

	/**
	 * Checks every stored folder, hidden ones included, unlike getAllFolders.
	 */
	public boolean contains(String bundleId) {
		return folders.containsKey(bundleId);
	}

	public String toString() {
		return folders.toString();
	}
}
