package com.renrolia.weeld;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lee los .anu. Formato (DataInputStream, big endian): las cinco tablas de MSpriteData en este
 * orden: animationTable, frameTable, frameTableIndex, framePoolTable, imageClipPool; cada una es
 * un short con su numero de elementos seguido de esos shorts.
 */
public class MSpriteLoader
{
	/**
	 * Carga _zPath (un recurso, p.ej. "/a_woman.anu"); _iImageIndex son los ids de grafico por zoom.
	 * Lanza IOException si falta el recurso o esta cortado.
	 */
	public static MSpriteData loadMSprite(int[] _iImageIndex, String _zPath) throws IOException
	{
		InputStream vStream = MSpriteLoader.class.getResourceAsStream(_zPath);
		if (vStream == null)
			throw new IOException("no resource " + _zPath);

		DataInputStream vData = new DataInputStream(vStream);
		try
		{
			MSpriteData vSprite = new MSpriteData();
			vSprite.ms_ImageIndex = _iImageIndex;
			vSprite.animationTable = ReadTable(vData);
			vSprite.frameTable = ReadTable(vData);
			vSprite.frameTableIndex = ReadTable(vData);
			vSprite.framePoolTable = ReadTable(vData);
			vSprite.imageClipPool = ReadTable(vData);
			return vSprite;
		}
		finally
		{
			vData.close();
		}
	}

	private static short[] ReadTable(DataInputStream _vData) throws IOException
	{
		int iCount = _vData.readShort() & 0xFFFF;
		short[] iTable = new short[iCount];
		for (int i = 0; i < iCount; i++)
			iTable[i] = _vData.readShort();
		return iTable;
	}
}
