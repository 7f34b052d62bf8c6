/*
 * Builds a modal full-screen splash window holding a slideshow, a progress bar and an exit image,
 * and tears it down again. create() must run first, because createSlideshow, progress and clean
 * all use the views it stores in fields. createSlideshow loads the startup slides from the local
 * configuration and starts them. Each progress call advances the bar. clean stops the slideshow,
 * releases the loading images and closes the window.
 */
package se.melterel.tvclient.gui.screen.loading;

import java.util.Vector;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Slideshow;
import se.melterel.tvclient.gui.SlideImageView;
import se.melterel.tvclient.gui.common.ProgressView;
import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class SplashController {
	
	Window myWindow = null;
	ContainerView splashView = null;
	SlideImageView slideImageView = null;
	ProgressView progressView = null;
	
	public Window create() {

		splashView = new ContainerView();
		splashView.setFrame(new Rect(Skin.SCREEN_RECT));
		splashView.setBackgroundColor(Colors.BACKGROUND);
		splashView.setDrawsBackground(true);

		slideImageView = new SlideImageView(null, false,
				new Rect(Skin.SCREEN_RECT), Images.getLoadingScreenSplash());
		slideImageView.setOpaque(false);
		splashView.addSubview(slideImageView);

		// Each progress() call advances this bar by one step.
		progressView = new ProgressView(5,
				Colors.PROGRESSBAR_COLOR, -1);
		progressView.setBackgroundImage(Images.getLoadingProgressBar());
		progressView.setFrame(new Rect(Skin.SPLASH_BAR_FRAME));
		splashView.addSubview(progressView);

		// Modal splash window that handles only a press of the right soft key, which ends the application.
		// Other events return false.
		myWindow = new Window() {
			// implement no navigation
			
			public boolean event(Event event) {
				if (event.type() == Event.KEY_PRESSED) {
					int key = event.keyCode();
					if (key == Keys.SOFTKEY_RIGHT) {
						RichMediaMIDlet.instance().endApplication();
						return true;
					}
				}
				return false;
			}
		};
		
		View exitView = new View();
		exitView.setFrame(new Rect(Skin.SPLASH_EXIT_FRAME));
		exitView.setBackgroundImage(Images.getLoadingScreenExit());
		exitView.setDrawsBackground(true);
		splashView.addSubview(exitView);
		
		// The window is made modal before its content is set and it is ordered front.
		myWindow.makeModal();
		myWindow.setContentView(splashView);
		myWindow.orderFront();
		return myWindow;
	}

	public void clean() {
		Log.log(Log.STJARNAS | Log.SLIDESHOW, "Splash cleaned up");
		// slideImageView is set to null at the end of clean, so on a later call quit is skipped.
		if(slideImageView != null) {
			slideImageView.quit();
		}
		Images.cleanLoadingProgressBar();
		Images.cleanLoadingScreenSplash();
		myWindow.close();
		slideImageView = null;
	}

	public void createSlideshow() {
		Vector slidesToDisplay = ServiceRegistry.instance()
				.getLocalConfiguration().getCurrentSlideshowGroup().startupSlides;
		// When the configured group has no startup slides, three default resource slides are
		// added, each with order 1 to 3 and duration 4. They go into the configuration's own
		// Vector, so that group keeps them afterwards.
		if (slidesToDisplay.size() == 0) {
			Slideshow.Slide s;
			s = new Slideshow.Slide();
			s.url = "res://screen/loading/default_startup_splash_1.png";
			s.order = 1;
			s.duration = 4;
			slidesToDisplay.addElement(s);

			s = new Slideshow.Slide();
			s.url = "res://screen/loading/default_startup_splash_2.png";
			s.order = 2;
			s.duration = 4;
			slidesToDisplay.addElement(s);

			s = new Slideshow.Slide();
			s.url = "res://screen/loading/default_startup_splash_3.png";
			s.order = 3;
			s.duration = 4;
			slidesToDisplay.addElement(s);
		}
		Log.log(Log.SLIDESHOW, "Displaying startup slide group: "
				+ slidesToDisplay.toString());
		// The slides must be set before start, and then the splash is redrawn so the first slide
		// shows.
		slideImageView.setSlides(slidesToDisplay);
		slideImageView.start();
		splashView.setNeedsDisplay();
	}
	
	public void progress() {
		progressView.advanceProgress();
	}

}
