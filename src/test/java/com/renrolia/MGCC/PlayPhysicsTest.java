/*
 * Drives short shots on practice holes and checks, through the ball's data row and the game's
 * fields, how each feature changed the ball's heading or position. The tests run in name order and
 * share one game. Only p1 starts it, and each test leaves its hole by holing out or by
 * PlayRulesTest.exitHole, so the next test can open its own.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How the ball rolls over the course's features, each a short shot on a practice hole: a booster,
 * a diagonal wall, a drop and a ramp between levels, a moving obstacle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayPhysicsTest extends GameHarness {
	static int ball(int column) {
		// Columns 0 and 1 are the values the tests below compare with a hole's first and second
		// coordinates.
		return Object.ms_iData[ModeGame.ms_iObjBall][column];
	}

	/** From the holed ball (112) through the result and the money to the world. */
	static void holedToWorld() throws Exception {
		while (Main.ms_iState == 112)
			press(FIRE);
		waitState(115, 3000);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		waitState(116, 3000);
		waitFrames(5);
		press(DOWN);
		press(FIRE);
		// Waits at most 100 frames for the state to fall to 50 or below, and does not fail if it
		// never does.
		for (int i = 0; i < 100 && Main.ms_iState > 50; i++)
			waitFrames(1);
	}

	@Test
	public void p1_aBoosterPushesTheBallItsWayAndTheBallIsHoled() throws Exception {
		startGame(3);
		toMainMenu();
		practiceHole(100, new byte[] {0, 0, 0, 0}, 4, 2);
		aimAt(280);
		shoot(14);
		assertEquals(270, game("heading"));
		assertTrue(ball(1) < 6144 - 2048);
		// Sizes the second shot from the gap left on the second coordinate as sqrt(gap / 4) + 1,
		// so a gap of 1600 gives sqrt(400) + 1 = 21.
		shoot((int) Math.sqrt((ball(1) - Define.HOLE_POS[4][2][1]) / 4) + 1);
		waitState(112, 3000);
		assertEquals(2, game("strokeCount"));
		holedToWorld();
	}

	@Test
	public void p2_aDiagonalWallTurnsTheBall() throws Exception {
		practiceHole(100, new byte[] {0, 0, 0, 0}, 0, 2);
		shoot(30);
		assertEquals(90, game("heading"));
		assertTrue(Math.abs(ball(0) - 3840) < 256 && ball(1) > 1280 + 512);
		PlayRulesTest.exitHole();
	}

	@Test
	public void p3_aLedgeDropsTheBallAndARampLeadsItDownAndUp() throws Exception {
		practiceHole(100, new byte[] {0, 0, 0, 0}, 0, 4);
		shoot(25);
		assertTrue(ball(1) > 3072 && ball(2) == 0 && ball(7) == 0);
		PlayRulesTest.exitHole();
		practiceHole(100, new byte[] {0, 0, 0, 0}, 0, 6);
		aimAt(80);
		shoot(30);
		assertTrue(ball(1) > 4096 && ball(2) == 0 && ball(7) == 0);
		PlayRulesTest.exitHole();
		practiceHole(100, new byte[] {0, 0, 0, 0}, 2, 4);
		shoot(44);
		assertTrue(ball(1) < 4096 && ball(2) == 512 && ball(7) == 1);
		int[] hole = Define.HOLE_POS[2][4];
		// Adding 360 and taking the remainder keeps the angle in 0..359, so an atan2 of -90
		// degrees becomes 270.
		aimAt((int) Math.round(Math.toDegrees(Math.atan2(hole[1] - ball(1), hole[0] - ball(0))) + 360) % 360);
		shoot((int) Math.sqrt(Math.hypot(hole[1] - ball(1), hole[0] - ball(0)) / 4) + 1);
		waitState(112, 3000);
		holedToWorld();
	}

	@Test
	public void p4_aMovingObstacleGoesAlongItsPath() throws Exception {
		practiceHole(100, new byte[] {0, 0, 0, 0}, 2, 1);
		int o = ((int[]) field(ModeGame.class, "trailIndices"))[0];
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < 140; i++) {
			min = Math.min(min, Object.GetX(o));
			max = Math.max(max, Object.GetX(o));
			assertEquals(4096, Object.GetY(o));
			waitFrames(1);
		}
		// X must stay in [1024, 2048) yet cover more than 512 over the 140 frames, while the loop
		// held Y at 4096 on every frame.
		assertTrue(min >= 1024 && max < 2048 && max - min > 512);
		PlayRulesTest.exitHole();
	}
}
