/*
 * Renders an isometric tile track and runs the per-frame animation of its moving pieces, with
 * every method sharing static state. drawFrame walks each tile layer one diagonal at a time, draws
 * the player's shadow after the last layer at the player's height, animates world-one traps and
 * the sliding gate bars of worlds two to four, and in state 103 outlines a path of points.
 * applyLevelSize must run before drawing, since it sets the tile steps, cull margins and shadow
 * size that drawFrame reads. buildSegments and compactSprites create the actors whose ids
 * drawFrame later animates, while resetLevel and fillLevelData manage per-world level values.
 * Positions handed to TrackData use fixed point with nine fractional bits, so a left shift by 9
 * turns a tile coordinate into a stored position and a right shift by 9 turns an offset into
 * pixels.
 */
package com.renrolia.racing;

import unnamed.Canvas;
import unnamed.SpriteLayer;

public final class GameController extends BaseScreen {
    public static SpriteLayer bodySprite;
    public static SpriteLayer headSprite;
    /**
     * Camera shake offsets in fixed point with nine fractional bits; updateShake eases them to
     * zero and adds their pixel part to the camera.
     */
    private static int offsetX;
    private static int offsetY;
    private static int camShiftX;
    private static int camShiftY;
    static int worldIndex;
    static int levelIndex;
    public static int animPhase;
    private static int frameOffset;
    private static int frameIndex;
    private static byte[] buffer;
    static int actorIndex;
    private static int mapSpriteId;
    private static int cameraEntity;
    /**
     * Indexed by world, then level, to pick the shadow color.
     */
    private static int[][] colors;
    private static int activeCount;
    /**
     * One row of six ints per trap: tile x, tile y, level, actor id, a nonzero flag once
     * triggered, and the step reached in its triggered animation.
     */
    private static int[][] activeSprites;
    /**
     * Actor ids of the gate bars, one per run in segments.
     */
    private static int[] barTimers;
    public static int selectedOption;
    public static int hintIndex;
    static int cameraX2;
    static int cameraY2;
    static int lastState2;
    static int idleCounter;
    private static int anchorX;
    private static int anchorY;
    /**
     * In the diagonal walk, coinCount is the column and enemyCount the row of the visited cell;
     * shotCount and bombCount hold the column and row where the current diagonal started.
     */
    private static int coinCount;
    private static int enemyCount;
    private static int shotCount;
    private static int bombCount;
    /**
     * Cull bounds that reach one tile beyond the 240 by 400 screen, recomputed at the start of
     * each frame.
     */
    private static int clipLeft;
    private static int clipTop;
    private static int clipRight;
    private static int clipBottom;
    static int activeSlot;
    /**
     * Swings between -31 and 31 by one per frame; it is the gate bars' slide offset, and its sign
     * picks their frame set through mapDirty.
     */
    private static int pulse;
    private static boolean musicOn;
    static boolean mapDirty;
    private static byte[] levelMap;
    private static boolean animEnabled;
    private static int filledSlots;
    private static byte[][][] cellLevels;
    /**
     * -1 marks an empty slot, as resetLevel sets it.
     */
    private static int[] cacheIds;
    private static int ammoCount;
    private static int livesLeft;
    private static int animState;
    private static boolean ignoreInput;
    private static int timer;
    private static final byte[] directionCodes;
    private static int animSpeed;
    private static int animFrames;
    private static int chunkCount;
    /**
     * Points joined in order by the line drawn in state 103; only the first chunkCount are used.
     */
    private static int[][] hitboxes;
    private static int spawnX;
    private static int spawnY;
    private static int spawnZ;
    private static int elapsed;
    private static byte[] clearedCode;
    private static byte[][] breakableCodes;
    /**
     * Height of each layer, compared between neighbouring layers and with the actor's level to
     * place the shadow.
     */
    private static byte[] blockLayers;
    /**
     * Tile ids by layer, row and column; 0 is empty and any other value v draws tile v - 1.
     */
    private static int[][][] colorMap;
    /**
     * Runs of up to six edge records of six shorts: [0] and [1] are column and row, [2] to [4] the
     * position passed to createActor, [5] the axis; an all-zero row ends a shorter run.
     */
    public static short[][][] segments;
    /**
     * 1 when the cleared tile lies under a later record of the run, otherwise 0, including when
     * nothing matches.
     */
    public static int[] segmentDirs;
    private static byte blockCount;
    private static int edgeRecordCount;

    /**
     * Also advances the trap and gate animations, so their timings on tick and pulse assume one
     * call per frame.
     */
    private static void drawFrame(Canvas canvas) {
        // The cull box reaches one tile past each screen edge, so partly visible tiles still draw.
        clipLeft = -lastState2;
        clipRight = 240 + lastState2;
        canvas.setClip(0, 0, 240, 400);
        clipTop = -idleCounter;
        clipBottom = 400 + idleCounter;
        canvas.reset();
        drawHud(canvas);
        // An actor at a negative level is drawn before any tile layer.
        if (TrackData.actors[actorIndex][7] < 0) {
            TrackData.drawLayer(actorIndex, canvas, TrackData.actors[actorIndex][7]);
        }
        for (int layer = 0; layer < blockCount; layer++) {
            if (colorMap[layer] != null) {
                anchorY = cameraY2;
                coinCount = 0;
                enemyCount = 0;
                shotCount = 0;
                bombCount = 0;
                // Walks the tile grid one diagonal at a time
                while (coinCount < colorMap[layer][0].length && enemyCount < colorMap[layer].length) {
                    // On a 2-row, 3-column grid the cells are visited as (row, col) (0,0); (1,0),
                    // (0,1); (1,1), (0,2); (1,2), and the walk stops when the final reset sets the
                    // column to 3.
                    if (colorMap[layer][enemyCount][coinCount] != 0) {
                        // Cells on one diagonal share row + col and so share a screen y; x moves
                        // half a tile width per unit of row - col, so row 1, col 0 lands half a
                        // tile left of cameraX2.
                        anchorX = cameraX2 - (enemyCount - coinCount) * ammoCount;
                        // The lower bound gets one extra tile height of margin.
                        if (anchorX > clipLeft && anchorX < clipRight && anchorY > clipTop && anchorY < clipBottom + idleCounter) {
                            ImageCache.drawTile(colorMap[layer][enemyCount][coinCount] - 1, anchorX, anchorY);
                        }
                    }
                    coinCount++;
                    enemyCount--;
                    // Leaving the grid starts the next diagonal one row lower in the first column
                    // until the last row is reached, then one column further along the last row.
                    if (enemyCount < 0 || coinCount > colorMap[layer][0].length - 1) {
                        enemyCount = bombCount + 1;
                        if (enemyCount > colorMap[layer].length - 1) {
                            coinCount = shotCount + 1;
                            enemyCount = bombCount;
                        } else {
                            coinCount = shotCount;
                        }
                        shotCount = coinCount;
                        bombCount = enemyCount;
                        // anchorY changes only here, once per diagonal, by a quarter tile height
                        // per unit of row + col.
                        anchorY = cameraY2 + (shotCount + bombCount) * livesLeft;
                    }
                }
                canvas.flush();
                // The shadow goes after the last layer of its height, when the next layer is
                // higher or none is left, so it covers those tiles and any higher layer is drawn
                // over it.
                if (layer == blockCount - 1 || blockLayers[layer + 1] > blockLayers[layer]) {
                    if (blockLayers[layer] == TrackData.actors[actorIndex][7]) {
                        canvas.setColor(colors[worldIndex][levelIndex]);
                        int x = TrackData.screenX(actorIndex);
                        // In animState 2, y comes from the actor's fixed-point x plus y scaled by
                        // a quarter tile width, not from screenY.
                        int y = animState == 2 ? cameraY2 + ((TrackData.actors[actorIndex][1] + TrackData.actors[actorIndex][0]) * (lastState2 >> 2) >> 9) : TrackData.screenY(actorIndex);
                        if (GameState.state < 110) {
                            // An ellipse centered on the actor, twice as wide as tall.
                            canvas.fillOval(x - (selectedOption >> 1), y - (selectedOption >> 2), selectedOption, selectedOption >> 1);
                        }
                        if (TrackData.showTargets || GameState.state == 112) {
                            if (GameState.state < 112 && PlayerData.mode == 1) {
                                y = (TrackData.screenY(cameraEntity) - selectedOption) + (idleCounter >> 2);
                                // The marker size is halved in mode 1; each marker is four sizes
                                // wide and two high, centered horizontally on its entity.
                                canvas.fillOval(TrackData.screenX(cameraEntity) - ((PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 1), y, (PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 2, (PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 1);
                            }
                            canvas.fillOval(TrackData.screenX(mapSpriteId) - ((PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 1), TrackData.screenY(mapSpriteId) - (PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption), (PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 2, (PlayerData.mode == 1 ? selectedOption >> 1 : selectedOption) << 1);
                        }
                        canvas.setAlpha(255);
                    }
                }
            }
        }
        if (breakableCodes[worldIndex] != null && activeCount > 0 && worldIndex == 1) {
            for (int i = 0; i < activeSprites.length; i++) {
                // Idle traps show frame 0 on ticks 4 and 5 of every six, and frame 1 otherwise.
                if (activeSprites[i][4] == 0) {
                    TrackData.setAnimation(activeSprites[i][3], GameState.tick % 6 > 3 ? ImageCache.trapFrames[worldIndex][0][0] : ImageCache.trapFrames[worldIndex][0][1], GameState.tick % 6 > 3 ? ImageCache.trapFrames[worldIndex][1][0] : ImageCache.trapFrames[worldIndex][1][1]);
                } else if (GameState.tick % 3 == 2) {
                    if (activeSlot != -1) {
                        int slot = activeSlot;
                        // Plays frame 1 + step of the slot in activeSlot, not of row i.
                        TrackData.setAnimation(activeSprites[slot][3], ImageCache.trapFrames[worldIndex][0][1 + activeSprites[slot][5]], ImageCache.trapFrames[worldIndex][1][1 + activeSprites[slot][5]]);
                        // When the step reaches the frame count minus two, the trap resets, timer
                        // becomes 60, the actor returns to spawn with its level set from z >> 9,
                        // and state 103 begins.
                        if (activeSprites[slot][5] < ImageCache.trapFrames[worldIndex][0].length - 2) {
                            activeSprites[slot][5] = activeSprites[slot][5] + 1;
                            if (activeSprites[slot][5] == ImageCache.trapFrames[worldIndex][0].length >> 1) {
                            }
                        } else {
                            activeSlot = -1;
                            activeSprites[slot][5] = 0;
                            activeSprites[slot][4] = 0;
                            timer = 60;
                            TrackData.setPosition(actorIndex, spawnX, spawnY, spawnZ);
                            TrackData.actors[actorIndex][7] = TrackData.actors[actorIndex][2] >> 9;
                            GameState.setState(103);
                        }
                    } else {
                        // With no slot active, the camera recenters on the actor; 120 and 200 are
                        // the middle of the 240 by 400 screen.
                        cameraX2 = (TrackData.cameraX(actorIndex) + 120);
                        cameraY2 = (200 - TrackData.cameraY(actorIndex));
                    }
                }
            }
        }
        if (clearedCode[worldIndex] != -1 && animEnabled) {
            if (musicOn) {
                // Starting from 0 it rises to 31, falls to -31, then rises again, so one full
                // cycle takes 124 frames.
                pulse--;
                if (pulse < -30) {
                    musicOn = false;
                }
            } else {
                pulse++;
                if (pulse > 30) {
                    musicOn = true;
                }
            }
            mapDirty = pulse <= 0;
            if (segments != null) {
                int i = 0;
                // World 2 has two frames per set, with frame 1 on ticks 4 and 5 of every six;
                // worlds 3 and 4 have three frames, each held for three ticks.
                if (worldIndex == 2) {
                    i = GameState.tick % 6 > 3 ? 1 : 0;
                } else if (worldIndex == 3 || worldIndex == 4) {
                    i = GameState.tick % 9 >= 6 ? 2 : GameState.tick % 9 < 6 && GameState.tick % 9 >= 3 ? 1 : 0;
                }
                for (int j = 0; j < segmentDirs.length; j++) {
                    // Each frame row holds set A at i and set B at i + 2 (world 2) or i + 3
                    // (worlds 3 and 4). Both branches map the same way: direction 0 shows A while
                    // mapDirty holds and B otherwise, and direction 1 does the opposite.
                    if (segments[j][0][5] == 0) {
                        switch (worldIndex) {
                            case 2:
                                if (segmentDirs[j] == 0) {
                                    TrackData.setAnimation(barTimers[j], mapDirty ? ImageCache.gateFrames[worldIndex][0][i] : ImageCache.gateFrames[worldIndex][0][i + 2], mapDirty ? ImageCache.gateFrames[worldIndex][1][i] : ImageCache.gateFrames[worldIndex][1][i + 2]);
                                    break;
                                }
                                TrackData.setAnimation(barTimers[j], mapDirty ? ImageCache.gateFrames[worldIndex][0][i + 2] : ImageCache.gateFrames[worldIndex][0][i], mapDirty ? ImageCache.gateFrames[worldIndex][1][i + 2] : ImageCache.gateFrames[worldIndex][1][i]);
                                break;
                            case 3:
                            case 4:
                                if (segmentDirs[j] == 0) {
                                    TrackData.setAnimation(barTimers[j], mapDirty ? ImageCache.gateFrames[worldIndex][0][i] : ImageCache.gateFrames[worldIndex][0][i + 3], mapDirty ? ImageCache.gateFrames[worldIndex][1][i] : ImageCache.gateFrames[worldIndex][1][i + 3]);
                                    break;
                                }
                                TrackData.setAnimation(barTimers[j], mapDirty ? ImageCache.gateFrames[worldIndex][0][i + 3] : ImageCache.gateFrames[worldIndex][0][i], mapDirty ? ImageCache.gateFrames[worldIndex][1][i + 3] : ImageCache.gateFrames[worldIndex][1][i]);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (worldIndex) {
                            case 2:
                                if (segmentDirs[j] == 1) {
                                    TrackData.setAnimation(barTimers[j], !mapDirty ? ImageCache.gateFrames[worldIndex][0][i] : ImageCache.gateFrames[worldIndex][0][i + 2], !mapDirty ? ImageCache.gateFrames[worldIndex][1][i] : ImageCache.gateFrames[worldIndex][1][i + 2]);
                                    break;
                                }
                                TrackData.setAnimation(barTimers[j], !mapDirty ? ImageCache.gateFrames[worldIndex][0][i + 2] : ImageCache.gateFrames[worldIndex][0][i], !mapDirty ? ImageCache.gateFrames[worldIndex][1][i + 2] : ImageCache.gateFrames[worldIndex][1][i]);
                                break;
                            case 3:
                            case 4:
                                if (segmentDirs[j] == 1) {
                                    TrackData.setAnimation(barTimers[j], !mapDirty ? ImageCache.gateFrames[worldIndex][0][i] : ImageCache.gateFrames[worldIndex][0][i + 3], !mapDirty ? ImageCache.gateFrames[worldIndex][1][i] : ImageCache.gateFrames[worldIndex][1][i + 3]);
                                    break;
                                }
                                TrackData.setAnimation(barTimers[j], !mapDirty ? ImageCache.gateFrames[worldIndex][0][i + 3] : ImageCache.gateFrames[worldIndex][0][i], !mapDirty ? ImageCache.gateFrames[worldIndex][1][i + 3] : ImageCache.gateFrames[worldIndex][1][i]);
                                break;
                            default:
                                break;
                        }
                    }
                    int sprite;
                    int dx;
                    int dy;
                    // Bars on axis 0 slide along x and the rest along y; direction 1 flips the
                    // sign.
                    if (segments[j][0][5] == 0) {
                        sprite = barTimers[j];
                        dx = segmentDirs[j] == 0 ? pulse : -pulse;
                        dy = 0;
                    } else {
                        sprite = barTimers[j];
                        dx = 0;
                        dy = segmentDirs[j] == 0 ? pulse : -pulse;
                    }
                    TrackData.setDrawOffset(sprite, dx, dy, 0);
                }
            }
        }

        if (GameState.state == 103) {
            // The shift applied to every projected point: the actor's screen position less the
            // screen centre and less the shake in pixels.
            int dx = (TrackData.isoX(TrackData.actors[actorIndex][0], TrackData.actors[actorIndex][1]) - 120) - (offsetX >> 9);
            int dy = (TrackData.isoY(TrackData.actors[actorIndex][0], TrackData.actors[actorIndex][1], TrackData.actors[actorIndex][2]) - 200) - (offsetY >> 9);
            canvas.setColor(-65536);
            // The stroke style switches every five ticks, so the line blinks.
            canvas.setStrokeStyle(GameState.tick % 10 < 5 ? 0 : 1);
            // Draws chunkCount - 1 segments, so nothing is drawn when chunkCount is 0 or 1.
            for (int i = 0; i < chunkCount - 1; i++) {
                canvas.drawLine((TrackData.isoX(hitboxes[i][0], hitboxes[i][1]) + dx), (TrackData.isoY(hitboxes[i][0], hitboxes[i][1], hitboxes[i][2]) + dy), (TrackData.isoX(hitboxes[i + 1][0], hitboxes[i + 1][1]) + dx), (TrackData.isoY(hitboxes[i + 1][0], hitboxes[i + 1][1], hitboxes[i + 1][2]) + dy));
            }
        }
        TrackData.drawOverlay(canvas, TrackData.overlay);
        // Restores the full-screen clip for whatever draws next.
        canvas.setClip(0, 0, 240, 400);
        canvas.reset();
    }

    /**
     * Only world 1 has traps to pack.
     */
    private static void compactSprites() {
        int count = 0;
        if (worldIndex == 1) {
            for (int index = 0; index < activeSprites.length; index++) {
                // A row counts as filled only when both tile coordinates are nonzero.
                if (activeSprites[index][0] != 0 && activeSprites[index][1] != 0) {
                    count++;
                }
            }
            int[][] packed = new int[count][6];
            // Copies the first count rows as they stand, so the right rows survive only when every
            // filled row precedes the empty ones; the copies share the row arrays.
            System.arraycopy(activeSprites, 0, packed, 0, count);
            activeSprites = new int[count][6];
            System.arraycopy(packed, 0, activeSprites, 0, packed.length);
            for (int index = 0; index < count; index++) {
                // Tile coordinates shift into fixed point, so tile 3 becomes 1536; the new actor
                // id is kept in column 3.
                activeSprites[index][3] = TrackData.createActor(ImageCache.trapFrames[worldIndex][0][0], ImageCache.trapFrames[worldIndex][1][0], activeSprites[index][0] << 9, activeSprites[index][1] << 9, 0, 6, 0);
                TrackData.actors[activeSprites[index][3]][7] = activeSprites[index][2];
            }
        }
    }

    /**
     * Groups edge records into runs of neighbours along one axis, then gives each run a direction
     * and a gate actor.
     */
    private static void buildSegments(short[][] records) {
        // Each run holds at most six records. There can be at most as many runs as records,
        // since a run may hold a single record.
        short[][][] runs = new short[edgeRecordCount][6][6];
        int runCount = 0;
        int offset = 0;
        for (int i = 0; i < edgeRecordCount; i++) {
            // [4] == -1 marks a record already placed, so each record joins one run only; the copy
            // is taken before marking, so it keeps the original [4].
            if (records[i][4] != -1) {
                short axis = records[i][5];
                System.arraycopy(records[i], 0, runs[runCount][0], 0, records[i].length);
                records[i][4] = -1;
                for (int j = i + 1; j < edgeRecordCount; j++) {
                    // A later record joins when it shares the other coordinate and lies exactly
                    // offset + 1 cells away along the axis, either way. From (4,7) on axis 0,
                    // (5,7) joins as offset 1, then (6,7) as offset 2, but a (6,7) listed before
                    // (5,7) is skipped. A seventh member would overflow the six rows.
                    if (records[i][1 - axis] == records[j][1 - axis] && Math.abs(records[j][axis] - records[i][axis]) == offset + 1) {
                        offset++;
                        System.arraycopy(records[j], 0, runs[runCount][offset], 0, records[j].length);
                        records[j][4] = -1;
                    }
                }
                offset = 0;
                runCount++;
            }
        }
        segments = new short[runCount][6][6];
        for (int run = 0; run < runCount; run++) {
            // Moves the run's row arrays into segments, trimming the unused runs.
            System.arraycopy(runs[run], 0, segments[run], 0, segments[run].length);
        }
        segmentDirs = new int[runCount];
        for (int run = 0; run < runCount; run++) {
            boolean dirSet = false;
            for (int s = 0; s < segments[run].length; s++) {
                for (int value = 0; value < blockCount; value++) {
                    // The bounds checks keep short layers safe; [1] indexes the row and [0] the
                    // column, and a tile matches when it equals the cleared code or that code
                    // minus 128.
                    if (value < colorMap.length && segments[run][s][1] < colorMap[value].length && segments[run][s][0] < colorMap[value][segments[run][s][1]].length && (colorMap[value][segments[run][s][1]][segments[run][s][0]] == clearedCode[worldIndex] || colorMap[value][segments[run][s][1]][segments[run][s][0]] == clearedCode[worldIndex] - 128)) {
                        segmentDirs[run] = s == 0 ? 0 : 1;
                        dirSet = true;
                        break;
                    }
                }
                if (dirSet) {
                    break;
                }
            }
        }
        barTimers = new int[runCount];
        for (int run = 0; run < runCount; run++) {
            int value;
            if (segmentDirs[run] == 0) {
                // Direction 0 bars sit at the first record; world 2 bars on a nonzero axis start
                // at frame 2.
                value = segments[run][0][5] != 0 && worldIndex == 2 ? 2 : 0;
                barTimers[run] = TrackData.createActor(ImageCache.gateFrames[worldIndex][0][value], ImageCache.gateFrames[worldIndex][1][value], segments[run][0][2] << 9, segments[run][0][3] << 9, segments[run][0][4] << 9, 1, levelMap[worldIndex]);
                continue;
            }
            // Direction 1 bars sit at the last filled record, found where the next row is all
            // zero.
            for (byte j = 0; j < segments[run].length; j = (byte) (j + 1)) {
                if (j < segments[run].length - 1) {
                    if (segments[run][j + 1][0] == 0 && segments[run][j + 1][1] == 0) {
                        barTimers[run] = TrackData.createActor(ImageCache.gateFrames[worldIndex][0][0], ImageCache.gateFrames[worldIndex][1][0], segments[run][j][2] << 9, segments[run][j][3] << 9, segments[run][j][4] << 9, 1, levelMap[worldIndex]);
                        break;
                    }
                } else {
                    // When all six rows are filled, z comes from the last row on a nonzero axis
                    // and from the first row otherwise.
                    byte zRow = 0;
                    if (segments[run][0][5] != 0) {
                        zRow = (byte) (segments[run].length - 1);
                    }
                    barTimers[run] = TrackData.createActor(ImageCache.gateFrames[worldIndex][0][0], ImageCache.gateFrames[worldIndex][1][0], segments[run][segments[run].length - 1][2] << 9, segments[run][segments[run].length - 1][3] << 9, segments[run][zRow][4] << 9, 1, levelMap[worldIndex]);
                    break;
                }
            }
        }
    }

    /**
     * Clears the values of the world current on entry, since worldIndex is only reassigned
     * afterwards; worldIndex must be at least 1 here.
     */
    public static void resetLevel() {
        for (int world = 0; world < PlayerData.levelValues.length; world++) {
            for (int level = 0; level < PlayerData.levelValues[worldIndex - 1][world].length; level++) {
                PlayerData.levelValues[worldIndex - 1][world][level] = 0;
                cellLevels[worldIndex - 1][world][level] = 0;
            }
        }
        elapsed = 0;
        filledSlots = 0;
        worldIndex = PlayerData.selectedWorld + 1;
        levelIndex = 0;
        // Marks every cache slot empty.
        for (int i = 0; i < cacheIds.length; i++) {
            cacheIds[i] = -1;
        }
    }

    /**
     * Fills every entry but the last of the current world's values with random offsets around a
     * shared base; column 0 is always zeroed.
     */
    public static void fillLevelData() {
        for (int i = 0; i < PlayerData.levelValues[worldIndex - 1].length - 1; i++) {
            // Integer division lowers the base by 0 in worlds 1 and 2 and by 1 in world 3; a level
            // base of 10 in world 3 gives 9, so column 1 holds 9 plus randomBetween(-1, 3).
            int baseValue = BaseScreen.levelBase[worldIndex][levelIndex] - worldIndex / 3;
            PlayerData.levelValues[worldIndex - 1][i][0] = 0;
            // The byte cast wraps any sum above 127.
            PlayerData.levelValues[worldIndex - 1][i][1] = (byte) (baseValue + GameState.randomBetween(-1, 3));
            PlayerData.levelValues[worldIndex - 1][i][2] = (byte) (baseValue + GameState.randomBetween(0, 4));
            PlayerData.levelValues[worldIndex - 1][i][3] = (byte) (baseValue + GameState.randomBetween(0, 5));
            PlayerData.levelValues[worldIndex - 1][i][4] = (byte) (baseValue + GameState.randomBetween(1, 4));
            PlayerData.levelValues[worldIndex - 1][i][5] = (byte) (baseValue + GameState.randomBetween(1, 6));
        }
    }

    /**
     * Sets the zoom and the tile metrics that drawFrame depends on, so it must run before drawing.
     */
    private static void applyLevelSize(int variant) {
        ImageCache.zoom = variant;
        // Half the tile width is the x step and a quarter of the tile height the y step of the
        // diagonal walk; the full sizes become the cull margins.
        ammoCount = BaseScreen.tileSizes[worldIndex][ImageCache.zoom][0][3] >> 1;
        livesLeft = BaseScreen.tileSizes[worldIndex][ImageCache.zoom][0][4] >> 2;
        lastState2 = BaseScreen.tileSizes[worldIndex][ImageCache.zoom][0][3];
        idleCounter = BaseScreen.tileSizes[worldIndex][ImageCache.zoom][0][4];
        // Subtraction binds tighter than the shift, so this is 19 >> (2 - zoom): zoom 0, 1 and 2
        // give 4, 9 and 19, and hintIndex becomes 6, 13 and 28.
        selectedOption = 19 >> 2 - ImageCache.zoom;
        hintIndex = (selectedOption * 3) >> 1;
    }

    // Maps an angle in degrees to one of eight directions
    private static int columnForX(int x) {
        // Eight sectors about 45 wide: 294 to 338 gives 0; above 338 or at most 22, negatives
        // included, gives 1; then 23 to 68 gives 2, up to 7 for 249 to 293. For example, 100 gives
        // 3.
        int column = 0;
        if (x > 293 && x <= 338) {
            column = 0;
        } else if (x <= 338 && x > 22) {
            if (x > 22 && x <= 68) {
                column = 2;
            } else if (x > 68 && x <= 112) {
                column = 3;
            } else if (x > 112 && x <= 158) {
                column = 4;
            } else if (x > 158 && x <= 202) {
                column = 5;
            } else if (x > 202 && x <= 248) {
                column = 6;
            } else if (x > 248 && x <= 293) {
                column = 7;
            }
        } else {
            column = 1;
        }
        return column;
    }

    /**
     * Runs only on even ticks, so each frame shows for two ticks; the frame is
     * directionCodes[frameIndex] offset by animFrames * animSpeed.
     */
    private static void advanceFrame() {
        if (GameState.tick % 2 == 0) {
            frameOffset = directionCodes[frameIndex] + animFrames * animSpeed;
            bodySprite.setFrame(frameOffset);
            if (PlayerData.mode == 1) {
                // Head frames sit 53 past the matching body frame.
                headSprite.setFrame(frameOffset + 53);
            }
            // With animSpeed 4, frameIndex goes 1, 2, 3; at 3 it reaches animSpeed - 1, input is
            // accepted again and state 109 begins. On the next even tick it becomes 4, and with
            // the state now 109 the phase and index reset to 0.
            if (animPhase == 2 || animPhase == 1) {
                frameIndex++;
                if (frameIndex >= animSpeed - 1 && GameState.state != 109) {
                    ignoreInput = false;
                    GameState.setState(109);
                } else if (frameIndex >= animSpeed) {
                    animPhase = 0;
                    frameIndex = 0;
                }
            }
        }
    }

    // Eases the camera offset back towards zero; returns whether it is still moving
    private static boolean updateShake() {
        // At rest the camera is left untouched.
        if (offsetX == 0 && offsetY == 0) {
            return false;
        }
        // Each of two passes removes an eighth plus one toward zero: 1000 becomes 874, then 764. A
        // negative value goes through the arithmetic shift, which rounds down, so -1000 becomes
        // -874, then -763.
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
        // Only the pixel part of the offset moves the camera; 120 and 200 center it on the 240 by
        // 400 screen.
        cameraX2 = (120 + TrackData.cameraX(actorIndex) + (offsetX >> 9)) - camShiftX;
        cameraY2 = (200 - TrackData.cameraY(actorIndex) + (offsetY >> 9)) - camShiftY;
        // Under 512, less than one pixel, both offsets snap to zero and report rest, though this
        // call's camera still used the remainder.
        if (Math.abs(offsetX) < 512 && Math.abs(offsetY) < 512) {
            offsetY = 0;
            offsetX = 0;
            return false;
        }
        return true;
    }
}
