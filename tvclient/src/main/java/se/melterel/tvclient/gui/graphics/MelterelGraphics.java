package se.melterel.tvclient.gui.graphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.util.Log;

/**
 * Thin wrapper over an MIDP Graphics. Every method forwards to the Graphics given to useGraphics,
 * so that must be called before drawing, or calls throw NullPointerException.
 */
public class MelterelGraphics {
	
	Graphics g;
	MelterelGraphics(){
		
	}
	
	public void useGraphics(Graphics g){
		this.g = g;
	}
	public Graphics graphics(){
		return g;
	}
	
	public void setColor(int red,int green,int blue){
		g.setColor(red,green,blue);
	}
	public void setColor(int RGB){
		g.setColor(RGB);
	}
	public void setStrokeStyle(int style){
		g.setStrokeStyle(style);
	}
	public int getStrokeStyle(){
		return g.getStrokeStyle();
	}
	
	public Font getFont(){
		return g.getFont();
	}

	public void setFont(Font font){
		g.setFont(font);
	}
	public Rect getClipRect(){
		return new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(),g.getClipHeight());
	}
	
	public void setClipRect(Rect rect){
		g.setClip(rect.x,rect.y, rect.width,rect.height);
	}
	
	public void copyArea(Rect source, Point dest, int anchor){
		g.copyArea(source.x, source.y, source.width, source.height, dest.x, dest.y, anchor);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2){
		g.drawLine(x1, y1, x2, y2);
	}
	public void drawArc(Rect rect,int startAngle,int arcAngle){
		g.drawArc(rect.x, rect.y, rect.width, rect.height, startAngle, arcAngle);
	}
	
	public void drawImageAtPoint(Image img,Point point){
		//the image is drawn with its top left corner at point
		g.drawImage(img, point.x,point.y , Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * Draws only the part of img that lies inside rect, with img centered in frame. If img is
	 * larger than frame, the origin moves left or up of the frame.
	 */
	public void drawImageRectCenterdInRect(Image img,Rect rect,Rect frame){
		/* 
		 * Use this method when drawing a rect of a smaller image. The image will be centered in the frame
		 */
		Point imageOrigin = new Point(frame.x + (frame.width - img.getWidth()) / 2, frame.y + (frame.height- img.getHeight()) / 2);
		Rect imageRect = new Rect(imageOrigin.x, imageOrigin.y, img.getWidth(), img.getHeight());
		if (imageRect.intersectsRect(rect)) {
			// The source offsets are relative to the image origin. Clip x 40 with origin x 30
			// reads the image from x 10.
			imageRect = rect.rectByIntersectingRect(imageRect);
			try{
				g.drawRegion(img, imageRect.x - imageOrigin.x,
						imageRect.y - imageOrigin.y, imageRect.width,
						imageRect.height, 0, imageRect.x, imageRect.y,
						Graphics.LEFT | Graphics.TOP);
			}catch (Exception e) {
				// drawRegion throws when the region falls outside the image. The error is logged
				// and nothing is drawn.
				Log.exception(this, e);
			}
		}
	}
	
	
	public void drawRect(int x,int y,int width,int height){
		//draw a rectangle outline with this rect
		g.drawRect(x, y, width, height);
	}
	
	public void drawRect(Rect rect){
		//draw a rectangle outline with this rect
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
	}
	
	public void drawRoundRect(Rect rect,Point rounding){
		//draw a roundedrectangle outline with this rect
		g.drawRoundRect(rect.x, rect.y, rect.width, rect.height,rounding.x,rounding.y);
	}
	
	public void fillRect(Rect rect){
		//draw a filled rectangle with this rect
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
	}
	
	public void fillRoundRect(Rect rect,Point rounding){
		//draw a filledroundedrectangle with this rect
		g.fillRoundRect(rect.x, rect.y, rect.width, rect.height,rounding.x,rounding.y);
	}
	
	public void drawString(String string,int x,int y,int anchor)
	{
		g.drawString(string, x, y, anchor);
	}
	
}
