/*
 * Shows a short localized message in a tooltip frame and dismisses itself when any event arrives,
 * when it loses the top position while visible, or three seconds after it is activated. The
 * constructor builds a background view holding one multi-line text view, which setText later
 * refills by string id.
 */
package se.melterel.tvclient.gui.screen.tooltip;

import java.util.Timer;
import java.util.TimerTask;

import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;

public class TooltipWindow extends Window implements NotPossibleToGoBackWindow {
	/**
	 * Holds the localized text, which stays LocalizationData.NONE until setText is called.
	 */
	SimpleMultiTextView textView;
	Timer exitTimer;
	
	public TooltipWindow() {
        View tooltipView = new View();
        tooltipView.setFrame(new Rect(Skin.TOOLTIP_FRAME));
        tooltipView.setOpaque(false);
        tooltipView.setBackgroundImage(Images.getTooltip());
        tooltipView.setDrawsBackground(true);
                
        textView = new SimpleMultiTextView();
        textView.setFrame(new Rect(Skin.TOOLTIP_TEXT_FRAME));
        textView.setText(LocalizationData.NONE);
        textView.setTextColor(Colors.TEXT_BLACK);
        tooltipView.addSubview(textView);
                
        setContentView(tooltipView);
	}
	
	/**
	 * Consumes every event and closes the window, so any key press dismisses the tooltip instead
	 * of reaching windows below it.
	 */
	public boolean event(Event event) {
		close();
		return true;
	}
	
	public void setText(int id) {
		textView.setText(id);
		// Marks the text view for redraw so the new string appears without waiting for another
		// repaint.
		textView.setNeedsDisplay();
	}
	
	public void setActive(boolean active) {
		super.setActive(active);
		
		if (active) {
			// A fresh timer is created on each activation, and its 3000 ms task closes the window
			// on the timer thread; deactivation cancels it so the pending close does not fire
			// after that.
			exitTimer = new Timer();
			exitTimer.schedule(new TimerTask() {
				public void run() {
					close();
				}
			}, 3000);
			
		} else if (exitTimer != null) {
			exitTimer.cancel();
		}
	}

	protected void didLoseTopWindow() {
		super.didLoseTopWindow();

		if (isVisible()) {
			close();
		}
	}
}
