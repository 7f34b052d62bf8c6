/*
 * Base window for user dialogs. The constructor fits the dialog into the given rectangle, builds a
 * two-soft-key button bar and makes the window its own delegate; FullScreenSVGWindow then places
 * the dialog in its content. Scaling multiplies each direct subview by the smaller of the width
 * and height ratios between the rectangle and the dialog's viewBox, then marks the dialog as
 * scaled. Soft keys and the back key send close commands to the interactivity controller. Becoming
 * or losing top window calls showTv(false) or showTv(true).
 */
package se.melterel.tvclient.gui.interactivity;

import java.util.Vector;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;
import se.melterel.tvclient.util.Log;

/**
 * 
 * Superclass for windows displaying interactivity event user dialogs. Has some
 * user dialog specific logic in here.
 * 
 * 
 */
public abstract class SVGWindow extends Window implements NotPossibleToGoBackWindow,WindowDelegate {
	protected UserDialogView userDialogView;
	private ButtonBar buttonBar;
	private Rect userDialogRect;
        		
	public SVGWindow(UserDialogView userDialogView,Rect userDialogRect) {
		super();
		this.userDialogView = userDialogView;
		this.userDialogRect = userDialogRect;
		processUserDialog();
		setButtonBar(createButtonBar());
		setDelegate(this);
	}
		
	private void processUserDialog() {
		Rect winFrame = new Rect(userDialogRect);
		userDialogView.setFrame(winFrame);
		
		// For example, a 240x320 rectangle and a 480x480 viewBox give ratios of 0.5 wide and about
		// 0.667 high. The factor is 0.5, so the whole dialog fits without distortion.
		double scaleFactor = getUserDialogScalefactor(userDialogView, new Rect(userDialogRect));

		// The first key view gets initial focus; a dialog with no key views gets none.
		if (userDialogView.getKeyViews().size() > 0) {
			userDialogView.setInitialKeyView(0);
		}
		
		if(!userDialogView.getAvoidScaling()) {
			Vector views = userDialogView.getSubviews();
			
			for(int i = 0; i < views.size(); i++) {
				View v = (View) views.elementAt(i);
				v.scale(scaleFactor,scaleFactor);
			}
		}
		
		// After this, a second pass gets a factor of 1 from getUserDialogScalefactor, so the y max
		// below stays unchanged.
		userDialogView.setAvoidScaling(true);
		userDialogView.setYMaxForAllSvgElements((int)(userDialogView.getYMaxForAllSvgElements() * scaleFactor));
		
		// A scrolling dialog is given the frame height as its viewport bottom before vertical
		// scrolling is turned on.
		if (userDialogView.isScrollingUserdialog()) {
		      userDialogView.initViewportBottomY(winFrame.height);
		      userDialogView.setScrollVertically(true);
		} else {
			userDialogView.setScrollVertically(false);
		}
	}
	
	/**
	 * Default left-key action, used only when the dialog has key views and defines no left action.
	 */
	private Action selectAction = new Action() {
		public void clicked(View sender) {
			Log.log(Log.INTERACTIVITY, "User clicked RSK  on a form (selectas)");
			
			// Simulates a joystick press into the dialog.
			userDialogView.event(Event.keyEvent(Event.KEY_PRESSED, Keys.JOYSTICK_PRESS_DOWN));
		}
	};
	
	/**
	 * Default right-key action. eventForWindow compares against this exact instance to decide
	 * whether the back key closes the dialog.
	 */
	private Action cancelAction = new Action() {
		public void clicked(View sender) {
			Log.log(Log.INTERACTIVITY,"User clicked right softkeybutton on a form (cancelbutton)");

			RichMediaMIDlet.instance().tController.getInteractivityController().processUserdialogCommand(new Command("mtv:closeDialog",null), null, userDialogView.isMtvRootUserDialog());
		}
	};
	
	/**
	 * An empty text for a key removes its action and keeps the empty label. A null text gets the
	 * localized Select label (left key, only when key views exist) or Cancel label (right key). A
	 * missing action falls back to selectAction or cancelAction. For example, a dialog with two
	 * key views and no left text or action gets a Select label that fires selectAction.
	 */
	private ButtonBar createButtonBar() {
		String leftKeyText = userDialogView.getLeftKeyText();
		Action leftKeyAction = (userDialogView.getLeftKeyAction()==null && userDialogView.getKeyViews().size() != 0) ? selectAction : userDialogView.getLeftKeyAction();
		String rightKeyText = userDialogView.getRightKeyText();
		Action rightKeyAction = (userDialogView.getRightKeyAction()==null) ? cancelAction : userDialogView.getRightKeyAction();
		
		if("".equals(leftKeyText)) {
			leftKeyAction = null;
		} else {
			if (leftKeyText==null && userDialogView.getKeyViews().size() != 0) {
				leftKeyText = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SOFTKEY_SELECT);
			}
		}
	
		if("".equals(rightKeyText)) {
			rightKeyAction = null;
		} else {
			if (rightKeyText==null) {
				rightKeyText = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SOFTKEY_CANCEL);
			}
		}
		
		buttonBar = ButtonBar.createButtonBar();		
		buttonBar.setRightSoftKeyTextAndAction(rightKeyText, rightKeyAction);
		buttonBar.setLeftSoftKeyTextAndAction(leftKeyText, leftKeyAction);
			
		return buttonBar;
	}

	/**
	 * Delegate method intercepting the back key. When the right soft key holds the
	 * default cancel action, the user dialog is closed.
	 */
	public boolean eventForWindow(Event event, Window sender) {
		// The back key is always consumed. It closes the dialog only when the right key still holds
		// cancelAction.
		if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.KEY_BACK) {
			if (buttonBar != null && buttonBar.right.action() == cancelAction) {
				Log.log(Log.INTERACTIVITY, "User clicked back key button");
				RichMediaMIDlet.instance().tController.getInteractivityController().processUserdialogCommand(new Command("mtv:closeDialog",null), null, userDialogView.isMtvRootUserDialog());
			}
			return true;
		}
		return false;
	}
	
	public void windowDidBecomeTopWindow(Window window) {
		ServiceRegistry.instance().getController().getTvScreenController().playerView.showTv(false);
	}
	
	public void windowDidLoseTopWindow(Window window) {
		ServiceRegistry.instance().getController().getTvScreenController().playerView.showTv(true);
	}
	
	/**
	 * Returns 1 for a null dialog or one marked to avoid scaling. Otherwise it returns the smaller
	 * ratio so both dimensions fit. A zero viewBox dimension gives an infinite ratio in double
	 * arithmetic, so the other ratio is chosen.
	 */
	private double getUserDialogScalefactor(UserDialogView udView, Rect userDialogScreen) {
		double scaleFactor = 1;
		
		if(udView != null && !udView.getAvoidScaling()) {
			Rect svgViewBox = udView.getSvgViewBox();	
			
			// Calculate scalefactors and select the smallest
			double verticalScalefactor = (double) userDialogScreen.height / svgViewBox.height;
			double horizontalScalefactor = (double) userDialogScreen.width / svgViewBox.width;
			
			if(horizontalScalefactor < verticalScalefactor) {
				scaleFactor = horizontalScalefactor;
			} else {
				scaleFactor = verticalScalefactor;
			}
		}
		
		return scaleFactor;
	}
	
	protected View createHeader() {

		// The localized default title is used unless the dialog supplies its own header text.
		String headerText = ServiceRegistry.instance().getLocalization().getString(LocalizationData.DEFAULT_SVG_HEADER_TITLE);
		
		if (userDialogView.getHeaderText() != null){
			headerText = userDialogView.getHeaderText();
		}	
				
		TextView headerTextView = new TextView();
		headerTextView.setFont(Fonts.NORMAL_BOLD);
		headerTextView.setTextColor(Colors.TEXT_BLACK);
		headerTextView.setAlignment(TextView.ALIGN_CENTER);
		headerTextView.setFrame(new Rect(Skin.SVG_WINDOW_HEADER_FRAME));
		headerTextView.setBackgroundImage(Images.getDatebar());
		headerTextView.setDrawsBackground(true);				
		headerTextView.setText(headerText);
		
		return headerTextView;
	}
}
