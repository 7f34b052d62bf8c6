/*
 * Turns an XML input stream into a parsed protocol object. A pull parser is created, and when raw
 * network logging is on the stream is first read in full and logged. parseXml picks the concrete
 * Protocol from the root tag name and lets that object parse the remaining events. A
 * ParseException carries a dialog URL that is handed to the comm service asynchronously instead of
 * being rethrown.
 */
package se.melterel.tvclient.network.protocols;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.network.protocols.vfe.VfeAsProtocol;
import se.melterel.tvclient.util.Log;

public abstract class Protocol {
	/**
	 * Thrown by a protocol's parse to make the caller show a dialog; the dialog string is passed
	 * to processUrlASync.
	 */
	public static class ParseException extends Exception {
		private String userDialog;

		public ParseException(String message, String dialog) {
			super(message);
			userDialog = dialog;
		}

		public void displayUserDialog() {
			ServiceRegistry.instance().getComm().processUrlASync(userDialog);
		}
	}


	/**
	 * Here the parser starts before the root tag, so the subclass sees the document from its first
	 * event. Errors are logged or turned into a dialog, not thrown.
	 */
	public void parse(InputStream stream) {
		try {
			XmlPullParser p = setupParser(stream);
			parse(p);
		} catch (XmlPullParserException e) {
			Log.exception(this, e);
		} catch (ParseException e) {
			e.displayUserDialog();
		}
	}

	public void performPostParsingProcessing() {
	}

	public abstract void parse(XmlPullParser p) throws ParseException;

	/**
	 * Returns null if the parser cannot be created or the root tag is not recognized. Otherwise it
	 * returns the protocol even when its parse failed.
	 */
	public static Protocol parseXml(InputStream stream, String url) {
		Protocol protocol = null;
		try {
			XmlPullParser p = setupParser(stream);

			// Detection advances the parser onto the root tag, and parse continues from that
			// position without starting the document again.
			protocol = protocolForXml(p, url);
			if (protocol != null) {
				protocol.parse(p);
			} else {
				Log.log(Log.ERROR,
						"Unable to determine protocol when parsing input stream.");
			}
		} catch (XmlPullParserException e) {
			Log.exception((Object) null, e);
		} catch (ParseException e) {
			e.displayUserDialog();
		}
		return protocol;
	}

	private static Protocol protocolForXml(XmlPullParser p, String url) {
		Protocol res = null;
		try {
			// The first event after the start of the document is taken as the root tag; its name
			// alone selects the protocol.
			p.next();
			String tag = p.getName();
			if ("ECDSTV".equals(tag)) {
				res = new NinProtocolVersion1_0();
			} else if ("app_server_mtv".equals(tag) || "mtv".equals(tag)) {
				res = new VfeAsProtocol(url);
			} else {
				Log
						.log(Log.ERROR,
								"Unable to parse protocol starting with tag: "
										+ tag);
			}
		} catch (IOException e) {
			Log.exception(Protocol.class, e);
		} catch (XmlPullParserException e) {
			Log.exception(Protocol.class, e);
		}
		return res;
	}

	private static XmlPullParser setupParser(InputStream is) throws XmlPullParserException {
		XmlPullParserFactory xppf = XmlPullParserFactory
				.newInstance();
		XmlPullParser p = xppf.newPullParser();
		// The raw copy is taken only when this log level is on; otherwise the parser reads the
		// stream directly.
		if (Log.isLoggingOn(Log.NETWORK_RAW)) {
			// read the whole stream so it can be logged, then parse from a copy
			final StringBuffer data = new StringBuffer();
			Log.log(Log.NETWORK_RAW, "Starting to read from HTTP connection");
			try {
				int c;
				// Each byte read becomes one char, and the replay stream returns the same values,
				// so the parser receives the bytes unchanged. After a read error, the data read so
				// far is still parsed.
				while ((c = is.read()) != -1) {
					data.append((char) c);
				}
			} catch (IOException e1) {
				Log.exception(Protocol.class, e1);
				Log.log(Log.NETWORK_RAW, "Got exception while reading from HTTP "
						+ "connection. The data read so far was: \n" + data);
			}
			Log.log(Log.NETWORK_RAW, "Finished reading from HTTP connection. The"
					+ " data was: \n" + data);
			InputStream fakeIS = new InputStream() {
				int pos = 0;

				public int read() throws IOException {
					if (pos >= data.length()) {
						return -1;
					}
					return data.charAt(pos++);
				}
			};
			try {
				// The original stream is closed here because from now on the parser reads only the
				// in-memory copy.
				is.close();
			} catch (IOException e) {
				Log.exception(Protocol.class, e);
			}
			is = fakeIS;
		}
		// A null encoding lets the parser choose the encoding itself.
		p.setInput(is, null);
		return p;
	}
}
