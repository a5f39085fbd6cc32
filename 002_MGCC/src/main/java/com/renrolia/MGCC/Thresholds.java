/*
 * Runs the game's front-end screens as a state machine keyed on MainCanvas.state: splash, language
 * and sound choice, intro, menus, help and achievement pages, character selection and name entry.
 * enterState prepares images, sounds and the LayoutPainter menu for a state that is being entered.
 * update reads input and advances animation once per frame, and calls MainCanvas.setState to move
 * on. paint draws whatever the current state shows. All of this runs through static fields, so the
 * values enterState sets (currentTargets, helpPages, nameChars, the slide offsets) are what update
 * and paint later read. updateBackground drives a timed sky colour cycle, drifting clouds and two
 * occasional sprites, which drawBackground and drawFlyers then draw.
 */
package com.renrolia.MGCC;

import java.io.IOException;

import unnamed.Actions;
import unnamed.Picture;

// Front-end screens: splash, language and sound choice, intro, menus, help,
// achievements, character selection and name entry.
public final class Thresholds {
   /**
    * Direction codes the player must enter in state 9. Codes 0 to 3 match the four touch zones or
    * key codes 0 to 3 checked there. Twelve correct entries in a row set cheatUnlocked.
    */
   private static int[] cheatSequence = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
   /**
    * Number of sequence entries matched so far. A wrong input does not advance it and does not
    * reset it either.
    */
   private static int cheatProgress;
   /**
    * Once true, state 9 shows a page counter and lets the confirm input move from the first help
    * page to the second.
    */
   public static boolean cheatUnlocked = false;
   /**
    * Slide phase of the name-entry screen: 5 slides the box in, 6 slides it out toward character
    * selection, and -1 is idle. Typing is ignored while it is 5 or 6.
    */
   private static int nameEntryTransition;
   /**
    * Name that name entry starts from, copied from the chosen character's name. It is copied into
    * the 10-slot nameChars buffer, so it must be non-null and at most 10 characters long.
    */
   private static String draftName;
   /**
    * Fixed 10-slot name buffer padded with spaces. Only the first nameLength slots hold typed
    * letters.
    */
   private static char[] nameChars;
   /**
    * An empty value means no player exists yet, so the first main-menu item opens character
    * selection instead of state 13.
    */
   public static String playerName = "";
   private static int nameLength = 0;
   private static long lastKeyTime;
   /**
    * Time between two presses of the same number key. At or under 1000 ms the press cycles the
    * letter in the current slot; above that it starts a new slot.
    */
   private static long keyInterval;
   /**
    * Index of the last number key pressed on the multi-tap keypad. -1 means none yet, so the first
    * press always opens a new slot.
    */
   private static int lastKeyIndex = -1;
   private static int letterIndex = 0;
   /**
    * Letters per number key. Index 0 belongs to key code 12 and index 7 to key code 19 in the
    * name-entry keypad code.
    */
   private static final String[] keyLetters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
   /**
    * False means the current help page must be wrapped again on the next update before it is
    * drawn.
    */
   private static boolean textWrapped;
   /**
    * Indexed by MainCanvas.state and passed to LayoutPainter.build as the title text. It has 17
    * entries, so it covers states 0 to 16.
    */
   private static byte[] screenTitles = {-1, -1, -1, 4, -1, -1, 23, -1, 15, -1, -1, 14, 3, -1, 75, -1, 76};
   /**
    * One row per language. A selected row maps to the language index stored in that row, so row i
    * selects language i.
    */
   private static short[][] languageItems = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};
   private static short[][] mainMenuItems = {{13}, {23}, {15}, {49}};
   /**
    * Target states for the main-menu rows. The first entry is never used as a state: update sends
    * row 0 to state 15 or 13 depending on playerName.
    */
   private static short[] mainMenuTargets = {101, 6, 8, 12};
   private static short[][] extrasItems = {{14}, {17}, {16}};
   /**
    * Target states for the extras rows: achievements (11), paged help (10) and the page with the
    * hidden sequence (9).
    */
   private static short[] extrasTargets = {11, 10, 9};
   private static short[] optionLabels = {24, 20, 25};
   /**
    * Option rows: sound with four values, vibration with two, and a single item for the language
    * list.
    */
   private static short[][] optionsItems = {{9, 10, 11, 12}, {8, 9}, {25}};
   /**
    * A -1 target means confirming that row changes no state. Only the language row (target 7)
    * leaves the options screen.
    */
   private static short[] optionsTargets = {-1, -1, 7};
   /**
    * Shared by states 12 and 14. In both, row 0 means yes and row 1 means no.
    */
   static final short[][] yesNoItems = {{6}, {7}};
   private static short[][] newGameItems = {{73}, {74}};
   /**
    * Rows built by buildMenu for the current screen. update indexes currentTargets with
    * LayoutPainter.selectedIndex, so both arrays must match the built layout.
    */
   private static short[][] currentItems;
   private static short[] currentTargets;
   /**
    * Each page lists text indices into MainCanvas.texts that are wrapped together as one
    * paragraph. enterState picks this set or the touch set.
    */
   private static short[][] keyHelpPages = {{33, 0, 34, 35}, {33, 0, 36, 40}, {39, 0, 41, 42}, {39, 0, 43}};
   private static short[][] touchHelpPages = {{33, 0, 37, 38}, {39, 0, 45, 46}, {39, 0, 47}, {39, 0, 48}};
   private static short[][] helpPages;
   private static int pageIndex = 0;
   private static int pageCount = 0;
   /**
    * Time since the current help page appeared, in 50 ms units, capped at 9999. It is compared
    * with Measurer.revealDuration to decide whether a press reveals the page or turns it.
    */
   private static int textElapsed;
   /**
    * 21 achievements, shown three per page on seven pages.
    */
   public static boolean[] achievementsUnlocked = new boolean[21];
   /**
    * Per achievement, true when either of its two texts is wider than 214 pixels. fillPlaceholders
    * sets it so the page draws wrapped lines instead of two single lines.
    */
   private static boolean[] achievementWraps = new boolean[21];
   /**
    * Medal frame drawn for each unlocked achievement. A locked achievement always uses frame value
    * 4 instead.
    */
   public static final byte[] achievementMedals = {3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1};
   /**
    * Values that fillPlaceholders writes over the "X" mark in the matching achievement texts.
    */
   public static final short[] achievementScores = {50, 100, 500};
   public static final short[] achievementCounts = {1, 20, 50};
   public static final int[] achievementPoints = {10000, 25000, 50000};
   public static final short[] achievementCombos = {5, 5};
   /**
    * Display forms of achievementPoints that replace "X" in three achievement texts.
    */
   private static String[] achievementPointTexts = {"10.000", "25.000", "50.000"};
   public static boolean dragging;
   public static int achievementPage;
   /**
    * Horizontal shift of the achievement page in pixels. It follows a drag, then eases back to
    * zero. The sign tells which neighbouring page fills the gap.
    */
   public static int pageScroll;
   /**
    * Set only when a character portrait fails to load. Nothing in this class clears it;
    * afterwards, backing out of name entry goes straight to the main menu.
    */
   private static boolean imageLoadFailed;
   /**
    * Overwritten on each entry to character selection with Arabic or Latin names, depending on the
    * language.
    */
   private static String[] characterNames = {"MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES"};
   public static final String[] characterStats = {"36", "7-7", "14", "256"};
   private static String[] portraitPaths = {ImageBank.paths[61], ImageBank.paths[62], ImageBank.paths[63], ImageBank.paths[64]};
   private static String[] bannerPaths = {ImageBank.paths[65], ImageBank.paths[66], ImageBank.paths[67], ImageBank.paths[68]};
   /**
    * The shown character's pictures. The next pair is loaded when a swipe starts and is swapped in
    * when the swipe ends.
    */
   private static Picture portrait;
   private static Picture banner;
   private static Picture nextPortrait;
   private static Picture nextBanner;
   /**
    * Each position pair holds the start x in [0] and the current drawn x in [1] for a character
    * swipe.
    */
   private static int[] nameX = new int[2];
   private static int[] portraitX = new int[2];
   private static int[] bannerX = new int[2];
   private static int[] nextBannerX = new int[2];
   private static int[] nextNameX = new int[2];
   private static int[] nextPortraitX = new int[2];
   private static int portraitY;
   /**
    * Whole-screen slide offset in pixels. 320 means fully off screen and 0 means in place.
    */
   private static int slideOffset;
   private static int characterIndex;
   private static int nextCharacterIndex;
   /**
    * Character screen animation: -1 idle, 0 swipe to the previous character, 1 swipe to the next,
    * 2 and 3 slide in, 4 slide out to name entry.
    */
   private static int transition;
   /**
    * Remaining swipe distance, from 320 down to 0. paint also turns it into the colour blend
    * between the two characters.
    */
   private static int swipeOffset;
   /**
    * Sky colours the background fades between. The cycle wraps before the last entry, so it uses
    * indices 0 to 7, matching the eight durations.
    */
   public static int[] skyColors = {-7604740, -1621, -34528, -300381, -14862520, -300381, -34528, -1621, -1};
   /**
    * Length of each sky phase in timer units. updateBackground adds 2 per call, so a phase of 1200
    * lasts 600 calls.
    */
   private static final long[] skyDurations = {1200L, 600L, 600L, 600L, 2400L, 300L, 300L, 300L};
   public static long skyTimer;
   public static int skyIndex = 0;
   public static int previousSkyIndex = 0;
   /**
    * Fade from skyColors[previousSkyIndex] to the current sky colour, 0 to 255. It resets to 0 at
    * each phase change.
    */
   public static int skyBlend;
   private static int[][] characterColors = {{-1798954, -603665}, {-4859338, -1311821}, {-19456, -262400}, {-15969183, -9002069}};
   /**
    * Cloud positions start half a width off the left edge. The clouds get a new random height each
    * time they wrap.
    */
   private static int farCloudX = -(ImageBank.imageWidth(54) >> 1);
   private static int farCloudY = ImageBank.spriteInfo[43][4];
   private static int nearCloudX = -(ImageBank.spriteInfo[42][3] >> 1);
   private static int nearCloudY = 240 - (ImageBank.spriteInfo[42][4] >> 2) * 3;
   /**
    * Intro step: 0 title drop, 1 logo slide, 2 bouncing letters, 3 to 6 timed pauses that reveal
    * more images, then 8 for the rising slogan.
    */
   private static byte introStep;
   private static int introTimer;
   private static int titleY;
   private static int titleDrop;
   private static int logoX;
   private static int logoSlide;
   private static int[] letterY;
   private static int[] letterBounce;
   private static byte[] letterPhase;
   private static int sloganY;
   /**
    * Easing shift. Each frame removes (remaining >> 3) + 1 pixels, about one eighth of what is
    * left, so moves slow down near the end.
    */
   private static int easeShift;
   private static int dropSpeed;
   private static int shortDelay;
   private static int sloganSpeed;
   private static int longDelay;
   /**
    * Positions of the rising sprite and the horizontal flyer, created lazily in updateBackground.
    */
   private static int[] riserPos = null;
   private static int[] flyerPos = null;
   private static int flyerFrame;
   /**
    * Flyer direction, 0 moving left or 2 moving right. It is also passed to drawSprite as the last
    * argument.
    */
   private static int flyerDirection = 0;
   private static boolean riserActive = false;
   private static boolean flyerActive = false;
   /**
    * Sound screen rows: a row with three option values and a single off row.
    */
   private static short[][] soundItems = {{10, 11, 12}, {9}};
   /**
    * Time in ms after which the intro hands over to the main menu without input.
    */
   private static long introDuration = 20000L;
   private static long splashStart;
   private static long introStart;
   private static int mainMenuSelection;
   private static int extrasSelection;
   private static int riserSpeed;
   private static int flyerSpeed;
   /**
    * Frame number per animation tick for the flyer. drawFlyers steps through it two entries per
    * draw.
    */
   private static final byte[] flyerFrames;

   static {
      (new short[1][])[0] = new short[]{0};
      riserSpeed = 4;
      flyerSpeed = 6;
      flyerFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2};
   }

   /**
    * Prepares the state being entered. When the previous state was 51 or above and sound is on,
    * menu music restarts. When the previous state is below 5 or at least 51, it sets
    * MainCanvas.state itself and reloads the image set for the new state; moves between states 5
    * and 50 keep the images already loaded.
    */
   static void enterState(int newState) {
      if(MainCanvas.previousState >= 51 && SoundPlayer.enabled) {
         SoundPlayer.stopAll();
         SoundPlayer.play((byte)0, true, 0);
      }

      if(MainCanvas.previousState < 5 || MainCanvas.previousState >= 51) {
         MainCanvas.state = newState;
         switch(newState) {
         case 1:
         case 2:
         case 3:
            // States 2 and 3 reuse the images the splash already loaded. Only the splash releases
            // and requests a set here.
            if(MainCanvas.state == 1) {
               ImageBank.releaseImages();
               ImageBank.requestImage(0);
               ImageBank.requestImage(2);
               ImageBank.requestImage(59);
               ImageBank.requestImage(54);
               ImageBank.requestImage(70);
               ImageBank.requestImage(69);
               ImageBank.loadAll(true);
            }
            break;
         case 4:
            ImageBank.releaseImages();
            ImageBank.requestImage(50);
            ImageBank.requestImage(51);
            ImageBank.requestImage(52);
            ImageBank.requestImage(53);
            ImageBank.requestImage(54);
            ImageBank.requestImage(55);
            ImageBank.requestImage(56);
            ImageBank.requestImage(57);
            ImageBank.requestImage(58);
            ImageBank.requestImage(2);
            ImageBank.requestImage(54);
            ImageBank.loadAll(true);
            break;
         default:
            ImageBank.releaseImages();
            ImageBank.requestImage(48);
            ImageBank.requestImage(2);
            ImageBank.requestImage(43);
            ImageBank.requestImage(54);
            ImageBank.requestImage(70);
            ImageBank.requestImage(71);
            ImageBank.requestImage(59);
            ImageBank.requestImage(69);
            ImageBank.requestImage(60);
            ImageBank.loadAll(true);
            break;
         }
      }

      switch(newState) {
      case 1:
         splashStart = System.currentTimeMillis();
         MainCanvas.textColor = 0;
         return;
      case 2: {
         // Half the length of languageNames is the language count that the layout check below
         // uses.
         int languageCount = MainCanvas.languageNames.length >> 1;
         buildMenu(languageItems, null);
         // Moves the highlight one row down with wrap-around, then scrolls so it stays visible.
         // Example: with 4 items and selection 3, (4 + 3 + 1) % 4 gives 0, which also resets
         // scrollOffset.
         LayoutPainter.selectedIndex = (byte)((LayoutPainter.itemCount + LayoutPainter.selectedIndex + 1) % LayoutPainter.itemCount);
         if(LayoutPainter.visibleCount < LayoutPainter.itemCount) {
            if(LayoutPainter.selectedIndex == 0) {
               LayoutPainter.scrollOffset = 0;
            } else if(LayoutPainter.selectedIndex - LayoutPainter.scrollOffset >= LayoutPainter.visibleCount - 1 && LayoutPainter.scrollOffset < LayoutPainter.itemCount - LayoutPainter.visibleCount) {
               ++LayoutPainter.scrollOffset;
            }
         }

         // too many languages for one column: show them as a single row of options
         if(languageCount * ImageBank.images[59].getFrameHeight() > 210) {
            // In the single-row layout the highlight is set to the language count and the option
            // value starts at the first language.
            LayoutPainter.highlightIndex = (short)(MainCanvas.languageNames.length >> 1);
            LayoutPainter.optionValues[0] = 0;
            return;
         }
         break;
      }
      case 3:
         LayoutPainter.showFrame = true;
         // The sound screen starts with row 1 selected.
         LayoutPainter.build(MainCanvas.texts, soundItems, null, (short)4, (short)160, (short)120, 1, soundItems.length, 3, 2, 1, -1, -1);
         return;
      case 4:
         introStep = 0;
         // The title starts half its height below the bottom edge. update drops it by titleDrop
         // until it rests at 90 plus half its height.
         titleY = 240 + (ImageBank.imageHeight(57) >> 1);
         titleDrop = 90;
         // The logo starts just past the left edge; logoSlide is the distance it still travels to
         // x 213.
         logoX = -(ImageBank.imageWidth(50) >> 1) - 1;
         logoSlide = 213 + (ImageBank.imageWidth(50) >> 1);
         (letterY = new int[2])[0] = 0;
         // The second letter starts 60 pixels higher, so it lands a few updates after the first.
         letterY[1] = -60;
         (letterPhase = new byte[2])[0] = 0;
         letterPhase[1] = letterPhase[0];
         letterBounce = new int[2];
         sloganY = 90 - ImageBank.imageHeight(50) + (ImageBank.imageHeight(58) >> 1);
         easeShift = 3;
         dropSpeed = 20;
         shortDelay = 3;
         longDelay = 15;
         sloganSpeed = 2;
         letterBounce[0] = 26;
         letterBounce[1] = letterBounce[0];
         // Preloads the sounds the menus use and starts the looping menu music for the intro.
         if(SoundPlayer.enabled) {
            SoundPlayer.load((byte)0);
            SoundPlayer.load((byte)1);
            SoundPlayer.load((byte)2);
            SoundPlayer.load((byte)6);
            SoundPlayer.load((byte)8);
            SoundPlayer.load((byte)7);
            SoundPlayer.stopAll();
            SoundPlayer.play((byte)0, true, 0);
         }

         introStart = System.currentTimeMillis();
         return;
      case 5:
         MainCanvas.menuEntered = true;
         buildMenu(mainMenuItems, mainMenuTargets);
         return;
      case 6:
         buildMenu(optionsItems, optionsTargets);
         return;
      case 7:
         buildMenu(languageItems, null);
         return;
      case 8:
         buildMenu(extrasItems, extrasTargets);
         return;
      case 9:
         pageIndex = 0;
         return;
      case 10: {
         pageIndex = 0;
         // Starting the reveal clock now makes the first help page appear gradually.
         MainCanvas.textStartTime = MainCanvas.currentTime;
         // Touch devices get their own help pages. pageCount follows whichever set was chosen.
         pageCount = (helpPages = MainCanvas.touchEnabled ? touchHelpPages : keyHelpPages).length;
         String[] lines = new String[helpPages[pageIndex].length];

         for(int i = 0; i < helpPages[pageIndex].length; ++i) {
            lines[i] = MainCanvas.texts[helpPages[pageIndex][i]];
         }

         // Wraps the first page's texts to width 300 so paint can draw it at once; update rewraps
         // whenever textWrapped is cleared.
         Measurer.wrappedText = Measurer.wrap(lines, 300, 0);
         textWrapped = true;
         return;
      }
      case 12:
         buildMenu(yesNoItems, null);
         return;
      case 13:
         buildMenu(newGameItems, null);
         return;
      case 14:
         buildMenu(yesNoItems, null);
         return;
      case 15:
         if(MGCC.ms_zLanguage.equals("ar")) {
            characterNames[0] = "\u0633\u064a\u062f\u0629 \u062c\u0645\u064a\u0644\u0629";
            characterNames[1] = "\u0641\u0631\u062d\u0629 \u0648\u0645\u0631\u062d\u0629";
            characterNames[2] = "\u0627\u0644\u0628\u0631\u0628\u0631\u064a";
            characterNames[3] = "\u0627\u0644\u0641\u0636\u0627\u0626\u064a";
         } else {
            characterNames[0] = "MS.MIDLET";
            characterNames[1] = "PALE.SIS";
            characterNames[2] = "TRONAK";
            characterNames[3] = "PACO JONES";
         }

         // Coming back from name entry slides the screen in with the same character. Any other
         // entry resets to the first character and uses slide type 3.
         if(MainCanvas.previousState == 16) {
            transition = 2;
            slideOffset = 320;
         } else {
            characterIndex = 0;
            transition = 3;
            slideOffset = 320;
         }

         nextCharacterIndex = characterIndex;
         swipeOffset = 320;
         // Portraits stand on a baseline taken from sprite 6's height.
         portraitY = 240 - ImageBank.spriteInfo[6][4];
         try {
            portrait = Picture.load(portraitPaths[characterIndex]);
         } catch (IOException e) {
            // without the pictures go straight to name entry
            imageLoadFailed = true;
            draftName = characterNames[characterIndex];
            MainCanvas.setState(16);
         }

         try {
            // A banner that fails to load is ignored. The screen then draws whatever banner holds.
            banner = Picture.load(bannerPaths[characterIndex]);
         } catch (IOException e) {
         }

         if(!imageLoadFailed) {
            // With transition 2 or 3 this only centres the current character's positions.
            resetSlidePositions();
            return;
         }
         break;
      case 16:
         nameEntryTransition = 5;
         slideOffset = 320;
         nameChars = new char[10];

         // Blanks all 10 slots, then copies draftName in. nameLength points after the preset name,
         // so typing continues it.
         for(int i = 0; i < nameChars.length; ++i) {
            nameChars[i] = ' ';
         }

         for(int i = 0; i < draftName.length(); ++i) {
            nameChars[i] = draftName.charAt(i);
         }

         nameLength = draftName.length();
         // Clears any character typed before the screen opened so it is not added to the name.
         MainCanvas.typedChar = '\0';
         break;
      default:
         break;
      }
   }

   /**
    * Builds currentItems and currentTargets for the current screen and hands them to
    * LayoutPainter.build. It switches on MainCanvas.state, not on its arguments, so the state must
    * already hold the screen being built. Each branch also sets the first selection and whether a
    * frame is drawn.
    */
   private static void buildMenu(short[][] items, short[] targets) {
      int count = items.length;
      switch(MainCanvas.state) {
      case 2:
      case 7: {
         int languageCount;
         // When all languages stacked at the frame height of image 59 would exceed 210 pixels,
         // they become one row of values. Otherwise each gets a row. Example: 8 languages at 30
         // pixels need 240, so they share one row.
         if((languageCount = MainCanvas.languageNames.length >> 1) * ImageBank.images[59].getFrameHeight() > 210) {
            currentItems = new short[1][languageCount];

            for(int i = 0; i < currentItems[0].length; ++i) {
               currentItems[0][i] = (byte)i;
            }
         } else {
            currentItems = new short[languageCount][1];

            for(int i = 0; i < currentItems.length; ++i) {
               currentItems[i][0] = (byte)i;
            }
         }

         int rows = currentItems.length;
         LayoutPainter.build(MainCanvas.languageNames, currentItems, null, (short)screenTitles[MainCanvas.state], (short)160, (short)120, 0, rows, 3, 2, 1, -1, -1);
         // A single item means the one-row layout. The current language goes into its option
         // value, and the highlight index is offset by the language count.
         if(LayoutPainter.itemCount == 1) {
            LayoutPainter.optionValues[0] = (byte)MainCanvas.languageIndex;
            LayoutPainter.highlightIndex = (byte)((MainCanvas.languageNames.length >> 1) + MainCanvas.languageIndex);
            LayoutPainter.showFrame = true;
            return;
         }

         LayoutPainter.selectedIndex = MainCanvas.languageIndex;
         LayoutPainter.showFrame = false;
         return;
      }
      case 5: {
         int rows;
         // The main menu always has exactly four rows, so items and targets must each hold four
         // entries. The first selection is the row chosen last time.
         currentItems = new short[rows = items.length][];
         currentTargets = new short[rows];
         currentItems[0] = items[0];
         currentTargets[0] = targets[0];
         currentItems[1] = items[1];
         currentTargets[1] = targets[1];
         currentItems[2] = items[2];
         currentTargets[2] = targets[2];
         currentItems[3] = items[3];
         currentTargets[3] = targets[3];
         LayoutPainter.build(MainCanvas.texts, currentItems, null, (short)screenTitles[MainCanvas.state], (short)160, (short)120, mainMenuSelection, 4, 3, 2, 1, -1, -1);
         LayoutPainter.showFrame = true;
         return;
      }
      case 6: {
         // Counts the rows: sound always, vibration only when supported, language only when more
         // than one language file exists.
         int rows = 0;
         ++rows;
         if(MainCanvas.vibrationSupported) {
            ++rows;
         }

         if(MainCanvas.languageFiles.length > 1) {
            ++rows;
         }

         currentItems = new short[rows][];
         currentTargets = new short[rows];
         short[] labels = new short[rows];
         int row = 0;
         labels[0] = optionLabels[0];
         currentItems[0] = items[0];
         currentTargets[0] = targets[0];
         ++row;
         if(MainCanvas.vibrationSupported) {
            labels[1] = optionLabels[1];
            currentItems[1] = items[1];
            currentTargets[1] = targets[1];
            ++row;
         }

         if(MainCanvas.languageFiles.length > 1) {
            // The language row has no label (-1). It is placed after whichever optional rows
            // exist.
            labels[row] = -1;
            currentItems[row] = items[2];
            currentTargets[row] = targets[2];
            ++row;
         }

         LayoutPainter.build(MainCanvas.texts, currentItems, labels, (short)screenTitles[MainCanvas.state], (short)160, (short)120, 0, row, 3, 2, 1, -1, -1);
         LayoutPainter.showFrame = true;
         int optionRow = 0;
         // Shows the current volume on the sound row. Vibration value 0 means on and 1 means off.
         LayoutPainter.setOption(0, SoundPlayer.volume);
         ++optionRow;
         if(MainCanvas.vibrationSupported) {
            LayoutPainter.setOption(1, MainCanvas.vibrationEnabled ? 0 : 1);
            ++optionRow;
         }

         // coming back from the language list selects the language row
         if(MainCanvas.previousState == 7) {
            // optionRow has counted the sound and optional vibration rows, so it now equals the
            // language row's index.
            LayoutPainter.selectedIndex = optionRow;
            return;
         }
         break;
      }
      case 12:
      case 14: {
         int rows = items.length;
         currentItems = items;
         // Yes/no screens start with row 1, the "no" choice, selected.
         LayoutPainter.build(MainCanvas.texts, currentItems, null, (short)screenTitles[MainCanvas.state], (short)160, (short)120, 1, rows, 3, 2, 1, -1, -1);
         LayoutPainter.showFrame = true;
         return;
      }
      case 13:
         currentItems = items;
         if(targets != null) {
            currentTargets = targets;
         }

         LayoutPainter.build(MainCanvas.texts, currentItems, null, (short)screenTitles[MainCanvas.state], (short)160, (short)120, 0, count, 3, 2, 1, -1, -1);
         LayoutPainter.showFrame = true;
         return;
      default:
         currentItems = items;
         if(targets != null) {
            currentTargets = targets;
         }

         // The extras menu reopens on the row chosen last time.
         LayoutPainter.build(MainCanvas.texts, currentItems, null, (short)screenTitles[MainCanvas.state], (short)160, (short)120, extrasSelection, count, 3, 2, 1, -1, -1);
         LayoutPainter.showFrame = true;
         break;
      }
   }

   /**
    * Draws the current state. Most menu states draw the sky background, the LayoutPainter menu,
    * the soft key labels and the flying sprites. The intro, help, achievement, character and name
    * screens draw their own layouts in the 320 by 240 area.
    */
   public static void paint(Actions g) {
      switch(MainCanvas.state) {
      case 1:
         // The splash draws nothing until its image has loaded. Then it centres the image on
         // white.
         if(ImageBank.images[0] != null) {
            g.setColor(16777215);
            g.setClip(0, 0, 320, 240);
            g.fillRect(0, 0, 320, 240);
            g.drawRegion(ImageBank.images[0], 0, 0, ImageBank.images[0].getWidth(), ImageBank.images[0].getHeight(), 0, 160, 120, 3);
            return;
         }
         break;
      case 2:
         g.setClip(0, 0, 320, 240);
         drawBackground(g, (byte)0, -1, true);
         MainCanvas.drawSoftKeys(6, -1);
         LayoutPainter.draw(g);
         return;
      case 3:
         drawBackground(g, (byte)0, -1, true);
         LayoutPainter.draw(g);
         MainCanvas.drawSoftKeys(6, -1);
         return;
      case 4:
         // The intro draws nothing while ImageBank is still loading its images.
         if(!ImageBank.loading) {
            drawBackground(g, (byte)0, -1, true);
            // Each intro image appears once introStep reaches its step. Positions are given as
            // percentages of the title image's size, so they follow the title wherever it sits.
            if(introStep >= 2) {
               g.drawImage(ImageBank.images[56], 160 - 4 * ImageBank.imageWidth(57) / 100, letterY[0], 33);
               g.drawImage(ImageBank.images[56], 160 - 21 * ImageBank.imageWidth(57) / 100, letterY[1], 33);
            }

            if(introStep >= 5) {
               g.drawImage(ImageBank.images[55], logoX - (ImageBank.imageWidth(50) >> 2) - (ImageBank.imageWidth(50) >> 3), 90 - ImageBank.imageHeight(50), 3);
            }

            if(introStep >= 6 && ImageBank.images[53] != null) {
               g.drawImage(ImageBank.images[53], logoX + (ImageBank.imageWidth(50) >> 2) + (ImageBank.imageWidth(53) >> 2), 90 - ImageBank.imageHeight(50), 3);
            }

            if(introStep >= 8 && ImageBank.images[58] != null) {
               g.drawImage(ImageBank.images[58], 213 - (ImageBank.imageWidth(58) >> 2) + 2, sloganY + 2, 3);
            }

            g.drawImage(ImageBank.images[50], logoX, 90 - (ImageBank.imageHeight(50) >> 1) + 2, 3);
            g.drawImage(ImageBank.images[57], 160, titleY, 3);
            if(introStep == 3) {
               g.drawImage(ImageBank.images[51], 160 - 42 * ImageBank.imageWidth(57) / 100, 90 + 80 * ImageBank.imageHeight(57) / 100, 3);
            } else if(introStep >= 4) {
               g.drawImage(ImageBank.images[52], 160 - 32 * ImageBank.imageWidth(57) / 100, 90 + 70 * ImageBank.imageHeight(57) / 100, 3);
            }

            MainCanvas.drawSoftKeys(6, -1);
            return;
         }
         break;
      case 5:
         if(!ImageBank.loading) {
            drawBackground(g, (byte)0, -1, true);
            LayoutPainter.draw(g);
            MainCanvas.drawSoftKeys(6, -1);
            drawFlyers(g);
            return;
         }
         break;
      case 6:
      case 7:
      case 8:
         drawBackground(g, (byte)0, -1, true);
         LayoutPainter.draw(g);
         MainCanvas.drawSoftKeys(6, 7);
         drawFlyers(g);
         return;
      case 9: {
         drawBackground(g, (byte)0, -1, true);
         int lineHeight = Measurer.lineHeight(0);
         // Centres the block of lines vertically: half the total line height above the middle of
         // the screen.
         int y = 120 - (lineHeight * HelpText.pages[pageIndex].length >> 1);

         for(int i = 0; i < HelpText.pages[pageIndex].length; ++i) {
            Measurer.drawString(g, 0, HelpText.pages[pageIndex][i], 160, y, 3, -1);
            y += lineHeight;
         }

         if(cheatUnlocked) {
            // The page counter is drawn only after the hidden sequence was entered, since only
            // then is there a second page.
            Measurer.drawString(g, 0, new StringBuffer().append(pageIndex + 1).append(" / 2").toString(), 160, 240 - Measurer.lineHeight(0), 3, -1);
         }

         drawFlyers(g);
         MainCanvas.drawSoftKeys(cheatUnlocked ? 6 : -1, 7);
         return;
      }
      case 10: {
         int halfWidth = Measurer.stringWidth(0, new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString());
         int lineHeight = Measurer.lineHeight(0);
         drawBackground(g, (byte)0, -1, true);
         // Draws the page as a paragraph that reveals itself as textElapsed grows.
         Measurer.drawParagraph(g, 0, MainCanvas.texts, helpPages[pageIndex], 160, 120, 307, Measurer.lineHeight(0), 65, 2, textElapsed, true);
         textWrapped = true;
         Measurer.drawString(g, 0, new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString(), 160, 240 - lineHeight, 3, -1);
         // blinking page arrows
         if(pageIndex > 0 && MainCanvas.frameCount % 7 > 3) {
            g.setColor(-5647148);
            g.fillTriangle(160 - halfWidth - (lineHeight >> 1), 240 - lineHeight, 160 - halfWidth, 240 - lineHeight - (lineHeight >> 1), 160 - halfWidth, 240 - (lineHeight >> 1));
            g.setColor(-16777216);
            g.drawTriangle(160 - halfWidth - (lineHeight >> 1), 240 - lineHeight, 160 - halfWidth, 240 - lineHeight - (lineHeight >> 1), 160 - halfWidth, 240 - (lineHeight >> 1));
         }

         if(pageIndex < pageCount - 1 && MainCanvas.frameCount % 7 > 3) {
            g.setColor(-5647148);
            g.fillTriangle(halfWidth + 160, 240 - lineHeight - (lineHeight >> 1), halfWidth + 160 + (lineHeight >> 1), 240 - lineHeight, halfWidth + 160, 240 - (lineHeight >> 1));
            g.setColor(-16777216);
            g.drawTriangle(halfWidth + 160, 240 - lineHeight - (lineHeight >> 1), halfWidth + 160 + (lineHeight >> 1), 240 - lineHeight, halfWidth + 160, 240 - (lineHeight >> 1));
         }

         g.setClip(0, 0, 320, 240);
         MainCanvas.drawSoftKeys(6, 7);
         drawFlyers(g);
         return;
      }
      case 11:
         drawBackground(g, (byte)0, -1, true);
         drawAchievements(g);
         MainCanvas.drawSoftKeys(-1, 7);
         drawFlyers(g);
         return;
      case 12:
         drawBackground(g, (byte)0, -1, true);
         LayoutPainter.draw(g);
         MainCanvas.drawSoftKeys(6, 7);
         drawFlyers(g);
         return;
      case 13:
         drawBackground(g, (byte)0, -1, true);
         LayoutPainter.draw(g);
         MainCanvas.drawSoftKeys(6, 7);
         drawFlyers(g);
         return;
      case 14:
         drawBackground(g, (byte)0, -1, true);
         LayoutPainter.draw(g);
         MainCanvas.drawSoftKeys(6, 7);
         drawFlyers(g);
         return;
      case 15: {
         drawBackground(g, (byte)1, -1, true);
         Measurer.drawString(g, 1, MainCanvas.texts[1], 160, 17, 3, MainCanvas.textColor);
         // Turns swipe progress into a 0 to 255 blend toward the next character's colours.
         // Example: swipeOffset 160 gives 255 - 127 = 128, about halfway.
         int blend = Math.max(0, 255 - 255 * swipeOffset / 320);
         int offset = 0;
         // Only slide type 3 moves the banner area. The portrait and text boxes always move with
         // slideOffset.
         if(transition == 3) {
            offset = slideOffset;
         }

         g.setColor(-14799045);
         g.fillRect(-offset, 40, 320, 67);
         if(swipeOffset >= 0) {
            g.setBlendedColor(characterColors[characterIndex][1], characterColors[nextCharacterIndex][1], blend);
         } else {
            g.setColor(characterColors[characterIndex][1]);
         }

         g.fillRect(5 - offset, 45, 310, 60);
         int glowColor;
         if(swipeOffset >= 0) {
            glowColor = Actions.blendColors(characterColors[characterIndex][0], characterColors[nextCharacterIndex][0], blend);
         } else {
            glowColor = characterColors[characterIndex][0];
         }

         ImageBank.drawGlow(g, glowColor, 160 - offset, 75, 32, 5 - offset, 44, 310, 60);
         // Clips to the banner box so sliding banners do not spill over its frame.
         g.setClip(-offset, 44, 320, 61);
         g.drawImage(banner, bannerX[1] - offset, 105, 33);
         // During a swipe (transition 0 or 1) the next character's banner, portrait and texts are
         // drawn beside the current ones.
         if(transition == 1 || transition == 0) {
            g.drawImage(nextBanner, nextBannerX[1], 105, 33);
         }

         g.setClip(0, 0, 320, 240);
         g.drawImage(ImageBank.images[43], portraitX[1] - slideOffset, portraitY - ImageBank.images[43].getFrameHeight(), 17);
         g.drawImage(portrait, portraitX[1] - slideOffset, portraitY, 33);
         if(transition == 1 || transition == 0) {
            g.drawImage(ImageBank.images[43], nextPortraitX[1], portraitY - ImageBank.images[43].getFrameHeight(), 17);
            g.drawImage(nextPortrait, nextPortraitX[1], portraitY, 33);
         }

         g.setColor(-14799045);
         g.fillRect(157 - slideOffset, 132 - (Measurer.lineHeight(2) >> 1), 163, Measurer.lineHeight(2) + 7);
         if(swipeOffset >= 0) {
            g.setBlendedColor(characterColors[characterIndex][0], characterColors[nextCharacterIndex][0], blend);
         } else {
            g.setColor(characterColors[characterIndex][0]);
         }

         g.fillRect(160 - slideOffset, 135 - (Measurer.lineHeight(2) >> 1), 157, Measurer.lineHeight(2));
         g.setColor(-14799045);
         g.fillRect(157 - slideOffset, 177 - (Measurer.lineHeight(2) >> 1), 163, Measurer.lineHeight(2) + 7);
         if(swipeOffset >= 0) {
            g.setBlendedColor(characterColors[characterIndex][0], characterColors[nextCharacterIndex][0], blend);
         } else {
            g.setColor(characterColors[characterIndex][0]);
         }

         g.fillRect(160 - slideOffset, 180 - (Measurer.lineHeight(2) >> 1), 157, Measurer.lineHeight(2));
         Measurer.drawString(g, 0, characterNames[characterIndex], nameX[1] - slideOffset, 135, 3, -1);
         if(transition == 1 || transition == 0) {
            Measurer.drawString(g, 0, characterNames[nextCharacterIndex], nextNameX[1], 135, 3, -1);
         }

         Measurer.drawString(g, 0, new StringBuffer().append(MainCanvas.texts[2]).append(" ").append(characterStats[characterIndex]).toString(), nameX[1] - slideOffset, 180, 3, -1);
         if(transition == 1 || transition == 0) {
            Measurer.drawString(g, 0, new StringBuffer().append(MainCanvas.texts[2]).append(" ").append(characterStats[nextCharacterIndex]).toString(), nextNameX[1], 180, 3, -1);
         }

         // Shows the current character's position out of 4.
         Measurer.drawString(g, 1, new StringBuffer().append("").append(characterIndex + 1).append("/").append(4).toString(), 160, 240 - Measurer.lineHeight(2), 3, -1);
         // blinking left and right arrows
         if(MainCanvas.frameCount % 10 < 5) {
            if(swipeOffset >= 0) {
               g.setBlendedColor(characterColors[characterIndex][0], characterColors[nextCharacterIndex][0], blend);
            } else {
               g.setColor(characterColors[characterIndex][0]);
            }

            g.fillRect(106, 240 - Measurer.lineHeight(2) - 13, 13, 26);
            g.fillRect(201, 240 - Measurer.lineHeight(2) - 13, 13, 26);
            if(swipeOffset >= 0) {
               g.setBlendedColor(characterColors[characterIndex][1], characterColors[nextCharacterIndex][1], blend);
            } else {
               g.setColor(characterColors[characterIndex][1]);
            }

            g.fillTriangle(80, 240 - Measurer.lineHeight(2), 106, 240 - Measurer.lineHeight(2) - 13, 106, 240 - Measurer.lineHeight(2) + 13);
            g.fillTriangle(240, 240 - Measurer.lineHeight(2), 214, 240 - Measurer.lineHeight(2) - 13, 214, 240 - Measurer.lineHeight(2) + 13);
         }

         MainCanvas.drawSoftKeys(6, 7);
         return;
      }
      case 16: {
         drawBackground(g, (byte)1, -1, true);
         Measurer.drawString(g, 1, MainCanvas.texts[76], 160, 17, 3, MainCanvas.textColor);
         g.setColor(-14799045);
         g.fillRect(0, 40, 320, 67);
         g.setColor(characterColors[characterIndex][1]);
         g.fillRect(5, 45, 310, 60);
         ImageBank.drawGlow(g, characterColors[characterIndex][0], 160, 75, 32, 5, 44, 310, 60);
         g.setClip(0, 44, 320, 61);
         g.drawImage(banner, 160, 105, 33);
         g.setClip(0, 0, 320, 240);
         // The name box enters from the right with slideOffset. Each letter then takes 21 pixels.
         int x = 55 + slideOffset;
         g.setColor(-14799045);
         g.fillRoundRect(x - 10 - 3, 126, 237, 37, 20, 20);
         g.setColor(characterColors[characterIndex][1]);
         g.fillRoundRect(x - 10, 129, 230, 30, 20, 20);
         g.setColor(-16777216);

         // Draws all but the last typed letter, then lands x on the last letter's slot.
         for(int i = 0; i < nameLength - 1; ++i) {
            Measurer.drawString(g, 1, new StringBuffer().append("").append(nameChars[i]).toString(), x + 10, 144, 3, -1);
            if(i < nameLength - 1) {
               x += 21;
            }
         }

         String cursor = "";

         // The blinking cursor shows the last non-blank letter in the buffer, or an underscore
         // when the name is empty. Example: for "TOM", T and O are drawn steadily and M blinks.
         for(int i = 0; i < nameChars.length; ++i) {
            if(nameChars[i] != ' ') {
               cursor = new StringBuffer().append("").append(nameChars[i]).toString();
            }
         }

         if(cursor.equals("")) {
            cursor = "_";
         }

         // nameLength never exceeds 10, so this reduces to blinking 10 of every 20 frames.
         if(nameLength < 11 && MainCanvas.frameCount % 20 < 10) {
            Measurer.drawString(g, 1, cursor, x + 10, 144, 3, -1);
         }

         MainCanvas.drawSoftKeys(6, 7);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Advances the background animation by one tick. The sky phase timer runs only in states 5 to
    * 100; clouds move only below state 15; the rising and flying sprites spawn only in states 5 to
    * 14.
    */
   public static void updateBackground() {
      if(MainCanvas.state > 4 && MainCanvas.state < 101) {
         skyTimer += 2L;
      }

      // At the end of a phase the old colour becomes the fade source, the index advances and wraps
      // from 8 back to 0, and skyBlend restarts so drawBackground fades over. Phases 2 and 5 also
      // play a sound effect.
      if(skyTimer >= skyDurations[skyIndex]) {
         skyTimer = 0L;
         previousSkyIndex = skyIndex;
         if(++skyIndex == skyColors.length - 1) {
            skyIndex = 0;
         }

         if(skyIndex == 2) {
            SoundPlayer.playEffect((byte)8);
         }

         if(skyIndex == 5) {
            SoundPlayer.playEffect((byte)6);
         }

         skyBlend = 0;
      }

      if(MainCanvas.state < 15) {
         // The near cloud moves 2 pixels per call. The far one moves 2 pixels every third call, so
         // it drifts slower.
         nearCloudX += 2;
         if(MainCanvas.frameCount % 3 == 0) {
            farCloudX += 2;
         }

         // A cloud that leaves on the right goes back to the left edge at a new random height, 30
         // to 80 from the top or the bottom.
         if(farCloudX > 320 + ImageBank.spriteInfo[43][3]) {
            farCloudX = -(ImageBank.imageWidth(54) >> 1);
            farCloudY = MainCanvas.randomRange(30, 80);
         }

         if(nearCloudX > 320 + ImageBank.spriteInfo[42][3]) {
            nearCloudX = -(ImageBank.spriteInfo[42][3] >> 1);
            nearCloudY = 240 - MainCanvas.randomRange(30, 80);
         }
      }

      if(MainCanvas.state > 4 && MainCanvas.state < 15) {
         if(riserPos == null) {
            riserPos = new int[2];
            riserActive = false;
         }

         // The riser climbs riserSpeed pixels per call until it is fully above the top edge. While
         // idle it starts with a small chance, when randomRange(1, 2000) returns below 10, at a
         // random x near the bottom.
         if(riserActive) {
            riserPos[1] -= riserSpeed;
            if(riserPos[1] < -(ImageBank.spriteInfo[53][4] >> 1)) {
               riserActive = false;
            }
         } else if(MainCanvas.randomRange(1, 2000) < 10) {
            riserActive = true;
            riserPos[0] = MainCanvas.randomRange(ImageBank.spriteInfo[53][3] >> 1, 320 - (ImageBank.spriteInfo[53][3] >> 1));
            riserPos[1] = 240 + (ImageBank.spriteInfo[53][4] >> 1);
         }

         if(flyerPos == null) {
            flyerPos = new int[2];
            flyerActive = false;
         }

         // The flyer moves flyerSpeed pixels per call in its direction until it is half a width
         // past either edge.
         if(flyerActive) {
            if(flyerDirection == 0) {
               flyerPos[0] -= flyerSpeed;
            } else if(flyerDirection == 2) {
               flyerPos[0] += flyerSpeed;
            }

            if(flyerPos[0] < -(ImageBank.spriteInfo[50][3] >> 1) - 1 || flyerPos[0] > 320 + (ImageBank.spriteInfo[50][3] >> 1) + 1) {
               flyerActive = false;
               return;
            }
         } else if(MainCanvas.randomRange(1, 2000) < 10) {
            // flies in from the other side each time
            flyerActive = true;
            // Flips the direction before placing the sprite, so it starts from the edge it will
            // move away from.
            flyerDirection = flyerDirection == 0 ? 2 : 0;
            flyerPos[1] = MainCanvas.randomRange(ImageBank.spriteInfo[50][4] >> 1, 240 - (ImageBank.spriteInfo[50][4] >> 1));
            if(flyerDirection == 0) {
               flyerPos[0] = 320 + (ImageBank.spriteInfo[50][3] >> 1);
               return;
            }

            if(flyerDirection == 2) {
               flyerPos[0] = -(ImageBank.spriteInfo[50][3] >> 1);
            }
         }
      }
   }

   /**
    * Handles input and animation for the current state, once per frame. The outer switch is
    * labelled states so the nested transition switches can leave both switches at once. Each menu
    * state also calls updateBackground to keep the sky and sprites moving.
    */
   static void update() {
      states:
      switch(MainCanvas.state) {
      case 1:
         // The splash lasts 3000 ms once its image is loaded. It then reads stored settings and
         // either loads the chosen language's texts and goes to the sound screen, or asks for a
         // language.
         if(ImageBank.images[0] != null) {
            if(splashStart == 0L) {
               splashStart = System.currentTimeMillis();
            }

            if(System.currentTimeMillis() - splashStart > 3000L) {
               Storage.sync("MGCCSYS", 1);
               Storage.applySettings();
               if(MainCanvas.languageIndex == -1) {
                  // pick the language file matching the phone, else ask
                  MGCC.checkLanguage();
                  MainCanvas.languageIndex = 0;
                  if(MGCC.ms_zLanguage != null && !MGCC.ms_zLanguage.equals("")) {
                     MainCanvas.languageIndex = -1;

                     for(int i = 0; i < MainCanvas.languageFiles.length; ++i) {
                        if(new StringBuffer().append("/").append(MGCC.ms_zLanguage).append("-").append(MGCC.ms_zCountry).append(".lng").toString().equals(MainCanvas.languageFiles[i])) {
                           MainCanvas.languageIndex = i;
                           break;
                        }
                     }

                     if(MainCanvas.languageIndex == -1) {
                        for(int i = 0; i < MainCanvas.languageFiles.length; ++i) {
                           if(new StringBuffer().append("/").append(MGCC.ms_zLanguage).append(".lng").toString().equals(MainCanvas.languageFiles[i])) {
                              MainCanvas.languageIndex = i;
                              break;
                           }
                        }
                     }

                     if(MainCanvas.languageIndex == -1) {
                        // When no file matches, languageIndex stays -1, so texts are not loaded
                        // here and the language screen opens instead.
                        MainCanvas.setState(2);
                     }
                  } else {
                     MainCanvas.setState(2);
                  }

                  Storage.sync("MGCCSYS", 0);
               }

               if(MainCanvas.languageIndex != -1) {
                  Storage.loadTexts(MainCanvas.languageFiles[MainCanvas.languageIndex], 0, MainCanvas.texts);
                  // The texts were just replaced, so the goal numbers must be filled into the
                  // achievement texts again.
                  fillPlaceholders();
                  MainCanvas.setState(3);
                  return;
               }
            }
         }
         break;
      case 2:
         // Any confirm key or soft key 0 accepts the highlighted language at once. Otherwise the
         // menu handles the input and only a confirmation inside it accepts.
         if(!MainCanvas.isKeyPressed((byte)5, true) && !MainCanvas.isKeyPressed((byte)4, true) && !MainCanvas.isKeyPressed((byte)15, true) && !MainCanvas.isSoftKeyPressed(0)) {
            LayoutPainter.update();
            // In the one-row layout, changing or confirming the value moves the highlight to that
            // language and stops the highlight animation.
            if(LayoutPainter.itemCount == 1 && (LayoutPainter.optionChanged || LayoutPainter.confirmed)) {
               LayoutPainter.highlightIndex = (byte)((MainCanvas.languageNames.length >> 1) + LayoutPainter.optionValues[0]);
               LayoutPainter.animating = false;
            }

            if(LayoutPainter.confirmed) {
               if(LayoutPainter.itemCount == 1) {
                  MainCanvas.languageIndex = languageItems[LayoutPainter.optionValues[0]][0];
               } else {
                  MainCanvas.languageIndex = languageItems[LayoutPainter.selectedIndex][0];
               }

               Storage.loadTexts(MainCanvas.languageFiles[MainCanvas.languageIndex], 0, MainCanvas.texts);
               Storage.sync("MGCCSYS", 0);
               fillPlaceholders();
               MainCanvas.setState(3);
            }
         } else {
            if(LayoutPainter.itemCount == 1) {
               MainCanvas.languageIndex = languageItems[LayoutPainter.optionValues[0]][0];
            } else {
               MainCanvas.languageIndex = languageItems[LayoutPainter.selectedIndex][0];
            }

            Storage.loadTexts(MainCanvas.languageFiles[MainCanvas.languageIndex], 0, MainCanvas.texts);
            Storage.sync("MGCCSYS", 0);
            fillPlaceholders();
            MainCanvas.setState(3);
         }

         updateBackground();
         return;
      case 3:
         LayoutPainter.update();
         if(LayoutPainter.confirmed) {
            if(LayoutPainter.selectedIndex == 0) {
               SoundPlayer.enabled = true;
               // Selecting the sound row turns sound on with volume option + 1, wrapped at 4.
               // Example: option 0 gives volume 1 and option 2 gives 3. The other row turns sound
               // off with volume 0.
               SoundPlayer.volume = (LayoutPainter.optionValues[LayoutPainter.selectedIndex] + 1) % 4;
            } else {
               SoundPlayer.enabled = false;
               SoundPlayer.volume = 0;
            }

            MainCanvas.setState(4);
         }

         updateBackground();
         return;
      case 4:
         // Any key or a tap above the soft key bar skips the intro. Both this and the timeout sync
         // the player and achievement stores before the main menu.
         if(!MainCanvas.isKeyPressed((byte)5, true) && !MainCanvas.isKeyPressed((byte)4, true) && !MainCanvas.isKeyPressed((byte)15, true) && !MainCanvas.isSoftKeyPressed(0) && !MainCanvas.isPointerIn(0, 0, 320, 240 - MainCanvas.softKeyBarHeight, true, false)) {
            if(System.currentTimeMillis() > introStart + introDuration) {
               Storage.sync("MGCCPLY", 1);
               Storage.sync("MGCCACH", 1);
               MainCanvas.setState(5);
            } else {
               switch(introStep) {
               case 0:
                  if(titleDrop > 0) {
                     // Eases the title down. Example: titleDrop 90 becomes 78, then 68, then 59,
                     // and never drops below 0 before the final position is set.
                     titleDrop -= (titleDrop >> easeShift) + 1;
                     titleY = 90 + (ImageBank.imageHeight(57) >> 1) + titleDrop;
                     break;
                  }

                  titleY = 90 + (ImageBank.imageHeight(57) >> 1);
                  introStep = 1;
                  break;
               case 1:
                  if(logoSlide > 0) {
                     logoSlide -= (logoSlide >> easeShift) + 1;
                     logoX = 213 - logoSlide;
                     break;
                  }

                  logoX = 213;
                  introStep = 2;
                  break;
               case 2:
                  if(updateLetters()) {
                     introStep = 3;
                     introTimer = 0;
                  }
                  break;
               case 3:
                  // Waits until introTimer exceeds the delay, so shortDelay 3 lasts 5 updates and
                  // longDelay 15 lasts 17.
                  if(introTimer > shortDelay) {
                     introTimer = 0;
                     introStep = 4;
                     break;
                  }

                  ++introTimer;
                  break;
               case 4:
                  if(introTimer > longDelay) {
                     introTimer = 0;
                     introStep = 5;
                     break;
                  }

                  ++introTimer;
                  break;
               case 5:
                  if(introTimer > longDelay) {
                     introTimer = 0;
                     introStep = 6;
                     break;
                  }

                  ++introTimer;
                  break;
               case 6:
                  if(introTimer > longDelay) {
                     introTimer = 0;
                     introStep = 8;
                     SoundPlayer.playEffect((byte)7);
                     break;
                  }

                  ++introTimer;
                  break;
               case 8:
                  // The slogan rises sloganSpeed pixels every third frame until it sits just above
                  // the logo, then stays fixed there.
                  if(MainCanvas.frameCount % 3 == 0) {
                     if(sloganY > 90 - ImageBank.imageHeight(50) - (ImageBank.imageHeight(58) >> 1)) {
                        sloganY -= sloganSpeed;
                        break;
                     }

                     sloganY = 90 - ImageBank.imageHeight(50) - (ImageBank.imageHeight(58) >> 1);
                  }
                  break;
               default:
                  break;
               }
            }

            updateBackground();
            return;
         }

         Storage.sync("MGCCPLY", 1);
         Storage.sync("MGCCACH", 1);
         MainCanvas.setState(5);
         return;
      case 5:
         LayoutPainter.update();
         // Rows whose target is -1 ignore confirmation. The chosen row is remembered for the next
         // time the menu opens.
         if(LayoutPainter.confirmed && currentTargets[LayoutPainter.selectedIndex] != -1) {
            mainMenuSelection = LayoutPainter.selectedIndex;
            if(LayoutPainter.selectedIndex == 0) {
               MainCanvas.setState(playerName.equals("") ? 15 : 13);
            } else {
               MainCanvas.setState(currentTargets[LayoutPainter.selectedIndex]);
            }
         }

         updateBackground();
         return;
      case 6:
         // The back key (code 6) or soft key 1 returns to the main menu with a sound effect.
         if(!MainCanvas.isKeyPressed((byte)6, true) && !MainCanvas.isSoftKeyPressed(1)) {
            LayoutPainter.update();
            if(LayoutPainter.confirmed) {
               if(currentTargets[LayoutPainter.selectedIndex] != -1) {
                  MainCanvas.setState(currentTargets[LayoutPainter.selectedIndex]);
               }
            } else if(LayoutPainter.optionChanged) {
               int languageRow = 0;
               if(LayoutPainter.selectedIndex == 0) {
                  // On the options screen a sound value of 0 turns sound off; any other value
                  // becomes the volume directly. Turning it on restarts the music and preloads
                  // effects, while turning it off also unloads all sounds.
                  SoundPlayer.enabled = LayoutPainter.optionValues[LayoutPainter.selectedIndex] != 0;
                  SoundPlayer.volume = LayoutPainter.optionValues[LayoutPainter.selectedIndex];
                  if(SoundPlayer.enabled) {
                     SoundPlayer.stopAll();
                     SoundPlayer.play((byte)0, true, 0);
                     SoundPlayer.load((byte)0);
                     SoundPlayer.load((byte)1);
                     SoundPlayer.load((byte)2);
                     SoundPlayer.load((byte)6);
                     SoundPlayer.load((byte)8);
                  } else {
                     SoundPlayer.stopAll();
                     SoundPlayer.unloadAll();
                  }
               }

               // languageRow tracks the index the language row has: 1 without vibration, 2 with
               // it.
               ++languageRow;
               if(MainCanvas.vibrationSupported) {
                  if(LayoutPainter.selectedIndex == 1) {
                     // Vibration is on when option 0 is chosen. Turning it on gives a 150
                     // vibration as feedback. The setting is saved right away.
                     if(MainCanvas.vibrationEnabled = LayoutPainter.optionValues[1] == 0) {
                        MainCanvas.vibrate(150);
                     }

                     Storage.sync("MGCCSYS", 0);
                  }

                  ++languageRow;
               }

               if(LayoutPainter.selectedIndex == languageRow) {
                  if(LayoutPainter.rightPressed) {
                     // Left and right on the language row step languageIndex with wrap-around and
                     // clear the arrow flags so one press steps once.
                     MainCanvas.languageIndex = (MainCanvas.languageIndex + 1) % MainCanvas.languageNames.length;
                     LayoutPainter.rightPressed = false;
                  } else if(LayoutPainter.leftPressed) {
                     MainCanvas.languageIndex = MainCanvas.languageIndex > 0 ? MainCanvas.languageIndex - 1 : MainCanvas.languageNames.length - 1;
                     LayoutPainter.leftPressed = false;
                  }
               }
            }
         } else {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         updateBackground();
         return;
      case 7: {
         // Set by either a direct confirm key or a confirmation inside the menu. Both paths load
         // the chosen language and return to options.
         int chosen = 0;
         if(!MainCanvas.isKeyPressed((byte)6, true) && !MainCanvas.isSoftKeyPressed(1)) {
            if(!MainCanvas.isKeyPressed((byte)5, true) && !MainCanvas.isKeyPressed((byte)4, true) && !MainCanvas.isKeyPressed((byte)15, true) && !MainCanvas.isSoftKeyPressed(0)) {
               LayoutPainter.update();
               if(LayoutPainter.itemCount == 1 && (LayoutPainter.optionChanged || LayoutPainter.confirmed)) {
                  LayoutPainter.highlightIndex = (byte)((MainCanvas.languageNames.length >> 1) + LayoutPainter.optionValues[0]);
                  LayoutPainter.animating = false;
               }

               if(LayoutPainter.confirmed) {
                  chosen = 1;
               }
            } else {
               chosen = 1;
            }
         } else {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(6);
         }

         if(chosen != 0) {
            if(LayoutPainter.itemCount == 1) {
               MainCanvas.languageIndex = languageItems[LayoutPainter.optionValues[0]][0];
            } else {
               MainCanvas.languageIndex = languageItems[LayoutPainter.selectedIndex][0];
            }

            Storage.loadTexts(MainCanvas.languageFiles[MainCanvas.languageIndex], 0, MainCanvas.texts);
            Storage.sync("MGCCSYS", 0);
            fillPlaceholders();
            MainCanvas.setState(6);
         }

         updateBackground();
         return;
      }
      case 8:
         if(!MainCanvas.isKeyPressed((byte)6, true) && !MainCanvas.isSoftKeyPressed(1)) {
            LayoutPainter.update();
            if(LayoutPainter.confirmed && currentTargets[LayoutPainter.selectedIndex] != -1) {
               extrasSelection = LayoutPainter.selectedIndex;
               MainCanvas.setState(currentTargets[LayoutPainter.selectedIndex]);
            }
         } else {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         updateBackground();
         return;
      case 9:
         // entering the direction sequence by touch or keys unlocks the second page
         if(!cheatUnlocked) {
            // Touch zones: top strip gives 0, bottom strip 1, left side 2 and right side 3,
            // matching key codes 0 to 3. A matching input advances the progress; a wrong one does
            // nothing.
            if((MainCanvas.isPointerIn(80, 0, 240, 60, true, false) && cheatSequence[cheatProgress] == 0 || MainCanvas.isPointerIn(80, 180, 240, 240, true, false) && cheatSequence[cheatProgress] == 1 || MainCanvas.isPointerIn(0, 60, 80, 180, true, false) && cheatSequence[cheatProgress] == 2 || MainCanvas.isPointerIn(240, 60, 320, 180, true, false) && cheatSequence[cheatProgress] == 3) && cheatProgress < cheatSequence.length) {
               ++cheatProgress;
            }

            if((MainCanvas.isKeyPressed((byte)0, false) && cheatSequence[cheatProgress] == 0 || MainCanvas.isKeyPressed((byte)1, false) && cheatSequence[cheatProgress] == 1 || MainCanvas.isKeyPressed((byte)2, false) && cheatSequence[cheatProgress] == 2 || MainCanvas.isKeyPressed((byte)3, false) && cheatSequence[cheatProgress] == 3) && cheatProgress < cheatSequence.length) {
               ++cheatProgress;
            }

            if(cheatProgress == cheatSequence.length) {
               cheatUnlocked = true;
            }
         }

         if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(8);
         }

         // After unlocking, confirming on the first page turns to the second page, and confirming
         // again returns to extras.
         if(cheatUnlocked && (MainCanvas.isKeyPressed((byte)5, true) || MainCanvas.isKeyPressed((byte)4, true) || MainCanvas.isKeyPressed((byte)15, true) || MainCanvas.isPointerIn(0, 0, 320, 240 - MainCanvas.softKeyBarHeight, true, false) || MainCanvas.isSoftKeyPressed(0))) {
            if(pageIndex == 0) {
               SoundPlayer.playEffect((byte)1);
               ++pageIndex;
            } else {
               SoundPlayer.playEffect((byte)0);
               MainCanvas.setState(8);
            }
         }

         updateBackground();
         return;
      case 10:
         if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(8);
         }

         if(MainCanvas.isKeyPressed((byte)5, true) || MainCanvas.isKeyPressed((byte)4, true) || MainCanvas.isKeyPressed((byte)15, true) || MainCanvas.isPointerIn(0, 0, 320, 240 - MainCanvas.softKeyBarHeight, true, false) || MainCanvas.isSoftKeyPressed(0)) {
            SoundPlayer.playEffect((byte)1);
            // first press reveals the whole page, the next one turns it
            if(textElapsed < Measurer.revealDuration) {
               // Moves the start time 9999 ms back, so the next textElapsed is about 199 units and
               // the page shows fully.
               MainCanvas.textStartTime = MainCanvas.currentTime - 9999L;
            } else if(pageIndex + 1 < pageCount) {
               ++pageIndex;
               textWrapped = false;
               MainCanvas.textStartTime = MainCanvas.currentTime;
            } else {
               // Confirming past the last page returns to the screen that opened the help.
               MainCanvas.setState(MainCanvas.previousState);
            }
         }

         // Keys 2 or 14 go back a page and keys 3 or 16 go forward, each restarting the reveal and
         // forcing a rewrap.
         if(MainCanvas.isKeyPressed((byte)2, true) || MainCanvas.isKeyPressed((byte)14, true)) {
            SoundPlayer.playEffect((byte)1);
            if(pageIndex > 0) {
               --pageIndex;
               textWrapped = false;
               MainCanvas.textStartTime = MainCanvas.currentTime;
            }
         }

         if(MainCanvas.isKeyPressed((byte)3, true) || MainCanvas.isKeyPressed((byte)16, true)) {
            SoundPlayer.playEffect((byte)1);
            if(pageIndex + 1 < pageCount) {
               ++pageIndex;
               textWrapped = false;
               MainCanvas.textStartTime = MainCanvas.currentTime;
            }
         }

         if(!textWrapped) {
            String[] lines = new String[helpPages[pageIndex].length];

            for(int i = 0; i < helpPages[pageIndex].length; ++i) {
               lines[i] = MainCanvas.texts[helpPages[pageIndex][i]];
            }

            Measurer.wrappedText = Measurer.wrap(lines, 300, 2);
            textWrapped = true;
         }

         // Converts ms into 50 ms units. Example: 1000 ms after the page appeared gives 20.
         textElapsed = (int)Math.min(9999L, (MainCanvas.currentTime - MainCanvas.textStartTime) / 50L);
         updateBackground();
         return;
      case 11:
         // While the pointer is held in the upper 210 pixels, the page follows the drag distance
         // from where the touch started.
         if(MainCanvas.isPointerIn(0, 0, 320, 210, false, true)) {
            dragging = true;
            pageScroll = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0];
         } else {
            // a drag beyond a third of the screen turns the page
            if(dragging) {
               // On release, a drag past 106 pixels, about a third of the width, turns the page.
               // The scroll is rebased so the new page continues from where the drag left it.
               // Example: -150 turns to the next page and leaves pageScroll at 170.
               if(pageScroll < -106) {
                  achievementPage = (achievementPage + 7 + 1) % 7;
                  pageScroll += 320;
               } else if(pageScroll > 106) {
                  achievementPage = (achievementPage + 7 - 1) % 7;
                  pageScroll = -(320 - pageScroll);
               }
            }

            dragging = false;
            // Halves the remaining shift each frame toward zero. Example: 170 gives 84, 41, 20, 9,
            // 4, 1, 0. Negative values mirror this, since Java integer division rounds toward
            // zero.
            if(pageScroll < 0) {
               pageScroll -= pageScroll / 2 - 1;
            }

            if(pageScroll > 0) {
               pageScroll -= pageScroll / 2 + 1;
            }
         }

         if(!dragging) {
            if(!MainCanvas.isKeyPressed((byte)2, true) && !MainCanvas.isKeyPressed((byte)14, true)) {
               if(!MainCanvas.isKeyPressed((byte)3, true) && !MainCanvas.isKeyPressed((byte)16, true)) {
                  if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
                     SoundPlayer.playEffect((byte)2);
                     MainCanvas.setState(MainCanvas.previousState);
                  }
               } else {
                  SoundPlayer.playEffect((byte)1);
                  // Key paging jumps a full width and lets the easing slide the new page in. Keys
                  // 2 or 14 go to the previous page and keys 3 or 16 to the next.
                  achievementPage = (achievementPage + 7 + 1) % 7;
                  pageScroll = 320;
               }
            } else {
               SoundPlayer.playEffect((byte)1);
               achievementPage = (achievementPage + 7 - 1) % 7;
               pageScroll = -320;
            }
         }

         updateBackground();
         return;
      case 12:
         if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         LayoutPainter.update();
         if(LayoutPainter.confirmed) {
            if(LayoutPainter.selectedIndex == 0) {
               // Confirming yes on the exit question only sets exitRequested. No is the same as
               // backing out to the main menu.
               MainCanvas.exitRequested = true;
            } else if(LayoutPainter.selectedIndex == 1) {
               MainCanvas.setState(5);
            }
         }

         updateBackground();
         return;
      case 13:
         if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         LayoutPainter.update();
         if(LayoutPainter.confirmed) {
            if(LayoutPainter.selectedIndex == 0) {
               // On state 13, row 0 leaves the front end for state 51. Row 1 opens the yes/no
               // question of state 14.
               MainCanvas.setState(51);
            } else if(LayoutPainter.selectedIndex == 1) {
               MainCanvas.setState(14);
            }
         }

         updateBackground();
         return;
      case 14:
         if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         LayoutPainter.update();
         if(LayoutPainter.confirmed) {
            if(LayoutPainter.selectedIndex == 0) {
               // Yes starts character selection again; no returns to state 13.
               MainCanvas.setState(15);
            } else if(LayoutPainter.selectedIndex == 1) {
               MainCanvas.setState(13);
            }
         }

         updateBackground();
         return;
      case 15:
         if(MainCanvas.touchEnabled) {
            int swipe = -1;
            // A touch drag of more than 160 pixels while idle swipes: left shows the next
            // character and right the previous one. Resetting pointerStartX and clearing the
            // pointer flags makes one drag trigger at most one swipe.
            if(MainCanvas.isPointerDown(false, true) && transition == -1) {
               int delta;
               if((delta = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0]) < -160) {
                  swipe = 0;
                  MainCanvas.pointerStartX[0] = MainCanvas.pointerX[0];
               } else if(delta > 160) {
                  swipe = 1;
                  MainCanvas.pointerStartX[0] = MainCanvas.pointerX[0];
               }
            }

            if(swipe == 0) {
               MainCanvas.pointerFlags[0] = 0;
               SoundPlayer.playEffect((byte)1);
               transition = 1;
               resetSlidePositions();
               // Wraps from the fourth character back to the first. The previous-character case
               // wraps the other way.
               nextCharacterIndex = characterIndex < 3 ? characterIndex + 1 : 0;
               loadNextCharacter();
            } else if(swipe == 1) {
               MainCanvas.pointerFlags[0] = 0;
               SoundPlayer.playEffect((byte)1);
               transition = 0;
               resetSlidePositions();
               nextCharacterIndex = characterIndex > 0 ? characterIndex - 1 : 3;
               loadNextCharacter();
            }
         }

         if(!MainCanvas.isKeyPressed((byte)6, true) && !MainCanvas.isSoftKeyPressed(1)) {
            // Confirm, left and right are only accepted while no transition runs. Left and right
            // also respond to taps on the arrow zones at the bottom.
            if(!MainCanvas.isKeyPressed((byte)5, true) && !MainCanvas.isKeyPressed((byte)15, true) && !MainCanvas.isKeyPressed((byte)4, true) && !MainCanvas.isSoftKeyPressed(0) || transition != -1) {
               if(!MainCanvas.isKeyPressed((byte)2, true) && !MainCanvas.isKeyPressed((byte)14, true) && !MainCanvas.isPointerIn(80, 210, 140, 240, false, true) || transition != -1) {
                  if((MainCanvas.isKeyPressed((byte)3, true) || MainCanvas.isKeyPressed((byte)16, true) || MainCanvas.isPointerIn(180, 210, 240, 240, false, true)) && transition == -1) {
                     SoundPlayer.playEffect((byte)1);
                     transition = 1;
                     resetSlidePositions();
                     nextCharacterIndex = characterIndex < 3 ? characterIndex + 1 : 0;
                     loadNextCharacter();
                  }
               } else {
                  SoundPlayer.playEffect((byte)1);
                  transition = 0;
                  resetSlidePositions();
                  nextCharacterIndex = characterIndex > 0 ? characterIndex - 1 : 3;
                  loadNextCharacter();
               }
            } else {
               SoundPlayer.playEffect((byte)0);
               // Arabic skips name entry and keeps the character's name
               if(MGCC.ms_zLanguage.equals("ar")) {
                  SoundPlayer.playEffect((byte)0);
                  // Starts a new game with progress 0 for the chosen character and saves the
                  // player before leaving for state 51.
                  playerName = draftName = characterNames[characterIndex];
                  Settings.progress = 0;
                  Settings.character = characterIndex;
                  Storage.sync("MGCCPLY", 0);
                  MainCanvas.setState(51);
                  MainCanvas.typedChar = '\0';
               } else {
                  // Slides the screen out first. Transition 4 then opens name entry once
                  // slideOffset reaches 320.
                  transition = 4;
                  draftName = characterNames[characterIndex];
               }
            }
         } else {
            SoundPlayer.playEffect((byte)2);
            MainCanvas.setState(5);
         }

         switch(transition) {
         case 0:
            // Halves the remaining swipe each frame: 320 gives 159, 79, 39, 19, 9, 4, 1, 0. Each
            // drawn x is its start x shifted by the remainder. With transition 0 the current
            // portrait moves from 80 to 400 while the next one moves from -240 to 80.
            if(swipeOffset > 0) {
               swipeOffset -= (swipeOffset >> 1) + 1;
               portraitX[1] = portraitX[0] - swipeOffset;
               nextPortraitX[1] = nextPortraitX[0] - swipeOffset;
               bannerX[1] = bannerX[0] - swipeOffset;
               nextBannerX[1] = nextBannerX[0] - swipeOffset;
               nameX[1] = nameX[0] - swipeOffset;
               nextNameX[1] = nextNameX[0] - swipeOffset;
               break states;
            }

            // At the end of a swipe the next character becomes the current one and all positions
            // are centred again. Clearing the next pictures and calling System.gc lets the old
            // pictures' memory be reclaimed.
            resetSlidePositions();
            transition = -1;
            characterIndex = nextCharacterIndex;
            portrait = nextPortrait;
            banner = nextBanner;
            nextPortrait = null;
            nextBanner = null;
            System.gc();
            break states;
         case 1:
            if(swipeOffset > 0) {
               swipeOffset -= (swipeOffset >> 1) + 1;
               portraitX[1] = portraitX[0] + swipeOffset;
               nextPortraitX[1] = nextPortraitX[0] + swipeOffset;
               bannerX[1] = bannerX[0] + swipeOffset;
               nextBannerX[1] = nextBannerX[0] + swipeOffset;
               nameX[1] = nameX[0] + swipeOffset;
               nextNameX[1] = nextNameX[0] + swipeOffset;
               break states;
            }

            resetSlidePositions();
            transition = -1;
            characterIndex = nextCharacterIndex;
            portrait = nextPortrait;
            banner = nextBanner;
            nextPortrait = null;
            nextBanner = null;
            System.gc();
            break states;
         case 2:
            if(slideOffset > 0) {
               slideOffset -= (slideOffset >> 1) + 1;
               break states;
            }

            slideOffset = 0;
            transition = -1;
            break states;
         case 3:
            if(slideOffset > 0) {
               slideOffset -= (slideOffset >> 1) + 1;
               break states;
            }

            slideOffset = 0;
            transition = -1;
            break;
         case 4:
            // Slides out 80 pixels per frame, so four frames from 0 to 320, then opens name entry.
            if(slideOffset < 320) {
               slideOffset += 80;
               break states;
            }

            slideOffset = 320;
            MainCanvas.setState(16);
            break states;
         default:
            break;
         }
         return;
      case 16:
         // Input is handled only while the name box is not sliding in or out.
         if(nameEntryTransition != 5 && nameEntryTransition != 6) {
            // Confirm accepts key 5 or soft key 0, plus key 4 on phones without a QWERTY keyboard.
            // An empty name is not accepted.
            if(!MainCanvas.isKeyPressed((byte)5, true) && (MainCanvas.hasQwerty || !MainCanvas.isKeyPressed((byte)4, true)) && !MainCanvas.isSoftKeyPressed(0)) {
               // Deleting a letter uses key 2 (only without QWERTY) or keys 8 and 9. It blanks the
               // last slot.
               if(!MainCanvas.hasQwerty && MainCanvas.isKeyPressed((byte)2, true) || MainCanvas.isKeyPressed((byte)8, true) || MainCanvas.isKeyPressed((byte)9, true)) {
                  SoundPlayer.playEffect((byte)2);
                  if(nameLength > 0) {
                     nameChars[nameLength - 1] = ' ';
                     --nameLength;
                     MainCanvas.typedChar = '\0';
                  }
               } else if(MainCanvas.isKeyPressed((byte)6, true) || MainCanvas.isSoftKeyPressed(1)) {
                  // When the character pictures failed to load there is no selection screen to
                  // return to, so back goes to the main menu.
                  if(imageLoadFailed) {
                     MainCanvas.setState(5);
                  } else {
                     nameEntryTransition = 6;
                  }

                  MainCanvas.typedChar = '\0';
               }
            } else {
               SoundPlayer.playEffect((byte)0);
               if(nameLength > 0) {
                  // The stored name is all 10 slots, so a shorter name keeps its trailing spaces.
                  playerName = String.valueOf(nameChars);
                  Settings.progress = 0;
                  Settings.character = characterIndex;
                  Storage.sync("MGCCPLY", 0);
                  MainCanvas.setState(51);
                  MainCanvas.typedChar = '\0';
               }
            }

            if(MainCanvas.hasQwerty) {
               // A typed character goes upper-case into the next slot. With 10 letters already
               // typed it overwrites the last slot.
               if(MainCanvas.typedChar > '\0') {
                  if(nameLength < 10) {
                     ++nameLength;
                  }

                  char letter = new StringBuffer().append("").append(MainCanvas.typedChar).toString().toUpperCase().charAt(0);
                  nameChars[nameLength - 1] = letter;
                  lastKeyTime = System.currentTimeMillis();
                  MainCanvas.typedChar = '\0';
                  return;
               }
               break;
            }

            // multi-tap on the number keys 2 to 9
            int key = -1;
            if(MainCanvas.isKeyPressed((byte)12, true)) {
               key = 0;
            } else if(MainCanvas.isKeyPressed((byte)13, true)) {
               key = 1;
            } else if(MainCanvas.isKeyPressed((byte)14, true)) {
               key = 2;
            } else if(MainCanvas.isKeyPressed((byte)15, true)) {
               key = 3;
            } else if(MainCanvas.isKeyPressed((byte)16, true)) {
               key = 4;
            } else if(MainCanvas.isKeyPressed((byte)17, true)) {
               key = 5;
            } else if(MainCanvas.isKeyPressed((byte)18, true)) {
               key = 6;
            } else if(MainCanvas.isKeyPressed((byte)19, true)) {
               key = 7;
            }

            // A different key, or the same key after more than 1000 ms, opens a new slot at letter
            // 0. A quick repeat cycles the letter in the same slot. Example: three quick presses
            // of key code 12 give A, B and then C in one slot, and a fourth wraps back to A. When
            // 10 slots are full, new letters overwrite the last one.
            if(key != -1) {
               if(key != lastKeyIndex) {
                  letterIndex = 0;
                  lastKeyIndex = key;
                  if(nameLength < 10) {
                     ++nameLength;
                  }
               } else {
                  if((keyInterval = System.currentTimeMillis() - lastKeyTime) <= 1000L) {
                     ++letterIndex;
                  } else {
                     letterIndex = 0;
                     if(nameLength < 10) {
                        ++nameLength;
                     }
                  }

                  if(letterIndex >= keyLetters[key].length()) {
                     letterIndex = 0;
                  }
               }

               String letters = keyLetters[key];
               nameChars[nameLength - 1] = letters.charAt(letterIndex);

               for(int i = 0; i < key; ++i) {
                  keyLetters[i].length();
               }

               lastKeyTime = System.currentTimeMillis();
            }
            break;
         }

         switch(nameEntryTransition) {
         case 5:
            if(slideOffset > 0) {
               // Slides in by a quarter of the remaining distance plus one each frame. Example:
               // 320 gives 239, 179 and so on down to 0.
               slideOffset -= (slideOffset >> 2) + 1;
               break states;
            }

            slideOffset = 0;
            nameEntryTransition = -1;
            break states;
         case 6:
            if(slideOffset < 320) {
               slideOffset += 80;
               break states;
            }

            // Returns to character selection. enterState sees previousState 16 there and slides
            // the same character back in.
            MainCanvas.setState(15);
            nameEntryTransition = -1;
            break;
         default:
            break;
         }
         return;
      default:
         break;
      }
   }

   // Bounces the two falling letters of the intro; true once both have settled.
   private static boolean updateLetters() {
      // Each letter moves through phases: it falls 20 per update to y 90, then makes three ever
      // smaller bounces. Example: the first bounce height 26 shrinks to 12, 5, 2, 0, lifting the
      // letter to 87, 80, 77 and 75 before it falls again with growing steps. The result is true
      // only once both letters are in the last phase and resting at 90.
      boolean settled = false;

      for(int i = 0; i < letterPhase.length; ++i) {
         switch(letterPhase[i]) {
         case 0:
            if(letterY[i] < 90) {
               letterY[i] += dropSpeed;
               break;
            }

            letterY[i] = 90;
            letterPhase[i] = 1;
            SoundPlayer.playEffect((byte)0);
            break;
         case 1:
            if(letterBounce[i] > 0) {
               letterBounce[i] -= (letterBounce[i] >> 1) + 1;
               letterY[i] = 75 + letterBounce[i];
               break;
            }

            letterPhase[i] = 2;
            break;
         case 2:
            if(letterY[i] < 90) {
               letterBounce[i] += (letterBounce[i] >> 1) + 1;
               letterY[i] += letterBounce[i];
               break;
            }

            letterY[i] = 90;
            letterPhase[i] = 3;
            break;
         case 3:
            if(letterBounce[i] > 0) {
               letterBounce[i] -= (letterBounce[i] >> 1) + 1;
               letterY[i] = 85 + letterBounce[i];
               break;
            }

            letterPhase[i] = 4;
            break;
         case 4:
            if(letterY[i] < 90) {
               letterBounce[i] += (letterBounce[i] >> 1) + 1;
               letterY[i] += letterBounce[i];
               break;
            }

            letterY[i] = 90;
            letterPhase[i] = 5;
            break;
         case 5:
            if(letterBounce[i] > 0) {
               letterBounce[i] -= (letterBounce[i] >> 2) + 1;
               letterY[i] = 87 + letterBounce[i];
               break;
            }

            letterPhase[i] = 6;
            break;
         case 6:
            if(letterY[i] < 90) {
               letterBounce[i] += (letterBounce[i] >> 1) + 2;
               letterY[i] += letterBounce[i];
            } else {
               letterY[i] = 90;
            }

            if(letterY[0] == 90 && letterY[1] == 90 && letterPhase[0] == 6 && letterPhase[1] == 6) {
               settled = true;
            }
            break;
         default:
            break;
         }
      }

      return settled;
   }

   /**
    * Loads the next character's portrait and banner before a swipe animates. A failed load is
    * ignored, and whichever field was not assigned keeps its previous value, which is null after
    * each completed swipe.
    */
   private static void loadNextCharacter() {
      String path = portraitPaths[nextCharacterIndex];
      try {
         nextPortrait = Picture.load(path);
         nextBanner = Picture.load(bannerPaths[nextCharacterIndex]);
         return;
      } catch (IOException e) {
         return;
      }
   }

   // Start and end positions for the slide in the current direction.
   private static void resetSlidePositions() {
      // Transition 0 moves the current character from the centre off to the right while the next
      // one comes from the left. Transition 1 is the mirror image. Both restart swipeOffset at
      // 320.
      if(transition == 0) {
         nameX[0] = 560;
         nameX[1] = 240;
         portraitX[0] = 400;
         portraitX[1] = 80;
         bannerX[0] = 480;
         bannerX[1] = 160;
         nextNameX[0] = 240;
         nextNameX[1] = -80;
         nextPortraitX[0] = 80;
         nextPortraitX[1] = -240;
         nextBannerX[0] = 160;
         nextBannerX[1] = -160;
         swipeOffset = 320;
         return;
      }

      if(transition == 1) {
         nameX[0] = -80;
         nameX[1] = 240;
         portraitX[0] = -240;
         portraitX[1] = 80;
         bannerX[0] = -160;
         bannerX[1] = 160;
         nextNameX[0] = 240;
         nextNameX[1] = 560;
         nextPortraitX[0] = 80;
         nextPortraitX[1] = 400;
         nextBannerX[0] = 160;
         nextBannerX[1] = 480;
         swipeOffset = 320;
         return;
      }

      // With no swipe only the drawn positions are centred. The start positions are set to -1.
      nameX[0] = -1;
      nameX[1] = 240;
      portraitX[0] = -1;
      portraitX[1] = 80;
      bannerX[0] = -1;
      bannerX[1] = 160;
   }

   private static void drawFlyers(Actions g) {
      g.setClip(0, 0, 320, 240);
      // The riser is drawn with animSprites[3]. The flyer steps flyerFrame by 2 per draw through
      // the frame table and is mirrored by its direction value.
      if(riserPos != null && riserActive) {
         ImageBank.drawSprite(ImageBank.animSprites[3], riserPos[0], riserPos[1], 0);
      }

      if(flyerPos != null && flyerActive) {
         flyerFrame += 2;
         ImageBank.drawSprite(ImageBank.animSprites[flyerFrames[flyerFrame % flyerFrames.length]], flyerPos[0], flyerPos[1], flyerDirection);
      }
   }

   /**
    * Raises skyBlend by 5 per call up to 255, so a full fade from 0 takes 51 draws.
    */
   private static void fadeInSky() {
      if(skyBlend < 255) {
         skyBlend = skyBlend > 255 ? 255 : skyBlend + 5;
         return;
      }

      skyBlend = 255;
   }

   public static void drawBackground(Actions g, byte style, int color, boolean unused) {
      switch(style) {
      case 0:
         // In states 103 to 112 the sky is clipped to the area between Rect's top and bottom
         // margins.
         if(MainCanvas.state > 102 && MainCanvas.state < 114) {
            g.setClip(0, Rect.topMargin, 320, 240 - (Rect.bottomMargin + Rect.topMargin));
         }

         // With color -1 the fill fades between the last two sky phases. Otherwise it fades from
         // the previous phase colour to the given colour, and the fade only advances after state
         // 4.
         if(color == -1) {
            fadeInSky();
            g.setBlendedColor(skyColors[previousSkyIndex], skyColors[skyIndex], skyBlend);
         } else {
            if(MainCanvas.state > 4) {
               fadeInSky();
            }

            g.setBlendedColor(skyColors[previousSkyIndex], color, skyBlend);
         }

         g.fillRect(0, 0, 320, 240);
         if(MainCanvas.state < 15) {
            ImageBank.drawSprite(ImageBank.cloudSprites[0], nearCloudX, nearCloudY, 0);
            ImageBank.drawSprite(ImageBank.cloudSprites[1], farCloudX, farCloudY, 0);
            return;
         }
         break;
      case 1:
         // Fills the strip above image 60 with a flat colour when the image is shorter than the
         // 240-pixel screen, then draws the image at the bottom centre.
         if(ImageBank.images[60].getHeight() < 240) {
            g.setColor(-5112580);
            g.fillRect(0, 0, 320, 240 - ImageBank.images[60].getHeight());
         }

         g.drawImage(ImageBank.images[60], 160, 240, 33);
         break;
      default:
         break;
      }
   }

   // Puts the goal numbers into the "X" of the achievement texts.
   static void fillPlaceholders() {
      // Runs after each language load. It resets the achievement paging and writes the goal
      // numbers into the freshly loaded texts. The guard on text 123 skips the work when the "X"
      // marks are already gone. Every text it edits must contain an "X", or substring fails.
      achievementPage = 0;
      pageScroll = 0;
      dragging = false;
      if(MainCanvas.texts[123].indexOf("X") != -1) {
         for(int i = 0; i < 3; ++i) {
            int mark = MainCanvas.texts[i + 123].indexOf("X");
            String head = MainCanvas.texts[i + 123].substring(0, mark);
            String tail = MainCanvas.texts[i + 123].substring(mark + 1, MainCanvas.texts[i + 123].length());
            // Replaces the first "X" with the value. Example: "Reach X points" with value 50
            // becomes "Reach 50 points".
            MainCanvas.texts[i + 123] = new StringBuffer().append(head).append(achievementScores[i]).append(tail).toString();
         }

         for(int i = 4; i < 6; ++i) {
            int mark = MainCanvas.texts[i + 123].indexOf("X");
            String head = MainCanvas.texts[i + 123].substring(0, mark);
            String tail = MainCanvas.texts[i + 123].substring(mark + 1, MainCanvas.texts[i + 123].length());
            // Texts 127 and 128 take the second and third achievementCounts values.
            MainCanvas.texts[i + 123] = new StringBuffer().append(head).append(achievementCounts[i - 3]).append(tail).toString();
         }

         for(int i = 7; i < 9; ++i) {
            int mark = MainCanvas.texts[i + 123].indexOf("X");
            String head = MainCanvas.texts[i + 123].substring(0, mark);
            String tail = MainCanvas.texts[i + 123].substring(mark + 1, MainCanvas.texts[i + 123].length());
            MainCanvas.texts[i + 123] = new StringBuffer().append(head).append(achievementCombos[i - 7]).append(tail).toString();
         }

         int mark = MainCanvas.texts[133].indexOf("X");
         String head = MainCanvas.texts[133].substring(0, mark);
         String tail = MainCanvas.texts[133].substring(mark + 1, MainCanvas.texts[133].length());
         MainCanvas.texts[133] = new StringBuffer().append(head).append(5).append(tail).toString();

         for(int i = 15; i < 18; ++i) {
            int pointsMark = MainCanvas.texts[i + 123].indexOf("X");
            String pointsHead = MainCanvas.texts[i + 123].substring(0, pointsMark);
            String pointsTail = MainCanvas.texts[i + 123].substring(pointsMark + 1, MainCanvas.texts[i + 123].length());
            MainCanvas.texts[i + 123] = new StringBuffer().append(pointsHead).append(achievementPointTexts[i - 15]).append(pointsTail).toString();
         }

         for(int i = 0; i < 21; ++i) {
            // An achievement needs wrapped drawing when either of its two texts, at 102 plus index
            // and 123 plus index, is wider than 214 pixels.
            achievementWraps[i] = Measurer.stringWidth(0, MainCanvas.texts[i + 123]) > 214 || Measurer.stringWidth(0, MainCanvas.texts[i + 102]) > 214;
         }
      }
   }

   static void drawAchievements(Actions g) {
      int titleY;
      // The title is drawn only when half the font height still fits above y 17.
      if((titleY = 17 - (Measurer.fontHeights[0] >> 1)) > 0) {
         Measurer.drawString(g, 2, MainCanvas.texts[14], 160, titleY, 17, MainCanvas.textColor);
      }

      // While the page is shifted, the neighbour on the exposed side is drawn 320 pixels away so
      // the gap is filled. Example: pageScroll 100 draws the previous page at -220.
      drawAchievementPage(g, achievementPage, pageScroll);
      if(pageScroll > 0) {
         drawAchievementPage(g, (achievementPage + 7 - 1) % 7, pageScroll - 320);
      } else if(pageScroll < 0) {
         drawAchievementPage(g, (achievementPage + 7 + 1) % 7, pageScroll + 320);
      }

      Measurer.drawString(g, 2, new StringBuffer().append(achievementPage + 1).append("/").append(7).toString(), 160, 225, 3, MainCanvas.textColor);
      // The page arrows blink, drawn in 3 of every 4 frames, on both sides of the "n/7" label.
      if((MainCanvas.frameCount & 3) > 0) {
         int labelWidth = Measurer.stringWidth(2, new StringBuffer().append(achievementPage + 1).append("/").append(7).toString());
         g.setColor(-48128);
         g.fillTriangle(160 - (labelWidth >> 1) - 13 - 10, 225, 160 - (labelWidth >> 1) - 13, 215, 160 - (labelWidth >> 1) - 13, 235);
         g.fillTriangle(160 + (labelWidth >> 1) + 13, 215, 160 + (labelWidth >> 1) + 13 + 10, 225, 160 + (labelWidth >> 1) + 13, 235);
      }
   }

   // Three achievements per page, shifted horizontally by offsetX.
   private static void drawAchievementPage(Actions g, int page, int offsetX) {
      // Draws three achievements of one page in rows 57 pixels apart from y 35, shifted by
      // offsetX.
      int first = page * 3;
      int y = 35;

      for(int i = 0; i < 3; ++i) {
         if(first < achievementsUnlocked.length) {
            g.setColor(-870169566);
            g.fillRoundRect(offsetX + 20, y, 280, 50, 20, 20);
            g.setAlpha(255);
            // The medal image holds five equal frames side by side. Clipping to one frame width
            // and shifting the image left by medalWidth times medal shows frame medal - 1.
            // Example: medal 3 shows the third frame, and a locked achievement (4) shows the
            // fourth.
            int medalWidth = ImageBank.frameSizes[48][0] / 5;
            short medalHeight = ImageBank.frameSizes[48][1];
            byte medal = !achievementsUnlocked[first + i] ? (byte)4 : achievementMedals[first + i];
            g.setClip(offsetX + 280 - medalWidth, y + 25 - (medalHeight >> 1), medalWidth, medalHeight);
            g.drawImage(ImageBank.images[48], offsetX + 280 - medalWidth * medal, y + 25 - (medalHeight >> 1), 0);
            g.setClip(0, 0, 320, 240);
            // Long texts are drawn as wrapped lines centred on the row. Otherwise the two texts
            // sit on two fixed lines at y + 16 and y + 32.
            if(achievementWraps[first + i]) {
               Measurer.drawLines(g, 0, new String[]{MainCanvas.texts[first + 102 + i], MainCanvas.texts[first + 123 + i]}, offsetX + 40, y + 25, 214, Measurer.lineSpacings[0], 20, 2, MainCanvas.textColor, true);
            } else {
               Measurer.drawString(g, 0, MainCanvas.texts[first + 102 + i], offsetX + 40, y + 16, 6, MainCanvas.textColor);
               Measurer.drawString(g, 0, MainCanvas.texts[first + 123 + i], offsetX + 40, y + 32, 6, MainCanvas.textColor);
            }

            y += 57;
         }
      }
   }
}
