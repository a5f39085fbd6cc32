/*
 * Advances a ball sprite by one frame over a layered tile map: the direction in degrees and a
 * fixed-point speed become a step, and then the movement mode in animTab decides what happens. The
 * ball can roll on flat tiles, fly under gravity, run along slopes, or follow a scripted arc to a
 * target sprite. All state lives in static fields that persist between calls, and the sprite
 * itself is stored and moved by SpriteEngine. Positions use 512 units per tile and per layer, and
 * tile indices carry a +1 offset against SpriteEngine's tile coordinates. Captures, falls and
 * 0x100000 tiles stop the ball and report through MainCanvas.requestState.
 */
package com.renrolia.MGCC;

/**
 * Keeps all per-round data in static fields, so there is a single round at a time and updateCar
 * changes it in place from one frame to the next.
 */
public final class GameScreen extends GameBase {
    private static boolean inited = false;
    private static int scrollx;
    private static int scrolly;
    private static int scrollVelX;
    private static int scrollVelY;
    static int map;
    public static int currentHole;
    /**
     * Subtracted, together with an added 540, when a teleporter tile outside map 1 or a marked
     * sprite turns the ball back; with bounceAngle 0, (30 + 540 - 0) % 360 turns 30 into 210.
     */
    private static int bounceAngle;
    /**
     * Direction of travel in whole degrees, 0 to 359; updateCar scales it by 512/360 into a sine
     * table index, so 90 becomes 128.
     */
    private static int angle;
    static int zp;
    static int cameraSprite;
    private static int targetSprite;
    static int[] holeSprites;
    static int reachedHole;
    private static int score;
    /**
     * One row per teleporter tile: columns 0 to 2 hold the column, row and layer compared against
     * the sprite's tile, and column 3 is the index of the destination row. Columns 4 and 5 of the
     * destination are set to 1 and 0 the first time it is used.
     */
    private static int[][] teleporters;
    public static int soma;
    static int ballScreenX;
    static int ballScreenY;
    private static int ballType;
    private static short[][] sx;
    private static int[] counters;
    /**
     * -1 while no teleporter is in use; updateCar only starts a teleport lookup while it is -1.
     */
    static int activeTeleporter;
    private static int lastHoleDistance;
    /**
     * Manhattan distance to each hole from the previous frame, indexed like holeSprites.
     */
    private static int[] holeDistances;
    /**
     * Horizontal step passed to SpriteEngine.move, in position units where 512 is one tile; it is
     * recomputed from angle and speed at the start of every updateCar call, then corrected by
     * walls and tiles.
     */
    private static int dx;
    private static int dy;
    /**
     * Vertical speed carried between frames; the airborne case lowers it by gravity each frame and
     * clamps it at -128, and the slope case derives it from the change in height.
     */
    private static int dz;
    /**
     * Height seen on the previous slope frame, so the slope case can compute dz as the difference.
     */
    private static int lastPosZ;
    /**
     * Counts wall bounces, slope landings and floor landings, one per frame at most for walls.
     */
    private static int bounceCount;
    /**
     * Movement mode read by the switch in updateCar: 1 rolls on the ground, 2 is airborne, 3 runs
     * on a slope and 4 is the scripted flight. 0 or any other value leaves the position unchanged,
     * which is how captures, teleports and resets freeze the ball.
     */
    private static int animTab;
    /**
     * Slope flag bit the ball was last placed on (256, 512, 1024 or 2048, equal to tile bits 0x100
     * to 0x800); the slope case sets it and uses it on the next frame to choose acceleration.
     */
    private static int slopeDirection;
    /**
     * Set on a frame when a booster tile takes over the direction; it suspends the friction at the
     * top of updateCar on the following frame.
     */
    private static boolean onBooster;
    /**
     * Frame counter of the scripted flight; the target is reached when it equals 30.
     */
    private static int flightFrame;
    private static int flightX;
    private static int flightY;
    private static int flightZ;
    /**
     * Speed in fixed point: shifted right by 6 it scales the sine step, shifted right by 8 it is
     * the speed used for hole capture and gravity. Friction never lets it go below 0, and boosters
     * cap it at 8192.
     */
    private static int cerSlidex;
    /**
     * Point the scripted flight starts from; every flight frame interpolates from here, so these
     * must be set before animTab becomes 4.
     */
    private static int flightStartX;
    private static int flightStartY;
    private static int flightStartZ;
    /**
     * Bitmask per tile, indexed [layer][row][column] with the +1 offset. Bits 0x100 to 0x800 mark
     * slope shapes, 0x4000 to 0x20000 set a fixed booster direction and 0x40000 slows the ball.
     * 0x80000 is a teleporter, 0x100000 resets the ball, 0x200000 switches it to airborne and
     * 0x800000 stops a fall.
     */
    private static int[][][] tileFlags;
    /**
     * Per layer, eight wall lists indexed by kind 0 to 7; each entry is a pair of Rects that
     * hitsWall receives with its kind. Kinds 0 and 1 reflect the y direction, kinds 2 and 3
     * reflect x, and kinds 4 to 7 are diagonals. A null list means the layer has none of that
     * kind.
     */
    private static Rect[][][][] walls;
    /**
     * Width and height of the tile grid, used to bound tileFlags indices and to detect the ball
     * leaving the map.
     */
    private static byte columns;
    private static byte lines;
    /**
     * Number of layers in tileFlags and walls; every layer index used here must stay below it.
     */
    public static byte maxMap;

    /**
     * Runs one frame. The step is computed first from angle and cerSlidex, then friction is
     * applied, then the case for animTab corrects the step and moves the sprite. Any wall hit is
     * handled once after the switch, and the on-screen position is refreshed last.
     */
    private static void updateCar() {
        // Layer used to index tileFlags and walls, read from slot 7 of the sprite data; the slope
        // case can lower this local copy when the ball steps off downwards.
        int layer = SpriteEngine.spriteData[zp][7];
        // Converts degrees to the 512-step table: 90 degrees gives (90 << 9) / 360 = 128, a
        // quarter turn.
        int angleIndex = (angle << 9) / 360;
        // The x step reads the table 127 entries ahead, close to a quarter turn, so it acts as the
        // cosine of the angle. Speed >> 6 times the table value, shifted right by 16, gives the
        // step in position units.
        dx = (cerSlidex >> 6) * ImageBank.sinTable[(angleIndex + 127) % 512] >> 16;
        dy = (cerSlidex >> 6) * ImageBank.sinTable[angleIndex % 512] >> 16;
        // Column and row with the +1 offset that tileFlags uses; l and k can be -1 or reach
        // columns and lines once the ball is off the grid.
        int l = SpriteEngine.tileColumn(zp) + 1;
        int k = SpriteEngine.tileRow(zp) + 1;
        // Current and intended positions; hitsWall compares the two against each wall pair.
        Rect collisionRect1 = new Rect(SpriteEngine.posX(zp), SpriteEngine.posY(zp));
        Rect collisionRect2 = new Rect(collisionRect1.x + dx, collisionRect1.y + dy);
        // friction while the ball is moving
        if ((animTab == 1 || animTab == 3 || animTab == 2) && cerSlidex > 0 && !onBooster) {
            // A ball with ballType 0, or any ball in the air, loses 64 per frame; other ball types
            // lose 128 on the ground or on a slope. From 1000 a ballType 0 ball stops after 16
            // frames.
            if (ballType != 0 && animTab != 2) {
                cerSlidex -= 128;
            } else {
                cerSlidex -= 64;
            }
            if (cerSlidex < 0) {
                cerSlidex = 0;
            }
        }
        // Set by any wall hit in the rolling or slope case and handled after the switch, so
        // several hits in one frame give a single sound, a single speed loss and a single
        // bounceCount increment.
        int bounced = 0;
        switch (animTab) {
            case 1:
                {
                    // rolling on the ground
                    if (l < 0 || k < 0 || l > columns - 1 || k > lines - 1) {
                        animTab = 2;
                    }
                    if (walls[layer][0] != null) {
                        for (int i = 0; i < walls[layer][0].length; i++) {
                            // The loop does not stop at the first hit, so two walls of the same
                            // kind hit in one frame reflect the angle twice.
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][0][i][0], walls[layer][0][i][1], 0)) {
                                // (720 - angle) % 360 mirrors the direction top to bottom: 30
                                // becomes 330.
                                angle = (360 + (360 - angle)) % 360;
                                // dy is replaced by 512 minus the intended y's offset within its
                                // tile, for example 324 when that y is 700; an exact tile edge
                                // would give 512, which is turned into 0.
                                if ((dy = -((collisionRect2.y + 512) % 512 - 512)) == 512) {
                                    dy = 0;
                                }
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][1] != null) {
                        for (int i = 0; i < walls[layer][1].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][1][i][0], walls[layer][1][i][1], 1)) {
                                angle = (360 + (360 - angle)) % 360;
                                // dy becomes minus one more than the intended y's offset within
                                // its tile, for example -189 when that y is 700.
                                dy = -(collisionRect2.y % 512 + 1);
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][2] != null) {
                        for (int i = 0; i < walls[layer][2].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][2][i][0], walls[layer][2][i][1], 2)) {
                                // (540 - angle) % 360 mirrors the direction left to right: 30
                                // becomes 150. dx is then corrected in the same way as dy for
                                // kinds 0 and 1.
                                angle = (360 + (180 - angle)) % 360;
                                if ((dx = -((collisionRect2.x + 512) % 512 - 512)) == 512) {
                                    dx = 0;
                                }
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][3] != null) {
                        for (int i = 0; i < walls[layer][3].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][3][i][0], walls[layer][3][i][1], 3)) {
                                angle = (360 + (180 - angle)) % 360;
                                dx = -(collisionRect2.x % 512 + 1);
                                bounced = 1;
                            }
                        }
                    }
                    // Tile that the corrected step lands in, with the same +1 offset; shifting
                    // right by 9 divides by the 512-unit tile.
                    int nextColumn = (collisionRect1.x + dx >> 9) + 1;
                    int nextRow = (collisionRect1.y + dy >> 9) + 1;
                    collisionRect2.x = collisionRect1.x + dx;
                    collisionRect2.y = collisionRect1.y + dy;
                    if (nextColumn >= 0 && nextRow >= 0 && nextColumn < columns && nextRow < lines) {
                        // entering a slope that leads up to the next layer
                        if (maxMap - 1 > layer) {
                            // A climb only starts when the move enters a new column or row, and
                            // the needed bit depends on the direction: 0x400 when moving +x, 0x800
                            // for -x, 0x200 for +y and 0x100 for -y. The sprite's layer is raised,
                            // so the slope case then reads the upper layer.
                            int upperFlags = tileFlags[layer + 1][nextRow][nextColumn];
                            if (nextColumn != l) {
                                if (dx > 0) {
                                    if ((upperFlags & 0x400) != 0) {
                                        animTab = 3;
                                        SpriteEngine.spriteData[zp][7] = layer + 1;
                                    }
                                } else if (dx < 0 && (upperFlags & 0x800) != 0) {
                                    animTab = 3;
                                    SpriteEngine.spriteData[zp][7] = layer + 1;
                                }
                            }
                            if (nextRow != k) {
                                if (dy > 0) {
                                    if ((upperFlags & 0x200) != 0) {
                                        animTab = 3;
                                        SpriteEngine.spriteData[zp][7] = layer + 1;
                                    }
                                } else if (dy < 0 && (upperFlags & 0x100) != 0) {
                                    animTab = 3;
                                    SpriteEngine.spriteData[zp][7] = layer + 1;
                                }
                            }
                        }
                        // entering a slope that leads down on the current layer
                        if (layer > 0) {
                            // A descent is detected one tile beyond the one entered, using the
                            // opposite pairing: 0x800 ahead when moving +x, 0x400 for -x, 0x100
                            // for +y and 0x200 for -y. The bounds checks keep that extra tile
                            // inside the grid, and the layer stays the same.
                            if (nextColumn != l) {
                                if (dx > 0 && nextColumn < columns - 1) {
                                    if ((tileFlags[layer][nextRow][nextColumn + 1] & 0x800) != 0) {
                                        animTab = 3;
                                        SpriteEngine.spriteData[zp][7] = layer;
                                    }
                                } else if (dx < 0 && nextColumn > 0 && (tileFlags[layer][nextRow][nextColumn - 1] & 0x400) != 0) {
                                    animTab = 3;
                                    SpriteEngine.spriteData[zp][7] = layer;
                                }
                            }
                            if (nextRow != k) {
                                if (dy > 0 && nextRow < lines - 1) {
                                    if ((tileFlags[layer][nextRow + 1][nextColumn] & 0x100) != 0) {
                                        animTab = 3;
                                        SpriteEngine.spriteData[zp][7] = layer;
                                    }
                                } else if (dy < 0 && nextRow > 0 && (tileFlags[layer][nextRow - 1][nextColumn] & 0x200) != 0) {
                                    animTab = 3;
                                    SpriteEngine.spriteData[zp][7] = layer;
                                }
                            }
                        }
                    }
                    // diagonal walls
                    if ((dx < 0 || dy > 0) && walls[layer][5] != null) {
                        for (int i = 0; i < walls[layer][5].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][5][i][0], walls[layer][5][i][1], 5)) {
                                angle = (405 + (45 - angle)) % 360;
                                int oldDx = dx;
                                dx = dy;
                                dy = oldDx;
                                bounced = 1;
                            }
                        }
                    }
                    if ((dx > 0 || dy < 0) && walls[layer][7] != null) {
                        for (int i = 0; i < walls[layer][7].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][7][i][0], walls[layer][7][i][1], 7)) {
                                angle = (405 + (45 - angle)) % 360;
                                int oldDx = dx;
                                dx = dy;
                                dy = oldDx;
                                bounced = 1;
                            }
                        }
                    }
                    if ((dx < 0 || dy < 0) && walls[layer][4] != null) {
                        for (int i = 0; i < walls[layer][4].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][4][i][0], walls[layer][4][i][1], 4)) {
                                angle = (585 + (45 - angle)) % 360;
                                int oldDx = dx;
                                dx = -dy;
                                dy = -oldDx;
                                bounced = 1;
                            }
                        }
                    }
                    if ((dx > 0 || dy > 0) && walls[layer][6] != null) {
                        for (int i = 0; i < walls[layer][6].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][6][i][0], walls[layer][6][i][1], 6)) {
                                angle = (585 + (45 - angle)) % 360;
                                int oldDx = dx;
                                dx = -dy;
                                dy = -oldDx;
                                bounced = 1;
                            }
                        }
                    }
                    // special tiles: boosters, slowdown, teleporters and hazards
                    if (l > 0 && k > 0 && l < columns && (k < lines & ballType != 2)) {
                        int tile = tileFlags[layer][k][l];
                        int boostAngle = -1;
                        int slowdown = 0;
                        if ((tile & 0x4000) != 0) {
                            boostAngle = 180;
                        } else if ((tile & 0x8000) != 0) {
                            boostAngle = 270;
                        } else if ((tile & 0x10000) != 0) {
                            boostAngle = 90;
                        } else if ((tile & 0x20000) != 0) {
                            boostAngle = 0;
                        } else if ((tile & 0x40000) != 0) {
                            slowdown = 1;
                        }
                        // Cleared every time the special-tile check runs, so friction returns on
                        // the frame after the ball leaves a booster.
                        onBooster = false;
                        if (boostAngle != -1 || slowdown != 0) {
                            // Distance to the far tile edge, 1 to 512 for non-negative positions;
                            // a booster works everywhere on its tile except exactly on the edge,
                            // where the offset is 512.
                            int offsetX = 512 - SpriteEngine.posX(zp) % 512;
                            int offsetY = 512 - SpriteEngine.posY(zp) % 512;
                            if (boostAngle != -1 && offsetX > 0 && offsetX < 512 && offsetY > 0 && offsetY < 512) {
                                onBooster = true;
                                angle = boostAngle;
                                // Speed is raised to at least 16 and then grown twice by one
                                // sixteenth: 16 becomes 17 and then 18, and 1000 becomes 1062 and
                                // then 1128, never above 8192.
                                if (cerSlidex < 16) {
                                    cerSlidex = 16;
                                }
                                for (int i = 0; i < 2; i++) {
                                    cerSlidex += cerSlidex >> 4;
                                }
                                if (cerSlidex > 8192) {
                                    cerSlidex = 8192;
                                }
                            }
                            // Slowdown only applies in the middle half of the tile, at offsets 129
                            // to 383 on both axes, and removes a quarter twice: 1000 becomes 750
                            // and then 563.
                            if (slowdown != 0 && offsetX < 384 && offsetX > 128 && offsetY < 384 && offsetY > 128) {
                                for (int i = 0; i < 2; i++) {
                                    cerSlidex -= cerSlidex >> 2;
                                }
                            }
                        }
                        if ((tile & 0x80000) != 0) {
                            // On map 1 a teleporter tile looks up the row matching the sprite's
                            // tile and tileLayer and activates that row's destination. The ball is
                            // then stopped with animTab 0, and the scroll is set from its screen
                            // position in units shifted left by 9. Because this only runs while
                            // activeTeleporter is -1, standing on the tile does not restart it.
                            if (map == 1) {
                                if (activeTeleporter == -1) {
                                    int column = SpriteEngine.tileColumn(zp) + 1;
                                    int row = SpriteEngine.tileRow(zp) + 1;
                                    int spriteLayer = SpriteEngine.tileLayer(zp);
                                    for (int t = 0; t < teleporters.length; t++) {
                                        if (teleporters[t][0] == column && teleporters[t][1] == row && teleporters[t][2] == spriteLayer) {
                                            activeTeleporter = teleporters[t][3];
                                            // A destination used for the first time gets column 4
                                            // set to 1 and column 5 reset to 0; later visits leave
                                            // both columns alone.
                                            if (teleporters[activeTeleporter][4] == 0) {
                                                teleporters[activeTeleporter][4] = 1;
                                                teleporters[activeTeleporter][5] = 0;
                                            }
                                        }
                                    }
                                    animTab = 0;
                                    dz = 0;
                                    scrollx = ballScreenX - (160 + SpriteEngine.screenX(cameraSprite)) << 9;
                                    scrolly = ballScreenY - (120 - SpriteEngine.screenY(cameraSprite)) << 9;
                                    scrollVelY = 0;
                                    scrollVelX = 0;
                                }
                            } else if ((tileFlags[layer][nextRow][nextColumn] & 0x80000) != 0) {
                                angle = (angle + 540 - bounceAngle) % 360;
                                dx = -dx;
                                dy = -dy;
                            }
                        } else if ((tile & 0x100000) != 0) {
                            animTab = 0;
                            dz = 0;
                            resetBall();
                            MainCanvas.requestState(103);
                        }
                        // Every sprite with slot 8 equal to 1 that lies within 64 units in x and
                        // 384 in y affects the ball on each frame of contact. On map 1 it halves
                        // the step (dx 7 becomes 4). On higher maps it turns the ball back like a
                        // teleporter, and on maps 2 and 3 it adds one to the coin or gem count,
                        // calling selectLanguage when the count equals the bonus value.
                        if (map > 0) {
                            for (int s = 0; s < SpriteEngine.spriteCount; s++) {
                                if (SpriteEngine.spriteData[s][8] == 1 && Math.abs(SpriteEngine.posX(zp) - SpriteEngine.posX(s)) <= 64
                                        && Math.abs(SpriteEngine.posY(zp) - SpriteEngine.posY(s)) <= 384) {
                                    if (map == 1) {
                                        dx -= dx >> 1;
                                        dy -= dy >> 1;
                                    } else {
                                        angle = (angle + 540 - bounceAngle) % 360;
                                        dx = -dx;
                                        dy = -dy;
                                        if (map == 2) {
                                            if (++Settings.coinCount == ScreenController.bonusValues[0]) {
                                                MainCanvas.selectLanguage(7);
                                            }
                                        } else if (map == 3 && ++Settings.gemCount == ScreenController.bonusValues[1]) {
                                            MainCanvas.selectLanguage(8);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A 0x200000 tile under the ball switches it to the airborne case from the
                    // next frame on, keeping its current dx and dy.
                    if (l >= 0 && k >= 0 && l < columns && k < lines && (tileFlags[layer][k][l] & 0x200000) != 0) {
                        animTab = 2;
                    }
                    // attraction to and capture by the holes
                    int ballX = SpriteEngine.posX(zp);
                    int ballY = SpriteEngine.posY(zp);
                    // Speed in units of 256; a speed above 16 means cerSlidex is at least 4352.
                    int speed = cerSlidex >> 8;
                    // The check uses Manhattan distance. If the ball got farther from the current
                    // hole, that hole is skipped, so only an approaching ball is pulled or captured.
                    if (holeDistances == null || holeDistances.length != holeSprites.length) {
                        holeDistances = new int[holeSprites.length];
                    }
                    for (int hole = 0; hole < holeSprites.length; hole++) {
                        // -1 marks an unused hole slot.
                        if (holeSprites[hole] != -1) {
                            int holeX = SpriteEngine.posX(holeSprites[hole]);
                            int holeY = SpriteEngine.posY(holeSprites[hole]);
                            int distX = Math.abs(holeX - ballX);
                            int distY = Math.abs(holeY - ballY);
                            int distance = distX + distY;
                            if (holeDistances[hole] < distance) {
                                holeDistances[hole] = distance;
                                continue;
                            }
                            holeDistances[hole] = distance;
                            lastHoleDistance = distance;
                            // A fast ball within 64 units of a hole on both axes is not captured.
                            // Instead its angle gains 45 degrees when the hole lies at smaller x
                            // and loses 45 otherwise.
                            if (speed > 16) {
                                if (distX < 64 && distY < 64) {
                                    angle = holeX < ballX ? (360 + (angle + 45)) % 360 : (360 + (angle - 45)) % 360;
                                }
                            } else {
                                // A slower ball is captured inside a square that shrinks with
                                // speed: 128 at speed 0, 96 at speed 8 and 64 at speed 16. Capture
                                // stops the ball, records the hole, and requests state 112 for
                                // hole 0 and 110 for the others.
                                int captureRange = 128 - speed * 64 / 16;
                                if (distX < captureRange && distY < captureRange) {
                                    animTab = 0;
                                    dz = 0;
                                    reachedHole = hole;
                                    MainCanvas.requestState(hole == 0 ? 112 : 110);
                                }
                            }
                        }
                    }
                    // The step is applied after all the checks, so every change to dx and dy
                    // above, including wall corrections and hole pulls, takes effect this frame.
                    SpriteEngine.move(zp, dx, dy, 0);
                    break;
                }
            case 2:
                {
                    // airborne
                    int currentLayer = SpriteEngine.tileLayer(zp) + 1;
                    l = SpriteEngine.tileColumn(zp) + 1;
                    k = SpriteEngine.tileRow(zp) + 1;
                    // collisionRect1 is refreshed including z, since the landing tests compare
                    // current and intended heights.
                    collisionRect1.z = SpriteEngine.posZ(zp);
                    collisionRect1.x = SpriteEngine.posX(zp);
                    collisionRect1.y = SpriteEngine.posY(zp);
                    // Gravity weakens a little with speed: 6 per frame at rest and 5 at the 8192
                    // cap, because 3 * 32 / 64 = 1.
                    dz -= 6 - 3 * (cerSlidex >> 8) / 64;
                    int nextLayer = (collisionRect1.z + dz >> 9) + 1;
                    int nextColumn = (collisionRect1.x + dx >> 9) + 1;
                    int nextRow = (collisionRect1.y + dy >> 9) + 1;
                    collisionRect2.z = collisionRect1.z + dz;
                    collisionRect2.x = collisionRect1.x + dx;
                    collisionRect2.y = collisionRect1.y + dy;
                    // Flags set by the checks below that decide the outcome: a floor landing, a
                    // slope landing, or a bounce off a slope's side.
                    int landed = 0;
                    int onSlope = 0;
                    int hitWall = 0;
                    // Falling below layer -5 counts as lost: the ball is stopped and reset, and
                    // state 103 is requested.
                    if (nextLayer < -5) {
                        animTab = 0;
                        dz = 0;
                        resetBall();
                        MainCanvas.requestState(103);
                        break;
                    }
                    // Dropping into a lower layer over a 0x800000 tile snaps z to the floor of the
                    // sprite's layer and counts as a landing.
                    if (currentLayer > nextLayer && l >= 0 && k >= 0 && layer >= 0 && l < columns && k < lines && layer < maxMap) {
                        int spriteLayer = SpriteEngine.spriteData[zp][7];
                        if ((tileFlags[layer][k][l] & 0x800000) != 0) {
                            SpriteEngine.setPosZ(zp, spriteLayer << 9);
                            landed = 1;
                        }
                    }
                    // The slope tests look one tile to each side, so the intended tile must lie
                    // strictly inside the grid.
                    if (nextColumn > 0 && nextColumn < columns - 1 && nextRow > 0 && nextRow < lines - 1 && nextLayer >= 0 && nextLayer < maxMap) {
                        int offsetX = (SpriteEngine.posX(zp) + dx) % 512;
                        int offsetY = (SpriteEngine.posY(zp) + dy) % 512;
                        int offsetZ = (SpriteEngine.posZ(zp) + dz) % 512;
                        // landing on a slope
                        if ((tileFlags[nextLayer][nextRow][nextColumn] & 0x100) != 0) {
                            // A slope surface rises 256 over a 512-unit tile, so its height is
                            // half the offset across the tile, plus 256 on the upper half tile.
                            // For example, a 0x100 tile at offsetY 100 has its surface at 206. A
                            // ball below the surface is lifted onto it, and the first matching
                            // shape wins. Shapes found on the intended layer use nextLayer - 1 as
                            // the base layer.
                            if (offsetZ < 512 - offsetY >> 1) {
                                SpriteEngine.setPosZ(zp, (512 - offsetY >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow + 1][nextColumn] & 0x100) != 0) {
                            if (offsetZ < (512 - offsetY >> 1) + 256) {
                                SpriteEngine.setPosZ(zp, (512 - offsetY >> 1) + 256 + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow - 1][nextColumn] & 0x200) != 0) {
                            if (offsetZ < 256 + (offsetY >> 1)) {
                                SpriteEngine.setPosZ(zp, 256 + (offsetY >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow][nextColumn] & 0x200) != 0) {
                            if (offsetZ < offsetY >> 1) {
                                SpriteEngine.setPosZ(zp, (offsetY >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow][nextColumn] & 0x800) != 0) {
                            if (offsetZ < offsetX - 256 >> 1) {
                                SpriteEngine.setPosZ(zp, (offsetX - 256 >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow][nextColumn + 1] & 0x800) != 0) {
                            if (offsetZ < (offsetX >> 1) + 256) {
                                SpriteEngine.setPosZ(zp, (offsetX >> 1) + 256 + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow][nextColumn - 1] & 0x400) != 0) {
                            if (offsetZ < 256 + (offsetX >> 1)) {
                                SpriteEngine.setPosZ(zp, 256 + (offsetX >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if ((tileFlags[nextLayer][nextRow][nextColumn] & 0x400) != 0) {
                            if (offsetZ < offsetX >> 1) {
                                SpriteEngine.setPosZ(zp, (offsetX >> 1) + (nextLayer - 1 << 9));
                                onSlope = 1;
                            }
                        } else if (currentLayer >= 0 && currentLayer < maxMap) {
                            if ((tileFlags[currentLayer][nextRow][nextColumn] & 0x100) != 0) {
                                if (offsetZ < 512 - offsetY >> 1) {
                                    SpriteEngine.setPosZ(zp, (512 - offsetY >> 1) + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow + 1][nextColumn] & 0x100) != 0) {
                                if (offsetZ < (512 - offsetY >> 1) + 256) {
                                    SpriteEngine.setPosZ(zp, (512 - offsetY >> 1) + 256 + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow - 1][nextColumn] & 0x200) != 0) {
                                if (offsetZ < 256 + (offsetY >> 1)) {
                                    SpriteEngine.setPosZ(zp, 256 + (offsetY >> 1) + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow][nextColumn] & 0x200) != 0) {
                                if (offsetZ < offsetY >> 1) {
                                    SpriteEngine.setPosZ(zp, (offsetY >> 1) + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow][nextColumn] & 0x800) != 0) {
                                if (offsetZ < offsetX - 256 >> 1) {
                                    SpriteEngine.setPosZ(zp, (offsetX - 256 >> 1) + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow][nextColumn + 1] & 0x800) != 0) {
                                if (offsetZ < (offsetX >> 1) + 256) {
                                    SpriteEngine.setPosZ(zp, (offsetX >> 1) + 256 + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow][nextColumn - 1] & 0x400) != 0) {
                                if (offsetZ < 256 + (offsetX >> 1)) {
                                    SpriteEngine.setPosZ(zp, 256 + (offsetX >> 1) + (nextLayer << 9));
                                    onSlope = 1;
                                }
                            } else if ((tileFlags[currentLayer][nextRow][nextColumn] & 0x400) != 0 && offsetZ < offsetX >> 1) {
                                SpriteEngine.setPosZ(zp, (offsetX >> 1) + (nextLayer << 9));
                                onSlope = 1;
                            }
                        }
                        // bouncing off the side of a slope
                        if (currentLayer >= 0 && currentLayer < maxMap) {
                            // Moving straight into the raised end of a slope on the same layer
                            // reflects that axis instead of climbing: along y within one column,
                            // or along x within one row. It plays the same sound and vibration as
                            // a wall.
                            if (l == nextColumn && currentLayer == nextLayer && ((tileFlags[nextLayer][nextRow + 1][nextColumn] & 0x100) != 0 && dy > 0
                                    || (tileFlags[nextLayer][nextRow - 1][nextColumn] & 0x200) != 0 && dy < 0)) {
                                angle = (360 + (360 - angle)) % 360;
                                dy = -dy;
                                SoundPlayer.playSound((byte) 4);
                                MainCanvas.makeVibrate2(50);
                                hitWall = 1;
                            }
                            if (k == nextRow && currentLayer == nextLayer && ((tileFlags[nextLayer][nextRow][nextColumn + 1] & 0x800) != 0 && dx > 0
                                    || (tileFlags[nextLayer][nextRow][nextColumn - 1] & 0x400) != 0 && dx < 0)) {
                                angle = (360 + (180 - angle)) % 360;
                                dx = -dx;
                                SoundPlayer.playSound((byte) 4);
                                MainCanvas.makeVibrate2(50);
                                hitWall = 1;
                            }
                        }
                    }
                    // A slope landing switches to the slope case unless a side bounce happened in
                    // the same frame. The layer is taken from slot 2 divided by 512, plus one when
                    // slot 2 is not a whole multiple of 512.
                    if (onSlope != 0 && hitWall == 0) {
                        SoundPlayer.playSound((byte) 4);
                        MainCanvas.makeVibrate2(50);
                        bounceCount++;
                        if (SpriteEngine.spriteData[zp][2] % 512 > 0) {
                            SpriteEngine.spriteData[zp][7] = SpriteEngine.spriteData[zp][2] / 512 + 1;
                        }
                        animTab = 3;
                        break;
                    }
                    if (landed != 0) {
                        SoundPlayer.playSound((byte) 4);
                        MainCanvas.makeVibrate2(50);
                        bounceCount++;
                        // A slow landing ends the flight and starts rolling. A faster one bounces
                        // back up with a quarter of the downward speed, so dz -80 becomes 20.
                        if (dz > -32) {
                            animTab = 1;
                            dz = 0;
                        } else {
                            dz = -(dz >> 2);
                        }
                    }
                    // Caps the fall at 128 units per frame, a quarter of a layer.
                    if (dz < -128) {
                        dz = -128;
                    }
                    SpriteEngine.move(zp, dx, dy, dz);
                    // After the move, the layer is recomputed from slot 2 at 512 units per layer.
                    SpriteEngine.spriteData[zp][7] = SpriteEngine.spriteData[zp][2] >> 9;
                    break;
                }
            case 3:
                {
                    // rolling on a slope
                    int offSlope = 0;
                    int acceleration = 0;
                    // On a slope only wall kinds 0 to 3 are checked, and the step is corrected
                    // differently from the rolling case. Kinds 0 and 2 set it to minus the current
                    // offset within the tile, while kinds 1 and 3 subtract one more than the
                    // intended offset.
                    if (walls[layer][0] != null) {
                        for (int i = 0; i < walls[layer][0].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][0][i][0], walls[layer][0][i][1], 0)) {
                                angle = (360 + (360 - angle)) % 360;
                                dy = -(collisionRect1.y % 512);
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][1] != null) {
                        for (int i = 0; i < walls[layer][1].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][1][i][0], walls[layer][1][i][1], 1)) {
                                angle = (360 + (360 - angle)) % 360;
                                dy -= collisionRect2.y % 512 + 1;
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][3] != null) {
                        for (int i = 0; i < walls[layer][3].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][3][i][0], walls[layer][3][i][1], 3)) {
                                angle = (360 + (180 - angle)) % 360;
                                dx -= collisionRect2.x % 512 + 1;
                                bounced = 1;
                            }
                        }
                    }
                    if (walls[layer][2] != null) {
                        for (int i = 0; i < walls[layer][2].length; i++) {
                            if (hitsWall(collisionRect1, collisionRect2, walls[layer][2][i][0], walls[layer][2][i][1], 2)) {
                                angle = (360 + (180 - angle)) % 360;
                                dx = -(collisionRect1.x % 512);
                                bounced = 1;
                            }
                        }
                    }
                    // speed up downhill, slow down uphill
                    if (slopeDirection == 256 && dy < 0 || slopeDirection == 512 && dy > 0) {
                        // slopeDirection holds a single bit, so at most one of the two blocks
                        // below matches. Moving -y on 0x100, +y on 0x200, +x on 0x400 or -x on
                        // 0x800 slows the ball by 256, and the opposite directions speed it up by
                        // 256. A ball with no motion along the slope is sped up and pointed down
                        // it, at 90, 270, 180 or 0 degrees.
                        acceleration = -256;
                    } else if (slopeDirection == 256 && dy > 0 || slopeDirection == 512 && dy < 0) {
                        acceleration = 256;
                    } else if (slopeDirection == 256 && dy == 0 || slopeDirection == 512 && dy == 0) {
                        acceleration = 256;
                        angle = slopeDirection == 512 ? 270 : 90;
                    }
                    if (slopeDirection == 1024 && dx > 0 || slopeDirection == 2048 && dx < 0) {
                        acceleration = -256;
                    } else if (slopeDirection == 1024 && dx < 0 || slopeDirection == 2048 && dx > 0) {
                        acceleration = 256;
                    } else if (slopeDirection == 1024 && dx == 0 || slopeDirection == 2048 && dx == 0) {
                        acceleration = 256;
                        angle = slopeDirection == 1024 ? 180 : 0;
                    }
                    // A ballType 0 ball gets half the change, 128 per frame.
                    if (ballType == 0) {
                        cerSlidex += acceleration >> 1;
                    } else {
                        cerSlidex += acceleration;
                    }
                    if (cerSlidex < 0) {
                        cerSlidex = 0;
                    }
                    int nextColumn = (collisionRect1.x + dx >> 9) + 1;
                    int nextRow = (collisionRect1.y + dy >> 9) + 1;
                    collisionRect2.x = collisionRect1.x + dx;
                    collisionRect2.y = collisionRect1.y + dy;
                    // dz becomes the height change since the previous slope frame, so a ball that
                    // leaves the slope into the air keeps its vertical speed.
                    dz = SpriteEngine.posZ(zp) - lastPosZ;
                    lastPosZ = SpriteEngine.posZ(zp);
                    if (nextColumn >= 0 && nextRow >= 0 && nextColumn < columns && nextRow < lines) {
                        // Height on the slope is half the distance to the far tile edge, measured
                        // from the top of the sprite's layer in slot 7, with a different offset
                        // per shape. The matching bit is stored in slopeDirection for the next
                        // frame's acceleration. When no slope lies under or beside the next tile,
                        // the ball has left the slope.
                        int offsetX = 512 - (SpriteEngine.posX(zp) + dx) % 512;
                        int offsetY = 512 - (SpriteEngine.posY(zp) + dy) % 512;
                        int spriteLayer = SpriteEngine.spriteData[zp][7];
                        if ((tileFlags[layer][nextRow][nextColumn] & 0x100) != 0) {
                            SpriteEngine.setPosZ(zp, (offsetY >> 1) + (spriteLayer << 9) - 512);
                            slopeDirection = 256;
                        } else if ((tileFlags[layer][nextRow + 1][nextColumn] & 0x100) != 0) {
                            SpriteEngine.setPosZ(zp, (offsetY >> 1) + (spriteLayer << 9) - 256);
                            slopeDirection = 256;
                        } else if ((tileFlags[layer][nextRow - 1][nextColumn] & 0x200) != 0) {
                            SpriteEngine.setPosZ(zp, (spriteLayer << 9) - (offsetY >> 1));
                            slopeDirection = 512;
                        } else if ((tileFlags[layer][nextRow][nextColumn] & 0x200) != 0) {
                            SpriteEngine.setPosZ(zp, (spriteLayer << 9) - 256 - (offsetY >> 1));
                            slopeDirection = 512;
                        } else if ((tileFlags[layer][nextRow][nextColumn] & 0x800) != 0) {
                            SpriteEngine.setPosZ(zp, (offsetX >> 1) + (spriteLayer << 9) - 512);
                            slopeDirection = 2048;
                        } else if ((tileFlags[layer][nextRow][nextColumn + 1] & 0x800) != 0) {
                            SpriteEngine.setPosZ(zp, (offsetX >> 1) + (spriteLayer << 9) - 256);
                            slopeDirection = 2048;
                        } else if ((tileFlags[layer][nextRow][nextColumn - 1] & 0x400) != 0) {
                            SpriteEngine.setPosZ(zp, (spriteLayer << 9) - (offsetX >> 1));
                            slopeDirection = 1024;
                        } else if ((tileFlags[layer][nextRow][nextColumn] & 0x400) != 0) {
                            SpriteEngine.setPosZ(zp, (spriteLayer << 9) - 256 - (offsetX >> 1));
                            slopeDirection = 1024;
                        } else {
                            offSlope = 1;
                        }
                    }
                    // left the slope: decide whether the ball rolls on, falls or enters another slope
                    if (bounced == 0 && offSlope != 0) {
                        // Stepping off in the lower half of a layer counts as being on the layer
                        // below. z is then snapped to that layer's floor, and the old height is
                        // kept in case the ball goes airborne.
                        if (SpriteEngine.posZ(zp) % 512 < 256) {
                            SpriteEngine.spriteData[zp][7]--;
                            layer--;
                        }
                        int previousZ = SpriteEngine.posZ(zp);
                        SpriteEngine.setPosZ(zp, 512 * SpriteEngine.spriteData[zp][7]);
                        // Later tests override earlier ones. A 0x200000 tile starts a fall, while
                        // no adjoining slope means rolling. A slope on the layer above raises the
                        // layer and keeps the slope case, and an adjoining slope on this layer
                        // also keeps it.
                        if ((tileFlags[layer][nextRow][nextColumn] & 0x200000) != 0) {
                            animTab = 2;
                        } else if ((tileFlags[layer][nextRow][nextColumn + 1] & 0x800) == 0 && (tileFlags[layer][nextRow][nextColumn - 1] & 0x400) == 0
                                && (tileFlags[layer][nextRow - 1][nextColumn] & 0x200) == 0 && (tileFlags[layer][nextRow + 1][nextColumn] & 0x100) == 0) {
                            animTab = 1;
                        }
                        if (layer < maxMap - 1 && ((tileFlags[layer + 1][nextRow][nextColumn] & 0x800) != 0 || (tileFlags[layer + 1][nextRow][nextColumn] & 0x400) != 0
                                || (tileFlags[layer + 1][nextRow][nextColumn] & 0x200) != 0 || (tileFlags[layer + 1][nextRow][nextColumn] & 0x100) != 0)) {
                            animTab = 3;
                            SpriteEngine.spriteData[zp][7]++;
                        }
                        if ((tileFlags[layer][nextRow][nextColumn + 1] & 0x800) != 0 || (tileFlags[layer][nextRow][nextColumn - 1] & 0x400) != 0
                                || (tileFlags[layer][nextRow - 1][nextColumn] & 0x200) != 0 || (tileFlags[layer][nextRow + 1][nextColumn] & 0x100) != 0) {
                            animTab = 3;
                        }
                        // Rolling starts with no vertical speed, and a fall restores the height
                        // from before the snap, so it begins where the ball was.
                        if (animTab == 1) {
                            dz = 0;
                        }
                        if (animTab == 2) {
                            SpriteEngine.setPosZ(zp, previousZ);
                        }
                    }
                    // Caps dx and dy at 128 per frame in the positive direction.
                    if (dx > 128) {
                        dx = 128;
                    }
                    if (dy > 128) {
                        dy = 128;
                    }
                    SpriteEngine.move(zp, dx, dy, 0);
                    break;
                }
            case 4:
                {
                    // flying in an arc towards the target sprite
                    int distX = SpriteEngine.posX(targetSprite) - flightStartX;
                    int distY = SpriteEngine.posY(targetSprite) - flightStartY;
                    int distZ = SpriteEngine.posZ(targetSprite) - flightStartZ;
                    // Over 30 frames the ball moves linearly from the start to the target sprite
                    // while an arc is added on top. The table index runs from 0 to 256, half a
                    // turn, so at frame 15 it is 128 and the arc peaks. Half the arc is also added
                    // sideways: to y when distX > distY, and to x otherwise.
                    int arcIndex = (flightFrame << 8) / 30;
                    int arcHeight = 4096 * ImageBank.sinTable[arcIndex % 512] >> 16;
                    flightX = flightStartX + distX * flightFrame / 30;
                    flightY = flightStartY + distY * flightFrame / 30;
                    flightZ = flightStartZ + distZ * flightFrame / 30 + arcHeight;
                    if (distX > distY) {
                        flightY += arcHeight >> 1;
                    } else {
                        flightX += arcHeight >> 1;
                    }
                    SpriteEngine.setPosition(zp, flightX, flightY, flightZ);
                    SpriteEngine.spriteData[zp][7] = SpriteEngine.spriteData[zp][2] >> 9;
                    // The post-increment compares the old value, so the ball is placed exactly on
                    // the target at frame 30, and the 3 points and the request for state 112
                    // happen only on that frame.
                    if (flightFrame++ == 30) {
                        score += 3;
                        MainCanvas.requestState(112);
                    }
                    break;
                }
            default:
                break;
        }
        // Handled once per frame: sound 4 and a 50 vibration play, and ballType values other than
        // 0 and 2 lose one eighth of their speed (1000 becomes 875) unless the tile at l and k has
        // the teleporter bit.
        if (bounced != 0) {
            SoundPlayer.playSound((byte) 4);
            MainCanvas.makeVibrate2(50);
            if (ballType != 0 && ballType != 2 && (tileFlags[layer][k][l] & 0x80000) == 0) {
                cerSlidex -= cerSlidex >> 3;
            }
            bounceCount++;
        }
        // The screen position uses the same 160 and 120 offsets as the teleporter scroll, with the
        // vertical axis inverted.
        ballScreenX = 160 + SpriteEngine.screenX(zp);
        ballScreenY = 120 - SpriteEngine.screenY(zp);
    }
}
