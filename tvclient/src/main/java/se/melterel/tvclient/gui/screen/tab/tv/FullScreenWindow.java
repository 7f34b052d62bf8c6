/*
 * Full-screen window whose content is a TVView spanning its frame. It mutes the player without a
 * notification when it loses the top and unmutes when it becomes topmost again.
 */
package se.melterel.tvclient.gui.screen.tab.tv;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.TVView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.Window;

/**
 * Window showing the TV view in full screen mode.
 *
 */
public class FullScreenWindow extends Window {
	
	private TVView tvView = null;

	/**
	 * Must be called before getTVView, which returns null until then.
	 */
	public void init(Rect frame){
		setFrame(frame);
		tvView = new TVView();
		tvView.setFrame(frame);
		setContentView(tvView);
	}
	
	protected void didLoseTopWindow() {
		super.didLoseTopWindow();
		ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(true);
	}
	
	protected void didBecomeTopWindow() {
		super.didBecomeTopWindow();
		ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(false);
	}
	
	public TVView getTVView(){
		return tvView;
	}
	
}
