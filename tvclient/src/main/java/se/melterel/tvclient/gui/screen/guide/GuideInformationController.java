/*
 * Builds, once in the constructor, an information window with a black border around a white panel
 * that shows a programme's start time, its name and a scrollable description.
 * showInformationForProgram writes the programme into the text views kept in fields and then
 * brings the window to the front. The window is created once and reused, so each call only
 * replaces text. The accept soft key, the back key and the joystick press all leave the same way:
 * goBack first, then close.
 */
package se.melterel.tvclient.gui.screen.guide;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.FadeView;
import se.melterel.tvclient.gui.common.ScrollableListView;
import se.melterel.tvclient.gui.common.SimpleMultiTextView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.gui.windowing.WindowDelegate;
import se.melterel.tvclient.util.Utils;

public class GuideInformationController {

	/**
	 * Created once by the constructor and reused by every showInformationForProgram call; closing
	 * it does not rebuild the views.
	 */
	private Window informationWindow;
	private TextView channeltext;
	private TextView channeltime;
	private SimpleMultiTextView informationtext;
	private ScrollableListView scroll;
	
	public GuideInformationController() {
		createInformationWindow();
	}

	private void createInformationWindow() {
		informationWindow = new Window();
	
		// Hierarchy: fade view, then black border, then white background, then the time, name and
		// scroll views, with the description inside the scroll view.
		View view = new FadeView();
		view.setFrame(new Rect(Skin.MAIN_FRAME));
		
		View border = new View();
		border.setFrame(new Rect(Skin.GUIDE_INFORMATION_BORDER_FRAME));
		border.setDrawsBackground(true);
		border.setBackgroundColor(0xff000000);
		view.addSubview(border);
		
		View background = new View();
		background.setFrame(new Rect(Skin.GUIDE_INFORMATION_FRAME));
		background.setDrawsBackground(true);
		background.setBackgroundColor(0xffffffff);
		border.addSubview(background);
		
		// The texts "00:00", "No channel" and "No information" are placeholders that stay until
		// the first showInformationForProgram call replaces them.
		channeltime = new TextView();
		channeltime.setFrame(new Rect(Skin.GUIDE_INFORMATION_PROGRAM_TIME_FRAME));
		channeltime.setText("00:00");
		channeltime.setFont(Fonts.NORMAL_BOLD);
		channeltime.setTextColor(Colors.TEXT_BLACK);
		background.addSubview(channeltime);
		
		channeltext = new TextView();
		channeltext.setFrame(new Rect(Skin.GUIDE_INFORMATION_PROGRAM_NAME_FRAME));
		channeltext.setText("No channel");
		channeltext.setFont(Fonts.NORMAL_BOLD);
		channeltext.setTextColor(Colors.TEXT_BLACK);
		background.addSubview(channeltext);
		
		// The description sits inside this scroll view rather than on the background, so a long
		// text can scroll. Its scroll size must be updated after each sizeToFit on the
		// description.
		scroll = new ScrollableListView(false);
		scroll.setFrame(new Rect(Skin.GUIDE_INFORMATION_PROGRAM_SCROLL_FRAME));
		scroll.setOpaque(false);
		background.addSubview(scroll);
	
		informationtext = new SimpleMultiTextView();
		informationtext.setText("No information");
		informationtext.setFrame(new Rect(Skin.GUIDE_INFORMATION_PROGRAM_INFORMATION_FRAME));
		informationtext.setFont(Fonts.NORMAL);
		informationtext.setTextColor(Colors.TEXT_BLACK);
		informationtext.setVerticallyAlignment(false);
		informationtext.setOpaque(false);
		scroll.addSubview(informationtext);

		informationWindow.setInitialFirstResponder(scroll);	
		informationWindow.setContentView(view);
		
		ButtonBar closeBar = ButtonBar.createButtonBar();
		closeBar.setLeftSoftKeyTextAndAction(LocalizationData.SOFTKEY_ACCEPT, new Action() {

			// Closes the window the same way as the back key handler below, so both exits leave
			// the window stack in the same state.
			public synchronized void clicked(final View sender) {
				informationWindow.goBack();
				informationWindow.close();
			}
		});

		informationWindow.setDelegate(new WindowDelegate() {

			public boolean eventForWindow(final Event event, Window window) {
				// Only presses of the back key or the joystick are consumed. Everything else returns
				// false and is left to other handling.
				if (event.type() == Event.KEY_PRESSED &&
					(event.keyCode() == Keys.KEY_BACK || 
					 event.keyCode() == Keys.JOYSTICK_PRESS_DOWN)) {
					informationWindow.goBack();
					informationWindow.close();
					return true;
				}
				return false;
			}

			public void windowDidBecomeTopWindow(final Window window) {
			}

			public void windowDidLoseTopWindow(final Window window) {
			}

		});
		informationWindow.setButtonBar(closeBar);
	}

	/**
	 * Synchronized, so concurrent callers cannot interleave their text updates. A null programme
	 * clears the name and shows the localized no-information text, and the time keeps whatever the
	 * previous call set. A programme with a null description also gets the no-information text.
	 * Every path runs sizeToFit and then updateScrollSize, so the scroll extent matches the new
	 * text height, and then shows the window.
	 */
	public synchronized void showInformationForProgram(final Epg.EpgProgram program) {
		if(program != null) {
			// Utils.getFormatedTime turns the programme's start time into the text shown.
			channeltime.setText(Utils.getFormatedTime(program.startTime));
			channeltext.setText(program.programName);
			if(program.programDescription != null) {
				informationtext.setText(program.programDescription);
				informationtext.sizeToFit();
				scroll.updateScrollSize();
			} else {
				informationtext.setText(ServiceRegistry.instance().getLocalization().getString(LocalizationData.GUIDE_NO_INFORMATION));
				informationtext.sizeToFit();
				scroll.updateScrollSize();
			}
		} else {
			channeltext.setText("");
			informationtext.setText(ServiceRegistry.instance().getLocalization().getString(LocalizationData.GUIDE_NO_INFORMATION));
			informationtext.sizeToFit();
			scroll.updateScrollSize();
		}
		informationWindow.makeKeyAndOrderFront();
	}
}
