/*
 * Advances the in-game screens by one step per call to update: it calls Settings.save and
 * Thresholds.reset, then dispatches on MainCanvas.state. Each case reads keys, soft keys and
 * pointer rectangles, changes the class's static fields and asks MainCanvas.requestState for the
 * next state. Those static fields are the only state the cases share, so a value such as heading,
 * selectedItem or bounceAmount set in one state is read by the next. State 103 runs on into 104's
 * code. After the switch, a world-type-1 pass smooths a render heading and places a second sprite
 * beside the player, and the vertical position in popupData sets finishedFlag or outOfBounds.
 */
package com.renrolia.MGCC;

import unnamed.Sprite;

/*
 * Gameplay state machine: input handling and per-frame updates for the
 * in-game states 102-117 (driving, free look, launch, pause menu, item
 * select, results and level select).
 */
public final class GameScreen extends GameBase {
    /**
     * Set while the launch key (4 or 15) or the bottom button is held in state 103. It is cleared
     * once that release has requested state 106, so holding the button over many calls still
     * starts only one launch.
     */
    private static boolean launchPressed = false;
    public static int lastScore;
    public static Sprite display;
    public static Sprite backSprite;
    private static String[] menuLabels = new String[2];
    private static int offsetX;
    private static int offsetY;
    private static int deltaY;
    private static int deltaX;
    static int worldIndex;
    static int levelIndex;
    public static int counter;
    private static int drawX;
    private static int frameIndex;
    private static int optionCount;
    private static int lastKey;
    private static int selectReturnState;
    private static int blinkTimer;
    private static int savedKey;
    private static byte[] cellFlags2;
    private static short[][] fallbackFrames = {new short[]{73}, new short[]{49}};
    /**
     * Turning ramps up: headingBase grows by 2 on frames where MainCanvas.frameCount is a multiple
     * of turnInterval, and stops once it reaches or passes maxTurnSpeed. turnInterval must
     * therefore be non-zero.
     */
    private static int maxTurnSpeed;
    private static int turnInterval;
    private static int headingBase;
    /**
     * Degrees; the turn and steer updates add 360 before taking % 360, so a small negative sum
     * still lands in 0..359.
     */
    private static int heading;
    private static int targetAngle;
    private static int turnCount;
    /**
     * Lags behind heading and is only moved in the world-type-1 pass after the switch, which also
     * wraps it into 0..359.
     */
    private static int renderHeading;
    private static int recoilCount;
    private static int shakeY;
    static int playerIndex;
    static int depth;
    private static int carSlot;
    static int[] levelBonuses;
    static int baseTime;
    private static int roundScore;
    private static int penaltyCount;
    private static int comboCount;
    private static long startMillis;
    private static int[] auxValues;
    public static int infoValue;
    public static int infoIndex;
    private static int cosOffset;
    private static int sinOffset;
    static int anchorX;
    static int anchorY;
    private static int boostTimerA;
    private static int boostTimerB;
    /**
     * Only entries 1, 2 and 3 are read here; each is scaled by fallingSpeed or fallingSpeed2 and
     * shifted right by 9 to give the panning limits of state 105.
     */
    private static int[] bounds;
    private static int countdown;
    /**
     * Vertical offset that decays toward zero in state 102; it also feeds the sideways sway and
     * adds directly to anchorY.
     */
    private static int swayAmount;
    /**
     * -1 means no item; otherwise it holds a cursor column 0..3 from state 113. Item 0 halves the
     * meter's falling step in state 106, and item 1 enables the extra controls in state 109.
     */
    private static int selectedItem;
    private static boolean paused;
    private static int cursorIndex;
    private static int[] stateValues;
    public static int chooseIndex;
    private static int[][] popupData;
    private static boolean[] popupActive;
    private static int bonusPoints;
    static int subState;
    private static boolean animationEnabled;
    private static int collectedCount;
    private static byte[][][] savedRecords;
    private static int[] hiscores;
    private static int fallingSpeed;
    private static int fallingSpeed2;
    private static int motionState;
    private static int layoutMode;
    private static boolean jumping;
    private static boolean scrollActive;
    private static final byte[] offsetTable;
    private static final byte[] defaultFacings;
    private static int defaultFacing;
    private static int angleOffset;
    private static final byte[] frameLimits;
    private static final byte[] frameDivisors;
    private static int holdTimer;
    /**
     * Direction flag for the state 106 meter: false while bounceAmount climbs, true while it
     * falls.
     */
    private static boolean bounceUp;
    public static final int minY;
    public static final int bottomBarHeight;
    private static int barLevel;
    /**
     * Per-speed-level base step for the meter, indexed by Settings.speedLevel 0..4.
     */
    private static final int[] rowOffsets;
    private static int bounce;
    private static int bounceAmount;
    public static boolean finishedFlag;
    private static boolean outOfBounds;
    private static int pageIndex;
    private static final int backButtonW;
    private static final int backButtonH;
    private static final int buttonPadding;
    private static final int nextButtonH;
    private static final int labelBaseX;
    private static final int centerButtonWidth;
    private static final int centerButtonX;
    private static final int bottomButtonHeight;
    private static final int bottomButtonWidth;
    private static final int bottomButtonX;
    private static final int baseY;
    /**
     * Indexed [spriteData[7]][tileRow+1][tileCol+1] in state 109; bit 4194304 (1 << 22) of a cell
     * makes the view recenter.
     */
    private static int[][][] tileFlags;

    /**
     * Runs one step of the gameplay state named by MainCanvas.state and moves to other states
     * through MainCanvas.requestState. No branch returns early, so the world-type-1 sprite pass
     * and the popup bound checks after the switch run on every call, whatever state is active.
     */
    static void update() {
        Settings.save();
        Thresholds.reset();
        switch (MainCanvas.state) {
            case 102: {
                // Phase index: with swayAmount 120, (120 << 8) / 240 = 128, a quarter of the 512
                // table entries indexed here. The product with the table value is then shifted
                // right by 17 in total.
                int phase = (swayAmount << 8) / 240 % 512;
                int sway = swayAmount * ImageCache.sinTable[phase % 512] >> 16 >> 1;
                anchorX = 160 + Camera.screenX(playerIndex) + sway;
                anchorY = 120 - Camera.screenY(playerIndex) + swayAmount;
                // The zero check comes before the decay, so the call that finds swayAmount at zero
                // still places the anchor with zero sway before requesting state 103.
                if (swayAmount == 0) {
                    MainCanvas.requestState(103);
                }
                // Two decay steps per call, each removing an eighth plus one: 100 becomes 87 and
                // then 76. A value of 1 drops to exactly 0, so a positive amount never goes below
                // zero.
                for (int step = 0; step < 2; step++) {
                    if (swayAmount > 0) {
                        swayAmount -= (swayAmount >> 3) + 1;
                    }
                }
                break;
            }
            case 103:
                // Key 5 or the first soft key moves to state 105, where the directions pan the
                // view instead of turning the car.
                if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.isSoftKeyTapped(0)) {
                    MainCanvas.requestState(105);
                }
                // Key 6 or the second soft key plays sound 2 and opens state 114, whose menu
                // returns to lastKey when its first entry is picked.
                if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1)) {
                    SoundPlayer.play((byte) 2);
                    MainCanvas.requestState(114);
                }
                // launch fires when the launch button is released
                if (!MainCanvas.takeKeyBit((byte) 4, true) && !MainCanvas.takeKeyBit((byte) 15, true)
                        && !MainCanvas.isPointerInRect(bottomButtonX, baseY, bottomButtonX + bottomButtonWidth, baseY + bottomButtonHeight, false, true)) {
                    // Only the first call with no launch input after a press finds launchPressed
                    // set. holdTimer is cleared before state 106 starts the meter.
                    if (launchPressed) {
                        holdTimer = 0;
                        MainCanvas.requestState(106);
                        launchPressed = false;
                    }
                } else {
                    launchPressed = true;
                }
                // The branches are tested in order. Key 3/16 or the rectangle starting at
                // labelBaseX turns first, then key 2/14 or the rectangle at the left edge. After
                // those, the up/down keys or the centre area request the steering state 104. With
                // none of these held, headingBase drops to 0, so the next turn starts slowly
                // again.
                if (!MainCanvas.takeKeyBit((byte) 3, false) && !MainCanvas.takeKeyBit((byte) 16, false)
                        && !MainCanvas.isPointerInRect(labelBaseX, 153 + (nextButtonH >> 1) - 10, labelBaseX + (buttonPadding >> 1) + buttonPadding, 153 + (nextButtonH << 1) - 10, false, true)) {
                    if (!MainCanvas.takeKeyBit((byte) 2, false) && !MainCanvas.takeKeyBit((byte) 14, false)
                            && !MainCanvas.isPointerInRect(0, 153 + (backButtonH >> 1) - 10, 10 + (backButtonW >> 1) + backButtonW, 153 + (backButtonH << 1) - 10, false, true)) {
                        if (!MainCanvas.takeKeyBit((byte) 0, true) && !MainCanvas.takeKeyBit((byte) 12, true) && !MainCanvas.takeKeyBit((byte) 1, true)
                                && !MainCanvas.takeKeyBit((byte) 18, true)
                                && !MainCanvas.isPointerInRect(centerButtonX - (centerButtonWidth >> 1), 128, centerButtonX + (centerButtonWidth << 1), 153 + (backButtonH >> 1) - 10, true, false)) {
                            headingBase = 0;
                        } else {
                            MainCanvas.requestState(104);
                        }
                    } else {
                        // Key 2/14 subtracts headingBase: heading 10 with headingBase 4 gives (10
                        // + 360 - 4) % 360 = 6, and advanceCar then runs with the new heading.
                        if (headingBase < maxTurnSpeed && MainCanvas.frameCount % turnInterval == 0) {
                            headingBase += 2;
                        }
                        heading = (heading + 360 - headingBase) % 360;
                        advanceCar();
                    }
                } else {
                    // Key 3/16 adds headingBase instead: heading 358 with headingBase 4 gives (358
                    // + 360 + 4) % 360 = 2.
                    if (headingBase < maxTurnSpeed && MainCanvas.frameCount % turnInterval == 0) {
                        headingBase += 2;
                    }
                    heading = (heading + 360 + headingBase) % 360;
                    advanceCar();
                }
                // updateShake is called here only for state 103; entering case 104 directly skips
                // it.
                updateShake();
                // falls through: state 103 also eases the bounce and updates popups
            case 104:
                // Halves the bounce and removes one more each call: 10 becomes 4, then 1, then 0.
                if (bounce > 0) {
                    bounce -= (bounce >> 1) + 1;
                }
                // Only state 104 steers; state 103 passes through here for the bounce and popups
                // only.
                if (MainCanvas.state == 104) {
                    // Each step covers a quarter of the gap plus one, which never overshoots: from
                    // 100 toward 140, heading goes 111, 119, 125 and so on. The gap is the plain
                    // numeric difference, so this turn does not cross 0/360.
                    if (heading != targetAngle) {
                        if (heading < targetAngle) {
                            heading += ((targetAngle - heading) >> 2) + 1;
                        } else {
                            heading -= ((heading - targetAngle) >> 2) + 1;
                        }
                        heading = (heading + 360) % 360;
                        advanceCar();
                    } else {
                        // Reaching targetAngle exactly hands control back to state 103.
                        MainCanvas.requestState(103);
                    }
                }
                updatePopups();
                break;
            case 105: {
                // Leaving the pan view clears both pan offsets and snaps the anchor back to the
                // player's screen position.
                if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.isSoftKeyTapped(0)) {
                    SoundPlayer.play((byte) 2);
                    MainCanvas.resetInput();
                    MainCanvas.requestState(103);
                    boostTimerA = 0;
                    boostTimerB = 0;
                    anchorX = 160 + Camera.screenX(playerIndex);
                    anchorY = 120 - Camera.screenY(playerIndex);
                }
                if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1) || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true)) {
                    // Passes 1 - ImageCache.zoomShift, so 0 becomes 1 and 1 becomes 0. The anchor
                    // is then rebuilt from the pan offsets shifted by ImageCache.zoomShift as read
                    // after setZoom.
                    setZoom(1 - ImageCache.zoomShift);
                    anchorX = 160 + Camera.screenX(playerIndex) + (boostTimerA << ImageCache.zoomShift);
                    anchorY = 120 - Camera.screenY(playerIndex) + (boostTimerB << ImageCache.zoomShift);
                }
                // Limits are fixed-point products with 9 fraction bits: bounds[1] of 1024 with
                // fallingSpeed 256 gives 1024 * 256 >> 9 = 512.
                int limitY = bounds[2] * fallingSpeed2 >> 9;
                int minX = bounds[3] * fallingSpeed >> 9;
                int maxX = bounds[1] * fallingSpeed >> 9;
                // Panning steps 10 horizontally and 6 vertically. Key 3/16 or the right strip
                // lowers boostTimerA while anchorX stays above minX. Key 2/14 or the left strip
                // raises it while it stays below maxX - minX, so one bound tests the screen anchor
                // and the other the offset itself.
                if ((MainCanvas.takeKeyBit((byte) 3, false) || MainCanvas.takeKeyBit((byte) 16, false) || MainCanvas.isPointerInRect(240, 60, 320, 180, false, true))
                        && anchorX > minX) {
                    boostTimerA -= 10;
                    anchorX = 160 + Camera.screenX(playerIndex) + (boostTimerA << ImageCache.zoomShift);
                }
                if ((MainCanvas.takeKeyBit((byte) 2, false) || MainCanvas.takeKeyBit((byte) 14, false) || MainCanvas.isPointerInRect(0, 60, 80, 180, false, true))
                        && boostTimerA < maxX - minX) {
                    boostTimerA += 10;
                    anchorX = 160 + Camera.screenX(playerIndex) + (boostTimerA << ImageCache.zoomShift);
                }
                // Key 0/12 or the top strip raises boostTimerB up to limitY; key 1/18 or the
                // bottom strip lowers it while anchorY stays above -limitY.
                if ((MainCanvas.takeKeyBit((byte) 0, false) || MainCanvas.takeKeyBit((byte) 12, false) || MainCanvas.isPointerInRect(80, 0, 240, 60, false, true))
                        && boostTimerB < limitY) {
                    boostTimerB += 6;
                    anchorY = 120 - Camera.screenY(playerIndex) + (boostTimerB << ImageCache.zoomShift);
                }
                if ((MainCanvas.takeKeyBit((byte) 1, false) || MainCanvas.takeKeyBit((byte) 18, false) || MainCanvas.isPointerInRect(80, 180, 240, 240, false, true))
                        && anchorY > -limitY) {
                    boostTimerB -= 6;
                    anchorY = 120 - Camera.screenY(playerIndex) + (boostTimerB << ImageCache.zoomShift);
                }
                break;
            }
            case 106:
                // speed is the level's base step plus a share of bounceAmount, so the meter speeds
                // up as it rises. With bounceAmount 3200, level 1 adds 3200 >> 4 = 200 and level 2
                // adds 3200 / 24 = 133. Level 4 adds nothing, and a speedLevel outside 0..4 leaves
                // speed at 0, so the meter does not move.
                int speed = 0;
                switch (Settings.speedLevel) {
                    case 0:
                        speed = rowOffsets[Settings.speedLevel] + (bounceAmount >> 3);
                        break;
                    case 1:
                        speed = rowOffsets[Settings.speedLevel] + (bounceAmount >> 4);
                        break;
                    case 2:
                        speed = rowOffsets[Settings.speedLevel] + (bounceAmount / 24);
                        break;
                    case 3:
                        speed = rowOffsets[Settings.speedLevel] + (bounceAmount >> 5);
                        break;
                    case 4:
                        speed = rowOffsets[Settings.speedLevel];
                        break;
                }
                // Climbing flips to falling once one more step of the same size would reach 16384;
                // falling flips back at or below zero.
                if (!bounceUp) {
                    bounceAmount += speed;
                    if (bounceAmount + speed >= 16384) {
                        bounceUp = true;
                    }
                } else {
                    // Item 0 halves the falling step, so the meter falls at half the speed it
                    // climbs.
                    bounceAmount -= selectedItem == 0 ? speed >> 1 : speed;
                    if (bounceAmount <= 0) {
                        bounceUp = false;
                    }
                }
                // bounce is bounceAmount in units of 256, about 0..64 across the full swing.
                bounce = bounceAmount >> 8;
                // Key 6 or the second soft key cancels the meter back to state 103.
                if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1)) {
                    SoundPlayer.play((byte) 2);
                    MainCanvas.requestState(103);
                }
                updatePopups();
                break;
            case 107:
                updateScroll();
                updatePopups();
                break;
            case 109:
                if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1)) {
                    SoundPlayer.play((byte) 2);
                    MainCanvas.requestState(114);
                }
                // Item 1 adds two controls while state 109 runs. The up key or centre area
                // re-requests 109 with scrollActive cleared. Launch input stops at once, and its
                // break skips the car and scroll updates below.
                if (selectedItem == 1) {
                    if (MainCanvas.takeKeyBit((byte) 0, true) || MainCanvas.takeKeyBit((byte) 12, true) || MainCanvas.isPointerInRect(centerButtonX - (centerButtonWidth >> 1), 128, centerButtonX + (centerButtonWidth << 1), 153 + (backButtonH >> 1) - 10, false, true)) {
                        scrollActive = false;
                        MainCanvas.requestState(109);
                    }
                    if (MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isPointerInRect(bottomButtonX, baseY, bottomButtonX + bottomButtonWidth, baseY + bottomButtonHeight, false, true)) {
                        bounce = 0;
                        holdTimer = 0;
                        MainCanvas.requestState(103);
                        layoutMode = 0;
                        break;
                    }
                }
                updateCar();
                updateScroll();
                // Settles once the hold timer has run out, motion has stopped, layoutMode is not 3
                // and the car is not jumping.
                if (holdTimer <= 0 && motionState == 0 && layoutMode != 3 && !jumping) {
                    // Tile indices are shifted by one before the lookup. row takes tileCol and col
                    // takes tileRow, and the flag plane comes from spriteData[7].
                    int row = Camera.tileCol(playerIndex) + 1;
                    int col = Camera.tileRow(playerIndex) + 1;
                    int flip = Camera.spriteData[playerIndex][7];
                    if ((tileFlags[flip][col][row] & 4194304) != 0) {
                        centerView();
                    }
                    layoutMode = 0;
                    MainCanvas.requestState(103);
                    // Items other than 1 are used up when the car settles: the item's cellFlags2
                    // entry is set to 1 and the selection cleared. Item 1 stays selected.
                    if (selectedItem != -1 && selectedItem != 1) {
                        if (cellFlags2[selectedItem] == 0) {
                            cellFlags2[selectedItem] = 1;
                        }
                        selectedItem = -1;
                    }
                }
                updatePopups();
                break;
            case 110:
                // Acts only on the call where stateTicks equals 15, so the reset happens once,
                // partway into the state.
                if (MainCanvas.stateTicks == 15) {
                    // Entry baseTime - 1 of the level's data gives the respawn position, so
                    // baseTime must be at least 1. Its third value shifted right by 9 becomes
                    // spriteData[7], the plane index that state 109 uses for tileFlags.
                    Camera.setPosition(playerIndex, GameBase.levelData[worldIndex][levelIndex][baseTime - 1][0], GameBase.levelData[worldIndex][levelIndex][baseTime - 1][1], GameBase.levelData[worldIndex][levelIndex][baseTime - 1][2]);
                    Camera.spriteData[playerIndex][7] = GameBase.levelData[worldIndex][levelIndex][baseTime - 1][2] >> 9;
                    // Shift binds more loosely than minus, so this is (player X - depth X) << 9, a
                    // 9-bit fixed-point offset; for example, 3 - 1 gives 1024.
                    offsetX = Camera.worldX(playerIndex) - Camera.worldX(depth) << 9;
                    offsetY = Camera.worldY(playerIndex) - Camera.worldY(depth) << 9;
                    deltaX = 0;
                    deltaY = 0;
                    MainCanvas.requestState(103);
                }
                updatePopups();
                updateShake();
                break;
            case 112:
                // Waits 15 ticks and for updateShake to return false before animating or reading
                // input.
                if (MainCanvas.stateTicks > 15 && !updateShake()) {
                    boolean sliding;
                    // First slides the sprite: each call lowers angleOffset by one and shows frame
                    // offsetTable[frameIndex] + angleOffset * defaultFacing. In world type 1,
                    // backSprite shows the frame 53 further on.
                    if (angleOffset > 0) {
                        angleOffset--;
                        drawX = offsetTable[frameIndex] + angleOffset * defaultFacing;
                        display.setFrame(drawX);
                        if (Settings.worldType == 1) {
                            backSprite.setFrame(drawX + 53);
                        }
                        sliding = true;
                    } else {
                        counter = 3;
                        sliding = false;
                    }
                    boolean waiting;
                    if (!sliding) {
                        // frameDivisors for the world type must be at least 2, since half of it is
                        // the modulus. With 8, a new frame shows every 4 frames of
                        // MainCanvas.frameCount.
                        int upperbound = frameDivisors[Settings.worldType] / 2;
                        if (MainCanvas.frameCount % upperbound == 0) {
                            drawX = defaultFacings[Settings.worldType] << 3;
                            // The frame is shown before frameIndex increments, so frame base + 0
                            // appears first. At frameLimits the loop restarts at 0, except that
                            // world type 3 holds its last frame.
                            display.setFrame(drawX + frameIndex);
                            frameIndex++;
                        }
                        if (frameIndex == frameLimits[Settings.worldType]) {
                            if (Settings.worldType == 3) {
                                frameIndex = frameLimits[Settings.worldType] - 1;
                            } else {
                                frameIndex = 0;
                            }
                        }
                        // Confirm keys, the first soft key or a tap anywhere above the button bar
                        // end the wait. With no input, waiting stays true and the state is
                        // unchanged.
                        if (MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.isPointerInRect(0, 0, 320, 240 - MainCanvas.buttonHeight, true, false) || MainCanvas.isSoftKeyTapped(0)) {
                            waiting = false;
                        } else {
                            waiting = true;
                        }
                    } else {
                        waiting = true;
                    }
                    if (!waiting) {
                        // For lastScore 2, roundScore is checked against Settings.recordLimit. At
                        // or below it, the result counts as stage 5 and a rank gain, calling
                        // selectLanguage(9) on reaching rank 1 and selectLanguage(10) on rank 5.
                        // Above it, the result counts as stage 6 and Settings.completed grows. Any
                        // other lastScore moves to the results state 115.
                        if (lastScore == 2) {
                            if (roundScore <= Settings.recordLimit) {
                                Settings.stage = 5;
                                Settings.stageCount = 5;
                                Settings.rank++;
                                if (Settings.rank == 1) {
                                    MainCanvas.selectLanguage(9);
                                } else if (Settings.rank == 5) {
                                    MainCanvas.selectLanguage(10);
                                }
                            } else {
                                Settings.stage = 6;
                                Settings.stageCount = 6;
                                Settings.completed++;
                            }
                            clearTouchedFlags();
                            MainCanvas.requestState(51);
                        } else {
                            clearTouchedFlags();
                            MainCanvas.requestState(115);
                        }
                    }
                }
                updatePopups();
                break;
            case 113:
                if (MainCanvas.hasPointer) {
                    // Touch columns are 75 pixels wide from x = 20: x = 120 gives (120 - 20) / 75
                    // = 1, and x up to 299 stays within column 3.
                    if (MainCanvas.isPointerInRect(10 * 2, 60, 320 - (10 * 2), 240 - MainCanvas.buttonHeight, false, true)) {
                        if (cursorIndex != (MainCanvas.pointerX[0] - (10 * 2)) / 75) {
                            cursorIndex = (MainCanvas.pointerX[0] - (10 * 2)) / 75;
                            // paused marks a press that moved the cursor; stateTicks restarts with
                            // it.
                            paused = true;
                            MainCanvas.stateTicks = 0;
                        }
                    } else if (paused) {
                        if (MainCanvas.pointerX[0] > 10 * 2) {
                            if (MainCanvas.pointerX[0] < 320 - (10 * 2)) {
                                if (MainCanvas.pointerY[0] > 120 - (ImageCache.sprites[84].width() >> 1)) {
                                    if (MainCanvas.pointerY[0] < 120 + (ImageCache.sprites[84].width() >> 1) && Settings.unlockedItems[cursorIndex] == 1) {
                                        // Choosing the already selected item again sets
                                        // selectedItem back to -1.
                                        selectedItem = selectedItem != cursorIndex ? cursorIndex : -1;
                                    }
                                }
                            }
                        }
                        paused = false;
                    }
                }
                if (MainCanvas.takeKeyBit((byte) 2, true)) {
                    SoundPlayer.play((byte) 1);
                    // Adding 4 before subtracting keeps the result non-negative: cursor 0 moves to
                    // (4 + 0 - 1) % 4 = 3.
                    cursorIndex = (4 + cursorIndex - 1) % 4;
                    MainCanvas.stateTicks = 0;
                } else if (MainCanvas.takeKeyBit((byte) 3, true)) {
                    SoundPlayer.play((byte) 1);
                    cursorIndex = (cursorIndex + 1 + 4) % 4;
                    MainCanvas.stateTicks = 0;
                } else if (MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.isSoftKeyTapped(0)) {
                    SoundPlayer.play((byte) 0);
                    // A locked item plays the confirm sound but stays in this state.
                    if (Settings.unlockedItems[cursorIndex] == 1) {
                        selectedItem = selectedItem != cursorIndex ? cursorIndex : -1;
                        MainCanvas.requestState(103);
                    }
                } else if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.isSoftKeyTapped(1)) {
                    SoundPlayer.play((byte) 2);
                    // Back returns to selectReturnState rather than to a fixed state.
                    MainCanvas.requestState(selectReturnState);
                }
                break;
            case 114:
                // Anything but key 6 or the second soft key lets LayoutPainter process the menu;
                // selected reports a picked entry, ready a changed value.
                if (!MainCanvas.takeKeyBit((byte) 6, true) && !MainCanvas.isSoftKeyTapped(1)) {
                    LayoutPainter.layout();
                    if (LayoutPainter.selected) {
                        // Entry 0 resumes lastKey, entry 1 opens item selection 113, and the last
                        // entry, optionCount - 1, opens the confirm state 117.
                        if (LayoutPainter.index == 0) {
                            MainCanvas.requestState(lastKey);
                        } else if (LayoutPainter.index == 1) {
                            MainCanvas.requestState(113);
                        } else if (LayoutPainter.index == optionCount - 1) {
                            MainCanvas.requestState(117);
                        }
                        LayoutPainter.selected = false;
                    } else if (LayoutPainter.ready) {
                        // Entry 2 drives music: a non-zero value turns it on and is also stored as
                        // the track. When music is on, track 4 + worldIndex is started.
                        if (LayoutPainter.index == 2) {
                            SoundPlayer.musicOn = LayoutPainter.values[2] == 0;
                            SoundPlayer.musicOn = LayoutPainter.values[LayoutPainter.index] != 0;
                            SoundPlayer.musicTrack = LayoutPainter.values[LayoutPainter.index];
                            SoundPlayer.apply();
                            if (SoundPlayer.musicOn) {
                                SoundPlayer.start((byte) (4 + worldIndex), true, 0);
                            }
                        } else if (MainCanvas.vibrateSupported) {
                            MainCanvas.vibrateEnabled = LayoutPainter.values[optionCount - 2] == 0;
                            if (MainCanvas.vibrateEnabled) {
                                MainCanvas.vibrate2(150);
                            }
                        }
                    }
                } else {
                    SoundPlayer.play((byte) 2);
                    MainCanvas.requestState(lastKey);
                }
                // savedKey flips on a 32-call cycle. Counting up, blinkTimer 14 becomes 15 and
                // sets savedKey to 1; counting down, 0 becomes -1 and sets it back to 0.
                if (savedKey == 0) {
                    if (blinkTimer++ >= 14) {
                        savedKey = 1;
                    }
                } else if (blinkTimer-- <= 0) {
                    savedKey = 0;
                }
                break;
            case 115:
                // chooseIndex 0 tallies penalties: after 45 ticks, each call moves one
                // penaltyCount into Settings.points.
                if (chooseIndex == 0) {
                    if (penaltyCount > 0 && MainCanvas.stateTicks > 45) {
                        penaltyCount--;
                        Settings.points++;
                    }
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isSoftKeyTapped(0)) {
                        // Confirm works in steps. First it skips to tick 45, then it pays the rest
                        // of penaltyCount at once, and only when nothing is left does it act on
                        // lastScore.
                        if (MainCanvas.stateTicks < 45) {
                            MainCanvas.stateTicks = 45;
                        } else if (penaltyCount > 0) {
                            Settings.points += penaltyCount;
                            penaltyCount = 0;
                        } else if (lastScore == 1) {
                            // Results start on page 0 for levels 0..3 and on page 4 otherwise.
                            if (levelIndex < 4) {
                                pageIndex = 0;
                            } else {
                                pageIndex = 4;
                            }
                            // Column 0 of the level row takes roundScore. Row 8 then gets, for
                            // every column, the sum of that column over levels 0..levelIndex. The
                            // sum is stored as a byte, so totals above 255 wrap, and it is read
                            // back with & 255.
                            Settings.scores[worldIndex - 1][levelIndex][0] = (byte) roundScore;
                            int total = 0;
                            for (int i = 0; i < Settings.scores[worldIndex - 1][8].length; i++) {
                                for (int showLevel = 0; showLevel <= levelIndex; showLevel++) {
                                    total += Settings.scores[worldIndex - 1][showLevel][i];
                                }
                                Settings.scores[worldIndex - 1][8][i] = (byte) total;
                                total = 0;
                            }
                            // Both arrays start as the unsigned totals. Passes of adjacent swaps
                            // put the smaller value first in sorted until a comparison finds
                            // toSort equal to it; sorted is then copied into toSort.
                            int[] toSort = new int[Settings.scores[worldIndex - 1][8].length];
                            int[] sorted = new int[Settings.scores[worldIndex - 1][8].length];
                            boolean same = false;
                            boolean flag = false;
                            for (int i = 0; i < toSort.length; i++) {
                                toSort[i] = Settings.scores[worldIndex - 1][8][i] & 255;
                                sorted[i] = Settings.scores[worldIndex - 1][8][i] & 255;
                            }
                            while (!flag) {
                                for (int i = 0; i < toSort.length; i++) {
                                    int tmp = sorted[i];
                                    if (i < sorted.length - 1) {
                                        int tmp1 = sorted[i + 1];
                                        if (tmp > tmp1) {
                                            sorted[i] = tmp1;
                                            sorted[i + 1] = tmp;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                flag = true;
                                for (int i = 0; i < toSort.length; i++) {
                                    if (toSort[i] != sorted[i]) {
                                        for (int j = 0; j < toSort.length; j++) {
                                            toSort[i] = sorted[i];
                                        }
                                        flag = false;
                                        break;
                                    }
                                }
                            }
                            System.arraycopy(sorted, 0, toSort, 0, toSort.length);
                            // hiscores maps rank to column, with -1 marking a free slot. Each rank
                            // takes the first column whose total matches and is not taken yet,
                            // compared as a signed byte like the stored data, so equal totals go
                            // to columns in order.
                            for (int i = 0; i < hiscores.length; i++) {
                                hiscores[i] = -1;
                            }
                            for (int i = 0; i < toSort.length; i++) {
                                for (int j = 0; j < Settings.scores[worldIndex - 1].length; j++) {
                                    for (int k = 0; k < hiscores.length; k++) {
                                        if (hiscores[k] == j) {
                                            same = true;
                                        }
                                    }
                                    if (((byte) toSort[i] != Settings.scores[worldIndex - 1][(Settings.scores[worldIndex - 1].length - 1)][j]) || same) {
                                        same = false;
                                    } else {
                                        for (int k = 0; k <= levelIndex; k++) {
                                            // The matched column's per-level scores for levels
                                            // 0..levelIndex, and its total, are copied into that
                                            // rank's slot of savedRecords.
                                            savedRecords[worldIndex - 1][k][i] = Settings.scores[worldIndex - 1][k][j];
                                        }
                                        hiscores[i] = j;
                                        savedRecords[worldIndex - 1][(savedRecords[worldIndex - 1].length - 1)][i] = (byte) sorted[i];
                                        break;
                                    }
                                }
                            }
                            // countdown and chooseIndex 1 switch this state to the paged results.
                            countdown = 90;
                            chooseIndex = 1;
                        } else if (lastScore == 0) {
                            // lastScore 0 skips the table: levels 0..6 advance to the next level
                            // through state 116, and level 7 ends in state 51.
                            if (levelIndex < 7) {
                                levelIndex++;
                                MainCanvas.requestState(116);
                            } else {
                                MainCanvas.requestState(51);
                            }
                        }
                    }
                } else if (chooseIndex == 1) {
                    // Left and right page through 0..4 and stop at the ends.
                    if (MainCanvas.takeKeyBit((byte) 2, true) || MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.isPointerInRect(0, 30, 40, 60, true, false)) {
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    } else if (MainCanvas.takeKeyBit((byte) 3, true) || MainCanvas.takeKeyBit((byte) 16, true) || MainCanvas.isPointerInRect(280, 30, 320, 60, true, false)) {
                        if (pageIndex < 4) {
                            pageIndex++;
                        }
                    } else if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isSoftKeyTapped(0)) {
                        Settings.lastPick = 0;
                        // Before the last level, confirm advances, stores the level reached in
                        // levelsDone and writes the "MGCCPLY" record.
                        if (levelIndex < 7) {
                            levelIndex++;
                            chooseIndex = 0;
                            MainCanvas.requestState(116);
                            Settings.levelsDone[worldIndex - 1] = (byte) levelIndex;
                            Records.write("MGCCPLY", 0);
                        } else {
                            // collectedCount counts the ranks ahead of the one holding column 0,
                            // so 0 means the smallest total. If column 0 is missing from hiscores,
                            // it ends at hiscores.length.
                            collectedCount = 0;
                            for (int i = 0; i < hiscores.length; i++) {
                                if (hiscores[i] == 0) {
                                    break;
                                }
                                collectedCount++;
                            }
                            chooseIndex = 3;
                            // Only places 0..2 read a bonus from Settings.bonusTable. On world 3's
                            // last level, first place clears unlockedFlags[6].
                            if (collectedCount < 3) {
                                comboCount = Settings.bonusTable[worldIndex - 1][collectedCount];
                            }
                            if (worldIndex == 3) {
                                if (levelIndex == 7 && collectedCount == 0) {
                                    if (Settings.unlockedFlags[6]) {
                                        Settings.unlockedFlags[6] = false;
                                    }
                                }
                            }
                        }
                    }
                } else if (chooseIndex == 3) {
                    // The bonus drains after 45 ticks at 50 per call, with a last part under 50
                    // paid at once: 120 pays 50, 50, then 20.
                    if (collectedCount < 3) {
                        if (comboCount > 0 && MainCanvas.stateTicks > 45) {
                            if (comboCount < 50) {
                                Settings.points += comboCount;
                                comboCount = 0;
                            } else {
                                comboCount -= 50;
                                Settings.points += 50;
                            }
                        }
                        if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isSoftKeyTapped(0)) {
                            // Confirm first pays any remaining bonus. The next confirm saves,
                            // leaves for state 51 and records 4 - collectedCount stars (4 for
                            // first place) if that beats the world's best.
                            if (comboCount > 0) {
                                Settings.points += comboCount;
                                comboCount = 0;
                            } else {
                                Records.write("MGCCPLY", 0);
                                MainCanvas.requestState(51);
                                if (4 - collectedCount > Settings.bestStars[worldIndex - 1]) {
                                    Settings.bestStars[worldIndex - 1] = (byte) (4 - collectedCount);
                                }
                                // A following world still at -1 is set to 0; the bound check keeps
                                // the index inside bestStars.
                                if (worldIndex < Settings.bestStars.length) {
                                    if (Settings.bestStars[worldIndex] == -1) {
                                        Settings.bestStars[worldIndex] = 0;
                                    }
                                }
                                // selectLanguage runs for the world, then for at most one of 15,
                                // 16 or 17, chosen by the first threshold Settings.points meets.
                                MainCanvas.selectLanguage(11 + worldIndex - 1);
                                if (Settings.points >= Thresholds.values[0]) {
                                    MainCanvas.selectLanguage(15);
                                } else if (Settings.points >= Thresholds.values[1]) {
                                    MainCanvas.selectLanguage(16);
                                } else if (Settings.points >= Thresholds.values[2]) {
                                    MainCanvas.selectLanguage(17);
                                }
                            }
                        }
                    }
                    // This confirm check runs for every chooseIndex 3 result, so it is the only
                    // way out after fourth place or worse; it resets levelIndex to 0.
                    if (MainCanvas.takeKeyBit((byte) 5, true) || MainCanvas.takeKeyBit((byte) 4, true) || MainCanvas.takeKeyBit((byte) 15, true) || MainCanvas.isSoftKeyTapped(0)) {
                        levelIndex = 0;
                        MainCanvas.requestState(51);
                    }
                }
                break;
            case 116:
                // Entry 0 leads to state 101 and entry 1 to state 51.
                LayoutPainter.layout();
                if (LayoutPainter.selected) {
                    if (LayoutPainter.index == 0) {
                        MainCanvas.requestState(101);
                    } else if (LayoutPainter.index == 1) {
                        MainCanvas.requestState(51);
                    }
                }
                break;
            case 117:
                boolean sysReset = false;
                // Back, the second soft key or key 2/14 return to the pause menu; otherwise
                // LayoutPainter picks an answer.
                if (MainCanvas.takeKeyBit((byte) 6, true) || MainCanvas.takeKeyBit((byte) 2, true) || MainCanvas.takeKeyBit((byte) 14, true) || MainCanvas.isSoftKeyTapped(1)) {
                    SoundPlayer.play((byte) 0);
                    MainCanvas.requestState(114);
                } else {
                    LayoutPainter.layout();
                    if (LayoutPainter.selected) {
                        sysReset = true;
                    }
                }
                if (sysReset) {
                    // Entry 0 returns to the menu, and any other entry quits. Quitting clears
                    // touched flags and the item, counts lastScore 2 as stage 6 completed, and
                    // writes the record before state 51.
                    if (LayoutPainter.index == 0) {
                        MainCanvas.requestState(114);
                    } else {
                        clearTouchedFlags();
                        selectedItem = -1;
                        if (lastScore == 2) {
                            Settings.stage = 6;
                            Settings.stageCount = 6;
                            Settings.completed++;
                        }
                        Records.write("MGCCPLY", 0);
                        MainCanvas.requestState(51);
                    }
                }
                break;
            default:
                break;
        }
        if (Settings.worldType == 1) {
            if (MainCanvas.state == 102 || MainCanvas.state == 103 || MainCanvas.state == 105
                    || MainCanvas.state == 106 || MainCanvas.state == 104) {
                // Two sine wobbles, each 128 times a table value shifted right by 16: recoilCount
                // steps the 512-entry table by 3 per frame, shakeY by 4 with a 127-step phase
                // shift.
                recoilCount = ((128 * ImageCache.sinTable[(MainCanvas.frameCount * 3) % 512]) >> 16);
                shakeY = ((128 * ImageCache.sinTable[(((MainCanvas.frameCount << 2) + 127) % 512)]) >> 16);
                // turnCount starts once renderHeading differs from heading and keeps counting, so
                // the render heading begins following on the eighth such call.
                if (turnCount > 0 || renderHeading != heading) {
                    turnCount++;
                }
                // turnDiff is taken before renderHeading moves. Each move covers an eighth of the
                // gap plus one, the short way round: heading 90 from 50 gives 56, heading 50 from
                // 90 gives 84, and heading 10 from 350 gives 350 + 20 / 8 + 1 = 353.
                int turnDiff = heading - renderHeading;
                if (turnCount > 7) {
                    if (turnDiff < 0) {
                        if (turnDiff > -180) {
                            renderHeading += (turnDiff / 8) - 1;
                        } else {
                            renderHeading += ((heading - (renderHeading - 360)) / 8) + 1;
                        }
                    } else {
                        if (turnDiff > 180) {
                            renderHeading -= ((renderHeading - (heading - 360)) / 8) + 1;
                        } else {
                            renderHeading += turnDiff == 0 ? 0 : (turnDiff >> 3) + 1;
                        }
                    }
                    if (renderHeading < 0) {
                        renderHeading += 360;
                    }
                    if (renderHeading >= 360) {
                        renderHeading -= 360;
                    }
                }
                // Degrees convert to the 512-step table: 90 gives 90 * 512 / 360 = 128. cosOffset
                // takes the plain lookup and sinOffset the lookup 128 steps on, each times 2048
                // shifted right by 16.
                int ang = (renderHeading << 9) / 360;
                cosOffset = ((2048 * ImageCache.sinTable[ang % 512]) >> 16);
                sinOffset = ((2048 * ImageCache.sinTable[(ang + 128) % 512]) >> 16);
                // carSlot is placed half of those offsets from the player's centre, shifted by the
                // wobble, with 256 plus shakeY added to the player's ground value.
                Camera.setPosition(carSlot, Camera.centerX(playerIndex) + (cosOffset >> 1) + recoilCount, Camera.centerY(playerIndex) - (sinOffset >> 1), Camera.groundY(playerIndex) + 256 + shakeY);
                // The back sprite frame combines offset 53, the current animation offset and the
                // zone of renderHeading scaled by defaultFacing.
                int direction_frame = zoneForX(renderHeading);
                backSprite.setFrame(53 + offsetTable[frameIndex] + direction_frame * defaultFacing);
                // turnCount resets only when the headings matched before this call's move and
                // headingBase is 0, meaning no turn is held.
                if (turnDiff == 0 && headingBase == 0) {
                    turnCount = 0;
                }
            }
        }
        // These checks only set outOfBounds and finishedFlag; nothing in this method clears them.
        if (barLevel > 0) {
            outOfBounds = true;
        }
        // popupData[bonusPoints][1] has 8 fraction bits. With anchorY added and half of
        // Measurer.measure(0) removed, it is compared against minY for finishedFlag and against
        // bottomBarHeight for outOfBounds.
        if ((popupData[bonusPoints][1] >> 8) + anchorY - (Measurer.measure(0) >> 1) < minY) {
            finishedFlag = true;
        } else if ((popupData[bonusPoints][1] >> 8) + anchorY - (Measurer.measure(0) >> 1) > bottomBarHeight) {
            outOfBounds = true;
        }
    }
}
