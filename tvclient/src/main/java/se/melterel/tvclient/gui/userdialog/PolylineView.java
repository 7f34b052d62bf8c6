/*
 * Draws an open polyline as straight segments in one stroke colour. setPolylineFrame turns
 * absolute points into a frame plus points relative to its top-left corner. drawInRect offsets
 * those relative points by the frame, and scale resizes both the frame and the points.
 */
package se.melterel.tvclient.gui.userdialog;

import java.util.Vector;

import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

public class PolylineView extends View
{
	protected Vector polylinePoints = null;
	/**
	 * The value -1 means no stroke, so nothing is drawn until setStrokeColor is called with
	 * another value.
	 */
	int strokeColor = -1;  //No strokecolor
	 
	public void drawInRect(MelterelGraphics g, Rect rect)
	{
		// Saves the caller's clip so it can be restored after drawing.
		Rect clip = g.getClipRect();
		
		g.setClipRect(rect); 
	
		if (strokeColor!=-1){
			//Draw the path
			if(polylinePoints != null && polylinePoints.size()>0){
	
				g.setColor(strokeColor);			
				Point start = null;
				Point end = null;
				
				// Joins each point to the next one, so a single point draws nothing.
				for(int i=0;i<polylinePoints.size()-1;i++){
					start = (Point) polylinePoints.elementAt(i);
					end = (Point) polylinePoints.elementAt(i+1);
					g.graphics().drawLine(frame.x + start.x, frame.y + start.y, frame.x + end.x, frame.y + end.y);
				}			
			}
		}
		
		g.setClipRect(clip);
	}
	
	/**
	 * Mutates the given vector and its points, then keeps that vector. For example, points (10,5)
	 * and (30,20) with ref (4,2) become (0,0) and (20,15), and the frame is x 6, y 3, width 21,
	 * height 16. With fewer than two points, the frame is (-ref.x, -ref.y, 1, 1).
	 */
	public void setPolylineFrame(Vector vPoints, Rect ref){
		int minX=0, minY=0, maxX=0, maxY=0;
		Point p = null;
		
		if (vPoints!=null && vPoints.size()>1){
			//Must be even number of x and y values
			if (vPoints.size()%2 != 0)
				vPoints.removeElementAt(vPoints.size()-1);
			
			//Find min and max coordinates
			for(int i=0;i<vPoints.size();i++){
				p = (Point)vPoints.elementAt(i);
				if (i==0){
					maxX = minX = p.x;
					maxY = minY = p.y;
				}
				else{
					if (p.x < minX)
						minX = p.x;
					if (p.x > maxX)
						maxX = p.x;
					if (p.y < minY)
						minY = p.y;
					if (p.y > maxY)
						maxY = p.y;
					
				}
			}
			polylinePoints = vPoints;

			//Relate the points
			for (int i=0;i<polylinePoints.size();i++){
				((Point)polylinePoints.elementAt(i)).x -= minX;
				((Point)polylinePoints.elementAt(i)).y -= minY; 
			}
					
		}
		
		setFrame(new Rect(minX-ref.x, minY-ref.y, maxX-(minX-1), maxY-(minY-1)));
		
	}
	
	public void setStrokeColor(int color){
		strokeColor = color;
	}

	/**
	 * Scales this view and its polyline points by the scaling factors.
	 * 
	 * @param sfX horizontal scaling factor
	 * @param sfY vertical scaling factor
	 */
	public void scale(double sfX, double sfY) {
		super.scale(sfX, sfY);
		
		if (polylinePoints != null) {
			for (int i=0;i<polylinePoints.size();i++) {
				int x = ((Point)polylinePoints.elementAt(i)).x;
				// The cast truncates toward zero, so 15 scaled by 0.5 becomes 7.
				x = (int) (x * sfX);	
				int y = ((Point)polylinePoints.elementAt(i)).y;
				y = (int) (y * sfY);
				
				((Point)polylinePoints.elementAt(i)).x = x;
				((Point)polylinePoints.elementAt(i)).y = y; 
			}
		}
	}
	
	
}
