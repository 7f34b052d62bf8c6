/*
 * Animates a spinner by cycling through a set of images on its own thread. useImagesWithPaths
 * loads the images, start launches a thread that advances to the next image every 190 ms and
 * requests a redraw, and drawInRect paints the current image at the frame's origin. stop, also
 * called when the view is made inactive, clears the image and the run flag so the loop ends.
 */
package se.melterel.tvclient.gui.common;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

public class SpinnerView extends View implements Runnable{

	Image images[] = null;
	boolean run = false;
	int index = 0;
	Image currentImage = null;
	/** The thread turning the spinner now. One left from before a stop and start ends instead. */
	Thread thread = null;

	public SpinnerView() {
		this.opaque = false;
	}
	
	public void useImagesWithPaths(String[] imagePaths) {
		// A path whose image fails to load leaves a null slot, so that step of the animation draws
		// nothing.
		images = new Image[imagePaths.length];
		for(int i = 0; i < imagePaths.length; i++) {
			try {
				images[i] = Image.createImage(imagePaths[i]);
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}
	}

	public boolean isSpinning() {
		return run;
	}

	public void start() {
		if(run == false) {
			run = true;
			index = 0;
			thread = new Thread(this);
			thread.start();
			setNeedsDisplay();
		}
	}
	
	public void stop() {
		currentImage = null;
		run = false;
	}

	public void drawInRect(MelterelGraphics g, Rect clipRect) {
		if(currentImage != null) {
			g.drawImageAtPoint(currentImage, this.frame.getOrigin());
		}
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if(!active) {
			stop();
		}
	}
	
	public void run() {
		try {
			if(images != null) {
				while(run && thread == Thread.currentThread()) {
					// The index is advanced before use, so with three images the order is 1, 2, 0,
					// 1, … An empty array makes the modulo throw, which the catch below logs.
					index = (index + 1) % images.length;
					currentImage = images[index];
					setNeedsDisplay();
					Thread.sleep(190);
				}
				// A last redraw after the loop lets the image cleared by stop disappear from the
				// screen.
				setNeedsDisplay();
			}
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}
}
