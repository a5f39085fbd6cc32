package com.renrolia.MGCC;

/**
 * Punto o vector de enteros; z es 0 si no se da.
 */
public class Point
{
	public int x, y, z;

	public Point(int _iX, int _iY)
	{
		x = _iX;
		y = _iY;
	}

	public Point(int _iX, int _iY, int _iZ)
	{
		x = _iX;
		y = _iY;
		z = _iZ;
	}
}
