/*
 * Runs Player.realize on a worker thread and lets the caller wait at most TIME_OUT milliseconds
 * for it, turning a hang or a failure into an exception.
 */
package se.melterel.tvclient.player;

import javax.microedition.media.Player;

import se.melterel.tvclient.util.Log;

public class PlayerRealizer implements Runnable {

    private Player player;
    private static final int TIME_OUT = 15000;
    private boolean success = false;
    Object lock;

    public PlayerRealizer(Player player) {
        this.player = player;
        this.lock = new Object();
    }

    /**
     * Realize the player within TIME_OUT milliseconds
     *
     * @throws Exception
     */

    void realize() throws Exception {

        success = false;

        Thread t = new Thread(this);

        // The worker starts while lock is held, so its notify cannot run until wait has released
        // the lock. A notify sent before the wait began would be missed, and the caller would then
        // sleep the full 15000 ms.
        synchronized (lock) {
            t.start();
            lock.wait(TIME_OUT);
        }

        // After a timeout the worker thread keeps running. The player must also be in the REALIZED
        // state, so both a late realize and a failed one end here.
        if (!success || player.getState() != Player.REALIZED) {
            Log.log(Log.TV_PLAYER | Log.INFO,
                    "Player realization unsuccessful, player state="
                            + player.getState() + ", realization call completion="
                            + success);
            throw new Exception("Player realize timed out or failed.");
        }
    }

    public void run() {

        try {
            player.realize();
            success = true;
            Log.log(Log.TV_PLAYER | Log.INFO, "Player realization complete");

        } catch (Exception e) {
            Log.exception(this, e);
        }

        synchronized (lock) {
            lock.notify();
        }

    }
}
