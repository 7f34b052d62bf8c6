/*
 * A button that paints a background image or a filled rounded rectangle, an optional outline, an
 * optional image and a text label, and runs its Action when the joystick is pressed on it. Setters
 * that change text, font, image, layout or alignment call alignObjects, which computes imagePoint
 * and textPoint offsets inside the frame. drawInRect paints with those offsets, choosing colors
 * from the enabled and highlight flags. A label given as a localization id is resolved at draw
 * time and triggers realignment when the looked-up string object differs from the stored one.
 */
package se.melterel.tvclient.gui.common;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;

public class ButtonView  extends View{	
	
	/**
	 * The layout constants place image and text side by side or stacked; alignObjects lays out any
	 * other value as LAYOUT_IMAGE_TEXT.
	 */
	public static final int LAYOUT_IMAGE_TEXT = 0;
	public static final int LAYOUT_IMAGE_OVER_TEXT = 1;
	public static final int LAYOUT_TEXT_IMAGE = 2;
	public static final int LAYOUT_TEXT_OVER_IMAGE = 3;
	/**
	 * Any alignment value other than ALIGN_CENTER or ALIGN_RIGHT is treated as left alignment,
	 * offset by margin.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_RIGHT = 2;
	protected Image image = null;
	/**
	 * Offset recomputed by alignObjects; it stays at 0,0 until a frame exists.
	 */
	protected Point imagePoint = new Point(0,0);
	/**
	 * -1 means no localization id, so drawInRect uses text as given.
	 */
	protected int localizationId = -1;
	protected String text = null;
	protected Font font = Font.getDefaultFont();
	protected Point textPoint = new Point(0,0);
	protected int textColor = Colors.TEXT_BLACK;
	protected int textColorHighlight = 0;
	protected int textColorDisabled = 0;
	protected int textColorFlash = Colors.TEXT_FLASH;
	/**
	 * A stroke color of -1 means no outline is drawn in that state.
	 */
	protected int strokeColor = -1;
	protected int strokeColorHighlight = -1;
	protected int strokeColorDisabled = -1;
	protected Image backgroundImageHighlight = null;
	protected Point rounding = Skin.BUTTON_ROUNDING;
	protected int layout = LAYOUT_IMAGE_TEXT;
	protected int alignment = ALIGN_CENTER;
	/**
	 * Pixel gap used at the aligned edge and between image and text.
	 */
	protected int margin = 3;
	
	public ButtonView() {
		super();
		setDrawsBackground(true);
		highlight = false;
	}

	
	public void setAction(Action action) {
		this.action = action;
	}

	public void setLayout(int layout) {
		this.layout = layout;
		alignObjects();
	}
		
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		alignObjects();
	}
	
	/**
	 * Does not realign; call reAlign or another aligning setter afterwards for the new margin to
	 * take effect.
	 */
	public void setMargin(int margin) {
		this.margin  = margin;
	}
	
	/**
	 * Only stores the id; text and alignment are updated on the next drawInRect.
	 */
	public void setText(int localizationId) {
		this.localizationId = localizationId;
	}

	public void setText(String text) {
		// Clearing the id keeps drawInRect from replacing this text with a localized string.
		this.text = text;
		this.localizationId = -1;		
		alignObjects();
	}	

	public String getText() {
		return text;
	}

	public void setFont(Font font) {
		this.font = font;
		alignObjects();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public void setHighlightTextColor(int highlightTextColor) {
		this.textColorHighlight = highlightTextColor;
	}
	
	public void setDisabledTextColor(int disabledTextColor) {
		this.textColorDisabled = disabledTextColor;
	}
	
	public void setRounding(Point point) {
		this.rounding = point;
	}

	public void setImage(Image image) {
		this.image = image;
		alignObjects();
	}
	
	public void setStrokeColor(int color) {
		this.strokeColor = color;	
	}
	
	public void setHighlightStrokeColor(int strokeColor) {
		this.strokeColorHighlight = strokeColor;
	}
	public void setDisabledStrokeColor(int disabledStrokeColor) {
		this.strokeColorDisabled = disabledStrokeColor;
	}	
	
	public void setHighlightBackgroundImage(Image highlightBackgroundImage) {
		this.backgroundImageHighlight = highlightBackgroundImage;
	}
	
	/**
	 * alignObjects returns without changes while frame is null, so content set before the frame
	 * needs this call once the frame exists.
	 */
	public void reAlign() {
		alignObjects();
	}

	public void drawInRect(MelterelGraphics g, Rect rect){
		Rect oldClip = g.getClipRect();
		// The clip is narrowed to the redraw rect and restored at the end, so nothing painted here
		// spills outside it.
		g.setClipRect(rect);
		
		if(drawsBackground) {
			// A highlighted button with no highlight image falls back to the filled rectangle, not
			// to the normal image.
			Image imageToDraw = highlight ? backgroundImageHighlight : backgroundImage;
			if(imageToDraw != null) {
				g.drawImageRectCenterdInRect(imageToDraw, rect, frame);
			} else {
				int color = highlight ? highlightBackgroundColor : backgroundColor; 
				g.setColor(color);
				g.graphics().fillRoundRect(frame.x, frame.y, frame.width, frame.height, rounding.x, rounding.y);
			}		
			// Stroke color
			int color = enabled ? (highlight ? strokeColorHighlight : strokeColor) : strokeColorDisabled;
			if(color != -1){
				g.setColor(color);
				g.graphics().drawRoundRect(frame.x, frame.y, frame.width-1, frame.height-1, rounding.x, rounding.y);	
			}
		}

		
		if(image != null) {
			g.drawImageAtPoint(image, imagePoint);	
		}
		
		if(localizationId != -1) {
			String oldText = this.text;
			// The lookup runs on every draw. reAlign runs only when the returned reference differs
			// from the stored text, so an equal string returned as a new object still realigns.
			this.text = ServiceRegistry.instance().getLocalization().getString(localizationId);
			if(oldText != this.text) {
				reAlign();
			}
		}
		
		if(text != null) {
			int color = enabled ? (highlight ? textColorHighlight : textColor) : textColorDisabled;
			int x = frame.x + textPoint.x; 
			int y = frame.y + textPoint.y;					
			// Disabled buttons draw their text in the italic font rather than the configured one.
			g.setFont(enabled ? font : Fonts.NORMAL_ITALIC);
			g.setColor(color);
			// textPoint is the top-left corner of the text relative to the frame.
			g.graphics().drawString(text,x,y,Graphics.TOP | Graphics.LEFT);
		}	
		g.setClipRect(oldClip);
	}
	
	public boolean event(Event event){
		// Only the joystick press is taken, and only while active, enabled and highlighted. True
		// is returned even without an action, and other events return false without reaching View.
		if( event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_PRESS_DOWN & active & enabled & highlight){
			if(action != null){
				action.clicked(this);
			}
			return true;
		}
				
		return false;
	}
	
	private void alignObjects() {
		// Positions depend on the frame size, so nothing can be computed before a frame is set.
		if(frame == null) {
			return;
		}
		int width = 0;
		int height = 0;
		if(image != null && text != null) {
			int fontHeight = font.getHeight();
			int fontWidth = font.stringWidth(text);
			switch (layout) {
			// Example with center alignment: a frame 100 wide, an image 20 wide and text 40 wide
			// give a width of 60. imagePoint.x is then 20, and textPoint.x is 20 + 20 + 3 = 43
			// with the default margin.
			case LAYOUT_IMAGE_TEXT:
				width = image.getWidth() + fontWidth;				
				switch (alignment) {
					case ALIGN_CENTER: imagePoint.x = (frame.width - width)/2; break;
					case ALIGN_RIGHT: imagePoint.x =  frame.width - width - margin ; break;
					default: imagePoint.x = margin; break;
				}											
				imagePoint.y = (frame.height - image.getHeight())/2;
				textPoint.x = imagePoint.x + image.getWidth() + margin;
				textPoint.y = (frame.height - fontHeight)/2;
				break;
			case LAYOUT_IMAGE_OVER_TEXT:
				height = image.getHeight() + fontHeight;
				switch (alignment) {
					case ALIGN_CENTER: imagePoint.x = (frame.width - image.getWidth())/2; textPoint.x = (frame.width - fontWidth)/2; break;
					case ALIGN_RIGHT: imagePoint.x =  frame.width - image.getWidth() - margin; textPoint.x = frame.width - fontWidth - margin; break;
					default: imagePoint.x = margin; textPoint.x = margin; break;
				}	
				// The stacked group is centered vertically, and the text sits margin pixels below
				// the image.
				imagePoint.y = (frame.height - height)/2;				
				textPoint.y = imagePoint.y + image.getHeight() + margin;
				break;
			case LAYOUT_TEXT_IMAGE:
				width = image.getWidth() + fontWidth;
				switch (alignment) {
					case ALIGN_CENTER: textPoint.x = (frame.width - width)/2; break;
					case ALIGN_RIGHT: textPoint.x =  frame.width - width - margin; break;
					default: textPoint.x = margin; break;
				}	
				textPoint.y = (frame.height - fontHeight)/2;
				imagePoint.x = textPoint.x + fontWidth + margin;
				imagePoint.y = (frame.height - image.getHeight())/2;
				break;
			case LAYOUT_TEXT_OVER_IMAGE:
				height = image.getHeight() + font.getHeight();
				switch (alignment) {
					case ALIGN_CENTER: imagePoint.x = (frame.width - image.getWidth())/2; textPoint.x = (frame.width - fontWidth)/2; break;
					case ALIGN_RIGHT: imagePoint.x =  frame.width - image.getWidth() - margin; textPoint.x = frame.width - fontWidth - margin; break;
					default: imagePoint.x = margin; textPoint.x = margin; break;
				}				
				textPoint.y = (frame.height - height)/2;
				// Here the image goes margin pixels below the text, the reverse of
				// LAYOUT_IMAGE_OVER_TEXT.
				imagePoint.y = textPoint.y + fontHeight + margin;
				break;
			default: //LAYOUT_IMAGE_TEXT
				width = image.getWidth() + fontWidth;
				switch (alignment) {
					case ALIGN_CENTER: imagePoint.x = (frame.width - width)/2; break;
					case ALIGN_RIGHT: imagePoint.x =  frame.width - width - margin ; break;
					default: imagePoint.x = margin; break;
				}
				imagePoint.y = (frame.height - image.getHeight())/2;
				textPoint.x = imagePoint.x + image.getWidth() + margin;
				textPoint.y = (frame.height - fontHeight)/2;
				break;
			}
  	} else if(image != null) {
  		switch (alignment) {
			case ALIGN_CENTER: imagePoint.x = (frame.width - image.getWidth())/2; break;
			case ALIGN_RIGHT: imagePoint.x =  frame.width - image.getWidth() - margin ; break;
			default: imagePoint.x = margin; break;
		}
		imagePoint.y = (frame.height - image.getHeight())/2;
	} else if(text != null) {
		// Text only: with a 100-pixel frame and a 40-pixel string, center puts textPoint.x at 30
		// and right at 100 - 40 - 3 = 57. A 12-pixel font in a 30-pixel frame gives a y of 9.
		switch (alignment) {
			case ALIGN_CENTER: textPoint.x = (frame.width - font.stringWidth(text))/2; break;
			case ALIGN_RIGHT: textPoint.x =  frame.width - font.stringWidth(text) - margin ; break;
			default: textPoint.x = margin; break;
		}
		textPoint.y = (frame.height - font.getHeight())/2;
	}
	}
}
