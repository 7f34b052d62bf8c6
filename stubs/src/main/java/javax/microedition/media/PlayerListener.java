/*
 * Stand-in for the mobile media API's PlayerListener: MicroEmulator's lacks the video events
 * BUFFERING_STARTED and BUFFERING_STOPPED, so this one, with its other events kept, stands ahead
 * of microemu-midp on the class path.
 */
package javax.microedition.media;

public interface PlayerListener {

    String STARTED = "started";
    String STOPPED = "stopped";
    String END_OF_MEDIA = "endOfMedia";
    String DURATION_UPDATED = "durationUpdated";
    String DEVICE_UNAVAILABLE = "deviceUnavailable";
    String DEVICE_AVAILABLE = "deviceAvailable";
    String VOLUME_CHANGED = "volumeChanged";
    String ERROR = "error";
    String CLOSED = "closed";
    String BUFFERING_STARTED = "bufferingStarted";
    String BUFFERING_STOPPED = "bufferingStopped";

    void playerUpdate(Player player, String event, Object eventData);
}
