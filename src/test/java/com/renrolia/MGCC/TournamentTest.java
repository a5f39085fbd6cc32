package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: a player with 1000$ enters Area 51 from the map's Tournament, pays, plays its eight
 * holes in turn into the cup, continuing after each, and comes back to the world with the place
 * among the rivals, the prize, the cup and the next world open, all saved.
 */
public class TournamentTest extends GameHarness {
	@Test
	public void playTheHolesInTurnAndTakeThePrize() throws Exception {
		startInEnglish();
		toMainMenu();
		savePlayer("ANN", 1000);
		continueToWorld();
		if (Main.ms_iState == 57)
			press(SOFT_RIGHT); // a rival's call refused
		waitState(52, 5000);
		waitFrames(10);
		press(RIGHT);
		press(FIRE);
		waitState(54, 2000);
		waitFrames(20);
		press(FIRE); // Area 51: 1000$
		press(FIRE); // Yes
		waitState(103, 10000);
		assertEquals(0, ModeWorld.ms_iPlayerMoney);
		assertEquals(1, ModeGame.ms_iGameMode);
		int total = 0, money = 0;
		for (int hole = 0; hole < 8; hole++) {
			waitState(103, 10000);
			assertEquals(hole, ModeGame.ms_iLevel);
			int strokes = playHole(1, hole);
			total += strokes;
			while (Main.ms_iState == 112)
				press(FIRE);
			waitState(115, 3000);
			waitFrames(50);
			press(FIRE); // the hole's money paid
			press(FIRE); // the rivals' table
			assertEquals(1, ModeGame.ms_iEndHolePage);
			assertEquals(strokes, ModeWorld.ms_iTnmtScores[0][hole][0]);
			assertEquals(total, ModeWorld.ms_iTnmtScores[0][8][0]);
			money = ModeWorld.ms_iPlayerMoney;
			press(FIRE);
			if (hole < 7) {
				waitState(116, 3000);
				assertEquals(hole + 1, ModeWorld.ms_iTnmtHole[0]);
				assertSavedAsHeld();
				waitFrames(5);
				press(FIRE); // Continue
			}
		}
		assertEquals(3, ModeGame.ms_iEndHolePage);
		int place = 0;
		for (int col = 1; col < 6; col++)
			if ((ModeWorld.ms_iTnmtScores[0][8][col] & 255) < total)
				place++;
		assertEquals(place, game("bounceDelay"));
		assertTrue("a place with a prize", place < 3);
		waitFrames(80);
		assertEquals(money + ModeWorld.TNMT_PRIZE[0][place], ModeWorld.ms_iPlayerMoney);
		press(FIRE);
		for (int i = 0; i < 150 && Main.ms_iState != 52 && Main.ms_iState != 57; i++)
			waitFrames(1); // the map, or a rival's call
		assertTrue(Main.ms_iState == 52 || Main.ms_iState == 57);
		assertEquals(4 - place, ModeWorld.ms_iTnmtCup[0]);
		assertEquals(0, ModeWorld.ms_iTnmtCup[1]);
		assertEquals(-1, ModeWorld.ms_iTnmtHole[0]);
		assertEquals(money + ModeWorld.TNMT_PRIZE[0][place], ModeWorld.ms_iPlayerMoney);
		assertSavedAsHeld();
	}
}
