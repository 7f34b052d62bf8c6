package se.melterel.tvclient.data.interactivity;

import java.util.Vector;

import se.melterel.tvclient.util.Log;

public class OneInteractivity {

	private Vector events;
	private String firstEventId = null;
	
	public OneInteractivity() 
	{
		events = new Vector();
	}
	
	/**
	 * Removes the event with the speciefied id and returns true.
	 * If the event does not exist it returns false to inform the caller.
	 */
	public boolean removeEvent(String eventId)
	{
		if(eventId != null)
		{
			for(int i = 0; i < events.size(); i++)
			{
				// Only the first event with this id is removed. Every event must have a non-null
				// id.
				if(((InteractivityEvent)events.elementAt(i)).getId().equals(eventId))
				{
					events.removeElementAt(i);
					Log.log(Log.INTERACTIVITY, "Removed event with id: '" + eventId + "'");
					return true;
				}
			}
		}
		
		Log.log(Log.INTERACTIVITY, "Failed to remove event with id: '" + eventId + "'");
		return false;
	}
	
	/**
	 * Returns true if the interactivity contains an event with screen="split" of type image,
	 * or an event of type blank.
	 */
	public boolean isContainingBannerOrBlank()
	{
		if(events != null)
		{
			for(int i = 0; i < events.size(); i++)
			{
				// A split-screen image or a "blank" type marks a banner context. The raw type is
				// compared here, so unknown types that getValidInteractionType maps to blank do
				// not count.
				if(	("split".equals( ((InteractivityEvent) events.elementAt(i)).getScreensize() ) && 
					"image".equals( ((InteractivityEvent) events.elementAt(i)).getType() )) || "blank".equals(((InteractivityEvent) events.elementAt(i)).getType()))
				{
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	public Vector getEvents()
	{
		return events;
	}
	
	/**
	 * Empties each event's view list but keeps the events themselves.
	 */
	public void removeEvents()
	{
		for(int i = 0; i < events.size();i++)
		{
			InteractivityEvent e = (InteractivityEvent)events.elementAt(i);
			e.removeEvent();
		}
	}
	
	public void addEvent(InteractivityEvent e)
	{
		events.addElement(e);
	}
	
	/**
	 * Prefers the event named by setFirstEvent. If that id is unset or not found, it falls back to
	 * the first added event. Returns null when there are no events.
	 */
	public InteractivityEvent getFirstEventToExecute()
	{
		if(firstEventId != null)
		{
			InteractivityEvent e = getEvent(firstEventId);
			if(e != null)
			{
				return e;
			}
		}

		if(events != null && events.size() > 0)
		{
			return (InteractivityEvent)events.elementAt(0);
		}
		
		Log.log(Log.INTERACTIVITY | Log.ERROR, "Failed to get first event.");
		
		return null;
	}
	
	/**
	 * Sets the id of the event to execute first.
	 */
	public void setFirstEvent(String eventId)
	{
		firstEventId = eventId;
	}
	
	public InteractivityEvent getEvent(String eventId)
	{
		if(events != null)
		{
			for(int i = 0; i < events.size(); i++)
			{
				// A null eventId matches nothing, so null is returned and a failure is logged.
				if(((InteractivityEvent)events.elementAt(i)).getId().equals(eventId))
				{
					return (InteractivityEvent) events.elementAt(i);
				}
			}
		}
		
		Log.log(Log.INTERACTIVITY | Log.ERROR, "Failed to get event with id: '" + eventId + "'");
		
		return null;
	}
	
	public String toString()
	{
		return "First event: \"" + firstEventId + "\" all events " + events; 
	}
}
