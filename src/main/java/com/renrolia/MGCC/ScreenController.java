/*
 * Runs a set of menu screens, each one a numbered GameCanvas state from 1 to 16: a splash with
 * language detection, a language picker, a sound prompt, an animated title sequence, the main menu
 * and its sub-menus, credits, paged help text, a swipeable stage list, a four-card character
 * carousel and multi-tap name entry. setScreen runs on entry to a state, loading that state's
 * sprites and configuring OptionList through setMenu. handleInput reads input for the current
 * state, advances its animation and calls GameCanvas.requestState to move on, and paintScreen
 * draws the same state. All state is static and shared by these methods, notably the background
 * colour cycle, which updateAnimations advances and paintFrame draws.
 */
package com.renrolia.MGCC;

import java.io.IOException;
import unnamed.GraphicsCanvas;
import unnamed.ImageSource;

public final class ScreenController {
    // direction sequence (0 up, 1 down, 2 left, 3 right) that unlocks the hidden credits page
    private static int[] unlockSequence = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    /**
     * Index into unlockSequence of the next direction expected on the credits screen. A wrong
     * input does not reset it; only matching inputs move it forward, and reaching the array length
     * sets sequenceUnlocked.
     */
    private static int sequenceStep;
    /**
     * Once true, the credits screen shows its page counter and left soft key, and confirm moves
     * from the first credits page to the second.
     */
    public static boolean sequenceUnlocked = false;
    /**
     * Phase of the name entry panel: 5 slides it in, 6 slides it out and then returns to the card
     * screen, and any other value (-1 once the slide-in ends) means keys are being typed.
     */
    private static int nameEditState;
    /**
     * Name copied into the edit buffer when name entry opens; the card screen sets it from the
     * chosen card, including when the card image cannot be loaded.
     */
    private static String playerName;
    /**
     * Ten-slot edit buffer where a space marks an empty slot; String.valueOf of the whole array
     * becomes nameText, so any trailing spaces are kept in it.
     */
    private static char[] nameChars;
    /**
     * Stays empty until a name is confirmed; while it is empty, the first main menu entry opens
     * the card screen (state 15) instead of state 13.
     */
    public static String nameText = "";
    /**
     * Number of used slots in nameChars; the slot at nameLength - 1 is the one that a repeated
     * press of the same key rewrites.
     */
    private static int nameLength = 0;
    /**
     * Time of the last accepted letter key, compared with the next press of the same key to decide
     * between cycling letters and starting a new slot.
     */
    private static long lastKeyTime;
    private static long keyInterval;
    /**
     * Index into keypadLetters of the previous letter key, or -1 before any has been pressed;
     * pressing a different key always starts a new slot.
     */
    private static int lastKeyIndex = -1;
    /**
     * Position within the current key's letters. For example, pressing the key for "ABC" twice
     * within 1000 ms first writes 'A' into a new slot, then rewrites that slot to 'B'.
     */
    private static int keyRepeatCount = 0;
    /**
     * Letter groups chosen by input flags 12 to 19 during name entry, key index 0 to 7 in that
     * order.
     */
    private static final String[] keypadLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    /**
     * False means the wrapped lines of the current help page must be rebuilt before it is painted;
     * paging clears it and the rebuild sets it again.
     */
    private static boolean levelListLoaded = false;
    /**
     * Indexed by state number and passed as the fourth argument of OptionList.setup for the menus
     * built in setMenu; -1 marks states that have no entry.
     */
    private static byte[] screenStyles = new byte[]{-1, -1, -1, 4, -1, -1, 23, -1, 15, -1, -1, 14, 3, -1, 75, -1, 76};
    /**
     * One row per language entry. Language confirmation maps the OptionList choice back to a
     * language index by reading menuIndices[choice][0].
     */
    private static short[][] menuIndices = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};
    /**
     * String ids of the four main menu rows. stepValues holds the state each row opens, but the
     * first row never uses its stored value, because handleInput picks state 15 or 13 for it from
     * nameText.
     */
    private static short[][] rowItems = new short[][]{{13}, {23}, {15}, {49}};

    private static short[] stepValues = new short[]{101, 6, 8, 12};
    /**
     * String ids of the three rows of state 8 and, in deckValues, the states they open: 11 (stage
     * list), 10 (help pages) and 9 (credits).
     */
    private static short[][] deckRows = new short[][]{{14}, {17}, {16}};
    private static short[] deckValues = new short[]{11, 10, 9};
    /**
     * Values handed to OptionList as the per-row arrows array for the options screen; the language
     * row gets -1 in place of its entry.
     */
    private static short[] arrowOffsets = new short[]{24, 20, 25};
    /**
     * Options screen rows: the music and vibration rows each carry two string ids (the choices of
     * a toggle), and the language row carries one. In gridValues, -1 marks rows that do not open
     * another state, and 7 opens the language list.
     */
    private static short[][] gridRows = new short[][]{{8, 9}, {8, 9}, {25}};
    private static short[] gridValues = new short[]{-1, -1, 7};
    /**
     * Two-row menus shared by states 12 and 14; handleInput reads row 0 and row 1 differently in
     * each of these states.
     */
    static final short[][] helpIndices = new short[][]{{6}, {7}};
    private static short[][] altIndices = new short[][]{{73}, {74}};
    /**
     * Rows currently handed to OptionList, with activeValues holding the state each row opens;
     * handleInput reads activeValues[OptionList.selected], so both must be replaced together
     * whenever the row set changes.
     */
    private static short[][] activeRows;
    private static short[] activeValues;
    /**
     * Help text pages: each row lists the string ids that are wrapped together into one page.
     * Pointer devices use alternateGrid instead. Paging keeps levelIndex + 1 below levelCount,
     * which is one less than the number of rows.
     */
    private static short[][] levelGrid = new short[][]{{33, 0, 34, 35}, {33, 0, 36, 40}, {39, 0, 41, 42}, {39, 0, 43}};
    private static short[][] alternateGrid = new short[][]{{33, 0, 37, 38}, {39, 0, 45, 46}, {39, 0, 47}, {39, 0, 48}};
    private static short[][] currentGrid;
    private static int levelIndex = 0;
    private static int levelCount = 0;
    /**
     * Time since the help page was shown, in 50 ms steps and capped at 9999; it is passed to
     * drawWrappedList and compared with TextRenderer.holdThreshold when confirm is pressed.
     */
    private static int holdTicks;
    /**
     * One flag per stage; paintSlots shows a locked stage with icon frame 3 instead of its star
     * frame.
     */
    public static boolean[] stageUnlocked = new boolean[21];
    /**
     * Set by prepareStageTexts when a stage's title or description is wider than 118 px, so that
     * paintSlots wraps the two texts instead of drawing two single lines.
     */
    private static boolean[] stageLong = new boolean[21];
    /**
     * Star count per stage, used as the icon frame number (count - 1) for unlocked stages.
     */
    public static final byte[] stageStars = new byte[]{3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1};
    /**
     * Numbers written into the "X" placeholders of the stage texts by prepareStageTexts:
     * scoreSteps into strings 123-125, coinSteps[1..2] into 127-128, bonusSteps into 130-131 and
     * priceLabels into 138-140.
     */
    public static final short[] scoreSteps = new short[]{50, 100, 500};
    public static final short[] coinSteps = new short[]{1, 20, 50};
    public static final int[] scoreLimits = new int[]{10000, 25000, 50000};
    public static final short[] bonusSteps = new short[]{5, 5};
    private static String[] priceLabels = new String[]{"10.000", "25.000", "50.000"};
    /**
     * Stage list paging: pageIndex runs from 0 to 9, and dragOffset is the horizontal shift of the
     * current page in pixels, with the neighbouring page drawn 176 px beside it while the shift is
     * non-zero.
     */
    public static boolean dragging;
    public static int pageIndex;
    public static int dragOffset;
    /**
     * Set when the current card image fails to load. The card screen then jumps straight to name
     * entry, and backing out of name entry returns to the main menu instead of the card screen.
     */
    private static boolean nameTooLong;
    /**
     * Names shown on the four cards; setScreen rewrites all four entries each time the card screen
     * opens, so the language decides which set is shown.
     */
    private static String[] playerNames = new String[]{"MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES"};
    public static final String[] playerAges = new String[]{"36", "7-7", "14", "256"};
    /**
     * Resource names of the card images, taken from Assets.stringTable; the Alt set is drawn
     * clipped inside the upper coloured band of the card screen.
     */
    private static String[] cardFiles = new String[]{Assets.stringTable[61], Assets.stringTable[62], Assets.stringTable[63], Assets.stringTable[64]};
    private static String[] cardFilesAlt = new String[]{Assets.stringTable[65], Assets.stringTable[66], Assets.stringTable[67], Assets.stringTable[68]};
    private static ImageSource cardImage;
    private static ImageSource cardImageAlt;
    private static ImageSource nextCardImage;
    private static ImageSource nextCardImageAlt;
    /**
     * Each coordinate pair holds the target position in [0] and the live drawing position in [1];
     * during a slide, [1] equals [0] minus or plus slideSpeed, so it reaches [0] as slideSpeed
     * falls to 0.
     */
    private static int[] cardX = new int[2];
    private static int[] cardTextX = new int[2];
    private static int[] cardBackX = new int[2];
    private static int[] cardShadowX = new int[2];
    private static int[] cardRightX = new int[2];
    private static int[] cardRightTextX = new int[2];
    /**
     * Bottom edge of the card picture: 208 minus frameSizes[6][4], set when the card screen opens.
     */
    private static int slideOffset;
    /**
     * Horizontal slide of the name and age strips and of the name entry box: 176 places them a
     * full screen width away, 0 places them in position.
     */
    private static int panelOffset = 0;
    private static int selectedCard = 0;
    private static int nextCard = 0;
    /**
     * Card screen animation: -1 idle, 0 slide to the previous card, 1 slide to the next card, 2
     * and 3 slide the panels in (3 also shifts the top band), 4 slide the panels out and then open
     * name entry.
     */
    private static int slideMode = 0;
    /**
     * Distance left in a card slide, starting at 176. paintScreen blends from the current card's
     * colours to the next card's by 255 - 255 * slideSpeed / 176; at slideSpeed 88 that gives 255
     * - 127 = 128, about halfway.
     */
    private static int slideSpeed = 0;
    /**
     * Background colour cycle blended by paintFrame. updateAnimations wraps fadeIndex to 0 when it
     * reaches the last index, so fadeIndex runs from 0 to 7. The colour -14862520 also switches an
     * Assets background layer on.
     */
    public static int[] fadeColors = new int[]{-7604740, -1621, -34528, -300381, -14862520, -300381, -34528, -1621, -1};
    /**
     * How many updateAnimations calls each fadeIndex is held, one entry per index from 0 to 7;
     * fadeElapsed only counts in states 5 to 100.
     */
    private static final long[] fadeDurations = new long[]{1200, 600, 600, 600, 2400, 300, 300, 300};
    public static long fadeElapsed = 0;
    public static int fadeIndex = 0;
    public static int fadePrevIndex = 0;
    /**
     * Blend weight from fadePrevIndex's colour towards fadeIndex's colour, reset to 0 on each
     * change and raised by 5 per paint through fadeIn.
     */
    public static int fadeAlpha = 0;
    /**
     * Two colours per card: [0] for the gradient bar, strips and arrow boxes, [1] for the band
     * fill and arrow heads.
     */
    private static int[][] cardColors = new int[][]{{-1798954, -603665}, {-4859338, -1311821}, {-19456, -262400}, {-15969183, -9002069}};
    /**
     * Positions of the two background sprites that drift right in states below 15; the static
     * block places each half a sprite width off the left edge.
     */
    private static int spriteX;
    private static int spriteY;
    private static int cloudX;
    private static int cloudY;
    /**
     * Step of the title sequence handled by handleInput: 0 title rises, 1 logo slides in, 2 drops
     * bounce, 3 to 6 timed pauses, 8 the last picture rises. Phase 7 is skipped.
     */
    private static byte introPhase;
    private static int introCounter;
    private static int titleY;
    private static int titleOffset;
    private static int logoY;
    private static int logoOffset;
    /**
     * Heights, speeds and bounce phases of the two drops animated by animateDrop; paintScreen
     * draws both from phase 2 onward.
     */
    private static int[] dropY;
    private static int[] dropVelocity;
    private static byte[] dropPhase;
    /**
     * Height of the image that rises in phase 8. It starts at 79 - h50 + h58 / 2 and stops at 79 -
     * h50 - h58 / 2 (h50 and h58 being the heights of sprites 50 and 58), a climb of h58 pixels.
     */
    private static int carY;
    /**
     * Easing shift for the title and logo slides: each tick removes offset >> 3 plus 1 pixel.
     */
    private static int shakeShift;
    private static int dropStep;
    private static int pauseTicks;
    private static int pulseStep;
    private static int holdLimit;
    /**
     * Allocated on the first update in states 5 to 14; a null value keeps paintOverlay from
     * drawing the rising cloud or crossing bird.
     */
    private static int[] cloudPos = null;
    private static int[] birdPos = null;
    private static int birdFrame;
    /**
     * 0 moves the bird left from the right edge, 2 moves it right from the left edge. Each new
     * appearance flips the direction, and the value is also passed to drawSprite.
     */
    private static int birdDirection = 0;
    private static boolean cloudActive = false;
    private static boolean birdActive = false;
    private static short[][] alternateIndices = new short[][]{{6}, {7}};
    /**
     * Milliseconds after which the title sequence opens the main menu on its own, measured from
     * screenStartTime.
     */
    private static long introDelay = 20000L;
    private static long startTime;
    private static long screenStartTime;
    /**
     * Main menu row that was last chosen, restored as the starting selection when the main menu is
     * rebuilt; lastIndex does the same for state 8.
     */
    private static int selectedIndex;
    private static int lastIndex;
    private static int cloudSpeed = 2;
    private static int birdSpeed = 1;
    /**
     * Frame table for the bird: frames 0 and 1 last 7 paints each and frame 2 lasts 4, for a cycle
     * of 18 paints.
     */
    private static final byte[] birdFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};

    static {
        (new short[1][])[0] = new short[]{0};
        // Start positions of the drifting sprites: half a sprite width left of the screen, with
        // cloudY three quarters of a frame height above the bottom edge.
        ScreenController.spriteX = -(Assets.spriteWidth(54) >> 1);
        ScreenController.spriteY = Assets.frameSizes[43][4];
        ScreenController.cloudX = -(Assets.frameSizes[42][3] >> 1);
        ScreenController.cloudY = 208 - (Assets.frameSizes[42][4] >> 2) * 3;
    }

    /**
     * Enters a state: reloads sprites when needed, then sets up that state's menu, timers or
     * animation start values. The state stays as given to the asset switch below and to setMenu
     * through GameCanvas.currentState.
     */
    static void setScreen(int state) {
        // Coming back from a state numbered 51 or higher with music on restarts the music at slot
        // 0.
        if (GameCanvas.previousState >= 51 && Settings.musicEnabled) {
            Settings.reset();
            Settings.setSlot(((byte) 0), true, 0);
        }
        // Assets are reloaded only when arriving from states below 5 or from 51 and up, so moving
        // between menu states 5 to 50 keeps the sprite set loaded on the way in.
        if (GameCanvas.previousState < 5 || GameCanvas.previousState >= 51) {
            GameCanvas.currentState = state;
            switch (state) {
                case 1:
                case 2:
                case 3: {
                    // States 2 and 3 reuse the set loaded for state 1, because only the splash
                    // state loads here.
                    if (GameCanvas.currentState == 1) {
                        Assets.reset();
                        Assets.loadSprite(0);
                        Assets.loadSprite(2);
                        Assets.loadSprite(59);
                        Assets.loadSprite(54);
                        Assets.loadSprite(70);
                        Assets.loadSprite(69);
                        Assets.commit(true);
                    }
                    break;
                }
                case 4: {
                    Assets.reset();
                    Assets.loadSprite(50);
                    Assets.loadSprite(51);
                    Assets.loadSprite(52);
                    Assets.loadSprite(53);
                    Assets.loadSprite(54);
                    Assets.loadSprite(55);
                    Assets.loadSprite(56);
                    Assets.loadSprite(57);
                    Assets.loadSprite(58);
                    Assets.loadSprite(2);
                    Assets.loadSprite(54);
                    Assets.commit(true);
                    break;
                }
                default: {
                    Assets.reset();
                    Assets.loadSprite(48);
                    Assets.loadSprite(2);
                    Assets.loadSprite(43);
                    Assets.loadSprite(54);
                    Assets.loadSprite(70);
                    Assets.loadSprite(71);
                    Assets.loadSprite(59);
                    Assets.loadSprite(69);
                    Assets.loadSprite(60);
                    Assets.commit(true);
                    break;
                }
            }
        }
        switch (state) {
            case 1: {
                startTime = System.currentTimeMillis();
                GameCanvas.frameCount = 0;
                return;
            }
            case 2: {
                // languageNames holds option labels in its first half, and OptionList.titleId
                // indexes names in its second half.
                final int half = GameCanvas.languageNames.length >> 1;
                ScreenController.setMenu(menuIndices, null);
                // setMenu has just highlighted the current language; this moves the highlight one
                // step on, wrapping. For example, with itemCount 4 and selected 3, (4 + 3 + 1) % 4
                // = 0.
                OptionList.selected = ((byte) ((OptionList.itemCount + OptionList.selected + 1) % OptionList.itemCount));
                // When not all rows fit, the scroll offset follows the moved highlight: it resets
                // to 0 after a wrap, or grows by one when the highlight reaches the last visible
                // row.
                if (OptionList.visibleCount < OptionList.itemCount) {
                    if (OptionList.selected == 0) {
                        OptionList.scrollOffset = 0;
                    } else if (OptionList.selected - OptionList.scrollOffset >= OptionList.visibleCount - 1 && OptionList.scrollOffset < OptionList.itemCount - OptionList.visibleCount) {
                        ++OptionList.scrollOffset;
                    }
                }
                // When the language labels do not fit side by side within 182 px, setMenu builds a
                // single row, and the picker starts on option 0 with the title from the second
                // half of languageNames.
                if (half * Assets.images[59].frameWidth() > 182) {
                    OptionList.titleId = ((short) (GameCanvas.languageNames.length >> 1));
                    OptionList.optionIndex[0] = 0;
                    return;
                }
                return;
            }
            case 3: {
                // Sound prompt with two rows and the second row preselected; handleInput turns
                // music on only if row 0 is confirmed.
                OptionList.setup(GameCanvas.strings, alternateIndices, null, (short) 4, (short) 88, (short) 104, 1, alternateIndices.length, 3, 2, 1, -1, -1);
                return;
            }
            case 4: {
                introPhase = 0;
                // Title picture starts 79 px below its resting centre at 79 + h57 / 2; the logo
                // starts just off the left edge and travels 117 + w50 / 2 to reach x = 117.
                titleY = 208 + (Assets.spriteHeight(57) >> 1);
                titleOffset = 79;
                logoY = -(Assets.spriteWidth(50) >> 1) - 1;
                logoOffset = 117 + (Assets.spriteWidth(50) >> 1);
                ScreenController.dropY = new int[2];
                // The second drop starts 52 px higher, so at 8 px per tick it lands about 7 ticks
                // after the first.
                ScreenController.dropY[0] = 0;
                ScreenController.dropY[1] = -52;
                ScreenController.dropPhase = new byte[2];
                ScreenController.dropPhase[0] = 0;
                ScreenController.dropPhase[1] = ScreenController.dropPhase[0];
                ScreenController.dropVelocity = new int[2];
                carY = 79 - Assets.spriteHeight(50) + (Assets.spriteHeight(58) >> 1);
                shakeShift = 3;
                dropStep = 8;
                pauseTicks = 4;
                holdLimit = 25;
                pulseStep = 1;
                ScreenController.dropVelocity[0] = 13;
                ScreenController.dropVelocity[1] = ScreenController.dropVelocity[0];
                // Queues music slots and starts slot 0 only when the sound prompt enabled music.
                if (Settings.musicEnabled) {
                    Settings.addSlot(((byte) 0));
                    Settings.addSlot(((byte) 1));
                    Settings.addSlot(((byte) 2));
                    Settings.addSlot(((byte) 6));
                    Settings.addSlot(((byte) 8));
                    Settings.addSlot(((byte) 7));
                    Settings.reset();
                    Settings.setSlot(((byte) 0), true, 0);
                }
                screenStartTime = System.currentTimeMillis();
                return;
            }
            case 5: {
                // Sets the flag kept by GameCanvas, not the levelListLoaded field of this class.
                GameCanvas.levelListLoaded = true;
                ScreenController.setMenu(rowItems, stepValues);
                return;
            }
            case 6: {
                ScreenController.setMenu(gridRows, gridValues);
                return;
            }
            case 7: {
                ScreenController.setMenu(menuIndices, null);
                return;
            }
            case 8: {
                ScreenController.setMenu(deckRows, deckValues);
                return;
            }
            case 9: {
                levelIndex = 0;
                return;
            }
            case 10: {
                levelIndex = 0;
                // Resetting pausedDurationMs to now restarts holdTicks at 0 for the first page.
                GameCanvas.pausedDurationMs = GameCanvas.currentTimeMs;
                // Pointer devices get alternateGrid; the first page is wrapped here at width 165
                // so that paintScreen has lines on the first frame.
                currentGrid = GameCanvas.pointerEnabled ? alternateGrid : levelGrid;
                levelCount = ScreenController.currentGrid.length - 1;
                String[] array = new String[currentGrid[levelIndex].length];
                int i = 0;
                while (i < currentGrid[levelIndex].length) {
                    array[i] = GameCanvas.strings[currentGrid[levelIndex][i]];
                    ++i;
                }
                TextRenderer.wrappedLines = TextRenderer.wrapText(array, 165, 0);
                levelListLoaded = true;
                return;
            }
            case 12: {
                ScreenController.setMenu(helpIndices, null);
                return;
            }
            case 13: {
                ScreenController.setMenu(altIndices, null);
                return;
            }
            case 14: {
                ScreenController.setMenu(helpIndices, null);
                return;
            }
            case 15: {
                // Chooses the card names by language; the default names are written back in the
                // other branch because the shared array may hold the other set from an earlier
                // visit.
                if (MGCC.ms_zLanguage.equals("ar")) {
                    playerNames[0] = "\u0633\u064a\u062f\u0629 \u062c\u0645\u064a\u0644\u0629";
                    playerNames[1] = "\u0641\u0631\u062d\u0629 \u0648\u0645\u0631\u062d\u0629";
                    playerNames[2] = "\u0627\u0644\u0628\u0631\u0628\u0631\u064a";
                    playerNames[3] = "\u0627\u0644\u0641\u0636\u0627\u0626\u064a";
                }
                else {
                    playerNames[0] = "MS.MIDLET";
                    playerNames[1] = "PALE.SIS";
                    playerNames[2] = "TRONAK";
                    playerNames[3] = "PACO JONES";
                }
                // Returning from name entry keeps the chosen card and only slides the panels in;
                // any other entry starts on card 0 and also slides the top band.
                if (GameCanvas.previousState == 16) {
                    slideMode = 2;
                    panelOffset = 176;
                }
                else {
                    selectedCard = 0;
                    slideMode = 3;
                    panelOffset = 176;
                }
                // With nextCard equal to selectedCard, the colour blend in paintScreen shows the
                // current card's colours alone.
                nextCard = selectedCard;
                slideSpeed = 176;
                slideOffset = 208 - Assets.frameSizes[6][4];
                nameTooLong = false;
                // If the main card image cannot be loaded, the carousel is skipped: the card's
                // name is taken and name entry is requested at once.
                try {
                    ScreenController.cardImage = ImageSource.load(cardFiles[selectedCard]);
                }
                catch (IOException ex) {
                    nameTooLong = true;
                    playerName = playerNames[selectedCard];
                    GameCanvas.requestState(16);
                }
                // A failed load of the band image is ignored, and cardImageAlt keeps whatever it
                // held before.
                try {
                    ScreenController.cardImageAlt = ImageSource.load(cardFilesAlt[selectedCard]);
                }
                catch (IOException ex2) {}
                // slideMode is 2 or 3 here, so layoutCards takes its idle branch and places the
                // card at rest.
                if (!nameTooLong) {
                    ScreenController.layoutCards();
                    return;
                }
                return;
            }
            case 16: {
                nameEditState = 5;
                panelOffset = 176;
                // Fills all ten slots with spaces, then copies playerName in. The name must not be
                // longer than the buffer, and nameLength starts at its length.
                nameChars = new char[10];
                int i = 0;
                while (i < nameChars.length) {
                    nameChars[i] = ' ';
                    ++i;
                }
                int j = 0;
                while (j < playerName.length()) {
                    nameChars[j] = playerName.charAt(j);
                    ++j;
                }
                nameLength = playerName.length();
                GameCanvas.lastKey = '\0';
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Builds activeRows and activeValues for the current state and hands them to OptionList with
     * the state's screenStyles entry and a starting selection.
     */
    private static void setMenu(final short[][] rows, final short[] values) {
        final int length = rows.length;
        switch (GameCanvas.currentState) {
            case 2:
            case 7: {
                final int half = GameCanvas.languageNames.length >> 1;
                // Labels too wide for one line together become a single row of half options,
                // cycled sideways; otherwise each language gets its own row. Row entries are
                // language indices 0 to half - 1.
                if (half * Assets.images[59].frameWidth() > 182) {
                    ScreenController.activeRows = new short[1][half];
                    int i = 0;
                    while (i < ScreenController.activeRows[0].length) {
                        ScreenController.activeRows[0][i] = ((byte) i);
                        ++i;
                    }
                }
                else {
                    ScreenController.activeRows = new short[half][1];
                    int i = 0;
                    while (i < ScreenController.activeRows.length) {
                        ScreenController.activeRows[i][0] = ((byte) i);
                        ++i;
                    }
                }
                final int length2 = ScreenController.activeRows.length;
                OptionList.setup(GameCanvas.languageNames, ScreenController.activeRows, null, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, 0, length2, 3, 2, 1, -1, -1);
                // In the single-row picker the option index is the current language, and the title
                // shows that language's entry from the second half of languageNames.
                if (OptionList.itemCount == 1) {
                    OptionList.optionIndex[0] = ((byte) GameCanvas.selectedLanguage);
                    OptionList.titleId = ((byte) ((GameCanvas.languageNames.length >> 1) + GameCanvas.selectedLanguage));
                    OptionList.wrapOptions = true;
                    return;
                }
                OptionList.selected = GameCanvas.selectedLanguage;
                OptionList.wrapOptions = false;
                return;
            }
            case 5: {
                // Copies exactly four rows and values, so the main menu arrays must hold at least
                // four entries. The list starts at selectedIndex to restore the previous choice.
                final int count = rows.length;
                ScreenController.activeRows = new short[count][];
                ScreenController.activeValues = new short[count];
                ScreenController.activeRows[0] = rows[0];
                ScreenController.activeValues[0] = values[0];
                ScreenController.activeRows[1] = rows[1];
                ScreenController.activeValues[1] = values[1];
                ScreenController.activeRows[2] = rows[2];
                ScreenController.activeValues[2] = values[2];
                ScreenController.activeRows[3] = rows[3];
                ScreenController.activeValues[3] = values[3];
                OptionList.setup(GameCanvas.strings, ScreenController.activeRows, null, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, ScreenController.selectedIndex, 4, 3, 2, 1, -1, -1);
                OptionList.wrapOptions = true;
                return;
            }
            case 6: {
                // The music row is always present, the vibration row only when vibration is
                // supported, and the language row only when more than one language file exists.
                // slot tracks the next free row: with no vibration and three language files, count
                // is 2 and the language row lands in slot 1.
                int count = 0;
                ++count;
                if (GameCanvas.vibrateSupported) {
                    ++count;
                }
                if (GameCanvas.languageFiles.length > 1) {
                    ++count;
                }
                ScreenController.activeRows = new short[count][];
                ScreenController.activeValues = new short[count];
                final short[] arrows = new short[count];
                int slot = 0;
                arrows[0] = ScreenController.arrowOffsets[0];
                ScreenController.activeRows[0] = rows[0];
                ScreenController.activeValues[0] = values[0];
                ++slot;
                if (GameCanvas.vibrateSupported) {
                    arrows[1] = ScreenController.arrowOffsets[1];
                    ScreenController.activeRows[1] = rows[1];
                    ScreenController.activeValues[1] = values[1];
                    ++slot;
                }
                if (GameCanvas.languageFiles.length > 1) {
                    arrows[slot] = -1;
                    ScreenController.activeRows[slot] = rows[2];
                    ScreenController.activeValues[slot] = values[2];
                    ++slot;
                }
                OptionList.setup(GameCanvas.strings, ScreenController.activeRows, arrows, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, 0, slot, 3, 2, 1, -1, -1);
                OptionList.wrapOptions = true;
                int toggles = 0;
                // Toggle rows show choice 0 for on and 1 for off; the toggle count ends equal to
                // the language row's index.
                OptionList.setOptionIndex(0, Settings.musicEnabled ? 0 : 1);
                ++toggles;
                if (GameCanvas.vibrateSupported) {
                    OptionList.setOptionIndex(1, GameCanvas.vibrateEnabled ? 0 : 1);
                    ++toggles;
                }
                // After returning from the language list, the highlight is placed on the language
                // row.
                if (GameCanvas.previousState == 7) {
                    OptionList.selected = toggles;
                    return;
                }
                return;
            }
            case 12:
            case 14: {
                ScreenController.activeRows = rows;
                OptionList.setup(GameCanvas.strings, ScreenController.activeRows, null, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, 1, length, 3, 2, 1, -1, -1);
                OptionList.wrapOptions = true;
                return;
            }
            case 13: {
                ScreenController.activeRows = rows;
                if (values != null) {
                    ScreenController.activeValues = values;
                }
                OptionList.setup(GameCanvas.strings, ScreenController.activeRows, null, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, 0, length, 3, 2, 1, -1, -1);
                OptionList.wrapOptions = true;
                return;
            }
            default: {
                ScreenController.activeRows = rows;
                if (values != null) {
                    ScreenController.activeValues = values;
                }
                // State 8 and other states restore lastIndex, the row last used to leave state 8.
                OptionList.setup(GameCanvas.strings, ScreenController.activeRows, null, (short) ScreenController.screenStyles[GameCanvas.currentState], (short) 88, (short) 104, ScreenController.lastIndex, length, 3, 2, 1, -1, -1);
                OptionList.wrapOptions = true;
                break;
            }
        }
    }

    public static void paintScreen(final GraphicsCanvas graphicsCanvas) {
        switch (GameCanvas.currentState) {
            case 1: {
                // The splash waits until image 0 has loaded, then draws it centred on a white
                // screen.
                if (Assets.images[0] == null) {
                    break;
                }
                graphicsCanvas.setArgbColor(16777215);
                graphicsCanvas.setClip(0, 0, 176, 208);
                graphicsCanvas.fillRect(0, 0, 176, 208);
                graphicsCanvas.drawImageRegion(Assets.images[0], 0, 0, Assets.images[0].width(), Assets.images[0].height(), 0, 88, 104, 3);
                return;
            }
            case 2: {
                graphicsCanvas.setClip(0, 0, 176, 208);
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                GameCanvas.drawMenuSlots(6, -1);
                OptionList.paint(graphicsCanvas);
                return;
            }
            case 3: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                OptionList.paint(graphicsCanvas);
                GameCanvas.drawMenuSlots(6, -1);
                return;
            }
            case 4: {
                if (Assets.skipPaint) {
                    break;
                }
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                final GraphicsCanvas graphicsCanvas2 = graphicsCanvas;
                // Intro layers appear as introPhase passes thresholds: the drops from 2, image 55
                // from 5, image 53 from 6 and image 58 from 8. Image 51 is shown only during phase
                // 3 and is replaced by image 52 from phase 4.
                if (introPhase >= 2) {
                    graphicsCanvas2.drawImage(Assets.images[56], 88 - 4 * Assets.spriteWidth(57) / 100, ScreenController.dropY[0], 33);
                    graphicsCanvas2.drawImage(Assets.images[56], 88 - 21 * Assets.spriteWidth(57) / 100, ScreenController.dropY[1], 33);
                }
                if (introPhase >= 5) {
                    graphicsCanvas2.drawImage(Assets.images[55], ScreenController.logoY - (Assets.spriteWidth(50) >> 2) - (Assets.spriteWidth(50) >> 3), 79 - Assets.spriteHeight(50), 3);
                }
                if (introPhase >= 6 && Assets.images[53] != null) {
                    graphicsCanvas2.drawImage(Assets.images[53], ScreenController.logoY + (Assets.spriteWidth(50) >> 2) + (Assets.spriteWidth(53) >> 2), 79 - Assets.spriteHeight(50), 3);
                }
                if (introPhase >= 8 && Assets.images[58] != null) {
                    graphicsCanvas2.drawImage(Assets.images[58], 117 - (Assets.spriteWidth(58) >> 2) + 2, ScreenController.carY + 2, 3);
                }
                graphicsCanvas2.drawImage(Assets.images[50], ScreenController.logoY, 79 - (Assets.spriteHeight(50) >> 1) + 2, 3);
                graphicsCanvas2.drawImage(Assets.images[57], 88, ScreenController.titleY, 3);
                if (introPhase == 3) {
                    graphicsCanvas2.drawImage(Assets.images[51], 88 - 42 * Assets.spriteWidth(57) / 100, 79 + 80 * Assets.spriteHeight(57) / 100, 3);
                }
                else if (introPhase >= 4) {
                    graphicsCanvas2.drawImage(Assets.images[52], 88 - 32 * Assets.spriteWidth(57) / 100, 79 + 70 * Assets.spriteHeight(57) / 100, 3);
                }
                GameCanvas.drawMenuSlots(6, -1);
                return;
            }
            case 5: {
                if (Assets.skipPaint) {
                    break;
                }
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                OptionList.paint(graphicsCanvas);
                GameCanvas.drawMenuSlots(6, -1);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 6:
            case 7:
            case 8: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                OptionList.paint(graphicsCanvas);
                GameCanvas.drawMenuSlots(6, 7);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 12:
            case 14: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                OptionList.paint(graphicsCanvas);
                GameCanvas.drawMenuSlots(6, 7);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 13: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                OptionList.paint(graphicsCanvas);
                GameCanvas.drawMenuSlots(6, 7);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 9: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                final int lineHeight = TextRenderer.lineHeight(0);
                // Centres the credit lines vertically: with 5 lines of height 12, y starts at 104
                // - 60 / 2 = 74.
                int y = 104 - (lineHeight * CourseData.credits[levelIndex].length >> 1);
                int i = 0;
                while (i < CourseData.credits[levelIndex].length) {
                    TextRenderer.drawStringId(graphicsCanvas, 0, CourseData.credits[levelIndex][i], 88, y, 3, -1);
                    y += lineHeight;
                    ++i;
                }
                if (sequenceUnlocked) {
                    TextRenderer.drawString(graphicsCanvas, 0, new StringBuffer().append(levelIndex + 1).append(" / 2").toString(), 88, 208 - TextRenderer.lineHeight(0), 3, -1);
                }
                ScreenController.paintOverlay(graphicsCanvas);
                GameCanvas.drawMenuSlots(sequenceUnlocked ? 6 : -1, 7);
                return;
            }
            case 10: {
                // The counter's width places the page arrows on both sides of it. Each arrow
                // blinks, visible when frameTick % 15 is 8 to 14, and shows only when a page
                // exists in its direction.
                final int textWidth = TextRenderer.textWidth(0, new StringBuffer().append(levelIndex + 1).append(" / ").append(levelCount).toString());
                final int lineHeight2 = TextRenderer.lineHeight(0);
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                TextRenderer.drawWrappedList(graphicsCanvas, 0, GameCanvas.strings, currentGrid[levelIndex], 88, 104, 169, TextRenderer.lineHeight(0), 65, 2, holdTicks, true);
                levelListLoaded = true;
                TextRenderer.drawString(graphicsCanvas, 0, new StringBuffer().append(levelIndex + 1).append(" / ").append(levelCount).toString(), 88, 208 - lineHeight2, 3, -1);
                if (levelIndex > 0 && GameCanvas.frameTick % 15 > 7) {
                    graphicsCanvas.setArgbColor(-5647148);
                    graphicsCanvas.fillTriangle(88 - textWidth - (lineHeight2 >> 1), 208 - lineHeight2, 88 - textWidth, 208 - lineHeight2 - (lineHeight2 >> 1), 88 - textWidth, 208 - (lineHeight2 >> 1));
                    graphicsCanvas.setArgbColor(-16777216);
                    graphicsCanvas.drawTriangle(88 - textWidth - (lineHeight2 >> 1), 208 - lineHeight2, 88 - textWidth, 208 - lineHeight2 - (lineHeight2 >> 1), 88 - textWidth, 208 - (lineHeight2 >> 1));
                }
                if (levelIndex < levelCount - 1 && GameCanvas.frameTick % 15 > 7) {
                    graphicsCanvas.setArgbColor(-5647148);
                    graphicsCanvas.fillTriangle(textWidth + 88, 208 - lineHeight2 - (lineHeight2 >> 1), textWidth + 88 + (lineHeight2 >> 1), 208 - lineHeight2, textWidth + 88, 208 - (lineHeight2 >> 1));
                    graphicsCanvas.setArgbColor(-16777216);
                    graphicsCanvas.drawTriangle(88 + textWidth, 208 - lineHeight2 - (lineHeight2 >> 1), textWidth + 88 + (lineHeight2 >> 1), 208 - lineHeight2, textWidth + 88, 208 - (lineHeight2 >> 1));
                }
                graphicsCanvas.setClip(0, 0, 176, 208);
                GameCanvas.drawMenuSlots(6, 7);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 11: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 0), -1, true);
                ScreenController.paintCounterAlt(graphicsCanvas);
                GameCanvas.drawMenuSlots(-1, 7);
                ScreenController.paintOverlay(graphicsCanvas);
                return;
            }
            case 15: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 1), -1, true);
                TextRenderer.drawString(graphicsCanvas, 1, GameCanvas.strings[1], 88, 14, 3, GameCanvas.frameCount);
                // Blend weight from the current card's colours to the next card's, 0 at the start
                // of a slide and 255 when slideSpeed reaches 0.
                final int max = Math.max(0, 255 - 255 * slideSpeed / 176);
                int shift = 0;
                // Only the first panel slide-in moves the top band along with the panels; the
                // other modes keep it fixed.
                if (slideMode == 3) {
                    shift = panelOffset;
                }
                graphicsCanvas.setArgbColor(-14799045);
                graphicsCanvas.fillRect(-shift, 35, 176, 58);
                if (slideSpeed >= 0) {
                    graphicsCanvas.setBlendedColor(ScreenController.cardColors[selectedCard][1], ScreenController.cardColors[nextCard][1], max);
                }
                else {
                    graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][1]);
                }
                graphicsCanvas.fillRect(2 - shift, 39, 171, 52);
                int barColor;
                if (slideSpeed >= 0) {
                    barColor = GraphicsCanvas.blendColor(ScreenController.cardColors[selectedCard][0], ScreenController.cardColors[nextCard][0], max);
                }
                else {
                    barColor = ScreenController.cardColors[selectedCard][0];
                }
                Assets.drawGradientBar(graphicsCanvas, barColor, 88 - shift, 65, 16, 2 - shift, 38, 171, 52);
                graphicsCanvas.setClip(-shift, 38, 176, 53);
                // During a slide (modes 0 and 1), the next card is drawn beside the current one at
                // its own live position, so both pass through the view.
                graphicsCanvas.drawImage(ScreenController.cardImageAlt, ScreenController.cardBackX[1] - shift, 91, 33);
                if (slideMode == 1 || slideMode == 0) {
                    graphicsCanvas.drawImage(ScreenController.nextCardImageAlt, ScreenController.cardShadowX[1], 91, 33);
                }
                graphicsCanvas.setClip(0, 0, 176, 208);
                graphicsCanvas.drawImage(Assets.images[43], ScreenController.cardTextX[1] - panelOffset, ScreenController.slideOffset - Assets.images[43].frameWidth(), 17);
                graphicsCanvas.drawImage(ScreenController.cardImage, ScreenController.cardTextX[1] - panelOffset, ScreenController.slideOffset, 33);
                if (slideMode == 1 || slideMode == 0) {
                    graphicsCanvas.drawImage(Assets.images[43], ScreenController.cardRightTextX[1], ScreenController.slideOffset - Assets.images[43].frameWidth(), 17);
                    graphicsCanvas.drawImage(ScreenController.nextCardImage, ScreenController.cardRightTextX[1], ScreenController.slideOffset, 33);
                }
                graphicsCanvas.setArgbColor(-14799045);
                // Two strips for name and age, each a dark outline 91 px wide with an 85 px
                // card-coloured bar inside, sliding with panelOffset.
                graphicsCanvas.fillRect(85 - panelOffset, 114 - (TextRenderer.lineHeight(2) >> 1), 91, TextRenderer.lineHeight(2) + 6);
                if (slideSpeed >= 0) {
                    graphicsCanvas.setBlendedColor(ScreenController.cardColors[selectedCard][0], ScreenController.cardColors[nextCard][0], max);
                }
                else {
                    graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][0]);
                }
                graphicsCanvas.fillRect(88 - panelOffset, 117 - (TextRenderer.lineHeight(2) >> 1), 85, TextRenderer.lineHeight(2));
                graphicsCanvas.setArgbColor(-14799045);
                graphicsCanvas.fillRect(85 - panelOffset, 153 - (TextRenderer.lineHeight(2) >> 1), 91, TextRenderer.lineHeight(2) + 6);
                if (slideSpeed >= 0) {
                    graphicsCanvas.setBlendedColor(ScreenController.cardColors[selectedCard][0], ScreenController.cardColors[nextCard][0], max);
                }
                else {
                    graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][0]);
                }
                graphicsCanvas.fillRect(88 - panelOffset, 156 - (TextRenderer.lineHeight(2) >> 1), 85, TextRenderer.lineHeight(2));
                TextRenderer.drawString(graphicsCanvas, 0, ScreenController.playerNames[selectedCard], ScreenController.cardX[1] - panelOffset, 117, 3, -1);
                if (slideMode == 1 || slideMode == 0) {
                    TextRenderer.drawString(graphicsCanvas, 0, ScreenController.playerNames[nextCard], ScreenController.cardRightX[1], 117, 3, -1);
                }
                TextRenderer.drawString(graphicsCanvas, 0, new StringBuffer().append(GameCanvas.strings[2]).append(" ").append(ScreenController.playerAges[selectedCard]).toString(), ScreenController.cardX[1] - panelOffset, 156, 3, -1);
                if (slideMode == 1 || slideMode == 0) {
                    TextRenderer.drawString(graphicsCanvas, 0, new StringBuffer().append(GameCanvas.strings[2]).append(" ").append(ScreenController.playerAges[nextCard]).toString(), ScreenController.cardRightX[1], 156, 3, -1);
                }
                TextRenderer.drawString(graphicsCanvas, 1, new StringBuffer().append("").append(selectedCard + 1).append("/").append(4).toString(), 88, 208 - TextRenderer.lineHeight(2), 3, -1);
                // The arrow boxes under the card counter blink: they show when frameTick % 10 is
                // below 5.
                if (GameCanvas.frameTick % 10 < 5) {
                    if (slideSpeed >= 0) {
                        graphicsCanvas.setBlendedColor(ScreenController.cardColors[selectedCard][0], ScreenController.cardColors[nextCard][0], max);
                    }
                    else {
                        graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][0]);
                    }
                    graphicsCanvas.fillRect(58, 208 - TextRenderer.lineHeight(2) - 7, 7, 14);
                    graphicsCanvas.fillRect(111, 208 - TextRenderer.lineHeight(2) - 7, 7, 14);
                    if (slideSpeed >= 0) {
                        graphicsCanvas.setBlendedColor(ScreenController.cardColors[selectedCard][1], ScreenController.cardColors[nextCard][1], max);
                    }
                    else {
                        graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][1]);
                    }
                    graphicsCanvas.fillTriangle(44, 208 - TextRenderer.lineHeight(2), 58, 208 - TextRenderer.lineHeight(2) - 7, 58, 208 - TextRenderer.lineHeight(2) + 7);
                    graphicsCanvas.fillTriangle(132, 208 - TextRenderer.lineHeight(2), 118, 208 - TextRenderer.lineHeight(2) - 7, 118, 208 - TextRenderer.lineHeight(2) + 7);
                }
                GameCanvas.drawMenuSlots(6, 7);
                return;
            }
            case 16: {
                ScreenController.paintFrame(graphicsCanvas, ((byte) 1), -1, true);
                TextRenderer.drawString(graphicsCanvas, 1, GameCanvas.strings[76], 88, 14, 3, GameCanvas.frameCount);
                graphicsCanvas.setArgbColor(-14799045);
                graphicsCanvas.fillRect(0, 35, 176, 58);
                graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][1]);
                graphicsCanvas.fillRect(2, 39, 171, 52);
                Assets.drawGradientBar(graphicsCanvas, ScreenController.cardColors[selectedCard][0], 88, 65, 16, 2, 38, 171, 52);
                graphicsCanvas.setClip(0, 38, 176, 53);
                graphicsCanvas.drawImage(ScreenController.cardImageAlt, 88, 91, 33);
                graphicsCanvas.setClip(0, 0, 176, 208);
                // Name text starts at x = 33 and slides in with the panel; each character before
                // the last advances the pen 11 px.
                int textX = 33 + panelOffset;
                graphicsCanvas.setArgbColor(-14799045);
                graphicsCanvas.fillRoundRect(textX - 5 - 3, 108, 127, 32, 11, 11);
                graphicsCanvas.setArgbColor(ScreenController.cardColors[selectedCard][1]);
                graphicsCanvas.fillRoundRect(textX - 5, 111, 121, 26, 11, 11);
                graphicsCanvas.setArgbColor(-16777216);
                int i = 0;
                while (i < ScreenController.nameLength - 1) {
                    TextRenderer.drawString(graphicsCanvas, 1, new StringBuffer().append("").append(ScreenController.nameChars[i]).toString(), textX + 5, 124, 3, -1);
                    if (i < ScreenController.nameLength - 1) {
                        textX += 11;
                    }
                    ++i;
                }
                // the last typed character blinks at the cursor position
                String cursor = "";
                int j = 0;
                while (j < ScreenController.nameChars.length) {
                    if (ScreenController.nameChars[j] != ' ') {
                        cursor = new StringBuffer().append("").append(ScreenController.nameChars[j]).toString();
                    }
                    ++j;
                }
                if (cursor.equals("")) {
                    cursor = "_";
                }
                // The blinking cursor shows when frameTick % 20 is below 10, and only while
                // nameLength is below 11.
                if (ScreenController.nameLength < 11 && GameCanvas.frameTick % 20 < 10) {
                    TextRenderer.drawString(graphicsCanvas, 1, cursor, textX + 5, 124, 3, -1);
                }
                GameCanvas.drawMenuSlots(6, 7);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void updateAnimations() {
        // Fade time advances only in states 5 to 100, so the splash and title sequence keep the
        // colour they start with.
        if (GameCanvas.currentState > 4 && GameCanvas.currentState < 101) {
            ++ScreenController.fadeElapsed;
        }
        // When the hold time of the current colour has passed, that colour becomes the previous
        // one and the next becomes the target. Alpha restarts at 0 and fadeIn raises it by 5 per
        // paint, so each blend takes 51 paints.
        if (ScreenController.fadeElapsed >= ScreenController.fadeDurations[ScreenController.fadeIndex]) {
            ScreenController.fadeElapsed = 0L;
            ScreenController.fadePrevIndex = ScreenController.fadeIndex;
            ++ScreenController.fadeIndex;
            if (ScreenController.fadeIndex == ScreenController.fadeColors.length - 1) {
                ScreenController.fadeIndex = 0;
            }
            ScreenController.fadeAlpha = 0;
        }
        // Below state 15 the two background sprites drift right, cloudX by 1 px per tick and
        // spriteX by 1 px every third tick. Each restarts at the left edge at a new random height
        // once it has passed the right edge by a full frame width.
        if (GameCanvas.currentState < 15) {
            ++ScreenController.cloudX;
            if (GameCanvas.frameTick % 3 == 0) {
                ++ScreenController.spriteX;
            }
            if (ScreenController.spriteX > 176 + Assets.frameSizes[43][3]) {
                ScreenController.spriteX = -(Assets.spriteWidth(54) >> 1);
                ScreenController.spriteY = GameCanvas.randomRange(26, 69);
            }
            if (ScreenController.cloudX > 176 + Assets.frameSizes[42][3]) {
                ScreenController.cloudX = -(Assets.frameSizes[42][3] >> 1);
                ScreenController.cloudY = 208 - GameCanvas.randomRange(26, 69);
            }
        }
        // In states 5 to 14 a cloud may rise from the bottom and a bird may cross the screen. Each
        // starts only when a draw from randomRange(1, 2000) comes out below 5 while it is
        // inactive.
        if (GameCanvas.currentState > 4 && GameCanvas.currentState < 15) {
            if (ScreenController.cloudPos == null) {
                ScreenController.cloudPos = new int[2];
                ScreenController.cloudActive = false;
            }
            if (ScreenController.cloudActive) {
                ScreenController.cloudPos[1] -= ScreenController.cloudSpeed;
                // The cloud is done once its centre is more than half a frame above the top edge.
                if (ScreenController.cloudPos[1] < -(Assets.frameSizes[53][4] >> 1)) {
                    ScreenController.cloudActive = false;
                }
            }
            else {
                final int randomRange = GameCanvas.randomRange(1, 2000);
                if (randomRange < 5) {
                    ScreenController.cloudActive = true;
                    ScreenController.cloudPos[0] = GameCanvas.randomRange(Assets.frameSizes[53][3] >> 1, 176 - (Assets.frameSizes[53][3] >> 1));
                    ScreenController.cloudPos[1] = 208 + (Assets.frameSizes[53][4] >> 1);
                }
            }
            if (ScreenController.birdPos == null) {
                ScreenController.birdPos = new int[2];
                ScreenController.birdActive = false;
            }
            if (ScreenController.birdActive) {
                if (ScreenController.birdDirection == 0) {
                    ScreenController.birdPos[0] -= ScreenController.birdSpeed;
                }
                else if (ScreenController.birdDirection == 2) {
                    ScreenController.birdPos[0] += ScreenController.birdSpeed;
                }
                // The bird is done once it is more than half a frame plus 1 px beyond either side.
                if (ScreenController.birdPos[0] < -(Assets.frameSizes[50][3] >> 1) - 1 || ScreenController.birdPos[0] > 176 + (Assets.frameSizes[50][3] >> 1) + 1) {
                    ScreenController.birdActive = false;
                }
            }
            else {
                final int randomRange2 = GameCanvas.randomRange(1, 2000);
                if (randomRange2 < 5) {
                    ScreenController.birdActive = true;
                    ScreenController.birdDirection = ((ScreenController.birdDirection == 0) ? 2 : 0);
                    ScreenController.birdPos[1] = GameCanvas.randomRange(Assets.frameSizes[50][4] >> 1, 208 - (Assets.frameSizes[50][3] >> 1));
                    if (ScreenController.birdDirection == 0) {
                        ScreenController.birdPos[0] = 176 + (Assets.frameSizes[50][3] >> 1);
                    }
                    else if (ScreenController.birdDirection == 2) {
                        ScreenController.birdPos[0] = -(Assets.frameSizes[50][3] >> 1);
                    }
                }
            }
        }
    }

    /**
     * Processes one update of the current state: reads and consumes input flags, advances that
     * state's animation, and requests the next state. Most cases end by calling updateAnimations
     * for the shared background.
     */
    static void handleInput() {
        switch (GameCanvas.currentState) {
            case 1: {
                if (Assets.images[0] != null) {
                    // startTime may be 0 if the splash image loaded after setScreen ran, so the
                    // 3000 ms wait starts from the first update that finds the image.
                    if (ScreenController.startTime == 0L) {
                        ScreenController.startTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - ScreenController.startTime > 3000L) {
                        // MGCCSYS is set and flushed before language detection and reset to 0 once
                        // detection ends.
                        SaveStore.setFlag("MGCCSYS", 1);
                        SaveStore.flush();
                        // A stored language skips detection. Otherwise the device locale is
                        // matched first as "/lang-country.lng" and then as "/lang.lng"; for
                        // language "de" and country "AT", "/de-AT.lng" is tried before "/de.lng".
                        // No match opens the picker (state 2).
                        if (GameCanvas.selectedLanguage == -1) {
                            MGCC.checkLanguage();
                            GameCanvas.selectedLanguage = 0;
                            if (MGCC.ms_zLanguage != null && !MGCC.ms_zLanguage.equals("")) {
                                GameCanvas.selectedLanguage = -1;
                                int i = 0;
                                while (i < GameCanvas.languageFiles.length) {
                                    if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append("-").append(MGCC.ms_zCountry).append(".lng").toString().equals(GameCanvas.languageFiles[i])) {
                                        GameCanvas.selectedLanguage = i;
                                        break;
                                    }
                                    ++i;
                                }
                                if (GameCanvas.selectedLanguage == -1) {
                                    int j = 0;
                                    while (j < GameCanvas.languageFiles.length) {
                                        if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append(".lng").toString().equals(GameCanvas.languageFiles[j])) {
                                            GameCanvas.selectedLanguage = j;
                                            break;
                                        }
                                        ++j;
                                    }
                                }
                                if (GameCanvas.selectedLanguage == -1) {
                                    GameCanvas.requestState(2);
                                }
                            }
                            else {
                                GameCanvas.requestState(2);
                            }
                            SaveStore.setFlag("MGCCSYS", 0);
                        }
                        // The language file must be loaded before prepareStageTexts runs, because
                        // that method edits the freshly loaded strings.
                        if (GameCanvas.selectedLanguage != -1) {
                            SaveStore.loadLanguage(GameCanvas.languageFiles[GameCanvas.selectedLanguage], 0, GameCanvas.strings);
                            ScreenController.prepareStageTexts();
                            GameCanvas.requestState(3);
                            return;
                        }
                    }
                }
                break;
            }
            case 2: {
                // Input flags 5, 4 and 15 or the left soft key confirm at once; otherwise
                // OptionList handles navigation, and its finished flag confirms too.
                if (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.takeInputFlag(((byte) 15), true) || GameCanvas.softKeyPressed(0)) {
                    if (OptionList.itemCount == 1) {
                        GameCanvas.selectedLanguage = menuIndices[OptionList.optionIndex[0]][0];
                    }
                    else {
                        GameCanvas.selectedLanguage = menuIndices[OptionList.selected][0];
                    }
                    SaveStore.loadLanguage(GameCanvas.languageFiles[GameCanvas.selectedLanguage], 0, GameCanvas.strings);
                    SaveStore.setFlag("MGCCSYS", 0);
                    ScreenController.prepareStageTexts();
                    GameCanvas.requestState(3);
                }
                else {
                    OptionList.update();
                    // In the single-row picker, the title is refreshed from the second half of
                    // languageNames whenever the choice changes.
                    if (OptionList.itemCount == 1 && (OptionList.optionChanged || OptionList.finished)) {
                        OptionList.titleId = ((byte) ((GameCanvas.languageNames.length >> 1) + OptionList.optionIndex[0]));
                        OptionList.titleLoaded = false;
                    }
                    if (OptionList.finished) {
                        if (OptionList.itemCount == 1) {
                            GameCanvas.selectedLanguage = menuIndices[OptionList.optionIndex[0]][0];
                        }
                        else {
                            GameCanvas.selectedLanguage = menuIndices[OptionList.selected][0];
                        }
                        SaveStore.loadLanguage(GameCanvas.languageFiles[GameCanvas.selectedLanguage], 0, GameCanvas.strings);
                        SaveStore.setFlag("MGCCSYS", 0);
                        ScreenController.prepareStageTexts();
                        GameCanvas.requestState(3);
                    }
                }
                updateAnimations();
                return;
            }
            case 3: {
                OptionList.update();
                if (OptionList.finished) {
                    // Row 0 of the sound prompt turns music on, and any other row turns it off.
                    Settings.musicEnabled = (OptionList.selected == 0);
                    GameCanvas.requestState(4);
                }
                updateAnimations();
                return;
            }
            case 4: {
                // Any confirm key, the left soft key or a tap above the soft keys skips the title
                // sequence; it also ends on its own after introDelay.
                if (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.takeInputFlag(((byte) 15), true) || GameCanvas.softKeyPressed(0) || GameCanvas.tapInRect(0, 0, 176, 208 - GameCanvas.softKeyHeight, true, false)) {
                    SaveStore.setFlag("MGCCPLY", 1);
                    SaveStore.setFlag("MGCCACH", 1);
                    GameCanvas.requestState(5);
                    return;
                }
                if (System.currentTimeMillis() > ScreenController.screenStartTime + ScreenController.introDelay) {
                    SaveStore.setFlag("MGCCPLY", 1);
                    SaveStore.setFlag("MGCCACH", 1);
                    GameCanvas.requestState(5);
                }
                else {
                    switch (introPhase) {
                        case 0: {
                            // The title rises with easing: offset 79 becomes 79 - (9 + 1) = 69,
                            // then 69 - (8 + 1) = 60, and so on, then it is pinned at its resting
                            // y.
                            if (ScreenController.titleOffset <= 0) {
                                ScreenController.titleY = 79 + (Assets.spriteHeight(57) >> 1);
                                introPhase = 1;
                                break;
                            }
                            ScreenController.titleOffset -= (ScreenController.titleOffset >> ScreenController.shakeShift) + 1;
                            ScreenController.titleY = 79 + (Assets.spriteHeight(57) >> 1) + ScreenController.titleOffset;
                            break;
                        }
                        case 1: {
                            if (ScreenController.logoOffset <= 0) {
                                ScreenController.logoY = 117;
                                introPhase = 2;
                                break;
                            }
                            ScreenController.logoOffset -= (ScreenController.logoOffset >> ScreenController.shakeShift) + 1;
                            ScreenController.logoY = 117 - ScreenController.logoOffset;
                            break;
                        }
                        case 2: {
                            if (animateDrop()) {
                                introPhase = 3;
                                ScreenController.introCounter = 0;
                            }
                            break;
                        }
                        case 3: {
                            // introCounter runs 0 to 5 before phase 3 ends, a pause of 6 ticks;
                            // phases 4, 5 and 6 run 0 to 26 against holdLimit, 27 ticks each.
                            // Phase 6 jumps to 8.
                            if (ScreenController.introCounter > ScreenController.pauseTicks) {
                                ScreenController.introCounter = 0;
                                introPhase = 4;
                                break;
                            }
                            ++ScreenController.introCounter;
                            break;
                        }
                        case 4: {
                            if (ScreenController.introCounter > ScreenController.holdLimit) {
                                ScreenController.introCounter = 0;
                                introPhase = 5;
                                break;
                            }
                            ++ScreenController.introCounter;
                            break;
                        }
                        case 5: {
                            if (ScreenController.introCounter > ScreenController.holdLimit) {
                                ScreenController.introCounter = 0;
                                introPhase = 6;
                                break;
                            }
                            ++ScreenController.introCounter;
                            break;
                        }
                        case 6: {
                            if (ScreenController.introCounter > ScreenController.holdLimit) {
                                ScreenController.introCounter = 0;
                                introPhase = 8;
                                break;
                            }
                            ++ScreenController.introCounter;
                            break;
                        }
                        case 8: {
                            // The last picture rises pulseStep px every fourth tick until it
                            // reaches its top position; at step 1 that takes h58 * 4 ticks.
                            if (GameCanvas.frameTick % 4 == 0) {
                                if (ScreenController.carY <= 79 - Assets.spriteHeight(50) - (Assets.spriteHeight(58) >> 1)) {
                                    ScreenController.carY = 79 - Assets.spriteHeight(50) - (Assets.spriteHeight(58) >> 1);
                                    break;
                                }
                                ScreenController.carY -= ScreenController.pulseStep;
                                break;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                updateAnimations();
                return;
            }
            case 5: {
                OptionList.update();
                // Rows whose value is -1 ignore confirmation. The first row decides from nameText:
                // with no name yet it opens card selection, otherwise state 13.
                if (OptionList.finished && ScreenController.activeValues[OptionList.selected] != -1) {
                    ScreenController.selectedIndex = OptionList.selected;
                    if (OptionList.selected == 0) {
                        GameCanvas.requestState(nameText.equals("") ? 15 : 13);
                    }
                    else {
                        GameCanvas.requestState(ScreenController.activeValues[OptionList.selected]);
                    }
                }
                updateAnimations();
                return;
            }
            case 6: {
                // Back returns to the main menu. Otherwise a confirmed row opens its state, and a
                // changed toggle acts on the row it belongs to.
                if (!GameCanvas.takeInputFlag(((byte) 6), true) && !GameCanvas.softKeyPressed(1)) {
                    OptionList.update();
                    if (OptionList.finished) {
                        if (ScreenController.activeValues[OptionList.selected] != -1) {
                            GameCanvas.requestState(ScreenController.activeValues[OptionList.selected]);
                        }
                    }
                    else if (OptionList.optionChanged) {
                        // option walks the rows in the order setMenu built them, so row numbers
                        // here must follow that order: music, then vibration if supported, then
                        // language.
                        int option = 0;
                        if (OptionList.selected == option) {
                            Settings.musicEnabled = (OptionList.optionIndex[OptionList.selected] == 0);
                            // Turning music on restarts slot 0 and queues its slots again; turning
                            // it off stops and clears them.
                            if (Settings.musicEnabled) {
                                Settings.reset();
                                Settings.setSlot(((byte) 0), true, 0);
                                Settings.addSlot(((byte) 0));
                                Settings.addSlot(((byte) 1));
                                Settings.addSlot(((byte) 2));
                                Settings.addSlot(((byte) 6));
                                Settings.addSlot(((byte) 8));
                            }
                            else {
                                Settings.reset();
                                Settings.clear();
                            }
                        }
                        ++option;
                        if (GameCanvas.vibrateSupported) {
                            if (OptionList.selected == option) {
                                GameCanvas.vibrateEnabled = (OptionList.optionIndex[option] == 0);
                                // A 150 ms vibration confirms that vibration was turned on.
                                if (GameCanvas.vibrateEnabled) {
                                    GameCanvas.vibrate(150);
                                }
                                SaveStore.setFlag("MGCCSYS", 0);
                            }
                            ++option;
                        }
                        if (OptionList.selected == option) {
                            if (OptionList.optionIncremented) {
                                // The language row cycles selectedLanguage with wraparound over
                                // languageNames.length; OptionList's step flags are cleared so
                                // each step counts once.
                                GameCanvas.selectedLanguage = (GameCanvas.selectedLanguage + 1) % GameCanvas.languageNames.length;
                                OptionList.optionIncremented = false;
                            }
                            else if (OptionList.optionDecremented) {
                                GameCanvas.selectedLanguage = ((GameCanvas.selectedLanguage > 0) ? (GameCanvas.selectedLanguage - 1) : (GameCanvas.languageNames.length - 1));
                                OptionList.optionDecremented = false;
                            }
                        }
                    }
                }
                else {
                    GameCanvas.requestState(5);
                }
                updateAnimations();
                return;
            }
            case 7: {
                boolean confirmed = false;
                // Back leaves the language list without changing the language; confirming loads it
                // and returns to the options screen.
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(6);
                }
                else if (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.takeInputFlag(((byte) 15), true) || GameCanvas.softKeyPressed(0)) {
                    confirmed = true;
                }
                else {
                    OptionList.update();
                    if (OptionList.itemCount == 1 && (OptionList.optionChanged || OptionList.finished)) {
                        OptionList.titleId = ((byte) ((GameCanvas.languageNames.length >> 1) + OptionList.optionIndex[0]));
                        OptionList.titleLoaded = false;
                    }
                    if (OptionList.finished) {
                        confirmed = true;
                    }
                }
                if (confirmed) {
                    if (OptionList.itemCount == 1) {
                        GameCanvas.selectedLanguage = menuIndices[OptionList.optionIndex[0]][0];
                    }
                    else {
                        GameCanvas.selectedLanguage = menuIndices[OptionList.selected][0];
                    }
                    SaveStore.loadLanguage(GameCanvas.languageFiles[GameCanvas.selectedLanguage], 0, GameCanvas.strings);
                    SaveStore.setFlag("MGCCSYS", 0);
                    ScreenController.prepareStageTexts();
                    GameCanvas.requestState(6);
                }
                updateAnimations();
                return;
            }
            case 8: {
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(5);
                }
                else {
                    OptionList.update();
                    if (OptionList.finished && ScreenController.activeValues[OptionList.selected] != -1) {
                        // The chosen row is remembered so that setMenu restores it when state 8 is
                        // shown again.
                        ScreenController.lastIndex = OptionList.selected;
                        GameCanvas.requestState(ScreenController.activeValues[OptionList.selected]);
                    }
                }
                updateAnimations();
                return;
            }
            case 9: {
                if (!ScreenController.sequenceUnlocked) {
                    // The direction is read from a tap in one of four screen areas: top band for
                    // up, bottom band for down, left strip for left and right strip for right.
                    // Each input that matches the expected step advances by one.
                    if ((GameCanvas.tapInRect(44, 0, 132, 52, true, false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 0 || GameCanvas.tapInRect(44, 156, 132, 208, true, false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 1 || GameCanvas.tapInRect(0, 52, 44, 156, true, false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 2 || GameCanvas.tapInRect(132, 52, 176, 156, true, false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 3) && ScreenController.sequenceStep < ScreenController.unlockSequence.length) {
                        ++ScreenController.sequenceStep;
                    }
                    // Direction flags 0 to 3 are read with false as the second argument, unlike
                    // the other takeInputFlag calls here, which pass true.
                    if ((GameCanvas.takeInputFlag(((byte) 0), false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 0 || GameCanvas.takeInputFlag(((byte) 1), false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 1 || GameCanvas.takeInputFlag(((byte) 2), false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 2 || GameCanvas.takeInputFlag(((byte) 3), false) && ScreenController.unlockSequence[ScreenController.sequenceStep] == 3) && ScreenController.sequenceStep < ScreenController.unlockSequence.length) {
                        ++ScreenController.sequenceStep;
                    }
                    if (ScreenController.sequenceStep == ScreenController.unlockSequence.length) {
                        ScreenController.sequenceUnlocked = true;
                    }
                }
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(8);
                }
                // Once unlocked, confirm on page 0 moves to page 1, and confirm on page 1 returns
                // to state 8.
                if (ScreenController.sequenceUnlocked && (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.takeInputFlag(((byte) 15), true) || GameCanvas.tapInRect(0, 0, 176, 208 - GameCanvas.softKeyHeight, true, false) || GameCanvas.softKeyPressed(0))) {
                    if (ScreenController.levelIndex == 0) {
                        ++ScreenController.levelIndex;
                    }
                    else {
                        GameCanvas.requestState(8);
                    }
                }
                updateAnimations();
                return;
            }
            case 10: {
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(8);
                }
                if (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.takeInputFlag(((byte) 15), true) || GameCanvas.tapInRect(0, 0, 176, 208 - GameCanvas.softKeyHeight, true, false) || GameCanvas.softKeyPressed(0)) {
                    // Confirm during the reveal sets pausedDurationMs 9999 ms back, so the next
                    // holdTicks comes out at about 9999 / 50 = 199. Past the threshold, confirm
                    // turns the page, or leaves from the last page.
                    if (ScreenController.holdTicks < TextRenderer.holdThreshold) {
                        GameCanvas.pausedDurationMs = GameCanvas.currentTimeMs - 9999L;
                    }
                    else if (ScreenController.levelIndex + 1 < ScreenController.levelCount) {
                        ++ScreenController.levelIndex;
                        ScreenController.levelListLoaded = false;
                        GameCanvas.pausedDurationMs = GameCanvas.currentTimeMs;
                    }
                    else {
                        GameCanvas.requestState(GameCanvas.previousState);
                    }
                }
                if ((GameCanvas.takeInputFlag(((byte) 2), true) || GameCanvas.takeInputFlag(((byte) 14), true)) && ScreenController.levelIndex > 0) {
                    --ScreenController.levelIndex;
                    ScreenController.levelListLoaded = false;
                    GameCanvas.pausedDurationMs = GameCanvas.currentTimeMs;
                }
                if ((GameCanvas.takeInputFlag(((byte) 3), true) || GameCanvas.takeInputFlag(((byte) 16), true)) && ScreenController.levelIndex + 1 < ScreenController.levelCount) {
                    ++ScreenController.levelIndex;
                    ScreenController.levelListLoaded = false;
                    GameCanvas.pausedDurationMs = GameCanvas.currentTimeMs;
                }
                // The page is wrapped again only after paging has changed levelIndex.
                if (!ScreenController.levelListLoaded) {
                    final String[] array = new String[currentGrid[levelIndex].length];
                    int i = 0;
                    while (i < currentGrid[levelIndex].length) {
                        array[i] = GameCanvas.strings[currentGrid[levelIndex][i]];
                        ++i;
                    }
                    TextRenderer.wrappedLines = TextRenderer.wrapText(array, 165, 2);
                    ScreenController.levelListLoaded = true;
                }
                ScreenController.holdTicks = (int) Math.min(9999L, (GameCanvas.currentTimeMs - GameCanvas.pausedDurationMs) / 50L);
                updateAnimations();
                return;
            }
            case 11: {
                // While the pointer is held in the area above 182 px, the page follows the drag
                // distance.
                if (GameCanvas.tapInRect(0, 0, 176, 182, false, true)) {
                    ScreenController.dragging = true;
                    ScreenController.dragOffset = GameCanvas.pointerX[0] - GameCanvas.pressX[0];
                }
                else {
                    if (ScreenController.dragging) {
                        // On release, a drag past 58 px flips the page and rebases the offset onto
                        // the new page. For example, -70 becomes page + 1 with offset 106, and 70
                        // becomes page - 1 with offset -106.
                        if (ScreenController.dragOffset < -58) {
                            ScreenController.pageIndex = (ScreenController.pageIndex + 10 + 1) % 10;
                            ScreenController.dragOffset += 176;
                        }
                        else if (ScreenController.dragOffset > 58) {
                            ScreenController.pageIndex = (ScreenController.pageIndex + 10 - 1) % 10;
                            ScreenController.dragOffset = -(176 - ScreenController.dragOffset);
                        }
                    }
                    ScreenController.dragging = false;
                    // The offset then eases towards 0 by a quarter plus 1 px per tick, for example
                    // 106 to 106 - 27 = 79, or -40 to -40 + 11 = -29.
                    if (ScreenController.dragOffset < 0) {
                        ScreenController.dragOffset -= ScreenController.dragOffset / 4 - 1;
                    }
                    if (ScreenController.dragOffset > 0) {
                        ScreenController.dragOffset -= ScreenController.dragOffset / 4 + 1;
                    }
                }
                if (!ScreenController.dragging) {
                    // Keys flip the page at once and start the offset a full page away, so the new
                    // page slides in from that side.
                    if (GameCanvas.takeInputFlag(((byte) 2), true) || GameCanvas.takeInputFlag(((byte) 14), true)) {
                        ScreenController.pageIndex = (ScreenController.pageIndex + 10 - 1) % 10;
                        ScreenController.dragOffset = -176;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 3), true) || GameCanvas.takeInputFlag(((byte) 16), true)) {
                        ScreenController.pageIndex = (ScreenController.pageIndex + 10 + 1) % 10;
                        ScreenController.dragOffset = 176;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                        GameCanvas.requestState(GameCanvas.previousState);
                    }
                }
                updateAnimations();
                return;
            }
            case 12: {
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(5);
                }
                OptionList.update();
                if (OptionList.finished) {
                    // Row 0 requests application exit, and row 1 returns to the main menu.
                    if (OptionList.selected == 0) {
                        GameCanvas.exitRequested = true;
                    }
                    else if (OptionList.selected == 1) {
                        GameCanvas.requestState(5);
                    }
                }
                updateAnimations();
                return;
            }
            case 13: {
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(5);
                }
                OptionList.update();
                if (OptionList.finished) {
                    if (OptionList.selected == 0) {
                        GameCanvas.requestState(51);
                    }
                    else if (OptionList.selected == 1) {
                        GameCanvas.requestState(14);
                    }
                }
                updateAnimations();
                return;
            }
            case 14: {
                if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(5);
                }
                OptionList.update();
                if (OptionList.finished) {
                    if (OptionList.selected == 0) {
                        GameCanvas.requestState(15);
                    }
                    else if (OptionList.selected == 1) {
                        GameCanvas.requestState(13);
                    }
                }
                updateAnimations();
                return;
            }
            case 15: {
                if (GameCanvas.pointerEnabled) {
                    int swipe = -1;
                    // A swipe counts only while idle and once it exceeds 88 px, half the screen
                    // width. Resetting pressX lets one long drag trigger a second flip only after
                    // another 88 px.
                    if (GameCanvas.isTapped(false, true) && ScreenController.slideMode == -1) {
                        final int distance = GameCanvas.pointerX[0] - GameCanvas.pressX[0];
                        if (distance < -88) {
                            swipe = 0;
                            GameCanvas.pressX[0] = GameCanvas.pointerX[0];
                        }
                        else if (distance > 88) {
                            swipe = 1;
                            GameCanvas.pressX[0] = GameCanvas.pointerX[0];
                        }
                    }
                    // Swiping left opens the next card and swiping right the previous one, with
                    // card numbers wrapping between 0 and 3.
                    if (swipe == 0) {
                        GameCanvas.dragCount[0] = 0;
                        ScreenController.slideMode = 1;
                        ScreenController.layoutCards();
                        ScreenController.nextCard = ((selectedCard < 3) ? (selectedCard + 1) : 0);
                        ScreenController.loadNextCards();
                    }
                    else if (swipe == 1) {
                        GameCanvas.dragCount[0] = 0;
                        ScreenController.slideMode = 0;
                        ScreenController.layoutCards();
                        ScreenController.nextCard = ((selectedCard > 0) ? (selectedCard - 1) : 3);
                        ScreenController.loadNextCards();
                    }
                }
                if (!GameCanvas.takeInputFlag(((byte) 6), true) && !GameCanvas.softKeyPressed(1)) {
                    // Confirm and the arrow keys act only while slideMode is -1; during any
                    // animation they fall through without effect.
                    if (!GameCanvas.takeInputFlag(((byte) 5), true) && !GameCanvas.takeInputFlag(((byte) 15), true) && !GameCanvas.takeInputFlag(((byte) 4), true) && !GameCanvas.softKeyPressed(0) || ScreenController.slideMode != -1) {
                        // The left arrow key or a tap on the left arrow box (x 44 to 77, bottom 26
                        // px) moves to the previous card, and the right key or box (x 99 to 132)
                        // moves to the next card.
                        if (!GameCanvas.takeInputFlag(((byte) 2), true) && !GameCanvas.takeInputFlag(((byte) 14), true) && !GameCanvas.tapInRect(44, 182, 77, 208, false, true) || ScreenController.slideMode != -1) {
                            if ((GameCanvas.takeInputFlag(((byte) 3), true) || GameCanvas.takeInputFlag(((byte) 16), true) || GameCanvas.tapInRect(99, 182, 132, 208, false, true)) && ScreenController.slideMode == -1) {
                                ScreenController.slideMode = 1;
                                ScreenController.layoutCards();
                                ScreenController.nextCard = ((selectedCard < 3) ? (selectedCard + 1) : 0);
                                ScreenController.loadNextCards();
                            }
                        }
                        else {
                            ScreenController.slideMode = 0;
                            ScreenController.layoutCards();
                            ScreenController.nextCard = ((selectedCard > 0) ? (selectedCard - 1) : 3);
                            ScreenController.loadNextCards();
                        }
                    }
                    else if (MGCC.ms_zLanguage.equals("ar")) {
                        // no name entry for this language: the card name is taken as is
                        ScreenController.nameText = ScreenController.playerName = ScreenController.playerNames[ScreenController.selectedCard];
                        Clock.phase = 0;
                        Clock.selection = ScreenController.selectedCard;
                        SaveStore.setFlag("MGCCPLY", 0);
                        GameCanvas.requestState(51);
                        GameCanvas.lastKey = '\0';
                    }
                    else {
                        // Other languages slide the panels out first; mode 4 then opens name entry
                        // with the card name preset.
                        ScreenController.slideMode = 4;
                        ScreenController.playerName = ScreenController.playerNames[ScreenController.selectedCard];
                    }
                }
                else {
                    GameCanvas.requestState(5);
                }
                switch (ScreenController.slideMode) {
                    case 0: {
                        // slideSpeed eases down: 176 becomes 176 - 45 = 131, then 131 - 33 = 98,
                        // and so on to 0. All six live positions move with it.
                        if (ScreenController.slideSpeed > 0) {
                            ScreenController.slideSpeed -= (ScreenController.slideSpeed >> 2) + 1;
                            ScreenController.cardTextX[1] = ScreenController.cardTextX[0] - ScreenController.slideSpeed;
                            ScreenController.cardRightTextX[1] = ScreenController.cardRightTextX[0] - ScreenController.slideSpeed;
                            ScreenController.cardBackX[1] = ScreenController.cardBackX[0] - ScreenController.slideSpeed;
                            ScreenController.cardShadowX[1] = ScreenController.cardShadowX[0] - ScreenController.slideSpeed;
                            ScreenController.cardX[1] = ScreenController.cardX[0] - ScreenController.slideSpeed;
                            ScreenController.cardRightX[1] = ScreenController.cardRightX[0] - ScreenController.slideSpeed;
                            return;
                        }
                        // layoutCards is called while slideMode is still 0 or 1. The live
                        // positions it sets equal the idle ones (44, 88, 132), so the new card is
                        // drawn at rest, and slideSpeed returns to 176, which makes the colour
                        // blend weight 0.
                        ScreenController.layoutCards();
                        ScreenController.slideMode = -1;
                        ScreenController.selectedCard = ScreenController.nextCard;
                        ScreenController.cardImage = ScreenController.nextCardImage;
                        ScreenController.cardImageAlt = ScreenController.nextCardImageAlt;
                        ScreenController.nextCardImage = null;
                        ScreenController.nextCardImageAlt = null;
                        // The outgoing card images are no longer referenced here, and a collection
                        // is requested after the swap.
                        System.gc();
                        return;
                    }
                    case 1: {
                        if (ScreenController.slideSpeed > 0) {
                            ScreenController.slideSpeed -= (ScreenController.slideSpeed >> 2) + 1;
                            ScreenController.cardTextX[1] = ScreenController.cardTextX[0] + ScreenController.slideSpeed;
                            ScreenController.cardRightTextX[1] = ScreenController.cardRightTextX[0] + ScreenController.slideSpeed;
                            ScreenController.cardBackX[1] = ScreenController.cardBackX[0] + ScreenController.slideSpeed;
                            ScreenController.cardShadowX[1] = ScreenController.cardShadowX[0] + ScreenController.slideSpeed;
                            ScreenController.cardX[1] = ScreenController.cardX[0] + ScreenController.slideSpeed;
                            ScreenController.cardRightX[1] = ScreenController.cardRightX[0] + ScreenController.slideSpeed;
                            return;
                        }
                        ScreenController.layoutCards();
                        ScreenController.slideMode = -1;
                        ScreenController.selectedCard = ScreenController.nextCard;
                        ScreenController.cardImage = ScreenController.nextCardImage;
                        ScreenController.cardImageAlt = ScreenController.nextCardImageAlt;
                        ScreenController.nextCardImage = null;
                        ScreenController.nextCardImageAlt = null;
                        System.gc();
                        return;
                    }
                    case 2:
                    case 3: {
                        if (ScreenController.panelOffset > 0) {
                            // The panels ease in from 176 to 0 with the same quarter-plus-one
                            // steps as the card slide.
                            ScreenController.panelOffset -= (ScreenController.panelOffset >> 2) + 1;
                            return;
                        }
                        ScreenController.panelOffset = 0;
                        ScreenController.slideMode = -1;
                        return;
                    }
                    case 4: {
                        // The panels leave at 22 px per tick, 8 ticks for 176 px, before name
                        // entry opens.
                        if (ScreenController.panelOffset < 176) {
                            ScreenController.panelOffset += 22;
                            return;
                        }
                        ScreenController.panelOffset = 176;
                        GameCanvas.requestState(16);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 16: {
                // Keys are read only once the panel has finished sliding in.
                if (ScreenController.nameEditState != 5 && ScreenController.nameEditState != 6) {
                    if (GameCanvas.takeInputFlag(((byte) 5), true) || GameCanvas.takeInputFlag(((byte) 4), true) || GameCanvas.softKeyPressed(0)) {
                        // An empty name cannot be confirmed. A confirmed name passes the chosen
                        // card to Clock, resets the MGCCPLY flag and requests state 51.
                        if (ScreenController.nameLength > 0) {
                            ScreenController.nameText = String.valueOf(ScreenController.nameChars);
                            Clock.phase = 0;
                            Clock.selection = ScreenController.selectedCard;
                            SaveStore.setFlag("MGCCPLY", 0);
                            GameCanvas.requestState(51);
                            GameCanvas.lastKey = '\0';
                        }
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 2), true) || GameCanvas.takeInputFlag(((byte) 8), true) || GameCanvas.takeInputFlag(((byte) 9), true)) {
                        if (ScreenController.nameLength > 0) {
                            ScreenController.nameChars[ScreenController.nameLength - 1] = ' ';
                            --ScreenController.nameLength;
                            GameCanvas.lastKey = '\0';
                        }
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 6), true) || GameCanvas.softKeyPressed(1)) {
                        // After a failed card image load there is no carousel to return to, so
                        // back goes to the main menu.
                        if (ScreenController.nameTooLong) {
                            GameCanvas.requestState(5);
                        }
                        else {
                            ScreenController.nameEditState = 6;
                        }
                        GameCanvas.lastKey = '\0';
                    }
                    // multi-tap text entry on the number keys
                    int key = -1;
                    if (GameCanvas.takeInputFlag(((byte) 12), true)) {
                        key = 0;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 13), true)) {
                        key = 1;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 14), true)) {
                        key = 2;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 15), true)) {
                        key = 3;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 16), true)) {
                        key = 4;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 17), true)) {
                        key = 5;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 18), true)) {
                        key = 6;
                    }
                    else if (GameCanvas.takeInputFlag(((byte) 19), true)) {
                        key = 7;
                    }
                    if (key != -1) {
                        // A new key always starts a new slot, except that at 10 characters the
                        // last slot is overwritten. The same key within 1000 ms cycles its
                        // letters; after a longer gap it starts a new slot.
                        if (key != ScreenController.lastKeyIndex) {
                            ScreenController.keyRepeatCount = 0;
                            ScreenController.lastKeyIndex = key;
                            if (ScreenController.nameLength < 10) {
                                ++ScreenController.nameLength;
                            }
                        }
                        else {
                            ScreenController.keyInterval = System.currentTimeMillis() - ScreenController.lastKeyTime;
                            if (ScreenController.keyInterval <= 1000L) {
                                ++ScreenController.keyRepeatCount;
                            }
                            else {
                                ScreenController.keyRepeatCount = 0;
                                if (ScreenController.nameLength < 10) {
                                    ++ScreenController.nameLength;
                                }
                            }
                            // The letter cycle wraps: on "PQRS", five quick presses give P, Q, R,
                            // S and then P again.
                            if (ScreenController.keyRepeatCount >= ScreenController.keypadLetters[key].length()) {
                                ScreenController.keyRepeatCount = 0;
                            }
                        }
                        final String letters = keypadLetters[key];
                        ScreenController.nameChars[ScreenController.nameLength - 1] = letters.charAt(ScreenController.keyRepeatCount);
                        int i = 0;
                        while (i < key) {
                            keypadLetters[i].length();
                            ++i;
                        }
                        ScreenController.lastKeyTime = System.currentTimeMillis();
                    }
                    return;
                }
                switch (ScreenController.nameEditState) {
                    case 5: {
                        if (ScreenController.panelOffset > 0) {
                            ScreenController.panelOffset -= (ScreenController.panelOffset >> 2) + 1;
                            return;
                        }
                        ScreenController.panelOffset = 0;
                        ScreenController.nameEditState = -1;
                        return;
                    }
                    case 6: {
                        if (ScreenController.panelOffset < 176) {
                            ScreenController.panelOffset += 22;
                            return;
                        }
                        GameCanvas.requestState(15);
                        ScreenController.nameEditState = -1;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Steps the two drops of the title sequence once and returns true once both rest at y = 79 in
     * their last phase. Each drop falls 8 px per tick, then makes three bounces of decreasing
     * height.
     */
    private static boolean animateDrop() {
        boolean b = false;
        int i = 0;
        while (i < ScreenController.dropPhase.length) {
            switch (ScreenController.dropPhase[i]) {
                case 0: {
                    if (ScreenController.dropY[i] < 79) {
                        ScreenController.dropY[i] += ScreenController.dropStep;
                        break;
                    }
                    ScreenController.dropY[i] = 79;
                    ScreenController.dropPhase[i] = 1;
                    break;
                }
                // Bounce up: velocity 13 decays 9, 6, 4, 2, 1, 0, and y = 66 + velocity rises to
                // 66, 13 px above rest.
                case 1: {
                    if (ScreenController.dropVelocity[i] > 0) {
                        ScreenController.dropVelocity[i] -= (ScreenController.dropVelocity[i] >> 2) + 1;
                        ScreenController.dropY[i] = 79 - 13 + ScreenController.dropVelocity[i];
                        break;
                    }
                    ScreenController.dropPhase[i] = 2;
                    break;
                }
                // Fall back: velocity grows 1, 2, 3, 4, 6, so y goes 67, 69, 72, 76, 82, is
                // clamped to 79, and keeps velocity 6 for the next bounce.
                case 2: {
                    if (ScreenController.dropY[i] < 79) {
                        ScreenController.dropVelocity[i] += (ScreenController.dropVelocity[i] >> 2) + 1;
                        ScreenController.dropY[i] += ScreenController.dropVelocity[i];
                        break;
                    }
                    ScreenController.dropY[i] = 79;
                    ScreenController.dropPhase[i] = 3;
                    break;
                }
                // The second bounce starts from the leftover velocity: with 6, it decays to 4, 2,
                // 1, 0, and y goes 79, 77, 76, 75, 4 px above rest.
                case 3: {
                    if (ScreenController.dropVelocity[i] > 0) {
                        ScreenController.dropVelocity[i] -= (ScreenController.dropVelocity[i] >> 2) + 1;
                        ScreenController.dropY[i] = 79 - 4 + ScreenController.dropVelocity[i];
                        break;
                    }
                    ScreenController.dropPhase[i] = 4;
                    break;
                }
                case 4: {
                    if (ScreenController.dropY[i] < 79) {
                        ScreenController.dropVelocity[i] += (ScreenController.dropVelocity[i] >> 2) + 1;
                        ScreenController.dropY[i] += ScreenController.dropVelocity[i];
                        break;
                    }
                    ScreenController.dropY[i] = 79;
                    ScreenController.dropPhase[i] = 5;
                    break;
                }
                // The third bounce decays more slowly, by an eighth plus 1 per tick, and peaks 3
                // px above rest.
                case 5: {
                    if (ScreenController.dropVelocity[i] > 0) {
                        ScreenController.dropVelocity[i] -= (ScreenController.dropVelocity[i] >> 3) + 1;
                        ScreenController.dropY[i] = 79 - 3 + ScreenController.dropVelocity[i];
                        break;
                    }
                    ScreenController.dropPhase[i] = 6;
                    break;
                }
                case 6: {
                    if (ScreenController.dropY[i] < 79) {
                        ScreenController.dropVelocity[i] += (ScreenController.dropVelocity[i] >> 1) + 1;
                        ScreenController.dropY[i] += ScreenController.dropVelocity[i];
                    }
                    else {
                        ScreenController.dropY[i] = 79;
                    }
                    // This check runs for each drop, so the result is true when both drops have
                    // settled, whichever drop is being stepped.
                    if (ScreenController.dropY[0] == 79 && ScreenController.dropY[1] == 79 && ScreenController.dropPhase[0] == 6 && ScreenController.dropPhase[1] == 6) {
                        b = true;
                        break;
                    }
                    break;
                }
            }
            ++i;
        }
        return b;
    }

    /**
     * Loads the images of nextCard for the slide. Load errors are swallowed, and if the first load
     * fails the second is not attempted.
     */
    private static void loadNextCards() {
        final String s = ScreenController.cardFiles[nextCard];
        try {
            ScreenController.nextCardImage = ImageSource.load(s);
            final String s2 = ScreenController.cardFilesAlt[nextCard];
            ScreenController.nextCardImageAlt = ImageSource.load(s2);
        }
        catch (IOException ex) {}
    }

    /**
     * Sets the target [0] and live [1] positions for a slide, 176 px apart. In mode 0, cardX runs
     * from 132 to 308, pushing the current card off the right edge, while cardRightX brings the
     * previous card from -44 to 132. In the idle case only the three main positions get their
     * resting values.
     */
    private static void layoutCards() {
        if (ScreenController.slideMode == 0) {
            ScreenController.cardX[0] = 308;
            ScreenController.cardX[1] = 132;
            ScreenController.cardTextX[0] = 220;
            ScreenController.cardTextX[1] = 44;
            ScreenController.cardBackX[0] = 264;
            ScreenController.cardBackX[1] = 88;
            ScreenController.cardRightX[0] = 132;
            ScreenController.cardRightX[1] = -44;
            ScreenController.cardRightTextX[0] = 44;
            ScreenController.cardRightTextX[1] = -132;
            ScreenController.cardShadowX[0] = 88;
            ScreenController.cardShadowX[1] = -88;
            ScreenController.slideSpeed = 176;
        }
        else if (ScreenController.slideMode == 1) {
            ScreenController.cardX[0] = -44;
            ScreenController.cardX[1] = 132;
            ScreenController.cardTextX[0] = -132;
            ScreenController.cardTextX[1] = 44;
            ScreenController.cardBackX[0] = -88;
            ScreenController.cardBackX[1] = 88;
            ScreenController.cardRightX[0] = 132;
            ScreenController.cardRightX[1] = 308;
            ScreenController.cardRightTextX[0] = 44;
            ScreenController.cardRightTextX[1] = 220;
            ScreenController.cardShadowX[0] = 88;
            ScreenController.cardShadowX[1] = 264;
            ScreenController.slideSpeed = 176;
        }
        else {
            ScreenController.cardX[0] = -1;
            ScreenController.cardX[1] = 132;
            ScreenController.cardTextX[0] = -1;
            ScreenController.cardTextX[1] = 44;
            ScreenController.cardBackX[0] = -1;
            ScreenController.cardBackX[1] = 88;
        }
    }

    /**
     * Draws the rising cloud and crossing bird over a menu screen. The bird's frame advances once
     * per paint through birdFrames, and its direction is passed to drawSprite.
     */
    private static void paintOverlay(final GraphicsCanvas graphicsCanvas) {
        graphicsCanvas.setClip(0, 0, 176, 208);
        if (ScreenController.cloudPos != null && ScreenController.cloudActive) {
            Assets.drawSprite(Assets.spriteGroups[3], ScreenController.cloudPos[0], ScreenController.cloudPos[1], 0);
        }
        if (ScreenController.birdPos != null && ScreenController.birdActive) {
            ++ScreenController.birdFrame;
            Assets.drawSprite(Assets.spriteGroups[ScreenController.birdFrames[ScreenController.birdFrame % ScreenController.birdFrames.length]], ScreenController.birdPos[0], ScreenController.birdPos[1], ScreenController.birdDirection);
        }
    }

    /**
     * Raises the blend weight by 5 per call until it reaches 255.
     */
    private static void fadeIn() {
        if (ScreenController.fadeAlpha < 255) {
            ScreenController.fadeAlpha = ((ScreenController.fadeAlpha > 255) ? 255 : (ScreenController.fadeAlpha + 5));
        }
        else {
            ScreenController.fadeAlpha = 255;
        }
    }

    /**
     * Mode 0 fills the screen with the cycling background colour, mode 1 draws image 60 at the
     * bottom. With color -1 the fill blends the previous fade colour into the current one; any
     * other color replaces the target, and the blend weight then advances only above state 4.
     */
    public static void paintFrame(final GraphicsCanvas graphicsCanvas, final byte mode, final int color, final boolean flag) {
        switch (mode) {
            case 0: {
                graphicsCanvas.setClip(0, 0, 176, 208);
                if (color == -1) {
                    fadeIn();
                    graphicsCanvas.setBlendedColor(ScreenController.fadeColors[ScreenController.fadePrevIndex], ScreenController.fadeColors[ScreenController.fadeIndex], ScreenController.fadeAlpha);
                }
                else {
                    if (GameCanvas.currentState > 4) {
                        fadeIn();
                    }
                    graphicsCanvas.setBlendedColor(ScreenController.fadeColors[ScreenController.fadePrevIndex], color, ScreenController.fadeAlpha);
                }
                graphicsCanvas.fillRect(0, 0, 176, 208);
                // The background layer follows the colour -14862520: layer 0 while it is the
                // target, layer 1 while it is fading out, and no layer otherwise. Layers are used
                // only below state 101.
                if ((ScreenController.fadeColors[ScreenController.fadeIndex] == -14862520 || color == -14862520) && GameCanvas.currentState < 101) {
                    Assets.setBackground(0, true);
                }
                else if (ScreenController.fadeColors[ScreenController.fadePrevIndex] == -14862520 && GameCanvas.currentState < 101) {
                    Assets.setBackground(1, true);
                }
                else {
                    Assets.clearBackground();
                }
                if (GameCanvas.currentState < 15) {
                    Assets.drawSprite(Assets.cloudSprites[0], ScreenController.cloudX, ScreenController.cloudY, 0);
                    Assets.drawSprite(Assets.cloudSprites[1], ScreenController.spriteX, ScreenController.spriteY, 0);
                    return;
                }
                break;
            }
            case 1: {
                // When image 60 is shorter than the screen, the area above it is filled with a
                // flat colour.
                if (Assets.images[60].height() < 208) {
                    graphicsCanvas.setArgbColor(-5112580);
                    graphicsCanvas.fillRect(0, 0, 176, 208 - Assets.images[60].height());
                }
                graphicsCanvas.drawImage(Assets.images[60], 88, 208, 33);
                break;
            }
            default: {
                break;
            }
        }
    }

    // fills the "X" placeholders of the stage descriptions with their target values
    static void prepareStageTexts() {
        // Resets stage list paging. The substitutions run only while string 123 still contains an
        // "X", so each string touched here must contain one; for example, a text "A X B" in string
        // 124 becomes "A 100 B".
        pageIndex = 0;
        dragOffset = 0;
        dragging = false;
        if (GameCanvas.strings[123].indexOf("X") != -1) {
            int i = 0;
            while (i < 3) {
                final int index = GameCanvas.strings[i + 123].indexOf("X");
                final String substring = GameCanvas.strings[i + 123].substring(0, index);
                final String substring2 = GameCanvas.strings[i + 123].substring(index + 1, GameCanvas.strings[i + 123].length());
                GameCanvas.strings[i + 123] = new StringBuffer().append(substring).append(ScreenController.scoreSteps[i]).append(substring2).toString();
                ++i;
            }
            int j = 4;
            while (j < 6) {
                final int index2 = GameCanvas.strings[j + 123].indexOf("X");
                final String substring3 = GameCanvas.strings[j + 123].substring(0, index2);
                final String substring4 = GameCanvas.strings[j + 123].substring(index2 + 1, GameCanvas.strings[j + 123].length());
                GameCanvas.strings[j + 123] = new StringBuffer().append(substring3).append(ScreenController.coinSteps[j - 3]).append(substring4).toString();
                ++j;
            }
            int k = 7;
            while (k < 9) {
                final int index3 = GameCanvas.strings[k + 123].indexOf("X");
                final String substring5 = GameCanvas.strings[k + 123].substring(0, index3);
                final String substring6 = GameCanvas.strings[k + 123].substring(index3 + 1, GameCanvas.strings[k + 123].length());
                GameCanvas.strings[k + 123] = new StringBuffer().append(substring5).append(ScreenController.bonusSteps[k - 7]).append(substring6).toString();
                ++k;
            }
            final int index4 = GameCanvas.strings[133].indexOf("X");
            final String substring7 = GameCanvas.strings[133].substring(0, index4);
            final String substring8 = GameCanvas.strings[133].substring(index4 + 1, GameCanvas.strings[133].length());
            GameCanvas.strings[133] = new StringBuffer().append(substring7).append(5).append(substring8).toString();
            int l = 15;
            while (l < 18) {
                final int index5 = GameCanvas.strings[l + 123].indexOf("X");
                final String substring9 = GameCanvas.strings[l + 123].substring(0, index5);
                final String substring10 = GameCanvas.strings[l + 123].substring(index5 + 1, GameCanvas.strings[l + 123].length());
                GameCanvas.strings[l + 123] = new StringBuffer().append(substring9).append(ScreenController.priceLabels[l - 15]).append(substring10).toString();
                ++l;
            }
            int n = 0;
            while (n < 21) {
                // Marks a stage as long when its description (string 123 + n) or title (string 102
                // + n) is wider than 118 px, which switches paintSlots to wrapped text.
                ScreenController.stageLong[n] = (TextRenderer.textWidth(0, GameCanvas.strings[n + 123]) > 120 - 2 || TextRenderer.textWidth(0, GameCanvas.strings[n + 102]) > 120 - 2);
                ++n;
            }
        }
    }

    static void paintCounterAlt(final GraphicsCanvas graphicsCanvas) {
        // The title is drawn only when half of line height 0 is below 17, so that it fits above
        // the panels.
        final int top = 17 - (TextRenderer.lineHeights[0] >> 1);
        if (top > 0) {
            TextRenderer.drawString(graphicsCanvas, 2, GameCanvas.strings[14], 88, top, 17, GameCanvas.frameCount);
        }
        paintSlots(graphicsCanvas, ScreenController.pageIndex, ScreenController.dragOffset);
        // With a non-zero drag, the neighbour page on the uncovered side is drawn 176 px away; for
        // example, offset 40 draws the previous page at -136.
        if (ScreenController.dragOffset > 0) {
            paintSlots(graphicsCanvas, (ScreenController.pageIndex + 10 - 1) % 10, ScreenController.dragOffset - 176);
        }
        else if (ScreenController.dragOffset < 0) {
            paintSlots(graphicsCanvas, (ScreenController.pageIndex + 10 + 1) % 10, ScreenController.dragOffset + 176);
        }
        TextRenderer.drawString(graphicsCanvas, 2, new StringBuffer().append(ScreenController.pageIndex + 1).append("/").append(10).toString(), 88, 195, 3, GameCanvas.frameCount);
        // The arrows beside the page counter show on three of every four frames, when the low two
        // bits of frameTick are not both zero.
        if ((GameCanvas.frameTick & 0x3) > 0) {
            final int width = TextRenderer.textWidth(2, new StringBuffer().append(ScreenController.pageIndex + 1).append("/").append(10).toString());
            graphicsCanvas.setArgbColor(-48128);
            graphicsCanvas.fillTriangle(88 - (width >> 1) - 7 - 5, 195, 88 - (width >> 1) - 7, 195 - 5, 88 - (width >> 1) - 7, 195 + 5);
            graphicsCanvas.fillTriangle(88 + (width >> 1) + 7, 195 - 5, 88 + (width >> 1) + 7 + 5, 195, 88 + (width >> 1) + 7, 195 + 5);
        }
    }

    /**
     * Draws the two stages of one page, starting at stage page * 2, as panels at y = 34 and y =
     * 105, shifted by offsetX.
     */
    private static void paintSlots(final GraphicsCanvas graphicsCanvas, final int page, final int offsetX) {
        final int first = page << 1;
        int y = 34;
        int i = 0;
        while (i < 2) {
            if (first < ScreenController.stageUnlocked.length) {
                graphicsCanvas.setArgbColor(-870169566);
                graphicsCanvas.fillRoundRect(offsetX + 11, y, 154, 65, 11, 11);
                graphicsCanvas.setAlpha(255);
                final int iconWidth = Assets.sizeTable[48][0] / 5;
                final short iconHeight = Assets.sizeTable[48][1];
                byte stars;
                if (!ScreenController.stageUnlocked[first + i]) {
                    stars = 4;
                }
                else {
                    stars = ScreenController.stageStars[first + i];
                }
                // The icon strip has five frames. Clipping to one frame width and shifting the
                // image left by iconWidth * stars shows frame stars - 1: 1 to 3 stars show frames
                // 0 to 2, and a locked stage (4) shows frame 3.
                graphicsCanvas.setClip(offsetX + 154 - iconWidth, y + 32 - (iconHeight >> 1), iconWidth, iconHeight);
                graphicsCanvas.drawImage(Assets.images[48], offsetX + 154 - iconWidth * stars, y + 32 - (iconHeight >> 1), 0);
                graphicsCanvas.setClip(0, 0, 176, 208);
                // Long texts are wrapped into a 118 px column centred on the panel; short ones are
                // drawn as two lines at 21 and 42 px below the panel top.
                if (ScreenController.stageLong[first + i]) {
                    TextRenderer.drawStringArray(graphicsCanvas, 0, new String[]{GameCanvas.strings[first + 102 + i], GameCanvas.strings[first + 123 + i]}, offsetX + 22, y + 32, 120 - 2, TextRenderer.wrapWidths[0], 20, 2, GameCanvas.frameCount, true);
                }
                else {
                    TextRenderer.drawString(graphicsCanvas, 0, GameCanvas.strings[first + 102 + i], offsetX + 22, y + 21, 6, GameCanvas.frameCount);
                    TextRenderer.drawString(graphicsCanvas, 0, GameCanvas.strings[first + 123 + i], offsetX + 22, y + 42, 6, GameCanvas.frameCount);
                }
                y += 65 + 6;
            }
            ++i;
        }
    }
}
