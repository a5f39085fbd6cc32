/*
 * Runs the screens before play, chosen by MainCanvas.state: a timed splash, language choice, a
 * sound prompt, an animated intro, a main menu with options, extras and confirmation lists, two
 * paged text screens, a three-per-page slot carousel, character selection and name entry.
 * enterState sets a screen up by swapping asset sets, resetting fields and building its list
 * through showOptions into MenuController, so it must run before that screen's tick and paint.
 * tick handles input each frame and calls MainCanvas.requestState to move on, and paint draws the
 * same state. updateTimers advances the shared colour cycle, clouds and floaters that drawBackdrop
 * and drawFloaters render.
 */
package com.renrolia.MGCC;

import java.io.IOException;

import unnamed.Canvas;
import unnamed.Image;

public final class GameFlow {
    /**
     * Two single-entry rows of string indices forming the two-item lists of states 12 and 14; tick
     * treats cursor 0 and 1 of those lists as the two choices.
     */
    static final short[][] languageFiles = {{6}, {7}};
    /**
     * Values spliced into strings 127 and 128 by loadLabels, which reads index i - 3 for i of 4
     * and 5, giving 20 and 50.
     */
    public static final short[] scoreBonuses = {1, 20, 50};
    /**
     * Values spliced into strings 123 to 125 in place of their first X by loadLabels.
     */
    public static final short[] scoreThresholds = {50, 100, 500};
    /**
     * Star rating per carousel slot, 21 entries for 7 pages of 3; drawSlotRow shows strip frame
     * value - 1 when the matching slotFilled flag is set and uses 4 otherwise.
     */
    public static final byte[] slotStars = {3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1};
    public static final int[] scoreTargets = {10000, 25000, 50000};
    /**
     * Values spliced into strings 130 and 131 by loadLabels.
     */
    public static final short[] penalties = {5, 5};
    /**
     * Suffixes shown after string 2 under each character on the selection panel, indexed by
     * selectedPlayer, so one entry is needed per character, four in all.
     */
    public static final String[] ratingStrings = {"36", "7-7", "14", "256"};
    /**
     * Thresholds for each background colour step; bgFrameTimer grows by 3 per updateTimers call in
     * states 5 to 100, so 1200 lasts 400 calls, 600 lasts 200, 2400 lasts 800 and 300 lasts 100.
     */
    private static final long[] frameDurations = {1200L, 600L, 600L, 600L, 2400L, 300L, 300L, 300L};
    /**
     * Background cycle colours as signed ARGB ints; updateTimers sets bgFrameIndex back to 0 when
     * it reaches length - 1, so the cycle runs through indices 0 to 7, matching the eight
     * frameDurations entries.
     */
    public static int[] backgroundColors = {-7604740, -1621, -34528, -300381, -14862520, -300381, -34528, -1621, -1};
    /**
     * Colour pair per character: entry 1 fills the portrait panel, the arrow heads and the name
     * box, entry 0 fills the label bars and arrow stems.
     */
    private static int[][] selectionColors = {{-1798954, -603665}, {-4859338, -1311821}, {-19456, -262400}, {-15969183, -9002069}};
    /**
     * Frame choice for the side floater, seven 0s, seven 1s and four 2s, stepped three entries at
     * a time by drawFloaters.
     */
    private static final byte[] floatCycle;
    /**
     * Ten-character name being typed; positions past nameLength hold spaces.
     */
    private static char[] letterBuffer;
    /**
     * Current character's portrait and overlay on the selection screen; leftOverlay is also drawn
     * on the name screen.
     */
    private static Image leftImage;
    private static Image leftOverlay;
    /**
     * Portrait and overlay of the character sliding in; tick promotes them to leftImage and
     * leftOverlay when a slide ends and then clears these fields.
     */
    private static Image nextLeftImage;
    private static Image nextRightImage;
    /**
     * Touch keyboard for name entry, created in enterState only when MainCanvas.hasPointer is set.
     */
    private static NameInput textInput;
    /**
     * Name copied into letterBuffer when name entry starts.
     */
    private static String titleText;
    /**
     * Chosen name; while it is empty, the first main-menu row leads to character selection instead
     * of state 13.
     */
    public static String playerName = "";
    /**
     * Set when a character portrait fails to load; state 15 then jumps straight to name entry, and
     * backing out of name entry returns to the main menu rather than sliding back to selection.
     */
    private static boolean useTypedName;
    /**
     * Set once the directional sequence in state 9 has been entered completely; it unlocks the
     * second page and the page counter there.
     */
    public static boolean puzzleSolved = false;
    public static boolean[] slotFilled;
    private static boolean[] slotHasTwoLines;
    /**
     * False while the current text page of state 10 still has to be wrapped into
     * TextRenderer.ratingStrings.
     */
    private static boolean textsLoaded;
    /**
     * Intro step, 0 to 6 and then 8; paint reveals more sprites as it passes fixed thresholds.
     */
    private static byte introPhase;
    /**
     * Per-sprite step of the two-sprite bounce in updateBounce, 0 to 6.
     */
    private static byte[] bouncePhase;
    private static byte[] stateToSlot;
    /**
     * Title centre x during the intro, driven as 240 - titleSlide while titleSlide eases to 0.
     */
    private static int titleX;
    private static int titleSlide;
    /**
     * Y of the intro star sprite, which rises towards a resting point in intro step 8.
     */
    private static int starY;
    /**
     * Right shift used by the intro easings: each step removes a quarter of the remaining distance
     * plus one.
     */
    private static int easeShift;
    private static int fallSpeed;
    /**
     * Pause lengths for the intro: step 3 lasts shortWait + 2 ticks and steps 4 to 6 last longWait
     * + 2 ticks each, because phaseTimer must exceed the limit before the step changes.
     */
    private static int shortWait;
    private static int starSpeed;
    private static int longWait;
    /**
     * Counter advanced by 3 per drawFloaters call to pick a floatCycle entry.
     */
    private static int floatFrame;
    private static int cursorIndex;
    /**
     * Baseline of the character art on the selection screen, taken from asset metrics so the art
     * stands above the bottom edge.
     */
    private static int artBaseY;
    /**
     * Ticks accumulated towards frameDurations[bgFrameIndex]; public so other screens share the
     * same cycle.
     */
    public static long bgFrameTimer;
    public static int bgFrameIndex = 0;
    /**
     * Colour index being faded out; drawBackdrop blends it towards bgFrameIndex by fadeAlpha.
     */
    public static int bgPrevIndex = 0;
    /**
     * Per-sprite y of the bouncing pair; index 1 starts higher so the second sprite lands later.
     */
    private static int bounceY[];
    /**
     * Per-sprite vertical speed in updateBounce, shrinking on the way up and growing on the way
     * down.
     */
    private static int bounceVelocity[];
    /**
     * Carousel page, 0 to 6, wrapped by adding 7 before taking the modulus so that stepping back
     * from 0 gives 6.
     */
    public static int carouselIndex;
    private static int cloud2X;
    private static int cloud2Y;
    private static int cloudX;
    private static int cloudY;
    /**
     * Horizontal shift of the carousel page in pixels; a positive value exposes the previous page
     * on the left, a negative one the next page on the right.
     */
    public static int dragOffset;
    private static int driftSpeed1;
    private static int driftSpeed2;
    /**
     * Blend weight from the previous to the current background colour, 0 to 255, raised by 5 per
     * fadeIn call.
     */
    public static int fadeAlpha;
    /**
     * Multi-tap state for keypad entry: lastKeyIndex is the last letter group pressed and
     * keyRepeatCount the letter chosen inside it.
     */
    private static int keyRepeatCount;
    /**
     * Slide coordinates on the selection screen; in each pair index 1 is where the element is
     * drawn and index 0 where it arrives when slideDistance reaches 0. The arrays named second
     * belong to the incoming character, pictureX and bannerX to the two overlays.
     */
    private static int labelX[];
    private static int artX[];
    private static int pictureX[];
    private static int bannerX[];
    private static int secondLabelX[];
    private static int secondArtX[];
    private static int lastKeyIndex;
    private static int nameLength;
    /**
     * Character shown during a slide; equals selectedPlayer while idle so every colour blend in
     * paint has the same two ends.
     */
    private static int nextSelected;
    /**
     * Horizontal offset that slides whole panels on and off the selection and name screens, 0 when
     * in place and 360 when a screen width away.
     */
    private static int panelOffset;
    /**
     * Page shown on the paged text screens; pageCount is the number of pages in currentRowLayout.
     */
    private static int pageCursor;
    private static int pageCount;
    /**
     * Position within cursorPattern reached by the state 9 sequence; only tick changes it and
     * nothing sets it back.
     */
    private static int patternIndex;
    /**
     * Ticks spent in the current intro pause.
     */
    private static int phaseTimer;
    /**
     * Character shown on the selection screen, 0 to 3.
     */
    private static int selectedPlayer;
    /**
     * Last main-menu row pressed; selectedSlot2 is the last extras row pressed. showOptions hands
     * them back to MenuController.setup when those lists are rebuilt.
     */
    private static int selectedSlot;
    private static int selectedSlot2;
    /**
     * Selection-screen motion: -1 idle, 0 sliding to the previous character, 1 to the next, 2 and
     * 3 easing the panel in, 4 easing it out before name entry.
     */
    private static int slideDirection;
    /**
     * Remaining slide distance for a character change, from 360 down to 0.
     */
    private static int slideDistance;
    /**
     * Name-entry step: 5 slides the panel in, 6 slides it out, -1 accepts input.
     */
    private static int subState;
    /**
     * Lines of the current text page revealed so far, derived from elapsed time in tick.
     */
    private static int visibleRows;
    /**
     * Intro logo y and the distance it still has to rise.
     */
    private static int logoY;
    private static int logoDrop;
    /**
     * Intro start for the timeout, gap between keypad presses, time of the last key press and
     * splash start, all in milliseconds.
     */
    private static long introStartTime;
    private static long keyElapsed;
    private static long lastKeyTime;
    private static long startTime;
    /**
     * Intro length after which it ends by itself.
     */
    private static long timeoutMs;
    /**
     * Expected directions for the state 9 sequence.
     */
    private static int[] cursorPattern;
    /**
     * Target state for each row of the current list; -1 means pressing that row does not change
     * state.
     */
    private static short[] currentFrameTargets;
    private static short[] sliderIndices;
    private static short[][] alertIndices;
    private static short[][] backgroundSprites;
    /**
     * Rows of string indices handed to MenuController.setup for the current list.
     */
    private static short[][] currentFrames;
    private static short[][] mainMenuIndices;
    private static short[][] optionIndices;
    private static short[] pageIndices;
    private static short[] selectionIndices;
    private static short[][] rowLayoutA;
    private static short[][] rowLayoutB;
    /**
     * Pages of the text screen in state 10, taken from rowLayoutA or rowLayoutB; each row lists
     * one page's string indices.
     */
    private static short[][] currentRowLayout;
    /**
     * Target states for the main-menu rows.
     */
    private static short[] shortcutCodes;
    private static short[][] levelIndices;
    private static short[][] messageIndices;
    /**
     * Resource names for each character's portrait and overlay, passed to Image.createImage.
     */
    private static String[] imageFiles;
    private static String[] alternateFiles;
    /**
     * Display names per character, replaced in enterState according to the language.
     */
    private static String[] playerNames;
    /**
     * Texts spliced into strings 138 to 140 by loadLabels.
     */
    private static String[] scoreLabels;
    /**
     * Letter groups for keypad keys 12 to 19; repeated presses of one key cycle through its group.
     */
    private static final String[] keypadLetters;
    /**
     * Floaters: risingFloater holds x and y of the sprite moving up, sideFloater x and y of the
     * one crossing sideways; each flag says whether its sprite is on screen.
     */
    private static int[] risingFloater;
    private static boolean risingActive;
    private static int[] sideFloater;
    private static boolean sideActive;
    /**
     * True while a pointer drag is moving the carousel.
     */
    public static boolean dragging;

    static {
        (new short[1][])[0] = new short[]{0};
        // Three rounds of the four directions as tested in state 9: 0 top band, 1 bottom band, 2
        // left band, 3 right band, or keys 0 to 3.
        cursorPattern = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
        // Main-menu rows, each inner array the string indices of one row.
        optionIndices = new short[][]{{13}, {23}, {15}, {49}};
        mainMenuIndices = new short[][]{{14}, {17}, {16}};
        // Maps list row i to language index i for the language lists of states 2 and 7.
        levelIndices = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};

        // Targets for the options rows: the two slider rows do not navigate and the language row
        // opens state 7.
        selectionIndices = new short[]{-1, -1, 7};
        // Options rows for music, vibration and language; showOptions drops the rows the device
        // cannot use.
        backgroundSprites = new short[][]{{9, 10, 11, 12}, {8, 9}, {25}};
        // Targets of the extras rows.
        pageIndices = new short[]{11, 10, 9};

        // Targets of the main-menu rows; tick routes the first row by playerName instead.
        shortcutCodes = new short[]{101, 6, 8, 12};

        // Prompt keys for the two slider rows of the options list; showOptions gives the language
        // row -1.
        sliderIndices = new short[]{24, 20, 25};
        // Rows of the state 13 list.
        alertIndices = new short[][]{{73}, {74}};

        // Text pages for state 10; enterState picks rowLayoutB on pointer devices and rowLayoutA
        // otherwise.
        rowLayoutA = new short[][]{{33, 0, 34, 35}, {33, 0, 36, 40}, {39, 0, 41, 42}, {39, 0, 43}};
        rowLayoutB = new short[][]{{33, 0, 37, 38}, {39, 0, 45, 46}, {39, 0, 47}, {39, 0, 48}};

        // Rows of the sound prompt in state 3; tick treats row 0 as sound on and any other row as
        // off.
        messageIndices = new short[][]{{10, 11, 12}, {9}};

        slotFilled = new boolean[21];
        slotHasTwoLines = new boolean[21];
        // Twenty seconds.
        timeoutMs = 20000L;
        selectedSlot = 0;
        selectedSlot2 = 0;
        // Pixels per tick for the rising and side floaters.
        driftSpeed1 = 18;
        driftSpeed2 = 10;
        floatCycle = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};
        // Defaults that enterState writes back for any language other than ar.
        playerNames = new String[]{"MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES"};
        scoreLabels = new String[]{"10.000", "25.000", "50.000"};
        imageFiles = new String[]{GameAssets.strings[61], GameAssets.strings[62], GameAssets.strings[63], GameAssets.strings[64]};
        alternateFiles = new String[]{GameAssets.strings[65], GameAssets.strings[66], GameAssets.strings[67], GameAssets.strings[68]};
        labelX = new int[2];
        artX = new int[2];
        pictureX = new int[2];
        bannerX = new int[2];
        secondLabelX = new int[2];
        secondArtX = new int[2];
        // Per-state value passed as the fourth argument of MenuController.setup, indexed by
        // MainCanvas.state from 0 to 16; state 6 passes 23 and state 14 passes 75, while -1 marks
        // states without one.
        stateToSlot = new byte[]{-1, -1, -1, 4, -1, -1, 23, -1, 15, -1, -1, 14, 3, -1, 75, -1, 76};
        risingFloater = null;
        sideFloater = null;
        risingActive = false;
        sideActive = false;
        cursorIndex = 0;
        // Both clouds start half outside the left edge; cloud2 starts with three quarters of its
        // height above the bottom edge.
        cloudX = -(GameAssets.widthOf(54) >> 1);
        cloudY = GameAssets.metrics[43][4];
        cloud2X = -(GameAssets.metrics[42][3] >> 1);
        cloud2Y = 640 - (GameAssets.metrics[42][4] >> 2) * 3;
        keypadLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        nameLength = 0;
        lastKeyIndex = -1;
        keyRepeatCount = 0;
    }

    /**
     * Sets up a state as it begins. It first restarts looping track 0 when returning from state 51
     * or above with sound on, then reloads assets only when arriving from below state 5 or from 51
     * and above, so moving between menu screens keeps what is loaded; last it resets the fields
     * the new screen's tick and paint read.
     */
    static void enterState(int state) {
        if (MainCanvas.previousState >= 51 && SoundManager.enabled) {
            SoundManager.stopAll();
            SoundManager.play((byte) 0, true, 0);
        }
        if (MainCanvas.previousState < 5 || MainCanvas.previousState >= 51) {
            MainCanvas.state = state;
            switch (state) {
                case 1:
                case 2:
                case 3: {

                    // States 2 and 3 reuse the splash set: only state 1 clears and loads it, so
                    // reaching 2 or 3 from the splash keeps those images, including image 59 whose
                    // frame height sizes the language list.
                    if (MainCanvas.state == 1) {
                        GameAssets.clear();
                        GameAssets.loadAsset(0);
                        GameAssets.loadAsset(2);
                        GameAssets.loadAsset(59);
                        GameAssets.loadAsset(54);
                        GameAssets.loadAsset(70);
                        GameAssets.loadAsset(69);
                        GameAssets.commit(true);
                    }

                    break;
                }
                // Intro set, committed with true like the other branches.
                case 4:
                    GameAssets.clear();
                    GameAssets.loadAsset(50);
                    GameAssets.loadAsset(51);
                    GameAssets.loadAsset(52);
                    GameAssets.loadAsset(53);
                    GameAssets.loadAsset(54);
                    GameAssets.loadAsset(55);
                    GameAssets.loadAsset(56);
                    GameAssets.loadAsset(57);
                    GameAssets.loadAsset(58);
                    GameAssets.loadAsset(2);
                    GameAssets.loadAsset(54);
                    GameAssets.commit(true);
                    break;
                // States 5 and above share one set, so moves between them need no reload.
                default:
                    GameAssets.clear();
                    GameAssets.loadAsset(48);
                    GameAssets.loadAsset(2);
                    GameAssets.loadAsset(43);
                    GameAssets.loadAsset(54);
                    GameAssets.loadAsset(70);
                    GameAssets.loadAsset(71);
                    GameAssets.loadAsset(59);
                    GameAssets.loadAsset(69);
                    GameAssets.loadAsset(60);
                    GameAssets.commit(true);
                    break;
            }
        }
        switch (state) {
            case 1:
                // Restarts the splash clock; tick waits 3000 ms from here.
                startTime = System.currentTimeMillis();

                MainCanvas.frameCount = 0;

                return;
            case 2: {
                // Half the length of langNames is the language count used throughout.
                int halfCount = ((MainCanvas.langNames.length) >> 1);
                showOptions(levelIndices, null);
                // Moves the cursor one row down with wraparound: with 3 rows and cursor 2 it
                // becomes (3 + 2 + 1) % 3 = 0. The scroll window then follows, back to the top on
                // wrap or down one row when the cursor reaches the last visible line and rows
                // remain below.
                MenuController.cursor = (byte) ((MenuController.count + MenuController.cursor + 1) % MenuController.count);
                if (MenuController.visibleCount < MenuController.count) {
                    if (MenuController.cursor == 0) {
                        MenuController.scrollOffset = 0;
                    } else {
                        if ((MenuController.cursor - MenuController.scrollOffset >= MenuController.visibleCount - 1) && MenuController.scrollOffset < MenuController.count - MenuController.visibleCount) {
                            MenuController.scrollOffset++;
                        }
                    }
                }
                // When the rows would exceed 560 px the list is a single spinner row; this resets
                // its value to the first language and targetValue to the half length.
                if (halfCount * GameAssets.images[59].getFrameHeight() > 560) {
                    MenuController.targetValue = (short) (((MainCanvas.langNames.length) >> 1));
                    MenuController.values[0] = 0;
                }
                return;
            }
            case 3:
                // Sound prompt built from messageIndices, marked active before setup.
                MenuController.active = true;
                MenuController.setup(MainCanvas.strings, messageIndices, null, (short) 4, (short) 180, (short) 320, 1, messageIndices.length, 3, 2, 1, -1, -1);
                return;
            case 4:
                // The logo begins below the screen and logoDrop, 241 px, eases to 0 as it rises to
                // rest at 241 plus half its height. The title starts one pixel past its tick
                // start, and titleSlide is chosen so 240 - titleSlide equals minus half its width.
                introPhase = 0;
                logoY = 640 + (GameAssets.heightOf(57) >> 1);
                logoDrop = 241;

                titleX = -(GameAssets.widthOf(50) >> 1) - 1;
                titleSlide = 240 + (GameAssets.widthOf(50) >> 1);

                // The second sprite starts 160 px higher so it reaches the ground later and the
                // two bounce out of step.
                bounceY = new int[2];
                bounceY[0] = 0;
                bounceY[1] = -160;
                bouncePhase = new byte[2];
                bouncePhase[1] = bouncePhase[0] = 0;

                bounceVelocity = new int[2];

                // The star starts one full sprite height below its resting y of 241 - h50 - h58 /
                // 2 and rises 1 px every other frame in step 8, so it needs about two frames per
                // pixel of its height.
                starY = (241 - (GameAssets.heightOf(50))) + (GameAssets.heightOf(58) >> 1);
                easeShift = 2;
                fallSpeed = 30;
                shortWait = 4;
                longWait = 25;
                // Initial rebound speed; halving it each tick makes the first rise take y through
                // 240, 220, 210, 205, 202 and 201.
                bounceVelocity[0] = 80;
                starSpeed = 1;

                bounceVelocity[1] = bounceVelocity[0];

                // Preloads the sounds the menus use and restarts track 0 in a loop.
                if (SoundManager.enabled) {
                    SoundManager.load((byte) 0);
                    SoundManager.load((byte) 1);
                    SoundManager.load((byte) 2);
                    SoundManager.load((byte) 6);
                    SoundManager.load((byte) 8);
                    SoundManager.load((byte) 7);
                    SoundManager.stopAll();
                    SoundManager.play((byte) 0, true, 0);
                }
                introStartTime = System.currentTimeMillis();
                return;
            case 5:
                MainCanvas.barTableDirty = true;

                showOptions(((short[][]) (optionIndices)), ((short[]) (shortcutCodes)));

                return;
            case 6:
                showOptions(((short[][]) (backgroundSprites)), ((short[]) (selectionIndices)));

                return;
            case 7:
                showOptions(((short[][]) (levelIndices)), null);
                return;
            case 8:
                showOptions(((short[][]) (mainMenuIndices)), ((short[]) (pageIndices)));
                return;
            case 9:
                pageCursor = 0; // Page index
                return;
            case 10:
                // Starts the reveal at line zero, since tick derives visibleRows from nowMillis -
                // pausedMillis at 50 ms per line. Page 0 is wrapped to 338 px here; tick rewraps
                // later pages when textsLoaded is cleared.
                pageCursor = 0;

                MainCanvas.pausedMillis = MainCanvas.nowMillis;
                currentRowLayout = (MainCanvas.hasPointer) ? rowLayoutB : rowLayoutA;
                pageCount = currentRowLayout.length;
                String[] temp = new String[currentRowLayout[pageCursor].length];
                for (int i = 0; i < currentRowLayout[pageCursor].length; i++) {
                    temp[i] = MainCanvas.strings[currentRowLayout[pageCursor][i]];
                }
                TextRenderer.ratingStrings = TextRenderer.wrap(((String[]) (temp)), 338, 0);

                textsLoaded = true;
                return;
            case 12:
                showOptions(((short[][]) (languageFiles)), null);
                return;
            case 13:
                showOptions(((short[][]) (alertIndices)), null);
                return;
            case 14:
                showOptions(((short[][]) (languageFiles)), null);
                return;
            case 15:
                // playerNames is shared and overwritten for ar, so the Latin defaults are written
                // back for every other language.
                if (MGCC.ms_zLanguage.equals("ar")) {
                    playerNames[0] = "\u0633\u064a\u062f\u0629 \u062c\u0645\u064a\u0644\u0629";
                    playerNames[1] = "\u0641\u0631\u062d\u0629 \u0648\u0645\u0631\u062d\u0629";
                    playerNames[2] = "\u0627\u0644\u0628\u0631\u0628\u0631\u064a";
                    playerNames[3] = "\u0627\u0644\u0641\u0636\u0627\u0626\u064a";
                } else {
                    playerNames[0] = "MS.MIDLET";
                    playerNames[1] = "PALE.SIS";
                    playerNames[2] = "TRONAK";
                    playerNames[3] = "PACO JONES";
                }
                // Returning from name entry keeps the chosen character and eases in with direction
                // 2; any other entry resets to character 0 with direction 3. Both start with
                // panelOffset 360, which draws the panels a screen width to the left until tick
                // eases it to 0.
                if (MainCanvas.previousState == 16) {
                    slideDirection = 2;
                    panelOffset = 360;
                } else {
                    selectedPlayer = 0;
                    slideDirection = 3;
                    panelOffset = 360;
                }
                // With nextSelected equal to selectedPlayer, each colour blend in paint resolves
                // to that character's colour.
                nextSelected = selectedPlayer;
                slideDistance = 360;
                artBaseY = (640 - GameAssets.metrics[6][4]);
                // A missing portrait skips selection: the name is taken from the character list
                // and name entry is requested directly.
                try {
                    leftImage = Image.createImage(imageFiles[selectedPlayer]);
                } catch (IOException _e) {
                    useTypedName = true;
                    titleText = playerNames[selectedPlayer];
                    MainCanvas.requestState(16);
                }
                // A missing overlay is ignored and the previous overlay stays in place.
                try {
                    leftOverlay = Image.createImage(alternateFiles[selectedPlayer]);
                } catch (IOException _e) {
                }
                // layoutPanels takes its idle branch here, since slideDirection is 2 or 3, and
                // centres the current character.
                if (!useTypedName) {
                    layoutPanels();
                }
                return;
            case 16:
                // Name entry slides in from 360 px by a quarter of the remaining distance per
                // tick. letterBuffer is reset to spaces and prefilled with titleText, which must
                // fit in ten characters; the longest default, PACO JONES, is exactly ten.
                subState = 5;
                panelOffset = 360;

                letterBuffer = new char[10];
                for (int i = 0; i < letterBuffer.length; i++) {
                    letterBuffer[i] = ' ';
                }
                for (int i = 0; i < titleText.length(); i++) {
                    letterBuffer[i] = titleText.charAt(i);
                }
                nameLength = titleText.length();
                // Clears MainCanvas.lastChar, as each exit path of name entry also does.
                MainCanvas.lastChar = 0;
                if (MainCanvas.hasPointer) {
                    // The touch keyboard exists only on pointer devices, and the pointer code in
                    // tick and paint is guarded by hasPointer or a null check.
                    textInput = new NameInput(2, 280, 30, 80, 3);
                }
            default:
                return;
        }
    }

    /**
     * Fills currentFrames and, for most states, currentFrameTargets, then configures
     * MenuController. The branch is chosen by MainCanvas.state, not by the arguments, so the state
     * must already be set. Case 5 copies exactly four rows and targets, so its arrays need at
     * least four entries each.
     */
    private static void showOptions(short[][] items, short[] targets) {
        int requestedCount = items.length;
        switch (MainCanvas.state) {
            case 2:
            case 7: {
                int halfCount;
                // If the language rows at image 59's frame height would exceed 560 px, every
                // language becomes an entry of one row; otherwise each gets its own row. For 8
                // languages and 80 px frames, 640 > 560 gives a single row of 8.
                if ((halfCount = MainCanvas.langNames.length >> 1) * GameAssets.images[59].getFrameHeight() > 560) {
                    currentFrames = new short[1][halfCount];
                    for (int i = 0; i < currentFrames[0].length; i++) {
                        currentFrames[0][i] = (byte) i;
                    }
                } else {
                    currentFrames = new short[halfCount][1];
                    for (int i = 0; i < currentFrames.length; i++) {
                        currentFrames[i][0] = (byte) i;
                    }
                }
                MenuController.setup(MainCanvas.langNames, currentFrames, null, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, 0, currentFrames.length, 3, 2, 1, -1, -1);
                // In single-row mode the row's value starts at the current language and
                // targetValue is the half length plus that index; in list mode the cursor starts
                // on the current language and the menu is left inactive.
                if (MenuController.count == 1) {
                    MenuController.values[0] = (byte) MainCanvas.selectedIndex;
                    MenuController.targetValue = (byte) ((MainCanvas.langNames.length >> 1) + MainCanvas.selectedIndex);
                    MenuController.active = true;
                    return;
                }
                MenuController.cursor = MainCanvas.selectedIndex;
                MenuController.active = false;
                return;
            }
            // Generic list; with null targets the previous currentFrameTargets are kept. The
            // extras list is given selectedSlot2, the row last pressed there.
            default: {
                currentFrames = items;
                if (targets != null) {
                    currentFrameTargets = targets;
                }
                MenuController.setup(MainCanvas.strings, currentFrames, null, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, selectedSlot2, requestedCount, 3, 2, 1, -1, -1);
                MenuController.active = true;
                return;
            }
            // Main menu: rows and targets 0 to 3 are copied one by one and setup is given
            // selectedSlot.
            case 5: {
                currentFrames = new short[requestedCount = items.length][];
                currentFrameTargets = new short[requestedCount];

                currentFrames[0] = items[0];
                currentFrameTargets[0] = targets[0];
                currentFrames[1] = items[1];
                currentFrameTargets[1] = targets[1];
                currentFrames[2] = items[2];
                currentFrameTargets[2] = targets[2];
                currentFrames[3] = items[3];
                currentFrameTargets[3] = targets[3];
                MenuController.setup(MainCanvas.strings, currentFrames, null, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, selectedSlot, 4, 3, 2, 1, -1, -1);
                MenuController.active = true;
                return;
            }
            // Two-row confirmation lists, given 1 where the main menu passes selectedSlot.
            case 12:
            case 14: {
                requestedCount = items.length;
                currentFrames = items;
                MenuController.setup(MainCanvas.strings, currentFrames, null, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, 1, requestedCount, 3, 2, 1, -1, -1);
                MenuController.active = true;
                return;
            }
            // Options list sized to the device: the music row always, the vibration row only with
            // vibration support, the language row only with more than one language file. With no
            // vibration and three files it has two rows, and row 1 takes items[2], target 7 and
            // prompt key -1.
            case 6: {
                int itemsToLoad = 0;

                itemsToLoad += 1;
                if (MainCanvas.vibrateSupported) {
                    itemsToLoad += 1;
                }

                if (MainCanvas.langFiles.length > 1) {
                    itemsToLoad += 1;
                }

                currentFrames = new short[itemsToLoad][];
                currentFrameTargets = new short[itemsToLoad];
                short[] promptKeys = new short[itemsToLoad];
                int optionIdx = 0;

                promptKeys[0] = sliderIndices[0];
                currentFrames[0] = items[0];
                currentFrameTargets[0] = targets[0];
                optionIdx++;

                if (MainCanvas.vibrateSupported) {
                    promptKeys[1] = sliderIndices[1];
                    currentFrames[1] = items[1];
                    currentFrameTargets[1] = targets[1];
                    optionIdx++;
                }

                if (MainCanvas.langFiles.length > 1) {
                    promptKeys[optionIdx] = -1;
                    currentFrames[optionIdx] = items[2];
                    currentFrameTargets[optionIdx] = targets[2];
                    optionIdx++;
                }

                MenuController.setup(MainCanvas.strings, currentFrames, promptKeys, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, 0, optionIdx, 3, 2, 1, -1, -1);
                MenuController.active = true;
                // Seeds slider values: music from SoundManager.musicIndex, vibration 0 for on and
                // 1 for off, matching how tick reads them back.
                int slider = 0;

                MenuController.setItem(slider, SoundManager.musicIndex);
                slider++;

                if (MainCanvas.vibrateSupported) {
                    MenuController.setItem(slider, MainCanvas.vibrateEnabled ? 0 : 1);
                    slider++;
                }

                // Coming back from the language list puts the cursor on the row after the sliders,
                // which is the language row.
                if (MainCanvas.previousState == 7) {
                    MenuController.cursor = slider;
                }
                return;
            }
            case 13:
                currentFrames = items;
                if (targets != null) {
                    currentFrameTargets = targets;
                }
                MenuController.setup(MainCanvas.strings, currentFrames, null, (short) stateToSlot[MainCanvas.state], (short) 180, (short) 320, 0, requestedCount, 3, 2, 1, -1, -1);
                MenuController.active = true;
                return;
        }
    }

    /**
     * Draws the current state's screen in fixed 360 by 640 coordinates; each branch ends by
     * calling MainCanvas.updateScroll with its own pair of values.
     */
    public static void paint(Canvas canvas) {
        switch (MainCanvas.state) {
            case 1:
                // The splash is drawn only once image 0 has loaded: a white fill, then image 0 at
                // the centre.
                if (GameAssets.images[0] != null) {
                    canvas.setColor(0xFFFFFF);
                    canvas.setClip(0, 0, 360, 640);
                    canvas.fillRect(0, 0, 360, 640);

                    canvas.drawRegion(GameAssets.images[0], 0, 0, GameAssets.images[0].getWidth(), GameAssets.images[0].getHeight(), 0, 180, 320, 3);
                }
                break;
            case 2:
                canvas.setClip(0, 0, 360, 640);
                drawBackdrop(canvas, (byte) 0, -1, true);
                MainCanvas.updateScroll(6, -1);
                MenuController.draw(canvas);
                break;
            case 3:
                drawBackdrop(canvas, (byte) 0, -1, true);
                MenuController.draw(canvas);
                MainCanvas.updateScroll(6, -1);
                break;
            case 4:
                // Nothing is drawn while GameAssets.skipDraw is set. Sprites appear by intro step:
                // the bouncing pair from 2, image 55 from 5, image 53 from 6, the star from 8,
                // image 51 only during step 3 and image 52 from step 4; title and logo are drawn
                // every frame. Positions are percentages of the logo size, such as 42 * width /
                // 100.
                if (!GameAssets.skipDraw) {
                    drawBackdrop(canvas, (byte) 0, -1, true);

                    if (introPhase >= 2) {
                        canvas.drawImage(GameAssets.images[56], 180 - (4 * GameAssets.widthOf(57) / 100), bounceY[0], 33);
                        canvas.drawImage(GameAssets.images[56], 180 - (21 * GameAssets.widthOf(57) / 100), bounceY[1], 33);
                    }

                    if (introPhase >= 5) {
                        canvas.drawImage(GameAssets.images[55], titleX - ((GameAssets.widthOf(50) >> 2) + (GameAssets.widthOf(50) >> 3)), 241 - (GameAssets.heightOf(50)), 3);
                    }
                    if (introPhase >= 6) {
                        if (GameAssets.images[53] != null) {
                            canvas.drawImage(GameAssets.images[53], titleX + ((GameAssets.widthOf(50) >> 2) + (GameAssets.widthOf(53) >> 2)), 241 - (GameAssets.heightOf(50)), 3);
                        }
                    }

                    if (introPhase >= 8) {
                        if (GameAssets.images[58] != null) {
                            canvas.drawImage(GameAssets.images[58], 240 - (GameAssets.widthOf(58) >> 2) + 2, starY + 2, 3);
                        }
                    }

                    canvas.drawImage(GameAssets.images[50], titleX, 241 - (GameAssets.heightOf(50) >> 1) + 2, 3);
                    canvas.drawImage(GameAssets.images[57], 180, logoY, 3);
                    if (introPhase == 3) {
                        canvas.drawImage(GameAssets.images[51], 180 - 42 * GameAssets.widthOf(57) / 100, 241 + 80 * GameAssets.heightOf(57) / 100, 3);
                    } else if (introPhase >= 4) {
                        canvas.drawImage(GameAssets.images[52], 180 - 32 * GameAssets.widthOf(57) / 100, 241 + 70 * GameAssets.heightOf(57) / 100, 3);
                    }

                    MainCanvas.updateScroll(6, -1);
                }
                break;
            case 5: {
                if (!GameAssets.skipDraw) {
                    drawBackdrop(canvas, (byte) 0, -1, true);
                    MenuController.draw(canvas);
                    MainCanvas.updateScroll(6, -1);
                    drawFloaters(canvas);
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                drawBackdrop(canvas, (byte) 0, -1, true);
                MenuController.draw(canvas);
                MainCanvas.updateScroll(6, 7);
                drawFloaters(canvas);
                break;
            }
            // Centres the page vertically: with 5 lines of 20 px the first line is drawn at 320 -
            // 50 = 270.
            case 9: {

                drawBackdrop(canvas, (byte) 0, -1, true);
                int fontHeight = TextRenderer.lineHeight(0);
                int titleY = 320 - ((fontHeight * CourseData.creditLines[pageCursor].length) >> 1);

                for (int i = 0; i < CourseData.creditLines[pageCursor].length; i++) {
                    TextRenderer.drawText(canvas, 0, CourseData.creditLines[pageCursor][i], 180, titleY, 3, -1);

                    titleY += fontHeight;
                }

                // The n / 2 counter is drawn only after the sequence is solved, when the second
                // page becomes reachable.
                if (puzzleSolved) {
                    TextRenderer.drawText(canvas, 0, (pageCursor + 1) + " / 2", 180, 640 - TextRenderer.lineHeight(0), 3, -1);
                }
                drawFloaters(canvas);
                MainCanvas.updateScroll(puzzleSolved ? 6 : -1, 7);
                break;
            }
            // W, the width of the n / m counter, places the arrows just outside it. Each arrow
            // appears only where another page exists on that side and blinks, shown on 2 of every
            // 5 frames.
            case 10: {
                int W = TextRenderer.measure(0, (pageCursor + 1) + " / " + pageCount);
                int H = TextRenderer.lineHeight(0);
                drawBackdrop(canvas, (byte) 0, -1, true);

                TextRenderer.drawColumns(canvas, 0, MainCanvas.strings, currentRowLayout[pageCursor], 180, 320, 345, TextRenderer.lineHeight(0), 65, 2, visibleRows, true);
                textsLoaded = true;

                TextRenderer.drawText(canvas, 0, (pageCursor + 1) + " / " + pageCount, 180, 640 - H, 3, -1);

                if (pageCursor > 0 && MainCanvas.frameIndex % 5 > 2) {
                    canvas.setColor(0xFFA9D4D4);
                    canvas.fillTriangle(180 - W - (H >> 1), 640 - H, 180 - W, 640 - H - (H >> 1), 180 - W, 640 - (H >> 1));

                    canvas.setColor(0xFF000000);
                    canvas.drawTriangle(180 - W - (H >> 1), 640 - H, 180 - W, 640 - H - (H >> 1), 180 - W, 640 - (H >> 1));
                }

                if (pageCursor < pageCount - 1 && MainCanvas.frameIndex % 5 > 2) {
                    canvas.setColor(0xFFA9D4D4);
                    canvas.fillTriangle(W + 180, 640 - H - (H >> 1), W + 180 + (H >> 1), 640 - H, W + 180, 640 - (H >> 1));

                    canvas.setColor(0xFF000000);
                    canvas.drawTriangle(W + 180, 640 - H - (H >> 1), W + 180 + (H >> 1), 640 - H, W + 180, 640 - (H >> 1));
                }

                canvas.setClip(0, 0, 360, 640);
                MainCanvas.updateScroll(6, 7);
                drawFloaters(canvas);
                break;
            }
            case 11: {
                drawBackdrop(canvas, (byte) 0, -1, true);
                drawLanguageWheel(canvas);
                MainCanvas.updateScroll(-1, 7);
                drawFloaters(canvas);
                break;
            }
            case 12: {
                drawBackdrop(canvas, (byte) 0, -1, true);
                MenuController.draw(canvas);
                MainCanvas.updateScroll(6, 7);
                drawFloaters(canvas);
                break;
            }
            case 13: {
                drawBackdrop(canvas, (byte) 0, -1, true);
                MenuController.draw(canvas);
                MainCanvas.updateScroll(6, 7);
                drawFloaters(canvas);
                break;
            }
            case 14: {
                drawBackdrop(canvas, (byte) 0, -1, true);
                MenuController.draw(canvas);
                MainCanvas.updateScroll(6, 7);
                drawFloaters(canvas);
                break;
            }
            // Character selection. The blend weight runs from 0 at the start of a slide to 255 at
            // its end: 255 - 255 * slideDistance / 360 gives 0 at 360, 128 at 180 and 255 at 0.
            // The top panel follows panelOffset on pointer devices and otherwise only while easing
            // in with direction 3.
            case 15: {

                drawBackdrop(canvas, (byte) 1, -1, true);
                TextRenderer.drawText(canvas, 1, MainCanvas.strings[1], 180, 46, 3, MainCanvas.frameCount);
                int alpha = (Math.max(0, 0xff - (0xFF * slideDistance / 360)));
                int ml = 0;

                if (MainCanvas.hasPointer) {
                    ml = panelOffset;
                } else if (slideDirection == 3) {
                    ml = panelOffset;
                }

                canvas.setColor(0xFF1E2F3B);
                canvas.fillRect(-ml, 110, 360, 180);

                if (slideDistance >= 0) {
                    canvas.setBlendedColor(selectionColors[selectedPlayer][1], selectionColors[nextSelected][1], alpha);
                } else {
                    canvas.setColor(selectionColors[selectedPlayer][1]);
                }
                canvas.fillRect(5 - ml, 120, 349, 160);

                // Clips to the portrait panel so images sliding past its edges are cut off; the
                // incoming overlay is drawn only during a character slide.
                canvas.setClip(-ml, 120, 360, 160);
                canvas.drawImage(leftOverlay, pictureX[1] - ml, 280, 33);
                if (slideDirection == 1 || slideDirection == 0) {
                    canvas.drawImage(nextRightImage, bannerX[1], 280, 33);
                }
                canvas.setClip(0, 0, 360, 640);
                // The art base sprite and portrait subtract panelOffset so the column slides with
                // the panel; the incoming pair uses its own slide coordinates.
                canvas.drawImage(GameAssets.images[43], artX[1] - panelOffset, artBaseY - GameAssets.images[43].getFrameHeight(), 17);
                canvas.drawImage(leftImage, artX[1] - panelOffset, artBaseY, 33);
                if (slideDirection == 1 || slideDirection == 0) {
                    canvas.drawImage(GameAssets.images[43], secondArtX[1], artBaseY - GameAssets.images[43].getFrameHeight(), 17);
                    canvas.drawImage(nextLeftImage, secondArtX[1], artBaseY, 33);
                }

                // Dark outer bars with coloured inner bars behind the name line at y 360 and the
                // rating line at y 480.
                canvas.setColor(0xFF1E2F3B);
                canvas.fillRect(170 - panelOffset, 350 - (TextRenderer.lineHeight(2) >> 1), 190, TextRenderer.lineHeight(2) + 20);

                if (slideDistance >= 0) {
                    canvas.setBlendedColor(selectionColors[selectedPlayer][0], selectionColors[nextSelected][0], alpha);
                } else {
                    canvas.setColor(selectionColors[selectedPlayer][0]);
                }
                canvas.fillRect(180 - panelOffset, 360 - (TextRenderer.lineHeight(2) >> 1), 170, TextRenderer.lineHeight(2));

                canvas.setColor(0xFF1E2F3B);
                canvas.fillRect(170 - panelOffset, 470 - (TextRenderer.lineHeight(2) >> 1), 190, TextRenderer.lineHeight(2) + 20);

                if (slideDistance >= 0) {
                    canvas.setBlendedColor(selectionColors[selectedPlayer][0], selectionColors[nextSelected][0], alpha);
                } else {
                    canvas.setColor(selectionColors[selectedPlayer][0]);
                }

                canvas.fillRect(180 - panelOffset, 480 - (TextRenderer.lineHeight(2) >> 1), 170, TextRenderer.lineHeight(2));

                TextRenderer.drawText(canvas, 0, playerNames[selectedPlayer], labelX[1] - panelOffset, 360, 3, -1);
                if (slideDirection == 1 || slideDirection == 0) {
                    TextRenderer.drawText(canvas, 0, playerNames[nextSelected], secondLabelX[1], 360, 3, -1);
                }

                TextRenderer.drawText(canvas, 0, MainCanvas.strings[2] + " " + ratingStrings[selectedPlayer], labelX[1] - panelOffset, 480, 3, -1);
                if (slideDirection == 1 || slideDirection == 0) {
                    TextRenderer.drawText(canvas, 0, MainCanvas.strings[2] + " " + ratingStrings[nextSelected], secondLabelX[1], 480, 3, -1);
                }

                // Position counter out of the four characters.
                TextRenderer.drawText(canvas, 1, "" + (selectedPlayer + 1) + "/" + 4, 180, 640 - TextRenderer.lineHeight(2), 3, -1);

                // Arrows blink, drawn on 5 of every 10 frames, each as a stem rectangle plus a
                // head triangle.
                if ((MainCanvas.frameIndex % 10) < 5) {
                    if (slideDistance >= 0) {
                        canvas.setBlendedColor(selectionColors[selectedPlayer][0], selectionColors[nextSelected][0], alpha);
                    } else {
                        canvas.setColor(selectionColors[selectedPlayer][0]);
                    }
                    canvas.fillRect(120, 640 - TextRenderer.lineHeight(2) - 15, 15, 30);
                    canvas.fillRect(225, 640 - TextRenderer.lineHeight(2) - 15, 15, 30);
                    if (slideDistance >= 0) {
                        canvas.setBlendedColor(selectionColors[selectedPlayer][1], selectionColors[nextSelected][1], alpha);
                    } else {
                        canvas.setColor(selectionColors[selectedPlayer][1]);
                    }
                    canvas.fillTriangle(90, 640 - TextRenderer.lineHeight(2), 120, 640 - TextRenderer.lineHeight(2) - 15, 120, 640 - TextRenderer.lineHeight(2) + 15);
                    canvas.fillTriangle(270, 640 - TextRenderer.lineHeight(2), 240, 640 - TextRenderer.lineHeight(2) - 15, 240, 640 - TextRenderer.lineHeight(2) + 15);
                }

                MainCanvas.updateScroll(6, 7);
                break;
            }

            // Name entry. The portrait panel is drawn only without the touch keyboard; the name
            // box sits at y 384, or 213 when the keyboard is present. Its x follows panelOffset so
            // it slides during subState 5 and 6.
            case 16:
                drawBackdrop(canvas, (byte) 1, -1, true);

                TextRenderer.drawText(canvas, 1, MainCanvas.strings[76], 180, 46, 3, MainCanvas.frameCount);

                if (!MainCanvas.hasPointer || textInput == null) {
                    canvas.setColor(0xFF1E2F3B);
                    canvas.fillRect(0, 110, 360, 180);

                    // Draw box and background
                    canvas.setColor(selectionColors[selectedPlayer][1]);

                    canvas.fillRect(5, 120, 349, 160);

                    canvas.setClip(0, 120, 360, 160);
                    // Image
                    canvas.drawImage(leftOverlay, 180, 280, 33);

                    canvas.setClip(0, 0, 360, 640);
                }

                int y = 384;

                if (textInput != null) {
                    y = 213;
                }

                int x = 60 + panelOffset;

                // Draw box and background
                canvas.setColor((0xFF1E2F3B));
                canvas.fillRoundRect((x - 11) - 10, (y - 40) - 10, 282, 100, 22, 22);

                canvas.setColor(selectionColors[selectedPlayer][1]);
                canvas.fillRoundRect(x - 11, y - 40, 262, 80, 22, 22);

                canvas.setColor(0xFF000000);

                // Letters before the last are drawn 24 px apart, and the last non-space letter in
                // the buffer is drawn on its own so it blinks, 10 of every 20 frames, with _ when
                // nothing is typed. For ABC, A goes at x + 11, B at x + 35 and the blinking C at x
                // + 59.
                for (int i = 0; i < nameLength - 1; i++) {
                    TextRenderer.drawText(canvas, 1, "" + letterBuffer[i], x + 11, y, 3, -1);
                    if (i < nameLength - 1) {
                        x += 24;
                    }
                }

                String currentName = "";
                for (int i = 0; i < letterBuffer.length; i++) {
                    if (letterBuffer[i] != ' ') {
                        currentName = "" + letterBuffer[i];
                    }
                }
                if (currentName.equals("")) {
                    currentName = "_";
                }

                if (nameLength < 11 && (MainCanvas.frameIndex % 20) < 10) {
                    TextRenderer.drawText(canvas, 1, currentName, x + 11, y, 3, -1);
                }

                // The keyboard receives panelOffset so it slides with the box.
                if (textInput != null) {
                    textInput.draw(canvas, panelOffset);
                }
                MainCanvas.updateScroll(6, 7);
                break;
        }
    }

    /**
     * Advances animations shared by the menu screens. The background timer grows only in states 5
     * to 100, but the threshold check runs in every state; on each step the old index moves to
     * bgPrevIndex and fadeAlpha restarts at 0, so drawBackdrop fades over 51 draws at 5 per draw.
     */
    public static void updateTimers() {

        if (MainCanvas.state > 4 && MainCanvas.state < 101) {
            bgFrameTimer += 3;
        }
        if (bgFrameTimer >= frameDurations[bgFrameIndex]) {
            bgFrameTimer = 0;
            bgPrevIndex = bgFrameIndex;
            if (++bgFrameIndex == backgroundColors.length - 1) {
                bgFrameIndex = 0;
            }
            fadeAlpha = 0;
        }

        // Below state 15 the clouds drift right, cloud2 by 2 px per call and the other by 2 px
        // every third frame. Once past the right edge by its width, a cloud restarts half off the
        // left edge at a random height, 80 to 213 from the top for one and the same range up from
        // the bottom for the other.
        if (MainCanvas.state < 15) {
            cloud2X += 2;
            if (MainCanvas.frameIndex % 3 == 0) {
                cloudX += 2;
            }
            if (cloudX > 360 + GameAssets.metrics[43][3]) {
                cloudX = -(GameAssets.widthOf(54) >> 1);
                cloudY = MainCanvas.random(80, 213);
            }
            if (cloud2X > 360 + GameAssets.metrics[42][3]) {
                cloud2X = -(GameAssets.metrics[42][3] >> 1);
                cloud2Y = 640 - MainCanvas.random(80, 213);
            }
        }

        // Floaters exist only in states 5 to 14, and their arrays are created on first use. While
        // one is off screen, each call rolls random(1, 2000) and launches it when the roll is
        // below 15.
        if (MainCanvas.state > 4 && MainCanvas.state < 15) {
            if (risingFloater == null) {
                risingFloater = new int[2];
                risingActive = false;
            }
            // The rising floater moves up driftSpeed1 px per call from just below the bottom until
            // fully above the top, at a random x that keeps it inside the width.
            if (risingActive) {
                risingFloater[1] -= driftSpeed1;
                if (risingFloater[1] < -(GameAssets.metrics[53][4] >> 1)) {
                    risingActive = false;
                }
            } else {
                int roll = MainCanvas.random(1, 2000);
                if (roll < 15) {
                    risingActive = true;
                    risingFloater[0] = MainCanvas.random(GameAssets.metrics[53][3] >> 1, 360 - (GameAssets.metrics[53][3] >> 1));
                    risingFloater[1] = 640 + (GameAssets.metrics[53][4] >> 1);
                }
            }
            if (sideFloater == null) {
                sideFloater = new int[2];
                sideActive = false;
            }
            // The side floater alternates direction on each launch: cursorIndex 0 starts it beyond
            // the right edge moving left, 2 beyond the left edge moving right; cursorIndex is also
            // passed to drawFloat.
            if (sideActive) {
                if (cursorIndex == 0) {
                    sideFloater[0] -= driftSpeed2;
                } else if (cursorIndex == 2) {
                    sideFloater[0] += driftSpeed2;
                }
                if (sideFloater[0] < -(GameAssets.metrics[50][3] >> 1) - 1 || sideFloater[0] > 360 + (GameAssets.metrics[50][3] >> 1) + 1) {
                    sideActive = false;
                }
            } else {
                int roll = MainCanvas.random(1, 2000);
                if (roll < 15) {
                    sideActive = true;
                    cursorIndex = (cursorIndex == 0) ? 2 : 0;
                    sideFloater[1] = MainCanvas.random(GameAssets.metrics[50][4] >> 1, 640 - (GameAssets.metrics[50][4] >> 1));
                    if (cursorIndex == 0) {
                        sideFloater[0] = 360 + (GameAssets.metrics[50][3] >> 1);
                    } else if (cursorIndex == 2) {
                        sideFloater[0] = -(GameAssets.metrics[50][3] >> 1);
                    }
                }
            }

        }
    }

    /**
     * Per-frame logic for the current state. Most branches read input, update the list or
     * animation, request the next state and then call updateTimers; the splash and the two
     * character screens skip it, and the intro calls it only when no key skipped it.
     */
    static void tick() {
        switch (MainCanvas.state) {
            case 1:
                // The splash holds for 3000 ms after image 0 is available. selectedIndex -1 means
                // no language is known yet, so the device language is looked up.
                if (GameAssets.images[0] != null) {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }

                    if (System.currentTimeMillis() - startTime > 3000) {
                        RecordStore.open("MGCCSYS", 1);
                        RecordStore.flush();
                        if (MainCanvas.selectedIndex == -1) {
                            MGCC.checkLanguage();
                            MainCanvas.selectedIndex = 0;
                            // Without a device language the language list is requested.
                            if (MGCC.ms_zLanguage == null || MGCC.ms_zLanguage.equals("")) {
                                MainCanvas.requestState(2); // get language
                            } else {

                                MainCanvas.selectedIndex = -1;
                                // Tries an exact language and country file first, then the bare
                                // language: for language en and country GB it looks for /en-GB.lng
                                // and then /en.lng in langFiles. No match requests the language
                                // list.
                                for (int i = 0; i < MainCanvas.langFiles.length; i++) {
                                    if (("/" + MGCC.ms_zLanguage + "-" + MGCC.ms_zCountry + ".lng").equals(MainCanvas.langFiles[i])) {
                                        MainCanvas.selectedIndex = i;
                                        break;
                                    }
                                }
                                if (MainCanvas.selectedIndex == -1) {
                                    for (int i = 0; i < MainCanvas.langFiles.length; i++) {
                                        if (("/" + MGCC.ms_zLanguage + ".lng").equals(MainCanvas.langFiles[i])) {
                                            MainCanvas.selectedIndex = i;
                                            break;
                                        }
                                    }
                                }
                                if (MainCanvas.selectedIndex == -1) {
                                    MainCanvas.requestState(2); // get language
                                }
                            }
                            RecordStore.open("MGCCSYS", 0);
                        }
                        // With a language index, its strings are loaded into MainCanvas.strings,
                        // loadLabels splices in the numbers and the sound prompt is requested.
                        if (MainCanvas.selectedIndex != -1) {
                            RecordStore.loadFile(MainCanvas.langFiles[MainCanvas.selectedIndex], 0, MainCanvas.strings);
                            loadLabels();
                            MainCanvas.requestState(3); // next menu
                        }
                    }
                }
                break;

            case 2: {
                // Confirm keys 5, 4 and 15 or soft key 0 pick the highlighted language at once;
                // otherwise the list handles input. In single-row mode the choice is values[0],
                // otherwise the cursor row, mapped through levelIndices.
                if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasSoftKeyPressed(0)) {
                    if (MenuController.count == 1) {
                        MainCanvas.selectedIndex = levelIndices[MenuController.values[0]][0];
                    } else {
                        MainCanvas.selectedIndex = levelIndices[MenuController.cursor][0];
                    }

                    RecordStore.loadFile(MainCanvas.langFiles[MainCanvas.selectedIndex], 0, MainCanvas.strings);
                    RecordStore.open("MGCCSYS", 0);
                    loadLabels();
                    MainCanvas.requestState(3); // next menu
                } else {
                    MenuController.updateMenu();

                    // In single-row mode each change or press recomputes targetValue as the half
                    // length plus the value and unlocks the list.
                    if (MenuController.count == 1) {
                        if (MenuController.changed || MenuController.pressed) {
                            MenuController.targetValue = (byte) ((MainCanvas.langNames.length >> 1) + MenuController.values[0]);
                            MenuController.locked = false;
                        }
                    }
                    if (MenuController.pressed) {

                        if (MenuController.count == 1) {
                            MainCanvas.selectedIndex = levelIndices[MenuController.values[0]][0];
                        } else {
                            MainCanvas.selectedIndex = levelIndices[MenuController.cursor][0];
                        }

                        RecordStore.loadFile(MainCanvas.langFiles[MainCanvas.selectedIndex], 0, MainCanvas.strings);
                        RecordStore.open("MGCCSYS", 0);
                        loadLabels();

                        MainCanvas.requestState(3); // next menu
                    }
                }
                updateTimers();
            }
            break;

            case 3:
                MenuController.updateMenu();
                if (MenuController.pressed) {
                    // Row 0 turns sound on with musicIndex = (value + 1) % 4, so value 0 gives 1
                    // and value 3 gives 0; any other row turns sound off with index 0.
                    if (MenuController.cursor == 0) {
                        SoundManager.enabled = true;
                        SoundManager.musicIndex = (MenuController.values[MenuController.cursor] + 1) % 4;
                    } else {
                        SoundManager.enabled = false;
                        SoundManager.musicIndex = 0;
                    }

                    MainCanvas.requestState(4); // next menu

                }
                updateTimers();
                break;

            case 4:
                // Confirm keys, soft key 0 or a tap above the soft key bar skip the intro, as does
                // the twenty-second timeout; both paths open the two player stores with 1 before
                // requesting the main menu.
                if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasSoftKeyPressed(0)
                        || MainCanvas.wasPointerInRect(0, 0, 360, 640 - MainCanvas.softKeyHeight, true, false)) {
                    RecordStore.open("MGCCPLY", 1);
                    RecordStore.open("MGCCACH", 1);
                    MainCanvas.requestState(5); // next menu
                } else {

                    if (System.currentTimeMillis() > introStartTime + timeoutMs) {
                        RecordStore.open("MGCCPLY", 1);
                        RecordStore.open("MGCCACH", 1);
                        MainCanvas.requestState(5);

                    } else {
                        switch (introPhase) {
                            case 0:
                                // Logo rise: logoDrop loses a quarter plus one each tick, 241,
                                // 180, 134, 100, 74 and onward to exactly 0, after which step 1
                                // begins.
                                if (logoDrop > 0) {
                                    logoDrop -= (logoDrop >> easeShift) + 1;
                                    logoY = 241 + (GameAssets.heightOf(57) >> 1) + logoDrop;
                                } else {
                                    logoY = 241 + (GameAssets.heightOf(57) >> 1);
                                    introPhase = 1;
                                }
                                break;
                            case 1:
                                // Title slide with the same easing, ending with the title centred
                                // at x 240.
                                if (titleSlide > 0) {
                                    titleSlide -= (titleSlide >> easeShift) + 1;
                                    titleX = 240 - titleSlide;
                                } else {
                                    titleX = 240;
                                    introPhase = 2;
                                }
                                break;
                            case 2:
                                // Step 2 lasts until both bouncing sprites have settled.
                                if (updateBounce()) {
                                    introPhase = 3;
                                    phaseTimer = 0;
                                }
                                break;
                            // Step 3 advances once phaseTimer exceeds shortWait, after 6 ticks
                            // with shortWait 4; steps 4, 5 and 6 wait 27 ticks each with longWait
                            // 25. Step 6 jumps to 8.
                            case 3:
                                if (phaseTimer > shortWait) {
                                    phaseTimer = 0;
                                    introPhase = 4;
                                    break;
                                }
                                phaseTimer++;
                                break;
                            case 4:
                                if (phaseTimer > longWait) {
                                    phaseTimer = 0;
                                    introPhase = 5;
                                    break;
                                }
                                phaseTimer++;
                                break;
                            case 5:
                                if (phaseTimer > longWait) {
                                    phaseTimer = 0;
                                    introPhase = 6;
                                    break;
                                }
                                phaseTimer++;
                                break;
                            case 6:
                                if (phaseTimer > longWait) {
                                    phaseTimer = 0;
                                    introPhase = 8;
                                    break;
                                }
                                phaseTimer++;
                                break;
                            // Final step: the star rises 1 px every other frame until its resting
                            // y and then stays; the intro waits for input or the timeout.
                            case 8:
                                if (MainCanvas.frameIndex % 2 == 0) {
                                    if (starY > (241 - (GameAssets.heightOf(50))) - (GameAssets.heightOf(58) >> 1)) {
                                        starY -= starSpeed;
                                    } else {
                                        starY = (241 - (GameAssets.heightOf(50))) - (GameAssets.heightOf(58) >> 1);
                                    }
                                }
                                break;
                        }
                    }
                    updateTimers();
                }
                break;

            // Main menu: rows whose target is not -1 navigate and remember their cursor in
            // selectedSlot; row 0 goes to character selection while no name exists and to state 13
            // otherwise.
            case 5:
                MenuController.updateMenu();

                if (MenuController.pressed) {
                    if (currentFrameTargets[MenuController.cursor] != -1) {
                        selectedSlot = MenuController.cursor;
                        if (MenuController.cursor == 0) {
                            MainCanvas.requestState(playerName.equals("") ? 15 : 13);
                        } else {
                            MainCanvas.requestState(currentFrameTargets[MenuController.cursor]);
                        }

                    }
                }

                updateTimers();
                break;

            case 6:
                // The back key or soft key 1 returns to the main menu. A press follows the row's
                // target; a changed value is applied by walking rows in the order showOptions
                // built them, with offset counting past rows the device lacks.
                if (!MainCanvas.consumeKey((byte) 6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                    MenuController.updateMenu();
                    if (MenuController.pressed) {
                        if (currentFrameTargets[MenuController.cursor] != -1) {
                            MainCanvas.requestState(currentFrameTargets[MenuController.cursor]);
                        }
                    } else if (MenuController.changed) {
                        int offset = 0;

                        // Music row: value 0 means sound off and any other value enables sound and
                        // becomes musicIndex; enabling restarts track 0 and reloads the menu
                        // sounds, disabling stops and releases them.
                        if (MenuController.cursor == offset) {
                            SoundManager.enabled = (MenuController.values[MenuController.cursor] != 0);
                            SoundManager.musicIndex = MenuController.values[MenuController.cursor];
                            if (SoundManager.enabled) {
                                SoundManager.stopAll();
                                SoundManager.play((byte) 0, true, 0);
                                SoundManager.load((byte) 0);
                                SoundManager.load((byte) 1);
                                SoundManager.load((byte) 2);
                                SoundManager.load((byte) 6);
                                SoundManager.load((byte) 8);
                            } else {
                                SoundManager.stopAll();
                                SoundManager.releaseAll();
                            }
                        }
                        offset++;

                        // Vibration row: value 0 means on, and a 150 ms vibration previews it;
                        // RecordStore.open is then called on the system store with 0.
                        if (MainCanvas.vibrateSupported) {
                            if (MenuController.cursor == offset) {
                                MainCanvas.vibrateEnabled = MenuController.values[offset] == 0;
                                if (MainCanvas.vibrateEnabled) {
                                    MainCanvas.vibrate2(150);
                                }
                                RecordStore.open("MGCCSYS", 0);
                            }
                            offset++;
                        }

                        // Language row: next and previous step selectedIndex with wraparound, from
                        // 0 back to langNames.length - 1, and each flag is cleared once handled.
                        if (MenuController.cursor == offset) {
                            if (MenuController.nextPressed) {
                                MainCanvas.selectedIndex = (MainCanvas.selectedIndex + 1) % MainCanvas.langNames.length;
                                MenuController.nextPressed = false;
                            } else if (MenuController.prevPressed) {
                                MainCanvas.selectedIndex = (MainCanvas.selectedIndex > 0) ? MainCanvas.selectedIndex - 1 : MainCanvas.langNames.length - 1;
                                MenuController.prevPressed = false;
                            }
                        }
                    }
                } else {
                    MainCanvas.requestState(5);
                }
                updateTimers();
                break;

            case 7:
                // Language list reached from options: same selection rules as state 2, but both
                // the choice and the back key return to options.
                boolean found = false;

                if (!MainCanvas.consumeKey((byte) 6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                    if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasSoftKeyPressed(0)) {
                        found = true;
                    } else {
                        MenuController.updateMenu();
                        if (MenuController.count == 1) {
                            if (MenuController.changed || MenuController.pressed) {
                                MenuController.targetValue = (byte) ((MainCanvas.langNames.length >> 1) + MenuController.values[0]);
                                MenuController.locked = false;
                            }
                        }
                        if (MenuController.pressed) {

                            found = true;
                        }
                    }
                } else {
                    MainCanvas.requestState(6);
                }

                if (found) {
                    if (MenuController.count == 1) {
                        MainCanvas.selectedIndex = levelIndices[MenuController.values[0]][0];
                    } else {
                        MainCanvas.selectedIndex = levelIndices[MenuController.cursor][0];
                    }

                    RecordStore.loadFile(MainCanvas.langFiles[MainCanvas.selectedIndex], 0, MainCanvas.strings);
                    RecordStore.open("MGCCSYS", 0);
                    loadLabels();

                    MainCanvas.requestState(6);
                }
                updateTimers();
                break;

            case 8:
                // Extras: back returns to the main menu, and a navigating row stores its cursor in
                // selectedSlot2 for the next rebuild.
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(5);
                } else {
                    MenuController.updateMenu();
                    if (MenuController.pressed) {
                        if (currentFrameTargets[MenuController.cursor] != -1) {
                            selectedSlot2 = MenuController.cursor;
                            MainCanvas.requestState(currentFrameTargets[MenuController.cursor]);
                        }
                    }
                }

                updateTimers();
                break;

            case 9:
                // A tap in the top band (x 90 to 270, y 0 to 160), bottom band, left band or right
                // band, or keys 0 to 3, advances patternIndex when it matches the next expected
                // direction; other input is ignored. Reaching the end of cursorPattern after 12
                // matches sets puzzleSolved.
                if (!puzzleSolved) {
                    if ((MainCanvas.wasPointerInRect(90, 0, 270, 160, true, false) && cursorPattern[patternIndex] == 0)
                            || (MainCanvas.wasPointerInRect(90, 480, 270, 640, true, false) && cursorPattern[patternIndex] == 1)
                            || (MainCanvas.wasPointerInRect(0, 160, 90, 480, true, false) && cursorPattern[patternIndex] == 2)
                            || (MainCanvas.wasPointerInRect(270, 160, 360, 480, true, false) && cursorPattern[patternIndex] == 3)) {

                        if (patternIndex < cursorPattern.length) {
                            patternIndex++;
                        }
                    }
                    if ((MainCanvas.consumeKey((byte) 0, false) && cursorPattern[patternIndex] == 0)
                            || (MainCanvas.consumeKey((byte) 1, false) && cursorPattern[patternIndex] == 1)
                            || (MainCanvas.consumeKey((byte) 2, false) && cursorPattern[patternIndex] == 2)
                            || (MainCanvas.consumeKey((byte) 3, false) && cursorPattern[patternIndex] == 3)) {

                        if (patternIndex < cursorPattern.length) {
                            patternIndex++;
                        }
                    }

                    if (patternIndex == cursorPattern.length) {
                        puzzleSolved = true;
                    }
                }

                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(8);
                }

                // Once solved, confirm shows page 1, and confirm on page 1 returns to extras.
                if (puzzleSolved && (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasPointerInRect(0, 0, 360, 640 - MainCanvas.softKeyHeight, true, false) || MainCanvas.wasSoftKeyPressed(0))) {

                    if (pageCursor == 0) {
                        pageCursor++;
                    } else {
                        MainCanvas.requestState(8);
                    }
                }
                updateTimers();
                break;

            case 10:
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(8);
                }

                // While lines are still appearing, confirm moves pausedMillis 9999 ms back, which
                // yields 199 lines at 50 ms each so the page shows in full; otherwise it turns the
                // page, or on the last page returns to the previous state.
                if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasPointerInRect(0, 0, 360, 640 - MainCanvas.softKeyHeight, true, false) || MainCanvas.wasSoftKeyPressed(0)) {
                    if (visibleRows < TextRenderer.maxLines) {
                        MainCanvas.pausedMillis = MainCanvas.nowMillis - 9999;
                    } else {
                        if (pageCursor + 1 < pageCount) {
                            pageCursor++;
                            textsLoaded = false;
                            MainCanvas.pausedMillis = MainCanvas.nowMillis;
                        } else {
                            // return to menu
                            MainCanvas.requestState(MainCanvas.previousState);
                        }
                    }
                }

                // Keys 2 and 14 go back a page and keys 3 and 16 forward, within range; each turn
                // restarts the reveal and marks the page for rewrapping.
                if (MainCanvas.consumeKey((byte) 2, true) || MainCanvas.consumeKey((byte) 14, true)) {
                    if (pageCursor > 0) {
                        pageCursor--;
                        textsLoaded = false;
                        MainCanvas.pausedMillis = MainCanvas.nowMillis;
                    }
                }
                if (MainCanvas.consumeKey((byte) 3, true) || MainCanvas.consumeKey((byte) 16, true)) {
                    if (pageCursor + 1 < pageCount) {
                        pageCursor++;
                        textsLoaded = false;
                        MainCanvas.pausedMillis = MainCanvas.nowMillis;
                    }
                }
                // Rewraps the new page's strings at 338 px before visibleRows is recomputed.
                if (!textsLoaded) {
                    String[] temp2 = new String[currentRowLayout[pageCursor].length];
                    for (int i = 0; i < currentRowLayout[pageCursor].length; i++) {
                        temp2[i] = MainCanvas.strings[currentRowLayout[pageCursor][i]];
                    }
                    TextRenderer.ratingStrings = TextRenderer.wrap(((String[]) (temp2)), 338, 2);
                    textsLoaded = true;
                }

                // visibleRows grows by one per 50 ms since pausedMillis, capped at 9999.
                visibleRows = (int) Math.min(9999L, (MainCanvas.nowMillis - MainCanvas.pausedMillis) / 50L);
                updateTimers();
                break;

            // A drag inside the top 560 px moves the page with the finger. On release, a drag past
            // 120 px turns the page and shifts the offset by 360 so the new page continues from
            // where it was, then the offset halves towards 0 each tick: a release at -150 gives
            // page + 1 and offset 210, then 104, 51, 25, 12, 5, 2, 0.
            case 11:
                if (MainCanvas.wasPointerInRect(0, 0, 360, 560, false, true)) {
                    dragging = true;
                    dragOffset = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0];
                } else {
                    if (dragging) {
                        if (dragOffset < -120) {
                            carouselIndex = (carouselIndex + 7 + 1) % 7;
                            dragOffset += 360;
                        } else if (dragOffset > 120) {
                            carouselIndex = (carouselIndex + 7 - 1) % 7;
                            dragOffset = -(360 - dragOffset);
                        }
                    }
                    dragging = false;
                    if (dragOffset < 0) {
                        dragOffset += ((-dragOffset) >> 1) + 1;
                    }
                    if (dragOffset > 0) {
                        dragOffset -= (dragOffset >> 1) + 1;
                    }
                }

                // Keys turn the page when no drag runs: the new index is set and the offset put at
                // plus or minus 360, so the old page is drawn at 0 and the new one slides in from
                // that side.
                if (!dragging) {
                    if (MainCanvas.consumeKey((byte) 2, true) || MainCanvas.consumeKey((byte) 14, true)) {
                        carouselIndex = (carouselIndex + 7 - 1) % 7;
                        dragOffset = -360;
                    } else if (MainCanvas.consumeKey((byte) 3, true) || MainCanvas.consumeKey((byte) 16, true)) {
                        carouselIndex = (carouselIndex + 7 + 1) % 7;
                        dragOffset = 360;
                    } else if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                        MainCanvas.requestState(MainCanvas.previousState);
                    }
                }
                updateTimers();
                break;

            // Quit confirmation: row 0 sets quitRequested and row 1 returns to the main menu.
            case 12:
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(5);
                }

                MenuController.updateMenu();

                if (MenuController.pressed) {
                    if (MenuController.cursor == 0) {
                        MainCanvas.quitRequested = true;
                    } else if (MenuController.cursor == 1) {
                        MainCanvas.requestState(5);
                    }
                }
                updateTimers();
                break;

            // Row 0 requests state 51 and row 1 opens state 14.
            case 13:
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(5);
                }

                MenuController.updateMenu();

                if (MenuController.pressed) {
                    if (MenuController.cursor == 0) {
                        MainCanvas.requestState(51);
                    } else if (MenuController.cursor == 1) {
                        MainCanvas.requestState(14);
                    }
                }
                updateTimers();
                break;

            // Row 0 opens character selection and row 1 goes back to state 13.
            case 14:
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(5);
                }

                MenuController.updateMenu();

                if (MenuController.pressed) {
                    if (MenuController.cursor == 0) {
                        MainCanvas.requestState(15);
                    } else if (MenuController.cursor == 1) {
                        MainCanvas.requestState(13);
                    }
                }
                updateTimers();
                break;

            case 15: // name select
                if (MainCanvas.hasPointer) {
                    // a horizontal swipe of more than half the screen changes the character
                    byte btnId = -1;
                    // Only while idle. A left swipe shows the next character and a right swipe the
                    // previous; pointerStartX is reset so the drag is measured afresh from the
                    // current point.
                    if (MainCanvas.wasPointerTapped(false, true) && slideDirection == -1) {
                        int j = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0];
                        if (j < -180) {
                            btnId = 0;
                            MainCanvas.pointerStartX[0] = MainCanvas.pointerX[0];
                        } else if (j > 180) {
                            btnId = 1;
                            MainCanvas.pointerStartX[0] = MainCanvas.pointerX[0];
                        }
                    }
                    if (btnId == 0) {
                        MainCanvas.pointerDragCount[0] = 0;
                        slideDirection = 1;
                        layoutPanels();
                        nextSelected = selectedPlayer < 3 ? selectedPlayer + 1 : 0;
                        loadLevelImages();
                    } else if (btnId == 1) {
                        MainCanvas.pointerDragCount[0] = 0;
                        slideDirection = 0;
                        layoutPanels();
                        nextSelected = selectedPlayer > 0 ? selectedPlayer - 1 : 3;
                        loadLevelImages();
                    }

                }

                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(5);
                } else {
                    // Confirm while idle: for ar the localised name is taken as it is, progress
                    // reset and state 51 requested after opening the player store with 0; other
                    // languages slide the panel out with direction 4 and then go to name entry.
                    if ((MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.wasSoftKeyPressed(0)) && slideDirection == -1) {
                        if (MGCC.ms_zLanguage.equals("ar")) {
                            playerName = playerNames[selectedPlayer];
                            titleText = playerNames[selectedPlayer];
                            PlayerProfile.progress = 0;
                            PlayerProfile.characterIndex = selectedPlayer;
                            RecordStore.open("MGCCPLY", 0);
                            MainCanvas.requestState(51);
                            MainCanvas.lastChar = 0;
                        } else {
                            slideDirection = 4;
                            titleText = playerNames[selectedPlayer];
                        }
                    } else if ((MainCanvas.consumeKey((byte) 2, true) || MainCanvas.consumeKey((byte) 14, true) || MainCanvas.wasPointerInRect(90, 560, 158, 640, false, true)) && slideDirection == -1) {
                        slideDirection = 0;
                        layoutPanels();
                        nextSelected = selectedPlayer > 0 ? selectedPlayer - 1 : 3;
                        loadLevelImages();
                    } else if ((MainCanvas.consumeKey((byte) 3, true) || MainCanvas.consumeKey((byte) 16, true) || MainCanvas.wasPointerInRect(202, 560, 270, 640, false, true)) && slideDirection == -1) {
                        slideDirection = 1;
                        layoutPanels();
                        nextSelected = selectedPlayer < 3 ? selectedPlayer + 1 : 0;
                        loadLevelImages();
                    }
                }

                // slideDistance loses half plus one each tick, 360, 179, 89, 44, 21, 10, 4, 1, 0,
                // and each drawn x is its arrival x minus that distance for a previous slide or
                // plus it for a next slide. At 0, layoutPanels restores the centred positions, the
                // incoming character becomes current, its images replace the old ones and the old
                // ones are left for collection.
                switch (slideDirection) {
                    case 0: // Prev
                        if (slideDistance > 0) {
                            slideDistance -= (slideDistance >> 1) + 1;
                            artX[1] = artX[0] - slideDistance;
                            secondArtX[1] = secondArtX[0] - slideDistance;

                            pictureX[1] = pictureX[0] - slideDistance;
                            bannerX[1] = bannerX[0] - slideDistance;

                            labelX[1] = labelX[0] - slideDistance;
                            secondLabelX[1] = secondLabelX[0] - slideDistance;
                        } else {
                            layoutPanels();
                            slideDirection = -1;
                            selectedPlayer = nextSelected;
                            leftImage = nextLeftImage;
                            leftOverlay = nextRightImage;
                            nextLeftImage = null;
                            nextRightImage = null;
                            System.gc();
                        }
                        break;
                    case 1: // Next
                        if (slideDistance > 0) {
                            slideDistance -= (slideDistance >> 1) + 1;
                            artX[1] = artX[0] + slideDistance;
                            secondArtX[1] = secondArtX[0] + slideDistance;

                            pictureX[1] = pictureX[0] + slideDistance;
                            bannerX[1] = bannerX[0] + slideDistance;

                            labelX[1] = labelX[0] + slideDistance;
                            secondLabelX[1] = secondLabelX[0] + slideDistance;
                        } else {
                            layoutPanels();
                            slideDirection = -1;
                            selectedPlayer = nextSelected;
                            leftImage = nextLeftImage;
                            leftOverlay = nextRightImage;
                            nextLeftImage = null;
                            nextRightImage = null;
                            System.gc();
                        }
                        break;
                    // Panel ease-in from 360 by half plus one per tick until 0, then idle.
                    case 2:
                        if (panelOffset > 0) {
                            panelOffset -= (panelOffset >> 1) + 1;
                        } else {
                            panelOffset = 0;
                            slideDirection = -1;
                        }
                        break;
                    case 3:
                        if (panelOffset > 0) {
                            panelOffset -= (panelOffset >> 1) + 1;
                        } else {
                            panelOffset = 0;
                            slideDirection = -1;
                        }
                        break;

                    // Ease-out by 135 px per tick, 0, 135, 270, 405, then clamped to 360 on the
                    // following tick, which requests name entry.
                    case 4:
                        if (panelOffset < 360) {
                            panelOffset += 135;
                        } else {
                            panelOffset = 360;
                            MainCanvas.requestState(16);
                        }
                        break;
                }
                break;

            case 16: // name input
                // While the panel slides, input is ignored. Step 6 slides out and returns to
                // selection, which eases back in with direction 2 because previousState is then
                // 16.
                if (subState == 5 || subState == 6) {
                    switch (subState) {
                        case 5:
                            if (panelOffset > 0) {
                                panelOffset -= (panelOffset >> 2) + 1;
                            } else {
                                panelOffset = 0;
                                subState = -1;
                            }
                            break;

                        case 6:
                            if (panelOffset < 360) {
                                panelOffset += 135;
                            } else {
                                MainCanvas.requestState(15);
                                subState = -1;
                            }
                            break;
                    }
                    break;
                }

                // Accepts only a non-empty name; playerName receives all ten buffer characters,
                // trailing spaces included. Progress is reset and state 51 requested.
                if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.consumeKey((byte) 4, true) || MainCanvas.wasSoftKeyPressed(0)) {
                    if (nameLength > 0) {
                        playerName = String.valueOf(letterBuffer);
                        PlayerProfile.progress = 0;
                        PlayerProfile.characterIndex = selectedPlayer;
                        RecordStore.open("MGCCPLY", 0);
                        MainCanvas.requestState(51);
                        MainCanvas.lastChar = 0;
                    }
                } else if (MainCanvas.consumeKey((byte) 2, true) || MainCanvas.consumeKey((byte) 8, true) || MainCanvas.consumeKey((byte) 9, true)) {
                    if (nameLength > 0) {
                        letterBuffer[nameLength - 1] = ' ';
                        nameLength -= 1;
                        lastKeyIndex = -1;
                        MainCanvas.lastChar = 0;
                    }
                } else if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    // If selection was skipped because a portrait failed, back goes to the main
                    // menu; otherwise the panel slides back to selection.
                    if (useTypedName) {
                        MainCanvas.requestState(5);
                    } else {
                        subState = 6;
                    }
                    MainCanvas.lastChar = 0;
                }
                // Touch keyboard: a tap presses, other frames track the pointer. The < key
                // deletes; any other key appends, and with ten letters it overwrites the last one.
                if (MainCanvas.hasPointer) {
                    if (MainCanvas.wasPointerTapped(false, true)) {
                        textInput.press(MainCanvas.pointerX[0], MainCanvas.pointerY[0]);
                    } else {
                        textInput.track(MainCanvas.pointerX[0], MainCanvas.pointerY[0]);
                    }

                    if (textInput.hasKey()) {
                        char ch = textInput.takeKey();

                        // Backspace
                        if (ch == '<') {
                            if (nameLength > 0) {
                                letterBuffer[nameLength - 1] = ' ';

                                if (nameLength > 0) {
                                    nameLength--;
                                }
                                lastKeyIndex = -1;
                            }
                        } else {
                            if (nameLength < 10) {
                                nameLength++;
                            }

                            letterBuffer[nameLength - 1] = ch;
                            lastKeyTime = System.currentTimeMillis();
                        }
                    }
                }
                // Keypad keys 12 to 19 select letter groups 0 to 7.
                int keyCode = -1;
                if (MainCanvas.consumeKey((byte) 12, true)) {
                    keyCode = 0;
                } else if (MainCanvas.consumeKey((byte) 13, true)) {
                    keyCode = 1;
                } else if (MainCanvas.consumeKey((byte) 14, true)) {
                    keyCode = 2;
                } else if (MainCanvas.consumeKey((byte) 15, true)) {
                    keyCode = 3;
                } else if (MainCanvas.consumeKey((byte) 16, true)) {
                    keyCode = 4;
                } else if (MainCanvas.consumeKey((byte) 17, true)) {
                    keyCode = 5;
                } else if (MainCanvas.consumeKey((byte) 18, true)) {
                    keyCode = 6;
                } else if (MainCanvas.consumeKey((byte) 19, true)) {
                    keyCode = 7;
                }
                // A new key, or the same key after more than 1000 ms, starts a new letter, or
                // rewrites the last when ten are used; the same key within 1000 ms steps to the
                // next letter of its group and wraps. Pressing the DEF key three times quickly
                // gives D, then E, then F in one place, and a fourth press gives D again.
                if (keyCode != -1) {
                    if (keyCode != lastKeyIndex) {
                        keyRepeatCount = 0;
                        lastKeyIndex = keyCode;
                        if (nameLength < 10) {
                            nameLength++;
                        }
                    } else {
                        keyElapsed = System.currentTimeMillis() - lastKeyTime;
                        if (keyElapsed <= 1000) {
                            keyRepeatCount++;
                        } else {
                            keyRepeatCount = 0;
                            if (nameLength < 10) {
                                nameLength++;
                            }
                        }
                        if (keyRepeatCount >= keypadLetters[keyCode].length()) {
                            keyRepeatCount = 0;
                        }
                    }
                    // Writes the chosen letter into the last used position.
                    String key = keypadLetters[keyCode];
                    letterBuffer[nameLength - 1] = key.charAt(keyRepeatCount);
                    for (int i = 0; i < keyCode; i++) {
                        keypadLetters[i].length();
                    }
                    // Timestamps the press so the next press of the same key can be measured
                    // against 1000 ms.
                    lastKeyTime = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Advances both bouncing sprites one tick and returns true once both rest at y 241 in step 6.
     * Each sprite falls 30 px per tick to the ground line at 241, then alternates rising with
     * shrinking speed and falling with growing speed, each rise lower than the one before: peaks
     * at y 201, 228 and 231.
     */
    private static boolean updateBounce() {
        boolean complete = false;
        for (int i = 0; i < bouncePhase.length; i++) {
            switch (bouncePhase[i]) {
                case 0:
                    if (bounceY[i] < 241) {
                        bounceY[i] += fallSpeed;
                    } else {
                        bounceY[i] = 241;
                        bouncePhase[i] = 1;
                    }
                    break;
                // First rise: speed loses half plus one each tick and y is measured from 201; from
                // 80 the speed goes 39, 19, 9, 4, 1, 0, so y runs from 240 up to 201.
                case 1:
                    if (bounceVelocity[i] > 0) {
                        bounceVelocity[i] -= (bounceVelocity[i] >> 1) + 1;
                        bounceY[i] = 201 + bounceVelocity[i];
                    } else {
                        bouncePhase[i] = 2;
                    }
                    break;
                // Fall: speed grows by half plus one; from 0 it goes 1, 2, 4, 7, 11, 17, putting y
                // at 202, 204, 208, 215, 226 and 243, which the next tick clamps to 241.
                case 2:
                    if (bounceY[i] < 241) {
                        bounceVelocity[i] += (bounceVelocity[i] >> 1) + 1;
                        bounceY[i] += bounceVelocity[i];
                    } else {
                        bounceY[i] = 241;
                        bouncePhase[i] = 3;
                    }
                    break;
                // Second rise starts with the speed left from the fall, such as 17, 8, 3, 1, 0, so
                // y goes 236, 231, 229, 228.
                case 3:
                    if (bounceVelocity[i] > 0) {
                        bounceVelocity[i] -= (bounceVelocity[i] >> 1) + 1;
                        bounceY[i] = 228 + bounceVelocity[i];
                    } else {
                        bouncePhase[i] = 4;
                    }
                    break;
                case 4:
                    if (bounceY[i] < 241) {
                        bounceVelocity[i] += (bounceVelocity[i] >> 1) + 1;
                        bounceY[i] += bounceVelocity[i];
                    } else {
                        bounceY[i] = 241;
                        bouncePhase[i] = 5;
                    }
                    break;
                // Third rise loses only a quarter plus one per tick, so it lasts longer for a 10
                // px hop.
                case 5:
                    if (bounceVelocity[i] > 0) {
                        bounceVelocity[i] -= (bounceVelocity[i] >> 2) + 1;
                        bounceY[i] = 231 + bounceVelocity[i];
                    } else {
                        bouncePhase[i] = 6;
                    }
                    break;
                // Last fall adds 3 instead of 1 per tick, then holds y at 241; completion is
                // tested for both sprites whenever either is in this step.
                case 6:
                    if (bounceY[i] < 241) {
                        bounceVelocity[i] += (bounceVelocity[i] >> 1) + 3;
                        bounceY[i] += bounceVelocity[i];
                    } else {
                        bounceY[i] = 241;
                    }
                    if (bounceY[0] == 241 && bounceY[1] == 241 && bouncePhase[0] == 6 && bouncePhase[1] == 6) {
                        complete = true;
                    }
                    break;
            }
        }
        return complete;
    }

    /**
     * Loads the incoming character's portrait and overlay into the next fields. If the portrait
     * fails the overlay is not tried, and both fields keep their earlier values.
     */
    private static void loadLevelImages() {
        String path = imageFiles[nextSelected];
        try {
            nextLeftImage = Image.createImage(path);
            path = alternateFiles[nextSelected];
            nextRightImage = Image.createImage(path);
        } catch (IOException _e) {
        }
    }

    /**
     * Sets slide coordinates for slideDirection. For a slide, index 1 gets the starting x and
     * index 0 the x reached when slideDistance is 0, so tick's formula at distance 360 reproduces
     * index 1: for a previous slide 450 - 360 = 90. Previous slides move everything right, next
     * slides left, and slideDistance restarts at 360.
     */
    private static void layoutPanels() {
        if (slideDirection == 0) {
            labelX[0] = 630;
            labelX[1] = 270;

            artX[0] = 450;
            artX[1] = 90;

            pictureX[0] = 540;
            pictureX[1] = 180;

            secondLabelX[0] = 270;
            secondLabelX[1] = -90;

            secondArtX[0] = 90;
            secondArtX[1] = -270;

            bannerX[0] = 180;
            bannerX[1] = -180;
            slideDistance = 360;
        } else if (slideDirection == 1) {
            labelX[0] = -90;
            labelX[1] = 270;

            artX[0] = -270;
            artX[1] = 90;

            pictureX[0] = -180;
            pictureX[1] = 180;

            secondLabelX[0] = 270;
            secondLabelX[1] = 630;

            secondArtX[0] = 90;
            secondArtX[1] = 450;

            bannerX[0] = 180;
            bannerX[1] = 540;

            slideDistance = 360;
        } else {
            // Idle layout sets only the current character's drawn x; paint reads no index 0 entry
            // and draws the incoming arrays only during a slide.
            labelX[0] = -1;
            labelX[1] = 270;

            artX[0] = -1;
            artX[1] = 90;

            pictureX[0] = -1;
            pictureX[1] = 180;
        }
    }

    /**
     * Draws the floaters after resetting the clip. The side floater steps floatFrame by 3 per draw
     * over the 18-entry floatCycle, so a round takes 6 draws, picking 0, 0, 1, 1, 2, 0 from
     * floatFrame 3 onward.
     */
    private static void drawFloaters(Canvas canvas) {
        canvas.setClip(0, 0, 360, 640);
        if (risingFloater != null && risingActive) {
            GameAssets.drawFloat(GameAssets.floatImages[3], risingFloater[0], risingFloater[1], 0);
        }
        if (sideFloater != null && sideActive) {
            floatFrame += 3;
            GameAssets.drawFloat(GameAssets.floatImages[floatCycle[floatFrame % floatCycle.length]], sideFloater[0], sideFloater[1], cursorIndex);
        }
    }

    /**
     * Raises fadeAlpha by 5 per call up to 255, so a background step fades in over 51 draws.
     */
    private static void fadeIn() {
        if (fadeAlpha < 255) {
            fadeAlpha = (fadeAlpha > 255) ? 255 : fadeAlpha + 5;
        } else {
            fadeAlpha = 255;
        }
    }

    /**
     * Theme 1 draws image 60 at (180, 640) and fills the strip above it with a flat colour when it
     * is shorter than the screen. Theme 0 fills with the blended cycle colour, clipped to the
     * ResultScreen board area in states 103 to 113; tint -1 fades to the cycle colour, any other
     * tint fades from the previous colour to it, advancing only above state 4. Clouds are drawn
     * below state 15; other themes draw nothing.
     */
    public static void drawBackdrop(Canvas canvas, byte theme, int tint, boolean animated) {
        switch (theme) {
            default:
                break;
            case 1:
                if (GameAssets.images[60].getHeight() < 640) {
                    canvas.setColor((0xFFB1FCFC));
                    canvas.fillRect(0, 0, 360, 640 - GameAssets.images[60].getHeight());
                }
                canvas.drawImage(GameAssets.images[60], 180, 640, 33);
                break;
            case 0: {
                if (MainCanvas.state > 102 && MainCanvas.state < 114) {
                    canvas.setClip(0, ResultScreen.boardLeft, 360, 640 - (ResultScreen.boardTop + ResultScreen.boardLeft));
                }
                if (tint == -1) {
                    fadeIn();
                    canvas.setBlendedColor(backgroundColors[bgPrevIndex], backgroundColors[bgFrameIndex], fadeAlpha);
                } else {
                    if (MainCanvas.state > 4) {
                        fadeIn();
                    }
                    canvas.setBlendedColor(backgroundColors[bgPrevIndex], tint, fadeAlpha);
                }

                canvas.fillRect(0, 0, 360, 640);

                if (MainCanvas.state < 15) {
                    GameAssets.drawFloat(GameAssets.cloudImages[0], cloud2X, cloud2Y, 0);
                    GameAssets.drawFloat(GameAssets.cloudImages[1], cloudX, cloudY, 0);
                }
                break;
            }
        }
    }

    /**
     * Resets the carousel and splices numbers into the loaded strings at their first X: 123 to 125
     * get the thresholds, 127 and 128 get 20 and 50, 130 and 131 the penalties, 133 the number 5
     * and 138 to 140 the score texts. Only string 123 is checked for an X; every other patched
     * string is expected to hold one too.
     */
    static void loadLabels() {
        carouselIndex = 0;
        dragOffset = 0;
        dragging = false;
        if (MainCanvas.strings[123].indexOf("X") != -1) {
            String head;
            String tail;
            int index;
            for (int i = 0; i < 3; i++) {
                index = MainCanvas.strings[i + 123].indexOf("X");
                head = MainCanvas.strings[i + 123].substring(0, index);
                tail = MainCanvas.strings[i + 123].substring(index + 1, MainCanvas.strings[i + 123].length());
                MainCanvas.strings[i + 123] = head + scoreThresholds[i] + tail;
            }

            for (int i = 4; i < 6; i++) {
                index = MainCanvas.strings[i + 123].indexOf("X");
                head = MainCanvas.strings[i + 123].substring(0, index);
                tail = MainCanvas.strings[i + 123].substring(index + 1, MainCanvas.strings[i + 123].length());
                MainCanvas.strings[i + 123] = head + scoreBonuses[i - 3] + tail;
            }
            for (int i = 7; i < 9; i++) {
                index = MainCanvas.strings[i + 123].indexOf("X");
                head = MainCanvas.strings[i + 123].substring(0, index);
                tail = MainCanvas.strings[i + 123].substring(index + 1, MainCanvas.strings[i + 123].length());
                MainCanvas.strings[i + 123] = head + penalties[i - 7] + tail;
            }

            index = MainCanvas.strings[133].indexOf("X");
            head = MainCanvas.strings[133].substring(0, index);
            tail = MainCanvas.strings[133].substring(index + 1, MainCanvas.strings[133].length());
            MainCanvas.strings[133] = head + 5 + tail;

            for (int i = 15; i < 18; i++) {
                index = MainCanvas.strings[i + 123].indexOf("X");
                head = MainCanvas.strings[i + 123].substring(0, index);
                tail = MainCanvas.strings[i + 123].substring(index + 1, MainCanvas.strings[i + 123].length());
                MainCanvas.strings[i + 123] = head + scoreLabels[i - 15] + tail;
            }

            // Flags each of the 21 slots for two-line layout when string 123 + i or string 102 + i
            // is wider than 240 px.
            for (int i = 0; i < 21; i++) {
                slotHasTwoLines[i] = TextRenderer.measure(0, MainCanvas.strings[i + 123]) > 240 || TextRenderer.measure(0, MainCanvas.strings[i + 102]) > 240;
            }

        }
    }

    /**
     * Draws the carousel: string 14 as heading when 54 minus half of TextRenderer.lineWidths[0] is
     * positive, the current page at dragOffset and the neighbour on the exposed side, so
     * dragOffset 100 draws the previous page at -260. The n/7 counter gets arrows on 3 of every 4
     * frames.
     */
    static void drawLanguageWheel(Canvas g) {
        int labelTop;

        if ((labelTop = 54 - (TextRenderer.lineWidths[0] >> 1)) > 0) {
            TextRenderer.drawText(g, 2, MainCanvas.strings[14], 180, labelTop, 17, MainCanvas.frameCount);
        }
        drawSlotRow(g, carouselIndex, dragOffset);
        if (dragOffset > 0) {
            drawSlotRow(g, (carouselIndex + 7 - 1) % 7, dragOffset - 360);
        } else if (dragOffset < 0) {
            drawSlotRow(g, (carouselIndex + 7 + 1) % 7, dragOffset + 360);
        }

        TextRenderer.drawText(g, 2, (carouselIndex + 1) + "/" + 7, 180, 600, 3, MainCanvas.frameCount);
        if ((MainCanvas.frameIndex & 3) > 0) {
            int pageInfoWidth = TextRenderer.measure(2, (carouselIndex + 1) + "/" + 7);
            g.setColor(0xFFFF4400);
            g.fillTriangle((180 - (pageInfoWidth >> 1) - 15 - 11), 600, (180 - (pageInfoWidth >> 1) - 15), 589, (180 - (pageInfoWidth >> 1) - 15), 611);
            g.fillTriangle((180 + (pageInfoWidth >> 1) + 15), 589, (180 + (pageInfoWidth >> 1) + 15 + 11), 600, (180 + (pageInfoWidth >> 1) + 15), 611);
        }
    }

    /**
     * Draws the three slots of one page, base = page * 3, at y 109, 262 and 415, each 133 px high
     * with 20 px gaps.
     */
    private static void drawSlotRow(Canvas g, int rowIndex, int offset) {
        int base = rowIndex * 3;
        int slotTop = 109;
        for (int i = 0; i < 3; i++) {
            if (base < slotFilled.length) {
                g.setColor(0xCC224422);
                g.fillRoundRect(offset + 22, slotTop, 315, 133, 22, 22);
                g.setAlpha(0xFF);

                int W = GameAssets.sizes[48][0] / 5;
                short H = GameAssets.sizes[48][1];
                // The star strip is five frames wide; clipping to one frame width at the right and
                // shifting the image left by W * starCount shows frame starCount - 1, so starCount
                // 3 puts frame 2 under the clip. Unfilled slots use 4.
                int starCount = !slotFilled[base + i] ? 4 : slotStars[base + i];

                g.setClip(offset + 315 - W, slotTop + 66 - (H >> 1), W, H);
                g.drawImage(GameAssets.images[48], offset + 315 - W * starCount, slotTop + 66 - (H >> 1), 0);
                g.setClip(0, 0, 360, 640);
                // Flagged slots pass both strings to drawLines together; others draw them on two
                // fixed lines at +44 and +88.
                if (slotHasTwoLines[base + i]) {
                    TextRenderer.drawLines(g, 0, new String[]{MainCanvas.strings[102 + base + i], MainCanvas.strings[123 + base + i]}, offset + 45, slotTop + 66, 240, TextRenderer.alignFlags[0], 20, 2, MainCanvas.frameCount, true);
                } else {
                    TextRenderer.drawText(g, 0, MainCanvas.strings[102 + base + i], offset + 45, slotTop + 44, 6, MainCanvas.frameCount);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[123 + base + i], offset + 45, slotTop + 88, 6, MainCanvas.frameCount);
                }
                slotTop += 153;
            }
        }
    }
}
