/*
 * Creates every shared Font once, during class initialisation, by asking Font.getFont for the
 * system face in each mix of plain, bold or italic with small, medium or large size. Screens use
 * these fields instead of requesting fonts themselves.
 */
package se.melterel.tvclient.gui.constants;

import javax.microedition.lcdui.Font;

/**
 * <p>Class used for defining all application wide fonts.</p>
 */
public class Fonts {

	/* Public Fonts */
	public static final Font HEADER = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font NORMAL =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font NORMAL_BOLD =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font NORMAL_ITALIC =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
	
	public static final Font LARGER =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Requests the same face, style and size as HEADER, so both fields describe the same font.
	 */
	public static final Font LARGER_BOLD =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font LARGER_ITALIC =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
	
	public static final Font LARGEST =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font LARGEST_BOLD =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font LARGEST_ITALIC =  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
}
