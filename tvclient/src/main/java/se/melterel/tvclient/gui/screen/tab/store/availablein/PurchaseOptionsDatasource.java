/*
 * Builds the purchase options for one content item and serves them as list rows. update rebuilds
 * the vector from scratch: first the item itself if it can be paid for, then each folder that
 * contains the item's id and allows payment. useContent sets the item and rebuilds. For a folder
 * row, cells give its name and description; the item's own row gets the localized
 * individual-access texts instead.
 */
package se.melterel.tvclient.gui.screen.tab.store.availablein;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListView;

public class PurchaseOptionsDatasource implements DataSource {

	public static final String PACKLIST_UPDATED = "";
	
	/**
	 * Never null after construction, because the constructor calls update.
	 */
	Vector purchaseOptions;
	Content contentToMatch;
	
	public PurchaseOptionsDatasource() {
		// No content is set yet, so this leaves an empty vector and zero rows.
		update();
	}

	public Content contentAtIndex(int rowIndex) {
		// An index at or past the end gives null instead of throwing.
		if(purchaseOptions != null && purchaseOptions.size() > rowIndex){
			return (Content)purchaseOptions.elementAt(rowIndex);
		}
		return null;
	}
	/**
	 * E.g. [channel] gives true, [channel, pack] gives false, and an empty list gives false.
	 */
	public boolean isOnlyPossibleToPurchaseIndividually() {
		if(purchaseOptions != null){
			for(int i = 0; i<purchaseOptions.size(); i++){
				Content c = (Content)purchaseOptions.elementAt(i);
				if(c instanceof Folder){
					return false;
				}
			}
			return purchaseOptions.size() > 0;
		}
		return false;
	}
	public void useContent(Content c) {
		contentToMatch = c;
		update();		
	}
	
	public Object listViewObjectValueForLocation(ListView aListView, int cell, int rowIndex) {
		LocalizationData l = ServiceRegistry.instance().getLocalization();		
		Content content = (Content)purchaseOptions.elementAt(rowIndex);
		switch (cell) {
			case 0:
				// For the item's own row the localized title is shown, not the item's name.
				return (content instanceof Folder)?content.getName():l.getString(LocalizationData.STORE_ACCESS_INDIVIDUAL_TITLE);
			case 1:
				return (content instanceof Folder)?content.getDescription():l.getString(LocalizationData.STORE_ACCESS_INDIVIDUAL_DESCRIPTION);
				
			// Cell 4 hands the Content itself to the row; cells 2, 3 and any others give null.
			case 4:
				return content;
			default:
				return null;
		}		
	}
	public int numberOfRowsInListView(ListView list) {
		return purchaseOptions.size();
	}

	void update(){		
		purchaseOptions = new Vector();
		if(contentToMatch != null){
			// E.g. a channel not payable alone but found in two payable packs yields two rows,
			// both folders.
			if(contentToMatch.isPaymentAllowed()){
				purchaseOptions.addElement(contentToMatch);
			}
			Enumeration e = ServiceRegistry.instance().getDataProvider().getFolderList().getAllFolders().elements();
			while (e.hasMoreElements()) {
				Folder folder = (Folder) e.nextElement();
				
					// Folders are added in the order getAllFolders returns them.
					if(folder.containsContent(contentToMatch.getId()) && folder.isPaymentAllowed()){
						purchaseOptions.addElement(folder);
					}
			} 
		}
	}
}
