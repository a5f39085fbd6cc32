/*
 * Checks the menu, the list box, the on-screen keyboard, font splitting and the record store by
 * calling their methods straight from the test. Each key is sent as a press, one step and a
 * release. The game is started only once for the class, by pauseOnTheLogo.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menu jobs rest on, each class driven directly while the game waits, paused, on
 * its logo.
 */
public class RulesTest extends GameHarness {
	@BeforeClass
	public static void pauseOnTheLogo() throws Exception {
		startGame(1);
		Main.Pause();
		waitFrames(3);
	}

	static void key(int keyCode) {
		Main.ms_vMain.keyPressed(keyCode);
		// Exactly one menu step sees the key, so each call moves the menu once.
		Menu.Run();
		Main.ms_vMain.keyReleased(keyCode);
	}

	@Test
	public void menuMovesWrapAndChangesSubOptions() {
		Menu.InitTextMenu(Main.ms_vText, new short[][] {{6}, {8, 9, 10}, {7}}, null, (short) -1, (short) 88, (short) 103, 0, 3, 3, 2, 1, 140, 33);
		Menu.ms_bAllowFireChange = true;
		// Up from the first option wraps to the last, index 2. The two downs then go from 2 to 0
		// to 1.
		key(UP);
		assertEquals(2, Menu.ms_iMarkedOption);
		key(DOWN);
		key(DOWN);
		assertEquals(1, Menu.ms_iMarkedOption);
		// Left on option 1 wraps its sub-option to the last, 2. Right brings it back to 0, and
		// fire, with fire change allowed, steps it to 1 instead of selecting.
		key(LEFT);
		assertEquals(2, Menu.ms_iSubOption[1]);
		key(RIGHT);
		key(FIRE);
		assertEquals(1, Menu.ms_iSubOption[1]);
		assertFalse(Menu.ms_bSelected);
		key(DOWN);
		key(FIRE);
		assertTrue(Menu.ms_bSelected);
		key(UP);
		assertEquals("no moves once selected", 2, Menu.ms_iMarkedOption);
	}

	@Test
	public void listBoxScrollsTheMarkedOptionIntoViewAndWraps() throws Exception {
		ListBox vList = new ListBox(11, 34, 154, 139, 0);
		for (int i = 0; i < 10; i++)
			vList.AddBox(Main.TXT_HOLE, i);
		Field fExtraY = ListBox.class.getDeclaredField("m_iExtraY");
		fExtraY.setAccessible(true);
		// Each down is followed by 20 idle runs, so the scrolling can finish before the next key.
		for (int i = 0; i < 9; i++) {
			Main.ms_vMain.keyPressed(DOWN);
			vList.run();
			Main.ms_vMain.keyReleased(DOWN);
			for (int j = 0; j < 20; j++)
				vList.run();
		}
		assertEquals(9, vList.getCurrentIndex());
		assertTrue("the list scrolled down", fExtraY.getInt(vList) < 0);
		Main.ms_vMain.keyPressed(DOWN);
		vList.run();
		Main.ms_vMain.keyReleased(DOWN);
		// One more down wraps from the tenth entry to the first, and 40 runs give the list time to
		// scroll back to offset 0.
		for (int j = 0; j < 40; j++)
			vList.run();
		assertEquals(0, vList.getCurrentIndex());
		assertEquals("back at the top", 0, fExtraY.getInt(vList));
	}

	@Test
	public void onScreenKeyboardGivesTheKeyUnderTheRelease() {
		VirtualKeyBoard vKeys = new VirtualKeyBoard(2, 34, 14, 16, 3);
		assertFalse("outside the keys", vKeys.keyboardPressed(88, 150));
		assertFalse(vKeys.keyboardReleased(13, 42));
		assertTrue(vKeys.keyboardPressed(13, 42));
		// The press at x 13 and the release at x 30 land on different keys, and the key under the
		// release, W, is the one given.
		assertTrue(vKeys.keyboardReleased(30, 42));
		assertEquals('W', vKeys.getCurrentChar());
		assertFalse("handed out once", vKeys.hasCharOnBuffer());
		vKeys.keyboardPressed(22, 80);
		vKeys.keyboardReleased(22, 80);
		assertEquals('Z', vKeys.getCurrentChar());
		vKeys.keyboardPressed(141, 80);
		vKeys.keyboardReleased(141, 80);
		assertEquals("the space key", ' ', vKeys.getCurrentChar());
	}

	@Test
	public void fontSplitsByWidthNewlinesAndLetters() {
		int iWide = FntManager.StringWidth(0, "aaa bbb");
		// At the width of "aaa bbb" the lines are "aaa bbb", the empty one, "x" and "y", making 4.
		// One unit less breaks the first string at the space into 2 lines.
		assertEquals(4, FntManager.SplitString(new String[] {"aaa bbb", "", "x\ny"}, iWide, 0));
		assertEquals(2, FntManager.SplitString(new String[] {"aaa bbb"}, iWide - 1, 0));
		assertEquals(4, FntManager.SplitString(new String[] {"abcdefghijkl"}, FntManager.StringWidth(0, "abc"), 0));
		assertEquals(4, FntManager.ms_iDrawRectFontLines);
	}

	@Test
	public void recordsKeepTheSettingsAndIgnoreOtherVersions() throws Exception {
		Main.ms_iLanguage = 2;
		Main.ms_bVibration = false;
		SndManager.ms_bSound = true;
		ModeMenu.ms_bAchievements[20] = true;
		// Mode 0 saves and mode 1 loads, so the values changed in between must come back.
		MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
		MiscUtils.RmsLoadSaveData("MGCCACH", 0);
		Main.ms_iLanguage = 0;
		Main.ms_bVibration = true;
		SndManager.ms_bSound = false;
		ModeMenu.ms_bAchievements[20] = false;
		MiscUtils.RmsLoadSaveData("MGCCSYS", 1);
		MiscUtils.RmsLoadSaveData("MGCCACH", 1);
		assertEquals(2, Main.ms_iLanguage);
		assertFalse(Main.ms_bVibration);
		assertTrue(SndManager.ms_bSound);
		assertTrue(ModeMenu.ms_bAchievements[20]);
		// This hand-built record starts with the int 2, where SecondStartTest writes 1, and is
		// followed by the Spanish language file.
		saveRecord("MGCCSYS", new byte[] {0, 0, 0, 2, 0, 7, '/', 'e', 's', '.', 'l', 'n', 'g'});
		MiscUtils.RmsLoadSaveData("MGCCSYS", 1);
		assertEquals("a record of another version is not loaded", 2, Main.ms_iLanguage);
	}
}
