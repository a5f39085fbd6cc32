package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;
import unnamed.SpritePlayer;

/**
 * Holds the in-play course state in static fields, so only one course is live at a time; drawing
 * and path tracing share these fields.
 */
public final class GameScreen extends CourseData
{

    public static SpritePlayer leftLayer;

    private static String[] baseStringsList = new String[1];

    static int worldIndex;
    static int levelIndex;
    public static int animState;

    private static int spriteFrame;

    private static int animFrame;

    private static int highlightPhase;

    private static short[][] codeTable = { { 80 }, { 79 }, { 78 }, { 77 } };

    private static int rowCount;

    private static int heading;

    static int playerIndex;

    static int frameCount;

    static int iconIndex;

    private static int currentScore;

    public static int cellSize2;

    private static int dirX;

    private static int dirY;

    private static int activeTeam;

    private static int bossPhase;

    private static byte[][][] levelCodes;

    private static int[] rowValues;

    private static int hitFlash;

    private static int flagTicks;

    private static final byte[] FRAME_TABLE_A;

    private static int framesPerSector;

    private static int headingSector;

    private static int cameraLimit;

    private static int pathLength;

    private static int[][] pathPoints;

    private static final int CIRCLE_SIZE;

    private static final int BOTTOM_AREA_OFFSET;

    private static final int CURSOR_Y;

    private static final int MARGIN_LEFT;

    private static final int TIME_POS_Y;

    private static final int CIRCLE_MARGIN;

    private static int barY;

    private static String resultText;

    private static int barWeight;

    private static final int PB_OFFSET_Y;

    private static final int PB_FRAME_H;

    private static final int PB_TOP;

    private static int[] pivotLayout1;

    private static int power;

    public static boolean dirty;

    private static boolean barVisible;

    private static int columnOffset;

    private static final int BUTTON_H;

    private static final int BUTTON_W;

    private static final int BUTTON_2_H;

    private static final int BUTTON_2_X;

    private static final int BUTTON_3_W;

    private static final int BUTTON_3_H;

    private static final int BUTTON_3_X;

    private static final int BUTTON_4_H;

    private static final int BUTTON_4_W;

    private static final int BUTTON_4_X;

    private static final int BUTTON_4_Y;

    /**
     * tileFlags is indexed [layer][row][column], using the same +1 border offset as the cell
     * indices.
     */
    private static int[][][] tileFlags;

    /**
     * sceneCells is indexed [layer][group 0..7][i]; entries 0 and 1 are the segment ends tested
     * against each path step.
     */
    private static Point[][][][] sceneCells;

    /**
     * byteFlagA and byteFlagB bound the column and row indices of the grid.
     */
    private static byte byteFlagA;

    private static byte byteFlagB;

    /**
     * byteFlagD bounds the layer index; a climb is tried only while sceneIndex is below byteFlagD
     * - 1.
     */
    public static byte byteFlagD;

    // Traces the aiming line from the player across the course, bouncing off
    // walls and following ramps between layers, and stores its corner points.
    private static void updatePlayerPath()
    {
        int dirFlags = 0;

        // sceneIndex is the current layer. It starts from the player's attribute 7 and moves up or
        // down as ramps are followed.
        int sceneIndex = Entities.attributes[playerIndex][7];

        // Converts degrees to a 512-entry table index: 90 becomes 128, a quarter turn. Each step
        // is 64 units, scaled by 64 and shifted down 16 bits.
        int angle = (heading << 9) / 360;
        int stepX = (64 * Assets.sinTable[(angle + 127) % 512]) >> 16;
        int stepY = (64 * Assets.sinTable[angle % 512]) >> 16;

        int cellX = Entities.cellX(playerIndex) + 1, cellY = Entities.cellY(playerIndex) + 1;
        int tmpCellX = cellX, tmpCellY = cellY;

        Point nextPoint = new Point(Entities.posX(playerIndex), Entities.posY(playerIndex),
                Entities.posZ(playerIndex));
        Point lastPoint = new Point(nextPoint.x, nextPoint.y);

        hitFlash = 0;
        // Slot 0 always holds the player position. pathPoints needs room for every corner the
        // length budget allows.
        pathLength = 1;
        pathPoints[0][0] = Entities.posX(playerIndex);
        pathPoints[0][1] = Entities.posY(playerIndex);
        pathPoints[0][2] = Entities.posZ(playerIndex);

        boolean onWall = false;
        boolean brk1 = false;
        while (!brk1)
        {
            boolean brk2 = false, wraps = false;
            while (tmpCellX == cellX && tmpCellY == cellY && dirFlags < cameraLimit && !brk2)
            {
                lastPoint.x = nextPoint.x;
                lastPoint.y = nextPoint.y;
                nextPoint.x += stepX;
                nextPoint.y += stepY;

                // Cells are 512 units wide with a +1 border offset, matching the +1 on the entity
                // cell above. Changing one without the other breaks the same-cell test of this
                // loop.
                tmpCellX = (nextPoint.x >> 9) + 1;
                tmpCellY = (nextPoint.y >> 9) + 1;

                // dirFlags is the distance travelled, 64 per step, so cameraLimit caps the total
                // path length in world units, bounces included.
                dirFlags += 64;

                // Groups 4..7 reflect across a diagonal by swapping the step components (5 and 7
                // plain, 4 and 6 with both negated). Groups 0..3 negate one axis. Each group is
                // tested only when the motion heads towards that face, and later groups see a step
                // already reflected by earlier ones.
                if ((stepX < 0 || stepY > 0) && sceneCells[sceneIndex][5] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][5].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][5][ii][0],
                                    sceneCells[sceneIndex][5][ii][1], 5))
                        {
                            int old = stepY;
                            stepY = stepX;
                            stepX = old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if ((stepX > 0 || stepY < 0) && sceneCells[sceneIndex][7] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][7].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][7][ii][0],
                                    sceneCells[sceneIndex][7][ii][1], 7))
                        {
                            int old = stepY;
                            stepY = stepX;
                            stepX = old;
                            brk2 = true;
                        }
                    }
                }

                if ((stepX < 0 || stepY < 0) && sceneCells[sceneIndex][4] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][4].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][4][ii][0],
                                    sceneCells[sceneIndex][4][ii][1], 4))
                        {
                            int old = stepX;
                            stepX = -stepY;
                            stepY = -old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if ((stepX > 0 || stepY > 0) && sceneCells[sceneIndex][6] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][6].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][6][ii][0],
                                    sceneCells[sceneIndex][6][ii][1], 6))
                        {
                            int old = stepY;
                            stepY = -stepX;
                            stepX = -old;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepY < 0 && sceneCells[sceneIndex][0] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][0].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][0][ii][0],
                                    sceneCells[sceneIndex][0][ii][1], 0))
                        {
                            stepY = -stepY;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepY > 0 && sceneCells[sceneIndex][1] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][1].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][1][ii][0],
                                    sceneCells[sceneIndex][1][ii][1], 1))
                        {
                            stepY = -stepY;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepX > 0 && sceneCells[sceneIndex][3] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][3].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][3][ii][0],
                                    sceneCells[sceneIndex][3][ii][1], 3))
                        {
                            stepX = -stepX;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (stepX < 0 && sceneCells[sceneIndex][2] != null)
                {
                    for (int ii = 0; ii < sceneCells[sceneIndex][2].length; ii++)
                    {
                        if (overlapsOnAxis(lastPoint, nextPoint,
                                    sceneCells[sceneIndex][2][ii][0],
                                    sceneCells[sceneIndex][2][ii][1], 2))
                        {
                            stepX = -stepX;
                            brk2 = true;
                            break;
                        }
                    }
                }

                if (brk2)
                {
                    // After a bounce the point steps back to before the wall, and the cell is
                    // reset so the outer pass sees no cell change. brk2 then records the bounce as
                    // a corner.
                    nextPoint.x = lastPoint.x;
                    nextPoint.y = lastPoint.y;
                    tmpCellX = cellX;
                    tmpCellY = cellY;
                }
            }

            // Once the length budget is spent, tracing ends and the last point is recorded as a
            // corner.
            if (dirFlags >= cameraLimit)
            {
                brk2 = true;
                brk1 = true;
            }

            if ((tmpCellX >= 0 || tmpCellY >= 0 || tmpCellX < byteFlagA || tmpCellY < byteFlagB))
            {
                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200000) != 0)
                {
                    brk2 = true;
                    brk1 = true;
                }
            }

            if (tmpCellX != cellX || tmpCellY != cellY)
            {
                if ((tileFlags[sceneIndex][cellY][cellX] & 0x200000) != 0)
                {
                    brk1 = true;
                    brk2 = true;
                }
                // Leaving the grid sets only brk1; a corner is added only if another check set
                // brk2.
                if (tmpCellX < 0 || tmpCellY < 0 || tmpCellX > byteFlagA - 1
                            || tmpCellY > byteFlagB - 1)
                {
                    brk1 = true;
                }

                if (onWall)
                {
                    int oldFlag = hitFlash;
                    // Each ramp flag is looked for in the entered cell and in the one neighbour
                    // holding the ramp's other half: 0x100 below, 0x200 above, 0x800 right, 0x400
                    // left.
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x100) != 0
                        || (tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                    {
                        hitFlash = 0x100;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200) != 0)
                    {
                        hitFlash = 0x200;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x800) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                    {
                        hitFlash = 0x800;
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0
                        || (tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x400) != 0)
                    {
                        hitFlash = 0x400;
                    }
                    else
                    if (!brk2 || brk2 && brk1)
                    {
                        // moving down the slope it was climbing: step back to the lower layer
                        if (hitFlash == 0x100 && stepY > 0
                            || hitFlash == 0x200 && stepY < 0
                            || hitFlash == 0x800 && stepX > 0
                            || hitFlash == 0x400 && stepX < 0)
                        {
                            sceneIndex--;
                        }

                        // onWall is cleared only when no ramp flag lies next to the new cell.
                        if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) == 0
                            && (tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) == 0
                            && (tileFlags[sceneIndex][cellY + 1][cellX] & 0x100) == 0
                            && (tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) == 0)
                        {
                            hitFlash = 0;
                            onWall = false;
                        }

                        // Layer height is sceneIndex * 512.
                        nextPoint.z = (sceneIndex << 9);
                        brk2 = true;

                        // A ramp flag in the same cell one layer up starts a climb: brk1 is
                        // cleared and tracing continues on the layer above.
                        if ((byteFlagD - 1) > sceneIndex
                            && ((tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x400) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x800) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x200) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x100) != 0))
                        {
                            onWall = true;
                            brk1 = false;
                            sceneIndex++;
                        }

                        if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200000) != 0)
                        {
                            brk1 = true;
                        }
                    }
                    // When one ramp direction gives way to another, the corner is recorded at
                    // plain layer height, and wraps skips the slope interpolation below.
                    if (oldFlag != hitFlash && oldFlag != 0 && hitFlash != 0)
                    {
                        nextPoint.z = (sceneIndex << 9);
                        brk2 = true;
                        wraps = true;
                    }
                }
                else
                {
                    // On upper layers, entering a cell beside a ramp that leads down switches to
                    // ramp mode without changing layer.
                    if (sceneIndex > 0)
                    {
                        if (tmpCellX != cellX)
                        {
                            // The bounds tests keep the +1 and -1 neighbour index inside the grid.
                            if (stepX > 0 && tmpCellX < byteFlagA - 1)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                            else
                            if (stepX < 0 && tmpCellX > 0)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                        }
                        if (tmpCellY != cellY)
                        {
                            if (stepY > 0 && tmpCellY < byteFlagB - 1)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                            else
                            if (stepY < 0 && tmpCellY > 0)
                            {
                                if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0)
                                {
                                    brk2 = true;
                                    onWall = true;
                                    brk1 = false;
                                }
                            }
                        }
                    }
                    if ((byteFlagD - 1) > sceneIndex)
                    {
                        if ((tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x400) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x800) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x200) != 0
                            || (tileFlags[sceneIndex + 1][tmpCellY][tmpCellX] & 0x100) != 0)
                        {
                            brk2 = true;
                            onWall = true;
                            brk1 = false;
                            sceneIndex++;
                        }
                    }
                }
            }

            if (brk2)
            {
                pathPoints[pathLength][0] = nextPoint.x;
                pathPoints[pathLength][1] = nextPoint.y;
                // Corners are snapped only while the trace goes on; the final corner keeps the
                // exact point where tracing stopped.
                if (!brk1)
                {
                    if (tmpCellX < cellX)
                    {
                        // Snaps the corner to the cell edge just crossed. With the +1 border
                        // offset, cell n spans x from (n-1)*512 to n*512. Moving left from x 1030
                        // to 1020 enters cell 2, and the corner is pinned at 2*512 = 1024.
                        pathPoints[pathLength][0] += (tmpCellX * 512)
                            - nextPoint.x;
                    }
                    else
                    if (tmpCellX > cellX)
                    {
                        // Moving right, the shared edge is the new cell's left side,
                        // (tmpCellX-1)*512. Going from 1020 to 1030 enters cell 3 and is pinned at
                        // 1024 too, so both directions put the corner on the same line.
                        pathPoints[pathLength][0] -= nextPoint.x
                            - (tmpCellX * 512) + 512;
                    }

                    if (tmpCellY < cellY)
                    {
                        pathPoints[pathLength][1] += (tmpCellY * 512)
                            - nextPoint.y;
                    }
                    else
                    if (tmpCellY > cellY)
                    {
                        pathPoints[pathLength][1] -= nextPoint.y
                            - (tmpCellY * 512) + 512;
                    }
                }
                // on a ramp the height follows the position inside the cell
                if (onWall && !wraps)
                {
                    // A ramp spans two cells and rises one 512-unit layer, half a layer per cell.
                    // The offsets run 1..512 from the far edge of the cell, so on layer 2 with
                    // y%512 == 0 the first 0x100 case gives 1024 - 512 + 256 = 768.
                    int xoffset = 512 - nextPoint.x % 512, yoffset = 512
                        - nextPoint.y % 512;
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x100) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 512) + (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY + 1][tmpCellX] & 0x100) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) + (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY - 1][tmpCellX] & 0x200) != 0)
                    {
                        nextPoint.z = (sceneIndex << 9) - (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x200) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) - (yoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x800) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 512) + (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX + 1] & 0x800) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256) + (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX - 1] & 0x400) != 0)
                    {
                        nextPoint.z = (sceneIndex << 9) - (xoffset >> 1);
                    }
                    else
                    if ((tileFlags[sceneIndex][tmpCellY][tmpCellX] & 0x400) != 0)
                    {
                        nextPoint.z = ((sceneIndex << 9) - 256)
                            - (xoffset >> 1);
                    }
                }
                // z changes only on ramp or layer events, so corners on flat ground repeat the
                // previous height.
                pathPoints[pathLength][2] = nextPoint.z;
                pathLength++;
            }

            cellX = tmpCellX;
            cellY = tmpCellY;

        }

        angle = (heading << 9) / 360;

        dirX = ((2048 * Assets.sinTable[angle % 512]) >> 16);
        dirY = ((2048 * Assets.sinTable[(angle + 128) % 512]) >> 16);
        // Places entity frameCount one fifth of a 2048-unit vector, about 409 units, from the
        // player. Unlike the step above, X uses the plain table value and Y the quarter-turn
        // shift, and Y is subtracted.
        Entities.setPosition(frameCount, Entities.posX(playerIndex) + (dirX / 5),
                Entities.posY(playerIndex) - (dirY / 5), Entities.posZ(playerIndex));

        headingSector = sectorIndex(heading);

        // Each heading sector owns a block of framesPerSector frames, and FRAME_TABLE_A gives the
        // offset inside that block.
        spriteFrame = (FRAME_TABLE_A[animFrame] + (headingSector * framesPerSector));

        leftLayer.selectFrame(spriteFrame);
    }

    private static void drawResultPanel(GraphicsCanvas g)
    {
        if (barY > 0)
        {
            // Eases the bars in by a quarter of the remaining offset plus one. The +1 lets it
            // reach 0 exactly and never go below: 40, 29, 21, 15, 11, 8, 5, 3, 2, 1, 0.
            barY -= (barY >> 2) + 1;
            dirty = true;
        }

        dirty = true;

        barVisible = true;

        if (dirty)
        {
            g.setColor(0xCC224422);
            // The top bar slides down from above the 176x208 screen, and the bottom bar (y
            // 182..208) slides up from below.
            g.fillRect(0, -barY, 176, 26);
            if (barVisible)
            {
                g.fillRect(0, 182 + barY, 176, 26);
            }
            // The fill colour carries alpha 0xCC; alpha goes back to 255 before the text is drawn.
            g.setAlpha(255);

            TextRenderer.drawText(g, 0, resultText, 11, 7 - barY, 6, -1);
            TextRenderer.drawText(g, 0, OptionList.strings[168] + ": "
                            + currentScore
                            + " / " + OptionList.strings[65] + ": "
                            + parScores[worldIndex][levelIndex], 11,
                            15 - barY, 6, -1);

            if (activeTeam >= 0)
            {
                // A negative activeTeam draws a grey circle with "?" instead of a team icon.
                Assets.drawFrame(Assets.icons[activeTeam], BOTTOM_AREA_OFFSET, CURSOR_Y - barY,
                        0);
            }
            else
            {
                g.setColor(0xFFCCFFFF);
                g.fillRoundRect(BOTTOM_AREA_OFFSET, CURSOR_Y - barY, CIRCLE_SIZE, CIRCLE_SIZE,
                        CIRCLE_SIZE, CIRCLE_SIZE);

                g.setColor(0xFF727272);
                g.fillRoundRect(MARGIN_LEFT, TIME_POS_Y - barY, CIRCLE_MARGIN, CIRCLE_MARGIN,
                        CIRCLE_MARGIN, CIRCLE_MARGIN);

                TextRenderer.drawText(g, 2, "?", MARGIN_LEFT
                        + (CIRCLE_MARGIN >> 1), TIME_POS_Y
                        + (CIRCLE_MARGIN >> 1) - barY, 3, -1);
            }

            int y = 168 + barY;

            if (GameCanvas.currentState != 105)
            {

                g.setColor(0xCC224422);

                int textSize = TextRenderer.stringWidth(0,
                        Clock.timeText);

                // The clock box is centred on x 88, half the screen width, sized to the text, with
                // an 11-pixel triangle cap on each side.
                g.fillRect(88 - (textSize >> 1), y, textSize, 13);
                g.fillTriangle(88 - (textSize >> 1) - 11,
                        y + 6, 88 - (textSize >> 1), y,
                        88 - (textSize >> 1), y + 13);
                g.fillTriangle(88 + (textSize >> 1), y, 88 + (textSize >> 1)
                        + 11, y + 6, 88
                        + (textSize >> 1), y + 13);
                g.setAlpha(255);

                TextRenderer.drawText(g, 0, Clock.timeText, 88, y
                        + 6, 3, -1);

            }
            dirty = false;
        }

        // Maps power to 16 bar segments, four power units each: power 40 lights 10. pivotLayout1
        // supplies one colour per lit segment and needs 16 entries.
        barWeight = (16 * power) / 64;

        if (barVisible)
        {
            g.setColor(0xFFFFFFFF);
            g.fillRoundRect(54, PB_TOP + barY, 68,
                    PB_FRAME_H, 6, 6);

            int y = PB_TOP + PB_OFFSET_Y + barY;
            for (int col = 0; col < 16; col++)
            {

                g.setColor(col < barWeight ? pivotLayout1[col] : 0xFF000000);

                // Sixteen 4-pixel segments from x 56 fill 64 pixels, leaving 2 pixels of the
                // 68-pixel frame at 54 on each side.
                g.fillRoundRect(56 + col * 4, y,
                        4, 13, 6, 6);
            }
            // Once the bars have settled (barY 0) in these states, the power bar stays visible
            // only in state 103 with more than one segment lit.
            if ((GameCanvas.currentState == 103
                    || GameCanvas.currentState == 104
                    || GameCanvas.currentState == 109
                    || GameCanvas.currentState == 105)
                    && barY == 0)
            {
                barVisible = GameCanvas.currentState == 103
                        && barWeight > 1;
            }
        }

        if (flagTicks > 0)
        {
            flagTicks -= 1;
            // Blinks 15 ticks on, 15 off.
            if (GameCanvas.frameTick % 30 < 15)
            {
                TextRenderer.drawText(g,
                        2, GameCanvas.strings[171],
                        88, 78, 3, -1);
            }
        }
    }

    private static void drawScoreTable(GraphicsCanvas g)
    {
        TextRenderer.drawText(g, 0, GameCanvas.strings[28
                + worldIndex], 88, 10, 3, -1);

        // Anchors the table so it ends near y 169 whatever the row count; 4 rows give startY 89.
        int startY = 182 - rowCount * 20 - 13;

        g.setBlendedColor(0xFF99BB33, 0xFFDDEE88,
                (highlightPhase << 8) / 30);
        // Only the first row with value 0 is highlighted. highlightPhase 0..30 maps to a blend
        // weight of 0..256.
        for (int seat = 0; seat < rowValues.length; seat++)
        {
            if (rowValues[seat] == 0)
            {

                g.fillRect(11, startY + 6 + seat * 20, 154,
                        20);
                break;
            }
        }

        g.setColor(0xFFFF0000);
        for (int col = columnOffset; col < 5 + columnOffset; col++)
        {
            // Each divider is 182 - startY tall, so it always reaches y 182.
            g.fillRect(36 + (col - columnOffset) * 25, startY,
                    1, 156 - (startY - 26));
            if (col < 5 + columnOffset - 1)
            {
                TextRenderer.drawText(g, 0, "" + (col + 1),
                        36 + (col - columnOffset) * 25 + 12, startY - 6,
                        3, -1);
            }
            else
            if (col == 5 + columnOffset - 1)
            {
                TextRenderer.drawText(g, 0, "T", 36
                        + (col - columnOffset) * 25 + 12, startY
                        - 6, 3, -1);
            }
        }


        // Sprite 85 is a strip of six equal frames, and deepVal is the width of one frame.
        int deepVal = Assets.sprites[85].getWidth() / 6;

        // rowCount + 1 separators frame rowCount rows; rowValues needs at least rowCount entries.
        for (int seat = 0; seat < rowCount + 1; seat++)
        {
            int rowY = startY + 6 + seat * 20 + 1;

            g.fillRect(11, rowY, 154, 1);

            if (seat < rowCount)
            {
                int dummy;

                // Picks the frame. The bossPhase row shows Clock.selectedSlot. A row equal to the
                // selected slot shows frame 0, or frame 2 when that slot is 0. Any other row shows
                // its own value, so values must stay within 0..5.
                if (rowValues[seat] == bossPhase)
                {
                    dummy = 11 - deepVal * Clock.selectedSlot;
                }
                else
                {
                    if (Clock.selectedSlot == rowValues[seat])
                    {
                        dummy = 11 - (Clock.selectedSlot == 0 ? deepVal << 1 : 0);
                    }
                    else
                    {
                        dummy = 11 - deepVal * rowValues[seat];
                    }
                }


                // The clip shows one frame. Drawing at 23 - deepVal/2 - frame*deepVal lines frame
                // k up with it. For a 60-wide strip, deepVal is 10 and frame 3 draws at -12, so
                // the clip 18..28 shows image pixels 30..40.
                g.setClip(23 - (deepVal >> 1), rowY, deepVal, 20);
                g.drawImage(
                        Assets.sprites[85],
                        dummy + 12 - (deepVal >> 1), rowY + 10, 2);

                // Restores the full-screen clip before the text in this row is drawn.
                g.setClip(0, 0, 176, 208);


                // Apart from the total, columnOffset..columnOffset+3 index the world's table
                // directly and need entries there. A column shows its value only when seat 0's
                // entry is nonzero, otherwise "-".
                for (int col = columnOffset; col < 5 + columnOffset; col++)
                {
                    if (col >= 5 + columnOffset - 1)
                    {
                        // The last column always reads the final entry of the world's table as the
                        // total, whatever columnOffset is. Tables are indexed worldIndex - 1, so
                        // worldIndex starts at 1 here. & 0xff reads the byte as 0..255.
                        int basket = levelCodes[worldIndex - 1][levelCodes[worldIndex - 1].length - 1][seat] & 0xff;
                        String varInt = "" + basket;
                        TextRenderer.drawText(g, 0, varInt, 36
                                + (col - columnOffset) * 25
                                + (12
                                + (basket > 9 ? TextRenderer.stringWidth(0,
                                        varInt) >> 2 : TextRenderer.stringWidth(0,
                                        varInt) >> 1)), rowY + 10,
                                3, -1);
                    }
                    else
                    if (levelCodes[worldIndex - 1][col][0] != 0)
                    {
                        int basket = levelCodes[worldIndex - 1][col][seat] & 0xff;
                        String varInt = "" + basket;
                        TextRenderer.drawText(g, 0, varInt, 36
                                + (col - columnOffset) * 25
                                + (12
                                + (basket > 9 ? TextRenderer.stringWidth(0,
                                        varInt) >> 2 : TextRenderer.stringWidth(0,
                                        varInt) >> 1)), rowY + 10,
                                3, -1);
                    }
                    else
                    {
                        String varInt = "-";
                        TextRenderer.drawText(g, 0, varInt, 36
                                + (col - columnOffset) * 25
                                + (12
                                + (TextRenderer.stringWidth(0, varInt) >> 1)),
                                rowY + 10,
                                3, -1);
                    }
                }
            }

            g.setClip(0, 0, 176, 208);
        }


        g.setColorRGB(255, 0, 0);

        // blinking scroll arrows
        if (GameCanvas.frameTick % 20 > 10)
        {
            // The left arrow shows while columnOffset is above 0 and the right one while it is
            // below 4, so the offset is kept within 0..4.
            if (columnOffset > 0)
            {
                g.fillTriangle(35, startY - 6 - 7, 29, startY
                        - 6, 35, startY - 6 + 7);
            }

            if (columnOffset < 4)
            {
                g.fillTriangle(156, startY - 6 - 7, 162, startY
                        - 6, 156, startY - 6 + 7);
            }
        }
    }

    private static void drawMenuButtons()
    {
        // Buttons are drawn only with pointer input. When tapInRect hits, the pressed image is
        // drawn over the same spot.
        if (GameCanvas.pointerEnabled)
        {

            Assets.drawFrame(Assets.buttonImages[0][0],
                    5,
                    133 + (BUTTON_H >> 1),
                    0);

            // The hit area starts at the screen edge and reaches half a button width beyond the
            // image.
            if (GameCanvas.tapInRect(
                    0,
                    133 + (BUTTON_H >> 1),
                    5 + (BUTTON_W >> 1) + BUTTON_W,
                    133 + (BUTTON_H << 1), false, true))
            {

                Assets.drawFrame(Assets.buttonImages[1][0],
                        5,
                        133 + (BUTTON_H >> 1),
                        0);
            }

            if (GameCanvas.tapInRect(
                    BUTTON_2_X,
                    133 + (BUTTON_2_H >> 1),
                    BUTTON_2_X + (BUTTON_W >> 1) + BUTTON_W,
                    133 + (BUTTON_2_H << 1), false, true))
            {

                Assets.drawFrame(Assets.buttonImages[1][1],
                        BUTTON_2_X,
                        133 + (BUTTON_2_H >> 1),
                        0);
            }

            if (GameCanvas.tapInRect(
                    BUTTON_3_X - (BUTTON_3_W >> 1),
                    120,
                    BUTTON_3_X + (BUTTON_3_W << 1),
                    133 + (BUTTON_H >> 1),
                    false, true))
            {

                Assets.drawFrame(Assets.buttonImages[1][2],
                        BUTTON_3_X, 133 + (BUTTON_3_H >> 1),
                        0);
            }

            Assets.drawFrame(Assets.buttonImages[0][1],
                    BUTTON_4_X, BUTTON_4_Y, 0);

            if (GameCanvas.tapInRect(
                    BUTTON_4_X,
                    BUTTON_4_Y,
                    BUTTON_4_X + BUTTON_4_W,
                    BUTTON_4_Y + BUTTON_4_H, false, true))
            {

                Assets.drawFrame(Assets.buttonImages[1][3],
                        BUTTON_4_X, BUTTON_4_Y,
                        0);
            }
        }
    }
}
