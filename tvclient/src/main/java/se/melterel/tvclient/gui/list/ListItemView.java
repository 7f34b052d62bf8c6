/*
 * Base row view for ListView: all instances share one static size, and populating from a data
 * source does nothing unless a subclass overrides it.
 */
package se.melterel.tvclient.gui.list;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.position.Size;

public class ListItemView extends View {

	// Size shared by all list items.
	static Size itemSize = new Size(20, 20);

	public Size size() {
		return itemSize;
	}

	public void populateListViewFromDataSourceAtIndex(ListView aListView, DataSource aDataSource, int anIndex) {
	}
}
