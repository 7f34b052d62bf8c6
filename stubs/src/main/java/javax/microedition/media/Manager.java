/*
 * Stand-in for the mobile media API's Manager: MicroEmulator's gives no player for a stream
 * locator such as rtsp://, so this one, ahead of microemu-midp on the class path, hands out the
 * stand-in video player (StreamPlayer). Only the member the client calls is here.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (locator.indexOf("://") < 0) {
            throw new MediaException("not a locator: " + locator);
        }
        return new StreamPlayer(locator);
    }
}
