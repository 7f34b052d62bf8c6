/*
 * Shows the exit screen and shuts the application down, either straight away or after the user
 * confirms in a centred popup. Without confirmation, the constructor shows the exit slide view and
 * calls exitClient at once. With confirmation, the left soft key shows the slides and schedules
 * exitClient 3000 ms later, while the right soft key or the back key closes the window. exitClient
 * stops a running player and sends the stop session request on its own thread, then ends the
 * application. A 4000 ms timer also ends it if that request hangs.
 */
package se.melterel.tvclient.gui.screen.exit;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.SlideImageView;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.FadeView;
import se.melterel.tvclient.gui.common.MultiTextView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;
import se.melterel.tvclient.gui.windowing.NotPossibleToGoBackWindow;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class ExitWindow extends Window implements NotPossibleToGoBackWindow {
	/**
	 * Construct the exit window
	 * @param askForUserConfirmation
	 * 
	 */
	public ExitWindow(boolean askForUserConfirmation) {
		Log.log(Log.INFO, "Creating exit window, askForUserConfirmation=" + askForUserConfirmation);
		// The flag picks the path: true waits for a soft key press, and false starts the shutdown
		// inside this constructor.
		if (askForUserConfirmation) {
			ButtonBar buttonBar = ButtonBar.createButtonBar();
			buttonBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_ACCEPT, new Action() {
				public void clicked(View sender) {
					// exit after a delay while the exit slides are shown
					TimerTask exitTimerTask = new TimerTask() {
						public void run() {
							exitClient();
						}
					};
					Timer exitTimer = new Timer();
					// Combined with the 4000 ms timeout inside exitClient, the application ends at
					// most about 7000 ms after the accept press: 3000 ms of slides, plus a stop
					// session call that never answers.
					exitTimer.schedule(exitTimerTask, 3000);
					setButtonBar(ButtonBar.createButtonBar());
					View exitView = getExitSlideView();
					setContentView(exitView);
					setButtonBar(null);
					exitView.setNeedsDisplay();
				}
			});
			buttonBar.setRightSoftKeyTextAndAction(LocalizationData.SOFTKEY_CANCEL, new Action() {
				public void clicked(View sender) {
					ExitWindow.this.close();
				}
			});
			setButtonBar(buttonBar);
			
			// The popup sits on a FadeView that covers the whole main frame, so the confirmation
			// is drawn over a full-screen background.
			setContentView(getExitConfirmationPopup());
		} else {
			View exitView = getExitSlideView();
			setContentView(exitView);
			
			// Request the server to end this session and exit the application
			exitClient();
		}
	}
	
	/**
	 * Private helper
	 * @return the popup asking for exit confirmation
	 */
	private View getExitConfirmationPopup() {
		View contentView = new View() {
			public void drawInRect(MelterelGraphics g, Rect rect) {
				super.drawInRect(g, rect);
				g.setColor(0xFF000000);
				// Two black outlines, one on the frame and one inset by a pixel, give the popup a
				// two-pixel border.
				g.drawRect(new Rect(frame)
					.setSize(new Size(frame.width - 2, frame.height - 2))
					.setOrgin(new Point(frame.x + 1, frame.y + 1)));
				g.drawRect(frame);
			}

			public boolean event(Event event) {
				// A press of the back key closes the window, like the right soft key.
				// Every other event goes to the default handling.
				if (event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.KEY_BACK) {
					ExitWindow.this.close();
					return true;
				}
				return super.event(event);
			}
		};
		contentView.setDrawsBackground(true);
		contentView.setBackgroundColor(0xFFFFFFFF);
		
		// Centres the popup in the main frame: for example, a 240 by 320 frame and a 200 by 100
		// popup give an origin of (20, 110).
		Point popupViewOriginPoint = new Point(
				(Skin.MAIN_FRAME.width - Skin.EXIT_CONFIRMATION_POPUP_SIZE.width) / 2,
				(Skin.MAIN_FRAME.height - Skin.EXIT_CONFIRMATION_POPUP_SIZE.height) / 2);
		
		contentView.setFrame(new Rect().setSize(Skin.EXIT_CONFIRMATION_POPUP_SIZE).setOrgin(popupViewOriginPoint));
		
		TextView titleTextView = new TextView();
		titleTextView.setAlignment(TextView.ALIGN_CENTER);
		titleTextView.setTextColor(Colors.TEXT_BLACK);
		titleTextView.setFont(Fonts.LARGER_BOLD);
		titleTextView.setText(LocalizationData.EXIT_POPUP_TITLE);
		titleTextView.setFrame(new Rect(Skin.EXIT_CONFIRMATION_POPUP_TITLE_RECT));
		contentView.addSubview(titleTextView);
		
		SimpleMultiTextView reallyQuitTextView = new SimpleMultiTextView();
		reallyQuitTextView.setVerticallyAlignment(true);
		reallyQuitTextView.setAlignment(MultiTextView.ALIGN_CENTER);
		reallyQuitTextView.setDrawsBackground(true);
		reallyQuitTextView.setBackgroundColor(0xFFFFFFFF);
		reallyQuitTextView.setTextColor(Colors.TEXT_BLACK);
		reallyQuitTextView.setFont(Fonts.NORMAL_BOLD);
		reallyQuitTextView.setText(LocalizationData.EXIT_POPUP_TEXT);
		reallyQuitTextView.setFrame(new Rect(Skin.EXIT_CONFIRMATION_POPUP_TEXT_RECT));
		contentView.addSubview(reallyQuitTextView);
		
		FadeView backgroundView = new FadeView();
		backgroundView.setFrame(new Rect(Skin.MAIN_FRAME));
		backgroundView.addSubview(contentView);
		return backgroundView;
	}
	
	/**
	 * @return the slide view to display when stop session call is issued
	 */
	final View getExitSlideView() {
		// The view starts with the single built-in exit image. The current slideshow group's
		// configured exit slides replace it only when that list is non-empty.
		SlideImageView slideImageView = new SlideImageView(null, false, new Rect(Skin.SCREEN_RECT), Images.getExitSlide());
		final Vector slidesToDisplay =
			ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().exitSlides;
		if (slidesToDisplay.size() != 0) {
			slideImageView.setSlides(slidesToDisplay);
			Log.log(Log.SLIDESHOW, "Displaying exit slide group: " + slidesToDisplay.toString());
		}
		// The view is started before it is returned, so the slides are already running when a
		// caller sets it as content.
		slideImageView.start();
		return slideImageView;
	}
	
	/**
	 * Stops the player, issues the stop session call and ends the application.
	 */
	final void exitClient() {
		// The player is stopped first, so playback halts before the network call and the shutdown.
		if (ServiceRegistry.instance().getPlayer().isRunning()) {
			ServiceRegistry.instance().getPlayer().stopPlayer();
		}

		Log.log(Log.STJARNAS | Log.INFO, "Creating exit window II");
		
		// ask the communication component to call stop session, then end the application
		Thread stopSessionThread = new Thread() {
			public void run() {
				// With no stop session URL the call is skipped, but the application is still ended
				// below.
				if (ServiceRegistry.instance().getDataProvider().getConfig().getStopSessionUrlWithLang() != null) {
					boolean success = ServiceRegistry.instance().getComm().processUrl(ServiceRegistry.instance().getDataProvider().getConfig().getStopSessionUrlWithLang(),0);
					// A failed call is only logged, and endApplication runs afterwards either way.
					if (!success) {
						// couldn't fetch stopSession from server.
						Log.log(Log.STJARNAS | Log.WARNING, "Tried to access stopSession with no succes");
					}
				}
				RichMediaMIDlet.instance().endApplication();
			}
		};
		stopSessionThread.start();
	
		// create a timer which closes the application if the stopsession takes too long
		TimerTask timeoutTask = new TimerTask() {
			public void run() {
				Log.log(Log.STJARNAS | Log.WARNING, "Stop session call timeout - Closed application");
				RichMediaMIDlet.instance().endApplication();
			}
		};
		Timer exitTimer = new Timer();
		// The timer is scheduled right after the thread starts, so if the stop session call takes
		// longer than 4000 ms, the application is ended from here instead.
		exitTimer.schedule(timeoutTask, 4000);
	}
}
