/*
 * Bridge, not part of the client: MicroEmulator's Connector looks up a class of this name for
 * "btspp://" and does not know BlueCove, so this hands the URL to BlueCove's own connector (with
 * bluecove-emu on the class path, its emulated Bluetooth stack).
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        return MicroeditionConnector.open(name, mode, timeouts);
    }
}
