/*
 * Wraps a platform javax.microedition.lcdui Graphics and adds its own alpha, image scale and font
 * state. Most methods pass straight through to the wrapped context, so setGraphics must bind one
 * before any drawing call. Text and image calls turn the anchor bits into a top-left position
 * themselves and then draw with anchor 0. drawImage and drawRegion hand off to the platform when
 * the scale is 256 by 256 and alpha is 255. Otherwise they resample the image row by row with
 * nearest-neighbour lookup and blit each row through drawRGB.
 */
package ixtatec.microedition.lcdui;

public class Graphics
{
	public static final boolean ARGB_SUPPORTED = true;
	/**
	 * Fraction bits for the resampling step ratios: ratio = (src << 13) / dest, and a source index
	 * is (dest * ratio) >> 13.
	 */
	private static final int FP_BITS	= 13;
	public static final int HCENTER 	= 1;
	public static final int VCENTER 	= 2;
	public static final int LEFT 		= 4;
	public static final int RIGHT 		= 8;
	public static final int TOP 		= 16;
	public static final int BOTTOM 		= 32;
	public static final int BASELINE 	= 64;

	public static final int SOLID		= 0;
	public static final int DOTTED		= 1;

	public static final int HFLIP		= 2;
	public static final int VFLIP		= 1;

	/**
	 * Stays null until setGraphics runs, so any pass-through call made before that throws
	 * NullPointerException.
	 */
	public javax.microedition.lcdui.Graphics m_Graphics;
	/**
	 * Latch for setGraphics, so only the first context passed in is ever kept.
	 */
	public boolean m_bGetGraphics;

	/**
	 * Kept in 0..255 by setAlpha only. Below 1 the image draws return at once, and any value other
	 * than 255 forces the resampling path.
	 */
	private int				m_iAlpha;
	/**
	 * Horizontal and vertical image scales where 256 means 1:1. For example, 128 halves the drawn
	 * size.
	 */
	private int				m_iSizeX;
	private int				m_iSizeY;
	private int				m_iWidth;
	private int				m_iHeight;
	private Font			m_vFont;
	private int				m_iClip[];
	/**
	 * Single snapshot slot for saveClip and restoreClip. The sized constructor seeds it with the
	 * full surface at the origin.
	 */
	private int				m_iOldClip[];

	public Graphics()
	{
		m_iAlpha 		= 255;
		m_iSizeX 		= 256;
		m_iSizeY 		= 256;
		m_vFont			= Font.getDefaultFont();
		m_iClip			= new int[4];
		m_iOldClip		= new int[4];
		m_iWidth		= 0;
		m_iHeight		= 0;
	}
	
	public Graphics(int _iW, int _iH)
	{
		m_iAlpha		= 255;
		m_iSizeX 		= 256;
		m_iSizeY 		= 256;
		m_vFont			= Font.getDefaultFont();
		m_iClip			= new int[4];
		m_iOldClip		= new int[4];
		m_iWidth		= _iW;
		m_iHeight		= _iH;
		m_iClip[2]		= m_iOldClip[2] = _iW;
		m_iClip[3]		= m_iOldClip[3] = _iH;
		
	}

	/**
	 * Width and height come from the given context's current clip, not its full surface. Calls
	 * after the first binding are ignored.
	 */
	public void setGraphics(javax.microedition.lcdui.Graphics _g)
	{
		if(!m_bGetGraphics)
		{
			m_Graphics		= _g;
			m_iWidth   		= _g.getClipWidth();
			m_iHeight   	= _g.getClipHeight();
			m_bGetGraphics 	= true;
		}
	}

	public void translate(int _iX, int _iY)
	{
		m_Graphics.translate(_iX, _iY);
	}

	public int getTranslateX()
	{
		return m_Graphics.getTranslateX();
	}

	public int getTranslateY()
	{
		return m_Graphics.getTranslateY();
	}

	public void setStrokeStyle(int _iStyle)
	{
		m_Graphics.setStrokeStyle(_iStyle);
	}

	public int getStrokeStyle()
	{
		return m_Graphics.getStrokeStyle();
	}

	public void setClip(int _iX, int _iY, int _iW, int _iH)
	{
		m_Graphics.setClip(_iX, _iY, _iW, _iH);
	}

	public void clipRect(int _iX, int _iY, int _iW, int _iH)
	{
		m_Graphics.clipRect(_iX, _iY, _iW, _iH);
	}

	/**
	 * Only one level is stored, so a second save overwrites the first.
	 */
	public void saveClip()
	{
		m_iOldClip[0]	= m_Graphics.getClipX();
		m_iOldClip[1]	= m_Graphics.getClipY();
		m_iOldClip[2]	= m_Graphics.getClipWidth();
		m_iOldClip[3]	= m_Graphics.getClipHeight();
	}

	public void restoreClip()
	{
		m_Graphics.setClip(m_iOldClip[0], m_iOldClip[1], m_iOldClip[2], m_iOldClip[3]);
	}

	public int getClipX()
	{
		return m_Graphics.getClipX();
	}

	public int getClipY()
	{
		return m_Graphics.getClipY();
	}

	public int getClipWidth()
	{
		return m_Graphics.getClipWidth();
	}

	public int getClipHeight()
	{
		return m_Graphics.getClipHeight();
	}

	/**
	 * Only the top end is capped. A negative value is kept and makes the image draws skip.
	 */
	public void setAlpha(int _iA)
	{
		m_iAlpha	= Math.min(_iA, 255);
	}

	public int getAlpha()
	{
		return m_iAlpha;
	}

	public void setGrayScale(int _iValue)
	{
		m_Graphics.setGrayScale(_iValue);
	}

	public int getGrayScale()
	{
		return m_Graphics.getGrayScale();
	}

	/**
	 * The components are shifted without masking, so a value above 255 carries into the next
	 * channel.
	 */
	public void setColor(int _iR, int _iG, int _iB)		//ignore Alpha present
	{
		m_Graphics.setColor((_iR << 16) | (_iG << 8) | _iB);
	}

	public void setColor(int _iA, int _iR, int _iG, int _iB)
	{
		m_iAlpha		= _iA;
		m_Graphics.setColor((_iR << 16) | (_iG << 8) | _iB);
	}

	/**
	 * An alpha byte of 0 leaves the stored alpha unchanged. The platform context is given the
	 * whole int, and MIDP ignores its top byte.
	 */
	public void setColor(int _iARGB)
	{
		int iA		= (_iARGB >> 24) & 0xff;
		if(iA > 0)
			m_iAlpha	= iA;
		m_Graphics.setColor(_iARGB);
	}

	public void setColor(int _iAlpha, int _iColor)
	{
		m_iAlpha		= _iAlpha;
		m_Graphics.setColor(_iColor);
	}

	public int getRedComponent()
	{
		return m_Graphics.getRedComponent();
	}

	public int getGreenComponent()
	{
		return m_Graphics.getGreenComponent();
	}

	public int getBlueComponent()
	{
		return m_Graphics.getBlueComponent();
	}

	public int getColor()
	{
		return m_Graphics.getColor();
	}

	/**
	 * Interpolates each channel linearly in 1/256 steps: 0 gives color 1 and 256 gives color 2.
	 * For example, red 0 to 200 at 64 gives 0 + ((200 * 64) >> 8) = 50. Alpha is blended only when
	 * both alphas are nonzero, otherwise it ends up 0.
	 */
	public int getBlendedColor(int _iColor1, int _iColor2, int _iQuantity)
	{
		int iFinalColor		= 0;
		int iA1				= (_iColor1 >> 24) & 0xff;
		int iA2				= (_iColor2 >> 24) & 0xff;

		int iR1				= (_iColor1 >> 16) & 0xff;
		int iR2				= (_iColor2 >> 16) & 0xff;

		int iG1				= (_iColor1 >> 8) & 0xff;
		int iG2				= (_iColor2 >> 8) & 0xff;
		
		int iB1				= _iColor1 & 0xff;
		int iB2				= _iColor2 & 0xff;

		
		if(iA1 > 0 && iA2 > 0)	//Alpha Present
		{
			iFinalColor		|= (iA1 + (((iA2 - iA1) * _iQuantity) >> 8)) << 24;
		}

		iFinalColor			|= (iR1 + (((iR2 - iR1) * _iQuantity) >> 8)) << 16;
		iFinalColor			|= (iG1 + (((iG2 - iG1) * _iQuantity) >> 8)) << 8;
		iFinalColor			|= (iB1 + (((iB2 - iB1) * _iQuantity) >> 8));

		return iFinalColor;
	}

	public void setBlendedColor(int _iColor1, int _iColor2, int _iQuantity)
	{
		setColor(getBlendedColor(_iColor1, _iColor2, _iQuantity));
	}

    /**
     * Negative scales are clamped to 0. A scale of 0 makes destW or destH 0, so the scaled draws
     * return without drawing.
     */
    public void setImageSize(int _iScaleX, int _iScaleY)
    {
		if(_iScaleX < 0)
			_iScaleX	= 0;
		if(_iScaleY < 0)
			_iScaleY	= 0;
        m_iSizeX 	 	= _iScaleX;
        m_iSizeY 	 	= _iScaleY;
    }

	public int getImageSizeX()
	{
		return m_iSizeX;
	}

	public int getImageSizeY()
	{
		return m_iSizeY;
	}

	public void drawLine(int _iX0, int _iY0, int _iX1, int _iY1)
	{
		m_Graphics.drawLine(_iX0, _iY0, _iX1, _iY1);
	}

	public void drawRect(int _iX, int _iY, int _iW, int _iH)
	{
		m_Graphics.drawRect(_iX, _iY, _iW, _iH);
	}

	public void fillRect(int _iX, int _iY, int _iW, int _iH)
	{
		m_Graphics.fillRect(_iX, _iY, _iW, _iH);
	}

	/**
	 * The arc equals the full width and height, so the corners curve across the whole rectangle.
	 */
	public void drawRoundRect(int _iX, int _iY, int _iW, int _iH)	//Arch = 50%
	{
		m_Graphics.drawRoundRect(_iX, _iY, _iW, _iH, _iW, _iH);
	}

	public void fillRoundRect(int _iX, int _iY, int _iW, int _iH)	//Arch = 50%
	{
		m_Graphics.fillRoundRect(_iX, _iY, _iW, _iH, _iW, _iH);
	}

	public void drawRoundRect(int _iX, int _iY, int _iW, int _iH, int _iArcW, int _iArcH)
	{
		m_Graphics.drawRoundRect(_iX, _iY, _iW, _iH, _iArcW, _iArcH);
	}

	public void fillRoundRect(int _iX, int _iY, int _iW, int _iH, int _iArcW, int _iArcH)
	{
		m_Graphics.fillRoundRect(_iX, _iY, _iW, _iH, _iArcW, _iArcH);
	}

	public void drawArc(int _iX, int _iY, int _iW, int _iH, int _iStartAngle, int _iArcAngle)
	{
		m_Graphics.drawArc(_iX, _iY, _iW, _iH, _iStartAngle, _iArcAngle);
	}

	public void fillArc(int _iX, int _iY, int _iW, int _iH, int _iStartAngle, int _iArcAngle)
	{
		m_Graphics.fillArc(_iX, _iY, _iW, _iH, _iStartAngle, _iArcAngle);
	}
	
	/**
	 * Builds the outline from three platform lines, closing back to the first vertex.
	 */
	public void drawTriangle(int _x0, int _y0, int _x1, int _y1, int _x2, int _y2)	//x1-y1, x2-y2, x3-y3
	{
        m_Graphics.drawLine(_x0, _y0, _x1, _y1);
        m_Graphics.drawLine(_x1, _y1, _x2, _y2);
        m_Graphics.drawLine(_x2, _y2, _x0, _y0);
	}

	public void fillTriangle(int _x0, int _y0, int _x1, int _y1, int _x2, int _y2)
	{
		m_Graphics.fillTriangle(_x0, _y0, _x1, _y1, _x2, _y2);
	}

	/**
	 * Fills a triangle with one-pixel fillRect scanlines. The vertices are first sorted so y0 <=
	 * y1 <= y2. Rows from y0 up to y1 lie between edges AC and AB, and rows from y1 up to y2 lie
	 * between AC and BC. The row at y2 itself is never filled.
	 */
	private void fillMIDP1Triangle(int _x0, int _y0, int _x1, int _y1, int _x2, int _y2)
	{
		int temp;
		int sx, ex, y;

	//Sort coordinates by y order (y2 > y1 > y0).
		if (_y0 > _y1)
		{
			temp	= _x0;
			_x0		= _x1;
			_x1		= temp;
			temp	= _y0;
			_y0		= _y1;
			_y1		= temp;
		}
		if (_y1 > _y2)
		{
			temp	= _x1;
			_x1		= _x2;
			_x2		= temp;
			temp	= _y1;
			_y1		= _y2;
			_y2		= temp;
		}
		if (_y0 > _y1)
		{
			temp	= _x0;
			_x0		= _x1;
			_x1		= temp;
			temp	= _y0;
			_y0		= _y1;
			_y1		= temp;
		}

		// Each inverse slope is kept as a numerator and denominator pair, so x stays integer. A
		// zero-height edge gets denominator 1 to avoid division by zero.
		int ab_num;
		int ab_den;
	//Find inverse slopes.
		if (_y1-_y0 > 0)
		{
			ab_num	= _x1-_x0;
			ab_den	= _y1-_y0;
		}
		else
		{
			ab_num	= _x1-_x0;
			ab_den	= 1;
		}

		int ac_num;
		int ac_den;

		if (_y2-_y0 > 0)
		{
			ac_num	= _x2-_x0;
			ac_den	= _y2-_y0;
		}
		else
		{
			// Here y2 equals y0, so h1 and h2 are both 0 and neither loop draws anything.
			ac_num	= 0;
			ac_den	= 1;
		}

		int bc_num;
		int bc_den;

		if (_y2-_y1 > 0)
		{
			bc_num 	= _x2-_x1;
			bc_den	= _y2-_y1;
		}
		else
		{
			bc_num = 0;
			bc_den = 1;
		}

	//Scan convert triangle (this algorithm scans horizontal scanlines)
		int h1	= _y1-_y0;
		int h2 	= _y2-_y1;

		// Chooses which edge supplies the start and which the end of each span. Rows where the end
		// does not exceed the start are skipped, so a wrong pick draws nothing rather than a
		// reversed span.
		if(_x0 < _x1)
		{
			for (y = 0; y < h1; y++)
			{
				// Integer division truncates toward zero, so edges step in whole pixels.
				sx = _x0 + (ac_num * y / ac_den);
				ex = _x0 + (ab_num * y / ab_den);
				if (ex-sx > 0)
					m_Graphics.fillRect(sx, _y0+y, ex-sx, 1);
			}
			for (y = 0; y < h2; y++)
			{
				sx = _x0 + (ac_num * (h1+y) / ac_den);
				ex = _x1 + (bc_num * y / bc_den);
				if (ex-sx > 0)
					m_Graphics.fillRect(sx, _y1+y, ex-sx, 1);
			}
		}
		else
		{
			for (y = 0; y < h1; y++)
			{
				sx = _x0 + (ab_num * y / ab_den);
				ex = _x0 + (ac_num * y / ac_den);
				if (ex-sx > 0)
					m_Graphics.fillRect(sx, _y0+y, ex-sx, 1);
			}
			for (y = 0; y < h2; y++)
			{
				sx = _x1 + (bc_num * y / bc_den);
				ex = _x0 + (ac_num * (h1+y) / ac_den);
				if (ex-sx > 0)
					m_Graphics.fillRect(sx, _y1+y, ex-sx, 1);
			}
		}
	}

	/**
	 * The wrapper font is kept because drawString measures with it for the anchor offsets.
	 */
	public void setFont(Font _Font)
	{
		m_vFont		= _Font;
		m_Graphics.setFont(_Font.m_vFont);
	}

	public Font getFont()
	{
		return m_vFont;
	}

	public void drawString(String _zText, int _iPosX, int _iPosY)
	{
		m_Graphics.drawString(_zText, _iPosX, _iPosY, 0);
	}

	/**
	 * Subtracts offsets for each anchor bit that is set, then draws top-left. For example, RIGHT
	 * with a text width of 40 at x = 100 draws at x = 60. VCENTER subtracts half the baseline
	 * position, not half the height, and BOTTOM with BASELINE subtracts both.
	 */
	public void drawString(String _zText, int _iPosX, int _iPosY, int _iAnchor)
	{
	//Remapping midp2anchor to midp1anchor
		if((_iAnchor & 32) != 0)								//Bottom
			_iPosY	-= m_vFont.getHeight();
			
		if((_iAnchor & 64) != 0)								//Baseline
			_iPosY	-= m_vFont.getBaselinePosition();
			
		if((_iAnchor & 8) != 0) 								//Right
			_iPosX	-= m_vFont.stringWidth(_zText);
			
		if((_iAnchor & 2) != 0)									//Vcentre
			_iPosY	-= m_vFont.getBaselinePosition() >> 1;

        if ((_iAnchor & 1) != 0)								//Hcentre
            _iPosX	-= (m_vFont.stringWidth(_zText)) >> 1;
			
		m_Graphics.drawString(_zText, _iPosX, _iPosY, 0);
	}

	public void drawSubstring(String _zStr, int _iOffset, int _iLen, int _iX, int _iY, int _iAnchor)
	{
		// The end index is offset + len, and String.substring throws when that runs past the
		// string.
		drawString(_zStr.substring(_iOffset, _iOffset + _iLen),
				   _iX,
				   _iY,
				   _iAnchor);
		
	}

	public void drawChar(char _iChar, int _iX, int _iY, int _iAnchor)
	{
		drawString(String.valueOf(_iChar), _iX, _iY, _iAnchor);
	}

	public void drawChars(char[] _Data, int _iOffset, int _iLength, int _iX, int _iY, int _iAnchor)
	{
		drawString(String.valueOf(_Data, _iOffset, _iLength), _iX, _iY, _iAnchor);
	}

	public void drawRGB(int[] _iRgbData, int _iOffset, int _iScanlength, int _iX, int _iY, int _iW, int _iH, boolean _bAlpha)
	{
		m_Graphics.drawRGB(_iRgbData, _iOffset, _iScanlength, _iX, _iY, _iW, _iH, _bAlpha);
	}

	/**
	 * Anchor offsets use the unscaled image size first. The scaled path then corrects them for the
	 * scaled size.
	 */
	public void drawImage(Image _vImage, int _iX, int _iY, int _iAnchor)
	{
//Stop if fully transparent
		if(m_iAlpha < 1)
			return;
//Remapping midp2anchor to midp1anchor
		if((_iAnchor & 32) != 0)							//Bottom
			_iY	-= _vImage.getHeight();
		if((_iAnchor & 8) != 0) 							//Right
			_iX	-= _vImage.getWidth();
		if((_iAnchor & 2) != 0)								//Vcentre
			_iY	-= _vImage.getHeight() >> 1;
        if ((_iAnchor & 1) != 0)							//Hcentre
            _iX	-= _vImage.getWidth() >> 1;
		
		if( (m_iSizeX == 256) 			&&
			(m_iSizeY == 256)			&&
			(m_iAlpha == 255)			)
		{
			m_Graphics.drawImage(_vImage.m_vImage, _iX, _iY, 0);
		}
		else
		{
			int iPosXImg 			= _iX;
			int iPosYImg 			= _iY;
			int iDrawRGB_OffsetX	= 0;
			int iDrawRGB_OffsetY	= 0;

			int srcW 			= _vImage.getWidth();
			int srcH 			= _vImage.getHeight();
			// For example, a 40-pixel width at scale 128 gives (40 * 128) >> 8 = 20.
			int destW 			= (srcW * m_iSizeX) >> 8;
			int destH 			= (srcH * m_iSizeY) >> 8;

			if((destW == 0) || (destH == 0))
				return;

			// Adds back the size difference so the scaled image still ends at the anchor. For
			// example, with source 40, dest 20 and BOTTOM at y = 100, y becomes 60 and then 80, so
			// the image ends at 100.
			if((_iAnchor & 32) != 0)			//translate if anchor = bottom
				iPosYImg		+= srcH - destH;

			if((_iAnchor & 8) != 0)				//translate if anchor = right
				iPosXImg		+= srcW - destW;

			if((_iAnchor & 2) != 0)
				iPosYImg		+= (srcH - destH) >> 1;

			if((_iAnchor & 1) != 0)
				iPosXImg		+= (srcW - destW) >> 1;

			try
			{
				int srcPixels[] = new int[srcW];
				int destPixels[] = new int[destW];
				int srcX;
				int srcY;
//Ratio image and subimage
				int ratioW = (srcW << FP_BITS) / destW;
				int ratioH = (srcH << FP_BITS) / destH;

//Check clip region reference
				if(iPosXImg < m_Graphics.getClipX())
					iDrawRGB_OffsetX	= (m_Graphics.getClipX() - iPosXImg);	/*translate image by this value*/
				if(iPosXImg + destW > m_Graphics.getClipX() + m_Graphics.getClipWidth())
					destW 				-= ((iPosXImg + destW) - (m_Graphics.getClipX() + m_Graphics.getClipWidth()));

				if(iPosYImg < m_Graphics.getClipY())
					iDrawRGB_OffsetY	= (m_Graphics.getClipY() - iPosYImg);
				if(iPosYImg + destH > m_Graphics.getClipY() + m_Graphics.getClipHeight())
					destH	 			-= ((iPosYImg + destH) - (m_Graphics.getClipY() + m_Graphics.getClipHeight()));

				_vImage.getTransparentColor();
				
				// Reads one source row per destination row and picks pixels from it by nearest
				// neighbour.
				for(int destY = iDrawRGB_OffsetY; destY < destH; destY++)
				{
					srcY 		= (destY * ratioH) >> FP_BITS;
					_vImage.getRGB(srcPixels, 0, srcW, 0, srcY, srcW, 1);
					for(int destX = iDrawRGB_OffsetX; destX < destW; destX++)
					{
						srcX 						= (destX * ratioW) >> FP_BITS;
						destPixels[destX]			= srcPixels[srcX];
					}

					// The alpha channel comes from the image's own pixel data because processAlpha
					// is true.
					m_Graphics.drawRGB(destPixels,
									   0,
									   destW,
									   iPosXImg,
									   iPosYImg + destY,
									   destW,
									   1,
									   true);
				}
			}catch(Exception e)
				{
				}
		}
	}


	/**
	 * The 1:1 opaque case passes transform and anchor straight to the platform. The scaled path
	 * reads only the HFLIP bit of the transform and applies the anchors itself.
	 */
	public void drawRegion(Image _vSrc, int _iSrcX, int _iSrcY, int _iWidth, int _iHeight, int _iTransform, int _iDestX, int _iDestY, int _iAnchor)
	{
	//Stop if fully transparent
		if(m_iAlpha < 1)
			return;

		if( (m_iSizeX == 256) 			&&
			(m_iSizeY == 256)			&&
			(m_iAlpha == 255)			)
		{
			m_Graphics.drawRegion(_vSrc.m_vImage, _iSrcX, _iSrcY, _iWidth, _iHeight, _iTransform, _iDestX, _iDestY, _iAnchor);
		}
		else
		{
			int iPosXImgSrc	= _iSrcX;
			int iPosYImgSrc	= _iSrcY;

			int iPosXImgDest= _iDestX;
			int iPosYImgDest= _iDestY;


			int srcW 		= _iWidth;
			int srcH 		= _iHeight;
			int destW 		= (srcW  * m_iSizeX) >> 8;
			int destH 		= (srcH  * m_iSizeY) >> 8;

			if((destW == 0) || (destH == 0))
				return;

			// Unlike drawImage, the anchors subtract the scaled size directly, and >> 9 takes half
			// of it for centring. For example, source 40 at scale 128 gives (40 * 128) >> 9 = 10.
			if((_iAnchor & 32) != 0)		//translate if anchor = bottom
				iPosYImgDest	-= (srcH * m_iSizeY) >> 8;

			if((_iAnchor & 8) != 0)		//translate if anchor = right
				iPosXImgDest	-= (srcW * m_iSizeX) >> 8;

			if((_iAnchor & 2) != 0)
				iPosYImgDest	-= (srcH * m_iSizeY) >> 9;

			if((_iAnchor & 1) != 0)
				iPosXImgDest	-= (srcW * m_iSizeX) >> 9;
			
			int iDrawRGB_OffsetX = 0;
			int iDrawRGB_OffsetY = 0;
			
			try
			{
				int srcPixels[] = new int[_iWidth];
				int destPixels[] = new int[destW];
				int srcX;
				int srcY;
				
				//Ratio image and subimage
				int ratioW = (_iWidth << FP_BITS) / destW;
				int ratioH = (_iHeight << FP_BITS) / destH;

				//Check clip region reference
				
				if(iPosXImgDest < m_Graphics.getClipX())
					iDrawRGB_OffsetX	= (m_Graphics.getClipX() - iPosXImgDest);	/*translate image by this value*/
				if(iPosXImgDest + destW > m_Graphics.getClipX() + m_Graphics.getClipWidth())
					destW 				-= ((iPosXImgDest + destW) - (m_Graphics.getClipX() + m_Graphics.getClipWidth()));

				if(iPosYImgDest < m_Graphics.getClipY())
					iDrawRGB_OffsetY	= (m_Graphics.getClipY() - iPosYImgDest);
				if(iPosYImgDest + destH > m_Graphics.getClipY() + m_Graphics.getClipHeight())
					destH	 			-= ((iPosYImgDest + destH) - (m_Graphics.getClipY() + m_Graphics.getClipHeight()));

				_vSrc.getTransparentColor();
				
				for(int destY = iDrawRGB_OffsetY; destY < destH; destY++)
				{
					srcY 		= (destY * ratioH) >> FP_BITS;
					// Reads from the region's own x and y offset within the source image.
					_vSrc.getRGB(srcPixels, 0,  _iWidth, iPosXImgSrc, srcY + iPosYImgSrc, _iWidth, 1);
					//mirror the row when flipped horizontally
					if((_iTransform & HFLIP) != 0)
					{
						for(int destX = iDrawRGB_OffsetX; destX < destW; destX++)
						{
							// Mirrors against destPixels.length, the unclipped scaled width, so
							// trimming destW does not shift the mirror. For example, with width 20
							// and ratio 16384, destX 0 reads source (19 * 16384) >> 13 = 38.
							srcX 						= ((destPixels.length - 1 - destX) * ratioW) >> FP_BITS;
							destPixels[destX]	= srcPixels[srcX];
						}
					}
					else
					{
						for(int destX = iDrawRGB_OffsetX; destX < destW; destX++)
						{
							srcX 						= (destX * ratioW) >> FP_BITS;
							destPixels[destX] 			= srcPixels[srcX];
						}
					}

					m_Graphics.drawRGB(destPixels, 0, destW, iPosXImgDest, iPosYImgDest + destY, destW, 1, true);
				}				
			}catch(Exception e)
				{
				}
		}
	}
}
