/*
 * Runs one frame of play-screen logic. updateGame first advances PlayerProfile timers and
 * GameFlow, then runs the branch for the current MainCanvas.state code (102 to 117), then, in
 * PlayerProfile.mode 1, moves a trailing camera object, and finally raises the dirty flags. The
 * branches hand control to each other only through MainCanvas.requestState, and they share the
 * static fields below: the aim angle and its turn speed, the oscillating meter value optB and its
 * derived energy, the view origin, the chosen menu entry flagIndex and the results-screen phase
 * held in lives. The order of the three stages matters, because the camera stage reads the angle
 * and animIndex that the state branch has just updated.
 */
package com.renrolia.MGCC;

import unnamed.Point;

public final class CollisionHelper extends CourseData {
    /**
     * Stays true while the accelerate key or button is held in state 103; the frame on which it is
     * seen released starts state 106.
     */
    private static boolean inputLocked = false;
    public static int gameMode;
    public static Point ballSprite;
    public static Point ballShadow;
    private static int cameraX2;
    private static int cameraY2;
    private static int deltaX;
    private static int deltaY;
    /**
     * Used one-based: every per-world table in this file is indexed with worldIndex - 1.
     */
    static int worldIndex;
    /**
     * Runs from 0 to 7; the results screen treats 7 as the last level of a world.
     */
    static int levelIndex;
    /**
     * Set to 3 in state 112 once the sprite has finished sliding in.
     */
    public static int idleTimer;
    private static int drawX;
    private static int animIndex;
    private static int actionTimer;
    private static int menuBackState;
    private static int lastMenuCode;
    private static int blinkTimer;
    private static int blinkState;
    private static byte[] clearFlags;
    private static short[][] grid;
    private static int fadeMax;
    private static int speedStep;
    /**
     * Turn speed in degrees per frame. It grows by 3 every speedStep frames while a turn key is
     * held and drops to 0 when no key is held.
     */
    private static int bonusA;
    /**
     * Aim angle in degrees. Each branch that changes it wraps it back into 0 to 359.
     */
    private static int angle;
    /**
     * Target angle that state 104 eases the aim angle toward.
     */
    private static int heading;
    private static int bonusB;
    /**
     * Lagging copy of angle that drives the camera in mode 1. It follows angle by an eighth of the
     * gap per frame once bonusB passes 5.
     */
    private static int angleSaved;
    private static int bonusD;
    private static int bonusE;
    static int playerIndex;
    static int baseIndex;
    private static int cameraIndex;
    static int hitIndex;
    private static int roundScore;
    /**
     * Points still waiting in state 115 phase 0 to be moved into PlayerProfile.score.
     */
    private static int bestScore;
    /**
     * Placement bonus taken from PlayerProfile.bonusTable and paid out in state 115 phase 3.
     */
    private static int lastScore;
    public static int tileSize;
    private static int camOffsetX;
    private static int camOffsetY;
    static int originX;
    static int originY;
    private static int leftEdgeTimer;
    private static int panY;
    private static int[] bounds;
    private static int fadeLevel2;
    /**
     * Remaining scroll distance for the intro in state 102. It shrinks to exactly 0.
     */
    private static int scrollTarget;
    /**
     * Entry picked in state 113, from 0 to 3, or -1 for none.
     */
    private static int flagIndex;
    private static boolean touchDragging;
    private static int animPhase;
    /**
     * Used as the phase of the results state 115: 0 pays out points and builds the standings, 1
     * shows them, and 3 pays the placement bonus.
     */
    public static int lives;
    private static int[][] heightTable;
    private static int lastPopupIndex;
    /**
     * Rank of player 0 in the final standings, where 0 is the first place.
     */
    private static int itemCount;
    /**
     * Ranked copy of the score table, indexed by world, then by level row (the last row holds the
     * totals), then by rank.
     */
    private static byte[][][] pieceStates;
    /**
     * Player index for each rank. It is filled with -1 before the ranks are assigned.
     */
    private static int[] rowStates;
    private static int actionCount;
    private static int actionIndex;
    private static int lockTimer;
    private static int animType;
    private static boolean finished;
    private static boolean inTransition;
    private static final byte[] animOffsets;
    private static final byte[] altTable2;
    private static int amplitude;
    private static int animCount2;
    private static final byte[] altTable3;
    private static final byte[] altTable4;
    private static int countdown;
    /**
     * Direction of the meter in state 106: false while rising, true while falling.
     */
    private static boolean finished2;
    public static final int boardLeft;
    public static final int boardTop;
    private static int meterFill;
    private static final int[] rowOffsets;
    /**
     * Either optB >> 8 while the meter runs, or a value that halves toward 0 in states 103 and
     * 104.
     */
    private static int energy;
    /**
     * Meter value. It climbs toward 16384 and falls back to 0 in state 106.
     */
    private static int optB;
    public static boolean dirty;
    private static boolean dirty2;
    private static int hintMode;
    private static final int leftBtnWidth;
    private static final int buttonSize;
    private static final int buttonHeight;
    private static final int buttonSizeB;
    private static final int buttonXB;
    private static final int brakeBtnWidth;
    private static final int brakeBtnX;
    private static final int accelBtnHeight;
    private static final int accelBtnWidth;
    private static final int accelBtnX;
    private static final int accelBtnY;
    private static int[][][] tileFlags;
    
    /**
     * Called once per frame. It may request a new state, but it reads MainCanvas.state only as it
     * stands now.
     */
    static void updateGame() {
        PlayerProfile.updateTimers();
        GameFlow.update();
        switch (MainCanvas.state) {
            case 102: {
                // Maps the remaining distance onto the 512-entry sine table. For example, 640 << 8
                // / 640 gives index 256. The wobble is that sine scaled by the distance itself, so
                // it fades out as the scroll ends.
                int phase = (scrollTarget << 8) / 640 % 512;
                int wobble = scrollTarget * GameAssets.sineTable[phase % 512] >> 16 >> 1;
                originX = 180 + ObjectTable.offsetX(playerIndex) + wobble;
                originY = 320 - ObjectTable.offsetY(playerIndex) + scrollTarget;
                // This is checked before the decrement below, so state 103 is requested on the
                // frame after the distance reaches 0.
                if (scrollTarget == 0) {
                    MainCanvas.requestState(103);
                }
                // Three shrink steps per frame, each removing an eighth plus 1. For example, 640
                // becomes 559, then 489, then 427. A step never exceeds the remaining value, so
                // the distance stops at 0 and never goes below it.
                for (int step = 0; step < 3; ++step) {
                    if (scrollTarget > 0) {
                        scrollTarget -= (scrollTarget >> 3) + 1;
                    }
                }
                break;
            }
            case 103:
				if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.wasSoftKeyPressed(0)) {
					MainCanvas.requestState(105);
				}
				if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
					MainCanvas.requestState(114);
				}
				// Holding only arms the meter. Starting it on release means a single
				// press-and-release enters state 106 once.
				if (MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.wasPointerInRect(accelBtnX, accelBtnY, accelBtnX + accelBtnWidth, accelBtnY + accelBtnHeight, false, true)) {
					inputLocked = true;
				} else if (inputLocked) {
					countdown = 0;
					MainCanvas.requestState(106);
					inputLocked = false;
				}
				// Right-turn input. The touch rectangle sits around buttonXB, level with the left
				// button's band.
				if (!(MainCanvas.consumeKey((byte) 3, false) ||
						MainCanvas.consumeKey((byte) 16, false) ||
						MainCanvas.wasPointerInRect(buttonXB,
								410 + (buttonSizeB >> 1) - 20,
								buttonXB + (buttonHeight >> 1) + buttonHeight,
								410 + (buttonSizeB << 1) - 20, false, true))) {
					if (MainCanvas.consumeKey((byte) 2, false) ||
							MainCanvas.consumeKey((byte) 14, false) ||
							MainCanvas.wasPointerInRect(0,
									410 + (buttonSize >> 1) - 20,
									11 + (leftBtnWidth >> 1) + leftBtnWidth,
									410 + (buttonSize << 1) - 20, false, true)) {
						// Speeds up by 3 only on frames that are multiples of speedStep, and stops
						// once fadeMax is reached. The result can pass fadeMax by up to 2.
						if (bonusA < fadeMax && MainCanvas.frameIndex % speedStep == 0) {
							bonusA += 3;
						}
						// Adding 360 before the modulo keeps the result within 0 to 359 for any
						// speed up to 360. For example, angle 5 with speed 9 gives 356.
						angle = angle + 360 - bonusA;
						angle %= 360;
						traceBallPath();
					} else if (MainCanvas.consumeKey((byte) 0, true) ||
							MainCanvas.consumeKey((byte) 12, true) ||
							MainCanvas.consumeKey((byte) 1, true) ||
							MainCanvas.consumeKey((byte) 18, true) ||
							MainCanvas.wasPointerInRect(brakeBtnX - (brakeBtnWidth >> 1),
									350,
									brakeBtnX + (brakeBtnWidth << 1),
									410 + (buttonSize >> 1) - 20, true, false)) {
						// Up, down or brake input hands the angle to state 104, which eases it
						// toward heading.
						MainCanvas.requestState(104);
					} else {
						// With no turn input at all, the next turn starts again from the slowest
						// speed.
						bonusA = 0;
					}
				} else {
					if (bonusA < fadeMax && MainCanvas.frameIndex % speedStep == 0) {
						bonusA += 3;
					}
					angle = angle + 360 + bonusA;
					angle %= 360;
					traceBallPath();
				}
				// Control then falls into the 104 branch, so energy also decays while aiming.
				decayOffsets();
				// falls through to the shared update of state 104
            case 104:
                // Halves the value plus 1 each frame without going below 0. For example, 10
                // becomes 4, then 1, then 0.
                if (energy > 0) {
                    energy -= (energy >> 1) + 1;
                }
                // The easing runs only when the switch was entered at 104, not when control fell
                // through from 103.
                if (MainCanvas.state == 104) {
                    if (angle != heading) {
                        if (angle < heading) {
                            // Moves a quarter of the gap plus 1, which never overshoots. For
                            // example, 10 toward 30 gives 16, 20, 23, 25, 27, 28, 29, 30, and
                            // state 103 is requested on the following frame.
                            angle += (heading - angle >> 2) + 1;
                        } else {
                            angle -= (angle - heading >> 2) + 1;
                        }
                        angle = (angle + 360) % 360;
                        traceBallPath();
                    } else {
                        MainCanvas.requestState(103);
                    }
                }
                updatePopups();
                break;
            // Free-look panning. Confirming returns to state 103 and resets both pan offsets so
            // the view recentres on the player.
            case 105: {
				if (MainCanvas.consumeKey((byte) 5, true) || MainCanvas.wasSoftKeyPressed(0)) {
					MainCanvas.resetInput();
					MainCanvas.requestState(103);
					leftEdgeTimer = 0;
					panY = 0;
					originX = 180 + ObjectTable.offsetX(playerIndex);
					originY = 320 - ObjectTable.offsetY(playerIndex);
				}
                // Pan limits come from bounds scaled by actionIndex or actionCount in 1/512 units.
                // For example, bounds[2] 1024 with actionIndex 256 gives 512.
                int panLimitY = bounds[2] * actionIndex >> 9;
                int panMinX = bounds[3] * actionCount >> 9;
                int panRangeX = bounds[1] * actionCount >> 9;
				// Right input pans by 15 units. The offset is shifted by GameAssets.shiftBits
				// before it is added to the player-centred origin, and this pan stops once originX
				// reaches panMinX.
				if ((MainCanvas.consumeKey((byte) 3, false) || MainCanvas.consumeKey((byte) 16, false)
						|| MainCanvas.wasPointerInRect(270, 160, 360, 480, false, true))
						&& originX > panMinX) {
					leftEdgeTimer -= 15;
					originX = 180 + ObjectTable.offsetX(playerIndex) + (leftEdgeTimer << GameAssets.shiftBits);
				}
				if ((MainCanvas.consumeKey((byte) 2, false) || MainCanvas.consumeKey((byte) 14, false)
						|| MainCanvas.wasPointerInRect(0, 160, 90, 480, false, true))
						&& leftEdgeTimer < panRangeX - panMinX) {
					leftEdgeTimer += 15;
					originX = 180 + ObjectTable.offsetX(playerIndex) + (leftEdgeTimer << GameAssets.shiftBits);
				}
				// Vertical panning moves 30 units per frame, with the allowed range set by
				// panLimitY.
				if ((MainCanvas.consumeKey((byte) 0, false) || MainCanvas.consumeKey((byte) 12, false)
						|| MainCanvas.wasPointerInRect(90, 0, 270, 160, false, true))
						&& panY < panLimitY) {
					panY += 30;
					originY = 320 - ObjectTable.offsetY(playerIndex) + (panY << GameAssets.shiftBits);
				}
				if ((MainCanvas.consumeKey((byte) 1, false) || MainCanvas.consumeKey((byte) 18, false)
						|| MainCanvas.wasPointerInRect(90, 480, 270, 640, false, true)) && originY > -panLimitY) {
					panY -= 30;
					originY = 320 - ObjectTable.offsetY(playerIndex) + (panY << GameAssets.shiftBits);
				}
				break;
            }
            case 106: {
                // The step is a per-layout base plus a share of the current value, so the meter
                // speeds up as it fills. For example, in layout 0 with optB 8000, the step is the
                // base plus 1000. Layout 4 runs at constant speed, and an unknown layout gets a
                // step of 0.
                int baseStep = rowOffsets[PlayerProfile.layoutIndex];
                int step = 0;
                switch (PlayerProfile.layoutIndex) {
                    case 0: {
                        step = baseStep + (optB >> 3);
                        break;
                    }
                    case 1: {
                        step = baseStep + (optB >> 4);
                        break;
                    }
                    case 2: {
                        step = baseStep + optB / 24;
                        break;
                    }
                    case 3: {
                        step = baseStep + (optB >> 5);
                        break;
                    }
                    case 4: {
                        step = baseStep;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (!finished2) {
                    optB += step;
                    // Turns around when the next step of the current size would reach 16384.
                    if (optB + step >= 16384) {
                        finished2 = true;
                    }
                } else {
                    // When no entry is selected (flagIndex 0 is the case tested here) the meter
                    // falls at half speed. Reaching 0 or below makes it climb again.
                    optB -= ((flagIndex == 0) ? (step >> 1) : step);
                    if (optB <= 0) {
                        finished2 = false;
                    }
                }
                // Scales the meter down by 256, so 16383 gives 63.
                energy = optB >> 8;
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(103);
                }
                updatePopups();
                break;
            }
            case 107:
                animateSprites();
                updatePopups();
                break;
            case 109:
                if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(114);
                }
				// Entry 1 adds two controls while the ball moves: brake input restarts state 109,
				// and accelerate input cancels back to aiming.
				if (flagIndex == 1) {
					if (MainCanvas.consumeKey((byte) 0, true) ||
							MainCanvas.consumeKey((byte) 12, true) ||
							MainCanvas.wasPointerInRect(brakeBtnX - (brakeBtnWidth >> 1), 350,
									brakeBtnX + (brakeBtnWidth << 1),
									410 + (buttonSize >> 1) - 20, false, true)) {
						inTransition = false;
						MainCanvas.requestState(109);
					}
					if (MainCanvas.consumeKey((byte) 4, true) ||
							MainCanvas.consumeKey((byte) 15, true) ||
							MainCanvas.wasPointerInRect(accelBtnX, accelBtnY, accelBtnX + accelBtnWidth,
									accelBtnY + accelBtnHeight, false, true)) {
						energy = 0;
						countdown = 0;
						MainCanvas.requestState(103);
						animType = 0;
						// Leaves the switch at once, skipping moveBall and the popups for this
						// frame.
						break;
					}
				}
                moveBall();
                animateSprites();
                // The shot is treated as over only when the countdown has run out, no lock is
                // active, animType is not 3 and finished is false.
                if (countdown <= 0 && lockTimer == 0 && animType != 3 && !finished) {
                    // Grid lookups add 1 to the column and row, so tileFlags is indexed one cell
                    // further in than the object's grid position. Record field 7 selects the
                    // layer.
                    int col = ObjectTable.gridCol(CollisionHelper.playerIndex) + 1;
                    int row = ObjectTable.gridRow(CollisionHelper.playerIndex) + 1;
                    int level = ObjectTable.records[CollisionHelper.playerIndex][7];
                    if ((CollisionHelper.tileFlags[level][row][col] & 0x400000) != 0) {
                        CollisionHelper.resetCamera();
                    }
                    CollisionHelper.animType = 0;
                    MainCanvas.requestState(103);
					// Entries other than 1 are used up: the entry is marked in clearFlags and
					// deselected after the shot. Entry 1 stays selected.
					if (CollisionHelper.flagIndex != -1 && CollisionHelper.flagIndex != 1) {
						if (CollisionHelper.clearFlags[CollisionHelper.flagIndex] == 0) {
							CollisionHelper.clearFlags[CollisionHelper.flagIndex] = 1;
						}
						CollisionHelper.flagIndex = -1;
					}
                }
                updatePopups();
                break;
            case 110:
                // Waits 10 frames, then places the player at slot hitIndex - 1, so hitIndex must
                // be at least 1. Record field 7 is set to the slot's third value divided by 512.
                if (MainCanvas.frameCount == 10) {
                    ObjectTable.setBounds(CollisionHelper.playerIndex, CourseData.slotRects[CollisionHelper.worldIndex][CollisionHelper.levelIndex][CollisionHelper.hitIndex - 1][0], CourseData.slotRects[CollisionHelper.worldIndex][CollisionHelper.levelIndex][CollisionHelper.hitIndex - 1][1], CourseData.slotRects[CollisionHelper.worldIndex][CollisionHelper.levelIndex][CollisionHelper.hitIndex - 1][2]);
                    ObjectTable.records[CollisionHelper.playerIndex][7] = CourseData.slotRects[CollisionHelper.worldIndex][CollisionHelper.levelIndex][CollisionHelper.hitIndex - 1][2] >> 9;
                    // The shift applies to the whole difference, so this is the gap between the
                    // two centres multiplied by 512.
                    CollisionHelper.cameraX2 = ObjectTable.centerX(CollisionHelper.playerIndex) - ObjectTable.centerX(CollisionHelper.baseIndex) << 9;
                    CollisionHelper.cameraY2 = ObjectTable.centerY(CollisionHelper.playerIndex) - ObjectTable.centerY(CollisionHelper.baseIndex) << 9;
                    CollisionHelper.deltaX = (CollisionHelper.deltaY = 0);
                    MainCanvas.requestState(103);
                }
                updatePopups();
                decayOffsets();
                break;
            case 112:
                // The results animation waits 10 frames and until decayOffsets returns false.
                if (MainCanvas.frameCount > 10 && !decayOffsets()) {
                    boolean animating = false;
                    if (CollisionHelper.animCount2 > 0) {
                        animating = true;
                        --CollisionHelper.animCount2;
                        // Slides the sprite in: the offset shrinks by amplitude each frame until
                        // animCount2 reaches 0. In mode 1 the shadow follows 53 units to the
                        // right.
                        CollisionHelper.drawX = CollisionHelper.animOffsets[CollisionHelper.animIndex] + CollisionHelper.animCount2 * CollisionHelper.amplitude;
                        CollisionHelper.ballSprite.setX(CollisionHelper.drawX);
						if (PlayerProfile.mode == 1) {
							CollisionHelper.ballShadow.setX(CollisionHelper.drawX + 53);
						}
                    } else {
                        CollisionHelper.idleTimer = 3;
                    }
					boolean confirmed = false;
					if (!animating) {
						// altTable4 for the current mode must be at least 3, or the modulo below
						// divides by zero.
						int frameDelay = CollisionHelper.altTable4[PlayerProfile.mode] / 3;
						if (MainCanvas.frameIndex % frameDelay == 0) {
							CollisionHelper.drawX = CollisionHelper.altTable2[PlayerProfile.mode] << 3;
							CollisionHelper.ballSprite.setX(CollisionHelper.drawX + CollisionHelper.animIndex);
							++CollisionHelper.animIndex;
						}
						// Loops the idle frames back to 0, except in mode 3, where the last frame
						// is held.
						if (CollisionHelper.animIndex == CollisionHelper.altTable3[PlayerProfile.mode]) {
							CollisionHelper.animIndex = ((PlayerProfile.mode == 3) ? (CollisionHelper.altTable3[PlayerProfile.mode] - 1) : 0);
						}
						// Confirm input is only read after the slide has ended.
						confirmed = (MainCanvas.consumeKey((byte) 4, true) || MainCanvas.consumeKey((byte) 15, true) || MainCanvas.consumeKey((byte) 5, true) || MainCanvas.wasPointerInRect(0, 0, 360, 640 - MainCanvas.softKeyHeight, true, false) || MainCanvas.wasSoftKeyPressed(0));
					}
					if (confirmed) {
						// Mode 2 scores against PlayerProfile.bestMark: beating it records result
						// 6, otherwise result 5. Levels 9 and 10 are queued on the first and fifth
						// result 5.
						if (CollisionHelper.gameMode == 2) {
							if (CollisionHelper.roundScore > PlayerProfile.bestMark) {
								PlayerProfile.resultState = 6;
								PlayerProfile.stageResult = 6;
								++PlayerProfile.playCount;
							} else {
								PlayerProfile.resultState = 5;
								PlayerProfile.stageResult = 5;
								++PlayerProfile.lineCount;
								if (PlayerProfile.lineCount == 1) {
									MainCanvas.queueLevel(9);
								} else if (PlayerProfile.lineCount == 5) {
									MainCanvas.queueLevel(10);
								}
							}
							CollisionHelper.finishHole();
							MainCanvas.requestState(51);
						} else {
							CollisionHelper.finishHole();
							MainCanvas.requestState(115);
						}
					}
                }
                updatePopups();
                break;
            case 113:
                if (MainCanvas.hasPointer) {
					if (MainCanvas.wasPointerInRect(22, 160, 338, 640 - MainCanvas.softKeyHeight, false, true)) {
						// Four slots, each 84 pixels wide, starting at x 22. For example, a
						// pointer at x 200 gives (200 - 22) / 84 = 2. frameCount is reset only
						// when the slot changes.
						if (CollisionHelper.animPhase != (MainCanvas.pointerX[0] - 22) / 84) {
							CollisionHelper.animPhase = (MainCanvas.pointerX[0] - 22) / 84;
							CollisionHelper.touchDragging = true;
							MainCanvas.frameCount = 0;
						}
					} else if (CollisionHelper.touchDragging) {
						// Acts when the pointer has left the selection rectangle after touching
						// it. If the last pointer position lies in the band half a sprite-84 width
						// above or below y 320, and the slot is enabled, the slot is toggled.
						if (MainCanvas.pointerX[0] > 22 && MainCanvas.pointerX[0] < 338 && MainCanvas.pointerY[0] > 320 - (GameAssets.sprites[84].width() >> 1) && MainCanvas.pointerY[0] < 320 + (GameAssets.sprites[84].width() >> 1) && PlayerProfile.menuEnabled[CollisionHelper.animPhase] == 1) {
							CollisionHelper.flagIndex = ((CollisionHelper.flagIndex != CollisionHelper.animPhase) ? CollisionHelper.animPhase : -1);
						}
						CollisionHelper.touchDragging = false;
					}
                }
				// Keys 2 and 3 step through the four slots with wraparound. For example, (4 + 0 -
				// 1) % 4 = 3.
				if (MainCanvas.consumeKey((byte) 2, true)) {
					CollisionHelper.animPhase = (4 + CollisionHelper.animPhase - 1) % 4;
					MainCanvas.frameCount = 0;
				} else if (MainCanvas.consumeKey((byte) 3, true)) {
					CollisionHelper.animPhase = (4 + CollisionHelper.animPhase + 1) % 4;
					MainCanvas.frameCount = 0;
				} else {
					if (MainCanvas.consumeKey((byte) 4, true) ||
							MainCanvas.consumeKey((byte) 15, true) ||
							MainCanvas.consumeKey((byte) 5, true) ||
							MainCanvas.wasSoftKeyPressed(0)) {
						// Choosing an enabled slot toggles it (choosing it again clears it to -1)
						// and returns to aiming. A disabled slot ignores confirm.
						if (PlayerProfile.menuEnabled[CollisionHelper.animPhase] == 1) {
							CollisionHelper.flagIndex = ((CollisionHelper.flagIndex != CollisionHelper.animPhase) ? CollisionHelper.animPhase : -1);
							MainCanvas.requestState(103);
						}
					} else if (MainCanvas.consumeKey((byte) 6, true) ||
							MainCanvas.wasSoftKeyPressed(1)) {
						// Back returns to whatever state code lastMenuCode holds.
						MainCanvas.requestState(CollisionHelper.lastMenuCode);
					}
				}
                break;
            case 114:
				if (MainCanvas.consumeKey((byte) 6, true) || MainCanvas.wasSoftKeyPressed(1)) {
					MainCanvas.requestState(menuBackState);
				} else {
					MenuController.update();
					if (MenuController.selected) {
						// Entry 0 resumes, entry 1 opens the slot menu, and the last entry, at
						// actionTimer - 1, opens the quit confirmation in state 117.
						if (MenuController.index == 0) {
							MainCanvas.requestState(CollisionHelper.menuBackState);
						} else if (MenuController.index == 1) {
							MainCanvas.requestState(113);
						} else if (MenuController.index == actionTimer - 1) {
							MainCanvas.requestState(117);
						}
						MenuController.selected = false;
					} else if (MenuController.released) {
						// Entry 2 controls ButtonPanel. The second assignment decides enabled,
						// from whether the entry's value is nonzero, and when enabled the panel is
						// pressed with 4 + worldIndex.
						if (MenuController.index == 2) {
							ButtonPanel.enabled = (MenuController.values[2] == 0);
							ButtonPanel.enabled = (MenuController.values[MenuController.index] != 0);
							ButtonPanel.value = MenuController.values[MenuController.index];
							ButtonPanel.refresh();
							if (ButtonPanel.enabled) {
								ButtonPanel.press((byte) (4 + CollisionHelper.worldIndex), true, 0);
							}
						} else if (MainCanvas.vibrateSupported) {
							// Any other released entry sets vibration from the entry at
							// actionTimer - 2, where value 0 means on. Turning it on gives a 150
							// vibration as feedback.
							MainCanvas.vibrateEnabled = (MenuController.values[CollisionHelper.actionTimer - 2] == 0);
							if (MainCanvas.vibrateEnabled) {
								MainCanvas.vibrate2(150);
							}
						}
					}
				}
                // The timer counts up to 10 and back down to -1, so blinkState flips about every
                // eleven frames.
                if (CollisionHelper.blinkState == 0) {
                    if (CollisionHelper.blinkTimer++ >= 9) {
                        CollisionHelper.blinkState = 1;
                    }
                } else if (CollisionHelper.blinkTimer-- <= 0) {
                    CollisionHelper.blinkState = 0;
                }
                break;
            case 115:
                // Phase 0 pays out bestScore one point per frame, starting after frame 30.
                if (CollisionHelper.lives == 0) {
                    if (CollisionHelper.bestScore > 0 && MainCanvas.frameCount > 30) {
                        --CollisionHelper.bestScore;
                        ++PlayerProfile.score;
                    }
					if (MainCanvas.consumeKey((byte) 5, true) ||
							MainCanvas.consumeKey((byte) 4, true) ||
							MainCanvas.consumeKey((byte) 15, true) ||
							MainCanvas.wasSoftKeyPressed(0)) {
						// The first confirm only skips the 30-frame wait, and the next pays out
						// the rest at once. Only after that does confirm move on.
						if (MainCanvas.frameCount < 30) {
							MainCanvas.frameCount = 30;
						} else if (CollisionHelper.bestScore > 0) {
							PlayerProfile.score += CollisionHelper.bestScore;
							CollisionHelper.bestScore = 0;
						} else if (CollisionHelper.gameMode == 1) {
							// Sets the starting page of the standings: 0 for levels 0 to 3, and 4
							// for later levels.
							CollisionHelper.hintMode = ((CollisionHelper.levelIndex < 4) ? 0 : 4);
							// The current round's score is stored as player 0's entry for this
							// level.
							PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][CollisionHelper.levelIndex][0] =
									(byte) CollisionHelper.roundScore;
							// row 8 holds each player's running total over the levels played
							int total = 0;
							// Totals are stored as bytes, so they are masked with 0xFF when read
							// back below.
							for (int player = 0; player < PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8].length; ++player) {
								for (int level = 0; level <= CollisionHelper.levelIndex; ++level) {
									total += PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][level][player];
								}
								PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8][player] = (byte) total;
								total = 0;
							}
							int[] totals = new int[PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8].length];
							int[] sortedTotals = new int[PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8].length];
							boolean used = false;
							boolean settled = false;
							for (int i = 0; i < totals.length; ++i) {
								totals[i] = (PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8][i] & 0xFF);
								sortedTotals[i] = (PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][8][i] & 0xFF);
							}
							// bubble passes until a pass leaves both copies equal
							while (!settled) {
								// Each pass moves larger totals one place toward the end, giving
								// ascending order with the lowest total ranked first.
								for (int i = 0; i < totals.length; ++i) {
									int current = sortedTotals[i];
									if (i >= sortedTotals.length - 1) {
										break;
									}
									int next = sortedTotals[i + 1];
									if (current > next) {
										sortedTotals[i] = next;
										sortedTotals[i + 1] = current;
									}
								}
								settled = true;
								// Each pass copies only the first differing element into totals.
								// The loop therefore ends only on a pass where the sort has
								// stopped changing and totals has caught up completely.
								for (int i = 0; i < totals.length; ++i) {
									if (totals[i] != sortedTotals[i]) {
										// The same single element is assigned on every round of
										// this loop.
										for (int repeat = 0; repeat < totals.length; ++repeat) {
											totals[i] = sortedTotals[i];
										}
										settled = false;
										break;
									}
								}
							}
							// Makes totals equal to the ranked order before players are matched to
							// ranks.
							System.arraycopy(sortedTotals, 0, totals, 0, totals.length);
							for (int i = 0; i < CollisionHelper.rowStates.length; ++i) {
								CollisionHelper.rowStates[i] = -1;
							}
							// map each ranked total back to the first unused player with that total
							for (int rank = 0; rank < totals.length; ++rank) {
								// Ties go to the lowest-numbered unused player. For example,
								// totals 30, 28, 30, 35 for players 0 to 3 give rowStates 1, 0, 2,
								// 3.
								int player = 0;
								while (player < PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1].length) {
									for (int j = 0; j < CollisionHelper.rowStates.length; ++j) {
										if (CollisionHelper.rowStates[j] == player) {
											used = true;
										}
									}
									// Compares as bytes against the table's last row, which holds
									// the totals. A player already recorded in rowStates is
									// skipped even when the totals match.
									if ((byte) totals[rank] != PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1].length - 1][player] ||
											used) {
										used = false;
										player++;
										continue;
									}
									// Copies that player's per-level scores and total into the
									// column for this rank.
									for (int level = 0; level <= CollisionHelper.levelIndex; ++level) {
										CollisionHelper.pieceStates[CollisionHelper.worldIndex - 1][level][rank] =
												PlayerProfile.scoreTable[CollisionHelper.worldIndex - 1][level][player];
									}
									CollisionHelper.rowStates[rank] = player;
									CollisionHelper.pieceStates[CollisionHelper.worldIndex - 1][CollisionHelper.pieceStates[CollisionHelper.worldIndex - 1].length - 1][rank] =
											(byte) sortedTotals[rank];
									break;
								}
							}
							// Sets the fade level to 240 and switches the results screen to phase
							// 1, which shows the standings.
							CollisionHelper.fadeLevel2 = 240;
							CollisionHelper.lives = 1;
						} else if (CollisionHelper.gameMode == 0) {
							// Mode 0 builds no standings: it advances to the next level through
							// state 116, or after level 7 returns to state 51.
							if (CollisionHelper.levelIndex < 7) {
								++CollisionHelper.levelIndex;
								MainCanvas.requestState(116);
							} else {
								MainCanvas.requestState(51);
							}
						}
					}
                } else if (CollisionHelper.lives == 1) {
					// Left and right input page hintMode between 0 and 4.
					if (MainCanvas.consumeKey((byte) 2, true) || MainCanvas.consumeKey((byte) 14, true) || MainCanvas.wasPointerInRect(0, 80, 45, 160, true, false)) {
						if (CollisionHelper.hintMode > 0) {
							--CollisionHelper.hintMode;
						}
					} else if (MainCanvas.consumeKey((byte) 3, true) || MainCanvas.consumeKey((byte) 16, true) || MainCanvas.wasPointerInRect(315, 80, 360, 160, true, false)) {
						if (CollisionHelper.hintMode < 4) {
							++CollisionHelper.hintMode;
						}
					} else if (
							MainCanvas.consumeKey((byte) 5, true) ||
									MainCanvas.consumeKey((byte) 4, true) ||
									MainCanvas.consumeKey((byte) 15, true) ||
									MainCanvas.wasSoftKeyPressed(0)) {
                        // Before level 7, moves to the next level, returns to phase 0, records
                        // this world's progress and saves.
                        PlayerProfile.selectRow = 0;
                        if (CollisionHelper.levelIndex < 7) {
                            ++CollisionHelper.levelIndex;
                            CollisionHelper.lives = 0;
                            MainCanvas.requestState(116);
                            PlayerProfile.levelProgress[CollisionHelper.worldIndex - 1] =
                                    (byte) CollisionHelper.levelIndex;
                            SaveManager.save("MGCCPLY", 0);
                        } else {
                            // Counts leading ranks not held by player 0, which gives player 0's
                            // place. For example, rowStates 1, 0, 2, 3 gives itemCount 1.
                            CollisionHelper.itemCount = 0;
                            for (int rank = 0;
								 rank < CollisionHelper.rowStates.length && CollisionHelper.rowStates[rank] != 0; ++rank) {
                                ++CollisionHelper.itemCount;
                            }
                            CollisionHelper.lives = 3;
                            // Only the first three places take a bonus from
                            // PlayerProfile.bonusTable.
                            if (CollisionHelper.itemCount < 3) {
                                CollisionHelper.lastScore =
                                        PlayerProfile.bonusTable[CollisionHelper.worldIndex - 1][CollisionHelper.itemCount];
                            }
                            // A first place on level 7 of world 3 clears
                            // PlayerProfile.unlocked[6].
                            if (CollisionHelper.worldIndex == 3 && CollisionHelper.levelIndex == 7 && CollisionHelper.itemCount == 0) {
                                if (PlayerProfile.unlocked[6]) {
                                    PlayerProfile.unlocked[6] = false;
                                }
                            }
                        }
                    }
                } else if (CollisionHelper.lives == 3) {
                    if (CollisionHelper.itemCount < 3) {
                        if (CollisionHelper.lastScore > 0 && MainCanvas.frameCount > 30) {
                            // Pays at most 75 per frame. For example, 200 is paid as 75, 75, then
                            // 50.
                            if (CollisionHelper.lastScore < 75) {
                                PlayerProfile.score += CollisionHelper.lastScore;
                                CollisionHelper.lastScore = 0;
                            } else {
                                CollisionHelper.lastScore -= 75;
                                PlayerProfile.score += 75;
                            }
                        }
						if (MainCanvas.consumeKey((byte) 5, true) ||
								MainCanvas.consumeKey((byte) 4, true) ||
								MainCanvas.consumeKey((byte) 15, true) ||
								MainCanvas.wasSoftKeyPressed(0)) {
                        	// A confirm while bonus remains pays it all. Otherwise the game saves
                        	// and leaves to state 51.
                        	if (CollisionHelper.lastScore > 0) {
                                PlayerProfile.score += CollisionHelper.lastScore;
                                CollisionHelper.lastScore = 0;
                            } else {
                                SaveManager.save("MGCCPLY", 0);
                                MainCanvas.requestState(51);
                                // Stars only ever increase, to 4 minus the place, so first place
                                // gives 4. A next world whose stars entry is -1 is set to 0.
                                if (4 - CollisionHelper.itemCount > PlayerProfile.stars[CollisionHelper.worldIndex - 1]) {
                                    PlayerProfile.stars[CollisionHelper.worldIndex - 1] =
                                            (byte) (4 - CollisionHelper.itemCount);
                                }
                                if (CollisionHelper.worldIndex < PlayerProfile.stars.length && PlayerProfile.stars[CollisionHelper.worldIndex] == -1) {
                                    PlayerProfile.stars[CollisionHelper.worldIndex] = 0;
                                }
                                // Always queues the level for this world, then at most one
                                // score-target level, checking the targets from index 0 downward.
                                MainCanvas.queueLevel(11 + CollisionHelper.worldIndex - 1);
                                if (PlayerProfile.score >= GameFlow.scoreTargets[0]) {
                                    MainCanvas.queueLevel(15);
                                } else if (PlayerProfile.score >= GameFlow.scoreTargets[1]) {
                                    MainCanvas.queueLevel(16);
                                } else if (PlayerProfile.score >= GameFlow.scoreTargets[2]) {
                                    MainCanvas.queueLevel(17);
                                }
                            }
                        }
                    }
					// Exit to state 51 with levelIndex reset. For places from 3 down it is the
					// only exit, because the bonus block above is skipped.
					if (MainCanvas.consumeKey((byte) 5, true) ||
							MainCanvas.consumeKey((byte) 4, true) ||
							MainCanvas.consumeKey((byte) 15, true) ||
							MainCanvas.wasSoftKeyPressed(0)) {
                        CollisionHelper.levelIndex = 0;
                        MainCanvas.requestState(51);
                    }
                }
                break;
            case 116:
                // Entry 0 requests state 101 and entry 1 requests state 51. Any other selection
                // does nothing.
                MenuController.update();
                if (MenuController.selected) {
                    if (MenuController.index == 0) {
                        MainCanvas.requestState(101);
                    } else if (MenuController.index == 1) {
                        MainCanvas.requestState(51);
                    }
                    break;
                }
                break;
            case 117: {
                // Back or left input returns to the pause menu. Selecting entry 0 also returns
                // there; any other entry ends the hole and leaves to state 51.
                boolean selected = false;
				if (MainCanvas.consumeKey((byte) 6, true) ||
						MainCanvas.consumeKey((byte) 2, true) ||
						MainCanvas.consumeKey((byte) 14, true) ||
						MainCanvas.wasSoftKeyPressed(1)) {
                    MainCanvas.requestState(114);
                } else {
                    MenuController.update();
                    if (MenuController.selected) {
                        selected = true;
                    }
                }
				if (selected) {
					if (MenuController.index == 0) {
						MainCanvas.requestState(114);
					} else {
						// Quitting also clears the chosen slot. In mode 2 it counts as result 6.
						CollisionHelper.finishHole();
						CollisionHelper.flagIndex = -1;
						if (CollisionHelper.gameMode == 2) {
							PlayerProfile.resultState = 6;
							PlayerProfile.stageResult = 6;
							++PlayerProfile.playCount;
						}
						SaveManager.save("MGCCPLY", 0);
						MainCanvas.requestState(51);
					}
				}
				break;
            }
            default:
                break;
		}
		// The camera follows only in mode 1, and only in states 102 to 106.
		if (PlayerProfile.mode == 1) {
			if (MainCanvas.state == 102 ||
					MainCanvas.state == 103 ||
					MainCanvas.state == 105 ||
					MainCanvas.state == 106 ||
					MainCanvas.state == 104) {
				// Two sine wobbles at different rates, scaled by 128 and shifted down 16 bits,
				// sway the camera position.
				CollisionHelper.bonusD = 128 * GameAssets.sineTable[MainCanvas.frameIndex * 3 % 512] >> 16;
				CollisionHelper.bonusE = 128 * GameAssets.sineTable[((MainCanvas.frameIndex << 2) + 127) % 512] >> 16;
				// bonusB counts frames once the angle starts to differ, so the camera starts
				// turning only after 5 frames.
				if (CollisionHelper.bonusB > 0 || CollisionHelper.angleSaved != CollisionHelper.angle) {
					++CollisionHelper.bonusB;
				}
				// Chooses the shorter way around. For example, angle 350 with angleSaved 10 gives
				// a difference of 340 > 180, so angleSaved drops by (10 + 10) / 8 + 1 = 3 to 7.
				// Angle 10 with angleSaved 30 gives 30 - 2 - 1 = 27.
				int angleDiff = CollisionHelper.angle - CollisionHelper.angleSaved;
				if (CollisionHelper.bonusB > 5) {
					if (angleDiff < 0) {
						if (angleDiff > -180) {
							CollisionHelper.angleSaved += angleDiff / 8 - 1;
						} else {
							CollisionHelper.angleSaved += (CollisionHelper.angle - (CollisionHelper.angleSaved - 360)) / 8 + 1;
						}
					} else if (angleDiff > 180) {
						CollisionHelper.angleSaved -= (CollisionHelper.angleSaved - (CollisionHelper.angle - 360)) / 8 + 1;
					} else {
						CollisionHelper.angleSaved += (angleDiff >> 3) + 1;
					}
					// Values outside 0 to 359 are folded back here. The table lookups below also
					// take the index modulo 512.
					if (CollisionHelper.angleSaved < 0) {
						CollisionHelper.angleSaved += 360;
					} else if (CollisionHelper.angleSaved >= 360) {
						CollisionHelper.angleSaved -= 360;
					}
				}
				// Converts degrees to the 512-step table. Adding 128, a quarter of 512, reads the
				// cosine. For example, 90 degrees gives index 128.
				int tableIndex = (CollisionHelper.angleSaved << 9) / 360;
				CollisionHelper.camOffsetX = 2048 * GameAssets.sineTable[tableIndex % 512] >> 16;
				CollisionHelper.camOffsetY = 2048 * GameAssets.sineTable[(tableIndex + 128) % 512] >> 16;
				// Places the camera object at the player's world position, offset by half the turn
				// offsets plus the wobble, and 256 above on the third axis.
				ObjectTable.setBounds(CollisionHelper.cameraIndex,
						ObjectTable.worldX(CollisionHelper.playerIndex) + (CollisionHelper.camOffsetX >> 1) +
								CollisionHelper.bonusD,
						ObjectTable.worldY(CollisionHelper.playerIndex) - (CollisionHelper.camOffsetY >> 1),
						ObjectTable.worldZ(CollisionHelper.playerIndex) + 256 + CollisionHelper.bonusE);
				// The shadow frame is picked from the zone of the lagging angle, scaled by
				// amplitude.
				int zone = zoneForAngle(CollisionHelper.angleSaved);
				CollisionHelper.ballShadow.setX(53 + CollisionHelper.animOffsets[CollisionHelper.animIndex] + zone * CollisionHelper.amplitude);
				// Once the angles agree and no turn is in progress, the delay counter is reset.
				if (angleDiff == 0 && CollisionHelper.bonusA == 0) {
					CollisionHelper.bonusB = 0;
				}
			}
		}
        // Neither dirty flag is cleared in this method, only set.
        if (CollisionHelper.meterFill > 0) {
            CollisionHelper.dirty2 = true;
        }
        // Takes the popup's height value in 1/256 units, adds originY and subtracts half of layout
        // height 0. A result below boardLeft sets dirty, and a result above boardTop sets dirty2.
        if ((CollisionHelper.heightTable[CollisionHelper.lastPopupIndex][1] >> 8) + CollisionHelper.originY - (LayoutHelper.heightOf(0) >> 1) < CollisionHelper.boardLeft) {
            CollisionHelper.dirty = true;
        } else if ((CollisionHelper.heightTable[CollisionHelper.lastPopupIndex][1] >> 8) + CollisionHelper.originY - (LayoutHelper.heightOf(0) >> 1) > CollisionHelper.boardTop) {
            CollisionHelper.dirty2 = true;
        }
    }
}
