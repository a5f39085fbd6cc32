package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The statistics counts: every cup won and every achievement give at most 100%, and the
 * tournaments won are the worlds won however often the player comes back to the world.
 */
public class StatisticsRulesTest extends GameHarness {
	@Test
	public void theCountsHoldAcrossVisits() throws Exception {
		startInEnglish();
		toMainMenu();
		java.util.Arrays.fill(ModeWorld.ms_iTnmtCup, (byte) 4);
		java.util.Arrays.fill(ModeMenu.ms_bAchievements, true);
		MiscUtils.RmsLoadSaveData("MGCCACH", 0);
		savePlayer("ANN", 100);
		continueToWorld();
		press(SOFT_RIGHT); // pause, Main menu, Play, Continue
		press(UP);
		press(FIRE);
		waitState(5, 2000);
		continueToWorld();
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitState(53, 2000);
		assertEquals(100, ModeWorld.ms_iPercentDone);
		assertEquals(21, ModeWorld.ms_iNumAchievements);
		assertEquals(4, world("ms_iTnmtWon"));
	}
}
