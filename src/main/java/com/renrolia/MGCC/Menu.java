/*
 * Runs a vertical touch-and-key menu held entirely in static fields. InitTextMenu lays out the
 * rows and resets selection and animation state. Run is called once per frame: it reads touch and
 * keys, slides the rows in, and steps the animation of the marked row's flag and ball. Draw then
 * renders the title band, rows, texts and sub-option arrows from that shared state. Each option
 * owns a list of text IDs into ms_vText, and ms_iSubOption records which entry is shown.
 * InitTextMenu must run before Run, Draw or SetSubOpcion, because those index the arrays it
 * allocates.
 */
package com.renrolia.MGCC;

import ixtatec.microedition.lcdui.Graphics;

public class Menu 
{
	static 			final int				FLASHING_TIME		= 500;

	/**
	 * After InitTextMenu, ms_iPosY holds the vertical centre of the first row, not the value that
	 * was passed in.
	 */
	static 	int								ms_iPosX;
	static 	int								ms_iPosY;
	/**
	 * Per-row distance subtracted from ms_iPosX when drawing. It starts at (i+1) screen widths and
	 * shrinks in Run, so rows slide in from the left one after another.
	 */
	static 	short[]							ms_iExtraX;
	/**
	 * Index into ms_iOptionTextID[i] of the sub-option currently shown for option i.
	 */
	static 	byte[] 							ms_iSubOption;
	static 	int								ms_iNumOptions;
	static  int 	  						ms_iMarkedOption;
	/**
	 * Once true, the key handling in Run is skipped until InitTextMenu clears it again.
	 */
	static 			boolean 				ms_bSelected;
	static 	public  int 						ms_iGlobalFrame = 0;
	static 	public 	int							ms_iMenuFrame = 0;
	static 	int								ms_iTextPosX;
	static 	int								ms_iTextPosY;
	static 	int 							ms_iTextAnchor;
	static 	int								ms_iFontID;
	static 	int 							ms_iFontHighlightID;
	/**
	 * When true, a tap or one of the second group of confirm keys on an option whose text list
	 * length is not 1 advances its sub-option instead of selecting it.
	 */
	static 			boolean 				ms_bAllowFireChange; // Al selecionar siguiente opcion con el disparo
	static 			boolean 				ms_bOptChanged;
	static 			boolean 				ms_bSubOptChanged;
	static 			boolean					ms_bSubOptLeft;
	static 			boolean					ms_bSubOptRight;
	/**
	 * Picks the GfxManager.BOTTON_MENU frame for the marked row's background; unmarked rows always
	 * use frame 0.
	 */
	static 			int						ms_iFrameBotton;
	/**
	 * One array per option of indices into ms_vText, one entry per sub-option; a length above 1
	 * enables left/right cycling and the arrows in Draw.
	 */
	static 			short[][]					ms_iOptionTextID;
	/**
	 * May be null; an entry of -1 means that row has no header text before its option text.
	 */
	static 			short[]					ms_iHeaderTextID;
	public static 			int 							ms_iOptionWidth;
	public static 			int								ms_iOptionHeight;
	public static 			int								ms_iHeaderHeight;
	public static 			int 							ms_iMenuHeight;
	/**
	 * InitTextMenu sets this equal to the option count, which leaves the scrolling-window code in
	 * Run inactive until it is set lower.
	 */
	static 			int								ms_iMaxVisibleItems;
	static 			int								ms_iFirstVisibleItem;
	static 			short							ms_iTitleTxtID;
	
	static 			boolean 		ms_bSplitTitle;
	static 			String[]  		ms_vText; 		// Slice Text
	
	static 			int						_iFontID;
	static 			int						_iFontHighlightID;
	
	static			boolean					ms_bTouched;
	static			boolean					ms_bReleased;
	static			int						ms_iTouchedOption;
	static			int						ms_iReleasedOption;
	static			int						ms_iTouchedFrame;
	
			/**
			 * STARTING and MOVING step the marked background frames while the ball and marked text
			 * stay hidden. DRAWING raises the flag and bounces the ball, and NONE shows everything
			 * at rest. FOCUS is only tested in Draw.
			 */
			static 			int						ms_iStateAnimation;
			static final 	int						NONE 				= -1;
			static final 	int						FOCUS 				= 0;
			static final 	int						STARTING 			= 1;
			static final 	int						MOVING 				= 2;
			static final 	int						DRAWING 			= 3;
			
			/**
			 * Toggles between 0 and 1 on every Run and picks flag sprite BOTTON_ELEMENT[0] or [1],
			 * which makes the flag flicker.
			 */
			static 			int						ms_iFrameLag;
			
			/**
			 * Flag and ball heights above the row centre, subtracted from y in Draw. Final is the
			 * growing fall step used in ball states 2 and 4.
			 */
			static 			int						ms_iPointsModYFlag;
			static 			int						ms_iPointsModYBall;
			static 			int						ms_iFinalPointsModYBall;
			static 			int						ms_iStateBall;
			static 			int						ms_iSpeedBall;
			
	/**
	 * Stores the text tables and sizes the rows, defaulting width and height from
	 * GfxManager.ms_Grafico[59] when 0 or less is passed. It centres the block of rows on _iPosY
	 * and clears selection, sub-options and animation. Every element of _iOptionTextID up to
	 * _iNumItems must be non-null, since Run and Draw read its length.
	 */
	public static void InitTextMenu
	(	
		String[]	_iTextArray,
		short[][]		_iOptionTextID,
		short[]		_iHeaderTextID,
		short		_iTitleTxtID, // -1: sin titulo
		short 		_iPosX,
		short 		_iPosY,
		int 		_iMarkedItem,
		int			_iNumItems,		// Numero de items
		int 		_iTextAnchor,
		int 		_iFontID,
		int 		_iFontHighlightID,
		int 		_iOptionWidth,
		int 		_iOptionHeight
	)
	{
		
		ms_vText = _iTextArray;
		ms_iOptionTextID = _iOptionTextID;
		ms_iHeaderTextID = _iHeaderTextID;
		ms_iTitleTxtID = _iTitleTxtID;
		
		ms_iPosX = _iPosX;
		ms_iPosY = _iPosY;
		
		if(_iOptionWidth>0)
			ms_iOptionWidth = _iOptionWidth;
		else
			ms_iOptionWidth = GfxManager.ms_Grafico[59].getWidth();
		
		// Default height is clamped between h and 1.5h, where h is the graphic's half height.
		// Example: h=20 and 4 items give 206/6=34, which is capped to 30.
		if(_iOptionHeight>0)
			ms_iOptionHeight = _iOptionHeight;
		else
			ms_iOptionHeight = Math.max(GfxManager.ms_Grafico[59].getHeightHalf(), Math.min((GfxManager.ms_Grafico[59].getHeightHalf()*3)/2, 206/(_iNumItems+2)));
		ms_iNumOptions = _iNumItems;
		ms_iMenuHeight = ms_iNumOptions*ms_iOptionHeight;
		
		ms_iMarkedOption = _iMarkedItem;
		ms_iMaxVisibleItems = ms_iNumOptions;
		// The header height is half a row, limited to the tallest glyph of the chosen font.
		ms_iHeaderHeight = Math.min(ms_iOptionHeight>>1, FntManager.FNT_MAXHEIGHT[_iFontID]); 
		// Moves y so the rows are centred on the given y, shifted half a row down when there is a
		// title. Example: y=160, row height 30, 4 rows gives 160+15-60=115, so the centres are
		// 115, 145, 175 and 205.
		ms_iPosY += (ms_iOptionHeight>>1)+(ms_iTitleTxtID==-1? 0:(ms_iOptionHeight>>1)) -(ms_iMenuHeight>>1);
		ms_iFirstVisibleItem = 0;
		ms_bSelected = false;
		ms_bOptChanged = false;
		ms_bSubOptChanged = false;
		
		ms_iTextAnchor = _iTextAnchor;
		ms_iFontID = _iFontID;
		ms_iFontHighlightID = _iFontHighlightID;
		
		// A new byte array is zero-filled, so every option starts on its first sub-option.
		ms_iSubOption = new byte[ms_iNumOptions];
		
		for ( int i = 0; i<ms_iNumOptions; i++ )
		{
			if ( _iOptionTextID[i] != null )
			{
				ms_iSubOption[i] = 0;
			}
		}
		
		ms_iExtraX = new short[ms_iNumOptions];
		
		for (int i = 0; i<ms_iNumOptions; i++) {
			// With a screen width of 240, row 0 starts 240 pixels left of its place, row 1 starts
			// 480 pixels left, and so on.
			ms_iExtraX[i] = (short)(Define.SCREEN_WIDTH+ (i*Define.SCREEN_WIDTH));
		}
		
		ms_iGlobalFrame = 0;
				
		ms_bSplitTitle = false;
		
		ms_iStateAnimation	= NONE;
		// The state is left as NONE, so the first Run raises the flag fully and rests the ball.
		ms_iStateBall		= 2;
		ms_iPointsModYFlag 	= 0;
		ms_iPointsModYBall 	= 0;
		ms_iFrameLag 		= 0;
		// Example: a screen width of 240 makes the ball fall 15 pixels per frame in state 0.
		ms_iSpeedBall		= Define.SCREEN_WIDTH/16;
	}
		
	/**
	 * Handles one frame: touch first, then keys, then the slide-in and the animation state
	 * machine, and finally the frame counters. Change flags are valid only until the next call.
	 */
	public static void Run()
	{
		ms_bOptChanged = false;
		ms_bSubOptChanged = false;
		
		// Counts how many frames the current touch has lasted; it decides between a tap and a long
		// press.
		if(ms_bTouched)
			ms_iTouchedFrame++;
		
		// Hit box per row: ms_iOptionWidth wide, centred on the screen, one row tall around the
		// row's centre; only the first row that matches is handled.
		for(byte i=0; i<ms_iNumOptions; i++)
			if(Main.GameScreenTouched(Define.SCREEN_WIDTH/2 - (ms_iOptionWidth>>1), ms_iPosY+(i*ms_iOptionHeight) - (ms_iOptionHeight>>1), Define.SCREEN_WIDTH/2 + (ms_iOptionWidth>>1), ms_iPosY+(i*ms_iOptionHeight) + (ms_iOptionHeight>>1), false, true))
			{
				if(ms_iMarkedOption < ms_iNumOptions)
				{
					// Only the first frame of contact records the starting row; later frames keep
					// it.
					if(!ms_bTouched)
					{
						ms_iTouchedOption = i;
						ms_iReleasedOption = i;
						ms_bTouched = true;
					}
						// Dragging onto another row moves the mark there and makes that row the
						// release target.
						if(ms_iMarkedOption != i)
					{
						ms_iMarkedOption = i;
						ms_iReleasedOption = i;
						ms_bOptChanged = true;
					}
					break;
				}
			}
		if(!Main.GameScreenTouched(false, true))
		{
			if(ms_bTouched)
			{
				// A tap is a release on the row where the touch began, before one second of frames
				// has passed. Dragging to another row or holding longer does nothing.
				if(ms_iTouchedOption == ms_iReleasedOption && ms_iTouchedFrame < Main.ms_iTicksPerSecond)
				{
					if(ms_bAllowFireChange && ms_iOptionTextID[ms_iMarkedOption].length != 1)
					{
						// Advances with wrap-around. Example: length 3 and sub-option 2 give
						// (3+2+1)%3=0.
						ms_iSubOption[ms_iMarkedOption] = (byte) ((ms_iOptionTextID[ms_iMarkedOption].length + ms_iSubOption[ms_iMarkedOption] + 1) % ms_iOptionTextID[ms_iMarkedOption].length);
						ms_bSubOptChanged = true;						
					}
					else
					{
						ms_bSelected = true;
					}
				}
				ms_bTouched = false;
				ms_iTouchedFrame = 0;
			}
		}
		
		// No se ha seleccionado ninguna sub opcion, y ha pulsado alguna tecla
			if ( !ms_bSelected )
			{
				if ( Main.GameKeyPressed((byte) 0, true)||
					Main.GameKeyPressed((byte) 12, true) )
				{
					// Previous option with wrap-around. Example: 5 options and mark 0 give
					// (5+0-1)%5=4.
					ms_iMarkedOption = (byte) ((ms_iNumOptions + ms_iMarkedOption -1) % ms_iNumOptions);
					
					if ( ms_iMaxVisibleItems < ms_iNumOptions )
					{
						// Wrapping to the last option jumps the window to the end; otherwise the
						// window scrolls up one when the mark reaches its top row.
						if ( ms_iMarkedOption == ms_iNumOptions - 1 )
							ms_iFirstVisibleItem = ms_iNumOptions - ms_iMaxVisibleItems;
						else if(ms_iMarkedOption - ms_iFirstVisibleItem <= 0 && ms_iFirstVisibleItem > 0)
							ms_iFirstVisibleItem--;
					}
					
					// A single-option menu reports no change, so no sound and no animation
					// restart.
					if ( ms_iNumOptions > 1 )
						ms_bOptChanged = true;
				}
				else if ( Main.GameKeyPressed((byte) 1, true) ||
						Main.GameKeyPressed((byte) 18, true) )
				{
					// Next option with wrap-around. Example: 5 options and mark 4 give 0.
					ms_iMarkedOption = (byte) ((ms_iNumOptions + ms_iMarkedOption +1) % ms_iNumOptions);
					
					if ( ms_iMaxVisibleItems < ms_iNumOptions )
					{
						// Wrapping to 0 resets the window; otherwise it scrolls down one when the
						// mark reaches its last visible row.
						if ( ms_iMarkedOption == 0 )
							ms_iFirstVisibleItem = 0;
						else if(ms_iMarkedOption - ms_iFirstVisibleItem >= ms_iMaxVisibleItems-1 && ms_iFirstVisibleItem < ms_iNumOptions - ms_iMaxVisibleItems)
							ms_iFirstVisibleItem++;
					}
	
					
					if ( ms_iNumOptions > 1 )
						ms_bOptChanged = true;
				}
				else if(ms_iOptionTextID[ms_iMarkedOption].length > 1 )
				{
										
					if ( Main.GameKeyPressed((byte) 2, true) ||
						Main.GameKeyPressed((byte) 14, true) )
					{
						// Previous sub-option, with length added first so that 0 wraps to the last
						// entry. Setting NONE shows the flag up and the ball at rest instead of
						// replaying the animation.
						ms_iSubOption[ms_iMarkedOption] = (byte) ((ms_iOptionTextID[ms_iMarkedOption].length + ms_iSubOption[ms_iMarkedOption] - 1) % ms_iOptionTextID[ms_iMarkedOption].length);
						ms_bSubOptChanged = true;
						ms_bSubOptLeft = true;
						
						ms_iStateAnimation 	= NONE;
						
					}else if ( Main.GameKeyPressed((byte) 3, true) ||
							Main.GameKeyPressed((byte) 16, true) )
					{
						ms_iSubOption[ms_iMarkedOption] = (byte) ((ms_iOptionTextID[ms_iMarkedOption].length + ms_iSubOption[ms_iMarkedOption] + 1) % ms_iOptionTextID[ms_iMarkedOption].length);
						ms_bSubOptChanged = true;
						ms_bSubOptRight = true; 
						
						ms_iStateAnimation 	= NONE;
					}
				}
				
				// Confirming selects the marked option directly.
				if ( Main.GameKeyPressed((byte) 5, true) ||
						Main.GameScreenSoftkey(0) )
				{
					SndManager.PlayFX( (byte) 0, 0 );
					ms_bSelected = true;
				}
				
				if ( Main.GameKeyPressed((byte) 4, true)||
						Main.GameKeyPressed((byte) 15, true)||
						Main.GameKeyPressed((byte) 16, true)||
						Main.GameKeyPressed((byte) 3, true))
				{
					SndManager.PlayFX( (byte) 0, 0 );
					// Same rule as a tap: cycle the sub-option or select.
					if(ms_bAllowFireChange && ms_iOptionTextID[ms_iMarkedOption].length != 1)
					{
						ms_iSubOption[ms_iMarkedOption] = (byte) ((ms_iOptionTextID[ms_iMarkedOption].length + ms_iSubOption[ms_iMarkedOption] + 1) % ms_iOptionTextID[ms_iMarkedOption].length);
						ms_bSubOptChanged = true;						
					}
					else
					{
						ms_bSelected = true;
					}
				}
			}
			
			// Restarts the per-menu frame count whenever the option or sub-option changed this
			// frame.
			if(ms_bOptChanged || ms_bSubOptChanged)
				ms_iMenuFrame = 0;
			
			for (byte i = 0; i < ms_iExtraX.length; i++) {
				if(ms_iExtraX[i]> 0){
					// Moves by a third of the remaining distance plus 1, capped at 44, twice per
					// frame. Example: 240 gives 196 and then 152, and 30 gives 19 and then 12.
					ms_iExtraX[i]-= Math.min(44,  ((ms_iExtraX[i]/3))+1);
					ms_iExtraX[i]-= Math.min(44,  ((ms_iExtraX[i]/3))+1);
				}
			}
			
			if(ms_bOptChanged || ms_bSubOptChanged)
			{
				SndManager.PlayFX( (byte) 1, 0 );
				ms_iMenuFrame = 0;
				ms_iPointsModYFlag  = 0;
				// A change puts the ball at height SPRITE_DATA[47][4] in fall state 0. For a
				// sub-option change, the NONE case below then resets it to rest.
				ms_iPointsModYBall  = GfxManager.SPRITE_DATA[47][4];
				ms_iStateBall=0;
			}
			
			// With speed_frame 1, every frame passes the modulo tests below, so each state step
			// takes one frame.
			int speed_frame = 1;
		
			switch (ms_iStateAnimation) {
			
				case NONE:
				ms_iFrameBotton 	= 2;
				ms_iPointsModYFlag  = GfxManager.SPRITE_DATA[47][4];
				ms_iPointsModYBall  = 0;
				
					// A new mark restarts the sequence: background frame 0, flag down, ball
					// raised.
					if(ms_bOptChanged)
					{
						ms_iStateAnimation 	= STARTING;
						
						ms_iFrameBotton 	= 0;
						ms_iPointsModYFlag  = 0;
						ms_iPointsModYBall  = GfxManager.SPRITE_DATA[47][4];
					}
				break;
				
				case STARTING:
					if(Main.ms_iFrame%speed_frame == 0)
						{
						ms_iStateAnimation 	= MOVING;
						
					}
				break;
				
				case MOVING:
					if(Main.ms_iFrame%speed_frame == 0){
						// Background frames go 0, 1, 2 over successive frames, then DRAWING starts
						// with the ball falling.
						if(ms_iFrameBotton>1){
							ms_iStateAnimation = DRAWING;
							ms_iStateBall = 0;
						}else{ 
							ms_iFrameBotton++;
						}
					}
				break;
				
				case DRAWING:
					if(ms_iPointsModYFlag< GfxManager.SPRITE_DATA[47][4]){
						// The flag rises by half its height plus 1, capped at SPRITE_DATA[47][4].
						// Example: a cap of 40 gives 1, 2, 4, 7, 11, 17, 26 and then 40.
						ms_iPointsModYFlag = ms_iPointsModYFlag+((ms_iPointsModYFlag>>1)+1);
						ms_iPointsModYFlag = ms_iPointsModYFlag < GfxManager.SPRITE_DATA[47][4]? ms_iPointsModYFlag : GfxManager.SPRITE_DATA[47][4];
					}else{
						ms_iPointsModYFlag = GfxManager.SPRITE_DATA[47][4];
					}
					
					// The ball falls onto the row (0), bounces to 1/8 of the height (1) and falls
					// back (2), then bounces to 1/16 (3) and falls (4), staying at 0 in state 4.
					switch (ms_iStateBall) {
						case 0:
							
							if(ms_iPointsModYBall> 0)
								ms_iPointsModYBall -= ms_iSpeedBall;
							else{
								ms_iStateBall= 1;
								ms_iPointsModYBall=0;
							}
						
						break;
	
						case 1: // rebote 1
							if(ms_iPointsModYBall< (GfxManager.SPRITE_DATA[47][4]>>3)){
								// Rises by half its height plus 2. Example: a height of 40 gives 2
								// and then 5, the 1/8 limit.
								ms_iPointsModYBall+=(ms_iPointsModYBall>>1)+2;
							}else{
								ms_iPointsModYBall=(GfxManager.SPRITE_DATA[47][4]>>3);
								ms_iStateBall=2 ;
								ms_iFinalPointsModYBall=0;
							}
							
							break;
						
						case 2: // velocidad descendente
							if(ms_iFinalPointsModYBall< (GfxManager.SPRITE_DATA[47][4]>>3)){
								// The fall step grows, so the ball accelerates down and is clamped
								// at 0.
								ms_iFinalPointsModYBall+=(ms_iFinalPointsModYBall>>1)+2;
								if(ms_iPointsModYBall>ms_iFinalPointsModYBall)
									ms_iPointsModYBall-=ms_iFinalPointsModYBall;
								else
									ms_iPointsModYBall = 0;
							}else{
								ms_iPointsModYBall=0;
								ms_iStateBall= 3;
							}
							
						
						break;
					
						case 3:
							if(ms_iPointsModYBall< (GfxManager.SPRITE_DATA[47][4]>>4)){
								ms_iPointsModYBall+=(ms_iPointsModYBall>>1)+2;
							}else{
								ms_iPointsModYBall=(GfxManager.SPRITE_DATA[47][4]>>4);
								ms_iStateBall= 4;
								ms_iFinalPointsModYBall=0;
							}
							
							break;
						case 4:
							if(ms_iFinalPointsModYBall< (GfxManager.SPRITE_DATA[47][4]>>4)){
								ms_iFinalPointsModYBall+=(ms_iFinalPointsModYBall>>1)+2;
								if(ms_iPointsModYBall>ms_iFinalPointsModYBall)
									ms_iPointsModYBall-=ms_iFinalPointsModYBall;
								else
									ms_iPointsModYBall=0;
							}else{
								ms_iPointsModYBall=0;
							}
							
						
							break;
							
					}
				break;
			}
			
			if(Main.ms_iFrame%speed_frame == 0)					
				ms_iFrameLag = (ms_iFrameLag==0? 1:0);
			
			
			// Restarts from any state, because the NONE case only catches a change while the menu
			// is at rest.
			if(ms_bOptChanged)
			{
				ms_iStateAnimation 	= STARTING;
				ms_iFrameBotton 	= 0;
			}
			
		// Incremento los frames
		ms_iMenuFrame ++;
		ms_iGlobalFrame ++;
	
	}
	
	/**
	 * Sets which sub-option an option shows; the caller must keep both indices in range, since
	 * neither is checked.
	 */
	public static void SetSubOpcion( int _iOpcion, int _iSubOpcion )
	{
		ms_iSubOption[_iOpcion] = (byte) _iSubOpcion;
	}

	/**
	 * Draws the optional title band, then each row from top to bottom, one row height apart. The
	 * marked row also gets its flag, its ball and, for multi-entry options, blinking arrows.
	 */
	public static void Draw(Graphics _g, boolean _bDrawAddorn)
	{
		// Dibujo el titulo del menu
		
		if(ms_iTitleTxtID != -1){
			// Splits the title only on the first Draw after InitTextMenu.
			if(!ms_bSplitTitle){
				String[] _aux = new String[1];
				_aux[0] = ms_vText[ms_iTitleTxtID];
				FntManager.SplitString(_aux, (Define.SCREEN_WIDTH*7)/8, 2);
				ms_bSplitTitle = true;
			}
			
			// The band height is twice the font 2 height times FntManager.ms_iDrawRectFontLines.
			// Example: a height of 12 and 1 line gives a 24-pixel band starting 18 above the title
			// centre.
			int iAddH = (FntManager.FNT_HEIGHT[2]*FntManager.ms_iDrawRectFontLines)*2;
			int iAddY = ( ms_iPosY - ms_iOptionHeight)-((FntManager.FNT_HEIGHT[2] + iAddH)>>1);
			_g.setColor(-13914841);
			_g.fillRect(
				0, 
				iAddY,
				Define.SCREEN_WIDTH, 
				iAddH
				);
			_g.setColor(-14799045);
			_g.fillRect(0, iAddY-1, Define.SCREEN_WIDTH, 1);
			_g.fillRect(0, iAddY+iAddH-1, Define.SCREEN_WIDTH, 1);
			
			int _iRectTxtID = 2;
			// The title is centred one row height above the first row.
			FntManager.DrawFontInRectangle(_g ,_iRectTxtID ,new String[]{ms_vText[ms_iTitleTxtID]},Define.SCREEN_WIDTH/2,ms_iPosY - ms_iOptionHeight,(Define.SCREEN_WIDTH*7)/8,FntManager.GetHeight(_iRectTxtID),Graphics.VCENTER | Graphics.HCENTER, 2,999,false);
		}
		
		
		int		iPosY;
		int		iPosX, i;
		
		iPosY = ms_iPosY;
		int _fontId = ms_iFontID;

		// Dibujo item por item
		for ( i = 0; i < ms_iNumOptions; i++ )
		{	
			// Subtracting the remaining slide distance places rows left of their final x until
			// ms_iExtraX reaches zero.
			iPosX = ms_iPosX + (-ms_iExtraX[i]);
		// Highlight del item seleccionado
			if ( i == ms_iMarkedOption )
			{
				// Bandera del item seleccionado
				GfxManager.DrawSprite( GfxManager.BOTTON_ELEMENT[ms_iFrameLag], iPosX + (GfxManager.SPRITE_DATA[44][3]>>2), iPosY - ms_iPointsModYFlag, 0 );
				
				// Bola sobre el item, salvo mientras arranca la animacion
				if ( ms_iStateAnimation != STARTING && ms_iStateAnimation != MOVING )
					GfxManager.DrawSprite( GfxManager.BOTTON_ELEMENT[2], iPosX - (GfxManager.SPRITE_DATA[44][3]>>2) - (GfxManager.SPRITE_DATA[44][3]>>3), iPosY - (GfxManager.SPRITE_DATA[44][4]>>1) - (GfxManager.SPRITE_DATA[49][4]>>1) - ms_iPointsModYBall, 0 );
			}
		// Dibujo el fondo del item con el texto
			GfxManager.DrawSprite(GfxManager.BOTTON_MENU[(i == ms_iMarkedOption ? ms_iFrameBotton : 0)], iPosX, iPosY, 0);
			
			if ( ms_iHeaderTextID != null && ms_iHeaderTextID[i] != -1) // El header se antepone al texto de la opcion
			{
				if ( i == ms_iMarkedOption )
				{
					// The marked row's text is hidden while STARTING or MOVING plays.
					if (	ms_iStateAnimation == NONE ||
							ms_iStateAnimation == DRAWING||
							ms_iStateAnimation == FOCUS)
						
					FntManager.DrawFont( _g,_fontId, ms_vText[ms_iHeaderTextID[i]] + " " + ms_vText[ms_iOptionTextID[i][ms_iSubOption[i]]], iPosX, iPosY, ms_iTextAnchor, -1);
				}
				else{
					// Unmarked rows use ms_iFontHighlightID, and the marked row uses ms_iFontID.
					FntManager.DrawFont( _g, ms_iFontHighlightID, ms_vText[ms_iHeaderTextID[i]] + " " + ms_vText[ms_iOptionTextID[i][ms_iSubOption[i]]], iPosX, iPosY, ms_iTextAnchor, -1);
					
				}
			}
			else	// El header no tiene texto, no hay que pegarle ningun espacio
			{
				if ( i == ms_iMarkedOption )
				{
					if (	ms_iStateAnimation == NONE||
							ms_iStateAnimation == DRAWING||
							ms_iStateAnimation == FOCUS)
						FntManager.DrawFont( _g, _fontId, ms_vText[ ms_iOptionTextID[i][ms_iSubOption[i]] ], iPosX, iPosY, ms_iTextAnchor, -1 );
				}
				else{
					FntManager.DrawFont( _g, ms_iFontHighlightID, ms_vText[ ms_iOptionTextID[i][ms_iSubOption[i]] ], iPosX, iPosY, ms_iTextAnchor, -1);
				}
			}
			// Efecto de las flechas
			
			if ( ms_iOptionTextID[i].length > 1 )
			{
				// The arrows sit 7 pixels outside a span of 7/8 of the graphic width, each 5 wide
				// and 10 tall. Example: a width of 160 gives a span of 140, so the left tip is at
				// x-82.
				int _iOptionTextLength = GfxManager.ms_Grafico[59].getWidth()-(GfxManager.ms_Grafico[59].getWidth()>>3);
				// Pinto las flechas de los sub menus si es necesario
				
				_g.setColor(-13914841);
				
				if ( i == ms_iMarkedOption )
				{
						// Drawn on 3 of every 4 frames, which makes the arrows blink.
						if ((Main.ms_iFrame & 3) >= 1)
						{
							_g.fillTriangle(iPosX - (_iOptionTextLength >> 1) - 7 - 5, iPosY, iPosX - (_iOptionTextLength >> 1) - 7, iPosY - 5, iPosX - (_iOptionTextLength >> 1) - 7, iPosY + 5);
							_g.fillTriangle(iPosX + (_iOptionTextLength >> 1) + 7, iPosY - 5, iPosX + (_iOptionTextLength >> 1) + 7 + 5, iPosY, iPosX + (_iOptionTextLength >> 1) + 7, iPosY + 5);    
						}
					
				}
			}
						
			iPosY += ms_iOptionHeight;
		}
		
	}
	
}
