/*
 * Draws animated sprites whose SpriteData is kept in a static pool shared by all instances and
 * indexed by pool id. The constructor fills a pool row through SpriteData.create, growing the pool
 * when the id does not fit. selectFrame turns an animation step into a frame number, and
 * drawSprite draws that frame's modules as image regions through GraphicsCanvas.drawImageRegion,
 * shifted by the instance's offsets. clearPool drops every entry, so later instances rebuild their
 * data.
 */
package unnamed;

import com.renrolia.MGCC.Assets;

public final class SpritePlayer {
    private static SpriteData[][] spritePool;
    private int poolIndex;
    private int frame;
    private int offsetX;
    private int offsetY;

    public SpritePlayer(final int n, final int[] array, final String[] array2, final int n2, final int n3, final int n4) {
        if (SpritePlayer.spritePool == null) {
            // The first instance sizes the pool to the larger of n4 and n + 1; for example n = 3
            // and n4 = 10 gives 10 rows.
            SpritePlayer.spritePool = new SpriteData[Math.max(n4, n + 1)][1];
        }
        else if (n >= SpritePlayer.spritePool.length) {
            System.out.println("id de pool mayor al permitido.. se expande el pool de datos.. evitarlo por favor");
            // Grows to exactly n + 1 rows, copying the old entries, so each further larger id
            // triggers another copy.
            final SpriteData[][] spritePool = new SpriteData[n + 1][1];
            for (int i = 0; i < SpritePlayer.spritePool.length; ++i) {
                for (int j = 0; j < SpritePlayer.spritePool[i].length; ++j) {
                    spritePool[i][j] = SpritePlayer.spritePool[i][j];
                }
            }
            SpritePlayer.spritePool = spritePool;
        }
        try {
            this.poolIndex = n;
            // Rows hold a single slot, so an index past 0 throws and is reported by the catch
            // below, after slot 0 is filled. Entries already present are reused rather than
            // recreated.
            for (int k = 0; k < array2.length; ++k) {
                if (SpritePlayer.spritePool[this.poolIndex][k] == null) {
                    SpritePlayer.spritePool[this.poolIndex][k] = SpriteData.create(array, array2[k]);
                }
            }
        }
        catch (Exception ex) {
            System.out.println("error al tratar de crear data de sprites");
            ex.printStackTrace();
        }
        this.offsetX = 88;
        this.offsetY = 104;
    }

    public final void selectFrame(final int n) {
        // Uses slot 0's data. The animation step n is added to the first animation's offset, and
        // each animation entry is 4 wide with the frame number first. Example: offset 5 and n = 2
        // read animationFrames[28].
        final int n2 = SpritePlayer.spritePool[this.poolIndex][0].animationOffsets[0] + n;
        this.frame = SpritePlayer.spritePool[this.poolIndex][0].animationFrames[n2 << 2];
    }

    public final void drawSprite(final GraphicsCanvas graphicsCanvas, final int n) {
        // Prints a message and draws nothing when the image for this slot is not loaded.
        if (Assets.images[SpritePlayer.spritePool[this.poolIndex][n].imageIds[n]] == null) {
            System.out.println(new StringBuffer().append("No hay imagenes cargadas para esta sprite ").append(SpritePlayer.spritePool[this.poolIndex][n].imageIds[n]).toString());
            return;
        }
        // Each frame is a range of 4-entry module records: module index, x, y, flags
        int i = SpritePlayer.spritePool[this.poolIndex][n].frameRanges[this.frame << 1];
        final short n2 = SpritePlayer.spritePool[this.poolIndex][n].frameRanges[(this.frame << 1) + 1];
        while (i < n2) {
            final int n3 = SpritePlayer.spritePool[this.poolIndex][n].frameModules[i++] << 2;
            final short n4 = SpritePlayer.spritePool[this.poolIndex][n].frameModules[i++];
            final short n5 = SpritePlayer.spritePool[this.poolIndex][n].frameModules[i++];
            byte b = (byte)SpritePlayer.spritePool[this.poolIndex][n].frameModules[i++];
            // Modules with flag bit 0 set are skipped. moduleRects holds 4 values per module,
            // giving the source x, y, width and height.
            if ((b & 0x1) == 0x0) {
                final int n6 = n;
                final byte b2 = b;
                final int n7 = n3;
                int n8 = n3;
                final short[] d = SpritePlayer.spritePool[this.poolIndex][n6].moduleRects;
                ++n8;
                final int n9 = d[n7];
                final int n10 = SpritePlayer.spritePool[this.poolIndex][n6].moduleRects[n8++];
                final int n11 = SpritePlayer.spritePool[this.poolIndex][n6].moduleRects[n8++];
                final int n12 = SpritePlayer.spritePool[this.poolIndex][n6].moduleRects[n8];
                // A flag of 4 is passed on as transformation 3; other flags go through unchanged.
                if (b2 == 4) {
                    b = 3;
                }
                // Anchor 0 leaves positions unshifted, so each module's top-left corner lands at
                // its stored x, y plus the offsets, which start at 88 and 104.
                graphicsCanvas.drawImageRegion(Assets.images[SpritePlayer.spritePool[this.poolIndex][n6].imageIds[n6]], n9, n10, n11, n12, b, n4 + this.offsetX, n5 + this.offsetY, 0);
            }
        }
    }

    public final void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public static void clearPool() {
        SpritePlayer.spritePool = null;
    }
}
