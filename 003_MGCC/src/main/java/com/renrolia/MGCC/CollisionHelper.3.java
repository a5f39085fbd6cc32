/*
 * Simulates one step of the player object's motion on a layered tile map whose tiles are 512 units
 * wide, in one of five modes held in animType: idle (0), rolling (1), airborne (2), riding a slope
 * (3) and a scripted arc (4). stepKart turns heading and speed into a per-step x/y displacement,
 * tests the segment from the current to the next position against per-layer collision regions and
 * tileFlags bits, and rewrites heading, displacement, speed, layer and height before moving the
 * object through ObjectTable. All state lives in static fields that persist between calls, so one
 * step's speed, slope direction, previous height, boost flag and nearest distance feed the next
 * step. Some tile bits and nearby objects also stop the player and request another MainCanvas
 * state, or count penalties that queue a level.
 */
package com.renrolia.MGCC;

public final class CollisionHelper extends CourseData {
   /**
    * Camera targets set when a checkpoint tile is reached: the origin minus the base object's
    * offsets, shifted left by 9 into 512-unit tile space.
    */
   private static int cameraX2;
   private static int cameraY2;
   /**
    * Both deltas are zeroed together with the camera targets at a checkpoint.
    */
   private static int deltaY;
   private static int deltaX;
   /**
    * Selects how trigger tiles and nearby objects react: 1 uses checkpoints and halves speed on
    * contact, 2 and 3 reverse the kart and count crashes or spins, 0 skips object contact
    * entirely.
    */
   static int worldIndex;
   private static short[][] grid;
   /**
    * Subtracted from the reversed heading on bounce tiles and object contact; with bonusA 0,
    * heading 30 becomes (30 + 540) % 360 = 210, the exact opposite.
    */
   private static int bonusA;
   /**
    * Heading in degrees; every reflection formula adds 360 or more before % 360 so the result
    * stays in 0..359.
    */
   private static int angle;
   static int playerIndex;
   static int baseIndex;
   /**
    * Object whose position is the end point of the mode 4 arc.
    */
   private static int targetIndex;
   /**
    * Objects checked for proximity in rolling mode; -1 entries are skipped, and touching entry 0
    * requests a different state (112) than any other entry (110).
    */
   static int[] otherIndices;
   /**
    * Position in otherIndices of the object that stopped the player.
    */
   static int hitIndex;
   /**
    * Raised by 3 when a mode 4 arc completes.
    */
   private static int bonusCount;
   /**
    * Each row's columns 0..2 are matched against the player's column, row and layer; column 3
    * names the row whose columns 4 and 5 are then set to 1 and 0.
    */
   private static int[][] checkpointTable;
   public static int raceMode;
   static int originX;
   static int originY;
   /**
    * 0 halves slope speed changes and skips the slowdown on bumps; 2 skips the tile trigger block
    * and the bump slowdown; any other nonzero value doubles speed decay when not airborne.
    */
   private static int flagIndex;
   /**
    * -1 means no checkpoint is active; the checkpoint tile reacts only while it is -1.
    */
   static int activeCheckpoint;
   /**
    * Manhattan distance from the last object compared, kept across steps and across entries of
    * otherIndices.
    */
   private static int nearestDistance;
   /**
    * Per-step x displacement in map units, derived from heading and speed, then rewritten by
    * collisions.
    */
   private static int nameIdx;
   /**
    * Per-step y displacement, the counterpart of nameIdx.
    */
   private static int offsetW;
   /**
    * Vertical velocity while airborne, the height change since the previous step while on a slope,
    * and 0 while rolling.
    */
   private static int lockTimer;
   /**
    * Height seen on the previous slope step, used to derive lockTimer.
    */
   private static int prevZ;
   /**
    * Counts bumps and landings.
    */
   private static int hitCount;
   /**
    * Motion mode: 0 idle, 1 rolling, 2 airborne, 3 on a slope, 4 scripted arc; any other value
    * leaves only the trailing origin update to run.
    */
   private static int animType;
   /**
    * Slope bit (256, 512, 1024 or 2048) of the tile last ridden in mode 3, used next step to tell
    * uphill from downhill.
    */
   private static int animCount;
   /**
    * Set for a step on a forced-direction tile; checked before it is reset, so speed decay is
    * skipped on the following step.
    */
   private static boolean finished;
   /**
    * Arc frame, run from 0 to 20 before the arc finishes.
    */
   private static int animFrame;
   private static int aniX;
   private static int aniY;
   private static int aniZ;
   /**
    * Speed; displacement per step is (countdown >> 6) times a table entry, shifted right by 16,
    * and boost tiles cap it at 8192.
    */
   private static int countdown;
   /**
    * Start point of the mode 4 arc.
    */
   private static int baseX;
   private static int baseY;
   private static int baseZ;
   /**
    * Indexed [layer][row][column], with row and column one more than ObjectTable.row/column. Bits
    * 256/512/1024/2048 mark the four slope directions; higher bits mark forced direction, slow,
    * bounce or checkpoint, exit, drop-off and landing tiles.
    */
   private static int[][][] tileFlags;
   /**
    * Indexed [layer][region type 0..7][n], each entry a pair of Points passed to segmentCrossesBox
    * together with the type number; a null type array is skipped.
    */
   private static Point[][][][] collisionRegions;
   /**
    * Map size in tiles; tile indices are checked against these before tileFlags is read in most
    * branches.
    */
   private static byte mapWidth;
   private static byte mapHeight;
   /**
    * Number of layers in tileFlags; layer + 1 is read only while below layerCount - 1.
    */
   public static byte layerCount;

   // Advances the player one step: movement, wall and diagonal bounces, slopes and tile triggers.
   private static void stepKart() {
      // props[playerIndex][7] holds the layer the player stands on; it is read once here, so later
      // changes to it take effect on the next step unless the local copy is also changed.
      int layer = ObjectTable.props[playerIndex][7];
      // Converts degrees to an index into the 512-entry table: 90 degrees gives 90 * 512 / 360 =
      // 128.
      int angleIdx = (angle << 9) / 360;
      // x uses the entry 127 ahead of the index, nearly a quarter of the 512-entry table, and y
      // uses the entry at the index; with countdown 4096 each is 64 * entry >> 16.
      nameIdx = (countdown >> 6) * GameAssets.sinTable[(angleIdx + 127) % 512] >> 16;
      offsetW = (countdown >> 6) * GameAssets.sinTable[angleIdx % 512] >> 16;
      // One is added so these match tileFlags' shifted row and column indices.
      int startCol = ObjectTable.column(playerIndex) + 1;
      int startRow = ObjectTable.row(playerIndex) + 1;
      Point pos = new Point(ObjectTable.posX(playerIndex), ObjectTable.posY(playerIndex));
      // next is where the kart would be this step if nothing intervened; the wall tests below use
      // the segment from pos to next.
      Point next = new Point(pos.x + nameIdx, pos.y + offsetW);
      // Decay applies only while moving and not right after a forced-direction tile: 128 per step
      // when flagIndex is nonzero outside the air, otherwise 64.
      if ((animType == 1 || animType == 3 || animType == 2) && countdown > 0 && !finished) {
         if (flagIndex != 0 && animType != 2) {
            countdown -= 128;
         } else {
            countdown -= 64;
         }
      }

      boolean bumped = false;
      boolean flag;
      int n;
      int tileX;
      int tileY;
      int i;
      int id;
      int kartMaxSpeed;
      int newMaxSpeed;
      switch (animType) {
         case 1:
            // rolling on the current layer
            if (startCol < 0 || startRow < 0 || startCol > mapWidth - 1 || startRow > mapHeight - 1) {
               animType = 2;
            }

            // Type 0 and 1 regions are horizontal walls: the heading is mirrored as -angle mod
            // 360, flipping only its y part.
            if (collisionRegions[layer][0] != null) {
               for(n = 0; n < collisionRegions[layer][0].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][0][n][0], collisionRegions[layer][0][n][1], 0)) {
                     angle = (360 + (360 - angle)) % 360;
                     // The y step becomes the distance from next.y up to the next tile boundary:
                     // next.y 1100 gives (1612 % 512) = 76, so 512 - 76 = 436; a result of 512, on
                     // a boundary, becomes 0.
                     if ((offsetW = -((next.y + 512) % 512 - 512)) == 512) {
                        offsetW = 0;
                     }

                     bumped = true;
                  }
               }
            }

            if (collisionRegions[layer][1] != null) {
               for(n = 0; n < collisionRegions[layer][1].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][1][n][0], collisionRegions[layer][1][n][1], 1)) {
                     angle = (360 + (360 - angle)) % 360;
                     // Pulls y back past the boundary below next.y: next.y 1100 gives -(76 + 1) =
                     // -77.
                     offsetW = -(next.y % 512 + 1);

                     bumped = true;
                  }
               }
            }

            // Type 2 and 3 regions are vertical walls: (540 - angle) % 360 mirrors the heading as
            // 180 - angle, flipping only its x part.
            if (collisionRegions[layer][2] != null) {
               for(n = 0; n < collisionRegions[layer][2].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][2][n][0], collisionRegions[layer][2][n][1], 2)) {
                     angle = (360 + (180 - angle)) % 360;
                     if ((nameIdx = -((next.x + 512) % 512 - 512)) == 512) {
                        nameIdx = 0;
                     }

                     bumped = true;
                  }
               }
            }

            if (collisionRegions[layer][3] != null) {
               for(n = 0; n < collisionRegions[layer][3].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][3][n][0], collisionRegions[layer][3][n][1], 3)) {
                     angle = (360 + (180 - angle)) % 360;
                     nameIdx = -(next.x % 512 + 1);

                     bumped = true;
                  }
               }
            }

            // Recomputed after the wall adjustments, so tile checks and the later diagonal tests
            // use the corrected destination.
            tileX = (pos.x + nameIdx >> 9) + 1;
            tileY = (pos.y + offsetW >> 9) + 1;
            next.x = pos.x + nameIdx;
            next.y = pos.y + offsetW;
            if (tileX >= 0 && tileY >= 0 && tileX < mapWidth && tileY < mapHeight) {
               // Entering a new column or row onto an upper-layer tile whose slope bit faces the
               // motion (1024 for +x, 2048 for -x, 512 for +y, 256 for -y) starts slope mode and
               // raises the player's layer by one.
               if (layerCount - 1 > layer) {
                  n = tileFlags[layer + 1][tileY][tileX];
                  if (tileX != startCol) {
                     if (nameIdx > 0) {
                        if ((n & 1024) != 0) {
                           animType = 3;
                           ObjectTable.props[playerIndex][7] = layer + 1;
                        }
                     } else if (nameIdx < 0 && (n & 2048) != 0) {
                        animType = 3;
                        ObjectTable.props[playerIndex][7] = layer + 1;
                     }
                  }

                  if (tileY != startRow) {
                     if (offsetW > 0) {
                        if ((n & 512) != 0) {
                           animType = 3;
                           ObjectTable.props[playerIndex][7] = layer + 1;
                        }
                     } else if (offsetW < 0 && (n & 256) != 0) {
                        animType = 3;
                        ObjectTable.props[playerIndex][7] = layer + 1;
                     }
                  }
               }

               // On a layer above 0, the tile beyond the destination is checked for the
               // opposite-facing bit, meaning a slope leading down; slope mode starts and the
               // layer stays the same.
               if (layer > 0) {
                  if (tileX != startCol) {
                     if (nameIdx > 0 && tileX < mapWidth - 1) {
                        if ((tileFlags[layer][tileY][tileX + 1] & 2048) != 0) {
                           animType = 3;
                           ObjectTable.props[playerIndex][7] = layer;
                        }
                     } else if (nameIdx < 0 && tileX > 0 && (tileFlags[layer][tileY][tileX - 1] & 1024) != 0) {
                        animType = 3;
                        ObjectTable.props[playerIndex][7] = layer;
                     }
                  }

                  if (tileY != startRow) {
                     if (offsetW > 0 && tileY < mapHeight - 1) {
                        if ((tileFlags[layer][tileY + 1][tileX] & 256) != 0) {
                           animType = 3;
                           ObjectTable.props[playerIndex][7] = layer;
                        }
                     } else if (offsetW < 0 && tileY > 0 && (tileFlags[layer][tileY - 1][tileX] & 512) != 0) {
                        animType = 3;
                        ObjectTable.props[playerIndex][7] = layer;
                     }
                  }
               }
            }

            // Diagonal walls are tested only when the motion has a component toward them; types 5
            // and 7 reflect about the 45 degree line, swapping the x and y steps.
            if ((nameIdx < 0 || offsetW > 0) && collisionRegions[layer][5] != null) {
               for(n = 0; n < collisionRegions[layer][5].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][5][n][0], collisionRegions[layer][5][n][1], 5)) {
                     // (450 - angle) % 360 is 90 - angle: heading 30 becomes 60. kartMaxSpeed
                     // serves only as a temporary for the swap.
                     angle = (405 + (45 - angle)) % 360;
                     kartMaxSpeed = nameIdx;
                     nameIdx = offsetW;
                     offsetW = kartMaxSpeed;
                     bumped = true;
                  }
               }
            }

            if ((nameIdx > 0 || offsetW < 0) && collisionRegions[layer][7] != null) {
               for(n = 0; n < collisionRegions[layer][7].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][7][n][0], collisionRegions[layer][7][n][1], 7)) {
                     angle = (405 + (45 - angle)) % 360;
                     kartMaxSpeed = nameIdx;
                     nameIdx = offsetW;
                     offsetW = kartMaxSpeed;
                     bumped = true;
                  }
               }
            }

            // Types 4 and 6 reflect about the other diagonal, swapping and negating both steps.
            if ((nameIdx < 0 || offsetW < 0) && collisionRegions[layer][4] != null) {
               for(n = 0; n < collisionRegions[layer][4].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][4][n][0], collisionRegions[layer][4][n][1], 4)) {
                     // (630 - angle) % 360 is 270 - angle: heading 30 becomes 240.
                     angle = (585 + (45 - angle)) % 360;
                     kartMaxSpeed = nameIdx;
                     nameIdx = -offsetW;
                     offsetW = -kartMaxSpeed;
                     bumped = true;
                  }
               }
            }

            if ((nameIdx > 0 || offsetW > 0) && collisionRegions[layer][6] != null) {
               for(n = 0; n < collisionRegions[layer][6].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][6][n][0], collisionRegions[layer][6][n][1], 6)) {
                     angle = (585 + (45 - angle)) % 360;
                     kartMaxSpeed = nameIdx;
                     nameIdx = -offsetW;
                     offsetW = -kartMaxSpeed;
                     bumped = true;
                  }
               }
            }

            // Tile triggers read the start tile, not the destination; this bounds check excludes
            // index 0, and flagIndex 2 skips the whole block.
            if (startCol > 0 && startRow > 0 && startCol < mapWidth && (startRow < mapHeight & flagIndex != 2)) {
               i = tileFlags[layer][startRow][startCol];
               kartMaxSpeed = -1;
               newMaxSpeed = 0;
               // The first matching bit in this chain wins, so a tile yields either one forced
               // heading or the slow effect, never both.
               if ((i & 16384) != 0) {
                  kartMaxSpeed = 180;
               } else if ((i & '耀') != 0) {
                  kartMaxSpeed = 270;
               } else if ((i & 65536) != 0) {
                  kartMaxSpeed = 90;
               } else if ((i & 131072) != 0) {
                  kartMaxSpeed = 0;
               } else if ((i & 262144) != 0) {
                  newMaxSpeed = 1;
               }

               // Cleared every time this block runs; set again only if a forced heading is applied
               // now.
               finished = false;
               if (kartMaxSpeed != -1 || newMaxSpeed != 0) {
                  // Distance to the next tile boundary on each axis, 1..512; 512 means the
                  // position lies exactly on a boundary.
                  id = 512 - ObjectTable.posX(playerIndex) % 512;
                  int y = 512 - ObjectTable.posY(playerIndex) % 512;
                  // The forced heading applies only off a boundary. Speed is raised to at least
                  // 16, then grown by a sixteenth three times: 1024 becomes 1088, 1156, 1228.
                  if (kartMaxSpeed != -1 && id > 0 && id < 512 && y > 0 && y < 512) {
                     finished = true;
                     angle = kartMaxSpeed;
                     if (countdown < 16) {
                        countdown = 16;
                     }

                     for(id = 0; id < 3; ++id) {
                        countdown += countdown >> 4;
                     }

                     if (countdown > 8192) {
                        countdown = 8192;
                     }
                  }

                  // The slow tile acts only in the middle half of the tile (boundary distance
                  // 129..383) and takes a quarter three times: 1024 becomes 768, 576, 432.
                  if (newMaxSpeed != 0 && id < 384 && id > 128 && y < 384 && y > 128) {
                     for(id = 0; id < 3; ++id) {
                        countdown -= countdown >> 2;
                     }
                  }
               }

               // In world 1 this bit is a checkpoint; in other worlds it is a bounce tile tested
               // at the destination.
               if ((i & 524288) != 0) {
                  if (worldIndex == 1) {
                     if (activeCheckpoint == -1) {
                        n = ObjectTable.column(playerIndex) + 1;
                        tileX = ObjectTable.row(playerIndex) + 1;
                        tileY = ObjectTable.layer(playerIndex);
                        i = tileX;
                        int col = n;

                        // The loop does not stop at a match, so the last matching row decides
                        // activeCheckpoint.
                        for(kartMaxSpeed = 0; kartMaxSpeed < checkpointTable.length; ++kartMaxSpeed) {
                           if (checkpointTable[kartMaxSpeed][0] == col && checkpointTable[kartMaxSpeed][1] == i && checkpointTable[kartMaxSpeed][2] == tileY) {
                              activeCheckpoint = checkpointTable[kartMaxSpeed][3];
                              if (checkpointTable[activeCheckpoint][4] == 0) {
                                 checkpointTable[activeCheckpoint][4] = 1;
                                 checkpointTable[activeCheckpoint][5] = 0;
                              }
                           }
                        }

                        animType = 0;
                        lockTimer = 0;
                        // The shift binds weaker than the subtraction, so the whole difference is
                        // shifted: (originX - (180 + offsetX)) << 9.
                        cameraX2 = originX - (180 + ObjectTable.offsetX(baseIndex)) << 9;
                        cameraY2 = originY - (320 - ObjectTable.offsetY(baseIndex)) << 9;
                        deltaX = 0;
                        deltaY = 0;
                     }
                  } else if ((tileFlags[layer][tileY][tileX] & 524288) != 0) {
                     // Reverses the kart: the heading turns by 180 degrees minus bonusA and both
                     // steps are negated.
                     angle = (angle + 540 - bonusA) % 360;
                     nameIdx = -nameIdx;
                     offsetW = -offsetW;
                  }
               } else if ((i & 1048576) != 0) {
                  // This exit bit stops the player and requests state 103, the same as falling far
                  // below the map.
                  animType = 0;
                  lockTimer = 0;
                  CollisionHelper.resetCamera();
                  MainCanvas.requestState(103);
               }

               // Objects whose props[8] is 1 and that lie within 64 units in x and 384 in y count
               // as contact; each such object applies its effect once per step.
               if (worldIndex > 0) {
                  for(n = 0; n < ObjectTable.count; ++n) {
                     if (ObjectTable.props[n][8] == 1 && Math.abs(ObjectTable.posX(playerIndex) - ObjectTable.posX(n)) <= 64 && Math.abs(ObjectTable.posY(playerIndex) - ObjectTable.posY(n)) <= 384) {
                        if (worldIndex == 1) {
                           // Halving by subtracting the shifted value: 100 becomes 50, and -101
                           // becomes -101 - (-51) = -50.
                           nameIdx -= nameIdx >> 1;
                           offsetW -= offsetW >> 1;
                        } else {
                           angle = (angle + 540 - bonusA) % 360;
                           nameIdx = -nameIdx;
                           offsetW = -offsetW;
                           if (worldIndex == 2) {
                              ++PlayScreen.crashCount;
                              // Compared with ==, so the level is queued only at the step the
                              // count reaches the limit exactly.
                              if (PlayScreen.crashCount == LevelScreen.penalties[0]) {
                                 MainCanvas.queueLevel(7);
                              }
                           } else if (worldIndex == 3) {
                              ++PlayScreen.spinCount;
                              if (PlayScreen.spinCount == LevelScreen.penalties[1]) {
                                 MainCanvas.queueLevel(8);
                              }
                           }
                        }
                     }
                  }
               }
            }

            // The drop-off bit on the start tile makes the next step airborne.
            if (startCol >= 0 && startRow >= 0 && startCol < mapWidth && startRow < mapHeight && (tileFlags[layer][startRow][startCol] & 2097152) != 0) {
               animType = 2;
            }

            // n and tileX are reused for the player's x and y, and i for the speed in units of
            // 256.
            n = ObjectTable.posX(playerIndex);
            tileX = ObjectTable.posY(playerIndex);
            i = countdown >> 8;

            for(tileY = 0; tileY < otherIndices.length; ++tileY) {
               if (otherIndices[tileY] != -1) {
                  id = ObjectTable.posX(otherIndices[tileY]);
                  kartMaxSpeed = ObjectTable.posY(otherIndices[tileY]);
                  newMaxSpeed = Math.abs(id - n);
                  int difY = Math.abs(kartMaxSpeed - tileX);
                  kartMaxSpeed = newMaxSpeed + difY;
                  // The scan stops at the first object farther away than the value stored before
                  // it, whether that value came from the previous entry or the previous step.
                  if (nearestDistance < kartMaxSpeed) {
                     nearestDistance = kartMaxSpeed;
                     break;
                  }

                  nearestDistance = kartMaxSpeed;
                  // Above speed 16 (countdown 4352 or more) a near object, within 64 on both axes,
                  // nudges the heading by 45 degrees: plus when it lies at a smaller x, minus
                  // otherwise.
                  if (i > 16) {
                     if (newMaxSpeed < 64 && difY < 64) {
                        angle = id < n ? (360 + (angle + 45)) % 360 : (360 + (angle - 45)) % 360;
                     }
                  } else if (newMaxSpeed < 128 - i * 64 / 16 && difY < 128 - i * 64 / 16) {
                     animType = 0;
                     lockTimer = 0;
                     hitIndex = tileY;
                     if (tileY == 0) {
                        MainCanvas.requestState(112);
                     } else {
                        MainCanvas.requestState(110);
                     }
                  }
               }
            }

            // Only x and y move while rolling; height is left to the slope and air modes.
            ObjectTable.move(playerIndex, nameIdx, offsetW, 0);
            break;
         case 2:
            // airborne: gravity, landing and slopes
            n = ObjectTable.layer(playerIndex) + 1;
            startCol = ObjectTable.column(playerIndex) + 1;
            startRow = ObjectTable.row(playerIndex) + 1;
            pos.z = ObjectTable.posZ(playerIndex);
            pos.x = ObjectTable.posX(playerIndex);
            pos.y = ObjectTable.posY(playerIndex);
            // Gravity shrinks slightly with speed: countdown 4096 gives 6 - 48/64 = 6, countdown
            // 8192 gives 6 - 96/64 = 5.
            lockTimer -= 6 - 3 * (countdown >> 8) / 64;
            tileX = (pos.z + lockTimer >> 9) + 1;
            tileY = (pos.x + nameIdx >> 9) + 1;
            i = (pos.y + offsetW >> 9) + 1;
            next.z = pos.z + lockTimer;
            next.x = pos.x + nameIdx;
            next.y = pos.y + offsetW;
            flag = false;
            boolean onSlope = false;
            boolean bl = false;
            // Falling more than about six layers below zero ends the fall: the player stops and
            // state 103 is requested.
            if (tileX < -5) {
               animType = 0;
               lockTimer = 0;
               CollisionHelper.resetCamera();
               MainCanvas.requestState(103);
               break;
            }

            // Dropping below the current layer onto a start tile with the landing bit snaps the
            // height to the top of the player's layer and marks a landing.
            if (n > tileX && startCol >= 0 && startRow >= 0 && layer >= 0 && startCol < mapWidth && startRow < mapHeight && layer < layerCount) {
               kartMaxSpeed = ObjectTable.props[playerIndex][7];
               if ((tileFlags[layer][startRow][startCol] & 8388608) != 0) {
                  ObjectTable.setZ(playerIndex, kartMaxSpeed << 9);
                  flag = true;
               }
            }

            // The map edge rows and columns are excluded so the ±1 neighbour reads stay inside
            // tileFlags.
            if (tileY > 0 && tileY < mapWidth - 1 && i > 0 && i < mapHeight - 1 && tileX >= 0 && tileX < layerCount) {
               newMaxSpeed = (ObjectTable.posX(playerIndex) + nameIdx) % 512;
               id = (ObjectTable.posY(playerIndex) + offsetW) % 512;
               // Fractional x, y and height of the destination within its tile, used to find the
               // slope surface.
               kartMaxSpeed = (ObjectTable.posZ(playerIndex) + lockTimer) % 512;
               // Each slope spans two tiles and rises 256 per tile: with bit 256 here and y
               // fraction 100, the surface is (512 - 100) >> 1 = 206 above the layer base, and a
               // lower height is raised to it.
               if ((tileFlags[tileX][i][tileY] & 256) != 0) {
                  if (kartMaxSpeed < 512 - id >> 1) {
                     ObjectTable.setZ(playerIndex, (512 - id >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i + 1][tileY] & 256) != 0) {
                  if (kartMaxSpeed < (512 - id >> 1) + 256) {
                     ObjectTable.setZ(playerIndex, (512 - id >> 1) + 256 + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i - 1][tileY] & 512) != 0) {
                  if (kartMaxSpeed < 256 + (id >> 1)) {
                     ObjectTable.setZ(playerIndex, 256 + (id >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i][tileY] & 512) != 0) {
                  if (kartMaxSpeed < id >> 1) {
                     ObjectTable.setZ(playerIndex, (id >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i][tileY] & 2048) != 0) {
                  if (kartMaxSpeed < newMaxSpeed - 256 >> 1) {
                     ObjectTable.setZ(playerIndex, (newMaxSpeed - 256 >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i][tileY + 1] & 2048) != 0) {
                  if (kartMaxSpeed < (newMaxSpeed >> 1) + 256) {
                     ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + 256 + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i][tileY - 1] & 1024) != 0) {
                  if (kartMaxSpeed < 256 + (newMaxSpeed >> 1)) {
                     ObjectTable.setZ(playerIndex, 256 + (newMaxSpeed >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if ((tileFlags[tileX][i][tileY] & 1024) != 0) {
                  if (kartMaxSpeed < newMaxSpeed >> 1) {
                     ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + (tileX - 1 << 9));
                     onSlope = true;
                  }
               } else if (n >= 0 && n < layerCount) {
                  if ((tileFlags[n][i][tileY] & 256) != 0) {
                     if (kartMaxSpeed < 512 - id >> 1) {
                        ObjectTable.setZ(playerIndex, (512 - id >> 1) + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i + 1][tileY] & 256) != 0) {
                     if (kartMaxSpeed < (512 - id >> 1) + 256) {
                        ObjectTable.setZ(playerIndex, (512 - id >> 1) + 256 + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i - 1][tileY] & 512) != 0) {
                     if (kartMaxSpeed < 256 + (id >> 1)) {
                        ObjectTable.setZ(playerIndex, 256 + (id >> 1) + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i][tileY] & 512) != 0) {
                     if (kartMaxSpeed < id >> 1) {
                        ObjectTable.setZ(playerIndex, (id >> 1) + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i][tileY] & 2048) != 0) {
                     if (kartMaxSpeed < newMaxSpeed - 256 >> 1) {
                        ObjectTable.setZ(playerIndex, (newMaxSpeed - 256 >> 1) + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i][tileY + 1] & 2048) != 0) {
                     if (kartMaxSpeed < (newMaxSpeed >> 1) + 256) {
                        ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + 256 + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i][tileY - 1] & 1024) != 0) {
                     if (kartMaxSpeed < 256 + (newMaxSpeed >> 1)) {
                        ObjectTable.setZ(playerIndex, 256 + (newMaxSpeed >> 1) + (tileX << 9));
                        onSlope = true;
                     }
                  } else if ((tileFlags[n][i][tileY] & 1024) != 0 && kartMaxSpeed < newMaxSpeed >> 1) {
                     ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + (tileX << 9));
                     onSlope = true;
                  }
               }

               // Still in the same column or row on the same layer while a slope rises ahead flips
               // that axis, so the kart bounces off the slope's side instead of landing on it.
               if (n >= 0 && n < layerCount) {
                  if (startCol == tileY && n == tileX) {
                     if ((tileFlags[tileX][i + 1][tileY] & 256) != 0 && offsetW > 0 || (tileFlags[tileX][i - 1][tileY] & 512) != 0 && offsetW < 0) {
                        angle = (360 + (360 - angle)) % 360;
                        offsetW = -offsetW;
                        MainCanvas.vibrate2(50);

                        bl = true;
                     }
                  }

                  if (startRow == i && n == tileX) {
                     if ((tileFlags[tileX][i][tileY + 1] & 2048) != 0 && nameIdx > 0 || (tileFlags[tileX][i][tileY - 1] & 1024) != 0 && nameIdx < 0) {
                        angle = (360 + (180 - angle)) % 360;
                        nameIdx = -nameIdx;
                        MainCanvas.vibrate2(50);

                        bl = true;
                     }
                  }
               }
            }

            // A slope catch that did not bounce switches to slope mode and skips this step's move;
            // the layer comes from props[2] divided by the 512-unit tile size.
            if (onSlope && !bl) {
               MainCanvas.vibrate2(50);
               ++hitCount;
               if (ObjectTable.props[playerIndex][2] % 512 > 0) {
                  ObjectTable.props[playerIndex][7] = ObjectTable.props[playerIndex][2] / 512 + 1;
               }

               animType = 3;
               break;
            }

            // A slow fall, above -32, settles into rolling; a faster one bounces up with a quarter
            // of the speed: -100 gives -(-100 >> 2) = 25.
            if (flag) {
               MainCanvas.vibrate2(50);
               ++hitCount;
               if (lockTimer > -32) {
                  animType = 1;
                  lockTimer = 0;
               } else {
                  lockTimer = -(lockTimer >> 2);
               }
            }

            // Caps the fall at 128 units per step.
            if (lockTimer < -128) {
               lockTimer = -128;
            }

            ObjectTable.move(playerIndex, nameIdx, offsetW, lockTimer);
            // Recomputes the layer from the new height so the next step reads the right tileFlags
            // layer.
            ObjectTable.props[playerIndex][7] = ObjectTable.props[playerIndex][2] >> 9;
            break;
         case 3:
            // moving along a slope
            flag = false;
            kartMaxSpeed = 0;
            if (collisionRegions[layer][0] != null) {
               for(n = 0; n < collisionRegions[layer][0].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][0][n][0], collisionRegions[layer][0][n][1], 0)) {
                     angle = (360 + (360 - angle)) % 360;
                     offsetW = -(pos.y % 512);

                     bumped = true;
                  }
               }
            }

            if (collisionRegions[layer][1] != null) {
               for(n = 0; n < collisionRegions[layer][1].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][1][n][0], collisionRegions[layer][1][n][1], 1)) {
                     angle = (360 + (360 - angle)) % 360;
                     offsetW -= next.y % 512 + 1;

                     bumped = true;
                  }
               }
            }

            if (collisionRegions[layer][3] != null) {
               for(n = 0; n < collisionRegions[layer][3].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][3][n][0], collisionRegions[layer][3][n][1], 3)) {
                     angle = (360 + (180 - angle)) % 360;
                     nameIdx -= next.x % 512 + 1;

                     bumped = true;
                  }
               }
            }

            if (collisionRegions[layer][2] != null) {
               for(n = 0; n < collisionRegions[layer][2].length; ++n) {
                  if (segmentCrossesBox(pos, next, collisionRegions[layer][2][n][0], collisionRegions[layer][2][n][1], 2)) {
                     angle = (360 + (180 - angle)) % 360;
                     nameIdx = -(pos.x % 512);

                     bumped = true;
                  }
               }
            }

            // Using the slope bit stored last step: moving against the slope's rise loses 256
            // speed, moving with it gains 256, and standing still gains 256 and turns the heading
            // downhill.
            if (animCount == 256 && offsetW < 0 || animCount == 512 && offsetW > 0) {
               kartMaxSpeed = -256;
            } else if (animCount == 256 && offsetW > 0 || animCount == 512 && offsetW < 0) {
               kartMaxSpeed = 256;
            } else if (animCount == 256 && offsetW == 0 || animCount == 512 && offsetW == 0) {
               kartMaxSpeed = 256;
               if (animCount == 512) {
                  angle = 270;
               } else {
                  angle = 90;
               }
            }

            if (animCount == 1024 && nameIdx > 0 || animCount == 2048 && nameIdx < 0) {
               kartMaxSpeed = -256;
            } else if (animCount == 1024 && nameIdx < 0 || animCount == 2048 && nameIdx > 0) {
               kartMaxSpeed = 256;
            } else if (animCount == 1024 && nameIdx == 0 || animCount == 2048 && nameIdx == 0) {
               kartMaxSpeed = 256;
               if (animCount == 1024) {
                  angle = 180;
               } else {
                  angle = 0;
               }
            }

            // flagIndex 0 feels half the slope effect.
            if (flagIndex == 0) {
               countdown += kartMaxSpeed >> 1;
            } else {
               countdown += kartMaxSpeed;
            }

            // Slope slowdown never drives speed below zero.
            if (countdown < 0) {
               countdown = 0;
            }

            tileX = (pos.x + nameIdx >> 9) + 1;
            tileY = (pos.y + offsetW >> 9) + 1;
            next.x = pos.x + nameIdx;
            next.y = pos.y + offsetW;
            // Height change since the last slope step; it carries into the air as vertical
            // velocity if the kart leaves the slope.
            lockTimer = ObjectTable.posZ(playerIndex) - prevZ;
            prevZ = ObjectTable.posZ(playerIndex);
            if (tileX >= 0 && tileY >= 0 && tileX < mapWidth && tileY < mapHeight) {
               newMaxSpeed = 512 - (ObjectTable.posX(playerIndex) + nameIdx) % 512;
               id = 512 - (ObjectTable.posY(playerIndex) + offsetW) % 512;
               i = ObjectTable.props[playerIndex][7];
               // Height follows the surface from the destination's fraction: layer 2, bit 256 here
               // and y fraction 100 give 412 >> 1 + 1024 - 512 = 718.
               if ((tileFlags[layer][tileY][tileX] & 256) != 0) {
                  ObjectTable.setZ(playerIndex, (id >> 1) + (i << 9) - 512);
                  animCount = 256;
               } else if ((tileFlags[layer][tileY + 1][tileX] & 256) != 0) {
                  ObjectTable.setZ(playerIndex, (id >> 1) + (i << 9) - 256);
                  animCount = 256;
               } else if ((tileFlags[layer][tileY - 1][tileX] & 512) != 0) {
                  ObjectTable.setZ(playerIndex, (i << 9) - (id >> 1));
                  animCount = 512;
               } else if ((tileFlags[layer][tileY][tileX] & 512) != 0) {
                  ObjectTable.setZ(playerIndex, (i << 9) - 256 - (id >> 1));
                  animCount = 512;
               } else if ((tileFlags[layer][tileY][tileX] & 2048) != 0) {
                  ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + (i << 9) - 512);
                  animCount = 2048;
               } else if ((tileFlags[layer][tileY][tileX + 1] & 2048) != 0) {
                  ObjectTable.setZ(playerIndex, (newMaxSpeed >> 1) + (i << 9) - 256);
                  animCount = 2048;
               } else if ((tileFlags[layer][tileY][tileX - 1] & 1024) != 0) {
                  ObjectTable.setZ(playerIndex, (i << 9) - (newMaxSpeed >> 1));
                  animCount = 1024;
               } else if ((tileFlags[layer][tileY][tileX] & 1024) != 0) {
                  ObjectTable.setZ(playerIndex, (i << 9) - 256 - (newMaxSpeed >> 1));
                  animCount = 1024;
               } else {
                  // No slope bit at or beside the destination means the kart has run off the
                  // slope.
                  flag = true;
               }
            }

            // On leaving, a height below mid-tile counts as the layer below; the height is then
            // snapped to that layer's base.
            if (!bumped && flag) {
               if (ObjectTable.posZ(playerIndex) % 512 < 256) {
                  --ObjectTable.props[playerIndex][7];
                  --layer;
               }

               i = ObjectTable.posZ(playerIndex);
               ObjectTable.setZ(playerIndex, 512 * ObjectTable.props[playerIndex][7]);
               // Later checks override earlier ones, so slope mode wins over rolling and the
               // drop-off bit when a slope continues above or beside the tile.
               if ((tileFlags[layer][tileY][tileX] & 2097152) != 0) {
                  animType = 2;
               } else if ((tileFlags[layer][tileY][tileX + 1] & 2048) == 0 && (tileFlags[layer][tileY][tileX - 1] & 1024) == 0 && (tileFlags[layer][tileY - 1][tileX] & 512) == 0 && (tileFlags[layer][tileY + 1][tileX] & 256) == 0) {
                  animType = 1;
               }

               if (layer < layerCount - 1) {
                  if ((tileFlags[layer + 1][tileY][tileX] & 2048) != 0 || (tileFlags[layer + 1][tileY][tileX] & 1024) != 0 || (tileFlags[layer + 1][tileY][tileX] & 512) != 0 || (tileFlags[layer + 1][tileY][tileX] & 256) != 0) {
                     animType = 3;
                     ++ObjectTable.props[playerIndex][7];
                  }
               }

               if ((tileFlags[layer][tileY][tileX + 1] & 2048) != 0 || (tileFlags[layer][tileY][tileX - 1] & 1024) != 0 || (tileFlags[layer][tileY - 1][tileX] & 512) != 0 || (tileFlags[layer][tileY + 1][tileX] & 256) != 0) {
                  animType = 3;
               }

               if (animType == 1) {
                  lockTimer = 0;
               }

               // When dropping into the air, the original height is restored so the fall starts
               // where the kart actually was.
               if (animType == 2) {
                  ObjectTable.setZ(playerIndex, i);
               }
            }

            // Only positive steps are capped at 128.
            if (nameIdx > 128) {
               nameIdx = 128;
            }

            if (offsetW > 128) {
               offsetW = 128;
            }

            // Height was already set through setZ, so only x and y move here.
            ObjectTable.move(playerIndex, nameIdx, offsetW, 0);
            break;
         case 4:
            // scripted arc from the base position towards the target object
            n = ObjectTable.posX(targetIndex) - baseX;
            tileX = ObjectTable.posY(targetIndex) - baseY;
            i = ObjectTable.posZ(targetIndex) - baseZ;
            // Sweeps table indices 0..256, half of the 512-entry table; frame 10 gives index 128
            // and places the kart halfway along each axis.
            id = (animFrame << 8) / 20;
            newMaxSpeed = 4096 * GameAssets.sinTable[id % 512] >> 16;
            aniX = baseX + n * animFrame / 20;
            aniY = baseY + tileX * animFrame / 20;
            aniZ = baseZ + i * animFrame / 20 + newMaxSpeed;
            // The bump is also added, halved, to the axis whose difference is not larger.
            if (n > tileX) {
               aniY += newMaxSpeed >> 1;
            } else {
               aniX += newMaxSpeed >> 1;
            }

            ObjectTable.setPosition(playerIndex, aniX, aniY, aniZ);
            ObjectTable.props[playerIndex][7] = ObjectTable.props[playerIndex][2] >> 9;
            // Frames 0..20 are drawn; the call that uses frame 20 adds the bonus and requests
            // state 112.
            if (animFrame++ == 20) {
               bonusCount += 3;
               MainCanvas.requestState(112);
            }
            break;
         default:
            break;
      }

      // Any wall or diagonal hit this step vibrates and costs an eighth of speed unless flagIndex
      // is 0 or 2 or the start tile has the bounce bit: 4096 becomes 3584.
      if (bumped) {
         MainCanvas.vibrate2(50);
         if (flagIndex != 0 && flagIndex != 2 && (tileFlags[layer][startRow][startCol] & 524288) == 0) {
            countdown -= countdown >> 3;
         }

         ++hitCount;
      }

      // Recorded every step regardless of mode; the checkpoint camera targets are derived from
      // this value.
      originX = 180 + ObjectTable.offsetX(playerIndex);
      originY = 320 - ObjectTable.offsetY(playerIndex);
   }

}
