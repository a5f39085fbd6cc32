/*
 * Runs the hub screens, states 51 to 58, through three static entry points. onScreenEvent prepares
 * a state when it becomes current, updateScreen reads input and advances timers once per frame,
 * and render draws that state. State 51 is the way in: it reloads assets, applies a gameplay
 * result or resets a new game, then requests the hub (52) or the coin offer (57). The hub's four
 * items lead to states 53 to 56, and its options menu leads to 58 or out to state 5. Every value
 * is a shared static field, so render writes originX, ballY and the slide offsets that
 * updateScreen later hit-tests or waits on. A tutorial overlay, a pool of eight drifting sprites
 * and a timed fly-by run over whichever state is current.
 */
package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import unnamed.Cache;
import unnamed.Canvas;

public final class PlayScreen {
    /**
     * Index of the current screen variant. It picks sprite sheet 65 + currentScreen and the rating
     * string for the stats header, and state 51 rerolls fadeFrame until it differs from
     * currentScreen + 1.
     */
    public static int currentScreen;
    /**
     * Set from previousState == 16 when state 51 is entered, to choose the new-game branch; that
     * branch sets it back to false at its end.
     */
    private static boolean introPlaying;
    /**
     * Counts up to 10 and back down to -1, one step per frame, at the end of updateScreen. Render
     * turns it into (blinkTimer << 8) / 10, which runs from -25 to 256, as the mix factor of the
     * pulsing highlight gradient.
     */
    static int blinkTimer;
    /**
     * 0 while blinkTimer is climbing, 1 while it is falling.
     */
    private static int blinkPhase;
    /**
     * Lines for the confirmation panel that slides in from the right in states 54 and 55. They are
     * rebuilt each time an entry is picked and passed to TextRenderer.layout before the yes/no
     * rows are placed under them.
     */
    private static String[] pendingMessage;
    /**
     * Target (panelWidth, panelHeight) for each hub item 0 to 3. Render eases toward the selected
     * pair, and drawHud turns it into the scene origin: item 0 with 45 and 134 moves the origin
     * from the neutral (180, 320) to (247, 413).
     */
    private static short[][] panelSizes = new short[][]{new short[]{45, 134}, new short[]{135, 320}, new short[]{234, 240}, new short[]{234, 160}};
    /**
     * Offsets from the scene origin of the blinking badges that drawHud shows for tutorial steps 0
     * to 3 while they are still pending.
     */
    private static short[][] iconOffsets = new short[][]{new short[]{15, 80}, new short[]{135, 320}, new short[]{270, 200}, new short[]{270, 80}};
    /**
     * Hub item under focus, 0 to 3, starting at 2. On confirm, 0 opens state 53, 1 opens 54, 3
     * opens 55 and 2 opens 56. It also indexes menuTitleIds and panelSizes.
     */
    public static byte selectedItem = 2;
    /**
     * Frames since hub focus last changed. It drives the item animations in drawHud and is passed
     * to the hub title's drawText call. It is reset on each focus change so those animations
     * restart.
     */
    public static int frameCounter = 0;
    /**
     * Current eased values that move toward panelSizes[selectedItem]. The pair 180 by 320 puts the
     * scene origin exactly at the screen centre (180, 320).
     */
    private static int panelWidth = 180;
    private static int panelHeight = 320;
    /**
     * Title string ids for hub items 0 to 3, indexed by selectedItem in states 52 to 56.
     */
    private static short[] menuTitleIds = new short[]{51, 54, 53, 52};
    private static int[] palette = new int[]{-656245, -7604740, -12023672};
    /**
     * True while the hub options menu is open. Render draws it over everything, and it takes all
     * hub input until it closes.
     */
    private static boolean selectionActive;
    /**
     * Set when the carousel in state 58 is left with back. On the next hub frame it routes into
     * the branch that opens the options menu, which is where the carousel was opened from; that
     * branch clears it.
     */
    private static boolean confirmPressed;
    /**
     * Rows in the hub options menu: 4, or 5 when vibration is supported. The last row exits, and
     * with vibration the row before it toggles vibration.
     */
    private static byte itemCount;
    /**
     * Per options row, the value passed as MenuController.showMenu's frame-index array. It is kept
     * parallel to itemFrames.
     */
    private static byte[] itemIndexMap = new byte[]{-1, -1, 24, 20, -1};
    /**
     * Per options row, the string ids of its possible values. Rows with more than one id are drawn
     * as a label followed by the chosen value.
     */
    private static short[][] itemFrames = new short[][]{new short[]{73}, new short[]{14}, new short[]{9, 10, 11, 12}, new short[]{6, 7}, new short[]{22}};
    /**
     * Two single-id rows used for the yes/no menus under the confirmation text in states 54 and
     * 55.
     */
    private static short[][] cursorFrames = new short[][]{new short[]{6}, new short[]{7}};
    /**
     * Two-row menu used instead of cursorFrames in state 54 when the focused slot has a level to
     * resume.
     */
    private static short[][] arrowFrames = new short[][]{new short[]{73}, new short[]{74}};
    /**
     * Four placeholder rows for the slot list in state 54. Render draws the visible labels from
     * slotLabels.
     */
    private static short[][] blankFrames = new short[][]{new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}};
    /**
     * Eight placeholder rows handed to showMenu by layoutMenu. The shop passes itemRows.length as
     * the row count, and render draws the rows from itemRows.
     */
    private static short[][] slotFrames = new short[][]{new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}, new short[]{0}};
    /**
     * Completion shown on the first stats row. It is recomputed on entering state 53 from slot
     * progress, bought items and filled LevelScreen slots, and clamped to 100.
     */
    static byte progressPercent;
    /**
     * How many of the 21 LevelScreen.slotFilled entries are set, counted on entering state 53.
     */
    static byte unlockedCount;
    /**
     * Player money. It is spent on slots and shop items, reduced by the coin offer fee, raised by
     * the offer payout, and set to 32767 when LevelScreen.puzzleSolved is set on entering state
     * 51.
     */
    static int coins;
    static short totalScore;
    static short auxScore;
    /**
     * Six counters zeroed on a new game; stats types 8 to 12 show entries 1 to 5.
     */
    static int[] statValues;
    static String saveTitle;
    static int pendingIndex;
    static int pendingCount;
    /**
     * Wall-clock time when the current session began, set only on entering state 51 from a state
     * below 51.
     */
    private static long startMillis;
    /**
     * Milliseconds since startMillis, recomputed by the play-time stats row and by the exit row of
     * the options menu.
     */
    private static long sessionMillis;
    /**
     * Play time carried over from earlier sessions. The exit path adds sessionMillis to it before
     * saving.
     */
    static long savedMillis;
    /**
     * savedMillis plus sessionMillis, split by the stats page into hours, minutes and seconds.
     */
    private static long playMillis;
    /**
     * Width of the wider of the two stats header lines. Both lines start at x = 324 - titleWidth,
     * so the wider one ends exactly at 324.
     */
    private static int titleWidth;
    /**
     * A quarter of the header sprite's height minus 40. The two header lines sit 1.5 and 2.5 of
     * these steps below y = 64.
     */
    private static int lineSpacing;
    /**
     * Current stats page, 0 to pageCount - 1. It is chosen by keys, or by tapping one of three 120
     * px columns in the top half of the screen.
     */
    private static int slotIndex;
    /**
     * Stat row types for each stats page. Each type indexes statLabelIds for its label and picks
     * the value branch in render.
     */
    private static byte[][] statGroups = new byte[][]{new byte[]{(byte)0, (byte)1, (byte)2, (byte)3}, new byte[]{(byte)4, (byte)5, (byte)6, (byte)7}, new byte[]{(byte)8, (byte)9, (byte)10, (byte)11, (byte)12}};
    /**
     * Label string id for each stat type, 0 to 12.
     */
    private static short[] statLabelIds = new short[]{55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68};
    private static byte pageCount;
    /**
     * Vertical open animation of the central panel. It is set to 240, or 80, on entry, and render
     * reduces it by three passes of (v >> 2) + 1 each frame: 240 becomes 100 after one frame and
     * 41 after two. Panels are drawn 480 - 2v tall so they grow from the centre line, and input
     * waits until v is 0 or less.
     */
    private static int slideInOffset;
    /**
     * Horizontal offset between the list panel (at 0) and the detail panel (at -360) in states 54
     * and 55. In state 56 a depth change starts it at +360 or -360, and it is eased back to 0.
     */
    private static int slideOffset;
    /**
     * True while the confirmation panel for a chosen slot or shop item is shown in states 54 and
     * 55. It is cleared on cancel, or after a purchase rebuilds the shop list.
     */
    private static boolean actionPending;
    /**
     * Depth of the level menu in state 56: 0 is the world list and 1 is the level selector for the
     * chosen world.
     */
    private static int menuDepth;
    /**
     * Depth that slides out while menuDepth slides in; it is drawn 360 px beside the new one.
     */
    private static int prevDepth;
    /**
     * Unlock price per slot, paid when a slot in state 0 is started from state 54 and coins cover
     * it.
     */
    private static int[] levelCosts;
    static final int[][] upgradeCosts;
    /**
     * Progress per slot: -1 is locked, 0 is unlocked, and higher values are progress steps up to
     * 4, which counts as complete. Slots below 4 are masked in the level menu, and state 54 picks
     * the icon frame as 4 minus this value.
     */
    static byte[] slotStates;
    /**
     * Level to resume per slot, or -1 when there is none. It is written from
     * ResultScreen.levelIndex when mode-1 gameplay returns, and shown 1-based.
     */
    static byte[] slotLevels;
    /**
     * Slots at state 4, counted on entering state 51 and shown on the stats pages.
     */
    private static byte completedCount;
    /**
     * Slots at state 0 or above, counted on entering state 51. layoutMenu reveals one shop item
     * from index 4 upward for each of them.
     */
    private static byte activeSlots;
    /**
     * Focused row of the slot list in state 54. It is kept across visits and moved down to the
     * first state-0 slot when that slot lies further down the list.
     */
    static int focusSlot;
    /**
     * Vertical centre of the first yes/no row under the state-54 confirmation text, whatever the
     * name says. It is passed as the menu's y and used for the highlight box.
     */
    private static short bannerX;
    /**
     * Line height of the current font, used as the row height of that yes/no menu.
     */
    private static short itemHeight;
    /**
     * Highlighted yes/no row, 0 or 1, under the state-54 confirmation text.
     */
    private static int selectedRow;
    /**
     * Slot names shown in state 54. A locked slot shows its name with every non-space character
     * replaced by '?'.
     */
    private static String[] slotLabels;
    public static byte[][][] pageLayouts;
    /**
     * String id lists for the coin offer dialog, chosen by randomIndex. Rows 0 to 2 are random
     * intro texts, row 3 follows acceptance and row 4 follows a decline.
     */
    private static short[][] textFrames;
    /**
     * Step of the coin offer in state 57. 0 is the blinking prompt, 1 the intro text, 2 the yes/no
     * menu with the fee, 3 drains the fee and starts gameplay, and 4 is the decline text. Step 5
     * pays bonusPending and step 6 just closes.
     */
    static int minigamePhase;
    /**
     * Row of textFrames shown in the current offer step.
     */
    static int randomIndex;
    /**
     * Frame counter of state 57, cleared when the prompt is taken. Steps 0 and 2 treat values
     * above 6008 as a timeout.
     */
    private static int phaseTicks;
    /**
     * Level index, 0 to 7, played if the offer is taken; the menu shows it 1-based.
     */
    private static int pickedOption;
    private static int lastBonus;
    /**
     * Fee of the coin offer. Step 3 takes it from coins 75 per frame, and the offer menu shows
     * what is left of it.
     */
    private static int penaltyAmount;
    /**
     * Twice the fee; step 5 adds it to coins.
     */
    private static int bonusPending;
    /**
     * levelTable value for pickedOption, plus 1, minus roundIndex.
     */
    static int targetCount;
    static int deathCount;
    static int sessionCount;
    /**
     * Time of the last prompt alert. Step 0 repeats the sound and a 500 ms vibration once more
     * than 3000 ms have passed.
     */
    static long lastCheckMillis;
    /**
     * 0 to 2. It divides the fee limit and selects the label strings[66 - roundIndex] on the offer
     * menu.
     */
    private static int roundIndex;
    /**
     * True from offer setup in state 51 until the offer ends. While it is set, state 51 goes to
     * 57, keeps sheet 72 loaded and does not start the background loop.
     */
    private static boolean minigameActive;
    /**
     * Set when the offer starts gameplay, so the next entry into state 51 does not roll a new
     * offer. That entry clears it.
     */
    private static boolean returnFromGame;
    /**
     * Set to the bought shop item's index minus 3, so 1 to 4, when item 4, 5, 6 or 7 is bought.
     */
    static int extraSlots;
    /**
     * Price of each shop item, 0 to 7.
     */
    private static short[] itemPrices;
    /**
     * State of each shop item: -1 hidden, 0 for sale, 1 bought. Items 5 to 7 count toward
     * progressPercent.
     */
    public static byte[] itemStates;
    /**
     * Derived from the 8-entry price table, so this field and the three below hold 7, 6, 5 and 4.
     */
    private static byte lastItemIndex;
    private static byte middleItemIndex;
    private static byte prevItemIndex;
    public static final byte lastPageIndex;
    /**
     * Visible shop rows built by layoutMenu, each {item index, price, state}.
     */
    private static int[][] itemRows;
    /**
     * Focused shop row; it is updated only when the menu reports movement.
     */
    private static int selectedItemRow;
    /**
     * Y of the first yes/no row under the shop confirmation text: 440 - h + ((lines - 1) * h >>
     * 1). For h = 30 that is 440 with 3 lines and 410 with 1 line.
     */
    private static short priceBaseY;
    /**
     * Line height of the current font, used as the row height of the shop's yes/no menu.
     */
    private static short priceRowHeight;
    /**
     * Highlighted row of the shop's yes/no menu.
     */
    private static int priceCursor;
    /**
     * 480 / (visible rows + 1). Five rows are 80 px apart, the first at y = 160.
     */
    private static int rowSpacing;
    /**
     * State of each level menu row. Row 0 is the heading entry and rows 1 to 4 are the worlds,
     * with -1 for locked; the second array is empty.
     */
    private static int[][] choiceStates;
    /**
     * Labels parallel to choiceStates. A world below state 4 shows its name masked with '?'.
     */
    private static String[][] choiceLabels;
    /**
     * Row height for each level menu depth; only depth 0 reads it.
     */
    private static int[] rowHeights;
    /**
     * Last highlighted row per depth, restored by setupStage(0) when the menu slides back to the
     * world list.
     */
    private static int[] choiceSelections;
    /**
     * String ids for each tutorial step. Step 4 has five pages, step 6 has three and the others
     * have one.
     */
    private static final short[][] pageTextIds;
    /**
     * Page count of the current tutorial step.
     */
    private static int lineCount;
    /**
     * Armed when gameplay in mode 1 for world 4 returns from state 115 with outcome 3 while that
     * slot is at state 4. The next entry into state 52 then switches to tutorial step 6 and clears
     * it.
     */
    private static boolean bonusReady;
    /**
     * One flag per tutorial step. True means the step is still to be shown and false means it was
     * acknowledged, so each screen draws its normal content and takes input only where its flag is
     * false.
     */
    public static boolean[] screenDone;
    /**
     * Whether the tutorial overlay is in use. State 51 turns it on when any step is pending, and
     * acknowledging step 5 turns it off.
     */
    private static boolean screenActive;
    /**
     * Tutorial step of the current screen, set on entering each state: 0 stats, 1 slots, 2 levels,
     * 3 shop, and 4, 5 or 6 for the hub.
     */
    private static int currentStep;
    /**
     * Characters of dialog or tutorial text revealed so far. Render adds 3 per frame, and a
     * confirm press jumps it to the full length.
     */
    private static int charProgress;
    /**
     * Page within the current tutorial step.
     */
    private static int itemPosition;
    /**
     * Copied into LevelScreen.option when gameplay returns to state 51.
     */
    public static int lastOption;
    /**
     * True while a touch that began on a hub item is held; holdFrames counts the frames of that
     * hold.
     */
    private static boolean menuHeld;
    /**
     * Hub item under the touch when it began, with lastSelection as the last item it moved onto. A
     * release opens the item only if both match and the hold lasted fewer than
     * MainCanvas.targetFps frames.
     */
    private static int firstSelection;
    private static int lastSelection;
    private static int holdFrames;
    /**
     * Hub item the touch last entered. Render also compares it with the options rows to place the
     * blinking arrows.
     */
    private static int hoverIndex;
    /**
     * Fly-by step: -1 idle, 0 approach, 1 beam grows, 2 frame 34 rises in the beam, 3 beam
     * shrinks, 4 leave. updateScreen advances it every second frame.
     */
    private static int flyStage;
    /**
     * {x offset, y offset, anchor x, anchor y}. drawHud refreshes the anchor above the orbiting
     * ball each frame while the fly-by is active.
     */
    private static int[] flyPositions;
    /**
     * Distance unit of the fly-by: it starts 360 px right of and 180 px above the anchor, and
     * leaves to 360 px left and 180 px above.
     */
    private static int flyBase;
    /**
     * Height of the translucent beam drawn downward from the anchor.
     */
    private static int shadowHeight;
    /**
     * Sway of the fly-by sprite, recomputed from sinTable each frame.
     */
    private static int wobbleX;
    private static int wobbleY;
    /**
     * Height of frame 35, column 4 of its frameData row; the fly-by anchor sits four of these
     * above the ball.
     */
    private static final int ballHeight;
    /**
     * Y of frame 34 while it rises in the beam during step 2.
     */
    private static int shadowY;
    /**
     * Distance frame 34 has risen so far, 3 px per step.
     */
    private static int shadowOffset;
    /**
     * True while render is still easing panelWidth or panelHeight. Hub touch hit tests wait until
     * it is false, because the item rectangles move with the origin.
     */
    private static boolean panelMoving;
    /**
     * Frame count of the bounce of frames 26 and 27. It advances while item 1 has focus, or on the
     * one call where it is still 0.
     */
    private static int bounceTicks;
    private static int bounceX;
    private static int bounceY;
    /**
     * Scene origin written by drawHud and read by the hub hit tests in the following update.
     */
    private static int originX;
    private static int originY;
    /**
     * Ball position computed by drawHud. ballY is moved to the frame's top edge, and the fly-by
     * anchor is measured from it.
     */
    private static int ballY;
    private static int ballX;
    /**
     * Scale value of drawPanel: it grows to 288, drops to 240, then settles at 256.
     */
    private static int fadeLevel;
    /**
     * Offset from frame 57 of the frame drawPanel shows: 1 to 4 during the coin offer, 0 for the
     * tutorial.
     */
    private static int fadeFrame;
    /**
     * Step of drawPanel: 0 growing, 1 overshooting, 2 settled.
     */
    private static int fadeState;
    /**
     * Eight effect slots of {x, y, velocity, frame, kind}. Velocity is the spawn speed times 3 and
     * shares the 8 fraction bits of x and y.
     */
    private static int[][] effectData;
    /**
     * Whether each effect slot is in use; spawnEffect takes the first free one.
     */
    private static boolean[] effectActive;
    /**
     * Level selector for depth 1 of state 56. setupStage creates it on first use and keeps it
     * afterwards.
     */
    private static SelectorMenu selector;

    static {
        new Date();
        Calendar.getInstance();
        progressPercent = 0;
        unlockedCount = 0;
        statValues = new int[6];
        pendingIndex = 0;
        pendingCount = 0;
        // Three pages, one per statGroups row.
        pageCount = (byte)statGroups.length;
        levelCosts = new int[]{1000, 2000, 3000, 5000};
        upgradeCosts = new int[][]{new int[]{800, 600, 400}, new int[]{1800, 1600, 1400}, new int[]{2800, 2600, 2400}, new int[]{3500, 3000, 2500}};
        slotStates = new byte[]{(byte)0, (byte)-1, (byte)-1, (byte)-1};
        slotLevels = new byte[4];
        slotLabels = new String[4];
        pageLayouts = new byte[4][9][6];
        textFrames = new short[][]{new short[]{155}, new short[]{156}, new short[]{157}, new short[]{158}, new short[]{159}, new short[]{160}, new short[]{161}};
        extraSlots = 0;
        itemPrices = new short[]{1000, 1200, 1200, 2500, 500, 500, 500, 500};
        itemStates = new byte[]{(byte)0, (byte)0, (byte)0, (byte)-1, (byte)0, (byte)-1, (byte)-1, (byte)-1};
        // itemPrices has 8 entries, so this line and the three below resolve to 7, 6, 5 and 4.
        lastItemIndex = (byte)(itemPrices.length - 1);
        middleItemIndex = (byte)(lastItemIndex - 1);
        prevItemIndex = (byte)(middleItemIndex - 1);
        lastPageIndex = (byte)(prevItemIndex - 1);
        // Row 0 holds the heading and four worlds; onScreenEvent(56) refills it on each entry.
        choiceStates = new int[][]{new int[]{0, 0, 0, 0, 0}, new int[0]};
        choiceLabels = new String[][]{new String[5], null};
        rowHeights = new int[]{80};
        choiceSelections = new int[2];
        pageTextIds = new short[][]{new short[]{144}, new short[]{145}, new short[]{146}, new short[]{147}, new short[]{148, 149, 150, 151, 152}, new short[]{153}, new short[]{174, 175, 176}};
        // Every tutorial step starts pending.
        screenDone = new boolean[]{true, true, true, true, true, true, true};
        itemPosition = 0;
        // The fly-by starts idle until resetPlane runs.
        flyStage = -1;
        // Read during class initialisation, so SpriteSheet.frameData must already be filled when
        // PlayScreen is first touched.
        ballHeight = SpriteSheet.frameData[35][4];
        effectData = new int[8][5];
        effectActive = new boolean[8];
    }

    /**
     * Prepares a state when it becomes current. States 52 to 56 restart their panel animations and
     * pick their tutorial step, returning early in tutorial mode. State 51 rebuilds the hub and
     * ends by requesting state 52 or 57.
     */
    public static void onScreenEvent(int screen) {
        // Every entry restarts the drawPanel scale-in from 0 and clears LevelScreen.puzzleSolved.
        fadeLevel = 0;
        fadeState = 0;
        LevelScreen.puzzleSolved = false;
        switch (screen) {
            default:
                break;
            case 58:
                LevelScreen.resetCarousel();
                break;
            case 56:
                // Row 0 is the selectable heading entry with label strings[28]; world names are
                // strings 29 to 32.
                choiceStates[0][0] = 0;
                choiceLabels[0][0] = MainCanvas.strings[28];
                for (int slot = 0; slot < 4; slot++) {
                    // A world below state 4 is locked here and masked, so a name such as "Deep
                    // Cave" becomes "???? ????". Completed worlds get their full name and state 0.
                    if (slotStates[slot] < 4) {
                        choiceStates[0][slot + 1] = -1;
                        choiceLabels[0][slot + 1] = "";
                        for (int i = 0; i < MainCanvas.strings[slot + 29].length(); i++) {
                            StringBuffer outer = new StringBuffer();
                            String[] labels = choiceLabels[0];
                            int k = slot + 1;
                            labels[k] = outer.append(labels[k]).append(MainCanvas.strings[slot + 29].charAt(i) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        choiceStates[0][slot + 1] = 0;
                        choiceLabels[0][slot + 1] = MainCanvas.strings[slot + 29];
                    }
                }
                // The menu opens on the world list, and setupStage(0) restores the row last
                // highlighted there.
                menuDepth = 0;
                setupStage(0);
                slideInOffset = 240;
                slideOffset = 0;
                charProgress = 0;
                itemPosition = 0;
                // In tutorial mode, step 2 is the level menu's page.
                if (screenActive) {
                    currentStep = 2;
                    return;
                }
                break;
            case 55:
                actionPending = false;
                // Rebuilds the shop list, so items revealed since the last visit show up.
                layoutMenu();
                slideInOffset = 240;
                slideOffset = 0;
                charProgress = 0;
                itemPosition = 0;
                if (screenActive) {
                    currentStep = 3;
                    return;
                }
                break;
            case 54: {
                actionPending = false;
                // A locked slot gets a masked label; every other slot gets its full name from
                // strings 29 to 32.
                for (int j = 0; j < 4; j++) {
                    if (slotStates[j] == -1) {
                        slotLabels[j] = "";
                        for (int i = 0; i < MainCanvas.strings[j + 29].length(); i++) {
                            StringBuffer sb = new StringBuffer();
                            String[] labels = slotLabels;
                            labels[j] = sb.append(labels[j]).append(MainCanvas.strings[j + 29].charAt(i) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        slotLabels[j] = MainCanvas.strings[j + 29];
                    }
                }
                // Focus goes to the first unlocked slot not yet started, unless focusSlot already
                // points further down. With states {4, 0, -1, -1}, a focusSlot of 0 becomes 1,
                // while a focusSlot of 3 stays 3.
                int slot = 0;
                for (int j = 0; j < 4; j++) {
                    if (slotStates[j] == 0) {
                        slot = j;
                        break;
                    }
                }
                if (focusSlot > slot) slot = focusSlot;
                focusSlot = slot;
                // Four rows 96 px apart, whose centres at 176, 272, 368 and 464 match where render
                // draws the slot list.
                MenuController.showMenu(MainCanvas.strings, blankFrames, null, (short)-1, (short)180, (short)320, slot, 4, 3, 0, 1, 316, 96);
                slideInOffset = 240;
                slideOffset = 0;
                charProgress = 0;
                itemPosition = 0;
                if (screenActive) {
                    currentStep = 1;
                    return;
                }
                break;
            }
            case 53: {
                slotIndex = 0;
                progressPercent = 0;
                // Slot steps add totalLevels * 60 / 12, up to 80 for four complete slots; the last
                // three shop items add up to 20, and the 21 level slots up to 20. States {4, 2,
                // -1, -1}, two items and 7 filled slots give 30 + 13 + 6 = 49.
                int totalLevels = 0;
                for (int slot = 0; slot < 4; slot++) {
                    if (slotStates[slot] > 0) {
                        totalLevels += slotStates[slot];
                    }
                }
                progressPercent += totalLevels * 60 / 12;
                int upgradesDone = 0;
                for (int i = 0; i < 3; i++) {
                    if (itemStates[itemStates.length - 3 + i] == 1) {
                        upgradesDone++;
                    }
                }
                progressPercent += upgradesDone * 20 / 3;
                unlockedCount = 0;
                for (int i = 0; i < 21; i++) {
                    if (LevelScreen.slotFilled[i]) {
                        unlockedCount++;
                    }
                }
                // The clamp runs once, after the last addition. The largest sum, 80 + 20 + 20 =
                // 120, still fits the byte, so it cannot wrap before the clamp.
                if ((progressPercent += 20 * unlockedCount / 21) > 100) progressPercent = 100;
                titleWidth = Math.max(TextRenderer.measure(0, LevelScreen.playerName), TextRenderer.measure(0,
                        new StringBuffer().append(MainCanvas.strings[2]).append(" ").append(LevelScreen.ratingStrings[currentScreen]).toString()));
                lineSpacing = (SpriteSheet.sprites[65 + currentScreen].height() - 40) / 4;
                slideInOffset = 240;
                slideOffset = 0;
                charProgress = 0;
                itemPosition = 0;
                if (screenActive) {
                    currentStep = 0;
                    return;
                }
                break;
            }
            case 52:
                // The hub uses tutorial step 4. Once steps 0 to 4 are all acknowledged, it uses
                // step 5.
                charProgress = 0;
                itemPosition = 0;
                currentStep = 4;
                slideInOffset = 240;
                if (screenDone[4] == false && screenDone[0] == false && screenDone[1] == false && screenDone[2] == false && screenDone[3] == false) {
                    currentStep = 5;
                }
                // A pending world bonus marks steps 4 and 5 as acknowledged, switches to step 6
                // and consumes bonusReady.
                if (bonusReady) {
                    screenDone[4] = false;
                    screenDone[5] = false;
                    currentStep = 6;
                    bonusReady = false;
                    return;
                }
                break;
            case 51:
                // Returning from a gameplay state above 101: free the gameplay images, reset
                // LevelScreen's timer and score, restore its history and option, and record the
                // level reached.
                if (MainCanvas.previousState > 101) {
                    Cache.clear();
                    ResultScreen.background = null;
                    ResultScreen.overlay = null;
                    System.gc();
                    LevelScreen.elapsedTime = 0L;
                    LevelScreen.score = 0;
                    // ResultScreen's last value goes into the final history entry, which becomes
                    // the current index.
                    LevelScreen.history[LevelScreen.history.length - 1] = ResultScreen.lastValue;
                    LevelScreen.option = lastOption;
                    LevelScreen.historyIndex = LevelScreen.history.length - 1;
                    // Mode 1 is slot play started from state 54. Mode 0 comes from the level menu
                    // and mode 2 from the coin offer.
                    if (ResultScreen.gameMode == 1) {
                        slotLevels[ResultScreen.worldIndex - 1] = (byte)ResultScreen.levelIndex;
                        // Returning from state 115 with outcome 3 clears the slot's resume level.
                        // For world 4 with its slot at state 4, it also arms bonusReady.
                        if (MainCanvas.previousState == 115 && ResultScreen.outcome == 3) {
                            slotLevels[ResultScreen.worldIndex - 1] = -1;
                            if (ResultScreen.worldIndex == 4 && slotStates[ResultScreen.worldIndex - 1] == 4) {
                                bonusReady = true;
                            }
                        }
                    }
                    // The result is saved before the code below changes the slots or the tutorial
                    // flags.
                    RecordStore.save("MGCCPLY", 0);
                }
                if (MainCanvas.previousState < 51) {
                    // An entry from a state below 51 frees every effect slot before the sky is
                    // filled again.
                    for (int i = 0; i < 8; i++) {
                        effectActive[i] = false;
                    }
                    // pre-fill the sky so it is not empty on first display
                    for (int i = 0; i < 360; i += 4) {
                        // Ninety positions from x = 360 leftward, 4 px apart. A roll of 0 gives
                        // fast sprite 36, rolls below 4 give slow sprite 37, and y is raised by
                        // half of i along the way. spawnEffect drops every request once the eight
                        // slots are full.
                        int roll;
                        if ((roll = MainCanvas.randomInt(10)) == 0) {
                            spawnEffect(360 - i << 8, MainCanvas.randomRange(240, 560) - (i >> 1) << 8, -360, 36, 0);
                        } else if (roll < 4) {
                            spawnEffect(360 - i << 8, MainCanvas.randomRange(-180, 320) - (i >> 1) << 8, -180, 37, 0);
                        }
                    }
                }
                selectionActive = false;
                charProgress = 0;
                slideInOffset = 240;
                // An entry from state 16 takes the new-game reset below. Any other entry opens the
                // panel from 80, so the banner in state 57, 160 - 2 * 80 px tall, starts at zero
                // height.
                if (!(introPlaying = MainCanvas.previousState == 16)) {
                    slideInOffset = 80;
                    // An offer is rolled only if no offer, return from one, or world bonus is
                    // pending, frameIndex is a multiple of 3, and coins exceed 100.
                    if (!returnFromGame && !bonusReady && !minigameActive && MainCanvas.frameIndex % 3 == 0 && coins > 100) {
                        minigamePhase = 0;
                        SoundManager.stopAll();
                        roundIndex = MainCanvas.randomInt(3);
                        // The fee is at least 100. With 900 coins it comes from randomRange(100,
                        // 150) for roundIndex 0 and from randomRange(100, 450) for roundIndex 2.
                        penaltyAmount = MainCanvas.randomRange(100, Math.max(100, (coins >> 1) / (3 - roundIndex)));
                        lastBonus = 0;
                        pickedOption = MainCanvas.randomInt(8);
                        targetCount = ResultScreen.levelTable[0][pickedOption] + 1 - roundIndex;
                        bonusPending = penaltyAmount << 1;
                        // Offer panel frame 1 to 4, rerolled until it differs from currentScreen +
                        // 1.
                        fadeFrame = (byte)(MainCanvas.randomInt(4) + 1);
                        while (fadeFrame == currentScreen + 1) {
                            fadeFrame = (byte)(MainCanvas.randomInt(4) + 1);
                        }
                        randomIndex = MainCanvas.randomInt(3);
                        minigameActive = true;
                    }
                    // A normal entry marks the hub's step 4 as acknowledged, and turns the overlay
                    // on with a full slide-in only if some step is still pending.
                    returnFromGame = false;
                    screenActive = false;
                    if (screenDone[4]) {
                        screenDone[4] = false;
                    }
                    currentStep = 4;
                    for (int i = 0; i < screenDone.length; i++) {
                        if (screenDone[i]) {
                            slideInOffset = 240;
                            screenActive = true;
                            break;
                        }
                    }
                } else {
                    // New game: focus on item 2, neutral panel size, slot 0 unlocked and the rest
                    // locked, counters and play time zeroed, every tutorial step pending, and shop
                    // items 0, 1, 2 and 4 for sale with the rest hidden.
                    selectedItem = 2;
                    panelWidth = 180;
                    panelHeight = 320;
                    playMillis = 0L;
                    completedCount = 0;
                    slotStates[0] = 0;
                    for (int i = 1; i < 4; i++) {
                        slotStates[i] = -1;
                    }
                    for (int i = 0; i < statValues.length; i++) {
                        statValues[i] = 0;
                    }
                    for (int i = 0; i < slotLevels.length; i++) {
                        slotLevels[i] = -1;
                    }
                    savedMillis = 0L;
                    screenActive = true;
                    fadeFrame = 0;
                    for (int i = 0; i < screenDone.length; i++) {
                        screenDone[i] = true;
                    }
                    (itemStates = new byte[8])[0] = 0;
                    itemStates[1] = 0;
                    itemStates[2] = 0;
                    itemStates[3] = -1;
                    itemStates[4] = 0;
                    itemStates[5] = -1;
                    itemStates[6] = -1;
                    itemStates[7] = -1;
                    introPlaying = false;
                }
                // With LevelScreen.puzzleSolved set, every slot but the last is marked complete,
                // the last is unlocked at step 1 with level 0, and every level menu row is
                // unlocked.
                if (LevelScreen.puzzleSolved) {
                    for (int i = 0; i < slotStates.length - 1; i++) {
                        slotStates[i] = 4;
                    }
                    slotStates[slotStates.length - 1] = 1;
                    slotLevels[slotLevels.length - 1] = 0;
                    for (int i = 0; i < choiceStates.length; i++) {
                        for (int k = 0; k < choiceStates[i].length; k++) {
                            choiceStates[i][k] = 0;
                        }
                    }
                }
                // Both counts are recomputed from slotStates on each entry.
                activeSlots = 0;
                completedCount = 0;
                for (int i = 0; i < 4; i++) {
                    if (slotStates[i] >= 0) {
                        activeSlots++;
                    }
                    if (slotStates[i] == 4) {
                        completedCount++;
                    }
                }
                // Sheet 72 holds the frames drawPanel draws, so it is loaded only when an offer,
                // the tutorial or the world bonus can show that panel.
                SpriteSheet.unloadAll();
                SpriteSheet.load(1);
                SpriteSheet.load(44);
                SpriteSheet.load(47);
                SpriteSheet.load(48);
                SpriteSheet.load(49);
                SpriteSheet.load(65 + currentScreen);
                SpriteSheet.load(71);
                SpriteSheet.load(2);
                if (minigameActive || screenActive || bonusReady) {
                    SpriteSheet.load(72);
                }
                SpriteSheet.load(46);
                SpriteSheet.load(45);
                SpriteSheet.finishLoading(true);
                // Sound banks are loaded only while sound is on.
                if (SoundManager.soundOn) {
                    SoundManager.reset();
                    SoundManager.load((byte)0);
                    SoundManager.load((byte)1);
                    SoundManager.load((byte)2);
                    SoundManager.load((byte)6);
                    SoundManager.load((byte)8);
                }
                // While an offer is up, state 57 plays its own alert instead of the background
                // loop.
                if (!minigameActive) {
                    SoundManager.stopAll();
                    SoundManager.play((byte)1, true, 0);
                }
                // The session timer starts only on a fresh entry, so time spent in gameplay before
                // returning still counts toward sessionMillis.
                if (MainCanvas.previousState < 51) {
                    startMillis = System.currentTimeMillis();
                }
                if (LevelScreen.puzzleSolved) {
                    coins = 32767;
                }
                // Hands over to the coin offer or to the hub.
                MainCanvas.requestState(minigameActive ? 57 : 52);
                return;
        }
    }

    /**
     * Reveals newly earned shop items, rebuilds itemRows from every item that is not hidden, and
     * opens a MenuController list with one row per entry.
     */
    public static void layoutMenu() {
        // Item 3 appears once slot 2 has any progress above 0.
        if (slotStates[2] > 0 && itemStates[3] == -1) {
            itemStates[3] = 0;
        }
        // Items 4 to 7 appear one per active slot, so two active slots reveal items 4 and 5.
        for (int i = 0; i < 4; i++) {
            if (i < activeSlots && itemStates[(i + 4)] == -1) {
                itemStates[(i + 4)] = 0;
            }
        }
        int visible = 0;
        for (int i = 0; i < 8; i++) {
            if (itemStates[i] != -1) {
                visible++;
            }
        }
        int row = 0;
        itemRows = new int[visible][3];
        for (int i = 0; i < 8; i++) {
            if (itemStates[i] != -1) {
                itemRows[row][0] = i;
                itemRows[row][1] = itemPrices[i];
                itemRows[row][2] = itemStates[i];
                row++;
            }
        }
        // Keeps the rows inside the 480 px panel: 5 rows are 80 px apart and 3 rows 120 px apart.
        rowSpacing = 480 / (visible + 1);
        // Opens on row 0. The row centres, spaced by rowSpacing from 80 + rowSpacing, stay centred
        // on y = 320.
        MenuController.showMenu(MainCanvas.strings, slotFrames, null, (short)-1, (short)180, (short)320, 0, itemRows.length, 3, 0, 1, 316, rowSpacing);
    }

    /**
     * Runs one frame of input and animation for the current state. Then, for every state, it moves
     * the effects, steps the fly-by, updates the highlight blink and handles tutorial overlay
     * input.
     */
    public static void updateScreen() {
        switch (MainCanvas.state) {
            case 58:
                // While the pointer is held, the carousel follows it, offset by the distance from
                // where the touch began.
                if (MainCanvas.wasPointerInRect(0, 0, 360, 560, false, true)) {
                    LevelScreen.dragging = true;
                    LevelScreen.dragOffset = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0];
                } else {
                    // On release, a drag beyond 120 px turns the carousel by one of its 7 cards
                    // and shifts the offset by 360, so the new card continues from where the drag
                    // left off: -150 becomes 210.
                    if (LevelScreen.dragging) {
                        if (LevelScreen.dragOffset < -120) {
                            LevelScreen.carouselIndex = (LevelScreen.carouselIndex + 7 + 1) % 7;
                            LevelScreen.dragOffset += 360;
                        } else if (LevelScreen.dragOffset > 120) {
                            LevelScreen.carouselIndex = (LevelScreen.carouselIndex + 7 - 1) % 7;
                            LevelScreen.dragOffset = -(360 - LevelScreen.dragOffset);
                        }
                    }
                    LevelScreen.dragging = false;
                    // Each frame the offset moves halfway to 0 plus one: 210 goes 104, 51, 25, 12,
                    // 5, 2, 0, and -150 goes -74, -36, -17, -8, -3, -1, 0.
                    if (LevelScreen.dragOffset < 0) {
                        LevelScreen.dragOffset += -LevelScreen.dragOffset / 2 + 1;
                    }
                    if (LevelScreen.dragOffset > 0) {
                        LevelScreen.dragOffset -= (LevelScreen.dragOffset >> 1) + 1;
                    }
                }
                if (LevelScreen.dragging == false) {
                    // Keys act only when no drag is under way, and a key turn starts the new card
                    // a full 360 px to the side. Adding 7 before the modulo keeps the index
                    // non-negative.
                    if (MainCanvas.consumeKey((byte)2, true) || MainCanvas.consumeKey((byte)14, true)) {
                        LevelScreen.carouselIndex = (LevelScreen.carouselIndex + 7 - 1) % 7;
                        LevelScreen.dragOffset = -360;
                        break;
                    } else {
                        if (MainCanvas.consumeKey((byte)3, true) || MainCanvas.consumeKey((byte)16, true)) {
                            LevelScreen.carouselIndex = (LevelScreen.carouselIndex + 7 + 1) % 7;
                            LevelScreen.dragOffset = 360;
                            break;
                        } else if (MainCanvas.consumeKey((byte)6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                            MainCanvas.requestState(MainCanvas.previousState);
                            confirmPressed = true;
                            break;
                        }
                    }
                }
                break;
            case 57:
                // Counts every frame of state 57; steps 0 and 2 time out above 6008.
                phaseTicks++;
                if (minigamePhase == 0) {
                    // The prompt repeats its alert once more than 3000 ms have passed since the
                    // last one.
                    if (MainCanvas.nowMillis - lastCheckMillis > 3000L) {
                        SoundManager.stopAll();
                        SoundManager.play((byte)3, false, 0);
                        MainCanvas.vibrate2(500);
                        lastCheckMillis = MainCanvas.nowMillis;
                    }
                    if (phaseTicks > 6008 || MainCanvas.consumeKey((byte)6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                        minigameActive = false;
                        SoundManager.stopAll();
                        SoundManager.play((byte)1, true, 0);
                        MainCanvas.requestState(52);
                        minigameActive = false;
                    }
                    // Any confirm input takes the prompt: the alert stops, the tick count restarts
                    // and a random intro text slides in.
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        break;
                    }
                    SoundManager.stopAll();
                    phaseTicks = 0;
                    minigamePhase = 1;
                    randomIndex = MainCanvas.randomInt(3);
                    slideInOffset = 240;
                    charProgress = 0;
                    break;
                }
                if (minigamePhase == 1) {
                    // A confirm press first ends the slide-in, then reveals the whole text, and
                    // only a third press moves on. Steps 3 to 6 follow the same order.
                    if (MainCanvas.consumeKey((byte)5, true) || MainCanvas.consumeKey((byte)15, true) || MainCanvas.consumeKey((byte)4, true) || MainCanvas.wasSoftKeyPressed(0)) {
                        if (slideInOffset > 0) {
                            slideInOffset = 0;
                        } else if (charProgress < MainCanvas.strings[textFrames[randomIndex][0]].length()) {
                            charProgress = MainCanvas.strings[textFrames[randomIndex][0]].length();
                        } else {
                            minigamePhase = 2;
                            randomIndex = MainCanvas.randomInt(3);
                            charProgress = 0;
                            // Row 0 declines and row 1 accepts; render draws their labels at y 400
                            // and 480.
                            MenuController.showMenu(MainCanvas.strings, LevelScreen.confirmFrames, null, (short)-1, (short)180, (short)400, 0, 2, 3, 0, 0, 316, 80);
                        }
                    }
                    if (!MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                        break;
                    }
                    minigamePhase = 4;
                    randomIndex = 4;
                    charProgress = 0;
                    break;
                }
                if (minigamePhase == 2) {
                    boolean accepted = false;
                    boolean declined = false;
                    // A timeout or a back input counts as a decline.
                    if (phaseTicks <= 6008 && !MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                        MenuController.update();
                        if (MenuController.selected) {
                            if (MenuController.selectedIndex == 0) {
                                declined = true;
                            } else if (MenuController.selectedIndex == 1) {
                                accepted = true;
                            }
                            MenuController.selected = false;
                        }
                    } else {
                        declined = true;
                    }
                    if (accepted) {
                        minigamePhase = 3;
                        randomIndex = 3;
                        charProgress = 0;
                    }
                    if (declined) {
                        minigamePhase = 4;
                        randomIndex = 4;
                        charProgress = 0;
                    }
                    break;
                }
                if (minigamePhase == 3) {
                    // The fee leaves coins 75 per frame until less than 75 remains, which is then
                    // taken at once, so a fee of 180 drains as 75, 75, 30.
                    if (penaltyAmount > 0) {
                        if (penaltyAmount < 75) {
                            coins -= penaltyAmount;
                            penaltyAmount = 0;
                        } else {
                            penaltyAmount -= 75;
                            coins -= 75;
                        }
                    }
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        break;
                    }
                    if (slideInOffset > 0) {
                        slideInOffset = 0;
                        break;
                    }
                    if (charProgress < MainCanvas.strings[textFrames[randomIndex][0]].length()) {
                        charProgress = MainCanvas.strings[textFrames[randomIndex][0]].length();
                        break;
                    }
                    // Whatever fee is still undrained when the player confirms is taken here, so
                    // the total charge equals the fee either way.
                    coins -= penaltyAmount;
                    RecordStore.save("MGCCPLY", 0);
                    // Mode 2, world 0 and pickedOption tell ResultScreen which level to play.
                    // returnFromGame keeps the next entry into state 51 from rolling another
                    // offer.
                    ResultScreen.gameMode = 2;
                    ResultScreen.worldIndex = 0;
                    ResultScreen.levelIndex = pickedOption;
                    MainCanvas.requestState(101);
                    returnFromGame = true;
                    break;
                }
                if (minigamePhase == 4) {
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        break;
                    }
                    if (slideInOffset > 0) {
                        slideInOffset = 0;
                        break;
                    }
                    if (charProgress < MainCanvas.strings[textFrames[randomIndex][0]].length()) {
                        charProgress = MainCanvas.strings[textFrames[randomIndex][0]].length();
                        break;
                    }
                    minigameActive = false;
                    SoundManager.play((byte)1, true, 0);
                    MainCanvas.requestState(52);
                    break;
                }
                if (minigamePhase == 5) {
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        break;
                    }
                    if (slideInOffset > 0) {
                        slideInOffset = 0;
                        break;
                    }
                    if (charProgress < MainCanvas.strings[textFrames[randomIndex][0]].length()) {
                        charProgress = MainCanvas.strings[textFrames[randomIndex][0]].length();
                        break;
                    }
                    // Pays twice the fee, then queues 15, 16 or 17 for the first of scoreTargets
                    // 0, 1 and 2 that coins reach, and none if coins are below all three.
                    coins += bonusPending;
                    bonusPending = 0;
                    minigameActive = false;
                    if (coins >= LevelScreen.scoreTargets[0]) {
                        MainCanvas.queueLevel(15);
                    } else if (coins >= LevelScreen.scoreTargets[1]) {
                        MainCanvas.queueLevel(16);
                    } else if (coins >= LevelScreen.scoreTargets[2]) {
                        MainCanvas.queueLevel(17);
                    }
                    SoundManager.play((byte)1, true, 0);
                    MainCanvas.requestState(52);
                    break;
                }
                if (minigamePhase == 6 && (MainCanvas.consumeKey((byte)5, true) || MainCanvas.consumeKey((byte)15, true) || MainCanvas.consumeKey((byte)4, true) || MainCanvas.wasSoftKeyPressed(0))) {
                    if (slideInOffset > 0) {
                        slideInOffset = 0;
                        break;
                    }
                    if (charProgress < MainCanvas.strings[textFrames[randomIndex][0]].length()) {
                        charProgress = MainCanvas.strings[textFrames[randomIndex][0]].length();
                        break;
                    }
                    minigameActive = false;
                    SoundManager.play((byte)1, true, 0);
                    MainCanvas.requestState(52);
                }
                break;
            case 56:
                // Input waits until this step's tutorial page is acknowledged and the panel has
                // opened. While a depth slide is running, the frame only eases slideOffset toward
                // 0.
                if (!screenDone[currentStep] && slideInOffset <= 0) {
                    boolean confirm = false;
                    if (slideOffset < 0) {
                        slideOffset += -slideOffset / 2 + 1;
                    } else if (slideOffset > 0) {
                        slideOffset -= (slideOffset >> 1) + 1;
                    } else {
                        // Keys 14, 2 and 6 and soft key 1 step out. From the world list they go to
                        // the hub; from the selector they go back to the world list, which slides
                        // in from -360.
                        if (!MainCanvas.consumeKey((byte)14, true) && !MainCanvas.consumeKey((byte)2, true) && !MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                            if (menuDepth == 0) {
                                MenuController.update();
                                if (MenuController.moved) {
                                    choiceSelections[menuDepth] = MenuController.selectedIndex;
                                }
                                if (MenuController.selected) {
                                    confirm = true;
                                    MenuController.selected = false;
                                }
                            } else if (menuDepth == 1) {
                                selector.update();
                                choiceSelections[menuDepth] = selector.selectedIndex;
                                if (selector.selected) {
                                    confirm = true;
                                    selector.selected = false;
                                }
                            }
                        } else if (menuDepth == 0) {
                            MainCanvas.requestState(52);
                        } else {
                            slideOffset = -360;
                            prevDepth = menuDepth;
                            setupStage(--menuDepth);
                        }
                        // A confirmed world row opens its selector only when choiceStates marks it
                        // 0. The row number becomes ResultScreen.worldIndex, and the new depth
                        // slides in from +360.
                        if (confirm) {
                            if (menuDepth <= 0) {
                                if (choiceStates[menuDepth][MenuController.selectedIndex] == 0) {
                                    slideOffset = 360;
                                    prevDepth = menuDepth;
                                    if (menuDepth == 0) {
                                        ResultScreen.worldIndex = MenuController.selectedIndex;
                                    }
                                    menuDepth++;
                                    MenuController.selectedIndex = 0;
                                    setupStage(menuDepth);
                                }
                            } else {
                                // At the selector depth, the highlighted entry becomes the level
                                // and gameplay starts in mode 0.
                                ResultScreen.levelIndex = choiceSelections[menuDepth];
                                MenuController.selectedIndex = 0;
                                ResultScreen.gameMode = 0;
                                MainCanvas.requestState(101);
                            }
                        }
                    }
                }
                LevelScreen.updateTimers();
                break;
            case 55:
                if (!screenDone[currentStep]) {
                    // List mode: ease slideOffset back toward 0 after a cancelled confirmation,
                    // then read the item menu.
                    if (!actionPending && slideInOffset <= 0) {
                        boolean commit = false;
                        if (slideOffset < 0) {
                            slideOffset += -slideOffset / 2 + 1;
                        }
                        if (!MainCanvas.consumeKey((byte)6, true) && !MainCanvas.consumeKey((byte)14, true) && !MainCanvas.consumeKey((byte)2, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                            MenuController.update();
                            if (MenuController.moved) selectedItemRow = MenuController.selectedIndex;
                            if (MenuController.selected) {
                                commit = true;
                                MenuController.selected = false;
                            }
                        } else {
                            MainCanvas.requestState(52);
                        }
                        if (commit) {
                            // Builds the confirmation text. An item for sale gets its name,
                            // strings[0], then either its price line or strings[99] when coins
                            // fall short; a bought item gets only strings[100].
                            actionPending = true;
                            if (itemRows[selectedItemRow][2] == 0) {
                                pendingMessage = new String[]{MainCanvas.strings[87 + itemRows[selectedItemRow][0]], MainCanvas.strings[0], null};
                                if (coins >= itemRows[selectedItemRow][1]) {
                                    // The price, followed by $, replaces the first X in
                                    // strings[98]. That string must contain an X, because indexOf
                                    // returns -1 otherwise and substring then throws.
                                    int idx = MainCanvas.strings[98].indexOf("X");
                                    String head = MainCanvas.strings[98].substring(0, idx);
                                    String tail = MainCanvas.strings[98].substring(idx + 1, MainCanvas.strings[98].length());
                                    pendingMessage[2] = new StringBuffer().append(head).append(itemRows[selectedItemRow][1]).append("$").append(tail).toString();
                                } else {
                                    pendingMessage[2] = MainCanvas.strings[99];
                                }
                            } else {
                                pendingMessage = new String[]{MainCanvas.strings[100]};
                            }
                            // TextRenderer.lineCount comes from this layout call, so it must run
                            // before priceBaseY is derived from it.
                            TextRenderer.layout(pendingMessage, 294, 0);
                            priceRowHeight = (short)TextRenderer.lineHeights[MainCanvas.useLargeFont ? 1 : 0];
                            priceBaseY = (short)(440 - priceRowHeight + ((TextRenderer.lineCount - 1) * priceRowHeight >> 1));
                            priceCursor = 0;
                            MenuController.showMenu(MainCanvas.strings, cursorFrames, null, (short)-1, (short)180, (short)(priceBaseY + (priceRowHeight >> 1)), 0, cursorFrames.length, 3, 0, 1, 316, priceRowHeight);
                        }
                    } else if (actionPending && slideInOffset <= 0) {
                        boolean commit = false;
                        boolean reselect = false;
                        // Detail mode slides the panels left to -360: from 0 the offset goes -181,
                        // -271, -316, -339, -350, -356, -359, -360.
                        if (slideOffset > -360) {
                            slideOffset -= (360 + slideOffset) / 2 + 1;
                        }
                        // The yes/no menu is read only while the item is for sale and affordable;
                        // otherwise only a back input leaves the panel.
                        if (!MainCanvas.consumeKey((byte)14, true) && !MainCanvas.consumeKey((byte)2, true) && !MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                            if (itemRows[selectedItemRow][2] == 0 && coins >= itemRows[selectedItemRow][1]) {
                                MenuController.update();
                                if (MenuController.moved) priceCursor = MenuController.selectedIndex;
                                if (MenuController.selected) {
                                    reselect = MenuController.selectedIndex == 0;
                                    commit = MenuController.selectedIndex == 1;
                                    MenuController.selected = false;
                                }
                            }
                        } else {
                            reselect = true;
                        }
                        // A purchase takes the price, marks the item bought in both itemStates and
                        // itemRows, sets extraSlots for items 4 to 7, saves and rebuilds the list.
                        if (commit && MenuController.selectedIndex == 1 && itemRows[selectedItemRow][2] == 0 && coins >= itemRows[selectedItemRow][1]) {
                            coins -= itemRows[selectedItemRow][1];
                            itemStates[itemRows[selectedItemRow][0]] = 1;
                            itemRows[selectedItemRow][2] = 1;
                            if (itemRows[selectedItemRow][0] >= 4) {
                                extraSlots = itemRows[selectedItemRow][0] - 4 + 1;
                            }
                            RecordStore.save("MGCCPLY", 0);
                            reselect = true;
                        }
                        if (reselect) {
                            actionPending = false;
                            layoutMenu();
                        }
                    }
                }
                LevelScreen.updateTimers();
                break;
            case 54:
                if (!screenDone[currentStep]) {
                    // List mode of the slot screen: ease back toward 0, read the four-row menu and
                    // track focus.
                    if (!actionPending && slideInOffset <= 0) {
                        boolean confirm = false;
                        if (slideOffset < 0) {
                            slideOffset += (-slideOffset >> 1) + 1;
                        }
                        if (!MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                            MenuController.update();
                            if (MenuController.moved) focusSlot = MenuController.selectedIndex;
                            if (MenuController.selected) {
                                MenuController.selected = false;
                                confirm = true;
                            }
                        } else {
                            MainCanvas.requestState(52);
                            screenDone[currentStep] = false;
                        }
                        // worldIndex is the 1-based slot number, and levelIndex its resume level,
                        // which may be -1.
                        if (confirm) {
                            ResultScreen.worldIndex = MenuController.selectedIndex + 1;
                            ResultScreen.levelIndex = slotLevels[ResultScreen.worldIndex - 1];
                            focusSlot = MenuController.selectedIndex;
                            actionPending = true;
                            // Text is picked in order: a locked slot; a resumable level, shown
                            // 1-based between dashes unless strings[101] starts beyond Latin-1; an
                            // affordable unlock, its price put in place of X in strings[70]; an
                            // unaffordable unlock; or a slot in progress with nothing to resume.
                            if (slotStates[focusSlot] == -1) {
                                pendingMessage = new String[]{MainCanvas.strings[72]};
                            } else if (slotLevels[focusSlot] >= 0) {
                                String prefix = "-";
                                if (MainCanvas.strings[101].charAt(0) > '\u00ff') prefix = "";
                                pendingMessage = new String[]{MainCanvas.strings[177], new StringBuffer().append(prefix).append(MainCanvas.strings[101]).append(" ").append(slotLevels[focusSlot] + 1).append(prefix).toString()};
                            } else if (coins >= levelCosts[focusSlot] && slotStates[focusSlot] == 0) {
                                int idx = MainCanvas.strings[70].indexOf("X");
                                String head = MainCanvas.strings[70].substring(0, idx);
                                String tail = MainCanvas.strings[70].substring(idx + 1, MainCanvas.strings[70].length());
                                pendingMessage = new String[]{new StringBuffer().append(head).append(levelCosts[focusSlot]).append("$").append(tail).toString()};
                            } else if (coins < levelCosts[focusSlot] && slotStates[focusSlot] == 0) {
                                pendingMessage = new String[]{MainCanvas.strings[69]};
                            } else {
                                pendingMessage = new String[]{MainCanvas.strings[71]};
                            }
                            TextRenderer.layout(pendingMessage, 294, 0);
                            itemHeight = (short)TextRenderer.lineHeights[MainCanvas.useLargeFont ? 1 : 0];
                            // Same placement rule as priceBaseY: the two rows start below the text
                            // laid out just above.
                            bannerX = (short)(440 - itemHeight + ((TextRenderer.lineCount - 1) * itemHeight >> 1));
                            selectedRow = 0;
                            MenuController.showMenu(MainCanvas.strings, slotLevels[focusSlot] >= 0 ? arrowFrames : cursorFrames, null, (short)-1, (short)180, bannerX, selectedRow, 2, 3, 0, 1, 316, itemHeight);
                        }
                    } else if (actionPending && slideInOffset <= 0) {
                        boolean confirm = false;
                        boolean cancel = false;
                        if (slideOffset > -360) {
                            slideOffset -= (360 + slideOffset >> 1) + 1;
                        }
                        if (!MainCanvas.consumeKey((byte)14, true) && !MainCanvas.consumeKey((byte)2, true) && !MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                            // The menu is read when the slot can be started, resumed, or already
                            // has progress; a locked or unaffordable slot accepts only back.
                            if (slotStates[focusSlot] == 0 && coins >= levelCosts[focusSlot] || slotStates[focusSlot] == 0 && slotLevels[focusSlot] >= 0 || slotStates[focusSlot] > 0) {
                                MenuController.update();
                                if (MenuController.moved) selectedRow = MenuController.selectedIndex;
                                if (MenuController.selected) {
                                    // With a level to resume, row 1 restarts at level 0 with
                                    // ResultScreen reset, and row 0 resumes. Otherwise row 0
                                    // starts at level 0 and row 1 cancels.
                                    if (slotLevels[focusSlot] >= 0) {
                                        if (MenuController.selectedIndex == 1) {
                                            slotLevels[focusSlot] = 0;
                                            ResultScreen.resetLevel();
                                            ResultScreen.resetStats();
                                        }
                                        ResultScreen.levelIndex = slotLevels[focusSlot];
                                        confirm = true;
                                    } else if (MenuController.selectedIndex == 0) {
                                        confirm = true;
                                        slotLevels[focusSlot] = 0;
                                        ResultScreen.resetLevel();
                                        ResultScreen.resetStats();
                                    } else {
                                        cancel = true;
                                    }
                                    MenuController.selected = false;
                                }
                            }
                        } else {
                            cancel = true;
                        }
                        // A state-0 slot is charged levelCosts whenever coins cover it. Then every
                        // slot that is not locked is saved and gameplay starts in mode 1.
                        if (confirm) {
                            if (slotStates[focusSlot] == 0 && coins >= levelCosts[focusSlot]) {
                                coins -= levelCosts[focusSlot];
                                RecordStore.save("MGCCPLY", 0);
                                ResultScreen.gameMode = 1;
                                MainCanvas.requestState(101);
                            }
                            if (slotStates[focusSlot] != -1) {
                                RecordStore.save("MGCCPLY", 0);
                                ResultScreen.gameMode = 1;
                                MainCanvas.requestState(101);
                            }
                        }
                        // Cancel returns to the list with the same slot focused.
                        if (cancel) {
                            actionPending = false;
                            MenuController.showMenu(MainCanvas.strings, blankFrames, null, (short)-1, (short)180, (short)320, focusSlot, 4, 3, 0, 1, 316, 96);
                        }
                    }
                }
                LevelScreen.updateTimers();
                break;
            case 53:
                if (!screenDone[currentStep]) {
                    // A touch in the top half picks the page under it: pointerX / 120 gives column
                    // 0, 1 or 2.
                    if (MainCanvas.wasPointerInRect(0, 0, 360, 320, false, true)) {
                        slotIndex = MainCanvas.pointerX[0] / 120;
                    }
                    // Keys 5, 4, 3 and 15 and soft key 0 go to the next page, and key 2 to the
                    // previous one. Adding pageCount keeps the modulo positive, so page 0 steps
                    // back to 2.
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.consumeKey((byte)3, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        if (MainCanvas.consumeKey((byte)2, true)) {
                            slotIndex = (slotIndex - 1 + pageCount) % pageCount;
                        } else if (MainCanvas.consumeKey((byte)6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                            MainCanvas.requestState(52);
                            screenDone[currentStep] = false;
                        }
                    } else {
                        slotIndex = (slotIndex + 1 + pageCount) % pageCount;
                    }
                }
                LevelScreen.updateTimers();
                break;
            case 52:
                frameCounter++;
                // With the options menu open, all hub input goes to MenuController, and back just
                // closes it.
                if (selectionActive) {
                    if (!MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1)) {
                        MenuController.update();
                        if (MenuController.selected) {
                            // Row 0 closes the menu and row 1 opens the carousel. The last row
                            // leaves for state 5 after adding this session's time to savedMillis
                            // and saving.
                            if (MenuController.selectedIndex == 0) {
                                selectionActive = false;
                            } else if (MenuController.selectedIndex == 1) {
                                MainCanvas.requestState(58);
                                selectionActive = false;
                            } else if (MenuController.selectedIndex == itemCount - 1) {
                                MainCanvas.requestState(5);
                                sessionMillis = System.currentTimeMillis() - startMillis;
                                playMillis = savedMillis + sessionMillis;
                                savedMillis += sessionMillis;
                                RecordStore.save("MGCCPLY", 0);
                            }
                            MenuController.selected = false;
                        } else if (MenuController.cancelled) {
                            if (MenuController.selectedIndex == 2) {
                                SoundManager.soundOn = MenuController.choiceIndexes[2] == 0;
                                SoundManager.soundOn = MenuController.choiceIndexes[MenuController.selectedIndex] != 0;
                                SoundManager.soundIndex = MenuController.choiceIndexes[MenuController.selectedIndex];
                                SoundManager.stopAll();
                                if (SoundManager.soundOn) {
                                    SoundManager.play((byte)1, true, 250);
                                }
                            } else if (MainCanvas.vibrateSupported && MenuController.selectedIndex == itemCount - 2) {
                                MainCanvas.vibrateEnabled = MenuController.choiceIndexes[itemCount - 2] == 0;
                                if (MainCanvas.vibrateEnabled) {
                                    MainCanvas.vibrate2(150);
                                }
                            }
                        }
                    } else {
                        selectionActive = false;
                    }
                } else if (!screenDone[currentStep]) {
                    // holdFrames measures how long the current touch has been down.
                    if (menuHeld) {
                        holdFrames++;
                    }
                    // Confirm inputs open the focused item's screen. Back inputs, or a pending
                    // confirmPressed, open the options menu; anything else is treated as a touch
                    // on the scene.
                    if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.wasSoftKeyPressed(0)) {
                        if (!MainCanvas.consumeKey((byte)6, true) && !MainCanvas.wasSoftKeyPressed(1) && !confirmPressed) {
                            // ignore touches that fall on the soft key corners
                            if (!panelMoving && (MainCanvas.pointerX[0] >= MainCanvas.softKeyWidth || MainCanvas.pointerY[0] <= 640 - MainCanvas.softKeyHeight || MainCanvas.pointerStartX[0] >= MainCanvas.softKeyWidth
                                    || MainCanvas.pointerStartY[0] <= 640 - MainCanvas.softKeyHeight) && (MainCanvas.pointerX[0] <= 360 - MainCanvas.softKeyWidth || MainCanvas.pointerY[0] <= 640 - MainCanvas.softKeyHeight
                                    || MainCanvas.pointerStartX[0] <= 360 - MainCanvas.softKeyWidth || MainCanvas.pointerStartY[0] <= 640 - MainCanvas.softKeyHeight)) {
                                // Each rectangle is a frame's size (frameData columns 3 and 4)
                                // placed at the origin minus the frame's anchor (columns 5 and 6).
                                // Items are checked in the order 3, 2, 0, 1, so the earlier match
                                // wins where rectangles overlap. Item 1 spans from frame 11's
                                // corner to frame 12's far corner.
                                if (MainCanvas.wasPointerInRect(originX - SpriteSheet.frameData[14][5], originY - SpriteSheet.frameData[14][6], originX - SpriteSheet.frameData[14][5] + SpriteSheet.frameData[14][3], originY - SpriteSheet.frameData[14][6] + SpriteSheet.frameData[14][4], false, true)) {
                                    // The first item touched is remembered, later items update
                                    // lastSelection, and focus follows the finger.
                                    if (!menuHeld) {
                                        firstSelection = 3;
                                        lastSelection = 3;
                                        menuHeld = true;
                                    }
                                    if (hoverIndex != 3) {
                                        hoverIndex = 3;
                                        lastSelection = 3;
                                    }
                                    selectedItem = 3;
                                } else if (MainCanvas.wasPointerInRect(originX - SpriteSheet.frameData[13][5], originY - SpriteSheet.frameData[13][6], originX - SpriteSheet.frameData[13][5] + SpriteSheet.frameData[13][3], originY - SpriteSheet.frameData[13][6] + SpriteSheet.frameData[13][4], false, true)) {
                                    if (!menuHeld) {
                                        firstSelection = 2;
                                        lastSelection = 2;
                                        menuHeld = true;
                                    }
                                    if (hoverIndex != 2) {
                                        hoverIndex = 2;
                                        lastSelection = 2;
                                    }
                                    selectedItem = 2;
                                } else if (MainCanvas.wasPointerInRect(originX - SpriteSheet.frameData[10][5], originY - SpriteSheet.frameData[10][6], originX - SpriteSheet.frameData[10][5] + SpriteSheet.frameData[10][3], originY - SpriteSheet.frameData[10][6] + SpriteSheet.frameData[10][4], false, true)) {
                                    if (!menuHeld) {
                                        firstSelection = 0;
                                        lastSelection = 0;
                                        menuHeld = true;
                                    }
                                    if (hoverIndex != 0) {
                                        hoverIndex = 0;
                                        lastSelection = 0;
                                    }
                                    selectedItem = 0;
                                } else if (MainCanvas.wasPointerInRect(originX - SpriteSheet.frameData[11][5], originY - SpriteSheet.frameData[11][6], originX - SpriteSheet.frameData[12][5] + SpriteSheet.frameData[12][3], originY - SpriteSheet.frameData[12][6] + SpriteSheet.frameData[12][4], false, true)) {
                                    if (!menuHeld) {
                                        firstSelection = 1;
                                        lastSelection = 1;
                                        menuHeld = true;
                                    }
                                    if (hoverIndex != 1) {
                                        hoverIndex = 1;
                                        lastSelection = 1;
                                    }
                                    selectedItem = 1;
                                }
                            }
                        } else {
                            // Three fixed rows, the exit row, and a vibration row when supported
                            // give 4 or 5 rows, placed 480 / (rows + 1) apart: 96 or 80 px.
                            itemCount = 3;
                            ++itemCount;
                            if (MainCanvas.vibrateSupported) {
                                ++itemCount;
                            }
                            short[][] itemTexts = new short[itemCount][];
                            short[] frameIndices = new short[itemCount];
                            itemCount = 0;
                            itemTexts[itemCount] = itemFrames[0];
                            frameIndices[itemCount] = itemIndexMap[0];
                            ++itemCount;
                            itemTexts[itemCount] = itemFrames[1];
                            frameIndices[itemCount] = itemIndexMap[1];
                            ++itemCount;
                            itemTexts[itemCount] = itemFrames[2];
                            frameIndices[itemCount] = itemIndexMap[2];
                            ++itemCount;
                            if (MainCanvas.vibrateSupported) {
                                itemTexts[itemCount] = itemFrames[3];
                                frameIndices[itemCount] = itemIndexMap[3];
                                ++itemCount;
                            }
                            itemTexts[itemCount] = itemFrames[4];
                            frameIndices[itemCount] = itemIndexMap[4];
                            ++itemCount;
                            int rowH = 480 / (itemCount + 1);
                            MenuController.showMenu(MainCanvas.strings, itemTexts, frameIndices, (short)-1, (short)180, (short)320, 0, itemCount, 3, 0, 0, 316, rowH);
                            // Row 2 opens on the current sound setting, and the vibration row,
                            // second from last, on 0 when vibration is enabled.
                            MenuController.setChoice(2, SoundManager.soundIndex);
                            if (MainCanvas.vibrateSupported) {
                                MenuController.setChoice(itemCount - 2, MainCanvas.vibrateEnabled ? 0 : 1);
                            }
                            confirmPressed = false;
                            // Render shifts the options highlight by slideOffset, so it is reset
                            // before the menu shows.
                            slideOffset = 0;
                            selectionActive = true;
                        }
                    } else if (selectedItem == 1) {
                        MainCanvas.requestState(54);
                    } else if (selectedItem == 0) {
                        MainCanvas.requestState(53);
                    } else if (selectedItem == 3) {
                        MainCanvas.requestState(55);
                    } else {
                        MainCanvas.requestState(56);
                    }
                    // On release, a tap opens the focused item only if it began and ended on the
                    // same item and lasted fewer frames than targetFps; a drag across items only
                    // moves focus.
                    if (!MainCanvas.wasPointerTapped(false, true) && menuHeld) {
                        if (firstSelection == lastSelection && holdFrames < MainCanvas.targetFps) {
                            if (selectedItem == 1) {
                                MainCanvas.requestState(54);
                            } else if (selectedItem == 0) {
                                MainCanvas.requestState(53);
                            } else if (selectedItem == 3) {
                                MainCanvas.requestState(55);
                            } else {
                                MainCanvas.requestState(56);
                            }
                        }
                        menuHeld = false;
                        holdFrames = 0;
                    }
                    // Keys 18, 1, 16 and 3 step focus back, and 12, 0, 14 and 2 forward, wrapping
                    // over the four items; adding 4 before the modulo avoids a negative result.
                    if (MainCanvas.consumeKey((byte)18, true) || MainCanvas.consumeKey((byte)1, true) || MainCanvas.consumeKey((byte)16, true) || MainCanvas.consumeKey((byte)3, true)) {
                        selectedItem = (byte)((selectedItem + 4 - 1) % 4);
                        frameCounter = 0;
                    } else if (MainCanvas.consumeKey((byte)12, true) || MainCanvas.consumeKey((byte)0, true) || MainCanvas.consumeKey((byte)14, true) || MainCanvas.consumeKey((byte)2, true)) {
                        selectedItem = (byte)((selectedItem + 1) % 4);
                        frameCounter = 0;
                    }
                }
                LevelScreen.updateTimers();
                break;
            default:
                break;
        }
        // The rest of the method runs for every state after its own handling.
        updateEffects();
        LevelScreen.updateTimers();
        // The fly-by sways by a quarter of frame 35's width sideways and half of it vertically.
        // The sine product is shifted right by 16, and over the 512-entry table the sideways swing
        // repeats every 16 frames and the vertical one every 32.
        wobbleX = (SpriteSheet.frameData[35][3] >> 2) * SpriteSheet.sinTable[(MainCanvas.frameIndex << 5) % 512] >> 16;
        wobbleY = (SpriteSheet.frameData[35][3] >> 1) * SpriteSheet.sinTable[(MainCanvas.frameIndex << 4) % 512] >> 16;
        // The fly-by steps only on even frames.
        if (MainCanvas.frameIndex % 2 == 0) {
            switch (flyStage) {
                case 0:
                    // Step 0 closes the 360 by 180 offset at 6 and 3 px per step, so both reach 0
                    // after 60 steps.
                    if (flyPositions[0] > 0) {
                        flyPositions[0] -= 6;
                    } else {
                        flyPositions[0] = 0;
                    }
                    if (flyPositions[1] > 0) {
                        flyPositions[1] -= 3;
                    } else {
                        flyPositions[1] = 0;
                    }
                    if (flyPositions[0] == 0 && flyPositions[1] == 0) flyStage = 1;
                    break;
                case 1:
                    // Step 1 grows the beam 9 px per step until it reaches ballHeight below the
                    // ball's top, then snaps to that length.
                    if (shadowHeight < ballY - (flyPositions[3] + wobbleY) + ballHeight) {
                        shadowHeight += 9;
                    } else {
                        shadowHeight = ballY - (flyPositions[3] + wobbleY) + ballHeight;
                        flyStage = 2;
                    }
                    break;
                case 2:
                    // Step 2 keeps the beam fitted to the moving ball while frame 34 rises from
                    // the ball, 3 px per step, until it passes the anchor.
                    shadowHeight = ballY - (flyPositions[3] + wobbleY) + ballHeight;
                    shadowY = ballY - shadowOffset + (SpriteSheet.frameData[34][4] >> 1);
                    shadowOffset += 3;
                    if (shadowY < flyPositions[3] + wobbleY) flyStage = 3;
                    break;
                case 3:
                    // Step 3 shrinks the beam 15 px per step.
                    if (shadowHeight > 0) {
                        shadowHeight -= 15;
                    } else {
                        shadowHeight = 0;
                        flyStage = 4;
                    }
                    break;
                case 4:
                    // Step 4 moves to (-360, 180), since -flyBase << 1 is (-180) << 1. When both
                    // are reached, the fly-by goes idle and queues 18.
                    if (flyPositions[0] > -flyBase << 1) {
                        flyPositions[0] -= 6;
                    } else {
                        flyPositions[0] = -flyBase << 1;
                    }
                    if (flyPositions[1] < flyBase) {
                        flyPositions[1] += 3;
                    } else {
                        flyPositions[1] = flyBase;
                    }
                    if (flyPositions[0] == -flyBase << 1 && flyPositions[1] == flyBase) {
                        flyStage = -1;
                        MainCanvas.queueLevel(18);
                    }
                    break;
                default:
                    break;
            }
        }
        // Timed extras: kind 1 every 5000 frames and kind 2 every 10000, both starting at x =
        // 99840 / 256 = 390, just past the right edge; the fly-by restarts every 2000 frames.
        if (MainCanvas.frameIndex % 5000 == 0) {
            spawnEffect(99840, MainCanvas.randomInt(320) << 8, -360, 38, 1);
        }
        if (MainCanvas.frameIndex % 10000 == 0) {
            spawnEffect(99840, MainCanvas.randomInt(320) << 8, -180, 39, 2);
        }
        if (MainCanvas.frameIndex % 2000 == 0) {
            resetPlane();
        }
        // With puzzleSolved set, keys 10, 19 and 17 trigger the same extras on demand; the fly-by
        // starts only while it is idle.
        if (LevelScreen.puzzleSolved) {
            if (MainCanvas.consumeKey((byte)10, true)) {
                spawnEffect(99840, MainCanvas.randomInt(320) << 8, -360, 38, 1);
            }
            if (MainCanvas.consumeKey((byte)19, true)) {
                spawnEffect(99840, MainCanvas.randomInt(320) << 8, -180, 39, 2);
            }
            if (MainCanvas.consumeKey((byte)17, true) && flyStage == -1) {
                resetPlane();
            }
        }
        if (blinkPhase == 0) {
            if (blinkTimer++ >= 9) {
                blinkPhase = 1;
            }
        } else if (blinkTimer-- <= 0) {
            blinkPhase = 0;
        }
        // Tutorial overlay input, handled only after its panel has opened and outside state 51.
        if (screenActive && screenDone[currentStep]) {
            lineCount = pageTextIds[currentStep].length;
            if (slideInOffset <= 0 && MainCanvas.state != 51) {
                // A confirm key, or a tap above the soft keys, completes the page's text, then
                // turns the page, then acknowledges the step. Back acknowledges the whole step at
                // once. Acknowledging saves, and acknowledging step 5 ends tutorial mode.
                if (!MainCanvas.consumeKey((byte)5, true) && !MainCanvas.consumeKey((byte)15, true) && !MainCanvas.consumeKey((byte)16, true) && !MainCanvas.consumeKey((byte)3, true) && !MainCanvas.consumeKey((byte)4, true) && !MainCanvas.wasPointerInRect(0, 0, 360, 640 - MainCanvas.softKeyHeight, true, false) && !MainCanvas.wasSoftKeyPressed(0)) {
                    if (MainCanvas.consumeKey((byte)6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                        screenDone[currentStep] = false;
                        RecordStore.save("MGCCPLY", 0);
                        if (currentStep == 5) {
                            screenActive = false;
                        }
                    }
                } else if (charProgress > 0) {
                    if (charProgress < MainCanvas.strings[pageTextIds[currentStep][itemPosition]].length()) {
                        charProgress = MainCanvas.strings[pageTextIds[currentStep][itemPosition]].length();
                    } else if (itemPosition < lineCount - 1) {
                        ++itemPosition;
                        charProgress = 0;
                    } else {
                        screenDone[currentStep] = false;
                        RecordStore.save("MGCCPLY", 0);
                        if (currentStep == 5) {
                            screenActive = false;
                        }
                    }
                }
            }
        }

    }

    /**
     * Starts the fly-by 360 px right of and 180 px above an anchor four ball heights over the
     * ball's top, with no beam.
     */
    private static void resetPlane() {
        flyBase = 180;
        flyPositions = new int[4];
        flyPositions[0] = flyBase << 1;
        flyPositions[1] = flyBase;
        flyPositions[2] = ballX + (SpriteSheet.frameData[33][3] >> 1);
        flyPositions[3] = ballY - (ballHeight << 2);
        flyStage = 0;
        shadowHeight = 0;
        shadowOffset = 0;
    }

    /**
     * Draws the current state, then the tutorial overlay when its step is pending, then the
     * options menu when open. The panel open animation and the typewriter advance here, not in
     * updateScreen.
     */
    public static void render(Canvas g) {
        int index;
        switch (MainCanvas.state) {
            default:
                break;
            case 58:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                LevelScreen.drawLanguageWheel(g);
                MainCanvas.setSoftKeys(-1, 7);
                break;
            case 57:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 180, 614, 3, -1);
                if (minigamePhase == 0) {
                    // Step 0 draws a translucent band that opens from its centre line at y = 320;
                    // with slideInOffset at 80 its height, 160 - 2 * 80, is 0.
                    g.setColor(-870169566);
                    if (slideInOffset > 0) {
                        g.fillRect(0, 240 + slideInOffset, 360, 160 - (slideInOffset << 1));
                        g.setAlpha(255);
                        for (index = 0; index < 3; ++index) {
                            // Render advances the open animation, three quarter-steps per frame.
                            slideInOffset -= (slideInOffset >> 2) + 1;
                        }
                    } else {
                        g.fillRect(0, 240, 360, 160);
                        g.setAlpha(255);
                        // The prompt text shows on 5 of every 10 frames.
                        if (MainCanvas.frameIndex % 10 < 5) {
                            TextRenderer.drawBlockIds(g, 1, MainCanvas.strings, new short[]{154}, 180, 320, 315, TextRenderer.lineHeights[1], 1, 2, -1, true);
                        }
                    }
                    MainCanvas.setSoftKeys(5, 7);
                    break;
                }
                if (slideInOffset > 0) {
                    g.setColor(-870169566);
                    g.fillRoundRect(22, 80 + slideInOffset, 316, 480 - (slideInOffset << 1), 40, 40);
                    g.setAlpha(255);
                    for (index = 0; index < 3; ++index) {
                        slideInOffset -= (slideInOffset >> 2) + 1;
                    }
                    break;
                }
                g.setColor(-870169566);
                g.fillRoundRect(22, 80, 316, 480, 40, 40);
                g.setAlpha(255);
                if (minigamePhase == 2) {
                    // Step 2 shows the level, fee and difficulty rows above the centre, then a
                    // pulsing 80 px highlight around y 400 or 480 over the chosen yes/no row.
                    int textY1 = 320 - TextRenderer.lineHeight(0) * 3;
                    TextRenderer.drawText(g, 0, MainCanvas.strings[101], 44, textY1, 6, -1);
                    TextRenderer.drawText(g, 0, new StringBuffer().append("").append(pickedOption + 1).toString(), 316, textY1, 10, -1);
                    int textY2 = 320 - (TextRenderer.lineHeight(0) << 1);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[162], 44, textY2, 6, -1);
                    TextRenderer.drawText(g, 0, new StringBuffer().append(penaltyAmount).append("$").toString(), 316, textY2, 10, -1);
                    int textY3 = 320 - TextRenderer.lineHeight(0);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[163], 44, textY3, 6, -1);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[66 - roundIndex], 316, textY3, 10, -1);
                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                    g.fillRect(22, 360 + MenuController.selectedIndex * 80, 316, 80);
                    g.setColor(-1);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[7], 180, 400, 3, -1);
                    TextRenderer.drawText(g, 0, MainCanvas.strings[6], 180, 480, 3, -1);
                } else {
                    // Other steps type out the chosen dialog text, using charProgress as the count
                    // of characters revealed.
                    TextRenderer.drawBlockIds(g, 0, MainCanvas.strings, textFrames[randomIndex], 180, 320, 294, TextRenderer.lineHeight(0), 17, 2, charProgress, charProgress == 0 || MainCanvas.slots[0] != -1);
                }
                if (minigamePhase == 5) {
                    TextRenderer.drawText(g, 0, new StringBuffer().append(bonusPending).append("$").toString(), 180, 560 - TextRenderer.lineHeight(0), 3, -1);
                }
                // Three characters are revealed per rendered frame.
                charProgress += 3;
                // drawPanel scales in the frame chosen by fadeFrame above the dialog.
                drawPanel(g, 180, 80);
                // The decline text offers no right soft key.
                if (minigamePhase == 4) {
                    MainCanvas.setSoftKeys(6, -1);
                    break;
                }
                MainCanvas.setSoftKeys(6, 7);
                break;
            case 56:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                // Only a screen whose tutorial page is acknowledged draws its content.
                if (screenDone[currentStep] == false) {
                    if (menuDepth == 0) {
                        TextRenderer.drawText(g, 1, MainCanvas.strings[menuTitleIds[selectedItem]], 180, 32, 3, -1);
                    } else {
                        TextRenderer.drawText(g, 1, choiceLabels[0][ResultScreen.worldIndex], 180, 32, 3, -1);
                    }
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 180, 614, 3, -1);
                    if (slideInOffset > 0) {
                        g.setColor(-870169566);
                        g.fillRoundRect(22, 80 + slideInOffset, 316, 480 - (slideInOffset << 1), 40, 40);
                        g.setColor(-1);
                        for (index = 0; index < 3; ++index) {
                            slideInOffset -= (slideInOffset >> 2) + 1;
                        }
                    } else if (slideOffset > 0) {
                        drawMenuItems(g, 0 + slideOffset, 0, menuDepth);
                        drawMenuItems(g, 0 + slideOffset - 360, 0, prevDepth);
                    } else if (slideOffset < 0) {
                        drawMenuItems(g, 0 + slideOffset, 0, menuDepth);
                        drawMenuItems(g, 0 + slideOffset + 360, 0, prevDepth);
                    } else {
                        drawMenuItems(g, 0, 0, menuDepth);
                    }
                }
                MainCanvas.setSoftKeys(6, 7);
                break;
            case 55:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                if (screenDone[currentStep] == false) {
                    TextRenderer.drawText(g, 1, MainCanvas.strings[menuTitleIds[selectedItem]], 180, 32, 3, -1);
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 180, 614, 3, -1);
                    if (slideInOffset > 0) {
                        g.setColor(-870169566);
                        g.fillRoundRect(22, 80 + slideInOffset, 316, 480 - (slideInOffset << 1), 40, 40);
                        g.setColor(-1);
                        for (index = 0; index < 3; ++index) {
                            slideInOffset -= (slideInOffset >> 2) + 1;
                        }
                    } else {
                        // The list panel is drawn until it has slid fully off at -360.
                        if (slideOffset > -360) {
                            g.setColor(-870169566);
                            g.fillRoundRect(22 + slideOffset, 80, 316, 480, 40, 40);
                            g.setColor(-1);
                            // Rows start one spacing below the panel top at 80. A focused row gets
                            // the pulsing highlight, then each row draws its name from strings 77
                            // up, then its price or the bought label.
                            int rowY1 = 80 + rowSpacing;
                            for (int row = 0; row < itemRows.length; ++row) {
                                if (selectedItemRow == row) {
                                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                                    g.fillRect(22 + slideOffset, rowY1 - (rowSpacing >> 1), 316, rowSpacing);
                                    g.setColor(-1);
                                }
                                TextRenderer.drawText(g, 0, MainCanvas.strings[77 + itemRows[row][0]], 37 + slideOffset, rowY1, 6, -1);
                                if (itemRows[row][2] == 0) {
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(itemRows[row][1]).append("$").toString(), 323 + slideOffset, rowY1, 10, -1);
                                } else if (itemRows[row][2] == 1) {
                                    TextRenderer.drawText(g, 0, MainCanvas.strings[97], 323 + slideOffset, rowY1, 10, -1);
                                }
                                g.setClip(0, 0, 360, 640);
                                rowY1 += rowSpacing;
                            }
                        }
                        // The detail panel sits 360 px right of the list, so at slideOffset -360
                        // it lands at x = 22, where the list was.
                        if (slideOffset < 0) {
                            g.setColor(-870169566);
                            g.fillRoundRect(382 + slideOffset, 80, 316, 480, 40, 40);
                            g.setColor(-1);
                            TextRenderer.drawBlock(g, 0, pendingMessage, 540 + slideOffset, 320, 294, TextRenderer.lineHeights[0], 17, 2, -1, MainCanvas.slots[0] != -1);
                            // The item header is raised by a quarter of the extra height of
                            // multi-line text.
                            int rowY1 = 200 - ((TextRenderer.lineCount - 1) * TextRenderer.lineHeights[0] >> 2);
                            TextRenderer.drawText(g, 0, MainCanvas.strings[77 + itemRows[selectedItemRow][0]], 397 + slideOffset, rowY1, 6, -1);
                            if (itemRows[selectedItemRow][2] == 0) {
                                TextRenderer.drawText(g, 0, new StringBuffer().append(itemRows[selectedItemRow][1]).append("$").toString(), 683 + slideOffset, rowY1, 10, -1);
                                // An unaffordable item shows strings[57] with the current coins in
                                // place of the yes/no rows.
                                if (coins < itemRows[selectedItemRow][1]) {
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(MainCanvas.strings[57]).append(" ").append(coins).append("$").toString(), 540 + slideOffset, priceBaseY, 3, -1);
                                } else {
                                    short boxHeight = priceRowHeight;
                                    short boxTop = priceBaseY;
                                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                                    g.fillRect(382 + slideOffset, boxTop - (boxHeight >> 1) + priceCursor * boxHeight, 316, boxHeight);
                                    g.setColor(-1);
                                    TextRenderer.drawText(g, 0, MainCanvas.strings[7], 540 + slideOffset, boxTop, 3, -1);
                                    TextRenderer.drawText(g, 0, MainCanvas.strings[6], 540 + slideOffset, boxTop + boxHeight, 3, -1);
                                }
                            }
                            g.setClip(0, 0, 360, 640);
                        }
                    }
                }
                MainCanvas.setSoftKeys(6, 7);
                break;
            case 54:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                if (screenDone[currentStep] == false) {
                    TextRenderer.drawText(g, 1, MainCanvas.strings[menuTitleIds[selectedItem]], 180, 32, 3, -1);
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 180, 614, 3, -1);
                    // Sheet 48 is a strip of five equal frames. Each icon clips a one-frame window
                    // and shifts the sheet so that frame 4 minus the slot state shows, or frame 3
                    // for a locked slot.
                    int handleWidth = SpriteSheet.frameSizes[48][0] / 5;
                    short handleHeight = SpriteSheet.frameSizes[48][1];
                    if (slideInOffset > 0) {
                        g.setColor(-870169566);
                        g.fillRoundRect(22, 80 + slideInOffset, 316, 480 - (slideInOffset << 1), 40, 40);
                        g.setColor(-1);
                        for (index = 0; index < 3; ++index) {
                            slideInOffset -= (slideInOffset >> 2) + 1;
                        }
                    } else {
                        if (slideOffset > -360) {
                            g.setColor(-870169566);
                            g.fillRoundRect(22 + slideOffset, 80, 316, 480, 40, 40);
                            g.setColor(-1);
                            // Rows sit 96 px apart from y = 176, matching the menu built on entry.
                            int rowY1 = 176;
                            for (int slot = 0; slot < 4; ++slot) {
                                if (focusSlot == slot) {
                                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                                    g.fillRect(22 + slideOffset, rowY1 - 48, 316, 96);
                                    g.setColor(-1);
                                }
                                TextRenderer.drawText(g, 0, slotLabels[slot], 37 + slideOffset, rowY1, 6, -1);
                                // States 2 to 4 show a progress icon, state 0 shows the unlock
                                // price or the resume level, and state -1 shows the lock frame;
                                // state 1 shows none.
                                if (slotStates[slot] > 1) {
                                    int iconX = 338 - (handleWidth >> 1) + slideOffset;
                                    g.setClip(iconX - handleWidth, rowY1 - (handleHeight >> 1), handleWidth, handleHeight);
                                    g.drawSprite(SpriteSheet.sprites[48], iconX - handleWidth - handleWidth * (4 - slotStates[slot]), rowY1 - (handleHeight >> 1), 0);
                                } else if (slotStates[slot] == 0) {
                                    if (slotLevels[slot] == -1) {
                                        TextRenderer.drawText(g, 0, new StringBuffer().append(levelCosts[slot]).append("$").toString(), 323 + slideOffset, rowY1, 10, -1);
                                    } else {
                                        TextRenderer.drawText(g, 0, new StringBuffer().append(MainCanvas.strings[101]).append(" ").append(slotLevels[slot] + 1).toString(), 323 + slideOffset, rowY1, 10, -1);
                                    }
                                } else if (slotStates[slot] == -1) {
                                    int iconX = 338 - (handleWidth >> 1) + slideOffset;
                                    g.setClip(iconX - handleWidth, rowY1 - (handleHeight >> 1), handleWidth, handleHeight);
                                    g.drawSprite(SpriteSheet.sprites[48], iconX - (handleWidth << 2), rowY1 - (handleHeight >> 1), 0);
                                }
                                g.setClip(0, 0, 360, 640);
                                rowY1 += 96;
                            }
                        }
                        if (slideOffset < 0) {
                            g.setColor(-870169566);
                            g.fillRoundRect(382 + slideOffset, 80, 316, 480, 40, 40);
                            g.setColor(-1);
                            TextRenderer.drawBlock(g, 0, pendingMessage, 540 + slideOffset, 320, 294, TextRenderer.lineHeights[0], 3, 2, -1, MainCanvas.slots[0] != -1);
                            // Unlike the shop, the header here is raised by half of the extra text
                            // height.
                            int rowY1 = 200 - ((TextRenderer.lineCount - 1) * TextRenderer.lineHeights[0] >> 1);
                            int itemX = 382 + slideOffset;
                            TextRenderer.drawText(g, 0, slotLabels[focusSlot], 397 + slideOffset, rowY1, 6, -1);
                            if (slotStates[focusSlot] > 0) {
                                g.setClip(itemX + 316 - handleWidth - (handleWidth >> 1), rowY1 - (handleHeight >> 1), handleWidth, handleHeight);
                                g.drawSprite(SpriteSheet.sprites[48], itemX + 316 - handleWidth - (handleWidth >> 1) - handleWidth * (4 - slotStates[focusSlot]), rowY1 - (handleHeight >> 1), 0);
                            } else if (slotStates[focusSlot] == 0) {
                                if (slotLevels[focusSlot] == -1) {
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(levelCosts[focusSlot]).append("$").toString(), 683 + slideOffset, rowY1, 10, -1);
                                }
                            } else {
                                g.setClip(itemX + 316 - handleWidth - (handleWidth >> 1), rowY1 - (handleHeight >> 1), handleWidth, handleHeight);
                                g.drawSprite(SpriteSheet.sprites[48], itemX + 316 - (handleWidth << 2) - (handleWidth >> 1), rowY1 - (handleHeight >> 1), 0);
                            }
                            g.setClip(0, 0, 360, 640);
                            // The yes/no rows appear under the same conditions in which
                            // updateScreen reads that menu.
                            if (slotStates[focusSlot] > 0 || slotStates[focusSlot] == 0 && slotLevels[focusSlot] >= 0 || slotStates[focusSlot] == 0 && coins >= levelCosts[focusSlot]) {
                                short boxHeight = itemHeight;
                                short boxTop = bannerX;
                                g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                                g.fillRect(382 + slideOffset, boxTop - (boxHeight >> 1) + selectedRow * boxHeight, 316, boxHeight);
                                g.setColor(-1);
                                TextRenderer.drawText(g, 0, MainCanvas.strings[MenuController.optionTexts[0][0]], 540 + slideOffset, boxTop, 3, -1);
                                TextRenderer.drawText(g, 0, MainCanvas.strings[MenuController.optionTexts[1][0]], 540 + slideOffset, boxTop + boxHeight, 3, -1);
                            }
                        }
                    }
                }
                MainCanvas.setSoftKeys(6, 7);
                break;
            case 53:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                if (screenDone[currentStep] == false) {
                    TextRenderer.drawText(g, 1, MainCanvas.strings[menuTitleIds[selectedItem]], 180, 32, 3, -1);
                    // The header sprite is drawn over a translucent box, with white 1 px lines on
                    // its edges, cut 53 px shorter than the sprite.
                    int headerHeight = SpriteSheet.sprites[65 + currentScreen].height() - 53;
                    g.setClip(18, 64, 325, headerHeight + 1);
                    g.setColor(-870169566);
                    g.fillRect(18, 64, 324, headerHeight);
                    g.setColor(-1);
                    g.drawSprite(SpriteSheet.sprites[65 + currentScreen], 18, 64, 0);
                    g.fillRect(19, 64, 323, 1);
                    g.fillRect(19, headerHeight + 64, 323, 1);
                    g.fillRect(18, 65, 1, headerHeight - 1);
                    g.fillRect(342, 65, 1, headerHeight - 1);
                    TextRenderer.drawText(g, 0, LevelScreen.playerName, 324 - titleWidth, 64 + (lineSpacing + (lineSpacing >> 1)), 2, -1);
                    TextRenderer.drawText(g, 0, new StringBuffer().append(MainCanvas.strings[2]).append(" ").append(LevelScreen.ratingStrings[currentScreen]).toString(), 324 - titleWidth, 64 + (lineSpacing * 3 - (lineSpacing >> 1)), 2, -1);
                    g.setClip(0, 0, 360, 640);
                    // The 324 px panel is split into one tab column per page, 108 px each for 3
                    // pages. The selected tab takes the panel colour and has no line under it, so
                    // it joins the panel.
                    int column = 324 / pageCount;
                    int infoTop = 64 + SpriteSheet.sprites[65 + currentScreen].height();
                    int infoHeight = 560 - infoTop;
                    g.setColor(-870169566);
                    g.fillRect(18, infoTop, 324, infoHeight);
                    g.setColor(-1);
                    g.fillRect(19, infoTop + infoHeight, 323, 1);
                    g.fillRect(18, infoTop + 1, 1, infoHeight - 1);
                    g.fillRect(342, infoTop + 1, 1, infoHeight - 1);
                    // page tabs above the stats panel
                    for (int tab = 0; tab < pageCount; ++tab) {
                        g.setColor(-2012143087);
                        if (tab == slotIndex) {
                            g.setColor(-870169566);
                        }
                        g.fillRect(18 + column * tab + 3 + 1, infoTop - 32, column - 6, 32);
                        g.setColor(-1);
                        if (tab != slotIndex) {
                            g.fillRect(18 + column * tab + 3 + 1, infoTop, column - 6, 1);
                            g.setColor(-4473925);
                        }
                        g.fillRect(18 + column * tab + 3, infoTop - 32, 1, 32);
                        g.fillRect(18 + column * (tab + 1) - 6 + 2, infoTop - 32, 1, 32);
                        g.fillRect(18 + column * tab + 3 + 1, infoTop - 32 - 1, column - 6 - 2, 1);
                        g.setColor(-1);
                        g.fillRect(18 + column * tab + 1, infoTop, 3, 1);
                        g.fillRect(18 + column * (tab + 1) - 3, infoTop, 4, 1);
                    }
                    // The panel height is split into one more part than there are rows: 4 rows in
                    // 330 px are 66 px apart.
                    int rowHeight = infoHeight / (statGroups[slotIndex].length + 1);
                    for (int row = 0; row < statGroups[slotIndex].length; ++row) {
                        byte type = statGroups[slotIndex][row];
                        int rowY1 = infoTop + (row + 1) * rowHeight;
                        TextRenderer.drawText(g, 0, new StringBuffer().append(MainCanvas.strings[statLabelIds[type]]).append(":").toString(), 45, rowY1, 6, -1);
                        switch (type) {
                            case 0:
                                TextRenderer.drawText(g, 0, new StringBuffer().append(progressPercent).append("%").toString(), 315, rowY1, 10, -1);
                                break;
                            case 1:
                                TextRenderer.drawText(g, 0, new StringBuffer().append(String.valueOf(unlockedCount)).append(" / ").append(21).toString(), 315, rowY1, 10, -1);
                                break;
                            case 2:
                                TextRenderer.drawText(g, 0, String.valueOf(coins), 315, rowY1, 10, -1);
                                break;
                            case 3: {
                                // sessionMillis is refreshed while this stats row is drawn, and
                                // again by the exit path in the hub options before it adds the
                                // value to savedMillis.
                                sessionMillis = System.currentTimeMillis() - startMillis;
                                // 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, drawn
                                // right-aligned as "1:", "02:" and "05" at offsets measured from "
                                // 00" and " 00: 00".
                                int seconds = (int)((playMillis = savedMillis + sessionMillis) % 60000L / 1000L);
                                int minutes = (int)(playMillis % 3600000L / 60000L);
                                int hours = (int)(playMillis / 3600000L);
                                String secondsText;
                                if (seconds < 10) {
                                    secondsText = new StringBuffer().append("0").append(seconds).toString();
                                } else {
                                    secondsText = String.valueOf(seconds);
                                }
                                TextRenderer.drawText(g, 0, secondsText, 315, rowY1, 10, -1);
                                String minutesText;
                                if (minutes < 10) {
                                    minutesText = new StringBuffer().append("0").append(minutes).append(":").toString();
                                } else {
                                    minutesText = new StringBuffer().append(minutes).append(":").toString();
                                }
                                TextRenderer.drawText(g, 0, minutesText, 315 - TextRenderer.measure(0, " 00"), rowY1, 10, -1);
                                TextRenderer.drawText(g, 0, new StringBuffer().append(hours).append(":").toString(), 315 - TextRenderer.measure(0, " 00: 00"), rowY1, 10, -1);
                                break;
                            }
                            case 4:
                                TextRenderer.drawText(g, 0, String.valueOf(totalScore), 315, rowY1, 10, -1);
                                break;
                            case 5:
                                TextRenderer.drawText(g, 0, String.valueOf(completedCount), 315, rowY1, 10, -1);
                                break;
                            case 6:
                                TextRenderer.drawText(g, 0, String.valueOf(deathCount), 315, rowY1, 10, -1);
                                break;
                            case 7:
                                TextRenderer.drawText(g, 0, String.valueOf(sessionCount), 315, rowY1, 10, -1);
                                break;
                            case 8:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[1]), 315, rowY1, 10, -1);
                                break;
                            case 9:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[2]), 315, rowY1, 10, -1);
                                break;
                            case 10:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[3]), 315, rowY1, 10, -1);
                                break;
                            case 11:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[4]), 315, rowY1, 10, -1);
                                break;
                            case 12:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[5]), 315, rowY1, 10, -1);
                                break;
                            default:
                                break;
                        }
                    }
                    TextRenderer.drawText(g, 1, new StringBuffer().append(slotIndex + 1).append("/").append(pageCount).toString(), 180, 614, 3, -1);
                }
                MainCanvas.setSoftKeys(6, 7);
                break;
            case 52:
                LevelScreen.drawBackdrop(g, (byte)0, -1, true);
                drawHud(g);
                if (screenDone[currentStep] == false && selectionActive == false) {
                    String sel1 = "- ";
                    String sel2 = " -";
                    // Dashes frame the title unless its first character lies beyond Latin-1.
                    if (MainCanvas.strings[menuTitleIds[selectedItem]].charAt(0) > '\u00ff') {
                        sel1 = "";
                        sel2 = "";
                    }
                    String label2 = new StringBuffer().append(sel1).append(MainCanvas.strings[menuTitleIds[selectedItem]]).append(sel2).toString();
                    TextRenderer.drawText(g, 1, MainCanvas.strings[50], 180, 26, 3, -1);
                    TextRenderer.drawText(g, 1, label2, 180, 26 + TextRenderer.lineHeights[1], 3, frameCounter);
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 180, 614, 3, -1);
                    panelMoving = false;
                    // Three quarter-steps toward the target, then a 1 px step to finish the
                    // remainder the shift rounds away. From 180 toward 45 the width goes 147, 122,
                    // 103, then 102, and panelMoving stays true until the target is reached.
                    for (index = 0; index < 3; ++index) {
                        panelWidth -= panelWidth - panelSizes[selectedItem][0] >> 2;
                    }
                    if (panelWidth > panelSizes[selectedItem][0]) {
                        --panelWidth;
                        panelMoving = true;
                    } else if (panelWidth < panelSizes[selectedItem][0]) {
                        ++panelWidth;
                        panelMoving = true;
                    }
                    for (index = 0; index < 3; ++index) {
                        panelHeight -= panelHeight - panelSizes[selectedItem][1] >> 2;
                    }
                    if (panelHeight > panelSizes[selectedItem][1]) {
                        --panelHeight;
                        panelMoving = true;
                    } else if (panelHeight < panelSizes[selectedItem][1]) {
                        ++panelHeight;
                        panelMoving = true;
                    }
                    // Sprite 47 jitters 15 px to the right on 2 of every 5 frames.
                    g.drawSprite(SpriteSheet.sprites[47], panelWidth + (MainCanvas.frameIndex % 5 < 2 ? 15 : 0), panelHeight, 3);
                }
                MainCanvas.setSoftKeys(6, selectionActive ? 7 : 0);
                break;
        }
        // Tutorial overlay over states 52 to 58. It opens like the other panels, then types the
        // current page and shows the page number out of lineCount near the bottom.
        if (MainCanvas.state > 51 && screenActive && screenDone[currentStep]) {
            if (slideInOffset > 0) {
                g.setColor(-14799045);
                g.fillRoundRect(22, 80 + slideInOffset, 316, 480 - (slideInOffset << 1), 40, 40);
                for (index = 0; index < 3; ++index) {
                    slideInOffset -= (slideInOffset >> 2) + 1;
                }
            } else {
                g.setColor(-14799045);
                g.fillRoundRect(22, 80, 316, 480, 40, 40);
                TextRenderer.drawBlock(g, 0, new String[]{MainCanvas.strings[pageTextIds[currentStep][itemPosition]]}, 180, 320, 301, TextRenderer.lineHeight(0), 17, 2, charProgress, charProgress == 0 || MainCanvas.slots[0] != -1);
                TextRenderer.drawText(g, 0, new StringBuffer().append(itemPosition + 1).append("/").append(lineCount).toString(), 180, 560 - TextRenderer.lineHeight(0), 3, -1);
                charProgress += 3;
            }
            // The tutorial always uses drawPanel frame 57.
            fadeFrame = 0;
            drawPanel(g, 180, 80);
        }
        // Options menu drawn over everything. Rows follow MenuController's origin and row height,
        // and multi-value rows show a label plus the chosen value.
        if (selectionActive) {
            g.setColor(-14799045);
            g.fillRoundRect(22, 80, 316, 480, 40, 40);
            TextRenderer.drawText(g, 1, MainCanvas.strings[19], 180, 32, 3, -1);
            int rowY1 = MenuController.originY;
            for (int option = 0; option < MenuController.optionCount; ++option) {
                if (MenuController.selectedIndex == option) {
                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                    g.fillRect(22 + slideOffset, rowY1 - (MenuController.rowHeight >> 1), 316, MenuController.rowHeight);
                    g.setColor(-1);
                }
                if (MenuController.optionTexts[option].length > 1) {
                    String label2 = new StringBuffer().append(MainCanvas.strings[MenuController.labelIds[option]]).append(" ").append(MainCanvas.strings[MenuController.optionTexts[option][MenuController.choiceIndexes[option]]]).toString();
                    TextRenderer.drawText(g, MenuController.textSize, label2, 180, rowY1, MenuController.textHeight, -1);
                    // The arrows are placed from the label width plus 22 px, drawn 15 px outside
                    // it and 11 px in size.
                    int itemWidth = TextRenderer.measure(0, label2) + 22;
                    g.setColor(-13914841);
                    // blinking arrows around the option being changed
                    if (option == hoverIndex && (MainCanvas.frameIndex & 3) > 0) {
                        g.fillTriangle(180 - (itemWidth >> 1) - 15 - 11, rowY1, 180 - (itemWidth >> 1) - 15, rowY1 - 11, 180 - (itemWidth >> 1) - 15, rowY1 + 11);
                        g.fillTriangle(180 + (itemWidth >> 1) + 15, rowY1 - 11, 180 + (itemWidth >> 1) + 15 + 11, rowY1, 180 + (itemWidth >> 1) + 15, rowY1 + 11);
                    }
                } else {
                    TextRenderer.drawText(g, MenuController.textSize, MainCanvas.strings[MenuController.optionTexts[option][MenuController.choiceIndexes[option]]], 180, rowY1, MenuController.textHeight, -1);
                }
                rowY1 += MenuController.rowHeight;
            }
            g.setAlpha(255);
        }

    }

    /**
     * Draws the hub scene around an origin that follows the eased panel size: layered frames with
     * the focused item's extra animation, the orbiting ball, badges for pending steps and the
     * fly-by. It stores the origin, ball position and fly-by anchor that updateScreen uses on the
     * next frame.
     */
    private static void drawHud(Canvas g) {
        // The origin moves by half the panel difference, so a panelWidth of 45 gives 180 + 67 =
        // 247.
        originX = 180 + (180 - panelWidth) / 2;
        originY = 320 + (320 - panelHeight) / 2;
        g.setColor(palette[0]);
        // Sprite-37 effects are drawn before the scene, the rest after it at the end.
        drawEffects(g, true, false);
        SpriteSheet.drawFrame(10, originX, originY, 0);
        if (selectedItem == 0) {
            // These overlays need sheet 46 loaded, and they blink on 10 of every 20 frames.
            if (frameCounter % 20 < 10 && SpriteSheet.sprites[46] != null) {
                SpriteSheet.drawFrame(22, originX, originY, 0);
            }
            // frameCounter % 10 / 3 is 0 for 0 to 2, 1 for 3 to 5, 2 for 6 to 8 and 3 for 9.
            SpriteSheet.drawFrame(frameCounter % 10 / 3 + 23, originX, originY, 0);
            SpriteSheet.drawFrame(15, originX, originY, 0);
        }
        SpriteSheet.drawFrame(11, originX, originY, 0);
        SpriteSheet.drawFrame(12, originX, originY, 0);
        if (selectedItem == 1) {
            int localFrameCounter;
            if ((localFrameCounter = frameCounter % 10 / 3) < 2 && SpriteSheet.sprites[46] != null) {
                SpriteSheet.drawFrame(localFrameCounter + 19, originX, originY, 0);
            }
            SpriteSheet.drawFrame(16, originX, originY, 0);
        }
        // The bounce advances only while item 1 has focus; since bounceTicks starts at 0, the
        // first call places it once. x swings by a quarter of frame 26's height, and y at three
        // times the rate with a 127-entry phase shift.
        if (selectedItem == 1 || bounceTicks == 0) {
            int bounceDist = SpriteSheet.frameData[26][4] >> 2;
            ++bounceTicks;
            bounceX = bounceDist * SpriteSheet.sinTable[bounceTicks % 512] >> 16;
            bounceY = bounceDist * SpriteSheet.sinTable[(bounceTicks * 3 + 127) % 512] >> 16;
        }
        SpriteSheet.drawFrame(26, originX + bounceX, originY, 0);
        SpriteSheet.drawFrame(27, originX + bounceX, originY + bounceY, 0);
        SpriteSheet.drawFrame(32, originX, originY, 0);
        g.setClip(0, 0, 360, 640);
        SpriteSheet.drawFrame(13, originX, originY, 0);
        if (selectedItem == 2) {
            if (frameCounter % 20 < 10 && SpriteSheet.sprites[46] != null) {
                SpriteSheet.drawFrame(21, originX, originY, 0);
            }
            SpriteSheet.drawFrame(17, originX, originY, 0);
        }
        SpriteSheet.drawFrame(14, originX, originY, 0);
        if (selectedItem == 3) {
            if (frameCounter % 20 < 10) {
                SpriteSheet.drawFrame(28, originX, originY, 0);
            }
            SpriteSheet.drawFrame(18, originX, originY, 0);
        }
        int selectedFrame = 0;
        if (selectedItem == 3) {
            selectedFrame = frameCounter % 10 / 3;
        }
        SpriteSheet.drawFrame(selectedFrame + 29, originX, originY, 0);
        // The ball orbits the origin by an eighth of frame 33's height, x at the frame rate and y
        // at three times it, phase-shifted.
        int ballRadius = SpriteSheet.frameData[33][4] >> 3;
        int ballDX = ballRadius * SpriteSheet.sinTable[MainCanvas.frameIndex % 512] >> 16;
        int ballDY = ballRadius * SpriteSheet.sinTable[(MainCanvas.frameIndex * 3 + 127) % 512] >> 16;
        ballX = originX + ballDX;
        ballY = originY + ballDY;
        SpriteSheet.drawFrame(33, ballX, ballY, 0);
        // Subtracting the frame's anchor makes ballY the frame's top, which resetPlane and the
        // fly-by measure from.
        ballY -= SpriteSheet.frameData[33][6];
        // Badges for pending steps 0 to 3 show on 5 of every 10 frames.
        if (MainCanvas.frameIndex % 10 < 5) {
            for (int i = 0; i < iconOffsets.length; ++i) {
                if (screenDone[i]) {
                    int iconX = iconOffsets[i][0] + SpriteSheet.sprites[47].pivotX() + (originX - 180);
                    int iconY = iconOffsets[i][1] + (originY - 320);
                    g.setClip(iconX, iconY, SpriteSheet.sprites[48].width() / 5, SpriteSheet.sprites[48].height());
                    g.drawSprite(SpriteSheet.sprites[48], iconX - (SpriteSheet.sprites[48].width() / 5 >> 1) - SpriteSheet.sprites[48].width() / 5, iconY + SpriteSheet.sprites[48].pivotY(), 3);
                }
            }
            g.setClip(0, 0, 360, 640);
        }
        // Steps 1 to 3 hold the sprite on the anchor, and every active step re-anchors to the ball
        // so the fly-by follows the orbit.
        if (flyStage > 0 && flyStage < 4) {
            flyPositions[0] = 0;
            flyPositions[1] = 0;
        }
        if (flyStage != -1) {
            flyPositions[2] = ballX + (SpriteSheet.frameData[33][3] >> 1);
            flyPositions[3] = ballY - (ballHeight << 2);
        }
        // The beam is a translucent rectangle half as wide as frame 35, centred under it; frame 34
        // rises inside it during step 2.
        if (flyStage != -1) {
            g.setColor(-4094);
            g.setAlpha(120);
            g.fillRect(flyPositions[2] - (SpriteSheet.frameData[35][3] >> 2) + wobbleX, flyPositions[3] + wobbleY, SpriteSheet.frameData[35][3] >> 1, shadowHeight);
            g.setAlpha(255);
            if (flyStage == 2) {
                SpriteSheet.drawFrame(34, flyPositions[2] + wobbleX, shadowY, 0);
            }
            SpriteSheet.drawFrame(35, flyPositions[2] + flyPositions[0] + wobbleX, flyPositions[3] - flyPositions[1] + wobbleY, 0);
        }
        drawEffects(g, false, true);
    }

    /**
     * Draws a sheet-72 frame at (180, 80) with a scale value that bounces in. From 0 it grows by a
     * quarter plus one per call (1, 2, 3, 4, 6, 8 and so on up to 231), is capped at 288, then
     * holds one call at 288, one at 240, and 256 after that. The value goes to g.translate before
     * the draw and 256 after it.
     */
    private static void drawPanel(Canvas g, int x, int y) {
        if (fadeState == 0) {
            if (fadeLevel < 256) {
                if ((fadeLevel += (fadeLevel >> 2) + 1) > 288) {
                    fadeLevel = 288;
                }
            } else {
                fadeState = 1;
            }
        } else if (fadeState == 1) {
            if (fadeLevel < 256) {
                fadeLevel = 256;
                fadeState = 2;
            } else {
                fadeLevel = 240;
            }
        }
        // 256 is the unscaled size
        g.translate(fadeLevel, fadeLevel);
        g.drawSpriteRegion(SpriteSheet.sprites[72], SpriteSheet.frameData[57 + fadeFrame][1], SpriteSheet.frameData[57 + fadeFrame][2], SpriteSheet.frameData[57 + fadeFrame][3], SpriteSheet.frameData[57 + fadeFrame][4], 0, 180, 80, 3);
        g.translate(256, 256);
    }

    // positions are fixed-point with 8 fractional bits
    private static void spawnEffect(int x, int y, int speed, int spriteIndex, int kind) {
        // Stores an effect in the first free slot of eight, with its speed tripled; when all eight
        // are busy the request is dropped.
        for (int i = 0; i < 8; i++) {
            if (!effectActive[i]) {
                effectData[i][0] = x;
                effectData[i][1] = y;
                effectData[i][2] = speed * 3;
                effectData[i][3] = spriteIndex;
                effectData[i][4] = kind;
                effectActive[i] = true;
                return;
            }
        }
    }

    /**
     * Moves live effects, frees those that left the screen, and may spawn one ambient effect each
     * frame.
     */
    static void updateEffects() {
        for (int i = 0; i < 8; ++i) {
            if (effectActive[i]) {
                // x gains the velocity and y loses half of it, so a speed of -180, stored as -540,
                // moves 540 / 256, about 2.1 px left and 1.05 px down per frame.
                effectData[i][0] += effectData[i][2];
                effectData[i][1] -= effectData[i][2] >> 1;
                // An effect is freed once x passes left of minus its frame width, fully off
                // screen; kinds 1 and 2 then queue 19 or 20.
                if (effectData[i][0] >> 8 < -SpriteSheet.frameData[effectData[i][3]][3]) {
                    effectActive[i] = false;
                    if (effectData[i][4] == 1) MainCanvas.queueLevel(19);
                    if (effectData[i][4] == 2) MainCanvas.queueLevel(20);
                }
            }
        }
        int roll;
        // One roll in 40 spawns fast sprite 36 and three in 40 slow sprite 37, both at x = 92160 /
        // 256 = 360, the right edge.
        if ((roll = MainCanvas.randomInt(40)) == 0) {
            spawnEffect(92160, MainCanvas.randomRange(240, 560) << 8, -360, 36, 0);
            return;
        }
        if (roll < 4) {
            spawnEffect(92160, MainCanvas.randomRange(-180, 320) << 8, -180, 37, 0);
        }
    }

    /**
     * Draws effects in two passes. The first, called before the scene, draws sprite 37 shifted by
     * a sixteenth of the panel offset; the second, called after, draws the others shifted by a
     * quarter, so the layers move at different rates as the scene pans. Each frameData row gives
     * the sheet in column 0, the frame's sheet position in 1 and 2 and its size in 3 and 4; the
     * sprite is clipped so only that frame shows.
     */
    private static void drawEffects(Canvas g, boolean inFront, boolean background) {
        short[] previousSprite = new short[7];
        if (inFront) {
            for (int i = 0; i < 8; ++i) {
                if (effectActive[i] && effectData[i][3] == 37) {
                    int effectX = (effectData[i][0] >> 8) + (180 - panelWidth >> 4);
                    int effectY = (effectData[i][1] >> 8) + (320 - panelHeight >> 4);
                    System.arraycopy(SpriteSheet.frameData[effectData[i][3]], 0, previousSprite, 0, previousSprite.length);
                    g.clipTo(effectX, effectY, previousSprite[3], previousSprite[4]);
                    g.drawSprite(SpriteSheet.sprites[previousSprite[0]], effectX - previousSprite[1], effectY - previousSprite[2], 0);
                    g.restoreClip();
                }
            }
        }
        if (background) {
            for (int i = 0; i < 8; ++i) {
                if (effectActive[i] && effectData[i][3] != 37) {
                    int effectX = (effectData[i][0] >> 8) + (180 - panelWidth >> 2);
                    int effectY = (effectData[i][1] >> 8) + (320 - panelHeight >> 2);
                    int animIndex = 0;
                    // Kind 2 bobs by half its frame height at sine step 8 per frame and cycles
                    // through frames 39, 40 and 41, each shown for 5 frames. Kind 1 bobs by a
                    // quarter of its height at step 4.
                    if (effectData[i][4] == 2) {
                        effectY += (SpriteSheet.frameData[39][4] >> 1) * SpriteSheet.sinTable[(MainCanvas.frameIndex << 3) % 512] >> 16;
                        animIndex = MainCanvas.frameIndex / 5 % 3;
                    } else if (effectData[i][4] == 1) {
                        effectY += (SpriteSheet.frameData[38][4] >> 2) * SpriteSheet.sinTable[(MainCanvas.frameIndex << 2) % 512] >> 16;
                    }
                    System.arraycopy(SpriteSheet.frameData[effectData[i][3] + animIndex], 0, previousSprite, 0, previousSprite.length);
                    g.clipTo(effectX, effectY, previousSprite[3], previousSprite[4]);
                    g.drawSprite(SpriteSheet.sprites[previousSprite[0]], effectX - previousSprite[1], effectY - previousSprite[2], 0);
                    g.restoreClip();
                }
            }
        }
        g.setClip(0, 0, 360, 640);
    }

    /**
     * Shows the menu for a level menu depth. Depth 0 is five MenuController rows, 80 px apart and
     * centred at 80 + 80 * 6 / 2 = 320, opening on the last highlighted row. Depth 1 builds the
     * selector once, with eight entries labelled strings[101] and 1 to 8, and reuses it
     * afterwards.
     */
    private static void setupStage(int stage) {
        if (stage == 0) {
            short[][] texts = new short[5][1];
            MenuController.showMenu(MainCanvas.strings, texts, null, (short)-1, (short)180, (short)(80 + (rowHeights[stage] * 6 >> 1)), choiceSelections[stage], 5, 3, 0, 1, 316, rowHeights[stage]);
            return;
        }
        if (stage == 1 && selector == null) {
            selector = new SelectorMenu(22, 106, 316, 427, 0);
            for (int i = 0; i < 8; ++i) {
                selector.addOption(101, i + 1);
            }
        }
    }

    /**
     * Draws one level menu depth at horizontal offset x2, so a slide can draw two depths side by
     * side: the world list with its highlight and lock icons, or the selector.
     */
    private static void drawMenuItems(Canvas g, int x2, int y, int depth) {
        g.setColor(-870169566);
        g.fillRoundRect(x2 + 22, 80, 316, 480, 40, 40);
        g.setColor(-1);
        if (depth == 0) {
            int handleWidth = SpriteSheet.frameSizes[48][0] / 5;
            short handleHeight = SpriteSheet.frameSizes[48][1];
            // Rows start one row height below the panel top at 80, matching the menu that
            // setupStage centres on 320.
            int rowY = 80 + rowHeights[depth];
            for (int optionIndex = 0; optionIndex < choiceStates[depth].length; ++optionIndex) {
                if (choiceSelections[depth] == optionIndex) {
                    g.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 10);
                    g.fillRect(x2 + 22, rowY - (rowHeights[depth] >> 1), 316, rowHeights[depth]);
                    g.setColor(-1);
                }
                TextRenderer.drawText(g, 0, choiceLabels[depth][optionIndex], x2 + 37, rowY, 6, -1);
                // Locked rows show frame 3 of sheet 48, the same lock icon as the slot screen.
                if (choiceStates[depth][optionIndex] == -1) {
                    int iconX = 338 - (handleWidth >> 1) + x2;
                    g.setClip(iconX - handleWidth, rowY - (handleHeight >> 1), handleWidth, handleHeight);
                    g.drawSprite(SpriteSheet.sprites[48], iconX - (handleWidth << 2), rowY - (handleHeight >> 1), 0);
                }
                g.setClip(0, 0, 360, 640);
                rowY += rowHeights[depth];
            }
            return;
        }
        if (depth == 1 && selector != null) {
            selector.draw(g, x2);
        }
    }
}
