package se.melterel.tvclient.gui.screen.tab.tv;

import se.melterel.tvclient.gui.common.ImageView;

/**
 * Removes the arrow hider image in the tv screen tab after a short delay
 *
 */
class ArrowHideThread extends Thread {

	private final ImageView arrowImageView;
	private final TvScreenController controller;

	ArrowHideThread(TvScreenController controller, ImageView arrowImageView) {
		this.controller = controller;
		this.arrowImageView = arrowImageView;
	}
	
    public void run(){
        try {
			// The hider stays visible for 10 ms. An interrupt only shortens the wait, and the
			// hider is still removed.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        controller.currChannelView.removeSubview(arrowImageView);
        controller.currChannelView.setNeedsDisplay();
    }
}
