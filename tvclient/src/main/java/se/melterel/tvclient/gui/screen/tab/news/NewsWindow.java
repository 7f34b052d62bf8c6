/*
 * A tab screen that shows a user dialog built from an SVG document, placed between the store start
 * window on the left and the TV screen window on the right. The constructor sets up the options
 * menu and button bar, then createUI builds the background, the tab image and the shade, and loads
 * the default dialog. setUserDialogToDisplay fetches the document through the comm service and
 * parses it with SVGProtocol. It swaps the result in for the current dialog and passes it to the
 * interactivity controller. The menu's open item acts on whichever dialog is current at click
 * time.
 */
package se.melterel.tvclient.gui.screen.tab.news;

import java.io.ByteArrayInputStream;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.ButtonBar;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Images;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.option.OptionsMenuItem;
import se.melterel.tvclient.gui.screen.tab.TabWindow;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class NewsWindow extends TabWindow{
	final Controller controller;
	/**
	 * The dialog currently attached to topLevelView; replaced on each successful
	 * setUserDialogToDisplay.
	 */
	UserDialogView userDialogView;
	/**
	 * Must be assigned before setUserDialogToDisplay runs, since the new dialog is added as its
	 * subview; createUI sets it first.
	 */
	View topLevelView;
	
	/**
	 * The store start window is created by StoreController on first request and then reused.
	 */
	protected Window getTabToTheLeft() {
		return controller.getStoreController().getStartWindow();
	}	
	protected Window getTabToTheRight() {
		return controller.getTvScreenWindow();
	}
	
	public NewsWindow(final Controller controller) {
		this.controller = controller;		
		OptionsMenuItem[] menuItems = new OptionsMenuItem[3];
		menuItems[0] = OptionsMenuItem.createButtonMenuItem();
		menuItems[0].setText(LocalizationData.OPTIONS_OPEN);
		menuItems[0].setAction(new Action() {
			public void clicked(View sender) {
				// The menu is closed before the key event is sent, and the event goes to the
				// dialog held in the field at click time.
				controller.closeOptionMenuWindow();
				// Forward a select key press to the displayed dialog
				userDialogView.event(Event.keyEvent(Event.KEY_PRESSED, Keys.JOYSTICK_PRESS_DOWN));				
			}
		});
		menuItems[1] = OptionsMenuItem.HELP_NEWS_BUTTON;
		menuItems[2] = OptionsMenuItem.EXIT_BUTTON;
		setOptionMenuItems(menuItems);
		ButtonBar defaultButtonBar = ButtonBar.createDefaultButtonBar(this);
		setButtonBar(defaultButtonBar);
		// Building the content also fetches and parses the default dialog, so the constructor does
		// that work too.
		setContentView(createUI());		
	}

	private View createUI() {
		topLevelView = new View() {
			public boolean event(Event event) {
				// Swallow left/right key presses
				if ((event.type() == Event.KEY_PRESSED) && 
					(event.keyCode() == Keys.JOYSTICK_LEFT || event.keyCode() == Keys.JOYSTICK_RIGHT)) {
					return true;
				}
				// Every other event, including left/right events that are not presses, gets the
				// default View handling.
				return super.event(event);				
			}			
		};
		topLevelView.setFrame(new Rect(Skin.MAIN_FRAME_EXCLUDING_INTERACTIVITY_VIEW));
		topLevelView.setOpaque(true);
		topLevelView.setBackgroundColor(-65536);
		topLevelView.setDrawsBackground(true);

		// Add the SNT tab
		ImageView sntImg = new ImageView(new Rect(Skin.SNT_TAB_IMAGE_FRAME), Images.getSNTImage(1));
		topLevelView.addSubview(sntImg);
		
		// Add the shade
		View shade = new View();
		shade.setFrame(new Rect(Skin.SHADE_FRAME));
		shade.setDrawsBackground(true);
		shade.setBackgroundImage(Images.getShade());
		topLevelView.addSubview(shade);
		
		// Called after the tab image and shade are added, so the dialog is added after them.
		setUserDialogToDisplay("res://screen/news/default.svg");	
		return topLevelView;		
	}
	
	public void setUserDialogToDisplay(String url) {
		// The whole document is read into memory before parsing.
		ByteArrayInputStream bis = new ByteArrayInputStream(ServiceRegistry.instance().getComm().getByteArray(url)); 
		Log.log(Log.NEWS_SCREEN, "Downloading promotion SVG: " + url); 		
		SVGProtocol p = new SVGProtocol();
		p.parse(bis);
		
		// When no userDialog element was parsed, the current dialog stays on screen and only an
		// error is logged.
		if(p.userDialogView != null){
			if(userDialogView != null){
				// The old dialog is detached before the new one is added, so at most one dialog is
				// a child of topLevelView.
				userDialogView.removeFromParentViewWithoutNeedingDisplay();
			}
			userDialogView = p.userDialogView;
			userDialogView.setFrame(new Rect(Skin.NEWS_USERDIALOG_RECT));
			topLevelView.addSubview(userDialogView);
			// Initial focus goes to the first key view only when the dialog has any.
			if(userDialogView.getKeyViews().size()>0){
				userDialogView.setInitialKeyView(0);
			}
			topLevelView.setNeedsDisplay();
			// Root commands are handed over only after the dialog is attached and marked for
			// redraw.
			RichMediaMIDlet.instance().tController.getInteractivityController().processUserDialogRootCommmands(userDialogView);		
		}else{
			Log.log(Log.ERROR, "Failed parsing novedadas SVG downloaded from: " + url); 
		}
	}

}
