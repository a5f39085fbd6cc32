/*
 * Scrolls a fixed-width column of label and number rows within a clipped area. Callers add rows
 * with addEntry, then call update and paint every frame. update turns key repeats, drags and
 * flings into selectedIndex, scrollY and scrollSpeed, and sets finished on a tap or a confirm key.
 * paint uses the same scrollY and entry offsets to place rows and highlight the selected one. Key
 * moves also nudge OptionList.selected.
 */
package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;

public final class TextScroller {
    private int widthPx;
    private int scrollY;
    private int scrollSpeed;
    private int dragStartY;
    private int lastTouchY;
    private int contentHeight;
    /**
     * Two lines of font 1; rowHeight equals it, and rowPadding is a sixteenth of that.
     */
    private final int itemSpan;
    private final int rowHeight;
    private final int rowPadding;
    private int entryCount;
    private int layoutCount;
    public int selectedIndex;
    private int[] entryTextIds;
    private int originY;
    private int[] entryValues;
    private int areaHeight;
    private int[] entryHeights;
    /**
     * Layout slots hold each row's top offset, height and width. Unused slots stay zero-sized, so
     * touch hit tests never match them.
     */
    private int[] entryOffsets;
    private int[] entryLayoutHeights;
    private int[] entryWidths;
    private int originX;
    private int textFont;
    private boolean touchActive;
    private boolean moveUpRequested;
    private boolean moveDownRequested;
    private int keyRepeat;
    public boolean finished;
    /**
     * These evaluate to 16 and 2: scrollSpeed changes by 2 per frame and stays within 16 while the
     * selection is being brought into view.
     */
    private static int maxScrollSpeed = Math.max(16, 10);
    private static int scrollStep = Math.min(4, 2);
    
    /**
     * Entry data lives in 20-slot arrays, so at most 20 rows can be added.
     */
    public TextScroller(int x, int y, int width, int height, int font) {
      this.itemSpan = (TextRenderer.lineHeights[1] + TextRenderer.lineHeights[1]);
      this.rowHeight = (this.itemSpan + this.itemSpan % 2);
      this.rowPadding = (this.rowHeight >> 4);
      this.entryTextIds = new int[20];
      this.entryValues = new int[20];
      this.entryHeights = new int[20];
      this.entryOffsets = new int[60];
      this.entryLayoutHeights = new int[60];
      this.entryWidths = new int[60];

      this.scrollY = 0;
      this.scrollSpeed = 0;
      this.contentHeight = 0;
      this.selectedIndex = 0;
      this.originX = x;
      this.originY = y;
      this.widthPx = width;
      this.areaHeight = height;
      this.textFont = font;

      for (int i = 0; i < 20; i++) {
        this.entryHeights[i] = 0;
      }
      for (int i = 0; i < 60; i++) {
        this.entryOffsets[i] = 0;
        this.entryLayoutHeights[i] = 0;
        this.entryWidths[i] = 0;
      }
    }
    
    public final void addEntry(int textId, int value) {
      // Rows stack with equal heights. For example, lineHeights[1] of 12 gives a rowHeight of 24
      // and padding of 1, so row n starts at 1 + 25n.
      int offset = this.rowPadding + this.contentHeight;
      int layoutHeight = this.rowHeight;

      this.entryTextIds[this.entryCount] = textId;
      this.entryValues[this.entryCount] = value;
      this.entryHeights[this.entryCount] = (this.rowHeight + this.rowPadding);
      this.contentHeight += this.entryHeights[this.entryCount];

      this.entryOffsets[this.layoutCount] = offset;
      this.entryLayoutHeights[this.layoutCount] = layoutHeight;
      this.entryWidths[this.layoutCount] = this.widthPx;

      this.layoutCount += 1;
      this.entryCount += 1;
    }
    
    public final void paint(GraphicsCanvas g, int offsetX) {
      g.setClip(0, this.originY + 1, 176, this.areaHeight);
      int y = this.originY + this.scrollY;
      int i = 0;
      for (; i < this.entryCount; i++) {
        // Only rows overlapping the area are drawn; y advances for every row, so the positions
        // stay correct.
        if ((y >= this.originY - this.entryHeights[i]) && (y < this.originY + this.areaHeight)) {
          String str = GameCanvas.strings[this.entryTextIds[i]];
          int value = this.entryValues[i];
          int x = this.originX + offsetX;
          int width = this.widthPx;
          int height = this.entryHeights[i];
          int textStartY = y + this.rowPadding;
          g.setClip(x, this.originY, width, this.areaHeight);
          // This row is highlighted when its text top matches the selected row's offset, with a
          // colour blend driven by Clock.phase.
          if (this.originY + this.scrollY + this.entryOffsets[this.selectedIndex] == textStartY) {
            g.setBlendedColor(-6702285, -2232696, (Clock.phase << 8) / 30);
            g.fillRect(x, this.originY + this.scrollY + this.entryOffsets[this.selectedIndex], this.entryWidths[this.selectedIndex], height);
          }
          // The label sits 14 pixels in from the left and the value 14 pixels in from the right,
          // both on the row's vertical middle.
          if ((textStartY + (this.rowHeight - this.rowPadding >> 1) > this.originY) && (textStartY + (this.rowHeight - this.rowPadding >> 1) < this.originY + this.areaHeight)) {
            TextRenderer.drawText(g, this.textFont, str, x + 14, textStartY + (this.rowHeight - this.rowPadding >> 1), 6, -1);
            TextRenderer.drawText(g, this.textFont, new StringBuffer().append("").append(value).toString(), x + width - 14, textStartY + (this.rowHeight - this.rowPadding >> 1), 10, -1);
            g.setClip(0, 0, 176, 208);
          }
        }
        y += this.entryHeights[i];
      }
      g.setClip(0, 0, 176, 208);
    }
    
    public final void update() {
      if ((GameCanvas.takeInputFlag((byte) 1, false)) || (GameCanvas.takeInputFlag((byte) 18, false))) {
        // A held key moves once at once and then every 10th frame, as keyRepeat counts up to 10
        // and resets.
        if (this.keyRepeat == 0) {
          this.selectedIndex = ((this.selectedIndex + this.layoutCount + 1) % this.layoutCount);
          this.moveDownRequested = true;
          // Mirrors the move onto OptionList's selection only while that row's y is at or above
          // 132 going down, or below 44 going up.
          if (OptionList.listY + OptionList.selected * OptionList.itemHeight <= 132) {
            OptionList.selected += 1;
          }
        }
        this.keyRepeat += 1;
        if (this.keyRepeat == 10) {
          this.keyRepeat = 0;
        }
      } else if ((GameCanvas.takeInputFlag((byte) 0, false)) || (GameCanvas.takeInputFlag((byte) 12, false))) {
        if (this.keyRepeat == 0) {
          this.selectedIndex = ((this.selectedIndex + this.layoutCount - 1) % this.layoutCount);
          this.moveUpRequested = true;
          if (OptionList.listY + OptionList.selected * OptionList.itemHeight > 44) {
            OptionList.selected -= 1;
          }
        }
        this.keyRepeat += 1;
        if (this.keyRepeat == 10) {
          this.keyRepeat = 0;
        }
      } else {
        this.keyRepeat = 0;
      }
      if ((this.moveDownRequested) || (this.moveUpRequested)) {
        // The scroll speeds up until the selected row lies fully inside the area, then the request
        // clears.
        if (this.scrollY + this.entryOffsets[this.selectedIndex] + this.entryLayoutHeights[this.selectedIndex] > this.areaHeight) {
          if (this.scrollSpeed < maxScrollSpeed) {
            this.scrollSpeed += scrollStep;
          }
        } else if (this.scrollY + this.entryOffsets[this.selectedIndex] < 0) {
          if (this.scrollSpeed > -maxScrollSpeed) {
            this.scrollSpeed -= scrollStep;
          }
        } else {
          this.moveDownRequested = false;
          this.moveUpRequested = false;
        }
      }
      if (GameCanvas.tapInRect(this.originX, this.originY, this.originX + this.widthPx, this.originY + this.areaHeight, false, true)) {
        this.moveDownRequested = false;
        this.moveUpRequested = false;
        this.keyRepeat = 0;
        // The first frame of a touch stops any fling and selects the row under the pointer.
        if (!this.touchActive) {
          this.scrollSpeed = 0;
          this.dragStartY = GameCanvas.pointerY[0];
          this.lastTouchY = GameCanvas.pointerY[0];
          int y = 0;
          while (y < 60) {
            if ((GameCanvas.pointerY[0] > this.originY + this.scrollY + this.entryOffsets[y]) && (GameCanvas.pointerY[0] < this.originY + this.scrollY + this.entryOffsets[y] + this.entryLayoutHeights[y]) && (GameCanvas.pointerX[0] > this.originX) && (GameCanvas.pointerX[0] < this.originX + this.entryWidths[y])) {
              this.selectedIndex = y;
              break;
            }
            y += 1;
          }
        }
        if (GameCanvas.pressY != GameCanvas.pointerY) {
          // When dragging past either end, the selection follows the finger instead of scrolling.
          // The index is the distance from the first row divided by one row height, capped at the
          // last row.
          if (((this.scrollY == -(this.contentHeight - this.areaHeight)) && (GameCanvas.pressY[0] > GameCanvas.pointerY[0])) || ((this.scrollY == 0) && (GameCanvas.pressY[0] < GameCanvas.pointerY[0]))) {
            int i = GameCanvas.pointerY[0] - this.originY - this.entryOffsets[0] - this.scrollY;
            i = Math.min(i / this.entryHeights[0], this.entryCount - 1);
            if (i != this.selectedIndex) {
              this.selectedIndex = i;
              GameCanvas.pressY[0] = GameCanvas.pointerY[0];
            }
          } else {
            this.scrollY += GameCanvas.pointerY[0] - GameCanvas.pressY[0];
            GameCanvas.pressY[0] = GameCanvas.pointerY[0];
          }
        }
        if (this.lastTouchY != GameCanvas.pointerY[0]) {
          // lastTouchY trails the finger by halving the gap each frame, and the release velocity
          // is taken from it.
          this.lastTouchY = (this.lastTouchY + GameCanvas.pointerY[0] >> 1);
        }
        this.touchActive = true;
      } else if (this.touchActive) {
        int absDiff = Math.abs(this.dragStartY - GameCanvas.pointerY[0]);
        // A release that moved less than a quarter of a row counts as a tap and confirms; anything
        // longer flings.
        if (absDiff < this.entryLayoutHeights[0] >> 2) {
          this.finished = true;
        } else {
          this.scrollSpeed += this.lastTouchY - GameCanvas.pointerY[0];
          this.touchActive = false;
        }
      }
      if (this.scrollSpeed > 0) {
        // Friction takes speed / 12 + 1 per frame, at most 10: a speed of 24 becomes 21.
        this.scrollSpeed -= Math.min(10, this.scrollSpeed / 12 + 1);
      } else if (this.scrollSpeed < 0) {
        this.scrollSpeed += Math.min(10, -this.scrollSpeed / 12 + 1);
      }
      this.scrollY -= this.scrollSpeed;
      // Clamps scrollY into [min(0, areaHeight - contentHeight), 0]. For example, content 250 in
      // area 150 allows -100 to 0, and shorter content stays at 0.
      if (this.scrollY < Math.min(0, -(this.contentHeight - this.areaHeight))) {
        this.scrollY = Math.min(0, -(this.contentHeight - this.areaHeight));
      } else if (this.scrollY > 0) {
        this.scrollY = 0;
      }
      if (this.selectedIndex < 0) {
        this.selectedIndex = 0;
      }
      if ((GameCanvas.takeInputFlag((byte) 4, true)) || (GameCanvas.takeInputFlag((byte) 15, true)) || (GameCanvas.takeInputFlag((byte) 16, true))) {
        this.finished = true;
      } else if ((GameCanvas.takeInputFlag((byte) 3, true)) || (GameCanvas.takeInputFlag((byte) 5, true))) {
        this.finished = true;
      } else if (GameCanvas.softKeyPressed(0)) {
        this.finished = true;
      }
    }
}
