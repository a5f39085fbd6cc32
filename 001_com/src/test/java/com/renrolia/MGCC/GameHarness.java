package com.renrolia.MGCC;

import static org.junit.Assert.assertTrue;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet MGCC in MicroEmulator's headless host and plays it as a player does: keys and
 * pointer taps on the Main canvas. Each test class runs in its own JVM (see the pom), so every
 * class starts the game afresh with an empty record store.
 */
abstract class GameHarness {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static final long FRAME_MS = 1000 / 15;

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Starts the game once per JVM and waits until Main shows the given state. */
	static void startGame(int state) throws Exception {
		if (MIDletBridge.getMIDletAccess() == null) {
			Thread host = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.renrolia.MGCC.MGCC" });
				}
			});
			host.setDaemon(true);
			host.start();
		}
		waitState(state, 20000);
	}

	static void waitFrames(int frames) throws InterruptedException {
		Thread.sleep(frames * FRAME_MS);
	}

	static void waitState(int state, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end && (MIDletBridge.getMIDletAccess() == null || Main.ms_iState != state))
			Thread.sleep(20);
		assertTrue("state " + state + " expected, found " + Main.ms_iState, Main.ms_iState == state);
	}

	/** Presses and releases a key, holding it for two frames so that Main's loop sees it. */
	static void press(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		waitFrames(2);
		display().keyReleased(keyCode);
		waitFrames(2);
	}

	static void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		waitFrames(2);
		display().pointerReleased(x, y);
		waitFrames(2);
	}
}
