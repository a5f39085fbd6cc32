/*
 * Declares an empty class in this package with no fields or methods.
 */
package ixtatec.microedition.lcdui;

public class ImageManipulator
{
}
