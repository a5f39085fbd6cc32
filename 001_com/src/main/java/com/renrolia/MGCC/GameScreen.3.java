package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;

public final class GameScreen extends CourseData {
    private static boolean hasFinished = false;
    private static String[] textLines = new String[1];
    private static int cameraOffsetX;
    private static int cameraOffsetY;
    private static int cameraSpeedX;
    private static int cameraSpeedY;
    private static String statusText = "";
    static int worldIndex;
    static int levelIndex;
    public static int animState;
    private static int animFrame;
    private static final short[] offsetTable = { -1, -1, 24, 20, -1 };
    private static int delayCounter;
    private static byte[] collectedFlags;
    private static short[][] pauseOptions = { { 73 }, { 166 }, { 6, 7 }, { 6, 7 }, { 49 } };
    private static short[][] confirmOptions = { { 7 }, { 6 } };
    private static short[][] summaryOptions = { { 73 }, { 49 } };
    static int playerIndex;
    static int frameCount;
    private static int cursorSprite;
    static int[] mapIds;
    static int iconIndex;
    private static int currentScore;
    private static int scoreTotal;
    private static int extraScore;
    private static int bonusGold;
    private static long elapsedMillis;
    private static int[] counters;
    public static int cellSize2;
    public static int hudY;
    static int screenX2;
    static int screenY2;
    private static int clipX;
    private static int clipY;
    private static int[] bounds;
    private static int menuTop;
    private static int activeTeam;
    private static int cursorIndex;
    private static short[][] bounceCounts;
    private static int[] colorPalette;
    public static int menuPage;
    // Per money popup: x, y, amount, unused, phase, phase timer, alpha
    private static int[][] popupData;
    private static boolean[] popupActive;
    private static String[] popupTexts;
    private static final int[] effectDurations;
    private static final int cellSize;
    static int animIndex;
    static int animCounter;
    public static int musicId;
    private static boolean pendingFlag;
    private static int roundIndex;
    private static int halfWidth;
    private static int hudX;
    private static int jumpVelocity;
    private static int attackCount;
    private static int hitCount;
    private static int bumpCount;
    private static int actionCode;
    private static int cooldownTimer;
    private static final byte[] bobTable;
    private static final byte[] frameIndexC;
    private static int bannerFrame;
    private static int cameraLimit;
    private static int spawnX;
    private static int spawnY;
    private static int anchorZ;
    private static final int cursorWidth;
    private static String pendingText;
    private static int barValue;
    public static boolean dirty;
    private static boolean barVisible;
    private static int bonusTimer;
    private static boolean flashOn;
    private static boolean flashDone;
    private static final int[] flashColors;
    private static final int button4Height;
    private static final int button4Width;
    private static final int button4X;
    private static final int button4Y;
    private static int cellCount;

    public static void tick() {
        switch (GameCanvas.currentState) {
            case 103:
                if (ScreenController.sequenceUnlocked && GameCanvas.takeInputFlag((byte) 10, true)) {
                    GameCanvas.requestState(115);
                    clearSkips();
                }
                if (GameCanvas.pointerEnabled
                        && GameCanvas.tapInRect(171 - Assets.spriteDims[73][3], 0, 171 - Assets.spriteDims[73][3] + Assets.spriteDims[73][4], Assets.spriteDims[73][4], false, true)) {
                    GameCanvas.requestState(113);
                }
                if (GameCanvas.takeInputFlag((byte) 11, true))
                    updatePlayerPath();
                if (GameCanvas.takeInputFlag((byte) 10, true)) {
                    GameCanvas.requestState(113);
                    return;
                }
                break;
            case 106:
                // Confirms by key or by tapping the button, but only while hasFinished is false.
                if ((GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.takeInputFlag((byte) 15, true)
                        || GameCanvas.tapInRect(button4X, button4Y, button4X + button4Width, button4Y + button4Height, false, true)) && !hasFinished) {
                    // An empty bar returns to state 103 without acting. Above 32 gives animState
                    // 2, otherwise 1.
                    if (barValue > 0) {
                        if (barValue > 32) {
                            animState = 2;
                        } else {
                            animState = 1;
                        }
                        if (animState == 1)
                            animFrame = bobTable[Clock.screenIndex];
                        // Only a team still at 0 is marked. A -1 entry belongs to a team whose
                        // state was not 1 at load, and it stays as it is.
                        if (activeTeam != -1 && collectedFlags[activeTeam] == 0)
                            collectedFlags[activeTeam] = 1;
                        GameCanvas.requestState(107);
                        return;
                    }
                    GameCanvas.requestState(103);
                }
                break;
        }
    }

    static void paint(GraphicsCanvas canvas) {
        switch (GameCanvas.currentState) {
            case 102:
                render(canvas);
                TextRenderer.drawText(canvas, 2, GameCanvas.strings, new short[] { 170 }, 88, 78, 171, TextRenderer.fontHeight(2), 1, 2, -1, true);
                return;
            case 103:
            case 104:
            case 107:
            case 109:
            case 110:
                render(canvas);
                // Draws a one-frame full-screen overlay on the first frame of state 109 when
                // actionCode is 4. Alpha is reset right after.
                if (actionCode == 4 && GameCanvas.currentState == 109 && GameCanvas.frameCount == 1) {
                    canvas.setArgbColor(-1996488705);
                    canvas.fillRect(0, 0, 176, 208);
                }
                canvas.setAlpha(255);
                drawMenuButtons();
                drawResultPanel(canvas);
                paintEffects(canvas);
                GameCanvas.drawMenuSlots(2, 0);
                return;
            case 106:
                render(canvas);
                drawMenuButtons();
                drawResultPanel(canvas);
                paintEffects(canvas);
                GameCanvas.drawMenuSlots(-1, 7);
                return;
            case 112:
                render(canvas);
                if (!statusText.equals(""))
                    TextRenderer.drawText(canvas, 2, statusText, 88, 138, 3, GameCanvas.frameCount);
                drawResultPanel(canvas);
                paintEffects(canvas);
                GameCanvas.drawMenuSlots(6, -1);
                return;
            case 113: {
                paintHeader(canvas);
                canvas.setClip(0, 0, 176, 208);
                canvas.setArgbColor(-870169566);
                // Both bands grow inward as menuTop falls. At its resting -1, the top band is 53
                // pixels tall and the bottom one starts at y 155.
                canvas.fillRect(0, 0, 176, 52 - menuTop);
                canvas.fillRect(0, 156 + menuTop, 176, 58);
                canvas.setAlpha(255);
                TextRenderer.drawText(canvas, 2, GameCanvas.strings[166], 88 - (TextRenderer.measureText(2, GameCanvas.strings[166]) >> (byte) 1), 26 - TextRenderer.glyphOffsets[2] - menuTop, 0, -1);
                int textY = 104 - TextRenderer.fontHeight(0);
                TextRenderer.drawText(canvas, 0, new String[] { GameCanvas.strings[87 + cursorIndex] }, 88, textY, 149, TextRenderer.fontHeight(0), 65, 2, GameCanvas.frameCount << 1, (GameCanvas.frameCount < 2 || GameCanvas.slotOwners[0] != -1));
                for (int step = 0; step <= 0; step++)
                    menuTop -= (menuTop >> (byte) 2) + 1;
                if (Clock.teamStates[cursorIndex] == 1) {
                    canvas.setColor(0, 255, 0);
                } else {
                    canvas.setColor(255, 0, 0);
                }
                int iconX = 11;
                // Icons appear only after the easing has settled at -1, not while it is still
                // moving.
                if (menuTop == -1)
                    for (int team = 0; team < 4; team++) {
                        Assets.drawSprite(Assets.iconIds[team], iconX, textY + (Assets.sheets[84].getHeight() >> 1), 0);
                        if (Clock.teamStates[team] == -1)
                            Assets.drawSprite(77, iconX + (Assets.spriteDims[77][3] >> 1), textY, 0);
                        if (team == cursorIndex)
                            canvas.fillRect(iconX, textY + (Assets.sheets[84].getHeight() + (Assets.sheets[84].getHeight() >> 1)), cursorWidth, 5);
                        // Four icons 41 pixels apart, at x 11, 52, 93 and 134.
                        iconX += 41;
                    }
                // Slot 6 is offered only when the selected team's state is 1.
                GameCanvas.drawMenuSlots(Clock.teamStates[cursorIndex] == 1 ? 6 : -1, 7);
                return;
            }
            case 114:
            case 117:
                paintHeader(canvas);
                paintMenu(canvas);
                GameCanvas.drawMenuSlots(6, 7);
                return;
            case 115:
                canvas.setClip(0, 0, 176, 208);
                paintHeader(canvas);
                if (menuTop > 0) {
                    canvas.setArgbColor(-870169566);
                    canvas.fillRoundRect(11, 26 + menuTop, 154, 156 - (menuTop << (byte) 1), 13, 13);
                    canvas.setArgbColor(-1);
                    // Shrinks the panel inset each frame. The page contents are drawn only once it
                    // is at zero or below.
                    for (int step = 0; step <= 0; step++)
                        menuTop -= (menuTop >> (byte) 2) + 1;
                } else {
                    canvas.setArgbColor(-870169566);
                    canvas.fillRoundRect(11, 26, 154, 156, 13, 13);
                    canvas.setArgbColor(-1);
                    if (menuPage == 0) {
                        // Rows are spaced evenly in the 156-pixel panel with one spare row. The
                        // first row sits one row height below the panel top at 26.
                        int rowHeight = 156 / (bounceCounts.length + 1);
                        int rowY = rowHeight + 26;
                        for (int row = 0; row < bounceCounts.length; row++) {
                            TextRenderer.drawText(canvas, 0, GameCanvas.strings[bounceCounts[row][0]], 18, rowY, 6, -1);
                            if (row == 0) {
                                // Splits the play time into h:mm:ss, with minutes and seconds
                                // zero-padded and hours unpadded. For example, 3,725,000 ms prints
                                // 1:02:05.
                                int seconds = (int) (elapsedMillis % 60000L / 1000L);
                                int minutes = (int) (elapsedMillis % 3600000L / 60000L);
                                int hours = (int) (elapsedMillis / 3600000L);
                                String timeLabel = new StringBuffer().append(hours).append(":").toString();
                                timeLabel = new StringBuffer().append(timeLabel).append((minutes < 10) ? new StringBuffer().append("0").append(minutes).toString() : String.valueOf(minutes)).append(":").toString();
                                timeLabel = new StringBuffer().append(timeLabel).append((seconds < 10) ? new StringBuffer().append("0").append(seconds).toString() : String.valueOf(seconds)).toString();
                                TextRenderer.drawText(canvas, 0, timeLabel, 158, rowY, 10, -1);
                            } else if (row == 1) {
                                TextRenderer.drawText(canvas, 0, new StringBuffer().append("").append(currentScore).toString(), 158, rowY, 10, -1);
                            } else if (row == 2) {
                                TextRenderer.drawText(canvas, 0, new StringBuffer().append("").append(scoreTotal).append("$").toString(), 158, rowY, 10, -1);
                            } else if (row == 3) {
                                TextRenderer.drawText(canvas, 0, "--------", 88, rowY, 3, -1);
                            } else if (row == 4) {
                                TextRenderer.drawText(canvas, 0, new StringBuffer().append("").append(extraScore).append("$").toString(), 158, rowY, 10, -1);
                            }
                            rowY += rowHeight;
                        }
                        canvas.setArgbColor(-870169566);
                        // The width is measured from the same string drawn below, so the
                        // background and the end triangles fit the text.
                        int textWidth = TextRenderer.measureText(0, new StringBuffer().append(Clock.playerScore).append(" ").append("$").toString());
                        canvas.fillRect(88 - (textWidth >> 1), 189, textWidth, 13);
                        canvas.fillTriangle(88 - (textWidth >> 1) - 11, 195, 88 - (textWidth >> 1), 189, 88 - (textWidth >> 1), 202);
                        canvas.fillTriangle(88 + (textWidth >> 1), 189, 88 + (textWidth >> 1) + 11, 195, 88 + (textWidth >> 1), 202);
                        canvas.setAlpha(255);
                        TextRenderer.drawText(canvas, 0, new StringBuffer().append(Clock.playerScore).append(" ").append("$").toString(), 88, 195, 3, -1);
                    } else if (menuPage == 1) {
                        drawScoreTable(canvas);
                    } else if (menuPage == 3) {
                        // Rounds 0 to 2 show their own sprite plus the gold and balance. Any later
                        // round shows one message centred between the sprite and y 182.
                        if (roundIndex < 3) {
                            Assets.drawSprite(74 + roundIndex, 88 - (Assets.spriteDims[74 + roundIndex][3] >> (byte) 1), 91, 0);
                            TextRenderer.drawText(canvas, 1, new String[] { OptionList.strings[172] }, 88, 78, 149, TextRenderer.fontHeight(1), 65, 2, -1, true);
                            TextRenderer.drawText(canvas, 0, new StringBuffer().append(OptionList.strings[179]).append(": ").append(bonusGold).append("$").toString(), 88, 130, 3, -1);
                            TextRenderer.drawText(canvas, 0, new StringBuffer().append(OptionList.strings[169]).append(": ").append(Clock.playerScore).append("$").toString(), 88, 156, 3, -1);
                        } else {
                            Assets.drawSprite(78, 88 - (Assets.spriteDims[78][3] >> (byte) 1), 52, 0);
                            int textTop = 52 + Assets.spriteDims[78][4];
                            TextRenderer.drawText(canvas, 0, new String[] { OptionList.strings[173] }, 88, textTop + (182 - textTop >> 1), 149, TextRenderer.fontHeight(0), 17, 2, -1, true);
                        }
                    }
                }
                GameCanvas.drawMenuSlots(6, -1);
                return;
            case 105: {
                render(canvas);
                int rangeY = bounds[2] * hudX >> 9;
                int limitX = bounds[3] * halfWidth >> 9;
                int rangeX = bounds[1] * halfWidth >> 9;
                int arrowColor = flashColors[bonusTimer];
                // bob repeats every 64 frames, since frameTick << 3 wraps at 512.
                int bob = 2 + (5 * Assets.sineTable[(GameCanvas.frameTick << 3) % 512] >> 16);
                int arrowSize = 7;
                // flashOn starts at bob 0 and ends at bob 5. flashDone lets bonusTimer flip only
                // once per cycle as bob passes 2, alternating between the two flashColors entries.
                if (bob == 0)
                    flashOn = true;
                if (bob == 5) {
                    flashDone = false;
                    flashOn = false;
                }
                if (flashOn && bob > 0) {
                    if (bob == 2 && !flashDone) {
                        bonusTimer = 1 - bonusTimer;
                        flashDone = true;
                    }
                    if (bob < 2) {
                        // Only bob 1 reaches here, since bob > 0 is required. It gives size 4 (7 -
                        // 7/2 in integer division) and a blend weight of 127.
                        arrowSize = 7 - bob * 7 / 2;
                        arrowColor = GraphicsCanvas.blendColor(arrowColor, 16777215, bob * 255 / 2);
                    } else if (bob < 5) {
                        // bob values 2, 3 and 4 give sizes 0, 3 and 7, so the arrow regrows from
                        // nothing.
                        arrowSize = 7 * (bob - 2) / 2;
                        arrowColor = GraphicsCanvas.blendColor(-16777216, arrowColor, bob * 255 / 2);
                    }
                }
                // Each arrow appears only while the view can still move that way. Bounds are
                // scaled by halfWidth or hudX and shifted down 9 bits.
                if (clipX < rangeX - limitX) {
                    canvas.setArgbColor(arrowColor);
                    canvas.fillTriangle(0 - bob, 104, 14 - bob, 104 - arrowSize, 14 - bob, 104 + arrowSize);
                }
                if (screenX2 > limitX) {
                    canvas.setArgbColor(arrowColor);
                    canvas.fillTriangle(176 + bob, 104, 162 + bob, 104 - arrowSize, 162 + bob, 104 + arrowSize);
                }
                if (clipY < rangeY) {
                    // The vertical arrows take the plain flash colour without the blend, though
                    // they share arrowSize and bob.
                    canvas.setArgbColor(flashColors[bonusTimer]);
                    canvas.fillTriangle(88, 26 - bob, 88 - arrowSize, 40 - bob, 88 + arrowSize, 40 - bob);
                }
                if (screenY2 > -rangeY) {
                    canvas.setArgbColor(flashColors[bonusTimer]);
                    canvas.fillTriangle(88, 182 + bob, 88 - arrowSize, 168 + bob, 88 + arrowSize, 168 + bob);
                }
                drawResultPanel(canvas);
                if (Assets.currentSector == 1) {
                    GameCanvas.drawMenuSlots(2, 4);
                    return;
                }
                GameCanvas.drawMenuSlots(2, -1);
                return;
            }
            case 116:
                paintHeader(canvas);
                paintMenu(canvas);
                GameCanvas.drawMenuSlots(6, -1);
                break;
        }
    }

    // Adds money and shows it as a rising popup at the given screen position
    private static void addMoney(int x, int y, int amount, int reserved) {
        scoreTotal += amount;
        // Negative amounts can lower the balance, but it never drops below zero. scoreTotal is not
        // clamped.
        if ((Clock.playerScore += amount) < 0) {
            Clock.playerScore = 0;
        }
        // This is an else-if chain, so at most one achievement unlocks per call: the first
        // threshold met in index order 0, 1, 2.
        if (Clock.playerScore >= ScreenController.scoreThresholds[0]) {
            GameCanvas.unlockAchievement(15);
        } else if (Clock.playerScore >= ScreenController.scoreThresholds[1]) {
            GameCanvas.unlockAchievement(16);
        } else if (Clock.playerScore >= ScreenController.scoreThresholds[2]) {
            GameCanvas.unlockAchievement(17);
        }
        int slot = 0;
        // Up to four popups can show at once. When all slots are busy, the money is still added
        // but no popup is shown.
        while (slot < 4) {
            if (popupActive[slot]) {
                slot++;
                continue;
            }
            // Shift binds looser than subtraction, so this stores (x - screenX2) << 8, an offset
            // from the camera in 8-bit fixed point. For example, x=100 with screenX2=40 gives
            // 15360. paintEffects adds the current screenX2 back, so the popup follows the camera.
            popupData[slot][0] = x - screenX2 << 8;
            popupData[slot][1] = y - screenY2 << 8;
            popupData[slot][2] = amount;
            popupData[slot][3] = -1;
            popupData[slot][4] = 0;
            popupData[slot][5] = 0;
            popupData[slot][6] = 255;
            popupTexts[slot] = "";
            popupTexts[slot] = new StringBuffer().append(popupTexts[slot]).append(amount < 0 ? "-" : "+").append(Math.abs(amount)).append(" ").append("$")
                    .toString();
            popupActive[slot] = true;
            break;
        }
        // The label is rebuilt even when no popup slot was free.
        Clock.scoreLabel = new StringBuffer().append(Clock.playerScore).append(" ").append("$").toString();
        dirty = true;
    }

    private static void resetCamera() {
        // Precedence shifts the whole difference here too, giving camera offsets in 9-bit fixed
        // point. The speeds restart at zero.
        cameraOffsetX = screenX2 - (88 + ObjectPool.getSpanX(frameCount)) << 9;
        cameraOffsetY = screenY2 - (104 - ObjectPool.getSpanY(frameCount)) << 9;
        cameraSpeedY = 0;
        cameraSpeedX = 0;
        ObjectPool.setPosition(playerIndex, spawnX, spawnY, anchorZ);
        ObjectPool.objects[playerIndex][7] = ObjectPool.objects[playerIndex][2] >> 9;
        cooldownTimer = 120;
    }

    private static void updatePopups() {
        for (int slot = 0; slot < 4; slot++) {
            if (popupActive[slot]) {
                // Because of the post-increment, a phase ends on the update where its timer had
                // already passed the phase duration. The next phase then starts from zero, and
                // after phase 2 the slot is freed.
                if (popupData[slot][5]++ > effectDurations[popupData[slot][4]]) {
                    if (popupData[slot][4] == 2) {
                        popupActive[slot] = false;
                    } else {
                        popupData[slot][4]++;
                        popupData[slot][5] = 0;
                    }
                }
                // Phase 0 rises, phase 1 holds still, and phase 2 rises, drifts right and fades.
                if (popupData[slot][4] == 0) {
                    popupData[slot][1] -= cellSize;
                }
                if (popupData[slot][4] == 2) {
                    // Alpha falls linearly from 255 over effectDurations[2] updates, so that
                    // duration must be nonzero. With a duration of 10, a timer of 5 gives 128.
                    popupData[slot][6] = 255 - 255 * popupData[slot][5] / effectDurations[2];
                    popupData[slot][1] -= cellSize;
                    popupData[slot][0] += cellSize;
                }
            }
        }
    }

    private static void paintEffects(GraphicsCanvas canvas) {
        for (int slot = 0; slot < 4; slot++) {
            if (popupActive[slot]) {
                if (popupData[slot][4] == 2) {
                    canvas.setAlpha(popupData[slot][6]);
                }
                TextRenderer.drawText(canvas, 0, popupTexts[slot], (popupData[slot][0] >> 8) + screenX2, (popupData[slot][1] >> 8) + screenY2, 3, -1);
                // Reset so a fading popup's alpha does not carry over to later drawing.
                canvas.setAlpha(255);
            }
        }
    }

    private static void paintMenu(GraphicsCanvas canvas) {
        // While the panel is still opening, only the growing background is drawn, with no title or
        // rows.
        if (menuTop > 0) {
            canvas.setArgbColor(-870169566);
            canvas.fillRoundRect(11, 26 + menuTop, 154, 156 - (menuTop << 1), 13, 13);
            canvas.setArgbColor(-1);
            for (int step = 0; step <= 0; step++) {
                menuTop -= (menuTop >> 2) + 1;
            }
            return;
        }
        int rowHeight = 0;
        // States 113 and 114 share the pause list, with one extra row of spacing when showExtraRow
        // is set. State 117 leaves two spare rows and 116 one. Five pause options give 26 or 31
        // pixels, and two confirm options give 39. Any other state leaves the height at 0, so rows
        // stack.
        if (GameCanvas.currentState != 114 && GameCanvas.currentState != 113) {
            if (GameCanvas.currentState == 117) {
                rowHeight = 156 / (confirmOptions.length + 2);
            } else if (GameCanvas.currentState == 116) {
                rowHeight = 156 / (summaryOptions.length + 1);
            }
        } else {
            rowHeight = GameCanvas.showExtraRow ? 156 / (pauseOptions.length + 1) : 156 / pauseOptions.length;
        }
        canvas.setArgbColor(-870169566);
        canvas.fillRoundRect(11, 26, 154, 156, 13, 13);
        canvas.setArgbColor(-1);
        if (GameCanvas.currentState == 114 || GameCanvas.currentState == 117) {
            TextRenderer.drawText(canvas, 1, OptionList.strings[19], 88, 10, 3, -1);
        }
        if (OptionList.titleId != -1) {
            // The title sits one row above the first option. After its first draw titleShown is
            // set, so later frames pass false unless slot 0 has an owner.
            TextRenderer.drawText(canvas, 0, OptionList.strings, new short[] { OptionList.titleId }, 88, OptionList.firstRowY - rowHeight, 132, TextRenderer.fontHeight(0), 3, 2, 999, !OptionList.titleShown || GameCanvas.slotOwners[0] != -1);
            OptionList.titleShown = true;
        }
        int rowY = OptionList.firstRowY;
        for (int row = 0; row < OptionList.optionCount; row++) {
            int rowX = OptionList.centerX;
            if (row == OptionList.selectedIndex) {
                // A delayCounter of 30 gives a blend weight of 256, the far end of the range.
                canvas.setBlendColor(-6702285, -2232696, (delayCounter << 8) / 30);
                canvas.fillRect(11, rowY - 15, 154, 31);
                canvas.setArgbColor(-1);
            }
            if (OptionList.prefixIds != null && OptionList.prefixIds[row] != -1) {
                TextRenderer.drawText(canvas, OptionList.font,
                        new StringBuffer().append(OptionList.strings[OptionList.prefixIds[row]]).append(" ").append(OptionList.strings[OptionList.valueIds[row][OptionList.valueIndices[row]]])
                        .toString(), rowX, rowY, OptionList.anchor, -1);
            } else {
                TextRenderer.drawText(canvas, OptionList.font, OptionList.strings[OptionList.valueIds[row][OptionList.valueIndices[row]]], rowX, rowY, OptionList.anchor, -1);
            }
            if (OptionList.valueIds[row].length > 1) {
                canvas.setArgbColor(-13914841);
                // Blinking arrows beside the selected option when it has several values
                if (row == OptionList.selectedIndex && (GameCanvas.frameTick & 3) > 0) {
                    canvas.fillTriangle(rowX - 44 - 7 - 5, rowY, rowX - 44 - 7, rowY - 5, rowX - 44 - 7, rowY + 5);
                    canvas.fillTriangle(rowX + 44 + 7, rowY - 5, rowX + 44 + 7 + 5, rowY, rowX + 44 + 7, rowY + 5);
                }
            }
            rowY += rowHeight;
        }
    }

    private static void loadLevel() {
        dirty = true;
        barVisible = true;
        cellCount = 0;
        int index = 0;
        Assets.currentSector = 0;
        halfWidth = CourseData.spriteAtlas[worldIndex][Assets.currentSector][0][3] >> (byte) 1;
        hudX = CourseData.spriteAtlas[worldIndex][Assets.currentSector][0][4] >> 2;
        animIndex = CourseData.spriteAtlas[worldIndex][Assets.currentSector][0][3];
        animCounter = CourseData.spriteAtlas[worldIndex][Assets.currentSector][0][4];
        cellSize2 = 5;
        // Three times the cell size, halved and rounded down: 7.
        hudY = 5 * 3 >> 1;
        playerIndex = ObjectPool.spawn(-1, -1, CourseData.spriteFrames[worldIndex][levelIndex][0], CourseData.spriteFrames[worldIndex][levelIndex][1], CourseData.spriteFrames[worldIndex][levelIndex][2], 2, 1);
        hitCount = 0;
        attackCount = 0;
        jumpVelocity = 0;
        bumpCount = 0;
        actionCode = 0;
        bannerFrame = frameIndexC[Clock.screenIndex];
        frameCount = ObjectPool.spawn(71, 71, ObjectPool.getWorldX(playerIndex), ObjectPool.getWorldY(playerIndex), ObjectPool.getWorldZ(playerIndex), 3, 1);
        animFrame = 0;
        cursorSprite = ObjectPool.spawn(Assets.startPos[0], Assets.startPos[1], CourseData.tileLayouts[worldIndex][levelIndex][0], CourseData.tileLayouts[worldIndex][levelIndex][1], CourseData.tileLayouts[worldIndex][levelIndex][2], 4, 0);
        int placementCount = 0;
        if (CourseData.objectPlacements[worldIndex] != null && CourseData.objectPlacements[worldIndex][levelIndex] != null)
            placementCount = CourseData.objectPlacements[worldIndex][levelIndex].length;
        // Slot 0 always holds the cursor object. A world or level with no placements leaves just
        // that entry.
        mapIds = new int[placementCount + 1];
        mapIds[0] = cursorSprite;
        for (int placement = 0; placement < placementCount; placement++)
            mapIds[placement + 1] = ObjectPool.spawn(Assets.startPos[0] + 1, Assets.startPos[1] + 1, CourseData.objectPlacements[worldIndex][levelIndex][placement][0], CourseData.objectPlacements[worldIndex][levelIndex][placement][1], CourseData.objectPlacements[worldIndex][levelIndex][placement][2], 8, 0);
        screenX2 = 88 + ObjectPool.getSpanX(playerIndex);
        screenY2 = 104 - ObjectPool.getSpanY(playerIndex);
        // Zoom 0, 1 and 2 give 1024, 1365 and 1706.
        cameraLimit = 1024 + Clock.zoomLevel * 341;
        // Fade state and music are reset only when coming from a state below 101.
        if (GameCanvas.previousState < 101) {
            Clock.nextScreen = ScreenController.fadeIndex;
            ScreenController.fadeElapsed = 0L;
            ScreenController.fadeAlpha = 0;
            ScreenController.fadePrevIndex = ScreenController.fadeIndex;
            musicId = colorPalette[worldIndex];
        }
        collectedFlags = new byte[4];
        // Teams in state 1 start at 0. Every other team gets -1, so tick never marks it.
        for (int team = 0; team < collectedFlags.length; team++) {
            if (Clock.teamStates[team] == 1) {
                collectedFlags[team] = 0;
            } else {
                collectedFlags[team] = -1;
            }
        }
        // Loading always ends in state 103.
        GameCanvas.requestState(103);
    }

    private static void paintHeader(GraphicsCanvas canvas) {
        ScreenController.drawBackground(canvas, (byte) 0, colorPalette[worldIndex], true);
        Clock.drawOverlay(canvas, true, true);
    }
}
