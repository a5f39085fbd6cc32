/*
 * Keeps a vertical menu of option rows entirely in static state. init lays out the rows and resets
 * the state. update runs once per frame: it reads touch and keys to move the selection, cycle a
 * row's value or mark the menu chosen, and it advances the animations. paint draws the title band,
 * buttons, text and arrows from that state. update clears selectionChanged and optionChanged at
 * its start, so they report only the latest frame, but itemChosen stays set until the next init.
 */
package com.renrolia.MGCC;

import unnamed.Painter;

public final class OptionMenu
{	
	/**
	 * For each row, the index of the entry in optionValues[row] that is shown; paint looks up the
	 * string through it.
	 */
	static byte[]		optionIndex;
	static int			itemCount;
	static int 			selectedItem;
	static boolean 		itemChosen;
	private static int 	frameCounter = 0; // used to count frames
	private static int	idleFrames = 0;
	
	static int 			centerX;
	static int 			originY;
	static int 			anchor;
	static int 			selectedFont;
	private static int 	normalFont;
	/**
	 * When set, a tap or confirm on a row with more than one value advances that value instead of
	 * choosing the item.
	 */
	static boolean 		wrapAround;
	static boolean 		selectionChanged;
	static boolean 		optionChanged;
	static boolean 		movedLeft;
	static boolean 		movedRight;

	/**
	 * For each row, the string ids of the values it can cycle through; left and right keys change
	 * only rows with more than one entry.
	 */
	static short[][] 	optionValues;
	/**
	 * String id of each row's label, drawn before its value, or -1 for no label; the whole array
	 * may be null.
	 */
	static short[] 		optionLabels;
	private static int 	itemWidth;
	public static int	rowHeight;
	private static int	listHeight;
	static int 			visibleCount;
	static int 			scrollOffset;
	static short 		titleIndex;
	static boolean 		titleLoaded;
	static String[] 	strings;
	/**
	 * Touch tracking: pressStart is the row where the press began, pressCurrent the latest row it
	 * moved to, and holdTicks counts the frames the press has lasted.
	 */
	private static boolean holdActive;
	private static int 	pressStart;
	private static int 	pressCurrent;
	private static int 	holdTicks;
	/**
	 * -1 is idle; 1 and 2 flash the new highlight, during which paint hides the selected row's
	 * text and second arrow; 3 runs the slide animation.
	 */
	private static int 	state;
	private static int 	cursorFrame;
	private static int 	slideY;
	private static int 	slideX;
	private static int 	slideStep;
	/**
	 * Sub-step of state 3 that moves slideX through a shrinking bounce: down to 0, up to an
	 * eighth, back to 0, up to a sixteenth, back to 0.
	 */
	private static int 	phase;
	private static int 	stepSize;

private static int highlightFrame;
/**
 * Per-row horizontal distance still to slide; paint draws each row this far left of centerX.
 */
private static short[] slideOffsets;

	/**
	 * paint reads optionValues[i][optionIndex[i]] for every row, so each of the itemCount rows
	 * needs a non-null array with at least one entry.
	 */
	public static void init( String[] strings, short[][] optionValues, short[] optionLabels, short titleIndex, short titleGap, short originY, int selectedItem, int itemCount, int gapMode, int selectedFont, int font, int width, int rowHeight )
	{
		OptionMenu.strings = strings;
	
		OptionMenu.optionValues = optionValues;
		OptionMenu.optionLabels = optionLabels;
		OptionMenu.titleIndex   = titleIndex;
	
		centerX = 240>>1;
		OptionMenu.originY = originY;
		
		// width of the touch area of each item
		
		if( width > 0 )
			itemWidth = width;
		else
			itemWidth = Resources.images[59].getWidth();

		// the row is at least as tall as the font, at most one and a half times it,
		// and the whole list has to fit in the screen

		if( rowHeight > 0 )
			OptionMenu.rowHeight = rowHeight;
		else
			OptionMenu.rowHeight = Math.max( Resources.images[59].getHeight(), Math.min( Resources.images[59].getHeight() * 3 / 2, 320 / ( itemCount + 2 ) ) );

		OptionMenu.itemCount = itemCount;
		OptionMenu.listHeight = OptionMenu.itemCount * OptionMenu.rowHeight;
		OptionMenu.selectedItem = selectedItem;
		
		visibleCount = OptionMenu.itemCount;

		Math.min( OptionMenu.rowHeight >> 1, TextRenderer.fontBaselines[selectedFont] );
		
		// Moves originY to the centre of row 0 so the block of rows is centred on the given
		// originY, half a row lower when a title is shown; for example rowHeight 40, six rows and
		// a title give originY += 20 + 20 - 120.
		OptionMenu.originY += ( OptionMenu.rowHeight >> 1 ) + ( OptionMenu.titleIndex == -1 ? 0 : ( OptionMenu.rowHeight >> 1 ) ) - ( OptionMenu.listHeight >> 1 );
		
		scrollOffset = 0;
		
		itemChosen = false;
		selectionChanged = false;	
		optionChanged = false;
		anchor = 3;	
		OptionMenu.selectedFont = selectedFont;	
		OptionMenu.normalFont = font;	
		optionIndex = new byte[ itemCount ];
		
		for( int i = 0 ; i < OptionMenu.itemCount ; i++ )
		{
			if( optionValues[i] != null )
				optionIndex[i] = 0;
		}
			
		slideOffsets=new short[itemCount];
		for(int i=0; i<itemCount; i++)
		{
			// Row i starts 240 + 240*i away, so lower rows arrive later; for example, row 0 goes
			// 240 -> 180 -> 120 -> 79 during its first update.
			slideOffsets[i]=(short)(240 + i*240);
		}
		frameCounter=0;
		titleLoaded = false;
		state = -1;
		phase = 2;
		slideY = 0;
		slideX = 0;
		cursorFrame = 0;
		// The slideX step in phase 0, which is 30.
		stepSize=(240>>3);
	}

	public static void update()
	{
	    byte row;

	    selectionChanged = false;
	    optionChanged = false;

	    if (holdActive) ++holdTicks;

	    for (row = 0; row < itemCount; ++row)
	    {
	        // Hit box: itemWidth wide, centred on x = 120, and one rowHeight tall, centred on
	        // originY + row*rowHeight.
	        if (
	        		MainCanvas.isPointerInRect(
	        				(240 >> 1) - (itemWidth >> 1),
	        				originY + row * rowHeight - (rowHeight>>1),
	        				(240 >> 1) + (itemWidth >> 1),
	        				originY + row * rowHeight + (rowHeight>>1),
	        				false,
	        				true ) 
	           )
	        {
	        	if (selectedItem >= itemCount)
	        	{
	        		break;
	        	}

	            if (!holdActive)
	            {
	                holdActive = true;
	                pressStart = pressCurrent = row;
	            }

	            if (selectedItem != row)
	            {
	                selectedItem = row;
	                pressCurrent = row;
	                selectionChanged = true;
	            }

	            break;
	        }
	    }

	    // On release, a press that began and ended on the same row within tapMaxTicks frames
	    // counts as a tap.
	    if (!MainCanvas.isPointerDown(false, true) && holdActive)
	    {
	        if (pressStart == pressCurrent && holdTicks < MainCanvas.tapMaxTicks)
	        {
	            if (!wrapAround || optionValues[selectedItem].length == 1)
	            {
	                itemChosen = true;
	            } else {
	                // Adding the length before the modulo keeps the result non-negative; for
	                // example, index 2 of 3 values goes to (2+1+3)%3 = 0.
	                optionIndex[selectedItem] = (byte) ((optionIndex[selectedItem] + 1 + optionValues[selectedItem].length) % optionValues[selectedItem].length);
	                optionChanged = true;
	            }
	        }

	        holdActive = false;
	        holdTicks = 0;
	    }

	    if (!itemChosen)
	    {
	        if (MainCanvas.isKeyPressed((byte)0, true) || MainCanvas.isKeyPressed((byte)12, true) )
	        {
		            // Steps back with wrap-around; for example, item 0 of 4 becomes (0-1+4)%4 = 3.
		            selectedItem = (byte) ((selectedItem - 1 + itemCount) % itemCount);

		            // Scrolling only takes effect when visibleCount is below itemCount, but init
		            // makes them equal.
		            if (visibleCount < itemCount)
		            {
		                if (selectedItem == itemCount - 1)
		                {
		                    // jump from the top to the bottom item

		                    scrollOffset = itemCount - visibleCount;
		                }
		                else if (selectedItem - scrollOffset <= 0)
		                {
		                    if (scrollOffset > 0) scrollOffset--;
		                }
		            }

		            // With a single row the index does not move, so no change is reported.
		            if (itemCount > 1)
				selectionChanged = true;

	        }
	        else if (MainCanvas.isKeyPressed((byte)1, true) || MainCanvas.isKeyPressed((byte)18, true) )
	        {
		        selectedItem = (byte) ((selectedItem + 1 + itemCount) % itemCount);

		        if (visibleCount < itemCount)
		        {
		            if (selectedItem == 0)
		            {
		                // jump from the bottom to the top item

		                scrollOffset = 0;
		            }
		            else if (selectedItem - scrollOffset >= visibleCount - 1)
		            {
		                if (scrollOffset < itemCount - visibleCount) scrollOffset++;
		            }
		        }

		        if (itemCount > 1)
					selectionChanged = true;
	        }
	        else if (optionValues[selectedItem].length > 1)
	        {
		        if (MainCanvas.isKeyPressed((byte)2, true) || MainCanvas.isKeyPressed((byte)14, true) )
		        {
		            optionIndex[selectedItem] = (byte) ((optionIndex[selectedItem] - 1 + optionValues[selectedItem].length) % optionValues[selectedItem].length);
		            optionChanged = true;
					movedLeft = true;
					state = -1;
		        }
		        else if (MainCanvas.isKeyPressed((byte)3, true) || MainCanvas.isKeyPressed((byte)16, true) )
		        {
		            optionIndex[selectedItem] = (byte) ((optionIndex[selectedItem] + 1 + optionValues[selectedItem].length) % optionValues[selectedItem].length);
		            optionChanged = true;
					movedRight = true;
					state = -1;
		        }
	        }

	        if (MainCanvas.isKeyPressed((byte)5, true) || MainCanvas.isSoftkeyPressed(0) )
	        {
	            itemChosen = true;
	        }

	        if (MainCanvas.isKeyPressed((byte)4, true) ||
	        	MainCanvas.isKeyPressed((byte)15, true) ||
			(MainCanvas.isKeyPressed((byte)16, true) )||
			(MainCanvas.isKeyPressed((byte)3, true) ))
	        {
	            if (!wrapAround || optionValues[selectedItem].length == 1)
	            {
	                itemChosen = true;
	            } else {
	                optionIndex[selectedItem] = (byte) ((optionIndex[selectedItem] + 1 + optionValues[selectedItem].length) % optionValues[selectedItem].length);
	                optionChanged = true;
	            }
	        }
	    }

	    if(selectionChanged||optionChanged)
	    {
	    	idleFrames=0;
	    }

	    // Each update applies the easing step min(60, offset/3 + 1) three times, so a row travels
	    // fast at first and slows as it nears its place.
	    for(int i=0; i<slideOffsets.length; i++)
	    {
		    if(slideOffsets[i]>0)
		    {
				slideOffsets[i]-=Math.min(60,(slideOffsets[i]/3 + 1));
				slideOffsets[i]-=Math.min(60,(slideOffsets[i]/3 + 1));
				slideOffsets[i]-=Math.min(60,(slideOffsets[i]/3 + 1));
		    }
	    }

	    // Any change restarts the animation: slideY goes back to 0 and slideX to its full height,
	    // with phase 0.
	    if(selectionChanged||optionChanged)
	    {
	    	idleFrames=0;
	    	slideY = 0;
	    	slideX = Resources.frameInfo[47][4];
	    	phase = 0;
	    }
	    
	    switch (state) 
	    {
		case -1:
			highlightFrame=2;
			slideY=Resources.frameInfo[47][4];
			slideX=0;
			if(selectionChanged)
			{
				state = 1;
				highlightFrame=0;
				slideY = 0;
				slideX = Resources.frameInfo[47][4];
			}
			break;
		case 1:
			state = 2;
			break;
		// After highlightFrame counts 0, 1, 2 over successive frames, the animation moves on to
		// the slide.
		case 2:
			if(highlightFrame>1)
			{ 
				state = 3;
				phase = 0;
			}
			else
			{
				highlightFrame++;
			}
			break;
		case 3:
			// slideY grows by half of itself plus 1 each frame, so the steps get larger until
			// slideY reaches Resources.frameInfo[47][4]; for example 0, 1, 2, 4, 7.
			if(slideY<Resources.frameInfo[47][4])
			{
				slideY+=(slideY>>1)+1;
				slideY = slideY < Resources.frameInfo[47][4]?slideY:Resources.frameInfo[47][4];

			}
			else
				slideY = Resources.frameInfo[47][4];
			switch(phase)
			{
			case 0:
				if(slideX>0)
					slideX-=stepSize;
				else
				{
					phase = 1;
					slideX = 0;
				}
				break;
			case 1:
				// Phases 1 and 3 grow slideX by half of itself plus 3 until it reaches the cap;
				// phases 2 and 4 subtract a growing slideStep until slideX reaches 0.
				if(slideX<(Resources.frameInfo[47][4])>>3)
					slideX+=(slideX>>1)+3;
				else 
				{
					slideX = (Resources.frameInfo[47][4])>>3;
					phase = 2;
					slideStep = 0;
				}
				break;
			case 2:
				if(slideStep<(Resources.frameInfo[47][4])>>3)
				{
					slideStep+=(slideStep>>1)+3;
					if(slideX>slideStep)
						slideX -= slideStep;
					else
						slideX = 0;
				}
				else
				{
					slideX = 0;
					phase = 3;
				}
				break;
			case 3:
				if(slideX<(Resources.frameInfo[47][4])>>4)
					slideX+=(slideX>>1)+3;
				else 
				{
					slideX = (Resources.frameInfo[47][4])>>4;
					phase = 4;
					slideStep = 0;
				}
				break;
			case 4:
				if(slideStep<(Resources.frameInfo[47][4])>>4)
				{
					slideStep+=(slideStep>>1)+3;
					if(slideX>slideStep)
						slideX -= slideStep;
					else
						slideX = 0;
				}
				else
				{
					slideX = 0;
				}
				break;
			}
			break;
		}
	    
		// Toggles between the two arrow sprites each frame, so the selected arrow blinks.
		cursorFrame = cursorFrame == 0 ? 1 : 0;
		// Runs after the switch as well, so a change made during state 2 or 3 restarts the
		// highlight at once.
		if(selectionChanged)
		{
			state = 1;
			highlightFrame = 0;
		}
	    idleFrames++;
	    frameCounter++;
	}
	
	/**
	 * idx must be inside optionValues[optionIdx], because paint uses it as an index there.
	 */
	public static void setOption( int optionIdx, int idx )
	{
		optionIndex[ optionIdx ] =  (byte)idx;
	}
	
	public static void paint( Painter g )
	{
		int positionY;
		int add;

		if( titleIndex !=  -1 )
		{
			if( !titleLoaded )
			{
				// Wraps the title only once per init, because init clears titleLoaded.
				TextRenderer.wrapLines( new String[] { strings[titleIndex] } , 210 , 2 );
				titleLoaded = true;
			}


			{
				// Shift binds weaker than multiplication, so this is fontHeights[2] * lineSpacing
				// * 2.
				int absoluteY = TextRenderer.fontHeights[2] * TextRenderer.lineSpacing << 1;

				g.setColor(0xFF2BAD27);
				// Here + binds before >>, so the band top is originY - rowHeight - (fontHeight +
				// bandHeight)/2; the two 2-pixel strips below are drawn just above the band and at
				// its bottom edge.
				g.fillRect( 0 , originY - rowHeight - ( TextRenderer.fontHeights[ 2 ] + absoluteY >> 1 ), 240 , absoluteY );
				g.setColor(0xFF1E2F3B);
				g.fillRect( 0 , originY - rowHeight - ( TextRenderer.fontHeights[ 2 ] + absoluteY >> 1 ) - 2, 240 , 2 );
				g.fillRect( 0 , originY - rowHeight - ( TextRenderer.fontHeights[ 2 ] + absoluteY >> 1 ) + absoluteY - 2, 240 , 2 );
				TextRenderer.drawLines( g , 2 , new String[] { strings[ titleIndex ] } , 120 , originY - rowHeight , 210 , TextRenderer.getFontColor( 2 ) , 3 , 2 , 999 , false );
			}	
		}
		positionY=originY;
		for( int i = 0 ; i < itemCount ; i++ )
		{
			// Row x moves from far left toward centerX as slideOffsets[i] falls to 0.
			add=centerX-slideOffsets[i];
			
			if(i==selectedItem)
			{
				Resources.draw(Resources.arrowSprites[cursorFrame], add +(Resources.frameInfo[44][3]>>2), positionY-slideY, 0);
				// The second arrow rises by slideX and is hidden during the highlight flash.
				if(state!=1&&state!=2)
					Resources.draw(Resources.arrowSprites[2], add -(Resources.frameInfo[44][3]>>2)- (Resources.frameInfo[44][3]>>3) , positionY-(Resources.frameInfo[44][4]>>1)-(Resources.frameInfo[49][4]>>1)-slideX, 0);
			}
			
			Resources.draw( Resources.buttonSprites[i==selectedItem?highlightFrame:0] , add , positionY , 0 );
			
			if( optionLabels != null
				&& 	optionLabels[i] != -1 )
			{
				if(i==selectedItem)
				{
					// The selected row's text is drawn in states -1, 0 and 3; state 0 is never set
					// here.
					if(state==-1||state==3||state==0)
					{
					TextRenderer.drawString( g , selectedFont , strings[ optionLabels[ i ] ] + " " + strings[ optionValues[ i ][ optionIndex[ i ] ] ] , add , positionY , anchor , -1 );
					}
				}
				else
				{
				TextRenderer.drawString( g , normalFont , strings[ optionLabels[ i ] ] + " " + strings[ optionValues[ i ][ optionIndex[ i ] ] ] , add , positionY , anchor, -1 );
				}
			}
			else 
			{
				if(i==selectedItem)
				{
					if(state==-1||state==3||state==0)
					{
					TextRenderer.drawString( g , selectedFont , strings[ optionValues[ i ][ optionIndex[ i ] ] ] , add , positionY , anchor, -1 );
					}
				}
				else
				{
				TextRenderer.drawString( g , normalFont , strings[ optionValues[ i ][ optionIndex[ i ] ] ] , add , positionY , anchor, -1 );
				}
			}	


			
			if( optionValues[ i ].length > 1 )
			{
				// Arrows sit 10 pixels outside seven-eighths of the button image width; for
				// example, with a width of 160 the left tip is at add - 70 - 17.
				int width = Resources.images[59].getWidth() - ( Resources.images[59].getWidth() >> 3 );

				g.setColor( 0xFF2BAD27 );
				
				// Drawn on 3 of every 4 frames, so the arrows flicker on the selected row.
				if( i == selectedItem && (( MainCanvas.frameCount & 3 ) > 0 ) )
				{
					// left and right arrows
					
					g.fillTriangle( add - ( width >> 1 ) - 10 - 7 , positionY , add - ( width >> 1 ) - 10 , positionY - 7, add - ( width >> 1 ) - 10, positionY + 7 );
					g.fillTriangle( add + ( width >> 1 ) + 10 , positionY - 7 , add + ( width >> 1 ) + 10 + 7, positionY , add + ( width >> 1 ) + 10, positionY + 7 );
				}
			}
			
			positionY += rowHeight;
		}
	}
}
