/*
 * Contract Log uses to call its Bluetooth and file backends.
 */
package se.melterel.tvclient.util;

public interface LogInterface {

	void log(String message);
	
	void close();
}
