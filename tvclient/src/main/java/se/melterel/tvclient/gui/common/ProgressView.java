/*
 * Draws a progress bar: the background image or colour fills the frame, then a foreground bar
 * inset by 2 pixels has a width proportional to progress/progressSteps. advanceProgress adds one
 * up to progressSteps and requests a repaint; setValue assigns directly.
 */
package se.melterel.tvclient.gui.common;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public class ProgressView extends View {
	protected int foregroundColor = -1;
	protected int borderColor = -1;
	
	int progress = 0;
	int progressSteps = 0;
	
	public ProgressView( int progressSteps, int foregroundColor, int borderColor ) {
		this.progressSteps = progressSteps;
		this.foregroundColor = foregroundColor;
		this.borderColor = borderColor;
	}
	
	public void advanceProgress() {
		if ( progress < progressSteps ) {
			progress++;
			setNeedsDisplay();
		}
	}
	
	public void setValue( int value ) {	
		progress = value;
	}

	public void drawInRect(MelterelGraphics g, Rect rect) {
		if ( backgroundImage != null ) {
			g.drawImageRectCenterdInRect( backgroundImage, frame, frame );
		}
		else {
	    	g.setColor(  backgroundColor );
	    	g.fillRect( frame );
		}
    	
        // e.g. width 104, 10 steps, progress 3: (100/10)*3 = 30 pixels.
        int progressWidth = (int) ( ( (double) (frame.width - 4) / (progressSteps)) * (progress));

        g.setColor( foregroundColor );
        g.graphics().fillRect( frame.x + 2, frame.y + 2, progressWidth, frame.height - 4 );
	}
}
