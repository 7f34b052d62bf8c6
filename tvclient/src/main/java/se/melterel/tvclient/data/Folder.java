/*
 * Holds one folder node of the content tree: its own descriptive fields plus a map of child
 * Content objects keyed by id, and those children may themselves be folders. Children come in
 * through setChildren or updateChild and go out through removeContent or removeAllChildren. Each
 * actual change clears a cached sorted Vector, which getChildren rebuilds on its next call.
 * getContent walks the whole subtree depth-first, and equals compares every field including the
 * children map, so callers can tell whether a fresh copy differs from the stored one. The methods
 * that add, remove, list or look up children are synchronized on the folder.
 */
package se.melterel.tvclient.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

public class Folder implements Content {

	private String id = "-1";
	private Folder parentFolder = null;
	private String name;
	private String url;
	private String iconUrl;
	private String description;
	private String informationUrl;
	/**
	 * Subscribed and visible both start true, so a new folder passes both of FolderList's filters
	 * until a setter says otherwise.
	 */
	private boolean subscribed = true; 
	private boolean paymentAllowed = false;
	private boolean visible = true;
	private String extraInfo;
	private String streamInformationUrl ;
	
	private int order = 0;
	
	public Folder(String id, Folder parentFolder) {
		this(id);
		this.parentFolder = parentFolder;
	}

	public Folder(String id) {
		this.id = id;
	}

	/**
	 * Used by clone. It copies each field, but the copy refers to the same children Hashtable
	 * instead of a new one. Its sorted cache starts as null, so it is rebuilt on the copy's first
	 * getChildren call.
	 */
	private Folder(Folder otherFolder) {
		this.id = otherFolder.id;
		this.parentFolder = otherFolder.parentFolder;
		this.name = otherFolder.name;
		this.url = otherFolder.url;
		this.iconUrl = otherFolder.iconUrl;
		this.description = otherFolder.description;
		this.informationUrl = otherFolder.informationUrl;
		this.subscribed = otherFolder.subscribed;
		this.paymentAllowed = otherFolder.paymentAllowed;
		this.visible = otherFolder.visible;
		this.extraInfo = otherFolder.extraInfo;
		this.streamInformationUrl = otherFolder.streamInformationUrl;
		this.order = otherFolder.order;
		this.childrenMap = otherFolder.childrenMap;
	}

	public String getId() {
		return id;
	}

	/**
	 * A folder uses its plain id as this id as well.
	 */
	public String getEcdsId() {
		return getId();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setIconUrl(String urlString) {
		this.iconUrl = urlString;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Children keyed by their id.
	 */
	private Hashtable childrenMap = new Hashtable();
	
	/**
	 * Merges into the map rather than replacing it: entries with other ids stay, and a repeated id
	 * keeps the later element. For example, children {a, b} plus setChildren([b2, c]), where b2
	 * has id b, gives {a, b2, c}. Every element must be a Content, or the cast throws
	 * ClassCastException.
	 */
	public synchronized void setChildren(Vector c) {
		for (int i = 0; i < c.size(); i++) {
			Content content = (Content) c.elementAt(i);
			this.childrenMap.put(content.getId(), content);
		}
		cachedSortedListOfChildren = null;
	}
	/**
	 * Matches by id, so any Content carrying the stored child's id removes that child. A null
	 * argument is ignored, and an unknown id only logs a warning and leaves the sorted cache in
	 * place.
	 */
	public synchronized void removeContent(Content c) {
		if (c == null) return;
		if (childrenMap.containsKey(c.getId())) {
			childrenMap.remove(c.getId());
			cachedSortedListOfChildren= null;
		}
		else {
			Log.log(Log.WARNING, "Trying to remove not available" + c.toString() + " from " + this.toString());
		}
	}
	
	public synchronized void removeAllChildren() {
		// Swaps in a fresh map instead of clearing the old one, so a clone that shares the old map
		// keeps its children.
		childrenMap = new Hashtable();
		cachedSortedListOfChildren= null;
	}
	
	/**
	 * Inserts or replaces the child under its id and returns true, or returns false when an equal
	 * child is already stored. For a new id there is no entry, so existent is null, equals returns
	 * false, and the child is added. The argument must not be null, since its id is read first.
	 */
	public synchronized boolean updateChild(Content c) {
		Content existent = (Content) childrenMap.get(c.getId());
		if (!c.equals(existent)) {
			childrenMap.put(c.getId(), c);
			cachedSortedListOfChildren = null;
			return true;
		}
		else {
			// no change in content
			return false;
		}
	}
	
	/**
	 * Sorted list of children, rebuilt lazily after changes.
	 */
	private  Vector cachedSortedListOfChildren = null;
	/**
	 * Builds the sorted Vector only when the cache is null, then returns an Enumeration over that
	 * shared Vector. Changes replace the cache with null rather than editing it, so an Enumeration
	 * already handed out keeps walking the old list.
	 */
	public synchronized Enumeration getChildren() {
		if (cachedSortedListOfChildren == null) {
			cachedSortedListOfChildren = new Vector();
			// Create new sorted list
			Enumeration e = childrenMap.elements();
			while (e.hasMoreElements()) {
				cachedSortedListOfChildren.addElement((Content) e.nextElement());
			}
			// Order comes only from Utils.ContentOrderComparator, because the Hashtable's own
			// enumeration order is unspecified.
			Utils.bubbleSort(cachedSortedListOfChildren, new Utils.ContentOrderComparator());
		}
		return cachedSortedListOfChildren.elements();
	}
	
	/**
	 * Searches depth-first: each direct child is checked by id, and a folder child is searched in
	 * full before the next sibling, so the first match in Hashtable order wins. Returns null when
	 * nothing matches, and this folder's own id is never checked. It takes each nested folder's
	 * lock in turn while still holding this one.
	 */
	public synchronized Content getContent(String id) {
		Enumeration e = childrenMap.elements();
		while (e.hasMoreElements()) {
			Content c = (Content)e.nextElement();
			if (c.getId().equals(id)) {
				return c;
			}
			if (c instanceof Folder) {
				Content contentInSubFolder = ((Folder)c).getContent(id);
				if (contentInSubFolder != null) {
					return contentInSubFolder;
				}
			}
		}
		return null;
	}

	/**
	 * True when the id is found anywhere below this folder, not only among its direct children.
	 */
	public synchronized boolean containsContent(String contentId) {
		return getContent(contentId) != null;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isPaymentAllowed() {
		return paymentAllowed;
	}

	public void setPaymentAllowed(boolean subscribe) {
		this.paymentAllowed = subscribe;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getInformationUrl() {
		return informationUrl;
	}
	
	public void setInformationUrl(String url) {
		this.informationUrl = url;
	}

	public String getStreamInformationUrl() {
		return streamInformationUrl;
	}

	public void setStreamInformationUrl(String streamInformationURL) {
		this.streamInformationUrl = streamInformationURL;
	}
	
	public String toString() {

		// Children are listed through getChildrenString, which also fills the sorted cache as a
		// side effect.
		String folderStr = "Folder id=\"" + id + "\""
			+ " parent=\""+ (( parentFolder == null) ? "NONE" : parentFolder.getId()) +"\""
			+ " name=\"" + name + "\""
			+ " order=\"" + order + "\""	
			+ " description=\"" + description + "\""
			+ " url=\"" + url + "\""
			+ " icon url=\"" + iconUrl + "\""
			+ " order=\"" + order + "\""
			+ " information url=\"" + informationUrl + "\""
			+ " pay allow=\"" + paymentAllowed + "\""
			+ " subscribed=\"" + subscribed + "\""
			+ " visible=\"" + visible + "\""
			+ " extra info=\"" + extraInfo + "\""
			+ " streaminformation url=\"" + streamInformationUrl + "\""
			+ " number of children=\"" + childrenMap.size() + "\""
			+ " children: \"" + getChildrenString() + "\""
			;
			
		return folderStr;
	}
	
	/**
	 * Lists children in sorted order as tagged ids. For example, a folder 12 and a channel 7 give
	 * "[F]12 [C]7 ", and content of any other type shows as "? ".
	 */
	private String getChildrenString() {
		StringBuffer sb = new StringBuffer();
		Enumeration e = getChildren();
		while (e.hasMoreElements()) {
			Content c = (Content) e.nextElement();
			if (c instanceof Folder) {
				sb.append("[F]" + c.getId() + " ");
			}
			else if (c instanceof Channel) {
				sb.append("[C]" + c.getId() + " ");
			}
			else {
				sb.append("? ");
			}
		}
		return sb.toString();
	}

	public Content clone() {
		return new Folder(this);
	}

	/**
	 * Field-by-field equality. It includes the whole children map, compared with each child's
	 * equals, and the parent folder's id. updateChild and FolderList.updateFolder use it to decide
	 * whether anything changed.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Folder other = (Folder) obj;
		// Hashtable.equals compares both maps entry by entry using each value's equals, so nested
		// folders are compared all the way down the tree.
		if (childrenMap == null) {
			if (other.childrenMap != null)
				return false;
		} else if (!childrenMap.equals(other.childrenMap))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (iconUrl == null) {
			if (other.iconUrl != null)
				return false;
		} else if (!iconUrl.equals(other.iconUrl))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (informationUrl == null) {
			if (other.informationUrl != null)
				return false;
		} else if (!informationUrl.equals(other.informationUrl))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		// Comparing only the parents' ids keeps the check from climbing into the parent's own
		// equals and children map, which may hold this folder again.
		if (parentFolder == null) {
			if (other.parentFolder != null)
				return false;
		} else if (other.parentFolder == null || !parentFolder.getId().equals(other.parentFolder.getId()))
			return false;
		if (paymentAllowed != other.paymentAllowed)
			return false;
		if (subscribed != other.subscribed)
			return false;
		if (streamInformationUrl == null) {
			if (other.streamInformationUrl != null)
				return false;
		} else if (!streamInformationUrl.equals(other.streamInformationUrl))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (visible != other.visible)
			return false;
		if (extraInfo == null) {
			if (other.extraInfo != null)
				return false;
		} else if (!extraInfo.equals(other.extraInfo))
			return false;
		if (order != other.order)
			return false;
		return true;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getMenu() {
		
		return "";
	}

	public void setMenu(String menu) {
		//do nothing for now
		
	}	
	
}
