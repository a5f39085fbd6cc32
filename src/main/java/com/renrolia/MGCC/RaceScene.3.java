/*
 * Traces a path for the race scene and draws its overlay screens, all through shared static
 * fields. traceTrack walks a point from the current actor along its heading in 64-unit steps over
 * 512-unit tiles. On the way it bounces off the wall segments stored per level in entityGrid,
 * moves between levels through ramp bits in tileFlags, and writes each corner into hitboxes, with
 * chunkCount as the length. It then places the map sprite and picks the body sprite frame. drawHud
 * slides bars in via sliderValue and draws the score, an icon, a prompt bubble and a 16-segment
 * meter; drawScoreTable renders a scrollable grid from cellLevels; drawPads draws touch pads.
 * traceTrack expects actorIndex, heading, chunkIndex, tileFlags, entityGrid and the map size to be
 * set before it runs.
 */
package com.renrolia.MGCC;

import unnamed.Canvas;
import unnamed.SpriteLayer;

public final class RaceScene extends GameBase
{
    /**
     * Sprite whose frame traceTrack sets from directionCodes once the path is traced.
     */
    public static SpriteLayer bodySprite;
    /**
     * worldIndex picks the title Game.messages[28 + worldIndex] and the data block
     * cellLevels[worldIndex - 1], so it must be at least 1 when the score table is drawn.
     */
    static int worldIndex;
    static int levelIndex;
    /**
     * Set by traceTrack to directionCodes[frameIndex] + animFrames * animSpeed.
     */
    private static int frameOffset;
    private static int frameIndex;
    /**
     * drawScoreTable scales this by 256 / 15 into the highlight gradient blend, so a value of 15
     * gives 256.
     */
    private static int blinkCounter;
    private static byte[] buffer;
    /**
     * Number of score rows drawn by drawScoreTable; each row also lifts the table up by 39 pixels.
     */
    private static int menuX;
    /**
     * Heading in degrees; traceTrack maps it onto the 512-entry sine table as heading * 512 / 360.
     */
    private static int heading;
    /**
     * Row of TrackData.actors the trace starts from; column 7 of that row is the starting level.
     */
    static int actorIndex;
    private static int mapSpriteId;
    static int frameTick;
    private static int score;
    public static int hintIndex;
    /**
     * Offset vector of length 2048 along the heading, computed after each trace; a fifth of it
     * positions the map sprite.
     */
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Index into Sprites.icons for the HUD icon; a negative value draws a "?" placeholder instead.
     */
    private static int lastState;
    static int lastState2;
    /**
     * A score row whose cacheIds entry equals this value shows the player's own avatar cell.
     */
    private static int filledSlots;
    /**
     * Indexed [worldIndex - 1][column][row] and read as unsigned bytes; the last column holds
     * totals, and a 0 at [column][0] marks a column with no data, shown as dashes.
     */
    private static byte[][][] cellLevels;
    /**
     * Per-row ids that select an avatar cell; the first row holding 0 gets the highlight bar.
     */
    private static int[] cacheIds;
    /**
     * Ramp bit (0x100, 0x200, 0x400 or 0x800) the trace is currently on, or 0 on flat ground.
     */
    private static int slopeDir;
    /**
     * Frames left to blink Game.messages[171] in drawHud.
     */
    private static int timer;
    private static final byte[] directionCodes;
    private static int animSpeed;
    private static int animFrames;
    /**
     * Maximum trace length in world units; each step adds 64, so 1280 allows 20 steps.
     */
    private static int chunkIndex;
    /**
     * Number of filled rows in hitboxes; row 0 is the actor's own position.
     */
    private static int chunkCount;
    /**
     * Corner points of the traced path, each row {x, y, z}.
     */
    private static int[][] hitboxes;
    private static final int barWidth;
    private static final int arenaWidth;
    private static final int arenaHeight;
    private static final int leftBound;
    private static final int rightBound;
    private static final int stepSize;
    /**
     * Pixel offset that pushes the HUD bars off-screen while it is above 0.
     */
    private static int sliderValue;
    private static String nameBuffer;
    /**
     * Number of lit meter segments, 16 * fadeLevel / 64, so fadeLevel 32 lights 8 of 16.
     */
    private static int statusLineIndex;
    private static final int baseLevel;
    private static final int paddingX;
    private static final int paddingY;
    /**
     * Colour of each lit meter segment, indexed 0 to 15.
     */
    private static int[] waveColors;
    private static int fadeLevel;
    public static boolean needsRedraw;
    private static boolean levelLoaded;
    /**
     * First round column shown by drawScoreTable; its scroll arrows appear only while it is above
     * 0 or below 4.
     */
    private static int elapsed;
    private static final int leftPadY;

    private static final int leftPadH;

    private static final int rightPadH;

    private static final int rightPadX;

    private static final int centerPadW;

    private static final int spriteCHeight;

    private static final int centerPadX;

    private static final int bottomPadH;

    private static final int bottomPadW;

    private static final int bottomPadX;

    private static final int bottomPadY;

    /**
     * Indexed [level][row][column] with the 1-based tile coordinates the trace uses; 0x200000 ends
     * a trace and 0x100, 0x200, 0x400 and 0x800 mark ramps.
     */
    private static int[][][] tileFlags;

    /**
     * Wall segments per [level][kind], each entry holding two endpoints; kinds 0 to 3 flip one
     * axis of the direction and kinds 4 to 7 reflect it diagonally.
     */
    private static Point3[][][][] entityGrid;

    private static byte mapWidth;

    private static byte mapHeight;

    /**
     * In traceTrack this bounds climbing: the trace moves up a level only while level + 1 is below
     * this value.
     */
    public static byte lastInput;

    // Traces the path from the current actor along its heading, bouncing off walls and
    // following ramps between levels, and stores each corner point in hitboxes.
    private static void traceTrack()
    {
        int distance = 0;
        int level = TrackData.actors[actorIndex][7];

        // Direction vector from the heading
        int angleIdx = (heading << 9) / 360;
        // Heading 90 gives index 46080 / 360 = 128. dx reads the table 127 entries ahead of dy,
        // close to a quarter of the 512-step circle, and the shift divides by 65536 to scale the
        // step to about 64 units.
        int dx = (64 * Sprites.sine[(angleIdx + 127) % 512]) >> 16;
        int dy = (64 * Sprites.sine[angleIdx % 512]) >> 16;

        // Current and starting tile (1-based)
        int prevTX = TrackData.tileX(actorIndex) + 1;
        int prevTY = TrackData.tileY(actorIndex) + 1;
        // The current tile starts equal to the previous one, so the inner loop runs until the
        // point leaves the starting tile.
        int currTX = prevTX;
        int currTY = prevTY;

        int worldX = TrackData.worldX(actorIndex);
        int worldY = TrackData.worldY(actorIndex);
        int worldZ = TrackData.worldZ(actorIndex);

        // p1 is the moving point; p2 keeps the position before the last step, so the wall test
        // sees the segment just walked and a collision can roll back to it.
        Point3 p1 = new Point3(worldX, worldY, worldZ);
        Point3 p2 = new Point3(p1.x, p1.y);

        // Row 0 of hitboxes holds the start, so the count starts at 1.
        slopeDir = 0;
        chunkCount = 1;
        hitboxes[0][0] = TrackData.worldX(actorIndex);
        hitboxes[0][1] = TrackData.worldY(actorIndex);
        hitboxes[0][2] = TrackData.worldZ(actorIndex);

        boolean isOnSlope = false;
        boolean done = false;

        // Each outer pass advances to the next tile crossing or wall hit, then decides whether to
        // record a corner.
        while (!done)
        {
            boolean collided = false;
            boolean slopeChanged = false;

            // --- Step forward through tile ---
            while ((currTX == prevTX) && (currTY == prevTY) && (distance < chunkIndex) && !collided)
            {
                // Stepping stops as soon as the tile changes, the length limit is reached or a
                // wall is hit, so every tile crossing gets its own outer pass.
                p2.x = p1.x;
                p2.y = p1.y;

                p1.x += dx;
                p1.y += dy;

                // Tiles are 512 units wide, so x = 1100 gives (1100 >> 9) + 1 = 3.
                currTX = (p1.x >> 9) + 1;
                currTY = (p1.y >> 9) + 1;

                distance += 64;

                // --- Bounce off the walls of this level ---
                if ((dx < 0 || dy > 0) && entityGrid[level][5] != null)
                    for (int i = 0; i < entityGrid[level][5].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][5][i][0], entityGrid[level][5][i][1], 5))
                        {
                            // Kinds 5 and 7 swap dx and dy, mirroring the direction across the x =
                            // y diagonal; each later check sees the direction left by earlier
                            // ones, so one step can bounce more than once.
                            int temp = dy; dy = dx; dx = temp;
                            collided = true;
                            break;
                        }

                if ((dx > 0 || dy < 0) && entityGrid[level][7] != null)
                    for (int i = 0; i < entityGrid[level][7].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][7][i][0], entityGrid[level][7][i][1], 7))
                        {
                            int temp = dy; dy = dx; dx = temp;
                            collided = true;
                            break;
                        }

                if ((dx < 0 || dy < 0) && entityGrid[level][4] != null)
                    for (int i = 0; i < entityGrid[level][4].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][4][i][0], entityGrid[level][4][i][1], 4))
                        {
                            // Kinds 4 and 6 swap with negation, mirroring across the x = -y
                            // diagonal.
                            int temp = dx; dx = -dy; dy = -temp;
                            collided = true;
                            break;
                        }

                if ((dx > 0 || dy > 0) && entityGrid[level][6] != null)
                    for (int i = 0; i < entityGrid[level][6].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][6][i][0], entityGrid[level][6][i][1], 6))
                        {
                            // For dx = 64 and dy = 0 this yields dx = 0 and dy = -64.
                            int temp = dy; dy = -dx; dx = -temp;
                            collided = true;
                            break;
                        }

                if (dy < 0 && entityGrid[level][0] != null)
                    for (int i = 0; i < entityGrid[level][0].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][0][i][0], entityGrid[level][0][i][1], 0))
                        {
                            // Kinds 0 and 1 negate dy and are only tested while moving toward them
                            // along y; kinds 2 and 3 do the same for dx.
                            dy = -dy;
                            collided = true;
                            break;
                        }

                if (dy > 0 && entityGrid[level][1] != null)
                    for (int i = 0; i < entityGrid[level][1].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][1][i][0], entityGrid[level][1][i][1], 1))
                        {
                            dy = -dy;
                            collided = true;
                            break;
                        }

                if (dx > 0 && entityGrid[level][3] != null)
                    for (int i = 0; i < entityGrid[level][3].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][3][i][0], entityGrid[level][3][i][1], 3))
                        {
                            dx = -dx;
                            collided = true;
                            break;
                        }

                if (dx < 0 && entityGrid[level][2] != null)
                    for (int i = 0; i < entityGrid[level][2].length; i++)
                        if (overlaps(p2, p1, entityGrid[level][2][i][0], entityGrid[level][2][i][1], 2))
                        {
                            dx = -dx;
                            collided = true;
                            break;
                        }

                if (collided)
                {
                    // Undoes the colliding step and restores the tile, so the corner is recorded
                    // at the last point before the wall and tracing resumes in the same tile with
                    // the new direction.
                    p1.x = p2.x;
                    p1.y = p2.y;
                    currTX = prevTX;
                    currTY = prevTY;
                }
            }

            // --- Tile termination (end condition) ---
            if (distance >= chunkIndex) { collided = true; done = true; }

            // A tile carrying 0x200000 ends the trace; the bounds are checked first because the
            // point may have left the map.
            if ((currTX >= 0 && currTY >= 0 && currTX < mapWidth && currTY < mapHeight) &&
                    (tileFlags[level][currTY][currTX] & 0x200000) != 0)
            {
                collided = true;
                done = true;
            }

            // --- Changed tile detection ---
            if (currTX != prevTX || currTY != prevTY)
            {
                // Leaving a 0x200000 tile also ends the trace.
                if ((tileFlags[level][prevTY][prevTX] & 0x200000) != 0)
                { done = true; collided = true; }

                if (currTX < 0 || currTY < 0 || currTX > mapWidth - 1 || currTY > mapHeight - 1)
                    done = true;

                // --- Slope and elevation logic ---
                if (isOnSlope)
                {
                    // Keeps the old ramp so that a direct switch from one ramp direction to
                    // another can be detected below.
                    int prevSlope = slopeDir;

                    // Each ramp bit is looked up on the current tile and one neighbour, so a ramp
                    // spans two tiles: 0x100 with the tile below, 0x200 with the tile above, 0x800
                    // with the right and 0x400 with the left.
                    if ((tileFlags[level][currTY][currTX] & 0x100) != 0 || (tileFlags[level][currTY + 1][currTX] & 0x100) != 0)
                        slopeDir = 0x100;
                    else if ((tileFlags[level][currTY - 1][currTX] & 0x200) != 0 || (tileFlags[level][currTY][currTX] & 0x200) != 0)
                        slopeDir = 0x200;
                    else if ((tileFlags[level][currTY][currTX] & 0x800) != 0 || (tileFlags[level][currTY][currTX + 1] & 0x800) != 0)
                        slopeDir = 0x800;
                    else if ((tileFlags[level][currTY][currTX - 1] & 0x400) != 0 || (tileFlags[level][currTY][currTX] & 0x400) != 0)
                        slopeDir = 0x400;
                    else if (!collided || done)
                    {
                        // No ramp here: moving along the ramp's own direction drops one level,
                        // e.g. slopeDir 0x100 while dy > 0.
                        if ((slopeDir == 0x100 && dy > 0) || (slopeDir == 0x200 && dy < 0) ||
                                (slopeDir == 0x800 && dx > 0) || (slopeDir == 0x400 && dx < 0))
                            level--;

                        // With no ramp bit on any neighbour the trace leaves slope mode; z snaps
                        // to the flat height of the level, 512 units per level.
                        if ((tileFlags[level][currTY][currTX + 1] & 0x800) == 0 &&
                                (tileFlags[level][currTY][currTX - 1] & 0x400) == 0 &&
                                (tileFlags[level][currTY + 1][currTX] & 0x100) == 0 &&
                                (tileFlags[level][currTY - 1][currTX] & 0x200) == 0)
                        { slopeDir = 0; isOnSlope = false; }

                        p1.z = (level << 9);
                        collided = true;

                        // A ramp bit on the same tile one level up starts a climb.
                        if (lastInput - 1 > level)
                        {
                            int flags = tileFlags[level + 1][currTY][currTX];
                            if ((flags & 0x400) != 0 || (flags & 0x800) != 0 ||
                                    (flags & 0x200) != 0 || (flags & 0x100) != 0)
                            {
                                isOnSlope = true;
                                done = false;
                                level++;
                            }
                        }

                        if ((tileFlags[level][currTY][currTX] & 0x200000) != 0)
                            done = true;
                    }

                    // A direct switch between two different ramps records a corner at flat level
                    // height and skips the slope alignment below.
                    if (prevSlope != slopeDir && prevSlope != 0 && slopeDir != 0)
                    { p1.z = (level << 9); collided = true; slopeChanged = true; }
                }
                else
                {
                    // On flat ground above level 0, entering a column or row next to a ramp facing
                    // the move starts slope mode, e.g. moving right with 0x800 on the tile to the
                    // right.
                    if (level > 0)
                    {
                        if (currTX != prevTX)
                        {
                            if (dx > 0 && currTX < mapWidth - 1)
                            {
                                if ((tileFlags[level][currTY][currTX + 1] & 0x800) != 0)
                                { collided = true; isOnSlope = true; done = false; }
                            }
                            else if (dx < 0 && currTX > 0)
                            {
                                if ((tileFlags[level][currTY][currTX - 1] & 0x400) != 0)
                                { collided = true; isOnSlope = true; done = false; }
                            }
                        }

                        if (currTY != prevTY)
                        {
                            if (dy > 0 && currTY < mapHeight - 1)
                            {
                                if ((tileFlags[level][currTY + 1][currTX] & 0x100) != 0)
                                { collided = true; isOnSlope = true; done = false; }
                            }
                            else if (dy < 0 && currTY > 0)
                            {
                                if ((tileFlags[level][currTY - 1][currTX] & 0x200) != 0)
                                { collided = true; isOnSlope = true; done = false; }
                            }
                        }
                    }

                    // --- Elevation switching ---
                    if (lastInput - 1 > level)
                    {
                        // Same climb rule as on a slope, but here it also applies at level 0.
                        int flags = tileFlags[level + 1][currTY][currTX];
                        if ((flags & 0x400) != 0 || (flags & 0x800) != 0 ||
                                (flags & 0x200) != 0 || (flags & 0x100) != 0)
                        {
                            collided = true;
                            isOnSlope = true;
                            done = false;
                            level++;
                        }
                    }
                }
            }

            // --- Commit hit data ---
            if (collided)
            {
                // Each recorded corner takes the next row of hitboxes.
                hitboxes[chunkCount][0] = p1.x;
                hitboxes[chunkCount][1] = p1.y;

                if (!done)
                {
                    // After a tile change the corner moves onto the boundary crossed: moving right
                    // into tile 3 gives x = (3 - 1) * 512 = 1024, moving left into tile 3 gives x
                    // = 3 * 512 = 1536.
                    if (currTX < prevTX) hitboxes[chunkCount][0] += (currTX * 512) - p1.x;
                    else if (currTX > prevTX) hitboxes[chunkCount][0] -= p1.x - currTX * 512 + 512;

                    if (currTY < prevTY) hitboxes[chunkCount][1] += (currTY * 512) - p1.y;
                    else if (currTY > prevTY) hitboxes[chunkCount][1] -= p1.y - currTY * 512 + 512;
                }

                // --- Slope alignment ---
                if (isOnSlope && !slopeChanged)
                {
                    // On a ramp, z follows the position inside the tile at half rate, 256 per
                    // tile, so a ramp covers two tiles and one level; for 0x100 on the tile below
                    // with y % 512 = 256, offsetY is 256 and z = level * 512 + 128 - 256.
                    int offsetX = 512 - (p1.x % 512);
                    int offsetY = 512 - (p1.y % 512);

                    if ((tileFlags[level][currTY][currTX] & 0x100) != 0)
                        p1.z = (level << 9) + (offsetY >> 1) - 512;
                    else if ((tileFlags[level][currTY + 1][currTX] & 0x100) != 0)
                        p1.z = (level << 9) + (offsetY >> 1) - 256;
                    else if ((tileFlags[level][currTY - 1][currTX] & 0x200) != 0)
                        p1.z = (level << 9) - (offsetY >> 1);
                    else if ((tileFlags[level][currTY][currTX] & 0x200) != 0)
                        p1.z = (level << 9) - 256 - (offsetY >> 1);
                    else if ((tileFlags[level][currTY][currTX] & 0x800) != 0)
                        p1.z = (level << 9) + (offsetX >> 1) - 512;
                    else if ((tileFlags[level][currTY][currTX + 1] & 0x800) != 0)
                        p1.z = (level << 9) + (offsetX >> 1) - 256;
                    else if ((tileFlags[level][currTY][currTX - 1] & 0x400) != 0)
                        p1.z = (level << 9) - (offsetX >> 1);
                    else if ((tileFlags[level][currTY][currTX] & 0x400) != 0)
                        p1.z = (level << 9) - 256 - (offsetX >> 1);
                }

                // z comes from p1, while x and y may have been moved onto the tile boundary.
                hitboxes[chunkCount][2] = p1.z;
                chunkCount++;
            }

            // The tile just reached becomes the reference for the next pass.
            prevTX = currTX;
            prevTY = currTY;
        }

        // Compute visual offsets
        int angle = (heading << 9) / 360;
        // Heading 90 gives angle 128; the second read is 128 entries, a quarter turn, later. The
        // map sprite sits a fifth of this vector from the actor, with the y part subtracted.
        panelWidth = (2048 * Sprites.sine[angle % 512]) >> 16;
        panelHeight = (2048 * Sprites.sine[(angle + 128) % 512]) >> 16;

        TrackData.setPosition(
                mapSpriteId,
                TrackData.worldX(actorIndex) + (panelWidth / 5),
                TrackData.worldY(actorIndex) - (panelHeight / 5),
                TrackData.worldZ(actorIndex)
        );

        // Set sprite frame
        animFrames = columnForX(heading);
        // The frame is the base code for frameIndex plus animFrames steps of animSpeed frames
        // each.
        frameOffset = directionCodes[frameIndex] + animFrames * animSpeed;
        bodySprite.setFrame(frameOffset);
    }

    private static void drawHud(Canvas g)
    {
        // Shrinks the slide offset by a quarter plus one per call, so 40 goes 29, 21, 15, 11, 8,
        // 5, 3, 2, 1, 0 and never below zero.
        if (sliderValue > 0)
        {
            sliderValue -= (sliderValue >> 2) + 1;
            needsRedraw = true;
        }
        // Both flags are set true on every call, so the panel block runs each frame and the meter
        // box is drawn even if levelLoaded was cleared on the previous call.
        needsRedraw = true;
        levelLoaded = true;
        if (needsRedraw)
        {
            g.setColor(-870169566);
            // The top bar starts at -sliderValue and the bottom bar at 350 + sliderValue, so both
            // slide in from the screen edges as sliderValue reaches 0.
            g.fillRect(0, -sliderValue, 240, 50);
            if (levelLoaded)
                g.fillRect(0, 350 + sliderValue, 240, 50);
            g.setAlpha(255);

            TextDraw.drawString(g, 0, nameBuffer, 10, 13 - sliderValue,
                    6, 0xFFFFFFFF);


            // Shows the current score against the level's entry in scoreTable.
            TextDraw.drawString(g, 0, Strings.texts[168] +
                    ": " + score + " / " + Strings.texts[65] + ": " +
                    scoreTable[worldIndex][levelIndex], 10, 29 - sliderValue,
                    6, 0xFFFFFFFF);
            // A non-negative lastState picks an icon; otherwise a round placeholder with "?" is
            // drawn.
            if (lastState >= 0)
                Sprites.draw(Sprites.icons[lastState],
                        arenaWidth, arenaHeight - sliderValue, 0);
            else
            {
                g.setColor(-3342337);
                g.fillRoundRect(arenaWidth, arenaHeight - sliderValue, barWidth, barWidth, barWidth, barWidth);
                g.setColor(-9276814);
                g.fillRoundRect(leftBound, rightBound - sliderValue, stepSize, stepSize, stepSize, stepSize);

                TextDraw.drawString(g, 2, "?",
                        leftBound + (stepSize >> 1), rightBound + (stepSize >> 1) - sliderValue,
                        3, 0xFFFFFFFF);
            }

            int lineY = 322 + sliderValue;
            // The prompt bubble is hidden in state 105.
            if (Game.state != 105)
            {
                g.setColor(-870169566);
                // The box is as wide as the prompt text and centred on x = 120; the two triangles
                // add 15-pixel points at its ends.
                int nameLength = TextDraw.stringWidth(0, Settings.promptText);
                g.fillRect(
                        120 - (nameLength >> 1), lineY,
                        nameLength, 25);

                g.fillTriangle(120 - (nameLength >> 1) - 15, lineY + 12,
                        120 - (nameLength >> 1), lineY,
                        120 - (nameLength >> 1), lineY + 25);
                g.fillTriangle(120 + (nameLength >> 1), lineY,
                        120 + (nameLength >> 1) + 15,
                        lineY + 12,
                        120 + (nameLength >> 1), lineY + 25);

                g.setAlpha(255);
                TextDraw.drawString(g, 0, Settings.promptText,
                        120, lineY + 12, 3, 0xFFFFFFFF);
            }
            needsRedraw = false;
        }

        statusLineIndex = 16 * fadeLevel / 64;
        if (levelLoaded)
        {
            g.setColor(-1);
            g.fillRoundRect(61, paddingY + sliderValue, 119, paddingX, 12, 12);

            int lineY = paddingY + baseLevel + sliderValue;
            // Sixteen segments 7 pixels apart from x = 65, so the last ends at 65 + 15 * 7 + 6 =
            // 176, inside the box from 61 to 180.
            for (int i = 0; i < 16; i++)
            {
                g.setColor(i < statusLineIndex ? waveColors[i] : -16777216);
                g.fillRoundRect(65 + i * 7, lineY, 6, 25, 12, 12);
            }

            // Once the bars have settled in state 103, 104, 105 or 109, the meter stays shown only
            // in state 103 with more than one segment lit.
            if ((Game.state == 103 || Game.state == 104 ||
                    Game.state == 109 || Game.state == 105)
                    && sliderValue == 0)
            {
                levelLoaded = Game.state == 103 && statusLineIndex > 1;
            }
        }

        // While the timer counts down, the message shows in 7 of every 15 frames.
        if (timer > 0)
        {
            timer--;
            if (Game.frameCount % 15 < 7)
                TextDraw.drawString(g, 2, Game.messages[171], 120, 150, 3, 0xFFFFFFFF);
        }
    }

    private static void drawScoreTable(Canvas g)
    {
        TextDraw.drawString(g, 0,
                Game.messages[28 + worldIndex], 120, 20, 3, 0xFFFFFFFF);

        // Rows are 39 pixels tall and the table rises one row height per row, so its bottom stays
        // fixed; 4 rows give rowsTop = 350 - 156 - 25 = 169.
        int rowsTop = 350 - menuX * 39 - 25;
        int selAlpha = (blinkCounter << 8) / 15;
        g.setGradientColor(-6702285,
                -2232696,
                selAlpha);

        int selY = 12;
        // Highlights only the first row whose id is 0.
        for (int i = 0; i < cacheIds.length; i++)
            if (cacheIds[i] == 0)
            {
                g.fillRect( 15, selY + rowsTop + i * 39,
                        240 - 15 * 2, 39);
                break;
            }

        g.setColor(0xFFFF0000);
        // Five columns 35 pixels apart from x = 50, starting at round elapsed; each rule runs from
        // rowsTop down to y = 350, and the last column is headed "T", the others by their 1-based
        // round number.
        for (int i = elapsed; i < 5 + elapsed; i++)
        {
            g.fillRect(50 + (i - elapsed) * 35, rowsTop,
                    1, 300 - (rowsTop - 50));
            if (i < 5 + elapsed - 1)
                TextDraw.drawString(g,
                        0, "" + (i + 1),
                        50 + (i - elapsed) * 35 + 17, rowsTop - 12, 3,
                        0xFFFFFFFF);
            else if (i == 5 + elapsed - 1)
                TextDraw.drawString(g,
                        0, "T",
                        50 + (i - elapsed) * 35 + 17, rowsTop - 12, 3,
                        0xFFFFFFFF);
        }

        // The avatar sheet holds six cells side by side.
        int tmpW = Sprites.frames[85].getWidth() / 6;

        // menuX + 1 separator lines frame menuX rows; only the first menuX get an avatar and
        // values.
        for (int i = 0; i < menuX + 1; i++)
        {
            int j = selY + rowsTop + i * 39 + 1;
            g.fillRect( 15, j, 
                    240 - 15 * 2, 1);

            if (i < menuX)
            {
                int tmpX;
                // Picks the cell: the filledSlots row uses the player's cell, the player's own id
                // uses cell 2 when it is 0 and cell 0 otherwise, and any other row uses its id.
                if (cacheIds[i] == filledSlots)
                    tmpX = 15 - tmpW * Settings.playerId;
                else
                {
                    if (Settings.playerId == cacheIds[i])
                        tmpX = 15 - ((Settings.playerId == 0 ? tmpW << 1 : 0));
                    else
                        tmpX = 15 - tmpW * cacheIds[i];
                }

                int textH = 39 >> 1;
                // The clip is one cell wide at x = 32 - tmpW / 2, which is 15 - tmpX = tmpW * cell
                // pixels right of the image's x, so that cell shows through; tmpW 20 and cell 3
                // give tmpX = -45 and a 60-pixel shift.
                g.setClip(32 - (tmpW >> 1), j, tmpW, 39);
                g.drawImage(Sprites.frames[85], tmpX + 17 - (tmpW >> 1), j + textH, 2);
                // Restores the full 240 by 400 clip before the values are drawn.
                g.setClip(0, 0,
                        240, 400);
                // The last visible column reads the final column of cellLevels for this row;
                // earlier columns show their value, or "-" when the column's first entry is 0.
                for (int k = elapsed; k < 5 + elapsed; k++)
                    if (k >= 5 + elapsed - 1)
                    {
                        int value = cellLevels[worldIndex - 1][cellLevels[worldIndex - 1].length - 1][i] & 255;
                        String str = "" + value;
                        // Two-digit values shift right by a quarter of their width, single digits
                        // by half.
                        TextDraw.drawString(g,
                                0, str,
                                50 + (k - elapsed) * 35 + 17 + (value > 9 ? (TextDraw.stringWidth(0, str) >> 2) : (TextDraw.stringWidth(0, str) >> 1)), j + textH,
                                3, 0xFFFFFFFF);
                    }
                    else if (cellLevels[worldIndex - 1][k][0] != 0)
                    {
                        int value = cellLevels[worldIndex - 1][k][i] & 255;
                        String str = "" + value;
                        TextDraw.drawString(g,
                                0, str,
                                50 + (k - elapsed) * 35 + 17 + (value > 9 ? (TextDraw.stringWidth(0, str) >> 2) : (TextDraw.stringWidth(0, str) >> 1)), j + textH,
                                3, 0xFFFFFFFF);
                    }
                    else
                    {
                        String str = "-";
                        TextDraw.drawString(g,
                                0, str,
                                50 + (k - elapsed) * 35 + 17 + (TextDraw.stringWidth(0, str) >> 1), j + textH,
                                3, 0xFFFFFFFF);
                    }
            }
            g.setClip(0, 0,
                    240, 400);
        }

        g.setColorRgb(255, 0, 0);
        // The scroll arrows blink, drawn in 9 of every 20 frames; the left one only when elapsed
        // is above 0, the right one only when it is below 4.
        if (Game.frameCount % 20 > 10)
        {
            if (elapsed > 0)
                g.fillTriangle(40 + 8, rowsTop - 12 - 10,
                        40, rowsTop - 12, 40 + 8, rowsTop - 12 + 10);
            if (elapsed < 4)
                g.fillTriangle(212, rowsTop - 12 - 10,
                        220, rowsTop - 12, 212, rowsTop - 12 + 10);
        }
    }

    private static void drawPads()
    {
        // Nothing is drawn without touch input.
        if (Game.touchEnabled)
        {
            // The left and bottom pads get a resting image here; the right and centre pads only
            // show their pressed image while touched.
            Sprites.draw(Sprites.padImages[0][0],
                    7, 256 + (leftPadY >> 1), 0);

            if (Game.isTouched(0, 256 + (leftPadY >> 1),
                    7 + (leftPadH >> 1) + leftPadH,
                            256 + (leftPadY << 1), false, true))
                Sprites.draw(Sprites.padImages[1][0],
                        7, 256 + (leftPadY >> 1), 0);
            if (Game.isTouched(rightPadX, 256 + (rightPadH >> 1),
                    rightPadX + (leftPadH >> 1) + leftPadH,
                            256 + (rightPadH << 1), false, true))
                Sprites.draw(Sprites.padImages[1][1],
                        rightPadX, 256 + (rightPadH >> 1), 0);

            if (Game.isTouched(centerPadX - (centerPadW >> 1), 231,
                    centerPadX + (centerPadW << 1), 256 + (leftPadY >> 1), false, true))
                Sprites.draw(Sprites.padImages[1][2],
                        centerPadX, 256 + (spriteCHeight >> 1), 0);

            Sprites.draw(Sprites.padImages[0][1],
                    bottomPadX, bottomPadY, 0);
            if (Game.isTouched(bottomPadX, bottomPadY,
                    bottomPadX + bottomPadW, bottomPadY + bottomPadH,
                            false, true))
                Sprites.draw(Sprites.padImages[1][3],
                        bottomPadX, bottomPadY, 0);
        }
    }
}
