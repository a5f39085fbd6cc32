/*
 * Builds menu layouts for four screen states and grays out parts of a sprite sheet. applyLayout
 * switches on MainCanvas.state, pairs short arrays from the static tables (or the caller's layout)
 * with offsets, and passes them to MenuController.layout. States 116 and 117 also keep the
 * caller's array in the shared grid field and set MenuController.customItems. convertToGrayscale
 * rewrites sheet 84 so that the column strip for each stage whose flag is not 1 turns gray, then
 * swaps in a new image.
 */
package com.renrolia.MGCC;

import unnamed.RgbImage;

public final class ResultScreen extends CourseData
{
    /**
     * Holds the item count for states 113 and 114; it sizes the arrays and is the count argument
     * to layout.
     */
    private static int actionTimer;
    /**
     * Paired by index with secondaryFrames; its last two entries are read by position for the
     * optional vibration row and the final row.
     */
    private static final short[] offsetsX = {
        -1, -1, 24, 20, -1
    };
    private static final short[] defaultIndices = {
        -1, -1, -1, -1,
    };
    private static short[][] primaryFrames = {
        {
            80
        }, {
            79
        }, {
            78
        }, {
            77
        }
    };
    private static short[][] secondaryFrames = {
        {
            73
        }, {
            166
        }, {
            9, 10, 11, 12
        }, {
            6, 7
        }, {
            49
        }
    };
    private static short[][] tertiaryFrames = {
        {
            7
        }, {
            6
        }
    };
    private static short[][] fallbackFrames = {
        {
            73
        }, {
            49
        }
    };
    private static short[][] grid;

    public static int tileSize;

    private static void applyLayout(short[][] layout)
    {
        switch (MainCanvas.state)
        {
        case 113:
        {
            actionTimer = 4;

            short[][] frames0 = new short[4][];
            short[] indices0 = new short[4];

            frames0[0] = primaryFrames[0];
            indices0[0] = defaultIndices[0];

            frames0[1] = primaryFrames[1];
            indices0[1] = defaultIndices[1];

            frames0[2] = primaryFrames[2];
            indices0[2] = defaultIndices[2];

            frames0[3] = primaryFrames[3];
            indices0[3] = defaultIndices[3];

            // Divides by the five secondaryFrames entries, not the four items built here, so rows
            // are 480/5 = 96 pixels.
            int itemHeight = 480 / secondaryFrames.length;
            MenuController.layout(MainCanvas.strings, frames0, indices0, (short) -1, (short) 180, (short) 320, 0, actionTimer, 3, 0, 0, 316, itemHeight);
            break;
        }
        case 114:
        {
            // Four fixed rows, plus one when vibration is supported.
            actionTimer = 4;
            if (MainCanvas.vibrateSupported)
            {
                ++actionTimer;
            }

            short[][] frames1 = new short[actionTimer][];
            short[] indices1 = new short[actionTimer];

            int k = 0;

            // The first three rows copy the tables index for index.
            frames1[k] = secondaryFrames[k];
            indices1[k] = offsetsX[k];

            ++k;

            frames1[k] = secondaryFrames[k];
            indices1[k] = offsetsX[k];

            ++k;

            frames1[k] = secondaryFrames[k];
            indices1[k] = offsetsX[k];

            ++k;

            // The vibration entry is only listed when the device supports it
            if (MainCanvas.vibrateSupported)
            {
                // Index length-2 is entry 3, so this row gets frames {6, 7} with offset 20.
                frames1[k] = secondaryFrames[secondaryFrames.length - 2];
                indices1[k] = offsetsX[offsetsX.length - 2];
                ++k;
            }

            // Entry 4 ({49}, offset -1) always fills the last slot, which is index 3 or 4
            // depending on the vibration row.
            frames1[k] = secondaryFrames[secondaryFrames.length - 1];
            indices1[k] = offsetsX[offsetsX.length - 1];

            // Example: with vibration actionTimer is 5, giving 480/6 = 80; without it, 480/5 = 96.
            int itemHeight = 480 / (actionTimer + 1);
            MenuController.layout(MainCanvas.strings, frames1, indices1, (short) -1, (short) 180, (short) 320, 0, actionTimer, 3, 0, 0, 316, itemHeight);
            MenuController.setPanel(2, SoundManager.sounds);

            if (MainCanvas.vibrateSupported)
            {
                // actionTimer - 2 is 3, the vibration row; option 0 marks it enabled and 1
                // disabled.
                MenuController.setOption(actionTimer - 2, MainCanvas.vibrateEnabled ? 0 : 1);
            }
            break;
        }
        case 116:
        {
            int count = layout.length;
            // Stores the caller's array itself, so later changes to it show through grid.
            grid = layout;
            // fallbackFrames has two entries, so rows are 480/3 = 160 pixels.
            int itemHeight = 480 / (fallbackFrames.length + 1);
            MenuController.layout(MainCanvas.strings, grid, null, (short) -1, (short) 180, (short) 320, 0, count, 3, 0,0, 316, itemHeight);
            MenuController.customItems = true;
            break;
        }
        case 117:
        {
            int itemCount = layout.length;
            grid = layout;

            // Counts how many lines string 165 wraps to at width 270.
            final byte count = TextRenderer.lineCount(MainCanvas.strings, new short[]{165}, 270, 0);
            // Each extra wrapped line pushes the items down 48 pixels; two lines give 272 + 48 =
            // 320.
            final short tileY0 = (short) (272 + 48 * (count - 1));
            // Example: two lines give 480/(2 + 2) = 120.
            int itemHeight = 480 / (tertiaryFrames.length + count);
            MenuController.layout(MainCanvas.strings, grid, null, (short) 165, (short) 180, tileY0, 0, itemCount, 3, 0,0, 316, itemHeight);
            MenuController.customItems = true;
            break;
        }
        default:
            break;
        }
    }

    private static void convertToGrayscale()
    {
        // Skips all work when all four stage flags equal 1.
        if (PlayerProfile.stageFlags[0] != 1 || PlayerProfile.stageFlags[1] != 1 || PlayerProfile.stageFlags[2] != 1 || PlayerProfile.stageFlags[3] != 1)
        {
            // Collecting before and after the full-sheet pixel copy frees memory around the large
            // temporary array.
            System.gc();

            int width = SpriteSheet.sheets[84].width();
            int height = SpriteSheet.sheets[84].height();
            int size = width * height;

            int[] pixels = new int[size];
            SpriteSheet.sheets[84].getPixels(pixels, 0, width, 0, 0, width, height);

            for (int k = 0; k < 4; ++k)
            {
                if (PlayerProfile.stageFlags[k] != 1)
                {
                    // Entry 1 is taken as the strip's x and entry 3 as its width; each strip
                    // covers the sheet's full height.
                    int x = SpriteSheet.regions[70 + k][1];
                    int w = SpriteSheet.regions[70 + k][3];

                    int alpha = 0;
                    int red = 0;
                    int green = 0;
                    int blue = 0;

                    for (int i = x; i < x + w; ++i)
                    {
                        for (int j = 0; j < height; ++j)
                        {
                            int p = i + j * width;

                            // Pixels whose whole value is zero are left untouched.
                            if (pixels[p] != 0)
                            {
                                alpha = pixels[p] >>> 24;
                                red = (pixels[p] >> 16) & 0xff;
                                green = (pixels[p] >> 8) & 0xff;
                                blue = (pixels[p]) & 0xff;

                                // Averages the channels and keeps alpha; for example 200, 100 and
                                // 30 become 110 in each channel.
                                int grayscale = (red + green + blue) / 3;

                                pixels[p] = (alpha << 24) | (grayscale << 16) | (grayscale << 8) | (grayscale);
                            }
                        }
                    }
                }
            }

            // These checks run after the pixel work and guard only the image construction below.
            if (width <= 0 || height <= 0)
            {
                throw new IllegalArgumentException();
            }
            if (width * height > pixels.length)
            {
                throw new ArrayIndexOutOfBoundsException();
            }
            // Replaces the shared sheet, so every later draw from sheet 84 uses the grayed pixels.
            SpriteSheet.sheets[84] = new RgbImage(pixels, width, height, true);
            System.gc();
        }
    }
}
