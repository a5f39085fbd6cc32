/*
 * Holds the static state of one play session and the screens that follow a finished hole, and sets
 * each game state up through handleState(int). State 101 loads the images, sounds, character
 * sprites, stage and level, builds the title, and then requests state 102. States 102 and 103
 * reset play, and 109 records one stroke with its particles and counters. State 112 scores the
 * finished hole against par and works out the bonus, and 113 to 117 pick a menu layout and start a
 * 150-tick fade. Every state reads and writes the same static fields, so values cleared in 101 are
 * the ones later states build on.
 */
package com.renrolia.racing;

public final class GameController extends BaseScreen {

	private static boolean inputLocked = false;
	public static int frameCount;
	public static unnamed.SpriteLayer bodySprite;
	public static unnamed.SpriteLayer headSprite;
	/**
	 * Static initialisers run in textual order, so both prefixes must stay above
	 * characterAssetPaths; if they were moved below it, StringBuffer.append would receive null and
	 * the paths would begin with "/null".
	 */
	private static final String primaryAssetPrefix = new StringBuffer().append(BaseScreen.displayName[0]).append("_").toString();
	private static final String secondaryAssetPrefix = new StringBuffer().append(BaseScreen.displayName[1]).append("_").toString();
	/**
	 * Row 0 uses the primary prefix and row 1 the secondary one, and the column is
	 * PlayerData.character in the range 0..3; for example, character 2 in row 0 gives "/" +
	 * primaryAssetPrefix + "barbarian.anu".
	 */
	private static final String[][] characterAssetPaths = {
		{
			new StringBuffer().append("/").append(primaryAssetPrefix).append("woman.anu").toString(),
			new StringBuffer().append("/").append(primaryAssetPrefix).append("sisters.anu").toString(),
			new StringBuffer().append("/").append(primaryAssetPrefix).append("barbarian.anu").toString(),
			new StringBuffer().append("/").append(primaryAssetPrefix).append("astronaut.anu").toString()
		},
		{
			new StringBuffer().append("/").append(secondaryAssetPrefix).append("woman.anu").toString(),
			new StringBuffer().append("/").append(secondaryAssetPrefix).append("sisters.anu").toString(),
			new StringBuffer().append("/").append(secondaryAssetPrefix).append("barbarian.anu").toString(),
			new StringBuffer().append("/").append(secondaryAssetPrefix).append("astronaut.anu").toString()
		}
	};
	/**
	 * Gets one path from each row of characterAssetPaths during state 101, is passed to the
	 * SpriteLayer constructors, and is overwritten again before headSprite is built.
	 */
	private static String[] activePaths = new String[2];
	private static int offsetX;
	private static int offsetY;
	private static int camShiftX;
	private static int camShiftY;
	private static String statusText = "";
	
	static int worldIndex;
	static int levelIndex;
	public static int animPhase;
	private static int frameOffset;
	private static int frameIndex;
	private static int flashTimer;
	private static int returnScreen;
	private static int savedKeyY;
	private static final short[] frameIndexA = {-1, -1, 24, 20, -1};
	private static final short[] frameIndexB = {-1, -1, -1, -1};
	
	private static int blinkCounter;
	private static int blinkPhase;
	
	/**
	 * Row layout that setupLayout receives in state 113; state 114 uses menuItemsA, 116 uses
	 * menuItemsC and 117 uses menuItemsB.
	 */
	private static short[][] spriteRowsA = {
		{
			80
		},
		{
			79
		},
		{
			78
		},
		{
			77
		}
	};
	
	private static byte[] buffer;
	private static short[][] menuItemsA = {
		{
			73
		},
		{
			166
		},
		{
			6, 7
		},
		{
			6, 7
		},
		{
			49
		}
	};
	
	private static short[][] menuItemsB = {
		{
			7
		},
		{
			6
		}
	};
	
	private static short[][] menuItemsC = {
		{
			73
		},
		{
			49
		}
	};
	
	private static short[][] pendingImages;
	
	private static int menuX = 6;
	private static int maxTurnSpeed = 12;
	private static int menuSpacing = 3;
	private static int turnSpeed = 0;
	
	private static int heading = 0;
	
	private static int heading2;
	
	private static int bulletX = 0;
	
	private static int bulletY = 0;
	
	private static int smoothHeading = 0;
	
	private static int bobX = 0;
	private static int bobY = 0;
	static int actorIndex;
	private static int mapSpriteId;
	private static int cameraEntity;
	
	private static int[][] colors = {
		{
			-2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502
		},
		{
			-2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977
		},
		{
			-2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643
		},
		{
			-2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502
		},
		{
			-2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977
		}
	};
	
	private static int bounceEntity;
	static int[] courseData;
	static int courseSize;
	
	private static int	score			= 0;
	private static int	earnedCash			= 0;
	private static int	bonusValue			= 0;
	private static int	comboCount			= 0;
	private static long levelStartTime	= 0;
	private static long elapsedMillis	= 0;
	private static int activeCount = 0;
	private static int[][] activeSprites = new int[32][6];
	private static int[] barTimers;

	public static int selectedOption = 0;
	public static int	hintIndex		= 0;

	private static int panelWidth;
	private static int panelHeight;
	static int cameraX2 = 0;
	static int cameraY2 = 0;
	private static int cameraX;
	private static int cameraY;
	private static int[] boundsExtent = new int[4];
	private static int fadeTimer;
	private static int	spinAngle;
	private static int lastState = -1;
	private static boolean touchLatched = false;
	private static int cursorSlot;
	private static short[][] resultRows = {
		{
			167
		},
		{
			168
		},
		{
			169
		},
		{
			0
		},
		{
			178
		}
	};
	private static int[] colorTable = {
		-10619912, -129, -12517278, -13800806, -5570561
	};
	public static int optionIndex = 0;
	private static int[][] floatTexts = new int[4][7];
	private static boolean[] finishedFlags = new boolean[4];
	private static String[] floatLabels = new String[4];
	private static final int[] dimensions = { 3, 15, 3 };

	/**
	 * Evaluates to 3072 / 3 = 1024.
	 */
	private static final int cellSize = 3072 / dimensions[0]; 
	
	static int lastState2	= 0;
	static int idleCounter	= 0;
	public static int anchorX;
	private static int anchorY = 0;
	private static int coinCount = 0;
	private static int enemyCount;
	private static int shotCount;
	private static int bombCount; 
	
	private static int clipLeft;
	private static int clipTop;
	private static int clipRight;
	private static int clipBottom;
	private static int clipMargin;
	
	static int activeSlot = -1;
	
	private static int pulse = 0;

	private static boolean musicOn = false;
	
	static boolean mapDirty = false;
	
	private static byte[] levelMap = { 0, 0, 1, 1, 1 };
	private static boolean animEnabled = false;
	private static int minDist;
	
	private static int filledSlots = 0;
	private static byte[][][] cellLevels = new byte[4][9][6];
	private static int[] cacheIds = { -1, -1, -1, -1, -1, -1 };
	
	private static int ammoCount = 0;
	private static int livesLeft = 0;
	
	private static int comboCount2;
	private static int armorPoints;
	private static int busyTimer;
	private static int	manaPoints;
	private static int bounceCount;

	private static int animState;
	private static int slopeDir;
	
	private static boolean boosting;
	private static boolean ignoreInput;
	private static int timer;
	private static int animStep;
	private static int animX;
	private static int animY;
	private static int animZ;
	
	private static final byte[] frameOffsets = { 0, 1, 2, 3, 4, 5 };
	private static final byte[] cueTable = { 3, 4, 3, 3 };
	private static final byte[] frameBase = { 5, 6, 5, 5 };
	
	private static int frameStride;
	private static int frameLimit;
	
	private static final byte[] animLengths = { 3, 5, 14, 5 };
	private static final byte[] animDelays = { 4, 4, 4, 4 };
	
	private static int animTick;
	private static int animCounter;
	private static int[][] trailPoints = new int[15][3];
	
	private static int idleTimer = 0;
	
	private static int spawnX = 0;
	private static int spawnY = 0;
	private static int spawnZ = 0;
	
	private static boolean aimActive = false;
	
	/**
	 * Reads ImageCache.imageInfo during class initialisation, so that table must already be filled
	 * when this class first loads.
	 */
	private static final int barWidth = ImageCache.imageInfo[ 73 ][3];
	/**
	 * Derived from barWidth on a 240-wide screen; with a barWidth of 64, arenaWidth is 240 - 64 -
	 * 7 = 169, arenaHeight is 25 - 32 = -7, leftBound is 169 + 4 = 173 and stepSize is 64 - 8 =
	 * 56. State 101 checks the title width against arenaWidth - 7.
	 */
	private static final int arenaWidth = 240 - barWidth - 7;
	private static final int arenaHeight = 25 - ( barWidth >> 1 );
	private static final int leftBound = arenaWidth + ( barWidth >> 4 );
	private static final int rightBound = arenaHeight + ( barWidth >> 4 );
	private static final int stepSize = ( barWidth - ( ( barWidth >> 4 ) << 1 ) );
	
	private static int sliderValue = 50;

	private static String nameBuffer;
	
	private static int statusLineIndex;
	/**
	 * baseLevel is always 1, so paddingX is 25 + 2 = 27 and paddingY is 375 - 13 + 2 = 364.
	 */
	private static final int baseLevel = Math.max( 1, 0 );
	private static final int paddingX = 25 + ( baseLevel << 1 );
	private static final int paddingY	= 375 - ( paddingX >> 1 ) + ( baseLevel << 1 );

	private static int[] waveColors = { -16602574, -13911253, -9775584, -6690281, -4852719, -3016180, -1246457, -460284, -135423, -140543, -148478, -812031, -1805566, -3922942, -4718079, -4718078 };

	private static final int[] pulseTable = { 408, 562, 716, 870, 1024 };
	private static int fadeLevel = 0;
	private static int fadeStep = 0;
	public static boolean needsRedraw;
	private static boolean levelLoaded;
	private static int colorIndex;
	private static boolean autoSave;
	
	private static  boolean blinkDone;

	private static final int[] blinkColors = { 0xFFFF0000, 0xFF444444 };
	private static int elapsed = 0;
	/**
	 * Each flag needs both a long enough array and a non-null row, so a missing image entry makes
	 * the sizes that depend on it fall back to 0 and never index past the table.
	 */
	private static final boolean hasSpriteA = ImageCache.imageInfo.length > 131 && ImageCache.imageInfo[131] != null;
	private static final boolean hasSpriteB = ImageCache.imageInfo.length > 132 && ImageCache.imageInfo[132] != null;
	private static final boolean hasSpriteC = ImageCache.imageInfo.length > 133 && ImageCache.imageInfo[133] != null;
	private static final boolean hasSpriteD = ImageCache.imageInfo.length > 130 && ImageCache.imageInfo[130] != null;

	private static final int hintTopY = hasSpriteA ? ImageCache.imageInfo[131][3] : 0;
	private static final int leftPadY = hasSpriteA ? ImageCache.imageInfo[131][4] : 0;
	private static final int leftPadH = hasSpriteB ? ImageCache.imageInfo[132][3] : 0;
	private static final int rightPadH = hasSpriteB ? ImageCache.imageInfo[132][4] : 0;
	/**
	 * Equals the 7-pixel margin plus hintTopY plus half of leftPadH.
	 */
	private static final int rightPadX	= 7 + hintTopY + ( leftPadH >> 1 );
	private static final int centerPadW = hasSpriteC ? ImageCache.imageInfo[133][3] : 0;
	private static final int spriteCHeight = hasSpriteC ? ImageCache.imageInfo[133][4] : 0;
	private static final int centerPadX = 7 + hintTopY;
	private static final int bottomPadH = hasSpriteD ? ImageCache.imageInfo[130][4] : 0;
	private static final int bottomPadW = hasSpriteD ? ImageCache.imageInfo[130][3] : 0;
	/**
	 * Aligns the sprite to the right of the 240-wide screen with a 7-pixel margin, and places its
	 * top at 256 minus one sixth of its height.
	 */
	private static final int bottomPadX = 240 - bottomPadW - 7;
	private static final int bottomPadY = 256 - bottomPadH / 6;
	/**
	 * Each of these code tables has five entries; from hazardCodeA through ruleAA the first entry
	 * is -1.
	 */
	private static byte[] leftSlopeCode = { 16, 21, 21, 21, 21 };
	private static byte[] diagonalCodeA = { 17, 22, 22, 22, 22 };
	private static byte[] ruleC = { 18, 23, 23, 23, 23 };
	private static byte[] bottomEdgeCode = { 19, 24, 24, 24, 24 };
	private static byte[] rightWallCodeA = { 20, 25, 25, 25, 25 };
	private static byte[] bottomWallCode = { 21, 26, 26, 26, 26 };
	private static byte[] rightWallCodeB = { 22, 27, 27, 27, 27 };
	private static byte[] ruleH = { 23, 28, 28, 28, 28 };
	private static byte[] ruleI = { 24, 33, 33, 33, 33 };
	private static byte[] ruleJ = { 25, 34, 34, 34, 34 };
	private static byte[] cornerCodeA = { 26, 35, 35, 35, 35 };
	private static byte[] cornerCodeB = { 27, 36, 36, 36, 36 };
	private static byte[] junctionCode = { 28, 37, 37, 37, 37 };
	private static byte[] pillarCode = { 29, 38, 38, 38, 38 };
	private static byte[] platformCode = { 30, 39, 39, 39, 39 };
	private static byte[] ladderCode = { 31, 40, 40, 40, 40 };
	private static byte[] doorCode = { 32, 41, 41, 41, 41 };
	private static byte[] ruleR = { 33, 42, 42, 42, 42 };
	private static byte[] ruleS = { 34, 43, 43, 43, 43 };
	private static byte[] ruleT = { 35, 44, 44, 44, 44 };
	private static byte[] hazardCodeA = { -1, 68, 68, 68, 64 };
	private static byte[] downMap = { -1, 67, 67, 67, 63 };
	private static byte[] hazardCodeC = { -1, 66, 66, 66, 62 };
	public static byte[] ruleX = { -1, 65, 65, 65, 61 };
	private static byte[] clearedCode = { -1, 19, 19, 6, 6 };
	private static byte[] edgeMarkerCode = { -1, 51, 52, 61, 57 };
	private static byte[] ruleAA = { -1, 20, 16, 16, 48 };
	/**
	 * Index 0 of both tables is null, and so is index 3 of breakableCodes, so any reader must
	 * check for null before looping over an entry.
	 */
	private static byte[][] edgeRules = {
		null, { 17, 18 }, { 18 }, { 17, 18 }, { 17, 18 }
	};
	private static byte[][] breakableCodes = {
		null, { 20 }, { 20 }, null, { 10, 12, 16 }
	};
	
	private static byte[] blockLayers = new byte[ 16 ];
	private static int[][][] tileFlags;
	private static int[][][] colorMap = new int[ 16 ][][];
	public static short[][][] segments;
	public static int[] segmentDirs;
	private static short[][] edgeRecords = new short[ 30 ][ 6 ];
	private static Point[][][][] entityGrid;
	private static byte mapWidth;
	private static byte mapHeight;
	private static byte blockCount;
	public static byte lastInput;
	private static int edgeRecordCount = 0;

	static {
		byte[] defaultFlags = { -1, -1, -1, -1, -1 };
	}

	// Enters the given game state and sets up what it needs.
	static void handleState(int state)
	  {
	    int i;
	    // Codes with no case of their own, such as 107, 108, 110 and 111, reach default and change
	    // nothing.
	    switch (state)
	    {
	    // Full level setup. unloadAll drops the previous image set, every needed id is requested,
	    // and commit(true) is called only after the last load, so prepareHud runs against the
	    // committed set.
	    case 101:
	      animEnabled = false;

	      pulse = 0;
	      activeCount = 0;
	      musicOn = false;
	      lastState = -1;
	      // A fresh array keeps edge records from the previous level from carrying over.
	      edgeRecords = new short[30][6];

	      // State 112 subtracts this start time from the current time to fill elapsedMillis.
	      levelStartTime = System.currentTimeMillis();
	      minDist = 0;

	      PlayerData.levelFlags[PlayerData.currentLevel] = 1;

	      ImageCache.unloadAll();
	      ImageCache.load(85);
	      ImageCache.load(84);
	      ImageCache.load(83);
	      ImageCache.load(1);

	      ImageCache.load(48);

	      ImageCache.load(2);

	      ImageCache.load(49);

	      ImageCache.load(71);

	      // World 0 loads no world-specific images, world 1 loads four, and worlds 2 to 4 load two
	      // each.
	      if (worldIndex == 1)
	      {
	        ImageCache.load(86);
	        ImageCache.load(87);

	        ImageCache.load(94);
	        ImageCache.load(95);
	      }
	      else if (worldIndex == 2)
	      {
	        ImageCache.load(88);
	        ImageCache.load(89);
	      }
	      else if (worldIndex == 3)
	      {
	        ImageCache.load(90);
	        ImageCache.load(91);
	      }
	      else if (worldIndex == 4)
	      {
	        ImageCache.load(92);
	        ImageCache.load(93);
	      }

	      if (GameState.bonusImageEnabled)
	      {
	        ImageCache.load(102);

	      }

	      // Image ids start at 3 + worldIndex * 8; for example, world 2 with a holeImageCount of 3
	      // loads 19, 20 and 21.
	      for (i = 0; i < holeImageCount; i++)
	      {
	        ImageCache.load(3 + (worldIndex << 3) + i);
	      }

	      ImageCache.load(81);

	      ImageCache.load(82);

	      // For a character in 0..3 this loads ids 73..76 and 77..80, the same pair that is passed
	      // to SpriteLayer below.
	      ImageCache.load(73 + PlayerData.character);

	      ImageCache.load(77 + PlayerData.character);

	      ImageCache.commit(true);
	      prepareHud();

	      for (i = 0; i < activePaths.length; i++)
	      {
	        activePaths[i] = characterAssetPaths[i][PlayerData.character];
	      }

	      // Places the body layer at (120, 200); the last argument is 2 for character 1 and 1 for
	      // every other character.
	      bodySprite = new unnamed.SpriteLayer(0, new int[]{73 + PlayerData.character, 77 + PlayerData.character}, activePaths, 120, 200, PlayerData.character == 1 ? 2 : 1);

	      // Only character 1 gets a second layer, headSprite, which is built from column 1 of both
	      // path rows.
	      if (PlayerData.character == 1)
	      {
	        for (i = 0; i < activePaths.length; i++)
	        {
	          activePaths[i] = characterAssetPaths[i][1];
	        }
	        headSprite = new unnamed.SpriteLayer(1, new int[]{73 + PlayerData.character, 77 + PlayerData.character}, activePaths, 120, 200, 2);

	      }

	      // After the sound slots are reset and ids 0 to 5 are loaded, the current sound is
	      // stopped and sound 4 + worldIndex is started with its loop flag set, so world 0 plays
	      // id 4 and world 3 plays id 7.
	      SoundManager.reset();

	      SoundManager.load((byte)0);

	      SoundManager.load((byte)1);

	      SoundManager.load((byte)2);
	      SoundManager.load((byte)4);

	      SoundManager.load((byte)3);
	      SoundManager.load((byte)5);

	      SoundManager.stop();

	      SoundManager.play((byte)(4 + worldIndex), true, 250);

	      // Per-level counters are cleared before loadStage and loadLevel run, so those calls
	      // start from zero.
	      cameraX2 = 0;
	      cameraY2 = 0;
	      lastState2 = 0;
	      idleCounter = 0;
	      anchorY = 0;
	      coinCount = 0;
	      idleTimer = 0;
	      aimActive = false;
	      score = 0;
	      earnedCash = 0;
	      timer = 0;
	      // For example, cash 120 gives the label "120 $".
	      PlayerData.cashLabel = new StringBuffer().append(PlayerData.cash).append(" ").append("$").toString();

	      // Clearing the sprites first means every entity spawned by loadStage and loadLevel
	      // starts a new list.
	      SpriteManager.clear();
	      loadStage();

	      loadLevel();

	      for (i = 0; i < 4; i++)
	      {
	        finishedFlags[i] = false;
	      }
	      // The title combines the world name, " / ", the level label and the 1-based level
	      // number; for example, levelIndex 4 shows 5.
	      nameBuffer = new StringBuffer().append(Cursor.texts[28 + worldIndex]).append(" / ").append(Cursor.texts[101]).append(": ").append(levelIndex + 1).toString();

	      // Falls back to the short title when the full one does not fit
	      int textW;
	      // The width plus 10 pixels must fit within arenaWidth - 7, or the world name is dropped
	      // and only the level label and number remain.
	      if ((textW = 10 + ProgressCalc.textWidth(0, nameBuffer)) > arenaWidth - 7)
	      {
	        nameBuffer = new StringBuffer().append(Cursor.texts[101]).append(": ").append(levelIndex + 1).toString();
	      }

	      // Setup ends by requesting state 102, which positions play, and by flagging a full
	      // redraw.
	      GameState.setState(102);
	      Cursor.redrawAll = true;
	      break;

	    case 102:
	      // The starting heading comes from entry 3 of the level's info row, and resetPlay runs
	      // after it is set.
	      heading = BaseScreen.levelInfo[worldIndex][levelIndex][3];
	      resetPlay();

	      if (PlayerData.character == 1)
	      {
	        smoothHeading = heading;
	        // The camera entity spawns half a panel width to the right of the actor, half a panel
	        // height higher, and 256 above it in z.
	        cameraEntity = SpriteManager.spawn(-2, -2, SpriteManager.posX(actorIndex) + (panelWidth >> 1), SpriteManager.posY(actorIndex) - (panelHeight >> 1), SpriteManager.posZ(actorIndex) + 256, 5, 1);

	        int column = columnForX(smoothHeading);

	        // The animation id is 53 + frameOffsets[frameIndex] + column * frameStride; for
	        // example, frameIndex 0, column 2 and frameStride 6 give 65.
	        headSprite.setAnimation(53 + frameOffsets[frameIndex] + column * frameStride);
	      }

	      animPhase = 0;
	      // Both of these are reset every time state 102 is entered, not only on the first entry.
	      spinAngle = 400;

	      sliderValue = 50;
	      break;

	    case 103:
	      // Restarts play without reloading anything, clearing the frame index and the bounce
	      // count.
	      resetPlay();
	      frameIndex = 0;
	      bounceCount = 0;
	      break;

	    case 104:
	      GameState.resetKeys();
	      // Gives the opposite heading: 90 becomes 270 and 300 becomes 120, and any heading in
	      // 0..359 stays in that range.
	      heading2 = ((heading + 180) % 360);
	      break;

	    case 105:
	      GameState.resetKeys();
	      break;

	    case 106:
	      fadeStep = 0;
	      fadeLevel = 0;
	      aimActive = false;
	      break;

	    case 109:
	      // ignoreInput is set true at the end of this block, so entering 109 again while it is
	      // still set records nothing.
	      if (!ignoreInput)
	      {
	        timer = 0;

	        // Integer division: fadeLevel 32 gives 1 + 224 / 64 = 4, and fadeLevel 64 gives 8.
	        int level = 1 + 7 * fadeLevel / 64;

	        for (int j = 0; j < 3; j++)
	        {
	          int amp = GameState.random(level);

	          // The three base angles are 0, 64 and 128, each moved by up to 16 steps; for
	          // example, j = 1 with an offset of -10 gives 64 + 502 = 566, which indexes entry 54
	          // after % 512.
	          int angle = (j << 6) + (GameState.randomBetween(-16, 16) + 512) % 512;

	          // Multiplication binds tighter than >>, so the product is shifted down by 16 bits;
	          // the second particle in each pair is fired with the negated offsets.
	          int dx = amp * ImageCache.sinTable[(angle % 512)] >> 16;
	          int dy = amp * ImageCache.sinTable[((angle + 127) % 512)] >> 16;

	          SpriteManager.spawnParticle(SpriteManager.posX(actorIndex), SpriteManager.posY(actorIndex), SpriteManager.posZ(actorIndex), dx, dy, (byte)5, GameState.random(8));

	          SpriteManager.spawnParticle(SpriteManager.posX(actorIndex), SpriteManager.posY(actorIndex), SpriteManager.posZ(actorIndex), -dx, -dy, (byte)5, GameState.random(8));
	        }

	        idleTimer = (fadeLevel << 8);

	        // animState is 1 when entity field 2 is a multiple of 512 and 3 otherwise, and it is
	        // replaced by 4, with animStep reset, when lastState is 3.
	        animState = (SpriteManager.entities[actorIndex][2] % 512 == 0 ? 1 : 3);
	        if (lastState == 3)
	        {
	          animStep = 0;
	          animState = 4;
	        }
	        // score counts this hole's strokes and totalStrokes the lifetime total. The milestone
	        // tests use equality, so each achievement fires only on the stroke that lands exactly
	        // on its milestone.
	        score += 1;
	        PlayerData.totalStrokes += 1;
	        needsRedraw = true;
	        if (PlayerData.totalStrokes == MenuScreens.strokeMilestones[0])
	        {
	          GameState.unlockAchievement(0);
	        }
	        else if (PlayerData.totalStrokes == MenuScreens.strokeMilestones[1])
	        {
	          GameState.unlockAchievement(1);
	        }
	        else if (PlayerData.totalStrokes == MenuScreens.strokeMilestones[2])
	        {
	          GameState.unlockAchievement(2);
	        }

	        // Saves the actor's position at the moment of the stroke.
	        spawnX = SpriteManager.posX(actorIndex);
	        spawnY = SpriteManager.posY(actorIndex);
	        spawnZ = SpriteManager.posZ(actorIndex);

	        GameState.vibrate(50);
	        addCash(SpriteManager.screenX(mapSpriteId), SpriteManager.screenY(mapSpriteId), 1, -1);

	        ignoreInput = true;
	      }

	      break;

	    case 112:
	      // Hole finished. The hole milestones use separate ifs, so each one is checked
	      // independently against holesPlayed.
	      PlayerData.holesPlayed += 1;
	      if (PlayerData.holesPlayed == MenuScreens.holeMilestones[0])
	      {
	        GameState.unlockAchievement(3);
	      }
	      if (PlayerData.holesPlayed == MenuScreens.holeMilestones[1])
	      {
	        GameState.unlockAchievement(4);
	      }
	      if (PlayerData.holesPlayed == MenuScreens.holeMilestones[2])
	      {
	        GameState.unlockAchievement(5);
	      }

	      // Finishing the hole in a single stroke unlocks achievement 6.
	      if (score == 1)
	      {
	        GameState.unlockAchievement(6);
	      }

	      frameIndex = 0;
	      frameOffset = 0;

	      // The gap between the current camera and the map sprite's projected point, measured from
	      // the (120, 200) anchor, is stored shifted left by 9 bits before the camera jumps onto
	      // the actor.
	      camShiftX = (cameraX2 - (120 + SpriteManager.projectX(mapSpriteId)));
	      camShiftY = (cameraY2 - (200 - SpriteManager.projectY(mapSpriteId)));

	      offsetX = (camShiftX << 9);
	      offsetY = (camShiftY << 9);

	      cameraX2 = (120 + SpriteManager.projectX(actorIndex));
	      cameraY2 = (200 - SpriteManager.projectY(actorIndex));

	      int diff;
	      // diff is the stroke count minus par. Below -3 the text shows label 65 followed by the
	      // negative number, and above 2 it adds a "+". For -3..2, scoreCounts[2 - diff] and
	      // labels[65 - diff] are used; par 4 in 3 strokes gives diff -1, scoreCounts[3] and
	      // labels[66].
	      if ((diff = score - BaseScreen.parTable[worldIndex][levelIndex]) < -3)
	      {
	        statusText = new StringBuffer().append(GameState.labels[65]).append(diff).toString();
	      }
	      else if (diff > 2)
	      {
	        statusText = new StringBuffer().append(GameState.labels[65]).append("+").append(diff).toString();
	      }
	      else
	      {
	        PlayerData.scoreCounts[2 - diff] += 1;
	        statusText = GameState.labels[(65 - diff)];
	      }

	      if (bounceCount > 0)
	      {
	        // Pays 5 per bounce, shown at the bounce entity's screen position.
	        addCash(SpriteManager.screenX(bounceEntity), SpriteManager.screenY(bounceEntity), 5 * bounceCount, -1);
	      }

	      elapsedMillis = (System.currentTimeMillis() - levelStartTime);
	      // The bonus is par * 40 in world 0 and par * 25 elsewhere, minus 15 per stroke over par,
	      // and clamped at 0; world 1, par 3, diff 2 gives 75 - 30 = 45.
	      if (worldIndex == 0)
	      {
	        bonusValue = (parTable[worldIndex][levelIndex] * 40);
	      }
	      else
	      {
	        bonusValue = (parTable[worldIndex][levelIndex] * 25);
	      }

	      if ((bonusValue -= diff * 15) < 0)
	      {
	        bonusValue = 0;
	      }

	      GameState.vibrate(50);
	      SoundManager.stop();

	      SoundManager.play((byte)2, false, 0);
	      break;

	    case 113:
	      // Progress is saved before the result layout is shown, and the previous state is
	      // remembered in savedKeyY only when it is 114 or lower.
	      PlayerData.save();
	      setupLayout(spriteRowsA);
	      fadeTimer = 150;

	      if (GameState.previousState <= 114)
	      {
	        savedKeyY = GameState.previousState;
	      }
	      prepareHud();
	      break;

	    case 114:
	      setupLayout(menuItemsA);
	      // returnScreen is updated only for previous states below 114 other than 113.
	      if ((GameState.previousState < 114) && (GameState.previousState != 113))
	      {
	        returnScreen = GameState.previousState;
	      }
	      fadeTimer = 150;
	      break;

	    case 115:
	      fadeTimer = 150;
	      // This state sets no layout; it only restarts the fade and the option cursor.
	      optionIndex = 0;
	      break;

	    case 116:
	      setupLayout(menuItemsC);
	      fadeTimer = 150;

	      break;

	    case 117:
	      setupLayout(menuItemsB);
	      fadeTimer = 150;
	      break;

	    default:
	      break;
	    }

	  }
	
	// Clears the level flags whose entry in buffer is set.
	private static void clearEnabledFlags() {
		// buffer must be assigned before this runs, and it must be no longer than
		// PlayerData.levelFlags, since the same index i is used in both arrays.
		for ( int i = 0; i < buffer.length; ++i ) {
			if ( buffer[i] == 1 ) {
				PlayerData.levelFlags[i] = 0;
			}
		}
	}

}
