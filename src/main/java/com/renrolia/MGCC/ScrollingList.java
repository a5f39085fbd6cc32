/*
 * Keeps a scrollable list of label/value tiles. addItem stacks tiles of a fixed height; update
 * turns keys, drags and flings into a selected slot and a clamped scrollY; paint draws the tiles
 * that overlap the visible band and highlights the selected one. The keys that step selectedIndex
 * also move OptionMenu.selectedItem while its row stays within a y band, so the two share that
 * static selection. finished is set by a tap or a confirm key and is never cleared here.
 */
package com.renrolia.MGCC;

import unnamed.Painter;

public final class ScrollingList
{
	private int left;	//the top-left coordinate of this list
	private int top; 
	private int width; //the width/height of this list
	private int height;
	private int scrollY; //the scroll offset of the first item in the list
	private int velocity; //the current scroll velocity of this list
	private int targetY;
	private int lastTouchY; 
	private int totalHeight; 
	public int selectedIndex; //the index of the currently selected item
	
	/**
	 * Twice the font height, which is always even, so tileHeight equals tileWidth; for example, a
	 * font height of 13 gives tiles of 26 with a tilePad of 1.
	 */
	private final int tileWidth = TextRenderer.fontHeights[1]+TextRenderer.fontHeights[1];
	private final int tileHeight = tileWidth + tileWidth%2; 
	private final int tilePad = tileHeight>>4; 
	private int itemCount; //the number of items in this list
	private int slotCount; 
	private int[] itemIds = new int[20]; //the text ids of the items
	private int[] itemValues = new int[20]; //the values of the items
	private int[] itemHeights = new int[20]; //the heights of the items
	
	private int[] itemYs = new int[60]; //the y offsets of each slot
	private int[] itemSpans = new int[60]; //the heights to use for selection for each slot
	private int[] itemWidths = new int[60]; //the widths to use for selection for each slot
	
	private int fontIndex;
	private boolean snapped;
	private boolean scrollingDown;
	private boolean scrollingUp;
	private int frameTick;
	public boolean finished;
	
	/**
	 * These evaluate to 48 and 4: velocity grows by 4 per frame up to 48 while the selection is
	 * off screen.
	 */
	private static int maxSpeed = Math.max(16, 48);
	private static int stepSpeed = Math.min(4, 12);
	
	public ScrollingList(int left, int top, int width, int height, int fontIndex)
	{
		scrollY = 0; 
		velocity = 0;
		totalHeight = 0; 
		selectedIndex = 0;
		// Geometry and font are set to these fixed values.
		this.left = 15;
		this.top = 53;
		this.width = 210;
		this.height = 214;
		this.fontIndex = 0;
		for(int i=0; i<20; i++)
		{
			itemHeights[i] = 0;
		}
		for(int i=0; i<60; i++) 
		{
			itemYs[i] = 0;
			itemSpans[i] = 0;
			itemWidths[i] = 0;
		}
	}
	
	/**
	 * Holds at most 20 items, because the item arrays have 20 entries and are indexed without
	 * checks.
	 */
	public final void addItem( int label, int value)
	{
		// Slot y is the running height plus one pad; for example, with tiles of 26 and a pad of 1,
		// slot 0 is at y 1, slot 1 at y 28, and totalHeight is 54 after two items.
		int ypos = tilePad + totalHeight;
		int span = tileHeight;

		itemIds[itemCount] = 101;
		itemValues[itemCount] = value;
		itemHeights[itemCount] = tileHeight + tilePad;
		totalHeight += itemHeights[itemCount];
		itemYs[slotCount] = ypos;
		itemSpans[slotCount] = span;
		itemWidths[slotCount] = width;
		slotCount++;
		itemCount++;
	}

	public final void paint( Painter g , int italicSize)
	{
		String label; 
		int item; 
		// scroll is the screen y of item i, advanced by each item's height, so off-screen items
		// still move it.
		int scroll = top + scrollY;
		g.setClip(0, top+1, 240, height);
		for(int i = 0; i < itemCount; i++)
		{
			int minY = top - itemHeights[i];
			int maxY = top+height;
			// only the tiles inside the visible area are drawn
			if ((scroll >= minY) && (scroll < maxY))
			{
				label = MainCanvas.texts[itemIds[i]];
				item = itemValues[i];
				
				vDrawTile(g, scroll, left+italicSize, width, itemHeights[i], i, label, item);
			}
			
			scroll += itemHeights[i];
		}
		g.setClip(0, 0, 240, 320);
	}
	
	private final void vDrawTile( Painter g, int y, int x, int w, int h, int item, String label, int value)
	{
		int ypos = y + tilePad;
		int span = tileHeight;
		g.setClip(x, top, w, height);
		// The tile is highlighted when its top matches the selected slot's screen y.
		if(top+scrollY+itemYs[selectedIndex]==ypos)
		{
			// Blend factor is highlightPhase*256/10; for example, a phase of 5 gives 128.
			g.setBlendedColor( 0xFF99BB33 , 0xFFDDEE88, (MenuScreen.highlightPhase<<8) / 10);
			g.fillRect(x, top+scrollY+itemYs[selectedIndex], itemWidths[selectedIndex], h);
		}
		// Text sits at the tile's vertical middle, and is drawn only when that middle is strictly
		// inside the visible band.
		int row = ypos + ((span-tilePad)>>1);
		if(row>top && row<top+height)
		{
			TextRenderer.drawString(g, fontIndex, label, x +20, ypos + ((span-tilePad)>>1), 6 ,0xFFFFFFFF);
			TextRenderer.drawString(g, fontIndex, ""+value, x + w - 20, ypos + ((span-tilePad)>>1), 10 ,0xFFFFFFFF);
			g.setClip(0, 0, 240, 320);
		}
	}
	
	public final void update()
	{
		// While the key is held, frameTick cycles 0, 1, 2, so the selection steps once every third
		// frame.
		if (MainCanvas.isKeyPressed((byte)1, false)|| MainCanvas.isKeyPressed((byte)18, false))
		{
			if(frameTick==0)
			{
				selectedIndex = (selectedIndex + slotCount +1) % slotCount;
				scrollingUp = true;
				if(OptionMenu.originY+OptionMenu.selectedItem*OptionMenu.rowHeight<=180)
					OptionMenu.selectedItem++;
			}
			frameTick++;
			if(frameTick==3)
				frameTick=0;
		}
		else if ((MainCanvas.isKeyPressed((byte)0, false)|| MainCanvas.isKeyPressed((byte)12, false)))
		{
			if(frameTick==0)
			{
				selectedIndex = (selectedIndex + slotCount - 1) % slotCount;
				scrollingDown = true;
				if(OptionMenu.originY+OptionMenu.selectedItem*OptionMenu.rowHeight>60)
					OptionMenu.selectedItem--;
			}
			frameTick++;
			if(frameTick==3)
				frameTick=0;
		}
		else
			frameTick=0;
		
		if(scrollingUp||scrollingDown)
		{
			// Positive velocity lowers scrollY and moves the content up; acceleration stops once
			// the selected slot is fully inside the band.
			if((scrollY+itemYs[selectedIndex]+ itemSpans[selectedIndex])>height)
			{
				if(velocity<maxSpeed)
					velocity+=stepSpeed;
			}
			else if(scrollY+itemYs[selectedIndex]<0)
			{
				if(velocity>-maxSpeed)
					velocity-=stepSpeed;
			}
			else
			{
				scrollingUp = false;
				scrollingDown = false;
			}
		}
		
		if(MainCanvas.isPointerInRect(left, top, (left+width), (top+height), false, true))
		{
			scrollingUp = false;
			scrollingDown = false;
			frameTick = 0;
			
			// On the first frame of a touch, the fling stops, the start y is recorded, and the
			// slot under the pointer is selected.
			if(!snapped)
			{
				velocity = 0;
				targetY = MainCanvas.pointerY[0];
				lastTouchY = MainCanvas.pointerY[0];
				for(int i=0; i<60; i++)
				{
					if((MainCanvas.pointerY[0]>(top+scrollY+itemYs[i]))&&(MainCanvas.pointerY[0]<(top+scrollY+itemYs[i]+itemSpans[i]))&&
						(MainCanvas.pointerX[0]>(left))&&(MainCanvas.pointerX[0]<(left+itemWidths[i])))
					{
						selectedIndex = i;
						break;
					}
				}
			}
			
			if(MainCanvas.lastPointerY!=MainCanvas.pointerY)
			{
				// When the list is already at an end and the drag pushes further past it, the
				// selection follows the finger instead of scrolling.
				if((scrollY == -(totalHeight - height) && MainCanvas.lastPointerY[0]>MainCanvas.pointerY[0])|| (scrollY == 0 && MainCanvas.lastPointerY[0]<MainCanvas.pointerY[0]))
				{
					int sel = ((MainCanvas.pointerY[0]-itemYs[0]-itemSpans[0]-scrollY) / itemSpans[0])-1;
					if((sel) != selectedIndex)
					{
						selectedIndex = sel;
						MainCanvas.lastPointerY[0] = MainCanvas.pointerY[0];
					}
				}
				else
				{
					scrollY += (MainCanvas.pointerY[0] - MainCanvas.lastPointerY[0]);
					MainCanvas.lastPointerY[0] = MainCanvas.pointerY[0];
				}
			}
			if(lastTouchY!=MainCanvas.pointerY[0])
				lastTouchY = (lastTouchY + MainCanvas.pointerY[0])>>1;
			snapped = true;
		}
		else if(snapped)
		{
			// A release within a quarter of a slot span of where the touch began counts as a tap
			// and finishes the list.
			if(Math.abs(targetY-MainCanvas.pointerY[0])<(itemSpans[0]>>2))
				finished = true;
			else
			{
				// For example, lastTouchY 150 and a release at 130 add 20, so the content keeps
				// moving up.
				velocity += lastTouchY - MainCanvas.pointerY[0];
				snapped = false;
			}
		}
		
		if (velocity > 0)
		{
			// Friction of min(10, |v|/12 + 1) per frame; for example, 48 becomes 43.
			velocity -= Math.min(10, (velocity/12)+1);
		}
		else if (velocity < 0)
		{
			velocity += Math.min(10, (-velocity/12)+1);
		}
		scrollY -= velocity;
		// scrollY stays between -(totalHeight - height), or 0 when the list is shorter, and 0.
		if(scrollY < Math.min(0, -(totalHeight - height)))
		{
			scrollY = Math.min(0, -(totalHeight - height));
		}
		else if(scrollY > 0)
		{
			scrollY = 0;
		}		
		// A drag past an end can compute a negative slot.
		if(selectedIndex < 0){
			selectedIndex = 0;
		}
		
		if(MainCanvas.isKeyPressed((byte)4, true)
		||MainCanvas.isKeyPressed((byte)15, true)
		||(MainCanvas.isKeyPressed((byte)16, true))
		||(MainCanvas.isKeyPressed((byte)3, true))
		||MainCanvas.isKeyPressed((byte)5, true)||MainCanvas.isSoftkeyPressed( 0 ))
		{
			finished = true;
		}
	}
}
