package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tournament entry: a world won is played again for free, a world dearer than the money says so
 * and does not open, a locked world says it is locked, a tournament started goes on for free.
 */
public class TournamentRulesTest extends GameHarness {
	@Test
	public void repeatNoMoneyAndLocked() throws Exception {
		startInEnglish();
		toMainMenu();
		ModeWorld.ms_iTnmtCup[0] = 4;
		ModeWorld.ms_iTnmtCup[1] = 0;
		savePlayer("ANN", 100);
		continueToWorld();
		press(RIGHT);
		press(FIRE);
		waitState(54, 2000);
		waitFrames(20);
		assertEquals("the first world not won", 1, ModeWorld.ms_iTnmtWorld);
		press(FIRE); // Zombie Graveyard: 2000$
		assertEquals("You don't have enough money to enter this tournament.", detail());
		press(FIRE);
		assertEquals(54, Main.ms_iState);
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE); // Jurassic Valley
		assertEquals("This tournament is locked. Finish in the top 3 of the previous one to open it.", detail());
		press(SOFT_RIGHT);
		press(UP);
		press(UP);
		press(FIRE); // Area 51, won
		assertEquals("You already won a cup here. Play this tournament again for free?", detail());
		press(FIRE);
		waitState(103, 10000);
		assertEquals(100, ModeWorld.ms_iPlayerMoney);
		assertEquals(0, ModeWorld.ms_iTnmtHole[0]);
		assertEquals(1, ModeGame.ms_iStageField);
		leaveHole();
		waitState(52, 10000);
		ModeWorld.ms_iTnmtHole[1] = 3; // a tournament started and paid, not won
		ModeWorld.ms_iPlayerMoney = 2000;
		press(FIRE); // the map keeps Tournaments marked
		waitState(54, 2000);
		waitFrames(20);
		press(FIRE); // Zombie Graveyard
		press(FIRE); // Continue
		waitState(103, 10000);
		assertEquals("continuing is not paid again", 2000, ModeWorld.ms_iPlayerMoney);
		assertEquals(3, ModeGame.ms_iLevel);
	}
}
