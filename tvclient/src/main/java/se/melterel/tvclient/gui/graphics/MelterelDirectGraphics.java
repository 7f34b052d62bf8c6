/*
 * Implements MelterelGraphics drawing on a Nokia DirectGraphics obtained from the bound Graphics,
 * so setColor takes ARGB and keeps the alpha byte that GraphicUtils.getColorValue puts in.
 */
package se.melterel.tvclient.gui.graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.position.Point;

public class MelterelDirectGraphics extends MelterelGraphics {

    DirectGraphics dg;
    
    MelterelDirectGraphics(){
    }

    /**
     * Must run before the other methods, since each of them uses dg.
     */
    public void useGraphics(Graphics g){
        this.g = g;
        dg = DirectUtils.getDirectGraphics(g);
    }
    
    public void setColor(int RGB) {
        dg.setARGBColor(RGB);
    }
    
    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        dg.drawPixels(pixels, transparency, offset, scanlength, x, y, width, height, manipulation, format);
    }
    
    public void drawImageAtPoint(Image img, Point point){
        // Anchors the image top-left; manipulation 0 means no flip or rotation.
        dg.drawImage(img, point.x, point.y, Graphics.LEFT | Graphics.TOP, 0);
    }
}
