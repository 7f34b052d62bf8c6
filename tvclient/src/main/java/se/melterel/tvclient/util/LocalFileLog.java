/*
 * Writes timestamped log lines to a new local file whose name ends in the current time. The
 * constructor creates the file and opens it, log appends and flushes one line per message, and
 * close releases the stream and the connection.
 */
package se.melterel.tvclient.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class LocalFileLog implements LogInterface {

    private static String FILE_NAME_PREFIX = "c:/other/MTV_log_";
	
	OutputStream os = null;
	FileConnection fc = null;
	boolean running = false;
	
	public LocalFileLog() {

		try {
			// The name uses the millisecond clock modulo 100000000, so 1234567890123 gives
			// 67890123.txt. If creation fails, os stays null and log does nothing.
			fc = getFileConnection(FILE_NAME_PREFIX + (System.currentTimeMillis()%100000000L) + ".txt");
			if (fc != null) {
				fc.create();
				
				os = fc.openOutputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	public void log(String message) {
		if (os != null) {
			try {					
				// Each line is the millisecond time, a colon, the message and CRLF, flushed at
				// once.
				String timeStr = Long.toString(System.currentTimeMillis()) + ":";
				os.write(timeStr.getBytes());
				
				StringBuffer buf = new StringBuffer();

				buf.append(message);
				buf.append("\r\n");
				
				os.write(buf.toString().getBytes());
				os.flush();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}
	
	public void close() {
		
		if (os != null) {
			try {
				os.close();
			} catch (IOException ioe) {
			}
			os  = null;
		}
		
		if (fc != null) {
			try{
				fc.close();
			} catch (IOException ioe) {
			}
			fc = null;
		}
		
	}
	
    /**
     * Returns null on an I/O error, and the constructor then opens no stream.
     */
    private FileConnection getFileConnection(String filename) {
        
        final String FILE_URL_PREFIX = "file:///";
        
        // Add missing / in front of filename
        if (filename.charAt(0) != '/') {
            filename = '/' + filename;
        }
        
        try {
            return (FileConnection) Connector.open(FILE_URL_PREFIX + filename, Connector.READ_WRITE);
        }
        catch (IOException e) {
        }
        return null;
    }	
}
