package com.renrolia.MGCC;

import java.io.DataInputStream;

public final class GameState extends CourseData {
   static int courseIndex;
   static int stageIndex;
   public static int status;
   static int counter;
   private static int objectCount;
   private static int[][] objects;
   static int originX;
   static int originY;
   private static int[] bounds;
   private static int lastTileX;
   private static int lastTileY;
   private static boolean hasHole;
   private static byte[] ledgeTopTiles;
   private static byte[] ledgeCornerTiles;
   private static byte[] ledgeLeftTiles;
   private static byte[] ledgeRightTiles;
   private static byte[] ledgeJoinRightTiles;
   private static byte[] ledgeJoinLeftTiles;
   private static byte[] ledgeJoinTopTiles;
   private static byte[] ledgeJoinBottomTiles;
   private static byte[] wallSouthTiles;
   private static byte[] wallNorthTiles;
   private static byte[] wallWestTiles;
   private static byte[] wallEastTiles;
   private static byte[] cornerSouthEastTiles;
   private static byte[] cornerNorthWestTiles;
   private static byte[] cornerSouthWestTiles;
   private static byte[] cornerNorthEastTiles;
   private static byte[] diagonalRisingTiles;
   private static byte[] diagonalRisingBackTiles;
   private static byte[] diagonalFallingBackTiles;
   private static byte[] diagonalFallingTiles;
   private static byte[] slopeUpTiles;
   private static byte[] slopeDownTiles;
   private static byte[] slopeLeftTiles;
   public static byte[] slopeRightTiles;
   private static byte[] holeCoverTiles;
   private static byte[] holeTiles;
   private static byte[] triggerTiles;
   private static byte[][] markedTiles;
   private static byte[][] objectTiles;
   private static byte[] layerLevels;
   private static int[][][] collisionMap;
   private static int[][][] layerTiles;
   private static short[][] holes;
   private static Point[][][][] wallSegments;
   private static byte mapWidth;
   private static byte mapHeight;
   private static byte layerCount;
   public static byte levelCount;
   private static int holeCount;

   /**
    * Reads "/stg<course>_<stage>.dat". The header holds width, height, layer count and highest
    * level. Each layer then has a level byte, one unused byte, rows, cols and run-length coded
    * tiles. From these the method builds per-level collision flags, wall segments, objects, holes
    * and tile bounds. Any exception stops it early.
    */
   private static void loadStage() {
      int x = 0;
      int y = 0;
      int level = 0;
      int i = 0;
      int column = 0;
      int moment = 0;
      // Sixteen slots whatever layerCount is; more than 16 layers throws. Unused slots stay null,
      // which the null checks further down rely on.
      layerTiles = new int[16][][];
      String path = "/stg" + courseIndex + "_" + stageIndex + ".dat";
      // A missing resource gives a null stream here. The first readByte then throws a
      // NullPointerException, which the catch reports with moment = 0.
      DataInputStream stream = new DataInputStream(MGCC.ms_vMain.getClass().getResourceAsStream(path));

      try {
         mapWidth = stream.readByte();
         mapHeight = stream.readByte();
         layerCount = stream.readByte();
         // The file stores the highest level index, so 0 means one level.
         levelCount = (byte)(stream.readByte() + 1);

         for(i = 0; i < layerCount; ++i) {
            layerLevels[i] = stream.readByte();
            stream.skipBytes(1);
            byte rows = stream.readByte();
            byte cols = stream.readByte();
            layerTiles[i] = new int[rows][cols];

            for(int row = 0; row < rows; ++row) {
               // column is reset only after each row, so a run must not cross into the next row; a
               // run past cols throws. Bytes -128..-65 are stored literally, which are the "id -
               // 128" forms matched later for ids 0..63. For example, -3 followed by 7 stores
               // three 7s.
               while(column < cols) {
                  byte value = stream.readByte();
                  // a value in -64..-1 repeats the following byte -value times
                  if (value < 0 && value > -65) {
                     byte runValue = stream.readByte();

                     for(int n = 0; n < -value; ++n) {
                        layerTiles[i][row][column] = runValue;
                        ++column;
                     }
                     continue;
                  }

                  layerTiles[i][row][column] = value;
                  ++column;
               }

               column = 0;
            }
         }

         moment = 1;
         // Flag bits per cell: 0x1..0x8 edge walls (corners combine two), 0x10..0x80 diagonals,
         // 0x100..0x800 ledges, 0x1000 and 0x2000 ledge joins, 0x4000..0x20000 slopes, 0x40000
         // marked, 0x80000 object, 0x100000 trigger, 0x200000 empty, 0x400000 overlay, 0x800000
         // blocking.
         collisionMap = new int[levelCount][mapHeight][mapWidth];
         objects = new int[32][6];

         for(level = 0; level < levelCount; ++level) {
            for(i = 0; i < layerCount; ++i) {
               if (layerLevels[i] == level && layerTiles[i] != null) {
                  for(y = 0; y < layerTiles[i].length; ++y) {
                     // A layer tile on level L sits L cells down and right on the map. For
                     // example, tile (3,5) on level 2 is map cell (5,7). The +1 writes below
                     // assume the map leaves room past every layer; otherwise the index throws and
                     // ends the load.
                     int mapY = y + level;
                     int prevY = y + level - 1;

                     for(x = 0; x < layerTiles[i][y].length; ++x) {
                        int mapX = x + level;
                        int prevX = x + level - 1;
                        if (layerTiles[i][y][x] == wallWestTiles[courseIndex]) {
                           // West and north wall tiles mark the cell right of or below the tile.
                           // The segment pass subtracts one again (vShift and hShift of 1), so all
                           // four wall kinds end up at the tile's own map column and row.
                           collisionMap[level][mapY][mapX + 1] |= 0x4;
                        }

                        if (layerTiles[i][y][x] == wallEastTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x8;
                        }

                        if (layerTiles[i][y][x] == wallNorthTiles[courseIndex]) {
                           collisionMap[level][mapY + 1][mapX] |= 0x1;
                        }

                        if (layerTiles[i][y][x] == wallSouthTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x2;
                        }

                        if (layerTiles[i][y][x] == cornerNorthWestTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x5;
                        }

                        if (layerTiles[i][y][x] == cornerSouthWestTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x6;
                        }

                        if (layerTiles[i][y][x] == cornerSouthEastTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0xa;
                        }

                        if (layerTiles[i][y][x] == cornerNorthEastTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x9;
                        }

                        if (layerTiles[i][y][x] == diagonalRisingTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x80;
                        }

                        if (layerTiles[i][y][x] == diagonalRisingBackTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x20;
                        }

                        if (layerTiles[i][y][x] == ledgeLeftTiles[courseIndex]) {
                           // Unlike the other three ledge kinds, this one has no guard, so a left
                           // ledge tile on level 0 must not sit in the first row or column. Only
                           // one of the four kinds is applied per tile.
                           collisionMap[level][prevY][prevX] |= 0x100;
                        } else if (layerTiles[i][y][x] == ledgeTopTiles[courseIndex] && prevY > 0) {
                           collisionMap[level][prevY - 1][prevX] |= 0x200;
                        } else if (layerTiles[i][y][x] == ledgeCornerTiles[courseIndex] && prevX > 0 && prevY > 0) {
                           collisionMap[level][prevY - 1][prevX - 1] |= 0x400;
                        } else if (layerTiles[i][y][x] == ledgeRightTiles[courseIndex] && prevY > 0) {
                           collisionMap[level][prevY - 1][prevX] |= 0x800;
                        }

                        if (layerTiles[i][y][x] == diagonalFallingTiles[courseIndex]) {
                           // These tests only see flags already written, meaning those from
                           // earlier layers of this level or from tiles earlier in scan order. A
                           // falling diagonal next to a ledge top or corner becomes ledge-join
                           // bits instead of the 0x10 wall.
                           if ((collisionMap[level][prevY][prevX + 1] & 0x200) != 0) {
                              collisionMap[level][prevY][prevX + 1] |= 0x2000;
                              collisionMap[level][prevY + 1][prevX + 1] |= 0x2000;
                           } else if ((collisionMap[level][prevY + 1][prevX] & 0x400) != 0) {
                              collisionMap[level][prevY + 1][prevX] |= 0x1000;
                              collisionMap[level][prevY + 1][prevX + 1] |= 0x1000;
                           } else {
                              collisionMap[level][mapY][mapX] |= 0x10;
                           }
                        }

                        if (layerTiles[i][y][x] == diagonalFallingBackTiles[courseIndex]) {
                           if ((collisionMap[level][prevY][prevX] & 0x200) != 0) {
                              collisionMap[level][prevY][prevX] |= 0x1000;
                              collisionMap[level][prevY + 1][prevX] |= 0x1000;
                           } else if ((collisionMap[level][prevY][prevX] & 0x400) != 0) {
                              collisionMap[level][prevY][prevX] |= 0x2000;
                              collisionMap[level][prevY][prevX + 1] |= 0x2000;
                           } else {
                              collisionMap[level][mapY][mapX] |= 0x40;
                           }
                        }

                        if (layerTiles[i][y][x] == ledgeJoinRightTiles[courseIndex]) {
                           if (prevY > 0) {
                              collisionMap[level][prevY][prevX + 1] |= 0x1000;
                              collisionMap[level][prevY - 1][prevX + 1] |= 0x1000;
                           }
                        } else if (layerTiles[i][y][x] == ledgeJoinTopTiles[courseIndex]) {
                           if (prevY > 0) {
                              collisionMap[level][prevY - 1][prevX] |= 0x1000;
                              collisionMap[level][prevY - 1][prevX + 1] |= 0x1000;
                           }
                        } else if (layerTiles[i][y][x] == ledgeJoinLeftTiles[courseIndex]) {
                           if (prevY > 0) {
                              collisionMap[level][prevY][prevX] |= 0x2000;
                              collisionMap[level][prevY - 1][prevX] |= 0x2000;
                           }
                        } else if (layerTiles[i][y][x] == ledgeJoinBottomTiles[courseIndex]) {
                           collisionMap[level][prevY][prevX] |= 0x2000;
                           collisionMap[level][prevY][prevX + 1] |= 0x2000;
                        }

                        if (layerTiles[i][y][x] == slopeUpTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x4000;
                        } else if (layerTiles[i][y][x] == slopeDownTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x8000;
                        } else if (layerTiles[i][y][x] == slopeLeftTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x10000;
                        } else if (layerTiles[i][y][x] == slopeRightTiles[courseIndex]) {
                           collisionMap[level][mapY][mapX] |= 0x20000;
                        } else if (layerTiles[i][y][x] != holeTiles[courseIndex] && layerTiles[i][y][x] != holeTiles[courseIndex] - 128) {
                           if (layerTiles[i][y][x] == triggerTiles[courseIndex] && mapY > 0 && mapX > 0 && mapY < collisionMap[level].length
                                 && mapX < collisionMap[level][mapY].length) {
                              collisionMap[level][mapY][mapX] |= 0x100000;
                           }
                        } else {
                           // hole entry: layer column, layer row, map x, map y, level, variant
                           holes[holeCount][0] = (short)x;
                           holes[holeCount][1] = (short)y;
                           holes[holeCount][2] = (short)mapX;
                           holes[holeCount][3] = (short)mapY;
                           holes[holeCount][4] = (short)level;
                           holes[holeCount][5] = (short)(layerTiles[i][y][x] == holeTiles[courseIndex] ? 0 : 1);
                           hasHole = true;
                           ++holeCount;
                        }

                        if (markedTiles[courseIndex] != null) {
                           for(int n = 0; n < markedTiles[courseIndex].length; ++n) {
                              if (layerTiles[i][y][x] == markedTiles[courseIndex][n]) {
                                 collisionMap[level][mapY][mapX] |= 0x40000;
                              }
                           }
                        }

                        if (objectTiles[courseIndex] != null) {
                           int n = 0;
                           while(n < objectTiles[courseIndex].length) {
                              // A tile matches an object id directly or in its id - 128 form. The
                              // break keeps it to one object per tile. Objects are stored in layer
                              // coordinates, not map coordinates, and a 33rd object overflows the
                              // table.
                              if (layerTiles[i][y][x] != objectTiles[courseIndex][n] && layerTiles[i][y][x] != objectTiles[courseIndex][n] - 128) {
                                 ++n;
                                 continue;
                              }

                              objects[objectCount][0] = x;
                              objects[objectCount][1] = y;
                              objects[objectCount][2] = level;
                              objects[objectCount][3] = 0;
                              objects[objectCount][4] = 0;
                              objects[objectCount][5] = 0;
                              ++objectCount;
                              collisionMap[level][mapY][mapX] |= 0x80000;
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }

         moment = 2;
         if (objectTiles[courseIndex] != null && objectCount > 0) {
            setupObjects();
         }

         prepareHoles(holes);
         // -1 means the course has no cover tile. A cover is zeroed in every layer at the hole's
         // layer column and row, whatever that layer's level.
         if (holeCoverTiles[courseIndex] != -1) {
            for(i = 0; i < holes.length; ++i) {
               for(int layer = 0; layer < layerTiles.length; ++layer) {
                  if (courseIndex == 3 && courseIndex == 4) {
                     if (layerTiles[layer] != null && holes[i][1] + 1 < layerTiles[layer].length
                           && holes[i][0] + 1 < layerTiles[layer][holes[i][1] + 1].length && (layerTiles[layer][holes[i][1] + 1][holes[i][0]
                           + 1] == holeCoverTiles[courseIndex] || layerTiles[layer][holes[i][1] + 1][holes[i][0] + 1] == holeCoverTiles[courseIndex] - 128)) {
                        layerTiles[layer][holes[i][1] + 1][holes[i][0] + 1] = 0;
                     }
                  } else if (layerTiles[layer] != null && holes[i][1] < layerTiles[layer].length
                        && holes[i][0] < layerTiles[layer][holes[i][1]].length && (layerTiles[layer][holes[i][1]][holes[i][0]]
                        == holeCoverTiles[courseIndex] || layerTiles[layer][holes[i][1]][holes[i][0]] == holeCoverTiles[courseIndex] - 128)) {
                     layerTiles[layer][holes[i][1]][holes[i][0]] = 0;
                  }
               }
            }
         }

         moment = 3;

         for(y = 0; y < mapHeight; ++y) {
            for(x = 0; x < mapWidth; ++x) {
               for(level = 0; level < levelCount; ++level) {
                  int empty = 1;

                  for(i = 0; i < layerCount; ++i) {
                     // Here the scan runs over map cells and maps back to layer coordinates by
                     // subtracting the level, the reverse of the shift applied when setting the
                     // flags.
                     if (layerLevels[i] == level && collisionMap[level] != null && x - level >= 0 && y - level >= 0
                           && y - level < layerTiles[i].length && x - level < layerTiles[i][y - level].length) {
                        if (CourseData.overlayTiles[courseIndex] != null) {
                           for(int n = 0; n < CourseData.overlayTiles[courseIndex].length; ++n) {
                              if (layerTiles[i][y - level][x - level] == CourseData.overlayTiles[courseIndex][n]) {
                                 collisionMap[level][y][x] |= 0x400000;
                                 break;
                              }
                           }
                        }

                        // A tile above tallTileMin blocks unless it is listed as an exception.
                        int blocking = layerTiles[i][y - level][x - level] > CourseData.tallTileMin[courseIndex] ? 1 : 0;
                        if (blocking != 0 && CourseData.tallTileExceptions[courseIndex] != null) {
                           for(int n = 0; n < CourseData.tallTileExceptions[courseIndex].length; ++n) {
                              if (layerTiles[i][y - level][x - level] == CourseData.tallTileExceptions[courseIndex][n]) {
                                 blocking = 0;
                              }
                           }
                        }

                        if (x - level + 1 >= 0 && y - level + 1 >= 0 && y - level + 1 < layerTiles[i].length
                              && x - level + 1 < layerTiles[i][y - level + 1].length) {
                           // A tile diagonally below-right with an id strictly between 0 and
                           // lowTileLimit also blocks. The low-tile exceptions then test that
                           // neighbour and can clear blocking whichever test set it.
                           if (layerTiles[i][y - level + 1][x - level + 1] > 0
                                 && layerTiles[i][y - level + 1][x - level + 1] < CourseData.lowTileLimit[courseIndex]) {
                              blocking = 1;
                           }

                           if (blocking != 0 && CourseData.lowTileExceptions[courseIndex] != null) {
                              for(int n = 0; n < CourseData.lowTileExceptions[courseIndex].length; ++n) {
                                 if (layerTiles[i][y - level + 1][x - level + 1] == CourseData.lowTileExceptions[courseIndex][n]) {
                                    blocking = 0;
                                 }
                              }
                           }
                        }

                        int nearLedge = 0;
                        // nearLedge is only worked out when blocking is 0, so a blocking cell
                        // always gets 0x800000. It becomes 1 if the cell has any ledge or join bit
                        // itself. Otherwise it becomes 1 if a neighbour's ledge bit faces it, and
                        // that neighbour test only runs away from the first row and column and
                        // when y + 1 and x + 1 fit the layer.
                        if (blocking == 0 && y > 0 && x > 0 && (nearLedge = (collisionMap[level][y][x] & 0x400) == 0
                              && (collisionMap[level][y][x] & 0x800) == 0 && (collisionMap[level][y][x] & 0x100) == 0
                              && (collisionMap[level][y][x] & 0x200) == 0 && (collisionMap[level][y][x] & 0x2000) == 0
                              && (collisionMap[level][y][x] & 0x1000) == 0 ? 0 : 1) == 0
                              && y + 1 < layerTiles[i].length - level && x + 1 < layerTiles[i][y].length - level) {
                           nearLedge = (collisionMap[level][y][x - 1] & 0x400) == 0 && (collisionMap[level][y][x + 1] & 0x800) == 0
                                 && (collisionMap[level][y + 1][x] & 0x100) == 0
                                 && (collisionMap[level][y - 1][x] & 0x200) == 0 ? 0 : 1;
                        }

                        if (blocking != 0 && nearLedge == 0) {
                           collisionMap[level][y][x] |= 0x800000;
                        }

                        if (nearLedge != 0 || blocking != 0) {
                           empty = 0;
                           break;
                        }
                     }
                  }

                  if (empty != 0) {
                     // This assigns rather than ORs, so a cell that no layer marked as blocking or
                     // near a ledge loses every flag set earlier (walls, slopes, holes, triggers,
                     // overlay) and keeps only 0x200000. Wall segments are built afterwards, so
                     // they come only from cells that survive here.
                     collisionMap[level][y][x] = 0x200000;
                  }
               }
            }
         }

         moment = 4;
         wallSegments = new Point[levelCount][8][][];

         for(i = 0; i < collisionMap.length; ++i) {
            int[] counts = new int[8];
            // Each level holds at most 20 segments per direction; one more throws. The Points are
            // created up front so the scan can assign their fields.
            Point[][][] segments = new Point[8][20][2];

            for(int dir = 0; dir < segments.length; ++dir) {
               for(int n = 0; n < segments[dir].length; ++n) {
                  for(level = 0; level < segments[dir][n].length; ++level) {
                     segments[dir][n][level] = new Point(0, 0);
                  }
               }
            }

            // Direction indexes 0..7 equal the bit positions of the low byte of a cell, so 1 <<
            // dir tests and clears that direction's wall flag. The ledge blocks below reuse
            // directions 0..3.
            for(y = 0; y < collisionMap[i].length; ++y) {
               for(x = 0; x < collisionMap[i][y].length; ++x) {
                  // horizontal walls
                  int hDir = -1;
                  int hShift = 1;
                  if ((collisionMap[i][y][x] & 0x1) != 0) {
                     hDir = 0;
                  } else if ((collisionMap[i][y][x] & 0x2) != 0) {
                     hDir = 1;
                     hShift = 0;
                  }

                  if (hDir != -1) {
                     collisionMap[i][y][x] ^= 1 << hDir;
                     // Shift binds looser than subtraction, so this is (x - 1) << 9, with 512
                     // units per cell. A run over cells 4..6 gives end = 7 and a segment from 3 <<
                     // 9 = 1536 to 6 << 9 = 3072.
                     segments[hDir][counts[hDir]][0].x = x - 1 << 9;
                     segments[hDir][counts[hDir]][0].y = y - hShift << 9;
                     int end;
                     for(end = x + 1; end < mapWidth && (collisionMap[i][y][end] & 1 << hDir) != 0; ++end) {
                        collisionMap[i][y][end] ^= 1 << hDir;
                     }

                     segments[hDir][counts[hDir]][1].x = end - 1 << 9;
                     segments[hDir][counts[hDir]][1].y = y - hShift << 9;
                     ++counts[hDir];
                     // Stepping x back makes the scan return to an earlier column, so a cell
                     // holding several wall bits yields one segment per bit. Each bit is cleared
                     // as it is used, which is what lets the scan move on.
                     --x;
                  }

                  // vertical walls
                  int vDir = -1;
                  int vShift = 1;
                  if ((collisionMap[i][y][x] & 0x8) != 0) {
                     vDir = 3;
                     vShift = 0;
                  } else if ((collisionMap[i][y][x] & 0x4) != 0) {
                     vDir = 2;
                  }

                  if (vDir != -1) {
                     collisionMap[i][y][x] ^= 1 << vDir;
                     segments[vDir][counts[vDir]][0].x = x - vShift << 9;
                     segments[vDir][counts[vDir]][0].y = y - 1 << 9;
                     int end;
                     for(end = y + 1; end < mapHeight && (collisionMap[i][end][x] & 1 << vDir) != 0; ++end) {
                        collisionMap[i][end][x] ^= 1 << vDir;
                     }

                     segments[vDir][counts[vDir]][1].x = x - vShift << 9;
                     segments[vDir][counts[vDir]][1].y = end - 1 << 9;
                     ++counts[vDir];
                     --x;
                  }

                  // diagonal walls
                  int dDir = -1;
                  int dStep = -1;
                  int dShift = 1;
                  if ((collisionMap[i][y][x] & 0x80) != 0) {
                     dDir = 7;
                     dStep = 1;
                  } else if ((collisionMap[i][y][x] & 0x10) != 0) {
                     dDir = 4;
                     dShift = 0;
                  } else if ((collisionMap[i][y][x] & 0x40) != 0) {
                     dDir = 6;
                     dShift = 0;
                  } else if ((collisionMap[i][y][x] & 0x20) != 0) {
                     dDir = 5;
                     dStep = 1;
                  }

                  if (dDir != -1) {
                     collisionMap[i][y][x] ^= 1 << dDir;
                     segments[dDir][counts[dDir]][0].x = x - dShift << 9;
                     segments[dDir][counts[dDir]][0].y = y - 1 << 9;
                     int endX = x + dStep;
                     int endY = y + 1;
                     // The walk stops before row 0 and column 0, as well as at the map edge. With
                     // dStep 1 it runs down-right; with -1 it runs down-left.
                     for(; endX > 0 && endX < mapWidth && endY > 0 && endY < mapHeight
                           && (collisionMap[i][endY][endX] & 1 << dDir) != 0; endX += dStep, endY++) {
                        collisionMap[i][endY][endX] ^= 1 << dDir;
                     }

                     segments[dDir][counts[dDir]][1].x = endX - dShift << 9;
                     segments[dDir][counts[dDir]][1].y = endY - 1 << 9;
                     ++counts[dDir];
                     --x;
                  }

                  // ledge edges running vertically
                  int lDir = -1;
                  int lShiftX = 1;
                  int lShiftY = 1;
                  // Each ledge edge is a fixed two-cell segment with no merging. Only the join bit
                  // is cleared, which is what ends the revisit of this cell.
                  if ((collisionMap[i][y][x] & 0x200) != 0 && (collisionMap[i][y][x] & 0x2000) != 0) {
                     collisionMap[i][y][x] ^= 0x2000;
                     lDir = 2;
                     lShiftY = 0;
                  } else if ((collisionMap[i][y][x] & 0x200) != 0 && (collisionMap[i][y][x] & 0x1000) != 0) {
                     collisionMap[i][y][x] ^= 0x1000;
                     lDir = 3;
                     lShiftY = 0;
                     lShiftX = 0;
                  } else if ((collisionMap[i][y][x] & 0x100) != 0 && (collisionMap[i][y][x] & 0x2000) != 0) {
                     collisionMap[i][y][x] ^= 0x2000;
                     lDir = 3;
                     lShiftX = 0;
                     lShiftY = -1;
                  } else if ((collisionMap[i][y][x] & 0x100) != 0 && (collisionMap[i][y][x] & 0x1000) != 0) {
                     collisionMap[i][y][x] ^= 0x1000;
                     lDir = 2;
                     lShiftY = -1;
                  }

                  if (lDir != -1) {
                     segments[lDir][counts[lDir]][0].x = x - lShiftX << 9;
                     segments[lDir][counts[lDir]][0].y = y - 1 + lShiftY << 9;
                     segments[lDir][counts[lDir]][1].x = x - lShiftX << 9;
                     segments[lDir][counts[lDir]][1].y = y + 1 + lShiftY << 9;
                     ++counts[lDir];
                     --x;
                  }

                  // ledge edges running horizontally
                  int rDir = -1;
                  int rShiftY = 1;
                  int rShiftX = 1;
                  if ((collisionMap[i][y][x] & 0x400) != 0 && (collisionMap[i][y][x] & 0x2000) != 0) {
                     collisionMap[i][y][x] ^= 0x2000;
                     rDir = 1;
                     rShiftX = 0;
                     rShiftY = 0;
                  } else if ((collisionMap[i][y][x] & 0x400) != 0 && (collisionMap[i][y][x] & 0x1000) != 0) {
                     collisionMap[i][y][x] ^= 0x1000;
                     rShiftX = 0;
                     rDir = 0;
                  } else if ((collisionMap[i][y][x] & 0x800) != 0 && (collisionMap[i][y][x] & 0x2000) != 0) {
                     collisionMap[i][y][x] ^= 0x2000;
                     rDir = 0;
                     rShiftX = -1;
                  } else if ((collisionMap[i][y][x] & 0x800) != 0 && (collisionMap[i][y][x] & 0x1000) != 0) {
                     collisionMap[i][y][x] ^= 0x1000;
                     rDir = 1;
                     rShiftY = 0;
                     rShiftX = -1;
                  }

                  if (rDir != -1) {
                     segments[rDir][counts[rDir]][0].x = x - 1 + rShiftX << 9;
                     segments[rDir][counts[rDir]][0].y = y - rShiftY << 9;
                     segments[rDir][counts[rDir]][1].x = x + 1 + rShiftX << 9;
                     segments[rDir][counts[rDir]][1].y = y - rShiftY << 9;
                     ++counts[rDir];
                     --x;
                  }
               }
            }

            for(int dir = 0; dir < 8; ++dir) {
               if (counts[dir] > 0) {
                  // Directions with no segments keep a null entry, so readers must check before
                  // iterating.
                  wallSegments[i][dir] = new Point[counts[dir]][];
                  System.arraycopy(segments[dir], 0, wallSegments[i][dir], 0, counts[dir]);
               }
            }
         }

         moment = 5;
         // bounds holds, in 512-unit steps over non-zero layer tiles: [0] minimum x + y, [2]
         // maximum x + y, [3] minimum x - y, [1] maximum x - y. With no non-zero tile, [0] and [3]
         // stay at Integer.MAX_VALUE. Because [1] starts at 0, it never drops below 0.
         bounds[0] = Integer.MAX_VALUE;
         bounds[2] = 0;
         bounds[3] = Integer.MAX_VALUE;
         bounds[1] = 0;

         for(int l = 0; l < layerCount; ++l) {
            if (layerTiles[l] != null) {
               for(y = 0; y < layerTiles[l].length; ++y) {
                  for(x = 0; x < layerTiles[l][y].length; ++x) {
                     if (layerTiles[l][y][x] != 0) {
                        // For example, tile (3,1) gives sum 4 << 9 = 2048 and diff 2 << 9 = 1024.
                        int diff = x - y << 9;
                        int sum = x + y << 9;
                        if (sum < bounds[0]) {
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

                        // These are overwritten by every non-zero tile, so they keep the last one
                        // in layer and scan order. For tile (3,1) that is originX + 1024, originY
                        // + 2048.
                        lastTileX = originX - (y - x << 9);
                        lastTileY = originY + (y + x << 9);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // moment names the phase that failed: 0 tile data, 1 per-tile flags, 2 objects and holes,
         // 3 blocking and empty cells, 4 wall segments, 5 bounds. The other values are the last
         // loop indexes.
         System.out.println("Bugazo; moment= " + moment + "; x=" + x + "; y=" + y + ";l=" + level + ";i=" + i);
      }

      // This is printed even after a caught failure, and fields filled before the failure keep
      // their values.
      System.out.println("finished!!!");
   }
}
