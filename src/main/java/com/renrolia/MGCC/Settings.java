/*
 * Runs the menu screens from one set of static fields through three entry points: changeScreen
 * prepares a screen when it is entered, updateScreen reads input and advances animations once per
 * tick, and paintScreen draws the current screen followed by the tutorial and pause overlays.
 * Entering screen 51 folds a finished run into the saved progress, either keeps or resets that
 * progress, reloads the images and then requests screen 57 or 52. Most screens share scrollOffset
 * for the opening panel, slideOffset for sliding between a list and its detail panel, busyFlag to
 * tell which of the two takes input, and the Cursor list. changeScreen, setupUpgradeMenu or
 * setupPanel must lay out that Cursor list before updateScreen polls it. Drifting effects live in
 * an eight-slot pool that spawnEffect fills, updateEffects moves and drawEffects draws in two
 * depth layers inside drawHud.
 */
package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import unnamed.Canvas;
import unnamed.SpriteLayer;

/**
 * Drives menu screens 52..58 from static state: the four-item hub, stats tabs, world list, upgrade
 * shop, two-level replay menu, bet round and swipe selector. It also runs the tutorial pages,
 * drifting effects and beam animation drawn on top.
 */
public final class Settings {
   /**
    * Picks image 65 + screenId for the stats picture and the statNames entry shown under it. The
    * bet round also re-rolls its background until bgIndex differs from screenId + 1.
    */
   public static int screenId;
   /**
    * Set from the entry test in changeScreen(51): true only when the previous state was 16. The
    * reset branch clears it again before it finishes.
    */
   private static boolean restartFlag;
   /**
    * Gradient weight for every highlighted row, so all selected rows pulse together. updateScreen
    * steps it by one per tick.
    */
   static int blinkTimer;
   /**
    * Direction of blinkTimer: 0 while it counts up, 1 while it counts down.
    */
   private static int blinkPhase;
   /**
    * Text of the detail panel on screens 54 and 55. It is rebuilt on each confirm and drawn by
    * drawBlock while slideOffset is below 0.
    */
   private static String[] dialogLines;
   /**
    * Pointer targets for each hub item, indexed by selectedItem 0..3.
    */
   private static short[][] menuOffsets = new short[][]{{30, 84}, {90, 200}, {156, 150}, {156, 100}};
   /**
    * Where the blinking unread-page marker of each hub item sits, indexed like screenDone 0..3.
    * drawHud shifts these points by the same amount the scene moves.
    */
   private static short[][] slotOffsets = new short[][]{{10, 50}, {90, 200}, {180, 125}, {180, 50}};
   /**
    * Starts on item 2. It also chooses which hub frames animate in drawHud.
    */
   public static byte selectedItem = 2;
   /**
    * Ticks since the hub selection last changed by key. It drives the frame cycles in drawHud and
    * is passed to the title text as its effect timer.
    */
   public static int selectionTimer = 0;
   /**
    * Pointer position on the hub. paintScreen eases it towards menuOffsets[selectedItem], and
    * drawHud and drawEffects turn its distance from (120, 200) into parallax.
    */
   private static int panelX = 120;
   private static int panelY = 200;
   /**
    * Title string ids for the hub items, indexed by selectedItem.
    */
   private static short[] menuTitleIds = new short[]{51, 54, 53, 52};
   /**
    * Only entry 0 is read here, as the colour set before the back effects are drawn.
    */
   private static int[] colorTable;
   /**
    * True while the pause submenu is open on screen 52. Hub input then goes to Cursor and
    * paintScreen draws the submenu overlay.
    */
   private static boolean inSubmenu;
   /**
    * Set by screen 58 on Back so that screen 52 rebuilds and reopens the pause submenu without a
    * key press.
    */
   private static boolean pendingSelect;
   /**
    * Row count of the pause submenu: 4, or 5 when GameState.optionOn is set. The close, selector
    * and leave rows are matched against it.
    */
   private static byte slotCount;
   private static byte[] itemIconIds;
   /**
    * String ids per pause-submenu row. A row with two ids is a toggle, and Cursor.optionStates
    * picks which of the two is shown.
    */
   private static short[][] itemSprites;
   /**
    * Two single-id rows used as the yes and no choices under a detail panel.
    */
   private static short[][] repairSprites;
   private static short[][] coinSprites;
   /**
    * Rows with id 0 only, for lists whose text is drawn here from other arrays rather than by
    * Cursor.
    */
   private static short[][] placeholderSprites;
   private static short[][] upgradeIcons;
   /**
    * Computed fresh on each entry to screen 53 from world states, owned upgrades and checked
    * items.
    */
   static byte completionPercent;
   static byte itemCount;
   /**
    * Player money. It pays for worlds, upgrades and bet stakes, and a won bet adds to it.
    */
   static int coinCount;
   static short fontSize;
   static short bonusPoints;
   static int[] scoreCounters;
   static String dialogTitle;
   static int pendingChoice;
   static int pendingIndex;
   /**
    * Wall-clock start of the current menu session. It is set only when entering from a state below
    * 51.
    */
   private static long startTimeMillis;
   /**
    * Session length, refreshed while the stats screen draws its play-time row and added to
    * totalPlayMillis when leaving through the pause submenu.
    */
   private static long elapsedMillis;
   static long totalPlayMillis;
   /**
    * Total shown on the stats screen: totalPlayMillis plus the current session.
    */
   private static long playTimeSnapshot;
   /**
    * Width of the wider stats label. Both labels are right-aligned against x 216 by subtracting
    * it.
    */
   private static int labelWidth;
   private static int labelGap;
   /**
    * Stats tab shown, 0..menuRowCount - 1.
    */
   private static int trackIndex;
   /**
    * Stat ids per stats tab. Each id indexes statLabelIds for its label and selects the value
    * branch in paintScreen.
    */
   private static byte[][] statGroups;
   private static short[] statLabelIds;
   private static byte menuRowCount;
   /**
    * Opening distance of the current panel. Paint shrinks it towards 0, and input on a screen
    * waits until it is 0 or less.
    */
   private static int scrollOffset;
   /**
    * Horizontal panel offset. On screens 54 and 55, 0 shows the list and -240 the detail panel one
    * screen to its right. On screen 56 its sign tells which side the panel slides in from.
    */
   private static int slideOffset;
   /**
    * On screens 54 and 55, false means the list takes input and true means the detail panel does.
    */
   private static boolean busyFlag;
   /**
    * Depth of the replay menu: 0 is the world list and 1 the level selector.
    */
   private static int menuLevel;
   /**
    * Level the replay menu is leaving. paintScreen draws it beside menuLevel while a slide runs.
    */
   private static int returnLevel;
   /**
    * Coin price to open each world, indexed by world 0..3.
    */
   private static int[] levelPrices;
   static final int[][] costTable;
   static byte[] levelStates;
   static byte[] levelBonuses;
   private static byte perfectCount;
   private static byte openCount;
   /**
    * World highlighted on screen 54. It is kept between visits and wins over the default when it
    * is further down the list.
    */
   static int selectedLevel;
   /**
    * Centre y of the first choice row under the world detail text, and the height of each choice
    * row.
    */
   private static short detailY;
   private static short detailHeight;
   /**
    * Choice row highlighted under the world detail text.
    */
   private static int selectedRow;
   /**
    * World names for screen 54, with the letters of locked worlds replaced by "?".
    */
   private static String[] levelLabels;
   public static byte[][][] roomData;
   /**
    * Bet-round text pages indexed by subIndex 0..6, one string id each.
    */
   private static short[][] screenLabelIds;
   /**
    * Step of the bet round on screen 57. 0 is the blinking offer, 1 an intro page, 2 the stake and
    * accept choice, 3 paying the stake, and 4 the declined page.
    */
   static int subState;
   /**
    * Bet-round page shown. It is random 0..2 for the intro pages and set to 3 or 4 for the paying
    * and declined pages.
    */
   static int subIndex;
   /**
    * Ticks spent on screen 57. It is reset only when the offer is accepted, so the accept choice
    * in step 2 gives up once it exceeds 6008.
    */
   private static int idleTicks;
   /**
    * Level 0..7 that a won bet round starts, shown to the player as targetNumber + 1.
    */
   private static int targetNumber;
   private static int resultValue;
   /**
    * Stake still to pay. Step 3 drains it by up to 50 per tick.
    */
   private static int costAmount;
   /**
    * Payout of a won round, twice the stake. Step 5 adds it to coinCount once and zeroes it.
    */
   private static int bonusAmount;
   /**
    * Set when a round is offered from levelCounts[0][targetNumber] plus one, less difficulty. A
    * count of 5 at difficulty 2 gives 4.
    */
   static int threshold;
   static int statCountA;
   static int statCountB;
   /**
    * Clock time of the last sound restart on the offer screen.
    */
   static long lastTickMillis;
   /**
    * Bet difficulty 0..2. It divides the stake bound and picks the label string 66 - difficulty.
    */
   private static int difficulty;
   /**
    * True from the moment a round is offered until it is declined, dropped or paid out. While set,
    * no new round is offered and entry goes to screen 57.
    */
   private static boolean roundActive;
   /**
    * Set when a won round starts its run. The next changeScreen(51) sees it and skips the offer
    * before clearing it.
    */
   private static boolean bonusRound;
   /**
    * Set to 1..4 by buying upgrade slot 4..7, so it holds the number of the last such slot bought.
    */
   static int unlockCount;
   /**
    * Shop price of each upgrade slot 0..7.
    */
   private static short[] upgradeCosts;
   /**
    * Per upgrade slot: -1 hidden, 0 buyable, 1 bought.
    */
   public static byte[] upgradeLevels;
   private static byte lastIndex;
   private static byte midIndex;
   private static byte prevIndex;
   public static final byte finalIndex;
   /**
    * Visible shop rows built by setupUpgradeMenu. It is rebuilt after each purchase or close, so
    * row indices only stay valid until the next rebuild.
    */
   private static int[][] upgradeTable;
   /**
    * Shop row highlighted. It goes back to row 0 whenever the table is rebuilt.
    */
   private static int selectedUpgrade;
   /**
    * Centre y of the first choice row under the upgrade detail text, and the row height.
    */
   private static short upgradeY;
   private static short upgradeHeight;
   /**
    * Choice row highlighted under the upgrade detail text.
    */
   private static int upgradeOption;
   /**
    * Height of each shop row: 300 divided by the row count plus one.
    */
   private static int upgradeRowHeight;
   /**
    * Row 0 holds the first entry plus the four worlds. Here 0 means open and -1 locked.
    */
   private static int[][] rowStates;
   /**
    * Text of each replay row. Row 0 is the fixed first entry, and rows 1..4 are world names,
    * masked until the world reaches state 4.
    */
   private static String[][] rowLabels;
   /**
    * Row height per replay level. Only level 0 has an entry.
    */
   private static int[] rowHeights;
   /**
    * Remembered selection per replay level. Level 0 holds the Cursor row and level 1 the roulette
    * index.
    */
   private static int[] rowSelection;
   /**
    * Tutorial string ids for each of the 7 pages, indexed by screenIndex. Paged one line per
    * entry.
    */
   private static final short[][] subMenuIcons;
   /**
    * Number of lines on the tutorial page being shown.
    */
   private static int stepCount;
   /**
    * Queues tutorial page 6 for the next visit to screen 52.
    */
   private static boolean pendingBonus;
   /**
    * true means that page has not been read yet.
    */
   public static boolean[] screenDone;
   /**
    * Enables the tutorial overlay. While it and screenDone[screenIndex] are both set, the screens
    * below take no input.
    */
   private static boolean advanceReady;
   /**
    * Tutorial page for the current screen: 0 stats, 1 world list, 2 replay, 3 shop, and 4..6 for
    * the hub.
    */
   private static int screenIndex;
   /**
    * Characters of the current text revealed so far. Each paint adds two.
    */
   private static int revealChars;
   /**
    * Line of the current tutorial page being shown.
    */
   private static int lineIndex;
   /**
    * Copied into MenuScreens.gradientIndex when returning from a run.
    */
   public static int musicTrack;
   /**
    * True from the first touch on a hub item until the touch is released.
    */
   private static boolean hoverActive;
   /**
    * Hub item under the touch when hovering began. A release only opens an item if it is still the
    * same one.
    */
   private static int hoverStartIndex;
   /**
    * Hub item under the touch most recently. It is compared with hoverStartIndex on release.
    */
   private static int hoverIndex;
   /**
    * Ticks the current hover has lasted, compared with GameState.repeatLimit to tell a tap from a
    * hold.
    */
   private static int hoverTimer;
   /**
    * Last hub item the touch passed over. The pause overlay also blinks its arrows on the row with
    * this index.
    */
   private static int lastHover;
   /**
    * Beam state: -1 idle and 0..4 for the steps traced in updateScreen.
    */
   private static int wipeState;
   /**
    * Beam geometry: [0] x offset of the head, [1] how far the head is lifted, [2] beam x and [3]
    * beam top y.
    */
   private static int[] animOffsets;
   /**
    * Slide distance of the beam head. Column 0 moves twice this and column 1 moves this.
    */
   private static int wipeSpan;
   /**
    * Length of the translucent beam bar drawn down from animOffsets[3].
    */
   private static int barHeight;
   /**
    * Sway added to the beam, recomputed each tick from sinTable.
    */
   private static int shakeX;
   private static int shakeY;
   /**
    * Height from column 4 of frame 35, used to place the beam top and the end of the bar.
    */
   private static final int dropHeight;
   /**
    * y of the marker that rises along the bar in state 2.
    */
   private static int wipeY;
   /**
    * Distance the state-2 marker has risen, 2 per step.
    */
   private static int wipeStep;
   /**
    * True when the last paint still moved the hub pointer.
    */
   private static boolean changedPos;
   /**
    * Phase counter of the swaying hub frames 26 and 27.
    */
   private static int driftIndex;
   private static int driftX;
   private static int driftY;
   /**
    * Scene origin of the hub, shifted opposite to the pointer by drawHud.
    */
   private static int originX;
   private static int originY;
   /**
    * Sway point of frame 33 and the base of the beam. pivotY is raised by that frame's anchor
    * after drawing.
    */
   private static int pivotY;
   private static int pivotX;
   /**
    * Value passed to canvas.translate by drawFade. It restarts at 0 on every screen change.
    */
   private static int fadeValue;
   /**
    * Which of five entries, frameTable 57..61, drawFade shows.
    */
   private static int bgIndex;
   /**
    * Fade step: 0 rising, 1 settling and 2 done.
    */
   private static int fadeState;
   /**
    * Per slot: x and y in 8.8 fixed point, doubled speed, frame id and kind.
    */
   private static int[][] effectSlots;
   /**
    * Slot in use flags for effectSlots. A slot is freed once its effect leaves the screen.
    */
   private static boolean[] effectActive;
   /**
    * Level-1 selector of the replay menu. It is created on first use and kept afterwards.
    */
   private static RoulettePanel roulettePanel;

   static {
      new Date();
      Calendar.getInstance();
      // Only entry 0 of these colours is used here.
      colorTable = new int[]{-656245, -7604740, -12023672};
      // Parallel to itemSprites. Entry 3 is used only when optionOn is set.
      itemIconIds = new byte[]{-1, -1, 24, 20, -1};
      // Label ids per pause row. Rows 2 and 3 are toggles between strings 6 and 7.
      itemSprites = new short[][]{{73}, {14}, {6, 7}, {6, 7}, {22}};
      repairSprites = new short[][]{{6}, {7}};
      coinSprites = new short[][]{{73}, {74}};
      placeholderSprites = new short[][]{{0}, {0}, {0}, {0}};
      upgradeIcons = new short[][]{{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
      completionPercent = 0;
      itemCount = 0;
      // Six counters. Entries 1..5 appear on the third stats tab.
      scoreCounters = new int[6];
      pendingChoice = 0;
      pendingIndex = 0;
      // Thirteen stat ids split 4, 4 and 5 across three tabs.
      statGroups = new byte[][]{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11, 12}};
      // String id of each stat label, indexed by stat id.
      statLabelIds = new short[]{55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68};
      // Three tabs, one per group.
      menuRowCount = (byte)statGroups.length;
      levelPrices = new int[]{1000, 2000, 3000, 5000};
      costTable = new int[][]{{800, 600, 400}, {1800, 1600, 1400}, {2800, 2600, 2400}, {3500, 3000, 2500}};
      // World states: -1 locked, 0 open, positive values count toward completion and 4 counts as
      // perfect.
      levelStates = new byte[]{0, -1, -1, -1};
      // Resume level per world. -1 means none, and 0 or more is shown plus one.
      levelBonuses = new byte[4];
      levelLabels = new String[4];
      // Four worlds, each 9 by 6 bytes.
      roomData = new byte[4][9][6];
      // One string per bet-round page 0..6.
      screenLabelIds = new short[][]{{155}, {156}, {157}, {158}, {159}, {160}, {161}};
      unlockCount = 0;
      upgradeCosts = new short[]{1000, 1200, 1200, 2500, 500, 500, 500, 500};
      // Slots 3, 5, 6 and 7 start hidden, and setupUpgradeMenu reveals them as worlds open.
      upgradeLevels = new byte[]{0, 0, 0, -1, 0, -1, -1, -1};
      // With 8 costs this chain gives lastIndex 7, midIndex 6, prevIndex 5 and finalIndex 4.
      finalIndex = (byte)((prevIndex = (byte)((midIndex = (byte)((lastIndex = (byte)(upgradeCosts.length - 1)) - 1)) - 1)) - 1);
      // Level 0 has the fixed first row plus four worlds. Level 1 has no rows here because the
      // roulette panel draws it.
      rowStates = new int[][]{{0, 0, 0, 0, 0}, new int[0]};
      rowLabels = new String[][]{new String[5], null};
      // 50 pixels per row on the top replay level.
      rowHeights = new int[]{50};
      // One remembered selection for each of the two replay levels.
      rowSelection = new int[2];
      subMenuIcons = new short[][]{{144}, {145}, {146}, {147}, {148, 149, 150, 151, 152}, {153}, {174, 175, 176}};
      // Every page starts unread.
      screenDone = new boolean[]{true, true, true, true, true, true, true};
      lineIndex = 0;
      // The beam starts idle until resetAnimation runs.
      wipeState = -1;
      // frameTable must already be filled when this class initialises.
      dropHeight = ImageCache.frameTable[35][4];
      // Eight effect slots of five ints each.
      effectSlots = new int[8][5];
      effectActive = new boolean[8];
   }

   /**
    * Called with the screen being entered. It resets that screen's transient state and picks its
    * tutorial page, and case 51 ends by requesting screen 57 or 52.
    */
   public static void changeScreen(int screen) {
      // Both fade fields restart so drawFade replays its bounce on each screen.
      fadeValue = 0;
      fadeState = 0;
      MenuScreens.resetFlag = false;
      switch(screen) {
      case 51:
         // Coming back from a state above 101, sprites and the controller's body and head images
         // are dropped before the menu images load.
         if (GameState.stateId > 101) {
            SpriteLayer.reset();
            GameController.bodySprite = null;
            GameController.headSprite = null;
            // Requests a collection after the references above are cleared.
            System.gc();
            MenuScreens.timerTicks = 0L;
            MenuScreens.animLevel = 0;
            // The controller's track goes into the last gradient slot, and that slot becomes the
            // previous index.
            MenuScreens.gradientColors[MenuScreens.gradientColors.length - 1] = GameController.musicTrack;
            MenuScreens.gradientIndex = musicTrack;
            MenuScreens.prevGradientIndex = MenuScreens.gradientColors.length - 1;
            // A run started from the world list sets frameCount to 1, so the level reached is
            // stored as that world's resume point. levelBonuses uses the same -1 for "none" that
            // the world list checks.
            if (GameController.frameCount == 1) {
               // worldIndex here is 1..4 because the world list sets it to the row index plus one,
               // so minus one gives the array index.
               levelBonuses[GameController.worldIndex - 1] = (byte)GameController.levelIndex;
               // State 115 with optionIndex 3 clears the resume point. If that happens on world 4
               // while it already holds state 4, the extra tutorial page is queued through
               // pendingBonus for case 52.
               if (GameState.stateId == 115 && GameController.optionIndex == 3) {
                  levelBonuses[GameController.worldIndex - 1] = -1;
                  if (GameController.worldIndex == 4 && levelStates[GameController.worldIndex - 1] == 4) {
                     pendingBonus = true;
                  }
               }
            }

            // The same sound plays on every return from a run.
            SoundPlayer.play("MGCCPLY", 0);
         }

         if (GameState.stateId < 51) {
            // The pool is emptied first so the pre-fill below starts from nothing.
            for(int slot = 0; slot < 8; ++slot) {
               effectActive[slot] = false;
            }

            // pre-fill the sky with drifting effects
            for(int step = 0; step < 240; step += 4) {
               int roll;
               // A roll of 0 in 15 gives the larger frame 36, and rolls 1..3 give frame 37.
               if ((roll = GameState.randomInt(15)) == 0) {
                  spawnEffect(240 - step << 8, GameState.randomRange(150, 350) - (step >> 1) << 8, -240, 36, 0);
               } else if (roll < 4) {
                  spawnEffect(240 - step << 8, GameState.randomRange(-120, 200) - (step >> 1) << 8, -120, 37, 0);
               }
            }
         }

         // The pause submenu is closed and text reveal restarts on every entry.
         inSubmenu = false;
         revealChars = 0;
         // The opening panel starts 150 pixels short of full size. Kept progress lowers this to 50
         // unless a tutorial page is unread.
         scrollOffset = 150;
         // Entering from state 16 takes the else branch, which resets all progress fields to their
         // starting values. Every other entry keeps progress and may offer a bet round.
         if (!(restartFlag = GameState.stateId == 16)) {
            scrollOffset = 50;
            // occasionally offer a bet round
            if (!bonusRound && !pendingBonus && !roundActive && GameState.tick % 3 == 0 && coinCount > 100) {
               subState = 0;
               // Stops the current menu sound so screen 57 can start its own.
               Menu.stop();
               difficulty = GameState.randomInt(3);
               // The upper bound is half the coins divided by 3, 2 or 1 as difficulty rises, and
               // never below 100. With 1200 coins at difficulty 1 this is 600 / 2 = 300, giving
               // 100 to 300. With 150 coins both bounds are 100.
               costAmount = GameState.randomRange(100, Math.max(100, (coinCount >> 1) / (3 - difficulty)));
               resultValue = 0;
               // Level 0..7 to play if the bet is accepted.
               targetNumber = GameState.randomInt(8);
               threshold = GameController.levelCounts[0][targetNumber] + 1 - difficulty;
               // A win pays back twice the stake.
               bonusAmount = costAmount << 1;
               // Picks the drawFade image entry 1..4 for this round.
               bgIndex = (byte)(GameState.randomInt(4) + 1);

               // The drawFade background is re-rolled until it differs from screenId + 1, so
               // bgIndex ends in 1..4.
               while(bgIndex == screenId + 1) {
                  bgIndex = (byte)(GameState.randomInt(4) + 1);
               }

               // Picks intro page 0..2.
               subIndex = GameState.randomInt(3);
               roundActive = true;
            }

            // Cleared after the offer test, so only the first entry after a bet run skips the
            // offer.
            bonusRound = false;
            advanceReady = false;
            // Page 4 is marked read on every entry that keeps progress, so the hub shows page 5 or
            // a queued page 6 instead.
            if (screenDone[4]) {
               screenDone[4] = false;
            }

            screenIndex = 4;

            // If any page is still unread, the tutorial is enabled and its panel opens from 150.
            for(int index = 0; index < screenDone.length; ++index) {
               if (screenDone[index]) {
                  scrollOffset = 150;
                  advanceReady = true;
                  break;
               }
            }
         } else {
            // Progress returns to its starting values. Unlike the static initialiser, the resume
            // points become -1 rather than 0.
            selectedItem = 2;
            panelX = 120;
            panelY = 200;
            playTimeSnapshot = 0L;
            perfectCount = 0;
            levelStates[0] = 0;

            for(int index = 1; index < 4; ++index) {
               levelStates[index] = -1;
            }

            for(int index = 0; index < scoreCounters.length; ++index) {
               scoreCounters[index] = 0;
            }

            for(int index = 0; index < levelBonuses.length; ++index) {
               levelBonuses[index] = -1;
            }

            // Play time restarts from zero, and every tutorial page is marked unread again below.
            totalPlayMillis = 0L;
            advanceReady = true;
            bgIndex = 0;

            for(int index = 0; index < screenDone.length; ++index) {
               screenDone[index] = true;
            }

            (upgradeLevels = new byte[8])[0] = 0;
            upgradeLevels[1] = 0;
            upgradeLevels[2] = 0;
            upgradeLevels[3] = -1;
            upgradeLevels[4] = 0;
            upgradeLevels[5] = -1;
            upgradeLevels[6] = -1;
            upgradeLevels[7] = -1;
            restartFlag = false;
         }

         // With resetFlag set, every world but the last is marked 4, the last gets 1 with resume
         // point 0, and all replay rows open.
         if (MenuScreens.resetFlag) {
            for(int index = 0; index < levelStates.length - 1; ++index) {
               levelStates[index] = 4;
            }

            levelStates[levelStates.length - 1] = 1;
            levelBonuses[levelBonuses.length - 1] = 0;

            for(int row = 0; row < rowStates.length; ++row) {
               for(int column = 0; column < rowStates[row].length; ++column) {
                  rowStates[row][column] = 0;
               }
            }
         }

         // Both counts are rebuilt from scratch on each entry.
         openCount = 0;
         perfectCount = 0;

         // openCount (worlds not locked) later decides how many of upgrade slots 4..7 appear.
         // perfectCount counts worlds at state 4 for the stats screen.
         for(int world = 0; world < 4; ++world) {
            if (levelStates[world] >= 0) {
               ++openCount;
            }

            if (levelStates[world] == 4) {
               ++perfectCount;
            }
         }

         // The image cache is emptied and refilled for the menu. 65 + screenId is the stats
         // picture.
         ImageCache.clear();
         ImageCache.addSprite(1);
         ImageCache.addSprite(44);
         ImageCache.addSprite(47);
         ImageCache.addSprite(48);
         ImageCache.addSprite(49);
         ImageCache.addSprite(65 + screenId);
         ImageCache.addSprite(71);
         ImageCache.addSprite(2);
         // Image 72 is drawn by drawFade, which only runs in the bet round and on the tutorial
         // overlay, so it is loaded only when one of those can show.
         if (roundActive || advanceReady || pendingBonus) {
            ImageCache.addSprite(72);
         }

         ImageCache.addSprite(46);
         ImageCache.addSprite(45);
         ImageCache.setFlag(true);
         // When Menu.visible is set, the player is reset and ids 0, 1, 2, 6 and 8 are played in
         // that order.
         if (Menu.visible) {
            Menu.reset();
            Menu.play((byte)0);
            Menu.play((byte)1);
            Menu.play((byte)2);
            Menu.play((byte)6);
            Menu.play((byte)8);
         }

         // Without an offered round, id 1 is started here. Screen 57 starts id 3 itself.
         if (!roundActive) {
            Menu.stop();
            Menu.play((byte)1, true, 0);
         }

         // The play-time clock restarts only when entering from a state below 51. Moving between
         // the menu screens does not reset it.
         if (GameState.stateId < 51) {
            // Record the start of this menu session.
            startTimeMillis = System.currentTimeMillis();
         }

         if (MenuScreens.resetFlag) {
            // 32767 is the largest value a short can hold.
            coinCount = 32767;
         }

         // An offered round opens screen 57 before the main menu.
         GameState.changeState(roundActive ? 57 : 52);
         break;
      case 52:
         // Text reveal and paging restart, and the hub opens with the full 150-pixel panel
         // animation.
         revealChars = 0;
         lineIndex = 0;
         screenIndex = 4;
         scrollOffset = 150;
         // Page 5 is shown only once pages 0..4 have all been read.
         if (!screenDone[4] && !screenDone[0] && !screenDone[1] && !screenDone[2] && !screenDone[3]) {
            screenIndex = 5;
         }

         // The queued page 6 takes priority, and pages 4 and 5 are marked read so they do not show
         // first.
         if (pendingBonus) {
            screenDone[4] = false;
            screenDone[5] = false;
            screenIndex = 6;
            pendingBonus = false;
            return;
         }
         break;
      case 53: {
         // The stats screen always opens on its first tab.
         trackIndex = 0;
         completionPercent = 0;
         itemCount = 0;
         // Sum of the positive world states.
         int starTotal = 0;

         for(int world = 0; world < 4; ++world) {
            if (levelStates[world] > 0) {
               starTotal += levelStates[world];
            }
         }

         // Each world contributes its positive state. 12 points give 12 * 60 / 12 = 60%.
         completionPercent += starTotal * 60 / 12;
         int ownedCount = 0;

         for(int slot = 0; slot < 3; ++slot) {
            // Counts the last three upgrade slots whose level is 1. Three give 20, two give 13 and
            // one gives 6, because the division truncates.
            if (upgradeLevels[upgradeLevels.length - 3 + slot] == 1) {
               ++ownedCount;
            }
         }

         completionPercent += ownedCount * 20 / 3;

         for(int item = 0; item < 21; ++item) {
            if (MenuScreens.checkedItems[item]) {
               ++itemCount;
            }
         }

         // 21 of 21 items add 20 and 10 items add 9. The sum is capped at 100 and stays within
         // byte range before the cap.
         if ((completionPercent += 20 * itemCount / 21) > 100) {
            completionPercent = 100;
         }

         // The wider of the two labels sets one shared left edge, so both lines start at the same
         // x, 216 - labelWidth.
         labelWidth = Math.max(ProgressCalc.textWidth(0, MenuScreens.statValues), ProgressCalc.textWidth(0, GameState.strings[2] + " " + MenuScreens.statNames[screenId]));
         // labelGap is a quarter of the picture height less 25. The labels sit at 1.5 and 2.5 gaps
         // below the top.
         labelGap = (ImageCache.images[65 + screenId].height() - 25) / 4;
         scrollOffset = 150;
         slideOffset = 0;
         revealChars = 0;
         lineIndex = 0;
         if (advanceReady) {
            screenIndex = 0;
            return;
         }
         break;
      }
      case 54: {
         // The list takes input first, and the detail panel opens only on confirm.
         busyFlag = false;

         // Locked worlds keep their spaces so the masked names show their word lengths.
         for(int world = 0; world < 4; ++world) {
            if (levelStates[world] == -1) {
               levelLabels[world] = "";

               // locked worlds show their name masked
               for(int pos = 0; pos < GameState.strings[world + 29].length(); ++pos) {
                  levelLabels[world] = levelLabels[world] + (GameState.strings[world + 29].charAt(pos) != ' ' ? "?" : " ");
               }
            } else {
               levelLabels[world] = GameState.strings[world + 29];
            }
         }

         // The default is the first world with state 0, or world 0 if none has it. A later
         // previously selected world wins over it.
         int firstOpen = 0;

         for(int world = 0; world < 4; ++world) {
            if (levelStates[world] == 0) {
               firstOpen = world;
               break;
            }
         }

         if (selectedLevel > firstOpen) {
            firstOpen = selectedLevel;
         }

         selectedLevel = firstOpen;
         // Four rows of 60 pixels, starting on the chosen world.
         Cursor.layout(GameState.strings, placeholderSprites, null, (short)-1, (short)120, (short)200, firstOpen, 4, 3, 0, 1, 210, 60);
         scrollOffset = 150;
         slideOffset = 0;
         revealChars = 0;
         lineIndex = 0;
         if (advanceReady) {
            // The world list uses tutorial page 1.
            screenIndex = 1;
            return;
         }
         break;
      }
      case 55:
         busyFlag = false;
         // The shop rows must be rebuilt on entry because openCount and world states may have
         // changed.
         setupUpgradeMenu();
         scrollOffset = 150;
         slideOffset = 0;
         revealChars = 0;
         lineIndex = 0;
         if (advanceReady) {
            // The shop uses tutorial page 3.
            screenIndex = 3;
            return;
         }
         break;
      case 56:
         // Row 0 is always open and labelled with string 28.
         rowStates[0][0] = 0;
         rowLabels[0][0] = GameState.strings[28];

         for(int world = 0; world < 4; ++world) {
            // A world row opens only once that world reaches state 4.
            if (levelStates[world] < 4) {
               rowStates[0][world + 1] = -1;
               rowLabels[0][world + 1] = "";

               for(int pos = 0; pos < GameState.strings[world + 29].length(); ++pos) {
                  rowLabels[0][world + 1] = rowLabels[0][world + 1] + (GameState.strings[world + 29].charAt(pos) != ' ' ? "?" : " ");
               }
            } else {
               rowStates[0][world + 1] = 0;
               rowLabels[0][world + 1] = GameState.strings[world + 29];
            }
         }

         // The replay menu always starts at its top level.
         menuLevel = 0;
         setupPanel(0);
         scrollOffset = 150;
         slideOffset = 0;
         revealChars = 0;
         lineIndex = 0;
         if (advanceReady) {
            // The replay menu uses tutorial page 2.
            screenIndex = 2;
            return;
         }
         break;
      case 58:
         // Screen 58 only needs its placeholders filled.
         MenuScreens.fillPlaceholders();
         break;
      default:
         break;
      }

   }

   /**
    * Rebuilds the shop rows from upgradeLevels. A level of -1 hides the slot, 0 means buyable and
    * 1 means bought. Slot 3 appears once world index 2 has a positive state, and slots 4..7 appear
    * one per open world.
    */
   public static void setupUpgradeMenu() {
      // openCount comes from changeScreen(51), so this must run after that entry.
      if (levelStates[2] > 0 && upgradeLevels[3] == -1) {
         upgradeLevels[3] = 0;
      }

      // With three open worlds, slots 4, 5 and 6 become buyable and slot 7 stays hidden.
      for(int slot = 0; slot < 4; ++slot) {
         if (slot < openCount && upgradeLevels[slot + 4] == -1) {
            upgradeLevels[slot + 4] = 0;
         }
      }

      // Visible slots decide the table size and the row height.
      int rowCount = 0;

      for(int slot = 0; slot < 8; ++slot) {
         if (upgradeLevels[slot] != -1) {
            ++rowCount;
         }
      }

      int row = 0;
      // Table columns are upgrade slot, price and level. The rows keep slot order.
      upgradeTable = new int[rowCount][3];

      for(int slot = 0; slot < 8; ++slot) {
         if (upgradeLevels[slot] != -1) {
            upgradeTable[row][0] = slot;
            upgradeTable[row][1] = upgradeCosts[slot];
            upgradeTable[row][2] = upgradeLevels[slot];
            ++row;
         }
      }

      // Five visible rows give 300 / 6 = 50 pixels per row.
      upgradeRowHeight = 300 / (rowCount + 1);
      // The selection returns to the top after every rebuild, including the one that follows a
      // purchase.
      selectedUpgrade = 0;
      Cursor.layout(GameState.strings, upgradeIcons, null, (short)-1, (short)120, (short)200, 0, upgradeTable.length, 3, 0, 1, 210, upgradeRowHeight);
   }

   /**
    * Called once per tick. It handles input for the current screen, then advances effects, beam,
    * blink and tutorial paging for all screens.
    */
   public static void updateScreen() {
      switch(GameState.currentScreen) {
      case 52:
         ++selectionTimer;
         if (inSubmenu) {
            // Back or a right tap closes the submenu without choosing.
            if (!GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
               Cursor.poll();
               if (Cursor.pressed) {
                  // Row 0 closes the submenu, row 1 opens the selector screen 58, and the last row
                  // leaves the menus for state 5.
                  if (Cursor.index == 0) {
                     inSubmenu = false;
                  } else if (Cursor.index == 1) {
                     GameState.changeState(58);
                     inSubmenu = false;
                  } else if (Cursor.index == slotCount - 1) {
                     GameState.changeState(5);
                     // The session time is folded into the total here, before leaving the menus.
                     playTimeSnapshot = totalPlayMillis + elapsedMillis;
                     totalPlayMillis += elapsedMillis;
                     SoundPlayer.play("MGCCPLY", 0);
                  }

                  Cursor.pressed = false;
               } else if (Cursor.dismissed) {
                  if (Cursor.index == 2) {
                     Menu.visible = Cursor.optionStates[2] == 0;
                     Menu.stop();
                     if (Menu.visible) {
                        Menu.play((byte)1, true, 250);
                     }
                  } else if (GameState.optionOn && Cursor.index == slotCount - 2 && (GameState.soundFlag = Cursor.optionStates[slotCount - 2] == 0)) {
                     GameState.setDelay(150);
                  }
               }
            } else {
               inSubmenu = false;
            }
         } else if (!screenDone[screenIndex]) {
            if (hoverActive) {
               // Counts how long the current touch has lasted.
               ++hoverTimer;
            }

            // Select or a left tap opens the highlighted item. Back, a right tap or a pending
            // request from screen 58 opens the pause submenu instead.
            if (!GameState.keyPressed((byte)5, true) && !GameState.keyPressed((byte)4, true) && !GameState.keyPressed((byte)15, true) && !GameState.touchPressed(0)) {
               if (!GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1) && !pendingSelect) {
                  // Hit testing is skipped while the pointer is still easing (changedPos) and
                  // while a touch lies in the bottom-left or bottom-right hitW × hitH corner of
                  // the 240 × 400 screen.
                  if (!changedPos && (GameState.pointerX[0] >= GameState.hitW || GameState.pointerY[0] <= 400 - GameState.hitH || GameState.pointerX2[0] >= GameState.hitW || GameState.pointerY2[0] <= 400 - GameState.hitH) && (GameState.pointerX[0] <= 240 - GameState.hitW || GameState.pointerY[0] <= 400 - GameState.hitH || GameState.pointerX2[0] <= 240 - GameState.hitW || GameState.pointerY2[0] <= 400 - GameState.hitH)) {
                     // A frame's hit box is the origin minus the anchor in columns 5 and 6,
                     // extended by the width and height in columns 3 and 4.
                     if (GameState.hitRegion(originX - ImageCache.frameTable[14][5], originY - ImageCache.frameTable[14][6], originX - ImageCache.frameTable[14][5] + ImageCache.frameTable[14][3], originY - ImageCache.frameTable[14][6] + ImageCache.frameTable[14][4], false, true)) {
                        // hoverStartIndex keeps the item under the first touch. lastHover and
                        // hoverIndex follow the touch as it moves.
                        if (!hoverActive) {
                           hoverStartIndex = 3;
                           hoverIndex = 3;
                           hoverActive = true;
                        }

                        if (lastHover != 3) {
                           lastHover = 3;
                           hoverIndex = 3;
                        }

                        // The areas are tested in the order of items 3, 2, 0 and 1, so where they
                        // overlap the earlier one wins.
                        selectedItem = 3;
                     } else if (GameState.hitRegion(originX - ImageCache.frameTable[13][5], originY - ImageCache.frameTable[13][6], originX - ImageCache.frameTable[13][5] + ImageCache.frameTable[13][3], originY - ImageCache.frameTable[13][6] + ImageCache.frameTable[13][4], false, true)) {
                        if (!hoverActive) {
                           hoverStartIndex = 2;
                           hoverIndex = 2;
                           hoverActive = true;
                        }

                        if (lastHover != 2) {
                           lastHover = 2;
                           hoverIndex = 2;
                        }

                        selectedItem = 2;
                     } else if (GameState.hitRegion(originX - ImageCache.frameTable[10][5], originY - ImageCache.frameTable[10][6], originX - ImageCache.frameTable[10][5] + ImageCache.frameTable[10][3], originY - ImageCache.frameTable[10][6] + ImageCache.frameTable[10][4], false, true)) {
                        if (!hoverActive) {
                           hoverStartIndex = 0;
                           hoverIndex = 0;
                           hoverActive = true;
                        }

                        if (lastHover != 0) {
                           lastHover = 0;
                           hoverIndex = 0;
                        }

                        selectedItem = 0;
                     } else if (GameState.hitRegion(originX - ImageCache.frameTable[11][5], originY - ImageCache.frameTable[11][6], originX - ImageCache.frameTable[12][5] + ImageCache.frameTable[12][3], originY - ImageCache.frameTable[12][6] + ImageCache.frameTable[12][4], false, true)) {
                        if (!hoverActive) {
                           hoverStartIndex = 1;
                           hoverIndex = 1;
                           hoverActive = true;
                        }

                        if (lastHover != 1) {
                           lastHover = 1;
                           hoverIndex = 1;
                        }

                        selectedItem = 1;
                     }
                  }
               } else {
                  // open the pause submenu
                  slotCount = 3;
                  // Close, selector, one toggle and leave make four rows. The optional sound row
                  // makes five.
                  slotCount = (byte)(slotCount + 1);
                  if (GameState.optionOn) {
                     ++slotCount;
                  }

                  // Labels and icons are filled in row order, so the close row is 0 and the leave
                  // row is last.
                  short[][] labels = new short[slotCount][];
                  short[] icons = new short[slotCount];
                  // slotCount is reused as the fill index and ends equal to the array length
                  // again.
                  slotCount = 0;
                  labels[slotCount] = itemSprites[0];
                  icons[slotCount] = (short)itemIconIds[0];
                  ++slotCount;
                  labels[slotCount] = itemSprites[1];
                  icons[slotCount] = (short)itemIconIds[1];
                  ++slotCount;
                  labels[slotCount] = itemSprites[2];
                  icons[slotCount] = (short)itemIconIds[2];
                  ++slotCount;
                  if (GameState.optionOn) {
                     labels[slotCount] = itemSprites[3];
                     icons[slotCount] = (short)itemIconIds[3];
                     ++slotCount;
                  }

                  labels[slotCount] = itemSprites[4];
                  icons[slotCount] = (short)itemIconIds[4];
                  ++slotCount;
                  // Four rows give 300 / 5 = 60 pixels and five give 50.
                  int rowHeight = 300 / (slotCount + 1);
                  Cursor.layout(GameState.strings, labels, icons, (short)-1, (short)120, (short)200, 0, slotCount, 3, 0, 0, 210, rowHeight);
                  // Row 2 starts on option 0 when Menu.visible is set, matching the read in the
                  // dismissed branch.
                  Cursor.setEnabled(2, Menu.visible ? 0 : 1);
                  if (GameState.optionOn) {
                     // The optional sound row is always second to last.
                     Cursor.setEnabled(slotCount - 2, GameState.soundFlag ? 0 : 1);
                  }

                  pendingSelect = false;
                  // The overlay highlight is offset by slideOffset, so it is zeroed here.
                  slideOffset = 0;
                  inSubmenu = true;
               }
            } else if (selectedItem == 1) {
               GameState.changeState(54);
            } else if (selectedItem == 0) {
               GameState.changeState(53);
            } else if (selectedItem == 3) {
               GameState.changeState(55);
            } else {
               GameState.changeState(56);
            }

            // a short tap on the same item opens it
            if (!GameState.touchActive(false, true) && hoverActive) {
               // The release opens the item only if it is the one first touched and the touch
               // lasted fewer than repeatLimit ticks.
               if (hoverStartIndex == hoverIndex && hoverTimer < GameState.repeatLimit) {
                  if (selectedItem == 1) {
                     GameState.changeState(54);
                  } else if (selectedItem == 0) {
                     GameState.changeState(53);
                  } else if (selectedItem == 3) {
                     GameState.changeState(55);
                  } else {
                     GameState.changeState(56);
                  }
               }

               hoverActive = false;
               hoverTimer = 0;
            }

            // Keys 18, 1, 16 and 3 step back through the four items, and keys 12, 0, 14 and 2 step
            // forward.
            if (!GameState.keyPressed((byte)18, true) && !GameState.keyPressed((byte)1, true) && !GameState.keyPressed((byte)16, true) && !GameState.keyPressed((byte)3, true)) {
               if (GameState.keyPressed((byte)12, true) || GameState.keyPressed((byte)0, true) || GameState.keyPressed((byte)14, true) || GameState.keyPressed((byte)2, true)) {
                  // Item 3 wraps to 0.
                  selectedItem = (byte)((selectedItem + 1) % 4);
                  selectionTimer = 0;
               }
            } else {
               // Adding 4 before the modulo keeps the result non-negative, so 0 wraps to 3.
               selectedItem = (byte)((selectedItem + 4 - 1) % 4);
               selectionTimer = 0;
            }
         }

         MenuScreens.updateBackground();
         break;
      case 53:
         // Stats input waits while its tutorial page is unread.
         if (!screenDone[screenIndex]) {
            if (GameState.hitRegion(0, 0, 240, 200, false, true)) {
               // The 240-pixel width splits into 80-pixel tabs, so x = 239 selects tab 2.
               trackIndex = GameState.pointerX[0] / 80;
            }

            // Keys 5, 4, 3, 15 or a left tap go to the next tab, and key 2 to the previous one.
            if (!GameState.keyPressed((byte)5, true) && !GameState.keyPressed((byte)4, true) && !GameState.keyPressed((byte)3, true) && !GameState.keyPressed((byte)15, true) && !GameState.touchPressed(0)) {
               if (GameState.keyPressed((byte)2, true)) {
                  // Adding menuRowCount keeps the modulo non-negative, so tab 0 wraps to 2.
                  trackIndex = (trackIndex - 1 + menuRowCount) % menuRowCount;
               } else if (GameState.keyPressed((byte)6, true) || GameState.touchPressed(1)) {
                  GameState.changeState(52);
                  screenDone[screenIndex] = false;
               }
            } else {
               // Tab 2 wraps to 0.
               trackIndex = (trackIndex + 1 + menuRowCount) % menuRowCount;
            }
         }

         MenuScreens.updateBackground();
         break;
      case 54:
         if (!screenDone[screenIndex]) {
            // The world list takes input only once its panel has opened and no detail is shown.
            if (!busyFlag && scrollOffset <= 0) {
               boolean confirmed = false;
               if (slideOffset < 0) {
                  // Eases towards 0 by half plus one, landing exactly on 0. From -240 it goes to
                  // -119, then -59 and so on.
                  slideOffset += (-slideOffset >> 1) + 1;
               }

               if (!GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
                  Cursor.poll();
                  if (Cursor.moved) {
                     // The highlight follows Cursor so paintScreen can draw it.
                     selectedLevel = Cursor.index;
                  }

                  if (Cursor.pressed) {
                     Cursor.pressed = false;
                     confirmed = true;
                  }
               } else {
                  GameState.changeState(52);
                  screenDone[screenIndex] = false;
               }

               if (confirmed) {
                  // The controller gets the world number, 1..4, and the stored resume level before
                  // the dialog is built.
                  GameController.worldIndex = Cursor.index + 1;
                  GameController.levelIndex = levelBonuses[GameController.worldIndex - 1];
                  selectedLevel = Cursor.index;
                  busyFlag = true;
                  // The text is chosen in this order: locked, has a resume point, open and
                  // affordable, open and unaffordable, and otherwise a scored world without a
                  // resume point.
                  if (levelStates[selectedLevel] == -1) {
                     dialogLines = new String[]{GameState.strings[72]};
                  } else if (levelBonuses[selectedLevel] >= 0) {
                     String dash = "-";
                     // Strings whose first character lies outside Latin-1 get no dash decoration.
                     if (GameState.strings[101].charAt(0) > '\u00ff') {
                        dash = "";
                     }

                     dialogLines = new String[]{GameState.strings[177], dash + GameState.strings[101] + " " + (levelBonuses[selectedLevel] + 1) + dash};
                  } else if (coinCount >= levelPrices[selectedLevel] && levelStates[selectedLevel] == 0) {
                     // strings[70] must contain an "X". It is replaced by the price and "$", and
                     // indexOf returning -1 would make substring throw.
                     int marker = GameState.strings[70].indexOf("X");
                     String before = GameState.strings[70].substring(0, marker);
                     String after = GameState.strings[70].substring(marker + 1, GameState.strings[70].length());
                     dialogLines = new String[]{before + levelPrices[selectedLevel] + "$" + after};
                  } else if (coinCount < levelPrices[selectedLevel] && levelStates[selectedLevel] == 0) {
                     dialogLines = new String[]{GameState.strings[69]};
                  } else {
                     dialogLines = new String[]{GameState.strings[71]};
                  }

                  // showDialog sets ProgressCalc.lineCount, which the placement of the choice rows
                  // below uses.
                  ProgressCalc.showDialog(dialogLines, 195, 0);
                  // The wide font uses size entry 1, and the other font entry 0.
                  detailHeight = (short)ProgressCalc.fontSizes[GameState.wideFont ? 1 : 0];
                  // Centres the two choice rows under the dialog text. With a height of 20 and two
                  // lines, 275 - 20 + 10 = 265.
                  detailY = (short)(275 - detailHeight + ((ProgressCalc.lineCount - 1) * detailHeight >> 1));
                  selectedRow = 0;
                  // A world with a resume point offers coinSprites, the other choices offer
                  // repairSprites.
                  Cursor.layout(GameState.strings, levelBonuses[selectedLevel] >= 0 ? coinSprites : repairSprites, null, (short)-1, (short)120, detailY, selectedRow, 2, 3, 0, 1, 210, detailHeight);
               }
            } else if (busyFlag && scrollOffset <= 0) {
               boolean confirmed = false;
               boolean cancelled = false;
               // Captured before the press, because choosing a fresh start below sets the resume
               // point to 0. Without it a first purchase would not be charged.
               boolean resumed = levelBonuses[selectedLevel] >= 0;
               if (slideOffset > -240) {
                  // Slides towards -240 by half the remaining distance plus one: 0, -121, -181,
                  // -211, -226, -234, -238, -240. It stops exactly there.
                  slideOffset -= (240 + slideOffset >> 1) + 1;
               }

               if (!GameState.keyPressed((byte)14, true) && !GameState.keyPressed((byte)2, true) && !GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
                  // The choice rows take input only when the world can actually be started:
                  // bought, resumable or already scored.
                  if (levelStates[selectedLevel] == 0 && coinCount >= levelPrices[selectedLevel] || levelStates[selectedLevel] == 0 && levelBonuses[selectedLevel] >= 0 || levelStates[selectedLevel] > 0) {
                     Cursor.poll();
                     if (Cursor.moved) {
                        selectedRow = Cursor.index;
                     }

                     if (Cursor.pressed) {
                        if (levelBonuses[selectedLevel] >= 0) {
                           // With a resume point, row 1 restarts the world from level 0 and row 0
                           // continues.
                           if (Cursor.index == 1) {
                              levelBonuses[selectedLevel] = 0;
                              GameController.resetLevelProgress();
                              GameController.resetLevelData();
                           }

                           GameController.levelIndex = levelBonuses[selectedLevel];
                           confirmed = true;
                        } else if (Cursor.index == 0) {
                           confirmed = true;
                           levelBonuses[selectedLevel] = 0;
                           GameController.resetLevelProgress();
                           GameController.resetLevelData();
                        } else {
                           cancelled = true;
                        }

                        Cursor.pressed = false;
                     }
                  }
               } else {
                  cancelled = true;
               }

               if (confirmed) {
                  // A new purchase pays the world price before the run starts.
                  if (!resumed && levelStates[selectedLevel] == 0 && coinCount >= levelPrices[selectedLevel]) {
                     coinCount -= levelPrices[selectedLevel];
                     SoundPlayer.play("MGCCPLY", 0);
                     // frameCount 1 makes the return through changeScreen(51) store the level
                     // reached as this world's resume point.
                     GameController.frameCount = 1;
                     GameState.changeState(101);
                  }

                  if (levelStates[selectedLevel] != -1) {
                     SoundPlayer.play("MGCCPLY", 0);
                     GameController.frameCount = 1;
                     GameState.changeState(101);
                  }
               }

               if (cancelled) {
                  busyFlag = false;
                  // Cancel returns to the world list with the same world highlighted.
                  Cursor.layout(GameState.strings, placeholderSprites, null, (short)-1, (short)120, (short)200, selectedLevel, 4, 3, 0, 1, 210, 60);
               }
            }
         }

         MenuScreens.updateBackground();
         break;
      case 55:
         if (!screenDone[screenIndex]) {
            // The shop list takes input once its panel has opened and no detail is shown.
            if (!busyFlag && scrollOffset <= 0) {
               boolean confirmed = false;
               if (slideOffset < 0) {
                  slideOffset += -slideOffset / 2 + 1;
               }

               if (!GameState.keyPressed((byte)6, true) && !GameState.keyPressed((byte)14, true) && !GameState.keyPressed((byte)2, true) && !GameState.touchPressed(1)) {
                  Cursor.poll();
                  if (Cursor.moved) {
                     selectedUpgrade = Cursor.index;
                  }

                  if (Cursor.pressed) {
                     confirmed = true;
                     Cursor.pressed = false;
                  }
               } else {
                  // Back or keys 14 and 2 return to the hub.
                  GameState.changeState(52);
               }

               if (confirmed) {
                  busyFlag = true;
                  // A buyable slot gets three lines: the description string 87 + slot, string 0,
                  // then a price line or string 99 when coins are short. A bought slot gets string
                  // 100.
                  if (upgradeTable[selectedUpgrade][2] == 0) {
                     dialogLines = new String[]{GameState.strings[87 + upgradeTable[selectedUpgrade][0]], GameState.strings[0], null};
                     if (coinCount >= upgradeTable[selectedUpgrade][1]) {
                        // As with the world price, strings[98] must contain an "X", which is
                        // replaced by the price and "$".
                        int marker = GameState.strings[98].indexOf("X");
                        String before = GameState.strings[98].substring(0, marker);
                        String after = GameState.strings[98].substring(marker + 1, GameState.strings[98].length());
                        dialogLines[2] = before + upgradeTable[selectedUpgrade][1] + "$" + after;
                     } else {
                        dialogLines[2] = GameState.strings[99];
                     }
                  } else {
                     dialogLines = new String[]{GameState.strings[100]};
                  }

                  ProgressCalc.showDialog(dialogLines, 195, 0);
                  upgradeHeight = (short)ProgressCalc.fontSizes[GameState.wideFont ? 1 : 0];
                  upgradeY = (short)(275 - upgradeHeight + ((ProgressCalc.lineCount - 1) * upgradeHeight >> 1));
                  upgradeOption = 0;
                  // The two choice rows sit half a row lower than the first detail row.
                  Cursor.layout(GameState.strings, repairSprites, null, (short)-1, (short)120, (short)(upgradeY + (upgradeHeight >> 1)), 0, repairSprites.length, 3, 0, 1, 210, upgradeHeight);
               }
            } else if (busyFlag && scrollOffset <= 0) {
               boolean buy = false;
               boolean close = false;
               if (slideOffset > -240) {
                  slideOffset -= (240 + slideOffset) / 2 + 1;
               }

               if (!GameState.keyPressed((byte)14, true) && !GameState.keyPressed((byte)2, true) && !GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
                  // The choices take input only for a buyable slot the player can afford.
                  // Otherwise only Back closes the panel.
                  if (upgradeTable[selectedUpgrade][2] == 0 && coinCount >= upgradeTable[selectedUpgrade][1]) {
                     Cursor.poll();
                     if (Cursor.moved) {
                        upgradeOption = Cursor.index;
                     }

                     if (Cursor.pressed) {
                        // Row 0 closes the panel and row 1 buys.
                        close = Cursor.index == 0;
                        buy = Cursor.index == 1;
                        Cursor.pressed = false;
                     }
                  }
               } else {
                  close = true;
               }

               // Every condition is re-checked before coins are taken.
               if (buy && Cursor.index == 1 && upgradeTable[selectedUpgrade][2] == 0 && coinCount >= upgradeTable[selectedUpgrade][1]) {
                  coinCount -= upgradeTable[selectedUpgrade][1];
                  // Both the saved level and the table copy are marked bought, so the price column
                  // changes at once.
                  upgradeLevels[upgradeTable[selectedUpgrade][0]] = 1;
                  upgradeTable[selectedUpgrade][2] = 1;
                  if (upgradeTable[selectedUpgrade][0] >= 4) {
                     // Slots 4..7 set unlockCount to 1..4.
                     unlockCount = upgradeTable[selectedUpgrade][0] - 4 + 1;
                  }

                  SoundPlayer.play("MGCCPLY", 0);
                  close = true;
               }

               if (close) {
                  // Closing rebuilds the table, so a bought row shows its new state and the
                  // selection returns to row 0.
                  busyFlag = false;
                  setupUpgradeMenu();
               }
            }
         }

         MenuScreens.updateBackground();
         break;
      case 56:
         // Replay input waits for the panel to open and any slide to finish.
         if (!screenDone[screenIndex] && scrollOffset <= 0) {
            boolean confirmed = false;
            if (slideOffset < 0) {
               slideOffset += -slideOffset / 2 + 1;
            } else if (slideOffset > 0) {
               // Eases a positive offset down to exactly 0: 240, 119, 59, 29, 14, 6, 2, 0.
               slideOffset -= (slideOffset >> 1) + 1;
            } else {
               if (!GameState.keyPressed((byte)14, true) && !GameState.keyPressed((byte)2, true) && !GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
                  if (menuLevel == 0) {
                     Cursor.poll();
                     if (Cursor.moved) {
                        // The top level remembers its row so returning from level 1 restores it.
                        rowSelection[menuLevel] = Cursor.index;
                     }

                     if (Cursor.pressed) {
                        confirmed = true;
                        Cursor.pressed = false;
                     }
                  } else if (menuLevel == 1) {
                     roulettePanel.update();
                     // The roulette panel takes its own input. done marks a confirm and is cleared
                     // once read.
                     rowSelection[menuLevel] = roulettePanel.selectedIndex;
                     if (roulettePanel.done) {
                        confirmed = true;
                        roulettePanel.done = false;
                     }
                  }
               } else if (menuLevel == 0) {
                  // Back at the top level returns to the hub. At level 1 it goes up one level.
                  GameState.changeState(52);
               } else {
                  // Going back starts the panel at -240 so the previous level slides in from the
                  // left and eases to 0.
                  slideOffset = -240;
                  returnLevel = menuLevel;
                  setupPanel(--menuLevel);
               }

               if (confirmed) {
                  if (menuLevel <= 0) {
                     // Only rows with state 0 can be entered. Row 0 is always open, and a world
                     // row opens only once its world state reaches 4.
                     if (rowStates[menuLevel][Cursor.index] == 0) {
                        // Going down starts the new panel one screen to the right so it eases in
                        // to 0.
                        slideOffset = 240;
                        returnLevel = menuLevel;
                        if (menuLevel == 0) {
                           // The row index becomes the world number, so row 0 gives world 0 and
                           // rows 1..4 give worlds 1..4.
                           GameController.worldIndex = Cursor.index;
                        }

                        ++menuLevel;
                        // The Cursor starts level 1 at its first row.
                        Cursor.index = 0;
                        setupPanel(menuLevel);
                     }
                  } else {
                     // Level 1 starts the chosen level of the chosen world. frameCount 0 keeps the
                     // return path from storing a resume point.
                     GameController.levelIndex = rowSelection[menuLevel];
                     Cursor.index = 0;
                     GameController.frameCount = 0;
                     GameState.changeState(101);
                  }
               }
            }
         }

         MenuScreens.updateBackground();
         break;
      case 57:
         // Counts every tick on this screen and resets only when the offer is accepted.
         ++idleTicks;
         if (subState == 0) {
            // The looping sound is restarted every 3000 ms while the offer waits.
            if (GameState.clockMillis - lastTickMillis > 3000L) {
               Menu.stop();
               Menu.play((byte)3, false, 0);
               GameState.setDelay(500);
               lastTickMillis = GameState.clockMillis;
            }

            // After more than 6008 ticks, or on Back, the offer is dropped.
            if (idleTicks > 6008 || GameState.keyPressed((byte)6, true) || GameState.touchPressed(1)) {
               roundActive = false;
               Menu.stop();
               Menu.play((byte)1, true, 0);
               GameState.changeState(52);
               roundActive = false;
            }

            // Accepting the offer opens an intro page 0..2 with a fresh panel.
            if (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0)) {
               Menu.stop();
               idleTicks = 0;
               subState = 1;
               subIndex = GameState.randomInt(3);
               scrollOffset = 150;
               revealChars = 0;
            }
         } else if (subState == 1) {
            if (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0)) {
               // The first press finishes the panel opening, the second reveals the whole text and
               // the third moves on.
               if (scrollOffset > 0) {
                  scrollOffset = 0;
               } else if (revealChars < GameState.strings[screenLabelIds[subIndex][0]].length()) {
                  revealChars = GameState.strings[screenLabelIds[subIndex][0]].length();
               } else {
                  subState = 2;
                  subIndex = GameState.randomInt(3);
                  revealChars = 0;
                  // Two choice rows centred on y 250 and 300. Row 0 declines and row 1 accepts.
                  Cursor.layout(GameState.strings, MenuScreens.confirmOptions, null, (short)-1, (short)120, (short)250, 0, 2, 3, 0, 0, 210, 50);
               }
            }

            // Back on an intro page goes to the declined page 4.
            if (GameState.keyPressed((byte)6, true) || GameState.touchPressed(1)) {
               subState = 4;
               subIndex = 4;
               revealChars = 0;
            }
         } else if (subState == 2) {
            boolean accepted = false;
            boolean declined = false;
            // Past 6008 ticks, or on Back, the choice counts as declined.
            if (idleTicks <= 6008 && !GameState.keyPressed((byte)6, true) && !GameState.touchPressed(1)) {
               Cursor.poll();
               if (Cursor.pressed) {
                  if (Cursor.index == 0) {
                     declined = true;
                  } else if (Cursor.index == 1) {
                     accepted = true;
                  }

                  Cursor.pressed = false;
               }
            } else {
               declined = true;
            }

            if (accepted) {
               // Accepting goes to page 3 and starts paying the stake.
               subState = 3;
               subIndex = 3;
               revealChars = 0;
            }

            if (declined) {
               subState = 4;
               subIndex = 4;
               revealChars = 0;
            }
         } else if (subState == 3) {
            // pay the stake in steps of 50
            if (costAmount > 0) {
               // A stake of 130 drains as 50, 50, then 30.
               if (costAmount < 50) {
                  coinCount -= costAmount;
                  costAmount = 0;
               } else {
                  costAmount -= 50;
                  coinCount -= 50;
               }
            }

            if (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0)) {
               if (scrollOffset > 0) {
                  scrollOffset = 0;
               } else if (revealChars < GameState.strings[screenLabelIds[subIndex][0]].length()) {
                  revealChars = GameState.strings[screenLabelIds[subIndex][0]].length();
               } else {
                  // Whatever has not drained yet is taken here in one go, so skipping through the
                  // text still costs the full stake.
                  coinCount -= costAmount;
                  SoundPlayer.play("MGCCPLY", 0);
                  // frameCount tells the return path in changeScreen(51) how the run was started:
                  // 1 from the world list, 0 from the replay menu and 2 from this bet round. Only
                  // 1 stores a resume point.
                  GameController.frameCount = 2;
                  // World 0 is the same value the replay menu gives its first row, and
                  // targetNumber picks the level inside it.
                  GameController.worldIndex = 0;
                  GameController.levelIndex = targetNumber;
                  GameState.changeState(101);
                  // Set after the state change so the next changeScreen(51) skips the offer.
                  bonusRound = true;
               }
            }
         } else if (subState == 4) {
            if (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0)) {
               if (scrollOffset > 0) {
                  scrollOffset = 0;
               } else if (revealChars < GameState.strings[screenLabelIds[subIndex][0]].length()) {
                  revealChars = GameState.strings[screenLabelIds[subIndex][0]].length();
               } else {
                  // Declining ends the round and restarts the menu sound.
                  roundActive = false;
                  Menu.play((byte)1, true, 0);
                  GameState.changeState(52);
               }
            }
         } else if (subState == 5) {
            if (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0)) {
               if (scrollOffset > 0) {
                  scrollOffset = 0;
               } else if (revealChars < GameState.strings[screenLabelIds[subIndex][0]].length()) {
                  revealChars = GameState.strings[screenLabelIds[subIndex][0]].length();
               } else {
                  // The payout is added once and zeroed, so a second press cannot pay again.
                  coinCount += bonusAmount;
                  bonusAmount = 0;
                  roundActive = false;
                  // Tiers are tested highest first, so only one event plays.
                  if (coinCount >= MenuScreens.scoreTiers[0]) {
                     GameState.playEvent(15);
                  } else if (coinCount >= MenuScreens.scoreTiers[1]) {
                     GameState.playEvent(16);
                  } else if (coinCount >= MenuScreens.scoreTiers[2]) {
                     GameState.playEvent(17);
                  }

                  Menu.play((byte)1, true, 0);
                  GameState.changeState(52);
               }
            }
         } else if (subState == 6 && (GameState.keyPressed((byte)5, true) || GameState.keyPressed((byte)15, true) || GameState.keyPressed((byte)4, true) || GameState.touchPressed(0))) {
            if (scrollOffset > 0) {
               scrollOffset = 0;
            } else if (revealChars < GameState.strings[screenLabelIds[subIndex][0]].length()) {
               revealChars = GameState.strings[screenLabelIds[subIndex][0]].length();
            } else {
               roundActive = false;
               Menu.play((byte)1, true, 0);
               GameState.changeState(52);
            }
         }
         break;
      case 58:
         // While the touch is held in the top 240 × 350 area, the page follows the drag distance.
         if (GameState.hitRegion(0, 0, 240, 350, false, true)) {
            MenuScreens.dragging = true;
            // The offset is the current x minus the x where the touch started.
            MenuScreens.dragOffset = GameState.pointerX[0] - GameState.pointerX2[0];
         } else {
            if (MenuScreens.dragging) {
               // A release past 80 pixels flips the page and shifts the offset by a full 240, so
               // the new page eases in from the opposite side. A drag of -100 becomes 140.
               if (MenuScreens.dragOffset < -80) {
                  // Adding 7 keeps the index in 0..6 when it wraps.
                  MenuScreens.selectedIndex = (MenuScreens.selectedIndex + 7 + 1) % 7;
                  MenuScreens.dragOffset += 240;
               } else if (MenuScreens.dragOffset > 80) {
                  MenuScreens.selectedIndex = (MenuScreens.selectedIndex + 7 - 1) % 7;
                  MenuScreens.dragOffset = -(240 - MenuScreens.dragOffset);
               }
            }

            // Easing below runs on every tick without a touch.
            MenuScreens.dragging = false;
            if (MenuScreens.dragOffset < 0) {
               // Java division truncates towards zero, so this reaches 0 exactly: -140, -69, -34,
               // -16, -7, -2, 0.
               MenuScreens.dragOffset -= MenuScreens.dragOffset / 2 - 1;
            }

            if (MenuScreens.dragOffset > 0) {
               // A positive offset eases down to exactly 0: 140, 69, 33, 15, 6, 2, 0.
               MenuScreens.dragOffset -= MenuScreens.dragOffset / 2 + 1;
            }
         }

         if (!MenuScreens.dragging) {
            if (!GameState.keyPressed((byte)2, true) && !GameState.keyPressed((byte)14, true)) {
               if (!GameState.keyPressed((byte)3, true) && !GameState.keyPressed((byte)16, true)) {
                  if (GameState.keyPressed((byte)6, true) || GameState.touchPressed(1)) {
                     // pendingSelect makes screen 52 reopen the pause submenu on its next update.
                     GameState.changeState(GameState.stateId);
                     pendingSelect = true;
                  }
               } else {
                  // Keys 3 and 16 flip forward, with the new page starting 240 to the right. Keys
                  // 2 and 14 flip back from the left.
                  MenuScreens.selectedIndex = (MenuScreens.selectedIndex + 7 + 1) % 7;
                  MenuScreens.dragOffset = 240;
               }
            } else {
               MenuScreens.selectedIndex = (MenuScreens.selectedIndex + 7 - 1) % 7;
               MenuScreens.dragOffset = -240;
            }
         }
         break;
      default:
         break;
      }

      // Effects, beam, blink and tutorial paging run on every menu screen.
      updateEffects();
      MenuScreens.updateBackground();
      // sinTable is indexed modulo 512 and the product is shifted down 16 bits. The horizontal
      // shake steps 16 entries per tick and the vertical one 8.
      shakeX = (ImageCache.frameTable[35][3] >> 2) * ImageCache.sinTable[(GameState.tick << 4) % 512] >> 16;
      shakeY = (ImageCache.frameTable[35][3] >> 1) * ImageCache.sinTable[(GameState.tick << 3) % 512] >> 16;
      // The beam animation advances every other tick. States are -1 idle, 0 slide in, 1 bar grows
      // by 6, 2 marker rises by 2, 3 bar shrinks by 10 and 4 slide out.
      if (GameState.tick % 2 == 0) {
         switch(wipeState) {
         case 0:
            // State 0 pulls the head in: from 240 and 120 both reach 0 after 60 steps.
            if (animOffsets[0] > 0) {
               animOffsets[0] -= 4;
            } else {
               animOffsets[0] = 0;
            }

            if (animOffsets[1] > 0) {
               animOffsets[1] -= 2;
            } else {
               animOffsets[1] = 0;
            }

            if (animOffsets[0] == 0 && animOffsets[1] == 0) {
               wipeState = 1;
            }
            break;
         case 1:
            // State 1 grows the bar until it reaches from the beam top to dropHeight below the
            // pivot.
            if (barHeight < pivotY - (animOffsets[3] + shakeY) + dropHeight) {
               barHeight += 6;
            } else {
               barHeight = pivotY - (animOffsets[3] + shakeY) + dropHeight;
               wipeState = 2;
            }
            break;
         case 2:
            barHeight = pivotY - (animOffsets[3] + shakeY) + dropHeight;
            // State 2 keeps the bar full and raises the marker from the pivot by 2 per step until
            // it passes the beam top.
            wipeY = pivotY - wipeStep + (ImageCache.frameTable[34][4] >> 1);
            wipeStep += 2;
            if (wipeY < animOffsets[3] + shakeY) {
               wipeState = 3;
            }
            break;
         case 3:
            // State 3 shrinks the bar by 10 per step, then clamps it at 0.
            if (barHeight > 0) {
               barHeight -= 10;
            } else {
               barHeight = 0;
               wipeState = 4;
            }
            break;
         case 4:
            // Unary minus binds before the shift, so this is (-120) << 1 = -240.
            if (animOffsets[0] > -wipeSpan << 1) {
               animOffsets[0] -= 4;
            } else {
               animOffsets[0] = -wipeSpan << 1;
            }

            if (animOffsets[1] < wipeSpan) {
               animOffsets[1] += 2;
            } else {
               animOffsets[1] = wipeSpan;
            }

            if (animOffsets[0] == -wipeSpan << 1 && animOffsets[1] == wipeSpan) {
               wipeState = -1;
               GameState.playEvent(18);
            }
            break;
         default:
            break;
         }
      }

      // x is in 8.8 fixed point, so 66560 is 260 pixels, just past the right edge. These timers
      // also fire when tick is 0.
      if (GameState.tick % 7500 == 0) {
         spawnEffect(66560, GameState.randomInt(200) << 8, -240, 38, 1);
      }

      if (GameState.tick % 15000 == 0) {
         spawnEffect(66560, GameState.randomInt(200) << 8, -120, 39, 2);
      }

      // resetAnimation restarts the beam even if one is running. Only the resetFlag key path waits
      // for idle.
      if (GameState.tick % 3000 == 0) {
         resetAnimation();
      }

      // With resetFlag set, keys 10, 19 and 17 trigger the effects and the beam by hand.
      if (MenuScreens.resetFlag) {
         if (GameState.keyPressed((byte)10, true)) {
            spawnEffect(66560, GameState.randomInt(200) << 8, -240, 38, 1);
         }

         if (GameState.keyPressed((byte)19, true)) {
            spawnEffect(66560, GameState.randomInt(200) << 8, -120, 39, 2);
         }

         if (GameState.keyPressed((byte)17, true) && wipeState == -1) {
            resetAnimation();
         }
      }

      // blinkTimer bounces between -1 and 15, because the test sees the value before each step.
      if (blinkPhase == 0) {
         if (blinkTimer++ >= 14) {
            blinkPhase = 1;
         }
      } else if (blinkTimer-- <= 0) {
         blinkPhase = 0;
      }

      // tutorial pages
      if (advanceReady && screenDone[screenIndex]) {
         // Each tutorial page has as many lines as its subMenuIcons entry.
         stepCount = subMenuIcons[screenIndex].length;
         // Paging waits for the panel to open and does not run on screen 51.
         if (scrollOffset <= 0 && GameState.currentScreen != 51) {
            // The area tested excludes the bottom hitH strip.
            if (!GameState.keyPressed((byte)5, true) && !GameState.keyPressed((byte)15, true) && !GameState.keyPressed((byte)16, true) && !GameState.keyPressed((byte)3, true) && !GameState.keyPressed((byte)4, true) && !GameState.hitRegion(0, 0, 240, 400 - GameState.hitH, true, false) && !GameState.touchPressed(0)) {
               // Back dismisses the whole page at once. Dismissing page 5 turns the tutorial off.
               if (GameState.keyPressed((byte)6, true) || GameState.touchPressed(1)) {
                  screenDone[screenIndex] = false;
                  SoundPlayer.play("MGCCPLY", 0);
                  if (screenIndex == 5) {
                     advanceReady = false;
                  }
               }
            } else if (revealChars > 0) {
               if (revealChars < GameState.strings[subMenuIcons[screenIndex][lineIndex]].length()) {
                  revealChars = GameState.strings[subMenuIcons[screenIndex][lineIndex]].length();
               } else if (lineIndex < stepCount - 1) {
                  ++lineIndex;
                  revealChars = 0;
               } else {
                  screenDone[screenIndex] = false;
                  SoundPlayer.play("MGCCPLY", 0);
                  if (screenIndex == 5) {
                     advanceReady = false;
                  }
               }
            }
         }
      }

   }

   /**
    * Starts the beam: the head begins 240 pixels right and 120 pixels up from its anchor, and the
    * bar starts empty.
    */
   private static void resetAnimation() {
      wipeSpan = 120;
      animOffsets = new int[4];
      animOffsets[0] = wipeSpan << 1;
      animOffsets[1] = wipeSpan;
      // The beam is centred on frame 33.
      animOffsets[2] = pivotX + (ImageCache.frameTable[33][3] >> 1);
      // The beam anchor starts four drop heights above the pivot.
      animOffsets[3] = pivotY - (dropHeight << 2);
      wipeState = 0;
      barHeight = 0;
      wipeStep = 0;
   }

   /**
    * Draws the current screen over the shared background and hub scene, then the tutorial overlay
    * and the pause overlay on top.
    */
   public static void paintScreen(Canvas canvas) {
      switch(GameState.currentScreen) {
      case 52:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         if (!screenDone[screenIndex] && !inSubmenu) {
            String left = "- ";
            String right = " -";
            // Non-Latin-1 titles drop the dashes, as in the world detail.
            if (GameState.strings[menuTitleIds[selectedItem]].charAt(0) > '\u00ff') {
               left = "";
               right = "";
            }

            String title = left + GameState.strings[menuTitleIds[selectedItem]] + right;
            ProgressCalc.drawText(canvas, 1, GameState.strings[50], 120, 16, 3, -1);
            // The selected item's title goes under header string 50, with selectionTimer as its
            // effect timer.
            ProgressCalc.drawText(canvas, 1, title, 120, 16 + ProgressCalc.fontSizes[1], 3, selectionTimer);
            ProgressCalc.drawText(canvas, 1, coinCount + "$", 120, 384, 3, -1);
            // Cleared each paint. The steps below set it again while the pointer still moves.
            changedPos = false;

            // ease the pointer towards the selected item
            for(int step = 0; step < 2; ++step) {
               // Each pass closes a quarter of the distance. The one-pixel step after it
               // guarantees arrival, because the shift leaves small gaps unchanged. From 120
               // towards 30 this gives 98, 81, then 80.
               panelX -= panelX - menuOffsets[selectedItem][0] >> 2;
            }

            if (panelX > menuOffsets[selectedItem][0]) {
               --panelX;
               // changedPos stays true while the pointer moves, which pauses hit testing on the
               // next update.
               changedPos = true;
            } else if (panelX < menuOffsets[selectedItem][0]) {
               ++panelX;
               changedPos = true;
            }

            for(int step = 0; step < 2; ++step) {
               // The same easing applies to y.
               panelY -= panelY - menuOffsets[selectedItem][1] >> 2;
            }

            if (panelY > menuOffsets[selectedItem][1]) {
               --panelY;
               changedPos = true;
            } else if (panelY < menuOffsets[selectedItem][1]) {
               ++panelY;
               changedPos = true;
            }

            // The pointer bobs 10 pixels right for 3 of every 7 ticks.
            canvas.drawSprite(ImageCache.images[47], panelX + (GameState.tick % 7 < 3 ? 10 : 0), panelY, 3);
         }

         // The right soft key shows 7 only while the submenu is open.
         GameState.setSoftKeys(6, inSubmenu ? 7 : 0);
         break;
      case 53:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         if (!screenDone[screenIndex]) {
            ProgressCalc.drawText(canvas, 1, GameState.strings[menuTitleIds[selectedItem]], 120, 20, 3, -1);
            // The framed picture area is the stats image height less 33.
            int frameHeight = ImageCache.images[65 + screenId].height() - 33;
            // The picture and labels are clipped to the frame, then the clip is reset.
            canvas.clipRect(12, 40, 217, frameHeight + 1);
            canvas.setColor(-870169566);
            canvas.fillRect(12, 40, 216, frameHeight);
            canvas.setColor(-1);
            canvas.drawSprite(ImageCache.images[65 + screenId], 12, 40, 0);
            canvas.fillRect(13, 40, 215, 1);
            canvas.fillRect(13, frameHeight + 40, 215, 1);
            canvas.fillRect(12, 41, 1, frameHeight - 1);
            canvas.fillRect(228, 41, 1, frameHeight - 1);
            ProgressCalc.drawText(canvas, 0, MenuScreens.statValues, 216 - labelWidth, 40 + (labelGap + (labelGap >> 1)), 2, -1);
            ProgressCalc.drawText(canvas, 0, GameState.strings[2] + " " + MenuScreens.statNames[screenId], 216 - labelWidth, 40 + (labelGap * 3 - (labelGap >> 1)), 2, -1);
            canvas.clipRect(0, 0, 240, 400);
            // Three groups give tabs 72 pixels wide.
            int tabWidth = 216 / menuRowCount;
            // The tab table starts right under the picture and ends at y 350.
            int tableTop = 40 + ImageCache.images[65 + screenId].height();
            int tableHeight = 350 - tableTop;
            canvas.setColor(-870169566);
            canvas.fillRect(12, tableTop, 216, tableHeight);
            canvas.setColor(-1);
            canvas.fillRect(13, tableTop + tableHeight, 215, 1);
            canvas.fillRect(12, tableTop + 1, 1, tableHeight - 1);
            canvas.fillRect(228, tableTop + 1, 1, tableHeight - 1);

            // The selected tab uses the panel colour and has no bottom edge so it joins the table.
            // Other tabs are darker, with a bottom line and grey sides.
            for(int tab = 0; tab < menuRowCount; ++tab) {
               canvas.setColor(-2012143087);
               if (tab == trackIndex) {
                  canvas.setColor(-870169566);
               }

               canvas.fillRect(12 + tabWidth * tab + 3 + 1, tableTop - 20, tabWidth - 6, 20);
               canvas.setColor(-1);
               if (tab != trackIndex) {
                  canvas.fillRect(12 + tabWidth * tab + 3 + 1, tableTop, tabWidth - 6, 1);
                  canvas.setColor(-4473925);
               }

               canvas.fillRect(12 + tabWidth * tab + 3, tableTop - 20, 1, 20);
               canvas.fillRect(12 + tabWidth * (tab + 1) - 6 + 2, tableTop - 20, 1, 20);
               canvas.fillRect(12 + tabWidth * tab + 3 + 1, tableTop - 20 - 1, tabWidth - 6 - 2, 1);
               canvas.setColor(-1);
               canvas.fillRect(12 + tabWidth * tab + 1, tableTop, 3, 1);
               canvas.fillRect(12 + tabWidth * (tab + 1) - 3, tableTop, 4, 1);
            }

            // Rows are spread evenly with one gap more than rows, so groups of 4 and 5 both fill
            // the table.
            int rowSpacing = tableHeight / (statGroups[trackIndex].length + 1);

            for(int row = 0; row < statGroups[trackIndex].length; ++row) {
               byte stat = statGroups[trackIndex][row];
               int rowY = tableTop + (row + 1) * rowSpacing;
               ProgressCalc.drawText(canvas, 0, GameState.strings[statLabelIds[stat]] + ":", 30, rowY, 6, -1);
               switch(stat) {
               case 0:
                  ProgressCalc.drawText(canvas, 0, completionPercent + "%", 210, rowY, 10, -1);
                  break;
               case 1:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(itemCount) + " / " + 21, 210, rowY, 10, -1);
                  break;
               case 2:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(coinCount), 210, rowY, 10, -1);
                  break;
               case 3: {
                  // 3 725 000 ms shows as 1:02:05. The seconds come from the remainder of a
                  // minute, the minutes from the remainder of an hour.
                  elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                  // playTimeSnapshot is refreshed on each paint of this row, so the clock ticks on
                  // screen.
                  int seconds = (int)((playTimeSnapshot = totalPlayMillis + elapsedMillis) % 60000L / 1000L);
                  int minutes = (int)(playTimeSnapshot % 3600000L / 60000L);
                  int hours = (int)(playTimeSnapshot / 3600000L);
                  String secondsText;
                  if (seconds < 10) {
                     secondsText = "0" + seconds;
                  } else {
                     secondsText = String.valueOf(seconds);
                  }

                  ProgressCalc.drawText(canvas, 0, secondsText, 210, rowY, 10, -1);
                  String minutesText;
                  if (minutes < 10) {
                     minutesText = "0" + minutes + ":";
                  } else {
                     minutesText = minutes + ":";
                  }

                  // The widths of " 00" and " 00: 00" set where minutes and hours end, left of the
                  // seconds at 210.
                  ProgressCalc.drawText(canvas, 0, minutesText, 210 - ProgressCalc.textWidth(0, " 00"), rowY, 10, -1);
                  ProgressCalc.drawText(canvas, 0, hours + ":", 210 - ProgressCalc.textWidth(0, " 00: 00"), rowY, 10, -1);
                  break;
               }
               case 4:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(fontSize), 210, rowY, 10, -1);
                  break;
               case 5:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(perfectCount), 210, rowY, 10, -1);
                  break;
               case 6:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(statCountA), 210, rowY, 10, -1);
                  break;
               case 7:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(statCountB), 210, rowY, 10, -1);
                  break;
               case 8:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(scoreCounters[1]), 210, rowY, 10, -1);
                  break;
               case 9:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(scoreCounters[2]), 210, rowY, 10, -1);
                  break;
               case 10:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(scoreCounters[3]), 210, rowY, 10, -1);
                  break;
               case 11:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(scoreCounters[4]), 210, rowY, 10, -1);
                  break;
               case 12:
                  ProgressCalc.drawText(canvas, 0, String.valueOf(scoreCounters[5]), 210, rowY, 10, -1);
                  break;
               default:
                  break;
               }
            }

            // The page counter reads 1/3 to 3/3.
            ProgressCalc.drawText(canvas, 1, (trackIndex + 1) + "/" + menuRowCount, 120, 384, 3, -1);
         }

         GameState.setSoftKeys(6, 7);
         break;
      case 54:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         if (!screenDone[screenIndex]) {
            ProgressCalc.drawText(canvas, 1, GameState.strings[menuTitleIds[selectedItem]], 120, 20, 3, -1);
            ProgressCalc.drawText(canvas, 1, coinCount + "$", 120, 384, 3, -1);
            // Image 48 is a strip of five equal frames.
            int starWidth = ImageCache.imageSizes[48][0] / 5;
            short starHeight = ImageCache.imageSizes[48][1];
            if (scrollOffset > 0) {
               canvas.setColor(-870169566);
               // The panel opens by shrinking scrollOffset by a quarter plus one, twice per paint:
               // 150, 112, 83. It can end at -1, which is why checks use <= 0.
               canvas.fillRoundRect(15, 50 + scrollOffset, 210, 300 - (scrollOffset << 1), 25, 25);
               canvas.setColor(-1);

               for(int step = 0; step < 2; ++step) {
                  scrollOffset -= (scrollOffset >> 2) + 1;
               }
            } else {
               // The list is drawn until it has fully slid out to -240.
               if (slideOffset > -240) {
                  canvas.setColor(-870169566);
                  canvas.fillRoundRect(15 + slideOffset, 50, 210, 300, 25, 25);
                  canvas.setColor(-1);
                  // Rows are centred at y 110, 170, 230 and 290.
                  int rowY = 110;

                  for(int world = 0; world < 4; ++world) {
                     if (selectedLevel == world) {
                        // The blink weight is (blinkTimer << 8) / 15, running from -17 to 256.
                        canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
                        canvas.fillRect(15 + slideOffset, rowY - 30, 210, 60);
                        canvas.setColor(-1);
                     }

                     ProgressCalc.drawText(canvas, 0, levelLabels[world], 25 + slideOffset, rowY, 6, -1);
                     // States 2..4 show a badge frame and state 0 shows a price or resume level.
                     // Locked worlds show frame 3, and state 1 draws no badge in the list.
                     if (levelStates[world] > 1) {
                        int right = 225 - (starWidth >> 1) + slideOffset;
                        canvas.clipRect(right - starWidth, rowY - (starHeight >> 1), starWidth, starHeight);
                        // The clip shows one frame, and frame 4 - state is visible. State 4 shows
                        // frame 0 and state 2 shows frame 2.
                        canvas.drawSprite(ImageCache.images[48], right - starWidth - starWidth * (4 - levelStates[world]), rowY - (starHeight >> 1), 0);
                     } else if (levelStates[world] == 0) {
                        if (levelBonuses[world] == -1) {
                           ProgressCalc.drawText(canvas, 0, levelPrices[world] + "$", 215 + slideOffset, rowY, 10, -1);
                        } else {
                           ProgressCalc.drawText(canvas, 0, GameState.strings[101] + " " + (levelBonuses[world] + 1), 215 + slideOffset, rowY, 10, -1);
                        }
                     } else if (levelStates[world] == -1) {
                        int right = 225 - (starWidth >> 1) + slideOffset;
                        canvas.clipRect(right - starWidth, rowY - (starHeight >> 1), starWidth, starHeight);
                        // Locked rows show frame 3 of the strip.
                        canvas.drawSprite(ImageCache.images[48], right - (starWidth << 2), rowY - (starHeight >> 1), 0);
                     }

                     canvas.clipRect(0, 0, 240, 400);
                     rowY += 60;
                  }
               }

               // The detail panel sits one screen, 240 pixels, right of the list: 15 + 240 = 255,
               // and its text is centred at 360.
               if (slideOffset < 0) {
                  canvas.setColor(-870169566);
                  canvas.fillRoundRect(255 + slideOffset, 50, 210, 300, 25, 25);
                  canvas.setColor(-1);
                  ProgressCalc.drawBlock(canvas, 0, dialogLines, 360 + slideOffset, 200, 195, ProgressCalc.fontSizes[0], 3, 2, -1, GameState.fontIds[0] != -1);
                  // The title moves up by half the height of the extra dialog lines.
                  int titleY = 125 - ((ProgressCalc.lineCount - 1) * ProgressCalc.fontSizes[0] >> 1);
                  int panelLeft = 255 + slideOffset;
                  ProgressCalc.drawText(canvas, 0, levelLabels[selectedLevel], 265 + slideOffset, titleY, 6, -1);
                  if (levelStates[selectedLevel] > 0) {
                     canvas.clipRect(panelLeft + 210 - starWidth - (starWidth >> 1), titleY - (starHeight >> 1), starWidth, starHeight);
                     canvas.drawSprite(ImageCache.images[48], panelLeft + 210 - starWidth - (starWidth >> 1) - starWidth * (4 - levelStates[selectedLevel]), titleY - (starHeight >> 1), 0);
                  } else if (levelStates[selectedLevel] == 0) {
                     if (levelBonuses[selectedLevel] == -1) {
                        ProgressCalc.drawText(canvas, 0, levelPrices[selectedLevel] + "$", 455 + slideOffset, titleY, 10, -1);
                     }
                  } else {
                     canvas.clipRect(panelLeft + 210 - starWidth - (starWidth >> 1), titleY - (starHeight >> 1), starWidth, starHeight);
                     canvas.drawSprite(ImageCache.images[48], panelLeft + 210 - (starWidth << 2) - (starWidth >> 1), titleY - (starHeight >> 1), 0);
                  }

                  canvas.clipRect(0, 0, 240, 400);
                  // The choice rows appear only under the same conditions that let updateScreen
                  // accept them.
                  if (levelStates[selectedLevel] > 0 || levelStates[selectedLevel] == 0 && levelBonuses[selectedLevel] >= 0 || levelStates[selectedLevel] == 0 && coinCount >= levelPrices[selectedLevel]) {
                     short rowHeight = detailHeight;
                     short firstY = detailY;
                     canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
                     canvas.fillRect(255 + slideOffset, firstY - (rowHeight >> 1) + selectedRow * rowHeight, 210, rowHeight);
                     canvas.setColor(-1);
                     // The row strings come from whichever label set changeScreen laid out:
                     // coinSprites for a resumable world, otherwise repairSprites.
                     ProgressCalc.drawText(canvas, 0, GameState.strings[Cursor.labelIds[0][0]], 360 + slideOffset, firstY, 3, -1);
                     ProgressCalc.drawText(canvas, 0, GameState.strings[Cursor.labelIds[1][0]], 360 + slideOffset, firstY + rowHeight, 3, -1);
                  }
               }
            }
         }

         GameState.setSoftKeys(6, 7);
         break;
      case 55:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         if (!screenDone[screenIndex]) {
            ProgressCalc.drawText(canvas, 1, GameState.strings[menuTitleIds[selectedItem]], 120, 20, 3, -1);
            ProgressCalc.drawText(canvas, 1, coinCount + "$", 120, 384, 3, -1);
            if (scrollOffset > 0) {
               canvas.setColor(-870169566);
               canvas.fillRoundRect(15, 50 + scrollOffset, 210, 300 - (scrollOffset << 1), 25, 25);
               canvas.setColor(-1);

               for(int step = 0; step < 2; ++step) {
                  scrollOffset -= (scrollOffset >> 2) + 1;
               }
            } else {
               if (slideOffset > -240) {
                  canvas.setColor(-870169566);
                  canvas.fillRoundRect(15 + slideOffset, 50, 210, 300, 25, 25);
                  canvas.setColor(-1);
                  // The first shop row is centred one row height below the panel top.
                  int rowY = 50 + upgradeRowHeight;

                  for(int row = 0; row < upgradeTable.length; ++row) {
                     if (selectedUpgrade == row) {
                        canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
                        canvas.fillRect(15 + slideOffset, rowY - (upgradeRowHeight >> 1), 210, upgradeRowHeight);
                        canvas.setColor(-1);
                     }

                     ProgressCalc.drawText(canvas, 0, GameState.strings[77 + upgradeTable[row][0]], 25 + slideOffset, rowY, 6, -1);
                     if (upgradeTable[row][2] == 0) {
                        ProgressCalc.drawText(canvas, 0, upgradeTable[row][1] + "$", 215 + slideOffset, rowY, 10, -1);
                     } else if (upgradeTable[row][2] == 1) {
                        ProgressCalc.drawText(canvas, 0, GameState.strings[97], 215 + slideOffset, rowY, 10, -1);
                     }

                     canvas.clipRect(0, 0, 240, 400);
                     rowY += upgradeRowHeight;
                  }
               }

               if (slideOffset < 0) {
                  canvas.setColor(-870169566);
                  canvas.fillRoundRect(255 + slideOffset, 50, 210, 300, 25, 25);
                  canvas.setColor(-1);
                  ProgressCalc.drawBlock(canvas, 0, dialogLines, 360 + slideOffset, 200, 195, ProgressCalc.fontSizes[0], 17, 2, -1, GameState.fontIds[0] != -1);
                  // The title moves up by a quarter of the extra lines' height.
                  int titleY = 125 - ((ProgressCalc.lineCount - 1) * ProgressCalc.fontSizes[0] >> 2);
                  ProgressCalc.drawText(canvas, 0, GameState.strings[77 + upgradeTable[selectedUpgrade][0]], 265 + slideOffset, titleY, 6, -1);
                  if (upgradeTable[selectedUpgrade][2] == 0) {
                     ProgressCalc.drawText(canvas, 0, upgradeTable[selectedUpgrade][1] + "$", 455 + slideOffset, titleY, 10, -1);
                     // When coins are short, string 57 with the current coins replaces the
                     // choices.
                     if (coinCount < upgradeTable[selectedUpgrade][1]) {
                        ProgressCalc.drawText(canvas, 0, GameState.strings[57] + " " + coinCount + "$", 360 + slideOffset, upgradeY, 3, -1);
                     } else {
                        short rowHeight = upgradeHeight;
                        short firstY = upgradeY;
                        canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
                        canvas.fillRect(255 + slideOffset, firstY - (rowHeight >> 1) + upgradeOption * rowHeight, 210, rowHeight);
                        canvas.setColor(-1);
                        // Row 0 shows string 7 and row 1 string 6.
                        ProgressCalc.drawText(canvas, 0, GameState.strings[7], 360 + slideOffset, firstY, 3, -1);
                        ProgressCalc.drawText(canvas, 0, GameState.strings[6], 360 + slideOffset, firstY + rowHeight, 3, -1);
                     }
                  }

                  canvas.clipRect(0, 0, 240, 400);
               }
            }
         }

         GameState.setSoftKeys(6, 7);
         break;
      case 56:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         if (!screenDone[screenIndex]) {
            if (menuLevel == 0) {
               ProgressCalc.drawText(canvas, 1, GameState.strings[menuTitleIds[selectedItem]], 120, 20, 3, -1);
            } else {
               // At level 1 the title is the chosen world's row label.
               ProgressCalc.drawText(canvas, 1, rowLabels[0][GameController.worldIndex], 120, 20, 3, -1);
            }

            ProgressCalc.drawText(canvas, 1, coinCount + "$", 120, 384, 3, -1);
            if (scrollOffset > 0) {
               canvas.setColor(-870169566);
               canvas.fillRoundRect(15, 50 + scrollOffset, 210, 300 - (scrollOffset << 1), 25, 25);
               canvas.setColor(-1);

               for(int step = 0; step < 2; ++step) {
                  scrollOffset -= (scrollOffset >> 2) + 1;
               }
            } else if (slideOffset > 0) {
               // During a slide the current panel is drawn at the offset and the level being left
               // sits one screen width beside it.
               drawPanel(canvas, 0 + slideOffset, 0, menuLevel);
               drawPanel(canvas, 0 + slideOffset - 240, 0, returnLevel);
            } else if (slideOffset < 0) {
               drawPanel(canvas, 0 + slideOffset, 0, menuLevel);
               drawPanel(canvas, 0 + slideOffset + 240, 0, returnLevel);
            } else {
               drawPanel(canvas, 0, 0, menuLevel);
            }
         }

         GameState.setSoftKeys(6, 7);
         break;
      case 57:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         ProgressCalc.drawText(canvas, 1, coinCount + "$", 120, 384, 3, -1);
         // Step 0 opens a 100-pixel band across the middle, and the offer text blinks on for 7 of
         // every 15 ticks.
         if (subState == 0) {
            canvas.setColor(-870169566);
            if (scrollOffset > 0) {
               canvas.fillRect(0, 150 + scrollOffset, 240, 100 - (scrollOffset << 1));
               canvas.setAlpha(255);

               for(int step = 0; step < 2; ++step) {
                  scrollOffset -= (scrollOffset >> 2) + 1;
               }
            } else {
               canvas.fillRect(0, 150, 240, 100);
               canvas.setAlpha(255);
               if (GameState.tick % 15 < 7) {
                  ProgressCalc.drawBlock(canvas, 1, GameState.strings, new short[]{154}, 120, 200, 210, ProgressCalc.fontSizes[1], 1, 2, -1, true);
               }
            }

            GameState.setSoftKeys(5, 7);
            break;
         }

         // The remaining steps open the full panel before any text is drawn.
         if (scrollOffset > 0) {
            canvas.setColor(-870169566);
            canvas.fillRoundRect(15, 50 + scrollOffset, 210, 300 - (scrollOffset << 1), 25, 25);
            canvas.setAlpha(255);

            for(int step = 0; step < 2; ++step) {
               scrollOffset -= (scrollOffset >> 2) + 1;
            }
            break;
         }

         canvas.setColor(-870169566);
         canvas.fillRoundRect(15, 50, 210, 300, 25, 25);
         canvas.setAlpha(255);
         if (subState == 2) {
            // The three detail rows end one font height above the middle of the screen.
            int rowY = 200 - ProgressCalc.fontHeight(0) * 3;
            ProgressCalc.drawText(canvas, 0, GameState.strings[101], 30, rowY, 6, -1);
            ProgressCalc.drawText(canvas, 0, "" + (targetNumber + 1), 210, rowY, 10, -1);
            rowY = 200 - (ProgressCalc.fontHeight(0) << 1);
            ProgressCalc.drawText(canvas, 0, GameState.strings[162], 30, rowY, 6, -1);
            ProgressCalc.drawText(canvas, 0, costAmount + "$", 210, rowY, 10, -1);
            rowY = 200 - ProgressCalc.fontHeight(0);
            ProgressCalc.drawText(canvas, 0, GameState.strings[163], 30, rowY, 6, -1);
            // Difficulty 0..2 picks strings 66, 65 and 64.
            ProgressCalc.drawText(canvas, 0, GameState.strings[66 - difficulty], 210, rowY, 10, -1);
            canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
            // The highlight follows Cursor over the two rows centred at 250 and 300.
            canvas.fillRect(15, 225 + Cursor.index * 50, 210, 50);
            canvas.setColor(-1);
            ProgressCalc.drawText(canvas, 0, GameState.strings[7], 120, 250, 3, -1);
            ProgressCalc.drawText(canvas, 0, GameState.strings[6], 120, 300, 3, -1);
         } else {
            // drawBlock shows only the first revealChars characters of the page.
            ProgressCalc.drawBlock(canvas, 0, GameState.strings, screenLabelIds[subIndex], 120, 200, 195, ProgressCalc.fontHeight(0), 17, 2, revealChars, revealChars == 0 || GameState.fontIds[0] != -1);
         }

         if (subState == 5) {
            // Step 5 shows the payout near the panel bottom.
            ProgressCalc.drawText(canvas, 0, bonusAmount + "$", 120, 350 - ProgressCalc.fontHeight(0), 3, -1);
         }

         // Two more characters are revealed per paint.
         revealChars += 2;
         drawFade(canvas, 120, 50);
         if (subState == 4) {
            // The declined page hides the right soft key.
            GameState.setSoftKeys(6, -1);
            break;
         }

         GameState.setSoftKeys(6, 7);
         break;
      case 58:
         MenuScreens.paintBackground(canvas, (byte)0, -1, true);
         drawHud(canvas);
         MenuScreens.paintSelector(canvas);
         GameState.setSoftKeys(-1, 7);
         break;
      default:
         break;
      }

      // tutorial overlay
      if (GameState.currentScreen > 51 && advanceReady && screenDone[screenIndex]) {
         if (scrollOffset > 0) {
            canvas.setColor(-14799045);
            canvas.fillRoundRect(15, 50 + scrollOffset, 210, 300 - (scrollOffset << 1), 25, 25);

            for(int step = 0; step < 2; ++step) {
               scrollOffset -= (scrollOffset >> 2) + 1;
            }
         } else {
            canvas.setColor(-14799045);
            canvas.fillRoundRect(15, 50, 210, 300, 25, 25);
            ProgressCalc.drawBlock(canvas, 0, new String[]{GameState.strings[subMenuIcons[screenIndex][lineIndex]]}, 120, 200, 200, ProgressCalc.fontHeight(0), 17, 2, revealChars, revealChars == 0 || GameState.fontIds[0] != -1);
            // The line counter reads like 2/5.
            ProgressCalc.drawText(canvas, 0, (lineIndex + 1) + "/" + stepCount, 120, 350 - ProgressCalc.fontHeight(0), 3, -1);
            revealChars += 2;
         }

         // The overlay always uses the first background frame.
         bgIndex = 0;
         drawFade(canvas, 120, 50);
      }

      // pause submenu overlay
      if (inSubmenu) {
         canvas.setColor(-14799045);
         canvas.fillRoundRect(15, 50, 210, 300, 25, 25);
         ProgressCalc.drawText(canvas, 1, GameState.strings[19], 120, 20, 3, -1);
         // Rows start at the y that Cursor.layout computed.
         int rowY = Cursor.baseY;

         for(int row = 0; row < Cursor.count; ++row) {
            if (Cursor.index == row) {
               canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
               canvas.fillRect(15 + slideOffset, rowY - (Cursor.rowHeight >> 1), 210, Cursor.rowHeight);
               canvas.setColor(-1);
            }

            // Toggle rows show the row title followed by the current option string.
            if (Cursor.labelIds[row].length > 1) {
               String label = GameState.strings[Cursor.titleIds[row]] + " " + GameState.strings[Cursor.labelIds[row][Cursor.optionStates[row]]];
               ProgressCalc.drawText(canvas, Cursor.fontId, label, 120, rowY, Cursor.align, -1);
               // Adds 15 pixels of padding. The 7-pixel arrows sit 10 pixels outside on each side.
               int textWidth = ProgressCalc.textWidth(0, label) + 15;
               canvas.setColor(-13914841);
               // tick & 3 hides the arrows one tick in four, making them blink.
               if (row == lastHover && (GameState.tick & 3) > 0) {
                  canvas.drawLines(120 - (textWidth >> 1) - 10 - 7, rowY, 120 - (textWidth >> 1) - 10, rowY - 7, 120 - (textWidth >> 1) - 10, rowY + 7);
                  canvas.drawLines(120 + (textWidth >> 1) + 10, rowY - 7, 120 + (textWidth >> 1) + 10 + 7, rowY, 120 + (textWidth >> 1) + 10, rowY + 7);
               }
            } else {
               ProgressCalc.drawText(canvas, Cursor.fontId, GameState.strings[Cursor.labelIds[row][Cursor.optionStates[row]]], 120, rowY, Cursor.align, -1);
            }

            rowY += Cursor.rowHeight;
         }

         canvas.setAlpha(255);
      }

   }

   /**
    * Draws the hub scene in layers: back effects, frames 10..35 with the selected item animated,
    * the swaying frame 33, unread markers and the beam, then front effects. Every screen calls it,
    * so the sway and beam advance with each paint.
    */
   private static void drawHud(Canvas canvas) {
      // The scene shifts opposite to the pointer by half its offset. A pointer at x 30 puts the
      // origin at 165.
      originX = 120 + (120 - panelX) / 2;
      originY = 200 + (200 - panelY) / 2;
      canvas.setColor(colorTable[0]);
      drawEffects(canvas, true, false);
      ImageCache.drawAt(10, originX, originY, 0);
      if (selectedItem == 0) {
         // Image 46 is checked for null before drawing it.
         if (selectionTimer % 30 < 15 && ImageCache.images[46] != null) {
            ImageCache.drawAt(22, originX, originY, 0);
         }

         // Cycles frames 23..25, each lasting 5 ticks.
         ImageCache.drawAt(selectionTimer % 15 / 5 + 23, originX, originY, 0);
         ImageCache.drawAt(15, originX, originY, 0);
      }

      ImageCache.drawAt(11, originX, originY, 0);
      ImageCache.drawAt(12, originX, originY, 0);
      // Item 1 shows frame 19 or 20 for 10 of every 15 ticks.
      if (selectedItem == 1) {
         int frame;
         if ((frame = selectionTimer % 15 / 5) < 2 && ImageCache.images[46] != null) {
            ImageCache.drawAt(frame + 19, originX, originY, 0);
         }

         ImageCache.drawAt(16, originX, originY, 0);
      }

      // The drift only advances while item 1 is selected. The driftIndex == 0 case computes it
      // once at start.
      if (selectedItem == 1 || driftIndex == 0) {
         // The sway is a quarter of frame 26's height.
         int amplitude = ImageCache.frameTable[26][4] >> 2;
         ++driftIndex;
         driftX = amplitude * ImageCache.sinTable[driftIndex % 512] >> 16;
         // The 127-entry phase shift is just under a quarter of the 512-entry table.
         driftY = amplitude * ImageCache.sinTable[(driftIndex * 3 + 127) % 512] >> 16;
      }

      // Frame 26 sways sideways only, and frame 27 in both directions.
      ImageCache.drawAt(26, originX + driftX, originY, 0);
      ImageCache.drawAt(27, originX + driftX, originY + driftY, 0);
      ImageCache.drawAt(32, originX, originY, 0);
      canvas.clipRect(0, 0, 240, 400);
      ImageCache.drawAt(13, originX, originY, 0);
      if (selectedItem == 2) {
         if (selectionTimer % 30 < 15 && ImageCache.images[46] != null) {
            ImageCache.drawAt(21, originX, originY, 0);
         }

         ImageCache.drawAt(17, originX, originY, 0);
      }

      ImageCache.drawAt(14, originX, originY, 0);
      if (selectedItem == 3) {
         if (selectionTimer % 30 < 15) {
            ImageCache.drawAt(28, originX, originY, 0);
         }

         ImageCache.drawAt(18, originX, originY, 0);
      }

      // Frame 29 stays still unless item 3 is selected, when it cycles 29..31.
      int frame = 0;
      if (selectedItem == 3) {
         frame = selectionTimer % 15 / 5;
      }

      ImageCache.drawAt(frame + 29, originX, originY, 0);
      int amplitude;
      // Frame 33 sways by an eighth of its height, with y moving three times as fast as x.
      int offsetX = (amplitude = ImageCache.frameTable[33][4] >> 3) * ImageCache.sinTable[GameState.tick % 512] >> 16;
      int offsetY = amplitude * ImageCache.sinTable[(GameState.tick * 3 + 127) % 512] >> 16;
      pivotX = originX + offsetX;
      pivotY = originY + offsetY;
      ImageCache.drawAt(33, pivotX, pivotY, 0);
      // pivotY is moved up by frame 33's anchor so the beam starts from that point.
      pivotY -= ImageCache.frameTable[33][6];
      // blinking markers on items with unread tutorials
      if (GameState.tick % 15 < 7) {
         // Items whose tutorial page is still unread get a blinking marker.
         for(int slot = 0; slot < slotOffsets.length; ++slot) {
            if (screenDone[slot]) {
               // Markers move with the scene, offset by the pointer image's x offset.
               int markerX = slotOffsets[slot][0] + ImageCache.images[47].offsetX() + (originX - 120);
               int markerY = slotOffsets[slot][1] + (originY - 200);
               // The clip is one fifth of image 48's width, so one frame of the strip shows.
               canvas.clipRect(markerX, markerY, ImageCache.images[48].width() / 5, ImageCache.images[48].height());
               canvas.drawSprite(ImageCache.images[48], markerX - (ImageCache.images[48].width() / 5 >> 1) - ImageCache.images[48].width() / 5, markerY + ImageCache.images[48].offsetY(), 3);
            }
         }

         canvas.clipRect(0, 0, 240, 400);
      }

      // During states 1..3 the beam head stays at its anchor.
      if (wipeState > 0 && wipeState < 4) {
         animOffsets[0] = 0;
         animOffsets[1] = 0;
      }

      if (wipeState != -1) {
         // The beam follows the swaying pivot on every paint while it runs.
         animOffsets[2] = pivotX + (ImageCache.frameTable[33][3] >> 1);
         animOffsets[3] = pivotY - (dropHeight << 2);
      }

      if (wipeState != -1) {
         canvas.setColor(-4094);
         // The bar is drawn at alpha 120, and full alpha is restored after it.
         canvas.setAlpha(120);
         // The bar is half as wide as frame 35 and centred on the beam.
         canvas.fillRect(animOffsets[2] - (ImageCache.frameTable[35][3] >> 2) + shakeX, animOffsets[3] + shakeY, ImageCache.frameTable[35][3] >> 1, barHeight);
         canvas.setAlpha(255);
         if (wipeState == 2) {
            // The rising marker shows only in state 2.
            ImageCache.drawAt(34, animOffsets[2] + shakeX, wipeY, 0);
         }

         // The head sits animOffsets[0] to the right and animOffsets[1] above the beam top.
         ImageCache.drawAt(35, animOffsets[2] + animOffsets[0] + shakeX, animOffsets[3] - animOffsets[1] + shakeY, 0);
      }

      drawEffects(canvas, false, true);
   }

   /**
    * Draws image 72 cut to the rectangle for bgIndex, with fadeValue passed to canvas.translate
    * while it draws.
    */
   private static void drawFade(Canvas canvas, int x, int y) {
      if (fadeState == 0) {
         if (fadeValue < 256) {
            // fadeValue overshoots to 288 (0, 1, 2, 3, 4, 6, 8, 11 … 231, 288). Next it dips to
            // 240, then settles at 256 with fadeState 2.
            if ((fadeValue += (fadeValue >> 2) + 1) > 288) {
               fadeValue = 288;
            }
         } else {
            fadeState = 1;
         }
      } else if (fadeState == 1) {
         if (fadeValue < 256) {
            fadeValue = 256;
            fadeState = 2;
         } else {
            fadeValue = 240;
         }
      }

      canvas.translate(fadeValue, fadeValue);
      // Columns 1..4 of frameTable[57 + bgIndex] give the source rectangle. bgIndex 0..4 uses
      // entries 57..61.
      canvas.drawSprite(ImageCache.images[72], ImageCache.frameTable[57 + bgIndex][1], ImageCache.frameTable[57 + bgIndex][2], ImageCache.frameTable[57 + bgIndex][3], ImageCache.frameTable[57 + bgIndex][4], 0, 120, 50, 3);
      // 256 is passed after the draw so later drawing gets that value.
      canvas.translate(256, 256);
   }

   /**
    * Takes the first free of the 8 slots and drops the effect silently when all are in use. Speed
    * is stored doubled.
    */
   private static void spawnEffect(int x, int y, int speed, int frame, int kind) {
      for(int slot = 0; slot < 8; ++slot) {
         if (!effectActive[slot]) {
            effectSlots[slot][0] = x;
            effectSlots[slot][1] = y;
            // Stored doubled, so each tick moves x by twice the given speed in 8.8 units.
            effectSlots[slot][2] = speed << 1;
            effectSlots[slot][3] = frame;
            effectSlots[slot][4] = kind;
            effectActive[slot] = true;
            break;
         }
      }

   }

   /**
    * Moves every active effect, frees those that have left the screen, and may spawn one new
    * effect per tick.
    */
   static void updateEffects() {
      for(int slot = 0; slot < 8; ++slot) {
         if (effectActive[slot]) {
            // Each tick moves x by the stored speed and moves y the other way by half of it. A
            // speed of -240 moves 480/256 pixels left and 240/256 down.
            effectSlots[slot][0] += effectSlots[slot][2];
            effectSlots[slot][1] -= effectSlots[slot][2] >> 1;
            // An effect is freed once it has fully passed the left edge. Kinds 1 and 2 fire their
            // events then.
            if (effectSlots[slot][0] >> 8 < -ImageCache.frameTable[effectSlots[slot][3]][3]) {
               effectActive[slot] = false;
               if (effectSlots[slot][4] == 1) {
                  GameState.playEvent(19);
               }

               if (effectSlots[slot][4] == 2) {
                  GameState.playEvent(20);
               }
            }
         }
      }

      // About one tick in 15 spawns something, when a slot is free.
      int roll;
      if ((roll = GameState.randomInt(60)) == 0) {
         // 61440 is 240 in 8.8 fixed point, the right edge. A roll of 0 in 60 spawns frame 36 and
         // rolls 1..3 spawn frame 37.
         spawnEffect(61440, GameState.randomRange(150, 350) << 8, -240, 36, 0);
      } else if (roll < 4) {
         spawnEffect(61440, GameState.randomRange(-120, 200) << 8, -120, 37, 0);
      }

   }

   /**
    * Draws the back layer, frame 37 only, and then the front layer, all other frames, each with
    * its own parallax. drawHud calls it twice so the hub scene sits between the two layers.
    */
   static void drawEffects(Canvas canvas, boolean drawBack, boolean drawFront) {
      // One seven-entry buffer is reused for each frame's table entry.
      short[] frame = new short[7];
      if (drawBack) {
         for(int slot = 0; slot < 8; ++slot) {
            if (effectActive[slot] && effectSlots[slot][3] == 37) {
               // Frame 37 is the back layer and moves with 1/16 of the pointer offset, while the
               // front layer uses 1/4, giving depth.
               int x = (effectSlots[slot][0] >> 8) + (120 - panelX >> 4);
               int y = (effectSlots[slot][1] >> 8) + (200 - panelY >> 4);
               // The copied entry gives the image in 0, the anchor in 1 and 2, and the clip size
               // in 3 and 4.
               System.arraycopy(ImageCache.frameTable[effectSlots[slot][3]], 0, frame, 0, frame.length);
               canvas.pushClip(x, y, frame[3], frame[4]);
               canvas.drawSprite(ImageCache.images[frame[0]], x - frame[1], y - frame[2], 0);
               canvas.restore();
            }
         }
      }

      if (drawFront) {
         for(int slot = 0; slot < 8; ++slot) {
            if (effectActive[slot] && effectSlots[slot][3] != 37) {
               int x = (effectSlots[slot][0] >> 8) + (120 - panelX >> 2);
               int y = (effectSlots[slot][1] >> 8) + (200 - panelY >> 2);
               int frameOffset = 0;
               if (effectSlots[slot][4] == 2) {
                  // Kind 2 bobs by half of frame 39's height and kind 1 by a quarter of frame
                  // 38's, at different rates.
                  y += (ImageCache.frameTable[39][4] >> 1) * ImageCache.sinTable[(GameState.tick << 3) % 512] >> 16;
                  // Kind 2 cycles frames 39..41, each lasting 7 ticks.
                  frameOffset = GameState.tick / 7 % 3;
               } else if (effectSlots[slot][4] == 1) {
                  y += (ImageCache.frameTable[38][4] >> 2) * ImageCache.sinTable[(GameState.tick << 2) % 512] >> 16;
               }

               System.arraycopy(ImageCache.frameTable[effectSlots[slot][3] + frameOffset], 0, frame, 0, frame.length);
               canvas.pushClip(x, y, frame[3], frame[4]);
               canvas.drawSprite(ImageCache.images[frame[0]], x - frame[1], y - frame[2], 0);
               canvas.restore();
            }
         }
      }

      canvas.clipRect(0, 0, 240, 400);
   }

   /**
    * Lays out input for one replay level. Level 0 uses Cursor and level 1 the roulette panel.
    */
   private static void setupPanel(int level) {
      if (level == 0) {
         // Five rows with id 0. drawPanel draws the text from rowLabels itself.
         short[][] labels = new short[5][1];
         // With a row height of 50 the list is centred at 50 + 150 = 200.
         Cursor.layout(GameState.strings, labels, null, (short)-1, (short)120, (short)(50 + (rowHeights[level] * 6 >> 1)), rowSelection[level], 5, 3, 0, 1, 210, rowHeights[level]);
         return;
      }

      // The roulette panel is built once, with 8 entries numbered 1..8, and then reused.
      if (level == 1 && roulettePanel == null) {
         roulettePanel = new RoulettePanel(15, 66, 210, 267, 0);

         for(int entry = 0; entry < 8; ++entry) {
            // Each entry pairs string 101 with the number 1..8.
            roulettePanel.add(101, entry + 1);
         }
      }

   }

   /**
    * Draws one replay level at horizontal offset x, so two levels can be drawn side by side during
    * a slide.
    */
   private static void drawPanel(Canvas canvas, int x, int y, int level) {
      canvas.setColor(-870169566);
      canvas.fillRoundRect(x + 15, 50, 210, 300, 25, 25);
      canvas.setColor(-1);
      if (level == 0) {
         // Star strip frames, as on the world list.
         int starWidth = ImageCache.imageSizes[48][0] / 5;
         short starHeight = ImageCache.imageSizes[48][1];
         int rowY = 50 + rowHeights[level];

         for(int row = 0; row < rowStates[level].length; ++row) {
            if (rowSelection[level] == row) {
               canvas.setGradient(-6702285, -2232696, (blinkTimer << 8) / 15);
               canvas.fillRect(x + 15, rowY - (rowHeights[level] >> 1), 210, rowHeights[level]);
               canvas.setColor(-1);
            }

            ProgressCalc.drawText(canvas, 0, rowLabels[level][row], x + 25, rowY, 6, -1);
            // Locked rows show frame 3 of the strip at the right edge.
            if (rowStates[level][row] == -1) {
               int right = 225 - (starWidth >> 1) + x;
               canvas.clipRect(right - starWidth, rowY - (starHeight >> 1), starWidth, starHeight);
               canvas.drawSprite(ImageCache.images[48], right - (starWidth << 2), rowY - (starHeight >> 1), 0);
            }

            canvas.clipRect(0, 0, 240, 400);
            rowY += rowHeights[level];
         }
         return;
      }

      // Level 1 is drawn by the roulette panel at the same offset.
      if (level == 1 && roulettePanel != null) {
         roulettePanel.paint(canvas, x);
      }

   }
}
