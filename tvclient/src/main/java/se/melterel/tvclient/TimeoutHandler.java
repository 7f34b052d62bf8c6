package se.melterel.tvclient;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.windowing.ApplicationCanvas;
import se.melterel.tvclient.gui.windowing.ApplicationDelegate;
import se.melterel.tvclient.util.Log;

/**
 * Single global inactivity timer. Any canvas event resets it, and each registered timeout fires at
 * most once per inactivity period.
 */
public class TimeoutHandler implements ApplicationDelegate, Runnable
{
	private static TimeoutHandler self;

	Timer timer;
	boolean run;
	Object lock = new Object();

	private boolean reset = false;
	private Vector timeouts = new Vector();

	/**
	 * The waiting thread starts at construction, and createTimeoutHandler always returns this one
	 * instance.
	 */
	private TimeoutHandler()
	{
		run = true;
		new Thread(this).start();
	}
	
	public static TimeoutHandler createTimeoutHandler()
	{
	    if (self == null)
	        self = new TimeoutHandler();
	    return self;
	}
	
	public void reset()
	{
		synchronized(lock) {
			reset = true;
			lock.notify();
		}
	}

	/**
	 * The interval is in milliseconds, counted from the last reset.
	 */
	public void addInactivityTimeout(long interval, Action action)
	{
		timeouts.addElement(new InactivityTimeout(interval, action));
	}

	public void run()
	{
		try {
			long totWaitTime = 0;
			while (run) {
				synchronized (lock) {
					// For example, with intervals 30000 and 60000 and nothing elapsed, the wait is
					// 30000. After that wait it is another 30000. Once every interval has passed,
					// the wait is Long.MAX_VALUE minus the elapsed time, which lasts until the
					// next reset.
					long waitTime = timeToNextInactivityTimeout(totWaitTime);
					// The wait is always at least 1 ms, because only intervals strictly greater
					// than the elapsed time count, so wait(0), which waits forever, never occurs. A
					// reset made while the actions ran outside the lock is taken without waiting.
					if (!reset)
						lock.wait(waitTime);
                    
					if (reset) {
						resetInactivityTimeouts();
						totWaitTime = 0;
						reset = false;
					} else {
						totWaitTime += waitTime;
					}
				}
				// Actions run outside the lock, so a slow action does not block reset() on the
				// event thread.
				activateInactivityTimeouts(totWaitTime);
			}
		} catch (Exception e) {
			Log.exception(this, e);
		}
	}
	
	private static class InactivityTimeout
	{
		private long interval = 0;
		private Action action = null;
		private boolean done = false;

		public InactivityTimeout(long interval, Action action)
		{
			this.interval = interval;
			this.action = action;
		}
		public long getInterval() {
			return interval;
		}
		public Action getAction() {
			return action;
		}
		public boolean isDone() {
			return done;
		}
		public void setDone(boolean done) {
			this.done = done;
		}
	}

	/**
	 * @param totInactiveTime
	 * @return time to next inactivity interval that has not already been reached
	 */
	private long timeToNextInactivityTimeout(long totInactiveTime)
	{
		long bestInterval = Long.MAX_VALUE;
		Enumeration e = timeouts.elements();
		while(e.hasMoreElements()) {
			InactivityTimeout timeout = (InactivityTimeout)e.nextElement();
			if (timeout.getInterval() > totInactiveTime && timeout.getInterval() < bestInterval)
				bestInterval = timeout.getInterval();
		}
		return bestInterval - totInactiveTime;
	}
	
	/**
	 *  Set so that all timeouts are no longer done
	 */
	private void resetInactivityTimeouts()
	{
		Enumeration e = timeouts.elements();
		while(e.hasMoreElements()) {
			InactivityTimeout timeout = (InactivityTimeout)e.nextElement();
			timeout.setDone(false);
		}
	}
	
	private void activateInactivityTimeouts(long totInactiveTime)
	{
		Enumeration e = timeouts.elements();
		while(e.hasMoreElements()) {
			InactivityTimeout timeout = (InactivityTimeout)e.nextElement();
			// The done flag stops a timeout from firing again until resetInactivityTimeouts clears
			// it.
			if (timeout.getInterval() <= totInactiveTime && !timeout.isDone()) {
				try {
					timeout.getAction().clicked(null);
				} catch (Exception exception) {
					Log.exception(this, exception);
				}
				timeout.setDone(true);
			}
		}
	}

	public void sizeChanged(Point newSize)
	{
	}

	/**
	 * @return false to indicate low priority for this "global" timeout
	 */
	public boolean eventForApplication(Event event, ApplicationCanvas applicationCanvas) {
		reset();
		return false;
	}

	public void hideNotify() {
	}

	public void showNotify() {
	}
}
