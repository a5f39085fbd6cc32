package com.renrolia.weeld;

/**
 * Datos de animacion de un sprite, leidos de un .anu por MSpriteLoader. Todas las tablas son
 * shorts:
 * animationTable: 2 por animacion, primer y ultimo frame (incluidos) en frameTable.
 * frameTable: 4 por frame: [0] frame del pool (par en frameTableIndex), [1] duracion en decimas de
 * segundo, [2] y [3] sin uso.
 * frameTableIndex: 2 por frame del pool: inicio y fin (excluido) en framePoolTable.
 * framePoolTable: 4 por pieza: clip en imageClipPool, x, y, volteo (bit 0 = oculta).
 * imageClipPool: 4 por clip: x, y, ancho, alto en la imagen.
 * ms_ImageIndex: id de grafico (GfxManager.ms_Grafico) por zoom.
 */
public class MSpriteData
{
	public short[] animationTable;
	public short[] frameTable;
	public short[] frameTableIndex;
	public short[] framePoolTable;
	public short[] imageClipPool;
	public int[] ms_ImageIndex;
}
