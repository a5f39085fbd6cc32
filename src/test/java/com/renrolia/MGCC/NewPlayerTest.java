package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * Job 10: the second character is chosen, its name cleared, a new name typed with multi-tap keys
 * (the same key within a second cycles its letters, wrapping; after a pause it starts a new letter)
 * and with the on-screen keyboard (Q, then its delete key), and confirmed with the left soft key.
 */
public class NewPlayerTest extends GameHarness {
	@Test
	public void chooseACharacterAndTypeAName() throws Exception {
		startToMainMenu();
		press(FIRE);
		waitState(15, 3000);
		waitFrames(15);
		press(RIGHT);
		waitFrames(15);
		press(FIRE);
		waitState(16, 3000);
		waitFrames(15);
		for (int i = 0; i < 8; i++)
			press(LEFT);
		for (int i = 0; i < 3; i++)
			press('2');
		for (int i = 0; i < 5; i++)
			press('7');
		waitFrames(20);
		press('7');
		tap(13, 42);
		assertEquals("CPPQ", new String(ModeMenu.ms_chInsertName).trim());
		tap(158, 80);
		press('7'); // after a delete the same key starts a new letter
		assertEquals("CPPP", new String(ModeMenu.ms_chInsertName).trim());
		tap(158, 80);
		tapSoftLeft();
		waitState(52, 5000);
		DataInputStream ply = record("MGCCPLY");
		assertEquals("CPP       ", ply.readUTF());
		assertEquals(1, ply.readInt());
	}
}
