package se.melterel.tvclient.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.network.protocols.NinProtocolVersion1_0;
import se.melterel.tvclient.network.protocols.Protocol;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Class for access to the network. This class handles latest version
 * HTTP protocol calls, NIN calls and keep alive pings.
 *<br>
 * The number of simultaneous HTTP connections is limited by a shared
 * connection counter.
 *
 */
public class Comm implements Runnable {
	/**
	 * Start value of the shared counter that openHttpConnection decrements and releaseConnection
	 * increments. With 1, Comm-limited HTTP requests run one after another in all threads.
	 */
	static int MAXIMUM_NUMBER_OF_CONNECTIONS = 1;

	final static boolean USE_DEDICATED_CONNECTION = true;

	/**
	 * Global keys appended as parameters to requested URLs.
	 */
	private Hashtable keys = new Hashtable();
	private volatile boolean run;

	/**
	 * Current number of available network accesses.
	 */
	static int numberOfConnections = MAXIMUM_NUMBER_OF_CONNECTIONS;

	/**
	 * Public constructor.
	 */
	public Comm()
	{

	}

	/**
	 * Load byte array at the specified URL.
	 * 
	 * The byte array in question will usually be an PNG file using either
	 * the http:// protocol or the res:// pseudo protocol. In the case of
	 * http:// this will be a network stream. 
	 *
	 * @param URL The URL that shall be loaded.
	 * @return Returns the byte array loaded from the specified URL.
	 */
	public byte[] getByteArray( String URL ){
		byte[] data = null;

		if( URL!=null && !URL.equals("") ){
			if( URL.startsWith("res://" ) ){
				// res:// is loaded from the application's own resources:

				InputStream is = getInputStreamToLocalResource(null, URL);

				if (null == is) {
					return null;
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int b = -1;
				try {
					while ((b = is.read()) != -1) {
						bos.write(b);
					}

					data = bos.toByteArray();
				} catch (IOException e) {
					Log.exception(this, e);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						Log.exception(this, e);
					}
				}
			} else { 
				HttpConnection conn = null;
				DataInputStream is = null;
				try {
					// Hashtable order is unspecified, so the order of the appended parameters can
					// differ between runs.
					if (keys.size() > 0) {
						Enumeration e = keys.keys();

						while (e.hasMoreElements()) {
							String key = (String) e.nextElement();
							String value = (String) keys.get(key);

							URL = Utils.urlAppendParameter(URL, key, value).toString();
						}
					}

					conn = openHttpConnection( URL ) ;
					is = conn.openDataInputStream();

					if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
						int length = (int) conn.getLength();

						// A positive Content-Length is read exactly. When it is missing, getLength
						// returns -1 and the body is read to end of stream.
						if( length > 0){
							data = new byte[(int) conn.getLength()];
							is.readFully(data);
						}else{
							Log.log(Log.NETWORK | Log.INFO, "Chunked download");

							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							int ch;

							while ((ch = is.read()) != -1) {
								bos.write(ch);
							}
							data = bos.toByteArray();
						}

						Log.log(Log.NETWORK | Log.INFO,"Downloaded " + data.length + "b from: " + URL );
					}
				}catch( Exception e ){
					Log.exception(this, e);
				} catch (Error r) {
					Log.log(Log.ERROR, "Caught Error " + r.toString() );
				} finally {
					try {

						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.close();
							Log.log(Log.NETWORK | Log.INFO, "Closed connection for " + URL );
						}
					} catch (Exception e) {
						Log.exception(this, e);
					} finally {
						// Always runs after openHttpConnection so the slot goes back to the
						// counter even when reading or closing fails.
						releaseConnection(URL);
					}
				}
			}
		}
		// Null for an empty URL, a missing resource, a non-200 response or any failure.
		return data;
	}

	/**
	 * Process the specified URL.
	 * 
	 * In the case of HTTP-protocols and relative URLs, the received response page will be SVG data filled in overwrite mode  
	 * into the window server stack.
	 * @param URL The URL that shall be processed,
	 * @return Returns true if the loading was successful.
	 */
	public boolean processUrl( String URL )
	{
		return processUrl( URL, DEFAULT_FAILURE_POLICY );
	}

	/**
	 * Failure policies deciding which error dialog is shown when
	 * processing a URL fails.
	 */ 
	public static final int		DISPLAY_NO_SVG_ON_FAILURE		= 0;
	public static final int		DISPLAY_CONTINUE_SVG_ON_FAILURE	= 1;
	public static final int		DISPLAY_EXIT_SVG_ON_FAILURE		= 2;
	public static final int		DEFAULT_FAILURE_POLICY			= DISPLAY_CONTINUE_SVG_ON_FAILURE;

	/**
	 * Process the specified URL. In the case of HTTP-protocols and 
	 * relative URLs, the received response page will be SVG data filled in 
	 * overwrite mode  into the window server stack.
	 *
	 *  @param URL The URL that shall be processed,
	 *  @param failurePolicy How the application would react to failure.
	 *  @return Returns true if the loading was successful.
	 */
	public boolean processUrl( String URL, int failurePolicy )
	{
		return processUrl(URL, failurePolicy, true);
	}

	/**
	 * Process the specified URL. In the case of HTTP-protocols and 
	 * relative URLs, the received response page will be SVG data filled in 
	 * overwrite mode  into the window server stack.
	 *
	 *  @param URL The URL that shall be processed,
	 *  @param failurePolicy How the application would react to failure.
	 *  @param addKeys iff <code>true</code> global keys are added to the URL.
	 *  @return Returns true if the loading was successful.
	 */
	public boolean processUrl( String URL, int failurePolicy, boolean addKeys )
	{
		InputStream is = null;
		boolean returnValue = true;
		Protocol p = null;

		// Null and empty string pages will not be processed:
		if(URL==null) {
			returnValue = false;
			return false;
		} 
		
		if(URL.equals("")) {
			returnValue = false;
			return false;
		}

		// Local pages are looked up under /userdialogs, take no connection slot and leave
		// returnValue true.
		if(URL.startsWith("res://")){
			is = getInputStreamToLocalResource("/userdialogs", URL);
			p = Protocol.parseXml( is, URL );
			try {
				is.close();
			} catch (IOException e) {
				Log.exception(this, e);
			}
			p.performPostParsingProcessing();
		} else { 
			// addKeys false lets a caller send the URL without the global keys.
			if( keys.size() > 0 && addKeys){
				// Append the global keys to the URL:
				Enumeration e = keys.keys();
				while( e.hasMoreElements() ){
					String key = (String)e.nextElement();
					String value = ((String)keys.get(key));
					URL = Utils.urlAppendParameter(URL, key, value).toString();
				}
			}

			HttpConnection conn = null;

			try {
				conn = openHttpConnection( URL );
				is = conn.openInputStream();

				if( conn.getResponseCode() != HttpConnection.HTTP_OK ){
					Log.log(Log.ERROR, "Received HTTP connection code "+conn.getResponseCode()+" for: "+URL);
					returnValue = false;
					// Routes a non-200 response into the same failure handling as a network error,
					// including the error dialog.
					throw new IOException("Not received HTTP OKEY"); 
				}

				Log.log(Log.NETWORK | Log.INFO,"Attempting to download " + conn.getLength() + "b from " + URL );

				p = Protocol.parseXml( is, URL );
			} catch (Exception e) {
				Log.exception(this, e);
				returnValue = false;
				// The error dialog is parsed and shown right away. The page's own post-processing
				// below is skipped because p stays null.
				if (failurePolicy == DISPLAY_CONTINUE_SVG_ON_FAILURE) {

					Log.log(Log.NETWORK | Log.INFO, "Showning continue error SVG for call to "+URL );

					InputStream is2 = getClass().getResourceAsStream(
					"/userdialogs/error_internet_connect_continue.xml");

					Protocol p2 = Protocol.parseXml( is2, "/userdialogs/error_internet_connect_continue.xml");
					try {
						is2.close();
					} catch (IOException e2) {
						Log.exception(this, e2);
					}

					p2.performPostParsingProcessing();

				} else if (failurePolicy == DISPLAY_EXIT_SVG_ON_FAILURE) {

					Log.log(Log.NETWORK | Log.INFO, "Showning exit error SVG for call to "+URL );

					InputStream is2 = getClass().getResourceAsStream(
					"/userdialogs/error_internet_connect_exit.xml");

					Protocol p2 = Protocol.parseXml( is2, "/userdialogs/error_internet_connect_exit.xml");
					try {
						is2.close();
					} catch (IOException e2) {
						Log.exception(this, e2);
					}

					p2.performPostParsingProcessing();

				} else {

					Log.log(Log.NETWORK | Log.WARNING, "Showning no error SVG for call to "+URL );

				}
			} catch (Error r) {
				Log.log(Log.ERROR, "Caught Error " + r.toString() );
				returnValue = false;
			} finally {
				try {

					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.close();
						Log.log(Log.NETWORK | Log.INFO, "Closed connection for " + URL );
					}
				} catch (Exception e) {
					Log.exception(this, e);
					returnValue = false;
				} finally {
					// The slot is released before post-processing, so a page that starts another
					// request does not wait on its own slot.
					releaseConnection(URL);
					if( p != null ){
						p.performPostParsingProcessing();
					} else {
						// A failed parse counts as failure even when the connection closed without
						// error.
						returnValue = false;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * This function tries to access the specified URL. The request
	 * includes the uid of the phone. A success result require the 
	 * fetching of the specified NIN package. A correct NIN package is a 
	 * requirement of a success result.
	 * @param URLwithoutUID The URL that shall be processed.
	 * @return Returns true if the loading was successful.
	 */
	public boolean processNiNUrl( String URLwithoutUID ){
		boolean success = false;

		// Append UID if we have it saved:
		String URL = URLwithoutUID;

		// The UID is added only when the config holds a non-empty one. No global keys are appended
		// here.
		String UID = ServiceRegistry.instance().getDataProvider().getConfig().getUid();
		if( UID!=null && !"".equals(UID) ){
			URL = Utils.urlAppendParameter(URL, "UID", UID).toString();
		}

		HttpConnection dconn = null;
		InputStream is = null;

		try {
			Log.log(Log.NETWORK | Log.INFO, "Open http connection (no limit checking) against: " + URL );

			// Opens the connection directly, bypassing the shared counter. NIN requests never wait
			// for, or use up, a slot.
			dconn = (HttpConnection)Connector.open( URL );
			dconn.setRequestMethod("GET");

			is = dconn.openInputStream();

			if( dconn.getResponseCode() != HttpConnection.HTTP_OK ){
				Log.log(Log.ERROR, "Received HTTP connection code "+dconn.getResponseCode()+" for: "+URL);
				throw new IOException("Not received HTTP OKEY"); 
			}

			Log.log(Log.NETWORK | Log.INFO, "Attempting to download " + dconn.getLength() + "b from: " + URL );

			new NinProtocolVersion1_0().parse( is );
			// Set only after the whole NIN package has parsed without exception.
			success = true;

		} catch (Exception e) {
			Log.exception(this, e);
		} catch (Error r) {
			Log.log(Log.ERROR, "Caught Error " + r.toString() );
		} finally {
			try {
				if(is != null) is.close();
				if(dconn != null) dconn.close();
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}

		return success;
	}

	/**
	 * This function loads the given URL in a background thread.
	 * @param URL the URL to fetch.
	 * @param failurePolicy How the application would react to failure.
	 */
	public void processUrlASync( String URL, int failurePolicy )
	{
		// Each call starts a new thread. Concurrent calls are throttled only by the shared
		// connection counter.
		Thread t = new Thread( new LoadUrl(this,URL,failurePolicy) );
		t.start();
	}

	static class LoadUrl implements Runnable {
		Comm comm;
		String url;
		int policy;
		public LoadUrl( Comm comm, String url, int policy ){
			this.comm = comm;
			this.url = url;
			this.policy = policy;
		}
		public void run(){
			try {
				comm.processUrl(url,policy);
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}
	}



	/**
	 * This function loads the given URL in a background thread.
	 * @param URL the URL to fetch.
	 */
	public void processUrlASync( String URL ){
		processUrlASync(URL, DEFAULT_FAILURE_POLICY );
	}

	/**
	 * May block until a slot is free. Every successful call must be paired with releaseConnection.
	 */
	private HttpConnection openHttpConnection(String url) throws IOException{
		retainConnection(url);

		HttpConnection connection;

		// A configured user agent overrides the platform default; null leaves the default.
		String ua = ServiceRegistry.instance().getDataProvider().getConfig().getUserAgent();

		Log.log(Log.NETWORK | Log.INFO, "Open http connection against: " + url + (ua == null ? "" : (" using forced UA: "+ua)));

		connection = (HttpConnection)Connector.open( url );
		connection.setRequestMethod("GET");

		if( ua != null ){
			connection.setRequestProperty("User-Agent", ua);
		}

		return connection;
	}

	private InputStream getInputStreamToLocalResource(String pathPrefix, String url) {
		// Strip the "res://" prefix
		String localPath = (pathPrefix == null ? "" : pathPrefix)
				+ "/"
				+ url.substring(6);

		InputStream is = getClass().getResourceAsStream(localPath);

		Log.log(Log.NETWORK | Log.INFO,
				"Open input stream to local resource: " + localPath);

		return is;
	}

	static Object lock = new Object();

	private static void releaseConnection(String url) {
		synchronized (lock) {
			numberOfConnections++;
			Log.log(Log.NETWORK_DETAILED,
					"Released connection: "
					+ numberOfConnections
					+ " for "
					+ url);
			// Each release frees one slot, so waking one waiter is enough.
			lock.notify();
		}
	}

	/**
	 * An interrupt is logged and the wait goes on. This method returns only after taking a slot.
	 */
	private static void retainConnection(String url) {
		synchronized (lock) {
			while (Comm.numberOfConnections() <= 0) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Log
					.log(Log.INFO,
							"Interrupted while waiting for HttpConnection lock.");
				}
			}
			Log.log(Log.NETWORK_DETAILED, "Grabbed connection: "
					+ numberOfConnections + " for " + url);
			numberOfConnections--;
		}
	}


	private static synchronized int numberOfConnections() {
		return numberOfConnections;
	}


	/**
	 * @param name The key to install.
	 * @param value The new value.
	 */
	public void addKey( String name, String value )
	{
		keys.put( name, value );
	}

	/**
	 * @param name The key to remove.
	 */
	public void removeKey( String name )
	{
		keys.remove( name );
	}

	/**
	 * Starts the ping thread.
	 */
	public synchronized void startKeepalive()
	{
		// The run flag guards against a second ping thread while one is active.
		if(!run){
			run = true;
			Thread t = new Thread(this);
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
	}

	/**
	 * Stops the keep alive thread.
	 */
	public void stopKeepalive(){
		// The ping thread sees this after its current sleep and then closes the datagram
		// connection.
		run = false;
	}

	private String buildAddress() throws Exception{
		StringBuffer destaddr=new StringBuffer("datagram://");
		
		String init = ServiceRegistry.instance().getDataProvider().getConfig().getInitUrl();

		if(init == null) throw new Exception("No ping without start URL");
		
		int start = init.indexOf("://")+3;
		int end = init.indexOf(":", start);
		if (end < 0) {
			end = init.indexOf("?", start);
		}
		if (end < 0) {
			destaddr.append(init.substring(start));
		} else {
			destaddr.append(init.substring(start,end));
		}
		destaddr.append(":9001");
		return destaddr.toString();
	}


	public void run() {
		DatagramConnection conn = null;
		try {
			String url = buildAddress();
			conn = (DatagramConnection) Connector.open(url);        
			// send test message  
			byte[] msg = new byte[1];
			msg[0] = 0x0B;  
			// Sends one single-byte datagram about every 200 ms until stopKeepalive is called.
			while (run) {
				Datagram datagram = conn.newDatagram(msg, msg.length);
				conn.send(datagram);
				if (run) Thread.sleep(200);
			}
		} catch (Exception e) {
			// this is a keep-alive, don't blink an error is we can't send it.  
		} finally {
			try {
				if (null != conn) conn.close();
			} catch (IOException e1) {}
		}
	}
};
