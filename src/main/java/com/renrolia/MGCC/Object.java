package com.renrolia.MGCC;

import ixtatec.microedition.lcdui.Graphics;

/**
 * Holds every scene object in parallel static arrays indexed by slot id (0 to MAX_OBJECTS-1); an
 * id of -1 means "no object" and the getters and setters ignore it.
 */
public class Object
{
	
	public static final int			T_OBSTACLE_MOBILE        = 1;
	public static final int			T_BALL  				 = 2;
	public static final int			T_PLAYER				 = 3;
	public static final int			T_HOLE	 				 = 4;
	public static final int			T_SISTER				 = 5;
	public static final int			T_OBSTACLE_STATIC  		 = 6;
	public static final int			T_PARTICLE				 = 7;
	public static final int			T_EXTRA_HOLE			 = 8;
	
	
	
	
	/**
	 * HIGHT must be H_PLANE or H_RELIEF; DrawObjects skips any other value, so such an object is
	 * never drawn.
	 */
	public static final int			H_PLANE					 = 0;  //profundidade de cena em relevo
	public static final int			H_RELIEF				 = 1; //objeto em relevo
	

	public static final int			MAX_OBJECTS 			= 24;

	// constantes para indexar o array (nomes mais claros)
	public static final int			RX        = 0;
	public static final int			RY        = 1;
	public static final int			RZ        = 2;
	public static final int			SPRID_F   = 3;
	public static final int			SPRID_N   = 4;
	public static final int			FLAGS     = 5;
	public static final int			COLOR     = 6;
	public static final int			LEVEL     = 7;
	public static final int			TYPE      = 8;
	public static final int			HIGHT      = 9;
	
	
	/**
	 * One row of 10 ints per slot, addressed by the RX to HIGHT indices above; positions are fixed
	 * point with 512 units per grid cell.
	 */
	public static int ms_iData[][] = new int[MAX_OBJECTS][10]; 

	public static int ms_iNumObjects;
	/**
	 * The first ms_iNumObjects entries are slot ids sorted by RX+RY ascending, so objects further
	 * back are drawn first.
	 */
	public static int ms_iOrderToDraw[] = new int[MAX_OBJECTS]; //ordem de desenho
	public static boolean ms_bExists[]  = new boolean[MAX_OBJECTS];
	public static boolean ms_bFarHole = true;

	/**
	 * Reuses the lowest free slot and returns its id, or -1 when all 24 slots are in use.
	 */
	public static int InsertObject(int _iSprID_F, int _iSprID_N, int _iRX, int _iRY, int _iRZ, int _iType, int _iHight)
	{
		//cria um novo objeto

		//se excedou a capacidade de objetos nao cria mais
		for (int i = 0; i < MAX_OBJECTS; i++) 
		{
			if (!ms_bExists[i]) 
			{
				ms_iData[i][RX]      = _iRX;
				ms_iData[i][RY]      = _iRY;
				ms_iData[i][RZ]      = _iRZ;
				ms_iData[i][SPRID_F] = _iSprID_F;
				ms_iData[i][SPRID_N] = _iSprID_N;
				ms_iData[i][COLOR]   = -1;
				ms_iData[i][FLAGS]   = 0;
				// LEVEL is set only here, so later moves along Z never change it; for example RZ =
				// 1536 gives level 3.
				ms_iData[i][LEVEL]   = _iRZ >> 9;
				ms_iData[i][TYPE]    = _iType;
				ms_iData[i][HIGHT]    = _iHight;
				
				//******** ordena o obj na ordem de desenho *********
				int iNewIndex = ms_iNumObjects; //insere no final
				// Uses <=, so a new object goes in front of existing objects with the same RX+RY
				// and is drawn before them.
				for (int j = 0; j < ms_iNumObjects; j++)
				{
					//insere no meio da lista de objetos
					if ((ms_iData[i][RX] + ms_iData[i][RY]) <= (ms_iData[ms_iOrderToDraw[j]][RX] + ms_iData[ms_iOrderToDraw[j]][RY]))
					{
						iNewIndex = j;
						break;
					}
				}

				for (int j = ms_iNumObjects; j > iNewIndex; j--)
					ms_iOrderToDraw[j] = ms_iOrderToDraw[j - 1];

				ms_iOrderToDraw[iNewIndex] = i;
				ms_iNumObjects++;
				//************************************************
				
				//objeto esta vivo
				ms_bExists[i] = true;
				return i;
			}
		}
		return -1; //erro: capacidade esgotada
	}


	/**
	 * Always returns -1, so assigning the result to a stored id clears it. Deleting a slot that is
	 * not in use does nothing.
	 */
	public static int DeleteObject(int _iObjID)
	{
		//remove o objeto
		if ( ms_bExists[_iObjID] == true ){
			//ordem de renderizacao

			boolean bFound = false;

			// Shifts every entry after the removed id one place left; stopping at MAX_OBJECTS-2
			// keeps the i+1 read inside the array.
			for (int i=0;i<MAX_OBJECTS - 1;i++){
				if (ms_iOrderToDraw[i] == _iObjID)
					bFound = true;

				if (bFound)
					ms_iOrderToDraw[i] = ms_iOrderToDraw[i+1];

			}


			ms_iNumObjects--;

			//objeto esta morto
			ms_bExists[_iObjID] = false;
		}
		return -1;
	}


	public static int DeleteObjects()
	{
		//remove todos os objetos
		//ordem de renderizacao
		ms_iNumObjects = 0;

		for (int i=0;i<MAX_OBJECTS;i++)
			ms_bExists[i] = false;

		return -1;
	}




	public static int LV_DRAWALWAYS = -99;
	public static void DrawObject(int _iObjID, Graphics _g, int _iLevel)
	{

		// Objects whose LEVEL is at or above ModeGame.ms_iLevels are drawn on every level pass.
		if ( _iLevel == LV_DRAWALWAYS || ms_iData[_iObjID][LEVEL] == _iLevel || ms_iData[_iObjID][LEVEL] >= ModeGame.ms_iLevels ){
			
			switch ( ms_iData[_iObjID][TYPE] )
			{
				case Object.T_PLAYER:
				
					// ms_bFarHole is left over from whichever hole was drawn most recently. In
					// this pass that means holes earlier in the draw order decide whether the
					// player appears.
					if ( ms_bFarHole == false && Main.ms_iState != 112 ) return;
					
					ModeGame.ms_Player.setDrawX(ToDrawX(_iObjID));
					ModeGame.ms_Player.setDrawY(ToDrawY(_iObjID));
					ModeGame.ms_Player.drawFrame(_g,GfxManager.ms_iZoom );
					_g.setAlpha(255);
				break;
				case T_SISTER:
				
					if ( ms_bFarHole == false && Main.ms_iState != 112 ) return;
					
					if ( ModeWorld.ms_iPlayer == 1 && ModeGame.ms_iStatePlayer != 3 ){
						ModeGame.ms_PlayerSister.setDrawX(ToDrawX(_iObjID));
						ModeGame.ms_PlayerSister.setDrawY(ToDrawY(_iObjID));
						ModeGame.ms_PlayerSister.drawFrame(_g,GfxManager.ms_iZoom );
					}
				break;
				case Object.T_PARTICLE:
					byte frame = ms_pStarFrame[_iObjID];
               		// The clip rectangle is the frame's REFX/REFY box, and the whole strip is
               		// shifted so the frame's X/Y lands in it. COLOR moves the strip up by one
               		// 7-pixel row per colour.
               		int clipX = ToDrawX(_iObjID) + ms_pPosX[_iObjID] - PARTICLE_DATA[frame][4];
					int clipY = ToDrawY(_iObjID) + ms_pPosY[_iObjID] - PARTICLE_DATA[frame][5] ;
					int drawX = ( ToDrawX(_iObjID) + ms_pPosX[_iObjID] - PARTICLE_DATA[frame][0] ) - PARTICLE_DATA[frame][4];
					int drawY = ( ToDrawY(_iObjID) + ms_pPosY[_iObjID] - PARTICLE_DATA[frame][1] - PARTICLE_DATA[frame][5] ) - ms_iData[_iObjID][Object.COLOR];
					
					
					_g.setClip(clipX, clipY, PARTICLE_DATA[frame][2], PARTICLE_DATA[frame][3]);
					_g.drawImage(GfxManager.ms_Grafico[83], drawX , drawY, 0);
					// Restores a fixed 176x206 clip, not the clip that was set before.
					_g.setClip(0,0, 176, 206);
				break;
				
				case T_OBSTACLE_MOBILE:
					int iTranform = 0;
					
					if ( ModeGame.ms_iStageField == 2 || ModeGame.ms_iStageField == 3 || ModeGame.ms_iStageField == 4 )
					{
						if ( ModeGame.ms_iMobileObjectsPath[_iObjID][0][5] == 0 ){
							// Transform 2 is used when the global flag matches the object's
							// orientation (false with 0, true with 1) while path flag 5 is 0, and
							// when they differ otherwise.
							if (( ModeGame.ms_bOrientation_MO == false && ModeGame.ms_iMobileObjectsOrientation[_iObjID]== 0 ) 
								|| (ModeGame.ms_bOrientation_MO == true && ModeGame.ms_iMobileObjectsOrientation[_iObjID]== 1 ) )
								{
									iTranform = 2;
								}
						}
						else 
						{
							if (( ModeGame.ms_bOrientation_MO == true && ModeGame.ms_iMobileObjectsOrientation[_iObjID]== 0 ) 
								|| (ModeGame.ms_bOrientation_MO == false && ModeGame.ms_iMobileObjectsOrientation[_iObjID]== 1) )
								{
									iTranform = 2;
								}
						}
					}
					
					// ms_iZoom must be 0 or 1 to pick SPRID_F or SPRID_N; any other value would
					// read FLAGS or a later field as a sprite id.
					GfxManager.DrawSprite(ms_iData[_iObjID][Object.SPRID_F + GfxManager.ms_iZoom], ToDrawX(_iObjID), ToDrawY(_iObjID), iTranform);
				
				break;
				case T_BALL:
				
					if ( Main.ms_iState < 110 ){
					
						if (ms_iData[_iObjID][LEVEL] == _iLevel || ms_iData[_iObjID][LEVEL] >= 0){
							
							if ( ModeGame.ms_iActiveSO == -1 ){
								int iDrawX = ToDrawX(_iObjID);
								int iDrawY = ToDrawY(_iObjID);
								
								_g.setColor(0xffffffff);
								_g.fillRoundRect(iDrawX - (ModeGame.ms_iDrawBallSize >> 1), iDrawY - ModeGame.ms_iDrawBallSize, ModeGame.ms_iDrawBallSize, ModeGame.ms_iDrawBallSize);
							}
						}
					}
					
					// For the first 15 frames of states 110/112 the ball sinks into the hole. The
					// clip ends just below the hole's centre line, so the ball vanishes as it
					// drops. Each frame lowers it by 2*size/3, for example 4 px when the size is
					// 6.
					if ( ( Main.ms_iState == 110 || Main.ms_iState == 112 ) && Main.ms_iStateFrames < 15){
						int iHoleX = GetDrawX( ModeGame.ms_iObjExtraHole[ModeGame.ms_iBallAnimHoleIndex] );
						int iHoleY = GetDrawY( ModeGame.ms_iObjExtraHole[ModeGame.ms_iBallAnimHoleIndex] ) -  (ModeGame.ms_iDrawBallHole >>1);
						
						int iBallPosY =  (iHoleY - (ModeGame.ms_iDrawBallHole >>1)) + (((( ModeGame.ms_iDrawBallSize << 1 ) * Main.ms_iStateFrames ) / 3 ));
						
						_g.setColor(0xffffffff);
						
						_g.setClip(0,0,176,iHoleY + (ModeGame.ms_iDrawBallHole >>1) - (ModeGame.ms_iDrawBallHole>>3) );
						
						_g.fillRoundRect(iHoleX - (ModeGame.ms_iDrawBallSize >> 1), iBallPosY - (ModeGame.ms_iDrawBallSize >> 2), ModeGame.ms_iDrawBallSize, ModeGame.ms_iDrawBallSize);
						
						_g.restoreClip();
					}
					
				break;
				
				case T_OBSTACLE_STATIC:				
					GfxManager.DrawSprite(ms_iData[_iObjID][Object.SPRID_F + GfxManager.ms_iZoom], ToDrawX(_iObjID), ToDrawY(_iObjID), 0);	
				break;
				case T_HOLE:
				
						// The hole sprite is drawn only when the ball is more than 1024 units (two
						// cells) away on either axis; the black opening below is always drawn.
						if ( Math.abs(Object.GetX(_iObjID) - Object.GetX(ModeGame.ms_iObjBall)) > 1024 
							|| Math.abs(Object.GetY(_iObjID) - Object.GetY(ModeGame.ms_iObjBall)) > 1024 ){
							//estÃ¡ longe da bola
							GfxManager.DrawSprite(ms_iData[_iObjID][Object.SPRID_F + GfxManager.ms_iZoom], ToDrawX(_iObjID), ToDrawY(_iObjID), ms_iData[_iObjID][Object.FLAGS]);
						}
					
						// Reset before the test, so the flag ends true only if the player is more
						// than two cells from this hole.
						ms_bFarHole = false;
						
						if ( Math.abs(Object.GetX(_iObjID) - Object.GetX(ModeGame.ms_iObjPlayer)) > 1024 
							|| Math.abs(Object.GetY(_iObjID) - Object.GetY(ModeGame.ms_iObjPlayer)) > 1024 ){
							//estÃ¡ longe do player
							ms_bFarHole = true;
						}	
					
											
						_g.setColor(0xFF000000);
						_g.fillRoundRect(ToDrawX(_iObjID) - (ModeGame.ms_iDrawBallHole >> 1), ToDrawY(_iObjID) -  (ModeGame.ms_iDrawBallHole >> 2), ModeGame.ms_iDrawBallHole, ModeGame.ms_iDrawBallHole >> 1);
				
				
				break;
				case T_EXTRA_HOLE:
				
						if ( Math.abs(Object.GetX(_iObjID) - Object.GetX(ModeGame.ms_iObjBall)) > 1024 
							|| Math.abs(Object.GetY(_iObjID) - Object.GetY(ModeGame.ms_iObjBall)) > 1024 ){
							//estÃ¡ longe da bola
							GfxManager.DrawSprite(ms_iData[_iObjID][Object.SPRID_F + GfxManager.ms_iZoom], ToDrawX(_iObjID), ToDrawY(_iObjID), ms_iData[_iObjID][Object.FLAGS]);
						}
					
						ms_bFarHole = false;
						
						if ( Math.abs(Object.GetX(_iObjID) - Object.GetX(ModeGame.ms_iObjPlayer)) > 1024 
							|| Math.abs(Object.GetY(_iObjID) - Object.GetY(ModeGame.ms_iObjPlayer)) > 1024 ){
							//estÃ¡ longe do player
							ms_bFarHole = true;
						}	
					
						_g.setColor(0xFF000000);
						_g.fillRoundRect(ToDrawX(_iObjID) - (ModeGame.ms_iDrawBallHole >> 1), ToDrawY(_iObjID) -  (ModeGame.ms_iDrawBallHole >> 2), ModeGame.ms_iDrawBallHole, ModeGame.ms_iDrawBallHole >> 1);
				
				
				break;
				default:
					GfxManager.DrawSprite(ms_iData[_iObjID][Object.SPRID_F + GfxManager.ms_iZoom], ToDrawX(_iObjID), ToDrawY(_iObjID), ms_iData[_iObjID][Object.FLAGS]);
				break;
			} 
		}
	}


	/**
	 * All H_PLANE objects are drawn before any H_RELIEF object, so raised objects always cover
	 * flat ones whatever their depth order.
	 */
	public static void DrawObjects(Graphics _g, int _iLevel)
	{
		//desenha todos os objetos
		for (int i = 0; i < ms_iNumObjects; i++)
		{
			if ( ms_iData[ms_iOrderToDraw[i]][HIGHT] == H_PLANE ) 
				DrawObject(ms_iOrderToDraw[i], _g, _iLevel);
		}
		

		for (int i = 0; i < ms_iNumObjects; i++)
		{
			if ( ms_iData[ms_iOrderToDraw[i]][HIGHT] == H_RELIEF ) 
				DrawObject(ms_iOrderToDraw[i], _g, _iLevel);
		}
		
		// Particles advance once per DrawObjects call, so their speed depends on how often the
		// scene is drawn.
		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if ( ms_iData[i][TYPE] == T_PARTICLE ) {
				ms_pPosX[i] += ms_pVelX[i];
				// Y is subtracted, so a positive VelY moves the particle up the screen.
				ms_pPosY[i] -= ms_pVelY[i];
				
				// Walks frames 0 to 2 over the lifetime; with a limit of 10, time 0-4 gives 0, 5-9
				// gives 1, and 10-11 gives 2.
				ms_pStarFrame[i] = (byte) ((ms_pTime[i] << 1) / ms_pTimeLimit[i]);
							
				
				// Compares the value before the increment, so a particle lives for limit+2
				// updates.
				if (ms_pTime[i]++ > ms_pTimeLimit[i])
					DeleteObject(i);
			}
		}

		
	}
	
	

	/**
	 * Makes at most one neighbour swap per call, so the draw order stays sorted only if one step
	 * passes no more than one neighbour in RX+RY.
	 */
	public static void MoveObject(int _iObjID, int _iIncX, int _iIncY, int _iIncZ)
	{//muda a posicao do objeto
		if (_iObjID != -1) 
		{
			//atualiza a posicao do objeto
			ms_iData[_iObjID][RX] += _iIncX;
			ms_iData[_iObjID][RY] += _iIncY;
			ms_iData[_iObjID][RZ] += _iIncZ;

			//******** reordena o objeto na lista de objetos ********

			//subiu
			if (_iIncX + _iIncY < 0)
			{
				for (int i = 1; i < ms_iNumObjects; i++)
				{
					if (ms_iOrderToDraw[i] == _iObjID)
					{
						if ((ms_iData[ms_iOrderToDraw[i]][RX] + ms_iData[ms_iOrderToDraw[i]][RY]) < (ms_iData[ms_iOrderToDraw[i-1]][RX] + ms_iData[ms_iOrderToDraw[i-1]][RY]))
						{
							int iPos = ms_iOrderToDraw[i-1];
							ms_iOrderToDraw[i-1] = ms_iOrderToDraw[i];
							ms_iOrderToDraw[i] = iPos;
						}
						break;
					}
				}
			}

			//desceu
			if (_iIncX + _iIncY > 0)
			{
				// Stops one entry early because the check reads entry i+1.
				for (int i = 0; i < ms_iNumObjects-1; i++)
				{

					if (ms_iOrderToDraw[i] == _iObjID)
					{
						if ((ms_iData[ms_iOrderToDraw[i]][RX] + ms_iData[ms_iOrderToDraw[i]][RY]) > (ms_iData[ms_iOrderToDraw[i+1]][RX] + ms_iData[ms_iOrderToDraw[i+1]][RY]))
						{
							int iPos = ms_iOrderToDraw[i+1];
							ms_iOrderToDraw[i+1] = ms_iOrderToDraw[i];
							ms_iOrderToDraw[i] = iPos;
						}
						break;
					}
				}
			}
			//***************************************************
		}
	}


	/**
	 * Like MoveObject, this makes a single neighbour swap, which is enough only for small position
	 * changes.
	 */
	public static void SetObjectPos(int _iObjID, int _iNewX, int _iNewY, int _iNewZ)
	{//muda a posicao do objeto do obj _iObjecjID para _iNewX/_iNewY/_iNewZ
		if (_iObjID != -1) 
		{
			// The RX+RY sum before the change decides whether the object moved back or forward in
			// depth.
			int iOldPos = ms_iData[_iObjID][RX] + ms_iData[_iObjID][RY];

			//coloca o objeto na nova posicao
			ms_iData[_iObjID][RX] = _iNewX;
			ms_iData[_iObjID][RY] = _iNewY;
			ms_iData[_iObjID][RZ] = _iNewZ;

			//******** reordena o objeto na lista de objetos ********

			//subiu
			if (iOldPos > ms_iData[_iObjID][RX] + ms_iData[_iObjID][RY])
			{
				for (int i = 1; i < ms_iNumObjects; i++)
				{
					if (ms_iOrderToDraw[i] == _iObjID)
					{
						if ((ms_iData[ms_iOrderToDraw[i]][RX] + ms_iData[ms_iOrderToDraw[i]][RY]) < (ms_iData[ms_iOrderToDraw[i-1]][RX] + ms_iData[ms_iOrderToDraw[i-1]][RY]))
						{
							int iPos = ms_iOrderToDraw[i-1];
							ms_iOrderToDraw[i-1] = ms_iOrderToDraw[i];
							ms_iOrderToDraw[i] = iPos;
						}
						break;
					}
				}
			}

			//desceu
			if (iOldPos < ms_iData[_iObjID][RX] + ms_iData[_iObjID][RY])
			{
				for (int i = 0; i < ms_iNumObjects - 1; i++)
				{
					if (ms_iOrderToDraw[i] == _iObjID)
					{
						if ((ms_iData[ms_iOrderToDraw[i]][RX] + ms_iData[ms_iOrderToDraw[i]][RY]) > (ms_iData[ms_iOrderToDraw[i+1]][RX] + ms_iData[ms_iOrderToDraw[i+1]][RY]))
						{
							int iPos = ms_iOrderToDraw[i+1];
							ms_iOrderToDraw[i+1] = ms_iOrderToDraw[i];
							ms_iOrderToDraw[i] = iPos;
						}
						break;
					}
				}
			}
			//***************************************************
		}
	}


	public static int GetGridX(int _iObjID)
	{//retorna a posicao x do obj _iObjID (baseado nas coordenadas do grid)
		if (_iObjID != -1)
			return (ms_iData[_iObjID][RX] >> 9);
		return -1;
	}


	public static int GetGridY(int _iObjID)
	{//retorna a posicao y do obj _iObjID (baseado nas coordenadas do grid)
		if (_iObjID != -1)
			return (ms_iData[_iObjID][RY] >> 9);
		return -1;
	}


	/**
	 * Returns the LEVEL stored at insertion, not the current RZ >> 9.
	 */
	public static int GetGridZ(int _iObjID)
	{//retorna o nivel z do obj _iObjID (baseado nas coordenadas do grid)
		if (_iObjID != -1)
			return (ms_iData[_iObjID][LEVEL]);
		return -1;
	}


	public static int GetDrawX(int _iObjID)
	{//retorna a posicao x do obj _iObjID (baseado nas coordenadas do display)
		if (_iObjID != -1)
			return ToDrawX(_iObjID);
		return -1;
	}


	public static int GetDrawY(int _iObjID)
	{//retorna a posicao y do obj _iObjID (baseado nas coordenadas do display)
		if (_iObjID != -1)
			return ToDrawY(_iObjID);
		return -1;
	}


	public static int GetRelativeDrawX(int _iObjID)
	{//retorna a posicao x do obj _iObjID (relativo a esquerda do char do tile)
		if (_iObjID != -1)
			return (((ms_iData[_iObjID][RY] - ms_iData[_iObjID][RX]) * (ModeGame.ms_iDrawTile_width >> 1)) >> 9);
		return -1;
	}


	public static int GetRelativeDrawY(int _iObjID)
	{//retorna a posicao y do obj _iObjID (relativo a esquerda do char do tile)
		if (_iObjID != -1)
			return  ( ((ms_iData[_iObjID][RY] + ms_iData[_iObjID][RX]) * (ModeGame.ms_iDrawTile_width >> 2)) >> 9 ) -
							((ms_iData[_iObjID][RZ] * (ModeGame.ms_iDrawTile_height >> 1)) >> 9);
		return -1;
	}


	public static int GetX(int _iObjID)
	{//retorna a posicao x do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1)
			return ms_iData[_iObjID][RX];
		return -1;
	}


	public static int GetY(int _iObjID)
	{//retorna a posicao y do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1)
			return ms_iData[_iObjID][RY];
		return -1;
	}


	public static int GetZ(int _iObjID)
	{//retorna a posicao z do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1)
			return ms_iData[_iObjID][RZ];
		return -1;
	}


	public static void SetX(int _iObjID, int x)
	{//define a posicao x do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1) ms_iData[_iObjID][RX] = x;
	}


	public static void SetY(int _iObjID, int y)
	{//define a posicao y do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1) ms_iData[_iObjID][RY] = y;
	}


	public static void SetZ(int _iObjID, int z)
	{//define a posicao z do obj _iObjID (baseado nas coordenadas runtime)
		if (_iObjID != -1) ms_iData[_iObjID][RZ] = z;
	}


	public static void SetImage(int _iObjID, int imgFar, int imgNear)
	{//define a imagem do objeto
		if (_iObjID != -1)
		{
			ms_iData[_iObjID][SPRID_F] = imgFar;
			ms_iData[_iObjID][SPRID_N] = imgNear;
		}
	}
	
	//converte de runtime para draw
	private static int ToDrawX(int _iObjID)
	{
		// Isometric projection: with a tile width of 32, RY-RX = 512 (one cell) moves the point 16
		// px left of ms_iDrawScenario_xPos.
		return ModeGame.ms_iDrawScenario_xPos - ( (
				(ms_iData[_iObjID][RY] - ms_iData[_iObjID][RX]) * (ModeGame.ms_iDrawTile_width >> 1)) 
				>> 9);
	}


	private static int ToDrawY(int _iObjID)
	{
		// With a tile width of 32, RX+RY = 512 lowers the point by 8 px. RZ = 512 raises it by
		// half the tile height.
		return ModeGame.ms_iDrawScenario_yPos + ((
				( (ms_iData[_iObjID][RY] + ms_iData[_iObjID][RX]) * (ModeGame.ms_iDrawTile_width >> 2)) 
				>> 9)- ((ms_iData[_iObjID][RZ] * (ModeGame.ms_iDrawTile_height >> 1)) 
				>> 9));
	}
	
		
	public static int ToDrawX(int _iRunX, int _iRunY)
	{
		return ModeGame.ms_iDrawScenario_xPos - (((_iRunY - _iRunX) * (ModeGame.ms_iDrawTile_width >> 1)) >> 9);
	}


	public static int ToDrawY(int _iRunX, int _iRunY, int _iRunZ)
	{
		return ModeGame.ms_iDrawScenario_yPos + (((_iRunY + _iRunX) * (ModeGame.ms_iDrawTile_width >> 2)) >> 9)
				- ((_iRunZ * (ModeGame.ms_iDrawTile_height >> 1)) >> 9);
	}
	
	private static void ReorderObject(int _iObjID)
	{//reordena o objeto na ordem de desenho
		boolean bFound = false;

		//remove o objeto da lista
		for (int i = 0; i < ms_iNumObjects; i++) 
		{
			if (ms_iOrderToDraw[i] == _iObjID)
				bFound = true;

			if (bFound)
				ms_iOrderToDraw[i] = ms_iOrderToDraw[i+1];
		}

		//======

		int iNewIndex = ms_iNumObjects - 1; //insere no final

		for (int j = 0; j < ms_iNumObjects - 1; j++)
		{
			//insere no meio da lista de objetos
			if ((ms_iData[_iObjID][RX] + ms_iData[_iObjID][RY]) <= (ms_iData[ms_iOrderToDraw[j]][RX] + ms_iData[ms_iOrderToDraw[j]][RY]))
			{
				iNewIndex = j;
				break;
			}
		}

		for (int j = ms_iNumObjects; j > iNewIndex; j--)
			ms_iOrderToDraw[j] = ms_iOrderToDraw[j - 1];
	}
	
	//particulas
 	static byte PARTICLE_DATA [][]={ // X, Y,  W, H, REFX, REFY
									{0, 0, 7, 7, 4, 4}, //star 0 - x, y, w, h
									{7, 1, 5, 5, 3, 3}, //star 1 - x, y, w, h
									{12, 2, 3, 3, 2, 2}, //star 2 - x, y, w, h

									{15, 0, 7, 7, 4, 4}, //star 0 - x, y, w, h
									{22, 1, 5, 5, 3, 3}, //star 1 - x, y, w, h
									{27, 2, 3, 3, 2, 2}, //star 2 - x, y, w, h
									
									{30, 0, 7, 7, 4, 4}, //star 0 - x, y, w, h
									{37, 1, 5, 5, 3, 3}, //star 1 - x, y, w, h
									{42, 2, 3, 3, 2, 2}, //star 2 - x, y, w, h
									};
	//somente star
	static byte[]ms_pStarFrame;			  			// star frame
	static int[] ms_pTime;							// time (in frames)
	static int[] ms_pTimeLimit;						// time limit
	static short[] ms_pPosX;					 	// posicao x do pixel dentro do tile
	static short[] ms_pPosY; 						// posicao y do pixel dentro do tile
	static short[] ms_pVelX;						// velocidade x do pixel dentro do tile
	static short[] ms_pVelY;						// velocidade y do pixel dentro do tile
	
	static final byte PART_STAR				= 2;
	
	static final int PSTAR_COLORS = 8;  //numero de cores de estrelas na strip de particulas
	
	
		static
	{
		ms_pStarFrame = new byte[MAX_OBJECTS];
		ms_pTime = new int[MAX_OBJECTS];
		ms_pTimeLimit = new int[MAX_OBJECTS];
		ms_pPosX = new short[MAX_OBJECTS];
		ms_pPosY = new short[MAX_OBJECTS];
		ms_pVelX = new short[MAX_OBJECTS];
		ms_pVelY = new short[MAX_OBJECTS];
	}
	
	/**
	 * _iTime must be positive because the limit is used as a divisor when the frame is computed.
	 * FLAGS, sprite ids and HIGHT keep whatever the slot held before.
	 */
	static int InsertParticle(int _iRX, int _iRY, int _iRZ, int _iVelX, int _iVelY, byte _iTime, int _iColor )
	{

		//se excedou a capacidade de objetos nao cria mais
		for (int i = 0; i < MAX_OBJECTS; i++) 
		{
			if (!ms_bExists[i]) 
			{
				ms_iData[i][RX]      = _iRX;
				ms_iData[i][RY]      = _iRY;
				ms_iData[i][RZ]      = _iRZ;
				// Stores the colour as a pixel offset of 7 rows per colour (the frame-0 height),
				// for example colour 2 gives 14.
				ms_iData[i][COLOR]   = _iColor * PARTICLE_DATA[0][3];
				ms_iData[i][LEVEL]   = _iRZ >> 9;
				ms_iData[i][TYPE]    = T_PARTICLE;
				
				//particulas
				ms_pTime[i] = 0;
				ms_pTimeLimit[i] = _iTime;
				
					
					ms_pStarFrame[i] = 0;
					ms_pPosX[i] = 0;
					ms_pPosY[i] = 0;
					ms_pVelX[i] = (short) _iVelX;
					ms_pVelY[i] = (short) _iVelY;
				
				
				//******** ordena o obj na ordem de desenho *********
				int iNewIndex = ms_iNumObjects; //insere no final
				for (int j = 0; j < ms_iNumObjects; j++)
				{
					//insere no meio da lista de objetos
					if ((ms_iData[i][RX] + ms_iData[i][RY]) <= (ms_iData[ms_iOrderToDraw[j]][RX] + ms_iData[ms_iOrderToDraw[j]][RY]))
					{
						iNewIndex = j;
						break;
					}
				}

				for (int j = ms_iNumObjects; j > iNewIndex; j--)
					ms_iOrderToDraw[j] = ms_iOrderToDraw[j - 1];

				ms_iOrderToDraw[iNewIndex] = i;
				ms_iNumObjects++;
				//************************************************
				
				//objeto esta vivo
				ms_bExists[i] = true;
				return i;
			}
		}
		return -1; //erro: capacidade esgotada

	}
}
