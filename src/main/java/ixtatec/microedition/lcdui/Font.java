/*
 * Wraps a MIDP font so that height, baseline and text width all pass straight to the device font
 * in m_vFont; only the static factories build wrappers, since the constructor is private.
 */
package ixtatec.microedition.lcdui;

/**
 * Wraps the device's MIDP font; ixtatec Graphics draws text with it.
 */
public class Font
{
	public javax.microedition.lcdui.Font m_vFont;

	private Font(javax.microedition.lcdui.Font _vFont)
	{
		m_vFont		= _vFont;
	}

	public static Font getDefaultFont()
	{
		// Each call makes a new wrapper, so two wrappers of one font are never equal by reference.
		return new Font(javax.microedition.lcdui.Font.getDefaultFont());
	}

	public static Font getFont(int _iFace, int _iStyle, int _iSize)
	{
		return new Font(javax.microedition.lcdui.Font.getFont(_iFace, _iStyle, _iSize));
	}

	public int getHeight()
	{
		return m_vFont.getHeight();
	}

	public int getBaselinePosition()
	{
		return m_vFont.getBaselinePosition();
	}

	public int stringWidth(String _zText)
	{
		return m_vFont.stringWidth(_zText);
	}
}
