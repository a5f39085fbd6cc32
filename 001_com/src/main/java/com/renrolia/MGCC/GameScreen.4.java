package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;
import unnamed.SpritePlayer;

/**
 * Static state and drawing for the battle scene on a 176x208 screen. World positions are 9-bit
 * fixed point, so 512 units is one grid cell or pixel step.
 */
public final class GameScreen extends CourseData {

	// ======================================================================
	// CONSTANTS AND STATIC FIELDS
	// ======================================================================

	public static int						targetScore;

	/** Sprite players for the eagle animation */
	public static SpritePlayer				leftSpr;
	public static SpritePlayer				rightSpr;

	/** Asset path prefix */
	private static final String				assetPrefix = new StringBuffer().append(CourseData.spritePrefixChars[0]).append("_").toString();

	/** Scroll offsets in 9-bit fixed point, damped by dampShake */
	private static int						tipCharId;
	private static int						tailLength;
	/**
	 * Pixel offsets subtracted from the screen centre (88, 104) when dampShake places the camera.
	 */
	private static int						cameraOffsetX;
	private static int						cameraOffsetY;

	static int								worldSelect;
	static int								myLevel;
	public static int						overlayState;
	private static int						eagleFrame;
	private static int						eagleAnim;

	// === Object IDs ===
	static int								spriteIdA3;
	static int								spriteIdB0;
	private static int						spriteIdB1;

	private static int[][]					frameColors;
	private static int						multiAttackPhase;

	/** Cannons: grid x, grid y, level, object id, state, animation frame */
	private static int[][]					tableB1;
	/** Object ids of the cliff run sprites */
	private static int[]					tableB2;
	public static int						cellSize;
	static int								screenX2;
	static int								screenY2;
	static int								shakeOffsetX;
	static int								shakeOffsetY;

	// === Tile walk state ===
	private static int						screenX;
	private static int						screenY;
	private static int						diagCol;
	private static int						diagRow;
	private static int						startCol;
	private static int						startRow;

	/** Visible area bounds: left, top, right, bottom */
	private static int						tableB0;
	private static int						tableB3;
	private static int						cellSize3;
	private static int						cellSize4;

	static int								weaponKind;
	/**
	 * Swings between -31 and 31, one step per frame; flashOn is true while it is at or below zero.
	 */
	private static int						fxLife;
	private static boolean					shaking;
	static boolean							flashOn;
	private static byte[]					delaySequence;
	private static boolean					isAimingDrag;
	private static int						screenIconId;
	private static byte[][][]				cantRot;
	private static int[]					reservedSlots;
	private static int						tip1X;
	private static int						minBoundY;
	private static int						viewMode;
	private static boolean					charging;
	private static int						labelY;

	// === Eagle animation ===
	private static final byte[]				eagleFrames;
	private static int						eagleFrameCount;
	private static int						myArtConfig;

	// === Aiming path ===
	private static int						diskFrame;
	/**
	 * World x, y, z points of the aiming line; only the first diskFrame entries are drawn.
	 */
	private static int[][]					pathPoints;

	/** Position the player is put back to after a cannon shot */
	private static int						originX;
	private static int						originY;
	private static int						originZ;

	// === Data arrays ===
	private static int						starlightBonus;
	private static byte[]					passiveTarget;
	private static byte[][]					audioSfxRate;
	private static byte[]					layerLevels;
	private static int[][][]				tableA1;
	public static short[][][]				tableA4;
	public static int[]						tableA3;
	private static byte						cellSize5;
	private static int						cliffTileCount;

	// ======================================================================
	// RENDERING — draw the complete battle scene
	// ======================================================================

	/**
	 * Top-level render: clips to the screen bounds, draws the background, the tile layers in
	 * depth order with the shadows, the animated cannons and cliffs, the aiming path and all objects.
	 */
	private static void render(GraphicsCanvas gc) {

		// The visible bounds grow by the shake offset on each side, so tiles shifted by the shake
		// are not culled at the screen edge.
		tableB0 = -shakeOffsetX;

		cellSize3 = 176 + shakeOffsetX;

		gc.setClip(0, 0, 176, 208);

		tableB3 = -shakeOffsetY;
		cellSize4 = 208 + shakeOffsetY;

		gc.saveClip();

		drawBackground(gc);

		// An object on a negative level is drawn before any tile layer so that every layer covers
		// it.
		if (ObjectPool.slots[spriteIdA3][7] < 0)
			ObjectPool.drawSlot(spriteIdA3, gc, ObjectPool.slots[spriteIdA3][7]);

		for (int h = 0; h < cellSize5; h++) {
			if (tableA1[h] == null)
				continue;

			screenY = screenY2;
			diagCol = 0;
			diagRow = 0;
			startCol = 0;
			startRow = 0;

			// walk the layer's tiles diagonal by diagonal
			while (diagCol < tableA1[h][0].length && diagRow < tableA1[h].length) {

				// A value of 0 is an empty cell; any other value v draws tile v - 1.
				if (tableA1[h][diagRow][diagCol] != 0
					&& (screenX = screenX2 - (diagRow - diagCol) * tip1X) > tableB0 && screenX < cellSize3
					&& screenY > tableB3 && screenY < cellSize4 + shakeOffsetY) {
					Assets.drawTile(tableA1[h][diagRow][diagCol] - 1, screenX, screenY);
				}

				diagCol++;

				if (--diagRow >= 0 && diagCol <= tableA1[h][0].length - 1)
					continue;

				// Leaving the grid restarts at the next start cell: one row down, or one column
				// right once the last row is reached.
				diagCol = startCol;

				if ((diagRow = startRow + 1) > tableA1[h].length - 1) {
					diagCol = startCol + 1;
					diagRow = startRow;
				}

				startCol = diagCol;
				startRow = diagRow;
				// Every cell on one diagonal shares the same row + col, so they share one screen
				// y.
				screenY = screenY2 + (diagRow + diagCol) * minBoundY;
			}

			gc.restoreClip();

			// Shadows are drawn once, after the last layer of a level, so they sit above that
			// level's tiles and below higher levels.
			if (h == cellSize5 - 1 || layerLevels[h + 1] > layerLevels[h]) {
				if (layerLevels[h] == ObjectPool.slots[spriteIdA3][7]) {
					gc.setArgbColor(frameColors[worldSelect][myLevel]);

					int x = ObjectPool.getScreenX(spriteIdA3);
					int y;

					if (viewMode == 2)
						y = screenY2 + ((ObjectPool.slots[spriteIdA3][1] + ObjectPool.slots[spriteIdA3][0])
							* (shakeOffsetX >> 2) >> 9);
					else
						y = ObjectPool.getScreenY(spriteIdA3);

					if (GameCanvas.currentState < 110) {
						// The shadow is cellSize wide and half as tall; with cellSize 16 that is
						// 16x8 centred 4 pixels above the object's y.
						gc.fillRoundedRect(x - (cellSize >> 1), y - (cellSize >> 2), cellSize, cellSize >> 1);
					}

					if (ObjectPool.drawEnabled || GameCanvas.currentState == 112) {

						if (GameCanvas.currentState < 112 && Clock.many == 1) {
							int y2 = ObjectPool.getScreenY(spriteIdB1) - cellSize + (shakeOffsetY >> 2);
							// The base size is half a cell when Clock.many == 1; the box is four
							// bases wide and two tall, so a base of 8 gives 32x16.
							gc.fillRoundedRect(
								ObjectPool.getScreenX(spriteIdB1) - ((Clock.many == 1 ? cellSize >> 1 : cellSize) << 1),
								y2, (Clock.many == 1 ? cellSize >> 1 : cellSize) << 2,
								(Clock.many == 1 ? cellSize >> 1 : cellSize) << 1);
						}

						gc.fillRoundedRect(
							ObjectPool.getScreenX(spriteIdB0) - ((Clock.many == 1 ? cellSize >> 1 : cellSize) << 1),
							ObjectPool.getScreenY(spriteIdB0) - (Clock.many == 1 ? cellSize >> 1 : cellSize),
							(Clock.many == 1 ? cellSize >> 1 : cellSize) << 2,
							(Clock.many == 1 ? cellSize >> 1 : cellSize) << 1);
					}

					// Restores full alpha after the shadow colour so later drawing is opaque.
					gc.setAlpha(255);
				}
			}
		}

		if (audioSfxRate[worldSelect] != null && multiAttackPhase > 0 && worldSelect == 1) {

			int h = 0;

			while (h < tableB1.length) {
				// An idle cannon blinks between its first two frames; the first shows on 2 of
				// every 6 ticks.
				if (tableB1[h][4] == 0) {
					ObjectPool.setFrame(tableB1[h][3],
						GameCanvas.frameTick % 6 > 3 ? Assets.markerCoords[worldSelect][0][0]
							: Assets.markerCoords[worldSelect][0][1],
						GameCanvas.frameTick % 6 > 3 ? Assets.markerCoords[worldSelect][1][0]
							: Assets.markerCoords[worldSelect][1][1]);
				} else if (GameCanvas.frameTick % 3 == 2) {

					if (weaponKind != -1) {
						int fired = weaponKind;
						ObjectPool.setFrame(tableB1[fired][3],
							Assets.markerCoords[worldSelect][0][1 + tableB1[fired][5]],
							Assets.markerCoords[worldSelect][1][1 + tableB1[fired][5]]);

						// The shot animation stops one frame before the end of the frame list;
						// frame 0 is the idle frame, which is why the index has 1 added.
						if (tableB1[fired][5] < Assets.markerCoords[worldSelect][0].length - 2) {
							tableB1[fired][5]++;
							if (tableB1[fired][5] == Assets.markerCoords[worldSelect][0].length >> 1) {
							}
						} else {
							weaponKind = -1;
							tableB1[fired][5] = 0;
							tableB1[fired][4] = 0;

							labelY = 120;
							// After the shot the player goes back to the stored origin, and its
							// level is taken from z, so z = 1024 gives level 2.
							ObjectPool.setBounds(spriteIdA3, originX, originY, originZ);
							ObjectPool.slots[spriteIdA3][7] = ObjectPool.slots[spriteIdA3][2] >> 9;
							GameCanvas.requestState(103);
						}
					} else {
						// Centres the camera on the player while a shot is pending; 88 and 104 are
						// half the screen width and height.
						screenX2 = 88 + ObjectPool.getSpanX(spriteIdA3);
						screenY2 = 104 - ObjectPool.getSpanY(spriteIdA3);
					}
				}

				h++;
			}
		}

		if (passiveTarget[worldSelect] != -1 && isAimingDrag) {

			if (!shaking) {
				// fxLife climbs to 31, then falls to -31, then climbs again, about 124 frames per
				// cycle.
				if (++fxLife > 30)
					shaking = true;
			} else if (--fxLife < -30)
				shaking = false;

			flashOn = fxLife <= 0;

			if (tableA4 != null) {

				int frame = 0;

				// World 2 uses frames 0 and 1 and shows frame 1 on 2 of every 6 ticks; worlds 3
				// and 4 step through frames 0 to 2, three ticks each.
				if (worldSelect == 2)
					frame = (GameCanvas.frameTick % 6) > 3 ? 1 : 0;
				else if (worldSelect == 3 || worldSelect == 4) {
					if (GameCanvas.frameTick % 9 >= 6) {
						frame = 2;
					} else if (GameCanvas.frameTick % 9 < 6 && GameCanvas.frameTick % 9 >= 3) {
						frame = 1;
					} else {
						frame = 0;
					}
				}

				int seg = 0;
				while (seg < tableA3.length) {
					// Direction 0 runs use the first frame set when flashOn is set; direction 1
					// runs use it when flashOn is clear. tableA3 swaps the sets. The second set
					// starts at +2 in world 2 and at +3 in worlds 3 and 4.
					if (tableA4[seg][0][5] == 0) {
						switch (worldSelect) {
							case 2:
								if (tableA3[seg] == 0) {

									ObjectPool.setFrame(tableB2[seg],
										flashOn ? Assets.frameCoords[worldSelect][0][frame]
											: Assets.frameCoords[worldSelect][0][frame + 2],
										flashOn ? Assets.frameCoords[worldSelect][1][frame]
											: Assets.frameCoords[worldSelect][1][frame + 2]);

								} else {

									ObjectPool.setFrame(tableB2[seg],
										flashOn ? Assets.frameCoords[worldSelect][0][frame
											+ 2] : Assets.frameCoords[worldSelect][0][frame],
										flashOn ? Assets.frameCoords[worldSelect][1][frame
											+ 2] : Assets.frameCoords[worldSelect][1][frame]);

								}
								break;
							case 3:
							case 4:
								if (tableA3[seg] == 0) {

									ObjectPool.setFrame(tableB2[seg],
										flashOn ? Assets.frameCoords[worldSelect][0][frame]
											: Assets.frameCoords[worldSelect][0][frame + 3],
										flashOn ? Assets.frameCoords[worldSelect][1][frame]
											: Assets.frameCoords[worldSelect][1][frame + 3]);

								} else {
									ObjectPool.setFrame(tableB2[seg],
										flashOn ? Assets.frameCoords[worldSelect][0][frame
											+ 3] : Assets.frameCoords[worldSelect][0][frame],
										flashOn ? Assets.frameCoords[worldSelect][1][frame
											+ 3] : Assets.frameCoords[worldSelect][1][frame]);

								}
								break;
						}

					} else {

						switch (worldSelect) {

							case 2:
								if (tableA3[seg] == 1) {

									ObjectPool.setFrame(tableB2[seg],
										!flashOn ? Assets.frameCoords[worldSelect][0][frame]
											: Assets.frameCoords[worldSelect][0][frame + 2],
										!flashOn ? Assets.frameCoords[worldSelect][1][frame]
											: Assets.frameCoords[worldSelect][1][frame + 2]);

								} else {

									ObjectPool.setFrame(tableB2[seg],
										!flashOn ? Assets.frameCoords[worldSelect][0][frame + 2]
											: Assets.frameCoords[worldSelect][0][frame],
										!flashOn ? Assets.frameCoords[worldSelect][1][frame + 2]
											: Assets.frameCoords[worldSelect][1][frame]);

								}
								break;
							case 3:
							case 4:
								if (tableA3[seg] == 1) {

									ObjectPool.setFrame(tableB2[seg],
										!flashOn ? Assets.frameCoords[worldSelect][0][frame]
											: Assets.frameCoords[worldSelect][0][frame + 3],
										!flashOn ? Assets.frameCoords[worldSelect][1][frame]
											: Assets.frameCoords[worldSelect][1][frame + 3]);

								} else {

									ObjectPool.setFrame(tableB2[seg],
										!flashOn ? Assets.frameCoords[worldSelect][0][frame + 3]
											: Assets.frameCoords[worldSelect][0][frame],
										!flashOn ? Assets.frameCoords[worldSelect][1][frame + 3]
											: Assets.frameCoords[worldSelect][1][frame]);

								}
								break;
						}
					}
					// Direction 0 runs move along x, other runs along y, by fxLife each frame;
					// runs with tableA3 set move the opposite way.
					if (tableA4[seg][0][5] == 0)
						ObjectPool.moveBy(tableB2[seg], tableA3[seg] == 0 ? fxLife : -fxLife, 0, 0);
					else
						ObjectPool.moveBy(tableB2[seg], 0, tableA3[seg] == 0 ? fxLife : -fxLife, 0);

					seg++;
				}
			}
		}

		if (GameCanvas.currentState == 103) {

			// Shifts the path so it lines up with the player's current screen position and the
			// current shake.
			int wx = ObjectPool.screenXFrom(ObjectPool.slots[spriteIdA3][0], ObjectPool.slots[spriteIdA3][1]) - 88
				- (tipCharId >> 9);
			int wy = ObjectPool.screenYFrom(ObjectPool.slots[spriteIdA3][0], ObjectPool.slots[spriteIdA3][1],
				ObjectPool.slots[spriteIdA3][2]) - 104 - (tailLength >> 9);

			gc.setArgbColor(0xffff0000);
			// The dash pattern switches every 5 ticks. Fewer than two points draw nothing.
			int strokeStyle = (GameCanvas.frameTick % 10) < 5 ? 0 : 1;

			gc.graphics.setStrokeStyle(strokeStyle);

			for (int h = 0; h < diskFrame - 1; h++) {
				int x1 = ObjectPool.screenXFrom(pathPoints[h][0], pathPoints[h][1]);
				int y1 = ObjectPool.screenYFrom(pathPoints[h][0], pathPoints[h][1], pathPoints[h][2]);

				int x2 = ObjectPool.screenXFrom(pathPoints[h + 1][0], pathPoints[h + 1][1]);
				int y2 = ObjectPool.screenYFrom(pathPoints[h + 1][0], pathPoints[h + 1][1], pathPoints[h + 1][2]);

				y2 = y2 + wy;
				x2 = x2 + wx;
				y1 = y1 + wy;
				x1 = x1 + wx;

				gc.graphics.drawLine(x1, y1, x2, y2);
			}
		}

		ObjectPool.drawAll(gc, ObjectPool.noSlot);

		// Leaves the full-screen clip in place for later drawing.
		gc.setClip(0, 0, 176, 208);
		gc.saveClip();
	}

	// ======================================================================
	// STAGE SETUP (one-time initialization per stage)
	// ======================================================================

	/**
	 * Drops the cannons whose grid position is zero from the end of the table and spawns a
	 * sprite for each remaining one.
	 */
	private static void compactCannons() {
		int count = 0;

		if (worldSelect == 1) {
			for (int i = 0; i < tableB1.length; i++) {
				// Counts cannons with both grid coordinates nonzero. The first count rows are the
				// ones kept, so unused rows must come last.
				if (tableB1[i][0] != 0 && tableB1[i][1] != 0)
					count++;
			}

			int[][] kept = new int[count][6];
			System.arraycopy(tableB1, 0, kept, 0, count);
			tableB1 = new int[count][6];
			System.arraycopy(kept, 0, tableB1, 0, kept.length);

			for (int i = 0; i < count; i++) {
				tableB1[i][3] = ObjectPool.spawn(Assets.markerCoords[worldSelect][0][0],
					Assets.markerCoords[worldSelect][1][0], tableB1[i][0] << 9, tableB1[i][1] << 9, 0, 6, 0);
				// Slot 7 holds the level the object is drawn on.
				ObjectPool.slots[tableB1[i][3]][7] = tableB1[i][2];
			}
		}
	}

	/**
	 * Groups the given cliff tiles into runs of adjacent tiles along each tile's direction,
	 * then spawns one sprite per run.
	 */
	private static void buildCliffTable(short[][] data) {
		// Each tile row is x, y, spawn x, spawn y, height, direction. The table holds at most
		// cliffTileCount / 2 runs of at most 6 tiles; 10 tiles allow 5 runs.
		short[][][] tmpData = new short[cliffTileCount >> 1][6][6];
		int re = 0;
		int run = 0;

		for (int h = 0; h < cliffTileCount; h++) {

			// Height -1 marks a tile already placed in a run. This overwrites the caller's array.
			if (data[h][4] == -1)
				continue;

			final short z = data[h][5];

			System.arraycopy(data[h], 0, tmpData[re][0], 0, data[h].length);

			data[h][4] = -1;

			for (int ad = h + 1; ad < cliffTileCount; ad++) {

				// Tiles join a run only if they share the coordinate across the direction. Each
				// one must be exactly one step farther than the last, in array order.
				int p = 1 - z;

				if (data[h][p] == data[ad][p]) {

					if (Math.abs(data[ad][z] - data[h][z]) == run + 1) {
						run += 1;
						System.arraycopy(data[ad], 0, tmpData[re][run], 0, data[ad].length);
						data[ad][4] = -1;
					}
				}
			}

			run = 0;
			re++;
		}

		// Unused tile slots stay all zero; a slot with x and y both 0 ends a run below.
		tableA4 = new short[re][6][6];

		for (int i = 0; i < re; i++) {

			System.arraycopy(tmpData[i], 0, tableA4[i], 0, tableA4[i].length);
		}

		tableA3 = new int[re];

		for (int h = 0; h < re; h++) {

			int max = 0;

			for (int ad = 0; ad < tableA4[h].length; ad++) {

				for (int p = 0; p < cellSize5; p++) {

					if (p < tableA1.length) {

						if (tableA4[h][ad][1] < tableA1[p].length) {

							if (tableA4[h][ad][0] < tableA1[p][tableA4[h][ad][1]].length) {

								// tableA3 is 1 when the target tile sits under a later tile of the
								// run, and 0 when it is under the first tile or absent.
								if (tableA1[p][tableA4[h][ad][1]][tableA4[h][ad][0]] == passiveTarget[worldSelect]
									|| tableA1[p][tableA4[h][ad][1]][tableA4[h][ad][0]] == passiveTarget[worldSelect]
									- 128) {

									tableA3[h] = ad == 0 ? 0 : 1;

									max = 1;

									break;
								}
							}
						}
					}
				}

				if (max == 1)
					break;
			}
		}

		// spawn one sprite per run

		tableB2 = new int[re];

		for (int h = 0; h < re; h++) {
			if (tableA3[h] != 0) {
				for (int ad = 0; ad < tableA4[h].length; ad++) {
					if (ad >= tableA4[h].length - 1) {
						// Height comes from the first tile for direction 0 and from the last tile
						// otherwise.
						int sprX = tableA4[h][0][5] == 0 ? 0 : tableA4[h].length - 1;

						final int p = ObjectPool.spawn(Assets.frameCoords[worldSelect][0][0],
							Assets.frameCoords[worldSelect][1][0], tableA4[h][tableA4[h].length - 1][2] << 9,
							tableA4[h][tableA4[h].length - 1][3] << 9, tableA4[h][sprX][4] << 9, 1,
							delaySequence[worldSelect]);

						tableB2[h] = p;
						break;
					}
					// The sprite goes on the last filled tile of the run.
					if (tableA4[h][ad + 1][0] == 0 && tableA4[h][ad + 1][1] == 0) {

						int pz = tableA4[h][ad][4] << 9;
						final int p = ObjectPool.spawn(Assets.frameCoords[worldSelect][0][0],
							Assets.frameCoords[worldSelect][1][0], tableA4[h][ad][2] << 9,
							tableA4[h][ad][3] << 9, pz, 1, delaySequence[worldSelect]);

						tableB2[h] = p;
						break;
					}
				}
			} else {

				// In world 2 a direction 1 run starts on frame 2.
				int sprX = (tableA4[h][0][5] != 0 && worldSelect == 2) ? 2 : 0;

				final int p = ObjectPool.spawn(Assets.frameCoords[worldSelect][0][sprX],
					Assets.frameCoords[worldSelect][1][sprX], tableA4[h][0][2] << 9, tableA4[h][0][3] << 9,
					tableA4[h][0][4] << 9, 1, delaySequence[worldSelect]);

				tableB2[h] = p;
			}
		}
	}

	/**
	 * Clears the danger tables and resets the stage to the first level of the selected world.
	 */
	public static void setupLevel() {
		// Clears the tables of the world selected before this call; worldSelect is only changed
		// below. Tables are indexed worldSelect - 1.
		for (int i = 0; i < Clock.danger.length; i++) {
			for (int h = 0; h < Clock.danger[worldSelect - 1][i].length; h++) {
				Clock.danger[worldSelect - 1][i][h] = 0;
				cantRot[worldSelect - 1][i][h] = 0;
			}
		}

		starlightBonus = 0;
		screenIconId = 0;
		worldSelect = Clock.worldIndex + 1;
		myLevel = 0;

		for (int i = 0; i < reservedSlots.length; i++) {
			// -1 marks an empty slot.
			reservedSlots[i] = -1;
		}
	}

	/**
	 * Fills each row of the danger table with random values around the level's spawn cap.
	 */
	public static void generateBoard() {
		// The last row is never filled. Column 0 is always 0.
		for (int wid = 0; wid < Clock.danger[worldSelect - 1].length - 1; wid++) {
			// Integer division: worlds 3 and 4 start one lower than the spawn cap, worlds 1 and 2
			// do not.
			final int bg = CourseData.spawnCap[worldSelect][myLevel] - worldSelect / 3;

			Clock.danger[worldSelect - 1][wid][0] = 0;
			Clock.danger[worldSelect - 1][wid][1] = (byte) (bg + GameCanvas.randomRange(-1, 3));
			Clock.danger[worldSelect - 1][wid][2] = (byte) (bg + GameCanvas.randomRange(0, 4));
			Clock.danger[worldSelect - 1][wid][3] = (byte) (bg + GameCanvas.randomRange(0, 5));
			Clock.danger[worldSelect - 1][wid][4] = (byte) (bg + GameCanvas.randomRange(1, 4));
			Clock.danger[worldSelect - 1][wid][5] = (byte) (bg + GameCanvas.randomRange(1, 6));
		}
	}

	/**
	 * Maps an angle in degrees to one of 8 sector indices.
	 */
	private static int sectorIndex(int angle) {
		// Sectors are 45 degrees wide, centred on multiples of 45. Sector 1 covers 0 and anything
		// at or below 22 or above 338; 90 gives 3, 315 gives 0.
		if (angle > 293 && angle <= 338)
			return 0;
		else if (angle <= 338 && angle > 22) {
			if (angle > 22 && angle <= 68)
				return 2;
			else if (angle > 68 && angle <= 112)
				return 3;
			else if (angle > 112 && angle <= 158)
				return 4;
			else if (angle > 158 && angle <= 202)
				return 5;
			else if (angle > 202 && angle <= 248)
				return 6;
			else if (angle > 248 && angle <= 293)
				return 7;
		} else
			return 1;

		return 0;
	}

	/**
	 * Advances the eagle animation every fourth frame and requests state 109 when it ends.
	 */
	private static void advanceAnimation() {
		if ((GameCanvas.frameTick % 4) == 0) {

			// Each art config owns its own block of eagleFrameCount frames.
			eagleFrame = eagleFrames[eagleAnim] + myArtConfig * eagleFrameCount;

			leftSpr.selectFrame(eagleFrame);

			if (Clock.many == 1)
				rightSpr.selectFrame(eagleFrame + 53);

			if (overlayState == 2 || overlayState == 1) {
				// State 109 is requested once, on the second-to-last frame; the overlay resets
				// only after the last frame is passed.
				if (++eagleAnim >= eagleFrameCount - 1 && GameCanvas.currentState != 109) {

					charging = false;
					GameCanvas.requestState(109);
					return;
				} else if (eagleAnim >= eagleFrameCount) {
					overlayState = 0;
					eagleAnim = 0;
				}
			}
		}
	}

	/**
	 * Proportional dampening of tipCharId and tailLength. Returns true if animation is still
	 * in progress.
	 */
	private static boolean dampShake() {
		// Each call removes one eighth plus one unit, so 4096 becomes 3583 and -4096 becomes
		// -3583.
		if (tipCharId == 0 && tailLength == 0)
			return false;

		for (int i = 0; i <= 0; i++) {
			if (tipCharId > 0)
				tipCharId -= (tipCharId >> 3) + 1;
			else if (tipCharId < 0)
				tipCharId -= (tipCharId >> 3) - 1;

			if (tailLength > 0)
				tailLength -= (tailLength >> 3) + 1;
			else if (tailLength < 0)
				tailLength -= (tailLength >> 3) - 1;
		}

		screenX2 = 88 + ObjectPool.getSpanX(spriteIdA3) + (tipCharId >> 9) - cameraOffsetX;

		screenY2 = 104 - (ObjectPool.getSpanY(spriteIdA3)) + (tailLength >> 9) - cameraOffsetY;

		// Below 512, both offsets are under one pixel, so they snap to zero and damping stops.
		if (Math.abs(tipCharId) < 512 && Math.abs(tailLength) < 512) {
			tailLength = 0;
			tipCharId = 0;

			return false;
		}

		return true;
	}
}
