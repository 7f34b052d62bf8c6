package se.melterel.tvclient.gui.list;

/**
 * Supplies the row count and row content that a ListView shows.
 */
public interface DataSource {

	/**
	 * Asks the data source to return the number of rows in listView.
	 */
	public int numberOfRowsInListView(ListView aListView);

	/**
	 * Asks the data source for the content of the row at aRow.
	 */
	public Object listViewObjectValueForLocation(ListView aListView, int section, int aRow);

}
