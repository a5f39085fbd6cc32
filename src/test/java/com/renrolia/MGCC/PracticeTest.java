package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 15: practice the third hole of the training course, leave it from the pause menu and come
 * back to the world map.
 */
public class PracticeTest extends GameHarness {
	@Test
	public void practiceAHoleAndComeBack() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 100);
		continueToWorld();
		press(FIRE);
		waitState(56, 2000);
		waitFrames(20);
		press(DOWN);
		press(FIRE); // Area 51: locked until won
		assertEquals(0, world("ms_iPracticeDepth"));
		press(UP);
		press(FIRE); // Training
		waitFrames(10);
		assertEquals(1, world("ms_iPracticeDepth"));
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitState(103, 10000);
		assertEquals(0, ModeGame.ms_iGameMode);
		assertEquals(0, ModeGame.ms_iStageField);
		assertEquals(2, ModeGame.ms_iLevel);
		leaveHole();
		waitState(52, 10000);
		assertEquals(2, ModeWorld.ms_iWorldOption);
	}
}
