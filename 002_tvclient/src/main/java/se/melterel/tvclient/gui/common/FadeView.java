package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class FadeView extends View {
	
	public void drawInRect(MelterelGraphics g, Rect rect){
		// The fill comes first so that anything the superclass draws lands on top of it.
		g.setColor(1174405120);
		g.fillRect(rect);
		super.drawInRect(g, rect);	
	}
}
