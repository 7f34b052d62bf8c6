package se.melterel.tvclient.gui.position;

/**
 * Rectangle whose x and y (top-left corner), width and height cannot change once made; Rect
 * copies one to get a frame that can.
 */
public class ImmutableRect {

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public ImmutableRect(int x, int y, int w, int h){
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public ImmutableRect(ImmutableRect orig){
		this(orig.x, orig.y, orig.width, orig.height);
	}
}
