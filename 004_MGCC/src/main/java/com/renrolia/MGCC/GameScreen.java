/*
 * Runs the menu hub and its sub-screens, states 52 to 58: a hub where one of four sections is
 * picked by keys or touch, a statistics screen, a mission list with unlock and continue prompts, a
 * shop, a level picker, a paid challenge offer and a gallery. setScreen runs once on entering a
 * state; it resets fields, loads sprite and sound banks and picks the next state. updateLogic then
 * handles input and animation each frame, and render draws the same state. They share static
 * fields such as scrollOffset, slideX, waitingInput and the tutorial flags enabled, currentState
 * and menuOpen, plus the Menu selection fields. render itself advances scrollOffset, so drawing is
 * what finishes a panel's open animation. Background sprites live in an eight-slot pool that
 * addEffect fills, updateEffects moves and drawEffects draws in two depth layers.
 */
package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import unnamed.Graphics;
import unnamed.Hud;

public final class GameScreen {

  /**
   * Set in setScreen only when the previous state was 16; that selects the full progress reset,
   * after which the flag is cleared again.
   */
  private static boolean newGame;
  public static int language;
  /**
   * Ping-pong counter driven at the end of updateLogic, ranging from -1 up to 30 and back; (pulse
   * << 8) / 30 gives the blend weight for highlighted rows, roughly -8 to 256.
   */
  static int pulse;
  private static int pulseUp;
  /**
   * Target screen position of the hub cursor for each selectedItem value 0 to 3; render eases
   * cursorX and cursorY toward the pair.
   */
  private static short cursorTargets[][] = { { 30, 67 }, { 90, 160 }, { 156, 120 }, { 156, 80 } };
  private static String[] messageLines;
  /**
   * Offsets of the blinking markers drawn over hub sections whose tutorial flag in enabled[] is
   * still set; index i matches enabled[i].
   */
  private static short hitBoxes[][] = { { 10, 40 }, { 90, 160 }, { 180, 100 }, { 180, 40 } };
  /**
   * Hub section 0 to 3; confirming opens state 53 for 0, 54 for 1, 55 for 3 and 56 for anything
   * else.
   */
  public static byte selectedItem = 2;
  /**
   * Frame counter reset whenever the hub selection changes by key, so the section animations and
   * the label typewriter restart.
   */
  public static int tick = 0;
  private static int cursorX = 120;
  private static int cursorY = 160;
  /**
   * Text index of the heading for each selectedItem value.
   */
  private static short labelKeys[] = { 51, 54, 53, 52 };
  /**
   * Only the first entry is read, as the colour set before the background is drawn.
   */
  private static int[] palette = { -656245, -7604740, -12023672 };
  private static boolean inSubMenu;
  private static boolean confirmed;
  private static byte itemCount;
  /**
   * Icon per options row, passed to Menu.setup alongside itemSprites.
   */
  private static byte iconIds[] = { -1, -1, 24, 20, -1 };
  /**
   * Rows of the options menu; values are used as indexes into Input.texts by render, and a row
   * with several values is a choice row. Entry 3 is added only when vibration is supported.
   */
  private static short itemSprites[][] = { { 73 }, { 14 }, { 9, 10, 11, 12 }, { 6, 7 }, { 22 } };
  /**
   * Two-row confirm menus for the mission and shop prompts; the numbers are text indexes that
   * render reads back through Menu.items.
   */
  private static short arrowSprites[][] = { { 6 }, { 7 } }, markSprites[][] = { { 73 }, { 74 } };
  /**
   * Placeholder item arrays for Menu.setup where this class draws the row labels itself; only
   * their length matters.
   */
  private static short emptyRow[][] = { { 0 }, { 0 }, { 0 }, { 0 } }, emptyRows[][] = { { 0 }, { 0 }, { 0 }, { 0 },
      { 0 }, { 0 }, { 0 }, { 0 } };
  // UI: screen 53
  static byte progressPercent = 0;
  static byte itemsCollected = 0;
  static int coins;
  static short kills, pendingBonus;
  /**
   * Counters shown on the statistics pages; entries 1 to 5 are displayed.
   */
  static int[] statistics = new int[6];
  static String label;
  static int lastState = 0, lastScreen = 0;
  /**
   * startTime marks when this menu session began; elapsedMs is refreshed only while the play-time
   * row of the statistics screen is drawn.
   */
  private static long startTime, elapsedMs;
  /**
   * Play time in milliseconds from earlier sessions; the options exit adds elapsedMs to it before
   * saving.
   */
  static long playTime;
  private static long totalTime;
  /**
   * headerX is the width of the wider of the two header lines on the statistics card; rowSpacing
   * is a quarter of the card image height less 20.
   */
  private static int headerX, rowSpacing;
  private static int selectedSlot;
  /**
   * Statistics pages, each listing indexes into statKeys and into the value switch in render;
   * three pages of four, four and five rows.
   */
  private static byte slotLayout[][] = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11, 12 } };
  private static short statKeys[] = { 55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68 };
  /**
   * Number of statistics pages, 3, used for wrapping and for tab widths.
   */
  private static byte slotCount = (byte) slotLayout.length;
  /**
   * Open animation of the current panel: set to 120 (or 40), then reduced by (value >> 2) + 1 each
   * time render draws it, so 120 reaches 0 in 15 frames (120, 89, 66, 49, ...). Input on the
   * sub-screens waits until it is at most 0.
   */
  private static int scrollOffset;
  /**
   * Horizontal slide between list and detail panels; 0 shows the list and -240 the detail panel.
   * In state 56 it starts at plus or minus 240 to slide a new menu depth in.
   */
  private static int slideX;
  /**
   * True while the detail or confirm panel of state 54 or 55 is the active one.
   */
  private static boolean waitingInput;
  /**
   * Depth in state 56: 0 is the mission list through Menu, 1 is the level carousel.
   */
  private static int menuDepth;
  private static int prevDepth;
  /**
   * Unlock price of each mission, indexed like itemStatus.
   */
  private static int[] costs = { 1000, 2000, 3000, 5000 };
  static final int[][] scoreThresholds = { { 800, 600, 400 }, { 1800, 1600, 1400 }, { 2800, 2600, 2400 },
      { 3500, 3000, 2500 } };
  /**
   * Per-mission status: -1 hides the label behind question marks, 0 offers unlocking or
   * continuing, 4 counts as completed, and positive values pick a rating frame from sprite sheet
   * 48.
   */
  static byte[] itemStatus = { 0, -1, -1, -1 };
  /**
   * Level in progress per mission, or -1 when none is saved; -1 makes the mission prompt offer a
   * new run instead of continue or restart.
   */
  static byte[] itemLevel = new byte[4];
  private static byte completedItems;
  private static byte ownedCount;
  /**
   * Mission row focused in state 54; kept between visits so setScreen can restore it.
   */
  static int focusIndex;
  /**
   * Vertical centre and row height of the two confirm rows in the state 54 detail panel.
   */
  private static short rowY;
  private static short rowHeight;
  private static int highlight;
  private static String[] itemLabels = new String[4];
  public static byte[][][] missionData = new byte[4][9][6];
  /**
   * Text index of each challenge dialog page, chosen through phaseIndex.
   */
  private static short[][] titleKeys = { { 155 }, { 156 }, { 157 }, { 158 }, { 159 }, { 160 }, { 161 } };
  /**
   * Challenge dialog step: 0 announce, 1 description, 2 terms and accept, 3 accepted, 4 declined,
   * 5 reward, 6 closing page.
   */
  static int phase;
  static int phaseIndex;
  private static int phaseTimer;
  private static int pickedIndex;
  private static int bonusCounter;
  /**
   * Stake of the current challenge; while phase 3 runs it is paid out of coins in steps of 25.
   */
  private static int penalty;
  /**
   * Reward paid in phase 5, set to twice the stake when the offer is made.
   */
  private static int bonusGain;
  static int threshold;
  static int deaths;
  static int combo;
  static long lastHintTime;
  private static int choice;
  private static boolean roundActive;
  private static boolean roundEnded;
  /**
   * Set to 1 to 4 when shop item 4 to 7 is bought.
   */
  static int equippedUpgrade = 0;
  /**
   * Price of each of the eight shop items, indexed like itemFlags.
   */
  private static short[] itemPrices = { 1000, 1200, 1200, 2500, 500, 500, 500, 500 };
  /**
   * Shop state per item: -1 hidden, 0 for sale, 1 bought.
   */
  public static byte[] itemFlags = { 0, 0, 0, -1, 0, -1, -1, -1 };
  private static byte lastItem;
  private static byte itemBeforeLast;
  private static byte thirdLastItem;
  /**
   * Index of the first of the last four shop items, worked out in the static block.
   */
  public static final byte FIRST_UPGRADE;
  /**
   * One row per visible shop item: item index, price and flag, in item order; rebuilt by
   * layoutItems.
   */
  private static int[][] slotStates;
  private static int slotFocus;
  private static short arrowY;
  private static short arrowHeight;
  private static int arrowIndex;
  private static int slotRowHeight;
  /**
   * Row 0 holds state 0 (open) or -1 (locked) for the five rows of the state 56 list; row 1 is
   * empty because depth 1 uses the carousel.
   */
  private static int[][] menuStatus = { { 0, 0, 0, 0, 0 }, new int[0] };
  private static String[][] menuLabels = { new String[5], null };
  private static int[] menuRowHeights = { 40 };
  private static int[] menuFocus = new int[2];
  /**
   * Tutorial page text indexes per currentState; state 4 has five pages, state 6 three, and the
   * others one.
   */
  private static final short[][] titleKeyGroups = { { 144 }, { 145 }, { 146 }, { 147 }, { 148, 149, 150, 151, 152 },
      { 153 }, { 174, 175, 176 } };
  private static int stepCount;
  private static boolean bonusGiven;
  /**
   * Tutorial flags: true means that tutorial has not been dismissed. Entries 0 to 3 also drive the
   * hub markers, and a sub-screen takes input only once its entry is false.
   */
  public static boolean[] enabled = { true, true, true, true, true, true, true };
  private static boolean menuOpen;
  /**
   * Tutorial index shown by the overlay; state 53 uses 0, 54 uses 1, 56 uses 2 and 55 uses 3,
   * matching the hub section numbers.
   */
  private static int currentState;
  /**
   * Number of characters revealed by the typewriter text; render adds one each frame the text is
   * drawn.
   */
  private static int textProgress;
  private static int textLine = 0;
  public static int savedScore;
  /**
   * Touch tap tracking on the hub: moveHeld marks a touch in progress, lastSelectionA is the
   * section first touched, lastSelectionB the latest one, and holdFrames counts frames held.
   */
  private static boolean moveHeld;
  private static int lastSelectionA;
  private static int lastSelectionB;
  private static int holdFrames;
  private static int highlightIndex;
  /**
   * Spinner animation values: [0] and [1] are x and y offsets of sprite 35, [2] and [3] its anchor
   * point.
   */
  private static int[] animValues;
  private static int spinRadius;
  private static int shakeY;
  private static int swayX;
  private static int bobY;
  /**
   * Height of sprite frame 35, read once when the class is first used.
   */
  private static final int spriteHeight;
  private static int beatX;
  private static int beatY;
  private static boolean cursorMoving;
  private static int waveStep;
  private static int waveX;
  private static int waveY;
  private static int originX;
  private static int originY;
  private static int spriteY;
  private static int spriteX;
  private static int alpha;
  private static int portraitIndex;
  private static int flashState;
  /**
   * Spinner animation step, -1 when idle and 0 to 4 while running.
   */
  private static int animStep = -1;
  /**
   * Effect pool of eight slots, each x and y in 1/256 pixel, speed, frame id and kind;
   * coinFXactive marks used slots.
   */
  private static int[][] coinFX = new int[8][5];
  private static boolean[] coinFXactive = new boolean[8];
  private static Carousel carousel;

  static {
    new Date();
    Calendar.getInstance();
    // Chained assignment from the price table length 8: lastItem becomes 7, itemBeforeLast 6,
    // thirdLastItem 5 and FIRST_UPGRADE 4.
    FIRST_UPGRADE = (byte) ((thirdLastItem = (byte) ((itemBeforeLast = (byte) ((lastItem = (byte) (itemPrices.length
        - 1)) - 1)) - 1)) - 1);
    // Read at class initialisation, so Sprites.frames must already be filled before this class is
    // first touched.
    spriteHeight = Sprites.frames[35][4];
  }

  /**
   * Prepares a state on entry; state 51 is a setup pass that ends by moving to 57 or 52. It also
   * restarts the portrait zoom by zeroing flashState and alpha.
   */
  public static void setScreen(int screenId) {
    flashState = 0;
    alpha = 0;
    GameScreens.introDone = false;
    switch (screenId) {
    case 51:
      // Coming back from a state above 101: releases the HUD and cached save data, then stores the
      // last score in the final results slot.
      if (Input.previousState > 101) {

        Hud.unload();

        SaveData.cachedData = null;
        SaveData.cachedImages = null;
        System.gc();

        GameScreens.timer = 0;
        GameScreens.step = 0;
        GameScreens.results[GameScreens.results.length - 1] = SaveData.lastScore;
        GameScreens.score = savedScore;
        GameScreens.resultIndex = GameScreens.results.length - 1;
        // In mode 1, set when a mission is started from state 54, the level reached is remembered.
        // After state 115 with outcome 3 the saved level is cleared, and finishing mission 4 while
        // it is already rated 4 queues the bonus tutorial.
        if (SaveData.mode == 1) {
          itemLevel[SaveData.mission - 1] = (byte) SaveData.level;
          if (Input.previousState == 115 && SaveData.outcome == 3) {
            itemLevel[SaveData.mission - 1] = -1;
            if (SaveData.mission == 4 && itemStatus[SaveData.mission - 1] == 4) {
              bonusGiven = true;
            }
          }
        }

        SoundPlayer.save("MGCCPLY", 0);
      }
      // Entering from a state below 51: empties the effect pool and spreads background sprites
      // across the screen width, so the sky is not empty on the first frame.
      if (Input.previousState < 51) {
        for (int i = 0; i < 8; i++) {
          coinFXactive[i] = false;
        }

        // pre-fill the sky with drifting sprites
        for (int i = 0; i < 240; i += 4) {
          // For each 4-pixel step, a randomInt result of 0 adds a fast frame-36 sprite and 1 to 3
          // add a slow frame-37 sprite.
          int r;
          if ((r = Input.randomInt(30)) == 0)
            addEffect(240 - i << 8, Input.randomRange(120, 280) - (i >> 1) << 8, -240, 36, 0);
          else if (r < 4) {
            addEffect(240 - i << 8, Input.randomRange(-120, 160) - (i >> 1) << 8, -120, 37, 0);
          }
        }

      }

      inSubMenu = false;
      textProgress = 0;
      scrollOffset = 120;
      // Any previous state other than 16 keeps progress and uses a shorter 40-step panel opening.
      if (!(newGame = Input.previousState == 16)) {
        scrollOffset = 40;

        // A challenge is offered only when none is running, none just ended and no bonus is
        // pending, on frames where frameCount % 3 is 0, and with more than 100 coins.
        if (!roundEnded && !bonusGiven && !roundActive && Input.frameCount % 3 == 0 && coins > 100) {
          phase = 0;
          Vibration.stop();
          choice = Input.randomInt(3);
          // The stake's upper bound is half the coins divided by 3 - choice, and never below 100:
          // with 1200 coins it is 200 for choice 0 and 600 for choice 2.
          penalty = Input.randomRange(100, Math.max(100, (coins >> 1) / (3 - choice)));
          bonusCounter = 0;
          pickedIndex = Input.randomInt(8);
          // The target comes from row 0 of levelTable at the picked level, plus 1 minus choice.
          threshold = SaveData.levelTable[0][pickedIndex] + 1 - choice;
          bonusGain = penalty << 1;
          portraitIndex = (byte) (Input.randomInt(4) + 1);
          // Draws a portrait from 1 to 4 again until it differs from language + 1.
          while (portraitIndex == language + 1)
            portraitIndex = (byte) (Input.randomInt(4) + 1);
          phaseIndex = Input.randomInt(3);
          roundActive = true;
        }

        roundEnded = false;
        menuOpen = false;
        if (enabled[4])
          enabled[4] = false;

        // Default tutorial 4; if any tutorial flag is still set, the overlay is opened with a
        // full-height animation.
        currentState = 4;
        for (int i = 0; i < enabled.length; i++)
          if (enabled[i]) {
            scrollOffset = 120;
            menuOpen = true;
            break;
          }
      } else {
        // New game: mission 0 open and the rest locked, counters and levels cleared, all tutorials
        // pending, and the shop reset so items 3, 5, 6 and 7 start hidden.
        selectedItem = 2;
        cursorX = 120;
        cursorY = 160;
        totalTime = 0;
        completedItems = 0;
        itemStatus[0] = 0;
        for (int i = 1; i < 4; i++)
          itemStatus[i] = -1;
        for (int i = 0; i < statistics.length; i++)
          statistics[i] = 0;
        for (int i = 0; i < itemLevel.length; i++)
          itemLevel[i] = -1;
        playTime = 0;
        menuOpen = true;
        portraitIndex = 0;
        for (int i = 0; i < enabled.length; i++)
          enabled[i] = true;
        itemFlags = new byte[8];
        itemFlags[0] = 0;
        itemFlags[1] = 0;
        itemFlags[2] = 0;
        itemFlags[3] = -1;
        itemFlags[4] = 0;
        itemFlags[5] = -1;
        itemFlags[6] = -1;
        itemFlags[7] = -1;
        newGame = false;
      }

      // When introDone is set, the first three missions are marked completed, the last one rated 1
      // with level 0, all replay rows unlocked, and coins are later set to 0x7FFF.
      if (GameScreens.introDone) {
        for (int i = 0; i < itemStatus.length - 1; i++)
          itemStatus[i] = 4;
        itemStatus[itemStatus.length - 1] = 1;
        itemLevel[itemLevel.length - 1] = 0;
        for (int i = 0; i < menuStatus.length; i++)
          for (int j = 0; j < menuStatus[i].length; j++)
            menuStatus[i][j] = 0;
      }

      // Recounts owned missions (status 0 or more) and completed missions (status 4) from
      // itemStatus; layoutItems uses ownedCount.
      ownedCount = 0;
      completedItems = 0;
      for (int i = 0; i < 4; i++) {
        if (itemStatus[i] >= 0)
          ownedCount++;
        if (itemStatus[i] == 4)
          completedItems++;
      }

      // Reloads the sprite banks; bank 65 + language holds the statistics card image for the
      // current language, and bank 72 with the portraits is loaded only when the challenge, a
      // tutorial or the bonus will be shown.
      Sprites.unloadAll();
      Sprites.load(1);
      Sprites.load(44);
      Sprites.load(47);
      Sprites.load(48);
      Sprites.load(49);
      Sprites.load(65 + language);
      Sprites.load(71);
      Sprites.load(2);
      if (roundActive || menuOpen || bonusGiven)
        Sprites.load(72);
      Sprites.load(46);
      Sprites.load(45);
      Sprites.loadQueued(true);

      // Sound banks are loaded only while sound is on.
      if (Vibration.soundOn) {
        Vibration.init();
        Vibration.load((byte) 0);
        Vibration.load((byte) 1);
        Vibration.load((byte) 2);
        Vibration.load((byte) 6);
        Vibration.load((byte) 8);
      }
      // The menu music starts only without a challenge; phase 0 of the challenge plays its own
      // sound.
      if (!roundActive) {
        Vibration.stop();
        Vibration.play((byte) 1, true, 0);
      }

      // The session timer restarts only on arrival from outside the menu states, so moving between
      // sub-screens keeps counting.
      if (Input.previousState < 51)
        startTime = System.currentTimeMillis();

      if (GameScreens.introDone)
        coins = 0x7FFF;

      Input.setState(roundActive ? 57 : 52);

      break;
    case 52:
      textProgress = 0;
      textLine = 0;

      // Tutorial 4 by default; once tutorials 0 to 4 are all dismissed, tutorial 5 is used, and
      // dismissing it closes the tutorials.
      currentState = 4;
      scrollOffset = 120;
      if (!enabled[4] && !enabled[0] && !enabled[1] && !enabled[2] && !enabled[3])
        currentState = 5;

      // A pending bonus shows tutorial 6 and marks tutorials 4 and 5 as done.
      if (bonusGiven) {
        enabled[4] = false;
        enabled[5] = false;
        currentState = 6;
        bonusGiven = false;
      }
      break;
    case 53:
      selectedSlot = 0;

      progressPercent = 0;

      byte s = 0;

      // The sum of positive statuses is worth up to 60 points at 12, the three bought items up to
      // 20, and the 21 collectibles up to 20. Example: statuses 4 and 2 give 30, two bought give
      // 40/3 = 13, seven collected give 140/21 = 6, total 49.
      for (int i = 0; i < 4; i++)
        if (itemStatus[i] > 0)
          s += itemStatus[i];
      progressPercent += ((s * 60) / 12);

      byte d = 0;

      for (int i = 0; i < 3; i++)
        if (itemFlags[itemFlags.length - 3 + i] == 1)
          d++;
      progressPercent += ((d * 20) / 3);
      itemsCollected = 0;
      for (int i = 0; i < 21; i++) {
        if (GameScreens.collected[i])
          itemsCollected++;
      }
      progressPercent += ((itemsCollected * 20) / 21);
      if (progressPercent > 100)
        progressPercent = 100;

      // Both header lines are drawn from 216 - headerX, so the wider one ends at x = 216.
      headerX = Math.max(TextRenderer.stringWidth(0, GameScreens.headerText),
          TextRenderer.stringWidth(0, Input.texts[2] + " " + GameScreens.languageNames[language]));
      rowSpacing = (Sprites.images[65 + language].getHeight() - 20) / 4;

      scrollOffset = 120;
      slideX = 0;
      textProgress = 0;
      textLine = 0;
      if (menuOpen)
        currentState = 0;
      break;
    case 54:

      waitingInput = false;

      // Locked missions show a question mark for each non-space character, so the name's shape
      // stays visible: a name of two 3-letter words becomes "??? ???".
      for (int i = 0; i < 4; i++) {
        if (itemStatus[i] == -1) {
          itemLabels[i] = "";
          for (int j = 0; j < Input.texts[i + 29].length(); j++) {
            itemLabels[i] += (Input.texts[i + 29].charAt(j) != ' ' ? "?" : " ");
          }
        } else
          itemLabels[i] = Input.texts[i + 29];
      }

      // focus the first item that is unlocked but not yet played
      int firstOpen = 0;
      for (int i = 0; i < 4; i++) {
        if (itemStatus[i] == 0) {
          firstOpen = i;
          break;
        }
      }
      // Keeps the remembered focus when it is further down than the first open mission.
      if (focusIndex > firstOpen)
        firstOpen = focusIndex;
      focusIndex = firstOpen;

      // Four 48-pixel rows centred on y = 160 with firstOpen focused; render draws the labels from
      // itemLabels.
      Menu.setup(Input.texts, emptyRow, null, (short) -1, (short) 120, (short) 160, firstOpen, 4, 3, 0, 1, 210, 48);

      scrollOffset = 120;
      slideX = 0;
      textProgress = 0;
      textLine = 0;
      if (menuOpen)
        currentState = 1;
      break;
    case 55:
      waitingInput = false;

      layoutItems();

      scrollOffset = 120;
      slideX = 0;
      textProgress = 0;
      textLine = 0;
      if (menuOpen)
        currentState = 3;
      break;
    case 56:

      // Row 0 (text 28) is always open; mission rows open only when that mission's status is 4,
      // otherwise they are locked and masked.
      menuStatus[0][0] = 0;
      menuLabels[0][0] = Input.texts[28];

      for (int i = 0; i < 4; i++) {
        if (itemStatus[i] < 4) {
          menuStatus[0][i + 1] = -1;
          menuLabels[0][i + 1] = "";
          for (int j = 0; j < Input.texts[i + 29].length(); j++) {
            menuLabels[0][i + 1] += (Input.texts[i + 29].charAt(j) != ' ' ? "?" : " ");
          }
        } else {
          menuStatus[0][i + 1] = 0;
          menuLabels[0][i + 1] = Input.texts[i + 29];
        }
      }

      menuDepth = 0;
      openSubMenu(menuDepth);

      scrollOffset = 120;
      slideX = 0;
      textProgress = 0;
      textLine = 0;
      if (menuOpen)
        currentState = 2;

      break;
    case 58:
      GameScreens.openGallery();
      break;
    }
  }

  public static void layoutItems() {

    // Item 3 appears once mission index 2 has a positive status; items 4 to 7 appear one per owned
    // mission, so ownedCount 2 reveals items 4 and 5.
    if (itemStatus[2] > 0 && itemFlags[3] == -1)
      itemFlags[3] = 0;

    for (int i = 0; i < 4; i++)
      if (i < ownedCount && itemFlags[i + 4] == -1)
        itemFlags[i + 4] = 0;

    // Counts visible items, then fills slotStates in item order; with 5 visible items each row is
    // 240 / 6 = 40 pixels high.
    int n = 0;
    for (int i = 0; i < 8; i++) {
      if (itemFlags[i] != -1)
        n++;
    }
    int k = 0;
    slotStates = new int[n][3];
    for (int i = 0; i < 8; i++) {
      if (itemFlags[i] != -1) {
        slotStates[k][0] = i;
        slotStates[k][1] = itemPrices[i];
        slotStates[k][2] = itemFlags[i];
        k++;
      }
    }

    slotRowHeight = 240 / (n + 1);

    Menu.setup(Input.texts, emptyRows, null, (short) -1, (short) 120, (short) 160, 0, slotStates.length, 3, 0, 1, 210,
        slotRowHeight);
  }

  /**
   * Updates the active menu screen, the background animations and the tutorial messages.
   */
  public static void updateLogic() {

    switch (Input.state) {

    case 52:
      // While the options menu is open, back or the right soft key closes it. Row 0 resumes, row 1
      // opens the gallery, and the last row leaves to state 5 after saving the play time.
      tick++;

      if (inSubMenu) {
        if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          Vibration.playSound((byte) 2);
          inSubMenu = false;
        } else {
          Menu.update();

          if (Menu.selected) {
            if (Menu.index == 0)
              inSubMenu = false;
            else if (Menu.index == 1) {
              Input.setState(58);
              inSubMenu = false;
            } else if (Menu.index == itemCount - 1) {
              Input.setState(5);
              totalTime = playTime + elapsedMs;
              playTime += elapsedMs;
              SoundPlayer.save("MGCCPLY", 0);
            }

            Menu.selected = false;
          } else if (Menu.valueChanged) {
            if (Menu.index == 2) {
              Vibration.soundOn = Menu.values[2] == 0;
              Vibration.soundOn = Menu.values[Menu.index] != 0;
              Vibration.volume = Menu.values[Menu.index];
              Vibration.stop();
              if (Vibration.soundOn)
                Vibration.play((byte) 1, true, 250);
            } else if (Input.vibrationSupported && Menu.index == itemCount - 2) {
              Input.vibrationOn = (Menu.values[itemCount - 2] == 0);
              if (Input.vibrationOn)
                Input.vibrate(150);
            }
          }
        }
      } else {

        // The hub reacts only once the current tutorial is dismissed.
        if (!enabled[currentState]) {

          if (moveHeld)
            holdFrames++;

          if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 4, true)
              || Input.isKeyPressed((byte) 15, true) || Input.isSoftKeyPressed(0)) {
            Vibration.playSound((byte) 1);
            if (selectedItem == 1)
              Input.setState(54);
            else if (selectedItem == 0)
              Input.setState(53);
            else if (selectedItem == 3)
              Input.setState(55);
            else
              Input.setState(56);

          } else if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1) || confirmed) {
            Vibration.playSound((byte) 2);

            itemCount = 3;
            itemCount++;

            if (Input.vibrationSupported)
              itemCount++;

            short[][] tmpItems = new short[itemCount][];
            short[] tmpIcons = new short[itemCount];
            int i = 0;
            tmpItems[i] = itemSprites[0];
            tmpIcons[i] = iconIds[0];
            i++;
            tmpItems[i] = itemSprites[1];
            tmpIcons[i] = iconIds[1];
            i++;
            tmpItems[i] = itemSprites[2];
            tmpIcons[i] = iconIds[2];
            i++;
            if (Input.vibrationSupported) {
              tmpItems[i] = itemSprites[3];
              tmpIcons[i] = iconIds[3];
              i++;
            }
            tmpItems[i] = itemSprites[4];
            tmpIcons[i] = iconIds[4];
            i++;

            int height = 240 / (itemCount + 1);
            Menu.setup(Input.texts, tmpItems, tmpIcons, (short) -1, (short) 120, (short) 160, 0, itemCount, 3, 0, 0,
                210, height);

            // Values are set after setup so the rows open on the current volume and vibration
            // settings.
            Menu.setValue(2, Vibration.volume);

            if (Input.vibrationSupported)
              Menu.setValue(itemCount - 2, Input.vibrationOn ? 0 : 1);
            confirmed = false;
            slideX = 0;
            inSubMenu = true;
          } else if (!cursorMoving
              // ignore touches that started or ended on the soft keys
              && (Input.pointerX[0] >= Input.softKeyWidth || Input.pointerY[0] <= 320 - Input.softKeyHeight
                  || Input.pointerPressX[0] >= Input.softKeyWidth
                  || Input.pointerPressY[0] <= 320 - Input.softKeyHeight)
              && (Input.pointerX[0] <= 240 - Input.softKeyWidth || Input.pointerY[0] <= 320 - Input.softKeyHeight
                  || Input.pointerPressX[0] <= 240 - Input.softKeyWidth
                  || Input.pointerPressY[0] <= 320 - Input.softKeyHeight)) {
            // Touch tests run against the hub sprite frames placed at the background origin and
            // checked in a fixed order; the first hit wins. No touch selection happens while the
            // cursor is still moving.
            if (Input.isPointerInRect(originX - Sprites.frames[14][5], originY - Sprites.frames[14][6],
                originX - Sprites.frames[14][5] + Sprites.frames[14][3],
                originY - Sprites.frames[14][6] + Sprites.frames[14][4], false, true)) {
              // The first section touched is stored in both fields; sliding onto another section
              // changes only lastSelectionB, so releasing there does not open anything.
              if (!moveHeld) {
                lastSelectionA = 3;
                lastSelectionB = 3;
                moveHeld = true;
              }
              if (highlightIndex != 3) {
                highlightIndex = 3;
                lastSelectionB = 3;
              }
              selectedItem = 3;
            } else if (Input.isPointerInRect(originX - Sprites.frames[13][5], originY - Sprites.frames[13][6],
                originX - Sprites.frames[13][5] + Sprites.frames[13][3],
                originY - Sprites.frames[13][6] + Sprites.frames[13][4], false, true)) {
              if (!moveHeld) {
                lastSelectionA = 2;
                lastSelectionB = 2;
                moveHeld = true;
              }
              if (highlightIndex != 2) {
                highlightIndex = 2;
                lastSelectionB = 2;
              }
              selectedItem = 2;
            } else if (Input.isPointerInRect(originX - Sprites.frames[10][5], originY - Sprites.frames[10][6],
                originX - Sprites.frames[10][5] + Sprites.frames[10][3],
                originY - Sprites.frames[10][6] + Sprites.frames[10][4], false, true)) {
              if (!moveHeld) {
                lastSelectionA = 0;
                lastSelectionB = 0;
                moveHeld = true;
              }
              if (highlightIndex != 0) {
                highlightIndex = 0;
                lastSelectionB = 0;
              }
              selectedItem = 0;
            } else if (Input.isPointerInRect(originX - Sprites.frames[11][5], originY - Sprites.frames[11][6],
                originX - Sprites.frames[12][5] + Sprites.frames[12][3],
                originY - Sprites.frames[12][6] + Sprites.frames[12][4], false, true)) {
              if (!moveHeld) {
                lastSelectionA = 1;
                lastSelectionB = 1;
                moveHeld = true;
              }
              if (highlightIndex != 1) {
                highlightIndex = 1;
                lastSelectionB = 1;
              }
              selectedItem = 1;
            }
          }

          // a short tap on the same item opens it once the pointer is released
          if (!Input.isPointerActive(false, true) && moveHeld) {
            // A release opens the section only if it is the one first touched and the touch lasted
            // fewer than Input.tapFrames frames.
            if (lastSelectionA == lastSelectionB && holdFrames < Input.tapFrames) {
              if (selectedItem == 1)
                Input.setState(54);
              else if (selectedItem == 0)
                Input.setState(53);
              else if (selectedItem == 3)
                Input.setState(55);
              else
                Input.setState(56);
            }

            moveHeld = false;
            holdFrames = 0;
          }

          if (Input.isKeyPressed((byte) 18, true) || Input.isKeyPressed((byte) 1, true)
              || Input.isKeyPressed((byte) 16, true) || Input.isKeyPressed((byte) 3, true)) {
            // Previous and next selection wrap around the four sections: 0 goes to 3, and 3 goes
            // on to 0.
            selectedItem = (byte) ((selectedItem + 4 - 1) % 4);
            tick = 0;
          } else if (Input.isKeyPressed((byte) 12, true) || Input.isKeyPressed((byte) 0, true)
              || Input.isKeyPressed((byte) 14, true) || Input.isKeyPressed((byte) 2, true)) {
            selectedItem = (byte) ((selectedItem + 1) % 4);
            tick = 0;
          }
        }
      }

      GameScreens.update();

      break;

    // UI: screen 53
    case 53:
      if (!enabled[currentState]) {
        // A touch in the top 160 pixels picks the page by column: x from 0 to 79 is page 0, 80 to
        // 159 page 1, and 160 to 239 page 2.
        if (Input.isPointerInRect(0, 0, 240, 160, false, true))
          selectedSlot = Input.pointerX[0] / 80;

        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 4, true)
            || Input.isKeyPressed((byte) 3, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isSoftKeyPressed(0)) {
          Vibration.playSound((byte) 1);
          selectedSlot = (selectedSlot + 1 + slotCount) % slotCount;
        } else if (Input.isKeyPressed((byte) 2, true)) {
          Vibration.playSound((byte) 1);
          selectedSlot = (selectedSlot - 1 + slotCount) % slotCount;
        } else if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          Vibration.playSound((byte) 2);

          Input.setState(52);
          enabled[currentState] = false;
        }
      }

      GameScreens.update();

      break;

    // UI: screen 54
    case 54:
      if (!enabled[currentState]) {
        if (!waitingInput && scrollOffset <= 0) {
          boolean canExitMenu = false;

          // Slides the list back in: -240 becomes -119, -59, -29, -14, -6, -2 and then 0, without
          // passing 0.
          if (slideX < 0) {
            slideX += (-slideX >> 1) + 1;
          }

          if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
            Vibration.playSound((byte) 2);
            Input.setState(52);
            enabled[currentState] = false;
          }

          else {
            Menu.update();

            if (Menu.moved)
              focusIndex = Menu.index;
            if (Menu.selected) {
              Menu.selected = false;
              canExitMenu = true;
            }

          }

          if (canExitMenu) {
            // SaveData.mission is 1-based here, one more than the row index.
            SaveData.mission = Menu.index + 1;
            SaveData.level = itemLevel[SaveData.mission - 1];

            focusIndex = Menu.index;

            waitingInput = true;

            // Message choice: text 72 for a locked mission; with no saved level, an unlock price,
            // text 69 when coins are short, or text 71; with a saved level, text 177 plus the
            // level number shown 1-based.
            if (itemStatus[focusIndex] == -1)
              messageLines = new String[] { Input.texts[72] };
            else if (itemLevel[focusIndex] < 0) {
              if (coins >= costs[focusIndex] && itemStatus[focusIndex] == 0) {
                // Text 70 must contain an X; it is split there and the cost followed by "$" is put
                // in its place.
                int mid = Input.texts[70].indexOf("X");
                String price1 = Input.texts[70].substring(0, mid);
                String price2 = Input.texts[70].substring(mid + 1, Input.texts[70].length());

                messageLines = new String[] { price1 + costs[focusIndex] + "$" + price2 };
              } else if (coins < costs[focusIndex] && itemStatus[focusIndex] == 0)
                messageLines = new String[] { Input.texts[69] };
              else {
                messageLines = new String[] { Input.texts[71] };
              }
            } else {
              String dash = "-";
              // The dash decoration is dropped when the level text starts with a character above
              // 0xFF.
              if (Input.texts[101].charAt(0) > 0xFF)
                dash = "";
              messageLines = new String[] { Input.texts[177],
                  dash + Input.texts[101] + " " + (itemLevel[focusIndex] + 1) + dash };
            }

            TextRenderer.wrap(messageLines, 195, 0);
            rowHeight = (short) TextRenderer.lineHeights[Input.bigFont ? 1 : 0];
            // Puts the two option rows below the wrapped message: with 20-pixel lines and 3 lines,
            // rowY = 220 - 20 + 20 = 220; with 1 line it is 200.
            rowY = (short) (220 - rowHeight + (((TextRenderer.lineCount - 1) * rowHeight) >> 1));

            highlight = 0;

            // Continue and restart rows when a level is saved; new-run and back rows otherwise.
            if (itemLevel[focusIndex] >= 0)
              Menu.setup(Input.texts, markSprites, null, (short) -1, (short) 120, rowY, highlight, 2, 3, 0, 1, 210,
                  rowHeight);
            else
              Menu.setup(Input.texts, arrowSprites, null, (short) -1, (short) 120, rowY, highlight, 2, 3, 0, 1, 210,
                  rowHeight);
          }
        } else if (waitingInput && scrollOffset <= 0) {
          boolean canExitMenu = false, exitInput = false, newRun = false;

          // Slides toward the detail panel: 0 becomes -121, -181, -211, -226, -234, -238 and then
          // -240.
          if (slideX > -240) {
            slideX -= ((240 + slideX) >> 1) + 1;
          }

          if (Input.isKeyPressed((byte) 14, true) || Input.isKeyPressed((byte) 2, true)
              || Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
            Vibration.playSound((byte) 2);

            exitInput = true;
          }

          else if ((itemStatus[focusIndex] == 0 && coins >= costs[focusIndex])
              || (itemStatus[focusIndex] == 0 && itemLevel[focusIndex] >= 0) || itemStatus[focusIndex] > 0) {
            Menu.update();

            if (Menu.moved)
              highlight = Menu.index;

            if (Menu.selected) {
              // With a saved level, row 1 restarts at level 0 and resets the save, and either row
              // plays. Without one, row 0 starts a new run and row 1 goes back.
              if (itemLevel[focusIndex] >= 0) {
                if (Menu.index == 1) {
                  itemLevel[focusIndex] = 0;
                  SaveData.resetLevel();
                  SaveData.resetCheckpoint();
                }
                SaveData.level = itemLevel[focusIndex];
                canExitMenu = true;
              } else {
                if (Menu.index == 0) {
                  canExitMenu = true;
                  newRun = true;
                  itemLevel[focusIndex] = 0;
                  SaveData.resetLevel();
                  SaveData.resetCheckpoint();
                } else
                  exitInput = true;
              }

              Menu.selected = false;
            }
          }

          if (canExitMenu) {
            // The unlock cost is taken only for a new run of a mission with status 0. The second
            // block then saves and starts mode 1 play for any mission that is not locked.
            if (newRun && itemStatus[focusIndex] == 0 && coins >= costs[focusIndex]) {
              coins -= costs[focusIndex];
              SoundPlayer.save("MGCCPLY", 0);
              SaveData.mode = 1;
              Input.setState(101);
            }
            if (itemStatus[focusIndex] != -1) {
              SoundPlayer.save("MGCCPLY", 0);
              SaveData.mode = 1;
              Input.setState(101);
            }
          }

          // Going back rebuilds the four-row list with the current mission focused.
          if (exitInput) {
            waitingInput = false;

            Menu.setup(Input.texts, emptyRow, null, (short) -1, (short) 120, (short) 160, focusIndex, 4, 3, 0, 1, 210,
                48);
          }
        }
      }

      GameScreens.update();

      break;

    // UI: screen 55
    case 55:
      if (!enabled[currentState]) {
        if (!waitingInput && scrollOffset <= 0) {
          boolean canExitMenu = false;
          if (slideX < 0) {
            slideX += -slideX / 2 + 1;
          }

          if (Input.isKeyPressed((byte) 6, true) || Input.isKeyPressed((byte) 14, true)
              || Input.isKeyPressed((byte) 2, true) || Input.isSoftKeyPressed(1)) {
            Vibration.playSound((byte) 2);

            Input.setState(52);
          } else {
            Menu.update();

            if (Menu.moved)
              slotFocus = Menu.index;
            if (Menu.selected) {
              canExitMenu = true;
              Menu.selected = false;
            }
          }

          if (canExitMenu) {
            waitingInput = true;

            // An item for sale shows its description, text 0, and either text 99 or the price
            // written into text 98 at its X; a bought item shows text 100.
            if (slotStates[slotFocus][2] == 0) {
              messageLines = new String[] { Input.texts[87 + slotStates[slotFocus][0]], Input.texts[0], null };
              if (coins < slotStates[slotFocus][1])
                messageLines[2] = Input.texts[99];
              else {
                int mid = Input.texts[98].indexOf("X");
                String price1 = Input.texts[98].substring(0, mid);
                String price2 = Input.texts[98].substring(mid + 1, Input.texts[98].length());

                messageLines[2] = price1 + slotStates[slotFocus][1] + "$" + price2;
              }
            } else {
              messageLines = new String[] { Input.texts[100] };
            }

            TextRenderer.wrap(messageLines, 195, 0);
            arrowHeight = (short) TextRenderer.lineHeights[Input.bigFont ? 1 : 0];
            // Same placement rule as the mission prompt; the menu's first row is centred half a
            // row lower.
            arrowY = (short) (220 - arrowHeight + (((TextRenderer.lineCount - 1) * arrowHeight) >> 1));

            arrowIndex = 0;

            Menu.setup(Input.texts, arrowSprites, null, (short) -1, (short) 120,
                (short) (arrowY + (arrowHeight >> 1)), 0, arrowSprites.length, 3, 0, 1, 210, arrowHeight);

          }
        } else if (waitingInput && scrollOffset <= 0) {
          boolean buy = false, exitInput = false;

          if (slideX > -240) {
            slideX -= ((240 + slideX)) / 2 + 1;
          }

          if (Input.isKeyPressed((byte) 14, true) || Input.isKeyPressed((byte) 2, true)
              || Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
            Vibration.playSound((byte) 2);
            exitInput = true;
          }

          else if (slotStates[slotFocus][2] == 0 && coins >= slotStates[slotFocus][1]) {
            Menu.update();

            if (Menu.moved)
              arrowIndex = Menu.index;

            if (Menu.selected) {
              exitInput = Menu.index == 0;
              buy = Menu.index == 1;
              Menu.selected = false;
            }
          }

          // Buying marks the item in both itemFlags and slotStates; for items 4 to 7 it equips
          // upgrade index - 3, so item 6 gives 3.
          if (buy && Menu.index == 1 && slotStates[slotFocus][2] == 0 && coins >= slotStates[slotFocus][1]) {
            coins -= slotStates[slotFocus][1];
            itemFlags[slotStates[slotFocus][0]] = 1;
            slotStates[slotFocus][2] = 1;

            if (slotStates[slotFocus][0] >= 4)
              equippedUpgrade = slotStates[slotFocus][0] - 4 + 1;

            SoundPlayer.save("MGCCPLY", 0);

            exitInput = true;
          }

          if (exitInput) {
            waitingInput = false;

            // Rebuilding the list can reveal new items and resets Menu focus to row 0.
            layoutItems();
          }
        }
      }

      GameScreens.update();

      break;
    // UI: screen 56
    case 56:
      if (!enabled[currentState]) {
        if (scrollOffset <= 0) {
          boolean canExitMenu = false;
          // Eases slideX to 0 from either side; input waits until it reaches exactly 0.
          if (slideX < 0) {
            slideX += -slideX / 2 + 1;
          } else if (slideX > 0) {
            slideX -= (slideX >> 1) + 1;
          } else {
            if (Input.isKeyPressed((byte) 14, true) || Input.isKeyPressed((byte) 2, true)
                || Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
              Vibration.playSound((byte) 2);

              // Back at depth 0 returns to the hub; deeper, the parent menu slides in from the
              // left.
              if (menuDepth == 0)
                Input.setState(52);
              else {
                slideX = -240;
                prevDepth = menuDepth;
                openSubMenu(--menuDepth);
              }
            } else {

              if (menuDepth == 0) {
                Menu.update();

                if (Menu.moved)
                  menuFocus[menuDepth] = Menu.index;
                if (Menu.selected) {
                  canExitMenu = true;
                  Menu.selected = false;
                }
              } else if (menuDepth == 1) {
                // The carousel focus is copied every frame, so it holds the level chosen when the
                // carousel is confirmed.
                carousel.update();

                menuFocus[menuDepth] = carousel.index;
                if (carousel.selected) {
                  canExitMenu = true;
                  carousel.selected = false;
                }
              }
            }

            if (canExitMenu) {
              if (menuDepth <= 0) {
                // Only open rows lead on, and the next depth slides in from the right.
                // SaveData.mission is the row index here, so row 0 is 0 and mission rows are 1 to
                // 4.
                if (menuStatus[menuDepth][Menu.index] == 0) {
                  slideX = 240;
                  prevDepth = menuDepth;
                  if (menuDepth == 0)
                    SaveData.mission = Menu.index;
                  menuDepth++;
                  Menu.index = 0;
                  openSubMenu(menuDepth);
                }
              } else {
                // The level comes from the carousel focus, and mode 0 starts replay play.
                SaveData.level = menuFocus[menuDepth];
                Menu.index = 0;
                SaveData.mode = 0;
                Input.setState(101);
              }
            }
          }
        }
      }

      GameScreens.update();
      break;

    // UI: screen 57
    case 57:
      // Frame count of the current challenge phase; phases 0 and 2 give up after 6008 frames.
      phaseTimer++;

      if (phase == 0) {
        // Repeats the alert sound and a 500 ms vibration at least 3000 ms apart while the offer
        // waits.
        if (Input.currentTime - lastHintTime > 3000) {
          Vibration.stop();
          Vibration.play((byte) 3, false, 0);
          Input.vibrate(500);
          lastHintTime = Input.currentTime;
        }

        if (phaseTimer > 6008 || Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          roundActive = false;
          Vibration.stop();
          Vibration.play((byte) 1, true, 0);
          Input.setState(52);
          roundActive = false;
        }

        // Accepting the offer re-opens the panel with a new random page.
        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0)) {
          Vibration.stop();
          phaseTimer = 0;
          phase = 1;
          phaseIndex = Input.randomInt(3);
          scrollOffset = 120;
          textProgress = 0;
        }

      } else if (phase == 1) {
        if ((Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0))) {
          // Each confirm press first completes the panel opening, then completes the typewriter
          // text, and only then advances.
          if (scrollOffset > 0)
            scrollOffset = 0;
          else if (textProgress < Input.texts[titleKeys[phaseIndex][0]].length())
            textProgress = Input.texts[titleKeys[phaseIndex][0]].length();
          else {
            Vibration.playSound((byte) 0);
            phase = 2;
            phaseIndex = Input.randomInt(3);
            textProgress = 0;
            // Two 40-pixel rows starting at y = 200; row 0 declines and row 1 accepts.
            Menu.setup(Input.texts, GameScreens.confirmItems, null, (short) -1, (short) 120, (short) 200, 0, 2, 3, 0,
                0, 210, 40);
          }
        }
        if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          Vibration.playSound((byte) 2);
          phase = 4;
          phaseIndex = 4;
          textProgress = 0;
        }

      } else if (phase == 2) {
        boolean accept = false, reject = false;
        if (phaseTimer > 6008 || Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1))
          reject = true;

        else {
          Menu.update();

          if (Menu.selected) {
            if (Menu.index == 0)
              reject = true;
            else if (Menu.index == 1)
              accept = true;
            Menu.selected = false;
          }
        }

        if (accept) {
          Vibration.playSound((byte) 0);
          phase = 3;
          phaseIndex = 3;
          textProgress = 0;
        }
        if (reject) {
          Vibration.playSound((byte) 2);
          phase = 4;
          phaseIndex = 4;
          textProgress = 0;
        }

      } else if (phase == 3) {
        // the stake is paid off in steps of 25
        if (penalty > 0) {
          // At 25 per frame a stake of 110 is paid in four steps of 25 and a final 10.
          if (penalty < 25) {
            coins -= penalty;
            penalty = 0;
          } else {
            penalty -= 25;
            coins -= 25;
          }
        }

        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0)) {
          if (scrollOffset > 0)
            scrollOffset = 0;
          else if (textProgress < Input.texts[titleKeys[phaseIndex][0]].length())
            textProgress = Input.texts[titleKeys[phaseIndex][0]].length();
          else {
            Vibration.playSound((byte) 0);
            // Any stake still unpaid is taken at once. The run starts as mode 2 at the picked
            // level, and roundEnded stops the next return to state 51 from making a new offer.
            coins -= penalty;
            SoundPlayer.save("MGCCPLY", 0);
            SaveData.mode = 2;
            SaveData.mission = 0;
            SaveData.level = pickedIndex;
            Input.setState(101);
            roundEnded = true;
          }
        }
      } else if (phase == 4) {
        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0)) {
          if (scrollOffset > 0)
            scrollOffset = 0;
          else if (textProgress < Input.texts[titleKeys[phaseIndex][0]].length())
            textProgress = Input.texts[titleKeys[phaseIndex][0]].length();
          else {
            roundActive = false;
            Vibration.playSound((byte) 0);
            Vibration.play((byte) 1, true, 0);
            Input.setState(52);
          }
        }
      } else if (phase == 5) {
        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0)) {
          if (scrollOffset > 0)
            scrollOffset = 0;
          else if (textProgress < Input.texts[titleKeys[phaseIndex][0]].length())
            textProgress = Input.texts[titleKeys[phaseIndex][0]].length();
          else {
            // Pays the reward, then unlocks only the highest coin tier reached, checking the
            // thresholds from first to third.
            coins += bonusGain;

            bonusGain = 0;
            roundActive = false;

            if (coins >= GameScreens.rewardThresholds[0])
              Input.unlockAchievement(15);
            else if (coins >= GameScreens.rewardThresholds[1])
              Input.unlockAchievement(16);
            else if (coins >= GameScreens.rewardThresholds[2])
              Input.unlockAchievement(17);
            Vibration.playSound((byte) 0);
            Vibration.play((byte) 1, true, 0);

            Input.setState(52);
          }
        }
      } else if (phase == 6) {
        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isSoftKeyPressed(0)) {
          if (scrollOffset > 0)
            scrollOffset = 0;
          else if (textProgress < Input.texts[titleKeys[phaseIndex][0]].length())
            textProgress = Input.texts[titleKeys[phaseIndex][0]].length();
          else {
            roundActive = false;
            Vibration.playSound((byte) 0);
            Vibration.play((byte) 1, true, 0);
            Input.setState(52);
          }
        }
      }

      break;
    case 58:
      // While the pointer is held in the top 280 pixels, dragOffset follows the horizontal
      // distance from where it was pressed.
      if (Input.isPointerInRect(0, 0, 240, 280, false, true)) {
        GameScreens.dragging = true;
        GameScreens.dragOffset = Input.pointerX[0] - Input.pointerPressX[0];
      } else {
        if (GameScreens.dragging) {
          // Released past 80 pixels, the gallery wraps across seven pictures (from 6 to 0 going
          // forward) and moves the offset by 240 so the new picture slides in from the side.
          if (GameScreens.dragOffset < -80) {
            GameScreens.galleryIndex = (GameScreens.galleryIndex + 7 + 1) % 7;
            GameScreens.dragOffset += 240;
          } else if (GameScreens.dragOffset > 80) {
            GameScreens.galleryIndex = (GameScreens.galleryIndex + 7 - 1) % 7;
            GameScreens.dragOffset = -(240 - GameScreens.dragOffset);
          }
        }

        GameScreens.dragging = false;

        // Eases dragOffset to 0 by about a quarter each frame: -100 becomes -74, and 100 becomes
        // 74.
        if (GameScreens.dragOffset < 0)
          GameScreens.dragOffset -= (GameScreens.dragOffset / 4) - 1;
        if (GameScreens.dragOffset > 0)
          GameScreens.dragOffset -= (GameScreens.dragOffset / 4) + 1;
      }

      if (!GameScreens.dragging) {
        if (Input.isKeyPressed((byte) 2, true) || Input.isKeyPressed((byte) 14, true)) {
          Vibration.playSound((byte) 1);
          GameScreens.galleryIndex = (GameScreens.galleryIndex + 7 - 1) % 7;
          GameScreens.dragOffset = -240;
        } else if (Input.isKeyPressed((byte) 3, true) || Input.isKeyPressed((byte) 16, true)) {
          Vibration.playSound((byte) 1);
          GameScreens.galleryIndex = (GameScreens.galleryIndex + 7 + 1) % 7;
          GameScreens.dragOffset = 240;
        } else if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          Vibration.playSound((byte) 2);

          // Returns to the state that opened the gallery; confirmed makes the hub reopen the
          // options menu on its next update.
          Input.setState(Input.previousState);
          confirmed = true;
        }
      }

      break;

    }

    updateEffects();

    GameScreens.update();

    // Sway and bob offsets for the spinner sprite: amplitude times a sine table entry (index
    // wrapped to 512), shifted right by 16.
    swayX = (Sprites.frames[35][3] >> 2) * Sprites.sine[(Input.frameCount << 3) % 512] >> 16;
    bobY = (Sprites.frames[35][3] >> 1) * Sprites.sine[(Input.frameCount << 2) % 512] >> 16;

    // The spinner advances every second frame. Step 0 brings the sprite in to its anchor, and step
    // 1 grows the translucent bar by 3 pixels a step down to the background sprite. Step 2 raises
    // sprite 34 up the bar, step 3 shrinks the bar by 5, and step 4 sends the sprite off and
    // unlocks achievement 18.
    if (Input.frameCount % 2 == 0) {
      switch (animStep) {
      case 0:
        if (animValues[0] > 0)
          animValues[0] -= 2;
        else
          animValues[0] = 0;

        if (animValues[1] > 0)
          animValues[1]--;
        else
          animValues[1] = 0;

        if (animValues[0] == 0 && animValues[1] == 0)
          animStep = 1;
        break;
      case 1:
        // The bar's full length is the distance from the bobbing anchor down to spriteY plus the
        // frame height.
        if (shakeY < spriteY - (animValues[3] + bobY) + spriteHeight)
          shakeY += 3;
        else {
          shakeY = spriteY - (animValues[3] + bobY) + spriteHeight;
          animStep = 2;
        }
        break;
      case 2:
        shakeY = spriteY - (animValues[3] + bobY) + spriteHeight;
        beatX = spriteY - beatY + (Sprites.frames[34][4] >> 1);
        beatY++;
        if (beatX < animValues[3] + bobY)
          animStep = 3;
        break;
      case 3:
        if (shakeY > 0)
          shakeY -= 5;
        else {
          shakeY = 0;
          animStep = 4;
        }
        break;
      case 4:
        if (animValues[0] > -spinRadius << 1)
          animValues[0] -= 2;
        else
          animValues[0] = -spinRadius << 1;

        if (animValues[1] < spinRadius)
          animValues[1]++;
        else
          animValues[1] = spinRadius;

        if (animValues[0] == (-spinRadius << 1) && animValues[1] == spinRadius) {
          animStep = -1;
          Input.unlockAchievement(18);
        }
        break;

      }
    }

    // Rare timed visitors: a kind 1 sprite every 15000 frames, a kind 2 sprite every 30000 frames,
    // and the spinner every 6000 frames.
    if (Input.frameCount % 15000 == 0)
      addEffect(260 << 8, Input.randomInt(160) << 8, -240, 38, 1);
    if (Input.frameCount % 30000 == 0)
      addEffect(260 << 8, Input.randomInt(160) << 8, -120, 39, 2);
    if (Input.frameCount % 6000 == 0)
      spinnerAnim();

    // With introDone set, extra keys spawn the same visitors on demand; the spinner only when it
    // is idle.
    if (GameScreens.introDone) {
      if (Input.isKeyPressed((byte) 10, true))
        addEffect(260 << 8, Input.randomInt(160) << 8, -240, 38, 1);
      if (Input.isKeyPressed((byte) 19, true))
        addEffect(260 << 8, Input.randomInt(160) << 8, -120, 39, 2);
      if (Input.isKeyPressed((byte) 17, true) && animStep == -1)
        spinnerAnim();
    }

    if (pulseUp == 0) {
      if (pulse++ >= 29)
        pulseUp = 1;
    } else if (pulse-- <= 0)
      pulseUp = 0;

    // Advances the tutorial overlay once its panel is open and the state is not 51. A first press
    // is ignored until at least one character is drawn; after that a press completes the line,
    // goes to the next page, or dismisses the tutorial and saves.
    if (menuOpen && enabled[currentState]) {
      stepCount = titleKeyGroups[currentState].length;
      if (scrollOffset <= 0 && Input.state != 51) {
        if (Input.isKeyPressed((byte) 5, true) || Input.isKeyPressed((byte) 15, true)
            || Input.isKeyPressed((byte) 16, true) || Input.isKeyPressed((byte) 3, true)
            || Input.isKeyPressed((byte) 4, true) || Input.isPointerInRect(0, 0, 240, 320 - Input.softKeyHeight, true, false)
            || Input.isSoftKeyPressed(0)) {
          if (textProgress > 0) {
            if (textProgress < Input.texts[titleKeyGroups[currentState][textLine]].length())
              textProgress = Input.texts[titleKeyGroups[currentState][textLine]].length();
            else if (textLine < stepCount - 1) {
              textLine++;
              textProgress = 0;
            } else {
              enabled[currentState] = false;
              SoundPlayer.save("MGCCPLY", 0);

              // Dismissing tutorial 5 closes the tutorial overlay for good.
              if (currentState == 5)
                menuOpen = false;

            }
          }
        } else if (Input.isKeyPressed((byte) 6, true) || Input.isSoftKeyPressed(1)) {
          enabled[currentState] = false;
          SoundPlayer.save("MGCCPLY", 0);

          if (currentState == 5)
            menuOpen = false;

        }
      }
    }
  }

  private static void spinnerAnim() {
    // Starts the spinner 240 pixels right of and 120 pixels above its anchor, which sits four
    // frame heights above the background sprite.
    spinRadius = 120;
    animValues = new int[4];
    animValues[0] = spinRadius << 1;
    animValues[1] = spinRadius;
    animValues[2] = spriteX + (Sprites.frames[33][3] >> 1);
    animValues[3] = spriteY - (spriteHeight << 2);
    animStep = 0;
    shakeY = 0;
    beatY = 0;
  }

  /**
   * Draws the active menu screen.
   *
   * @param g
   *          this is the Graphics object where the scene should be drawn on
   */
  public static void render(Graphics g) {

    String text1, text2;

    switch (Input.state) {

    case 52:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      if (!enabled[currentState] && !inSubMenu) {

        // Dash decoration around the section name, left out when the text starts with a character
        // above 0xFF.
        text1 = "- ";
        text2 = " -";

        if (Input.texts[labelKeys[selectedItem]].charAt(0) > 0xFF) {
          text1 = "";
          text2 = "";
        }

        String tmp = text1 + Input.texts[labelKeys[selectedItem]] + text2;

        TextRenderer.drawString(g, 1, Input.texts[50], 120, 13, 3, -1);
        TextRenderer.drawString(g, 1, tmp, 120, 13 + TextRenderer.lineHeights[1], 3, tick);

        TextRenderer.drawString(g, 1, coins + "$", 120, 307, 3, -1);

        cursorMoving = false;
        int i;
        for (i = 0; i <= 0; i++) {
          // Eases the cursor a quarter of the way to its target, then one more pixel so it arrives
          // exactly: from 120 toward 30 it goes 98, then 97. cursorMoving blocks touch selection
          // until it arrives.
          cursorX -= (cursorX - cursorTargets[selectedItem][0]) >> 2;
        }

        if (cursorX > cursorTargets[selectedItem][0]) {
          cursorX--;
          cursorMoving = true;
        } else if (cursorX < cursorTargets[selectedItem][0]) {
          cursorX++;
          cursorMoving = true;
        }

        for (i = 0; i <= 0; i++) {
          cursorY -= (cursorY - cursorTargets[selectedItem][1]) >> 2;
        }

        if (cursorY > cursorTargets[selectedItem][1]) {
          cursorY--;
          cursorMoving = true;
        } else if (cursorY < cursorTargets[selectedItem][1]) {
          cursorY++;
          cursorMoving = true;
        }

        // The cursor image sits 10 pixels to the right for 7 of every 15 frames.
        g.drawImage(Sprites.images[47], cursorX + (Input.frameCount % 15 < 7 ? 10 : 0), cursorY, 3);
      }

      Input.drawSoftKeys(6, inSubMenu ? 7 : 0);
      break;

    // UI: screen 53
    case 53:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      if (!enabled[currentState]) {
        TextRenderer.drawString(g, 1, Input.texts[labelKeys[selectedItem]], 120, 16, 3, -1);

        // Draws the language card over a panel with a 1-pixel border, clipped to the card area;
        // the card is drawn before the top border line so the border stays on top.
        int boxH = Sprites.images[65 + language].getHeight() - 26;
        g.setClip(12, 32, 217, boxH + 1);
        g.setColor(-870169566);
        g.fillRect(12, 32, 216, boxH);
        g.setColor(-1);
        g.drawImage(Sprites.images[65 + language], 12, 32, 0);
        g.fillRect(13, 32, 215, 1);
        g.fillRect(13, boxH + 32, 215, 1);
        g.fillRect(12, 33, 1, boxH - 1);
        g.fillRect(228, 33, 1, boxH - 1);

        TextRenderer.drawString(g, 0, GameScreens.headerText, 216 - headerX, 32 + (rowSpacing + (rowSpacing >> 1)), 2,
            -1);
        TextRenderer.drawString(g, 0, Input.texts[2] + " " + GameScreens.languageNames[language], 216 - headerX,
            32 + (rowSpacing * 3 - (rowSpacing >> 1)), 2, -1);

        g.setClip(0, 0, 240, 320);

        // Three tabs of 72 pixels each sit 16 pixels above the stats panel; the selected tab gets
        // the panel fill and no bottom line, so it joins the panel.
        int nx = 216 / slotCount;

        int yy = 32 + Sprites.images[65 + language].getHeight();

        int height = 280 - yy;

        g.setColor(-870169566);
        g.fillRect(12, yy, 216, height);
        g.setColor(-1);
        g.fillRect(13, yy + height, 215, 1);
        g.fillRect(12, yy + 1, 1, height - 1);
        g.fillRect(228, yy + 1, 1, height - 1);

        for (int i = 0; i < slotCount; i++) {
          g.setColor(-2012143087);

          if (i == selectedSlot)
            g.setColor(-870169566);

          g.fillRect(12 + nx * i + 3 + 1, yy - 16, nx - 6, 16);
          g.setColor(-1);

          if (i != selectedSlot) {
            g.fillRect(12 + nx * i + 3 + 1, yy, nx - 6, 1);
            g.setColor(-4473925);
          }

          g.fillRect(12 + nx * i + 3, yy - 16, 1, 16);
          g.fillRect(12 + nx * (i + 1) - 6 + 2, yy - 16, 1, 16);
          g.fillRect(12 + nx * i + 3 + 1, yy - 16 - 1, nx - 6 - 2, 1);

          g.setColor(-1);
          g.fillRect(12 + nx * i + 1, yy, 3, 1);
          g.fillRect(12 + nx * (i + 1) - 3, yy, 4, 1);
        }

        // Rows are spaced evenly: a 140-pixel panel with 4 rows puts them 28 pixels apart.
        int gap = height / (slotLayout[selectedSlot].length + 1);
        for (int i = 0; i < slotLayout[selectedSlot].length; i++) {
          byte id = slotLayout[selectedSlot][i];
          int iy = yy + (i + 1) * gap;

          Graphics g1 = g;
          TextRenderer.drawString(g, 0, Input.texts[statKeys[id]] + ":", 30, iy, 6, -1);

          switch (id) {
          case 0:
            TextRenderer.drawString(g1, 0, progressPercent + "%", 210, iy, 10, -1);
            break;
          case 1:
            TextRenderer.drawString(g1, 0, String.valueOf(itemsCollected) + " / " + 21, 210, iy, 10, -1);
            break;
          case 2:
            TextRenderer.drawString(g1, 0, String.valueOf(coins), 210, iy, 10, -1);
            break;
          case 3:
            // Play time is drawn as three right-aligned pieces, h:, mm: and ss: 3,725,000 ms gives
            // 1:, 02: and 05.
            elapsedMs = System.currentTimeMillis() - startTime;

            totalTime = playTime + elapsedMs;
            int s = (int) ((totalTime % 60000) / 1000);
            int m = (int) ((totalTime % 3600000) / (60000));
            int h = (int) (totalTime / (3600000));

            final String secStr = (s < 10) ? "0" + s : String.valueOf(s);
            TextRenderer.drawString(g1, 0, secStr, 210, iy, 10, -1);

            final String minStr = (m < 10) ? "0" + m + ":" : m + ":";
            TextRenderer.drawString(g1, 0, minStr, 210 - TextRenderer.stringWidth(0, " 00"), iy, 10, -1);

            final String hourStr = h + ":";
            TextRenderer.drawString(g1, 0, hourStr, 210 - TextRenderer.stringWidth(0, " 00: 00"), iy, 10, -1);

            break;
          case 4:
            TextRenderer.drawString(g1, 0, String.valueOf(kills), 210, iy, 10, -1);
            break;
          case 5:
            TextRenderer.drawString(g1, 0, String.valueOf(completedItems), 210, iy, 10, -1);
            break;
          case 6:
            TextRenderer.drawString(g1, 0, String.valueOf(deaths), 210, iy, 10, -1);
            break;
          case 7:
            TextRenderer.drawString(g1, 0, String.valueOf(combo), 210, iy, 10, -1);
            break;
          case 8:
            TextRenderer.drawString(g1, 0, String.valueOf(statistics[1]), 210, iy, 10, -1);
            break;
          case 9:
            TextRenderer.drawString(g1, 0, String.valueOf(statistics[2]), 210, iy, 10, -1);
            break;
          case 10:
            TextRenderer.drawString(g1, 0, String.valueOf(statistics[3]), 210, iy, 10, -1);
            break;
          case 11:
            TextRenderer.drawString(g1, 0, String.valueOf(statistics[4]), 210, iy, 10, -1);
            break;
          case 12:
            TextRenderer.drawString(g1, 0, String.valueOf(statistics[5]), 210, iy, 10, -1);
            break;
          }
        }

        TextRenderer.drawString(g, 1, (selectedSlot + 1) + "/" + slotCount, 120, 307, 3, -1);
      }

      Input.drawSoftKeys(6, 7);
      break;

    // UI: screen 54
    case 54:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      if (!enabled[currentState]) {
        TextRenderer.drawString(g, 1, Input.texts[labelKeys[selectedItem]], 120, 16, 3, -1);

        TextRenderer.drawString(g, 1, coins + "$", 120, 307, 3, -1);

        // Sheet 48 holds five frames side by side; each draw is clipped to one frame.
        int coinW = Sprites.imageSizes[48][0] / 5;
        int coinH = Sprites.imageSizes[48][1];

        if (scrollOffset > 0) {
          g.setColor(-870169566);
          // The panel grows from the middle: at scrollOffset 89 it starts at y = 129 and is 62
          // pixels high.
          g.fillRoundRect(15, 40 + scrollOffset, 210, 240 - (scrollOffset << 1), 20, 20);
          g.setColor(-1);

          int i;
          for (i = 0; i <= 0; i++) {
            scrollOffset -= (scrollOffset >> 2) + 1;
          }
        } else {
          // During the slide both panels are drawn: the list while slideX is above -240 and the
          // detail panel while slideX is below 0.
          if (slideX > -240) {
            g.setColor(-870169566);
            g.fillRoundRect(15 + slideX, 40, 210, 240, 20, 20);
            g.setColor(-1);

            int lastY = 88;
            for (int i = 0; i < 4; i++) {
              if (focusIndex == i) {
                g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
                g.fillRect(15 + slideX, lastY - 24, 210, 48);
                g.setColor(-1);

              }
              TextRenderer.drawString(g, 0, itemLabels[i], 25 + slideX, lastY, 6, -1);
              if (itemStatus[i] > 1) {
                // The clip exposes frame 4 - status, so status 4 shows frame 0 and status 2 frame
                // 2; a locked mission shows frame 3.
                int coinDrawX = 225 - (coinW >> 1) + slideX;
                g.setClip(coinDrawX - coinW, lastY - (coinH >> 1), coinW, coinH);
                g.drawImage(Sprites.images[48], coinDrawX - coinW - coinW * (4 - itemStatus[i]), lastY - (coinH >> 1),
                    0);
              } else if (itemStatus[i] == 0) {
                if (itemLevel[i] == -1)
                  TextRenderer.drawString(g, 0, costs[i] + "$", 215 + slideX, lastY, 10, -1);
                else
                  TextRenderer.drawString(g, 0, Input.texts[101] + " " + (itemLevel[i] + 1), 215 + slideX, lastY, 10,
                      -1);

              } else if (itemStatus[i] == -1) {
                int coinDrawX = 225 - (coinW >> 1) + slideX;
                g.setClip(coinDrawX - coinW, lastY - (coinH >> 1), coinW, coinH);
                g.drawImage(Sprites.images[48], coinDrawX - (coinW << 2), lastY - (coinH >> 1), 0);
              }

              g.setClip(0, 0, 240, 320);
              lastY += 48;
            }
          }

          if (slideX < 0) {

            g.setColor(-870169566);
            g.fillRoundRect(255 + slideX, 40, 210, 240, 20, 20);
            g.setColor(-1);

            TextRenderer.drawLines(g, 0, messageLines, 360 + slideX, 160, 195, TextRenderer.lineHeights[0], 3, 2, -1,
                Input.pressedKeys[0] != -1);
            // Centres the mission title above the message, 100 pixels down less half the extra
            // lines.
            int lastY = 100 - ((TextRenderer.lineCount - 1) * TextRenderer.lineHeights[0] >> 1);

            int panelX = 255 + slideX;

            TextRenderer.drawString(g, 0, itemLabels[focusIndex], 265 + slideX, lastY, 6, -1);

            if (itemStatus[focusIndex] > 0) {
              g.setClip(panelX + 210 - coinW - (coinW >> 1), lastY - (coinH >> 1), coinW, coinH);
              g.drawImage(Sprites.images[48], panelX + 210 - coinW - (coinW >> 1) - coinW * (4 - itemStatus[focusIndex]),
                  lastY - (coinH >> 1), 0);
            } else if (itemStatus[focusIndex] == 0) {
              if (itemLevel[focusIndex] == -1)
                TextRenderer.drawString(g, 0, costs[focusIndex] + "$", 455 + slideX, lastY, 10, -1);
            } else {
              g.setClip(panelX + 210 - coinW - (coinW >> 1), lastY - (coinH >> 1), coinW, coinH);
              g.drawImage(Sprites.images[48], panelX + 210 - (coinW << 2) - (coinW >> 1), lastY - (coinH >> 1), 0);
            }

            g.setClip(0, 0, 240, 320);

            // Option rows are drawn under the same playability rule that update uses to accept
            // input.
            if (itemStatus[focusIndex] > 0
                || (itemStatus[focusIndex] == 0 && itemLevel[focusIndex] >= 0)
                || (itemStatus[focusIndex] == 0 && coins >= costs[focusIndex])) {

              final int arrowHeight_ = rowHeight;
              final int arrowY_ = rowY;

              g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);

              g.fillRect(255 + slideX, arrowY_ - (arrowHeight_ >> 1) + highlight * arrowHeight_, 210, arrowHeight_);
              g.setColor(-1);

              // Row labels come from Menu.items, the text indexes taken from markSprites or
              // arrowSprites.
              TextRenderer.drawString(g, 0, Input.texts[Menu.items[0][0]], 360 + slideX, arrowY_, 3, -1);
              TextRenderer.drawString(g, 0, Input.texts[Menu.items[1][0]], 360 + slideX, arrowY_ + arrowHeight_, 3,
                  -1);
            }
          }
        }
      }

      Input.drawSoftKeys(6, 7);
      break;

    // UI: screen 55
    case 55:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      if (!enabled[currentState]) {
        TextRenderer.drawString(g, 1, Input.texts[labelKeys[selectedItem]], 120, 16, 3, -1);

        TextRenderer.drawString(g, 1, coins + "$", 120, 307, 3, -1);

        if (scrollOffset > 0) {
          g.setColor(-870169566);
          g.fillRoundRect(15, 40 + scrollOffset, 210, 240 - (scrollOffset << 1), 20, 20);
          g.setColor(-1);
          int i;
          for (i = 0; i <= 0; i++) {
            scrollOffset -= (scrollOffset >> 2) + 1;
          }
        } else {
          if (slideX > -240) {
            g.setColor(-870169566);
            g.fillRoundRect(15 + slideX, 40, 210, 240, 20, 20);
            g.setColor(-1);

            // First shop row is centred one row height below the panel top, for example rows at
            // 80, 120 and on for 40-pixel rows.
            int lastY = 40 + slotRowHeight;
            for (int i = 0; i < slotStates.length; i++) {
              if (slotFocus == i) {
                g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
                g.fillRect(15 + slideX, lastY - (slotRowHeight >> 1), 210, slotRowHeight);
                g.setColor(-1);
              }
              TextRenderer.drawString(g, 0, Input.texts[77 + slotStates[i][0]], 25 + slideX, lastY, 6, -1);

              if (slotStates[i][2] == 0)
                TextRenderer.drawString(g, 0, slotStates[i][1] + "$", 215 + slideX, lastY, 10, -1);
              else if (slotStates[i][2] == 1)
                TextRenderer.drawString(g, 0, Input.texts[97], 215 + slideX, lastY, 10, -1);
              g.setClip(0, 0, 240, 320);
              lastY += slotRowHeight;
            }
          }

          if (slideX < 0) {

            g.setColor(-870169566);
            g.fillRoundRect(255 + slideX, 40, 210, 240, 20, 20);
            g.setColor(-1);

            TextRenderer.drawLines(g, 0, messageLines, 360 + slideX, 160, 195, TextRenderer.lineHeights[0], 17, 2, -1,
                Input.pressedKeys[0] != -1);
            int lastY = 100 - ((TextRenderer.lineCount - 1) * TextRenderer.lineHeights[0] >> 2);

            TextRenderer.drawString(g, 0, Input.texts[77 + slotStates[slotFocus][0]], 265 + slideX, lastY, 6, -1);

            if (slotStates[slotFocus][2] == 0) {
              TextRenderer.drawString(g, 0, slotStates[slotFocus][1] + "$", 455 + slideX, lastY, 10, -1);

              // Without enough coins the rows are replaced by text 57 followed by the current
              // coins.
              if (coins < slotStates[slotFocus][1])
                TextRenderer.drawString(g, 0, Input.texts[57] + " " + coins + "$", 360 + slideX, arrowY, 3, -1);
              else {

                final int arrowHeight_ = arrowHeight;
                final int arrowY_ = arrowY;

                g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
                g.fillRect(255 + slideX, arrowY_ - (arrowHeight_ >> 1) + arrowIndex * arrowHeight_, 210, arrowHeight_);
                g.setColor(-1);

                TextRenderer.drawString(g, 0, Input.texts[7], 360 + slideX, arrowY_, 3, -1);
                TextRenderer.drawString(g, 0, Input.texts[6], 360 + slideX, arrowY_ + arrowHeight_, 3, -1);

              }
            }

            g.setClip(0, 0, 240, 320);
          }
        }
      }

      Input.drawSoftKeys(6, 7);
      break;
    // UI: screen 56
    case 56:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      if (!enabled[currentState]) {
        if (menuDepth == 0) {
          TextRenderer.drawString(g, 1, Input.texts[labelKeys[selectedItem]], 120, 16, 3, -1);
        } else {
          TextRenderer.drawString(g, 1, menuLabels[0][SaveData.mission], 120, 16, 3, -1);
        }

        TextRenderer.drawString(g, 1, coins + "$", 120, 307, 3, -1);

        if (scrollOffset > 0) {
          g.setColor(-870169566);
          g.fillRoundRect(15, 40 + scrollOffset, 210, 240 - (scrollOffset << 1), 20, 20);
          g.setColor(-1);
          int i;
          for (i = 0; i <= 0; i++) {
            scrollOffset -= (scrollOffset >> 2) + 1;
          }
        } else if (slideX > 0) {
          // While sliding, the new depth is drawn at slideX and the previous one a full panel
          // width away on the side it is leaving.
          drawSubMenu(g, slideX, 0, menuDepth);
          drawSubMenu(g, slideX - 240, 0, prevDepth);
        } else if (slideX < 0) {
          drawSubMenu(g, slideX, 0, menuDepth);
          drawSubMenu(g, slideX + 240, 0, prevDepth);
        } else {
          drawSubMenu(g, 0, 0, menuDepth);
        }
      }

      Input.drawSoftKeys(6, 7);
      break;

    // UI: screen 57
    case 57:

      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      TextRenderer.drawString(g, 1, coins + "$", 120, 307, 3, -1);

      if (phase == 0) {

        g.setColor(-870169566);

        if (scrollOffset > 0) {
          // Phase 0 uses an 80-pixel band centred on y = 160 that opens vertically; its prompt
          // blinks, visible 15 of every 30 frames.
          g.fillRect(0, 120 + scrollOffset, 240, 80 - (scrollOffset << 1));
          g.setAlpha(255);
          int i;
          for (i = 0; i <= 0; i++) {
            scrollOffset -= (scrollOffset >> 2) + 1;
          }
        } else {
          g.fillRect(0, 120, 240, 80);
          g.setAlpha(255);
          if (Input.frameCount % 30 < 15)
            TextRenderer.drawTextKeys(g, 1, Input.texts, new short[] { 154 }, 120, 160, 210,
                TextRenderer.lineHeights[1], 1, 2, -1, true);
        }

        Input.drawSoftKeys(5, 7);

      } else {
        if (scrollOffset > 0) {
          g.setColor(-870169566);

          g.fillRoundRect(15, 40 + scrollOffset, 210, 240 - (scrollOffset << 1), 20, 20);
          g.setAlpha(255);

          int i;
          for (i = 0; i <= 0; i++) {
            scrollOffset -= (scrollOffset >> 2) + 1;
          }
        } else {
          g.setColor(-870169566);

          g.fillRoundRect(15, 40, 210, 240, 20, 20);
          g.setAlpha(255);

          int lastY;
          if (phase == 2) {
            // Terms page: level (1-based), stake and the choice text (66 - choice, so texts 66, 65
            // or 64), then the two options at y = 200 and 240 with the focused one highlighted.
            lastY = 160 - TextRenderer.getLineHeight(0) * 3;
            TextRenderer.drawString(g, 0, Input.texts[101], 30, lastY, 6, -1);
            TextRenderer.drawString(g, 0, "" + (pickedIndex + 1), 210, lastY, 10, -1);

            lastY = 160 - (TextRenderer.getLineHeight(0) << 1);
            TextRenderer.drawString(g, 0, Input.texts[162], 30, lastY, 6, -1);
            TextRenderer.drawString(g, 0, penalty + "$", 210, lastY, 10, -1);

            lastY = 160 - TextRenderer.getLineHeight(0);
            TextRenderer.drawString(g, 0, Input.texts[163], 30, lastY, 6, -1);
            TextRenderer.drawString(g, 0, Input.texts[66 - choice], 210, lastY, 10, -1);

            g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
            g.fillRect(15, 180 + Menu.index * 40, 210, 40);
            g.setColor(-1);

            TextRenderer.drawString(g, 0, Input.texts[7], 120, 200, 3, -1);
            TextRenderer.drawString(g, 0, Input.texts[6], 120, 240, 3, -1);
          } else
            TextRenderer.drawTextKeys(g, 0, Input.texts, titleKeys[phaseIndex], 120, 160, 195,
                TextRenderer.getLineHeight(0), 17, 2, textProgress,
                textProgress == 0 || Input.pressedKeys[0] != -1);

          if (phase == 5) {
            TextRenderer.drawString(g, 0, bonusGain + "$", 120, 280 - TextRenderer.getLineHeight(0), 3, -1);
          }

          // Advancing the typewriter here means holding a key or time alone reveals the text.
          textProgress++;

          drawTransition(g, 120, 40);

          if (phase == 4)
            Input.drawSoftKeys(6, -1);
          else
            Input.drawSoftKeys(6, 7);
        }
      }

      break;

    case 58:
      GameScreens.drawFrame(g, (byte) 0, -1, true);

      drawBackground(g);

      GameScreens.drawGallery(g);

      Input.drawSoftKeys(-1, 7);
      break;

    }

    // tutorial messages
    if (Input.state > 51 && menuOpen && enabled[currentState]) {
      if (scrollOffset > 0) {
        g.setColor(-14799045);
        g.fillRoundRect(15, 40 + scrollOffset, 210, 240 - (scrollOffset << 1), 20, 20);
        for (int i = 0; i <= 0; i++) {
          scrollOffset -= (scrollOffset >> 2) + 1;
        }
      } else {
        g.setColor(-14799045);
        g.fillRoundRect(15, 40, 210, 240, 20, 20);

        TextRenderer.drawLines(g, 0, new String[] { Input.texts[titleKeyGroups[currentState][textLine]] }, 120, 160,
            200, TextRenderer.getLineHeight(0), 17, 2, textProgress,
            textProgress == 0 || Input.pressedKeys[0] != -1);

        // Page counter such as 2/5 above the panel's bottom edge.
        TextRenderer.drawString(g, 0, (textLine + 1) + "/" + stepCount, 120, 280 - TextRenderer.getLineHeight(0), 3,
            -1);
        textProgress++;
      }

      portraitIndex = 0;

      drawTransition(g, 120, 40);
    }

    // options menu
    if (inSubMenu) {
      g.setColor(-14799045);
      g.fillRoundRect(15, 40, 210, 240, 20, 20);

      TextRenderer.drawString(g, 1, Input.texts[19], 120, 16, 3, -1);

      int y_ = Menu.startY;

      for (int i = 0; i < Menu.count; i++) {
        if (Menu.index == i) {
          g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
          g.fillRect(15 + slideX, y_ - (Menu.rowHeight >> 1), 210, Menu.rowHeight);
          g.setColor(-1);
        }

        // Choice rows show the label plus the current value text; blinking arrows, visible 3 of
        // every 4 frames, frame the row whose index equals highlightIndex.
        if (Menu.items[i].length > 1) {
          final String tmp = Input.texts[Menu.labelKeys[i]] + " " + Input.texts[Menu.items[i][Menu.values[i]]];
          TextRenderer.drawString(g, Menu.font, tmp, 120, y_, Menu.anchor, -1);

          int textDelta = TextRenderer.stringWidth(0, tmp) + 15;
          g.setColor(-13914841);
          if (i == highlightIndex && (Input.frameCount & 3) > 0) {
            g.fillTriangle(120 - (textDelta >> 1) - 10 - 7, y_, 120 - (textDelta >> 1) - 10, y_ - 7,
                120 - (textDelta >> 1) - 10, y_ + 7);
            g.fillTriangle(120 + (textDelta >> 1) + 10, y_ - 7, 120 + (textDelta >> 1) + 10 + 7, y_,
                120 + (textDelta >> 1) + 10, y_ + 7);
          }
        } else {
          TextRenderer.drawString(g, Menu.font, Input.texts[Menu.items[i][Menu.values[i]]], 120, y_, Menu.anchor, -1);
        }

        y_ += Menu.rowHeight;
      }

      g.setAlpha(255);
    }
  }

  /**
   * Draws the animated menu background.
   *
   * @param g
   *          this is the Graphics object where the scene should be drawn on
   */

  private static void drawBackground(Graphics g) {
    // Parallax origin moves half as far as the cursor, the opposite way from the centre: cursorX
    // 30 gives originX 165.
    originX = 120 + (120 - cursorX) / 2;
    originY = 160 + (160 - cursorY) / 2;

    g.setColor(palette[0]);

    drawEffects(g, true, false);

    Sprites.draw(10, originX, originY, 0);
    if (selectedItem == 0) {
      // Optional animation frames are drawn only when sprite bank 46 is loaded.
      if (tick % 60 < 30 && Sprites.images[46] != null)
        Sprites.draw(22, originX, originY, 0);
      Sprites.draw(tick % 30 / 10 + 23, originX, originY, 0);
      Sprites.draw(15, originX, originY, 0);
    }

    Sprites.draw(11, originX, originY, 0);
    Sprites.draw(12, originX, originY, 0);
    if (selectedItem == 1) {
      int anim;
      if ((anim = (tick % 30 / 10)) < 2 && Sprites.images[46] != null)
        Sprites.draw(anim + 19, originX, originY, 0);
      Sprites.draw(16, originX, originY, 0);
    }

    int amp_;

    // The wave phase advances only while section 1 is selected, plus once at start, so the wave
    // freezes at its last pose otherwise.
    if (selectedItem == 1 || waveStep == 0) {
      amp_ = Sprites.frames[26][4] >> 2;
      waveStep++;
      waveX = amp_ * Sprites.sine[waveStep % 512] >> 16;
      waveY = amp_ * Sprites.sine[(waveStep * 3 + 127) % 512] >> 16;
    }

    Sprites.draw(26, originX + waveX, originY, 0);
    Sprites.draw(27, originX + waveX, originY + waveY, 0);

    Sprites.draw(32, originX, originY, 0);

    g.setClip(0, 0, 240, 320);

    Sprites.draw(13, originX, originY, 0);
    if (selectedItem == 2) {
      if (tick % 60 < 30 && Sprites.images[46] != null)
        Sprites.draw(21, originX, originY, 0);
      Sprites.draw(17, originX, originY, 0);
    }
    Sprites.draw(14, originX, originY, 0);

    if (selectedItem == 3) {
      if (tick % 60 < 30)
        Sprites.draw(28, originX, originY, 0);
      Sprites.draw(18, originX, originY, 0);
    }

    int anim = 0;
    if (selectedItem == 3)
      anim = tick % 30 / 10;
    Sprites.draw(anim + 29, originX, originY, 0);

    amp_ = Sprites.frames[33][4] >> 3;
    int bob = amp_ * Sprites.sine[Input.frameCount % 512] >> 16;
    int bob_ = amp_ * Sprites.sine[(Input.frameCount * 3 + 127) % 512] >> 16;

    // The background sprite bobs on two sine phases; spriteY is then raised by the frame offset
    // and used as the spinner's reference point.
    spriteX = originX + bob;
    spriteY = originY + bob_;

    Sprites.draw(33, spriteX, spriteY, 0);
    spriteY -= Sprites.frames[33][6];

    // blinking markers on the sections that still have an unread tutorial
    if (Input.frameCount % 30 < 15) {
      for (int i = 0; i < hitBoxes.length; i++) {
        if (enabled[i]) {

          // Marker position is the section offset plus the cursor pivot and the parallax shift of
          // the origin.
          int ox = hitBoxes[i][0] + Sprites.images[47].getPivotX() + (originX - 120);
          int oy = hitBoxes[i][1] + (originY - 160);

          g.setClip(ox, oy, Sprites.images[48].getWidth() / 5, Sprites.images[48].getHeight());
          g.drawImage(Sprites.images[48], ox - (Sprites.images[48].getWidth() / 5 >> 1) - Sprites.images[48].getWidth() / 5,
              oy + Sprites.images[48].getPivotY(), 3);
        }
      }

      g.setClip(0, 0, 240, 320);
    }

    // The spinner stays on its anchor during steps 1 to 3, and the anchor follows the bobbing
    // sprite while it runs.
    if (animStep > 0 && animStep < 4) {
      animValues[0] = 0;
      animValues[1] = 0;
    }

    if (animStep != -1) {
      animValues[2] = spriteX + (Sprites.frames[33][3] >> 1);
      animValues[3] = spriteY - (spriteHeight << 2);
    }

    if (animStep != -1) {

      g.setColor(-4094);

      g.setAlpha(120);

      // Translucent bar half the frame width wide, shakeY pixels tall, hanging below the spinner.
      g.fillRect(animValues[2] - (Sprites.frames[35][3] >> 2) + swayX, animValues[3] + bobY, Sprites.frames[35][3] >> 1,
          shakeY);
      g.setAlpha(255);

      if (animStep == 2)
        Sprites.draw(34, animValues[2] + swayX, beatX, 0);
      Sprites.draw(35, animValues[2] + animValues[0] + swayX, animValues[3] - animValues[1] + bobY, 0);
    }

    drawEffects(g, false, true);

  }

  /**
   * Draws the portrait that zooms in over dialogs.
   *
   * @param g
   *          this is the Graphics object where the scene should be drawn on
   * @param xA
   *          the horizontal anchor of the portrait
   * @param yA
   *          the vertical anchor of the portrait
   */
  private static void drawTransition(Graphics g, int xA, int yA) {

    // grow past full size, then settle back to 256
    if (flashState == 0) {
      // Zoom in 1/256 steps: alpha grows by a quarter plus one (0, 1, 2, 3, 4, 6, ...) and is
      // capped at 288. Once at 256 or more it drops to 240 for one frame and then settles at 256.
      if (alpha < 256) {
        alpha += (alpha >> 2) + 1;
        if (alpha > 288)
          alpha = 288;
      } else
        flashState = 1;
    } else if (flashState == 1) {
      if (alpha < 256) {
        alpha = 256;
        flashState = 2;
      } else
        alpha = 240;
    }

    g.setScale(alpha, alpha);

    g.drawRegion(Sprites.images[72], Sprites.frames[57 + portraitIndex][1], Sprites.frames[57 + portraitIndex][2],
        Sprites.frames[57 + portraitIndex][3], Sprites.frames[57 + portraitIndex][4], 0, xA, yA, 3);

    // Scale 256 is restored so later drawing is not scaled.
    g.setScale(256, 256);
  }

  /**
   * Adds a moving sprite to the list of effects; nothing is added when all slots are in use.
   *
   * @param xPos
   *          the x position of the sprite, in 1/256 pixels
   * @param yPos
   *          the y position of the sprite, in 1/256 pixels
   * @param speed
   *          the speed of the sprite
   * @param id
   *          the frame id of the sprite
   * @param ID
   *          the kind of effect; kinds 1 and 2 unlock an achievement once they leave the screen
   */
  private static void addEffect(int xPos, int yPos, int speed, int id, int ID) {
    for (int i = 0; i < 8; i++) {
      if (!coinFXactive[i]) {
        coinFX[i][0] = xPos;
        coinFX[i][1] = yPos;
        coinFX[i][2] = speed;
        coinFX[i][3] = id;
        coinFX[i][4] = ID;
        coinFXactive[i] = true;
        return;
      }
    }
  }

  static void updateEffects() {
    for (int i = 0; i < 8; i++) {
      if (coinFXactive[i]) {
        // Each frame x moves by speed and y by half of it the other way; speed -240 moves about
        // 0.94 pixels left and about 0.47 down. A slot frees once the sprite is fully past the
        // left edge.
        coinFX[i][0] += coinFX[i][2];
        coinFX[i][1] -= coinFX[i][2] >> 1;
        if ((coinFX[i][0] >> 8) < -Sprites.frames[coinFX[i][3]][3]) {
          coinFXactive[i] = false;
          if (coinFX[i][4] == 1) {
            Input.unlockAchievement(19);
          }
          if (coinFX[i][4] == 2) {
            Input.unlockAchievement(20);
          }
        }
      }
    }

    int r;

    // Random spawns each frame: a randomInt(120) result of 0 adds a fast frame-36 sprite, and 1 to
    // 3 a slow frame-37 sprite.
    if ((r = Input.randomInt(120)) == 0)
      addEffect(240 << 8, Input.randomRange(120, 280) << 8, -240, 36, 0);
    else if (r < 4)
      addEffect(240 << 8, Input.randomRange(-120, 160) << 8, -120, 37, 0);

  }

  static void drawEffects(Graphics g, boolean drawPart1, boolean drawPart2) {
    // Frame rows are copied as image index, two pivot offsets, and width and height for the clip.
    short[] tmpSfwFrame = new short[7];

    int x, y;
    if (drawPart1)
      for (int i = 0; i < 8; i++) {
        // Layer 1 holds only frame-37 sprites, shifted by 1/16 of the cursor offset and drawn
        // behind the scenery; layer 2 holds the rest, shifted by 1/4 and drawn in front.
        if (coinFXactive[i] && coinFX[i][3] == 37) {
          x = (coinFX[i][0] >> 8) + (120 - cursorX >> 4);
          y = (coinFX[i][1] >> 8) + (160 - cursorY >> 4);

          System.arraycopy(Sprites.frames[coinFX[i][3]], 0, tmpSfwFrame, 0, tmpSfwFrame.length);
          g.pushClip(x, y, tmpSfwFrame[3], tmpSfwFrame[4]);
          g.drawImage(Sprites.images[tmpSfwFrame[0]], x - tmpSfwFrame[1], y - tmpSfwFrame[2], 0);
          g.popClip();
        }
      }

    if (drawPart2)
      for (int i = 0; i < 8; i++) {
        if (coinFXactive[i] && coinFX[i][3] != 37) {
          x = (coinFX[i][0] >> 8) + (120 - cursorX >> 2);
          y = (coinFX[i][1] >> 8) + (160 - cursorY >> 2);

          int tmpIndex = 0;

          // Kind 2 bobs and cycles three frames, switching every 15 frames; kind 1 only bobs.
          if (coinFX[i][4] == 2) {
            y += ((Sprites.frames[39][4] >> 1) * Sprites.sine[(Input.frameCount << 3) % 512]) >> 16;
            tmpIndex = ((Input.frameCount / 15) % 3);
          } else if (coinFX[i][4] == 1) {
            y += ((Sprites.frames[38][4] >> 2) * Sprites.sine[(Input.frameCount << 2) % 512]) >> 16;
          }

          System.arraycopy(Sprites.frames[coinFX[i][3] + tmpIndex], 0, tmpSfwFrame, 0, tmpSfwFrame.length);
          g.pushClip(x, y, tmpSfwFrame[3], tmpSfwFrame[4]);
          g.drawImage(Sprites.images[tmpSfwFrame[0]], x - tmpSfwFrame[1], y - tmpSfwFrame[2], 0);
          g.popClip();
        }
      }

    g.setClip(0, 0, 240, 320);
  }

  private static void openSubMenu(int i) {
    if (i == 0) {
      short tmpItems[][] = new short[5][1];

      // Five 40-pixel rows centred so the first sits at y = 80 and the middle at 160.
      Menu.setup(Input.texts, tmpItems, null, (short) -1, (short) 120, (short) (40 + (menuRowHeights[i] * 6 >> 1)),
          menuFocus[i], 5, 3, 0, 1, 210, menuRowHeights[i]);
    } else if (i == 1) {
      // The level carousel is built once with eight entries, text 101 with values 1 to 8, and is
      // reused on later visits.
      if (carousel == null) {
        carousel = new Carousel(15, 53, 210, 214, 0);
        for (int j = 0; j < 8; j++) {
          carousel.addItem(101, j + 1);
        }
      }
    }
  }

  private static void drawSubMenu(Graphics g, int cx, int cy, int depth) {
    g.setColor(-870169566);

    g.fillRoundRect(cx + 15, 40, 210, 240, 20, 20);
    g.setColor(-1);

    if (depth == 0) {

      int coinW = Sprites.imageSizes[48][0] / 5;
      int coinH = Sprites.imageSizes[48][1];

      int lastY = 40 + menuRowHeights[depth];
      for (int i = 0; i < menuStatus[depth].length; i++) {
        if (menuFocus[depth] == i) {
          g.setBlendColor(-6702285, -2232696, (pulse << 8) / 30);
          g.fillRect(cx + 15, lastY - (menuRowHeights[depth] >> 1), 210, menuRowHeights[depth]);
          g.setColor(-1);
        }

        TextRenderer.drawString(g, 0, menuLabels[depth][i], cx + 25, lastY, 6, -1);
        // Locked rows show frame 3 of sheet 48, the same frame used for locked missions in state
        // 54.
        if (menuStatus[depth][i] == -1) {
          int coinDrawX = 225 - (coinW >> 1) + cx;
          g.setClip(coinDrawX - coinW, lastY - (coinH >> 1), coinW, coinH);
          g.drawImage(Sprites.images[48], coinDrawX - (coinW << 2), lastY - (coinH >> 1), 0);
        }

        g.setClip(0, 0, 240, 320);
        lastY += menuRowHeights[depth];
      }
    } else if (depth == 1) {
      if (carousel != null) {
        carousel.draw(g, cx);
      }
    }
  }
}
