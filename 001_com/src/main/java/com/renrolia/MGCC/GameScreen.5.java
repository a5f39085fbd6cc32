package com.renrolia.MGCC;

public final class GameScreen extends CourseData {

    private static boolean touchDown = false;
    public static int animState;
    private static int fixedX;
    private static int fixedY;
    private static int offsetX;
    private static int offsetY;
    static int worldIndex;
    public static int cellSize2;
    private static int headingOffset;

    /** The angle to which the kart is pointing to. */
    private static int heading;

    static int playerIndex;
    static int frameCount;
    private static int cursorSprite;
    static int[] mapIds;

    /** The ID of the enemy kart one just collided with. */
    static int iconIndex;

    private static int currentScore;
    private static int[][] checkpoints;
    public static int cellSize;
    static int screenX2;
    static int screenY2;
    private static int activeTeam;
    private static short[][] bounceCounts;

    /** The last checkpoint the player had. */
    static int checkpointIndex;

    private static int lastRivalDistance;

    /** The speed of the horizontal axis of the kart. */
    private static int jumpVelocity;
    /** The speed of the vertical axis of the kart. */
    private static int attackCount;

    private static int hitCount;
    private static int lastWorldZ;

    /** How many times the kart has bumped into another object. */
    private static int bumpCount;

    /** The current state of the player. 1: driving, 2: falling, 3: on a ramp, 4: dodge animation. */
    private static int actionCode;

    private static int rampSide;
    private static boolean musicOn;

    /** Frames elapsed in the dodge animation. */
    private static int dodgeTimer;

    private static int animX;
    private static int animY;
    private static int animZ;

    /** The speed of the kart. */
    private static int angleStep;

    private static int spawnX;
    private static int spawnY;
    private static int anchorZ;
    private static int[][][] tileFlags;

    /** Wall segments per layer and direction, stored as point pairs. */
    private static Point[][][][] sceneCells;

    /** The number of columns in the tiles array. */
    private static byte byteFlagA;

    /** The number of rows in the tiles array. */
    private static byte byteFlagB;

    /** The depth of tiles array. */
    public static byte byteFlagD;

	/**
	 * Updates the kart, i.e. acceleration, collisions with the map and collisions with the rivals.
	 */
	private static void updateKart() {
		int layer = ObjectPool.slots[playerIndex][7];

		// Headings are whole degrees in 0..359 and are rescaled to the 512-step sine table, e.g.
		// 90 degrees gives (90 << 9) / 360 = 128. The +127 offset is just under a quarter turn, so
		// the first product reads the cosine for the x step. angleStep >> 6 turns the top speed of
		// 8192 into 128.
		int angle = (heading << 9) / 360;
		jumpVelocity = (angleStep >> 6) * Assets.sinTable[(angle + 127) % 512] >> 16;
		attackCount = (angleStep >> 6) * Assets.sinTable[angle % 512] >> 16;

		int x1 = ObjectPool.getTileX(playerIndex) + 1;
		int y1 = ObjectPool.getTileY(playerIndex) + 1;
		
		Point p1 = new Point(ObjectPool.getWorldX(playerIndex), ObjectPool.getWorldY(playerIndex));
		Point p2 = new Point(p1.x + jumpVelocity, p1.y + attackCount);
		
		// friction, unless a booster is pushing the kart
		if ((actionCode == 1 || actionCode == 3 || actionCode == 2) && angleStep > 0 && !musicOn) {
			if (activeTeam != 0 && actionCode != 2) {
				angleStep -= 128;
			}
			else {
				angleStep -= 64;
			}
		}

		boolean vibrate = false;
		
		switch (actionCode) {

		case 1: {
			// off the map
			if (x1 < 0 || y1 < 0 || x1 > byteFlagA - 1 || y1 > byteFlagB - 1)
				actionCode = 2;

			if (sceneCells[layer][0] != null) {
				for (int a = 0; a < sceneCells[layer][0].length; a++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][0][a][0], sceneCells[layer][0][a][1], 0)) {
						// Mirroring the heading as 360 - heading flips only the vertical
						// direction, e.g. 30 becomes 330. The outer +360 and % 360 keep the result
						// in 0..359.
						heading = (360 + (360 - heading)) % 360;
						// The step is replaced by the distance from p2's offset in its 512-unit
						// tile to the next tile edge. A result of 512 means p2 sits exactly on an
						// edge, so it becomes no movement.
						attackCount = -((p2.y + 512) % 512 - 512);
						if (attackCount == 512) attackCount = 0;
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][1] != null) {
				for (int b = 0; b < sceneCells[layer][1].length; b++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][1][b][0], sceneCells[layer][1][b][1], 1)) {
						heading = (360 + (360 - heading)) % 360;
						attackCount = -(p2.y % 512 + 1);
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][2] != null) {
				for (int i2 = 0; i2 < sceneCells[layer][2].length; i2++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][2][i2][0], sceneCells[layer][2][i2][1], 2)) {
						// Mirroring as 180 - heading flips only the horizontal direction, e.g. 30
						// becomes 150.
						heading = (360 + (180 - heading)) % 360;
						jumpVelocity = -((p2.x + 512) % 512 - 512);
						if (jumpVelocity == 512) jumpVelocity = 0;
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][3] != null) {
				for (int i3 = 0; i3 < sceneCells[layer][3].length; i3++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][3][i3][0], sceneCells[layer][3][i3][1], 3)) {
						heading = (360 + (180 - heading)) % 360;
						jumpVelocity = -(p2.x % 512 + 1);
						vibrate = true;
					}
				}
			}

			// World units are 512 per tile, so >> 9 gives the tile. The +1 offset matches the one
			// used for x1 and y1 above.
			int x2 = (p1.x + jumpVelocity >> 9) + 1;
			int y2 = (p1.y + attackCount >> 9) + 1;
			
			p2.x = p1.x + jumpVelocity;
			p2.y = p1.y + attackCount;
			
			if (x2 >= 0 && y2 >= 0 && x2 < byteFlagA && y2 < byteFlagB) {

				// ramps on the layer above
				if (byteFlagD - 1 > layer) {
					int tLayerFlag = tileFlags[layer + 1][y2][x2];
					
					if (x2 != x1) {
						if (jumpVelocity > 0) {
							if ((tLayerFlag & 0x400) != 0) {
								actionCode = 3;
								ObjectPool.slots[playerIndex][7] = layer + 1;
							}
						}
						else if (jumpVelocity < 0 && (tLayerFlag & 0x800) != 0) {
							actionCode = 3;
							ObjectPool.slots[playerIndex][7] = layer + 1;
						}
					}
					
					if (y2 != y1) {
						if (attackCount > 0) {
							if ((tLayerFlag & 0x200) != 0) {
								actionCode = 3;
								ObjectPool.slots[playerIndex][7] = layer + 1;
							}	
						}
						else if (attackCount < 0 && (tLayerFlag & 0x100) != 0) {
							actionCode = 3;
							ObjectPool.slots[playerIndex][7] = layer + 1;
						}
					}
				}
				
				// ramps going down on this layer
				if (layer > 0) {
					if (x2 != x1) {
						if (jumpVelocity > 0 && x2 < byteFlagA - 1) {
							if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0) {
								actionCode = 3;
								ObjectPool.slots[playerIndex][7] = layer;
							}
						}
						else if (jumpVelocity < 0 && x2 > 0 && (tileFlags[layer][y2][x2 - 1] & 0x400) != 0) {
							actionCode = 3;
							ObjectPool.slots[playerIndex][7] = layer;
						}
					}
					
					if (y2 != y1) {
						if (attackCount > 0 && y2 < byteFlagB - 1) {
							if ((tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
								actionCode = 3;
								ObjectPool.slots[playerIndex][7] = layer;
							}
						}
						else if (attackCount < 0 && y2 > 0 && (tileFlags[layer][y2 - 1][x2] & 0x200) != 0) {
							actionCode = 3;
							ObjectPool.slots[playerIndex][7] = layer;
						}
					}
				}
			}
			
			// angled walls
			if ((jumpVelocity < 0 || attackCount > 0) && sceneCells[layer][5] != null) {
				for (int k = 0; k < sceneCells[layer][5].length; k++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][5][k][0], sceneCells[layer][5][k][1], 5)) {
						// This equals 90 - heading modulo 360, which swaps the two step components
						// to slide along a diagonal wall, e.g. heading 0 becomes 90.
						heading = (405 + (45 - heading)) % 360;
						int a = jumpVelocity;
						jumpVelocity = attackCount;
						attackCount = a;
						vibrate = true;
					}
				}
			}
			
			if ((jumpVelocity > 0 || attackCount < 0) && sceneCells[layer][7] != null) {
				for (int l = 0; l < sceneCells[layer][7].length; l++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][7][l][0], sceneCells[layer][7][l][1], 7)) {
						heading = (405 + (45 - heading)) % 360;
						int a = jumpVelocity;
						jumpVelocity = attackCount;
						attackCount = a;
						vibrate = true;
					}
				}
			}
			
			if ((jumpVelocity < 0 || attackCount < 0) && sceneCells[layer][4] != null) {
				for (int j = 0; j < sceneCells[layer][4].length; j++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][4][j][0], sceneCells[layer][4][j][1], 4)) {
						// This equals 270 - heading modulo 360, which matches the swapped and
						// negated components of the other diagonal.
						heading = (585 + (45 - heading)) % 360;
						int a = jumpVelocity;
						jumpVelocity = -attackCount;
						attackCount = -a;
						vibrate = true;
					}
				}
			}
			
			if ((jumpVelocity > 0 || attackCount > 0) && sceneCells[layer][6] != null) {
				for (int m = 0; m < sceneCells[layer][6].length; m++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][6][m][0], sceneCells[layer][6][m][1], 6)) {
						heading = (585 + (45 - heading)) % 360;
						int a = jumpVelocity;
						jumpVelocity = -attackCount;
						attackCount = -a;
						vibrate = true;
					}
				}
			}
			
			// boosters, brakes, checkpoints and exits of the current tile
			if (x1 > 0 && y1 > 0 && x1 < byteFlagA && y1 < byteFlagB && activeTeam != 2) {
				int ccc = tileFlags[layer][y1][x1];
				int rot = -1;
				boolean stoped = false;
				if ((ccc & 0x4000) != 0) {
					rot = 180;
				}
				else if ((ccc & 0x8000) != 0) {
					rot = 270;
				}
				else if ((ccc & 0x10000) != 0) {
					rot = 90;
				}
				else if ((ccc & 0x20000) != 0) {
					rot = 0;
				}
				else if ((ccc & 0x40000) != 0) {
					stoped = true;
				}
				
				musicOn = false;
				if (rot != -1 || stoped) {
					// For non-negative positions this lies in 1..512. The booster test leaves out
					// 512, which is a position exactly on a tile edge.
					int p5x = 512 - ObjectPool.getWorldX(playerIndex) % 512;
					int p5y = 512 - ObjectPool.getWorldY(playerIndex) % 512;
					
					if (rot != -1 && p5x > 0 && p5x < 512 && p5y > 0 && p5y < 512) {
						musicOn = true;
						heading = rot;
						// A floor of 16 guarantees the one-sixteenth boost can grow the speed,
						// e.g. 16 becomes 17. The loop body runs once per frame, and the result is
						// capped at 8192.
						if (angleStep < 16) angleStep = 16;
						for (int angTim = 0; angTim <= 0; angTim++) {
							angleStep += angleStep >> 4;
						}
						if (angleStep > 8192) angleStep = 8192;
					}
					
					// brake only near the centre of the tile
					if (stoped && p5x < 384 && p5x > 128 && p5y < 384 && p5y > 128) {
						for (int brake = 0; brake <= 0; brake++) {
							angleStep -= angleStep >> 2;
						}
					}
				}
				
				if ((ccc & 0x80000) != 0) {
					if (worldIndex == 1) {
						if (checkpointIndex == -1) {
							int gX = ObjectPool.getTileX(playerIndex) + 1;
							int gY = ObjectPool.getTileY(playerIndex) + 1;
							int gZ = ObjectPool.getDepth(playerIndex);
							
							int yT = gY;
							int xT = gX;
							
							// The tile and depth are matched against each checkpoint row. Column 3
							// gives the checkpoint to use, and it is marked only the first time it
							// is reached.
							for (int g = 0; g < checkpoints.length; g++) {
								if (checkpoints[g][0] == xT && checkpoints[g][1] == yT && checkpoints[g][2] == gZ) {
									checkpointIndex = checkpoints[g][3];
									if (checkpoints[checkpointIndex][4] == 0) {
										checkpoints[checkpointIndex][4] = 1;
										checkpoints[checkpointIndex][5] = 0;
									}
								}
							}
							// State 0 falls to the default case, so the kart stops updating until
							// something else changes actionCode.
							actionCode = 0;
							hitCount = 0;
							fixedX = screenX2 - (88 + ObjectPool.getSpanX(frameCount)) << 9;
							fixedY = screenY2 - (104 - ObjectPool.getSpanY(frameCount)) << 9;
							offsetY = 0;
							offsetX = 0;
						}
					}
					else if ((tileFlags[layer][y2][x2] & 0x80000) != 0) {
						// This turns the kart by 180 degrees minus headingOffset and reverses both
						// step components.
						heading = (heading + 540 - headingOffset) % 360;
						jumpVelocity = -jumpVelocity;
						attackCount = -attackCount;
					}
				}
				else if ((ccc & 0x100000) != 0) {
					actionCode = 0;
					hitCount = 0;
					placeCamera();
					GameCanvas.requestState(103);
				}
				
				if (worldIndex > 0) {
					for (int o = 0; o < ObjectPool.count; o++) {
						// Only objects with column 8 set to 1 count. The contact box is 64 units
						// across x and 384 along y.
						if (ObjectPool.slots[o][8] == 1
								&& Math.abs(ObjectPool.getWorldX(playerIndex) - ObjectPool.getWorldX(o)) <= 64
								&& Math.abs(ObjectPool.getWorldY(playerIndex) - ObjectPool.getWorldY(o)) <= 384) {
							if (worldIndex == 1) {
								jumpVelocity -= jumpVelocity >> 1;
								attackCount -= attackCount >> 1;
							}
							else {
								heading = (heading + 540 - headingOffset) % 360;
								jumpVelocity = -jumpVelocity;
								attackCount = -attackCount;
								
								if (worldIndex == 2) {
									if (++Stats.bonusBounces == ScreenController.bonusSteps[0]) {
										GameCanvas.claimSlot(7);
									} 
								}
								else if (worldIndex == 3 && ++Stats.extraBonusBounces == ScreenController.bonusSteps[1]) {
									GameCanvas.claimSlot(8);
								}
							}
						}
					}
				}
			}
			
			if ((tileFlags[layer][y1][x1] & 0x200000) != 0) {
				actionCode = 2;
			}
			
			// rivals: steer around them at speed, get caught when slow
			int px = ObjectPool.getWorldX(playerIndex);
			int py = ObjectPool.getWorldY(playerIndex);
			// aip3 is the speed in units of 256. The catch radius shrinks with speed, from 128 at
			// standstill to 64 at aip3 = 16. Above 16 the kart is nudged 45 degrees away instead
			// of being caught.
			int aip3 = angleStep >> 8;
			for (int n = 0; n < mapIds.length; n++) {
				if (mapIds[n] != -1) {
					int x5 = ObjectPool.getWorldX(mapIds[n]);
					int y5 = ObjectPool.getWorldY(mapIds[n]);
					// Distance is measured as dx + dy. lastRivalDistance carries over between
					// rivals and between frames. The loop stops at the first rival that is farther
					// than the previous value.
					int dx = Math.abs(x5 - px);
					int dy = Math.abs(y5 - py);
					int dif = dx + dy;
					
					if (lastRivalDistance < dif) {
						lastRivalDistance = dif;
						break;
					}
					lastRivalDistance = dif;
					
					if (aip3 > 16) {
						if (dx < 64 && dy < 64) {
							heading = x5 < px ? (360 + (heading + 45)) % 360 : (360 + (heading - 45)) % 360;
						}
					}
					else {
						int m = 128 - aip3 * 64 / 16;
						if (dx < m && dy < m) {
							actionCode = 0;
							hitCount = 0;
							iconIndex = n;
							GameCanvas.requestState(n == 0 ? 112 : 110);
						}
					}
				}
			}
			
			ObjectPool.moveBy(playerIndex, jumpVelocity, attackCount, 0);
			break;
		}

		case 2: {
			int z1F = ObjectPool.getDepth(playerIndex) + 1;
			x1 = ObjectPool.getTileX(playerIndex) + 1;
			y1 = ObjectPool.getTileY(playerIndex) + 1;
			
			p1.z = ObjectPool.getWorldZ(playerIndex);
			p1.x = ObjectPool.getWorldX(playerIndex);
			p1.y = ObjectPool.getWorldY(playerIndex);
			
			// gravity
			hitCount -= 6 - 3 * (angleStep >> 8) / 64;
			
			int z2F = (p1.z + hitCount >> 9) + 1;
			int x2F = (p1.x + jumpVelocity >> 9) + 1;
			int y2F = (p1.y + attackCount >> 9) + 1;
			
			p2.z = p1.z + hitCount;
			p2.x = p1.x + jumpVelocity;
			p2.y = p1.y + attackCount;
			
			boolean give = false;
			boolean onRamp = false;
			boolean bump = false;
			
			// Dropping more than five layers below zero ends the run through the same state
			// request as an exit tile.
			if (z2F < -5) {	
				actionCode = 0;
				hitCount = 0;
				placeCamera();
				GameCanvas.requestState(103);
				break;
			}

			// landing on solid ground
			if (z1F > z2F && x1 >= 0 && y1 >= 0 && layer >= 0 && x1 < byteFlagA && y1 < byteFlagB && layer < byteFlagD) {
				int playerDepth = ObjectPool.slots[playerIndex][7];
				if ((tileFlags[layer][y1][x1] & 0x800000) != 0) {
					ObjectPool.setWorldZ(playerIndex, playerDepth << 9);
					give = true;
				}
			}
				
			if (x2F > 0 && x2F < byteFlagA - 1 && y2F > 0 && y2F < byteFlagB - 1 && z2F >= 0 && z2F < byteFlagD) {
				int objX = (ObjectPool.getWorldX(playerIndex) + jumpVelocity) % 512;
				int objY = (ObjectPool.getWorldY(playerIndex) + attackCount) % 512;
				int objZ = (ObjectPool.getWorldZ(playerIndex) + hitCount) % 512;
				
				// landing on a ramp
				if ((tileFlags[z2F][y2F][x2F] & 0x100) != 0) {
					// A ramp spans two tiles. The flagged tile rises 0..256 and its neighbour adds
					// 256, so the full climb is one 512 layer. The kart is lifted onto the surface
					// only if it is below it.
					if (objZ < 512 - objY >> 1) {
						ObjectPool.setWorldZ(playerIndex, (512 - objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F + 1][x2F] & 0x100) != 0) {
					if (objZ < (512 - objY >> 1) + 256) {
						ObjectPool.setWorldZ(playerIndex, (512 - objY >> 1) + 256 + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F - 1][x2F] & 0x200) != 0) {
					if (objZ < 256 + (objY >> 1)) {
						ObjectPool.setWorldZ(playerIndex, 256 + (objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x200) != 0) {
					if (objZ < objY >> 1) {
						ObjectPool.setWorldZ(playerIndex, (objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x800) != 0) {
					if (objZ < objX - 256 >> 1) {
						ObjectPool.setWorldZ(playerIndex, (objX - 256 >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F + 1] & 0x800) != 0) {
					if (objZ < (objX >> 1) + 256) {
						ObjectPool.setWorldZ(playerIndex, (objX >> 1) + 256 + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F - 1] & 0x400) != 0) {
					if (objZ < 256 + (objX >> 1)) {
						ObjectPool.setWorldZ(playerIndex, 256 + (objX >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x400) != 0) {
					if (objZ < objX >> 1) {
						ObjectPool.setWorldZ(playerIndex, (objX >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if (z1F >= 0 && z1F < byteFlagD) {
					if ((tileFlags[z1F][y2F][x2F] & 0x100) != 0) {
						if (objZ < 512 - objY >> 1) {
							ObjectPool.setWorldZ(playerIndex, (512 - objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F + 1][x2F] & 0x100) != 0) {
						if (objZ < (512 - objY >> 1) + 256) {
							ObjectPool.setWorldZ(playerIndex, (512 - objY >> 1) + 256 + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F - 1][x2F] & 0x200) != 0) {
						if (objZ < 256 + (objY >> 1)) {
							ObjectPool.setWorldZ(playerIndex, 256 + (objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x200) != 0) {
						if (objZ < objY >> 1) {
							ObjectPool.setWorldZ(playerIndex, (objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x800) != 0) {
						if (objZ < objX - 256 >> 1) {
							ObjectPool.setWorldZ(playerIndex, (objX - 256 >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F + 1] & 0x800) != 0) {
						if (objZ < (objX >> 1) + 256) {
							ObjectPool.setWorldZ(playerIndex, (objX >> 1) + 256 + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F - 1] & 0x400) != 0) {
						if (objZ < 256 + (objX >> 1)) {
							ObjectPool.setWorldZ(playerIndex, 256 + (objX >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x400) != 0 && objZ < objX >> 1) {
						ObjectPool.setWorldZ(playerIndex, (objX >> 1) + (z2F << 9));
						onRamp = true;
					}
				}
				
				// bounce off ramp edges on the same layer
				if (z1F >= 0 && z1F < byteFlagD) {
					// Hitting the side of a ramp on the same layer bounces the kart back rather
					// than putting it on the slope.
					if (x1 == x2F && z1F == z2F && ((tileFlags[z2F][y2F + 1][x2F] & 0x100) != 0 && attackCount > 0
							|| (tileFlags[z2F][y2F - 1][x2F] & 0x200) != 0 && attackCount < 0)) {
						heading = (360 + (360 - heading)) % 360;
						attackCount = -attackCount;
						GameCanvas.vibrate2(50);
						bump = true;
					}
					
					if (y1 == y2F && z1F == z2F && ((tileFlags[z2F][y2F][x2F + 1] & 0x800) != 0 && jumpVelocity > 0
							|| (tileFlags[z2F][y2F][x2F - 1] & 0x400) != 0 && jumpVelocity < 0)) {
						heading = (360 + (180 - heading)) % 360;
						jumpVelocity = -jumpVelocity;
						GameCanvas.vibrate2(50);
						bump = true;
					}
				}
			}
			
			// A bounce takes priority over ramp landing, so the kart keeps falling that frame.
			if (onRamp && !bump) {
				GameCanvas.vibrate2(50);
				bumpCount++;
				if (ObjectPool.slots[playerIndex][2] % 512 > 0) {
					ObjectPool.slots[playerIndex][7] = ObjectPool.slots[playerIndex][2] / 512 + 1;
				}
				actionCode = 3;
				break;
			}
			
			if (give) {
				GameCanvas.vibrate2(50);
				bumpCount++;
				// A slow landing, with downward speed under 32, ends the fall. A harder one
				// bounces up at a quarter of the speed, e.g. -100 becomes 25.
				if (hitCount > -32) {
					actionCode = 1;
					hitCount = 0;
				}
				else {
					hitCount = -(hitCount >> 2);
				}
			}

			// Fall speed is capped at 128 per frame.
			if (hitCount < -128) hitCount = -128;
			
			ObjectPool.moveBy(playerIndex, jumpVelocity, attackCount, hitCount);
			ObjectPool.slots[playerIndex][7] = ObjectPool.slots[playerIndex][2] >> 9;
			break;
		}

		case 3: {
			boolean offRamp = false;
			int climb = 0;
			
			if (sceneCells[layer][0] != null) {
				for (int a = 0; a < sceneCells[layer][0].length; a++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][0][a][0], sceneCells[layer][0][a][1], 0)) {
						heading = (360 + (360 - heading)) % 360;
						attackCount = -(p1.y % 512);
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][1] != null) {
				for (int b = 0; b < sceneCells[layer][1].length; b++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][1][b][0], sceneCells[layer][1][b][1], 1)) {
						heading = (360 + (360 - heading)) % 360;
						attackCount -= p2.y % 512 + 1;
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][3] != null) {
				for (int i3 = 0; i3 < sceneCells[layer][3].length; i3++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][3][i3][0], sceneCells[layer][3][i3][1], 3)) {
						heading = (360 + (180 - heading)) % 360;
						jumpVelocity -= p2.x % 512 + 1;
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][2] != null) {
				for (int i2 = 0; i2 < sceneCells[layer][2].length; i2++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][2][i2][0], sceneCells[layer][2][i2][1], 2)) {
						heading = (360 + (180 - heading)) % 360;
						jumpVelocity = -(p1.x % 512);
						vibrate = true;
					}
				}
			}
			
			// uphill slows the kart down, downhill speeds it up
			if (rampSide == 256 && attackCount < 0 || rampSide == 512 && attackCount > 0) {
				climb = -256;
			}
			else if (rampSide == 256 && attackCount > 0 || rampSide == 512 && attackCount < 0) {
				climb = 256;
			}
			else if (rampSide == 256 && attackCount == 0 || rampSide == 512 && attackCount == 0) {
				climb = 256;
				heading = rampSide == 512 ? 270 : 90;
			}
			
			if (rampSide == 1024 && jumpVelocity > 0 || rampSide == 2048 && jumpVelocity < 0) {
				climb = -256;
			}
			else if (rampSide == 1024 && jumpVelocity < 0 || rampSide == 2048 && jumpVelocity > 0) {
				climb = 256;
			}
			else if (rampSide == 1024 && jumpVelocity == 0 || rampSide == 2048 && jumpVelocity == 0) {
				climb = 256;
				heading = rampSide == 1024 ? 180 : 0;
			}
			
			// When activeTeam is 0, the slope's effect on speed is halved.
			if (activeTeam == 0) {
				angleStep += climb >> 1;
			}
			else {
				angleStep += climb;
			}
			if (angleStep < 0) angleStep = 0;
			
			int x2 = (p1.x + jumpVelocity >> 9) + 1;
			int y2 = (p1.y + attackCount >> 9) + 1;
			
			p2.x = p1.x + jumpVelocity;
			p2.y = p1.y + attackCount;
			
			// While on a ramp, hitCount tracks the height change of the last frame. A kart that
			// leaves the ramp into a fall keeps that vertical speed.
			hitCount = ObjectPool.getWorldZ(playerIndex) - lastWorldZ;
			lastWorldZ = ObjectPool.getWorldZ(playerIndex);
			
			// follow the ramp surface
			if (x2 >= 0 && y2 >= 0 && x2 < byteFlagA && y2 < byteFlagB) {
				int cellX = 512 - (ObjectPool.getWorldX(playerIndex) + jumpVelocity) % 512;
				int cellY = 512 - (ObjectPool.getWorldY(playerIndex) + attackCount) % 512;
				int depth = ObjectPool.slots[playerIndex][7];
				
				if ((tileFlags[layer][y2][x2] & 0x100) != 0) {
					// cellY lies in 1..512, so each tile of the ramp contributes up to 256 of
					// height above the layer base.
					ObjectPool.setWorldZ(playerIndex, (cellY >> 1) + (depth << 9) - 512);
					rampSide = 256;
				}
				else if ((tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
					ObjectPool.setWorldZ(playerIndex, (cellY >> 1) + (depth << 9) - 256);
					rampSide = 256;
				}
				else if ((tileFlags[layer][y2 - 1][x2] & 0x200) != 0) {
					ObjectPool.setWorldZ(playerIndex, (depth << 9) - (cellY >> 1));
					rampSide = 512;
				}
				else if ((tileFlags[layer][y2][x2] & 0x200) != 0) {
					ObjectPool.setWorldZ(playerIndex, (depth << 9) - 256 - (cellY >> 1));
					rampSide = 512;
				}
				else if ((tileFlags[layer][y2][x2] & 0x800) != 0) {
					ObjectPool.setWorldZ(playerIndex, (cellX >> 1) + (depth << 9) - 512);
					rampSide = 2048;
				}
				else if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0) {
					ObjectPool.setWorldZ(playerIndex, (cellX >> 1) + (depth << 9) - 256);
					rampSide = 2048;
				}
				else if ((tileFlags[layer][y2][x2 - 1] & 0x400) != 0) {
					ObjectPool.setWorldZ(playerIndex, (depth << 9) - (cellX >> 1));
					rampSide = 1024;
				}
				else if ((tileFlags[layer][y2][x2] & 0x400) != 0) {
					ObjectPool.setWorldZ(playerIndex, (depth << 9) - 256 - (cellX >> 1));
					rampSide = 1024;
				}
				else {
					offRamp = true;
				}
			}
			
			// left the ramp: pick the next state
			if (!vibrate && offRamp) {
				// A kart in the lower half of a layer is counted as the layer below before its
				// height is snapped to the layer floor.
				if (ObjectPool.getWorldZ(playerIndex) % 512 < 256) {
					ObjectPool.slots[playerIndex][7]--;
					layer--;
				}
				int oldZ = ObjectPool.getWorldZ(playerIndex);
				ObjectPool.setWorldZ(playerIndex, 512 * ObjectPool.slots[playerIndex][7]);
				
				if ((tileFlags[layer][y2][x2] & 0x200000) != 0) {
					actionCode = 2;
				}
				else if ((tileFlags[layer][y2][x2 + 1] & 0x800) == 0 && (tileFlags[layer][y2][x2 - 1] & 0x400) == 0
						&& (tileFlags[layer][y2 - 1][x2] & 0x200) == 0 && (tileFlags[layer][y2 + 1][x2] & 0x100) == 0) {
					actionCode = 1;
				}
				
				// These checks run in order and later ones override earlier ones. A ramp on the
				// layer above or beside the kart keeps it in state 3.
				if (layer < byteFlagD - 1 && ((tileFlags[layer + 1][y2][x2] & 0x800) != 0 || (tileFlags[layer + 1][y2][x2] & 0x400) != 0
						|| (tileFlags[layer + 1][y2][x2] & 0x200) != 0 || (tileFlags[layer + 1][y2][x2] & 0x100) != 0)) {
					actionCode = 3;
					ObjectPool.slots[playerIndex][7]++;
				}
				
				if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0 || (tileFlags[layer][y2][x2 - 1] & 0x400) != 0
						|| (tileFlags[layer][y2 - 1][x2] & 0x200) != 0 || (tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
					actionCode = 3;
				}
				
				if (actionCode == 1) {
					hitCount = 0;
				}
				// A kart that starts falling restores its ramp height, so the fall begins from
				// where it left the slope.
				if (actionCode == 2) {
					ObjectPool.setWorldZ(playerIndex, oldZ);
				}
			}
			
			// Only positive components are capped here.
			if (jumpVelocity > 128) jumpVelocity = 128;
			if (attackCount > 128) attackCount = 128;
			
			ObjectPool.moveBy(playerIndex, jumpVelocity, attackCount, 0);
			break;
		}
			
		case 4: {
			int dx = ObjectPool.getWorldX(cursorSprite) - spawnX;
			int dy = ObjectPool.getWorldY(cursorSprite) - spawnY;
			int dz = ObjectPool.getWorldZ(cursorSprite) - anchorZ;
			
			// Over the 60 frames, the table index runs 0..256, which is half of its 512-entry
			// cycle. This adds a height arc, df, on top of the straight-line path from the spawn
			// point to the target.
			int time = (dodgeTimer << 8) / 60;
			int df = 4096 * Assets.sinTable[time % 512] >> 16;
			
			animX = spawnX + dx * dodgeTimer / 60;
			animY = spawnY + dy * dodgeTimer / 60;
			animZ = anchorZ + dz * dodgeTimer / 60 + df;
			
			if (dx > dy) animY += df >> 1;
			else animX += df >> 1;
			
			ObjectPool.setBounds(playerIndex, animX, animY, animZ);
			ObjectPool.slots[playerIndex][7] = ObjectPool.slots[playerIndex][2] >> 9;

			if (GameCanvas.frameTick % 3 == 0) {
				ObjectPool.spawnAnimated(animX, animY, animZ, 0, -1, (byte) 10, GameCanvas.randomBelow(8));
			}
			
			// The post-increment makes the final branch run once the timer has already counted 60.
			// It then adds 3 to the score.
			if (dodgeTimer++ == 60) {
				currentScore += 3;
				GameCanvas.requestState(112);
			}
			break;
		}
		
		default:
			break;
		}

		// A wall hit costs an eighth of the speed, e.g. 800 becomes 700. This does not happen when
		// activeTeam is 0 or 2, or on a 0x80000 tile. layer may have been lowered in state 3
		// before this lookup.
		if (vibrate) {
			GameCanvas.vibrate2(50);
			if (activeTeam != 0 && activeTeam != 2 && (tileFlags[layer][y1][x1] & 0x80000) == 0) {
				angleStep -= angleStep >> 3;
			}
			bumpCount++;
		}
		
		// The screen position is updated every frame, whatever state the kart is in.
		screenX2 = 88 + ObjectPool.getSpanX(playerIndex);
		screenY2 = 104 - ObjectPool.getSpanY(playerIndex);
    }

}
