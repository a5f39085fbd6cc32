/*
 * Wraps a MIDP Graphics so callers can fill shapes, draw text and images, manage the clip and set
 * colours. It also tracks an alpha and an 8.8 fixed-point scale per axis, where 256 means 1.0.
 * attach must run before any drawing call, because every other method dereferences graphics. Image
 * drawing goes straight to Graphics when the scale is 256 on both axes and alpha is 255. Otherwise
 * it resamples row by row through ImageSource.readRow into int buffers and draws each row with
 * drawRGB, with alpha processing on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsCanvas {
    public Graphics graphics;
    public boolean initialized;
    /**
     * Image-drawing cut-off: 0 or less skips image drawing entirely, and only 255 allows the
     * direct Graphics path.
     */
    private int alpha = 255;
    /**
     * Horizontal scale in 8.8 fixed point: 128 halves widths, 512 doubles them.
     */
    private int scaleX;
    private int scaleY;
    private BitmapFont font;
    private int[] clipExtent;
    /**
     * Clip rectangle as x, y, width, height, written by saveClip and read by restoreClip.
     */
    private int[] savedClip;

    public GraphicsCanvas() {
        this.scaleX = 256;
        this.scaleY = 256;
        this.font = BitmapFont.create();
        this.clipExtent = new int[4];
        this.savedClip = new int[4];
    }

    /**
     * Seeds the saved clip as (0, 0, n, n2), so a restoreClip before any saveClip clips to that
     * size.
     */
    public GraphicsCanvas(int n, final int n2) {
        this.scaleX = 256;
        this.scaleY = 256;
        this.font = BitmapFont.create();
        this.clipExtent = new int[4];
        this.savedClip = new int[4];
        this.clipExtent[2] = n;
        this.savedClip[2] = n;
        this.clipExtent[3] = n2;
        this.savedClip[3] = n2;
    }

    /**
     * Only the first call takes effect; later calls keep the first Graphics until initialized is
     * cleared.
     */
    public final void attach(final Graphics graphics) {
        if (this.initialized) {
            return;
        }
        this.graphics = graphics;
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        this.initialized = true;
    }

    public final void setClip(final int n, final int n2, final int n3, final int n4) {
        this.graphics.setClip(n, n2, n3, n4);
    }

    public final void clipRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.clipRect(n, n2, n3, n4);
    }

    public final void saveClip() {
        this.savedClip[0] = this.graphics.getClipX();
        this.savedClip[1] = this.graphics.getClipY();
        this.savedClip[2] = this.graphics.getClipWidth();
        this.savedClip[3] = this.graphics.getClipHeight();
    }

    public final void restoreClip() {
        this.graphics.setClip(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
    }

    /**
     * Caps at 255 only from above; values of 0 or less make drawImage and drawImageRegion return
     * at once.
     */
    public final void setAlpha(final int n) {
        this.alpha = Math.min(n, 255);
    }

    /**
     * Channels are shifted without masking, so a value above 255 spills into the next channel.
     */
    public final void setColor(final int n, final int n2, final int n3) {
        this.graphics.setColor(n << 16 | n2 << 8 | n3);
    }

    /**
     * The alpha byte is kept only when nonzero, so a colour such as 0x00FF0000 changes the pen
     * colour but leaves the earlier alpha in place.
     */
    public final void setArgbColor(final int n) {
        final int n2 = n >>> 24;
        if (n2 > 0) {
            this.alpha = n2;
        }
        this.graphics.setColor(n);
    }

    // Interpolates each channel between two ARGB colours; n3 is the 0..256 weight of the second colour.
    public static int blendColor(final int n, final int n2, final int n3) {
        final int n4 = n >>> 24;
        final int n5 = n2 >>> 24;
        final int n6 = n >> 16 & 0xFF;
        final int n7 = n2 >> 16 & 0xFF;
        final int n8 = (n >> 8 & 0xFF);
        final int n9 = (n2 >> 8 & 0xFF);
        final int n10 = (n & 0xFF);
        final int n11 = (n2 & 0xFF);
        int n12 = 0;
        // Alpha is interpolated only when both inputs carry alpha; otherwise the result's top byte
        // is 0, which setArgbColor then ignores.
        if (n4 > 0 && n5 > 0) {
            n12 |= n4 + ((n5 - n4) * n3 >> 8) << 24;
        }
        // Example with n3 = 128: red 0x00 toward 0xFF gives 0 + (255 * 128 >> 8) = 127.
        return ((n12 = (n12 | n6 + ((n7 - n6) * n3 >> 8) << 16) | n8 + ((n9 - n8) * n3 >> 8) << 8) | n10 + ((n11 - n10) * n3 >> 8));
    }

    public final void setBlendedColor(final int n, final int n2, final int n3) {
        this.setArgbColor(blendColor(n, n2, n3));
    }

    /**
     * Negative scales clamp to 0; a scale of 0 makes image draws produce nothing because the
     * scaled size is 0.
     */
    public final void setScale(int n, int n2) {
        if (n < 0) {
            n = 0;
        }
        if (n2 < 0) {
            n2 = 0;
        }
        this.scaleX = n;
        this.scaleY = n2;
    }

    public final void fillRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.fillRect(n, n2, n3, n4);
    }

    /**
     * Arc diameters equal the full width and height, so the rounded corners span the whole
     * rectangle.
     */
    public final void fillRoundedRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.fillRoundRect(n, n2, n3, n4, n3, n4);
    }

    public final void fillRoundRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.graphics.fillRoundRect(n, n2, n3, n4, n5, n6);
    }

    public final void drawTriangle(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.graphics.drawLine(n, n2, n3, n4);
        this.graphics.drawLine(n3, n4, n5, n6);
        this.graphics.drawLine(n5, n6, n, n2);
    }

    public final void fillTriangle(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.graphics.fillTriangle(n, n2, n3, n4, n5, n6);
    }

    public final void setFont(final BitmapFont font) {
        this.font = font;
        this.graphics.setFont(font.font);
    }

    public final void drawString(final String str, final int n, final int n2, final int n3) {
        this.graphics.drawString(str, n, n2, 0);
    }

    public final void drawImage(final ImageSource imageSource, int n, int n2, final int n3) {
        if (alpha <= 0) {
            return;
        }
        // Anchor bits follow the Graphics constants: 0x20 BOTTOM, 0x8 RIGHT, 0x2 VCENTER, 0x1
        // HCENTER. These first shifts use the unscaled size.
        if ((n3 & 0x20) != 0x0) {
            n2 -= imageSource.getHeight();
        }
        if ((n3 & 0x8) != 0x0) {
            n -= imageSource.getWidth();
        }
        if ((n3 & 0x2) != 0x0) {
            n2 -= imageSource.getHeight() >> 1;
        }
        if ((n3 & 0x1) != 0x0) {
            n -= imageSource.getWidth() >> 1;
        }
        if (this.scaleX == 256 && this.scaleY == 256 && this.alpha == 255) {
            this.graphics.drawImage(imageSource.image, n, n2, 0);
            return;
        }
        int n6 = 0;
        int n7 = 0;
        final int width = imageSource.getWidth();
        final int height = imageSource.getHeight();
        int n8 = width * this.scaleX >> 8;
        int n9 = height * this.scaleY >> 8;
        // Re-anchors by the size change. Example: height 40 at scaleY 128 gives n9 = 20; BOTTOM
        // first subtracts 40 and here adds back 20, so the scaled image still ends on the same
        // bottom line.
        if (n8 != 0 && n9 != 0) {
            if ((n3 & 0x20) != 0x0) {
                n2 += height - n9;
            }
            if ((n3 & 0x8) != 0x0) {
                n += width - n8;
            }
            if ((n3 & 0x2) != 0x0) {
                n2 += height - n9 >> 1;
            }
            if ((n3 & 0x1) != 0x0) {
                n += width - n8 >> 1;
            }
            try {
                final int[] array = new int[width];
                final int[] array2 = new int[n8];
                // Source step per destination pixel, 19.13 fixed point
                final int n10 = (width << 13) / n8;
                // With width 40 at scaleX 128, n8 is 20 and n10 is (40 << 13) / 20 = 16384, so
                // destination column j reads source column 2j.
                final int n11 = (height << 13) / n9;
                // n6 and n7 skip the columns and rows left of or above the clip. n8 and n9 are
                // trimmed to the clip's right and bottom edges after the steps are fixed, so
                // trimming does not change the sampling rate.
                if (n < this.graphics.getClipX()) {
                    n6 = this.graphics.getClipX() - n;
                }
                if (n + n8 > this.graphics.getClipX() + this.graphics.getClipWidth()) {
                    n8 -= n + n8 - (this.graphics.getClipX() + this.graphics.getClipWidth());
                }
                if (n2 < this.graphics.getClipY()) {
                    n7 = this.graphics.getClipY() - n2;
                }
                if (n2 + n9 > this.graphics.getClipY() + this.graphics.getClipHeight()) {
                    n9 -= n2 + n9 - (this.graphics.getClipY() + this.graphics.getClipHeight());
                }
                for (int i = n7; i < n9; ++i) {
                    // Reads the source row nearest to destination row i.
                    imageSource.readRow(array, 0, width, 0, i * n11 >> 13, width, 1);
                    for (int j = n6; j < n8; ++j) {
                        array2[j] = array[j * n10 >> 13];
                    }
                    // Entries of array2 below n6 stay 0, which is fully transparent with
                    // processAlpha on, and they fall left of the clip anyway.
                    this.graphics.drawRGB(array2, 0, n8, n, n2 + i, n8, 1, true);
                }
            }
            catch (Exception ex) {}
        }
    }

    public final void drawImageRegion(final ImageSource imageSource, final int srcX, final int srcY, final int width, final int height, final int transformation, int x, int y, final int anchor) {
        if (this.alpha <= 0) {
            return;
        }
        if (this.scaleX == 256 && this.scaleY == 256 && this.alpha == 255) {
            this.graphics.drawRegion(imageSource.image, srcX, srcY, width, height, transformation, x, y, anchor);
            return;
        }
        // Scaled region size; for example width 1 at scaleX 100 gives 0, and the draw is skipped.
        int n = width * this.scaleX >> 8;
        int n2 = height * this.scaleY >> 8;
        if (n == 0 || n2 == 0) {
            return;
        }
        // Unlike drawImage, anchors here are applied directly to the scaled size; >> 9 takes half
        // of it for the centred cases.
        if ((anchor & 0x20) != 0x0) {
            y -= height * this.scaleY >> 8;
        }
        if ((anchor & 0x8) != 0x0) {
            x -= width * this.scaleX >> 8;
        }
        if ((anchor & 0x2) != 0x0) {
            y -= height * this.scaleY >> 9;
        }
        if ((anchor & 0x1) != 0x0) {
            x -= width * this.scaleX >> 9;
        }
        int n3 = 0;
        int n4 = 0;
        try {
            final int[] array = new int[width];
            final int[] array2 = new int[n];
            final int n5 = (width << 13) / n;
            final int n6 = (height << 13) / n2;
            if (x < this.graphics.getClipX()) {
                n3 = this.graphics.getClipX() - x;
            }
            if (x + n > this.graphics.getClipX() + this.graphics.getClipWidth()) {
                n -= x + n - (this.graphics.getClipX() + this.graphics.getClipWidth());
            }
            if (y < this.graphics.getClipY()) {
                n4 = this.graphics.getClipY() - y;
            }
            if (y + n2 > this.graphics.getClipY() + this.graphics.getClipHeight()) {
                n2 -= y + n2 - (this.graphics.getClipY() + this.graphics.getClipHeight());
            }
            for (int i = n4; i < n2; ++i) {
                imageSource.readRow(array, 0, width, srcX, srcY + (i * n6 >> 13), width, 1);
                // Transformation values with bit 0x2 set are sampled from the far end of the row,
                // which mirrors the region horizontally.
                if ((transformation & 0x2) != 0x0) {
                    for (int j = n3; j < n; ++j) {
                        array2[j] = array[(array2.length - 1 - j) * n5 >> 13];
                    }
                }
                else {
                    for (int k = n3; k < n; ++k) {
                        array2[k] = array[k * n5 >> 13];
                    }
                }
                this.graphics.drawRGB(array2, 0, n, x, y + i, n, 1, true);
            }
        }
        catch (Exception ex) {}
    }
}
