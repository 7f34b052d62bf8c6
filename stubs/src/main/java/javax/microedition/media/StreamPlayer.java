/*
 * Stand-in for a phone's streaming video player, a device that cannot be had here: it decodes
 * nothing. It walks the player states with the listener events a real one sends, keeps what its
 * VideoControl and VolumeControl are told, and writes each step, with its locator, to the device
 * record (stubs.DeviceRecord).
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import stubs.DeviceRecord;

class StreamPlayer implements Player {

    private final String locator;

    private final Vector listeners = new Vector();

    private int state = UNREALIZED;

    private int level = 100;

    private boolean muted = false;

    private int x, y, width, height;

    private boolean displayModeSet = false;

    StreamPlayer(String locator) {
        this.locator = locator;
    }

    private void record(String what) {
        DeviceRecord.write("player", what + " " + locator);
    }

    private void send(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
            record("realize");
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
            record("prefetch");
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            record("start");
            send(PlayerListener.BUFFERING_STARTED, new Long(0));
            send(PlayerListener.BUFFERING_STOPPED, new Long(0));
            send(PlayerListener.STARTED, new Long(0));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            record("stop");
            send(PlayerListener.STOPPED, new Long(0));
        }
    }

    /**
     * A STARTED player stays STARTED here, where the mobile media API's deallocate stops it first.
     */
    public synchronized void deallocate() {
        checkOpen();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            record("close");
            send(PlayerListener.CLOSED, null);
        }
    }

    /**
     * The requested time is ignored and 0 is always returned, where the mobile media API seeks and
     * returns the time actually set.
     */
    public long setMediaTime(long now) throws MediaException {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/3gpp";
    }

    /**
     * The count is never kept, and a count of 0 throws IllegalStateException here, where the
     * mobile media API throws IllegalArgumentException.
     */
    public void setLoopCount(int count) {
        if (count == 0 || state == STARTED) {
            throw new IllegalStateException("loop count " + count + " in state " + state);
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] { getControl("VideoControl"), getControl("VolumeControl") };
    }

    /**
     * Only the short names are matched here, where the mobile media API also accepts the fully
     * qualified control class names.
     */
    public Control getControl(String type) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException("controls need a realized player");
        }
        if ("VideoControl".equals(type)) {
            return video;
        }
        if ("VolumeControl".equals(type)) {
            return volume;
        }
        return null;
    }

    private final VideoControl video = new VideoControl() {
        // Returns null for every mode and ignores arg, where the mobile media API hands out a GUI
        // object for USE_GUI_PRIMITIVE.
        public Object initDisplayMode(int mode, Object arg) {
            if (displayModeSet) {
                throw new IllegalStateException("display mode already set");
            }
            displayModeSet = true;
            record("display mode " + mode);
            return null;
        }

        public void setDisplayLocation(int newX, int newY) {
            x = newX;
            y = newY;
        }

        public void setDisplaySize(int newWidth, int newHeight) throws MediaException {
            if (newWidth < 1 || newHeight < 1) {
                throw new IllegalArgumentException("size " + newWidth + "x" + newHeight);
            }
            width = newWidth;
            height = newHeight;
        }

        public void setVisible(boolean show) {
            record((show ? "show " : "hide ") + x + "," + y + " " + width + "x" + height);
        }

        public int getDisplayX() {
            return x;
        }

        public int getDisplayY() {
            return y;
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }
    };

    private final VolumeControl volume = new VolumeControl() {
        public void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                record(mute ? "mute" : "unmute");
                send(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            level = newLevel < 0 ? 0 : (newLevel > 100 ? 100 : newLevel);
            record("volume " + level);
            send(PlayerListener.VOLUME_CHANGED, this);
            return level;
        }

        public int getLevel() {
            return level;
        }
    };
}
