/*
 * Builds the menu and dialog layouts for the canvas state and can make a greyed copy of an item
 * image. MainForm chooses string-frame lists and icon keys for states 113, 114, 116 and 117, then
 * hands them to LayoutPainter.layout with a row spacing worked out from the entry count. It
 * records the entry count in menuItemCount and the dialog frames in menuFrames. createBlurredCache
 * reads image 84, greys the columns of items whose state is not 1, and puts a new bitmap back in
 * the same slot.
 */
package com.renrolia.MGCC;

public final class GameScreen extends GameBase {
    /**
     * Set by states 113 and 114 to the number of entries passed to the layout; state 114 also uses
     * it to find the vibration row.
     */
    private static int menuItemCount;
    private static final short[] menuFrameKeysA = {-1, -1, 24, 20, -1};
    private static final short[] menuFrameKeysB = {-1, -1, -1, -1};
    private static short[][] mainMenuFrames = {{80}, {79}, {78}, {77}};
    private static short[][] menuFrameDataB = {{73}, {166}, {9, 10, 11, 12}, {6, 7}, {49}};
    private static short[][] confirmFrames = {{7}, {6}};
    private static short[][] infoFrames = {{73}, {49}};
    /**
     * Holds the caller's frames for dialog states 116 and 117, so the painter gets the same array
     * that was passed in.
     */
    private static short[][] menuFrames;
    static int screenValue;
    static int screenCounter;

    // Builds the menu layout for the current canvas state; the spacing spreads the entries over 180 pixels.
    private static void MainForm(short[][] frames) {
        switch (MainCanvas.state) {
            case 113:
                {
                    menuItemCount = 4;
                    short[][] entries = new short[4][];
                    short[] icons = new short[4];
                    entries[0] = mainMenuFrames[0];
                    icons[0] = menuFrameKeysB[0];
                    entries[1] = mainMenuFrames[1];
                    icons[1] = menuFrameKeysB[1];
                    entries[2] = mainMenuFrames[2];
                    icons[2] = menuFrameKeysB[2];
                    entries[3] = mainMenuFrames[3];
                    icons[3] = menuFrameKeysB[3];
                    // Uses the five-entry list's length, so the gap is 180 / 5 = 36 pixels even
                    // though only four entries are laid out.
                    int spacing = 180 / menuFrameDataB.length;
                    LayoutPainter.layout(MainCanvas.strings, entries, icons, (short) -1, (short) 160, (short) 120, 0, menuItemCount, 3, 0, 0, 280, spacing);
                    return;
                }
            case 114:
                {
                    // Starts at four rows, three fixed and one last; vibration support adds a
                    // fifth, e.g. 5 rows.
                    int count = 3;
                    count++;
                    if (MainCanvas.vibrateSupported) {
                        count++;
                    }
                    menuItemCount = count;
                    short[][] entries = new short[count][];
                    short[] icons = new short[count];
                    int index = 0;
                    entries[0] = menuFrameDataB[0];
                    icons[0] = menuFrameKeysA[0];
                    index++;
                    entries[1] = menuFrameDataB[1];
                    icons[1] = menuFrameKeysA[1];
                    index++;
                    entries[2] = menuFrameDataB[2];
                    icons[2] = menuFrameKeysA[2];
                    index++;
                    if (MainCanvas.vibrateSupported) {
                        // Takes the second-to-last frame list and key, the vibration row, which
                        // only goes in when the device supports it.
                        entries[3] = menuFrameDataB[menuFrameDataB.length - 2];
                        icons[3] = menuFrameKeysA[menuFrameKeysA.length - 2];
                        index++;
                    }
                    // The closing row always goes at the next free index: 3 without vibration, 4
                    // with it.
                    entries[index] = menuFrameDataB[menuFrameDataB.length - 1];
                    icons[index] = menuFrameKeysA[menuFrameKeysA.length - 1];
                    // Adds one to the count so there is room at the ends: 180 / 6 = 30 with
                    // vibration, 180 / 5 = 36 without.
                    int spacing = 180 / (menuItemCount + 1);
                    LayoutPainter.layout(MainCanvas.strings, entries, icons, (short) -1, (short) 160, (short) 120, 0, menuItemCount, 3, 0, 0, 280, spacing);
                    // Row 2 shows the current sound setting.
                    LayoutPainter.setOptionValue(2, Sound.soundIndex);
                    if (MainCanvas.vibrateSupported) {
                        // The vibration row is the second-to-last, index 3 of 5; option 0 means
                        // enabled and 1 disabled.
                        LayoutPainter.setOptionValue(menuItemCount - 2, MainCanvas.vibrateEnabled ? 0 : 1);
                        return;
                    }
                    break;
                }
            case 116:
                {
                    int length = frames.length;
                    menuFrames = frames;
                    // The gap comes from the two-entry info list, not the caller's array: 180 / 3
                    // = 60 pixels.
                    int spacing = 180 / (infoFrames.length + 1);
                    LayoutPainter.layout(MainCanvas.strings, menuFrames, null, (short) -1, (short) 160, (short) 120, 0, length, 3, 0, 0, 280, spacing);
                    // Set after layout, so the entries just laid out are treated as a dialog.
                    LayoutPainter.dialogMode = true;
                    break;
                }
            case 117:
                {
                    int length = frames.length;
                    menuFrames = frames;
                    // Counts how many lines string 165 needs when wrapped at 240 pixels; this
                    // decides both the start row and the gap.
                    byte lineCount = Measurer.measure(MainCanvas.strings, new short[]{165}, 240, 0);
                    // Moves the entries down by one row per extra line of the title text
                    short posY = (short) (102 + 18 * (lineCount - 1));
                    // Title lines share the 180 pixels with the two buttons; two lines give 180 /
                    // 4 = 45 and a start row of 120.
                    int spacing = 180 / (confirmFrames.length + lineCount);
                    LayoutPainter.layout(MainCanvas.strings, menuFrames, null, (short) 165, (short) 160, posY, 0, length, 3, 0, 0, 280, spacing);
                    LayoutPainter.dialogMode = true;
                    return;
                }
            default:
                break;
        }
    }

    // Turns the sprite columns of items that are not yet set to 1 grey in image 84.
    private static void createBlurredCache() {
        // Does nothing when all four items have state 1, so image 84 is only rebuilt when
        // something must be greyed.
        if (ProgressFlags.itemStates[0] != 1 || ProgressFlags.itemStates[1] != 1 || ProgressFlags.itemStates[2] != 1 || ProgressFlags.itemStates[3] != 1) {
            // Frees memory before allocating a full-image pixel buffer.
            System.gc();
            int width = LCD.images[84].getWidth();
            int height = LCD.images[84].getHeight();
            int[] pixels = new int[width * height];
            LCD.images[84].getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] == 0) {
                    pixels[i] = 0;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (ProgressFlags.itemStates[i] != 1) {
                    // Item i uses sprite rectangle 70 + i: element 1 is its left x and element 3
                    // its width; every row of the image is processed.
                    short startX = LCD.spriteRects[i + 70][1];
                    short rectWidth = LCD.spriteRects[i + 70][3];
                    for (int x = startX; x < startX + rectWidth; x++) {
                        for (int y = 0; y < height; y++) {
                            int index = x + y * width;
                            // Skips fully transparent zero pixels so they stay transparent.
                            if (pixels[index] != 0) {
                                int alpha = pixels[index] >>> 24;
                                // Averages the three channels and keeps alpha; 0xFF306090 gives
                                // (48 + 96 + 144) / 3 = 96, so 0xFF606060.
                                int gray = ((pixels[index] >> 16 & 0xff) + (pixels[index] >> 8 & 0xff) + (pixels[index] & 0xff)) / 3;
                                pixels[index] = alpha << 24 | gray << 16 | gray << 8 | gray;
                            }
                        }
                    }
                }
            }
            unnamed.IntBitmap[] images = LCD.images;
            int mode = 1;
            int imageHeight = height;
            int imageWidth = width;
            int[] rgb = pixels;
            // Checks the size and buffer length before building the bitmap and throws instead of
            // creating a bad image.
            if (imageWidth <= 0 || imageHeight <= 0) {
                throw new IllegalArgumentException();
            }
            if (imageWidth * imageHeight > rgb.length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            // Replaces slot 84 so later drawing of that image uses the greyed pixels.
            images[84] = new unnamed.IntBitmap(rgb, imageWidth, imageHeight, true);
            System.gc();
        }
    }
}
