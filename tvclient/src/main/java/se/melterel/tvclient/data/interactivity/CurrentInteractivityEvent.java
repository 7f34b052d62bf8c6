package se.melterel.tvclient.data.interactivity;

import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * This is a class wrapping the current IneractivityEvent, 
 * servers as observable for multiple views and also some logic
 * to time themselves.
 * 
 */
public class CurrentInteractivityEvent 
{
	public static final String INTERACTIVITY_DONE = "INTERACTIVITY_DONE";

	// The OneInteractivity we are currently in
	private OneInteractivity currentBannerInteractivityContext; 
	private OneInteractivity currentOtherInteractivityContext; 
	
	// The InteractivityEvent currently being displayed 
	private ObserverableInteractivityEvent currentInteractivityEvent = new ObserverableInteractivityEvent();
	
	// For time out events.
	private Thread timerThread;  
	private long timerStart;
	/**
	 * Milliseconds the current event has been shown across timer runs. It is written by stopTimer
	 * and the timer thread, and reset to 0 only by timeout().
	 */
	int beenVisibleTime;
	/**
	 * Seconds, taken from the first event of the last banner context. Non-banner contexts leave it
	 * unchanged.
	 */
	private int duration;
	
	/**
	 * The Observer who want to eg. update a view 
	 */	
	public void observerve(Observer o)
	{
		currentInteractivityEvent.addObserver(o);
	}
	
	/**
	 * @return InteractivityEvent if any event currently set in context, otherwise null
	 */
	public InteractivityEvent get()
	{
		return currentInteractivityEvent.getEvent();
	}

	public ObserverableInteractivityEvent getObservable()
	{
		return currentInteractivityEvent;
	}

	
	/**
	 * Sets the banner or non banner context and makes its first event the current one.
	 */
	public void setCurrentInteractivityContext(OneInteractivity oneInteractivity)
	{
		// A null context is ignored, and the previous event stays current.
		if(oneInteractivity == null )
		{
			return;
		}
		Log.log(Log.INTERACTIVITY, "Processing current interactivity context: " + oneInteractivity + " is containing banner/blank: " + oneInteractivity.isContainingBannerOrBlank());
		if(oneInteractivity.isContainingBannerOrBlank())
		{
			currentBannerInteractivityContext = oneInteractivity;
			InteractivityEvent eventToGoTo = currentBannerInteractivityContext.getFirstEventToExecute();
			
			// store the duration
			duration = eventToGoTo.getDuration();
			
			currentInteractivityEvent.setEvent(eventToGoTo);
		}
		else
		{
			currentOtherInteractivityContext = oneInteractivity;
			currentInteractivityEvent.setEvent(oneInteractivity.getFirstEventToExecute());
			
		}
	}

	/**
	 * If the current event happens to exist in the banner version of <interactivity> context
	 */
	public boolean isCurrentInteractivityContextBanner()
	{
		InteractivityEvent event = currentInteractivityEvent.getEvent();
		// Requires a banner context to have been set first.
		return (currentBannerInteractivityContext.getEvents().indexOf(event) != -1) ? true : false;
	}

	/**
	 * Makes the form event with the given id in the banner context the current event.
	 */
	public void activateBannerContextEvent(String eventId)
	{
		InteractivityEvent event = currentBannerInteractivityContext.getEvent(eventId);
		if(event != null)
		{
			// Only form events are switched to. Other types leave the current event as it is.
			if("form".equals(event.getType()))
			{
				Log.log(Log.INTERACTIVITY, "Going to form in banner <interactivity> context: " + event);
				
				currentInteractivityEvent.setEvent(event);
			}
		}
	}
	
	/**
	 * Makes the form event with the given id in the non banner context the current event.
	 */
	public void activateOtherContextEvent(String eventId)
	{
		InteractivityEvent event = currentOtherInteractivityContext.getEvent(eventId);
		if(event != null)
		{
			if("form".equals(event.getType()))
			{
				Log.log(Log.INTERACTIVITY, "Going to form in non banner <interactivity> context: " + event);
				currentInteractivityEvent.setEvent(event);
			}
		}
	}
	
	/**
	 * Starts a timer thread for the part of the duration that has not been visible yet.
	 * When it runs out, the current event is cleared and INTERACTIVITY_DONE is posted.
	 */
	public synchronized void startTimer()
	{
		// Does nothing if a timer is running or there is no event. Example: duration 10 and
		// beenVisibleTime 4000 give a 6000 ms wait. If waitTime is 0 or less, no thread starts and
		// the event does not time out.
		if(timerThread == null && currentInteractivityEvent.getEvent() != null)
		{
			final long waitTime = duration * 1000 - beenVisibleTime;
			Log.log(Log.INTERACTIVITY_TIMER, "START with been visible " + beenVisibleTime + " and " + waitTime  +" ms left of duration " + duration + ": " + currentInteractivityEvent);
			
			if(waitTime > 0)
			{
				timerThread = new Thread()
				{
					public void run()
					{
						// An interrupt comes from stopTimer, which keeps the elapsed time, so a
						// later startTimer waits only for the remainder.
						try
						{
							Thread.sleep(waitTime);
							synchronized (CurrentInteractivityEvent.this)
							{
								// A timer stopped meanwhile leaves the event to the one started
								// after it.
								if (timerThread != this)
									return;
								beenVisibleTime += waitTime;
							}
							timeout();
						}
						catch (InterruptedException exc)
						{
						}
						catch (Throwable t)
						{
							Log.exception(this, t);
						}
					}
				};
				timerStart = Utils.currentTimeMillis();
				timerThread.start();
			}
		}
	}
	
	/**
	 * Stop the invoked timer from proceeding.
	 */
	public synchronized void stopTimer()
	{
		if(timerThread != null)
		{
			timerThread.interrupt();
			// remember how long the event has been visible so far, before a later startTimer reads
			// it; cleared at once so startTimer can start a new thread even before the interrupted
			// one has finished.
			beenVisibleTime += Utils.currentTimeMillis() - timerStart;
			timerThread = null;
			
			Log.log(Log.INTERACTIVITY_TIMER, " STOP: " + currentInteractivityEvent);
		}
	}
	
	/**
	 * Runs on the timer thread, not under this object's lock. It clears the event, notifying
	 * observers synchronously, before INTERACTIVITY_DONE is posted.
	 */
	final void timeout()
	{
		Log.log(Log.INTERACTIVITY_TIMER, " TIMEOUT: " + currentInteractivityEvent);
		
		timerThread = null;
		beenVisibleTime = 0;
		
		currentInteractivityEvent.setEvent(null);
		NotificationCenter.defaultCenter().postNotification(new Notification(INTERACTIVITY_DONE, null));
	}
	
	/**
	 * Nested class to server as both observable to observers like views.
	 * 
	 */
	public static class ObserverableInteractivityEvent extends ObservableData
	{
		public InteractivityEvent event;
		
		public InteractivityEvent getEvent()
		{
			return event;
		}
		public void setEvent(InteractivityEvent fullScreenEvent)
		{
			this.event = fullScreenEvent;
			// Observers are notified on every set, including null and the same event.
			notifyObserversSync();
		}
		
		public String toString()
		{
			return (event != null) ? event.toString() : super.toString();
		}
	}
}
