/*
 * Builds the menu for the current game state by taking image-id and frame arrays from fixed static
 * tables and passing them to Cursor.showMenu, and turns locked icons on one shared sprite sheet
 * gray. setupLayout reads Game.state and, in some states, Game.hasExtra, Menu.soundOn and
 * Game.altMode. It stores the menu's item count in flashTimer and any caller-supplied arrays in
 * pendingImages. grayOutLockedIcons replaces Sprites.bitmaps[84] with a rebuilt copy, driven by
 * Settings.timers.
 */
package com.renrolia.MGCC;

import unnamed.Bitmap;

public final class RaceScene extends GameBase
{
    /**
     * Holds the item count of the menu last built in state 114 or 113; in state 114 it also
     * locates the second-to-last toggle row.
     */
    private static int flashTimer;
    /**
     * frameIndexA lines up with menuItemsA index by index, so case 114 reads both arrays with the
     * same indices; frameIndexB lines up with spriteRowsA.
     */
    private static final short[] frameIndexA;
    private static final short[] frameIndexB;
    private static short[][] spriteRowsA;
    private static short[][] menuItemsA;
    private static short[][] menuItemsB;
    private static short[][] menuItemsC;
    /**
     * Keeps the array passed in for state 116 or 117 after the menu is shown.
     */
    private static short[][] pendingImages;
    public static int hintIndex;
    
    /**
     * Any Game.state other than 113, 114, 116 or 117 leaves the display and fields untouched;
     * array is read only in 116 and 117.
     */
    private static void setupLayout(final short[][] array) {
        final int layoutType = Game.state;
        switch (layoutType) {
            case 114: {
                // Three fixed rows plus the last row make four, and hasExtra adds a fifth taken
                // from the second-to-last table entry.
                int items = 3;
                ++items;
                if (Game.hasExtra) {
                    ++items;
                }
                RaceScene.flashTimer = items;
                final short[][] images = new short[RaceScene.flashTimer][];
                final short[] frames = new short[RaceScene.flashTimer];
                int idx = 0;
                images[idx] = RaceScene.menuItemsA[0];
                frames[idx] = RaceScene.frameIndexA[0];
                ++idx;
                images[idx] = RaceScene.menuItemsA[1];
                frames[idx] = RaceScene.frameIndexA[1];
                ++idx;
                images[idx] = RaceScene.menuItemsA[2];
                frames[idx] = RaceScene.frameIndexA[2];
                ++idx;
                if (Game.hasExtra) {
                    images[idx] = RaceScene.menuItemsA[RaceScene.menuItemsA.length - 2];
                    frames[idx] = RaceScene.frameIndexA[RaceScene.frameIndexA.length - 2];
                    ++idx;
                }
                images[idx] = RaceScene.menuItemsA[RaceScene.menuItemsA.length - 1];
                frames[idx] = RaceScene.frameIndexA[RaceScene.frameIndexA.length - 1];
                // With four rows the spacing is 300 / 5 = 60; with five rows it is 300 / 6 = 50.
                final int spacing = 300 / (RaceScene.flashTimer + 1);
                Cursor.showMenu(Game.display, images, frames, (short)-1, (short)120, (short)200, 0, RaceScene.flashTimer, 3, 0, 0, 210, spacing);
                // Row 2 uses the two-image entry {6, 7}, and the option index 0 or 1 is chosen
                // from soundOn.
                Cursor.setOption(2, Menu.soundOn ? 0 : 1);
                if (Game.hasExtra) {
                    // With five rows, flashTimer - 2 = 3 is the inserted hasExtra row, which is
                    // also a {6, 7} pair.
                    Cursor.setOption(RaceScene.flashTimer - 2, Game.altMode ? 0 : 1);
                    break;
                }
                break;
            }
            case 113: {
                RaceScene.flashTimer = 4;
                final short[][] images = new short[RaceScene.flashTimer][];
                final short[] frames = new short[RaceScene.flashTimer];
                images[0] = RaceScene.spriteRowsA[0];
                frames[0] = RaceScene.frameIndexB[0];
                images[1] = RaceScene.spriteRowsA[1];
                frames[1] = RaceScene.frameIndexB[1];
                images[2] = RaceScene.spriteRowsA[2];
                frames[2] = RaceScene.frameIndexB[2];
                images[3] = RaceScene.spriteRowsA[3];
                frames[3] = RaceScene.frameIndexB[3];
                // menuItemsA has five entries, so this spacing is 60 even though this menu draws
                // spriteRowsA.
                final int spacing2 = 300 / RaceScene.menuItemsA.length;
                Cursor.showMenu(Game.display, images, frames, (short)-1, (short)120, (short)200, 0, RaceScene.flashTimer, 3, 0, 0, 210, spacing2);
                break;
            }
            case 116: {
                final int count3 = array.length;
                // Spacing is 300 / (2 + 1) = 100 because menuItemsC holds two entries; frames are
                // null for caller-supplied images.
                Cursor.showMenu(Game.display, RaceScene.pendingImages = array, null, (short)-1, (short)120, (short)200, 0, count3, 3, 0, 0, 210, 300 / (RaceScene.menuItemsC.length + 1));
                Cursor.ready = true;
                break;
            }
            case 117: {
                final int count4 = array.length;
                RaceScene.pendingImages = array;
                // The returned value is used as a line count. Each line past the first moves the
                // menu's third coordinate down 30 from 170 and shrinks the spacing; for example, 2
                // lines give 200 and 300 / 4 = 75.
                final byte lines = TextDraw.fitRows(Game.display, new short[] { 165 }, 180, 0);
                Cursor.showMenu(Game.display, RaceScene.pendingImages, null, (short)165, (short)120, (short)(170 + 30 * (lines - 1)), 0, count4, 3, 0, 0, 210, 300 / (RaceScene.menuItemsB.length + lines));
                Cursor.ready = true;
                break;
            }
        }
    }
    
    /**
     * Nothing changes when all four Settings.timers entries equal 1; otherwise the whole sheet is
     * rebuilt once.
     */
    private static void grayOutLockedIcons() {
        if (Settings.timers[0] == 1 && Settings.timers[1] == 1 && Settings.timers[2] == 1 && Settings.timers[3] == 1) {
            return;
        }
        System.gc();
        final int width = Sprites.bitmaps[84].getWidth();
        final int height = Sprites.bitmaps[84].getHeight();
        final int[] buf = new int[width * height];
        Sprites.bitmaps[84].getRGB(buf, 0, width, 0, 0, width, height);
        for (int i = 0; i < 4; ++i) {
            if (Settings.timers[i] != 1) {
                // The column range of icon i comes from Sprites.bounds[i + 70], with element 1 as
                // start x and element 3 as width; every row of the sheet is processed.
                final short x = Sprites.bounds[i + 70][1];
                final short w = Sprites.bounds[i + 70][3];
                for (int px = x; px < x + w; ++px) {
                    for (int py = 0; py < height; ++py) {
                        final int idx = px + py * width;
                        // Pixels equal to 0 are skipped. Each other pixel becomes the plain
                        // average of its channels with alpha kept; for example, r 90, g 120 and b
                        // 150 give gray 120.
                        if (buf[idx] != 0) {
                            final int alpha = buf[idx] >>> 24;
                            final int r = buf[idx] >> 16 & 0xFF;
                            final int g = buf[idx] >> 8 & 0xFF;
                            final int b = buf[idx] & 0xFF;
                            final int lum = (r + g + b) / 3;
                            buf[idx] = (alpha << 24 | lum << 16 | lum << 8 | lum);
                        }
                    }
                }
            }
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        if (width * height > buf.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Replacing the array slot means later readers of Sprites.bitmaps[84] get the grayed copy.
        Sprites.bitmaps[84] = new Bitmap(buf, width, height, true);
        System.gc();
    }
    
    static {
        frameIndexA = new short[] { -1, -1, 24, 20, -1 };
        frameIndexB = new short[] { -1, -1, -1, -1 };
        RaceScene.spriteRowsA = new short[][] { { 80 }, { 79 }, { 78 }, { 77 } };
        // The lengths matter to the layout: menuItemsA has five entries, and menuItemsB and
        // menuItemsC have two each.
        RaceScene.menuItemsA = new short[][] { { 73 }, { 166 }, { 6, 7 }, { 6, 7 }, { 49 } };
        RaceScene.menuItemsB = new short[][] { { 7 }, { 6 } };
        RaceScene.menuItemsC = new short[][] { { 73 }, { 49 } };
    }
}
