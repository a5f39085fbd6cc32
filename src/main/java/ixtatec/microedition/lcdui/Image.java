package ixtatec.microedition.lcdui;

import java.io.IOException;

/**
 * Wraps a MIDP image; ixtatec Graphics draws it directly or row by row through getRGB.
 */
public class Image
{
	public javax.microedition.lcdui.Image m_vImage;

	private Image(javax.microedition.lcdui.Image _vImage)
	{
		m_vImage	= _vImage;
	}

	public static Image createImage(String _zPath) throws IOException
	{
		return new Image(javax.microedition.lcdui.Image.createImage(_zPath));
	}

	/**
	 * Pixels given as 0xAARRGGBB, row by row; with _bAlpha false every pixel is opaque.
	 */
	public static Image createRGBImage(int[] _iRGB, int _iW, int _iH, boolean _bAlpha)
	{
		return new Image(javax.microedition.lcdui.Image.createRGBImage(_iRGB, _iW, _iH, _bAlpha));
	}

	public int getWidth()
	{
		return m_vImage.getWidth();
	}

	public int getHeight()
	{
		return m_vImage.getHeight();
	}

	public int getWidthHalf()
	{
		return m_vImage.getWidth() >> 1;
	}

	public int getHeightHalf()
	{
		return m_vImage.getHeight() >> 1;
	}

	// MIDP images keep their transparency per pixel, so there is no single key colour.
	public int getTransparentColor()
	{
		return 0;
	}

	public void getRGB(int[] _iRGB, int _iOffset, int _iScanLength, int _iX, int _iY, int _iW, int _iH)
	{
		m_vImage.getRGB(_iRGB, _iOffset, _iScanLength, _iX, _iY, _iW, _iH);
	}
}
