/*
 * Plays the training course's practice holes as one saved player, each test starting from the
 * state the previous one left. The first test reaches play through practiceHole from GameHarness;
 * later ones turn the aim, pan the map, shoot, sink the ball, use an item, open the pause menu and
 * leave the hole, and the last checks the achievement written to MGCCACH. Private ModeGame values
 * are read through field() and game().
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 18 to 26, played in turn from one start by a saved player (the Brake item bought) on the
 * practice holes of the training course: each test goes on from where the last one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest extends GameHarness {
	@Test
	public void s1_job18_theHoleLoadsAndAsksIfReady() throws Exception {
		startGame(3);
		press(DOWN);
		press(FIRE);
		waitState(4, 5000);
		press(FIRE);
		waitState(5, 5000);
		waitFrames(5);
		practiceHole(100, new byte[] {0, 0, 1, 0}, 0, 1);
		assertEquals(102, Main.ms_iPrevState);
		// The hole played is the course's second, index 1 in Define's tables, as the header shows.
		assertEquals("Training / Hole: 2", field(ModeGame.class, "headerText"));
		assertEquals(Define.BALL_START_POS[0][1][0], Object.GetX(ModeGame.ms_iObjBall));
		assertEquals(Define.HOLE_DATA[0][1][3], game("heading"));
	}

	@Test
	public void s2_job19_turnTheAim() throws Exception {
		// The key is held for six frames, so the aim turns by several steps; the range of 3 to 30
		// allows for frame timing.
		display().keyPressed(RIGHT);
		waitFrames(6);
		display().keyReleased(RIGHT);
		waitFrames(2);
		int heading = game("heading");
		assertTrue(heading > 3 && heading < 30);
		press(DOWN);
		waitState(104, 2000);
		waitState(103, 3000);
		// DOWN turns the aim round by 180, passing through state 104; UP turns it back to the same
		// heading.
		assertEquals(heading + 180, game("heading"));
		press(UP);
		waitState(103, 3000);
		waitFrames(15);
		assertEquals(heading, game("heading"));
	}

	@Test
	public void s3_job20_panTheMapAndComeBack() throws Exception {
		int x = ModeGame.ms_iDrawScenario_xPos, y = ModeGame.ms_iDrawScenario_yPos;
		press(SOFT_LEFT);
		waitState(105, 2000);
		press(LEFT);
		tap(88, 20);
		// Both coordinates of the drawn scenario grow while the map is panned; closing the map
		// restores them exactly.
		assertTrue(ModeGame.ms_iDrawScenario_xPos > x);
		assertTrue(ModeGame.ms_iDrawScenario_yPos > y);
		press(SOFT_LEFT);
		waitState(103, 2000);
		assertEquals(x, ModeGame.ms_iDrawScenario_xPos);
		assertEquals(y, ModeGame.ms_iDrawScenario_yPos);
	}

	@Test
	public void s4_job21_job22_powerBarSwingAndRoll() throws Exception {
		aimAt(0);
		int x = Object.GetX(ModeGame.ms_iObjBall);
		shoot(10);
		assertEquals(103, Main.ms_iState);
		assertEquals(1, game("strokeCount"));
		assertEquals(1, ModeWorld.ms_iTotalHits);
		// Aimed at 0, the ball must move more than 200 along x.
		assertTrue(Object.GetX(ModeGame.ms_iObjBall) > x + 200);
	}

	@Test
	public void s5_job23_intoTheHoleAndOn() throws Exception {
		int b = ModeGame.ms_iObjBall;
		// atan2 of the hole's position minus the ball's gives the angle from ball to hole, rounded
		// to whole degrees for aimAt.
		aimAt((int) Math.round(Math.toDegrees(Math.atan2(Define.HOLE_POS[0][1][1] - Object.GetY(b), Define.HOLE_POS[0][1][0] - Object.GetX(b)))));
		shoot(28);
		waitState(112, 3000);
		assertEquals("Par", field(ModeGame.class, "statusText"));
		assertEquals(80, game("roundScore"));
		while (Main.ms_iState == 112)
			press(FIRE);
		waitState(115, 3000);
		waitFrames(50);
		press(FIRE);
		// The money is the saved 100 plus the round score of 80 plus 2.
		assertEquals(100 + 2 + 80, ModeWorld.ms_iPlayerMoney);
		press(FIRE);
		waitState(116, 3000);
		waitFrames(5);
		press(FIRE);
		waitState(103, 8000);
		// Level 2 is the next practice hole after the one just finished.
		assertEquals(2, ModeGame.ms_iLevel);
	}

	@Test
	public void s6_job24_useABoughtItem() throws Exception {
		press('0');
		waitState(113, 2000);
		press(RIGHT);
		press(FIRE);
		// The item one step right does not close the menu; the one two steps right does, setting
		// surfaceType to 2 until the next shot resets it to -1.
		assertEquals(113, Main.ms_iState);
		press(RIGHT);
		press(FIRE);
		waitState(103, 2000);
		assertEquals(2, game("surfaceType"));
		shoot(5);
		assertEquals(-1, game("surfaceType"));
	}

	@Test
	public void s7_job25_pauseAndExit() throws Exception {
		press(SOFT_RIGHT);
		waitState(114, 2000);
		waitFrames(5);
		assertEquals("Continue|Use item|Yes|Exit", options());
		press(DOWN);
		press(DOWN);
		press(RIGHT);
		// RIGHT on the third pause option turns the sound off.
		assertEquals(false, SndManager.ms_bSound);
		press(DOWN);
		press(FIRE);
		waitState(117, 2000);
		press(SOFT_RIGHT);
		waitState(114, 2000);
		press(UP);
		press(FIRE);
		waitState(117, 2000);
		waitFrames(5);
		tapOption(1);
		// Waits up to 100 frames for the state to drop to 50 or below, leaving the course.
		for (int i = 0; i < 100 && Main.ms_iState > 50; i++)
			waitFrames(1);
		assertTrue(Main.ms_iState == 52 || Main.ms_iState == 57);
		// The item used in job 24 is now gone.
		assertEquals(0, ModeWorld.ms_iShopItem[2]);
	}

	@Test
	public void s8_job26_achievementsWonInPlayAreSaved() throws Exception {
		assertTrue(ModeMenu.ms_bAchievements[3]);
		java.io.DataInputStream ach = record("MGCCACH");
		ach.readShort();
		for (int i = 0; i < 3; i++)
			ach.readBoolean();
		// The fourth flag after the count is achievement 3, won during this play and already
		// written.
		assertTrue(ach.readBoolean());
	}
}
