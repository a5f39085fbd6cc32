/*
 * Traces an aiming line across a stack of tile-map layers and paints the in-game overlays.
 * computeAimPath casts the line from the player entity through 512-unit tiles. It bounces the line
 * off wall segments, moves it between layers on ramp tiles, and stores each turning point in
 * pathPoints. It then places the aim entity and picks the player sprite frame. drawBanner,
 * drawScoreTable and drawButtons paint onto an Actions surface and share static state:
 * bannerOffset slides the top and bottom bars into view, finishedFlag asks for a banner repaint,
 * and per-world records fill the score grid.
 */
package com.renrolia.MGCC;

import unnamed.Actions;
import unnamed.Sprite;

/**
 * All members are static, so there is one screen and every method reads and writes the same
 * fields.
 */
public final class GameScreen extends GameBase {
    public static Sprite display;
    /**
     * Built once from the first entry of the inherited tags array plus an underscore.
     */
    private static final String assetPrefix = tags[0] + "_";
    static int worldIndex;
    static int levelIndex;
    public static int counter;
    private static int frameIndex;
    private static int poseIndex;
    private static final short[] directionCodes = new short[]{-1, -1, 24, 20, -1};
    private static int blinkTimer;
    private static int stageWidth;
    private static int heading;
    static int playerIndex;
    static int aimIndex;
    static int auxIndex;
    private static int penaltyCount;
    public static int tally;
    private static int cosOffset;
    private static int sinOffset;
    private static int pendingScreen;
    private static int collectedCount;
    /**
     * Indexed [worldIndex - 1][record][row]; the last record of a world feeds the final score
     * column, and a record whose byte 0 is zero is shown as dashes.
     */
    private static byte[][][] savedRecords;
    private static int[] hiscores;
    /**
     * Holds 0 or one of the ramp bit values 256, 512, 1024 or 2048 (0x100 to 0x800) found beside
     * the tile the aim line enters; computeAimPath compares it with its previous value to detect a
     * turn along the ramp.
     */
    private static int cornerState;
    private static int hintTimer;
    private static final byte[] frameBase;
    private static int framesPerAngle;
    private static int angleFrame;
    private static int maxDistance;
    private static int pathLength;
    /**
     * Each row is an x, y, z triple; row 0 is the player position and pathLength counts the filled
     * rows.
     */
    private static int[][] pathPoints;
    public static final int minY;
    public static final int bottomBarHeight;
    private static final int cellSize;
    private static final int bottomLimit;
    private static final int markerY;
    private static final int buttonX;
    private static final int bottomEdge;
    private static final int buttonSize;
    /**
     * Pixel distance by which the top bar is pushed up and the bottom bars are pushed down;
     * drawBanner eases it toward zero.
     */
    private static int bannerOffset;
    private static String currentStageName;
    private static final int bannerY;
    private static int barLevel;
    private static final int bandCount;
    private static final int bandHeight;
    private static final int bandY;
    private static int[] barColors;
    /**
     * Drives barLevel: every 4 units light one of the 16 bar segments.
     */
    private static int bounce;
    /**
     * Public request to repaint the banner on the next drawBanner call; drawBanner clears it after
     * painting and forces it on while bannerOffset is still positive.
     */
    public static boolean finishedFlag;
    private static boolean outOfBounds;
    private static int eventCount;
    private static final int backButtonH;
    private static final int buttonPadding;
    private static final int nextButtonH;
    private static final int labelBaseX;
    private static final int centerButtonWidth;
    private static final int centerButtonHeight;
    private static final int centerButtonX;
    private static final int bottomButtonHeight;
    private static final int bottomButtonWidth;
    private static final int bottomButtonX;
    private static final int bottomButtonY;
    /**
     * Bit flags per layer, row and column: 0x200000 stops the aim trace, and 0x100, 0x200, 0x400
     * and 0x800 mark ramp tiles, checked on the neighbour in the direction of travel.
     */
    private static int[][][] tileFlags;
    /**
     * For each layer and side index 0 to 7, a list of Rect pairs passed to crossesWall; a null
     * side list is skipped.
     */
    private static Rect[][][][] boxGrid;
    /**
     * Bytes, so a map is at most 127 tiles on each side.
     */
    private static byte mapWidth;
    private static byte mapHeight;
    /**
     * computeAimPath uses it as a layer count: the trace climbs to layer + 1 only while
     * activeCursor - 1 > layer.
     */
    public static byte activeCursor;

    // Traces the aiming line from the player across the map layers, bouncing off walls and
    // following ramps; every turning point is stored in pathPoints.
    private static void computeAimPath() {
        int travelled = 0;
        int layer = Entities.data[playerIndex][7];
        // Converts degrees to a 512-step table index; heading 90 gives (90 << 9) / 360 = 128.
        int angle = (heading << 9) / 360;
        // Each step is 64 units along the heading; the X step reads the table a quarter turn (127
        // of 512 entries) ahead of the Y step.
        int stepX = 64 * ImageBank.sinTable[(angle + 127) % 512] >> 16;
        int stepY = 64 * ImageBank.sinTable[angle % 512] >> 16;
        // Tile indices are offset by one: tile n covers x from (n - 1) * 512 up to n * 512, so x =
        // 1100 gives (1100 >> 9) + 1 = 3.
        int tileX = Entities.tileX(playerIndex) + 1;
        int tileY = Entities.tileY(playerIndex) + 1;
        int nextTileX = tileX;
        int nextTileY = tileY;
        Rect pos = new Rect(Entities.getX(playerIndex), Entities.getY(playerIndex), Entities.getZ(playerIndex));
        // prev keeps the position before each step so that a wall hit can roll back to it.
        Rect prev = new Rect(pos.x, pos.y);
        cornerState = 0;
        // Row 0 is filled with the player position here, so the first recorded turning point lands
        // in row 1.
        pathLength = 1;
        pathPoints[0][0] = Entities.getX(playerIndex);
        pathPoints[0][1] = Entities.getY(playerIndex);
        pathPoints[0][2] = Entities.getZ(playerIndex);
        int onRamp = 0;
        int done = 0;
        // Each outer pass advances the line into one new tile, or up to a wall, and then decides
        // whether to record a point, change layer or stop.
        while (done == 0) {
            int hit = 0;
            int rampTurn = 0;
            // Steps 64 units at a time until the line leaves the current tile, runs out of
            // distance or hits a wall; travelled counts steps rather than true length, so
            // maxDistance is measured at 64 per step.
            while (nextTileX == tileX && nextTileY == tileY && travelled < maxDistance && hit == 0) {
                prev.x = pos.x;
                prev.y = pos.y;
                pos.x += stepX;
                pos.y += stepY;
                nextTileX = (pos.x >> 9) + 1;
                nextTileY = (pos.y >> 9) + 1;
                travelled += 64;
                // A wall side is tested only when the line moves toward it. Sides 5 and 7 swap the
                // X and Y steps, mirroring off a diagonal. Several sides can fire in one step
                // because each test reads the steps as already changed.
                if ((stepX < 0 || stepY > 0) && boxGrid[layer][5] != null) {
                    for (int k = 0; k < boxGrid[layer][5].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][5][k][0], boxGrid[layer][5][k][1], 5)) {
                            int tmp = stepY;
                            stepY = stepX;
                            stepX = tmp;
                            hit = 1;
                            break;
                        }
                    }
                }
                if ((stepX > 0 || stepY < 0) && boxGrid[layer][7] != null) {
                    for (int k = 0; k < boxGrid[layer][7].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][7][k][0], boxGrid[layer][7][k][1], 7)) {
                            int tmp = stepY;
                            stepY = stepX;
                            stepX = tmp;
                            hit = 1;
                            break;
                        }
                    }
                }
                // Sides 4 and 6 swap and negate the steps, mirroring off the other diagonal: on
                // side 4, stepX 30 and stepY -50 become stepX 50 and stepY -30.
                if ((stepX < 0 || stepY < 0) && boxGrid[layer][4] != null) {
                    for (int k = 0; k < boxGrid[layer][4].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][4][k][0], boxGrid[layer][4][k][1], 4)) {
                            int tmp = stepX;
                            stepX = -stepY;
                            stepY = -tmp;
                            hit = 1;
                            break;
                        }
                    }
                }
                if ((stepX > 0 || stepY > 0) && boxGrid[layer][6] != null) {
                    for (int k = 0; k < boxGrid[layer][6].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][6][k][0], boxGrid[layer][6][k][1], 6)) {
                            int tmp = stepY;
                            stepY = -stepX;
                            stepX = -tmp;
                            hit = 1;
                            break;
                        }
                    }
                }
                // Sides 0 to 3 are straight walls: 0 and 1 flip the Y step, and 2 and 3 flip the X
                // step.
                if (stepY < 0 && boxGrid[layer][0] != null) {
                    for (int k = 0; k < boxGrid[layer][0].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][0][k][0], boxGrid[layer][0][k][1], 0)) {
                            stepY = -stepY;
                            hit = 1;
                            break;
                        }
                    }
                }
                if (stepY > 0 && boxGrid[layer][1] != null) {
                    for (int k = 0; k < boxGrid[layer][1].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][1][k][0], boxGrid[layer][1][k][1], 1)) {
                            stepY = -stepY;
                            hit = 1;
                            break;
                        }
                    }
                }
                if (stepX > 0 && boxGrid[layer][3] != null) {
                    for (int k = 0; k < boxGrid[layer][3].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][3][k][0], boxGrid[layer][3][k][1], 3)) {
                            stepX = -stepX;
                            hit = 1;
                            break;
                        }
                    }
                }
                if (stepX < 0 && boxGrid[layer][2] != null) {
                    for (int k = 0; k < boxGrid[layer][2].length; k++) {
                        if (crossesWall(prev, pos, boxGrid[layer][2][k][0], boxGrid[layer][2][k][1], 2)) {
                            stepX = -stepX;
                            hit = 1;
                            break;
                        }
                    }
                }
                // On a hit, the step is undone and the tile is reset, so the bounce point is the
                // last free position and the tile-change logic below is skipped.
                if (hit != 0) {
                    pos.x = prev.x;
                    pos.y = prev.y;
                    nextTileX = tileX;
                    nextTileY = tileY;
                }
            }
            // Running out of distance both stops the trace and records the end point.
            if (travelled >= maxDistance) {
                hit = 1;
                done = 1;
            }
            // A 0x200000 tile ahead ends the trace before the line enters it; the bounds test
            // guards the array index.
            if ((nextTileX >= 0 && nextTileY >= 0 && nextTileX < mapWidth && nextTileY < mapHeight)
                    && (tileFlags[layer][nextTileY][nextTileX] & 0x200000) != 0) {
                hit = 1;
                done = 1;
            }
            // The rest of the pass runs only when the line has actually crossed into a new tile.
            if (nextTileX != tileX || nextTileY != tileY) {
                if ((tileFlags[layer][tileY][tileX] & 0x200000) != 0) {
                    done = 1;
                    hit = 1;
                }
                // Leaving the map ends the trace without forcing a recorded point.
                if (nextTileX < 0 || nextTileY < 0 || nextTileX > mapWidth - 1 || nextTileY > mapHeight - 1) {
                    done = 1;
                }
                // While on a ramp, the cascade finds which ramp bit lies next to the entered tile
                // and stores that bit value in cornerState; when none is found, the line has left
                // the ramp.
                if (onRamp != 0) {
                    int previousCorner = cornerState;
                    if ((tileFlags[layer][nextTileY][nextTileX] & 0x100) == 0 && (tileFlags[layer][nextTileY + 1][nextTileX] & 0x100) == 0) {
                        if ((tileFlags[layer][nextTileY - 1][nextTileX] & 0x200) == 0 && (tileFlags[layer][nextTileY][nextTileX] & 0x200) == 0) {
                            if ((tileFlags[layer][nextTileY][nextTileX] & 0x800) == 0 && (tileFlags[layer][nextTileY][nextTileX + 1] & 0x800) == 0) {
                                if ((tileFlags[layer][nextTileY][nextTileX - 1] & 0x400) == 0 && (tileFlags[layer][nextTileY][nextTileX] & 0x400) == 0) {
                                    // Equivalent to hit == 0 || done != 0.
                                    if (hit == 0 || hit != 0 && done != 0) {
                                        // Leaving the ramp in the direction it descends, for
                                        // example cornerState 256 while stepY > 0, drops the line
                                        // one layer.
                                        if (cornerState == 256 && stepY > 0 || cornerState == 512 && stepY < 0
                                                || cornerState == 2048 && stepX > 0 || cornerState == 1024 && stepX < 0) {
                                            layer--;
                                        }
                                        // Ramp mode is cleared only when no ramp bit borders the
                                        // tile on the new layer.
                                        if ((tileFlags[layer][nextTileY][nextTileX + 1] & 0x800) == 0
                                                && (tileFlags[layer][nextTileY][nextTileX - 1] & 0x400) == 0
                                                && (tileFlags[layer][nextTileY + 1][nextTileX] & 0x100) == 0
                                                && (tileFlags[layer][nextTileY - 1][nextTileX] & 0x200) == 0) {
                                            cornerState = 0;
                                            onRamp = 0;
                                        }
                                        // Off the ramp, the height snaps to the flat floor of the
                                        // layer, layer * 512.
                                        pos.z = layer << 9;
                                        hit = 1;
                                        // A ramp bit on the tile one layer up puts the line
                                        // straight back into ramp mode on that layer.
                                        if (activeCursor - 1 > layer && ((tileFlags[layer + 1][nextTileY][nextTileX] & 0x400) != 0
                                                || (tileFlags[layer + 1][nextTileY][nextTileX] & 0x800) != 0
                                                || (tileFlags[layer + 1][nextTileY][nextTileX] & 0x200) != 0
                                                || (tileFlags[layer + 1][nextTileY][nextTileX] & 0x100) != 0)) {
                                            onRamp = 1;
                                            done = 0;
                                            layer++;
                                        }
                                        if ((tileFlags[layer][nextTileY][nextTileX] & 0x200000) != 0) {
                                            done = 1;
                                        }
                                    }
                                } else {
                                    cornerState = 1024;
                                }
                            } else {
                                cornerState = 2048;
                            }
                        } else {
                            cornerState = 512;
                        }
                    } else {
                        cornerState = 256;
                    }
                    // A change between two nonzero ramp bits means the ramp turned a corner; a
                    // point at flat height is recorded, and rampTurn skips the slope height below.
                    if (previousCorner != cornerState && previousCorner != 0 && cornerState != 0) {
                        pos.z = layer << 9;
                        hit = 1;
                        rampTurn = 1;
                    }
                } else {
                    // On flat ground above layer 0, entering a tile whose next neighbour along the
                    // travel axis has the matching ramp bit starts a descent; for stepX > 0 that
                    // is the 0x800 bit one tile further right.
                    if (layer > 0) {
                        if (nextTileX != tileX) {
                            if (stepX > 0 && nextTileX < mapWidth - 1) {
                                if ((tileFlags[layer][nextTileY][nextTileX + 1] & 0x800) != 0) {
                                    hit = 1;
                                    onRamp = 1;
                                    done = 0;
                                }
                            } else if (stepX < 0 && nextTileX > 0 && (tileFlags[layer][nextTileY][nextTileX - 1] & 0x400) != 0) {
                                hit = 1;
                                onRamp = 1;
                                done = 0;
                            }
                        }
                        if (nextTileY != tileY) {
                            if (stepY > 0 && nextTileY < mapHeight - 1) {
                                if ((tileFlags[layer][nextTileY + 1][nextTileX] & 0x100) != 0) {
                                    hit = 1;
                                    onRamp = 1;
                                    done = 0;
                                }
                            } else if (stepY < 0 && nextTileY > 0 && (tileFlags[layer][nextTileY - 1][nextTileX] & 0x200) != 0) {
                                hit = 1;
                                onRamp = 1;
                                done = 0;
                            }
                        }
                    }
                    // A ramp bit on the same tile one layer up starts a climb, limited by
                    // activeCursor as the layer count.
                    int above;
                    if (activeCursor - 1 > layer && (((above = tileFlags[layer + 1][nextTileY][nextTileX]) & 0x400) != 0
                            || (above & 0x800) != 0 || (above & 0x200) != 0 || (above & 0x100) != 0)) {
                        hit = 1;
                        onRamp = 1;
                        done = 0;
                        layer++;
                    }
                }
            }
            // Only passes that hit something, ended the trace or changed ramp state add a row to
            // pathPoints.
            if (hit != 0) {
                pathPoints[pathLength][0] = pos.x;
                pathPoints[pathLength][1] = pos.y;
                // Points other than the last are snapped to the tile edge just crossed, so the
                // polyline turns exactly on the boundary.
                if (done == 0) {
                    if (nextTileX < tileX) {
                        pathPoints[pathLength][0] += nextTileX * 512 - pos.x;
                    } else if (nextTileX > tileX) {
                        // Moving right into tile 3 from x = 1030 gives 1030 - (1030 - 1536 + 512)
                        // = 1024, the left edge of tile 3.
                        pathPoints[pathLength][0] -= pos.x - nextTileX * 512 + 512;
                    }
                    if (nextTileY < tileY) {
                        pathPoints[pathLength][1] += nextTileY * 512 - pos.y;
                    } else if (nextTileY > tileY) {
                        pathPoints[pathLength][1] -= pos.y - nextTileY * 512 + 512;
                    }
                }
                // On a ramp, the height is half the distance to the next tile edge on the slope
                // axis, so a ramp tile rises 256 and two tiles span one 512-unit layer; offY 200
                // on a 0x100 tile of layer 2 gives 100 + 1024 - 512 = 612.
                if (onRamp != 0 && rampTurn == 0) {
                    int offX = 512 - pos.x % 512;
                    int offY = 512 - pos.y % 512;
                    if ((tileFlags[layer][nextTileY][nextTileX] & 0x100) != 0) {
                        pos.z = (offY >> 1) + (layer << 9) - 512;
                    } else if ((tileFlags[layer][nextTileY + 1][nextTileX] & 0x100) != 0) {
                        pos.z = (offY >> 1) + (layer << 9) - 256;
                    } else if ((tileFlags[layer][nextTileY - 1][nextTileX] & 0x200) != 0) {
                        pos.z = (layer << 9) - (offY >> 1);
                    } else if ((tileFlags[layer][nextTileY][nextTileX] & 0x200) != 0) {
                        pos.z = (layer << 9) - 256 - (offY >> 1);
                    } else if ((tileFlags[layer][nextTileY][nextTileX] & 0x800) != 0) {
                        pos.z = (offX >> 1) + (layer << 9) - 512;
                    } else if ((tileFlags[layer][nextTileY][nextTileX + 1] & 0x800) != 0) {
                        pos.z = (offX >> 1) + (layer << 9) - 256;
                    } else if ((tileFlags[layer][nextTileY][nextTileX - 1] & 0x400) != 0) {
                        pos.z = (layer << 9) - (offX >> 1);
                    } else if ((tileFlags[layer][nextTileY][nextTileX] & 0x400) != 0) {
                        pos.z = (layer << 9) - 256 - (offX >> 1);
                    }
                }
                pathPoints[pathLength][2] = pos.z;
                pathLength++;
            }
            tileX = nextTileX;
            tileY = nextTileY;
        }
        // cosOffset reads the table at the angle and sinOffset a quarter turn (128) ahead; with
        // length 2048 divided by 5, the aim entity sits about 409 units from the player.
        int aimAngle = (heading << 9) / 360;
        cosOffset = 2048 * ImageBank.sinTable[aimAngle % 512] >> 16;
        sinOffset = 2048 * ImageBank.sinTable[(aimAngle + 128) % 512] >> 16;
        Entities.setPosition(aimIndex, Entities.getX(playerIndex) + cosOffset / 5, Entities.getY(playerIndex) - sinOffset / 5, Entities.getZ(playerIndex));
        angleFrame = angleToFrame(heading);
        // Frame = pose base + angle slot * frames per angle; base 8, slot 3 and 4 frames per angle
        // give 20.
        frameIndex = frameBase[poseIndex] + angleFrame * framesPerAngle;
        display.setFrame(frameIndex);
    }

    /**
     * Paints the top banner, the optional power bar, a blinking hint and the bottom corner bars,
     * all offset by bannerOffset so that they slide in together.
     */
    private static void drawBanner(Actions actions) {
        if(bannerOffset > 0) {
            // Eases out by a quarter plus one on each call and never goes below zero: 40 goes to
            // 29, 21, 15, 11, 8, 5, 3, 2, 1, 0.
            bannerOffset -= (bannerOffset >> 2) + 1;
            finishedFlag = true;
        }

        // The banner is painted only on calls where finishedFlag is set, either by another caller
        // or by the slide above, and the flag is cleared after painting.
        if(finishedFlag) {
            actions.setColor(-870169566);
            actions.setAlpha(255);
            actions.fillRect(0, -bannerOffset, 320, minY);
            // The bottom middle strip sits between the two corner bars and is painted only while
            // the power bar is shown.
            if(outOfBounds)
                actions.fillRect(ImageBank.sizes[2][3] << 1, 240 - bottomBarHeight + bannerOffset, 320 - ImageBank.sizes[2][3] - (ImageBank.sizes[2][3] << 2) + ImageBank.sizes[2][3], bottomBarHeight);

            actions.setAlpha(255);
            Measurer.drawString(actions, 0, currentStageName, 13, (minY >> 1) - bannerOffset, 6, -1);
            // The stats text starts after the stage name plus the width of two extra w characters
            // as spacing.
            int y = 13 + Measurer.stringWidth(0, currentStageName + "ww");
            Measurer.drawString(actions, 0, LayoutPainter.labels[168] + ": " + penaltyCount + " / " + LayoutPainter.labels[65] + ": " + bestTimes[worldIndex][levelIndex], y, (minY >> 1) - bannerOffset, 6, -1);
            // With no pending screen, a circle marked with a question mark is painted in its
            // place; fillRoundRect with arcs equal to the size draws a circle.
            if(pendingScreen >= 0)
                ImageBank.draw(ImageBank.icons[pendingScreen], bottomLimit, markerY - bannerOffset, 0);
            else {
                actions.setColor(-3342337);
                actions.fillRoundRect(bottomLimit, markerY - bannerOffset, cellSize, cellSize, cellSize, cellSize);
                actions.setColor(-9276814);
                actions.fillRoundRect(buttonX, bottomEdge - bannerOffset, buttonSize, buttonSize, buttonSize, buttonSize);
                Measurer.drawString(actions, 2, "?", buttonX + (buttonSize >> 1), bottomEdge + (buttonSize >> 1) - bannerOffset, 3, -1);
            }

            int messageY = bannerY + bannerOffset;
            // The title line is skipped in state 105.
            if(MainCanvas.state != 105) {
                actions.setAlpha(255);
                Measurer.drawString(actions, 0, Session.title, 160, messageY + 7, 3, -1);
            }

            finishedFlag = false;
        }

        // bounce 40 gives 16 * 40 / 64 = 10 lit segments out of 16.
        barLevel = 16 * bounce / 64;
        if(outOfBounds) {
            actions.setColor(-1);
            actions.fillRoundRect(84, bandY + bannerOffset, 153, bandHeight, 7, 7);
            int barY = bandY + bandCount + bannerOffset;

            // Segments are 8 pixels wide at a 9-pixel pitch from x = 89, so the last one ends at
            // 232, inside the 153-wide frame that spans 84 to 237.
            for(int segment = 0; segment < 16; segment++) {
                actions.setColor(segment < barLevel ? barColors[segment] : -16777216);
                actions.fillRect(89 + segment * 9, barY, 8, 15);
            }

            // Once the banner has settled in state 103, 104, 105 or 109, the bar stays up only in
            // state 103 with more than one lit segment; otherwise it is hidden.
            if((MainCanvas.state == 103 || MainCanvas.state == 104 || MainCanvas.state == 109 || MainCanvas.state == 105) && bannerOffset == 0)
                outOfBounds = MainCanvas.state == 103 && barLevel > 1;
        }

        // hintTimer counts down once per call, and the hint text shows on 7 frames out of every
        // 15.
        if(hintTimer > 0) {
            hintTimer--;
            if(MainCanvas.frameCount % 15 < 7)
                Measurer.drawString(actions, 2, MainCanvas.texts[171], 160, 90, 3, -1);
        }

        // Each corner bar is twice ImageBank.sizes[2][3] wide, and both are painted on every call,
        // unlike the banner.
        actions.setColor(-870169566);
        actions.fillRect(0, 240 - bottomBarHeight + bannerOffset, ImageBank.sizes[2][3] << 1, bottomBarHeight);
        actions.fillRect(320 - (ImageBank.sizes[2][3] << 1), 240 - bottomBarHeight + bannerOffset, ImageBank.sizes[2][3] << 1, bottomBarHeight);
        actions.setAlpha(255);
    }

    /**
     * Paints a grid with stageWidth rows and a five-column window of the current world's records
     * that starts at eventCount; the last column is taken from the world's final record.
     */
    private static void drawScoreTable(Actions actions) {
        Measurer.drawString(actions, 0, MainCanvas.texts[28 + worldIndex], 160, 12, 3, -1);
        // Rows are 23 pixels tall and the table is anchored above y = 210: stageWidth 4 gives 210
        // - 92 - 15 = 103.
        int rowY = 210 - stageWidth * 23 - 15;
        // blinkTimer 15 gives a blend of (15 << 8) / 15 = 256.
        actions.fillGradient(-6702285, -2232696, (blinkTimer << 8) / 15);

        int row;
        // Only the first row whose hiscores entry is 0 gets the highlight bar.
        for(row = 0; row < hiscores.length; row++) {
            if(hiscores[row] == 0) {
                actions.fillRect(20, rowY + 7 + row * 23, 280, 23);
                break;
            }
        }

        actions.setColor(-65536);
        row = 66;

        // Column x = 66 + (j1 - eventCount) * 46; the first four headers show record number j1 + 1
        // and the fifth shows T, so eventCount 0 gives 1, 2, 3, 4, T.
        for(int j1 = eventCount; j1 < 5 + eventCount; j1++) {
            actions.fillRect(row + (j1 - eventCount) * 46, rowY, 1, 180 - (rowY - 30));
            if(j1 < 5 + eventCount - 1)
                Measurer.drawString(actions, 0, "" + (j1 + 1), row + (j1 - eventCount) * 46 + 23, rowY - 7, 3, -1);
            else if(j1 == 5 + eventCount - 1)
                Measurer.drawString(actions, 0, "T", row + (j1 - eventCount) * 46 + 23, rowY - 7, 3, -1);
        }

        // The number-font image is treated as six equal cells, and the clip window below shows
        // exactly one cell.
        int numberWidth = ImageBank.numberFont[85].width() / 6;

        for(int j2 = 0; j2 < stageWidth + 1; j2++) {
            int lineY = rowY + 7 + j2 * 23;
            int lineX = 20;
            actions.fillRect(lineX, lineY + 1, 280, 1);
            if(j2 < stageWidth) {
                int scoreOffset;
                // The cell shown is Session.selected when the row equals collectedCount. When the
                // row equals Session.selected, it is cell 2 if that value is 0 and cell 0
                // otherwise. In every other case it is the row's hiscores value.
                if(hiscores[j2] == collectedCount)
                    scoreOffset = lineX - numberWidth * Session.selected;
                else if(Session.selected == hiscores[j2]) {
                    scoreOffset = lineX - (Session.selected == 0 ? numberWidth << 1 : 0);
                } else
                    scoreOffset = lineX - numberWidth * hiscores[j2];

                int clipX = 43 - (numberWidth >> 1);
                actions.setClip(clipX, lineY + 1, numberWidth, 23);
                actions.drawImage(ImageBank.numberFont[85], scoreOffset + 23 - (numberWidth >> 1), lineY + 1 + 10, 2);
                actions.setClip(0, 0, 320, 240);

                // Scores are stored as bytes, so & 255 reads them unsigned (-56 becomes 200);
                // worldIndex must be at least 1 because records are indexed by worldIndex - 1.
                for(int scoreIndex = eventCount; scoreIndex < 5 + eventCount; scoreIndex++) {
                    String scoreText;
                    int scoreValue;
                    // Two-digit values are shifted by a quarter of their text width and one-digit
                    // values by half, on top of the 23-pixel half column.
                    if(scoreIndex >= 5 + eventCount - 1) {
                        scoreValue = savedRecords[worldIndex - 1][savedRecords[worldIndex - 1].length - 1][j2] & 255;
                        scoreText = "" + scoreValue;
                        Measurer.drawString(actions, 0, scoreText, row + (scoreIndex - eventCount) * 46 + (23 + (scoreValue > 9 ? Measurer.stringWidth(0, scoreText) >> 2 : Measurer.stringWidth(0, scoreText) >> 1)), lineY + 1 + 10, 3, -1);
                    } else if(savedRecords[worldIndex - 1][scoreIndex][0] != 0) {
                        scoreValue = savedRecords[worldIndex - 1][scoreIndex][j2] & 255;
                        scoreText = "" + scoreValue;
                        Measurer.drawString(actions, 0, scoreText, row + (scoreIndex - eventCount) * 46 + (23 + (scoreValue > 9 ? Measurer.stringWidth(0, scoreText) >> 2 : Measurer.stringWidth(0, scoreText) >> 1)), lineY + 1 + 10, 3, -1);
                    } else {
                        // Records whose byte 0 is 0 show a dash instead of a number.
                        scoreText = "-";
                        Measurer.drawString(actions, 0, scoreText, row + (scoreIndex - eventCount) * 46 + (23 + (Measurer.stringWidth(0, scoreText) >> 1)), lineY + 1 + 10, 3, -1);
                    }
                }
            }

            actions.setClip(0, 0, 320, 240);
        }

        actions.setRgb(255, 0, 0);
        // Scroll arrows blink, visible on 9 of every 20 frames; the left one needs eventCount > 0
        // and the right one eventCount < 4.
        if(MainCanvas.frameCount % 20 > 10) {
            if(eventCount > 0)
                actions.fillTriangle(63, rowY - 7 - 13, 53, rowY - 7, 63, rowY - 7 + 13);

            if(eventCount < 4)
                actions.fillTriangle(282, rowY - 7 - 13, 292, rowY - 7, 282, rowY - 7 + 13);
        }

    }

    /**
     * With a pointer present, draws the back and bottom buttons and overlays the pressed image on
     * any button under the pointer; the next and centre buttons appear only as that pressed
     * overlay.
     */
    private static void drawButtons() {
        if(MainCanvas.hasPointer) {
            ImageBank.draw(ImageBank.buttons[0][0], 10, 153 + (backButtonH >> 1) - 10, 0);
            // Hit areas are passed as corner coordinates, as the bottom button shows with x +
            // width and y + height; the -10 shifts each button and its hit area up by the same
            // amount.
            if(MainCanvas.isPointerInRect(0, 153 + (backButtonH >> 1) - 10, 10 + (buttonPadding >> 1) + buttonPadding, 153 + (backButtonH << 1) - 10, false, true))
                ImageBank.draw(ImageBank.buttons[1][0], 10, 153 + (backButtonH >> 1) - 10, 0);

            if(MainCanvas.isPointerInRect(labelBaseX, 153 + (nextButtonH >> 1) - 10, labelBaseX + (buttonPadding >> 1) + buttonPadding, 153 + (nextButtonH << 1) - 10, false, true))
                ImageBank.draw(ImageBank.buttons[1][1], labelBaseX, 153 + (nextButtonH >> 1) - 10, 0);

            if(MainCanvas.isPointerInRect(centerButtonX - (centerButtonWidth >> 1), 128, centerButtonX + (centerButtonWidth << 1), 153 + (backButtonH >> 1) - 10, false, true))
                ImageBank.draw(ImageBank.buttons[1][2], centerButtonX, 153 + (centerButtonHeight >> 1) - 10, 0);

            ImageBank.draw(ImageBank.buttons[0][1], bottomButtonX, bottomButtonY - 10, 0);
            if(MainCanvas.isPointerInRect(bottomButtonX, bottomButtonY - 10, bottomButtonX + bottomButtonWidth, bottomButtonY + bottomButtonHeight - 10, false, true))
                ImageBank.draw(ImageBank.buttons[1][3], bottomButtonX, bottomButtonY - 10, 0);
        }

    }
}
