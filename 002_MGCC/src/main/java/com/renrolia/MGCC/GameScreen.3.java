/*
 * Draws the play screen and keeps all of its state in static fields that every method shares.
 * render2 clips drawing to the band between the top and bottom bars and walks each map layer's
 * grid diagonal by diagonal. It drops shadows once the player's layer height is reached, animates
 * world-1 items and the moving tiles of worlds 2 to 4, draws the path during state 103 and then
 * the Camera objects. buildTileGroups and compactSpawnTable create the Camera objects that render2
 * later re-skins and shifts. setVariant supplies the step sizes and margins the tile walk needs,
 * while updateScroll and updateShake advance a frame sequence and ease the view anchor after a
 * shake.
 */
package com.renrolia.MGCC;

import unnamed.Actions;
import unnamed.Sprite;

public final class GameScreen extends GameBase {

    public static int lastScore;
    public static Sprite display, backSprite;
    /**
     * offsetX and offsetY are shake offsets in fixed point with 9 fraction bits, so shifting right
     * by 9 gives pixels; deltaX and deltaY are subtracted from the anchor along with them.
     */
    private static int offsetX, offsetY, deltaX, deltaY;
    static int worldIndex, levelIndex;
    public static int counter;
    private static int drawX, frameIndex;
    static int playerIndex;
    static int markerIndex;
    private static int carSlot;
    private static int[][] paletteA;
    private static int flashTimer;
    /**
     * One row of six ints per world-1 item: map x, map y, layer, Camera object id, state (0 means
     * idle) and the current step of its vanishing animation.
     */
    private static int[][] itemTable;
    /**
     * Camera object id for each tile group, in the same order as spriteFrames.
     */
    private static int[] itemStates;
    public static int shadowSize;
    public static int shadowSpan;
    /**
     * Screen point that cell (0,0) of every layer is drawn from; the tile walk, the layoutMode 2
     * shadow and the dotted path all measure from it.
     */
    static int anchorX, anchorY;
    /**
     * setVariant sets these to the full tile width and height; render2 widens its clip bounds by
     * them so that tiles straddling an edge are still drawn.
     */
    static int difficulty, layoutPass;
    /**
     * Cursor of the diagonal tile walk: cellX and cellY are the screen position, cellCol and
     * cellRow the grid cell.
     */
    private static int cellX, cellY, cellCol, cellRow;
    /**
     * Grid cell where the current diagonal began; the next diagonal's start is derived from it.
     */
    private static int savedCol, savedRow;
    private static int clipLeft, clipTop, clipRight, clipBottom;
    /**
     * Row of itemTable whose vanishing animation is running, or -1 when none is.
     */
    static int selectedSlot;
    /**
     * Ramp that render2 moves by one per call, between -31 and 31; it drives how far moving tiles
     * are shifted and, through lockInput, which frame bank they show.
     */
    private static int holdTimer2;
    /**
     * Direction of the holdTimer2 ramp: false counts up, true counts down.
     */
    private static boolean muted;
    static boolean lockInput;
    private static byte[] saveBuffer;
    private static boolean animationEnabled;
    private static int collectedCount;
    private static byte[][][] savedRecords;
    private static int[] hiscores;
    private static int stepX, stepY;
    private static int layoutMode;
    private static boolean scrollActive;
    private static int hintTimer;
    private static final byte[] offsetTable;
    private static int sequenceLength, sequenceIndex;
    /**
     * Number of entries of pathPoints in use; the path draws one line between each consecutive
     * pair.
     */
    private static int cursorY;
    private static int[][] pathPoints;
    private static int checkpointX, checkpointY, checkpointLevel;
    public static final int minY;
    public static final int bottomBarHeight;
    private static int bannerOffset;
    private static int eventCount;
    private static byte[] cellCodeSetY;
    private static byte[][] cellCodeAlt;
    /**
     * Height of each layer, compared with field 7 of the player's object to decide after which
     * layer the shadows go.
     */
    private static byte[] cellFlags;
    /**
     * Tile codes indexed by layer, row and column; 0 is empty, and any other code c draws tile c -
     * 1.
     */
    private static int[][][] mapOverlays;
    /**
     * Groups built by buildTileGroups, each up to six entries of column, row, x, y, z and axis;
     * unused entries stay all zero.
     */
    public static short[][][] spriteFrames;
    /**
     * Per group, 0 when the matching cell code lies under the first entry and 1 when it lies under
     * a later one; render2 reads it to choose direction and frame bank.
     */
    public static int[] frameDurations;
    private static byte layerCount;
    private static int tileEntryCount;

    private static void render2(Actions actions) {
        // The horizontal bounds reach one tile width past each screen edge.
        clipLeft = -difficulty;
        clipRight = 320 + difficulty;
        // The hardware clip spans from minY down to the bottom bar, grown by bannerOffset above
        // and below.
        actions.setClip(0, minY - bannerOffset, 320, 240 - (bottomBarHeight + minY) + (bannerOffset << 1));
        // The cull bounds are looser than the hardware clip by one tile height, so tiles that
        // overhang the clip are still drawn.
        clipTop = minY - bannerOffset - layoutPass;
        clipBottom = 240 - bottomBarHeight + bannerOffset + layoutPass;
        actions.applyClip();
        drawBackground(actions);
        // Objects on a negative layer are drawn before any map tile, so every layer covers them.
        if (Camera.objects[playerIndex][7] < 0) { Camera.drawLayer(playerIndex, actions, Camera.objects[playerIndex][7]); }
        for (int i = 0; i < layerCount; i++) {
            if (mapOverlays[i] == null) continue;
            cellY = anchorY;
            // In a 2x2 grid the walk visits (row0,col0), then (1,0) and (0,1), then (1,1). Along
            // one diagonal row+col stays fixed, so cellY only changes when a new diagonal starts.
            cellCol = 0; cellRow = 0; savedCol = 0; savedRow = 0;
            // Tiles are walked diagonal by diagonal so that nearer tiles are drawn last
            while (cellCol < mapOverlays[i][0].length && cellRow < mapOverlays[i].length) {
                // cellX is computed only for non-empty cells; the bottom test allows one extra
                // tile height beyond clipBottom.
                if (mapOverlays[i][cellRow][cellCol] != 0 && (cellX = anchorX - ((cellRow - cellCol) * stepX)) > clipLeft && cellX < clipRight
                        && cellY > clipTop && cellY < clipBottom + layoutPass) {
                    ImageCache.drawTile(mapOverlays[i][cellRow][cellCol] - 1, cellX, cellY);
                }
                cellCol++;
                // Stepping right and up leaves the grid either above row 0 or past the last
                // column, and both end the diagonal.
                if (--cellRow < 0 || cellCol > mapOverlays[i][0].length - 1) {
                    // The next diagonal normally starts one row lower in the same column.
                    cellCol = savedCol; cellRow = savedRow + 1;
                    // Once the start has passed the last row, later diagonals start one column to
                    // the right along the bottom row. The while test then stops the walk when that
                    // column runs off the grid.
                    if (cellRow > mapOverlays[i].length - 1) { cellCol = savedCol + 1; cellRow = savedRow; }
                    cellY = anchorY + ((cellRow + cellCol) * stepY);
                    savedCol = cellCol; savedRow = cellRow;
                }
            }
            // Flushing per layer keeps each layer's tiles below the shadows and the tiles of the
            // following layer.
            actions.flush();

            // The test passes only on the last layer whose height equals the player's layer. That
            // is either the final layer or one followed by a higher layer, so higher tiles still
            // cover the shadows.
            if ((i == layerCount - 1 || cellFlags[i + 1] > cellFlags[i]) && cellFlags[i] == Camera.objects[playerIndex][7]) {
                // Shadows for the player and the other actors on this layer
                actions.setColor(paletteA[worldIndex][levelIndex]);
                int posX = Camera.screenX(playerIndex);
                // In layoutMode 2 the shadow's y comes from the player's world x+y in 9-bit fixed
                // point, scaled by a quarter tile width, rather than from the camera.
                int posY = layoutMode == 2 ? anchorY + ((Camera.objects[playerIndex][1] + Camera.objects[playerIndex][0]) * (difficulty >> 2) >> 9) : Camera.screenY(playerIndex);
                // The player's shadow is shadowSize wide and half as tall, centred on posX.
                if (GameConfig.stateCode < 110) { actions.fillEllipse(posX - (shadowSize >> 1), posY - (shadowSize >> 2), shadowSize, shadowSize >> 1); }
                if (Camera.visible || GameConfig.stateCode == 112) {
                    // Only mode 1 reaches this call, so every size term is shadowSize >> 1; with
                    // shadowSize 8 the car shadow is 16 wide, 8 tall and starts 8 px left of its
                    // x.
                    if (GameConfig.stateCode < 112 && ProgressFlags.mode == 1) { posY = Camera.screenY(carSlot) - shadowSize + (layoutPass >> 2); actions.fillEllipse(Camera.screenX(carSlot) - ((ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 1), posY, (ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 2, (ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 1); }
                    // The marker's shadow is four units wide and two tall, where a unit is half
                    // shadowSize in mode 1 and shadowSize otherwise.
                    actions.fillEllipse(Camera.screenX(markerIndex) - ((ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 1), Camera.screenY(markerIndex) - (ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize), (ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 2, (ProgressFlags.mode == 1 ? shadowSize >> 1 : shadowSize) << 1);
                }
                actions.setAlpha(255);
            }
        }

        // Item objects on world 1
        if (cellCodeAlt[worldIndex] != null && flashTimer > 0 && worldIndex == 1) {
            for (int i = 0; i < itemTable.length; i++) {
                // Idle items blink between frames 0 and 1, showing frame 0 on two of every six
                // frames.
                if (itemTable[i][4] == 0) {
                    Camera.setImages(itemTable[i][3], GameConfig.frameCount % 6 > 3 ? ImageCache.itemFrames[worldIndex][0][0] : ImageCache.itemFrames[worldIndex][0][1],
                        GameConfig.frameCount % 6 > 3 ? ImageCache.itemFrames[worldIndex][1][0] : ImageCache.itemFrames[worldIndex][1][1]);
                } else if (GameConfig.frameCount % 3 == 2) {
                    // The vanishing animation advances only on every third frame and always works
                    // on selectedSlot, not on row i.
                    if (selectedSlot != -1) {
                        int p = selectedSlot;
                        Camera.setImages(itemTable[p][3], ImageCache.itemFrames[worldIndex][0][1 + itemTable[p][5]],
                            ImageCache.itemFrames[worldIndex][1][1 + itemTable[p][5]]);
                        // Steps run from 0 up to length-2, so the frame shown reaches the last
                        // index, length-1, and the sound plays once at half the length.
                        if (itemTable[p][5] < ImageCache.itemFrames[worldIndex][0].length - 2) {
                            itemTable[p][5]++;
                            if (itemTable[p][5] == ImageCache.itemFrames[worldIndex][0].length >> 1) {
                                Sound.playSound((byte) 9);
                            }
                        } else {
                            // Once finished, the item goes back to idle, the player returns to the
                            // checkpoint with its layer taken from z >> 9, and state 103 is
                            // requested.
                            selectedSlot = -1; itemTable[p][5] = 0;
                            itemTable[p][4] = 0;
                            hintTimer = 60;
                            Camera.setPosition(playerIndex, checkpointX, checkpointY, checkpointLevel);
                            Camera.objects[playerIndex][7] = Camera.objects[playerIndex][2] >> 9;
                            GameConfig.requestState(103);
                        }
                    } else {
                        // With no item vanishing, the anchor follows the player, centred on the
                        // 320x240 screen.
                        anchorX = 160 + Camera.viewX(playerIndex); anchorY = 120 - Camera.viewY(playerIndex);
                    }
                }
            }
        }

        // Animated tiles
        if (cellCodeSetY[worldIndex] != -1 && animationEnabled) {
            // Starting from 0 the ramp climbs to 31, turns, falls to -31 and turns again, so one
            // full cycle takes about 124 calls.
            if (!muted) {
                holdTimer2++;
                if (holdTimer2 > 30) { muted = true; }
            } else {
                holdTimer2--;
                if (holdTimer2 < -30) { muted = false; }
            }
            // lockInput is true for the half of the cycle where the ramp is at or below zero.
            lockInput = holdTimer2 <= 0;
            if (spriteFrames != null) {
                int frame = 0;
                // World 2 cycles two frames (frame 1 on two of six calls); worlds 3 and 4 cycle
                // three frames of three calls each.
                if (worldIndex == 2) {
                    frame = GameConfig.frameCount % 6 > 3 ? 1 : 0;
                } else if (worldIndex == 3 || worldIndex == 4) {
                    frame = GameConfig.frameCount % 9 >= 6 ? 2 : (GameConfig.frameCount % 9 < 6 && GameConfig.frameCount % 9 >= 3 ? 1 : 0);
                }
                for (int i = 0; i < frameDurations.length; i++) {
                    // Frame banks sit side by side: the second bank starts at +2 on world 2 and +3
                    // on worlds 3 and 4. The bank chosen depends on lockInput, the group's axis
                    // and which end holds the matching cell, so paired groups show opposite banks.
                    if (spriteFrames[i][0][5] == 0) {
                        switch (worldIndex) {
                            case 2:
                                if (frameDurations[i] == 0) {
                                    Camera.setImages(itemStates[i], lockInput ? ImageCache.tileFrames[worldIndex][0][frame] : ImageCache.tileFrames[worldIndex][0][frame + 2],
                                        lockInput ? ImageCache.tileFrames[worldIndex][1][frame] : ImageCache.tileFrames[worldIndex][1][frame + 2]);
                                } else {
                                    Camera.setImages(itemStates[i], lockInput ? ImageCache.tileFrames[worldIndex][0][frame + 2] : ImageCache.tileFrames[worldIndex][0][frame],
                                        lockInput ? ImageCache.tileFrames[worldIndex][1][frame + 2] : ImageCache.tileFrames[worldIndex][1][frame]);
                                }
                                break;
                            case 3:
                            case 4:
                                if (frameDurations[i] == 0) {
                                    Camera.setImages(itemStates[i], lockInput ? ImageCache.tileFrames[worldIndex][0][frame] : ImageCache.tileFrames[worldIndex][0][frame + 3],
                                        lockInput ? ImageCache.tileFrames[worldIndex][1][frame] : ImageCache.tileFrames[worldIndex][1][frame + 3]);
                                } else {
                                    Camera.setImages(itemStates[i], lockInput ? ImageCache.tileFrames[worldIndex][0][frame + 3] : ImageCache.tileFrames[worldIndex][0][frame],
                                        lockInput ? ImageCache.tileFrames[worldIndex][1][frame + 3] : ImageCache.tileFrames[worldIndex][1][frame]);
                                }
                                break;
                        }
                    } else {
                        switch (worldIndex) {
                            case 2:
                                if (frameDurations[i] == 1) {
                                    Camera.setImages(itemStates[i], !lockInput ? ImageCache.tileFrames[worldIndex][0][frame] : ImageCache.tileFrames[worldIndex][0][frame + 2],
                                        !lockInput ? ImageCache.tileFrames[worldIndex][1][frame] : ImageCache.tileFrames[worldIndex][1][frame + 2]);
                                } else {
                                    Camera.setImages(itemStates[i], !lockInput ? ImageCache.tileFrames[worldIndex][0][frame + 2] : ImageCache.tileFrames[worldIndex][0][frame],
                                        !lockInput ? ImageCache.tileFrames[worldIndex][1][frame + 2] : ImageCache.tileFrames[worldIndex][1][frame]);
                                }
                                break;
                            case 3:
                            case 4:
                                if (frameDurations[i] == 1) {
                                    Camera.setImages(itemStates[i], !lockInput ? ImageCache.tileFrames[worldIndex][0][frame] : ImageCache.tileFrames[worldIndex][0][frame + 3],
                                        !lockInput ? ImageCache.tileFrames[worldIndex][1][frame] : ImageCache.tileFrames[worldIndex][1][frame + 3]);
                                } else {
                                    Camera.setImages(itemStates[i], !lockInput ? ImageCache.tileFrames[worldIndex][0][frame + 3] : ImageCache.tileFrames[worldIndex][0][frame],
                                        !lockInput ? ImageCache.tileFrames[worldIndex][1][frame + 3] : ImageCache.tileFrames[worldIndex][1][frame]);
                                }
                                break;
                        }
                    }
                    // The object is shifted along its group's axis by the ramp value, and groups
                    // anchored at the far end move the opposite way. This runs even on worlds that
                    // have no case above.
                    int objectIndex = itemStates[i];
                    int dx;
                    int dy;
                    if (spriteFrames[i][0][5] == 0) {
                        dx = frameDurations[i] == 0 ? holdTimer2 : -holdTimer2;
                        dy = 0;
                    } else {
                        dx = 0;
                        dy = frameDurations[i] == 0 ? holdTimer2 : -holdTimer2;
                    }
                    Camera.setDrawOffset(objectIndex, dx, dy, 0);
                }
            }
        }

        // Dotted path while in state 103
        if (GameConfig.stateCode == 103) {
            // Every path point is projected with Camera.isoX/isoY and moved by the same screen
            // offset, which includes the shake offset in pixels.
            int startX = Camera.isoX(Camera.objects[playerIndex][0], Camera.objects[playerIndex][1]) - 160 - (offsetX >> 9);
            int startY = Camera.isoY(Camera.objects[playerIndex][0], Camera.objects[playerIndex][1], Camera.objects[playerIndex][2]) - 120 - (offsetY >> 9);
            // Opaque red, with the stroke style toggling every five frames so the path blinks
            // between two styles.
            actions.setColor(0xffff0000); actions.setStrokeStyle(GameConfig.frameCount % 10 < 5 ? 0 : 1);
            // With fewer than two points, no line is drawn.
            for (int i = 0; i < cursorY - 1; i++) {
                actions.drawLine(Camera.isoX(pathPoints[i][0], pathPoints[i][1]) + startX,
                    Camera.isoY(pathPoints[i][0], pathPoints[i][1], pathPoints[i][2]) + startY,
                    Camera.isoX(pathPoints[i + 1][0], pathPoints[i + 1][1]) + startX,
                    Camera.isoY(pathPoints[i + 1][0], pathPoints[i + 1][1], pathPoints[i + 1][2]) + startY);
            }
        }
        // Objects are drawn last, over all map layers and shadows, in Camera.drawOrder.
        Camera.drawObjects( actions, Camera.drawOrder );
        // The clip goes back to the full 320x240 screen for whatever draws next.
        actions.setClip(0, 0, 320, 240); actions.applyClip();
    }

    /**
     * On world 1 it shrinks itemTable to the rows whose x and y are both non-zero and creates one
     * Camera object for each of them. It keeps only the first i rows, so those filled rows must
     * come first in the table.
     */
    private static void compactSpawnTable() {
        int i = 0;
        if (worldIndex == 1) {
            for (int j = 0; j < itemTable.length; j++) {
                if (itemTable[j][0] == 0 || itemTable[j][1] == 0) continue;
                i++;
            }
            int[][] arrl = new int[i][6];
            // arraycopy copies row references, so the new table holds the same row arrays as
            // before.
            System.arraycopy(itemTable, 0, arrl, 0, i);
            itemTable = new int[i][6];
            System.arraycopy(arrl, 0, itemTable, 0, arrl.length);
            for (int j = 0; j < i; j++) {
                // Map coordinates are turned into 9-bit fixed point, so cell 3 becomes 1536, and
                // the object's layer field 7 is set to the item's layer.
                itemTable[j][3] = Camera.createObject(ImageCache.itemFrames[worldIndex][0][0], ImageCache.itemFrames[worldIndex][1][0],
                    itemTable[j][0] << 9, itemTable[j][1] << 9, 0, 6, 0);
                Camera.objects[itemTable[j][3]][7] = itemTable[j][2];
            }
        }
    }

    /** Groups tile entries that line up along their axis into runs and spawns one object per run. */
    private static void buildTileGroups(short[][] arrs) {
        // Entries are marked as used by setting their field 4 to -1 in the caller's array; each
        // group keeps an untouched copy in its first slots. For example, with axis 0 and a first
        // entry at column 3 row 5, later entries at row 5, column 4 and then column 5 join as run
        // 1 and 2. Because of Math.abs, column 2 could join as well.
        short[][][] arrarrs = new short[tileEntryCount >> 1][6][6];
        int groups = 0;
        int run = 0;
        for (int i = 0; i < tileEntryCount; i++) {
            if (arrs[i][4] == -1) continue;
            short axis = arrs[i][5];
            System.arraycopy(arrs[i], 0, arrarrs[groups][0], 0, arrs[i].length);
            arrs[i][4] = -1;
            for (int i2 = i + 1; i2 < tileEntryCount; i2++) {
                // A candidate joins only if its distance equals the next run length, so one that
                // appears in the array before its nearer neighbour is skipped.
                if (arrs[i][1 - axis] != arrs[i2][1 - axis] || Math.abs(arrs[i2][axis] - arrs[i][axis]) != run + 1) continue;
                run++;
                System.arraycopy(arrs[i2], 0, arrarrs[groups][run], 0, arrs[i2].length);
                arrs[i2][4] = -1;
            }
            run = 0; groups++;
        }
        spriteFrames = new short[groups][6][6];
        for (int i = 0; i < groups; i++) {
            System.arraycopy(arrarrs[i], 0, spriteFrames[i], 0, spriteFrames[i].length);
        }
        frameDurations = new int[groups];
        for (int i = 0; i < groups; i++) {
            boolean hasAnim = false;
            for (int k2 = 0; k2 < spriteFrames[i].length; k2++) {
                for (int c = 0; c < layerCount; c++) {
                    // An entry matches if, on any layer, its cell holds cellCodeSetY of this world
                    // or that value minus 128; bounds checks skip cells outside a layer.
                    if (c < mapOverlays.length && mapOverlays[c] != null && spriteFrames[i][k2][1] < mapOverlays[c].length &&
                            spriteFrames[i][k2][0] < mapOverlays[c][spriteFrames[i][k2][1]].length &&
                            (mapOverlays[c][spriteFrames[i][k2][1]][spriteFrames[i][k2][0]] == cellCodeSetY[worldIndex]
                            || mapOverlays[c][spriteFrames[i][k2][1]][spriteFrames[i][k2][0]] == cellCodeSetY[worldIndex] - 128)) {
                        frameDurations[i] = k2 == 0 ? 0 : 1;
                        hasAnim = true;
                        break;
                    }
                }
                if (hasAnim) break;
            }
        }
        itemStates = new int[groups];
        for (int i = 0; i < groups; i++) {
            // Groups whose match lies past the first entry get their object at the last filled
            // entry. That entry is found as the first one followed by an all-zero slot, or as slot
            // 5 when the group is full.
            if (frameDurations[i] != 0) {
                for (int fi = 0; fi < spriteFrames[i].length; fi++) {
                    if (fi >= spriteFrames[i].length - 1) {
                        // For a full group, z comes from entry 0 on axis 0 and from the last entry
                        // otherwise.
                        int fd = spriteFrames[i][0][5] == 0 ? 0 : spriteFrames[i].length - 1;
                        itemStates[i] = Camera.createObject(ImageCache.tileFrames[worldIndex][0][0], ImageCache.tileFrames[worldIndex][1][0],
                            spriteFrames[i][spriteFrames[i].length - 1][2] << 9,
                            spriteFrames[i][spriteFrames[i].length - 1][3] << 9,
                            spriteFrames[i][fd][4] << 9,
                            1, saveBuffer[worldIndex]);
                        break;
                    }
                    if (spriteFrames[i][fi + 1][0] != 0 || spriteFrames[i][fi + 1][1] != 0) continue;
                    itemStates[i] = Camera.createObject(ImageCache.tileFrames[worldIndex][0][0], ImageCache.tileFrames[worldIndex][1][0],
                        spriteFrames[i][fi][2] << 9, spriteFrames[i][fi][3] << 9, spriteFrames[i][fi][4] << 9,
                        1, saveBuffer[worldIndex]);
                    break;
                }
            } else {
                // Groups matched at their first entry, or not matched at all, are placed at entry
                // 0; on world 2 the non-zero axis starts in the second frame bank.
                int frame = spriteFrames[i][0][5] != 0 && worldIndex == 2 ? 2 : 0;
                itemStates[i] = Camera.createObject(ImageCache.tileFrames[worldIndex][0][frame], ImageCache.tileFrames[worldIndex][1][frame],
                    spriteFrames[i][0][2] << 9, spriteFrames[i][0][3] << 9, spriteFrames[i][0][4] << 9, 1,
                    saveBuffer[worldIndex]);
            }
        }
    }

    public static void reset() {
        // The current world's progress is cleared before worldIndex changes, so worldIndex must be
        // at least 1 on entry.
        for (int i = 0; i < ProgressFlags.levelData[worldIndex - 1].length; i++) {
            for (int j = 0; j < ProgressFlags.levelData[worldIndex - 1][i].length; j++) {
                ProgressFlags.levelData[worldIndex - 1][i][j] = 0;
                savedRecords[worldIndex - 1][i][j] = 0;
            }
        }
        eventCount = 0;
        collectedCount = 0;
        // The next world after the highest one reached becomes current, starting at level 0.
        worldIndex = ProgressFlags.maxWorld + 1;
        levelIndex = 0;
        for (int i = 0; i < hiscores.length; i++) {
            // -1 marks a high score slot with no entry.
            hiscores[i] = -1;
        }
    }

    public static void fillRandomTiles() {
        // Every row except the last gets column 0 zeroed and columns 1 to 5 set to a base value
        // plus random offsets in the bounds shown, cut to a byte.
        for (int j = 0; j < ProgressFlags.levelData[worldIndex - 1].length - 1; j++) {
            // Integer division lowers the base by 0 on worlds 1 and 2 and by 1 on worlds 3 to 5.
            int i = GameBase.levelTable[worldIndex][levelIndex] - (worldIndex / 3);
            ProgressFlags.levelData[worldIndex - 1][j][0] = 0; ProgressFlags.levelData[worldIndex - 1][j][1] = (byte) (i + GameConfig.randomRange(-1, 3));
            ProgressFlags.levelData[worldIndex - 1][j][2] = (byte) (i + GameConfig.randomRange(0, 4));
            ProgressFlags.levelData[worldIndex - 1][j][3] = (byte) (i + GameConfig.randomRange(0, 5));
            ProgressFlags.levelData[worldIndex - 1][j][4] = (byte) (i + GameConfig.randomRange(1, 4));
            ProgressFlags.levelData[worldIndex - 1][j][5] = (byte) (i + GameConfig.randomRange(1, 6));
        }
    }

    private static void setVariant(int variant) {
        ImageCache.variant = variant;
        // With a tile of 64x32, stepX is 32, stepY is 8, and the clip margins are 64 and 32.
        stepX = GameBase.levelSizes[worldIndex][ImageCache.variant][0][3] >> 1;
        stepY = GameBase.levelSizes[worldIndex][ImageCache.variant][0][4] >> 2;
        difficulty = GameBase.levelSizes[worldIndex][ImageCache.variant][0][3];
        layoutPass = GameBase.levelSizes[worldIndex][ImageCache.variant][0][4];
        // The shift amount is 2 - variant, so variants 0, 1 and 2 give shadowSize 4, 8 and 17, and
        // shadowSpan 6, 12 and 25.
        shadowSize = 17 >> 2 - ImageCache.variant;
        shadowSpan = shadowSize * 3 >> 1;
    }

    private static int zoneForX(int x) {
        // Splits x into eight bands about 45 wide. Zone 1 covers both x above 338 and x at or
        // below 22, so the bands wrap; for example 100 gives 3, 350 gives 1 and 0 gives 1.
        if (x > 293 && x <= 338) {
            return 0;
        } else if (x > 338 || x <= 22) {
            return 1;
        } else if (x > 22 && x <= 68) {
            return 2;
        } else if (x > 68 && x <= 112) {
            return 3;
        } else if (x > 112 && x <= 158) {
            return 4;
        } else if (x > 158 && x <= 202) {
            return 5;
        } else if (x > 202 && x <= 248) {
            return 6;
        } else if (x > 248 && x <= 293) {
            return 7;
        }
        return 0;
    }

    private static void updateScroll() {
        // The frame changes only on even frame counts, at half the frame rate.
        if (GameConfig.frameCount % 2 == 0) {
            // offsetTable gives the frame within a block, and sequenceIndex picks which block of
            // sequenceLength frames to use.
            drawX = offsetTable[frameIndex] + (sequenceIndex * sequenceLength); display.setFrame(drawX);
            if (ProgressFlags.mode == 1) backSprite.setFrame(drawX + 53);
            // frameIndex advances only while counter is 1 or 2.
            if (counter == 2 || counter == 1) {
                frameIndex++;
                // With sequenceLength 8, reaching index 7 requests state 109 once and stops
                // scrolling before the index wraps; while already in 109, the index wraps to 0 at
                // 8 and counter is cleared.
                if (frameIndex >= sequenceLength - 1 && GameConfig.stateCode != 109) {
                    scrollActive = false;
                    GameConfig.requestState(109);
                    return;
                }
                if (frameIndex >= sequenceLength) {
                    counter = 0;
                    frameIndex = 0;
                }
            }
        }
    }

    /** Eases the shake offsets back towards zero; returns false once they have settled. */
    private static boolean updateShake() {
        // Each call takes two steps, and each step moves an offset toward zero by an eighth of it
        // plus one. For example, 1000 becomes 874 and then 764, and -100 becomes -86 because the
        // arithmetic shift rounds down.
        if (offsetX == 0 && offsetY == 0) return false;
        for (int i = 0; i < 2; i++) {
            if (offsetX > 0) {
                offsetX -= (offsetX >> 3) + 1;
            } else if (offsetX < 0) {
                offsetX -= (offsetX >> 3) - 1;
            }
            if (offsetY > 0) {
                offsetY -= (offsetY >> 3) + 1;
            } else if (offsetY < 0) {
                offsetY -= (offsetY >> 3) - 1;
            }
        }
        // The anchor is rebuilt from the player's view position plus the pixel part of the
        // offsets, before any snap to zero.
        anchorX = 160 + Camera.viewX(playerIndex) + (offsetX >> 9) - deltaX; anchorY = 120 - Camera.viewY(playerIndex) + (offsetY >> 9) - deltaY;
        // Below 512, less than one pixel, both offsets snap to zero and easing ends.
        if (Math.abs(offsetX) < 512 && Math.abs(offsetY) < 512) {
            offsetY = offsetX = 0; return false;
        }
        return true;
    }
}
