/*
 * Runs the game's main loop on its own thread, holds the shared input and screen state, and draws
 * each frame into a 360x640 off-screen image that is then copied to the display. Each loop pass
 * applies any pending state change, hands the update to LevelScreen, PlayScreen or ResultScreen
 * according to the state number, animates a queued notification panel and updates sound. It then
 * repaints synchronously and paces itself to a fixed frame interval. Key and pointer callbacks
 * only record input in static fields, which the screen classes read back through consumeKey,
 * wasPointerTapped, wasPointerInRect and wasSoftKeyPressed.
 */
package com.renrolia.MGCC;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Canvas;

/**
 * Static fields act as globals for the program; the single canvas receives device events and is
 * stored in instance once run starts.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
   private static MGCC midlet;
   public static MainCanvas instance = null;
   static boolean hasPointer = false;
   static boolean quitRequested = false;
   /**
    * The state number selects the handler for update, paint and init alike: below 51 LevelScreen,
    * 51 to 100 PlayScreen, 101 and above ResultScreen.
    */
   static int state;
   static int previousState;
   /**
    * Holds the target of the latest requestState; run compares it with state to detect a change.
    */
   private static int lastState;
   private static boolean stateChangePending;
   /**
    * Advanced by frameDelta, so skipped frames still count, while frameCount counts loop passes.
    */
   private static int stateTicks;
   private static int lastRefreshFrame;
   public static boolean paused = false;
   private static long pauseStartMillis;
   /**
    * Total time spent paused, summed by showNotify.
    */
   static long pausedMillis;
   static int targetFps = 10;
   private static int frameMillis = 100;
   public static long nextFrameTime;
   private static long lastFpsTime;
   private static int fpsCounter;
   public static int frameIndex;
   private static int frameDelta;
   public static long nowMillis;
   static int frameCount;
   static Canvas screen = new Canvas(360, 640);
   private static Image backBuffer;
   private static Graphics backGraphics;
   /**
    * Bit layout: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft key, 6 right soft key, 9 clear
    * or backspace, 10 to 19 the digits 0 to 9.
    */
   private static int keyMask;
   static char lastChar;
   /**
    * One-element arrays hold a single pointer; pointerState below is 0 up, 1 pressed, 2 dragged.
    */
   static int[] pointerX = new int[1];
   static int[] pointerY = new int[1];
   static int[] pointerStartX = new int[1];
   static int[] pointerStartY = new int[1];
   /**
    * Counts press and drag events in the current gesture; five or more make it a drag rather than
    * a tap.
    */
   static int[] pointerDragCount = new int[1];
   private static byte[] pointerState = new byte[1];
   static final int softKeyWidth;
   static final int softKeyHeight;
   private static boolean leftSoftTapped;
   private static boolean rightSoftTapped;
   private static boolean centerSoftTapped;
   private static BitmapFont font;
   private static int fontHeight;
   private static int barY;
   /**
    * Two rows animated by updateScroll: row 0 for the left sprite and row 1 for the right.
    */
   private static int[][] barTable;
   public static boolean barTableDirty = false;
   static String[] langFiles = new String[]{"/en.lng", "/es.lng", "/br.lng"};
   static int selectedIndex = -1;
   private static int[] stringTableLength = new int[]{185};
   static String[] strings = new String[stringTableLength[0]];
   static String[] langNames;
   private static int panelHeight;
   private static int panelHiddenY;
   /**
    * Queue of up to three level indices waiting to be announced in the panel, with -1 marking an
    * empty slot; slot 0 is the one on screen.
    */
   public static int[] slots;
   private static int panelX;
   private static int panelY;
   private static long slotStartTime;
   private static int slotStep;
   private static boolean slotTextReady;
   static boolean vibrateEnabled;
   static boolean vibrateSupported;
   private static char[] charTable;
   private static Random random;

   static {
      // fontHeight is the line height less 2, and barY centres a bar of that height on row 320,
      // half of the 640-pixel height.
      font = BitmapFont.create(0, 1, 8);
      fontHeight = font.getLineHeight() - 2;
      barY = 320 - (fontHeight >> 1);

      int i;
      for(i = 0; i <= 0; pointerState[i++] = 0) {
      }

      // Soft key hit areas take the size of sprite 0, measured from the bottom corners.
      softKeyWidth = SpriteSheet.sizes[0][3];
      softKeyHeight = SpriteSheet.sizes[0][4];
      langNames = new String[]{"English", "Español", "Brasileiro"};
      panelHeight = 80;
      panelHiddenY = -80;
      slots = new int[]{-1, -1, -1};
      slotTextReady = false;
      vibrateEnabled = true;
      vibrateSupported = false;
      charTable = new char[64];

      for(i = 0; i < 64; charTable[i] = (char)i++) {
      }

      // Seed 0 gives the same random sequence on every run.
      random = new Random(0L);
   }

   // Each row holds: phase, rest y, target y, current y, remaining slide-in offset
   private static void initBarTable() {
      // Rebuilds only when first used or flagged dirty. Example with sprite 0 height 60: rest y
      // 610, current y 670, slide-in offset 60.
      if (barTable == null || barTableDirty) {
         barTable = new int[2][5];
         barTable[0][0] = 0;
         barTable[1][0] = barTable[0][0];
         barTable[0][1] = 640 - (SpriteSheet.sizes[0][4] >> 1);
         barTable[1][1] = barTable[0][1];
         barTable[0][2] = -1;
         barTable[1][2] = barTable[0][2];
         barTable[0][3] = 640 + (SpriteSheet.sizes[0][4] >> 1);
         barTable[1][3] = barTable[0][3];
         barTable[0][4] = barTable[0][3] - barTable[0][1];
         barTable[1][4] = barTable[0][4];
      }
   }

   /**
    * Advances both bar rows one step and draws the left and right sprites at their current y; -1
    * skips a sprite. It must be called each frame for the animation to progress.
    */
   static void updateScroll(int leftSprite, int rightSprite) {
      if (barTableDirty) {
         initBarTable();
         barTableDirty = false;
      }

      for(int row = 0; row < barTable.length; ++row) {
         switch(barTable[row][0]) {
         case 0:
            // Phase 0 slides in: the offset shrinks by a quarter plus one per call, e.g. 60, 44,
            // 32, 23, 17, 12, 8, 5, 3, 2, 1, 0, reaching the rest y after 11 calls.
            if (barTable[row][4] > 0) {
               barTable[row][4] -= (barTable[row][4] >> 2) + 1;
               barTable[row][3] = barTable[row][1] + barTable[row][4];
            } else {
               barTable[row][2] = randomInt(2) < 0 ? 1 : 2;
               if (randomInt(2) >= 0) {
                  barTable[row][0] = 2;
                  // randomRange(11, 15) >> 2 is 2 or 3, so the sprite bobs 2 to 3 pixels either
                  // side of its rest y.
                  barTable[row][2] = barTable[row][1] + (randomRange(11, 15) >> 2);
               } else {
                  barTable[row][0] = 1;
                  barTable[row][2] = barTable[row][1] - (randomRange(11, 15) >> 2);
               }
            }
            break;
         // Phase 1 moves up one pixel per call to a target above rest, then turns downward with a
         // fresh target; phase 2 mirrors it.
         case 1:
            if (barTable[row][3] > barTable[row][2]) {
               barTable[row][3]--;
            } else {
               barTable[row][0] = 2;
               barTable[row][2] = barTable[row][1] + (randomRange(11, 15) >> 2);
            }
            break;
         case 2:
            if (barTable[row][3] < barTable[row][2]) {
               barTable[row][3]++;
            } else {
               barTable[row][0] = 1;
               barTable[row][2] = barTable[row][1] - (randomRange(11, 15) >> 2);
            }
         }
      }

      if (leftSprite != -1) {
         int shakeX = 0;
         int shakeY = 0;
         // Sprite 5 jitters by 0 to 10 pixels on each axis for 1500 ms after
         // PlayScreen.lastEventTime.
         if (leftSprite == 5) {
            if (nowMillis - PlayScreen.lastEventTime < 1500L) {
               shakeX = randomInt(11);
               shakeY = randomInt(11);
            } else {
               shakeX = 0;
               shakeY = 0;
            }
         }

         // x is half the sprite's width plus a sixteenth from the left edge, e.g. width 64 gives
         // 32 + 4 = 36.
         SpriteSheet.drawSprite(0 + leftSprite, (SpriteSheet.sizes[0 + leftSprite][3] >> 1) + (SpriteSheet.sizes[0 + leftSprite][3] >> 4) + shakeX, barTable[0][3] + shakeY, 0);
      }

      if (rightSprite != -1) {
         int x;
         int offsetY;
         // Sprites 3 and 4 sit flush against the right edge and a quarter of their height higher;
         // the others keep a sixteenth-width margin like the left sprite.
         if (rightSprite != 4 && rightSprite != 3) {
            x = 360 - (SpriteSheet.sizes[0 + rightSprite][3] >> 1) - (SpriteSheet.sizes[0 + rightSprite][3] >> 4);
            offsetY = 0;
         } else {
            x = 360 - (SpriteSheet.sizes[0 + rightSprite][3] >> 1);
            offsetY = SpriteSheet.sizes[0 + rightSprite][4] >> 2;
         }

         SpriteSheet.drawSprite(0 + rightSprite, x, barTable[1][3] - offsetY, 0);
      }
   }

   /**
    * Marks a level as unlocked and queues it for the panel only the first time; repeat calls for
    * the same level do nothing. A level arriving while all three slots are full is still marked
    * and saved but not shown.
    */
   public static void queueLevel(int level) {
      if (!LevelScreen.unlocked[level]) {
         int slot;
         for(slot = 0; slot < 3; ++slot) {
            if (slots[slot] == -1) {
               slots[slot] = level;
               // A free slot 0 means no panel was showing, so its slide-in starts now from 80
               // pixels above the screen; later slots start when run shifts them forward.
               if (slot == 0) {
                  panelX = 0;
                  panelY = panelHiddenY;
                  slotStartTime = nowMillis;
                  slotStep = 0;
                  slotTextReady = false;
               }
               break;
            }
         }

         LevelScreen.unlocked[level] = true;
         // Persists through the RecordStore helper after each new unlock.
         RecordStore.saveFlag("MGCCACH", 0);
      }
   }

   /**
    * Pointer input counts only when both press and motion events are supported, and hasPointer
    * gates the pointer queries below. Sprites and the three text fonts load before the first
    * frame.
    */
   public MainCanvas(MGCC app) {
      midlet = app;
      hasPointer = this.hasPointerEvents() && this.hasPointerMotionEvents();
      SpriteSheet.load();
      TextRenderer.load(0);
      TextRenderer.load(1);
      TextRenderer.load(2);
      RecordStore.saveFlag("MGCCSYS", 1);
      System.gc();
      this.setFullScreenMode(true);
      this.setTitle((String)null);

      try {
         // Drawing goes to this 360x640 image through screen; paint copies it out, rotated when
         // the display is not 360 wide.
         backBuffer = Image.createImage(360, 640);
         backGraphics = backBuffer.getGraphics();
         screen.setGraphics(backBuffer.getGraphics());
      } catch (Exception e) {
      }

   }

   /**
    * Game thread body: loops until quitRequested is set, then asks the midlet to quit.
    */
   public final void run() {
      instance = this;
      screen.needsClear = false;
      frameDelta = 1;
      lastFpsTime = nextFrameTime = System.currentTimeMillis();

      Display display = Display.getDisplay(midlet);
      // Display.vibrate(0) tests for a vibrator without vibrating; if it reports none, a 1 ms
      // Nokia vibra pulse serves as a second probe.
      vibrateSupported = display.vibrate(0);
      if (!vibrateSupported) {
         try {
            DeviceControl.startVibra(1, 1L);
            vibrateSupported = true;
            DeviceControl.stopVibra();
         } catch (Exception e) {
         }
      }

      targetFps = 10;
      frameMillis = 1000 / targetFps;
      // Only queues state 1; the loop runs its init before the first update.
      requestState(1);

      while(!quitRequested) {
         if (!paused) {
            try {
               if (stateChangePending || state != lastState) {
                  initState(lastState);
                  // Restarting the frame clock keeps time spent in init from counting as lag and
                  // causing skipped frames.
                  nextFrameTime = System.currentTimeMillis();
               }

               if (state < 51) {
                  LevelScreen.update();
               } else if (state < 101) {
                  PlayScreen.update();
               } else {
                  ResultScreen.update();
               }

               if (slots[0] != -1) {
                  if (!slotTextReady) {
                     // Text is measured once per panel at 270 pixels wide; the panel grows past 80
                     // pixels only when the lines need it, e.g. 4 lines at spacing 22 give 98.
                     byte lines = TextRenderer.measure(new String[]{strings[102 + slots[0]], strings[123 + slots[0]]}, 270, 0);
                     panelHeight = Math.max(80, TextRenderer.lineSpacing(0) * lines + 10);
                     slotTextReady = true;
                  }

                  // For 5 seconds the panel eases toward y 0 by a quarter of the gap plus one per
                  // frame, e.g. -80, -59, -44, -32.
                  if (nowMillis - slotStartTime < 5000L) {
                     if (panelX < 0) {
                        panelX += (0 - panelX >> 2) + 1;
                     }

                     if (panelX > 0) {
                        panelX -= (0 - panelX >> 2) + 1;
                     }

                     if (panelY < 0) {
                        panelY += (0 - panelY >> 2) + 1;
                     }

                     if (panelY > 0) {
                        panelY -= (0 - panelY >> 2) + 1;
                     }
                  } else {
                     // After 5 seconds it retreats one step per frame: with slotStep 0 to 3, y
                     // goes 0, -40, -80, -120. Paint stops drawing it once slotStep reaches 2, and
                     // on the fourth step the queue shifts left and any next level restarts the
                     // slide-in.
                     panelX = 0 - 0 * slotStep / 2;
                     panelY = 0 - (0 - panelHiddenY) * slotStep / 2;
                     ResultScreen.dirty = true;
                     if (slotStep++ > 2) {
                        if (slots[1] != -1) {
                           panelX = 0;
                           panelY = panelHiddenY;
                           slotStartTime = nowMillis;
                           slotStep = 0;
                           slotTextReady = false;
                        }

                        for(int slot = 0; slot < 2; ++slot) {
                           slots[slot] = slots[slot + 1];
                        }

                        slots[slots.length - 1] = -1;
                     }
                  }
               }

               SoundManager.update();
            } catch (Exception e) {
            }

            // Runs only while not paused, so counters and repaints freeze during a pause while the
            // timing code keeps going.
            stateTicks += frameDelta;
            ++frameCount;
            ++frameIndex;
            // serviceRepaints blocks until paint has run, so each update is drawn before the next
            // one starts.
            instance.repaint();
            instance.serviceRepaints();
         }

         nowMillis = System.currentTimeMillis();
         // frameDelta is the number of whole frame intervals already passed, capped at 5. Example
         // at 100 ms per frame: running 250 ms late gives 2, nextFrameTime moves by 200, and the
         // 50 ms remainder carries to the next pass.
         frameDelta = (int)((nowMillis - nextFrameTime) / frameMillis);
         if (frameDelta > 5) {
            frameDelta = 5;
         }

         // When ahead of schedule, spin with yield until a full interval has passed, then count it
         // as one frame.
         if (frameDelta == 0) {
            frameDelta = 1;

            while(System.currentTimeMillis() - nextFrameTime < (long)frameMillis) {
               Thread.yield();
            }
         }

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
         }

         nextFrameTime += (long)(frameDelta * frameMillis);
         ++fpsCounter;
         // fpsCounter restarts each second.
         if (System.currentTimeMillis() - lastFpsTime > 1000L) {
            lastFpsTime = System.currentTimeMillis();
            fpsCounter = 0;
         }
      }

      MGCC.ms_vInstance.quitApp();
   }

   /**
    * Draws the loading bar while SpriteSheet.loading is set, or else the current state's screen.
    * The notification panel goes on top, then the back buffer is copied to the display.
    */
   public final void paint(Graphics graphics) {
      try {
         screen.setGraphics(backGraphics);
         Canvas canvas = screen;
         if (SpriteSheet.loading) {
            ++SpriteSheet.loadFrame;
            canvas.setAlpha(255);
            canvas.setOrigin(256, 256);
            // The dark band, lines and bar outline are drawn only on the first loading frame;
            // later frames repaint just the bar and the percentage.
            if (SpriteSheet.loadFrame == 1) {
               canvas.setColor(-14799045);
               canvas.fillRect(0, 280, 360, 80);
               canvas.setAlpha(255);
               canvas.setColor(16777215);
               canvas.fillRect(0, 280, 360, 1);
               canvas.fillRect(0, 359, 360, 1);
               canvas.drawRect(118, barY - 2, 123, fontHeight + 3);
            }

            canvas.setColor(-14799045);
            canvas.fillRect(120, barY, 120, fontHeight);
            canvas.setColor(-13914841);
            canvas.fillRect(120, barY, 120 * SpriteSheet.loadProgress / SpriteSheet.loadTotal, fontHeight);
            // Example: progress 3 of 8 gives 135, then 37, so "37%" is drawn right-aligned to x
            // 240.
            int progress = SpriteSheet.loadProgress * 360 / SpriteSheet.loadTotal;
            String percent = progress * 100 / 360 + "%";
            canvas.setFont(font);
            canvas.setColor(-13914841);
            canvas.drawString(percent, 240 - font.stringWidth(percent), 320 - (font.getHeight() >> 1) - 1, 0);
            // Redraw the percentage in the background colour over the filled part of the bar
            canvas.fillRegion(120, barY, 120 * SpriteSheet.loadProgress / SpriteSheet.loadTotal, fontHeight);
            canvas.setColor(-14799045);
            canvas.drawString(percent, 240 - font.stringWidth(percent), 320 - (font.getHeight() >> 1) - 1, 0);
            canvas.fillRegion(0, 0, 640, 640);
         } else if (state < 51) {
            LevelScreen.paint(canvas);
         } else if (state < 101) {
            PlayScreen.paint(canvas);
         } else {
            ResultScreen.paint(canvas);
         }

         canvas = screen;
         if (slots[0] != -1 && slotStep < 2) {
            int y = panelY;
            canvas.setColor(-14799045);
            canvas.fillRoundRect(panelX, y, 360, panelHeight, 40, 40);
            canvas.setAlpha(255);
            // Sprite 48 is a strip of five equal cells; starWidth is one cell.
            int starWidth = SpriteSheet.frameSizes[48][0] / 5;
            short starHeight = SpriteSheet.frameSizes[48][1];
            byte starCount = LevelScreen.stars[slots[0]];
            // The region set here is one cell wide, 15 pixels from the panel's right edge. The
            // strip is shifted left by starWidth times starCount so that cell starCount - 1 falls
            // there, e.g. 3 stars shows the third cell.
            canvas.fillRegion(panelX + 360 - 15 - starWidth, y + (panelHeight >> 1) - (starHeight >> 1), starWidth, starHeight);
            canvas.drawImage(SpriteSheet.images[48], panelX + 360 - 15 - starWidth * starCount, y + (panelHeight >> 1) - (starHeight >> 1), 0);
            canvas.fillRegion(0, 0, 360, 640);
            TextRenderer.drawText(canvas, 0, new String[]{strings[102 + slots[0]], strings[123 + slots[0]]}, panelX + 22, y + (panelHeight >> 1), 270, TextRenderer.textColors[0], 4, 2, -1, true);
         }

         // On a display that is not 360 wide the image is drawn with transform 6, the MIDP
         // Sprite.TRANS_ROT270 value, turning the portrait buffer for a landscape screen; the
         // pointer handlers map coordinates to match.
         if (this.getWidth() != 360) {
            graphics.drawRegion(backBuffer, 0, 0, 360, 640, 6, 0, 0, 0);
         } else {
            graphics.drawImage(backBuffer, 0, 0, 0);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sets the key's bit in keyMask. Soft keys -6 and -7, clear -8 or backspace 8, and digit codes
    * 48 to 57 are tested before game actions, so a digit the device also maps to a game action
    * sets only its digit bit.
    */
   public final void keyPressed(int keyCode) {
      int gameAction = 0;

      try {
         gameAction = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if (keyCode == -6) {
         keyMask |= 32;
      } else if (keyCode == -7) {
         keyMask |= 64;
      } else if (keyCode == -8 || keyCode == 8) {
         keyMask |= 512;
      } else if (keyCode == 48) {
         keyMask |= 1024;
      } else if (keyCode == 49) {
         keyMask |= 2048;
      } else if (keyCode == 50) {
         keyMask |= 4096;
      } else if (keyCode == 51) {
         keyMask |= 8192;
      } else if (keyCode == 52) {
         keyMask |= 16384;
      } else if (keyCode == 53) {
         keyMask |= 32768;
      } else if (keyCode == 54) {
         keyMask |= 65536;
      } else if (keyCode == 55) {
         keyMask |= 131072;
      } else if (keyCode == 56) {
         keyMask |= 262144;
      } else if (keyCode == 57) {
         keyMask |= 524288;
      } else if (gameAction == 1) {
         keyMask |= 1;
      } else if (gameAction == 6) {
         keyMask |= 2;
      } else if (gameAction == 2) {
         keyMask |= 4;
      } else if (gameAction == 5) {
         keyMask |= 8;
      } else if (gameAction == 8 && keyCode != 53) {
         keyMask |= 16;
      }

      this.onInputChanged();
   }

   /**
    * Clears the bit keyPressed set, using its complement, e.g. -33 is ~32 for the left soft key.
    */
   public final void keyReleased(int keyCode) {
      int gameAction = 0;

      try {
         gameAction = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if (keyCode == -6) {
         keyMask &= -33;
      } else if (keyCode == -7) {
         keyMask &= -65;
      } else if (keyCode == -8 || keyCode == 8) {
         keyMask &= -513;
      } else if (keyCode == 48) {
         keyMask &= -1025;
      } else if (keyCode == 49) {
         keyMask &= -2049;
      } else if (keyCode == 50) {
         keyMask &= -4097;
      } else if (keyCode == 51) {
         keyMask &= -8193;
      } else if (keyCode == 52) {
         keyMask &= -16385;
      } else if (keyCode == 53) {
         keyMask &= -32769;
      } else if (keyCode == 54) {
         keyMask &= -65537;
      } else if (keyCode == 55) {
         keyMask &= -131073;
      } else if (keyCode == 56) {
         keyMask &= -262145;
      } else if (keyCode == 57) {
         keyMask &= -524289;
      } else if (gameAction == 1) {
         keyMask &= -2;
      } else if (gameAction == 6) {
         keyMask &= -3;
      } else if (gameAction == 2) {
         keyMask &= -5;
      } else if (gameAction == 5) {
         keyMask &= -9;
      } else if (gameAction == 8 && keyCode != 53) {
         keyMask &= -17;
      }

      this.onInputChanged();
   }

   /**
    * Drops all held keys and the pointer state, so no key or tap stays pending afterwards.
    */
   static void resetInput() {
      keyMask = 0;
      lastChar = 0;

      for(int i = 0; i <= 0; pointerState[i++] = 0) {
      }

   }

   /**
    * Returns whether the bit is held; with clear set, the XOR turns that set bit off, so one press
    * is reported once. For example, bit 4 tests fire.
    */
   static boolean consumeKey(byte bit, boolean clear) {
      boolean pressed = (keyMask & 1 << bit) != 0;
      if (pressed && clear) {
         keyMask ^= 1 << bit;
      }

      return pressed;
   }

   /**
    * When the screen is wider than tall, x and y are remapped to the portrait frame, e.g. a touch
    * at (100, 50) becomes (310, 100).
    */
   protected final void pointerPressed(int x, int y) {
      pointerState[0] = 1;
      pointerX[0] = x;
      pointerY[0] = y;
      ++pointerDragCount[0];
      pointerStartX[0] = pointerX[0];
      pointerStartY[0] = pointerY[0];
      if (this.getWidth() > this.getHeight()) {
         pointerX[0] = 360 - y;
         pointerY[0] = x;
      }

      this.onInputChanged();
   }

   /**
    * Each drag event raises the drag count toward the tap limit of 5.
    */
   protected final void pointerDragged(int x, int y) {
      pointerState[0] = 2;
      pointerX[0] = x;
      pointerY[0] = y;
      ++pointerDragCount[0];
      if (this.getWidth() > this.getHeight()) {
         pointerX[0] = 360 - y;
         pointerY[0] = x;
      }

      this.onInputChanged();
   }

   protected final void pointerReleased(int x, int y) {
      pointerState[0] = 0;
      pointerX[0] = x;
      pointerY[0] = y;
      // Release ends the gesture and zeroes the drag count; wasSoftKeyPressed returns its result
      // in this state.
      pointerDragCount[0] = 0;
      if (this.getWidth() > this.getHeight()) {
         pointerX[0] = 360 - y;
         pointerY[0] = x;
      }

      this.onInputChanged();
   }

   /**
    * A tap is a fresh press, a drag of under five events, or any drag when allowDrag is set.
    * Consuming, only without allowDrag, clears the state and sets the count to 5, so later drags
    * of the same gesture reach 6 and no longer count.
    */
   static boolean wasPointerTapped(boolean consume, boolean allowDrag) {
      for(int i = 0; i <= 0; ++i) {
         boolean tapped = pointerState[i] == 1 || pointerState[i] == 2 && pointerDragCount[i] < 5 || pointerState[i] == 2 && allowDrag;
         tapped = tapped && hasPointer;
         if (tapped && consume && !allowDrag) {
            pointerState[i] = 0;
            pointerDragCount[i] = 5;
         }

         if (tapped) {
            return true;
         }
      }

      return false;
   }

   /**
    * Same test as wasPointerTapped limited to the open rectangle; a point exactly on an edge does
    * not hit.
    */
   static boolean wasPointerInRect(int left, int top, int right, int bottom, boolean consume, boolean allowDrag) {
      for(int i = 0; i <= 0; ++i) {
         boolean inside = pointerState[i] == 1 || pointerState[i] == 2 && pointerDragCount[i] < 5 || pointerState[i] == 2 && allowDrag;
         inside = inside && hasPointer && pointerX[i] > left && pointerX[i] < right && pointerY[i] > top && pointerY[i] < bottom;
         if (inside && consume && !allowDrag) {
            pointerState[i] = 0;
            pointerDragCount[i] = 5;
         }

         if (inside) {
            return true;
         }
      }

      return false;
   }

   // Soft key 0 is left, 1 is right, 2 is the center area; reports true on release
   static boolean wasSoftKeyPressed(int softKey) {
      // Left and right keys need the gesture to start and stay in their bottom corner, while the
      // center area needs only the current point between them in the bottom strip. The flag set
      // while touching is returned once and then cleared.
      boolean pressed = false;
      int index = 0;
      if (pointerState[index] == 1 || pointerState[index] == 2) {
         if (softKey == 2) {
            centerSoftTapped = pointerX[index] > softKeyWidth && pointerX[index] < 360 - softKeyWidth && pointerY[index] > 640 - softKeyHeight;
         } else if (softKey == 0) {
            leftSoftTapped = pointerX[index] < softKeyWidth && pointerY[index] > 640 - softKeyHeight && pointerStartX[index] < softKeyWidth && pointerStartY[index] > 640 - softKeyHeight;
         } else if (softKey == 1) {
            rightSoftTapped = pointerX[index] > 360 - softKeyWidth && pointerY[index] > 640 - softKeyHeight && pointerStartX[index] > 360 - softKeyWidth && pointerStartY[index] > 640 - softKeyHeight;
         }
      } else if (pointerState[index] == 0) {
         if (softKey == 2 && centerSoftTapped) {
            centerSoftTapped = false;
            pressed = true;
         } else if (softKey == 0 && leftSoftTapped) {
            leftSoftTapped = false;
            pressed = true;
         } else if (softKey == 1 && rightSoftTapped) {
            rightSoftTapped = false;
            pressed = true;
         }
      }

      return pressed;
   }

   /**
    * Runs at most once per frame; only states 101 and above reach ResultScreen.handleInput from
    * here.
    */
   private static void onInputChanged() {
      if (lastRefreshFrame != frameIndex) {
         if (state >= 51 && state >= 101) {
            ResultScreen.handleInput();
         }

         lastRefreshFrame = frameIndex;
      }

   }

   /**
    * Nokia vibra at intensity 50 for duration milliseconds, only if run found vibration support
    * and the setting allows it.
    */
   static void vibrate(int duration) {
      try {
         if (vibrateSupported && vibrateEnabled) {
            DeviceControl.startVibra(50, duration);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Waits up to 1500 ms, in 150 ms sleeps, for SoundManager.busy to clear before pausing sound.
    * State 4 re-requests itself and 103 requests 114, so an init runs on resume.
    */
   protected final void hideNotify() {
      if (!paused) {
         paused = true;
         pauseStartMillis = System.currentTimeMillis();

         while(SoundManager.busy && System.currentTimeMillis() - pauseStartMillis < 1500L) {
            try {
               Thread.sleep(150L);
            } catch (Exception e) {
            }
         }

         SoundManager.pause();
         if (state == 4) {
            requestState(4);
         }

         if (state == 103) {
            requestState(114);
         }

      }
   }

   /**
    * pausedMillis gains the length of this pause.
    */
   protected final void showNotify() {
      if (paused) {
         screen.needsClear = false;
         SoundManager.resume();
         paused = false;
         pausedMillis += System.currentTimeMillis() - pauseStartMillis;
      }
   }

   /**
    * Inclusive range: 11 to 15 yields 11 plus a value from 0 to 4.
    */
   static int randomRange(int min, int max) {
      return min + Math.abs(random.nextInt() % (max + 1 - min));
   }

   /**
    * A negative bound gives a signed result between -(|bound|-1) and |bound|-1. A positive bound
    * gives 0 to bound-1, and zero lands in the catch and returns 0.
    */
   static int randomInt(int bound) {
      if (bound < 0) {
         return random.nextInt() % -bound;
      } else {
         try {
            return Math.abs(random.nextInt()) % bound;
         } catch (Exception e) {
            return 0;
         }
      }
   }

   /**
    * Only records the request; run applies it at the start of its next pass.
    */
   static void requestState(int newState) {
      lastState = newState;
      stateChangePending = true;
   }

   /**
    * Rebuilds the bar table if null or flagged, keeps the outgoing state in previousState, resets
    * the frame counters and clears the pending flag, then hands newState to its screen's init.
    */
   private static void initState(int newState) {
      try {
         new StringBuffer().append("** Initializing State ").append(newState).toString();
         initBarTable();
         previousState = state;
         lastState = newState;
         state = newState;
         frameCount = 0;
         stateTicks = 0;
         stateChangePending = false;
         if (state < 51) {
            LevelScreen.init(newState);
         } else if (state < 101) {
            PlayScreen.init(newState);
         } else {
            ResultScreen.init(newState);
         }

         new StringBuffer().append("** State ").append(newState).append(" initialized").toString();
      } catch (Exception e) {
         new StringBuffer().append("ERR InitState: St.").append(state).append(" - Exception:").append(e.getMessage()).append("(").append(e.toString()).append(")").toString();
      }

   }
}
