package se.melterel.tvclient.network.protocols;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

/**
 * Collection of static "globally useful" parsing methods.
 */
public class UserDialogParser {

	/**
	 * Returns a rectangle corresponding to the ViewBox "x1 y1 x2 y2" defined in
	 * the SVG file.
	 * @param viewBox String as defined in the SVG file
	 * @return A rectangle with metrics corresponding to the String.
	 */
	public static Rect parseSvgViewBox(String viewBox) {

		int x1=0;
		int y1=0;
		int x2=0;
		int y2=0;

		try {
			// Tokens are split at single spaces, so the string needs at least four of them. A
			// doubled space yields an empty token, which fails to parse.
			Vector v = splitString(viewBox);
			
			x1 = Integer.parseInt((String)v.elementAt(0));
			y1 = Integer.parseInt((String)v.elementAt(1));
			x2 = Integer.parseInt((String)v.elementAt(2));
			y2 = Integer.parseInt((String)v.elementAt(3));

		} catch (NumberFormatException e) {
			Log.log(Log.EXCEPTION, "Svg viewbox parse exception: "+e.getMessage());
		} catch (ArrayIndexOutOfBoundsException e) {
			// fewer than four values
			Log.log(Log.EXCEPTION, "Svg viewbox parse exception: "+e.getMessage());
		}
		// x2 and y2 are treated as the far corner, so "10 20 110 70" gives a Rect at (10, 20)
		// sized 100 by 50. On a parse failure, values read before the bad token keep their numbers
		// and the rest stay 0.
		return new Rect(x1, y1, x2-x1, y2-y1);
	}
	
	
	/**
	 * Returns a vector containing the button "parameters"
	 * @param id the string containing the button id
	 * @return A vector with String values as parsed from the parameter
	 * "id". used by (at least) the button. With the leading action id
	 * removed. 
	 */
	public static Vector getButtonIdParameters(String id) {
		
		int where = 0;
		int stop = 0;
		String p;
		Vector v = new Vector();
		
		// Splits at every '.'. Text with no '.' yields a single element, which is dropped below,
		// leaving an empty vector.
		while (true) {
			stop = id.indexOf('.', where);
			if (stop==-1) {
				p = id.substring(where, id.length());
				v.addElement(p);
				break;
			}
						
			p = id.substring(where, stop);
			v.addElement(p);
			where = stop+1;			
		}
		
		if(v.size()>0) {
			String lastString = (String)v.elementAt(v.size()-1);
			// Only the last parameter is cut at its first '-', so "7.a.b-3" returns ["a", "b"].
			int dashPosition = lastString.indexOf("-");
			if(dashPosition != -1) {
				String lastParameter = lastString.substring(0, dashPosition);
				v.removeElementAt(v.size()-1);
				v.addElement(lastParameter);
			}			
			// The loop always adds at least one element, and removing the first one drops the
			// leading action id.
			v.removeElementAt(0);
		}
		
		return v;
	}
	
	
	/**
	 * Returns a vector containing substrings of the originial string, split
	 * at each ' ' character encountered.
	 * @param list String to be processed
	 * @return A vector with String values as parsed from list
	 */
	public static Vector splitString(String list) {
		
		int where = 0;
		int stop = 0;
		String p;
		Vector v = new Vector();
		
		// Every space is a separator, so leading, trailing or repeated spaces produce empty
		// strings. An empty input gives a vector holding one empty string.
		while (true) {
			stop = list.indexOf(' ', where);
			if (stop==-1) {
				p = list.substring(where, list.length());
				v.addElement(p);
				break;
			}
			p = list.substring(where, stop);
			v.addElement(p);
			where = stop+1;			
		}
		
		return v;
	}
	
	
	
	/**
	 * Returns the input vector of "x,y" strings as a vector of
	 * Points, relative to a reference frame rect.
	 * @param stringVector the vector of Strings to be converted to
	 * Points
	 * @param referenceFrame the refence frame this string points
	 * relative to
	 * @return A Vector with the Points parsed out of the
	 * above vector of Strings.
	 */	
	public static Vector splitStringToPoints(Vector stringVector, Rect referenceFrame) {
		
		Vector pointVector = new Vector();
		String strPoint=null;
		int stop = 0;
		int x=0;
		int y=0;

		
		if(stringVector != null) {
			for(int i=0;i<stringVector.size();i++) {
				strPoint = (String)stringVector.elementAt(i);
				stop = 0;
				x=0;
				y=0;

				if(strPoint != null) {
					// Each string is split at its first ','. A string with no comma adds no point.
					stop = strPoint.indexOf(',', 0);
				}
				if(stop != -1) {
					String strX = strPoint.substring(0, stop);
					String strY = strPoint.substring(stop+1); 
					
					if(strX != null && strY != null) {
						try {
							// An empty coordinate stays 0. A trailing non-digit means a unit,
							// resolved against the frame's width or height. Unlike parseFrame, the
							// frame's x and y are not subtracted, so with width 200 the string
							// "50%,10" gives (100, 10).
							if(strX.length()>0) {
								if(!Character.isDigit(strX.charAt(strX.length()-1))) {
									x = parseNumberWithUnit(strX, referenceFrame.width);
								} else {
									x = Integer.parseInt(strX);							
								}
							}
							if(strY.length()>0) {
								if(!Character.isDigit(strY.charAt(strY.length()-1))) {
									y = parseNumberWithUnit(strY, referenceFrame.height);
								} else {
									y = Integer.parseInt(strY);						
								}
							}
							Point p = new Point(x, y);
							pointVector.addElement(p);
							
						} catch (NumberFormatException e) {
							// A bad number drops the whole point, so the result can be shorter
							// than the input.
							Log.log(Log.EXCEPTION, "oops... bad format: "+e.getMessage());
						}
					}
				}
			}
		}
		return pointVector;		
	}
	
	
	/**
	 * Used to parse digits followed by a unit, ie '%' in numbers
	 * like "37%", or "px".
	 * @param stringToParse The string with digits and units
	 * @param referenceNumber The reference number, to which the
	 * parsed (and percentage-ized, if applicable) value is referred
	 * @return The parsed number, or 0 if it could not be parsed
	 */
	public static int parseNumberWithUnit(String stringToParse, int referenceNumber) {
		
		int parsedValue = 0;
		// Any suffix other than "%" or "px", and any unparsable number, yields 0.
		if(stringToParse.endsWith("%")) {
			try {
				stringToParse = stringToParse.substring(0, stringToParse.length()-1);
				parsedValue = Integer.parseInt(stringToParse);
				// The product is computed in double so reference times percent cannot overflow
				// int. The cast truncates toward zero, so "37%" of 200 gives 74 and "37%" of 10
				// gives 3.
				parsedValue = (int)((double)referenceNumber * parsedValue / 100.0);
			} catch (Exception e) {
			}
		} else if(stringToParse.endsWith("px")) {
			try {
				stringToParse = stringToParse.substring(0, stringToParse.length()-2);
				parsedValue = Integer.parseInt(stringToParse);
			} catch (Exception e) {
			}
		}
		
		return parsedValue;
	}
	

	
	/**
	 * Returns a Rect frame based on an xml accesible string.
	 * @param parser Parser pointing at the start tag 
	 * @param referenceFrame The frame this rectangle is defined relative to
	 * @return A Rect based on the contents of the attributes "x" and
	 * "y" of the parser, and the possibly dynamically provided
	 * "width" and "height" parameters.  
	 */	
	public static Rect parseFrame(XmlPullParser parser, Rect referenceFrame) {
		Rect rect = null;
		String tx, ty, tw, th;
		
		
		tx = parser.getAttributeValue(null, "x");
		ty = parser.getAttributeValue(null, "y");
		tw = parser.getAttributeValue(null, "width");
		th = parser.getAttributeValue(null, "height");
		
		//WORKAROUND to handle x- and y-values containing integer part + "." + decimalpart
		if((tx != null) && tx.indexOf(".")!=-1){
			Log.log(Log.USERDIALOG_TAGS, "x value probably contains a float: "+tx);
			tx = tx.substring(0, tx.indexOf("."));
			Log.log(Log.USERDIALOG_TAGS, "x truncated to: "+tx);
		}
		if((ty != null) && ty.indexOf(".")!=-1){
			Log.log(Log.USERDIALOG_TAGS, "y value probably contains a float: "+ty);
			ty = ty.substring(0, ty.indexOf("."));
			Log.log(Log.USERDIALOG_TAGS, "y truncated to: "+ty);
		}
		
		int x=0, y=0, w=0, h=0;

		//Cope with units such as % here, relative to the reference frame. A bad x or y stays 0,
		// as a bad width or height does.
		try {
			if(tx != null && tx.length()>0) {
				if(!Character.isDigit(tx.charAt(tx.length()-1))) {
					x = parseNumberWithUnit(tx, referenceFrame.width);
				} else {
					x = Integer.parseInt(tx);							
				}
			}
		} catch (NumberFormatException e) {
			Log.log(Log.EXCEPTION, "Formatting exeption: "+e.getMessage());
		}
		// The offset is subtracted even when x is absent, giving -referenceFrame.x. A percentage
		// is taken of the frame width before the offset: with a frame at x 100 and width 200,
		// "50%" becomes 0.
		x -= referenceFrame.x;

		
		try {
			if(ty != null && ty.length()>0) {
				if(!Character.isDigit(ty.charAt(ty.length()-1))) {
					y = parseNumberWithUnit(ty, referenceFrame.height);
				} else {
					y = Integer.parseInt(ty);
				}
			}
		} catch (NumberFormatException e) {
			Log.log(Log.EXCEPTION, "Formatting exeption: "+e.getMessage());
		}
		y -= referenceFrame.y;

		
		// Width and height are sizes, so no offset applies to them. A bad width skips parsing
		// height too, leaving it 0.
		try {
			if(tw != null && tw.length()>0) {
				if(!Character.isDigit(tw.charAt(tw.length()-1))) {
					w = parseNumberWithUnit(tw, referenceFrame.width);
				} else {
					w = Integer.parseInt(tw);
				}
			}
			if(th != null && th.length()>0) {
				if(!Character.isDigit(th.charAt(th.length()-1))) {
					h = parseNumberWithUnit(th, referenceFrame.height);
				} else {
					h = Integer.parseInt(th);
				}
			}
		} catch (NumberFormatException e) {
			Log.log(Log.EXCEPTION, "Formatting exeption: "+e.getMessage());
		}		
		
		rect = new Rect(x, y, w, h);
		return rect;
	}
	

	
	/**
	 * Parses the frame of an ellipse from an xml accessible string.
	 * @param parser Parser pointing at the start tag 
	 * @param referenceFrame The frame this ellipse is defined relative
	 * @param name "circle" if the the ellipse is a cicle, "ellipse"
	 * otherwise 
	 * @return A rectangle based on the contents of the attributes
	 * ("r", "cx" and "cy") or ("rx", "ry", "cx" and "cy") of the parser
	 */
	public static Rect parseEllipse(XmlPullParser parser, Rect referenceFrame, String name) {

		String strR, strX, strY, strRx, strRy;
		int r=0, cx=0, cy=0, rx=0, ry=0;
		
		strR = parser.getAttributeValue(null, "r");
		strX = parser.getAttributeValue(null, "cx");
		strY = parser.getAttributeValue(null, "cy");
		strRx = parser.getAttributeValue(null, "rx");
		strRy = parser.getAttributeValue(null, "ry");

		Rect frame = new Rect();

		// Values are parsed into locals and copied into the frame only at the end, so a bad number
		// leaves the frame exactly as constructed.
		try {
			if(strR != null && strR.length()>0) {
				if(!Character.isDigit(strR.charAt(strR.length()-1))) {
					// r is scaled by the frame width only, and that value is used for both axes.
					r = parseNumberWithUnit(strR, referenceFrame.width);
				} else {
					r = Integer.parseInt(strR);
				}
			}
			
			if(strX != null) {
				if(!Character.isDigit(strX.charAt(strX.length()-1))) {
					cx = parseNumberWithUnit(strX, referenceFrame.width);
				} else {
					cx = Integer.parseInt(strX);
				}
			}
			// The centre offset is subtracted even when cx or cy is absent.
			cx -= referenceFrame.x;

			if(strY != null) {
				if(!Character.isDigit(strY.charAt(strY.length()-1))) {
					cy = parseNumberWithUnit(strY, referenceFrame.height);
				} else {
					cy = Integer.parseInt(strY);
				}
			}
			cy -= referenceFrame.y;
			
			if(strRx != null) {
				if(!Character.isDigit(strRx.charAt(strRx.length()-1))) {
					rx = parseNumberWithUnit(strRx, referenceFrame.width);
				} else {
					rx = Integer.parseInt(strRx);
				}
			}
			 
			if(strRy != null) {
				if(!Character.isDigit(strRy.charAt(strRy.length()-1))) {
					ry = parseNumberWithUnit(strRy, referenceFrame.height);
				} else {
					ry = Integer.parseInt(strRy);
				}
			}
			 
			// Any name other than "circle" or "ellipse" leaves the frame as constructed.
			if(name.equals("circle")) {
				frame.width = frame.height = 2 * r;
				// The left edge is cx - r + 1 and the width is 2r, so cx 50 and r 10 give x 41 and
				// width 20.
				frame.x = cx - (r-1);
				frame.y = cy - (r-1);
			} else if(name.equals("ellipse")) {
				frame.width = 2 * rx;
				frame.height = 2 * ry;
				frame.x = cx - (rx-1);
				frame.y = cy - (ry-1);
			}
			
		} catch (NumberFormatException e) {
			Log.log(Log.EXCEPTION, "oops... bad format: "+e.getMessage());
		}
		return frame;
	}

	
	/**
	 * Returns the end points of a line based on an xml accesible string.
	 * @param parser parser poining at the start tag of the "line"
	 * @param referenceFrame The frame this line is defined relative
	 * to. 
	 * @return Vector with two points, each corresponding to the parsed
	 * start and end point of the line.
	 */	
	public static Vector parseLine(XmlPullParser parser, Rect referenceFrame) {
		String strX1, strY1, strX2, strY2;
		int x1=0, y1=0, x2=0, y2=0;
		
		strX1 = parser.getAttributeValue(null, "x1");
		strY1 = parser.getAttributeValue(null, "y1");
		strX2 = parser.getAttributeValue(null, "x2");
		strY2 = parser.getAttributeValue(null, "y2");
		
		
		try {
			if(strX1 != null && strX1.length()>0) {
				if(!Character.isDigit(strX1.charAt(strX1.length()-1))) {
					x1 = parseNumberWithUnit(strX1, referenceFrame.width);
				} else {
					x1 = Integer.parseInt(strX1);
				}
				// Unlike parseFrame, the offset is subtracted only when the attribute is present,
				// so a missing coordinate stays 0.
				x1 -= referenceFrame.x;
			}
			if(strY1 != null && strY1.length()>0) {
				if(!Character.isDigit(strY1.charAt(strY1.length()-1))) {
					y1 = parseNumberWithUnit(strY1, referenceFrame.height);
				} else {
					y1 = Integer.parseInt(strY1);
				}
				y1 -= referenceFrame.y;
			}
			if(strX2 != null && strX2.length()>0) {
				if(!Character.isDigit(strX2.charAt(strX2.length()-1))) {
					x2 = parseNumberWithUnit(strX2, referenceFrame.width);
				} else {
					x2 = Integer.parseInt(strX2);
				}
				x2 -= referenceFrame.x;
			}
			if(strY2 != null && strY2.length()>0) {
				if(!Character.isDigit(strY2.charAt(strY2.length()-1))) {
					y2 = parseNumberWithUnit(strY2, referenceFrame.height);
				} else {
					y2 = Integer.parseInt(strY2);
				}
				y2 -= referenceFrame.y;
			}
		} catch (NumberFormatException e) {
			// Coordinates parsed before a bad one keep their values and the rest stay 0. Two
			// points are always returned.
			Log.log(Log.EXCEPTION, "oops... line percentage: "+e.getMessage());
		}
		Vector v = new Vector();
		v.addElement(new Point(x1, y1));
		v.addElement(new Point(x2, y2));
		return v;
	}
	
}
