/*
 * On-screen keyboard of three rows with 10, 10 and 9 keys. The constructor lays the keys out
 * centred on x = 88 and caches each key's top-left corner. keyboardPressed hit-tests a pointer
 * against those corners to move the focus and set the shared pressed flag. While the flag is set,
 * paint draws every key plus an enlarged copy of the focused key above it. keyboardReleased
 * hit-tests again and stores the key's character in a one-character buffer. getCurrentString or
 * getCurrentChar consume that buffer.
 */
package com.renrolia.MGCC;

import ixtatec.microedition.lcdui.Graphics;

public class VirtualKeyBoard {

	private int ms_iPosX, ms_iPosY;
	private int ms_iFontID;
	private int ms_iWidth, ms_iHeight;
	
	private int keySeparation;

	private int keySizeX = 0;
	private int keySizeY = 0;

	/**
	 * The '>' key yields a space on release, while '<' is stored as '<' itself.
	 */
	private static String[][] TECLADO_VIRTUAL = new String[][] {
		{ "Q",
		  "W",
		  "E",
		  "R",
		  "T",
		  "Y",
		  "U",
		  "I",
		  "O",
		  "P" }, { "A",
				  "S",
				  "D",
				  "F",
				  "G",
				  "H",
				  "J",
				  "K",
				  "L",
				  "\u00d1" }, { "Z",
					  "X",
					  "C",
					  "V",
					  "B",
					  "N",
					  "M", 
					  ">", "<" } };
	
	/**
	 * Sized by row count and first-row length, so row 2 uses only 9 of its 10 slots.
	 */
	private int[][][] posicionesTecladoVirtual = 
		new int[TECLADO_VIRTUAL.length][TECLADO_VIRTUAL[0].length][2];
	private int[] deltaXPosRow;
	private int[] focusKey;

	/**
	 * Static, so it is shared by all instances. It is set by a hit in keyboardPressed, cleared by
	 * keyboardReleased, and read by paint.
	 */
	public static boolean ms_bPressedKey;

	//Se encarga de inicializar el teclado virtual con el ancho, posicion x,y del teclado y el tamaño de las letras.
	public VirtualKeyBoard(int _iFontID, int _iY, int _iDiametreX, int _iDiametreY, int _iSeparation) {

		deltaXPosRow = new int[3];
		focusKey=new int[2];
		
		ms_iFontID = _iFontID;
		ms_iPosY = _iY;

		keySizeX = _iDiametreX;
		keySizeY = _iDiametreY;
		keySeparation = _iSeparation;
		// Example with key size 14 and separation 2: width = 10 × 16 − 4 = 156, so ms_iPosX = 88 −
		// 78 = 10.
		ms_iWidth = TECLADO_VIRTUAL[0].length * (keySizeX + keySeparation) - 2*keySeparation;
		ms_iPosX = 88 - (ms_iWidth >> 1);
		// Height is based on the font's maximum height, not on keySizeY.
		ms_iHeight = TECLADO_VIRTUAL.length * (FntManager.FNT_MAXHEIGHT[ms_iFontID] + keySeparation);
		
		deltaXPosRow[0] = 0;
		// Each row is shifted so its centre matches row 0. With the example sizes, row 1 gives 0
		// and row 2 gives 78 − ((9 × 16 − 4) >> 1) = 8.
		deltaXPosRow[1] = (ms_iWidth>>1) - (((TECLADO_VIRTUAL[1].length*(keySizeX + keySeparation)) - 2*keySeparation)>>1);
		deltaXPosRow[2] = (ms_iWidth>>1) - (((TECLADO_VIRTUAL[2].length*(keySizeX + keySeparation)) - 2*keySeparation)>>1);
		
		int tmpX=ms_iPosX;
		int tmpY=ms_iPosY;
		
		// The cached corners are what the hit tests use. Each row moves down by keySizeY +
		// separation.
		for(int r = 0; r< TECLADO_VIRTUAL.length;r++){
			tmpX = ms_iPosX + deltaXPosRow[r];
			for(int c = 0; c< TECLADO_VIRTUAL[r].length; c++){
				posicionesTecladoVirtual[r][c][0]=tmpX;
				posicionesTecladoVirtual[r][c][1]=tmpY;
				tmpX += keySizeX + keySeparation;
			}
			tmpY += keySizeY + keySeparation;
		}
		
	}

	public int getWidht() {
		return ms_iWidth;
	}

	public int getHeight() {
		return ms_iHeight;
	}

	//Pinta el teclado virtual.
	public void paint(Graphics _g, int _iExtraX) {

		// _iExtraX shifts only the drawing, because the hit tests keep using the cached positions.
		int tmpx, tmpy = ms_iPosY;
		int focusPosX=-1, focusPosY=-1;
		String zFocusLetter="";
		
		for(int r = 0; r< TECLADO_VIRTUAL.length; r++)
		{

			tmpx = ms_iPosX + deltaXPosRow[r] + _iExtraX;
			for (int c = 0; c < TECLADO_VIRTUAL[r].length; c++) {
			
				if( r == focusKey[0] && c == focusKey[1] )
				{
					focusPosX=tmpx;
					focusPosY=tmpy;
					zFocusLetter=TECLADO_VIRTUAL[r][c];
				}
				
				// '>' and '<' are drawn as orange triangles pointing right and left. Every other
				// key is drawn as text at the key centre.
				if( TECLADO_VIRTUAL[r][c].equals(">")){
					_g.setColor(0xFFFF4400);
					_g.fillTriangle((tmpx+(keySizeX>>1)), (tmpy+(keySizeY>>1))-5, (tmpx+(keySizeX>>1))+5, (tmpy+(keySizeY>>1)), (tmpx+(keySizeX>>1)), (tmpy+(keySizeY>>1))+5);
				}else if (TECLADO_VIRTUAL[r][c].equals("<")){
					_g.setColor(0xFFFF4400);
					_g.fillTriangle((tmpx+(keySizeX>>1))-2, (tmpy+(keySizeY>>1)), (tmpx+(keySizeX>>1))+2, (tmpy+(keySizeY>>1))-5, (tmpx+(keySizeX>>1))+2, (tmpy+(keySizeY>>1))+5);
				}else{
					FntManager.DrawFont(_g, ms_iFontID, TECLADO_VIRTUAL[r][c], tmpx+(keySizeX>>1), tmpy+(keySizeY>>1), 3, 0xFFffffff);
				}
				tmpx += keySizeX + keySeparation;
			}
			tmpy += keySizeY + keySeparation;
		}
		
		
		// The enlarged key is drawn one key height above the focused key, only while a press is
		// active. focusKey starts at {0, 0}, so the focus begins on the first key.
		if( !zFocusLetter.equals("") && ms_bPressedKey ){
			focusPosY -= keySizeY ;
			_g.setColor(0xffffff);
			_g.fillRoundRect((focusPosX - (keySizeY>>2)), (focusPosY + (keySizeY>>3)), (keySizeX + (keySizeY>>1)) , (keySizeY - (keySizeY>>2)), keySizeX + (keySizeY>>1), keySizeY - (keySizeY>>2));
			_g.fillTriangle(focusPosX + (keySizeX>>1) - (keySizeX>>2), (focusPosY+keySizeY - (keySizeY>>3)), focusPosX + (keySizeX>>1) + (keySizeX>>2), (focusPosY+keySizeY - (keySizeY>>3)), focusPosX + (keySizeX>>1), focusPosY + keySizeY + (keySizeY>>2));
			
			if(zFocusLetter.equals(">")){
				_g.setColor(0xFFFF4400);
				_g.fillTriangle((focusPosX+(keySizeX>>1)), (focusPosY+(keySizeY>>1))-5, (focusPosX+(keySizeX>>1))+5, (focusPosY+(keySizeY>>1)), (focusPosX+(keySizeX>>1)), (focusPosY+(keySizeY>>1))+5);
			}else if (zFocusLetter.equals("<")){
				_g.setColor(0xFFFF4400);
				_g.fillTriangle((focusPosX+(keySizeX>>1))-2, (focusPosY+(keySizeY>>1)), (focusPosX+(keySizeX>>1))+2, (focusPosY+(keySizeY>>1))-5, (focusPosX+(keySizeX>>1))+2, (focusPosY+(keySizeY>>1))+5);
			}else{			
				// The enlarged letter uses font id 2 rather than ms_iFontID.
				FntManager.DrawFont(_g, 2, zFocusLetter, focusPosX+(keySizeX>>1), focusPosY+(keySizeY>>1), 3,0xFFffffff);
			}
		}
	}

	/**
	 * '#' marks an empty buffer, which works because no key produces '#'.
	 */
	private static final char NULL_CHAR='#';
	
	private char charSelected = NULL_CHAR;
	
	//Devuelve el caracter que ha movido en una tecla del teclado virtual y marca como '#' que ya ha sido recogido
	public String getCurrentString() {
		// Returns the buffered character as a one-character string and empties the buffer, or
		// returns "" when the buffer is empty.
		if( charSelected == '#' )
		{
			return "";
		}
		String ch = charSelected + "";
		charSelected = NULL_CHAR;
		return ch;
	}
	
	//Devuelve el caracter que ha movido en una tecla del teclado virtual y marca como '#' que ya ha sido recogido
	public char getCurrentChar() {
		// Same consume-once rule, but returns '\0' when the buffer is empty.
		if( charSelected == '#' )
		{
			return '\0';
		}
		char ch = charSelected;
		charSelected = NULL_CHAR;
		return ch;
	}

	
	//Devuelve si se ha pulsado o no el teclado virtual
	public boolean hasCharOnBuffer()
	{
		return charSelected != '#' ;
	}// end hasCharOnBuffer
	
	
	//Se encarga de marcar como pulsada la tecla de un teclado virtual.
	public boolean keyboardPressed(int x, int y)
	{
		
		int iKeySizeX = keySizeX + keySeparation;
		int iKeySizeY = keySizeY + keySeparation;

		ms_bPressedKey=false;
		int keyRow=-1;
		// Rows are picked by vertical offset using inclusive bands. With a 16-pixel cell: 0–16 is
		// row 0, 17–32 is row 1, and 33–56 is row 2, because the last band reaches 1.5 cells. A
		// boundary value goes to the earlier row.
		int posy = y-ms_iPosY;
		if( posy >= 0 && posy <= iKeySizeY ){
			keyRow=0;
		}else if ( posy >= iKeySizeY && posy <= (iKeySizeY<<1)){
			keyRow=1;
		}else if (posy >= (iKeySizeY<<1) && posy <= (iKeySizeY<<1) + iKeySizeY + (iKeySizeY>>1) ){
			keyRow=2;
		}
		
		// A y inside a band but an x off every key leaves the pressed flag false.
		if(keyRow>=0){
			for(int keyColumn = 0; keyColumn<TECLADO_VIRTUAL[keyRow].length; keyColumn++){
				int xx = posicionesTecladoVirtual[keyRow][keyColumn][0];
				int yy = posicionesTecladoVirtual[keyRow][keyColumn][1];
				
				// Hit boxes include the separation and are inclusive, so neighbouring keys share
				// an edge and the lower column wins.
				if( x >= xx && x <=(xx+iKeySizeX) && y >= yy && y <= (yy + iKeySizeY) ){
					// The move sound is requested only when the focus changes to a different key.
					if( focusKey[0] != keyRow || focusKey[1] != keyColumn ){
						SndManager.PlayFX(SndManager.FX_MENU_MOVE, 0);
					}
					focusKey[0] = keyRow;
					focusKey[1] = keyColumn;
					ms_bPressedKey=true;
					return ms_bPressedKey;
				}//end (x,y) is on screen
			}
		}	
			
		return ms_bPressedKey;
	}

	//Controla cuando se deja de pulsar el botón sobre el teclado virtual.
	//Si se deja de pulsar fuera del teclado virtual no se activará ninguna tecla.  
    public boolean keyboardReleased(int x, int y)
    {

        // Acts only after a press that hit a key, and the flag is cleared whatever happens next.
        // Releasing off every key leaves the buffer unchanged.
        if( !ms_bPressedKey ){
            return false;
        }
        int iKeySizeX = keySizeX + keySeparation;
		int iKeySizeY = keySizeY + keySeparation;
		
		ms_bPressedKey=false;
		int posy = y-ms_iPosY;
		int keyRow=-1;
		if( posy >= 0 && posy <= iKeySizeY ){
			keyRow=0;
		}else if ( posy >= iKeySizeY && posy <= (iKeySizeY<<1)){
			keyRow=1;
		}else if (posy >= (iKeySizeY<<1) && posy <= (iKeySizeY<<1) + iKeySizeY + (iKeySizeY>>1) ){
			keyRow=2;
		}
		
		if(keyRow>=0){
			for(int keyColumn = 0; keyColumn<TECLADO_VIRTUAL[keyRow].length; keyColumn++){
				int xx = posicionesTecladoVirtual[keyRow][keyColumn][0];
				int yy = posicionesTecladoVirtual[keyRow][keyColumn][1];
				
				if( x >= xx && x <=(xx+iKeySizeX) && y >= yy && y <= (yy + iKeySizeY) ){
					// A hit overwrites any character not yet read. '>' is stored as a space.
					charSelected = TECLADO_VIRTUAL[keyRow][keyColumn].charAt(0);
					if(charSelected=='>'){
						charSelected=' ';
					}
					
					focusKey[0] = keyRow;
					focusKey[1] = keyColumn;
					return true;
				}//end (x,y) is on screen
			}
		}	

		return false;
	}

	
}
