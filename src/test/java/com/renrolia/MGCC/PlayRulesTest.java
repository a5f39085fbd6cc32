/*
 * Plays practice holes and checks the game against rules: the loaded board against the stage file
 * decoded here, the ball's path off a wall and through a teleport, the score and money after
 * holing out, and shot length with and without an item. The tests run in name order, and only r1
 * starts the game.
 */
package com.renrolia.MGCC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules play rests on, each played on a practice hole and left by the pause's Exit: the stage
 * loader, a wall bounce and a teleport, strokes against par with its money, an item's effect.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest extends GameHarness {
	static void exitHole() throws Exception {
		// Opens the pause with the right soft key and picks its options by key, waiting on states
		// 114 and then 117. The loop waits up to 100 frames for the state to drop to 50 or below.
		press(SOFT_RIGHT);
		waitState(114, 2000);
		press(UP);
		press(FIRE);
		waitState(117, 2000);
		press(DOWN);
		press(FIRE);
		for (int i = 0; i < 100 && Main.ms_iState > 50; i++)
			waitFrames(1);
	}

	@Test
	public void r1_theStageFileIsRunLengthDecoded() throws Exception {
		startGame(3);
		press(DOWN);
		press(FIRE);
		waitState(4, 5000);
		press(FIRE);
		waitState(5, 5000);
		waitFrames(5);
		practiceHole(100, new byte[] {1, 0, 0, 0}, 0, 0);
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/stg0_0.dat"));
		// The header is two skipped bytes, a layer count byte and one more skipped byte. Each
		// layer then starts with two skipped bytes and its row and column counts.
		in.skipBytes(2);
		int layers = in.readByte();
		in.skipBytes(1);
		int[][][] board = (int[][][]) field(ModeGame.class, "boardLayers");
		for (int i = 0; i < layers; i++) {
			in.skipBytes(2);
			int rows = in.readByte(), cols = in.readByte();
			for (int r = 0; r < rows; r++) {
				int[] row = new int[cols];
				for (int c = 0; c < cols;) {
					int v = in.readByte();
					// A byte from -64 to -1 starts a run: its negation is the count and the next
					// byte is the value, so -3 then 5 gives 5, 5, 5. Any other byte, including -65
					// and below, is one literal cell.
					for (int n = v < 0 && v > -65 ? -v : 1, w = v < 0 && v > -65 ? in.readByte() : v; n > 0; n--)
						row[c++] = w;
				}
				assertArrayEquals(row, board[i][r]);
			}
		}
		exitHole();
	}

	@Test
	public void r2_aWallBouncesTheBallAndAnExtraHoleTeleportsIt() throws Exception {
		practiceHole(100, new byte[] {0, 0, 0, 0}, 0, 7);
		final int[] far = new int[2];
		// Records the ball's largest Y while the shot runs. The test thread sets far[1] once the
		// shot is over to end the loop, and join waits for the thread to finish.
		Thread watch = new Thread() {
			public void run() {
				while (far[1] == 0) {
					far[0] = Math.max(far[0], Object.GetY(ModeGame.ms_iObjBall));
					Thread.yield();
				}
			}
		};
		watch.start();
		shoot(40);
		far[1] = 1;
		watch.join();
		assertEquals(103, Main.ms_iState);
		// The final Y is more than 1024 under the largest Y seen, so the ball came back off the
		// wall.
		assertTrue(far[0] > Object.GetY(ModeGame.ms_iObjBall) + 1024);
		// the first shot ran fast over the extra hole, which turned it aside: aim at it from there
		int dx = Define.EXTRA_HOLE_POS[0][7][0][0] - Object.GetX(ModeGame.ms_iObjBall);
		int dy = Define.EXTRA_HOLE_POS[0][7][0][1] - Object.GetY(ModeGame.ms_iObjBall);
		aimAt((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
		shoot((int) Math.sqrt(Math.sqrt((double) dx * dx + (double) dy * dy) / 4) + 1);
		waitState(103, 3000);
		assertEquals(Define.TELEPORT_POS[0][7][0][1], Object.GetY(ModeGame.ms_iObjBall));
		assertEquals(2, game("strokeCount"));
		exitHole();
	}

	@Test
	public void r3_strokesAgainstParAndTheirMoney() throws Exception {
		practiceHole(100, new byte[] {0, 0, 0, 0}, 0, 1);
		int money = ModeWorld.ms_iPlayerMoney;
		shoot(8);
		shoot(8);
		int b = ModeGame.ms_iObjBall;
		shoot((int) Math.sqrt((Define.HOLE_POS[0][1][0] - Object.GetX(b)) / 4) + 1);
		waitState(112, 3000);
		assertEquals("Bogey", field(ModeGame.class, "statusText"));
		// The round score asserted here, 2 * 40 - 15 = 65, is also the second term the money grows
		// by below.
		assertEquals(2 * 40 - 15, game("roundScore"));
		assertEquals(1, ModeWorld.ms_iHoleResults[1]);
		while (Main.ms_iState == 112)
			press(FIRE);
		waitState(115, 3000);
		press(FIRE);
		press(FIRE);
		assertEquals(money + 3 + 65, ModeWorld.ms_iPlayerMoney);
		press(FIRE);
		waitState(116, 3000);
		waitFrames(5);
		press(DOWN);
		press(FIRE);
		for (int i = 0; i < 100 && Main.ms_iState > 50; i++)
			waitFrames(1);
	}

	@Test
	public void r4_theFirstItemHalvesTheFriction() throws Exception {
		practiceHole(100, new byte[] {1, 0, 0, 0}, 0, 1);
		int x = Object.GetX(ModeGame.ms_iObjBall);
		shoot(12);
		int plain = Object.GetX(ModeGame.ms_iObjBall) - x;
		x = Object.GetX(ModeGame.ms_iObjBall);
		// Key '0' leads to state 113, where fire returns play to state 103 for the second shot.
		press('0');
		waitState(113, 2000);
		press(FIRE);
		waitState(103, 2000);
		shoot(12);
		int helped = Object.GetX(ModeGame.ms_iObjBall) - x;
		// The shot taken with the item must go more than one and a half times the plain one, which
		// itself must pass 400.
		assertTrue(plain > 400 && helped > plain * 3 / 2);
		exitHole();
	}
}
