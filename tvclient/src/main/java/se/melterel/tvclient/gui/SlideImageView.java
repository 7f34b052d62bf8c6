/*
 * Runs a slideshow on its own thread, showing each slide's image and then sleeping for that
 * slide's duration. When loop is set, it starts again at the first slide. start launches the
 * thread made by the constructor or setSlides. quit interrupts that thread and waits for it, while
 * join waits for it to finish by itself. Both then free the cached data of every slide. Images
 * come from the cache first, and the network is tried only in the first pass.
 */
package se.melterel.tvclient.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.data.Slideshow;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.resource.Resource;
import se.melterel.tvclient.resource.ResourceManager;
import se.melterel.tvclient.util.Log;

public class SlideImageView extends ImageView implements Runnable {
	protected boolean loop = false;
	protected boolean looped = false;
	protected Vector slides = null;

    /**
     * Read by the loop on each pass. It is set by quit, and by run itself when a non-looping show
     * passes its last slide.
     */
    public boolean quit = false;
    Enumeration elements = null;

    public void run() {
	elements = this.slides.elements();

    while (!quit) {
			// An interrupt from quit breaks the sleep, and the empty catch lets the loop see quit
			// and stop.
			try {
				if (elements.hasMoreElements()) {
					Slideshow.Slide s = (Slideshow.Slide)elements.nextElement();
					// Once looped is set, only cached images are shown, so an uncached slide keeps
					// the previous image. The sleep is at least one second: a duration of 0 gives
					// 1000 ms, and 3 gives 3000 ms.
					this.changeImage(s.url, !looped);

					// s.duration is given in seconds
					Thread.sleep(Math.max(1000, s.duration*1000));
				}
				else {
					if (loop) {
						looped = true;
						// The enumeration is taken again from this.slides, so a vector given to
						// setSlides takes effect from here on.
						elements = this.slides.elements();

						if (elements.hasMoreElements()) {
							Slideshow.Slide s = (Slideshow.Slide)elements.nextElement();
							this.changeImage(s.url, !looped);

							// s.duration is given in seconds
							Thread.sleep(Math.max(1000, s.duration*1000));
						}
						else {
							Log.log(Log.SLIDESHOW, "No splashes in round");
						}
					}
					else {
						quit = true;
					}
				}
			}
			catch (InterruptedException e) {}
			catch (Exception e) {
				Log.exception(this, e);
			}
		}
    }

	protected Thread st = null;

	public SlideImageView(Vector slides, boolean loop, Rect aFrame, Image pendingImage) {
		super(aFrame, (Resource)null);
		this.slides = slides;
		this.loop=loop;
		this.pendingImage = pendingImage;

		if (this.slides != null) {
			// Without slides no thread exists, and start only logs.
			st = new Thread(this);
		}
	}

	protected void changeImage(String url, boolean tryFromNet) {
		if (url != null) {
			try {
				Resource res = ResourceManager.instance().getResourceOnlyFromCache(url);

				if (res != null) {
					this.setImage(res);
					Log.log(Log.SLIDESHOW, "Changing slide to "+url);
					this.setNeedsDisplay();
				}
				else if (tryFromNet) {
					res = ResourceManager.instance().getResource(url);

					if (res != null) {
						this.setImage(res);
						Log.log(Log.SLIDESHOW, "Changing slide to "+url+" after retiving it from net");
						this.setNeedsDisplay();
					}
				}
			}
			catch (Exception e) {
				Log.exception(this, e);
			}
		}
	}

	public synchronized void start() {
		if (st != null) {
			// A Thread can be started once. After quit() or join() a new thread comes only from
			// setSlides, and the new show runs until it is quit or ends in turn.
			quit = false;
			st.start();
			Log.log(Log.SLIDESHOW | Log.INFO, "Slideshow started");
		}
		else {
			Log.log(Log.SLIDESHOW | Log.INFO, "Slideshow not started, probably due to no slides in round");
		}
	}

	public synchronized void join() {
		try {
			if (st != null) {
				st.join();
				// Clearing st means start does nothing until setSlides creates a new thread.
				st = null;
				Log.log(Log.SLIDESHOW | Log.INFO, "Slideshow joined");
			}
		}
		catch (Exception e) {
			Log.exception(this, e);
		}

		clean();
	}

	public synchronized void quit() {
		try {
			if (st != null) {
				// A thread that was never started or has already ended is not interrupted, but st
				// is still cleared.
				if (st.isAlive()) {
					quit = true;
					st.interrupt();
					st.join();
				}
				st = null;
				Log.log(Log.SLIDESHOW | Log.INFO, "Slideshow quitted");
			}
		}
		catch (Exception e) {
			Log.exception(this, e);
		}

		clean();
	}

	/**
	 * A slide whose image is not in the cache is skipped.
	 */
	private void clean () {
		if (slides != null) {
			Enumeration e = slides.elements();

			while (e.hasMoreElements()) {
				Slideshow.Slide s = (Slideshow.Slide)e.nextElement();
				Resource res = ResourceManager.instance().getResourceOnlyFromCache(s.url);

				if (res != null) {
					Log.log(Log.SLIDESHOW, "Releasing memory for "+res.getID());
					ResourceManager.instance().releaseData(res);
				}
			}
		}
	}

	public void setActive(boolean flag) {
		super.setActive(flag);
		Log.log(Log.SLIDESHOW | Log.INFO, "Slideshow active "+active);
	}

	public void setSlides(Vector slides) {
		this.slides = slides;

		// A new thread is made only when none is held. Otherwise the running thread picks up the
		// new vector at its next restart.
		if (this.slides != null && st == null) {
			st = new Thread(this);
		}
	}
}
