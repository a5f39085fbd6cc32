/*
 * Runs the race screen's per-state input and drawing, with every value held in static fields.
 * updateScene reads keys and the pointer for state 103 and state 106 and moves to other states
 * through GameState.changeState. drawScene picks a layout from the state number and shares helpers
 * for the HUD, result panels and floating labels. startRace creates the player, marker, rival and
 * extra objects, resets counters and enters state 103. addCash queues a label into one of four
 * slots; updateFloatTexts ages the slots and drawFloatTexts paints them relative to cameraX2 and
 * cameraY2.
 */
package com.renrolia.racing;

import unnamed.Canvas;

public final class GameController extends BaseScreen{
    /**
     * When true, the confirm branch of state 106 in updateScene is skipped.
     */
    private static boolean inputLocked = false;
    private static int offsetX;
    private static int offsetY;
    private static int camShiftX;
    private static int camShiftY;
    /**
     * State 112 draws this text only when it is not equal to the empty string.
     */
    private static String statusText = "";
    static int worldIndex;
    static int levelIndex;
    public static int animPhase;
    private static int frameIndex;
    private static int blinkCounter;
    /**
     * One byte per slot: startRace sets 0 for owned slots and -1 for the rest, and state 106 turns
     * the entry at lastState from 0 to 1.
     */
    private static byte[] buffer;
    /**
     * drawResultList reads only the lengths of these three arrays, to space its rows.
     */
    private static short[][] menuItemsA = {{73}, {166}, {6, 7}, {6, 7}, {49}};
    private static short[][] menuItemsB = {{7}, {6}};
    private static short[][] menuItemsC = {{73}, {49}};
    static int actorIndex;
    private static int mapSpriteId;
    private static int effectIndex;
    /**
     * Entry 0 holds the rival object handle from startRace, and entries 1 onward hold one handle
     * per extra position.
     */
    static int[] lookupTable;
    static int frameTick;
    private static int score;
    private static int earnedCash;
    private static int prizeCash;
    private static int comboCount;
    /**
     * State 115 prints this as h:mm:ss; for example, 3723000 ms shows as 1:02:03.
     */
    private static long elapsedMillis;
    private static int[] barTimers;
    public static int hintIndex;
    static int cameraX2;
    static int cameraY2;
    private static int cameraX;
    private static int cameraY;
    private static int[] boundsExtent;
    /**
     * Each drawn frame subtracts (f >> 2) + 1 twice, so 100 becomes 55. Any positive value ends at
     * -1 and stays there, because -1 >> 2 is -1.
     */
    private static int fadeTimer;
    private static int lastState;
    private static int cursorSlot;
    /**
     * Each row's first entry indexes GameState.textLines for the labels of the state 115 results
     * table.
     */
    private static short[][] resultRows;
    private static int[] colorTable;
    public static int optionIndex;
    /**
     * Four label slots, each holding: x and y relative to the camera in 8-bit fixed point, the
     * amount, -1, the phase from 0 to 2, a frame count within the phase, and the alpha.
     */
    private static int[][] floatTexts;
    /**
     * True marks a label slot as in use; addCash claims the first false slot and updateFloatTexts
     * frees it after phase 2.
     */
    private static boolean[] finishedFlags;
    private static String[] floatLabels;
    /**
     * Indexed by label phase; the counter must exceed this entry before the phase advances.
     */
    private static final int[] dimensions;
    /**
     * Per-frame label movement, in the same 8-bit fixed point as the floatTexts positions.
     */
    private static final int cellSize;
    static int lastState2;
    static int idleCounter;
    public static int musicTrack;
    private static boolean musicOn;
    static boolean mapDirty;
    private static int filledSlots;
    private static int ammoCount;
    private static int livesLeft;
    private static int comboCount2;
    private static int armorPoints;
    private static int busyTimer;
    private static int bounceCount;
    private static int animState;
    private static int timer;
    /**
     * Indexed by PlayerData.characterId; state 106 loads frameIndex from it when animPhase becomes
     * 1.
     */
    private static final byte[] cueTable;
    /**
     * Indexed by PlayerData.characterId; startRace copies the entry into animSpeed.
     */
    private static final byte[] frameBase;
    private static int animSpeed;
    private static int chunkIndex;
    private static int spawnX;
    private static int spawnY;
    private static int spawnZ;
    private static final int barWidth;
    private static String nameBuffer;
    private static int fadeLevel;
    public static boolean needsRedraw;
    private static boolean levelLoaded;
    private static int colorIndex;
    private static boolean autoSave;
    private static boolean blinkDone;
    /**
     * Indexed by colorIndex, which the arrow blink in state 105 flips between 0 and 1.
     */
    private static final int[] blinkColors;
    /**
     * Together with the next three fields, forms the pointer rectangle that confirms state 106
     * like keys 4 and 15.
     */
    private static final int bottomPadH;
    private static final int bottomPadW;
    private static final int bottomPadX;
    private static final int bottomPadY;
    private static int edgeRecordCount;

    public static void updateScene() {
        switch(GameState.state){
            case 103:
                // When the sequence is done, key 10 moves to state 115 and clears the enabled
                // flags.
                if(MenuScreens.sequenceDone && GameState.keyPressed((byte)10, true)){
                    GameState.changeState(115);
                    clearEnabledFlags();
                }
                // Hit box at the top edge: its right side sits at x 233, and entries 3 and 4 of
                // sprite 73's size give its width and height.
                if(GameState.pointerDown && GameState.pointerInRect(233 - Sprites.spriteSizes[73][3], 0, (233 - Sprites.spriteSizes[73][3]) + Sprites.spriteSizes[73][4], Sprites.spriteSizes[73][4], false, true))
                    GameState.changeState(113);
                if(GameState.keyPressed((byte)11, true))
                    exitRace();
                // Returns at once so that no later check in this frame acts on the new state.
                if(GameState.keyPressed((byte)10, true)){
                    GameState.changeState(113);
                    return;
                }
                break;
            case 106:
                if((GameState.keyPressed((byte)4, true) || GameState.keyPressed((byte)15, true) || GameState.pointerInRect(bottomPadX, bottomPadY, bottomPadX + bottomPadW, bottomPadY + bottomPadH, false, true)) && !inputLocked){
                    if(fadeLevel > 0){
                        // Above 32 selects phase 2, otherwise phase 1. For example, a fadeLevel of
                        // 40 gives 2 and 10 gives 1; only phase 1 reloads frameIndex.
                        if((animPhase = fadeLevel > 32 ? 2 : 1) == 1)
                            frameIndex = cueTable[PlayerData.characterId];
                        // Only a slot still at 0 becomes 1; unowned slots (-1) and a lastState of
                        // -1 are left alone.
                        if(lastState != -1 && buffer[lastState] == 0)
                            buffer[lastState] = 1;
                        GameState.changeState(107);
                        return;
                    } else{
                        // A fadeLevel of zero or less drops back to state 103 instead of entering
                        // 107.
                        GameState.changeState(103);
                    }
                }
                break;
        }
    }

    static void drawScene(Canvas canvas) {
        switch(GameState.state){
            case 102:
                drawFrame(canvas);
                TextDraw.draw(canvas, 2, GameState.textLines, new short[] {
                    170
                }, 120, 150, 233, TextDraw.lineHeight(2), 1, 2, -1, true);
                return;
            case 103:
            case 104:
            case 107:
            case 109:
            case 110:
                drawFrame(canvas);
                // Only with animState 4 in state 109 and selection 1 is a translucent white layer
                // drawn over the whole 240x400 screen.
                if(animState == 4 && GameState.state == 109 && GameState.selection == 1){
                    canvas.setColor(0x88ffffff);
                    canvas.drawRect(0, 0, 240, 400);
                }
                // Restores full opacity so the backdrop and HUD are not tinted by the overlay.
                canvas.setAlpha(255);
                drawBackdrop();
                drawStatus(canvas);
                drawFloatTexts(canvas);
                GameState.setSoftKeys(2, 0);
                return;
            case 105:
                drawFrame(canvas);
                // Scales the bounds extents by livesLeft or ammoCount over 512; for example, an
                // extent of 1024 with livesLeft 256 gives 512.
                int i = boundsExtent[2] * livesLeft >> 9;
                int worldW = boundsExtent[3];
                int j = worldW * ammoCount >> 9;
                int worldH = boundsExtent[1];
                int k = worldH * ammoCount >> 9;
                int l = blinkColors[colorIndex];
                // Steps the sine index by 8 per frame, modulo 512, so the arrow offset j2 repeats
                // every 64 frames.
                int i2 = Sprites.sineTable[(GameState.frame << 3) % 512];
                int j2 = 3 + (7 * i2 >> 16);
                int k2 = 10;
                // j2 reaching 0 arms the flash and reaching 7 disarms it, so one flash runs per
                // oscillation.
                if(j2 == 0)
                    autoSave = true;
                if(j2 == 7){
                    blinkDone = false;
                    autoSave = false;
                }
                if(autoSave && j2 > 0){
                    // blinkDone lets the color swap happen only once per cycle, at j2 equal to 3.
                    if(j2 == 3 && !blinkDone){
                        colorIndex = 1 - colorIndex;
                        blinkDone = true;
                    }
                    // For j2 of 1 and 2, the arrows narrow toward white: j2 = 1 gives k2 7 with
                    // blend 85. For j2 of 3 to 6 they widen from black: 3 gives k2 0 and 6 gives
                    // 10.
                    if(j2 < 3){
                        k2 = 10 - (j2 * 10) / 3;
                        l = Canvas.blendColor(l, 0xffffff, (j2 * 255) / 3);
                    } else if(j2 < 7){
                        k2 = (10 * (j2 - 3)) / 3;
                        l = Canvas.blendColor(0xff000000, l, ((j2 - 3) * 255) / 3);
                    }
                }
                // Each arrow shows only while the camera has room to move that way. The horizontal
                // arrows use the flashed color, while the vertical ones use the plain color.
                if(cameraX < k - j){
                    canvas.setColor(l);
                    canvas.fillTriangle(0 - j2, 200, 0 - j2 + 20, 200 - k2, 0 - j2 + 20, 200 + k2);
                }
                if(cameraX2 > j){
                    canvas.setColor(l);
                    canvas.fillTriangle(240 + j2, 200, 240 + j2 - 20, 200 - k2, 240 + j2 - 20, 200 + k2);
                }
                if(cameraY < i){
                    canvas.setColor(blinkColors[colorIndex]);
                    canvas.fillTriangle(120, 50 - j2, 120 - k2, 50 - j2 + 20, 120 + k2, 50 - j2 + 20);
                }
                if(cameraY2 > -i){
                    canvas.setColor(blinkColors[colorIndex]);
                    canvas.fillTriangle(120, 400 + j2 - 50, 120 - k2, 400 + j2 - 50 - 20, 120 + k2, 400 + j2 - 50 - 20);
                }
                drawStatus(canvas);
                if(Sprites.layoutMode == 1)
                    GameState.setSoftKeys(2, 4);
                else
                    GameState.setSoftKeys(2, 3);
                return;
            case 106:
                drawFrame(canvas);
                drawBackdrop();
                drawStatus(canvas);
                drawFloatTexts(canvas);
                GameState.setSoftKeys(-1, 7);
                return;
            case 112:
                drawFrame(canvas);
                if(!statusText.equals(""))
                    TextDraw.draw(canvas, 2, statusText, 120, 266, 3, GameState.selection);
                drawStatus(canvas);
                drawFloatTexts(canvas);
                GameState.setSoftKeys(6, -1);
                return;
            case 113:
                drawHud(canvas);
                canvas.fillRect(0, 0, 240, 400);
                canvas.setColor(0xcc224422);
                // The top band grows and the bottom band rises as fadeTimer falls, closing the
                // panel around the text.
                canvas.drawRect(0, 0, 240, 100 - fadeTimer);
                canvas.drawRect(0, 300 + fadeTimer, 240, 112);
                canvas.setAlpha(0xff);
                // Centers the title by subtracting half its measured width from x 120.
                TextDraw.draw(canvas, 2, GameState.textLines[166], 120 - (TextDraw.measure(2, GameState.textLines[166]) >> 1), 50 - TextDraw.lineOffsets[2] - fadeTimer, 0, -1);
                int k3 = 200 - TextDraw.lineHeight(0);
                TextDraw.draw(canvas, 0, new String[] {
                    GameState.textLines[87 + cursorSlot]
                }, 120, k3 , 203, TextDraw.lineHeight(0), 65, 2, (GameState.selection << 1) << 1, GameState.selection < 2 || GameState.itemCodes[0] != -1);
                // Two shrink steps per frame; see fadeTimer for how the value settles at -1.
                for(int k4 = 0; k4 < 2; k4++)
                    fadeTimer -= (fadeTimer >> 2) + 1;

                // Green when the selected slot is owned, red otherwise; this color fills the
                // cursor bar below.
                if(PlayerData.slotOwned[cursorSlot] == 1)
                    canvas.setRgb(0, 255, 0);
                else
                    canvas.setRgb(255, 0, 0);
                int curX = 15;
                // Slot icons appear only once the fade has settled at -1.
                if(fadeTimer == -1)
                    for(int i3 = 0; i3 < 4; i3++){
                        Sprites.drawSprite(Sprites.spriteIds[i3], curX, k3 + (Sprites.spriteObjects[84].width() >> 1), 0);
                        // Slots marked -1 in slotOwned get sprite 77 drawn over their icon.
                        if(PlayerData.slotOwned[i3] == -1)
                            Sprites.drawSprite(77, curX + (Sprites.spriteSizes[77][3] >> 1), k3, 0);
                        if(i3 == cursorSlot)
                            canvas.drawRect(curX, k3 + (Sprites.spriteObjects[84].width() + (Sprites.spriteObjects[84].width() >> 1)), barWidth, 7);
                        curX += 56;
                    }

                // The left soft key is offered only for an owned slot.
                GameState.setSoftKeys(PlayerData.slotOwned[cursorSlot] == 1 ? 6 : -1, 7);
                return;
            case 114:
            case 117:
                drawHud(canvas);
                drawResultList(canvas);
                GameState.setSoftKeys(6, 7);
                return;
            case 115:
                canvas.fillRect(0, 0, 240, 400);
                drawHud(canvas);
                // While opening, the panel grows around its center; the full content is drawn only
                // on frames after fadeTimer reaches 0 or below.
                if(fadeTimer > 0){
                    canvas.setColor(0xcc224422);
                    canvas.fillRoundRect(15, 50 + fadeTimer, 210, 300 - (fadeTimer << 1), 25, 25);
                    canvas.setColor(-1);
                    for(int l3 = 0; l3 < 2; l3++)
                        fadeTimer -= (fadeTimer >> 2) + 1;

                } else{
                    canvas.setColor(0xcc224422);
                    canvas.fillRoundRect(15, 50, 210, 300, 25, 25);
                    canvas.setColor(-1);
                    if(optionIndex == 0){
                        // Rows share 300 px evenly; for example, 5 rows give a step of 50, with
                        // the first row at y 100.
                        int i4 = 300 / (resultRows.length + 1);
                        int i5 = i4 + 50;
                        for(int k5 = 0; k5 < resultRows.length; k5++){
                            TextDraw.draw(canvas, 0, GameState.textLines[resultRows[k5][0]], 25, i5, 6, -1);
                            // The row index picks the value drawn right-aligned at x 215: time,
                            // score, earned cash, a divider, then prize.
                            if(k5 == 0){
                                int l5 = (int)(elapsedMillis % 60000L / 1000L);
                                int i6 = (int)(elapsedMillis % 0x36ee80L / 60000L);
                                int j6 = (int)(elapsedMillis / 0x36ee80L);
                                String s1 = j6 + ":";
                                // Pads minutes and seconds to two digits; hours are not padded.
                                s1 += i6 >= 10 ? String.valueOf(i6) : new StringBuffer().append("0").append(i6).toString();
                                s1 += ":";
                                s1 += ((l5 >= 10) ? String.valueOf(l5) : new StringBuffer().append("0").append(l5).toString());
                                TextDraw.draw(canvas, 0, s1, 215, i5, 10, -1);
                            } else if(k5 == 1)
                                TextDraw.draw(canvas, 0, new StringBuffer().append("").append(score).toString(), 215, i5, 10, -1);
                            else if(k5 == 2)
                                TextDraw.draw(canvas, 0, new StringBuffer().append("").append(earnedCash).append("$").toString(), 215, i5, 10, -1);
                            else if(k5 == 3)
                                TextDraw.draw(canvas, 0, "--------", 120, i5, 3, -1);
                            else if(k5 == 4)
                                TextDraw.draw(canvas, 0, new StringBuffer().append("").append(prizeCash).append("$").toString(), 215, i5, 10, -1);
                            i5 += i4;
                        }

                        canvas.setColor(0xcc224422);
                        // Sizes a pill to the cash text and caps it with triangles 15 px wide on
                        // each side.
                        int l4 = TextDraw.measure(0, new StringBuffer().append(PlayerData.cash).append(" ").append("$").toString());
                        canvas.drawRect(120 - (l4 >> 1), 363, l4, 25);
                        canvas.fillTriangle((120 - (l4 >> 1)) - 15, 375, 120 - (l4 >> 1), 363, 120 - (l4 >> 1), 388);
                        canvas.fillTriangle(120 + (l4 >> 1), 363, (120 + (l4 >> 1)) + 15, 375, 120 + (l4 >> 1), 388);
                        canvas.setAlpha(0xff);
                        TextDraw.draw(canvas, 0, new StringBuffer().append(PlayerData.cash).append(" ").append("$").toString(), 120, 375, 3, -1);
                    } else if(optionIndex == 1){
                        drawOptions(canvas);
                    } else if(optionIndex == 3)
                        if(filledSlots < 3){
                            // Picks sprite 74, 75 or 76 by filledSlots and centers it horizontally
                            // from size entry 3.
                            Sprites.drawSprite(74 + filledSlots, 120 - (Sprites.spriteSizes[74 + filledSlots][3] >> 1), 175, 0);
                            TextDraw.draw(canvas, 1, new String[] { Strings.texts[172]}, 120, 150, 203, TextDraw.lineHeight(1), 65, 2, -1, true);
                            TextDraw.draw(canvas, 0, new StringBuffer().append(Strings.texts[179]).append(": ").append(comboCount).append("$").toString(), 120, 250, 3, -1);
                            TextDraw.draw(canvas, 0, new StringBuffer().append(Strings.texts[169]).append(": ").append(PlayerData.cash).append("$").toString(), 120, 300, 3, -1);
                        } else{
                            Sprites.drawSprite(78, 120 - (Sprites.spriteSizes[78][3] >> 1), 100, 0);
                            int j5 = 100 + Sprites.spriteSizes[78][4];
                            // Centers the text vertically between the bottom of sprite 78 and y
                            // 350.
                            TextDraw.draw(canvas, 0, new String[] { Strings.texts[173]}, 120, j5 + ((350 - j5) >> 1), 203, TextDraw.lineHeight(0), 17, 2, -1, true);
                        }
                }
                GameState.setSoftKeys(6, -1);
                return;
            case 116:
                drawHud(canvas);
                drawResultList(canvas);
                GameState.setSoftKeys(6, -1);
                break;
        }
    }

    private static void addCash(int x, int y, int delta, int mult) {
        // earnedCash keeps the raw sum, while the player's cash is clamped at 0 below.
        earnedCash += delta;
        PlayerData.cash += delta;
        if(PlayerData.cash < 0)
            PlayerData.cash = 0;
        // Thresholds are tested from index 0 to 2 and the first match sets the tier; cash below
        // all three leaves the tier unchanged.
        if(PlayerData.cash >= MenuScreens.scoreTiers[0])
            GameState.setTier(15);
        else if(PlayerData.cash >= MenuScreens.scoreTiers[1])
            GameState.setTier(16);
        else if(PlayerData.cash >= MenuScreens.scoreTiers[2])
            GameState.setTier(17);
        // Takes the first free slot; when all four are busy no label appears, but the cash still
        // changes.
        for(int k = 0; k < 4; k++)
            if(!finishedFlags[k]){
                // Stores the position relative to the camera, shifted left by 8; for example, 10
                // px becomes 2560. drawFloatTexts adds the camera back.
                floatTexts[k][0] = (x - cameraX2) << 8;
                floatTexts[k][1] = (y - cameraY2) << 8;
                floatTexts[k][2] = delta;
                floatTexts[k][3] = -1;
                floatTexts[k][4] = 0;
                floatTexts[k][5] = 0;
                floatTexts[k][6] = 255;
                floatLabels[k] = "";
                // Writes the sign and then the magnitude, so -25 reads "-25 $".
                floatLabels[k] = new StringBuffer().append(floatLabels[k]).append(delta >= 0 ? "+" : "-" ).append(delta < 0 ? -delta : delta).append(" ").append("$").toString();
                finishedFlags[k] = true;
                break;
            }

        PlayerData.cashText = new StringBuffer().append(PlayerData.cash).append(" ").append("$").toString();
        needsRedraw = true;
    }

    private static void resetPlayerView() {
        // Subtraction binds tighter than the shift, so the whole difference is scaled by 512. For
        // example, cameraX2 150 and an offset of 10 give (150 - 130) << 9 = 10240.
        offsetX = cameraX2 - (120 + SpriteManager.offsetXOf(mapSpriteId)) << 9;
        offsetY = cameraY2 - (200 - SpriteManager.offsetYOf(mapSpriteId)) << 9;
        camShiftX = 0;
        camShiftY = 0;
        SpriteManager.setSpawn(actorIndex, spawnX, spawnY, spawnZ);
        // Field 7 receives field 2 shifted right by 9, giving whole units in place of the 9-bit
        // fixed value.
        SpriteManager.objects[actorIndex][7] = SpriteManager.objects[actorIndex][2] >> 9;
        timer = 60;
    }

    private static void updateFloatTexts() {
        for(int i = 0; i < 4; i++){
            if(!finishedFlags[i])
                continue;
            // The post-increment compares the old count, so a phase of length d lasts d + 2 calls.
            // Ending phase 2 frees the slot instead of advancing.
            if(floatTexts[i][5]++ > dimensions[floatTexts[i][4]]){
                if(floatTexts[i][4] == 2)
                    finishedFlags[i] = false;
                else{
                    floatTexts[i][4]++;
                    floatTexts[i][5] = 0;
                }
            }
            // Phase 0 rises and phase 1 holds still.
            if(floatTexts[i][4] == 0)
                floatTexts[i][1] -= cellSize;
            if(floatTexts[i][4] == 2){
                // Fades linearly; for example, dimensions[2] of 10 at count 5 gives alpha 128.
                floatTexts[i][6] = 255 - (255 * floatTexts[i][5]) / dimensions[2];
                floatTexts[i][1] -= cellSize;
                floatTexts[i][0] += cellSize;
            }
        }
    }

    private static void drawFloatTexts(Canvas canvas) {
        for(int i = 0; i < 4; i++){
            if(!finishedFlags[i])
                continue;
            // Alpha is set only in phase 2 and reset afterwards, so other drawing stays opaque.
            if(floatTexts[i][4] == 2)
                canvas.setAlpha(floatTexts[i][6]);
            TextDraw.draw(canvas, 0, floatLabels[i], cameraX2 + (floatTexts[i][0] >> 8), cameraY2 + (floatTexts[i][1] >> 8), 3, -1);
            canvas.setAlpha(0xff);
        }

    }

    private static void drawResultList(Canvas canvas) {
        // While the panel is opening, only the growing box is drawn and the list waits.
        if(fadeTimer > 0){
            canvas.setColor(0xcc224422);
            canvas.fillRoundRect(15, 50 + fadeTimer, 210, 300 - (fadeTimer << 1), 25, 25);
            canvas.setColor(-1);
            for(int j = 0; j < 2; j++)
                fadeTimer -= (fadeTimer >> 2) + 1;
            return;
        }
        int step = 0;
        // Row spacing depends on state: 5 items give 60, or 50 with wideLayout. Lists of 2 give 75
        // in state 117 and 100 in state 116. Any other state leaves step 0, so all rows draw at
        // menuTop.
        if(GameState.state == 114 || GameState.state == 113)
            if(GameState.wideLayout)
                step = 300 / (menuItemsA.length + 1);
            else
                step = 300 / menuItemsA.length;
        else if(GameState.state == 117)
            step = 300 / (menuItemsB.length + 2);
        else if(GameState.state == 116)
            step = 300 / (menuItemsC.length + 1);
        canvas.setColor(0xcc224422);
        canvas.fillRoundRect(15, 50, 210, 300, 25, 25);
        canvas.setColor(-1);
        if(GameState.state == 114 || GameState.state == 117)
            TextDraw.draw(canvas, 1, Strings.texts[19], 120, 20, 3, -1);
        // The header sits one step above the first row; after its first draw menuDrawn is set,
        // which changes its last argument.
        if(Strings.selectedIcon != -1){
            TextDraw.draw(canvas, 0, Strings.texts, new short[] {
                Strings.selectedIcon
            }, 120, Strings.menuTop - step, 180, TextDraw.lineHeight(0), 3, 2, 999, !Strings.menuDrawn || GameState.itemCodes[0] != -1);
            Strings.menuDrawn = true;
        }
        int k = Strings.menuTop;
        for(int l = 0; l < Strings.menuCount; l++){
            int i1 = Strings.itemX;
            if(l == Strings.selectedIndex){
                // The highlight blend follows blinkCounter scaled by 256/15.
                canvas.fillGradient(0xff99bb33, 0xffddee88, (blinkCounter << 8) / 15);
                canvas.drawRect(15, k - 30, 210, 60);
                canvas.setColor(-1);
            }
            if(Strings.prefixIds != null && Strings.prefixIds[l] != -1)
                TextDraw.draw(canvas, Strings.fontId, new StringBuffer().append(Strings.texts[Strings.prefixIds[l]]).append(" ").append(Strings.texts[Strings.itemTexts[l][Strings.itemSel[l]]]).toString(), i1, k, Strings.itemAnchor, -1);
            else
                TextDraw.draw(canvas, Strings.fontId, Strings.texts[Strings.itemTexts[l][Strings.itemSel[l]]], i1, k, Strings.itemAnchor, -1);
            // Only items with more than one text choice get side arrows, placed 70 px on either
            // side of the item's x. The arrows are hidden on frames where (frame & 3) is 0.
            if(Strings.itemTexts[l].length > 1){
                canvas.setColor(0xff2bad27);
                if(l == Strings.selectedIndex && (GameState.frame & 3) > 0){
                    canvas.fillTriangle((i1 - 60) - 10 - 7, k, (i1 - 60) - 10, k - 7, (i1 - 60) - 10, k + 7);
                    canvas.fillTriangle(i1 + 60 + 10, k - 7, i1 + 60 + 10 + 7, k, i1 + 60 + 10, k + 7);
                }
            }
            k += step;
        }
    }

    // Places the player, helper and rival objects for the current level and resets the race state.
    private static void startRace() {
        needsRedraw = true;
        levelLoaded = true;
        edgeRecordCount = 0;
        // Resets before any object is added, so new handles follow the reset.
        resetRace(0);
        actorIndex = SpriteManager.addObject(-1, -1, BaseScreen.startPositions[worldIndex][levelIndex][0], BaseScreen.startPositions[worldIndex][levelIndex][1], BaseScreen.startPositions[worldIndex][levelIndex][2], 2, 1);
        busyTimer = 0;
        armorPoints = 0;
        comboCount2 = 0;
        bounceCount = 0;
        animState = 0;
        animSpeed = frameBase[PlayerData.characterId];
        // Places the marker object at the player's starting position.
        mapSpriteId = SpriteManager.addObject(71, 71, SpriteManager.positionX(actorIndex), SpriteManager.positionY(actorIndex), SpriteManager.positionZ(actorIndex), 3, 1);
        frameIndex = 0;
        effectIndex = SpriteManager.addObject(Sprites.rivalSpriteIds[0], Sprites.rivalSpriteIds[1], BaseScreen.targetPositions[worldIndex][levelIndex][0], BaseScreen.targetPositions[worldIndex][levelIndex][1], BaseScreen.targetPositions[worldIndex][levelIndex][2], 4, 0);
        int extraCount = 0;
        // A null table for the world or the level means no extras, leaving lookupTable with one
        // entry.
        if(BaseScreen.extraPositions[worldIndex] != null && BaseScreen.extraPositions[worldIndex][levelIndex] != null)
            extraCount = BaseScreen.extraPositions[worldIndex][levelIndex].length;
        (lookupTable = new int[extraCount + 1])[0] = effectIndex;
        for(int n = 0; n < extraCount; n++)
            lookupTable[n + 1] = SpriteManager.addObject(Sprites.rivalSpriteIds[0] + 1, Sprites.rivalSpriteIds[1] + 1, BaseScreen.extraPositions[worldIndex][levelIndex][n][0], BaseScreen.extraPositions[worldIndex][levelIndex][n][1], BaseScreen.extraPositions[worldIndex][levelIndex][n][2], 8, 0);
        // Puts the player's screen position at (120, 200).
        cameraX2 = 120 + SpriteManager.offsetXOf(actorIndex);
        cameraY2 = 200 - SpriteManager.offsetYOf(actorIndex);
        // For example, upgradeLevel 2 gives 1024 + 682 = 1706.
        chunkIndex = 1024 + PlayerData.upgradeLevel * 341;
        // Money counters, timing and music reset only when arriving from a state below 101;
        // re-entry from later states keeps them.
        if(GameState.previousState < 101){
            PlayerData.currentAmount = MenuScreens.initialAmount;
            MenuScreens.timeAccumulator = 0L;
            MenuScreens.eventCount = 0;
            MenuScreens.savedAmount = MenuScreens.initialAmount;
            musicTrack = colorTable[worldIndex];
        }
        buffer = new byte[4];
        // Owned slots start at 0 and all others at -1; state 106 later raises a 0 to 1.
        for(int n = 0; n < buffer.length; n++)
            if(PlayerData.slotOwned[n] == 1)
                buffer[n] = 0;
            else
                buffer[n] = -1;
        GameState.changeState(103);
    }

    private static void drawHud(Canvas canvas) {
        // Paints the world-colored background first, then the player info on top.
        MenuScreens.drawBackground(canvas, (byte)0, colorTable[worldIndex], true);
        PlayerData.drawPlayerInfo(canvas, true, true);
    }
}
