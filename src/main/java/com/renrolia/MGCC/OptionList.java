/*
 * Drives a single on-screen option menu through static state, so only one menu exists at a time.
 * init lays the rows out and resets all state. update, run once per frame, reads touch and key
 * flags and moves the selection or cycles a row's value. It also advances the slide-in and cursor
 * animations and sets the per-frame flags selectionChanged and optionChanged, plus finished once
 * the menu is confirmed. paint then draws an optional title band and each row's text, arrows and
 * icons from that same state.
 */
package com.renrolia.MGCC;

import unnamed.GraphicsCanvas;

public final class OptionList {
  private static int frameCount = 0;
  private static int idleTicks = 0;
  public static int itemHeight;
  static int itemCount; // #opções
  static int selected; // índice do selecionado
  static int scrollOffset;
  static int itemX;
  static int listY;
  static int highlightFont;
  private static int normalFont;
  static int textAnchor;
  static String[] strings;
  static short[][] optionValues;
  static short[] labelIds;
  static short titleId;
  private static int itemWidth;
  private static int listHeight;
  static int visibleCount;
  /**
   * Horizontal slide-in distance per row, subtracted from itemX when painting; update shrinks each
   * one toward zero.
   */
  private static short[] itemSlide;
  /**
   * Current choice per row within its optionValues array; each row shows
   * strings[optionValues[i][optionIndex[i]]].
   */
  static byte[] optionIndex;

  static boolean titleLoaded; // gera linhas de texto
  static boolean finished;
  static boolean selectionChanged;
  static boolean wrapOptions;
  static boolean optionIncremented;
  static boolean optionDecremented;
  static boolean optionChanged;

  private static int arrowOffset;
  private static int bounceOffset;
  /**
   * Cursor phase: -1 rests, 1 waits for an even tick, 2 steps cursorFrame, and 3 raises the arrow
   * and runs bounceStage through 0 to 4.
   */
  private static int animState;
  private static int cursorFrame;
  private static int cursorBlink;
  private static int bounceStage;
  private static int bounceStep;
  private static int bounceSpeed;
  /**
   * Press tracking: pressStartIndex is the row first touched, pressCurrentIndex is the row the
   * press last selected, and holdTicks counts frames while held.
   */
  private static boolean touchHeld;
  private static int pressStartIndex;
  private static int pressCurrentIndex;
  private static int holdTicks;
  /**
   * Must run before update or paint, since it allocates the per-row arrays and fixes the layout; a
   * title of -1 means no title band.
   */
  public static void init(String[] texts, short[][] values, short[] labels, short title, short unusedArg, short startY, int selectedIndex, int totalItems, int firstCharSlot, int selectedCharSlot, int normalCharSlot, int itemWidthOverride, int itemHeightOverride) {
    strings = texts;
    optionValues = values;
    labelIds = labels;
    titleId = title;
    itemX = 88;
    listY = startY;
    if (itemWidthOverride > 0) {
      itemWidth = itemWidthOverride;
    } else {
      itemWidth = Assets.sprites[59].getWidth();
    }
    if (itemHeightOverride > 0) {
      itemHeight = itemHeightOverride;
    } else {
      // With no override, the row height is kept between the sprite height and 1.5 times it, and
      // capped by 208/(totalItems+2). For example, a sprite height of 20 with 6 items gives
      // min(30, 26) = 26, then max(20, 26) = 26.
      itemHeight = Math.max(Assets.sprites[59].getHeight(),
        Math.min((Assets.sprites[59].getHeight() * 3) / 2, 208 / (totalItems + 2)));
    }
    itemCount = totalItems;
    listHeight = itemCount * itemHeight;
    selected = selectedIndex;
    visibleCount = itemCount;
    Math.min(itemHeight >> 1, TextRenderer.glyphSpacings[selectedCharSlot]);
    int k = title == -1 ? 0 : itemHeight >> 1;
    // Centres the rows on startY and shifts them down half a row when a title sits above. For
    // example, itemHeight 26 with 6 rows and a title gives 13 + 13 - 78 = -52, so startY 104
    // becomes 52.
    listY += (itemHeight >> 1) + k - (listHeight >> 1);
    scrollOffset = 0;
    finished = false;
    selectionChanged = false;
    optionChanged = false;
    textAnchor = 3;
    highlightFont = selectedCharSlot;
    normalFont = normalCharSlot;
    optionIndex = new byte[itemCount];
    int i = 0;
    while (i < itemCount) {
      if (values[i] != null) {
        optionIndex[i] = 0;
      }
      i += 1;
    }
    itemSlide = new short[itemCount];
    i = 0;
    while (i < itemCount) {
      // Row i starts 176 * (i + 1) pixels left of its place, so later rows arrive later.
      itemSlide[i] = ((short)(176 + i * 176));
      i += 1;
    }
    frameCount = 0;
    titleLoaded = false;
    // The cursor starts at rest, and bounceStage 2 leaves the bounce idle until a selection
    // changes.
    animState = -1;
    bounceStage = 2;
    arrowOffset = 0;
    bounceOffset = 0;
    cursorBlink = 0;
    bounceSpeed = 7;
  }
  
  public static void update() {
    // Both change flags describe only the current frame, so they are cleared first.
    selectionChanged = false;
    optionChanged = false;
    if (touchHeld) {
      holdTicks += 1;
    }
    int i = 0;
    while (i < itemCount) {
      // Hit box for row i is itemWidth wide and itemHeight tall, centred on x 88 and y listY + i *
      // itemHeight.
      if (GameCanvas.tapInRect(88 - (itemWidth >> 1), listY + i * itemHeight - (itemHeight >> 1), 88 + (itemWidth >> 1), listY + i * itemHeight + (itemHeight >> 1), false, true) && (selected < itemCount)) {
        if (!touchHeld) {
          touchHeld = true;
          pressStartIndex = i;
          pressCurrentIndex = i;
        }
        // Touching the row that is already selected changes nothing, and pressCurrentIndex stays
        // put.
        if (selected == i) {
          break;
        }
        selected = i;
        pressCurrentIndex = i;
        selectionChanged = true;
        break;
      }
      i += 1;
    }
    if ((!GameCanvas.isTapped(false, true)) && (touchHeld)) {
      // Only a short tap that never moved the selection acts on release; a press held for
      // targetFps frames or more, or dragged onto another row, does nothing.
      if ((pressStartIndex == pressCurrentIndex) && (holdTicks < GameCanvas.targetFps)) {
        if ((!wrapOptions) || (optionValues[selected].length == 1)) {
          finished = true;
        } else {
          // Adding the length before the modulo keeps the result non-negative: with 3 values,
          // index 2 becomes (3 + 2 + 1) % 3 = 0.
          optionIndex[selected] = ((byte)((optionValues[selected].length + optionIndex[selected] + 1) % optionValues[selected].length));
          optionChanged = true;
        }
      }
      touchHeld = false;
      holdTicks = 0;
    }
    if (!finished) {
      if ((GameCanvas.takeInputFlag((byte) 0, true)) || (GameCanvas.takeInputFlag((byte) 12, true))) {
        // Wraps upward: with 4 items, 0 becomes (4 + 0 - 1) % 4 = 3. scrollOffset only moves when
        // visibleCount is below itemCount, but init sets the two equal.
        selected = ((byte)((itemCount + selected - 1) % itemCount));
        if ((visibleCount < itemCount)) {
          if (selected == itemCount - 1) {
            scrollOffset = (itemCount - visibleCount);
          } else if ((selected - scrollOffset <= 0) && (scrollOffset > 0)) {
            scrollOffset -= 1;
          }
        }
        // A one-item list wraps onto itself, so no change is reported.
        if (itemCount > 1) {
          selectionChanged = true;
        }
      } else if ((GameCanvas.takeInputFlag((byte) 1, true)) || (GameCanvas.takeInputFlag((byte) 18, true))) {
        selected = ((byte)((itemCount + selected + 1) % itemCount));
        if ((visibleCount < itemCount)) {
          if (selected == 0) {
            scrollOffset = 0;
          } else if ((selected - scrollOffset >= visibleCount - 1) && (scrollOffset < itemCount - visibleCount)) {
            scrollOffset += 1;
          }
        }
        if (itemCount > 1) {
          selectionChanged = true;
        }
      } else if (optionValues[selected].length > 1) {
        if ((GameCanvas.takeInputFlag((byte) 2, true)) || (GameCanvas.takeInputFlag((byte) 14, true))) {
          optionIndex[selected] = ((byte)((optionValues[selected].length + optionIndex[selected] - 1) % optionValues[selected].length));
          optionChanged = true;
          optionDecremented = true;
          animState = -1;
        } else if ((GameCanvas.takeInputFlag((byte) 3, true)) || (GameCanvas.takeInputFlag((byte) 16, true))) {
          optionIndex[selected] = ((byte)((optionValues[selected].length + optionIndex[selected] + 1) % optionValues[selected].length));
          optionChanged = true;
          optionIncremented = true;
          animState = -1;
        }
      }
      if (GameCanvas.takeInputFlag((byte) 5, true)) {
        finished = true;
      } else if (GameCanvas.softKeyPressed(0)) {
        finished = true;
      }
      // These flags cycle the value in wrap mode when the row has several values; otherwise they
      // confirm the menu.
      if ((GameCanvas.takeInputFlag((byte) 4, true)) || (GameCanvas.takeInputFlag((byte) 15, true)) || (GameCanvas.takeInputFlag((byte) 16, true)) || (GameCanvas.takeInputFlag((byte) 3, true))) {
        if ((wrapOptions) && (optionValues[selected].length != 1)) {
          optionIndex[selected] = ((byte)((optionValues[selected].length + optionIndex[selected] + 1) % optionValues[selected].length));
          optionChanged = true;
        } else {
          finished = true;
        }
      }
    }
    if ((selectionChanged) || (optionChanged)) {
      idleTicks = 0;
    }
    i = 0;
    while (i < itemSlide.length) {
      if (itemSlide[i] > 0) {
        // Eases the slide so each step is a third of what is left, at most 44: 176 goes to 132,
        // 88, 58, 38, 25, 16, 10, 6, 3, 1, 0. It never passes zero because s / 3 + 1 never exceeds
        // s.
        itemSlide[i] -= ((short)Math.min(44, itemSlide[i] / 3 + 1));
      }
      i += 1;
    }
    // Any change drops the arrow to offset 0 and restarts the bounce from the top.
    if ((selectionChanged) || (optionChanged)) {
      idleTicks = 0;
      arrowOffset = 0;
      bounceOffset = Assets.metrics[47][4];
      bounceStage = 0;
    }
    // animação do cursor e do salto da seta
    switch (animState) {
      case -1: 
        // At rest the cursor shows frame 2 with the arrow fully raised.
        cursorFrame = 2;
        arrowOffset = Assets.metrics[47][4];
        bounceOffset = 0;
        if (selectionChanged) {
          animState = 1;
          cursorFrame = 0;
          arrowOffset = 0;
          bounceOffset = Assets.metrics[47][4];
        }
        break;
      case 1: 
        if (GameCanvas.frameTick % 2 == 0) {
          animState = 2;
        }
        break;
      case 2: 
        if (GameCanvas.frameTick % 2 == 0) {
          if (cursorFrame > 1) {
            animState = 3;
            bounceStage = 0;
          } else {
            cursorFrame += 1;
          }
        }
        break;
      case 3: 
        if (arrowOffset < Assets.metrics[47][4]) {
          // The arrow rise speeds up and is clamped at the metric: 0, 1, 2, 4, 7, 11 and so on.
          arrowOffset += (arrowOffset >> 1) + 1;
          if (arrowOffset >= Assets.metrics[47][4]) {
            arrowOffset = Assets.metrics[47][4];
          }
        } else {
          arrowOffset = Assets.metrics[47][4];
        }
        // The bounce drops by bounceSpeed to zero, then rises to an eighth of the metric and falls
        // back. It then rises to a sixteenth, falls, and rests at 0 in stage 4.
        switch (bounceStage) {
          case 0: 
            if (bounceOffset > 0) {
              bounceOffset -= bounceSpeed;
            } else {
              bounceStage = 1;
              bounceOffset = 0;
            }
            break;
          case 1: 
            if (bounceOffset < Assets.metrics[47][4] >> 3) {
              bounceOffset += (bounceOffset >> 1) + 1;
            } else {
              bounceOffset = (Assets.metrics[47][4] >> 3);
              bounceStage = 2;
              bounceStep = 0;
            }
            break;
          case 2: 
            if (bounceStep < Assets.metrics[47][4] >> 3) {
              bounceStep += (bounceStep >> 1) + 1;
              if (bounceOffset > bounceStep) {
                bounceOffset -= bounceStep;
              } else {
                bounceOffset = 0;
              }
            } else {
              bounceOffset = 0;
              bounceStage = 3;
            }
            break;
          case 3: 
            if (bounceOffset < Assets.metrics[47][4] >> 4) {
              bounceOffset += (bounceOffset >> 1) + 1;
            } else {
              bounceOffset = (Assets.metrics[47][4] >> 4);
              bounceStage = 4;
              bounceStep = 0;
            }
            break;
          case 4: 
            if (bounceStep < Assets.metrics[47][4] >> 4) {
              bounceStep += (bounceStep >> 1) + 1;
              if (bounceOffset > bounceStep) {
                bounceOffset -= bounceStep;
              } else {
                bounceOffset = 0;
              }
            } else {
              bounceOffset = 0;
            }
            break;
        }
        break;
    }
    // Switches between arrowFrames 0 and 1 on every even tick.
    if (GameCanvas.frameTick % 2 == 0) {
      cursorBlink = (cursorBlink == 0 ? 1 : 0);
    }
    // Runs after the switch, so a new selection always restarts the cursor at phase 1 and frame 0.
    if (selectionChanged) {
      animState = 1;
      cursorFrame = 0;
    }
    idleTicks += 1;
    frameCount += 1;
  }
  
  /**
   * Presets a row's choice after init; the caller must keep both indices in range.
   */
  public static void setOptionIndex(int itemIndex, int optionIndexValue) {
    optionIndex[itemIndex] = ((byte)optionIndexValue);
  }
  
  public static void paint(GraphicsCanvas g) {
    int y;
    if (titleId != -1) {
      String[] titleLines;
      // Wrapping runs only on the first paint after init, guarded by titleLoaded.
      if (!titleLoaded) {
        titleLines = new String[] { strings[titleId] };
        TextRenderer.wrap(titleLines, 154, 2);
        titleLoaded = true;
      }
      // The band is twice one line of font 2, times lineSpacing, and is centred on the slot one
      // row above listY.
      int h = TextRenderer.lineHeights[2] * TextRenderer.lineSpacing << 1;
      y = listY - itemHeight - (TextRenderer.lineHeights[2] + h >> 1);

      g.setArgbColor(-13914841);

      g.fillRect(0, y, 176, h);

      g.setArgbColor(-14799045);
      g.fillRect(0, y - 1, 176, 1);
      g.fillRect(0, y + h - 1, 176, 1);
      titleLines = new String[] { strings[titleId] };
      TextRenderer.drawTextBox(g, 2, titleLines, 88, listY - itemHeight, 154, TextRenderer.measure(2), 3, 2, 999, false);
    }

    y = listY;
    int i = 0;
    for (; i < itemCount; i++) {
      // The row's slide distance pulls the whole row, arrows and text left until itemSlide reaches
      // 0.
      int offsetX = itemX - itemSlide[i];
      if (i == selected) {
        Assets.drawImage(Assets.arrowFrames[cursorBlink], offsetX + (Assets.metrics[44][3] >> 2), y - arrowOffset, 0);
        // The bouncing arrow stays hidden while the cursor frames play in phases 1 and 2.
        if ((animState != 1) && (animState != 2)) {
          Assets.drawImage(Assets.arrowFrames[2], offsetX - (Assets.metrics[44][3] >> 2) - (Assets.metrics[44][3] >> 3), y - (Assets.metrics[44][4] >> 1) - (Assets.metrics[49][4] >> 1) - bounceOffset, 0);
        }
      }
      int frame = i == selected ? cursorFrame : 0;
      Assets.drawImage(Assets.itemIcons[frame], offsetX, y, 0);

      if ((labelIds != null) && (labelIds[i] != -1)) {
        if (i == selected) {
          // The selected row's text is also hidden during phases 1 and 2 and reappears once the
          // arrow starts rising.
          if ((animState == -1) || (animState == 3) || (animState == 0)) {
            TextRenderer.drawText(g, highlightFont, new StringBuffer().append(strings[labelIds[i]]).append(" ").append(strings[optionValues[i][optionIndex[i]]]).toString(), offsetX, y, textAnchor, -1);
          }
        } else {
          TextRenderer.drawText(g, normalFont, new StringBuffer().append(strings[labelIds[i]]).append(" ").append(strings[optionValues[i][optionIndex[i]]]).toString(), offsetX, y, textAnchor, -1);
        }
      } else if (i == selected) {
        if ((animState == -1) || (animState == 3) || (animState == 0)) {
          TextRenderer.drawText(g, highlightFont, strings[optionValues[i][optionIndex[i]]], offsetX, y, textAnchor, -1);
        }
      } else {
        TextRenderer.drawText(g, normalFont, strings[optionValues[i][optionIndex[i]]], offsetX, y, textAnchor, -1);
      }
      if (optionValues[i].length > 1) {
        int w = Assets.sprites[59].getWidth() - (Assets.sprites[59].getWidth() >> 3);
        g.setArgbColor(-13914841);
        // Side arrows appear only on the selected multi-value row, on 3 of every 4 ticks, placed 7
        // pixels outside a width one eighth narrower than the sprite.
        if ((i == selected) && ((GameCanvas.frameTick & 3) > 0)) {
          g.fillTriangle(offsetX - (w >> 1) - 7 - 5, y, offsetX - (w >> 1) - 7, y - 5, offsetX - (w >> 1) - 7, y + 5);
          g.fillTriangle(offsetX + (w >> 1) + 7, y - 5, offsetX + (w >> 1) + 7 + 5, y, offsetX + (w >> 1) + 7, y + 5);
        }
      }
      y += itemHeight;
    }
  }
}
