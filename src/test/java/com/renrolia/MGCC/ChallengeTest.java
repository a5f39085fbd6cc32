package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 16: a rival calls a player with 1000$, the player hears the offer, accepts the bet, pays
 * it, plays the training hole and leaves it: the bet is lost, counted and saved.
 */
public class ChallengeTest extends GameHarness {
	@Test
	public void acceptTheBetAndLoseIt() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 1000);
		continueUntilRivalCalls();
		int iBet = world("ms_iChalBet");
		assertEquals(iBet << 1, world("ms_iChalPrize"));
		fireUntilChallengePhase(1);
		fireUntilChallengePhase(2);
		press(DOWN); // Yes
		press(FIRE);
		assertEquals(3, ModeWorld.ms_iChalState);
		for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
			press(FIRE); // "Deal!", typed, then the hole
		waitState(103, 10000);
		assertEquals(2, ModeGame.ms_iGameMode);
		assertEquals(1000 - iBet, ModeWorld.ms_iPlayerMoney);
		leaveHole();
		waitState(57, 10000);
		assertEquals(6, ModeWorld.ms_iChalState);
		assertEquals(1, ModeWorld.ms_iChallengesLost);
		waitFrames(20);
		for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
			press(FIRE);
		waitState(52, 2000);
		assertEquals(1000 - iBet, ModeWorld.ms_iPlayerMoney);
		assertSavedAsHeld();
	}
}
