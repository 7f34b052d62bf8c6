/*
 * Draws one line of text inside its frame, in the normal or highlight color, cut down with dots to
 * the frame width less an inset on each side. The text is aligned left, centered or right, and is
 * vertically centered unless that is turned off. It can also be set from a localization id.
 * sizeToFit and scale resize the frame to the text. scale also moves the frame so the point named
 * by the anchor ("start", "middle" or "end") stays where it was.
 */
package se.melterel.tvclient.gui.common;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;
import se.melterel.tvclient.gui.userdialog.UserDialogContainerView;

public class TextView extends View {
	
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	protected String text;
	protected Font font;
	protected int textcolor;
	protected int highlightTextcolor;
	protected int alignment = ALIGN_LEFT;
	protected String anchor = "start";
	/**
	 * Horizontal padding in pixels, used on both sides when truncating, aligning and sizing.
	 */
	protected int inset = 3;
	protected boolean yCenter = true;
	
	public TextView() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textcolor = Colors.TEXT_BLACK;
		highlightTextcolor = Colors.TEXT_SELECTED; // Don't change color on highlight by default
		opaque = false;
	}

	public void setText(String newText) {
		this.text = newText;
	}
	
	
	public void setText(int textId) {
		// An id of -1 leaves the current text unchanged.
		if (textId != -1) {
			setText(ServiceRegistry.instance().getLocalization().getString(textId));
		}
	}
	
	public void setFrame(Rect newFrame) {
		super.setFrame(newFrame);
	}

	public void setFont(Font aFont) {
		font = aFont;
	}
	
	public Font getFont() {
		return font;
	}

	public void setTextColor(int aColor) {
		textcolor = aColor;
	}

	public void setHighlightTextColor(int aColor) {
		highlightTextcolor = aColor;
	}
	
	public int getTextColor() {
		return textcolor;
	}

	public void setTextColors(int aColor) {
		highlightTextcolor = aColor;
		textcolor = aColor;
	}
	

	public void setInset(int anInset) {
		inset = anInset;
	}
	

	public void setYCenter(boolean enable) {
		yCenter = enable;
	}
	
	public void drawInRect(MelterelGraphics g, Rect clipRect) {
		Rect oldClippingRect = g.getClipRect();

		super.drawInRect(g, clipRect);
		// The text is clipped to where the given rect and the earlier clip overlap, so it cannot
		// spill outside either; the earlier clip is restored at the end.
		g.setClipRect(clipRect.rectByIntersectingRect(oldClippingRect));

		g.setColor(highlight ? highlightTextcolor : textcolor);
		g.setFont(font);
		
		if (text != null) {
			int center = 0;
			if(yCenter) {
				// Example: a frame 20 high with a 12 px font gives center 4, so the top of the
				// text sits 4 px below frame.y.
				center = (frame.height-font.getHeight()) / 2;
			}
			// The usable width is frame.width less the inset on both sides, e.g. a 100 px frame
			// with inset 3 leaves 94 px before dots are added.
			String t = GraphicUtils.sizeStringToWidthForFontAndAddDots(text, frame.width - 2 * inset,
					font, true);
			switch (alignment) {
			case ALIGN_CENTER:
				g.drawString(t, frame.x + frame.width / 2, frame.y + center, Graphics.HCENTER | Graphics.TOP);
				break;
			case ALIGN_RIGHT:
				g.drawString(t, frame.x + frame.width - inset, frame.y + center, Graphics.RIGHT
						| Graphics.TOP);
				break;
			case ALIGN_LEFT:
				g.drawString(t, frame.x + inset, frame.y + center, Graphics.LEFT
						| Graphics.TOP);
				break;
			// Any alignment value other than the three constants is drawn left-aligned.
			default:
				g.drawString(t, frame.x + inset, frame.y + center, Graphics.LEFT
						| Graphics.TOP);
			}
		}
		g.setClipRect(oldClippingRect);
	}
	
	public void sizeToFit() {
		if (font != null && text != null) {
			frame.setSize(new Size(font.stringWidth(text) + 2 * inset, font.getHeight()));
		} else {
			// With no font or no text, a 20x20 frame is used.
			frame.setSize(new Size(20, 20));
		}
	}

	public void setAlignment(int anAlignment) {
		alignment = anAlignment;
	}

	/**
	 * Checks if this text is larger then the view
	 * 
	 * @return true if text is longer then the view
	 */
	public boolean isTextLongerThenView() {
		// The full frame width is compared against the text width, without the inset. The font
		// must be set whenever a frame and text are present.
		if(this.frame != null && this.text != null && this.frame.width < this.font.stringWidth(this.text)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Scales the view, resizes it to fit the text and shifts it so that the
	 * anchor stays in place.
	 */
	public void scale(double sf_x, double sf_y) {
		super.scale(sf_x, sf_y);
		// The part of the font height removed by the vertical scale factor. Example: height 16
		// with sf_y 0.5 gives 8, moving the view up 8 px. A factor above 1 gives a negative value
		// and moves it down.
		int scaledPartOfFont = (int) (font.getHeight() - font.getHeight() * sf_y);
		relativeOrgin.y -= scaledPartOfFont;
		frame.y -= scaledPartOfFont;
		// The scaled size is replaced by the size of the text, so the anchor shift below uses the
		// new text width.
		sizeToFit();
		// Try to move to make the anchor be the same as before
		if(parent != null && !(parent instanceof UserDialogContainerView)) {
			// For a 60 px wide result, "middle" moves it 30 px left and "end" 60 px left. "start"
			// or any other value, no parent, or a UserDialogContainerView parent leaves x
			// unchanged.
			if(anchor.equals("middle")) {
				frame.x -= frame().width / 2;
				relativeOrgin.x -= frame().width / 2;
			} else if(anchor.equals("end")) {
				frame.x -= frame().width;
				relativeOrgin.x -= frame().width;
			}
		} 
	}

	public void setAnchor(String anchor) {
		this.anchor =  anchor;
	}

	public String getAnchor() {
		return this.anchor;
	}
	
	public String getText() {
		return text;
	}
}
