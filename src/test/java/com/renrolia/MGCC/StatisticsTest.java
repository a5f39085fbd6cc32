package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 12: the player's card and counters, from a saved player with two cups, three achievements
 * and some holes played; the three pages by key and by pointer.
 */
public class StatisticsTest extends GameHarness {
	@Test
	public void theCardAndCountersOfASavedPlayer() throws Exception {
		startInEnglish();
		toMainMenu();
		ModeWorld.ms_iTnmtCup[0] = 4;
		ModeWorld.ms_iTnmtCup[1] = 2;
		ModeWorld.ms_iTotalHits = 120;
		ModeWorld.ms_iHolesPlayed = 30;
		ModeWorld.ms_iHoleResults[2] = 12;
		for (int i = 0; i < 3; i++)
			ModeMenu.ms_bAchievements[i] = true;
		MiscUtils.RmsLoadSaveData("MGCCACH", 0);
		savePlayer("ANN", 100); // no rival calls a player with 100 or less
		continueToWorld();
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitState(53, 2000);
		// 6 stars of 12 give 30%, no putter counts, 3 of 21 achievements give 2%
		assertEquals(32, ModeWorld.ms_iPercentDone);
		assertEquals(3, ModeWorld.ms_iNumAchievements);
		assertEquals(1, world("ms_iTnmtWon"));
		press(FIRE);
		assertEquals(1, world("ms_iStatsPage"));
		press(LEFT);
		press(LEFT);
		assertEquals(2, world("ms_iStatsPage"));
		tap(20, 50);
		assertEquals(0, world("ms_iStatsPage"));
		tap(175, 50);
		assertEquals("the right edge picks the last page", 2, world("ms_iStatsPage"));
		press(SOFT_RIGHT);
		waitState(52, 2000);
		assertEquals(100, ModeWorld.ms_iPlayerMoney);
		assertSavedAsHeld();
	}
}
