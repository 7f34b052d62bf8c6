/*
 * Stand-in support, not part of the client: the stand-in devices of stubs/ (SMS, video player,
 * backlight) write what they were asked to do here, one line each, so a run can read it. The lines
 * go to standard output and, when the system property stubs.record names a file, to that file.
 */
package stubs;

import java.io.FileWriter;
import java.io.IOException;

public final class DeviceRecord {

    private DeviceRecord() {
    }

    public static synchronized void write(String device, String what) {
        String line = device + " " + what;
        System.out.println("[device] " + line);
        String file = System.getProperty("stubs.record");
        if (file == null || file.length() == 0) {
            return;
        }
        try {
            FileWriter out = new FileWriter(file, true);
            try {
                out.write(line + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("[device] cannot write " + file + ": " + e);
        }
    }
}
