package se.melterel.tvclient.gui.list;

/**
 * Told about clicks on list rows; aRow is the data source index.
 */
public interface ListDelegate {
	/**
	 * Tells the delegate that the row at row in listView was clicked.
	 */
	public void listViewDidClickRowIndex(ListView aListView, int aRow);
}
