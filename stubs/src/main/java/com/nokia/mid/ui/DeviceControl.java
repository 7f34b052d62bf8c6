/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. A phone's lights are a
 * device: each call is written to the device record (stubs.DeviceRecord).
 */
package com.nokia.mid.ui;

import stubs.DeviceRecord;

public class DeviceControl {

    public static void setLights(int num, int level) {
        DeviceRecord.write("lights", num + " " + level);
    }
}
