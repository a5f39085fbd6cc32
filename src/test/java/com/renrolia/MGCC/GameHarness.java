package com.renrolia.MGCC;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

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

	/** Waits the frames' time, and on a loaded machine until Main's loop has run as many frames (none while paused). */
	static void waitFrames(int frames) throws InterruptedException {
		int start = Main.ms_iFrame;
		long now = System.currentTimeMillis(), min = now + frames * FRAME_MS, max = min + 10000;
		while ((now = System.currentTimeMillis()) < min || (Main.ms_iFrame - start < frames && !Main.ms_bPaused && now < max))
			Thread.sleep(5);
	}

	/** Waits until Main shows the state and has finished setting it up (its loading done). */
	static void waitState(int state, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end && (MIDletBridge.getMIDletAccess() == null || Main.ms_iState != state || Main.ms_bNoDraw))
			Thread.sleep(20);
		assertTrue("state " + state + " expected, found " + Main.ms_iState, Main.ms_iState == state);
		waitFrames(1);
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

	/** Drags the pointer from one point to another over a few frames. */
	static void drag(int x0, int x1, int y) throws InterruptedException {
		display().pointerPressed(x0, y);
		waitFrames(2);
		for (int i = 1; i <= 4; i++) {
			display().pointerDragged(x0 + (x1 - x0) * i / 4, y);
			waitFrames(1);
		}
		display().pointerReleased(x1, y);
		waitFrames(2);
	}

	/** A pixel of what the phone's screen shows now. */
	static int pixel(int x, int y) {
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
				.getDevice().getDeviceDisplay().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** Whether the pixel shows the colour within a second (the animated background may pass over it). */
	static boolean pixelSoon(int color, int x, int y) throws InterruptedException {
		for (int i = 0; i < 15 && pixel(x, y) != color; i++)
			waitFrames(1);
		return pixel(x, y) == color;
	}

	/** Taps the centre of the menu's option i, where Menu placed it. */
	static void tapOption(int i) throws InterruptedException {
		tap(88, Menu.ms_iPosY + i * Menu.ms_iOptionHeight);
	}

	/** The soft keys' touch areas: the bottom corners of the 176x206 game screen. */
	static void tapSoftLeft() throws InterruptedException { tap(8, 200); }
	static void tapSoftRight() throws InterruptedException { tap(168, 200); }

	/** From the start to the main menu: no sound, the splash skipped. */
	static void startToMainMenu() throws Exception {
		startGame(3);
		press(FIRE);
		waitState(4, 5000);
		press(FIRE);
		waitState(5, 5000);
		waitFrames(5);
	}

	/** The texts the current menu shows, one per option. */
	static String options() {
		String s = "";
		for (int i = 0; i < Menu.ms_iNumOptions; i++)
			s += (i > 0 ? "|" : "") + Menu.ms_vText[Menu.ms_iOptionTextID[i][Menu.ms_iSubOption[i]]];
		return s;
	}

	/** Record 1 of a record store, as the game saved it (after its version int). */
	static DataInputStream record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		in.readInt();
		return in;
	}

	/** Prepares a record a player would already have from an earlier start. */
	static void saveRecord(String store, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	/** A phone with an English locale: the game starts in English and asks about sound (state 3). */
	static void startInEnglish() throws Exception {
		System.setProperty("microedition.locale", "en-GB");
		startGame(3);
	}

	/** From the sound question: No, the splash skipped, the main menu (saved records loaded). */
	static void toMainMenu() throws Exception {
		press(DOWN);
		press(FIRE);
		waitState(4, 5000);
		waitFrames(5);
		press(FIRE);
		waitState(5, 10000);
	}

	/** Play, the first character, a letter typed on key 2, confirm: the new player's world map. */
	static void newPlayerToWorld() throws Exception {
		press(FIRE);
		waitState(15, 5000);
		waitFrames(15);
		press(FIRE);
		waitState(16, 5000);
		waitFrames(10);
		press(50);
		waitFrames(20);
		press(FIRE);
		waitState(52, 10000);
		waitFrames(20);
	}

	/** Play, Continue: the saved player's world map (state 52, or 57 when a rival calls). */
	static void continueToWorld() throws Exception {
		press(FIRE);
		waitState(13, 5000);
		press(FIRE);
		long end = System.currentTimeMillis() + 10000;
		while (Main.ms_iState != 52 && Main.ms_iState != 57 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		waitFrames(20);
	}

	/** The player as saved before Play: every world message seen, no tournament started. */
	static void savePlayer(String name, int money) {
		ModeMenu.ms_sName = name;
		ModeWorld.ms_iPlayerMoney = money;
		java.util.Arrays.fill(ModeWorld.ms_bExplPending, false);
		java.util.Arrays.fill(ModeWorld.ms_iTnmtHole, (byte) -1);
		MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
	}

	static byte[] recordBytes(String store) throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** The saved MGCCPLY record is what the game holds now: a second start would load the same. */
	static void assertSavedAsHeld() throws Exception {
		byte[] saved = recordBytes("MGCCPLY");
		MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
		org.junit.Assert.assertArrayEquals("MGCCPLY holds the player as played", recordBytes("MGCCPLY"), saved);
	}

	/** A ModeWorld value the world keeps to itself (statistics page, tournaments won, bet...). */
	static int world(String name) throws Exception {
		return ((Number) field(ModeWorld.class, name)).intValue();
	}

	/** The text of the world's open detail panel (tournament or shop). */
	static String detail() throws Exception {
		String[] z = (String[]) field(ModeWorld.class, "ms_vDetailText");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < z.length; i++)
			sb.append(z[i]).append(i < z.length - 1 ? " " : "");
		return sb.toString();
	}

	/** In a hole: pause, Exit, Yes: back to the world. */
	static void leaveHole() throws Exception {
		waitState(103, 10000);
		press(SOFT_RIGHT);
		waitState(114, 2000);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitState(117, 2000);
		press(DOWN);
		press(FIRE);
	}

	/** Back to the world from the main menu until a rival calls (one entry in three): state 57. */
	static void continueUntilRivalCalls() throws Exception {
		java.util.Random pace = new java.util.Random();
		continueToWorld();
		while (Main.ms_iState != 57) {
			press(SOFT_RIGHT); // pause, Main menu
			press(UP);
			press(FIRE);
			waitState(5, 2000);
			waitFrames(pace.nextInt(3)); // the frame of entry decides the call: waits in step with the frames would repeat it
			continueToWorld();
		}
	}

	/** Presses fire until the challenge reaches the phase (the text is typed, then it moves on). */
	static void fireUntilChallengePhase(int phase) throws Exception {
		for (int i = 0; i < 20 && ModeWorld.ms_iChalState != phase; i++) {
			press(FIRE);
			waitFrames(4);
		}
		assertTrue("challenge phase " + phase, ModeWorld.ms_iChalState == phase);
	}

	/** A private field of ModeGame, as the game computed it. */
	static int game(String name) throws Exception {
		return ((Number) field(ModeGame.class, name)).intValue();
	}

	static java.lang.Object field(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A saved player with money, items and every world cup, then Play, Continue, a rival refused, Practice, a world and a hole: the aim (state 103). */
	static void practiceHole(int money, byte[] items, int world, int hole) throws Exception {
		if (Main.ms_iState < 51) {
			ModeMenu.ms_sName = "TOM";
			ModeWorld.ms_iPlayerMoney = money;
			System.arraycopy(items, 0, ModeWorld.ms_iShopItem, 0, items.length);
			java.util.Arrays.fill(ModeWorld.ms_bExplPending, false);
			java.util.Arrays.fill(ModeWorld.ms_iTnmtHole, (byte) -1);
			java.util.Arrays.fill(ModeWorld.ms_iTnmtCup, (byte) 4);
			MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
			press(FIRE);
			waitState(13, 5000);
			press(FIRE);
		}
		long end = System.currentTimeMillis() + 10000;
		while (Main.ms_iState != 52 && System.currentTimeMillis() < end) {
			if (Main.ms_iState == 57)
				press(SOFT_RIGHT);
			Thread.sleep(20);
		}
		waitFrames(10);
		press(FIRE);
		waitState(56, 5000);
		waitFrames(15);
		while (Menu.ms_iMarkedOption != world)
			press(Menu.ms_iMarkedOption < world ? DOWN : UP);
		press(FIRE);
		waitFrames(15);
		int[] marked = (int[]) field(ModeWorld.class, "ms_iPracticeOption");
		while (marked[1] != hole)
			press(marked[1] < hole ? DOWN : UP);
		press(FIRE);
		waitState(103, 8000);
	}

	/** Turns the aim with the arrows until it points to the heading. */
	static void aimAt(int heading) throws Exception {
		for (int d; Math.abs(d = ((heading - game("heading")) % 360 + 540) % 360 - 180) > 1;) {
			int key = d > 0 ? RIGHT : LEFT;
			display().keyPressed(key);
			waitFrames(Math.abs(d) > 20 ? 4 : 1);
			display().keyReleased(key);
			waitFrames(1);
		}
	}

	/** FIRE starts the power bar, FIRE again when it reaches bar; waits until the ball stops or drops. */
	static void shoot(int bar) throws Exception {
		press(FIRE);
		waitState(106, 2000);
		while (game("barValue") < bar)
			Thread.sleep(1);
		press(FIRE);
		long end = System.currentTimeMillis() + 20000;
		while (Main.ms_iState != 109 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		while (Main.ms_iState == 109 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		waitFrames(2);
	}

	/** Where the first shot goes on a bent hole, or the extra hole that carries the ball on: [world][hole]. */
	static final int[][][] BEND = {{null, null, null, null, null, null, null, Define.EXTRA_HOLE_POS[0][7][0]},
			{null, null, {2304, 2304}, null, null, null, {3328, 3840}, Define.EXTRA_HOLE_POS[1][7][0]}};

	/** Aims at the bend, then the cup, and shoots by the distance until the ball drops: the strokes. */
	static int playHole(int world, int hole) throws Exception {
		int strokes = 0;
		for (long end = System.currentTimeMillis() + 8000; strokes < 10 && Main.ms_iState != 112; ) {
			if (Main.ms_iState != 103 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				continue;
			}
			int b = ModeGame.ms_iObjBall;
			int[] to = strokes == 0 && BEND[world][hole] != null ? BEND[world][hole] : Define.HOLE_POS[world][hole];
			int dx = to[0] - Object.GetX(b), dy = to[1] - Object.GetY(b);
			aimAt((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
			shoot((int) Math.sqrt(Math.sqrt((double) dx * dx + (double) dy * dy) / 4) + 1);
			strokes++;
			end = System.currentTimeMillis() + 8000;
		}
		waitState(112, 3000);
		return strokes;
	}
}
