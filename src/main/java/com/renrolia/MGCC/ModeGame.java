/*
 * Plays one hole of a golf game: it loads a stage map, lets the player turn and aim, runs a power
 * bar, and moves the ball through rolling, ramp, airborne and scripted-flight modes. It then
 * tallies strokes, money and tournament standings. InitGameState prepares each numbered state once
 * when it is entered, Run advances it every tick, HandleInput adds keys for states 103 and 106,
 * and Draw paints it. Almost all state is static and shared with ModeWorld, Object, GfxManager and
 * Menu. A hole must start through state 101, which resets counters and calls loadStage before
 * loadLevel; loadStage turns the map into tileFlags bits and sceneCells wall segments for
 * updateBall and updatePlayerPath.
 */
package com.renrolia.MGCC;

import com.renrolia.weeld.WeeldSprite;

import ixtatec.microedition.lcdui.Graphics;
import ixtatec.microedition.lcdui.Image;

import java.io.DataInputStream;

public final class ModeGame extends Define
{
    /**
     * Press-and-release latch for the shot in state 0x67. It is set while the fire key or button
     * is held, and on the first tick it is no longer held, Run clears it and requests state 0x6a,
     * so the power bar starts on release rather than on press. HandleInput ignores the fire key in
     * state 106 while it is still set.
     */
    private static boolean hasFinished = false;
    /**
     * Mode of the current round, read when a hole ends: 2 settles a challenge against
     * ModeWorld.ms_iChalTarget, 1 records tournament scores and shows the table, and 0 moves on to
     * the next level or leaves after level 7.
     */
    public static int ms_iGameMode;
    /**
     * Player sprite. updatePlayerPath, advanceAnimation and state 0x70 set its frame as sector *
     * framesPerDirection plus a step from frameIndexA, so it must exist before any of them runs,
     * which InitGameState case 101 ensures by building it before requesting state 102.
     */
    public static WeeldSprite ms_Player;
    /**
     * Created only when ModeWorld.ms_iPlayer is 1. Every frame it is given is 53 higher than the
     * main sprite's, and the aim block at the end of Run keeps it facing shownHeading.
     */
    public static WeeldSprite ms_PlayerSister;
    /**
     * Prefix of the character resource names, taken from Define.ANU_PREFIX with an underscore
     * appended.
     */
    private static final String assetPrefixA = new StringBuffer().append(Define.ANU_PREFIX[0]).append("_").toString();
    private static final String assetPrefixB = new StringBuffer().append(Define.ANU_PREFIX[1]).append("_").toString();
    /**
     * Resource paths indexed by prefix row and then by ModeWorld.ms_iPlayer. Because labels has
     * one entry, InitGameState reads row 0 only, e.g. player 2 gives "/" + ANU_PREFIX[0] +
     * "_barbarian.anu".
     */
    private static final String[][] characterPaths = {
        {
            new StringBuffer().append("/").append(ModeGame.assetPrefixA).append("woman.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixA).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixA).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixA).append("astronaut.anu").toString()
        }, {
            new StringBuffer().append("/").append(ModeGame.assetPrefixB).append("woman.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixB).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixB).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(ModeGame.assetPrefixB).append("astronaut.anu").toString()
        }
    };
    private static String[] labels = new String[1];
    /**
     * Camera offset that dampShake eases away, in 9-bit fixed point (512 per pixel). Setting it
     * from a screen difference shifted left by 9 makes the view start where it was and then glide
     * onto the ball.
     */
    private static int fixedX;
    private static int fixedY;
    /**
     * Pixel offsets that dampShake subtracts after applying fixedX and fixedY. State 112 sets them
     * to the player's distance from screen centre; the teleport and reset paths zero them.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Result label for state 112; it stays empty until the first hole ends, and Draw skips it
     * while empty.
     */
    private static String statusText = "";
    /**
     * Index of the current world into each five-entry per-world table below. Tournament arrays are
     * read at ms_iStageField - 1, so tournament code needs a value of at least 1.
     */
    static int ms_iStageField;
    /**
     * Hole within the world, 0 to 7; the hole-end code moves on while it is below 7 and treats 7
     * as the last hole.
     */
    static int ms_iLevel;
    /**
     * Swing state: 0 idle, 1 short swing, 2 full swing (HandleInput picks 2 when barValue is above
     * 32). State 0x70 sets 3 once the player has turned back to sector 0.
     */
    public static int ms_iStatePlayer;
    private static int shotPhase;
    /**
     * Animation step into frameIndexA during a swing, and the looping frame counter of the closing
     * animation in state 0x70.
     */
    private static int aimStep;
    /**
     * Number of options in the menu loadLayout built last. Run's pause-menu case treats option
     * pauseOptionCount - 1 as the quit row and pauseOptionCount - 2 as the vibration row.
     */
    private static int pauseOptionCount;
    /**
     * State the pause menu returns to. InitGameState case 114 saves it only when coming from a
     * state below 114 other than 113, so opening the item menu from the pause menu and backing out
     * keeps the original game state.
     */
    private static int subMenuReturnState;
    /**
     * State the item menu's back key returns to; InitGameState case 113 records the previous state
     * only when it is 114 or below.
     */
    private static int menuReturnState;
    /**
     * Marker values handed to Menu.InitTextMenu for the pause menu, one per row of animSetB;
     * loadLayout takes the last two for the vibration row and the final row.
     */
    private static final short[] frameOffsets = {
        -1, -1, 24, 20, -1
    };
    private static final short[] frameMarkers = {
        -1, -1, -1, -1
    };
    /**
     * Highlight blend for the selected menu row. Run's pause-menu case moves it up by one per tick
     * until it passes 14 and then down until it passes 0, and paintMenu and drawScoreTable turn it
     * into a weight of (selectorBlend << 8) / 15.
     */
    private static int selectorBlend;
    private static int selectorBlendDir;
    /**
     * Text ids for the four rows of the menu loadLayout builds when Main.ms_iState is 113, one id
     * per row.
     */
    private static short[][] animSetA = {
        {
            80
        }, {
            79
        }, {
            78
        }, {
            77
        }
    };
    /**
     * Per item slot for this hole: -1 not owned, 0 owned and unused, 1 used. loadLevel rebuilds it
     * from ModeWorld.ms_iShopItem, the shot code marks the chosen item 1, and clearSkips spends
     * every slot marked 1.
     */
    private static byte[] usedItems;
    /**
     * Text ids for the pause-menu rows; a row with two ids offers two values, which Run reads back
     * as sub-option 0 or 1.
     */
    private static short[][] animSetB = {
        {
            73
        }, {
            166
        }, {
            6, 7
        }, {
            6, 7
        }, {
            49
        }
    };
    private static short[][] altFrames = {
        {
            7
        }, {
            6
        }
    };
    private static short[][] altGroups = {
        {
            73
        }, {
            49
        }
    };
    /**
     * Row table handed to Menu by loadLayout for states 116 and 117.
     */
    private static short[][] menuItems;
    /**
     * Number of competitor rows in the tournament table, matching the six columns per level in
     * ModeWorld.ms_iTnmtScores. drawScoreTable places the table from it, e.g. 182 - 6 * 20 - 13
     * gives a top of 49.
     */
    private static int rowCount;
    /**
     * Turning in state 0x67 speeds up by one degree per tick every turnStep ticks while a turn key
     * is held, up to maxTurnRate degrees a tick; releasing every turn key resets turnSpeed to 0.
     */
    private static int maxTurnRate;
    private static int turnStep;
    private static int turnSpeed;
    /**
     * Aim direction in whole degrees, 0 to 359. The ball physics, the aim path and the player
     * sprite all read it, and wall bounces rewrite it.
     */
    private static int heading;
    /**
     * Heading plus 180 degrees, set on entry to state 104; state 0x68 eases heading toward it and
     * returns to 0x67 once the two match.
     */
    private static int reverseHeading;
    private static int headingLagFrames;
    private static int aimSpeed;
    /**
     * Heading shown by the aim marker when ModeWorld.ms_iPlayer is 1; Run eases it toward heading
     * after a short delay instead of snapping to it.
     */
    private static int shownHeading;
    private static int markerBobX;
    private static int markerBobZ;
    /**
     * Object slot of the ball. Object.ms_iData[ms_iObjBall][7] holds its layer index and slot 2
     * its height, and several places set slot 7 to height >> 9 after moving it so the two stay in
     * step.
     */
    static int ms_iObjBall;
    static int ms_iObjPlayer;
    /**
     * Object slot of the bobbing marker inserted in state 102 when ModeWorld.ms_iPlayer is 1; it
     * is set nowhere else.
     */
    private static int aimMarker;
    /**
     * Shadow colours by world and level, passed straight to setColor in render as
     * colorTable[ms_iStageField][ms_iLevel], so each row needs one entry per level.
     */
    private static int[][] colorTable;
    private static int holeObject;
    /**
     * Object slots of the holes: entry 0 is the main hole and the rest are extra holes from
     * EXTRA_HOLE_POS. updateBall ends the hole for entry 0 and teleports the ball for the others.
     */
    static int[] ms_iObjExtraHole;
    /**
     * Hole entry the ball dropped into. State 0x6e reads TELEPORT_POS at this index minus one,
     * because entry 0 is the main hole, which never teleports.
     */
    static int ms_iBallAnimHoleIndex;
    /**
     * Strokes on this hole: one per shot from InitGameState case 109 and three more after a
     * scripted flight; compared with HOLE_PAR when the hole ends.
     */
    private static int strokeCount;
    /**
     * Money gained on this hole through addMoney, shown on the summary page; roundScore is the par
     * bonus paid out there, and bonusGold the tournament prize.
     */
    private static int scoreTotal;
    private static int roundScore;
    private static int bonusGold;
    /**
     * Time the course was set up; state 112 stores the elapsed milliseconds in elapsedMillis for
     * the summary's h:mm:ss row.
     */
    private static long startTime;
    private static long elapsedMillis;
    private static int staticObstacleCount;
    /**
     * Static obstacles, one row each: layer column, layer row, level, object slot, active flag and
     * animation frame. loadStage fills at most 32 rows and spawnStaticObstacles trims the table to
     * the rows in use.
     */
    private static int[][] staticObstacles;
    /**
     * Object slot of the sprite spawned for each mobile-obstacle run, in the same order as
     * ms_iMobileObjectsPath.
     */
    private static int[] trailIndices;
    public static int ms_iDrawBallSize;
    public static int ms_iDrawBallHole;
    /**
     * Aim direction scaled to a length of 2048 map units, set from the heading by updatePlayerPath
     * and by Run's aim block; used to place the player and the aim marker.
     */
    private static int aimDirX;
    private static int aimDirY;
    /**
     * Screen position of the map origin. The camera moves by changing these, and 88 and 103 centre
     * a point on the 176 by 206 screen.
     */
    static int ms_iDrawScenario_xPos;
    static int ms_iDrawScenario_yPos;
    /**
     * Pan offset in pixels while looking around in state 0x69, relative to the ball-centred view.
     */
    private static int panX;
    private static int panY;
    /**
     * Map extent from loadStage in 512-unit map coordinates: [0] least x + y, [1] greatest x - y,
     * [2] greatest x + y, [3] least x - y, over all non-empty tiles. The look-around view and its
     * arrows scale these by tile size into pixel limits.
     */
    private static int[] bounds;
    /**
     * Slide-in offset of the menus and summary panels, started at 78 and cut by a quarter plus one
     * on each frame it is drawn.
     */
    private static int menuFrame;
    /**
     * Intro camera offset in pixels for state 0x66, eased from 206 down to 0.
     */
    private static int introOffset;
    /**
     * Item chosen in the item menu, as an index into ModeWorld.ms_iShopItem, or -1 for none.
     * updateBall reads it to change friction, ramp speed, wall losses and whether tile effects
     * apply.
     */
    private static int surfaceType;
    private static boolean surfaceChanged;
    /**
     * Cursor column in the item menu, 0 to 3, moved by keys or set from the touched column.
     */
    private static int surfaceTimer;
    /**
     * Text ids for the five rows of the hole summary page; Draw puts a dashed separator beside row
     * 3.
     */
    private static short[][] bounceCounts;
    private static int[] colorPalette;
    /**
     * Page of the hole-end screen: 0 summary, 1 tournament table, 3 prize.
     */
    public static int ms_iEndHolePage;
    /**
     * Four money popups, each holding x and y relative to the camera in 8-bit fixed point, the
     * amount, a field set to -1, phase 0 to 2, ticks spent in the phase, and alpha.
     */
    private static int[][] popupStates;
    private static boolean[] effectActive;
    private static String[] effectTexts;
    private static final int[] effectDurations;
    private static final int popupRiseStep;
    static int ms_iDrawTile_width;
    static int ms_iDrawTile_height;
    public static int ms_iWorldBgColor;
    private static int tileDrawX;
    private static int tileDrawY;
    private static int drawCol;
    private static int drawRow;
    private static int diagStartCol;
    private static int diagStartRow;
    private static int cullLeft;
    private static int cullTop;
    private static int cullRight;
    private static int cullBottom;
    /**
     * Object slot of the static obstacle currently playing its animation, or -1; while it is set,
     * updateBall does not start another one.
     */
    static int ms_iActiveSO;
    /**
     * Mobile-obstacle speed that render sweeps from -31 to 31 and back; ms_bOrientation_MO is true
     * while it is 0 or below.
     */
    private static int mobileOffset;
    private static boolean mobileReturning;
    static boolean ms_bOrientation_MO;
    /**
     * Value per world passed as the last argument of Object.InsertObject when mobile-obstacle
     * sprites are spawned.
     */
    private static byte[] frameDelays;
    private static boolean hasMobileTiles;
    /**
     * Per hole entry, the ball's dx + dy distance on the previous tick; updateBall only tries to
     * catch the ball at a hole it is not moving away from.
     */
    private static int[] holeDistances;
    /**
     * Tournament place, 0 for first. At the last hole it counts the leading entries of rowValues
     * that are not the player's column 0; places 0 to 2 earn a prize and a cup.
     */
    private static int bounceDelay;
    /**
     * Tournament table as displayed, by world - 1, row and rank: rows 0 to 7 are levels and row 8
     * the totals, with the columns sorted by total so rank 0 has the lowest.
     */
    private static byte[][][] levelCodes;
    /**
     * For each rank, the ModeWorld.ms_iTnmtScores column that holds it, or -1; column 0 is the
     * player, whose strokes are written there.
     */
    private static int[] rowValues;
    /**
     * Half a tile's width and a quarter of its height in pixels at zoom 0, set by loadLevel.
     * render places tile (row, col) at x = xPos - (row - col) * halfWidth and y = yPos + (row +
     * col) * tileStepY.
     */
    private static int halfWidth;
    private static int tileStepY;
    /**
     * Ball step per tick in map units (512 per tile). The x and y steps are recomputed from
     * heading and shotPower at the start of each updateBall call; ballVelZ carries over between
     * calls while airborne.
     */
    private static int ballVelX;
    private static int ballVelY;
    private static int ballVelZ;
    /**
     * Ball height on the previous ramp tick, so ballVelZ can follow the slope and carry into a
     * fall.
     */
    private static int lastBallZ;
    /**
     * Bounces, landings and wall hits during the current shot; state 112 pays 5 money for each.
     */
    private static int bonusCount;
    /**
     * Ball motion mode for updateBall: 0 stopped, 1 rolling, 2 airborne, 3 on a ramp, 4 scripted
     * flight to the hole.
     */
    private static int shotType;
    /**
     * Ramp bit (0x100, 0x200, 0x400 or 0x800) the ball or the traced aim path last followed, 0
     * when none.
     */
    private static int rampFlag;
    /**
     * True while a booster tile is pushing the ball; friction is skipped on the following tick.
     */
    private static boolean ballMoving;
    /**
     * Guards the shot setup in InitGameState case 109 so it runs once per swing; cleared before
     * each request of that state.
     */
    private static boolean shotFired;
    /**
     * Ticks left to blink text 171 in drawResultPanel after the ball has been put back at the shot
     * origin.
     */
    private static int rollDistance;
    /**
     * Tick of the scripted flight, 0 to 30.
     */
    private static int flightFrame;
    private static int flightX;
    private static int flightY;
    private static int flightZ;
    /**
     * Swing frame offset for each animation step, added to the first frame of the current sector.
     */
    private static final byte[] frameIndexA;
    /**
     * Step at which a short swing (ms_iStatePlayer 1) starts, per player.
     */
    private static final byte[] bobTable;
    /**
     * Frames per facing direction, per player. loadLevel copies the current player's value into
     * framesPerDirection, and state 0x70 uses it shifted left by 3 as the first frame of its
     * closing loop.
     */
    private static final byte[] frameIndexC;
    private static int framesPerDirection;
    private static int playerSector;
    /**
     * Frame count of the closing loop in state 0x70, per player; player 3 holds its last frame
     * instead of wrapping.
     */
    private static final byte[] frameIndexD;
    /**
     * Tick divisor of the closing loop in state 0x70, per player.
     */
    private static final byte[] frameIndexE;
    /**
     * Length the aim path is traced for, in the 64-unit steps of updatePlayerPath, e.g. aim level
     * 2 gives 1024 + 682 = 1706, which is 27 steps.
     */
    private static int aimPathLength;
    private static int pathPointCount;
    /**
     * Corner points of the aim path in map units (x, y, height). Entry 0 is the ball and each
     * bounce or ramp change adds one, with room for 15.
     */
    private static int[][] pathPoints;
    /**
     * Ball speed in 1/256 units. The shot sets barValue << 8, friction and climbs lower it, and
     * boosters raise it to at most 8192.
     */
    private static int shotPower;
    /**
     * Ball position when the shot was struck, used to put the ball back after a fall, an exit tile
     * or a static obstacle.
     */
    private static int shotOriginX;
    private static int shotOriginY;
    private static int shotOriginZ;
    /**
     * Direction of the power sweep in state 0x6a: false while rising, true while falling.
     */
    private static boolean charging;
    /**
     * Size of sprite 73, used for the item icon in the top bar. itemIconX keeps the icon 5 pixels
     * from the right edge and itemIconY centres it on y 13, the middle of the 26-pixel bar.
     */
    private static final int itemIconSize;
    private static final int itemIconX;
    private static final int itemIconY;
    private static final int markerX;
    private static final int markerY;
    private static final int markerSize;
    /**
     * How far the top and bottom bars are still hidden, from 26 down to 0.
     */
    private static int hudSlideOffset;
    /**
     * Top-bar title, world name and level, shortened to the level label alone when the full text
     * would reach the item icon.
     */
    private static String headerText;
    /**
     * Lit cells of the 16-cell power bar, barValue * 16 / 64.
     */
    private static int barFill;
    private static final int powerBarBorder;
    private static final int barHeight;
    private static final int powerBarY;
    /**
     * One colour per power-bar cell, from the first cell to the sixteenth.
     */
    private static int[] barColors;
    private static final int[] rowOffsets;
    /**
     * Power-bar value 0 to 63, taken as sweepPhase >> 8; it decays once the bar is left.
     */
    private static int barValue;
    /**
     * Power sweep position, from 0 to just under 16384.
     */
    private static int sweepPhase;
    /**
     * Request to repaint the top and bottom bars.
     */
    public static boolean ms_isUpdateHud;
    private static boolean barVisible;
    /**
     * Which of the two flashColors the look-around arrows use; toggled once per bob cycle.
     */
    private static int arrowColorIndex;
    private static boolean flashOn;
    private static boolean flashDone;
    private static final int[] flashColors;
    /**
     * First level column shown in the tournament table, 0 to 4; four level columns and the totals
     * column are visible at once.
     */
    private static int gradientStep;
    /**
     * True when GfxManager.SPRITE_DATA holds the touch-button sprite at that index; a missing
     * button gets zero size, which collapses its touch area.
     */
    private static final boolean hasSlotA;
    private static final boolean hasSlotB;
    private static final boolean hasSlotC;
    private static final boolean hasSlotD;
    /**
     * Touch-button sizes and positions: button 1 at x 5, button 2 after it at button2X, button 3
     * at button3X, and button 4 at the right edge 5 pixels in, all around y 133.
     */
    private static final int buttonAWidth;
    private static final int buttonAHeight;
    private static final int buttonBWidth;
    private static final int buttonBHeight;
    private static final int button2X;
    private static final int buttonCWidth;
    private static final int buttonCHeight;
    private static final int button3X;
    private static final int button4Height;
    private static final int button4Width;
    private static final int button4X;
    private static final int button4Y;
    /**
     * Each byte table from here to frameRowKeyK holds one tile code per world, indexed by
     * ms_iStageField; loadStage compares every map cell with them to set tileFlags bits.
     */
    private static byte[] frameRow16;
    private static byte[] diagonalCodes;
    private static byte[] frameRow18;
    private static byte[] downCodes;
    private static byte[] frameRow20;
    private static byte[] bottomSideCodes;
    private static byte[] frameRow22;
    private static byte[] frameRow23;
    private static byte[] frameRow24;
    private static byte[] frameRow25;
    private static byte[] frameRow26;
    private static byte[] bottomBitCodes;
    private static byte[] cornerCodes;
    private static byte[] frameRow29;
    private static byte[] frameRow30;
    private static byte[] bottomLeftCodes;
    private static byte[] frameRow32;
    private static byte[] frameRow33;
    private static byte[] frameRow34;
    private static byte[] frameRow35;
    /**
     * Booster tiles: loadStage sets bit 0x4000, 0x8000, 0x10000 or 0x20000 for the West, South,
     * East and North codes, which updateBall turns into headings 180, 270, 90 and 0.
     */
    private static byte[] cornerTableWest;
    private static byte[] cornerTableSouth;
    private static byte[] cornerTableEast;
    public static byte[] cornerTableNorth;
    /**
     * Code erased from boardLayers under mobile obstacles once their runs are built; world 0's -1
     * also keeps render from moving mobile obstacles there.
     */
    private static byte[] clearCodes;
    /**
     * Mobile-obstacle path code; the same code minus 128 marks tiles of the other variant,
     * recorded with direction 1.
     */
    private static byte[] frameRowKeyJ;
    /**
     * Code whose tiles get bit 0x100000, which sends the ball back to the shot origin.
     */
    private static byte[] frameRowKeyK;
    /**
     * Codes per world whose tiles get bit 0x40000, the brake updateBall applies near a tile's
     * centre; null when a world has none.
     */
    private static byte[][] allowedTypes;
    /**
     * Codes per world that place a static obstacle and set bit 0x80000, matched with and without
     * 128 subtracted.
     */
    private static byte[][] staticObstacleTiles;
    /**
     * Level of each map layer, read from the stage file; layers on level L are offset by L tiles
     * on both map axes.
     */
    private static byte[] layerLevels;
    /**
     * Per level, map row and column, a bit mask built by loadStage: wall bits 0x1 to 0x80, ramp
     * bits 0x100 to 0x800, ledge bits 0x1000 and 0x2000, boosters and brake 0x4000 to 0x40000,
     * obstacle 0x80000, reset 0x100000, empty 0x200000, overlay 0x400000 and ground 0x800000.
     */
    private static int[][][] tileFlags;
    /**
     * Tile codes of each layer as read from the stage file, by layer, row and column, with 0
     * meaning no tile; render draws code - 1.
     */
    private static int[][][] boardLayers;
    /**
     * Mobile-obstacle runs from buildMobileObjectPaths: up to 6 tile rows per run, each x, y,
     * spawn x, spawn y, level and direction, with zeroed rows after the run ends.
     */
    public static short[][][] ms_iMobileObjectsPath;
    public static int[] ms_iMobileObjectsOrientation;
    private static short[][] mobilePathTiles;
    /**
     * Wall segments by level and direction 0 to 7, each a pair of end points in map units; a
     * direction without walls is null.
     */
    private static Point[][][][] sceneCells;
    private static byte mapWidth;
    private static byte mapHeight;
    private static byte layerCount;
    /**
     * Number of levels, one more than the highest level stored in the stage file.
     */
    public static byte ms_iLevels;
    private static int mobileTileCount;

    /**
     * Fills the tables and the starting values once, when the class is first used. The button
     * sizes are read from GfxManager.SPRITE_DATA at this point, not when a course loads.
     */
    static
    {
        byte[] defaultFlags = {
            -1, -1, -1, -1, -1
        };
        rowCount = 6;
        maxTurnRate = 12;
        // The turn rate ramps every 3 ticks (15 a second), the 30 fps build's 6 frames.
        turnStep = 3;
        turnSpeed = 0;
        heading = 0;
        headingLagFrames = 0;
        aimSpeed = 0;
        shownHeading = 0;
        markerBobX = 0;
        markerBobZ = 0;
        colorTable = new int[][] {
            {
                -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502
            }, {
                -2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977
            }, {
                -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643, -2007224643
            }, {
                -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502, -2008384502
            }, {
                -2000594410, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977, -2003855977
            }
        };
        strokeCount = 0;
        scoreTotal = 0;
        roundScore = 0;
        bonusGold = 0;
        startTime = 0L;
        elapsedMillis = 0L;
        staticObstacleCount = 0;
        // Room for 32 static obstacles; loadStage allocates a fresh table of the same size for
        // each stage.
        staticObstacles = new int[32][6];
        ms_iDrawBallSize = 0;
        ms_iDrawBallHole = 0;
        ms_iDrawScenario_xPos = 0;
        ms_iDrawScenario_yPos = 0;
        bounds = new int[4];
        surfaceType = -1;
        surfaceChanged = false;
        bounceCounts = new short[][] {
            {
                167
            }, {
                168
            }, {
                169
            }, {
                0
            }, {
                178
            }
        };
        colorPalette = new int[] {
            -10619912, -129, -12517278, -13800806, -5570561
        };
        ms_iEndHolePage = 0;
        // Four popup slots; addMoney shows no popup while all four are busy.
        popupStates = new int[4][7];
        effectActive = new boolean[4];
        effectTexts = new String[4];
        // Popup phase lengths in ticks (15 a second): rise, hold, fade.
        effectDurations = new int[] {
            4, 15, 4
        };
        // This is integer division: 1536 / 4 = 384 per tick while rising.
        popupRiseStep = 1536 / effectDurations[0];
        ms_iDrawTile_width = 0;
        ms_iDrawTile_height = 0;
        tileDrawX = 0;
        tileDrawY = 0;
        ms_iActiveSO = -1;
        mobileOffset = 0;
        mobileReturning = false;
        ms_bOrientation_MO = false;
        frameDelays = new byte[] {
            0, 0, 1, 1, 1
        };
        hasMobileTiles = false;
        bounceDelay = 0;
        // Four tournament worlds, nine rows (eight levels and the totals) and six competitors.
        levelCodes = new byte[4][9][6];
        rowValues = new int[] {
            -1, -1, -1, -1, -1, -1
        };
        halfWidth = 0;
        tileStepY = 0;
        frameIndexA = new byte[] {
            0, 1, 2, 3, 4, 5
        };
        bobTable = new byte[] {
            3, 4, 3, 3
        };
        frameIndexC = new byte[] {
            5, 6, 5, 5
        };
        frameIndexD = new byte[] {
            3, 5, 14, 5
        };
        frameIndexE = new byte[] {
            4, 4, 4, 4
        };
        // Room for 15 aim-path corners.
        pathPoints = new int[15][3];
        shotPower = 0;
        shotOriginX = 0;
        shotOriginY = 0;
        shotOriginZ = 0;
        charging = false;
        itemIconSize = GfxManager.SPRITE_DATA[73][3];
        itemIconX = 176 - itemIconSize - 5;
        itemIconY = 13 - (itemIconSize >> 1);
        markerX = itemIconX + (itemIconSize >> 4);
        markerY = itemIconY + (itemIconSize >> 4);
        // The grey marker is inset by a sixteenth of the icon on each side, e.g. a 32-pixel icon
        // gives an inset of 2 and a 28-pixel marker.
        markerSize = itemIconSize - (itemIconSize >> 4 << 1);
        hudSlideOffset = 26;
        // This is always 1, so barHeight is 15 and powerBarY is 193 - 7 + 2 = 188 (13 above the
        // bottom of the 206-pixel screen).
        powerBarBorder = Math.max(1, 0);
        barHeight = 13 + (powerBarBorder << 1);
        powerBarY = 193 - (barHeight >> 1) + (powerBarBorder << 1);
        barColors = new int[] {
            -16602574, -13911253, -9775584, -6690281, -4852719, -3016180, -1246457, -460284, -135423,
            -140543, -148478, -812031, -1805566, -3922942, -4718079, -4718078
        };
        // Twice the 30 fps steps {204, 281, 358, 435, 512}, so the bar sweeps at the same speed at
        // 15 ticks a second.
        rowOffsets = new int[] {
            408, 562, 716, 870, 1024
        };
        barValue = 0;
        sweepPhase = 0;
        flashColors = new int[] {
            -65536, -12303292
        };
        gradientStep = 0;
        // each optional button sprite is read only if the table holds that index
        hasSlotA = GfxManager.SPRITE_DATA.length > 131 && GfxManager.SPRITE_DATA[131] != null;
        hasSlotB = GfxManager.SPRITE_DATA.length > 132 && GfxManager.SPRITE_DATA[132] != null;
        hasSlotC = GfxManager.SPRITE_DATA.length > 133 && GfxManager.SPRITE_DATA[133] != null;
        hasSlotD = GfxManager.SPRITE_DATA.length > 130 && GfxManager.SPRITE_DATA[130] != null;
        buttonAWidth = hasSlotA ? GfxManager.SPRITE_DATA[131][3] : 0;
        buttonAHeight = hasSlotA ? GfxManager.SPRITE_DATA[131][4] : 0;
        buttonBWidth = hasSlotB ? GfxManager.SPRITE_DATA[132][3] : 0;
        buttonBHeight = hasSlotB ? GfxManager.SPRITE_DATA[132][4] : 0;
        // Button 2 starts half its own width past button 1, e.g. widths of 30 and 30 give 5 + 30 +
        // 15 = 50.
        button2X = 5 + buttonAWidth + (buttonBWidth >> 1);
        buttonCWidth = hasSlotC ? GfxManager.SPRITE_DATA[133][3] : 0;
        buttonCHeight = hasSlotC ? GfxManager.SPRITE_DATA[133][4] : 0;
        button3X = 5 + buttonAWidth;
        button4Height = hasSlotD ? GfxManager.SPRITE_DATA[130][4] : 0;
        button4Width = hasSlotD ? GfxManager.SPRITE_DATA[130][3] : 0;
        button4X = 176 - button4Width - 5;
        // Button 4 sits a sixth of its height above y 133.
        button4Y = 133 - button4Height / 6;
        frameRow16 = new byte[] {
            16, 21, 21, 21, 21
        };
        diagonalCodes = new byte[] {
            17, 22, 22, 22, 22
        };
        frameRow18 = new byte[] {
            18, 23, 23, 23, 23
        };
        downCodes = new byte[] {
            19, 24, 24, 24, 24
        };
        frameRow20 = new byte[] {
            20, 25, 25, 25, 25
        };
        bottomSideCodes = new byte[] {
            21, 26, 26, 26, 26
        };
        frameRow22 = new byte[] {
            22, 27, 27, 27, 27
        };
        frameRow23 = new byte[] {
            23, 28, 28, 28, 28
        };
        frameRow24 = new byte[] {
            24, 33, 33, 33, 33
        };
        frameRow25 = new byte[] {
            25, 34, 34, 34, 34
        };
        frameRow26 = new byte[] {
            26, 35, 35, 35, 35
        };
        bottomBitCodes = new byte[] {
            27, 36, 36, 36, 36
        };
        cornerCodes = new byte[] {
            28, 37, 37, 37, 37
        };
        frameRow29 = new byte[] {
            29, 38, 38, 38, 38
        };
        frameRow30 = new byte[] {
            30, 39, 39, 39, 39
        };
        bottomLeftCodes = new byte[] {
            31, 40, 40, 40, 40
        };
        frameRow32 = new byte[] {
            32, 41, 41, 41, 41
        };
        frameRow33 = new byte[] {
            33, 42, 42, 42, 42
        };
        frameRow34 = new byte[] {
            34, 43, 43, 43, 43
        };
        frameRow35 = new byte[] {
            35, 44, 44, 44, 44
        };
        cornerTableWest = new byte[] {
            -1, 68, 68, 68, 64
        };
        cornerTableSouth = new byte[] {
            -1, 67, 67, 67, 63
        };
        cornerTableEast = new byte[] {
            -1, 66, 66, 66, 62
        };
        cornerTableNorth = new byte[] {
            -1, 65, 65, 65, 61
        };
        clearCodes = new byte[] {
            -1, 19, 19, 6, 6
        };
        frameRowKeyJ = new byte[] {
            -1, 51, 52, 61, 57
        };
        frameRowKeyK = new byte[] {
            -1, 20, 16, 16, 48
        };
        allowedTypes = new byte[][] {
            null, {
                17, 18
            }, {
                18
            }, {
                17, 18
            }, {
                17, 18
            }
        };
        staticObstacleTiles = new byte[][] {
            null, {
                20
            }, {
                20
            }, null, {
                10, 12, 16
            }
        };
        layerLevels = new byte[16];
        boardLayers = new int[16][][];
        // Room for 30 mobile path tiles per stage.
        mobilePathTiles = new short[30][6];
        mobileTileCount = 0;
    }

    /**
     * Sets up a state as it is entered; the argument is the state number, and states without a
     * case get nothing. Run and Draw then rely on these values, e.g. state 106 zeroes the power
     * sweep before Run's 0x6a case moves it.
     */
    static void InitGameState(int state)
    {
        switch(state)
        {
        case 101:
            {
                // new course: reset the round and queue its sprites and sounds
                hasMobileTiles = false;
                mobileOffset = 0;
                staticObstacleCount = 0;
                mobileReturning = false;
                surfaceType = -1;
                mobilePathTiles = new short[30][6];
                startTime = System.currentTimeMillis();
                // Marks shop entry SHOP_FIRST_CARD as owned on every course start, before
                // greyscaleInactiveParts and loadLevel read the shop flags.
                ModeWorld.ms_iShopItem[ModeWorld.SHOP_FIRST_CARD] = 1;
                // The AddGraphic calls only queue indices; nothing is usable until LoadGraphics
                // below, so greyscaleInactiveParts and the sprites built afterwards must come
                // later.
                GfxManager.ResetGraphics();
                GfxManager.AddGraphic(85);
                GfxManager.AddGraphic(84);
                GfxManager.AddGraphic(83);
                GfxManager.AddGraphic(1);
                GfxManager.AddGraphic(48);
                GfxManager.AddGraphic(2);
                GfxManager.AddGraphic(49);
                GfxManager.AddGraphic(71);
                if(ms_iStageField == 1)
                {
                    GfxManager.AddGraphic(86);
                    GfxManager.AddGraphic(87);
                    GfxManager.AddGraphic(94);
                    GfxManager.AddGraphic(95);
                } else
                if(ms_iStageField == 2)
                {
                    GfxManager.AddGraphic(88);
                    GfxManager.AddGraphic(89);
                } else
                if(ms_iStageField == 3)
                {
                    GfxManager.AddGraphic(90);
                    GfxManager.AddGraphic(91);
                } else
                if(ms_iStageField == 4)
                {
                    GfxManager.AddGraphic(92);
                    GfxManager.AddGraphic(93);
                }
                if(Main.TOUCHSCREEN_SUPPORTED)
                {
                    GfxManager.AddGraphic(102);
                }
                for(int i = 0; i < TILE_SPRITE_COUNT; i++)
                {
                    // Each world's tile sprites start 8 indices after the previous world's, from
                    // index 3, e.g. world 2 starts at 19.
                    GfxManager.AddGraphic(3 + (ms_iStageField << 3) + i);
                }
                GfxManager.AddGraphic(81);
                GfxManager.AddGraphic(82);
                GfxManager.AddGraphic(73 + ModeWorld.ms_iPlayer);
                GfxManager.LoadGraphics(true);
                greyscaleInactiveParts();
                for(int i = 0; i < labels.length; i++)
                {
                    labels[i] = characterPaths[i][ModeWorld.ms_iPlayer];
                }
                // Sprite for the player's character, built from ModeWorld.ms_iPlayer's two
                // graphics and its resource path; the last argument is 2 for player 1 and 1
                // otherwise.
                ms_Player = new WeeldSprite(0, new int[] {
                    73 + ModeWorld.ms_iPlayer, 77 + ModeWorld.ms_iPlayer
                }, labels, 88, 103, ModeWorld.ms_iPlayer == 1 ? 2 : 1);
                if(ModeWorld.ms_iPlayer == 1)
                {
                    for(int i = 0; i < labels.length; i++)
                    {
                        labels[i] = characterPaths[i][1];
                    }
                    ms_PlayerSister = new WeeldSprite(1, new int[] {
                        73 + ModeWorld.ms_iPlayer, 77 + ModeWorld.ms_iPlayer
                    }, labels, 88, 103, 2);
                }
                // Sound effects are reloaded and the world's music, number 4 + ms_iStageField,
                // starts looping.
                SndManager.DeleteFX();
                SndManager.LoadFX((byte) 0);
                SndManager.LoadFX((byte) 1);
                SndManager.LoadFX((byte) 2);
                SndManager.LoadFX((byte) 4);
                SndManager.LoadFX((byte) 3);
                SndManager.LoadFX((byte) 5);
                SndManager.StopMusic();
                SndManager.PlayMusic((byte) (4 + ms_iStageField), true, 250);
                ms_iDrawScenario_xPos = 0;
                ms_iDrawScenario_yPos = 0;
                ms_iDrawTile_width = 0;
                ms_iDrawTile_height = 0;
                tileDrawX = 0;
                tileDrawY = 0;
                shotPower = 0;
                charging = false;
                strokeCount = 0;
                scoreTotal = 0;
                rollDistance = 0;
                ModeWorld.ms_zMoneyText = new StringBuffer().append(ModeWorld.ms_iPlayerMoney).append(" ").append("$").toString();
                // Objects are cleared first, so the slots that loadStage and loadLevel insert
                // (obstacles, then ball, player and holes) start fresh for each course.
                Object.DeleteObjects();
                loadStage();
                loadLevel();
                for(int i = 0; i < 4; i++)
                {
                    effectActive[i] = false;
                }
                headerText = new StringBuffer().append(Main.ms_vText[28 + ms_iStageField]).append(" / ").append(Main.ms_vText[101]).append(": ")
                        .append(ms_iLevel + 1).toString();
                // the shorter title is used when the full one does not fit beside the panel
                int titleWidth;
                // The 11 pixels of margin plus the text width must stay left of itemIconX - 5,
                // the edge kept clear of the panel.
                if((titleWidth = 11 + FntManager.StringWidth(0,
                        new StringBuffer().append(Main.ms_vText[28 + ms_iStageField]).append(" / ").append(Main.ms_vText[101]).append(": ")
                        .append(ms_iLevel + 1).toString())) > itemIconX - 5)
                {
                    // Example: if the full title is 150 pixels wide, 11 + 150 is compared with
                    // itemIconX - 5, and a title that would reach past it is replaced by the level
                    // label alone.
                    headerText = new StringBuffer().append(Main.ms_vText[101]).append(": ").append(ms_iLevel + 1).toString();
                }
                // Moves on to the intro state 102 and asks for the softkeys to be refreshed.
                Main.RequestStateChange(102);
                Main.ms_isResetSoftkeys = true;
                return;
            }

        case 102:
            // Start heading from the hole data. updatePlayerPath then traces the aim path, places
            // the player and sets aimDirX and aimDirY, which the marker below reads.
            heading = Define.HOLE_DATA[ms_iStageField][ms_iLevel][3];
            updatePlayerPath();
            if(ModeWorld.ms_iPlayer == 1)
            {
                shownHeading = heading;
                aimMarker = Object.InsertObject(-2, -2, Object.GetX(ms_iObjBall) + (aimDirX >> 1), Object.GetY(ms_iObjBall) - (aimDirY >> 1), Object.GetZ(ms_iObjBall) + 256, 5, 1);
                int direction = sectorIndex(shownHeading);
                ms_PlayerSister.setFrame(53 + frameIndexA[aimStep] + direction * framesPerDirection);
            }
            ms_iStatePlayer = 0;
            // The intro camera starts one screen height (206) below and eases up.
            introOffset = 206;
            hudSlideOffset = 26;
            return;

        case 103:
            updatePlayerPath();
            // Each new shot starts with the swing step and the bounce count at zero;
            // updatePlayerPath above still uses the previous aimStep for the player's frame.
            aimStep = 0;
            bonusCount = 0;
            return;

        case 104:
            Main.ResetKeys();
            // Example: heading 300 gives 120, which state 0x68 then turns the aim toward.
            reverseHeading = (heading + 180) % 360;
            return;

        case 105:
            Main.ResetKeys();
            return;

        case 106:
            // Restarts the power sweep from empty and rising.
            sweepPhase = 0;
            barValue = 0;
            charging = false;
            return;

        case 109:
            // the shot is taken once: throw up particles and count the stroke
            if(!shotFired)
            {
                rollDistance = 0;
                // Particle speed range grows with the bar, e.g. barValue 63 gives 1 + 315 / 64 = 5
                // and an empty bar gives 1.
                int spread = 1 + 5 * barValue / 64;
                for(int i = 0; i < 3; i++)
                {
                    int speed = Main.Random(spread);
                    // Three base angles 64 steps apart on the 512-step table, each jittered by up
                    // to 16 steps; adding 512 before the modulo keeps the index non-negative. Each
                    // particle is paired with a mirrored one.
                    int angle = (i << 6) + (Main.Random(-16, 16) + 512) % 512;
                    int dx = speed * GfxManager.SIN_TABLE[angle % 512] >> 16;
                    int dy = speed * GfxManager.SIN_TABLE[(angle + 127) % 512] >> 16;
                    // The life is 5 ticks (15 a second), the 30 fps build's 10 frames.
                    Object.InsertParticle(Object.GetX(ms_iObjBall), Object.GetY(ms_iObjBall), Object.GetZ(ms_iObjBall), dx, dy, (byte) 5, Main.Random(8));
                    Object.InsertParticle(Object.GetX(ms_iObjBall), Object.GetY(ms_iObjBall), Object.GetZ(ms_iObjBall), -dx, -dy, (byte) 5, Main.Random(8));
                }
                // Example: barValue 40 gives shotPower 10240.
                shotPower = barValue << 8;
                // A ball whose height is a whole multiple of 512 rests on a layer floor and rolls
                // (1); otherwise it is on a ramp (3). Item 3 replaces either with the scripted
                // flight (4).
                shotType = Object.ms_iData[ms_iObjBall][2] % 512 == 0 ? 1 : 3;
                if(surfaceType == 3)
                {
                    flightFrame = 0;
                    shotType = 4;
                }
                strokeCount++;
                ModeWorld.ms_iTotalHits++;
                ms_isUpdateHud = true;
                // Achievements use equality, so each fires on the one shot that reaches its count.
                if(ModeWorld.ms_iTotalHits == ModeMenu.ACH_HITS_NEEDED[0])
                {
                    Main.InsertAchievementMsg(0);
                } else
                if(ModeWorld.ms_iTotalHits == ModeMenu.ACH_HITS_NEEDED[1])
                {
                    Main.InsertAchievementMsg(1);
                } else
                if(ModeWorld.ms_iTotalHits == ModeMenu.ACH_HITS_NEEDED[2])
                {
                    Main.InsertAchievementMsg(2);
                }
                // Remembered so a failed shot can put the ball back here.
                shotOriginX = Object.GetX(ms_iObjBall);
                shotOriginY = Object.GetY(ms_iObjBall);
                shotOriginZ = Object.GetZ(ms_iObjBall);
                Main.VibrationStart(50);
                // Each shot adds 1 money, shown as a popup at the player.
                addMoney(Object.GetDrawX(ms_iObjPlayer), Object.GetDrawY(ms_iObjPlayer), 1, -1);
                shotFired = true;
                return;
            }
            break;

        case 112:
            {
                // hole finished: achievements, label against par and points
                if(++ModeWorld.ms_iHolesPlayed == ModeMenu.ACH_HOLES_NEEDED[0])
                {
                    Main.InsertAchievementMsg(3);
                }
                if(ModeWorld.ms_iHolesPlayed == ModeMenu.ACH_HOLES_NEEDED[1])
                {
                    Main.InsertAchievementMsg(4);
                }
                if(ModeWorld.ms_iHolesPlayed == ModeMenu.ACH_HOLES_NEEDED[2])
                {
                    Main.InsertAchievementMsg(5);
                }
                // A hole finished in one stroke earns achievement 6.
                if(strokeCount == 1)
                {
                    Main.InsertAchievementMsg(6);
                }
                aimStep = 0;
                shotPhase = 0;
                // Projected coordinates are measured from (88, 103), with projected Y pointing up
                // and screen Y pointing down.
                offsetX = ms_iDrawScenario_xPos - (88 + Object.GetRelativeDrawX(ms_iObjPlayer));
                offsetY = ms_iDrawScenario_yPos - (103 - Object.GetRelativeDrawY(ms_iObjPlayer));
                // The camera keeps its old view as a fixed-point offset that dampShake eases out
                // while the view centres on the ball.
                fixedX = offsetX << 9;
                fixedY = offsetY << 9;
                ms_iDrawScenario_xPos = 88 + Object.GetRelativeDrawX(ms_iObjBall);
                ms_iDrawScenario_yPos = 103 - Object.GetRelativeDrawY(ms_iObjBall);
                int parDiff;
                // Strokes against par pick the label: below -3 shows text 65 with the number (e.g.
                // -4), above 2 shows it with a plus sign, and -3 to 2 use text 65 - parDiff and
                // count ms_iHoleResults[2 - parDiff]. Example: par 4 in 3 strokes gives -1, text
                // 66 and ms_iHoleResults[3].
                if((parDiff = strokeCount - Define.HOLE_PAR[ms_iStageField][ms_iLevel]) < -3)
                {
                    statusText = new StringBuffer().append(Main.ms_vText[65]).append(parDiff).toString();
                } else
                if(parDiff > 2)
                {
                    statusText = new StringBuffer().append(Main.ms_vText[65]).append("+").append(parDiff).toString();
                } else
                {
                    ModeWorld.ms_iHoleResults[2 - parDiff]++;
                    statusText = Main.ms_vText[65 - parDiff];
                }
                // Bounces and landings of the shot pay 5 money each, shown at the hole.
                if(bonusCount > 0)
                {
                    addMoney(Object.GetDrawX(holeObject), Object.GetDrawY(holeObject), 5 * bonusCount, -1);
                }
                elapsedMillis = System.currentTimeMillis() - startTime;
                // Par bonus: 40 per par stroke in world 0 and 25 elsewhere, less 15 per stroke
                // over par or plus 15 per stroke under, never below 0. Example: par 3 in world 1
                // with 5 strokes gives 75 - 30 = 45, and with 2 strokes 90.
                if(ms_iStageField == 0)
                {
                    roundScore = HOLE_PAR[ms_iStageField][ms_iLevel] * 40;
                } else
                {
                    roundScore = HOLE_PAR[ms_iStageField][ms_iLevel] * 25;
                }
                if((roundScore -= parDiff * 15) < 0)
                {
                    roundScore = 0;
                }
                Main.VibrationStart(50);
                // Music 2 plays once in place of the world music.
                SndManager.StopMusic();
                SndManager.PlayMusic((byte) 2, false, 0);
                return;
            }

        case 113:
            // Item menu: the shop menu is set up and the four-row layout built, and graphic 84 is
            // greyed again for unowned items.
            ModeWorld.InitShopMenu();
            loadLayout(animSetA);
            menuFrame = 78;
            if(Main.ms_iPrevState <= 114)
            {
                menuReturnState = Main.ms_iPrevState;
            }
            greyscaleInactiveParts();
            return;

        case 114:
            loadLayout(animSetB);
            if(Main.ms_iPrevState < 114 && Main.ms_iPrevState != 113)
            {
                subMenuReturnState = Main.ms_iPrevState;
            }
            menuFrame = 78;
            return;

        case 115:
            menuFrame = 78;
            // The hole-end screen always opens on the summary page.
            ms_iEndHolePage = 0;
            return;

        case 116:
            loadLayout(altGroups);
            menuFrame = 78;
            break;

        case 117:
            loadLayout(altFrames);
            menuFrame = 78;
            return;

        default:
            break;
        }
    }

    /**
     * Spends the items used this hole: every slot usedItems marks 1 is set to 0 in
     * ModeWorld.ms_iShopItem. It must run before the next loadLevel rebuilds usedItems, which is
     * why every way out of a hole calls it first.
     */
    private static void clearSkips()
    {
        // Only slots marked 1 clear the matching profile flag, so Profile.flags must be at least
        // as long as usedItems.
        for(int i = 0; i < usedItems.length; i++)
        {
            if(usedItems[i] == 1)
            {
                ModeWorld.ms_iShopItem[i] = 0;
            }
        }
    }

    // Per-frame update of the current game state.
    static void Run() {
        // Per-tick update. The fly-bys and menu background advance first in every state, then the
        // state switch runs, then the aim-marker block for player 1.
        ModeWorld.RunFlyers();
        ModeMenu.updateBackGround();

        // The hex case labels are the same state numbers that InitGameState and Draw use in
        // decimal: 0x66 is 102, 0x67 is 103, and so on up to 0x75, which is 117.
        switch (Main.ms_iState) {
            case 0x66:
                // menuOffset sets both the sway amplitude and its phase in the 512-step sine
                // table; 206 gives index 256. The two shifts scale the table product down by 2^17.
                int sinIndex = (introOffset << 8) / 0xce % 0x200;
                int swing = introOffset * GfxManager.SIN_TABLE[sinIndex % 512] >> 16 >> 1;
                ms_iDrawScenario_xPos = 0x58 + Object.GetRelativeDrawX(ms_iObjBall) + swing;
                ms_iDrawScenario_yPos = 0x67 - Object.GetRelativeDrawY(ms_iObjBall) + introOffset;
                // The state changes on the tick after the offset reaches 0, because the easing
                // comes after this test.
                if (introOffset == 0) {
                    Main.RequestStateChange(0x67);
                }

                // Eases the intro offset by an eighth plus one per tick, e.g. 206, 180, 157;
                // taking (x >> 3) + 1 from any x of 1 or more never goes below 0, so it lands
                // exactly on 0.
                for (int pass = 0; pass <= 0; pass++) {
                    if (introOffset > 0) {
                        introOffset
                                -= (introOffset >> 3) + 1;
                    }
                }
                break;

            case 0x67:
                // Key 5 or the left softkey opens the look-around view (0x69); key 6 or the right
                // softkey below opens the pause menu (0x72).
                if (Main.GameKeyPressed((byte) 5, true)
                        || Main.GameScreenSoftkey(0)) {
                    Main.RequestStateChange(0x69);
                }

                if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(0x72);
                }

                // While fire is held only the latch is set; the power bar (0x6a) starts on the
                // first tick after release, with shotPower cleared.
                if (Main.GameKeyPressed((byte) 4, true)
                        || Main.GameKeyPressed((byte) 15, true)
                        || Main.GameScreenTouched(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) {
                    hasFinished = true;
                } else if (hasFinished) {
                    shotPower = 0;
                    Main.RequestStateChange(0x6a);
                    hasFinished = false;
                }

                // Turn keys: turnSpeed grows by 1 on ticks divisible by turnStep, up to
                // maxTurnRate, and is added to heading every tick. Holding for 9 ticks from frame
                // 0 turns 1+1+1+2+2+2+3+3+3 = 18 degrees. Each change retraces the aim path.
                if (Main.GameKeyPressed((byte) 3, false)
                        || Main.GameKeyPressed((byte) 16, false)
                        || Main.GameScreenTouched(button2X, 133 + (buttonBHeight >> 1), button2X + (buttonBWidth >> 1) + buttonBWidth, 133 + (buttonBHeight << 1), false, true)) {
                    if (turnSpeed < maxTurnRate && Main.ms_iFrame % turnStep == 0) {
                        turnSpeed++;
                    }
                    heading = (heading + 360 + turnSpeed) % 360;
                    updatePlayerPath();
                } else if (Main.GameKeyPressed((byte) 2, false)
                        || Main.GameKeyPressed((byte) 14, false)
                        || Main.GameScreenTouched(0, 133 + (buttonAHeight >> 1), 5 + (buttonAWidth >> 1) + buttonAWidth, 133 + (buttonAHeight << 1), false, true)) {
                    if (turnSpeed < maxTurnRate && Main.ms_iFrame % turnStep == 0) {
                        turnSpeed++;
                    }

                    // 0x168 is 360, added so the subtraction cannot go negative before the modulo.
                    heading = (0x168 + heading - turnSpeed) % 360;
                    updatePlayerPath();
                } else if (Main.GameKeyPressed((byte) 0, true)
                        || Main.GameKeyPressed((byte) 12, true)
                        || Main.GameKeyPressed((byte) 1, true)
                        || Main.GameKeyPressed((byte) 18, true)
                        || Main.GameScreenTouched(button3X - (buttonCWidth >> 1), 120, button3X + (buttonCWidth << 1), 133 + (buttonAHeight >> 1), true, false)) {
                    // Up, down or the centre touch area request 0x68, which turns the aim round to
                    // face the opposite way.
                    Main.RequestStateChange(0x68);
                } else {
                    // With no turn input the turn speed drops back to 0, so every new press starts
                    // slow.
                    turnSpeed = 0;
                }

                // Eases any camera offset left from the last shot. With no break after it, the
                // code under case 0x68 then also runs for state 0x67.
                dampShake();

            // Reached directly in state 0x68 and by falling through from 0x67; the heading turn
            // below runs only when the state really is 0x68, while the bar decay and popups run
            // for both.
            case 0x68:
                if (barValue > 0) {
                    // The bar decays by half plus one per tick, e.g. 63, 31, 15, 7, 3, 1, 0, never
                    // going below 0.
                    barValue -= (barValue >> 1) + 1;
                }

                if (Main.ms_iState == 0x68) {
                    // Each tick moves heading a quarter of the numeric difference plus one, which
                    // never overshoots, e.g. from 30 toward 210 it goes 76, 110 and on; it follows
                    // the numeric difference, not the shorter way round the circle.
                    if (heading != reverseHeading) {
                        if (heading < reverseHeading) {
                            heading += (reverseHeading - heading >> 2) + 1;
                        } else {
                            heading -= (heading - reverseHeading >> 2) + 1;
                        }
                        heading = (0x168 + heading) % 360;
                        updatePlayerPath();
                    } else {
                        Main.RequestStateChange(0x67);
                    }
                }

                updatePopups();
                break;

            case 0x69:
                // Leaving the look-around view resets the pan and recentres the camera on the
                // ball.
                if (Main.GameKeyPressed((byte) 5, true)
                        || Main.GameScreenSoftkey(0)) {
                    Main.ResetKeys();
                    Main.RequestStateChange(0x67);
                    panX
                            = 0;
                    panY
                            = 0;
                    ms_iDrawScenario_xPos = 0x58 + Object.GetRelativeDrawX(ms_iObjBall);
                    ms_iDrawScenario_yPos = 0x67 - Object.GetRelativeDrawY(ms_iObjBall);
                }
                // Pan limits in pixels from the map extent, e.g. bounds[2] = 10240 with tileStepY
                // 8 gives 10240 * 8 >> 9 = 160.
                int limitY = bounds[2] * tileStepY >> 9;
                int limitLeft = bounds[3] * halfWidth >> 9;
                int limitRight = bounds[1] * halfWidth >> 9;
                // Each key or edge strip pans 2 pixels per tick sideways or 3 vertically,
                // multiplied by 2 to the power ms_iZoom when applied to the camera; each direction
                // stops once its limit is reached.
                if (Main.GameKeyPressed((byte) 3, false)
                        || Main.GameKeyPressed((byte) 16, false)
                        || Main.GameScreenTouched(132, 52, 176, 156, false, true)) {
                    if (ms_iDrawScenario_xPos > limitLeft) {
                        panX
                                -= 2;
                        ms_iDrawScenario_xPos = 0x58 + Object.GetRelativeDrawX(ms_iObjBall) + (panX << GfxManager.ms_iZoom);
                    }

                }
                if (Main.GameKeyPressed((byte) 2, false)
                        || Main.GameKeyPressed((byte) 14, false)
                        || Main.GameScreenTouched(0, 52, 44, 156, false, true)) {
                    if (panX < limitRight - limitLeft) {
                        panX
                                += 2;
                        ms_iDrawScenario_xPos = 0x58 + Object.GetRelativeDrawX(ms_iObjBall) + (panX << GfxManager.ms_iZoom);
                    }

                }
                if (Main.GameKeyPressed((byte) 0, false)
                        || Main.GameKeyPressed((byte) 12, false)
                        || Main.GameScreenTouched(44, 0, 132, 52, false, true)) {
                    if (panY < limitY) {
                        panY
                                += 3;
                        ms_iDrawScenario_yPos = 0x67 - Object.GetRelativeDrawY(ms_iObjBall) + (panY << GfxManager.ms_iZoom);
                    }
                }

                if (Main.GameKeyPressed((byte) 1, false)
                        || Main.GameKeyPressed((byte) 18, false)
                        || Main.GameScreenTouched(44, 156, 132, 206, false, true)) {
                    if (ms_iDrawScenario_yPos > -limitY) {
                        panY
                                -= 3;
                        ms_iDrawScenario_yPos = 0x67 - Object.GetRelativeDrawY(ms_iObjBall) + (panY << GfxManager.ms_iZoom);
                    }
                }

                break;

            case 0x6a:
                // Sweep speed starts at rowOffsets[ModeWorld.ms_iNewCard] and grows with the
                // phase: an eighth, a sixteenth, a 24th or a 32nd of sweepPhase is added for
                // values 0 to 3 and nothing for 4, so ms_iNewCard must be 0 to 4.
                int base
                        = rowOffsets[ModeWorld.ms_iNewCard];
                int step
                        = 0;
                switch (ModeWorld.ms_iNewCard) {
                    case 0:
                        step = base + (sweepPhase >> 3);
                        break;

                    case 1:
                        step = base + (sweepPhase >> 4);
                        break;

                    case 2:
                        step = base + sweepPhase / 0x18;
                        break;

                    case 3:
                        step = base + (sweepPhase >> 5);
                        break;

                    case 4:
                        step = base;
                        break;
                }

                // Rising until the next step would reach 16384, then falling until 0 or below, at
                // half speed with item 0. Example for value 0: sweepPhase goes 0, 408, 867, so
                // barValue reads 0, 1, 3 and climbs faster each tick.
                if (!charging) {
                    if ((sweepPhase += step) + step >= 16384) {
                        charging = true;
                    }
                } else if ((sweepPhase -= surfaceType == 0 ? step >> 1 : step) <= 0) {
                    charging = false;
                }

                barValue = sweepPhase >> 8;
                // Cancelling returns to aiming; the fire key in this state is read by
                // HandleInput's 106 case.
                if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(0x67);
                }

                updatePopups();
                ModeWorld.RunFlyers();
                ModeMenu.updateBackGround();
                break;

            case 0x6b:
                // Plays the swing; advanceAnimation requests state 109 when it reaches the hit
                // frame.
                advanceAnimation();
                updatePopups();
                break;

            case 0x6d:
                // During the shot, key 6 or the right softkey opens the pause menu.
                if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(0x72);
                }

                // With item 1 selected the player may act during the roll: up re-requests this
                // state with shotFired cleared so InitGameState's shot block can run again from
                // the ball's spot, and fire stops the ball where it is and returns to aiming.
                if (surfaceType == 1) {
                    if (Main.GameKeyPressed((byte) 0, true)
                            || Main.GameKeyPressed((byte) 12, true)
                            || Main.GameScreenTouched(button3X - (buttonCWidth >> 1), 120, button3X + (buttonCWidth << 1), 133 + (buttonAHeight >> 1), false, true)) {
                        shotFired = false;
                        Main.RequestStateChange(0x6d);
                    }

                    if (Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameScreenTouched(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) {
                        barValue = 0;
                        shotPower = 0;
                        Main.RequestStateChange(0x67);
                        shotType = 0;
                        // This break leaves the whole switch, so updateBall, advanceAnimation and
                        // updateEffects are skipped on that frame.
                        break;
                    }
                }
                // Moves the ball one tick and keeps the swing animation going.
                updateBall();
                advanceAnimation();

                // This runs once shotPower has run out, with no hits, shotType not 3 and ballMoving
                // false. The tile lookup uses the player's tile plus one on each axis, and bit
                // 0x400000 of its flags triggers resetCamera.
                if (shotPower <= 0 && ballVelZ == 0 && shotType != 3 && !ballMoving) {
                    int col = Object.GetGridX(ms_iObjBall) + 1;
                    int row = Object.GetGridY(ms_iObjBall) + 1;
                    int layer = Object.ms_iData[ms_iObjBall][7];

                    if ((tileFlags[layer][row][col] & 0x400000) != 0) {
                        resetCamera();
                    }

                    shotType = 0;
                    Main.RequestStateChange(0x67);
                    // A used item other than item 1 is spent when the ball stops: its slot is
                    // marked 1 for clearSkips and the selection cleared, while item 1 stays
                    // selected for the next shot.
                    if (surfaceType != -1 && surfaceType != 1) {
                        if (usedItems[surfaceType] == 0) {
                            usedItems[surfaceType] = 1;
                        }
                        surfaceType = -1;
                    }
                }

                updatePopups();
                break;

            case 0x6e:
                // This fires only on frame 15 of the state, so the move happens once. iconIndex is
                // 1-based here.
                if (Main.ms_iStateFrames == 15) {
                    // Moves the ball to the target of the extra hole it entered; its layer follows
                    // the target height.
                    Object.SetObjectPos(ms_iObjBall, TELEPORT_POS[ms_iStageField][ms_iLevel][ms_iBallAnimHoleIndex - 1][0], TELEPORT_POS[ms_iStageField][ms_iLevel][ms_iBallAnimHoleIndex - 1][1], TELEPORT_POS[ms_iStageField][ms_iLevel][ms_iBallAnimHoleIndex - 1][2]);

                    Object.ms_iData[ms_iObjBall][7] = TELEPORT_POS[ms_iStageField][ms_iLevel][ms_iBallAnimHoleIndex - 1][2] >> 9;
                    // The shift applies to the whole difference, so the camera starts where it was
                    // and dampShake then eases it onto the ball.
                    fixedX
                            = Object.GetDrawX(ms_iObjBall) - Object.GetDrawX(ms_iObjPlayer) << 9;

                    fixedY
                            = Object.GetDrawY(ms_iObjBall) - Object.GetDrawY(ms_iObjPlayer) << 9;

                    offsetX = offsetY = 0;
                    Main.RequestStateChange(0x67);
                }

                updatePopups();
                dampShake();
                break;

            case 0x70:
                // After 15 ticks and once the camera has settled, the player turns back one sector
                // per tick down to sector 0, then loops a closing animation until a confirm press
                // or touch.
                if (Main.ms_iStateFrames > 15 && !dampShake()) {
                    boolean drew = false;

                    if (playerSector > 0) {
                        playerSector--;
                        shotPhase = frameIndexA[aimStep] + playerSector * framesPerDirection;
                        ms_Player.setFrame(shotPhase);

                        if (ModeWorld.ms_iPlayer == 1) {
                            ms_PlayerSister.setFrame(shotPhase + 53);
                        }

                        drew = true;
                    } else {
                        ms_iStatePlayer = 3;
                    }

                    boolean done = false;
                    if (!drew) {
                        // The closing loop advances one frame every frameIndexE[player] ticks from
                        // frame frameIndexC[player] << 3, e.g. player 2 shows frames 40 to 53
                        // before wrapping, since frameIndexD[2] is 14.
                        byte delay = frameIndexE[ModeWorld.ms_iPlayer];

                        if (Main.ms_iFrame % delay == 0) {
                            shotPhase = frameIndexC[ModeWorld.ms_iPlayer] << 3;
                            ms_Player.setFrame(shotPhase + aimStep);
                            aimStep++;
                        }

                        if (aimStep == frameIndexD[ModeWorld.ms_iPlayer]) {
                            aimStep = ModeWorld.ms_iPlayer == 3
                                    ? (aimStep = frameIndexD[ModeWorld.ms_iPlayer] - 1) : 0;
                        }

                        if (Main.GameKeyPressed((byte) 4, true)
                                || Main.GameKeyPressed((byte) 15, true)
                                || Main.GameKeyPressed((byte) 5, true)
                                || Main.GameScreenTouched(0, 0, 176, 206 - Main.TOUCH_SOFTKEY_H, true, false)
                                || Main.GameScreenSoftkey(0)) {
                            done = true;
                        }
                    }

                    if (done) {
                        // Challenge: more strokes than ModeWorld.ms_iChalTarget loses and
                        // otherwise wins, with achievements on the 1st and 5th win; either way
                        // used items are spent and the game leaves for state 0x33. Other modes go
                        // to the hole-end screen (0x73).
                        if (ms_iGameMode == 2) {
                            if (strokeCount > ModeWorld.ms_iChalTarget) {
                                ModeWorld.ms_iChalState = ModeWorld.ms_iChalText = 6;
                                ModeWorld.ms_iChallengesLost++;
                            } else {
                                ModeWorld.ms_iChalState
                                        = ModeWorld.ms_iChalText = 5;
                                if (++ModeWorld.ms_iChallengesWon == 1) {
                                    Main.InsertAchievementMsg(9);
                                } else if (ModeWorld.ms_iChallengesWon == 5) {
                                    Main.InsertAchievementMsg(10);
                                }
                            }

                            clearSkips();
                            Main.RequestStateChange(0x33);
                        } else {
                            clearSkips();
                            Main.RequestStateChange(0x73);
                        }
                    }
                }

                updatePopups();
                break;

            case 0x71:
                // Touch: dragging over the 41-pixel columns from x 11 moves the cursor, e.g. x 100
                // gives (100 - 11) / 41 = 2; releasing inside the icon band toggles that item if
                // it is owned.
                if (Main.TOUCHSCREEN_SUPPORTED) {
                    if (Main.GameScreenTouched(11, 52, 165, 206 - Main.TOUCH_SOFTKEY_H, false, true)) {
                        if (surfaceTimer != (Main.ms_iScreenTouched_X[0] - 11) / 41) {
                            surfaceTimer = (Main.ms_iScreenTouched_X[0] - 11) / 41;
                            surfaceChanged = true;
                            Main.ms_iStateFrames = 0;
                        }
                    } else if (surfaceChanged) {
                        if (Main.ms_iScreenTouched_X[0] > 11
                                && Main.ms_iScreenTouched_X[0] < 165
                                && Main.ms_iScreenTouched_Y[0] > 103 - (GfxManager.ms_Grafico[84].getHeight() >> 1)
                                && Main.ms_iScreenTouched_Y[0] < 103 + (GfxManager.ms_Grafico[84].getHeight() >> 1)) {
                            if (ModeWorld.ms_iShopItem[surfaceTimer] == 1) {
                                // Choosing the already selected item again clears the selection to
                                // -1.
                                surfaceType = surfaceType != surfaceTimer ? surfaceTimer : -1;
                            }
                        }

                        surfaceChanged = false;
                    }
                }

                // Left and right wrap the cursor over the four items; confirm toggles an owned
                // item and resumes aiming, and back returns to menuReturnState.
                if (Main.GameKeyPressed((byte) 2, true)) {
                    surfaceTimer = (4 + surfaceTimer - 1) % 4;
                    Main.ms_iStateFrames = 0;
                } else if (Main.GameKeyPressed((byte) 3, true)) {
                    surfaceTimer = (4 + surfaceTimer + 1) % 4;
                    Main.ms_iStateFrames = 0;
                } else if (Main.GameKeyPressed((byte) 4, true)
                        || Main.GameKeyPressed((byte) 15, true)
                        || Main.GameKeyPressed((byte) 5, true)
                        || Main.GameScreenSoftkey(0)) {
                    if (ModeWorld.ms_iShopItem[surfaceTimer] == 1) {
                        surfaceType = surfaceType != surfaceTimer ? surfaceTimer : -1;
                        Main.RequestStateChange(0x67);
                    }
                } else if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(menuReturnState);
                }
                break;

            case 0x72:
                if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(subMenuReturnState);
                } else {
                    // Pause menu: option 0 resumes, 1 opens the item menu and the last opens the
                    // quit prompt (0x75). A sub-option change toggles sound on row 2 and vibration
                    // on the other switchable row, where value 0 means on.
                    Menu.Run();

                    if (Menu.ms_bSelected) {
                        if (Menu.ms_iMarkedOption == 0) {
                            Main.RequestStateChange(subMenuReturnState);
                        } else if (Menu.ms_iMarkedOption == 1) {
                            Main.RequestStateChange(0x71);
                        } else if (Menu.ms_iMarkedOption == pauseOptionCount - 1) {
                            Main.RequestStateChange(0x75);
                        }

                        Menu.ms_bSelected = false;
                    } else if (Menu.ms_bSubOptChanged) {
                        if (Menu.ms_iMarkedOption == 2) {
                            SndManager.ms_bSound = Menu.ms_iSubOption[2] == 0;
                            SndManager.StopMusic();
                            if (SndManager.ms_bSound) {
                                SndManager.PlayMusic((byte) (4 + ms_iStageField), true, 0);
                            }
                        } else if (Main.VIBRATION_SUPPORTED) {
                            Main.ms_bVibration = Menu.ms_iSubOption[pauseOptionCount - 2] == 0;

                            if (Main.ms_bVibration) {
                                Main.VibrationStart(150);
                            }
                        }
                    }
                }

                if (selectorBlendDir == 0) {
                    // selectorBlend ping-pongs between -1 and 15, which makes a 32-frame cycle.
                    if (selectorBlend++ >= 14) {
                        selectorBlendDir = 1;
                    }

                } else if (selectorBlend-- <= 0) {
                    selectorBlendDir = 0;
                }

                break;

            case 0x73:
                if (ms_iEndHolePage == 0) {
                    // The bonus is paid one point per frame after frame 45. A press before 45
                    // jumps to 45. A press during payout adds the rest at once and stops there, so
                    // another press is needed to move on.
                    if (roundScore > 0 && Main.ms_iStateFrames > 45) {
                        roundScore--;
                        ModeWorld.ms_iPlayerMoney++;
                    }

                    if (Main.GameKeyPressed((byte) 5, true)
                            || Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameScreenSoftkey(0)) {

                        if (Main.ms_iStateFrames < 45) {
                            Main.ms_iStateFrames = 45;
                        } else {
                            if (roundScore > 0) {
                                // This break ends the whole state case, so the press that pays out
                                // the bonus is not also read further down this tick.
                                ModeWorld.ms_iPlayerMoney += roundScore;
                                roundScore = 0;
                                break;
                            }

                            // Tournament: the player's strokes go into column 0 of this level's
                            // row, row 8 gets each competitor's running total, the totals are
                            // sorted lowest first, and levelCodes receives the columns in that
                            // order for drawScoreTable.
                            if (ms_iGameMode == 1) {
                                // The table opens showing level columns 0 to 3 for the first four
                                // levels and 4 to 7 after that, so the current level is visible.
                                gradientStep = ms_iLevel < 4 ? 0 : 4;
                                ModeWorld.ms_iTnmtScores[ms_iStageField - 1][ms_iLevel][0] = (byte) strokeCount;
                                int tmp = 0;

                                // Row 8 holds the running totals over the levels played so far
                                for (int col = 0; col < ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8].length; col++) {
                                    for (int row = 0; row <= ms_iLevel; row++) {
                                        tmp += ModeWorld.ms_iTnmtScores[ms_iStageField - 1][row][col];
                                    }
                                    // Totals are stored as bytes and read back with & 255 below,
                                    // so totals up to 255 survive the round trip.
                                    ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8][col] = (byte) tmp;
                                    tmp = 0;
                                }

                                int[] unsortedRecords = new int[ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8].length];
                                int[] sortedRecords = new int[ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8].length];
                                boolean occupied = false;
                                boolean finished = false;

                                for (int col = 0; col < unsortedRecords.length; col++) {
                                    unsortedRecords[col]
                                            = ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8][col] & 255;

                                    sortedRecords[col]
                                            = ModeWorld.ms_iTnmtScores[ms_iStageField - 1][8][col] & 255;

                                }

                                // Bubble sort the totals until a pass changes nothing
                                while (!finished) {
                                    for (int col = 0; col < unsortedRecords.length; col++) {
                                        int a = sortedRecords[col];

                                        if (col >= sortedRecords.length - 1) {
                                            break;
                                        }

                                        int b = sortedRecords[col + 1];
                                        if (a > b) {
                                            sortedRecords[col] = b;
                                            sortedRecords[col + 1] = a;
                                        }
                                    }

                                    // finished stays true only when sortedRecords equals
                                    // unsortedRecords everywhere; a mismatch copies just the first
                                    // differing entry and forces another pass, so the loop ends
                                    // once a pass changes nothing and the copies agree.
                                    finished
                                            = true;

                                    for (int col = 0; col < unsortedRecords.length; col++) {
                                        if (unsortedRecords[col] != sortedRecords[col]) {
                                            for (int row = 0; row < unsortedRecords.length; row++) {
                                                unsortedRecords[col] = sortedRecords[col];
                                            }

                                            finished
                                                    = false;
                                            break;
                                        }
                                    }
                                }

                                // Both arrays now hold the totals in ascending order.
                                System.arraycopy(sortedRecords, 0, unsortedRecords, 0, unsortedRecords.length);

                                for (int col = 0; col < rowValues.length; col++) {
                                    rowValues[col] = -1;
                                }

                                // Copy each sorted total's column, skipping columns already taken
                                for (int col = 0; col < unsortedRecords.length; col++) {
                                    // Ties go to the lower column first, so the player in column 0
                                    // ranks ahead of a rival with the same total.
                                    for (int row = 0; row < ModeWorld.ms_iTnmtScores[ms_iStageField - 1].length; row++) {
                                        for (int k = 0; k < rowValues.length; k++) {
                                            if (rowValues[k] == row) {
                                                occupied = true;
                                            }
                                        }

                                        // A competitor already recorded in rowValues is skipped,
                                        // so equal totals map to different columns.
                                        if ((byte) unsortedRecords[col] != ModeWorld.ms_iTnmtScores[ms_iStageField - 1][ModeWorld.ms_iTnmtScores[ms_iStageField - 1].length - 1][row] || occupied) {
                                            occupied = false;
                                            continue;
                                        }

                                        for (int k = 0; k <= ms_iLevel; k++) {
                                            levelCodes[ms_iStageField - 1][k][col] = ModeWorld.ms_iTnmtScores[ms_iStageField - 1][k][row];
                                        }

                                        rowValues[col]
                                                = row;
                                        // Row 8 of levelCodes gets this rank's total.
                                        levelCodes[ms_iStageField - 1][levelCodes[ms_iStageField - 1].length - 1][col] = (byte) sortedRecords[col];
                                        break;
                                    }
                                }

                                menuFrame
                                        = 0x4e;
                                // Switches to the table page; the break leaves the state case, so
                                // the same press is not read by the page-1 code below this tick.
                                ms_iEndHolePage = 1;
                                break;
                            }

                            // Normal mode: the next level goes through the prompt state 0x74, and
                            // after level 7 the game leaves.
                            if (ms_iGameMode == 0) {
                                if (ms_iLevel < 7) {
                                    ms_iLevel++;
                                    Main.RequestStateChange(0x74);
                                } else {
                                    Main.RequestStateChange(0x33);
                                }
                            }
                        }
                    }
                }

                if (ms_iEndHolePage == 1) {
                    // Page 1: left and right scroll the table one column between 0 and 4, and
                    // confirm moves on.
                    if (Main.GameKeyPressed((byte) 2, true)
                            || Main.GameKeyPressed((byte) 14, true)
                            || Main.GameScreenTouched(0, 26, 22, 52, true, false)) {
                        if (gradientStep > 0) {
                            gradientStep--;
                        }
                    } else if (Main.GameKeyPressed((byte) 3, true)
                            || Main.GameKeyPressed((byte) 16, true)
                            || Main.GameScreenTouched(154, 26, 176, 52, true, false)) {
                        if (gradientStep < 4) {
                            gradientStep++;
                        }
                    } else if (Main.GameKeyPressed((byte) 5, true)
                            || Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameScreenSoftkey(0)) {
                        // Before the last level the next hole is saved in ModeWorld.ms_iTnmtHole
                        // and the player record written; after it the place is worked out and page
                        // 3 is shown.
                        ModeWorld.ms_iTnmtResume
                                = 0;
                        if (ms_iLevel < 7) {
                            ms_iLevel++;
                            ms_iEndHolePage = 0;
                            Main.RequestStateChange(0x74);
                            ModeWorld.ms_iTnmtHole[ms_iStageField - 1] = (byte) ms_iLevel;
                            MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                        } else {
                            bounceDelay = 0;
                            // Counts ranks ahead of the player, e.g. rowValues {3, 1, 0, ...}
                            // gives place 2, third.
                            for (int col = 0; col < rowValues.length && rowValues[col] != 0; col++) {
                                bounceDelay++;
                            }
                            ms_iEndHolePage = 3;
                            if (bounceDelay < 3) {
                                // Only the first three places earn a prize from
                                // ModeWorld.TNMT_PRIZE.
                                bonusGold = ModeWorld.TNMT_PRIZE[ms_iStageField - 1][bounceDelay];
                            }

                            if (ms_iStageField == 3 && ms_iLevel == 7 && bounceDelay == 0 && ModeWorld.ms_bExplPending[6]) {
                                ModeWorld.ms_bExplPending[6] = false;
                            }
                        }
                    }

                } else if (ms_iEndHolePage == 3) {
                    if (bounceDelay < 3) {
                        // Example: a prize of 60 pays 25, then 25, then 10.
                        if (bonusGold > 0 && Main.ms_iStateFrames > 45) {
                            // The bonus moves into the score 25 per frame after frame 45, with a
                            // last part under 25 added in one go. A press pays the remainder
                            // immediately.
                            if (bonusGold < 25) {
                                ModeWorld.ms_iPlayerMoney += bonusGold;
                                bonusGold = 0;
                            } else {
                                bonusGold -= 25;
                                ModeWorld.ms_iPlayerMoney += 25;
                            }
                        }

                        if (Main.GameKeyPressed((byte) 5, true)
                                || Main.GameKeyPressed((byte) 4, true)
                                || Main.GameKeyPressed((byte) 15, true)
                                || Main.GameScreenSoftkey(0)) {
                            if (bonusGold > 0) {
                                ModeWorld.ms_iPlayerMoney += bonusGold;
                                bonusGold
                                        = 0;
                            } else {
                                MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                                Main.RequestStateChange(0x33);
                                // The cup is stored as 4 - place when better than the saved one,
                                // so first place gives 4 and third gives 2; the next world's cup
                                // then changes from -1 to 0.
                                if (4 - bounceDelay > ModeWorld.ms_iTnmtCup[ms_iStageField - 1]) {
                                    ModeWorld.ms_iTnmtCup[ms_iStageField - 1] = (byte) (4 - bounceDelay);
                                }

                                if (ms_iStageField < ModeWorld.ms_iTnmtCup.length && ModeWorld.ms_iTnmtCup[ms_iStageField] == -1) {
                                    ModeWorld.ms_iTnmtCup[ms_iStageField] = 0;
                                }

                                // Achievement 11 + world - 1 marks this world's tournament; of the
                                // money achievements only the first index whose threshold is met
                                // is inserted.
                                Main.InsertAchievementMsg(11 + ms_iStageField - 1);
                                if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[0]) {
                                    Main.InsertAchievementMsg(15);
                                } else if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[1]) {
                                    Main.InsertAchievementMsg(16);
                                } else if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[2]) {
                                    Main.InsertAchievementMsg(17);
                                }
                            }
                        }
                    }

                    if (Main.GameKeyPressed((byte) 5, true)
                            || Main.GameKeyPressed((byte) 4, true)
                            || Main.GameKeyPressed((byte) 15, true)
                            || Main.GameScreenSoftkey(0)) {
                        ms_iLevel = 0;
                        Main.RequestStateChange(0x33);
                    }
                }

                break;

            case 0x74:
                Menu.Run();

                if (Menu.ms_bSelected) {
                    if (Menu.ms_iMarkedOption == 0) {
                        Main.RequestStateChange(0x65);
                    } else if (Menu.ms_iMarkedOption == 1) {
                        Main.RequestStateChange(0x33);
                    }
                }

                break;

            case 0x75:
                boolean active = false;
                if (Main.GameKeyPressed((byte) 6, true)
                        || Main.GameKeyPressed((byte) 2, true)
                        || Main.GameKeyPressed((byte) 14, true)
                        || Main.GameScreenSoftkey(1)) {
                    Main.RequestStateChange(0x72);
                } else {
                    Menu.Run();
                    if (Menu.ms_bSelected) {
                        active = true;
                    }
                }

                if (active) {
                    if (Menu.ms_iMarkedOption == 0) {
                        Main.RequestStateChange(0x72);
                    } else {
                        clearSkips();
                        surfaceType = -1;
                        if (ms_iGameMode == 2) {
                            ModeWorld.ms_iChalState
                                    = ModeWorld.ms_iChalText = 6;
                            ModeWorld.ms_iChallengesLost++;
                        }

                        MiscUtils.RmsLoadSaveData("MGCCPLY", 0);
                        Main.RequestStateChange(0x33);
                    }
                }
                break;
        }

        // Only in phase 1 and these aiming states does the aim marker bob and ease its
        // heading.
        if (ModeWorld.ms_iPlayer
                == 1
                && (Main.ms_iState == 0x66
                || Main.ms_iState == 0x67
                || Main.ms_iState == 0x69
                || Main.ms_iState == 0x6a
                || Main.ms_iState == 0x68)) {
            // Two sine waves at different rates, 3 and 4 table steps per tick with the second
            // offset by 127 steps, drive markerBobX and markerBobZ.
            markerBobX = 128 * GfxManager.SIN_TABLE[Main.ms_iFrame * 3 % 512] >> 16;
            markerBobZ = 128 * GfxManager.SIN_TABLE[((Main.ms_iFrame << 2) + 127) % 512] >> 16;

            // headingLagFrames counts frames since shownHeading and heading began to differ. Easing
            // starts after 7 of them, and the counter resets once they agree with no turn held.
            if (headingLagFrames > 0 || shownHeading != heading) {
                headingLagFrames++;
            }

            // Ease the displayed heading towards the real one along the shorter way round
            int turn = heading - shownHeading;
            if (headingLagFrames > 7) {
                if (turn < 0) {
                    if (turn > -180) {
                        shownHeading += turn / 8 - 1;
                    } else {
                        shownHeading += (heading - (shownHeading - 360)) / 8 + 1;
                    }
                } else if (turn > 180) {
                    shownHeading -= (shownHeading - (heading - 360)) / 8 + 1;
                } else if (turn > 0) {
                    shownHeading += (turn >> 3) + 1;
                }

                // Headings below 0 are wrapped back into range by adding 360, and headings above
                // 359 by subtracting it.
                if (shownHeading < 0) {
                    shownHeading += 360;
                }
                if (shownHeading >= 360) {
                    shownHeading -= 360;
                }
            }

            int angleIndex = (shownHeading << 9) / 360;
            aimDirX = 2048 * GfxManager.SIN_TABLE[angleIndex % 512] >> 16;
            aimDirY = 2048 * GfxManager.SIN_TABLE[(angleIndex + 128) % 512] >> 16;

            // This places the aim marker half the 2048-long direction ahead of the player and 256
            // higher, plus the bob offsets.
            Object.SetObjectPos(aimMarker, Object.GetX(ms_iObjBall) + (aimDirX >> 1) + markerBobX, Object.GetY(ms_iObjBall) - (aimDirY >> 1), Object.GetZ(ms_iObjBall) + 256 + markerBobZ);

            int sector = sectorIndex(shownHeading);
            ms_PlayerSister.setFrame(53 + frameIndexA[aimStep] + sector * framesPerDirection);
            if (turn == 0 && turnSpeed == 0) {
                headingLagFrames
                        = 0;
            }
        }
    }

    public static void HandleInput() {
        switch (Main.ms_iState) {
            case 103:
                if (ModeMenu.ms_bCheatMode && Main.GameKeyPressed((byte) 10, true)) {
                    Main.RequestStateChange(115);
                    clearSkips();
                }
                if (Main.TOUCHSCREEN_SUPPORTED
                        && Main.GameScreenTouched(171 - GfxManager.SPRITE_DATA[73][3], 0, 171 - GfxManager.SPRITE_DATA[73][3] + GfxManager.SPRITE_DATA[73][4], GfxManager.SPRITE_DATA[73][4], false, true)) {
                    Main.RequestStateChange(113);
                }
                if (Main.GameKeyPressed((byte) 11, true))
                    updatePlayerPath();
                if (Main.GameKeyPressed((byte) 10, true)) {
                    Main.RequestStateChange(113);
                    return;
                }
                break;
            case 106:
                if ((Main.GameKeyPressed((byte) 4, true) || Main.GameKeyPressed((byte) 15, true)
                        || Main.GameScreenTouched(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) && !hasFinished) {
                    if (barValue > 0) {
                        if (barValue > 32) {
                            ms_iStatePlayer = 2;
                        } else {
                            ms_iStatePlayer = 1;
                        }
                        if (ms_iStatePlayer == 1)
                            aimStep = bobTable[ModeWorld.ms_iPlayer];
                        if (surfaceType != -1 && usedItems[surfaceType] == 0)
                            usedItems[surfaceType] = 1;
                        Main.RequestStateChange(107);
                        return;
                    }
                    Main.RequestStateChange(103);
                }
                break;
        }
    }

    static void Draw(Graphics canvas) {
        switch (Main.ms_iState) {
            case 102:
                render(canvas);
                FntManager.DrawFontInRectangle(canvas, 2, Main.ms_vText, new short[] { 170 }, 88, 78, 171, FntManager.GetHeight(2), 1, 2, -1, true);
                return;
            case 103:
            case 104:
            case 107:
            case 109:
            case 110:
                render(canvas);
                // Draws a one-frame full-screen overlay on the first frame of state 109 when
                // shotType is 4. Alpha is reset right after.
                if (shotType == 4 && Main.ms_iState == 109 && Main.ms_iStateFrames == 1) {
                    canvas.setColor(-1996488705);
                    canvas.fillRect(0, 0, 176, 206);
                }
                canvas.setAlpha(255);
                drawMenuButtons();
                drawResultPanel(canvas);
                paintEffects(canvas);
                Main.DrawNavigationIcons(canvas, 2, 0);
                return;
            case 106:
                render(canvas);
                drawMenuButtons();
                drawResultPanel(canvas);
                paintEffects(canvas);
                Main.DrawNavigationIcons(canvas, -1, 7);
                return;
            case 112:
                render(canvas);
                if (!statusText.equals(""))
                    FntManager.DrawFont(canvas, 2, statusText, 88, 138, 3, Main.ms_iStateFrames);
                drawResultPanel(canvas);
                paintEffects(canvas);
                Main.DrawNavigationIcons(canvas, 6, -1);
                return;
            case 113: {
                paintBackground(canvas);
                canvas.setClip(0, 0, 176, 206);
                canvas.setColor(-870169566);
                canvas.fillRect(0, 0, 176, 52 - menuFrame);
                canvas.fillRect(0, 156 + menuFrame, 176, 58);
                canvas.setAlpha(255);
                FntManager.DrawFont(canvas, 2, Main.ms_vText[166], 88 - (FntManager.StringWidth(2, Main.ms_vText[166]) >> (byte) 1), 26 - FntManager.FNT_MAXHEIGHT[2] - menuFrame, 0, -1);
                int textY = 103 - FntManager.GetHeight(0);
                FntManager.DrawFontInRectangle(canvas, 0, new String[] { Main.ms_vText[87 + surfaceTimer] }, 88, textY, 149, FntManager.GetHeight(0), 65, 2, Main.ms_iStateFrames << 2, (Main.ms_iStateFrames < 2 || Main.ms_iAchievIndex[0] != -1));
                for (int step = 0; step <= 0; step++)
                    menuFrame -= (menuFrame >> (byte) 2) + 1;
                if (ModeWorld.ms_iShopItem[surfaceTimer] == 1) {
                    canvas.setColor(0, 255, 0);
                } else {
                    canvas.setColor(255, 0, 0);
                }
                int iconX = 11;
                if (menuFrame == -1)
                    for (int team = 0; team < 4; team++) {
                        GfxManager.DrawSprite(GfxManager.ITEM_ICONS[team], iconX, textY + (GfxManager.ms_Grafico[84].getHeight() >> 1), 0);
                        if (ModeWorld.ms_iShopItem[team] == -1)
                            GfxManager.DrawSprite(77, iconX + (GfxManager.SPRITE_DATA[77][3] >> 1), textY, 0);
                        if (team == surfaceTimer)
                            canvas.fillRect(iconX, textY + (GfxManager.ms_Grafico[84].getHeight() + (GfxManager.ms_Grafico[84].getHeight() >> 1)), itemIconSize, 5);
                        iconX += 41;
                    }
                Main.DrawNavigationIcons(canvas, ModeWorld.ms_iShopItem[surfaceTimer] == 1 ? 6 : -1, 7);
                return;
            }
            case 114:
            case 117:
                paintBackground(canvas);
                paintMenu(canvas);
                Main.DrawNavigationIcons(canvas, 6, 7);
                return;
            case 115:
                canvas.setClip(0, 0, 176, 206);
                paintBackground(canvas);
                if (menuFrame > 0) {
                    canvas.setColor(-870169566);
                    canvas.fillRoundRect(11, 26 + menuFrame, 154, 156 - (menuFrame << (byte) 1), 13, 13);
                    canvas.setColor(-1);
                    for (int step = 0; step <= 0; step++)
                        menuFrame -= (menuFrame >> (byte) 2) + 1;
                } else {
                    canvas.setColor(-870169566);
                    canvas.fillRoundRect(11, 26, 154, 156, 13, 13);
                    canvas.setColor(-1);
                    if (ms_iEndHolePage == 0) {
                        int rowHeight = 156 / (bounceCounts.length + 1);
                        int rowY = rowHeight + 26;
                        for (int row = 0; row < bounceCounts.length; row++) {
                            FntManager.DrawFont(canvas, 0, Main.ms_vText[bounceCounts[row][0]], 18, rowY, 6, -1);
                            if (row == 0) {
                                int seconds = (int) (elapsedMillis % 60000L / 1000L);
                                int minutes = (int) (elapsedMillis % 3600000L / 60000L);
                                int hours = (int) (elapsedMillis / 3600000L);
                                String timeLabel = new StringBuffer().append(hours).append(":").toString();
                                timeLabel = new StringBuffer().append(timeLabel).append((minutes < 10) ? new StringBuffer().append("0").append(minutes).toString() : String.valueOf(minutes)).append(":").toString();
                                timeLabel = new StringBuffer().append(timeLabel).append((seconds < 10) ? new StringBuffer().append("0").append(seconds).toString() : String.valueOf(seconds)).toString();
                                FntManager.DrawFont(canvas, 0, timeLabel, 158, rowY, 10, -1);
                            } else if (row == 1) {
                                FntManager.DrawFont(canvas, 0, new StringBuffer().append("").append(strokeCount).toString(), 158, rowY, 10, -1);
                            } else if (row == 2) {
                                FntManager.DrawFont(canvas, 0, new StringBuffer().append("").append(scoreTotal).append("$").toString(), 158, rowY, 10, -1);
                            } else if (row == 3) {
                                FntManager.DrawFont(canvas, 0, "--------", 88, rowY, 3, -1);
                            } else if (row == 4) {
                                FntManager.DrawFont(canvas, 0, new StringBuffer().append("").append(roundScore).append("$").toString(), 158, rowY, 10, -1);
                            }
                            rowY += rowHeight;
                        }
                        canvas.setColor(-870169566);
                        int textWidth = FntManager.StringWidth(0, new StringBuffer().append(ModeWorld.ms_iPlayerMoney).append(" ").append("$").toString());
                        canvas.fillRect(88 - (textWidth >> 1), 189, textWidth, 13);
                        canvas.fillTriangle(88 - (textWidth >> 1) - 11, 195, 88 - (textWidth >> 1), 189, 88 - (textWidth >> 1), 202);
                        canvas.fillTriangle(88 + (textWidth >> 1), 189, 88 + (textWidth >> 1) + 11, 195, 88 + (textWidth >> 1), 202);
                        canvas.setAlpha(255);
                        FntManager.DrawFont(canvas, 0, new StringBuffer().append(ModeWorld.ms_iPlayerMoney).append(" ").append("$").toString(), 88, 195, 3, -1);
                    } else if (ms_iEndHolePage == 1) {
                        drawScoreTable(canvas);
                    } else if (ms_iEndHolePage == 3) {
                        if (bounceDelay < 3) {
                            GfxManager.DrawSprite(74 + bounceDelay, 88 - (GfxManager.SPRITE_DATA[74 + bounceDelay][3] >> (byte) 1), 91, 0);
                            FntManager.DrawFontInRectangle(canvas, 1, new String[] { Menu.ms_vText[172] }, 88, 78, 149, FntManager.GetHeight(1), 65, 2, -1, true);
                            FntManager.DrawFont(canvas, 0, new StringBuffer().append(Menu.ms_vText[179]).append(": ").append(bonusGold).append("$").toString(), 88, 130, 3, -1);
                            FntManager.DrawFont(canvas, 0, new StringBuffer().append(Menu.ms_vText[169]).append(": ").append(ModeWorld.ms_iPlayerMoney).append("$").toString(), 88, 156, 3, -1);
                        } else {
                            GfxManager.DrawSprite(78, 88 - (GfxManager.SPRITE_DATA[78][3] >> (byte) 1), 52, 0);
                            int textTop = 52 + GfxManager.SPRITE_DATA[78][4];
                            FntManager.DrawFontInRectangle(canvas, 0, new String[] { Menu.ms_vText[173] }, 88, textTop + (182 - textTop >> 1), 149, FntManager.GetHeight(0), 17, 2, -1, true);
                        }
                    }
                }
                Main.DrawNavigationIcons(canvas, 6, -1);
                return;
            case 105: {
                render(canvas);
                int rangeY = bounds[2] * tileStepY >> 9;
                int limitX = bounds[3] * halfWidth >> 9;
                int rangeX = bounds[1] * halfWidth >> 9;
                int arrowColor = flashColors[arrowColorIndex];
                int bob = 2 + (5 * GfxManager.SIN_TABLE[(Main.ms_iFrame << 3) % 512] >> 16);
                int arrowSize = 7;
                // flashOn starts at bob 0 and ends at bob 5. flashDone lets arrowColorIndex flip only
                // once per cycle as bob passes 2, alternating between the two flashColors entries.
                if (bob == 0)
                    flashOn = true;
                if (bob == 5) {
                    flashDone = false;
                    flashOn = false;
                }
                if (flashOn && bob > 0) {
                    if (bob == 2 && !flashDone) {
                        arrowColorIndex = 1 - arrowColorIndex;
                        flashDone = true;
                    }
                    if (bob < 2) {
                        arrowSize = 7 - bob * 7 / 2;
                        arrowColor = canvas.getBlendedColor(arrowColor, 16777215, bob * 255 / 2);
                    } else if (bob < 5) {
                        arrowSize = 7 * (bob - 2) / 2;
                        arrowColor = canvas.getBlendedColor(-16777216, arrowColor, (bob - 2) * 255 / 2);
                    }
                }
                // Each arrow appears only while the view can still move that way. Bounds are
                // scaled by halfWidth or tileStepY and shifted down 9 bits.
                if (panX < rangeX - limitX) {
                    canvas.setColor(arrowColor);
                    canvas.fillTriangle(0 - bob, 103, 14 - bob, 103 - arrowSize, 14 - bob, 103 + arrowSize);
                }
                if (ms_iDrawScenario_xPos > limitX) {
                    canvas.setColor(arrowColor);
                    canvas.fillTriangle(176 + bob, 103, 162 + bob, 103 - arrowSize, 162 + bob, 103 + arrowSize);
                }
                if (panY < rangeY) {
                    canvas.setColor(flashColors[arrowColorIndex]);
                    canvas.fillTriangle(88, 26 - bob, 88 - arrowSize, 40 - bob, 88 + arrowSize, 40 - bob);
                }
                if (ms_iDrawScenario_yPos > -rangeY) {
                    canvas.setColor(flashColors[arrowColorIndex]);
                    canvas.fillTriangle(88, 180 + bob, 88 - arrowSize, 166 + bob, 88 + arrowSize, 166 + bob);
                }
                drawResultPanel(canvas);
                if (GfxManager.ms_iZoom == 1) {
                    Main.DrawNavigationIcons(canvas, 2, 4);
                    return;
                }
                Main.DrawNavigationIcons(canvas, 2, -1);
                return;
            }
            case 116:
                paintBackground(canvas);
                paintMenu(canvas);
                Main.DrawNavigationIcons(canvas, 6, -1);
                break;
        }
    }

    // Adds money and shows it as a rising popup at the given screen position
    private static void addMoney(int x, int y, int amount, int reserved) {
        scoreTotal += amount;
        if ((ModeWorld.ms_iPlayerMoney += amount) < 0) {
            ModeWorld.ms_iPlayerMoney = 0;
        }
        if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[0]) {
            Main.InsertAchievementMsg(15);
        } else if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[1]) {
            Main.InsertAchievementMsg(16);
        } else if (ModeWorld.ms_iPlayerMoney >= ModeMenu.ACH_MONEY_NEEDED[2]) {
            Main.InsertAchievementMsg(17);
        }
        int slot = 0;
        while (slot < 4) {
            if (effectActive[slot]) {
                slot++;
                continue;
            }
            popupStates[slot][0] = x - ms_iDrawScenario_xPos << 8;
            popupStates[slot][1] = y - ms_iDrawScenario_yPos << 8;
            popupStates[slot][2] = amount;
            popupStates[slot][3] = -1;
            popupStates[slot][4] = 0;
            popupStates[slot][5] = 0;
            popupStates[slot][6] = 255;
            effectTexts[slot] = "";
            effectTexts[slot] = new StringBuffer().append(effectTexts[slot]).append(amount < 0 ? "-" : "+").append(Math.abs(amount)).append(" ").append("$")
                    .toString();
            effectActive[slot] = true;
            break;
        }
        ModeWorld.ms_zMoneyText = new StringBuffer().append(ModeWorld.ms_iPlayerMoney).append(" ").append("$").toString();
        ms_isUpdateHud = true;
    }

    private static void resetCamera() {
        fixedX = ms_iDrawScenario_xPos - (88 + Object.GetRelativeDrawX(ms_iObjPlayer)) << 9;
        fixedY = ms_iDrawScenario_yPos - (103 - Object.GetRelativeDrawY(ms_iObjPlayer)) << 9;
        offsetY = 0;
        offsetX = 0;
        Object.SetObjectPos(ms_iObjBall, shotOriginX, shotOriginY, shotOriginZ);
        Object.ms_iData[ms_iObjBall][7] = Object.ms_iData[ms_iObjBall][2] >> 9;
        rollDistance = 60;
    }

    private static void updatePopups() {
        for (int slot = 0; slot < 4; slot++) {
            if (effectActive[slot]) {
                if (popupStates[slot][5]++ > effectDurations[popupStates[slot][4]]) {
                    if (popupStates[slot][4] == 2) {
                        effectActive[slot] = false;
                    } else {
                        popupStates[slot][4]++;
                        popupStates[slot][5] = 0;
                    }
                }
                if (popupStates[slot][4] == 0) {
                    popupStates[slot][1] -= popupRiseStep;
                }
                if (popupStates[slot][4] == 2) {
                    popupStates[slot][6] = 255 - 255 * popupStates[slot][5] / effectDurations[2];
                    popupStates[slot][1] -= popupRiseStep;
                    popupStates[slot][0] += popupRiseStep;
                }
            }
        }
    }

    private static void paintEffects(Graphics canvas) {
        for (int slot = 0; slot < 4; slot++) {
            if (effectActive[slot]) {
                if (popupStates[slot][4] == 2) {
                    canvas.setAlpha(popupStates[slot][6]);
                }
                FntManager.DrawFont(canvas, 0, effectTexts[slot], (popupStates[slot][0] >> 8) + ms_iDrawScenario_xPos, (popupStates[slot][1] >> 8) + ms_iDrawScenario_yPos, 3, -1);
                canvas.setAlpha(255);
            }
        }
    }

    private static void paintMenu(Graphics canvas) {
        if (menuFrame > 0) {
            canvas.setColor(-870169566);
            canvas.fillRoundRect(11, 26 + menuFrame, 154, 156 - (menuFrame << 1), 13, 13);
            canvas.setColor(-1);
            for (int step = 0; step <= 0; step++) {
                menuFrame -= (menuFrame >> 2) + 1;
            }
            return;
        }
        int rowHeight = 0;
        if (Main.ms_iState != 114 && Main.ms_iState != 113) {
            if (Main.ms_iState == 117) {
                rowHeight = 156 / (altFrames.length + 2);
            } else if (Main.ms_iState == 116) {
                rowHeight = 156 / (altGroups.length + 1);
            }
        } else {
            rowHeight = Main.VIBRATION_SUPPORTED ? 156 / (animSetB.length + 1) : 156 / animSetB.length;
        }
        canvas.setColor(-870169566);
        canvas.fillRoundRect(11, 26, 154, 156, 13, 13);
        canvas.setColor(-1);
        if (Main.ms_iState == 114 || Main.ms_iState == 117) {
            FntManager.DrawFont(canvas, 1, Menu.ms_vText[19], 88, 10, 3, -1);
        }
        if (Menu.ms_iTitleTxtID != -1) {
            FntManager.DrawFontInRectangle(canvas, 0, Menu.ms_vText, new short[] { Menu.ms_iTitleTxtID }, 88, Menu.ms_iPosY - rowHeight, 132, FntManager.GetHeight(0), 3, 2, 999, !Menu.ms_bSplitTitle || Main.ms_iAchievIndex[0] != -1);
            Menu.ms_bSplitTitle = true;
        }
        int rowY = Menu.ms_iPosY;
        for (int row = 0; row < Menu.ms_iNumOptions; row++) {
            int rowX = Menu.ms_iPosX;
            if (row == Menu.ms_iMarkedOption) {
                // A selectorBlend of 15 gives a blend weight of 256, the far end of the range.
                canvas.setBlendedColor(-6702285, -2232696, (selectorBlend << 8) / 15);
                canvas.fillRect(11, rowY - 15, 154, 31);
                canvas.setColor(-1);
            }
            if (Menu.ms_iHeaderTextID != null && Menu.ms_iHeaderTextID[row] != -1) {
                FntManager.DrawFont(canvas, Menu.ms_iFontID,
                        new StringBuffer().append(Menu.ms_vText[Menu.ms_iHeaderTextID[row]]).append(" ").append(Menu.ms_vText[Menu.ms_iOptionTextID[row][Menu.ms_iSubOption[row]]])
                        .toString(), rowX, rowY, Menu.ms_iTextAnchor, -1);
            } else {
                FntManager.DrawFont(canvas, Menu.ms_iFontID, Menu.ms_vText[Menu.ms_iOptionTextID[row][Menu.ms_iSubOption[row]]], rowX, rowY, Menu.ms_iTextAnchor, -1);
            }
            if (Menu.ms_iOptionTextID[row].length > 1) {
                canvas.setColor(-13914841);
                // Blinking arrows beside the selected option when it has several values
                if (row == Menu.ms_iMarkedOption && (Main.ms_iFrame & 3) > 0) {
                    canvas.fillTriangle(rowX - 44 - 7 - 5, rowY, rowX - 44 - 7, rowY - 5, rowX - 44 - 7, rowY + 5);
                    canvas.fillTriangle(rowX + 44 + 7, rowY - 5, rowX + 44 + 7 + 5, rowY, rowX + 44 + 7, rowY + 5);
                }
            }
            rowY += rowHeight;
        }
    }

    private static void loadLevel() {
        ms_isUpdateHud = true;
        barVisible = true;
        mobileTileCount = 0;
        int index = 0;
        GfxManager.ms_iZoom = 0;
        halfWidth = TILE_DATA[ms_iStageField][GfxManager.ms_iZoom][0][3] >> (byte) 1;
        tileStepY = TILE_DATA[ms_iStageField][GfxManager.ms_iZoom][0][4] >> 2;
        ms_iDrawTile_width = TILE_DATA[ms_iStageField][GfxManager.ms_iZoom][0][3];
        ms_iDrawTile_height = TILE_DATA[ms_iStageField][GfxManager.ms_iZoom][0][4];
        ms_iDrawBallSize = 5;
        ms_iDrawBallHole = 5 * 3 >> 1;
        ms_iObjBall = Object.InsertObject(-1, -1, BALL_START_POS[ms_iStageField][ms_iLevel][0], BALL_START_POS[ms_iStageField][ms_iLevel][1], BALL_START_POS[ms_iStageField][ms_iLevel][2], 2, 1);
        ballVelZ = 0;
        ballVelY = 0;
        ballVelX = 0;
        bonusCount = 0;
        shotType = 0;
        framesPerDirection = frameIndexC[ModeWorld.ms_iPlayer];
        ms_iObjPlayer = Object.InsertObject(71, 71, Object.GetX(ms_iObjBall), Object.GetY(ms_iObjBall), Object.GetZ(ms_iObjBall), 3, 1);
        aimStep = 0;
        holeObject = Object.InsertObject(GfxManager.HOLE_SPRITES[0], GfxManager.HOLE_SPRITES[1], HOLE_POS[ms_iStageField][ms_iLevel][0], HOLE_POS[ms_iStageField][ms_iLevel][1], HOLE_POS[ms_iStageField][ms_iLevel][2], 4, 0);
        int placementCount = 0;
        if (EXTRA_HOLE_POS[ms_iStageField] != null && EXTRA_HOLE_POS[ms_iStageField][ms_iLevel] != null)
            placementCount = EXTRA_HOLE_POS[ms_iStageField][ms_iLevel].length;
        ms_iObjExtraHole = new int[placementCount + 1];
        holeDistances = new int[placementCount + 1];
        ms_iObjExtraHole[0] = holeObject;
        for (int placement = 0; placement < placementCount; placement++)
            ms_iObjExtraHole[placement + 1] = Object.InsertObject(GfxManager.HOLE_SPRITES[0] + 1, GfxManager.HOLE_SPRITES[1] + 1, EXTRA_HOLE_POS[ms_iStageField][ms_iLevel][placement][0], EXTRA_HOLE_POS[ms_iStageField][ms_iLevel][placement][1], EXTRA_HOLE_POS[ms_iStageField][ms_iLevel][placement][2], 8, 0);
        ms_iDrawScenario_xPos = 88 + Object.GetRelativeDrawX(ms_iObjBall);
        ms_iDrawScenario_yPos = 103 - Object.GetRelativeDrawY(ms_iObjBall);
        aimPathLength = 1024 + ModeWorld.ms_iAimLevel * 341;
        if (Main.ms_iPrevState < 101) {
            ModeWorld.ms_iMenuColorIndex = ModeMenu.ms_iCurrentColor;
            ModeMenu.ms_lTimeMenu = 0L;
            ModeMenu.ms_iColorCurrentBG = 0;
            ModeMenu.ms_iLastColor = ModeMenu.ms_iCurrentColor;
            ms_iWorldBgColor = colorPalette[ms_iStageField];
        }
        usedItems = new byte[4];
        for (int team = 0; team < usedItems.length; team++) {
            if (ModeWorld.ms_iShopItem[team] == 1) {
                usedItems[team] = 0;
            } else {
                usedItems[team] = -1;
            }
        }
        Main.RequestStateChange(103);
    }

    private static void paintBackground(Graphics canvas) {
        ModeMenu.DrawMenuBackGround(canvas, ModeMenu.CLOUDS, colorPalette[ms_iStageField], true);
        ModeWorld.DrawFlyers(canvas, true, true);
    }

	/**
	 * Updates the ball, i.e. acceleration, collisions with the map and the holes it rolls over.
	 */
	private static void updateBall() {
		int layer = Object.ms_iData[ms_iObjBall][7];

		// Headings are whole degrees in 0..359 and are rescaled to the 512-step sine table, e.g.
		// 90 degrees gives (90 << 9) / 360 = 128. The +127 offset is just under a quarter turn, so
		// the first product reads the cosine for the x step. shotPower >> 6 turns the top speed of
		// 8192 into 128.
		int angle = (heading << 9) / 360;
		ballVelX = (shotPower >> 6) * GfxManager.SIN_TABLE[(angle + 127) % 512] >> 16;
		ballVelY = (shotPower >> 6) * GfxManager.SIN_TABLE[angle % 512] >> 16;

		int x1 = Object.GetGridX(ms_iObjBall) + 1;
		int y1 = Object.GetGridY(ms_iObjBall) + 1;
		
		Point p1 = new Point(Object.GetX(ms_iObjBall), Object.GetY(ms_iObjBall));
		Point p2 = new Point(p1.x + ballVelX, p1.y + ballVelY);
		
		// friction, unless a booster is pushing the ball
		if ((shotType == 1 || shotType == 3 || shotType == 2) && shotPower > 0 && !ballMoving) {
			if (surfaceType != 0 && shotType != 2) {
				shotPower -= 128;
			}
			else {
				shotPower -= 64;
			}
			if (shotPower < 0) {
				shotPower = 0;
			}
		}

		boolean vibrate = false;
		
		switch (shotType) {

		case 1: {
			// off the map
			if (x1 < 0 || y1 < 0 || x1 > mapWidth - 1 || y1 > mapHeight - 1)
				shotType = 2;

			if (sceneCells[layer][0] != null) {
				for (int a = 0; a < sceneCells[layer][0].length; a++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][0][a][0], sceneCells[layer][0][a][1], 0)) {
						heading = (360 + (360 - heading)) % 360;
						ballVelY = -((p2.y + 512) % 512 - 512);
						if (ballVelY == 512) ballVelY = 0;
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][1] != null) {
				for (int b = 0; b < sceneCells[layer][1].length; b++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][1][b][0], sceneCells[layer][1][b][1], 1)) {
						heading = (360 + (360 - heading)) % 360;
						ballVelY = -(p2.y % 512 + 1);
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][2] != null) {
				for (int i2 = 0; i2 < sceneCells[layer][2].length; i2++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][2][i2][0], sceneCells[layer][2][i2][1], 2)) {
						heading = (360 + (180 - heading)) % 360;
						ballVelX = -((p2.x + 512) % 512 - 512);
						if (ballVelX == 512) ballVelX = 0;
						vibrate = true;
					}
				}
			}

			if (sceneCells[layer][3] != null) {
				for (int i3 = 0; i3 < sceneCells[layer][3].length; i3++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][3][i3][0], sceneCells[layer][3][i3][1], 3)) {
						heading = (360 + (180 - heading)) % 360;
						ballVelX = -(p2.x % 512 + 1);
						vibrate = true;
					}
				}
			}

			int x2 = (p1.x + ballVelX >> 9) + 1;
			int y2 = (p1.y + ballVelY >> 9) + 1;
			
			p2.x = p1.x + ballVelX;
			p2.y = p1.y + ballVelY;
			
			if (x2 >= 0 && y2 >= 0 && x2 < mapWidth && y2 < mapHeight) {

				// ramps on the layer above
				if (ms_iLevels - 1 > layer) {
					int tLayerFlag = tileFlags[layer + 1][y2][x2];
					
					if (x2 != x1) {
						if (ballVelX > 0) {
							if ((tLayerFlag & 0x400) != 0) {
								shotType = 3;
								Object.ms_iData[ms_iObjBall][7] = layer + 1;
							}
						}
						else if (ballVelX < 0 && (tLayerFlag & 0x800) != 0) {
							shotType = 3;
							Object.ms_iData[ms_iObjBall][7] = layer + 1;
						}
					}
					
					if (y2 != y1) {
						if (ballVelY > 0) {
							if ((tLayerFlag & 0x200) != 0) {
								shotType = 3;
								Object.ms_iData[ms_iObjBall][7] = layer + 1;
							}	
						}
						else if (ballVelY < 0 && (tLayerFlag & 0x100) != 0) {
							shotType = 3;
							Object.ms_iData[ms_iObjBall][7] = layer + 1;
						}
					}
				}
				
				// ramps going down on this layer
				if (layer > 0) {
					if (x2 != x1) {
						if (ballVelX > 0 && x2 < mapWidth - 1) {
							if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0) {
								shotType = 3;
								Object.ms_iData[ms_iObjBall][7] = layer;
							}
						}
						else if (ballVelX < 0 && x2 > 0 && (tileFlags[layer][y2][x2 - 1] & 0x400) != 0) {
							shotType = 3;
							Object.ms_iData[ms_iObjBall][7] = layer;
						}
					}
					
					if (y2 != y1) {
						if (ballVelY > 0 && y2 < mapHeight - 1) {
							if ((tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
								shotType = 3;
								Object.ms_iData[ms_iObjBall][7] = layer;
							}
						}
						else if (ballVelY < 0 && y2 > 0 && (tileFlags[layer][y2 - 1][x2] & 0x200) != 0) {
							shotType = 3;
							Object.ms_iData[ms_iObjBall][7] = layer;
						}
					}
				}
			}
			
			// angled walls
			if ((ballVelX < 0 || ballVelY > 0) && sceneCells[layer][5] != null) {
				for (int k = 0; k < sceneCells[layer][5].length; k++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][5][k][0], sceneCells[layer][5][k][1], 5)) {
						heading = (405 + (45 - heading)) % 360;
						int a = ballVelX;
						ballVelX = ballVelY;
						ballVelY = a;
						vibrate = true;
					}
				}
			}
			
			if ((ballVelX > 0 || ballVelY < 0) && sceneCells[layer][7] != null) {
				for (int l = 0; l < sceneCells[layer][7].length; l++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][7][l][0], sceneCells[layer][7][l][1], 7)) {
						heading = (405 + (45 - heading)) % 360;
						int a = ballVelX;
						ballVelX = ballVelY;
						ballVelY = a;
						vibrate = true;
					}
				}
			}
			
			if ((ballVelX < 0 || ballVelY < 0) && sceneCells[layer][4] != null) {
				for (int j = 0; j < sceneCells[layer][4].length; j++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][4][j][0], sceneCells[layer][4][j][1], 4)) {
						heading = (585 + (45 - heading)) % 360;
						int a = ballVelX;
						ballVelX = -ballVelY;
						ballVelY = -a;
						vibrate = true;
					}
				}
			}
			
			if ((ballVelX > 0 || ballVelY > 0) && sceneCells[layer][6] != null) {
				for (int m = 0; m < sceneCells[layer][6].length; m++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][6][m][0], sceneCells[layer][6][m][1], 6)) {
						heading = (585 + (45 - heading)) % 360;
						int a = ballVelX;
						ballVelX = -ballVelY;
						ballVelY = -a;
						vibrate = true;
					}
				}
			}
			
			// boosters, brakes, staticObstacles and exits of the current tile
			if (x1 > 0 && y1 > 0 && x1 < mapWidth && y1 < mapHeight && surfaceType != 2) {
				int ccc = tileFlags[layer][y1][x1];
				int rot = -1;
				boolean stoped = false;
				if ((ccc & 0x4000) != 0) {
					rot = 180;
				}
				else if ((ccc & 0x8000) != 0) {
					rot = 270;
				}
				else if ((ccc & 0x10000) != 0) {
					rot = 90;
				}
				else if ((ccc & 0x20000) != 0) {
					rot = 0;
				}
				else if ((ccc & 0x40000) != 0) {
					stoped = true;
				}
				
				ballMoving = false;
				if (rot != -1 || stoped) {
					int p5x = 512 - Object.GetX(ms_iObjBall) % 512;
					int p5y = 512 - Object.GetY(ms_iObjBall) % 512;
					
					if (rot != -1 && p5x > 0 && p5x < 512 && p5y > 0 && p5y < 512) {
						ballMoving = true;
						heading = rot;
						if (shotPower < 16) shotPower = 16;
						for (int angTim = 0; angTim <= 0; angTim++) {
							shotPower += shotPower >> 4;
						}
						if (shotPower > 8192) shotPower = 8192;
					}
					
					// brake only near the centre of the tile
					if (stoped && p5x < 384 && p5x > 128 && p5y < 384 && p5y > 128) {
						for (int brake = 0; brake <= 0; brake++) {
							shotPower -= shotPower >> 2;
						}
					}
				}
				
				if ((ccc & 0x80000) != 0) {
					if (ms_iStageField == 1) {
						if (ms_iActiveSO == -1) {
							int gX = Object.GetGridX(ms_iObjBall) + 1;
							int gY = Object.GetGridY(ms_iObjBall) + 1;
							int gZ = Object.GetGridZ(ms_iObjBall);
							
							int yT = gY;
							int xT = gX;
							
							for (int g = 0; g < staticObstacles.length; g++) {
								if (staticObstacles[g][0] == xT && staticObstacles[g][1] == yT && staticObstacles[g][2] == gZ) {
									ms_iActiveSO = staticObstacles[g][3];
									if (staticObstacles[ms_iActiveSO][4] == 0) {
										staticObstacles[ms_iActiveSO][4] = 1;
										staticObstacles[ms_iActiveSO][5] = 0;
									}
								}
							}
							// State 0 falls to the default case, so the ball stops updating until
							// something else changes shotType.
							shotType = 0;
							ballVelZ = 0;
							fixedX = ms_iDrawScenario_xPos - (88 + Object.GetRelativeDrawX(ms_iObjPlayer)) << 9;
							fixedY = ms_iDrawScenario_yPos - (103 - Object.GetRelativeDrawY(ms_iObjPlayer)) << 9;
							offsetY = 0;
							offsetX = 0;
						}
					}
					else if ((tileFlags[layer][y2][x2] & 0x80000) != 0) {
						// This turns the ball by 180 degrees minus headingOffset and reverses both
						// step components.
						heading = (heading + 540 - turnSpeed) % 360;
						ballVelX = -ballVelX;
						ballVelY = -ballVelY;
					}
				}
				else if ((ccc & 0x100000) != 0) {
					shotType = 0;
					ballVelZ = 0;
					resetCamera();
					Main.RequestStateChange(103);
				}
				
				if (ms_iStageField > 0) {
					for (int o = 0; o < Object.ms_iNumObjects; o++) {
						if (Object.ms_iData[o][8] == 1
								&& Math.abs(Object.GetX(ms_iObjBall) - Object.GetX(o)) <= 64
								&& Math.abs(Object.GetY(ms_iObjBall) - Object.GetY(o)) <= 384) {
							if (ms_iStageField == 1) {
								ballVelX -= ballVelX >> 1;
								ballVelY -= ballVelY >> 1;
							}
							else {
								heading = (heading + 540 - turnSpeed) % 360;
								ballVelX = -ballVelX;
								ballVelY = -ballVelY;
								
								if (ms_iStageField == 2) {
									if (++ModeWorld.ms_iStunsWorld2 == ModeMenu.ACH_STUN_NEEDED[0]) {
										Main.InsertAchievementMsg(7);
									} 
								}
								else if (ms_iStageField == 3 && ++ModeWorld.ms_iStunsWorld3 == ModeMenu.ACH_STUN_NEEDED[1]) {
									Main.InsertAchievementMsg(8);
								}
							}
						}
					}
				}
			}
			
			if (x1 >= 0 && y1 >= 0 && x1 < mapWidth && y1 < mapHeight && (tileFlags[layer][y1][x1] & 0x200000) != 0) {
				shotType = 2;
			}
			
			// holes: a fast ball is turned aside, a slow one drops in
			int px = Object.GetX(ms_iObjBall);
			int py = Object.GetY(ms_iObjBall);
			// aip3 is the speed in units of 256. The catch radius shrinks with speed, from 128 at
			// standstill to 64 at aip3 = 16. Above 16 the ball is nudged 45 degrees away instead
			// of being caught.
			int aip3 = shotPower >> 8;
			for (int n = 0; n < ms_iObjExtraHole.length; n++) {
				if (ms_iObjExtraHole[n] != -1) {
					int x5 = Object.GetX(ms_iObjExtraHole[n]);
					int y5 = Object.GetY(ms_iObjExtraHole[n]);
					// Distance is measured as dx + dy, against the same hole's distance on the
					// last frame. A hole the ball moves away from is skipped.
					int dx = Math.abs(x5 - px);
					int dy = Math.abs(y5 - py);
					int dif = dx + dy;
					
					if (holeDistances[n] < dif) {
						holeDistances[n] = dif;
						continue;
					}
					holeDistances[n] = dif;
					
					if (aip3 > 16) {
						if (dx < 64 && dy < 64) {
							heading = x5 < px ? (360 + (heading + 45)) % 360 : (360 + (heading - 45)) % 360;
						}
					}
					else {
						int m = 128 - aip3 * 64 / 16;
						if (dx < m && dy < m) {
							shotType = 0;
							ballVelZ = 0;
							ms_iBallAnimHoleIndex = n;
							Main.RequestStateChange(n == 0 ? 112 : 110);
						}
					}
				}
			}
			
			Object.MoveObject(ms_iObjBall, ballVelX, ballVelY, 0);
			break;
		}

		case 2: {
			int z1F = Object.GetGridZ(ms_iObjBall) + 1;
			x1 = Object.GetGridX(ms_iObjBall) + 1;
			y1 = Object.GetGridY(ms_iObjBall) + 1;
			
			p1.z = Object.GetZ(ms_iObjBall);
			p1.x = Object.GetX(ms_iObjBall);
			p1.y = Object.GetY(ms_iObjBall);
			
			// gravity
			ballVelZ -= 6 - 3 * (shotPower >> 8) / 64;
			
			int z2F = (p1.z + ballVelZ >> 9) + 1;
			int x2F = (p1.x + ballVelX >> 9) + 1;
			int y2F = (p1.y + ballVelY >> 9) + 1;
			
			p2.z = p1.z + ballVelZ;
			p2.x = p1.x + ballVelX;
			p2.y = p1.y + ballVelY;
			
			boolean give = false;
			boolean onRamp = false;
			boolean bump = false;
			
			if (z2F < -5) {	
				shotType = 0;
				ballVelZ = 0;
				resetCamera();
				Main.RequestStateChange(103);
				break;
			}

			// landing on solid ground
			if (z1F > z2F && x1 >= 0 && y1 >= 0 && layer >= 0 && x1 < mapWidth && y1 < mapHeight && layer < ms_iLevels) {
				int playerDepth = Object.ms_iData[ms_iObjBall][7];
				if ((tileFlags[layer][y1][x1] & 0x800000) != 0) {
					Object.SetZ(ms_iObjBall, playerDepth << 9);
					give = true;
				}
			}
				
			if (x2F > 0 && x2F < mapWidth - 1 && y2F > 0 && y2F < mapHeight - 1 && z2F >= 0 && z2F < ms_iLevels) {
				int objX = (Object.GetX(ms_iObjBall) + ballVelX) % 512;
				int objY = (Object.GetY(ms_iObjBall) + ballVelY) % 512;
				int objZ = (Object.GetZ(ms_iObjBall) + ballVelZ) % 512;
				
				// landing on a ramp
				if ((tileFlags[z2F][y2F][x2F] & 0x100) != 0) {
					// A ramp spans two tiles. The flagged tile rises 0..256 and its neighbour adds
					// 256, so the full climb is one 512 layer. The ball is lifted onto the surface
					// only if it is below it.
					if (objZ < 512 - objY >> 1) {
						Object.SetZ(ms_iObjBall, (512 - objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F + 1][x2F] & 0x100) != 0) {
					if (objZ < (512 - objY >> 1) + 256) {
						Object.SetZ(ms_iObjBall, (512 - objY >> 1) + 256 + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F - 1][x2F] & 0x200) != 0) {
					if (objZ < 256 + (objY >> 1)) {
						Object.SetZ(ms_iObjBall, 256 + (objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x200) != 0) {
					if (objZ < objY >> 1) {
						Object.SetZ(ms_iObjBall, (objY >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x800) != 0) {
					if (objZ < 512 - objX >> 1) {
						Object.SetZ(ms_iObjBall, (512 - objX >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F + 1] & 0x800) != 0) {
					if (objZ < (512 - objX >> 1) + 256) {
						Object.SetZ(ms_iObjBall, (512 - objX >> 1) + 256 + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F - 1] & 0x400) != 0) {
					if (objZ < 256 + (objX >> 1)) {
						Object.SetZ(ms_iObjBall, 256 + (objX >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if ((tileFlags[z2F][y2F][x2F] & 0x400) != 0) {
					if (objZ < objX >> 1) {
						Object.SetZ(ms_iObjBall, (objX >> 1) + (z2F - 1 << 9));
						onRamp = true;
					}
				}
				else if (z1F >= 0 && z1F < ms_iLevels) {
					if ((tileFlags[z1F][y2F][x2F] & 0x100) != 0) {
						if (objZ < 512 - objY >> 1) {
							Object.SetZ(ms_iObjBall, (512 - objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F + 1][x2F] & 0x100) != 0) {
						if (objZ < (512 - objY >> 1) + 256) {
							Object.SetZ(ms_iObjBall, (512 - objY >> 1) + 256 + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F - 1][x2F] & 0x200) != 0) {
						if (objZ < 256 + (objY >> 1)) {
							Object.SetZ(ms_iObjBall, 256 + (objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x200) != 0) {
						if (objZ < objY >> 1) {
							Object.SetZ(ms_iObjBall, (objY >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x800) != 0) {
						if (objZ < 512 - objX >> 1) {
							Object.SetZ(ms_iObjBall, (512 - objX >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F + 1] & 0x800) != 0) {
						if (objZ < (512 - objX >> 1) + 256) {
							Object.SetZ(ms_iObjBall, (512 - objX >> 1) + 256 + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F - 1] & 0x400) != 0) {
						if (objZ < 256 + (objX >> 1)) {
							Object.SetZ(ms_iObjBall, 256 + (objX >> 1) + (z2F << 9));
							onRamp = true;
						}
					}
					else if ((tileFlags[z1F][y2F][x2F] & 0x400) != 0 && objZ < objX >> 1) {
						Object.SetZ(ms_iObjBall, (objX >> 1) + (z2F << 9));
						onRamp = true;
					}
				}
				
				// bounce off ramp edges on the same layer
				if (z1F >= 0 && z1F < ms_iLevels) {
					// Hitting the side of a ramp on the same layer bounces the ball back rather
					// than putting it on the slope.
					if (x1 == x2F && z1F == z2F && ((tileFlags[z2F][y2F + 1][x2F] & 0x100) != 0 && ballVelY > 0
							|| (tileFlags[z2F][y2F - 1][x2F] & 0x200) != 0 && ballVelY < 0)) {
						heading = (360 + (360 - heading)) % 360;
						ballVelY = -ballVelY;
						Main.VibrationStart(50);
						bump = true;
					}
					
					if (y1 == y2F && z1F == z2F && ((tileFlags[z2F][y2F][x2F + 1] & 0x800) != 0 && ballVelX > 0
							|| (tileFlags[z2F][y2F][x2F - 1] & 0x400) != 0 && ballVelX < 0)) {
						heading = (360 + (180 - heading)) % 360;
						ballVelX = -ballVelX;
						Main.VibrationStart(50);
						bump = true;
					}
				}
			}
			
			// A bounce takes priority over ramp landing, so the ball keeps falling that frame.
			if (onRamp && !bump) {
				Main.VibrationStart(50);
				bonusCount++;
				if (Object.ms_iData[ms_iObjBall][2] % 512 > 0) {
					Object.ms_iData[ms_iObjBall][7] = Object.ms_iData[ms_iObjBall][2] / 512 + 1;
				}
				shotType = 3;
				break;
			}
			
			if (give) {
				Main.VibrationStart(50);
				bonusCount++;
				if (ballVelZ > -32) {
					shotType = 1;
					ballVelZ = 0;
				}
				else {
					ballVelZ = -(ballVelZ >> 2);
				}
			}

			if (ballVelZ < -128) ballVelZ = -128;
			
			Object.MoveObject(ms_iObjBall, ballVelX, ballVelY, ballVelZ);
			Object.ms_iData[ms_iObjBall][7] = Object.ms_iData[ms_iObjBall][2] >> 9;
			break;
		}

		case 3: {
			boolean offRamp = false;
			int climb = 0;
			
			if (sceneCells[layer][0] != null) {
				for (int a = 0; a < sceneCells[layer][0].length; a++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][0][a][0], sceneCells[layer][0][a][1], 0)) {
						heading = (360 + (360 - heading)) % 360;
						ballVelY = -(p1.y % 512);
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][1] != null) {
				for (int b = 0; b < sceneCells[layer][1].length; b++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][1][b][0], sceneCells[layer][1][b][1], 1)) {
						heading = (360 + (360 - heading)) % 360;
						ballVelY -= p2.y % 512 + 1;
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][3] != null) {
				for (int i3 = 0; i3 < sceneCells[layer][3].length; i3++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][3][i3][0], sceneCells[layer][3][i3][1], 3)) {
						heading = (360 + (180 - heading)) % 360;
						ballVelX -= p2.x % 512 + 1;
						vibrate = true;
					}
				}
			}
			
			if (sceneCells[layer][2] != null) {
				for (int i2 = 0; i2 < sceneCells[layer][2].length; i2++) {
					if (overlapsOnAxis(p1, p2, sceneCells[layer][2][i2][0], sceneCells[layer][2][i2][1], 2)) {
						heading = (360 + (180 - heading)) % 360;
						ballVelX = -(p1.x % 512);
						vibrate = true;
					}
				}
			}
			
			// uphill slows the ball down, downhill speeds it up
			if (rampFlag == 256 && ballVelY < 0 || rampFlag == 512 && ballVelY > 0) {
				climb = -256;
			}
			else if (rampFlag == 256 && ballVelY > 0 || rampFlag == 512 && ballVelY < 0) {
				climb = 256;
			}
			else if (rampFlag == 256 && ballVelY == 0 || rampFlag == 512 && ballVelY == 0) {
				climb = 256;
				heading = rampFlag == 512 ? 270 : 90;
			}
			
			if (rampFlag == 1024 && ballVelX > 0 || rampFlag == 2048 && ballVelX < 0) {
				climb = -256;
			}
			else if (rampFlag == 1024 && ballVelX < 0 || rampFlag == 2048 && ballVelX > 0) {
				climb = 256;
			}
			else if (rampFlag == 1024 && ballVelX == 0 || rampFlag == 2048 && ballVelX == 0) {
				climb = 256;
				heading = rampFlag == 1024 ? 180 : 0;
			}
			
			if (surfaceType == 0) {
				shotPower += climb >> 1;
			}
			else {
				shotPower += climb;
			}
			if (shotPower < 0) shotPower = 0;
			
			int x2 = (p1.x + ballVelX >> 9) + 1;
			int y2 = (p1.y + ballVelY >> 9) + 1;
			
			p2.x = p1.x + ballVelX;
			p2.y = p1.y + ballVelY;
			
			// While on a ramp, ballVelZ tracks the height change of the last frame. A ball that
			// leaves the ramp into a fall keeps that vertical speed.
			ballVelZ = Object.GetZ(ms_iObjBall) - lastBallZ;
			lastBallZ = Object.GetZ(ms_iObjBall);
			
			// follow the ramp surface
			if (x2 >= 0 && y2 >= 0 && x2 < mapWidth && y2 < mapHeight) {
				int cellX = 512 - (Object.GetX(ms_iObjBall) + ballVelX) % 512;
				int cellY = 512 - (Object.GetY(ms_iObjBall) + ballVelY) % 512;
				int depth = Object.ms_iData[ms_iObjBall][7];
				
				if ((tileFlags[layer][y2][x2] & 0x100) != 0) {
					Object.SetZ(ms_iObjBall, (cellY >> 1) + (depth << 9) - 512);
					rampFlag = 256;
				}
				else if ((tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
					Object.SetZ(ms_iObjBall, (cellY >> 1) + (depth << 9) - 256);
					rampFlag = 256;
				}
				else if ((tileFlags[layer][y2 - 1][x2] & 0x200) != 0) {
					Object.SetZ(ms_iObjBall, (depth << 9) - (cellY >> 1));
					rampFlag = 512;
				}
				else if ((tileFlags[layer][y2][x2] & 0x200) != 0) {
					Object.SetZ(ms_iObjBall, (depth << 9) - 256 - (cellY >> 1));
					rampFlag = 512;
				}
				else if ((tileFlags[layer][y2][x2] & 0x800) != 0) {
					Object.SetZ(ms_iObjBall, (cellX >> 1) + (depth << 9) - 512);
					rampFlag = 2048;
				}
				else if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0) {
					Object.SetZ(ms_iObjBall, (cellX >> 1) + (depth << 9) - 256);
					rampFlag = 2048;
				}
				else if ((tileFlags[layer][y2][x2 - 1] & 0x400) != 0) {
					Object.SetZ(ms_iObjBall, (depth << 9) - (cellX >> 1));
					rampFlag = 1024;
				}
				else if ((tileFlags[layer][y2][x2] & 0x400) != 0) {
					Object.SetZ(ms_iObjBall, (depth << 9) - 256 - (cellX >> 1));
					rampFlag = 1024;
				}
				else {
					offRamp = true;
				}
			}
			
			// left the ramp: pick the next state
			if (!vibrate && offRamp) {
				// A ball in the lower half of a layer is counted as the layer below before its
				// height is snapped to the layer floor.
				if (Object.GetZ(ms_iObjBall) % 512 < 256) {
					Object.ms_iData[ms_iObjBall][7]--;
					layer--;
				}
				int oldZ = Object.GetZ(ms_iObjBall);
				Object.SetZ(ms_iObjBall, 512 * Object.ms_iData[ms_iObjBall][7]);
				
				if ((tileFlags[layer][y2][x2] & 0x200000) != 0) {
					shotType = 2;
				}
				else if ((tileFlags[layer][y2][x2 + 1] & 0x800) == 0 && (tileFlags[layer][y2][x2 - 1] & 0x400) == 0
						&& (tileFlags[layer][y2 - 1][x2] & 0x200) == 0 && (tileFlags[layer][y2 + 1][x2] & 0x100) == 0) {
					shotType = 1;
				}
				
				// These checks run in order and later ones override earlier ones. A ramp on the
				// layer above or beside the ball keeps it in state 3.
				if (layer < ms_iLevels - 1 && ((tileFlags[layer + 1][y2][x2] & 0x800) != 0 || (tileFlags[layer + 1][y2][x2] & 0x400) != 0
						|| (tileFlags[layer + 1][y2][x2] & 0x200) != 0 || (tileFlags[layer + 1][y2][x2] & 0x100) != 0)) {
					shotType = 3;
					Object.ms_iData[ms_iObjBall][7]++;
				}
				
				if ((tileFlags[layer][y2][x2 + 1] & 0x800) != 0 || (tileFlags[layer][y2][x2 - 1] & 0x400) != 0
						|| (tileFlags[layer][y2 - 1][x2] & 0x200) != 0 || (tileFlags[layer][y2 + 1][x2] & 0x100) != 0) {
					shotType = 3;
				}
				
				if (shotType == 1) {
					ballVelZ = 0;
				}
				// A ball that starts falling restores its ramp height, so the fall begins from
				// where it left the slope.
				if (shotType == 2) {
					Object.SetZ(ms_iObjBall, oldZ);
				}
			}
			
			if (ballVelX > 128) ballVelX = 128;
			if (ballVelY > 128) ballVelY = 128;
			
			Object.MoveObject(ms_iObjBall, ballVelX, ballVelY, 0);
			break;
		}
			
		case 4: {
			int dx = Object.GetX(holeObject) - shotOriginX;
			int dy = Object.GetY(holeObject) - shotOriginY;
			int dz = Object.GetZ(holeObject) - shotOriginZ;
			
			int time = (flightFrame << 8) / 30;
			int df = 4096 * GfxManager.SIN_TABLE[time % 512] >> 16;
			
			flightX = shotOriginX + dx * flightFrame / 30;
			flightY = shotOriginY + dy * flightFrame / 30;
			flightZ = shotOriginZ + dz * flightFrame / 30 + df;
			
			if (dx > dy) flightY += df >> 1;
			else flightX += df >> 1;
			
			Object.SetObjectPos(ms_iObjBall, flightX, flightY, flightZ);
			Object.ms_iData[ms_iObjBall][7] = Object.ms_iData[ms_iObjBall][2] >> 9;

			if (Main.ms_iFrame % 3 == 0) {
				Object.InsertParticle(flightX, flightY, flightZ, 0, -1, (byte) 5, Main.Random(8));
			}
			
			if (flightFrame++ == 30) {
				strokeCount += 3;
				Main.RequestStateChange(112);
			}
			break;
		}
		
		default:
			break;
		}

		if (vibrate) {
			Main.VibrationStart(50);
			if (surfaceType != 0 && surfaceType != 2 && (tileFlags[layer][y1][x1] & 0x80000) == 0) {
				shotPower -= shotPower >> 3;
			}
			bonusCount++;
		}
		
		// The screen position is updated every frame, whatever state the ball is in.
		ms_iDrawScenario_xPos = 88 + Object.GetRelativeDrawX(ms_iObjBall);
		ms_iDrawScenario_yPos = 103 - Object.GetRelativeDrawY(ms_iObjBall);
    }

    // Traces the aiming line from the player across the course, bouncing off
    // walls and following ramps between layers, and stores its corner points.
    private static void updatePlayerPath()
    {
        int dirFlags = 0;

        int sceneIndex = Object.ms_iData[ms_iObjBall][7];

        int angle = (heading << 9) / 360;
        int stepX = (64 * GfxManager.SIN_TABLE[(angle + 127) % 512]) >> 16;
        int stepY = (64 * GfxManager.SIN_TABLE[angle % 512]) >> 16;

        int cellX = Object.GetGridX(ms_iObjBall) + 1, cellY = Object.GetGridY(ms_iObjBall) + 1;
        int tmpCellX = cellX, tmpCellY = cellY;

        Point nextPoint = new Point(Object.GetX(ms_iObjBall), Object.GetY(ms_iObjBall),
                Object.GetZ(ms_iObjBall));
        Point lastPoint = new Point(nextPoint.x, nextPoint.y);

        rampFlag = 0;
        pathPointCount = 1;
        pathPoints[0][0] = Object.GetX(ms_iObjBall);
        pathPoints[0][1] = Object.GetY(ms_iObjBall);
        pathPoints[0][2] = Object.GetZ(ms_iObjBall);

        boolean onWall = false;
        boolean brk1 = false;
        while (!brk1)
        {
            boolean brk2 = false, wraps = false;
            while (tmpCellX == cellX && tmpCellY == cellY && dirFlags < aimPathLength && !brk2)
            {
                lastPoint.x = nextPoint.x;
                lastPoint.y = nextPoint.y;
                nextPoint.x += stepX;
                nextPoint.y += stepY;

                tmpCellX = (nextPoint.x >> 9) + 1;
                tmpCellY = (nextPoint.y >> 9) + 1;

                dirFlags += 64;

                if ((stepX < 0 || stepY > 0) && sceneCells[sceneIndex][5] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][5].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][5][ii][0],
                                    sceneCells[sceneIndex][5][ii][1], 5))
                        {
                            int old = stepY;
                            stepY = stepX;
                            stepX = old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if ((stepX > 0 || stepY < 0) && sceneCells[sceneIndex][7] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][7].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][7][ii][0],
                                    sceneCells[sceneIndex][7][ii][1], 7))
                        {
                            int old = stepY;
                            stepY = stepX;
                            stepX = old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if ((stepX < 0 || stepY < 0) && sceneCells[sceneIndex][4] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][4].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][4][ii][0],
                                    sceneCells[sceneIndex][4][ii][1], 4))
                        {
                            int old = stepX;
                            stepX = -stepY;
                            stepY = -old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if ((stepX > 0 || stepY > 0) && sceneCells[sceneIndex][6] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][6].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][6][ii][0],
                                    sceneCells[sceneIndex][6][ii][1], 6))
                        {
                            int old = stepY;
                            stepY = -stepX;
                            stepX = -old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepY < 0 && sceneCells[sceneIndex][0] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][0].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][0][ii][0],
                                    sceneCells[sceneIndex][0][ii][1], 0))
                        {
                            stepY = -stepY;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepY > 0 && sceneCells[sceneIndex][1] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][1].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][1][ii][0],
                                    sceneCells[sceneIndex][1][ii][1], 1))
                        {
                            stepY = -stepY;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepX > 0 && sceneCells[sceneIndex][3] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][3].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][3][ii][0],
                                    sceneCells[sceneIndex][3][ii][1], 3))
                        {
                            stepX = -stepX;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepX < 0 && sceneCells[sceneIndex][2] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][2].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][2][ii][0],
                                    sceneCells[sceneIndex][2][ii][1], 2))
                        {
                            stepX = -stepX;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (brk2)
                {
                    nextPoint.x = lastPoint.x;
                    nextPoint.y = lastPoint.y;
                    tmpCellX = cellX;
                    tmpCellY = cellY;
                }
            }

            if (dirFlags >= aimPathLength)
            {
                brk2 = true;
                brk1 = true;
            }

            if ((tmpCellX >= 0 && tmpCellY >= 0 && tmpCellX < mapWidth && tmpCellY < mapHeight))
            {
                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200000) != 0)
                {
                    brk2 = true;
                    brk1 = true;
                }
            }

            if (tmpCellX != cellX || tmpCellY != cellY)
            {
                if ((tileFlags[sceneIndex][cellY][cellX] & 0x200000) != 0)
                {
                    brk1 = true;
                    brk2 = true;
                }
                if (tmpCellX < 0 || tmpCellY < 0 || tmpCellX > mapWidth - 1
                            || tmpCellY > mapHeight - 1)
                {
                    brk1 = true;
                }

                if (onWall)
                {
                    int oldFlag = rampFlag;
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x100) != 0
                        || (tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                    {
                        rampFlag = 0x100;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200) != 0)
                    {
                        rampFlag = 0x200;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x800) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                    {
                        rampFlag = 0x800;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x400) != 0)
                    {
                        rampFlag = 0x400;
                    }
                    else
                    if (!brk2 || brk2 && brk1)
                    {
                        // moving down the slope it was climbing: step back to the lower layer
                        if (rampFlag == 0x100 && stepY > 0
                            || rampFlag == 0x200 && stepY < 0
                            || rampFlag == 0x800 && stepX > 0
                            || rampFlag == 0x400 && stepX < 0)
                        {
                            sceneIndex--;
                        }

                        if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) == 0
                            && (tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) == 0
                            && (tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) == 0
                            && (tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) == 0)
                        {
                            rampFlag = 0;
                            onWall = false;
                        }

                        nextPoint.z = (sceneIndex << 9);
                        brk2 = true;

                        if ((ms_iLevels - 1) > sceneIndex
                            && ((tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x400) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x800) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x200) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x100) != 0))
                        {
                            onWall = true;
                            brk1 = false;
                            sceneIndex++;
                        }

                        if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200000) != 0)
                        {
                            brk1 = true;
                        }
                    }
                    if (oldFlag != rampFlag && oldFlag != 0 && rampFlag != 0)
                    {
                        nextPoint.z = (sceneIndex << 9);
                        brk2 = true;
                        wraps = true;
                    }
                }
                else
                {
                    if (sceneIndex > 0)
                    {
                        if (tmpCellX != cellX)
                        {
                            if (stepX > 0 && tmpCellX < mapWidth - 1)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                            else
                            if (stepX < 0 && tmpCellX > 0)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                        }
                        if (tmpCellY != cellY)
                        {
                            if (stepY > 0 && tmpCellY < mapHeight - 1)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                            else
                            if (stepY < 0 && tmpCellY > 0)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                        }
                    }
                    if ((ms_iLevels - 1) > sceneIndex)
                    {
                        if ((tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x400) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x800) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x200) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x100) != 0)
                        {
                            brk2 = true;
                            onWall = true;
                            brk1 = false;
                            sceneIndex++;
                        }
                    }
                }
            }

            if (brk2)
            {
                pathPoints[pathPointCount][0] = nextPoint.x;
                pathPoints[pathPointCount][1] = nextPoint.y;
                if (!brk1)
                {
                    if (tmpCellX < cellX)
                    {
                        pathPoints[pathPointCount][0] += (tmpCellX * 512)
                            - nextPoint.x;
                    }
                    else
                    if (tmpCellX > cellX)
                    {
                        pathPoints[pathPointCount][0] -= nextPoint.x
                            - (tmpCellX * 512) + 512;
                    }

                    if (tmpCellY < cellY)
                    {
                        pathPoints[pathPointCount][1] += (tmpCellY * 512)
                            - nextPoint.y;
                    }
                    else
                    if (tmpCellY > cellY)
                    {
                        pathPoints[pathPointCount][1] -= nextPoint.y
                            - (tmpCellY * 512) + 512;
                    }
                }
                // on a ramp the height follows the position inside the cell
                if (onWall && !wraps)
                {
                    int xoffset = 512 - nextPoint.x % 512, yoffset = 512
                        - nextPoint.y % 512;
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x100) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 512) + (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) + (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0)
                    {
                        nextPoint.z = (sceneIndex << 9) - (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) - (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x800) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 512) + (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) + (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0)
                    {
                        nextPoint.z = (sceneIndex << 9) - (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x400) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256)
                            - (xoffset >> 1);
                    }
                }
                pathPoints[pathPointCount][2] = nextPoint.z;
                pathPointCount++;
            }

            cellX = tmpCellX;
            cellY = tmpCellY;

        }

        angle = (heading << 9) / 360;

        aimDirX = ((2048 * GfxManager.SIN_TABLE[angle % 512]) >> 16);
        aimDirY = ((2048 * GfxManager.SIN_TABLE[(angle + 128) % 512]) >> 16);
        Object.SetObjectPos(ms_iObjPlayer, Object.GetX(ms_iObjBall) + (aimDirX / 5),
                Object.GetY(ms_iObjBall) - (aimDirY / 5), Object.GetZ(ms_iObjBall));

        playerSector = sectorIndex(heading);

        shotPhase = (frameIndexA[aimStep] + (playerSector * framesPerDirection));

        ms_Player.setFrame(shotPhase);
    }

    private static void drawResultPanel(Graphics g)
    {
        if (hudSlideOffset > 0)
        {
            hudSlideOffset -= (hudSlideOffset >> 2) + 1;
            ms_isUpdateHud = true;
        }

        ms_isUpdateHud = true;

        barVisible = true;

        if (ms_isUpdateHud)
        {
            g.setColor(0xCC224422);
            // The top bar slides down from above the 176x206 screen, and the bottom bar (y
            // 180..206) slides up from below.
            g.fillRect(0, -hudSlideOffset, 176, 26);
            if (barVisible)
            {
                g.fillRect(0, 180 + hudSlideOffset, 176, 26);
            }
            g.setAlpha(255);

            FntManager.DrawFont(g, 0, headerText, 11, 7 - hudSlideOffset, 6, -1);
            FntManager.DrawFont(g, 0, Menu.ms_vText[168] + ": "
                            + strokeCount
                            + " / " + Menu.ms_vText[65] + ": "
                            + HOLE_PAR[ms_iStageField][ms_iLevel], 11,
                            15 - hudSlideOffset, 6, -1);

            if (surfaceType >= 0)
            {
                GfxManager.DrawSprite(GfxManager.ITEM_ICONS[surfaceType], itemIconX, itemIconY - hudSlideOffset,
                        0);
            }
            else
            {
                g.setColor(0xFFCCFFFF);
                g.fillRoundRect(itemIconX, itemIconY - hudSlideOffset, itemIconSize, itemIconSize,
                        itemIconSize, itemIconSize);

                g.setColor(0xFF727272);
                g.fillRoundRect(markerX, markerY - hudSlideOffset, markerSize, markerSize,
                        markerSize, markerSize);

                FntManager.DrawFont(g, 2, "?", markerX
                        + (markerSize >> 1), markerY
                        + (markerSize >> 1) - hudSlideOffset, 3, -1);
            }

            int y = 168 + hudSlideOffset;

            if (Main.ms_iState != 105)
            {

                g.setColor(0xCC224422);

                int textSize = FntManager.StringWidth(0,
                        ModeWorld.ms_zMoneyText);

                g.fillRect(88 - (textSize >> 1), y, textSize, 13);
                g.fillTriangle(88 - (textSize >> 1) - 11,
                        y + 6, 88 - (textSize >> 1), y,
                        88 - (textSize >> 1), y + 13);
                g.fillTriangle(88 + (textSize >> 1), y, 88 + (textSize >> 1)
                        + 11, y + 6, 88
                        + (textSize >> 1), y + 13);
                g.setAlpha(255);

                FntManager.DrawFont(g, 0, ModeWorld.ms_zMoneyText, 88, y
                        + 6, 3, -1);

            }
            ms_isUpdateHud = false;
        }

        barFill = (16 * barValue) / 64;

        if (barVisible)
        {
            g.setColor(0xFFFFFFFF);
            g.fillRoundRect(54, powerBarY + hudSlideOffset, 68,
                    barHeight, 6, 6);

            int y = powerBarY + powerBarBorder + hudSlideOffset;
            for (int col = 0; col < 16; col++)
            {

                g.setColor(col < barFill ? barColors[col] : 0xFF000000);

                g.fillRoundRect(56 + col * 4, y,
                        4, 13, 6, 6);
            }
            if ((Main.ms_iState == 103
                    || Main.ms_iState == 104
                    || Main.ms_iState == 109
                    || Main.ms_iState == 105)
                    && hudSlideOffset == 0)
            {
                barVisible = Main.ms_iState == 103
                        && barFill > 1;
            }
        }

        if (rollDistance > 0)
        {
            rollDistance -= 1;
            // Blinks 7 ticks on, 8 off.
            if (Main.ms_iFrame % 15 < 7)
            {
                FntManager.DrawFont(g,
                        2, Main.ms_vText[171],
                        88, 78, 3, -1);
            }
        }
    }

    private static void drawScoreTable(Graphics g)
    {
        FntManager.DrawFont(g, 0, Main.ms_vText[28
                + ms_iStageField], 88, 10, 3, -1);

        int startY = 182 - rowCount * 20 - 13;

        g.setBlendedColor(0xFF99BB33, 0xFFDDEE88,
                (selectorBlend << 8) / 15);
        for (int seat = 0; seat < rowValues.length; seat++)
        {
            if (rowValues[seat] == 0)
            {

                g.fillRect(11, startY + 6 + seat * 20, 154,
                        20);
                break;
            }
        }

        g.setColor(0xFFFF0000);
        for (int col = gradientStep; col < 5 + gradientStep; col++)
        {
            g.fillRect(36 + (col - gradientStep) * 25, startY,
                    1, 156 - (startY - 26));
            if (col < 5 + gradientStep - 1)
            {
                FntManager.DrawFont(g, 0, "" + (col + 1),
                        36 + (col - gradientStep) * 25 + 12, startY - 6,
                        3, -1);
            }
            else
            if (col == 5 + gradientStep - 1)
            {
                FntManager.DrawFont(g, 0, "T", 36
                        + (col - gradientStep) * 25 + 12, startY
                        - 6, 3, -1);
            }
        }


        int deepVal = GfxManager.ms_Grafico[85].getWidth() / 6;

        for (int seat = 0; seat < rowCount + 1; seat++)
        {
            int rowY = startY + 6 + seat * 20 + 1;

            g.fillRect(11, rowY, 154, 1);

            if (seat < rowCount)
            {
                int dummy;

                if (rowValues[seat] == bounceDelay)
                {
                    dummy = 11 - deepVal * ModeWorld.ms_iPlayer;
                }
                else
                {
                    if (ModeWorld.ms_iPlayer == rowValues[seat])
                    {
                        dummy = 11 - (ModeWorld.ms_iPlayer == 0 ? deepVal << 1 : 0);
                    }
                    else
                    {
                        dummy = 11 - deepVal * rowValues[seat];
                    }
                }


                g.setClip(23 - (deepVal >> 1), rowY, deepVal, 20);
                g.drawImage(
                        GfxManager.ms_Grafico[85],
                        dummy + 12 - (deepVal >> 1), rowY + 10, 2);

                g.setClip(0, 0, 176, 206);


                for (int col = gradientStep; col < 5 + gradientStep; col++)
                {
                    if (col >= 5 + gradientStep - 1)
                    {
                        int basket = levelCodes[ms_iStageField - 1][levelCodes[ms_iStageField - 1].length - 1][seat] & 0xff;
                        String varInt = "" + basket;
                        FntManager.DrawFont(g, 0, varInt, 36
                                + (col - gradientStep) * 25
                                + (12
                                + (basket > 9 ? FntManager.StringWidth(0,
                                        varInt) >> 2 : FntManager.StringWidth(0,
                                        varInt) >> 1)), rowY + 10,
                                3, -1);
                    }
                    else
                    if (levelCodes[ms_iStageField - 1][col][0] != 0)
                    {
                        int basket = levelCodes[ms_iStageField - 1][col][seat] & 0xff;
                        String varInt = "" + basket;
                        FntManager.DrawFont(g, 0, varInt, 36
                                + (col - gradientStep) * 25
                                + (12
                                + (basket > 9 ? FntManager.StringWidth(0,
                                        varInt) >> 2 : FntManager.StringWidth(0,
                                        varInt) >> 1)), rowY + 10,
                                3, -1);
                    }
                    else
                    {
                        String varInt = "-";
                        FntManager.DrawFont(g, 0, varInt, 36
                                + (col - gradientStep) * 25
                                + (12
                                + (FntManager.StringWidth(0, varInt) >> 1)),
                                rowY + 10,
                                3, -1);
                    }
                }
            }

            g.setClip(0, 0, 176, 206);
        }


        g.setColor(255, 0, 0);

        // blinking scroll arrows
        if (Main.ms_iFrame % 10 > 5)
        {
            if (gradientStep > 0)
            {
                g.fillTriangle(35, startY - 6 - 7, 29, startY
                        - 6, 35, startY - 6 + 7);
            }

            if (gradientStep < 4)
            {
                g.fillTriangle(156, startY - 6 - 7, 162, startY
                        - 6, 156, startY - 6 + 7);
            }
        }
    }

    private static void drawMenuButtons()
    {
        if (Main.TOUCHSCREEN_SUPPORTED)
        {

            GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[0][0],
                    5,
                    133 + (buttonAHeight >> 1),
                    0);

            if (Main.GameScreenTouched(
                    0,
                    133 + (buttonAHeight >> 1),
                    5 + (buttonBWidth >> 1) + buttonBWidth,
                    133 + (buttonAHeight << 1), false, true))
            {

                GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[1][0],
                        5,
                        133 + (buttonAHeight >> 1),
                        0);
            }

            if (Main.GameScreenTouched(
                    button2X,
                    133 + (buttonBHeight >> 1),
                    button2X + (buttonBWidth >> 1) + buttonBWidth,
                    133 + (buttonBHeight << 1), false, true))
            {

                GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[1][1],
                        button2X,
                        133 + (buttonBHeight >> 1),
                        0);
            }

            if (Main.GameScreenTouched(
                    button3X - (buttonCWidth >> 1),
                    120,
                    button3X + (buttonCWidth << 1),
                    133 + (buttonAHeight >> 1),
                    false, true))
            {

                GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[1][2],
                        button3X, 133 + (buttonCHeight >> 1),
                        0);
            }

            GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[0][1],
                    button4X, button4Y, 0);

            if (Main.GameScreenTouched(
                    button4X,
                    button4Y,
                    button4X + button4Width,
                    button4Y + button4Height, false, true))
            {

                GfxManager.DrawSprite(GfxManager.TOUCH_BUTTONS[1][3],
                        button4X, button4Y,
                        0);
            }
        }
    }

	// ======================================================================
	// RENDERING — draw the complete battle scene
	// ======================================================================

	/**
	 * Top-level render: clips to the screen bounds, draws the background, the tile layers in
	 * depth order with the shadows, the static and mobile obstacles, the aiming path and all objects.
	 */
	private static void render(Graphics gc) {

		// The visible bounds grow by one tile on each side, so a tile partly on screen is not
		// culled at the screen edge.
		cullLeft = -ms_iDrawTile_width;

		cullRight = 176 + ms_iDrawTile_width;

		gc.setClip(0, 0, 176, 206);

		cullTop = -ms_iDrawTile_height;
		cullBottom = 206 + ms_iDrawTile_height;

		gc.saveClip();

		paintBackground(gc);

		if (Object.ms_iData[ms_iObjBall][7] < 0)
			Object.DrawObject(ms_iObjBall, gc, Object.ms_iData[ms_iObjBall][7]);

		for (int h = 0; h < layerCount; h++) {
			if (boardLayers[h] == null)
				continue;

			tileDrawY = ms_iDrawScenario_yPos;
			drawCol = 0;
			drawRow = 0;
			diagStartCol = 0;
			diagStartRow = 0;

			// walk the layer's tiles diagonal by diagonal
			while (drawCol < boardLayers[h][0].length && drawRow < boardLayers[h].length) {

				if (boardLayers[h][drawRow][drawCol] != 0
					&& (tileDrawX = ms_iDrawScenario_xPos - (drawRow - drawCol) * halfWidth) > cullLeft && tileDrawX < cullRight
					&& tileDrawY > cullTop && tileDrawY < cullBottom + ms_iDrawTile_height) {
					GfxManager.DrawTile(gc, boardLayers[h][drawRow][drawCol] - 1, tileDrawX, tileDrawY);
				}

				drawCol++;

				if (--drawRow >= 0 && drawCol <= boardLayers[h][0].length - 1)
					continue;

				drawCol = diagStartCol;

				if ((drawRow = diagStartRow + 1) > boardLayers[h].length - 1) {
					drawCol = diagStartCol + 1;
					drawRow = diagStartRow;
				}

				diagStartCol = drawCol;
				diagStartRow = drawRow;
				tileDrawY = ms_iDrawScenario_yPos + (drawRow + drawCol) * tileStepY;
			}

			gc.restoreClip();

			if (h == layerCount - 1 || layerLevels[h + 1] > layerLevels[h]) {
				if (layerLevels[h] == Object.ms_iData[ms_iObjBall][7]) {
					gc.setColor(colorTable[ms_iStageField][ms_iLevel]);

					int x = Object.GetDrawX(ms_iObjBall);
					int y;

					if (shotType == 2)
						y = ms_iDrawScenario_yPos + ((Object.ms_iData[ms_iObjBall][1] + Object.ms_iData[ms_iObjBall][0])
							* (ms_iDrawTile_width >> 2) >> 9);
					else
						y = Object.GetDrawY(ms_iObjBall);

					if (Main.ms_iState < 110) {
						// The shadow is popupRiseStep wide and half as tall; with popupRiseStep 16 that is
						// 16x8 centred 4 pixels above the object's y.
						gc.fillRoundRect(x - (ms_iDrawBallSize >> 1), y - (ms_iDrawBallSize >> 2), ms_iDrawBallSize, ms_iDrawBallSize >> 1);
					}

					if (Object.ms_bFarHole || Main.ms_iState == 112) {

						if (Main.ms_iState < 112 && ModeWorld.ms_iPlayer == 1) {
							int y2 = Object.GetDrawY(aimMarker) - ms_iDrawBallSize + (ms_iDrawTile_height >> 2);
							gc.fillRoundRect(
								Object.GetDrawX(aimMarker) - ((ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 1),
								y2, (ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 2,
								(ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 1);
						}

						gc.fillRoundRect(
							Object.GetDrawX(ms_iObjPlayer) - ((ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 1),
							Object.GetDrawY(ms_iObjPlayer) - (ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize),
							(ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 2,
							(ModeWorld.ms_iPlayer == 1 ? ms_iDrawBallSize >> 1 : ms_iDrawBallSize) << 1);
					}

					gc.setAlpha(255);
				}
			}
		}

		if (staticObstacleTiles[ms_iStageField] != null && staticObstacleCount > 0 && ms_iStageField == 1) {

			int h = 0;

			while (h < staticObstacles.length) {
				// An idle static obstacle blinks between its first two frames; the first shows on 2 of
				// every 6 ticks.
				if (staticObstacles[h][4] == 0) {
					Object.SetImage(staticObstacles[h][3],
						Main.ms_iFrame % 6 > 3 ? GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0][0]
							: GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0][1],
						Main.ms_iFrame % 6 > 3 ? GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][1][0]
							: GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][1][1]);
				} else if (Main.ms_iFrame % 3 == 2) {

					if (ms_iActiveSO != -1) {
						int fired = ms_iActiveSO;
						Object.SetImage(staticObstacles[fired][3],
							GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0][1 + staticObstacles[fired][5]],
							GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][1][1 + staticObstacles[fired][5]]);

						if (staticObstacles[fired][5] < GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0].length - 2) {
							staticObstacles[fired][5]++;
							if (staticObstacles[fired][5] == GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0].length >> 1) {
							}
						} else {
							ms_iActiveSO = -1;
							staticObstacles[fired][5] = 0;
							staticObstacles[fired][4] = 0;

							rollDistance = 60;
							Object.SetObjectPos(ms_iObjBall, shotOriginX, shotOriginY, shotOriginZ);
							Object.ms_iData[ms_iObjBall][7] = Object.ms_iData[ms_iObjBall][2] >> 9;
							Main.RequestStateChange(103);
						}
					} else {
						// Centres the camera on the player while a shot is pending; 88 and 103 are
						// half the screen width and height.
						ms_iDrawScenario_xPos = 88 + Object.GetRelativeDrawX(ms_iObjBall);
						ms_iDrawScenario_yPos = 103 - Object.GetRelativeDrawY(ms_iObjBall);
					}
				}

				h++;
			}
		}

		if (clearCodes[ms_iStageField] != -1 && hasMobileTiles) {

			if (!mobileReturning) {
				if (++mobileOffset > 30)
					mobileReturning = true;
			} else if (--mobileOffset < -30)
				mobileReturning = false;

			ms_bOrientation_MO = mobileOffset <= 0;

			if (ms_iMobileObjectsPath != null) {

				int frame = 0;

				if (ms_iStageField == 2)
					frame = (Main.ms_iFrame % 6) > 3 ? 1 : 0;
				else if (ms_iStageField == 3 || ms_iStageField == 4) {
					if (Main.ms_iFrame % 9 >= 6) {
						frame = 2;
					} else if (Main.ms_iFrame % 9 < 6 && Main.ms_iFrame % 9 >= 3) {
						frame = 1;
					} else {
						frame = 0;
					}
				}

				int seg = 0;
				while (seg < ms_iMobileObjectsOrientation.length) {
					if (ms_iMobileObjectsPath[seg][0][5] == 0) {
						switch (ms_iStageField) {
							case 2:
								if (ms_iMobileObjectsOrientation[seg] == 0) {

									Object.SetImage(trailIndices[seg],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 2],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 2]);

								} else {

									Object.SetImage(trailIndices[seg],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame
											+ 2] : GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame
											+ 2] : GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]);

								}
								break;
							case 3:
							case 4:
								if (ms_iMobileObjectsOrientation[seg] == 0) {

									Object.SetImage(trailIndices[seg],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 3],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 3]);

								} else {
									Object.SetImage(trailIndices[seg],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame
											+ 3] : GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame],
										ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame
											+ 3] : GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]);

								}
								break;
						}

					} else {

						switch (ms_iStageField) {

							case 2:
								if (ms_iMobileObjectsOrientation[seg] == 1) {

									Object.SetImage(trailIndices[seg],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 2],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 2]);

								} else {

									Object.SetImage(trailIndices[seg],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 2]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 2]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]);

								}
								break;
							case 3:
							case 4:
								if (ms_iMobileObjectsOrientation[seg] == 1) {

									Object.SetImage(trailIndices[seg],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 3],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 3]);

								} else {

									Object.SetImage(trailIndices[seg],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame + 3]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][frame],
										!ms_bOrientation_MO ? GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame + 3]
											: GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][frame]);

								}
								break;
						}
					}
					if (ms_iMobileObjectsPath[seg][0][5] == 0)
						Object.MoveObject(trailIndices[seg], ms_iMobileObjectsOrientation[seg] == 0 ? mobileOffset : -mobileOffset, 0, 0);
					else
						Object.MoveObject(trailIndices[seg], 0, ms_iMobileObjectsOrientation[seg] == 0 ? mobileOffset : -mobileOffset, 0);

					seg++;
				}
			}
		}

		if (Main.ms_iState == 103) {

			int wx = Object.ToDrawX(Object.ms_iData[ms_iObjBall][0], Object.ms_iData[ms_iObjBall][1]) - 88
				- (fixedX >> 9);
			int wy = Object.ToDrawY(Object.ms_iData[ms_iObjBall][0], Object.ms_iData[ms_iObjBall][1],
				Object.ms_iData[ms_iObjBall][2]) - 103 - (fixedY >> 9);

			gc.setColor(0xffff0000);
			int strokeStyle = (Main.ms_iFrame % 10) < 5 ? 0 : 1;

			gc.setStrokeStyle(strokeStyle);

			for (int h = 0; h < pathPointCount - 1; h++) {
				int x1 = Object.ToDrawX(pathPoints[h][0], pathPoints[h][1]);
				int y1 = Object.ToDrawY(pathPoints[h][0], pathPoints[h][1], pathPoints[h][2]);

				int x2 = Object.ToDrawX(pathPoints[h + 1][0], pathPoints[h + 1][1]);
				int y2 = Object.ToDrawY(pathPoints[h + 1][0], pathPoints[h + 1][1], pathPoints[h + 1][2]);

				y2 = y2 + wy;
				x2 = x2 + wx;
				y1 = y1 + wy;
				x1 = x1 + wx;

				gc.drawLine(x1, y1, x2, y2);
			}
		}

		Object.DrawObjects(gc, Object.LV_DRAWALWAYS);

		gc.setClip(0, 0, 176, 206);
		gc.saveClip();
	}

	// ======================================================================
	// STAGE SETUP (one-time initialization per stage)
	// ======================================================================

	/**
	 * Drops the static obstacles whose grid position is zero from the end of the table and spawns a
	 * sprite for each remaining one.
	 */
	private static void spawnStaticObstacles() {
		int count = 0;

		if (ms_iStageField == 1) {
			for (int i = 0; i < staticObstacles.length; i++) {
				// Counts static obstacles with both grid coordinates nonzero. The first count rows are the
				// ones kept, so unused rows must come last.
				if (staticObstacles[i][0] != 0 && staticObstacles[i][1] != 0)
					count++;
			}

			int[][] kept = new int[count][6];
			System.arraycopy(staticObstacles, 0, kept, 0, count);
			staticObstacles = new int[count][6];
			System.arraycopy(kept, 0, staticObstacles, 0, kept.length);

			for (int i = 0; i < count; i++) {
				staticObstacles[i][3] = Object.InsertObject(GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][0][0],
					GfxManager.OBSTACLE_STATIC_SPR[ms_iStageField][1][0], staticObstacles[i][0] << 9, staticObstacles[i][1] << 9, 0, 6, 0);
				Object.ms_iData[staticObstacles[i][3]][7] = staticObstacles[i][2];
			}
		}
	}

	/**
	 * Groups the given mobile path tiles into runs of adjacent tiles along each tile's direction,
	 * then spawns one sprite per run.
	 */
	private static void buildMobileObjectPaths(short[][] data) {
		// Each tile row is x, y, spawn x, spawn y, height, direction. The table holds at most
		// one run per tile, of at most 6 tiles.
		short[][][] tmpData = new short[mobileTileCount][6][6];
		int re = 0;
		int run = 0;

		for (int h = 0; h < mobileTileCount; h++) {

			// Height -1 marks a tile already placed in a run, which joins no other. This overwrites
			// the caller's array.
			if (data[h][4] == -1)
				continue;

			final short z = data[h][5];

			System.arraycopy(data[h], 0, tmpData[re][0], 0, data[h].length);

			data[h][4] = -1;

			for (int ad = h + 1; ad < mobileTileCount; ad++) {

				int p = 1 - z;

				if (data[ad][4] != -1 && data[h][p] == data[ad][p]) {

					if (Math.abs(data[ad][z] - data[h][z]) == run + 1) {
						run += 1;
						System.arraycopy(data[ad], 0, tmpData[re][run], 0, data[ad].length);
						data[ad][4] = -1;
					}
				}
			}

			run = 0;
			re++;
		}

		ms_iMobileObjectsPath = new short[re][6][6];

		for (int i = 0; i < re; i++) {

			System.arraycopy(tmpData[i], 0, ms_iMobileObjectsPath[i], 0, ms_iMobileObjectsPath[i].length);
		}

		ms_iMobileObjectsOrientation = new int[re];

		for (int h = 0; h < re; h++) {

			int max = 0;

			for (int ad = 0; ad < ms_iMobileObjectsPath[h].length; ad++) {

				for (int p = 0; p < layerCount; p++) {

					if (p < boardLayers.length && boardLayers[p] != null) {

						if (ms_iMobileObjectsPath[h][ad][1] < boardLayers[p].length) {

							if (ms_iMobileObjectsPath[h][ad][0] < boardLayers[p][ms_iMobileObjectsPath[h][ad][1]].length) {

								if (boardLayers[p][ms_iMobileObjectsPath[h][ad][1]][ms_iMobileObjectsPath[h][ad][0]] == clearCodes[ms_iStageField]
									|| boardLayers[p][ms_iMobileObjectsPath[h][ad][1]][ms_iMobileObjectsPath[h][ad][0]] == clearCodes[ms_iStageField]
									- 128) {

									ms_iMobileObjectsOrientation[h] = ad == 0 ? 0 : 1;

									max = 1;

									break;
								}
							}
						}
					}
				}

				if (max == 1)
					break;
			}
		}

		// spawn one sprite per run

		trailIndices = new int[re];

		for (int h = 0; h < re; h++) {
			if (ms_iMobileObjectsOrientation[h] != 0) {
				for (int ad = 0; ad < ms_iMobileObjectsPath[h].length; ad++) {
					if (ad >= ms_iMobileObjectsPath[h].length - 1) {
						int sprX = ms_iMobileObjectsPath[h][0][5] == 0 ? 0 : ms_iMobileObjectsPath[h].length - 1;

						final int p = Object.InsertObject(GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][0],
							GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][0], ms_iMobileObjectsPath[h][ms_iMobileObjectsPath[h].length - 1][2] << 9,
							ms_iMobileObjectsPath[h][ms_iMobileObjectsPath[h].length - 1][3] << 9, ms_iMobileObjectsPath[h][sprX][4] << 9, 1,
							frameDelays[ms_iStageField]);

						trailIndices[h] = p;
						break;
					}
					if (ms_iMobileObjectsPath[h][ad + 1][0] == 0 && ms_iMobileObjectsPath[h][ad + 1][1] == 0) {

						int pz = ms_iMobileObjectsPath[h][ad][4] << 9;
						final int p = Object.InsertObject(GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][0],
							GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][0], ms_iMobileObjectsPath[h][ad][2] << 9,
							ms_iMobileObjectsPath[h][ad][3] << 9, pz, 1, frameDelays[ms_iStageField]);

						trailIndices[h] = p;
						break;
					}
				}
			} else {

				int sprX = (ms_iMobileObjectsPath[h][0][5] != 0 && ms_iStageField == 2) ? 2 : 0;

				final int p = Object.InsertObject(GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][0][sprX],
					GfxManager.OBSTACLE_MOBILE_SPR[ms_iStageField][1][sprX], ms_iMobileObjectsPath[h][0][2] << 9, ms_iMobileObjectsPath[h][0][3] << 9,
					ms_iMobileObjectsPath[h][0][4] << 9, 1, frameDelays[ms_iStageField]);

				trailIndices[h] = p;
			}
		}
	}

	/**
	 * Clears the danger tables and resets the stage to the first level of the selected world.
	 */
	public static void ResetTournament() {
		for (int i = 0; i < ModeWorld.ms_iTnmtScores[ms_iStageField - 1].length; i++) {
			for (int h = 0; h < ModeWorld.ms_iTnmtScores[ms_iStageField - 1][i].length; h++) {
				ModeWorld.ms_iTnmtScores[ms_iStageField - 1][i][h] = 0;
				levelCodes[ms_iStageField - 1][i][h] = 0;
			}
		}

		gradientStep = 0;
		bounceDelay = 0;
		ms_iStageField = ModeWorld.ms_iTnmtWorld + 1;
		ms_iLevel = 0;

		for (int i = 0; i < rowValues.length; i++) {
			rowValues[i] = -1;
		}
	}

	/**
	 * Fills each row of the danger table with random values around the level's spawn cap.
	 */
	public static void CreateTournamentScores() {
		for (int wid = 0; wid < ModeWorld.ms_iTnmtScores[ms_iStageField - 1].length - 1; wid++) {
			final int bg = Define.TNMT_RIVAL_BASE[ms_iStageField][wid] - ms_iStageField / 3;

			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][0] = 0;
			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][1] = (byte) (bg + Main.Random(-1, 3));
			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][2] = (byte) (bg + Main.Random(0, 4));
			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][3] = (byte) (bg + Main.Random(0, 5));
			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][4] = (byte) (bg + Main.Random(1, 4));
			ModeWorld.ms_iTnmtScores[ms_iStageField - 1][wid][5] = (byte) (bg + Main.Random(1, 6));
		}
	}

	/**
	 * Maps an angle in degrees to one of 8 sector indices.
	 */
	private static int sectorIndex(int angle) {
		if (angle > 293 && angle <= 338)
			return 0;
		else if (angle <= 338 && angle > 22) {
			if (angle > 22 && angle <= 68)
				return 2;
			else if (angle > 68 && angle <= 112)
				return 3;
			else if (angle > 112 && angle <= 158)
				return 4;
			else if (angle > 158 && angle <= 202)
				return 5;
			else if (angle > 202 && angle <= 248)
				return 6;
			else if (angle > 248 && angle <= 293)
				return 7;
		} else
			return 1;

		return 0;
	}

	/**
	 * Advances the eagle animation every second tick (15 a second) and requests state 109 when
	 * it ends.
	 */
	private static void advanceAnimation() {
		if ((Main.ms_iFrame % 2) == 0) {

			shotPhase = frameIndexA[aimStep] + playerSector * framesPerDirection;

			ms_Player.setFrame(shotPhase);

			if (ModeWorld.ms_iPlayer == 1)
				ms_PlayerSister.setFrame(shotPhase + 53);

			if (ms_iStatePlayer == 2 || ms_iStatePlayer == 1) {
				if (++aimStep >= framesPerDirection - 1 && Main.ms_iState != 109) {

					shotFired = false;
					Main.RequestStateChange(109);
					return;
				} else if (aimStep >= framesPerDirection) {
					ms_iStatePlayer = 0;
					aimStep = 0;
				}
			}
		}
	}

	/**
	 * Proportional dampening of tipCharId and tailLength. Returns true if animation is still
	 * in progress.
	 */
	private static boolean dampShake() {
		if (fixedX == 0 && fixedY == 0)
			return false;

		for (int i = 0; i <= 0; i++) {
			if (fixedX > 0)
				fixedX -= (fixedX >> 3) + 1;
			else if (fixedX < 0)
				fixedX -= (fixedX >> 3) - 1;

			if (fixedY > 0)
				fixedY -= (fixedY >> 3) + 1;
			else if (fixedY < 0)
				fixedY -= (fixedY >> 3) - 1;
		}

		ms_iDrawScenario_xPos = 88 + Object.GetRelativeDrawX(ms_iObjBall) + (fixedX >> 9) - offsetX;

		ms_iDrawScenario_yPos = 103 - (Object.GetRelativeDrawY(ms_iObjBall)) + (fixedY >> 9) - offsetY;

		if (Math.abs(fixedX) < 512 && Math.abs(fixedY) < 512) {
			fixedY = 0;
			fixedX = 0;

			return false;
		}

		return true;
	}


	private static void loadLayout(short[][] animSet)
	{
        	switch(Main.ms_iState)
		{
			case 113:
			{
				pauseOptionCount = 4;

				short[][] localSets = new short[pauseOptionCount][];
				short[] localMarkers = new short[pauseOptionCount];

				int index = 0;

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				localSets[index] = animSetA[index++];
				localMarkers[index-1] = frameMarkers[index-1];

				int spacing = 156 / animSetB.length;

				Menu.InitTextMenu(Main.ms_vText, localSets, localMarkers, (short)-1, (short)88, (short)103, 0, pauseOptionCount, 3, 0, 0, 154, spacing);
			}
			break;
			case 114:
			{
				pauseOptionCount = 3;

				++pauseOptionCount;

				if(Main.VIBRATION_SUPPORTED)
				{
					++pauseOptionCount;
				}

				short[][] localSets = new short[pauseOptionCount][];
				short[] localMarkers = new short[pauseOptionCount];

				int index = 0;

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				localSets[index] = animSetB[index++];
				localMarkers[index-1] = frameOffsets[index-1];

				if(Main.VIBRATION_SUPPORTED)
				{
					localSets[index] = animSetB[animSetB.length-2];
					localMarkers[index] = frameOffsets[frameOffsets.length-2];
					++index;
				}

				localSets[index] = animSetB[animSetB.length-1];
				localMarkers[index] = frameOffsets[frameOffsets.length-1];

				int spacing = 156 / (pauseOptionCount + 1);

				Menu.InitTextMenu(Main.ms_vText, localSets, localMarkers, (short)-1, (short)88, (short)103, 0, pauseOptionCount, 3, 0, 0, 154, spacing);

				Menu.SetSubOpcion(2, SndManager.ms_bSound ? 0 : 1);

				if(Main.VIBRATION_SUPPORTED)
				{
					Menu.SetSubOpcion(pauseOptionCount - 2, Main.ms_bVibration ? 0 : 1);
				}
			}
			break;
			case 116:
			{
				int length = animSet.length;

				menuItems = animSet;

				int spacing = 156 / (altGroups.length + 1);

				Menu.InitTextMenu(Main.ms_vText, menuItems, null, (short)-1, (short)88, (short)103, 0, length, 3, 0, 0, 154, spacing);

				Menu.ms_bAllowFireChange = true;
			}
			break;
			case 117:
			{
				int length = animSet.length;

				menuItems = animSet;

				byte stringIndex = FntManager.SplitString(Main.ms_vText, new short[] {165}, 132, 0);

				short yPos = (short)(88 + 15 * (stringIndex-1));

				int spacing = 156 / (altFrames.length + stringIndex);

				Menu.InitTextMenu(Main.ms_vText, menuItems, null, (short)165, (short)88, yPos, 0, length, 3, 0, 0, 154, spacing);

				Menu.ms_bAllowFireChange = true;
			}
			break;
		}
	}
	
	private static void greyscaleInactiveParts()
	{
		if(ModeWorld.ms_iShopItem[0] != 1 || ModeWorld.ms_iShopItem[1] != 1 || ModeWorld.ms_iShopItem[2] != 1 || ModeWorld.ms_iShopItem[3] != 1)
		{
			System.gc();
			
			int imgW = GfxManager.ms_Grafico[84].getWidth();
			int imgH = GfxManager.ms_Grafico[84].getHeight();
			int[] pixels = new int[imgW * imgH];
			
			GfxManager.ms_Grafico[84].getRGB(pixels, 0, imgW, 0, 0, imgW, imgH);
			
			for(int part = 0; part < 4; part++)
			{
				if(ModeWorld.ms_iShopItem[part] != 1)
				{
					int startX = GfxManager.SPRITE_DATA[part + 70][1];
					int width = GfxManager.SPRITE_DATA[part + 70][3];
					
					for(int x = startX; x < startX + width; x++)
					{
						for(int y = 0; y < imgH; y++)
						{
							int idx = x + y * imgW;
							if(pixels[idx] != 0)
							{
								int a = pixels[idx] >>> 24;
								int r = pixels[idx] >> 16 & 0xff;
								int g = pixels[idx] >> 8 & 0xff;
								int b = pixels[idx] & 0xff;
								int avg = (r + g + b) / 3;
								pixels[idx] = a << 24 | avg << 16 | avg << 8 | avg;
							}
						}
					}
				}
			}
			
			Image[] images = GfxManager.ms_Grafico;
			
			// Validate the pixel buffer before building the image from it
			if(imgW <= 0 || imgH <= 0)
			{
				throw new IllegalArgumentException();
			}
			if(imgW * imgH > pixels.length)
			{
				throw new ArrayIndexOutOfBoundsException();
			}
			
			images[84] = Image.createRGBImage(pixels, imgW, imgH, true);
			System.gc();
		}
	}


   private static void loadStage() {
      int x = 0;
      int y = 0;
      int level = 0;
      int i = 0;
      int column = 0;
      int moment = 0;
      boardLayers = new int[16][][];
      String path = "/stg" + ms_iStageField + "_" + ms_iLevel + ".dat";
      DataInputStream stream = new DataInputStream(MGCC.ms_vMain.getClass().getResourceAsStream(path));

      try {
         mapWidth = stream.readByte();
         mapHeight = stream.readByte();
         layerCount = stream.readByte();
         ms_iLevels = (byte)(stream.readByte() + 1);

         for(i = 0; i < layerCount; ++i) {
            layerLevels[i] = stream.readByte();
            stream.skipBytes(1);
            byte rows = stream.readByte();
            byte cols = stream.readByte();
            boardLayers[i] = new int[rows][cols];

            for(int row = 0; row < rows; ++row) {
               while(column < cols) {
                  byte value = stream.readByte();
                  // a value in -64..-1 repeats the following byte -value times
                  if (value < 0 && value > -65) {
                     byte runValue = stream.readByte();

                     for(int n = 0; n < -value; ++n) {
                        boardLayers[i][row][column] = runValue;
                        ++column;
                     }
                     continue;
                  }

                  boardLayers[i][row][column] = value;
                  ++column;
               }

               column = 0;
            }
         }

         moment = 1;
         tileFlags = new int[ms_iLevels][mapHeight][mapWidth];
         staticObstacles = new int[32][6];

         for(level = 0; level < ms_iLevels; ++level) {
            for(i = 0; i < layerCount; ++i) {
               if (layerLevels[i] == level && boardLayers[i] != null) {
                  for(y = 0; y < boardLayers[i].length; ++y) {
                     int mapY = y + level;
                     int prevY = y + level - 1;

                     for(x = 0; x < boardLayers[i][y].length; ++x) {
                        int mapX = x + level;
                        int prevX = x + level - 1;
                        if (boardLayers[i][y][x] == frameRow26[ms_iStageField]) {
                           tileFlags[level][mapY][mapX + 1] |= 0x4;
                        }

                        if (boardLayers[i][y][x] == bottomBitCodes[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x8;
                        }

                        if (boardLayers[i][y][x] == frameRow25[ms_iStageField]) {
                           tileFlags[level][mapY + 1][mapX] |= 0x1;
                        }

                        if (boardLayers[i][y][x] == frameRow24[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x2;
                        }

                        if (boardLayers[i][y][x] == frameRow29[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x5;
                        }

                        if (boardLayers[i][y][x] == frameRow30[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x6;
                        }

                        if (boardLayers[i][y][x] == cornerCodes[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0xa;
                        }

                        if (boardLayers[i][y][x] == bottomLeftCodes[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x9;
                        }

                        if (boardLayers[i][y][x] == frameRow32[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x80;
                        }

                        if (boardLayers[i][y][x] == frameRow33[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x20;
                        }

                        if (boardLayers[i][y][x] == frameRow18[ms_iStageField] && prevY >= 0 && prevX >= 0) {
                           // Only one of the four kinds is applied per tile.
                           tileFlags[level][prevY][prevX] |= 0x100;
                        } else if (boardLayers[i][y][x] == frameRow16[ms_iStageField] && prevY > 0) {
                           tileFlags[level][prevY - 1][prevX] |= 0x200;
                        } else if (boardLayers[i][y][x] == diagonalCodes[ms_iStageField] && prevX > 0 && prevY > 0) {
                           tileFlags[level][prevY - 1][prevX - 1] |= 0x400;
                        } else if (boardLayers[i][y][x] == downCodes[ms_iStageField] && prevY > 0) {
                           tileFlags[level][prevY - 1][prevX] |= 0x800;
                        }

                        if (boardLayers[i][y][x] == frameRow35[ms_iStageField]) {
                           if ((tileFlags[level][prevY][prevX + 1] & 0x200) != 0) {
                              tileFlags[level][prevY][prevX + 1] |= 0x2000;
                              tileFlags[level][prevY + 1][prevX + 1] |= 0x2000;
                           } else if ((tileFlags[level][prevY + 1][prevX] & 0x400) != 0) {
                              tileFlags[level][prevY + 1][prevX] |= 0x1000;
                              tileFlags[level][prevY + 1][prevX + 1] |= 0x1000;
                           } else {
                              tileFlags[level][mapY][mapX] |= 0x10;
                           }
                        }

                        if (boardLayers[i][y][x] == frameRow34[ms_iStageField]) {
                           if ((tileFlags[level][prevY][prevX] & 0x200) != 0) {
                              tileFlags[level][prevY][prevX] |= 0x1000;
                              tileFlags[level][prevY + 1][prevX] |= 0x1000;
                           } else if ((tileFlags[level][prevY][prevX] & 0x400) != 0) {
                              tileFlags[level][prevY][prevX] |= 0x2000;
                              tileFlags[level][prevY][prevX + 1] |= 0x2000;
                           } else {
                              tileFlags[level][mapY][mapX] |= 0x40;
                           }
                        }

                        if (boardLayers[i][y][x] == frameRow20[ms_iStageField]) {
                           if (prevY > 0) {
                              tileFlags[level][prevY][prevX + 1] |= 0x1000;
                              tileFlags[level][prevY - 1][prevX + 1] |= 0x1000;
                           }
                        } else if (boardLayers[i][y][x] == frameRow22[ms_iStageField]) {
                           if (prevY > 0) {
                              tileFlags[level][prevY - 1][prevX] |= 0x1000;
                              tileFlags[level][prevY - 1][prevX + 1] |= 0x1000;
                           }
                        } else if (boardLayers[i][y][x] == bottomSideCodes[ms_iStageField]) {
                           if (prevY > 0) {
                              tileFlags[level][prevY][prevX] |= 0x2000;
                              tileFlags[level][prevY - 1][prevX] |= 0x2000;
                           }
                        } else if (boardLayers[i][y][x] == frameRow23[ms_iStageField]) {
                           tileFlags[level][prevY][prevX] |= 0x2000;
                           tileFlags[level][prevY][prevX + 1] |= 0x2000;
                        }

                        if (boardLayers[i][y][x] == cornerTableWest[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x4000;
                        } else if (boardLayers[i][y][x] == cornerTableSouth[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x8000;
                        } else if (boardLayers[i][y][x] == cornerTableEast[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x10000;
                        } else if (boardLayers[i][y][x] == cornerTableNorth[ms_iStageField]) {
                           tileFlags[level][mapY][mapX] |= 0x20000;
                        } else if (boardLayers[i][y][x] != frameRowKeyJ[ms_iStageField] && boardLayers[i][y][x] != frameRowKeyJ[ms_iStageField] - 128) {
                           if (boardLayers[i][y][x] == frameRowKeyK[ms_iStageField] && mapY > 0 && mapX > 0 && mapY < tileFlags[level].length
                                 && mapX < tileFlags[level][mapY].length) {
                              tileFlags[level][mapY][mapX] |= 0x100000;
                           }
                        } else {
                           // mobile path tile: layer column, layer row, map x, map y, level, variant
                           mobilePathTiles[mobileTileCount][0] = (short)x;
                           mobilePathTiles[mobileTileCount][1] = (short)y;
                           mobilePathTiles[mobileTileCount][2] = (short)mapX;
                           mobilePathTiles[mobileTileCount][3] = (short)mapY;
                           mobilePathTiles[mobileTileCount][4] = (short)level;
                           mobilePathTiles[mobileTileCount][5] = (short)(boardLayers[i][y][x] == frameRowKeyJ[ms_iStageField] ? 0 : 1);
                           hasMobileTiles = true;
                           ++mobileTileCount;
                        }

                        if (allowedTypes[ms_iStageField] != null) {
                           for(int n = 0; n < allowedTypes[ms_iStageField].length; ++n) {
                              if (boardLayers[i][y][x] == allowedTypes[ms_iStageField][n]) {
                                 tileFlags[level][mapY][mapX] |= 0x40000;
                              }
                           }
                        }

                        if (staticObstacleTiles[ms_iStageField] != null) {
                           int n = 0;
                           while(n < staticObstacleTiles[ms_iStageField].length) {
                              if (boardLayers[i][y][x] != staticObstacleTiles[ms_iStageField][n] && boardLayers[i][y][x] != staticObstacleTiles[ms_iStageField][n] - 128) {
                                 ++n;
                                 continue;
                              }

                              staticObstacles[staticObstacleCount][0] = x;
                              staticObstacles[staticObstacleCount][1] = y;
                              staticObstacles[staticObstacleCount][2] = level;
                              staticObstacles[staticObstacleCount][3] = 0;
                              staticObstacles[staticObstacleCount][4] = 0;
                              staticObstacles[staticObstacleCount][5] = 0;
                              ++staticObstacleCount;
                              tileFlags[level][mapY][mapX] |= 0x80000;
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }

         moment = 2;
         if (staticObstacleTiles[ms_iStageField] != null && staticObstacleCount > 0) {
            spawnStaticObstacles();
         }

         buildMobileObjectPaths(mobilePathTiles);
         if (clearCodes[ms_iStageField] != -1) {
            for(i = 0; i < mobileTileCount; ++i) {
               for(int layer = 0; layer < boardLayers.length; ++layer) {
                  if (ms_iStageField == 3 || ms_iStageField == 4) {
                     if (boardLayers[layer] != null && mobilePathTiles[i][1] + 1 < boardLayers[layer].length
                           && mobilePathTiles[i][0] + 1 < boardLayers[layer][mobilePathTiles[i][1] + 1].length && (boardLayers[layer][mobilePathTiles[i][1] + 1][mobilePathTiles[i][0]
                           + 1] == clearCodes[ms_iStageField] || boardLayers[layer][mobilePathTiles[i][1] + 1][mobilePathTiles[i][0] + 1] == clearCodes[ms_iStageField] - 128)) {
                        boardLayers[layer][mobilePathTiles[i][1] + 1][mobilePathTiles[i][0] + 1] = 0;
                     }
                  } else if (boardLayers[layer] != null && mobilePathTiles[i][1] < boardLayers[layer].length
                        && mobilePathTiles[i][0] < boardLayers[layer][mobilePathTiles[i][1]].length && (boardLayers[layer][mobilePathTiles[i][1]][mobilePathTiles[i][0]]
                        == clearCodes[ms_iStageField] || boardLayers[layer][mobilePathTiles[i][1]][mobilePathTiles[i][0]] == clearCodes[ms_iStageField] - 128)) {
                     boardLayers[layer][mobilePathTiles[i][1]][mobilePathTiles[i][0]] = 0;
                  }
               }
            }
         }

         moment = 3;

         for(y = 0; y < mapHeight; ++y) {
            for(x = 0; x < mapWidth; ++x) {
               for(level = 0; level < ms_iLevels; ++level) {
                  int empty = 1;

                  for(i = 0; i < layerCount; ++i) {
                     if (layerLevels[i] == level && tileFlags[level] != null && x - level >= 0 && y - level >= 0
                           && y - level < boardLayers[i].length && x - level < boardLayers[i][y - level].length) {
                        if (Define.OVERLAY_TILES[ms_iStageField] != null) {
                           for(int n = 0; n < Define.OVERLAY_TILES[ms_iStageField].length; ++n) {
                              if (boardLayers[i][y - level][x - level] == Define.OVERLAY_TILES[ms_iStageField][n]) {
                                 tileFlags[level][y][x] |= 0x400000;
                                 break;
                              }
                           }
                        }

                        int blocking = boardLayers[i][y - level][x - level] > Define.TALL_TILE_MIN[ms_iStageField] ? 1 : 0;
                        if (blocking != 0 && Define.TALL_TILE_EXCEPT[ms_iStageField] != null) {
                           for(int n = 0; n < Define.TALL_TILE_EXCEPT[ms_iStageField].length; ++n) {
                              if (boardLayers[i][y - level][x - level] == Define.TALL_TILE_EXCEPT[ms_iStageField][n]) {
                                 blocking = 0;
                              }
                           }
                        }

                        if (x - level + 1 >= 0 && y - level + 1 >= 0 && y - level + 1 < boardLayers[i].length
                              && x - level + 1 < boardLayers[i][y - level + 1].length) {
                           if (boardLayers[i][y - level + 1][x - level + 1] > 0
                                 && boardLayers[i][y - level + 1][x - level + 1] < Define.LOW_TILE_LIMIT[ms_iStageField]) {
                              blocking = 1;
                           }

                           if (blocking != 0 && Define.LOW_TILE_EXCEPT[ms_iStageField] != null) {
                              for(int n = 0; n < Define.LOW_TILE_EXCEPT[ms_iStageField].length; ++n) {
                                 if (boardLayers[i][y - level + 1][x - level + 1] == Define.LOW_TILE_EXCEPT[ms_iStageField][n]) {
                                    blocking = 0;
                                 }
                              }
                           }
                        }

                        int nearLedge = 0;
                        if (blocking == 0 && y > 0 && x > 0 && (nearLedge = (tileFlags[level][y][x] & 0x400) == 0
                              && (tileFlags[level][y][x] & 0x800) == 0 && (tileFlags[level][y][x] & 0x100) == 0
                              && (tileFlags[level][y][x] & 0x200) == 0 && (tileFlags[level][y][x] & 0x2000) == 0
                              && (tileFlags[level][y][x] & 0x1000) == 0 ? 0 : 1) == 0
                              && y + 1 < boardLayers[i].length - level && x + 1 < boardLayers[i][y].length - level) {
                           nearLedge = (tileFlags[level][y][x - 1] & 0x400) == 0 && (tileFlags[level][y][x + 1] & 0x800) == 0
                                 && (tileFlags[level][y + 1][x] & 0x100) == 0
                                 && (tileFlags[level][y - 1][x] & 0x200) == 0 ? 0 : 1;
                        }

                        if (blocking != 0 && nearLedge == 0) {
                           tileFlags[level][y][x] |= 0x800000;
                        }

                        if (nearLedge != 0 || blocking != 0) {
                           empty = 0;
                           break;
                        }
                     }
                  }

                  if (empty != 0) {
                     tileFlags[level][y][x] = 0x200000;
                  }
               }
            }
         }

         moment = 4;
         sceneCells = new Point[ms_iLevels][8][][];

         for(i = 0; i < tileFlags.length; ++i) {
            int[] counts = new int[8];
            Point[][][] segments = new Point[8][20][2];

            for(int dir = 0; dir < segments.length; ++dir) {
               for(int n = 0; n < segments[dir].length; ++n) {
                  for(level = 0; level < segments[dir][n].length; ++level) {
                     segments[dir][n][level] = new Point(0, 0);
                  }
               }
            }

            for(y = 0; y < tileFlags[i].length; ++y) {
               for(x = 0; x < tileFlags[i][y].length; ++x) {
                  // horizontal walls
                  int hDir = -1;
                  int hShift = 1;
                  if ((tileFlags[i][y][x] & 0x1) != 0) {
                     hDir = 0;
                  } else if ((tileFlags[i][y][x] & 0x2) != 0) {
                     hDir = 1;
                     hShift = 0;
                  }

                  if (hDir != -1) {
                     tileFlags[i][y][x] ^= 1 << hDir;
                     segments[hDir][counts[hDir]][0].x = x - 1 << 9;
                     segments[hDir][counts[hDir]][0].y = y - hShift << 9;
                     int end;
                     for(end = x + 1; end < mapWidth && (tileFlags[i][y][end] & 1 << hDir) != 0; ++end) {
                        tileFlags[i][y][end] ^= 1 << hDir;
                     }

                     segments[hDir][counts[hDir]][1].x = end - 1 << 9;
                     segments[hDir][counts[hDir]][1].y = y - hShift << 9;
                     ++counts[hDir];
                     // Stepping x back and going on makes the scan read the same cell again, so a
                     // cell holding several wall bits yields one segment per bit. Each bit is cleared
                     // as it is used, which is what lets the scan move on.
                     --x;
                     continue;
                  }

                  // vertical walls
                  int vDir = -1;
                  int vShift = 1;
                  if ((tileFlags[i][y][x] & 0x8) != 0) {
                     vDir = 3;
                     vShift = 0;
                  } else if ((tileFlags[i][y][x] & 0x4) != 0) {
                     vDir = 2;
                  }

                  if (vDir != -1) {
                     tileFlags[i][y][x] ^= 1 << vDir;
                     segments[vDir][counts[vDir]][0].x = x - vShift << 9;
                     segments[vDir][counts[vDir]][0].y = y - 1 << 9;
                     int end;
                     for(end = y + 1; end < mapHeight && (tileFlags[i][end][x] & 1 << vDir) != 0; ++end) {
                        tileFlags[i][end][x] ^= 1 << vDir;
                     }

                     segments[vDir][counts[vDir]][1].x = x - vShift << 9;
                     segments[vDir][counts[vDir]][1].y = end - 1 << 9;
                     ++counts[vDir];
                     --x;
                     continue;
                  }

                  // diagonal walls
                  int dDir = -1;
                  int dStep = -1;
                  int dShift = 1;
                  if ((tileFlags[i][y][x] & 0x80) != 0) {
                     dDir = 7;
                     dStep = 1;
                  } else if ((tileFlags[i][y][x] & 0x10) != 0) {
                     dDir = 4;
                     dShift = 0;
                  } else if ((tileFlags[i][y][x] & 0x40) != 0) {
                     dDir = 6;
                     dShift = 0;
                  } else if ((tileFlags[i][y][x] & 0x20) != 0) {
                     dDir = 5;
                     dStep = 1;
                  }

                  if (dDir != -1) {
                     tileFlags[i][y][x] ^= 1 << dDir;
                     segments[dDir][counts[dDir]][0].x = x - dShift << 9;
                     segments[dDir][counts[dDir]][0].y = y - 1 << 9;
                     int endX = x + dStep;
                     int endY = y + 1;
                     for(; endX > 0 && endX < mapWidth && endY > 0 && endY < mapHeight
                           && (tileFlags[i][endY][endX] & 1 << dDir) != 0; endX += dStep, endY++) {
                        tileFlags[i][endY][endX] ^= 1 << dDir;
                     }

                     segments[dDir][counts[dDir]][1].x = endX - dShift << 9;
                     segments[dDir][counts[dDir]][1].y = endY - 1 << 9;
                     ++counts[dDir];
                     --x;
                     continue;
                  }

                  // ledge edges running vertically
                  int lDir = -1;
                  int lShiftX = 1;
                  int lShiftY = 1;
                  if ((tileFlags[i][y][x] & 0x200) != 0 && (tileFlags[i][y][x] & 0x2000) != 0) {
                     tileFlags[i][y][x] ^= 0x2000;
                     lDir = 2;
                     lShiftY = 0;
                  } else if ((tileFlags[i][y][x] & 0x200) != 0 && (tileFlags[i][y][x] & 0x1000) != 0) {
                     tileFlags[i][y][x] ^= 0x1000;
                     lDir = 3;
                     lShiftY = 0;
                     lShiftX = 0;
                  } else if ((tileFlags[i][y][x] & 0x100) != 0 && (tileFlags[i][y][x] & 0x2000) != 0) {
                     tileFlags[i][y][x] ^= 0x2000;
                     lDir = 3;
                     lShiftX = 0;
                     lShiftY = -1;
                  } else if ((tileFlags[i][y][x] & 0x100) != 0 && (tileFlags[i][y][x] & 0x1000) != 0) {
                     tileFlags[i][y][x] ^= 0x1000;
                     lDir = 2;
                     lShiftY = -1;
                  }

                  if (lDir != -1) {
                     segments[lDir][counts[lDir]][0].x = x - lShiftX << 9;
                     segments[lDir][counts[lDir]][0].y = y - 1 + lShiftY << 9;
                     segments[lDir][counts[lDir]][1].x = x - lShiftX << 9;
                     segments[lDir][counts[lDir]][1].y = y + 1 + lShiftY << 9;
                     ++counts[lDir];
                     --x;
                     continue;
                  }

                  // ledge edges running horizontally
                  int rDir = -1;
                  int rShiftY = 1;
                  int rShiftX = 1;
                  if ((tileFlags[i][y][x] & 0x400) != 0 && (tileFlags[i][y][x] & 0x2000) != 0) {
                     tileFlags[i][y][x] ^= 0x2000;
                     rDir = 1;
                     rShiftX = 0;
                     rShiftY = 0;
                  } else if ((tileFlags[i][y][x] & 0x400) != 0 && (tileFlags[i][y][x] & 0x1000) != 0) {
                     tileFlags[i][y][x] ^= 0x1000;
                     rShiftX = 0;
                     rDir = 0;
                  } else if ((tileFlags[i][y][x] & 0x800) != 0 && (tileFlags[i][y][x] & 0x2000) != 0) {
                     tileFlags[i][y][x] ^= 0x2000;
                     rDir = 0;
                     rShiftX = -1;
                  } else if ((tileFlags[i][y][x] & 0x800) != 0 && (tileFlags[i][y][x] & 0x1000) != 0) {
                     tileFlags[i][y][x] ^= 0x1000;
                     rDir = 1;
                     rShiftY = 0;
                     rShiftX = -1;
                  }

                  if (rDir != -1) {
                     segments[rDir][counts[rDir]][0].x = x - 1 + rShiftX << 9;
                     segments[rDir][counts[rDir]][0].y = y - rShiftY << 9;
                     segments[rDir][counts[rDir]][1].x = x + 1 + rShiftX << 9;
                     segments[rDir][counts[rDir]][1].y = y - rShiftY << 9;
                     ++counts[rDir];
                     --x;
                  }
               }
            }

            for(int dir = 0; dir < 8; ++dir) {
               if (counts[dir] > 0) {
                  sceneCells[i][dir] = new Point[counts[dir]][];
                  System.arraycopy(segments[dir], 0, sceneCells[i][dir], 0, counts[dir]);
               }
            }
         }

         moment = 5;
         bounds[0] = Integer.MAX_VALUE;
         bounds[2] = 0;
         bounds[3] = Integer.MAX_VALUE;
         bounds[1] = 0;

         for(int l = 0; l < layerCount; ++l) {
            if (boardLayers[l] != null) {
               for(y = 0; y < boardLayers[l].length; ++y) {
                  for(x = 0; x < boardLayers[l][y].length; ++x) {
                     if (boardLayers[l][y][x] != 0) {
                        int diff = x - y << 9;
                        int sum = x + y << 9;
                        if (sum < bounds[0]) {
                           bounds[0] = sum;
                        }

                        if (sum > bounds[2]) {
                           bounds[2] = sum;
                        }

                        if (diff < bounds[3]) {
                           bounds[3] = diff;
                        }

                        if (diff > bounds[1]) {
                           bounds[1] = diff;
                        }

                        tileDrawX = ms_iDrawScenario_xPos - (y - x << 9);
                        tileDrawY = ms_iDrawScenario_yPos + (y + x << 9);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         System.out.println("Bugazo; moment= " + moment + "; x=" + x + "; y=" + y + ";l=" + level + ";i=" + i);
      } finally {
         try {
            stream.close();
         } catch (Exception e2) {
         }
      }

      System.out.println("finished!!!");
   }

	// Directions 0-3 test along the axes, 4-7 along the diagonals.
	private static boolean overlapsOnAxis(Point from, Point to, Point lo, Point hi, int dir) {
		boolean crossesEAW;
		switch (dir) {
		case 0:
			if ((from.y < lo.y) || (to.y > hi.y)
			|| (((from.x < lo.x) || (from.x > hi.x)) && ((to.x < lo.x) || (to.x > hi.x)))) break;
			return true;
		case 1:
			if ((from.y > lo.y) || (to.y < hi.y)
			|| (((from.x < lo.x) || (from.x > hi.x)) && ((to.x < lo.x) || (to.x > hi.x)))) break;
			return true;
		case 2:
			if ((from.x < lo.x) || (to.x > hi.x)
			|| (((from.y < lo.y) || (from.y > hi.y)) && ((to.y < lo.y) || (to.y > hi.y)))) break;
			return true;
		case 3:
			if ((from.x > lo.x) || (to.x < hi.x)
			|| (((from.y < lo.y) || (from.y > hi.y)) && ((to.y < lo.y) || (to.y > hi.y)))) break;
			return true;
		case 4:
			if ((((to.x < hi.x) || (to.x > lo.x)) && ((from.x < hi.x) || (from.x > lo.x)))
			|| (((to.y < lo.y) || (to.y > hi.y)) && ((from.y < lo.y) || (from.y > hi.y)))) break;
			crossesEAW = (lo.x + lo.y + hi.x + hi.y >> 1) <= from.x + from.y;
			if (!crossesEAW) break;
			return (to.x + to.y < (lo.x + lo.y + hi.x + hi.y >> 1));
		case 5:
			if ((!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))
			|| (!((to.x >= lo.x) && (to.x <= hi.x)) && !((from.x >= lo.x) && (from.x <= hi.x))) || (from.x - lo.x < from.y - lo.y)
			|| (to.x - lo.x > to.y - lo.y)) break;
			return true;
		case 6:
			if ((((to.x > lo.x) || (to.x < hi.x)) && ((from.x > lo.x) || (from.x < hi.x)))
			|| (!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))) break;
			crossesEAW = (lo.x + lo.y + hi.x + hi.y >> 1) >= from.x + from.y;
			if (!crossesEAW) break;
			return (to.x + to.y > (lo.x + lo.y + hi.x + hi.y >> 1));
		case 7:
			if ((!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))
			|| (!((to.x >= lo.x) && (to.x <= hi.x)) && !((from.x >= lo.x) && (from.x <= hi.x))) || (from.x - lo.x > from.y - lo.y)
			|| (to.x - lo.x < to.y - lo.y)) break;
			return true;
		}
		return false;
	}

	// Alternates the corner between its paired entry every three frames.
	public static int[] nextCorner(int[] cornerPair) {
		int[] returned = cornerPair;
		if (cornerPair[0] == cornerTableNorth[ModeGame.ms_iStageField] - 1) {
			returned[0] = (Main.ms_iFrame % 6 < 3) ? cornerTableNorth[ModeGame.ms_iStageField] - 1
					: cornerTableEast[ModeGame.ms_iStageField] - 1;
			returned[1] = (returned[0] == cornerTableNorth[ModeGame.ms_iStageField] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableEast[ModeGame.ms_iStageField] - 1) {
			returned[0] = (Main.ms_iFrame % 6 < 3) ? cornerTableEast[ModeGame.ms_iStageField] - 1
					: cornerTableNorth[ModeGame.ms_iStageField] - 1;
			returned[1] = (returned[0] == cornerTableEast[ModeGame.ms_iStageField] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableSouth[ModeGame.ms_iStageField] - 1) {
			returned[0] = (Main.ms_iFrame % 6 < 3) ? cornerTableSouth[ModeGame.ms_iStageField] - 1
					: cornerTableWest[ModeGame.ms_iStageField] - 1;
			returned[1] = (returned[0] == cornerTableSouth[ModeGame.ms_iStageField] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableWest[ModeGame.ms_iStageField] - 1) {
			returned[0] = (Main.ms_iFrame % 6 < 3) ? cornerTableWest[ModeGame.ms_iStageField] - 1
					: cornerTableSouth[ModeGame.ms_iStageField] - 1;
			returned[1] = (returned[0] == cornerTableWest[ModeGame.ms_iStageField] - 1) ? 0 : 2;
		}
		return returned;
	}
}
