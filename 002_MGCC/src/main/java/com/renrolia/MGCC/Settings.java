/*
 * Runs the hub and side screens that sit between levels. There is a four-building hub, a stats
 * card, a world shop, an item shop, a level picker, a money-raid event, a help pager, and tutorial
 * and options overlays. changeState prepares a screen once when the state number (51 to 58)
 * changes. updateState handles that state's input each frame and then advances shared animations,
 * effects and the tutorial. paint draws the current state from the same static fields. They share
 * one set of static fields: money, per-world progress in itemLevel and itemUpgrade, shop flags in
 * itemStates, and tutorial flags in itemEnabled.
 */
package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import unnamed.Actions;
import unnamed.Sprite;

/**
 * Every member is static, so progress, animation and menu state carry across state changes and
 * across every screen handled here; package-visible fields are also read and written from outside
 * this class.
 */
public final class Settings
{

    /**
     * Offsets the per-selection sprite (65 + selectedState) and the menuSubtitles entry, and is
     * excluded when fadeFrame is drawn for a raid.
     */
    public static int selectedState;

    /**
     * True when state 51 is entered straight from state 16; that case takes the new-game reset
     * branch instead of the returning-player branch.
     */
    private static boolean inMenuFlag;
    /**
     * Drives the highlight gradient weight (blinkCounter << 8) / 15. Starting from 0 it counts up
     * to 15, then down to -1, then up again, so the weight runs from -17 to 256.
     */
    static int blinkCounter;
    /**
     * 0 while blinkCounter is counting up, 1 while it is counting down.
     */
    private static int blinkOn;
    /**
     * Text of the detail panel in the world shop and item shop. It is wrapped to 260 pixels with
     * Measurer.wrap before it is drawn.
     */
    private static String[] messageLines;

    /**
     * Target marker position (x, y) for each selectedIndex. paint eases panelWidth and panelHeight
     * toward these, and paintBoard turns them into the board offset. For index 2, (208, 90) gives
     * boardX = 160 + (160 - 208) / 4 = 148 and boardY = 240 - 90 = 150.
     */
    private static short[][] panelSizes =
    {
        new short[]
        {
            40, 50
        }, new short[]
        {
            120, 120
        }, new short[]
        {
            208, 90
        }, new short[]
        {
            208, 60
        }
    };
    /**
     * Position of the blinking unread-tutorial marker for tutorial pages 0 to 3, relative to the
     * board centre. Because there are four rows, paintBoard checks only the first four itemEnabled
     * flags.
     */
    private static short[][] buttonOffsets =
    {
        new short[]
        {
            14, 30
        }, new short[]
        {
            120, 120
        }, new short[]
        {
            240, 75
        }, new short[]
        {
            240, 30
        }
    };
    /**
     * The highlighted hub building, 0 to 3. requestSelectedScreen maps 0 to the stats card (53), 1
     * to the world shop (54), 3 to the item shop (55) and any other value to the level picker
     * (56).
     */
    public static byte selectedIndex = 2;
    /**
     * Frame counter for the selected building's animation. Keyboard moves reset it so the
     * animation restarts on the new building.
     */
    public static int animTick = 0;
    /**
     * Current marker x. The starting value of 160 with panelHeight 120 puts the board at (160,
     * 120).
     */
    private static int panelWidth = 160;
    private static int panelHeight = 120;
    /**
     * Title string id for each selectedIndex. The hub, stats card and shop screens show it at the
     * top.
     */
    private static short[] menuLabelIds =
    {
        51, 54, 53, 52
    };
    /**
     * Only palette[0] is used, as the colour set at the start of paintBoard.
     */
    private static int[] palette;
    /**
     * While true, the hub options overlay takes all hub input and is painted over the screen.
     */
    private static boolean menuOpen;
    /**
     * Set when the help pager closes, so the hub reopens the options menu on its next frame as if
     * the back key had been pressed.
     */
    private static boolean pendingAction;
    /**
     * Row count of the options menu: 4, or 5 when vibration is supported. The last row quits, and
     * itemCount - 2 is the vibration row when it exists.
     */
    private static byte itemCount;
    /**
     * Per-row info passed to LayoutPainter for the options menu, kept parallel to groupsRight.
     */
    private static byte[] itemIcons;
    /**
     * Label groups for the options rows. Row 3 is used only when vibration is supported.
     */
    private static short groupsRight[][];
    private static short groupsCenter[][];
    private static short groupsLeft[][];
    /**
     * Placeholder groups for the four world-shop rows; the real row count is passed separately to
     * LayoutPainter.layout.
     */
    private static short groupsZeroed[][];
    /**
     * Placeholder groups, one per shop item, for the item-shop layout.
     */
    private static short groupsEmpty[][];
    /**
     * Recomputed each time the stats card opens and capped at 100.
     */
    static byte completionPercent;
    static byte itemsOwned;
    static int money;
    static short statValue;
    static short spareShort;
    /**
     * Counters reset on a new game. Entries 1 to 5 are shown on the third stats page and entry 0
     * is not drawn here.
     */
    static int itemCounts[];
    static String spareString;
    /**
     * Reset together with sessionFlag in the static initializer.
     */
    static int sessionCount;
    static int sessionFlag;
    /**
     * Wall-clock start of the current run. It is set when state 51 is entered from a state below
     * 51.
     */
    private static long startTimeMillis;
    /**
     * Time since startTimeMillis, measured when the stats time row is drawn or when the player
     * quits.
     */
    private static long elapsedMillis;
    // Total play time throughout all sessions
    static long totalPlayMillis;
    /**
     * totalPlayMillis plus the current run, refreshed while the time row is drawn and on quitting.
     */
    private static long lastTotalMillis;
    /**
     * Width of the wider of the two profile lines, used to right-align them on the stats card.
     */
    private static int textOffset;
    /**
     * A quarter of the profile sprite height minus 15; it spaces the two profile lines.
     */
    private static int textLineHeight;
    /**
     * Current stats tab, 0 to pageCount - 1.
     */
    private static int selectedPage;
    /**
     * Stat rows for each stats tab. Each byte is the case number that paint uses to pick the value
     * drawn on that row.
     */
    private static byte tabItems[][];
    /**
     * Label string id for each stat number in tabItems.
     */
    private static short itemTextIds[];
    /**
     * Number of stats tabs, taken from tabItems (3).
     */
    private static byte pageCount;
    /**
     * Countdown for a panel sliding open. paint subtracts (t >> 2) + 1 twice per frame, so 90
     * becomes 67 and then 50, and it reaches 0 within a few frames. Most screen input waits until
     * it is 0 or below.
     */
    private static int slideTimer;
    /**
     * Horizontal slide between list (0) and detail (-320), or between menu levels (+/-320). The
     * update code eases it a little each frame.
     */
    private static int panOffset;
    /**
     * True while the world shop or item shop shows its detail panel instead of the list.
     */
    private static boolean busy;
    /**
     * Current level-picker depth: 0 for the world list, 1 for the wheel.
     */
    private static int menuLevel;
    /**
     * The level that is sliding out, drawn beside menuLevel while panOffset is not zero.
     */
    private static int parentLevel;
    /**
     * Purchase price of each of the four worlds.
     */
    private static int itemPrices[];
    static final int levelCosts[][] =
    {
        {
            800, 600, 400
        }, {
            1800, 1600, 1400
        }, {
            2800, 2600, 2400
        }, {
            3500, 3000, 2500
        }
    };
    /**
     * Per-world state. -1 is locked (name masked, lock cell shown), 0 is open and priced or in
     * progress, 1 to 4 are reached levels shown as a sprite cell, and 4 counts as maxed. A new
     * game opens only world 0.
     */
    static byte itemLevel[] =
    {
        0, -1, -1, -1
    };
    /**
     * Per-world stage in progress, or -1 when none. It is stored on return from a level and used
     * as GameScreen.levelIndex when that world is continued.
     */
    static byte itemUpgrade[] = new byte[4];
    /**
     * Number of worlds at level 4, recomputed on entering state 51 and shown on the stats card.
     */
    private static byte maxedCount;
    /**
     * Number of worlds that are not locked. updateBoard reveals that many shop items from index 4
     * on.
     */
    private static byte filledCount;
    /**
     * Row last chosen in the world shop. It also sets the starting cursor, which never falls back
     * to an earlier world when the list is reopened.
     */
    static int lastPicked;
    /**
     * Centre y of the first choice row in the world-shop detail panel.
     */
    private static short popupY;
    /**
     * Height of one choice row in the world-shop detail panel, equal to the current font height.
     */
    private static short popupHeight;
    private static int popupRow;
    /**
     * Display names of the worlds, with locked names masked, rebuilt each time the world shop
     * opens.
     */
    private static String[] itemNames;
    public static byte[][][] levelData = new byte[4][9][6];
    /**
     * Text string id for each raidStep. Steps 0 to 2 are random intros, step 3 follows accepting
     * and step 4 follows declining.
     */
    private static short headerIds[][];
    /**
     * Raid sub-screen: 0 alarm, 1 intro text, 2 choice, 3 accepted, 4 declined. Phases 5 and 6
     * also have handlers.
     */
    static int raidPhase;
    static int raidStep;
    /**
     * Frames spent in the raid. More than 6008 in the alarm or choice phase dismisses the raid.
     */
    private static int idleTicks;
    /**
     * Level index started when the raid is accepted; it is shown as raidTarget + 1.
     */
    private static int raidTarget;
    private static int raidCost;
    /**
     * Money taken when the raid is accepted. It is paid in steps of 50 in phase 3 and the
     * remainder at once on leaving.
     */
    private static int raidPenalty;
    /**
     * Twice the starting penalty, paid out in phase 5.
     */
    private static int raidBonus;
    /**
     * Derived from GameScreen.damageTable for the raid target, reduced by the difficulty.
     */
    static int raidDamage;
    static int raidFlag;
    static int itemMaxLevel;
    static long lastPopupMillis;
    /**
     * 0 to 2. It divides the penalty ceiling and picks the difficulty label, string 66 -
     * raidDifficulty.
     */
    private static int raidDifficulty;
    /**
     * While true, entering state 51 leads to the raid screen, the hub music is not restarted and
     * paint queues the overlay sprite.
     */
    private static boolean raidActive;
    /**
     * Set when an accepted raid starts its level, so the next return to state 51 skips the raid
     * roll once. The roll clears it again.
     */
    private static boolean raidEnded;
    /**
     * Set to item index minus 3 when a shop item at index 4 or above is bought.
     */
    static int extraUnlocked;
    /**
     * Shop price of each of the eight items. Its length also sets the lastItem chain in the static
     * initializer.
     */
    private static short upgradeCosts[] =
    {
        1000, 1200, 1200, 2500, 500, 500, 500, 500
    };
    /**
     * Shop state of each item: -1 hidden, 0 for sale, 1 owned. Items 5 to 7 also count toward
     * completionPercent.
     */
    public static byte itemStates[];
    private static byte lastItem;
    private static byte lastItemPrev;
    private static byte lastItemPrev2;
    /**
     * Blank final, assigned once in the static initializer: with eight costs it ends up as 4.
     */
    public static final byte popupSlots;
    /**
     * Visible shop rows built by updateBoard, each holding {item index, price, state}. The state
     * copy is updated on purchase so the list redraws without a rebuild.
     */
    private static int itemRows[][];
    /**
     * Row index into itemRows picked in the item shop.
     */
    private static int selectedItem;
    /**
     * In the item shop this holds the centre y of the first choice row, in the same way popupY
     * does for the world shop.
     */
    private static short popupX;
    /**
     * In the item shop this holds the choice row height, taken from the font height.
     */
    private static short popupWidth;
    /**
     * Highlighted choice row in the item-shop detail panel.
     */
    private static int popupPick;
    /**
     * Item-shop row spacing, 180 / (visible rows + 1).
     */
    private static int rowHeight;
    /**
     * Level-picker row codes. Row 0 has five entries, where 0 is selectable and -1 is locked, and
     * row 1 is empty.
     */
    private static int menuCodes[][] =
    {
        {
            0, 0, 0, 0, 0
        }, new int[0]
    };
    /**
     * Level-picker row texts, filled when state 56 opens; the second level uses the wheel instead.
     */
    private static String menuTexts[][] =
    {
        new String[5], null
    };
    /**
     * Row spacing of level-picker depth 0.
     */
    private static int rowHeights[] =
    {
        30
    };
    /**
     * Highlighted row for each level-picker depth. Depth 1 copies wheel.selected each frame.
     */
    private static int menuPicks[] = new int[2];
    /**
     * Tutorial string ids for each page index (introIndex). Pages show their lines one at a time:
     * page 4 has five lines and page 6 has three.
     */
    private static final short pageLines[][] =
    {
        {
            144
        },
        {
            145
        },
        {
            146
        },
        {
            147
        },
        {
            148, 149, 150, 151, 152
        },
        {
            153
        },
        {
            174, 175, 176
        }
    };
    /**
     * Lines on the current tutorial page, shown as the "n/count" footer.
     */
    private static int lineCount;
    /**
     * Set when world 4 is cleared while already at level 4. It shows tutorial page 6 on the next
     * hub entry and blocks a raid roll while set.
     */
    private static boolean finishFlag;
    /**
     * One unread flag per tutorial page, parallel to pageLines. While the current page's flag is
     * true, its box is drawn and that screen's own input is skipped.
     */
    public static boolean itemEnabled[] =
    {
        true, true, true, true, true, true, true
    };
    /**
     * True while any tutorial page may still be shown. Finishing or skipping page 5 clears it.
     */
    private static boolean introActive;
    /**
     * Tutorial page for the current screen: 0 stats, 1 world shop, 2 level picker, 3 item shop, 4
     * or 5 or 6 hub.
     */
    private static int introIndex;
    /**
     * Characters revealed by the typewriter text. It grows by 2 per painted frame and is reset
     * whenever new text starts.
     */
    private static int scrollOffset;
    /**
     * Line of the current tutorial page being shown.
     */
    private static int lineIndex;
    /**
     * Copied into ScreenController.frameIndex when returning from a level.
     */
    public static int menuIndex;
    /**
     * True from the first frame a hub building is under the pointer until the pointer is released.
     */
    private static boolean pendingMove;
    /**
     * Building under the pointer when the press began.
     */
    private static int moveStart;
    /**
     * Building the pointer is over now; a tap opens a building only if this still equals
     * moveStart.
     */
    private static int moveTarget;
    /**
     * Frames the current hub press has lasted.
     */
    private static int moveCount;
    /**
     * Last building touched by pointer. The options overlay also uses it to choose the row that
     * gets the blinking arrows.
     */
    private static int lastMoveIndex;
    /**
     * Beam animation stage, 0 to 4, or -1 when idle. initBoard starts it and stage 4 ends it.
     */
    private static int shakeStage;
    /**
     * Beam sprite data: [0] and [1] are the sprite's x and y offset from its anchor, and [2] and
     * [3] are the anchor itself, which follows the sun.
     */
    private static int[] pathOffsets;
    /**
     * Offset scale of the beam sprite. It starts at (2 * maxOffset, maxOffset) from the anchor and
     * leaves toward (-2 * maxOffset, maxOffset).
     */
    private static int maxOffset;
    /**
     * Height of the translucent beam bar drawn under the anchor.
     */
    private static int shakeLevel;
    /**
     * Horizontal sway added to the beam sprite, recomputed each frame from the sine table.
     */
    private static int swayX;
    private static int swayY;
    /**
     * Read from ImageBank.frames when the class loads, so that table has to be filled before
     * Settings is first used.
     */
    private static final int baseOffset = ImageBank.frames[35][4];
    /**
     * y of sprite 34, which rises while the beam is in stage 2.
     */
    private static int flagY;
    /**
     * Pixels that sprite 34 has risen, plus 2 per step.
     */
    private static int flagTick;
    /**
     * True while the hub marker is still easing. Pointer picking of buildings is skipped on such
     * frames.
     */
    private static boolean moved;
    /**
     * Phase of the building-1 wobble. It advances only while building 1 is selected, or once from
     * 0 to set the first position.
     */
    private static int pulseTick;
    private static int pulseX;
    private static int pulseY;
    /**
     * Board anchor x, set in paintBoard and read by the hub hit tests on the next update.
     */
    private static int boardX;
    private static int boardY;
    /**
     * Sun sprite anchor y, lifted by the frame's y offset after drawing; the beam anchor follows
     * it.
     */
    private static int sunY;
    private static int sunX;
    /**
     * Overlay sprite scale in 1/256 units. paintEffects takes it to 288, then 240, then settles on
     * 256.
     */
    private static int fadeValue;
    /**
     * Overlay frame offset: frame 57 + fadeFrame is drawn. The tutorial box sets it to 0 and a
     * raid picks 1 to 4.
     */
    private static int fadeFrame;
    /**
     * Scale animation step: 0 growing, 1 overshoot check, 2 settled.
     */
    private static int fadeState;
    /**
     * Eight drifting sprite slots, each {x << 8, y << 8, step per frame, frame id, level}. Level 1
     * or 2 calls selectLanguage when the sprite leaves the screen.
     */
    private static int[][] effectData;
    /**
     * Whether each effectData slot is in use; a free slot is reused by spawnEffect.
     */
    private static boolean[] effectActive;
    /**
     * Created on the first initMenu(1) and kept, so its slots are added once.
     */
    private static Wheel wheel;

    static
    {
        new Date();
        Calendar.getInstance();
    }

    /**
     * Sets the starting tables. Several of them, such as itemStates and the tutorial flags, are
     * reset again when a new game begins.
     */
    static
    {
        palette = new int[]
        {
            -656245, -7604740, -12023672
        };
        itemIcons = new byte[]
        {
            -1, -1, 24, 20, -1
        };
        groupsRight = new short[][]
        {
            new short[]
            {
                73
            }, new short[]
            {
                14
            },
            new short[]
            {
                9, 10, 11, 12
            },
            new short[]
            {
                6, 7
            }, new short[]
            {
                22
            }
        };
        groupsCenter = new short[][]
        {
            new short[]
            {
                6
            },
            new short[]
            {
                7
            }
        };
        groupsLeft = new short[][]
        {
            new short[]
            {
                73
            }, new short[]
            {
                74
            }
        };
        groupsZeroed = new short[][]
        {
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            }
        };
        groupsEmpty = new short[][]
        {
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
            new short[]
            {
                0
            },
        };
        completionPercent = 0;
        itemsOwned = 0;
        itemCounts = new int[6];
        sessionCount = 0;
        sessionFlag = 0;
        tabItems = new byte[][]
        {
            new byte[]
            {
                0, 1, 2, 3
            }, new byte[]
            {
                4, 5, 6, 7
            }, new byte[]
            {
                8, 9, 10, 11, 12
            }
        };
        itemTextIds = new short[]
        {
            55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68
        };
        pageCount = (byte) tabItems.length;
        itemPrices = new int[]
        {
            1000, 2000, 3000, 5000
        };
        itemNames = new String[4];
        headerIds = new short[][]
        {
            new short[]
            {
                155
            },
            new short[]
            {
                156
            },
            new short[]
            {
                157
            },
            new short[]
            {
                158
            },
            new short[]
            {
                159
            },
            new short[]
            {
                160
            },
            new short[]
            {
                161
            }
        };
        extraUnlocked = 0;
        // -1 means the item is not offered yet
        itemStates = new byte[]
        {
            0, 0, 0, -1, 0, -1, -1, -1
        };
        // Counts down from the last cost index: with eight costs this gives 7, 6, 5 and finally
        // popupSlots = 4.
        lastItem = (byte) (upgradeCosts.length - 1);
        lastItemPrev = (byte) (lastItem - 1);
        lastItemPrev2 = (byte) (lastItemPrev - 1);
        popupSlots = (byte) (lastItemPrev2 - 1);
        lineIndex = 0;
        // No beam is shown until initBoard starts the animation.
        shakeStage = -1;
        // Eight effect slots, all inactive at start.
        effectData = new int[8][5];
        effectActive = new boolean[8];
    }

    /**
     * Prepares the screen for the state being entered; MainCanvas.requestState leads here.
     * Entering 51 does the heavy work: it stores level results, may start a raid, resets for a new
     * game, loads sprites and sound, and then requests 52 or 57. The other cases reset their slide
     * and scroll values, build their lists, and select the tutorial page if one is due.
     */
    public static void changeState(int state)
    {
        // Restarts the overlay pop-in scale for the new screen.
        fadeValue = 0;
        fadeState = 0;
        ScreenController.sceneReady = false;
        switch (state)
        {
            // Hub setup. Whatever path it takes, it ends by requesting the raid screen or the hub.
            case 51:
                // Coming back from a level: frees sprite memory, records the stage reached in that
                // world and saves.
                if (MainCanvas.previousState > 101)
                {
                    Sprite.releaseAll();

                    GameScreen.display = null;
                    GameScreen.backSprite = null;
                    System.gc();
                    ScreenController.lastTotalMillis = 0L;
                    ScreenController.elapsedPlain = 0;
                    // The last slot of ScreenController's table gets the stage variant just
                    // played, and the frame indices move to that slot.
                    ScreenController.indexTable[ScreenController.indexTable.length - 1] = GameScreen.stageVariant;
                    ScreenController.frameIndex = menuIndex;
                    ScreenController.prevFrameIndex = ScreenController.indexTable.length - 1;
                    // A level started from the world shop (lastScore 1) leaves its stage as the
                    // world's stage in progress.
                    if (GameScreen.lastScore == 1)
                    {
                        itemUpgrade[GameScreen.worldIndex - 1] = (byte) GameScreen.levelIndex;
                        // Leaving from state 115 with chooseIndex 3 clears the stage in progress.
                        // Doing that in world 4 while it is at level 4 sets finishFlag.
                        if (MainCanvas.previousState == 115 && GameScreen.chooseIndex == 3)
                        {
                            itemUpgrade[GameScreen.worldIndex - 1] = -1;
                            if (GameScreen.worldIndex == 4 && itemLevel[GameScreen.worldIndex - 1] == 4)
                            {
                                finishFlag = true;
                            }
                        }
                    }
                    EventLog.save("MGCCPLY", 0);
                }

                // First entry from a state below 51: all slots are cleared before pre-filling.
                if (MainCanvas.previousState < 51)
                {
                    for (int i = 0; i < 8; i++)
                    {
                        effectActive[i] = false;
                    }
                    // Pre-fill the sky as if effects had been drifting for a while
                    for (int i = 0; i < 320; i += 4)
                    {
                        int roll;
                        if ((roll = MainCanvas.randomInt(15)) == 0)
                        {
                            spawnEffect(320 - i << 8, MainCanvas.randomRange(90, 210) - (i >> 1) << 8, -320, 36, 0);
                        }
                        else if (roll < 4)
                        {
                            spawnEffect(320 - i << 8, MainCanvas.randomRange(-160, 120) - (i >> 1) << 8, -160, 37, 0);
                        }
                    }
                }
                // Clears overlay and text state left by the previous screen.
                menuOpen = false;
                scrollOffset = 0;
                // A new game keeps the 90-frame slide. A returning player gets 30 frames unless a
                // tutorial page is still unread.
                slideTimer = 90;
                inMenuFlag = MainCanvas.previousState == 16;
                // Returning player, not a new game.
                if (!inMenuFlag)
                {
                    slideTimer = 30;

                    // Rolls a raid on about one in three entries by frame count. It needs more
                    // than 100 money and no finish page, no raid just played and no raid already
                    // active.
                    if (!raidEnded && !finishFlag && !raidActive && MainCanvas.frameCount % 3 == 0 && money > 100)
                    {
                        raidPhase = 0;
                        idleTicks = 0;
                        SoundPlayer.stop();
                        raidDifficulty = MainCanvas.randomInt(3);
                        // Penalty is a random value from 100 up to half the money divided by (3 -
                        // difficulty), with a floor of 100. For example, with 1200 money and
                        // difficulty 1 the upper end is 600 / 2 = 300.
                        raidPenalty = MainCanvas.randomRange(100,
                                Math.max(100, (money >> 1) / (3 - raidDifficulty)));
                        raidCost = 0;
                        raidTarget = MainCanvas.randomInt(8);
                        raidDamage = GameScreen.damageTable[0][raidTarget] + 1 - raidDifficulty;
                        raidBonus = raidPenalty << 1;
                        // Picks a raid overlay frame from 1 to 4, redrawn until it differs from
                        // selectedState + 1.
                        fadeFrame = (byte) (MainCanvas.randomInt(4) + 1);
                        while (fadeFrame == selectedState + 1)
                        {
                            fadeFrame = (byte) (MainCanvas.randomInt(4) + 1);
                        }
                        raidStep = MainCanvas.randomInt(3);
                        raidActive = true;
                    }
                    // The skip caused by a finished raid lasts a single entry.
                    raidEnded = false;
                    introActive = false;
                    // The first hub tutorial page is treated as read once the player comes back.
                    if (itemEnabled[4])
                    {
                        itemEnabled[4] = false;
                    }
                    introIndex = 4;
                    // If any tutorial page is still unread, the overlay stays active and gets the
                    // full 90-frame slide.
                    for (int i = 0; i < itemEnabled.length; i++)
                    {
                        if (itemEnabled[i])
                        {
                            slideTimer = 90;
                            introActive = true;
                            break;
                        }
                    }
                }
                else
                {
                    // New game, so all the values are reverted
                    selectedIndex = 2;
                    panelWidth = 160;
                    panelHeight = 120;

                    lastTotalMillis = 0L;
                    maxedCount = 0;
                    itemLevel[0] = 0;
                    for (int i = 1; i < 4; i++)
                    {
                        itemLevel[i] = -1;
                    }
                    for (int i = 0; i < itemCounts.length; i++)
                    {
                        itemCounts[i] = 0;
                    }
                    for (int i = 0; i < itemUpgrade.length; i++)
                    {
                        itemUpgrade[i] = -1;
                    }
                    totalPlayMillis = 0L;
                    introActive = true;
                    fadeFrame = 0;

                    for (int i = 0; i < itemEnabled.length; i++)
                    {
                        itemEnabled[i] = true;
                    }
                    // A new array replaces the one that shop rows were built from; itemRows holds
                    // copies of the values, so it is rebuilt by updateBoard before use.
                    itemStates = new byte[8];
                    itemStates[0] = 0;
                    itemStates[1] = 0;
                    itemStates[2] = 0;
                    itemStates[3] = -1;
                    itemStates[4] = 0;
                    itemStates[5] = -1;
                    itemStates[6] = -1;
                    itemStates[7] = -1;
                    inMenuFlag = false;

                }

                // Gives full progress: every world but the last at level 4, the last at level 1
                // with stage 0 in progress, and all level-picker rows selectable.
                if (ScreenController.sceneReady)
                {
                    for (int i = 0; i < itemLevel.length - 1; i++)
                    {
                        itemLevel[i] = 4;
                    }
                    itemLevel[itemLevel.length - 1] = 1;
                    itemUpgrade[itemUpgrade.length - 1] = 0;
                    for (int i = 0; i < menuCodes.length; i++)
                    {
                        for (int j = 0; j < menuCodes[i].length; j++)
                        {
                            menuCodes[i][j] = 0;
                        }
                    }
                }
                // Counts open worlds and worlds at level 4 from the four itemLevel entries.
                filledCount = 0;
                maxedCount = 0;
                for (int i = 0; i < 4; i++)
                {
                    if (itemLevel[i] >= 0)
                    {
                        filledCount++;
                    }
                    if (itemLevel[i] == 4)
                    {
                        maxedCount++;
                    }
                }
                // Queues the sprites the hub screens draw, then loads them in one call. Sprite 72
                // is queued only when an overlay that uses paintEffects will be shown.
                ImageBank.clearQueue();
                ImageBank.queue(1);
                ImageBank.queue(44);
                ImageBank.queue(47);
                ImageBank.queue(48);
                ImageBank.queue(49);
                ImageBank.queue(65 + selectedState);
                ImageBank.queue(71);
                ImageBank.queue(2);
                if (raidActive || introActive || finishFlag)
                {
                    ImageBank.queue(72);
                }
                ImageBank.queue(46);
                ImageBank.queue(45);

                ImageBank.loadQueued(true);
                // Sound clips are prepared only when sound is on.
                if (SoundPlayer.soundEnabled)
                {
                    SoundPlayer.prepare();
                    SoundPlayer.preload((byte) 0);
                    SoundPlayer.preload((byte) 1);
                    SoundPlayer.preload((byte) 2);
                    SoundPlayer.preload((byte) 6);
                    SoundPlayer.preload((byte) 8);
                }

                // During a raid the hub music is left off so the alarm can play.
                if (!raidActive)
                {
                    SoundPlayer.stop();
                    SoundPlayer.playWith((byte) 1, true, 0);
                }

                // The play clock starts once per run, so returns from a level keep counting from
                // the same start.
                if (MainCanvas.previousState < 51)
                {
                    startTimeMillis = System.currentTimeMillis();
                }

                // Money is set to 32767 together with the full-progress branch above.
                if (ScreenController.sceneReady)
                {
                    money = 32767;
                }
                // A rolled raid goes to the raid screen instead of the hub.
                MainCanvas.requestState(raidActive ? 57 : 52);
                return;
            // Hub: picks the hub tutorial page. Page 4 is the default, page 5 applies once pages 0
            // to 4 are read, and page 6 is used after a world-4 finish, which also marks pages 4
            // and 5 read.
            case 52:
                scrollOffset = 0;
                lineIndex = 0;
                introIndex = 4;
                slideTimer = 90;
                if ((!itemEnabled[4]) && (!itemEnabled[0]) && (!itemEnabled[1]) && (!itemEnabled[2])
                        && (!itemEnabled[3]))
                {
                    introIndex = 5;
                }

                if (finishFlag)
                {
                    itemEnabled[4] = false;
                    itemEnabled[5] = false;
                    introIndex = 6;
                    finishFlag = false;
                    return;
                }
                break;
            // Stats card: builds the completion percentage from three parts and measures the
            // profile text.
            case 53:
                selectedPage = 0;
                completionPercent = 0;
                int levelSum = 0;
                for (int i = 0; i < 4; i++)
                {
                    if (itemLevel[i] > 0)
                    {
                        levelSum += itemLevel[i];
                    }
                }
                // World part: reached levels times 60 / 12. For example, levels {4, 2, 0, -1} add
                // to 6 and give 30.
                completionPercent += levelSum * 60 / 12;
                int levelItemsCount;
                levelItemsCount = 0;
                for (int i = 0; i < 3; i++)
                {
                    // Counts the last three itemStates entries (items 5, 6 and 7) that are 1.
                    if (itemStates[itemStates.length - 3 + i] == 1)
                    {
                        levelItemsCount++;
                    }
                }
                // Item part: 20 / 3 per owned item, so all three owned add 20.
                completionPercent += levelItemsCount * 20 / 3;
                itemsOwned = 0;
                for (int i = 0; i < 21; i++)
                {
                    if (ScreenController.unlocked[i])
                    {
                        itemsOwned++;
                    }
                }
                // Part from the 21 ScreenController.unlocked flags: 20 * count / 21. For example,
                // 7 flags add 6. The total is capped at 100.
                if ((completionPercent += 20 * itemsOwned / 21) > 100)
                {
                    completionPercent = 100;
                }
                // Both profile lines are aligned on the wider line's width.
                textOffset = Math.max(Measurer.measure(0, ScreenController.playerName),
                        Measurer.measure(0, MainCanvas.strings[2] + " " + ScreenController.menuSubtitles[selectedState]));
                textLineHeight = (ImageBank.sprites[65 + selectedState].getHeight() - 15) / 4;
                slideTimer = 90;
                panOffset = 0;
                scrollOffset = 0;
                lineIndex = 0;
                if (introActive)
                {
                    introIndex = 0;
                    return;
                }
                break;
            // World shop: builds display names and picks the starting row.
            case 54:
                busy = false;
                for (int i = 0; i < 4; i++)
                {
                    if (itemLevel[i] == -1)
                    {
                        // Hide the name of a locked world behind question marks
                        itemNames[i] = "";
                        // Each character except a space is replaced with "?", so a locked name
                        // keeps its length and word breaks.
                        for (int j = 0; j < MainCanvas.strings[29 + i].length(); j++)
                        {
                            itemNames[i] +=
                                    (MainCanvas.strings[29 + i].charAt(j) == ' ' ? " " : "?");
                        }
                    }
                    else
                    {
                        itemNames[i] = MainCanvas.strings[29 + i];
                    }
                }
                int max;
                // The starting row is the first world at level 0, or 0 if there is none, raised to
                // lastPicked if that is later. For example, levels {4, 0, -1, -1} with lastPicked
                // 0 start on row 1.
                max = 0;
                for (int i = 0; i < 4; i++)
                {
                    if (itemLevel[i] == 0)
                    {
                        max = i;
                        break;
                    }
                }
                if (lastPicked > max)
                {
                    max = lastPicked;
                }
                lastPicked = max;
                // Four rows, 36 pixels apart, centred on the screen.
                LayoutPainter.layout(MainCanvas.strings, groupsZeroed, null, (short) -1, (short) 160, (short) 120,
                        max, 4, 3, 0, 1, 280, 36);
                slideTimer = 90;
                panOffset = 0;
                scrollOffset = 0;
                lineIndex = 0;
                if (introActive)
                {
                    introIndex = 1;
                    return;
                }
                break;
            // Item shop: updateBoard reveals items and builds the rows.
            case 55:
                busy = false;
                updateBoard();
                slideTimer = 90;
                panOffset = 0;
                scrollOffset = 0;
                lineIndex = 0;
                if (introActive)
                {
                    introIndex = 3;
                    return;
                }
                break;
            // Level picker: row 0 is always selectable. Each world row is selectable only once
            // that world is at level 4; otherwise its name is masked and a lock cell is drawn.
            case 56:

                menuCodes[0][0] = 0;
                menuTexts[0][0] = MainCanvas.strings[28];
                for (int i = 0; i < 4; i++)
                {
                    if (itemLevel[i] < 4)
                    {
                        menuCodes[0][i + 1] = -1;
                        menuTexts[0][i + 1] = "";
                        for (int j = 0; j < MainCanvas.strings[29 + i].length(); j++)
                        {
                            menuTexts[0][i + 1] +=
                                    (MainCanvas.strings[29 + i].charAt(j) == ' ' ? " " : "?");
                        }
                    }
                    else
                    {
                        menuCodes[0][i + 1] = 0;
                        menuTexts[0][i + 1] = MainCanvas.strings[29 + i];
                    }
                }
                menuLevel = 0;
                initMenu(0);

                slideTimer = 90;
                panOffset = 0;
                scrollOffset = 0;
                lineIndex = 0;
                if (introActive)
                {
                    introIndex = 2;
                    return;
                }
                break;
            case 58:
                // Help pager.
                ScreenController.resetPager();
                break;
            default:
                break;
        }
    }

    /**
     * Reveals shop items and rebuilds the item-shop rows. Item 3 appears once world 2 is past
     * level 0, and items 4 upward appear one per open world. Then each item that is not hidden
     * becomes a row, and the layout is redone with the cursor at row 0.
     */
    public static void updateBoard()
    {
        if ((itemLevel[2] > 0) && (itemStates[3] == -1))
        {
            itemStates[3] = 0;
        }
        for (int i = 0; i < 4; i++)
        {
            // For example, with filledCount 2, items 4 and 5 become 0 (for sale) if they were
            // hidden.
            if (i < filledCount && itemStates[i + 4] == -1)
            {
                itemStates[i + 4] = 0;
            }
        }
        int count = 0;
        for (int i = 0; i < 8; i++)
        {
            if (itemStates[i] != -1)
            {
                count++;
            }
        }
        int slot = 0;
        itemRows = new int[count][3];
        for (int i = 0; i < 8; i++)
        {
            if (itemStates[i] != -1)
            {
                itemRows[slot][0] = i;
                itemRows[slot][1] = upgradeCosts[i];
                itemRows[slot][2] = itemStates[i];
                slot++;
            }
        }
        // Spacing fits the rows into 180 pixels. For example, 5 rows give 180 / 6 = 30.
        rowHeight = 180 / (count + 1);
        LayoutPainter.layout(MainCanvas.strings, groupsEmpty, null, (short) -1, (short) 160, (short) 120,
                0, itemRows.length, 3, 0, 1, 280, rowHeight);
    }

    /**
     * Opens the screen for the highlighted building. It is used by both the key path and the
     * pointer-tap path of the hub.
     */
    private static void requestSelectedScreen()
    {
        if (selectedIndex == 1)
        {
            MainCanvas.requestState(54);
        }
        else if (selectedIndex == 0)
        {
            MainCanvas.requestState(53);
        }
        else if (selectedIndex == 3)
        {
            MainCanvas.requestState(55);
        }
        else
        {
            MainCanvas.requestState(56);
        }
    }

    /**
     * Per-frame logic. It first runs the current state's input, then updates the shared effects,
     * sway and beam animation, the timed spawns, the blink counter and, last, the tutorial box
     * input. The tutorial input may return early, so it has to stay at the end.
     */
    public static void updateState()
    {

        switch (MainCanvas.state)
        {
            // Hub. The options overlay takes input first; building selection runs only when the
            // current tutorial page has been read.
            case 52:
                animTick++;
                if (menuOpen)
                {
                    // The back key closes the options overlay without applying anything.
                    if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                    {
                        SoundPlayer.playEffect((byte) 2);
                        menuOpen = false;
                    }
                    else
                    {
                        LayoutPainter.update();
                        if (LayoutPainter.pressedA)
                        {
                            // Row 0 closes the overlay and row 1 opens the help pager.
                            if (LayoutPainter.cursor == 0)
                            {
                                menuOpen = false;
                            }
                            else if (LayoutPainter.cursor == 1)
                            {
                                MainCanvas.requestState(58);
                                menuOpen = false;
                            }
                            else if (LayoutPainter.cursor == itemCount - 1)
                            {
                                MainCanvas.requestState(5);
                                elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                                lastTotalMillis = totalPlayMillis + elapsedMillis;
                                totalPlayMillis += elapsedMillis;
                                EventLog.save("MGCCPLY", 0);
                            }
                            LayoutPainter.pressedA = false;
                        }
                        else if (LayoutPainter.pressedB)
                        {
                            if (LayoutPainter.cursor == 2)
                            {
                                SoundPlayer.soundEnabled = LayoutPainter.selections[2] == 0;
                                SoundPlayer.soundEnabled = LayoutPainter.selections[LayoutPainter.cursor] != 0;
                                // The sound row's selection is kept as the volume, and selection 0
                                // switches sound off.
                                SoundPlayer.soundVolume = LayoutPainter.selections[LayoutPainter.cursor];
                                SoundPlayer.stop();
                                if (SoundPlayer.soundEnabled)
                                {
                                    SoundPlayer.playWith((byte) 1, true, 250);
                                }
                            }
                            else if (MainCanvas.vibrateSupported && LayoutPainter.cursor == itemCount - 2)
                            {
                                // Selection 0 means vibration on, matching the value given to
                                // setSelection when the menu opens.
                                MainCanvas.vibrateEnabled = LayoutPainter.selections[itemCount - 2] == 0;
                                if (MainCanvas.vibrateEnabled)
                                {
                                    MainCanvas.vibrate2(150);
                                }
                            }
                        }
                    }
                }
                else if (!itemEnabled[introIndex])
                {
                    // Measures how long a tracked press has lasted, for the tap check below.
                    if (pendingMove)
                    {
                        moveCount++;
                    }
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true)
                            || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        SoundPlayer.playEffect((byte) 1);
                        requestSelectedScreen();
                    }
                    else if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1)
                            || pendingAction)
                    {
                        // Open the options menu
                        SoundPlayer.playEffect((byte) 2);
                        // Counts the rows first to size the arrays, then resets itemCount and uses
                        // it as the fill index. Without vibration the rows are 0, 1, 2 and quit;
                        // with it they are 0, 1, 2, vibration and quit.
                        itemCount = 3;
                        itemCount = (byte) (3 + 1);
                        if (MainCanvas.vibrateSupported)
                        {
                            itemCount++;
                        }
                        short groups[][] = new short[itemCount][];
                        short[] itemInfos = new short[itemCount];
                        itemCount = 0;
                        groups[itemCount] = groupsRight[0];
                        itemInfos[itemCount] = itemIcons[0];
                        itemCount++;
                        groups[itemCount] = groupsRight[1];
                        itemInfos[itemCount] = itemIcons[1];
                        itemCount++;
                        groups[itemCount] = groupsRight[2];
                        itemInfos[itemCount] = itemIcons[2];
                        itemCount++;
                        if (MainCanvas.vibrateSupported)
                        {
                            groups[itemCount] = groupsRight[3];
                            itemInfos[itemCount] = itemIcons[3];
                            itemCount++;
                        }
                        groups[itemCount] = groupsRight[4];
                        itemInfos[itemCount] = itemIcons[4];
                        itemCount++;

                        // Spacing is 36 with four rows and 30 with five.
                        int rowH = (180 / (itemCount + 1));
                        LayoutPainter.layout(MainCanvas.strings, groups, itemInfos, (short) -1,
                                (short) 160, (short) 120, 0, itemCount, 3, 0, 0, 280, rowH);
                        // Row 2's shown value starts from the current sound volume.
                        LayoutPainter.setSelection(2, SoundPlayer.soundVolume);
                        if (MainCanvas.vibrateSupported)
                        {
                            LayoutPainter.setSelection(itemCount - 2, MainCanvas.vibrateEnabled ? 0 : 1);
                        }
                        pendingAction = false;
                        panOffset = 0;
                        menuOpen = true;
                    }
                    else if (!moved
                            && (MainCanvas.pointerX[0] >= MainCanvas.buttonWidth
                            || MainCanvas.pointerY[0] <= 240 - MainCanvas.buttonHeight
                            || MainCanvas.pointerStartX[0] >= MainCanvas.buttonWidth
                            || MainCanvas.pointerStartY[0] <= 240 - MainCanvas.buttonHeight)
                            && (MainCanvas.pointerX[0] <= 320 - MainCanvas.buttonWidth
                            || MainCanvas.pointerY[0] <= 240 - MainCanvas.buttonHeight
                            || MainCanvas.pointerStartX[0] <= 320 - MainCanvas.buttonWidth
                            || MainCanvas.pointerStartY[0] <= 240 - MainCanvas.buttonHeight))
                    {
                        // Pointer is away from the soft keys: pick the building under it
                        if (MainCanvas.isPointerInRect(boardX - ImageBank.frames[14][5],
                                boardY - ImageBank.frames[14][6],
                                boardX - ImageBank.frames[14][5] + ImageBank.frames[14][3],
                                boardY - ImageBank.frames[14][6] + ImageBank.frames[14][4], false, true))
                        {
                            if (!pendingMove)
                            {
                                moveStart = 3;
                                moveTarget = 3;
                                pendingMove = true;
                            }
                            if (lastMoveIndex != 3)
                            {
                                lastMoveIndex = 3;
                                moveTarget = 3;
                            }
                            selectedIndex = 3;
                        }
                        else if (MainCanvas.isPointerInRect(boardX - ImageBank.frames[13][5],
                                boardY - ImageBank.frames[13][6],
                                boardX - ImageBank.frames[13][5] + ImageBank.frames[13][3],
                                boardY - ImageBank.frames[13][6] + ImageBank.frames[13][4], false, true))
                        {
                            if (!pendingMove)
                            {
                                moveStart = 2;
                                moveTarget = 2;
                                pendingMove = true;
                            }
                            if (lastMoveIndex != 2)
                            {
                                lastMoveIndex = 2;
                                moveTarget = 2;
                            }
                            selectedIndex = 2;
                        }
                        else if (MainCanvas.isPointerInRect(boardX - ImageBank.frames[10][5],
                                boardY - ImageBank.frames[10][6],
                                boardX - ImageBank.frames[10][5] + ImageBank.frames[10][3],
                                boardY - ImageBank.frames[10][6] + ImageBank.frames[10][4], false, true))
                        {
                            if (!pendingMove)
                            {
                                moveStart = 0;
                                moveTarget = 0;
                                pendingMove = true;
                            }
                            if (lastMoveIndex != 0)
                            {
                                lastMoveIndex = 0;
                                moveTarget = 0;
                            }
                            selectedIndex = 0;
                        }
                        else if (MainCanvas.isPointerInRect(boardX - ImageBank.frames[11][5],
                                boardY - ImageBank.frames[11][6],
                                boardX - ImageBank.frames[12][5] + ImageBank.frames[12][3],
                                boardY - ImageBank.frames[12][6] + ImageBank.frames[12][4], false, true))
                        {
                            if (!pendingMove)
                            {
                                moveStart = 1;
                                moveTarget = 1;
                                pendingMove = true;
                            }
                            if (lastMoveIndex != 1)
                            {
                                lastMoveIndex = 1;
                                moveTarget = 1;
                            }
                            selectedIndex = 1;
                        }
                    }
                    // On release the press ends. A tap that opened nothing still resets the
                    // counters.
                    if (!MainCanvas.isPointerDown(false, true) && pendingMove)
                    {
                        // A short tap without sliding to another building opens it
                        if ((moveStart == moveTarget) && moveCount < MainCanvas.frameRate)
                        {
                            requestSelectedScreen();
                        }
                        pendingMove = false;
                        moveCount = 0;
                    }

                    // Moves the selection back one, wrapping: (index + 3) % 4 takes 0 to 3.
                    if (MainCanvas.takeKeyBit((byte) 18, true) || MainCanvas.takeKeyBit((byte) 1, true)
                            || MainCanvas.takeKeyBit((byte) 16, true) || MainCanvas.takeKeyBit((byte) 3, true))
                    {
                        selectedIndex = (byte) ((selectedIndex + 4 - 1) % 4);
                        animTick = 0;
                    }
                    else if (MainCanvas.takeKeyBit((byte) 12, true) || MainCanvas.takeKeyBit((byte) 0, true)
                            || MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.takeKeyBit((byte) 2, true))
                    {
                        // Moves the selection forward one, wrapping 3 to 0.
                        selectedIndex = (byte) ((selectedIndex + 1) % 4);
                        animTick = 0;
                    }
                }

                ScreenController.tick();
                break;
            // Stats card. Input runs only after its tutorial page is read.
            case 53:
                if (!itemEnabled[introIndex])
                {
                    // A touch in the top 120 pixels picks a tab by column: x / 106, capped at the
                    // last tab. For example, x = 250 gives tab 2.
                    if (MainCanvas.isPointerInRect(0, 0, 320, 120, false, true))
                    {
                        selectedPage = Math.min(MainCanvas.pointerX[0] / 106, pageCount - 1);
                    }

                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true)
                            || MainCanvas.takeKeyBit((byte) 3, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.isSoftKeyTapped(0))
                    {
                        SoundPlayer.playEffect((byte) 1);
                        // Steps to the next tab, wrapping from the last to the first.
                        selectedPage = (selectedPage + 1 + pageCount) % pageCount;
                    }
                    else if (MainCanvas.takeKeyBit((byte) 2, true))
                    {
                        SoundPlayer.playEffect((byte) 1);
                        selectedPage = (selectedPage - 1 + pageCount) % pageCount;
                    }
                    else if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                    {
                        SoundPlayer.playEffect((byte) 2);
                        MainCanvas.requestState(52);
                        // Leaving also marks the current tutorial page read; that is the page the
                        // stats card uses.
                        itemEnabled[introIndex] = false;
                    }
                }
                ScreenController.tick();
                break;
            // World shop. It has two modes: the list while busy is false and the detail panel
            // while busy is true. Each waits for the slide-in to finish.
            case 54:
                if (!itemEnabled[introIndex])
                {
                    if (!busy && slideTimer <= 0)
                    {
                        boolean changeState = false;
                        // Slides the list back in. From -320 it moves to -159, -79, -39 and so on,
                        // and the + 1 lands it exactly on 0.
                        if (panOffset < 0)
                        {
                            panOffset += (-panOffset >> 1) + 1;
                        }
                        if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                        {
                            SoundPlayer.playEffect((byte) 2);
                            MainCanvas.requestState(52);
                            itemEnabled[introIndex] = false;
                        }
                        else
                        {
                            LayoutPainter.update();
                            if (LayoutPainter.selectPressed)
                            {
                                // Highlighting a row also records it for the list highlight and
                                // the next opening.
                                lastPicked = LayoutPainter.cursor;
                            }
                            if (LayoutPainter.pressedA)
                            {
                                LayoutPainter.pressedA = false;
                                changeState = true;
                            }
                        }
                        // Opens the detail panel for the chosen world and picks its message. A
                        // locked world gets string 72 and a world with a stage in progress gets
                        // string 177 plus the stage number. Otherwise a world at level 0 gets the
                        // price text if money covers the price and string 69 if not, and any other
                        // world gets string 71.
                        if (changeState)
                        {
                            GameScreen.worldIndex = LayoutPainter.cursor + 1;
                            GameScreen.levelIndex = itemUpgrade[GameScreen.worldIndex - 1];
                            lastPicked = LayoutPainter.cursor;
                            busy = true;
                            if (itemLevel[lastPicked] == -1)
                            {
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[72]
                                };
                            }
                            else if (itemUpgrade[lastPicked] >= 0)
                            {
                                String dash = "-";
                                // Dashes around the stage text are dropped when the string's first
                                // character is above the Latin-1 range.
                                if (MainCanvas.strings[101].charAt(0) > '\u00ff')
                                {
                                    dash = "";
                                }
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[177],
                                        dash + MainCanvas.strings[101] + " " + (itemUpgrade[lastPicked] + 1) + dash
                                };
                            }
                            else if (money >= itemPrices[lastPicked]
                                    && itemLevel[lastPicked] == 0)
                            {
                                // The price replaces the X in the text
                                int temp = MainCanvas.strings[70].indexOf("X");
                                String string2 = MainCanvas.strings[70].substring(0, temp);
                                String string3 =
                                        MainCanvas.strings[70].substring(temp + 1,
                                                MainCanvas.strings[70].length());
                                messageLines = new String[]
                                {
                                        string2 + itemPrices[lastPicked] + "$" + string3
                                };
                            }
                            else if (money < itemPrices[lastPicked]
                                    && itemLevel[lastPicked] == 0)
                            {
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[69]
                                };
                            }
                            else
                            {
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[71]
                                };
                            }
                            Measurer.wrap(messageLines, 260, 0);
                            // Puts the two choice rows just below the wrapped message. With a
                            // height of 20 and 2 wrapped lines, popupY = 165 - 20 + 10 = 155.
                            popupHeight = (short) Measurer.fontHeights[MainCanvas.languageSlots ? 1 : 0];
                            popupY = (short) (165 - popupHeight
                                    + (((Measurer.lineCount - 1) * popupHeight) >> 1));
                            popupRow = 0;
                            // Two choice rows at popupY. A world with a stage in progress uses the
                            // groupsLeft labels and any other world uses groupsCenter.
                            LayoutPainter.layout(
                                    MainCanvas.strings, itemUpgrade[lastPicked] >= 0 ? groupsLeft : groupsCenter, null,
                                    (short) -1, (short) 160, popupY, popupRow, 2, 3, 0, 1, 280, popupHeight);
                        }
                    }
                    else if (busy && slideTimer <= 0)
                    {
                        boolean changeState = false;
                        boolean goBack = false;
                        boolean buying = false;
                        if (panOffset > -320)
                        {
                            panOffset -= ((320 + panOffset) >> 1) + 1;
                        }
                        if (MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.takeKeyBit((byte) 2, true)
                                || MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                        {
                            SoundPlayer.playEffect((byte) 2);
                            goBack = true;
                        }
                        else if (itemLevel[lastPicked] == 0 && money >= itemPrices[lastPicked]
                                || itemLevel[lastPicked] == 0 && itemUpgrade[lastPicked] >= 0
                                || itemLevel[lastPicked] > 0)
                        {
                            LayoutPainter.update();
                            if (LayoutPainter.selectPressed)
                            {
                                popupRow = LayoutPainter.cursor;
                            }
                            if (LayoutPainter.pressedA)
                            {
                                // With a stage in progress, choice 1 restarts the world from stage
                                // 0 with touched flags cleared and new tiles. Both choices then
                                // start the level at the stored stage.
                                if (itemUpgrade[lastPicked] >= 0)
                                {
                                    if (LayoutPainter.cursor == 1)
                                    {
                                        itemUpgrade[lastPicked] = 0;
                                        GameScreen.clearTouchedFlags();
                                        GameScreen.fillRandomTiles();
                                    }
                                    GameScreen.levelIndex = itemUpgrade[lastPicked];
                                    changeState = true;
                                }
                                else if (LayoutPainter.cursor == 0)
                                {
                                    changeState = true;
                                    buying = true;
                                    itemUpgrade[lastPicked] = 0;
                                    GameScreen.clearTouchedFlags();
                                    GameScreen.fillRandomTiles();
                                }
                                else
                                {
                                    goBack = true;
                                }
                                LayoutPainter.pressedA = false;
                            }
                        }
                        if (changeState)
                        {
                            // The price is deducted and saved only when buying a level-0 world the
                            // player can afford.
                            if (buying && itemLevel[lastPicked] == 0 && money >= itemPrices[lastPicked])
                            {
                                money -= itemPrices[lastPicked];
                                EventLog.save("MGCCPLY", 0);
                                GameScreen.lastScore = 1;
                                MainCanvas.requestState(101);
                            }
                            // Every world that is not locked then saves and starts gameplay (state
                            // 101) with lastScore 1, so the result is stored as that world's
                            // stage.
                            if (itemLevel[lastPicked] != -1)
                            {
                                EventLog.save("MGCCPLY", 0);
                                GameScreen.lastScore = 1;
                                MainCanvas.requestState(101);
                            }
                        }
                        // Returning to the list re-lays the four rows with the cursor on the
                        // chosen world.
                        if (goBack)
                        {
                            busy = false;
                            LayoutPainter.layout(MainCanvas.strings, groupsZeroed, null, (short) -1,
                                    (short) 160, (short) 120, lastPicked, 4, 3, 0, 1, 280, 36);
                        }
                    }
                }
                ScreenController.tick();
                break;
            // Item shop, with the same list and detail modes as the world shop.
            case 55:
                if (!itemEnabled[introIndex])
                {
                    if (!busy && slideTimer <= 0)
                    {
                        boolean changeState = false;
                        if (panOffset < 0)
                        {
                            // Eases the list back in, as in the world shop.
                            panOffset += ((-panOffset / 2) + 1);
                        }
                        if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.takeKeyBit((byte) 14, true)
                                || MainCanvas.takeKeyBit((byte) 2, true) || MainCanvas.isSoftKeyTapped(1))
                        {
                            SoundPlayer.playEffect((byte) 2);
                            MainCanvas.requestState(52);
                        }
                        else
                        {
                            LayoutPainter.update();
                            if (LayoutPainter.selectPressed)
                            {
                                selectedItem = LayoutPainter.cursor;
                            }
                            if (LayoutPainter.pressedA)
                            {
                                changeState = true;
                                LayoutPainter.pressedA = false;
                            }
                        }
                        if (changeState)
                        {
                            busy = true;
                            // An item for sale gets three lines: its description (string 87 + item
                            // index), string 0, and either the price text or string 99 when money
                            // is short. An owned item gets string 100.
                            if (itemRows[selectedItem][2] == 0)
                            {
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[87 + itemRows[selectedItem][0]],
                                        MainCanvas.strings[0], null
                                };
                                if (money >= itemRows[selectedItem][1])
                                {
                                    // The price replaces the X in the text
                                    int temp = MainCanvas.strings[98].indexOf("X");
                                    String string2 = MainCanvas.strings[98].substring(0, temp);
                                    String string3 =
                                            MainCanvas.strings[98].substring(temp + 1,
                                                    MainCanvas.strings[98].length());
                                    messageLines[2] =
                                            string2 + itemRows[selectedItem][1] + "$" + string3;
                                }
                                else
                                {
                                    messageLines[2] = MainCanvas.strings[99];
                                }
                            }
                            else
                            {
                                messageLines = new String[]
                                {
                                        MainCanvas.strings[100]
                                };
                            }
                            Measurer.wrap(messageLines, 260, 0);
                            // As in the world shop, the two choice rows sit just below the wrapped
                            // message, one font height apart.
                            popupWidth = (short) Measurer.fontHeights[MainCanvas.languageSlots ? 1 : 0];
                            popupX = (short) (165 - popupWidth
                                    + (((Measurer.lineCount - 1) * popupWidth) >> 1));
                            popupPick = 0;
                            LayoutPainter.layout(MainCanvas.strings, groupsCenter, null, (short) -1, (short) 160,
                                    (short) (popupX + (popupWidth >> 1)), 0, groupsCenter.length, 3,
                                    0, 1, 280, popupWidth);
                        }
                    }
                    else if (busy && slideTimer <= 0)
                    {
                        boolean changeState = false;
                        boolean goBack = false;
                        if (panOffset > -320)
                        {
                            // Slides the detail panel in toward -320, in the same steps as the
                            // world shop.
                            panOffset -= ((320 + panOffset) / 2) + 1;
                        }
                        if (MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.takeKeyBit((byte) 2, true)
                                || MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                        {
                            SoundPlayer.playEffect((byte) 2);
                            goBack = true;
                        }
                        else if (itemRows[selectedItem][2] == 0 && money >= itemRows[selectedItem][1])
                        {
                            LayoutPainter.update();
                            if (LayoutPainter.selectPressed)
                            {
                                popupPick = LayoutPainter.cursor;
                            }
                            if (LayoutPainter.pressedA)
                            {
                                // Choice 0 goes back and choice 1 buys.
                                goBack = LayoutPainter.cursor == 0;
                                changeState = LayoutPainter.cursor == 1;
                                LayoutPainter.pressedA = false;
                            }
                        }
                        // Re-checks price and state before charging, then marks the item owned
                        // both in itemStates and in the displayed row, and saves. Buying item 5,
                        // for example, sets extraUnlocked to 2.
                        if (changeState && LayoutPainter.cursor == 1 && itemRows[selectedItem][2] == 0
                                && money >= itemRows[selectedItem][1])
                        {
                            money -= itemRows[selectedItem][1];
                            itemStates[itemRows[selectedItem][0]] = 1;
                            itemRows[selectedItem][2] = 1;
                            if (itemRows[selectedItem][0] >= 4)
                            {
                                extraUnlocked = itemRows[selectedItem][0] - 4 + 1;
                            }
                            EventLog.save("MGCCPLY", 0);
                            goBack = true;
                        }
                        if (goBack)
                        {
                            busy = false;
                            // Rebuilding the rows after every return lets newly revealed items
                            // appear and puts the cursor back on row 0.
                            updateBoard();
                        }
                    }
                }

                ScreenController.tick();
                break;
            // Level picker. Each frame eases panOffset one step toward 0, and keys and wheel input
            // are read only once it is exactly 0.
            case 56:
                if (!itemEnabled[introIndex] && slideTimer <= 0)
                {
                    boolean changeState = false;

                    if (panOffset < 0)
                    {
                        panOffset += ((-panOffset / 2) + 1);
                    }
                    else if (panOffset > 0)
                    {
                        panOffset -= ((panOffset >> 1) + 1);
                    }
                    else
                    {
                        if (MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.takeKeyBit((byte) 2, true)
                                || MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                        {
                            SoundPlayer.playEffect((byte) 2);
                            // Back from the top level returns to the hub. From the wheel it slides
                            // back to the world list, which starts at -320 and eases right.
                            if (menuLevel == 0)
                            {
                                MainCanvas.requestState(52);
                            }
                            else
                            {
                                panOffset = -320;
                                parentLevel = menuLevel;
                                initMenu(--menuLevel);
                            }
                        }
                        else if (menuLevel == 0)
                        {
                            LayoutPainter.update();
                            if (LayoutPainter.selectPressed)
                            {
                                menuPicks[menuLevel] = LayoutPainter.cursor;
                            }
                            if (LayoutPainter.pressedA)
                            {
                                changeState = true;
                                LayoutPainter.pressedA = false;
                            }
                        }
                        else if (menuLevel == 1)
                        {
                            wheel.update();
                            menuPicks[menuLevel] = wheel.selected;
                            if (wheel.stopped)
                            {
                                changeState = true;
                                wheel.stopped = false;
                            }
                        }
                        if (changeState)
                        {
                            // A selectable row on the world list sets the world, zero-based from
                            // this row, and slides the wheel in from the right (+320).
                            if (menuLevel <= 0)
                            {
                                if ((menuCodes[menuLevel][LayoutPainter.cursor] == 0))
                                {
                                    panOffset = 320;
                                    parentLevel = menuLevel;
                                    if (menuLevel == 0)
                                    {
                                        GameScreen.worldIndex = LayoutPainter.cursor;
                                    }
                                    menuLevel++;
                                    LayoutPainter.cursor = 0;
                                    initMenu(menuLevel);
                                }
                            }
                            else
                            {
                                GameScreen.levelIndex = menuPicks[menuLevel];
                                LayoutPainter.cursor = 0;
                                GameScreen.lastScore = 0;
                                MainCanvas.requestState(101);
                            }
                        }
                    }
                }
                ScreenController.tick();
                break;
            // Raid screen, driven by raidPhase.
            case 57:
                idleTicks++;
                if (raidPhase == 0)
                {
                    // Alarm sound and vibration every three seconds until the player reacts
                    if ((MainCanvas.nowTime - lastPopupMillis) > 3000L)
                    {
                        SoundPlayer.stop();
                        SoundPlayer.playWith((byte) 3, false, 0);
                        MainCanvas.vibrate2(500);
                        lastPopupMillis = MainCanvas.nowTime;
                    }
                    // Time-out or back dismisses the alarm and returns to the hub with music.
                    if (idleTicks > 6008 || MainCanvas.takeKeyBit((byte) 6, true)
                            || MainCanvas.isSoftKeyTapped(1))
                    {
                        raidActive = false;
                        SoundPlayer.stop();
                        SoundPlayer.playWith((byte) 1, true, 0);
                        MainCanvas.requestState(52);
                        raidActive = false;
                    }
                    // Accepting stops the alarm and opens the intro text with a new slide-in.
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        SoundPlayer.stop();
                        idleTicks = 0;
                        raidPhase = 1;
                        raidStep = MainCanvas.randomInt(3);
                        slideTimer = 90;
                        scrollOffset = 0;
                    }
                }
                else if (raidPhase == 1)
                {
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        // Each confirm press first ends the slide-in, then shows the whole text,
                        // and only then advances. Phases 1 and 3 to 6 use this same three-step
                        // pattern.
                        if (slideTimer > 0)
                        {
                            slideTimer = 0;
                        }
                        else if (scrollOffset < MainCanvas.strings[headerIds[raidStep][0]].length())
                        {
                            scrollOffset = MainCanvas.strings[headerIds[raidStep][0]].length();
                        }
                        else
                        {
                            SoundPlayer.playEffect((byte) 0);
                            raidPhase = 2;
                            raidStep = MainCanvas.randomInt(3);
                            scrollOffset = 0;
                            // Two choice rows at y 150 and 180, matching the highlight drawn at
                            // 135 + cursor * 30.
                            LayoutPainter.layout(MainCanvas.strings, ScreenController.menuSequence, null, (short) -1,
                                    (short) 160, (short) 150, 0, 2, 3, 0, 0, 280, 30);
                        }
                    }
                    // Back during the intro counts as declining.
                    if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                    {
                        SoundPlayer.playEffect((byte) 2);
                        raidPhase = 4;
                        raidStep = 4;
                        scrollOffset = 0;
                    }
                }
                else if (raidPhase == 2)
                {
                    boolean actionReached = false;
                    boolean cancel = false;
                    // Time-out, back or choice 0 declines; choice 1 accepts.
                    if (idleTicks > 6008 ||
                            MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                    {
                        cancel = true;
                    }
                    else
                    {
                        LayoutPainter.update();
                        if (LayoutPainter.pressedA)
                        {
                            if (LayoutPainter.cursor == 0)
                            {
                                cancel = true;
                            }
                            else if (LayoutPainter.cursor == 1)
                            {
                                actionReached = true;
                            }
                            LayoutPainter.pressedA = false;
                        }
                    }
                    if (actionReached)
                    {
                        SoundPlayer.playEffect((byte) 0);
                        raidPhase = 3;
                        raidStep = 3;
                        scrollOffset = 0;
                    }
                    if (cancel)
                    {
                        SoundPlayer.playEffect((byte) 2);
                        raidPhase = 4;
                        raidStep = 4;
                        scrollOffset = 0;
                    }
                }
                else if (raidPhase == 3)
                {
                    // Pay the penalty in steps of 50
                    if (raidPenalty > 0)
                    {
                        if (raidPenalty < 50)
                        {
                            money -= raidPenalty;
                            raidPenalty = 0;
                        }
                        else
                        {
                            raidPenalty -= 50;
                            money -= 50;
                        }
                    }
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        if (slideTimer > 0)
                        {
                            slideTimer = 0;
                        }
                        else if (scrollOffset < MainCanvas.strings[headerIds[raidStep][0]].length())
                        {
                            scrollOffset = MainCanvas.strings[headerIds[raidStep][0]].length();
                        }
                        else
                        {
                            SoundPlayer.playEffect((byte) 0);
                            // Anything still unpaid is taken at once. Then the raid level starts
                            // with world 0 and lastScore 2, and raidEnded blocks a new raid on the
                            // way back.
                            money -= raidPenalty;
                            EventLog.save("MGCCPLY", 0);
                            GameScreen.lastScore = 2;
                            GameScreen.worldIndex = 0;
                            GameScreen.levelIndex = raidTarget;
                            MainCanvas.requestState(101);
                            raidEnded = true;
                        }
                    }
                }
                else if (raidPhase == 4)
                {
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        if (slideTimer > 0)
                        {
                            slideTimer = 0;
                        }
                        else if (scrollOffset < MainCanvas.strings[headerIds[raidStep][0]].length())
                        {
                            scrollOffset = MainCanvas.strings[headerIds[raidStep][0]].length();
                        }
                        else
                        {
                            raidActive = false;
                            SoundPlayer.playEffect((byte) 0);
                            SoundPlayer.playWith((byte) 1, true, 0);
                            MainCanvas.requestState(52);
                        }
                    }
                }
                else if (raidPhase == 5)
                {
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        if (slideTimer > 0)
                        {
                            slideTimer = 0;
                        }
                        else if (scrollOffset < MainCanvas.strings[headerIds[raidStep][0]].length())
                        {
                            scrollOffset = MainCanvas.strings[headerIds[raidStep][0]].length();
                        }
                        else
                        {
                            money += raidBonus;
                            raidBonus = 0;
                            raidActive = false;
                            if (money >= ScreenController.thresholds[0])
                            {
                                MainCanvas.selectLanguage(15);
                            }
                            else if (money >= ScreenController.thresholds[1])
                            {
                                MainCanvas.selectLanguage(16);
                            }
                            else if (money >= ScreenController.thresholds[2])
                            {
                                MainCanvas.selectLanguage(17);
                            }
                            SoundPlayer.playEffect((byte) 0);
                            SoundPlayer.playWith((byte) 1, true, 0);
                            MainCanvas.requestState(52);
                        }
                    }
                }
                else if (raidPhase == 6)
                {
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                            || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.isSoftKeyTapped(0))
                    {
                        if (slideTimer > 0)
                        {
                            slideTimer = 0;
                        }
                        else if (scrollOffset < MainCanvas.strings[headerIds[raidStep][0]].length())
                        {
                            scrollOffset = MainCanvas.strings[headerIds[raidStep][0]].length();
                        }
                        else
                        {
                            raidActive = false;
                            SoundPlayer.playEffect((byte) 0);
                            SoundPlayer.playWith((byte) 1, true, 0);
                            MainCanvas.requestState(52);
                        }
                    }
                }
                break;
            // Help pager. A drag in the top 210 pixels moves the page with the pointer.
            case 58:
                if (MainCanvas.isPointerInRect(0, 0, 320, 210, false, true))
                {
                    ScreenController.dragging = true;
                    ScreenController.dragOffset = MainCanvas.pointerX[0] - MainCanvas.pointerStartX[0];
                }
                else
                {

                    if (ScreenController.dragging)
                    {
                        // On release, a drag past a third of the width (106) turns the page,
                        // wrapping over 7 pages. The offset is shifted by 320 so the new page
                        // eases in from that side: a drag of -150 becomes index + 1 with offset
                        // 170.
                        if (ScreenController.dragOffset < -106)
                        {
                            ScreenController.carouselIndex = (ScreenController.carouselIndex + 7 + 1) % 7;
                            ScreenController.dragOffset += 320;
                        }
                        else if (ScreenController.dragOffset > 106)
                        {
                            ScreenController.carouselIndex = (ScreenController.carouselIndex + 7 - 1) % 7;
                            ScreenController.dragOffset = -(320 - ScreenController.dragOffset);
                        }
                    }
                    ScreenController.dragging = false;

                    // Eases the offset toward 0 from either side. For example, -100 becomes -49
                    // and 100 becomes 49, and small values end exactly on 0.
                    if (ScreenController.dragOffset < 0)
                    {
                        ScreenController.dragOffset -= (ScreenController.dragOffset / 2 - 1);
                    }
                    if (ScreenController.dragOffset > 0)
                    {
                        ScreenController.dragOffset -= ((ScreenController.dragOffset / 2) + 1);
                    }
                }

                if (!ScreenController.dragging)
                {
                    if (MainCanvas.takeKeyBit((byte) 2, true) || MainCanvas.takeKeyBit((byte) 14, true))
                    {
                        SoundPlayer.playEffect((byte) 1);
                        ScreenController.carouselIndex = (ScreenController.carouselIndex + 7 - 1) % 7;
                        ScreenController.dragOffset = -320;
                    }
                    else if ((MainCanvas.takeKeyBit((byte) 3, true) || MainCanvas.takeKeyBit((byte) 16, true)))
                    {
                        SoundPlayer.playEffect((byte) 1);
                        ScreenController.carouselIndex = (ScreenController.carouselIndex + 7 + 1) % 7;
                        ScreenController.dragOffset = 320;
                    }
                    else if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
                    {
                        SoundPlayer.playEffect((byte) 2);
                        // Back returns to the state that opened the pager. pendingAction makes the
                        // hub reopen its options menu.
                        MainCanvas.requestState(MainCanvas.previousState);
                        pendingAction = true;
                    }
                }
                break;
            default:
                break;
        }
        // Shared per-frame work that runs in every state after the state's own input.
        updateEffects();
        ScreenController.tick();
        // Beam sway amplitudes are a quarter and a half of frame 35's width. The phase steps 16
        // and 8 entries of the 512-entry sine table per frame, so the periods are 32 and 64
        // frames.
        swayX = (ImageBank.frames[35][3] >> 2) * ImageBank.sine[(MainCanvas.frameCount << 4) % 512] >> 16;
        swayY = ((ImageBank.frames[35][3] >> 1) * ImageBank.sine[(MainCanvas.frameCount << 3) % 512]) >> 16;
        // Beam stages advance on every second frame. In stage 0 the sprite moves in from (320,
        // 160) to its anchor in 4- and 2-pixel steps, and both offsets reach 0 on the same step.
        // Stage 1 grows the bar, stage 2 raises sprite 34 past the anchor, stage 3 shrinks the
        // bar, and stage 4 moves the sprite off to (-320, 160).
        if (MainCanvas.frameCount % 2 == 0)
        {
            switch (shakeStage)
            {
                case 0:
                    if (pathOffsets[0] > 0)
                    {
                        pathOffsets[0] -= 4;
                    }
                    else
                    {
                        pathOffsets[0] = 0;
                    }
                    if (pathOffsets[1] > 0)
                    {
                        pathOffsets[1] -= 2;
                    }
                    else
                    {
                        pathOffsets[1] = 0;
                    }
                    if (pathOffsets[0] == 0 && pathOffsets[1] == 0)
                    {
                        shakeStage = 1;
                    }
                    break;
                case 1:
                    if (shakeLevel < boardY - (pathOffsets[3] + swayY) + baseOffset)
                    {
                        shakeLevel += 6;
                    }
                    else
                    {
                        shakeLevel = boardY - (pathOffsets[3] + swayY) + baseOffset;
                        shakeStage = 2;
                    }
                    break;
                case 2:
                    shakeLevel = boardY - (pathOffsets[3] + swayY) + baseOffset;
                    flagY = boardY - flagTick + (ImageBank.frames[34][4] >> 1);
                    flagTick += 2;
                    if (flagY < pathOffsets[3] + swayY)
                    {
                        shakeStage = 3;
                    }
                    break;
                case 3:
                    if (shakeLevel > 0)
                    {
                        shakeLevel -= 10;
                    }
                    else
                    {
                        shakeLevel = 0;
                        shakeStage = 4;
                    }
                    break;
                case 4:
                    // The minus binds before the shift, so the bound is (-160) << 1 = -320.
                    if (pathOffsets[0] > -maxOffset << 1)
                    {
                        pathOffsets[0] -= 4;
                    }
                    else
                    {
                        pathOffsets[0] = -maxOffset << 1;
                    }
                    if (pathOffsets[1] < maxOffset)
                    {
                        pathOffsets[1] += 2;
                    }
                    else
                    {
                        pathOffsets[1] = maxOffset;
                    }
                    // After the sprite has left, the beam goes idle and selectLanguage(18) is
                    // called.
                    if (pathOffsets[0] == (-maxOffset << 1) && pathOffsets[1] == maxOffset)
                    {
                        shakeStage = -1;
                        MainCanvas.selectLanguage(18);
                    }
                    break;
                default:
                    break;
            }
        }
        // Timed spawns at x = 346 << 8, just past the right edge: a level-1 sprite every 7500
        // frames and a level-2 sprite every 15000 frames. A new beam starts every 3000 frames, and
        // on frame 0 as well.
        if (MainCanvas.frameCount % 7500 == 0)
        {
            spawnEffect(88576, MainCanvas.randomInt(120) << 8, -320, 38, 1);
        }
        if (MainCanvas.frameCount % 15000 == 0)
        {
            spawnEffect(88576, MainCanvas.randomInt(120) << 8, -160, 39, 2);
        }
        if (MainCanvas.frameCount % 3000 == 0)
        {
            initBoard();
        }

        // While sceneReady is set, extra keys spawn the same sprites, or start a beam if none is
        // running.
        if (ScreenController.sceneReady)
        {
            if (MainCanvas.takeKeyBit((byte) 10, true))
            {
                spawnEffect(88576, MainCanvas.randomInt(120) << 8, -320, 38, 1);
            }
            if (MainCanvas.takeKeyBit((byte) 19, true))
            {
                spawnEffect(88576, MainCanvas.randomInt(120) << 8, -160, 39, 2);
            }
            if (MainCanvas.takeKeyBit((byte) 17, true) && shakeStage == -1)
            {
                initBoard();
            }
        }

        if (blinkOn == 0)
        {
            if (blinkCounter++ >= 14)
            {
                blinkOn = 1;
            }
        }
        else
        {
            if (blinkCounter-- <= 0)
            {
                blinkOn = 0;
            }
        }


        // Tutorial box input. It runs only while the current page is unread, and waits while the
        // box slides in or while the state is still 51.
        if (introActive && itemEnabled[introIndex])
        {
            lineCount = pageLines[introIndex].length;
            if (slideTimer > 0 || MainCanvas.state == 51)
            {
                return;
            }

            if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 15, true)
                    || MainCanvas.takeKeyBit((byte) 16, true) || MainCanvas.takeKeyBit((byte) 3, true)
                    || MainCanvas.takeKeyBit((byte) 4, true)
                    || MainCanvas.isPointerInRect(0, 0, 320, 240 - MainCanvas.buttonHeight, true, false)
                    || MainCanvas.isSoftKeyTapped(0))
            {
                // Presses count once at least one frame of text has been revealed. The first press
                // shows the full line, the next moves to the next line, and after the last line
                // the page is marked read and saved.
                if (scrollOffset > 0)
                {
                    if (scrollOffset < MainCanvas.strings[pageLines[introIndex][lineIndex]].length())
                    {
                        scrollOffset = MainCanvas.strings[pageLines[introIndex][lineIndex]].length();
                        return;
                    }
                    if (lineIndex < lineCount - 1)
                    {
                        lineIndex++;
                        scrollOffset = 0;
                        return;
                    }
                    itemEnabled[introIndex] = false;
                    EventLog.save("MGCCPLY", 0);
                    // Page 5 is the last general page, so finishing it ends the tutorial overlay
                    // for good.
                    if (introIndex == 5)
                    {
                        introActive = false;
                        return;
                    }
                }
            }
            else if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1))
            {
                itemEnabled[introIndex] = false;
                EventLog.save("MGCCPLY", 0);
                if (introIndex == 5)
                {
                    introActive = false;
                }
            }

        }
    }

    /**
     * Starts the beam: the sprite begins 320 right and 160 below its anchor on the sun, with no
     * bar and sprite 34 not yet raised.
     */
    private static void initBoard()
    {
        maxOffset = 160;
        pathOffsets = new int[4];
        pathOffsets[0] = maxOffset << 1;
        pathOffsets[1] = maxOffset;
        pathOffsets[2] = sunX + (ImageBank.frames[33][3] >> 1);
        // The anchor sits four times frame 35's height above the sun's top.
        pathOffsets[3] = sunY - (baseOffset << 2);
        shakeStage = 0;
        shakeLevel = 0;
        flagTick = 0;
    }

    /**
     * Draws the current state on top of ScreenController's background and the board. Then it draws
     * the tutorial box and the options overlay, which cover every state above 51. Several branches
     * count down slideTimer while drawing, so the slide-in progresses through painting.
     */
    public static void paint(Actions g)
    {

        switch (MainCanvas.state)
        {
            // Hub: board, title, highlighted building name, money, and the marker sprite easing
            // toward the selected building.
            case 52:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                if (!itemEnabled[introIndex] && !menuOpen)
                {
                    String before = "- ";
                    String after = " -";
                    // Bracketing dashes are dropped when the label starts with a character above
                    // the Latin-1 range.
                    if (MainCanvas.strings[menuLabelIds[selectedIndex]].charAt(0) > '\u00ff')
                    {
                        before = "";
                        after = "";
                    }
                    String menuLabel = before + MainCanvas.strings[menuLabelIds[selectedIndex]] + after;
                    Measurer.drawText(g, 1, MainCanvas.strings[50], 160, 10, 3, -1);
                    Measurer.drawText(g, 1, menuLabel, 160, 10 + Measurer.fontHeights[1], 3, animTick);
                    Measurer.drawText(g, 1, money + "$", 160, 230, 3, -1);

                    moved = false;

                    // Ease the marker towards the selected building
                    for (int i = 0; i < 2; i++)
                    {
                        panelWidth -= ((panelWidth - panelSizes[selectedIndex][0]) >> 2);
                    }
                    if (panelWidth > panelSizes[selectedIndex][0])
                    {
                        panelWidth--;
                        moved = true;
                    }
                    else if (panelWidth < panelSizes[selectedIndex][0])
                    {
                        panelWidth++;
                        moved = true;
                    }
                    for (int i = 0; i < 2; i++)
                    {
                        panelHeight -= ((panelHeight - panelSizes[selectedIndex][1]) >> 2);
                    }
                    if (panelHeight > panelSizes[selectedIndex][1])
                    {
                        panelHeight--;
                        moved = true;
                    }
                    else if (panelHeight < panelSizes[selectedIndex][1])
                    {
                        panelHeight++;
                        moved = true;
                    }

                    // The marker jumps 13 pixels right on 3 of every 7 frames.
                    g.drawSprite(ImageBank.sprites[47], panelWidth
                            + (MainCanvas.frameCount % 7 < 3 ? 13 : 0), panelHeight, 3);
                }
                MainCanvas.setClip(6, menuOpen ? 7 : 0);
                break;
            // Stats card: a profile box with the selection sprite and two right-aligned lines, a
            // tab strip, and the current tab's rows.
            case 53:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                if (!itemEnabled[introIndex])
                {
                    Measurer.drawText(g, 1, MainCanvas.strings[menuLabelIds[selectedIndex]], 160, 12, 3, -1);
                    // Box height is the profile sprite height minus 20.
                    int fontHeight = ImageBank.sprites[65 + selectedState].getHeight() - 20;

                    g.clipRect(16, 24, 289, fontHeight + 1);
                    g.setColor(-870169566);
                    g.fillRect(16, 24, 288, fontHeight);
                    g.setColor(-1);
                    g.drawSprite(ImageBank.sprites[65 + selectedState], 16, 24, 0);
                    g.fillRect(16 + 1, 24, 288 - 1, 1);
                    g.fillRect(16 + 1, 24 + fontHeight, 288 - 1, 1);

                    g.fillRect(16, 24 + 1, 1, fontHeight - 1);
                    g.fillRect(16 + 288, 24 + 1, 1, fontHeight - 1);
                    Measurer.drawText(g, 0, ScreenController.playerName, 288 - textOffset,
                            24 + (textLineHeight + (textLineHeight >> 1)), 2, -1);
                    Measurer.drawText(g, 0, MainCanvas.strings[2] + " "
                                    + ScreenController.menuSubtitles[selectedState],
                            288 - textOffset,
                            24 + (3 * textLineHeight - (textLineHeight >> 1)), 2, -1);
                    g.clipRect(0, 0, 320, 240);
                    // Three tabs share 288 pixels, so each is 96 wide. The selected tab uses the
                    // panel colour, and the others get a white base line that separates them from
                    // the panel.
                    int subWidth = 288 / pageCount;
                    int frameY = 24 + ImageBank.sprites[65 + selectedState].getHeight();
                    int subHeight = 210 - frameY;
                    g.setColor(-870169566);
                    g.fillRect(16, frameY, 288, subHeight);
                    g.setColor(-1);
                    g.fillRect(16 + 1, frameY + subHeight, 288 - 1, 1);
                    g.fillRect(16, frameY + 1, 1, subHeight - 1);
                    g.fillRect(16 + 288, frameY + 1, 1, subHeight - 1);
                    // Page tabs
                    for (int n = 0; n < pageCount; n++)
                    {
                        g.setColor(-2012143087);
                        if (n == selectedPage)
                        {
                            g.setColor(-870169566);
                        }
                        g.fillRect(16 + subWidth * n + 3 + 1,
                                frameY - 12, subWidth - 6, 12);
                        g.setColor(-1);
                        if (n != selectedPage)
                        {
                            g.fillRect(16 + subWidth * n + 3 + 1, frameY,
                                    subWidth - 6, 1);
                            g.setColor(-4473925);
                        }
                        g.fillRect(16 + subWidth * n + 3, frameY - 12, 1, 12);
                        g.fillRect(16 + subWidth * (n + 1) - 6 + 2, frameY - 12, 1, 12);
                        g.fillRect(16 + subWidth * n + 3 + 1, frameY - 12 - 1,
                                subWidth - 6 - 2, 1);

                        g.setColor(-1);
                        g.fillRect(16 + subWidth * n + 1, frameY, 3, 1);
                        g.fillRect(16 + subWidth * (n + 1) - 3, frameY, 4, 1);
                    }
                    // Rows are spaced evenly in the panel: panel height / (rows + 1).
                    int difference = (subHeight / (tabItems[selectedPage].length + 1));
                    for (int n = 0; n < tabItems[selectedPage].length; n++)
                    {
                        byte pillId = tabItems[selectedPage][n];
                        int yPos = frameY + (n + 1) * difference;
                        Measurer.drawText(g, 0, MainCanvas.strings[itemTextIds[pillId]] + ":", 40,
                                yPos, 6, -1);
                        // Each stat number picks its value. Label text is drawn left-aligned at x
                        // 40 and the value right-aligned at 280.
                        switch (pillId)
                        {
                            case 0:
                                Measurer.drawText(g, 0, completionPercent + "%",
                                        280, yPos, 10, -1);
                                break;
                            case 1:
                                Measurer.drawText(g, 0, String.valueOf(itemsOwned) + " / " + 21,
                                        280, yPos, 10, -1);
                                break;
                            case 2:
                                Measurer.drawText(g, 0, String.valueOf(money),
                                        280, yPos, 10, -1);
                                break;
                            case 3:
                                // totalPlayMillis plus the time since startTimeMillis. For
                                // example, 3725000 ms shows as 1:02:05. milsec holds seconds. The
                                // parts are right-aligned, with minutes and hours moved left by
                                // the width of " 00" and " 00: 00". lastTotalMillis is refreshed
                                // while this tab is drawn and on quitting.
                                elapsedMillis = (System.currentTimeMillis() - startTimeMillis);
                                int milsec =
                                        (int) ((lastTotalMillis = totalPlayMillis + elapsedMillis) % 60000L / 1000L);
                                int minutes =
                                        (int) (lastTotalMillis % 3600000L / 60000L);
                                int hours = (int) (lastTotalMillis / 3600000L);
                                String milSecond = (milsec < 10) ? ("0" + (milsec)) : String.valueOf(milsec);
                                Measurer.drawText(g, 0, milSecond, 280, yPos, 10, -1);
                                String mins = (minutes < 10) ? ("0" + (minutes) + ":") : (minutes + ":");
                                Measurer.drawText(g, 0, mins, 280 - Measurer.measure(0, " 00"), yPos, 10,
                                        -1);
                                String hrs = hours + ":";
                                Measurer.drawText(g, 0, hrs, 280 - Measurer.measure(0, " 00: 00"),
                                        yPos, 10, -1);
                                break;
                            case 4:
                                Measurer.drawText(g, 0, String.valueOf(statValue),
                                        280, yPos, 10, -1);
                                break;
                            case 5:
                                Measurer.drawText(g, 0, String.valueOf(maxedCount),
                                        280, yPos, 10, -1);
                                break;
                            case 6:
                                Measurer.drawText(g, 0, String.valueOf(raidFlag),
                                        280, yPos, 10, -1);
                                break;
                            case 7:
                                Measurer.drawText(g, 0, String.valueOf(itemMaxLevel),
                                        280, yPos, 10, -1);
                                break;
                            case 8:
                                Measurer.drawText(g, 0, String.valueOf(itemCounts[1]),
                                        280, yPos, 10, -1);
                                break;
                            case 9:
                                Measurer.drawText(g, 0, String.valueOf(itemCounts[2]),
                                        280, yPos, 10, -1);
                                break;
                            case 10:
                                Measurer.drawText(g, 0, String.valueOf(itemCounts[3]),
                                        280, yPos, 10, -1);
                                break;
                            case 11:
                                Measurer.drawText(g, 0, String.valueOf(itemCounts[4]),
                                        280, yPos, 10, -1);
                                break;
                            case 12:
                                Measurer.drawText(g, 0, String.valueOf(itemCounts[5]),
                                        280, yPos, 10, -1);
                                break;
                            default:
                                break;
                        }
                    }
                    // Footer shows the tab as "n/count".
                    Measurer.drawText(g, 1, (selectedPage + 1) + "/" + pageCount, 160, 230, 3, -1);

                }
                MainCanvas.setClip(6, 7);
                break;
            // World shop: list panel and detail panel, slid horizontally by panOffset.
            case 54:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                if (!itemEnabled[introIndex])
                {
                    Measurer.drawText(g, 1, MainCanvas.strings[menuLabelIds[selectedIndex]], 160, 12, 3, -1);
                    Measurer.drawText(g, 1, money + "$", 160, 230, 3, -1);

                    // Sprite 48 is a strip of five cells. Clipping to one cell width shows a
                    // single cell chosen by how far left the sprite is drawn.
                    int charFontWidth = ImageBank.sizes[48][0] / 5;
                    short charFontHeight = ImageBank.sizes[48][1];
                    // Slide-in: the box opens outward from the middle. Its top is 30 + t and its
                    // height 180 - 2t, and t shrinks on each painted frame.
                    if (slideTimer > 0)
                    {
                        g.setColor(-870169566);
                        g.fillRoundRect(20, 30 + slideTimer, 280, 180 - (slideTimer << 1), 15, 15);
                        g.setColor(-1);
                        for (int n = 0; n < 2; n++)
                        {
                            slideTimer -= (slideTimer >> 2) + 1;
                        }

                    }
                    else
                    {
                        if (panOffset > -320)
                        {
                            // World list panel
                            g.setColor(-870169566);
                            g.fillRoundRect(20 + panOffset, 30, 280, 180, 15, 15);
                            g.setColor(-1);
                            int heit = 66;
                            for (int n = 0; n < 4; n++)
                            {
                                if (lastPicked == n)
                                {
                                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                                    g.fillRect(20 + panOffset, heit - 18, 280, 36);
                                    g.setColor(-1);
                                }

                                Measurer.drawText(g, 0, itemNames[n], 33 + panOffset, heit, 6, -1);

                                // Levels 2 to 4 show cell 4 - level, so level 4 shows cell 0.
                                // Level 0 shows its price, or the stage in progress. A locked
                                // world shows cell 3.
                                if (itemLevel[n] > 1)
                                {
                                    int charFontX = 300 - (charFontWidth >> 1) + panOffset;
                                    g.clipRect(charFontX - charFontWidth,
                                            heit - (charFontHeight >> 1), charFontWidth, charFontHeight);
                                    g.drawSprite(ImageBank.sprites[48],
                                            charFontX - charFontWidth - charFontWidth * (4 - itemLevel[n]),
                                            heit - (charFontHeight >> 1), 0);
                                }
                                else if (itemLevel[n] == 0)
                                {
                                    if (itemUpgrade[n] == -1)
                                    {
                                        Measurer.drawText(g, 0, itemPrices[n] + "$",
                                                287 + panOffset, heit, 10, -1);
                                    }
                                    else
                                    {
                                        Measurer.drawText(g, 0, MainCanvas.strings[101] + " "
                                                        + (itemUpgrade[n] + 1),
                                                287 + panOffset, heit, 10, -1);
                                    }
                                }
                                else if (itemLevel[n] == -1)
                                {
                                    int charFontX = 300 - (charFontWidth >> 1) + panOffset;
                                    g.clipRect(charFontX - charFontWidth,
                                            heit - (charFontHeight >> 1), charFontWidth, charFontHeight);
                                    g.drawSprite(ImageBank.sprites[48],
                                            charFontX - (charFontWidth << 2), heit - (charFontHeight >> 1), 0);
                                }

                                g.clipRect(0, 0, 320, 240);
                                heit += 36;
                            }


                        }


                        // The detail panel starts 320 pixels to the right of the list and moves
                        // with it.
                        if (panOffset < 0)
                        {
                            // Detail panel sliding in from the right
                            g.setColor(-870169566);
                            g.fillRoundRect(340 + panOffset, 30, 280, 180, 15, 15);
                            g.setColor(-1);

                            Measurer.drawTextBlock(g, 0, messageLines,
                                    480 + panOffset, 120, 260, Measurer.fontHeights[0],
                                    3, 2, -1, MainCanvas.languageFiles[0] != -1);

                            // The world name sits above the centred message. With 3 lines at font
                            // height 16 it is at 75 - 16 = 59.
                            int heit = 75 - ((Measurer.lineCount - 1) * Measurer.fontHeights[0] >> 1);
                            int charFontX = 340 + panOffset;
                            Measurer.drawText(g, 0, itemNames[lastPicked],
                                    353 + panOffset, heit, 6, -1);

                            // Levels above 0 show cell 4 - level at the panel's right edge, and a
                            // locked world shows cell 3.
                            if (itemLevel[lastPicked] > 0)
                            {
                                g.clipRect(charFontX + 280 - charFontWidth
                                                - (charFontWidth >> 1),
                                        heit - (charFontHeight >> 1), charFontWidth, charFontHeight);
                                g.drawSprite(ImageBank.sprites[48],
                                        charFontX + 280 - charFontWidth - (charFontWidth >> 1) - charFontWidth * (4 -
                                                itemLevel[lastPicked]), heit - (charFontHeight >> 1), 0);
                            }
                            else if (itemLevel[lastPicked] == 0)
                            {
                                if (itemUpgrade[lastPicked] == -1)
                                {
                                    Measurer.drawText(g, 0, itemPrices[lastPicked] + "$",
                                            607 + panOffset, heit, 10, -1);
                                }
                            }
                            else
                            {
                                g.clipRect(charFontX + 280 - charFontWidth
                                                - (charFontWidth >> 1),
                                        heit - (charFontHeight >> 1), charFontWidth, charFontHeight);
                                g.drawSprite(ImageBank.sprites[48],
                                        charFontX + 280 - (charFontWidth << 2) - (charFontWidth >> 1),
                                        heit - (charFontHeight >> 1), 0);
                            }

                            g.clipRect(0, 0, 320, 240);
                            // Choice rows are drawn under the same condition that enables them in
                            // updateState, with labels from LayoutPainter's first two item sets.
                            if (itemLevel[lastPicked] > 0 ||
                                    itemLevel[lastPicked] == 0
                                            && itemUpgrade[lastPicked] >= 0 ||
                                    itemLevel[lastPicked] == 0 && money >= itemPrices[lastPicked])
                            {
                                short lineHeight = popupHeight;
                                short lineY = popupY;
                                g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                                g.fillRect(340 + panOffset, lineY
                                        - (lineHeight >> 1) + popupRow * lineHeight, 280, lineHeight);
                                g.setColor(-1);
                                Measurer.drawText(g, 0, MainCanvas.strings[LayoutPainter.itemSets[0][0]],
                                        480 + panOffset, lineY, 3, -1);
                                Measurer.drawText(g, 0, MainCanvas.strings[LayoutPainter.itemSets[1][0]],
                                        480 + panOffset, lineY + lineHeight, 3, -1);
                            }
                        }
                    }
                }
                MainCanvas.setClip(6, 7);
                break;
            // Item shop: list rows show the item name (string 77 + index) with the price, or
            // string 97 once owned. The detail panel adds the message and the buy choices.
            case 55:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                if (!itemEnabled[introIndex])
                {
                    Measurer.drawText(g, 1, MainCanvas.strings[menuLabelIds[selectedIndex]], 160, 12, 3, -1);
                    Measurer.drawText(g, 1, money + "$", 160, 230, 3, -1);

                    if (slideTimer > 0)
                    {
                        g.setColor(-870169566);
                        g.fillRoundRect(20, 30 + slideTimer, 280, 180 - (slideTimer << 1), 15, 15);
                        g.setColor(-1);
                        for (int n = 0; n < 2; n++)
                        {
                            slideTimer -= (slideTimer >> 2) + 1;
                        }

                    }
                    else
                    {
                        if (panOffset > -320)
                        {
                            // Item list panel
                            g.setColor(-870169566);
                            g.fillRoundRect(20 + panOffset, 30, 280, 180, 15, 15);
                            g.setColor(-1);
                            int heit = 30 + rowHeight;
                            for (int n = 0; n < itemRows.length; n++)
                            {
                                if (selectedItem == n)
                                {
                                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                                    g.fillRect(20 + panOffset, heit - (rowHeight >> 1), 280, rowHeight);
                                    g.setColor(-1);
                                }
                                Measurer.drawText(g, 0, MainCanvas.strings[77 + itemRows[n][0]],
                                        33 + panOffset, heit, 6, -1);

                                if (itemRows[n][2] == 0)
                                {
                                    Measurer.drawText(g, 0, itemRows[n][1] + "$",
                                            287 + panOffset, heit, 10, -1);
                                }
                                else if (itemRows[n][2] == 1)
                                {
                                    Measurer.drawText(g, 0, MainCanvas.strings[97],
                                            287 + panOffset, heit, 10, -1);
                                }


                                g.clipRect(0, 0, 320, 240);
                                heit += rowHeight;
                            }


                        }

                        if (panOffset < 0)
                        {
                            // Detail panel sliding in from the right
                            g.setColor(-870169566);
                            g.fillRoundRect(340 + panOffset, 30, 280, 180, 15, 15);
                            g.setColor(-1);

                            Measurer.drawTextBlock(g, 0, messageLines,
                                    480 + panOffset, 120, 260, Measurer.fontHeights[0],
                                    17, 2, -1, MainCanvas.languageFiles[0] != -1);

                            int heit = 75 - ((Measurer.lineCount - 1) * Measurer.fontHeights[0] >> 2);
                            Measurer.drawText(g, 0, MainCanvas.strings[77 + itemRows[selectedItem][0]],
                                    353 + panOffset, heit, 6, -1);

                            if (itemRows[selectedItem][2] == 0)
                            {
                                Measurer.drawText(g, 0,
                                        itemRows[selectedItem][1] + "$",
                                        607 + panOffset, heit, 10, -1);
                                // When money is short, the choices are replaced by string 57 and
                                // the current money.
                                if (money < itemRows[selectedItem][1])
                                {
                                    Measurer.drawText(g, 0, MainCanvas.strings[57] + " " + money + "$",
                                            480 + panOffset, 210 - Measurer.fontHeight(0), 3, -1);
                                }
                                else
                                {
                                    short lineHeight = popupWidth;
                                    short lineY = popupX;
                                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                                    g.fillRect(340 + panOffset, lineY
                                            - (lineHeight >> 1) + popupPick * lineHeight, 280, lineHeight);
                                    g.setColor(-1);
                                    Measurer.drawText(g, 0, MainCanvas.strings[7],
                                            480 + panOffset, lineY, 3, -1);
                                    Measurer.drawText(g, 0, MainCanvas.strings[6],
                                            480 + panOffset, lineY + lineHeight, 3, -1);
                                }
                            }
                            g.clipRect(0, 0, 320, 240);
                        }
                    }
                }

                MainCanvas.setClip(6, 7);
                break;
            // Level picker. While panOffset is not 0 the current and previous levels are drawn
            // side by side, 320 apart, so one slides in as the other slides out.
            case 56:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                if (!itemEnabled[introIndex])
                {
                    if (menuLevel == 0)
                    {
                        Measurer.drawText(g, 1, MainCanvas.strings[menuLabelIds[selectedIndex]],
                                160, 12, 3, -1);
                    }
                    else
                    {
                        Measurer.drawText(g, 1, menuTexts[0][GameScreen.worldIndex],
                                160, 12, 3, -1);
                    }
                    Measurer.drawText(g, 1, money + "$", 160, 230, 3, -1);

                    if (slideTimer > 0)
                    {
                        g.setColor(-870169566);
                        g.fillRoundRect(20, 30 + slideTimer, 280, 180 - (slideTimer << 1), 15, 15);
                        g.setColor(-1);
                        for (int n = 0; n < 2; n++)
                        {
                            slideTimer -= (slideTimer >> 2) + 1;
                        }

                    }
                    else if (panOffset > 0)
                    {
                        paintMenu(g, 0 + panOffset, 0, menuLevel);
                        paintMenu(g, 0 + panOffset - 320, 0, parentLevel);
                    }
                    else if (panOffset < 0)
                    {
                        paintMenu(g, 0 + panOffset, 0, menuLevel);
                        paintMenu(g, 0 + panOffset + 320, 0, parentLevel);
                    }
                    else
                    {
                        paintMenu(g, 0, 0, menuLevel);
                    }
                }
                MainCanvas.setClip(6, 7);
                break;
            // Raid screen. Phase 0 is a band of 60 pixels that opens from the middle, with alert
            // text blinking on for 7 of every 15 frames. It ends the case early, so no overlay
            // sprite is drawn in phase 0.
            case 57:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                Measurer.drawText(g, 1, money + "$", 160, 230, 3, -1);
                if (raidPhase == 0)
                {
                    g.setColor(-870169566);
                    if (slideTimer > 0)
                    {
                        g.fillRect(0, 90 + slideTimer, 320, 60 - (slideTimer << 1));
                        g.setAlpha(255);
                        for (int n = 0; n < 2; n++)
                        {
                            slideTimer -= (slideTimer >> 2) + 1;
                        }
                    }
                    else
                    {
                        g.fillRect(0, 90, 320, 60);
                        g.setAlpha(255);
                        if (MainCanvas.frameCount % 15 < 7)
                        {
                            Measurer.drawTextIds(g, 1, MainCanvas.strings,
                                    new short[] {154}, 160, 120,
                                    280, Measurer.fontHeights[1], 1, 2, -1, true);
                        }
                    }
                    MainCanvas.setClip(5, 7);
                    break;
                }
                // Other phases first open the panel and draw nothing else until the slide-in ends.
                if (slideTimer > 0)
                {
                    g.setColor(-870169566);
                    g.fillRoundRect(20, 30 + slideTimer, 280, 180 - (slideTimer << 1), 15, 15);
                    g.setAlpha(255);
                    for (int n = 0; n < 2; n++)
                    {
                        slideTimer -= (slideTimer >> 2) + 1;
                    }
                    break;
                }
                g.setColor(-870169566);
                g.fillRoundRect(20, 30, 280, 180, 15, 15);
                g.setAlpha(255);

                if (raidPhase == 2)
                {
                    // Raid details and the two choices
                    int optionY = 120 - Measurer.fontHeight(0) * 3;
                    // Three rows above the centre line: target number, penalty, and difficulty
                    // label (string 66 - difficulty).
                    Measurer.drawText(g, 0, MainCanvas.strings[101],
                            40, optionY, 6, -1);
                    Measurer.drawText(g, 0, "" + (raidTarget + 1), 280, optionY,
                            10, -1);
                    optionY = 120 - (Measurer.fontHeight(0) << 1);
                    Measurer.drawText(g, 0, MainCanvas.strings[162],
                            40, optionY, 6, -1);
                    Measurer.drawText(g, 0, raidPenalty + "$", 280, optionY,
                            10, -1);
                    optionY = 120 - Measurer.fontHeight(0);
                    Measurer.drawText(g, 0, MainCanvas.strings[163],
                            40, optionY, 6, -1);
                    Measurer.drawText(g, 0, MainCanvas.strings[66 - raidDifficulty], 280, optionY,
                            10, -1);
                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                    g.fillRect(20, 135 + LayoutPainter.cursor * 30, 280, 30);
                    g.setColor(-1);
                    Measurer.drawText(g, 0, MainCanvas.strings[7],
                            160, 150, 3, -1);
                    Measurer.drawText(g, 0, MainCanvas.strings[6],
                            160, 180, 3, -1);
                }
                else
                {
                    // Other phases show raidStep's text revealed scrollOffset characters at a
                    // time. The full string is drawn while scrollOffset is 0 or a language file is
                    // loaded.
                    Measurer.drawTextIds(g, 0, MainCanvas.strings,
                            headerIds[raidStep], 160, 120,
                            260, Measurer.fontHeight(0), 17, 2, scrollOffset,
                            scrollOffset == 0 || MainCanvas.languageFiles[0] != -1);
                }
                if (raidPhase == 5)
                {
                    Measurer.drawText(g, 0, raidBonus + "$", 160, 210 - Measurer.fontHeight(0),
                            3, -1);
                }
                // Advances the reveal by 2 characters per painted frame; updateState compares it
                // with the string length.
                scrollOffset += 2;

                paintEffects(g, 160, 30);
                if (raidPhase == 4)
                {
                    MainCanvas.setClip(6, -1);
                    break;
                }
                MainCanvas.setClip(6, 7);
                break;
            case 58:
                ScreenController.paintScreen(g, (byte) 0, -1, true);
                paintBoard(g);
                ScreenController.paintPager(g);
                MainCanvas.setClip(-1, 7);
                break;
            default:
                break;
        }

        // Tutorial text box on top of the current screen
        if (MainCanvas.state > 51 && introActive && itemEnabled[introIndex])
        {
            if (slideTimer > 0)
            {
                g.setColor(-14799045);
                g.fillRoundRect(20, 30 + slideTimer, 280, 180 - (slideTimer << 1), 15, 15);
                for (int n = 0; n < 2; n++)
                {
                    slideTimer -= (slideTimer >> 2) + 1;
                }

            }
            else
            {
                g.setColor(-14799045);
                g.fillRoundRect(20, 30, 280, 180, 15, 15);
                Measurer.drawTextBlock(g, 0, new String[]
                                {
                                        MainCanvas.strings[pageLines[introIndex][lineIndex]]
                                }, 160, 120,
                        267, Measurer.fontHeight(0), 17, 2, scrollOffset,
                        scrollOffset == 0 || MainCanvas.languageFiles[0] != -1);
                Measurer.drawText(g, 0, lineIndex + 1 + "/" + lineCount,
                        160, 210 - Measurer.fontHeight(0), 3, -1);
                scrollOffset += 2;
            }

            // The tutorial overlay sprite is always frame 57.
            fadeFrame = 0;

            paintEffects(g, 160, 30);
        }

        // Options overlay: one row per LayoutPainter entry. A row with several choices shows its
        // label and current choice, and a row with one choice shows that text alone.
        if (menuOpen)
        {
            g.setColor(-14799045);
            g.fillRoundRect(20, 30, 280, 180, 15, 15);
            Measurer.drawText(g, 1, MainCanvas.strings[19], 160, 12, 3, -1);
            int layoutY = LayoutPainter.layoutY;
            for (int n = 0; n < LayoutPainter.count; n++)
            {
                if (LayoutPainter.cursor == n)
                {
                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                    g.fillRect(20 + panOffset, layoutY - (LayoutPainter.fontSize >> 1), 280, LayoutPainter.fontSize);
                    g.setColor(-1);
                }
                if (LayoutPainter.itemSets[n].length > 1)
                {
                    String outString = MainCanvas.strings[LayoutPainter.labelIds[n]] + " "
                            + MainCanvas.strings[LayoutPainter.itemSets[n][LayoutPainter.selections[n]]];
                    Measurer.drawText(g, LayoutPainter.align, outString, 160, layoutY, LayoutPainter.fontSizeB,
                            -1);
                    // Arrows sit 13 pixels outside the text plus 10 pixels of padding on each
                    // side, and are shown on 3 of every 4 frames.
                    int textWidth = Measurer.measure(0, outString) + 20;
                    g.setColor(-13914841);
                    // Blinking arrows beside the option that can be changed
                    if (n == lastMoveIndex && (MainCanvas.frameCount & 3) > 0)
                    {
                        g.fillTriangle(160 - (textWidth >> 1) - 13 - 10, layoutY,
                                160 - (textWidth >> 1) - 13, layoutY - 10,
                                160 - (textWidth >> 1) - 13, layoutY + 10);
                        g.fillTriangle(160 + (textWidth >> 1) + 13, layoutY - 10,
                                160 + (textWidth >> 1) + 13 + 10, layoutY,
                                160 + (textWidth >> 1) + 13, layoutY + 10);

                    }
                }
                else
                {
                    Measurer.drawText(g, LayoutPainter.align, MainCanvas.strings[LayoutPainter.itemSets[n][
                                    LayoutPainter.selections[n]]],
                            160, layoutY, LayoutPainter.fontSizeB, -1);
                }
                layoutY += LayoutPainter.fontSize;
            }
            g.setAlpha(255);
        }

    }

    /**
     * Draws the hub board in a fixed layer order around (boardX, boardY) and animates the selected
     * building. It also updates the sun and beam anchors that updateState's hit tests and beam
     * stages read. The drifting sprites are drawn behind it (frame 37) and in front of it (the
     * rest).
     */
    private static void paintBoard(Actions g)
    {

        // The board pans against the marker at a quarter of its x distance and moves up as the
        // marker moves down. A marker at (40, 50) puts the board at (190, 190).
        boardX = 160 + (160 - panelWidth) / 4;
        boardY = 240 - panelHeight;
        g.setColor(palette[0]);
        paintSprites(g, true, false);

        ImageBank.draw(10, boardX, boardY, 0);
        if (selectedIndex == 0)
        {
            // Some highlight frames are drawn only when sprite 46 is loaded.
            if (animTick % 30 < 15 && ImageBank.sprites[46] != null)
            {
                ImageBank.draw(22, boardX, boardY, 0);
            }
            ImageBank.draw(animTick % 15 / 5 + 23, boardX, boardY, 0);
            ImageBank.draw(15, boardX, boardY, 0);
        }

        ImageBank.draw(11, boardX, boardY, 0);
        ImageBank.draw(12, boardX, boardY, 0);
        if (selectedIndex == 1)
        {
            int d;
            if ((d = animTick % 15 / 5) < 2 && ImageBank.sprites[46] != null)
            {
                ImageBank.draw(d + 19, boardX, boardY, 0);
            }
            ImageBank.draw(16, boardX, boardY, 0);
        }

        // The wobble advances only while building 1 is selected, plus one step from 0 so a
        // position exists before the first selection.
        if (selectedIndex == 1 || pulseTick == 0)
        {
            int size = (ImageBank.frames[26][4] >> 2);
            pulseTick++;
            pulseX = size * ImageBank.sine[pulseTick % 512] >> 16;
            pulseY = size * ImageBank.sine[(pulseTick * 3 + 127) % 512] >> 16;
        }
        ImageBank.draw(26, boardX + pulseX, boardY, 0);
        ImageBank.draw(27, boardX + pulseX, boardY + pulseY, 0);

        ImageBank.draw(32, boardX, boardY, 0);
        g.clipRect(0, 0, 320, 240);
        ImageBank.draw(13, boardX, boardY, 0);
        if (selectedIndex == 2)
        {
            if (animTick % 30 < 15 && ImageBank.sprites[46] != null)
            {
                ImageBank.draw(21, boardX, boardY, 0);
            }
            ImageBank.draw(17, boardX, boardY, 0);
        }
        ImageBank.draw(14, boardX, boardY, 0);

        if (selectedIndex == 3)
        {
            if (animTick % 30 < 15)
            {
                ImageBank.draw(28, boardX, boardY, 0);
            }
            ImageBank.draw(18, boardX, boardY, 0);

        }

        int index = 0;
        if (selectedIndex == 3)
        {
            index = animTick % 15 / 5;
        }
        ImageBank.draw(index + 29, boardX, boardY, 0);

        // The sun bobs by an eighth of its height on two sine phases, x at one table entry per
        // frame and y three times faster.
        int padded = ImageBank.frames[33][4] >> 3;
        int posX = padded * ImageBank.sine[MainCanvas.frameCount % 512] >> 16;
        int posY = padded * ImageBank.sine[(MainCanvas.frameCount * 3 + 127) % 512] >> 16;

        sunX = boardX + posX;
        sunY = boardY + posY;
        ImageBank.draw(33, sunX, sunY, 0);
        sunY -= ImageBank.frames[33][6];

        // Blinking markers for screens whose tutorial has not been read yet
        if (MainCanvas.frameCount % 15 < 7)
        {
            // Shows a marker on each of the first four buildings whose tutorial page is still
            // unread, blinking on for 7 of every 15 frames.
            for (int n = 0; n < buttonOffsets.length; n++)
            {
                if (itemEnabled[n])
                {
                    int x = buttonOffsets[n][0]
                            + ImageBank.sprites[47].getOffsetX()
                            + (boardX - 160);
                    int y = buttonOffsets[n][1] + (boardY - 120);
                    g.clipRect(x, y,
                            ImageBank.sprites[48].getWidth() / 5, ImageBank.sprites[48].getHeight());
                    g.drawSprite(ImageBank.sprites[48],
                            x - (ImageBank.sprites[48].getWidth() / 5 >> 1) - ImageBank.sprites[48].getWidth() / 5,
                            y + ImageBank.sprites[48].getOffsetY(), 3);
                }
            }
            g.clipRect(0, 0, 320, 240);
        }
        // During the bar stages the beam sprite is held on its anchor.
        if (shakeStage > 0 && shakeStage < 4)
        {
            pathOffsets[0] = 0;
            pathOffsets[1] = 0;
        }
        // The anchor follows the sun on every frame while a beam is running.
        if (shakeStage != -1)
        {
            pathOffsets[2] = sunX + (ImageBank.frames[33][3] >> 1);
            pathOffsets[3] = sunY - (baseOffset << 2);
        }
        // The bar is half of frame 35's width and shakeLevel tall, drawn at alpha 120, followed by
        // sprite 35 at its offset.
        if (shakeStage != -1)
        {
            g.setColor(-4094);
            g.setAlpha(120);
            g.fillRect(pathOffsets[2] - (ImageBank.frames[35][3] >> 2) + swayX,
                    pathOffsets[3] + swayY,
                    ImageBank.frames[35][3] >> 1, shakeLevel);

            g.setAlpha(255);
            if (shakeStage == 2)
            {
                ImageBank.draw(34, pathOffsets[2] + swayX, flagY, 0);
            }

            ImageBank.draw(35, pathOffsets[2] + pathOffsets[0] + swayX,
                    pathOffsets[3] - pathOffsets[1] + swayY, 0);
        }

        paintSprites(g, false, true);
    }

    /**
     * Draws overlay frame 57 + fadeFrame, centred at (160, 30), scaled by fadeValue.
     */
    private static void paintEffects(Actions g, int midWidth, int midHeight)
    {
        // Pop-in scale: grow past full size, then settle
        if (fadeState == 0)
        {
            // From 0 the value grows by a quarter plus 1 each frame: 1, 2, 3, 4, 6, 8, 11 and so
            // on up to 231, then 289, which is capped at 288.
            if (fadeValue < 256)
            {
                if ((fadeValue += (fadeValue >> 2) + 1) > 288)
                {
                    fadeValue = 288;
                }
            }
            else
            {
                fadeState = 1;
            }
        }
        else if (fadeState == 1)
        {
            // One frame at 240, then it stays at 256.
            if (fadeValue < 256)
            {
                fadeValue = 256;
                fadeState = 2;
            }
            else
            {
                fadeValue = 240;
            }
        }
        g.setFade(fadeValue, fadeValue);
        g.drawFrame(ImageBank.sprites[72], ImageBank.frames[57 + fadeFrame][1], ImageBank.frames[57 + fadeFrame][2],
                ImageBank.frames[57 + fadeFrame][3], ImageBank.frames[57 + fadeFrame][4], 0, 160, 30, 3);

        g.setFade(256, 256);
    }

    /**
     * Puts a sprite in the first free slot of eight, with x and y in 1/256 pixels and the step
     * doubled. If every slot is in use, the sprite is dropped.
     */
    private static void spawnEffect(int x, int y, int dx, int indexId, int level)
    {
        for (int n = 0; n < 8; n++)
        {
            if (!effectActive[n])
            {
                effectData[n][0] = x;
                effectData[n][1] = y;
                effectData[n][2] = dx << 1;
                effectData[n][3] = indexId;
                effectData[n][4] = level;
                effectActive[n] = true;
                return;
            }
        }
    }

    /**
     * Moves every active sprite and frees each one whose x has passed its own width left of the
     * screen. A level-1 or level-2 sprite calls selectLanguage with 19 or 20 as it leaves. Then it
     * may spawn a new background sprite at the right edge.
     */
    static void updateEffects()
    {

        for (int n = 0; n < 8; n++)
        {
            if (effectActive[n])
            {
                effectData[n][0] += effectData[n][2];
                // For a step of -640 (dx = -320), x moves 2.5 pixels left and y grows by 1.25
                // pixels per frame.
                effectData[n][1] -= (effectData[n][2] >> 1);
                if ((effectData[n][0] >> 8) < -ImageBank.frames[effectData[n][3]][3])
                {
                    effectActive[n] = false;
                    if (effectData[n][4] == 1)
                    {
                        MainCanvas.selectLanguage(19);
                    }
                    if (effectData[n][4] == 2)
                    {
                        MainCanvas.selectLanguage(20);
                    }
                }
            }
        }
        int offset;
        // A roll of 0 spawns frame 36 and rolls below 4 spawn frame 37; the early return stops a
        // second spawn in the same frame.
        if ((offset = MainCanvas.randomInt(60)) == 0)
        {
            spawnEffect(81920, MainCanvas.randomRange(90, 210) << 8, -320, 36, 0);
            return;
        }
        if (offset < 4)
        {
            spawnEffect(81920, MainCanvas.randomRange(-160, 120) << 8, -160, 37, 0);
        }
    }

    /**
     * Draws the sprites in the effect slots in two layers. Frame 37 sprites go behind the board,
     * with parallax of 1/16 of the marker offset. The others go in front, with 1/4 of it.
     */
    private static void paintSprites(Actions g, boolean paintTop, boolean paintBottom)
    {
        short array2[] = new short[7];
        if (paintTop)
        {
            for (int n = 0; n < 8; n++)
            {
                if (effectActive[n] && effectData[n][3] == 37)
                {
                    // The minus binds before the shift: (160 - panelWidth) >> 4.
                    int x = (effectData[n][0] >> 8) + (160 - panelWidth >> 4);
                    int y = (effectData[n][1] >> 8) + (120 - panelHeight >> 4);
                    // Frame row: [0] is the sprite index, [1] and [2] the anchor offset, and [3]
                    // and [4] the size given to translate.
                    System.arraycopy(ImageBank.frames[effectData[n][3]], 0, array2, 0, array2.length);
                    g.translate(x, y, array2[3], array2[4]);
                    g.drawSprite(ImageBank.sprites[array2[0]], x - array2[1], y - array2[2], 0);
                    g.resetTransform();
                }
            }
        }

        if (paintBottom)
        {
            for (int n = 0; n < 8; n++)
            {
                if (effectActive[n] && effectData[n][3] != 37)
                {
                    int x = (effectData[n][0] >> 8) + (160 - panelWidth >> 2);
                    int y = (effectData[n][1] >> 8) + (120 - panelHeight >> 2);
                    int z = 0;
                    // Level 2 bobs on a fast sine and cycles three frames, changing every 7
                    // frames. Level 1 bobs more slowly at a quarter of its height.
                    if (effectData[n][4] == 2)
                    {
                        y += (ImageBank.frames[39][4] >> 1)
                                * ImageBank.sine[(MainCanvas.frameCount << 3) % 512] >> 16;
                        z = MainCanvas.frameCount / 7 % 3;
                    }
                    else if (effectData[n][4] == 1)
                    {
                        y += (ImageBank.frames[38][4] >> 2)
                                * ImageBank.sine[(MainCanvas.frameCount << 2) % 512] >> 16;
                    }
                    System.arraycopy(ImageBank.frames[effectData[n][3] + z], 0, array2, 0, array2.length);
                    g.translate(x, y, array2[3], array2[4]);
                    g.drawSprite(ImageBank.sprites[array2[0]], x - array2[1], y - array2[2], 0);
                    g.resetTransform();
                }
            }
        }
        g.clipRect(0, 0, 320, 240);
    }

    /**
     * Sets up one level-picker depth. Depth 0 lays out five rows centred at 30 + 30 * 6 / 2 = 120
     * with the last highlighted row. Depth 1 builds the wheel once, with slots (101, 1) to (101,
     * 8).
     */
    private static void initMenu(int menuId)
    {
        if (menuId == 0)
        {
            short popupMenuCenters[][] = new short[5][1];
            LayoutPainter.layout(MainCanvas.strings, popupMenuCenters, null,
                    (short) -1, (short) 160,
                    (short) (30 + (rowHeights[menuId] * 6 >> 1)), menuPicks[menuId],
                    5, 3, 0, 1, 280, rowHeights[menuId]);
            return;
        }
        if (menuId == 1 && wheel == null)
        {
            wheel = new Wheel(20, 40, 280, 160, 0);
            for (int n = 0; n < 8; n++)
            {
                wheel.addSlot(101, n + 1);
            }
        }
    }

    /**
     * Draws one level-picker depth at horizontal offset x. Depth 0 shows the rows with highlight
     * and lock cells, and depth 1 delegates to the wheel.
     */
    private static void paintMenu(Actions g, int x, int y, int menuId)
    {
        g.setColor(-870169566);
        g.fillRoundRect(x + 20, 30, 280, 180, 15, 15);
        g.setColor(-1);
        if (menuId == 0)
        {
            int charFontWidth = ImageBank.sizes[48][0] / 5;
            short charFontHeight = ImageBank.sizes[48][1];
            int heit = 30 + rowHeights[menuId];
            for (int n = 0; n < menuCodes[menuId].length; n++)
            {

                if (menuPicks[menuId] == n)
                {
                    g.fillGradient(-6702285, -2232696, ((blinkCounter << 8) / 15));
                    g.fillRect(x + 20, heit - (rowHeights[menuId] >> 1), 280, rowHeights[menuId]);
                    g.setColor(-1);
                }

                Measurer.drawText(g, 0, menuTexts[menuId][n], x + 33, heit, 6, -1);

                // A locked row shows cell 3 of sprite 48, the same lock cell as in the world shop.
                if (menuCodes[menuId][n] == -1)
                {
                    int charFontX = 300 - (charFontWidth >> 1) + x;
                    g.clipRect(charFontX - charFontWidth,
                            heit - (charFontHeight >> 1), charFontWidth, charFontHeight);
                    g.drawSprite(ImageBank.sprites[48],
                            charFontX - (charFontWidth << 2), heit - (charFontHeight >> 1), 0);
                }
                g.clipRect(0, 0, 320, 240);
                heit += rowHeights[menuId];
            }
            return;
        }
        if (menuId == 1 && wheel != null)
        {
            wheel.draw(g, x);
        }
    }

}
