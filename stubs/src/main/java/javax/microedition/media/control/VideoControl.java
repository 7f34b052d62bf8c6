/*
 * Stand-in for the mobile media API's VideoControl, which MicroEmulator lacks: the members the
 * client calls. The stand-in player (javax.microedition.media.StreamPlayer) offers one.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends javax.microedition.media.Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getDisplayX();

    int getDisplayY();

    int getDisplayWidth();

    int getDisplayHeight();
}
