/*
 * Scrolls its text horizontally across its frame, driven by one timer task shared by all
 * instances. The static block schedules that task on View.timer every WAIT_TIME ms. On each tick,
 * every registered ticker that is on top, enabled and active advances its offset by OFFSET_STEP
 * pixels, wraps back to the right once it has scrolled past the text, and asks to be redrawn.
 * setEnabled and setActive add the instance to or remove it from the shared list, holding the
 * list's lock. drawInRect draws the text shifted left by the offset, can hide the ticker after a
 * set number of passes, and falls back to plain TextView drawing when the ticker is not both
 * active and enabled.
 */
package se.melterel.tvclient.gui.common;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

public class TickerView extends TextView {

	public static final long WAIT_TIME = 200;
	public static final int OFFSET_STEP = 5;
	
	private int offset = 0;
	private int prevOffset = 0;
	private int scrollsize = 0;
	private Image scrolltext = null;
	/**
	 * -1, as set by the one-argument setEnabled, means unlimited passes; a positive value is
	 * counted down in drawInRect.
	 */
	private int loopCnt = -1;
	/**
	 * Cleared by didLoseTop, which pauses scrolling while another view is on top.
	 */
	private boolean onTop = true;

	private static TimerTask tt = null;
	/**
	 * Shared by every instance and the timer thread, so each access synchronizes on it.
	 */
	private static Vector tickers = null;

	static {
		if(tickers == null)
		{
			tickers = new Vector();
		}
		
		if(tt == null) {
			// intialize the time task, run each WAIT_TIME ms
			tt = new TimerTask() {
				public void run() {
					try {
						synchronized(tickers) {
							Enumeration e = tickers.elements();
							while(e.hasMoreElements()) {
								TickerView tick = (TickerView)e.nextElement();
								if( tick.onTop && tick.isEnabled() && tick.isActive()) {
									
									// Draw one step further
									tick.offset+=OFFSET_STEP;
									
									// Reset when clearly outside frame
									if(tick.text != null &&
										tick.offset > tick.scrollsize + tick.font.stringWidth(tick.text)) {
											// Example: with 150 px of text, scrollsize 0 and a 100
											// px frame, once the offset passes 150 it jumps to
											// -100, and the text enters again from the right edge.
											tick.offset = -tick.frame.width;
									}
									tick.setNeedsDisplay();
								}
							}
						}
					} catch(Exception e) {
						Log.log(Log.EXCEPTION, "Exception while ticking text: " + e.getMessage());
					}
				}
			};
			// Don't wait the first, or it'll look like nothing happened
			View.timer.scheduleAtFixedRate(tt, 0, WAIT_TIME);
		}
	}
	
	public TickerView() {
		super();
		opaque = false;
		// Starts disabled, so it neither scrolls nor sits in the ticker list until
		// setEnabled(true).
		enabled = false;
		
		setInset(0);
	}

	public void didLoseTop() {
		this.onTop = false;
	}
	
	public void didBecomeTop() {
		this.onTop = true;
	}

	public void setActive(boolean active) {
		super.setActive(active);
		synchronized(tickers) {
			if(active) {
				if(!tickers.contains(this)) {
					tickers.addElement(this);
				}
			} else {
				if(tickers.contains(this)) {
					tickers.removeElement(this);
				}
			}
		}
	}
	
	public void setEnabled(boolean state) {
		setEnabled(state, -1, true);
	}
	
	public void setEnabled(boolean state, int loopCnt, boolean fromRight) {
		super.setEnabled(state);
		this.loopCnt = loopCnt;
		if(fromRight) {
			// A negative offset of one frame width puts the start of the text at the right edge.
			// prevOffset 0 keeps the pass check in drawInRect, which needs prevOffset > 0, from
			// counting this start as a pass.
			offset = -this.frame.width;
			prevOffset = 0;
		} else {
			offset = 0;
			prevOffset = -this.frame.width;
		}
		
		synchronized(tickers) {
			if(state) {
				if(!tickers.contains(this)) {
					tickers.addElement(this);
				}
			} else {
				if(tickers.contains(this)) {
					tickers.removeElement(this);
				}
			}
		}
	}


	public void drawInRect(MelterelGraphics g, Rect rect) {
		if(active && enabled) {
			// Draw background
			if (drawsBackground) {
				g.setColor(backgroundColor);
				g.fillRect(this.frame);
				if (backgroundImage != null) {
					g.drawImageRectCenterdInRect(backgroundImage, rect, this.frame);
				}
			}
			
			if(scrolltext != null) 
			{
				// With a non-negative offset, the image is copied starting at that offset to the
				// frame's left edge. With a negative offset, the image's start is drawn -offset
				// pixels into the frame.
				if(offset >= 0) {
					// Text goes forward
					int width = Math.min(this.frame.width, scrolltext.getWidth() - offset); // Start at offset, and do not print further then framewidth
					if(width > scrolltext.getWidth()) width = scrolltext.getWidth();
					g.graphics().drawRegion(scrolltext, offset, 0, width, scrolltext.getHeight(),
								0, frame.x, frame.y, Graphics.LEFT | Graphics.TOP);
				} else {
					int width = Math.min(this.frame.width+offset, scrolltext.getWidth() - offset); // Start at offset, and do not print further then framewidth
					if(width > scrolltext.getWidth()) width = scrolltext.getWidth();
					g.graphics().drawRegion(scrolltext, 0, 0, width, scrolltext.getHeight(),
								0, -offset+frame.x, frame.y, Graphics.LEFT | Graphics.TOP);
				}
			} else if(text != null) {
				// A pass is counted when the offset drops from positive to zero or below, which
				// happens at the timer's wrap. With loopCnt 2, the second wrap disables the
				// ticker.
				if(prevOffset > 0 && offset <= 0) {
					if(loopCnt > 0) {
						loopCnt--;
						if(loopCnt == 0) {
							// If loop count reached zero hide self
							setEnabled(false);
						}
					}
				}
				int center = (this.frame.height-this.font.getHeight()) / 2;
				Rect oldClippingRect = g.getClipRect();
				g.setClipRect(this.frame);
				g.setColor(textcolor);
				g.setFont(font);
				// x is frame.x minus the offset, e.g. offset 30 puts the text start 30 px left of
				// the frame, and the clip hides that part.
				g.drawString(text, -offset + frame.x, frame.y + center, Graphics.LEFT | Graphics.TOP); 
				g.setClipRect(oldClippingRect);
				// Remembers the offset drawn this time so the next draw can detect the wrap.
				prevOffset = offset;
			}
		} else super.drawInRect(g, rect);
	}
}
