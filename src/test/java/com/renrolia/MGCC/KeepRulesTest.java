/*
 * Checks two rules by setting and reading the game's statics directly, not through input. The
 * first test gives every saved field a value away from its default, writes the three records with
 * RmsLoadSaveData mode 0, overwrites each field with something else, reads them back with mode 1
 * and compares, all while Main is paused. The second test sends SndManager music requests with
 * sound off and on, then checks the state of the player field read by reflection after Main.Pause
 * and Main.Unpause. Both tests begin from startGame(1); waitForMusicUpdate polls ms_bNewClip one
 * frame at a time.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The rules jobs 27, 28 and 30 rest on: every field of the three records comes back as saved, and
 * SndManager's player follows Main's pause only for a clip that is playing, and only with sound on.
 */
public class KeepRulesTest extends GameHarness {
	@Test
	public void everySavedFieldLoadsBackAsSaved() throws Exception {
		startGame(1);
		Main.Pause(); // the logo waits while the fields are set and read
		Main.ms_iLanguage = 2; Main.ms_bVibration = false; SndManager.ms_bSound = true; SndManager.ms_iSoundVolumeIndex = 0;
		// 1L << 40 needs more than 32 bits, so it comes back equal only if the play time is
		// written and read as a long.
		ModeMenu.ms_sName = "RULES"; ModeWorld.ms_iPlayer = 2; ModeWorld.ms_iPlayerMoney = 70000; ModeWorld.ms_lPlayTime = 1L << 40;
		ModeWorld.ms_iChallengesWon = 3; ModeWorld.ms_iChallengesLost = 4; ModeWorld.ms_iStunsWorld2 = 5; ModeWorld.ms_iStunsWorld3 = 6;
		ModeWorld.ms_iTotalHits = 7; ModeWorld.ms_iHolesPlayed = 8; ModeWorld.ms_iNewCard = 2; ModeWorld.ms_iTnmtResume = 9;
		int[] results = {1, 2, 3, 4, 5, 6};
		// The holes and items hold -1, so negative bytes must survive the round trip; the array
		// lengths match the counts copied below.
		byte[] cups = {4, 3, 1, 0}, holes = {-1, 5, 2, 0}, items = {1, 0, 1, -1, 0, 1, -1, 0};
		boolean[] expl = {true, false, true, false, false, true, false}, ach = new boolean[21];
		System.arraycopy(results, 0, ModeWorld.ms_iHoleResults, 0, 6);
		System.arraycopy(cups, 0, ModeWorld.ms_iTnmtCup, 0, 4);
		System.arraycopy(holes, 0, ModeWorld.ms_iTnmtHole, 0, 4);
		System.arraycopy(items, 0, ModeWorld.ms_iShopItem, 0, 8);
		System.arraycopy(expl, 0, ModeWorld.ms_bExplPending, 0, 7);
		// Achievement 20 is the last of the 21 slots, so a load that stops one entry short fails.
		ach[5] = ach[20] = true;
		System.arraycopy(ach, 0, ModeMenu.ms_bAchievements, 0, 21);
		// Each score is w * 54 + r * 6 + c, a different value for every cell of the 4 by 9 by 6
		// table; above 127 it wraps as a byte, so the last cell, 162 + 48 + 5 = 215, is stored as
		// -41.
		for (int w = 0; w < 4; w++)
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 6; c++)
					ModeWorld.ms_iTnmtScores[w][r][c] = (byte) (w * 54 + r * 6 + c);
		// Mode 0 writes each record from the fields as they now are; mode 1 further down reads it
		// back into them.
		MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
		MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
		MiscUtils.RmsLoadSaveData("MGCCACH", 0);

		// Each field gets a value different from the saved one (language -1, vibration on, sound
		// off, volume 1), so every assertion below can pass only through the load.
		Main.ms_iLanguage = -1; Main.ms_bVibration = true; SndManager.ms_bSound = false; SndManager.ms_iSoundVolumeIndex = 1;
		ModeMenu.ms_sName = ""; ModeWorld.ms_iPlayer = ModeWorld.ms_iPlayerMoney = 0; ModeWorld.ms_lPlayTime = 0;
		ModeWorld.ms_iChallengesWon = ModeWorld.ms_iChallengesLost = 0;
		ModeWorld.ms_iStunsWorld2 = ModeWorld.ms_iStunsWorld3 = ModeWorld.ms_iTotalHits = ModeWorld.ms_iHolesPlayed = 0;
		ModeWorld.ms_iNewCard = ModeWorld.ms_iTnmtResume = 0;
		Arrays.fill(ModeWorld.ms_iHoleResults, 0); Arrays.fill(ModeWorld.ms_iTnmtCup, (byte) 0);
		Arrays.fill(ModeWorld.ms_iTnmtHole, (byte) 0); Arrays.fill(ModeWorld.ms_iShopItem, (byte) 0);
		Arrays.fill(ModeWorld.ms_bExplPending, false); Arrays.fill(ModeMenu.ms_bAchievements, false);
		for (int w = 0; w < 4; w++)
			for (int r = 0; r < 9; r++)
				Arrays.fill(ModeWorld.ms_iTnmtScores[w][r], (byte) 0);
		MiscUtils.RmsLoadSaveData("MGCCSYS", 1);
		MiscUtils.RmsLoadSaveData("MGCCPLY", 1);
		MiscUtils.RmsLoadSaveData("MGCCACH", 1);

		// ms_iLanguage is used as an index, so if the load left it at -1 this line throws instead
		// of comparing.
		assertEquals("/br.lng", Main.ms_zLanguageTextFile[Main.ms_iLanguage]);
		assertFalse(Main.ms_bVibration);
		assertTrue(SndManager.ms_bSound);
		assertEquals(0, SndManager.ms_iSoundVolumeIndex);
		assertEquals("RULES", ModeMenu.ms_sName);
		assertEquals(2, ModeWorld.ms_iPlayer);
		assertEquals(70000, ModeWorld.ms_iPlayerMoney);
		assertEquals(1L << 40, ModeWorld.ms_lPlayTime);
		assertEquals("3 4 5 6 7 8 2 9", ModeWorld.ms_iChallengesWon + " " + ModeWorld.ms_iChallengesLost + " " + ModeWorld.ms_iStunsWorld2 + " "
				+ ModeWorld.ms_iStunsWorld3 + " " + ModeWorld.ms_iTotalHits + " " + ModeWorld.ms_iHolesPlayed + " " + ModeWorld.ms_iNewCard + " "
				+ ModeWorld.ms_iTnmtResume);
		assertArrayEquals(results, ModeWorld.ms_iHoleResults);
		assertArrayEquals(cups, ModeWorld.ms_iTnmtCup);
		assertArrayEquals(holes, ModeWorld.ms_iTnmtHole);
		assertArrayEquals(items, ModeWorld.ms_iShopItem);
		assertTrue(Arrays.equals(expl, ModeWorld.ms_bExplPending));
		assertTrue(Arrays.equals(ach, ModeMenu.ms_bAchievements));
		// The cast makes the expected value -41, the wrapped byte; the next cell, 54 + 42 + 4 =
		// 100, fits a byte without wrapping.
		assertEquals((byte) 215, ModeWorld.ms_iTnmtScores[3][8][5]);
		assertEquals(100, ModeWorld.ms_iTnmtScores[1][7][4]);
		Main.Unpause();
	}

	@Test
	public void onlyAPlayingClipIsResumedAndOnlyWithSoundOn() throws Exception {
		startGame(1);
		// With sound off, PlayMusic must open no player at all, so the reflected player field is
		// expected to be null.
		SndManager.ms_bSound = false;
		SndManager.PlayMusic(SndManager.MUSIC_YOUWIN, false, 0);
		waitFrames(3);
		assertNull("sound off asks for no music", KeepSoundTest.musicPlayer());
		SndManager.ms_bSound = true;
		SndManager.PlayMusic(SndManager.MUSIC_YOUWIN, false, 0);
		// The state is read only once the request has been taken; before that the player field may
		// still be null.
		waitForMusicUpdate();
		assertEquals(Player.STARTED, KeepSoundTest.musicPlayer().getState());
		// Passing false to PlayMusic asks for a clip that plays once, not a looping one.
		assertFalse(SndManager.ms_bCurrentMusicLooping);
		// The clip is stopped before the pause, so the unpause must not start it again; the player
		// field is left null.
		SndManager.StopMusic();
		Main.Pause();
		Main.Unpause();
		waitFrames(5);
		assertNull("a stopped clip stays stopped", KeepSoundTest.musicPlayer());
		SndManager.PlayMusic(SndManager.MUSIC_YOUWIN, false, 0);
		waitForMusicUpdate();
		Main.Pause();
		// Sound is turned off between Pause and Unpause, so the player is kept but not started
		// again.
		SndManager.ms_bSound = false;
		Main.Unpause();
		waitFrames(5);
		assertEquals("sound turned off while hidden: no resume", Player.PREFETCHED, KeepSoundTest.musicPlayer().getState());
		// ms_bSound is static and outlives this test, so it is turned back on.
		SndManager.ms_bSound = true;
	}

	/** Main's loop takes the request on its next frame; the first frames of a start can be slow. */
	static void waitForMusicUpdate() throws InterruptedException {
		// The cap of 150 frames stops a request that is never taken from hanging the test; the
		// loop then returns with ms_bNewClip still set.
		for (int i = 0; i < 150 && SndManager.ms_bNewClip; i++)
			waitFrames(1);
	}
}
