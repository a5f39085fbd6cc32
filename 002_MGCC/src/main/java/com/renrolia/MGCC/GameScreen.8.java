/*
 * Decides whether an object's step from its last to its new position crosses a boundary given by
 * two corner rectangles, in one of eight directions. Only each Rect's x and y are read, so each
 * rectangle acts as a point. Directions 0 to 3 test a crossing along one axis, and 4 to 7 a
 * crossing of a diagonal line. Any other direction value returns false.
 */
package com.renrolia.MGCC;

public final class GameScreen extends GameBase
{
    public static int counter;

    static int depth;

    // Checks whether the move from lastObject to newObject crosses the bounds
    // spanned by lastBounds and newBounds in the given direction (0-7).
    private static boolean crossesInDirection(Rect lastObject, Rect newObject, Rect lastBounds, Rect newBounds, int direction)
    {
        switch (direction)
        {
        // The step must go from y >= lastBounds.y to y <= newBounds.y. Either endpoint's x must
        // also lie between lastBounds.x and newBounds.x, inclusive.
        case 0:
            if (lastObject.y < lastBounds.y)
                break;
            if (newObject.y > newBounds.y)
                break;
            if (lastObject.x >= lastBounds.x && lastObject.x <= newBounds.x ||
                newObject.x >= lastBounds.x && newObject.x <= newBounds.x)
                return true;
            break;

        // Mirror of case 0: y must rise across the edge instead of falling.
        case 1:
            if (lastObject.y > lastBounds.y)
                break;
            if (newObject.y < newBounds.y)
                break;
            if (lastObject.x >= lastBounds.x && lastObject.x <= newBounds.x ||
                newObject.x >= lastBounds.x && newObject.x <= newBounds.x)
                return true;
            break;

        // Case 0 with the axes swapped: x falls across the edge while an endpoint's y lies in
        // range.
        case 2:
            if (lastObject.x < lastBounds.x)
                break;
            if (newObject.x > newBounds.x)
                break;
            if (lastObject.y >= lastBounds.y && lastObject.y <= newBounds.y ||
                newObject.y >= lastBounds.y && newObject.y <= newBounds.y)
                return true;
            break;

        case 3:
            if (lastObject.x > lastBounds.x)
                break;
            if (newObject.x < newBounds.x)
                break;
            if (lastObject.y >= lastBounds.y && lastObject.y <= newBounds.y ||
                newObject.y >= lastBounds.y && newObject.y <= newBounds.y)
                return true;
            break;

        // The x range here runs from newBounds.x up to lastBounds.x. A step passes these checks if
        // either endpoint lies inside each range.
        case 4:
            if ((newObject.x < newBounds.x || newObject.x > lastBounds.x) &&
                (lastObject.x < newBounds.x || lastObject.x > lastBounds.x))
                break;
            if ((newObject.y < lastBounds.y || newObject.y > newBounds.y) &&
                (lastObject.y < lastBounds.y || lastObject.y > newBounds.y))
                break;
            int line = lastBounds.x + lastBounds.y + newBounds.x + newBounds.y >> 1;
            if (lastObject.x + lastObject.y < line)
                break;
            if (newObject.x + newObject.y >= line)
                break;
            return true;

        case 5:
            if ((lastObject.y < lastBounds.y || lastObject.y > newBounds.y) &&
                (newObject.y < lastBounds.y || newObject.y > newBounds.y))
                break;
            if ((newObject.x < lastBounds.x || newObject.x > newBounds.x) &&
                (lastObject.x < lastBounds.x || lastObject.x > newBounds.x))
                break;
            // This diagonal runs through lastBounds with slope 1. The step must start with x
            // offset >= y offset and end with x offset <= y offset.
            if (lastObject.x - lastBounds.x < lastObject.y - lastBounds.y)
                break;
            if (newObject.x - lastBounds.x > newObject.y - lastBounds.y)
                break;
            return true;

        case 6:
            if ((newObject.x < newBounds.x || newObject.x > lastBounds.x) &&
                (lastObject.x < newBounds.x || lastObject.x > lastBounds.x))
                break;
            if ((lastObject.y < lastBounds.y || lastObject.y > newBounds.y) &&
                (newObject.y < lastBounds.y || newObject.y > newBounds.y))
                break;
            int line2 = lastBounds.x + lastBounds.y + newBounds.x + newBounds.y >> 1;
            // Opposite of case 4: the sum must go from <= line to > line.
            if (lastObject.x + lastObject.y > line2)
                break;
            if (newObject.x + newObject.y <= line2)
                break;
            return true;

        case 7:
            if ((lastObject.y < lastBounds.y || lastObject.y > newBounds.y) &&
                (newObject.y < lastBounds.y || newObject.y > newBounds.y))
                break;
            if ((newObject.x < lastBounds.x || newObject.x > newBounds.x) &&
                (lastObject.x < lastBounds.x || lastObject.x > newBounds.x))
                break;
            // Reverse of case 5: the step starts with x offset <= y offset and ends with x offset
            // >= y offset.
            if (lastObject.x - lastBounds.x > lastObject.y - lastBounds.y)
                break;
            if (newObject.x - lastBounds.x < newObject.y - lastBounds.y)
                break;
            return true;
        }
        return false;
    }
}
