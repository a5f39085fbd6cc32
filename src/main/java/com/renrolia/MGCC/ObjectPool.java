/*
 * Keeps up to 24 world objects in fixed static slots, each with a position, two sprite fields, an
 * animation frame and a draw code, plus an order array holding the used slots sorted by worldX +
 * worldY, so objects with a larger sum draw later. spawn and spawnAnimated take the first free
 * slot and insert it into that order. moveBy and setBounds change positions and repair the order
 * by one neighbour swap. drawAll walks the order once per render layer, then advances and expires
 * the kind 7 effects. Positions map to the screen with an isometric projection driven by
 * GameScreen's origin and scale fields.
 */
package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;

public final class ObjectPool {
    // 24 slots x 10 fields
    public static int[][] slots = new int[24][10];
    /**
     * Number of live entries at the front of order; entries at index count and beyond are ignored.
     */
    public static int count;

    // drawing order array (indices into slots, sorted by depth)
    private static int[] order = new int[24];

    // slot occupancy flags
    private static boolean[] inUse = new boolean[24];

    // standard slot indices
    // 0-2: worldX, worldY, worldZ
    // 3-4: spriteType (variant[0]), spriteType (variant[1])
    // 5:   animFrame
    // 6:   vertical effect offset (kind 7)
    // 7:   depth (worldZ >> 9)
    // 8:   kind
    // 9:   render layer (0 = background, 1 = foreground)

    public static boolean drawEnabled = true;
    /**
     * Passing this as depthParam to drawSlot or drawAll turns off the depth filter, so every slot
     * draws.
     */
    public static int noSlot = -99;

    // [frameIndex][x, y, w, h, anchorX, anchorY]
    private static byte[][] frameTable = {
        {  0,  0,  7,  7,  4,  4 },
        {  7,  1,  5,  5,  3,  3 },
        { 12,  2,  3,  3,  2,  2 },
        { 15,  0,  7,  7,  4,  4 },
        { 22,  1,  5,  5,  3,  3 },
        { 27,  2,  3,  3,  2,  2 },
        { 30,  0,  7,  7,  4,  4 },
        { 37,  1,  5,  5,  3,  3 },
        { 42,  2,  3,  3,  2,  2 }
    };

    // per-slot animation state of kind 7 effects
    private static byte[] frameIndex = new byte[24];
    /**
     * Counts drawAll calls since spawnAnimated; with lifeTicks of 10 the slot is removed once the
     * age check reaches 11, after about 12 advances.
     */
    private static int[] ageTicks    = new int[24];
    private static int[] lifeTicks   = new int[24];
    private static short[] offsetX   = new short[24];
    private static short[] offsetY   = new short[24];
    private static short[] velocityX = new short[24];
    private static short[] velocityY = new short[24];

    // --- spawn ---

    public static int spawn(int spriteType, int kind, int worldX, int worldY, int worldZ, int variant, int renderLayer) {
        // Linear scan for the first slot with inUse false; freed slots are reused lowest index
        // first.
        int slot2 = 0;
        while (slot2 < 24) {
            if (inUse[slot2]) {
                slot2++;
                continue;
            }
            slots[slot2][0] = worldX;
            slots[slot2][1] = worldY;
            slots[slot2][2] = worldZ;
            slots[slot2][3] = spriteType;
            // The kind argument lands in field 4, the second sprite field read by the draw calls,
            // while variant lands in field 8, which drawSlot switches on.
            slots[slot2][4] = kind;
            slots[slot2][6] = -1;
            slots[slot2][5] = 0;
            // Depth band used by drawSlot's filter; it is set here only, so moving an object does
            // not change it.
            slots[slot2][7] = worldZ >> 9;
            slots[slot2][8] = variant;
            slots[slot2][9] = renderLayer;

            // insertion sort by depth into draw order
            int insertPos = count;
            // Finds the first entry whose x + y sum is greater than or equal to the new one, so
            // ties go in front of existing objects. For example, sums 100, 300, 300 and a new sum
            // of 300 insert at position 1.
            for (int i = 0; i < count; i++) {
                if (slots[slot2][0] + slots[slot2][1] <= slots[order[i]][0] + slots[order[i]][1]) {
                    insertPos = i;
                    break;
                }
            }
            // Shifts the tail right by one to open insertPos; count is below 24 here because a
            // free slot exists.
            for (int j = count; j > insertPos; j--) {
                order[j] = order[j - 1];
            }
            order[insertPos] = slot2;
            count++;
            inUse[slot2] = true;
            return slot2;
        }
        // -1 means the pool is full; the other methods treat -1 as no slot and return -1 or do
        // nothing.
        return -1;
    }

    // --- spawnAnimated ---

    static int spawnAnimated(int worldX, int worldY, int worldZ, int vx, int vy, byte spriteType, int slot0) {
        int slot2 = 0;
        while (slot2 < 24) {
            if (inUse[slot2]) {
                slot2++;
                continue;
            }
            slots[slot2][0] = worldX;
            slots[slot2][1] = worldY;
            slots[slot2][2] = worldZ;
            // Vertical lift subtracted in draw case 7, in steps of the first frame's height (7):
            // slot0 of 2 lifts the effect by 14 pixels.
            slots[slot2][6] = slot0 * frameTable[0][3];
            slots[slot2][7] = worldZ >> 9;
            // Forces draw code 7, so drawSlot uses the clipped frame drawing and drawAll animates
            // this slot.
            slots[slot2][8] = 7;
            ageTicks[slot2] = 0;
            lifeTicks[slot2] = 10;
            frameIndex[slot2] = 0;
            offsetX[slot2] = 0;
            offsetY[slot2] = 0;
            // Velocities are cast to short, so values outside the short range wrap.
            velocityX[slot2] = (short) vx;
            velocityY[slot2] = (short) vy;

            // insertion sort by depth into draw order
            int insertPos = count;
            for (int i = 0; i < count; i++) {
                if (slots[slot2][0] + slots[slot2][1] <= slots[order[i]][0] + slots[order[i]][1]) {
                    insertPos = i;
                    break;
                }
            }
            for (int j = count; j > insertPos; j--) {
                order[j] = order[j - 1];
            }
            order[insertPos] = slot2;
            count++;
            inUse[slot2] = true;
            return slot2;
        }
        return -1;
    }

    // --- reset ---

    public static int reset() {
        // Only the occupancy flags and count are cleared; slot fields and the kind 7 state stay
        // until a spawn overwrites them.
        count = 0;
        for (int i = 0; i < 24; i++) {
            inUse[i] = false;
        }
        // Returns the no-slot value so a caller can store the result as a cleared handle.
        return -1;
    }

    // --- draw ---

    public static void drawSlot(int slotIndex, GraphicsCanvas gfx, int depthParam) {
        boolean shouldSkip = true;
        // A slot draws when the filter is off, when its depth band matches, or when its band is at
        // or above GameScreen.byteFlagD.
        if (depthParam == noSlot || slots[slotIndex][7] == depthParam) {
            shouldSkip = false;
        }
        if (slots[slotIndex][7] >= GameScreen.byteFlagD) {
            shouldSkip = false;
        }
        if (shouldSkip) return;

        switch (slots[slotIndex][8]) {
            case 1: {
                int spriteFrame = 0;
                if (GameScreen.gameMode == 2 || GameScreen.gameMode == 3 || GameScreen.gameMode == 4) {
                    // Frame 2 is chosen when "objectData flag is zero" and "effective team is 0"
                    // agree, where the team counts as swapped while sidesSwapped is set;
                    // objectData and objectTeam are indexed by this pool's slot number.
                    if (GameScreen.objectData[slotIndex][0][5] == 0) {
                        if (!GameScreen.sidesSwapped && GameScreen.objectTeam[slotIndex] == 0 ||
                            GameScreen.sidesSwapped && GameScreen.objectTeam[slotIndex] == 1) {
                            spriteFrame = 2;
                        }
                    } else if (GameScreen.sidesSwapped && GameScreen.objectTeam[slotIndex] == 0 ||
                               !GameScreen.sidesSwapped && GameScreen.objectTeam[slotIndex] == 1) {
                        spriteFrame = 2;
                    }
                }
                // Field 3 or 4 is chosen by offsetting from 3 with Assets.variant.
                Assets.drawSprite(slots[slotIndex][3 + Assets.variant], screenXOf(slotIndex), screenYOf(slotIndex), spriteFrame);
                return;
            }

            case 4:
            case 8:
                // The sprite is drawn only when the object is more than 1024 world units from the
                // player's slot on either axis.
                if (Math.abs(getWorldX(slotIndex) - getWorldX(GameScreen.playerIndex)) > 1024 ||
                    Math.abs(getWorldY(slotIndex) - getWorldY(GameScreen.playerIndex)) > 1024) {
                    Assets.drawSprite(slots[slotIndex][3 + Assets.variant], screenXOf(slotIndex), screenYOf(slotIndex), slots[slotIndex][5]);
                }
                // drawEnabled is shared with cases 3 and 5, so whether those draw depends on the
                // last case 4 or 8 slot drawn before them in the order.
                drawEnabled = false;
                if (Math.abs(getWorldX(slotIndex) - getWorldX(GameScreen.frameCount)) > 1024 ||
                    Math.abs(getWorldY(slotIndex) - getWorldY(GameScreen.frameCount)) > 1024) {
                    drawEnabled = true;
                }
                gfx.setArgbColor(-16777216);
                // Opaque black box hudY wide and hudY/2 tall, centred horizontally on the object,
                // with its top a quarter of hudY above the anchor.
                gfx.fillRect(
                    screenXOf(slotIndex) - (GameScreen.hudY >> 1),
                    screenYOf(slotIndex) - (GameScreen.hudY >> 2),
                    GameScreen.hudY,
                    GameScreen.hudY >> 1);
                return;

            case 2:
                if (GameCanvas.currentState < 110 &&
                    (slots[slotIndex][7] == depthParam || 0 <= slots[slotIndex][7]) &&
                    GameScreen.checkpointIndex == -1) {
                    int x = screenXOf(slotIndex);
                    int y = screenYOf(slotIndex);
                    gfx.setArgbColor(-1);
                    // White square cellSize2 wide, centred on x, with its bottom edge on the
                    // anchor.
                    gfx.fillRect(x - (GameScreen.cellSize2 >> 1), y - GameScreen.cellSize2, GameScreen.cellSize2, GameScreen.cellSize2);
                }
                // The falling square below runs only in states 110 and 112 and only during the
                // first 30 frames.
                if ((GameCanvas.currentState != 112 && GameCanvas.currentState != 110) || GameCanvas.frameCount >= 30) {
                    return;
                }
                int px = getScreenX(GameScreen.mapIds[GameScreen.iconIndex]);
                int py = getScreenY(GameScreen.mapIds[GameScreen.iconIndex]);
                int startY = (py - (GameScreen.hudY >> 1)) - (GameScreen.hudY >> 1);
                // Falls 2 * cellSize2 pixels every 7 frames: with cellSize2 of 8 and frameCount of
                // 14, currentY is startY + 32.
                int currentY = startY + (GameScreen.cellSize2 << 1) * GameCanvas.frameCount / 7;
                gfx.setArgbColor(-1);
                // Clip height works out to py minus hudY / 8, so the square disappears as it
                // reaches just above the icon; width 176 spans the screen.
                gfx.setClip(0, 0, 176, py - (GameScreen.hudY >> 1) + (GameScreen.hudY >> 1) - (GameScreen.hudY >> 3));
                gfx.fillRect(px - (GameScreen.cellSize2 >> 1), currentY - (GameScreen.cellSize2 >> 2), GameScreen.cellSize2, GameScreen.cellSize2);
                gfx.resetClip();
                return;

            case 5:
                if (!drawEnabled && GameCanvas.currentState != 112) return;
                // The right layer is placed and drawn only while Clock.state is 1 and animState is
                // not 3.
                if (Clock.state == 1 && GameScreen.animState != 3) {
                    GameScreen.rightLayer.setX(screenXOf(slotIndex));
                    GameScreen.rightLayer.setY(screenYOf(slotIndex));
                    GameScreen.rightLayer.draw(gfx, Assets.variant);
                    return;
                }
                return;

            case 6:
                Assets.drawSprite(slots[slotIndex][3 + Assets.variant], screenXOf(slotIndex), screenYOf(slotIndex), 0);
                return;

            case 3:
                if (!drawEnabled && GameCanvas.currentState != 112) return;
                GameScreen.leftLayer.setX(screenXOf(slotIndex));
                GameScreen.leftLayer.setY(screenYOf(slotIndex));
                GameScreen.leftLayer.draw(gfx, Assets.variant);
                // Restores full opacity after the layer draw.
                gfx.setAlpha(255);
                return;

            case 7:
                int frame = frameIndex[slotIndex];
                // Clip box top-left is the object's screen point plus its drift, minus the frame
                // anchor. Frame 1 {7,1,5,5,3,3} clips a 5x5 box starting 3 pixels up and left of
                // the point.
                int clipX = screenXOf(slotIndex) + offsetX[slotIndex] - frameTable[frame][4];
                int clipY = screenYOf(slotIndex) + offsetY[slotIndex] - frameTable[frame][5];
                // Shifts the sheet by the frame's source x and y, so only that frame's cell of
                // sprite 83 falls inside the clip; drawY also subtracts the slot's vertical lift
                // from field 6.
                int drawX = screenXOf(slotIndex) + offsetX[slotIndex] - frameTable[frame][0] - frameTable[frame][4];
                int drawY = screenYOf(slotIndex) + offsetY[slotIndex] - frameTable[frame][1] - frameTable[frame][5] - slots[slotIndex][6];
                gfx.setClip(clipX, clipY, frameTable[frame][2], frameTable[frame][3]);
                gfx.drawSprite(Assets.sprites[83], drawX, drawY, 0);
                // Restores the full 176x208 clip rather than the previous clip.
                gfx.setClip(0, 0, 176, 208);
                return;

            default:
                Assets.drawSprite(slots[slotIndex][3 + Assets.variant], screenXOf(slotIndex), screenYOf(slotIndex), slots[slotIndex][5]);
        }
    }

    public static void drawAll(GraphicsCanvas gfx, int depthParam) {
        // Background layer first, then foreground, each in ascending x + y order; slots whose
        // layer is neither 0 nor 1 are not drawn.
        for (int i = 0; i < count; i++) {
            if (slots[order[i]][9] == 0) {
                drawSlot(order[i], gfx, depthParam);
            }
        }
        for (int i = 0; i < count; i++) {
            if (slots[order[i]][9] == 1) {
                drawSlot(order[i], gfx, depthParam);
            }
        }

        // advance animated effects (kind 7)
        for (int i = 0; i < 24; i++) {
            if (slots[i][8] != 7) continue;
            offsetX[i] += velocityX[i];
            // Subtracts velocityY, so a positive vy moves the effect up the screen.
            offsetY[i] = (short) (offsetY[i] - velocityY[i]);
            // Frame rises from 0 to 2 over the life: with lifeTicks 10, ages 0 to 4 give frame 0,
            // ages 5 to 9 give 1, and ages 10 and 11 give 2.
            frameIndex[i] = (byte) ((ageTicks[i] << 1) / lifeTicks[i]);
            // Post-increment compares the old age, so removal happens when the age was 11.
            if (ageTicks[i]++ > lifeTicks[i]) {
                remove(i);
            }
        }
    }

    // frees a slot and drops it from the draw order
    private static void remove(int slotIndex) {
        // Freeing a slot that is not in use does nothing, so repeated calls do not lower count
        // twice.
        if (inUse[slotIndex]) {
            boolean found = false;
            // After the match, each later entry moves one place left; the loop stops at 23 so
            // order[i + 1] stays in bounds.
            for (int i = 0; i < 23; i++) {
                if (order[i] == slotIndex) {
                    found = true;
                }
                if (found) {
                    order[i] = order[i + 1];
                }
            }
            count--;
            inUse[slotIndex] = false;
        }
    }

    // --- move ---

    public static void moveBy(int slotIndex, int dx, int dy, int dz) {
        // -1 is the no-slot handle from spawn; any other negative index throws.
        if (slotIndex == -1) return;
        slots[slotIndex][0] += dx;
        slots[slotIndex][1] += dy;
        slots[slotIndex][2] += dz;

        // Only x + y is the sort key, so dz never causes a reorder and moves with dx + dy of 0
        // skip sorting.
        if (dx + dy < 0) {
            // resort: re-insert toward front if depth changed
            for (int i = 1; i < count; i++) {
                if (order[i] == slotIndex) {
                    // At most one swap with the previous neighbour; an object that passes several
                    // neighbours in one move stays partly out of order until later moves.
                    if (slots[order[i]][0] + slots[order[i]][1] < slots[order[i - 1]][0] + slots[order[i - 1]][1]) {
                        int tmp = order[i - 1];
                        order[i - 1] = order[i];
                        order[i] = tmp;
                    }
                    break;
                }
            }
        }
        if (dx + dy > 0) {
            // resort: push toward back if depth changed
            for (int i = 0; i < count - 1; i++) {
                if (order[i] == slotIndex) {
                    // Mirror case: at most one swap with the next neighbour, then return.
                    if (slots[order[i]][0] + slots[order[i]][1] > slots[order[i + 1]][0] + slots[order[i + 1]][1]) {
                        int tmp = order[i + 1];
                        order[i + 1] = order[i];
                        order[i] = tmp;
                        return;
                    }
                    return;
                }
            }
        }
    }

    public static void setBounds(int slotIndex, int worldX, int worldY, int worldZ) {
        if (slotIndex == -1) return;
        // Compares the old and new x + y sums to choose which way to repair the order, as moveBy
        // does with dx + dy.
        int oldDepth = slots[slotIndex][0] + slots[slotIndex][1];
        slots[slotIndex][0] = worldX;
        slots[slotIndex][1] = worldY;
        slots[slotIndex][2] = worldZ;

        if (oldDepth > slots[slotIndex][0] + slots[slotIndex][1]) {
            // resort: one step toward front
            for (int i = 1; i < count; i++) {
                if (order[i] == slotIndex) {
                    if (slots[order[i]][0] + slots[order[i]][1] < slots[order[i - 1]][0] + slots[order[i - 1]][1]) {
                        int tmp = order[i - 1];
                        order[i - 1] = order[i];
                        order[i] = tmp;
                    }
                    break;
                }
            }
        }
        if (oldDepth < slots[slotIndex][0] + slots[slotIndex][1]) {
            // resort: one step toward back
            for (int i = 0; i < count - 1; i++) {
                if (order[i] == slotIndex) {
                    if (slots[order[i]][0] + slots[order[i]][1] > slots[order[i + 1]][0] + slots[order[i + 1]][1]) {
                        int tmp = order[i + 1];
                        order[i + 1] = order[i];
                        order[i] = tmp;
                        return;
                    }
                    return;
                }
            }
        }
    }

    // --- getters ---

    public static int getTileX(int slotIndex) {
        // World units are 512 per tile, so worldX 1300 gives tile 2; the arithmetic shift rounds
        // negative values down.
        if (slotIndex != -1) return slots[slotIndex][0] >> 9;
        return -1;
    }

    public static int getTileY(int slotIndex) {
        if (slotIndex != -1) return slots[slotIndex][1] >> 9;
        return -1;
    }

    public static int getDepth(int slotIndex) {
        if (slotIndex != -1) return slots[slotIndex][7];
        return -1;
    }

    public static int getScreenX(int slotIndex) {
        if (slotIndex != -1) return screenXOf(slotIndex);
        return -1;
    }

    public static int getScreenY(int slotIndex) {
        if (slotIndex != -1) return screenYOf(slotIndex);
        return -1;
    }

    /**
     * Same horizontal term as screenXOf but without the screen origin, giving an offset rather
     * than a position.
     */
    public static int getSpanX(int slotIndex) {
        if (slotIndex != -1) {
            return (slots[slotIndex][1] - slots[slotIndex][0]) * (GameScreen.animIndex >> 1) >> 9;
        }
        return -1;
    }

    /**
     * Vertical projection without the screen origin: the ground term minus the height term.
     */
    public static int getSpanY(int slotIndex) {
        if (slotIndex != -1) {
            int screenY = (slots[slotIndex][1] + slots[slotIndex][0]) * (GameScreen.animIndex >> 2) >> 9;
            int heightOffset = slots[slotIndex][2] * (GameScreen.animCounter >> 1) >> 9;
            return screenY - heightOffset;
        }
        return -1;
    }

    public static int getWorldX(int slotIndex) {
        if (slotIndex != -1) return slots[slotIndex][0];
        return -1;
    }

    public static int getWorldY(int slotIndex) {
        if (slotIndex != -1) return slots[slotIndex][1];
        return -1;
    }

    public static int getWorldZ(int slotIndex) {
        if (slotIndex != -1) return slots[slotIndex][2];
        return -1;
    }

    public static void setWorldZ(int slotIndex, int worldZ) {
        if (slotIndex != -1) {
            slots[slotIndex][2] = worldZ;
        }
    }

    public static void setFrame(int slotIndex, int spriteType, int kind) {
        if (slotIndex != -1) {
            slots[slotIndex][3] = spriteType;
            slots[slotIndex][4] = kind;
        }
    }

    // --- internal ---

    private static int screenXOf(int slotIndex) {
        // Isometric x. With animIndex 32, each 512 world units of (worldY - worldX) moves 16
        // pixels, so worldX 1024 and worldY 0 land 32 pixels right of screenX2.
        return GameScreen.screenX2 - ((slots[slotIndex][1] - slots[slotIndex][0]) * (GameScreen.animIndex >> 1) >> 9);
    }

    private static int screenYOf(int slotIndex) {
        // Isometric y: (worldX + worldY) is scaled by animIndex / 4 per 512 units, and height is
        // subtracted at animCounter / 2 per 512 units, so higher objects sit higher on screen.
        return GameScreen.screenY2 + ((slots[slotIndex][1] + slots[slotIndex][0]) * (GameScreen.animIndex >> 2) >> 9) - (slots[slotIndex][2] * (GameScreen.animCounter >> 1) >> 9);
    }

    /**
     * Same projection as screenXOf for coordinates that are not stored in a slot.
     */
    public static int screenXFrom(int worldX, int worldY) {
        return GameScreen.screenX2 - ((worldY - worldX) * (GameScreen.animIndex >> 1) >> 9);
    }

    public static int screenYFrom(int worldX, int worldY, int worldZ) {
        return GameScreen.screenY2 + ((worldY + worldX) * (GameScreen.animIndex >> 2) >> 9) - (worldZ * (GameScreen.animCounter >> 1) >> 9);
    }

}
