/*
 * Scrollable list of rows, each showing a text label on the left and a number on the right. AddBox
 * appends rows and records each one's offset within the list, and paint draws the rows that fall
 * inside the list rectangle with the selected row highlighted. run is called once per frame and
 * handles key presses, touch drags and flings. All three share m_iExtraY, the scroll offset, and
 * m_iOptionIndex, the selected row; run also sets m_bSelected when a row is confirmed.
 */
package com.renrolia.MGCC;

import ixtatec.microedition.lcdui.Graphics;

public class ListBox {
    private int m_iX, m_iY, m_iW, m_iH;                                  // Genera per definicio
    /**
     * m_iExtraY is the scroll offset, kept between -(m_iTotalHeight - m_iH) and 0 by run; m_iIncY
     * is the scroll speed, which run subtracts from m_iExtraY each frame, so a positive value
     * moves the content up.
     */
    private int m_iExtraY, m_iIncY, m_iFirstTouched_Y, m_iLastTouched_Y;   // Per tactil
    private int m_iTotalHeight;                                   // Alcada total de la suma de tots els boxes
    private final int FNT_H = FntManager.FNT_HEIGHT[1] + FntManager.FNT_HEIGHT[1];   // -- Recuadres
    /**
     * This rounds the height up to an even number, e.g. an FNT_H of 15 gives 16; MARGIN_Y is then
     * 16 >> 4 = 1.
     */
    private final int BOX_H = FNT_H + (FNT_H % 2);
    private final int MARGIN_Y = BOX_H >> 4;
    private final int MAX_BOXES = 20;                                    // -- Recuadres
    private int m_iBoxIndex;                                             // -- Recuadres
    private int m_iNumOptions;                                           // -- Recuadres
    
    public int m_iOptionIndex;                                           // 0 a m_iNumOptions - 1 = Index for m_iOptionY[]
    private int[] m_zText = new int[MAX_BOXES];
    private int[] m_iNumber = new int[MAX_BOXES];
    private int[] m_iBoxH = new int[MAX_BOXES];                         // Alcada de cada box per calcul Y
    
    private final int MAX_OPTIONS = 60;                                  // Maxim nombre de posibles opcions (totals)
    private int[] m_iOptionY = new int[MAX_OPTIONS];
    private int[] m_iOptionH = new int[MAX_OPTIONS];
    private int[] m_iOptionW = new int[MAX_OPTIONS];
    private int m_iFntID;
    
    public boolean m_bTouched;
    public boolean m_bKeyUpPressed, m_bKeyDownPressed;
    public int m_iKeyPressedFrame;
    public final int LOCK_FRAMES = 5;
    
    public boolean m_bSelected;                                          // True si s'ha premut el boto
    
    /**
     * Stores the list rectangle and the font. The list starts empty, unscrolled and with the first
     * row selected; rows are added with AddBox.
     */
    public ListBox(int _iX, int _iY, int _iW, int _iH, int _iFont) {
        m_iExtraY = 0;
        m_iIncY = 0;
        m_iTotalHeight = 0;
        m_iOptionIndex = 0;
        
        m_iX = _iX;
        m_iY = _iY;
        m_iW = _iW;
        m_iH = _iH;
        m_iFntID = _iFont;
        
        for (int i = 0; i < MAX_BOXES; i++)  // Inicialitza un array amb una posicio 0
            m_iBoxH[i] = 0;
        
        for (int i = 0; i < MAX_OPTIONS; i++) { // Inicialitza uns altres darrays a 0
            m_iOptionY[i] = 0;
            m_iOptionH[i] = 0;
            m_iOptionW[i] = 0;
        }
    }
    
    /**
     * Fills the next slot of the box arrays, which hold MAX_BOXES entries, and the next option
     * slot. Each row takes BOX_H + MARGIN_Y pixels, and its option Y is the total height of the
     * rows before it plus MARGIN_Y. With BOX_H 16 and MARGIN_Y 1 the option Ys are 1, 18, 35.
     */
    public void AddBox(int _zText, int _iNumber) {
        int iSubBoxY = MARGIN_Y + m_iTotalHeight;
        int iSubBoxH = BOX_H;
        m_zText[m_iBoxIndex] = _zText;  // Index a l'array amb el nom dels camps de text
        m_iNumber[m_iBoxIndex] = _iNumber;  // Index a l'array amb el contingut del numero
        m_iBoxH[m_iBoxIndex] = BOX_H + MARGIN_Y;
        m_iTotalHeight += m_iBoxH[m_iBoxIndex];
        
        m_iOptionY[m_iNumOptions] = iSubBoxY;
        m_iOptionH[m_iNumOptions] = iSubBoxH;
        m_iOptionW[m_iNumOptions] = m_iW;
        iSubBoxY += iSubBoxH;
        m_iNumOptions++;
        
        m_iBoxIndex++;
    }
    
    public void paint(Graphics _g, int _iExtraX) {
        // The clip is the list's vertical band, starting one pixel below m_iY and 176 pixels wide.
        _g.setClip(0, 0x00000001 + m_iY, 176, m_iH);  
        
        int iBarY = m_iY + m_iExtraY;
        
        for (int i = 0; i < m_iBoxIndex; i++) {
            // The test keeps rows whose top is up to one row height above the list, so a row that
            // is cut off at the top is still drawn.
            if ((iBarY >= m_iY - m_iBoxH[i]) && (iBarY < m_iY + m_iH)) { // Only visible box will be drawn
            drawTextBox(_g, i, Main.ms_vText[m_zText[i]], m_iNumber[i], m_iX + _iExtraX , iBarY, m_iW, m_iBoxH[i]);
        }
            iBarY += m_iBoxH[i];
        }
        // 0x000000B0 is 176, the same width used for the clip above.
        _g.setClip(0, 0, 0x000000B0, 206);  // put cliprect as usual
    }
    
    /**
     * Draws one row. _iY already includes the scroll offset, so _iY + MARGIN_Y lines up with the
     * absolute Y of that row's option.
     */
    private void drawTextBox(Graphics _g, int _iIndex, String _zText, int _iNumber, int _iX, int _iY, int _iW, int _iH) {
        int iSubBoxY = _iY + MARGIN_Y, iSubBoxH = BOX_H;
        int iOptionIndex = _iIndex;
        _g.setClip(_iX, m_iY, _iW, m_iH);  // Clip de l'area de la llista
        // Only the selected row passes this test, because its option Y plus the list top and the
        // scroll offset equals this row's text Y.
        if (m_iY + m_iExtraY + m_iOptionY[m_iOptionIndex] == iSubBoxY) {
            // The blend amount is scaled to 256 over 15 frames: frame 0 gives 0 and frame 15 gives
            // 256.
            int iPercentage = (ModeWorld.ms_iColorSelectorFrame << 8) / 15; 
            _g.setBlendedColor(0xFF99BB33, 0xFFDDEE88, iPercentage);
            
            _g.fillRect(_iX, m_iY + m_iExtraY + m_iOptionY[m_iOptionIndex], m_iOptionW[m_iOptionIndex], _iH);  // Opcio seleccionada, pinta la caixa ressaltada
        }
        // The label and number are drawn only when the row's vertical center lies strictly inside
        // the list band. The label is left-aligned 14 pixels from the left edge and the number is
        // right-aligned 14 pixels from the right edge.
        if ((iSubBoxY + ((iSubBoxH - MARGIN_Y) >> 1) > m_iY) && (iSubBoxY + ((iSubBoxH - MARGIN_Y) >> 1) < m_iY + m_iH)) {
            FntManager.DrawFont(_g, m_iFntID, _zText, _iX + 14, iSubBoxY + ((iSubBoxH - MARGIN_Y) >> 1), ixtatec.microedition.lcdui.Graphics.VCENTER | ixtatec.microedition.lcdui.Graphics.LEFT, 0xFFFFFFFF);
            FntManager.DrawFont(_g, m_iFntID, "" + _iNumber, _iX + _iW - 14, iSubBoxY + ((iSubBoxH - MARGIN_Y) >> 1), ixtatec.microedition.lcdui.Graphics.VCENTER | ixtatec.microedition.lcdui.Graphics.RIGHT, 0xFFFFFFFF);
            _g.setClip(0, 0, 0x000000B0, 206);  // CAMBIA EL CLIP
            iSubBoxY += iSubBoxH;
            iOptionIndex++;
        }
    }
    
    
    /**
     * These values work out to 20 and 4, so keyboard scrolling speeds up by 4 per frame up to 20.
     */
    private static int SCROLL_MAX_INCY = Math.max(2*8, 20), SCROLL_INCY = Math.min(1 << 2, 5);
    
    public void run() {
        
        if (Main.GameKeyPressed((byte) 1, false) || Main.GameKeyPressed((byte) 18, false)) {
            if (m_iKeyPressedFrame == 0) {
                SndManager.PlayFX((byte) 1, 0);
                // Adding m_iNumOptions keeps the left operand non-negative before the %, so the
                // index wraps: with 5 options, index 4 goes to 0. On the up key, index 0 goes to
                // 4.
                m_iOptionIndex = (m_iOptionIndex + m_iNumOptions + 1) % m_iNumOptions;
                m_bKeyDownPressed = true;
                if (Menu.ms_iPosY + (Menu.ms_iMarkedOption * Menu.ms_iOptionHeight) <= (176 - 44))
                    Menu.ms_iMarkedOption++;
            }
            // A held key acts only when the counter is 0, and the counter cycles through 0 to 4,
            // so the key repeats every LOCK_FRAMES frames. Releasing it resets the counter to 0,
            // so the next press acts at once.
            m_iKeyPressedFrame++;
            if (m_iKeyPressedFrame == LOCK_FRAMES) m_iKeyPressedFrame = 0;
        } else if (Main.GameKeyPressed((byte) 0, false) || Main.GameKeyPressed((byte) 12, false)) {
            if (m_iKeyPressedFrame == 0) {
                SndManager.PlayFX((byte) 1, 0);
                m_iOptionIndex = (m_iOptionIndex + m_iNumOptions - 1) % m_iNumOptions;
                m_bKeyUpPressed = true;
                if (Menu.ms_iPosY + (Menu.ms_iMarkedOption * Menu.ms_iOptionHeight) > 44)
                    Menu.ms_iMarkedOption--;
            }
            m_iKeyPressedFrame++;
            if (m_iKeyPressedFrame == LOCK_FRAMES) m_iKeyPressedFrame = 0;
        } else {
            m_iKeyPressedFrame = 0;
        }
        
        if (m_bKeyDownPressed || m_bKeyUpPressed) {
            // While a key move is pending, the list speeds up its scroll until the selected row
            // lies fully inside the list, then the flags are cleared.
            if (m_iExtraY + m_iOptionY[m_iOptionIndex] + m_iOptionH[m_iOptionIndex] > m_iH) {
                if (m_iIncY < SCROLL_MAX_INCY) m_iIncY += SCROLL_INCY;
            } else if (m_iExtraY + m_iOptionY[m_iOptionIndex] < 0) {
                if (m_iIncY > -SCROLL_MAX_INCY) m_iIncY -= SCROLL_INCY;
            } else {
                m_bKeyDownPressed = false;
                m_bKeyUpPressed = false;
            }
        }
        
        // -- Tactil
        if (Main.GameScreenTouched(m_iX, m_iY, m_iX + m_iW, m_iY + m_iH, false, true)) {
            m_bKeyDownPressed = false;
            m_bKeyUpPressed = false;
            m_iKeyPressedFrame = 0;
            
            // On the first frame of a touch, any momentum is stopped and the touched row is found.
            // Unused option slots have a height of 0, so the strict comparisons never match them.
            if (!m_bTouched) {
                m_iIncY = 0;
                m_iFirstTouched_Y = Main.ms_iScreenTouched_Y[0];
                m_iLastTouched_Y = Main.ms_iScreenTouched_Y[0];
                for (int i = 0; i < MAX_OPTIONS; i++) {
                    if ( (Main.ms_iScreenTouched_Y[0] > m_iY + m_iExtraY + m_iOptionY[i]) && (Main.ms_iScreenTouched_Y[0] < m_iY + m_iExtraY + m_iOptionY[i] + m_iOptionH[i]) &&
                            (Main.ms_iScreenTouched_X[0] > m_iX) && (Main.ms_iScreenTouched_X[0] < m_iX + m_iOptionW[i]) ) {
                        m_iOptionIndex = i;
                        break;
                    }
                }
            }
            
            if (Main.ms_iScreenOrigin_Y != Main.ms_iScreenTouched_Y) {
                // At the bottom limit with the finger moving up, or at the top with it moving
                // down, the list cannot scroll, so the selection follows the finger instead. With
                // m_iY 40, m_iExtraY 0, a touch at 75 and rows 17 high, the index is (75 - 40) /
                // 17 = 2, capped at the last row.
                if ( ((m_iExtraY == -(m_iTotalHeight - m_iH)) && (Main.ms_iScreenOrigin_Y[0] > Main.ms_iScreenTouched_Y[0])) || ((m_iExtraY == 0) && (Main.ms_iScreenOrigin_Y[0] < Main.ms_iScreenTouched_Y[0])) ) {
                    int iNewIndex = (Main.ms_iScreenTouched_Y[0] - m_iY - m_iExtraY) / m_iBoxH[0];
                    if (iNewIndex >= m_iNumOptions) iNewIndex = m_iNumOptions - 1;
                    if (iNewIndex != m_iOptionIndex) {
                        m_iOptionIndex = iNewIndex;
                        Main.ms_iScreenOrigin_Y[0] = Main.ms_iScreenTouched_Y[0];
                    }
                } else {
                    // Otherwise the drag moves the content, and the origin is reset so the next
                    // frame applies only the new movement.
                    m_iExtraY += Main.ms_iScreenTouched_Y[0] - Main.ms_iScreenOrigin_Y[0];
                    Main.ms_iScreenOrigin_Y[0] = Main.ms_iScreenTouched_Y[0];
                }
            }
            // Moves halfway toward the current Y each frame, e.g. from 100 toward 120 gives 110.
            // The result sets the fling speed on release.
            if (m_iLastTouched_Y != Main.ms_iScreenTouched_Y[0]) m_iLastTouched_Y = (m_iLastTouched_Y + Main.ms_iScreenTouched_Y[0]) >> 1;
            m_bTouched = true;
        } else if (m_bTouched) {
            // The shift binds before <, so a release within a quarter of the first row's height of
            // the start point, e.g. under 4 for height 16, counts as a tap.
            if (Math.abs(m_iFirstTouched_Y - Main.ms_iScreenTouched_Y[0]) < m_iOptionH[0] >> 2) {  // Quiere decir que no desplazo hacia un lado o hacia
                SndManager.PlayFX((byte) 0, 0);
                m_bSelected = true;                                           // arriba/abajo, y se termina el la selecicon
                
            } else {
                // A fling: with 110 smoothed and 120 at release, the speed becomes -10, so the
                // content moves down by 10 on the next frame.
                m_iIncY += m_iLastTouched_Y - Main.ms_iScreenTouched_Y[0];
                m_bTouched = false;
            }
        }
        
        
        
        // -- Decrementa el inc
        if (m_iIncY > 0) m_iIncY -= Math.min(10, (m_iIncY / (3 << 2)) + 1);
        else if (m_iIncY < 0) m_iIncY += Math.min(10, (-m_iIncY / (3 << 2)) + 1);
        
        
        // -- Posicio superior
        m_iExtraY -= m_iIncY;
        // The bottom limit is applied before the top limit. If the rows are shorter than the list,
        // e.g. a total of 50 in a height of 100, the first line pushes the offset to 50 and the
        // second sets it back to 0.
        if (m_iExtraY < -(m_iTotalHeight - m_iH)) m_iExtraY = -(m_iTotalHeight - m_iH);
        if (m_iExtraY > 0) m_iExtraY = 0;
        if (m_iOptionIndex < 0) m_iOptionIndex = 0;
        // -- Comprova que amb el keyboard es retorna sortrint
        if (Main.GameKeyPressed((byte) 4, true) || Main.GameKeyPressed((byte) 15, true) ||
        Main.GameKeyPressed((byte) 16, true) || Main.GameKeyPressed((byte) 3, true) || Main.GameKeyPressed((byte) 5, true) ||
        Main.GameScreenSoftkey(0)) {  // Left Skinned Button
        // Any of these confirm keys or the left softkey also ends the selection, whether or not
        // the list was touched.
        m_bSelected = true;
        }
    }
    
    public int getCurrentIndex() { return m_iOptionIndex; }
}
