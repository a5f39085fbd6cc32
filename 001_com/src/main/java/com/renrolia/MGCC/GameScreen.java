package com.renrolia.MGCC;

import unnamed.SpritePlayer;

/**
 * All state is static, so only one round exists at a time. State 101 resets the round fields
 * before play.
 */
public final class GameScreen extends CourseData
{
    private static boolean hasFinished = false;
    public static int mode;
    public static SpritePlayer leftLayer;
    public static SpritePlayer rightLayer;
    private static final String assetPrefixA = new StringBuffer().append(CourseData.assetSets[0]).append("_").toString();
    private static final String assetPrefixB = new StringBuffer().append(CourseData.assetSets[1]).append("_").toString();
    /**
     * Rows follow CourseData.assetSets and columns follow Profile.character, so a character index
     * must stay within 0 to 3.
     */
    private static final String[][] characterPaths = {
        {
            new StringBuffer().append("/").append(GameScreen.assetPrefixA).append("woman.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixA).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixA).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixA).append("astronaut.anu").toString()
        }, {
            new StringBuffer().append("/").append(GameScreen.assetPrefixB).append("woman.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixB).append("sisters.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixB).append("barbarian.anu").toString(),
            new StringBuffer().append("/").append(GameScreen.assetPrefixB).append("astronaut.anu").toString()
        }
    };
    private static String[] labels = new String[1];
    private static int fixedX;
    private static int fixedY;
    private static int offsetX;
    private static int offsetY;
    private static String statusText = "";
    static int worldIndex;
    static int levelIndex;
    public static int animState;
    private static int shotPhase;
    private static int aimStep;
    private static int pointerX;
    private static int subMenuReturnState;
    private static int menuReturnState;
    private static final short[] frameOffsets = {
        -1, -1, 24, 20, -1
    };
    private static final short[] frameMarkers = {
        -1, -1, -1, -1
    };
    private static int viewX;
    private static int viewY;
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
    private static byte[] collectedFlags;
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
    private static short[][] menuItems;
    private static int rowCount;
    private static int maxTurnRate;
    private static int turnStep;
    private static int turnSpeed;
    private static int heading;
    private static int reverseHeading;
    private static int aimAngle;
    private static int aimSpeed;
    private static int targetHeading;
    private static int spinAngle;
    private static int spinSpeed;
    static int ballObject;
    static int holeObject;
    private static int aimMarker;
    private static int[][] colorTable;
    private static int bonusObject;
    static int[] holeFlags;
    static int totalHoles;
    private static int strokeCount;
    private static int scoreTotal;
    private static int roundScore;
    private static int bonusGold;
    private static long startTime;
    private static long elapsedMillis;
    private static int hintCount;
    private static int[][] checkpoints;
    private static int[] trailIndices;
    public static int cameraX;
    public static int cameraY;
    private static int markerWidth;
    private static int markerHeight;
    static int ballScreenX;
    static int ballScreenY;
    private static int touchX;
    private static int touchY;
    private static int[] bounds;
    private static int menuFrame;
    private static int animFrame;
    private static int surfaceType;
    private static boolean surfaceChanged;
    private static int surfaceTimer;
    private static short[][] bounceCounts;
    private static int[] colorPalette;
    public static int menuPage;
    private static int[][] cellStates;
    private static boolean[] effectActive;
    private static String[] effectTexts;
    private static final int[] effectDurations;
    private static final int cellSize;
    static int trickCount;
    static int trickTimer;
    public static int scoreDisplay;
    private static int shakeX;
    private static int shakeY;
    private static int ballSpeed;
    private static int ballDirection;
    private static int ballSpin;
    private static int ballHeight;
    private static int ballVelocityZ;
    private static int rollTimer;
    private static int stopTimer;
    private static int bounceTimer;
    static int playerIndex;
    private static int blinkCount;
    private static boolean blinkOn;
    static boolean soundOn;
    private static byte[] frameDelays;
    private static boolean animActive;
    private static int idleCounter;
    private static int bounceDelay;
    private static byte[][][] levelCodes;
    private static int[] rowValues;
    private static int halfWidth;
    private static int hudX;
    private static int jumpVelocity;
    private static int attackCount;
    private static int hitCount;
    private static int attackTimer;
    private static int bonusCount;
    private static int shotType;
    private static int shotResult;
    private static boolean ballMoving;
    private static boolean shotFired;
    private static int rollDistance;
    private static int rollSpeed;
    private static int aimX;
    private static int aimY;
    private static int aimZ;
    private static final byte[] frameIndexA;
    private static final byte[] bobTable;
    private static final byte[] frameIndexC;
    private static int framesPerDirection;
    private static int frameTimer;
    private static final byte[] frameIndexD;
    private static final byte[] frameIndexE;
    private static int idleFrame;
    private static int idleTimer;
    private static int[][] pathPoints;
    private static int shotPower;
    private static int shotOriginX;
    private static int shotOriginY;
    private static int shotOriginZ;
    private static boolean charging;
    private static final int panelShade;
    private static final int bottomLimit;
    private static final int cursorY;
    private static final int markerX;
    private static final int markerY;
    private static final int markerSize;
    private static int loadingStep;
    private static String headerText;
    private static int barFill;
    private static final int barOffset;
    private static final int barHeight;
    private static final int barWidth;
    private static int[] barColors;
    private static final int[] rowOffsets;
    private static int barValue;
    private static int sweepPhase;
    public static boolean dirty;
    private static boolean barVisible;
    private static int bonusTimer;
    private static boolean flashOn;
    private static boolean flashDone;
    private static final int[] flashColors;
    private static int gradientStep;
    private static final boolean hasSlotA;
    private static final boolean hasSlotB;
    private static final boolean hasSlotC;
    private static final boolean hasSlotD;
    private static final int buttonHeightA;
    private static final int buttonWidth;
    private static final int buttonGap;
    private static final int buttonHeight;
    private static final int button2X;
    private static final int button2Width;
    private static final int button3Width;
    private static final int button3X;
    private static final int button4Height;
    private static final int button4Width;
    private static final int button4X;
    private static final int button4Y;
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
    private static byte[] cornerTableWest;
    private static byte[] cornerTableSouth;
    private static byte[] cornerTableEast;
    public static byte[] cornerTableNorth;
    private static byte[] clearCodes;
    private static byte[] frameRowKeyJ;
    private static byte[] frameRowKeyK;
    private static byte[][] allowedTypes;
    private static byte[][] excludedTypes;
    private static byte[] layerFlags;
    private static int[][][] tileFlags;
    private static int[][][] boardLayers;
    public static short[][][] spriteCells;
    public static int[] scoreTable;
    private static short[][] bulletSlots;
    private static Point[][][][] sceneCells;
    private static byte currentCellType;
    private static byte previousCellType;
    private static byte cellFlags;
    public static byte courseType;
    private static int collisionCount;

    static
    {
        byte[] defaultFlags = {
            -1, -1, -1, -1, -1
        };
        rowCount = 6;
        maxTurnRate = 12;
        turnStep = 6;
        turnSpeed = 0;
        heading = 0;
        aimAngle = 0;
        aimSpeed = 0;
        targetHeading = 0;
        spinAngle = 0;
        spinSpeed = 0;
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
        hintCount = 0;
        checkpoints = new int[32][6];
        cameraX = 0;
        cameraY = 0;
        ballScreenX = 0;
        ballScreenY = 0;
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
        menuPage = 0;
        cellStates = new int[4][7];
        effectActive = new boolean[4];
        effectTexts = new String[4];
        effectDurations = new int[] {
            7, 30, 7
        };
        // This is integer division: 1536 / 7 = 219.
        cellSize = 1536 / effectDurations[0];
        trickCount = 0;
        trickTimer = 0;
        shakeX = 0;
        shakeY = 0;
        playerIndex = -1;
        blinkCount = 0;
        blinkOn = false;
        soundOn = false;
        frameDelays = new byte[] {
            0, 0, 1, 1, 1
        };
        animActive = false;
        bounceDelay = 0;
        levelCodes = new byte[4][9][6];
        rowValues = new int[] {
            -1, -1, -1, -1, -1, -1
        };
        halfWidth = 0;
        hudX = 0;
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
        pathPoints = new int[15][3];
        shotPower = 0;
        shotOriginX = 0;
        shotOriginY = 0;
        shotOriginZ = 0;
        charging = false;
        panelShade = Sprites.sizes[73][3];
        // The right edge is 176 minus the panel size minus a 5-pixel margin. A 32-pixel panel
        // gives 139, which also puts the marker at 141 with a size of 28.
        bottomLimit = 176 - panelShade - 5;
        cursorY = 13 - (panelShade >> 1);
        markerX = bottomLimit + (panelShade >> 4);
        markerY = cursorY + (panelShade >> 4);
        // Twice the sixteenth inset is removed, so the marker is inset on both sides.
        markerSize = panelShade - (panelShade >> 4 << 1);
        loadingStep = 26;
        // This is always 1, so barHeight is 15 and barWidth is 195 - 7 + 2 = 190.
        barOffset = Math.max(1, 0);
        barHeight = 13 + (barOffset << 1);
        barWidth = 195 - (barHeight >> 1) + (barOffset << 1);
        barColors = new int[] {
            -16602574, -13911253, -9775584, -6690281, -4852719, -3016180, -1246457, -460284, -135423,
            -140543, -148478, -812031, -1805566, -3922942, -4718079, -4718078
        };
        rowOffsets = new int[] {
            204, 281, 358, 435, 512
        };
        barValue = 0;
        sweepPhase = 0;
        flashColors = new int[] {
            -65536, -12303292
        };
        gradientStep = 0;
        // each optional button sprite is read only if the table holds that index
        hasSlotA = Sprites.sizes.length > 131 && Sprites.sizes[131] != null;
        hasSlotB = Sprites.sizes.length > 132 && Sprites.sizes[132] != null;
        hasSlotC = Sprites.sizes.length > 133 && Sprites.sizes[133] != null;
        hasSlotD = Sprites.sizes.length > 130 && Sprites.sizes[130] != null;
        buttonHeightA = hasSlotA ? (int) Sprites.sizes[131][3] : 0;
        buttonWidth = hasSlotA ? (int) Sprites.sizes[131][4] : 0;
        buttonGap = hasSlotB ? (int) Sprites.sizes[132][3] : 0;
        buttonHeight = hasSlotB ? (int) Sprites.sizes[132][4] : 0;
        // Without the slot A and slot B sprites their sizes are 0, so this falls back to 5.
        button2X = 5 + buttonHeightA + (buttonGap >> 1);
        button2Width = hasSlotC ? (int) Sprites.sizes[133][3] : 0;
        button3Width = hasSlotC ? (int) Sprites.sizes[133][4] : 0;
        button3X = 5 + buttonHeightA;
        button4Height = hasSlotD ? (int) Sprites.sizes[130][4] : 0;
        button4Width = hasSlotD ? (int) Sprites.sizes[130][3] : 0;
        // This is right-aligned with a 5-pixel margin on the 176-pixel width.
        button4X = 176 - button4Width - 5;
        // Integer division: a height of 30 gives 133 - 5 = 128.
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
        excludedTypes = new byte[][] {
            null, {
                20
            }, {
                20
            }, null, {
                10, 12, 16
            }
        };
        layerFlags = new byte[16];
        boardLayers = new int[16][][];
        bulletSlots = new short[30][6];
        collisionCount = 0;
    }

    /**
     * Runs the setup for a state code; codes without a case do nothing. Case 116 uses break
     * instead of return, which has the same effect because nothing follows the switch.
     */
    static void handleEvent(int state)
    {
        switch(state)
        {
        case 101:
            {
                // new course: reset the round and queue its sprites and sounds
                animActive = false;
                blinkCount = 0;
                hintCount = 0;
                blinkOn = false;
                surfaceType = -1;
                // The slots are replaced with a fresh zeroed array of the same 30 by 6 shape as
                // the static setup, so nothing carries over from the last course.
                bulletSlots = new short[30][6];
                // The hole-finish state measures elapsedMillis from this start time.
                startTime = System.currentTimeMillis();
                idleCounter = 0;
                Profile.flags[Profile.flagIndex] = 1;
                Sprites.unloadAll();
                Sprites.load(85);
                Sprites.load(84);
                Sprites.load(83);
                Sprites.load(1);
                Sprites.load(48);
                Sprites.load(2);
                Sprites.load(49);
                Sprites.load(71);
                if(worldIndex == 1)
                {
                    Sprites.load(86);
                    Sprites.load(87);
                    Sprites.load(94);
                    Sprites.load(95);
                } else
                if(worldIndex == 2)
                {
                    Sprites.load(88);
                    Sprites.load(89);
                } else
                if(worldIndex == 3)
                {
                    Sprites.load(90);
                    Sprites.load(91);
                } else
                if(worldIndex == 4)
                {
                    Sprites.load(92);
                    Sprites.load(93);
                }
                if(Game.touchScreen)
                {
                    Sprites.load(102);
                }
                for(int i = 0; i < tileSpriteCount; i++)
                {
                    // Each world's tile sprites start 8 indices apart. World 2, first tile, gives
                    // 3 + 16 + 0 = 19.
                    Sprites.load(3 + (worldIndex << 3) + i);
                }
                Sprites.load(81);
                Sprites.load(82);
                Sprites.load(73 + Profile.character);
                // All the loads above are followed by loadQueued, and both character layers are
                // built after it.
                Sprites.loadQueued(true);
                prepareHud();
                // labels has one entry, so only row 0 of characterPaths, the assetSets[0] set, is
                // copied here.
                for(int i = 0; i < labels.length; i++)
                {
                    labels[i] = characterPaths[i][Profile.character];
                }
                // Character 1 uses 2 for the last argument and also gets rightLayer. Case 102
                // dereferences rightLayer only for that character, so it relies on this state
                // having run with the same character.
                leftLayer = new SpritePlayer(0, new int[] {
                    73 + Profile.character, 77 + Profile.character
                }, labels, 88, 104, Profile.character == 1 ? 2 : 1);
                if(Profile.character == 1)
                {
                    for(int i = 0; i < labels.length; i++)
                    {
                        labels[i] = characterPaths[i][1];
                    }
                    rightLayer = new SpritePlayer(1, new int[] {
                        73 + Profile.character, 77 + Profile.character
                    }, labels, 88, 104, 2);
                }
                Sound.init();
                Sound.load((byte) 0);
                Sound.load((byte) 1);
                Sound.load((byte) 2);
                Sound.load((byte) 4);
                Sound.load((byte) 3);
                Sound.load((byte) 5);
                Sound.stop();
                // Music is stopped first so only the world's track, 4 + worldIndex, loops.
                Sound.play((byte) (4 + worldIndex), true, 250);
                ballScreenX = 0;
                ballScreenY = 0;
                trickCount = 0;
                trickTimer = 0;
                shakeX = 0;
                shakeY = 0;
                shotPower = 0;
                charging = false;
                strokeCount = 0;
                scoreTotal = 0;
                rollDistance = 0;
                Profile.moneyLabel = new StringBuffer().append(Profile.money).append(" ").append("$").toString();
                World.reset();
                buildCourse();
                resetRound();
                for(int i = 0; i < 4; i++)
                {
                    effectActive[i] = false;
                }
                headerText = new StringBuffer().append(GameCanvas.strings[28 + worldIndex]).append(" / ").append(GameCanvas.strings[101]).append(": ")
                        .append(levelIndex + 1).toString();
                // the shorter title is used when the full one does not fit beside the panel
                int titleWidth;
                // The 11 pixels of margin plus the text width must stay left of bottomLimit - 5,
                // the edge kept clear of the panel.
                if((titleWidth = 11 + TextRenderer.getWidth(0,
                        new StringBuffer().append(GameCanvas.strings[28 + worldIndex]).append(" / ").append(GameCanvas.strings[101]).append(": ")
                        .append(levelIndex + 1).toString())) > bottomLimit - 5)
                {
                    headerText = new StringBuffer().append(GameCanvas.strings[101]).append(": ").append(levelIndex + 1).toString();
                }
                // Setup moves straight on to state 102, which places the ball and sets the
                // heading.
                Game.setState(102);
                GameCanvas.needsRepaint = true;
                return;
            }

        case 102:
            heading = CourseData.holeData[worldIndex][levelIndex][3];
            placeBall();
            if(Profile.character == 1)
            {
                targetHeading = heading;
                // The marker sits half its width right of the ball, half its height up on screen
                // and 256 units higher in Z.
                aimMarker = World.add(-2, -2, World.getX(ballObject) + (markerWidth >> 1), World.getY(ballObject) - (markerHeight >> 1), World.getZ(ballObject) + 256, 5, 1);
                int direction = directionIndex(targetHeading);
                // frameIndexA maps aimStep 0 to 5 one to one. With aimStep 2, direction 3 and six
                // frames per direction, the animation is 53 + 2 + 18 = 73.
                rightLayer.setAnimation(53 + frameIndexA[aimStep] + direction * framesPerDirection);
            }
            animState = 0;
            animFrame = 208;
            loadingStep = 26;
            return;

        case 103:
            placeBall();
            aimStep = 0;
            bonusCount = 0;
            return;

        case 104:
            Game.clearKeys();
            // This assumes heading is in 0 to 359. For example 270 gives 90, but a negative
            // heading would give a negative result under Java's %.
            reverseHeading = (heading + 180) % 360;
            return;

        case 105:
            Game.clearKeys();
            return;

        case 106:
            sweepPhase = 0;
            barValue = 0;
            charging = false;
            return;

        case 109:
            // the shot is taken once: throw up particles and count the stroke
            if(!shotFired)
            {
                rollDistance = 0;
                // The multiplication comes before the integer division, so a full bar of 64 gives
                // a spread of 6 and an empty bar gives 1.
                int spread = 1 + 5 * barValue / 64;
                for(int i = 0; i < 3; i++)
                {
                    int speed = Game.random(spread);
                    // i << 6 spaces the three throws 64 steps apart. The +512 before % 512 keeps
                    // the jitter non-negative, so -16 becomes 496. For i = 2 the sum can exceed
                    // 511, which is why the sine lookups below take % 512 again.
                    int angle = (i << 6) + (Game.randomRange(-16, 16) + 512) % 512;
                    int dx = speed * Sprites.sine[angle % 512] >> 16;
                    // The 127 offset is about a quarter of the 512-step table, so dy reads the
                    // phase-shifted component of the same angle as dx.
                    int dy = speed * Sprites.sine[(angle + 127) % 512] >> 16;
                    World.spawnParticle(World.getX(ballObject), World.getY(ballObject), World.getZ(ballObject), dx, dy, (byte) 10, Game.random(8));
                    // Each random throw is mirrored, so six particles leave the ball in opposite
                    // pairs.
                    World.spawnParticle(World.getX(ballObject), World.getY(ballObject), World.getZ(ballObject), -dx, -dy, (byte) 10, Game.random(8));
                }
                // The bar value becomes an 8-bit fixed-point power, so 40 becomes 10240.
                shotPower = barValue << 8;
                // Only a value in the ball's data slot 2 that is a whole multiple of 512 selects
                // type 1. Surface 3 overrides this with type 4 and zero roll speed.
                shotType = World.data[ballObject][2] % 512 == 0 ? 1 : 3;
                if(surfaceType == 3)
                {
                    rollSpeed = 0;
                    shotType = 4;
                }
                strokeCount++;
                Profile.totalShots++;
                dirty = true;
                // These are chained with else. totalShots grows by one per shot, so each distinct
                // goal fires at most once, on the exact shot that reaches it.
                if(Profile.totalShots == Achievements.shotGoals[0])
                {
                    Game.unlockAchievement(0);
                } else
                if(Profile.totalShots == Achievements.shotGoals[1])
                {
                    Game.unlockAchievement(1);
                } else
                if(Profile.totalShots == Achievements.shotGoals[2])
                {
                    Game.unlockAchievement(2);
                }
                shotOriginX = World.getX(ballObject);
                shotOriginY = World.getY(ballObject);
                shotOriginZ = World.getZ(ballObject);
                Game.vibrate(50);
                spawnEffect(World.getTileX(holeObject), World.getTileY(holeObject), 1, -1);
                shotFired = true;
                return;
            }
            break;

        case 112:
            {
                // hole finished: achievements, label against par and points
                if(++Profile.holesCompleted == Achievements.holeGoals[0])
                {
                    Game.unlockAchievement(3);
                }
                if(Profile.holesCompleted == Achievements.holeGoals[1])
                {
                    Game.unlockAchievement(4);
                }
                if(Profile.holesCompleted == Achievements.holeGoals[2])
                {
                    Game.unlockAchievement(5);
                }
                if(strokeCount == 1)
                {
                    Game.unlockAchievement(6);
                }
                aimStep = 0;
                shotPhase = 0;
                // Projected coordinates are measured from (88, 104), with projected Y pointing up
                // and screen Y pointing down.
                offsetX = ballScreenX - (88 + World.getProjectedX(holeObject));
                offsetY = ballScreenY - (104 - World.getProjectedY(holeObject));
                // The ball-to-hole screen offset is kept in 9-bit fixed point, so an offset of 10
                // pixels is stored as 5120.
                fixedX = offsetX << 9;
                fixedY = offsetY << 9;
                ballScreenX = 88 + World.getProjectedX(ballObject);
                ballScreenY = 104 - World.getProjectedY(ballObject);
                int parDiff;
                // parDiff is strokes minus par. Below -3 the number is appended after text 65 and
                // keeps its own minus sign; above 2 a plus sign is added. From -3 to 2 it picks a
                // fixed label: for example par 4 in 3 strokes gives -1, which counts in
                // resultCounts[3] and shows texts[66].
                if((parDiff = strokeCount - CourseData.par[worldIndex][levelIndex]) < -3)
                {
                    statusText = new StringBuffer().append(Game.texts[65]).append(parDiff).toString();
                } else
                if(parDiff > 2)
                {
                    statusText = new StringBuffer().append(Game.texts[65]).append("+").append(parDiff).toString();
                } else
                {
                    // 2 - parDiff runs from 0 to 5 here, so resultCounts needs at least six
                    // entries and texts 63 to 68 must exist.
                    Profile.resultCounts[2 - parDiff]++;
                    statusText = Game.texts[65 - parDiff];
                }
                if(bonusCount > 0)
                {
                    spawnEffect(World.getTileX(bonusObject), World.getTileY(bonusObject), 5 * bonusCount, -1);
                }
                elapsedMillis = System.currentTimeMillis() - startTime;
                if(worldIndex == 0)
                {
                    // World 0 pays 40 per par stroke and other worlds pay 25.
                    roundScore = par[worldIndex][levelIndex] * 40;
                } else
                {
                    roundScore = par[worldIndex][levelIndex] * 25;
                }
                // Each stroke over par costs 15 points and each stroke under par adds 15, floored
                // at zero. Par 3 in 5 strokes outside world 0 gives 75 - 30 = 45; in world 0, par
                // 3 in 2 strokes gives 120 + 15 = 135.
                if((roundScore -= parDiff * 15) < 0)
                {
                    roundScore = 0;
                }
                Game.vibrate(50);
                Sound.stop();
                Sound.play((byte) 2, false, 0);
                return;
            }

        case 113:
            Profile.refresh();
            openMenu(animSetA);
            menuFrame = 78;
            // The return state is recorded only from states up to 114, so opening this menu from a
            // later menu state keeps the earlier return target.
            if(Game.lastState <= 114)
            {
                menuReturnState = Game.lastState;
            }
            prepareHud();
            return;

        case 114:
            openMenu(animSetB);
            // Entering from 113 keeps the previous return state, so stepping from the first menu
            // into this one does not overwrite the gameplay state to return to.
            if(Game.lastState < 114 && Game.lastState != 113)
            {
                subMenuReturnState = Game.lastState;
            }
            menuFrame = 78;
            return;

        case 115:
            menuFrame = 78;
            menuPage = 0;
            return;

        case 116:
            openMenu(altGroups);
            menuFrame = 78;
            break;

        case 117:
            openMenu(altFrames);
            menuFrame = 78;
            return;

        default:
            break;
        }
    }

    private static void clearSkips()
    {
        // Only slots marked 1 clear the matching profile flag, so Profile.flags must be at least
        // as long as collectedFlags.
        for(int i = 0; i < collectedFlags.length; i++)
        {
            if(collectedFlags[i] == 1)
            {
                Profile.flags[i] = 0;
            }
        }
    }
}
