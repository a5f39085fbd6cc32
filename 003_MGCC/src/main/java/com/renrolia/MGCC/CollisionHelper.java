/*
 * Holds the play state of a level as static fields and runs the setup for each numeric game state
 * in onStateChange. State 101 queues and commits images, builds the ball sprite or sprites, starts
 * the world's looping sound, resets counters, loads the stage and then requests state 102. State
 * 102 and later states set the launch angle, register each stroke (109) and score the finished
 * hole (112). States 113 to 117 pick a frame layout for menu screens. Many states read or write
 * fields set by earlier states, so the order the canvas requests states in matters.
 */
package com.renrolia.MGCC;

public final class CollisionHelper extends CourseData {


	private static boolean inputLocked = false;
	public static int gameMode;
	public static unnamed.Point ballSprite, ballShadow;
	/**
	 * Both prefixes are the inherited tileSizes values followed by an underscore, so each row of
	 * animPaths names the same four animation files at a different tile size.
	 */
	private static final String prefixA = tileSizes[0] + "_", prefixB = tileSizes[1] + "_";
	/**
	 * Indexed as animPaths[row][PlayScreen.variant]: the row picks the tile-size prefix and the
	 * column picks the variant, so the variant must be 0 to 3.
	 */
	private static final String[][] animPaths = {
	{ "/" + prefixA + "woman.anu", "/" + prefixA + "sisters.anu", "/" + prefixA + "barbarian.anu", "/" + prefixA + "astronaut.anu" },
	{ "/" + prefixB + "woman.anu", "/" + prefixB + "sisters.anu", "/" + prefixB + "barbarian.anu", "/" + prefixB + "astronaut.anu" }, };
	/**
	 * With one slot, state 101 copies only row 0 of animPaths, which is the prefix built from
	 * tileSizes[0].
	 */
	private static String[] pathBuffer = new String[1];
	private static int cameraX2, cameraY2, deltaX, deltaY;

	private static String messageText = "";
	static int worldIndex, levelIndex;
	public static int idleTimer;
	private static int drawX, animIndex, actionTimer;
	private static int lastMenuCode, menuBackState;
	private static final short[] offsetsX = { -1, -1, 24, 20, -1 };
	private static final short[] defaultIndices = { -1, -1, -1, -1 };
	private static int blinkTimer, blinkState;
	private static short[][] primaryFrames = { { 80 }, { 79 }, { 78 }, { 77 } };
	private static byte[] relockMask;
	private static short[][] secondaryFrames = { { 73 }, { 166 }, { 9, 10, 11, 12 }, { 6, 7 }, { 49 }};
	private static short[][] tertiaryFrames = { { 7 }, { 6 } };
	private static short[][] fallbackFrames = { { 73 }, { 49 }};
	private static short[][] grid;
	private static int fadeLevel = 6, fadeMax = 12;
	private static int speedStep = 2, bonusA = 0, angle = 0, heading, bonusB = 0, bonusC = 0, angleSaved = 0, bonusD = 0, bonusE = 0;
	static int playerIndex, baseIndex;
	private static int cameraIndex;
	private static int[][] paletteTable = {
	{ -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502 },
	{ -2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977 },
	{ -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643 },
	{ -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502 },
	{ -2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977 } };
	private static int camIndex;
	static int[] trackValues;
	static int hitIndex;
	private static int moveCount = 0, missCount = 0, lastScore = 0, bestScore = 0;
	private static long startMillis = 0, elapsedMillis = 0;
	private static int gateCount = 0;
	private static int[][] checkpointTable = new int[32][6];
	private static int[] rowTemp;
	public static int viewX = 0, viewY = 0;
	private static int camOffsetX, camOffsetY;
	static int originX = 0, originY = 0;
	private static int leftEdgeTimer, panY;
	private static int[] bounds = new int[4];
	private static int menuSlotX, slotX;
	private static int flagIndex = -1;
	private static boolean touchDragging = false;
	private static int animPhase;
	private static short[][] keyCodes = { { 167 }, { 168 }, { 169 }, { 0 }, { 178 } };
	private static int[] colorTable = { -10619912, -129, -12517278, -13800806, -5570561 };
	public static int lives = 0;
	private static int[][] heightTable = new int[4][7];
	private static boolean[] doneFlags = new boolean[4];
	private static String[] labels = new String[4];
	private static final int[] gridDims = { 2, 10, 2 };
	/**
	 * The grid width 5120 is split over gridDims[0] = 2 columns, giving 2560 per cell.
	 */
	private static final int cellWidth = 5120 / gridDims[0];
	private static int counterA;
	static int counterB = 0, bonusValue = 0;
	public static int cameraX;
	private static int cameraY = 0, cellCol = 0, cellRow, charX, charY, charMoves;
	private static int clipTop, clipRight, clipBottom, lastPopupIndex;
	static int activeCheckpoint = -1;
	private static int pulseCounter = 0;
	private static boolean flagE = false;   
	static boolean muted = false;
	
	private static byte[] dirFlags = { 0, 0, 1, 1, 1 };
	private static boolean animating = false;
	private static int nearestDistance;
	private static int itemCount = 0;
	private static byte[][][] pieceStates = new byte[4][9][6];
	private static int[] rowStates = { -1, -1, -1, -1, -1, -1 };
	private static int actionCount = 0;
	private static int actionIndex = 0;
	private static int nameIdx, offsetW, lockTimer, prevZ, hitCount, animType,
			animCount;    
	private static boolean finished;
	private static boolean inTransition;
	private static int flashTimer, animFrame, aniX, aniY, aniZ;
	
	private static final byte[] animOffsets = { 0, 1, 2, 3, 4, 5 };
	private static final byte[] altTable1 = { 3, 4, 3, 3 };    
	private static final byte[] altTable2 = { 5, 6, 5, 5 };
	private static int amplitude, animCount2;
	private static final byte[] altTable3 = { 3, 5, 14, 5 };
	private static final byte[] altTable4 = { 4, 4, 4, 4 };  
	private static int maxLength, pointCount;
	private static int[][] pathPoints = new int[15][3];
	private static int countdown = 0, baseX = 0, baseY = 0, baseZ = 0;
	private static boolean finished2 = false;
	/**
	 * Both values are 160, and the HUD constants below are derived from them.
	 */
	public static final int boardLeft = 80 * 2, boardTop = 80 * 2;

	/*
	 * Definition of all HUD elements positions
	 */
	
	private static final int innerW = boardLeft / 3 - boardLeft / 16;
	/**
	 * innerW is 160/3 - 160/16 = 53 - 10 = 43, so infoX is 43 + 53 = 96.
	 */
	private static final int infoX = innerW + boardLeft / 3;
	/**
	 * This is read from GameAssets.spriteInfo during class initialisation, so that table must
	 * already hold entry 73 before this class is first touched.
	 */
	private static final int barHeight = GameAssets.spriteInfo[73][3];
	/**
	 * iconX is right-aligned with an 11-pixel margin on a 360-wide layout, and centerX centres the
	 * bar in the 160-pixel band. For example, if barHeight were 32, iconX = 317 and centerX = 80 -
	 * 16 = 64.
	 */
	private static final int iconX = 360 - barHeight - 11, centerX = (boardLeft >> 1) - (barHeight >> 1);
	private static final int arrowY = iconX + (barHeight >> 4);
	private static final int arrowX = centerX + (barHeight >> 4);
	/**
	 * The arrow is inset by barHeight/16 on each side, matching the same offset added to arrowX
	 * and arrowY.
	 */
	private static final int arrowWidth = barHeight - ((barHeight >> 4) << 1);
	private static int boardMargin = boardLeft;
	private static String stageLabel;
	/**
	 * Evaluates to 640 - 160 + 22 = 502.
	 */
	private static final int baseY2 = 640 - boardTop + 20 + 2;
	private static int meterFill;
	/**
	 * gapA is always 1, so meterHeight is 42 and meterX is 640 - 80 - 21 + 2 = 541.
	 */
	private static final int gapA = Math.max(1, 0);
	private static final int meterHeight = 40 + (gapA << 1);
	private static final int meterX = 640 - (boardTop >> 1)
			- (meterHeight >> 1) + (gapA << 1);
	private static int[] meterColors = { 
		-16602574, -13911253, -9775584, -6690281, -4852719, -3016180,
			-1246457, -460284, -135423, -140543, -148478,
			-812031, -1805566, -3922942, -4718079, -4718078 };  
	private static final int[] rowOffsets = { 612, 843, 1074, 1305, 1536 };
	private static int energy = 0, optB = 0;
	public static boolean dirty;
	private static boolean dirty2;
	/**
	 * Evaluates to maxX = 190 and minX = 480.
	 */
	private static final int maxX = boardLeft + 30, minX = 640 - boardTop;
	private static int waitCounter;
	private static boolean blinkOn, blinkToggled;
	private static final int[] blinkColors = { 0xffff0000, 0xff444444 };
	private static int hintMode = 0;
	/**
	 * These flags check both the table length and the entry itself, so a missing button sprite
	 * gives width and height 0 below instead of an index or null error.
	 */
	private static final boolean hasPanel1 = GameAssets.spriteInfo.length > 131 && GameAssets.spriteInfo[131] != null;
	private static final boolean hasPanel2 = GameAssets.spriteInfo.length > 132 && GameAssets.spriteInfo[132] != null;
	private static final boolean hasPanel3 = GameAssets.spriteInfo.length > 133 && GameAssets.spriteInfo[133] != null;
	private static final boolean hasPanel4 = GameAssets.spriteInfo.length > 130 && GameAssets.spriteInfo[130] != null;
	private static final int leftBtnWidth = hasPanel1 ? GameAssets.spriteInfo[131][3] : 0, buttonSize = hasPanel1 ? GameAssets.spriteInfo[131][4] : 0;
	/**
	 * The second button is placed after the first button's width plus half its own width, starting
	 * from the 11-pixel margin.
	 */
	private static final int buttonHeight = hasPanel2 ? GameAssets.spriteInfo[132][3] : 0, buttonSizeB = hasPanel2 ? GameAssets.spriteInfo[132][4] : 0, buttonXB = 11 + leftBtnWidth + (buttonHeight >> 1);
	private static final int brakeBtnWidth = hasPanel3 ? GameAssets.spriteInfo[133][3] : 0, buttonSizeC = hasPanel3 ? GameAssets.spriteInfo[133][4] : 0, brakeBtnX = 11 + leftBtnWidth;
	private static final int accelBtnHeight = hasPanel4 ? GameAssets.spriteInfo[130][4] : 0, accelBtnWidth = hasPanel4 ? GameAssets.spriteInfo[130][3] : 0, accelBtnX = 360 - accelBtnWidth - 11;  
	/**
	 * Integer division: for example, an accelerator height of 50 gives 410 - 8 = 402.
	 */
	private static final int accelBtnY = 410 - accelBtnHeight / 6;
	private static byte[] frameRow0 = { 16, 21, 21, 21, 21 };
	private static byte[] frameRow1 = { 17, 22, 22, 22, 22 };
	private static byte[] frameRow2 = { 18, 23, 23, 23, 23 };
	private static byte[] frameRow3 = { 19, 24, 24, 24, 24 };
	private static byte[] eastEdgeCode = { 20, 25, 25, 25, 25 };
	private static byte[] frameRow5 = { 21, 26, 26, 26, 26 };
	private static byte[] frameRow6 = { 22, 27, 27, 27, 27 };
	private static byte[] frameRow7 = { 23, 28, 28, 28, 28 };
	private static byte[] frameRow8 = { 24, 33, 33, 33, 33 };
	private static byte[] frameRow9 = { 25, 34, 34, 34, 34 };
	private static byte[] eastWallCode = { 26, 35, 35, 35, 35 };
	private static byte[] frameRow11 = { 27, 36, 36, 36, 36 };
	private static byte[] frameRow12 = { 28, 37, 37, 37, 37 };
	private static byte[] frameRow13 = { 29, 38, 38, 38, 38 };
	private static byte[] frameRow14 = { 30, 39, 39, 39, 39 };
	private static byte[] frameRow15 = { 31, 40, 40, 40, 40 };
	private static byte[] frameRow16 = { 32, 41, 41, 41, 41 };
	private static byte[] frameRow17 = { 33, 42, 42, 42, 42 };
	private static byte[] frameRow18 = { 34, 43, 43, 43, 43 };
	private static byte[] frameRow19 = { 35, 44, 44, 44, 44 };
	private static byte[] doorCodeA = { -1, 68, 68, 68, 64 };
	private static byte[] doorCodeB = { -1, 67, 67, 67, 63 };
	private static byte[] frameRow22 = { -1, 66, 66, 66, 62 };
	private static byte[] frameRow23 = { -1, 65, 65, 65, 61 };
	private static byte[] emptyCode = { -1, 19, 19, 6, 6 };
	private static byte[] frameRow25 = { -1, 51, 52, 61, 57 };  
	private static byte[] frameRow26 = { -1, 20, 16, 16, 48 };
	private static byte[][] altFrames1 = { null, { 17, 18 }, { 18 }, { 17, 18 }, { 17, 18 } };
	private static byte[][] altFrames2 = { null, { 20 }, { 20 }, null, { 10, 12, 16 } };
	private static byte[] frameBuf = new byte[16];
	/**
	 * layerData has 16 slots here, while tileFlags is left null.
	 */
	private static int[][][] tileFlags, layerData = new int[16][][];
	public static short[][][] mapLayers;
	public static int[] mapSizes;
	private static short[][] specialCells = new short[30][6];
	private static CollisionShape[][][][] collisionRegions;   
	private static byte mapWidth, mapHeight, layerCount2;
	public static byte layerCount;
	private static int frameCounter = 0;

	static {
		byte[] defaultMask = { -1, -1, -1, -1, -1 };
	}

	/*
	 * Runs the setup for the given game state
	 */
	static void onStateChange(int status) {
		// i and j are shared scratch variables across the cases; in state 112, j holds the stroke
		// difference used for the message and the score.
		int i, j;
		// Any status not listed falls to default and changes no state.
		switch (status) {
		case 101:

			animating = false;
			pulseCounter = 0;
			gateCount = 0;
			flagE = false;
			flagIndex = -1;
			// A fresh array is allocated so that entries from the previous level do not carry into
			// the new one.
			specialCells = new short[30][6]; 

			// State 112 subtracts this timestamp to get elapsedMillis for the level.
			startMillis = System.currentTimeMillis();  
			nearestDistance = 0;			
			// The current level is marked with 1 as soon as it starts loading.
			PlayScreen.unlocked[PlayScreen.currentLevel] = 1;
			// Every image between beginLoad and commitQueue(true) is queued first and then loaded
			// together.
			GameAssets.beginLoad();
			GameAssets.queueImage(85);
			GameAssets.queueImage(84);
			GameAssets.queueImage(83);
			GameAssets.queueImage(1);
			GameAssets.queueImage(48);

			GameAssets.queueImage(2);
			
			// Worlds 1 to 4 add their own image pairs, and world 1 adds four images; world 0 adds
			// none here.
			if (worldIndex == 1) {
				GameAssets.queueImage(86);
				GameAssets.queueImage(87);
				GameAssets.queueImage(94);
				GameAssets.queueImage(95);
			} else if (worldIndex == 2) {
				GameAssets.queueImage(88);
				GameAssets.queueImage(89);
			} else if (worldIndex == 3) {
				GameAssets.queueImage(90);
				GameAssets.queueImage(91);			
			} else if (worldIndex == 4) { 
				GameAssets.queueImage(92);
				GameAssets.queueImage(93);
			}

			if (MainCanvas.hasPointer)  
				GameAssets.queueImage(102);

			// Tile images are numbered 3 + worldIndex*8 + i. For example, world 2 with a tileSize
			// of 4 queues images 19, 20, 21 and 22.
			for (i = 0; i < tileSize; ++i) {
				GameAssets.queueImage(3 + (worldIndex << 3) + i);


			}
			GameAssets.queueImage(81);
			GameAssets.queueImage(82);
			// Image 73 + variant is also the first frame id passed to ballSprite below.
			GameAssets.queueImage(73 + PlayScreen.variant);
			GameAssets.commitQueue(true); 
			convertToGrayscale();

			for (i = 0; i < pathBuffer.length; ++i) {
				pathBuffer[i] = animPaths[i][PlayScreen.variant];
			}
			// The sprite starts at 180, 320 with image ids 73+v and 77+v; the last argument is 2
			// for variant 1 and 1 for any other variant.
			ballSprite = new unnamed.Point(0, new int[] { 73 + PlayScreen.variant, 77 + PlayScreen.variant }, pathBuffer, 180, 320, PlayScreen.variant == 1 ? 2 : 1);
			
			// Only variant 1 builds a second Point with id 1; pathBuffer is refilled from column 1
			// first. With any other variant, ballShadow keeps its previous value.
			if (PlayScreen.variant == 1) {
				for (i = 0; i < pathBuffer.length; ++i) {
					pathBuffer[i] = animPaths[i][1];
				}
				ballShadow = new unnamed.Point(1, new int[] { 73 + PlayScreen.variant,77 + PlayScreen.variant }, pathBuffer, 180, 320, 2);
			}

			// Sounds 0 to 5 are played once and then stopped before the world loop starts. The
			// loop id is 4 + worldIndex, so world 0 uses sound 4 and world 3 uses sound 7.
			SoundManager.reset(); 
			SoundManager.playSound((byte) 0);  
			SoundManager.playSound((byte) 1);
			SoundManager.playSound((byte) 2);
			SoundManager.playSound((byte) 4);
			SoundManager.playSound((byte) 3);
			SoundManager.playSound((byte) 5);

			SoundManager.stopAll();
			SoundManager.startSound((byte) (4 + worldIndex), true,
					250);
			 
			originX = 0;
			originY = 0;
			counterB = 0;
			bonusValue = 0;
			cameraY = 0;
			cellCol = 0;
			countdown = 0;
			finished2 = false;
			moveCount = 0;
			missCount = 0;
			flashTimer = 0;
			PlayScreen.counters = "" + PlayScreen.playerLabel + " " + '$';
			// The object table is emptied before loadStage and startLevel run for the new level.
			ObjectTable.reset();
			loadStage();
			startLevel();

			// All four done flags are cleared for the new level.
			for (i = 0; i < 4; ++i)
				doneFlags[i] = false;
			// The level number is shown 1-based, so levelIndex 0 is printed as 1.
			stageLabel = "" + MenuController.menuStrings[28 + worldIndex] + " / "
					+ MenuController.menuStrings[101] + ": "+ (levelIndex + 1);

			// If the full label plus 15 pixels would reach past iconX - 11, the world name is
			// dropped and only the level part is kept.
			if (TextRenderer.measureText(0, stageLabel) + 15 > iconX - 11) {
				stageLabel = "" + MenuController.menuStrings[101]+ ": " + (levelIndex + 1);
			}
			
			 // Setup continues in state 102, which sets the launch angle.
			 MainCanvas.requestState(102);

			 MenuController.menuReady = true;
			break;

		case 102: 

			// The starting angle is element 3 of the current level's entry in pieceBounds.
			angle = CourseData.pieceBounds[worldIndex][levelIndex][3];
			traceBallPath();
			if (PlayScreen.variant == 1) {
				angleSaved = angle;
				// The camera object is spawned at the player's position, shifted by half of
				// camOffsetX and camOffsetY, and raised by 256 in z.
				cameraIndex = ObjectTable.spawn(-2, -2,  ObjectTable.posX(playerIndex) + (camOffsetX >> 1), ObjectTable.posY(playerIndex) - (camOffsetY >> 1), ObjectTable.posZ(playerIndex) + 256, 5, 1);
				int zone = zoneForAngle(angleSaved);

				   // The frame is 53 + animOffsets[animIndex] + zone*amplitude, so animIndex must
				   // stay within 0 to 5.
				   ballShadow.setFrame(53 + animOffsets[animIndex] + zone * amplitude);
			}
			idleTimer = 0;
			slotX = 640;
			boardMargin = boardLeft;
			break;

		case 103: 

			traceBallPath();
			dirty = true;
			dirty2 = true;
			idleTimer = 0;
			animIndex = 0;
			hitCount = 0;
			break;

		case 104: 

			MainCanvas.resetInput();
			// This gives the opposite direction: an angle of 270 gives 90, and 0 gives 180. The
			// result stays within 0 to 359 only while angle is non-negative.
			heading = (angle + 180) % 360;
			break;

		case 105: 
			MainCanvas.resetInput();
			break;

		case 106: 

			optB = 0;
			energy = 0;
			finished2 = false;

			break;

		case 109: 

			// While inTransition is true, entering 109 again does nothing, so one stroke is
			// counted only once.
			if (!inTransition) {
				flashTimer = 0;					
				// Energy is scaled by 256 into countdown; for example, an energy of 3 gives 768.
				countdown = energy << 8;

				
				// Uses 1 when the object's third entry is a multiple of 512 (including 0),
				// otherwise 3. flagIndex 3 overrides this with type 4 and a reset frame.
				animType = ObjectTable.entries[playerIndex][2] % 512 == 0 ? 1 : 3;

				if (flagIndex == 3) {
					animFrame = 0;
					animType = 4;
				}		
				moveCount++;
				PlayScreen.stepCount++;
				dirty = true;
				// Each threshold is tested for equality in an else-if chain, so a level is queued
				// only on the exact step that reaches it, and at most one per stroke.
				if (PlayScreen.stepCount == LevelScreen.scoreThresholds[0]) {
					MainCanvas.queueLevel(0);
				} else if (PlayScreen.stepCount == LevelScreen.scoreThresholds[1]) {
					MainCanvas.queueLevel(1);
				} else if (PlayScreen.stepCount == LevelScreen.scoreThresholds[2]) {
					MainCanvas.queueLevel(2);
				}
				// The player's position is saved before the stroke so it can serve as the base for
				// later movement.
				baseX = ObjectTable.posX(playerIndex);
				baseY = ObjectTable.posY(playerIndex);
				baseZ = ObjectTable.posZ(playerIndex);
				MainCanvas.vibrate2(50); 
				addScorePopup(ObjectTable.screenX(baseIndex), ObjectTable.screenY(baseIndex), 1, -1);
				inTransition = true;
			}

			break;

		case 112: 

			// These checks are independent ifs, so more than one level can be queued on the same
			// count if thresholds coincide.
			PlayScreen.gameCounter++;
			if (PlayScreen.gameCounter == LevelScreen.scoreBonuses[0]) {
				MainCanvas.queueLevel(3);
			}
			if (PlayScreen.gameCounter == LevelScreen.scoreBonuses[1]) {
				MainCanvas.queueLevel(4);
			}
			if (PlayScreen.gameCounter == LevelScreen.scoreBonuses[2]) {
				MainCanvas.queueLevel(5);
			}
			if (moveCount == 1) {
				MainCanvas.queueLevel(6);
			}

			animIndex = 0;
			drawX = 0;

			// The offset is measured against the old origin and stored as fixed point with 9
			// fractional bits; for example, a deltaX of 10 becomes 5120.
			deltaX = originX - (180 + ObjectTable.offsetX(baseIndex));
			deltaY = originY - (320 - ObjectTable.offsetY(baseIndex));
			cameraX2 = deltaX << 9;
			cameraY2 = deltaY << 9;

			// The origin moves to the player only after the deltas use the old origin; swapping
			// these steps would make the deltas wrong.
			originX = 180 + ObjectTable.offsetX(playerIndex);
			originY = 320 - ObjectTable.offsetY(playerIndex);
			// j is moveCount minus the level's tileCodes value. Below -3 or above 2, the message
			// is string 65 followed by j (with '+' for positive values). From -3 to 2,
			// scoreCounts[2 - j] is incremented and the message is string 65 - j; for example, j =
			// -3 uses index 5 and string 68, and j = 2 uses index 0 and string 63.
			j = moveCount - CourseData.tileCodes[worldIndex][levelIndex];
			if (j < -3) {
				messageText = "" + MainCanvas.strings[65] + j;
			} else if (j > 2) {
				messageText = "" + MainCanvas.strings[65] + '+' + j;
			} else {
				PlayScreen.scoreCounts[2 - j]++;

				messageText = MainCanvas.strings[65 - j];
			}
			// Each hit adds 5 to a popup shown at the camera object's screen position.
			if (hitCount > 0) {
				addScorePopup(ObjectTable.screenX(camIndex), ObjectTable.screenY(camIndex), 5 * hitCount, -1);
			}

			elapsedMillis = System.currentTimeMillis() - startMillis;
			// The score is tileCodes times 40 in world 0 or 25 elsewhere, minus 15*j, and never
			// below 0. For example, a value of 4 in world 1 with j = 1 gives 100 - 15 = 85, and j
			// = -2 gives 130.
			if (worldIndex == 0) {
				lastScore = CourseData.tileCodes[worldIndex][levelIndex] * 40;
			} else {
				lastScore = CourseData.tileCodes[worldIndex][levelIndex] * 25;
			}
			lastScore -= j * 15;
			if (lastScore < 0) {
				lastScore = 0;
			}
			MainCanvas.vibrate2(50);
			SoundManager.stopAll();
			SoundManager.startSound((byte) 2, false, 0);
			break;

		case 113: 

			PlayScreen.reset();
			applyLayout(primaryFrames);
			menuSlotX = 240;
			// Only states up to 114 are stored as the menu's back target, so higher states never
			// become menuBackState.
			if (MainCanvas.previousState <= 114) { 

				menuBackState = MainCanvas.previousState;
			}

			convertToGrayscale();

			break;

		case 114: 

			applyLayout(secondaryFrames);
			// State 113 and states from 114 up are excluded, so lastMenuCode keeps the last
			// earlier state.
			if (MainCanvas.previousState < 114
					&& MainCanvas.previousState != 113) {
				lastMenuCode = MainCanvas.previousState;
			}
			menuSlotX = 240;

			break;

		case 115: 

			menuSlotX = 240;
			// lives is reset to 0 each time state 115 is entered.
			lives = 0;

			break;

		case 116: 

			applyLayout(fallbackFrames);
			menuSlotX = 240;
			break;

		case 117: 

			applyLayout(tertiaryFrames);
			menuSlotX = 240;
			break;

		default:
			break;
		}
	}

	/*
	 * Locks again every level marked with 1 in the relock mask
	 */
	private static void clearFlags() {
		// relockMask must be set and no longer than PlayScreen.unlocked. Only entries equal to 1
		// are reset, and other values leave their level unchanged.
		for (int i = 0; i < relockMask.length; i++) {
			if (relockMask[i] == 1) {
				PlayScreen.unlocked[i] = 0;  
			}
		}
	}


}
