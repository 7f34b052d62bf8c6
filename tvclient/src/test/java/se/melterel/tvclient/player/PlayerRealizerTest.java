package se.melterel.tvclient.player;

import static org.junit.Assert.assertTrue;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 1 and 2: TVPlayer realizes each new player through PlayerRealizer. A player that realizes at
 * once must not make the caller wait out the realizer's time-out (a lost wake-up).
 */
public class PlayerRealizerTest {

	@Test
	public void aPlayerThatRealizesAtOnceIsNeverWaitedOnForTheTimeOut() throws Exception {
		for (int i = 0; i < 100; i++) {
			Player player = Manager.createPlayer("rtsp://localhost:8554/live/" + i);
			long start = System.currentTimeMillis();
			new PlayerRealizer(player).realize();
			long waited = System.currentTimeMillis() - start;
			assertTrue("realization " + i + " waited " + waited + " ms", waited < 5000);
		}
	}
}
