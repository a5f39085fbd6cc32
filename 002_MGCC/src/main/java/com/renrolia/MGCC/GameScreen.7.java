/*
 * Loads one stage from a bundled resource chosen by worldIndex and levelIndex, then turns it into
 * static lookup data for play. Run-length-coded overlay grids are decoded into mapOverlays, and
 * each overlay code is matched against per-world code tables to set bit flags in tileFlags, record
 * event rows and record item rows. Some overlays are then cleared at event positions, and each
 * tile is marked open or solid. Flag runs are merged into edge segments in boxGrid, and the
 * iso-space extent of the map goes into bounds. cellFlags, eventTable, bounds and the code tables
 * are written or read but never allocated here, so they must exist before loadStage runs.
 */
package com.renrolia.MGCC;

import java.io.DataInputStream;

public final class GameScreen extends GameBase {

    /**
     * Selects the resource "/stg<world>_<level>.dat" and is the index into every per-world code
     * table.
     */
    static int worldIndex;
    static int levelIndex;
    public static int _curHP;
    static int _maxHP;
    /**
     * Used in loadStage as the next free row of itemTable; it is advanced per recorded item and
     * not reset here.
     */
    private static int _flashTimer;
    /**
     * Up to 32 item rows of six ints: overlay x, overlay y, layer, then three values set to 0.
     */
    private static int[][] itemTable;
    /**
     * Screen origin that cellX and cellY are offset from.
     */
    static int anchorX;
    static int anchorY;
    /**
     * Written as four extents in 512-unit steps: [0] min of x+y, [2] max of x+y, [3] min of x-y,
     * [1] max of x-y; it must already hold at least four elements.
     */
    private static int[] bounds;
    /**
     * Overwritten for every non-empty overlay cell, so after loading it holds the position of the
     * last such cell in scan order.
     */
    private static int cellX;
    private static int cellY;
    /**
     * Set true as soon as any event code is found; loadStage never clears it.
     */
    private static boolean animationEnabled;

    // Per-world overlay codes that set the matching tile flag bits
    private static byte[] flag200Codes;
    private static byte[] flag400Codes;
    /**
     * A match sets 0x100 on the tile one row up and one column left of the mapped cell.
     */
    private static byte[] bottomCodes;
    private static byte[] flag800Codes;
    /**
     * These four tables mark a two-tile pair with 0x1000 or 0x2000, either vertically (Column) or
     * horizontally (Row).
     */
    private static byte[] flag1000ColumnCodes;
    private static byte[] flag2000ColumnCodes;
    private static byte[] flag1000RowCodes;
    private static byte[] flag2000RowCodes;
    private static byte[] flag2Codes;
    private static byte[] flag1Codes;
    private static byte[] flag4Codes;
    private static byte[] flag8Codes;
    /**
     * The combined values 0x5, 0x6, 0x9 and 0xA each set two of the single edge bits 0x1, 0x2,
     * 0x4, 0x8 at once.
     */
    private static byte[] flagACodes;
    private static byte[] flag5Codes;
    private static byte[] flag6Codes;
    private static byte[] flag9Codes;
    private static byte[] flag80Codes;
    private static byte[] flag20Codes;
    private static byte[] flag40Codes;
    private static byte[] flag10Codes;
    private static byte[] flag4000Codes;
    private static byte[] flag8000Codes;
    private static byte[] flag10000Codes;
    private static byte[] flag20000Codes;
    /**
     * A value of -1 turns off the clearing of overlays at event positions.
     */
    private static byte[] clearedCodes;
    /**
     * A cell equal to the code, or to the code minus 128, adds one row to eventTable.
     */
    private static byte[] eventCodes;
    private static byte[] flag100000Codes;
    /**
     * Per world, a list of codes that each set 0x40000; a null entry skips the check.
     */
    private static byte[][] bonusCodeSets;
    /**
     * Per world, a list of codes; a cell matching an entry or that entry minus 128 adds an
     * itemTable row and sets 0x80000.
     */
    private static byte[][] cellCodeAlt;
    /**
     * Per overlay, the layer id read from the file; only overlays whose id equals a layer feed
     * that layer.
     */
    private static byte[] cellFlags;

    /**
     * Indexed [layer][row][column] with one bit field per tile; sized activeCursor by mapHeight by
     * mapWidth.
     */
    private static int[][][] tileFlags;
    /**
     * Decoded overlay grids, up to 16, each sized by its own rows and cols header.
     */
    private static int[][][] mapOverlays;
    /**
     * Rows of six shorts: overlay x, overlay y, tile column, tile row, layer, and 0 for the exact
     * event code or 1 for the minus-128 form.
     */
    private static short[][] eventTable;
    /**
     * Indexed [layer][direction][segment][endpoint], each endpoint a Rect used as a point in
     * 512-unit steps.
     */
    private static Rect[][][][] boxGrid;
    private static byte mapWidth;
    private static byte mapHeight;
    private static byte layerCount;
    /**
     * Number of tile layers, stored in the file as one less than this value.
     */
    public static byte activeCursor;
    /**
     * Next free row of eventTable; advanced per event and not reset here.
     */
    private static int lastTick;

    // Stage/map data loader
    private static void loadStage() {
        // Declared outside the try so the catch handler can print where loading stopped.
        int x = 0;
        int y = 0;
        int layer = 0;
        int index = 0;
        int col = 0;
        int step = 0;
        // Only 16 slots exist, so a header layerCount above 16 throws during decoding.
        mapOverlays = new int[16][][];
        // For worldIndex 2 and levelIndex 5 this is "/stg2_5.dat".
        String path = "/stg" + worldIndex + "_" + levelIndex + ".dat";
        // If the resource is missing, getResourceAsStream returns null and the first read throws
        // inside the try, so the catch handler reports step 0.
        DataInputStream dataInputStream = new DataInputStream(
                MGCC.ms_vMain.getClass().getResourceAsStream(path));
        try {
            mapWidth = dataInputStream.readByte();
            mapHeight = dataInputStream.readByte();
            layerCount = dataInputStream.readByte();
            // Example: a stored byte of 2 gives three tile layers.
            activeCursor = (byte)(dataInputStream.readByte() + 1);
            // Read layer grid data; values from -1 to -64 are run lengths followed by the repeated value
            for (index = 0; index < layerCount; index++) {
                // Each overlay header is four bytes: layer id, one ignored byte, row count and
                // column count.
                cellFlags[index] = dataInputStream.readByte();
                dataInputStream.skipBytes(1);
                byte rows = dataInputStream.readByte();
                byte cols = dataInputStream.readByte();
                mapOverlays[index] = new int[rows][cols];
                for (int line = 0; line < rows; line++) {
                    // col is only compared with cols between values, so every run must end inside
                    // its row.
                    while (col < cols) {
                        byte value;
                        // Values -1 to -64 are run lengths, so the bytes -3, 7 write 7 into three
                        // cells. Values of -65 and below are stored as they are, which is how the
                        // minus-128 code variants reach the grid.
                        if ((value = dataInputStream.readByte()) < 0
                                && value > -65) {
                            byte repeated = dataInputStream.readByte();
                            for (int run = 0; run < -value; run++) {
                                mapOverlays[index][line][col] = repeated;
                                col++;
                            }
                        } else {
                            mapOverlays[index][line][col] = value;
                            col++;
                        }
                    }
                    // Resets the column for the next row, since col is declared outside the row
                    // loop.
                    col = 0;
                }
            }
            step = 1;
            tileFlags = new int[(int) activeCursor][(int) mapHeight][(int) mapWidth];
            // Reallocated on each load, but _flashTimer keeps counting from its earlier value.
            itemTable = new int[32][6];
            // First pass — tile flags
            for (layer = 0; layer < (int) activeCursor; ++layer) {
                for (index = 0; index < layerCount; index++) {
                    if (cellFlags[index] == layer
                            && mapOverlays[index] != null) {
                        for (y = 0; y < mapOverlays[index].length; ++y) {
                            // Overlay cells shift diagonally by their layer: with layer 1, cell
                            // x=3, y=2 maps to row 3, column 4, rowAbove 2, columnLeft 3.
                            int row = y + layer;
                            int rowAbove = y + layer - 1;
                            for (x = 0; x < mapOverlays[index][y].length; ++x) {
                                int column = x + layer;
                                int columnLeft = x + layer - 1;
                                // The checks are separate ifs, so a code equal to several tables'
                                // values sets each of their bits. flag4 targets the next column
                                // and flag1 the next row; the others target the mapped cell
                                // itself.
                                if (mapOverlays[index][y][x] == flag4Codes[worldIndex]) {
                                    tileFlags[layer][row][column + 1] |= 4;
                                }
                                if (mapOverlays[index][y][x] == flag8Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x8;
                                }
                                if (mapOverlays[index][y][x] == flag1Codes[worldIndex]) {
                                    tileFlags[layer][row + 1][column] |= 0x1;
                                }
                                if (mapOverlays[index][y][x] == flag2Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x2;
                                }
                                if (mapOverlays[index][y][x] == flag5Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x5;
                                }
                                if (mapOverlays[index][y][x] == flag6Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x6;
                                }
                                if (mapOverlays[index][y][x] == flagACodes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0xA;
                                }
                                if (mapOverlays[index][y][x] == flag9Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x9;
                                }
                                if (mapOverlays[index][y][x] == flag80Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x80;
                                }
                                if (mapOverlays[index][y][x] == flag20Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x20;
                                }
                                // Only the first matching code in this chain applies. The rowAbove
                                // and columnLeft guards keep the shifted indices at 0 or above.
                                if (mapOverlays[index][y][x] == bottomCodes[worldIndex]) {
                                    tileFlags[layer][rowAbove][columnLeft] |= 0x100;
                                } else if (mapOverlays[index][y][x] == flag200Codes[worldIndex]
                                        && rowAbove > 0) {
                                    tileFlags[layer][rowAbove - 1][columnLeft] |= 0x200;
                                } else if (mapOverlays[index][y][x] == flag400Codes[worldIndex]
                                        && columnLeft > 0 && rowAbove > 0) {
                                    tileFlags[layer][rowAbove - 1][columnLeft - 1] |= 0x400;
                                } else if (mapOverlays[index][y][x] == flag800Codes[worldIndex]
                                        && rowAbove > 0) {
                                    tileFlags[layer][rowAbove - 1][columnLeft] |= 0x800;
                                }
                                // rowAbove+1 is row and columnLeft+1 is column. With 0x200 on the
                                // tile above, that tile and this one get 0x2000. Otherwise, with
                                // 0x400 on the tile to the left, that tile and this one get
                                // 0x1000. Otherwise this tile gets 0x10. These bits may come from
                                // earlier overlays or cells, so the result depends on visiting
                                // order.
                                if (mapOverlays[index][y][x] == flag10Codes[worldIndex]) {
                                    if ((tileFlags[layer][rowAbove][columnLeft + 1] & 0x200) != 0x0) {
                                        tileFlags[layer][rowAbove][columnLeft + 1] |= 0x2000;
                                        tileFlags[layer][rowAbove + 1][columnLeft + 1] |= 0x2000;
                                    } else if ((tileFlags[layer][rowAbove + 1][columnLeft]
                                            & 0x400) != 0x0) {
                                        tileFlags[layer][rowAbove + 1][columnLeft] |= 0x1000;
                                        tileFlags[layer][rowAbove + 1][columnLeft + 1] |= 0x1000;
                                    } else {
                                        tileFlags[layer][row][column] |= 0x10;
                                    }
                                }
                                // Tests the tile one up and one left for 0x200, pairing it with
                                // the tile below it via 0x1000. Otherwise, with 0x400 on that
                                // tile, it pairs it with the tile to its right via 0x2000.
                                // Otherwise this tile gets 0x40.
                                if (mapOverlays[index][y][x] == flag40Codes[worldIndex]) {
                                    if ((tileFlags[layer][rowAbove][columnLeft]
                                            & 0x200) != 0x0) {
                                        tileFlags[layer][rowAbove][columnLeft] |= 0x1000;
                                        tileFlags[layer][rowAbove + 1][columnLeft] |= 0x1000;
                                    } else if ((tileFlags[layer][rowAbove][columnLeft]
                                            & 0x400) != 0x0) {
                                        tileFlags[layer][rowAbove][columnLeft] |= 0x2000;
                                        tileFlags[layer][rowAbove][columnLeft + 1] |= 0x2000;
                                    } else {
                                        tileFlags[layer][row][column] |= 0x40;
                                    }
                                }
                                // Column variants mark a tile and the one above it; Row variants
                                // mark a tile and the one to its right. Only the first matching
                                // table in this chain applies.
                                if (mapOverlays[index][y][x] == flag1000ColumnCodes[worldIndex]) {
                                    if (rowAbove > 0) {
                                        tileFlags[layer][rowAbove][columnLeft + 1] |= 0x1000;
                                        tileFlags[layer][rowAbove - 1][columnLeft + 1] |= 0x1000;
                                    }
                                } else if (mapOverlays[index][y][x] == flag1000RowCodes[worldIndex]) {
                                    if (rowAbove > 0) {
                                        tileFlags[layer][rowAbove - 1][columnLeft] |= 0x1000;
                                        tileFlags[layer][rowAbove - 1][columnLeft + 1] |= 0x1000;
                                    }
                                } else if (mapOverlays[index][y][x] == flag2000ColumnCodes[worldIndex]) {
                                    if (rowAbove > 0) {
                                        tileFlags[layer][rowAbove][columnLeft] |= 0x2000;
                                        tileFlags[layer][rowAbove - 1][columnLeft] |= 0x2000;
                                    }
                                } else if (mapOverlays[index][y][x] == flag2000RowCodes[worldIndex]) {
                                    tileFlags[layer][rowAbove][columnLeft] |= 0x2000;
                                    tileFlags[layer][rowAbove][columnLeft + 1] |= 0x2000;
                                }
                                // In this chain only the first match applies, so one cell adds at
                                // most one event row.
                                if (mapOverlays[index][y][x] == flag4000Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x4000;
                                } else if (mapOverlays[index][y][x] == flag8000Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x8000;
                                } else if (mapOverlays[index][y][x] == flag10000Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x10000;
                                } else if (mapOverlays[index][y][x] == flag20000Codes[worldIndex]) {
                                    tileFlags[layer][row][column] |= 0x20000;
                                } else if (mapOverlays[index][y][x] == eventCodes[worldIndex]
                                        || mapOverlays[index][y][x] == eventCodes[worldIndex] - 128) {
                                    eventTable[lastTick][0] = (short) x;
                                    eventTable[lastTick][1] = (short) y;
                                    eventTable[lastTick][2] = (short) column;
                                    eventTable[lastTick][3] = (short) row;
                                    eventTable[lastTick][4] = (short) layer;
                                    // Example: with an event code of 10, a cell of 10 stores 0 and
                                    // a cell of -118 stores 1.
                                    eventTable[lastTick][5] = (short) (mapOverlays[index][y][x] == eventCodes[worldIndex] ? 0 : 1);
                                    GameScreen.animationEnabled = true;
                                    lastTick++;
                                } else if (mapOverlays[index][y][x] == flag100000Codes[worldIndex]) {
                                    // Row 0 and column 0 are excluded because the tests are
                                    // strict, and the upper bounds keep the write inside the
                                    // layer.
                                    if (row > 0 && column > 0 && row < tileFlags[layer].length && column < tileFlags[layer][row].length) {
                                        tileFlags[layer][row][column] |= 0x100000;
                                    }
                                }
                                if (bonusCodeSets[worldIndex] != null) {
                                    for (int k = 0; k < bonusCodeSets[worldIndex].length; ++k) {
                                        // Every match ORs the same bit, so duplicate list entries
                                        // change nothing.
                                        if (mapOverlays[index][y][x] == bonusCodeSets[worldIndex][k]) {
                                            tileFlags[layer][row][column] |= 0x40000;
                                        }
                                    }
                                }
                                if (cellCodeAlt[worldIndex] != null) {
                                    for (int k = 0; k < cellCodeAlt[worldIndex].length; ++k) {
                                        // The break stops at the first matching entry, so a cell
                                        // adds at most one itemTable row. itemTable has 32 rows in
                                        // total.
                                        if (mapOverlays[index][y][x] == cellCodeAlt[worldIndex][k]
                                                || mapOverlays[index][y][x] == cellCodeAlt[worldIndex][k] - 128) {
                                            GameScreen.itemTable[_flashTimer][0] = x;
                                            GameScreen.itemTable[_flashTimer][1] = y;
                                            GameScreen.itemTable[_flashTimer][2] = layer;
                                            GameScreen.itemTable[_flashTimer][3] = 0;
                                            GameScreen.itemTable[_flashTimer][4] = 0;
                                            GameScreen.itemTable[_flashTimer][5] = 0;
                                            _flashTimer++;
                                            tileFlags[layer][row][column] |= 0x80000;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            step = 2;
            // processItemTable runs only when some item was recorded, while buildTileGroups always
            // receives eventTable.
            if (cellCodeAlt[worldIndex] != null
                    && _flashTimer > 0) {
                processItemTable();
            }
            buildTileGroups(eventTable);
            // Remove overlays at event positions
            if (clearedCodes[worldIndex] != -1) {
                // Runs over every eventTable row, not only those filled by this load.
                for (index = 0; index < eventTable.length; ++index) {
                    for (int overlay = 0; overlay < mapOverlays.length; ++overlay) {
                        // Worlds 3 and 4 check the overlay cell one step down and right of the
                        // stored event x and y; other worlds check the stored cell. A match on the
                        // cleared code or its minus-128 form is zeroed in every overlay.
                        if (worldIndex == 3 || worldIndex == 4) {
                            if (mapOverlays[overlay] != null && eventTable[index][1] + 1 < mapOverlays[overlay].length
                                    && eventTable[index][0] + 1 < mapOverlays[overlay][eventTable[index][1] + 1].length && (mapOverlays[overlay][eventTable[index][1] + 1][eventTable[index][0] + 1]
                                            == clearedCodes[worldIndex]
                                            || mapOverlays[overlay][eventTable[index][1] + 1][eventTable[index][0] + 1]
                                            == clearedCodes[worldIndex] - 128)) {
                                mapOverlays[overlay][eventTable[index][1] + 1][eventTable[index][0] + 1] = 0;
                            }
                        } else if (mapOverlays[overlay] != null && eventTable[index][1] < mapOverlays[overlay].length
                                && eventTable[index][0] < mapOverlays[overlay][eventTable[index][1]].length && (mapOverlays[overlay][eventTable[index][1]][eventTable[index][0]] == clearedCodes[worldIndex]
                                        || mapOverlays[overlay][eventTable[index][1]][eventTable[index][0]] == clearedCodes[worldIndex] - 128)) {
                            mapOverlays[overlay][eventTable[index][1]][eventTable[index][0]] = 0;
                        }
                    }
                }
            }
            step = 3;
            // Collision/walkability pass
            for (y = 0; y < mapHeight; ++y) {
                for (x = 0; x < mapWidth; ++x) {
                    for (layer = 0; layer < (int) activeCursor; ++layer) {
                        boolean open = true;
                        for (index = 0; index < layerCount; ++index) {
                            if (cellFlags[index] == layer
                                    && tileFlags[layer] != null && x - layer >= 0
                                    && y - layer >= 0 && y - layer < mapOverlays[index].length
                                    && x - layer < mapOverlays[index][y - layer].length) {
                                // 0x400000 depends only on the code list, whether or not the tile
                                // later turns out solid.
                                if (GameBase.skipCodes[worldIndex] != null) {
                                    for (int k = 0; k < GameBase.skipCodes[worldIndex].length; ++k) {
                                        if (mapOverlays[index][y - layer][x - layer] == GameBase.skipCodes[worldIndex][k]) {
                                            tileFlags[layer][y][x] |= 0x400000;
                                            break;
                                        }
                                    }
                                }
                                boolean solid;
                                // A cell is solid when its code exceeds the world threshold,
                                // unless it appears in excludeCodes. Values are signed bytes, so
                                // minus-128 variants compare as negative.
                                if (solid = (mapOverlays[index][y - layer][x - layer] > GameBase.threshold[worldIndex])
                                ) {
                                    if (GameBase.excludeCodes[worldIndex] != null) {
                                        for (int k = 0; k < GameBase.excludeCodes[worldIndex].length; ++k) {
                                            if (mapOverlays[index][y - layer][x - layer] == GameBase.excludeCodes[worldIndex][k]) {
                                                solid = false;
                                            }
                                        }
                                    }
                                }
                                // The overlay cell one step down and right can also make the tile
                                // solid, with a code between 0 and limit. blockCodes on that
                                // neighbour then clears solid, whichever test set it.
                                if (x - layer + 1 >= 0 && y - layer + 1 >= 0
                                        && y - layer + 1 < mapOverlays[index].length
                                        && x - layer + 1 < mapOverlays[index][y - layer + 1].length) {
                                    if (mapOverlays[index][y - layer + 1][x - layer + 1] > 0
                                            && mapOverlays[index][y - layer + 1][x - layer + 1] < GameBase.limit[worldIndex]) {
                                        solid = true;
                                    }
                                    if (solid && GameBase.blockCodes[worldIndex] != null) {
                                        for (int k = 0; k < GameBase.blockCodes[worldIndex].length; ++k) {
                                            if (mapOverlays[index][y - layer + 1][x - layer + 1] == GameBase.blockCodes[worldIndex][k]) {
                                                solid = false;
                                            }
                                        }
                                    }
                                }
                                // neighbour blocked check
                                boolean blocked = false;
                                // blocked first takes the tile's own 0x100, 0x200, 0x400, 0x800,
                                // 0x1000 or 0x2000 bits. Only if none is set does it check the
                                // neighbours: 0x400 on the left, 0x800 on the right, 0x100 below
                                // and 0x200 above.
                                if (!solid && y > 0 && x > 0
                                        && !(blocked = ((tileFlags[layer][y][x] & 0x400) != 0x0
                                                || (tileFlags[layer][y][x] & 0x800) != 0x0 || (tileFlags[layer][y][x] & 0x100) != 0x0
                                                || (tileFlags[layer][y][x] & 0x200) != 0x0 || (tileFlags[layer][y][x] & 0x2000) != 0x0 || (tileFlags[layer][y][x] & 0x1000) != 0x0))
                                        && y + 1 < mapOverlays[index].length - layer
                                        && x + 1 < mapOverlays[index][y].length - layer) {
                                    blocked = ((tileFlags[layer][y][x - 1] & 0x400) != 0x0
                                            || (tileFlags[layer][y][x + 1] & 0x800) != 0x0
                                            || (tileFlags[layer][y + 1][x] & 0x100) != 0x0
                                            || (tileFlags[layer][y - 1][x] & 0x200) != 0x0);
                                }
                                // blocked is only assigned when solid is false, so every solid
                                // tile gets 0x800000 here.
                                if (solid && !blocked) {
                                    tileFlags[layer][y][x] |= 0x800000;
                                }
                                // The first overlay that closes the tile ends the search for this
                                // layer.
                                if (blocked || solid) {
                                    open = false;
                                    break;
                                }
                            }
                        }
                        if (open) {
                            // Replaces the whole bit field with 0x200000, dropping all earlier
                            // flags. This also happens when no overlay of this layer covers the
                            // tile.
                            tileFlags[layer][y][x] = 2097152;
                        }
                    }
                }
            }
            step = 4;
            // Build edge segments per direction
            boxGrid = new Rect[(int) activeCursor][8][][];
            for (index = 0; index < tileFlags.length; ++index) {
                final int[] counts = new int[8];
                // Each direction holds at most 20 segments per layer, shared by straight, corner
                // and side segments.
                final Rect[][][] segments = new Rect[8][20][2];
                for (int dir = 0; dir < segments.length; ++dir) {
                    for (int slot = 0; slot < segments[dir].length; ++slot) {
                        for (layer = 0; layer < segments[dir][slot].length; ++layer) {
                            segments[dir][slot][layer] = new Rect(
                                    0, 0);
                        }
                    }
                }
                // Direction numbers equal bit positions (0x1 is 0, 0x2 is 1, 0x4 is 2, 0x8 is 3,
                // 0x10 to 0x80 are 4 to 7). Every found run clears its bits with XOR so it is
                // emitted once.
                for (y = 0; y < tileFlags[index].length; ++y) {
                    for (x = 0; x < tileFlags[index][y].length; ++x) {
                        int hDir = -1;
                        int hOffset = 1;
                        // Shifts bind looser than subtraction, so x - 1 << 9 is (x-1)*512.
                        // Example: bit 0x1 on columns 3 to 5 of row 4 gives a direction-0 segment
                        // from (1024, 1536) to (2560, 1536).
                        if ((tileFlags[index][y][x] & 0x1) != 0x0) {
                            hDir = 0;
                        } else if ((tileFlags[index][y][x] & 0x2) != 0x0) {
                            hDir = 1;
                            hOffset = 0;
                        }
                        if (hDir != -1) {
                            tileFlags[index][y][x] ^= 1 << hDir;
                            segments[hDir][counts[hDir]][0]
                                    .x = x - 1 << 9;
                            segments[hDir][counts[hDir]][0]
                                    .y = y - hOffset << 9;
                            int hEnd;
                            for (hEnd = x + 1; hEnd < mapWidth && (tileFlags[index][y][hEnd] & 1 << hDir) != 0; ++hEnd) {
                                tileFlags[index][y][hEnd] ^= 1 << hDir;
                            }
                            segments[hDir][counts[hDir]][1]
                                    .x = hEnd - 1 << 9;
                            segments[hDir][counts[hDir]][1]
                                    .y = y - hOffset << 9;
                            ++counts[hDir];
                            // After this decrement the checks below read the cell to the left, and
                            // the loop's ++x brings the scan back to this x.
                            --x;
                        }
                        int vDir = -1;
                        int vOffset = 1;
                        // 0x8 takes precedence over 0x4; the run extends downward through tiles
                        // carrying the same bit.
                        if ((tileFlags[index][y][x] & 0x8) != 0x0) {
                            vDir = 3;
                            vOffset = 0;
                        } else if ((tileFlags[index][y][x] & 0x4) != 0x0) {
                            vDir = 2;
                        }
                        if (vDir != -1) {
                            tileFlags[index][y][x] ^= 1 << vDir;
                            segments[vDir][counts[vDir]][0]
                                    .x = x - vOffset << 9;
                            segments[vDir][counts[vDir]][0]
                                    .y = y - 1 << 9;
                            int vEnd;
                            for (vEnd = y + 1; vEnd < mapHeight && (tileFlags[index][vEnd][x] & 1 << vDir) != 0; ++vEnd) {
                                tileFlags[index][vEnd][x] ^= 1 << vDir;
                            }
                            segments[vDir][counts[vDir]][1]
                                    .x = x - vOffset << 9;
                            segments[vDir][counts[vDir]][1]
                                    .y = vEnd - 1 << 9;
                            ++counts[vDir];
                            --x;
                        }
                        int dDir = -1;
                        int dStep = -1;
                        int dOffset = 1;
                        // Diagonal runs step one row down and one column right (0x80, 0x20) or
                        // left (0x10, 0x40). They stop at the map border or at the first tile
                        // lacking the bit.
                        if ((tileFlags[index][y][x] & 0x80) != 0x0) {
                            dDir = 7;
                            dStep = 1;
                        } else if ((tileFlags[index][y][x] & 0x10) != 0x0) {
                            dDir = 4;
                            dOffset = 0;
                        } else if ((tileFlags[index][y][x] & 0x40) != 0x0) {
                            dDir = 6;
                            dOffset = 0;
                        } else if ((tileFlags[index][y][x] & 0x20) != 0x0) {
                            dDir = 5;
                            dStep = 1;
                        }
                        if (dDir != -1) {
                            tileFlags[index][y][x] ^= 1 << dDir;
                            segments[dDir][counts[dDir]][0]
                                    .x = x - dOffset << 9;
                            segments[dDir][counts[dDir]][0]
                                    .y = y - 1 << 9;
                            int dEndX = x + dStep;
                            int dEndY;
                            for (dEndY = y + 1; dEndX > 0 && dEndX < mapWidth && dEndY > 0 && dEndY < mapHeight
                                    && (tileFlags[index][dEndY][dEndX] & 1 << dDir) != 0; dEndX += dStep, ++dEndY) {
                                tileFlags[index][dEndY][dEndX] ^= 1 << dDir;
                            }
                            segments[dDir][counts[dDir]][1]
                                    .x = dEndX - dOffset << 9;
                            segments[dDir][counts[dDir]][1]
                                    .y = dEndY - 1 << 9;
                            ++counts[dDir];
                            --x;
                        }
                        int cornerDir = -1;
                        int cornerOffsetX = 1;
                        int cornerOffsetY = 1;
                        // 0x100 or 0x200 paired with 0x1000 or 0x2000 gives a vertical segment two
                        // tiles long. Only the 0x1000 or 0x2000 bit is cleared, so a tile with
                        // both gets a second segment on the revisit.
                        if ((tileFlags[index][y][x] & 0x200) != 0x0
                                && (tileFlags[index][y][x] & 0x2000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x2000;
                            cornerDir = 2;
                            cornerOffsetY = 0;
                        } else if ((tileFlags[index][y][x] & 0x200) != 0x0
                                && (tileFlags[index][y][x] & 0x1000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x1000;
                            cornerDir = 3;
                            cornerOffsetY = 0;
                            cornerOffsetX = 0;
                        } else if ((tileFlags[index][y][x] & 0x100) != 0x0
                                && (tileFlags[index][y][x] & 0x2000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x2000;
                            cornerDir = 3;
                            cornerOffsetX = 0;
                            cornerOffsetY = -1;
                        } else if ((tileFlags[index][y][x] & 0x100) != 0x0
                                && (tileFlags[index][y][x] & 0x1000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x1000;
                            cornerDir = 2;
                            cornerOffsetY = -1;
                        }
                        if (cornerDir != -1) {
                            segments[cornerDir][counts[cornerDir]][0]
                                    .x = x - cornerOffsetX << 9;
                            segments[cornerDir][counts[cornerDir]][0]
                                    .y = y - 1 + cornerOffsetY << 9;
                            segments[cornerDir][counts[cornerDir]][1]
                                    .x = x - cornerOffsetX << 9;
                            segments[cornerDir][counts[cornerDir]][1]
                                    .y = y + 1 + cornerOffsetY << 9;
                            ++counts[cornerDir];
                            --x;
                        }
                        int sideDir = -1;
                        int sideOffsetY = 1;
                        int sideOffsetX = 1;
                        // 0x400 or 0x800 paired with 0x1000 or 0x2000 gives a horizontal segment
                        // two tiles long, filed under direction 0 or 1.
                        if ((tileFlags[index][y][x] & 0x400) != 0x0
                                && (tileFlags[index][y][x] & 0x2000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x2000;
                            sideDir = 1;
                            sideOffsetY = 0;
                            sideOffsetX = 0;
                        } else if ((tileFlags[index][y][x] & 0x400) != 0x0
                                && (tileFlags[index][y][x] & 0x1000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x1000;
                            sideDir = 0;
                            sideOffsetX = 0;
                        } else if ((tileFlags[index][y][x] & 0x800) != 0x0
                                && (tileFlags[index][y][x] & 0x2000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x2000;
                            sideDir = 0;
                            sideOffsetX = -1;
                        } else if ((tileFlags[index][y][x] & 0x800) != 0x0
                                && (tileFlags[index][y][x] & 0x1000) != 0x0) {
                            tileFlags[index][y][x] ^= 0x1000;
                            sideDir = 1;
                            sideOffsetY = 0;
                            sideOffsetX = -1;
                        }
                        if (sideDir != -1) {
                            segments[sideDir][counts[sideDir]][0]
                                    .x = x - 1 + sideOffsetX << 9;
                            segments[sideDir][counts[sideDir]][0]
                                    .y = y - sideOffsetY << 9;
                            segments[sideDir][counts[sideDir]][1]
                                    .x = x + 1 + sideOffsetX << 9;
                            segments[sideDir][counts[sideDir]][1]
                                    .y = y - sideOffsetY << 9;
                            ++counts[sideDir];
                            --x;
                        }
                    }
                }
                for (int dir = 0; dir < 8; ++dir) {
                    if (counts[dir] > 0) {
                        boxGrid[index][dir] = new Rect[counts[dir]][];
                        // Copies only the filled slots; the Rect pairs themselves are shared with
                        // segments.
                        System.arraycopy(segments[dir], 0, boxGrid[index][dir], 0, counts[dir]);
                    }
                }
            }
            step = 5;
            // Iso-space bounds of all non-empty overlay cells
            bounds[0] = 0x7FFFFFFF;
            bounds[2] = 0;
            bounds[3] = 0x7FFFFFFF;
            bounds[1] = 0;
            for (int overlay = 0; overlay < layerCount; ++overlay) {
                if (mapOverlays[overlay] != null) {
                    for (y = 0; y < mapOverlays[overlay].length; ++y) {
                        for (x = 0; x < mapOverlays[overlay][y].length; ++x) {
                            if (mapOverlays[overlay][y][x] != 0) {
                                final int diff = x - y << 9;
                                final int sum;
                                if ((sum = x + y << 9) < bounds[0]) {
                                    bounds[0] = sum;
                                }
                                if (sum > bounds[2]) {
                                    bounds[2] = sum;
                                }
                                if (diff < bounds[3]) {
                                    bounds[3] = diff;
                                }
                                if (diff > bounds[1]) {
                                    bounds[1] = diff;
                                }
                                cellX = anchorX - (y - x << 9);
                                cellY = anchorY + (y + x << 9);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Prints the phase and loop indices; fields already written stay as they are.
            System.out.println("Bugazo; moment= " + step + "; x=" + x + "; y=" + y + ";l=" + layer + ";i=" + index);
        }
        // Runs after both success and failure, and any error from close is ignored.
        try {
            dataInputStream.close();
        } catch (Exception closeException) {
        }
        System.out.println("finished!!!");
    }

}
