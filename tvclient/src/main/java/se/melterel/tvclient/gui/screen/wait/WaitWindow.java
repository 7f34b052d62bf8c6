/*
 * A modal waiting screen that cannot be left with Back: a full-screen fade view with a centred,
 * animated hourglass spinner. The URL constructor wraps an asynchronous request in an action that
 * runs whenever the window becomes top. It also adds a Cancel soft key that closes the window and
 * reports the URL to the interactivity controller. While autoClose is on, losing the top position
 * stops the spinner and closes the window, and close itself suspends autoClose around the base
 * close.
 */
package se.melterel.tvclient.gui.screen.wait;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.FadeView;
import se.melterel.tvclient.gui.common.SpinnerView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;

public class WaitWindow extends Window implements NotPossibleToGoBackWindow
{
    /**
     * Frame images for the spinner, shared by every instance and passed in this order.
     */
    static String[] paths = new String[]{
            "/hourglass/load_1.png",
            "/hourglass/load_2.png",
            "/hourglass/load_3.png",
            "/hourglass/load_4.png",
            "/hourglass/load_5.png",
            "/hourglass/load_6.png",
            "/hourglass/load_7.png",
            "/hourglass/load_8.png",
            "/hourglass/load_9.png",
            "/hourglass/load_10.png",
            "/hourglass/load_11.png",
            "/hourglass/load_12.png",
            "/hourglass/load_13.png",
            "/hourglass/load_14.png",
            "/hourglass/load_15.png",
            "/hourglass/load_16.png",
    };

    private SpinnerView spinner;
    private boolean autoClose = true;
	private ButtonBar buttonBar = null;
    /**
     * Optional work started from didBecomeTopWindow; it is null for the no-argument constructor,
     * so that window only spins.
     */
    private Action actionToPerform;

    public WaitWindow()
    {
    	
      buttonBar = ButtonBar.createButtonBar();
 		setButtonBar(buttonBar);
        
        FadeView fadeBackgroundView = new FadeView();
        fadeBackgroundView.setOpaque(false);
        fadeBackgroundView.setFrame(new Rect(Skin.MAIN_FRAME));
       
        spinner = new SpinnerView();
        // Centres a 43x40 spinner using integer division; for a 240-wide frame, x is (240 - 43) /
        // 2 = 98.
        spinner.setFrame(new Rect((Skin.MAIN_FRAME.width - 43) / 2, (Skin.MAIN_FRAME.height - 40) / 2, 43, 40));
        spinner.useImagesWithPaths(paths);
		spinner.setBackgroundColor(Colors.BACKGROUND);
		spinner.setDrawsBackground(true);
        fadeBackgroundView.addSubview(spinner);

        setContentView(fadeBackgroundView);
    }


    /**
     * Only the URL constructor reaches this, after the no-argument constructor has built the views
     * and the button bar.
     */
    private WaitWindow(Action action)
    {
        this();

        actionToPerform = action;
    }
    public WaitWindow(final String url)
    {
    	this(new Action() {
            public void clicked(View sender) {
            	ServiceRegistry.instance().getComm().processUrlASync(url);
            }
        });
    	
        // Cancel first closes this window, then passes the URL to setBlockedSVG on the
        // interactivity controller.
        buttonBar.setRightSoftKeyTextAndAction(LocalizationData.SOFTKEY_CANCEL, new Action() {
    		public void clicked(View sender) {
    			WaitWindow.this.close();
    			RichMediaMIDlet.instance().tController.getInteractivityController().setBlockedSVG(url);

    		}
    	});
    }

    protected void didBecomeTopWindow()
	{
		super.didBecomeTopWindow();
        spinner.start();

        // Runs on every promotion to top, not just the first, so a window that regains the top
        // position issues the action again; the action receives a null sender.
        if (actionToPerform != null) {
            actionToPerform.clicked(null);
        }
	}
	
	protected void didLoseTopWindow()
	{
		super.didLoseTopWindow();
        spinner.stop();
        if (autoClose) {
            close();
        }
	}

    public void close() {
        // Turns autoClose off during super.close so that a didLoseTopWindow reached while closing
        // does not call close again, then restores the caller's setting.
        boolean temp = autoClose;
        autoClose = false;
        super.close();
        autoClose = temp;
    }

    /**
     * Passing false keeps the window open when another window covers it, though the spinner still
     * stops.
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }
}
