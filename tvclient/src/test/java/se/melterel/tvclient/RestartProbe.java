package se.melterel.tvclient;

import java.util.Enumeration;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.LocalConfiguration;
import se.melterel.tvclient.gui.screen.tab.channels.ChannelsWindow;
import se.melterel.tvclient.gui.screen.tab.tv.TVWindow;

/**
 * The program started again, in a JVM of its own, on the record stores that RestartTest's run
 * left under user.home, against that run's server (port as the argument). It prints what it
 * found, each line starting with "PROBE ", and exits.
 */
public class RestartProbe {

	public static void main(String[] args) throws Exception {
		Emulator.rms = "file";
		Emulator.start("", Integer.parseInt(args[0]));
		Emulator.tvPlaying();
		LocalConfiguration lc = ServiceRegistry.instance().getLocalConfiguration();
		StringBuffer order = new StringBuffer();
		for (Enumeration e = ServiceRegistry.instance().getDataProvider().getChannelList().getAllChannels().elements(); e.hasMoreElements();) {
			Channel c = (Channel) e.nextElement();
			order.append(' ').append(c.getId()).append('=').append(c.getOrder()).append(c.isUserVisible() ? "" : "h");
		}
		System.out.println("PROBE order" + order);
		System.out.println("PROBE language " + lc.getLanguage() + " " + ServiceRegistry.instance().getLocalization().getString(1));
		System.out.println("PROBE tooltips " + lc.getTooltipTV());
		Emulator.idle();
		Emulator.key(-4);
		Emulator.waitFor("Channels tab", () -> Emulator.top() instanceof ChannelsWindow);
		java.lang.reflect.Field spinner = ChannelsWindow.class.getDeclaredField("spinner");
		spinner.setAccessible(true);
		Object window = Emulator.top();
		Emulator.waitFor("list filled", () -> spinner.get(window) == null);
		System.out.println("PROBE channels-filled");
		Emulator.key(-3);
		Emulator.waitFor("TV tab", () -> Emulator.top() instanceof TVWindow);
		Emulator.idle();
		Emulator.menuItem(4);
		Emulator.key(-6);
		Emulator.waitFor("exit slides", () -> Emulator.output().contains("Displaying exit slide group"));
		System.exit(0);
	}
}
