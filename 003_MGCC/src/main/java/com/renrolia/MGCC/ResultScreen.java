/*
 * Runs input and drawing for a group of numbered MainCanvas states in a course-based game.
 * updateScreen turns keys and pointer taps into requestState calls, and renderScreen draws the
 * matching view each frame, ending each branch with an updateScroll call. startLevel builds the
 * player, base, camera and slot-point objects in ObjectTable from the CourseData tables for
 * worldIndex and levelIndex, then requests state 103. Score changes go through addScorePopup,
 * which updates PlayScreen.score and fills one of four popup slots; updatePopups moves those slots
 * through their stages, and drawPopups draws them relative to originX and originY. Every field is
 * static, so values set in one call are seen by all later calls.
 */
package com.renrolia.MGCC;

import unnamed.Canvas;

/**
 * Reads the CourseData tables spriteFrameTable, pieceBounds, pieceOffsets and slotPoints through
 * qualified names.
 */
public final class ResultScreen extends CourseData {
	   /**
	    * While true, state 106 ignores the accelerate input.
	    */
	   private static boolean inputLocked;
	   private static int cameraX2;
	   private static int cameraY2;
	   private static int deltaX;
	   private static int deltaY;
	   private static String messageText = "";
	   static int worldIndex;
	   static int levelIndex;
	   public static int idleTimer;
	   private static int animIndex;
	   private static int blinkTimer;
	   /**
	    * One byte per slot, built by startLevel: 0 where PlayScreen.slotStates is 1, otherwise -1.
	    * updateScreen only turns a 0 entry into 1.
	    */
	   private static byte[] clearFlags;
	   /**
	    * This code reads only the length of this table and the next two, to space menu rows in
	    * drawMenuItems.
	    */
	   private static short[][] secondaryFrames = {{73}, {166}, {9, 10, 11, 12}, {6, 7}, {49}};
	   private static short[][] tertiaryFrames = {{7}, {6}};
	   private static short[][] fallbackFrames = {{73}, {49}};
	   private static short[][] grid;
	   static int playerIndex;
	   static int baseIndex;
	   private static int camIndex;
	   static int[] otherIndices;
	   private static int moveCount;
	   private static int missCount;
	   private static int bestScore;
	   private static int lastScore;
	   /**
	    * Shown as h:mm:ss on the results panel when lives is 0.
	    */
	   private static long elapsedMillis;
	   public static int tileSize;
	   public static int cursorHalfY;
	   static int originX;
	   static int originY;
	   private static int leftEdgeTimer;
	   private static int panY;
	   /**
	    * renderScreen reads entries 1 to 3 in state 105 and scales them by actionCount or
	    * actionIndex.
	    */
	   private static int[] bounds;
	   /**
	    * Inset in pixels for the sliding panels. Each frame it shrinks three times by (v >> 2) +
	    * 1, so 100 becomes 74, 55, then 41. It settles at -1, because 0 - 1 = -1 and -1 - ((-1 >>
	    * 2) + 1) = -1.
	    */
	   private static int fadeLevel2;
	   private static int flagIndex;
	   private static int animPhase;
	   private static short[][] keyCodes;
	   private static int[] colorTable;
	   public static int lives;
	   /**
	    * One row per popup slot: [0] and [1] hold the position relative to the origin in 8.8 fixed
	    * point, [2] the amount, [4] the stage, [5] the stage timer and [6] the alpha used in stage
	    * 2.
	    */
	   private static int[][] heightTable;
	   /**
	    * True marks a popup slot as in use.
	    */
	   private static boolean[] doneFlags;
	   private static String[] labels;
	   /**
	    * Indexed by popup stage; gives how long that stage lasts.
	    */
	   private static final int[] gridDims;
	   private static final int popupRise;
	   private static int lastPopupIndex;
	   static int counterA;
	   static int counterB;
	   public static int bonusValue;
	   private static int itemCount;
	   private static int actionCount;
	   private static int actionIndex;
	   private static int nameIdx;
	   private static int offsetW;
	   private static int lockTimer;
	   private static int hitCount;
	   private static int animType;
	   private static int flashTimer;
	   /**
	    * altTable1 and altTable2 are indexed by PlayScreen.difficulty.
	    */
	   private static final byte[] animOffsets;
	   private static final byte[] altTable1;
	   private static final byte[] altTable2;
	   private static int amplitude;
	   private static int maxLength;
	   private static int baseX;
	   private static int baseY;
	   private static int baseZ;
	   public static final int boardTop;
	   private static final int barHeight;
	   private static String stageLabel;
	   /**
	    * In state 106, energy above 32 gives idleTimer 2, energy from 1 to 32 gives 1, and zero or
	    * less sends the game back to state 103.
	    */
	   private static int energy;
	   public static boolean dirty;
	   private static boolean dirty2;
	   private static final int maxX;
	   private static final int minX;
	   private static int blinkIndex;
	   private static boolean blinkOn;
	   private static boolean blinkToggled;
	   /**
	    * Indexed by blinkIndex, which starts at 0 and is flipped with 1 - blinkIndex, so only
	    * entries 0 and 1 are used.
	    */
	   private static final int[] blinkColors;
	   /**
	    * These four values give the pointer hit rectangle that state 106 treats like keys 4 and
	    * 15.
	    */
	   private static final int accelBtnHeight;
	   private static final int accelBtnWidth;
	   private static final int accelBtnX;
	   private static final int accelBtnY;
	   private static int frameCounter;

/**
 * Only states 103 and 106 react here; every other state falls through to the default and does
 * nothing.
 */
public static void updateScreen() {
	boolean consumed;
	switch (MainCanvas.state) {
	case 103:
		// Key 10 leads to the results (state 115) only once the puzzle is solved; prepareResults
		// runs after the state request.
		if (LevelScreen.puzzleSolved && MainCanvas.consumeKey((byte) 10, true)) {
			MainCanvas.requestState(115);
			prepareResults();
		}
		// The tap area is placed against x 349 using entries [3] and [4] of sprite frame 73, and
		// starts at the top of the screen.
		if (MainCanvas.hasPointer && MainCanvas.wasPointerInRect(349 - SpriteSheet.frames[73][3], 0,
				349 - SpriteSheet.frames[73][3] + SpriteSheet.frames[73][4], SpriteSheet.frames[73][4], false, true)) {
			MainCanvas.requestState(113);
		}
		if (MainCanvas.consumeKey((byte) 11, true)) {
			traceBallPath();
		}

		if (MainCanvas.consumeKey((byte) 10, true)) {
			MainCanvas.requestState(113);
			return;
		}
		break;

	case 106:
		// Key 4 is tried first; because of short-circuit evaluation, key 15 and the tap rectangle
		// are checked only when key 4 was not consumed.
		consumed = MainCanvas.consumeKey((byte) 4, true);
		if (consumed || MainCanvas.consumeKey((byte) 15, true)
				|| MainCanvas.wasPointerInRect(accelBtnX, accelBtnY, accelBtnX + accelBtnWidth, accelBtnY + accelBtnHeight,
						false, true)) {
			if (!inputLocked) {
				if (energy > 0) {
					// For example, energy 40 gives idleTimer 2, while energy 10 gives 1 and also
					// loads animIndex from altTable1 for the current difficulty.
					idleTimer = (energy > 32 ? 2 : 1);
					if (idleTimer == 1) {
						animIndex = altTable1[PlayScreen.difficulty];
					}
					// flagIndex -1 means no slot is marked. Entries that are -1 are left alone, so
					// only a slot that was unlocked at startLevel can become 1.
					if (flagIndex != -1 && clearFlags[flagIndex] == 0) {
						clearFlags[flagIndex] = 1;
					}
					MainCanvas.requestState(107);
					return;
				} else {
					MainCanvas.requestState(103);
					return;
				}
			}
		}
		break;

	default:
		break;
	}
}

	   /**
	    * States 113 to 117 draw the backdrop and a panel. The other states draw the course through
	    * renderFrame first and then add their overlays.
	    */
	   static void renderScreen(Canvas canvas) {
	      int decorIdx;
	      switch (MainCanvas.state) {
	         case 102:
	            renderFrame(canvas);
	            TextRenderer.drawText(canvas, 2, MainCanvas.strings, new short[]{170}, 180, 240, 349, TextRenderer.lineHeight(2), 1, 2, -1, true);
	            break;
	         case 103:
	         case 104:
	         case 107:
	         case 109:
	         case 110:
	            renderFrame(canvas);
	            // In state 109 with animType 4, a single frame (frameCount 1) gets a full-screen
	            // translucent fill.
	            if (animType == 4 && MainCanvas.state == 109 && MainCanvas.frameCount == 1) {
	               canvas.setColor(-1996488705);
	               canvas.fillRect(0, 0, 360, 640);
	            }

	            canvas.setAlpha(255);
	            paintMenuButtons();
	            paintOverlay(canvas);
	            drawPopups(canvas);
	            MainCanvas.updateScroll(2, 0);
	            break;
	         case 105:
	            renderFrame(canvas);
	            int extentLeft = bounds[1];
	            int extentVertical = bounds[2];
	            int extentRight = bounds[3];
	            // Bounds are scaled by the count and shifted right by 9; for example, a bound of
	            // 512 with actionCount 100 gives 100.
	            extentLeft = extentLeft * actionCount >> 9;
	            extentVertical = extentVertical * actionIndex >> 9;
	            extentRight = extentRight * actionCount >> 9;
	            int color = blinkColors[blinkIndex];
	            // The sine table is indexed by frameIndex * 8 mod 512, and the result is scaled by
	            // 11 >> 16 and offset by 5. The code treats pulse 0 as the start of a cycle and 11
	            // as its end.
	            int pulse = 5 + (11 * SpriteSheet.sineTable[(MainCanvas.frameIndex << 3) % 512]  >> 16);
	            int arrowHalf = 15;
	            if (pulse == 0) {
	               blinkOn = true;
	            }

	            // At 11 the cycle ends and the toggle is rearmed, so blinkIndex flips at most once
	            // per cycle.
	            if (pulse == 11) {
	               blinkToggled = false;
	               blinkOn = false;
	            }

	            // The arrow color flips halfway through each pulse, fading through white and black
	            if (blinkOn && pulse > 0) {
	               if (pulse == 5 && !blinkToggled) {
	                  blinkIndex = 1 - blinkIndex;
	                  blinkToggled = true;
	               }

	               // For example, pulse 2 gives a half-size of 15 - 6 = 9 and a blend weight of
	               // 102, and pulse 8 gives 15 * 3 / 5 = 9 and a weight of 153.
	               if (pulse < 5) {
	                  arrowHalf = 15 - 15 * pulse / 5;
	                  color = Canvas.blendColor(color, 16777215, 255 * pulse / 5);
	               } else if (pulse < 11) {
	                  arrowHalf = 15 * (pulse - 5) / 5;
	                  color = Canvas.blendColor(-16777216, color, 255 * (pulse - 5) / 5);
	               }
	            }

	            // Arrows point to the parts of the course that lie outside the view
	            if (leftEdgeTimer < extentLeft - extentRight) {
	               canvas.setColor(color);
	               canvas.fillTriangle(0 - pulse, 320, 30 - pulse, 320 - arrowHalf, 30 - pulse, 320 + arrowHalf);
	            }

	            if (originX > extentRight) {
	               canvas.setColor(color);
	               canvas.fillTriangle(pulse + 360, 320, pulse + 330, 320 - arrowHalf, pulse + 330, 320 + arrowHalf);
	            }

	            // The vertical arrows use the raw blinkColors entry, not the blended color of the
	            // side arrows.
	            if (panY < extentVertical) {
	               canvas.setColor(blinkColors[blinkIndex]);
	               canvas.fillTriangle(180, maxX - 30 - pulse, 180 - arrowHalf, maxX - pulse, 180 + arrowHalf, maxX - pulse);
	            }

	            // The top arrow is clipped to leave out the bottom boardTop pixels, and the
	            // full-screen clip is restored right after.
	            canvas.setClip(0, 0, 360, 640 - boardTop);
	            if (originY > -extentVertical) {
	               canvas.setColor(blinkColors[blinkIndex]);
	               canvas.fillTriangle(180, minX + pulse, 180 - arrowHalf, minX - 30 + pulse, 180 + arrowHalf, minX - 30 + pulse);
	            }

	            canvas.setClip(0, 0, 360, 640);
	            paintOverlay(canvas);
	            // The second updateScroll argument depends on SpriteSheet.currentFrame, which
	            // startLevel resets to 0.
	            if (SpriteSheet.currentFrame == 1) {
	               MainCanvas.updateScroll(2, 4);
	            } else {
	               MainCanvas.updateScroll(2, -1);
	            }
	            break;
	         case 106:
	            renderFrame(canvas);
	            paintMenuButtons();
	            paintOverlay(canvas);
	            drawPopups(canvas);
	            MainCanvas.updateScroll(-1, 7);
	            break;
	         case 112:
	            renderFrame(canvas);
	            if (!messageText.equals("")) {
	               TextRenderer.drawText(canvas, 2, messageText, 180, 426, 3, MainCanvas.frameCount);
	            }

	            paintOverlay(canvas);
	            drawPopups(canvas);
	            MainCanvas.updateScroll(6, -1);
	            break;
	         case 113:
	            drawBackground(canvas);
	            canvas.setClip(0, 0, 360, 640);
	            canvas.setColor(-870169566);
	            // The two bands pull back as fadeLevel2 shrinks: the top band is 160 - fadeLevel2
	            // tall and the bottom one starts at 480 + fadeLevel2.
	            canvas.fillRect(0, 0, 360, 160 - fadeLevel2);
	            canvas.fillRect(0, 480 + fadeLevel2, 360, 180);
	            canvas.setAlpha(255);
	            TextRenderer.drawText(canvas, 2, MainCanvas.strings[166], 180 - (TextRenderer.textWidth(2, MainCanvas.strings[166]) >> 1), 80 - TextRenderer.lineOffsets[2] - fadeLevel2, 0, -1);
	            int textY = 320 - TextRenderer.lineHeight(0);
	            // The text line is picked by animPhase, counting from string 87.
	            TextRenderer.drawText(canvas, 0, new String[] {MainCanvas.strings[87 + animPhase]}, 180, textY, 305, TextRenderer.lineHeight(0), 65, 2, MainCanvas.frameCount * 3 << 1, MainCanvas.frameCount < 2 || MainCanvas.slots[0] != -1);

	            for (decorIdx = 0; decorIdx < 3; ++decorIdx) {
	               fadeLevel2 -= (fadeLevel2 >> 2) + 1;
	            }

	            int iconX;
	            // This color fills the marker bar under the selected icon: green when that slot's
	            // state is 1, red otherwise.
	            if (PlayScreen.slotStates[animPhase] == 1) {
	               canvas.setRGB(0, 255, 0);
	            } else {
	               canvas.setRGB(255, 0, 0);
	            }

	            iconX = 22;
	            // The icons appear only after the fade has settled at -1 (see fadeLevel2).
	            if (fadeLevel2 == -1) {
	               // Four icons are placed 84 px apart from x 22; a slot whose state is -1 gets
	               // sprite 77 drawn over its icon.
	               for (decorIdx = 0; decorIdx < 4; ++decorIdx) {
	                  SpriteSheet.drawSprite(SpriteSheet.iconFrames[decorIdx], iconX, textY + (SpriteSheet.spriteList[84].getHeight() >> 1), 0);
	                  if (PlayScreen.slotStates[decorIdx] == -1) {
	                     SpriteSheet.drawSprite(77, iconX + (SpriteSheet.frames[77][3] >> 1), textY, 0);
	                  }

	                  if (decorIdx == animPhase) {
	                     canvas.fillRect(iconX, textY + (SpriteSheet.spriteList[84].getHeight() + (SpriteSheet.spriteList[84].getHeight() >> 1)), barHeight, 11);
	                  }

	                  iconX += 84;
	               }
	            }

	            MainCanvas.updateScroll(PlayScreen.slotStates[animPhase] == 1 ? 6 : -1, 7);
	            break;
	         case 114:
	         case 117:
	            drawBackground(canvas);
	            drawMenuItems(canvas);
	            MainCanvas.updateScroll(6, 7);
	            break;
	         case 115:
	            canvas.setClip(0, 0, 360, 640);
	            drawBackground(canvas);
	            // The panel opens from the middle: with fadeLevel2 at 100 it starts at y 180 and
	            // is 280 tall.
	            if (fadeLevel2 > 0) {
	               canvas.setColor(-870169566);
	               canvas.fillRoundRect(22, 80 + fadeLevel2, 316, 480 - (fadeLevel2 << 1), 40, 40);
	               canvas.setColor(-1);

	               for (decorIdx = 0; decorIdx < 3; ++decorIdx) {
	                  fadeLevel2 -= (fadeLevel2 >> 2) + 1;
	               }
	            } else {
	               canvas.setColor(-870169566);
	               canvas.fillRoundRect(22, 80, 316, 480, 40, 40);
	               canvas.setColor(-1);
	               int rowY;
	               // lives picks what the panel shows: 0 shows the stats list, 1 the score table
	               // and 3 the item view. Any other value leaves the panel empty.
	               if (lives == 0) {
	                  // Rows split the 480 px panel evenly; for example, 5 rows give a step of 80,
	                  // so the first row is at y 160.
	                  decorIdx = 480 / (keyCodes.length + 1);
	                  rowY = 80 + decorIdx;

	                  for (int i = 0; i < keyCodes.length; ++i) {
	                     TextRenderer.drawText(canvas, 0, MainCanvas.strings[keyCodes[i][0]], 37, rowY, 6, -1);
	                     if (i == 0) {
	                        // For example, 3,725,000 ms gives hours 1, minutes 2 and seconds 5,
	                        // shown as "1:02:05". Minutes and seconds are zero-padded, hours are
	                        // not.
	                        int seconds = (int)(elapsedMillis % 60000L / 1000L);
	                        int minutes = (int)(elapsedMillis % 3600000L / 60000L);
	                        int hours = (int)(elapsedMillis / 3600000L);
	                        String timeText = hours + ":";
	                        timeText = timeText + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":";
	                        timeText = timeText + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
	                        TextRenderer.drawText(canvas, 0, timeText, 323, rowY, 10, -1);
	                     } else if (i == 1) {
	                        TextRenderer.drawText(canvas, 0, "" + moveCount, 323, rowY, 10, -1);
	                     } else if (i == 2) {
	                        TextRenderer.drawText(canvas, 0, "" + missCount + "$", 323, rowY, 10, -1);
	                     } else if (i == 3) {
	                        TextRenderer.drawText(canvas, 0, "--------", 180, rowY, 3, -1);
	                     } else if (i == 4) {
	                        TextRenderer.drawText(canvas, 0, "" + bestScore + "$", 323, rowY, 10, -1);
	                     }

	                     rowY += decorIdx;
	                  }

	                  canvas.setColor(-870169566);
	                  // The score text width sets the size of a banner whose two triangular ends
	                  // reach 22 px past its sides.
	                  decorIdx = TextRenderer.textWidth(0, PlayScreen.score + " " + "$");
	                  canvas.fillRect(180 - (decorIdx >> 1), 580, decorIdx, 40);
	                  canvas.fillTriangle(180 - (decorIdx >> 1) - 22, 600, 180 - (decorIdx >> 1), 580, 180 - (decorIdx >> 1), 620);
	                  canvas.fillTriangle(180 + (decorIdx >> 1), 580, 180 + (decorIdx >> 1) + 22, 600, 180 + (decorIdx >> 1), 620);
	                  canvas.setAlpha(255);
	                  TextRenderer.drawText(canvas, 0, PlayScreen.score + " " + "$", 180, 600, 3, -1);
	               } else if (lives == 1) {
	                  paintScoreTable(canvas);
	               } else if (lives == 3) {
	                  // Below 3 items, the sprite is picked as 74 + itemCount; from 3 up, sprite
	                  // 78 is shown with a single message centred in the space below it.
	                  if (itemCount < 3) {
	                     SpriteSheet.drawSprite(74 + itemCount, 180 - (SpriteSheet.frames[74 + itemCount][3] >> 1), 280, 0);
	                     TextRenderer.drawText(canvas, 1, new String[] {MenuController.labelTexts[172]}, 180, 240, 305, TextRenderer.lineHeight(1), 65, 2, -1, true);
	                     TextRenderer.drawText(canvas, 0, MenuController.labelTexts[179] + ": " + lastScore + "$", 180, 400, 3, -1);
	                     TextRenderer.drawText(canvas, 0, MenuController.labelTexts[169] + ": " + PlayScreen.score + "$", 180, 480, 3, -1);
	                  } else {
	                     SpriteSheet.drawSprite(78, 180 - (SpriteSheet.frames[78][3] >> 1), 160, 0);
	                     decorIdx = 160 + SpriteSheet.frames[78][4];
	                     TextRenderer.drawText(canvas, 0, new String[] {MenuController.labelTexts[173]}, 180, decorIdx + (560 - decorIdx >> 1), 305, TextRenderer.lineHeight(0), 17, 2, -1, true);
	                  }
	               }
	            }

	            MainCanvas.updateScroll(6, -1);
	            break;
	         case 116:
	            drawBackground(canvas);
	            drawMenuItems(canvas);
	            MainCanvas.updateScroll(6, -1);
	      }

	   }

	   // Adds money to the score and shows the amount as a popup in the first free slot
	   private static void addScorePopup(int x, int y, int amount, int extra) {
		      missCount += amount;
		      PlayScreen.score += amount;
		      // The score is clamped at zero, but missCount keeps the full signed sum.
		      if (PlayScreen.score < 0) {
		         PlayScreen.score = 0;
		      }

		      // The targets are tested in index order, and only the first one reached queues a
		      // level.
		      if (PlayScreen.score >= LevelScreen.scoreTargets[0]) {
		         MainCanvas.queueLevel(15);
		      } else if (PlayScreen.score >= LevelScreen.scoreTargets[1]) {
		         MainCanvas.queueLevel(16);
		      } else if (PlayScreen.score >= LevelScreen.scoreTargets[2]) {
		         MainCanvas.queueLevel(17);
		      }

		      // If all four slots are busy, no popup is shown, but the score has already changed.
		      for (int slot = 0; slot < 4; ++slot) {
		         if (!doneFlags[slot]) {
		            // Stored relative to the origin so the popup follows the camera; for example,
		            // x 200 with originX 180 gives 20 << 8 = 5120.
		            heightTable[slot][0] = x - originX << 8;
		            heightTable[slot][1] = y - originY << 8;
		            heightTable[slot][2] = amount;
		            heightTable[slot][3] = -1;
		            heightTable[slot][4] = 0;
		            heightTable[slot][5] = 0;
		            heightTable[slot][6] = 255;
		            labels[slot] = "";
		            StringBuffer buffer = new StringBuffer();
		            String[] labelArray = labels;
		            // An amount of -30 gives the label "-30 $", and 15 gives "+15 $".
		            labelArray[slot] = buffer.append(labelArray[slot]).append(amount < 0 ? "-" : "+").append(Math.abs(amount)).append(" ").append("$").toString();
		            doneFlags[slot] = true;
		            break;
		         }
		      }

		      PlayScreen.statusText = PlayScreen.score + " " + "$";
		      dirty = true;
		   }

		   // Resets the camera offsets and puts the player back at its base position
		   private static void resetCamera() {
		      // The camera offsets are kept with 9 fractional bits, measured from the base
		      // object's screen position.
		      cameraX2 = originX - (180 + ObjectTable.getOffsetX(baseIndex)) << 9;
		      cameraY2 = originY - (320 - ObjectTable.getOffsetY(baseIndex)) << 9;
		      deltaY = 0;
		      deltaX = 0;
		      ObjectTable.placeObject(playerIndex, baseX, baseY, baseZ);
		      // Entry 7 of the player row is set from entry 2 with the same 9-bit shift removed.
		      ObjectTable.objects[playerIndex][7] = ObjectTable.objects[playerIndex][2] >> 9;
		      flashTimer = 40;
		   }

		   // Popups rise during their first stage and are removed after the second
		   private static void updatePopups() {
		      for (int i = 0; i < 4; ++i) {
		         if (doneFlags[i]) {
		            // The post-increment compares the old timer value, so a stage lasts
		            // gridDims[stage] + 2 updates. Ending stage 0 moves to stage 1 with the timer
		            // reset, and ending stage 1 frees the slot.
		            if (heightTable[i][5]++ > gridDims[heightTable[i][4]]) {
		               if (heightTable[i][4] == 1) {
		                  doneFlags[i] = false;
		               } else {
		                  ++heightTable[i][4];
		                  heightTable[i][5] = 0;
		               }
		            }

		            // Popups rise only during stage 0, by popupRise in fixed point per update.
		            if (heightTable[i][4] == 0) {
		               heightTable[i][1] -= popupRise;
		            }
		         }
		      }
		   }

		   /**
		    * Converts each position back from 8.8 fixed point and adds the current origin. Alpha
		    * is reset to 255 after every popup, so later drawing stays opaque, and lastPopupIndex
		    * ends as the highest active slot.
		    */
		   private static void drawPopups(Canvas canvas) {
		      for (int i = 0; i < 4; ++i) {
		         if (doneFlags[i]) {
		            if (heightTable[i][4] == 2) {
		               canvas.setAlpha(heightTable[i][6]);
		            }

		            TextRenderer.drawText(canvas, 0, labels[i], (heightTable[i][0] >> 8) + originX, (heightTable[i][1] >> 8) + originY, 3, -1);
		            lastPopupIndex = i;
		            canvas.setAlpha(255);
		         }
		      }

		   }

		   /**
		    * While fadeLevel2 is positive, only the opening panel is drawn, shrinking the inset
		    * three times per frame. After that, rows are spaced by a step that depends on the
		    * state.
		    */
		   private static void drawMenuItems(Canvas canvas) {
		      if (fadeLevel2 > 0) {
		         canvas.setColor(-870169566);
		         canvas.fillRoundRect(22, 80 + fadeLevel2, 316, 480 - (fadeLevel2 << 1), 40, 40);
		         canvas.setColor(-1);

		         for (int i = 0; i < 3; ++i) {
		            fadeLevel2 -= (fadeLevel2 >> 2) + 1;
		         }
		      } else {
		         int rowStep = 0;
		         if (MainCanvas.state == 114 || MainCanvas.state == 113) {
		            // Supporting vibration adds one gap; with a table of 5 entries, the step is
		            // 480 / 6 = 80 rather than 96.
		            rowStep = MainCanvas.vibrateSupported ? 480 / (secondaryFrames.length + 1) : 480 / secondaryFrames.length;
		         } else if (MainCanvas.state == 117) {
		            rowStep = 480 / (tertiaryFrames.length + 2);
		         } else if (MainCanvas.state == 116) {
		            rowStep = 480 / (fallbackFrames.length + 1);
		         }

		         canvas.setColor(-870169566);
		         canvas.fillRoundRect(22, 80, 316, 480, 40, 40);
		         canvas.setColor(-1);
		         if (MainCanvas.state == 114 || MainCanvas.state == 117) {
		            TextRenderer.drawText(canvas, 1, MenuController.labelTexts[19], 180, 32, 3, -1);
		         }

		         if (MenuController.focusIndex != -1) {
		            // The focus text is drawn one row step above the first row, and rowDrawn is
		            // set to true after its first draw.
		            TextRenderer.drawText(canvas, 0, MenuController.labelTexts, new short[] {MenuController.focusIndex}, 180, MenuController.rowStartY - rowStep, 270, TextRenderer.lineHeight(0), 3, 2, 999, !MenuController.rowDrawn || MainCanvas.slots[0] != -1);
		            MenuController.rowDrawn = true;
		         }

		         int rowY = MenuController.rowStartY;

		         for (int row = 0; row < MenuController.rowCount; ++row) {
		            int rowX = MenuController.rowX;
		            if (row == MenuController.focusRow) {
		               // The focused row's highlight is blended between two colors by blinkTimer.
		               canvas.setColorRGB(-6702285, -2232696, (blinkTimer << 8) / 10);
		               canvas.fillRect(22, rowY - 48, 316, 96);
		               canvas.setColor(-1);
		            }

		            // When a row has a label id, the label is drawn before the selected option
		            // text.
		            if (MenuController.rowLabelIds != null && MenuController.rowLabelIds[row] != -1) {
		               TextRenderer.drawText(canvas, MenuController.rowFont, MenuController.labelTexts[MenuController.rowLabelIds[row]] + " " + MenuController.labelTexts[MenuController.rowOptions[row][MenuController.rowSelection[row]]], rowX, rowY, MenuController.rowSpacing, -1);
		            } else {
		               TextRenderer.drawText(canvas, MenuController.rowFont, MenuController.labelTexts[MenuController.rowOptions[row][MenuController.rowSelection[row]]], rowX, rowY, MenuController.rowSpacing, -1);
		            }

		            // Rows with several options get blinking side arrows when focused
		            if (MenuController.rowOptions[row].length > 1) {
		               canvas.setColor(-13914841);
		               // The arrows show on 3 of every 4 frames (frameIndex & 3 nonzero), 105 px
		               // to each side of rowX.
		               if (row == MenuController.focusRow && (MainCanvas.frameIndex & 3) > 0) {
		                  canvas.fillTriangle(rowX - 90 - 15 - 11, rowY, rowX - 90 - 15, rowY - 11, rowX - 90 - 15, rowY + 11);
		                  canvas.fillTriangle(rowX + 90 + 15, rowY - 11, rowX + 90 + 15 + 11, rowY, rowX + 90 + 15, rowY + 11);
		               }
		            }

		            rowY += rowStep;
		         }

		      }
		   }

		   /**
		    * The player object must be created first, because the base object is placed at its
		    * position. The camera object becomes otherIndices[0], followed by one object for each
		    * slot point. The level then ends by requesting state 103.
		    */
		   private static void startLevel() {
			      dirty = true;
			      dirty2 = true;
			      frameCounter = 0;
			      int frameSlot = 0;
			      SpriteSheet.currentFrame = 0;
			      // actionCount is half of entry [3] of the frame and actionIndex a quarter of
			      // entry [4]; counterA and counterB keep the unscaled values.
			      actionCount = CourseData.spriteFrameTable[worldIndex][SpriteSheet.currentFrame][frameSlot][3] >> 1;
			      actionIndex = CourseData.spriteFrameTable[worldIndex][SpriteSheet.currentFrame][frameSlot][4] >> 2;
			      counterA = CourseData.spriteFrameTable[worldIndex][SpriteSheet.currentFrame][frameSlot][3];
			      counterB = CourseData.spriteFrameTable[worldIndex][SpriteSheet.currentFrame][frameSlot][4];
			      tileSize = 10;
			      cursorHalfY = 15;
			      playerIndex = ObjectTable.createObject(-1, -1, CourseData.pieceBounds[worldIndex][levelIndex][0], CourseData.pieceBounds[worldIndex][levelIndex][1], CourseData.pieceBounds[worldIndex][levelIndex][2], 2, 1);
			      lockTimer = 0;
			      offsetW = 0;
			      nameIdx = 0;
			      hitCount = 0;
			      animType = 0;
			      amplitude = altTable2[PlayScreen.difficulty];
			      baseIndex = ObjectTable.createObject(71, 71, ObjectTable.getPosX(playerIndex), ObjectTable.getPosY(playerIndex), ObjectTable.getPosZ(playerIndex), 3, 1);
			      animIndex = 0;
			      camIndex = ObjectTable.createObject(SpriteSheet.spawnPos[0], SpriteSheet.spawnPos[1], CourseData.pieceOffsets[worldIndex][levelIndex][0], CourseData.pieceOffsets[worldIndex][levelIndex][1], CourseData.pieceOffsets[worldIndex][levelIndex][2], 4, 0);
			      int pointCount = 0;
			      // Missing tables give pointCount 0, so otherIndices then holds only the camera
			      // object.
			      if (CourseData.slotPoints[worldIndex] != null && CourseData.slotPoints[worldIndex][levelIndex] != null) {
			         pointCount = CourseData.slotPoints[worldIndex][levelIndex].length;
			      }

			      otherIndices = new int[pointCount + 1];
			      otherIndices[0] = camIndex;

			      for (int i = 0; i < pointCount; ++i) {
			         otherIndices[i + 1] = ObjectTable.createObject(SpriteSheet.spawnPos[0] + 1, SpriteSheet.spawnPos[1] + 1, CourseData.slotPoints[worldIndex][levelIndex][i][0], CourseData.slotPoints[worldIndex][levelIndex][i][1], CourseData.slotPoints[worldIndex][levelIndex][i][2], 8, 0);
			      }

			      originX = 180 + ObjectTable.getOffsetX(playerIndex);
			      originY = 320 - ObjectTable.getOffsetY(playerIndex);
			      // For example, sizeIndex 2 gives 1024 + 682 = 1706.
			      maxLength = 1024 + PlayScreen.sizeIndex * 341;
			      // Background timing and bonusValue are reset only when coming from a state
			      // numbered below 101.
			      if (MainCanvas.previousState < 101) {
			         PlayScreen.savedLevel = LevelScreen.bgFrameIndex;
			         LevelScreen.bgFrameTimer = 0L;
			         LevelScreen.fadeAlpha = 0;
			         LevelScreen.bgPrevIndex = LevelScreen.bgFrameIndex;
			         bonusValue = colorTable[worldIndex];
			      }

			      clearFlags = new byte[4];

			      for (int i = 0; i < clearFlags.length; ++i) {
			         if (PlayScreen.slotStates[i] == 1) {
			            clearFlags[i] = 0;
			         } else {
			            clearFlags[i] = -1;
			         }
			      }

			      MainCanvas.requestState(103);
			   }

	   /**
	    * The backdrop is tinted with the colorTable entry for the current world.
	    */
	   private static void drawBackground(Canvas canvas) {
	      LevelScreen.drawBackdrop(canvas, (byte)0, colorTable[worldIndex], true);
	   }
}
