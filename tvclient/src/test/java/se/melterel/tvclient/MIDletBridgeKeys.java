package se.melterel.tvclient;

import org.microemu.MIDletBridge;

/** A quick key tap, fast enough for multi-tap on one key. */
class MIDletBridgeKeys {
	static void tap(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(150);
	}
}
