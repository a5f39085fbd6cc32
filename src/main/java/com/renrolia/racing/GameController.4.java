/*
 * Loads one stage from a resource file named by worldIndex and levelIndex, and turns it into the
 * static tables the game reads afterwards. The file holds run-length-coded blocks of tile codes,
 * each tagged with a layer, which are decoded into colorMap. Each code is then compared with
 * per-world code tables to set bit flags in tileFlags and to collect edge and sprite records.
 * Later phases mark solid and free cells, merge flagged cells into line segments per direction in
 * entityGrid, and measure the extent of nonzero cells in boundsExtent. The phases run in a fixed
 * order because each one reads flags or records left by the one before.
 */
package com.renrolia.racing;

import java.io.DataInputStream;

public final class GameController extends BaseScreen {
   /**
    * Bits of a tileFlags cell; in stage 4, bit n for n from 0 to 7 becomes a segment in direction
    * n of entityGrid, and bit 4 (0x10) has no constant and is set by a literal.
    */
   private static final int FLAG_RIGHT = 1 << 0;
   private static final int FLAG_LEFT = 1 << 1;
   private static final int FLAG_UP = 1 << 2;
   private static final int FLAG_UP_RIGHT = 1 << 3;
   private static final int FLAG_COVERED = 1 << 5;
   private static final int FLAG_OPEN_UP = 1 << 6;
   private static final int FLAG_CONNECTED = 1 << 7;
   /**
    * Transition bits 8 to 13 (256 to 8192) are read by the edge test of stage 3 and combined in
    * pairs (A/B/C/D with E/F) in stage 4.
    */
   private static final int FLAG_TRANSITION_A = 1 << 8;
   private static final int FLAG_TRANSITION_B = 1 << 9;
   private static final int FLAG_TRANSITION_C = 1 << 10;
   private static final int FLAG_TRANSITION_D = 1 << 11;
   private static final int FLAG_TRANSITION_E = 1 << 12;
   private static final int FLAG_TRANSITION_F = 1 << 13;
   /**
    * Bits 18 to 20 come from stage 1; stage 3 can still replace a whole cell value with bit 21
    * alone.
    */
   private static final int FLAG_EDGE_GREEN = 1 << 18;
   private static final int FLAG_EDGE_YELLOW = 1 << 19;
   private static final int FLAG_MARKER_A = 1 << 20;

   /**
    * Joined with worldIndex and levelIndex into the resource path, e.g. world 2, level 5 gives
    * "/stg2_5.dat".
    */
   private static final String STAGE_EXT = "stg";
   private static final String STAGE_FIL = ".dat";

   /**
    * Selects the file and is the index into every per-world code table below.
    */
   static int worldIndex;
   static int levelIndex;
   private static byte[] buffer;
   private static int activeCount;
   /**
    * Rows of {block x, block y, layer, 0, 0, 0}, appended at activeCount, at most 32 rows.
    */
   private static int[][] activeSprites;
   public static int hintIndex;
   static int cameraX2;
   static int cameraY2;
   /**
    * After stage 5: [0] min of (x+y)<<9, [1] max of (x-y)<<9, [2] max of (x+y)<<9, [3] min of
    * (x-y)<<9, over nonzero block cells.
    */
   private static int[] boundsExtent;
   private static int anchorX;
   private static int anchorY;
   static int activeSlot;
   
   /**
    * Set to true once any edge marker is found during stage 1.
    */
   private static boolean animEnabled;
   
   /**
    * Per-world code tables indexed by worldIndex; each entry is a tile code compared with decoded
    * colorMap cells.
    */
   private static byte[] leftSlopeCode;
   private static byte[] diagonalCodeA;
   private static byte[] ruleC;
   private static byte[] bottomEdgeCode;
   private static byte[] rightWallCodeA;
   private static byte[] bottomWallCode;
   private static byte[] rightWallCodeB;
   private static byte[] ruleH;
   private static byte[] ruleI;
   private static byte[] ruleJ;
   private static byte[] cornerCodeA;
   private static byte[] cornerCodeB;
   private static byte[] junctionCode;
   private static byte[] pillarCode;
   private static byte[] platformCode;
   private static byte[] ruleB;
   private static byte[] doorCode;
   private static byte[] ruleR;
   private static byte[] ruleS;
   private static byte[] ruleT;
   private static byte[] hazardCodeA;
   private static byte[] downMap;
   private static byte[] hazardCodeC;
   public static byte[] ruleX;
   /**
    * A value of -1 turns off the clearing step of stage 2 for that world.
    */
   private static byte[] clearedCode;
   private static byte[] edgeMarkerCode;
   private static byte[] ruleAA;
   
   /**
    * Per-world lists of codes; a null entry means the world has no such codes.
    */
   private static byte[][] edgeRules;
   private static byte[][] breakableCodes;
   
   /**
    * Layer index of each block, read from the file.
    */
   private static byte[] blockLayers; 
   /**
    * Indexed [layer][row][col] over the full map size given in the header.
    */
   private static int[][][] tileFlags;
   /**
    * Decoded tile codes, indexed [block][row][col]; slots from blockCount up to 15 stay null.
    */
   private static int[][][] colorMap;
   
   /**
    * Rows of {block x, block y, tile col, tile row, layer, variant}, filled up to edgeRecordCount.
    */
   private static short[][] edgeRecords;
   /**
    * Indexed [layer][direction 0..7][segment][start, end], in units of 512 per tile.
    */
   private static Point[][][][] entityGrid;
   
   private static byte mapWidth;
   private static byte mapHeight;
   private static byte blockCount; /* numero de bloques que conforman la matrix */
   public static byte lastInput;
   
   private static int edgeRecordCount;
   
   
// Carga nivel
   private static void loadStage() {
      // The loop variables and stage are declared outside the try so the catch can print where
      // loading stopped.
      int x = 0;
      int y = 0;
      int layer = 0;
      int idx = 0;
      int cell = 0;
      int stage = 0;
      
      // Only 16 block slots exist, so a file with more blocks throws and ends loading at stage 0.
      colorMap = new int[16][][];
          
      String path = "/" + STAGE_EXT + worldIndex + "_" + levelIndex + STAGE_FIL;
      // A missing resource makes getResourceAsStream return null, so the first read throws and the
      // catch reports stage 0.
      DataInputStream stream = new DataInputStream(MGCC.ms_vMain.getClass().getResourceAsStream(path));
         
      try {
         mapWidth = stream.readByte(); // ancho
         mapHeight = stream.readByte(); // largo
         blockCount = stream.readByte();
         // The stored byte is one less than the layer count, so 0 means a single layer.
         lastInput = (byte)(stream.readByte() + 1); // Capas
      
         // Each block record is: layer byte, one skipped byte, row count, column count, then the
         // coded rows.
         for (idx = 0; idx < blockCount; idx++) {
            blockLayers[idx] = stream.readByte();
            stream.skipBytes(1);
            byte rowCount = stream.readByte();
            byte colCount = stream.readByte();
            colorMap[idx] = new int[rowCount][colCount];
            
            for (int row = 0; row < rowCount; row++) {
               while (cell < colCount) {
                  byte code;
                  // a code in -64..-1 is a run: repeat the next byte -code times
                  if ((code = stream.readByte()) < 0 && code > -65) {
                     // Example: bytes -3, 7 write 7 into three cells and advance cell by 3; a run
                     // must end within its row, or the write goes out of bounds and loading stops
                     // at stage 0.
                     byte runValue = stream.readByte();
                     for (int repeat = 0; repeat < -code; repeat++) {
                           colorMap[idx][row][cell] = runValue;
                           cell++;
                        }
                     } else {
                      // Bytes from -128 to -65 and from 0 to 127 are literals, stored
                      // sign-extended.
                      colorMap[idx][row][cell] = code;
                     cell++;
                  }
               }
               // Runs never cross rows; each row starts again at column 0.
               cell = 0;
            }
         }
         
         stage = 1;
         // A block cell (x, y) of layer L lands on tile (x+L, y+L), so blocks plus their layer
         // offset and the one-cell neighbour writes below must fit inside mapWidth by mapHeight.
         tileFlags = new int[lastInput][mapHeight][mapWidth];
         activeSprites = new int[32][6];
         
         // Blocks of the same layer are visited in file order, so flags read by later checks
         // include those written by earlier blocks of that layer.
         for (layer = 0; layer < lastInput; layer++) {
            for (idx = 0; idx < blockCount; idx++) {
               if (blockLayers[idx] == layer && colorMap[idx] != null) {
                  for (y = 0; y < colorMap[idx].length; y++) {
                     // Example: layer 2, block cell x=3, y=1 gives col 5, row 3, prevCol 4,
                     // prevRow 2.
                     int row = y + layer;
                     int prevRow = y + layer - 1;
                     
                     for (x = 0; x < colorMap[idx][y].length; x++) {
                        int col = x + layer;
                        int prevCol = x + layer - 1;
                        
                        // These tests are independent, so a code found in several tables sets all
                        // their bits; corner A marks the cell to the right and ruleJ the cell
                        // below.
                        if (colorMap[idx][y][x] == cornerCodeA[worldIndex]) {
                           tileFlags[layer][row][col + 1] |= FLAG_UP;
                        }
                        if (colorMap[idx][y][x] == cornerCodeB[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_UP_RIGHT;
                        }
                        if (colorMap[idx][y][x] == ruleJ[worldIndex]) {
                           tileFlags[layer][row + 1][col] |= FLAG_RIGHT;
                        }
                        if (colorMap[idx][y][x] == ruleI[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_LEFT;
                        }
                        if (colorMap[idx][y][x] == pillarCode[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_RIGHT | FLAG_UP;
                        }
                        if (colorMap[idx][y][x] == platformCode[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_LEFT | FLAG_UP;
                        }
                        if (colorMap[idx][y][x] == junctionCode[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_UP_RIGHT | FLAG_LEFT;
                        }
                        if (colorMap[idx][y][x] == ruleB[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_UP_RIGHT | FLAG_RIGHT;
                        }
                        if (colorMap[idx][y][x] == doorCode[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_CONNECTED;
                        }
                        if (colorMap[idx][y][x] == ruleR[worldIndex]) {
                           tileFlags[layer][row][col] |= FLAG_COVERED;
                        }
                        
                        // Only the first matching code of this chain counts; C marks (row-1,
                        // col-1), leftSlope (row-2, col-1), diagonal A (row-2, col-2), bottom edge
                        // (row-2, col-1).
                        if (colorMap[idx][y][x] == ruleC[worldIndex] && prevRow >= 0 && prevCol >= 0) {
                           tileFlags[layer][prevRow][prevCol] |= FLAG_TRANSITION_A;
                        } else if (colorMap[idx][y][x] == leftSlopeCode[worldIndex] && prevRow > 0) {
                           tileFlags[layer][prevRow - 1][prevCol] |= FLAG_TRANSITION_B;
                        } else if (colorMap[idx][y][x] == diagonalCodeA[worldIndex] && prevCol > 0 && prevRow > 0) {
                           tileFlags[layer][prevRow - 1][prevCol - 1] |= FLAG_TRANSITION_C;
                        } else if (colorMap[idx][y][x] == bottomEdgeCode[worldIndex] && prevRow > 0) {
                           tileFlags[layer][prevRow - 1][prevCol] |= FLAG_TRANSITION_D;
                        }
                        
                        // Reads flags at (row-1, col) and (row, col-1), so it only sees transition
                        // flags already written by cells earlier in scan order or by earlier
                        // blocks.
                        if (colorMap[idx][y][x] == ruleT[worldIndex]) {
                           if ((tileFlags[layer][prevRow][prevCol + 1] & FLAG_TRANSITION_B) != 0) {
                              tileFlags[layer][prevRow][prevCol + 1] |= FLAG_TRANSITION_F;
                              tileFlags[layer][prevRow + 1][prevCol + 1] |= FLAG_TRANSITION_F;
                           } else if ((tileFlags[layer][prevRow + 1][prevCol] & FLAG_TRANSITION_C) != 0) {
                              tileFlags[layer][prevRow + 1][prevCol] |= FLAG_TRANSITION_E;
                              tileFlags[layer][prevRow + 1][prevCol + 1] |= FLAG_TRANSITION_E;
                           } else {
                              // Bit 4 becomes direction 4 in stage 4 when no neighbouring
                              // transition applies.
                              tileFlags[layer][row][col] |= 0x10;
                           }
                        }
                        
                        // Same choice as ruleT but tested at (row-1, col-1); with neither flag
                        // there, the cell gets bit 6.
                        if (colorMap[idx][y][x] == ruleS[worldIndex]) {
                           if ((tileFlags[layer][prevRow][prevCol] & FLAG_TRANSITION_B) != 0) {
                              tileFlags[layer][prevRow][prevCol] |= FLAG_TRANSITION_E;
                              tileFlags[layer][prevRow + 1][prevCol] |= FLAG_TRANSITION_E;
                           } else if ((tileFlags[layer][prevRow][prevCol] & FLAG_TRANSITION_C) != 0) {
                              tileFlags[layer][prevRow][prevCol] |= FLAG_TRANSITION_F;
                              tileFlags[layer][prevRow][prevCol + 1] |= FLAG_TRANSITION_F;
                           } else {
                              tileFlags[layer][row][col] |= FLAG_OPEN_UP;
                           }
                        }
                        
                        // Wall codes mark two-cell pairs: rightWallA sets E at (row-1, col) and
                        // (row-2, col); rightWallB E at (row-2, col-1) and (row-2, col);
                        // bottomWall F at (row-1, col-1) and (row-2, col-1); ruleH F at (row-1,
                        // col-1) and (row-1, col).
                        if (colorMap[idx][y][x] == rightWallCodeA[worldIndex]) {
                           if (prevRow > 0) {
                              tileFlags[layer][prevRow][prevCol + 1] |= FLAG_TRANSITION_E;
                              tileFlags[layer][prevRow - 1][prevCol + 1] |= FLAG_TRANSITION_E;
                           }
                        } else if (colorMap[idx][y][x] == rightWallCodeB[worldIndex]) {
                           if (prevRow > 0) {
                              tileFlags[layer][prevRow - 1][prevCol] |= FLAG_TRANSITION_E;
                              tileFlags[layer][prevRow - 1][prevCol + 1] |= FLAG_TRANSITION_E;
                           }
                        } else if (colorMap[idx][y][x] == bottomWallCode[worldIndex]) {
                           if (prevRow > 0) {
                              tileFlags[layer][prevRow][prevCol] |= FLAG_TRANSITION_F;
                              tileFlags[layer][prevRow - 1][prevCol] |= FLAG_TRANSITION_F;
                           }
                        } else if (colorMap[idx][y][x] == ruleH[worldIndex]) {
                           tileFlags[layer][prevRow][prevCol] |= FLAG_TRANSITION_F;
                           tileFlags[layer][prevRow][prevCol + 1] |= FLAG_TRANSITION_F;
                        }
                        
                        // Hazard bits 14 to 17 and the markers below are exclusive; the first
                        // matching code wins.
                        if (colorMap[idx][y][x] == hazardCodeA[worldIndex]) {
                           tileFlags[layer][row][col] |= 0x4000;
                        } else if (colorMap[idx][y][x] == downMap[worldIndex]) {
                           tileFlags[layer][row][col] |= 0x8000;
                        } else if (colorMap[idx][y][x] == hazardCodeC[worldIndex]) {
                           tileFlags[layer][row][col] |= 0x10000;
                        } else if (colorMap[idx][y][x] == ruleX[worldIndex]) {
                           tileFlags[layer][row][col] |= 0x20000;
                        } else if (colorMap[idx][y][x] == edgeMarkerCode[worldIndex] || colorMap[idx][y][x] == edgeMarkerCode[worldIndex] - 128) {
                           edgeRecords[edgeRecordCount][0] = (short)x;
                           edgeRecords[edgeRecordCount][1] = (short)y;
                           edgeRecords[edgeRecordCount][2] = (short)col;
                           edgeRecords[edgeRecordCount][3] = (short)row;
                           edgeRecords[edgeRecordCount][4] = (short)layer;
                           edgeRecords[edgeRecordCount][5] = (short)(colorMap[idx][y][x] == edgeMarkerCode[worldIndex] ? 0 : 1);
                           animEnabled = true;
                           edgeRecordCount++;
                        } else if (colorMap[idx][y][x] == ruleAA[worldIndex] && row > 0 && col > 0 && row < tileFlags[layer].length && col < tileFlags[layer][row].length) {
                           tileFlags[layer][row][col] |= FLAG_MARKER_A;
                        }
                        
                        if (edgeRules[worldIndex] != null) {
                           for (int k = 0; k < edgeRules[worldIndex].length; k++) {
                              if (colorMap[idx][y][x] == edgeRules[worldIndex][k]) {
                                 tileFlags[layer][row][col] |= FLAG_EDGE_GREEN;
                              }
                           }
                        }
                        
                        // The break keeps one sprite record per cell even when the list repeats a
                        // code.
                        if (breakableCodes[worldIndex] != null) {
                           int k = 0;
                           while (k < breakableCodes[worldIndex].length) {
                              if (colorMap[idx][y][x] == breakableCodes[worldIndex][k] || colorMap[idx][y][x] == breakableCodes[worldIndex][k] - 128) {
                                 // Sprites keep block coordinates, not tile coordinates.
                                 activeSprites[activeCount][0] = x;
                                 activeSprites[activeCount][1] = y;
                                 activeSprites[activeCount][2] = layer;
                                 activeSprites[activeCount][3] = 0;
                                 activeSprites[activeCount][4] = 0;
                                 activeSprites[activeCount][5] = 0;
                                 activeCount++;
                                 
                                 tileFlags[layer][row][col] |= FLAG_EDGE_YELLOW;
                                 break;
                              }
                              k++;
                           }
                        }
                     }
                  }
               }
            }
         }
         
         stage = 2;
         
         // Compaction runs only when at least one sprite was recorded.
         if (breakableCodes[worldIndex] != null && activeCount > 0) {
            compactSprites();
         }
         
         // Called only after stage 1 has collected every edge marker of every layer.
         buildSegments(edgeRecords);
         
         // For each edge record, a cell holding clearedCode (plain or with bit 7 set) is zeroed in
         // every non-null block at the record's block coordinates; worlds 3 and 4 look one cell
         // down and right instead.
         if (clearedCode[worldIndex] != -1) {
            for (idx = 0; idx < edgeRecordCount; idx++) {
               for (int sheet = 0; sheet < colorMap.length; sheet++) {
                  if (worldIndex == 3 || worldIndex == 4) {
                     if (colorMap[sheet] != null && edgeRecords[idx][1] + 1 < colorMap[sheet].length && edgeRecords[idx][0] + 1 < colorMap[sheet][edgeRecords[idx][1] + 1].length) {
                        if (colorMap[sheet][edgeRecords[idx][1] + 1][edgeRecords[idx][0] + 1] == clearedCode[worldIndex] || colorMap[sheet][edgeRecords[idx][1] + 1][edgeRecords[idx][0] + 1] == clearedCode[worldIndex] - 128) {
                           colorMap[sheet][edgeRecords[idx][1] + 1][edgeRecords[idx][0] + 1] = 0;
                        }
                     }
                  } else if (colorMap[sheet] != null && edgeRecords[idx][1] < colorMap[sheet].length && edgeRecords[idx][0] < colorMap[sheet][edgeRecords[idx][1]].length) {
                     if (colorMap[sheet][edgeRecords[idx][1]][edgeRecords[idx][0]] == clearedCode[worldIndex] || colorMap[sheet][edgeRecords[idx][1]][edgeRecords[idx][0]] == clearedCode[worldIndex] - 128) {
                        colorMap[sheet][edgeRecords[idx][1]][edgeRecords[idx][0]] = 0;
                     }
                  }
               }
            }
         }
         
         stage = 3;
         
         // Each tile (x, y) of a layer maps back to block cell (x-L, y-L), the inverse of stage 1.
         for (y = 0; y < mapHeight; y++) {
            for (x = 0; x < mapWidth; x++) {
               for (layer = 0; layer < lastInput; layer++) {
                  boolean free = true;
                  
                  for (idx = 0; idx < blockCount; idx++) {
                     if (blockLayers[idx] == layer && tileFlags[layer] != null && x - layer >= 0 && y - layer >= 0 && y - layer < colorMap[idx].length && x - layer < colorMap[idx][y - layer].length) {
                        // The first solidCodes match sets bit 22.
                        if (solidCodes[worldIndex] != null) {
                           for (int k = 0; k < solidCodes[worldIndex].length; k++) {
                              if (colorMap[idx][y - layer][x - layer] == solidCodes[worldIndex][k]) {
                                 tileFlags[layer][y][x] |= 0x400000;
                                 break;
                              }
                           }
                        }
                        
                        boolean solid;
                        // Codes above the world's solidLimit count as solid unless listed in
                        // softCodes.
                        if (solid = colorMap[idx][y - layer][x - layer] > solidLimit[worldIndex]) {
                           if (softCodes[worldIndex] != null) {
                              for (int k = 0; k < softCodes[worldIndex].length; k++) {
                                 if (colorMap[idx][y - layer][x - layer] == softCodes[worldIndex][k]) {
                                    solid = false;
                                 }
                              }
                           }
                        }
                        
                        // The block cell one down and right decides too: a code strictly between 0
                        // and edgeLimit makes it solid, and a linkCodes match there clears solid
                        // whichever test set it.
                        if (x - layer + 1 >= 0 && y - layer + 1 >= 0 && y - layer + 1 < colorMap[idx].length && x - layer + 1 < colorMap[idx][y - layer + 1].length) {
                           if (colorMap[idx][y - layer + 1][x - layer + 1] > 0 && colorMap[idx][y - layer + 1][x - layer + 1] < edgeLimit[worldIndex]) {
                              solid = true;
                           }
                           
                           if (solid && linkCodes[worldIndex] != null) {
                              for (int k = 0; k < linkCodes[worldIndex].length; k++) {
                                 if (colorMap[idx][y - layer + 1][x - layer + 1] == linkCodes[worldIndex][k]) {
                                    solid = false;
                                 }
                              }
                           }
                        }
                        
                        // set when this cell or a neighbour carries a transition flag
                        boolean edge = false;
                        // Edge is tested only on non-solid cells off the top row and left column.
                        if (!solid && y > 0 && x > 0) {
                           edge = !((tileFlags[layer][y][x] & 1024) == 0
                                   && (tileFlags[layer][y][x] & 2048) == 0
                                   && (tileFlags[layer][y][x] & 256) == 0
                                   && (tileFlags[layer][y][x] & 512) == 0
                                   && (tileFlags[layer][y][x] & 8192) == 0
                                   && (tileFlags[layer][y][x] & 4096) == 0);
                           
                           // Neighbour test: left has C (1024), right has D (2048), below has A
                           // (256) or above has B (512).
                           if (!edge && y + 1 < colorMap[idx].length - layer && x + 1 < colorMap[idx][y].length - layer) {
                              edge = !((tileFlags[layer][y][x - 1] & 1024) == 0
                                      && (tileFlags[layer][y][x + 1] & 2048) == 0
                                      && (tileFlags[layer][y + 1][x] & 256) == 0
                                      && (tileFlags[layer][y - 1][x] & 512) == 0);
                           }
                        }
                        
                        // Bit 23 marks solid cells that are not edges.
                        if (solid && !edge) {
                           tileFlags[layer][y][x] |= 8388608;
                        }
                        
                        // The first block found solid or edge stops the scan, so later blocks of
                        // the layer add no bit 22.
                        if (edge || solid) {
                           free = false;
                           break;
                        }
                     }
                  }
                  
                  if (free) {
                     // This assigns rather than ORs, so a free cell keeps only bit 21 and loses
                     // every stage 1 bit, giving stage 4 nothing to trace there.
                     tileFlags[layer][y][x] = 2097152;
                  }
               }
            }
         }
         
         stage = 4;
         entityGrid = new Point[lastInput][8][][];
         
         // merge runs of flagged cells into segments per direction
         for (idx = 0; idx < tileFlags.length; idx++) {
            // At most 20 segments per direction per layer; more throws and ends loading at stage
            // 4.
            int[] counts = new int[8];
            Point[][][] points = new Point[8][20][2];
            
            for (int dir = 0; dir < points.length; dir++) {
               for (int k = 0; k < points[dir].length; k++) {
                  for (layer = 0; layer < points[dir][k].length; layer++) {
                     points[dir][k][layer] = new Point(0, 0);
                  }
               }
            }
            
            // Each branch clears the bit it uses, then x-- with continue rescans the same cell, so
            // a cell with several bits yields one segment per bit and the scan moves on once no
            // branch matches.
            for (y = 0; y < tileFlags[idx].length; y++) {
               for (x = 0; x < tileFlags[idx][y].length; x++) {
                  int dir = -1;
                  int dy = 1;
                  if ((tileFlags[idx][y][x] & 1) != 0) {
                     dir = 0;
                  } else if ((tileFlags[idx][y][x] & 2) != 0) {
                     dir = 1;
                     dy = 0;
                  }
                  
                  if (dir != -1) {
                     tileFlags[idx][y][x] ^= 1 << dir;
                     // Shift binds looser than minus, so this is (x-1)<<9. Example: bit 0 on
                     // x=2..4 at y=3 gives start (512, 1024) and, with end stopping at 5, end
                     // (2048, 1024).
                     points[dir][counts[dir]][0].x = x - 1 << 9;
                     points[dir][counts[dir]][0].y = y - dy << 9;
                     
                     int end;
                     // Cleared bits keep cells of this run from starting new segments.
                     for (end = x + 1; end < mapWidth && (tileFlags[idx][y][end] & (1 << dir)) != 0; end++) {
                        tileFlags[idx][y][end] ^= (1 << dir);
                     }
                     
                     points[dir][counts[dir]][1].x = end - 1 << 9;
                     points[dir][counts[dir]][1].y = y - dy << 9;
                     counts[dir]++;
                     x--;
                     continue;
                  }
                  
                  int vdir = -1;
                  int xOff = 1;
                  // Vertical runs go down; bit 3 is taken before bit 2 and sits at x, bit 2 at
                  // x-1. Example: bit 2 at x=4, y=1..3 gives (1536, 0) to (1536, 1536).
                  if ((tileFlags[idx][y][x] & 8) != 0) {
                     vdir = 3;
                     xOff = 0;
                  } else if ((tileFlags[idx][y][x] & 4) != 0) {
                     vdir = 2;
                  }
                  
                  if (vdir != -1) {
                     tileFlags[idx][y][x] ^= 1 << vdir;
                     points[vdir][counts[vdir]][0].x = x - xOff << 9;
                     points[vdir][counts[vdir]][0].y = y - 1 << 9;
                     
                     int endY;
                     for (endY = y + 1; endY < mapHeight && (tileFlags[idx][endY][x] & (1 << vdir)) != 0; endY++) {
                        tileFlags[idx][endY][x] ^= (1 << vdir);
                     }
                     
                     points[vdir][counts[vdir]][1].x = x - xOff << 9;
                     points[vdir][counts[vdir]][1].y = endY - 1 << 9;
                     counts[vdir]++;
                     x--;
                     continue;
                  }
                  
                  int cdir = -1;
                  int cstep = -1;
                  int cOff = 1;
                  // Diagonals: bits 7 and 5 step right with x offset 1, bits 4 and 6 step left
                  // with offset 0, tried in order 7, 4, 6, 5.
                  if ((tileFlags[idx][y][x] & 0x80) != 0) {
                     cdir = 7;
                     cstep = 1;
                  } else if ((tileFlags[idx][y][x] & 0x10) != 0) {
                     cdir = 4;
                     cOff = 0;
                  } else if ((tileFlags[idx][y][x] & 0x40) != 0) {
                     cdir = 6;
                     cOff = 0;
                  } else if ((tileFlags[idx][y][x] & 0x20) != 0) {
                     cdir = 5;
                     cstep = 1;
                  }
                  
                  if (cdir != -1) {
                     tileFlags[idx][y][x] ^= 1 << cdir;
                     points[cdir][counts[cdir]][0].x = x - cOff << 9;
                     points[cdir][counts[cdir]][0].y = y - 1 << 9;
                     
                     int cx = x + cstep;
                     int cy = y + 1;
                     
                     // Stops at the first cell without the bit or at index 0 or the map edge.
                     // Example: bit 7 at (2,2) and (3,3) but not (4,4) gives (512, 512) to (1536,
                     // 1536).
                     for (; cx > 0 && cx < mapWidth && cy > 0 && cy < mapHeight && (tileFlags[idx][cy][cx] & (1 << cdir)) != 0; cx += cstep, cy++) {
                        tileFlags[idx][cy][cx] ^= (1 << cdir);
                     }
                     
                     points[cdir][counts[cdir]][1].x = cx - cOff << 9;
                     points[cdir][counts[cdir]][1].y = cy - 1 << 9;
                     counts[cdir]++;
                     x--;
                     continue;
                  }
                  
                  int pdir = -1;
                  int pxOff = 1;
                  int pyOff = 1;
                  // Only the E or F bit is cleared, so a cell with both yields two segments, and
                  // the A or B bit left behind matches nothing once E and F are gone.
                  if ((tileFlags[idx][y][x] & 512) != 0 && (tileFlags[idx][y][x] & 8192) != 0) {
                     tileFlags[idx][y][x] ^= 8192;
                     pdir = 2;
                     pyOff = 0;
                  } else if ((tileFlags[idx][y][x] & 512) != 0 && (tileFlags[idx][y][x] & 4096) != 0) {
                     tileFlags[idx][y][x] ^= 4096;
                     pdir = 3;
                     pyOff = 0;
                     pxOff = 0;
                  } else if ((tileFlags[idx][y][x] & 256) != 0 && (tileFlags[idx][y][x] & 8192) != 0) {
                     tileFlags[idx][y][x] ^= 8192;
                     pdir = 3;
                     pxOff = 0;
                     pyOff = -1;
                  } else if ((tileFlags[idx][y][x] & 256) != 0 && (tileFlags[idx][y][x] & 4096) != 0) {
                     tileFlags[idx][y][x] ^= 4096;
                     pdir = 2;
                     pyOff = -1;
                  }
                  
                  if (pdir != -1) {
                     // A fixed two-tile vertical segment, never merged. Example: B and F at x=3,
                     // y=5 give direction 2 from (1024, 2048) to (1024, 3072).
                     points[pdir][counts[pdir]][0].x = x - pxOff << 9;
                     points[pdir][counts[pdir]][0].y = y - 1 + pyOff << 9;
                     points[pdir][counts[pdir]][1].x = x - pxOff << 9;
                     points[pdir][counts[pdir]][1].y = y + 1 + pyOff << 9;
                     counts[pdir]++;
                     x--;
                     continue;
                  }
                  
                  int qdir = -1;
                  int qyOff = 1;
                  int qxOff = 1;
                  // C or D with E or F give a fixed two-tile horizontal segment in direction 0 or
                  // 1.
                  if ((tileFlags[idx][y][x] & 1024) != 0 && (tileFlags[idx][y][x] & 8192) != 0) {
                     tileFlags[idx][y][x] ^= 8192;
                     qdir = 1;
                     qxOff = 0;
                     qyOff = 0;
                  } else if ((tileFlags[idx][y][x] & 1024) != 0 && (tileFlags[idx][y][x] & 4096) != 0) {
                     tileFlags[idx][y][x] ^= 4096;
                     qxOff = 0;
                     qdir = 0;
                  } else if ((tileFlags[idx][y][x] & 2048) != 0 && (tileFlags[idx][y][x] & 8192) != 0) {
                     tileFlags[idx][y][x] ^= 8192;
                     qdir = 0;
                     qxOff = -1;
                  } else if ((tileFlags[idx][y][x] & 2048) != 0 && (tileFlags[idx][y][x] & 4096) != 0) {
                     tileFlags[idx][y][x] ^= 4096;
                     qdir = 1;
                     qyOff = 0;
                     qxOff = -1;
                  }
                  
                  if (qdir != -1) {
                     // Example: C and F at x=3, y=5 give direction 1 from (1024, 2560) to (2048,
                     // 2560).
                     points[qdir][counts[qdir]][0].x = x - 1 + qxOff << 9;
                     points[qdir][counts[qdir]][0].y = y - qyOff << 9;
                     points[qdir][counts[qdir]][1].x = x + 1 + qxOff << 9;
                     points[qdir][counts[qdir]][1].y = y - qyOff << 9;
                     counts[qdir]++;
                     // Without continue this still rescans the cell, since it ends the loop body.
                     x--;
                  }
               }
            }
            
            // Directions with no segments stay null in entityGrid.
            for (int dir = 0; dir < 8; dir++) {
               if (counts[dir] > 0) {
                  entityGrid[idx][dir] = new Point[counts[dir]][];
                  System.arraycopy(points[dir], 0, entityGrid[idx][dir], 0, counts[dir]);
               }
            }
         }
         
         stage = 5;
         
         // Maxima start at 0, so [1] and [2] never go below 0; with no nonzero cell, [0] and [3]
         // stay at Integer.MAX_VALUE.
         boundsExtent[0] = Integer.MAX_VALUE;
         boundsExtent[2] = 0;
         boundsExtent[3] = Integer.MAX_VALUE;
         boundsExtent[1] = 0;
         
         // Uses block coordinates without the layer shift, and skips zero cells, including those
         // cleared in stage 2.
         for (int blk = 0; blk < blockCount; blk++) {
            if (colorMap[blk] != null) {
               for (y = 0; y < colorMap[blk].length; y++) {
                  for (x = 0; x < colorMap[blk][y].length; x++) {
                     if (colorMap[blk][y][x] != 0) {
                        // Example: x=3, y=1 gives diff 1024 and sum 2048.
                        int diff = x - y << 9;
                        int sum;
                        if ((sum = x + y << 9) < boundsExtent[0]) {
                           boundsExtent[0] = sum;
                        }
                        if (sum > boundsExtent[2]) {
                           boundsExtent[2] = sum;
                        }
                        if (diff < boundsExtent[3]) {
                           boundsExtent[3] = diff;
                        }
                        if (diff > boundsExtent[1]) {
                           boundsExtent[1] = diff;
                        }
                        
                        // Overwritten on every nonzero cell, so the anchor comes from the last one
                        // scanned; for x=3, y=1 it is cameraX2 + 1024, cameraY2 + 2048.
                        anchorX = cameraX2 - (y - x << 9);
                        anchorY = cameraY2 + (y + x << 9);
                     }
                  }
               }
            }
         }
      } catch (Exception ex) {
         // Stage shows the phase that failed: 0 decoding, 1 flags, 2 records, 3 solidity, 4
         // segments, 5 bounds; fields filled so far keep their values.
         System.out.println("Bugazo; moment= " + stage + "; x=" + x + "; y=" + y + ";l=" + layer + ";i=" + idx);
      }
      
      // Closing runs whether or not loading failed, and its own exception is ignored.
      try {
         stream.close();
      } catch (Exception ex) {
      }
      
      // Printed even when loading stopped early.
      System.out.println("finished!!!");
   }

}
