package com.renrolia.MGCC;

import unnamed.SpritePlayer;

public final class GameScreen extends CourseData {

    private static boolean hasFinished = false;
    public static int mode;
    public static SpritePlayer leftLayer;
    public static SpritePlayer rightLayer;

    private static int fixedX;
    private static int fixedY;

    private static int offsetX;
    private static int offsetY;

    static int worldIndex;
    static int levelIndex;

    public static int animState;

    private static int drawOffset;

    private static int animFrame;

    private static int itemCount;
    private static int cancelState;
    private static int backState;

    private static final short[] frameOffsets
            = {-1, -1, 0x18, 0x14, -1};
    private static int delayCounter;
    private static int delayPhase;
    private static byte[] collectedFlags;

    private static short[][]
            altGroups
            = {{0x49}, {0x31}};
    private static int maxTurnRate;
    private static int tileSpan;

    private static int pathCounter;
    private static int heading;
    private static int targetHeading;
    private static int bulletCount;
    private static int displayHeading;
    private static int bobX;
    private static int bobY;
    static int playerIndex;
    static int frameCount;

    private static int objectId;
    static int iconIndex;

    private static int currentScore;
    private static int pendingBonus;
    private static int bonusGold;
    private static long startTime;
    private static int[] colorTable2;
    public static int cellSize2;
    public static int hudY;
    private static int dirX;
    private static int dirY;
    static int screenX2;
    static int screenY2;

    private static int clipX;
    private static int clipY;
    private static int[] bounds;
    private static int menuTop;
    private static int menuOffset;
    private static int activeTeam;
    private static boolean paused;
    private static int cursorIndex;
    private static int[] colorPalette;
    public static int menuPage;
    private static boolean[] effectActive;
    static int animIndex;
    static boolean soundOn;
    private static byte[] frameDelays;
    private static int bossPhase;
    private static byte[][][] levelCodes;
    private static int[] rowValues;
    private static int hudX;
    private static int halfWidth;
    private static int hitCount;
    private static int actionCode;
    private static boolean musicOn;
    private static boolean dragActive;
    private static final byte[] frameIndexA;
    private static final byte[] bobTable;
    private static final byte[] frameIndexC;
    private static int bannerFrame;
    private static int frameBase;
    private static final byte[] frameIndexD;
    private static final byte[] frameIndexE;
    private static int angleStep;
    private static boolean endless;
    private static final int[] rowOffsets;
    private static int barValue;
    private static int sweepPhase;
    private static int gradientStep;
    private static final int buttonHeightA;
    private static final int buttonWidth;
    private static final int buttonGap;
    private static final int buttonHeight;
    private static final int button2X;
    private static final int button2Width;
    private static final int button3X;
    private static final int button4Height;
    private static final int button4Width;
    private static final int button4X;
    private static final int button4Y;
    public static byte[] cornerTableNorth;
    private static int[][][] tileFlags;

    // Per-frame update of the current game state.
    static void updateState() {
        // The clock and animations step at the start of every frame, whatever the state.
        Clock.advance();
        ScreenController.updateAnimations();

        switch (GameCanvas.currentState) {
            case 0x66:
                // menuOffset sets both the sway amplitude and its phase in the 512-step sine
                // table; 208 gives index 256. The two shifts scale the table product down by 2^17.
                int sinIndex = (menuOffset << 8) / 0xd0 % 0x200;
                int swing = menuOffset * Assets.sinTable[sinIndex % 512] >> 16 >> 1;
                screenX2 = 0x58 + ObjectPool.getSpanX(playerIndex) + swing;
                screenY2 = 0x68 - ObjectPool.getSpanY(playerIndex) + menuOffset;
                if (menuOffset == 0) {
                    GameCanvas.requestState(0x67);
                }

                // Each frame removes an eighth plus one, so menuOffset shrinks to exactly 0
                // without going negative; 40 becomes 34. Once it is 0, the check above moves on to
                // 0x67.
                for (int pass = 0; pass <= 0; pass++) {
                    if (menuOffset > 0) {
                        menuOffset
                                -= (menuOffset >> 3) + 1;
                    }
                }
                break;

            case 0x67:
                if (GameCanvas.takeInputFlag((byte) 5, true)
                        || GameCanvas.softKeyPressed(0)) {
                    GameCanvas.requestState(0x69);
                }

                if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(0x72);
                }

                // The action fires on release, not on press. Holding the button only sets
                // hasFinished; the first frame without it requests 0x6a and clears the flag.
                if (GameCanvas.takeInputFlag((byte) 4, true)
                        || GameCanvas.takeInputFlag((byte) 15, true)
                        || GameCanvas.tapInRect(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) {
                    hasFinished = true;
                } else if (hasFinished) {
                    angleStep = 0;
                    GameCanvas.requestState(0x6a);
                    hasFinished = false;
                }

                if (GameCanvas.takeInputFlag((byte) 3, false)
                        || GameCanvas.takeInputFlag((byte) 16, false)
                        || GameCanvas.tapInRect(button2X, 133 + (buttonHeight >> 1), button2X + (buttonGap >> 1) + buttonGap, 133 + (buttonHeight << 1), false, true)) {
                    // The turn rate ramps up by one every tileSpan frames until maxTurnRate. It
                    // drops back to 0 once no turn input is held, and tileSpan must not be 0.
                    if (pathCounter < maxTurnRate && GameCanvas.frameTick % tileSpan == 0) {
                        pathCounter++;
                    }
                    heading = (heading + 360 + pathCounter) % 360;
                    updatePlayerPath();
                } else if (GameCanvas.takeInputFlag((byte) 2, false)
                        || GameCanvas.takeInputFlag((byte) 14, false)
                        || GameCanvas.tapInRect(0, 133 + (buttonWidth >> 1), 5 + (buttonHeightA >> 1) + buttonHeightA, 133 + (buttonWidth << 1), false, true)) {
                    if (pathCounter < maxTurnRate && GameCanvas.frameTick % tileSpan == 0) {
                        pathCounter++;
                    }

                    // Adding 360 before the modulo keeps the result non-negative while pathCounter
                    // is at most 360. For example, heading 2 turned by 5 gives 357.
                    heading = (0x168 + heading - pathCounter) % 360;
                    updatePlayerPath();
                } else if (GameCanvas.takeInputFlag((byte) 0, true)
                        || GameCanvas.takeInputFlag((byte) 12, true)
                        || GameCanvas.takeInputFlag((byte) 1, true)
                        || GameCanvas.takeInputFlag((byte) 18, true)
                        || GameCanvas.tapInRect(button3X - (button2Width >> 1), 120, button3X + (button2Width << 1), 133 + (buttonWidth >> 1), true, false)) {
                    GameCanvas.requestState(0x68);
                } else {
                    pathCounter = 0;
                }

                dampShake();

            // No break above: state 0x67 falls through into this case, so the bar decay and
            // updateEffects run for it too. The heading easing below is guarded so it runs only in
            // 0x68.
            case 0x68:
                if (barValue > 0) {
                    barValue -= (barValue >> 1) + 1;
                }

                if (GameCanvas.currentState == 0x68) {
                    // Each frame closes a quarter of the gap plus one, which never overshoots:
                    // from 10 towards 30 it goes 16, 20, 23, 25, 27, 28, 29, 30. It moves
                    // numerically within 0..359, not across the 0/360 wrap.
                    if (heading != targetHeading) {
                        if (heading < targetHeading) {
                            heading += (targetHeading - heading >> 2) + 1;
                        } else {
                            heading -= (heading - targetHeading >> 2) + 1;
                        }
                        heading = (0x168 + heading) % 360;
                        updatePlayerPath();
                    } else {
                        GameCanvas.requestState(0x67);
                    }
                }

                updateEffects();
                break;

            case 0x69:
                if (GameCanvas.takeInputFlag((byte) 5, true)
                        || GameCanvas.softKeyPressed(0)) {
                    // Leaving the pan view recentres it: the clip offsets go back to 0 and the
                    // screen point goes back onto the player.
                    GameCanvas.resetInput();
                    GameCanvas.requestState(0x67);
                    clipX
                            = 0;
                    clipY
                            = 0;
                    screenX2 = 0x58 + ObjectPool.getSpanX(playerIndex);
                    screenY2 = 0x68 - ObjectPool.getSpanY(playerIndex);
                }
                // These products are fixed point with 9 fraction bits; 1024 * 88 >> 9 = 176.
                // Panning stops at these limits, moving 2 clip units a frame sideways and 3
                // vertically.
                int limitY = bounds[2] * halfWidth >> 9;
                int limitLeft = bounds[3] * hudX >> 9;
                int limitRight = bounds[1] * hudX >> 9;
                if (GameCanvas.takeInputFlag((byte) 3, false)
                        || GameCanvas.takeInputFlag((byte) 16, false)
                        || GameCanvas.tapInRect(132, 52, 176, 156, false, true)) {
                    if (screenX2 > limitLeft) {
                        clipX
                                -= 2;
                        screenX2 = 0x58 + ObjectPool.getSpanX(playerIndex) + (clipX << Assets.fixedShift);
                    }

                }
                if (GameCanvas.takeInputFlag((byte) 2, false)
                        || GameCanvas.takeInputFlag((byte) 14, false)
                        || GameCanvas.tapInRect(0, 52, 44, 156, false, true)) {
                    if (clipX < limitRight - limitLeft) {
                        clipX
                                += 2;
                        screenX2 = 0x58 + ObjectPool.getSpanX(playerIndex) + (clipX << Assets.fixedShift);
                    }

                }
                if (GameCanvas.takeInputFlag((byte) 0, false)
                        || GameCanvas.takeInputFlag((byte) 12, false)
                        || GameCanvas.tapInRect(44, 0, 132, 52, false, true)) {
                    if (clipY < limitY) {
                        clipY
                                += 3;
                        screenY2 = 0x68 - ObjectPool.getSpanY(playerIndex) + (clipY << Assets.fixedShift);
                    }
                }

                if (GameCanvas.takeInputFlag((byte) 1, false)
                        || GameCanvas.takeInputFlag((byte) 18, false)
                        || GameCanvas.tapInRect(44, 156, 132, 208, false, true)) {
                    if (screenY2 > -limitY) {
                        clipY
                                -= 3;
                        screenY2 = 0x68 - ObjectPool.getSpanY(playerIndex) + (clipY << Assets.fixedShift);
                    }
                }

                break;

            case 0x6a:
                int base
                        = rowOffsets[Clock.speedLevel];
                int step
                        = 0;
                // Higher speed levels divide the phase more, or not at all at level 4, so the step
                // grows more slowly. For example, level 1 with sweepPhase 3200 adds base + 200.
                // Any other speedLevel leaves step at 0.
                switch (Clock.speedLevel) {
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

                if (!endless) {
                    // sweepPhase climbs by a step that grows with the phase itself. It turns to
                    // fall before the next step would reach 16384, so the top stays below 16384
                    // and barValue below 64. Falling ends at 0 or below, and endless marks the
                    // falling half.
                    if ((sweepPhase += step) + step >= 16384) {
                        endless = true;
                    }
                } else if ((sweepPhase -= activeTeam == 0 ? step >> 1 : step) <= 0) {
                    endless = false;
                }

                barValue = sweepPhase >> 8;
                if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(0x67);
                }

                updateEffects();
                // This is the second call this frame, since the top of updateState already made
                // both calls. In this state the clock and animations therefore step twice per
                // frame.
                Clock.advance();
                ScreenController.updateAnimations();
                break;

            case 0x6b:
                advanceAnimation();
                updateEffects();
                break;

            case 0x6d:
                if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(0x72);
                }

                if (activeTeam == 1) {
                    if (GameCanvas.takeInputFlag((byte) 0, true)
                            || GameCanvas.takeInputFlag((byte) 12, true)
                            || GameCanvas.tapInRect(button3X - (button2Width >> 1), 120, button3X + (button2Width << 1), 133 + (buttonWidth >> 1), false, true)) {
                        dragActive = false;
                        GameCanvas.requestState(0x6d);
                    }

                    if (GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.tapInRect(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) {
                        barValue = 0;
                        angleStep = 0;
                        GameCanvas.requestState(0x67);
                        actionCode = 0;
                        // This break leaves the whole switch, so updateKart, advanceAnimation and
                        // updateEffects are skipped on that frame.
                        break;
                    }
                }
                updateKart();
                advanceAnimation();

                // This runs once angleStep has run out, with no hits, actionCode not 3 and musicOn
                // false. The tile lookup uses the player's tile plus one on each axis, and bit
                // 0x400000 of its flags triggers placeCamera.
                if (angleStep <= 0 && hitCount == 0 && actionCode != 3 && !musicOn) {
                    int col = ObjectPool.getTileX(playerIndex) + 1;
                    int row = ObjectPool.getTileY(playerIndex) + 1;
                    int layer = ObjectPool.slots[playerIndex][7];

                    if ((tileFlags[layer][row][col] & 0x400000) != 0) {
                        placeCamera();
                    }

                    actionCode = 0;
                    GameCanvas.requestState(0x67);
                    // Teams -1 and 1 are left as they are. Any other active team is marked
                    // collected once and then deselected.
                    if (activeTeam != -1 && activeTeam != 1) {
                        if (collectedFlags[activeTeam] == 0) {
                            collectedFlags[activeTeam] = 1;
                        }
                        activeTeam = -1;
                    }
                }

                updateEffects();
                break;

            case 0x6e:
                // This fires only on frame 30 of the state, so the move happens once. iconIndex is
                // 1-based here.
                if (GameCanvas.frameCount == 30) {
                    ObjectPool.setBounds(playerIndex, CourseData.objectSprites[worldIndex][levelIndex][iconIndex - 1][0], CourseData.objectSprites[worldIndex][levelIndex][iconIndex - 1][1], CourseData.objectSprites[worldIndex][levelIndex][iconIndex - 1][2]);

                    // Slot 7 holds the layer, taken from the third coordinate shifted down by 9,
                    // and it indexes tileFlags later.
                    ObjectPool.slots[playerIndex][7] = CourseData.objectSprites[worldIndex][levelIndex][iconIndex - 1][2] >> 9;
                    // The shift binds looser than the subtraction, so the whole screen difference
                    // is shifted by 9.
                    fixedX
                            = ObjectPool.getScreenX(playerIndex) - ObjectPool.getScreenX(frameCount) << 9;

                    fixedY
                            = ObjectPool.getScreenY(playerIndex) - ObjectPool.getScreenY(frameCount) << 9;

                    offsetX = offsetY = 0;
                    GameCanvas.requestState(0x67);
                }

                updateEffects();
                dampShake();
                break;

            case 0x70:
                if (GameCanvas.frameCount > 30 && !dampShake()) {
                    boolean drew = false;

                    // frameBase counts down one frame per tick. Only when it reaches 0 does
                    // animState become 3 and the looping part and confirm input start.
                    if (frameBase > 0) {
                        frameBase--;
                        drawOffset = frameIndexA[animFrame] + frameBase * bannerFrame;
                        leftLayer.selectFrame(drawOffset);

                        if (Clock.phase == 1) {
                            // rightLayer frames sit 53 after the matching leftLayer frame; the end
                            // of updateState uses the same offset.
                            rightLayer.selectFrame(drawOffset + 53);
                        }

                        drew = true;
                    } else {
                        animState = 3;
                    }

                    boolean done = false;
                    if (!drew) {
                        // frameIndexE gives the frames per animation step for the phase and must
                        // not be 0. At frameIndexD the animation restarts, except in phase 3,
                        // where it holds its last frame.
                        byte delay = frameIndexE[Clock.phase];

                        if (GameCanvas.frameTick % delay == 0) {
                            drawOffset = frameIndexC[Clock.phase] << 3;
                            leftLayer.selectFrame(drawOffset + animFrame);
                            animFrame++;
                        }

                        if (animFrame == frameIndexD[Clock.phase]) {
                            animFrame = Clock.phase == 3
                                    ? (animFrame = frameIndexD[Clock.phase] - 1) : 0;
                        }

                        if (GameCanvas.takeInputFlag((byte) 4, true)
                                || GameCanvas.takeInputFlag((byte) 15, true)
                                || GameCanvas.takeInputFlag((byte) 5, true)
                                || GameCanvas.tapInRect(0, 0, 176, 208 - GameCanvas.softKeyHeight, true, false)
                                || GameCanvas.softKeyPressed(0)) {
                            done = true;
                        }
                    }

                    if (done) {
                        if (mode == 2) {
                            if (currentScore > Clock.limitScore) {
                                Clock.rankA = Clock.rankB = 6;
                                Clock.wins++;
                            } else {
                                Clock.rankA
                                        = Clock.rankB = 5;
                                // Only the exact counts 1 and 5 claim a slot, so each slot is
                                // claimed once as stepCount grows.
                                if (++Clock.stepCount == 1) {
                                    GameCanvas.claimSlot(9);
                                } else if (Clock.stepCount == 5) {
                                    GameCanvas.claimSlot(10);
                                }
                            }

                            clearSkips();
                            GameCanvas.requestState(0x33);
                        } else {
                            clearSkips();
                            GameCanvas.requestState(0x73);
                        }
                    }
                }

                updateEffects();
                break;

            case 0x71:
                if (GameCanvas.pointerEnabled) {
                    if (GameCanvas.tapInRect(11, 52, 165, 208 - GameCanvas.softKeyHeight, false, true)) {
                        // Four 41-pixel columns start at x 11, so x 100 gives (100 - 11) / 41 = 2.
                        // Touching only moves the cursor and sets paused. The team toggles on a
                        // later frame when the tap test fails, using the last pointer position,
                        // and only within the band around y 104.
                        if (cursorIndex != (GameCanvas.pointerX[0] - 11) / 41) {
                            cursorIndex = (GameCanvas.pointerX[0] - 11) / 41;
                            paused = true;
                            GameCanvas.frameCount = 0;
                        }
                    } else if (paused) {
                        if (GameCanvas.pointerX[0] > 11
                                && GameCanvas.pointerX[0] < 165
                                && GameCanvas.pointerY[0] > 104 - (Assets.sprites[84].getHeight() >> 1)
                                && GameCanvas.pointerY[0] < 104 + (Assets.sprites[84].getHeight() >> 1)) {
                            if (Clock.unlocked[cursorIndex] == 1) {
                                // Choosing the already active team deselects it to -1, and locked
                                // teams are ignored.
                                activeTeam = activeTeam != cursorIndex ? cursorIndex : -1;
                            }
                        }

                        paused = false;
                    }
                }

                if (GameCanvas.takeInputFlag((byte) 2, true)) {
                    // Adding 4 before the modulo keeps the index in 0..3 when moving left from 0.
                    cursorIndex = (4 + cursorIndex - 1) % 4;
                    GameCanvas.frameCount = 0;
                } else if (GameCanvas.takeInputFlag((byte) 3, true)) {
                    cursorIndex = (4 + cursorIndex + 1) % 4;
                    GameCanvas.frameCount = 0;
                } else if (GameCanvas.takeInputFlag((byte) 4, true)
                        || GameCanvas.takeInputFlag((byte) 15, true)
                        || GameCanvas.takeInputFlag((byte) 5, true)
                        || GameCanvas.softKeyPressed(0)) {
                    if (Clock.unlocked[cursorIndex] == 1) {
                        activeTeam = activeTeam != cursorIndex ? cursorIndex : -1;
                        GameCanvas.requestState(0x67);
                    }
                } else if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(backState);
                }
                break;

            case 0x72:
                if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(cancelState);
                } else {
                    Settings.update();

                    if (Settings.enabled) {
                        if (Settings.selected == 0) {
                            GameCanvas.requestState(cancelState);
                        } else if (Settings.selected == 1) {
                            GameCanvas.requestState(0x71);
                        } else if (Settings.selected == itemCount - 1) {
                            GameCanvas.requestState(0x75);
                        }

                        Settings.enabled = false;
                    } else if (Settings.optionChanged) {
                        if (Settings.selected == 2) {
                            // An option value of 0 means on, for sound and vibration alike.
                            // Vibration is read from the second-to-last item, since the last one
                            // opens 0x75.
                            SoundManager.enabled = Settings.optionIndex[2] == 0;
                            SoundManager.apply();
                            if (SoundManager.enabled) {
                                SoundManager.setOption((byte) (4 + worldIndex), true, 0);
                            }
                        } else if (GameCanvas.vibrateSupported) {
                            GameCanvas.vibrateEnabled = Settings.optionIndex[itemCount - 2] == 0;

                            if (GameCanvas.vibrateEnabled) {
                                GameCanvas.vibrate(150);
                            }
                        }
                    }
                }

                if (delayPhase == 0) {
                    // delayCounter ping-pongs between -1 and 30, which makes a 62-frame cycle.
                    if (delayCounter++ >= 29) {
                        delayPhase = 1;
                    }

                } else if (delayCounter-- <= 0) {
                    delayPhase = 0;
                }

                break;

            case 0x73:
                if (menuPage == 0) {
                    // The bonus is paid one point per frame after frame 90. A press before 90
                    // jumps to 90. A press during payout adds the rest at once and stops there, so
                    // another press is needed to move on.
                    if (pendingBonus > 0 && GameCanvas.frameCount > 90) {
                        pendingBonus--;
                        Clock.score++;
                    }

                    if (GameCanvas.takeInputFlag((byte) 5, true)
                            || GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.softKeyPressed(0)) {

                        if (GameCanvas.frameCount < 90) {
                            GameCanvas.frameCount = 90;
                        } else {
                            if (pendingBonus > 0) {
                                Clock.score += pendingBonus;
                                pendingBonus = 0;
                                break;
                            }

                            if (mode == 1) {
                                // The results page starts at step 0 for the first four levels and
                                // at step 4 after them. The arrows keep it within 0..4.
                                gradientStep = levelIndex < 4 ? 0 : 4;
                                // Scores are stored as bytes, and the reads below mask with 255,
                                // so values up to 255 survive the round trip. A row-8 total above
                                // 255 wraps.
                                Clock.records[worldIndex - 1][levelIndex][0] = (byte) currentScore;
                                int tmp = 0;

                                // Row 8 holds the running totals over the levels played so far
                                for (int col = 0; col < Clock.records[worldIndex - 1][8].length; col++) {
                                    for (int row = 0; row <= levelIndex; row++) {
                                        tmp += Clock.records[worldIndex - 1][row][col];
                                    }
                                    Clock.records[worldIndex - 1][8][col] = (byte) tmp;
                                    tmp = 0;
                                }

                                // Totals are sorted ascending, so the lowest total takes place 0.
                                int[] unsortedRecords = new int[Clock.records[worldIndex - 1][8].length];
                                int[] sortedRecords = new int[Clock.records[worldIndex - 1][8].length];
                                boolean occupied = false;
                                boolean finished = false;

                                for (int col = 0; col < unsortedRecords.length; col++) {
                                    unsortedRecords[col]
                                            = Clock.records[worldIndex - 1][8][col] & 255;

                                    sortedRecords[col]
                                            = Clock.records[worldIndex - 1][8][col] & 255;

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

                                System.arraycopy(sortedRecords, 0, unsortedRecords, 0, unsortedRecords.length);

                                for (int col = 0; col < rowValues.length; col++) {
                                    rowValues[col] = -1;
                                }

                                // Copy each sorted total's column, skipping columns already taken
                                for (int col = 0; col < unsortedRecords.length; col++) {
                                    // rowValues records which record column each place took, so
                                    // equal totals map to different columns. A value of -1 marks a
                                    // place not yet filled.
                                    for (int row = 0; row < Clock.records[worldIndex - 1].length; row++) {
                                        for (int k = 0; k < rowValues.length; k++) {
                                            if (rowValues[k] == row) {
                                                occupied = true;
                                            }
                                        }

                                        // The comparison is on byte values, matching how the
                                        // totals were stored.
                                        if ((byte) unsortedRecords[col] != Clock.records[worldIndex - 1][Clock.records[worldIndex - 1].length - 1][row] || occupied) {
                                            occupied = false;
                                            continue;
                                        }

                                        for (int k = 0; k <= levelIndex; k++) {
                                            levelCodes[worldIndex - 1][k][col] = Clock.records[worldIndex - 1][k][row];
                                        }

                                        rowValues[col]
                                                = row;
                                        levelCodes[worldIndex - 1][levelCodes[worldIndex - 1].length - 1][col] = (byte) sortedRecords[col];
                                        break;
                                    }
                                }

                                menuTop
                                        = 0x4e;
                                menuPage = 1;
                                break;
                            }

                            if (mode == 0) {
                                if (levelIndex < 7) {
                                    levelIndex++;
                                    GameCanvas.requestState(0x74);
                                } else {
                                    GameCanvas.requestState(0x33);
                                }
                            }
                        }
                    }
                }

                if (menuPage == 1) {
                    if (GameCanvas.takeInputFlag((byte) 2, true)
                            || GameCanvas.takeInputFlag((byte) 14, true)
                            || GameCanvas.tapInRect(0, 26, 22, 52, true, false)) {
                        if (gradientStep > 0) {
                            gradientStep--;
                        }
                    } else if (GameCanvas.takeInputFlag((byte) 3, true)
                            || GameCanvas.takeInputFlag((byte) 16, true)
                            || GameCanvas.tapInRect(154, 26, 176, 52, true, false)) {
                        if (gradientStep < 4) {
                            gradientStep++;
                        }
                    } else if (GameCanvas.takeInputFlag((byte) 5, true)
                            || GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.softKeyPressed(0)) {
                        Clock.resetFlag
                                = 0;
                        if (levelIndex < 7) {
                            levelIndex++;
                            menuPage = 0;
                            GameCanvas.requestState(0x74);
                            // Progress is saved as the next level index for this world.
                            Clock.saved[worldIndex - 1] = (byte) levelIndex;
                            SaveStore.write("MGCCPLY", 0);
                        } else {
                            bossPhase = 0;
                            // This counts the places before the one filled from column 0, which is
                            // column 0's rank among the ascending totals, with 0 best. Only ranks
                            // 0..2 pay a bonus.
                            for (int col = 0; col < rowValues.length && rowValues[col] != 0; col++) {
                                bossPhase++;
                            }
                            menuPage = 3;
                            if (bossPhase < 3) {
                                bonusGold = Clock.startScores[worldIndex - 1][bossPhase];
                            }

                            if (worldIndex == 3 && levelIndex == 7 && bossPhase == 0 && Clock.unlockedFlags[6]) {
                                Clock.unlockedFlags[6] = false;
                            }
                        }
                    }

                } else if (menuPage == 3) {
                    if (bossPhase < 3) {
                        if (bonusGold > 0 && GameCanvas.frameCount > 90) {
                            // The bonus moves into the score 25 per frame after frame 90, with a
                            // last part under 25 added in one go. A press pays the remainder
                            // immediately.
                            if (bonusGold < 25) {
                                Clock.score += bonusGold;
                                bonusGold = 0;
                            } else {
                                bonusGold -= 25;
                                Clock.score += 25;
                            }
                        }

                        if (GameCanvas.takeInputFlag((byte) 5, true)
                                || GameCanvas.takeInputFlag((byte) 4, true)
                                || GameCanvas.takeInputFlag((byte) 15, true)
                                || GameCanvas.softKeyPressed(0)) {
                            if (bonusGold > 0) {
                                Clock.score += bonusGold;
                                bonusGold
                                        = 0;
                            } else {
                                SaveStore.write("MGCCPLY", 0);
                                GameCanvas.requestState(0x33);
                                // bestRanks keeps the best result as 4 - rank, so rank 0 stores 4.
                                // An entry of -1 for the next world becomes 0.
                                if (4 - bossPhase > Clock.bestRanks[worldIndex - 1]) {
                                    Clock.bestRanks[worldIndex - 1] = (byte) (4 - bossPhase);
                                }

                                if (worldIndex < Clock.bestRanks.length && Clock.bestRanks[worldIndex] == -1) {
                                    Clock.bestRanks[worldIndex] = 0;
                                }

                                GameCanvas.claimSlot(11 + worldIndex - 1);
                                // The limits are tested from index 0 on, and only the first one
                                // met is claimed.
                                if (Clock.score >= ScreenController.scoreLimits[0]) {
                                    GameCanvas.claimSlot(15);
                                } else if (Clock.score >= ScreenController.scoreLimits[1]) {
                                    GameCanvas.claimSlot(16);
                                } else if (Clock.score >= ScreenController.scoreLimits[2]) {
                                    GameCanvas.claimSlot(17);
                                }
                            }
                        }
                    }

                    // On confirm this resets levelIndex to 0 and returns to 0x33. For rank 3 or
                    // worse it is the only way on from this page.
                    if (GameCanvas.takeInputFlag((byte) 5, true)
                            || GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.softKeyPressed(0)) {
                        levelIndex = 0;
                        GameCanvas.requestState(0x33);
                    }
                }

                break;

            case 0x74:
                Settings.update();

                if (Settings.enabled) {
                    if (Settings.selected == 0) {
                        GameCanvas.requestState(0x65);
                    } else if (Settings.selected == 1) {
                        GameCanvas.requestState(0x33);
                    }
                }

                break;

            case 0x75:
                boolean active = false;
                if (GameCanvas.takeInputFlag((byte) 6, true)
                        || GameCanvas.takeInputFlag((byte) 2, true)
                        || GameCanvas.takeInputFlag((byte) 14, true)
                        || GameCanvas.softKeyPressed(1)) {
                    GameCanvas.requestState(0x72);
                } else {
                    Settings.update();
                    if (Settings.enabled) {
                        active = true;
                    }
                }

                if (active) {
                    if (Settings.selected == 0) {
                        GameCanvas.requestState(0x72);
                    } else {
                        clearSkips();
                        activeTeam = -1;
                        if (mode == 2) {
                            // Quitting in mode 2 counts the same as beating limitScore at 0x70.
                            Clock.rankA
                                    = Clock.rankB = 6;
                            Clock.wins++;
                        }

                        SaveStore.write("MGCCPLY", 0);
                        GameCanvas.requestState(0x33);
                    }
                }
                break;
        }

        // Only in phase 1 and these aiming states does the objectId object bob and ease its
        // heading.
        if (Clock.phase
                == 1
                && (GameCanvas.currentState == 0x66
                || GameCanvas.currentState == 0x67
                || GameCanvas.currentState == 0x69
                || GameCanvas.currentState == 0x6a
                || GameCanvas.currentState == 0x68)) {
            // Two sine waves at different rates, 3 and 4 table steps per tick with the second
            // offset by 127 steps, drive bobX and bobY.
            bobX = 128 * Assets.sinTable[GameCanvas.frameTick * 3 % 512] >> 16;
            bobY = 128 * Assets.sinTable[((GameCanvas.frameTick << 2) + 127) % 512] >> 16;

            // bulletCount counts frames since displayHeading and heading began to differ. Easing
            // starts after 15 of them, and the counter resets once they agree with no turn held.
            if (bulletCount > 0 || displayHeading != heading) {
                bulletCount++;
            }

            // Ease the displayed heading towards the real one along the shorter way round
            int turn = heading - displayHeading;
            if (bulletCount > 15) {
                if (turn < 0) {
                    if (turn > -180) {
                        displayHeading += turn / 8 - 1;
                    } else {
                        displayHeading += (heading - (displayHeading - 360)) / 8 + 1;
                    }
                } else if (turn > 180) {
                    displayHeading -= (displayHeading - (heading - 360)) / 8 + 1;
                } else {
                    displayHeading += (turn >> 3) - 1;
                }

                // Headings below 0 are wrapped back into range by adding 360.
                if (displayHeading < 0) {
                    displayHeading += 360;
                }
            }

            // This converts degrees to the 512-step table, so 90 gives 128. The index plus 128
            // serves the other axis.
            int angleIndex = (displayHeading << 9) / 360;
            dirX = 2048 * Assets.sinTable[angleIndex % 512] >> 16;
            dirY = 2048 * Assets.sinTable[(angleIndex + 128) % 512] >> 16;

            // This places objectId half the 2048-long direction ahead of the player and 256
            // higher, plus the bob offsets.
            ObjectPool.setBounds(objectId, ObjectPool.getWorldX(playerIndex) + (dirX >> 1) + bobX, ObjectPool.getWorldY(playerIndex) - (dirY >> 1), ObjectPool.getWorldZ(playerIndex) + 256 + bobY);

            int sector = sectorIndex(displayHeading);
            rightLayer.selectFrame(53 + frameIndexA[animFrame] + sector * bannerFrame);
            if (turn == 0 && pathCounter == 0) {
                bulletCount
                        = 0;
            }
        }
    }

}
