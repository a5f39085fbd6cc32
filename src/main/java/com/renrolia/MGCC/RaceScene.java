/*
 * Advances the race scene by one step, dispatching on Game.state through the drop-in camera,
 * racing, map view, pulse, movement, restore, finish animation, slot selection, in-game menu,
 * results, retry and quit states, most of which end by calling Game.setState for the next one. All
 * progress lives in static fields shared across calls, such as heading, camera offsets, fade
 * values, score and the ranking tables. State 103 falls through into 104 so the fade decay and
 * float-text update run for both. After the switch, mode 1 places a camera entity from a smoothed
 * heading and a sine-based head bob.
 */
package com.renrolia.MGCC;

import unnamed.SpriteLayer;

/**
 * Every member is static, so the scene's progress survives between calls to updateGame and is
 * shared by all code that reads these fields.
 */
public final class RaceScene extends GameBase {
    /**
     * Set while the confirm key or bottom pad is held in state 103; it acts as a release detector,
     * so state 106 starts when the input is let go rather than when it is pressed.
     */
    private static boolean inputLocked;
    /**
     * Chooses how a finished race is scored: 2 compares score with the target in state 112, 1
     * builds the ranked records in state 115 and 0 just advances the level.
     */
    public static int frameCount;
    /**
     * Their x positions are set in state 112 and in the mode-1 camera code, where the head sprite
     * sits 53 to the right of the body frame.
     */
    public static SpriteLayer bodySprite, headSprite;
    /**
     * Set in state 110 to the difference in world position between the racer and the map sprite,
     * shifted left by 9.
     */
    private static int offsetX, offsetY;
    private static int camShiftX, camShiftY;
    /**
     * worldIndex is used as worldIndex - 1 into the PlayerData arrays, so it must be at least 1
     * there; levelIndex runs from 0 and stops advancing at 7.
     */
    static int worldIndex, levelIndex;
    public static int animPhase;
    private static int frameOffset;
    private static int frameIndex;
    private static int flashTimer;
    private static int returnScreen;
    private static int savedKeyY;
    private static int blinkCounter, blinkPhase;
    private static byte[] buffer;
    private static int maxTurnSpeed, menuSpacing;
    /**
     * heading is kept in degrees 0..359 by the modulo steps; bulletX counts calls since the
     * smoothed heading fell behind it in mode 1.
     */
    private static int turnSpeed, heading, heading2, bulletX;
    /**
     * smoothHeading trails heading in mode 1 and drives the camera entity and head sprite; bobX
     * and bobY are the sine offsets added to the camera.
     */
    private static int smoothHeading, bobX, bobY;
    static int actorIndex;
    private static int mapSpriteId;
    private static int cameraEntity;
    static int frameTick;
    /**
     * pendingBonus is paid into cash in the results state, and comboCount holds the rank bonus
     * paid out in chunks of 50.
     */
    private static int score, pendingBonus, comboCount;
    public static int hintIndex;
    private static int panelWidth, panelHeight;
    static int cameraX2, cameraY2;
    private static int cameraX, cameraY;
    /**
     * Entries 1 to 3 are scaled by ammoCount or livesLeft and shifted right by 9 to give the
     * map-view pan limits.
     */
    private static int[] boundsExtent;
    private static int fadeTimer;
    private static int spinAngle;
    /**
     * Holds a chosen slot index, or -1 when none; the value 1 enables the extra controls in state
     * 109, and 0 halves the falling pulse step in state 106.
     */
    private static int lastState;
    private static boolean touchLatched;
    private static int cursorSlot;
    public static int optionIndex;
    static int lastState2;
    /**
     * Counts the leading cacheIds entries before the one equal to 0, which is the rank position of
     * record column 0.
     */
    private static int filledSlots;
    /**
     * Receives the record columns reordered by ascending total, one column per rank, with the
     * total in the last row.
     */
    private static byte[][][] cellLevels;
    /**
     * For each rank, the record column placed there; -1 marks a rank not yet filled and stops a
     * column from being used twice.
     */
    private static int[] cacheIds;
    private static int ammoCount, livesLeft;
    private static int busyTimer;
    private static int animState;
    private static boolean boosting, ignoreInput;

    /**
     * Indexed by frameIndex to give the base x of the body and head sprite frames.
     */
    private static final byte[] directionCodes;
    private static final byte[] frameBase;
    private static int animSpeed, animFrames;
    private static final byte[] fallCodes;
    private static final byte[] climbCodes;
    private static int idleTimer;
    private static boolean pulseUp;

    /**
     * Base pulse step for each PlayerData.pulseStyle, read at the start of state 106.
     */
    private static final int[] pulseTable;
    /**
     * Derived from fadeStep by a right shift of 8 in state 106, and halved plus one toward 0 on
     * each call in states 103 and 104.
     */
    private static int fadeLevel;
    private static int fadeStep;
    private static int elapsed;

    // Touch-pad geometry for the left, right, centre and bottom pads.
    private static final int hintTopY;
    private static final int leftPadY;
    private static final int leftPadH;
    private static final int rightPadH;
    private static final int rightPadX;
    private static final int centerPadW;
    private static final int centerPadX;
    private static final int bottomPadH;
    private static final int bottomPadW;
    private static final int bottomPadX;
    private static final int bottomPadY;
    /**
     * Indexed as [layer][cellY + 1][cellX + 1]; state 109 tests one flag bit of the entry under
     * the racer.
     */
    private static int[][][] tileFlags;

    /**
     * Reads Game.state once per call and runs only that state's handler, except that 103 continues
     * into 104; handlers change the state through Game.setState, and the new state's code runs on
     * a later call.
     */
    static void updateGame() {
        // Saving and ticking the background happen before the switch on every call; state 106
        // repeats both, so in that state they run twice per call.
        PlayerData.save();
        MenuScreens.tickBackground();

        switch (Game.state) {
            case 102: { // Drop-in camera animation before normal racing.
                // The % 512 keeps the index inside the 512-entry sine table; for example spinAngle
                // 200 gives (200 << 8) / 400 = 128, and the wobble is spinAngle times that table
                // entry shifted right by 16.
                int wave = (spinAngle << 8) / 400 % 512;
                int wobble = spinAngle * ImageCache.sineTable[wave % 512] >> 16;
                cameraX2 = 120 + TrackData.tileX(actorIndex) + (wobble >> 1);
                // The camera starts spinAngle above the racer's rest position and sinks onto it as
                // spinAngle shrinks.
                cameraY2 = 200 - TrackData.tileY(actorIndex) + spinAngle;
                // Zero is checked before the decay below, so the switch to racing happens on the
                // call after spinAngle reaches 0, with the camera already at rest.
                if (spinAngle == 0) {
                    Game.setState(103);
                }

                // The decay runs twice per call; each step removes an eighth plus one, so a
                // positive value strictly falls and lands on 0 without going negative, e.g. 80
                // becomes 69 and then 60.
                for (int i = 0; i < 2; i++) {
                    if (spinAngle > 0) {
                        spinAngle -= (spinAngle >> 3) + 1;
                    }
                }
                break;
            }

            case 103: { // Normal racing: keys and touch pads steer the heading.
                // Key 5 or fired key 0 opens the map view; key 6 or fired key 1 opens the in-game
                // menu.
                if (Game.keyPressed((byte) 5, true) || Game.keyFired(0)) {
                    Game.setState(105);
                }

                if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)) {
                    Game.setState(114);
                }

                // While the confirm input is held only the lock is set; when it is released the
                // idle timer is cleared and the pulse state begins.
                if (Game.keyPressed((byte) 4, true) || Game.keyPressed((byte) 15, true)
                        || Game.inRect(bottomPadX, bottomPadY, bottomPadX + bottomPadW, bottomPadY + bottomPadH, false, true)) {
                    inputLocked = true;
                } else if (inputLocked) {
                    idleTimer = 0;
                    Game.setState(106);
                    inputLocked = false;
                }

                // Right turn via keys or the right touch pad; turn speed ramps up while held and
                // resets when no steering input is present.
                if (Game.keyPressed((byte) 3, false) || Game.keyPressed((byte) 16, false)
                        || Game.inRect(rightPadX, 256 + (rightPadH >> 1), rightPadX + (leftPadH >> 1) + leftPadH, 256 + (rightPadH << 1), false, true)) {
                    // Turn speed grows only on every menuSpacing-th frame.
                    if (turnSpeed < maxTurnSpeed && Game.frameCounter % menuSpacing == 0) {
                        // For example, with menuSpacing 4, turnSpeed rises by 2 on every fourth
                        // frame while the turn is held, until it reaches maxTurnSpeed.
                        turnSpeed += 2;
                    }

                    // Adding 360 before the modulo keeps the sum non-negative, so 359 + 4 wraps to
                    // 3 and, in the left turn, 2 - 4 wraps to 358, as long as turnSpeed stays at
                    // or below 360.
                    heading = (heading + 360 + turnSpeed) % 360;
                    updateHeading();
                } else if (Game.keyPressed((byte) 2, false) || Game.keyPressed((byte) 14, false)
                        || Game.inRect(0, 256 + (leftPadY >> 1), 7 + (hintTopY >> 1) + hintTopY, 256 + (leftPadY << 1), false, true)) {
                    if (turnSpeed < maxTurnSpeed && Game.frameCounter % menuSpacing == 0) {
                        turnSpeed += 2;
                    }

                    heading = (heading + 360 - turnSpeed) % 360;
                    updateHeading();
                } else if (Game.keyPressed((byte) 0, true) || Game.keyPressed((byte) 12, true)
                        || Game.keyPressed((byte) 1, true) || Game.keyPressed((byte) 18, true)
                        || Game.inRect(centerPadX - (centerPadW >> 1), 231, centerPadX + (centerPadW << 1), 256 + (leftPadY >> 1), true, false)) {
                    Game.setState(104);
                } else {
                    // Clearing the speed when nothing steers makes the next turn start slowly
                    // again.
                    turnSpeed = 0;
                }

                // The result of updateShake is not used in this state.
                updateShake();
            }
            // falls through

            case 104: { // Ease the heading toward its target, then return to racing.
                // Runs for both 103 and 104 and halves the fade plus one each call, e.g. 40
                // becomes 19, 9, 4, 1 and then 0.
                if (fadeLevel > 0) {
                    fadeLevel -= (fadeLevel >> 1) + 1;
                }

                // The guard is needed because state 103 falls into this block; only state 104
                // eases the heading.
                if (Game.state == 104) {
                    if (heading == heading2) {
                        Game.setState(103);
                    } else {
                        if (heading < heading2) {
                            // The step is a quarter of the gap plus one, which never exceeds the
                            // gap, so the heading lands exactly on heading2; e.g. 10 toward 50
                            // goes to 21 and then 29. It follows the numeric difference, not the
                            // shorter way round the circle.
                            heading += (heading2 - heading >> 2) + 1;
                        } else {
                            heading -= (heading - heading2 >> 2) + 1;
                        }

                        heading = (heading + 360) % 360;
                        updateHeading();
                    }
                }

                updateFloatTexts();
                break;
            }

            case 105: { // Map view: zoom toggle and camera panning.
                if (Game.keyPressed((byte) 5, true) || Game.keyFired(0)) {
                    // Leaving the map view resets the level, clears the pan offsets and recentres
                    // both camera coordinates on the racer.
                    Game.resetLevel();
                    Game.setState(103);
                    cameraX = 0;
                    cameraY = 0;
                    cameraX2 = 120 + TrackData.tileX(actorIndex);
                    cameraY2 = 200 - TrackData.tileY(actorIndex);
                }

                if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)
                        || Game.keyPressed((byte) 4, true) || Game.keyPressed((byte) 15, true)) {
                    // The argument is 1 when scaleShift is 0 and 0 when it is 1, toggling the
                    // zoom; the camera is then rebuilt from the pan offsets shifted by the current
                    // ImageCache.scaleShift.
                    applyLevelSize(1 - ImageCache.scaleShift);
                    cameraX2 = 120 + TrackData.tileX(actorIndex) + (cameraX << ImageCache.scaleShift);
                    cameraY2 = 200 - TrackData.tileY(actorIndex) + (cameraY << ImageCache.scaleShift);
                }

                // Limits are the extents scaled by a factor over 512; for example an extent of
                // 1024 with livesLeft 256 gives 1024 * 256 >> 9 = 512.
                int limitY = boundsExtent[2] * livesLeft >> 9;
                int limitX = boundsExtent[3] * ammoCount >> 9;
                int limitW = boundsExtent[1] * ammoCount >> 9;

                // Panning moves the offset by 6 per call horizontally and 12 vertically; the
                // offset is shifted by scaleShift, so at shift 1 the camera moves twice as far.
                if (Game.keyPressed((byte) 3, false) || Game.keyPressed((byte) 16, false) || Game.inRect(180, 100, 240, 300, false, true)) {
                    if (cameraX2 > limitX) {
                        cameraX -= 6;
                        cameraX2 = 120 + TrackData.tileX(actorIndex) + (cameraX << ImageCache.scaleShift);
                    }
                }

                if (Game.keyPressed((byte) 2, false) || Game.keyPressed((byte) 14, false) || Game.inRect(0, 100, 60, 300, false, true)) {
                    if (cameraX < limitW - limitX) {
                        cameraX += 6;
                        cameraX2 = 120 + TrackData.tileX(actorIndex) + (cameraX << ImageCache.scaleShift);
                    }
                }

                if (Game.keyPressed((byte) 0, false) || Game.keyPressed((byte) 12, false) || Game.inRect(60, 0, 180, 100, false, true)) {
                    if (cameraY < limitY) {
                        cameraY += 12;
                        cameraY2 = 200 - TrackData.tileY(actorIndex) + (cameraY << ImageCache.scaleShift);
                    }
                }

                if (Game.keyPressed((byte) 1, false) || Game.keyPressed((byte) 18, false) || Game.inRect(60, 300, 180, 400, false, true)) {
                    if (cameraY2 > -limitY) {
                        cameraY -= 12;
                        cameraY2 = 200 - TrackData.tileY(actorIndex) + (cameraY << ImageCache.scaleShift);
                    }
                }

                break;
            }

            // Larger fadeStep values make each step bigger, so the pulse speeds up as it rises; at
            // fadeStep 4096 styles 0 to 3 add 512, 256, 170 and 128 to the base.
            case 106: { // Pulsing fade; the step size depends on the pulse style.
                int base = pulseTable[PlayerData.pulseStyle];
                int step = 0;

                // A style outside 0..4 leaves step at 0, which freezes the pulse.
                switch (PlayerData.pulseStyle) {
                    case 0:
                        step = base + (fadeStep >> 3);
                        break;
                    case 1:
                        step = base + (fadeStep >> 4);
                        break;
                    case 2:
                        step = base + fadeStep / 24;
                        break;
                    case 3:
                        step = base + (fadeStep >> 5);
                        break;
                    case 4:
                        step = base;
                        break;
                }

                // Rising stops once the next step would reach 16384; falling subtracts half a step
                // when lastState is 0 and turns back up once fadeStep drops to 0 or below.
                if (!pulseUp) {
                    if ((fadeStep += step) + step >= 16384) {
                        pulseUp = true;
                    }
                } else if ((fadeStep -= lastState == 0 ? step >> 1 : step) <= 0) {
                    pulseUp = false;
                }

                // For example, fadeStep 8192 gives fadeLevel 32.
                fadeLevel = fadeStep >> 8;

                if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)) {
                    Game.setState(103);
                }

                updateFloatTexts();
                PlayerData.save();
                MenuScreens.tickBackground();
                break;
            }

            case 107:
                advanceFrame();
                updateFloatTexts();
                break;

            case 109: {
                if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)) {
                    Game.setState(114);
                }

                if (lastState == 1) {
                    // With lastState 1, the up key or centre pad re-enters state 109 with
                    // ignoreInput cleared, and the confirm key or bottom pad drops straight back
                    // to racing.
                    if (Game.keyPressed((byte) 0, true) || Game.keyPressed((byte) 12, true)
                            || Game.inRect(centerPadX - (centerPadW >> 1), 231, centerPadX + (centerPadW << 1), 256 + (leftPadY >> 1), false, true)) {
                        ignoreInput = false;
                        Game.setState(109);
                    }

                    if (Game.keyPressed((byte) 4, true) || Game.keyPressed((byte) 15, true)
                            || Game.inRect(bottomPadX, bottomPadY, bottomPadX + bottomPadW, bottomPadY + bottomPadH, false, true)) {
                        fadeLevel = 0;
                        idleTimer = 0;
                        Game.setState(103);
                        animState = 0;
                        // This break skips updateRacer, advanceFrame and the float-text update for
                        // this call.
                        break;
                    }
                }

                updateRacer();
                advanceFrame();

                // Once the movement has settled, check the tile under the racer and return to racing.
                if (idleTimer <= 0 && busyTimer == 0 && animState != 3 && !boosting) {
                    // The +1 offsets index tileFlags one past the cell coordinates, so a cell of
                    // -1 maps to index 0.
                    int tableX = TrackData.cellX(actorIndex) + 1;
                    int tableY = TrackData.cellY(actorIndex) + 1;
                    int layer = TrackData.cells[actorIndex][7];
                    // When the flag bit is set on the tile under the racer, the player view is
                    // reset before racing resumes.
                    if ((tileFlags[layer][tableY][tableX] & 0x400000) != 0) {
                        resetPlayerView();
                    }

                    animState = 0;
                    Game.setState(103);

                    // A chosen slot other than 1 is marked used in buffer the first time, going
                    // from 0 to 1, and the choice is then cleared.
                    if (lastState != -1 && lastState != 1) {
                        if (buffer[lastState] == 0) {
                            buffer[lastState] = 1;
                        }

                        lastState = -1;
                    }
                }

                updateFloatTexts();
                break;
            }

            case 110: { // Restore the racer to the recorded position, then rejoin racing.
                // Checking for exactly 15 makes the restore run once as the state timer passes
                // that value; the level data entry is frameTick - 1, so frameTick must be at least
                // 1.
                if (Game.stateTimer == 15) {
                    TrackData.place(actorIndex, GameBase.levelData[worldIndex][levelIndex][frameTick - 1][0], GameBase.levelData[worldIndex][levelIndex][frameTick - 1][1], GameBase.levelData[worldIndex][levelIndex][frameTick - 1][2]);
                    // The third coordinate shifted right by 9 becomes the racer's layer, the same
                    // field state 109 uses to pick the tileFlags layer.
                    TrackData.cells[actorIndex][7] = GameBase.levelData[worldIndex][levelIndex][frameTick - 1][2] >> 9;
                    // The subtraction happens before the shift, so the offset is the position
                    // difference times 512.
                    offsetX = TrackData.worldX(actorIndex) - TrackData.worldX(mapSpriteId) << 9;
                    offsetY = TrackData.worldY(actorIndex) - TrackData.worldY(mapSpriteId) << 9;
                    camShiftY = 0;
                    camShiftX = 0;
                    Game.setState(103);
                }

                updateFloatTexts();
                updateShake();
                break;
            }

            case 112: { // End-of-race animation, then the result.
                // Nothing advances until 15 ticks into the state and until updateShake reports no
                // shake in progress.
                if (Game.stateTimer > 15) {
                    if (!updateShake()) {
                        boolean animating;

                        if (animFrames > 0) {
                            animFrames--;
                            // The sprite slides in as animFrames counts down; with animSpeed 10
                            // and animFrames 3 the offsets added to the base are 20, 10 and then
                            // 0.
                            frameOffset = directionCodes[frameIndex] + animFrames * animSpeed;
                            bodySprite.setX(frameOffset);

                            if (PlayerData.mode == 1) {
                                headSprite.setX(frameOffset + 53);
                            }

                            animating = true;
                        } else {
                            animPhase = 3;
                            animating = false;
                        }

                        boolean waiting;
                        if (!animating) {
                            // The loop animation advances once every half of climbCodes for the
                            // mode, e.g. a value of 8 gives one frame every 4 frames.
                            int period = climbCodes[PlayerData.mode] / 2;

                            if (Game.frameCounter % period == 0) {
                                frameOffset = frameBase[PlayerData.mode] << 3;
                                bodySprite.setX(frameOffset + frameIndex);
                                frameIndex++;
                            }

                            // At the end of the loop frameIndex returns to 0, except in mode 3,
                            // where it holds on the last frame.
                            if (frameIndex == fallCodes[PlayerData.mode]) {
                                frameIndex = PlayerData.mode == 3 ? fallCodes[PlayerData.mode] - 1 : 0;
                            }

                            // Any confirm key, fired key 0 or a touch above the bottom margin ends
                            // the wait; while the slide is still running the press is ignored.
                            if (Game.keyPressed((byte) 4, true) || Game.keyPressed((byte) 15, true)
                                    || Game.keyPressed((byte) 5, true)
                                    || Game.inRect(0, 0, 240, 400 - Game.bottomMargin, true, false)
                                    || Game.keyFired(0)) {
                                waiting = false;
                            } else {
                                waiting = true;
                            }
                        } else {
                            waiting = true;
                        }

                        if (!waiting) {
                            // In frameCount 2 a strictly higher score than targetScore sets status
                            // 6 and counts a round; otherwise status 5 is set and the streak
                            // grows, with cues on the first and fifth loss in a row. Other modes
                            // go to the results state.
                            if (frameCount == 2) {
                                if (score > PlayerData.targetScore) {
                                    PlayerData.statusA = 6;
                                    PlayerData.statusB = 6;
                                    PlayerData.rounds++;
                                } else {
                                    PlayerData.statusA = 5;
                                    PlayerData.statusB = 5;
                                    PlayerData.streak++;
                                    if (PlayerData.streak == 1) {
                                        Game.playCue(9);
                                    } else if (PlayerData.streak == 5) {
                                        Game.playCue(10);
                                    }
                                }

                                clearEnabledFlags();
                                Game.setState(51);
                            } else {
                                clearEnabledFlags();
                                Game.setState(115);
                            }

                        }
                    }
                }

                updateFloatTexts();
                break;
            }

            case 113: { // Slot selection by touch or left/right keys.
                if (Game.touchDown) {
                    if (Game.inRect(15, 100, 225, 400 - Game.bottomMargin, false, true)) {
                        // The touched column picks the slot: (x - 15) / 56 maps x from 15 to 224
                        // onto slots 0 to 3, e.g. x 130 gives slot 2; a change restarts the state
                        // timer and latches the touch.
                        if (cursorSlot != (Game.touchX[0] - 15) / 56) {
                            cursorSlot = (Game.touchX[0] - 15) / 56;
                            touchLatched = true;
                            Game.stateTimer = 0;
                        }
                    } else if (touchLatched) {
                        // When the rectangle test fails while latched, a touch within the band
                        // half a sprite width around y 200 on an available slot toggles the
                        // choice; the latch is then dropped.
                        if (Game.touchX[0] > 15 && Game.touchX[0] < 225
                                && Game.touchY[0] > 200 - (ImageCache.sprites[84].width() >> 1)
                                && Game.touchY[0] < 200 + (ImageCache.sprites[84].width() >> 1)
                                && PlayerData.slotStates[cursorSlot] == 1) {
                            // Choosing the slot already held clears the choice to -1; any other
                            // available slot replaces it.
                            lastState = lastState != cursorSlot ? cursorSlot : -1;
                        }

                        touchLatched = false;
                    }
                }

                if (Game.keyPressed((byte) 2, true)) {
                    // Adding 4 before the modulo wraps left from slot 0 to 3; the break skips the
                    // confirm and back checks for this call.
                    cursorSlot = (4 + cursorSlot - 1) % 4;
                    Game.stateTimer = 0;
                    break;
                }

                if (Game.keyPressed((byte) 3, true)) {
                    cursorSlot = (4 + cursorSlot + 1) % 4;
                    Game.stateTimer = 0;
                    break;
                }

                if (Game.keyPressed((byte) 4, true) || Game.keyPressed((byte) 15, true)
                        || Game.keyPressed((byte) 5, true) || Game.keyFired(0)) {
                    // Confirm only takes effect on an available slot, then toggles the choice and
                    // resumes racing; back returns to the state stored in savedKeyY.
                    if (PlayerData.slotStates[cursorSlot] == 1) {
                        lastState = lastState != cursorSlot ? cursorSlot : -1;
                        Game.setState(103);
                    }
                } else if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)) {
                    Game.setState(savedKeyY);
                }

                break;
            }

            case 114: { // In-game menu.
                if (Game.keyPressed((byte) 6, true) || Game.keyFired(1)) {
                    Game.setState(returnScreen);
                } else {
                    Cursor.update();

                    if (Cursor.moved) {
                        // Item 0 resumes play, item 1 opens slot selection and the item at index
                        // flashTimer - 1 asks for quit confirmation; the moved flag is cleared
                        // after handling.
                        if (Cursor.index == 0) {
                            Game.setState(returnScreen);
                        } else if (Cursor.index == 1) {
                            Game.setState(113);
                        } else if (Cursor.index == flashTimer - 1) {
                            Game.setState(117);
                        }

                        Cursor.moved = false;
                    } else if (Cursor.selected) {
                        // Item 2 shows the menu only when its value is 0; for any other item, when
                        // hasExtra is true, Game.extraFlag is assigned from item flashTimer - 2
                        // and menu 150 opens only when that value is 0.
                        if (Cursor.index == 2) {
                            Menu.visible = Cursor.values[2] == 0;
                            Menu.refresh();

                            if (Menu.visible) {
                                Menu.openItem((byte) (4 + worldIndex), true, 0);
                            }
                        } else if (Game.hasExtra && (Game.extraFlag = Cursor.values[flashTimer - 2] == 0)) {
                            Game.openMenu(150);
                        }
                    }
                }

                // The counter climbs until it passes 14, then falls until it passes 0, giving a
                // blink that runs between about -1 and 15.
                if (blinkPhase == 0) {
                    if (blinkCounter++ >= 14) {
                        blinkPhase = 1;
                    }
                } else if (blinkCounter-- <= 0) {
                    blinkPhase = 0;
                }

                break;
            }

            case 115: { // Results: count up the bonus, save records, then advance or return to the menu.
                if (optionIndex == 0) {
                    // The bonus drains into cash one unit per call once the state timer passes 45.
                    if (pendingBonus > 0 && Game.stateTimer > 45) {
                        pendingBonus--;
                        PlayerData.cash++;
                    }

                    if (Game.keyPressed((byte) 5, true) || Game.keyPressed((byte) 4, true)
                            || Game.keyPressed((byte) 15, true) || Game.keyFired(0)) {
                        // A first press skips the wait to 45, the next press pays the rest of the
                        // bonus at once, and a later press moves on according to frameCount.
                        if (Game.stateTimer < 45) {
                            Game.stateTimer = 45;
                        } else if (pendingBonus > 0) {
                            PlayerData.cash += pendingBonus;
                            pendingBonus = 0;
                        } else if (frameCount == 1) {
                            // Levels 0 to 3 start elapsed at 0, later levels at 4; it is then
                            // adjusted within 0..4 in the next phase.
                            elapsed = levelIndex < 4 ? 0 : 4;
                            // The score is stored as a byte in column 0 and read back later with &
                            // 255, so values from 0 to 255 keep their order.
                            PlayerData.records[worldIndex - 1][levelIndex][0] = (byte) score;
                            int sum = 0;

                            int cell;
                            // Row 8 gets, per column, the sum over levels 0 to levelIndex; for
                            // example 3, 5 and 2 give 10. The sum is stored as a byte.
                            for (cell = 0; cell < PlayerData.records[worldIndex - 1][8].length; cell++) {
                                for (int level = 0; level <= levelIndex; level++) {
                                    sum += PlayerData.records[worldIndex - 1][level][cell];
                                }

                                PlayerData.records[worldIndex - 1][8][cell] = (byte) sum;
                                sum = 0;
                            }

                            // Sort the totals and rebuild the ranked record table from them.
                            int[] sortedKeys = new int[PlayerData.records[worldIndex - 1][8].length];
                            int[] sortedCopy = new int[PlayerData.records[worldIndex - 1][8].length];
                            boolean matches = false;
                            boolean sorted = false;

                            // Both arrays start as unsigned copies of the totals row.
                            for (cell = 0; cell < sortedKeys.length; cell++) {
                                sortedKeys[cell] = PlayerData.records[worldIndex - 1][8][cell] & 255;
                                sortedCopy[cell] = PlayerData.records[worldIndex - 1][8][cell] & 255;
                            }

                            int segment;
                            int current;
                            int next;
                            // Each pass bubbles sortedCopy toward ascending order; the first cell
                            // where sortedKeys differs is copied across and another pass runs, so
                            // the loop ends when a pass finds the two arrays equal.
                            while (!sorted) {
                                for (cell = 0; cell < sortedKeys.length; cell++) {
                                    current = sortedCopy[cell];
                                    if (cell >= sortedCopy.length - 1) {
                                        break;
                                    }

                                    next = sortedCopy[cell + 1];
                                    if (current > next) {
                                        sortedCopy[cell] = next;
                                        sortedCopy[cell + 1] = current;
                                    }
                                }

                                sorted = true;

                                for (cell = 0; cell < sortedKeys.length; cell++) {
                                    if (sortedKeys[cell] != sortedCopy[cell]) {
                                        for (segment = 0; segment < sortedKeys.length; segment++) {
                                            sortedKeys[cell] = sortedCopy[cell];
                                        }

                                        sorted = false;
                                        break;
                                    }
                                }
                            }

                            System.arraycopy(sortedCopy, 0, sortedKeys, 0, sortedKeys.length);

                            // Clearing the ranks to -1 marks every record column as free before
                            // ranking.
                            for (cell = 0; cell < cacheIds.length; cell++) {
                                cacheIds[cell] = -1;
                            }

                            // For each rank, the first free column whose total equals that rank's
                            // value is copied into cellLevels and marked taken, so equal totals go
                            // to the lowest unused columns in turn.
                            for (cell = 0; cell < sortedKeys.length; cell++) {
                                segment = 0;

                                while (segment < PlayerData.records[worldIndex - 1].length) {
                                    for (current = 0; current < cacheIds.length; current++) {
                                        if (cacheIds[current] == segment) {
                                            matches = true;
                                        }
                                    }

                                    if ((byte) sortedKeys[cell] != PlayerData.records[worldIndex - 1][PlayerData.records[worldIndex - 1].length - 1][segment]
                                            || matches) {
                                        matches = false;
                                        segment++;
                                    } else {
                                        for (current = 0; current <= levelIndex; current++) {
                                            cellLevels[worldIndex - 1][current][cell] = PlayerData.records[worldIndex - 1][current][segment];
                                        }

                                        cacheIds[cell] = segment;
                                        // The last row of cellLevels receives the sorted total for
                                        // the rank.
                                        cellLevels[worldIndex - 1][cellLevels[worldIndex - 1].length - 1][cell] = (byte) sortedCopy[cell];
                                        break;
                                    }
                                }
                            }

                            // The ranked table is built once; optionIndex 1 switches to the phase
                            // where elapsed is adjusted.
                            fadeTimer = 150;
                            optionIndex = 1;
                        } else if (frameCount == 0) {
                            // Without records, the next level is offered until levelIndex reaches
                            // 7, after which the scene goes to state 51.
                            if (levelIndex < 7) {
                                levelIndex++;
                                Game.setState(116);
                            } else {
                                Game.setState(51);
                            }
                        }
                    }
                } else if (optionIndex == 1) {
                    if (Game.keyPressed((byte) 2, true) || Game.keyPressed((byte) 14, true)
                            || Game.inRect(0, 50, 30, 100, true, false)) {
                        if (elapsed > 0) {
                            elapsed--;
                        }
                    } else if (Game.keyPressed((byte) 3, true) || Game.keyPressed((byte) 16, true)
                            || Game.inRect(210, 50, 240, 100, true, false)) {
                        if (elapsed < 4) {
                            elapsed++;
                        }
                    } else if (Game.keyPressed((byte) 5, true) || Game.keyPressed((byte) 4, true)
                            || Game.keyPressed((byte) 15, true) || Game.keyFired(0)) {
                        // Confirm clears the pending value; before level 7 it advances, records
                        // the new level in levelsDone and plays the sound, otherwise it finds the
                        // player's rank and moves to the payout phase.
                        PlayerData.pending = 0;

                        if (levelIndex < 7) {
                            levelIndex++;
                            optionIndex = 0;
                            Game.setState(116);
                            PlayerData.levelsDone[worldIndex - 1] = (byte) levelIndex;
                            SoundPlayer.play("MGCCPLY", 0);
                        } else {
                            filledSlots = 0;

                            // For example, cacheIds of 2, 0, 1 and 3 give filledSlots 1: one
                            // column ranked before column 0, which holds the stored score.
                            for (int idx = 0; idx < cacheIds.length; idx++) {
                                if (cacheIds[idx] == 0) {
                                    break;
                                }

                                filledSlots++;
                            }

                            optionIndex = 3;

                            // Only ranks 0 to 2 earn a bonus from the bonuses table.
                            if (filledSlots < 3) {
                                comboCount = PlayerData.bonuses[worldIndex - 1][filledSlots];
                            }

                            if (worldIndex == 3 && levelIndex == 7 && filledSlots == 0 && PlayerData.unlocked[6]) {
                                PlayerData.unlocked[6] = false;
                            }
                        }
                    }
                } else if (optionIndex == 3) {
                    // The bonus is paid in chunks of 50 after 45 ticks, e.g. 120 goes to 70, 20
                    // and then 0 with the last 20 paid whole; a press pays the remainder, and the
                    // next press awards stars and cues.
                    if (filledSlots < 3) {
                        if (comboCount > 0 && Game.stateTimer > 45) {
                            if (comboCount < 50) {
                                PlayerData.cash += comboCount;
                                comboCount = 0;
                            } else {
                                comboCount -= 50;
                                PlayerData.cash += 50;
                            }
                        }

                        if (Game.keyPressed((byte) 5, true) || Game.keyPressed((byte) 4, true)
                                || Game.keyPressed((byte) 15, true) || Game.keyFired(0)) {
                            if (comboCount > 0) {
                                PlayerData.cash += comboCount;
                                comboCount = 0;
                            } else {
                                SoundPlayer.play("MGCCPLY", 0);
                                Game.setState(51);

                                // Stars become 4 - filledSlots only if that beats the stored
                                // value; the next world entry moves from -1 to 0 when present.
                                if (4 - filledSlots > PlayerData.stars[worldIndex - 1]) {
                                    PlayerData.stars[worldIndex - 1] = (byte) (4 - filledSlots);
                                }

                                if (worldIndex < PlayerData.stars.length) {
                                    if (PlayerData.stars[worldIndex] == -1) {
                                        PlayerData.stars[worldIndex] = 0;
                                    }
                                }

                                Game.playCue(11 + worldIndex - 1);

                                // The cash tiers are checked in order 0, 1, 2 and only the first
                                // one reached plays its cue.
                                if (PlayerData.cash >= MenuScreens.tiers[0]) {
                                    Game.playCue(15);
                                } else if (PlayerData.cash >= MenuScreens.tiers[1]) {
                                    Game.playCue(16);
                                } else if (PlayerData.cash >= MenuScreens.tiers[2]) {
                                    Game.playCue(17);
                                }
                            }
                        }
                    }

                    // Any confirm press in this phase, including one handled just above, resets
                    // levelIndex to 0 and leaves to state 51.
                    if (Game.keyPressed((byte) 5, true) || Game.keyPressed((byte) 4, true)
                            || Game.keyPressed((byte) 15, true) || Game.keyFired(0)) {
                        levelIndex = 0;
                        Game.setState(51);
                    }
                }

                break;
            }

            case 116:
                Cursor.update();

                // Item 0 goes to state 101 and item 1 to state 51.
                if (Cursor.moved) {
                    if (Cursor.index == 0) {
                        Game.setState(101);
                    } else if (Cursor.index == 1) {
                        Game.setState(51);
                    }

                }
                break;

            case 117: { // Quit confirmation.
                boolean moved = false;

                // Back, left or fired key 1 returns to the in-game menu without reading the
                // cursor.
                if (Game.keyPressed((byte) 6, true) || Game.keyPressed((byte) 2, true)
                        || Game.keyPressed((byte) 14, true) || Game.keyFired(1)) {
                    Game.setState(114);
                } else {
                    Cursor.update();

                    if (Cursor.moved) {
                        moved = true;
                    }
                }

                if (moved) {
                    if (Cursor.index == 0) {
                        Game.setState(114);
                    } else {
                        // Quitting clears the flags and the slot choice; in frameCount 2 it sets
                        // the same status and round count as beating the target in state 112.
                        clearEnabledFlags();
                        lastState = -1;

                        if (frameCount == 2) {
                            PlayerData.statusA = 6;
                            PlayerData.statusB = 6;
                            PlayerData.rounds++;
                        }

                        SoundPlayer.play("MGCCPLY", 0);
                        Game.setState(51);
                    }
                }

                break;
            }
        }

        if (PlayerData.mode == 1) { // First-person camera: head bob and smoothed heading.
            // The camera follows only in the drop-in, racing, easing, map and pulse states.
            if (Game.state == 102 || Game.state == 103 || Game.state == 105 || Game.state == 106 || Game.state == 104) {
                // The two bob offsets use different rates, 3 and 4 table steps per frame, with a
                // 127-step phase shift on the vertical one; each is 128 times the table entry
                // shifted right by 16.
                bobX = 128 * ImageCache.sineTable[Game.frameCounter * 3 % 512] >> 16;
                bobY = 128 * ImageCache.sineTable[((Game.frameCounter << 2) + 127) % 512] >> 16;
                // Once the smoothed heading falls behind, the counter runs every call, and
                // smoothing starts only after it passes 7, so the view lags a few frames behind a
                // turn.
                if (bulletX > 0 || smoothHeading != heading) {
                    bulletX++;
                }

                // A gap beyond 180 degrees either way is closed the other way round the circle;
                // heading 10 with smoothHeading 350 gives diff -340, and (10 - (-10)) / 8 + 1
                // moves it to 353.
                int diff = heading - smoothHeading;

                if (bulletX > 7) {
                    if (diff < 0) {
                        if (diff > -180) {
                            // Integer division truncates toward zero, so a small gap such as -5
                            // moves by 1; the step never exceeds the gap, so smoothHeading lands
                            // on heading.
                            smoothHeading += diff / 8 - 1;
                        } else {
                            smoothHeading += (heading - (smoothHeading - 360)) / 8 + 1;
                        }
                    } else if (diff > 180) {
                        smoothHeading -= (smoothHeading - (heading - 360)) / 8 + 1;
                    } else if (diff > 0) {
                        smoothHeading += (diff >> 3) + 1;
                    }

                    // The result is wrapped back into 0..359 after a step crosses either end.
                    if (smoothHeading < 0) {
                        smoothHeading += 360;
                    } else if (smoothHeading >= 360) {
                        smoothHeading -= 360;
                    }
                }

                // Degrees map onto the 512-entry table, e.g. 90 degrees gives index 128; adding
                // 128 reads a quarter turn later for the second component.
                int sIdx = (smoothHeading << 9) / 360;
                panelWidth = 2048 * ImageCache.sineTable[sIdx % 512] >> 16;
                panelHeight = 2048 * ImageCache.sineTable[(sIdx + 128) % 512] >> 16;
                // The camera entity sits half the panel offsets from the racer's pixel position,
                // with the bob added and 256 added to the height.
                TrackData.place(cameraEntity, TrackData.pixelX(actorIndex) + (panelWidth >> 1) + bobX,
                        TrackData.pixelY(actorIndex) - (panelHeight >> 1),
                        TrackData.pixelZ(actorIndex) + 256 + bobY);
                int col = columnForX(smoothHeading);
                // The head sprite frame column is chosen from the smoothed heading and spaced by
                // animSpeed.
                headSprite.setX(53 + directionCodes[frameIndex] + col * animSpeed);

                // Resetting the counter once settled makes the next turn wait the full delay again
                // before smoothing starts.
                if (diff == 0 && turnSpeed == 0) {
                    bulletX = 0;
                }
            }
        }
    }

}
