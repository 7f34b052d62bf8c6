package se.melterel.tvclient.gui;

import se.melterel.tvclient.Controller;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.util.Utils;

/**
 * Number keys, for key presses while active, go to the TV screen window. Everything else
 * falls through to TextView.
 */
public class StaticTextView extends TextView {
	
	
	public boolean event(Event evt) {
		if (active && evt.type() == Event.KEY_PRESSED) {
			int keyCode = evt.keyCode();
			int number = Utils.getNumberKey(keyCode);
			if (number != -1) {
				// number keys are handled by the TV screen window
				Controller controller = ServiceRegistry.instance().getController();
				if (controller != null) {
					// The TV screen window's result is returned, so TextView never sees number
					// keys.
					return controller.getTvScreenWindow().event(evt);
				} 
			}else {
				Controller controller= ServiceRegistry.instance().getController();
				if (controller!=null) {
					controller.getInteractivityController();
				}
					
			}
		}
		return super.event(evt);
		
	}
}
