package com.renrolia.weeld;

import com.renrolia.MGCC.GfxManager;
import com.renrolia.MGCC.Main;

import ixtatec.microedition.lcdui.Graphics;

public class WeeldSprite {

    /**********  static data holders  *********/
    protected static MSpriteData[][] poolData;
    private int poolDataID; // este es el ID de la tabla de poolData que debo usar.. default=0

    private int animation;
    private int frame;

    private int frameCount;
    private boolean firstLoopFinished = false;

    //this holds the time that it passed between when the animation started and when the current frame
    // was selected.. also the last frame time
    private long delayCount;

    /***
     * this holds the frame pointer into the pool.. it is used by the draw frame.
     */
    private int framePoolPointer;
    private int spriteX, spriteY;
    private byte spriteOrientation;

    private boolean isPlaying;

    private int[] rect;
    private final byte POSITIONERRECTANGLE_FLAG = 15; // los primeros 4 son los del colSprite, los ultimos 4 son los del attackSprite

    public WeeldSprite(int poolID, int[] img_index, String[] anu_path, int spriteX, int spriteY, int poolMaxNumber) {
        rect = new int[4];

        // poolMaxNumber only matters for the first sprite ever built. Later sprites grow the pool
        // only when their ID does not fit.
        if (poolData == null) {
            // si la poolData no está creada, creo la poolTable
            poolData = new MSpriteData[Math.max(poolMaxNumber, poolID + 1)][1];
        } else if (poolID >= poolData.length) {
            // si ya estaba creado y me quieren agregar una posicion que no se puede.. agregan una posicion nueva... rutina peligrosa porque necesito agregar la ultima posicion del pool.
            // si no.. esta bien no hago nada.
            System.out.println("id de pool mayor al permitido.. se expande el pool de datos.. evitarlo por favor");
            // Growing the pool makes room for exactly this ID (poolID + 1 rows), and each new row
            // holds one entry. Existing rows are copied across, so data already loaded under lower
            // IDs stays shared.
            MSpriteData[][] auxData = new MSpriteData[poolID + 1][1];
            for (int i = 0; i < poolData.length; i++)
                for (int j = 0; j < poolData[i].length; j++)
                    auxData[i][j] = poolData[i][j];
            poolData = auxData;
        }

        try {
            poolDataID = poolID;
            if (poolData[poolDataID].length < anu_path.length) {
                MSpriteData[] row = new MSpriteData[anu_path.length];
                System.arraycopy(poolData[poolDataID], 0, row, 0, poolData[poolDataID].length);
                poolData[poolDataID] = row;
            }
            // load the sprite data for each path that isn't loaded yet
            for (int i = 0; i < anu_path.length; i++) {
                // Data is loaded only where the slot is still empty, so sprites with the same pool
                // ID reuse one loaded copy.
                if (poolData[poolDataID][i] == null)
                    poolData[poolDataID][i] = MSpriteLoader.loadMSprite(img_index, anu_path[i]);
            }
        } catch (Exception e) {
            System.out.println("error al tratar de crear data de sprites");
            e.printStackTrace();
        }

        this.spriteX = spriteX;
        this.spriteY = spriteY;
    }

    /***
     * This method sets the animID as the current one.
     *
     * @param id
     */
    public void setAnimation(int id) {
        animation = id;
        int pos = animation << 1;
        // animationTable holds a pair per animation: first and last frame index, both inclusive.
        // For example, 3..7 gives 5 frames.
        frameCount = poolData[poolDataID][0].animationTable[pos + 1] - poolData[poolDataID][0].animationTable[pos] + 1;

        // setFrame also restarts the delay timer, so a new animation shows its first frame for its
        // full delay.
        setFrame(0);
        notifyStartOfAnimation();
    }

    /***
     * Get the animation last set.
     *
     * @return animation ID
     */
    public int getAnimation() {
        return animation;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /***
     * Get the currently selected frame
     *
     * @return
     */
    public int getCurrentFrame() {
        return frame;
    }

    public int getNumberOfFramesOfCurrentAnim() {
        // The result counts framePoolTable entries, not parts; drawFrame reads four entries per
        // part.
        int begIndex = poolData[poolDataID][0].frameTableIndex[framePoolPointer << 1];
        int endIndex = poolData[poolDataID][0].frameTableIndex[(framePoolPointer << 1) + 1];
        return (endIndex - begIndex);
    }

    /***
     * Set the currently executing frame and set it's delay based on the time it was created
     *
     * @param frame FrameID
     */
    public void setFrame(int frame) {

        this.frame = frame;
        // to draw this frame you have to read 2 indexes

        // this gets cached.. so i can get the current frame data look up to draw it
        delayCount = Main.ms_lLastFrameTime;

        // frameTable uses four shorts per frame. The first is the pointer into frameTableIndex;
        // the second is the frame delay.
        int frameIndex = poolData[poolDataID][0].animationTable[animation << 1] + frame;

        framePoolPointer = poolData[poolDataID][0].frameTable[frameIndex << 2];
    }

    /***
     * Get the number of animations in the sprite
     *
     * @return Animation count
     */
    public int getAnimationCount() {
        // There are two entries per animation, so the count is half the table length.
        return (poolData[poolDataID][0].animationTable.length >>> 1);
    }

    /**
     * Change the current frame to the next one, this also depends on the delay between the current and
     * the next frames.
     */
    public void update(int zoom) {
        int frameIndex = poolData[poolDataID][zoom].animationTable[animation << 1] + frame;

        // The delay is in tenths of a second, so a stored 3 keeps the frame on screen for at least
        // 300 ms.
        if (((Main.ms_lLastFrameTime - delayCount) / 100) < poolData[poolDataID][zoom].frameTable[(frameIndex << 2) + 1])// ahora son 4 shorts entonces el siguiente short es right here
            return;

        delayCount = Main.ms_lLastFrameTime;

        // The loop flag is set when leaving the second-to-last frame. With 5 frames, it is set on
        // the step from frame 3 to frame 4, one step before wrapping to 0.
        if (frame >= (frameCount - 2)) {
            firstLoopFinished = true;
        }

        if (frame >= (frameCount - 1)){
            setFrame(0);
        } else {
            setFrame(frame + 1);
        }


    }

    /***
     * Draw this sprite to the screen at the currently set coordinates and with the currently set
     * animation and frame combination. Be sure to draw the correct subarea of the image that should
     * be animated..
     *  @param g          Graphics handle
     * @param _iZoom
     */

    public void drawFrame(Graphics g, int _iZoom) {
        // If the image is not loaded, nothing is drawn and the call returns.
        if (GfxManager.ms_Grafico[poolData[poolDataID][_iZoom].ms_ImageIndex[_iZoom]] == null) {
            System.out.println("No hay imagenes cargadas para esta sprite " + poolData[poolDataID][_iZoom].ms_ImageIndex[_iZoom]);
            return;
        }

        int begIndex = poolData[poolDataID][_iZoom].frameTableIndex[framePoolPointer << 1];
        int endIndex = poolData[poolDataID][_iZoom].frameTableIndex[(framePoolPointer << 1) + 1];
        // Each part is four entries in a row: clip index, x offset, y offset, flip.
        while (begIndex < endIndex) {
            // read the clip index of this part of the frame.. this is how you should read *****
            // and this is what spriteDesigner creates in the binary
            int clipIndex = poolData[poolDataID][_iZoom].framePoolTable[begIndex++];
            // imageClipPool stores x, y, w, h per clip, so clip 3 starts at entry 12.
            clipIndex = clipIndex << 2;//clip index is a short.. we take it, use it's value.. use it

            int x = poolData[poolDataID][_iZoom].framePoolTable[begIndex++];
            int y = poolData[poolDataID][_iZoom].framePoolTable[begIndex++];

            // flip
            // TODO MEJORAR: ESTO DE FLIPS TIENE QUE SER ALGO MAS PREDECIBLE Y UNIVERSAL.. NO ESTO
            byte flip = (byte) poolData[poolDataID][_iZoom].framePoolTable[begIndex++];

            // parts with the lowest bit set are not drawn
            if ((flip & 1) == 0) {
                drawImageClip(g, x, y, clipIndex, flip, _iZoom);
            }

        }
    }

    /***
     * Draw the given sprite to the specified graphics handle
     *
     * @param g         Graphics handle
     * @param _iZoom    zoom level of the sprite data to use
     */
    protected void drawImageClip(Graphics g, int x, int y, int clipIndex, byte flip, int _iZoom) {
        // so i read the clip index.. this goes to an ushort which points to the current spriteData clips ***


        int index = clipIndex;
        int clipX = poolData[poolDataID][_iZoom].imageClipPool[index++];
        int clipY = poolData[poolDataID][_iZoom].imageClipPool[index++];
        int clipW = poolData[poolDataID][_iZoom].imageClipPool[index++];
        int clipH = poolData[poolDataID][_iZoom].imageClipPool[index++];

        // Flip 4 is drawn using transform 3.
        if (flip == 4) flip = 3;

        // Anchor 0 is used; the part offset is added to the sprite position.
        g.drawRegion(GfxManager.ms_Grafico[poolData[poolDataID][_iZoom].ms_ImageIndex[_iZoom]],
                clipX, clipY, clipW,
                clipH,
                flip,
                x + spriteX, y + spriteY, 0);

    }

    /***
     * Get the sprite's X position
     *
     * @return sprite's X-axis position
     */
    public int getSpriteDrawX() {
        return spriteX;
    }

    /***
     * Get the sprite's Y position
     *
     * @return sprite's Y-axis position
     */
    public int getSpriteDrawY() {
        return spriteY;
    }

    /***
     * Set the sprite's X position
     *
     * @param dX Sprite's X position
     */
    public void setDrawX(int dX) {
        this.spriteX = dX;
    }

    /***
     * Set the sprite's Y position
     *
     * @param dY Sprite's Y position
     */
    public void setDrawY(int dY) {
        this.spriteY = dY;
    }

    public void updateSpritePositionBy(int xinc, int yinc) {
        spriteX += xinc;
        spriteY += yinc;
    }

    /***
     * Get the sprite's orientation
     *
     * @return sprite's orientation
     */
    public byte getSpriteOrientation() {
        return spriteOrientation;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /***
     * Set the sprite's orientation
     *
     * @param orientation Sprite's orientation
     */
    public void setSpriteOrientation(byte orientation) {
        this.spriteOrientation = orientation;
    }

    public void notifyStartOfAnimation() {
        firstLoopFinished = false;
        isPlaying = true;
    }

    public void notifyEndOfAnimation() {
        firstLoopFinished = true;
        isPlaying = false;
    }

    public boolean loopFinished() {
        return firstLoopFinished;
    }

    /**
     * Destroy the sprite data to release memory
     */
    public static void unloadSpriteData() {
        // The pool is static, so this clears the data for every sprite. Sprites built before this
        // hold a pool ID into a null table.
        poolData = null;
    }

}
