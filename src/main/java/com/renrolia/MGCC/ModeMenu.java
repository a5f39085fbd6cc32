/*
 * Runs the game's front-end screens as one state machine keyed on Main.ms_iState: a timed opening
 * image, language and sound prompts, an animated splash, option menus, paged text screens, a paged
 * goals list, yes/no prompts, character choice and name entry. InitMenuState prepares a state when
 * it is entered, loading images through LoadMenuImages and building option tables through
 * InitMenu. Run is called each frame to read keys and touches, advance animations and request the
 * next state, and Draw paints what Run left behind. All state lives in static fields shared by
 * these calls, so a state's init must run before its Run and Draw, which read the arrays and
 * positions it creates. updateBackGround, called from most Run branches, advances the color cycle,
 * clouds, cow and pig that DrawMenuBackGround and DrawCowPig paint.
 */
package com.renrolia.MGCC;

import java.io.IOException;

import ixtatec.microedition.lcdui.Graphics;
import ixtatec.microedition.lcdui.Image;

public class ModeMenu {

    public static int CHEAT_NUMPRESSES = 10;
    /**
     * Each value is the input expected at that step in state 9: 0 the top-middle touch region or
     * input 0, 1 the bottom-middle region or input 1, 2 the left region or input 2, 3 the right
     * region or input 3. Twelve matches in order set ms_bCheatMode.
     */
    public static int[] CHEAT_KEYSEQUENCE = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};

    /**
     * correct presses when entering the cheat code
     */
    public static int ms_iCheatCorrectPresses = 0;

    public static int DELETE_NUMPRESSES = 10;

    public static int ms_iDeleteCorrectPresses = 0;

    /**
     * True once the cheat sequence has been entered in the credits screen
     */
    public static boolean ms_bCheatMode = false;

    /**
     * Slide phase of the name-entry panel: COMING while it slides in, RETURN while it slides out
     * toward state 15, and -1 once settled, which is the only phase in which Run reads name input.
     */
    private static int ms_iNameState;
    /**
     * Seed for the name buffer, set from CHAR_NAMES when a character is confirmed; entering state
     * 16 copies it into ms_chInsertName and uses its length as the starting cursor, so it must not
     * be longer than INSERT_LETTERS.
     */
    public static String ms_sDefaultName;
    /**
     * Fixed length of the name buffer; the cursor is capped at this value, so typing past it keeps
     * overwriting the last slot.
     */
    public static final int INSERT_LETTERS = 10;
    /**
     * Name being typed, padded with spaces; a space marks an empty slot both when the name is
     * drawn and when a letter is deleted.
     */
    public static char[] ms_chInsertName;
    /**
     * Empty until a name is committed; the main menu uses emptiness to choose between character
     * selection and the continue/new prompt.
     */
    public static String ms_sName = "";
    /**
     * Created only on touch devices when state 16 starts; Run feeds it touch presses and releases
     * and applies one buffered character per frame.
     */
    private static VirtualKeyBoard ms_vVirtualKeyboard;
    /**
     * Count of letters entered, 0..INSERT_LETTERS; the newest letter sits at index ms_iInsertIndex
     * - 1.
     */
    private static int ms_iInsertIndex = 0;

    // multi-tap text input state
    private static long ms_lCycleStartTime;
    /**
     * Milliseconds since the last letter was written; a repeat of the same keypad key within 1000
     * ms cycles that letter instead of adding a new one.
     */
    private static long ms_lTimeSinceStart;
    /**
     * Keypad group of the last multi-tap press, or -1 when the next press must start a new letter,
     * as after a delete.
     */
    private static int ms_iKeyMajor = -1;
    /**
     * Position within keys[ms_iKeyMajor] of the letter now shown; it wraps to 0 past the group
     * length.
     */
    private static int ms_iKeyMinor = 0;
    /**
     * Font used for the blinking last letter in the name box.
     */
    private static final int INSERT_FONT = 1;

    /**
     * Letter groups for the eight keypad inputs 12..19 read in state 16, in that order; the group
     * index also becomes ms_iKeyMajor.
     */
    private static final String[] keys = {
        "ABC",
        "DEF",
        "GHI",
        "JKL",
        "MNO",
        "PQRS",
        "TUV",
        "WXYZ",};

    /**
     * Selector values for DrawMenuBackGround: CLOUDS paints the blended color cycle with stars and
     * clouds, CHAR_SELECTION paints graphic 60 over a flat fill.
     */
    public static final byte CLOUDS = 0;
    public static final byte CHAR_SELECTION = 1;

    /**
     * True once the text of the current help page has been split into lines.
     */
    public static boolean fraseRepartida;
    public static byte lines = 0;
    public static int numLevelsOnScreen = 0;
    public static int cursorYChanged = 0;
    public static int levelY;

    /**
     * Title text id per menu state, indexed by Main.ms_iState for states 0..16, with -1 where a
     * state has no title; InitMenu passes the entry to Menu.InitTextMenu as a short.
     */
    static final byte[] MENU_TITLE = new byte[]{
        -1,
        -1,
        -1,
        4,
        -1,
        -1,
        23,
        -1,
        15,
        -1,
        -1,
        14,
        3,
        -1,
        75,
        -1,
        76
    };

    /**
     * Entry i holds i, so the option or sub-option picked in the language menu maps straight to a
     * language index in Run.
     */
    static final short[][] LANGUAGE_TEXTID = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}};
    static final short[][] MAINMENU_TEXTID = new short[][]{{13}, {23}, {15}, {49}};
    /**
     * Parallel to MAINMENU_TEXTID: the state requested by each main menu option; Run never reads
     * the first entry, because option 0 goes to state 15 or 13 depending on ms_sName.
     */
    static final short[] MAINMENU_NEXTST = {101, 6, 8, 12};
    static final short[][] INFO_TEXTID = new short[][]{{14}, {17}, {16}};
    /**
     * Parallel to INFO_TEXTID: the state opened by each info option.
     */
    static final short[] INFO_NEXTST = {11, 10, 9};

    /** Titles in the option menu. */
    static final short[] OPTIONS_TITLES = {24, 20, 25};

    static final short[][] OPTIONS_TEXTID = new short[][]{{8, 9}, {8, 9}, {25}};
    /**
     * -1 means the option only changes its sub-options in place; the third option opens the
     * language menu, state 7.
     */
    static final short[] OPTIONS_NEXTST = {-1, -1, 7};

    /**
     * Two-option prompts; Run acts on option 0 and option 1 separately in states 12, 13 and 14.
     */
    static final short[][] MENUQUIT_NO_YES_TEXTID = new short[][]{{6}, {7}};
    static final short[][] MENUGAME_CONTINUE_NEW_TEXTID = new short[][]{{73}, {74}};

    /**
     * Option table actually shown, rebuilt by InitMenu per state; for the language menu it is
     * either one option holding every language as sub-options or one option per language.
     */
    static short[][] ms_iDinamicMenuTxt;
    /**
     * Parallel next-state table read by Run in states 5, 6 and 8 through Menu.ms_iMarkedOption, so
     * it needs one entry per visible option.
     */
    static short[] ms_iDinamicMenuNewSt;
    static int ms_iNextState;


    /**
     * Texts in the help screen when in non-touch games. Each subarray is a
     * page; its first text is the page title.
     */
    static final short[][] HELP_NONTOUCH_TEXTID = {
        {
            33, 0, 34, 35
        },
        {
            33, 0, 36, 40
        },
        {
            39, 0, 41, 42
        },
        {
            39, 0, 43
        }
    };

    /**
     * Texts in the help screen when in touch games. Each subarray is a page;
     * its first text is the page title.
     */
    static final short[][] HELP_TOUCH_TEXTID
            = {
                {
                    33, 0, 37, 38
                },
                {
                    39, 0, 45, 46
                },
                {
                    39, 0, 47
                },
                {
                    39, 0, 48
                }
            };

    /**
     * Page table picked on entering state 10 from Main.TOUCHSCREEN_SUPPORTED; each page's ids are
     * resolved through Main.ms_vText before the page is split into lines.
     */
    private static short[][] ms_iDinamicHelpId;

    /**
     * Current page, shared by state 9 (pages 0 and 1) and state 10 (0..ms_iHelpNumPages-1).
     */
    private static int ms_iHelpPage = 0;
    private static int ms_iHelpNumPages = 0;
    /**
     * Reveal counter for DrawFontInRectangle: elapsed milliseconds since Main.ms_lChronoInit
     * divided by 50, capped at 9999; for example 1.5 s in gives 30.
     */
    private static int ms_iHelpFrame;


    public static final int ACHI_HITS_50 = 0;
    public static final int ACHI_HITS_100 = 1;
    public static final int ACHI_HITS_500 = 2;
    public static final int ACHI_NUMHOLES_1 = 3;
    public static final int ACHI_NUMHOLES_10 = 4;
    public static final int ACHI_NUMHOLES_50 = 5;
    public static final int ACHI_HOLE_INONE = 6;
    public static final int ACHI_HIT5ZOMBIES = 7;
    public static final int ACHI_HIT5COMPIES = 8;
    public static final int ACHI_HIT5NATIVES = 9;
    public static final int ACHI_WINCHALLENGE_1 = 10;
    public static final int ACHI_WINCHALLENGE_5 = 11;
    public static final int ACHI_TNMT_1 = 12;
    public static final int ACHI_TNMT_2 = 13;
    public static final int ACHI_TNMT_3 = 14;
    public static final int ACHI_TNMT_4 = 15;
    public static final int ACHI_GET_BATA = 16;
    public static final int ACHI_GET_PALA = 17;
    public static final int ACHI_GET_CRAN = 18;
    public static final int ACHI_GET_MASK = 19;
    public static final int ACHI_MAGNATUS = 20;
    public static final int ACHI_SEEPIGGY = 21;
    public static final int ACHI_SEEDELOR = 22;
    public static final int ACHI_SEEOVNIS = 23;
    /**
     * Length of the unlock flags; DrawAchievPage stops at this count and FormatAchievements reads
     * texts 102+i and 123+i for each i below it.
     */
    public static final int NUM_ACHIEVEMENTS = 21;

    /**
     * Unlock flag per goal; a set flag swaps the locked icon id 4 for the goal's entry in
     * ACHIEVEMENT_CUP.
     */
    public static boolean[] ms_bAchievements = new boolean[NUM_ACHIEVEMENTS];

    /**
     * if the achiv needs 2 lines to be explained. It's initialized when
     * choosing language (inside FormatAchievements)
     */
    public static boolean[] ms_bAchievExpl2Lines = new boolean[NUM_ACHIEVEMENTS];


    public static final int ACHIVID_HIT50 = 0;
    public static final int ACHIVID_HIT100 = 1;
    public static final int ACHIVID_HIT500 = 2;
    public static final int ACHIVID_HOLE1 = 3;
    public static final int ACHIVID_HOLE20 = 4;
    public static final int ACHIVID_HOLE50 = 5;
    public static final int ACHIVID_HOLEINONE = 6;
    public static final int ACHIVID_HITZOMBIE = 7;
    public static final int ACHIVID_HITWORM = 8;
    public static final int ACHIVID_CHALL1 = 9;
    public static final int ACHIVID_CHALL5 = 10;
    public static final int ACHIVID_TOURNAMENT1 = 11;
    public static final int ACHIVID_TOURNAMENT2 = 12;
    public static final int ACHIVID_TOURNAMENT3 = 13;
    public static final int ACHIVID_TOURNAMENT4 = 14;
    public static final int ACHIVID_MONEY10K = 15;
    public static final int ACHIVID_MONEY25K = 16;
    public static final int ACHIVID_MONEY50K = 17;
    public static final int ACHIVID_SEEUFO = 18;
    public static final int ACHIVID_SEEDELOREAN = 19;
    public static final int ACHIVID_SEEPIG = 20;



    /**
     * Icon id 1..3 per goal, used when unlocked; DrawAchievPage turns the id into a frame of the
     * icon sheet.
     */
    public static final byte[] ACHIEVEMENT_CUP = new byte[]{
        3, 2, 1, 3, 2, 1, 2, 2, 2, 3, 2, 3, 2, 2, 1, 3, 2, 1, 3, 2, 1
    };
    /**
     * Goals per page; DrawAchievPage stacks the boxes 70 px apart starting at ACHIV_Y.
     */
    public static final int NUM_ACHIVS_PER_PAGE = 2;
    /**
     * Eleven pages of two cover indices 0..20; the last page holds one.
     */
    public static final int ACHIV_PAGES = 11;

    /**
     * Spliced by FormatAchievements into texts 123..125 in place of their X.
     */
    public static final short[] ACH_HITS_NEEDED = new short[]{50, 100, 500};
    /**
     * FormatAchievements splices only elements 1 and 2, into texts 127 and 128.
     */
    public static final short[] ACH_HOLES_NEEDED = new short[]{1, 20, 50};
    public static final int[] ACH_MONEY_NEEDED = {
        10000, 25000, 50000
    };
    /**
     * Spliced into texts 130 and 131.
     */
    public static final short[] ACH_STUN_NEEDED = new short[]{5, 5};
    /**
     * Spliced into text 133.
     */
    public static final short ACH_CHALLENGES = 5;
    /**
     * Money values as preformatted strings, spliced into texts 138..140.
     */
    public static final String[] ACH_GETMONEY = {
        "10.000",
        "25.000",
        "50.000"
    };
    /**
     * True while a drag is in progress on the goals screen; the page change is decided on the
     * frame the drag ends.
     */
    public static boolean ms_bMsgBoxTouched;
    /**
     * Current goals page, 0..ACHIV_PAGES-1, wrapped in both directions.
     */
    public static int ms_iMsgBoxPage;
    /**
     * Horizontal offset of the current goals page in pixels; a nonzero value eases back to 0 while
     * the neighbouring page is drawn 176 px beside it.
     */
    public static int ms_iMsgBoxDisX;
    public static int ms_iMsgBoxIncX;

    /**
     * Set when the current character's body image fails to load on entering state 15; the flow
     * then goes straight to name entry, and back from name entry returns to the main menu.
     */
    public static boolean ms_iOnePlayer;
    /**
     * Mutable: entering state 15 rewrites all four entries depending on MGCC.ms_zLanguage.
     */
    public static String[] CHAR_NAMES = new String[]{ "MS.MIDLET", "PALE.SIS", "TRONAK", "PACO JONES"};
    /**
     * Parallel to CHAR_NAMES, drawn after text 2 on the age bar.
     */
    public static final String[] CHAR_AGES = new String[]{"36", "7-7", "14", "256"};
    /**
     * Resource names for the body images, loaded per character with Image.createImage rather than
     * through GfxManager's loader; DETAIL_PATH below is the matching detail set.
     */
    public static final String[] CHAR_PATH = new String[]{
        GfxManager.GFX_FILENAME[61],
        GfxManager.GFX_FILENAME[62],
        GfxManager.GFX_FILENAME[63],
        GfxManager.GFX_FILENAME[64]
    };
    public static final String[] DETAIL_PATH = new String[]{
        GfxManager.GFX_FILENAME[65],
        GfxManager.GFX_FILENAME[66],
        GfxManager.GFX_FILENAME[67],
        GfxManager.GFX_FILENAME[68]
    };
    /**
     * Images of the shown character and, during a slide, of the incoming one; updatePosCharacters
     * promotes the incoming pair when the slide ends and clears the incoming references.
     */
    private static Image ms_CurrentCharImage, ms_CurrentDetailImage;
    private static Image ms_NewCharImage, ms_NewDetailImage;
    /**
     * Each array holds [0], the x an element ends at, and [1], the x drawn this frame;
     * resetCharacterData seeds both and updatePosCharacters moves [1] toward [0].
     */
    private static int[] ms_iPosNameAge1 = new int[2],
            ms_iPosChar1 = new int[2],
            ms_iPosCharDet1 = new int[2],
            ms_iPosCharDet2 = new int[2],
            ms_iPosNameAge2 = new int[2],
            ms_iPosChar2 = new int[2];

    /**
     * ms_iModPosX shifts the whole panel right by that many pixels for entry and exit slides, 176
     * being one screen width.
     */
    private static int ms_iPosYCharactersBody, ms_iModPosX;
    public static final byte TOTAL_CHARACTERS = 4;
    /**
     * Height of the arrow blocks under the character panel; half of it is their width.
     */
    private static final int TRIANGLE_SIZE = 14;
    /**
     * ms_iMovePoinsCharacter counts down from 176 to 0 during a character slide and also drives
     * the color blend in Draw; ms_iNewSelect is the incoming character's index.
     */
    private static int ms_iSelectPlayerIndex, ms_iNewSelect, ms_iStateCharacter, ms_iMovePoinsCharacter;
    /**
     * Character panel phases: LEFT and RIGHT slide between characters, LEFT_RETURN and
     * RIGHT_COMMING slide the panel in, NONE accepts input, BYE slides it out before name entry;
     * COMING and RETURN belong to ms_iNameState.
     */
    public static final int
            //ROLES
            P_WOMAN = 0,
            P_SISTERS = 1,
            P_BARBARIAN = 2,
            P_ASTRONAUT = 3,
            P_SISTER_FLOAT = 4,
            //STATES
            NONE = -1,
            LEFT = 0,
            RIGHT = 1,
            LEFT_RETURN = 2,
            RIGHT_COMMING = 3,
            //NAME SELECTION
            BYE = 4,
            COMING = 5,
            RETURN = 6;

    //BACKGROUND
    public static final int COLOR_BLUE_BG = -7604740;
    public static final int COLOR_YELOW_BG = -1621;
    public static final int COLOR_ORANGE_BG = -34528;
    public static final int COLOR_PINK_BG = -300381;
    public static final int COLOR_NIGHT_BG = -14862520;
    /**
     * Background color cycle; only the first eight entries are reached, because updateBackGround
     * wraps the index to 0 when it would land on the final -1 entry.
     */
    public static int[] COLORS_MENU = new int[]{
        COLOR_BLUE_BG,
        COLOR_YELOW_BG,
        COLOR_ORANGE_BG,
        COLOR_PINK_BG,
        COLOR_NIGHT_BG,
        COLOR_PINK_BG,
        COLOR_ORANGE_BG,
        COLOR_YELOW_BG,
        -1
    };
    /**
     * How long each color lasts in ms_lTimeMenu units, parallel to the first eight COLORS_MENU
     * entries; at 2 units per Run frame, 1200 lasts 600 frames.
     */
    private static final long[] CHANGE_INTERVAL = new long[]{
        1200,
        600,
        600,
        600,
        2400,
        300,
        300,
        300
    };
    /**
     * Counter toward the current color's interval, reset to 0 at each color change.
     */
    public static long ms_lTimeMenu;
    /**
     * Ends of the background blend: drawing fades from ms_iLastColor to ms_iCurrentColor.
     */
    public static int ms_iCurrentColor = 0, ms_iLastColor = 0;
    /**
     * Blend weight 0..255, reset to 0 at each color change and raised by 5 per background draw.
     */
    public static int ms_iColorCurrentBG;

    //COLOR MENU
    public static final int COLOR_MARC = -14799045;
    public static final int COLOR_GREEN_CHAR = -13914841;

    /**
     * Two colors per character, indexed by character: [0] paints the sun, the name and age bars
     * and the arrow blocks, [1] the panel fill and the arrow triangles.
     */
    public static final int[][] COLORS_CHARACTERS = new int[][]{
        {-1798954, -603665},
        {-4859338, -1311821},
        {-19456, -262400},
        {-15969183, -9002069}
    };

    //SPLASH BACKGROUND
    /** Pos X of full clouds (-half of width at start position) */
    private static int ms_iPosXCloudB = -(GfxManager.GetImageWidth(54) >> 1);
    /** Pos Y of full clouds (OFFSET SPRITE_DATA) */
    private static int ms_iPosYCloudB = GfxManager.SPRITE_DATA[43][4];
    /** Pos X of semi clouds (-half of width at start position. OFFSET SPRITE_DATA)*/
    private static int ms_iPosXCloudS = -(GfxManager.SPRITE_DATA[42][3] >> 1);
    /** Pos Y of semi clouds */
    private static int ms_iPosYCloudS = 206 - (GfxManager.SPRITE_DATA[42][4] >> 2) * 3;
    /**
     * Splash step; Run advances it and DrawSplash adds layers at each threshold. STATE_7 is never
     * assigned: STATE_6 goes straight to STATE_8, whose value 8 still passes every >= STATE_7
     * test.
     */
    private static byte ms_bSateSplash;
    private static final byte   STATE_1 = 0,
                                STATE_2 = 1,
                                STATE_3 = 2,
                                STATE_4 = 3,
                                STATE_5 = 4,
                                STATE_6 = 5,
                                STATE_7 = 6,
                                STATE_8 = 8; 
    /**
     * Frame counter for the timed splash steps 4, 5 and 6, reset to 0 at each step change.
     */
    private static int ms_CounterChangeState;
    /**
     * Baseline y of the splash: the balls land on it and the title, cup and cow are placed
     * relative to it.
     */
    private static final int REFERENCE_POS_Y_SPLASH = 78;
    /**
     * Current y of the title graphic 57, eased up from below the screen.
     */
    private static int ms_iPosYBaseTitle;
    /**
     * Remaining distances of the title and cup eases, plus the cup's current x.
     */
    private static int ms_iMovePointsBaseTitle, ms_iPosXCup, ms_iMovePointsCup;
    /**
     * Per-ball y for the two splash balls; ms_iMovePointsBall holds each ball's speed and
     * ms_iStateBall its bounce phase.
     */
    private static int[] ms_iPosYBall;
    private static int[] ms_iMovePointsBall;
    private static byte[] ms_iStateBall;
    /**
     * Bounce phases of a splash ball; each UP phase peaks lower than the one before and DOWN_4 is
     * the final resting phase.
     */
    public static final byte DOWN = 0,
                             UP = 1,
                             DOWN_2 = 2,
                             UP_2 = 3,
                             DOWN_3 = 4,
                             UP_3 = 5,
                             DOWN_4 = 6;
    private static int ms_iCurrentCow_Y;

    /**
     * Set by inizializateSplash: ms_iSpeedStandard is a right-shift in the splash eases,
     * ms_iSpeedBall the pixels per frame of the first fall, ms_iSpeedTitle and ms_iSpeedTempus
     * frame waits for steps 4 to 6, ms_iSpeedCow pixels per cow rise step.
     */
    public static int ms_iSpeedStandard;
    public static int ms_iSpeedBall;
    private static int ms_iSpeedTitle;
    private static int ms_iSpeedCow;
    private static int ms_iSpeedTempus;

    /**
     * Created on first use by RunCowPig; [0] is x and [1] is y, the same for ms_iPosPig.
     */
    private static int[] ms_iPosCow = null;
    private static int[] ms_iPosPig = null;
    /**
     * Advanced by 2 on every draw of the pig and reduced modulo ANIM_PIG.length when read.
     */
    private static int ms_iFramePig;
    /**
     * Sprite transform for the pig, toggled between 0 and 2 on each appearance; 0 moves it left
     * and 2 moves it right.
     */
    private static int ms_iTransPig = 0;
    private static boolean ms_isCowActive = false;
    private static boolean ms_isPigActive = false;
    /** text ids of the sound menu options */
    static final short[][] INIT_SOUNDMENU_TEXTID = {
        {
            6
        },
        {
            7
        }
    };
    /** Duration of the splash (after load) */
    private static long DURATION_SPLASH = 20000;
    /**
     * Start times in milliseconds: state 1 waits 3000 ms from initialLogoTime and state 4 waits
     * DURATION_SPLASH from initialSplashTime.
     */
    static long initialLogoTime;
    static long initialSplashTime;
    public static int msg = 0;
    public static final short[][] MSGS = new short[][]{
        {0}, //MSG_HUNT
    };
    public static String[][] msgHuntTemp = new String[6][3];
    public static int numLines = 0;
    static final int SOUNDCHANGE_DELAY = 500;

    /**
     * Ultima opcion elegida en el menu principal y en el menu de informacion
     */
    static int ms_iLastMainMenuOption, ms_iLastInfoMenuOption;

    /**
     * Recopilacion de metodos que inicializan los atributos de cada estado al
     * comienzo de los mismos 
     *
     * @param _iNewState estado en el que se va a entrar
     */
    static void InitMenuState(int _iNewState) {
        // Arriving from a state of 51 or above with sound on restarts music track 0.
        if (Main.ms_iPrevState >= 51 && SndManager.ms_bSound) {
            SndManager.StopMusic();
            SndManager.PlayMusic((byte) 0, true, 0);
        }
        // Entering from a state below 5 or from 51 and above reloads images; LoadMenuImages
        // switches on Main.ms_iState, so the new state is stored first. Moves between menu states
        // 5..50 keep the images already loaded.
        if (Main.ms_iPrevState < 5 || Main.ms_iPrevState >= 51) {

            Main.ms_iState = _iNewState;
            LoadMenuImages();

        }

        switch (_iNewState) {
            case 1:       
                    // Run also starts this timer itself if it is still 0 when graphic 0 first
                    // appears.
                    initialLogoTime = System.currentTimeMillis();
                    Main.ms_iStateFrames = 0;                
                break;
            case 2: {
                // Language count: ms_vTextLanguageMenu holds two strings per language. The 181 px
                // test below matches InitMenu's, so both agree on single-option mode.
                int iNumItems = Main.ms_vTextLanguageMenu.length >>1;
                InitMenu(LANGUAGE_TEXTID, null);
                // Moves the mark one step forward with wraparound. InitMenu marked
                // Main.ms_iLanguage, so a language of -1 becomes row 0: with 8 options, (8 - 1 +
                // 1) % 8 = 0; a language of 7 also gives (8 + 7 + 1) % 8 = 0. In single-option
                // mode the result is always 0.
                Menu.ms_iMarkedOption = (byte) ((Menu.ms_iNumOptions + Menu.ms_iMarkedOption + 1) % Menu.ms_iNumOptions);
                // When the list scrolls, the window moves down one row once the mark reaches its
                // last visible row, but not past the last full window; a mark of 0 resets it to
                // the top.
                if ((Menu.ms_iMaxVisibleItems < Menu.ms_iNumOptions)) {
                    if (Menu.ms_iMarkedOption == 0){
                        Menu.ms_iFirstVisibleItem = 0;
                    }else{
                        if ((Menu.ms_iMarkedOption - Menu.ms_iFirstVisibleItem >= (Menu.ms_iMaxVisibleItems - 1)) && Menu.ms_iFirstVisibleItem < Menu.ms_iNumOptions - Menu.ms_iMaxVisibleItems){
                            Menu.ms_iFirstVisibleItem++;
                        }
                    }
                }
                // Single-option mode: the title becomes entry N of the language text table, N
                // being the language count, in place of the title InitMenu derived from the stored
                // language, and sub-option 0 is marked.
                if (iNumItems * GfxManager.ms_Grafico[59].getHeightHalf() > 181)
                {
                    Menu.ms_iTitleTxtID = (short) (Main.ms_vTextLanguageMenu.length >>1);
                    Menu.ms_iSubOption[0] = 0;
                }
                break;
            }
            case 3:
                // Two-option prompt built from INIT_SOUNDMENU_TEXTID with title 4 and option 1
                // marked initially; Run treats option 0 as sound on.
                Menu.InitTextMenu(Main.ms_vText, INIT_SOUNDMENU_TEXTID, null, (short) 4, (short) 88, (short) 103, 1, INIT_SOUNDMENU_TEXTID.length, 3, 2, 1, -1, -1);
                break;
            case 4:
                // Resets the splash animation; effects are loaded only when sound is already on,
                // and turning sound on later in the options menu loads them there.
                inizializateSplash();
                if (SndManager.ms_bSound) {                   
                    SndManager.LoadFX((byte) 0);
                    SndManager.LoadFX((byte) 1);
                    SndManager.LoadFX((byte) 2);
                    SndManager.LoadFX((byte) 6);
                    SndManager.LoadFX((byte) 8);
                    SndManager.LoadFX((byte) 7);                       
                    SndManager.StopMusic();
                    SndManager.PlayMusic((byte) 0, true, 0);
                }
                // The timer starts after the effects are loaded, so their loading time does not
                // eat into DURATION_SPLASH.
                initialSplashTime = System.currentTimeMillis();
                break;
            case 5:
                Main.ms_isResetSoftkeys = true;
                InitMenu(MAINMENU_TEXTID, MAINMENU_NEXTST);
                break;
            case 6:
                InitMenu(OPTIONS_TEXTID, OPTIONS_NEXTST);
                break;
            case 7:
                InitMenu(LANGUAGE_TEXTID, null);
                break;
            case 8:
                InitMenu(INFO_TEXTID, INFO_NEXTST);
                break;
            case 9:
                // State 9 always opens on page 0.
                ms_iHelpPage = 0;
                break;
            case 10: {
                ms_iHelpPage = 0;
                // The reveal clock for state 10 starts now; Run derives ms_iHelpFrame from it.
                Main.ms_lChronoInit = Main.ms_lCurrentTime;

                ms_iDinamicHelpId = Main.TOUCHSCREEN_SUPPORTED ? HELP_TOUCH_TEXTID : HELP_NONTOUCH_TEXTID;
                ms_iHelpNumPages = ms_iDinamicHelpId.length;

                // Only the first page is split here, so Draw has lines on the first frame; later
                // pages are split in Run whenever fraseRepartida is cleared.
                String[] zArray = new String[ms_iDinamicHelpId[ms_iHelpPage].length];
                for (int i = 0; i < ms_iDinamicHelpId[ms_iHelpPage].length; i++) {
                    zArray[i] = Main.ms_vText[ms_iDinamicHelpId[ms_iHelpPage][i]];
                }
                FntManager.ms_iDrawRectFontLines = FntManager.SplitString(zArray, 165, 0);
                fraseRepartida = true;
                break;
            }
            case 12:
                InitMenu(MENUQUIT_NO_YES_TEXTID, null);
                break;
            case 13:
                InitMenu(MENUGAME_CONTINUE_NEW_TEXTID, null);
                break;
            case 14:
                InitMenu(MENUQUIT_NO_YES_TEXTID, null);
                break;
            case 15:
                // Names are reset on every entry, so a language change made between visits takes
                // effect.
                if ("ar".equals(MGCC.ms_zLanguage)) {
                    CHAR_NAMES[0] = "\u0633\u064a\u062f\u0629 \u062c\u0645\u064a\u0644\u0629";
                    CHAR_NAMES[1] = "\u0641\u0631\u062d\u0629 \u0648\u0645\u0631\u062d\u0629";
                    CHAR_NAMES[2] = "\u0627\u0644\u0628\u0631\u0628\u0631\u064a";
                    CHAR_NAMES[3] = "\u0627\u0644\u0641\u0636\u0627\u0626\u064a";
                } else {
                    CHAR_NAMES[0] = "MS.MIDLET";
                    CHAR_NAMES[1] = "PALE.SIS";
                    CHAR_NAMES[2] = "TRONAK";
                    CHAR_NAMES[3] = "PACO JONES";
                }
                // Coming back from name entry keeps the current character and slides in with
                // LEFT_RETURN; any other entry restarts at character 0 with RIGHT_COMMING. Both
                // start 176 px to the right.
                if (Main.ms_iPrevState == 16) {
                    ms_iStateCharacter = LEFT_RETURN;
                    ms_iModPosX = 176;
                    
                } else {
                    ms_iSelectPlayerIndex = 0;
                    ms_iStateCharacter = RIGHT_COMMING;
                    ms_iModPosX = 176;
                    
                }
                // With the incoming index equal to the current one and the full 176 distance,
                // Draw's blend weight starts at 0 and shows the current character's own colors.
                ms_iNewSelect = ms_iSelectPlayerIndex;
                ms_iMovePoinsCharacter = 176;
                ms_iPosYCharactersBody = 206 - GfxManager.SPRITE_DATA[6][4];
                // If the body image cannot be loaded, the one-player flow takes over: the default
                // name is set and name entry is requested at once.
                ms_iOnePlayer = false;
                try {                   
                    ms_CurrentCharImage = Image.createImage(CHAR_PATH[ms_iSelectPlayerIndex]);
                }catch(IOException ex){
                    ms_iOnePlayer = true;
                    ms_sDefaultName = CHAR_NAMES[ms_iSelectPlayerIndex];
                    Main.RequestStateChange(16);                    
                }
                try {                    
                    ms_CurrentDetailImage = Image.createImage(DETAIL_PATH[ms_iSelectPlayerIndex]);
                }catch(IOException ex){                    
                }
                // Positions are seeded only when the panel will be shown; the phase here is
                // LEFT_RETURN or RIGHT_COMMING, so resetCharacterData takes its default branch.
                if (!ms_iOnePlayer) resetCharacterData();
                break;
            case 16:
                // Name panel starts 176 px to the right and slides in; Run ignores name input
                // until COMING ends.
                ms_iNameState = COMING;
                ms_iModPosX = 176;
                // The buffer is space-filled first, so unused slots read as empty, then prefilled
                // with the default name; a six-letter name fills slots 0..5 and puts the cursor at
                // 6.
                ms_chInsertName = new char[INSERT_LETTERS];
                for (int i = 0; i < ms_chInsertName.length; i++) {
                    ms_chInsertName[i] = ' ';
                }
                for (int i = 0; i < ms_sDefaultName.length(); i++) {
                    ms_chInsertName[i] = ms_sDefaultName.charAt(i);
                }
                ms_iInsertIndex = ms_sDefaultName.length();
                // Clears any character captured before entry so it is not typed into the name.
                Main.ms_iKeyChar_Map = '\0';                
                if (Main.TOUCHSCREEN_SUPPORTED) {
                    ms_vVirtualKeyboard = new VirtualKeyBoard(2, 34, 14, 16, 3);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Init Splash
     */
    private static void inizializateSplash(){
                    // Starts at step 1 with the title just below the screen (206 plus half its
                    // height) and 78 px to travel, the cup fully off the left edge with 117 plus
                    // half its width to travel, and the balls at y 0 and -51 so the second lands
                    // later.
                    ms_bSateSplash = STATE_1;              
                    ms_iPosYBaseTitle = 206 + (GfxManager.GetImageHeight(57) >> 1);
                    ms_iMovePointsBaseTitle = REFERENCE_POS_Y_SPLASH;
                    ms_iPosXCup = -(GfxManager.GetImageWidth(50) >> 1)-1;
                    ms_iMovePointsCup = 117 + (GfxManager.GetImageWidth(50) >> 1);
                    ms_iPosYBall = new int[2];
                    ms_iPosYBall[0] = 0;
                    ms_iPosYBall[1] = -51;
                    ms_iStateBall = new byte[2];
                    ms_iStateBall[0] = DOWN;
                    ms_iStateBall[1] = ms_iStateBall[0];
                    ms_iMovePointsBall = new int[2];
                    // Cow starts one full cow height below its resting y (computed in Run's
                    // STATE_8), and Run raises it from there.
                    ms_iCurrentCow_Y = REFERENCE_POS_Y_SPLASH - GfxManager.GetImageHeight(50) + (GfxManager.GetImageHeight(58) >> 1);
                    
                    ms_iSpeedStandard = 3;
                    ms_iSpeedBall = 12;
                    ms_iSpeedTitle = 3;
                    ms_iSpeedTempus = 15;
                    ms_iSpeedCow = 2;
                    
                    // Both balls start their first rise at speed 17; updateBall shows the trace.
                    ms_iMovePointsBall[0] = 17;
                    ms_iMovePointsBall[1] = ms_iMovePointsBall[0];
    }
    
    /**
     * Inicializa un menu a partir de los valores que se pasen como argumentos
     *
     * @param _iTextID {short[][]} Array de opciones de texto.
     * @param _iNewSt {short[]}    Indices de los nuevos estados del juego al escoger la opcion correspondiente
     */
    static void InitMenu(short[][] _iTextID, short[] _iNewSt) {        
        // Switches on Main.ms_iState rather than on the table passed in, so the state must already
        // be the menu being opened. For states 2 and 7 the argument is ignored and the table is
        // built from the language file list.
        int iNumItems = _iTextID.length;
        switch (Main.ms_iState) {
            case 2:
            case 7:

                iNumItems = (Main.ms_vTextLanguageMenu.length >>1); //  number of items of the languages menu= number of texts/numStringsEachLanguage 
                    // Single-option mode when the languages, at half the height of graphic 59
                    // each, exceed 181 px: 8 languages at 25 px give 200, so all of them become
                    // sub-options of one option.
                    if (iNumItems * GfxManager.ms_Grafico[59].getHeightHalf() > 181)
                    // all languages as sub-options of a single option
                    {
                        ms_iDinamicMenuTxt = new short[1][iNumItems];
                        for (int i = 0; i < ms_iDinamicMenuTxt[0].length; i++) {
                            // Row value is the language index itself; the byte cast keeps it
                            // unchanged only below 128.
                            ms_iDinamicMenuTxt[0][i] = (short) (byte) i;
                        }

                    }
                    else
                    // one option per language
                    {
                        ms_iDinamicMenuTxt = new short[iNumItems][1];
                        for (int i = 0; i < ms_iDinamicMenuTxt.length; i++) {
                            ms_iDinamicMenuTxt[i][0] = (short) (byte) i;
                        }

                    }
                // Menu size is the row count, so 1 in single-option mode.
                iNumItems = ms_iDinamicMenuTxt.length;
                Menu.InitTextMenu(Main.ms_vTextLanguageMenu, ms_iDinamicMenuTxt, null, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, 0, iNumItems, 3, 2, 1, -1, -1);
                // In single-option mode the stored language is marked as the sub-option and its
                // own title entry, N plus the language, is shown; otherwise the stored language's
                // row is marked.
                if (Menu.ms_iNumOptions == 1) {
                    Menu.ms_iSubOption[0] = (byte) Main.ms_iLanguage;
                    Menu.ms_iTitleTxtID = (short) (byte) ((Main.ms_vTextLanguageMenu.length >>1) + Main.ms_iLanguage);
                    Menu.ms_bAllowFireChange = true;
                } else {
                    Menu.ms_iMarkedOption = Main.ms_iLanguage;
                    Menu.ms_bAllowFireChange = false;
                }
                break;
            case 5:
                // Copies the four main menu rows one by one, so both tables need at least four
                // entries; the last main option chosen is restored as the mark.
                iNumItems = _iTextID.length;
                ms_iDinamicMenuTxt = new short[iNumItems][];
                ms_iDinamicMenuNewSt = new short[iNumItems];
                iNumItems = 0;
                ms_iDinamicMenuTxt[iNumItems] = _iTextID[0];
                ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[0];
                iNumItems++;
                ms_iDinamicMenuTxt[iNumItems] = _iTextID[1];
                ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[1];
                iNumItems++;
                ms_iDinamicMenuTxt[iNumItems] = _iTextID[2];
                ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[2];
                iNumItems++;
                ms_iDinamicMenuTxt[iNumItems] = _iTextID[3];
                ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[3];
                iNumItems++;
                Menu.InitTextMenu(Main.ms_vText, ms_iDinamicMenuTxt, null, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, ms_iLastMainMenuOption, iNumItems, 3, 2, 1, -1, -1);
                Menu.ms_bAllowFireChange = true;
                break;
            case 6: {
                // Counts the rows first: sound always, vibration when supported, language when
                // more than one language file exists. The same tests fill the rows below, keeping
                // titles, texts and next states aligned row for row.
                iNumItems = 0;
                // sound option
                iNumItems++;
                if (Main.VIBRATION_SUPPORTED) {
                    iNumItems++;
                }
                if (Main.ms_zLanguageTextFile.length > 1) {
                    iNumItems++;
                }


                ms_iDinamicMenuTxt = new short[iNumItems][];
                ms_iDinamicMenuNewSt = new short[iNumItems];
                short[] iDinamicMenuTitles = new short[iNumItems];
                iNumItems = 0;
                iDinamicMenuTitles[iNumItems] = OPTIONS_TITLES[0];
                ms_iDinamicMenuTxt[iNumItems] = _iTextID[0];
                ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[0];
                iNumItems++;

                if (Main.VIBRATION_SUPPORTED) {
                    iDinamicMenuTitles[iNumItems] = OPTIONS_TITLES[1];
                    ms_iDinamicMenuTxt[iNumItems] = _iTextID[1];
                    ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[1];
                    iNumItems++;
                }
                if (Main.ms_zLanguageTextFile.length > 1) {
                    // -1 title: the language row is shown without a title line.
                    iDinamicMenuTitles[iNumItems] = -1;
                    ms_iDinamicMenuTxt[iNumItems] = _iTextID[2];
                    ms_iDinamicMenuNewSt[iNumItems] = _iNewSt[2];
                    iNumItems++;
                }



                Menu.InitTextMenu(Main.ms_vText, ms_iDinamicMenuTxt, iDinamicMenuTitles, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, 0, iNumItems, 3, 2, 1, -1, -1);
                Menu.ms_bAllowFireChange = true;

                // Sub-option 0 means on and 1 means off for sound and vibration, matching Run's ==
                // 0 tests.
                int iOptIndex = 0;
                Menu.SetSubOpcion(iOptIndex, SndManager.ms_bSound ? 0 : 1);

                iOptIndex++;

                if (Main.VIBRATION_SUPPORTED) {
                    Menu.SetSubOpcion(iOptIndex, Main.ms_bVibration ? 0 : 1);
                    iOptIndex++;
                }

                // Returning from the language menu marks the language row, whose index is the
                // count of rows before it, 1 or 2.
                if (Main.ms_iPrevState == 7) {
                    Menu.ms_iMarkedOption = iOptIndex;
                }


                break;
            }
            case 12:
            case 14:
                // Yes/no prompts open with option 1 marked.
                iNumItems = _iTextID.length;
                ms_iDinamicMenuTxt = _iTextID;
                Menu.InitTextMenu(Main.ms_vText, ms_iDinamicMenuTxt, null, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, 1, iNumItems, 3, 2, 1, -1, -1);
                Menu.ms_bAllowFireChange = true;
                break;
            case 13:
                // iNumItems is still the table length set at the top of the method.
                ms_iDinamicMenuTxt = _iTextID;
                if (_iNewSt != null) {
                    ms_iDinamicMenuNewSt = _iNewSt;
                }
                Menu.InitTextMenu(Main.ms_vText, ms_iDinamicMenuTxt, null, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, 0, iNumItems, 3, 2, 1, -1, -1);
                Menu.ms_bAllowFireChange = true;
                break;
            
            default:
                // Remaining states, such as 8, restore the last info option chosen as the mark.
                ms_iDinamicMenuTxt = _iTextID;
                if (_iNewSt != null) {
                    ms_iDinamicMenuNewSt = _iNewSt;
                }

                Menu.InitTextMenu(Main.ms_vText, ms_iDinamicMenuTxt, null, (short) MENU_TITLE[Main.ms_iState], (short) 88, (short) 103, ms_iLastInfoMenuOption, iNumItems, 3, 2, 1, -1, -1);
                Menu.ms_bAllowFireChange = true;

                break;
        }



    }

    /**
     * Dibuja la pantalla del estado de menu actual.
     *
     * @param _g
     */
    public static void Draw(Graphics _g) {
        // Paints the current state from fields set by InitMenuState and Run; the background blend
        // and the pig frame still advance on each draw.
        int iColors;
        switch (Main.ms_iState) {
            case 1:
                // Nothing is drawn until graphic 0 is loaded; then a white full screen with
                // graphic 0 placed at the centre point 88,103.
                if (GfxManager.ms_Grafico[0] != null) {                    
                    _g.setColor(0xffffff);
                    _g.setClip(0, 0, 176, 206);
                    _g.fillRect(0, 0, 176, 206);
                        _g.drawRegion(GfxManager.ms_Grafico[0], 
                                            0, 0,
                                            GfxManager.ms_Grafico[0].getWidth(),
                                            GfxManager.ms_Grafico[0].getHeight(),
                                        0, 88, 103, 3);
                }
                break;
            case 2:
                _g.setClip(0, 0, 176, 206);
                DrawMenuBackGround(_g, CLOUDS, -1, true);                
                Main.DrawNavigationIcons(_g, 6, -1);
                Menu.Draw(_g, true);
                break;
            case 3:
                DrawMenuBackGround(_g, CLOUDS, -1, true);               
                Menu.Draw(_g, true);
                Main.DrawNavigationIcons(_g, 6, -1);
                break;
            case 4:
                    // Skipped while GfxManager shows its loading bar.
                    if (!GfxManager.ms_bLoadingBarActive) {                            
                            DrawMenuBackGround(_g, CLOUDS, -1, true);                          
                            DrawSplash(_g);
                            Main.DrawNavigationIcons(_g, 6, -1);
                            
                        }
                    break;
            case 5:
                if (!GfxManager.ms_bLoadingBarActive) {
                    DrawMenuBackGround(_g, CLOUDS, -1, true);                     
                    Menu.Draw(_g, true);
                    Main.DrawNavigationIcons(_g, 6, -1);
                    DrawCowPig(_g);
                }
                break;
            case 6:
            case 7:
            case 8:               
                DrawMenuBackGround(_g, CLOUDS, -1, true);               
                Menu.Draw(_g, true);
                Main.DrawNavigationIcons(_g, 6, 7);
                DrawCowPig(_g);
                break;
            case 9: {
                DrawMenuBackGround(_g, CLOUDS, -1, true);               
                int iTextH = FntManager.GetHeight(0);
                // Centres the page's lines on y 103: four lines of 12 px start at 103 - 24 = 79.
                int iTextY = 103 - (iTextH * Define.ABOUT_TEXT[ms_iHelpPage].length >> 1);
                for (int i = 0; i < Define.ABOUT_TEXT[ms_iHelpPage].length; i++) {
                    FntManager.DrawFont(_g, 0, Define.ABOUT_TEXT[ms_iHelpPage][i], 88, iTextY, 3, -1);
                    iTextY += iTextH;
                }
                if (ModeMenu.ms_bCheatMode) {
                    // The page counter appears only once the input sequence has unlocked the
                    // second page.
                    FntManager.DrawFont(_g, 0, (ms_iHelpPage + 1) + " / 2", 88, 206 - FntManager.GetHeight(0), 3, -1);
                }
                DrawCowPig(_g);
                Main.DrawNavigationIcons(_g, ms_bCheatMode ? 6 : -1, 7);
                break;
            }
            case 10: {
                // Width of the page counter text, used to place the arrows just beside it.
                int iTxtW = FntManager.StringWidth(0, (ms_iHelpPage +1) + " / " + ms_iHelpNumPages);
                int iTxtH = FntManager.GetHeight(0);
                DrawMenuBackGround(_g, CLOUDS, -1, true);
                // ms_iHelpFrame limits how much of the page is revealed; Run advances it from the
                // clock.
                FntManager.DrawFontInRectangle(_g, 0, Main.ms_vText, ms_iDinamicHelpId[ms_iHelpPage], 88, 103, 169, FntManager.GetHeight(0), 65, 2, ms_iHelpFrame, true);
                fraseRepartida = true; //se reparte la frase al enviar el mensaje en el draw rect.
                FntManager.DrawFont(_g, 0, (ms_iHelpPage + 1) + " / " + ms_iHelpNumPages, 88, 206 - iTxtH, 3, -1);
                // Each arrow shows only when a page exists on that side, and blinks on frame
                // phases 4..6 of every 7.
                if (ms_iHelpPage > 0 && (Main.ms_iFrame % 7) > 3) {
                    _g.setColor(-5647148);
                    _g.fillTriangle(88 - iTxtW - (iTxtH >> 1), 206 - iTxtH, 88 - iTxtW, 206 - iTxtH - (iTxtH >> 1), 88 - iTxtW, 206 - (iTxtH >> 1));
                    _g.setColor(-16777216);
                    _g.drawTriangle(88 - iTxtW - (iTxtH >> 1), 206 - iTxtH, 88 - iTxtW, 206 - iTxtH - (iTxtH >> 1), 88 - iTxtW, 206 - (iTxtH >> 1));
                }
                if (ms_iHelpPage < ms_iHelpNumPages - 1 && (Main.ms_iFrame % 7) > 3) {
                    _g.setColor(-5647148);
                    _g.fillTriangle(88 + iTxtW, 206 - iTxtH - (iTxtH >> 1), 88 + iTxtW + (iTxtH >> 1), 206 - iTxtH, 88 + iTxtW, 206 - (iTxtH >> 1));
                    _g.setColor(-16777216);
                    _g.drawTriangle(88 + iTxtW, 206 - iTxtH - (iTxtH >> 1), 88 + iTxtW + (iTxtH >> 1), 206 - iTxtH, 88 + iTxtW, 206 - (iTxtH >> 1));
                }
                _g.setClip(0, 0, 176, 206);
                Main.DrawNavigationIcons(_g, 6, 7);
                DrawCowPig(_g);
                break;
            }
            case 11:
                DrawMenuBackGround(_g, CLOUDS, -1, true);
                DrawAchievements(_g);
                Main.DrawNavigationIcons(_g, -1, 7);
                DrawCowPig(_g);
                break;
            case 12:
                DrawMenuBackGround(_g, CLOUDS, -1, true);               
                Menu.Draw(_g, true);
                Main.DrawNavigationIcons(_g, 6, 7);
                DrawCowPig(_g);
                break;
            case 13:
                DrawMenuBackGround(_g, CLOUDS, -1, true);             
                Menu.Draw(_g, true);
                Main.DrawNavigationIcons(_g, 6, 7);
                DrawCowPig(_g);
                break;
            case 14:
                DrawMenuBackGround(_g, CLOUDS, -1, true);               
                Menu.Draw(_g, true);
                Main.DrawNavigationIcons(_g, 6, 7);
                DrawCowPig(_g);
                break;
            case 15: {
                
                    DrawMenuBackGround(_g, CHAR_SELECTION, -1, true);
                    FntManager.DrawFont(_g, 1, Main.ms_vText[1], 88, 14, 3, Main.ms_iStateFrames);
                    // Blend weight toward the incoming character's colors, 255 - 255 * points /
                    // 176: points 87 give 255 - 126 = 129, points 0 give 255.
                    int iPercentage = Math.max(0, 255 - ((255 * ms_iMovePoinsCharacter) / 176));
                    int mod = 0;
                    // Only the entry slide from state start shifts the frame and sun; the other
                    // phases move the images alone.
                    if (ms_iStateCharacter == RIGHT_COMMING) {
                        mod = ms_iModPosX;
                    }
                    _g.setColor(COLOR_MARC);
                    _g.fillRect(-mod, 34, 176, 57);
                    if (ms_iMovePoinsCharacter >= 0) {
                        _g.setBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1], COLORS_CHARACTERS[ms_iNewSelect][1], iPercentage);
                    } else {
                        _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1]);
                    }
                    _g.fillRect(2 - mod, 37, 171, 51);

                    if (ms_iMovePoinsCharacter >= 0) {
                        iColors = _g.getBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0], COLORS_CHARACTERS[ms_iNewSelect][0], iPercentage);
                    } else {
                        iColors = COLORS_CHARACTERS[ms_iSelectPlayerIndex][0];
                    }
                    GfxManager.DrawSun(_g, iColors, 88 - mod, 63, 16, 2 - mod, 37, 171, 51);

                    //we have to cut the name detail
                    _g.setClip(-mod, 37, 176, 51);
                    // Clipped to the panel so the detail image, drawn at y 88, the panel's bottom
                    // edge (37 + 51), stays inside it.
                    _g.drawImage(ms_CurrentDetailImage, ms_iPosCharDet1[1] - mod, 88, 33);
                    // The incoming character is drawn only during a LEFT or RIGHT slide.
                    if (ms_iStateCharacter == RIGHT || ms_iStateCharacter == LEFT) {
                        _g.drawImage(ms_NewDetailImage, ms_iPosCharDet2[1], 88, 33);
                    }
                    _g.setClip(0, 0, 176, 206);

                    //DRAW CHARACTERS
                    _g.drawImage(GfxManager.ms_Grafico[43], ms_iPosChar1[1] - ms_iModPosX, ms_iPosYCharactersBody - (GfxManager.ms_Grafico[43].getHeightHalf()), 17);
                    _g.drawImage(ms_CurrentCharImage, ms_iPosChar1[1] - ms_iModPosX, ms_iPosYCharactersBody, 33);
                    if (ms_iStateCharacter == RIGHT || ms_iStateCharacter == LEFT) {
                        _g.drawImage(GfxManager.ms_Grafico[43], ms_iPosChar2[1], ms_iPosYCharactersBody - (GfxManager.ms_Grafico[43].getHeightHalf()), 17);
                        _g.drawImage(ms_NewCharImage, (ms_iPosChar2[1]), ms_iPosYCharactersBody, 33);
                    }
                    _g.setColor(COLOR_MARC);
                    // Name and age bars: a COLOR_MARC frame 3 px larger on each side, then the
                    // blended fill, both shifted by ms_iModPosX.
                    _g.fillRect(85 - ms_iModPosX, 112 - (FntManager.GetHeight(2) >> 1), 91, FntManager.GetHeight(2) + 6);
                    if (ms_iMovePoinsCharacter >= 0) {
                        _g.setBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0], COLORS_CHARACTERS[ms_iNewSelect][0], iPercentage);
                    } else {
                        _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0]);
                    }
                    _g.fillRect(88 - ms_iModPosX, 115 - (FntManager.GetHeight(2) >> 1), 85, FntManager.GetHeight(2));

                    _g.setColor(COLOR_MARC);
                    _g.fillRect(85 - ms_iModPosX, 151 - (FntManager.GetHeight(2) >> 1), 91, FntManager.GetHeight(2) + 6);
                    if (ms_iMovePoinsCharacter >= 0) {
                        _g.setBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0], COLORS_CHARACTERS[ms_iNewSelect][0], iPercentage);
                    } else {
                        _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0]);
                    }
                    _g.fillRect(88 - ms_iModPosX, 154 - (FntManager.GetHeight(2) >> 1), 85, FntManager.GetHeight(2));

                    //NAMES
                    FntManager.DrawFont(_g, 0, CHAR_NAMES[ms_iSelectPlayerIndex], ms_iPosNameAge1[1] - ms_iModPosX, 115, 3, -1);
                    if (ms_iStateCharacter == RIGHT || ms_iStateCharacter == LEFT) {
                        FntManager.DrawFont(_g, 0, CHAR_NAMES[ms_iNewSelect], ms_iPosNameAge2[1], 115, 3, -1);
                    }

                    //AGES
                    FntManager.DrawFont(_g, 0, Main.ms_vText[2] + " " + CHAR_AGES[ms_iSelectPlayerIndex], ms_iPosNameAge1[1] - ms_iModPosX, 154, 3, -1);
                    if (ms_iStateCharacter == RIGHT || ms_iStateCharacter == LEFT) {
                        FntManager.DrawFont(_g, 0, Main.ms_vText[2] + " " + CHAR_AGES[ms_iNewSelect], ms_iPosNameAge2[1], 154, 3, -1);
                    }

                    // Counter is 1-based: character index 2 shows 3/4.
                    FntManager.DrawFont(_g, 1, (ms_iSelectPlayerIndex + 1) + "/" + TOTAL_CHARACTERS, 88, 206 - FntManager.GetHeight(2), 3, -1);
                    
                    //DRAW ARROWS
                    if ((Main.ms_iFrame % 10) < 5) {
                        // Arrow blocks and triangles blink on 5 of every 10 frames; the triangles
                        // sit at x 44..58 and 118..132, over the touch regions 44..77 and 99..132
                        // that Run reads.
                        if (ms_iMovePoinsCharacter >= 0) {
                            _g.setBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0], COLORS_CHARACTERS[ms_iNewSelect][0], iPercentage);
                        } else {
                            _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][0]);
                        }
                        _g.fillRect(58, 206 - FntManager.GetHeight(2) - (TRIANGLE_SIZE >> 1), (TRIANGLE_SIZE >> 1), TRIANGLE_SIZE);
                        _g.fillRect(111, 206 - FntManager.GetHeight(2) - (TRIANGLE_SIZE >> 1), (TRIANGLE_SIZE >> 1), TRIANGLE_SIZE);

                        //DRAW BUTTONS
                        if (ms_iMovePoinsCharacter >= 0) {
                            _g.setBlendedColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1], COLORS_CHARACTERS[ms_iNewSelect][1], iPercentage);
                        } else {
                            _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1]);
                        }
                        _g.fillTriangle(44, 206 - FntManager.GetHeight(2), 58, 206 - FntManager.GetHeight(2) - (TRIANGLE_SIZE >> 1), 58, 206 - FntManager.GetHeight(2) + (TRIANGLE_SIZE >> 1));
                        _g.fillTriangle(132, 206 - FntManager.GetHeight(2), 118, 206 - FntManager.GetHeight(2) - (TRIANGLE_SIZE >> 1), 118, 206 - FntManager.GetHeight(2) + (TRIANGLE_SIZE >> 1));

                    }
                Main.DrawNavigationIcons(_g, 6, 7);
                break;
            }
            case 16: {
                    DrawMenuBackGround(_g, CHAR_SELECTION, -1, true);              
                    FntManager.DrawFont(_g, 1, Main.ms_vText[76], 88, 14, 3, Main.ms_iStateFrames);
                    // Without the virtual keyboard the chosen character's panel is repainted as a
                    // header, still using ms_iSelectPlayerIndex from state 15.
                    if (!Main.TOUCHSCREEN_SUPPORTED || ms_vVirtualKeyboard == null) {
                        _g.setColor(COLOR_MARC);
                        _g.fillRect(0, 34, 176, 57);
                        _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1]);
                        _g.fillRect(2, 37, 171, 51);
                        iColors = COLORS_CHARACTERS[ms_iSelectPlayerIndex][0];
                        GfxManager.DrawSun(_g, iColors, 88, 63, 16, 2, 37, 171, 51);
                        //we have to cut the name detail
                        _g.setClip(0, 37, 176, 51);
                        _g.drawImage(ms_CurrentDetailImage, 88, 88, 33);
                        _g.setClip(0, 0, 176, 206);
                    }


                    int iInsertY = 123;
                    int iInsertTxtY = iInsertY - 25 - 6;


                    int iNameW = 11;
                    // Box for ten 11 px letters centred on 88: 110 px wide, starting at 33 plus
                    // the slide offset.
                    int iNameX = 88 - ((iNameW * INSERT_LETTERS) >> 1) + ms_iModPosX;
                    int iNameBoxW = iNameW * INSERT_LETTERS;

                    _g.setColor(COLOR_MARC);
                    // Outer frame is 3 px larger all round than the inner fill.
                    _g.fillRoundRect(iNameX - 5 - 3, iInsertY - (11 + 1) - 3, iNameBoxW + (10 + 1) + 6, 31, 11, 11);
                    _g.setColor(COLORS_CHARACTERS[ms_iSelectPlayerIndex][1]);
                    _g.fillRoundRect(iNameX - 5, iInsertY - (11 + 1), iNameBoxW + (10 + 1), 25, 11, 11);



                    //INSERT COINCIDE WITH WRITTEN NAME
                    _g.setColor(-16777216);
                    // Draws the letters before the newest one steadily, moving 11 px per letter;
                    // the inner test always holds inside the loop.
                    for (int i = 0; i < ms_iInsertIndex - 1; i++) {
                        FntManager.DrawFont(_g, 1, ms_chInsertName[i] + "", iNameX + 5, iInsertY, 3, -1);
                        if (i < ms_iInsertIndex - 1) {
                            iNameX += iNameW;
                        }
                    }
                    // Finds the last non-space letter in the whole buffer, or an underscore when
                    // the buffer is empty, and blinks it in the slot after the steady letters on
                    // 10 of every 20 frames.
                    String last_leter = "";
                    for (int i = 0; i < ms_chInsertName.length; i++) {
                        if (ms_chInsertName[i] != ' ') last_leter = ms_chInsertName[i] + "";
                    }
                    if (last_leter.equals("")) last_leter = "_";
                    if (ms_iInsertIndex < INSERT_LETTERS + 1) {
                        if ((Main.ms_iFrame % 20) < 10) {
                            FntManager.DrawFont(_g, INSERT_FONT, last_leter, iNameX + 5, iInsertY, 3, -1);
                        }
                    }
                    if (ms_vVirtualKeyboard != null) {
                        // The keyboard slides with the name panel.
                        ms_vVirtualKeyboard.paint(_g, ms_iModPosX);
                    }
                    
                Main.DrawNavigationIcons(_g, 6, 7);
                break;
            }
            default:
                break;
        }

    }

    // Paints the initial splash
    private static void DrawSplash(Graphics g){
        // Layers appear by splash step: balls from step 3, graphic 55 left of the cup from step 6,
        // graphic 53 right of it from step 7, the cow from step 8. Offsets are percentages of the
        // title size, e.g. 42 * 200 / 100 = 84 px left of centre for a 200 px wide title.
        if (ms_bSateSplash >= STATE_3) {
            g.drawImage(GfxManager.ms_Grafico[56], 88 - ((4 * GfxManager.GetImageWidth(57)) / 100), ms_iPosYBall[0], 33);
            g.drawImage(GfxManager.ms_Grafico[56], 88 - ((21 * GfxManager.GetImageWidth(57)) / 100), ms_iPosYBall[1], 33);
        }

        if (ms_bSateSplash >= STATE_6) {
            g.drawImage(GfxManager.ms_Grafico[55], ms_iPosXCup - (GfxManager.GetImageWidth(50) >> 2) - (GfxManager.GetImageWidth(50) >> 3), REFERENCE_POS_Y_SPLASH - GfxManager.GetImageHeight(50), 3);
        }
        // Graphics 53 and 58 are checked for null before drawing; the others are drawn as loaded
        // by LoadMenuImages for state 4.
        if (ms_bSateSplash >= STATE_7 && GfxManager.ms_Grafico[53] != null) {
            g.drawImage(GfxManager.ms_Grafico[53], ms_iPosXCup + (GfxManager.GetImageWidth(50) >> 2) + (GfxManager.GetImageWidth(53) >> 2), REFERENCE_POS_Y_SPLASH - GfxManager.GetImageHeight(50), 3);
        }
        if (ms_bSateSplash >= STATE_8 && GfxManager.ms_Grafico[58] != null) {
            g.drawImage(GfxManager.ms_Grafico[58], 117 - (GfxManager.GetImageWidth(58)>>2) + 2, ms_iCurrentCow_Y + 2, 3);
        }
        // Cup and title are drawn in every step; graphic 51 shows in step 4 only and graphic 52
        // from step 5 on.
        g.drawImage(GfxManager.ms_Grafico[50], ms_iPosXCup, REFERENCE_POS_Y_SPLASH - (GfxManager.GetImageHeight(50) >> 1) + 2, 3);
        g.drawImage(GfxManager.ms_Grafico[57], 88, ms_iPosYBaseTitle, 3);

        if (ms_bSateSplash == STATE_4) {
            g.drawImage(GfxManager.ms_Grafico[51], 88 - ((42 * GfxManager.GetImageWidth(57)) / 100), REFERENCE_POS_Y_SPLASH + ((80 * GfxManager.GetImageHeight(57)) / 100), 3);
        } else if (ms_bSateSplash >= STATE_5) {
            g.drawImage(GfxManager.ms_Grafico[52], 88 - ((32 * GfxManager.GetImageWidth(57)) / 100), REFERENCE_POS_Y_SPLASH + ((70 * GfxManager.GetImageHeight(57)) / 100), 3);
        }
    }
    
    /**
     * Actualiza el ciclo de color del fondo, las nubes y la vaca y el cerdo
     */
    public static void updateBackGround() {
        // The color clock runs only in states 5..100, so the cycle holds still on the earlier
        // screens.
        if ((Main.ms_iState > 4) && (Main.ms_iState < 101)) {   
            ms_lTimeMenu += 2;            
        }
        // At the end of an interval the old color becomes the blend source and the index advances;
        // reaching 8, the slot of the -1 sentinel, wraps to 0, so eight colors cycle.
        if (ms_lTimeMenu >= CHANGE_INTERVAL[ms_iCurrentColor]) {
            ms_lTimeMenu = 0;
            ms_iLastColor = ms_iCurrentColor;
            ms_iCurrentColor++;
            
            if (ms_iCurrentColor == COLORS_MENU.length - 1) {
                ms_iCurrentColor = 0;          
            }       
            // Effects tied to the switches to colors 2 and 5.
            if (ms_iCurrentColor == 2) SndManager.PlayFX((byte) 8, 0);              
            if (ms_iCurrentColor == 5) SndManager.PlayFX((byte) 6, 0);               
            // Restarting the weight at 0 fades the new color in over 51 background draws, 0 to 255
            // in steps of 5.
            ms_iColorCurrentBG = 0;                       
        }

        // Clouds move only below state 15: the small one 1 px per call, the big one 1 px every
        // third frame. Once a cloud is past the right edge by its own width it restarts half its
        // width off the left at a random height.
        if (Main.ms_iState < 15) {
            ms_iPosXCloudS++;
            if (Main.ms_iFrame % 3 == 0) {
                ms_iPosXCloudB++;
            }
            if (ms_iPosXCloudB> 176 + GfxManager.SPRITE_DATA[43][3]) {
                ms_iPosXCloudB = -(GfxManager.GetImageWidth(54) >> 1);
                ms_iPosYCloudB = Main.Random(25, 68);
            }
            if (ms_iPosXCloudS> 176 + GfxManager.SPRITE_DATA[42][3]) {
                ms_iPosXCloudS = -(GfxManager.SPRITE_DATA[42][3] >> 1);
                ms_iPosYCloudS = 206 - Main.Random(25, 68);
            }
        }
        // Cow and pig run only in states 5..14.
        if ((Main.ms_iState > 4) && (Main.ms_iState < 15)) {
            RunCowPig();
        }
    }

    /**
     * Realiza cualquier decision de control para los distintos modos de menu.
     * Se utiliza para comprobar teclas u otras acciones a realizar.
     */
    static void Run() {
        // Per-frame logic for the current state: reads input, advances animations and requests the
        // next state; most branches end with updateBackGround so the color cycle and clouds keep
        // moving.
        switch (Main.ms_iState) {
            case 1:
                if (GfxManager.ms_Grafico[0] != null) {                
                    if (initialLogoTime == 0) {
                        initialLogoTime = System.currentTimeMillis();
                    }
                    // After graphic 0 has shown for 3000 ms, the system save and the language
                    // configuration are loaded.
                    if ((System.currentTimeMillis() - initialLogoTime) > 3000) {      
                        int j;
                        MiscUtils.RmsLoadSaveData("MGCCSYS", 1);
                        MiscUtils.LanguageLoadConfiguration();

                        // -1 means no language stored yet. MGCC.ms_zLanguage is matched against
                        // the language file list, first as "/" + language + "-" + country +
                        // ".lng", then as "/" + language + ".lng"; "es" with "ES" tries /es-ES.lng
                        // then /es.lng. No match opens the language menu.
                        if (Main.ms_iLanguage == -1) {
                            MGCC.checkLanguage();
                            Main.ms_iLanguage = 0; //default language                            
                            // With no language from MGCC, language 0 is kept and state 2
                            // requested; ms_iLanguage is then not -1, so the block below runs as
                            // well.
                            if (MGCC.ms_zLanguage == null || MGCC.ms_zLanguage.equals("")) { //If no language from midlet
                                Main.RequestStateChange(2);
                            } else {
                                Main.ms_iLanguage = -1;                               
                                for (j = 0; j < Main.ms_zLanguageTextFile.length; j++) { //search for midlet language+country                                     
                                    if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append("-").append(MGCC.ms_zCountry).append(".lng").toString().equals(Main.ms_zLanguageTextFile[j])) {                                        
                                        Main.ms_iLanguage = j;
                                        break;
                                    }
                                }                                
                                if (Main.ms_iLanguage == -1) { //search for midlet language                                    
                                    for (j = 0; j < Main.ms_zLanguageTextFile.length; j++) {                                        
                                        if (new StringBuffer().append("/").append(MGCC.ms_zLanguage).append(".lng").toString().equals(Main.ms_zLanguageTextFile[j])) {                                            
                                            Main.ms_iLanguage = j;
                                            break;
                                        }
                                    }
                                }                                
                                if (Main.ms_iLanguage == -1) {
                                    Main.RequestStateChange(2);
                                }
                            }

                            // Writes the system save with the language found, or -1 when none
                            // matched.
                            MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                        }                        

                        // With a language known, its texts are loaded, the goal texts get their
                        // numbers and the sound prompt opens.
                        if (Main.ms_iLanguage != -1) {
                                                        
                            MiscUtils.LanguageSectionLoad(Main.ms_zLanguageTextFile[Main.ms_iLanguage], 0, Main.ms_vText);                
                            FormatAchievements();
                            Main.RequestStateChange(3);          
                        }
                    }                 
                }
                break;
            case 2:
                // Any confirm input (keys 5, 4, 15 or softkey 0) takes the marked language at
                // once; otherwise Menu.Run handles navigation.
                if (!Main.GameKeyPressed((byte) 5, true) && !Main.GameKeyPressed((byte) 4, true) && !Main.GameKeyPressed((byte) 15, true) && !Main.GameScreenSoftkey(0)) {
                    Menu.Run();
                    // In single-option mode the title follows the sub-option to that language's
                    // own title entry, N plus the sub-option, and is re-split.
                    if((Menu.ms_iNumOptions == 1) && (Menu.ms_bSubOptChanged || Menu.ms_bSelected))
                    {                        
                        Menu.ms_iTitleTxtID = (short) (byte) ((Main.ms_vTextLanguageMenu.length >>1) + Menu.ms_iSubOption[0]);                        
                        Menu.ms_bSplitTitle = false; 
                    }
                    if (Menu.ms_bSelected) {
                        if (Menu.ms_iNumOptions == 1) {
                            // LANGUAGE_TEXTID[i][0] is i, so the option index is the language
                            // index.
                            Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iSubOption[0]][0];                            
                        } else {
                            Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iMarkedOption][0];
                        }
                        
                        
                        // Loads the texts, saves the choice and redoes the number splicing for the
                        // new texts; FormatAchievements works only on freshly loaded texts that
                        // still contain their X.
                        MiscUtils.LanguageSectionLoad(Main.ms_zLanguageTextFile[Main.ms_iLanguage], 0, Main.ms_vText);
                        MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                        FormatAchievements();
                        Main.RequestStateChange(3);
                    }
                } else {   
                    if (Menu.ms_iNumOptions == 1) {
                        Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iSubOption[0]][0];
                        
                    } else {
                        Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iMarkedOption][0];
                    }
                    MiscUtils.LanguageSectionLoad(Main.ms_zLanguageTextFile[Main.ms_iLanguage], 0, Main.ms_vText);
                    MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                    FormatAchievements();
                    Main.RequestStateChange(3);
                }

                updateBackGround();
                break;
            case 3:                    
                Menu.Run();
                if (Menu.ms_bSelected) {
                    // Option 0 turns sound on; the splash then loads effects only if it is on.
                    SndManager.ms_bSound = (Menu.ms_iMarkedOption == 0);                    
                    Main.RequestStateChange(4);
                }
                
                updateBackGround();
                break;
            case 4:
                // Any confirm input or a touch above the softkey bar skips the splash; otherwise
                // it runs until DURATION_SPLASH after initialSplashTime.
                if (!Main.GameKeyPressed((byte) 5, true) && !Main.GameKeyPressed((byte) 4, true) && !Main.GameKeyPressed((byte) 15, true) && !Main.GameScreenSoftkey(0) && !Main.GameScreenTouched(0, 0, 176, 206 - Main.TOUCH_SOFTKEY_H, true, false))
                    {
                        if (System.currentTimeMillis() > (initialSplashTime + DURATION_SPLASH)) {
                        //load player & achievements                    
                        MiscUtils.RmsLoadSaveData("MGCCPLY", 1);   
                        // Both ways out load the player and goal saves before the main menu opens.
                        MiscUtils.RmsLoadSaveData("MGCCACH", 1);                     
                        Main.RequestStateChange(5);

                    } else {
                        switch (ms_bSateSplash) {
                            case STATE_1:
                                if (ms_iMovePointsBaseTitle > 0) {
                                    // Ease: each frame removes an eighth plus 1, e.g. 78 to 68 to
                                    // 59 to 51; the +1 makes it reach exactly 0 instead of
                                    // stalling.
                                    ms_iMovePointsBaseTitle -= (ms_iMovePointsBaseTitle >> ms_iSpeedStandard) + 1;                                    
                                    ms_iPosYBaseTitle=REFERENCE_POS_Y_SPLASH+(GfxManager.GetImageHeight(57)>>1)+ms_iMovePointsBaseTitle;
                                } else {
                                    ms_iPosYBaseTitle=REFERENCE_POS_Y_SPLASH+(GfxManager.GetImageHeight(57)>>1);
                                    ms_bSateSplash = STATE_2;
                                }
                                break;
                            case STATE_2:
                                if (ms_iMovePointsCup > 0) {
                                    // Same ease on the cup's remaining distance, so the cup moves
                                    // right until its x is 117.
                                    ms_iMovePointsCup -= (ms_iMovePointsCup >> ms_iSpeedStandard) + 1;                                                                
                                    ms_iPosXCup = 117 - ms_iMovePointsCup;
                                } else {
                                    ms_iPosXCup = 117;
                                    ms_bSateSplash = STATE_3;                
                                }
                                break;
                            case STATE_3:
                                // Waits until updateBall reports both balls resting.
                                if (updateBall()) {
                                    ms_bSateSplash = STATE_4;
                                    ms_CounterChangeState = 0;
                                } 
                                break;
                            case STATE_4:
                                // A timed step switches on the frame after its counter passes the
                                // limit: step 4 lasts ms_iSpeedTitle + 2 = 5 frames, steps 5 and 6
                                // last ms_iSpeedTempus + 2 = 17 frames each.
                                if (ms_CounterChangeState > ms_iSpeedTitle) {
                                    ms_CounterChangeState = 0;
                                    ms_bSateSplash = STATE_5;
                                } else {
                                    ms_CounterChangeState++;
                                }
                                break;
                            case STATE_5:
                                if (ms_CounterChangeState > ms_iSpeedTempus) {
                                    ms_CounterChangeState = 0;
                                    ms_bSateSplash = STATE_6;
                                } else {
                                    ms_CounterChangeState++;
                                }
                                break;
                            case STATE_6:
                                if (ms_CounterChangeState > ms_iSpeedTempus) {
                                    ms_CounterChangeState = 0;
                                    // Skips STATE_7 and plays effect 7 as the cow step begins.
                                    ms_bSateSplash = STATE_8;
                                    SndManager.PlayFX((byte) 7, 0);
                                } else {
                                    ms_CounterChangeState++;
                                }
                                break;                          
                            case  STATE_8:                                
                                    // The cow rises ms_iSpeedCow px every third frame and is
                                    // clamped exactly to its resting y.
                                    if (Main.ms_iFrame % 3 == 0) {
                                        if (ms_iCurrentCow_Y > REFERENCE_POS_Y_SPLASH - GfxManager.GetImageHeight(50) - (GfxManager.GetImageHeight(58) >> 1)) {
                                            ms_iCurrentCow_Y -= ms_iSpeedCow;
                                        } else {
                                            ms_iCurrentCow_Y = REFERENCE_POS_Y_SPLASH - GfxManager.GetImageHeight(50) - (GfxManager.GetImageHeight(58) >> 1);
                                        }
                                    }      
                                break;                            
                            default:
                                break;
                        }
                    }
                    updateBackGround();
                    }else   {
                        MiscUtils.RmsLoadSaveData("MGCCPLY", 1);  
                        MiscUtils.RmsLoadSaveData("MGCCACH", 1);
                        Main.RequestStateChange(5);
                }
                
                break;
            case 5:
                // Options whose next state is -1 do nothing. Option 0 goes to character selection
                // when no name is stored yet and to the continue/new prompt otherwise.
                Menu.Run();
                if (Menu.ms_bSelected) {
                    if (ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption] != -1) {                        
                            ms_iLastMainMenuOption = Menu.ms_iMarkedOption;
                            if (Menu.ms_iMarkedOption == 0) {                            
                                Main.RequestStateChange(ms_sName.equals("")?15:13);                            
                            } else {                            
                                Main.RequestStateChange(ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption]);                            
                            }
                    }
                }
                updateBackGround();
                break;
            case 6:
                // Back returns to the main menu; otherwise a selection follows
                // ms_iDinamicMenuNewSt and sub-option changes take effect at once.
                if (!Main.GameKeyPressed((byte) 6, true) && !Main.GameScreenSoftkey(1)) {
                    Menu.Run();


                    if (Menu.ms_bSelected) {
                        if (ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption] != -1) {
                            Main.RequestStateChange(ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption]);
                        }
                    } else {
                        if (Menu.ms_bSubOptChanged) {
                            // i walks the same row order InitMenu built: sound, then vibration if
                            // supported, then language.
                            int i = 0;
                            if (Menu.ms_iMarkedOption == i) {
                                SndManager.ms_bSound = (Menu.ms_iSubOption[Menu.ms_iMarkedOption] == 0);
                                // Turning sound on restarts music 0 and loads the menu effects;
                                // turning it off stops the music and drops every effect.
                                if (SndManager.ms_bSound) {
                                    SndManager.StopMusic();
                                    SndManager.PlayMusic((byte) 0, true, 0);
                                    SndManager.LoadFX((byte) 0);
                                    SndManager.LoadFX((byte) 1);
                                    SndManager.LoadFX((byte) 2);
                                    SndManager.LoadFX((byte) 6);
                                    SndManager.LoadFX((byte) 8);
                                } else {
                                    SndManager.StopMusic();
                                    SndManager.DeleteFX();
                                }

                            }
                            i++;
                            if (Main.VIBRATION_SUPPORTED) {
                                if (Menu.ms_iMarkedOption == i) {
                                    Main.ms_bVibration = (Menu.ms_iSubOption[i] == 0);
                                    if (Main.ms_bVibration) {
                                        Main.VibrationStart(150);
                                    }
                                    // Only a vibration change writes the system save here.
                                    MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                                }
                                i++;
                            }

                            if (Menu.ms_iMarkedOption == i) {
                                if (Menu.ms_bSubOptRight) {
                                    // Left and right on the language row step ms_iLanguage around
                                    // the N languages: right from N-1 gives 0, left from 0 gives
                                    // N-1. Texts are not reloaded here.
                                    Main.ms_iLanguage = (Main.ms_iLanguage + 1) % (Main.ms_vTextLanguageMenu.length >> 1);
                                    Menu.ms_bSubOptRight = false;
                                } else if (Menu.ms_bSubOptLeft) {
                                    Main.ms_iLanguage = Main.ms_iLanguage > 0 ? Main.ms_iLanguage - 1 : ((Main.ms_vTextLanguageMenu.length >> 1) - 1);
                                    Menu.ms_bSubOptLeft = false;
                                }
                            }
                            i++;
                        }
                    }
                } else {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }
                updateBackGround();
                break;
            case 7: {
                // bSelected is set by a normal selection or by any confirm input; back returns to
                // the options menu without changing the language.
                boolean bSelected = false;
                if (!Main.GameKeyPressed((byte) 6, true) && !Main.GameScreenSoftkey(1)) {
                    if (!Main.GameKeyPressed((byte) 5, true) && !Main.GameKeyPressed((byte) 4, true) && !Main.GameKeyPressed((byte) 15, true) && !Main.GameScreenSoftkey(0)) {
                        Menu.Run();
                         if((Menu.ms_iNumOptions == 1) && (Menu.ms_bSubOptChanged || Menu.ms_bSelected))
                        {                             
                            Menu.ms_iTitleTxtID = (short) (byte) ((Main.ms_vTextLanguageMenu.length >>1) + Menu.ms_iSubOption[0]);                            
                            Menu.ms_bSplitTitle = false; 
                        }
                        if (Menu.ms_bSelected) {
                            bSelected = true;
                        }
                    } else {
                        bSelected = true;
                    }
                } else {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(6);
                }

                // Applies the chosen language as state 2 does, then returns to the options menu,
                // where InitMenu marks the language row because the previous state is 7.
                if (bSelected) {
                    if (Menu.ms_iNumOptions == 1) {                        
                        Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iSubOption[0]][0];                        
                    } else {
                        Main.ms_iLanguage = LANGUAGE_TEXTID[Menu.ms_iMarkedOption][0];
                    }
                   
                    MiscUtils.LanguageSectionLoad(Main.ms_zLanguageTextFile[Main.ms_iLanguage], 0, Main.ms_vText);
                    MiscUtils.RmsLoadSaveData("MGCCSYS", 0);
                    FormatAchievements();

                    Main.RequestStateChange(6);
                }
                updateBackGround();
                break;
            }
            case 8:
                if (!Main.GameKeyPressed((byte) 6, true) && !Main.GameScreenSoftkey(1)) {
                    Menu.Run();
                    if (Menu.ms_bSelected) {
                        if (ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption] != -1) {
                            // Remembered so reopening the info menu marks the same row.
                            ms_iLastInfoMenuOption = Menu.ms_iMarkedOption;
                            Main.RequestStateChange(ms_iDinamicMenuNewSt[Menu.ms_iMarkedOption]);
                        }
                    }
                } else {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }
                updateBackGround();
                break;	
            case 9:
                // ---------------------------------------------------
                // CHEAT MODE
                // ---------------------------------------------------               
                if (!ModeMenu.ms_bCheatMode) {
                    // The expected input is CHEAT_KEYSEQUENCE at the current count; a matching
                    // touch region or key advances the count, and a press that does not match
                    // leaves it as it is. Nothing in the shown code clears ms_bCheatMode once it
                    // is set.
                    if ((Main.GameScreenTouched(44, 0, 132, 51, true, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 0)
                            || (Main.GameScreenTouched(44, 154, 132, 206, true, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 1)
                            || (Main.GameScreenTouched(0, 51, 44, 155, true, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 2)
                            || (Main.GameScreenTouched(132, 51, 176, 155, true, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 3)) {

                        if (ModeMenu.ms_iCheatCorrectPresses < ModeMenu.CHEAT_KEYSEQUENCE.length) {
                            ModeMenu.ms_iCheatCorrectPresses++;
                        }
                    }

                    if (((Main.GameKeyPressed((byte) 0, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 0)
                            || (Main.GameKeyPressed((byte) 1, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 1)
                            || (Main.GameKeyPressed((byte) 2, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 2)
                            || (Main.GameKeyPressed((byte) 3, false) && CHEAT_KEYSEQUENCE[ModeMenu.ms_iCheatCorrectPresses] == 3))) {

                        if (ModeMenu.ms_iCheatCorrectPresses < ModeMenu.CHEAT_KEYSEQUENCE.length) {
                            ModeMenu.ms_iCheatCorrectPresses++;
                        }
                    }

                    if (ModeMenu.ms_iCheatCorrectPresses == ModeMenu.CHEAT_KEYSEQUENCE.length) {
                        ModeMenu.ms_bCheatMode = true;
                    }
                }

                // Back returns to the info menu.
                if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                    SndManager.PlayFX((byte) 2, 0);                
                    Main.RequestStateChange(8);
                }

                // Once unlocked, confirm turns to page 1, and confirm on page 1 returns to the
                // info menu.
                if (ModeMenu.ms_bCheatMode && (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 4, true) || Main.GameKeyPressed((byte) 15, true) || Main.GameScreenTouched(0, 0, 176, 206 - Main.TOUCH_SOFTKEY_H, true, false) || Main.GameScreenSoftkey(0))) {
                    if (ModeMenu.ms_iHelpPage == 0) {
                        SndManager.PlayFX((byte) 1, 0);
                        ModeMenu.ms_iHelpPage++;
                    } else {
                        SndManager.PlayFX((byte) 0, 0);
                        Main.RequestStateChange(8);
                    }
                }
                updateBackGround();
                break;
            case 10:
                if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                    SndManager.PlayFX((byte) 2, 0);                
                    Main.RequestStateChange(8);
                }
                if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 4, true) || Main.GameKeyPressed((byte) 15, true) || Main.GameScreenTouched(0, 0, 176, 206 - Main.TOUCH_SOFTKEY_H, true, false) || Main.GameScreenSoftkey(0)) {
                    SndManager.PlayFX((byte) 1, 0);
                    // Confirm first finishes revealing the page by moving the start time 9999 ms
                    // back, 199 more steps of 50 ms; on a fully revealed page it turns the page,
                    // and on the last page returns to the previous state.
                    if (ms_iHelpFrame < FntManager.ms_iDrawRectFontLetters) {
                        // show the whole page at once
                        Main.ms_lChronoInit = Main.ms_lCurrentTime - 9999;
                    } else if (ms_iHelpPage + 1 < ms_iHelpNumPages) {                        
                        ms_iHelpPage++;
                        fraseRepartida = false;
                        Main.ms_lChronoInit = Main.ms_lCurrentTime;
                    } else {
                        Main.RequestStateChange(Main.ms_iPrevState);
                    }
                }
                // Previous and next keys turn pages without leaving; each turn clears
                // fraseRepartida so the page is split below and restarts the reveal clock.
                if (Main.GameKeyPressed((byte) 2, true) || Main.GameKeyPressed((byte) 14, true)) {
                    SndManager.PlayFX((byte) 1, 0);
                    if (ms_iHelpPage > 0) {
                        ms_iHelpPage--;                        
                        fraseRepartida = false;
                        Main.ms_lChronoInit = Main.ms_lCurrentTime;
                    }
                }
                if (Main.GameKeyPressed((byte) 3, true) || Main.GameKeyPressed((byte) 16, true)) {
                    SndManager.PlayFX((byte) 1, 0);
                    if (ms_iHelpPage + 1 < ms_iHelpNumPages) {
                        ms_iHelpPage++;
                        fraseRepartida = false;
                        Main.ms_lChronoInit = Main.ms_lCurrentTime;
                    }
                }
                if (!fraseRepartida) {
                    String[] zArray = new String[ms_iDinamicHelpId[ms_iHelpPage].length];
                    for (int i = 0; i < ms_iDinamicHelpId[ms_iHelpPage].length; i++) {
                        zArray[i] = Main.ms_vText[ms_iDinamicHelpId[ms_iHelpPage][i]];
                    }
                    FntManager.ms_iDrawRectFontLines = FntManager.SplitString(zArray, 165, 2);
                    fraseRepartida = true; //se reparte la frase al enviar el mensaje en el draw rect.
                }
                // Reveal counter in 50 ms steps, capped at 9999.
                ms_iHelpFrame = (int) Math.min(9999, (Main.ms_lCurrentTime - Main.ms_lChronoInit) / 50);
                updateBackGround();
                break;
            case 11:
                // While dragging, the offset follows the finger. On release a drag of more than 58
                // px turns the page and the offset jumps by a screen, so the new page starts where
                // the finger left it: -70 becomes 106 and then eases to 0.
                if (Main.GameScreenTouched(0, 0, 176, 181, false, true)) {
                    ms_bMsgBoxTouched = true;
                    ms_iMsgBoxDisX = Main.ms_iScreenTouched_X[0] - Main.ms_iScreenOrigin_X[0];
                } else {
                    if (ms_bMsgBoxTouched) {
                        if (ms_iMsgBoxDisX < -58) //next page
                        {
                            // Adding ACHIV_PAGES before the modulo keeps the result non-negative,
                            // so page 0 minus one wraps to the last page.
                            ms_iMsgBoxPage = (ms_iMsgBoxPage + ACHIV_PAGES + 1) % ACHIV_PAGES;
                            // The next page starts to the right of its final place and eases left.
                            ms_iMsgBoxDisX = ms_iMsgBoxDisX + 176;
                        } else if (ms_iMsgBoxDisX > 58) //previous page
                        {
                            ms_iMsgBoxPage = (ms_iMsgBoxPage + ACHIV_PAGES - 1) % ACHIV_PAGES;
                            ms_iMsgBoxDisX = -(176 - (ms_iMsgBoxDisX));
                        }
                    }
                    ms_bMsgBoxTouched = false;
                    // Animamos la entrada y la salida de las paginas por los lados
                    if (ms_iMsgBoxDisX < 0) {
                        // Each frame moves the offset about halfway to 0 with a 1 px extra so it
                        // lands on 0: 106, 52, 25, 12, 5, 2, 0, or -176, -87, -43, -21, -10, -4,
                        // -1, 0.
                        ms_iMsgBoxDisX -= ((ms_iMsgBoxDisX / 2) - 1);
                    }
                    if (ms_iMsgBoxDisX > 0) {
                        ms_iMsgBoxDisX -= ((ms_iMsgBoxDisX / 2) + 1);
                    }
                }

                // KEY - cambiamos de pagina y los valores iniciales de scrollado
                if (!ms_bMsgBoxTouched) {
                    // Keys turn pages only when no drag is in progress; previous starts the new
                    // page 176 px left and next 176 px right, from where it eases in.
                    if (Main.GameKeyPressed((byte) 2, true) || Main.GameKeyPressed((byte) 14, true)) {
                        SndManager.PlayFX((byte) 1, 0);
                        ms_iMsgBoxPage = (ms_iMsgBoxPage + ACHIV_PAGES - 1) % ACHIV_PAGES;
                        ms_iMsgBoxDisX = -176;
                    } else if (Main.GameKeyPressed((byte) 3, true) || Main.GameKeyPressed((byte) 16, true)) {
                        SndManager.PlayFX((byte) 1, 0);
                        ms_iMsgBoxPage = (ms_iMsgBoxPage + ACHIV_PAGES + 1) % ACHIV_PAGES;
                        ms_iMsgBoxDisX = 176;
                    } else if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        SndManager.PlayFX((byte) 2, 0);
                        Main.RequestStateChange(Main.ms_iPrevState);
                    }
                }
                updateBackGround();
                break;
            case 12:
                // Back and option 1 return to the main menu; option 0 sets Main.ms_bFinishApp.
                if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }
                Menu.Run();
                if (Menu.ms_bSelected) {                    
                    if (Menu.ms_iMarkedOption == 0) {
                        Main.ms_bFinishApp = true;                       
                    } else if (Menu.ms_iMarkedOption == 1) {
                        Main.RequestStateChange(5);
                    }
                }
                updateBackGround();
                break;
            case 13:
                // Option 0 requests state 51; option 1 opens the second prompt, state 14.
                if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }  
                Menu.Run();

                
                if (Menu.ms_bSelected) {
                    if (Menu.ms_iMarkedOption == 0) {  
                        Main.RequestStateChange(51);
                    } else if (Menu.ms_iMarkedOption == 1) {
                        Main.RequestStateChange(14);
                    }
                }
                updateBackGround();
                break;
            case 14:
                // Option 0 restarts at character selection; option 1 goes back to state 13.
                if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }
                Menu.Run();
                if (Menu.ms_bSelected) {  
                    if (Menu.ms_iMarkedOption == 0) {
                        Main.RequestStateChange(15);
                    } else if (Menu.ms_iMarkedOption == 1) {
                        Main.RequestStateChange(13);
                    }
                }
                updateBackGround();
                break;
            case 15:
                // A horizontal drag of more than 88 px, half the screen, changes character while
                // the panel is idle: a leftward drag shows the next character with a RIGHT slide,
                // a rightward drag the previous one with a LEFT slide. The origin moves to the
                // current touch, so one long drag needs another 88 px to trigger again.
                if (Main.TOUCHSCREEN_SUPPORTED) {
                    int dir = -1;
                    if (Main.GameScreenTouched(false, true) && ms_iStateCharacter == NONE) {
                        int distance = Main.ms_iScreenTouched_X[0] - Main.ms_iScreenOrigin_X[0];
                        if (distance < -88) {
                            dir = LEFT;
                            Main.ms_iScreenOrigin_X[0] = Main.ms_iScreenTouched_X[0];
                        } else if (distance > 88) {
                            dir = RIGHT;
                            Main.ms_iScreenOrigin_X[0] = Main.ms_iScreenTouched_X[0];
                        }
                    }
                    if (dir == LEFT) {
                        Main.ms_iScreenTouched_Frames[0] = 0;
                        SndManager.PlayFX((byte) 1, 0);
                        ms_iStateCharacter = RIGHT;
                        resetCharacterData();
                        // Next index wraps 3 to 0; the previous index in the other branch wraps 0
                        // to 3.
                        ms_iNewSelect = ((ms_iSelectPlayerIndex < TOTAL_CHARACTERS - 1) ? (ms_iSelectPlayerIndex + 1) : 0);
                        loadNewCharacter();
                    } else if (dir == RIGHT) {
                        Main.ms_iScreenTouched_Frames[0] = 0;
                        SndManager.PlayFX((byte) 1, 0);
                        ms_iStateCharacter = LEFT;
                        resetCharacterData();
                        ms_iNewSelect = ((ms_iSelectPlayerIndex > 0) ? (ms_iSelectPlayerIndex - 1) : TOTAL_CHARACTERS - 1);
                        loadNewCharacter();
                    }
                }

                // Back returns to the main menu at any time. During a slide the != NONE clauses
                // route every frame into the innermost test, whose NONE check blocks new slides,
                // so confirm, previous and next act only while the panel is idle.
                if (!Main.GameKeyPressed((byte) 6, true) && !Main.GameScreenSoftkey(1)) {
                    if (!Main.GameKeyPressed((byte) 5, true) &&
                            !Main.GameKeyPressed((byte) 15, true) &&
                            !Main.GameKeyPressed((byte) 4, true) &&
                            !Main.GameScreenSoftkey(0) ||
                            ms_iStateCharacter != NONE) {
                        if (!Main.GameKeyPressed((byte) 2, true) &&
                                !Main.GameKeyPressed((byte) 14, true) &&
                                !Main.GameScreenTouched(44, 181, 77, 206, false, true)
                                || ms_iStateCharacter != NONE) {
                            if ((Main.GameKeyPressed((byte) 3, true) ||
                                    Main.GameKeyPressed((byte) 16, true) ||
                                    Main.GameScreenTouched(99, 181, 132, 206, false, true))
                                    && ms_iStateCharacter == NONE) {
                                SndManager.PlayFX((byte) 1, 0);
                                ms_iStateCharacter = RIGHT;
                                resetCharacterData();
                                ms_iNewSelect = ((ms_iSelectPlayerIndex < TOTAL_CHARACTERS - 1) ? (ms_iSelectPlayerIndex + 1) : 0);
                                loadNewCharacter();
                            }

                        } else {
                            SndManager.PlayFX((byte) 1, 0);
                            ms_iStateCharacter = LEFT;
                            resetCharacterData();
                            ms_iNewSelect = ((ms_iSelectPlayerIndex > 0) ? (ms_iSelectPlayerIndex - 1) : TOTAL_CHARACTERS - 1);
                            loadNewCharacter();
                        }

                    } else {
                        SndManager.PlayFX((byte) 0, 0);
                        
                        // For the "ar" language code name entry is skipped: the character's name
                        // is stored directly, money reset, the player save written and state 51
                        // requested. Other languages slide the panel out with BYE and then open
                        // name entry.
                        if ("ar".equals(MGCC.ms_zLanguage)) {
                            SndManager.PlayFX((byte) 0, 0);
                            ms_sDefaultName = CHAR_NAMES[ms_iSelectPlayerIndex];
                            ms_sName = ms_sDefaultName;
                            ModeWorld.ms_iPlayerMoney = 0;
                            ModeWorld.ms_iPlayer = ms_iSelectPlayerIndex;
                            MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                            Main.RequestStateChange(51);                            
                            Main.ms_iKeyChar_Map = '\0';
                        } else {
                            ms_iStateCharacter = BYE;
                            ms_sDefaultName = CHAR_NAMES[ms_iSelectPlayerIndex];
                        }

                    }
                } else {
                    SndManager.PlayFX((byte) 2, 0);
                    Main.RequestStateChange(5);
                }
                // Runs after input each frame, so a slide started above moves on the same frame.
                updatePosCharacters();
                break;
            case 16:
                
                // While the panel slides in or out only the slide runs; input is read once
                // ms_iNameState is -1.
                if (!(ms_iNameState == COMING || ms_iNameState == RETURN)) {
                    // Confirm is key 5, softkey 0, or key 4 on devices without QWERTY; it commits
                    // the name only if at least one letter exists.
                    if (!Main.GameKeyPressed((byte) 5, true) &&
                            (Main.QWERTY || !Main.GameKeyPressed((byte) 4, true)) &&
                            !Main.GameScreenSoftkey(0)) {
                        // By precedence this is (no QWERTY and key 2) or key 8 or key 9; each
                        // deletes the newest letter, and resetting ms_iKeyMajor makes the next
                        // keypad press start a fresh letter.
                        if (!Main.QWERTY && Main.GameKeyPressed((byte) 2, true) || Main.GameKeyPressed((byte) 8, true) || Main.GameKeyPressed((byte) 9, true)) {
                            SndManager.PlayFX((byte) 2, 0);
                            if (ms_iInsertIndex > 0) {
                                ms_chInsertName[ms_iInsertIndex - 1] = ' ';
                                ms_iInsertIndex--;
                                ms_iKeyMajor = -1;
                                Main.ms_iKeyChar_Map = '\0';
                            }
                        } else if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                            // Back leaves for the main menu in the one-player flow, otherwise
                            // slides the panel out toward character selection.
                            if (ms_iOnePlayer) {
                                Main.RequestStateChange(5);
                            } else {
                                ms_iNameState = RETURN;
                            }
                            Main.ms_iKeyChar_Map = '\0';
                        }
                    } else {
                        SndManager.PlayFX((byte) 0, 0);
                        if (ms_iInsertIndex > 0) {
                            // String.valueOf copies all ten slots, so a three-letter name is
                            // stored followed by seven spaces.
                            ms_sName = String.valueOf(ms_chInsertName);
                            ModeWorld.ms_iPlayerMoney = 0;
                            ModeWorld.ms_iPlayer = ms_iSelectPlayerIndex;
                            MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                            Main.RequestStateChange(51);
                            Main.ms_iKeyChar_Map = '\0';
                        }
                    }
                    // On touch devices presses and releases go to the keyboard and one buffered
                    // character is applied per frame: '<' deletes, anything else is written at the
                    // cursor, overwriting the last slot when the buffer is full.
                    if (Main.TOUCHSCREEN_SUPPORTED) {
                        if (Main.GameScreenTouched(false, true)) {
                            ms_vVirtualKeyboard.keyboardPressed(Main.ms_iScreenTouched_X[0], Main.ms_iScreenTouched_Y[0]);
                        } else {
                            ms_vVirtualKeyboard.keyboardReleased(Main.ms_iScreenTouched_X[0], Main.ms_iScreenTouched_Y[0]);
                        }
                        if (ms_vVirtualKeyboard.hasCharOnBuffer()) {
                            char cChar = ms_vVirtualKeyboard.getCurrentChar();
                            if (cChar == '<') {
                                if (ms_iInsertIndex > 0) {
                                    ms_chInsertName[ms_iInsertIndex - 1] = ' ';
                                    ms_iInsertIndex--;
                                    ms_iKeyMajor = -1;
                                }
                            } else {
                                if (ms_iInsertIndex < INSERT_LETTERS) ms_iInsertIndex++;
                                ms_chInsertName[ms_iInsertIndex - 1] = cChar;
                                ms_lCycleStartTime = System.currentTimeMillis();
                            }
                        }
                    }
                    // QWERTY devices deliver the typed character through Main.ms_iKeyChar_Map; it
                    // is upper-cased, written like a keyboard character and cleared so it is used
                    // only once.
                    if (Main.QWERTY) {
                        if(Main.ms_iKeyChar_Map > '\0'){
                            if(ms_iInsertIndex < INSERT_LETTERS) ms_iInsertIndex++;
                            char cChar = (Main.ms_iKeyChar_Map + "").toUpperCase().charAt(0);
                            ms_chInsertName[ms_iInsertIndex - 1] = cChar;
                            ms_lCycleStartTime = System.currentTimeMillis();
                            Main.ms_iKeyChar_Map = '\0';
                        }
                    } else {
                        // Keypad multi-tap: inputs 12..19 select the groups ABC..WXYZ.
                        int index = -1;
                        if (Main.GameKeyPressed((byte) 12, true)) {                              
                            index = 0;
                        } else if (Main.GameKeyPressed((byte) 13, true)) {
                            index = 1;
                        } else if (Main.GameKeyPressed((byte) 14, true)) {
                            index = 2;
                        } else if (Main.GameKeyPressed((byte) 15, true)) {
                            index = 3;
                        } else if (Main.GameKeyPressed((byte) 16, true)) {
                            index = 4;
                        } else if (Main.GameKeyPressed((byte) 17, true)) {
                            index = 5;
                        } else if (Main.GameKeyPressed((byte) 18, true)) {
                            index = 6;
                        } else if (Main.GameKeyPressed((byte) 19, true)) {
                            index = 7;
                        }                            
                        if (index != -1) {
                            
                            // A different key starts a new letter in the next slot. Two presses on
                            // the ABC key within 1000 ms: the first moves the cursor to 1 and
                            // writes A in slot 0, the second keeps the cursor and rewrites slot 0
                            // as B; a press after 1000 ms starts slot 1 with A.
                            if (index != ms_iKeyMajor) { //NEW, FIST LETTER
                                ms_iKeyMinor = 0;
                                ms_iKeyMajor = index;
                                if (ms_iInsertIndex < INSERT_LETTERS) { //BEFORE COMPARE, NOT AFTER
                                    ms_iInsertIndex++;
                                }
                            } else { //IS THE SAME LETTER
                                ms_lTimeSinceStart = System.currentTimeMillis() - ms_lCycleStartTime;
                                // With an empty buffer a repeat starts a new letter instead of
                                // cycling, so the write below never targets slot -1.
                                if (ms_lTimeSinceStart <= 1000 && ms_iInsertIndex > 0) {
                                    ms_iKeyMinor++;
                                } else {                                        
                                    ms_iKeyMinor = 0;
                                    if (ms_iInsertIndex < INSERT_LETTERS) { //BEFORE COMPARE, NOT AFTER
                                        ms_iInsertIndex++;
                                    }
                                }

                                // Wraps within the group: a fourth quick press on ABC shows A
                                // again.
                                if (ms_iKeyMinor >= keys[index].length()) {                                        
                                    ms_iKeyMinor = 0;
                                }
                            }
                            String kk = keys[index];
                            // The letter always goes into the slot just before ms_iInsertIndex. A
                            // repeated key within the window therefore rewrites the same slot,
                            // because only a new key, a timeout or an empty buffer moved the index above.
                            ms_chInsertName[ms_iInsertIndex - 1] = kk.charAt(ms_iKeyMinor);
                            int s = 0;
                            for (int j = 0; j < index; j++) {
                                s += keys[j].length();
                            }
                            
                            // Every letter written restarts the 1000 ms window.
                            ms_lCycleStartTime = System.currentTimeMillis();
                            
                        }
                    }
                } else { //update name position
                    updatePosSelectName();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Empty; all input for these screens is handled inside Run.
     */
    public static void HandleInput() {
    }

    // Bouncing animation of the splash balls; true once both balls have landed
    private static boolean updateBall(){
        // Moves both balls through the same bounce phases each frame and returns true only once
        // both rest on REFERENCE_POS_Y_SPLASH in DOWN_4. Each UP phase cuts the speed and places
        // the ball that far above an apex line (66, then 74, then 75); each DOWN phase grows the
        // speed again until the baseline.
        boolean end_move = false;
            for (int i = 0; i < ms_iStateBall.length; i++) {                        
                switch(ms_iStateBall[i]){
                    case DOWN:
                        if(ms_iPosYBall[i]<REFERENCE_POS_Y_SPLASH){                           
                            // First fall at 12 px per frame until at or past 78, then snapped to
                            // 78; the first ball needs 7 steps from y 0 and the second 11 from y
                            // -51, so it lands four frames later.
                            ms_iPosYBall[i]+=ms_iSpeedBall;
                        }else{
                            ms_iPosYBall[i] = REFERENCE_POS_Y_SPLASH;                            
                            ms_iStateBall[i] = UP;
                            SndManager.PlayFX((byte) 0, 0);
                        }
                        break;
                    case UP:
                        if(ms_iMovePointsBall[i] > 0){
                            // First rise from speed 17: 8 (y 74), 3 (y 69), 1 (y 67), 0 (y 66);
                            // the next frame switches to DOWN_2.
                            ms_iMovePointsBall[i]-=(ms_iMovePointsBall[i] >> 1)+1;
                            ms_iPosYBall[i]=66+ms_iMovePointsBall[i];
                        }else{
                            ms_iStateBall[i] = DOWN_2;
                        }
                        break;
                    case DOWN_2:
                        if(ms_iPosYBall[i] < REFERENCE_POS_Y_SPLASH){
                            // The speed grows by half plus 1 from 0: 1, 2, 4, 7, putting y at 67,
                            // 69, 73, 80, and the next frame snaps the ball to 78.
                            ms_iMovePointsBall[i]+=(ms_iMovePointsBall[i] >> 1)+1;
                            ms_iPosYBall[i]+=ms_iMovePointsBall[i];
                        }else{
                            ms_iPosYBall[i] =REFERENCE_POS_Y_SPLASH;
                            ms_iStateBall[i] = UP_2;
                        }
                        break;
                    case UP_2:
                        if(ms_iMovePointsBall[i] > 0){
                            ms_iMovePointsBall[i]-=(ms_iMovePointsBall[i] >> 1)+1;
                            // Second rise from speed 7: 3 (y 77), 1 (y 75), 0 (y 74).
                            ms_iPosYBall[i]=74+ms_iMovePointsBall[i];
                        }else{
                            ms_iStateBall[i] = DOWN_3;
                        }
                        break;
                    case DOWN_3:
                        if(ms_iPosYBall[i] < REFERENCE_POS_Y_SPLASH){
                            ms_iMovePointsBall[i]+=(ms_iMovePointsBall[i] >> 1)+1;
                            ms_iPosYBall[i]+=ms_iMovePointsBall[i];
                        }else{
                            ms_iPosYBall[i] =REFERENCE_POS_Y_SPLASH;
                            ms_iStateBall[i] = UP_3;
                        }
                        break;
                    case UP_3:
                        if(ms_iMovePointsBall[i] > 0){
                            // Gentler decay of a quarter plus 1: speed 4 gives 2 (y 77), 1 (y 76),
                            // 0 (y 75).
                            ms_iMovePointsBall[i]-=(ms_iMovePointsBall[i] >> 2)+1;
                            ms_iPosYBall[i]=75+ms_iMovePointsBall[i];
                        }else{
                            ms_iStateBall[i] = DOWN_4;
                        }
                        break;
                    case DOWN_4:
                        if(ms_iPosYBall[i] < REFERENCE_POS_Y_SPLASH){
                            // Final fall grows the speed by half plus 2: 2 (y 77), then 5 (y 82),
                            // after which the ball stays at 78.
                            ms_iMovePointsBall[i]+=(ms_iMovePointsBall[i] >> 1)+2;
                            ms_iPosYBall[i]+=ms_iMovePointsBall[i];
                        }else{
                            ms_iPosYBall[i] =REFERENCE_POS_Y_SPLASH;
                        }
                        // Checked inside each ball's DOWN_4 case, so it becomes true on the first
                        // frame both balls rest there.
                        if(ms_iPosYBall[0]==REFERENCE_POS_Y_SPLASH && ms_iPosYBall[1]==REFERENCE_POS_Y_SPLASH && ms_iStateBall[0]==DOWN_4 && ms_iStateBall[1]==DOWN_4){ end_move=true; }
                        break;
                    default:
                        break;
                }
            }
        
        return end_move;
    }

    //LOAD RESOURCES FOR CHARACTERS
    private static void loadNewCharacter() {        
                // Loads the incoming character's images for ms_iNewSelect; a load failure is
                // caught and leaves whatever references the fields already held.
                String p = CHAR_PATH[ms_iNewSelect];                
        try {
            ms_NewCharImage = Image.createImage(p);        
                p = DETAIL_PATH[ms_iNewSelect];                
            ms_NewDetailImage = Image.createImage(p);
        } catch (IOException ex) {            
        }
    }

    /**
     * COMING eases the name panel in by a quarter plus 1 per frame, 176, 131, 98, 73 and on to 0;
     * RETURN moves it out 44 px per frame and, once at 176, requests state 15, whose init sees
     * previous state 16 and slides the character panel back in.
     */
    private static void updatePosSelectName() {
        switch (ms_iNameState) {
            case COMING:
                if (ms_iModPosX > 0) {
                    ms_iModPosX -= (ms_iModPosX >> 2) + 1;
                } else {
                    ms_iModPosX = 0;
                    ms_iNameState = -1;
                }
                break;           
            case RETURN:
                if (ms_iModPosX < 176) {
                    ms_iModPosX += 44;
                } else {
                    Main.RequestStateChange(15);                    
                    ms_iNameState = -1;
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * LEFT and RIGHT ease the distance from 176 to 0 over seven frames (87, 43, 21, 10, 4, 1, 0)
     * and place each element at its end x plus or minus the remaining distance. RIGHT adds it, so
     * the current body moves from 44 toward -132 while the new one comes in from 220 to 44; LEFT
     * is the mirror image.
     */
    private static void updatePosCharacters() {
        int des = 1;
        switch (ms_iStateCharacter) {
            case LEFT:
                if (ms_iMovePoinsCharacter > 0) {
                    ms_iMovePoinsCharacter -= (ms_iMovePoinsCharacter >> 1) + des;
                        ms_iPosChar1[1] = ms_iPosChar1[0] - (ms_iMovePoinsCharacter);
                        ms_iPosChar2[1] = ms_iPosChar2[0] - (ms_iMovePoinsCharacter);
                        ms_iPosCharDet1[1] = ms_iPosCharDet1[0] - (ms_iMovePoinsCharacter);
                        ms_iPosCharDet2[1] = ms_iPosCharDet2[0] - (ms_iMovePoinsCharacter);
                        ms_iPosNameAge1[1] = ms_iPosNameAge1[0] - (ms_iMovePoinsCharacter);
                        ms_iPosNameAge2[1] = ms_iPosNameAge2[0] - (ms_iMovePoinsCharacter);                    
                    
                    
                } else {
                    
                    // At the end the incoming character becomes current. resetCharacterData runs
                    // while the phase is still LEFT or RIGHT, putting the drawn positions back at
                    // 44, 88 and 132; the incoming references are dropped and System.gc requested
                    // for the old images.
                    resetCharacterData();
                    ms_iStateCharacter = NONE;
                    ms_iSelectPlayerIndex = ms_iNewSelect;
                    ms_CurrentCharImage = ms_NewCharImage;
                    ms_CurrentDetailImage = ms_NewDetailImage;
                    ms_NewCharImage = null;
                    ms_NewDetailImage = null;
                    System.gc();
                    
                }
                break;
            case RIGHT:
                if (ms_iMovePoinsCharacter > 0) {
                    ms_iMovePoinsCharacter -= (ms_iMovePoinsCharacter >> 1) + des;
                        ms_iPosChar1[1] = ms_iPosChar1[0] + (ms_iMovePoinsCharacter);
                        ms_iPosChar2[1] = ms_iPosChar2[0] + (ms_iMovePoinsCharacter);
                        ms_iPosCharDet1[1] = ms_iPosCharDet1[0] + (ms_iMovePoinsCharacter);
                        ms_iPosCharDet2[1] = ms_iPosCharDet2[0] + (ms_iMovePoinsCharacter);
                        ms_iPosNameAge1[1] = ms_iPosNameAge1[0] + (ms_iMovePoinsCharacter);
                        ms_iPosNameAge2[1] = ms_iPosNameAge2[0] + (ms_iMovePoinsCharacter);                    
                    
                } else {
                    resetCharacterData();
                    ms_iStateCharacter = NONE;
                    ms_iSelectPlayerIndex = ms_iNewSelect;
                    ms_CurrentCharImage = ms_NewCharImage;
                    ms_CurrentDetailImage = ms_NewDetailImage;
                    ms_NewCharImage = null;
                    ms_NewDetailImage = null;
                    System.gc();
                    
                }
                break;
            case LEFT_RETURN:
                if (ms_iModPosX > 0) {
                    // Entry slides halve the offset plus 1 per frame: 176, 87, 43, 21, 10, 4, 1,
                    // 0.
                    ms_iModPosX -= (ms_iModPosX >> 1) + des;
                } else {
                    ms_iModPosX = 0;
                    ms_iStateCharacter = NONE;
                }
                break;
            case RIGHT_COMMING:
                if (ms_iModPosX > 0) {
                    ms_iModPosX -= (ms_iModPosX >> 1) + des;
                } else {
                    ms_iModPosX = 0;
                    ms_iStateCharacter = NONE;
                }
                break;
            case BYE:
                // Exit slide: 44 px per frame, four steps to 176, then name entry is requested
                // with the panel off screen.
                if (ms_iModPosX < 176) {
                    ms_iModPosX += 44;
                } else {                    
                    //Una vez elegido el personaje vamos al estado de edicion de nombre
                    ms_iModPosX = 176;
                    Main.RequestStateChange(16);                    
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Seeds the positions for a slide: [0] is where each element ends, [1] where it starts. For
     * LEFT the current character ends one screen right (body 44 to 220) and the new one arrives
     * from the left (body -132 to 44); RIGHT mirrors this. Any other phase only sets the current
     * character's drawn positions to 44, 88 and 132.
     */
    public static void resetCharacterData() {
        
        
        if (ms_iStateCharacter  == LEFT) {
            ms_iPosNameAge1[0] = 308;
            ms_iPosNameAge1[1] = 132;

            ms_iPosChar1[0] = 220;
            ms_iPosChar1[1] = 44;

            ms_iPosCharDet1[0] = 264;
            ms_iPosCharDet1[1] = 88;

            ms_iPosNameAge2[0] = 132;
            ms_iPosNameAge2[1] = -44;

            ms_iPosChar2[0] = 44;
            ms_iPosChar2[1] = -132;


            ms_iPosCharDet2[0] = 88;
            ms_iPosCharDet2[1] = -88;
            ms_iMovePoinsCharacter = 176;
        } else if (ms_iStateCharacter  == RIGHT) {
            ms_iPosNameAge1[0] = -44;
            ms_iPosNameAge1[1] = 132;

            ms_iPosChar1[0] = -132;
            ms_iPosChar1[1] = 44;

            ms_iPosCharDet1[0] = -88;
            ms_iPosCharDet1[1] = 88;

            ms_iPosNameAge2[0] = 132;
            ms_iPosNameAge2[1] = 308;

            ms_iPosChar2[0] = 44;
            ms_iPosChar2[1] = 220;

            ms_iPosCharDet2[0] = 88;
            ms_iPosCharDet2[1] = 264;

            ms_iMovePoinsCharacter = 176;
        } else {
            // The [0] values of -1 are not read in this phase; updatePosCharacters reads [0] only
            // in LEFT and RIGHT, and Run reseeds before entering either.
            ms_iPosNameAge1[0] = -1;
            ms_iPosNameAge1[1] = 132;

            ms_iPosChar1[0] = -1;
            ms_iPosChar1[1] = 44;

            ms_iPosCharDet1[0] = -1;
            ms_iPosCharDet1[1] = 88;
        }
    }
    
    
    //COWS AND PIG CRAZY
    private static int PIGCOW_COW_INCY = 4;
    private static int PIGCOW_PIG_INCX = 3;
    /**
     * An idle cow or pig appears only on a frame where Main.Random(1, 2000) returns below 10. The
     * cow starts below the bottom edge at a random x and rises 4 px per frame until it is fully
     * above the top.
     */
    private static void RunCowPig(){
          if (ms_iPosCow == null) {
            ms_iPosCow = new int[2];
            ms_isCowActive = false;
        }
        if (ms_isCowActive) {
            ms_iPosCow[1] -= PIGCOW_COW_INCY;
            if (ms_iPosCow[1]< -(GfxManager.SPRITE_DATA[53][4]>>1))
            {
                ms_isCowActive = false;
            }
        } else {
            int r = Main.Random(1, 2000);
            if (r < 10) {
                ms_isCowActive = true;
                ms_iPosCow[0] = Main.Random((GfxManager.SPRITE_DATA[53][3]>>1), 176 - (GfxManager.SPRITE_DATA[53][3]>>1));
                ms_iPosCow[1] = 206 + (GfxManager.SPRITE_DATA[53][4]>>1);
            }
        }

        if (ms_iPosPig == null) {
            ms_iPosPig = new int[2];
            ms_isPigActive = false;
        }
        // The pig moves 3 px per frame in its transform's direction at a random height and stops
        // once it is more than half its width past either edge.
        if (ms_isPigActive) {
            if (ms_iTransPig == 0) {
                ms_iPosPig[0] -= PIGCOW_PIG_INCX;
            } else if (ms_iTransPig == 2) {
                ms_iPosPig[0] += PIGCOW_PIG_INCX;
            }
            if (ms_iPosPig[0] < -(GfxManager.SPRITE_DATA[50][3] >>1) - 1 ||
                    ms_iPosPig[0] > 176 + (GfxManager.SPRITE_DATA[50][3] >>1) + 1) {
                ms_isPigActive = false;
            }
        } else {
            int r = Main.Random(1, 2000);
            if (r < 10) {
                ms_isPigActive = true;
                // Toggled before placement: transform 0 starts at the right edge moving left, 2 at
                // the left edge moving right.
                ms_iTransPig = ms_iTransPig == 0 ? 2 : 0;
                ms_iPosPig[1] = (Main.Random(GfxManager.SPRITE_DATA[50][4] >> 1, 206 - (GfxManager.SPRITE_DATA[50][4] >>1)));
                if (ms_iTransPig == 0) {
                    ms_iPosPig[0] = (176 + (GfxManager.SPRITE_DATA[50][3] >>1));
                } else if (ms_iTransPig == 2) {
                    ms_iPosPig[0] = -(GfxManager.SPRITE_DATA[50][3] >>1);
                }
            }
        }
    }
    
    /**
     * Pig frame per step; DrawCowPig advances by 2 per draw, so of the 9 even positions 4 show
     * frame 0, 3 frame 1 and 2 frame 2.
     */
    private static final byte[] ANIM_PIG={ 0,0,0,0,0,0,0,1,1,1,1,1,1,1,2,2,2,2  };

    static final int ACHIV_SCREEN_H = 128;
    /**
     * Top of the first goal box and box height; boxes step 70 px, leaving 6 px between them.
     */
    static final int ACHIV_Y = 34;
    static final int ACHIV_H = 64;

    /**
     * Resets the clip to the full screen before drawing; the pig's frame advances only here, so
     * its animation follows draw calls.
     */
    private static void DrawCowPig(Graphics g) {

        g.setClip(0, 0, 176, 206);


        if (ms_iPosCow != null && ms_isCowActive) {
            GfxManager.DrawSprite(GfxManager.COW_PIG[3], ms_iPosCow[0], ms_iPosCow[1], 0);
        }

        if (ms_iPosPig != null && ms_isPigActive) {
            ms_iFramePig += 2;
            GfxManager.DrawSprite(GfxManager.COW_PIG[ANIM_PIG[ms_iFramePig%ANIM_PIG.length]], ms_iPosPig[0], ms_iPosPig[1], ms_iTransPig);
        }
    }
    
    /**
     * Raises the blend weight by 5 per call to 255 and holds it there; 51 calls take it from 0 to
     * 255.
     */
    private static void updateColorBackGround() {
        if (ms_iColorCurrentBG < 255) {
            ms_iColorCurrentBG = ms_iColorCurrentBG > 255 ? 255 : ms_iColorCurrentBG + 5;
        } else {
            ms_iColorCurrentBG = 255;
        }
    }
    
    /**
     *
     * @param _g
     * @param type CLOUDS or CHAR_SELECTION
     * @param color -1, para animar el color del menu, userColor para utilizar
     * el color especifico del menu
     * @param regular_stars
     */
    public static void DrawMenuBackGround(Graphics _g, byte type, int color, boolean regular_stars) {
        // CLOUDS with color -1 blends the cycle's last color into its current one; with a given
        // color it blends the last color into that color, advancing the weight only after state 4.
        // Below state 101, stars are drawn in mode 0 when the current or given color is
        // COLOR_NIGHT_BG, in mode 1 just after leaving it, and deleted otherwise.
        switch (type) {
            case CLOUDS:
                _g.setClip(0, 0, 176, 206);

                if (color == -1) {                   
                    updateColorBackGround();
                    _g.setBlendedColor(COLORS_MENU[ms_iLastColor], COLORS_MENU[ms_iCurrentColor], ms_iColorCurrentBG);

                } else {
                    if (Main.ms_iState > 4) {                       
                        updateColorBackGround();
                    }
                    _g.setBlendedColor(COLORS_MENU[ms_iLastColor], color, ms_iColorCurrentBG);
                }
                _g.fillRect(0, 0, 176, 206);
                if ((COLORS_MENU[ms_iCurrentColor] != COLOR_NIGHT_BG && color != COLOR_NIGHT_BG) || Main.ms_iState >= 101) {                    
                    if (COLORS_MENU[ms_iLastColor] == COLOR_NIGHT_BG && Main.ms_iState < 101) {                       
                        GfxManager.drawStars(_g, 1, regular_stars); //half open stars
                    } else {                        
                        GfxManager.deleteStars(); //delete stars
                    }
                } else {                   
                    GfxManager.drawStars(_g, 0, regular_stars); //close stars
                }

                // Clouds are drawn only below state 15, where updateBackGround moves them.
                if (Main.ms_iState < 15) {
                    GfxManager.DrawSprite(GfxManager.CLOUDS_BG[0], ms_iPosXCloudS, ms_iPosYCloudS, 0);
                    GfxManager.DrawSprite(GfxManager.CLOUDS_BG[1], ms_iPosXCloudB, ms_iPosYCloudB, 0);
                }
                break;
            case CHAR_SELECTION:
                // If graphic 60 is shorter than the screen, the strip above it is flat-filled; a
                // 150 px image leaves 56 px filled.
                if (GfxManager.ms_Grafico[60].getHeight() < 206) {                                                                                                                                                       
                    _g.setColor(-5112580);
                    _g.fillRect(0, 0, 176, 206 - GfxManager.ms_Grafico[60].getHeight());
                }
                _g.drawImage(GfxManager.ms_Grafico[60], 88, 206, 33);
                break;
            default:
                break;
        }

    }

    /**
     * Resets the goals pager to page 0, replaces the first X in each goal text with its number,
     * then flags goals whose title (102+i) or text (123+i) is wider than 118 px in font 0 so
     * DrawAchievPage wraps them onto two lines.
     */
    static void FormatAchievements() {
        // formateamos los textos de los logros
        // inicializamos el sistema de msgbox
        ms_iMsgBoxPage = 0;
        ms_iMsgBoxDisX = 0;
        ms_iMsgBoxIncX = 0;
        ms_bMsgBoxTouched = false;


        // Guarded by an X in text 123: once replaced it has none, so calling again without
        // reloading texts changes nothing, two-line flags included. Every spliced text needs an X,
        // since indexOf returns -1 otherwise and substring then throws.
        if (Main.ms_vText[123].indexOf("X") != -1) {

            int iSpliteIndex;
            String zTxt1, zTxt2;
            // sustituimos la X en los textos 

            // numero de golpes
            for (int i = 0; i < 3; i++) {
                // The text is cut around the X and rebuilt with the number, so "aXb" becomes
                // "a50b" for text 123.
                iSpliteIndex = Main.ms_vText[123 + i].indexOf("X");
                zTxt1 = Main.ms_vText[123 + i].substring(0, iSpliteIndex);
                zTxt2 = Main.ms_vText[123 + i].substring(iSpliteIndex + 1, Main.ms_vText[123 + i].length());
                Main.ms_vText[123 + i] = zTxt1 + ACH_HITS_NEEDED[i] + zTxt2;
            }

            // numero de hoyos         
            for (int i = 4; i < 6; i++) {
                iSpliteIndex = Main.ms_vText[123 + i].indexOf("X");
                zTxt1 = Main.ms_vText[123 + i].substring(0, iSpliteIndex);
                zTxt2 = Main.ms_vText[123 + i].substring(iSpliteIndex + 1, Main.ms_vText[123 + i].length());
                // The loop runs for i = 4 and 5 and reads ACH_HOLES_NEEDED[1] and [2], putting 20
                // and 50 into texts 127 and 128.
                Main.ms_vText[123 + i] = zTxt1 + ACH_HOLES_NEEDED[i - 3] + zTxt2;
            }

            // numero de aturdidos
            for (int i = 7; i < 9; i++) {
                iSpliteIndex = Main.ms_vText[123 + i].indexOf("X");
                zTxt1 = Main.ms_vText[123 + i].substring(0, iSpliteIndex);
                zTxt2 = Main.ms_vText[123 + i].substring(iSpliteIndex + 1, Main.ms_vText[123 + i].length());
                Main.ms_vText[123 + i] = zTxt1 + ACH_STUN_NEEDED[i - 7] + zTxt2;
            }
            // numero de retos
            iSpliteIndex = Main.ms_vText[133].indexOf("X");
            zTxt1 = Main.ms_vText[133].substring(0, iSpliteIndex);
            zTxt2 = Main.ms_vText[133].substring(iSpliteIndex + 1, Main.ms_vText[133].length());
            Main.ms_vText[133] = zTxt1 + ACH_CHALLENGES + zTxt2;

            // dinero
            for (int i = 15; i < 18; i++) {
                iSpliteIndex = Main.ms_vText[123 + i].indexOf("X");
                zTxt1 = Main.ms_vText[123 + i].substring(0, iSpliteIndex);
                zTxt2 = Main.ms_vText[123 + i].substring(iSpliteIndex + 1, Main.ms_vText[123 + i].length());
                // Money strings go in as preformatted text, such as "10.000", into texts 138 to
                // 140.
                Main.ms_vText[123 + i] = zTxt1 + ACH_GETMONEY[i - 15] + zTxt2;
            }
            // formateamos los logros que necesitaran 2 lineas de texto para ser
            // explicados
            for (int i = 0; i < ms_bAchievements.length; i++) {
                // 118 px is the 143 px limit minus 25, tested for both the title and the
                // description.
                ms_bAchievExpl2Lines[i] = FntManager.StringWidth(0, Main.ms_vText[123 + i]) > (143 - 25)
                        || FntManager.StringWidth(0, Main.ms_vText[102 + i]) > (143 - 25);
            }
        }
    }

    static void DrawAchievements(Graphics _g) {
        int iTitleY = 17 - (FntManager.FNT_MAXHEIGHT[0] >> 1);
        if (iTitleY > 0) {// do not draw if we are touching the edge
            FntManager.DrawFont(_g, 2, Main.ms_vText[14], 88, iTitleY, 17, Main.ms_iStateFrames);
        }
        // The current page is drawn at the drag offset, and while the offset is nonzero the
        // neighbour on the exposed side is drawn a screen away.
        DrawAchievPage(_g, ms_iMsgBoxPage, ms_iMsgBoxDisX);

        // A positive offset reveals the previous page at offset - 176 and a negative one the next
        // page at offset + 176; an offset of 52 draws the previous page at -124.
        if (ms_iMsgBoxDisX > 0) {
            DrawAchievPage(_g, (ms_iMsgBoxPage + ACHIV_PAGES - 1) % ACHIV_PAGES, ms_iMsgBoxDisX - 176);
        } else if (ms_iMsgBoxDisX < 0) {
            DrawAchievPage(_g, (ms_iMsgBoxPage + ACHIV_PAGES + 1) % ACHIV_PAGES, ms_iMsgBoxDisX + 176);
        }

        int iPagePosY = 194;
        // Counter is 1-based over 11 pages, so page index 10 shows 11/11; the arrows beside it
        // show on 3 of every 4 frames.
        FntManager.DrawFont(_g, 2, (ms_iMsgBoxPage + 1) + "/" + ACHIV_PAGES, 88, iPagePosY, 3, Main.ms_iStateFrames);
        if ((Main.ms_iFrame & 3) >= 1) {
            int iOptionTextLength = FntManager.StringWidth(2, (ms_iMsgBoxPage + 1) + "/" + ACHIV_PAGES);
            _g.setColor(-48128);
            _g.fillTriangle(88 - (iOptionTextLength >> 1) - 7 - 5, iPagePosY, 88 - (iOptionTextLength >> 1) - 7, iPagePosY - 5, 88 - (iOptionTextLength >> 1) - 7, iPagePosY + 5);
            _g.fillTriangle(88 + (iOptionTextLength >> 1) + 7, iPagePosY - 5, 88 + (iOptionTextLength >> 1) + 7 + 5, iPagePosY, 88 + (iOptionTextLength >> 1) + 7, iPagePosY + 5);


        }
    }
    static void DrawAchievPage(Graphics _g, int _iPage, int _iAchiX) {
        // Shows goals page * 2 and page * 2 + 1, skipping any index at or past NUM_ACHIEVEMENTS,
        // so page 10 shows only goal 20.
        int iIndex = _iPage * NUM_ACHIVS_PER_PAGE;
    	int iAchiY = ACHIV_Y;
        for (int i = 0; i < NUM_ACHIVS_PER_PAGE; i++) {
            if (iIndex + i < ms_bAchievements.length) {
                // dibujamos el bocadillo del logro
                _g.setColor(-870169566);
                // Rounded goal box 154 px wide at x 11, shifted by the page offset.
                _g.fillRoundRect(11 + _iAchiX, iAchiY, 154, ACHIV_H, 11, 11);
                _g.setAlpha(255);
                // dibujamos el icono de la copa
                int iIconW = GfxManager.ms_iGfxData[48][0] / 5;
                // The icon sheet, graphic 48, has five frames across. The clip is a one-frame
                // window whose left edge is 154 - w, and shifting the image by w * id puts columns
                // (id - 1)w..id*w in it, so id 4 for a locked goal shows the fourth frame.
                int iIconH = GfxManager.ms_iGfxData[48][1];
                int iIconID = ms_bAchievements[iIndex + i]
                        ? ACHIEVEMENT_CUP[iIndex + i]
                        : 4;
                
                _g.setClip(154 + _iAchiX - iIconW, iAchiY + (ACHIV_H >> 1) - (iIconH >> 1), iIconW, iIconH);
                

                _g.drawImage(GfxManager.ms_Grafico[48], 154 + _iAchiX - iIconW * iIconID, iAchiY + (ACHIV_H >> 1) - (iIconH >> 1), 0);
                _g.setClip(0, 0, 176, 206);
                // dibujamos los textos del logro
                if (ms_bAchievExpl2Lines[iIndex + i]) {
                    // Long goals go through DrawFontInRectangle as title plus text in a 118 px
                    // wide area; short ones are two single lines at y + 21 and y + 42.
                    FntManager.DrawFontInRectangle(_g, 0, new String[]{
                                Main.ms_vText[102 + iIndex + i],
                                Main.ms_vText[123 + iIndex + i]
                            }, 22 + _iAchiX, iAchiY + (ACHIV_H >> 1), 118, FntManager.FNT_HEIGHT[0], 20, 2, Main.ms_iStateFrames, true);
                } else {
                    FntManager.DrawFont(_g, 0, Main.ms_vText[102 + iIndex + i], 22 + _iAchiX, iAchiY + 21, 6, Main.ms_iStateFrames);
                    FntManager.DrawFont(_g, 0, Main.ms_vText[123 + iIndex + i], 22 + _iAchiX, iAchiY + 42, 6, Main.ms_iStateFrames);
                }
                // Advances by the 64 px box plus a 6 px gap, only for goals actually drawn.
                iAchiY += 70;
            }
        }
    }


    public static int xCenterDogPieces = 0;
    public static int yCenterDogPieces;
    
    
    /**
     * Carga las imagenes para los menus. Se cargan unicamente en cuanto se
     * entra en el menu.
     */
    public static void LoadMenuImages() {

        // Rebuilds GfxManager's image set for Main.ms_iState: state 1 resets and loads the opening
        // set, states 2 and 3 keep it, state 4 loads the splash images, and every other state
        // loads the shared menu set, including the character background 60 and the icon sheet 48.
        switch (Main.ms_iState) {
            
            case 1:
            case 2:
            case 3:
                if (Main.ms_iState == 1) {
                    GfxManager.ResetGraphics(); // para limpiar todas las imagenes
                    GfxManager.AddGraphic(0);
                    GfxManager.AddGraphic(2);
                    GfxManager.AddGraphic(59);
                    
                    GfxManager.AddGraphic(54);
                    GfxManager.AddGraphic(70);
                    GfxManager.AddGraphic(69);
                    
                    
                    GfxManager.LoadGraphics(true);
                }
                break;

            
            case 4:
                GfxManager.ResetGraphics();
                GfxManager.AddGraphic(50);
                GfxManager.AddGraphic(51);
                GfxManager.AddGraphic(52);
                GfxManager.AddGraphic(53);
                GfxManager.AddGraphic(54);
                GfxManager.AddGraphic(55);
                GfxManager.AddGraphic(56);
                GfxManager.AddGraphic(57);
                GfxManager.AddGraphic(58);

                GfxManager.AddGraphic(2);
                GfxManager.AddGraphic(54);
                GfxManager.LoadGraphics(true);
                break;
            default:
                GfxManager.ResetGraphics();                             
                GfxManager.AddGraphic(48);                 
                GfxManager.AddGraphic(2);                 
                GfxManager.AddGraphic(43);                
                GfxManager.AddGraphic(54);                 
                GfxManager.AddGraphic(70);                
                GfxManager.AddGraphic(71);                
                GfxManager.AddGraphic(59);                
                GfxManager.AddGraphic(69);                
                GfxManager.AddGraphic(60);                
                GfxManager.LoadGraphics(true);
                break;
        }
    }

}
