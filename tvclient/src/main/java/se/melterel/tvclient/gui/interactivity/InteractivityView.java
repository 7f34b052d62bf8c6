/*
 * Shows the split-screen interactivity area. It holds either a placeholder image with the default
 * button bar, or a downloaded banner image inside a banner view with no button bar. update picks
 * between the two from the observed current event, and the banner path blocks in showEventImage
 * until the download ends. The event timer is started only while this view's window is topmost.
 * While a banner shows, the right soft key follows the banner's link and the left soft key opens
 * the options menu.
 */
package se.melterel.tvclient.gui.interactivity;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.interactivity.CurrentInteractivityEvent;
import se.melterel.tvclient.data.interactivity.InteractivityEvent;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class InteractivityView extends View implements Observer {

	private View defaultButtonBarView;
	private View currentButtonBarView;
	
	private View placeholderImageView;

	private View interactivityBannerView;
	
	/**
	 * The image view currently inside the banner, or null while the placeholder shows; event()
	 * reads it to find the link.
	 */
	private View viewDisplayed;
	
	private Window window;
	
	/**
	 * adsBlocked stops update from showing events. isShowingAd is true only from a successful
	 * showEventImage until the next showPlaceHolder, and it gates both soft-key handlers.
	 */
	private boolean adsBlocked = false;
	private boolean isShowingAd = false;
	
	public InteractivityView(View buttonBar, Window window) {
		
	this.window = window;	
		
	placeholderImageView = new View();
	placeholderImageView.setBackgroundImage(Images.getTvScreenPlaceholder());
	placeholderImageView.setDrawsBackground(true);
	
	// A null buttonBar means no bar is ever shown. Otherwise it must be a ButtonBar, or the cast
	// fails.
	if(buttonBar!=null){
		((ButtonBar)buttonBar).setBackgroundImage(Images.getOptionsImage());
		((ButtonBar)buttonBar).setLeftSoftKeyText("");
	}
	

	defaultButtonBarView = buttonBar;
	
	currentButtonBarView = defaultButtonBarView;
	
	interactivityBannerView = new View() {
		public void drawInRect(MelterelGraphics g, Rect rect) {
			super.drawInRect(g, rect);		
			g.setColor(0xff000000); 
		}		
	};
	
	interactivityBannerView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW_PROXY_VIEW));
	interactivityBannerView.setBackgroundColor(0xff00ff00);
	interactivityBannerView.setDrawsBackground(true);
	interactivityBannerView.setOpaque(true);
	// The banner is added here, but showPlaceHolder just below removes it again, so the view
	// starts with the placeholder.
	addSubview(interactivityBannerView);

	showPlaceHolder();
	
	// Applies the event that is already current before observing for later changes.
	update(ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().getObservable());
	
	ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().observerve(this);
	
	}
	
	public void didBecomeTop(){
		ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().startTimer();
	}
	
	public void didLoseTop(){
		ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().stopTimer();
	}
	
	public void setActive(boolean isActive) {
	}
	
	/**
	 * Returns to the idle state: the banner is removed, the placeholder and default button bar are
	 * added, and isShowingAd is cleared.
	 */
	private void showPlaceHolder() {
		interactivityBannerView.removeFromParentViewWithoutNeedingDisplay();
		viewDisplayed = null;
		placeholderImageView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW_PLACEHOLDER));
		addSubview(placeholderImageView);
		switchButtonBar(defaultButtonBarView);
		isShowingAd = false;
		setNeedsDisplay();
	}
	
	/**
	 * Blocks the calling thread for as long as the image's download thread runs. Afterwards it
	 * shows the banner if an image arrived, and falls back to the placeholder if not.
	 */
	private void showEventImage(EventImageView imageView) {
		
		long t = System.currentTimeMillis();
	
		// check the flag while holding the lock so a notify between check and wait is not lost
		synchronized (imageView.loadingLock) {
			while (imageView.isImageAttemptingToLoad()) {					
				try {
					imageView.loadingLock.wait();
				} catch (InterruptedException e) {
					Log.exception(this, e);
				}
			}
		}
		Log.log(Log.JONAS, ">>> " + this + " window=" + this.window + " waited for image load " + (System.currentTimeMillis() - t));
	
		if (imageView.isImageLoaded()) {
	
			placeholderImageView.removeFromParentViewWithoutNeedingDisplay();
			switchButtonBar(null);
			interactivityBannerView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW_PROXY_VIEW));
			addSubview(interactivityBannerView);
			imageView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW_PROXY_VIEW));
			// Clears any earlier banner image so only this one remains inside the banner view.
			interactivityBannerView.removeAllSubviews();
			viewDisplayed = imageView;
			interactivityBannerView.addSubview(imageView);
			isShowingAd = true;

			setNeedsDisplay();
		} else {
	
			Log.log(Log.INTERACTIVITY | Log.ERROR, "Failed to display image in interactivity view from \"" + imageView.getImageUrl() + "\".");
	
			showPlaceHolder();
		}
	}
	
	/**
	 * Blocking while a banner shows stops the timer and returns to the placeholder. Blocking while
	 * no banner shows only sets the flag. Unblocking re-runs update with the current event, so a
	 * pending banner can appear.
	 */
	public void setAdBlocked(boolean adBlock) {
		this.adsBlocked = adBlock;
		if (isShowingAd && adsBlocked) {
			ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().stopTimer();
			showPlaceHolder();
		} else if (!adsBlocked) {
			update(ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().getObservable());
		}
	}
	
	/**
	 * A null event shows the placeholder whatever adsBlocked is. With ads allowed, "blank" shows
	 * the placeholder and a split-screen image shows the banner. Blocked ads, or any other type or
	 * size, leave the display as it is.
	 */
	public void update(ObservableData observableData) {

	InteractivityEvent event = ((CurrentInteractivityEvent.ObserverableInteractivityEvent) observableData).getEvent();
	
	Log.log(Log.JONAS, this + " " + this.window + ": updating in with: " + event);

	if (event != null && !adsBlocked) {

		if ("blank".equals(event.getType())) {
			showPlaceHolder();
	
			if (ServiceRegistry.instance().getWindowServer().getTopmostWindow() == this.window) {
				ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().startTimer();	
			}
	
		} else if ("split".equals(event.getScreensize())) {
			if ("image".equals(event.getType())) {
				EventImageView img = (EventImageView) (event.getEventViews().firstElement());
				showEventImage(img);
				if (ServiceRegistry.instance().getWindowServer().getTopmostWindow() == this.window) {
					ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().startTimer();
				}
			}
		}
	} else if (event == null) {
		Log.log(Log.JONAS, "No current event, show placeholder for time being.");
		showPlaceHolder();
	}
	}
		
	public boolean event(Event event) {
		//If we are viewing bannerad and press left softkey (select), the banner is clickable
		if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.SOFTKEY_RIGHT && isShowingAd) {
			if(viewDisplayed instanceof EventImageView){
				final String url = ((EventImageView)viewDisplayed).getActiveImageEventLink();
				Log.log(Log.INTERACTIVITY, "Going to jump page from banner ad: " + url);
				
				// Handled on a new thread so key handling does not wait for the command. A bare
				// "#" or a null link is only logged, and any Throwable is logged instead of
				// escaping the thread.
				new Thread() {
					public void run() {
						
						try {
							if (url !=null && !url.startsWith("#")) {
								//a link without '#' is handled as a go command
								RichMediaMIDlet.instance().tController.getInteractivityController().processUserdialogCommand(new Command("mtv:go","xlink:href", url), null,false);
							}else if (url != null && url.length() > 1) {
								//a link starting with '#' activates the banner context event with the id after it
								ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().activateBannerContextEvent(url.substring(1));
							}else {
								Log.log(Log.INTERACTIVITY | Log.ERROR, "Not supported syntax for going to jump page: " + url);
							}
						} catch (Throwable t) {
							Log.exception(this, t);
						}
					}
				}.start();
				
			}
			return true;
		}
		//If we are viewing bannerad and press right softkey (options), a window with option menu will show 
		if(event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.SOFTKEY_LEFT && isShowingAd) {
			ServiceRegistry.instance().getController().getTvScreenController().playerView.showTv(false);
			window.showOptionsMenuWindow();
			return true;
		}
		return super.event(event);
	}
	
	/**
	 * Removes the current bar and installs the given one at the skin's button-bar frame. Passing
	 * null leaves no bar, as the banner state does.
	 */
	private void switchButtonBar(View buttonBar) {
	
		if (currentButtonBarView != null) {
			currentButtonBarView.removeFromParentViewWithoutNeedingDisplay();
			currentButtonBarView = null;
		}
	
		if (buttonBar != null) {
			currentButtonBarView = buttonBar;
			currentButtonBarView.setFrame(new Rect(Skin.INTERACTIVITY_VIEW_BUTTON_BAR));
			addSubview(currentButtonBarView);
		}
	}
}
