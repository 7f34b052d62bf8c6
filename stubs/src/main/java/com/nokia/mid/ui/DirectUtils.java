/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics draws
 * with the MIDP Graphics it wraps: colours lose their alpha, pixels are taken as ARGB ints, and a
 * manipulation other than 0 (none) is not supported.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
            }

            public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                    int width, int height, int manipulation, int format) {
                checkManipulation(manipulation);
                g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
            }

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                checkManipulation(manipulation);
                g.drawImage(img, x, y, anchor);
            }
        };
    }

    private static void checkManipulation(int manipulation) {
        if (manipulation != 0) {
            throw new IllegalArgumentException("manipulation " + manipulation + " is not supported here");
        }
    }
}
