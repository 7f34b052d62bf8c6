package se.melterel.tvclient;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * A second device on BlueCove's emulated stack, in a JVM of its own: it finds the program's
 * logging serial port and prints each line it receives, starting with "LINE ".
 */
public class BluetoothLogReader {

	public static void main(String[] args) throws Exception {
		String url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(new UUID("11111111111111111111111111111111", false),
				ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		StreamConnection c = (StreamConnection) MicroeditionConnector.open(url);
		BufferedReader in = new BufferedReader(new InputStreamReader(c.openInputStream()));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("LINE " + line);
		}
	}
}
