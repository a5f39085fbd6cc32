package com.renrolia.MGCC;

import java.util.Calendar;
import java.util.Date;

import unnamed.GraphicsCanvas;
import unnamed.SpritePlayer;

/**
 * Main menu screens: menu, statistics, missions, items, start, challenge and credits.
 */
public final class Clock {
    static {
        new Date();
        Calendar.getInstance();
    }

    /**
     * Shared entry point for states 51 to 58. Every entry restarts the header zoom and clears
     * sequenceUnlocked before the state's own setup.
     */
    public static void enterState(int state) {
        transitionStep2 = 0;
        transitionPhase = 0;
        ScreenController.sequenceUnlocked = false;

        switch (state) {

            case 51://LOADING SAVE AND RESOURCES
                // Coming back from a state above 101: release gameplay sprites and layers and
                // collect garbage before menu assets load, then save progress.
                if (GameCanvas.previousState > 101) {
                    SpritePlayer.clearPool();
                    GameScreen.leftLayer = null;
                    GameScreen.rightLayer = null;
                    System.gc();

                    ScreenController.fadeElapsed = 0;
                    ScreenController.fadeAlpha = 0;
                    // The last fade slot carries the music id, and fadePrevIndex points at it so
                    // the fade starts from that slot.
                    ScreenController.fadeColors[ScreenController.fadeColors.length - 1] = GameScreen.musicId;
                    ScreenController.fadeIndex = startIndex;
                    ScreenController.fadePrevIndex = ScreenController.fadeColors.length - 1;

                    if (GameScreen.mode == 1) {

                        // worldIndex is 1-based here while the progress array is 0-based.
                        levelProgress[GameScreen.worldIndex - 1] = (byte) GameScreen.levelIndex;

                        if (GameCanvas.previousState == 115) {
                            if (GameScreen.menuPage == 3) {
                                // -1 marks the world's map progress as finished. Finishing world 4
                                // while it holds 4 stars queues the final message, shown by state
                                // 52.
                                levelProgress[GameScreen.worldIndex - 1] = -1;
                                if (GameScreen.worldIndex == 4 && levelStars[GameScreen.worldIndex - 1] == 4) {
                                    finishPending = true;
                                }
                            }
                        }
                    }

                    SaveStore.save("MGCCPLY", 0);
                }

                // Only entries from states below 51 clear the effect slots, so effects keep
                // drifting across returns from gameplay.
                if (GameCanvas.previousState < 51) {
                    for (int a = 0; a < 8; a++) {
                        fxUsed[a] = false;
                    }
                    for (int a = 0; a < 176; a += 4) {
                        int a2;
                        if ((a2 = GameCanvas.randomBelow(30)) == 0) {
                            // Pre-seeds the sky on a fresh entry so effects already sit across the
                            // screen instead of all entering from the right. The y term shifts
                            // with the x step to match the diagonal drift.
                            spawnEffect(176 - a << 8, GameCanvas.randomRange(78, 182) - (a >> 1) << 8, -176, 36, 0);
                        } else if (a2 < 4) {
                            spawnEffect(176 - a << 8, GameCanvas.randomRange(-88, 104) - (a >> 1) << 8, -88, 37, 0);
                        }
                    }
                }

                popupOpen = false;
                textCount = 0;

                slideTicks = 78;

                // Assignment in the condition: entering from state 16 resets the whole profile to
                // new-game values. The flag is cleared again at the end of the block.
                if ((titleMode = (GameCanvas.previousState == 16))) {
                    menuIndex = 2;
                    ballX = 88;
                    ballY = 104;
                    displayMillis = 0;
                    // Only world 1 starts open. -1 marks a locked world.
                    levelStars[0] = starCount = 0;
                    for (int a = 1; a < 4; a++) {
                        levelStars[a] = -1; //chiusi
                    }
                    for (int a = 0; a < statValues.length; a++) {
                        statValues[a] = 0;
                    }
                    for (int a = 0; a < levelProgress.length; a++) {
                        levelProgress[a] = -1;
                    }
                    totalMillis = 0;
                    inSection = true;
                    headerFrame = 0;
                    for (int a = 0; a < sectionDone.length; a++) {
                        sectionDone[a] = true;
                    }

                    // Item states: -1 means not offered, 0 means for sale and 1 means bought, as
                    // used by layoutMenu and the purchase code.
                    itemOwned = new byte[8];
                    itemOwned[0] = 0;
                    itemOwned[1] = 0;
                    itemOwned[2] = 0;
                    itemOwned[3] = -1;
                    itemOwned[4] = 0;
                    itemOwned[5] = -1;
                    itemOwned[6] = -1;
                    itemOwned[7] = -1;

                    titleMode = false;

                } else {
                    slideTicks = 26;

                    if (!resultPending && !finishPending && !challengeActive) {
                        // About one entry in three (by frame parity) offers a challenge, and only
                        // with more than 100 coins. The pending result, pending finish and
                        // already-active flags stop a second offer stacking on the first.
                        if (GameCanvas.frameTick % 3 == 0 && coins > 100) {
                            phase = 0;

                            Settings.reset();
                            unlockTier = GameCanvas.randomBelow(3);
                            // The upper bound is half the coins split by the tier's divisor, never
                            // below 100. With 1200 coins, tier 0 gives up to 200 and tier 2 gives
                            // up to 600. With 150 coins the bound would be 25, so Math.max keeps
                            // it at 100.
                            penalty = GameCanvas.randomRange(100, Math.max(100, (coins >> 1) / (3 - unlockTier)));
                            scratchB = 0;

                            selectedLevel = GameCanvas.randomBelow(8);

                            requiredScore = GameScreen.levelTable[0][selectedLevel] + 1 - unlockTier;
                            // A won challenge pays twice the penalty. Phase 5 adds it to coins.
                            bonusPending = penalty << 1;

                            // pick a header frame that differs from the player's own
                            headerFrame = (byte) (GameCanvas.randomBelow(4) + 1);
                            // Rerolls until the frame differs from playerIndex + 1. Three of the
                            // four values always remain, so the loop ends.
                            while (headerFrame == playerIndex + 1) {
                                headerFrame = (byte) (GameCanvas.randomBelow(4) + 1);
                            }
                            phaseIndex = GameCanvas.randomBelow(3);

                            challengeActive = true;
                        }
                    }

                    resultPending = false;
                    inSection = false;

                    // Section 4's message is not repeated on return. The loop below reopens
                    // message mode only if some other section still has one pending.
                    if (sectionDone[4]) {
                        sectionDone[4] = false;
                    }

                    sectionIndex = 4;
                    for (int a = 0; a < sectionDone.length; a++) {
                        if (sectionDone[a]) {
                            slideTicks = 78;
                            inSection = true;
                            break;
                        }
                    }

                }

                // Flag path: opens every world (3 at 4 stars, the last at 1 with progress 0) and
                // clears every start-list row to selectable.
                if (ScreenController.sequenceUnlocked) {
                    for (int a = 0; a < levelStars.length - 1; a++) {
                        levelStars[a] = 4;
                    }
                    levelStars[levelStars.length - 1] = 1;
                    levelProgress[levelProgress.length - 1] = 0;

                    for (int x = 0; x < grid.length; x++) {
                        for (int y = 0; y < grid[x].length; y++) {
                            grid[x][y] = 0;
                        }
                    }
                }

                // filledCount counts worlds that are not locked. It decides how many of items 4 to
                // 7 layoutMenu offers.
                filledCount = 0;
                for (int a = 0; a < 4; a++) {
                    if (levelStars[a] >= 0) {
                        filledCount++;
                    }
                    if (levelStars[a] == 4) {
                        starCount++;
                    }
                }

                Assets.resetLayers();
                Assets.addLayer(1);
                Assets.addLayer(44);
                Assets.addLayer(47);
                Assets.addLayer(48);
                Assets.addLayer(49);

                // Layer 65 + playerIndex is the player portrait used by the statistics screen.
                Assets.addLayer(65 + playerIndex);
                Assets.addLayer(71);

                Assets.addLayer(2);
                // Layer 72 holds the header frames drawn by drawTransition, needed only when a
                // challenge or message will show.
                if (challengeActive || inSection || finishPending) {
                    Assets.addLayer(72);
                }
                Assets.addLayer(46);
                Assets.addLayer(45);

                Assets.setFlag(true);

                if (Settings.musicEnabled) {
                    Settings.clear();
                    Settings.add((byte) 0);
                    Settings.add((byte) 1);
                    Settings.add((byte) 2);
                    Settings.add((byte) 6);
                    Settings.add((byte) 8);
                }

                // During a challenge the alert sound plays instead, so menu music starts only
                // otherwise.
                if (!challengeActive) {
                    Settings.reset();
                    Settings.play((byte) 1, true, 0);
                }

                // Only a fresh entry restarts the session clock, so play time keeps counting
                // across trips into gameplay.
                if (GameCanvas.previousState < 51) {
                    startMillis = System.currentTimeMillis();
                }

                if (ScreenController.sequenceUnlocked) {
                    coins = 32767;
                }

                // A rolled challenge goes straight to state 57 instead of the main menu.
                GameCanvas.requestState(challengeActive ? 57 : 52);

                break;

            case 52://MENU (ANGOLO 1 + ANGOLO4 INFO)
                textCount = 0;
                textLine = 0;
                sectionIndex = 4;

                slideTicks = 78;

                // Once the first five section messages have all been seen, section 5's message is
                // the one shown.
                if (!sectionDone[4]
                        && !sectionDone[0]
                        && !sectionDone[1]
                        && !sectionDone[2]
                        && !sectionDone[3]) {
                    sectionIndex = 5;
                }
                // The final message uses section 6 and clears the finish flag so it shows once.
                if (finishPending) {
                    sectionDone[4] = false;
                    sectionDone[5] = false;
                    sectionIndex = 6;
                    finishPending = false;
                    return;
                }

                break;

            case 53://STATISTICHE(ANGOLO 3)
                tabIndex = 0;//selected tab
                percentDone = 0;
                unlockedCount = 0;
                int progressStars = 0;

                for (int a = 0; a < 4; a++) {
                    if (levelStars[a] > 0) {
                        progressStars += levelStars[a];
                    }
                }
                // Up to 60% from stars: 12 stars (3 in each of 4 worlds) gives 60. Worlds at 4
                // stars can push past 100, hence the clamp below.
                percentDone += progressStars * 60 / (3 * 4);

                int purchased = 0;
                for (int a = 0; a < 3; a++) {
                    // Counts the last three item slots whose value is 0. Each is worth 20/3 with
                    // integer division: 1 gives 6, 2 give 13, 3 give 20.
                    if (itemOwned[itemOwned.length - 3 + a] == 0) {
                        purchased++;
                    }
                }
                percentDone += purchased * 20 / 3;

                for (int a = 0; a < 21; a++) {
                    if (ScreenController.stageUnlocked[a]) {
                        unlockedCount++;
                    }
                }
                // Up to 20% from the 21 stages: 10 unlocked gives 9.
                percentDone += 20 * unlockedCount / 21;
                if (percentDone > 100) {
                    percentDone = 100;
                }

                // The name and age lines are right-aligned together by their wider width.
                titleWidth = Math.max(
                        TextRenderer.textWidth(0, ScreenController.nameText),
                        TextRenderer.textWidth(0, new StringBuffer().append(GameCanvas.strings[2]).append(" ").append(ScreenController.playerAges[playerIndex]).toString()));
                // Splits the portrait height (less a 13 px margin) into four bands used to place
                // the two text lines.
                rowHeight = (Assets.sprites[65 + playerIndex].height() - 13) / 4;

                slideTicks = 78;
                scrollX = 0;
                textCount = 0;
                textLine = 0;

                if (inSection) {
                    sectionIndex = 0;
                    return;
                }

                break;

            case 54://MISSIONI(ANGOLO 2)
                busy = false;

                for (int a = 0; a < 4; a++) {
                    if (levelStars[a] == -1) {
                        playerLabels[a] = "";
                        // Locked worlds show their name with every non-space character replaced by
                        // "?", so word lengths stay visible.
                        for (int b = 0; b < GameCanvas.strings[29 + a].length(); b++) {
                            playerLabels[a] = new StringBuffer().append(playerLabels[a]).append(GameCanvas.strings[29 + a].charAt(b) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        playerLabels[a] = GameCanvas.strings[29 + a];
                    }
                }

                // Focus goes to the first world with 0 stars, but never back above a row already
                // focused.
                int lowest = 0;
                for (int a = 0; a < 4; a++) {
                    if (levelStars[a] == 0) {
                        lowest = a;
                        break;
                    }
                }
                if (focusedRow > lowest) {
                    lowest = focusedRow;
                }
                focusedRow = lowest;

                // Four rows spaced 156 / 5 = 31 px, starting at the focused row.
                OptionList.setup(GameCanvas.strings, emptyIcons, null, (short) -1, (short) 88, (short) 103, (focusedRow), 4, 3, 0, 1, 154, 156 / 5);

                slideTicks = 78;
                scrollX = 0;
                textCount = 0;
                textLine = 0;

                if (inSection) {
                    sectionIndex = 1;
                    return;
                }

                break;

            case 55://ITEMS
                busy = false;

                layoutMenu();

                slideTicks = 78;
                scrollX = 0;
                textCount = 0;
                textLine = 0;

                if (inSection) {
                    sectionIndex = 3;
                    return;
                }
                break;

            case 56://START(ANGOLO 5)
                grid[0][0] = 0;
                gridText[0][0] = GameCanvas.strings[28];

                for (int a = 0; a < 4; a++) {
                    // Worlds below 4 stars are locked in the start list and masked like the
                    // mission list. Row 0 is always open.
                    if (levelStars[a] < 4) {
                        grid[0][a + 1] = -1;
                        gridText[0][a + 1] = "";
                        for (int b = 0; b < GameCanvas.strings[29 + a].length(); b++) {
                            gridText[0][a + 1] = new StringBuffer().append(gridText[0][a + 1]).append(GameCanvas.strings[29 + a].charAt(b) != ' ' ? "?" : " ").toString();
                        }
                    } else {
                        grid[0][a + 1] = 0;
                        gridText[0][a + 1] = GameCanvas.strings[29 + a];
                    }
                }

                depth = 0;
                prepareList(0);
                slideTicks = 78;
                scrollX = 0;
                textCount = 0;
                textLine = 0;

                if (inSection) {
                    sectionIndex = 2;
                    return;
                }

                break;

            case 58:
                ScreenController.fillPlaceholders();
                break;

            default:
                break;
        }

    }

    /**
     * Offers item 3 once world 3 has stars, and items 4 to 7 one per unlocked world. It then
     * rebuilds the visible rows as [item index, price, state].
     */
    public static void layoutMenu() {
        if (levelStars[2] > 0) {
            if (itemOwned[3] == -1) {
                itemOwned[3] = 0;
            }
        }
        for (int a = 0; a < 4; a++) {
            if (a < filledCount) {
                itemOwned[a + 4] = 0;
            }
        }

        int count = 0;
        for (int a = 0; a < 8; a++) {
            if (itemOwned[a] != -1) {
                count++;
            }
        }

        int row = 0;
        rowTable = new int[count][3];
        for (int a = 0; a < 8; a++) {
            if (itemOwned[a] != -1) {
                rowTable[row][0] = a;
                rowTable[row][1] = itemPrices[a];
                rowTable[row][2] = itemOwned[a];
                row++;
            }
        }

        // Row spacing shrinks with the count: 5 rows give 26 px and 8 give 17.
        rowSpacing = 156 / (count + 1);
        OptionList.setup(GameCanvas.strings, blankIcons, null, (short) -1, (short) 88, (short) 103, 0, rowTable.length, 3, 0, 1, 154, rowSpacing);

    }

    public static void updateState() {

        switch (GameCanvas.currentState) {

            case 52://MENU (ANGOLO 1)

                idleTicks++;

                if (popupOpen) {

                    if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                        popupOpen = false;
                    } else {
                        OptionList.update();
                        if (OptionList.finished) {
                            if (OptionList.selected == 0) {
                                popupOpen = false;
                            } else if (OptionList.selected == 1) {
                                GameCanvas.requestState(58);
                                popupOpen = false;
                            } else if (OptionList.selected == (optionCount - 1)) {
                                // Quitting folds the running session time into the saved total
                                // before saving.
                                GameCanvas.requestState(5);

                                displayMillis = (totalMillis + sessionMillis);
                                totalMillis += sessionMillis;
                                SaveStore.save("MGCCPLY", 0);
                            }
                            OptionList.finished = false;
                        } else if (OptionList.optionChanged) {
                            if (OptionList.selected == 2) {
                                Settings.musicEnabled = OptionList.optionIndex[2] == 0;
                                Settings.reset();

                                if (Settings.musicEnabled) {
                                    Settings.play((byte) 1, true, 250);
                                }
                            } else if (GameCanvas.vibrateSupported) {
                                // Without vibration there are only four rows and optionCount - 2
                                // is the music row, so this index is tested only when vibration is
                                // supported.
                                if (OptionList.selected == optionCount - 2) {

                                    // Assignment in the condition: row value 0 means on, and
                                    // turning vibration on gives a 150 ms buzz as feedback.
                                    if ((GameCanvas.vibrateEnabled = OptionList.optionIndex[optionCount - 2] == 0)) {
                                        GameCanvas.vibrate2(150);
                                    }
                                }
                            }
                        }
                    }

                } else if (!sectionDone[sectionIndex]) {
                    if (dragActive) {
                        pressFrames++;
                    }
                    if (GameCanvas.takeInputFlag((byte) 5, true)
                            || GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.softKeyPressed(0)) {
                        if (menuIndex == 1) {
                            GameCanvas.requestState(54);
                        } else if (menuIndex == 0) {
                            GameCanvas.requestState(53);
                        } else if (menuIndex == 3) {
                            GameCanvas.requestState(55);
                        } else {
                            GameCanvas.requestState(56);
                        }

                    } else if ((GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) || backPressed) {
                        // The popup has 4 rows, or 5 when vibration is supported. Row 2 is music,
                        // the vibration row (if any) comes next, and the last row quits.
                        optionCount = 3;
                        optionCount = (byte) (3 + 1);
                        if (GameCanvas.vibrateSupported) {
                            optionCount += 1;
                        }

                        short[][] icons = new short[optionCount][];
                        short[] kinds = new short[optionCount];

                        // optionCount is reused as the fill cursor and ends equal to the row
                        // count.
                        optionCount = 0;
                        {
                            icons[optionCount] = optionIcons[0];
                            kinds[optionCount] = (short) optionKinds[0];
                            optionCount += 1;
                        }

                        {
                            icons[optionCount] = optionIcons[1];
                            kinds[optionCount] = (short) optionKinds[1];
                            optionCount += 1;
                        }

                        {
                            icons[optionCount] = optionIcons[2];
                            kinds[optionCount] = (short) optionKinds[2];
                            optionCount += 1;
                        }

                        if (GameCanvas.vibrateSupported) {
                            icons[optionCount] = optionIcons[3];
                            kinds[optionCount] = (short) optionKinds[3];
                            optionCount += 1;
                        }

                        {
                            icons[optionCount] = optionIcons[4];
                            kinds[optionCount] = (short) optionKinds[4];
                            optionCount += 1;
                        }

                        // Spreads the rows over the 156 px panel: 26 px for 5 rows, 31 px for 4.
                        int spacing = 156 / (optionCount + 1);
                        OptionList.setup(GameCanvas.strings, icons, kinds, (short) -1, (short) 88, (short) 103, (0), optionCount, 3, 0, 0, 154, (spacing));
                        // Option value 0 means on and 1 means off.
                        OptionList.setOptionIndex(2, Settings.musicEnabled ? 0 : 1);

                        if (GameCanvas.vibrateSupported) {
                            OptionList.setOptionIndex(optionCount - 2, GameCanvas.vibrateEnabled ? 0 : 1);
                        }
                        backPressed = false;
                        scrollX = 0;
                        popupOpen = true;
                    } else if (!stateChanged
                            && (GameCanvas.pointerX[0] >= GameCanvas.softKeyWidth
                            || GameCanvas.pointerY[0] <= 208 - GameCanvas.softKeyHeight
                            || GameCanvas.pressX[0] >= GameCanvas.softKeyWidth
                            || GameCanvas.pressY[0] <= 208 - GameCanvas.softKeyHeight)
                            && (GameCanvas.pointerX[0] <= 176 - GameCanvas.softKeyWidth
                            || GameCanvas.pointerY[0] <= 208 - GameCanvas.softKeyHeight
                            || GameCanvas.pressX[0] <= 176 - GameCanvas.softKeyWidth
                            || GameCanvas.pressY[0] <= 208 - GameCanvas.softKeyHeight)) {

                        // Each slot's rectangle is the sprite frame's size ([3], [4]) placed at
                        // its anchor ([5], [6]) around the parallax centre. Slots map to menuIndex
                        // 3, 2, 0 and 1.
                        if (GameCanvas.tapInRect(centerX - Assets.frames[14][5], centerY - Assets.frames[14][6], centerX - Assets.frames[14][5] + Assets.frames[14][3], centerY - Assets.frames[14][6] + Assets.frames[14][4], false, true)) {
                            if (!dragActive) {
                                pressedSlot = 3;
                                pendingSlot = 3;
                                dragActive = true;
                            }
                            if (highlightSlot != 3) {
                                highlightSlot = 3;
                                pendingSlot = 3;
                            }
                            menuIndex = 3;
                        } else if (GameCanvas.tapInRect(centerX - Assets.frames[13][5], centerY - Assets.frames[13][6], centerX - Assets.frames[13][5] + Assets.frames[13][3], centerY - Assets.frames[13][6] + Assets.frames[13][4], false, true)) {
                            if (!dragActive) {
                                pressedSlot = 2;
                                pendingSlot = 2;
                                dragActive = true;
                            }
                            if (highlightSlot != 2) {
                                highlightSlot = 2;
                                pendingSlot = 2;
                            }
                            menuIndex = 2;
                        } else if (GameCanvas.tapInRect(centerX - Assets.frames[10][5], centerY - Assets.frames[10][6], centerX - Assets.frames[10][5] + Assets.frames[10][3], centerY - Assets.frames[10][6] + Assets.frames[10][4], false, true)) {
                            if (!dragActive) {
                                pressedSlot = 0;
                                pendingSlot = 0;
                                dragActive = true;
                            }
                            if (highlightSlot != 0) {
                                highlightSlot = 0;
                                pendingSlot = 0;
                            }
                            menuIndex = 0;
                        } else if (GameCanvas.tapInRect(centerX - Assets.frames[11][5], centerY - Assets.frames[11][6], centerX - Assets.frames[12][5] + Assets.frames[12][3], centerY - Assets.frames[12][6] + Assets.frames[12][4], false, true)) {
                            if (!dragActive) {
                                pressedSlot = 1;
                                pendingSlot = 1;
                                dragActive = true;
                            }
                            if (highlightSlot != 1) {
                                highlightSlot = 1;
                                pendingSlot = 1;
                            }
                            menuIndex = 1;
                        }

                    }

                    // A tap opens a section only when released over the slot it started on, within
                    // targetFps frames of holding (about one second). A drag that wanders or
                    // lingers only changes the highlight.
                    if (!GameCanvas.isTapped(false, true) && dragActive) {
                        if (pressedSlot == pendingSlot && pressFrames < GameCanvas.targetFps) {
                            if (menuIndex == 1) {
                                GameCanvas.requestState(54);
                            } else if (menuIndex == 0) {
                                GameCanvas.requestState(53);
                            } else if (menuIndex == 3) {
                                GameCanvas.requestState(55);
                            } else {
                                GameCanvas.requestState(56);
                            }
                        }
                        dragActive = false;
                        pressFrames = 0;
                    }

                    if (GameCanvas.takeInputFlag((byte) 18, true)
                            || GameCanvas.takeInputFlag((byte) 1, true)
                            || GameCanvas.takeInputFlag((byte) 16, true)//ruota
                            || GameCanvas.takeInputFlag((byte) 3, true)) {

                        // Adding 3 before the modulo wraps left from 0 to 3 without a negative
                        // index.
                        menuIndex = (byte) ((menuIndex + 4 - 1) % 4);

                        idleTicks = 0;
                    } else if (GameCanvas.takeInputFlag((byte) 12, true)
                            || GameCanvas.takeInputFlag((byte) 0, true)
                            || GameCanvas.takeInputFlag((byte) 14, true)
                            || GameCanvas.takeInputFlag((byte) 2, true)) {
                        menuIndex = (byte) ((menuIndex + 1) % 4);

                        idleTicks = 0;
                    }
                }

                ScreenController.updateAnimations();
                break;

            case 53://STATISTICHE(ANGOLO 3)
                if (!sectionDone[sectionIndex]) {

                    if (GameCanvas.tapInRect(0, 0, 176, 208 - 104, false, true)) {
                        // The top half of the screen is split into equal tab columns. With 3 tabs
                        // each is 58 px, so x 120 picks tab 2.
                        tabIndex = GameCanvas.pointerX[0] / (((176) / tabCount));
                    }

                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 4, true)
                            || GameCanvas.takeInputFlag((byte) 3, true) || GameCanvas.takeInputFlag((byte) 15, true) || GameCanvas.softKeyPressed(0)) {
                        tabIndex = (tabIndex + 1 + tabCount) % tabCount;
                    } else if (GameCanvas.takeInputFlag((byte) 2, true)) {
                        tabIndex = (tabIndex - 1 + tabCount) % tabCount;
                    } else if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                        GameCanvas.requestState(52);
                        sectionDone[sectionIndex] = false;
                    }

                }

                ScreenController.updateAnimations();
                break;

            case 54://MISSIONI (ANGOLO 2,22,23,24,21)
                if (!sectionDone[sectionIndex]) {

                    if (busy) {
                        if (slideTicks > 0) {

                        } else {
                            boolean updated = false;
                            boolean closeDetail = false;
                            // Slides the detail panel in by half the remaining distance plus 1,
                            // never past -176: 0, -89, -133 and so on.
                            if (scrollX > -176) {
                                int off = scrollX + 176;
                                scrollX -= (off >> 1) + 1;
                            }

                            if (GameCanvas.takeInputFlag((byte) 14, true)
                                    || GameCanvas.takeInputFlag((byte) 2, true)
                                    || GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                                closeDetail = true;
                            } else {
                                // Options respond only if the world is already started, has stars,
                                // or is unbought and affordable.
                                if ((levelStars[focusedRow] == 0 && coins >= levelCosts[focusedRow])
                                        || (levelStars[focusedRow] == 0 && levelProgress[focusedRow] >= 0) || levelStars[focusedRow] > 0) {
                                    OptionList.update();

                                    if (OptionList.selectionChanged) {
                                        popupScroll = OptionList.selected;
                                    }

                                    if (OptionList.finished) {
                                        // A started world offers continue and reset. Reset (row 1)
                                        // clears its map progress and regenerates it before entry.
                                        if (levelProgress[focusedRow] >= 0) {

                                            if (OptionList.selected == 1) {
                                                // reset pressed: cancella il progresso mappa per questo mondo
                                                levelProgress[focusedRow] = 0;
                                                GameScreen.resetLevel();
                                                GameScreen.generateRows();
                                            }
                                            GameScreen.levelIndex = levelProgress[focusedRow];
                                            updated = true;
                                        } else {
                                            if (OptionList.selected == 0) {
                                                updated = true;

                                                levelProgress[focusedRow] = 0;

                                                GameScreen.resetLevel();
                                                GameScreen.generateRows();
                                            } else {
                                                closeDetail = true;
                                            }
                                        }
                                        OptionList.finished = false;
                                    }
                                }
                            }

                            if (updated) {
                                // Charges the world's cost and saves before the level starts.
                                if ((levelStars[focusedRow] == 0 && coins >= levelCosts[focusedRow])) {
                                    coins -= levelCosts[focusedRow];
                                    SaveStore.save("MGCCPLY", 0);//level unlock store

                                    GameScreen.mode = 1;
                                    GameCanvas.requestState(101);
                                }
                                if (levelStars[focusedRow] != -1) {
                                    SaveStore.save("MGCCPLY", 0);//mission info store

                                    GameScreen.mode = 1;
                                    GameCanvas.requestState(101);
                                }

                            }
                            if (closeDetail) {
                                busy = false;
                                OptionList.setup(GameCanvas.strings, emptyIcons, null, (short) -1, (short) 88, (short) 103, (focusedRow), 4, 3, 0, 1, 154, 156 / 5);
                            }

                        }
                    } else {
                        if (slideTicks > 0) {

                        } else {
                            boolean updated = false;
                            if (scrollX < 0) {
                                scrollX += (-scrollX) / 2 + 1;
                            }
                            if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                                //back
                                GameCanvas.requestState(52);
                                sectionDone[sectionIndex] = false;
                            } else {
                                OptionList.update();
                                if (OptionList.selectionChanged) {
                                    focusedRow = OptionList.selected;
                                }

                                if (OptionList.finished) {
                                    updated = true;
                                    OptionList.finished = false;
                                }

                            }
                            if (updated) {
                                // OptionList rows are 0-based and worldIndex is 1-based.
                                GameScreen.worldIndex = OptionList.selected + 1;
                                GameScreen.levelIndex = levelProgress[GameScreen.worldIndex - 1];
                                focusedRow = OptionList.selected;
                                busy = true;
                                if (levelStars[focusedRow] == -1) {
                                    popupLines = new String[]{GameCanvas.strings[72]};
                                } else if (levelProgress[focusedRow] >= 0) {
                                    String front = "-", end = "-";
                                    // When the label starts with a character above 255, the dash
                                    // decoration is dropped.
                                    if (GameCanvas.strings[101].charAt(0) > 255) {
                                        front = "";
                                        end = "";
                                    }
                                    popupLines = new String[]{GameCanvas.strings[177], new StringBuffer().append(front).append(GameCanvas.strings[101]).append(" ").append(levelProgress[focusedRow] + 1).append(end).toString()};
                                } else {
                                    if (coins >= levelCosts[focusedRow] && levelStars[focusedRow] == 0) {

                                        // The template must contain an "X". It is replaced by the
                                        // cost and "$", so "X" with 1000 becomes "1000$".
                                        int index = GameCanvas.strings[70].indexOf("X");
                                        String a = GameCanvas.strings[70].substring(0, index);
                                        String b = GameCanvas.strings[70].substring(index + 1, GameCanvas.strings[70].length());

                                        popupLines = new String[]{new StringBuffer().append(a).append(levelCosts[focusedRow]).append("$").append(b).toString()};
                                    } else if (coins < levelCosts[focusedRow] && levelStars[focusedRow] == 0) {
                                        popupLines = new String[]{GameCanvas.strings[69]};
                                    } else {
                                        popupLines = new String[]{GameCanvas.strings[71]};
                                    }
                                }
                                TextRenderer.setLines(popupLines, 143, 0);

                                popupHeight = (short) TextRenderer.lineSizes[GameCanvas.useLargeFont ? 1 : 0];
                                // Places the options below the text block. With 12 px lines and 3
                                // lines the top option sits at 143.
                                popupY = (short) (143 - popupHeight + ((TextRenderer.lineCount - 1) * popupHeight >> 1));

                                popupScroll = 0;
                                OptionList.setup(GameCanvas.strings, (levelProgress[focusedRow] >= 0) ? lockedIcons : arrowIcons, null, (short) -1, (short) 88, (short) popupY, popupScroll, 2, 3, 0, 1, 154, (popupHeight));
                            }
                        }
                    }
                }

                ScreenController.updateAnimations();
                break;

            case 55://ITEMS
                if (!sectionDone[sectionIndex]) {

                    if (busy) {
                        if (slideTicks > 0) {

                        } else {
                            boolean updated = false;
                            boolean closeDetail = false;

                            if (scrollX > -176) {
                                int off = scrollX + 176;
                                scrollX -= (off) / 2 + 1;
                            }

                            if (GameCanvas.takeInputFlag((byte) 14, true)
                                    || GameCanvas.takeInputFlag((byte) 2, true)
                                    || GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {

                                closeDetail = true;
                            } else {
                                // Purchase options respond only for an unbought item the player
                                // can afford.
                                if (rowTable[cursorRow][2] == 0 && coins >= rowTable[cursorRow][1]) {
                                    OptionList.update();

                                    if (OptionList.selectionChanged) {
                                        pageScroll = OptionList.selected;
                                    }

                                    if (OptionList.finished) {
                                        closeDetail = (OptionList.selected == 0);
                                        updated = (OptionList.selected == 1);
                                        OptionList.finished = false;
                                    }
                                }
                            }

                            if (updated && OptionList.selected == 1) {
                                if (rowTable[cursorRow][2] == 0 && coins >= rowTable[cursorRow][1]) {
                                    coins -= rowTable[cursorRow][1];
                                    itemOwned[rowTable[cursorRow][0]] = 1;
                                    rowTable[cursorRow][2] = 1;
                                    if (rowTable[cursorRow][0] >= 4) {
                                        // Items 4 to 7 record their card as slot 1 to 4.
                                        newCardSlot = rowTable[cursorRow][0] - 4 + 1;
                                    }
                                    SaveStore.save("MGCCPLY", 0);//item store
                                    closeDetail = true;
                                }
                            }

                            if (closeDetail) {
                                busy = false;
                                layoutMenu();
                            }

                        }
                    } else {
                        if (slideTicks > 0) {

                        } else {
                            boolean updated = false;
                            if (scrollX < 0) {
                                scrollX += (-scrollX) / 2 + 1;
                            }
                            if (GameCanvas.takeInputFlag((byte) 6, true)
                                    || GameCanvas.takeInputFlag((byte) 14, true)
                                    || GameCanvas.takeInputFlag((byte) 2, true) || GameCanvas.softKeyPressed(1)) {
                                //back
                                GameCanvas.requestState(52);
                            } else {
                                OptionList.update();
                                if (OptionList.selectionChanged) {
                                    cursorRow = OptionList.selected;
                                }
                                if (OptionList.finished) {
                                    updated = true;
                                    OptionList.finished = false;
                                }
                            }

                            if (updated) {
                                busy = true;
                                if (rowTable[cursorRow][2] == 0) {
                                    // The third line is filled in below with either the price text
                                    // or the cannot-afford text.
                                    popupLines = new String[]{GameCanvas.strings[87 + rowTable[cursorRow][0]], GameCanvas.strings[0], null};
                                    if (coins >= rowTable[cursorRow][1]) {
                                        int index = GameCanvas.strings[98].indexOf("X");
                                        String a = GameCanvas.strings[98].substring(0, index);
                                        String b = GameCanvas.strings[98].substring(index + 1, GameCanvas.strings[98].length());

                                        popupLines[2] = new StringBuffer().append(a).append(rowTable[cursorRow][1]).append("$").append(b).toString();
                                    } else {
                                        popupLines[2] = GameCanvas.strings[99];
                                    }
                                } else {
                                    popupLines = new String[]{GameCanvas.strings[100]};
                                }

                                TextRenderer.setLines(popupLines, 143, 0);

                                popupHeight2 = (short) TextRenderer.lineSizes[GameCanvas.useLargeFont ? 1 : 0];
                                popupY2 = (short) (143 - popupHeight2 + ((TextRenderer.lineCount - 1) * popupHeight2 >> 1));

                                pageScroll = 0;
                                OptionList.setup(GameCanvas.strings, arrowIcons, null, (short) -1, (short) 88, (short) (popupY2 + (popupHeight2 >> 1)), 0, arrowIcons.length, 3, 0, 1, 154, (popupHeight2));
                            }
                        }
                    }
                }

                ScreenController.updateAnimations();
                break;

            // The list slides in either direction, and input is read only once scrollX is back at
            // 0.
            case 56://START (ANGOLO 5)
                if (!sectionDone[sectionIndex]) {
                    if (slideTicks > 0) {

                    } else {
                        boolean updated = false;
                        if (scrollX < 0) {
                            scrollX += (-scrollX) / 2 + 1;

                        } else if (scrollX > 0) {
                            scrollX -= (scrollX >> 1) + 1;

                        } else {
                            if (GameCanvas.takeInputFlag((byte) 14, true)
                                    || GameCanvas.takeInputFlag((byte) 2, true)
                                    || GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                                if (depth == 0) {
                                    //back
                                    GameCanvas.requestState(52);
                                } else {
                                    // Going back starts the previous list one width to the left,
                                    // and going forward starts the next one width to the right.
                                    scrollX = -176;
                                    prevDepth = depth;
                                    depth--;
                                    prepareList(depth);
                                }
                            } else {
                                if (depth == 0) {
                                    OptionList.update();
                                    if (OptionList.selectionChanged) {
                                        selectedCells[depth] = OptionList.selected;
                                    }
                                    if (OptionList.finished) {
                                        updated = true;
                                        OptionList.finished = false;
                                    }
                                } else if (depth == 1) {
                                    listScroller.update();
                                    selectedCells[depth] = listScroller.selectedIndex;
                                    if (listScroller.finished) {
                                        updated = true;
                                        listScroller.finished = false;
                                    }
                                }
                            }

                            if (updated) {
                                if (depth <= 0) {
                                    // Only open rows (grid value 0) descend into the level list.
                                    if (grid[depth][OptionList.selected] == 0) {
                                        scrollX = 176;
                                        prevDepth = depth;
                                        if (depth == 0) {
                                            // Here worldIndex takes the row number directly, with
                                            // row 0 being the first entry.
                                            GameScreen.worldIndex = OptionList.selected;
                                        }
                                        depth++;
                                        OptionList.selected = 0;
                                        prepareList(depth);
                                    }
                                } else {
                                    // The level comes from the scroller's 8 entries. Mode 0 starts
                                    // that level.
                                    GameScreen.levelIndex = selectedCells[depth];

                                    OptionList.selected = 0;

                                    GameScreen.mode = 0;
                                    GameCanvas.requestState(101);
                                }
                            }
                        }
                    }
                }

                ScreenController.updateAnimations();
                break;

            case 57: //CHALLENGE
                phaseTimer++;

                if (phase == 0) {

                    // The alert sound and a 500 ms buzz repeat every 3000 ms until the challenge
                    // is answered.
                    if ((GameCanvas.currentTimeMs - lastBlink) > 3000) {
                        Settings.reset();
                        Settings.play((byte) 3, false, 0);
                        GameCanvas.vibrate2(500);
                        lastBlink = GameCanvas.currentTimeMs;
                    }

                    // The offer expires after 6008 frames or on back, restoring menu music.
                    if (phaseTimer > 6008 || GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {

                        challengeActive = false;
                        Settings.reset();
                        Settings.play((byte) 1, true, 0);
                        GameCanvas.requestState(52);
                        challengeActive = false;
                    }
                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {

                        Settings.reset();

                        phaseTimer = 0;
                        phase = 1;
                        phaseIndex = GameCanvas.randomBelow(3);
                        slideTicks = 78;
                        textCount = 0;

                    }

                } else if (phase == 1) {

                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {
                        // First press skips the slide-in, second completes the typed text, and
                        // third moves on. The same pattern repeats in the later phases.
                        if (slideTicks > 0) {
                            slideTicks = 0;
                        } else {
                            if (textCount < GameCanvas.strings[menuTextIds[phaseIndex][0]].length()) {
                                textCount = GameCanvas.strings[menuTextIds[phaseIndex][0]].length();
                            } else {
                                phase = 2;
                                phaseIndex = GameCanvas.randomBelow(3);
                                textCount = 0;
                                // Two rows at y 130 with 26 px spacing. paint highlights them from
                                // 117, half a row above.
                                OptionList.setup(GameCanvas.strings, ScreenController.helpIndices, null, (short) -1, (short) 88, (short) 130, 0, 2, 3, 0, 0, 154, 26);
                            }

                        }
                    }

                    if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                        phase = 4;
                        phaseIndex = 4;
                        textCount = 0;
                    }

                } else if (phase == 2) {

                    boolean updated = false;
                    boolean exit = false;
                    if (phaseTimer > 6008 || GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                        exit = true;
                    } else {

                        OptionList.update();

                        if (OptionList.finished) {
                            if (OptionList.selected == 0) {
                                exit = true;

                            } else if (OptionList.selected == 1) {
                                updated = true;
                            }
                            OptionList.finished = false;
                        }
                    }

                    if (updated) {
                        phase = 3;
                        phaseIndex = 3;
                        textCount = 0;
                    }
                    if (exit) {
                        phase = 4;
                        phaseIndex = 4;
                        textCount = 0;
                    }

                } else if (phase == 3) {

                    // Drains the penalty 25 per update so the coin total visibly counts down. For
                    // example, 130 goes 105, 80, 55, 30, 5, then the last 5 is taken at once.
                    // Coins drop by the same amounts.
                    if (penalty > 0) {
                        if (penalty < 25) {
                            coins -= (penalty);
                            penalty = 0;
                        } else {
                            penalty -= 25;
                            coins -= 25;
                        }
                    }

                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {
                        if (slideTicks > 0) {
                            slideTicks = 0;
                        } else {
                            if (textCount < GameCanvas.strings[menuTextIds[phaseIndex][0]].length()) {
                                textCount = GameCanvas.strings[menuTextIds[phaseIndex][0]].length();
                            } else {
                                // Subtracts whatever has not drained yet. A player confirming
                                // before the count-down ends still pays the full original penalty,
                                // and after a full drain this subtracts 0.
                                coins -= penalty;

                                SaveStore.save("MGCCPLY", 0);
                                GameScreen.mode = 2;
                                GameScreen.worldIndex = 0;
                                GameScreen.levelIndex = selectedLevel;
                                GameCanvas.requestState(101);
                                // Marks that the challenge level was entered. The next entry into
                                // state 51 then clears this flag instead of rolling a new
                                // challenge.
                                resultPending = true;
                            }

                        }
                    }

                } else if (phase == 4) {
                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {
                        if (slideTicks > 0) {
                            slideTicks = 0;
                        } else {
                            if (textCount < GameCanvas.strings[menuTextIds[phaseIndex][0]].length()) {
                                textCount = GameCanvas.strings[menuTextIds[phaseIndex][0]].length();
                            } else {
                                challengeActive = false;
                                Settings.play((byte) 1, true, 0);
                                GameCanvas.requestState(52);
                            }

                        }
                    }

                } else if (phase == 5) {
                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {
                        if (slideTicks > 0) {
                            slideTicks = 0;
                        } else {
                            if (textCount < GameCanvas.strings[menuTextIds[phaseIndex][0]].length()) {
                                textCount = GameCanvas.strings[menuTextIds[phaseIndex][0]].length();
                            } else {
                                coins += bonusPending;
                                bonusPending = 0;
                                challengeActive = false;
                                // Thresholds are tested from the first entry down, so only the
                                // highest rank reached is claimed.
                                if (coins >= ScreenController.rankScores[0]) {
                                    GameCanvas.claimSlot(15);
                                } else if (coins >= ScreenController.rankScores[1]) {
                                    GameCanvas.claimSlot(16);
                                } else if (coins >= ScreenController.rankScores[2]) {
                                    GameCanvas.claimSlot(17);
                                }

                                Settings.play((byte) 1, true, 0);
                                GameCanvas.requestState(52);
                            }

                        }
                    }

                } else if (phase == 6) {
                    if (GameCanvas.takeInputFlag((byte) 5, true) || GameCanvas.takeInputFlag((byte) 15, true)
                            || GameCanvas.takeInputFlag((byte) 4, true) || GameCanvas.softKeyPressed(0)) {
                        if (slideTicks > 0) {
                            slideTicks = 0;
                        } else {
                            if (textCount < GameCanvas.strings[menuTextIds[phaseIndex][0]].length()) {
                                textCount = GameCanvas.strings[menuTextIds[phaseIndex][0]].length();
                            } else {
                                challengeActive = false;
                                Settings.play((byte) 1, true, 0);
                                GameCanvas.requestState(52);
                            }

                        }
                    }

                }
                break;

            case 58:
                if (GameCanvas.tapInRect(0, 0, 176, 182, false, true)) {
                    ScreenController.dragging = true;
                    ScreenController.dragOffset = GameCanvas.pointerX[0] - GameCanvas.pressX[0];
                } else {
                    if (ScreenController.dragging) {

                        // A drag past 58 px (a third of the 176 px width) flips the page, modulo
                        // 10. The offset moves by a full page width so the new page keeps sliding
                        // from where the finger left it. For example, -70 becomes 106 and then
                        // eases toward 0.
                        if (ScreenController.dragOffset < -58) {
                            ScreenController.pageIndex = (ScreenController.pageIndex + 10 + 1) % 10;
                            ScreenController.dragOffset += 176;
                        } else if (ScreenController.dragOffset > 58) {
                            ScreenController.pageIndex = (ScreenController.pageIndex + 10 - 1) % 10;
                            ScreenController.dragOffset = -(176 - ScreenController.dragOffset);
                        }

                    }
                    ScreenController.dragging = false;

                    if (ScreenController.dragOffset < 0) {
                        // Moves a negative offset a quarter of the way back to 0 plus 1 px. For
                        // example, -100 becomes -74, and -1 becomes 0.
                        ScreenController.dragOffset -= ScreenController.dragOffset / 4 - 1;
                    }
                    if (ScreenController.dragOffset > 0) {
                        // Mirror of the negative case: 106 becomes 79, and 1 becomes 0.
                        ScreenController.dragOffset -= ScreenController.dragOffset / 4 + 1;
                    }
                }

                if (!ScreenController.dragging) {
                    if (GameCanvas.takeInputFlag((byte) 2, true) || GameCanvas.takeInputFlag((byte) 14, true)) {
                        ScreenController.pageIndex = (ScreenController.pageIndex + 10 - 1) % 10;
                        // The keyboard flip starts the new page a full width off-screen so the
                        // easing above slides it in.
                        ScreenController.dragOffset = -176;

                    } else if (GameCanvas.takeInputFlag((byte) 3, true) || GameCanvas.takeInputFlag((byte) 16, true)) {
                        ScreenController.pageIndex = (ScreenController.pageIndex + 10 + 1) % 10;
                        ScreenController.dragOffset = 176;
                    } else if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {
                        //back

                        GameCanvas.requestState(GameCanvas.previousState);
                        backPressed = true;
                    }
                }
                break;

            default:
                break;
        }

        updateEffects();
        ScreenController.updateAnimations();

        // The sine table has 512 entries scaled by 65536, hence the >> 16. transitionStep swings a
        // quarter of frame 35's width with a 64-frame period. transitionFrame swings half of that
        // width with a 128-frame period.
        transitionStep = (Assets.frames[35][3] >> 2) * Assets.sine[(GameCanvas.frameTick << 3) % 512] >> 16;
        transitionFrame = (Assets.frames[35][3] >> 1) * Assets.sine[(GameCanvas.frameTick << 2) % 512] >> 16;

        // The effect state machine advances only on even frames. -1 means idle. 0 lowers both
        // offsets to 0, 1 grows the bar, 2 moves sprite 34 up it, 3 shrinks the bar, and 4 moves
        // the offsets to their far limits and claims slot 18.
        if (GameCanvas.frameTick % 2 == 0) {

            switch (effectState) {
                case 0:

                    if (effectValues[0] > 0) {
                        effectValues[0] -= 2;
                    } else {
                        effectValues[0] = 0;
                    }
                    if (effectValues[1] > 0) {
                        effectValues[1] -= 1;
                    } else {
                        effectValues[1] = 0;
                    }
                    if (effectValues[0] == 0 && effectValues[1] == 0) {
                        effectState = 1;
                    }
                    break;

                case 1:

                    // The target height tracks the bobbing transitionFrame. The else branch snaps
                    // to it so state 2 starts from the exact height.
                    if (effectHeight < effectBaseY - (effectValues[3] + transitionFrame) + ballRadius) {
                        effectHeight += 3;
                    } else {
                        effectHeight = effectBaseY - (effectValues[3] + transitionFrame) + ballRadius;
                        effectState = 2;
                    }
                    break;

                case 2:
                    effectHeight = effectBaseY - (effectValues[3] + transitionFrame) + ballRadius;
                    effectX = effectBaseY - effectTick + (Assets.frames[34][4] >> 1);
                    effectTick++;
                    // State 2 ends once sprite 34 has climbed above the top of the bar.
                    if (effectX < effectValues[3] + (transitionFrame)) {
                        effectState = 3;
                    }
                    break;

                case 3:
                    if (effectHeight > 0) {
                        effectHeight -= 5;
                    } else {
                        effectHeight = 0;
                        effectState = 4;
                    }

                    break;

                case 4:

                    // Unary minus binds before the shift, so with shakeBase 88 the bound is (-88)
                    // << 1 = -176. The first value falls by 2 and the second rises by 1 on each
                    // update, so both reach their limits on the same update.
                    if (effectValues[0] > -shakeBase << 1) {
                        effectValues[0] -= 2;
                    } else {
                        effectValues[0] = -shakeBase << 1;
                    }

                    if (effectValues[1] < shakeBase) {
                        effectValues[1] += 1;
                    } else {
                        effectValues[1] = shakeBase;
                    }

                    if (effectValues[0] == -shakeBase << 1 && effectValues[1] == shakeBase) {
                        effectState = -1;
                        GameCanvas.claimSlot(18);
                    }
                    break;

                default:
                    break;
            }

        }

        //particles
        if (GameCanvas.frameTick % 15000 == 0) {
            spawnEffect(48640, GameCanvas.randomBelow(104) << 8, -176, 38, 1);
        }
        if (GameCanvas.frameTick % 30000 == 0) {
            spawnEffect(48640, GameCanvas.randomBelow(104) << 8, -88, 39, 2);
        }

        // Every 6000 frames the effect sequence restarts, even if it had gone idle.
        if (GameCanvas.frameTick % 6000 == 0) {
            resetEffects();
        }

        if (ScreenController.sequenceUnlocked) {
            if (GameCanvas.takeInputFlag((byte) 10, true)) {
                spawnEffect(48640, GameCanvas.randomBelow(104) << 8, -176, 38, 1);
            }
            if (GameCanvas.takeInputFlag((byte) 19, true)) {
                spawnEffect(48640, GameCanvas.randomBelow(104) << 8, -88, 39, 2);
            }
            if (GameCanvas.takeInputFlag((byte) 17, true)) {
                if (effectState == -1) {
                    resetEffects();
                }
            }
        }

        // selection glow oscillates between 0 and 30
        if (glowDirection == 0) {

            // The post-increment compares the old value. At 29 the test passes and glowTick
            // becomes 30. Going down, it flips only after passing 0, so the value runs from -1 to
            // 30. (glowTick << 8) / 30 then gives blend weights 0..256, and -1 truncates to 0.
            if (glowTick++ >= 29) {
                glowDirection = 1;
            }
        } else {
            if (glowTick-- <= 0) {
                glowDirection = 0;
            }
        }

        // While a section has a pending message, presses page through its lines. On the last line
        // the section is marked done and saved. Back skips the rest.
        if (inSection && sectionDone[sectionIndex]) {

            messageLen = messageIds[sectionIndex].length;
            if (slideTicks <= 0 && (GameCanvas.currentState != 51)) {

                if (GameCanvas.takeInputFlag((byte) 5, true)
                        || GameCanvas.takeInputFlag((byte) 15, true)
                        || GameCanvas.takeInputFlag((byte) 16, true)
                        || GameCanvas.takeInputFlag((byte) 3, true)
                        || GameCanvas.takeInputFlag((byte) 4, true)
                        || GameCanvas.tapInRect(0, 0, 176, 208 - GameCanvas.softKeyHeight, true, false)
                        || GameCanvas.softKeyPressed(0)) {
                    // textCount 0 means the page has not been drawn yet, so a press on that frame
                    // is ignored.
                    if (textCount > 0) {
                        if (textCount < GameCanvas.strings[messageIds[sectionIndex][textLine]].length()) {
                            textCount = GameCanvas.strings[messageIds[sectionIndex][textLine]].length();
                        } else if (textLine < messageLen - 1) {
                            textLine++;
                            textCount = 0;
                        } else {
                            sectionDone[sectionIndex] = false;

                            SaveStore.save("MGCCPLY", 0);

                            // Section 5 is the last general message, so message mode ends with it.
                            if (sectionIndex == 5) {
                                inSection = false;
                            }
                        }
                    }

                } else if (GameCanvas.takeInputFlag((byte) 6, true) || GameCanvas.softKeyPressed(1)) {

                    sectionDone[sectionIndex] = false;

                    SaveStore.save("MGCCPLY", 0);

                    if (sectionIndex == 5) {
                        inSection = false;
                    }
                }
            }

        }
    }

    /**
     * Starting pose for the effect sequence: offsets at +176 and +88 with shakeBase 88, anchored
     * on sprite 33 as drawn last frame.
     */
    private static void resetEffects() {

        shakeBase = 88;
        effectValues = new int[4];
        effectValues[0] = shakeBase << 1;

        effectValues[1] = shakeBase;
        effectValues[2] = effectBaseX + (Assets.frames[33][3] >> 1);
        // The anchor sits four ball radii above sprite 33's top edge.
        effectValues[3] = effectBaseY - (ballRadius << 2);
        effectState = 0;

        effectHeight = 0;
        effectTick = 0;
    }

    public static void paint(GraphicsCanvas g) {

        switch (GameCanvas.currentState) {

            case 52:// MENU

                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);

                if (!sectionDone[sectionIndex] && !popupOpen) {

                    String front = "- ", end = " -";
                    if (GameCanvas.strings[menuStrings[menuIndex]].charAt(0) > 255) {
                        front = "";
                        end = "";
                    }
                    TextRenderer.drawText(g, 1, new StringBuffer().append(front).append(GameCanvas.strings[menuStrings[menuIndex]]).append(end).toString(), 88, 5 + 3, 3, idleTicks);

                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 88, (208 - 8), 3, -1);

                    stateChanged = false;
                    for (int a = 0; a <= 0; a++) {
                        // Eases a quarter of the remaining distance, then steps 1 px so the ball
                        // lands exactly on the target. From 88 toward 22 the first frame gives 72,
                        // then 71. stateChanged stays true while the ball moves, which blocks
                        // touch selection in updateState.
                        ballX -= (ballX - targetPositions[menuIndex][0]) >> 2;
                    }

                    if (ballX > targetPositions[menuIndex][0]) {
                        ballX -= 1;
                        stateChanged = true;
                    } else if (ballX < targetPositions[menuIndex][0]) {
                        ballX += 1;
                        stateChanged = true;
                    }

                    for (int a = 0; a <= 0; a++) {
                        ballY -= (ballY - targetPositions[menuIndex][1]) >> 2;
                    }
                    if (ballY > targetPositions[menuIndex][1]) {
                        ballY -= 1;
                        stateChanged = true;
                    } else if (ballY < targetPositions[menuIndex][1]) {
                        ballY += 1;
                        stateChanged = true;
                    }

                    // The selector blinks 7 px right for 7 of every 15 frames.
                    g.drawImage(Assets.sprites[47], ballX + ((GameCanvas.frameTick % 15) < 7 ? 7 : 0), ballY, 3);
                }

                GameCanvas.setScale(6, (popupOpen ? 7 : 0));

                break;

            case 53://STATISTICHE (ANGOLO 3)
                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);

                if (!sectionDone[sectionIndex]) {

                    TextRenderer.drawText(g, 1, GameCanvas.strings[menuStrings[menuIndex]], 88, 5 + 5, 3, -1);

                    // Panel height is the portrait height less 17 px. The clip keeps the portrait
                    // inside the panel.
                    int rowH = (Assets.sprites[65 + playerIndex].height() - 17);

                    g.setClip(8, 20, 161, rowH + 1);
                    g.setArgbColor(-870169566);
                    g.fillRect(8, 20, 160, rowH);

                    g.setArgbColor(-1);
                    g.drawImage(Assets.sprites[65 + playerIndex], 8, 20, 0);
                    g.fillRect(9, 20, 159, 1);
                    g.fillRect(9, rowH + 20, 159, 1);
                    g.fillRect(8, 21, 1, rowH - 1);
                    g.fillRect(168, 21, 1, rowH - 1);

                    TextRenderer.drawText(g, 0, ScreenController.nameText, 160 - titleWidth, 20 + (rowHeight + (rowHeight >> 1)), 2, -1);
                    TextRenderer.drawText(g, 0, new StringBuffer().append(GameCanvas.strings[2]).append(" ").append(ScreenController.playerAges[playerIndex]).toString(), 160 - titleWidth, 20 + (rowHeight * 3 - (rowHeight >> 1)), 2, -1);

                    g.setClip(0, 0, 176, 208);

                    int w = 160 / tabCount;
                    int rowY = 20 + Assets.sprites[65 + playerIndex].height();
                    rowH = (182 - rowY);

                    g.setArgbColor(-870169566);
                    g.fillRect(8, rowY, 160, rowH);
                    g.setArgbColor(-1);
                    g.fillRect(9, rowY + rowH, 159, 1);
                    g.fillRect(8, rowY + 1, 1, rowH - 1);
                    g.fillRect(168, rowY + 1, 1, rowH - 1);

                    for (int t = 0; t < tabCount; t++) {
                        g.setArgbColor(-2012143087);
                        if (t == tabIndex) {
                            g.setArgbColor(-870169566);
                        }
                        g.fillRect(8 + w * t + 3 + 1, rowY - 10, w - 6, 10);

                        g.setArgbColor(-1);
                        if (t != tabIndex) {
                            g.fillRect(8 + w * t + 3 + 1, rowY, w - 6, 1);
                            g.setArgbColor(-4473925);
                        }
                        g.fillRect(8 + w * t + 3, rowY - 10, 1, 10);
                        g.fillRect(8 + w * (t + 1) - 6 + 2, rowY - 10, 1, 10);
                        g.fillRect(8 + w * t + 3 + 1, rowY - 10 - 1, w - 6 - 2, 1);

                        g.setArgbColor(-1);
                        g.fillRect(8 + w * t + 1, rowY, 3, 1);
                        g.fillRect(8 + w * (t + 1) - 3, rowY, 4, 1);
                    }

                    // Rows are spread evenly, so 4 items in a 100 px area sit 20 px apart.
                    int l = rowH / (tabItems[tabIndex].length + 1);
                    for (int a = 0; a < tabItems[tabIndex].length; a++) {
                        byte p = tabItems[tabIndex][a];
                        int rowYv = rowY + (a + 1) * l;

                        TextRenderer.drawText(g, 0, new StringBuffer().append(GameCanvas.strings[tabLabelIds[p]]).append(":").toString(), 22, rowYv, 6, -1);

                        switch (p) {
                            case 0:
                                TextRenderer.drawText(g, 0, new StringBuffer().append(percentDone).append("%").toString(), 154, rowYv, 10, -1);
                                break;

                            case 1:
                                TextRenderer.drawText(g, 0, new StringBuffer().append(String.valueOf(unlockedCount)).append(" / ").append(21).toString(), 154, rowYv, 10, -1);
                                break;

                            case 2:
                                TextRenderer.drawText(g, 0, String.valueOf(coins), 154, rowYv, 10, -1);
                                break;

                            case 3: {
                                // The clock is drawn right-aligned in three pieces. For example, 3
                                // 725 000 ms gives "1:", "02:" and "05".
                                sessionMillis = System.currentTimeMillis() - startMillis;
                                displayMillis = (totalMillis + sessionMillis);
                                int ss = (int) (displayMillis % 60000 / 1000);
                                int mm = (int) (displayMillis % 3600000 / 60000);
                                int hh = (int) (displayMillis / 3600000);
                                String n = (ss < 10) ? new StringBuffer().append("0").append(ss).toString() : String.valueOf(ss);
                                TextRenderer.drawText(g, 0, n, 154, rowYv, 10, -1);
                                n = (mm < 10) ? new StringBuffer().append("0").append(mm).append(":").toString() : new StringBuffer().append(mm).append(":").toString();
                                TextRenderer.drawText(g, 0, n, 154 - TextRenderer.textWidth(0, " 00"), rowYv, 10, -1);
                                n = new StringBuffer().append(hh).append(":").toString();
                                TextRenderer.drawText(g, 0, n, 154 - TextRenderer.textWidth(0, " 00: 00"), rowYv, 10, -1);
                                break;
                            }

                            case 4:
                                TextRenderer.drawText(g, 0, String.valueOf(stepCount), 154, rowYv, 10, -1);
                                break;
                            case 5:
                                TextRenderer.drawText(g, 0, String.valueOf(starCount), 154, rowYv, 10, -1);
                                break;
                            case 6:
                                TextRenderer.drawText(g, 0, String.valueOf(bestScore), 154, rowYv, 10, -1);
                                break;
                            case 7:
                                TextRenderer.drawText(g, 0, String.valueOf(extraStat), 154, rowYv, 10, -1);
                                break;
                            case 8:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[1]), 154, rowYv, 10, -1);
                                break;
                            case 9:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[2]), 154, rowYv, 10, -1);
                                break;
                            case 10:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[3]), 154, rowYv, 10, -1);
                                break;
                            case 11:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[4]), 154, rowYv, 10, -1);
                                break;
                            case 12:
                                TextRenderer.drawText(g, 0, String.valueOf(statValues[5]), 154, rowYv, 10, -1);
                                break;
                            default:
                                break;
                        }
                    }

                    TextRenderer.drawText(g, 1, new StringBuffer().append((tabIndex + 1)).append("/").append(tabCount).toString(), 88, (208 - 8), 3, -1);

                }

                GameCanvas.setScale(6, 7);

                break;

            case 54://MISSIONI (ANGOLO 2,22,23,24,21)

                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);

                if (!sectionDone[sectionIndex]) {
                    TextRenderer.drawText(g, 1, GameCanvas.strings[menuStrings[menuIndex]], 88, 5 + 5, 3, -1);
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 88, (208 - 8), 3, -1);

                    int w = Assets.sizes[48][0] / 5;
                    int h = Assets.sizes[48][1];

                    if (slideTicks > 0) {
                        g.setArgbColor(-870169566);
                        g.fillRoundRect((11), 26 + slideTicks, 154, 156 - (slideTicks << 1), (13), (13));
                        g.setArgbColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            slideTicks -= (slideTicks >> 2) + 1;
                        }

                    } else {

                        if (scrollX > -176) {
                            g.setArgbColor(-870169566);
                            g.fillRoundRect(11 + scrollX, 26, 154, 156, (13), (13));
                            g.setArgbColor(-1);

                            int rowY = (26 + (156 / 5));
                            for (int t = 0; t < 4; t++) {

                                if (focusedRow == t) {

                                    g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                                    g.fillRect(11 + scrollX, (rowY - ((156 / 5) >> 1)), 154, (156 / 5));

                                    g.setArgbColor(-1);
                                }

                                TextRenderer.drawText(g, 0, playerLabels[t], 18 + scrollX, rowY, 6, -1);

                                // Sprite 48 is a 5-frame strip. A world with n stars shows frame 4
                                // - n, and a locked world shows frame 3.
                                if (levelStars[t] > 1) {
                                    int rowX = (165) - ((w) >> 1);
                                    g.setClip(rowX + scrollX - (w), rowY - (h >> 1), (w), (h));
                                    g.drawImage(Assets.sprites[48], rowX + scrollX - (w) - (w) * (4 - levelStars[t]), rowY - (h >> 1), 0);
                                } else if (levelStars[t] == 0) {
                                    if (levelProgress[t] == -1) {
                                        TextRenderer.drawText(g, 0, new StringBuffer().append(levelCosts[t]).append("$").toString(), 158 + scrollX, rowY, 10, -1);
                                    } else {
                                        TextRenderer.drawText(g, 0, new StringBuffer().append(GameCanvas.strings[101]).append(" ").append(levelProgress[t] + 1).toString(), 158 + scrollX, rowY, 10, -1);
                                    }

                                } else if (levelStars[t] == -1) {

                                    int rowX = (165) - ((w) >> 1);
                                    g.setClip(rowX + scrollX - (w), rowY - (h >> 1), (w), (h));
                                    g.drawImage(Assets.sprites[48], rowX + scrollX - (w << 2), rowY - (h >> 1), 0);

                                }
                                g.setClip(0, 0, 176, 208);
                                rowY += (156 / 5);
                            }

                        }

                        if (scrollX < 0) {
                            g.setArgbColor(-870169566);
                            g.fillRoundRect(11 + 176 + scrollX, 26, 154, 156, (13), (13));
                            g.setArgbColor(-1);

                            TextRenderer.drawBlock(g, 0, popupLines, (11 + 176 + 77 + scrollX), (208 >> 1), 143, TextRenderer.lineSizes[0], 3, 2, -1, GameCanvas.slotOwners[0] != -1);

                            int rowY = (65) - (((TextRenderer.lineCount - 1) * TextRenderer.lineSizes[0]) >> 1);

                            int rowX = 187 + scrollX;

                            TextRenderer.drawText(g, 0, playerLabels[focusedRow], 194 + scrollX, rowY, 6, -1);

                            if (levelStars[focusedRow] > 0) {
                                g.setClip(rowX + 154 - w - ((w) >> 1), rowY - (h >> 1), (w), (h));
                                g.drawImage(Assets.sprites[48], rowX + 154 - w - ((w) >> 1) - (w) * (4 - levelStars[focusedRow]), rowY - (h >> 1), 0);
                            } else if (levelStars[focusedRow] == 0) {

                                if (levelProgress[focusedRow] == -1) {
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(levelCosts[focusedRow]).append("$").toString(), 14 + 320 + scrollX, rowY, 10, -1);
                                }

                            } else {

                                g.setClip(rowX + 154 - w - ((w) >> 1), rowY - (h >> 1), (w), (h));
                                g.drawImage(Assets.sprites[48], rowX + 154 - (w << 2) - ((w) >> 1), rowY - (h >> 1), 0);

                            }
                            g.setClip(0, 0, 176, 208);

                            if (levelStars[focusedRow] > 0 || (levelStars[focusedRow] == 0 && levelProgress[focusedRow] >= 0) || (levelStars[focusedRow] == 0 && coins >= levelCosts[focusedRow])) {
                                int rowHeight = popupHeight;
                                rowY = popupY;

                                g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                                g.fillRect(187 + scrollX, ((rowY - (rowHeight >> 1) + popupScroll * rowHeight)), 154, (rowHeight));

                                g.setArgbColor(-1);

                                TextRenderer.drawText(g, 0, GameCanvas.strings[OptionList.optionValues[0][0]], 11 + 176 + 77 + scrollX, rowY, 3, -1);
                                TextRenderer.drawText(g, 0, GameCanvas.strings[OptionList.optionValues[1][0]], 11 + 176 + 77 + scrollX, rowY + rowHeight, 3, -1);

                            }
                        }

                    }
                }
                GameCanvas.setScale(6, 7);

                break;

            case 55://ITEMS (ANGOLO 4)

                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);

                if (!sectionDone[sectionIndex]) {

                    TextRenderer.drawText(g, 1, GameCanvas.strings[menuStrings[menuIndex]], 88, 5 + 5, 3, -1);
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 88, (208 - 8), 3, -1);

                    if (slideTicks > 0) {
                        g.setArgbColor(-870169566);
                        g.fillRoundRect((11), 26 + slideTicks, 154, 156 - (slideTicks << 1), (13), (13));
                        g.setArgbColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            slideTicks -= (slideTicks >> 2) + 1;
                        }

                    } else {

                        if (scrollX > -176) {
                            g.setArgbColor(-870169566);
                            g.fillRoundRect(11 + scrollX, 26, 154, 156, (13), (13));
                            g.setArgbColor(-1);

                            int rowY = (26 + (rowSpacing));
                            for (int t = 0; t < rowTable.length; t++) {

                                if (cursorRow == t) {

                                    g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                                    g.fillRect(11 + scrollX, (rowY) - (rowSpacing >> 1), 154, rowSpacing);

                                    g.setArgbColor(-1);
                                }

                                TextRenderer.drawText(g, 0, GameCanvas.strings[77 + rowTable[t][0]], 18 + scrollX, rowY, 6, -1);

                                if (rowTable[t][2] == 0) {
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(rowTable[t][1]).append("$").toString(), 158 + scrollX, rowY, 10, -1);
                                } else if (rowTable[t][2] == 1) {
                                    TextRenderer.drawText(g, 0, GameCanvas.strings[97], 158 + scrollX, rowY, 10, -1);
                                }

                                g.setClip(0, 0, 176, 208);
                                rowY += (rowSpacing);
                            }

                        }

                        if (scrollX < 0) {
                            g.setArgbColor(-870169566);
                            g.fillRoundRect(11 + 176 + scrollX, 26, 154, 156, (13), (13));
                            g.setArgbColor(-1);

                            TextRenderer.drawBlock(g, 0, popupLines, (11 + 176 + 77 + scrollX), (208 >> 1), 143, TextRenderer.lineSizes[0], 17, 2, -1, GameCanvas.slotOwners[0] != -1);

                            int rowY = (65) - (((TextRenderer.lineCount - 1) * TextRenderer.lineSizes[0]) >> 2);

                            TextRenderer.drawText(g, 0, GameCanvas.strings[77 + rowTable[cursorRow][0]], 194 + scrollX, rowY, 6, -1);

                            if (rowTable[cursorRow][2] == 0) {
                                TextRenderer.drawText(g, 0, new StringBuffer().append(rowTable[cursorRow][1]).append("$").toString(), 14 + 320 + scrollX, rowY, 10, -1);

                                if (coins < rowTable[cursorRow][1]) {
                                    // Shown instead of the buy options when coins fall short.
                                    TextRenderer.drawText(g, 0, new StringBuffer().append(GameCanvas.strings[57]).append(" ").append(coins).append("$").toString(), 264 + scrollX, 1898, 3, -1);

                                } else {
                                    short rowHeight = popupHeight2;
                                    rowY = popupY2;

                                    g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                                    g.fillRect(187 + scrollX, ((rowY - (rowHeight >> 1) + pageScroll * (rowHeight))), 154, (rowHeight));

                                    g.setArgbColor(-1);

                                    TextRenderer.drawText(g, 0, GameCanvas.strings[7], 11 + 176 + 77 + scrollX, rowY, 3, -1);
                                    TextRenderer.drawText(g, 0, GameCanvas.strings[6], 11 + 176 + 77 + scrollX, rowY + rowHeight, 3, -1);

                                }

                            }
                            g.setClip(0, 0, 176, 208);
                        }

                    }

                }

                GameCanvas.setScale(6, 7);

                break;

            case 56://START (ANGOLO 5)
                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);

                if (!sectionDone[sectionIndex]) {

                    if (depth == 0) {
                        TextRenderer.drawText(g, 1, GameCanvas.strings[menuStrings[menuIndex]], 88, 5 + 5, 3, -1);
                    } else {
                        TextRenderer.drawText(g, 1, gridText[0][GameScreen.worldIndex], 88, 5 + 5, 3, -1);
                    }
                    TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 88, (208 - 8), 3, -1);

                    if (slideTicks > 0) {
                        g.setArgbColor(-870169566);
                        g.fillRoundRect((11), 26 + slideTicks, 154, 156 - (slideTicks << 1), (13), (13));
                        g.setArgbColor(-1);

                        for (int a = 0; a <= 0; a++) {
                            slideTicks -= (slideTicks >> 2) + 1;
                        }

                    } else {

                        if (scrollX > 0) {

                            drawList(g, 0 + scrollX, 0, depth);
                            drawList(g, 0 + scrollX - 176, 0, prevDepth);
                        } else if (scrollX < 0) {

                            drawList(g, 0 + scrollX, 0, depth);
                            drawList(g, 0 + scrollX + 176, 0, prevDepth);
                        } else {
                            drawList(g, 0, 0, depth);
                        }

                    }
                }

                GameCanvas.setScale(6, 7);

                break;

            case 57://CHALLENGE
                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);
                TextRenderer.drawText(g, 1, new StringBuffer().append(coins).append("$").toString(), 88, (208 - 8), 3, -1);

                if (phase == 0) {

                    g.setArgbColor(-870169566);

                    if (slideTicks > 0) {

                        g.fillRect((0), 78 + slideTicks, 176, 52 - (slideTicks << 1));
                        g.setAlpha(255);

                        for (int a = 0; a <= 0; a++) {
                            slideTicks -= (slideTicks >> 2) + 1;
                        }

                    } else {
                        g.fillRect((0), 78, 176, 52);
                        g.setAlpha(255);
                        if (GameCanvas.frameTick % 30 < 15) {
                            TextRenderer.drawBlock(g, 1, GameCanvas.strings, new short[]{154}, 88, 208 >> 1, 154, TextRenderer.lineSizes[1], 1, 2, -1, true);
                        }
                    }

                    GameCanvas.setScale(5, 7);

                } else if (slideTicks > 0) {
                    g.setArgbColor(-870169566);
                    g.fillRoundRect((11), 26 + slideTicks, 154, 156 - (slideTicks << 1), (13), (13));
                    g.setAlpha(255);
                    for (int a = 0; a <= 0; a++) {
                        slideTicks -= (slideTicks >> 2) + 1;
                    }

                } else {

                    g.setArgbColor(-870169566);
                    g.fillRoundRect((11), (26), 154, (156), (13), (13));
                    g.setAlpha(255);

                    if (phase == 2) {
                        int rowY = 208 / 2 - (TextRenderer.lineHeight(0) * 3);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[101], 22, rowY, 6, -1);
                        TextRenderer.drawText(g, 0, new StringBuffer().append("").append(selectedLevel + 1).toString(), 154, rowY, 10, -1);

                        rowY = 208 / 2 - (TextRenderer.lineHeight(0) << 1);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[162], 22, rowY, 6, -1);
                        TextRenderer.drawText(g, 0, new StringBuffer().append(penalty).append("$").toString(), 154, rowY, 10, -1);

                        rowY = 208 / 2 - TextRenderer.lineHeight(0);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[163], 22, rowY, 6, -1);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[66 - unlockTier], 154, rowY, 10, -1);

                        g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                        g.fillRect((11), 117 + OptionList.selected * (26), 154, (26));

                        g.setArgbColor(-1);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[7], 88, 130, 3, -1);
                        TextRenderer.drawText(g, 0, GameCanvas.strings[6], 88, 156, 3, -1);

                    } else {

                        // textCount grows by one per painted frame, giving the typewriter effect.
                        // Input handlers jump it to the full length.
                        TextRenderer.drawBlock(g, 0, GameCanvas.strings, menuTextIds[phaseIndex], 88, (208 >> 1), 143, TextRenderer.lineHeight(0), 17, 2, textCount, textCount == 0 || GameCanvas.slotOwners[0] != -1);
                    }

                    if (phase == 5) {
                        TextRenderer.drawText(g, 0, new StringBuffer().append(bonusPending).append("$").toString(), 88, 182 - TextRenderer.lineHeight(0), 3, -1);
                    }
                    textCount++;

                    drawTransition(g, 88, 26);

                    if (phase == 4) {
                        GameCanvas.setScale(6, -1);
                    } else {
                        GameCanvas.setScale(6, 7);
                    }
                }

                break;

            case 58:

                ScreenController.paintFrame(g, (byte) 0, -1, true);

                drawBackground(g);
                ScreenController.paintCounter(g);

                GameCanvas.setScale(-1, 7);
                break;

            default:
                break;
        }

        //messaggi
        if (GameCanvas.currentState > 51 && inSection && sectionDone[sectionIndex]) {

            if (slideTicks > 0) {
                g.setArgbColor(-14799045);
                g.fillRoundRect((11), 26 + slideTicks, 154, 156 - (slideTicks << 1), (13), (13));
                for (int a = 0; a <= 0; a++) {
                    slideTicks -= (slideTicks >> 2) + 1;
                }

            } else {

                g.setArgbColor(-14799045);
                g.fillRoundRect((11), (26), 154, (156), (13), (13));
                TextRenderer.drawBlock(g, 0, new String[]{GameCanvas.strings[messageIds[sectionIndex][textLine]]}, 88, (208 >> 1), 147, TextRenderer.lineHeight(0), 17, 2, textCount, textCount == 0 || GameCanvas.slotOwners[0] != -1);

                TextRenderer.drawText(g, 0, new StringBuffer().append((textLine + 1)).append("/").append(messageLen).toString(), 88, 182 - TextRenderer.lineHeight(0), 3, -1);

                textCount++;

            }

            // After a message the header uses its base frame 57.
            headerFrame = 0;

            drawTransition(g, 88, 26);
        }

        if (popupOpen) {

            g.setArgbColor(-14799045);
            g.fillRoundRect((11), (26), 154, (156), (13), (13));

            TextRenderer.drawText(g, 1, GameCanvas.strings[19], 88, 5 + 5, 3, -1);

            int rowYv = OptionList.listY;
            for (int t = 0; t < OptionList.itemCount; t++) {

                if (OptionList.selected == t) {

                    g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                    g.fillRect((11) + scrollX, (rowYv) - (OptionList.itemHeight >> 1), 154, (OptionList.itemHeight));

                    g.setArgbColor(-1);
                }

                if (OptionList.optionValues[t].length > 1) {

                    String txt = new StringBuffer().append(GameCanvas.strings[OptionList.labelIds[t]]).append(" ").append(GameCanvas.strings[OptionList.optionValues[t][OptionList.optionIndex[t]]]).toString();
                    TextRenderer.drawText(g, OptionList.textAnchor, txt, 88, rowYv, OptionList.highlightFont, -1);

                    // The arrows sit 7 px outside the text plus an 11 px margin and flash on three
                    // of every four frames.
                    int l = TextRenderer.textWidth(0, txt) + 10 + 1;
                    g.setArgbColor(-13914841);
                    if (t == highlightSlot) {
                        if ((GameCanvas.frameTick & 3) > 0) {

                            g.drawTriangle((88 - (l >> 1) - (7) - (5)), rowYv, (88 - (l >> 1) - (7)), (rowYv - (5)), (88 - (l >> 1) - (7)), (rowYv + (5)));

                            g.drawTriangle((88 + (l >> 1) + (7)), (rowYv - (5)), (88 + (l >> 1) + (7) + (5)), rowYv, (88 + (l >> 1) + (7)), (rowYv + (5)));
                        }
                    }
                } else {
                    TextRenderer.drawText(g, OptionList.textAnchor, GameCanvas.strings[OptionList.optionValues[t][OptionList.optionIndex[t]]], 88, rowYv, OptionList.highlightFont, -1);
                }

                rowYv += (OptionList.itemHeight);
            }

            g.setAlpha(255);
        }

    }

    /**
     * Draws the menu scene around the parallax centre, animating only the selected section's
     * sprites.
     */
    private static void drawBackground(GraphicsCanvas g) {

        // The scene shifts half as far as the ball, in the opposite direction, as parallax. With
        // ballX 22, centerX is 121.
        centerX = (88) + (88 - ballX) / 2;
        centerY = (104) + (104 - ballY) / 2;

        g.setArgbColor(colorValues[0]);
        drawFx(g, true, false);

        Assets.drawSprite(10, centerX, centerY, 0);

        if (menuIndex == 0) {

            if (idleTicks % 60 < 30) {
                if (Assets.sprites[46] != null) {
                    Assets.drawSprite(22, centerX, centerY, 0);
                }
            }
            Assets.drawSprite(23 + (idleTicks % 30) / 10, centerX, centerY, 0);
            Assets.drawSprite(15, centerX, centerY, 0);

        }

        Assets.drawSprite(11, centerX, centerY, 0);
        Assets.drawSprite(12, centerX, centerY, 0);

        if (menuIndex == 1) {

            int a2 = (idleTicks % 30) / 10;
            if (a2 < 2) {
                if (Assets.sprites[46] != null) {
                    Assets.drawSprite(19 + a2, centerX, centerY, 0);
                }
            }
            Assets.drawSprite(16, centerX, centerY, 0);
        }

        // The bounce advances only while section 1 is selected. It is also set up once at start
        // while the counter is 0.
        if (menuIndex == 1 || bounceOffsetCount == 0) {
            int offX = (Assets.frames[26][4] >> 2);
            bounceOffsetCount++;
            bounceX = offX * Assets.sine[bounceOffsetCount % 512] >> 16;
            bounceY = offX * Assets.sine[(bounceOffsetCount * 3 + 127) % 512] >> 16;
        }
        Assets.drawSprite(26, centerX + bounceX, centerY, 0);
        Assets.drawSprite(27, centerX + bounceX, centerY + bounceY, 0);

        Assets.drawSprite(32, centerX, centerY, 0);
        g.setClip(0, 0, 176, 208);

        Assets.drawSprite(13, centerX, centerY, 0);

        if (menuIndex == 2) {

            if (idleTicks % 60 < 30) {
                if (Assets.sprites[46] != null) {
                    Assets.drawSprite(21, centerX, centerY, 0);
                }
            }
            Assets.drawSprite(17, centerX, centerY, 0);
        }

        Assets.drawSprite(14, centerX, centerY, 0);
        if (menuIndex == 3) {

            if (idleTicks % 60 < 30) {
                Assets.drawSprite(28, centerX, centerY, 0);
            }
            Assets.drawSprite(18, centerX, centerY, 0);
        }
        int w = 0;
        if (menuIndex == 3) {
            w = (idleTicks % 30) / 10;
        }
        Assets.drawSprite(29 + w, centerX, centerY, 0);

        int movRad = (Assets.frames[33][4] >> 3);
        int offX = (movRad) * Assets.sine[(GameCanvas.frameTick) % 512] >> 16;
        int offY = (movRad) * Assets.sine[(GameCanvas.frameTick * 3 + 127) % 512] >> 16;

        effectBaseX = centerX + offX;
        effectBaseY = centerY + offY;
        Assets.drawSprite(33, effectBaseX, effectBaseY, 0);
        // From here effectBaseY is sprite 33's top edge instead of its anchor.
        effectBaseY -= (Assets.frames[33][6]);

        if (GameCanvas.frameTick % 30 < 15) {
            // Sections with a pending message blink a marker at their block position.
            for (int a = 0; a < blockPositions.length; a++) {
                if (sectionDone[a]) {
                    int rowX = blockPositions[a][0] + Assets.sprites[47].anchorX() + (centerX - 88);
                    int rowY = blockPositions[a][1] + (centerY - 104);
                    g.setClip(rowX, rowY, Assets.sprites[48].width() / 5, Assets.sprites[48].height());
                    g.drawImage(Assets.sprites[48], rowX - (Assets.sprites[48].width() / 5 >> 1) - Assets.sprites[48].width() / 5, rowY + Assets.sprites[48].anchorY(), 3);
                }
            }
            g.setClip(0, 0, 176, 208);
        }

        // In states 1 to 3 the offsets are forced to 0 each painted frame, so sprite 35 stays on
        // the bar while it grows and shrinks.
        if (effectState > 0 && effectState < 4) {
            effectValues[0] = 0;
            effectValues[1] = 0;
        }

        // Until the sequence goes idle, the anchor points follow the bobbing sprite 33 drawn just
        // above.
        if (effectState != -1) {
            effectValues[2] = effectBaseX + (Assets.frames[33][3] >> 1);
            effectValues[3] = effectBaseY - (ballRadius << 2);
        }

        if (effectState != -1) {

            g.setArgbColor(-4094);
            g.setAlpha(120);
            g.fillRect(effectValues[2] - (Assets.frames[35][3] >> 2) + transitionStep, effectValues[3] + transitionFrame, (Assets.frames[35][3] >> 1), (effectHeight));

            g.setAlpha(255);
            if (effectState == 2) {
                Assets.drawSprite(34, effectValues[2] + transitionStep, effectX, 0);

            }
            Assets.drawSprite(35, effectValues[2] + effectValues[0] + transitionStep, effectValues[3] - effectValues[1] + transitionFrame, 0);

        }

        drawFx(g, false, true);

    }

    private static void drawTransition(GraphicsCanvas g, int x, int y) {
        // zoom in past full size, then settle back at 256
        if (transitionPhase == 0) {
            if (transitionStep2 < 256) {
                // Each step adds a quarter plus one: 0, 1, 2, 3, 4, 6, 8, 11, 14, 18, 23, 29, 37,
                // 47, 59, 74, 93, 117, 147, 184, 231, then 289, clamped to 288. Phase 1 drops it
                // to 240 for one frame, then it settles at 256, which is scale 1.0.
                transitionStep2 += ((transitionStep2 >> 2) + 1);
                if (transitionStep2 > 288) {
                    transitionStep2 = 288;
                }
            } else {
                transitionPhase = 1;
            }
        } else if (transitionPhase == 1) {
            if (transitionStep2 < 256) {
                transitionStep2 = 256;
                transitionPhase = 2;
            } else {
                transitionStep2 = 240;
            }

        }

        // At exactly 256 the header is drawn unscaled by clipping to its frame in sprite sheet 72.
        // Every other value goes through the scaled region draw.
        if (transitionStep2 == 256) {

            short fx = Assets.frames[57 + headerFrame][5];
            short fy = Assets.frames[57 + headerFrame][6];
            g.setClip(88 - fx, 26 - fy, (Assets.frames[57 + headerFrame][3]), (Assets.frames[57 + headerFrame][4]));
            g.drawImage(Assets.sprites[72], 88 - Assets.frames[57 + headerFrame][1] - fx, 26 - Assets.frames[57 + headerFrame][2] - fy, 0);
            g.setClip(0, 0, 176, 208);
            return;
        }

        g.setScale(transitionStep2, transitionStep2);
        g.drawImageRegion(Assets.sprites[72], Assets.frames[57 + headerFrame][1], Assets.frames[57 + headerFrame][2], Assets.frames[57 + headerFrame][3], Assets.frames[57 + headerFrame][4], 0, 88, 26, 3);
        g.setScale(256, 256);

    }

    private static void spawnEffect(int a1, int a2, int a3, int a4, int a5) {
        for (int i = 0; i < 8; i++) {
            // Fills the first free of the 8 slots. When all are busy the effect is silently
            // dropped.
            if (!fxUsed[i]) {
                fxSlots[i][0] = a1;
                fxSlots[i][1] = a2;
                fxSlots[i][2] = a3;

                fxSlots[i][3] = a4;
                fxSlots[i][4] = a5;
                fxUsed[i] = true;
                break;
            }
        }
    }

    static void updateEffects() {
        for (int i = 0; i < 8; i++) {
            if (fxUsed[i]) {
                // Velocity is stored in slot 2 and is negative, so x moves left and y moves down
                // by half as much. At -176 that is 0.6875 px left and 0.34 px down per frame.
                fxSlots[i][0] += fxSlots[i][2];
                fxSlots[i][1] -= (fxSlots[i][2] >> 1);
                // Positions are 8.8 fixed point. A slot frees once its left edge is a full frame
                // width past the left screen edge. Kinds 1 and 2 claim their slots only at that
                // moment.
                if (fxSlots[i][0] >> 8 < -Assets.frames[fxSlots[i][3]][3]) {
                    fxUsed[i] = false;
                    if (fxSlots[i][4] == 1) {
                        GameCanvas.claimSlot(19);
                    }
                    if (fxSlots[i][4] == 2) {
                        GameCanvas.claimSlot(20);
                    }
                }
            }
        }

        int a2;

        if ((a2 = GameCanvas.randomBelow(120)) == 0) {
            // 45056 is 176 << 8, the right screen edge. One update in 120 spawns a fast type-36
            // effect, and three in 120 spawn a slow type-37 one.
            spawnEffect(45056, GameCanvas.randomRange(78, 182) << 8, -176, 36, 0);
        } else if (a2 < 4) {
            spawnEffect(45056, GameCanvas.randomRange(-88, 104) << 8, -88, 37, 0);
        }
    }

    static void drawFx(GraphicsCanvas g, boolean foreground, boolean background) {
        short[] f = new short[7];
        if (foreground) {
            for (int i = 0; i < 8; i++) {
                if (fxUsed[i] && fxSlots[i][3] == 37) {
                    // Type-37 effects shift by a sixteenth of the ball offset and the others by a
                    // quarter, so they appear to sit at different depths.
                    int wx = (fxSlots[i][0] >> 8) + (88 - ballX >> (4));
                    int wy = (fxSlots[i][1] >> 8) + (104 - ballY >> (4));

                    // A frame row holds the sprite index in [0], the sheet offset in [1] and [2],
                    // and the clip size in [3] and [4].
                    System.arraycopy(Assets.frames[fxSlots[i][3]], 0, f, 0, f.length);
                    g.clipRect(wx, wy, f[3], f[4]);
                    g.drawImage(Assets.sprites[f[0]], wx - f[1], wy - f[2], 0);
                    g.restoreClip();
                }
            }
        }
        if (background) {
            for (int i = 0; i < 8; i++) {
                if (fxUsed[i] && fxSlots[i][3] != 37) {
                    int wx = (fxSlots[i][0] >> 8) + (88 - ballX >> (2));
                    int wy = (fxSlots[i][1] >> 8) + (104 - ballY >> (2));

                    int off = 0;
                    if (fxSlots[i][4] == 2) {
                        wy += ((Assets.frames[39][4] >> 1) * Assets.sine[(GameCanvas.frameTick << 3) % 512]) >> 16;
                        // Kind 2 cycles frames 39, 40 and 41 every 15 frames and bobs by half its
                        // height. Kind 1 bobs by a quarter of its height at half the speed.
                        off = (GameCanvas.frameTick / 15) % 3;
                    } else if (fxSlots[i][4] == 1) {
                        wy += ((Assets.frames[38][4] >> 2) * Assets.sine[(GameCanvas.frameTick << 2) % 512]) >> 16;
                    }

                    System.arraycopy(Assets.frames[fxSlots[i][3] + off], 0, f, 0, f.length);
                    g.clipRect(wx, wy, f[3], f[4]);
                    g.drawImage(Assets.sprites[f[0]], wx - f[1], wy - f[2], 0);
                    g.restoreClip();
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * The level list is built once, with 8 entries, and reused.
     */
    private static void prepareList(int a) {
        if (a == 0) {
            short[][] a2 = new short[5][1];
            OptionList.setup(GameCanvas.strings, a2, null, (short) -1, (short) 88, (short) (26 + ((rowHeights[a] * 6) >> 1)), (selectedCells[a]), 5, 3, 0, 1, 154, (rowHeights[a]));
        } else if (a == 1) {
            if (listScroller == null) {
                listScroller = new TextScroller(11, 34, 154, 139, 0);

                for (int i = 0; i < 8; i++) {
                    listScroller.addEntry(101, i + 1);
                }
            }
        }
    }

    private static void drawList(GraphicsCanvas g, int x, int y, int a) {

        g.setArgbColor(-870169566);
        g.fillRoundRect(x + (11), (26), 154, (156), (13), (13));
        g.setArgbColor(-1);
        if (a == 0) {
            int w = Assets.sizes[48][0] / 5;
            int h = Assets.sizes[48][1];

            int rowY = (26 + rowHeights[a]);
            for (int t = 0; t < grid[a].length; t++) {

                if (selectedCells[a] == t) {
                    g.setBlendedColor(-6702285, -2232696, ((glowTick << 8) / 30));
                    g.fillRect(x + (11), (rowY - (rowHeights[a] >> 1)), 154, rowHeights[a]);
                    g.setArgbColor(-1);
                }
                TextRenderer.drawText(g, 0, gridText[a][t], x + 18, rowY, 6, -1);
                if (grid[a][t] == -1) {
                    int rowX = (165) - ((w) >> 1);
                    g.setClip(rowX + x - (w), rowY - (h >> 1), (w), (h));
                    g.drawImage(Assets.sprites[48], rowX + x - (w << 2), rowY - (h >> 1), 0);

                }
                g.setClip(0, 0, 176, 208);
                rowY += rowHeights[a];
            }
        } else if (a == 1) {
            if (listScroller != null) {
                listScroller.paint(g, x);
            }

        }

    }

    public static int playerIndex;
    private static boolean titleMode;
    static int glowTick;
    private static int glowDirection;
    private static String[] popupLines;
    private static short targetPositions[][] = {
        {22, 44}, {66, 104}, {115, 78}, {115, 52}
    },
            blockPositions[][] = {
                {8, 26}, {66, 104}, {132, 65}, {132, 26}
            };
    public static byte menuIndex = 2;
    public static int idleTicks = 0;
    private static int ballX = 88, ballY = 104;
    private static short[] menuStrings = {51, 54, 53, 52};
    private static int[] colorValues = {-656245, -7604740, -12023672};
    private static boolean popupOpen, backPressed;
    private static byte optionCount;
    private static byte optionKinds[] = {-1, -1, 24, 20, -1};
    private static short[][] optionIcons = {{73}, {14}, {6, 7}, {6, 7}, {22}};
    private static short[][] arrowIcons = {{6}, {7}};
    private static short[][] lockedIcons = {{73}, {74}};
    private static short[][] emptyIcons = {{0}, {0}, {0}, {0}};
    private static short[][] blankIcons = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
    static byte percentDone = 0;
    static byte unlockedCount = 0;
    static int coins;
    static short stepCount, spareShort;
    static int[] statValues = new int[6];
    static String lastText;
    static int lastRow = 0, items = 0;
    private static long startMillis, sessionMillis;
    static long totalMillis;
    private static long displayMillis;
    private static int titleWidth, rowHeight, tabIndex;
    private static byte tabItems[][] = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11, 12}};
    private static short tabLabelIds[] = {55, 56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68};
    private static byte tabCount = (byte) (tabItems.length);
    private static int slideTicks, scrollX;
    private static boolean busy;
    private static int depth, prevDepth;
    private static int[] levelCosts = {1000, 2000, 3000, 5000};
    static final int[][] scoreTable = {{800, 600, 400}, {1800, 1600, 1400}, {2800, 2600, 2400}, {3500, 3000, 2500}};
    /**
     * levelStars: -1 locked, 0 not yet starred, up to 4. levelProgress: -1 for no map progress,
     * otherwise the saved level.
     */
    static byte[] levelStars = {0, -1, -1, -1}, levelProgress = new byte[4];
    private static byte starCount, filledCount;
    static int focusedRow;
    private static short popupY, popupHeight;
    private static int popupScroll;
    private static String[] playerLabels = new String[4];
    public static byte[][][] tileTable = new byte[4][9][6];
    private static short[][] menuTextIds = {{155}, {156}, {157}, {158}, {159}, {160}, {161}};
    static int phase, phaseIndex;
    private static int phaseTimer, selectedLevel, scratchB, penalty, bonusPending;
    static int requiredScore, bestScore, extraStat;
    static long lastBlink;
    private static int unlockTier;
    private static boolean challengeActive, resultPending;
    static int newCardSlot = 0;
    private static short itemPrices[] = {1000, 1200, 1200, 2500, 500, 500, 500, 500};
    public static byte itemOwned[] = {0, 0, 0, -1, 0, -1, -1, -1};
    private static byte itemIndexA = (byte) (itemPrices.length - 1),
            itemIndexB = (byte) (itemIndexA - 1), itemIndexC = (byte) (itemIndexB - 1);
    /**
     * 7, 6 and 5 step down from the last item index, so this is 4, the first card item.
     */
    public static final byte maxIndex = (byte) (itemIndexC - 1);
    private static int[][] rowTable;
    private static int cursorRow;
    private static short popupY2, popupHeight2;
    private static int pageScroll;
    private static int rowSpacing;
    private static int[][] grid = {{0, 0, 0, 0, 0}, new int[0]};
    private static String[][] gridText = {new String[5], null};
    private static int[] rowHeights = {26},
            selectedCells = new int[2];
    private static final short[][] messageIds = {
        {144}, {145}, {146}, {147}, {148, 149, 150, 151, 152}, {153}, {174, 175, 176}
    };
    private static int messageLen;
    private static boolean finishPending;
    /**
     * An entry stays true while that section's message is still to be shown. Indexes match
     * messageIds rows 0 to 6.
     */
    public static boolean sectionDone[] = {true, true, true, true, true, true, true};
    private static boolean inSection;
    private static int sectionIndex, textCount, textLine = 0;
    public static int startIndex;
    private static boolean dragActive;
    private static int pressedSlot, pendingSlot, pressFrames, highlightSlot,
            effectState = -1;
    private static int[] effectValues;
    private static int shakeBase, effectHeight, transitionStep, transitionFrame;
    /**
     * Read from Assets.frames when this class initializes, so the frame table must be loaded
     * before Clock is first touched.
     */
    private static final int ballRadius = (Assets.frames[35][4]);
    private static int effectX, effectTick;
    private static boolean stateChanged;
    private static int bounceOffsetCount, bounceX, bounceY, centerX, centerY,
            effectBaseY, effectBaseX, transitionStep2, headerFrame, transitionPhase;
    /**
     * Each slot holds [x, y in 8.8 fixed point, velocity, frame index, kind].
     */
    private static int[][] fxSlots = new int[8][5];
    private static boolean[] fxUsed = new boolean[8];
    private static TextScroller listScroller;
}
