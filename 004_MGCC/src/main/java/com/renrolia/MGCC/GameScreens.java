/*
 * Runs the game's front-end screens, from the splash and language choice through an animated
 * intro, menus, help and list pages, exit and confirm dialogs, character select and name entry.
 * All state is static and shared by the methods. setScreen(screen) loads the image group for a
 * screen and sets up its fields and its Reels layout. updateScreen is the per-tick step,
 * dispatched on Game.currentScreen: it reads input through Game and Reels, advances animations and
 * calls Game.changeScreen. paintScreen draws from the same fields. updateTimers moves the shared
 * background color cycle, clouds, bird and plane that paintBackground and paintFlyers draw.
 */
package com.renrolia.MGCC;

import java.io.IOException;
import unnamed.Graphics;
import unnamed.Picture;

public final class GameScreens
{
    // Direction sequence (up, down, left, right) that unlocks the page counter on the help screen
    private static int[] cycleSteps;

    /**
     * Position reached in cycleSteps on the help screen (9); each correct direction input advances
     * it by one, and reaching the array length (12) sets introDone.
     */
    private static int cycleIndex;

    /**
     * Once true, the help screen shows its page counter, offers the left soft key and lets a
     * confirm input turn to page two. Nothing in this class clears it again.
     */
    public static boolean introDone;

    /**
     * Phase of the name-entry screen (16): 5 slides the name box in, 6 slides it out and returns
     * to character select, and -1 means idle and accepting keys.
     */
    private static int nameStep;

    /**
     * Name of the chosen character, taken from screenNames; setScreen(16) pre-fills nameChars from
     * it, so the character's name starts as the editable text.
     */
    private static String playerName;

    /**
     * Ten-slot name buffer padded with spaces; savedName is built from the whole array, so any
     * trailing spaces stay in it.
     */
    private static char[] nameChars;

    /**
     * Empty until a name is confirmed. The first main-menu entry goes to character select (15)
     * while it is empty and to screen 13 once it is set.
     */
    public static String savedName;

    /**
     * Number of used slots in nameChars, from 0 to 10; the letter being typed is always at index
     * nameLength - 1.
     */
    private static int nameLength;

    /**
     * Time of the last number-key press on the name screen, compared with the next press of the
     * same key to decide between cycling and appending.
     */
    private static long lastKeyTime;

    /**
     * Milliseconds between the current press and lastKeyTime, computed only when the same key is
     * pressed again.
     */
    private static long keyElapsed;

    /**
     * Index into keypadLetters of the key pressed last, or -1 before any press; a different key
     * always starts a new letter.
     */
    private static int lastKey;

    /**
     * Which letter of the current key's group is shown, for example 2 picks 'C' from "ABC"; it
     * wraps to 0 at the group length.
     */
    private static int repeatCount;

    // Multi-tap letters for the number keys
    private static final String[] keypadLetters;

    /**
     * False tells the screen 10 update to rebuild Text.listText from currentRows[pageIndex] before
     * the next paint; page changes clear it.
     */
    private static boolean listBuilt;

    /**
     * Value per screen number 0..16, read at Game.currentScreen and passed as the fourth argument
     * of every Reels.layout call in setupSlots.
     */
    private static byte[] stateCodes;

    /**
     * Eight one-element rows holding 0..7; the language screens map a reel position to
     * Game.languageIndex through this table.
     */
    private static short[][] indexTable;

    /**
     * Label indices of the four main-menu rows, paired by position with optionCodes.
     */
    private static short[][] optionRows;

    /**
     * Screen each main-menu row leads to on confirm. Row 0 is routed by savedName in updateScreen
     * instead of by its code.
     */
    private static short[] optionCodes;

    /**
     * Label rows of the three-entry menu on screen 8, paired with codesC.
     */
    private static short[][] rowsB;

    /**
     * Target screens of the screen 8 menu rows: 11, 10 and 9 in row order.
     */
    private static short[] codesC;

    /**
     * Icon ids given to Reels.layout for the music and sound rows of the options screen; the
     * language row gets -1 instead.
     */
    private static short[] iconIds;

    /**
     * Options rows: the music row offers four labels (9..12), the sound row two (8, 9) and the
     * language row one (25).
     */
    private static short[][] layoutRows;

    /**
     * Target screen per options row; -1 rows do nothing on confirm, and the language row opens
     * screen 7.
     */
    private static short[] slotIds;

    /**
     * Two one-label rows shared by the dialogs of screens 12 and 14.
     */
    static final short[][] tabRows;

    /**
     * Two one-label rows for the dialog of screen 13.
     */
    private static short[][] pageRows;

    /**
     * Rows last passed to Reels.layout. updateScreen indexes the parallel activeCodes with
     * Reels.selected to pick the next screen.
     */
    private static short[][] activeRows;

    /**
     * Target screen per active row. When setupSlots receives a null code array it leaves the
     * previous contents in place.
     */
    private static short[] activeCodes;

    /**
     * Pages of label indices for screen 10 when touch is disabled; each inner array is one page of
     * lines.
     */
    private static short[][] rowsTableOne;

    /**
     * Pages of label indices for screen 10 when Game.touchEnabled is set.
     */
    private static short[][] rowsTableTwo;

    /**
     * The page table in use on screen 10, chosen by touch support in setScreen(10).
     */
    private static short[][] currentRows;

    /**
     * Page shown on screens 9 and 10, reset to 0 each time either screen is set up.
     */
    private static int pageIndex;

    /**
     * Number of pages in currentRows; the right arrow and next-page moves stop at pageCount - 1.
     */
    private static int pageCount;

    /**
     * Scroll position of the screen 10 text: time since Game.lastMoveTime in 50 ms steps, capped
     * at 9999.
     */
    private static int scrollValue;

    /**
     * One flag per entry of the 21-entry list on screen 11; paintReelRow shows frame 4 of image 48
     * for an unset entry and the slotLevels frame otherwise.
     */
    public static boolean[] slotFilled;

    /**
     * True when an entry's title (label 102 + i) or text (label 123 + i) is wider than 160 px;
     * such entries are drawn with word wrap.
     */
    private static boolean[] slotHasText;

    /**
     * Image 48 frame shown for each filled list entry, from 1 to 3.
     */
    public static final byte[] slotLevels;

    /**
     * Numbers initLabels writes into the X placeholder of labels 123, 124 and 125.
     */
    public static final short[] bonusValues;

    /**
     * initLabels reads entries 1 and 2 of this array for labels 127 and 128.
     */
    public static final short[] bonusCounts;

    public static final int[] thresholds;

    /**
     * Numbers initLabels writes into labels 130 and 131.
     */
    public static final short[] bonusSizes;

    /**
     * Preformatted amounts initLabels writes into labels 138, 139 and 140.
     */
    private static String[] amountTexts;

    /**
     * True while a touch is held in the screen 11 drag area; on release the offset is snapped or
     * eased back.
     */
    public static boolean dragging;

    /**
     * Page of the screen 11 list, 0..6, with three entries per page.
     */
    public static int slotIndex;

    /**
     * Horizontal shift in pixels of the current screen 11 page; a neighbour page is drawn 240 px
     * away on the exposed side.
     */
    public static int dragOffset;

    /**
     * Set when the first portrait of character select fails to load. Screen 15 then goes straight
     * to name entry, and backing out of name entry returns to the main menu instead of sliding
     * back.
     */
    private static boolean loadFailed;

    /**
     * Display names of the four characters; setScreen(15) rewrites them for the current language
     * each time.
     */
    private static String[] screenNames;

    /**
     * Value shown after label 2 on each character card, one per character.
     */
    public static final String[] labelValues;

    /**
     * File names of the large portrait per character, taken from Images.fileNames[61..64].
     */
    private static String[] imageNamesOne;

    /**
     * File names of the panel picture per character, taken from Images.fileNames[65..68].
     */
    private static String[] imageNamesTwo;

    /**
     * Large portrait of the shown character, drawn bottom-aligned at numberX[1] - offsetX.
     */
    private static Picture mainImage;

    /**
     * Panel picture of the shown character, clipped to the colored panel.
     */
    private static Picture secondImage;

    /**
     * Portrait of the character sliding in, loaded by loadImages. It becomes mainImage when the
     * slide ends and is then dropped.
     */
    private static Picture nextMainImage;

    /**
     * Panel picture of the character sliding in, handled like nextMainImage.
     */
    private static Picture nextSecondImage;

    /**
     * For this and the other x arrays of the character screen, [0] is the resting value of a slide
     * and [1] the value drawn this frame. During a slide, [1] is set to [0] plus or minus
     * slideAmount.
     */
    private static int[] titleX;

    private static int[] numberX;

    private static int[] imageX;

    private static int[] imageX2;

    private static int[] labelX;

    private static int[] labelX2;

    /**
     * Bottom y of the large portrait, 320 minus Images.metrics[6][4], set in setScreen(15).
     */
    private static int baseY;

    /**
     * Slide of whole panels on screens 15 and 16: 240 is fully off to the right and 0 is in place.
     */
    private static int offsetX;

    /**
     * Index 0..3 of the shown character; it also picks the colorPairs entry used for panels and
     * text boxes.
     */
    private static int selected;

    /**
     * Character being slid to. It equals selected while idle, so the color blends below produce
     * plain colors.
     */
    private static int nextSelected;

    /**
     * Mode of screen 15: -1 idle, 0 slide to the previous card, 1 slide to the next, 2 and 3 panel
     * slide-in, 4 slide-out to name entry. Input is accepted only at -1.
     */
    private static int moveDirection;

    /**
     * Remaining card-slide distance, eased from 240 to 0. paintScreen derives the blend weight 255
     * - 255 * slideAmount / 240, so 240 gives 0, 120 gives 128 and 0 gives 255.
     */
    private static int slideAmount;

    /**
     * Background colors cycled by updateTimers. bgIndex wraps to 0 on reaching length - 1, so the
     * cycle uses the first eight entries.
     */
    public static int[] bgColors;

    /**
     * Ticks to stay on each background color, indexed by bgIndex; for example index 4 lasts 2400
     * ticks and indices 5..7 last 300 each.
     */
    private static final long[] frameDurations;

    /**
     * Ticks spent on the current background color; updateTimers adds one per call only on screens
     * 5..100.
     */
    public static long frameTime;

    /**
     * Current background color index that paintBackground fades toward.
     */
    public static int bgIndex;

    /**
     * Previous background color index that paintBackground fades from.
     */
    public static int prevBgIndex;

    /**
     * Fade weight from prevBgIndex to bgIndex. It is reset to 0 on each color change and raised by
     * 5 per fadeIn call, so a full fade takes 51 paints.
     */
    public static int fadeLevel;

    /**
     * Two colors per character: [0] for the boxes, stripes and arrow shafts, [1] for the panel and
     * name-box fills and arrow heads.
     */
    private static int[][] colorPairs;

    /**
     * First coordinate of clouds[1]; it advances every third tick and restarts left of the screen.
     */
    private static int cloudX;

    /**
     * Second coordinate of clouds[1], re-rolled between 40 and 106 each time the cloud restarts.
     */
    private static int cloudY;

    /**
     * Passed as the first coordinate of clouds[0]; it advances one unit per tick and restarts at
     * minus half of metrics[42][3].
     */
    private static int cloudTwoY;

    /**
     * Passed as the second coordinate of clouds[0], re-rolled as 320 minus a value from 40 to 106
     * on restart.
     */
    private static int cloudTwoX;

    /**
     * Intro stage: 0 brings bearY up, 1 brings bagX in, 2 runs animateHeads, 3..6 are timed holds
     * and 8 moves rodY. Stage 7 is skipped. paintScreen adds layers as the stage grows.
     */
    private static byte animStage;

    /**
     * Tick counter of the hold stages 3..6, reset to 0 at each stage change.
     */
    private static int stepCounter;

    /**
     * Y of image 57 in the intro, eased to 121 plus half its height.
     */
    private static int bearY;

    /**
     * Distance bearY still has to travel; it starts at 121 and each tick removes an eighth of it
     * plus 1 until it reaches 0.
     */
    private static int bounceOffset;

    /**
     * Y of the two image 56 sprites drawn by the intro; animateHeads moves them.
     */
    private static int[] headY;

    /**
     * Per-sprite bounce speed for animateHeads, starting at 20.
     */
    private static int[] headVelocity;

    /**
     * Per-sprite phase 0..6 of animateHeads; both sprites are done only when both are at phase 6
     * and y 121.
     */
    private static byte[] headStage;

    /**
     * X of image 50 in the intro, eased to 160.
     */
    private static int bagX;

    /**
     * Distance bagX still has to travel to 160, eased like bounceOffset.
     */
    private static int bagOffset;

    /**
     * Y of image 58, drawn from stage 8 on and moved up by descendStep every fourth frame.
     */
    private static int rodY;

    /**
     * Shift used by the intro easing: with 3, each tick removes offset / 8 + 1.
     */
    private static int accelShift;

    /**
     * Pixels rodY moves per step in stage 8.
     */
    private static int descendStep;

    /**
     * Pixels a sprite falls per tick in phase 0 of animateHeads.
     */
    private static int speedStep;

    /**
     * Limit of intro stage 3: the counter must exceed 4, so the stage lasts 6 ticks.
     */
    private static int holdFrames;

    /**
     * Limit of intro stages 4..6: the counter must exceed 25, so each lasts 27 ticks.
     */
    private static int holdLimit;

    /**
     * Bird x and y, allocated by updateTimers on the first call on a screen 5..14; paintFlyers
     * skips it while null.
     */
    private static int[] birdPos;

    /**
     * Plane x and y, allocated lazily like birdPos.
     */
    private static int[] planePos;

    /**
     * Plane animation counter; it grows once per paintFlyers call, so the animation speed follows
     * the paint rate.
     */
    private static int animTick;

    /**
     * 0 moves the plane left and 2 moves it right. The value is also passed to Images.drawSprite,
     * and each new flight flips it.
     */
    private static int planeDirection;

    private static boolean birdActive;

    private static boolean planeActive;

    /**
     * Rows of the sound-choice screen (3): labels 10, 11, 12 in the first row and 9 in the second.
     */
    private static short[][] slotColumns;

    /**
     * Milliseconds after which the intro moves on to the main menu without input.
     */
    private static long timeoutMs;

    /**
     * Start of the splash wait, set in setScreen(1) and again by updateScreen if still 0.
     */
    private static long startTime;

    /**
     * Start time of the intro, compared with timeoutMs.
     */
    private static long lastTransition;

    /**
     * Main-menu row last confirmed; passed as the seventh Reels.layout argument when the menu is
     * set up again.
     */
    private static int chosenIndex;

    /**
     * Screen 8 row last confirmed; passed as the seventh Reels.layout argument in the default
     * branch of setupSlots.
     */
    private static int chosenIndexTwo;

    /**
     * Pixels the bird rises per tick.
     */
    private static int birdSpeed;

    /**
     * Pixels the plane moves sideways per tick.
     */
    private static int planeSpeed;

    /**
     * Plane sprite index into Images.hills for each animTick value mod 18: seven ticks of 0, seven
     * of 1 and four of 2.
     */
    private static final byte[] animFrames;

    static {
        GameScreens.cycleSteps = new int[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
        GameScreens.introDone = false;
        GameScreens.savedName = "";
        GameScreens.nameLength = 0;
        GameScreens.lastKey = -1;
        GameScreens.repeatCount = 0;
        keypadLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
        GameScreens.stateCodes = new byte[] { -1, -1, -1, 4, -1, -1, 23, -1, 15, -1, -1, 14, 3, -1, 75, -1, 76 };
        GameScreens.indexTable = new short[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };
        GameScreens.optionRows = new short[][] { { 13 }, { 23 }, { 15 }, { 49 } };
        GameScreens.optionCodes = new short[] { 101, 6, 8, 12 };
        GameScreens.rowsB = new short[][] { { 14 }, { 17 }, { 16 } };
        GameScreens.codesC = new short[] { 11, 10, 9 };
        GameScreens.iconIds = new short[] { 24, 20, 25 };
        GameScreens.layoutRows = new short[][] { { 9, 10, 11, 12 }, { 8, 9 }, { 25 } };
        GameScreens.slotIds = new short[] { -1, -1, 7 };
        tabRows = new short[][] { { 6 }, { 7 } };
        GameScreens.pageRows = new short[][] { { 73 }, { 74 } };
        GameScreens.rowsTableOne = new short[][] { { 33, 0, 34, 35 }, { 33, 0, 36, 40 }, { 39, 0, 41, 42 }, { 39, 0, 43 } };
        GameScreens.rowsTableTwo = new short[][] { { 33, 0, 37, 38 }, { 39, 0, 45, 46 }, { 39, 0, 47 }, { 39, 0, 48 } };
        GameScreens.pageIndex = 0;
        GameScreens.pageCount = 0;
        GameScreens.slotFilled = new boolean[21];
        GameScreens.slotHasText = new boolean[21];
        slotLevels = new byte[] { 3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1 };
        bonusValues = new short[] { 50, 100, 500 };
        bonusCounts = new short[] { 1, 20, 50 };
        thresholds = new int[] { 10000, 25000, 50000 };
        bonusSizes = new short[] { 5, 5 };
        GameScreens.amountTexts = new String[] { "10.000", "25.000", "50.000" };
        GameScreens.screenNames = new String[] { "MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES" };
        labelValues = new String[] { "36", "7-7", "14", "256" };
        // Reads Images.fileNames[61..68] and Images.metrics during class initialisation, so Images
        // must already hold those entries when this class is first used.
        GameScreens.imageNamesOne = new String[] { Images.fileNames[61], Images.fileNames[62], Images.fileNames[63], Images.fileNames[64] };
        GameScreens.imageNamesTwo = new String[] { Images.fileNames[65], Images.fileNames[66], Images.fileNames[67], Images.fileNames[68] };
        GameScreens.titleX = new int[2];
        GameScreens.numberX = new int[2];
        GameScreens.imageX = new int[2];
        GameScreens.imageX2 = new int[2];
        GameScreens.labelX = new int[2];
        GameScreens.labelX2 = new int[2];
        bgColors = new int[] { -7604740, -1621, -34528, -300381, -14862520, -300381, -34528, -1621, -1 };
        frameDurations = new long[] { 1200L, 600L, 600L, 600L, 2400L, 300L, 300L, 300L };
        GameScreens.bgIndex = 0;
        GameScreens.prevBgIndex = 0;
        GameScreens.colorPairs = new int[][] { { -1798954, -603665 }, { -4859338, -1311821 }, { -19456, -262400 }, { -15969183, -9002069 } };
        // Clouds start half an image width off the left edge and at the edges given by
        // Images.metrics.
        GameScreens.cloudX = -(Images.widthOf(54) >> 1);
        GameScreens.cloudY = Images.metrics[43][4];
        GameScreens.cloudTwoY = -(Images.metrics[42][3] >> 1);
        GameScreens.cloudTwoX = 320 - (Images.metrics[42][4] >> 2) * 3;
        GameScreens.birdPos = null;
        GameScreens.planePos = null;
        GameScreens.planeDirection = 0;
        GameScreens.birdActive = false;
        GameScreens.planeActive = false;
        slotColumns = new short[][] { { 10, 11, 12 }, { 9 } };
        // Intro timeout of 20 s.
        GameScreens.timeoutMs = 20000L;
        (new short[1][])[0] = new short[] { 0 };
        GameScreens.birdSpeed = 3;
        GameScreens.planeSpeed = 2;
        animFrames = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2 };
    }

    /**
     * Prepares a screen before it runs. The image group is reloaded and Game.currentScreen updated
     * only when Game.screenId is below 5 or at least 51; otherwise only the per-screen setup in
     * the second switch runs. setupSlots switches on Game.currentScreen, not on the screen
     * argument, so the two must agree.
     */
    static void setScreen(final int screen) {
        // When Game.screenId is 51 or more and music is on, the sound queue is cleared and effect
        // 0 is restarted.
        if (Game.screenId >= 51 && Sound.musicOn) {
            Sound.clearQueue();
            Sound.playSfx((byte)0, true, 0);
        }
        if (Game.screenId < 5 || Game.screenId >= 51) {
            Game.currentScreen = screen;
            switch (screen) {
                case 1:
                case 2:
                case 3: {
                    // Screens 1..3 share this case, but only screen 1 replaces the group; screens
                    // 2 and 3 use what screen 1 loaded.
                    if (Game.currentScreen == 1) {
                        Images.clearGroup();
                        Images.addImage(0);
                        Images.addImage(2);
                        Images.addImage(59);
                        Images.addImage(54);
                        Images.addImage(70);
                        Images.addImage(69);
                        // Images are only registered by addImage; loadAll performs the load once
                        // the group is complete.
                        Images.loadAll(true);
                        break;
                    }
                    break;
                }
                case 4: {
                    Images.clearGroup();
                    Images.addImage(50);
                    Images.addImage(51);
                    Images.addImage(52);
                    Images.addImage(53);
                    Images.addImage(54);
                    Images.addImage(55);
                    Images.addImage(56);
                    Images.addImage(57);
                    Images.addImage(58);
                    Images.addImage(2);
                    Images.addImage(54);
                    Images.loadAll(true);
                    break;
                }
                // Every screen other than 1..4 gets this group, which includes image 43 and image
                // 60 used by character select.
                default: {
                    Images.clearGroup();
                    Images.addImage(48);
                    Images.addImage(2);
                    Images.addImage(43);
                    Images.addImage(54);
                    Images.addImage(70);
                    Images.addImage(71);
                    Images.addImage(59);
                    Images.addImage(69);
                    Images.addImage(60);
                    Images.loadAll(true);
                    break;
                }
            }
        }
        switch (screen) {
            case 1: {
                // Starts the 3 s splash wait and clears Game.focus.
                GameScreens.startTime = System.currentTimeMillis();
                Game.focus = 0;
                break;
            }
            case 2: {
                // Half the length of Game.levels is the number of languages laid out; the same
                // value is used in setupSlots.
                final int n = Game.levels.length >> 1;
                setupSlots(GameScreens.indexTable, null);
                // Moves the highlight one row down with wrap, for example 3 of 4 rows becomes (4 +
                // 3 + 1) % 4 = 0. It runs after setupSlots set Reels.selected.
                Reels.selected = (byte)((Reels.rowCount + Reels.selected + 1) % Reels.rowCount);
                // Keeps the highlight inside the visible window. Wrapping to row 0 scrolls to the
                // top. Reaching the second-to-last visible row scrolls by one while rows remain
                // below, for example firstVisible 0, visibleRows 5 and selected 4 gives
                // firstVisible 1.
                if (Reels.visibleRows < Reels.rowCount) {
                    if (Reels.selected == 0) {
                        Reels.firstVisible = 0;
                    }
                    else if (Reels.selected - Reels.firstVisible >= Reels.visibleRows - 1 && Reels.firstVisible < Reels.rowCount - Reels.visibleRows) {
                        ++Reels.firstVisible;
                    }
                }
                // When the languages do not fit in 280 px stacked, for example 8 languages times a
                // size of 40 = 320, setupSlots uses a single row, so the scroll position starts at
                // the middle and the value at 0.
                if (n * Images.images[59].size() > 280) {
                    Reels.scrollPos = (short)(Game.levels.length >> 1);
                    Reels.values[0] = 0;
                    break;
                }
                break;
            }
            case 3: {
                // The sound-choice reel is locked and laid out from slotColumns with 1 as the
                // seventh argument.
                Reels.locked = true;
                Reels.layout(Game.labels, GameScreens.slotColumns, null, (short)4, (short)120, (short)160, 1, GameScreens.slotColumns.length, 3, 2, 1, -1, -1);
                break;
            }
            case 4: {
                // Intro start: image 57 begins below the bottom edge and image 50 just left of the
                // left edge, each with the distance it still has to ease.
                GameScreens.animStage = 0;
                GameScreens.bearY = 320 + (Images.heightOf(57) >> 1);
                // 121 is the resting y of the intro; stage 0 sets bearY to 121 + half the height +
                // bounceOffset.
                GameScreens.bounceOffset = 121;
                // bagX starts one pixel further left than stage 1's first value, 160 - bagOffset =
                // -half the width.
                GameScreens.bagX = -(Images.widthOf(50) >> 1) - 1;
                GameScreens.bagOffset = 160 + (Images.widthOf(50) >> 1);
                (GameScreens.headY = new int[2])[0] = 0;
                // The second sprite starts 80 px higher, so it lands about six ticks after the
                // first at 13 px per tick.
                GameScreens.headY[1] = -80;
                (GameScreens.headStage = new byte[2])[0] = 0;
                GameScreens.headStage[1] = GameScreens.headStage[0];
                GameScreens.headVelocity = new int[2];
                // rodY starts half of image 58 below the top of image 50; stage 8 moves it up to
                // half above, a full image height in all.
                GameScreens.rodY = 121 - Images.heightOf(50) + (Images.heightOf(58) >> 1);
                GameScreens.accelShift = 3;
                GameScreens.speedStep = 13;
                GameScreens.holdFrames = 4;
                GameScreens.holdLimit = 25;
                GameScreens.descendStep = 1;
                GameScreens.headVelocity[0] = 20;
                GameScreens.headVelocity[1] = GameScreens.headVelocity[0];
                if (Sound.musicOn) {
                    Sound.queueSfx((byte)0);
                    Sound.queueSfx((byte)1);
                    Sound.queueSfx((byte)2);
                    Sound.queueSfx((byte)6);
                    Sound.queueSfx((byte)8);
                    Sound.queueSfx((byte)7);
                    Sound.clearQueue();
                    Sound.playSfx((byte)0, true, 0);
                }
                // Starts the 20 s intro timeout.
                GameScreens.lastTransition = System.currentTimeMillis();
                break;
            }
            case 5: {
                // Main menu: Game.listOpen is set and the four rows are laid out with chosenIndex
                // as the seventh argument.
                Game.listOpen = true;
                setupSlots(GameScreens.optionRows, GameScreens.optionCodes);
                break;
            }
            case 6: {
                setupSlots(GameScreens.layoutRows, GameScreens.slotIds);
                break;
            }
            case 7: {
                setupSlots(GameScreens.indexTable, null);
                break;
            }
            case 8: {
                setupSlots(GameScreens.rowsB, GameScreens.codesC);
                break;
            }
            case 9: {
                GameScreens.pageIndex = 0;
                break;
            }
            case 10: {
                GameScreens.pageIndex = 0;
                // Screen 10 restarts its scroll clock, picks the page table for touch or keys and
                // builds the first page's text at width 225. listBuilt is set so the first update
                // does not rebuild it.
                Game.lastMoveTime = Game.currentTime;
                GameScreens.currentRows = (Game.touchEnabled ? GameScreens.rowsTableTwo : GameScreens.rowsTableOne);
                GameScreens.pageCount = GameScreens.currentRows.length;
                final String[] array = new String[GameScreens.currentRows[GameScreens.pageIndex].length];
                for (int i = 0; i < GameScreens.currentRows[GameScreens.pageIndex].length; ++i) {
                    array[i] = Game.labels[GameScreens.currentRows[GameScreens.pageIndex][i]];
                }
                Text.listText = Text.buildList(array, 225, 0);
                GameScreens.listBuilt = true;
                break;
            }
            case 12: {
                setupSlots(GameScreens.tabRows, null);
                break;
            }
            case 13: {
                setupSlots(GameScreens.pageRows, null);
                break;
            }
            case 14: {
                setupSlots(GameScreens.tabRows, null);
                break;
            }
            case 15: {
                // screenNames persists between visits, so each visit writes either the Arabic
                // names or the Latin defaults for the current language.
                if ("ar".equals(MGCC.ms_zLanguage)) {
                    GameScreens.screenNames[0] = "سيدة جميلة";
                    GameScreens.screenNames[1] = "فرحة ومرحة";
                    GameScreens.screenNames[2] = "البربري";
                    GameScreens.screenNames[3] = "الفضائي";
                }
                else {
                    GameScreens.screenNames[0] = "MS.MIDLET";
                    GameScreens.screenNames[1] = "PALE.SIS";
                    GameScreens.screenNames[2] = "TRONAK";
                    GameScreens.screenNames[3] = "PACO JONES";
                }
                // With Game.screenId 16 the previous character stays selected and mode 2 is used.
                // Otherwise selection restarts at 0 in mode 3, which also shifts the top panel.
                // Both slide in from 240.
                if (Game.screenId == 16) {
                    GameScreens.moveDirection = 2;
                    GameScreens.offsetX = 240;
                }
                else {
                    GameScreens.selected = 0;
                    GameScreens.moveDirection = 3;
                    GameScreens.offsetX = 240;
                }
                GameScreens.nextSelected = GameScreens.selected;
                GameScreens.slideAmount = 240;
                GameScreens.baseY = 320 - Images.metrics[6][4];
                // If the portrait cannot be loaded, the character's name is taken at once and name
                // entry (16) is opened instead of the slide-in.
                try {
                    GameScreens.mainImage = Picture.load(GameScreens.imageNamesOne[GameScreens.selected]);
                }
                catch (IOException ex) {
                    GameScreens.loadFailed = true;
                    GameScreens.playerName = GameScreens.screenNames[GameScreens.selected];
                    Game.changeScreen(16);
                }
                try {
                    GameScreens.secondImage = Picture.load(GameScreens.imageNamesTwo[GameScreens.selected]);
                }
                catch (IOException ex2) {}
                // At this point moveDirection is 2 or 3, so resetPositions takes its idle branch
                // and rests the title, portrait and panel x values at 180, 60 and 120.
                if (!GameScreens.loadFailed) {
                    resetPositions();
                    break;
                }
                break;
            }
            case 16: {
                // Name entry slides in from the right (nameStep 5, offset 240) with the buffer
                // blanked and then filled from playerName. For example "TRONAK" gives nameLength
                // 6.
                GameScreens.nameStep = 5;
                GameScreens.offsetX = 240;
                GameScreens.nameChars = new char[10];
                for (int j = 0; j < GameScreens.nameChars.length; ++j) {
                    GameScreens.nameChars[j] = ' ';
                }
                for (int k = 0; k < GameScreens.playerName.length(); ++k) {
                    GameScreens.nameChars[k] = GameScreens.playerName.charAt(k);
                }
                GameScreens.nameLength = GameScreens.playerName.length();
                // Resets Game.keyTick when the screen opens; confirm, delete and back reset it
                // too.
                Game.keyTick = 0;
                break;
            }
        }
    }
    
    /**
     * Builds the Reels layout for Game.currentScreen from rows and the parallel screen codes in
     * array2. Every call passes the label table, the rows, optional icons, the stateCodes entry,
     * the seventh argument and the row count, with 120, 160, 3, 2, 1, -1, -1 the same for all
     * screens. Reels.locked is cleared only for a multi-row language list.
     */
    private static void setupSlots(final short[][] rows, final short[] array2) {
        final int length = rows.length;
        switch (Game.currentScreen) {
            case 2:
            case 7: {
                // Language list shape: a single row of n entries if n rows of image 59 would
                // exceed 280 px, otherwise n single-entry rows. Each entry holds its language
                // position 0..n-1.
                final int n = Game.levels.length >> 1;
                if (n * Images.images[59].size() > 280) {
                    GameScreens.activeRows = new short[1][n];
                    for (int i = 0; i < GameScreens.activeRows[0].length; ++i) {
                        GameScreens.activeRows[0][i] = (byte)i;
                    }
                }
                else {
                    GameScreens.activeRows = new short[n][1];
                    for (int j = 0; j < GameScreens.activeRows.length; ++j) {
                        GameScreens.activeRows[j][0] = (byte)j;
                    }
                }
                final int length2 = GameScreens.activeRows.length;
                Reels.layout(Game.levels, GameScreens.activeRows, null, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, 0, length2, 3, 2, 1, -1, -1);
                // A single-row list shows the current language as its value, scrolled to n +
                // languageIndex, and is locked. A column highlights the current language row
                // instead and is left unlocked.
                if (Reels.rowCount == 1) {
                    Reels.values[0] = (byte)Game.languageIndex;
                    Reels.scrollPos = (byte)((Game.levels.length >> 1) + Game.languageIndex);
                    Reels.locked = true;
                    return;
                }
                Reels.selected = Game.languageIndex;
                Reels.locked = false;
                return;
            }
            case 5: {
                // Copies exactly four rows and codes, so rows and array2 must both hold at least
                // four entries.
                final int c = rows.length;
                GameScreens.activeRows = new short[c][];
                GameScreens.activeCodes = new short[c];
                GameScreens.activeRows[0] = rows[0];
                GameScreens.activeCodes[0] = array2[0];
                GameScreens.activeRows[1] = rows[1];
                GameScreens.activeCodes[1] = array2[1];
                GameScreens.activeRows[2] = rows[2];
                GameScreens.activeCodes[2] = array2[2];
                GameScreens.activeRows[3] = rows[3];
                GameScreens.activeCodes[3] = array2[3];
                Reels.layout(Game.labels, GameScreens.activeRows, null, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, GameScreens.chosenIndex, 4, 3, 2, 1, -1, -1);
                Reels.locked = true;
                break;
            }
            case 6: {
                // Option row count: the music row always, the sound row only with
                // Game.hasSecondRow, and the language row only when more than one language file
                // exists. For example, no second row but two languages gives 2 rows with the
                // language row at index 1.
                int n3 = 0;
                ++n3;
                if (Game.hasSecondRow) {
                    ++n3;
                }
                if (Game.languageFiles.length > 1) {
                    ++n3;
                }
                GameScreens.activeRows = new short[n3][];
                GameScreens.activeCodes = new short[n3];
                final short[] array3 = new short[n3];
                int n2 = 0;
                array3[0] = GameScreens.iconIds[0];
                GameScreens.activeRows[0] = rows[0];
                GameScreens.activeCodes[0] = array2[0];
                ++n2;
                if (Game.hasSecondRow) {
                    array3[1] = GameScreens.iconIds[1];
                    GameScreens.activeRows[1] = rows[1];
                    GameScreens.activeCodes[1] = array2[1];
                    ++n2;
                }
                if (Game.languageFiles.length > 1) {
                    array3[n2] = -1;
                    GameScreens.activeRows[n2] = rows[2];
                    GameScreens.activeCodes[n2] = array2[2];
                    ++n2;
                }
                // n2 equals n3 here, so Reels gets exactly the rows built above, with icons and 0
                // as the seventh argument.
                Reels.layout(Game.labels, GameScreens.activeRows, array3, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, 0, n2, 3, 2, 1, -1, -1);
                Reels.locked = true;
                int n6 = 0;
                // The music row shows Sound.musicIndex and the sound row shows 0 for on and 1 for
                // off, matching how updateScreen reads them back.
                Reels.setValue(0, Sound.musicIndex);
                ++n6;
                if (Game.hasSecondRow) {
                    Reels.setValue(1, Game.soundOn ? 0 : 1);
                    ++n6;
                }
                // With Game.screenId 7 the highlight goes to the row after the music and sound
                // rows, which is the language row when present. For example, with a second row it
                // is row 2.
                if (Game.screenId == 7) {
                    Reels.selected = n6;
                    break;
                }
                break;
            }
            // The dialogs of screens 12 and 14 use the given rows directly, with 1 as the seventh
            // argument.
            case 12:
            case 14: {
                final int length6 = rows.length;
                GameScreens.activeRows = rows;
                Reels.layout(Game.labels, GameScreens.activeRows, null, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, 1, length6, 3, 2, 1, -1, -1);
                Reels.locked = true;
                break;
            }
            case 13: {
                GameScreens.activeRows = rows;
                if (array2 != null) {
                    GameScreens.activeCodes = array2;
                }
                Reels.layout(Game.labels, GameScreens.activeRows, null, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, 0, length, 3, 2, 1, -1, -1);
                Reels.locked = true;
                break;
            }
            // Screen 8 and any other screen use chosenIndexTwo as the seventh argument, so that
            // menu reopens with its last confirmed row.
            default: {
                GameScreens.activeRows = rows;
                if (array2 != null) {
                    GameScreens.activeCodes = array2;
                }
                Reels.layout(Game.labels, GameScreens.activeRows, null, GameScreens.stateCodes[Game.currentScreen], (short)120, (short)160, GameScreens.chosenIndexTwo, length, 3, 2, 1, -1, -1);
                Reels.locked = true;
                break;
            }
        }
    }
    
    /**
     * Draws the screen chosen by Game.currentScreen from state that setScreen, updateScreen and
     * updateTimers maintain; it changes only a few fields itself. Most screens paint the sky
     * background, then the Reels rows, set the soft keys and draw the bird and plane last so they
     * stay on top.
     */
    public static void paintScreen(final Graphics graphics) {
        switch (Game.currentScreen) {
            case 1: {
                // The splash stays blank until image 0 has loaded; it then fills white and draws
                // the image at 120, 160.
                if (Images.images[0] != null) {
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawRegion(Images.images[0], 0, 0, Images.images[0].getWidth(), Images.images[0].getHeight(), 0, 120, 160, 3);
                    break;
                }
                break;
            }
            case 2: {
                graphics.setClip(0, 0, 240, 320);
                paintBackground(graphics, (byte)0, -1, true);
                Game.setSoftKeys(6, -1);
                Reels.paint(graphics);
                break;
            }
            case 3: {
                paintBackground(graphics, (byte)0, -1, true);
                Reels.paint(graphics);
                Game.setSoftKeys(6, -1);
                break;
            }
            case 4: {
                // The intro is painted only while Images.ready is false; otherwise this frame
                // draws nothing for screen 4.
                if (!Images.ready) {
                    paintBackground(graphics, (byte)0, -1, true);
                    final Graphics g = graphics;
                    // Layers are drawn in order and added by stage: the two sprites from stage 2,
                    // images 55 and 53 from 5 and 6, and image 58 from 8. Images 50 and 57 are
                    // always drawn, then image 51 only in stage 3 or image 52 from stage 4. The x
                    // offsets are percentages of image 57's width, for example 4 % and 21 % of a
                    // 100 px image give x 116 and 99.
                    if (GameScreens.animStage >= 2) {
                        g.drawImage(Images.images[56], 120 - 4 * Images.widthOf(57) / 100, GameScreens.headY[0], 33);
                        g.drawImage(Images.images[56], 120 - 21 * Images.widthOf(57) / 100, GameScreens.headY[1], 33);
                    }
                    if (GameScreens.animStage >= 5) {
                        g.drawImage(Images.images[55], GameScreens.bagX - (Images.widthOf(50) >> 2) - (Images.widthOf(50) >> 3), 121 - Images.heightOf(50), 3);
                    }
                    if (GameScreens.animStage >= 6 && Images.images[53] != null) {
                        g.drawImage(Images.images[53], GameScreens.bagX + (Images.widthOf(50) >> 2) + (Images.widthOf(53) >> 2), 121 - Images.heightOf(50), 3);
                    }
                    if (GameScreens.animStage >= 8 && Images.images[58] != null) {
                        g.drawImage(Images.images[58], 160 - (Images.widthOf(58) >> 2) + 2, GameScreens.rodY + 2, 3);
                    }
                    g.drawImage(Images.images[50], GameScreens.bagX, 121 - (Images.heightOf(50) >> 1) + 2, 3);
                    g.drawImage(Images.images[57], 120, GameScreens.bearY, 3);
                    if (GameScreens.animStage == 3) {
                        g.drawImage(Images.images[51], 120 - 42 * Images.widthOf(57) / 100, 121 + 80 * Images.heightOf(57) / 100, 3);
                    }
                    else if (GameScreens.animStage >= 4) {
                        g.drawImage(Images.images[52], 120 - 32 * Images.widthOf(57) / 100, 121 + 70 * Images.heightOf(57) / 100, 3);
                    }
                    Game.setSoftKeys(6, -1);
                    break;
                }
                break;
            }
            case 5: {
                // The main menu uses the same Images.ready guard as the intro.
                if (!Images.ready) {
                    paintBackground(graphics, (byte)0, -1, true);
                    Reels.paint(graphics);
                    Game.setSoftKeys(6, -1);
                    paintFlyers(graphics);
                    break;
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                paintBackground(graphics, (byte)0, -1, true);
                Reels.paint(graphics);
                Game.setSoftKeys(6, 7);
                paintFlyers(graphics);
                break;
            }
            case 9: {
                paintBackground(graphics, (byte)0, -1, true);
                final int fontHeight = Text.fontHeight(0);
                // Centres the help page vertically, for example six lines of 16 px start at 160 -
                // 48 = 112.
                int n = 160 - (fontHeight * Instructions.pages[GameScreens.pageIndex].length >> 1);
                for (int i = 0; i < Instructions.pages[GameScreens.pageIndex].length; ++i) {
                    Text.drawText(graphics, 0, Instructions.pages[GameScreens.pageIndex][i], 120, n, 3, -1);
                    n += fontHeight;
                }
                // The "k / 2" page counter and the left soft key appear only after introDone.
                if (GameScreens.introDone) {
                    Text.drawText(graphics, 0, new StringBuffer().append(GameScreens.pageIndex + 1).append(" / 2").toString(), 120, 320 - Text.fontHeight(0), 3, -1);
                }
                paintFlyers(graphics);
                Game.setSoftKeys(GameScreens.introDone ? 6 : -1, 7);
                break;
            }
            case 10: {
                // Width of the "k / N" counter, used to place the page arrows either side of it.
                final int textWidth = Text.textWidth(0, new StringBuffer().append(GameScreens.pageIndex + 1).append(" / ").append(GameScreens.pageCount).toString());
                final int fontHeight2 = Text.fontHeight(0);
                paintBackground(graphics, (byte)0, -1, true);
                Text.drawList(graphics, 0, Game.labels, GameScreens.currentRows[GameScreens.pageIndex], 120, 160, 230, Text.fontHeight(0), 65, 2, GameScreens.scrollValue, true);
                GameScreens.listBuilt = true;
                Text.drawText(graphics, 0, new StringBuffer().append(GameScreens.pageIndex + 1).append(" / ").append(GameScreens.pageCount).toString(), 120, 320 - fontHeight2, 3, -1);
                // Each arrow shows only when a page exists in its direction and blinks, visible 7
                // of every 15 frames. It is filled in one color and outlined in another.
                if (GameScreens.pageIndex > 0 && Game.frameCounter % 15 > 7) {
                    graphics.setColor(-5647148);
                    graphics.fillTriangle(120 - textWidth - (fontHeight2 >> 1), 320 - fontHeight2, 120 - textWidth, 320 - fontHeight2 - (fontHeight2 >> 1), 120 - textWidth, 320 - (fontHeight2 >> 1));
                    graphics.setColor(-16777216);
                    graphics.drawTriangle(120 - textWidth - (fontHeight2 >> 1), 320 - fontHeight2, 120 - textWidth, 320 - fontHeight2 - (fontHeight2 >> 1), 120 - textWidth, 320 - (fontHeight2 >> 1));
                }
                if (GameScreens.pageIndex < GameScreens.pageCount - 1 && Game.frameCounter % 15 > 7) {
                    graphics.setColor(-5647148);
                    graphics.fillTriangle(textWidth + 120, 320 - fontHeight2 - (fontHeight2 >> 1), textWidth + 120 + (fontHeight2 >> 1), 320 - fontHeight2, textWidth + 120, 320 - (fontHeight2 >> 1));
                    graphics.setColor(-16777216);
                    graphics.drawTriangle(textWidth + 120, 320 - fontHeight2 - (fontHeight2 >> 1), textWidth + 120 + (fontHeight2 >> 1), 320 - fontHeight2, textWidth + 120, 320 - (fontHeight2 >> 1));
                }
                graphics.setClip(0, 0, 240, 320);
                Game.setSoftKeys(6, 7);
                paintFlyers(graphics);
                break;
            }
            case 11: {
                paintBackground(graphics, (byte)0, -1, true);
                // Screen 11 shows the three-entry pages of paintReel with only the back soft key.
                paintReel(graphics);
                Game.setSoftKeys(-1, 7);
                paintFlyers(graphics);
                break;
            }
            case 12: {
                paintBackground(graphics, (byte)0, -1, true);
                Reels.paint(graphics);
                Game.setSoftKeys(6, 7);
                paintFlyers(graphics);
                break;
            }
            case 13: {
                paintBackground(graphics, (byte)0, -1, true);
                Reels.paint(graphics);
                Game.setSoftKeys(6, 7);
                paintFlyers(graphics);
                break;
            }
            case 14: {
                paintBackground(graphics, (byte)0, -1, true);
                Reels.paint(graphics);
                Game.setSoftKeys(6, 7);
                paintFlyers(graphics);
                break;
            }
            case 15: {
                paintBackground(graphics, (byte)1, -1, true);
                Text.drawText(graphics, 1, Game.labels[1], 120, 23, 3, Game.focus);
                // Blend weight for the card colors, from 0 at the start of a slide to 255 at its
                // end; Math.max keeps it at least 0.
                final int max = Math.max(0, 255 - 255 * GameScreens.slideAmount / 240);
                int offsetX = 0;
                // Only mode 3 shifts the top panel with offsetX; the lower boxes always use
                // GameScreens.offsetX.
                if (GameScreens.moveDirection == 3) {
                    offsetX = GameScreens.offsetX;
                }
                graphics.setColor(-14799045);
                graphics.fillRect(-offsetX, 55, 240, 90);
                // Blends the panel fill from the current character's color to the next one's as
                // the slide progresses; while idle both are the same.
                if (GameScreens.slideAmount >= 0) {
                    graphics.setBlendedColor(GameScreens.colorPairs[GameScreens.selected][1], GameScreens.colorPairs[GameScreens.nextSelected][1], max);
                }
                else {
                    graphics.setColor(GameScreens.colorPairs[GameScreens.selected][1]);
                }
                graphics.fillRect(3 - offsetX, 60, 233, 80);
                int n2;
                if (GameScreens.slideAmount >= 0) {
                    n2 = Graphics.blendColor(GameScreens.colorPairs[GameScreens.selected][0], GameScreens.colorPairs[GameScreens.nextSelected][0], max);
                }
                else {
                    n2 = GameScreens.colorPairs[GameScreens.selected][0];
                }
                Images.drawBlock(graphics, n2, 120 - offsetX, 100, 16, 3 - offsetX, 60, 233, 80);
                // Clips to the panel so the sliding panel pictures do not spill outside it.
                graphics.setClip(-offsetX, 60, 240, 80);
                graphics.drawImage(GameScreens.secondImage, GameScreens.imageX[1] - offsetX, 140, 33);
                // The incoming character is drawn only during card slides (modes 0 and 1), at its
                // own x values.
                if (GameScreens.moveDirection == 1 || GameScreens.moveDirection == 0) {
                    graphics.drawImage(GameScreens.nextSecondImage, GameScreens.imageX2[1], 140, 33);
                }
                graphics.setClip(0, 0, 240, 320);
                // Image 43 is drawn directly above the portrait, ending at baseY.
                graphics.drawImage(Images.images[43], GameScreens.numberX[1] - GameScreens.offsetX, GameScreens.baseY - Images.images[43].size(), 17);
                graphics.drawImage(GameScreens.mainImage, GameScreens.numberX[1] - GameScreens.offsetX, GameScreens.baseY, 33);
                if (GameScreens.moveDirection == 1 || GameScreens.moveDirection == 0) {
                    graphics.drawImage(Images.images[43], GameScreens.labelX2[1], GameScreens.baseY - Images.images[43].size(), 17);
                    graphics.drawImage(GameScreens.nextMainImage, GameScreens.labelX2[1], GameScreens.baseY, 33);
                }
                graphics.setColor(-14799045);
                // Two framed boxes at y 180 and 240 hold the character's name and label 2 followed
                // by its value.
                graphics.fillRect(115 - GameScreens.offsetX, 175 - (Text.fontHeight(2) >> 1), 125, Text.fontHeight(2) + 10);
                if (GameScreens.slideAmount >= 0) {
                    graphics.setBlendedColor(GameScreens.colorPairs[GameScreens.selected][0], GameScreens.colorPairs[GameScreens.nextSelected][0], max);
                }
                else {
                    graphics.setColor(GameScreens.colorPairs[GameScreens.selected][0]);
                }
                graphics.fillRect(120 - GameScreens.offsetX, 180 - (Text.fontHeight(2) >> 1), 115, Text.fontHeight(2));
                graphics.setColor(-14799045);
                graphics.fillRect(115 - GameScreens.offsetX, 235 - (Text.fontHeight(2) >> 1), 125, Text.fontHeight(2) + 10);
                if (GameScreens.slideAmount >= 0) {
                    graphics.setBlendedColor(GameScreens.colorPairs[GameScreens.selected][0], GameScreens.colorPairs[GameScreens.nextSelected][0], max);
                }
                else {
                    graphics.setColor(GameScreens.colorPairs[GameScreens.selected][0]);
                }
                graphics.fillRect(120 - GameScreens.offsetX, 240 - (Text.fontHeight(2) >> 1), 115, Text.fontHeight(2));
                Text.drawText(graphics, 0, GameScreens.screenNames[GameScreens.selected], GameScreens.titleX[1] - GameScreens.offsetX, 180, 3, -1);
                if (GameScreens.moveDirection == 1 || GameScreens.moveDirection == 0) {
                    Text.drawText(graphics, 0, GameScreens.screenNames[GameScreens.nextSelected], GameScreens.labelX[1], 180, 3, -1);
                }
                Text.drawText(graphics, 0, new StringBuffer().append(Game.labels[2]).append(" ").append(GameScreens.labelValues[GameScreens.selected]).toString(), GameScreens.titleX[1] - GameScreens.offsetX, 240, 3, -1);
                if (GameScreens.moveDirection == 1 || GameScreens.moveDirection == 0) {
                    Text.drawText(graphics, 0, new StringBuffer().append(Game.labels[2]).append(" ").append(GameScreens.labelValues[GameScreens.nextSelected]).toString(), GameScreens.labelX[1], 240, 3, -1);
                }
                // Shows which of the four characters is selected, for example "2/4".
                Text.drawText(graphics, 1, new StringBuffer().append("").append(GameScreens.selected + 1).append("/").append(4).toString(), 120, 320 - Text.fontHeight(2), 3, -1);
                // The arrow shafts and heads blink, visible 5 of every 10 frames. Their x spans
                // 60..90 and 150..180 line up with the tap areas 60..105 and 135..180 in
                // updateScreen.
                if (Game.frameCounter % 10 < 5) {
                    if (GameScreens.slideAmount >= 0) {
                        graphics.setBlendedColor(GameScreens.colorPairs[GameScreens.selected][0], GameScreens.colorPairs[GameScreens.nextSelected][0], max);
                    }
                    else {
                        graphics.setColor(GameScreens.colorPairs[GameScreens.selected][0]);
                    }
                    graphics.fillRect(80, 320 - Text.fontHeight(2) - 10, 10, 20);
                    graphics.fillRect(150, 320 - Text.fontHeight(2) - 10, 10, 20);
                    if (GameScreens.slideAmount >= 0) {
                        graphics.setBlendedColor(GameScreens.colorPairs[GameScreens.selected][1], GameScreens.colorPairs[GameScreens.nextSelected][1], max);
                    }
                    else {
                        graphics.setColor(GameScreens.colorPairs[GameScreens.selected][1]);
                    }
                    graphics.fillTriangle(60, 320 - Text.fontHeight(2), 80, 320 - Text.fontHeight(2) - 10, 80, 320 - Text.fontHeight(2) + 10);
                    graphics.fillTriangle(180, 320 - Text.fontHeight(2), 160, 320 - Text.fontHeight(2) - 10, 160, 320 - Text.fontHeight(2) + 10);
                }
                Game.setSoftKeys(6, 7);
                break;
            }
            case 16: {
                paintBackground(graphics, (byte)1, -1, true);
                Text.drawText(graphics, 1, Game.labels[76], 120, 23, 3, Game.focus);
                graphics.setColor(-14799045);
                graphics.fillRect(0, 55, 240, 90);
                graphics.setColor(GameScreens.colorPairs[GameScreens.selected][1]);
                graphics.fillRect(3, 60, 233, 80);
                Images.drawBlock(graphics, GameScreens.colorPairs[GameScreens.selected][0], 120, 100, 16, 3, 60, 233, 80);
                graphics.setClip(0, 60, 240, 80);
                graphics.drawImage(GameScreens.secondImage, 120, 140, 33);
                graphics.setClip(0, 0, 240, 320);
                // The name box moves with offsetX, so it slides in and out with nameStep.
                int n3 = 40 + GameScreens.offsetX;
                graphics.setColor(-14799045);
                graphics.fillRoundRect(n3 - 7 - 5, 167, 185, 50, 15, 15);
                graphics.setColor(GameScreens.colorPairs[GameScreens.selected][1]);
                graphics.fillRoundRect(n3 - 7, 172, 175, 40, 15, 15);
                graphics.setColor(-16777216);
                // Draws all letters before the last, 16 px apart. For "AB", 'A' is drawn at n3 + 7
                // and n3 then advances by 16 for the blinking letter.
                for (int l = 0; l < GameScreens.nameLength - 1; ++l) {
                    Text.drawText(graphics, 1, new StringBuffer().append("").append(GameScreens.nameChars[l]).toString(), n3 + 7, 192, 3, -1);
                    if (l < GameScreens.nameLength - 1) {
                        n3 += 16;
                    }
                }
                // The blinking glyph is the last non-space character in the buffer, or "_" when
                // the buffer is blank. It is shown 10 of every 20 frames at the next letter
                // position.
                String s = "";
                for (int n4 = 0; n4 < GameScreens.nameChars.length; ++n4) {
                    if (GameScreens.nameChars[n4] != ' ') {
                        s = new StringBuffer().append("").append(GameScreens.nameChars[n4]).toString();
                    }
                }
                if (s.equals("")) {
                    s = "_";
                }
                if (GameScreens.nameLength < 11 && Game.frameCounter % 20 < 10) {
                    Text.drawText(graphics, 1, s, n3 + 7, 192, 3, -1);
                }
                Game.setSoftKeys(6, 7);
                break;
            }
        }
    }
    
    /**
     * Advances the shared ambient animation by one tick; updateScreen calls it at the end of most
     * screens. The background timer counts only on screens 5..100, so the color cycle holds still
     * on the splash and early screens. For example, bgIndex 0 lasts 1200 counted ticks.
     */
    public static void updateTimers() {
        if (Game.currentScreen > 4 && Game.currentScreen < 101) {
            final long frameTime = GameScreens.frameTime;
            GameScreens.frameTime = frameTime + 1L;
        }
        // On a color change the old index is kept for the fade, the index wraps from 8 back to 0,
        // and sounds 8 and 6 mark entry to colors 2 and 5.
        if (GameScreens.frameTime >= GameScreens.frameDurations[GameScreens.bgIndex]) {
            GameScreens.frameTime = 0L;
            GameScreens.prevBgIndex = GameScreens.bgIndex;
            if (++GameScreens.bgIndex == GameScreens.bgColors.length - 1) {
                GameScreens.bgIndex = 0;
            }
            if (GameScreens.bgIndex == 2) {
                Sound.playSound((byte)8);
            }
            if (GameScreens.bgIndex == 5) {
                Sound.playSound((byte)6);
            }
            GameScreens.fadeLevel = 0;
        }
        // Clouds drift only on screens below 15, which are also the only screens that draw them;
        // each respawns with a new random offset once past its limit.
        if (Game.currentScreen < 15) {
            ++GameScreens.cloudTwoY;
            if (Game.frameCounter % 3 == 0) {
                ++GameScreens.cloudX;
            }
            if (GameScreens.cloudX > 240 + Images.metrics[43][3]) {
                GameScreens.cloudX = -(Images.widthOf(54) >> 1);
                GameScreens.cloudY = Game.randomBetween(40, 106);
            }
            if (GameScreens.cloudTwoY > 240 + Images.metrics[42][3]) {
                GameScreens.cloudTwoY = -(Images.metrics[42][3] >> 1);
                GameScreens.cloudTwoX = 320 - Game.randomBetween(40, 106);
            }
        }
        // The bird and plane fly only on screens 5..14 and are allocated on the first tick there.
        if (Game.currentScreen > 4 && Game.currentScreen < 15) {
            if (GameScreens.birdPos == null) {
                GameScreens.birdPos = new int[2];
                GameScreens.birdActive = false;
            }
            if (GameScreens.birdActive) {
                GameScreens.birdPos[1] -= GameScreens.birdSpeed;
                if (GameScreens.birdPos[1] < -(Images.metrics[53][4] >> 1)) {
                    GameScreens.birdActive = false;
                }
            }
            else {
                // An idle bird launches only when the roll from 1..2000 comes out below 5. It
                // starts just below the bottom edge at a random x and rises birdSpeed per tick
                // until it is half its height above the top.
                final int n = Game.randomBetween(1, 2000);
                if (n < 5) {
                    GameScreens.birdActive = true;
                    GameScreens.birdPos[0] = Game.randomBetween(Images.metrics[53][3] >> 1, 240 - (Images.metrics[53][3] >> 1));
                    GameScreens.birdPos[1] = 320 + (Images.metrics[53][4] >> 1);
                }
            }
            if (GameScreens.planePos == null) {
                GameScreens.planePos = new int[2];
                GameScreens.planeActive = false;
            }
            if (GameScreens.planeActive) {
                if (GameScreens.planeDirection == 0) {
                    final int[] planePos = GameScreens.planePos;
                    final int n2 = 0;
                    planePos[n2] -= GameScreens.planeSpeed;
                }
                else if (GameScreens.planeDirection == 2) {
                    final int[] planePos2 = GameScreens.planePos;
                    final int n3 = 0;
                    planePos2[n3] += GameScreens.planeSpeed;
                }
                // The flight ends once the plane is more than half its width plus one pixel beyond
                // either edge.
                if (GameScreens.planePos[0] < -(Images.metrics[50][3] >> 1) - 1 || GameScreens.planePos[0] > 240 + (Images.metrics[50][3] >> 1) + 1) {
                    GameScreens.planeActive = false;
                }
            }
            else {
                final int n4 = Game.randomBetween(1, 2000);
                if (n4 < 5) {
                    GameScreens.planeActive = true;
                    // Each new flight reverses direction and starts just off the edge it moves
                    // away from, at a random y.
                    GameScreens.planeDirection = ((GameScreens.planeDirection == 0) ? 2 : 0);
                    GameScreens.planePos[1] = Game.randomBetween(Images.metrics[50][4] >> 1, 320 - (Images.metrics[50][3] >> 1));
                    if (GameScreens.planeDirection == 0) {
                        GameScreens.planePos[0] = 240 + (Images.metrics[50][3] >> 1);
                    }
                    else if (GameScreens.planeDirection == 2) {
                        GameScreens.planePos[0] = -(Images.metrics[50][3] >> 1);
                    }
                }
            }
        }
    }
    
    /**
     * Per-tick logic for Game.currentScreen: reads input, changes settings and requests screen
     * changes through Game.changeScreen. Key codes 5, 4 and 15 and fire 0 confirm, key 6 and fire
     * 1 go back, and keys 2/14 and 3/16 move left and right. Screens 1, 15 and 16 do not call
     * updateTimers.
     */
    static void updateScreen() {
        switch (Game.currentScreen) {
            case 1: {
                // The splash waits for image 0 and then 3 s. If no language is set yet, it looks
                // for "/lang-country.lng" and then "/lang.lng" in Game.languageFiles, for example
                // "/en-GB.lng" then "/en.lng", and opens the picker (2) when neither matches. Once
                // an index is known, the labels are loaded and the sound screen (3) follows.
                if (Images.images[0] != null) {
                    if (GameScreens.startTime == 0L) {
                        GameScreens.startTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - GameScreens.startTime > 3000L) {
                        Music.playTrack("MGCCSYS", 1);
                        Music.stopAll();
                        if (Game.languageIndex == -1) {
                            MGCC.checkLanguage();
                            Game.languageIndex = 0;
                            if (MGCC.ms_zLanguage == null || MGCC.ms_zLanguage.equals("")) {
                                Game.changeScreen(2);
                            }
                            else {
                                Game.languageIndex = -1;
                                for (int i = 0; i < Game.languageFiles.length; ++i) {
                                    if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append("-").append(MGCC.ms_zCountry).append(".lng").toString().equals(Game.languageFiles[i])) {
                                        Game.languageIndex = i;
                                        break;
                                    }
                                }
                                if (Game.languageIndex == -1) {
                                    for (int j = 0; j < Game.languageFiles.length; ++j) {
                                        if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append(".lng").toString().equals(Game.languageFiles[j])) {
                                            Game.languageIndex = j;
                                            break;
                                        }
                                    }
                                }
                                if (Game.languageIndex == -1) {
                                    Game.changeScreen(2);
                                }
                            }
                            Music.playTrack("MGCCSYS", 0);
                        }
                        if (Game.languageIndex != -1) {
                            Music.loadLanguage(Game.languageFiles[Game.languageIndex], 0, Game.labels);
                            initLabels();
                            Game.changeScreen(3);
                        }
                    }
                    break;
                }
                break;
            }
            case 2: {
                // A confirm input picks the highlighted language at once. A single-row list reads
                // Reels.values[0], a column reads Reels.selected, and both map through indexTable.
                if (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isPressed((byte)15, true) || Game.isFire(0)) {
                    if (Reels.rowCount == 1) {
                        Game.languageIndex = GameScreens.indexTable[Reels.values[0]][0];
                    }
                    else {
                        Game.languageIndex = GameScreens.indexTable[Reels.selected][0];
                    }
                    Music.loadLanguage(Game.languageFiles[Game.languageIndex], 0, Game.labels);
                    Music.playTrack("MGCCSYS", 0);
                    initLabels();
                    Game.changeScreen(3);
                }
                else {
                    Reels.updateSelection();
                    // In single-row mode a press or confirm recentres scrollPos on n + chosen
                    // value and stops the scrolling.
                    if (Reels.rowCount == 1 && (Reels.pressed || Reels.confirmed)) {
                        Reels.scrollPos = (byte)((Game.levels.length >> 1) + Reels.values[0]);
                        Reels.scrolling = false;
                    }
                    if (Reels.confirmed) {
                        if (Reels.rowCount == 1) {
                            Game.languageIndex = GameScreens.indexTable[Reels.values[0]][0];
                        }
                        else {
                            Game.languageIndex = GameScreens.indexTable[Reels.selected][0];
                        }
                        Music.loadLanguage(Game.languageFiles[Game.languageIndex], 0, Game.labels);
                        Music.playTrack("MGCCSYS", 0);
                        initLabels();
                        Game.changeScreen(3);
                    }
                }
                updateTimers();
                break;
            }
            case 3: {
                Reels.updateSelection();
                if (Reels.confirmed) {
                    // Row 0 turns music on with musicIndex (value + 1) % 4, so a value of 3 gives
                    // 0; any other row turns it off.
                    if (Reels.selected == 0) {
                        Sound.musicOn = true;
                        Sound.musicIndex = (Reels.values[Reels.selected] + 1) % 4;
                    }
                    else {
                        Sound.musicOn = false;
                        Sound.musicIndex = 0;
                    }
                    Game.changeScreen(4);
                }
                updateTimers();
                break;
            }
            case 4: {
                // Any confirm input or a tap above the soft-key bar skips the intro. Otherwise it
                // ends on its own after timeoutMs.
                if (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isPressed((byte)15, true) || Game.isFire(0) || Game.isTapped(0, 0, 240, 320 - Game.barHeight, true, false)) {
                    Music.playTrack("MGCCPLY", 1);
                    Music.playTrack("MGCCACH", 1);
                    Game.changeScreen(5);
                    break;
                }
                if (System.currentTimeMillis() > GameScreens.lastTransition + GameScreens.timeoutMs) {
                    Music.playTrack("MGCCPLY", 1);
                    Music.playTrack("MGCCACH", 1);
                    Game.changeScreen(5);
                }
                else {
                    switch (GameScreens.animStage) {
                        case 0: {
                            if (GameScreens.bounceOffset > 0) {
                                // Easing from 121: 121 - 16 = 105, 105 - 14 = 91, and so on. The +
                                // 1 keeps each step at least 1, so the offset reaches exactly 0.
                                GameScreens.bounceOffset -= (GameScreens.bounceOffset >> GameScreens.accelShift) + 1;
                                GameScreens.bearY = 121 + (Images.heightOf(57) >> 1) + GameScreens.bounceOffset;
                            }
                            else {
                                GameScreens.bearY = 121 + (Images.heightOf(57) >> 1);
                                GameScreens.animStage = 1;
                            }
                            break;
                        }
                        case 1: {
                            if (GameScreens.bagOffset > 0) {
                                GameScreens.bagOffset -= (GameScreens.bagOffset >> GameScreens.accelShift) + 1;
                                GameScreens.bagX = 160 - GameScreens.bagOffset;
                            }
                            else {
                                GameScreens.bagX = 160;
                                GameScreens.animStage = 2;
                            }
                            break;
                        }
                        case 2: {
                            // Stage 2 lasts until animateHeads reports both sprites settled.
                            if (animateHeads()) {
                                GameScreens.animStage = 3;
                                GameScreens.stepCounter = 0;
                                break;
                            }
                            break;
                        }
                        case 3: {
                            if (GameScreens.stepCounter > GameScreens.holdFrames) {
                                GameScreens.stepCounter = 0;
                                GameScreens.animStage = 4;
                                break;
                            }
                            ++GameScreens.stepCounter;
                            break;
                        }
                        case 4: {
                            if (GameScreens.stepCounter > GameScreens.holdLimit) {
                                GameScreens.stepCounter = 0;
                                GameScreens.animStage = 5;
                                break;
                            }
                            ++GameScreens.stepCounter;
                            break;
                        }
                        case 5: {
                            if (GameScreens.stepCounter > GameScreens.holdLimit) {
                                GameScreens.stepCounter = 0;
                                GameScreens.animStage = 6;
                                break;
                            }
                            ++GameScreens.stepCounter;
                            break;
                        }
                        case 6: {
                            if (GameScreens.stepCounter > GameScreens.holdLimit) {
                                GameScreens.stepCounter = 0;
                                // Stage 6 moves straight to 8 and plays sound 7 as image 58
                                // appears.
                                GameScreens.animStage = 8;
                                Sound.playSound((byte)7);
                                break;
                            }
                            ++GameScreens.stepCounter;
                            break;
                        }
                        case 8: {
                            // rodY moves one descendStep every fourth frame until it reaches its
                            // top limit, where it is clamped; stage 8 then lasts until skip or
                            // timeout.
                            if (Game.frameCounter % 4 == 0) {
                                if (GameScreens.rodY > 121 - Images.heightOf(50) - (Images.heightOf(58) >> 1)) {
                                    GameScreens.rodY -= GameScreens.descendStep;
                                    break;
                                }
                                GameScreens.rodY = 121 - Images.heightOf(50) - (Images.heightOf(58) >> 1);
                            }
                            break;
                        }
                    }
                }
                updateTimers();
                break;
            }
            case 5: {
                Reels.updateSelection();
                // Rows coded -1 ignore confirm. Row 0 opens character select while no name is
                // saved and screen 13 afterwards; other rows open their code.
                if (Reels.confirmed && GameScreens.activeCodes[Reels.selected] != -1) {
                    GameScreens.chosenIndex = Reels.selected;
                    if (Reels.selected == 0) {
                        Game.changeScreen(GameScreens.savedName.equals("") ? 15 : 13);
                    }
                    else {
                        Game.changeScreen(GameScreens.activeCodes[Reels.selected]);
                    }
                }
                updateTimers();
                break;
            }
            case 6: {
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                else {
                    Reels.updateSelection();
                    if (Reels.confirmed) {
                        if (GameScreens.activeCodes[Reels.selected] != -1) {
                            Game.changeScreen(GameScreens.activeCodes[Reels.selected]);
                        }
                    }
                    else if (Reels.pressed) {
                        int n = 0;
                        if (Reels.selected == 0) {
                            Sound.musicOn = (Reels.values[Reels.selected] != 0);
                            Sound.musicIndex = Reels.values[Reels.selected];
                            if (Sound.musicOn) {
                                Sound.clearQueue();
                                Sound.playSfx((byte)0, true, 0);
                                Sound.queueSfx((byte)0);
                                Sound.queueSfx((byte)1);
                                Sound.queueSfx((byte)2);
                                Sound.queueSfx((byte)6);
                                Sound.queueSfx((byte)8);
                            }
                            else {
                                Sound.clearQueue();
                                Sound.stopAll();
                            }
                        }
                        ++n;
                        if (Game.hasSecondRow) {
                            if (Reels.selected == 1) {
                                // Sound row value 0 means on; turning it on pauses for 150 before
                                // the system track call.
                                if (Game.soundOn = (Reels.values[1] == 0)) {
                                    Game.pauseFor(150);
                                }
                                Music.playTrack("MGCCSYS", 0);
                            }
                            ++n;
                        }
                        // n is the index of the language row: 1 without the sound row, 2 with it.
                        // Scrolling it cycles languageIndex over Game.levels.length with wrap, for
                        // example 7 up gives 0 with 8 entries.
                        if (Reels.selected == n) {
                            if (Reels.scrollUp) {
                                Game.languageIndex = (Game.languageIndex + 1) % Game.levels.length;
                                Reels.scrollUp = false;
                            }
                            else if (Reels.scrollDown) {
                                Game.languageIndex = ((Game.languageIndex > 0) ? (Game.languageIndex - 1) : (Game.levels.length - 1));
                                Reels.scrollDown = false;
                            }
                        }
                    }
                }
                updateTimers();
                break;
            }
            case 7: {
                // The language screen reached from the options works like screen 2, except that
                // both back and confirm return to the options (6), confirm after loading the new
                // labels.
                boolean b = false;
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(6);
                }
                else if (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isPressed((byte)15, true) || Game.isFire(0)) {
                    b = true;
                }
                else {
                    Reels.updateSelection();
                    if (Reels.rowCount == 1 && (Reels.pressed || Reels.confirmed)) {
                        Reels.scrollPos = (byte)((Game.levels.length >> 1) + Reels.values[0]);
                        Reels.scrolling = false;
                    }
                    if (Reels.confirmed) {
                        b = true;
                    }
                }
                if (b) {
                    if (Reels.rowCount == 1) {
                        Game.languageIndex = GameScreens.indexTable[Reels.values[0]][0];
                    }
                    else {
                        Game.languageIndex = GameScreens.indexTable[Reels.selected][0];
                    }
                    Music.loadLanguage(Game.languageFiles[Game.languageIndex], 0, Game.labels);
                    Music.playTrack("MGCCSYS", 0);
                    initLabels();
                    Game.changeScreen(6);
                }
                updateTimers();
                break;
            }
            case 8: {
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                else {
                    Reels.updateSelection();
                    // The screen 8 menu remembers its confirmed row in chosenIndexTwo before
                    // opening that row's screen.
                    if (Reels.confirmed && GameScreens.activeCodes[Reels.selected] != -1) {
                        GameScreens.chosenIndexTwo = Reels.selected;
                        Game.changeScreen(GameScreens.activeCodes[Reels.selected]);
                    }
                }
                updateTimers();
                break;
            }
            case 9: {
                if (!GameScreens.introDone) {
                    // Taps in the top, bottom, left and right zones count as directions 0..3. The
                    // zones cover the middle 60..180 across and 80..240 down. A direction advances
                    // cycleIndex only when it matches the next step; a wrong one is simply
                    // ignored.
                    if ((Game.isTapped(60, 0, 180, 80, true, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 0) || (Game.isTapped(60, 240, 180, 320, true, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 1) || (Game.isTapped(0, 80, 60, 240, true, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 2) || (Game.isTapped(180, 80, 240, 240, true, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 3)) {
                        if (GameScreens.cycleIndex < GameScreens.cycleSteps.length) {
                            ++GameScreens.cycleIndex;
                        }
                    }
                    // Direction keys 0..3 advance the same sequence as the tap zones, checked
                    // without the second isPressed flag the taps use.
                    if ((Game.isPressed((byte)0, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 0) || (Game.isPressed((byte)1, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 1) || (Game.isPressed((byte)2, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 2) || (Game.isPressed((byte)3, false) && GameScreens.cycleSteps[GameScreens.cycleIndex] == 3)) {
                        if (GameScreens.cycleIndex < GameScreens.cycleSteps.length) {
                            ++GameScreens.cycleIndex;
                        }
                    }
                    if (GameScreens.cycleIndex == GameScreens.cycleSteps.length) {
                        GameScreens.introDone = true;
                    }
                }
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(8);
                }
                // Until introDone a confirm does nothing, so help can only be left with back.
                // After it, confirm turns to page 2 and then returns to screen 8.
                if (GameScreens.introDone && (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isPressed((byte)15, true) || Game.isTapped(0, 0, 240, 320 - Game.barHeight, true, false) || Game.isFire(0))) {
                    if (GameScreens.pageIndex == 0) {
                        Sound.playSound((byte)1);
                        GameScreens.pageIndex++;
                    }
                    else {
                        Sound.playSound((byte)0);
                        Game.changeScreen(8);
                    }
                }
                updateTimers();
                break;
            }
            case 10: {
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(8);
                }
                if (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isPressed((byte)15, true) || Game.isTapped(0, 0, 240, 320 - Game.barHeight, true, false) || Game.isFire(0)) {
                    Sound.playSound((byte)1);
                    // While scrollValue is below Text.listLimit, confirm backdates lastMoveTime by
                    // 9999 ms, which raises scrollValue to about 199 on this update. Once the
                    // limit is reached it turns the page, and on the last page it leaves for
                    // Game.screenId.
                    if (GameScreens.scrollValue < Text.listLimit) {
                        Game.lastMoveTime = Game.currentTime - 9999L;
                    }
                    else if (GameScreens.pageIndex + 1 < GameScreens.pageCount) {
                        ++GameScreens.pageIndex;
                        GameScreens.listBuilt = false;
                        Game.lastMoveTime = Game.currentTime;
                    }
                    else {
                        Game.changeScreen(Game.screenId);
                    }
                }
                if (Game.isPressed((byte)2, true) || Game.isPressed((byte)14, true)) {
                    Sound.playSound((byte)1);
                    if (GameScreens.pageIndex > 0) {
                        --GameScreens.pageIndex;
                        GameScreens.listBuilt = false;
                        Game.lastMoveTime = Game.currentTime;
                    }
                }
                if (Game.isPressed((byte)3, true) || Game.isPressed((byte)16, true)) {
                    Sound.playSound((byte)1);
                    if (GameScreens.pageIndex + 1 < GameScreens.pageCount) {
                        ++GameScreens.pageIndex;
                        GameScreens.listBuilt = false;
                        Game.lastMoveTime = Game.currentTime;
                    }
                }
                // Rebuilds the wrapped text for the new page once; paintScreen then draws it.
                if (!GameScreens.listBuilt) {
                    final String[] array = new String[GameScreens.currentRows[GameScreens.pageIndex].length];
                    for (int n2 = 0; n2 < GameScreens.currentRows[GameScreens.pageIndex].length; ++n2) {
                        array[n2] = Game.labels[GameScreens.currentRows[GameScreens.pageIndex][n2]];
                    }
                    Text.listText = Text.buildList(array, 225, 0);
                    GameScreens.listBuilt = true;
                }
                // For example, 2 s after the last page change the scroll value is 2000 / 50 = 40.
                GameScreens.scrollValue = (int)Math.min(9999L, (Game.currentTime - Game.lastMoveTime) / 50L);
                updateTimers();
                break;
            }
            case 11: {
                // While the finger is down in the top 280 px, the page follows it by the distance
                // from the touch start.
                if (Game.isTapped(0, 0, 240, 280, false, true)) {
                    GameScreens.dragging = true;
                    GameScreens.dragOffset = Game.touchX[0] - Game.touchStartX[0];
                }
                else {
                    if (GameScreens.dragging) {
                        // Releasing beyond 80 px flips the page and re-expresses the offset from
                        // the new page. For example, -100 becomes page + 1 at offset 140, and 100
                        // becomes page - 1 at offset -140.
                        if (GameScreens.dragOffset < -80) {
                            GameScreens.slotIndex = (GameScreens.slotIndex + 7 + 1) % 7;
                            GameScreens.dragOffset += 240;
                        }
                        else if (GameScreens.dragOffset > 80) {
                            GameScreens.slotIndex = (GameScreens.slotIndex + 7 - 1) % 7;
                            GameScreens.dragOffset = -(240 - GameScreens.dragOffset);
                        }
                    }
                    GameScreens.dragging = false;
                    // After release the offset eases back toward 0 by about a quarter per tick
                    // plus 1, for example 140 to 104 or -140 to -104. Java division truncates
                    // toward zero, so small values reach exactly 0.
                    if (GameScreens.dragOffset < 0) {
                        GameScreens.dragOffset -= GameScreens.dragOffset / 4 - 1;
                    }
                    if (GameScreens.dragOffset > 0) {
                        GameScreens.dragOffset -= GameScreens.dragOffset / 4 + 1;
                    }
                }
                if (!GameScreens.dragging) {
                    // A key flip changes the page with wrap over 7 (adding 7 keeps the modulo
                    // non-negative) and starts a 240 px ease in from the side.
                    if (Game.isPressed((byte)2, true) || Game.isPressed((byte)14, true)) {
                        Sound.playSound((byte)1);
                        GameScreens.slotIndex = (GameScreens.slotIndex + 7 - 1) % 7;
                        GameScreens.dragOffset = -240;
                    }
                    else if (Game.isPressed((byte)3, true) || Game.isPressed((byte)16, true)) {
                        Sound.playSound((byte)1);
                        GameScreens.slotIndex = (GameScreens.slotIndex + 7 + 1) % 7;
                        GameScreens.dragOffset = 240;
                    }
                    else if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                        Sound.playSound((byte)2);
                        Game.changeScreen(Game.screenId);
                    }
                }
                updateTimers();
                break;
            }
            case 12: {
                // Row 0 of the exit dialog sets Game.exitRequested and row 1 returns to the menu.
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                Reels.updateSelection();
                if (Reels.confirmed) {
                    if (Reels.selected == 0) {
                        Game.exitRequested = true;
                    }
                    else if (Reels.selected == 1) {
                        Game.changeScreen(5);
                    }
                }
                updateTimers();
                break;
            }
            case 13: {
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                Reels.updateSelection();
                if (Reels.confirmed) {
                    // Row 0 of screen 13 opens screen 51 and row 1 opens screen 14.
                    if (Reels.selected == 0) {
                        Game.changeScreen(51);
                    }
                    else if (Reels.selected == 1) {
                        Game.changeScreen(14);
                    }
                }
                updateTimers();
                break;
            }
            case 14: {
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                Reels.updateSelection();
                if (Reels.confirmed) {
                    // Row 0 of screen 14 opens character select and row 1 returns to screen 13.
                    if (Reels.selected == 0) {
                        Game.changeScreen(15);
                    }
                    else if (Reels.selected == 1) {
                        Game.changeScreen(13);
                    }
                }
                updateTimers();
                break;
            }
            case 15: {
                // A horizontal drag of more than 120 px while idle switches character: left goes
                // to the next, right to the previous. touchStartX is moved to the current point
                // and the touch flag cleared, so one long swipe does not switch again.
                if (Game.touchEnabled) {
                    int n = -1;
                    if (Game.isDragged(false, true) && GameScreens.moveDirection == -1) {
                        final int n6 = Game.touchX[0] - Game.touchStartX[0];
                        if (n6 < -120) {
                            n = 0;
                            Game.touchStartX[0] = Game.touchX[0];
                        }
                        else if (n6 > 120) {
                            n = 1;
                            Game.touchStartX[0] = Game.touchX[0];
                        }
                    }
                    if (n == 0) {
                        Game.touchFlags[0] = 0;
                        Sound.playSound((byte)1);
                        GameScreens.moveDirection = 1;
                        resetPositions();
                        GameScreens.nextSelected = ((GameScreens.selected < 3) ? (GameScreens.selected + 1) : 0);
                        loadImages();
                    }
                    else if (n == 1) {
                        Game.touchFlags[0] = 0;
                        Sound.playSound((byte)1);
                        GameScreens.moveDirection = 0;
                        resetPositions();
                        GameScreens.nextSelected = ((GameScreens.selected > 0) ? (GameScreens.selected - 1) : 3);
                        loadImages();
                    }
                }
                if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    Sound.playSound((byte)2);
                    Game.changeScreen(5);
                }
                else if ((Game.isPressed((byte)5, true) || Game.isPressed((byte)15, true) || Game.isPressed((byte)4, true) || Game.isFire(0)) && GameScreens.moveDirection == -1) {
                    Sound.playSound((byte)0);
                    if ("ar".equals(MGCC.ms_zLanguage)) {
                        Sound.playSound((byte)0);
                        GameScreens.savedName = (GameScreens.playerName = GameScreens.screenNames[GameScreens.selected]);
                        Profile.loadFailed = 0;
                        Profile.profileIndex = GameScreens.selected;
                        Music.playTrack("MGCCPLY", 0);
                        Game.changeScreen(51);
                        Game.keyTick = 0;
                    }
                    else {
                        GameScreens.moveDirection = 4;
                        GameScreens.playerName = GameScreens.screenNames[GameScreens.selected];
                    }
                }
                else if ((Game.isPressed((byte)2, true) || Game.isPressed((byte)14, true) || Game.isTapped(60, 280, 105, 320, false, true)) && GameScreens.moveDirection == -1) {
                    Sound.playSound((byte)1);
                    GameScreens.moveDirection = 0;
                    resetPositions();
                    GameScreens.nextSelected = ((GameScreens.selected > 0) ? (GameScreens.selected - 1) : 3);
                    loadImages();
                }
                else if ((Game.isPressed((byte)3, true) || Game.isPressed((byte)16, true) || Game.isTapped(135, 280, 180, 320, false, true)) && GameScreens.moveDirection == -1) {
                    Sound.playSound((byte)1);
                    GameScreens.moveDirection = 1;
                    resetPositions();
                    GameScreens.nextSelected = ((GameScreens.selected < 3) ? (GameScreens.selected + 1) : 0);
                    loadImages();
                }
                // Card slide: slideAmount eases 240, 179, 134, 100, ... to 0. At 0 the incoming
                // images become the current ones and the next references are dropped before
                // System.gc so the old images can be freed.
                switch (GameScreens.moveDirection) {
                    case 0: {
                        if (GameScreens.slideAmount > 0) {
                            GameScreens.slideAmount -= (GameScreens.slideAmount >> 2) + 1;
                            GameScreens.numberX[1] = GameScreens.numberX[0] - GameScreens.slideAmount;
                            GameScreens.labelX2[1] = GameScreens.labelX2[0] - GameScreens.slideAmount;
                            GameScreens.imageX[1] = GameScreens.imageX[0] - GameScreens.slideAmount;
                            GameScreens.imageX2[1] = GameScreens.imageX2[0] - GameScreens.slideAmount;
                            GameScreens.titleX[1] = GameScreens.titleX[0] - GameScreens.slideAmount;
                            GameScreens.labelX[1] = GameScreens.labelX[0] - GameScreens.slideAmount;
                            break;
                        }
                        resetPositions();
                        GameScreens.moveDirection = -1;
                        GameScreens.selected = GameScreens.nextSelected;
                        GameScreens.mainImage = GameScreens.nextMainImage;
                        GameScreens.secondImage = GameScreens.nextSecondImage;
                        GameScreens.nextMainImage = null;
                        GameScreens.nextSecondImage = null;
                        System.gc();
                        break;
                    }
                    case 1: {
                        if (GameScreens.slideAmount > 0) {
                            GameScreens.slideAmount -= (GameScreens.slideAmount >> 2) + 1;
                            GameScreens.numberX[1] = GameScreens.numberX[0] + GameScreens.slideAmount;
                            GameScreens.labelX2[1] = GameScreens.labelX2[0] + GameScreens.slideAmount;
                            GameScreens.imageX[1] = GameScreens.imageX[0] + GameScreens.slideAmount;
                            GameScreens.imageX2[1] = GameScreens.imageX2[0] + GameScreens.slideAmount;
                            GameScreens.titleX[1] = GameScreens.titleX[0] + GameScreens.slideAmount;
                            GameScreens.labelX[1] = GameScreens.labelX[0] + GameScreens.slideAmount;
                            break;
                        }
                        resetPositions();
                        GameScreens.moveDirection = -1;
                        GameScreens.selected = GameScreens.nextSelected;
                        GameScreens.mainImage = GameScreens.nextMainImage;
                        GameScreens.secondImage = GameScreens.nextSecondImage;
                        GameScreens.nextMainImage = null;
                        GameScreens.nextSecondImage = null;
                        System.gc();
                        break;
                    }
                    case 2: {
                        // Slide-in modes 2 and 3 ease offsetX from 240 to 0 and then go idle.
                        if (GameScreens.offsetX > 0) {
                            GameScreens.offsetX -= (GameScreens.offsetX >> 2) + 1;
                            break;
                        }
                        GameScreens.offsetX = 0;
                        GameScreens.moveDirection = -1;
                        break;
                    }
                    case 3: {
                        if (GameScreens.offsetX > 0) {
                            GameScreens.offsetX -= (GameScreens.offsetX >> 2) + 1;
                            break;
                        }
                        GameScreens.offsetX = 0;
                        GameScreens.moveDirection = -1;
                        break;
                    }
                    case 4: {
                        // Slide-out moves 30 px per tick, 8 ticks from 0 to 240, and then opens
                        // name entry.
                        if (GameScreens.offsetX < 240) {
                            GameScreens.offsetX += 30;
                            break;
                        }
                        GameScreens.offsetX = 240;
                        Game.changeScreen(16);
                        break;
                    }
                }
                break;
            }
            case 16: {
                // While the name box slides in or out, all input is ignored.
                if (GameScreens.nameStep == 5 || GameScreens.nameStep == 6) {
                    switch (GameScreens.nameStep) {
                        case 5: {
                            if (GameScreens.offsetX > 0) {
                                GameScreens.offsetX -= (GameScreens.offsetX >> 2) + 1;
                                break;
                            }
                            GameScreens.offsetX = 0;
                            GameScreens.nameStep = -1;
                            break;
                        }
                        case 6: {
                            if (GameScreens.offsetX < 240) {
                                GameScreens.offsetX += 30;
                                break;
                            }
                            Game.changeScreen(15);
                            GameScreens.nameStep = -1;
                            break;
                        }
                    }
                    break;
                }
                // Confirm with at least one letter saves the whole 10-character buffer, including
                // padding spaces, as savedName and starts play (51); an empty name only plays the
                // sound.
                if (Game.isPressed((byte)5, true) || Game.isPressed((byte)4, true) || Game.isFire(0)) {
                    Sound.playSound((byte)0);
                    if (GameScreens.nameLength > 0) {
                        GameScreens.savedName = String.valueOf(GameScreens.nameChars);
                        Profile.loadFailed = 0;
                        Profile.profileIndex = GameScreens.selected;
                        Music.playTrack("MGCCPLY", 0);
                        Game.changeScreen(51);
                        Game.keyTick = 0;
                    }
                }
                else if (Game.isPressed((byte)2, true) || Game.isPressed((byte)8, true) || Game.isPressed((byte)9, true)) {
                    Sound.playSound((byte)2);
                    if (GameScreens.nameLength > 0) {
                        GameScreens.nameChars[GameScreens.nameLength - 1] = ' ';
                        --GameScreens.nameLength;
                        Game.keyTick = 0;
                    }
                }
                else if (Game.isPressed((byte)6, true) || Game.isFire(1)) {
                    if (GameScreens.loadFailed) {
                        Game.changeScreen(5);
                    }
                    else {
                        GameScreens.nameStep = 6;
                    }
                    Game.keyTick = 0;
                }
                // Keys 12..19 select letter groups 0..7 of keypadLetters, "ABC" to "WXYZ".
                int n5 = -1;
                if (Game.isPressed((byte)12, true)) {
                    n5 = 0;
                }
                else if (Game.isPressed((byte)13, true)) {
                    n5 = 1;
                }
                else if (Game.isPressed((byte)14, true)) {
                    n5 = 2;
                }
                else if (Game.isPressed((byte)15, true)) {
                    n5 = 3;
                }
                else if (Game.isPressed((byte)16, true)) {
                    n5 = 4;
                }
                else if (Game.isPressed((byte)17, true)) {
                    n5 = 5;
                }
                else if (Game.isPressed((byte)18, true)) {
                    n5 = 6;
                }
                else if (Game.isPressed((byte)19, true)) {
                    n5 = 7;
                }
                if (n5 != -1) {
                    // A new key, or an empty name, starts a new letter; a quick repeat cycles the current one
                    if (n5 != GameScreens.lastKey || GameScreens.nameLength == 0) {
                        // A new slot starts with the first letter of the group; at 10 letters the
                        // count stays, so the tenth slot is overwritten.
                        GameScreens.repeatCount = 0;
                        GameScreens.lastKey = n5;
                        if (GameScreens.nameLength < 10) {
                            ++GameScreens.nameLength;
                        }
                    }
                    else {
                        // The same key within 1000 ms cycles the letter in place, for example 'D'
                        // then 'E'; after a longer pause it appends a new 'D'. A fourth quick
                        // press on "ABC" wraps back to 'A'.
                        if ((GameScreens.keyElapsed = System.currentTimeMillis() - GameScreens.lastKeyTime) <= 1000L) {
                            ++GameScreens.repeatCount;
                        }
                        else {
                            GameScreens.repeatCount = 0;
                            if (GameScreens.nameLength < 10) {
                                ++GameScreens.nameLength;
                            }
                        }
                        if (GameScreens.repeatCount >= GameScreens.keypadLetters[n5].length()) {
                            GameScreens.repeatCount = 0;
                        }
                    }
                    final String s = GameScreens.keypadLetters[n5];
                    GameScreens.nameChars[GameScreens.nameLength - 1] = s.charAt(GameScreens.repeatCount);
                    for (int n7 = 0; n7 < n5; ++n7) {
                        GameScreens.keypadLetters[n7].length();
                    }
                    // Stamps the press time for the next repeat check.
                    GameScreens.lastKeyTime = System.currentTimeMillis();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Runs one tick of the drop-and-bounce for both intro sprites and returns true once both rest
     * at y 121 in phase 6. Phase 0 falls speedStep per tick to 121. Phases 1, 3 and 5 rise while
     * the speed decays, and phases 2, 4 and 6 fall back while it grows. Each bounce is lower than
     * the last: it peaks at 101, then 115, then 116.
     */
    private static boolean animateHeads() {
        boolean b = false;
        for (int i = 0; i < GameScreens.headStage.length; ++i) {
            switch (GameScreens.headStage[i]) {
                case 0: {
                    if (GameScreens.headY[i] < 121) {
                        final int[] headY = GameScreens.headY;
                        final int n = i;
                        headY[n] += GameScreens.speedStep;
                        break;
                    }
                    GameScreens.headY[i] = 121;
                    GameScreens.headStage[i] = 1;
                    Sound.playSound((byte)0);
                    break;
                }
                case 1: {
                    // From 20 the speed decays 14, 10, 7, 5, 3, 2, 1, 0, giving y 115, 111, ...
                    // 101 at the top of the first bounce.
                    if (GameScreens.headVelocity[i] > 0) {
                        final int[] headVelocity = GameScreens.headVelocity;
                        final int n2 = i;
                        headVelocity[n2] -= (GameScreens.headVelocity[i] >> 2) + 1;
                        GameScreens.headY[i] = 101 + GameScreens.headVelocity[i];
                        break;
                    }
                    GameScreens.headStage[i] = 2;
                    break;
                }
                case 2: {
                    // The fall starts from speed 0 and grows by a quarter plus 1, for example 1,
                    // 2, 3, 4, 6, 8; on the tick after y reaches 121 or more it is snapped to 121.
                    if (GameScreens.headY[i] < 121) {
                        final int[] headVelocity2 = GameScreens.headVelocity;
                        final int n3 = i;
                        headVelocity2[n3] += (GameScreens.headVelocity[i] >> 2) + 1;
                        final int[] headY2 = GameScreens.headY;
                        final int n4 = i;
                        headY2[n4] += GameScreens.headVelocity[i];
                        break;
                    }
                    GameScreens.headY[i] = 121;
                    GameScreens.headStage[i] = 3;
                    break;
                }
                case 3: {
                    if (GameScreens.headVelocity[i] > 0) {
                        final int[] headVelocity3 = GameScreens.headVelocity;
                        final int n5 = i;
                        headVelocity3[n5] -= (GameScreens.headVelocity[i] >> 2) + 1;
                        GameScreens.headY[i] = 115 + GameScreens.headVelocity[i];
                        break;
                    }
                    GameScreens.headStage[i] = 4;
                    break;
                }
                case 4: {
                    if (GameScreens.headY[i] < 121) {
                        final int[] headVelocity4 = GameScreens.headVelocity;
                        final int n6 = i;
                        headVelocity4[n6] += (GameScreens.headVelocity[i] >> 2) + 1;
                        final int[] headY3 = GameScreens.headY;
                        final int n7 = i;
                        headY3[n7] += GameScreens.headVelocity[i];
                        break;
                    }
                    GameScreens.headY[i] = 121;
                    GameScreens.headStage[i] = 5;
                    break;
                }
                case 5: {
                    if (GameScreens.headVelocity[i] > 0) {
                        final int[] headVelocity5 = GameScreens.headVelocity;
                        final int n8 = i;
                        // The last bounce decays by an eighth plus 1, so it lasts longer than the
                        // earlier ones.
                        headVelocity5[n8] -= (GameScreens.headVelocity[i] >> 3) + 1;
                        GameScreens.headY[i] = 116 + GameScreens.headVelocity[i];
                        break;
                    }
                    GameScreens.headStage[i] = 6;
                    break;
                }
                case 6: {
                    if (GameScreens.headY[i] < 121) {
                        final int[] headVelocity6 = GameScreens.headVelocity;
                        final int n9 = i;
                        headVelocity6[n9] += (GameScreens.headVelocity[i] >> 1) + 1;
                        final int[] headY4 = GameScreens.headY;
                        final int n10 = i;
                        headY4[n10] += GameScreens.headVelocity[i];
                    }
                    else {
                        GameScreens.headY[i] = 121;
                    }
                    // The check runs for each sprite in phase 6, so it succeeds as soon as both
                    // are settled, whichever sprite is processed.
                    if (GameScreens.headY[0] == 121 && GameScreens.headY[1] == 121 && GameScreens.headStage[0] == 6 && GameScreens.headStage[1] == 6) {
                        b = true;
                        break;
                    }
                    break;
                }
            }
        }
        return b;
    }
    
    /**
     * Loads both pictures of the character at nextSelected for the slide; if the first load
     * throws, the second is not attempted.
     */
    private static void loadImages() {
        final String s = GameScreens.imageNamesOne[GameScreens.nextSelected];
        try {
            GameScreens.nextMainImage = Picture.load(s);
            final String s2 = GameScreens.imageNamesTwo[GameScreens.nextSelected];
            GameScreens.nextSecondImage = Picture.load(s2);
        }
        catch (IOException ex) {}
    }
    
    /**
     * Sets slide positions for moveDirection. Each [0] holds the resting value and each [1] the
     * first drawn value. Direction 0 moves the current card from 60 to 300 as the previous one
     * arrives from the left. The idle branch only rests the current card's title, portrait and
     * panel x at 180, 60 and 120 and leaves the other arrays as they were.
     */
    private static void resetPositions() {
        if (GameScreens.moveDirection == 0) {
            GameScreens.titleX[0] = 420;
            GameScreens.titleX[1] = 180;
            GameScreens.numberX[0] = 300;
            GameScreens.numberX[1] = 60;
            GameScreens.imageX[0] = 360;
            GameScreens.imageX[1] = 120;
            GameScreens.labelX[0] = 180;
            GameScreens.labelX[1] = -60;
            GameScreens.labelX2[0] = 60;
            GameScreens.labelX2[1] = -180;
            GameScreens.imageX2[0] = 120;
            GameScreens.imageX2[1] = -120;
            // Both slide directions run the full 240 px from here.
            GameScreens.slideAmount = 240;
        }
        else if (GameScreens.moveDirection == 1) {
            GameScreens.titleX[0] = -60;
            GameScreens.titleX[1] = 180;
            GameScreens.numberX[0] = 300;
            GameScreens.numberX[1] = 60;
            GameScreens.imageX[0] = -120;
            GameScreens.imageX[1] = 120;
            GameScreens.labelX[0] = 180;
            GameScreens.labelX[1] = 420;
            GameScreens.labelX2[0] = 60;
            GameScreens.labelX2[1] = 300;
            GameScreens.imageX2[0] = 120;
            GameScreens.imageX2[1] = 360;
            GameScreens.slideAmount = 240;
        }
        else {
            GameScreens.titleX[0] = -1;
            GameScreens.titleX[1] = 180;
            GameScreens.numberX[0] = -1;
            GameScreens.numberX[1] = 60;
            GameScreens.imageX[0] = -1;
            GameScreens.imageX[1] = 120;
        }
    }
    
    /**
     * Resets the clip first so the flyers are not cut by a clip left by earlier drawing. The bird
     * uses Images.hills[3], and the plane's frame comes from animFrames.
     */
    private static void paintFlyers(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (GameScreens.birdPos != null && GameScreens.birdActive) {
            Images.drawSprite(Images.hills[3], GameScreens.birdPos[0], GameScreens.birdPos[1], 0);
        }
        if (GameScreens.planePos != null && GameScreens.planeActive) {
            ++GameScreens.animTick;
            Images.drawSprite(Images.hills[GameScreens.animFrames[GameScreens.animTick % GameScreens.animFrames.length]], GameScreens.planePos[0], GameScreens.planePos[1], GameScreens.planeDirection);
        }
    }
    
    /**
     * Raises fadeLevel by 5 toward 255, for example 250 to 255, where it then stays.
     */
    private static void fadeIn() {
        if (GameScreens.fadeLevel < 255) {
            GameScreens.fadeLevel = ((GameScreens.fadeLevel > 255) ? 255 : (GameScreens.fadeLevel + 5));
        }
        else {
            GameScreens.fadeLevel = 255;
        }
    }
    
    /**
     * Style 0 paints the sky color faded by fadeLevel, then scenery and clouds. Style 1 paints
     * image 60 bottom-aligned and fills any strip above it with a flat color. With n == -1 the sky
     * fades between the previous and current cycle colors; otherwise it fades toward n, and the
     * fade advances only on screens above 4. fadeIn runs once per paint, so fade speed follows the
     * paint rate.
     */
    public static void paintBackground(final Graphics graphics, final byte b, final int n, final boolean b2) {
        switch (b) {
            case 0: {
                graphics.setClip(0, 0, 240, 320);
                if (n == -1) {
                    fadeIn();
                    graphics.setBlendedColor(GameScreens.bgColors[GameScreens.prevBgIndex], GameScreens.bgColors[GameScreens.bgIndex], GameScreens.fadeLevel);
                }
                else {
                    if (Game.currentScreen > 4) {
                        fadeIn();
                    }
                    graphics.setBlendedColor(GameScreens.bgColors[GameScreens.prevBgIndex], n, GameScreens.fadeLevel);
                }
                graphics.fillRect(0, 0, 240, 320);
                // Which Images.loadBackground variant or default scenery is drawn depends on
                // whether this one cycle color is the target, was the previous color, or neither;
                // this applies only below screen 101.
                if ((GameScreens.bgColors[GameScreens.bgIndex] == -14862520 || n == -14862520) && Game.currentScreen < 101) {
                    Images.loadBackground(0, true);
                }
                else if (GameScreens.bgColors[GameScreens.prevBgIndex] == -14862520 && Game.currentScreen < 101) {
                    Images.loadBackground(1, true);
                }
                else {
                    Images.paintDefault();
                }
                // Clouds are drawn only below screen 15, matching where updateTimers moves them.
                if (Game.currentScreen < 15) {
                    Images.drawSprite(Images.clouds[0], GameScreens.cloudTwoY, GameScreens.cloudTwoX, 0);
                    Images.drawSprite(Images.clouds[1], GameScreens.cloudX, GameScreens.cloudY, 0);
                    break;
                }
                break;
            }
            case 1: {
                if (Images.images[60].getHeight() < 320) {
                    graphics.setColor(-5112580);
                    graphics.fillRect(0, 0, 240, 320 - Images.images[60].getHeight());
                }
                graphics.drawImage(Images.images[60], 120, 320, 33);
                break;
            }
        }
    }
    
    /**
     * Resets the screen 11 view and fills the numeric placeholders of freshly loaded labels; it
     * runs after each language load. The first "X" in each affected label is replaced: labels
     * 123..125 get bonusValues, 127..128 bonusCounts[1..2], 130..131 bonusSizes, 133 the number 5
     * and 138..140 amountTexts. For example, "Win X" becomes "Win 50".
     */
    static void initLabels() {
        GameScreens.slotIndex = 0;
        GameScreens.dragOffset = 0;
        GameScreens.dragging = false;
        // Label 123 serves as the marker: if it still has an X, every label listed above is
        // expected to have one too, since its position is used to split the text.
        if (Game.labels[123].indexOf("X") != -1) {
            for (int i = 0; i < 3; ++i) {
                final int index = Game.labels[i + 123].indexOf("X");
                final String substring = Game.labels[i + 123].substring(0, index);
                final String substring2 = Game.labels[i + 123].substring(index + 1, Game.labels[i + 123].length());
                Game.labels[i + 123] = new StringBuffer().append(substring).append(GameScreens.bonusValues[i]).append(substring2).toString();
            }
            for (int j = 4; j < 6; ++j) {
                final int index2 = Game.labels[j + 123].indexOf("X");
                final String substring3 = Game.labels[j + 123].substring(0, index2);
                final String substring4 = Game.labels[j + 123].substring(index2 + 1, Game.labels[j + 123].length());
                Game.labels[j + 123] = new StringBuffer().append(substring3).append(GameScreens.bonusCounts[j - 3]).append(substring4).toString();
            }
            for (int k = 7; k < 9; ++k) {
                final int index3 = Game.labels[k + 123].indexOf("X");
                final String substring5 = Game.labels[k + 123].substring(0, index3);
                final String substring6 = Game.labels[k + 123].substring(index3 + 1, Game.labels[k + 123].length());
                Game.labels[k + 123] = new StringBuffer().append(substring5).append(GameScreens.bonusSizes[k - 7]).append(substring6).toString();
            }
            final int index4 = Game.labels[133].indexOf("X");
            final String substring7 = Game.labels[133].substring(0, index4);
            final String substring8 = Game.labels[133].substring(index4 + 1, Game.labels[133].length());
            Game.labels[133] = new StringBuffer().append(substring7).append(5).append(substring8).toString();
            for (int l = 15; l < 18; ++l) {
                final int index5 = Game.labels[l + 123].indexOf("X");
                final String substring9 = Game.labels[l + 123].substring(0, index5);
                final String substring10 = Game.labels[l + 123].substring(index5 + 1, Game.labels[l + 123].length());
                Game.labels[l + 123] = new StringBuffer().append(substring9).append(GameScreens.amountTexts[l - 15]).append(substring10).toString();
            }
            // Marks which of the 21 entries need wrapping, checking title labels 102..122 and text
            // labels 123..143 against 160 px. This runs only when the substitution above runs.
            for (int n = 0; n < 21; ++n) {
                GameScreens.slotHasText[n] = (Text.textWidth(0, Game.labels[n + 123]) > 160 || Text.textWidth(0, Game.labels[n + 102]) > 160);
            }
        }
    }
    
    /**
     * Draws the screen 11 list: the title, the current page at dragOffset, and, while shifted, the
     * neighbour page 240 px beside it. For example, an offset of 50 also draws the previous page
     * at -190. Then comes the "k/7" counter with arrows that show 3 of every 4 frames.
     */
    static void paintReel(final Graphics graphics) {
        final int n;
        // The title is drawn only when 26 minus half of Text.slotWidth[0] leaves a positive y.
        if ((n = 26 - (Text.slotWidth[0] >> 1)) > 0) {
            Text.drawText(graphics, 2, Game.labels[14], 120, n, 17, Game.focus);
        }
        paintReelRow(graphics, GameScreens.slotIndex, GameScreens.dragOffset);
        if (GameScreens.dragOffset > 0) {
            paintReelRow(graphics, (GameScreens.slotIndex + 7 - 1) % 7, GameScreens.dragOffset - 240);
        }
        else if (GameScreens.dragOffset < 0) {
            paintReelRow(graphics, (GameScreens.slotIndex + 7 + 1) % 7, GameScreens.dragOffset + 240);
        }
        Text.drawText(graphics, 2, new StringBuffer().append(GameScreens.slotIndex + 1).append("/").append(7).toString(), 120, 300, 3, Game.focus);
        if ((Game.frameCounter & 0x3) > 0) {
            final int textWidth = Text.textWidth(2, new StringBuffer().append(GameScreens.slotIndex + 1).append("/").append(7).toString());
            graphics.setColor(-48128);
            graphics.fillTriangle(120 - (textWidth >> 1) - 10 - 7, 300, 120 - (textWidth >> 1) - 10, 293, 120 - (textWidth >> 1) - 10, 307);
            graphics.fillTriangle(120 + (textWidth >> 1) + 10, 293, 120 + (textWidth >> 1) + 10 + 7, 300, 120 + (textWidth >> 1) + 10, 307);
        }
    }
    
    /**
     * Draws page n of the list: entries 3n to 3n + 2, stacked 76 px apart from y 53, each a 210 by
     * 66 rounded card with a level icon and a title and text. Image 48 holds five frames side by
     * side; clipping to one frame width and shifting the image by n5 * b shows frame b - 1. For
     * example, b = 4 for an unfilled entry shows the fourth frame.
     */
    private static void paintReelRow(final Graphics graphics, final int n, final int n2) {
        int n3 = n * 3;
        int n4 = 53;
        for (int i = 0; i < 3; ++i) {
            if (n3 < GameScreens.slotFilled.length) {
                graphics.setColor(-870169566);
                graphics.fillRoundRect(n2 + 15, n4, 210, 66, 15, 15);
                graphics.setAlpha(255);
                final int n5 = Images.sizes[48][0] / 5;
                final short n6 = Images.sizes[48][1];
                byte b;
                if (!GameScreens.slotFilled[n3 + i]) {
                    b = 4;
                }
                else {
                    b = GameScreens.slotLevels[n3 + i];
                }
                graphics.setClip(n2 + 210 - n5, n4 + 33 - (n6 >> 1), n5, n6);
                graphics.drawImage(Images.images[48], n2 + 210 - n5 * b, n4 + 33 - (n6 >> 1), 0);
                graphics.setClip(0, 0, 240, 320);
                if (GameScreens.slotHasText[n3 + i]) {
                    Text.drawWrapped(graphics, 0, new String[] { Game.labels[n3 + 102 + i], Game.labels[n3 + 123 + i] }, n2 + 30, n4 + 33, 160, Text.textColors[0], 20, 2, Game.focus, true);
                }
                else {
                    Text.drawText(graphics, 0, Game.labels[n3 + 102 + i], n2 + 30, n4 + 22, 6, Game.focus);
                    Text.drawText(graphics, 0, Game.labels[n3 + 123 + i], n2 + 30, n4 + 44, 6, Game.focus);
                }
                n4 += 76;
            }
        }
    }
}
