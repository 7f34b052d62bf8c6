/*
 * Shows text taken from observed data: on each update the subclass picks the string out of the
 * data object, it replaces the current text, and a redraw is requested.
 */
package se.melterel.tvclient.gui;

import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.gui.common.TextView;

public abstract class ObserverTextView extends TextView implements Observer
{
	public void update (ObservableData data) {
		this.setText(this.getTextFromDataObject(data));
		this.setNeedsDisplay();		
	}
	
	public abstract String getTextFromDataObject(ObservableData data);
}
