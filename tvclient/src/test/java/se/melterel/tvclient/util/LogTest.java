package se.melterel.tvclient.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 25, the console strategies of the JAD's Logging-Strategy and Logging-Origins: AND, OR,
 * NONE and ALL (the mask of origins only grows, so they run in this order).
 */
public class LogTest {

	static String printed(long type, String s) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Log.log(type, s);
		} finally {
			System.setOut(console);
		}
		return out.toString().trim();
	}

	@Test
	public void strategiesChooseWhichOriginsReachTheConsole() {
		Log.initWithJADProperties("AND", "NETWORK INFO");
		assertEquals("INFO:NETWORK:both", printed(Log.NETWORK | Log.INFO, "both"));
		assertEquals("", printed(Log.NETWORK, "one"));

		Log.initWithJADProperties("OR", "");
		assertEquals("NETWORK:one", printed(Log.NETWORK, "one"));
		assertEquals("", printed(Log.EPG, "other"));
		assertEquals("ERROR:always", printed(Log.ERROR, "always"));

		Log.initWithJADProperties("NONE", "");
		assertEquals("", printed(Log.ERROR, "nothing"));

		Log.initWithJADProperties("ALL", "");
		assertEquals("EPG:everything", printed(Log.EPG, "everything"));
	}
}
