/*
 * Mutable integer rectangle (origin x, y plus width and height) used for layout and dirty-area
 * math. A rect whose width or height is not positive counts as empty, and intersection,
 * subtraction and vertical containment all treat such rects as touching nothing. unionRect changes
 * this rect in place, while intersection and subtraction build new rects and leave both inputs
 * unchanged.
 */
package se.melterel.tvclient.gui.position;

import java.util.Vector;

public class Rect {

	/**
	 * Returned by rectByIntersectingRect whenever there is no overlap; its fields are public, so a
	 * caller that writes to that result changes it for every other user.
	 */
	public static final Rect NULLRECT = new Rect(0,0,0,0);

	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public Rect(){}

	public Rect(Rect orig){
		this.x = orig.x;
		this.y = orig.y;
		this.width = orig.width;
		this.height = orig.height;
	}

	public Rect(ImmutableRect orig){
		this.x = orig.x;
		this.y = orig.y;
		this.width = orig.width;
		this.height = orig.height;
	}

	public Rect(int x, int y, int w, int h){
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	/**
	 * Returns this so calls can be chained, e.g. new Rect().setSize(s).setOrgin(p).
	 */
	public Rect setSize(Size s){
		this.width = s.width;
		this.height = s.height;
		return this;
	}

	public Rect setOrgin(Point p){
		this.x = p.x;
		this.y = p.y;
		return this;
	}

	/**
	 * Prints all four fields joined by "x", e.g. 10x20x30x40.
	 */
	public String toString(){
		return x+"x"+y+"x"+width+"x"+height;
	}

	/*
	 * Grows this rect to the union of itself and the given rect
	 */
	public void unionRect(Rect rect){

		// The own right and bottom edges are taken before the origin moves.
		int width1 = this.width + this.x;
		// Empty rects are not skipped, so the union of (0,0,0,0) and (5,5,10,10) is (0,0,15,15),
		// not (5,5,10,10).
		int height1 = this.height + this.y;

		this.x = ((this.x<rect.x)?this.x:rect.x);
		this.y = ((this.y<rect.y)?this.y:rect.y);

		int width2 = rect.width + rect.x;
		// Far edges are compared, then the new origin is subtracted: (0,0,10,10) with (5,5,10,10)
		// gives width2 15 > 10, so width 15 and the result is (0,0,15,15).
		this.width = width2 > width1?(width2 -this.x):(width1 - this.x);

		int height2 = rect.height + rect.y;
		this.height = height2 > height1?(height2 - this.y):(height1 - this.y);
	}

	public void unionWithValues(int x, int y, int width, int height){
		unionRect(new Rect(x, y, width, height));
	}


	public boolean intersectsRect(Rect rect) {
		// An empty rect never intersects anything, even when its origin lies inside the other
		// rect.
		if(this.isNullRect() || rect.isNullRect()) return false;
	    // Strict comparisons mean rects that only share an edge do not intersect: (0,0,10,10) and
	    // (10,0,5,5) fail because 0+10 > 10 is false.
	    if ((this.x + this.width > rect.x) &&
		    (this.x < rect.x + rect.width) &&
		    (this.y + this.height > rect.y) &&
		    (this.y < rect.y + rect.height))
	    	return true;
	    else
	    	return false;
	}

	public boolean isSubrectOfRectVertically(Rect rect){
		if(this.isNullRect() || rect.isNullRect()) return false;

		// Only the vertical span is checked, and the bottom of this rect may pass the other's
		// bottom by up to 2; with rect y 0, height 100, a rect at y 10 with height 92 still passes
		// (10+92-2 = 100).
		if ((rect.y <= this.y  ) &&
			  (this.y + this.height - 2 <= rect.y + rect.height)) {
			return true;
		}

		return false;
	}

	public Rect rectByIntersectingRect(Rect rect){

		Rect result;

		// The overlap takes the larger origin and the smaller far edge: (0,0,10,10) with
		// (5,5,10,10) gives (5,5,5,5).
		if (rect.intersectsRect(this)) {
			int tempX = (this.x < rect.x) ? rect.x : this.x;
			int tempY = (this.y < rect.y) ? rect.y : this.y;
			result =
				new Rect(
					tempX,
					tempY,
					((this.x + this.width > rect.x + rect.width) ?
						(rect.x + rect.width) : (this.x + this.width)) - tempX,
					((this.y + this.height > rect.y + rect.height) ?
						(rect.y + rect.height) : (this.y + this.height)) - tempY);
			return result;
		} else {
			return NULLRECT;
		}
	}

	public boolean isNullRect(){
		// Zero or negative width or height both count as empty.
		if(this.width > 0 && this.height > 0){
			return false;
		}else{
			return true;
		}
	}

	public boolean equals(Object obj){
		if(obj instanceof Rect){
			if(((Rect)obj).x==this.x && ((Rect)obj).y==this.y && ((Rect)obj).width==this.width && ((Rect)obj).height==this.height){
				return true;
			}
		}
		return false;
	}

	public Point getOrigin(){
		// A new Point is built on each call, so changing it leaves this rect alone.
		return new Point(x, y);
	}

	public Rect[] rectsBySubtractingRect(Rect rect) {
	    // Here's the region configuration:
	    //
	    //  +--------------+
	    //  | 1 			 |
	    //  +--+-----+--+--+
	    //  | 2|  R  |3 | +|
	    //  |  |     |  | ||
	    //  |  |     |  | ||
	    //  |  |     |  | ||
	    //  |  |     |  | ||
	    //  +--+-----+--+-+|
	    //  | 4 			|
	    //  +--------------+
	    Rect rect1 = new Rect(this.x, this.y, this.width, rect.y-this.y);
	    Rect rect2 = new Rect(this.x, rect.y, rect.x-this.x, rect.height);
	    Rect rect3 = new Rect(rect.x+rect.width, rect.y, this.x+this.width-(rect.x+rect.width), rect.height);
	    Rect rect4 = new Rect(this.x, rect.y + rect.height, this.width, this.y+ this.height -(rect.y+rect.height));

	    Vector vector = new Vector(4);
	    // A band gets a negative size when rect sticks out past that side of this rect, and is
	    // then dropped; kept bands are still clipped to this rect, since bands 2 and 3 take rect's
	    // height.
	    if (!rect1.isNullRect()) {
	    	Rect r = this.rectByIntersectingRect(rect1);
	       if (!r.isNullRect()){
	    	   vector.addElement(r);
	       }
	    }
	    if (!rect2.isNullRect()) {
	    	Rect r = this.rectByIntersectingRect(rect2);
		       if (!r.isNullRect()){
		    	   vector.addElement(r);
		       }
	    }
	    if (!rect3.isNullRect()) {
	    	Rect r = this.rectByIntersectingRect(rect3);
		       if (!r.isNullRect()){
		    	   vector.addElement(r);
		       }
	    }
	    if (!rect4.isNullRect()) {
	    	Rect r = this.rectByIntersectingRect(rect4);
		       if (!r.isNullRect()){
		    	   vector.addElement(r);
		       }
	    }

	    // The result holds 0 to 4 rects; it is empty when rect covers this rect fully.
	    Rect[] rects = new Rect[vector.size()];
	    vector.copyInto(rects);
	    return rects;
	}
}
