/*
 * The TV tab window. Each key event goes first to the TV screen controller, the back key is then
 * swallowed, and the rest reach the tab window base. When it becomes topmost it turns on the
 * player view and sound. It can also show the TV tooltip, which appears at most once per window
 * and three times in total by a stored counter. When it loses the top, video and sound stop unless
 * a split-screen SVG window took over. The news tab lies to its left and the channels tab to its
 * right.
 */
package se.melterel.tvclient.gui.screen.tab.tv;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.LocalConfiguration;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.interactivity.SplitScreenSVGWindow;
import se.melterel.tvclient.gui.screen.tab.TabWindow;
import se.melterel.tvclient.gui.windowing.Window;

/**
 * Base window for the TV tab.
 *
 */
public class TVWindow extends TabWindow implements PlayerWindowInterface
{

    private TvScreenController tvScreenController;
    
    public TVWindow(TvScreenController controller)
    {
        super();
        tvScreenController = controller;
    }
    
    public boolean eventForWindow(Event event, Window window)
    {
        // The TV screen controller sees each event first. The back key is then consumed so TabWindow
        // never receives it.
        if(tvScreenController.handleEvent(event))
        {
            return true;
        }
        else if (event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.KEY_BACK)
        {
            // Consume this key here so it is not passed on to the tab window
            return true;
        }

        return super.eventForWindow(event, window);
    }
    
    protected synchronized void didLoseTopWindow()
    {
        super.didLoseTopWindow();
        // A SplitScreenSVGWindow on top leaves the video playing with sound, so the split-screen
        // content can show over live TV.
        if (!(ServiceRegistry.instance().getWindowServer().getTopmostWindow() instanceof SplitScreenSVGWindow))
		{
            tvScreenController.playerView.setActive(false);
            tvScreenController.playerView.showTv(false);
            ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(true);
		}
    }
    
    /**
     * Per-instance flag that limits the tooltip to once for this window object.
     */
    private boolean tooltip = true;
    
    protected synchronized void didBecomeTopWindow()
    {
        super.didBecomeTopWindow();
        tvScreenController.playerView.setActive(true);
        tvScreenController.playerView.showTv(true);
        ServiceRegistry.instance().getPlayer().setMutedWithoutNotifing(false);
        LocalConfiguration lc = ServiceRegistry.instance().getLocalConfiguration();
        // The stored count keeps the tooltip across sessions: it shows at counts 0, 1 and 2, and
        // after three showings a count of 3 stops it.
        if (tooltip && lc.getTooltipTV() < 3)
        {
            Controller.getTooltipWindow(LocalizationData.TOOLTIP_TV).makeKeyAndOrderFront();
            lc.increaseTooltipTV();
            tooltip = false;
        }
    }
    
    protected Window getTabToTheLeft()
    {
    	return tvScreenController.controller.getNewsWindow();
    }
    
    protected Window getTabToTheRight()
    {
    	return tvScreenController.controller.getChannelsWindow();
    }
    
    /**
     * super.setVisible is reached only when the state actually changes, so repeated calls with the
     * same value have no effect.
     */
    protected void setVisible( boolean flag )
    {
        if(isVisible() != flag)
        {
            super.setVisible(flag);
        }
    }
}
