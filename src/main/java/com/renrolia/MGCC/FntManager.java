package com.renrolia.MGCC;

import ixtatec.microedition.lcdui.Font;
import ixtatec.microedition.lcdui.Graphics;

/**
 * Textos del juego con las fuentes del dispositivo (no hay imagenes de fuentes): 0 pequenya, 1
 * grande y negrita (titulos), 2 mediana y negrita (opciones marcadas, teclado). Cada fuente tiene
 * su color de letra y un contorno oscuro de 1 pixel, para leerse sobre el cielo y sobre las cajas
 * oscuras. Las anclas son las de MIDP.
 * SplitString parte textos en lineas y las guarda para el siguiente DrawFontInRectangle(..., false).
 */
public class FntManager
{
	public static final int NUM_FONTS = 3;

	static final int[] FNT_FACE		= {javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.FACE_PROPORTIONAL};
	static final int[] FNT_STYLE	= {javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.STYLE_BOLD};
	static final int[] FNT_SIZE		= {javax.microedition.lcdui.Font.SIZE_SMALL, javax.microedition.lcdui.Font.SIZE_LARGE, javax.microedition.lcdui.Font.SIZE_MEDIUM};
	static final int[] FNT_COLOR	= {0xFFFFFFFF, 0xFFFFF0A0, 0xFFFFFFFF};
	static final int[] FNT_OUTLINE	= {0xFF1E2F3B, 0xFF1E2F3B, 0xFF1E2F3B};

	/**
	 * Alto de linea de cada fuente (el paso entre lineas); lo fija LoadFont.
	 */
	public static int[] FNT_HEIGHT = new int[NUM_FONTS];
	/**
	 * Alto maximo de las letras de cada fuente, con el contorno; lo fija LoadFont.
	 */
	public static int[] FNT_MAXHEIGHT = new int[NUM_FONTS];

	private static Font[] ms_vFont = new Font[NUM_FONTS];

	/**
	 * Lineas del ultimo SplitString y su numero.
	 */
	private static String[] ms_zLines = new String[0];
	private static String[] ms_zLineBuffer = new String[16];
	private static int ms_iNumLines;
	public static int ms_iDrawRectFontLines;
	/**
	 * Letras del ultimo texto de DrawFontInRectangle; su ultimo argumento las va mostrando.
	 */
	public static int ms_iDrawRectFontLetters;

	public static void LoadFont(int _iFont)
	{
		ms_vFont[_iFont] = Font.getFont(FNT_FACE[_iFont], FNT_STYLE[_iFont], FNT_SIZE[_iFont]);
		FNT_HEIGHT[_iFont] = ms_vFont[_iFont].getHeight();
		FNT_MAXHEIGHT[_iFont] = ms_vFont[_iFont].getHeight() + 2;
	}

	private static Font GetFont(int _iFont)
	{
		if (ms_vFont[_iFont] == null)
			LoadFont(_iFont);
		return ms_vFont[_iFont];
	}

	public static int GetHeight(int _iFont)
	{
		GetFont(_iFont);
		return FNT_HEIGHT[_iFont];
	}

	public static int StringWidth(int _iFont, String _zText)
	{
		if (_zText == null)
			return 0;
		return GetFont(_iFont).stringWidth(_zText);
	}

	/**
	 * Parte los textos en lineas de _iMaxWidth pixels como mucho en la fuente _iFont. Cada texto
	 * empieza linea, y un '\n' tambien; un texto vacio da una linea vacia. Guarda las lineas para el
	 * siguiente DrawFontInRectangle y su numero en ms_iDrawRectFontLines, que tambien devuelve.
	 */
	public static byte SplitString(String[] _zTexts, int _iMaxWidth, int _iFont)
	{
		Font vFont = GetFont(_iFont);
		ms_iNumLines = 0;
		for (int i = 0; i < _zTexts.length; i++)
		{
			String zText = _zTexts[i] == null ? "" : _zTexts[i];
			int iStart = 0;
			while (true)
			{
				int iEnd = zText.indexOf('\n', iStart);
				if (iEnd == -1)
				{
					SplitParagraph(zText.substring(iStart), _iMaxWidth, vFont);
					break;
				}
				SplitParagraph(zText.substring(iStart, iEnd), _iMaxWidth, vFont);
				iStart = iEnd + 1;
			}
		}
		String[] zLines = new String[ms_iNumLines];
		System.arraycopy(ms_zLineBuffer, 0, zLines, 0, ms_iNumLines);
		ms_zLines = zLines;
		ms_iDrawRectFontLines = Math.min(ms_zLines.length, Byte.MAX_VALUE);
		return (byte) ms_iDrawRectFontLines;
	}

	/**
	 * Igual, con los textos dados por sus ids en _zTextTable.
	 */
	public static byte SplitString(String[] _zTextTable, short[] _iTextIds, int _iMaxWidth, int _iFont)
	{
		return SplitString(GetTexts(_zTextTable, _iTextIds), _iMaxWidth, _iFont);
	}

	/**
	 * Corta un parrafo (sin '\n') por los espacios; una palabra mas ancha que la linea se corta por
	 * letras.
	 */
	private static void SplitParagraph(String _zText, int _iMaxWidth, Font _vFont)
	{
		String zLine = "";
		int iPos = 0;
		int iLength = _zText.length();
		if (iLength == 0)
		{
			AddLine("");
			return;
		}
		while (iPos < iLength)
		{
			int iSpace = _zText.indexOf(' ', iPos);
			String zWord = iSpace == -1 ? _zText.substring(iPos) : _zText.substring(iPos, iSpace);
			iPos = iSpace == -1 ? iLength : iSpace + 1;

			String zTry = zLine.length() == 0 ? zWord : zLine + " " + zWord;
			if (_vFont.stringWidth(zTry) <= _iMaxWidth)
			{
				zLine = zTry;
				continue;
			}
			if (zLine.length() > 0)
				AddLine(zLine);
			// Palabra mas ancha que la linea: por letras
			while (zWord.length() > 1 && _vFont.stringWidth(zWord) > _iMaxWidth)
			{
				int iCut = zWord.length() - 1;
				while (iCut > 1 && _vFont.stringWidth(zWord.substring(0, iCut)) > _iMaxWidth)
					iCut--;
				AddLine(zWord.substring(0, iCut));
				zWord = zWord.substring(iCut);
			}
			zLine = zWord;
		}
		AddLine(zLine);
	}

	private static void AddLine(String _zLine)
	{
		if (ms_iNumLines == ms_zLineBuffer.length)
		{
			String[] zBuffer = new String[ms_zLineBuffer.length << 1];
			System.arraycopy(ms_zLineBuffer, 0, zBuffer, 0, ms_iNumLines);
			ms_zLineBuffer = zBuffer;
		}
		ms_zLineBuffer[ms_iNumLines++] = _zLine;
	}

	private static String[] GetTexts(String[] _zTextTable, short[] _iTextIds)
	{
		String[] zTexts = new String[_iTextIds.length];
		for (int i = 0; i < _iTextIds.length; i++)
			zTexts[i] = _zTextTable[_iTextIds[i]];
		return zTexts;
	}

	/**
	 * Pinta una linea en la fuente _iFont con el ancla MIDP _iAnchor (0 = arriba a la izquierda).
	 * _iLetters: cuantas letras se ven (las primeras); -1 las muestra todas. La posicion se calcula
	 * con el texto entero, asi que el texto no se mueve mientras aparece.
	 */
	public static void DrawFont(Graphics _g, int _iFont, String _zText, int _iX, int _iY, int _iAnchor, int _iLetters)
	{
		if (_zText == null)
			return;
		Font vFont = GetFont(_iFont);
		int iWidth = vFont.stringWidth(_zText);

		if ((_iAnchor & Graphics.HCENTER) != 0)
			_iX -= iWidth >> 1;
		else if ((_iAnchor & Graphics.RIGHT) != 0)
			_iX -= iWidth;

		if ((_iAnchor & Graphics.VCENTER) != 0)
			_iY -= vFont.getHeight() >> 1;
		else if ((_iAnchor & Graphics.BOTTOM) != 0)
			_iY -= vFont.getHeight();
		else if ((_iAnchor & Graphics.BASELINE) != 0)
			_iY -= vFont.getBaselinePosition();

		if (_iLetters >= 0 && _iLetters < _zText.length())
			_zText = _zText.substring(0, _iLetters);
		DrawText(_g, _iFont, _zText, _iX, _iY);
	}

	/**
	 * Pinta _zText con su esquina superior izquierda en (_iX, _iY): el contorno y encima la letra.
	 * Deja el color, el alpha y la fuente del Graphics como estaban.
	 */
	private static void DrawText(Graphics _g, int _iFont, String _zText, int _iX, int _iY)
	{
		if (_zText.length() == 0)
			return;
		int iColor = _g.getColor();
		int iAlpha = _g.getAlpha();
		Font vOldFont = _g.getFont();

		_g.setFont(GetFont(_iFont));
		_g.setColor(FNT_OUTLINE[_iFont]);
		_g.drawString(_zText, _iX - 1, _iY);
		_g.drawString(_zText, _iX + 1, _iY);
		_g.drawString(_zText, _iX, _iY - 1);
		_g.drawString(_zText, _iX, _iY + 1);
		_g.setColor(FNT_COLOR[_iFont]);
		_g.drawString(_zText, _iX, _iY);

		if (vOldFont != null)
			_g.setFont(vOldFont);
		_g.setColor(iAlpha, iColor);
	}

	/**
	 * Pinta un bloque de lineas centrado en vertical en _iY. Con _bSplit parte antes _zTexts a
	 * _iWidth pixels (como SplitString); sin el, pinta las lineas del ultimo SplitString. Las anclas
	 * horizontales alinean cada linea: HCENTER centrada en _iX, RIGHT acabando en _iX, si no
	 * empezando en _iX. Entre lineas hay _iLineHeight + _iLineSpacing pixels. _iLetters: letras
	 * que se ven en total, linea a linea; -1 todas. Deja en ms_iDrawRectFontLetters las letras del
	 * bloque.
	 */
	public static void DrawFontInRectangle(Graphics _g, int _iFont, String[] _zTexts, int _iX, int _iY, int _iWidth, int _iLineHeight, int _iAnchor, int _iLineSpacing, int _iLetters, boolean _bSplit)
	{
		if (_bSplit)
			SplitString(_zTexts, _iWidth, _iFont);

		String[] zLines = ms_zLines;
		int iStep = _iLineHeight + _iLineSpacing;
		int iBlockH = zLines.length * _iLineHeight + (zLines.length > 0 ? (zLines.length - 1) * _iLineSpacing : 0);
		int iY = _iY - (iBlockH >> 1);
		int iAnchor = _iAnchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT);

		int iLetters = 0;
		for (int i = 0; i < zLines.length; i++)
			iLetters += zLines[i].length();
		ms_iDrawRectFontLetters = iLetters;

		int iLeft = _iLetters;
		for (int i = 0; i < zLines.length; i++)
		{
			if (_iLetters >= 0 && iLeft <= 0)
				break;
			DrawFont(_g, _iFont, zLines[i], _iX, iY, iAnchor | Graphics.TOP, _iLetters < 0 ? -1 : iLeft);
			iLeft -= zLines[i].length();
			iY += iStep;
		}
	}

	/**
	 * Igual, con los textos dados por sus ids en _zTextTable.
	 */
	public static void DrawFontInRectangle(Graphics _g, int _iFont, String[] _zTextTable, short[] _iTextIds, int _iX, int _iY, int _iWidth, int _iLineHeight, int _iAnchor, int _iLineSpacing, int _iLetters, boolean _bSplit)
	{
		DrawFontInRectangle(_g, _iFont, GetTexts(_zTextTable, _iTextIds), _iX, _iY, _iWidth, _iLineHeight, _iAnchor, _iLineSpacing, _iLetters, _bSplit);
	}
}
