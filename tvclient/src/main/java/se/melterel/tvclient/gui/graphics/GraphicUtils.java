/*
 * Static helpers for the drawing layer. They create MelterelGraphics instances by reflection and
 * bind them to a Graphics, scale images by nearest-neighbour sampling, cut strings to a pixel
 * width with an optional suffix character, and turn "#rrggbb", "#rgb" or colour names into ARGB
 * ints. resizeImageMaintainAspect chooses target dimensions and passes them to resizeImage.
 * getColorValue reads hex digits through getCharacterValue and resolves names through
 * getColorValueByName, which builds RGB with getIntegerValue. No state is kept between calls.
 */
package se.melterel.tvclient.gui.graphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.util.Log;

/**
 * Graphic Utilities used in the gui.
 */
public class GraphicUtils {


    /**
     * Get a Melterel Graphics object.
     */
    public static MelterelGraphics getMelterelGraphics(){
        // Stays null if the class cannot be found, instantiated or accessed; each of those
        // failures is logged and null is returned rather than thrown.
        MelterelGraphics tg = null;
        try {
            // The class is loaded by name and built through newInstance, so it needs an accessible
            // no-argument constructor and must not be abstract, or the matching exception below is
            // logged.
            Class c = Class.forName("se.melterel.tvclient.gui.graphics.MelterelGraphics");
            tg = (MelterelGraphics) c.newInstance();
        } catch (ClassNotFoundException e) {
            Log.exception(GraphicUtils.class, e);
        } catch (InstantiationException e) {
            Log.exception(GraphicUtils.class, e);
        } catch (IllegalAccessException e) {
            Log.exception(GraphicUtils.class, e);
        }
        return tg;
    }

    /**
     * Get a Melterel Graphics object that draws on the given graphics.
     */
    public static MelterelGraphics getMelterelGraphics(Graphics g){
        // Relies on the no-argument overload; if that returned null, the next line throws
        // NullPointerException.
        MelterelGraphics tg = getMelterelGraphics();
        // Binds the wrapper to g; MelterelDirectGraphics sets up its DirectGraphics handle here,
        // so this has to happen before any drawing call.
        tg.useGraphics(g);
        return tg;
    }
    
    
    
    /**
     * Chooses a target size from the source's own aspect ratio and delegates to resizeImage. The
     * axis where the source is longer gets the requested length, and the other axis gets its
     * requested length times the shorter/longer source ratio. Example: a 200x100 source asked for
     * 80x80 gives factor 0.5, so 80x40; asked for 80x60 it gives 80x30, because the height is
     * newHeight times the ratio and is not derived from newWidth.
     */
    public static Image resizeImageMaintainAspect(Image image, int newWidth, int newHeight){        
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int nw=0, nh=0;
        double factor = 1.0;
        // A square source takes the else branch with factor 1.0, so it gets exactly newWidth x
        // newHeight.
        if(sourceWidth>sourceHeight){
            factor = (double)sourceHeight/(double)sourceWidth;
            // The cast truncates, so 75 times 0.5 becomes 37; a result of 0 makes resizeImage
            // divide by zero.
            nh = (int) (newHeight*factor);
            nw = newWidth;
        }else{
            factor = (double)sourceWidth/(double)sourceHeight;
            nw = (int) (newWidth*factor);
            nh = newHeight;
        }
    
        return resizeImage(image, nw, nh);
    }
    
    /**
     * Nearest-neighbour scaling in two passes. Columns are first copied into a dstW x srcH
     * temporary image, then rows of that image into the dstW x dstH result. Both images come from
     * Image.createImage(w, h), which in MIDP is mutable and filled white, so source transparency
     * is not carried over. dstW and dstH must be positive.
     */
    public static Image resizeImage(Image src, int dstW, int dstH) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        Image tmp = Image.createImage(dstW, srcH);
        Graphics g = tmp.getGraphics();
        // horizontal pass
        int delta = (srcW << 16) / dstW;
        // Starts half a step in so each column samples the middle of its span: with delta 2.0, pos
        // starts at 1.0, and columns 1, 3, 5 and so on are picked.
        int pos = delta / 2;
        for (int x = 0; x < dstW; x++) {
            // The one-pixel clip lets only column x be written; drawing the whole source shifted
            // left by pos>>16 puts source column pos>>16 exactly at x.
            g.setClip(x, 0, 1, srcH);
            g.drawImage(src, x - (pos >> 16), 0, Graphics.LEFT | Graphics.TOP);
            pos += delta;
        }
        // tmp must be fully drawn before this point, because the row pass reads from it rather
        // than from src.
        Image dst = Image.createImage(dstW, dstH);
        g = dst.getGraphics();
        // vertical pass
        delta = (srcH << 16) / dstH;
        pos = delta / 2;
        for (int y = 0; y < dstH; y++) {
            // One-row clip; tmp is shifted up so that its row pos>>16 lands on y.
            g.setClip(0, y, dstW, 1);
            g.drawImage(tmp, 0, y - (pos >> 16), Graphics.LEFT | Graphics.TOP);
            pos += delta;
        }
        return dst;
    }

    /**
     * Returns text unchanged when it is null or already fits width in font. Otherwise it returns
     * the longest prefix that fits, followed by (char)8230 when drawDot is true; that character's
     * width is reserved first so prefix and suffix fit together.
     */
    public static String sizeStringToWidthForFontAndAddDots(String text, int width, Font font, boolean drawDot) {
        if(text!=null){
            if (width < font.stringWidth(text)){
                if(drawDot){
                    // Reserving the suffix width can make width negative; the loop then stops at
                    // length 0, and only the suffix is returned.
                    width = width - font.stringWidth(""+(char)8230);
                }
                int length = 0;
                // Advances length until the prefix of that length is wider than width or length
                // reaches the text length. Example with 10px characters, text "abcdef" and width
                // 35: prefixes of 0 to 3 characters fit, and 4 characters measure 40, so the loop
                // stops at 4.
                for (length = 0; (length < text.length()) && (font.stringWidth(text.substring(0,length)) <= width); length++){
                }
                // Dropping one character gives the longest fitting prefix in both stop cases,
                // "abc" at 30px in the example above. When the loop ends on the length bound, the
                // whole text is already known not to fit, so the last character must go as well.
                // Math.max keeps a stop at length 0 from giving -1.
                text = text.substring(0,Math.max(0, length -1));
                if(drawDot){
                    text = text + (char)8230;
                }
            }
        }
        return text;
    }

    /**
     * Get the ARGB value for a "#rrggbb" color or a color name, with the alpha taken from the opacity.
     * Returns -1 for a null or empty color, and for "none" or an unknown name.
     */
    public static int getColorValue(String color, double opacity){
        // Null and empty input both yield -1 without looking at opacity.
        if(null!=color && !"".equals(color)){
            int icol = 0;
            if(color.startsWith("#")){
                color = color.substring(1);
                // The three-digit short form doubles each digit: "#f80" is "#ff8800".
                if(color.length()==3){
                    color = "" + color.charAt(0) + color.charAt(0) + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2);
                }
                // Anything still shorter than six characters after expansion, such as "#12" or
                // "#abcd", is parsed as a decimal integer and returned as is, with no alpha; hex
                // letters there make Integer.parseInt throw NumberFormatException.
                if(color.length()<6){
                    icol = Integer.parseInt(color);
                    return icol;
                }
                
                // Clamps opacity to 0.0..1.0 so the alpha computed below stays within 0..255.
                if(opacity > 1.0){
                    opacity = 1.0;
                }else if(opacity < 0.0){
                    opacity = 0.0;
                }
                // Lowercasing lets upper-case hex digits match getCharacterValue, which only knows
                // lower-case letters. Only the first six characters are read, and any extra ones
                // are ignored.
                color = color.toLowerCase();
                // Positional hex sum: character 5 is the lowest nibble and character 0 the
                // highest, building 0xRRGGBB. Example: "ff8800" gives 0xFF8800, which is 16746496.
                icol = 1*getCharacterValue(color.charAt(5));
                icol += 16*getCharacterValue(color.charAt(4));
                icol += 256*getCharacterValue(color.charAt(3));
                icol += 4096*getCharacterValue(color.charAt(2));
                icol += 65536*getCharacterValue(color.charAt(1));
                icol += 1048576*getCharacterValue(color.charAt(0));
                // Truncates, so opacity 0.5 gives 127 and opacity 1.0 gives 255.
                int alpha = (int)(255.0*opacity);
                // Puts alpha in the top byte. For alpha above 127 the int arithmetic wraps, which
                // keeps the intended bits but makes the value negative: "#ff8800" at opacity 1.0
                // is 0xFFFF8800, which is -30720, and "#ffffff" at opacity 1.0 is 0xFFFFFFFF,
                // which is -1.
                icol += 16777216*alpha;
            }else{
                icol = getColorValueByName(color);
                // "none" and unknown names stay -1, with no alpha added.
                if(icol != -1){
                    // Adds alpha the same way as the hex branch: "red" at opacity 1.0 gives
                    // 0xFFFF0000.
                    int alpha = (int)(255.0*opacity);
                    icol += 16777216*alpha;
                }
            }
            return icol;
        }else{
            return -1;
        }
    }

    /**
     * Looks up a colour name by exact, case-sensitive comparison in one if-else chain and returns
     * 0xRRGGBB without alpha, so only lower-case names match. "none" and any name outside the
     * chain return -1. Several names share a value, such as aqua and cyan, and the gray and grey
     * spellings.
     */
    private static int getColorValueByName(String color) {
        int icol = 0;
        if("none".equals(color)){
            return -1;
        }else if("black".equals(color)){
            icol = getIntegerValue(0, 0, 0);
        }else if("white".equals(color)){
            icol = getIntegerValue(255, 255, 255);
        }else if("blue".equals(color)){
            icol = getIntegerValue(0, 0, 255);
        }else if("green".equals(color)){
            icol = getIntegerValue(0, 128, 0);
        }else if("red".equals(color)){
            icol = getIntegerValue(255, 0, 0);
        }else if("yellow".equals(color)){
            icol = getIntegerValue(255, 255, 0);
        }else if("orange".equals(color)){
            icol = getIntegerValue(255, 165, 0);
        }else if("aliceblue".equals(color)){
            icol = getIntegerValue(240, 248, 255);
        }else if("antiquewhite".equals(color)){
            icol = getIntegerValue(250, 235, 215);
        }else if("aqua".equals(color)){
            icol = getIntegerValue(0, 255, 255);
        }else if("aquamarine".equals(color)){
            icol = getIntegerValue(127, 255, 212);
        }else if("azure".equals(color)){
            icol = getIntegerValue(240, 255, 255);
        }else if("beige".equals(color)){
            icol = getIntegerValue(245, 245, 220);
        }else if("bisque".equals(color)){
            icol = getIntegerValue(255, 228, 196);
        }else if("blanchedalmond".equals(color)){
            icol = getIntegerValue(255, 235, 205);
        }else if("blueviolet".equals(color)){
            icol = getIntegerValue(138, 43, 226);
        }else if("brown".equals(color)){
            icol = getIntegerValue(165, 42, 42);
        }else if("burlywood".equals(color)){
            icol = getIntegerValue(222, 184, 135);
        }else if("cadetblue".equals(color)){
            icol = getIntegerValue(95, 158, 160);
        }else if("chartreuse".equals(color)){
            icol = getIntegerValue(127, 255, 0);
        }else if("chocolate".equals(color)){
            icol = getIntegerValue(210, 105, 30);
        }else if("coral".equals(color)){
            icol = getIntegerValue(255, 127, 80);
        }else if("cornflowerblue".equals(color)){
            icol = getIntegerValue(100, 149, 237);
        }else if("cornsilk".equals(color)){
            icol = getIntegerValue(255, 248, 220);
        }else if("crimson".equals(color)){
            icol = getIntegerValue(220, 20, 60);
        }else if("cyan".equals(color)){
            icol = getIntegerValue(0, 255, 255);
        }else if("darkblue".equals(color)){
            icol = getIntegerValue(0, 0, 139);
        }else if("darkcyan".equals(color)){
            icol = getIntegerValue(0, 139, 139);
        }else if("darkgoldenrod".equals(color)){
            icol = getIntegerValue(184, 134, 11);
        }else if("darkgray".equals(color)){
            icol = getIntegerValue(169, 169, 169);
        }else if("darkgreen".equals(color)){
            icol = getIntegerValue(0, 100, 0);
        }else if("darkgrey".equals(color)){
            icol = getIntegerValue(169, 169, 169);
        }else if("darkkhaki".equals(color)){
            icol = getIntegerValue(189, 183, 107);
        }else if("darkmagenta".equals(color)){
            icol = getIntegerValue(139, 0, 139);
        }else if("darkolivegreen".equals(color)){
            icol = getIntegerValue(85, 107, 47);
        }else if("darkorange".equals(color)){
            icol = getIntegerValue(255, 140, 0);
        }else if("darkorchid".equals(color)){
            icol = getIntegerValue(153, 50, 204);
        }else if("darkred".equals(color)){
            icol = getIntegerValue(139, 0, 0);
        }else if("darksalmon".equals(color)){
            icol = getIntegerValue(233, 150, 122);
        }else if("darkseagreen".equals(color)){
            icol = getIntegerValue(143, 188, 143);
        }else if("darkslateblue".equals(color)){
            icol = getIntegerValue(72, 61, 139);
        }else if("darkslategray".equals(color)){
            icol = getIntegerValue(47, 79, 79);
        }else if("darkslategrey".equals(color)){
            icol = getIntegerValue(47, 79, 79);
        }else if("darkturquoise".equals(color)){
            icol = getIntegerValue(0, 206, 209);
        }else if("darkviolet".equals(color)){
            icol = getIntegerValue(148, 0, 211);
        }else if("deeppink".equals(color)){
            icol = getIntegerValue(255, 20, 147);
        }else if("deepskyblue".equals(color)){
            icol = getIntegerValue(0, 191, 255);
        }else if("dimgray".equals(color)){
            icol = getIntegerValue(105, 105, 105);
        }else if("dimgrey".equals(color)){
            icol = getIntegerValue(105, 105, 105);
        }else if("dodgerblue".equals(color)){
            icol = getIntegerValue(30, 144, 255);
        }else if("firebrick".equals(color)){
            icol = getIntegerValue(178, 34, 34);
        }else if("floralwhite".equals(color)){
            icol = getIntegerValue(255, 250, 240);
        }else if("forestgreen".equals(color)){
            icol = getIntegerValue(34, 139, 34);
        }else if("fuchsia".equals(color)){
            icol = getIntegerValue(255, 0, 255);
        }else if("gainsboro".equals(color)){
            icol = getIntegerValue(220, 220, 220);
        }else if("ghostwhite".equals(color)){
            icol = getIntegerValue(248, 248, 255);
        }else if("gold".equals(color)){
            icol = getIntegerValue(255, 215, 0);
        }else if("goldenrod".equals(color)){
            icol = getIntegerValue(218, 165, 32);
        }else if("gray".equals(color)){
            icol = getIntegerValue(128, 128, 128);
        }else if("grey".equals(color)){
            icol = getIntegerValue(128, 128, 128);
        }else if("greenyellow".equals(color)){
            icol = getIntegerValue(173, 255, 47);
        }else if("honeydew".equals(color)){
            icol = getIntegerValue(240, 255, 240);
        }else if("hotpink".equals(color)){
            icol = getIntegerValue(255, 105, 180);
        }else if("indianred".equals(color)){
            icol = getIntegerValue(205, 92, 92);
        }else if("indigo".equals(color)){
            icol = getIntegerValue(75, 0, 130);
        }else if("ivory".equals(color)){
            icol = getIntegerValue(255, 255, 240);
        }else if("khaki".equals(color)){
            icol = getIntegerValue(240, 230, 140);
        }else if("lavender".equals(color)){
            icol = getIntegerValue(230, 230, 250);
        }else if("lavenderblush".equals(color)){
            icol = getIntegerValue(255, 240, 245);
        }else if("lawngreen".equals(color)){
            icol = getIntegerValue(124, 252, 0);
        }else if("lemonchiffon".equals(color)){
            icol = getIntegerValue(255, 250, 205);
        }else if("lightblue".equals(color)){
            icol = getIntegerValue(173, 216, 230);
        }else if("lightcoral".equals(color)){
            icol = getIntegerValue(240, 128, 128);
        }else if("lightcyan".equals(color)){
            icol = getIntegerValue(224, 255, 255);
        }else if("lightgoldenrodyellow".equals(color)){
            icol = getIntegerValue(250, 250, 210);
        }else if("lightgray".equals(color)){
            icol = getIntegerValue(211, 211, 211);
        }else if("lightgreen".equals(color)){
            icol = getIntegerValue(144, 238, 144);
        }else if("lightgrey".equals(color)){
            icol = getIntegerValue(211, 211, 211);
        }else if("lightpink".equals(color)){
            icol = getIntegerValue(255, 182, 193);
        }else if("lightsalmon".equals(color)){
            icol = getIntegerValue(255, 160, 122);
        }else if("lightseagreen".equals(color)){
            icol = getIntegerValue(32, 178, 170);
        }else if("lightskyblue".equals(color)){
            icol = getIntegerValue(135, 206, 250);
        }else if("lightslategray".equals(color)){
            icol = getIntegerValue(119, 136, 153);
        }else if("lightslategrey".equals(color)){
            icol = getIntegerValue(119, 136, 153);
        }else if("lightsteelblue".equals(color)){
            icol = getIntegerValue(176, 196, 222);
        }else if("lightyellow".equals(color)){
            icol = getIntegerValue(255, 255, 224);
        }else if("lime".equals(color)){
            icol = getIntegerValue(0, 255, 0);
        }else if("limegreen".equals(color)){
            icol = getIntegerValue(50, 205, 50);
        }else if("linen".equals(color)){
            icol = getIntegerValue(250, 240, 230);
        }else if("magenta".equals(color)){
            icol = getIntegerValue(255, 0, 255);
        }else if("maroon".equals(color)){
            icol = getIntegerValue(128, 0, 0);
        }else if("mediumaquamarine".equals(color)){
            icol = getIntegerValue(102, 205, 170);
        }else if("mediumblue".equals(color)){
            icol = getIntegerValue(0, 0, 205);
        }else if("mediumorchid".equals(color)){
            icol = getIntegerValue(186, 85, 211);
        }else if("mediumpurple".equals(color)){
            icol = getIntegerValue(147, 112, 219);
        }else if("mediumseagreen".equals(color)){
            icol = getIntegerValue(60, 179, 113);
        }else if("mediumslateblue".equals(color)){
            icol = getIntegerValue(123, 104, 238);
        }else if("mediumspringgreen".equals(color)){
            icol = getIntegerValue(0, 250, 154);
        }else if("mediumturquoise".equals(color)){
            icol = getIntegerValue(72, 209, 204);
        }else if("mediumvioletred".equals(color)){
            icol = getIntegerValue(199, 21, 133);
        }else if("midnightblue".equals(color)){
            icol = getIntegerValue(25, 25, 112);
        }else if("mintcream".equals(color)){
            icol = getIntegerValue(245, 255, 250);
        }else if("mistyrose".equals(color)){
            icol = getIntegerValue(255, 228, 225);
        }else if("moccasin".equals(color)){
            icol = getIntegerValue(255, 228, 181);
        }else if("navajowhite".equals(color)){
            icol = getIntegerValue(255, 222, 173);
        }else if("navy".equals(color)){
            icol = getIntegerValue(0, 0, 128);
        }else if("oldlace".equals(color)){
            icol = getIntegerValue(253, 245, 230);
        }else if("olive".equals(color)){
            icol = getIntegerValue(128, 128, 0);
        }else if("olivedrab".equals(color)){
            icol = getIntegerValue(107, 142, 35);
        }else if("orangered".equals(color)){
            icol = getIntegerValue(255, 69, 0);
        }else if("orchid".equals(color)){
            icol = getIntegerValue(218, 112, 214);
        }else if("palegoldenrod".equals(color)){
            icol = getIntegerValue(238, 232, 170);
        }else if("palegreen".equals(color)){
            icol = getIntegerValue(152, 251, 152);
        }else if("paleturquoise".equals(color)){
            icol = getIntegerValue(175, 238, 238);
        }else if("palevioletred".equals(color)){
            icol = getIntegerValue(219, 112, 147);
        }else if("papayawhip".equals(color)){
            icol = getIntegerValue(255, 239, 213);
        }else if("peachpuff".equals(color)){
            icol = getIntegerValue(255, 218, 185);
        }else if("peru".equals(color)){
            icol = getIntegerValue(205, 133, 63);
        }else if("pink".equals(color)){
            icol = getIntegerValue(255, 192, 203);
        }else if("plum".equals(color)){
            icol = getIntegerValue(221, 160, 221);
        }else if("powderblue".equals(color)){
            icol = getIntegerValue(176, 224, 230);
        }else if("purple".equals(color)){
            icol = getIntegerValue(128, 0, 128);
        }else if("rosybrown".equals(color)){
            icol = getIntegerValue(188, 143, 143);
        }else if("royalblue".equals(color)){
            icol = getIntegerValue(65, 105, 225);
        }else if("saddlebrown".equals(color)){
            icol = getIntegerValue(139, 69, 19);
        }else if("salmon".equals(color)){
            icol = getIntegerValue(250, 128, 114);
        }else if("sandybrown".equals(color)){
            icol = getIntegerValue(244, 164, 96);
        }else if("seagreen".equals(color)){
            icol = getIntegerValue(46, 139, 87);
        }else if("seashell".equals(color)){
            icol = getIntegerValue(255, 245, 238);
        }else if("sienna".equals(color)){
            icol = getIntegerValue(160, 82, 45);
        }else if("silver".equals(color)){
            icol = getIntegerValue(192, 192, 192);
        }else if("skyblue".equals(color)){
            icol = getIntegerValue(135, 206, 235);
        }else if("slateblue".equals(color)){
            icol = getIntegerValue(106, 90, 205);
        }else if("slategray".equals(color)){
            icol = getIntegerValue(112, 128, 144);
        }else if("slategrey".equals(color)){
            icol = getIntegerValue(112, 128, 144);
        }else if("snow".equals(color)){
            icol = getIntegerValue(255, 250, 250);
        }else if("springgreen".equals(color)){
            icol = getIntegerValue(0, 255, 127);
        }else if("steelblue".equals(color)){
            icol = getIntegerValue(70, 130, 180);
        }else if("tan".equals(color)){
            icol = getIntegerValue(210, 180, 140);
        }else if("teal".equals(color)){
            icol = getIntegerValue(0, 128, 128);
        }else if("thistle".equals(color)){
            icol = getIntegerValue(216, 191, 216);
        }else if("tomato".equals(color)){
            icol = getIntegerValue(255, 99, 71);
        }else if("turquoise".equals(color)){
            icol = getIntegerValue(64, 224, 208);
        }else if("violet".equals(color)){
            icol = getIntegerValue(238, 130, 238);
        }else if("wheat".equals(color)){
            icol = getIntegerValue(245, 222, 179);
        }else if("whitesmoke".equals(color)){
            icol = getIntegerValue(245, 245, 245);
        }else if("yellowgreen".equals(color)){
            icol = getIntegerValue(154, 205, 50);
        }else{
            icol = -1;
        }
        return icol;
    }
    
    /**
     * Packs 8-bit channels as 0xRRGGBB, that is r*65536 + g*256 + b. Example: orange (255, 165, 0)
     * gives 16753920, or 0xFFA500. Channels outside 0..255 spill into neighbouring bytes, since
     * nothing masks them.
     */
    public static int getIntegerValue(int r, int g, int b){
        return r*16*16*16*16+g*16*16+b;
    }
    
    /**
     * Value of one lower-case hex digit; any other character, including an upper-case letter,
     * counts as 0 rather than failing.
     */
    private static int getCharacterValue(char val) {
        switch(val){
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
                return 10;
            case 'b':
                return 11;
            case 'c':
                return 12;
            case 'd':
                return 13;
            case 'e':
                return 14;
            case 'f':
                return 15;
            default:
                return 0;
        }
    }
}
