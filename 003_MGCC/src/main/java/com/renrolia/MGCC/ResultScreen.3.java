/*
 * Traces a ball path from the player object over a layered tile map, and draws the top and bottom
 * panels, an energy meter, a score table and touch buttons. traceBallPath steps along the current
 * angle and bounces off collision segments. It moves between height layers on ramp tiles and
 * stores turning points in pathPoints. It then places the object at baseIndex near the player and
 * picks the ball sprite frame. paintOverlay slides its panels in by shrinking boardMargin and
 * repaints text only while dirty is set or the margin is still moving. The drawing methods read
 * shared static state: boardMargin, hintMode, rowStates, pieceStates.
 */
package com.renrolia.MGCC;

public final class ResultScreen extends CourseData
{

	public static Sprite ballSprite;
	static int worldIndex;
	static int levelIndex;
	private static int drawX;
	private static int animIndex;
	private static int blinkTimer;
	private static short[][] worldBounds;
	private static int rowCount;
	private static int angle;
	static int playerIndex;
	static int baseIndex;
	private static int score;
	public static int lives;
	private static int camOffsetX;
	private static int camOffsetY;
	private static int flagIndex;
	public static int resultValue;
	private static int itemCount;
	/**
	 * Indexed [worldIndex-1][column][row]; the last column holds row totals, and entries are read
	 * as unsigned bytes.
	 */
	private static byte[][][] pieceStates;
	/**
	 * One entry per table row; paintScoreTable highlights the first row whose entry is 0, and the
	 * entry also selects the row's sprite frame.
	 */
	private static int[] rowStates;
	/**
	 * traceBallPath uses this as a ramp orientation code (256, 512, 1024 or 2048), with 0 meaning
	 * off a ramp.
	 */
	private static int animCount;
	private static int flashTimer;
	private static final byte[] animOffsets;
	private static int amplitude;
	private static int fadeLevel;
	/**
	 * Path length budget in map units; each trace step spends 64.
	 */
	private static int maxLength;
	private static int pointCount;
	/**
	 * Rows of x, y, z; only the first pointCount rows are filled by traceBallPath.
	 */
	private static int[][] pathPoints;
	final public static int boardTop;
	final public static int boardLeft;
	final private static int innerW;
	final private static int infoX;
	private static final int barHeight;
	final private static int iconX;
	final private static int centerX;
	final private static int arrowY;
	final private static int arrowX;
	final private static int arrowWidth;
	/**
	 * Pixel offset of the sliding panels; paintOverlay shrinks it to zero.
	 */
	private static int boardMargin;
	private static String stageLabel;
	private static final int baseY2;
	private static int meterFill;
	private static final int gapA;
	private static final int meterHeight;
	final private static int meterX;
	private static int[] meterColors;
	private static int energy;
	public static boolean dirty;
	private static boolean dirty2;
	/**
	 * Index of the first score column shown; paintScoreTable draws its scroll arrows while this is
	 * above 0 or below 4.
	 */
	private static int hintMode;
	final private static int buttonSize;
	final private static int buttonHeight;
	private static final int buttonSizeB;
	private static final int buttonXB;
	private static final int brakeBtnWidth;
	private static final int buttonSizeC;
	private static final int brakeBtnX;
	private static final int accelBtnHeight;
	private static final int accelBtnWidth;
	private static final int accelBtnX;
	private static final int accelBtnY;
	/**
	 * Indexed [layer][row][column]; bits 8 to 11 mark ramp orientations and bit 21 stops a path
	 * trace.
	 */
	private static int[][][] tileFlags;
	/**
	 * Indexed [layer][kind 0..7][k], with two corner points per entry; the kind decides how a
	 * crossing segment reflects the step vector.
	 */
	private static Point[][][][] collision;
	private static byte mapWidth;
	private static byte mapHeight;
	public static byte layerCount;

    /**
     * Fills pathPoints with the points where the path bounces, changes tile under a ramp rule, or
     * ends, each with an x, y and height z, then updates the camera object and sprite frame.
     */
    private static void traceBallPath()
    {
    	int m = 0;
    	// Current height layer, taken from field 7 of the player's object row and used to index
    	// collision and tileFlags.
    	int p = ObjectTable.data[playerIndex][7];
    	// Converts degrees to an index into the 512-entry sine table, e.g. 90 degrees gives 128.
    	int q0 = (angle<<9)/360;
    	// jy reads the angle's entry; jx reads the entry about a quarter turn later, so together
    	// they form a direction step vector.
    	int jx = ((GameAssets.sinTable[(q0 + 127)%512]<<6)>>16), jy = ((GameAssets.sinTable[q0%512]<<6)>>16);

    	// Tile indices are position>>9 plus one, so tile 1 covers positions 0 to 511; the step
    	// loop below uses the same rule.
    	int x = ObjectTable.getCellX(playerIndex) + 1;
    	int y = ObjectTable.getCellY(playerIndex) + 1;
    	int r0 = x, r1 = y;
    	final Point tempPointA = new Point( ObjectTable.getX(playerIndex), ObjectTable.getY(playerIndex), ObjectTable.getZ(playerIndex) );
		Point tempPointB = new Point( tempPointA.x, tempPointA.y );

    	int swap;

    	// Starts off any ramp, with the start position as the first point.
    	animCount = 0;
    	pointCount = 1;
    	pathPoints[0][0] = ObjectTable.getX(playerIndex);
    	pathPoints[0][1] = ObjectTable.getY(playerIndex);
    	pathPoints[0][2] = ObjectTable.getZ(playerIndex);

    	boolean onRamp = false, end = false;
    	while (!end)
    	{
    		// k0 marks that a point is recorded this pass; rampSwitched stops the ramp height
    		// interpolation from overwriting a flat layer height.
    		boolean k0 = false, rampSwitched = false;

    		// step along the current direction until the ball leaves its tile or bounces
    		while (r0 == x && r1 == y && m < maxLength && !k0)
    		{
    			// Keeps the position before the step so the step can be tested as a segment and
    			// undone on a bounce.
    			tempPointB.x = tempPointA.x;
    			tempPointB.y = tempPointA.y;

    			tempPointA.x += jx;
    			tempPointA.y += jy;

    			// e.g. x=1030 gives tile (1030>>9)+1 = 3.
    			r0 = (tempPointA.x>>9) + 1;
    			r1 = (tempPointA.y>>9) + 1;

    			// Each step costs 64 of the budget, whatever the length of the step vector.
    			m = m+64;

    			// Kinds 5 and 7 reflect the step across the main diagonal by swapping its
    			// components.
    			if ((jx<0 || jy>0) && collision[p][5]!=null)
    				for (int k=0;k<collision[p][5].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][5][k][0], collision[p][5][k][1], 5))
    					{
    						swap = jy;
    						jy = jx;
    						jx = swap;
    						k0 = true;
    						break;
    					}
    				}

    			if ((jx>0 || jy<0) && collision[p][7]!=null)
    				for (int k=0;k<collision[p][7].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][7][k][0], collision[p][7][k][1], 7))
    					{
    						swap = jy;
    						jy = jx;
    						jx = swap;
    						k0 = true;
    						break;
    					}
    				}

    			// Kinds 4 and 6 reflect across the other diagonal: jx=-10, jy=0 becomes jx=0,
    			// jy=10.
    			if ((jx<0 || jy<0) && collision[p][4]!=null)
    				for (int k=0;k<collision[p][4].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][4][k][0], collision[p][4][k][1], 4))
    					{
    						swap = jx;
    						jx = -jy;
    						jy = -swap;
    						k0 = true;
    						break;
    					}
    				}

    			if ((jx>0 || jy>0) && collision[p][6]!=null)
    				for (int k=0;k<collision[p][6].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][6][k][0], collision[p][6][k][1], 6))
    					{
    						swap = jy;
    						jy = -jx;
    						jx = -swap;
    						k0 = true;
    						break;
    					}
    				}

    			// Kinds 0 and 1 flip the vertical component, and kinds 2 and 3 below flip the
    			// horizontal one.
    			if (jy<0 && collision[p][0]!=null)
    				for (int k=0;k<collision[p][0].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][0][k][0], collision[p][0][k][1], 0))
    					{
    						jy = -jy;
    						k0 = true;
    						break;
    					}
    				}

    			if (jy>0 && collision[p][1]!=null)
    				for (int k=0;k<collision[p][1].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][1][k][0], collision[p][1][k][1], 1))
    					{
    						jy = -jy;
    						k0 = true;
    						break;
    					}
    				}

    			if (jx>0 && collision[p][3]!=null)
    				for (int k=0;k<collision[p][3].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][3][k][0], collision[p][3][k][1], 3))
    					{
    						jx = -jx;
    						k0 = true;
    						break;
    					}
    				}

    			if (jx<0 && collision[p][2]!=null)
    				for (int k=0;k<collision[p][2].length;k++)
    				{
    					if (segmentCrossesBox(tempPointB, tempPointA, collision[p][2][k][0], collision[p][2][k][1], 2))
    					{
    						jx = -jx;
    						k0 = true;
    						break;
    					}
    				}

    			// Undoes the crossing step so the bounce point lies before the obstacle, and
    			// resets the tile so the tile-change logic below is skipped.
    			if (k0)
    			{
    				tempPointA.x = tempPointB.x;
    				tempPointA.y = tempPointB.y;
    				r0 = x;
    				r1 = y;
    			}
    		}

    		// A spent budget ends the trace and records the final point.
    		if (m >= maxLength)
    		{
    			k0 = true;
    			end = true;
    		}

    		// Bit 21 on the new tile ends the trace; the bounds check comes first so the index
    		// stays inside the map.
    		if ((r0>=0 && r1>=0 && r0<mapWidth && r1<mapHeight) && (tileFlags[p][r1][r0] & (1<<21)) != 0)
    		{
    			k0 = true;
    			end = true;
    		}

    		if (r0 != x || r1 != y)
    		{
    			// Bit 21 on the tile being left also ends the trace.
    			if ((tileFlags[p][y][x] & (1<<21)) != 0)
    			{
    				end = true;
    				k0 = true;
    			}
    			// Leaving the map ends the trace without forcing a last point.
    			if (r0<0 || r1<0 || r0>mapWidth-1 || r1>mapHeight-1)
    				end = true;

    			// The nested checks look for ramp flags on and beside the new tile; the first
    			// match stores its orientation in animCount.
    			if (onRamp)
    			{
    				int oldAnim = animCount;

    				if ((tileFlags[p][r1][r0] & (1<<8)) == 0 && (tileFlags[p][r1+1][r0] & (1<<8)) == 0)
    				{
    					if ((tileFlags[p][r1-1][r0] & (1<<9)) == 0 && (tileFlags[p][r1][r0] & (1<<9)) == 0)
    					{
    						if ((tileFlags[p][r1][r0] & (1<<11)) == 0 && (tileFlags[p][r1][r0+1] & (1<<11)) == 0)
    						{
    							if ((tileFlags[p][r1][r0-1] & (1<<10)) == 0 && (tileFlags[p][r1][r0] & (1<<10)) == 0)
    							{
    								// No ramp flag is found here, so the path has left the ramp;
    								// this is handled only when no other point is pending or the
    								// trace is ending.
    								if (!k0 || k0 && end)
    								{
    									// Leaving in the ramp's stored direction, e.g. code 256
    									// while moving down (jy>0), drops one layer.
    									if (animCount==256 && jy > 0 ||
    											animCount==512 && jy < 0 ||
    											animCount==2048 && jx > 0 ||
    											animCount==1024 && jx < 0)
    										p--;

    									// Ramp state is cleared only when no ramp flag borders the
    									// tile on the possibly lowered layer.
    									if ((tileFlags[p][r1][r0+1] & (1<<11))==0 &&
    											(tileFlags[p][r1][r0-1] & (1<<10))==0 &&
    											(tileFlags[p][r1+1][r0] & (1<<8))==0 &&
    											(tileFlags[p][r1-1][r0] & (1<<9))==0)
    									{
    										animCount = 0;
    										onRamp = false;
    									}
    									// Flat height is the layer times 512.
    									tempPointA.z = p<<9;
    									k0 = true;

    									if (layerCount-1 > p &&
    											((tileFlags[p+1][r1][r0] & (1<<10)) != 0 ||
    											(tileFlags[p+1][r1][r0] & (1<<11)) != 0 ||
    											(tileFlags[p+1][r1][r0] & (1<<9)) != 0 ||
    											(tileFlags[p+1][r1][r0] & (1<<8)) != 0))
    									{
    										onRamp = true;
    										end = false;
    										p++;
    									}

    									if ((tileFlags[p][r1][r0] & (1<<21)) != 0)
    										end = true;
    								}
    							}
    							else
    								animCount = 1024;
    						}
    						else
    							animCount = 2048;
    					}
    					else
    						animCount = 512;
    				}
    				else
    					animCount = 256;

    				// A switch from one ramp orientation to another records a point at flat layer
    				// height and skips interpolation.
    				if (oldAnim!=animCount && oldAnim != 0 && animCount!=0)
    				{
    					tempPointA.z = p<<9;
    					k0 = true;
    					rampSwitched = true;
    				}
    			}
    			else
    			{
    				// Above layer 0, moving next to a ramp in the travel direction starts ramp
    				// mode without changing layer.
    				if (p > 0)
    				{
    					if (r0 != x)
    					{
    						if (jx > 0 && r0 < mapWidth-1)
    						{
    							if ((tileFlags[p][r1][r0+1] & (1<<11)) != 0)
    							{
    								k0 = true;
    								onRamp = true;
    								end = false;
    							}
    						}
    						else if (jx < 0 && r0 > 0 && (tileFlags[p][r1][r0-1] & (1<<10)) != 0)
    						{
    							k0 = true;
    							onRamp = true;
    							end = false;
    						}
    					}
    					if (r1 != y)
    					{
    						if (jy > 0 && r1 < mapHeight-1)
    						{
    							if ((tileFlags[p][r1+1][r0] & (1<<8)) != 0)
    							{
    								k0 = true;
    								onRamp = true;
    								end = false;
    							}
    						}
    						else if (jy < 0 && r1 > 0 && (tileFlags[p][r1-1][r0] & (1<<9)) != 0)
    						{
    							k0 = true;
    							onRamp = true;
    							end = false;
    						}
    					}
    				}

    				// a ramp on the layer above lifts the ball up
    				if (layerCount-1 > p &&
    						((tileFlags[p+1][r1][r0] & (1<<10)) != 0 ||
    						(tileFlags[p+1][r1][r0] & (1<<11)) != 0 ||
    						(tileFlags[p+1][r1][r0] & (1<<9)) != 0 ||
    						(tileFlags[p+1][r1][r0] & (1<<8)) != 0))
    				{
    					k0 = true;
    					onRamp = true;
    					end = false;
    					p++;
    				}
    			}
    		}

    		if (k0)
    		{
    			pathPoints[pointCount][0] = tempPointA.x;
    			pathPoints[pointCount][1] = tempPointA.y;

    			// Snaps the point to the crossed tile edge: moving right from x=1000 to 1030
    			// enters tile 3 and records x=3*512-512=1024; moving left from 1030 to 1000 enters
    			// tile 2 and records 2*512=1024.
    			if (!end)
    			{
    				if (r0<x)
    					pathPoints[pointCount][0] += r0 * 512 - tempPointA.x;
    				else if (r0>x)
    					pathPoints[pointCount][0] -= tempPointA.x - r0 * 512 + 512;

    				if (r1<y)
    					pathPoints[pointCount][1] += r1 * 512 - tempPointA.y;
    				else if (r1>y)
    					pathPoints[pointCount][1] -= tempPointA.y - r1 * 512 + 512;
    			}

    			// height of the ball while it is on a ramp tile
    			if (onRamp && !rampSwitched)
    			{
    				// Distance to the tile's far edge, from 512 down to 1; halved, it gives a rise
    				// of up to 256 per tile, so a full 512 layer change spans two tiles. With p=1,
    				// y%512=128 and bit 8 on this tile: z = 192+512-512 = 192.
    				int temp0 = 512 - tempPointA.x % 512;
    				int temp1 = 512 - tempPointA.y % 512;

    				if ((tileFlags[p][r1][r0] & (1<<8)) != 0)
    					tempPointA.z = (temp1>>1) + (p<<9) - 512;
    				else
    				if ((tileFlags[p][r1+1][r0] & (1<<8)) != 0)
    					tempPointA.z = (temp1>>1) + (p<<9) - 256;
    				else
    				if ((tileFlags[p][r1-1][r0] & (1<<9)) != 0)
    					tempPointA.z = (p<<9) - (temp1>>1);
    				else
    				if ((tileFlags[p][r1][r0] & (1<<9)) != 0)
    					tempPointA.z = (p<<9) - 256 - (temp1>>1);
    				else
    				if ((tileFlags[p][r1][r0] & (1<<11)) != 0)
    					tempPointA.z = (temp0>>1) + (p<<9) - 512;
    				else
    				if ((tileFlags[p][r1][r0+1] & (1<<11)) != 0)
    					tempPointA.z = (temp0>>1) + (p<<9) - 256;
    				else
    				if ((tileFlags[p][r1][r0-1] & (1<<10)) != 0)
    					tempPointA.z = (p<<9) - (temp0>>1);
    				else
    				if ((tileFlags[p][r1][r0] & (1<<10)) != 0)
    					tempPointA.z = (p<<9) - 256 - (temp0>>1);
    			}

    			// Height is stored even when no ramp rule changed it, so the last computed z
    			// carries over.
    			pathPoints[pointCount][2] = tempPointA.z;
    			pointCount++;
    		}

    		// The new tile becomes the current tile for the next pass.
    		x = r0;
    		y = r1;
    	}

    	// camera
    	int q2 = (angle<<9)/360;
    	// X uses the angle's sine entry and Y the entry a quarter turn later, scaled by <<11>>16,
    	// which is 32 times the step scaling.
    	camOffsetX = ((GameAssets.sinTable[q2%512]<<11)>>16);
    	camOffsetY = ((GameAssets.sinTable[(q2 + 128)%512]<<11)>>16);

    	// The object is placed a fifth of the camera offset from the player, with Y subtracted.
    	ObjectTable.setPosition(baseIndex, ObjectTable.getX(playerIndex) + camOffsetX/5,
    			ObjectTable.getY(playerIndex) - camOffsetY/5, ObjectTable.getZ(playerIndex));

    	fadeLevel = zoneForAngle(angle);

    	// Frame is the animation base plus zone times amplitude, e.g. base 2, zone 3, amplitude 4
    	// gives frame 14.
    	drawX = animOffsets[animIndex] + fadeLevel*amplitude;
    	ballSprite.setFrame(drawX);
    }

    /**
     * Draws the top panel, the bottom side panels, the flashing message and the energy meter, with
     * positions offset by boardMargin.
     */
    private static void paintOverlay(Canvas canvas)
    {
        if (boardMargin > 0)
        {
            // Eases the margin out: 40, 29, 21, 15, 11, 8, 5, 3, 2, 1, 0; x - x/4 - 1 is never
            // negative for x>=1, so it lands on 0 exactly.
            boardMargin -= (boardMargin >> 2) + 1;
            dirty = true;
        }
        if (dirty)
        {
            canvas.setColor(0xCC224422);
            canvas.setAlpha(0xFF);
            // The top panel starts boardMargin above the screen, so it slides down as the margin
            // shrinks.
            canvas.fillRect(0, -boardMargin, 360, boardTop);
            if (dirty2)
            {
                int cache = GameAssets.imageSizes[2][3];
                // Fills the strip between the two side panels: from 2c to 360-2c, e.g. c=30 gives
                // x 60 with width 240.
                canvas.fillRect(cache<<1, (640 - boardLeft) + boardMargin, 360 - cache - (cache<<2)+cache, boardLeft);
            }

            canvas.setAlpha(0xFF);
            // Text y subtracts the margin so it moves with the top panel.
            TextRenderer.drawString(canvas, 0, stageLabel, 15, innerW - boardMargin, 6, 0xFFFFFFFF);
            TextRenderer.drawString(canvas, 0,
            				new StringBuffer()
            				.append(Localization.labels[168])
            				.append(": ")
            				.append(score)
            				.append(" / ")
            				.append(Localization.labels[65])
            				.append(": ")
            				.append(courseValues[worldIndex][levelIndex]).toString(), 15, infoX - boardMargin, 6, 0xFFFFFFFF);

            // A negative flag index draws a grey placeholder circle marked "?" in place of the
            // icon.
            if (flagIndex >= 0)
                GameAssets.drawImage(GameAssets.icons[flagIndex], iconX, centerX - boardMargin, (0));
            else
            {
                canvas.setColor(0xFFCCFFFF);
                canvas.fillRoundRect(iconX, centerX - boardMargin, barHeight, barHeight, barHeight, barHeight);
                canvas.setColor(0xFF727272);
                canvas.fillRoundRect(arrowY, arrowX - boardMargin, arrowWidth, arrowWidth, arrowWidth, arrowWidth);
                TextRenderer.drawString(canvas, 2, "?", arrowY + (arrowWidth>>1), arrowX + (arrowWidth>>1) - boardMargin, 3, 0xFFFFFFFF);
            }

            int offset = baseY2 + boardMargin;
    		// The footer text is left out in state 105.
    		if (MainCanvas.state!=105)
    		{
                canvas.setAlpha(0xFF);
                TextRenderer.drawString(canvas, 0, Profile.footerText, 180, offset+20, 3, 0xFFFFFFFF);
    		}
        	// Clearing dirty limits text repaints to callers that set it, unless the margin is
        	// still moving.
        	dirty = false;
        }
        // Energy divided by four gives the lit segments, e.g. 40 lights 10 of 16.
        meterFill = (16 * energy / 64);
        if (dirty2)
        {
            canvas.setColor(0xFFFFFFFF);
            canvas.fillRoundRect(95, meterX + boardMargin, 170, meterHeight, 20, 20);
            final int offset = meterX + gapA + boardMargin;
            for (int i = 0; i < 16; i++)
            {
                canvas.setColor(i < meterFill ? meterColors[i] : 0xFF000000);
                // Segments are 9 wide on a 10 pixel pitch, from x 100 to 259, inside the rounded
                // rect spanning 95 to 265.
                canvas.fillRect(100 + (i * 10), offset, 9, 40);
            }

    		// Once the panels settle in one of these states, the meter stays only in state 103
    		// with more than one segment lit; after it clears, this method never sets it again.
    		if ((MainCanvas.state==103 || MainCanvas.state==104 || MainCanvas.state==109 || MainCanvas.state==105)
    				&& boardMargin == 0)
    		{
    			dirty2 = (MainCanvas.state==103) && meterFill > 1;
    		}
        }

        if (flashTimer > 0)
        {
        	flashTimer--;
        	// The message shows for 5 frames out of every 10.
        	if (MainCanvas.frameIndex % 10 < (5) )
        		TextRenderer.drawString(canvas, 2, MainCanvas.strings[(171)], 180, 240, 3, 0xFFFFFFFF);
        }

        // The side panels are redrawn on every call, whether or not dirty is set.
        canvas.setColor(0xCC224422);
        final int offset = 640 - boardLeft + boardMargin;
        final int cache = GameAssets.imageSizes[2][3];
        canvas.fillRect(0, offset, cache<<1, boardLeft);
        canvas.fillRect(360 - (cache<<1), offset, cache<<1, boardLeft);
        canvas.setAlpha(0xFF);

    }

    /**
     * Draws the title, a blinking highlight on the first open row, five scrollable score columns
     * with headers, a sprite per row, and blinking scroll arrows.
     */
    private static void paintScoreTable(Canvas canvas)
    {

		TextRenderer.drawString(canvas, 0, MainCanvas.strings[28 + worldIndex], 180, 32, 3, 0xFFFFFFFF);
    	// Rows are 62 pixels high and the table sits above y 520, e.g. rowCount 4 gives 560-248-40
    	// = 272.
    	final int tableTop = 560 - rowCount*62 - 40;
    	// The blend weight is blinkTimer*256/10, e.g. 5 gives 128.
    	canvas.setBlendedColor(0xFF99BB33, 0xFFDDEE88, (blinkTimer<<8)/10);
    	// highlight the first row that is still open
    	for (int m=0;m<rowStates.length;m++)
    	if (rowStates[m]==0)
    	{
    		canvas.fillRect(22, tableTop+20+(m*62), 316, 62);
    		break;
    	}
    	canvas.setColor(0xFFFF0000);

        // Shows five columns starting at hintMode, each 52 wide from x 74; the fifth is headed
        // "T".
        for (int i=hintMode + 0;i<5+hintMode;i++)
        {
    		// The line height is 560-tableTop, so every column line ends at y 560.
    		canvas.fillRect(22 + 52 +((i)-hintMode)*52, tableTop, 1, 480-(tableTop-80));
    		if (i<5+hintMode-1)
            	TextRenderer.drawString(canvas, 0, ""+(i+1), 22 + 52 + ((i)-hintMode)*52+26, tableTop-20, 3, 0xFFFFFFFF);
    		else
    		if (i==5+hintMode-1)
            	TextRenderer.drawString(canvas, 0, "T", 22 + 52 + ((i)-hintMode)*52+26, tableTop-20, 3, 0xFFFFFFFF);

        }

        // The sheet holds six frames side by side.
        int frameWidth = GameAssets.images[(85)].getWidth()/6;

        for (int m=0;m<rowCount+1;m++)
        {
        	final int rowY = tableTop+20+(m*62)+1;
    		canvas.fillRect(22, rowY, 316, 1);

    		if (m<rowCount)
    		{
    			int frameX;
	        	// Picks frame k: the selected slot when the row equals itemCount; frame 0, or
	        	// frame 2 for slot 0, when the row matches the selected slot; otherwise the row's
	        	// own value.
	        	if (rowStates[m] == itemCount)
	        		frameX = (22 - ((frameWidth)*(Profile.selectedSlot)));
	        	else if (Profile.selectedSlot==rowStates[m])
	        		frameX = (22 - (Profile.selectedSlot!=0? 0: ((frameWidth)*2)) );
	        	else
	        		frameX = (22 - ((frameWidth)*(rowStates[m])));

		      	// The image is shifted left by k frame widths, so only frame k falls inside the
		      	// clip window at 48-fw/2.
		      	canvas.setClip(48-(frameWidth>>(1)), rowY, frameWidth, 62);
		      	canvas.drawImage(GameAssets.images[(85)], frameX + 26-(frameWidth>>(1)), rowY + (31), 2);
		      	canvas.setClip(0,0,360,640);

		        for (int i=hintMode + 0;i<5+hintMode;i++)
		        {
		        	// The total column always reads the last pieceStates column, whatever hintMode
		        	// is.
		        	if (i>=5+hintMode-1)
		        	{
		        		// last column holds the total
		        		int value = pieceStates
		        		[worldIndex-1]
		        		[pieceStates[worldIndex-1].length-1]
		        		[m]
		        		&0xFF;
		        		String s = ""+value;
		                TextRenderer.drawString(canvas, 0, s,
		                22 + 52 +((i)-hintMode)*52+(26 + (value>9? (TextRenderer.stringWidth(0, s)>>2):(TextRenderer.stringWidth(0, s)>>1))),
		                rowY+(31), 3, 0xFFFFFFFF);
		        	}
		        	else
		        	if (pieceStates
		        		[worldIndex-1]
		        		[i][0]!=0)
		        	{
		        		// Columns whose row-0 entry is zero show a dash in every row.
		        		int value = pieceStates
		        		[worldIndex-1]
		        		[i]
		        		[m]
		        		&0xFF;
		        		String s = ""+value;
		            	TextRenderer.drawString(canvas, 0, s,
		                        22 + 52 +((i)-hintMode)*52+(26 + (value>9? (TextRenderer.stringWidth(0, s)>>2):(TextRenderer.stringWidth(0, s)>>1))),
		                        rowY+(31), 3, 0xFFFFFFFF);
		        	}
		        	else
		        	{
		        		String s = "-";
			        	TextRenderer.drawString(canvas, 0, s,
			        			22 + 52 +((i)-hintMode)*52+(26 + ((TextRenderer.stringWidth(0, s)>>1))),
			                    rowY+(31), 3, -1);
		        	}
		        }
    		}
	       	// Restores the full 360x640 clip for the next row's drawing.
	       	canvas.setClip(0,0,360,640);
       }

       canvas.setRgb(255, 0, 0);
       // The arrows show on frames 11 to 19 of every 20.
       if (MainCanvas.frameIndex%(20)>10)
       {
           if (hintMode>0)
               canvas.fillTriangle(71, tableTop - 20 - 15, 59, tableTop - 20, 71, tableTop - 20 + 15);
           // The right arrow shows while hintMode is below 4.
           if (hintMode<8-5+1)
               canvas.fillTriangle(318, tableTop - 20 - 15, 330, tableTop - 20, 318, tableTop - 20+ 15);
       }
    }

    /**
     * Draws the buttons only on pointer devices: two idle button images, and pressed images over
     * any button whose rectangle holds the pointer.
     */
    private static void paintMenuButtons()
    {
    	if(MainCanvas.hasPointer)
    	{
    		GameAssets.drawImage(
    			GameAssets.buttonImages[0][0],
    				11,
    				410 + (buttonSize>>1) - 20,
    				0);
    		// The first button's hit box runs from x 0 to 11 plus one and a half button heights.
    		if(MainCanvas.wasPointerInRect(0,
    				410 + (buttonSize>>1) - 20,
    				11 + (buttonHeight>>1) + buttonHeight,
    				410 + (buttonSize<<1) - 20,
    				false,
    				true))
    			GameAssets.drawImage(
    					GameAssets.buttonImages[1][0],
    					11,
    					410 + (buttonSize>>1) - 20,
    					0);
    		// For this button and the next, only the pressed image is drawn here.
    		if(MainCanvas.wasPointerInRect(buttonXB,
    				410 + (buttonSizeB>>1) - 20,
    				buttonXB + (buttonHeight>>1) + buttonHeight,
    				410 + (buttonSizeB<<1) - 20,
    				false,
    				true))
    			GameAssets.drawImage(
    					GameAssets.buttonImages[1][1],
    					buttonXB,
    					410 + (buttonSizeB>>1) - 20,
    					0);

    		// The third hit box starts higher, at y 350, and its bottom uses buttonSize while the
    		// image uses buttonSizeC.
    		if(MainCanvas.wasPointerInRect(brakeBtnX - (brakeBtnWidth>>1),
    				350,
    				brakeBtnX + (brakeBtnWidth<<1),
    				410 + (buttonSize>>1) - 20,
    				false,
    				true))
    			GameAssets.drawImage(
    					GameAssets.buttonImages[1][2],
    					brakeBtnX,
    					410 + (buttonSizeC>>1) - 20,
    					0);

    		// The last button uses its own x, y, width and height for both drawing and hit
    		// testing.
    		GameAssets.drawImage(GameAssets.buttonImages[0][1], accelBtnX, accelBtnY - 20, (0));

    		if (MainCanvas.wasPointerInRect(accelBtnX, accelBtnY - 20, accelBtnX + accelBtnWidth, accelBtnY + accelBtnHeight - 20, false, true))
    			GameAssets.drawImage(GameAssets.buttonImages[1][3], accelBtnX, accelBtnY - 20, (0));
    	}
    }

}
