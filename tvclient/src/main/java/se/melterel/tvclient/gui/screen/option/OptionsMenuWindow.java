/*
 * Options menu window that places an OptionsView at the bottom left of the screen, over a fading
 * full-screen background. The right soft key and the back key both close it with goBack followed
 * by close; the window is its own delegate for the back key. The left soft key selects by sending
 * a synthetic joystick press to the content view. updateItems can be called again to rebuild the
 * content with other items.
 */
package se.melterel.tvclient.gui.screen.option;

import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.FadeView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;

public class OptionsMenuWindow extends Window implements NotPossibleToGoBackWindow, WindowDelegate {

	public OptionsMenuWindow(final OptionsMenuItem[] menuItems) {
		ButtonBar buttonBar = ButtonBar.createDefaultButtonBar(this);
		buttonBar.setRightSoftKeyTextAndAction(LocalizationData.SOFTKEY_CANCEL, new Action() {

			public void clicked(final View sender) {
				OptionsMenuWindow.this.closeOptionsMenu();
			}

		});

		buttonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_SELECT, new Action() {

			public void clicked(final View sender) {
				// The left soft key sends a synthetic joystick press to the content view, just as if
				// that key were pressed.
				OptionsMenuWindow.this.contentView().event(Event.keyEvent(Event.KEY_PRESSED,
						Keys.JOYSTICK_PRESS_DOWN));
			}

		});
		setButtonBar(buttonBar);
		// The content view must exist before the left soft key can forward events to it.
		updateItems(menuItems);
		setDelegate(this);
	}

	public void updateItems(final OptionsMenuItem[] menuItems) {
		OptionsView optionsView = new OptionsView(menuItems);

		//place the options view at the bottom left of the screen
		Rect r = new Rect(optionsView.frame());
		// x is 4, and y is the screen height minus the menu height, so the menu touches the bottom
		// edge. For example, a height of 320 and a menu 98 high give y 212.
		r.setOrgin(new Point(4,
				Skin.MAIN_FRAME_INCLUDING_STATUSBAR.height - optionsView.frame().height));
		optionsView.setFrame(r);

		FadeView fadeBackgroundView = new FadeView();
		fadeBackgroundView.setOpaque(false);
		fadeBackgroundView.setFrame(new Rect(Skin.MAIN_FRAME_INCLUDING_STATUSBAR));
		fadeBackgroundView.addSubview(optionsView);

		setContentView(fadeBackgroundView);
	}

	public boolean eventForWindow(final Event event, final Window window) {
		// Only a press of the back key closes the menu; other events return false.
		if (event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.KEY_BACK) {
			closeOptionsMenu();
			return true;
		}
		return false;
	}

	public void windowDidBecomeTopWindow(final Window window) {
	}

	public void windowDidLoseTopWindow(final Window window) {
	}

	/**
	 * Same close sequence as the cancel key: goBack, then close.
	 */
	private void closeOptionsMenu() {
		goBack();
		close();
	}
}
