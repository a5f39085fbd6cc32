/*
 * Main is the game's canvas and its single game thread. run() loops at a fixed tick rate, calling
 * Update and then Repaints each frame until ms_bFinishApp is set. Update applies any pending state
 * change through InitState, then hands control to ModeMenu, ModeWorld or ModeGame according to
 * which numeric range the current state falls in; Draw and HandleInput pick the mode the same way.
 * Key and pointer callbacks record input as bits in ms_iKeyInt_Map and in the touch arrays, which
 * the modes poll. All state is static and shared with the modes, including the achievement pop-up
 * queue, the bobbing softkey icons, the loading bar, the random helpers and the particle arrays.
 */
package com.renrolia.MGCC;

import java.util.Random;

import ixtatec.microedition.lcdui.Font;
import ixtatec.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * The canvas is also the Runnable whose run() drives the loop. Its instance is stored in ms_vMain
 * when run() starts, and the static helpers reach the platform through that instance.
 */
public class Main extends Canvas implements Runnable
    {
    /**
     * State codes come in three ranges: 0–16 for menus, 51–59 for the world map and 101–117 for
     * play. Update, Draw, InitState and HandleInput choose the mode only by comparing the state
     * against ST_WORLD_INIT and ST_GAME_INIT, so any new state must be numbered inside its mode's
     * range.
     */
    static final byte ST_INIT_LOADING = 0;
    static final byte ST_INIT_LOGO = 1;
    static final byte ST_INIT_LANGUAGE = 2;
    static final byte ST_INIT_SOUND = 3;
    static final byte ST_INIT_SPLASH = 4;
    static final byte ST_MENU_MAIN   = 5;
    static final byte ST_MENU_OPTIONS   = 6;
    static final byte ST_MENU_LANGUAGE  = 7;
    static final byte ST_MENU_INFO = 8;
    static final byte ST_MENU_ABOUT = 9;
    static final byte ST_MENU_HELP = 10;
    static final byte ST_MENU_ACHIEVEMENTS = 11;
    static final byte ST_MENU_EXIT = 12;
    static final byte ST_MENU_GAME_MENU = 13;
    static final byte ST_MENU_CONFIRM_GAME = 14;
    static final byte ST_MENU_CHOOSE_CHARACTER = 15;
    static final byte ST_MENU_INSERT_NAME = 16;
    static final byte ST_WORLD_INIT = 51;
    static final byte ST_WORLD_MAIN = 52;
    static final byte ST_WORLD_STATISTICS = 53;
    static final byte ST_WORLD_TOURNAMENT = 54;
    static final byte ST_WORLD_SHOP = 55;
    static final byte ST_WORLD_PRACTICE = 56;
    static final byte ST_WORLD_CHALLENGE = 57;
    static final byte ST_WORLD_ACHIEVEMENT = 58;
    static final byte ST_WORLD_MENU_PAUSE = 59;
    static final byte ST_GAME_INIT     = 101;
    static final byte ST_GAME_INTRO    = 102;
    static final byte ST_GAME_PLAYING    = 103;
    static final byte ST_GAME_ROTATING    = 104;
    static final byte ST_GAME_VIEW    = 105;
    static final byte ST_GAME_LOADSHOOT = 106;
    static final byte ST_GAME_SHOT_ANIMATION = 107;
    static final byte ST_GAME_SHOOT = 108;
    static final byte ST_GAME_MOVINGBALL = 109;
    static final byte ST_GAME_BALLTELEPORT = 110;
    static final byte ST_GAME_CELEBRATION = 112;
    static final byte ST_GAME_SELECT_ITEM = 113;
    static final byte ST_GAME_PAUSE = 114;
    static final byte ST_GAME_END_HOLE = 115;
    static final byte ST_GAME_CONTINUE = 116;
    static final byte ST_GAME_CONFIRM = 117;
    /**
     * Softkey icon codes double as sprite indices. DrawNavigationIcons draws sprite 0 + code and
     * reads its width from SPRITE_DATA[code][3] and its height from [4]. The value -1 means
     * nothing is drawn.
     */
    static final int SK_NO_ICON  = -1; // Icono en blanco
    static final int SK_PAUSE  = 0; // Boton de Pausa
    static final int SK_GAME = 1; //empieza el juego
    static final int SK_LOUPE = 2; //icono de lupa
    static final int SK_MORE = 3; //icono de +
    static final int SK_LESS = 4; //icono de -
    static final int SK_PHONE = 5; //icono de telefono
    static final int SK_OK = 6; //icono de OK
    static final int SK_BACK = 7; //icono de atras
        
        /* -1 es sin icono
         * 0 es boton pause
         * 1 es boton "play"
         * 2 es lupa
         * 3 es "+"
         * 4 es "-"
         * 5 telefono
         * 6 ok
         * 7 back
         */
    static int ms_iDrawSKLeft = -1;
    /**
     * The left and right icon codes both default to -1, meaning no icon.
     */
    static int ms_iDrawSKRight = -1;
    
    
    /**
     * ms_iState is the state currently running and ms_iNewState the requested one. InitState
     * copies the state being left into ms_iPrevState before it switches.
     */
    static int ms_iState;
    static int ms_iNewState;
    static int ms_iPrevState;
    /**
     * Both counters are reset to 0 by InitState. Ticks grow by ms_iFrameTicks, which is 1 to 5 per
     * Update, while frames grow by exactly one per Update.
     */
    static int ms_iStateTicks;
    static int ms_iStateFrames;
    /**
     * RequestStateChange sets this flag, and it forces InitState even when the requested state
     * equals the current one. That is how a state can be restarted.
     */
    static boolean ms_bNewState;

    /**
     * InitState holds this true while it sets up a state and clears it afterwards, even if the
     * setup throws.
     */
    static boolean ms_bNoDraw = true;
    /**
     * The tick rate sets the length of a tick. With 15 ticks per second, integer division gives
     * 1000 / 15 = 66 ms. SetMaxFPS recomputes both values together.
     */
    static int ms_iTicksPerSecond = 15;

    public static int ms_iMillisPerTick = 1000 / ms_iTicksPerSecond;
    public static final int MAX_FRAMETIME = 1500;
    /**
     * The busy-wait in run() writes the milliseconds elapsed since the last frame here.
     */
    public static long ms_lTickTime;

    /**
     * Once this is set, the while loop in run() exits at the top of its next pass and the app
     * quits.
     */
    static boolean ms_bFinishApp = false;

    /**
     * ms_vMain is assigned in run(), so Repaints only works once the game thread has started.
     */
    public static Main ms_vMain;
    public static String ms_sCriticalMesage = "";
    public static MGCC ms_vMIDlet;
    public static Class ms_vClass;
    
    static final String ms_zBlankString = "";
    
    /**
     * The single entry, 185, sizes ms_vText, so every TXT_ index must stay below 185.
     */
    static final int [] TEXT_SECTIONSTRINGS = {185};
    
    /**
     * The language index is -1 until one is chosen, and it is used to index ms_zLanguageTextFile.
     */
    static int ms_iLanguage = -1;
    static String[] ms_zLanguageTextFile = {"/en.lng", "/es.lng", "/br.lng"};
    static String[] ms_vText = new String[TEXT_SECTIONSTRINGS[0]];
    /**
     * The first three entries are the language names and the next three are the word for
     * "language", in the same order. Entry i and entry i + 3 therefore belong to the same
     * language.
     */
    static String[] ms_vTextLanguageMenu = {"English", "Espa\u00f1ol", "Brasileiro", "Language", "Idioma", "Idioma"};
    
    /**
     * The TXT_ constants are indices into ms_vText.
     */
    static final int TXT_BLANK  = 0;
    
    
    // GLOBAL TEXT HERE /////////////////////////////////////////
    static final int TXT_CHARACTER_SELECTION = 1;
    static final int TXT_AGE = 2;
    static final int TXT_EXIT_ = 3;
    static final int TXT_ACTIVATE_SND_ = 4;
    static final int TXT_ACTIVATE_VIB_ = 5;
    static final int TXT_YES = 6;
    static final int TXT_NO = 7;
    static final int TXT_ON = 8;
    static final int TXT_OFF = 9;
    static final int TXT_LOW = 10;
    static final int TXT_MEDIUM = 11;
    static final int TXT_LOUD = 12;
    static final int TXT_PLAY = 13;
    static final int TXT_ACHIEVEMENT = 14;
    static final int TXT_INFO = 15;
    static final int TXT_ABOUT = 16;
    static final int TXT_HELP = 17;
    static final int TXT_RECORDS = 18;
    static final int TXT_PAUSE = 19;
    static final int TXT_VIBRATE = 20;
    static final int TXT_MUSIC = 21;
    static final int TXT_MAINMENU = 22;
    static final int TXT_OPTIONS = 23;
    static final int TXT_SOUND = 24;
    static final int TXT_LANGUAGE = 25;
    static final int TXT_NEXT_LEVEL = 26;
    static final int TXT_RETRY_LEVEL = 27;
    static final int TXT_WORLD_0 = 28;
    static final int TXT_WORLD_1 = 29;
    static final int TXT_WORLD_2 = 30;
    static final int TXT_WORLD_3 = 31;
    static final int TXT_WORLD_4 = 32;
    static final int TXT_HELP_TITLE_MENU = 33;
    static final int TXT_HELP_NT_TEXT1 = 34;
    static final int TXT_HELP_NT_TEXT2 = 35;
    static final int TXT_HELP_NT_TEXT3 = 36;
    static final int TXT_HELP_T_TEXT1 = 37;
    static final int TXT_HELP_T_TEXT2 = 38;
    static final int TXT_HELP_TITLE_GAME = 39;
    static final int TXT_HELP_NT_TEXT5 = 40;
    static final int TXT_HELP_NT_TEXT6 = 41;
    static final int TXT_HELP_NT_TEXT7 = 42;
    static final int TXT_HELP_NT_TEXT8 = 43;
    static final int TXT_HELP_TN_TEXT9 = 44;
    static final int TXT_HELP_T_TEXT4 = 45;
    static final int TXT_HELP_T_TEXT5 = 46;
    static final int TXT_HELP_T_TEXT6 = 47;
    static final int TXT_HELP_T_TEXT7 = 48;
    static final int TXT_EXIT = 49;
    static final int TXT_WL_INITIALS = 50;
    static final int TXT_WORLD_MAP = 50;
    static final int TXT_WORLD_PLACES = 51;
    static final int TXT_STATISTICS = 55;
    static final int TXT_DOUBLEBOGEI = 63;
    static final int TXT_BOGEI = 64;
    static final int TXT_PAR = 65;
    static final int TXT_BIRDIE = 66;
    static final int TXT_EAGLE = 67;
    static final int TXT_ALBATROS = 68;
    static final int TXT_TNMT_NOMONEY = 69;
    static final int TXT_TNMT_ENTER = 70;
    static final int TXT_TNMT_REPEAT = 71;
    static final int TXT_TNMT_LOCKED = 72;
    static final int TXT_CONTINUE = 73;
    static final int TXT_NEW_GAME = 74;
    static final int TXT_CONFIRM_GAME = 75;
    static final int TXT_INSERT_NAME = 76;
    //SHOP MESSAGES
    // tener en cuenta que son TXT_MAX_SHOPITEMS
    // ajustar en ModeMenu tambien
    static final int TXT_SHOPITEM = 77; // nombre del objeto ID = 0
    /**
     * Item names start at 77 and explanations at 87, so item n uses slots 77 + n and 87 + n. That
     * leaves ten slots for each block before TXT_SHOPSOLD at 97.
     */
    static final int TXT_SHOPEXPL = 87; // explicacion del objeto
    static final int TXT_SHOPSOLD = 97; // SOLD OUT
    static final int TXT_SHOP_THISCOST = 98;
    static final int TXT_SHOP_NOMONEY = 99;
    static final int TXT_SHOP_SOLDOUT = 100; // SOLD OUT
    static final int TXT_HOLE = 101;
    /**
     * Achievement titles are read at 102 + index and explanations at 123 + index, which leaves 21
     * slots per block before TXT_EXPLT_STADISTICS at 144.
     */
    static final int TXT_ACHIE_TITLE = 102;
    static final int TXT_ACHIE_EXPLT = 123;
    static final int TXT_EXPLT_STADISTICS = 144;
    static final int TXT_EXPLT_TOURNAMENT = 145;
    static final int TXT_EXPLT_PRACTICE = 146;
    static final int TXT_EXPLT_SHOP = 147;
    static final int TXT_EXPLT_WORLD_1 = 148;
    static final int TXT_EXPLT_WORLD_2 = 149;
    static final int TXT_EXPLT_WORLD_3 = 150;
    static final int TXT_EXPLT_WORLD_4 = 151;
    static final int TXT_EXPLT_WORLD_5 = 152;
    static final int TXT_EXPLT_WORLD_6 = 153;
    static final int TXT_HERECOMESANEWC = 154;
    static final int TXT_CHALLENGE_1 = 155;
    static final int TXT_CHALLENGE_2 = 156;
    static final int TXT_CHALLENGE_3 = 157;
    static final int TXT_CHALLENGE_ACCEPT = 158;
    static final int TXT_CHALLENGE_REFUSE = 159;
    static final int TXT_CHALLENGE_EARNED = 160;
    static final int TXT_CHALLENGE_DEFEAT = 161;
    static final int TXT_CHALLENGE_BET = 162;
    static final int TXT_CHALLENGE_TARGET = 163;
    static final int TXT_CHALLENGE_ACCEPT_ = 164;
    static final int TXT_GAME_CONFIRM = 165;
    static final int TXT_USE_ITEM = 166;
    static final int TXT_TIME = 167;
    static final int TXT_HITS = 168;
    static final int TXT_MONEY = 169;
    static final int TXT_AREYOUREADY = 170;
    static final int TXT_PENALTY = 171;
    static final int TXT_YOUWON = 172;
    static final int TXT_YOULOST = 173;
    static final int TXT_GAME_COMPLETE = 174;
    
    static final int TXT_PREVIOUS_GAME = 177;
    static final int TXT_BONUS_HOLE = 178;
    static final int TXT_BONUS_TNMT = 179;
    
    
    // ONLY GLOBAL TEXT HERE /////////////////////////////////////////
    public static boolean ms_bOptionPressed = false;
    /**
     * These are the motion phases stored in ms_bSoftkeyData[i][0]. An icon first rises into place,
     * then bobs up and down around its rest height.
     */
    private static final byte RISING = 0;
    private static final byte AFLOAT_UP = 1;
    private static final byte AFLOAT_DOWN = 2;
    
    // Per softkey (0 = left, 1 = right): [0] motion type, [1] rest Y, [2] target Y,
    // [3] current Y, [4] remaining rise offset
    private static int[][] ms_bSoftkeyData;
    
    /**
     * When set, the next DrawNavigationIcons call rebuilds the softkey data so both icons rise
     * from below the screen again, and then clears this flag.
     */
    public static boolean ms_isResetSoftkeys = false;
    public static boolean ms_isShowSoftkeys = true;
    
    
    /**
     * The data is built only when it is missing or a reset is requested. InitState calls this on
     * every state change, so icons keep bobbing across states instead of re-rising each time.
     */
    private static void inizializateSoftkeys()
    {
        if(ms_bSoftkeyData == null || ms_isResetSoftkeys)
        {
            // Both softkeys get identical values, taken from the height of sprite 0 whatever icon
            // is later drawn.
            ms_bSoftkeyData = new int[2][5];
            ms_bSoftkeyData[0][0] = RISING;
            ms_bSoftkeyData[1][0] = ms_bSoftkeyData[0][0];
            // The rest Y is half the sprite height above the bottom edge of the 206-pixel screen.
            // With a height of 20, rest Y is 196.
            ms_bSoftkeyData[0][1] = 206 - (GfxManager.SPRITE_DATA[0][4] >> 1);
            ms_bSoftkeyData[1][1] = ms_bSoftkeyData[0][1];
            ms_bSoftkeyData[0][2] = -1;
            ms_bSoftkeyData[1][2] = ms_bSoftkeyData[0][2];
            ms_bSoftkeyData[0][3] = 206 + (GfxManager.SPRITE_DATA[0][4] >> 1);
            ms_bSoftkeyData[1][3] = ms_bSoftkeyData[0][3];
            // The icon starts half a height below the screen edge, at 216 in that example, and the
            // remaining rise is start minus rest, which is 20.
            ms_bSoftkeyData[0][4] = ms_bSoftkeyData[0][3] - ms_bSoftkeyData[0][1];
            ms_bSoftkeyData[1][4] = ms_bSoftkeyData[0][4];
        }
    }


    //DEFINE ICON SOFTKEYS
    static void DrawNavigationIcons (Graphics _g,
            int _iSKLeft, int _iSKRight)
    {
    	// The method is called every frame by the drawing code with a left and a right SK code.
    	// The reset check comes first so a requested restart is applied before the positions are
    	// advanced and drawn.
    	if(ms_isResetSoftkeys)
        {
            inizializateSoftkeys();
            ms_isResetSoftkeys = false;
        }
    // These hold a jitter offset for the left icon and stay 0 unless the phone icon is shaking.
    int iVibraX, iVibraY;
    //update the sofkeys position
    for(int i=0; i<ms_bSoftkeyData.length; i++)
    {
         // Each pass advances both icons by one step of their current phase.
         switch(ms_bSoftkeyData[i][0])
        {
            case RISING:
                if(ms_bSoftkeyData[i][4] > 0)
                {
                    // Taking off a quarter plus one guarantees the offset reaches exactly 0 and
                    // never goes negative. From 20 it runs 14, 10, 7, 5, 3, 2, 1, 0, so the rise
                    // takes eight frames and ends at the rest Y.
                    ms_bSoftkeyData[i][4] -= (ms_bSoftkeyData[i][4] >> 2) + 1;
                    ms_bSoftkeyData[i][3] = ms_bSoftkeyData[i][1] + ms_bSoftkeyData[i][4];
                }
                else
                {
                    // Load another softkey type
                    ms_bSoftkeyData[i][2] = Random(2) < 0 ? AFLOAT_UP : AFLOAT_DOWN;
                    // Random(5, 7) yields 5 to 7, and shifting any of those right by 2 gives 1.
                    // The first float target is therefore one pixel above or below the rest Y,
                    // chosen with even odds.
                    if(Random(2) == 0)
                    {
                        ms_bSoftkeyData[i][0] = AFLOAT_UP;
                        ms_bSoftkeyData[i][2] = ms_bSoftkeyData[i][1] - (Random(5, 7) >> 2);
                    } else {
                        ms_bSoftkeyData[i][0] = AFLOAT_DOWN;
                        ms_bSoftkeyData[i][2] = ms_bSoftkeyData[i][1] + (Random(5, 7) >> 2);
                    }
                }
                break;
            
            // The icon moves up one pixel per frame until it reaches the target, then switches to
            // moving down toward rest + 1. It ends up oscillating between rest - 1 and rest + 1.
            case AFLOAT_UP:
                if(ms_bSoftkeyData[i][3] > ms_bSoftkeyData[i][2])
                    ms_bSoftkeyData[i][3]--;
                else {
                    ms_bSoftkeyData[i][0] = AFLOAT_DOWN;
                    ms_bSoftkeyData[i][2] = ms_bSoftkeyData[i][1] + (Random(5, 7) >> 2);
                }
                break;
                
            // This mirrors the upward phase: down one pixel per frame to the target, then back up
            // toward rest - 1.
            case AFLOAT_DOWN:
                if(ms_bSoftkeyData[i][3] < ms_bSoftkeyData[i][2])
                    ms_bSoftkeyData[i][3]++;
                else {
                    ms_bSoftkeyData[i][0] = AFLOAT_UP;
                    ms_bSoftkeyData[i][2] = ms_bSoftkeyData[i][1] - (Random(5, 7) >> 2);
                }
                break;
        }
    }    
        //show buttonSoftkey
        if (_iSKLeft != -1)
        	{
                iVibraX = 0;
                iVibraY = 0;
                // The phone icon shakes for 1500 ms after ModeWorld.ms_iChalTuneTimer, moving by 0
                // to 4 pixels on each axis every frame.
                if (_iSKLeft == SK_PHONE && ms_lCurrentTime - ModeWorld.ms_iChalTuneTimer < 1500)
                    {
                    iVibraX = Random (5);
                    iVibraY = Random (5);
                    }
                    // The left X is half the sprite width plus a sixteenth, so a 32-pixel icon
                    // sits at 16 + 2 = 18. Its Y follows softkey 0's animated position.
                    GfxManager.DrawSprite (0 + _iSKLeft,
                            (GfxManager.SPRITE_DATA[0 + _iSKLeft][3] >> 1) + (GfxManager.SPRITE_DATA[0 + _iSKLeft][3] >> 4) + iVibraX,
                            ms_bSoftkeyData[0][3] + iVibraY, 0);
        	}
        if (_iSKRight != -1)
		{
		int pos_x, mod_y; 
            // The plus and minus icons sit at 176 minus half their width and are raised by a
            // quarter of their height.
            if(_iSKRight == SK_MORE || _iSKRight == SK_LESS)
		{				
                    pos_x = 176 - (GfxManager.SPRITE_DATA[0 + _iSKRight][3] >> 1); 
                    mod_y = (GfxManager.SPRITE_DATA[0 + _iSKRight][4] >> 2);
		}	
            else{
                    // Other right icons mirror the left icon's X. With width 32 that is 176 - 16 -
                    // 2 = 158.
                    pos_x = 176 - (GfxManager.SPRITE_DATA[0 + _iSKRight][3] >> 1) - (GfxManager.SPRITE_DATA[0 + _iSKRight][3] >> 4);
                    mod_y = 0;
                }
                    // The right icon's Y follows softkey 1's animated position, less the extra
                    // lift for the plus and minus icons.
                    GfxManager.DrawSprite (0 + _iSKRight, 
                            pos_x, 
                            ms_bSoftkeyData[1][3] - mod_y, 
                            0);
		}
	}

    // achievement variables
    public static final int ACHIV_W = 176;
    /**
     * ACHIV_H starts at 25 and grows in RunAchievementMsg to fit the text. ACHIV_INITY is final
     * and computed from this starting value, so it stays -25.
     */
    public static int ACHIV_H = 25;
    public static final int ACHIV_INITX = 0;
    public static final int ACHIV_INITY = -ACHIV_H;
    public static final int ACHIV_FINALX = 0;
    public static final int ACHIV_FINALY = 0;
    /**
     * A pop-up stays on screen for 5000 ms before it slides away.
     */
    public static final int ACHIV_TIME = 5000;
    /**
     * This is a FIFO queue of achievement indices with -1 marking free slots. Slot 0 is the
     * message being shown and the queue's length matches MAX_ACHIEVEMENTS.
     */
    public static int[] ms_iAchievIndex = {-1,-1,-1};
    public static int ms_iAchievX;
    public static int ms_iAchievY;
    public static long ms_lAchievInitTime;
    /**
     * This is the number of frames the pop-up takes to slide back out.
     */
    public static final int ACHIV_LEFT_FRAMES = 3;
    public static int ms_iAchivLeftFrame;
    public static boolean ms_isPlayAchvSound = false;
    
    
    /**
     * Already-unlocked achievements are ignored. Otherwise the index goes into the first free
     * queue slot, and the unlocked flag is set and passed to MiscUtils.RmsLoadSaveData under
     * MGCCACH.
     */
    public static void InsertAchievementMsg (int _iIndex)
        {
        // Marking the flag at the end means a second call for the same index returns here, so one
        // achievement is never queued twice.
        if(ModeMenu.ms_bAchievements[_iIndex]) return;
        // If all three slots are taken, the loop finds no free slot and the message is not queued.
        // The achievement is still marked and saved below.
        for (int i = 0; i < MAX_ACHIEVEMENTS; i++)
            {
            if (ms_iAchievIndex[i] != -1)
                {
                continue;
                }
            ms_iAchievIndex[i] = _iIndex;
            // Only when the pop-up queue was empty does the new message start at once. It begins
            // above the screen with a fresh timer, and the sound and height are recomputed on the
            // next run.
            if(i == 0)  
                {
                ms_iAchievX = ACHIV_INITX;
                ms_iAchievY = ACHIV_INITY;
                ms_lAchievInitTime = ms_lCurrentTime;
                ms_iAchivLeftFrame = 0;
                ms_isPlayAchvSound = false;
                }                
            break;
            }        
            ModeMenu.ms_bAchievements[_iIndex] = true;
            MiscUtils.RmsLoadSaveData("MGCCACH", 0);
        }
    
    /**
     * Update calls this every frame to animate the head of the queue. The message slides in, stays
     * for ACHIV_TIME, slides out over a few frames, and then the queue shifts forward.
     */
    public static void RunAchievementMsg ()
        {
        if (ms_iAchievIndex[0] != -1)
            {
            // This block runs once per message. It plays sound effect 7 and sizes the box for the
            // wrapped title and explanation.
            if (!ms_isPlayAchvSound)
                {
                SndManager.PlayFX ((byte) 7, 0);
                // The text is wrapped to 132 pixels, the same width DrawAchievementMsg uses (176 -
                // 44).
                byte bLines = FntManager.SplitString (new String[]
                        {
                    ms_vText[TXT_ACHIE_TITLE + ms_iAchievIndex[0]], ms_vText[TXT_ACHIE_EXPLT + ms_iAchievIndex[0]]
                        },
                        132, 0);
                // The height is at least 25, or line count times the font height plus 3. Three
                // lines with a 10-pixel font give 33.
                ACHIV_H = Math.max (25,
                            (FntManager.GetHeight (0) * bLines) + 3);

                ms_isPlayAchvSound = true;
                }
            // During the show phase Y eases from -25 toward 0 by a quarter of the remaining
            // distance plus one. The sequence is -25, -18, -13, -9, -6, -4, -2, -1, 0. X already
            // equals ACHIV_FINALX, so it does not move.
            if(ms_lCurrentTime - ms_lAchievInitTime <  ACHIV_TIME)
            {
            
                if (ms_iAchievX < ACHIV_FINALX) ms_iAchievX+=((ACHIV_FINALX - ms_iAchievX) >> 2)+1;
                if (ms_iAchievX > ACHIV_FINALX) ms_iAchievX-=((ACHIV_FINALX - ms_iAchievX) >> 2)+1;
                if (ms_iAchievY < ACHIV_FINALY) ms_iAchievY+=((ACHIV_FINALY - ms_iAchievY) >> 2)+1;
                if (ms_iAchievY > ACHIV_FINALY) ms_iAchievY-=((ACHIV_FINALY - ms_iAchievY) >> 2)+1;
            }
            else
                {
                // During the hide phase Y is interpolated from 0 to -25 by the frame counter.
                // Frames 0, 1, 2 and 3 give 0, -8, -16 and -25.
                ms_iAchievX = ACHIV_FINALX - (ACHIV_FINALX * ms_iAchivLeftFrame / ACHIV_LEFT_FRAMES);
                ms_iAchievY = ACHIV_FINALY - ((ACHIV_FINALY - ACHIV_INITY) * ms_iAchivLeftFrame / ACHIV_LEFT_FRAMES);
                ModeGame.ms_isUpdateHud = true;
                // The test uses the value before the increment, so the queue shifts only on the
                // call where the counter was 4. Drawing already stops once the counter reaches 3.
                if(ms_iAchivLeftFrame++> ACHIV_LEFT_FRAMES)
                    {
                    // If another message is waiting, its timer and position are reset before the
                    // shift, so it starts sliding in on the next frame.
                    if (ms_iAchievIndex[1] != -1)
                    {
                        ms_iAchievX = ACHIV_FINALX;
                        ms_iAchievY = ACHIV_INITY;
                        ms_lAchievInitTime = ms_lCurrentTime;
                        ms_iAchivLeftFrame = 0;
                        ms_isPlayAchvSound = false;
                    }
                    // Each entry moves one slot toward the front and the last slot becomes free.
                    // When nothing was waiting, slot 0 becomes -1 and the pop-up ends.
                    for(int i = 0; i < MAX_ACHIEVEMENTS-1; i++)
                        ms_iAchievIndex[i] = ms_iAchievIndex[i+1];
                    ms_iAchievIndex[ms_iAchievIndex.length - 1] = -1;
                }
            }
        }
    }
    
    /**
     * paint calls this after the mode has drawn, so the pop-up is drawn on top of any screen.
     */
    public static void DrawAchievementMsg (Graphics _g)
        {
        // Nothing is drawn once the hide counter reaches ACHIV_LEFT_FRAMES, even though the queue
        // shifts a frame or two later.
        if (ms_iAchievIndex[0] != -1 && ms_iAchivLeftFrame < ACHIV_LEFT_FRAMES)
            {
                int iY = ms_iAchievY;
                // set background color
                _g.setColor (0xff1e2f3b);
                // The background is a full-width rounded box whose height is ACHIV_H, as computed
                // by RunAchievementMsg.
                _g.fillRoundRect (ms_iAchievX, iY,
                        176, ACHIV_H, 12, 12);

                _g.setAlpha (255);

                // Get the achievement icon and calculate it's size
                int iIconW = GfxManager.ms_iGfxData[48][0] / 5;
                // Graphic 48 is a strip of five cup frames side by side, so one frame is a fifth
                // of its width. ModeMenu.ACHIEVEMENT_CUP maps the achievement to a frame number.
                int iIconH = GfxManager.ms_iGfxData[48][1];
                int iIconID = ModeMenu.ACHIEVEMENT_CUP[ms_iAchievIndex[0]];

                // The clip is one frame wide, ends 7 pixels from the right edge and is centred
                // vertically in the box.
                _g.setClip (ms_iAchievX + 176 - 7 - iIconW,
                            iY + (ACHIV_H >> 1) - (iIconH >> 1),
                            iIconW, iIconH);

                // Draw it
                _g.drawImage (GfxManager.ms_Grafico[48],
                        (ms_iAchievX + 176 - 7 - (iIconW * iIconID)),
                        iY + (ACHIV_H >> 1) - (iIconH >> 1), 0);
                // The image is drawn shifted left so only one frame shows through the clip. With
                // frame width 20 and cup 2 the image starts at 129, and the clip 149–169 exposes
                // its columns 20–39. The clip is then restored to the full 176×206 screen.
                _g.setClip (0, 0, 176, 206);

                // The title and explanation start 11 pixels in, centred on the box's middle Y, in
                // the same 132-pixel width used for sizing.
                FntManager.DrawFontInRectangle (_g, 0,
                        new String[]
                        {
                    ms_vText[TXT_ACHIE_TITLE + ms_iAchievIndex[0]], ms_vText[TXT_ACHIE_EXPLT + ms_iAchievIndex[0]]
                        },
                        ms_iAchievX + 11, iY + (ACHIV_H >> 1),
                        176 - 44, FntManager.FNT_HEIGHT[0],
                        4, 2,
                        -1, true);
            }
        }
    public int compare(byte[] _bytes0, byte[] _bytes1) {    return 0;  }

    /**
     * The constructor runs before the game thread starts. It detects touch support, loads sprites
     * and fonts 0–2, reads debug data and loads the MGCCSYS record, then switches to full-screen
     * mode.
     */
    public Main (MGCC midlet)
        {
        super ();          
        ms_vMIDlet = midlet;
        ms_vClass = getClass ();
        // Init Display options
        TouchScreenCheck ();
        // Sprites and fonts are loaded here, before any state is initialised or drawn.
        GfxManager.InitSpriteManager ();
        FntManager.LoadFont (0);
        FntManager.LoadFont (1);
        FntManager.LoadFont (2);
        MiscUtils.DebugReadPostmortemData ();
        MiscUtils.RmsLoadSaveData ("MGCCSYS", 1);
        System.gc ();
        
        setFullScreenMode (true);
        setTitle (null);
        }
    private static boolean play = true;
    
    public static int ms_iFrame;
    /**
     * This is how many whole ticks the last frame took, kept between 1 and 5. Modes scale their
     * per-frame motion by it, and ms_iStateTicks sums it.
     */
    public static int ms_iFrameTicks;// Incremental que determina cada cuanto ejecuto una acción
    /**
     * The loop refreshes this once per frame. The softkey shake and the achievement timers compare
     * against it.
     */
    public static long ms_lCurrentTime;
    public static long ms_lLastFrameTime;
    public static long ms_lStartTime;
    public static boolean bTouchFire = false;
    /**
     * Unpause moves this forward by the length of the pause, so time measured from it excludes
     * paused periods.
     */
    static long ms_lChronoInit;
    static long ms_lChronoPauseInit;
    static long ms_lSecond;
    /**
     * This is the number of loop passes in the last full second.
     */
    static int ms_iFPS;
    static int ms_iFPS_Count;
    public static boolean ms_bPaused;// Flag para saber si la app está pausada
    public static boolean ms_bRequestPause;// Flag que indica que se debe ciertas acciones por petición
    public static boolean ms_bRequestUnpause;// Flag que indica que se debe ciertas acciones por petición
    /**
     * The frame loop runs on the game thread. Each pass updates and repaints unless paused, then
     * works out how many 66 ms ticks have elapsed and waits if less than one has.
     */
    public final void run ()
        {        
        ms_vMain = this;
        ms_XGraphics.m_bGetGraphics = false;//(se declaro un XGraphic pero su bollean se puso en false),
        // The first frame counts as a single tick.
        ms_iFrameTicks = 1;
        ms_lLastFrameTime = System.currentTimeMillis ();
        ms_lSecond = ms_lLastFrameTime;
        // Check for vibration
        VibrationCheck ();
        // Setting 15 FPS makes each tick 66 ms.
        SetMaxFPS (15);
        // This only queues the logo state; the first Update sees ms_bNewState and calls InitState.
        RequestStateChange (ST_INIT_LOGO);
        // Loop until the flag is unset
        while (!ms_bFinishApp)
            {
            // While paused, no update or repaint happens, but the timing code below still runs and
            // paces the thread.
            if (!ms_bPaused) 
                {
                Update ();     // Update the game elements
                Repaints ();
                }
                ms_lCurrentTime = System.currentTimeMillis ();
                // Ticks are the elapsed time divided by 66 ms, so 140 ms gives 2. The cap at 5
                // means a long stall, such as 2 s or 30 ticks, advances the game by only 5 ticks
                // per frame.
                ms_iFrameTicks = (int) ((ms_lCurrentTime - ms_lLastFrameTime) / ms_iMillisPerTick);
                ms_iFrameTicks = (ms_iFrameTicks > 5) ? 5 : ms_iFrameTicks;
                // When less than one tick has passed, the thread yields in a busy-wait until 66 ms
                // are up and counts the frame as one tick.
                if (ms_iFrameTicks == 0)
                    {
                    ms_iFrameTicks = 1;
                    while ((ms_lTickTime = (System.currentTimeMillis () - ms_lLastFrameTime)) < ms_iMillisPerTick)
                        Thread.yield ();
                    }
                try {
                    // A 5 ms sleep on every pass gives other threads, such as the event thread,
                    // time to run.
                    Thread.sleep (5);
                } catch (InterruptedException e) { }
            // The base time moves forward by whole ticks rather than jumping to now, so leftover
            // milliseconds carry into the next frame. After a long stall, frames keep reporting 5
            // ticks until the backlog is used up, unless InitState resets the base time.
            ms_lLastFrameTime += (ms_iFrameTicks * ms_iMillisPerTick);
            ms_iFPS_Count++;
            // About once a second the pass count becomes ms_iFPS and counting restarts.
            if ((System.currentTimeMillis () - ms_lSecond) > 1000)
                {
                ms_lSecond = System.currentTimeMillis ();
                ms_iFPS = ms_iFPS_Count;
                ms_iFPS_Count = 0;
                }
            }
        // This is reached only after ms_bFinishApp is set.
        MGCC.ms_vInstance.quitApp ();
        }

    /**
     * Update runs once per frame from run(). It applies a pending state change, runs the active
     * mode and the achievement pop-up, advances the counters and clears the one-shot softkey bits.
     */
    static void Update ()
        {
        // An exception in a mode's Run or InitState is logged, and the counters below still
        // advance.
        try
            {
            // Comment this out if you won't use the initState feature
            if (ms_bNewState || ms_iState != ms_iNewState)
                {
                // InitState may load resources. Resetting the frame base time afterwards stops
                // that load time from turning into extra ticks on the next frame.
                InitState (ms_iNewState);
                ms_lLastFrameTime = System.currentTimeMillis ();
                }
            // The dispatch is by state range: menus below 51, the world below 101, and play from
            // 101 up.
            if (ms_iState < ST_WORLD_INIT)
                ModeMenu.Run ();
            else if (ms_iState < ST_GAME_INIT)
                ModeWorld.Run ();
            else
                ModeGame.Run ();
            
            //Condicion que notifica la llegada de algun objeto
            RunAchievementMsg();
            // Music is updated after the mode has run, so a state change made this frame is
            // reflected in it.
            SndManager.UpdateMusic ();            
            }
        catch (Exception _XE)
            {
            // The exception is only logged, with the state number, and the frame carries on.
            MiscUtils.DebugPostmortemMsg ("ERR Update: St." + ms_iState + " - Exception:" + _XE.getMessage () + "(" + _XE.toString () + ")");
            }
        // The counters advance even when the mode threw, because they sit outside the try block.
        ms_iStateTicks += ms_iFrameTicks;
        ms_iStateFrames++;
        ms_iFrame++;

        //Impide que se repita las acciones de los KEYINT
        if ((ms_iKeyInt_Map & (1 << KEYINT_SKLEFT)) != 0)
            ms_iKeyInt_Map &= ~(1 << KEYINT_SKLEFT);
        // Only the softkey bits are cleared here, so a softkey press is seen for exactly one
        // Update. Direction, fire and digit bits stay set until keyReleased or a GameKeyPressed
        // reset clears them.
        if ((ms_iKeyInt_Map & (1 << KEYINT_SKRIGHT)) != 0)
            ms_iKeyInt_Map &= ~(1 << KEYINT_SKRIGHT);
        }
    

	/**
	 * This wrapper is sized to the 176×206 screen, and that size is hard-coded throughout the
	 * drawing code.
	 */
	static Graphics ms_XGraphics = new Graphics (176, 206);
    /**
     * The percentage is computed through 360 sections. With 1 of 3 loaded that gives 120 sections
     * and 33%.
     */
    static final int LOADINGBAR_SECTIONS = 360;
    /**
     * The loading box is 206 >> 3 = 25 pixels high and starts at 103 - 12 = 91.
     */
    static final int LOADING_BOXSIZEY = 206 >> 3;
    static final int LOADING_BOXY = (206 >> 1) - (LOADING_BOXSIZEY >> 1);
    
	/**
	 * The platform Graphics is wrapped in ms_XGraphics, the current screen is drawn, and then the
	 * pop-up is drawn over it. Any exception is swallowed, so that frame is skipped rather than
	 * ending the app.
	 */
	public void paint (javax.microedition.lcdui.Graphics _g)
        {
        try
            {
            ms_XGraphics.setGraphics (_g);
            Draw (ms_XGraphics);
            
            // Draw an achievement message if there's one.
	    DrawAchievementMsg(ms_XGraphics);
            }
        catch (Exception _XE)
            {
            }
        
        }
    static final Font LOADING_FONT = Font.getFont (0, 1, 8);
    /**
     * The bar is 58 pixels wide and centred at x = 88 - 29 = 59. Its height follows the loading
     * font.
     */
    static final int LOADING_BARSIZEX = 58;
    static final int LOADING_BARSIZEY = LOADING_FONT.getHeight () - 2;
    static final int LOADING_BARX = (176 >> 1) - (LOADING_BARSIZEX >> 1);
    static final int LOADING_BARY = (206 >> 1) - (LOADING_BARSIZEY >> 1);
    static final int LOADING_Y_ADJ = -1;
    static final int COLOR_BACK = 0xff000000;
    static final int COLOR_MASK = 0xff8ACCC6;
    /**
     * While the loading bar is active it replaces all mode drawing. Otherwise Draw dispatches by
     * the same state ranges as Update.
     */
    static void Draw (Graphics _g)
        {
        if (GfxManager.ms_bLoadingBarActive)
            {
            // The frame counter makes the box and its border draw only on the first loading frame.
            // Later frames redraw just the bar interior over what is already on screen.
            GfxManager.ms_bLoadingBarFrame++;
            _g.setAlpha (255);
            _g.setImageSize (256, 256);
            if (GfxManager.ms_bLoadingBarFrame == 1)
                {
                // Render loading box
                _g.setColor (0xff1e2f3b);
                _g.fillRect (0, LOADING_BOXY, 176, LOADING_BOXSIZEY);
                _g.setAlpha (0xff);
                _g.setColor (0xffffff);
                _g.fillRect (0, LOADING_BOXY, 176, 1);
                _g.fillRect (0, LOADING_BOXY + LOADING_BOXSIZEY - 1, 176, 1);
                _g.drawRect (LOADING_BARX - 2,
                        LOADING_BARY - 2, LOADING_BARSIZEX + 4,
                        LOADING_BARSIZEY + 3);
                }
            // The whole interior is repainted in the background colour first, so a bar that
            // shrinks does not leave old green behind.
            _g.setColor (0xff1e2f3b);
            _g.fillRect (LOADING_BARX, LOADING_BARY, LOADING_BARSIZEX + 1, LOADING_BARSIZEY);
            _g.setColor (0xff2bad27);
            // The fill width is 59 × current / total, so 3 of 6 gives 29 pixels.
            // ms_iLoadingBarTotal must be nonzero while the bar is active.
            _g.fillRect (LOADING_BARX, LOADING_BARY, ((LOADING_BARSIZEX + 1) * GfxManager.ms_iLoadingBarCurrent) / GfxManager.ms_iLoadingBarTotal,
                    LOADING_BARSIZEY);
            
            
            // Draw loading percentage text
            int iLoadSections = (GfxManager.ms_iLoadingBarCurrent * LOADINGBAR_SECTIONS) / GfxManager.ms_iLoadingBarTotal;
            // The percentage is drawn right-aligned inside the bar.
            String zPercentage = iLoadSections * 100 / LOADINGBAR_SECTIONS + "%";
            _g.setFont (LOADING_FONT);
            _g.setColor (0xff2bad27);
            
            _g.drawString (zPercentage,
                    LOADING_BARX + LOADING_BARSIZEX - LOADING_FONT.stringWidth(zPercentage),
                    LOADING_BARY + (LOADING_BARSIZEY >> 1) - (LOADING_FONT.getBaselinePosition () >> 1) - 1, 0);                    
            // Clipping to the filled part and redrawing the text in the background colour makes
            // the digits change colour where the green bar passes under them.
            _g.setClip (LOADING_BARX, LOADING_BARY, ((LOADING_BARSIZEX + 1) * GfxManager.ms_iLoadingBarCurrent) / GfxManager.ms_iLoadingBarTotal,
                    LOADING_BARSIZEY);
            
            _g.setColor (0xff1e2f3b);
            
            _g.drawString (zPercentage,
                    LOADING_BARX + LOADING_BARSIZEX - LOADING_FONT.stringWidth(zPercentage),
                    LOADING_BARY + (LOADING_BARSIZEY >> 1) - (LOADING_FONT.getBaselinePosition () >> 1) - 1, 0); 
            // The clip is widened again after the loading bar.
            _g.setClip (0, 0, 206, 206);
            }
        else if (ms_iState < ST_WORLD_INIT)
            ModeMenu.Draw (_g);
        else if (ms_iState < ST_GAME_INIT)
            ModeWorld.Draw (_g);
        else
            ModeGame.Draw (_g);
	}    

    public int mst_iAction = 0;
    static int mst_iFrameTicks10sec;
    
    static int mst_iDist;
    static int mst_iKeyCode;
    static char mst_cCharMap;

    /**
     * Each KEYINT value is a bit position in ms_iKeyInt_Map, so 1 << KEYINT_FIRE is 16.
     */
    static final byte KEYINT_UP = 0;
    static final byte KEYINT_DOWN = 1;
    static final byte KEYINT_LEFT = 2;
    static final byte KEYINT_RIGHT = 3;
    static final byte KEYINT_FIRE = 4;
    static final byte KEYINT_SKLEFT = 5;
    static final byte KEYINT_SKRIGHT = 6;
    static final byte KEYINT_POUND = 7;
    static final byte KEYINT_STAR = 8;
    static final byte KEYINT_CLEAR = 9;
    static final byte KEYINT_0 = 10;
    static final byte KEYINT_1 = 11;
    static final byte KEYINT_2 = 12;
    static final byte KEYINT_3 = 13;
    static final byte KEYINT_4 = 14;
    static final byte KEYINT_5 = 15;
    static final byte KEYINT_6 = 16;
    static final byte KEYINT_7 = 17;
    static final byte KEYINT_8 = 18;
    static final byte KEYINT_9 = 19;
    static final byte KEYINT_Q = 20;
    static final byte KEYINT_A = 21;
    static final byte KEYINT_Z = 22;
    static final byte KEYINT_O = 23;
    static final byte KEYINT_L = 24;

									
    static int ms_iKeyInt_Map;  //Variable que retiene el valor del boton presionado 
    /**
     * This holds the last character mapped by keyPressed in QWERTY mode, and ResetKeys sets it to
     * 0.
     */
    static char ms_iKeyChar_Map;
    static char ms_iKeyChar_MapReleased;

	/**
	 * The platform calls keyPressed on its event thread. It sets one bit in ms_iKeyInt_Map and
	 * then asks the current mode to handle input.
	 */
	public void keyPressed(int keyCode)
        {      
        int iGameKeyCode = 0;
            
        try
            {
            // getGameAction throws IllegalArgumentException for codes it does not recognise, so
            // such keys keep game action 0.
            iGameKeyCode = getGameAction (keyCode);
            } catch(Exception e) {}
        // Softkeys (-6, -7) and clear (-8 or 8) are checked before the QWERTY and keypad branches,
        // so they work in both modes.
        if (keyCode == KEYCODE_SK_LEFT)
            ms_iKeyInt_Map |= (1 << KEYINT_SKLEFT);
        else if (keyCode == KEYCODE_SK_RIGHT)
            ms_iKeyInt_Map |= (1 << KEYINT_SKRIGHT);
         else if(keyCode == KEYCODE_CLEAR || keyCode == 8)
            ms_iKeyInt_Map |= (1 << KEYINT_CLEAR);
        
        // > QWERTY keys
        else if(QWERTY)
            {
            // In QWERTY mode the key code is read as a character and lower-cased, so 'A' and 'a'
            // map alike.
            char mapedChar = (char)keyCode;
                mapedChar = (""+mapedChar).toLowerCase().charAt(0);            
		  // Directions come first. Fire is skipped when the code is the '5' key, which then falls
		  // through to the character switch and counts as digit 5.
		  if ( iGameKeyCode == Canvas.UP )
                    ms_iKeyInt_Map |= (1 << KEYINT_UP);
                else if ( iGameKeyCode == Canvas.DOWN )
                    ms_iKeyInt_Map |= (1 << KEYINT_DOWN);   
                else if ( iGameKeyCode == Canvas.LEFT )
                    ms_iKeyInt_Map |= (1 << KEYINT_LEFT); 
                else if ( iGameKeyCode == Canvas.RIGHT )
                    ms_iKeyInt_Map |= (1 << KEYINT_RIGHT);                     
                else if(iGameKeyCode == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
                    ms_iKeyInt_Map |= (1 << KEYINT_FIRE);
                else if(keyCode > 0)
                    {
                    // The letters on the left of each case stand for phone digits: ' ' is 0, '@'
                    // is 1, 'a' is 2 and so on up to 'w' for 9. '.' or '*' counts as star and ','
                    // or '#' as pound.
                    ms_iKeyChar_Map = mapedChar;
                    switch(mapedChar)
                        {
                        case '0':
                        case ' ': ms_iKeyInt_Map |= (1 << KEYINT_0); break;
                        case '1':
                        case '@': ms_iKeyInt_Map |= (1 << KEYINT_1); break;
                        case '2':
                        case 'a': ms_iKeyInt_Map |= (1 << KEYINT_2); break;
                        case '3':
                        case 'd': ms_iKeyInt_Map |= (1 << KEYINT_3); break;
                        case '4':
                        case 'g': ms_iKeyInt_Map |= (1 << KEYINT_4); break;
                        case '5':
                        case 'j': ms_iKeyInt_Map |= (1 << KEYINT_5); break;
                        case '6':
                        case 'm': ms_iKeyInt_Map |= (1 << KEYINT_6); break;
                        case '7':
                        case 'p': ms_iKeyInt_Map |= (1 << KEYINT_7); break;
                        case '8':
                        case 't': ms_iKeyInt_Map |= (1 << KEYINT_8); break;
                        case '9':
                        case 'w': ms_iKeyInt_Map |= (1 << KEYINT_9); break;
                        case '*':
                        case '.': ms_iKeyInt_Map |= (1 << KEYINT_STAR);	break;
                        case '#':
                        case ',': ms_iKeyInt_Map |= (1 << KEYINT_POUND); break;               
                        }                        
                    }
            }
        // < QWERTY keys        
        else if(keyCode == Canvas.KEY_NUM0)
            ms_iKeyInt_Map |= (1 << KEYINT_0);
        else if(keyCode == Canvas.KEY_NUM1)
            ms_iKeyInt_Map |= (1 << KEYINT_1);
        else if(keyCode == Canvas.KEY_NUM2)
            ms_iKeyInt_Map |= (1 << KEYINT_2);
        else if(keyCode == Canvas.KEY_NUM3)
            ms_iKeyInt_Map |= (1 << KEYINT_3);
        else if(keyCode == Canvas.KEY_NUM4)
            ms_iKeyInt_Map |= (1 << KEYINT_4);
        else if(keyCode == Canvas.KEY_NUM5)
            ms_iKeyInt_Map |= (1 << KEYINT_5);
        else if(keyCode == Canvas.KEY_NUM6)
            ms_iKeyInt_Map |= (1 << KEYINT_6);
        else if(keyCode == Canvas.KEY_NUM7)
            ms_iKeyInt_Map |= (1 << KEYINT_7);
        else if(keyCode == Canvas.KEY_NUM8)
            ms_iKeyInt_Map |= (1 << KEYINT_8);
        else if(keyCode == Canvas.KEY_NUM9)
            ms_iKeyInt_Map |= (1 << KEYINT_9); 
        
		  else if ( iGameKeyCode == Canvas.UP )
            	ms_iKeyInt_Map |= (1 << KEYINT_UP);
        else if ( iGameKeyCode == Canvas.DOWN )
            ms_iKeyInt_Map |= (1 << KEYINT_DOWN);
        else if ( iGameKeyCode == Canvas.LEFT )
            ms_iKeyInt_Map |= (1 << KEYINT_LEFT); 
        else if ( iGameKeyCode == Canvas.RIGHT )
            ms_iKeyInt_Map |= (1 << KEYINT_RIGHT);            
        else if(iGameKeyCode == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
            ms_iKeyInt_Map |= (1 << KEYINT_FIRE);         
        // This runs after every key event, but HandleInput dispatches to the mode at most once per
        // frame.
        HandleInput();
        }
    
    /**
     * keyReleased clears the bit set by the matching press. There is no softkey or clear branch
     * here, and Update clears the softkey bits each frame.
     */
    public void keyReleased(int keyCode)
        {
        int iGameKeyCode = 0;
        try
            {
            iGameKeyCode = getGameAction (keyCode);
            } catch(Exception e) {}
        // QWERTY keys >
        if(QWERTY)
            {
            // The same lower-case mapping as keyPressed keeps press and release symmetric for
            // QWERTY characters.
            char mapedChar = (char)keyCode;
                mapedChar = (""+mapedChar).toLowerCase().charAt(0);
                if ( iGameKeyCode == Canvas.UP )
                    ms_iKeyInt_Map &= ~(1 << KEYINT_UP);
                else if ( iGameKeyCode == Canvas.DOWN )
                    ms_iKeyInt_Map &= ~(1 << KEYINT_DOWN);
                else if ( iGameKeyCode == Canvas.LEFT )
                    ms_iKeyInt_Map &= ~(1 << KEYINT_LEFT); 
                else if ( iGameKeyCode == Canvas.RIGHT )
                    ms_iKeyInt_Map &= ~(1 << KEYINT_RIGHT); 
                else if(iGameKeyCode == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
                    ms_iKeyInt_Map &= ~(1 << KEYINT_FIRE);
                else if(keyCode > 0)
                    {
                    switch(mapedChar)
                        {
                        case '0':
                        case ' ': ms_iKeyInt_Map &= ~(1 << KEYINT_0); break;
                        case '1':
                        case '@': ms_iKeyInt_Map &= ~(1 << KEYINT_1); break;
                        case '2':
                        case 'a': ms_iKeyInt_Map &= ~(1 << KEYINT_2); break;
                        case '3':
                        case 'd': ms_iKeyInt_Map &= ~(1 << KEYINT_3); break;
                        case '4':
                        case 'g': ms_iKeyInt_Map &= ~(1 << KEYINT_4); break;
                        case '5':
                        case 'j': ms_iKeyInt_Map &= ~(1 << KEYINT_5); break;
                        case '6':
                        case 'm': ms_iKeyInt_Map &= ~(1 << KEYINT_6); break;
                        case '7':
                        case 'p': ms_iKeyInt_Map &= ~(1 << KEYINT_7); break;
                        case '8':
                        case 't': ms_iKeyInt_Map &= ~(1 << KEYINT_8); break;
                        case '9':
                        case 'w': ms_iKeyInt_Map &= ~(1 << KEYINT_9); break;
                        case '*':
                        case '.': ms_iKeyInt_Map &= ~(1 << KEYINT_STAR);	break;
                        case '#':
                        case ',': ms_iKeyInt_Map &= ~(1 << KEYINT_POUND); break;                
                        }
                    }
            }
        // < QWERTY keys
        else if(keyCode == Canvas.KEY_NUM0)
            ms_iKeyInt_Map &= ~(1 << KEYINT_0);
        else if(keyCode == Canvas.KEY_NUM1)
            ms_iKeyInt_Map &= ~(1 << KEYINT_1);
        else if(keyCode == Canvas.KEY_NUM2)
            ms_iKeyInt_Map &= ~(1 << KEYINT_2);
        else if(keyCode == Canvas.KEY_NUM3)
            ms_iKeyInt_Map &= ~(1 << KEYINT_3);
        else if(keyCode == Canvas.KEY_NUM4)
            ms_iKeyInt_Map &= ~(1 << KEYINT_4);
        else if(keyCode == Canvas.KEY_NUM5)
            ms_iKeyInt_Map &= ~(1 << KEYINT_5);
        else if(keyCode == Canvas.KEY_NUM6)
            ms_iKeyInt_Map &= ~(1 << KEYINT_6);
        else if(keyCode == Canvas.KEY_NUM7)
            ms_iKeyInt_Map &= ~(1 << KEYINT_7);
        else if(keyCode == Canvas.KEY_NUM8)
            ms_iKeyInt_Map &= ~(1 << KEYINT_8);
        else if(keyCode == Canvas.KEY_NUM9)
            ms_iKeyInt_Map &= ~(1 << KEYINT_9);
		 
        else if ( iGameKeyCode == Canvas.UP )
            ms_iKeyInt_Map &= ~(1 << KEYINT_UP);
        else if ( iGameKeyCode == Canvas.DOWN )
            ms_iKeyInt_Map &= ~(1 << KEYINT_DOWN);
        else if ( iGameKeyCode == Canvas.LEFT )
            ms_iKeyInt_Map &= ~(1 << KEYINT_LEFT); 
        else if ( iGameKeyCode == Canvas.RIGHT )
            ms_iKeyInt_Map &= ~(1 << KEYINT_RIGHT); 
        else if(iGameKeyCode == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)
            ms_iKeyInt_Map &= ~(1 << KEYINT_FIRE);        
        // Releases also reach the mode, so it can react to a key going up.
        HandleInput();
        }

    
    /**
     * This clears every key bit, the last character and the touch state, so input held across a
     * state change is dropped.
     */
    static void ResetKeys()
        {
        ms_iKeyInt_Map = 0;
        ms_iKeyChar_Map = 0;
        for (int i = 0; i < NUM_TOUCHS; i++)
            ms_iScreenTouched_Map[i] = ACTION_UP;
        }

    /**
     * This tests a key bit and can also consume it. XOR is used because the bit is known to be
     * set, so it clears it; for KEYINT_FIRE the mask is 16.
     */
    static boolean GameKeyPressed (byte _iGameKeyCode, boolean _bResetGameKey)
        {
        boolean bPressed = (ms_iKeyInt_Map & (1 << _iGameKeyCode)) != 0;
        if (bPressed && _bResetGameKey)
            ms_iKeyInt_Map ^= (1 << _iGameKeyCode);
        return bPressed;
        }

    /**
     * Touch counts as supported only when the canvas reports both pointer and pointer-motion
     * events.
     */
    static boolean TOUCHSCREEN_SUPPORTED = false;

    /**
     * These are the values stored in ms_iScreenTouched_Map for the single tracked touch.
     */
    static final int ACTION_UP = 0;
    static final int ACTION_DOWN = 1;
    static final int ACTION_MOVE = 2;
    static final int NUM_TOUCHS = 1; //TOUCHS CONTROLS
    static int[] ms_iScreenTouched_X = new int[NUM_TOUCHS];
    static int[] ms_iScreenTouched_Y = new int[NUM_TOUCHS];
    /**
     * The origin is set only on press. GameScreenSoftkey requires both the origin and the current
     * position to be in a corner, so a drag that started elsewhere does not count.
     */
    static int[] ms_iScreenOrigin_X = new int[NUM_TOUCHS];
    static int[] ms_iScreenOrigin_Y = new int[NUM_TOUCHS];
    /**
     * These are read from sprite 0 (SK_PAUSE) when the class loads, so GfxManager.SPRITE_DATA must
     * be available then. A 20×20 sprite gives a left hit area of x < 20, y > 186.
     */
    static final int TOUCH_SOFTKEY_W = GfxManager.SPRITE_DATA[SK_PAUSE][3];
    static final int TOUCH_SOFTKEY_H = GfxManager.SPRITE_DATA[SK_PAUSE][4];
    static final int TOUCH_L_SOFTK = 0;
    static final int TOUCH_R_SOFTK = 1;
    static final int TOUCH_M_SOFTK = 2;
    /**
     * These flags latch while a finger is down in a softkey area and are consumed on release.
     */
    static boolean ms_bSoftLeft;
    static boolean ms_bSoftRight;
    static boolean ms_bSoftMedium;
    /**
     * This holds the ms_iFrame value of the last HandleInput dispatch.
     */
    private static int ms_iHandleFrame;
    /**
     * ms_bVibration is the user's setting and VIBRATION_SUPPORTED the device check. Both must be
     * true for VibrationStart to vibrate.
     */
    static boolean ms_bVibration = true;
    static boolean VIBRATION_SUPPORTED = false;
    
	private void TouchScreenCheck ()
        {
        TOUCHSCREEN_SUPPORTED = false;
        TOUCHSCREEN_SUPPORTED = hasPointerEvents () && hasPointerMotionEvents ();
        }
	/**
	 * There is one touch state per tracked touch; only index 0 exists.
	 */
	static byte ms_iScreenTouched_Map[] = new byte [NUM_TOUCHS];
	/**
	 * This counts pointer events since the last press. It is 0 after release and 5 once a tap has
	 * been consumed.
	 */
	static int ms_iScreenTouched_Frames [] = new int [NUM_TOUCHS];
    protected void pointerPressed (int _iX, int _iY)
        {
        ms_iScreenTouched_Map[0] = ACTION_DOWN;
        ms_iScreenTouched_X[0] = _iX;
        ms_iScreenTouched_Y[0] = _iY;
        // The counter is incremented rather than set, so it counts events since the last release.
        ms_iScreenTouched_Frames[0]++;
        ms_iScreenOrigin_X[0] = ms_iScreenTouched_X[0];
        ms_iScreenOrigin_Y[0] = ms_iScreenTouched_Y[0];
        HandleInput ();
        }
    /**
     * Each drag event bumps the counter, which lets a short drag still count as a tap in
     * GameScreenTouched.
     */
    protected final void pointerDragged (int _iX, int _iY)
        {
        ms_iScreenTouched_Map[0] = ACTION_MOVE;
        ms_iScreenTouched_X[0] = _iX;
        ms_iScreenTouched_Y[0] = _iY;
        ms_iScreenTouched_Frames[0]++;
        HandleInput ();
        }

    protected void pointerReleased (int _iX, int _iY)
        {
        ms_iScreenTouched_Map[0] = ACTION_UP;
        ms_iScreenTouched_X[0] = _iX;
        ms_iScreenTouched_Y[0] = _iY;
        // The counter resets here, so the next press starts from 1.
        ms_iScreenTouched_Frames[0] = 0;
        HandleInput ();
        }
	/**
	 * A touch counts when it is down, or when it is moving with fewer than 5 events since the
	 * press, or when it is moving and _bGetMove asks for drags. It only counts if touch is
	 * supported at all.
	 */
	static boolean GameScreenTouched (boolean _bResetTouch, boolean _bGetMove)
        {
        for (int i = 0; i < NUM_TOUCHS; i++)
            {
            boolean bPressed = ( 
                    (ms_iScreenTouched_Map[i] == ACTION_DOWN || (ms_iScreenTouched_Map[i] == ACTION_MOVE && ms_iScreenTouched_Frames[i] < 5) || (ms_iScreenTouched_Map[i] == ACTION_MOVE && _bGetMove)) && TOUCHSCREEN_SUPPORTED);
            // Consuming a tap sets the state to up and the counter to 5, so a small drag before
            // release cannot be read as a second tap. Drags are not consumed when _bGetMove is
            // set.
            if (bPressed && _bResetTouch && !_bGetMove)
                {
                ms_iScreenTouched_Map [i] = ACTION_UP;
                ms_iScreenTouched_Frames[i] = 5;
                }
            if (bPressed)
                return true;
            }
        return false;
        }



	/**
	 * This is the same test limited to a rectangle with strict bounds, so a touch exactly on an
	 * edge such as x == _iX0 does not count.
	 */
	static boolean GameScreenTouched (int _iX0, int _iY0, int _iX1, int _iY1, boolean _bResetTouch, boolean _bGetMove)
        {
        for (int i = 0; i < NUM_TOUCHS; i++)
            {
            boolean bPressed = ( 
                    (ms_iScreenTouched_Map[i] == ACTION_DOWN || (ms_iScreenTouched_Map[i] == ACTION_MOVE && ms_iScreenTouched_Frames[i] < 5) || (ms_iScreenTouched_Map[i] == ACTION_MOVE && _bGetMove)) && TOUCHSCREEN_SUPPORTED
                    && ms_iScreenTouched_X[i] > _iX0 && ms_iScreenTouched_X[i] < _iX1 && ms_iScreenTouched_Y[i] > _iY0 && ms_iScreenTouched_Y[i] < _iY1);
            if (bPressed && _bResetTouch && !_bGetMove)
                {
                ms_iScreenTouched_Map [i] = ACTION_UP;
                ms_iScreenTouched_Frames[i] = 5;
                }
            if (bPressed)
                return true;
            }
        return false;
        }



	/**
	 * A softkey tap works in two phases. While the finger is down the key's flag records whether
	 * it is inside that key's bottom-corner area; after release one call returns true and clears
	 * the flag. The caller must poll the same key in both phases.
	 */
	static boolean GameScreenSoftkey (int _iSoftKey)
        {
        boolean bPressed = false;
        if (ms_iScreenTouched_Map[0] == ACTION_DOWN || ms_iScreenTouched_Map[0] == ACTION_MOVE)
            {
            // The middle area checks only the current position, between the two side widths along
            // the bottom strip.
            if (_iSoftKey == TOUCH_M_SOFTK)
                ms_bSoftMedium = ms_iScreenTouched_X[0] > TOUCH_SOFTKEY_W && ms_iScreenTouched_X[0] < 176 - TOUCH_SOFTKEY_W && ms_iScreenTouched_Y [0] > 206 - TOUCH_SOFTKEY_H;
            else if (_iSoftKey == TOUCH_L_SOFTK)
                ms_bSoftLeft = ms_iScreenTouched_X[0] < TOUCH_SOFTKEY_W && ms_iScreenTouched_Y [0] > 206 - TOUCH_SOFTKEY_H && 
                        ms_iScreenOrigin_X[0] < TOUCH_SOFTKEY_W && ms_iScreenOrigin_Y [0] > 206 - TOUCH_SOFTKEY_H;
            else if (_iSoftKey == TOUCH_R_SOFTK)
                ms_bSoftRight = ms_iScreenTouched_X[0] > 176 - TOUCH_SOFTKEY_W && ms_iScreenTouched_Y [0] > 206 - TOUCH_SOFTKEY_H && 
                        ms_iScreenOrigin_X[0] > 176 - TOUCH_SOFTKEY_W && ms_iScreenOrigin_Y [0] > 206 - TOUCH_SOFTKEY_H;
            }
        else if (ms_iScreenTouched_Map[0] == ACTION_UP)
            {
            // The flag is cleared as it is reported, so each tap returns true once.
            if (_iSoftKey == TOUCH_M_SOFTK && ms_bSoftMedium)
                {
                ms_bSoftMedium = false;
                bPressed = true;
                }
            else if (_iSoftKey == TOUCH_L_SOFTK && ms_bSoftLeft)
                {
                ms_bSoftLeft = false;
                bPressed = true;
                }
            else if (_iSoftKey == TOUCH_R_SOFTK && ms_bSoftRight)
                {
                ms_bSoftRight = false;
                bPressed = true;
                }
            }
        return bPressed;
        }

    /**
     * This is called from the event callbacks on the platform's event thread, not from the game
     * loop. It forwards to the current mode at most once per frame; later events in the same frame
     * only update the bits for polling.
     */
    private  static void HandleInput ()
        {
        if (ms_iHandleFrame != ms_iFrame)
            {
            if (ms_iState < ST_WORLD_INIT)
                ModeMenu.HandleInput ();
            else if (ms_iState < ST_GAME_INIT)
                ModeWorld.HandleInput ();
            else
                ModeGame.HandleInput ();
            ms_iHandleFrame = ms_iFrame;
            }
        }

	static void VibrationCheck ()
        {
        // Display.vibrate(0) returns whether vibration can be controlled and stops any running
        // vibration. It needs ms_vMIDlet, which the constructor sets.
        VIBRATION_SUPPORTED = Display.getDisplay (ms_vMIDlet).vibrate (0);
        }

	static void VibrationStart (final int _iDuration)
        {
        try
            {
            // Failures are ignored so vibration can never interrupt the game.
            if (VIBRATION_SUPPORTED && ms_bVibration)
                Display.getDisplay (ms_vMIDlet).vibrate (_iDuration);
            } catch (Exception _XE) {}
        }
   
    boolean paused = false;
    boolean paused2 = false;

    /**
     * The platform calls these when the canvas is hidden or shown again, and they map onto Pause
     * and Unpause.
     */
    protected void hideNotify()
        {Pause();}
        
    protected void showNotify()
        {Unpause();}
    
    /**
     * These are the raw key codes checked first in keyPressed; 8 is accepted as clear alongside
     * -8.
     */
    public static final int KEYCODE_SK_LEFT     = -6;
    public static final int KEYCODE_SK_RIGHT    = -7;
    public static final int KEYCODE_CLEAR	= -8;
    
    public static final int KEYCODE_POUND   = 35;
    public static final int KEYCODE_STAR    = 42;
    
    //QWERTY KEYPAD
    public static boolean QWERTY = false;
    
    private static final char QK_1 = '@';
    private static final char QK_2 = 'a';
    private static final char QK_3 = 'd';
    private static final char QK_4 = 'g';
    private static final char QK_5 = 'j';
    private static final char QK_6 = 'm';
    private static final char QK_7 = 'p';
    private static final char QK_8 = 't';
    private static final char QK_9 = 'w';
    private static final char QK_0 = ' ';
    private static final char QK_AST = ',';
    private static final char QK_STR = '.';
    
    /**
     * The ms_bPaused flag makes repeat calls do nothing. Setting it stops run() from calling
     * Update and Repaints.
     */
    static void Pause ()
        {
        if (!ms_bPaused)
            {
            ms_bPaused = true;
            // The pause start time is recorded for Unpause's timer shift. It also bounds the wait
            // below, which polls every 150 ms for at most 1500 ms.
            ms_lChronoPauseInit = System.currentTimeMillis ();
            // Wait for a running sound update to finish, at most 1.5 seconds
            while (SndManager.ms_bUpdatingSound && System.currentTimeMillis () - ms_lChronoPauseInit < 1500)
                {
                try
                    {
                    Thread.sleep (150);
                    } catch (Exception _XE) {}
                }
            SndManager.PauseMusic ();
            
            // Requesting the splash state while in it makes InitState restart the splash once play
            // resumes.
            if (ms_iState == ST_INIT_SPLASH)
                Main.RequestStateChange (Main.ST_INIT_SPLASH);
            // A pause during play is turned into the in-game pause state.
            if (ms_iState == ST_GAME_PLAYING)
                Main.RequestStateChange (Main.ST_GAME_PAUSE);
            }
        }

    /**
     * The flag makes repeat calls do nothing. Music resumes before the loop is released.
     */
    static void Unpause ()
        {
        if (ms_bPaused)
            {
            ms_XGraphics.m_bGetGraphics = false;
            SndManager.UnpauseMusic ();
                        
            ms_bPaused = false;

            // The timer base shifts by the paused time. Paused at 20000 and resumed at 23000 moves
            // a base of 10000 to 13000, keeping the elapsed time unchanged.
            ms_lChronoInit += System.currentTimeMillis () - ms_lChronoPauseInit;
            }
        }    

    /**
     * A fixed seed of 0 makes java.util.Random produce the same sequence on every run.
     */
    public static Random ms_Random = new Random (0L);
    
    static int Random (int _i0, int _i1)
        {
        // The range is inclusive: for (5, 7) the remainder by 3 is -2 to 2, its absolute value is
        // 0 to 2, and the result is 5 to 7.
        return _i0 + Math.abs (ms_Random.nextInt () % (1 + _i1 - _i0));
        }

    static int Random (int _iNumber)
        {
        // A negative argument gives a signed result, so Random(-2) returns -1, 0 or 1.
        if (_iNumber < 0)
            return ms_Random.nextInt () % -_iNumber;
        try
        {
            // A zero argument throws ArithmeticException, which is caught and returns 0.
            return Math.abs (ms_Random.nextInt ()) % _iNumber;
        }
        catch (Exception e) { return 0; }
        }

    static void Repaints ()
        {
        ms_vMain.repaint ();
        // serviceRepaints blocks until the pending paint has run, so each frame is drawn before
        // the loop measures its time.
        ms_vMain.serviceRepaints ();
        }
	/**
	 * This only records the request; the switch happens at the start of the next Update, and the
	 * last request in a frame wins.
	 */
	static void RequestStateChange (int _iNewState)
        {
        ms_iNewState = _iNewState;
        ms_bNewState = true;
        }

	/**
	 * InitState switches to a state and runs the owning mode's setup. Update calls it before that
	 * frame's Run, so the mode's Run always sees a set-up state.
	 */
	static void InitState (int _iNewState)
        {
        try
            {
            MiscUtils.DebugPostmortemMsg ("===================================");
            MiscUtils.DebugPostmortemMsg ("** Initializing State " + _iNewState);
            // Softkey data is built on the first state change, before any mode draws softkeys.
            inizializateSoftkeys();
            ms_bNoDraw = true;
            ms_iPrevState = ms_iState;
            ms_iNewState = _iNewState;
            ms_iState = _iNewState;
            ms_iStateFrames = 0;
            ms_iStateTicks = 0;
            // The flag is cleared before the mode's setup runs, so a RequestStateChange made
            // during setup is kept and handled on the next Update.
            ms_bNewState = false;
            if (ms_iState < ST_WORLD_INIT)
                ModeMenu.InitMenuState(_iNewState);
            else if (ms_iState < ST_GAME_INIT)
                ModeWorld.IniWorldState (_iNewState);
            else
                ModeGame.InitGameState (_iNewState);
            MiscUtils.DebugPostmortemMsg ("** State " + _iNewState + " initialized");
            MiscUtils.DebugPostmortemMsg ("===================================");
            }
        catch (Exception _XE)
            {
            // The error is logged and the new state number stays in place even though its setup
            // failed.
            MiscUtils.DebugPostmortemMsg ("ERR InitState: St." + ms_iState + " - Exception:" + _XE.getMessage () + "(" + _XE.toString () + ")");
            }
        ms_bNoDraw = false;
        }
    
    /**
     * SetMaxFPS sets the tick rate and recomputes the tick length. 15 gives 66 ms, and 0 would
     * throw ArithmeticException.
     */
    static void SetMaxFPS (int _iFPS)
        {
        ms_iTicksPerSecond = _iFPS;
        ms_iMillisPerTick = 1000 / ms_iTicksPerSecond;
        }

    /**
     * This is the capacity of the achievement queue and matches the length of ms_iAchievIndex.
     */
    public static final int MAX_ACHIEVEMENTS = 3;

    // Particles
    public static int ms_iMaxParticle;
    public static final int PART_PRECISIONBITS = 8;
    /**
     * There are 64 particle slots. Index p in every ms_p array describes the same particle.
     */
    public static final short MAX_PARTICLE = 64;
    
    public static final char[] ms_Particles;
        static {
        // The static block fills this array with the values 0 to 63 as chars.
        ms_Particles = new char[MAX_PARTICLE];
        for(int p=0;p<MAX_PARTICLE;p++)
            ms_Particles[p] = (char)p;
        }
    static int[] ms_pTime;
    static int[] ms_pTimeLimit;
    static int[] ms_pPosX;
    static int[] ms_pPosY;
    static int[] ms_pVelX;
    static int[] ms_pVelY;
    static int[] ms_pAccX;
    static int[] ms_pAccY;
    static int[] ms_pSizeX;
    static int[] ms_pSizeY;
    static int[][] ms_pColor;
    static byte[] ms_pType;
    
    static {
        // All per-particle arrays are allocated once when the class loads, sized to MAX_PARTICLE.
        ms_pTime = new int[MAX_PARTICLE];
        ms_pTimeLimit = new int[MAX_PARTICLE];
        ms_pPosX = new int[MAX_PARTICLE];
        ms_pPosY = new int[MAX_PARTICLE];
        ms_pVelX = new int[MAX_PARTICLE];
        ms_pVelY = new int[MAX_PARTICLE];
        ms_pAccX = new int[MAX_PARTICLE];
        ms_pAccY = new int[MAX_PARTICLE];
        ms_pSizeX = new int[MAX_PARTICLE];
        ms_pSizeY = new int[MAX_PARTICLE];
        ms_pColor = new int[MAX_PARTICLE][2];
        ms_pType = new byte[MAX_PARTICLE];

    }
    /**
     * onClose quits the app through the same MGCC.quitApp call that run() makes when the loop
     * ends, and returns true.
     */
    public boolean onClose() 
    {
        MGCC.ms_vInstance.quitApp();
        return true;
    }
    }
