/*
 * Holds all state of the level screen in static fields and runs the entry work for each game state
 * through handleEvent. The static initializer fills fixed tables and derives HUD positions from
 * sprite sizes in Resources.spriteInfo. State 101 loads resources, builds the actors and resets
 * counters before switching GameCanvas to state 102, which places the companion and HUD. States
 * 109 and 112 record a move and score the finished level. States 113 to 117 show button sets. The
 * fields are shared by all states, so 101 must run before the states that read the actors or
 * counters.
 */
package com.renrolia.MGCC;

import unnamed.Actor;

/**
 * Every field and method shown is static, so the class holds a single set of screen state that
 * later calls to handleEvent see.
 */
public final class GameScreen extends GameBase {
    private static boolean initialized = false;
    public static int menuSelection;
    /**
     * Built in state 101 from the skin column picked by Progress.playMode and rebuilt each time
     * that state runs.
     */
    public static Actor playerActor;
    /**
     * Created only when Progress.playMode is 1; in other modes it keeps whatever it held before,
     * since state 101 does not reset it.
     */
    public static Actor companionActor;
    /**
     * Row 0 of portraitPaths takes the form "/" + first skin prefix + "_" + file name.
     */
    private static final String assetPrefix = new StringBuffer().append(GameBase.skinPrefixes[0]).append("_").toString();
    /**
     * Same prefix form as assetPrefix but from the second skin prefix, used by row 1 of
     * portraitPaths.
     */
    private static final String characterDirB = new StringBuffer().append(GameBase.skinPrefixes[1]).append("_").toString();
    // Animation files of both actors, one row per skin set
    private static final String[][] portraitPaths = {{new StringBuffer().append("/").append(GameScreen.assetPrefix)
            .append("woman.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefix).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefix).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefix).append("astronaut.anu").toString()},
            {new StringBuffer().append("/").append(GameScreen.characterDirB).append("woman.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.characterDirB).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.characterDirB).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.characterDirB).append("astronaut.anu").toString()}};
    /**
     * Two-entry buffer handed to the Actor constructor. State 101 refills it for the companion
     * after playerActor has been built, so the same array object is given to both actors with
     * different contents at each call.
     */
    private static String[] actorAnimPaths = new String[2];
    private static int offsetX;
    private static int offsetY;
    private static int deltaX;
    private static int deltaY;
    /**
     * Result line built in state 112 from the over-par count.
     */
    private static String pendingMessage = "";
    /**
     * Together with levelIndex it selects rows of GameBase.levelPars and levelStarts. It also
     * picks which world-specific resources and music track state 101 loads.
     */
    static int worldIndex;
    /**
     * Zero-based; the header shows levelIndex + 1, so level 0 reads as 1.
     */
    static int levelIndex;
    public static int counter;
    private static int drawX;
    private static int frameIndex;
    private static int idleTicks;
    private static int previousState;
    private static int savedState;
    private static final short[] directionCodes = {-1, -1, 24, 20, -1};
    private static final short[] keyCodesAlt = {-1, -1, -1, -1};
    private static int carSlot;
    private static int attackerIndex;
    /**
     * Each inner array is one group of button ids handed to showButtons when state 113 is entered.
     */
    private static short[][] pauseMenuButtons = {{80}, {79}, {78}, {77}};
    private static byte[] markedSlots;
    /**
     * Button groups shown on entering state 114. The third group holds four ids and the fourth
     * holds two.
     */
    private static short[][] submenuButtons = {{73}, {166}, {9, 10, 11, 12}, {6, 7}, {49}};
    /**
     * Button groups for state 117.
     */
    private static short[][] confirmButtons = {{7}, {6}};
    /**
     * Button groups for state 116.
     */
    private static short[][] resultButtons = {{73}, {49}};
    private static short[][] extraButtons;
    private static int stepSize;
    private static int maxStep;
    private static int minStep;
    private static int holdTimer;
    private static int startAngle;
    private static int reverseAngle;
    private static int turnTimer;
    private static int turnDelta;
    private static int companionAngle;
    private static int companionTimer;
    private static int companionDelta;
    /**
     * Node index the player is at. Read through World for coordinates in states 102, 109 and 112.
     */
    static int currentNode;
    /**
     * Node the player came from. State 109 spawns its effect at this node's screen position, and
     * state 112 measures the camera shift from it.
     */
    static int previousNode;
    private static int markerObject;
    private static int[][] overlayColors;
    /**
     * Node at whose screen position state 112 spawns the bounce reward effect.
     */
    private static int bonusNode;
    static int[] sharedValues;
    static int pageIndex;
    /**
     * Strokes used on this level. Reset in state 101, raised in state 109, and compared with par
     * in state 112.
     */
    private static int moveCount;
    private static int stepTimer;
    private static int levelBonus;
    private static int bonusDisplay;
    private static long startMillis;
    private static long elapsedMillis;
    private static int frameTimer;
    private static int[][] particles;
    private static int[] effectState;
    public static int cursorRow;
    public static int cursorColumn;
    private static int markerWidth;
    private static int markerHeight;
    static int anchorX;
    static int anchorY;
    private static int targetX;
    private static int targetY;
    private static int[] bounds;
    /**
     * Set to 90 on entering each menu state from 113 to 117.
     */
    private static int transitionTimer;
    private static int panelY;
    private static int contactType;
    private static boolean paused;
    private static int popupDrift;
    private static short[][] actionCodes;
    private static int[] colorPalette;
    public static int chooseIndex;
    private static int[][] popupData;
    private static boolean[] popupActive;
    private static String[] popupTexts;
    private static final int[] boardSize;
    /**
     * Set by integer division in the initializer: 1792 / 3 gives 597, with the fraction dropped.
     */
    private static final int fadeStep;
    private static int fadeLevel;
    static int score;
    static int bonusScore;
    public static int stageVariant;
    private static int cellX;
    private static int cellY;
    private static int cellCol;
    private static int cellRow;
    private static int savedCol;
    private static int savedRow;
    private static int clipLeft;
    private static int clipTop;
    private static int clipRight;
    private static int clipBottom;
    static int selectedSlot;
    private static int holdTicks;
    private static boolean levelOver;
    static boolean lockInput;
    private static byte[] worldFlags;
    private static boolean animationEnabled;
    private static int resultTimer;
    private static int collectedCount;
    private static byte[][][] savedRecords;
    private static int[] hiscores;
    private static int comboTimer;
    private static int animTick;
    private static int resetTimer;
    private static int colTicks;
    private static int idleTimer;
    private static int prevZ;
    private static int bounceCount;
    private static int layoutMode;
    private static int cornerState;
    private static boolean jumping;
    /**
     * Guards state 109 so a move is counted only once per shot. It is set at the end of that case
     * and is not cleared in this code.
     */
    private static boolean targetReached;
    private static int hintTimer;
    private static int animFrame;
    private static int hintCount;
    private static int interpY;
    private static int interpZ;
    private static final byte[] offsetTable;
    private static final byte[] slotCodesB;
    private static final byte[] defaultFacings;
    private static int framesPerDirection;
    private static int angleOffset;
    private static final byte[] frameLimits;
    private static final byte[] frameDivisors;
    private static int effectX;
    private static int effectY;
    private static int[][] trailPoints;
    private static int scrollPos;
    private static int goalX;
    private static int goalY;
    private static int goalZ;
    private static boolean zooming;
    public static final int panelWidth;
    public static final int panelHeight;
    private static final int panelInset;
    private static final int iconSize;
    private static final int iconX;
    private static final int iconY;
    private static final int iconInnerX;
    private static final int iconInnerY;
    private static final int iconInnerSize;
    private static int panelOffset;
    private static String levelTitle;
    private static final int bottomBarY;
    private static int bottomBarOffset;
    private static final int borderWidth;
    private static final int barHeight;
    private static final int barY;
    private static int[] gradientColors;
    private static final int[] powerSteps;
    /**
     * Shot strength; state 109 turns it into scrollPos as power * 256.
     */
    private static int power;
    private static int powerDirection;
    public static boolean needsRedraw;
    private static boolean hudDirty;
    private static final int timerX;
    private static final int timerY;
    private static int blinkCounter;
    private static boolean showLeftArrow;
    private static boolean showRightArrow;
    private static final int[] statusColors;
    private static int statusIndex;
    private static final boolean hasLeftIcon;
    private static final boolean hasRightIcon;
    private static final boolean hasCenterIcon;
    private static final boolean hasBackIcon;
    private static final int leftIconWidth;
    private static final int leftIconHeight;
    private static final int rightIconWidth;
    private static final int rightIconHeight;
    private static final int rightIconX;
    private static final int centerIconWidth;
    private static final int centerIconHeight;
    private static final int centerIconX;
    private static final int backIconHeight;
    private static final int backIconWidth;
    private static final int backIconX;
    private static final int backIconY;
    private static byte[] standAnims;
    private static byte[] walkAnims;
    private static byte[] runAnims;
    private static byte[] jumpAnims;
    private static byte[] fallAnims;
    private static byte[] landAnims;
    private static byte[] pushAnims;
    private static byte[] hitAnims;
    private static byte[] winAnims;
    private static byte[] loseAnims;
    private static byte[] waitAnims;
    private static byte[] turnAnims;
    private static byte[] swingAnims;
    private static byte[] aimAnims;
    private static byte[] throwAnims;
    private static byte[] celebrateAnims;
    private static byte[] sadAnims;
    private static byte[] startAnims;
    private static byte[] stopAnims;
    private static byte[] dizzyAnims;
    private static byte[] upArrowAnims;
    private static byte[] rightArrowAnims;
    private static byte[] downArrowAnims;
    private static byte[] leftArrowAnims;
    private static byte[] effectAnims;
    private static byte[] trailAnims;
    private static byte[] impactAnims;
    private static byte[][] bonusAnims;
    private static byte[][] hazardAnims;
    private static byte[] loadedFlags;
    private static int[][][] pathPoints;
    private static int[][][] segmentPoints;
    public static short[][][] levelLayouts;
    public static int[] layoutSizes;
    private static short[][] objectRecords;
    private static Vertex[][][][] vertexGrid;
    private static byte gridCols;
    private static byte gridRows;
    private static byte gridLayers;
    public static byte activeCursor;
    private static int lastTick;

    static {
        byte[] emptySlots = {-1, -1, -1, -1, -1};
        stepSize = 6;
        maxStep = 12;
        minStep = 3;
        holdTimer = 0;
        startAngle = 0;
        turnTimer = 0;
        turnDelta = 0;
        companionAngle = 0;
        companionTimer = 0;
        companionDelta = 0;
        overlayColors = new int[][]{{-2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502,
                -2008384502},
                {-2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977},
                {-2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643},
                {-2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502},
                {-2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977}};
        moveCount = 0;
        stepTimer = 0;
        levelBonus = 0;
        bonusDisplay = 0;
        startMillis = 0L;
        elapsedMillis = 0L;
        frameTimer = 0;
        // Fixed pool of 32 records of six ints each; nothing here grows it.
        particles = new int[32][6];
        cursorRow = 0;
        cursorColumn = 0;
        anchorX = 0;
        anchorY = 0;
        bounds = new int[4];
        contactType = -1;
        paused = false;
        actionCodes = new short[][]{{167}, {168}, {169}, {0}, {178}};
        colorPalette = new int[]{-10619912, -129, -12517278, -13800806, -5570561};
        chooseIndex = 0;
        popupData = new int[4][7];
        popupActive = new boolean[4];
        popupTexts = new String[4];
        boardSize = new int[]{3, 15, 3};
        // It must follow the assignment of boardSize, or boardSize would still be null and the
        // division would throw during class initialization.
        fadeStep = 1792 / boardSize[0];
        score = 0;
        bonusScore = 0;
        cellX = 0;
        cellY = 0;
        selectedSlot = -1;
        holdTicks = 0;
        levelOver = false;
        lockInput = false;
        worldFlags = new byte[]{0, 0, 1, 1, 1};
        animationEnabled = false;
        collectedCount = 0;
        savedRecords = new byte[4][9][6];
        hiscores = new int[]{-1, -1, -1, -1, -1, -1};
        comboTimer = 0;
        animTick = 0;
        offsetTable = new byte[]{0, 1, 2, 3, 4, 5};
        slotCodesB = new byte[]{3, 4, 3, 3};
        defaultFacings = new byte[]{5, 6, 5, 5};
        frameLimits = new byte[]{3, 5, 14, 5};
        frameDivisors = new byte[]{4, 4, 4, 4};
        trailPoints = new int[15][3];
        scrollPos = 0;
        goalX = 0;
        goalY = 0;
        goalZ = 0;
        zooming = false;
        // Column 3 of a spriteInfo row is read as a width and column 4 as a height throughout the
        // initializer. Entry 73 is read without a guard, so it must already be loaded when this
        // class first initializes.
        panelWidth = Resources.spriteInfo[73][3];
        panelHeight = Resources.spriteInfo[73][4];
        // Width minus its sixteenth part taken from a third. For example, with width 48 this gives
        // 16 - 3 = 13.
        panelInset = panelWidth / 3 - panelWidth / 16;
        // Read from the same sprite entry and column as panelWidth, so both hold the same value.
        iconSize = Resources.spriteInfo[73][3];
        // Right-aligns the icon 10 px from the right edge of a 320 px wide screen. For example,
        // with size 48 it is 262.
        iconX = 320 - iconSize - 10;
        // Both halves come from the same width value, so this expression comes out as 0.
        iconY = (panelWidth >> 1) - (iconSize >> 1);
        iconInnerX = iconX + (iconSize >> 4);
        iconInnerY = iconY + (iconSize >> 4);
        iconInnerSize = iconSize - (iconSize >> 4 << 1);
        panelOffset = panelWidth;
        // Measured up from the bottom of a 240 px high screen, then moved 3 px down.
        bottomBarY = 240 - panelHeight + 3;
        // Always evaluates to 1.
        borderWidth = Math.max(1, 0);
        // Gives 15 + 2 = 17 with the border of 1.
        barHeight = 15 + (borderWidth << 1);
        // Centers the bar vertically on the bottom panel and shifts it down by twice the border.
        // For example, with panel height 40: 240 - 20 - 8 + 2 = 214.
        barY = 240 - (panelHeight >> 1) - (barHeight >> 1) + (borderWidth << 1);
        gradientColors = new int[]{-16602574, -13911253, -9775584, -6690281, -4852719, -3016180, -1246457, -460284, -135423,
                -140543, -148478, -812031, -1805566, -3922942, -4718079, -4718078};
        // The five steps are evenly spaced 154 apart, ending at 1024.
        powerSteps = new int[]{408, 562, 716, 870, 1024};
        power = 0;
        powerDirection = 0;
        timerX = panelWidth + 26;
        timerY = 240 - panelHeight;
        statusColors = new int[]{-65536, -12303292};
        statusIndex = 0;
        // Each flag checks the array length before indexing, so a short or sparse spriteInfo gives
        // false instead of an exception. A missing icon then gets zero width and height below, and
        // the positions still compute.
        hasLeftIcon = Resources.spriteInfo.length > 131 && Resources.spriteInfo[131] != null;
        hasRightIcon = Resources.spriteInfo.length > 132 && Resources.spriteInfo[132] != null;
        hasCenterIcon = Resources.spriteInfo.length > 133 && Resources.spriteInfo[133] != null;
        hasBackIcon = Resources.spriteInfo.length > 130 && Resources.spriteInfo[130] != null;
        leftIconWidth = hasLeftIcon ? (int) Resources.spriteInfo[131][3] : 0;
        leftIconHeight = hasLeftIcon ? (int) Resources.spriteInfo[131][4] : 0;
        rightIconWidth = hasRightIcon ? (int) Resources.spriteInfo[132][3] : 0;
        rightIconHeight = hasRightIcon ? (int) Resources.spriteInfo[132][4] : 0;
        // Places the icon 10 px from the left, after the left icon, plus half its own width. For
        // example, with left width 30 and right width 20: 10 + 30 + 10 = 50.
        rightIconX = 10 + leftIconWidth + (rightIconWidth >> 1);
        centerIconWidth = hasCenterIcon ? (int) Resources.spriteInfo[133][3] : 0;
        centerIconHeight = hasCenterIcon ? (int) Resources.spriteInfo[133][4] : 0;
        centerIconX = 10 + leftIconWidth;
        backIconHeight = hasBackIcon ? (int) Resources.spriteInfo[130][4] : 0;
        backIconWidth = hasBackIcon ? (int) Resources.spriteInfo[130][3] : 0;
        // Right-aligned 10 px from the 320 px screen edge. It falls back to 310 when the back icon
        // is absent.
        backIconX = 320 - backIconWidth - 10;
        // Lifted above 153 by a sixth of the icon height. For example, with height 36 this is 147.
        backIconY = 153 - backIconHeight / 6;
        standAnims = new byte[]{16, 21, 21, 21, 21};
        walkAnims = new byte[]{17, 22, 22, 22, 22};
        runAnims = new byte[]{18, 23, 23, 23, 23};
        jumpAnims = new byte[]{19, 24, 24, 24, 24};
        fallAnims = new byte[]{20, 25, 25, 25, 25};
        landAnims = new byte[]{21, 26, 26, 26, 26};
        pushAnims = new byte[]{22, 27, 27, 27, 27};
        hitAnims = new byte[]{23, 28, 28, 28, 28};
        winAnims = new byte[]{24, 33, 33, 33, 33};
        loseAnims = new byte[]{25, 34, 34, 34, 34};
        waitAnims = new byte[]{26, 35, 35, 35, 35};
        turnAnims = new byte[]{27, 36, 36, 36, 36};
        swingAnims = new byte[]{28, 37, 37, 37, 37};
        aimAnims = new byte[]{29, 38, 38, 38, 38};
        throwAnims = new byte[]{30, 39, 39, 39, 39};
        celebrateAnims = new byte[]{31, 40, 40, 40, 40};
        sadAnims = new byte[]{32, 41, 41, 41, 41};
        startAnims = new byte[]{33, 42, 42, 42, 42};
        stopAnims = new byte[]{34, 43, 43, 43, 43};
        dizzyAnims = new byte[]{35, 44, 44, 44, 44};
        upArrowAnims = new byte[]{-1, 68, 68, 68, 64};
        rightArrowAnims = new byte[]{-1, 67, 67, 67, 63};
        downArrowAnims = new byte[]{-1, 66, 66, 66, 62};
        leftArrowAnims = new byte[]{-1, 65, 65, 65, 61};
        effectAnims = new byte[]{-1, 19, 19, 6, 6};
        trailAnims = new byte[]{-1, 51, 52, 61, 57};
        impactAnims = new byte[]{-1, 20, 16, 16, 48};
        bonusAnims = new byte[][]{null, {17, 18}, {18}, {17, 18}, {17, 18}};
        hazardAnims = new byte[][]{null, {20}, {20}, null, {10, 12, 16}};
        loadedFlags = new byte[16];
        segmentPoints = new int[16][][];
        // Thirty records of six shorts; state 101 replaces this array with a fresh one of the same
        // shape.
        objectRecords = new short[30][6];
        lastTick = 0;
    }

    // Runs the entry work for the given game state.
    static void handleEvent(int eventId) {
        // Most cases return at once. Case 109 when targetReached is already true, case 116 and
        // unknown ids leave through the break and do nothing more.
        switch (eventId) {
            case 101:
                {
                    // Per-level counters are cleared before any loading so that the new level
                    // starts from zero.
                    animationEnabled = false;
                    holdTicks = 0;
                    frameTimer = 0;
                    levelOver = false;
                    contactType = -1;
                    objectRecords = new short[30][6];
                    // Start time of the level; state 112 subtracts it to get elapsedMillis.
                    startMillis = System.currentTimeMillis();
                    resultTimer = 0;
                    Progress.flags[Progress.currentFlag] = 1;
                    // Everything loaded before is dropped first. Then the fixed set, the
                    // world-specific set, the tile set and the mode-specific pair are requested,
                    // and finishLoading(true) is called before refreshLayout and the actors use
                    // them.
                    Resources.unloadAll();
                    Resources.load(85);
                    Resources.load(84);
                    Resources.load(83);
                    Resources.load(1);
                    Resources.load(48);
                    Resources.load(2);
                    // World 0 and any other value outside 1 to 4 load no extra world resources.
                    if (worldIndex == 1) {
                        Resources.load(86);
                        Resources.load(87);
                        Resources.load(94);
                        Resources.load(95);
                    } else if (worldIndex == 2) {
                        Resources.load(88);
                        Resources.load(89);
                    } else if (worldIndex == 3) {
                        Resources.load(90);
                        Resources.load(91);
                    } else if (worldIndex == 4) {
                        Resources.load(92);
                        Resources.load(93);
                    }
                    if (GameCanvas.touchEnabled) {
                        Resources.load(102);
                    }
                    // Tile resource ids are 3 + worldIndex * 8 + i. For example, world 2 starts at
                    // 19 and counts up tileSetSize entries.
                    for (int i = 0; i < tileSetSize; i++) {
                        Resources.load(3 + (worldIndex << 3) + i);
                    }
                    Resources.load(81);
                    Resources.load(82);
                    // These two ids depend on playMode and are the same pair passed to both Actor
                    // constructors below.
                    Resources.load(73 + Progress.playMode);
                    Resources.load(77 + Progress.playMode);
                    Resources.finishLoading(true);
                    refreshLayout();
                    // Takes the playMode column of each skin row, so mode 2 uses the barbarian
                    // files of both rows.
                    for (int i = 0; i < actorAnimPaths.length; i++) {
                        actorAnimPaths[i] = portraitPaths[i][Progress.playMode];
                    }
                    // The actor starts at 160,120, the middle of the 320 by 240 screen. Its last
                    // argument is 2 in mode 1 and 1 otherwise.
                    playerActor = new Actor(0, new int[]{73 + Progress.playMode, 77 + Progress.playMode}, actorAnimPaths, 160, 120, Progress.playMode == 1 ? 2 : 1);
                    if (Progress.playMode == 1) {
                        // The companion always uses column 1 of both rows, whatever the player's
                        // column was.
                        for (int i = 0; i < actorAnimPaths.length; i++) {
                            actorAnimPaths[i] = portraitPaths[i][1];
                        }
                        companionActor = new Actor(1, new int[]{73 + Progress.playMode, 77 + Progress.playMode}, actorAnimPaths, 160, 120, 2);
                    }
                    // Sounds 0 to 5 are loaded, any playing sound is stopped, and the world's
                    // track 4 + worldIndex starts looping.
                    Sound.init();
                    Sound.load((byte) 0);
                    Sound.load((byte) 1);
                    Sound.load((byte) 2);
                    Sound.load((byte) 4);
                    Sound.load((byte) 3);
                    Sound.load((byte) 5);
                    Sound.stop();
                    Sound.play((byte) (4 + worldIndex), true, 250);
                    // Camera anchor, scores and scroll state are reset here, before World.reset,
                    // initLevelObjects and resetPlayer build the new level.
                    anchorX = 0;
                    anchorY = 0;
                    score = 0;
                    bonusScore = 0;
                    cellX = 0;
                    cellY = 0;
                    scrollPos = 0;
                    zooming = false;
                    moveCount = 0;
                    stepTimer = 0;
                    hintTimer = 0;
                    Progress.moneyLabel = new StringBuffer().append(Progress.money).append(" ").append("$").toString();
                    World.reset();
                    initLevelObjects();
                    resetPlayer();
                    // All four popup slots start hidden; popupActive has exactly four entries.
                    for (int i = 0; i < 4; i++) {
                        popupActive[i] = false;
                    }
                    // Header reads world name, " / ", the level label, ": " and the one-based
                    // level number.
                    levelTitle = new StringBuffer().append(Display.texts[28 + worldIndex]).append(" / ").append(Display.texts[101]).append(": ")
                            .append(levelIndex + 1).toString();
                    int titleWidth;
                    // titleWidth is 13 plus the font-0 width of the full header. totalWidth adds
                    // the width of the move and par line, prefixed with "ww". If the sum exceeds
                    // iconX - 10 (252 when iconX is 262), the header is shortened.
                    int totalWidth;
                    // Falls back to the short title when the full header does not fit
                    if ((totalWidth = (titleWidth = 13 + Font.stringWidth(0,
                            new StringBuffer().append(Display.texts[28 + worldIndex]).append(" / ").append(Display.texts[101]).append(": ")
                            .append(levelIndex + 1).toString())) + Font.stringWidth(0,
                            new StringBuffer().append("ww").append(Display.texts[168]).append(": ").append(moveCount).append(" / ")
                            .append(Display.texts[65]).append(": ").append(levelPars[worldIndex][levelIndex]).toString())) > iconX - 10) {
                        // The short form keeps only the level label and number and drops the world
                        // name.
                        levelTitle = new StringBuffer().append(Display.texts[101]).append(": ").append(levelIndex + 1).toString();
                    }
                    // Setup ends by moving the canvas on to state 102 and requesting a full
                    // repaint.
                    GameCanvas.setState(102);
                    Display.repaintAll = true;
                    return;
                }
            case 102:
                // Column 3 of the level start record gives the initial aim angle.
                startAngle = GameBase.levelStarts[worldIndex][levelIndex][3];
                prepareRound();
                if (Progress.playMode == 1) {
                    companionAngle = startAngle;
                    // Marker sits half its width right of the current node and half its height
                    // above it, raised 256 in z.
                    markerObject = World.addObject(-2, -2, World.getX(currentNode) + (markerWidth >> 1), World.getY(currentNode) - (markerHeight >> 1), World.getZ(currentNode) + 256, 5, 1);
                    int direction = angleToDirection(companionAngle);
                    // Frame id is 53 + offsetTable[frameIndex] + direction * framesPerDirection.
                    // For example, with frameIndex 0, direction 2 and 8 frames per direction: 53 +
                    // 0 + 16 = 69. offsetTable maps 0..5 to itself, so frameIndex must stay within
                    // 0..5.
                    companionActor.setAnimation(53 + offsetTable[frameIndex] + direction * framesPerDirection);
                }
                counter = 0;
                // The panel starts at y 240, the bottom screen edge, with its offset set to the
                // full panel width.
                panelY = 240;
                panelOffset = panelWidth;
                return;
            case 103:
                prepareRound();
                needsRedraw = true;
                hudDirty = true;
                counter = 0;
                frameIndex = 0;
                bounceCount = 0;
                return;
            case 104:
                GameCanvas.resetKeys();
                // Angle opposite the start direction. For example, 270 gives 90; starting angles
                // from 0 to 359 stay in that range.
                reverseAngle = (startAngle + 180) % 360;
                return;
            case 105:
                GameCanvas.resetKeys();
                return;
            case 106:
                powerDirection = 0;
                power = 0;
                zooming = false;
                return;
            case 109:
                if (!targetReached) {
                    hintTimer = 0;
                    // Power is scaled by 256 into scrollPos.
                    scrollPos = power << 8;
                    // Layout mode 1 is used when the node's third value is a multiple of 512, for
                    // example 1024, and 3 otherwise, for example 1100. A contact type of 3
                    // overrides this to 4 and restarts animFrame.
                    layoutMode = World.objects[currentNode][2] % 512 == 0 ? 1 : 3;
                    if (contactType == 3) {
                        animFrame = 0;
                        layoutMode = 4;
                    }
                    moveCount++;
                    Progress.totalGoals++;
                    needsRedraw = true;
                    // totalGoals rises by one per move, so each threshold matches exactly once as
                    // the count passes it. The else-if chain unlocks at most one of these per
                    // move.
                    if (Progress.totalGoals == Goals.moveGoals[0]) {
                        GameCanvas.unlockAchievement(0);
                    } else if (Progress.totalGoals == Goals.moveGoals[1]) {
                        GameCanvas.unlockAchievement(1);
                    } else if (Progress.totalGoals == Goals.moveGoals[2]) {
                        GameCanvas.unlockAchievement(2);
                    }
                    goalX = World.getX(currentNode);
                    goalY = World.getY(currentNode);
                    goalZ = World.getZ(currentNode);
                    Sound.playEffect((byte) 3);
                    GameCanvas.vibrate(50);
                    // Effect appears at the screen position of the node the shot left from.
                    spawnEffect(World.screenX(previousNode), World.screenY(previousNode), 1, -1);
                    targetReached = true;
                    return;
                }
                break;
            case 112:
                {
                    // levelsCompleted is raised once, then checked against all three thresholds
                    // with separate ifs. The one-move check below unlocks achievement 6 for a
                    // finish in a single stroke.
                    if (++Progress.levelsCompleted == Goals.levelGoals[0]) {
                        GameCanvas.unlockAchievement(3);
                    }
                    if (Progress.levelsCompleted == Goals.levelGoals[1]) {
                        GameCanvas.unlockAchievement(4);
                    }
                    if (Progress.levelsCompleted == Goals.levelGoals[2]) {
                        GameCanvas.unlockAchievement(5);
                    }
                    if (moveCount == 1) {
                        GameCanvas.unlockAchievement(6);
                    }
                    frameIndex = 0;
                    drawX = 0;
                    // Deltas are taken from the old anchor before it is moved to the current node,
                    // then scaled by 512. For example, anchorX 200 and viewX 10 give deltaX 30 and
                    // offsetX 15360.
                    deltaX = anchorX - (160 + World.viewX(previousNode));
                    deltaY = anchorY - (120 - World.viewY(previousNode));
                    offsetX = deltaX << 9;
                    offsetY = deltaY << 9;
                    anchorX = 160 + World.viewX(currentNode);
                    anchorY = 120 - World.viewY(currentNode);
                    int overPar;
                    // overPar is moves minus par. Below -3 or above 2, the number is shown after
                    // strings[65], and "+" is added for positive values. From -3 to 2,
                    // ratingCounts[2 - overPar] is raised and strings[65 - overPar] is used. For
                    // example, par 4 in 3 moves gives overPar -1, ratingCounts[3] and strings[66].
                    if ((overPar = moveCount - GameBase.levelPars[worldIndex][levelIndex]) < -3) {
                        pendingMessage = new StringBuffer().append(GameCanvas.strings[65]).append(overPar).toString();
                    } else if (overPar > 2) {
                        pendingMessage = new StringBuffer().append(GameCanvas.strings[65]).append("+").append(overPar).toString();
                    } else {
                        Progress.ratingCounts[2 - overPar]++;
                        pendingMessage = GameCanvas.strings[65 - overPar];
                    }
                    // The reward effect is sized 5 per bounce and is skipped when there were no
                    // bounces.
                    if (bounceCount > 0) {
                        spawnEffect(World.screenX(bonusNode), World.screenY(bonusNode), 5 * bounceCount, -1);
                    }
                    elapsedMillis = System.currentTimeMillis() - startMillis;
                    // The bonus is par times 40 in world 0 and par times 25 elsewhere, minus 15
                    // per stroke over par, and never below 0. For example, world 1 with par 4 in 6
                    // moves gives 100 - 30 = 70; one under par adds 15.
                    if (worldIndex == 0) {
                        levelBonus = levelPars[worldIndex][levelIndex] * 40;
                    } else {
                        levelBonus = levelPars[worldIndex][levelIndex] * 25;
                    }
                    if ((levelBonus -= overPar * 15) < 0) {
                        levelBonus = 0;
                    }
                    GameCanvas.vibrate(50);
                    // Level music stops and sound 2 plays once without looping.
                    Sound.stop();
                    Sound.play((byte) 2, false, 0);
                    Sound.playEffect((byte) 5);
                    return;
                }
            case 113:
                // Progress is saved each time the pause menu opens.
                Progress.save();
                showButtons(pauseMenuButtons);
                transitionTimer = 90;
                // The state is remembered only when it is 114 or below, so reopening from a higher
                // menu state keeps the earlier value.
                if (GameCanvas.state <= 114) {
                    savedState = GameCanvas.state;
                }
                refreshLayout();
                return;
            case 114:
                showButtons(submenuButtons);
                // Only play states below 114, other than the pause state 113, are remembered as
                // the state to return to.
                if (GameCanvas.state < 114 && GameCanvas.state != 113) {
                    previousState = GameCanvas.state;
                }
                transitionTimer = 90;
                return;
            case 115:
                transitionTimer = 90;
                // The chooser selection restarts at the first entry each time.
                chooseIndex = 0;
                return;
            case 116:
                showButtons(resultButtons);
                transitionTimer = 90;
                break;
            case 117:
                showButtons(confirmButtons);
                transitionTimer = 90;
                return;
            default:
                break;
        }
    }

    // Clears the progress flag of every slot marked in markedSlots.
    private static void clearMarkedSlots() {
        // markedSlots and Progress.flags share indices, so flags must be at least as long. Only a
        // value of exactly 1 clears a flag; other values leave it as it is.
        for (int i = 0; i < markedSlots.length; i++) {
            if (markedSlots[i] == 1) {
                Progress.flags[i] = 0;
            }
        }
    }
}
