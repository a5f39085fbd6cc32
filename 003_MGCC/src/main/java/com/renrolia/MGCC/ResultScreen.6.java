/*
 * Holds a static test that decides whether a segment from p0 to p1 meets the box given by min and
 * max, using one of eight rule sets chosen by the direction code d. Codes 0 to 3 compare the
 * endpoints against the box edges on one axis, and codes 4 to 7 compare them against diagonal
 * lines. Any failed check breaks out of the switch to the shared false result.
 */
package com.renrolia.MGCC;

public final class ResultScreen extends CourseData
{
    private static short[][] grid;
    public static int tileSize;

    // Tests whether the segment p0-p1 crosses the box spanned by min and max, for one of eight directions (0..7).
    private static boolean segmentCrossesBox(Point p0, Point p1, Point min, Point max, int d)
    {
        switch(d)
        {
            // Needs p0.y at or above min.y, p1.y at or below max.y, and at least one endpoint's x
            // inside [min.x, max.x].
            case 0:
                if(p0.y < min.y || p1.y > max.y)
                    break;
                if((p0.x < min.x || p0.x > max.x) && (p1.x < min.x || p1.x > max.x))
                    break;
                return true;
            // The reverse of case 0: p0.y must be at or below min.y and p1.y at or above max.y,
            // with the same x check.
            case 1:
                if(p0.y > min.y || p1.y < max.y)
                    break;
                if((p0.x < min.x || p0.x > max.x) && (p1.x < min.x || p1.x > max.x))
                    break;
                return true;
            // Cases 2 and 3 mirror cases 0 and 1 with x and y swapped.
            case 2:
                if(p0.x < min.x || p1.x > max.x)
                    break;
                if((p0.y < min.y || p0.y > max.y) && (p1.y < min.y || p1.y > max.y))
                    break;
                return true;
            case 3:
                if(p0.x > min.x || p1.x < max.x)
                    break;
                if((p0.y < min.y || p0.y > max.y) && (p1.y < min.y || p1.y > max.y))
                    break;
                return true;
            case 4:
                if((p1.x < max.x || p1.x > min.x) && (p0.x < max.x || p0.x > min.x))
                    break;
                if((p1.y < min.y || p1.y > max.y) && (p0.y < min.y || p0.y > max.y))
                    break;
                // m is half the sum of both corners' x+y, floored by the shift. For min (0,0) and
                // max (10,10), m = 10, so p0 (6,6) with sum 12 and p1 (2,2) with sum 4 pass the
                // next two checks.
                int m = (min.x + min.y + max.x + max.y) >> 1;
                if(p0.x + p0.y < m)
                    break;
                if(p1.x + p1.y >= m)
                    break;
                return true;
            case 5:
                if((p0.y > max.y || p0.y < min.y) && (p1.y > max.y || p1.y < min.y))
                    break;
                if((p1.x < min.x || p1.x > max.x) && (p0.x < min.x || p0.x > max.x))
                    break;
                // p0 needs p0.x - p0.y >= min.x - min.y and p1 needs p1.x - p1.y <= min.x - min.y,
                // so the segment crosses the slope-one line through min. Case 7 swaps the two
                // sides.
                if(p0.x - min.x < p0.y - min.y)
                    break;
                if(p1.x - min.x > p1.y - min.y)
                    break;
                return true;
            case 6:
                if((p1.x > min.x || p1.x < max.x) && (p0.x > min.x || p0.x < max.x))
                    break;
                if((p1.y < min.y || p1.y > max.y) && (p0.y < min.y || p0.y > max.y))
                    break;
                // Reuses the m declared in case 4, since both cases share the switch scope. Here
                // p0's sum must be at most m and p1's sum above it.
                m = (min.x + min.y + max.x + max.y) >> 1;
                if(p0.x + p0.y > m)
                    break;
                if(p1.x + p1.y <= m)
                    break;
                return true;
            case 7:
                if((p0.y > max.y || p0.y < min.y) && (p1.y > max.y || p1.y < min.y))
                    break;
                if((p1.x < min.x || p1.x > max.x) && (p0.x < min.x || p0.x > max.x))
                    break;
                if(p0.x - min.x > p0.y - min.y)
                    break;
                if(p1.x - min.x < p1.y - min.y)
                    break;
                return true;
        }
        // Reached after any failed check, and for any d outside 0..7.
        return false;
    }
    
}
