/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the client
 * calls. DirectUtils hands out an implementation that draws with the MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    void setARGBColor(int argbColor);

    void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
            int height, int manipulation, int format);

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
