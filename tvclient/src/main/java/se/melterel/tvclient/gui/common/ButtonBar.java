/*
 * Builds the bottom bar of a screen with two softkey buttons, left- and right-aligned and bound to
 * the left and right softkeys. createButtonBar sets the skin frame, the background and both
 * buttons, and createDefaultButtonBar adds an options action on the left key. The setters then
 * swap a button's label and action and request a redraw of that button. clone rebuilds a fresh bar
 * through the factory and copies each button's current text and action.
 */
package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class ButtonBar extends View {
	/**
	 * Public so screens can reach each button directly. A bar made with the plain constructor
	 * leaves them null, and the setters dereference them.
	 */
	public SoftKeyButtonView left = null;
	public SoftKeyButtonView right = null;
	public static ButtonBar createButtonBar(){
		ButtonBar buttonbar = new ButtonBar();
		buttonbar.setFrame(new Rect(Skin.BUTTONBAR));
		buttonbar.setBackgroundColor(Colors.BOTTOM_BACKGROUND);
		buttonbar.setBackgroundImage(Images.getButtonbarBackground());
		buttonbar.setDrawsBackground(true);
		
		// Init the left SoftKey button
		buttonbar.left = new SoftKeyButtonView();
		// The frame is set before font and alignment because ButtonView computes text positions
		// only once a frame exists.
		buttonbar.left.setFrame(new Rect(Skin.BUTTONBAR_SOFTKEY_LEFT_FRAME));
		buttonbar.left.setFont(Fonts.LARGER);
		buttonbar.left.setTextColor(Colors.TEXT_BLACK);
		buttonbar.left.setAlignment(ButtonView.ALIGN_LEFT);
		buttonbar.left.setActionKey(Keys.SOFTKEY_LEFT);
		buttonbar.left.setDisabledTextColor(Colors.BUTTON_DISABLED);
		buttonbar.left.setHighlightTextColor(Colors.TEXT_FLASH);
		buttonbar.left.setDrawsBackground(false);
		// Empty text gives the button a string to measure and align until a label is set through
		// the setters.
		buttonbar.left.setText("");
		buttonbar.addSubview(buttonbar.left);
		
		// Init the right softkey button
		buttonbar.right = new SoftKeyButtonView();
		buttonbar.right.setFrame(new Rect(Skin.BUTTONBAR_SOFTKEY_RIGHT_FRAME));
		buttonbar.right.setFont(Fonts.LARGER);
		buttonbar.right.setTextColor(Colors.TEXT_BLACK);
		buttonbar.right.setAlignment(ButtonView.ALIGN_RIGHT);
		buttonbar.right.setActionKey(Keys.SOFTKEY_RIGHT);
		buttonbar.right.setDisabledTextColor(Colors.BUTTON_DISABLED);
		buttonbar.right.setHighlightTextColor(Colors.TEXT_FLASH);
		buttonbar.right.setDrawsBackground(false);
		buttonbar.right.setText("");
		buttonbar.addSubview(buttonbar.right);
		
		return buttonbar;
	}
	// Creates a button bar whose left softkey opens the options menu of the given window
	public static ButtonBar createDefaultButtonBar(final Window windowToCreateBarFor) {
		ButtonBar bar = createButtonBar();
		bar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_OPTIONS, new Action() {
			public void clicked(View sender) {
				windowToCreateBarFor.showOptionsMenuWindow();
			}
		});
		return bar;
	}
	
	/**
	 * Only the localization id is stored; the text is looked up through the localization service
	 * each time the button draws.
	 */
	public void setLeftSoftKeyText(int localizationId){
		left.setText(localizationId);
	}
	public void setLeftSoftKeyText(String text){
		left.setText(text);
	}
	public String getLeftSoftKeyText(){
		return left.getText();
	}
	public void setRightSoftKeyText(int localizationId){
		right.setText(localizationId);
	}
	public void setRightSoftKeyText(String text){
		right.setText(text);
	}	
	/**
	 * setNeedsDisplay is needed because ButtonView's setAction and setText only store values and
	 * realign; they do not request a redraw.
	 */
	public void setLeftSoftKeyTextAndAction(String text, Action action){
		left.setAction(action);
		left.setText(text);
		left.setNeedsDisplay();
	}
	
	public void setRightSoftKeyTextAndAction(String text, Action action){		
		right.setAction(action);
		right.setText(text);
		right.setNeedsDisplay();
	}
	
	
	/**
	 * With an id the label is resolved at the next draw, which this redraw request triggers.
	 */
	public void setLeftSoftKeyTextAndAction(int localizationId, Action action) {		
		left.setAction(action);
		left.setText(localizationId);
		left.setNeedsDisplay();
	}
	
	
	public void setRightSoftKeyTextAndAction(int localizationId, Action action){		
		right.setAction(action);
		right.setText(localizationId);
		right.setNeedsDisplay();
	}
	
	
	/**
	 * Only the text string and the action are copied. A label given as a localization id reaches
	 * the copy as the string last resolved by drawing the original, or as the empty start text if
	 * the original has not drawn yet.
	 */
	public View clone() {
		ButtonBar res = createButtonBar();
		res.left.setText(left.getText());
		res.left.setAction(left.action());
		Log.log(Log.ERROR,"left action: " + left.action());
		res.right.setText(right.getText());
		res.right.setAction(right.action());
		return res;
	}
}
