/*
 * Runs a minimum-priority thread that drains a queue of events fed by addEvent. Each event goes
 * first to the canvas's delegate and then to the key window, in the same order as
 * ApplicationCanvas.postEvent. Only long presses trigger a redraw here.
 */
package se.melterel.tvclient.gui.windowing;

import java.util.Vector;

import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.util.Log;

public class Runloop implements Runnable {
	WindowServer server = null;
	ApplicationCanvas canvas = null;
	
	boolean run = false;

	Vector events = null;

	/**
	 * The thread starts at the end of the constructor, so server.canvas() must already return an
	 * ApplicationCanvas.
	 */
	public Runloop(WindowServer server) {
		Thread t = new Thread(this);
		this.server = server;
		this.canvas = (ApplicationCanvas)server.canvas();
		events = new Vector();

		t.setPriority(Thread.MIN_PRIORITY);
		run = true;
		t.start();
	}

	/**
	 * Producer side, callable from any thread; notify wakes the loop if it is blocked on an empty
	 * queue.
	 */
	public void addEvent(Event event) {
		synchronized(events) {
			events.addElement(event);
			events.notify();
		}
	}
	
	public void run() {
		boolean res = false;
		try {
			while(run) {
				try {
					Event event;
					synchronized(events) {
						// On an empty queue the loop blocks until addEvent notifies; with events
						// pending it still pauses up to 10 ms, or less if another event is added,
						// before taking the oldest.
						if(events.size() == 0)
							events.wait();
						else
							events.wait(10);
						event = (Event)events.firstElement();
						events.removeElement(event);
					}
					
					System.out.println("post event thread " + Thread.currentThread());
					try {
						if(canvas.delegate != null) { // check delegate first
							res |= canvas.delegate.eventForApplication(event, canvas);
						}
						
						Window kw = server.keyWindow();
						if(kw != null)
							res |= kw.event(event);
						
						// Only long presses trigger a redraw on this path.
						if(event.type() == Event.KEY_LONG_PRESSED)
							server.redraw();
						
						// Yields after each event so other threads run between dispatches.
						Thread.yield();
					} catch(Throwable t) {
						Log.exception(this, t);
						Log.log(Log.EXCEPTION, "exception in event: " + t);
					}
				} catch(Exception e) {
					Log.exception(this, e);
					Log.log(Log.EXCEPTION, "exception in event loop: " + e);
				}
			}
		} catch(Exception e) {
			Log.exception(this, e);
		}
	}
}
