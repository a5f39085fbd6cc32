/*
 * Runs the game's front-end screens as a state machine keyed on Game.state. The screens are the
 * splash with language detection, the language and sound prompts, the animated intro, the main,
 * options, extras, quit and continue menus, a help reader, an info screen unlocked by an input
 * sequence, an achievements pager, the character picker and name entry. setScreen prepares a
 * screen when it is entered: it reloads sprites, builds the Cursor menu through setupMenu and
 * resets animation values. updateScreen advances the screen once per tick from input and timers,
 * and paint draws it; all three share the static fields below. tickBackground and paintBackground
 * keep a sky colour cycle, drifting clouds and occasional flyers moving behind most screens.
 */
package com.renrolia.racing;

import java.io.IOException;

import unnamed.Bitmap;
import unnamed.Canvas;

public final class MenuScreens {
  /**
   * Order of direction inputs the info screen (state 9) expects, matched in updateScreen as 0 top
   * band, 1 bottom band, 2 left strip and 3 right strip. The four-step cycle repeats three times,
   * so twelve correct inputs complete it.
   */
  private static int[] stepPattern = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};

  /**
   * Position in stepPattern. It only moves forward, so a wrong input is ignored and does not reset
   * progress.
   */
  private static int stepIndex;

  /**
   * Set once all of stepPattern has been entered. It is public and not cleared anywhere in this
   * class, so the info screen stays unlocked on later visits.
   */
  public static boolean sequenceDone = false;

  /**
   * Name-entry phase: 5 slides the panel in, 6 slides it out toward the character picker, and -1
   * accepts input.
   */
  private static int nameState;

  /**
   * Name copied into the entry buffer when state 16 opens; the picker sets it to the chosen
   * character's name.
   */
  private static String displayName;

  /**
   * Fixed ten-slot entry buffer padded with spaces; nameLength counts the used prefix.
   */
  private static char[] nameChars;

  /**
   * Empty until a name is confirmed. The main menu's first row checks it to choose between the
   * character picker (15) and state 13. When it is set from the buffer it keeps all ten slots,
   * trailing spaces included.
   */
  public static String playerNameInput = "";

  private static InputPad inputPad;

  private static int nameLength = 0;

  /**
   * Time of the last letter entered and the gap since then. They decide whether another press of
   * the same number key cycles the letter or starts a new one.
   */
  private static long lastKeyTime, keyElapsed;

  /**
   * Number key last pressed in name entry, or -1 before any press.
   */
  private static int lastKeyIndex = -1;

  /**
   * Count of consecutive taps on the same key; it picks the letter within keyLetters.
   */
  private static int keyRepeatCount = 0;

  /**
   * Letters cycled by keyIndex 0 to 7 in multi-tap entry, one string per key.
   */
  private static final String[] keyLetters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

  /**
   * Whether ProgressCalc.wrappedText holds the current help page. It is cleared when the page
   * changes so that updateScreen rewraps the text.
   */
  private static boolean listLoaded;

  /**
   * Title text index per screen, read as screenTitles[Game.state] by setupMenu. It therefore needs
   * an entry for every state that builds a menu, 0 to 16.
   */
  private static byte[] screenTitles = {-1, -1, -1, 4, -1, -1, 23, -1, 15, -1, -1, 14, 3, -1, 75, -1, 76};

  /**
   * Row i holds language index i. The language screens map the chosen row back through this table,
   * which caps the list at eight languages.
   */
  private static short[][] menuItems = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};

  /**
   * Main menu rows, paired by position with levelCodes.
   */
  private static short[][] mainMenuItems = {{13}, {23}, {15}, {49}};

  /**
   * Target state for each main menu row. Row 0 is handled separately in updateScreen, so its code
   * is never used as a state there.
   */
  private static short[] levelCodes = {101, 6, 8, 12};

  /**
   * Extras menu rows, paired with altCodes: 11 opens the achievements pager, 10 the help reader
   * and 9 the info screen.
   */
  private static short[][] altMenuItems = {{14}, {17}, {16}};

  private static short[] altCodes = {11, 10, 9};

  /**
   * Value labels for the sound and vibration rows; setupMenu gives the language row -1 instead.
   */
  private static short[] optionValueLabels = {24, 20, 25};

  /**
   * Options rows: sound and vibration each offer two choices, and the language row has one entry.
   */
  private static short[][] optionItems = {{8, 9}, {8, 9}, {25}};

  /**
   * Only the language row leads to another state, the language list 7. A code of -1 marks a toggle
   * row that stays on this screen.
   */
  private static short[] optionCodes = {-1, -1, 7};

  /**
   * Two-entry list shared by the quit prompt (12) and the state 14 prompt.
   */
  static final short[][] yesNoItems = {{6}, {7}};

  private static short[][] bonusItems = {{73}, {74}};

  /**
   * Items and codes of the menu currently handed to Cursor. updateScreen indexes currentCodes with
   * Cursor.selected, so the two tables must stay aligned row by row.
   */
  private static short[][] currentItems;

  private static short[] currentCodes;

  /**
   * Help pages as rows of Game.texts indices. The touch variant below is used instead when
   * Game.hasTouch is set.
   */
  private static short[][] helpPages = {{33, 0, 34, 35}, {33, 0, 36, 40}, {39, 0, 41, 42}, {39, 0, 43}};

  private static short[][] touchHelpPages = {{33, 0, 37, 38}, {39, 0, 45, 46}, {39, 0, 47}, {39, 0, 48}};

  /**
   * Page set chosen on entering help; both sets have four pages.
   */
  private static short[][] pages;

  private static int page = 0;

  private static int pageCount = 0;

  /**
   * Characters of the current help page revealed so far, one per 50 ms of elapsed time, capped at
   * 9999.
   */
  private static int textProgress;

  /**
   * Which of the 21 achievements are earned, three per selector page across seven pages.
   */
  public static boolean[] itemChecked = new boolean[21];

  /**
   * Set by fillPlaceholders when an achievement's title or description is wider than 160 px, so
   * paintItems wraps that row.
   */
  private static boolean[] itemTwoLines = new boolean[21];

  /**
   * Icon state for each earned achievement; unearned ones use state 4.
   */
  public static final byte[] itemStates = {3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1};

  /**
   * Numbers written into achievement descriptions by fillPlaceholders: scoreGoals go into texts
   * 123 to 125, countGoals entries 1 and 2 into 127 and 128, and streakGoals into 130 and 131.
   */
  public static final short[] scoreGoals = {50, 100, 500};

  public static final short[] countGoals = {1, 20, 50};

  public static final int[] pointGoals = {10000, 25000, 50000};

  public static final short[] streakGoals = {5, 5};

  /**
   * Preformatted forms of the point goals, written into texts 138 to 140.
   */
  private static String[] pointGoalTexts = {"10.000", "25.000", "50.000"};

  /**
   * Achievements pager state. dragging is true while a touch is held in the upper area,
   * selectedIndex is the page 0 to 6, and dragOffset is the current page's horizontal shift in
   * pixels.
   */
  public static boolean dragging;

  public static int selectedIndex;

  public static int dragOffset;

  /**
   * Set when a portrait fails to load. The picker is then skipped, and back in name entry returns
   * to the main menu.
   */
  private static boolean portraitMissing;

  /**
   * Names shown in the picker; setScreen rewrites them for the ar language and restores these
   * otherwise.
   */
  private static String[] characterNames = {"MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES"};

  /**
   * Value drawn after Game.texts[2] under each character's name.
   */
  public static final String[] characterStats = {"36", "7-7", "14", "256"};

  /**
   * Portrait and banner files per character, loaded on demand as the picker slides.
   */
  private static String[] portraitFiles = {Sprites.fileNames[61], Sprites.fileNames[62], Sprites.fileNames[63], Sprites.fileNames[64]};

  private static String[] bannerFiles = {Sprites.fileNames[65], Sprites.fileNames[66], Sprites.fileNames[67], Sprites.fileNames[68]};

  /**
   * Images of the character on show and of the one sliding in. After a slide the incoming pair
   * becomes current and the next fields are set to null.
   */
  private static Bitmap portrait;

  private static Bitmap banner;

  private static Bitmap nextPortrait;

  private static Bitmap nextBanner;

  /**
   * Each position pair holds [0], the slide anchor set by resetSlide, and [1], the x actually
   * drawn. updateScreen moves [1] away from the anchor by slideDistance.
   */
  private static int[] nameX = new int[2];

  private static int[] portraitX = new int[2];

  private static int[] bannerX = new int[2];

  private static int[] nextBannerX = new int[2];

  private static int[] nextNameX = new int[2];

  private static int[] nextPortraitX = new int[2];

  /**
   * Baseline of the portrait: 400 minus a bounds height.
   */
  private static int portraitY;

  /**
   * Horizontal shift of the whole picker or name panel: 240 is fully off screen and 0 is in place.
   */
  private static int slideOffset;

  private static int character;

  private static int nextCharacter;

  /**
   * Picker motion: 0 slides to the previous character, 1 to the next, 2 and 3 slide the panel in
   * on entry, 4 slides it out to name entry, and -1 is idle and accepts input.
   */
  private static int slideState;

  /**
   * Remaining distance of a character slide, from 240 down to 0. paint also uses it as the colour
   * blend weight.
   */
  private static int slideDistance;

  /**
   * Sky colours cycled by tickBackground. Only the first eight are ever reached as colorIndex,
   * which matches the eight colorDurations.
   */
  public static int[] skyColors = {-7604740, -1621, -34528, -300381, -14862520, -300381, -34528, -1621, -1};

  /**
   * How long each sky colour lasts, in colorTimer units. The timer gains 2 per tick, so 1200 lasts
   * 600 ticks.
   */
  private static final long[] colorDurations = {1200, 600, 600, 600, 2400, 300, 300, 300};

  public static long colorTimer;

  public static int colorIndex = 0;

  public static int previousColorIndex = 0;

  /**
   * Blend weight from 0 to 255 from the previous sky colour to the current one. It is reset to 0
   * at each colour change and raised by fadeIn.
   */
  public static int colorFade;

  /**
   * Per character, {pattern and text colour, panel fill colour} for the picker and name screens.
   */
  private static int[][] characterColors = {{-1798954, -603665}, {-4859338, -1311821}, {-19456, -262400}, {-15969183, -9002069}};

  /**
   * Start positions of the near and far clouds, half a width past the left edge. tickBackground
   * moves them right and respawns them.
   */
  private static int cloudX = -(Sprites.width(54) >> 1);

  private static int cloudY = Sprites.bounds[43][4];

  private static int farCloudX = -(Sprites.bounds[42][3] >> 1);

  private static int farCloudY = 400 - (Sprites.bounds[42][4] >> 2) * 3;

  /**
   * Intro phase: the logo drops, the car slides in, the pieces bounce, timed pauses reveal
   * overlays, and in phase 8 the badge rises; phase 6 leads straight to 8.
   */
  private static byte introStep;

  private static int introTimer;

  private static int logoY;

  private static int logoDrop;

  private static int carX;

  private static int carDistance;

  /**
   * Vertical position, bounce speed and phase of the two intro pieces animated by animatePieces.
   */
  private static int[] pieceY;

  private static int[] pieceSpeed;

  private static byte[] pieceStates;

  /**
   * Badge y; it rises during intro phase 8 from the start value set in setScreen.
   */
  private static int badgeY;

  /**
   * Shift used by the logo and car easing: each tick removes distance / 8 plus 1.
   */
  private static int dropShift;

  private static int fallSpeed;

  private static int shortPause;

  private static int badgeSpeed;

  private static int longPause;

  /**
   * Positions of the two background flyers, created lazily by tickBackground. The active flags say
   * whether each one is on screen.
   */
  private static int[] risingPos = null;

  private static int[] crossingPos = null;

  private static int crossingFrame;

  /**
   * 0 moves the crossing flyer left and 2 moves it right; the same value is passed as its draw
   * transform.
   */
  private static int crossingDirection = 0;

  private static boolean risingActive = false;

  private static boolean crossingActive = false;

  private static short[][] soundChoiceItems = {{6}, {7}};

  /**
   * The intro ends on its own after 20000 ms.
   */
  private static long introDuration = 20000;

  private static long splashStart;

  private static long introStart;

  /**
   * Last confirmed rows of the main and extras menus, restored as the initial selection when those
   * menus are rebuilt.
   */
  private static int mainMenuSelection;

  private static int extrasMenuSelection;

  private static int risingSpeed;

  private static int crossingSpeed;

  /**
   * Flyer frame per step. paintFloats steps the counter by 2, so of the nine positions visited,
   * four show frame 0, three show frame 1 and two show frame 2.
   */
  private static final byte[] crossingFrames;

  static {
    (new short[1][])[0] = new short[]{0};
    // Pixels per tick for the rising flyer (8) and the crossing one (4).
    risingSpeed = 8;
    crossingSpeed = 4;
    crossingFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};
  }

  /**
   * Prepares a screen for entry. It restarts the menu music when coming back from a play state (51
   * and up) and reloads the sprite set only when coming from a boot screen or from play. It then
   * resets the per-screen state. Game.state is assigned here only inside that reload branch, while
   * setupMenu switches on Game.state rather than on screen.
   */
  static void setScreen(int screen) {
    if (Game.previousState >= 51 && Menu.soundOn) {
      Menu.stopAll();
      Menu.play((byte) 0, true, 0);
    }
    if (Game.previousState < 5 || Game.previousState >= 51) {
      Game.state = screen;
      switch (screen) {
        case 1:
        case 2:
        case 3:
          // Of the three boot screens only the splash loads sprites; states 2 and 3 reuse its set.
          if (Game.state == 1) {
            Sprites.clear();
            Sprites.load(0);
            Sprites.load(2);
            Sprites.load(59);
            Sprites.load(54);
            Sprites.load(70);
            Sprites.load(69);
            Sprites.loadQueued(true);
          }
          break;
        case 4:
          Sprites.clear();
          Sprites.load(50);
          Sprites.load(51);
          Sprites.load(52);
          Sprites.load(53);
          Sprites.load(54);
          Sprites.load(55);
          Sprites.load(56);
          Sprites.load(57);
          Sprites.load(58);
          Sprites.load(2);
          Sprites.load(54);
          Sprites.loadQueued(true);
          break;
        // Every other menu screen shares this sprite set.
        default:
          Sprites.clear();
          Sprites.load(48);
          Sprites.load(2);
          Sprites.load(43);
          Sprites.load(54);
          Sprites.load(70);
          Sprites.load(71);
          Sprites.load(59);
          Sprites.load(69);
          Sprites.load(60);
          Sprites.loadQueued(true);
          break;
      }
    }
    switch (screen) {
      case 1:
        // The splash timer starts here; updateScreen also starts it if it is still 0.
        splashStart = System.currentTimeMillis();
        Game.textColor = 0;
        break;
      case 2: {
        int j = Game.languageNames.length >> 1;
        setupMenu(menuItems, null);
        // Moves the selection one row down with wraparound; for example, with 4 rows, row 3
        // becomes 0. If the selection reaches the last visible row, the visible window scrolls by
        // one.
        Cursor.selected = (byte) ((Cursor.count + Cursor.selected + 1) % Cursor.count);
        if (Cursor.visible < Cursor.count) {
          if (Cursor.selected == 0) {
            Cursor.first = 0;
          } else if ((Cursor.selected - Cursor.first) >= (Cursor.visible - 1) && Cursor.first < Cursor.count - Cursor.visible) {
            Cursor.first++;
          }
        }
        // Same layout test as in setupMenu. When the languages sit in one row, scrollPos starts at
        // the language count and the choice starts at 0.
        if (j * Sprites.images[59].getFrameHeight() > 350) {
          Cursor.scrollPos = (short) (Game.languageNames.length >> 1);
          Cursor.choices[0] = 0;
        }
      }
      break;
      case 3:
        Cursor.setup(Game.texts, soundChoiceItems, null, (short) 4, (short) 120, (short) 200, 1, soundChoiceItems.length, 3, 2, 1, -1, -1);
        break;
      case 4:
        // Resets every intro value, so the intro replays from the start each time state 4 is
        // entered.
        introStep = 0;
        // The logo starts below the screen; updateScreen recomputes logoY from logoDrop as it
        // eases up to 151.
        logoY = 400 + (Sprites.height(57) >> 1);
        logoDrop = 151;
        // The car starts just past the left edge; carDistance is its gap from x 160.
        carX = -(Sprites.width(50) >> 1) - 1;
        carDistance = 160 + (Sprites.width(50) >> 1);
        pieceY = new int[2];
        pieceY[0] = 0;
        // The second piece starts 100 px higher, so at 25 px per tick it lands four ticks after
        // the first.
        pieceY[1] = -100;
        pieceStates = new byte[2];
        pieceStates[0] = 0;
        pieceStates[1] = pieceStates[0];
        pieceSpeed = new int[2];
        // The badge starts half its height below its final y, so it rises by exactly its own
        // height.
        badgeY = 151 - Sprites.height(50) + (Sprites.height(58) >> 1);
        dropShift = 3;
        fallSpeed = 25;
        shortPause = 3;
        longPause = 15;
        badgeSpeed = 2;
        pieceSpeed[0] = 33;
        pieceSpeed[1] = pieceSpeed[0];
        // Intro sounds are loaded and music restarted only when sound was turned on at the prompt.
        if (Menu.soundOn) {
          Menu.load((byte) 0);
          Menu.load((byte) 1);
          Menu.load((byte) 2);
          Menu.load((byte) 6);
          Menu.load((byte) 8);
          Menu.load((byte) 7);
          Menu.stopAll();
          Menu.play((byte) 0, true, 0);
        }
        introStart = System.currentTimeMillis();
        break;
      case 5:
        Game.menuReached = true;
        setupMenu(mainMenuItems, levelCodes);
        break;
      case 6:
        setupMenu(optionItems, optionCodes);
        break;
      case 7:
        setupMenu(menuItems, null);
        break;
      case 8:
        setupMenu(altMenuItems, altCodes);
        break;
      case 9:
        page = 0;
        break;
      case 10: {
        page = 0;
        Game.textStartTime = Game.currentTime;
        String[] lines;
        if (Game.hasTouch) {
          pages = touchHelpPages;
        } else {
          pages = helpPages;
        }
        pageCount = pages.length;
        lines = new String[pages[page].length];
        for (int n = 0; n < pages[page].length; n++) {
          lines[n] = Game.texts[pages[page][n]];
        }
        // Page 0 is wrapped at 225 px here; later pages are rewrapped in updateScreen when
        // listLoaded is cleared.
        ProgressCalc.wrappedText = ProgressCalc.wrap(lines, 225, 0);
        listLoaded = true;
        break;
      }
      case 12:
        setupMenu(yesNoItems, null);
        break;
      case 13:
        setupMenu(bonusItems, null);
        break;
      case 14:
        setupMenu(yesNoItems, null);
        break;
      case 15:
        // Names depend on the language; with ar, confirming in the picker also skips name entry
        // (see updateScreen).
        if (MGCC.ms_zLanguage.equals("ar")) {
          characterNames[0] = "سيدة جميلة";
          characterNames[1] = "فرحة ومرحة";
          characterNames[2] = "البربري";
          characterNames[3] = "الفضائي";
        } else {
          characterNames[0] = "MS.MIDLET";
          characterNames[1] = "PALE.SIS";
          characterNames[2] = "TRONAK";
          characterNames[3] = "PACO JONES";
        }
        // Returning from name entry keeps the chosen character and slides in with state 2. Any
        // other entry starts at character 0 with state 3, which on key devices also shifts the top
        // panel.
        if (Game.previousState == 16) {
          slideState = 2;
          slideOffset = 240;
        } else {
          character = 0;
          slideState = 3;
          slideOffset = 240;
        }
        nextCharacter = character;
        slideDistance = 240;
        portraitY = 400 - Sprites.bounds[6][4];
        // A missing portrait sends the player straight to name entry with this character's name. A
        // missing banner is ignored.
        try {
          portrait = Bitmap.load(portraitFiles[character]);
        } catch (IOException ex) {
          portraitMissing = true;
          displayName = characterNames[character];
          Game.setState(16);
        }
        try {
          banner = Bitmap.load(bannerFiles[character]);
        } catch (IOException ex) {
        }
        if (!portraitMissing) {
          resetSlide();
        }
        break;
      case 16:
        // The panel starts off screen and slides in (nameState 5). displayName must fit the ten
        // slots of nameChars; PACO JONES uses exactly ten.
        nameState = 5;
        slideOffset = 240;
        nameChars = new char[10];
        for (int i = 0; i < nameChars.length; i++) {
          nameChars[i] = ' ';
        }
        for (int i = 0; i < displayName.length(); i++) {
          nameChars[i] = displayName.charAt(i);
        }
        nameLength = displayName.length();
        Game.lastChar = '\0';
        if (Game.hasTouch) {
          // On touch devices an on-screen pad supplies letters; without it only the number keys
          // type.
          inputPad = new InputPad(2, 175, 20, 50, 3);
        }
        break;
    }
  }

  /**
   * Builds the Cursor menu for the current Game.state from an item table and, when one is given, a
   * table of state codes. The language lists ignore both arguments and build their own rows from
   * Game.languageNames, half of whose length is taken as the language count.
   */
  private static void setupMenu(short[][] arrayC, short[] arrayA) {
    int c = arrayC.length;
    switch (Game.state) {
      case 2:
      case 7: {
        int j = Game.languageNames.length >> 1;
        // too many languages for a vertical list: lay them out in one row
        if (j * Sprites.images[59].getFrameHeight() > 350) {
          // One row of j choices: Cursor.count becomes 1 and the language is picked as a choice
          // within that row.
          currentItems = new short[1][j];
          for (int i = 0; i < currentItems[0].length; i++) {
            currentItems[0][i] = (byte) i;
          }
        } else {
          currentItems = new short[j][1];
          for (int i = 0; i < currentItems.length; i++) {
            currentItems[i][0] = (byte) i;
          }
        }
        c = currentItems.length;
        Cursor.setup(Game.languageNames, currentItems, null, screenTitles[Game.state], (short) 120, (short) 200, 0, c, 3, 2, 1, -1, -1);
        // With a single row, the current language is the row's choice and scrollPos is the
        // language count plus that index. With a list, the current language is the selected row.
        if (Cursor.count == 1) {
          Cursor.choices[0] = (byte) Game.language;
          Cursor.scrollPos = (byte) ((Game.languageNames.length >> 1) + Game.language);
          Cursor.highlight = true;
        } else {
          Cursor.selected = Game.language;
          Cursor.highlight = false;
        }
      }
      break;
      case 5: {
        // Copies the four main menu rows one by one, so both tables need at least four entries.
        currentItems = new short[c = arrayC.length][];
        currentCodes = new short[c];
        currentItems[0] = arrayC[0];
        currentCodes[0] = arrayA[0];
        currentItems[1] = arrayC[1];
        currentCodes[1] = arrayA[1];
        currentItems[2] = arrayC[2];
        currentCodes[2] = arrayA[2];
        currentItems[3] = arrayC[3];
        currentCodes[3] = arrayA[3];
        // Reopens on the last main menu row confirmed.
        Cursor.setup(Game.texts, currentItems, null, screenTitles[Game.state], (short) 120, (short) 200, mainMenuSelection, 4, 3, 2, 1, -1, -1);
        Cursor.highlight = true;
      }
      break;
      case 6: {
        // Row count: sound is always present, vibration only if the device can vibrate, and
        // language only if more than one language file exists. For example, no vibration and two
        // languages gives two rows, sound and language.
        int count = 0;
        count++;
        if (Game.canVibrate) {
          count++;
        }
        if (Game.languageFiles.length > 1) {
          count++;
        }
        currentItems = new short[count][];
        currentCodes = new short[count];
        short[] labels = new short[count];
        int added = 0;
        labels[0] = optionValueLabels[0];
        currentItems[0] = arrayC[0];
        currentCodes[0] = arrayA[0];
        added++;
        if (Game.canVibrate) {
          labels[1] = optionValueLabels[1];
          currentItems[1] = arrayC[1];
          currentCodes[1] = arrayA[1];
          added++;
        }
        // The language row takes the next free slot, so its index is 1 or 2.
        if (Game.languageFiles.length > 1) {
          labels[added] = -1;
          currentItems[added] = arrayC[2];
          currentCodes[added] = arrayA[2];
          added++;
        }
        Cursor.setup(Game.texts, currentItems, labels, screenTitles[Game.state], (short) 120, (short) 200, 0, added, 3, 2, 1, -1, -1);
        Cursor.highlight = true;
        int toggles = 0;
        // For both toggles, choice 0 means on.
        Cursor.setChoice(0, Menu.soundOn ? 0 : 1);
        toggles++;
        if (Game.canVibrate) {
          Cursor.setChoice(1, Game.vibrationOn ? 0 : 1);
          toggles++;
        }
        // Coming back from the language list selects the row after the toggles, which is the
        // language row.
        if (Game.previousState == 7) {
          Cursor.selected = toggles;
        }
      }
      break;
      case 13:
        currentItems = arrayC;
        if (arrayA != null) {
          currentCodes = arrayA;
        }
        Cursor.setup(Game.texts, currentItems, null, screenTitles[Game.state], (short) 120, (short) 200, 0, c, 3, 2, 1, -1, -1);
        Cursor.highlight = true;
        break;
      case 12:
      // Yes/no prompts open on the second entry.
      case 14:
        c = arrayC.length;
        currentItems = arrayC;
        Cursor.setup(Game.texts, currentItems, null, screenTitles[Game.state], (short) 120, (short) 200, 1, c, 3, 2, 1, -1, -1);
        Cursor.highlight = true;
        break;
      default:
        currentItems = arrayC;
        if (arrayA != null) {
          currentCodes = arrayA;
        }
        // Any other list, such as the extras menu, reopens on the last extras row confirmed.
        Cursor.setup(Game.texts, currentItems, null, screenTitles[Game.state], (short) 120, (short) 200, extrasMenuSelection, c, 3, 2, 1, -1, -1);
        Cursor.highlight = true;
        break;
    }
  }

  /**
   * Draws the current Game.state. It is not purely a reader: paintBackground advances colorFade
   * and paintFloats steps the flyer frame, so those animations follow the paint rate.
   */
  public static void paint(Canvas g) {
    switch (Game.state) {
      case 1:
        // Nothing is drawn until the splash image has loaded.
        if (Sprites.images[0] != null) {
          g.setColor(16777215);
          g.setClip(0, 0, 240, 400);
          g.fillRect(0, 0, 240, 400);
          g.drawRegion(Sprites.images[0], 0, 0, Sprites.images[0].getWidth(), Sprites.images[0].getHeight(), 0, 120, 200, 3);
        }
        break;
      case 2:
        g.setClip(0, 0, 240, 400);
        paintBackground(g, (byte) 0, -1, true);
        Game.drawSoftKeys(6, -1);
        Cursor.draw(g);
        break;
      case 3:
        paintBackground(g, (byte) 0, -1, true);
        Cursor.draw(g);
        Game.drawSoftKeys(6, -1);
        break;
      case 4:
        // The intro paints nothing while sprites are still loading.
        if (!Sprites.loading) {
          paintBackground(g, (byte) 0, -1, true);
          // Each overlay appears once introStep reaches its phase and then stays; the car and logo
          // are drawn in every phase.
          if (introStep >= 2) {
            g.drawImage(Sprites.images[56], 120 - 4 * Sprites.width(57) / 100, pieceY[0], 33);
            g.drawImage(Sprites.images[56], 120 - 21 * Sprites.width(57) / 100, pieceY[1], 33);
          }
          if (introStep >= 5) {
            g.drawImage(Sprites.images[55], carX - (Sprites.width(50) >> 2) - (Sprites.width(50) >> 3),
                151 - Sprites.height(50), 3);
          }
          if (introStep >= 6 && Sprites.images[53] != null) {
            g.drawImage(Sprites.images[53], carX + (Sprites.width(50) >> 2) + (Sprites.width(53) >> 2),
                151 - Sprites.height(50), 3);
          }
          if (introStep >= 8 && Sprites.images[58] != null) {
            g.drawImage(Sprites.images[58], 160 - (Sprites.width(58) >> 2) + 2, badgeY + 2, 3);
          }
          g.drawImage(Sprites.images[50], carX, 151 - (Sprites.height(50) >> 1) + 2, 3);
          g.drawImage(Sprites.images[57], 120, logoY, 3);
          // Phase 3 shows sprite 51; every later phase shows sprite 52 in its place.
          if (introStep == 3) {
            g.drawImage(Sprites.images[51], 120 - 42 * Sprites.width(57) / 100, 151 + 80 * Sprites.height(57) / 100, 3);
          } else if (introStep >= 4) {
            g.drawImage(Sprites.images[52], 120 - 32 * Sprites.width(57) / 100, 151 + 70 * Sprites.height(57) / 100, 3);
          }
          Game.drawSoftKeys(6, -1);
        }
        break;
      case 5:
        if (!Sprites.loading) {
          paintBackground(g, (byte) 0, -1, true);
          Cursor.draw(g);
          Game.drawSoftKeys(6, -1);
          paintFloats(g);
        }
        break;
      case 6:
      case 7:
      case 8:
        paintBackground(g, (byte) 0, -1, true);
        Cursor.draw(g);
        Game.drawSoftKeys(6, 7);
        paintFloats(g);
        break;
      case 9: {
        paintBackground(g, (byte) 0, -1, true);
        int k = ProgressCalc.lineHeight(0);
        // Centres the info lines vertically around y 200.
        int y = 200 - (k * (GameBase.infoPages[page].length) >> 1);
        for (int i = 0; i < GameBase.infoPages[page].length; i++) {
          ProgressCalc.drawString(g, 0, GameBase.infoPages[page][i], 120, y, 3, -1);
          y += k;
        }
        // The page counter and the confirm soft key appear only once the sequence is done.
        if (sequenceDone) {
          ProgressCalc.drawString(g, 0, (page + 1) + " / 2", 120, 400 - ProgressCalc.lineHeight(0), 3, -1);
        }
        paintFloats(g);
        Game.drawSoftKeys(sequenceDone ? 6 : -1, 7);
      }
      break;
      case 10: {
        // Width of the whole counter text; each arrow sits that far from the centre.
        int textWidth = ProgressCalc.stringWidth(0, (page + 1) + " / " + pageCount);
        int i1 = ProgressCalc.lineHeight(0);
        paintBackground(g, (byte) 0, -1, true);
        ProgressCalc.drawPage(g, 0, Game.texts, pages[page], 120, 200, 230, ProgressCalc.lineHeight(0), 65, 2, textProgress, true);
        listLoaded = true;
        ProgressCalc.drawString(g, 0, (page + 1) + " / " + pageCount, 120, 400 - i1, 3, -1);
        // Arrows blink, visible when frame % 7 is 4, 5 or 6, and appear only on a side where
        // another page exists.
        if (page > 0 && Game.frame % 7 > 3) {
          g.setColor(-5647148);
          g.fillTriangle(120 - textWidth - (i1 >> 1), 400 - i1, 120 - textWidth, 400 - i1 - (i1 >> 1), 120 - textWidth,
              400 - (i1 >> 1));
          g.setColor(-16777216);
          g.drawTriangle(120 - textWidth - (i1 >> 1), 400 - i1, 120 - textWidth, 400 - i1 - (i1 >> 1), 120 - textWidth,
              400 - (i1 >> 1));
        }
        if (page < pageCount - 1 && Game.frame % 7 > 3) {
          g.setColor(-5647148);
          g.fillTriangle(120 + textWidth, 400 - i1 - (i1 >> 1), 120 + textWidth + (i1 >> 1), 400 - i1, 120 + textWidth,
              400 - (i1 >> 1));
          g.setColor(-16777216);
          g.drawTriangle(120 + textWidth, 400 - i1 - (i1 >> 1), 120 + textWidth + (i1 >> 1), 400 - i1, 120 + textWidth,
              400 - (i1 >> 1));
        }
        g.setClip(0, 0, 240, 400);
        Game.drawSoftKeys(6, 7);
        paintFloats(g);
      }
      break;
      case 11:
        paintBackground(g, (byte) 0, -1, true);
        paintSelector(g);
        Game.drawSoftKeys(-1, 7);
        paintFloats(g);
        break;
      case 12:
        paintBackground(g, (byte) 0, -1, true);
        Cursor.draw(g);
        Game.drawSoftKeys(6, 7);
        paintFloats(g);
        break;
      case 13:
        paintBackground(g, (byte) 0, -1, true);
        Cursor.draw(g);
        Game.drawSoftKeys(6, 7);
        paintFloats(g);
        break;
      case 14:
        paintBackground(g, (byte) 0, -1, true);
        Cursor.draw(g);
        Game.drawSoftKeys(6, 7);
        paintFloats(g);
        break;
      case 15:
        paintBackground(g, (byte) 1, -1, true);
        ProgressCalc.drawString(g, 1, Game.texts[1], 120, 28, 3, Game.textColor);
        // On touch devices the top panel follows slideOffset; with keys it does so only during the
        // entry slide, state 3.
        int offR = 0;
        if (Game.hasTouch) {
          offR = slideOffset;
        } else if (slideState == 3) {
          offR = slideOffset;
        }
        g.setColor(-14799045);
        g.fillRect(-offR, 68, 240, 112);
        if (slideDistance >= 0) {
          // The blend weight rises from 0 at slideDistance 240 to 255 at 0; for example, 119 gives
          // 255 - 30345/240 = 255 - 126 = 129. After each slide, resetSlide puts the distance back
          // at 240 and character becomes the new one, so idle frames draw that character's colours
          // unblended.
          g.setBlendedColor(characterColors[character][1], characterColors[nextCharacter][1],
              Math.max(0, 255 - 255 * slideDistance / 240));
        } else {
          g.setColor(characterColors[character][1]);
        }
        g.fillRect(3 - offR, 75, 233, 100);
        int textColor = 0;
        if (slideDistance >= 0) {
          textColor = Canvas.blend(characterColors[character][0], characterColors[nextCharacter][0],
              Math.max(0, 255 - 255 * slideDistance / 240));
        } else {
          textColor = characterColors[character][0];
        }
        // Pattern over the panel, then the banner clipped to the panel's inner area.
        Sprites.drawPattern(g, textColor, 120 - offR, 125, 16, 3 - offR, 74, 233, 100);
        g.setClip(-offR, 74, 240, 101);
        g.drawImage(banner, bannerX[1] - offR, 175, 33);
        // States 0 and 1 are character slides, which also draw the incoming banner, portrait and
        // texts.
        if (slideState == 1 || slideState == 0) {
          g.drawImage(nextBanner, nextBannerX[1], 175, 33);
        }
        g.setClip(0, 0, 240, 400);
        // The portrait and its backdrop sprite move with slideOffset, the shared entry and exit
        // shift, as well as with their own slide x.
        g.drawImage(Sprites.images[43], portraitX[1] - slideOffset, portraitY - Sprites.images[43].getFrameHeight(), 17);
        g.drawImage(portrait, portraitX[1] - slideOffset, portraitY, 33);
        if (slideState == 1 || slideState == 0) {
          g.drawImage(Sprites.images[43], nextPortraitX[1], portraitY - Sprites.images[43].getFrameHeight(), 17);
          g.drawImage(nextPortrait, nextPortraitX[1], portraitY, 33);
        }
        g.setColor(-14799045);
        g.fillRect(114 - slideOffset, 219 - (ProgressCalc.lineHeight(2) >> 1), 126,
            ProgressCalc.lineHeight(2) + 12);
        if (slideDistance >= 0) {
          g.setBlendedColor(characterColors[character][0], characterColors[nextCharacter][0],
              Math.max(0, 255 - 255 * slideDistance / 240));
        } else {
          g.setColor(characterColors[character][0]);
        }
        g.fillRect(120 - slideOffset, 225 - (ProgressCalc.lineHeight(2) >> 1), 114,
            ProgressCalc.lineHeight(2));
        g.setColor(-14799045);
        g.fillRect(114 - slideOffset, 294 - (ProgressCalc.lineHeight(2) >> 1), 126,
            ProgressCalc.lineHeight(2) + 12);
        if (slideDistance >= 0) {
          g.setBlendedColor(characterColors[character][0], characterColors[nextCharacter][0],
              Math.max(0, 255 - 255 * slideDistance / 240));
        } else {
          g.setColor(characterColors[character][0]);
        }
        g.fillRect(120 - slideOffset, 300 - (ProgressCalc.lineHeight(2) >> 1), 114,
            ProgressCalc.lineHeight(2));
        ProgressCalc.drawString(g, 0, characterNames[character], nameX[1] - slideOffset, 225, 3, -1);
        if (slideState == 1 || slideState == 0) {
          ProgressCalc.drawString(g, 0, characterNames[nextCharacter], nextNameX[1], 225, 3, -1);
        }
        ProgressCalc.drawString(g, 0, Game.texts[2] + " " + characterStats[character], nameX[1] - slideOffset, 300,
            3, -1);
        if (slideState == 1 || slideState == 0) {
          ProgressCalc.drawString(g, 0, Game.texts[2] + " " + characterStats[nextCharacter], nextNameX[1], 300,
              3, -1);
        }
        // Counter showing character + 1 of 4.
        ProgressCalc.drawString(g, 1, "" + (character + 1) + "/" + 4, 120, 400 - ProgressCalc.lineHeight(2),
            3, -1);
        // Arrow markers blink, shown when frame % 10 is below 5.
        if (Game.frame % 10 < 5) {
          if (slideDistance >= 0) {
            g.setBlendedColor(characterColors[character][0], characterColors[nextCharacter][0],
                Math.max(0, 255 - 255 * slideDistance / 240));
          } else {
            g.setColor(characterColors[character][0]);
          }
          g.fillRect(80, 400 - ProgressCalc.lineHeight(2) - 10, 10, 20);
          g.fillRect(150, 400 - ProgressCalc.lineHeight(2) - 10, 10, 20);
          if (slideDistance >= 0) {
            g.setBlendedColor(characterColors[character][1], characterColors[nextCharacter][1],
                Math.max(0, 255 - 255 * slideDistance / 240));
          } else {
            g.setColor(characterColors[character][1]);
          }
          g.fillTriangle(60, 400 - ProgressCalc.lineHeight(2), 80, 400 - ProgressCalc.lineHeight(2) - 10, 80,
              400 - ProgressCalc.lineHeight(2) + 10);
          g.fillTriangle(180, 400 - ProgressCalc.lineHeight(2), 160, 400 - ProgressCalc.lineHeight(2) - 10, 160,
              400 - ProgressCalc.lineHeight(2) + 10);
        }
        Game.drawSoftKeys(6, 7);
        break;
      case 16: {
        paintBackground(g, (byte) 1, -1, true);
        ProgressCalc.drawString(g, 1, Game.texts[76], 120, 28, 3, Game.textColor);
        // The banner panel is drawn only when there is no touch pad. With the pad, the name box
        // moves up to y 133.
        if (!Game.hasTouch || inputPad == null) {
          g.setColor(-14799045);
          g.fillRect(0, 68, 240, 112);
          g.setColor(characterColors[character][1]);
          g.fillRect(3, 75, 233, 100);
          Sprites.drawPattern(g, characterColors[character][0], 120, 125, 16, 3, 74, 233, 100);
          g.setClip(0, 74, 240, 101);
          g.drawImage(banner, 120, 175, 33);
          g.setClip(0, 0, 240, 400);
        }
        int af = 240;
        if (inputPad != null) {
          af = 133;
        }
        int x = 40 + slideOffset;
        g.setColor(-14799045);
        g.fillRoundRect(x - 7 - 6, af - 25 - 6, 187, 62, 15, 15);
        g.setColor(characterColors[character][1]);
        g.fillRoundRect(x - 7, af - 25, 175, 50, 15, 15);
        g.setColor(-16777216);
        // Draws the first nameLength - 1 letters steadily, 16 px apart. The blinking step below
        // draws the last non-space letter in the next slot, or _ when the buffer is blank.
        for (int i = 0; i < nameLength - 1; i++) {
          ProgressCalc.drawString(g, 1, "" + nameChars[i], x + 7, af, 3, -1);
          if (i < nameLength - 1) {
            x += 16;
          }
        }
        String s = "";
        for (int i = 0; i < nameChars.length; i++) {
          if (nameChars[i] != ' ') {
            s = "" + nameChars[i];
          }
        }
        if (s.equals("")) {
          s = "_";
        }
        // Blink: visible when frame % 20 is below 10.
        if (nameLength < 11 && Game.frame % 20 < 10) {
          ProgressCalc.drawString(g, 1, s, x + 7, af, 3, -1);
        }
        if (inputPad != null) {
          inputPad.draw(g, slideOffset);
        }
        Game.drawSoftKeys(6, 7);
        break;
      }
    }
  }

  /**
   * Advances background motion by one tick: the sky colour timer (states 5 to 100 only), the
   * clouds (states below 15) and the two flyers (states 5 to 14).
   */
  public static void tickBackground() {
    if (Game.state > 4 && Game.state < 101) {
      colorTimer = colorTimer + 2;
    }
    // The timeout check runs in every state, although the timer only advances in states 5 to 100.
    // On rollover the old index becomes previousColorIndex and colorIndex steps on, wrapping from
    // 7 to 0 because 8 equals skyColors.length - 1.
    if (colorTimer >= colorDurations[colorIndex]) {
      colorTimer = 0;
      previousColorIndex = colorIndex;
      colorIndex = colorIndex + 1;
      if (colorIndex == skyColors.length - 1) {
        colorIndex = 0;
      }
      colorFade = 0;
    }
    if (Game.state < 15) {
      // The far cloud moves 1 px per tick and the near one 1 px every third frame. Each respawns
      // at the left with a new random height once it passes the right edge.
      farCloudX = farCloudX + 1;
      if (Game.frame % 3 == 0) {
        cloudX = cloudX + 1;
      }
      if (cloudX > 240 + Sprites.bounds[43][3]) {
        cloudX = -(Sprites.width(54) >> 1);
        cloudY = Game.random(50, 133);
      }
      if (farCloudX > 240 + Sprites.bounds[42][3]) {
        farCloudX = -(Sprites.bounds[42][3] >> 1);
        farCloudY = 400 - Game.random(50, 133);
      }
    }
    if (Game.state > 4 && Game.state < 15) {
      // Created on first use. An idle flyer starts only when a random value drawn from 1 to 2000
      // is below 10, a small chance on each tick.
      if (risingPos == null) {
        risingPos = new int[2];
        risingActive = false;
      }
      if (risingActive) {
        // Rises 8 px a tick from just below the bottom edge at a random x, and stops once it is
        // fully above the top.
        risingPos[1] = risingPos[1] - risingSpeed;
        if (risingPos[1] < -(Sprites.bounds[53][4] >> 1)) {
          risingActive = false;
        }
      } else {
        int i = Game.random(1, 2000);
        if (i < 10) {
          risingActive = true;
          risingPos[0] = Game.random(Sprites.bounds[53][3] >> 1, 240 - (Sprites.bounds[53][3] >> 1));
          risingPos[1] = 400 + (Sprites.bounds[53][4] >> 1);
        }
      }
      if (crossingPos == null) {
        crossingPos = new int[2];
        crossingActive = false;
      }
      if (crossingActive) {
        if (crossingDirection == 0) {
          crossingPos[0] = crossingPos[0] - crossingSpeed;
        } else if (crossingDirection == 2) {
          crossingPos[0] = crossingPos[0] + crossingSpeed;
        }
        if (crossingPos[0] < -(Sprites.bounds[50][3] >> 1) - 1 || crossingPos[0] > 240 + (Sprites.bounds[50][3] >> 1) + 1) {
          crossingActive = false;
        }
      } else {
        int i = Game.random(1, 2000);
        if (i < 10) {
          crossingActive = true;
          // The direction alternates with each launch. A leftward flyer starts past the right edge
          // and a rightward one past the left edge; each stops once it is beyond the far edge by
          // half its width plus 1.
          crossingDirection = crossingDirection == 0 ? 2 : 0;
          crossingPos[1] = Game.random(Sprites.bounds[50][4] >> 1, 400 - (Sprites.bounds[50][3] >> 1));
          if (crossingDirection == 0) {
            crossingPos[0] = 240 + (Sprites.bounds[50][3] >> 1);
          } else if (crossingDirection == 2) {
            crossingPos[0] = -(Sprites.bounds[50][3] >> 1);
          }
        }
      }
    }
  }

  /**
   * Advances the current Game.state by one tick. It reads keys and touches, updates Cursor menus
   * and animations, and moves between screens through Game.setState. Most branches end with
   * tickBackground so that the background keeps moving.
   */
  static void updateScreen() {
    switch (Game.state) {
      case 1:
        // The splash waits for its image to load and then 3000 ms more.
        if (Sprites.images[0] != null) {
          if (splashStart == 0) {
            splashStart = System.currentTimeMillis();
          }
          if (System.currentTimeMillis() - splashStart > 3000) {
            SoundPlayer.record("MGCCSYS", 1);
            SoundPlayer.applySettings();
            // A Game.language of -1 means no language has been chosen yet. The device language is
            // matched first as a language-country file name, then as the language alone; with no
            // match, the language picker (state 2) is requested.
            if (Game.language == -1) {
              MGCC.checkLanguage();
              Game.language = 0;
              if (MGCC.ms_zLanguage != null && !MGCC.ms_zLanguage.equals("")) {
                Game.language = -1;
                for (int i = 0; i < Game.languageFiles.length; i++) {
                  if (("/" + MGCC.ms_zLanguage + "-" + MGCC.ms_zCountry + ".lng")
                      .equals(Game.languageFiles[i])) {
                    Game.language = i;
                    break;
                  }
                }
                if (Game.language == -1) {
                  for (int i = 0; i < Game.languageFiles.length; i++) {
                    if (("/" + MGCC.ms_zLanguage + ".lng").equals(Game.languageFiles[i])) {
                      Game.language = i;
                      break;
                    }
                  }
                }
                if (Game.language == -1) {
                  Game.setState(2);
                }
              } else {
                Game.setState(2);
              }
              SoundPlayer.record("MGCCSYS", 0);
            }
            // With a known language, the texts are loaded, the goal numbers are substituted and
            // the sound prompt (state 3) opens.
            if (Game.language != -1) {
              SoundPlayer.loadTexts(Game.languageFiles[Game.language], 0, Game.texts);
              fillPlaceholders();
              Game.setState(3);
            }
          }
        }
        break;
      case 2: {
        boolean flag = true;
        // A confirm key or the left soft key accepts the current language directly. Otherwise
        // Cursor handles navigation and its own confirm.
        if (!Game.isKey((byte) 5, true) && !Game.isKey((byte) 4, true) && !Game.isKey((byte) 15, true) && !Game.isSoftKeyTouched(0)) {
          flag = false;
          Cursor.update();
          // In the single-row layout, keeps scrollPos in step with the chosen language after each
          // change.
          if (Cursor.count == 1 && (Cursor.changed || Cursor.confirmed)) {
            Cursor.scrollPos = (byte) ((Game.languageNames.length >> 1) + Cursor.choices[0]);
            Cursor.scrolling = false;
          }
          if (Cursor.confirmed) {
            flag = true;
          }
        }
        if (flag) {
          // Maps the row, or the choice within a single row, through menuItems to a language
          // index, then reloads the texts and moves on to the sound prompt.
          if (Cursor.count == 1) {
            Game.language = menuItems[Cursor.choices[0]][0];
          } else {
            Game.language = menuItems[Cursor.selected][0];
          }
          SoundPlayer.loadTexts(Game.languageFiles[Game.language], 0, Game.texts);
          SoundPlayer.record("MGCCSYS", 0);
          fillPlaceholders();
          Game.setState(3);
        }
        tickBackground();
        break;
      }
      case 3:
        Cursor.update();
        if (Cursor.confirmed) {
          // The first choice turns sound on.
          Menu.soundOn = Cursor.selected == 0;
          Game.setState(4);
        }
        tickBackground();
        break;
      case 4:
        // Any confirm key, or a tap above the soft key bar, skips the intro; so does running past
        // introDuration.
        if (Game.isKey((byte) 5, true) || Game.isKey((byte) 4, true) || Game.isKey((byte) 15, true) || Game.isSoftKeyTouched(0)
            || Game.isTouchInside(0, 0, 240, 400 - Game.softKeyHeight, true, false)) {
          SoundPlayer.record("MGCCPLY", 1);
          SoundPlayer.record("MGCCACH", 1);
          Game.setState(5);
        } else {
          if (System.currentTimeMillis() > introStart + introDuration) {
            SoundPlayer.record("MGCCPLY", 1);
            SoundPlayer.record("MGCCACH", 1);
            Game.setState(5);
          } else {
            switch (introStep) {
              case 0:
                if (logoDrop > 0) {
                  // Eases the logo: each tick removes logoDrop/8 + 1, for example 151, 132, 115,
                  // 101 and so on. It reaches 0 exactly because the step never exceeds the
                  // remainder; the next tick pins the logo and starts the car.
                  logoDrop = logoDrop - ((logoDrop >> dropShift) + 1);
                  logoY = 151 + (Sprites.height(57) >> 1) + logoDrop;
                } else {
                  logoY = 151 + (Sprites.height(57) >> 1);
                  introStep = 1;
                }
                break;
              case 1:
                if (carDistance > 0) {
                  // The car eases the same way until it reaches x 160.
                  carDistance = carDistance - ((carDistance >> dropShift) + 1);
                  carX = 160 - carDistance;
                } else {
                  carX = 160;
                  introStep = 2;
                }
                break;
              case 2:
                // Both pieces must finish bouncing before the pauses start.
                if (animatePieces()) {
                  introStep = 3;
                  introTimer = 0;
                }
                break;
              case 3:
                // Each pause counts ticks until the count exceeds its limit, so shortPause 3 lasts
                // five ticks and longPause 15 lasts seventeen.
                if (introTimer > shortPause) {
                  introTimer = 0;
                  introStep = 4;
                } else {
                  introTimer = introTimer + 1;
                }
                break;
              case 4:
                if (introTimer > longPause) {
                  introTimer = 0;
                  introStep = 5;
                } else {
                  introTimer = introTimer + 1;
                }
                break;
              case 5:
                if (introTimer > longPause) {
                  introTimer = 0;
                  introStep = 6;
                } else {
                  introTimer = introTimer + 1;
                }
                break;
              case 6:
                if (introTimer > longPause) {
                  introTimer = 0;
                  // Phase 6 goes straight to phase 8.
                  introStep = 8;
                } else {
                  introTimer = introTimer + 1;
                }
                break;
              default:
                break;
              case 8:
                // Every third frame the badge rises 2 px, until it reaches the top of sprite 50
                // minus half the height of sprite 58.
                if (Game.frame % 3 == 0) {
                  if (badgeY > 151 - Sprites.height(50) - (Sprites.height(58) >> 1)) {
                    badgeY = badgeY - badgeSpeed;
                  } else {
                    badgeY = 151 - Sprites.height(50) - (Sprites.height(58) >> 1);
                  }
                }
                break;
            }
          }
          tickBackground();
        }
        break;
      case 5:
        Cursor.update();
        // Row 0 opens the character picker when no name exists yet and state 13 otherwise; every
        // other row opens its code.
        if (Cursor.confirmed && currentCodes[Cursor.selected] != -1) {
          mainMenuSelection = Cursor.selected;
          if (Cursor.selected == 0) {
            Game.setState(playerNameInput.equals("") ? 15 : 13);
          } else {
            Game.setState(currentCodes[Cursor.selected]);
          }
        }
        tickBackground();
        break;
      case 6:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(5);
        } else {
          Cursor.update();
          if (Cursor.confirmed) {
            if (currentCodes[Cursor.selected] != -1) {
              Game.setState(currentCodes[Cursor.selected]);
            }
          } else if (Cursor.changed) {
            // Rows are numbered as setupMenu built them: 0 is sound, 1 is vibration when present,
            // and the language row comes next.
            int row = 0;
            if (Cursor.selected == row) {
              // Assignment inside the test: soundOn takes the new choice. Turning sound on
              // restarts the music and reloads the sounds; turning it off stops and releases them.
              if (Menu.soundOn = Cursor.choices[Cursor.selected] == 0) {
                Menu.stopAll();
                Menu.play((byte) 0, true, 0);
                Menu.load((byte) 0);
                Menu.load((byte) 1);
                Menu.load((byte) 2);
                Menu.load((byte) 6);
                Menu.load((byte) 8);
              } else {
                Menu.stopAll();
                Menu.release();
              }
            }
            row++;
            if (Game.canVibrate) {
              if (Cursor.selected == 1) {
                // Enabling vibration calls Game.vibrate(150) at once.
                if (Game.vibrationOn = Cursor.choices[1] == 0) {
                  Game.vibrate(150);
                }
                SoundPlayer.record("MGCCSYS", 0);
              }
              row++;
            }
            if (Cursor.selected == row) {
              // Left and right on the language row cycle Game.language with wraparound; for
              // example, with three languages, stepping back from 0 gives 2. This branch does not
              // reload the texts.
              if (Cursor.nextPressed) {
                Game.language = (Game.language + 1) % (Game.languageNames.length >> 1);
                Cursor.nextPressed = false;
              } else if (Cursor.previousPressed) {
                Game.language = Game.language > 0 ? Game.language - 1 : (Game.languageNames.length >> 1) - 1;
                Cursor.previousPressed = false;
              }
            }
          }
        }
        tickBackground();
        break;
      case 7: {
        boolean flag = false;
        // Same selection logic as the boot language picker, except that back and confirm both
        // return to options.
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(6);
        } else if (Game.isKey((byte) 5, true) || Game.isKey((byte) 4, true) || Game.isKey((byte) 15, true) || Game.isSoftKeyTouched(0)) {
          flag = true;
        } else {
          Cursor.update();
          if (Cursor.count == 1 && (Cursor.changed || Cursor.confirmed)) {
            Cursor.scrollPos = (byte) ((Game.languageNames.length >> 1) + Cursor.choices[0]);
            Cursor.scrolling = false;
          }
          if (Cursor.confirmed) {
            flag = true;
          }
        }
        if (flag) {
          if (Cursor.count == 1) {
            Game.language = menuItems[Cursor.choices[0]][0];
          } else {
            Game.language = menuItems[Cursor.selected][0];
          }
          SoundPlayer.loadTexts(Game.languageFiles[Game.language], 0, Game.texts);
          SoundPlayer.record("MGCCSYS", 0);
          fillPlaceholders();
          Game.setState(6);
        }
        tickBackground();
        break;
      }
      case 8:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(5);
        } else {
          Cursor.update();
          // Remembers the confirmed extras row so that setupMenu can reopen on it.
          if (Cursor.confirmed && currentCodes[Cursor.selected] != -1) {
            extrasMenuSelection = Cursor.selected;
            Game.setState(currentCodes[Cursor.selected]);
          }
        }
        tickBackground();
        break;
      case 9:
        if (!sequenceDone) {
          // A tap in a region, or a press of the key matching the expected direction, advances the
          // sequence. Taps and keys are checked separately, so one tick can advance it twice.
          if ((Game.isTouchInside(60, 0, 180, 100, true, false) && stepPattern[stepIndex] == 0)
              || (Game.isTouchInside(60, 300, 180, 400, true, false) && stepPattern[stepIndex] == 1)
              || (Game.isTouchInside(0, 100, 60, 300, true, false) && stepPattern[stepIndex] == 2)
              || (Game.isTouchInside(180, 100, 240, 300, true, false)
              && stepPattern[stepIndex] == 3)) {
            if (stepIndex < stepPattern.length) {
              stepIndex++;
            }
          }
          if ((Game.isKey((byte) 0, false) && stepPattern[stepIndex] == 0)
              || (Game.isKey((byte) 1, false) && stepPattern[stepIndex] == 1)
              || (Game.isKey((byte) 2, false) && stepPattern[stepIndex] == 2)
              || (Game.isKey((byte) 3, false) && stepPattern[stepIndex] == 3)) {
            if (stepIndex < stepPattern.length) {
              stepIndex++;
            }
          }
          // Twelve matched inputs finish the sequence.
          if (stepIndex == stepPattern.length) {
            sequenceDone = true;
          }
        }
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(8);
        }
        if (sequenceDone
            && (Game.isKey((byte) 5, true)
            || Game.isKey((byte) 4, true)
            || Game.isKey((byte) 15, true)
            || Game.isTouchInside(
            0,
            0,
            240,
            400 - Game.softKeyHeight, true, false)
            || Game.isSoftKeyTouched(0))) {
          // Once the screen is unlocked, confirm shows page 1, and confirm on page 1 returns to
          // extras.
          if (page == 0) {
            page += 1;
          } else {
            Game.setState(8);
          }
        }
        tickBackground();
        break;
      case 10:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(8);
        }
        if (Game.isKey((byte) 5, true)
            || Game.isKey((byte) 4, true)
            || Game.isKey((byte) 15, true)
            || Game.isTouchInside(
            0,
            0,
            240,
            400 - Game.softKeyHeight, true, false)
            || Game.isSoftKeyTouched(0)) {
          // first press reveals the whole page, the next one turns it
          if (textProgress < ProgressCalc.textLength) {
            // Moving the start back 9999 ms adds 199 to textProgress, since progress is the
            // elapsed time divided by 50.
            Game.textStartTime = Game.currentTime - 9999L;
          } else if (page + 1 < pageCount) {
            page += 1;
            listLoaded = false;
            Game.textStartTime = Game.currentTime;
          } else {
            // After the last page, help returns to the screen it came from.
            Game.setState(Game.previousState);
          }
        }
        if ((Game.isKey((byte) 2, true) || Game.isKey((byte) 14, true)) && page > 0) {
          page -= 1;
          listLoaded = false;
          Game.textStartTime = Game.currentTime;
        }
        if ((Game.isKey((byte) 3, true) || Game.isKey((byte) 16, true)) && page + 1 < pageCount) {
          page += 1;
          listLoaded = false;
          Game.textStartTime = Game.currentTime;
        }
        // Rewraps the new page at 225 px, once per page change.
        if (!listLoaded) {
          String as[] = new String[pages[page].length];
          for (int i = 0; i < pages[page].length; i++) {
            as[i] = Game.texts[pages[page][i]];
          }
          ProgressCalc.wrappedText = ProgressCalc.wrap(as, 225, 0);
          listLoaded = true;
        }
        textProgress = (int) Math.min(9999L, (Game.currentTime - Game.textStartTime) / 50L);
        tickBackground();
        break;
      case 11:
        // While a touch is held in the upper 350 px, the page follows the finger.
        if (Game.isTouchInside(0, 0, 240, 350, false, true)) {
          dragging = true;
          dragOffset = Game.pointerX[0] - Game.pressX[0];
        } else {
          // On release, a drag beyond 80 px turns the page and rebases the offset, so the new page
          // continues from where the old one was. For example, a release at -100 gives the next
          // page at offset 140.
          if (dragging) {
            if (dragOffset < -80) {
              selectedIndex = (selectedIndex + 7 + 1) % 7;
              dragOffset += 240;
            } else if (dragOffset > 80) {
              selectedIndex = (selectedIndex + 7 - 1) % 7;
              dragOffset = -(240 - dragOffset);
            }
          }
          dragging = false;
          // Eases the offset toward 0 by about half per tick: 140 becomes 69 on the same tick,
          // then 34, 16, 7, 3, 1 and 0. Negative values shrink the same way and also stop at 0.
          if (dragOffset < 0) {
            dragOffset -= dragOffset / 2 - 1;
          }
          if (dragOffset > 0) {
            dragOffset -= dragOffset / 2 + 1;
          }
        }
        if (!dragging) {
          // Keys turn the page at once and set the offset to a full screen, so paintSelector
          // slides the new page in: the previous page from -240, the next from 240.
          if (Game.isKey((byte) 2, true) || Game.isKey((byte) 14, true)) {
            selectedIndex = (selectedIndex + 7 - 1) % 7;
            dragOffset = -240;
          } else if (Game.isKey((byte) 3, true) || Game.isKey((byte) 16, true)) {
            selectedIndex = (selectedIndex + 7 + 1) % 7;
            dragOffset = 240;
          } else if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
            Game.setState(Game.previousState);
          }
        }
        tickBackground();
        break;
      case 12:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(5);
        }
        Cursor.update();
        if (Cursor.confirmed) {
          if (Cursor.selected == 0) {
            // Yes on the quit prompt only sets Game.quitRequested.
            Game.quitRequested = true;
          } else if (Cursor.selected == 1) {
            Game.setState(5);
          }
        }
        tickBackground();
        break;
      case 13:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(5);
        }
        Cursor.update();
        if (Cursor.confirmed) {
          // State 13: the first entry starts play (state 51), and the second opens the state 14
          // prompt.
          if (Cursor.selected == 0) {
            Game.setState(51);
          } else if (Cursor.selected == 1) {
            Game.setState(14);
          }
        }
        tickBackground();
        break;
      case 14:
        if (Game.isKey((byte) 6, true) || Game.isSoftKeyTouched(1)) {
          Game.setState(5);
        }
        Cursor.update();
        if (Cursor.confirmed) {
          // State 14: the first entry goes to the character picker, and the second goes back to
          // state 13.
          if (Cursor.selected == 0) {
            Game.setState(15);
          } else if (Cursor.selected == 1) {
            Game.setState(13);
          }
        }
        tickBackground();
        break;
      case 15:
        if (Game.hasTouch) {
          // A touch dragged more than 120 px while idle starts a slide: leftward to the next
          // character, rightward to the previous one. pressX is rebased, so a continued drag needs
          // another 120 px.
          int swipe = -1;
          if (Game.isTouching(false, true)
              && slideState == -1) {
            int i = Game.pointerX[0] - Game.pressX[0];
            if (i < -120) {
              swipe = 0;
              Game.pressX[0] = Game.pointerX[0];
            } else if (i > 120) {
              swipe = 1;
              Game.pressX[0] = Game.pointerX[0];
            }
          }
          if (swipe == 0) {
            Game.holdTime[0] = 0;
            slideState = 1;
            resetSlide();
            nextCharacter = character < 3 ? character + 1 : 0;
            loadPortraits();
          } else if (swipe == 1) {
            Game.holdTime[0] = 0;
            slideState = 0;
            resetSlide();
            nextCharacter = character > 0 ? character - 1 : 3;
            loadPortraits();
          }
        }
        // The nested negated tests give this priority: back goes to the main menu. While idle,
        // confirm picks the character, the left keys or left arrow area slide to the previous
        // character, and the right keys or right arrow area slide to the next. During a slide only
        // back is acted on.
        if (!Game.isKey((byte) 6, true) && !Game.isSoftKeyTouched(1)) {
          if (!Game.isKey((byte) 5, true) && !Game.isKey((byte) 15, true) && !Game.isKey((byte) 4, true)
              && !Game.isSoftKeyTouched(0) || slideState != -1) {
            if (!Game.isKey((byte) 2, true) && !Game.isKey((byte) 14, true)
                && !Game.isTouchInside(60, 350, 105, 400, false, true) || slideState != -1) {
              if ((Game.isKey((byte) 3, true) || Game.isKey((byte) 16, true)
                  || Game.isTouchInside(135, 350, 180, 400, false, true)) && slideState == -1) {
                slideState = 1;
                resetSlide();
                nextCharacter = character < 3 ? character + 1 : 0;
                loadPortraits();
              }
            } else {
              slideState = 0;
              resetSlide();
              nextCharacter = character > 0 ? character - 1 : 3;
              loadPortraits();
            }
          } else if (MGCC.ms_zLanguage.equals("ar")) {
            playerNameInput = characterNames[character];
            displayName = playerNameInput;
            Settings.progress = 0;
            Settings.character = character;
            SoundPlayer.record("MGCCPLY", 0);
            Game.setState(51);
            Game.lastChar = '\0';
          } else {
            slideState = 4;
            displayName = characterNames[character];
          }
        } else {
          Game.setState(5);
        }
        switch (slideState) {
          case 0:
            // Halving ease of slideDistance: 240, 119, 59, 29, 14, 6, 2, 0. In state 0 each item
            // is drawn at its anchor minus the distance, so the current character exits to the
            // right and the previous one enters from the left.
            if (slideDistance > 0) {
              slideDistance -= (slideDistance >> 1) + 1;
              portraitX[1] = portraitX[0] - slideDistance;
              nextPortraitX[1] = nextPortraitX[0] - slideDistance;
              bannerX[1] = bannerX[0] - slideDistance;
              nextBannerX[1] = nextBannerX[0] - slideDistance;
              nameX[1] = nameX[0] - slideDistance;
              nextNameX[1] = nextNameX[0] - slideDistance;
            } else {
              // At 0, resetSlide runs while slideState still names the direction. That puts the
              // positions back at rest and slideDistance at 240 before the incoming images become
              // current and the next fields are cleared.
              resetSlide();
              slideState = -1;
              character = nextCharacter;
              portrait = nextPortrait;
              banner = nextBanner;
              nextPortrait = null;
              nextBanner = null;
              System.gc();
            }
            break;
          case 1:
            // State 1 mirrors state 0: the current character exits to the left and the next one
            // enters from the right.
            if (slideDistance > 0) {
              slideDistance -= (slideDistance >> 1) + 1;
              portraitX[1] = portraitX[0] + slideDistance;
              nextPortraitX[1] = nextPortraitX[0] + slideDistance;
              bannerX[1] = bannerX[0] + slideDistance;
              nextBannerX[1] = nextBannerX[0] + slideDistance;
              nameX[1] = nameX[0] + slideDistance;
              nextNameX[1] = nextNameX[0] + slideDistance;
            } else {
              resetSlide();
              slideState = -1;
              character = nextCharacter;
              portrait = nextPortrait;
              banner = nextBanner;
              nextPortrait = null;
              nextBanner = null;
              System.gc();
            }
            break;
          case 2:
            // Entry slide: the same halving ease of slideOffset, from 240 down to 0.
            if (slideOffset > 0) {
              slideOffset -= (slideOffset >> 1) + 1;
            } else {
              slideOffset = 0;
              slideState = -1;
            }
            break;
          case 3:
            if (slideOffset > 0) {
              slideOffset -= (slideOffset >> 1) + 1;
            } else {
              slideOffset = 0;
              slideState = -1;
            }
            break;
          case 4:
            // Exit slide at 60 px a tick, for example 60, 120, 180, 240 from 0; then name entry
            // opens.
            if (slideOffset < 240) {
              slideOffset += 60;
            } else {
              slideOffset = 240;
              Game.setState(16);
            }
            break;
        }
        break;
      case 16:
        // While the panel slides in or out, nothing else in name entry runs.
        if (nameState == 5 || nameState == 6) {
          switch (nameState) {
            case 5:
              if (slideOffset > 0) {
                // Slides in by a quarter plus 1 per tick, for example 240, 179, 134, 100 and so
                // on, reaching 0 exactly.
                slideOffset -= (slideOffset >> 2) + 1;
              } else {
                slideOffset = 0;
                nameState = -1;
              }
              break;
            case 6:
              // Slides out at 60 px a tick, then returns to the picker.
              if (slideOffset < 240) {
                slideOffset += 60;
              } else {
                Game.setState(15);
                nameState = -1;
              }
              break;
          }
          return;
        }
        if (Game.isKey((byte) 5, true)
            || Game.isKey((byte) 4, true)
            || Game.isSoftKeyTouched(0)) {
          // An empty name cannot be confirmed.
          if (nameLength > 0) {
            playerNameInput = String.valueOf(nameChars);
            Settings.progress = 0;
            Settings.character = character;
            SoundPlayer.record("MGCCPLY", 0);
            Game.setState(51);
            Game.lastChar = '\0';
          }
        } else if (Game.isKey((byte) 2, true)
            || Game.isKey((byte) 8, true)
            || Game.isKey((byte) 9, true)) {
          // Keys 2, 8 and 9 delete the last letter.
          if (nameLength > 0) {
            nameChars[nameLength - 1] = ' ';
            nameLength -= 1;
            Game.lastChar = '\0';
          }
        } else if (Game.isKey((byte) 6, true)
            || Game.isSoftKeyTouched(1)) {
          // Back returns to the picker, or to the main menu if the picker was skipped because a
          // portrait failed to load.
          if (portraitMissing) {
            Game.setState(5);
          } else {
            nameState = 6;
          }
          Game.lastChar = '\0';
        }
        // Pad input: '<' deletes, and any other key appends; once ten letters are in place, a new
        // key overwrites the last one. Pad input also stamps lastKeyTime, which the multi-tap
        // timing below reads.
        if (Game.hasTouch) {
          if (Game.isTouching(false, true)) {
            inputPad.press(Game.pointerX[0], Game.pointerY[0]);
          } else {
            inputPad.release(Game.pointerX[0], Game.pointerY[0]);
          }
          if (inputPad.hasKey()) {
            char c = inputPad.getKey();
            if (c == '<') {
              if (nameLength > 0) {
                nameChars[nameLength - 1] = ' ';
                if (nameLength > 0) {
                  nameLength -= 1;
                }
              }
            } else {
              if (nameLength < 10) {
                nameLength += 1;
              }
              nameChars[nameLength - 1] = c;
              lastKeyTime = System.currentTimeMillis();
            }
          }
        }
        // multi-tap entry on the number keys
        int keyIndex = -1;
        // Keys 12 to 19 map to keyIndex 0 to 7.
        if (Game.isKey((byte) 12, true)) {
          keyIndex = 0;
        } else if (Game.isKey((byte) 13, true)) {
          keyIndex = 1;
        } else if (Game.isKey((byte) 14, true)) {
          keyIndex = 2;
        } else if (Game.isKey((byte) 15, true)) {
          keyIndex = 3;
        } else if (Game.isKey((byte) 16, true)) {
          keyIndex = 4;
        } else if (Game.isKey((byte) 17, true)) {
          keyIndex = 5;
        } else if (Game.isKey((byte) 18, true)) {
          keyIndex = 6;
        } else if (Game.isKey((byte) 19, true)) {
          keyIndex = 7;
        }
        if (keyIndex != -1) {
          // A different key starts a new letter. The same key within 1000 ms of the last entry
          // cycles the current letter, wrapping after its last letter; any later press starts a
          // new letter. For example, DEF pressed three times quickly gives D, E, F, and a fourth
          // press gives D again. At ten letters, a new letter replaces the last one instead of
          // growing the name.
          if (keyIndex != lastKeyIndex) {
            keyRepeatCount = 0;
            lastKeyIndex = keyIndex;
            if (nameLength < 10) {
              nameLength += 1;
            }
          } else {
            keyElapsed = System.currentTimeMillis() - lastKeyTime;
            if (keyElapsed <= 1000L && nameLength > 0) {
              keyRepeatCount += 1;
            } else {
              keyRepeatCount = 0;
              if (nameLength < 10) {
                nameLength += 1;
              }
            }
            if (keyRepeatCount >= keyLetters[keyIndex].length()) {
              keyRepeatCount = 0;
            }
          }
          String key = keyLetters[keyIndex];
          // Writes the selected letter into the last used slot.
          nameChars[nameLength - 1] = key.charAt(keyRepeatCount);
          int offset = 0;
          for (int i = 0; i < keyIndex; i++) {
            offset += keyLetters[i].length();
          }
          lastKeyTime = System.currentTimeMillis();
        }
        break;
    }
  }

  /**
   * Runs one tick of the two intro pieces through seven phases. Each piece falls at fallSpeed to y
   * 151, then bounces three times, rising as its speed decays and falling back to 151 as it grows;
   * the bounce tops are 126, 143 and 145. Returns true only on a tick where both pieces rest at
   * 151 in phase 6.
   */
  private static boolean animatePieces() {
    boolean allStopped = false;
    for (int i = 0; i < pieceStates.length; i++) {
      switch (pieceStates[i]) {
        case 0:
          // Phase 0 falls 25 px a tick, then snaps to 151; from 0, for example, the piece passes
          // 150, overshoots to 175 and is clamped on the next tick.
          if (pieceY[i] < 151) {
            pieceY[i] = pieceY[i] + fallSpeed;
          } else {
            pieceY[i] = 151;
            pieceStates[i] = 1;
          }
          break;
        case 1:
          if (pieceSpeed[i] > 0) {
            // Rising half of a bounce: the speed loses half plus 1 each tick, 33, 16, 7, 3, 1, 0,
            // so y climbs through 142, 133, 129, 127 and 126.
            pieceSpeed[i] = pieceSpeed[i] - ((pieceSpeed[i] >> 1) + 1);
            pieceY[i] = 126 + pieceSpeed[i];
          } else {
            pieceStates[i] = 2;
          }
          break;
        case 2:
          if (pieceY[i] < 151) {
            // Falling half: the speed grows by half plus 1 from where the rise left it, for
            // example 1, 2, 4, 7, 11.
            pieceSpeed[i] = pieceSpeed[i] + ((pieceSpeed[i] >> 1) + 1);
            pieceY[i] = pieceY[i] + pieceSpeed[i];
          } else {
            pieceY[i] = 151;
            pieceStates[i] = 3;
          }
          break;
        case 3:
          if (pieceSpeed[i] > 0) {
            pieceSpeed[i] = pieceSpeed[i] - ((pieceSpeed[i] >> 1) + 1);
            pieceY[i] = 143 + pieceSpeed[i];
          } else {
            pieceStates[i] = 4;
          }
          break;
        case 4:
          if (pieceY[i] < 151) {
            pieceSpeed[i] = pieceSpeed[i] + ((pieceSpeed[i] >> 1) + 1);
            pieceY[i] = pieceY[i] + pieceSpeed[i];
          } else {
            pieceY[i] = 151;
            pieceStates[i] = 5;
          }
          break;
        case 5:
          if (pieceSpeed[i] > 0) {
            // The third rise loses only a quarter of its speed per tick, so it lasts longer.
            pieceSpeed[i] = pieceSpeed[i] - ((pieceSpeed[i] >> 2) + 1);
            pieceY[i] = 145 + pieceSpeed[i];
          } else {
            pieceStates[i] = 6;
          }
          break;
        case 6:
          if (pieceY[i] < 151) {
            pieceSpeed[i] = pieceSpeed[i] + ((pieceSpeed[i] >> 1) + 2);
            pieceY[i] = pieceY[i] + pieceSpeed[i];
          } else {
            pieceY[i] = 151;
          }
          // Each piece checks this in phase 6, so a true result needs both pieces in phase 6 and
          // landed.
          if (pieceY[0] == 151 && pieceY[1] == 151 && pieceStates[0] == 6 && pieceStates[1] == 6) {
            allStopped = true;
          }
          break;
      }
    }
    return allStopped;
  }

  /**
   * Loads the images for nextCharacter before a slide. A failure leaves the next images as they
   * were, and a failed portrait skips the banner.
   */
  private static void loadPortraits() {
    String lf = portraitFiles[nextCharacter];
    try {
      nextPortrait = Bitmap.load(lf);
      String rf = bannerFiles[nextCharacter];
      nextBanner = Bitmap.load(rf);
    } catch (IOException ex) {
    }
  }

  /**
   * Sets slide anchors and drawn positions for slideState. At rest the name is at x 180, the
   * portrait at 60 and the banner at 120. In state 0 the current items are anchored 240 to the
   * right, while the incoming ones rest at their anchors and start 240 to the left; state 1 is the
   * mirror image. Any other state only restores the resting drawn positions.
   */
  private static void resetSlide() {
    if (slideState == 0) {
      nameX[0] = 420;
      nameX[1] = 180;
      portraitX[0] = 300;
      portraitX[1] = 60;
      bannerX[0] = 360;
      bannerX[1] = 120;
      nextNameX[0] = 180;
      nextNameX[1] = -60;
      nextPortraitX[0] = 60;
      nextPortraitX[1] = -180;
      nextBannerX[0] = 120;
      nextBannerX[1] = -120;
      slideDistance = 240;
    } else if (slideState == 1) {
      nameX[0] = -60;
      nameX[1] = 180;
      portraitX[0] = -180;
      portraitX[1] = 60;
      bannerX[0] = -120;
      bannerX[1] = 120;
      nextNameX[0] = 180;
      nextNameX[1] = 420;
      nextPortraitX[0] = 60;
      nextPortraitX[1] = 300;
      nextBannerX[0] = 120;
      nextBannerX[1] = 360;
      slideDistance = 240;
    } else {
      nameX[0] = -1;
      nameX[1] = 180;
      portraitX[0] = -1;
      portraitX[1] = 60;
      bannerX[0] = -1;
      bannerX[1] = 120;
    }
  }

  /**
   * Draws the active flyers over the screen. The crossing flyer's frame counter advances by 2 on
   * each paint.
   */
  private static void paintFloats(Canvas g) {
    g.setClip(0, 0, 240, 400);
    if (risingPos != null && risingActive) {
      Sprites.drawFrame(Sprites.flyers[3], risingPos[0], risingPos[1], 0);
    }
    if (crossingPos != null && crossingActive) {
      crossingFrame += 2;
      Sprites.drawFrame(Sprites.flyers[crossingFrames[crossingFrame % crossingFrames.length]], crossingPos[0], crossingPos[1], crossingDirection);
    }
  }

  /**
   * Raises colorFade by 5 per call and holds it at 255, so a colour change completes after 51
   * calls.
   */
  private static void fadeIn() {
    if (colorFade < 255) {
      colorFade = colorFade > 0xff ? 0xff : colorFade + 5;
    } else {
      colorFade = 255;
    }
  }

  /**
   * Mode 0 fills the screen with the sky colour, blended from the previous one by colorFade, or
   * toward customColor when that is not -1, and draws the clouds below state 15. Mode 1 draws
   * image 60 at the bottom, with a plain fill above it if the image is shorter than 400.
   */
  public static void paintBackground(Canvas g, byte mode, int customColor,
                                     boolean slide) {
    switch (mode) {
      case 0:
        g.setClip(0, 0, 240, 400);
        if (customColor == -1) {
          fadeIn();
          g.setBlendedColor(skyColors[previousColorIndex], skyColors[colorIndex], colorFade);
        } else {
          // With a custom colour, the fade advances only in states above 4.
          if (Game.state > 4) {
            fadeIn();
          }
          g.setBlendedColor(skyColors[previousColorIndex], customColor, colorFade);
        }
        g.fillRect(0, 0, 240, 400);
        // Effect 0 runs while the current or custom colour is -14862520 (entry 4 of skyColors),
        // and effect 1 runs while fading away from it; otherwise, and in every state from 101 up,
        // the effect is stopped.
        boolean isToxic = (skyColors[colorIndex] == -14862520);
        boolean wasToxic = (customColor == -14862520);
        if ((isToxic || wasToxic) && Game.state < 101) {
          Sprites.startEffect(0, true);
        } else if (skyColors[previousColorIndex] == -14862520 && Game.state < 101) {
          Sprites.startEffect(1, true);
        } else {
          Sprites.stopEffect();
        }
        if (Game.state < 15) {
          Sprites.drawFrame(Sprites.clouds[0], farCloudX, farCloudY, 0);
          Sprites.drawFrame(Sprites.clouds[1], cloudX, cloudY, 0);
        }
        break;
      case 1:
        int height = Sprites.images[60].getHeight();
        if (height < 400) {
          g.setColor(-5112580);
          g.fillRect(0, 0, 240, 400 - height);
        }
        g.drawImage(Sprites.images[60], 120, 400, 33);
        break;
    }
  }

  /**
   * Resets the achievements pager. When text 123 still holds an X, it replaces the first X in each
   * goal text with its number; updateScreen calls it after each text load, when fresh texts still
   * carry the markers. Every text it edits must contain an X, otherwise substring would be given
   * index -1 and throw.
   */
  static void fillPlaceholders() {
    selectedIndex = 0;
    dragOffset = 0;
    dragging = false;
    String s2 = "";
    // replace the "X" marker in the goal texts with the actual goal values
    if (Game.texts[123].indexOf("X") != -1) {
      // Texts 123 to 125 get 50, 100 and 500.
      for (int i = 0; i < 3; i++) {
        int index = Game.texts[i + 123].indexOf("X");
        s2 = Game.texts[i + 123].substring(0, index);
        String s4 = Game.texts[i + 123].substring(index + 1,
            Game.texts[i + 123].length());
        Game.texts[i + 123] = s2 + scoreGoals[i] + s4;
      }
      // Texts 127 and 128 get countGoals entries 1 and 2 (20 and 50); text 126 is left unchanged.
      for (int i = 4; i < 6; i++) {
        int index = Game.texts[i + 123].indexOf("X");
        s2 = Game.texts[i + 123].substring(0, index);
        String s4 = Game.texts[i + 123].substring(index + 1,
            Game.texts[i + 123].length());
        Game.texts[i + 123] = s2 + countGoals[i - 3] + s4;
      }
      // Texts 130 and 131 get 5 and 5, and text 133 below gets a literal 5.
      for (int i = 7; i < 9; i++) {
        int index = Game.texts[i + 123].indexOf("X");
        s2 = Game.texts[i + 123].substring(0, index);
        String s4 = Game.texts[i + 123].substring(index + 1,
            Game.texts[i + 123].length());
        Game.texts[i + 123] = s2 + streakGoals[i - 7] + s4;
      }
      int index = Game.texts[133].indexOf("X");
      s2 = Game.texts[133].substring(0, index);
      String s4 = Game.texts[133].substring(index + 1, Game.texts[133].length());
      Game.texts[133] = s2 + 5 + s4;
      // Texts 138 to 140 get the preformatted point goals.
      for (int i = 15; i < 18; i++) {
        index = Game.texts[i + 123].indexOf("X");
        s2 = Game.texts[i + 123].substring(0, index);
        s4 = Game.texts[i + 123].substring(index + 1, Game.texts[i + 123].length());
        Game.texts[i + 123] = s2 + pointGoalTexts[i - 15] + s4;
      }
      // Each title is at 102 + i and its description at 123 + i; either being wider than 160 px
      // switches that row to the wrapped layout.
      for (int i = 0; i < 21; i++) {
        itemTwoLines[i] = ProgressCalc.stringWidth(0, Game.texts[i + 123]) > 160
            || ProgressCalc.stringWidth(0, Game.texts[i + 102]) > 160;
      }
    }
  }

  /**
   * Draws the achievements pager: the title, the current page shifted by dragOffset, the
   * neighbouring page one screen away on the side the shift exposes, and the page counter with its
   * arrows.
   */
  static void paintSelector(Canvas g) {
    // The title is centred on y 34 by subtracting half the font height, and is skipped if that
    // would put it at or above the top.
    int txtHeight = 34 - (ProgressCalc.fontHeights[0] >> 1);
    if (txtHeight > 0) {
      ProgressCalc.drawString(g, 2, Game.texts[14], 120, txtHeight, 17, Game.textColor);
    }
    paintItems(g, selectedIndex, dragOffset);
    // A positive offset exposes the previous page on the left; a negative one exposes the next
    // page on the right.
    if (dragOffset > 0) {
      paintItems(g, (selectedIndex + 7 - 1) % 7, dragOffset - 240);
    } else if (dragOffset < 0) {
      paintItems(g, (selectedIndex + 7 + 1) % 7, dragOffset + 240);
    }
    ProgressCalc.drawString(g, 2, (selectedIndex + 1) + "/" + 7, 120, 375, 3, Game.textColor);
    // The arrows show on three frames of every four.
    if ((Game.frame & 3) > 0) {
      String cText = (selectedIndex + 1) + "/" + 7;
      int cr = ProgressCalc.stringWidth(2, cText);
      g.setColor(-48128);
      g.fillTriangle(120 - (cr >> 1) + -10 - 7, 375, 120 - (cr >> 1) + -10, 368, 120 - (cr >> 1) + -10,
          382);
      g.fillTriangle(120 + (cr >> 1) + 10, 368, 120 + (cr >> 1) + 10 + 7, 375, 120 + (cr >> 1) + 10,
          382);
    }
  }

  /**
   * Draws the three achievements of page pindex in rows 95 px apart from y 68, each shifted by
   * odx. The icon is one frame of a five-frame strip in sprite 48: the clip is one frame wide and
   * the image is moved left by spw * state, so state s shows frame s - 1. For example, the
   * unearned state 4 shows the fourth frame.
   */
  private static void paintItems(Canvas g, int pindex, int odx) {
    int index = pindex * 3;
    for (int j = 0, yy = 68; j < 3; j++) {
      if (index < itemChecked.length) {
        g.setColor(-870169566);
        g.fillRoundRect(odx + 15, yy, 210, 83, 15, 15);
        g.setAlpha(0xff);
        int spw = Sprites.sizes[48][0] / 5;
        int sph = Sprites.sizes[48][1];
        byte state = itemChecked[index + j] ? itemStates[index + j] : 4;
        g.setClip(odx + 210 - spw, yy + 41 - (sph >> 1), spw, sph);
        g.drawImage(Sprites.images[48], odx + 210 - spw * state, yy + 41 - (sph >> 1), 0);
        g.setClip(0, 0, 240, 400);
        if (itemTwoLines[index + j]) {
          ProgressCalc.drawLines(g, 0, new String[]{
              Game.texts[index + 102 + j], Game.texts[index + 123 + j]},
              30 + odx, yy + 41, 160,
              ProgressCalc.lineSpacings[0], 20, 2,
              Game.textColor, true);
        } else {
          ProgressCalc.drawString(g, 0, Game.texts[index + 102 + j], 30 + odx, yy + 27,
              6, Game.textColor);
          ProgressCalc.drawString(g, 0, Game.texts[index + 123 + j], 30 + odx, yy + 54,
              6, Game.textColor);
        }
        yy += 95;
      }
    }
  }
}
