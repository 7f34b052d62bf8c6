package se.melterel.tvclient.gui.position;

/**
 * Mutable x and y pair with public fields.
 */
public class Point {

	/**
	 * Shared origin; callers copy it rather than change its public fields.
	 */
	public static final Point NULLPOINT = new Point(0, 0);

	public int x = 0;
	public int y = 0;

	public Point(){}

	public Point(Point orig){
		this.x = orig.x;
		this.y = orig.y;
	}

	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}
}
