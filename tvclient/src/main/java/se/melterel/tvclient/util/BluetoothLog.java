/*
 * Serves log lines over a Bluetooth serial-port service. The constructor makes the device
 * discoverable and starts a thread that registers the service and accepts clients in a loop, with
 * each new client replacing the previous stream. log writes to whichever stream is current, and
 * close stops the loop and releases the stream, connection and notifier.
 */
package se.melterel.tvclient.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothLog implements LogInterface {

	/**
	 * Service UUID and name placed in the btspp URL that clients connect to.
	 */
	static String UUID = "11111111111111111111111111111111";
	static String NAME = "Logging";
	
	OutputStream os = null;
	StreamConnectionNotifier notifier = null;
	StreamConnection connection = null;
	boolean running = false;
	
	/**
	 * If discoverability cannot be set, the accept thread never starts, so os stays null and log
	 * drops every message.
	 */
	public BluetoothLog() {
		try {
			LocalDevice local = LocalDevice.getLocalDevice();
			local.setDiscoverable(DiscoveryAgent.GIAC);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		Thread acceptThread = new Thread() {
			public void run() {
				try {	
					String serviceURL = "btspp://localhost:" + UUID + ";name=" +NAME;
					String msg = "Logging started..." + "\r\n";
					running = true; 

					notifier = (StreamConnectionNotifier) Connector.open(serviceURL);
					
					while (running) {						
						// This blocks until a client connects. Each new client closes and replaces
						// the previous stream and connection, so only the latest connection receives
						// lines. The swap holds the lock that log writes under.
						StreamConnection accepted = notifier.acceptAndOpen();	
						synchronized (BluetoothLog.this) {
							if (os != null) {
								os.close();
								connection.close();
							}
							connection = accepted;
							os = ((OutputConnection)connection).openOutputStream();	
							os.write(msg.getBytes());
						}
					}
				} catch (IOException e) {
					// Any I/O error from registering or accepting ends the thread, and no further
					// clients are accepted after that.
					e.printStackTrace();
				}
			}
		};
		acceptThread.start();
	}
	
	/**
	 * Holds the same lock as the client swap, so a line never goes to a stream that is being
	 * replaced. Lines logged before the first client connects are dropped.
	 */
	public synchronized void log(String message) {
		if (os != null) {
			try {					

				StringBuffer buf = new StringBuffer();

				buf.append(message);
				buf.append("\r\n");
				
				os.write(buf.toString().getBytes());
			
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}
	
	/**
	 * Clearing running stops the loop only once its current accept has returned.
	 */
	public void close() {
		
		running = false;
		
		if (os != null) {
			try {
				os.close();
			} catch (IOException ioe) {
			}
			os  = null;
		}
		
		if (connection != null) {
			try{
				connection.close();
			} catch (IOException ioe) {
			}
			connection = null;
		}
		
		if (notifier != null) {
			try{
				notifier.close();
			} catch (IOException ioe) {
			}
			notifier = null;
		}
	}
}
