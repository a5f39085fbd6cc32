/*
 * Drives the menu hub of states 51 to 58: a four-section scene menu, statistics, a world list, an
 * item list, a level picker, a timed challenge offer and an achievements pager. IniWorldState
 * prepares a state once when it is entered; state 51 also folds gameplay results into the profile,
 * saves, loads layers and sounds and then requests 52 or 57. Run reads input and advances
 * per-frame logic for Main.ms_iState. Draw paints that state and also steps several easing
 * counters, such as ms_iPanelAnim and the selector position, so both must run each frame. All
 * three share static fields that mix the saved profile (coins, world stars and progress, items,
 * messages seen) with screen state, and a background scene with selector-driven parallax, up to
 * eight drifting effects and a small multi-step sprite sequence sits behind each screen Draw
 * paints.
 */
package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import com.renrolia.weeld.WeeldSprite;

import ixtatec.microedition.lcdui.Graphics;

/**
 * Main menu screens: menu, statistics, missions, items, start, challenge and credits.
 */
public final class ModeWorld {
    static {
        new Date();
        Calendar.getInstance();
    }

    /**
     * Shared entry point for states 51 to 58. Every entry restarts the header zoom and clears
     * ModeMenu.ms_bCheatMode before the state's own setup.
     */
    public static void IniWorldState(int _iNewState) {
        ms_iHeaderScale = 0;
        ms_iHeaderScaleState = 0;
        ModeMenu.ms_bCheatMode = false;

        // State 57 has no case here, so entering it gets only the header and
        // ModeMenu.ms_bCheatMode resets above. Its offer is rolled inside state 51 before 57 is
        // requested.
        switch (_iNewState) {

            case 51://LOADING SAVE AND RESOURCES
                // Coming back from a state above 101: release gameplay sprites and layers and
                // collect garbage before menu assets load, then save progress.
                if (Main.ms_iPrevState > 101) {
                    WeeldSprite.unloadSpriteData();
                    ModeGame.ms_Player = null;
                    ModeGame.ms_PlayerSister = null;
                    System.gc();

                    // Zeroes ModeMenu's menu timer and current background colour slot before the
                    // fade below is set up from the world colour.
                    ModeMenu.ms_lTimeMenu = 0;
                    ModeMenu.ms_iColorCurrentBG = 0;
                    // The last fade slot carries the course colour, and ModeMenu.ms_iLastColor points at it so
                    // the fade starts from that slot.
                    ModeMenu.COLORS_MENU[ModeMenu.COLORS_MENU.length - 1] = ModeGame.ms_iWorldBgColor;
                    // The fade heads toward the colour slot held in ms_iMenuColorIndex.
                    ModeMenu.ms_iCurrentColor = ms_iMenuColorIndex;
                    ModeMenu.ms_iLastColor = ModeMenu.COLORS_MENU.length - 1;

                    // Mode 1 is what the world list in Run sets before it requests state 101, so
                    // only runs started there write map progress back here. Practice runs (mode 0)
                    // and challenge runs (mode 2) leave it untouched.
                    if (ModeGame.ms_iGameMode == 1) {

                        // ModeGame.ms_iStageField is 1-based here while the progress array is 0-based.
                        ms_iTnmtHole[ModeGame.ms_iStageField - 1] = (byte) ModeGame.ms_iLevel;

                        // Only a return from state 115 with ModeGame.ms_iEndHolePage at 3 marks
                        // the world as finished. Any other return keeps the level number just
                        // stored, so the world can be continued later.
                        if (Main.ms_iPrevState == 115) {
                            if (ModeGame.ms_iEndHolePage == 3) {
                                // -1 marks the world's map progress as finished. Finishing world 4
                                // while it holds 4 stars queues the final message, shown by state
                                // 52.
                                ms_iTnmtHole[ModeGame.ms_iStageField - 1] = -1;
                                if (ModeGame.ms_iStageField == 4 && ms_iTnmtCup[ModeGame.ms_iStageField - 1] == 4) {
                                    ms_bGameCompleted = true;
                                }
                            }
                        }
                    }

                    // Reached on every return from a state above 101, so the progress written
                    // above reaches storage before the menu's layers load.
                    MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                }

                // Only entries from states below 51 clear the effect slots, so effects keep
                // drifting across returns from gameplay.
                if (Main.ms_iPrevState < 51) {
                    // Frees all eight effect slots before pre-seeding, so a fresh entry starts
                    // with an empty sky.
                    for (int a = 0; a < 8; a++) {
                        ms_bFlyer[a] = false;
                    }
                    // The loop visits 44 columns, a = 0, 4, ..., 172, so candidate x positions run
                    // from 176 px down to 4 px.
                    for (int a = 0; a < 176; a += 4) {
                        int a2;
                        // A roll of 0 places a fast type-36 effect and rolls 1 to 3 place a slow
                        // type-37 one. Any other roll leaves the column empty.
                        if ((a2 = Main.Random(15)) == 0) {
                            // Pre-seeds the sky on a fresh entry so effects already sit across the
                            // screen instead of all entering from the right. The y term shifts
                            // with the x step to match the diagonal drift.
                            AddFlyer(176 - a << 8, Main.Random(78, 182) - (a >> 1) << 8, -176, 36, 0);
                        } else if (a2 < 4) {
                            // Shifts bind looser than subtraction, so 176 - a << 8 is (176 - a) <<
                            // 8. For a = 8 that is 168 px, or 43008 in 8.8 fixed point. The speed
                            // -88 is half the type-36 speed.
                            AddFlyer(176 - a << 8, Main.Random(-88, 103) - (a >> 1) << 8, -88, 37, 0);
                        }
                    }
                }

                // Enters with the pause popup closed and the typewriter text restarted.
                ms_bPauseMenu = false;
                ms_iTextLetters = 0;

                // 78 is half of the 156 px panel height. Draw paints the panel at y 26 +
                // ms_iPanelAnim with height 156 - 2 * ms_iPanelAnim, so it opens from a flat strip
                // at y 104. Each painted frame takes away a quarter plus 1: 78, 58, 43, 32, 23,
                // 17, 12, 8, 5, 3, 2, 1, 0.
                ms_iPanelAnim = 78;

                // Assignment in the condition: entering from state 16 resets the whole profile to
                // new-game values. The flag is cleared again at the end of the block.
                if ((ms_bNewGame = (Main.ms_iPrevState == 16))) {
                    // Section 2 starts selected with the selector at the screen centre, so Draw
                    // eases it toward WORLD_SELECTOR_POS[2], (115, 78), over the first frames.
                    ms_iWorldOption = 2;
                    ms_iSelectorX = 88;
                    ms_iSelectorY = 103;
                    // Clears the shown play time. The saved total is cleared a few lines below.
                    ms_lPlayTimeShown = 0;
                    // Only world 1 starts open. -1 marks a locked world.
                    ms_iTnmtCup[0] = ms_iTnmtWon = 0;
                    for (int a = 1; a < 4; a++) {
                        ms_iTnmtCup[a] = -1; //chiusi
                    }
                    // Clears all six result counters. Entries 1 to 5 of these appear on the third
                    // statistics tab.
                    for (int a = 0; a < ms_iHoleResults.length; a++) {
                        ms_iHoleResults[a] = 0;
                    }
                    // No world has map progress yet, so an open world without stars shows its cost
                    // in the list until it is started.
                    for (int a = 0; a < ms_iTnmtHole.length; a++) {
                        ms_iTnmtHole[a] = -1;
                    }
                    ms_lPlayTime = 0;
                    // Message mode starts on and every section, up to the final section 6, is
                    // marked pending, so each screen's message waits for its first visit.
                    ms_bExplaining = true;
                    // Frame 0 selects header frame 57, the base frame DrawChallenger uses when no
                    // challenger is set.
                    ms_iHeaderFrame = 0;
                    for (int a = 0; a < ms_bExplPending.length; a++) {
                        ms_bExplPending[a] = true;
                    }

                    // Item states: -1 means not offered, 0 means for sale and 1 means bought, as
                    // used by InitShopMenu and the purchase code.
                    ms_iShopItem = new byte[8];
                    ms_iShopItem[0] = 0;
                    ms_iShopItem[1] = 0;
                    ms_iShopItem[2] = 0;
                    // Items 3 and 5 to 7 start hidden. InitShopMenu switches them to 0 once world
                    // 3 has stars or enough worlds are open.
                    ms_iShopItem[3] = -1;
                    ms_iShopItem[4] = 0;
                    ms_iShopItem[5] = -1;
                    ms_iShopItem[6] = -1;
                    ms_iShopItem[7] = -1;

                    ms_bNewGame = false;

                } else {
                    // 26 is half of the 52 px strip that state 57's first phase opens, so a rolled
                    // offer starts from a closed strip. On the path to state 52, the entry code
                    // there sets 78 again.
                    ms_iPanelAnim = 26;

                    if (!ms_bChalPlayed && !ms_bGameCompleted && !ms_bChalActive) {
                        // About one entry in three (by frame parity) offers a challenge, and only
                        // with more than 100 coins. The pending result, pending finish and
                        // already-active flags stop a second offer stacking on the first.
                        if (Main.ms_iFrame % 3 == 0 && ms_iPlayerMoney > 100) {
                            // Phase 0 is the ringing offer, and ms_iChalFrames counts its frames
                            // toward the 6008-frame timeout in Run.
                            ms_iChalState = 0;
                            ms_iChalFrames = 0;

                            // Silences menu music so the offer's alert sound in Run is the only
                            // tune.
                            SndManager.StopMusic();
                            ms_iChalDifficulty = Main.Random(3);
                            // The upper bound is half the coins split by the tier's divisor, never
                            // below 100. With 1200 coins, tier 0 gives up to 200 and tier 2 gives
                            // up to 600. With 150 coins the bound would be 25, so Math.max keeps
                            // it at 100.
                            ms_iChalBet = Main.Random(100, Math.max(100, (ms_iPlayerMoney >> 1) / (3 - ms_iChalDifficulty)));
                            ms_iChalUnused = 0;

                            // Picks the challenge level. The challenge screen shows it as
                            // ms_iChalHole + 1, and accepting starts that level.
                            ms_iChalHole = Main.Random(8);

                            // The target is one over the level's par, minus the tier. With a par
                            // of 4, tier 0 gives 5 and tier 2 gives 3.
                            ms_iChalTarget = Define.HOLE_PAR[0][ms_iChalHole] + 1 - ms_iChalDifficulty;
                            // A won challenge pays twice the penalty. Phase 5 adds it to coins.
                            ms_iChalPrize = ms_iChalBet << 1;

                            // pick a header frame that differs from the player's own
                            ms_iHeaderFrame = (byte) (Main.Random(4) + 1);
                            // Rerolls until the frame differs from ms_iPlayer + 1. Three of the
                            // four values always remain, so the loop ends.
                            while (ms_iHeaderFrame == ms_iPlayer + 1) {
                                ms_iHeaderFrame = (byte) (Main.Random(4) + 1);
                            }
                            // Picks which of the first three challenge texts opens the offer.
                            ms_iChalText = Main.Random(3);

                            // A live offer blocks further rolls, makes the code below load layer
                            // 72 and skip menu music, and sends the final request to state 57.
                            ms_bChalActive = true;
                        }
                    }

                    ms_bChalPlayed = false;
                    ms_bExplaining = false;

                    // Section 4's message is not repeated on return. The loop below reopens
                    // message mode only if some other section still has one pending.
                    if (ms_bExplPending[4]) {
                        ms_bExplPending[4] = false;
                    }

                    // State 57 has no entry code, so this index is what Run's and Draw's pending
                    // tests read during the challenge. Entry 4 was cleared just above, so no
                    // message covers the offer.
                    ms_iExplIndex = 4;
                    for (int a = 0; a < ms_bExplPending.length; a++) {
                        if (ms_bExplPending[a]) {
                            ms_iPanelAnim = 78;
                            ms_bExplaining = true;
                            break;
                        }
                    }

                }

                // Flag path: opens every world (3 at 4 stars, the last at 1 with progress 0) and
                // clears every start-list row to selectable.
                if (ModeMenu.ms_bCheatMode) {
                    for (int a = 0; a < ms_iTnmtCup.length - 1; a++) {
                        ms_iTnmtCup[a] = 4;
                    }
                    ms_iTnmtCup[ms_iTnmtCup.length - 1] = 1;
                    ms_iTnmtHole[ms_iTnmtHole.length - 1] = 0;

                    for (int x = 0; x < ms_iPracticeLock.length; x++) {
                        for (int y = 0; y < ms_iPracticeLock[x].length; y++) {
                            ms_iPracticeLock[x][y] = 0;
                        }
                    }
                }

                // ms_iWorldsOpen counts worlds that are not locked. It decides how many of items 4 to
                // 7 InitShopMenu offers. ms_iTnmtWon counts the worlds won (4), for the statistics.
                ms_iWorldsOpen = ms_iTnmtWon = 0;
                for (int a = 0; a < 4; a++) {
                    if (ms_iTnmtCup[a] >= 0) {
                        ms_iWorldsOpen++;
                    }
                    if (ms_iTnmtCup[a] == 4) {
                        ms_iTnmtWon++;
                    }
                }

                // The layer list is rebuilt from empty on each entry. Draw reads layers 47, 48, 65
                // + ms_iPlayer and 72 directly, and DrawWorldBackGround checks layer 46 for null
                // before some section sprites.
                GfxManager.ResetGraphics();
                GfxManager.AddGraphic(1);
                GfxManager.AddGraphic(44);
                GfxManager.AddGraphic(47);
                GfxManager.AddGraphic(48);
                GfxManager.AddGraphic(49);

                // Layer 65 + ms_iPlayer is the player portrait used by the statistics screen.
                GfxManager.AddGraphic(65 + ms_iPlayer);
                GfxManager.AddGraphic(71);

                GfxManager.AddGraphic(2);
                // Layer 72 holds the header frames drawn by DrawChallenger, needed only when a
                // challenge or message will show.
                if (ms_bChalActive || ms_bExplaining || ms_bGameCompleted) {
                    GfxManager.AddGraphic(72);
                }
                GfxManager.AddGraphic(46);
                GfxManager.AddGraphic(45);

                // Loads every layer queued since ResetGraphics, so any AddGraphic call has to stay
                // above this call.
                GfxManager.LoadGraphics(true);

                // With sound off, the effect banks are neither cleared nor loaded here.
                if (SndManager.ms_bSound) {
                    SndManager.DeleteFX();
                    SndManager.LoadFX((byte) 0);
                    SndManager.LoadFX((byte) 1);
                    SndManager.LoadFX((byte) 2);
                    SndManager.LoadFX((byte) 6);
                    SndManager.LoadFX((byte) 8);
                }

                // During a challenge the alert sound plays instead, so menu music starts only
                // otherwise.
                if (!ms_bChalActive) {
                    SndManager.StopMusic();
                    SndManager.PlayMusic((byte) 1, true, 0);
                }

                // Only a fresh entry restarts the session clock, so play time keeps counting
                // across trips into gameplay.
                if (Main.ms_iPrevState < 51) {
                    ms_lSessionStart = System.currentTimeMillis();
                }

                if (ModeMenu.ms_bCheatMode) {
                    ms_iPlayerMoney = 32767;
                }

                // A rolled challenge goes straight to state 57 instead of the main menu.
                Main.RequestStateChange(ms_bChalActive ? 57 : 52);

                break;

            // The main menu's entry resets the message pager and picks which section's message Run
            // and Draw test.
            case 52://MENU (ANGOLO 1 + ANGOLO4 INFO)
                ms_iTextLetters = 0;
                ms_iExplPage = 0;
                ms_iExplIndex = 4;

                // Restarts the slide-in, which the message overlay uses when a message is pending.
                ms_iPanelAnim = 78;

                // Once the first five section messages have all been seen, section 5's message is
                // the one shown.
                if (!ms_bExplPending[4]
                        && !ms_bExplPending[0]
                        && !ms_bExplPending[1]
                        && !ms_bExplPending[2]
                        && !ms_bExplPending[3]) {
                    ms_iExplIndex = 5;
                }
                // The final message uses section 6 and clears the finish flag so it shows once.
                if (ms_bGameCompleted) {
                    ms_bExplPending[4] = false;
                    ms_bExplPending[5] = false;
                    ms_iExplIndex = 6;
                    ms_bGameCompleted = false;
                    // Return and break end the method the same way here, since nothing follows the
                    // switch.
                    return;
                }

                break;

            case 53://STATISTICHE(ANGOLO 3)
                // Entry always opens on the first tab.
                ms_iStatsPage = 0;//selected tab
                ms_iPercentDone = 0;
                ms_iNumAchievements = 0;
                int progressStars = 0;

                for (int a = 0; a < 4; a++) {
                    // Skips locked worlds (-1), so they do not subtract from the star total.
                    if (ms_iTnmtCup[a] > 0) {
                        progressStars += ms_iTnmtCup[a];
                    }
                }
                // Up to 60% from stars: 12 stars (3 in each of 4 worlds) gives 60. Worlds at 4
                // stars can push past 100, hence the clamp below.
                ms_iPercentDone += progressStars * 60 / (3 * 4);

                int purchased = 0;
                for (int a = 0; a < 3; a++) {
                    // Counts the last three item slots whose value is 1. Each is worth 20/3 with
                    // integer division: 1 gives 6, 2 give 13, 3 give 20.
                    if (ms_iShopItem[ms_iShopItem.length - 3 + a] == 1) {
                        purchased++;
                    }
                }
                ms_iPercentDone += purchased * 20 / 3;

                // The 21 flags come from ModeMenu.ms_bAchievements. The count also fills the
                // achievements row on the first tab.
                for (int a = 0; a < 21; a++) {
                    if (ModeMenu.ms_bAchievements[a]) {
                        ms_iNumAchievements++;
                    }
                }
                // Up to 20% from the 21 stages: 10 unlocked gives 9.
                ms_iPercentDone += 20 * ms_iNumAchievements / 21;
                // Worked total: 3 + 3 + 2 + 0 = 8 stars give 40, two items give 13 and 10
                // achievements give 9, so 62 is stored.
                if (ms_iPercentDone > 100) {
                    ms_iPercentDone = 100;
                }

                // The name and age lines are right-aligned together by their wider width.
                ms_iStatsTextW = Math.max(
                        FntManager.StringWidth(0, ModeMenu.ms_sName),
                        FntManager.StringWidth(0, new StringBuffer().append(Main.ms_vText[2]).append(" ").append(ModeMenu.CHAR_AGES[ms_iPlayer]).toString()));
                // Splits the portrait height (less a 13 px margin) into four bands used to place
                // the two text lines.
                ms_iStatsLineH = (GfxManager.ms_Grafico[65 + ms_iPlayer].getHeight() - 13) / 4;

                // The slide-in and page reset serve the statistics message overlay when section
                // 0's message is pending.
                ms_iPanelAnim = 78;
                ms_iPanelX = 0;
                ms_iTextLetters = 0;
                ms_iExplPage = 0;

                // Section 0's message belongs to this screen. While it is pending, Run and Draw
                // skip the screen's own input and contents.
                if (ms_bExplaining) {
                    ms_iExplIndex = 0;
                    return;
                }

                break;

            case 54://MISSIONI(ANGOLO 2)
                // Entry always shows the list, not a detail panel.
                ms_bDetail = false;

                for (int a = 0; a < 4; a++) {
                    if (ms_iTnmtCup[a] == -1) {
                        ms_vTnmtNames[a] = "";
                        // Locked worlds show their name with every non-space character replaced by
                        // "?", so word lengths stay visible.
                        for (int b = 0; b < Main.ms_vText[29 + a].length(); b++) {
                            ms_vTnmtNames[a] = new StringBuffer().append(ms_vTnmtNames[a]).append(Main.ms_vText[29 + a].charAt(b) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        ms_vTnmtNames[a] = Main.ms_vText[29 + a];
                    }
                }

                // Focus goes to the first world with 0 stars, but never back above a row already
                // focused.
                int lowest = 0;
                for (int a = 0; a < 4; a++) {
                    // For example, stars {4, 0, -1, -1} give row 1. With no world at 0 stars the
                    // search leaves 0, so the saved focus is kept.
                    if (ms_iTnmtCup[a] == 0) {
                        lowest = a;
                        break;
                    }
                }
                if (ms_iTnmtWorld > lowest) {
                    lowest = ms_iTnmtWorld;
                }
                ms_iTnmtWorld = lowest;

                // Four rows spaced 156 / 5 = 31 px, starting at the focused row.
                Menu.InitTextMenu(Main.ms_vText, TNMT_TEXTID, null, (short) -1, (short) 88, (short) 103, (ms_iTnmtWorld), 4, 3, 0, 1, 154, 156 / 5);

                // Restarts the slide-in for the list panel, which Draw grows before it draws any
                // row.
                ms_iPanelAnim = 78;
                ms_iPanelX = 0;
                ms_iTextLetters = 0;
                ms_iExplPage = 0;

                // Section 1's message belongs to the world list.
                if (ms_bExplaining) {
                    ms_iExplIndex = 1;
                    return;
                }

                break;

            case 55://ITEMS
                ms_bDetail = false;

                // Rebuilds the item rows and their menu before the panel opens, so items unlocked
                // since the last visit appear.
                InitShopMenu();

                ms_iPanelAnim = 78;
                ms_iPanelX = 0;
                ms_iTextLetters = 0;
                ms_iExplPage = 0;

                if (ms_bExplaining) {
                    // Section 3's message belongs to the item list.
                    ms_iExplIndex = 3;
                    return;
                }
                break;

            case 56://START(ANGOLO 5)
                ms_iPracticeLock[0][0] = 0;
                ms_vPracticeText[0][0] = Main.ms_vText[28];

                for (int a = 0; a < 4; a++) {
                    // Worlds below 4 stars are locked in the start list and masked like the
                    // mission list. Row 0 is always open.
                    if (ms_iTnmtCup[a] < 4) {
                        ms_iPracticeLock[0][a + 1] = -1;
                        ms_vPracticeText[0][a + 1] = "";
                        for (int b = 0; b < Main.ms_vText[29 + a].length(); b++) {
                            ms_vPracticeText[0][a + 1] = new StringBuffer().append(ms_vPracticeText[0][a + 1]).append(Main.ms_vText[29 + a].charAt(b) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        ms_iPracticeLock[0][a + 1] = 0;
                        ms_vPracticeText[0][a + 1] = Main.ms_vText[29 + a];
                    }
                }

                // Returns to the top-level list. A level list left open on the previous visit is
                // not restored.
                ms_iPracticeDepth = 0;
                // Rebuilds the top-level menu with the focus kept in ms_iPracticeOption[0].
                InitPracticeList(0);
                ms_iPanelAnim = 78;
                ms_iPanelX = 0;
                ms_iTextLetters = 0;
                ms_iExplPage = 0;

                if (ms_bExplaining) {
                    // Section 2's message belongs to the start list.
                    ms_iExplIndex = 2;
                    return;
                }

                break;

            case 58:
                // Prepares ModeMenu's achievement pages before the pager in Run and Draw uses
                // them.
                ModeMenu.FormatAchievements();
                break;

            default:
                break;
        }

    }

    /**
     * Offers item 3 once world 3 has stars, and items 4 to 7 one per unlocked world. It then
     * rebuilds the visible rows as [item index, price, state].
     */
    public static void InitShopMenu() {
        // World 3 is index 2, and any star count above 0 there offers item 3.
        if (ms_iTnmtCup[2] > 0) {
            if (ms_iShopItem[3] == -1) {
                ms_iShopItem[3] = 0;
            }
        }
        // With two open worlds, items 4 and 5 are offered. Only -1 entries change, so items
        // already bought (1) stay bought.
        for (int a = 0; a < 4; a++) {
            if (a < ms_iWorldsOpen && ms_iShopItem[a + 4] == -1) {
                ms_iShopItem[a + 4] = 0;
            }
        }

        // Counts offered items to size the row table exactly.
        int count = 0;
        for (int a = 0; a < 8; a++) {
            if (ms_iShopItem[a] != -1) {
                count++;
            }
        }

        int row = 0;
        // Rows are rebuilt on each call, so Draw and the purchase code see states as of the last
        // rebuild. A purchase writes both ms_iShopItem and its row, and closing the detail calls
        // this method again.
        ms_iShopRows = new int[count][3];
        for (int a = 0; a < 8; a++) {
            if (ms_iShopItem[a] != -1) {
                ms_iShopRows[row][0] = a;
                ms_iShopRows[row][1] = SHOP_PRICES[a];
                ms_iShopRows[row][2] = ms_iShopItem[a];
                row++;
            }
        }

        // Row spacing shrinks with the count: 5 rows give 26 px and 8 give 17.
        ms_iShopRowH = 156 / (count + 1);
        // Focus returns to the first row after each rebuild, including after a detail panel
        // closes.
        ms_iShopOption = 0;
        // The text IDs passed are placeholders. Draw paints each row's name and price itself from
        // ms_iShopRows.
        Menu.InitTextMenu(Main.ms_vText, SHOP_TEXTID, null, (short) -1, (short) 88, (short) 103, 0, ms_iShopRows.length, 3, 0, 1, 154, ms_iShopRowH);

    }

    /**
     * Per-frame update. The switch handles the current state's input, and the code after it runs
     * on every call to advance effects, the scene sprites, the selector glow and any pending
     * message.
     */
    public static void Run() {

        switch (Main.ms_iState) {

            case 52://MENU (ANGOLO 1)

                // Counts frames since the selection last changed. DrawWorldBackGround uses it for
                // the selected section's blink and frame cycle.
                ms_iWorldFrames++;

                // While the popup is open it takes all input, so section keys and touches are
                // ignored.
                if (ms_bPauseMenu) {

                    // Back or the right softkey closes the popup without acting.
                    if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        ms_bPauseMenu = false;
                    } else {
                        Menu.Run();
                        if (Menu.ms_bSelected) {
                            // Row 0 resumes. Row 1 opens the achievements pager (58), whose back
                            // key returns here with ms_bReopenPause set so the popup opens again.
                            if (Menu.ms_iMarkedOption == 0) {
                                ms_bPauseMenu = false;
                            } else if (Menu.ms_iMarkedOption == 1) {
                                Main.RequestStateChange(58);
                                ms_bPauseMenu = false;
                            } else if (Menu.ms_iMarkedOption == (ms_iPauseNumOptions - 1)) {
                                // Quitting folds the running session time into the saved total
                                // before saving.
                                Main.RequestStateChange(5);

                                ms_lSessionTime = System.currentTimeMillis() - ms_lSessionStart;
                                ms_lPlayTimeShown = (ms_lPlayTime + ms_lSessionTime);
                                ms_lPlayTime += ms_lSessionTime;
                                MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                            }
                            // Cleared after handling, so one press acts only once.
                            Menu.ms_bSelected = false;
                        } else if (Menu.ms_bSubOptChanged) {
                            if (Menu.ms_iMarkedOption == 2) {
                                // Row 2 is the music toggle, and its sub-option 0 means on.
                                SndManager.ms_bSound = Menu.ms_iSubOption[2] == 0;
                                // Music always stops first, and track 1 is restarted looping only
                                // when sound is now on.
                                SndManager.StopMusic();

                                if (SndManager.ms_bSound) {
                                    SndManager.PlayMusic((byte) 1, true, 250);
                                }
                            } else if (Main.VIBRATION_SUPPORTED) {
                                // Without vibration there are only four rows and ms_iPauseNumOptions - 2
                                // is the music row, so this index is tested only when vibration is
                                // supported.
                                if (Menu.ms_iMarkedOption == ms_iPauseNumOptions - 2) {

                                    // Assignment in the condition: row value 0 means on, and
                                    // turning vibration on gives a 150 ms buzz as feedback.
                                    if ((Main.ms_bVibration = Menu.ms_iSubOption[ms_iPauseNumOptions - 2] == 0)) {
                                        Main.VibrationStart(150);
                                    }
                                }
                            }
                        }
                    }

                } else if (!ms_bExplPending[ms_iExplIndex]) {
                    // Section input runs only while the current section's message is not pending.
                    // While it is, the message handler at the end of Run takes the presses.
                    // ms_iTouchedFrame counts how long a touch is held, for the release test
                    // below.
                    if (ms_bTouched) {
                        ms_iTouchedFrame++;
                    }
                    if (Main.GameKeyPressed((byte) 5, true)
                            || Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameScreenSoftkey(0)) {
                        // Option 0 opens statistics (53), 1 the world list (54), 3 the items (55),
                        // and anything else, which is 2, the start list (56). The touch release
                        // below uses the same map.
                        if (ms_iWorldOption == 1) {
                            Main.RequestStateChange(54);
                        } else if (ms_iWorldOption == 0) {
                            Main.RequestStateChange(53);
                        } else if (ms_iWorldOption == 3) {
                            Main.RequestStateChange(55);
                        } else {
                            Main.RequestStateChange(56);
                        }

                    } else if ((Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) || ms_bReopenPause) {
                        // The popup has 4 rows, or 5 when vibration is supported. Row 2 is music,
                        // the vibration row (if any) comes next, and the last row quits.
                        ms_iPauseNumOptions = 3;
                        ms_iPauseNumOptions = (byte) (3 + 1);
                        if (Main.VIBRATION_SUPPORTED) {
                            ms_iPauseNumOptions += 1;
                        }

                        short[][] icons = new short[ms_iPauseNumOptions][];
                        short[] kinds = new short[ms_iPauseNumOptions];

                        // ms_iPauseNumOptions is reused as the fill cursor and ends equal to the row
                        // count.
                        ms_iPauseNumOptions = 0;
                        {
                            icons[ms_iPauseNumOptions] = PAUSE_TEXTID[0];
                            kinds[ms_iPauseNumOptions] = (short) PAUSE_TITLES[0];
                            ms_iPauseNumOptions += 1;
                        }

                        {
                            icons[ms_iPauseNumOptions] = PAUSE_TEXTID[1];
                            kinds[ms_iPauseNumOptions] = (short) PAUSE_TITLES[1];
                            ms_iPauseNumOptions += 1;
                        }

                        {
                            icons[ms_iPauseNumOptions] = PAUSE_TEXTID[2];
                            kinds[ms_iPauseNumOptions] = (short) PAUSE_TITLES[2];
                            ms_iPauseNumOptions += 1;
                        }

                        if (Main.VIBRATION_SUPPORTED) {
                            icons[ms_iPauseNumOptions] = PAUSE_TEXTID[3];
                            kinds[ms_iPauseNumOptions] = (short) PAUSE_TITLES[3];
                            ms_iPauseNumOptions += 1;
                        }

                        {
                            icons[ms_iPauseNumOptions] = PAUSE_TEXTID[4];
                            kinds[ms_iPauseNumOptions] = (short) PAUSE_TITLES[4];
                            ms_iPauseNumOptions += 1;
                        }

                        // Spreads the rows over the 156 px panel: 26 px for 5 rows, 31 px for 4.
                        int spacing = 156 / (ms_iPauseNumOptions + 1);
                        Menu.InitTextMenu(Main.ms_vText, icons, kinds, (short) -1, (short) 88, (short) 103, (0), ms_iPauseNumOptions, 3, 0, 0, 154, (spacing));
                        // Option value 0 means on and 1 means off.
                        Menu.SetSubOpcion(2, SndManager.ms_bSound ? 0 : 1);

                        if (Main.VIBRATION_SUPPORTED) {
                            // The vibration row is always second to last, just above quit.
                            Menu.SetSubOpcion(ms_iPauseNumOptions - 2, Main.ms_bVibration ? 0 : 1);
                        }
                        // The reopen request is used only once.
                        ms_bReopenPause = false;
                        ms_iPanelX = 0;
                        // Opens the popup with no horizontal offset. Draw adds ms_iPanelX to the
                        // popup's highlight bar.
                        ms_bPauseMenu = true;
                    } else if (!ms_bSelectorMoving
                            && (Main.ms_iScreenTouched_X[0] >= Main.TOUCH_SOFTKEY_W
                            || Main.ms_iScreenTouched_Y[0] <= 206 - Main.TOUCH_SOFTKEY_H
                            || Main.ms_iScreenOrigin_X[0] >= Main.TOUCH_SOFTKEY_W
                            || Main.ms_iScreenOrigin_Y[0] <= 206 - Main.TOUCH_SOFTKEY_H)
                            && (Main.ms_iScreenTouched_X[0] <= 176 - Main.TOUCH_SOFTKEY_W
                            || Main.ms_iScreenTouched_Y[0] <= 206 - Main.TOUCH_SOFTKEY_H
                            || Main.ms_iScreenOrigin_X[0] <= 176 - Main.TOUCH_SOFTKEY_W
                            || Main.ms_iScreenOrigin_Y[0] <= 206 - Main.TOUCH_SOFTKEY_H)) {

                        // Each slot's rectangle is the sprite frame's size ([3], [4]) placed at
                        // its anchor ([5], [6]) around the parallax centre. Slots map to ms_iWorldOption
                        // 3, 2, 0 and 1.
                        if (Main.GameScreenTouched(ms_iSceneX - GfxManager.SPRITE_DATA[14][5], ms_iSceneY - GfxManager.SPRITE_DATA[14][6], ms_iSceneX - GfxManager.SPRITE_DATA[14][5] + GfxManager.SPRITE_DATA[14][3], ms_iSceneY - GfxManager.SPRITE_DATA[14][6] + GfxManager.SPRITE_DATA[14][4], false, true)) {
                            // The first frame of a touch records the slot in both
                            // ms_iTouchedOption and ms_iReleasedOption. Sliding onto another slot
                            // later updates only ms_iReleasedOption and ms_iMarkedCorner, so the
                            // release test below sees a mismatch.
                            if (!ms_bTouched) {
                                ms_iTouchedOption = 3;
                                ms_iReleasedOption = 3;
                                ms_bTouched = true;
                            }
                            if (ms_iMarkedCorner != 3) {
                                ms_iMarkedCorner = 3;
                                ms_iReleasedOption = 3;
                            }
                            ms_iWorldOption = 3;
                        } else if (Main.GameScreenTouched(ms_iSceneX - GfxManager.SPRITE_DATA[13][5], ms_iSceneY - GfxManager.SPRITE_DATA[13][6], ms_iSceneX - GfxManager.SPRITE_DATA[13][5] + GfxManager.SPRITE_DATA[13][3], ms_iSceneY - GfxManager.SPRITE_DATA[13][6] + GfxManager.SPRITE_DATA[13][4], false, true)) {
                            if (!ms_bTouched) {
                                ms_iTouchedOption = 2;
                                ms_iReleasedOption = 2;
                                ms_bTouched = true;
                            }
                            if (ms_iMarkedCorner != 2) {
                                ms_iMarkedCorner = 2;
                                ms_iReleasedOption = 2;
                            }
                            ms_iWorldOption = 2;
                        } else if (Main.GameScreenTouched(ms_iSceneX - GfxManager.SPRITE_DATA[10][5], ms_iSceneY - GfxManager.SPRITE_DATA[10][6], ms_iSceneX - GfxManager.SPRITE_DATA[10][5] + GfxManager.SPRITE_DATA[10][3], ms_iSceneY - GfxManager.SPRITE_DATA[10][6] + GfxManager.SPRITE_DATA[10][4], false, true)) {
                            if (!ms_bTouched) {
                                ms_iTouchedOption = 0;
                                ms_iReleasedOption = 0;
                                ms_bTouched = true;
                            }
                            if (ms_iMarkedCorner != 0) {
                                ms_iMarkedCorner = 0;
                                ms_iReleasedOption = 0;
                            }
                            ms_iWorldOption = 0;
                        } else if (Main.GameScreenTouched(ms_iSceneX - GfxManager.SPRITE_DATA[11][5], ms_iSceneY - GfxManager.SPRITE_DATA[11][6], ms_iSceneX - GfxManager.SPRITE_DATA[12][5] + GfxManager.SPRITE_DATA[12][3], ms_iSceneY - GfxManager.SPRITE_DATA[12][6] + GfxManager.SPRITE_DATA[12][4], false, true)) {
                            if (!ms_bTouched) {
                                ms_iTouchedOption = 1;
                                ms_iReleasedOption = 1;
                                ms_bTouched = true;
                            }
                            if (ms_iMarkedCorner != 1) {
                                ms_iMarkedCorner = 1;
                                ms_iReleasedOption = 1;
                            }
                            ms_iWorldOption = 1;
                        }

                    }

                    // A tap opens a section only when released over the slot it started on, within
                    // Main.ms_iTicksPerSecond frames of holding (about one second). A drag that wanders or
                    // lingers only changes the highlight.
                    if (!Main.GameScreenTouched(false, true) && ms_bTouched) {
                        if (ms_iTouchedOption == ms_iReleasedOption && ms_iTouchedFrame < Main.ms_iTicksPerSecond) {
                            if (ms_iWorldOption == 1) {
                                Main.RequestStateChange(54);
                            } else if (ms_iWorldOption == 0) {
                                Main.RequestStateChange(53);
                            } else if (ms_iWorldOption == 3) {
                                Main.RequestStateChange(55);
                            } else {
                                Main.RequestStateChange(56);
                            }
                        }
                        // Clears the touch whatever the outcome, so the next press starts fresh.
                        ms_bTouched = false;
                        ms_iTouchedFrame = 0;
                    }

                    if (Main.GameKeyPressed((byte) 18, true)
                            || Main.GameKeyPressed((byte) 1, true)
                            || Main.GameKeyPressed((byte) 16, true)//ruota
                            || Main.GameKeyPressed((byte) 3, true)) {

                        // Adding 3 before the modulo wraps left from 0 to 3 without a negative
                        // index.
                        ms_iWorldOption = (byte) ((ms_iWorldOption + 4 - 1) % 4);

                        // Restarts the section animation and title count for the new selection.
                        ms_iWorldFrames = 0;
                    } else if (Main.GameKeyPressed((byte) 12, true)
                            || Main.GameKeyPressed((byte) 0, true)
                            || Main.GameKeyPressed((byte) 14, true)
                            || Main.GameKeyPressed((byte) 2, true)) {
                        // Steps right with wrap-around, so option 3 becomes 0.
                        ms_iWorldOption = (byte) ((ms_iWorldOption + 1) % 4);

                        ms_iWorldFrames = 0;
                    }
                }

                ModeMenu.updateBackGround();
                break;

            case 53://STATISTICHE(ANGOLO 3)
                if (!ms_bExplPending[ms_iExplIndex]) {

                    // Only touches in the top 103 px pick a tab.
                    if (Main.GameScreenTouched(0, 0, 176, 206 - 103, false, true)) {
                        // The top half of the screen is split into equal tab columns. With 3 tabs
                        // each is 58 px, so x 120 picks tab 2.
                        ms_iStatsPage = Math.min(STATS_NUM_PAGES - 1, Main.ms_iScreenTouched_X[0] / (((176) / STATS_NUM_PAGES)));
                    }

                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 3, true) || Main.GameKeyPressed((byte) 15, true) || Main.GameScreenSoftkey(0)) {
                        // Forward keys step right with wrap-around, so tab 2 becomes 0.
                        ms_iStatsPage = (ms_iStatsPage + 1 + STATS_NUM_PAGES) % STATS_NUM_PAGES;
                    } else if (Main.GameKeyPressed((byte) 2, true)) {
                        // Steps back one tab. From 0, (0 - 1 + 3) % 3 gives 2.
                        ms_iStatsPage = (ms_iStatsPage - 1 + STATS_NUM_PAGES) % STATS_NUM_PAGES;
                    } else if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        // Back returns to the main menu.
                        Main.RequestStateChange(52);
                        ms_bExplPending[ms_iExplIndex] = false;
                    }

                }

                ModeMenu.updateBackGround();
                break;

            case 54://MISSIONI (ANGOLO 2,22,23,24,21)
                if (!ms_bExplPending[ms_iExplIndex]) {

                    if (ms_bDetail) {
                        // Input waits until Draw has finished the panel's opening animation.
                        if (ms_iPanelAnim > 0) {

                        } else {
                            boolean updated = false;
                            boolean closeDetail = false;
                            boolean newEntry = false;
                            // Slides the detail panel in by half the remaining distance plus 1,
                            // never past -176: 0, -89, -133 and so on.
                            if (ms_iPanelX > -176) {
                                int off = ms_iPanelX + 176;
                                ms_iPanelX -= (off >> 1) + 1;
                            }

                            // Keys 14 and 2, back and the right softkey all close the detail
                            // panel.
                            if (Main.GameKeyPressed((byte) 14, true)
                                    || Main.GameKeyPressed((byte) 2, true)
                                    || Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                                closeDetail = true;
                            } else {
                                // Options respond only if the world is already started, has stars,
                                // or is unbought and affordable.
                                if ((ms_iTnmtCup[ms_iTnmtWorld] == 0 && ms_iPlayerMoney >= TNMT_COST[ms_iTnmtWorld])
                                        || (ms_iTnmtCup[ms_iTnmtWorld] == 0 && ms_iTnmtHole[ms_iTnmtWorld] >= 0) || ms_iTnmtCup[ms_iTnmtWorld] > 0) {
                                    // Menu.Run moves and selects among the two option rows built
                                    // when the detail opened.
                                    Menu.Run();

                                    if (Menu.ms_bOptChanged) {
                                        // Keeps the highlighted row for Draw's option bar.
                                        ms_iTnmtOpt = Menu.ms_iMarkedOption;
                                    }

                                    if (Menu.ms_bSelected) {
                                        // A started world offers continue and reset. Reset (row 1)
                                        // clears its map progress and regenerates it before entry.
                                        if (ms_iTnmtHole[ms_iTnmtWorld] >= 0) {

                                            // For a started world row 1 is reset. Row 0 falls
                                            // through to continue at the saved level.
                                            if (Menu.ms_iMarkedOption == 1) {
                                                // reset pressed: cancella il progresso mappa per questo mondo
                                                ms_iTnmtHole[ms_iTnmtWorld] = 0;
                                                ModeGame.ResetTournament();
                                                ModeGame.CreateTournamentScores();
                                            }
                                            // Continue and reset both start from the world's
                                            // stored level, which reset has just set to 0.
                                            ModeGame.ms_iLevel = ms_iTnmtHole[ms_iTnmtWorld];
                                            updated = true;
                                        } else {
                                            // For a world with no progress, row 0 starts it and
                                            // any other row closes the panel.
                                            if (Menu.ms_iMarkedOption == 0) {
                                                updated = true;
                                                newEntry = true;

                                                // Progress 0 marks the world as started, so later
                                                // visits offer continue and reset.
                                                ms_iTnmtHole[ms_iTnmtWorld] = 0;

                                                ModeGame.ResetTournament();
                                                ModeGame.CreateTournamentScores();
                                            } else {
                                                closeDetail = true;
                                            }
                                        }
                                        Menu.ms_bSelected = false;
                                    }
                                }
                            }

                            if (updated) {
                                // Charges a newly started world's cost and saves before the level starts.
                                if (newEntry && (ms_iTnmtCup[ms_iTnmtWorld] == 0 && ms_iPlayerMoney >= TNMT_COST[ms_iTnmtWorld])) {
                                    ms_iPlayerMoney -= TNMT_COST[ms_iTnmtWorld];
                                    MiscUtils.RmsLoadSaveData("MGCCPLY", 0);//level unlock store

                                    // Mode 1 makes the next entry into state 51 store this world's
                                    // progress.
                                    ModeGame.ms_iGameMode = 1;
                                    Main.RequestStateChange(101);
                                }
                                if (ms_iTnmtCup[ms_iTnmtWorld] != -1) {
                                    MiscUtils.RmsLoadSaveData("MGCCPLY", 0);//mission info store

                                    ModeGame.ms_iGameMode = 1;
                                    Main.RequestStateChange(101);
                                }

                            }
                            // Rebuilds the list menu with focus on the world just viewed.
                            if (closeDetail) {
                                ms_bDetail = false;
                                Menu.InitTextMenu(Main.ms_vText, TNMT_TEXTID, null, (short) -1, (short) 88, (short) 103, (ms_iTnmtWorld), 4, 3, 0, 1, 154, 156 / 5);
                            }

                        }
                    } else {
                        if (ms_iPanelAnim > 0) {

                        } else {
                            boolean updated = false;
                            // Slides the list back in from the left: -176, -87, -43, -21, -10, -4,
                            // -1, 0.
                            if (ms_iPanelX < 0) {
                                ms_iPanelX += (-ms_iPanelX) / 2 + 1;
                            }
                            // Back from the list returns to the main menu.
                            if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                                //back
                                Main.RequestStateChange(52);
                                ms_bExplPending[ms_iExplIndex] = false;
                            } else {
                                Menu.Run();
                                if (Menu.ms_bOptChanged) {
                                    // Keeps the highlighted row as the focused world for Draw.
                                    ms_iTnmtWorld = Menu.ms_iMarkedOption;
                                }

                                if (Menu.ms_bSelected) {
                                    updated = true;
                                    Menu.ms_bSelected = false;
                                }

                            }
                            if (updated) {
                                // Menu rows are 0-based and ModeGame.ms_iStageField is 1-based.
                                ModeGame.ms_iStageField = Menu.ms_iMarkedOption + 1;
                                // Loads the world's stored level, -1 when it has none, before the
                                // detail opens.
                                ModeGame.ms_iLevel = ms_iTnmtHole[ModeGame.ms_iStageField - 1];
                                ms_iTnmtWorld = Menu.ms_iMarkedOption;
                                ms_bDetail = true;
                                // Locked worlds show only text 72. Neither Run's option check nor
                                // Draw's option bar accepts them.
                                if (ms_iTnmtCup[ms_iTnmtWorld] == -1) {
                                    ms_vDetailText = new String[]{Main.ms_vText[72]};
                                } else if (ms_iTnmtHole[ms_iTnmtWorld] >= 0) {
                                    // A started world shows text 177 and its next level counted
                                    // from 1, so stored progress 2 reads as level 3, framed as
                                    // "-label 3-".
                                    String front = "-", end = "-";
                                    // When the label starts with a character above 255, the dash
                                    // decoration is dropped.
                                    if (Main.ms_vText[101].charAt(0) > 255) {
                                        front = "";
                                        end = "";
                                    }
                                    ms_vDetailText = new String[]{Main.ms_vText[177], new StringBuffer().append(front).append(Main.ms_vText[101]).append(" ").append(ms_iTnmtHole[ms_iTnmtWorld] + 1).append(end).toString()};
                                } else {
                                    // An unstarted world the player can afford shows its cost
                                    // through the text 70 template.
                                    if (ms_iPlayerMoney >= TNMT_COST[ms_iTnmtWorld] && ms_iTnmtCup[ms_iTnmtWorld] == 0) {

                                        // The template must contain an "X". It is replaced by the
                                        // cost and "$", so "X" with 1000 becomes "1000$".
                                        int index = Main.ms_vText[70].indexOf("X");
                                        String a = Main.ms_vText[70].substring(0, index);
                                        String b = Main.ms_vText[70].substring(index + 1, Main.ms_vText[70].length());

                                        ms_vDetailText = new String[]{new StringBuffer().append(a).append(TNMT_COST[ms_iTnmtWorld]).append("$").append(b).toString()};
                                    } else if (ms_iPlayerMoney < TNMT_COST[ms_iTnmtWorld] && ms_iTnmtCup[ms_iTnmtWorld] == 0) {
                                        // An unstarted world that costs more than the player's
                                        // coins shows text 69.
                                        ms_vDetailText = new String[]{Main.ms_vText[69]};
                                    } else {
                                        // The remaining case, a world with stars, shows text 71.
                                        ms_vDetailText = new String[]{Main.ms_vText[71]};
                                    }
                                }
                                // FntManager.ms_iDrawRectFontLines is read right after this call
                                // to place the options below the wrapped text.
                                FntManager.SplitString(ms_vDetailText, 143, 0);

                                // The option row height follows font 1 on touchscreens and font 0
                                // otherwise.
                                ms_iTnmtOptH = (short) FntManager.FNT_HEIGHT[Main.TOUCHSCREEN_SUPPORTED ? 1 : 0];
                                // Places the options below the text block. With 12 px lines and 3
                                // lines the top option sits at 143.
                                ms_iTnmtOptY = (short) (143 - ms_iTnmtOptH + ((FntManager.ms_iDrawRectFontLines - 1) * ms_iTnmtOptH >> 1));

                                ms_iTnmtOpt = 0;
                                // A started world gets the CONTINUE_NEW_TEXTID pair and any other
                                // world the YESNO_TEXTID pair. Run reads row 0 of the second pair
                                // as starting the world.
                                Menu.InitTextMenu(Main.ms_vText, (ms_iTnmtHole[ms_iTnmtWorld] >= 0) ? CONTINUE_NEW_TEXTID : YESNO_TEXTID, null, (short) -1, (short) 88, (short) ms_iTnmtOptY, ms_iTnmtOpt, 2, 3, 0, 1, 154, (ms_iTnmtOptH));
                            }
                        }
                    }
                }

                ModeMenu.updateBackGround();
                break;

            case 55://ITEMS
                if (!ms_bExplPending[ms_iExplIndex]) {

                    if (ms_bDetail) {
                        if (ms_iPanelAnim > 0) {

                        } else {
                            boolean updated = false;
                            boolean closeDetail = false;

                            // Same half-distance slide as the world detail: 0, -89, -133 and so
                            // on, stopping at -176.
                            if (ms_iPanelX > -176) {
                                int off = ms_iPanelX + 176;
                                ms_iPanelX -= (off) / 2 + 1;
                            }

                            // Keys 14 and 2, back and the right softkey close the detail.
                            if (Main.GameKeyPressed((byte) 14, true)
                                    || Main.GameKeyPressed((byte) 2, true)
                                    || Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {

                                closeDetail = true;
                            } else {
                                // Purchase options respond only for an unbought item the player
                                // can afford.
                                if (ms_iShopRows[ms_iShopOption][2] == 0 && ms_iPlayerMoney >= ms_iShopRows[ms_iShopOption][1]) {
                                    Menu.Run();

                                    if (Menu.ms_bOptChanged) {
                                        ms_iShopOpt = Menu.ms_iMarkedOption;
                                    }

                                    if (Menu.ms_bSelected) {
                                        // Row 0 closes and row 1 buys.
                                        closeDetail = (Menu.ms_iMarkedOption == 0);
                                        updated = (Menu.ms_iMarkedOption == 1);
                                        Menu.ms_bSelected = false;
                                    }
                                }
                            }

                            // Buying checks the item state and the coins again, so a purchase
                            // happens only for an unbought row the player can still afford.
                            if (updated && Menu.ms_iMarkedOption == 1) {
                                if (ms_iShopRows[ms_iShopOption][2] == 0 && ms_iPlayerMoney >= ms_iShopRows[ms_iShopOption][1]) {
                                    ms_iPlayerMoney -= ms_iShopRows[ms_iShopOption][1];
                                    // Writes the new state to the profile array and the visible
                                    // row, so Draw shows the bought label without a rebuild.
                                    ms_iShopItem[ms_iShopRows[ms_iShopOption][0]] = 1;
                                    ms_iShopRows[ms_iShopOption][2] = 1;
                                    if (ms_iShopRows[ms_iShopOption][0] >= 4) {
                                        // Items 4 to 7 record their card as slot 1 to 4.
                                        ms_iNewCard = ms_iShopRows[ms_iShopOption][0] - 4 + 1;
                                    }
                                    // Saves right after the purchase, so both the coins and the
                                    // item persist.
                                    MiscUtils.RmsLoadSaveData("MGCCPLY", 0);//item store
                                    closeDetail = true;
                                }
                            }

                            // Closing rebuilds the list, which also resets focus to the first row.
                            if (closeDetail) {
                                ms_bDetail = false;
                                InitShopMenu();
                            }

                        }
                    } else {
                        if (ms_iPanelAnim > 0) {

                        } else {
                            boolean updated = false;
                            if (ms_iPanelX < 0) {
                                ms_iPanelX += (-ms_iPanelX) / 2 + 1;
                            }
                            // Keys 6, 14 and 2 and the right softkey return to the main menu.
                            if (Main.GameKeyPressed((byte) 6, true)
                                    || Main.GameKeyPressed((byte) 14, true)
                                    || Main.GameKeyPressed((byte) 2, true) || Main.GameScreenSoftkey(1)) {
                                //back
                                Main.RequestStateChange(52);
                            } else {
                                Menu.Run();
                                if (Menu.ms_bOptChanged) {
                                    ms_iShopOption = Menu.ms_iMarkedOption;
                                }
                                if (Menu.ms_bSelected) {
                                    updated = true;
                                    Menu.ms_bSelected = false;
                                }
                            }

                            if (updated) {
                                ms_bDetail = true;
                                // Unbought items show three lines: the item text (87 plus its
                                // index), text 0, and the price or shortfall line.
                                if (ms_iShopRows[ms_iShopOption][2] == 0) {
                                    // The third line is filled in below with either the price text
                                    // or the cannot-afford text.
                                    ms_vDetailText = new String[]{Main.ms_vText[87 + ms_iShopRows[ms_iShopOption][0]], Main.ms_vText[0], null};
                                    if (ms_iPlayerMoney >= ms_iShopRows[ms_iShopOption][1]) {
                                        // Same "X" template rule as the world cost, so with a
                                        // price of 500 the placeholder becomes "500$".
                                        int index = Main.ms_vText[98].indexOf("X");
                                        String a = Main.ms_vText[98].substring(0, index);
                                        String b = Main.ms_vText[98].substring(index + 1, Main.ms_vText[98].length());

                                        ms_vDetailText[2] = new StringBuffer().append(a).append(ms_iShopRows[ms_iShopOption][1]).append("$").append(b).toString();
                                    } else {
                                        ms_vDetailText[2] = Main.ms_vText[99];
                                    }
                                } else {
                                    // Bought items show text 100 only, and Draw then shows no
                                    // options for them.
                                    ms_vDetailText = new String[]{Main.ms_vText[100]};
                                }

                                FntManager.SplitString(ms_vDetailText, 143, 0);

                                ms_iShopOptH = (short) FntManager.FNT_HEIGHT[Main.TOUCHSCREEN_SUPPORTED ? 1 : 0];
                                // Same option placement formula as the world detail.
                                ms_iShopOptY = (short) (143 - ms_iShopOptH + ((FntManager.ms_iDrawRectFontLines - 1) * ms_iShopOptH >> 1));

                                ms_iShopOpt = 0;
                                Menu.InitTextMenu(Main.ms_vText, YESNO_TEXTID, null, (short) -1, (short) 88, (short) (ms_iShopOptY + (ms_iShopOptH >> 1)), 0, YESNO_TEXTID.length, 3, 0, 1, 154, (ms_iShopOptH));
                            }
                        }
                    }
                }

                ModeMenu.updateBackGround();
                break;

            // The list slides in either direction, and input is read only once ms_iPanelX is back at
            // 0.
            case 56://START (ANGOLO 5)
                if (!ms_bExplPending[ms_iExplIndex]) {
                    if (ms_iPanelAnim > 0) {

                    } else {
                        boolean updated = false;
                        // Slides a list entering from either side back to 0. From +176 the steps
                        // are 87, 43, 21, 10, 4, 1, 0.
                        if (ms_iPanelX < 0) {
                            ms_iPanelX += (-ms_iPanelX) / 2 + 1;

                        } else if (ms_iPanelX > 0) {
                            ms_iPanelX -= (ms_iPanelX >> 1) + 1;

                        } else {
                            if (Main.GameKeyPressed((byte) 14, true)
                                    || Main.GameKeyPressed((byte) 2, true)
                                    || Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                                // At the top level, back returns to the main menu.
                                if (ms_iPracticeDepth == 0) {
                                    //back
                                    Main.RequestStateChange(52);
                                } else {
                                    // Going back starts the previous list one width to the left,
                                    // and going forward starts the next one width to the right.
                                    ms_iPanelX = -176;
                                    ms_iPracticePrevDepth = ms_iPracticeDepth;
                                    ms_iPracticeDepth--;
                                    InitPracticeList(ms_iPracticeDepth);
                                }
                            } else {
                                // The top level uses the shared Menu. The level list is a ListBox
                                // with its own cursor.
                                if (ms_iPracticeDepth == 0) {
                                    Menu.Run();
                                    if (Menu.ms_bOptChanged) {
                                        ms_iPracticeOption[ms_iPracticeDepth] = Menu.ms_iMarkedOption;
                                    }
                                    if (Menu.ms_bSelected) {
                                        updated = true;
                                        Menu.ms_bSelected = false;
                                    }
                                } else if (ms_iPracticeDepth == 1) {
                                    ms_vHoleList.run();
                                    // Copies the list's cursor every frame, so the level chosen
                                    // below is the one highlighted.
                                    ms_iPracticeOption[ms_iPracticeDepth] = ms_vHoleList.m_iOptionIndex;
                                    if (ms_vHoleList.m_bSelected) {
                                        updated = true;
                                        ms_vHoleList.m_bSelected = false;
                                    }
                                }
                            }

                            if (updated) {
                                if (ms_iPracticeDepth <= 0) {
                                    // Only open rows (grid value 0) descend into the level list.
                                    if (ms_iPracticeLock[ms_iPracticeDepth][Menu.ms_iMarkedOption] == 0) {
                                        ms_iPanelX = 176;
                                        ms_iPracticePrevDepth = ms_iPracticeDepth;
                                        if (ms_iPracticeDepth == 0) {
                                            // Here ModeGame.ms_iStageField takes the row number directly, with
                                            // row 0 being the first entry.
                                            ModeGame.ms_iStageField = Menu.ms_iMarkedOption;
                                        }
                                        ms_iPracticeDepth++;
                                        // Clears Menu's marked row before the level list takes
                                        // over.
                                        Menu.ms_iMarkedOption = 0;
                                        InitPracticeList(ms_iPracticeDepth);
                                    }
                                } else {
                                    // The level comes from the scroller's 8 entries. Mode 0 starts
                                    // that level.
                                    ModeGame.ms_iLevel = ms_iPracticeOption[ms_iPracticeDepth];

                                    Menu.ms_iMarkedOption = 0;

                                    // Mode 0 starts the level without touching world progress,
                                    // because only mode 1 writes it back in state 51.
                                    ModeGame.ms_iGameMode = 0;
                                    Main.RequestStateChange(101);
                                }
                            }
                        }
                    }
                }

                ModeMenu.updateBackGround();
                break;

            case 57: //CHALLENGE
                // Counts frames since entry or acceptance. Phases 0 and 2 time out past 6008.
                ms_iChalFrames++;

                if (ms_iChalState == 0) {

                    // The alert sound and a 500 ms buzz repeat every 3000 ms until the challenge
                    // is answered.
                    if ((Main.ms_lCurrentTime - ms_iChalTuneTimer) > 3000) {
                        SndManager.StopMusic();
                        SndManager.PlayMusic((byte) 3, false, 0);
                        Main.VibrationStart(500);
                        // Keeps the last ring's timestamp, so rings stay 3000 ms apart.
                        ms_iChalTuneTimer = Main.ms_lCurrentTime;
                    }

                    // The offer expires after 6008 frames or on back, restoring menu music.
                    if (ms_iChalFrames > 6008 || Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {

                        ms_bChalActive = false;
                        SndManager.StopMusic();
                        SndManager.PlayMusic((byte) 1, true, 0);
                        Main.RequestStateChange(52);
                        ms_bChalActive = false;
                    }
                    // Accepting stops the alert and opens the intro text of phase 1.
                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {

                        SndManager.StopMusic();

                        // Restarting the count makes the phase 2 timeout run from acceptance.
                        ms_iChalFrames = 0;
                        ms_iChalState = 1;
                        ms_iChalText = Main.Random(3);
                        ms_iPanelAnim = 78;
                        ms_iTextLetters = 0;

                    }

                } else if (ms_iChalState == 1) {

                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {
                        // First press skips the slide-in, second completes the typed text, and
                        // third moves on. The same pattern repeats in the later phases.
                        if (ms_iPanelAnim > 0) {
                            ms_iPanelAnim = 0;
                        } else {
                            if (ms_iTextLetters < Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length()) {
                                ms_iTextLetters = Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length();
                            } else {
                                ms_iChalState = 2;
                                ms_iChalText = Main.Random(3);
                                ms_iTextLetters = 0;
                                // Two rows at y 130 with 26 px spacing. paint highlights them from
                                // 117, half a row above.
                                Menu.InitTextMenu(Main.ms_vText, ModeMenu.MENUQUIT_NO_YES_TEXTID, null, (short) -1, (short) 88, (short) 130, 0, 2, 3, 0, 0, 154, 26);
                            }

                        }
                    }

                    // Back during the intro jumps to phase 4 with text row 4, the same ending a
                    // refusal reaches.
                    if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        ms_iChalState = 4;
                        ms_iChalText = 4;
                        ms_iTextLetters = 0;
                    }

                } else if (ms_iChalState == 2) {

                    boolean updated = false;
                    boolean exit = false;
                    // The timeout, back and row 0 all lead to phase 4.
                    if (ms_iChalFrames > 6008 || Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        exit = true;
                    } else {

                        Menu.Run();

                        if (Menu.ms_bSelected) {
                            if (Menu.ms_iMarkedOption == 0) {
                                exit = true;

                            } else if (Menu.ms_iMarkedOption == 1) {
                                // Row 1 accepts and moves to phase 3 with text row 3.
                                updated = true;
                            }
                            Menu.ms_bSelected = false;
                        }
                    }

                    if (updated) {
                        ms_iChalState = 3;
                        ms_iChalText = 3;
                        ms_iTextLetters = 0;
                    }
                    if (exit) {
                        ms_iChalState = 4;
                        ms_iChalText = 4;
                        ms_iTextLetters = 0;
                    }

                } else if (ms_iChalState == 3) {

                    // Drains the penalty 25 per update so the coin total visibly counts down. For
                    // example, 130 goes 105, 80, 55, 30, 5, then the last 5 is taken at once.
                    // Coins drop by the same amounts.
                    if (ms_iChalBet > 0) {
                        if (ms_iChalBet < 25) {
                            ms_iPlayerMoney -= (ms_iChalBet);
                            ms_iChalBet = 0;
                        } else {
                            ms_iChalBet -= 25;
                            ms_iPlayerMoney -= 25;
                        }
                    }

                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {
                        if (ms_iPanelAnim > 0) {
                            ms_iPanelAnim = 0;
                        } else {
                            if (ms_iTextLetters < Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length()) {
                                ms_iTextLetters = Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length();
                            } else {
                                // Subtracts whatever has not drained yet. A player confirming
                                // before the count-down ends still pays the full original penalty,
                                // and after a full drain this subtracts 0.
                                ms_iPlayerMoney -= ms_iChalBet;

                                // Saves the reduced coins before the challenge level starts.
                                MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                                // Mode 2 with stage field 0 starts level ms_iChalHole. State 51
                                // records map progress only for mode 1, so this run leaves the
                                // worlds alone.
                                ModeGame.ms_iGameMode = 2;
                                ModeGame.ms_iStageField = 0;
                                ModeGame.ms_iLevel = ms_iChalHole;
                                Main.RequestStateChange(101);
                                // Marks that the challenge level was entered. The next entry into
                                // state 51 then clears this flag instead of rolling a new
                                // challenge.
                                ms_bChalPlayed = true;
                            }

                        }
                    }

                } else if (ms_iChalState == 4) {
                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {
                        if (ms_iPanelAnim > 0) {
                            ms_iPanelAnim = 0;
                        } else {
                            if (ms_iTextLetters < Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length()) {
                                ms_iTextLetters = Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length();
                            } else {
                                // Ends the offer and restarts menu music before returning.
                                ms_bChalActive = false;
                                SndManager.PlayMusic((byte) 1, true, 0);
                                Main.RequestStateChange(52);
                            }

                        }
                    }

                } else if (ms_iChalState == 5) {
                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {
                        if (ms_iPanelAnim > 0) {
                            ms_iPanelAnim = 0;
                        } else {
                            if (ms_iTextLetters < Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length()) {
                                ms_iTextLetters = Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length();
                            } else {
                                // The prize is added once and then zeroed.
                                ms_iPlayerMoney += ms_iChalPrize;
                                ms_iChalPrize = 0;
                                ms_bChalActive = false;
                                // Thresholds are tested from the first entry down, so only the
                                // highest rank reached is claimed.
                                if (ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[0]) {
                                    Main.InsertAchievementMsg(15);
                                } else if (ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[1]) {
                                    Main.InsertAchievementMsg(16);
                                } else if (ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[2]) {
                                    Main.InsertAchievementMsg(17);
                                }

                                SndManager.PlayMusic((byte) 1, true, 0);
                                Main.RequestStateChange(52);
                            }

                        }
                    }

                } else if (ms_iChalState == 6) {
                    if (Main.GameKeyPressed((byte) 5, true) || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameKeyPressed((byte) 4, true) || Main.GameScreenSoftkey(0)) {
                        if (ms_iPanelAnim > 0) {
                            ms_iPanelAnim = 0;
                        } else {
                            if (ms_iTextLetters < Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length()) {
                                ms_iTextLetters = Main.ms_vText[CHALLENGE_TEXTID[ms_iChalText][0]].length();
                            } else {
                                // Same close as phase 4: the offer ends, menu music restarts and
                                // the main menu returns.
                                ms_bChalActive = false;
                                SndManager.PlayMusic((byte) 1, true, 0);
                                Main.RequestStateChange(52);
                            }

                        }
                    }

                }
                break;

            case 58:
                // A touch above y 181 counts as a drag. The stored offset is the current x minus
                // the x where the touch began.
                if (Main.GameScreenTouched(0, 0, 176, 181, false, true)) {
                    ModeMenu.ms_bMsgBoxTouched = true;
                    ModeMenu.ms_iMsgBoxDisX = Main.ms_iScreenTouched_X[0] - Main.ms_iScreenOrigin_X[0];
                } else {
                    if (ModeMenu.ms_bMsgBoxTouched) {

                        // A drag past 58 px (a third of the 176 px width) flips the page, modulo
                        // ACHIV_PAGES. The offset moves by a full page width so the new page keeps
                        // sliding from where the finger left it. For example, -70 becomes 106 and
                        // then eases toward 0.
                        if (ModeMenu.ms_iMsgBoxDisX < -58) {
                            ModeMenu.ms_iMsgBoxPage = (ModeMenu.ms_iMsgBoxPage + ModeMenu.ACHIV_PAGES + 1) % ModeMenu.ACHIV_PAGES;
                            ModeMenu.ms_iMsgBoxDisX += 176;
                        } else if (ModeMenu.ms_iMsgBoxDisX > 58) {
                            ModeMenu.ms_iMsgBoxPage = (ModeMenu.ms_iMsgBoxPage + ModeMenu.ACHIV_PAGES - 1) % ModeMenu.ACHIV_PAGES;
                            ModeMenu.ms_iMsgBoxDisX = -(176 - ModeMenu.ms_iMsgBoxDisX);
                        }

                    }
                    // The drag ends here, after any flip it caused.
                    ModeMenu.ms_bMsgBoxTouched = false;

                    if (ModeMenu.ms_iMsgBoxDisX < 0) {
                        // Moves a negative offset half of the way back to 0 plus 1 px. For
                        // example, -100 becomes -49, and -1 becomes 0.
                        ModeMenu.ms_iMsgBoxDisX -= ModeMenu.ms_iMsgBoxDisX / 2 - 1;
                    }
                    if (ModeMenu.ms_iMsgBoxDisX > 0) {
                        // Mirror of the negative case: 106 becomes 52, and 1 becomes 0.
                        ModeMenu.ms_iMsgBoxDisX -= ModeMenu.ms_iMsgBoxDisX / 2 + 1;
                    }
                }

                // Keys act only while no drag is in progress.
                if (!ModeMenu.ms_bMsgBoxTouched) {
                    if (Main.GameKeyPressed((byte) 2, true) || Main.GameKeyPressed((byte) 14, true)) {
                        ModeMenu.ms_iMsgBoxPage = (ModeMenu.ms_iMsgBoxPage + ModeMenu.ACHIV_PAGES - 1) % ModeMenu.ACHIV_PAGES;
                        // The keyboard flip starts the new page a full width off-screen so the
                        // easing above slides it in.
                        ModeMenu.ms_iMsgBoxDisX = -176;

                    } else if (Main.GameKeyPressed((byte) 3, true) || Main.GameKeyPressed((byte) 16, true)) {
                        // Mirror of the previous flip, so the next page starts a full width to the
                        // right.
                        ModeMenu.ms_iMsgBoxPage = (ModeMenu.ms_iMsgBoxPage + ModeMenu.ACHIV_PAGES + 1) % ModeMenu.ACHIV_PAGES;
                        ModeMenu.ms_iMsgBoxDisX = 176;
                    } else if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {
                        //back

                        Main.RequestStateChange(Main.ms_iPrevState);
                        // Returns to the state that opened the pager. The flag makes state 52's
                        // Run reopen the pause popup on its next frame, so backing out lands in
                        // the popup that opened the pager.
                        ms_bReopenPause = true;
                    }
                }
                break;

            default:
                break;
        }

        // The effect slots move once per Run, whatever the state.
        RunFlyers();
        ModeMenu.updateBackGround();

        // The sine table has 512 entries scaled by 65536, hence the >> 16. ms_iUfoSwayX swings a
        // quarter of frame 35's width with a 32-frame period. ms_iUfoSwayY swings half of that
        // width with a 64-frame period.
        ms_iUfoSwayX = (GfxManager.SPRITE_DATA[35][3] >> 2) * GfxManager.SIN_TABLE[(Main.ms_iFrame << 4) % 512] >> 16;
        ms_iUfoSwayY = (GfxManager.SPRITE_DATA[35][3] >> 1) * GfxManager.SIN_TABLE[(Main.ms_iFrame << 3) % 512] >> 16;

        // The effect state machine advances only on even frames. -1 means idle. 0 lowers both
        // offsets to 0, 1 grows the bar, 2 moves sprite 34 up it, 3 shrinks the bar, and 4 moves
        // the offsets to their far limits and claims slot 18.
        if (Main.ms_iFrame % 2 == 0) {

            switch (ms_iUfoState) {
                case 0:

                    // From the reset pose, (176, 88), both offsets reach 0 after 44 updates, which
                    // at one update every two frames is 88 frames.
                    if (ms_iUfoData[0] > 0) {
                        ms_iUfoData[0] -= 4;
                    } else {
                        ms_iUfoData[0] = 0;
                    }
                    if (ms_iUfoData[1] > 0) {
                        ms_iUfoData[1] -= 2;
                    } else {
                        ms_iUfoData[1] = 0;
                    }
                    if (ms_iUfoData[0] == 0 && ms_iUfoData[1] == 0) {
                        ms_iUfoState = 1;
                    }
                    break;

                case 1:

                    // The target height tracks the bobbing ms_iUfoSwayY. The else branch snaps
                    // to it so state 2 starts from the exact height.
                    if (ms_iUfoBeamH < ms_iUfoBaseY - (ms_iUfoData[3] + ms_iUfoSwayY) + UFO_H) {
                        // Grows 6 px per update. ms_iUfoData[3] sits UFO_H * 4 above ms_iUfoBaseY,
                        // so the target works out to UFO_H * 5 - ms_iUfoSwayY.
                        ms_iUfoBeamH += 6;
                    } else {
                        ms_iUfoBeamH = ms_iUfoBaseY - (ms_iUfoData[3] + ms_iUfoSwayY) + UFO_H;
                        ms_iUfoState = 2;
                    }
                    break;

                case 2:
                    ms_iUfoBeamH = ms_iUfoBaseY - (ms_iUfoData[3] + ms_iUfoSwayY) + UFO_H;
                    // Sprite 34 starts half its height below sprite 33's top edge and climbs 2 px
                    // per update.
                    ms_iAbducteeY = ms_iUfoBaseY - ms_iAbducteeFrame + (GfxManager.SPRITE_DATA[34][4] >> 1);
                    ms_iAbducteeFrame += 2;
                    // State 2 ends once sprite 34 has climbed above the top of the bar.
                    if (ms_iAbducteeY < ms_iUfoData[3] + (ms_iUfoSwayY)) {
                        ms_iUfoState = 3;
                    }
                    break;

                case 3:
                    if (ms_iUfoBeamH > 0) {
                        // Shrinks 10 px per update. A negative remainder is snapped to 0 on the
                        // next update, which also moves to state 4.
                        ms_iUfoBeamH -= 10;
                    } else {
                        ms_iUfoBeamH = 0;
                        ms_iUfoState = 4;
                    }

                    break;

                case 4:

                    // Unary minus binds before the shift, so with ms_iUfoDist 88 the bound is (-88)
                    // << 1 = -176. The first value falls by 4 and the second rises by 2 on each
                    // update, so both reach their limits on the same update.
                    if (ms_iUfoData[0] > -ms_iUfoDist << 1) {
                        ms_iUfoData[0] -= 4;
                    } else {
                        ms_iUfoData[0] = -ms_iUfoDist << 1;
                    }

                    if (ms_iUfoData[1] < ms_iUfoDist) {
                        ms_iUfoData[1] += 2;
                    } else {
                        ms_iUfoData[1] = ms_iUfoDist;
                    }

                    if (ms_iUfoData[0] == -ms_iUfoDist << 1 && ms_iUfoData[1] == ms_iUfoDist) {
                        ms_iUfoState = -1;
                        Main.InsertAchievementMsg(18);
                    }
                    break;

                default:
                    break;
            }

        }

        //particles
        if (Main.ms_iFrame % 7500 == 0) {
            // 48640 is 190 << 8, 14 px past the right edge, and the y comes from Main.Random(103).
            // This kind-1 effect claims slot 19 when it leaves.
            AddFlyer(48640, Main.Random(103) << 8, -176, 38, 1);
        }
        // Kind 2, at half the speed, appears every 15000 frames and claims slot 20 when it leaves.
        if (Main.ms_iFrame % 15000 == 0) {
            AddFlyer(48640, Main.Random(103) << 8, -88, 39, 2);
        }

        // Every 3000 frames the effect sequence restarts, even if it had gone idle.
        if (Main.ms_iFrame % 3000 == 0) {
            ResetUfo();
        }

        if (ModeMenu.ms_bCheatMode) {
            if (Main.GameKeyPressed((byte) 10, true)) {
                AddFlyer(48640, Main.Random(103) << 8, -176, 38, 1);
            }
            if (Main.GameKeyPressed((byte) 19, true)) {
                AddFlyer(48640, Main.Random(103) << 8, -88, 39, 2);
            }
            if (Main.GameKeyPressed((byte) 17, true)) {
                if (ms_iUfoState == -1) {
                    ResetUfo();
                }
            }
        }

        // selection glow oscillates between 0 and 15
        if (ms_iColorSelectorDir == 0) {

            // The post-increment compares the old value. At 14 the test passes and ms_iColorSelectorFrame
            // becomes 15. Going down, it flips only after passing 0, so the value runs from -1 to
            // 15. (ms_iColorSelectorFrame << 8) / 15 then gives blend weights 0..256, and -1 truncates to 0.
            if (ms_iColorSelectorFrame++ >= 14) {
                ms_iColorSelectorDir = 1;
            }
        } else {
            if (ms_iColorSelectorFrame-- <= 0) {
                ms_iColorSelectorDir = 0;
            }
        }

        // While a section has a pending message, presses page through its lines. On the last line
        // the section is marked done and saved. Back skips the rest.
        if (ms_bExplaining && ms_bExplPending[ms_iExplIndex]) {

            // Page count for the current section. Section 4 has five pages and section 6 has
            // three.
            ms_iExplNumPages = EXPLAIN_TEXTID[ms_iExplIndex].length;
            // Input waits for the panel to open, and state 51 never pages.
            if (ms_iPanelAnim <= 0 && (Main.ms_iState != 51)) {

                if (Main.GameKeyPressed((byte) 5, true)
                        || Main.GameKeyPressed((byte) 15, true)
                        || Main.GameKeyPressed((byte) 16, true)
                        || Main.GameKeyPressed((byte) 3, true)
                        || Main.GameKeyPressed((byte) 4, true)
                        || Main.GameScreenTouched(0, 0, 176, 206 - Main.TOUCH_SOFTKEY_H, true, false)
                        || Main.GameScreenSoftkey(0)) {
                    // ms_iTextLetters 0 means the page has not been drawn yet, so a press on that frame
                    // is ignored.
                    if (ms_iTextLetters > 0) {
                        // The first press completes the typed page and the next press moves on.
                        if (ms_iTextLetters < Main.ms_vText[EXPLAIN_TEXTID[ms_iExplIndex][ms_iExplPage]].length()) {
                            ms_iTextLetters = Main.ms_vText[EXPLAIN_TEXTID[ms_iExplIndex][ms_iExplPage]].length();
                        } else if (ms_iExplPage < ms_iExplNumPages - 1) {
                            // Moves to the next page and restarts the typing.
                            ms_iExplPage++;
                            ms_iTextLetters = 0;
                        } else {
                            // On the last page the section is marked seen and saved, so the seen
                            // flag persists.
                            ms_bExplPending[ms_iExplIndex] = false;

                            MiscUtils.RmsLoadSaveData("MGCCPLY", 0);

                            // Section 5 is the last general message, so message mode ends with it.
                            if (ms_iExplIndex == 5) {
                                ms_bExplaining = false;
                            }
                        }
                    }

                } else if (Main.GameKeyPressed((byte) 6, true) || Main.GameScreenSoftkey(1)) {

                    // Back ends the whole message at once, whatever page is shown.
                    ms_bExplPending[ms_iExplIndex] = false;

                    MiscUtils.RmsLoadSaveData("MGCCPLY", 0);

                    if (ms_iExplIndex == 5) {
                        ms_bExplaining = false;
                    }
                }
            }

        }
    }

    public static void HandleInput() {
    }

    /**
     * Starting pose for the effect sequence: offsets at +176 and +88 with ms_iUfoDist 88, anchored
     * on sprite 33 as drawn last frame.
     */
    private static void ResetUfo() {

        ms_iUfoDist = 88;
        // A fresh array on each reset. DrawWorldBackGround reads it only while ms_iUfoState is not
        // -1.
        ms_iUfoData = new int[4];
        ms_iUfoData[0] = ms_iUfoDist << 1;

        ms_iUfoData[1] = ms_iUfoDist;
        // The anchor x is ms_iUfoBaseX plus half of sprite 33's width, using the position
        // DrawWorldBackGround stored on the last painted frame.
        ms_iUfoData[2] = ms_iUfoBaseX + (GfxManager.SPRITE_DATA[33][3] >> 1);
        // The anchor sits four ball radii above sprite 33's top edge.
        ms_iUfoData[3] = ms_iUfoBaseY - (UFO_H << 2);
        // State 0 brings both offsets in toward 0.
        ms_iUfoState = 0;

        ms_iUfoBeamH = 0;
        ms_iAbducteeFrame = 0;
    }

    /**
     * Paints the current state first, then the pending-message overlay and the pause popup on top,
     * so both cover the screen. Several easing counters step here, so they advance once per
     * painted frame.
     */
    public static void Draw(Graphics _g) {

        switch (Main.ms_iState) {

            case 52:// MENU

                // Each state's view starts with the menu background and then the scene.
                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);

                // Title, coins and selector are hidden while a message is pending or the popup is
                // open.
                if (!ms_bExplPending[ms_iExplIndex] && !ms_bPauseMenu) {

                    String front = "- ", end = " -";
                    // Same rule as the world detail: a title that starts above character 255 drops
                    // the dashes.
                    if (Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]].charAt(0) > 255) {
                        front = "";
                        end = "";
                    }
                    FntManager.DrawFont(_g, 1, new StringBuffer().append(front).append(Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]]).append(end).toString(), 88, 5 + 3, 3, ms_iWorldFrames);

                    // Coins are centred at y 198, 8 px above the bottom.
                    FntManager.DrawFont(_g, 1, new StringBuffer().append(ms_iPlayerMoney).append("$").toString(), 88, (206 - 8), 3, -1);

                    // Cleared each frame, and set again below only while the selector is still
                    // moving.
                    ms_bSelectorMoving = false;
                    for (int a = 0; a <= 0; a++) {
                        // Eases a quarter of the remaining distance, then steps 1 px so the ball
                        // lands exactly on the target. From 88 toward 22 the first frame gives 72,
                        // then 71. ms_bSelectorMoving stays true while the ball moves, which blocks
                        // touch selection in Run.
                        ms_iSelectorX -= (ms_iSelectorX - WORLD_SELECTOR_POS[ms_iWorldOption][0]) >> 2;
                    }

                    // The 1 px step covers the last pixels, where a quarter of a 1 to 3 px gap
                    // shifts to 0 and the easing alone would stall.
                    if (ms_iSelectorX > WORLD_SELECTOR_POS[ms_iWorldOption][0]) {
                        ms_iSelectorX -= 1;
                        ms_bSelectorMoving = true;
                    } else if (ms_iSelectorX < WORLD_SELECTOR_POS[ms_iWorldOption][0]) {
                        ms_iSelectorX += 1;
                        ms_bSelectorMoving = true;
                    }

                    // Same easing on y.
                    for (int a = 0; a <= 0; a++) {
                        ms_iSelectorY -= (ms_iSelectorY - WORLD_SELECTOR_POS[ms_iWorldOption][1]) >> 2;
                    }
                    if (ms_iSelectorY > WORLD_SELECTOR_POS[ms_iWorldOption][1]) {
                        ms_iSelectorY -= 1;
                        ms_bSelectorMoving = true;
                    } else if (ms_iSelectorY < WORLD_SELECTOR_POS[ms_iWorldOption][1]) {
                        ms_iSelectorY += 1;
                        ms_bSelectorMoving = true;
                    }

                    // The selector blinks 7 px right for 3 of every 7 frames.
                    _g.drawImage(GfxManager.ms_Grafico[47], ms_iSelectorX + ((Main.ms_iFrame % 7) < 3 ? 7 : 0), ms_iSelectorY, 3);
                }

                Main.DrawNavigationIcons(_g, 6, (ms_bPauseMenu ? 7 : 0));

                break;

            case 53://STATISTICHE (ANGOLO 3)
                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);

                if (!ms_bExplPending[ms_iExplIndex]) {

                    FntManager.DrawFont(_g, 1, Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]], 88, 5 + 5, 3, -1);

                    // Panel height is the portrait height less 17 px. The clip keeps the portrait
                    // inside the panel.
                    int rowH = (GfxManager.ms_Grafico[65 + ms_iPlayer].getHeight() - 17);

                    // The clip is one pixel wider and taller than the fill, so the border lines
                    // below stay visible.
                    _g.setClip(8, 20, 161, rowH + 1);
                    _g.setColor(-870169566);
                    _g.fillRect(8, 20, 160, rowH);

                    _g.setColor(-1);
                    _g.drawImage(GfxManager.ms_Grafico[65 + ms_iPlayer], 8, 20, 0);
                    // Four 1 px lines outline the panel, leaving the corner pixels out.
                    _g.fillRect(9, 20, 159, 1);
                    _g.fillRect(9, rowH + 20, 159, 1);
                    _g.fillRect(8, 21, 1, rowH - 1);
                    _g.fillRect(168, 21, 1, rowH - 1);

                    FntManager.DrawFont(_g, 0, ModeMenu.ms_sName, 160 - ms_iStatsTextW, 20 + (ms_iStatsLineH + (ms_iStatsLineH >> 1)), 2, -1);
                    FntManager.DrawFont(_g, 0, new StringBuffer().append(Main.ms_vText[2]).append(" ").append(ModeMenu.CHAR_AGES[ms_iPlayer]).toString(), 160 - ms_iStatsTextW, 20 + (ms_iStatsLineH * 3 - (ms_iStatsLineH >> 1)), 2, -1);

                    _g.setClip(0, 0, 176, 206);

                    // Three tabs across 160 px give 53 px each.
                    int w = 160 / STATS_NUM_PAGES;
                    // The lower panel starts right under the portrait and ends at y 182.
                    int rowY = 20 + GfxManager.ms_Grafico[65 + ms_iPlayer].getHeight();
                    rowH = (182 - rowY);

                    _g.setColor(-870169566);
                    _g.fillRect(8, rowY, 160, rowH);
                    _g.setColor(-1);
                    _g.fillRect(9, rowY + rowH, 159, 1);
                    _g.fillRect(8, rowY + 1, 1, rowH - 1);
                    _g.fillRect(168, rowY + 1, 1, rowH - 1);

                    // The selected tab uses the panel's fill and skips the line under it, so it
                    // joins the panel below. Other tabs use another fill and side-line colour and
                    // keep the line beneath.
                    for (int t = 0; t < STATS_NUM_PAGES; t++) {
                        _g.setColor(-2012143087);
                        if (t == ms_iStatsPage) {
                            _g.setColor(-870169566);
                        }
                        _g.fillRect(8 + w * t + 3 + 1, rowY - 10, w - 6, 10);

                        _g.setColor(-1);
                        if (t != ms_iStatsPage) {
                            _g.fillRect(8 + w * t + 3 + 1, rowY, w - 6, 1);
                            _g.setColor(-4473925);
                        }
                        _g.fillRect(8 + w * t + 3, rowY - 10, 1, 10);
                        _g.fillRect(8 + w * (t + 1) - 6 + 2, rowY - 10, 1, 10);
                        _g.fillRect(8 + w * t + 3 + 1, rowY - 10 - 1, w - 6 - 2, 1);

                        _g.setColor(-1);
                        _g.fillRect(8 + w * t + 1, rowY, 3, 1);
                        _g.fillRect(8 + w * (t + 1) - 3, rowY, 4, 1);
                    }

                    // Rows are spread evenly, so 4 items in a 100 px area sit 20 px apart.
                    int l = rowH / (STATS_PAGES[ms_iStatsPage].length + 1);
                    for (int a = 0; a < STATS_PAGES[ms_iStatsPage].length; a++) {
                        byte p = STATS_PAGES[ms_iStatsPage][a];
                        int rowYv = rowY + (a + 1) * l;

                        // Labels start at x 22 and values end at x 154.
                        FntManager.DrawFont(_g, 0, new StringBuffer().append(Main.ms_vText[STATS_TEXTID[p]]).append(":").toString(), 22, rowYv, 6, -1);

                        switch (p) {
                            case 0:
                                FntManager.DrawFont(_g, 0, new StringBuffer().append(ms_iPercentDone).append("%").toString(), 154, rowYv, 10, -1);
                                break;

                            case 1:
                                FntManager.DrawFont(_g, 0, new StringBuffer().append(String.valueOf(ms_iNumAchievements)).append(" / ").append(21).toString(), 154, rowYv, 10, -1);
                                break;

                            case 2:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iPlayerMoney), 154, rowYv, 10, -1);
                                break;

                            case 3: {
                                // The clock is drawn right-aligned in three pieces. For example, 3
                                // 725 000 ms gives "1:", "02:" and "05".
                                ms_lSessionTime = System.currentTimeMillis() - ms_lSessionStart;
                                // Recomputed on each paint, so the shown clock runs live.
                                ms_lPlayTimeShown = (ms_lPlayTime + ms_lSessionTime);
                                int ss = (int) (ms_lPlayTimeShown % 60000 / 1000);
                                int mm = (int) (ms_lPlayTimeShown % 3600000 / 60000);
                                int hh = (int) (ms_lPlayTimeShown / 3600000);
                                String n = (ss < 10) ? new StringBuffer().append("0").append(ss).toString() : String.valueOf(ss);
                                FntManager.DrawFont(_g, 0, n, 154, rowYv, 10, -1);
                                n = (mm < 10) ? new StringBuffer().append("0").append(mm).append(":").toString() : new StringBuffer().append(mm).append(":").toString();
                                FntManager.DrawFont(_g, 0, n, 154 - FntManager.StringWidth(0, " 00"), rowYv, 10, -1);
                                n = new StringBuffer().append(hh).append(":").toString();
                                FntManager.DrawFont(_g, 0, n, 154 - FntManager.StringWidth(0, " 00: 00"), rowYv, 10, -1);
                                break;
                            }

                            case 4:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iChallengesWon), 154, rowYv, 10, -1);
                                break;
                            case 5:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iTnmtWon), 154, rowYv, 10, -1);
                                break;
                            case 6:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iTotalHits), 154, rowYv, 10, -1);
                                break;
                            case 7:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHolesPlayed), 154, rowYv, 10, -1);
                                break;
                            // Results 1 to 5 fill the third tab. Entry 0 is not shown.
                            case 8:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHoleResults[1]), 154, rowYv, 10, -1);
                                break;
                            case 9:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHoleResults[2]), 154, rowYv, 10, -1);
                                break;
                            case 10:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHoleResults[3]), 154, rowYv, 10, -1);
                                break;
                            case 11:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHoleResults[4]), 154, rowYv, 10, -1);
                                break;
                            case 12:
                                FntManager.DrawFont(_g, 0, String.valueOf(ms_iHoleResults[5]), 154, rowYv, 10, -1);
                                break;
                            default:
                                break;
                        }
                    }

                    // Page indicator, such as "2/3".
                    FntManager.DrawFont(_g, 1, new StringBuffer().append((ms_iStatsPage + 1)).append("/").append(STATS_NUM_PAGES).toString(), 88, (206 - 8), 3, -1);

                }

                Main.DrawNavigationIcons(_g, 6, 7);

                break;

            case 54://MISSIONI (ANGOLO 2,22,23,24,21)

                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);

                if (!ms_bExplPending[ms_iExplIndex]) {
                    FntManager.DrawFont(_g, 1, Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]], 88, 5 + 5, 3, -1);
                    FntManager.DrawFont(_g, 1, new StringBuffer().append(ms_iPlayerMoney).append("$").toString(), 88, (206 - 8), 3, -1);

                    // Layer 48 holds five equal frames side by side, so one frame is a fifth of
                    // its width.
                    int w = GfxManager.ms_iGfxData[48][0] / 5;
                    int h = GfxManager.ms_iGfxData[48][1];

                    // The panel grows from its middle while ms_iPanelAnim falls to 0, and rows
                    // appear only after that.
                    if (ms_iPanelAnim > 0) {
                        _g.setColor(-870169566);
                        _g.fillRoundRect((11), 26 + ms_iPanelAnim, 154, 156 - (ms_iPanelAnim << 1), (13), (13));
                        _g.setColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                        }

                    } else {

                        // The list panel is drawn until it has slid fully off the left edge.
                        if (ms_iPanelX > -176) {
                            _g.setColor(-870169566);
                            _g.fillRoundRect(11 + ms_iPanelX, 26, 154, 156, (13), (13));
                            _g.setColor(-1);

                            // The first row centre is 26 + 31 = 57, and each later row is 31 px
                            // lower.
                            int rowY = (26 + (156 / 5));
                            for (int t = 0; t < 4; t++) {

                                if (ms_iTnmtWorld == t) {

                                    // The highlight blends two colours by the weight
                                    // (ms_iColorSelectorFrame << 8) / 15, which runs from 0 to 256
                                    // as the glow counter moves.
                                    _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                                    _g.fillRect(11 + ms_iPanelX, (rowY - ((156 / 5) >> 1)), 154, (156 / 5));

                                    _g.setColor(-1);
                                }

                                FntManager.DrawFont(_g, 0, ms_vTnmtNames[t], 18 + ms_iPanelX, rowY, 6, -1);

                                // Sprite 48 is a 5-frame strip. A world with n stars shows frame 4
                                // - n, and a locked world shows frame 3.
                                if (ms_iTnmtCup[t] > 1) {
                                    int rowX = (165) - ((w) >> 1);
                                    _g.setClip(rowX + ms_iPanelX - (w), rowY - (h >> 1), (w), (h));
                                    _g.drawImage(GfxManager.ms_Grafico[48], rowX + ms_iPanelX - (w) - (w) * (4 - ms_iTnmtCup[t]), rowY - (h >> 1), 0);
                                } else if (ms_iTnmtCup[t] == 0) {
                                    if (ms_iTnmtHole[t] == -1) {
                                        FntManager.DrawFont(_g, 0, new StringBuffer().append(TNMT_COST[t]).append("$").toString(), 158 + ms_iPanelX, rowY, 10, -1);
                                    } else {
                                        FntManager.DrawFont(_g, 0, new StringBuffer().append(Main.ms_vText[101]).append(" ").append(ms_iTnmtHole[t] + 1).toString(), 158 + ms_iPanelX, rowY, 10, -1);
                                    }

                                } else if (ms_iTnmtCup[t] == -1) {

                                    int rowX = (165) - ((w) >> 1);
                                    _g.setClip(rowX + ms_iPanelX - (w), rowY - (h >> 1), (w), (h));
                                    _g.drawImage(GfxManager.ms_Grafico[48], rowX + ms_iPanelX - (w << 2), rowY - (h >> 1), 0);

                                }
                                // Resets the clip after each row's frame draw.
                                _g.setClip(0, 0, 176, 206);
                                rowY += (156 / 5);
                            }

                        }

                        // The detail panel sits one screen width right of the list and slides in
                        // with it.
                        if (ms_iPanelX < 0) {
                            _g.setColor(-870169566);
                            _g.fillRoundRect(11 + 176 + ms_iPanelX, 26, 154, 156, (13), (13));
                            _g.setColor(-1);

                            // The text centre x is 264 + ms_iPanelX, which is 88 once the panel
                            // reaches -176.
                            FntManager.DrawFontInRectangle(_g, 0, ms_vDetailText, (11 + 176 + 77 + ms_iPanelX), (206 >> 1), 143, FntManager.FNT_HEIGHT[0], 3, 2, -1, Main.ms_iAchievIndex[0] != -1);

                            // Moves the title up by half of the extra wrapped lines, so longer
                            // text keeps it clear.
                            int rowY = (65) - (((FntManager.ms_iDrawRectFontLines - 1) * FntManager.FNT_HEIGHT[0]) >> 1);

                            int rowX = 187 + ms_iPanelX;

                            FntManager.DrawFont(_g, 0, ms_vTnmtNames[ms_iTnmtWorld], 194 + ms_iPanelX, rowY, 6, -1);

                            if (ms_iTnmtCup[ms_iTnmtWorld] > 0) {
                                _g.setClip(rowX + 154 - w - ((w) >> 1), rowY - (h >> 1), (w), (h));
                                _g.drawImage(GfxManager.ms_Grafico[48], rowX + 154 - w - ((w) >> 1) - (w) * (4 - ms_iTnmtCup[ms_iTnmtWorld]), rowY - (h >> 1), 0);
                            } else if (ms_iTnmtCup[ms_iTnmtWorld] == 0) {

                                if (ms_iTnmtHole[ms_iTnmtWorld] == -1) {
                                    // 334 + ms_iPanelX gives 158 once the panel is in place, the
                                    // same right edge as the list's cost column.
                                    FntManager.DrawFont(_g, 0, new StringBuffer().append(TNMT_COST[ms_iTnmtWorld]).append("$").toString(), 14 + 320 + ms_iPanelX, rowY, 10, -1);
                                }

                            } else {

                                _g.setClip(rowX + 154 - w - ((w) >> 1), rowY - (h >> 1), (w), (h));
                                _g.drawImage(GfxManager.ms_Grafico[48], rowX + 154 - (w << 2) - ((w) >> 1), rowY - (h >> 1), 0);

                            }
                            _g.setClip(0, 0, 176, 206);

                            // Options appear under the same conditions that let Run pass input to
                            // Menu.
                            if (ms_iTnmtCup[ms_iTnmtWorld] > 0 || (ms_iTnmtCup[ms_iTnmtWorld] == 0 && ms_iTnmtHole[ms_iTnmtWorld] >= 0) || (ms_iTnmtCup[ms_iTnmtWorld] == 0 && ms_iPlayerMoney >= TNMT_COST[ms_iTnmtWorld])) {
                                int rowHeight = ms_iTnmtOptH;
                                rowY = ms_iTnmtOptY;

                                _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                                _g.fillRect(187 + ms_iPanelX, ((rowY - (rowHeight >> 1) + ms_iTnmtOpt * rowHeight)), 154, (rowHeight));

                                _g.setColor(-1);

                                // The two labels come from Menu's option IDs, set when the detail
                                // opened.
                                FntManager.DrawFont(_g, 0, Main.ms_vText[Menu.ms_iOptionTextID[0][0]], 11 + 176 + 77 + ms_iPanelX, rowY, 3, -1);
                                FntManager.DrawFont(_g, 0, Main.ms_vText[Menu.ms_iOptionTextID[1][0]], 11 + 176 + 77 + ms_iPanelX, rowY + rowHeight, 3, -1);

                            }
                        }

                    }
                }
                Main.DrawNavigationIcons(_g, 6, 7);

                break;

            case 55://ITEMS (ANGOLO 4)

                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);

                if (!ms_bExplPending[ms_iExplIndex]) {

                    FntManager.DrawFont(_g, 1, Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]], 88, 5 + 5, 3, -1);
                    FntManager.DrawFont(_g, 1, new StringBuffer().append(ms_iPlayerMoney).append("$").toString(), 88, (206 - 8), 3, -1);

                    if (ms_iPanelAnim > 0) {
                        _g.setColor(-870169566);
                        _g.fillRoundRect((11), 26 + ms_iPanelAnim, 154, 156 - (ms_iPanelAnim << 1), (13), (13));
                        _g.setColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                        }

                    } else {

                        if (ms_iPanelX > -176) {
                            _g.setColor(-870169566);
                            _g.fillRoundRect(11 + ms_iPanelX, 26, 154, 156, (13), (13));
                            _g.setColor(-1);

                            // The first row centre is at 26 + ms_iShopRowH, and each row is one
                            // step lower.
                            int rowY = (26 + (ms_iShopRowH));
                            for (int t = 0; t < ms_iShopRows.length; t++) {

                                if (ms_iShopOption == t) {

                                    _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                                    _g.fillRect(11 + ms_iPanelX, (rowY) - (ms_iShopRowH >> 1), 154, ms_iShopRowH);

                                    _g.setColor(-1);
                                }

                                // Item names are text 77 plus the item index.
                                FntManager.DrawFont(_g, 0, Main.ms_vText[77 + ms_iShopRows[t][0]], 18 + ms_iPanelX, rowY, 6, -1);

                                // Unbought rows show the price, and bought rows show text 97.
                                if (ms_iShopRows[t][2] == 0) {
                                    FntManager.DrawFont(_g, 0, new StringBuffer().append(ms_iShopRows[t][1]).append("$").toString(), 158 + ms_iPanelX, rowY, 10, -1);
                                } else if (ms_iShopRows[t][2] == 1) {
                                    FntManager.DrawFont(_g, 0, Main.ms_vText[97], 158 + ms_iPanelX, rowY, 10, -1);
                                }

                                _g.setClip(0, 0, 176, 206);
                                rowY += (ms_iShopRowH);
                            }

                        }

                        if (ms_iPanelX < 0) {
                            _g.setColor(-870169566);
                            _g.fillRoundRect(11 + 176 + ms_iPanelX, 26, 154, 156, (13), (13));
                            _g.setColor(-1);

                            // The item detail text wraps at 143 px, centred on the panel.
                            FntManager.DrawFontInRectangle(_g, 0, ms_vDetailText, (11 + 176 + 77 + ms_iPanelX), (206 >> 1), 143, FntManager.FNT_HEIGHT[0], 17, 2, -1, Main.ms_iAchievIndex[0] != -1);

                            int rowY = (65) - (((FntManager.ms_iDrawRectFontLines - 1) * FntManager.FNT_HEIGHT[0]) >> 2);

                            FntManager.DrawFont(_g, 0, Main.ms_vText[77 + ms_iShopRows[ms_iShopOption][0]], 194 + ms_iPanelX, rowY, 6, -1);

                            if (ms_iShopRows[ms_iShopOption][2] == 0) {
                                // The price is right-aligned at 334 + ms_iPanelX, which is 158
                                // once the panel is in place.
                                FntManager.DrawFont(_g, 0, new StringBuffer().append(ms_iShopRows[ms_iShopOption][1]).append("$").toString(), 14 + 320 + ms_iPanelX, rowY, 10, -1);

                                if (ms_iPlayerMoney < ms_iShopRows[ms_iShopOption][1]) {
                                    // Shown instead of the buy options when coins fall short.
                                    FntManager.DrawFont(_g, 0, new StringBuffer().append(Main.ms_vText[57]).append(" ").append(ms_iPlayerMoney).append("$").toString(), 264 + ms_iPanelX, ms_iShopOptY, 3, -1);

                                } else {
                                    short rowHeight = ms_iShopOptH;
                                    rowY = ms_iShopOptY;

                                    _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                                    _g.fillRect(187 + ms_iPanelX, ((rowY - (rowHeight >> 1) + ms_iShopOpt * (rowHeight))), 154, (rowHeight));

                                    _g.setColor(-1);

                                    FntManager.DrawFont(_g, 0, Main.ms_vText[7], 11 + 176 + 77 + ms_iPanelX, rowY, 3, -1);
                                    FntManager.DrawFont(_g, 0, Main.ms_vText[6], 11 + 176 + 77 + ms_iPanelX, rowY + rowHeight, 3, -1);

                                }

                            }
                            _g.setClip(0, 0, 176, 206);
                        }

                    }

                }

                Main.DrawNavigationIcons(_g, 6, 7);

                break;

            case 56://START (ANGOLO 5)
                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);

                if (!ms_bExplPending[ms_iExplIndex]) {

                    // At the top level the title is the section name. Inside a world it is that
                    // row's start-list text.
                    if (ms_iPracticeDepth == 0) {
                        FntManager.DrawFont(_g, 1, Main.ms_vText[WORLD_MENU_TEXTID[ms_iWorldOption]], 88, 5 + 5, 3, -1);
                    } else {
                        FntManager.DrawFont(_g, 1, ms_vPracticeText[0][ModeGame.ms_iStageField], 88, 5 + 5, 3, -1);
                    }
                    FntManager.DrawFont(_g, 1, new StringBuffer().append(ms_iPlayerMoney).append("$").toString(), 88, (206 - 8), 3, -1);

                    if (ms_iPanelAnim > 0) {
                        _g.setColor(-870169566);
                        _g.fillRoundRect((11), 26 + ms_iPanelAnim, 154, 156 - (ms_iPanelAnim << 1), (13), (13));
                        _g.setColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                        }

                    } else {

                        // Moving forward leaves ms_iPanelX positive. The new list is drawn at the
                        // offset and the previous one a width to its left, and both slide left.
                        if (ms_iPanelX > 0) {

                            DrawPracticeList(_g, 0 + ms_iPanelX, 0, ms_iPracticeDepth);
                            DrawPracticeList(_g, 0 + ms_iPanelX - 176, 0, ms_iPracticePrevDepth);
                        } else if (ms_iPanelX < 0) {

                            // Going back mirrors this, with the previous list a width to the
                            // right.
                            DrawPracticeList(_g, 0 + ms_iPanelX, 0, ms_iPracticeDepth);
                            DrawPracticeList(_g, 0 + ms_iPanelX + 176, 0, ms_iPracticePrevDepth);
                        } else {
                            DrawPracticeList(_g, 0, 0, ms_iPracticeDepth);
                        }

                    }
                }

                Main.DrawNavigationIcons(_g, 6, 7);

                break;

            case 57://CHALLENGE
                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);
                FntManager.DrawFont(_g, 1, new StringBuffer().append(ms_iPlayerMoney).append("$").toString(), 88, (206 - 8), 3, -1);

                // Phase 0 shows a strip across the middle instead of the rounded panel.
                if (ms_iChalState == 0) {

                    _g.setColor(-870169566);

                    if (ms_iPanelAnim > 0) {

                        // Starting from 26, the strip opens from y 104 to its full 52 px, from y
                        // 78 to y 130.
                        _g.fillRect((0), 78 + ms_iPanelAnim, 176, 52 - (ms_iPanelAnim << 1));
                        _g.setAlpha(255);

                        for (int a = 0; a <= 0; a++) {
                            ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                        }

                    } else {
                        _g.fillRect((0), 78, 176, 52);
                        _g.setAlpha(255);
                        // The offer text blinks, shown on 7 of every 15 frames.
                        if (Main.ms_iFrame % 15 < 7) {
                            FntManager.DrawFontInRectangle(_g, 1, Main.ms_vText, new short[]{154}, 88, 206 >> 1, 154, FntManager.FNT_HEIGHT[1], 1, 2, -1, true);
                        }
                    }

                    Main.DrawNavigationIcons(_g, 5, 7);

                } else if (ms_iPanelAnim > 0) {
                    // Later phases reopen the rounded panel with the same animation.
                    _g.setColor(-870169566);
                    _g.fillRoundRect((11), 26 + ms_iPanelAnim, 154, 156 - (ms_iPanelAnim << 1), (13), (13));
                    _g.setAlpha(255);
                    for (int a = 0; a <= 0; a++) {
                        ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                    }

                } else {

                    _g.setColor(-870169566);
                    _g.fillRoundRect((11), (26), 154, (156), (13), (13));
                    _g.setAlpha(255);

                    if (ms_iChalState == 2) {
                        // Three rows above the centre. With 12 px lines they sit at y 67, 79 and
                        // 91.
                        int rowY = 206 / 2 - (FntManager.GetHeight(0) * 3);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[101], 22, rowY, 6, -1);
                        // The level number is shown counted from 1.
                        FntManager.DrawFont(_g, 0, new StringBuffer().append("").append(ms_iChalHole + 1).toString(), 154, rowY, 10, -1);

                        rowY = 206 / 2 - (FntManager.GetHeight(0) << 1);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[162], 22, rowY, 6, -1);
                        FntManager.DrawFont(_g, 0, new StringBuffer().append(ms_iChalBet).append("$").toString(), 154, rowY, 10, -1);

                        rowY = 206 / 2 - FntManager.GetHeight(0);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[163], 22, rowY, 6, -1);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[Main.TXT_BOGEI + ms_iChalDifficulty], 154, rowY, 10, -1);

                        _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                        _g.fillRect((11), 117 + Menu.ms_iMarkedOption * (26), 154, (26));

                        _g.setColor(-1);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[7], 88, 130, 3, -1);
                        FntManager.DrawFont(_g, 0, Main.ms_vText[6], 88, 156, 3, -1);

                    } else {

                        // ms_iTextLetters grows by one per painted frame, giving the typewriter effect.
                        // Input handlers jump it to the full length.
                        FntManager.DrawFontInRectangle(_g, 0, Main.ms_vText, CHALLENGE_TEXTID[ms_iChalText], 88, (206 >> 1), 143, FntManager.GetHeight(0), 17, 2, ms_iTextLetters, ms_iTextLetters == 0 || Main.ms_iAchievIndex[0] != -1);
                    }

                    // Phase 5 adds the prize amount under the text.
                    if (ms_iChalState == 5) {
                        FntManager.DrawFont(_g, 0, new StringBuffer().append(ms_iChalPrize).append("$").toString(), 88, 182 - FntManager.GetHeight(0), 3, -1);
                    }
                    ms_iTextLetters++;

                    // The header frame is drawn over the top of the panel with DrawChallenger's
                    // zoom.
                    DrawChallenger(_g, 88, 26);

                    if (ms_iChalState == 4) {
                        Main.DrawNavigationIcons(_g, 6, -1);
                    } else {
                        Main.DrawNavigationIcons(_g, 6, 7);
                    }
                }

                break;

            case 58:

                ModeMenu.DrawMenuBackGround(_g, (byte) 0, -1, true);

                DrawWorldBackGround(_g);
                ModeMenu.DrawAchievements(_g);

                Main.DrawNavigationIcons(_g, -1, 7);
                break;

            default:
                break;
        }

        //messaggi
        if (Main.ms_iState > 51 && ms_bExplaining && ms_bExplPending[ms_iExplIndex]) {

            // The overlay is drawn after the state's own content, so a pending message covers it.
            // Draw has no case for state 51, which the test excludes.
            if (ms_iPanelAnim > 0) {
                _g.setColor(-14799045);
                _g.fillRoundRect((11), 26 + ms_iPanelAnim, 154, 156 - (ms_iPanelAnim << 1), (13), (13));
                for (int a = 0; a <= 0; a++) {
                    ms_iPanelAnim -= (ms_iPanelAnim >> 2) + 1;
                }

            } else {

                _g.setColor(-14799045);
                _g.fillRoundRect((11), (26), 154, (156), (13), (13));
                // The page text wraps at 147 px, a little wider than the detail panels.
                FntManager.DrawFontInRectangle(_g, 0, new String[]{Main.ms_vText[EXPLAIN_TEXTID[ms_iExplIndex][ms_iExplPage]]}, 88, (206 >> 1), 147, FntManager.GetHeight(0), 17, 2, ms_iTextLetters, ms_iTextLetters == 0 || Main.ms_iAchievIndex[0] != -1);

                // Page counter, such as "2/5", near the bottom.
                FntManager.DrawFont(_g, 0, new StringBuffer().append((ms_iExplPage + 1)).append("/").append(ms_iExplNumPages).toString(), 88, 182 - FntManager.GetHeight(0), 3, -1);

                ms_iTextLetters++;

            }

            // After a message the header uses its base frame 57.
            ms_iHeaderFrame = 0;

            // The header zoom restarts only in IniWorldState, so it plays once per state entry.
            DrawChallenger(_g, 88, 26);
        }

        if (ms_bPauseMenu) {

            _g.setColor(-14799045);
            _g.fillRoundRect((11), (26), 154, (156), (13), (13));

            FntManager.DrawFont(_g, 1, Main.ms_vText[19], 88, 5 + 5, 3, -1);

            // Rows start at Menu's y and step by its row height.
            int rowYv = Menu.ms_iPosY;
            for (int t = 0; t < Menu.ms_iNumOptions; t++) {

                if (Menu.ms_iMarkedOption == t) {

                    _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                    _g.fillRect((11) + ms_iPanelX, (rowYv) - (Menu.ms_iOptionHeight >> 1), 154, (Menu.ms_iOptionHeight));

                    _g.setColor(-1);
                }

                // Rows with two text IDs are toggles, drawn as the header text followed by the
                // current value's text.
                if (Menu.ms_iOptionTextID[t].length > 1) {

                    String txt = new StringBuffer().append(Main.ms_vText[Menu.ms_iHeaderTextID[t]]).append(" ").append(Main.ms_vText[Menu.ms_iOptionTextID[t][Menu.ms_iSubOption[t]]]).toString();
                    FntManager.DrawFont(_g, Menu.ms_iFontID, txt, 88, rowYv, Menu.ms_iTextAnchor, -1);

                    // The arrows sit 7 px outside the text plus an 11 px margin and flash on three
                    // of every four frames.
                    int l = FntManager.StringWidth(0, txt) + 10 + 1;
                    _g.setColor(-13914841);
                    if (t == Menu.ms_iMarkedOption) {
                        if ((Main.ms_iFrame & 3) > 0) {

                            // The arrows are 5 px triangles on both sides of the marked toggle.
                            _g.drawTriangle((88 - (l >> 1) - (7) - (5)), rowYv, (88 - (l >> 1) - (7)), (rowYv - (5)), (88 - (l >> 1) - (7)), (rowYv + (5)));

                            _g.drawTriangle((88 + (l >> 1) + (7)), (rowYv - (5)), (88 + (l >> 1) + (7) + (5)), rowYv, (88 + (l >> 1) + (7)), (rowYv + (5)));
                        }
                    }
                } else {
                    // Single-text rows print their label alone.
                    FntManager.DrawFont(_g, Menu.ms_iFontID, Main.ms_vText[Menu.ms_iOptionTextID[t][Menu.ms_iSubOption[t]]], 88, rowYv, Menu.ms_iTextAnchor, -1);
                }

                rowYv += (Menu.ms_iOptionHeight);
            }

            _g.setAlpha(255);
        }

    }

    /**
     * Draws the menu scene around the parallax centre, animating only the selected section's
     * sprites.
     */
    private static void DrawWorldBackGround(Graphics _g) {

        // The scene shifts half as far as the ball, in the opposite direction, as parallax. With
        // ms_iSelectorX 22, ms_iSceneX is 121.
        ms_iSceneX = (88) + (88 - ms_iSelectorX) / 2;
        ms_iSceneY = (103) + (103 - ms_iSelectorY) / 2;

        // The first effect pass uses WORLD_FX_COLOR[0] as the current colour.
        _g.setColor(WORLD_FX_COLOR[0]);
        // The first pass draws only type-37 effects, before the scene, so they appear behind it.
        // The last pass draws the rest on top.
        DrawFlyers(_g, true, false);

        // Scene layers are drawn back to front, and the selected section adds its own blinking and
        // cycling sprites.
        GfxManager.DrawSprite(10, ms_iSceneX, ms_iSceneY, 0);

        if (ms_iWorldOption == 0) {

            // Blinks 15 frames on and 15 off.
            if (ms_iWorldFrames % 30 < 15) {
                if (GfxManager.ms_Grafico[46] != null) {
                    GfxManager.DrawSprite(22, ms_iSceneX, ms_iSceneY, 0);
                }
            }
            // Cycles sprites 23, 24 and 25 for five frames each.
            GfxManager.DrawSprite(23 + (ms_iWorldFrames % 15) / 5, ms_iSceneX, ms_iSceneY, 0);
            GfxManager.DrawSprite(15, ms_iSceneX, ms_iSceneY, 0);

        }

        GfxManager.DrawSprite(11, ms_iSceneX, ms_iSceneY, 0);
        GfxManager.DrawSprite(12, ms_iSceneX, ms_iSceneY, 0);

        if (ms_iWorldOption == 1) {

            // Sprites 19 and 20 show for five frames each, then both are hidden for five.
            int a2 = (ms_iWorldFrames % 15) / 5;
            if (a2 < 2) {
                if (GfxManager.ms_Grafico[46] != null) {
                    GfxManager.DrawSprite(19 + a2, ms_iSceneX, ms_iSceneY, 0);
                }
            }
            GfxManager.DrawSprite(16, ms_iSceneX, ms_iSceneY, 0);
        }

        // The bounce advances only while section 1 is selected. It is also set up once at start
        // while the counter is 0.
        if (ms_iWorldOption == 1 || ms_iBounceFrame == 0) {
            // The bounce amplitude is a quarter of sprite 26's height.
            int offX = (GfxManager.SPRITE_DATA[26][4] >> 2);
            ms_iBounceFrame++;
            // y runs three times faster than x with a 127-entry phase shift, about a quarter of
            // the table.
            ms_iBounceX = offX * GfxManager.SIN_TABLE[ms_iBounceFrame % 512] >> 16;
            ms_iBounceY = offX * GfxManager.SIN_TABLE[(ms_iBounceFrame * 3 + 127) % 512] >> 16;
        }
        // Sprite 26 moves only sideways, while sprite 27 follows in both axes.
        GfxManager.DrawSprite(26, ms_iSceneX + ms_iBounceX, ms_iSceneY, 0);
        GfxManager.DrawSprite(27, ms_iSceneX + ms_iBounceX, ms_iSceneY + ms_iBounceY, 0);

        GfxManager.DrawSprite(32, ms_iSceneX, ms_iSceneY, 0);
        _g.setClip(0, 0, 176, 206);

        GfxManager.DrawSprite(13, ms_iSceneX, ms_iSceneY, 0);

        if (ms_iWorldOption == 2) {

            if (ms_iWorldFrames % 30 < 15) {
                if (GfxManager.ms_Grafico[46] != null) {
                    GfxManager.DrawSprite(21, ms_iSceneX, ms_iSceneY, 0);
                }
            }
            GfxManager.DrawSprite(17, ms_iSceneX, ms_iSceneY, 0);
        }

        GfxManager.DrawSprite(14, ms_iSceneX, ms_iSceneY, 0);
        if (ms_iWorldOption == 3) {

            if (ms_iWorldFrames % 30 < 15) {
                GfxManager.DrawSprite(28, ms_iSceneX, ms_iSceneY, 0);
            }
            GfxManager.DrawSprite(18, ms_iSceneX, ms_iSceneY, 0);
        }
        int w = 0;
        if (ms_iWorldOption == 3) {
            // Section 3 cycles sprites 29 to 31. Otherwise sprite 29 stays.
            w = (ms_iWorldFrames % 15) / 5;
        }
        GfxManager.DrawSprite(29 + w, ms_iSceneX, ms_iSceneY, 0);

        // Sprite 33 bobs by an eighth of its height, on the same sine pattern as the bounce.
        int movRad = (GfxManager.SPRITE_DATA[33][4] >> 3);
        int offX = (movRad) * GfxManager.SIN_TABLE[(Main.ms_iFrame) % 512] >> 16;
        int offY = (movRad) * GfxManager.SIN_TABLE[(Main.ms_iFrame * 3 + 127) % 512] >> 16;

        ms_iUfoBaseX = ms_iSceneX + offX;
        ms_iUfoBaseY = ms_iSceneY + offY;
        GfxManager.DrawSprite(33, ms_iUfoBaseX, ms_iUfoBaseY, 0);
        // From here ms_iUfoBaseY is sprite 33's top edge instead of its anchor.
        ms_iUfoBaseY -= (GfxManager.SPRITE_DATA[33][6]);

        if (Main.ms_iFrame % 15 < 7) {
            // Sections with a pending message blink a marker at their block position.
            for (int a = 0; a < WORLD_MARK_POS.length; a++) {
                if (ms_bExplPending[a]) {
                    // Marker positions follow the scene's parallax shift from the centre (88,
                    // 103).
                    int rowX = WORLD_MARK_POS[a][0] + GfxManager.ms_Grafico[47].getWidthHalf() + (ms_iSceneX - 88);
                    int rowY = WORLD_MARK_POS[a][1] + (ms_iSceneY - 103);
                    // The clip shows a single frame of layer 48.
                    _g.setClip(rowX, rowY, GfxManager.ms_Grafico[48].getWidth() / 5, GfxManager.ms_Grafico[48].getHeight());
                    _g.drawImage(GfxManager.ms_Grafico[48], rowX - (GfxManager.ms_Grafico[48].getWidth() / 5 >> 1) - GfxManager.ms_Grafico[48].getWidth() / 5, rowY + GfxManager.ms_Grafico[48].getHeightHalf(), 3);
                }
            }
            _g.setClip(0, 0, 176, 206);
        }

        // In states 1 to 3 the offsets are forced to 0 each painted frame, so sprite 35 stays on
        // the bar while it grows and shrinks.
        if (ms_iUfoState > 0 && ms_iUfoState < 4) {
            ms_iUfoData[0] = 0;
            ms_iUfoData[1] = 0;
        }

        // Until the sequence goes idle, the anchor points follow the bobbing sprite 33 drawn just
        // above.
        if (ms_iUfoState != -1) {
            ms_iUfoData[2] = ms_iUfoBaseX + (GfxManager.SPRITE_DATA[33][3] >> 1);
            ms_iUfoData[3] = ms_iUfoBaseY - (UFO_H << 2);
        }

        if (ms_iUfoState != -1) {

            // A bar at alpha 120, half as wide as sprite 35, centred on the anchor and following
            // the sway.
            _g.setColor(-4094);
            _g.setAlpha(120);
            _g.fillRect(ms_iUfoData[2] - (GfxManager.SPRITE_DATA[35][3] >> 2) + ms_iUfoSwayX, ms_iUfoData[3] + ms_iUfoSwayY, (GfxManager.SPRITE_DATA[35][3] >> 1), (ms_iUfoBeamH));

            _g.setAlpha(255);
            if (ms_iUfoState == 2) {
                GfxManager.DrawSprite(34, ms_iUfoData[2] + ms_iUfoSwayX, ms_iAbducteeY, 0);

            }
            // From the reset pose sprite 35 sits 176 px right of and 88 px above the anchor. State
            // 4 ends with it 176 px left and still 88 px above.
            GfxManager.DrawSprite(35, ms_iUfoData[2] + ms_iUfoData[0] + ms_iUfoSwayX, ms_iUfoData[3] - ms_iUfoData[1] + ms_iUfoSwayY, 0);

        }

        // Second pass: every effect except type 37, drawn over the scene.
        DrawFlyers(_g, false, true);

    }

    private static void DrawChallenger(Graphics _g, int x, int y) {
        // zoom in past full size, then settle back at 256
        if (ms_iHeaderScaleState == 0) {
            if (ms_iHeaderScale < 256) {
                // Each step adds a quarter plus one: 0, 1, 2, 3, 4, 6, 8, 11, 14, 18, 23, 29, 37,
                // 47, 59, 74, 93, 117, 147, 184, 231, then 289, clamped to 288. Phase 1 drops it
                // to 240 for one frame, then it settles at 256, which is scale 1.0.
                ms_iHeaderScale += ((ms_iHeaderScale >> 2) + 1);
                if (ms_iHeaderScale > 288) {
                    ms_iHeaderScale = 288;
                }
            } else {
                ms_iHeaderScaleState = 1;
            }
        } else if (ms_iHeaderScaleState == 1) {
            if (ms_iHeaderScale < 256) {
                ms_iHeaderScale = 256;
                ms_iHeaderScaleState = 2;
            } else {
                ms_iHeaderScale = 240;
            }

        }

        // At exactly 256 the header is drawn unscaled by clipping to its frame in sprite sheet 72.
        // Every other value goes through the scaled region draw.
        if (ms_iHeaderScale == 256) {

            // fx and fy are the frame's anchor offsets, so the frame is placed around (88, 26).
            short fx = GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][5];
            short fy = GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][6];
            _g.setClip(88 - fx, 26 - fy, (GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][3]), (GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][4]));
            // Offsetting the whole sheet by the frame's sheet position lets the clip window show
            // just that frame.
            _g.drawImage(GfxManager.ms_Grafico[72], 88 - GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][1] - fx, 26 - GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][2] - fy, 0);
            _g.setClip(0, 0, 176, 206);
            return;
        }

        _g.setImageSize(ms_iHeaderScale, ms_iHeaderScale);
        _g.drawRegion(GfxManager.ms_Grafico[72], GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][1], GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][2], GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][3], GfxManager.SPRITE_DATA[57 + ms_iHeaderFrame][4], 0, 88, 26, 3);
        // Restores the unscaled size so later drawing is not scaled.
        _g.setImageSize(256, 256);

    }

    /**
     * _iX and _iY are in 8.8 fixed point, _iSpeed is the per-frame x step in the same units, and
     * _iKind 1 or 2 claims an achievement slot when the effect leaves.
     */
    private static void AddFlyer(int _iX, int _iY, int _iSpeed, int _iSprite, int _iKind) {
        for (int i = 0; i < 8; i++) {
            // Fills the first free of the 8 slots. When all are busy the effect is silently
            // dropped.
            if (!ms_bFlyer[i]) {
                ms_iFlyer[i][0] = _iX;
                ms_iFlyer[i][1] = _iY;
                ms_iFlyer[i][2] = _iSpeed;

                ms_iFlyer[i][3] = _iSprite;
                ms_iFlyer[i][4] = _iKind;
                ms_bFlyer[i] = true;
                break;
            }
        }
    }

    /**
     * Moves live effects, frees those past the left edge, then may spawn one new effect at the
     * right edge.
     */
    static void RunFlyers() {
        for (int i = 0; i < 8; i++) {
            if (ms_bFlyer[i]) {
                // Velocity is stored in slot 2 and is negative, so x moves left and y moves down
                // by half as much. At -176 that is 0.6875 px left and 0.34 px down per frame.
                ms_iFlyer[i][0] += ms_iFlyer[i][2];
                ms_iFlyer[i][1] -= (ms_iFlyer[i][2] >> 1);
                // Positions are 8.8 fixed point. A slot frees once its left edge is a full frame
                // width past the left screen edge. Kinds 1 and 2 claim their slots only at that
                // moment.
                if (ms_iFlyer[i][0] >> 8 < -GfxManager.SPRITE_DATA[ms_iFlyer[i][3]][3]) {
                    ms_bFlyer[i] = false;
                    if (ms_iFlyer[i][4] == 1) {
                        Main.InsertAchievementMsg(19);
                    }
                    if (ms_iFlyer[i][4] == 2) {
                        Main.InsertAchievementMsg(20);
                    }
                }
            }
        }

        int a2;

        if ((a2 = Main.Random(60)) == 0) {
            // 45056 is 176 << 8, the right screen edge. One update in 60 spawns a fast type-36
            // effect, and three in 60 spawn a slow type-37 one.
            AddFlyer(45056, Main.Random(78, 182) << 8, -176, 36, 0);
        } else if (a2 < 4) {
            // Slow type-37 effects take y from Main.Random(-88, 103), so some start above the
            // screen and drift down into view.
            AddFlyer(45056, Main.Random(-88, 103) << 8, -88, 37, 0);
        }
    }

    static void DrawFlyers(Graphics _g, boolean foreground, boolean background) {
        // A scratch copy of the first seven values of a frame row.
        short[] f = new short[7];
        if (foreground) {
            for (int i = 0; i < 8; i++) {
                if (ms_bFlyer[i] && ms_iFlyer[i][3] == 37) {
                    // Type-37 effects shift by a sixteenth of the ball offset and the others by a
                    // quarter, so they appear to sit at different depths.
                    int wx = (ms_iFlyer[i][0] >> 8) + (88 - ms_iSelectorX >> (4));
                    int wy = (ms_iFlyer[i][1] >> 8) + (103 - ms_iSelectorY >> (4));

                    // A frame row holds the sprite index in [0], the sheet offset in [1] and [2],
                    // and the clip size in [3] and [4].
                    System.arraycopy(GfxManager.SPRITE_DATA[ms_iFlyer[i][3]], 0, f, 0, f.length);
                    _g.clipRect(wx, wy, f[3], f[4]);
                    _g.drawImage(GfxManager.ms_Grafico[f[0]], wx - f[1], wy - f[2], 0);
                    _g.restoreClip();
                }
            }
        }
        if (background) {
            for (int i = 0; i < 8; i++) {
                if (ms_bFlyer[i] && ms_iFlyer[i][3] != 37) {
                    int wx = (ms_iFlyer[i][0] >> 8) + (88 - ms_iSelectorX >> (2));
                    int wy = (ms_iFlyer[i][1] >> 8) + (103 - ms_iSelectorY >> (2));

                    int off = 0;
                    if (ms_iFlyer[i][4] == 2) {
                        // The bob steps eight table entries per frame, a 64-frame period. Kind 1
                        // below steps four, a 128-frame period.
                        wy += ((GfxManager.SPRITE_DATA[39][4] >> 1) * GfxManager.SIN_TABLE[(Main.ms_iFrame << 3) % 512]) >> 16;
                        // Kind 2 cycles frames 39, 40 and 41 every 7 frames and bobs by half its
                        // height. Kind 1 bobs by a quarter of its height at half the speed.
                        off = (Main.ms_iFrame / 7) % 3;
                    } else if (ms_iFlyer[i][4] == 1) {
                        wy += ((GfxManager.SPRITE_DATA[38][4] >> 2) * GfxManager.SIN_TABLE[(Main.ms_iFrame << 2) % 512]) >> 16;
                    }

                    // Adds the animation frame offset, which is 0 for all but kind 2.
                    System.arraycopy(GfxManager.SPRITE_DATA[ms_iFlyer[i][3] + off], 0, f, 0, f.length);
                    _g.clipRect(wx, wy, f[3], f[4]);
                    _g.drawImage(GfxManager.ms_Grafico[f[0]], wx - f[1], wy - f[2], 0);
                    _g.restoreClip();
                }
            }
        }
        // Leaves the full-screen clip set for later drawing.
        _g.setClip(0, 0, 176, 206);
    }

    /**
     * The level list is built once, with 8 entries, and reused.
     */
    private static void InitPracticeList(int a) {
        if (a == 0) {
            // Five placeholder rows. DrawPracticeList paints the start list's text and lock marks
            // itself.
            short[][] a2 = new short[5][1];
            // Centres the five rows: 26 + 26 * 6 / 2 gives y 104.
            Menu.InitTextMenu(Main.ms_vText, a2, null, (short) -1, (short) 88, (short) (26 + ((PRACTICE_ROW_H[a] * 6) >> 1)), (ms_iPracticeOption[a]), 5, 3, 0, 1, 154, (PRACTICE_ROW_H[a]));
        } else if (a == 1) {
            // The level list is built once and keeps its cursor across visits.
            if (ms_vHoleList == null) {
                ms_vHoleList = new ListBox(11, 34, 154, 139, 0);

                for (int i = 0; i < 8; i++) {
                    // Each row uses text 101 with a number from 1 to 8.
                    ms_vHoleList.AddBox(101, i + 1);
                }
            }
        }
    }

    private static void DrawPracticeList(Graphics _g, int x, int y, int a) {

        _g.setColor(-870169566);
        // Each list is drawn on its own panel shifted by x, so two lists can slide side by side.
        _g.fillRoundRect(x + (11), (26), 154, (156), (13), (13));
        _g.setColor(-1);
        if (a == 0) {
            int w = GfxManager.ms_iGfxData[48][0] / 5;
            int h = GfxManager.ms_iGfxData[48][1];

            // The first row is at 26 + 26 = 52, then every 26 px.
            int rowY = (26 + PRACTICE_ROW_H[a]);
            for (int t = 0; t < ms_iPracticeLock[a].length; t++) {

                if (ms_iPracticeOption[a] == t) {
                    _g.setBlendedColor(-6702285, -2232696, ((ms_iColorSelectorFrame << 8) / 15));
                    _g.fillRect(x + (11), (rowY - (PRACTICE_ROW_H[a] >> 1)), 154, PRACTICE_ROW_H[a]);
                    _g.setColor(-1);
                }
                FntManager.DrawFont(_g, 0, ms_vPracticeText[a][t], x + 18, rowY, 6, -1);
                // Locked rows show frame 3 of layer 48, the same mark as locked worlds.
                if (ms_iPracticeLock[a][t] == -1) {
                    int rowX = (165) - ((w) >> 1);
                    _g.setClip(rowX + x - (w), rowY - (h >> 1), (w), (h));
                    _g.drawImage(GfxManager.ms_Grafico[48], rowX + x - (w << 2), rowY - (h >> 1), 0);

                }
                _g.setClip(0, 0, 176, 206);
                rowY += PRACTICE_ROW_H[a];
            }
        } else if (a == 1) {
            // The level list is drawn only once it exists.
            if (ms_vHoleList != null) {
                ms_vHoleList.paint(_g, x);
            }

        }

    }

    /**
     * Picks the portrait layer 65 + ms_iPlayer, the age text and the header frame that a challenge
     * must avoid.
     */
    public static int ms_iPlayer;
    private static boolean ms_bNewGame;
    /**
     * Glow counter from -1 to 15, read by every highlight bar as a blend weight.
     */
    static int ms_iColorSelectorFrame;
    private static int ms_iColorSelectorDir;
    /**
     * Wrapped lines of the open detail panel, for either a world or an item.
     */
    private static String[] ms_vDetailText;
    /**
     * Selector targets for options 0 to 3 on the 176 by 206 screen. WORLD_MARK_POS holds four
     * rows, so only sections 0 to 3 get scene markers.
     */
    private static short WORLD_SELECTOR_POS[][] = {
        {22, 44}, {66, 103}, {115, 78}, {115, 52}
    },
            WORLD_MARK_POS[][] = {
                {8, 26}, {66, 103}, {132, 65}, {132, 26}
            };
    /**
     * Selected section: 0 statistics, 1 world list, 2 start list, 3 items.
     */
    public static byte ms_iWorldOption = 2;
    public static int ms_iWorldFrames = 0;
    /**
     * Selector position, eased toward WORLD_SELECTOR_POS by Draw and driving the scene parallax.
     */
    private static int ms_iSelectorX = 88, ms_iSelectorY = 103;
    /**
     * Title text for each section option.
     */
    private static short[] WORLD_MENU_TEXTID = {51, 54, 53, 52};
    private static int[] WORLD_FX_COLOR = {-656245, -7604740, -12023672};
    /**
     * ms_bReopenPause is set by the pager's back key and used once by state 52's Run.
     */
    private static boolean ms_bPauseMenu, ms_bReopenPause;
    /**
     * Holds the popup's row count: 4, or 5 with vibration.
     */
    private static byte ms_iPauseNumOptions;
    /**
     * Header text per popup row, -1 for none. Rows 2 and 3, the toggles, carry 24 and 20.
     */
    private static byte PAUSE_TITLES[] = {-1, -1, 24, 20, -1};
    /**
     * Toggle rows list value 0 then value 1, so sub-option 0 shows text 6.
     */
    private static short[][] PAUSE_TEXTID = {{73}, {14}, {6, 7}, {6, 7}, {22}};
    private static short[][] YESNO_TEXTID = {{6}, {7}};
    private static short[][] CONTINUE_NEW_TEXTID = {{73}, {74}};
    private static short[][] TNMT_TEXTID = {{0}, {0}, {0}, {0}};
    private static short[][] SHOP_TEXTID = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
    /**
     * Completion percentage, 0 to 100 after the clamp.
     */
    static byte ms_iPercentDone = 0;
    static byte ms_iNumAchievements = 0;
    /**
     * Coins. The flag path sets 32767.
     */
    static int ms_iPlayerMoney;
    static short ms_iChallengesWon, ms_iChallengesLost;
    /**
     * Six result counters. Entries 1 to 5 show on the third tab.
     */
    static int[] ms_iHoleResults = new int[6];
    static String ms_zMoneyText;
    static int ms_iStunsWorld2 = 0, ms_iStunsWorld3 = 0;
    /**
     * Session start timestamp and running session length, both in milliseconds.
     */
    private static long ms_lSessionStart, ms_lSessionTime;
    /**
     * Saved play time in milliseconds. In this class only the popup's quit row adds the session to
     * it.
     */
    static long ms_lPlayTime;
    private static long ms_lPlayTimeShown;
    private static int ms_iStatsTextW, ms_iStatsLineH, ms_iStatsPage;
    /**
     * Three tabs of 4, 4 and 5 rows. Each value picks a label and a drawn value.
     */
    private static byte STATS_PAGES[][] = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11, 12}};
    /**
     * Label text for each row value from 0 to 12.
     */
    private static short STATS_TEXTID[] = {55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68};
    private static byte STATS_NUM_PAGES = (byte) (STATS_PAGES.length);
    /**
     * ms_iPanelAnim is the shared opening animation. ms_iPanelX is the horizontal slide between
     * list and detail, or between list levels.
     */
    private static int ms_iPanelAnim, ms_iPanelX;
    private static boolean ms_bDetail;
    /**
     * Current and previous start-list depths, 0 or 1, drawn together while sliding.
     */
    private static int ms_iPracticeDepth, ms_iPracticePrevDepth;
    /**
     * Cost to start each world, charged when it is first entered.
     */
    private static int[] TNMT_COST = {1000, 2000, 3000, 5000};
    static final int[][] TNMT_PRIZE = {{800, 600, 400}, {1800, 1600, 1400}, {2800, 2600, 2400}, {3500, 3000, 2500}};
    /**
     * ms_iTnmtCup: -1 locked, 0 not yet starred, up to 4. ms_iTnmtHole: -1 for no map progress,
     * otherwise the saved level.
     */
    static byte[] ms_iTnmtCup = {0, -1, -1, -1}, ms_iTnmtHole = new byte[4];
    /**
     * Counts of worlds won and worlds open, rebuilt on each state 51 entry.
     */
    private static byte ms_iTnmtWon, ms_iWorldsOpen;
    /**
     * Focused world row, 0 to 3.
     */
    static int ms_iTnmtWorld;
    /**
     * Detail option y and row height.
     */
    private static short ms_iTnmtOptY, ms_iTnmtOptH;
    private static int ms_iTnmtOpt;
    /**
     * Display names, masked for locked worlds.
     */
    private static String[] ms_vTnmtNames = new String[4];
    public static byte[][][] ms_iTnmtScores = new byte[4][9][6];
    /**
     * Challenge texts: rows 0 to 2 are the random openers, 3 follows acceptance and 4 a refusal.
     */
    private static short[][] CHALLENGE_TEXTID = {{155}, {156}, {157}, {158}, {159}, {160}, {161}};
    static int ms_iChalState, ms_iChalText;
    /**
     * Frame count, level, penalty and prize of the current challenge.
     */
    private static int ms_iChalFrames, ms_iChalHole, ms_iChalUnused, ms_iChalBet, ms_iChalPrize;
    static int ms_iChalTarget, ms_iTotalHits, ms_iHolesPlayed;
    /**
     * Timestamp of the last alert ring.
     */
    static long ms_iChalTuneTimer;
    private static int ms_iChalDifficulty;
    /**
     * ms_bChalActive marks a live offer, and ms_bChalPlayed marks that its level was entered.
     */
    private static boolean ms_bChalActive, ms_bChalPlayed;
    /**
     * Card slot 1 to 4 of the last card item bought.
     */
    static int ms_iNewCard = 0;
    /**
     * Price for each item index from 0 to 7.
     */
    private static short SHOP_PRICES[] = {1000, 1200, 1200, 2500, 500, 500, 500, 500};
    /**
     * Per-item state: -1 hidden, 0 for sale, 1 bought.
     */
    public static byte ms_iShopItem[] = {0, 0, 0, -1, 0, -1, -1, -1};
    private static byte ms_iShopIndexA = (byte) (SHOP_PRICES.length - 1),
            ms_iShopIndexB = (byte) (ms_iShopIndexA - 1), ms_iShopIndexC = (byte) (ms_iShopIndexB - 1);
    /**
     * 7, 6 and 5 step down from the last item index, so this is 4, the first card item.
     */
    public static final byte SHOP_FIRST_CARD = (byte) (ms_iShopIndexC - 1);
    /**
     * Visible item rows as [item index, price, state], rebuilt by InitShopMenu.
     */
    private static int[][] ms_iShopRows;
    private static int ms_iShopOption;
    private static short ms_iShopOptY, ms_iShopOptH;
    private static int ms_iShopOpt;
    private static int ms_iShopRowH;
    /**
     * Lock grid for the start list. Row 0 has five entries, 0 open and -1 locked, and row 1 is
     * empty.
     */
    private static int[][] ms_iPracticeLock = {{0, 0, 0, 0, 0}, new int[0]};
    private static String[][] ms_vPracticeText = {new String[5], null};
    /**
     * Row height for the top list, and the focused option at each depth.
     */
    private static int[] PRACTICE_ROW_H = {26},
            ms_iPracticeOption = new int[2];
    /**
     * Text IDs of each section's message pages. The row lengths give the page counts.
     */
    private static final short[][] EXPLAIN_TEXTID = {
        {144}, {145}, {146}, {147}, {148, 149, 150, 151, 152}, {153}, {174, 175, 176}
    };
    private static int ms_iExplNumPages;
    /**
     * Queues the final message for the next state 52 entry.
     */
    private static boolean ms_bGameCompleted;
    /**
     * An entry stays true while that section's message is still to be shown. Indexes match
     * EXPLAIN_TEXTID rows 0 to 6.
     */
    public static boolean ms_bExplPending[] = {true, true, true, true, true, true, true};
    /**
     * Message mode. While it is true, pending sections show their pages.
     */
    private static boolean ms_bExplaining;
    /**
     * ms_iTextLetters is the typewriter count and ms_iExplPage the current page.
     */
    private static int ms_iExplIndex, ms_iTextLetters, ms_iExplPage = 0;
    public static int ms_iMenuColorIndex;
    private static boolean ms_bTouched;
    /**
     * Touch tracking for the scene menu. ms_iUfoState starts at -1, idle, until the first
     * ResetUfo.
     */
    private static int ms_iTouchedOption, ms_iReleasedOption, ms_iTouchedFrame, ms_iMarkedCorner,
            ms_iUfoState = -1;
    /**
     * [x offset, y offset, anchor x, anchor y] of the scene sequence.
     */
    private static int[] ms_iUfoData;
    /**
     * ms_iUfoDist is the far-limit distance, ms_iUfoBeamH the bar height, and the sway values the
     * bobbing of sprite 35.
     */
    private static int ms_iUfoDist, ms_iUfoBeamH, ms_iUfoSwayX, ms_iUfoSwayY;
    /**
     * Read from GfxManager.SPRITE_DATA when this class initializes, so the frame table must be loaded
     * before ModeWorld is first touched.
     */
    private static final int UFO_H = (GfxManager.SPRITE_DATA[35][4]);
    /**
     * Sprite 34's y and its climb counter during state 2.
     */
    private static int ms_iAbducteeY, ms_iAbducteeFrame;
    /**
     * True while the selector is still easing, which blocks touch selection.
     */
    private static boolean ms_bSelectorMoving;
    /**
     * ms_iSceneX and ms_iSceneY are the parallax centre, and ms_iUfoBaseX and ms_iUfoBaseY the
     * bobbing sprite 33. ms_iHeaderScale and ms_iHeaderScaleState drive the header zoom, where 256
     * is full size.
     */
    private static int ms_iBounceFrame, ms_iBounceX, ms_iBounceY, ms_iSceneX, ms_iSceneY,
            ms_iUfoBaseY, ms_iUfoBaseX, ms_iHeaderScale, ms_iHeaderFrame, ms_iHeaderScaleState;
    /**
     * Each slot holds [x, y in 8.8 fixed point, velocity, frame index, kind].
     */
    private static int[][] ms_iFlyer = new int[8][5];
    /**
     * Busy flag for each effect slot.
     */
    private static boolean[] ms_bFlyer = new boolean[8];
    /**
     * Level list, created on first use and kept.
     */
    private static ListBox ms_vHoleList;
    // Read or written only by ModeGame (no counterpart in the 208 copy): aim-line length level
    // 0..2 and the tournament resume flag.
    static int ms_iAimLevel, ms_iTnmtResume;
}
