/*
 * Holds per-world byte tables and two static helpers: a test, chosen by direction, of whether two
 * points cross a box, and a frame-timed swap of a target code between paired table entries.
 * worldIndex picks which entry of ruleX, hazardCodeC, downMap and hazardCodeA remapTarget reads,
 * so those arrays must be filled and the index in range before it runs. remapTarget also reads
 * Game.frameCounter, so calls on the same array in different frames can give different results.
 */
package com.renrolia.racing;

public final class GameController extends GameBase
{
      private static byte[] buffer;
	
	static int worldIndex;
    public static int hintIndex;


    /**
     * Per-world code stored one-based; remapTarget pairs it with downMap.
     */
    private static byte[] hazardCodeA; 

    private static byte[] downMap;

    /**
     * Per-world code stored one-based; remapTarget pairs it with ruleX.
     */
    private static byte[] hazardCodeC; 

    /**
     * Its branch in remapTarget is tested first, so if another table holds the same value for this
     * world, this branch decides.
     */
    public static byte[] ruleX;

    /**
     * Tests whether the points a and b straddle or sit in the box with corners c and d, with v
     * choosing one of eight directions. Cases 0 to 3 are axis-aligned and 4 to 7 diagonal, and any
     * v outside 0 to 7 returns false.
     */
    private static boolean overlaps(final Point3 a, final Point3 b, final Point3 c, final Point3 d, final int v) {
        switch (v) {
            case 0: {
                // The span a.y to b.y must lie inside c.y to d.y, with at least one end's x inside
                // c.x to d.x. Case 1 instead needs the span to cover c.y to d.y.
                if (a.y >= c.y && b.y <= d.y) {
                    if ((a.x >= c.x && a.x <= d.x) || (b.x >= c.x && b.x <= d.x)) {
                        return 1==1;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (a.y <= c.y && b.y >= d.y) {
                    if ((a.x >= c.x && a.x <= d.x) || (b.x >= c.x && b.x <= d.x)) {
                        return 1==1;
                    }
                    break;
                }
                break;
            }
            case 2: {
                // Cases 2 and 3 repeat cases 0 and 1 with x and y swapped.
                if (a.x >= c.x && b.x <= d.x) {
                    if ((a.y >= c.y && a.y <= d.y) || (b.y >= c.y && b.y <= d.y)) {
                        return 1==1;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (a.x <= c.x && b.x >= d.x) {
                    if ((a.y >= c.y && a.y <= d.y) || (b.y >= c.y && b.y <= d.y)) {
                        return 1==1;
                    }
                    break;
                }
                break;
            }
            case 4: {
                // The x range here runs from d.x up to c.x, so c.x is expected to be the larger.
                if ((b.x >= d.x && b.x <= c.x) || (a.x >= d.x && a.x <= c.x)) {
                    if ((b.y >= c.y && b.y <= d.y) || (a.y >= c.y && a.y <= d.y)) {
                        // n is the mean of c.x+c.y and d.x+d.y, giving the line x+y=n between the
                        // corners. For example, c=(10,0) and d=(0,10) give n=10, and a hit needs a
                        // on or past that line and b before it. The shift rounds odd sums down.
                        final int n = c.x + c.y + d.x + d.y >> 1;
                        if (a.x + a.y >= n) {
                            if (b.x + b.y < n) {
                                return 1==1;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
            }
            case 5: {
                // The last two tests put a on or below the diagonal through c where x-y equals
                // c.x-c.y, and b on or above it. Case 7 reverses the sides.
                if (((a.y <= d.y && a.y >= c.y) || (b.y <= d.y && b.y >= c.y)) && ((b.x >= c.x && b.x <= d.x) || (a.x >= c.x && a.x <= d.x)) && a.x - c.x >= a.y - c.y && b.x - c.x <= b.y - c.y) {
                    return 1==1;
                }
                break;
            }
            case 6: {
                if (((b.x <= c.x && b.x >= d.x) || (a.x <= c.x && a.x >= d.x)) && ((a.y <= d.y && a.y >= c.y) || (b.y <= d.y && b.y >= c.y))) {
                    // Same midline as case 4 with the sides reversed: a must be at or before n and
                    // b strictly past it.
                    final int n2 = c.x + c.y + d.x + d.y >> 1;
                    if (a.x + a.y <= n2) {
                        if (b.x + b.y > n2) {
                            return 1==1;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                else {
                    break;
                }
            }
            case 7: {
                if (((a.y <= d.y && a.y >= c.y) || (b.y <= d.y && b.y >= c.y)) && ((b.x >= c.x && b.x <= d.x) || (a.x >= c.x && a.x <= d.x)) && a.x - c.x <= a.y - c.y && b.x - c.x >= b.y - c.y) {
                    return 1==1;
                }
                break;
            }
        }
        return false;
    }
    
    // Swaps the target between its paired value every three frames; target[1] is 0 on the original, 2 on the partner.
    public static int[] remapTarget(final int[] array) {
        final int[] target = array;
        // Each table value minus one is compared with target[0]. A target that matches no table is
        // returned unchanged.
        if (target[0] == GameController.ruleX[GameController.worldIndex] - 1) {
            // For example, frame 7 gives 7%6=1 and keeps the value, while frame 10 gives 4 and
            // switches to the partner.
            target[0] = ((Game.frameCounter % 6 < 3) ? (GameController.ruleX[GameController.worldIndex] - 1) : (GameController.hazardCodeC[GameController.worldIndex] - 1));
            // This is tested after assignment, so if both tables hold the same value, target[1]
            // stays 0 even on partner frames.
            target[1] = ((target[0] == GameController.ruleX[GameController.worldIndex] - 1) ? 0 : 2);
        }
        else if (target[0] == GameController.hazardCodeC[GameController.worldIndex] - 1) {
            target[0] = ((Game.frameCounter % 6 < 3) ? (GameController.hazardCodeC[GameController.worldIndex] - 1) : (GameController.ruleX[GameController.worldIndex] - 1));
            target[1] = ((target[0] == GameController.hazardCodeC[GameController.worldIndex] - 1) ? 0 : 2);
        }
        else if (target[0] == GameController.downMap[GameController.worldIndex] - 1) {
            target[0] = ((Game.frameCounter % 6 < 3) ? (GameController.downMap[GameController.worldIndex] - 1) : (GameController.hazardCodeA[GameController.worldIndex] - 1));
            target[1] = ((target[0] == GameController.downMap[GameController.worldIndex] - 1) ? 0 : 2);
        }
        else if (target[0] == GameController.hazardCodeA[GameController.worldIndex] - 1) {
            target[0] = ((Game.frameCounter % 6 < 3) ? (GameController.hazardCodeA[GameController.worldIndex] - 1) : (GameController.downMap[GameController.worldIndex] - 1));
            target[1] = ((target[0] == GameController.hazardCodeA[GameController.worldIndex] - 1) ? 0 : 2);
        }
        // The array passed in is changed in place and returned, and it must have at least two
        // elements.
        return target;
    }


}
