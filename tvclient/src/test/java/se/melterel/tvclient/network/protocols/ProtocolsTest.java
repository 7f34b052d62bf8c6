/*
 * Feeds XML to the client's parsers, either fetched from the Emulator's local HTTP server or
 * written inline, and checks the effect on the shared channel list and on a parsed user dialog.
 * Truncated input comes from stream() or from cutOff(), which ends in an IOException the way a
 * dropped connection does. The tests share the client's channel list and run in name order.
 */
package se.melterel.tvclient.network.protocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import se.melterel.tvclient.Emulator;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.screen.tab.news.SVGProtocol;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.userdialog.UserDialogView;

/**
 * Jobs 10, 13, 15 and 21 at their parsers: the stand-in server's responses, cut off by a dropped
 * connection or with a channel gone and back, and a dialog with the forms a server may send, go
 * through the parsers as Comm and NewsWindow hand them on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProtocolsTest {

	static String url;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("");
		Emulator.tvPlaying();
		Emulator.idle();
		// Serves both as the base for fetch() and as the source URL passed to parseXml.
		url = "http://localhost:" + Emulator.port + "/tv/";
	}

	static String fetch(String what) throws IOException {
		InputStream in = new java.net.URL(url + what).openStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}

	static InputStream stream(String xml) throws IOException {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	/** The start of a response, then the error a dropped connection gives on every further read. */
	static InputStream cutOff(String xml) throws IOException {
		// SequenceInputStream returns the bytes of xml and then reads from the second stream,
		// whose very first read throws, so a parser gets a truncated document followed by an
		// IOException instead of an end of stream.
		return new SequenceInputStream(stream(xml), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
	}

	static Channel channel(String id) {
		return ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(id);
	}

	/**
	 * The time-out fails the test if a parse hangs on one of the cut-off streams.
	 */
	@Test(timeout = 20000)
	public void a_responsesThatBreakOffEndTheirParseAndKeepTheChannelsNotRead() throws Exception {
		// There is no assertion for these three parses; the test only requires that they return
		// without throwing.
		new SVGProtocol().parse(stream("<app_server_mtv><promo><item>"));
		new SVGProtocol().parse(cutOff("<app_server_mtv><promo><item>"));
		Protocol.parseXml(cutOff("<app_server_mtv><userDialog/><userDialog><svg>"), url + "dialog");

		String nin = fetch("nin?version=1.0&cmd=start");
		// The channel listing is cut just before the entry for key 2, and content_info just before
		// channel 2.
		Protocol.parseXml(cutOff(nin.substring(0, nin.indexOf("<content key=\"2\""))), url + "nin");
		String info = fetch("content_info");
		Protocol.parseXml(cutOff(info.substring(0, info.indexOf("<channel channel_id=\"2\""))), url + "content_info");
		// Channels 2 to 5, which the cut-off parses never reached, must still be visible.
		for (int i = 2; i <= 5; i++) {
			assertTrue("channel " + i + " still listed", channel("" + i).isVisible());
		}
	}

	@Test
	public void b_aChannelGoneAndBackIsPublishedANewOneGoesLast() throws Exception {
		// A one-element array, because the lambda cannot assign to a local int.
		int[] notified = { 0 };
		ServiceRegistry.instance().getDataProvider().getChannelList().addObserver(data -> notified[0]++);
		String info = fetch("content_info");
		// Observers hear of a change on a thread of their own.
		Protocol.parseXml(stream(info), url + "content_info");
		// Gives the observer thread time to run before asserting that nothing was reported.
		Thread.sleep(500);
		assertEquals("an unchanged listing", 0, notified[0]);
		// The pattern removes channel 5's element only when it is self-closing; [^>]* stops at the
		// first '>'.
		Protocol.parseXml(stream(info.replaceAll("<channel channel_id=\"5\"[^>]*/>", "")), url + "content_info");
		Emulator.waitFor("channel 5 gone", () -> notified[0] == 1);
		Protocol.parseXml(stream(info), url + "content_info");
		Emulator.waitFor("channel 5 back", () -> notified[0] == 2 && channel("5").isVisible());

		String nin = fetch("nin?version=1.0&cmd=start");
		// A new content key 9 is added at the end of the menu; its order must equal the size of
		// the channel list that includes it.
		Protocol.parseXml(stream(nin.replace("</menu>", "<content key=\"9\" name=\"Nueve\"/></menu>")), url + "nin");
		assertEquals(ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().size(), channel("9").getOrder());
	}

	@Test
	public void c_aDialogKeepsItsCommandsTextsAnchorsAndTypedText() throws Exception {
		UserDialogProtocol p = new UserDialogProtocol();
		p.parse(stream("<userDialog><svg viewBox=\"0 0 240 261\"><text x=\"10\" y=\"20\">$T ${#3033#} ${#3034#}</text>"
				+ "<a id=\"both\" xlink:href=\"#x\"><rect x=\"100\" y=\"100\" width=\"20\" height=\"20\" fill=\"#f80\"/>"
				+ "<rect x=\"50\" y=\"50\" width=\"10\" height=\"10\" fill=\"none\"/></a>"
				+ "<textArea id=\"t\" x=\"10\" y=\"200\" width=\"200\" height=\"20\" editable=\"simple\">Hola</textArea></svg>"
				+ "<leftSoftKey label=\"A\"><mtv:closeDialog/></leftSoftKey><mtv:key name=\"k\" value=\"v\"/></userDialog>"));
		UserDialogView dialog = p.getUserDialog();
		// The mtv:key element must be the first root command.
		assertEquals("mtv:key", ((Command) dialog.getRootCommands().elementAt(0)).getCommand());

		String text = null;
		// Keeps the text of the last TextView among the dialog's subviews.
		for (int i = 0; i < dialog.subviews().size(); i++) {
			if (dialog.subviews().elementAt(i) instanceof TextView) {
				text = ((TextView) dialog.subviews().elementAt(i)).getText();
			}
		}
		// The ${#...#} placeholders are replaced, while a bare $T is left as it is.
		assertEquals("$T Sí No", text);

		// The first key view is the "both" anchor; each rect inside it must have a frame within
		// the anchor's frame.
		View anchor = (View) dialog.getKeyViews().elementAt(0);
		for (int i = 0; i < anchor.subviews().size(); i++) {
			View r = (View) anchor.subviews().elementAt(i);
			assertTrue(anchor.frame() + " holds " + r.frame(), anchor.frame().x <= r.frame().x && anchor.frame().y <= r.frame().y
					&& r.frame().x + r.frame().width <= anchor.frame().x + anchor.frame().width
					&& r.frame().y + r.frame().height <= anchor.frame().y + anchor.frame().height);
		}
		// The three-digit form doubles each digit, giving FF8800, with alpha FF at opacity 1.0;
		// "none" yields -1.
		assertEquals(0xFFFF8800, GraphicUtils.getColorValue("#f80", 1.0));
		assertEquals(-1, GraphicUtils.getColorValue("none", 1.0));

		InputBoxView box = (InputBoxView) dialog.getTextAreaMap().get("t");
		// The box is highlighted before key events are sent; keys -8, -3 and '#' must turn "Hola"
		// into "Ho l".
		box.setHighlight(true);
		box.event(Event.keyEvent(Event.KEY_PRESSED, -8));
		box.event(Event.keyEvent(Event.KEY_PRESSED, -3));
		box.event(Event.keyEvent(Event.KEY_PRESSED, '#'));
		assertEquals("Ho l", box.getText());
	}
}
