/*
 * Collects the startup and exit slides of a slideshow response into two lists, building each slide
 * from its order, src and duration attributes. An optional group id on the root element is kept as
 * well. When the closing slide_show_info tag arrives, both lists are sorted by ascending order and
 * handed, with the group id, to the shared slideshow store. If the document ends first, nothing is
 * stored. Errors are logged and end the parse.
 */
package se.melterel.tvclient.network.protocols.vfe;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Slideshow;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

public class VfeSlideshowProtocol extends Protocol
{
	public static final int TAG_UNKNOWN = 		0;
	public static final int TAG_SLIDESHOW = 	1;
	public static final int TAG_ERROR = 		2;
	public static final int TAG_START_IMAGE = 	3;
	public static final int TAG_END_IMAGE = 	4;


	/**
	 * Holds the slides from startImage elements until the closing root tag, when they are sorted
	 * and stored.
	 */
	private Vector dirtyStartupSlides = new Vector();
	private Vector dirtyExitSlides = new Vector();
	/**
	 * Stays -1 unless the root element carries a non-empty group_id.
	 */
	private int slideshowGroupId = -1;
	
	/**
	 * A non-numeric or missing order or duration is logged and leaves that field as the new Slide
	 * set it, so one bad attribute does not drop the slide.
	 */
	private Slideshow.Slide createSlide(String order, String url, String duration)
	{
		Slideshow.Slide slide = new Slideshow.Slide();
		
		try
		{
			slide.order = Integer.parseInt(order);
		}
		catch (Exception e)
		{
			Log.exception(this, e);
		}
		
		// An empty src is stored as null, the same as a missing one.
		if (url == null || url.equals(""))
			slide.url = null;
		else
			slide.url = url;
		
		try
		{
			slide.duration = Integer.parseInt(duration);
		}
		catch (Exception e)
		{
			Log.exception(this, e);
		}
		
		return slide;
	}
	
	public void parse(XmlPullParser parser)
	{
		try
		{
			int tag = TAG_UNKNOWN;
			boolean finished = false;
			
		
			int eventType = parser.getEventType();
			do
			{
				switch(eventType)
				{
				case XmlPullParser.START_TAG:
					// Check type of tag
					String tagName = parser.getName();
					
					if("slide_show_info".equals(tagName))
					{
						// The slideshow group id is optional; parse it if it exists
						
						String groupId = parser.getAttributeValue(null, "group_id");
						if (groupId != null && !"".equals(groupId))
						{
							Log.log(Log.INFO | Log.SLIDESHOW_PARSING, "Parsed group_id@SLIDESHOW: " + groupId);
							// A non-numeric group_id throws out of the loop to the outer catch, so
							// the parse ends and no slides are stored.
							slideshowGroupId = Integer.parseInt(groupId);
						}
						
						tag = TAG_SLIDESHOW;
					}
					else if("error".equals(tagName))
					{
						String code = parser.getAttributeValue(null, "code");
						String description = parser.getAttributeValue(null, "description");
						Log.log(Log.ERROR | Log.SLIDESHOW_PARSING, "Received error tag code=\"" + code + "\" description=\"" + description + "\"");
						tag = TAG_ERROR;
					}
					else if( "startImage".equals(tagName) )
					{
						String order = parser.getAttributeValue(null, "order");
						String src = parser.getAttributeValue(null, "src");
						String duration = parser.getAttributeValue(null, "duration");
						
						Slideshow.Slide s = createSlide(order, src, duration);

						Log.log(Log.SLIDESHOW_PARSING, "Parsed startup-slide: " + s.toString());
						
						dirtyStartupSlides.addElement(s);
						
						tag = TAG_START_IMAGE;
					}
					else if( "endImage".equals(tagName) )
					{						
						String order = parser.getAttributeValue(null, "order");
						String src = parser.getAttributeValue(null, "src");
						String duration = parser.getAttributeValue(null, "duration");
						
						Slideshow.Slide s = createSlide(order, src, duration);

						Log.log(Log.SLIDESHOW_PARSING, "Parsed startup-slide: " + s.toString());
						
						// Slides from endImage elements go to the exit list but are otherwise
						// handled like startImage slides.
						dirtyExitSlides.addElement(s);
						
						tag = TAG_START_IMAGE;
					}
					else
					{
						Log.log(Log.WARNING | Log.SLIDESHOW_PARSING, "Unknown tag: " + tagName);
						tag = TAG_UNKNOWN;
					}
					break;
	
				case XmlPullParser.END_TAG:
				{
					String name = parser.getName();
					
					if(name.equals("slide_show_info"))
					{
						// Parsing done
						finished = true;
						
						// Sort the result (according to order)
						Utils.bubbleSort(dirtyStartupSlides, new Utils.Comparator()
						{
							public boolean lessThan(Object left, Object right)
							{
								return ((Slideshow.Slide)left).order < ((Slideshow.Slide)right).order;
							}
						});

						Utils.bubbleSort(dirtyExitSlides, new Utils.Comparator()
						{
							public boolean lessThan(Object left, Object right)
							{
								return ((Slideshow.Slide)left).order < ((Slideshow.Slide)right).order;
							}
						});
						
						// Both lists are passed on already sorted, together with the group id, or
						// -1 if none was given.
						ServiceRegistry.instance().getDataProvider().getSlideShow().setParsedSlides(slideshowGroupId, dirtyStartupSlides, dirtyExitSlides);
					}
					
					tag = TAG_UNKNOWN;
					break;
				}
				case XmlPullParser.TEXT:
				{			
					switch(tag)
					{
					case TAG_ERROR:
						break;
					}					
					break;
				}
				default:
				}
				// Once finished, next() is not called again, so the parser is left on the closing
				// root tag.
				if(!finished)
					eventType = parser.next();
			}
			while(eventType != XmlPullParser.END_DOCUMENT && !finished);
		}
		catch (XmlPullParserException e)
		{
			Log.exception(this, e);
		}
		catch (Exception e)
		{
			Log.exception(this, e);
		}
	}
}
