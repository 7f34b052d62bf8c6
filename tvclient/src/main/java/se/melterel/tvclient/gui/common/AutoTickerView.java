/*
 * Starts highlighted tickers whose text overflows after one second without key presses, using one
 * inactivity timeout shared by all instances. setHighlight, setText, didLoseTop and setActive keep
 * a static list of the highlighted, overflowing tickers. When the timeout fires, each listed
 * ticker is enabled and the list is emptied, so a ticker must be highlighted again to be queued
 * once more.
 */
package se.melterel.tvclient.gui.common;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.util.Log;

/**
 * Same as TickerView but scrolls highlighted tickers after a period of key inactivity.
 * For efficiency, there is only one global key inactivity timeout that triggers a scroll action.
 */
public class AutoTickerView extends TickerView {

	/**
	 * Created by the first constructed instance and registered once with a 1000 ms inactivity
	 * timeout.
	 */
	private static Action timeoutAction = null;
	private static Vector highlightedTickers = null;

	public AutoTickerView() {
		if (timeoutAction == null) {
			timeoutAction = new Action() {
				public void clicked(View sender) {
					Log.log(Log.GUI_DRAWING, "Key timeout, start scroll of highlighted tickers");
					scrollHighlightedTickers();
				}
			};
			ServiceRegistry.instance().getTimeoutHandler().addInactivityTimeout(1000L, timeoutAction);
		}
		if (highlightedTickers == null) {
			highlightedTickers = new Vector();
		}
	}

	public void setHighlight(boolean flag) {
		super.setHighlight(flag);
		if (flag && isTextLongerThenView()) {
			addToHighlightVector(this);
		} else {
			// Unhighlighting, or text that fits, drops the ticker from the queue and disables it
			// so it stops moving.
			removeFromHighlightVector(this);
			setEnabled(false);
		}
	}

	public void setText(String text) {
		super.setText(text);
		if (isHighlighted()) {
			// Toggling off and then on re-checks whether the new text is longer than the view and
			// requeues it only if so.
			setHighlight(false);
			setHighlight(true);
		} else {
			setHighlight(false);
		}
	}

	public void didLoseTop() {
		removeFromHighlightVector(this);
		setEnabled(false);
		super.didLoseTop();
	}

	public void setActive(boolean flag) {
		super.setActive(flag);
		if (!flag) {
			removeFromHighlightVector(this);
		}
	}

	/**
	 * Static synchronized methods share the class lock, so adding, removing and the timeout scan
	 * never interleave.
	 */
	private synchronized static void addToHighlightVector(AutoTickerView ticker) {
		if (!highlightedTickers.contains(ticker)) {
			highlightedTickers.addElement(ticker);
		}
	}

	private synchronized static void removeFromHighlightVector(AutoTickerView ticker) {
		if (highlightedTickers.contains(ticker)) {
			highlightedTickers.removeElement(ticker);
		}
	}

	private synchronized static void scrollHighlightedTickers() {
		Enumeration e = highlightedTickers.elements();
		while (e.hasMoreElements()) {
			AutoTickerView tick = (AutoTickerView) e.nextElement();
			tick.setEnabled(true, 2, false);
		}
		// Clearing the list means each queued ticker is started once per timeout.
		highlightedTickers.removeAllElements();
	}
}
