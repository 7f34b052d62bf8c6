/*
 * Runs blocking window transitions on the drawing thread. The two scroll methods first lock
 * window-server drawing and fill a screen-sized offscreen image with the background. Each frame
 * then shifts a horizontal band of that image, draws the new window's content into the freed strip
 * at a moving offset and repaints only that band of the canvas. The canvas scroll flag stays set
 * for the whole loop, and the finally block always unlocks drawing, brings back the player view
 * when the main window is key and repaints the full canvas. animateWindowToFrame instead moves a
 * window by stepping its frame and redisplaying it.
 */
package se.melterel.tvclient.gui.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.windowing.ApplicationCanvas;
import se.melterel.tvclient.gui.windowing.Window;
import se.melterel.tvclient.util.Log;

public class Animator {
	/**
	 * Milliseconds slept after each frame.
	 */
	private static final int DELAY = 25;

	/**
	 * One buffer is shared by both scroll methods; they are static synchronized, so they cannot
	 * draw into it at the same time.
	 */
	public static Image animationBufferImage = Image.createImage(Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height);

	/**
	 *  Animates newWindow while scrolling screen right to left. Should animate nothing but window and window menu if any.
	 *
	 *  @param newWindow Window to populate with animations and drawable elements.
	 *
	 * */
	synchronized static public void animateToRight(Window oldWindow, Window newWindow){

		ApplicationCanvas canvas = (ApplicationCanvas) ServiceRegistry.instance().getWindowServer().canvas();

		try{
			Rect finalFrame = new Rect(newWindow.frame());

			// Drawing stays locked from here until the finally block, so an exception part-way
			// cannot leave it locked.
			ServiceRegistry.instance().getWindowServer().setLockDrawing(true);
			MelterelGraphics screenGraphics;
			Graphics g;
			g = animationBufferImage.getGraphics();
			screenGraphics = GraphicUtils.getMelterelGraphics(g);
			View backGroundView = ServiceRegistry.instance().getWindowServer().background();
			// The background is painted over the whole buffer first, so anything the window
			// content does not cover shows background.
			backGroundView.drawInRect(screenGraphics, new Rect(0,0, screenGraphics.getClipRect().width, screenGraphics.getClipRect().height));

			canvas.scroll = true;
			int framesToDraw = Skin.ANIMATION_TIMES_TO_BLIT_AREA;
			newWindow.contentView().setActive(true);
			oldWindow.orderOut();
			// Each frame shifts the strip 48 pixels left and redraws the new window. Its offset of
			// 192 - i*48 runs 192, 144, 96, 48, 0, so the last frame shows it at its own frame.
			for (int i=0;i<framesToDraw;i++){
				g.copyArea(Skin.ANIMATION_SCROLL_AMOUNT, Skin.ANIMATION_SCROLL_AREA_Y, Skin.ANIMATION_SCROLL_AREA_WIDTH, Skin.ANIMATION_SCROLL_AREA_HEIGHT, 0, Skin.ANIMATION_SCROLL_AREA_Y, Graphics.TOP | Graphics.LEFT);
				g.translate(Skin.ANIMATION_SCROLL_AREA_WIDTH - i * Skin.ANIMATION_SCROLL_AMOUNT, 0);
				newWindow.contentView().drawInRect(screenGraphics, finalFrame);
				// Negating the current translation brings it back to zero, and the clip is reset
				// to the full screen so the next copyArea starts from a known state.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height);
				// Only the scrolling band is repainted; serviceRepaints blocks until that paint is
				// done, so every frame is shown before the sleep.
				canvas.repaint(0, Skin.ANIMATION_SCROLL_AREA_Y, Skin.SCREEN_RECT.width, Skin.ANIMATION_SCROLL_AREA_HEIGHT);
				canvas.serviceRepaints();
				Thread.sleep(DELAY);
			}
			canvas.scroll = false;
			newWindow.makeKeyAndOrderFront();
		} catch(Exception e){
			Log.exception(Animator.class, e);
		}finally{
			ServiceRegistry.instance().getWindowServer().setLockDrawing(false);
			// The player view is reactivated only when the main window exists, is key and has a
			// player view.
			if(ServiceRegistry.instance().getController().getTvScreenController().mainWindow != null &&
					ServiceRegistry.instance().getController().getTvScreenController().mainWindow.isKeyWindow()!=false &&
					ServiceRegistry.instance().getController().getTvScreenController().playerView != null){
				ServiceRegistry.instance().getController().getTvScreenController().playerView.setActive(true);
				ServiceRegistry.instance().getController().getTvScreenController().playerView.showTv(true);
			}
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/**
	 * * Animates newWindow while scrolling screen left to right. Should animate nothing but window and window menu if any.
	 *
	 * @param newWindow Window to populate with animations and drawable elements.
	 *
	 * */
	synchronized static public void animateToLeft(Window oldWindow, Window newWindow){

		ApplicationCanvas canvas = (ApplicationCanvas) ServiceRegistry.instance().getWindowServer().canvas();

		try{
			Rect finalFrame = new Rect(newWindow.frame());

			ServiceRegistry.instance().getWindowServer().setLockDrawing(true);
			MelterelGraphics screenGraphics;
			Graphics g;
			g = animationBufferImage.getGraphics();
			screenGraphics = GraphicUtils.getMelterelGraphics(g);
			View backGroundView = ServiceRegistry.instance().getWindowServer().background();
			backGroundView.drawInRect(screenGraphics, new Rect(0,0, screenGraphics.getClipRect().width, screenGraphics.getClipRect().height));

			int framesToDraw = Skin.ANIMATION_TIMES_TO_BLIT_AREA;

			canvas.scroll = true;
			newWindow.contentView().setActive(true);


			oldWindow.orderOut();
			for (int i=0;i<framesToDraw;i++){
				// Here the band moves right by the scroll amount, leaving a fresh strip at its
				// left edge.
				g.copyArea(0, Skin.ANIMATION_SCROLL_AREA_Y, Skin.ANIMATION_SCROLL_AREA_WIDTH, Skin.ANIMATION_SCROLL_AREA_HEIGHT, Skin.ANIMATION_SCROLL_AMOUNT, Skin.ANIMATION_SCROLL_AREA_Y, Graphics.TOP | Graphics.LEFT);
				// The clip limits drawing to that left strip, so the rest of the band keeps the
				// pixels just shifted.
				g.setClip(0, Skin.ANIMATION_SCROLL_AREA_Y, Skin.ANIMATION_SCROLL_AMOUNT, Skin.ANIMATION_SCROLL_AREA_HEIGHT);
				// At i = 0 the content sits a full area width left of the screen, and it moves one
				// scroll amount right per frame.
				g.translate(i * Skin.ANIMATION_SCROLL_AMOUNT - Skin.ANIMATION_SCROLL_AREA_WIDTH, 0);
				newWindow.contentView().drawInRect(screenGraphics, finalFrame);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, Skin.SCREEN_RECT.width, Skin.SCREEN_RECT.height);
				canvas.repaint(0, Skin.ANIMATION_SCROLL_AREA_Y, Skin.SCREEN_RECT.width, Skin.ANIMATION_SCROLL_AREA_HEIGHT);
				canvas.serviceRepaints();
				Thread.sleep(DELAY);
			}
			canvas.scroll = false;

			newWindow.makeKeyAndOrderFront();
		} catch(Exception e){
			Log.exception(Animator.class, e);
		}finally{
			ServiceRegistry.instance().getWindowServer().setLockDrawing(false);
			if(ServiceRegistry.instance().getController().getTvScreenController().mainWindow != null &&
					ServiceRegistry.instance().getController().getTvScreenController().mainWindow.isKeyWindow()!=false &&
					ServiceRegistry.instance().getController().getTvScreenController().playerView != null){
				ServiceRegistry.instance().getController().getTvScreenController().playerView.setActive(true);
				ServiceRegistry.instance().getController().getTvScreenController().playerView.showTv(true);
			}
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public static void animateWindowToFrame(Window window, Rect finalFrame, int frames){
		View view = window.contentView();
		Rect animateFrame = new Rect(view.frame());
		Point orgin = view.getRelativeOrgin();
		animateFrame.setOrgin(orgin);
		// The integer difference is divided before it becomes a float, so the remainder is lost: a
		// gap of 100 over 8 frames steps 12, not 12.5. A frames value of 0 throws here, outside
		// the try.
		float dx = (animateFrame.x - finalFrame.x)/frames;
		float dy = (animateFrame.y - finalFrame.y)/frames;
		try{
			// Starting at 1 gives frames-1 steps before the final set; with frames = 1 the loop is
			// skipped.
			for(int i=1;i<frames;i++){
				// A copy is passed because animateFrame keeps changing after this call.
				window.setFrame(new Rect(animateFrame));
				// The compound assignment casts the float result back to int.
				animateFrame.x-=dx;
				animateFrame.y-=dy;
				// When the previous width reaches past the screen's right edge at the new x, the
				// width is cut to end at that edge; otherwise the final width is used.
				animateFrame.width = (animateFrame.width+animateFrame.x) > Skin.SCREEN_RECT.width?(Skin.SCREEN_RECT.width-animateFrame.x):finalFrame.width;
				animateFrame.height = (animateFrame.height+animateFrame.y) > Skin.SCREEN_RECT.height?(Skin.SCREEN_RECT.height-animateFrame.y):finalFrame.height;
				window.display();
			}
			// Setting the exact target here corrects the rounding lost in the steps.
			window.setFrame(finalFrame);
			window.display();
		}catch(Exception e){
			Log.exception(Animator.class, e);
		}
	}
}
