package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 16, won: a rival calls a player with 1000$; an offer on a hole the player cannot make
 * within the target is refused, the next one accepted; the hole played into the cup within the
 * target pays back twice the bet, kept by the next save (the pause's Main menu).
 */
public class ChallengeWonTest extends GameHarness {
	/** The strokes playHole takes on each training hole. */
	static final int[] STROKES = {1, 1, 2, 1, 2, 3, 2, 2};

	@Test
	public void acceptTheBetAndWinIt() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 1000);
		continueUntilRivalCalls();
		fireUntilChallengePhase(1);
		fireUntilChallengePhase(2);
		while (STROKES[world("ms_iChalHole")] > ModeWorld.ms_iChalTarget) {
			press(FIRE); // No
			for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
				press(FIRE);
			waitState(52, 2000);
			press(SOFT_RIGHT); // pause, Main menu
			press(UP);
			press(FIRE);
			waitState(5, 2000);
			continueUntilRivalCalls();
			fireUntilChallengePhase(1);
			fireUntilChallengePhase(2);
		}
		int iBet = world("ms_iChalBet"), hole = world("ms_iChalHole");
		press(DOWN); // Yes
		press(FIRE);
		for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
			press(FIRE);
		waitState(103, 10000);
		assertEquals(hole, ModeGame.ms_iLevel);
		assertEquals(1000 - iBet, ModeWorld.ms_iPlayerMoney);
		int strokes = playHole(0, hole); // a coin a stroke
		while (Main.ms_iState == 112)
			press(FIRE);
		waitState(57, 10000);
		assertEquals(5, ModeWorld.ms_iChalState);
		assertEquals(1, ModeWorld.ms_iChallengesWon);
		assertEquals(0, ModeWorld.ms_iChallengesLost);
		waitFrames(20);
		for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
			press(FIRE);
		waitState(52, 2000);
		assertEquals(1000 + iBet + strokes, ModeWorld.ms_iPlayerMoney);
		press(SOFT_RIGHT); // pause, Main menu
		press(UP);
		press(FIRE);
		waitState(5, 2000);
		assertEquals(1000 + iBet + strokes, ModeWorld.ms_iPlayerMoney);
		assertSavedAsHeld();
	}
}
