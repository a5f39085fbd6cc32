package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Challenge rules: a bet refused costs nothing and counts as no challenge; the rival's bet lies
 * between 100 and half the money.
 */
public class ChallengeRulesTest extends GameHarness {
	@Test
	public void aRefusedBetCostsNothing() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 1000);
		continueUntilRivalCalls();
		int iBet = world("ms_iChalBet");
		assertEquals(true, iBet >= 100 && iBet <= 500);
		fireUntilChallengePhase(1);
		fireUntilChallengePhase(2);
		press(FIRE); // No
		assertEquals(4, ModeWorld.ms_iChalState);
		for (int i = 0; i < 20 && Main.ms_iState == 57; i++)
			press(FIRE);
		waitState(52, 2000);
		assertEquals(1000, ModeWorld.ms_iPlayerMoney);
		assertEquals(0, ModeWorld.ms_iChallengesLost + ModeWorld.ms_iChallengesWon);
	}
}
