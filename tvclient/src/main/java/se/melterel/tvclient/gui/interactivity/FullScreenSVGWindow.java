/*
 * Full screen user dialog window. The superclass sizes and scales the dialog to the full screen
 * frame. createUI then adds the shared header and the dialog to a top-level view, which becomes
 * the window's content.
 */
package se.melterel.tvclient.gui.interactivity;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.userdialog.UserDialogView;

/**
 * 
 * This window represents and handles a full screen interactivity window.
 * 
 * 
 */
public class FullScreenSVGWindow extends SVGWindow {
	
	public FullScreenSVGWindow(UserDialogView userDialogView) {
		
		super(userDialogView, new Rect(Skin.SVG_WINDOW_FULL_SCREEN_SVG_FRAME));
		
		createUI();
	}
	
	private void createUI(){
		
		View topLevelView = new View();
		topLevelView.setFrame(new Rect(Skin.SVG_WINDOW_FRAME));
		
		topLevelView.addSubview(createHeader());
		topLevelView.addSubview(userDialogView);
		
		setContentView(topLevelView);
	}

}
