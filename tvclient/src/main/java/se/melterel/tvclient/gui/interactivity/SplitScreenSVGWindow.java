/*
 * A window that shows a user dialog under a header, using the split-screen SVG frame from Skin.
 * When it stops being the top window, it checks whether the TV window is in the stack and the new
 * top window is a full-screen SVG window or a wait window. In that case it hides the TV video and
 * mutes the player without notification.
 */
package se.melterel.tvclient.gui.interactivity;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.FadeView;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.wait.WaitWindow;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.gui.windowing.Window;

/**
 * An SVG window that displays a split-screen interactivity. Listens to window
 * events so the video in the split-screen can be hidden accordingly.
 */
public class SplitScreenSVGWindow extends SVGWindow {

	public SplitScreenSVGWindow(UserDialogView aUserDialogView) {
		super(aUserDialogView, new Rect(Skin.SVG_WINDOW_SPLIT_SCREEN_SVG_FRAME));
		createUI();
	}

	/**
	 * The header sits above the dialog view inside a fade view that is sized to the SVG window
	 * frame.
	 */
	private void createUI() {
		FadeView topLevelView = new FadeView();
		topLevelView.setFrame(new Rect(Skin.SVG_WINDOW_FRAME));
		topLevelView.addSubview(createHeader());
		topLevelView.addSubview(userDialogView);
		setContentView(topLevelView);
	}

	/**
	 * Overridden empty, so becoming the top window triggers nothing here.
	 */
	public void windowDidBecomeTopWindow(Window aWindow) {
	}

	public void windowDidLoseTopWindow(Window aWindow) {
		// The superclass handling runs before the split-screen check.
		super.windowDidLoseTopWindow(aWindow);

		if (ServiceRegistry.instance().getWindowServer().isTVWindowInStack()
				&& (ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof FullScreenSVGWindow || ServiceRegistry
						.instance().getWindowServer().getTopmostWindow() instanceof WaitWindow)) {
			RichMediaMIDlet.instance().tController.getTvScreenController().playerView.showTv(false);
			ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(true);
		}
	}
}
