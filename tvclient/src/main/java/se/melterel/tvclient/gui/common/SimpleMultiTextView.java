/*
 * MultiTextView whose data hook always returns textToDisplay and ignores the passed object. Its
 * scale override replaces the superclass's, scaling the relative origin and the width.
 */
package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.data.ObservableData;

public class SimpleMultiTextView extends MultiTextView {

	String textToDisplay;
	
	protected String getTextFromDataObject(ObservableData d) {
		return textToDisplay;
	}
	
	public void scale(double sfX, double sfY) {
		// Scales the position and the width; the height is left unchanged.
		relativeOrgin.x = (int) (relativeOrgin.x*sfX);
		relativeOrgin.y = (int) (relativeOrgin.y*sfY);

		// The absolute position is the parent's frame origin plus the scaled relative origin, e.g.
		// relative x 10 with sfX 2 gives parent x + 20.
		if (parent != null) {
			frame.x = parent.frame().x + relativeOrgin.x;
			frame.y = parent.frame().y + relativeOrgin.y;
		} else {
			frame.x = relativeOrgin.x;
			frame.y = relativeOrgin.y;
		}

		frame.width = (int) (frame.width*sfX);
	}

}
