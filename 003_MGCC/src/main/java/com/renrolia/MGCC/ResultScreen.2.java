/*
 * Draws the isometric board each frame and runs the per-frame animation of its moving parts:
 * checkpoints, sliding pieces, a dashed path and the ball sprite. It also builds those parts from
 * level data, resets and randomly fills the per-world row values, maps an angle to one of eight
 * zones, and eases a camera offset back to rest. All methods share state through static fields.
 * rebuildMovingObjects and buildPieces must run before renderFrame animates their objects, because
 * they fill checkpointTable, mapLayers, mapSizes and rowTemp. decayOffsets moves originX/originY,
 * which renderFrame uses to place tiles. Positions passed to ObjectTable are fixed point with 9
 * fractional bits (value << 9).
 */
package com.renrolia.MGCC;

import unnamed.Canvas;
import unnamed.Point;

public final class ResultScreen extends CourseData {
    public static int gameMode;
    public static Point ballSprite;
    public static Point ballShadow;
    /**
     * Fixed-point camera offset (9 fractional bits) added to the origin; decayOffsets eases it to
     * zero, and the state-103 path drawing subtracts it.
     */
    private static int cameraX2;
    private static int cameraY2;
    private static int deltaX;
    private static int deltaY;
    static int worldIndex;
    static int levelIndex;
    public static int idleTimer;
    private static int drawX;
    private static int animIndex;
    private static short[][] grid;
    static int playerIndex;
    static int baseIndex;
    private static int cameraIndex;
    private static int[][] paletteTable;
    private static int gateCount;
    /**
     * One row per checkpoint: [0],[1] grid coordinates, [2] layer, [3] ObjectTable index, [4]
     * nonzero once triggered, [5] current animation step.
     */
    private static int[][] checkpointTable;
    /**
     * ObjectTable index of the object created for each piece in mapLayers.
     */
    private static int[] rowTemp;
    public static int tileSize;
    static int originX;
    static int originY;
    static int counterA;
    static int counterB;
    private static int cameraX;
    private static int cameraY;
    private static int cellCol;
    private static int cellRow;
    private static int charX;
    private static int charY;
    private static int clipLeft;
    private static int clipTop;
    private static int clipRight;
    private static int clipBottom;
    /**
     * Index into checkpointTable of the checkpoint that is animating, or -1 for none.
     */
    static int activeCheckpoint;
    /**
     * Triangle-wave counter that swings between 31 and -31; it drives how far the pieces slide and
     * what muted is.
     */
    private static int pulseCounter;
    private static boolean flagE;
    static boolean muted;
    private static byte[] dirFlags;
    private static boolean animating;
    private static int itemCount;
    private static byte[][][] pieceStates;
    private static int[] rowStates;
    private static int actionCount;
    private static int actionIndex;
    private static int animType;
    private static boolean inTransition;
    private static int flashTimer;
    private static final byte[] animOffsets;
    private static int amplitude;
    private static int animCount2;
    private static int pointCount;
    /**
     * Each entry holds x, y and z, projected through isoX/isoY when the path is drawn.
     */
    private static int[][] pathPoints;
    private static int baseX;
    private static int baseY;
    private static int baseZ;
    public static final int boardLeft;
    public static final int boardTop;
    private static int boardMargin;
    private static int hintMode;
    private static byte[] emptyCode;
    private static byte[][] altFrames2;
    /**
     * Per-layer value compared with the player's layer (object field 7) to decide after which
     * layer the shadow and markers are drawn.
     */
    private static byte[] frameBuf;
    /**
     * Per layer, a [row][col] grid of tile codes; 0 means empty, and any other value is drawn as
     * tile value - 1.
     */
    private static int[][][] layerData;
    /**
     * Per piece, up to six segment slots of six shorts: [0],[1] grid column and row, [2],[3],[4]
     * position, [5] axis; unused slots stay all zero.
     */
    public static short[][][] mapLayers;
    /**
     * Per piece: 0 if its first segment lies on the world's empty-code tile (or when no segment
     * does), 1 if a later segment is the first one found there.
     */
    public static int[] mapSizes;
    private static byte layerCount2;
    private static int frameCounter;

    /**
     * Sets a board-band clip, draws the background, then walks each tile layer and draws the
     * shadow and markers after the player's layer. Next it animates checkpoints and sliding
     * pieces, draws the path in state 103 and the queued objects, and finally restores the full
     * 360x640 clip.
     */
    private static void renderFrame(Canvas canvas) {
        // Culling bounds reach counterA beyond each side so partly visible tiles still draw; for
        // example, counterA 20 gives -20..380.
        clipLeft = -counterA;
        clipRight = 360 + counterA;
        // The clip band runs from boardLeft - boardMargin down to 640 - boardTop + boardMargin,
        // which matches clipBottom without its counterB margin.
        canvas.setClip(0, boardLeft - boardMargin, 360, (640 - (boardTop + boardLeft)) + (boardMargin << 1));
        clipTop = boardLeft - boardMargin - counterB;
        clipBottom = ((640 - boardTop) + boardMargin) + counterB;
        canvas.applyClip();
        drawBackground(canvas);
        // A negative player layer is drawn before any tile layer, so the player appears beneath
        // all of them.
        if (ObjectTable.objects[playerIndex][7] < 0) {
            ObjectTable.drawLayer(playerIndex, canvas, ObjectTable.objects[playerIndex][7]);
        }
        for (int i = 0; i < layerCount2; i++) {
            if (layerData[i] != null) {
                // cellCol/cellRow is the current cell and charX/charY is the cell that started the
                // current diagonal; both restart at (0,0) for each layer.
                cameraY = originY;
                cellCol = 0;
                cellRow = 0;
                charX = 0;
                charY = 0;
                // walk the layer one diagonal at a time, back to front
                while (cellCol < layerData[i][0].length && cellRow < layerData[i].length) {
                    // Screen x comes from (row - col) * actionCount; screen y is fixed for a whole
                    // diagonal, so every cell on it shares one y.
                    if (layerData[i][cellRow][cellCol] != 0 && (cameraX = originX - (cellRow - cellCol) * actionCount) > clipLeft
                            && cameraX < clipRight && cameraY > clipTop && cameraY < clipBottom + counterB) {
                        GameAssets.drawTile(layerData[i][cellRow][cellCol] - 1, cameraX, cameraY);
                    }
                    cellCol++;
                    // A step goes up and right (row - 1, col + 1); when it leaves the grid, the
                    // next diagonal starts one row lower or, past the last row, one column right.
                    // For a 3x3 grid, the start cells are (0,0), (1,0), (2,0), (2,1), (2,2), and
                    // then col reaches 3 and the walk ends.
                    if (--cellRow >= 0 && cellCol <= layerData[i][0].length - 1) {
                        continue;
                    }
                    cellCol = charX;
                    if ((cellRow = charY + 1) > layerData[i].length - 1) {
                        cellCol = charX + 1;
                        cellRow = charY;
                    }
                    charX = cellCol;
                    charY = cellRow;
                    cameraY = originY + (cellRow + cellCol) * actionIndex;
                }
                canvas.flush();
                // The shadow and markers are drawn once, after the last layer whose frameBuf
                // equals the player's layer, so the player's layer tiles sit underneath them.
                if ((i == layerCount2 - 1 || frameBuf[i + 1] > frameBuf[i]) && frameBuf[i] == ObjectTable.objects[playerIndex][7]) {
                    canvas.setColor(paletteTable[worldIndex][levelIndex]);
                    int shadowX = ObjectTable.screenX(playerIndex);
                    // In animType 2 the shadow y comes from the player's x + y scaled by counterA
                    // / 4 and shifted out of fixed point; otherwise it uses the object's screen y.
                    int shadowY = animType == 2 ? originY + (((counterA >> 2) * (ObjectTable.objects[playerIndex][1] + ObjectTable.objects[playerIndex][0])) >> 9) : ObjectTable.screenY(playerIndex);
                    if (MainCanvas.state < 110) {
                        // Centered ellipse tileSize wide and half as tall; for tileSize 32 it is
                        // 32x16 at (x-16, y-8).
                        canvas.fillOval(shadowX - (tileSize >> 1), shadowY - (tileSize >> 2), tileSize, tileSize >> 1);
                    }
                    if (ObjectTable.targetsVisible || MainCanvas.state == 112) {
                        // In this branch viewMode is 1, so the size unit is tileSize / 2 and the
                        // camera marker is 2*tileSize wide and tileSize tall.
                        if (MainCanvas.state < 112 && PlayScreen.viewMode == 1) {
                            int markerY = ObjectTable.screenY(cameraIndex) - tileSize + (counterB >> 2);
                            canvas.fillOval(ObjectTable.screenX(cameraIndex) - ((PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 1), markerY,
                                    (PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 2,
                                    (PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 1);
                        }
                        // The base marker uses unit s (tileSize / 2 in viewMode 1, else tileSize)
                        // and is 4s wide and 2s tall, centered on x with its top at y - s; for
                        // tileSize 32 in viewMode 0 it is 128x64.
                        canvas.fillOval(ObjectTable.screenX(baseIndex) - ((PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 1),
                                ObjectTable.screenY(baseIndex) - (PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize),
                                (PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 2,
                                (PlayScreen.viewMode == 1 ? tileSize >> 1 : tileSize) << 1);
                    }
                    canvas.setAlpha(255);
                }
            }
        }
        // Checkpoint animation runs only in world 1 when it has frames and gateCount is positive.
        if (altFrames2[worldIndex] != null && gateCount > 0 && worldIndex == 1) {
            for (int i = 0; i < checkpointTable.length; i++) {
                if (checkpointTable[i][4] == 0) {
                    // Untriggered checkpoints blink: frameIndex % 6 of 4 or 5 shows frame 0, and 0
                    // to 3 shows frame 1.
                    ObjectTable.setFrames(checkpointTable[i][3], MainCanvas.frameIndex % 6 > 3 ? GameAssets.checkpointFrames[worldIndex][0][0] : GameAssets.checkpointFrames[worldIndex][0][1], MainCanvas.frameIndex % 6 > 3 ? GameAssets.checkpointFrames[worldIndex][1][0] : GameAssets.checkpointFrames[worldIndex][1][1]);
                } else if (MainCanvas.frameIndex % 3 == 2) {
                    if (activeCheckpoint != -1) {
                        int current = activeCheckpoint;
                        ObjectTable.setFrames(checkpointTable[current][3], GameAssets.checkpointFrames[worldIndex][0][1 + checkpointTable[current][5]], GameAssets.checkpointFrames[worldIndex][1][1 + checkpointTable[current][5]]);
                        // Step s shows frame 1 + s and stops at length - 2; with 6 frames, steps 0
                        // to 4 show frames 1 to 5, then the checkpoint resets.
                        if (checkpointTable[current][5] < GameAssets.checkpointFrames[worldIndex][0].length - 2) {
                            checkpointTable[current][5] = checkpointTable[current][5] + 1;
                            if (checkpointTable[current][5] == GameAssets.checkpointFrames[worldIndex][0].length >> 1) {
                            }
                        } else {
                            // When the animation ends, the checkpoint returns to idle, the player
                            // goes back to the base position with its layer taken from z >> 9, and
                            // state 103 is requested.
                            activeCheckpoint = -1;
                            checkpointTable[current][5] = 0;
                            checkpointTable[current][4] = 0;
                            flashTimer = 40;
                            ObjectTable.setPosition(playerIndex, baseX, baseY, baseZ);
                            ObjectTable.objects[playerIndex][7] = ObjectTable.objects[playerIndex][2] >> 9;
                            MainCanvas.requestState(103);
                        }
                    } else {
                        // With no active checkpoint, the view recenters on the player around
                        // screen center (180, 320).
                        originX = 180 + ObjectTable.cameraOffsetX(playerIndex);
                        originY = 320 - ObjectTable.cameraOffsetY(playerIndex);
                    }
                }
            }
        }
        if (emptyCode[worldIndex] != -1 && animating) {
            // pulseCounter rises until it passes 30, then falls until it passes -30, so it bounces
            // between 31 and -31.
            if (!flagE) {
                pulseCounter++;
                if (pulseCounter > 30) {
                    flagE = true;
                }
            } else {
                pulseCounter--;
                if (pulseCounter < -30) {
                    flagE = false;
                }
            }
            // muted holds for the half of the cycle where the counter is zero or below, and it
            // selects the piece frames.
            muted = pulseCounter <= 0;
            if (mapLayers != null) {
                int frame = 0;
                // World 2 alternates two frames (frame 1 when frameIndex % 6 is 4 or 5). Worlds 3
                // and 4 use three frames: % 9 of 0-2 gives 0, 3-5 gives 1, 6-8 gives 2.
                if (worldIndex == 2) {
                    frame = MainCanvas.frameIndex % 6 > 3 ? 1 : 0;
                } else if (worldIndex == 3 || worldIndex == 4) {
                    frame = MainCanvas.frameIndex % 9 >= 6 ? 2 : MainCanvas.frameIndex % 9 >= 6 ? 0 : MainCanvas.frameIndex % 9 >= 3 ? 1 : 0;
                }
                int i = 0;
                while (i < mapSizes.length) {
                    // Field [0][5] is the piece's axis. In both branches, a piece with mapSizes 0
                    // shows the base frame while muted and the shifted frame otherwise, and
                    // mapSizes 1 does the reverse.
                    if (mapLayers[i][0][5] == 0) {
                        switch (worldIndex) {
                            case 2:
                                if (mapSizes[i] == 0) {
                                    ObjectTable.setFrames(rowTemp[i], muted ? GameAssets.pieceFrames[worldIndex][0][frame] : GameAssets.pieceFrames[worldIndex][0][frame + 2], muted ? GameAssets.pieceFrames[worldIndex][1][frame] : GameAssets.pieceFrames[worldIndex][1][frame + 2]);
                                    break;
                                }
                                ObjectTable.setFrames(rowTemp[i], muted ? GameAssets.pieceFrames[worldIndex][0][frame + 2] : GameAssets.pieceFrames[worldIndex][0][frame], muted ? GameAssets.pieceFrames[worldIndex][1][frame + 2] : GameAssets.pieceFrames[worldIndex][1][frame]);
                                break;
                            case 3:
                            case 4:
                                // Worlds 3 and 4 shift by 3 rather than 2 because each state has
                                // three frames.
                                if (mapSizes[i] == 0) {
                                    ObjectTable.setFrames(rowTemp[i], muted ? GameAssets.pieceFrames[worldIndex][0][frame] : GameAssets.pieceFrames[worldIndex][0][frame + 3], muted ? GameAssets.pieceFrames[worldIndex][1][frame] : GameAssets.pieceFrames[worldIndex][1][frame + 3]);
                                    break;
                                }
                                ObjectTable.setFrames(rowTemp[i], muted ? GameAssets.pieceFrames[worldIndex][0][frame + 3] : GameAssets.pieceFrames[worldIndex][0][frame], muted ? GameAssets.pieceFrames[worldIndex][1][frame + 3] : GameAssets.pieceFrames[worldIndex][1][frame]);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (worldIndex) {
                            case 2:
                                if (mapSizes[i] == 1) {
                                    ObjectTable.setFrames(rowTemp[i], !muted ? GameAssets.pieceFrames[worldIndex][0][frame] : GameAssets.pieceFrames[worldIndex][0][frame + 2], !muted ? GameAssets.pieceFrames[worldIndex][1][frame] : GameAssets.pieceFrames[worldIndex][1][frame + 2]);
                                    break;
                                }
                                ObjectTable.setFrames(rowTemp[i], !muted ? GameAssets.pieceFrames[worldIndex][0][frame + 2] : GameAssets.pieceFrames[worldIndex][0][frame], !muted ? GameAssets.pieceFrames[worldIndex][1][frame + 2] : GameAssets.pieceFrames[worldIndex][1][frame]);
                                break;
                            case 3:
                            case 4:
                                if (mapSizes[i] == 1) {
                                    ObjectTable.setFrames(rowTemp[i], !muted ? GameAssets.pieceFrames[worldIndex][0][frame] : GameAssets.pieceFrames[worldIndex][0][frame + 3], !muted ? GameAssets.pieceFrames[worldIndex][1][frame] : GameAssets.pieceFrames[worldIndex][1][frame + 3]);
                                    break;
                                }
                                ObjectTable.setFrames(rowTemp[i], !muted ? GameAssets.pieceFrames[worldIndex][0][frame + 3] : GameAssets.pieceFrames[worldIndex][0][frame], !muted ? GameAssets.pieceFrames[worldIndex][1][frame + 3] : GameAssets.pieceFrames[worldIndex][1][frame]);
                                break;
                            default:
                                break;
                        }
                    }
                    int objectIndex;
                    int offsetX;
                    int offsetY;
                    // Pieces slide along their own axis (x for axis 0, y otherwise) by up to 31;
                    // mapSizes picks the sign, so pulseCounter 20 with mapSizes 1 gives an offset
                    // of -20.
                    if (mapLayers[i][0][5] == 0) {
                        objectIndex = rowTemp[i];
                        offsetX = mapSizes[i] == 0 ? pulseCounter : -pulseCounter;
                        offsetY = 0;
                    } else {
                        objectIndex = rowTemp[i];
                        offsetX = 0;
                        offsetY = mapSizes[i] == 0 ? pulseCounter : -pulseCounter;
                    }
                    ObjectTable.setOffset(objectIndex, offsetX, offsetY, 0);
                    i++;
                }
            }
        }
        if (MainCanvas.state == 103) {
            // The offset places path points relative to the player's projected position minus
            // screen center, less the whole-pixel part of the camera offset.
            int offsetX = (ObjectTable.isoX(ObjectTable.objects[playerIndex][0], ObjectTable.objects[playerIndex][1]) - 180) - (cameraX2 >> 9);
            int offsetY = (ObjectTable.isoY(ObjectTable.objects[playerIndex][0], ObjectTable.objects[playerIndex][1], ObjectTable.objects[playerIndex][2]) - 320) - (cameraY2 >> 9);
            canvas.setColor(-65536);
            // The stroke style toggles every five frames, so the line appears to march.
            canvas.setStrokeStyle(MainCanvas.frameIndex % 10 < 5 ? 0 : 1);
            // pointCount - 1 segments join consecutive points; with pointCount 0 or 1 nothing is
            // drawn.
            for (int i = 0; i < pointCount - 1; i++) {
                canvas.drawLine(ObjectTable.isoX(pathPoints[i][0], pathPoints[i][1]) + offsetX, ObjectTable.isoY(pathPoints[i][0], pathPoints[i][1], pathPoints[i][2]) + offsetY, ObjectTable.isoX(pathPoints[i + 1][0], pathPoints[i + 1][1]) + offsetX, ObjectTable.isoY(pathPoints[i + 1][0], pathPoints[i + 1][1], pathPoints[i + 1][2]) + offsetY);
            }
        }
        ObjectTable.drawAll(canvas, ObjectTable.renderQueue);
        canvas.setClip(0, 0, 360, 640);
        canvas.applyClip();
    }

    /**
     * In world 1, counts rows whose two coordinates are both nonzero and keeps that many rows from
     * the front, so valid rows must come first. It then creates one object per checkpoint at its
     * fixed-point grid position and stores its layer in object field 7.
     */
    private static void rebuildMovingObjects() {
        int length;
        int i = 0;
        if (worldIndex == 1) {
            for (length = 0; length < checkpointTable.length; length++) {
                if (!(checkpointTable[length][0] == 0 || checkpointTable[length][1] == 0)) {
                    i++;
                }
            }
            int[][] iArr = new int[i][6];
            // arraycopy copies row references, so the kept rows are the original row arrays with
            // their contents intact.
            System.arraycopy(checkpointTable, 0, iArr, 0, i);
            checkpointTable = new int[i][6];
            System.arraycopy(iArr, 0, checkpointTable, 0, iArr.length);
            for (length = 0; length < i; length++) {
                checkpointTable[length][3] = ObjectTable.create(GameAssets.checkpointFrames[worldIndex][0][0], GameAssets.checkpointFrames[worldIndex][1][0], checkpointTable[length][0] << 9, checkpointTable[length][1] << 9, 0, 6, 0);
                ObjectTable.objects[checkpointTable[length][3]][7] = checkpointTable[length][2];
            }
        }
    }

    /**
     * Groups frameCounter segments into straight pieces. A later segment joins the current one
     * when it shares the cross-axis coordinate and lies exactly runLength + 1 further along the
     * axis, so continuations must appear in order of distance. Segments (3,5), (4,5), (5,5) on
     * axis 0 become one piece of three. At most frameCounter / 2 pieces of up to six segments fit.
     */
    private static void buildPieces(short[][] segments) {
        short[][][] grouped = new short[(frameCounter >> 1)][6][6];
        int pieceCount = 0;
        int runLength = 0;
        for (int i = 0; i < frameCounter; i++) {
            if (segments[i][4] != (short) -1) {
                short axis = segments[i][5];
                System.arraycopy(segments[i], 0, grouped[pieceCount][0], 0, segments[i].length);
                // Field [4] set to -1 marks the segment as used; the copy made just before keeps
                // its original value.
                segments[i][4] = (short) -1;
                // gather the later segments that continue this one along the same line
                for (int j = i + 1; j < frameCounter; j++) {
                    if (segments[j][4] != (short) -1 && segments[i][1 - axis] == segments[j][1 - axis] && Math.abs(segments[j][axis] - segments[i][axis]) == runLength + 1) {
                        runLength++;
                        System.arraycopy(segments[j], 0, grouped[pieceCount][runLength], 0, segments[j].length);
                        segments[j][4] = (short) -1;
                    }
                }
                runLength = 0;
                pieceCount++;
            }
        }
        // Trims to the pieces found. Slots a piece did not fill stay zero, and the end-of-run test
        // further down relies on that.
        mapLayers = new short[pieceCount][6][6];
        for (int i = 0; i < pieceCount; i++) {
            System.arraycopy(grouped[i], 0, mapLayers[i], 0, mapLayers[i].length);
        }
        mapSizes = new int[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            boolean found = false;
            for (int j = 0; j < mapLayers[i].length; j++) {
                for (int layer = 0; layer < layerCount2; layer++) {
                    // Searches slot by slot, then layer by layer; the first slot whose grid cell
                    // holds the empty code (or that code minus 128) decides the value.
                    if (layer < layerData.length && layerData[layer] != null && mapLayers[i][j][1] < layerData[layer].length && mapLayers[i][j][0] < layerData[layer][mapLayers[i][j][1]].length && (layerData[layer][mapLayers[i][j][1]][mapLayers[i][j][0]] == emptyCode[worldIndex] || layerData[layer][mapLayers[i][j][1]][mapLayers[i][j][0]] == emptyCode[worldIndex] - 128)) {
                        mapSizes[i] = j == 0 ? 0 : 1;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        // Pieces with mapSizes 1 get their object at their last filled slot, found when the next
        // slot's column and row are both zero or at slot 5. Others get it at their first segment;
        // world 2 pieces on axis 1 start on frame 2.
        rowTemp = new int[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            if (mapSizes[i] != 0) {
                for (int j = 0; j < mapLayers[i].length; j++) {
                    if (j >= mapLayers[i].length - 1) {
                        // When all six slots are filled, z comes from slot 0 for axis-0 pieces and
                        // from the last slot otherwise.
                        int end = mapLayers[i][0][5] == (short) 0 ? 0 : mapLayers[i].length - 1;
                        rowTemp[i] = ObjectTable.create(GameAssets.pieceFrames[worldIndex][0][0], GameAssets.pieceFrames[worldIndex][1][0], mapLayers[i][mapLayers[i].length - 1][2] << 9, mapLayers[i][mapLayers[i].length - 1][3] << 9, mapLayers[i][end][4] << 9, 1, dirFlags[worldIndex]);
                        break;
                    }
                    if (mapLayers[i][j + 1][0] == (short) 0 && mapLayers[i][j + 1][1] == (short) 0) {
                        rowTemp[i] = ObjectTable.create(GameAssets.pieceFrames[worldIndex][0][0], GameAssets.pieceFrames[worldIndex][1][0], mapLayers[i][j][2] << 9, mapLayers[i][j][3] << 9, mapLayers[i][j][4] << 9, 1, dirFlags[worldIndex]);
                        break;
                    }
                }
            } else {
                int frame = (mapLayers[i][0][5] != (short) 0 && worldIndex == 2) ? 2 : 0;
                rowTemp[i] = ObjectTable.create(GameAssets.pieceFrames[worldIndex][0][frame], GameAssets.pieceFrames[worldIndex][1][frame], mapLayers[i][0][2] << 9, mapLayers[i][0][3] << 9, mapLayers[i][0][4] << 9, 1, dirFlags[worldIndex]);
            }
        }
    }

    /**
     * Clears the row values and piece states of the current world before worldIndex is switched to
     * the selected world, so worldIndex must be at least 1 on entry. It also resets level, hints,
     * items and every rowStates entry to -1.
     */
    public static void resetStage() {
        for (int i = 0; i < PlayScreen.rowValues[worldIndex - 1].length; i++) {
            for (int i2 = 0; i2 < PlayScreen.rowValues[worldIndex - 1][i].length; i2++) {
                PlayScreen.rowValues[worldIndex - 1][i][i2] = (byte) 0;
                pieceStates[worldIndex - 1][i][i2] = (byte) 0;
            }
        }
        hintMode = 0;
        itemCount = 0;
        worldIndex = PlayScreen.selectedWorld + 1;
        levelIndex = 0;
        for (int i3 = 0; i3 < rowStates.length; i3++) {
            rowStates[i3] = -1;
        }
    }

    /**
     * Fills every row but the last for the current world. Column 0 is 0, and columns 1 to 5 get
     * the level's tile code minus worldIndex / 3 plus a random offset; for example, code 10 in
     * world 3 gives base 9. Results are cast to byte.
     */
    public static void fillRandomRows() {
        for (int i = 0; i < PlayScreen.rowValues[worldIndex - 1].length - 1; i++) {
            int i2 = tileCodes[worldIndex][levelIndex] - (worldIndex / 3);
            PlayScreen.rowValues[worldIndex - 1][i][0] = (byte) 0;
            PlayScreen.rowValues[worldIndex - 1][i][1] = (byte) (MainCanvas.randomRange(-1, 3) + i2);
            PlayScreen.rowValues[worldIndex - 1][i][2] = (byte) (MainCanvas.randomRange(0, 4) + i2);
            PlayScreen.rowValues[worldIndex - 1][i][3] = (byte) (MainCanvas.randomRange(0, 5) + i2);
            PlayScreen.rowValues[worldIndex - 1][i][4] = (byte) (MainCanvas.randomRange(1, 4) + i2);
            PlayScreen.rowValues[worldIndex - 1][i][5] = (byte) (MainCanvas.randomRange(1, 6) + i2);
        }
    }

    /**
     * Splits angles into eight 45-degree zones: 294-338 gives 0, above 338 or up to 22 gives 1,
     * 23-68 gives 2, and so on up to 249-293 giving 7. An angle of 100 gives 3.
     */
    private static int zoneForAngle(int angle) {
        if (angle <= 293 || angle > 338) {
            if (angle <= 338 && angle > 22) {
                if (angle > 22 && angle <= 68) {
                    return 2;
                }
                if (angle > 68 && angle <= 112) {
                    return 3;
                }
                if (angle > 112 && angle <= 158) {
                    return 4;
                }
                if (angle > 158 && angle <= 202) {
                    return 5;
                }
                if (angle > 202 && angle <= 248) {
                    return 6;
                }
                if (angle > 248 && angle <= 293) {
                    return 7;
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * Runs on even frames. It sets the ball frame (and the shadow frame, 53 later, in viewMode 1).
     * While idleTimer is 1 or 2 it steps animIndex, requests state 109 once the index reaches
     * amplitude - 1, and resets both counters after the index reaches amplitude.
     */
    private static void animateSprites() {
        if (MainCanvas.frameIndex % 2 == 0) {
            // animCount2 picks a block of amplitude frames and animOffsets picks a frame within
            // it; amplitude 4, animCount2 2 and offset 1 give frame 9.
            drawX = animOffsets[animIndex] + (animCount2 * amplitude);
            ballSprite.setFrame(drawX);
            if (PlayScreen.viewMode == 1) {
                ballShadow.setFrame(drawX + 53);
            }
            if (idleTimer == 2 || idleTimer == 1) {
                animIndex++;
                int i;
                if (animIndex >= amplitude - 1) {
                    if (MainCanvas.state != 109) {
                        inTransition = false;
                        MainCanvas.requestState(109);
                        return;
                    }
                    i = animIndex;
                } else {
                    i = animIndex;
                }
                if (i >= amplitude) {
                    idleTimer = 0;
                    animIndex = 0;
                }
            }
        }
    }

    /**
     * Returns whether the camera offset is still moving. Each call runs three passes that cut both
     * components by 1/8 plus 1 toward zero, so 4096 becomes 3583, 3135 and then 2743. It then
     * rebuilds the origin from the player's camera offset.
     */
    private static boolean decayOffsets() {
        if (cameraX2 == 0 && cameraY2 == 0) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (cameraX2 > 0) {
                cameraX2 -= (cameraX2 >> 3) + 1;
            } else if (cameraX2 < 0) {
                cameraX2 -= (cameraX2 >> 3) - 1;
            }
            if (cameraY2 > 0) {
                cameraY2 -= (cameraY2 >> 3) + 1;
            } else if (cameraY2 < 0) {
                cameraY2 -= (cameraY2 >> 3) - 1;
            }
        }
        originX = ((180 + ObjectTable.cameraOffsetX(playerIndex)) + (cameraX2 >> 9)) - deltaX;
        originY = ((320 - ObjectTable.cameraOffsetY(playerIndex)) + (cameraY2 >> 9)) - deltaY;
        // 512 is one pixel in 9-bit fixed point; below that on both axes the offset snaps to zero
        // and the easing ends.
        if (Math.abs(cameraX2) < 512 && Math.abs(cameraY2) < 512) {
            cameraY2 = 0;
            cameraX2 = 0;
            return false;
        }
        return true;
    }
}
