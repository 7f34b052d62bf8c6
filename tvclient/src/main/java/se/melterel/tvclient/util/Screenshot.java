package se.melterel.tvclient.util;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class for saving screenshots as images under c:/other/
 * For debugging purposes only.
 *
 */
public class Screenshot {
    // This is the path to where images are saved
    private static final String SAVE_PATH="file:///c:/other/";

    /**
     * The BMP being built by saveBMP; each save thread keeps its own reference to it.
     */
    static private byte [] imgData;
    static private int dataPtr;
    static private Image screenshot;

    /**
     * Call this first. Until it is called, getGraphics returns null and saveBMP() saves nothing.
     */
    public static void setSize(int width, int height) {
        screenshot = Image.createImage(width, height);
    }

    public static void release() {
        screenshot = null;
    }

    public static Graphics getGraphics() {
        if (screenshot != null) {
            return screenshot.getGraphics();
        }
        return null;
    }

    /**
     * Saves bmp-file of the screenshot image.
     */
    public static void saveBMP() {
        saveBMP(screenshot);
    }

    /**
     * Saves bmp-file of parameter
     * @param img the image to be saved
     */
    public static void saveBMP(Image img) {

        if (img == null) {
            return;
        }

        dataPtr=0;
        int w=img.getWidth();
        int h=img.getHeight();
        int[] rgbData = new int[w * h];
        // Each int is 0xAARRGGBB, stored row by row with row length w.
        img.getRGB(rgbData, 0, w, 0, 0, w, h);

        // BMP data ptr init. Each row is padded to a multiple of four bytes.
        int rowSize = (3 * w + 3) / 4 * 4;
        imgData = new byte[54+ rowSize*h];

        //File header
        writeShort(0x4d42, true);                          //File type
        writeInt(imgData.length,true);             //File size in bytes
        // This writes big-endian, but zero has the same bytes either way.
        writeInt(0);                               //0
        writeInt(54, true);                        //Data offset in bytes
        //Data Header
        writeInt(40, true);                        //Size of the data header
        writeInt(w, true);                          //Width of bitmap in pixels
        // A positive height marks rows as stored bottom-up, which matches the loop below.
        writeInt(h, true);                          //Height of bitmap in pixels
        writeShort(1, true);                       //Number of planes
        writeShort(3*8, true);                     //Number of bits per pixel
        writeInt(0, true);                         //Compression (0=no compression)
        writeInt(rowSize * h, true);               //Size of image data
        // 2834 pixels per metre is about 72 dpi.
        writeInt(2834, true);						//Horizontal resolution of image
        writeInt(2834, true);						//Vertical resolution of image
        writeInt(0);                               //Number of indexed colors
        writeInt(0);                               //Number of important colors

        //Data
        // BMP rows are stored bottom-up, so the image is written starting from the last row
        for (int y = h - 1; y >= 0; y--) {
            final int scanline = y * w;
            for (int x = 0; x < w; x++) {
                // Each pixel is stored as blue, green, red, and the alpha byte is dropped.
                imgData[dataPtr++] = (byte)(rgbData[scanline + x] & 0xff); //blue
                imgData[dataPtr++] = (byte)((rgbData[scanline + x] >> 8) & 0xff); //green
                imgData[dataPtr++] = (byte)((rgbData[scanline + x] >> 16) & 0xff); //red
            }
            dataPtr += rowSize - 3 * w;                //padding bytes stay 0
        }

        // Save file on a separate thread, otherwise the app will hang until the image is saved. The
        // thread keeps this call's data, whatever a later call puts in imgData.
        final byte[] data = imgData;
        Thread saveThread = new Thread(new Runnable() {
            public void run() {
                // Keeping the last 8 digits of the millisecond time means file names repeat about
                // every 27.8 hours.
                saveFile(SAVE_PATH + "image" + (System.currentTimeMillis()%100000000L) + ".bmp", data);
            }
        });
        saveThread.start();

    }



    private static final void writeInt(final int i) {
        writeInt(i, false);
    }

    /**
     * With byteOrderReversed true the value is written little-endian, as BMP needs; e.g. 54
     * becomes 36 00 00 00.
     */
    private static final void writeInt(final int i, boolean byteOrderReversed) {

        if (byteOrderReversed) {
            imgData[dataPtr++] = (byte)(i & 0xff);
            imgData[dataPtr++] = (byte)((i >>> 8)&0xff);
            imgData[dataPtr++] = (byte)((i >>> 16)&0xff);
            imgData[dataPtr++] = (byte)((i >>> 24)&0xff);
        } else {
            imgData[dataPtr++] = (byte)((i >>> 24)&0xff);
            imgData[dataPtr++] = (byte)((i >>> 16)&0xff);
            imgData[dataPtr++] = (byte)((i >>> 8)&0xff);
            imgData[dataPtr++] = (byte)(i & 0xff);
        }
    }

    private static final void writeShort(final int s, boolean byteOrderReversed) {

        if (byteOrderReversed) {
            imgData[dataPtr++] = (byte)((s&0xff));
            imgData[dataPtr++] = (byte)((s >>> 8)&0xff);

        } else {
            imgData[dataPtr++] = (byte)((s>>>8)&0xff);
            imgData[dataPtr++] = (byte)(s&0xff);
        }
    }

    /**
     * synchronized, so save threads write one file at a time.
     */
    private synchronized static void saveFile(String fileURL, byte[] data) {

        FileConnection fileConn = null;
        OutputStream os = null;
        try {
            fileConn = (FileConnection)Connector.open(fileURL);

            //Replaces any existing file
            if (fileConn.exists()) {
                fileConn.delete();
            }
            fileConn.create();

            os = fileConn.openOutputStream();
            os.write(data,0,data.length);
        }
        catch (Exception e) {
            Log.exception(Screenshot.class, e);
        }
        finally {
            // Closed after a failure too.
            try {
                if (fileConn != null) fileConn.close();
                if (os != null) os.close();
            } catch (Exception e) {
                Log.exception(Screenshot.class, e);
            }
        }
    }
}
