/*
 * Abstract view that draws word-wrapped, multi-line text inside its frame. The text comes from
 * setText, from a localization id looked up again at every draw, or from an observed data object
 * through getTextFromDataObject, which subclasses supply. drawInRect splits the text into rows
 * that fit frame.width minus two insets and draws each row one font height below the previous one,
 * optionally centred vertically, with left, centre or right alignment. sizeToFit reuses the same
 * split to set the frame height.
 */
package se.melterel.tvclient.gui.common;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;

public abstract class MultiTextView extends View implements Observer {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * -1 means no id. Any other value makes drawInRect overwrite text with the localized string on
	 * every draw.
	 */
	protected int localizationId = -1;
	protected String	text									= null;
	protected Font font = null;
	protected int textColor = 0;
	protected boolean verticalalignment = true;
	protected int alignment = ALIGN_LEFT;
	/**
	 * Padding in pixels on each side; the wrapping width is frame.width - 2*inset.
	 */
	protected int inset = 5;

	public MultiTextView() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textColor = Colors.TEXT_DARK;
	}

	public void setText(String text) {
		this.localizationId = -1;
		this.text = text;
	}

	/**
	 * Only stores the id; text is replaced at the next draw.
	 */
	public void setText(int id) {
		this.localizationId = id;
	}


	public void setFont(Font f) {
		this.font = f;
	}

	public void setInset(int inset) {
		this.inset = inset;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setVerticallyAlignment(boolean b) {
		this.verticalalignment = b;
	}

	public void drawInRect(MelterelGraphics g, Rect rect) {
		// The current clip is saved and restored at the end, so the narrower clip does not leak to
		// later drawing.
		Rect clip = g.getClipRect();
		super.drawInRect(g, rect);
		g.setClipRect(rect);
		g.setColor(textColor);
		g.setFont(font);

        if(localizationId  != -1 ) {
            text = ServiceRegistry.instance().getLocalization().getString(localizationId);
        }
		if (text != null) {
            Vector rows = split(text);
            int center = 0;
            if(verticalalignment) {
                // e.g. frame height 60 and three rows at font height 12 give (60-36)/2 = 12. With
                // more rows than fit, the offset is negative and the top rows fall outside the
                // clip.
                center = ( frame.height - ( rows.size() * font.getHeight() ) ) / 2;
            }
            for(int i = 0 ; i < rows.size() ; i++) {
            	String text = (String)rows.elementAt(i);
                switch(alignment) {
                case ALIGN_CENTER:
                	g.drawString(text, frame.x+(frame.width/2), frame.y + center + (i * font.getHeight()), Graphics.TOP|Graphics.HCENTER);
                    break;
                case ALIGN_RIGHT:
                	// Right alignment anchors at the right edge minus inset; centre alignment
                	// ignores inset.
                	g.drawString(text, frame.x+frame.width-inset, frame.y + center + (i * font.getHeight()), Graphics.TOP|Graphics.RIGHT);
                    break;
                default:
                	g.drawString(text, frame.x+inset, frame.y + center + (i * font.getHeight()), Graphics.TOP|Graphics.LEFT);
                    break;
                }
            }
        }
		g.setClipRect(clip);
	}

	/**
	 * Words are separated by single spaces. A word is appended, with a trailing space, while the
	 * row width plus the word width fits frame.width-2*inset; otherwise the row is closed and the
	 * word starts a new one. The text after the last space is handled after the loop.
	 */
	private Vector split(String text) {
		int o = 0;
		Vector rows = new Vector();
		StringBuffer row = new StringBuffer();
		String word = "";
		while(text.indexOf(' ',o) != -1) {
			word = text.substring(o,text.indexOf(' ',o));
            // The Java literal is a backslash followed by n, so a forced line break is that
            // two-character token surrounded by spaces.
            if("\\n".equals(word)) {
                String s = row.toString();
                row = null;
				rows.addElement(s);
				row = new StringBuffer();
            } else if((font.stringWidth(row.toString()) + font.stringWidth(word)) <= (frame.width-inset-inset)) {
				row.append(word);
                row.append(' ');
				} else {
					String s = row.toString();
					row = null;
                    // Trims the closing row with dots when the next row would overflow the frame,
                    // e.g. frame 36, font 12: with 1 row stored 36 < 36 is false; with 2 rows 36 <
                    // 48 trims.
                    if(frame.height < (rows.size()+2)*font.getHeight() ) {
                        int sIndex = text.indexOf(' ',o);
                        if(sIndex != -1) {
                            s = GraphicUtils.sizeStringToWidthForFontAndAddDots(s, font.stringWidth(s)-(font.stringWidth("...")), font, true);
                        }
                    }
					// A first word wider than the frame starts the first row, with no empty row
					// before it.
					if(s.length() > 0 || rows.size() > 0)
						rows.addElement(s);
					row = new StringBuffer(word);
					row.append(' ');
				}
			o = text.indexOf(' ',o)+1;
		}
		// If the final word does not fit, the current row and the word become two separate rows,
		// even when the row is empty.
		word = text.substring(o);
		String s = row.toString();
		if((font.stringWidth(s) + font.stringWidth(word)) <= (frame.width-inset-inset)) {
			row.append(word);
			rows.addElement(row.toString());
		} else {
			rows.addElement(s);
			rows.addElement(word);
		}
		return rows;
	}

	public void setAlignment(int align) {
		this.alignment = align;
	}


	public void update(ObservableData data) {
		text = getTextFromDataObject(data);
	}

	protected abstract String getTextFromDataObject(ObservableData data);

	/**
	 * Registers this view as an observer so update() refreshes the text later; neither method
	 * requests a repaint.
	 */
	public void setDataToDisplay(ObservableData data) {
		data.addObserver(this);
		text = getTextFromDataObject(data);
	}

	/**
	 * Needs text and either a frame or a parent; the frame origin is copied from the parent's
	 * frame.
	 */
	public void sizeToFit() {
		if(text != null && (frame != null || parent != null) ) {
			if(frame == null) {
				frame = new Rect(parent.frame());
			}
			if(parent != null) {
				frame.x = parent.frame().x;
				frame.y = parent.frame().y;
			}
			// A huge height keeps the dot-trimming check in split from firing; the result is rows
			// times font height, e.g. 4 rows at 12px give 48.
			frame.height = Integer.MAX_VALUE;
			Vector v = split(text);
			frame.height = v.size()*font.getHeight();
		}
	}
}
