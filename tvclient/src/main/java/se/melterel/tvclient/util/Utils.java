package se.melterel.tvclient.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Config;
import se.melterel.tvclient.data.Content;

public class Utils 
{
	/**
	 * One switch day (the last Sunday) per year from 2006. The index is taken modulo 28, the
	 * calendar's cycle up to 2099, so 2034 reuses the 2006 entry.
	 */
	public static int [] march = {26, 25, 30, 29, 28, 27, 25, 31, 30, 29, 27, 26, 25, 31, 29, 28, 27, 26, 31, 30, 29, 28, 26, 25, 31, 30, 28, 27};
	public static int [] octob = {29, 28, 26, 25, 31, 30, 28, 27, 26, 25, 30, 29, 28, 27, 25, 31, 30, 29, 27, 26, 25, 31, 29, 28, 27, 26, 31, 30};

	/**
	 * Get the server time.
	 */
	public static Date getTime()
	{
		// The server time is the local clock minus the configured difference, so a positive
		// difference means the local clock is ahead.
		long diff = ServiceRegistry.instance().getDataProvider().getConfig().getServerLocalTimeDiff();
		return new Date(System.currentTimeMillis() - diff); 
	}
	
	/**
	 * Get time in Milliseconds from the server time.
	 */
	public static long currentTimeMillis()
	{
		long diff = ServiceRegistry.instance().getDataProvider().getConfig().getServerLocalTimeDiff();
		return System.currentTimeMillis() - diff;
	}
	
	/** 
	 * Return the server time as a local Calendar.
	 * 
	 * @return server time as a local Calendar
	 */
	public static Calendar getDate()
	{
		return getDate(getTime());
	}
	
	/**
	 * Returns the time in milliseconds at the beginning of the local day, 00:00:00.000
	 * @param day
	 */
	public static long getMillisAtBeginningOfDay(Date day)
	{
		long time = day.getTime();
		// The local clock is the time plus the zone's offset, plus 3,600,000 during daylight
		// savings (getDate). Truncating the local clock to a multiple of 86,400,000 gives local
		// midnight, e.g. 90,000,000 becomes 86,400,000; the difference is then taken off again.
		long difference = getDate(day).getTime().getTime() - time
				+ TimeZone.getTimeZone(ServiceRegistry.instance().getDataProvider().getConfig().getTimeZone()).getRawOffset();
		time += difference;
		time = time - (time % 86400000);
		time -= difference;
		
		return time;
	}
	
	/**
	 * Returns the time in milliseconds at the end of the local day, 23:59:59.000
	 * @param day
	 */
	public static long getMillisAtEndOfDay(Date day)
	{
		long time = getMillisAtBeginningOfDay(day);
		// 86,400,000 - 1,000 = 86,399,000 ms after the start of the day, which is 23:59:59.000.
		time += 86400000 - 1000;
		return time;
	}
	
	/** 
	 * Return the given time as a Calendar in the configured time zone,
	 * moved one hour forward during daylight savings.
	 * 
	 * @return local Calendar for the given time
	 */
	public static Calendar getDate(Date d) {
		Config config = ServiceRegistry.instance().getDataProvider().getConfig();
		Calendar localCal = Calendar.getInstance(TimeZone.getTimeZone(config.getTimeZone()));
		localCal.setTime(d);
		// Check daylight savings
		// switch days are listed per year starting 2006 and compared by day only
		boolean daylightSavings = false;
		switch(localCal.get(Calendar.MONTH))
		{
		// jan
		case Calendar.JANUARY:
		// feb
		case Calendar.FEBRUARY:
		// nov
		case Calendar.NOVEMBER:
		// dec
		case Calendar.DECEMBER:
			break;
		// mar
		case Calendar.MARCH:
		{
			try
			{
				// Switch days are compared by day of month only, so the whole switch day counts as
				// daylight savings. A year before 2006 gives a negative index, which throws; the
				// exception is logged and daylightSavings stays false.
				if(localCal.get(Calendar.DAY_OF_MONTH) >= march[( localCal.get(Calendar.YEAR) - 2006 ) % 28] )
				{
					daylightSavings = true;
					break;
				}
				daylightSavings = false;
			}
			catch (Exception e) {
				Log.exception(Utils.class,e);
			}
			break;
		}
		// apr,may,jun,jul,augu,sep
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
		{
			daylightSavings = true;
			break;
		}
		// okt
		case Calendar.OCTOBER:
		{
			try
			{
				// In October, only the days before the switch day count as daylight savings.
				if(localCal.get(Calendar.DAY_OF_MONTH) < octob[( localCal.get(Calendar.YEAR) - 2006 ) % 28])
				{
					daylightSavings = true;
					break;
				}
				daylightSavings = false;
			}
			catch (Exception e) 
			{
				Log.exception(Utils.class,e);
			}
		}
		}
		if(daylightSavings)
		{
			// The shift is applied to the instant, so every field read later and getTime() are one
			// hour after d.
			localCal.setTime(new Date(d.getTime() + 3600000));
		}
		
		return localCal;
	}
	
	/**
	 * Sorts in place. Elements swap only when strictly less, so equal elements keep their order.
	 * With 0 or 1 elements, nothing happens.
	 */
	public static void bubbleSort(Vector v, Comparator comp)
	{
		int n = v.size();
		for (int i = 0; i < n-1; i++) {
			for (int j = 0; j < n-1-i; j++) {
				if (comp.lessThan(
						v.elementAt(j+1), 
						v.elementAt(j))) {
					Object tmp = v.elementAt(j);
					v.setElementAt(
							v.elementAt(j+1),
							j);
					v.setElementAt(
							tmp,
							j+1);
				}
			}
		}
	}
	
	public interface Comparator 
	{
		public boolean lessThan(Object a, Object b);
	}
	
	
	
	
	public static class ContentOrderComparator implements Utils.Comparator
	{
		public boolean lessThan(Object a, Object b) {
			return ((Content)a).getOrder() < ((Content)b).getOrder();
		}
	}
	
	
	public static String urlEncodeString(String urlString)
	{	
		// getBytes uses the platform default encoding.
		byte [] temp = urlString.getBytes();
		int size = temp.length;		
		StringBuffer buffer = new StringBuffer(size);
		for(int i = 0; i < size; i++ )
		{
			byte test = temp[i];
			switch (test) 
			{
				case (byte)' ' : buffer.append("%20");	break;
				case (byte)'"' : buffer.append("%22");	break;
				case (byte)'#' : buffer.append("%23");	break;
				case (byte)'$' : buffer.append("%24");	break;
				case (byte)'%' : buffer.append("%25");	break;
				case (byte)'&' : buffer.append("%26");	break;
				case (byte)'+' : buffer.append("%2B");	break;
				case (byte)',' : buffer.append("%2C");	break;
				case (byte)'/' : buffer.append("%2F");	break;
				case (byte)':' : buffer.append("%3A");	break;
				case (byte)';' : buffer.append("%3B");	break;
				case (byte)'<' : buffer.append("%3C");	break;
				case (byte)'=' : buffer.append("%3D");	break;
				case (byte)'>' : buffer.append("%3E");	break;
				case (byte)'?' : buffer.append("%3F");	break;
				case (byte)'@' : buffer.append("%40");	break;
				case (byte)'[' : buffer.append("%5B");	break;
				case (byte)'\\': buffer.append("%5C");	break;
				case (byte)']' : buffer.append("%5D");	break;
				case (byte)'^' : buffer.append("%5E");	break;
				case (byte)'`' : buffer.append("%60");	break;	
				case (byte)'{' : buffer.append("%7B"); break;
				case (byte)'|' : buffer.append("%7C"); break;
				case (byte)'}' : buffer.append("%7D"); break;
				case (byte)'~' : buffer.append("%7E"); break;
				
				default:
				{
					// encode control characters, DEL and non-ASCII bytes as two hex digits
					if(test < 32 || test >= 127 )			
					{
						int value = test & 0xFF;
						buffer.append('%');
						if(value < 16)
						{
							buffer.append('0');
						}
						buffer.append(Integer.toHexString(value));
					}
					// copy the symbol
					else
					{
						buffer.append((char)test);
					}
				}
			}
		}
		String res = buffer.toString();
		buffer = null;
		return res;
	}
	
	/*
	 * Used for safe appending of parameters to url
	 */
	public static StringBuffer urlAppendParameter(String url, String name, String value)
	{
		StringBuffer sb = new StringBuffer(url);
		// An empty name or value returns an unchanged copy of url. A null name or value throws.
		// The value is appended without encoding.
		if(name.length() > 0 && value.length() > 0)
		{
			sb.ensureCapacity(url.length()+name.length()+value.length());
			char separator = '?';
			if(url.lastIndexOf('?')>=0)
			{
				separator = '&';
			}
			sb.append(separator);
			sb.append(name);
			sb.append("=");
			sb.append(value);	
		}
		return sb;
	}
	
	/*
	 * Used for safe appending to existing StringBuffer only!
	 */
	public static StringBuffer urlAppendParameter(StringBuffer stringBuffer, String name, String value)
	{
		// The buffer is copied to a String on every call to look for an earlier '?'.
		if(name != null && name.length() > 0 && value != null && value.length() > 0)
		{
			char separator = '?';
			if(stringBuffer.toString().lastIndexOf('?')>=0)
			{
				separator = '&';
			}
			stringBuffer.append(separator);
			stringBuffer.append(name);
			stringBuffer.append("=");
			stringBuffer.append(value);	
		}
		return stringBuffer;
	}	
	
	/**
	 * Returns false if either array is null, even when both are.
	 */
	public static boolean isEqual(byte[] a, byte[] b)
	{
		if (a == null || b == null)
			return false;

		if (a.length != b.length)
			return false;

		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return false;
		return true;
	}

    public static boolean isEqual(int[] a, int[] b)
    {
	if ( a == null || b == null )
	    return false;

	if ( a.length != b.length )
	    return false;

	for ( int i = 0; i < a.length; i++ )
	    if ( a[i] != b[i] )
		return false;
	return true;   
    }

    public static boolean isEqual(Integer[] a, Integer[] b)
    {
	if ( a == null || b == null )
	    return false;

	if ( a.length != b.length )
	    return false;

	for ( int i = 0; i < a.length; i++ )
	    if ( !a[i].equals(b[i]) )
		return false;
	return true;   
    }
	
	public static Vector returnCopyOf(Vector oldVector)
	{
		Vector newVector = new Vector(oldVector.size());
		Enumeration e = oldVector.elements();
		// Shallow copy: both vectors hold the same element objects.
		while(e.hasMoreElements()){newVector.addElement(e.nextElement());}
		return newVector;  
	}
	
	public static Vector returnCopyOfChannelVector(Vector oldVector)
	{
		Vector newVector = new Vector(oldVector.size());
		Enumeration e = oldVector.elements();
		// Throws ClassCastException if an element is not a Channel.
		while(e.hasMoreElements()){Channel c = (Channel)e.nextElement(); newVector.addElement(new Channel(c));}
		return newVector;
	}
	
	public static boolean isContainingIdenticalData(Vector v1, Vector v2)
	{
		if(v1 == null || v2 == null)
		{
			return false;
		}
		
		if(v1.size() != v2.size())
		{
			return false;
		}
		
		for(int i = 0; i < v1.size(); i++)
		{
			// Compares references, not equals().
			if(v1.elementAt(i) != v2.elementAt(i))
		    {
				return false;
		    }
		}
		
		return true;
	}
	
	public static boolean isContainingEqualData(Vector v1, Vector v2)
	{
		if(v1 == null || v2 == null)
		{
			return false;
		}
		
		if(v1.size() != v2.size())
		{
			return false;
		}
		
		for(int i = 0; i < v1.size(); i++)
		{
			if(!v1.elementAt(i).equals(v2.elementAt(i)))
		    {
				return false;
		    }
		}
		
		return true;
	}
	
	public static String getFormatedTime(Date time)
	{
		// Uses getDate, so during daylight savings the hour includes the one-hour shift. Both
		// parts are zero padded, e.g. "09:05".
		Calendar localCal = getDate(time);
		String formatedString = null;
		String hour = Integer.toString(localCal.get(Calendar.HOUR_OF_DAY));
		if(hour.length() < 2)
		{
			hour = "0" + hour;
		}
					
		String minute = Integer.toString(localCal.get(Calendar.MINUTE));
		if(minute.length() < 2)
		{
			minute = "0" + minute;
		}
		
		formatedString = hour + ":" + minute;
		
		return formatedString;
	}
	
	/*
	 * Returns Integer >= 0 representing certain number keys on keypad and -1 as error code
	 */
	public static int getNumberKey(int keyCode)
	{
		int numberKeyPressed = -1;
		switch (keyCode) {
		case '0':
			numberKeyPressed = 0;
			break;
		case '1':
			numberKeyPressed = 1;
			break;
		case '2':
			numberKeyPressed = 2;
			break;
		case '3':
			numberKeyPressed = 3;
			break;
		case '4':
			numberKeyPressed = 4;
			break;
		case '5':
			numberKeyPressed = 5;
			break;
		case '6':
			numberKeyPressed = 6;
			break;
		case '7':
			numberKeyPressed = 7;
			break;
		case '8':
			numberKeyPressed = 8;
			break;
		case '9':
			numberKeyPressed = 9;
			break;
		default:
			numberKeyPressed = -1;
			break;
		}
		
		return numberKeyPressed;
	}
	
	public static void sleep(long tm)
	{
		try
		{
			// An interrupt is logged and swallowed, and the caller never sees the interrupted
			// status.
			Thread.sleep(tm);
		}
		catch(InterruptedException e)
		{
			Log.exception(Utils.class,e);
		}
	}
}
