/*
 * Holds one interactivity event as parsed data: its id, type, screen size, the id of the event to
 * follow, a duration and a vector of views. The duration starts at 0 and is read by
 * CurrentInteractivityEvent as seconds, multiplied by 1000 for its timer. removeEvent empties the
 * current view vector in place, while setEventViews replaces the reference with the caller's
 * vector.
 */
package se.melterel.tvclient.data.interactivity;

import java.util.Vector;

/**
 * Class for interactivity event data
 */
public class InteractivityEvent 
{
	private String id;
	private String type;
	private String screensize;
	private String nextEvent = null;
	private int duration = 0;

	private Vector eventViews; 

	public InteractivityEvent() 
	{
		eventViews = new Vector();
	}

	public void removeEvent()
	{
		eventViews.removeAllElements();
	}

	/**
	 * Needs type set beforehand, as equals is called on it; a type of "video" comes back as
	 * "blank".
	 */
	public String getValidInteractionType() 
	{
		// anything other than image or form is treated as blank
		return (this.type.equals("image")||this.type.equals("form"))?this.type : "blank";
	}

	public void setEventViews(Vector v) 
	{
		eventViews = v; 
	}
	
	public Vector getEventViews() 
	{ 
		return eventViews;
	} 

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
	    this.type = type;
	}

	public String getScreensize()
	{
		return screensize;
	}
	public void setScreensize(String screensize)
	{
	   	this.screensize = screensize;
	}
	
	public String getNextEvent()
	{
		return nextEvent;
	}
	
	public void setNextEvent(String nextEvent)
	{
	   	this.nextEvent = nextEvent;
	}
		
	public String toString()
	{
		return "Event id:" +  getId() + " type: " + getType() + " duration: " + getDuration() + " next: " + getNextEvent() + " size: " + getScreensize();
	}
}
