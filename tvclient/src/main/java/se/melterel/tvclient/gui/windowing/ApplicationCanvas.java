package se.melterel.tvclient.gui.windowing;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.screen.Animator;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.player.TVPlayer;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Screenshot;

/**
 * Full-screen canvas that forwards key and pointer input to the delegate and the key window, and
 * repaints only views marked invalid.
 */
public class ApplicationCanvas extends Canvas {
	
    public static final String SHOW_APPLICATION = "ShowNotify";
    public static final String HIDE_APPLICATION = "HideNotify";
    
	private WindowServer server = null; 
	protected ApplicationDelegate delegate;
	private MelterelGraphics melterelGraphics;
	
	public ApplicationCanvas(WindowServer server) {
		super();
		this.server = server;
		setFullScreenMode(true);
		melterelGraphics = GraphicUtils.getMelterelGraphics();
	}

	public void setApplicationDelegate(ApplicationDelegate aDelegate) {
		this.delegate = aDelegate;
	}

	/**
	 * Plain presses are posted on release. The first repeat posts a KEY_LONG_PRESSED event. If that
	 * event is handled, later repeats are ignored; otherwise each repeat posts a KEY_PRESSED event. A
	 * release after a hold posts nothing.
	 */
	boolean keyHeldDown = false;
	boolean ignoreRepeatMode = false;
	
	protected void keyReleased(int keyValue) {
		if(!keyHeldDown)
			postEvent(Event.keyEvent(Event.KEY_PRESSED, keyValue));
		else
			keyHeldDown = false;
	}
	
	protected void keyRepeated(int keyValue) {
		if(!keyHeldDown) {
			keyHeldDown = true;
			ignoreRepeatMode = postEvent(Event.keyEvent(Event.KEY_LONG_PRESSED, keyValue));
		}
		else if(!ignoreRepeatMode)
			postEvent(Event.keyEvent(Event.KEY_PRESSED, keyValue));
	}
	
	
	/**
	 * Handles global event posting. Returns true if the event was handled.
	 */
	public boolean postEvent(Event event) {
		boolean res = false;
		// Until startup finishes, only the right soft key gets through. Everything else is dropped,
		// and false is returned.
		if(server.startupfinished || event.keyCode() == Keys.SOFTKEY_RIGHT) {
			System.out.println("post event thread " + Thread.currentThread());
			try {
				if(delegate != null) { // check delegate first
					// The delegate and the key window both receive the event, whatever the other
					// returns. The results are ORed together.
					res |= delegate.eventForApplication(event, this);
				}
				
				Window kw = server.keyWindow();
				if(kw != null)
					res |= kw.event(event);

				// Redraws after every posted event, handled or not.
				server.redraw();
				
			} catch(Throwable t) {
				Log.exception(this, t);
			}
		}
		return res;
	}

	public void takeScreenshot() {
		// Renders the whole background into a fixed 240x320 buffer.
		Screenshot.setSize(240, 320);
		Graphics graphics = Screenshot.getGraphics();
		MelterelGraphics melterelGraphics = GraphicUtils.getMelterelGraphics();
		melterelGraphics.useGraphics(graphics);
		
		server.background.drawInRect(melterelGraphics, new Rect(0, 0, melterelGraphics.getClipRect().width, melterelGraphics.getClipRect().height));
		Screenshot.saveBMP();
	}
	
	protected void hideNotify() {
		NotificationCenter.defaultCenter().postNotification(new Notification(ApplicationCanvas.HIDE_APPLICATION, null, null));
		if(delegate != null) { // check delegate first
			delegate.hideNotify();
		}
	}
	
	protected void showNotify() {
		NotificationCenter.defaultCenter().postNotification(new Notification(ApplicationCanvas.SHOW_APPLICATION, null, null));
		if(delegate != null) { // check delegate first
			delegate.showNotify();
		}
		// MicroEmulator calls showNotify before this canvas becomes current, where serviceRepaints
		// throws on its event thread; the repaint is therefore left to the render loop.
		server.background.setNeedsDisplay();
		repaint();
	}
	
	public boolean scroll = false;
	
	public void paint(Graphics g) {
		if(!scroll)
			doNormalRedraw(g);//Normal redraw functionality
		else
			doScroll(g);
	}
	
	private void doScroll(Graphics g) {
		// Copies the scroll band of the animation buffer to the same y on screen.
		g.drawRegion(Animator.animationBufferImage, 0, Skin.ANIMATION_SCROLL_AREA_Y, Skin.SCREEN_RECT.width, Skin.ANIMATION_SCROLL_AREA_HEIGHT, Sprite.TRANS_NONE, 0, Skin.ANIMATION_SCROLL_AREA_Y, Graphics.TOP | Graphics.LEFT);
	}

	protected void pointerDragged(int x, int y) {
		postEvent(Event.pointerDraggedEvent(new Point(x, y)));
	}

	protected void pointerPressed(int x, int y) {
		postEvent(Event.pointerPressedEvent(new Point(x, y)));
	}

	protected void pointerReleased(int x, int y) {
		postEvent(Event.pointerRelesedEvent(new Point(x, y)));
	}
	
	protected void sizeChanged(int x, int y) {
		if(delegate != null) { // check delegate first
			delegate.sizeChanged(new Point(x,y));
		}
		else
			super.sizeChanged(x, y);
	}
	
	
	/**
	 * Draws each invalid view's opaque ancestor, clipped to the view, then every window stacked
	 * above it. A null list draws nothing. The list is emptied afterwards, so each invalidation is
	 * painted once.
	 */
	private void doNormalRedraw(Graphics g) {
		Vector vork = server.background.getInvalidViews();
		
		Rect playerFrame = null;
		TVPlayer player = ServiceRegistry.instance().getPlayer();
		if(player != null) {
			playerFrame = ServiceRegistry.instance().getPlayer().getPlayerFrame();
		}
		
		if(vork == null)
			return;

		Log.log(Log.GUI_DRAWING, "DoRedraw with views: " + (vork==null?"null":Integer.toString(vork.size())));

		melterelGraphics.useGraphics(g);
		for(int i = 0; i < vork.size(); i++) {
			try {
				View view = (View)vork.elementAt(i);
				Rect rect = view.frame();
				if(!view.isActive()) {
					// inactive views in the invalid list are not drawn
				}
				else {
					// Drawing starts from the opaque ancestor so transparent views get their
					// background painted beneath them.
					View ancestor = view.opaqueAncestor();
					rect = rect.rectByIntersectingRect(ancestor.frame());
					Log.log(Log.GUI_DRAWING, ">Canvas redraw: " + rect);
					if(!rect.isNullRect()) {
						if(ancestor.isActive()) {							
							// The visible player's area is cut out so video is not painted over.
							if(playerFrame!=null && ServiceRegistry.instance().getPlayer().isPlayerVisible() && rect.intersectsRect(playerFrame)) { // avoid redrawing the player area, if the player is visible
								drawRectInViewOutsideRect(melterelGraphics, rect, ancestor, playerFrame);
							}
							else
								ancestor.drawInRect(melterelGraphics, rect);
						}
					}
					
					// redraw the windows stacked above the content window
					Vector v = server.background.subviews();
					View content = getContentViewForView(ancestor);
					if(content != null) {
						Enumeration en = v.elements();
						// Later subviews of the background lie above earlier ones. If the content
						// window is not found, the enumeration runs out and no upper window is
						// drawn.
						for(; en.hasMoreElements();) {
							if(en.nextElement() == content) // go forward to content window
								break;
						}
						
						for(;en.hasMoreElements();) { // paint all windows above this windows 
							View windowView = (View)en.nextElement();
							Rect tmpRect = windowView.frame();
							if(tmpRect.intersectsRect(rect)) {
								if(playerFrame!=null && ServiceRegistry.instance().getPlayer().isPlayerVisible() && rect.intersectsRect(playerFrame)) { // avoid redrawing the player area, if the player is visible
									drawRectInViewOutsideRect(melterelGraphics, rect, windowView, playerFrame);	
								}
								else
									windowView.drawInRect(melterelGraphics, rect.rectByIntersectingRect(windowView.frame()));
							}
						}
					}
				}
			}
			catch(Exception e) {
				// The error is logged per view so the remaining invalid views still get drawn.
				Log.exception(this, e);
			}
		}
		vork.removeAllElements();
		vork = null;
	}

	private void drawRectInViewOutsideRect(MelterelGraphics g, Rect rect, View view, Rect avoid) {
		// Draws only the pieces of rect that lie outside avoid.
		Rect rects[] = rect.rectsBySubtractingRect(avoid);
		for(int i=0;i<rects.length;i++) {
			view.drawInRect(g, rects[i]);
		}
	}

	/**
	 * Walks up to the direct child of the background. Returns null if v is not under the
	 * background.
	 */
	private View getContentViewForView(View v) {
		View res = v;
		View back = server.background;
		while(res != null && res.parent() != back)
			res = res.parent();
		return res;
	}
}
