package com.renrolia.MGCC;

public final class GameState extends CourseData {
	static int worldIndex;
	public static int animState;
	static int frameCount;

	private static byte[] cornerTableWest;
	private static byte[] cornerTableSouth;
	private static byte[] cornerTableEast;
	public static byte[] cornerTableNorth;

	// Directions 0-3 test along the axes, 4-7 along the diagonals.
	private static boolean overlapsOnAxis(Point from, Point to, Point lo, Point hi, int dir) {
		boolean crossesEAW;
		switch (dir) {
		case 0:
			if ((from.y < lo.y) || (to.y > hi.y)
			|| (((from.x < lo.x) || (from.x > hi.x)) && ((to.x < lo.x) || (to.x > hi.x)))) break;
			return true;
		case 1:
			if ((from.y > lo.y) || (to.y < hi.y)
			|| (((from.x < lo.x) || (from.x > hi.x)) && ((to.x < lo.x) || (to.x > hi.x)))) break;
			return true;
		case 2:
			if ((from.x < lo.x) || (to.x > hi.x)
			|| (((from.y < lo.y) || (from.y > hi.y)) && ((to.y < lo.y) || (to.y > hi.y)))) break;
			return true;
		case 3:
			if ((from.x > lo.x) || (to.x < hi.x)
			|| (((from.y < lo.y) || (from.y > hi.y)) && ((to.y < lo.y) || (to.y > hi.y)))) break;
			return true;
		case 4:
			if ((((to.x < hi.x) || (to.x > lo.x)) && ((from.x < hi.x) || (from.x > lo.x)))
			|| (((to.y < lo.y) || (to.y > hi.y)) && ((from.y < lo.y) || (from.y > hi.y)))) break;
			// The shift applies to the whole sum. For example, lo=(0,0) and hi=(4,2) give 6>>1 =
			// 3, so the segment must start at x+y >= 3 and end below 3.
			crossesEAW = (lo.x + lo.y + hi.x + hi.y >> 1) <= from.x + from.y;
			if (!crossesEAW) break;
			return (to.x + to.y < (lo.x + lo.y + hi.x + hi.y >> 1));
		case 5:
			if ((!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))
			|| (!((to.x >= lo.x) && (to.x <= hi.x)) && !((from.x >= lo.x) && (from.x <= hi.x))) || (from.x - lo.x < from.y - lo.y)
			|| (to.x - lo.x > to.y - lo.y)) break;
			return true;
		case 6:
			if ((((to.x > lo.x) || (to.x < hi.x)) && ((from.x > lo.x) || (from.x < hi.x)))
			|| (!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))) break;
			crossesEAW = (lo.x + lo.y + hi.x + hi.y >> 1) >= from.x + from.y;
			if (!crossesEAW) break;
			return (to.x + to.y > (lo.x + lo.y + hi.x + hi.y >> 1));
		case 7:
			if ((!((from.y <= hi.y) && (from.y >= lo.y)) && !((to.y <= hi.y) && (to.y >= lo.y)))
			|| (!((to.x >= lo.x) && (to.x <= hi.x)) && !((from.x >= lo.x) && (from.x <= hi.x))) || (from.x - lo.x > from.y - lo.y)
			|| (to.x - lo.x < to.y - lo.y)) break;
			return true;
		}
		// Any dir outside 0-7 reports no overlap.
		return false;
	}

	// Alternates the corner between its paired entry every three frames.
	public static int[] nextCorner(int[] cornerPair) {
		// returned is the same array as cornerPair, so the caller's array is changed in place and
		// also returned.
		int[] returned = cornerPair;
		// Table entries are stored one higher than the corner value, so each is reduced by 1
		// before comparing. worldIndex must be a valid index into all four tables.
		if (cornerPair[0] == cornerTableNorth[GameState.worldIndex] - 1) {
			// Of every six ticks, 0-2 keep this corner and 3-5 show its partner. North pairs with
			// east, and south pairs with west.
			returned[0] = (GameCanvas.frameTick % 6 < 3) ? cornerTableNorth[GameState.worldIndex] - 1
					: cornerTableEast[GameState.worldIndex] - 1;
			// Slot 1 is 0 while on the matched entry and 2 while on its partner.
			returned[1] = (returned[0] == cornerTableNorth[GameState.worldIndex] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableEast[GameState.worldIndex] - 1) {
			returned[0] = (GameCanvas.frameTick % 6 < 3) ? cornerTableEast[GameState.worldIndex] - 1
					: cornerTableNorth[GameState.worldIndex] - 1;
			returned[1] = (returned[0] == cornerTableEast[GameState.worldIndex] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableSouth[GameState.worldIndex] - 1) {
			returned[0] = (GameCanvas.frameTick % 6 < 3) ? cornerTableSouth[GameState.worldIndex] - 1
					: cornerTableWest[GameState.worldIndex] - 1;
			returned[1] = (returned[0] == cornerTableSouth[GameState.worldIndex] - 1) ? 0 : 2;
		}
		else if (cornerPair[0] == cornerTableWest[GameState.worldIndex] - 1) {
			returned[0] = (GameCanvas.frameTick % 6 < 3) ? cornerTableWest[GameState.worldIndex] - 1
					: cornerTableSouth[GameState.worldIndex] - 1;
			returned[1] = (returned[0] == cornerTableWest[GameState.worldIndex] - 1) ? 0 : 2;
		}
		// When no table matches, the array comes back unchanged.
		return returned;
	}
}
