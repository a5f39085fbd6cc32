/*
 * Advances one racer by one tick of a tile-based track simulation. All state lives in static
 * fields, and TrackData holds the actor's position and its current layer in
 * actorData[actorIndex][7]. updateRacer turns the speed and heading into a per-tick X/Y step. It
 * then runs the branch for animState: rolling with walls, slopes and special cells; airborne with
 * gravity and landing; riding a slope; or an arced flight to another actor. The method ends with a
 * shared collision penalty and a camera update. World coordinates use 512 units per tile, and grid
 * indices are taken as (pos >> 9) + 1.
 */
package com.renrolia.MGCC;

public final class RaceScene extends GameBase {

    /**
     * Set in the exit-cell branch of the rolling state to the camera-to-sprite difference scaled
     * by 512 (<< 9).
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Both camera shifts are reset to 0 together with offsetX/offsetY.
     */
    private static int camShiftY;
    private static int camShiftX;

    /**
     * Interpolated flight position written to the actor each tick of state 4.
     */
    private static int animX;
    private static int animY;
    private static int animZ;

    /**
     * Actor whose screen offsets anchor offsetX/offsetY in the exit-cell branch.
     */
    private static int mapSpriteId;
    /**
     * Flight step counter; the flight spans 30 steps and the counter is incremented once per
     * state-4 tick.
     */
    private static int animStep;
    private static int spawnX;        // start point of the flight (state 4)
    private static int spawnY;
    private static int spawnZ;
    private static int flightTarget;  // actor the flight (state 4) heads to

    /**
     * Indexed [layer][row][column]. Bits 0x100/0x200 are slopes along Y and 0x400/0x800 are slopes
     * along X. 0x4000..0x20000 are boost cells with headings 180/270/90/0, and 0x40000 slows the
     * racer. 0x80000 is special, 0x100000 drops the racer out, 0x200000 launches it and 0x800000
     * is a landing platform.
     */
    private static int[][][] tileFlags;
    // per layer: walls 0..3 are straight sides, 4..7 are diagonals
    private static Point3[][][][] entityGrid;
    private static boolean boosting;
    private static int animState;  // 0=stopped, 1=rolling, 2=airborne, 3=on a slope, 4=flying to a target
    /**
     * Subtracted when the racer is turned back by 180 degrees, so a nonzero value turns the
     * reversal slightly short of a full half turn.
     */
    private static int turnSpeed;

    /**
     * Chooses how special cells and nearby flagged actors act: 1 triggers effects and halves
     * speed; 2 and 3 bounce the racer and count coins or gems.
     */
    static int worldIndex;
    /**
     * -1 means no effect is running; the special-cell branch only starts a new one while it is -1.
     */
    static int effectIndex;
    /**
     * Set to the index in lookupTable of the pursuer that caught the racer.
     */
    static int frameTick;
    /**
     * Distance to the last pursuer checked, kept across ticks; the pursuer loop stops at the first
     * one farther than this.
     */
    private static int minDist;
    /**
     * Heading in degrees; the reflection formulas add 360 or more before % 360 so the result stays
     * in 0..359.
     */
    private static int heading;

    private static byte[] byteData;
    /**
     * Actor indices of pursuers; -1 marks an empty slot that is skipped.
     */
    static int[] lookupTable;
    private static int score;
    /**
     * Screen anchor of the racer, recomputed at the end of every update.
     */
    static int cameraX;
    static int cameraY;

    /**
     * Rows hold cell X, cell Y and layer in [0..2], the index of the effect row in [3], an active
     * flag in [4] and a counter in [5].
     */
    private static int[][] activeSprites;
    /**
     * Per-tick X step of the racer; armorPoints is the matching Y step. Both are rebuilt from
     * speed and heading at the start of each update.
     */
    private static int comboCount2;
    private static int armorPoints;
    /**
     * Map size in cells, used as the upper bound of every grid index check.
     */
    private static byte mapHeight;
    /**
     * Compared with 0 and 2: 0 halves slope acceleration, and 0 or 2 skips the wall speed penalty.
     */
    private static int lastState;
    private static byte mapWidth;
    /**
     * Incremented on every wall hit, landing and platform bounce.
     */
    private static int bounceCount;
    /**
     * Racer speed. The step length is (idleTimer >> 6) times a sine-table entry >> 16, and boost
     * cells cap it at 8192.
     */
    private static int idleTimer;
    /**
     * Vertical velocity while airborne. On a slope it records the Z change of the last tick, so a
     * launch keeps that momentum.
     */
    private static int busyTimer;
    /**
     * Holds the slope bit the racer rides: 256 or 512 for slopes along Y, 1024 or 2048 for slopes
     * along X.
     */
    private static int slopeDir;
    /**
     * Z position at the previous slope tick, used to derive busyTimer.
     */
    private static int manaPoints;
    public static int hintIndex;
    /**
     * Used as the layer count: layer indices are checked against it before tileFlags is indexed.
     */
    public static byte lastInput;
    /**
     * Actor index of the racer this update moves.
     */
    static int actorIndex;

    /**
     * Runs one tick for the racer. Walls clamp or reflect the X/Y step before TrackData.moveActor
     * applies it. Branches that end with break before moveActor, such as a landing or a fall,
     * leave the actor where setZ or resetPlayerView put it.
     */
    private static void updateRacer() {
        // The layer is read once; branches may write a new layer to actorData[7], but the rest of
        // this tick keeps using the old value.
        int curTileZ = TrackData.actorData[actorIndex][7];
        // Maps degrees onto a 512-step circle: 90 degrees gives 128, and 180 gives 256.
        int direction = (heading << 9) / 360;
        // The +127 offset is almost a quarter of the 512-step circle, so the X step uses a
        // phase-shifted entry of the table that Y uses. With idleTimer 4096, a table entry of
        // 65536 gives a step of 64.
        comboCount2 = (idleTimer >> 6) * Sprites.sinTable[(direction + 127) % 512] >> 16;
        armorPoints = (idleTimer >> 6) * Sprites.sinTable[direction % 512] >> 16;
        // The +1 shift matches the (pos >> 9) + 1 indices used below, so positions 0..511 fall in
        // column 1.
        int gridX = TrackData.tileX(actorIndex) + 1;
        int gridZ = TrackData.tileY(actorIndex) + 1;
        // Only X and Y are filled here; the airborne state fills Z itself.
        Point3 prevPos = new Point3(TrackData.posX(actorIndex), TrackData.posY(actorIndex));
        Point3 newPos = new Point3(prevPos.x + comboCount2, prevPos.y + armorPoints);
        // Friction is skipped while boosting. It removes 128 per tick when lastState is nonzero
        // and the racer is not airborne, and 64 otherwise.
        if ((animState == 1 || animState == 3 || animState == 2) && idleTimer > 0 && !boosting) {
            if (lastState != 0 && animState != 2) {
                idleTimer -= 128;
            } else {
                idleTimer -= 64;
            }
        }
        boolean collision = false;
        switch (animState) {
            case 1: {
                // Leaving the map switches to airborne, but the rest of the rolling logic still
                // runs for this tick.
                if (gridX < 0 || gridZ < 0 || gridX > mapWidth - 1 || gridZ > mapHeight - 1) {
                    animState = 2;
                }
                // Wall 0 mirrors the heading about the X axis. The Y step becomes 512 minus
                // newPos.y mod 512: newPos.y 1000 gives 24, and an exact multiple of 512 would
                // give 512, which is cleared to 0.
                if (entityGrid[curTileZ][0] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][0].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][0][i][0], entityGrid[curTileZ][0][i][1], 0)) {
                            heading = (360 + (360 - heading)) % 360;
                            armorPoints = -((newPos.y + 512) % 512 - 512);
                            if (armorPoints == 512) {
                                armorPoints = 0;
                            }
                            collision = true;
                        }
                    }
                }
                // Wall 1 also mirrors about the X axis. The Y step becomes -(newPos.y mod 512 +
                // 1): newPos.y 1000 gives -489.
                if (entityGrid[curTileZ][1] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][1].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][1][i][0], entityGrid[curTileZ][1][i][1], 1)) {
                            heading = (360 + (360 - heading)) % 360;
                            armorPoints = -((newPos.y % 512) + 1);
                            collision = true;
                        }
                    }
                }
                // Walls 2 and 3 do the same on X and mirror the heading about the Y axis (180 -
                // heading).
                if (entityGrid[curTileZ][2] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][2].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][2][i][0], entityGrid[curTileZ][2][i][1], 2)) {
                            heading = (360 + (180 - heading)) % 360;
                            comboCount2 = -((newPos.x + 512) % 512 - 512);
                            if (comboCount2 == 512) {
                                comboCount2 = 0;
                            }
                            collision = true;
                        }
                    }
                }
                if (entityGrid[curTileZ][3] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][3].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][3][i][0], entityGrid[curTileZ][3][i][1], 3)) {
                            heading = (360 + (180 - heading)) % 360;
                            comboCount2 = -((newPos.x % 512) + 1);
                            collision = true;
                        }
                    }
                }
                // Target cell after the wall clamps; for example, X 1000 plus a step of 24 gives
                // (1024 >> 9) + 1 = 3.
                int gridX2 = ((prevPos.x + comboCount2) >> 9) + 1;
                int gridZ2 = ((prevPos.y + armorPoints) >> 9) + 1;
                newPos.x = prevPos.x + comboCount2;
                newPos.y = prevPos.y + armorPoints;
                if (gridX2 >= 0 && gridZ2 >= 0 && gridX2 < mapWidth && gridZ2 < mapHeight) {
                    // climbing onto a slope of the layer above
                    if (lastInput - 1 > curTileZ) {
                        // Flags of the target cell one layer up. Entering it on +X needs 0x400, -X
                        // needs 0x800, +Y needs 0x200 and -Y needs 0x100; any match starts slope
                        // riding on the next layer.
                        int flags = tileFlags[curTileZ + 1][gridZ2][gridX2];
                        if (gridX2 != gridX) {
                            if (comboCount2 > 0) {
                                if ((flags & 0x400) != 0) {
                                    animState = 3;
                                    TrackData.actorData[actorIndex][7] = curTileZ + 1;
                                }
                            } else if (comboCount2 < 0 && (flags & 0x800) != 0) {
                                animState = 3;
                                TrackData.actorData[actorIndex][7] = curTileZ + 1;
                            }
                        }
                        if (gridZ2 != gridZ) {
                            if (armorPoints > 0) {
                                if ((flags & 0x200) != 0) {
                                    animState = 3;
                                    TrackData.actorData[actorIndex][7] = curTileZ + 1;
                                }
                            } else if (armorPoints < 0 && (flags & 0x100) != 0) {
                                animState = 3;
                                TrackData.actorData[actorIndex][7] = curTileZ + 1;
                            }
                        }
                    }
                    // rolling down onto a slope of the current layer
                    if (curTileZ > 0) {
                        // Looks one cell beyond the target on the current layer, so the slope is
                        // entered from its low end; the bound checks keep the +1/-1 neighbour
                        // inside the map.
                        if (gridX2 != gridX) {
                            if (comboCount2 > 0 && gridX2 < mapWidth - 1) {
                                if ((tileFlags[curTileZ][gridZ2][gridX2 + 1] & 0x800) != 0) {
                                    animState = 3;
                                    TrackData.actorData[actorIndex][7] = curTileZ;
                                }
                            } else if (comboCount2 < 0 && gridX2 > 0 && (tileFlags[curTileZ][gridZ2][gridX2 - 1] & 0x400) != 0) {
                                animState = 3;
                                TrackData.actorData[actorIndex][7] = curTileZ;
                            }
                        }
                        if (gridZ2 != gridZ) {
                            if (armorPoints > 0 && gridZ2 < mapHeight - 1) {
                                if ((tileFlags[curTileZ][gridZ2 + 1][gridX2] & 0x100) != 0) {
                                    animState = 3;
                                    TrackData.actorData[actorIndex][7] = curTileZ;
                                }
                            } else if (armorPoints < 0 && gridZ2 > 0 && (tileFlags[curTileZ][gridZ2 - 1][gridX2] & 0x200) != 0) {
                                animState = 3;
                                TrackData.actorData[actorIndex][7] = curTileZ;
                            }
                        }
                    }
                }
                // Diagonals are tested only when the step heads toward them. Walls 5 and 7 swap
                // the X and Y steps, and the heading becomes (90 - heading) mod 360: heading 30
                // turns to 60.
                if ((comboCount2 < 0 || armorPoints > 0) && entityGrid[curTileZ][5] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][5].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][5][i][0], entityGrid[curTileZ][5][i][1], 5)) {
                            heading = (405 + (45 - heading)) % 360;
                            int temp = comboCount2;
                            comboCount2 = armorPoints;
                            armorPoints = temp;
                            collision = true;
                        }
                    }
                }
                if ((comboCount2 > 0 || armorPoints < 0) && entityGrid[curTileZ][7] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][7].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][7][i][0], entityGrid[curTileZ][7][i][1], 7)) {
                            heading = (405 + (45 - heading)) % 360;
                            int temp2 = comboCount2;
                            comboCount2 = armorPoints;
                            armorPoints = temp2;
                            collision = true;
                        }
                    }
                }
                // Walls 4 and 6 swap and negate the steps, and the heading becomes (270 - heading)
                // mod 360: heading 30 turns to 240.
                if ((comboCount2 < 0 || armorPoints < 0) && entityGrid[curTileZ][4] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][4].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][4][i][0], entityGrid[curTileZ][4][i][1], 4)) {
                            heading = (585 + (45 - heading)) % 360;
                            int temp3 = comboCount2;
                            comboCount2 = -armorPoints;
                            armorPoints = -temp3;
                            collision = true;
                        }
                    }
                }
                if ((comboCount2 > 0 || armorPoints > 0) && entityGrid[curTileZ][6] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][6].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][6][i][0], entityGrid[curTileZ][6][i][1], 6)) {
                            heading = (585 + (45 - heading)) % 360;
                            int temp4 = comboCount2;
                            comboCount2 = -armorPoints;
                            armorPoints = -temp4;
                            collision = true;
                        }
                    }
                }
                // Cell effects use the racer's current cell, skip row and column 0, and are
                // skipped entirely when lastState is 2.
                if (gridX > 0 && gridZ > 0 && gridX < mapWidth && gridZ < mapHeight && lastState != 2) {
                    int cellFlags = tileFlags[curTileZ][gridZ][gridX];
                    int turbineId = -1;
                    boolean isSlow = false;
                    // Only the first matching bit counts, so a cell with several boost bits uses
                    // the earliest one in this order.
                    if ((cellFlags & 0x4000) != 0) {
                        turbineId = 180;
                    } else if ((cellFlags & 0x8000) != 0) {
                        turbineId = 270;
                    } else if ((cellFlags & 0x10000) != 0) {
                        turbineId = 90;
                    } else if ((cellFlags & 0x20000) != 0) {
                        turbineId = 0;
                    } else if ((cellFlags & 0x40000) != 0) {
                        isSlow = true;
                    }
                    // Cleared each tick here, so friction at the top of the method stops being
                    // skipped as soon as the racer leaves a boost cell.
                    boosting = false;
                    if (turbineId != -1 || isSlow) {
                        // offX and offZ run 1..512; 512 means the position lies exactly on a tile
                        // boundary, and the boost test below excludes that case.
                        int offX = 512 - (TrackData.posX(actorIndex) % 512);
                        int offZ = 512 - (TrackData.posY(actorIndex) % 512);
                        if (turbineId != -1 && offX > 0 && offX < 512 && offZ > 0 && offZ < 512) {
                            boosting = true;
                            heading = turbineId;
                            // The minimum of 16 lets a stopped racer be boosted. Each pass adds a
                            // sixteenth: 1024 becomes 1088, then 1156. The cap is 8192.
                            if (idleTimer < 16) {
                                idleTimer = 16;
                            }
                            for (int j = 0; j < 2; j++) {
                                idleTimer += idleTimer >> 4;
                            }
                            if (idleTimer > 8192) {
                                idleTimer = 8192;
                            }
                        }
                        // The slow cell acts only in the middle 256-unit square of the tile. Each
                        // pass removes a quarter: 1024 becomes 768, then 576.
                        if (isSlow && offX < 384 && offX > 128 && offZ < 384 && offZ > 128) {
                            for (int k = 0; k < 2; k++) {
                                idleTimer -= idleTimer >> 2;
                            }
                        }
                    }
                    // In world 1 a special cell with no running effect finds the activeSprites row
                    // for this cell and layer. It activates the row named by its [3] entry if that
                    // row is idle, then stops the racer and sets the view offsets.
                    if ((cellFlags & 0x80000) != 0) {
                        if (worldIndex == 1) {
                            if (effectIndex == -1) {
                                int cellX4 = TrackData.tileX(actorIndex) + 1;
                                int cellY3 = TrackData.tileY(actorIndex) + 1;
                                int cellY4 = TrackData.layer(actorIndex);
                                for (int m = 0; m < activeSprites.length; m++) {
                                    if (activeSprites[m][0] == cellX4 && activeSprites[m][1] == cellY3 && activeSprites[m][2] == cellY4) {
                                        effectIndex = activeSprites[m][3];
                                        if (activeSprites[effectIndex][4] == 0) {
                                            activeSprites[effectIndex][4] = 1;
                                            activeSprites[effectIndex][5] = 0;
                                        }
                                    }
                                }
                                animState = 0;
                                busyTimer = 0;
                                offsetX = (cameraX - (120 + TrackData.offsetX(mapSpriteId))) << 9;
                                offsetY = (cameraY - (200 - TrackData.offsetY(mapSpriteId))) << 9;
                                camShiftX = 0;
                                camShiftY = 0;
                            }
                        } else if ((tileFlags[curTileZ][gridZ2][gridX2] & 0x80000) != 0) {
                            heading = (heading + 540 - turnSpeed) % 360;
                            comboCount2 = -comboCount2;
                            armorPoints = -armorPoints;
                        }
                    } else if ((cellFlags & 0x100000) != 0) {
                        animState = 0;
                        busyTimer = 0;
                        resetPlayerView();
                        Game.playSound(103);
                    }
                    if (worldIndex > 0) {
                        // A flagged actor within 64 units on X and 384 on Y halves the step in
                        // world 1 (7 becomes 4, because 7 >> 1 is 3). In other worlds it reverses
                        // the racer. In worlds 2 and 3 it also advances a counter, and the screen
                        // changes once the counter equals its target in MenuScreens.counterSteps.
                        for (int i = 0; i < TrackData.actorCount; i++) {
                            if (TrackData.actorData[i][8] == 1 && Math.abs(TrackData.posX(actorIndex) - TrackData.posX(i)) <= 64
                                    && Math.abs(TrackData.posY(actorIndex) - TrackData.posY(i)) <= 384) {
                                if (worldIndex == 1) {
                                    comboCount2 -= comboCount2 >> 1;
                                    armorPoints -= armorPoints >> 1;
                                } else {
                                    heading = (heading + 540 - turnSpeed) % 360;
                                    comboCount2 = -comboCount2;
                                    armorPoints = -armorPoints;
                                    if (worldIndex == 2) {
                                        if (++Settings.coinsCollected == MenuScreens.counterSteps[0]) {
                                            Game.changeScreen(7);
                                        }
                                    } else if (worldIndex == 3 && ++Settings.gemsCollected == MenuScreens.counterSteps[1]) {
                                        Game.changeScreen(8);
                                    }
                                }
                            }
                        }
                    }
                }
                // The launch check reads the cell at the start of the tick, not the target cell.
                if (gridX >= 0 && gridZ >= 0 && gridX < mapWidth && gridZ < mapHeight && (tileFlags[curTileZ][gridZ][gridX] & 0x200000) != 0) {
                    animState = 2;
                }
                int oscream2 = TrackData.posX(actorIndex);
                int oscream = TrackData.posY(actorIndex);
                // Above 16 (idleTimer at least 4352) the racer is fast enough to swerve away from
                // pursuers instead of being caught.
                int statScale = idleTimer >> 8;
                for (int i9 = 0; i9 < lookupTable.length; i9++) {
                    if (lookupTable[i9] != -1) {
                        int hisX = TrackData.posX(lookupTable[i9]);
                        int hisY = TrackData.posY(lookupTable[i9]);
                        int distX = Math.abs(hisX - oscream2);
                        int distY = Math.abs(hisY - oscream);
                        int dist = distX + distY;
                        // Distance is Manhattan distance. The loop stores the first distance
                        // greater than the previous value and stops there, so later pursuers are
                        // not checked that tick.
                        if (minDist < dist) {
                            minDist = dist;
                            break;
                        }
                        minDist = dist;
                        if (statScale > 16) {
                            if (distX < 64 && distY < 64) {
                                // A pursuer on the left turns the racer 45 degrees clockwise in
                                // heading units, and one on the right turns it 45 degrees the
                                // other way.
                                heading = hisX < oscream2 ? (360 + (heading + 45)) % 360 : (360 + (heading - 45)) % 360;
                            }
                        } else {
                            // The catch radius shrinks with speed: statScale 8 gives 128 - 32 =
                            // 96, and 16 gives 64.
                            int chase = 128 - statScale * 64 / 16;
                            if (distX < chase && distY < chase) {
                                animState = 0;
                                busyTimer = 0;
                                frameTick = i9;
                                Game.playSound(i9 == 0 ? 112 : 110);
                            }
                        }
                    }
                }
                // The step is applied only after all clamps, reflections and cell effects; Z is
                // left unchanged while rolling.
                TrackData.moveActor(actorIndex, comboCount2, armorPoints, 0);
                break;
            }
            case 2: {
                // One above the current layer, in the same +1-shifted indexing as nexZ2.
                int nexZ = TrackData.layer(actorIndex) + 1;
                int gridX3 = TrackData.tileX(actorIndex) + 1;
                int gridZ3 = TrackData.tileY(actorIndex) + 1;
                prevPos.z = TrackData.posZ(actorIndex);
                prevPos.x = TrackData.posX(actorIndex);
                prevPos.y = TrackData.posY(actorIndex);
                // Gravity pull is 6 minus 3 * (idleTimer >> 8) / 64. idleTimer 4096 gives 48 / 64
                // = 0, a pull of 6; idleTimer 8192 gives 96 / 64 = 1, a pull of 5.
                int halfSize = 3 * (idleTimer >> 8);
                busyTimer -= 6 - (halfSize / 64);
                int nexZ2 = ((prevPos.z + busyTimer) >> 9) + 1;
                int nexX = ((prevPos.x + comboCount2) >> 9) + 1;
                int nexY = ((prevPos.y + armorPoints) >> 9) + 1;
                newPos.z = prevPos.z + busyTimer;
                newPos.x = prevPos.x + comboCount2;
                newPos.y = prevPos.y + armorPoints;
                boolean onPlatform = false;
                boolean onGround = false;
                boolean bounced = false;
                // The racer falls out once its predicted layer index drops below -5. break skips
                // moveActor, but the collision tail and camera update still run.
                if (nexZ2 < -5) {
                    animState = 0;
                    busyTimer = 0;
                    resetPlayerView();
                    Game.playSound(103);
                    break;
                }
                // Platform landing: if the predicted Z falls below the current layer's top and the
                // cell has the platform bit, Z snaps to the base of the layer stored in
                // actorData[7].
                if (nexZ > nexZ2 && gridX3 >= 0 && gridZ3 >= 0 && curTileZ >= 0 && gridX3 < mapWidth && gridZ3 < mapHeight && curTileZ < lastInput) {
                    int curTileZ2 = TrackData.actorData[actorIndex][7];
                    if ((tileFlags[curTileZ][gridZ3][gridX3] & 0x800000) != 0) {
                        TrackData.setZ(actorIndex, curTileZ2 << 9);
                        onPlatform = true;
                    }
                }
                // The target cell must lie strictly inside the map, because the slope tests below
                // read neighbours at +1 and -1.
                if (nexX > 0 && nexX < mapWidth - 1 && nexY > 0 && nexY < mapHeight - 1 && nexZ2 >= 0 && nexZ2 < lastInput) {
                    int localX = (TrackData.posX(actorIndex) + comboCount2) % 512;
                    int localY = (TrackData.posY(actorIndex) + armorPoints) % 512;
                    int localZ = (TrackData.posZ(actorIndex) + busyTimer) % 512;
                    // Each slope bit is a ramp that rises 512 over two cells, half a unit per unit
                    // of travel; the neighbour tests add 256 for the upper half. For a 0x100 cell
                    // with localY 100, the height is 412 >> 1 = 206, and a lower localZ snaps Z to
                    // 206 + (nexZ2 - 1) * 512.
                    if ((tileFlags[nexZ2][nexY][nexX] & 0x100) != 0) {
                        if (localZ < (512 - localY) >> 1) {
                            TrackData.setZ(actorIndex, ((512 - localY) >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY + 1][nexX] & 0x100) != 0) {
                        if (localZ < ((512 - localY) >> 1) + 256) {
                            TrackData.setZ(actorIndex, ((512 - localY) >> 1) + 256 + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY - 1][nexX] & 0x200) != 0) {
                        if (localZ < 256 + (localY >> 1)) {
                            TrackData.setZ(actorIndex, 256 + (localY >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY][nexX] & 0x200) != 0) {
                        if (localZ < localY >> 1) {
                            TrackData.setZ(actorIndex, (localY >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY][nexX] & 0x800) != 0) {
                        if (localZ < (512 - localX) >> 1) {
                            TrackData.setZ(actorIndex, ((512 - localX) >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY][nexX + 1] & 0x800) != 0) {
                        if (localZ < ((512 - localX) >> 1) + 256) {
                            TrackData.setZ(actorIndex, ((512 - localX) >> 1) + 256 + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY][nexX - 1] & 0x400) != 0) {
                        if (localZ < 256 + (localX >> 1)) {
                            TrackData.setZ(actorIndex, 256 + (localX >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if ((tileFlags[nexZ2][nexY][nexX] & 0x400) != 0) {
                        if (localZ < localX >> 1) {
                            TrackData.setZ(actorIndex, (localX >> 1) + ((nexZ2 - 1) << 9));
                            onGround = true;
                        }
                    } else if (nexZ >= 0 && nexZ < lastInput) {
                        if ((tileFlags[nexZ][nexY][nexX] & 0x100) != 0) {
                            if (localZ < (512 - localY) >> 1) {
                                TrackData.setZ(actorIndex, ((512 - localY) >> 1) + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY + 1][nexX] & 0x100) != 0) {
                            if (localZ < ((512 - localY) >> 1) + 256) {
                                TrackData.setZ(actorIndex, ((512 - localY) >> 1) + 256 + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY - 1][nexX] & 0x200) != 0) {
                            if (localZ < 256 + (localY >> 1)) {
                                TrackData.setZ(actorIndex, 256 + (localY >> 1) + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY][nexX] & 0x200) != 0) {
                            if (localZ < localY >> 1) {
                                TrackData.setZ(actorIndex, (localY >> 1) + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY][nexX] & 0x800) != 0) {
                            if (localZ < (512 - localX) >> 1) {
                                TrackData.setZ(actorIndex, ((512 - localX) >> 1) + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY][nexX + 1] & 0x800) != 0) {
                            if (localZ < ((512 - localX) >> 1) + 256) {
                                TrackData.setZ(actorIndex, ((512 - localX) >> 1) + 256 + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY][nexX - 1] & 0x400) != 0) {
                            if (localZ < 256 + (localX >> 1)) {
                                TrackData.setZ(actorIndex, 256 + (localX >> 1) + (nexZ2 << 9));
                                onGround = true;
                            }
                        } else if ((tileFlags[nexZ][nexY][nexX] & 0x400) != 0 && localZ < localX >> 1) {
                            TrackData.setZ(actorIndex, (localX >> 1) + (nexZ2 << 9));
                            onGround = true;
                        }
                    }
                    if (nexZ >= 0 && nexZ < lastInput) {
                        // Meeting a ramp's low side head-on within the same column and layer
                        // reverses the Y step; the next test does the same for X within the same
                        // row.
                        if (gridX3 == nexX && nexZ == nexZ2 && ((tileFlags[nexZ2][nexY + 1][nexX] & 0x100) != 0 && armorPoints > 0
                                || (tileFlags[nexZ2][nexY - 1][nexX] & 0x200) != 0 && armorPoints < 0)) {
                            heading = (360 + (360 - heading)) % 360;
                            armorPoints = -armorPoints;
                            Game.playEffect(50);
                            bounced = true;
                        }
                        if (gridZ3 == nexY && nexZ == nexZ2 && ((tileFlags[nexZ2][nexY][nexX + 1] & 0x800) != 0 && comboCount2 > 0
                                || (tileFlags[nexZ2][nexY][nexX - 1] & 0x400) != 0 && comboCount2 < 0)) {
                            heading = (360 + (180 - heading)) % 360;
                            comboCount2 = -comboCount2;
                            Game.playEffect(50);
                            bounced = true;
                        }
                    }
                }
                // A landing without a bounce switches to slope riding. If Z is not on a tile
                // boundary, the layer becomes Z / 512 + 1. break skips moveActor, so the snapped Z
                // stands for this tick.
                if (onGround && !bounced) {
                    Game.playEffect(50);
                    bounceCount++;
                    if (TrackData.actorData[actorIndex][2] % 512 > 0) {
                        TrackData.actorData[actorIndex][7] = (TrackData.actorData[actorIndex][2] / 512) + 1;
                    }
                    animState = 3;
                    break;
                }
                if (onPlatform) {
                    Game.playEffect(50);
                    bounceCount++;
                    // A soft platform landing (busyTimer above -32) returns to rolling. A harder
                    // one bounces back with a quarter of the speed: -100 becomes 25.
                    if (busyTimer > -32) {
                        animState = 1;
                        busyTimer = 0;
                    } else {
                        busyTimer = -(busyTimer >> 2);
                    }
                }
                // Terminal fall speed is 128 per tick.
                if (busyTimer < -128) {
                    busyTimer = -128;
                }
                TrackData.moveActor(actorIndex, comboCount2, armorPoints, busyTimer);
                // The layer is recomputed from Z after the move, so it follows the racer while it
                // rises or falls.
                TrackData.actorData[actorIndex][7] = TrackData.actorData[actorIndex][2] >> 9;
                break;
            }
            case 3: {
                int cellY2 = 0;
                int targetAngle = 0;
                // Slope walls clamp from prevPos instead: prevPos.y 1000 gives a step of -488,
                // which lands the racer on 512. Walls 1 and 3 subtract from the current step
                // instead of replacing it.
                if (entityGrid[curTileZ][0] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][0].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][0][i][0], entityGrid[curTileZ][0][i][1], 0)) {
                            heading = (360 + (360 - heading)) % 360;
                            armorPoints = -(prevPos.y % 512);
                            collision = true;
                        }
                    }
                }
                if (entityGrid[curTileZ][1] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][1].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][1][i][0], entityGrid[curTileZ][1][i][1], 1)) {
                            heading = (360 + (360 - heading)) % 360;
                            armorPoints -= (newPos.y % 512) + 1;
                            collision = true;
                        }
                    }
                }
                if (entityGrid[curTileZ][3] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][3].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][3][i][0], entityGrid[curTileZ][3][i][1], 3)) {
                            heading = (360 + (180 - heading)) % 360;
                            comboCount2 -= (newPos.x % 512) + 1;
                            collision = true;
                        }
                    }
                }
                if (entityGrid[curTileZ][2] != null) {
                    for (int i = 0; i < entityGrid[curTileZ][2].length; i++) {
                        if (overlaps(prevPos, newPos, entityGrid[curTileZ][2][i][0], entityGrid[curTileZ][2][i][1], 2)) {
                            heading = (360 + (180 - heading)) % 360;
                            comboCount2 = -(prevPos.x % 512);
                            collision = true;
                        }
                    }
                }
                // uphill slows down, downhill speeds up
                if (slopeDir == 256 && armorPoints < 0 || slopeDir == 512 && armorPoints > 0) {
                    // targetAngle is a speed change of ±256 per tick. A zero step across a slope
                    // turns the heading down the slope and accelerates the racer.
                    targetAngle = -256;
                } else if (slopeDir == 256 && armorPoints > 0 || slopeDir == 512 && armorPoints < 0) {
                    targetAngle = 256;
                } else if (slopeDir == 256 && armorPoints == 0 || slopeDir == 512 && armorPoints == 0) {
                    targetAngle = 256;
                    heading = slopeDir == 512 ? 270 : 90;
                }
                if (slopeDir == 1024 && comboCount2 > 0 || slopeDir == 2048 && comboCount2 < 0) {
                    targetAngle = -256;
                } else if (slopeDir == 1024 && comboCount2 < 0 || slopeDir == 2048 && comboCount2 > 0) {
                    targetAngle = 256;
                } else if (slopeDir == 1024 && comboCount2 == 0 || slopeDir == 2048 && comboCount2 == 0) {
                    targetAngle = 256;
                    heading = slopeDir == 1024 ? 180 : 0;
                }
                // lastState 0 halves the slope acceleration.
                if (lastState == 0) {
                    idleTimer += targetAngle >> 1;
                } else {
                    idleTimer += targetAngle;
                }
                // Speed never goes negative, so climbing a slope only slows the racer to a stop.
                if (idleTimer < 0) {
                    idleTimer = 0;
                }
                int gridX4 = ((prevPos.x + comboCount2) >> 9) + 1;
                int gridZ6 = ((prevPos.y + armorPoints) >> 9) + 1;
                newPos.x = prevPos.x + comboCount2;
                newPos.y = prevPos.y + armorPoints;
                // The Z change of the last tick becomes the vertical velocity used if the racer is
                // launched from the slope.
                busyTimer = TrackData.posZ(actorIndex) - manaPoints;
                manaPoints = TrackData.posZ(actorIndex);
                if (gridX4 >= 0 && gridZ6 >= 0 && gridX4 < mapWidth && gridZ6 < mapHeight) {
                    // The excess values run 1..512 and give the ramp height as excess >> 1. For a
                    // 0x100 cell with excessY 412, Z becomes 206 + layer * 512 - 512.
                    int excessX = 512 - ((TrackData.posX(actorIndex) + comboCount2) % 512);
                    int excessY = 512 - ((TrackData.posY(actorIndex) + armorPoints) % 512);
                    int curTileZ3 = TrackData.actorData[actorIndex][7];
                    if ((tileFlags[curTileZ][gridZ6][gridX4] & 0x100) != 0) {
                        TrackData.setZ(actorIndex, (excessY >> 1) + (curTileZ3 << 9) - 512);
                        slopeDir = 256;
                    } else if ((tileFlags[curTileZ][gridZ6 + 1][gridX4] & 0x100) != 0) {
                        TrackData.setZ(actorIndex, (excessY >> 1) + (curTileZ3 << 9) - 256);
                        slopeDir = 256;
                    } else if ((tileFlags[curTileZ][gridZ6 - 1][gridX4] & 0x200) != 0) {
                        TrackData.setZ(actorIndex, (curTileZ3 << 9) - (excessY >> 1));
                        slopeDir = 512;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4] & 0x200) != 0) {
                        TrackData.setZ(actorIndex, ((curTileZ3 << 9) - 256) - (excessY >> 1));
                        slopeDir = 512;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4] & 0x800) != 0) {
                        TrackData.setZ(actorIndex, (excessX >> 1) + (curTileZ3 << 9) - 512);
                        slopeDir = 2048;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4 + 1] & 0x800) != 0) {
                        TrackData.setZ(actorIndex, (excessX >> 1) + (curTileZ3 << 9) - 256);
                        slopeDir = 2048;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4 - 1] & 0x400) != 0) {
                        TrackData.setZ(actorIndex, (curTileZ3 << 9) - (excessX >> 1));
                        slopeDir = 1024;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4] & 0x400) != 0) {
                        TrackData.setZ(actorIndex, ((curTileZ3 << 9) - 256) - (excessX >> 1));
                        slopeDir = 1024;
                    } else {
                        // No slope under or next to the target cell means the racer is leaving the
                        // slope.
                        cellY2 = 1;
                    }
                }
                if (!collision && cellY2 != 0) {
                    // If Z is in the lower half of its tile, the racer drops to the layer below
                    // before Z snaps to that layer's base.
                    if (TrackData.posZ(actorIndex) % 512 < 256) {
                        TrackData.actorData[actorIndex][7] = TrackData.actorData[actorIndex][7] - 1;
                        curTileZ--;
                    }
                    int temp6 = TrackData.posZ(actorIndex);
                    TrackData.setZ(actorIndex, 512 * TrackData.actorData[actorIndex][7]);
                    // The next state depends on the cell. A launch cell makes the racer airborne,
                    // and further down its Z is restored so the jump starts from its height on the
                    // slope. A cell with no neighbouring slope gives rolling, and a slope on the
                    // layer above keeps slope riding and moves up one layer.
                    if ((tileFlags[curTileZ][gridZ6][gridX4] & 0x200000) != 0) {
                        animState = 2;
                    } else if ((tileFlags[curTileZ][gridZ6][gridX4 + 1] & 0x800) == 0 && (tileFlags[curTileZ][gridZ6][gridX4 - 1] & 0x400) == 0
                            && (tileFlags[curTileZ][gridZ6 - 1][gridX4] & 0x200) == 0 && (tileFlags[curTileZ][gridZ6 + 1][gridX4] & 0x100) == 0) {
                        animState = 1;
                    }
                    if (curTileZ < lastInput - 1 && ((tileFlags[curTileZ + 1][gridZ6][gridX4] & 0x800) != 0 || (tileFlags[curTileZ + 1][gridZ6][gridX4] & 0x400) != 0
                            || (tileFlags[curTileZ + 1][gridZ6][gridX4] & 0x200) != 0 || (tileFlags[curTileZ + 1][gridZ6][gridX4] & 0x100) != 0)) {
                        animState = 3;
                        TrackData.actorData[actorIndex][7] = TrackData.actorData[actorIndex][7] + 1;
                    }
                    if ((tileFlags[curTileZ][gridZ6][gridX4 + 1] & 0x800) != 0 || (tileFlags[curTileZ][gridZ6][gridX4 - 1] & 0x400) != 0
                            || (tileFlags[curTileZ][gridZ6 - 1][gridX4] & 0x200) != 0 || (tileFlags[curTileZ][gridZ6 + 1][gridX4] & 0x100) != 0) {
                        animState = 3;
                    }
                    if (animState == 1) {
                        busyTimer = 0;
                    }
                    if (animState == 2) {
                        TrackData.setZ(actorIndex, temp6);
                    }
                }
                // Only positive steps are capped at 128; negative steps are not limited here.
                if (comboCount2 > 128) {
                    comboCount2 = 128;
                }
                if (armorPoints > 128) {
                    armorPoints = 128;
                }
                TrackData.moveActor(actorIndex, comboCount2, armorPoints, 0);
                break;
            }
            case 4: {
                // Flight path from the spawn point to the target actor, split linearly into 30
                // steps.
                int dx = TrackData.posX(flightTarget) - spawnX;
                int dy = TrackData.posY(flightTarget) - spawnY;
                int dz = TrackData.posZ(flightTarget) - spawnZ;
                // ftAngle goes from 0 to 256 over the 30 steps, half of the 512-step circle, so
                // the arc offset rises and falls once. At step 15 ftAngle is 128.
                int ftAngle = (animStep << 8) / 30;
                int cosP = (4096 * Sprites.sinTable[ftAngle % 512]) >> 16;
                animX = spawnX + ((dx * animStep) / 30);
                animY = spawnY + ((dy * animStep) / 30);
                animZ = spawnZ + ((dz * animStep) / 30) + cosP;
                // Half of the arc offset is also added sideways, on Y when dx > dy and on X
                // otherwise.
                if (dx > dy) {
                    animY += cosP >> 1;
                } else {
                    animX += cosP >> 1;
                }
                TrackData.setPosition(actorIndex, animX, animY, animZ);
                // The layer follows the flight height: Z 1300 gives layer 2.
                TrackData.actorData[actorIndex][7] = TrackData.actorData[actorIndex][2] >> 9;
                int maxFt = Game.frameCount;
                if (0 == 0) {
                    // A trail sprite is spawned at each flight position.
                    TrackData.spawnSprite(animX, animY, animZ, 0, -1, (byte) 5, Game.loadSprite(8));
                }
                // The post-increment compares the old value, so the score and sound come on the
                // tick that handles step 30; after it animStep is 31.
                if (animStep++ == 30) {
                    score += 3;
                    Game.playSound(112);
                }
                break;
            }
            default:
                break;
        }
        // Any wall hit plays a sound and costs an eighth of the speed (1024 becomes 896). The cost
        // is skipped when lastState is 0 or 2 or the current cell has the special bit.
        if (collision) {
            Game.playEffect(50);
            if (lastState != 0 && lastState != 2 && (tileFlags[curTileZ][gridZ][gridX] & 0x80000) == 0) {
                idleTimer -= idleTimer >> 3;
            }
            bounceCount++;
        }
        // The camera anchor is 120 plus the actor's X offset and 200 minus its Y offset.
        cameraX = 120 + TrackData.offsetX(actorIndex);
        cameraY = 200 - TrackData.offsetY(actorIndex);
    }
}
