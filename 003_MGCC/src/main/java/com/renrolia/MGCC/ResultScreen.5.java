/*
 * Loads one stage's tile map from a bundled data file, then derives per-cell collision flags, wall
 * segments and a screen bounding box from it, all held in static fields. loadStage reads
 * run-length-encoded tile layers into m_ResData and matches each tile code against per-world
 * tables, indexed by m_iCurrentWorld, to set bit flags in m_aiLayers. It records animated and
 * moving-object cells, marks wall and fall cells, and merges runs of wall flags into Point pairs
 * in m_aStaticCollision. The phases must run in this order because later ones read, and partly
 * consume, flags written by earlier ones. m_iCurrentWorld, m_iCurrentLevel, the tile tables,
 * m_aLayerLevel, m_aSpecialCells and eventBounds must be set before the call.
 */
package com.renrolia.MGCC;

import java.io.DataInputStream;

public final class ResultScreen extends CourseData {
	/**
	 * World index; it picks the data file and the entry read from every per-world tile table.
	 */
	static int m_iCurrentWorld;
	static int m_iCurrentLevel;
	private static short[][] m_aAnims;
	private static int m_iNumMovingObjects;
	/**
	 * Rows of six ints per moving-object cell: raw tile x, raw tile y and level, with the last
	 * three zeroed when recorded.
	 */
	private static int[][] m_aMovingObjects;
	public static int m_iResultValue;
	/**
	 * Added to the scroll reset values computed at the end of loadStage.
	 */
	static int mapOffsetX;
	static int mapOffsetY;
	/**
	 * Four entries filled by loadStage over all non-empty tiles: [0] and [2] are the smallest and
	 * largest (x+y)*512, [3] and [1] the smallest and largest (x-y)*512.
	 */
	private static int[] eventBounds;
	public static int eventResultWriteX;
	private static int scrollResetX;
	private static int scrollResetY;
	private static boolean m_bAnimationAvailable;
	/**
	 * Each per-world table holds one tile code per world, indexed by m_iCurrentWorld; a tile equal
	 * to that code sets the matching flag bits.
	 */
	private static byte[] m_aSlopeEastTiles;
	private static byte[] m_aSlopeWestTiles;
	private static byte[] m_aSlopeNorthTiles;
	private static byte[] m_aSlopeSouthTiles;
	private static byte[] m_aRightEdgeTiles;
	private static byte[] m_aLeftEdgeTiles;
	private static byte[] m_aTopEdgeTiles;
	private static byte[] m_aBottomEdgeTiles;
	private static byte[] m_aNorthWallTiles;
	private static byte[] m_aSouthWallTiles;
	private static byte[] m_aWestWallTiles;
	private static byte[] m_aEastWallTiles;
	private static byte[] m_aNorthEastCornerTiles;
	private static byte[] m_aSouthWestCornerTiles;
	private static byte[] m_aNorthWestCornerTiles;
	private static byte[] m_aSouthEastCornerTiles;
	private static byte[] m_aRisingDiagonalTiles;
	private static byte[] m_aRisingDiagonalAltTiles;
	private static byte[] m_aFallingDiagonalAltTiles;
	private static byte[] m_aFallingDiagonalTiles;
	private static byte[] m_aFlag14Tiles;
	private static byte[] m_aFlag15Tiles;
	private static byte[] m_aFlag16Tiles;
	private static byte[] m_aFlag17Tiles;
	/**
	 * A value of -1 means the world has no base tile to clear under animated cells.
	 */
	private static byte[] m_aAnimationBaseTiles;
	private static byte[] m_aAnimatedTiles;
	private static byte[] m_aFlag20Tiles;
	/**
	 * Lists of tile codes per world; a null entry skips that check for the world.
	 */
	private static byte[][] m_aFlag18Tiles;
	private static byte[][] m_aMovingObjectTiles;
	/**
	 * Level of each tile layer as read from the file; it needs room for m_bNumResData entries.
	 */
	private static byte[] m_aLayerLevel;
	/**
	 * Bit flags per [level][row][col]; a layer on level L is shifted L cells down and right into
	 * this grid.
	 */
	private static int[][][] m_aiLayers;
	/**
	 * Raw tile codes per [layer][row][col], as decoded from the file.
	 */
	private static int[][][] m_ResData;
	/**
	 * One row per animated cell: raw x, raw y, shifted col, shifted row, level, and 0 or 1 for the
	 * exact or minus-128 tile code.
	 */
	private static short[][] m_aSpecialCells;
	/**
	 * Per [level][segment type] an array of start and end Point pairs in cell units times 512;
	 * types without segments stay null.
	 */
	private static Point[][][][] m_aStaticCollision;
	private static byte m_bMapWidth;
	private static byte m_bMapHeight;
	private static byte m_bNumResData;
	/**
	 * One more than the level byte in the file, so a stored 0 gives one level.
	 */
	public static byte m_bNumLevels;
	private static int m_iNumAnimations;

	/**
	 * moment counts the five phases so the catch block can report where loading stopped; an
	 * exception ends the load there and the method still returns normally.
	 */
	private static void loadStage() {
		int x = 0;
		int y = 0;
		int level = 0;
		int i = 0;
		int column = 0;
		int moment = 0;
		// Room for at most 16 layers; the layer count byte from the file indexes into it.
		m_ResData = new int[16][][];
		String szFile = "/stg" + m_iCurrentWorld + "_" + m_iCurrentLevel + ".dat";
		DataInputStream ds = new DataInputStream(MGCC.ms_vMain.getClass()
				.getResourceAsStream(szFile));
		try {
			m_bMapWidth = ds.readByte();
			m_bMapHeight = ds.readByte();
			m_bNumResData = ds.readByte();
			m_bNumLevels = (byte) (ds.readByte() + 1);
			// Read every tile layer; negative codes down to -64 are run lengths
			// followed by the repeated tile.
			for (i = 0; i < m_bNumResData; i++) {
				m_aLayerLevel[i] = ds.readByte();
				ds.skipBytes(1);
				byte bRows = ds.readByte();
				byte bCols = ds.readByte();
				m_ResData[i] = new int[bRows][bCols];
				for (int row = 0; row < bRows; row++) {
					while (column < bCols) {
						byte code;
						// Codes -1 to -64 start a run, so the bytes -3, 7 write 7 into three
						// consecutive columns; any other byte, including -65 to -128, is stored as
						// the tile itself.
						if ((code = ds.readByte()) < 0 && code > -65) {
							byte count = ds.readByte();
							for (int k = 0; k < -code; k++) {
								m_ResData[i][row][column] = count;
								column++;
							}
							continue;
						}
						m_ResData[i][row][column] = code;
						column++;
					}
					// column is shared by the run loop, so it is reset only once a whole row is
					// filled.
					column = 0;
				}
			}
			moment = 1;
			// Turn the tile codes of each layer into collision flags per map cell.
			m_aiLayers = new int[m_bNumLevels][m_bMapHeight][m_bMapWidth];
			m_aMovingObjects = new int[32][6];
			for (level = 0; level < m_bNumLevels; level++) {
				for (i = 0; i < m_bNumResData; i++) {
					if (m_aLayerLevel[i] == level && m_ResData[i] != null) {
						for (y = 0; y < m_ResData[i].length; y++) {
							// A tile on level L lands at map cell (x+L, y+L); prevRow and prevCol
							// name the cell diagonally up and left of it.
							int row = y + level;
							int prevRow = y + level - 1;
							for (x = 0; x < m_ResData[i][y].length; x++) {
								int col = x + level;
								int prevCol = x + level - 1;
								if (m_ResData[i][y][x] == m_aWestWallTiles[m_iCurrentWorld]) {
									// Wall bits: 1 south, 2 north, 4 west, 8 east; a west wall
									// marks the cell to its right and a south wall the cell below.
									m_aiLayers[level][row][col + 1] |= 4;
								}
								if (m_ResData[i][y][x] == m_aEastWallTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 8;
								}
								if (m_ResData[i][y][x] == m_aSouthWallTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row + 1][col] |= 1;
								}
								if (m_ResData[i][y][x] == m_aNorthWallTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 2;
								}
								if (m_ResData[i][y][x] == m_aSouthWestCornerTiles[m_iCurrentWorld]) {
									// Corner codes combine two wall bits: 5 is 1|4, 6 is 2|4, 0xa
									// is 2|8 and 9 is 1|8.
									m_aiLayers[level][row][col] |= 5;
								}
								if (m_ResData[i][y][x] == m_aNorthWestCornerTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 6;
								}
								if (m_ResData[i][y][x] == m_aNorthEastCornerTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0xa;
								}
								if (m_ResData[i][y][x] == m_aSouthEastCornerTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 9;
								}
								if (m_ResData[i][y][x] == m_aRisingDiagonalTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x80;
								}
								if (m_ResData[i][y][x] == m_aRisingDiagonalAltTiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x20;
								}

								// Slope tiles.
								if (m_ResData[i][y][x] == m_aSlopeNorthTiles[m_iCurrentWorld]) {
									// Slope flags land on a cell above and to the left of the
									// tile's own cell; the prevRow and prevCol guards keep the
									// lowered indexes at zero or above.
									m_aiLayers[level][prevRow][prevCol] |= 0x100;
								} else if (m_ResData[i][y][x] == m_aSlopeEastTiles[m_iCurrentWorld] && prevRow > 0) {
									m_aiLayers[level][prevRow - 1][prevCol] |= 0x200;
								} else if (m_ResData[i][y][x] == m_aSlopeWestTiles[m_iCurrentWorld] && prevCol > 0
										&& prevRow > 0) {
									m_aiLayers[level][prevRow - 1][prevCol - 1] |= 0x400;
								} else if (m_ResData[i][y][x] == m_aSlopeSouthTiles[m_iCurrentWorld] && prevRow > 0) {
									m_aiLayers[level][prevRow - 1][prevCol] |= 0x800;
								}

								// Diagonal tiles become slope edges when they join a slope.
								if (m_ResData[i][y][x] == m_aFallingDiagonalTiles[m_iCurrentWorld]) {
									// These tests only see slope flags already written, by earlier
									// layers of this level or earlier cells of this scan; with no
									// match the tile stays a plain diagonal wall, 0x10 here or
									// 0x40 for the alt form.
									if ((m_aiLayers[level][prevRow][prevCol + 1] & 0x200) != 0) {
										m_aiLayers[level][prevRow][prevCol + 1] |= 0x2000;
										m_aiLayers[level][prevRow + 1][prevCol + 1] |= 0x2000;
									} else if ((m_aiLayers[level][prevRow + 1][prevCol] & 0x400) != 0) {
										m_aiLayers[level][prevRow + 1][prevCol] |= 0x1000;
										m_aiLayers[level][prevRow + 1][prevCol + 1] |= 0x1000;
									} else {
										m_aiLayers[level][row][col] |= 0x10;
									}
								}
								if (m_ResData[i][y][x] == m_aFallingDiagonalAltTiles[m_iCurrentWorld]) {
									if ((m_aiLayers[level][prevRow][prevCol] & 0x200) != 0) {
										m_aiLayers[level][prevRow][prevCol] |= 0x1000;
										m_aiLayers[level][prevRow + 1][prevCol] |= 0x1000;
									} else if ((m_aiLayers[level][prevRow][prevCol] & 0x400) != 0) {
										m_aiLayers[level][prevRow][prevCol] |= 0x2000;
										m_aiLayers[level][prevRow][prevCol + 1] |= 0x2000;
									} else {
										m_aiLayers[level][row][col] |= 0x40;
									}
								}

								// Slope edge tiles.
								if (m_ResData[i][y][x] == m_aRightEdgeTiles[m_iCurrentWorld]) {
									// Edge tiles mark two cells with 0x1000 or 0x2000; phase four
									// pairs these with slope flags to build slope edge segments.
									if (prevRow > 0) {
										m_aiLayers[level][prevRow][prevCol + 1] |= 0x1000;
										m_aiLayers[level][prevRow - 1][prevCol + 1] |= 0x1000;
									}
								} else if (m_ResData[i][y][x] == m_aTopEdgeTiles[m_iCurrentWorld]) {
									if (prevRow > 0) {
										m_aiLayers[level][prevRow - 1][prevCol] |= 0x1000;
										m_aiLayers[level][prevRow - 1][prevCol + 1] |= 0x1000;
									}
								} else if (m_ResData[i][y][x] == m_aLeftEdgeTiles[m_iCurrentWorld]) {
									if (prevRow > 0) {
										m_aiLayers[level][prevRow][prevCol] |= 0x2000;
										m_aiLayers[level][prevRow - 1][prevCol] |= 0x2000;
									}
								} else if (m_ResData[i][y][x] == m_aBottomEdgeTiles[m_iCurrentWorld]) {
									m_aiLayers[level][prevRow][prevCol] |= 0x2000;
									m_aiLayers[level][prevRow][prevCol + 1] |= 0x2000;
								}

								// Bits 14 to 17, the animated cell and bit 20 are one else-if
								// chain, so a tile matching several codes takes only the first
								// branch.
								if (m_ResData[i][y][x] == m_aFlag14Tiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x4000;
								} else if (m_ResData[i][y][x] == m_aFlag15Tiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x8000;
								} else if (m_ResData[i][y][x] == m_aFlag16Tiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x10000;
								} else if (m_ResData[i][y][x] == m_aFlag17Tiles[m_iCurrentWorld]) {
									m_aiLayers[level][row][col] |= 0x20000;
								} else if (m_ResData[i][y][x] == m_aAnimatedTiles[m_iCurrentWorld]
										|| m_ResData[i][y][x] == m_aAnimatedTiles[m_iCurrentWorld] - 128) {
									// Remember where the animated cell is; the last value tells the two tile variants apart.
									m_aSpecialCells[m_iNumAnimations][0] = (short) x;
									m_aSpecialCells[m_iNumAnimations][1] = (short) y;
									m_aSpecialCells[m_iNumAnimations][2] = (short) col;
									m_aSpecialCells[m_iNumAnimations][3] = (short) row;
									m_aSpecialCells[m_iNumAnimations][4] = (short) level;
									m_aSpecialCells[m_iNumAnimations][5] = (short) (m_ResData[i][y][x] == m_aAnimatedTiles[m_iCurrentWorld] ? 0
											: 1);
									m_bAnimationAvailable = true;
									m_iNumAnimations++;
								} else if (m_ResData[i][y][x] == m_aFlag20Tiles[m_iCurrentWorld] && row > 0 && col > 0
										&& row < m_aiLayers[level].length && col < m_aiLayers[level][row].length) {
									m_aiLayers[level][row][col] |= 0x100000;
								}

								// Bit 18 is set if the tile matches any code in the world's list.
								if (m_aFlag18Tiles[m_iCurrentWorld] != null) {
									for (int k = 0; k < m_aFlag18Tiles[m_iCurrentWorld].length; k++) {
										if (m_ResData[i][y][x] == m_aFlag18Tiles[m_iCurrentWorld][k]) {
											m_aiLayers[level][row][col] |= 0x40000;
										}
									}
								}

								if (m_aMovingObjectTiles[m_iCurrentWorld] != null) {
									for (int k = 0; k < m_aMovingObjectTiles[m_iCurrentWorld].length; k++) {
										// A tile equal to an entry or that entry minus 128 is
										// recorded once, because of the break, and its cell gets
										// bit 19; the table has room for 32 objects.
										if (m_ResData[i][y][x] == m_aMovingObjectTiles[m_iCurrentWorld][k]
												|| m_ResData[i][y][x] == m_aMovingObjectTiles[m_iCurrentWorld][k] - 128) {
											m_aMovingObjects[m_iNumMovingObjects][0] = x;
											m_aMovingObjects[m_iNumMovingObjects][1] = y;
											m_aMovingObjects[m_iNumMovingObjects][2] = level;
											m_aMovingObjects[m_iNumMovingObjects][3] = 0;
											m_aMovingObjects[m_iNumMovingObjects][4] = 0;
											m_aMovingObjects[m_iNumMovingObjects][5] = 0;
											m_iNumMovingObjects++;
											m_aiLayers[level][row][col] |= 0x80000;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			moment = 2;

			// This method never resets m_iNumMovingObjects or m_iNumAnimations; both keep counting
			// from their value on entry.
			if (m_aMovingObjectTiles[m_iCurrentWorld] != null && m_iNumMovingObjects > 0)
				rebuildMovingObjects();
			buildPieces(m_aSpecialCells);

			// Clear the base tiles lying under the animated cells.
			if (m_aAnimationBaseTiles[m_iCurrentWorld] != -1) {
				for (i = 0; i < m_iNumAnimations; i++) {
					for (int k = 0; k < m_ResData.length; k++) {
						if (m_iCurrentWorld == 3 || m_iCurrentWorld == 4) {
							if (m_ResData[k] != null
									&& m_aSpecialCells[i][1] + 1 < m_ResData[k].length
									&& m_aSpecialCells[i][0] + 1 < m_ResData[k][m_aSpecialCells[i][1] + 1].length
									&& (m_ResData[k][m_aSpecialCells[i][1] + 1][m_aSpecialCells[i][0] + 1] == m_aAnimationBaseTiles[m_iCurrentWorld] || m_ResData[k][m_aSpecialCells[i][1] + 1][m_aSpecialCells[i][0] + 1] == m_aAnimationBaseTiles[m_iCurrentWorld] - 128)) {
								m_ResData[k][m_aSpecialCells[i][1] + 1][m_aSpecialCells[i][0] + 1] = 0;
							}
						} else if (m_ResData[k] != null
								&& m_aSpecialCells[i][1] < m_ResData[k].length
								&& m_aSpecialCells[i][0] < m_ResData[k][m_aSpecialCells[i][1]].length
								&& (m_ResData[k][m_aSpecialCells[i][1]][m_aSpecialCells[i][0]] == m_aAnimationBaseTiles[m_iCurrentWorld] || m_ResData[k][m_aSpecialCells[i][1]][m_aSpecialCells[i][0]] == m_aAnimationBaseTiles[m_iCurrentWorld] - 128)) {
							m_ResData[k][m_aSpecialCells[i][1]][m_aSpecialCells[i][0]] = 0;
						}
					}
				}
			}

			moment = 3;
			// Mark wall surfaces and the cells where nothing holds the player up.
			for (y = 0; y < m_bMapHeight; y++) {
				for (x = 0; x < m_bMapWidth; x++) {
					for (level = 0; level < m_bNumLevels; level++) {
						boolean bShouldFall = true;
						for (i = 0; i < m_bNumResData; i++) {
							if (m_aLayerLevel[i] == level && m_aiLayers[level] != null && x - level >= 0
									&& y - level >= 0 && y - level < m_ResData[i].length
									&& x - level < m_ResData[i][y - level].length) {
								// Bit 22 marks cells whose tile is in the world's marked list.
								if (CourseData.m_aMarkedTiles[m_iCurrentWorld] != null) {
									for (int k = 0; k < CourseData.m_aMarkedTiles[m_iCurrentWorld].length; k++) {
										if (m_ResData[i][y - level][x - level] == CourseData.m_aMarkedTiles[m_iCurrentWorld][k]) {
											m_aiLayers[level][y][x] |= 0x400000;
											break;
										}
									}
								}
								// A tile above the world's wall limit counts as a wall unless it
								// is in the exception list.
								boolean bWall = m_ResData[i][y - level][x - level] > CourseData.m_aWallTileLimit[m_iCurrentWorld];
								if (bWall && CourseData.m_aWallTileExceptions[m_iCurrentWorld] != null) {
									for (int k = 0; k < CourseData.m_aWallTileExceptions[m_iCurrentWorld].length; k++) {
										if (m_ResData[i][y - level][x - level] == CourseData.m_aWallTileExceptions[m_iCurrentWorld][k]) {
											bWall = false;
										}
									}
								}
								// The tile one step down and right also makes the cell a wall if
								// its code lies strictly between 0 and the lower limit; a lower
								// exception there clears bWall even when the cell's own tile set
								// it.
								if (x - level + 1 >= 0 && y - level + 1 >= 0
										&& y - level + 1 < m_ResData[i].length
										&& x - level + 1 < m_ResData[i][y - level + 1].length) {
									if (m_ResData[i][y - level + 1][x - level + 1] > 0
											&& m_ResData[i][y - level + 1][x - level + 1] < CourseData.m_aLowerTileLimit[m_iCurrentWorld]) {
										bWall = true;
									}
									if (bWall && CourseData.m_aLowerTileExceptions[m_iCurrentWorld] != null) {
										for (int k = 0; k < CourseData.m_aLowerTileExceptions[m_iCurrentWorld].length; k++) {
											if (m_ResData[i][y - level + 1][x - level + 1] == CourseData.m_aLowerTileExceptions[m_iCurrentWorld][k]) {
												bWall = false;
											}
										}
									}
								}
								// A cell on or next to a slope is not a fall cell either.
								boolean bNearSlope = false;
								// bNearSlope is computed only when bWall is false, so every wall
								// cell gets the 0x800000 mark below.
								if (!bWall && y > 0 && x > 0) {
									bNearSlope = (m_aiLayers[level][y][x] & 0x400) != 0
											|| (m_aiLayers[level][y][x] & 0x800) != 0
											|| (m_aiLayers[level][y][x] & 0x100) != 0
											|| (m_aiLayers[level][y][x] & 0x200) != 0
											|| (m_aiLayers[level][y][x] & 0x2000) != 0
											|| (m_aiLayers[level][y][x] & 0x1000) != 0;
									if (!bNearSlope && y + 1 < m_ResData[i].length - level
											&& x + 1 < m_ResData[i][y].length - level) {
										// Neighbour checks: 0x400 on the left cell, 0x800 on the
										// right, 0x100 below and 0x200 above.
										bNearSlope = (m_aiLayers[level][y][x - 1] & 0x400) != 0
												|| (m_aiLayers[level][y][x + 1] & 0x800) != 0
												|| (m_aiLayers[level][y + 1][x] & 0x100) != 0
												|| (m_aiLayers[level][y - 1][x] & 0x200) != 0;
									}
								}
								if (bWall && !bNearSlope) {
									m_aiLayers[level][y][x] |= 0x800000;
								}
								// The first layer giving a wall or slope ends the search for this
								// cell and level.
								if (bNearSlope || bWall) {
									bShouldFall = false;
									break;
								}
							}
						}
						// A cell with no wall or slope in any layer, including one that no layer
						// covers, is overwritten with exactly 0x200000, dropping every flag set
						// earlier, so it yields no segments in phase four.
						if (bShouldFall)
							m_aiLayers[level][y][x] = 0x200000;
					}
				}
			}
			moment = 4;

			// Merge the wall flags of each level into collision segments, grouped by
			// segment type.
			m_aStaticCollision = new Point[m_bNumLevels][8][][];
			for (i = 0; i < m_aiLayers.length; i++) {
				int[] arrNumWallSegments = new int[8];
				// Scratch room for 20 segments per type, filled with Points so endpoint fields can
				// be set in place; level is reused here as a loop index.
				Point arrPoints[][][] = new Point[8][20][2];
				for (int k = 0; k < arrPoints.length; k++) {
					for (int k2 = 0; k2 < arrPoints[k].length; k2++) {
						for (level = 0; level < arrPoints[k][k2].length; level++)
							arrPoints[k][k2][level] = new Point(0, 0);
					}
				}

				for (y = 0; y < m_aiLayers[i].length; y++) {
					for (x = 0; x < m_aiLayers[i][y].length; x++) {
						// Horizontal walls.
						int hid = -1;
						int tempAddY = 1;
						if ((m_aiLayers[i][y][x] & 1) != 0) {
							hid = 0;
						} else if ((m_aiLayers[i][y][x] & 2) != 0) {
							hid = 1;
							tempAddY = 0;
						}
						if (hid != -1) {
							// remove this segment flag so we don't do it again
							m_aiLayers[i][y][x] ^= 1 << hid;
							// Example: bit 1 set at x=3..5 on y=2 gives start (1024, 512); the run
							// loop clears x=4 and 5, stops at endX=6, and the end is (2560, 512).
							arrPoints[hid][arrNumWallSegments[hid]][0].x = (x - 1) << 9;
							arrPoints[hid][arrNumWallSegments[hid]][0].y = (y - tempAddY) << 9;
							int endX;
							for (endX = x + 1; endX < m_bMapWidth && (m_aiLayers[i][y][endX] & (1 << hid)) != 0; endX++) {
								m_aiLayers[i][y][endX] ^= 1 << hid;
							}
							arrPoints[hid][arrNumWallSegments[hid]][1].x = (endX - 1) << 9;
							arrPoints[hid][arrNumWallSegments[hid]][1].y = (y - tempAddY) << 9;
							arrNumWallSegments[hid]++;
							// x-- brings the same cell back so its other flags are handled; each
							// pass clears one bit, so the revisits stop once no branch matches.
							x--;
							continue;
						}

						// Vertical walls.
						int vid = -1;
						int tempAddX = 1;
						// Bit 8 is tested before bit 4 and uses the cell's own column rather than
						// the one to its left.
						if ((m_aiLayers[i][y][x] & 8) != 0) {
							vid = 3;
							tempAddX = 0;
						} else if ((m_aiLayers[i][y][x] & 4) != 0) {
							vid = 2;
						}
						if (vid != -1) {
							m_aiLayers[i][y][x] ^= 1 << vid;
							arrPoints[vid][arrNumWallSegments[vid]][0].x = (x - tempAddX) << 9;
							arrPoints[vid][arrNumWallSegments[vid]][0].y = (y - 1) << 9;
							int endY;
							for (endY = y + 1; endY < m_bMapHeight && (m_aiLayers[i][endY][x] & (1 << vid)) != 0; endY++) {
								m_aiLayers[i][endY][x] ^= 1 << vid;
							}
							arrPoints[vid][arrNumWallSegments[vid]][1].x = (x - tempAddX) << 9;
							arrPoints[vid][arrNumWallSegments[vid]][1].y = (endY - 1) << 9;
							arrNumWallSegments[vid]++;
							x--;
							continue;
						}

						// Diagonal walls.
						int did = -1;
						int stepX = -1;
						int diagAddX = 1;
						if ((m_aiLayers[i][y][x] & 0x80) != 0) {
							did = 7;
							stepX = 1;
						} else if ((m_aiLayers[i][y][x] & 0x10) != 0) {
							did = 4;
							diagAddX = 0;
						} else if ((m_aiLayers[i][y][x] & 0x40) != 0) {
							did = 6;
							diagAddX = 0;
						} else if ((m_aiLayers[i][y][x] & 0x20) != 0) {
							did = 5;
							stepX = 1;
						}
						if (did != -1) {
							m_aiLayers[i][y][x] ^= 1 << did;
							arrPoints[did][arrNumWallSegments[did]][0].x = (x - diagAddX) << 9;
							arrPoints[did][arrNumWallSegments[did]][0].y = (y - 1) << 9;
							int endX = x + stepX;
							int endY = y + 1;
							// Types 5 and 7 step right and types 4 and 6 step left, one row down
							// per step; the run stops before column 0 or row 0 and at the grid
							// edge.
							for (; endX > 0 && endX < m_bMapWidth && endY > 0 && endY < m_bMapHeight
									&& (m_aiLayers[i][endY][endX] & (1 << did)) != 0; endX += stepX, endY++) {
								m_aiLayers[i][endY][endX] ^= 1 << did;
							}
							arrPoints[did][arrNumWallSegments[did]][1].x = (endX - diagAddX) << 9;
							arrPoints[did][arrNumWallSegments[did]][1].y = (endY - 1) << 9;
							arrNumWallSegments[did]++;
							x--;
							continue;
						}

						// Vertical slope edges.
						int sid = -1;
						int slopeAddX = 1;
						int slopeAddY = 1;
						// Only the edge bit is cleared, so the slope bit stays and can pair with
						// the other edge bit when the cell is revisited.
						if ((m_aiLayers[i][y][x] & 0x200) != 0 && (m_aiLayers[i][y][x] & 0x2000) != 0) {
							m_aiLayers[i][y][x] ^= 0x2000;
							sid = 2;
							slopeAddY = 0;
						} else if ((m_aiLayers[i][y][x] & 0x200) != 0 && (m_aiLayers[i][y][x] & 0x1000) != 0) {
							m_aiLayers[i][y][x] ^= 0x1000;
							sid = 3;
							slopeAddY = 0;
							slopeAddX = 0;
						} else if ((m_aiLayers[i][y][x] & 0x100) != 0 && (m_aiLayers[i][y][x] & 0x2000) != 0) {
							m_aiLayers[i][y][x] ^= 0x2000;
							sid = 3;
							slopeAddX = 0;
							slopeAddY = -1;
						} else if ((m_aiLayers[i][y][x] & 0x100) != 0 && (m_aiLayers[i][y][x] & 0x1000) != 0) {
							m_aiLayers[i][y][x] ^= 0x1000;
							sid = 2;
							slopeAddY = -1;
						}
						if (sid != -1) {
							// Slope edges have fixed length: 0x200 with 0x2000 at x=4, y=3 gives
							// type 2 from (1536, 1024) to (1536, 2048).
							arrPoints[sid][arrNumWallSegments[sid]][0].x = (x - slopeAddX) << 9;
							arrPoints[sid][arrNumWallSegments[sid]][0].y = (y - 1 + slopeAddY) << 9;
							arrPoints[sid][arrNumWallSegments[sid]][1].x = (x - slopeAddX) << 9;
							arrPoints[sid][arrNumWallSegments[sid]][1].y = (y + 1 + slopeAddY) << 9;
							arrNumWallSegments[sid]++;
							x--;
							continue;
						}

						// Horizontal slope edges.
						int tid = -1;
						int edgeSubY = 1;
						int edgeAddX = 1;
						if ((m_aiLayers[i][y][x] & 0x400) != 0 && (m_aiLayers[i][y][x] & 0x2000) != 0) {
							m_aiLayers[i][y][x] ^= 0x2000;
							tid = 1;
							edgeAddX = 0;
							edgeSubY = 0;
						} else if ((m_aiLayers[i][y][x] & 0x400) != 0 && (m_aiLayers[i][y][x] & 0x1000) != 0) {
							m_aiLayers[i][y][x] ^= 0x1000;
							edgeAddX = 0;
							tid = 0;
						} else if ((m_aiLayers[i][y][x] & 0x800) != 0 && (m_aiLayers[i][y][x] & 0x2000) != 0) {
							m_aiLayers[i][y][x] ^= 0x2000;
							tid = 0;
							edgeAddX = -1;
						} else if ((m_aiLayers[i][y][x] & 0x800) != 0 && (m_aiLayers[i][y][x] & 0x1000) != 0) {
							m_aiLayers[i][y][x] ^= 0x1000;
							tid = 1;
							edgeSubY = 0;
							edgeAddX = -1;
						}
						if (tid != -1) {
							// Horizontal slope edges span two cells in x, 1024 units, at one y.
							arrPoints[tid][arrNumWallSegments[tid]][0].x = (x - 1 + edgeAddX) << 9;
							arrPoints[tid][arrNumWallSegments[tid]][0].y = (y - edgeSubY) << 9;
							arrPoints[tid][arrNumWallSegments[tid]][1].x = (x + 1 + edgeAddX) << 9;
							arrPoints[tid][arrNumWallSegments[tid]][1].y = (y - edgeSubY) << 9;
							arrNumWallSegments[tid]++;
							// This is the last check, so no continue is needed, but x-- still
							// brings the cell back for any edge bit left.
							x--;
						}
					}
				}
				// Only types with segments get an array; System.arraycopy copies the references,
				// so the scratch Point objects are shared, not duplicated.
				for (int k = 0; k < 8; k++) {
					if (arrNumWallSegments[k] > 0) {
						m_aStaticCollision[i][k] = new Point[arrNumWallSegments[k]][];
						System.arraycopy(arrPoints[k], 0, m_aStaticCollision[i][k], 0,
								arrNumWallSegments[k]);
					}
				}
			}
			moment = 5;
			// Bounding box of all non-empty tiles in screen coordinates.
			eventBounds[0] = Integer.MAX_VALUE;
			eventBounds[2] = 0;
			eventBounds[3] = Integer.MAX_VALUE;
			eventBounds[1] = 0;
			for (int k = 0; k < m_bNumResData; k++) {
				if (m_ResData[k] != null) {
					for (y = 0; y < m_ResData[k].length; y++) {
						for (x = 0; x < m_ResData[k][y].length; x++) {
							if (m_ResData[k][y][x] != 0) {
								// Raw layer coordinates are used, not shifted by level: x=2, y=5
								// gives compX=(2-5)*512=-1536 and compY=(2+5)*512=3584.
								int compX = (x - y) << 9;
								int compY = (x + y) << 9;
								if (compY < eventBounds[0]) {
									eventBounds[0] = compY;
								}
								if (compY > eventBounds[2]) {
									eventBounds[2] = compY;
								}
								if (compX < eventBounds[3]) {
									eventBounds[3] = compX;
								}
								if (compX > eventBounds[1]) {
									eventBounds[1] = compX;
								}
								// Rewritten for each non-empty tile, so the reset position ends at
								// the last non-empty tile in scan order: the last layer, then its
								// last row and column.
								scrollResetX = mapOffsetX - ((y - x) << 9);
								scrollResetY = mapOffsetY + ((y + x) << 9);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged with the phase and loop indexes; nothing is rethrown and the
			// fields of later phases are left untouched.
			System.out.println("Bugazo; moment= " + moment + "; x=" + x + "; y=" + y
					+ ";l=" + level + ";i=" + i);
		} finally {
			try {
				// Failures while closing the stream are ignored.
				ds.close();
			} catch (Exception e) {
			}
		}
		System.out.println("finished!!!");
	}
}
