/*
 * Runs the game as a full-screen 320x240 canvas whose run() loop is the single frame driver. Each
 * pass first applies any state change stored by requestState through initState, then updates the
 * handler picked by the state's range: below 51 ScreenController, below 101 Settings, otherwise
 * GameScreen. It then advances the queued unlock popup, updates sound and repaints synchronously;
 * paint() draws the same handler, or a loading bar while ImageBank.introActive is set, and then
 * the popup on top. Key and pointer callbacks only record input in static bits and arrays, which
 * screens poll through takeKeyBit, isPointerDown, isPointerInRect and isSoftKeyTapped.
 */
package com.renrolia.MGCC;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.Actions;
import unnamed.Box;

/**
 * Everything is static apart from the canvas callbacks, so screens reach the loop, input and
 * timing state without holding a reference; instance is only set once run() starts.
 */
public final class MainCanvas extends FullCanvas implements Runnable {

    /**
     * Current state id; its range (under 51, under 101, 101 and up) chooses the update, paint and
     * enter handler.
     */
    static int state;
    /**
     * Target state stored by requestState and applied at the top of the next unpaused loop pass,
     * never in the middle of a frame.
     */
    private static int pendingState;
    static int previousState;
    /**
     * Sum of frameSteps since the state was entered, so it counts elapsed frame periods, including
     * skipped ones, rather than loop passes.
     */
    private static int frameTicks;
    /**
     * Loop passes since the state was entered; initState resets it to zero.
     */
    static int tickCount;
    private static boolean stateChanged;
    static int frameRate = 15;
    /**
     * Integer milliseconds per frame: 1000 / 15 gives 66, so one second of frames is 990 ms.
     */
    private static int frameDelay = 1000 / 15;
    private static long lastSecondTime;
    /**
     * Counted once per loop pass and zeroed when more than 1000 ms have passed since
     * lastSecondTime.
     */
    private static int fpsCounter;
    public static boolean paused;
    static boolean quitting = false;
    public static MainCanvas instance;
    private static MGCC midlet;
    /**
     * Single entry that fixes how many strings the strings array holds.
     */
    private static int[] stringCount = new int[] {
        185
    };
    static int spare = -1;
    /**
     * Resource paths, in the same order as languageNames.
     */
    static String[] languageFiles = new String[] {
        "/en.lng", "/es.lng", "/br.lng"
    };
    /**
     * Text table; the popup reads entries 102 + index and 123 + index for each queued index.
     */
    static String strings[] = new String[stringCount[0]];
    static String languageNames[] = new String[] {
        "English", "Español", "Brasileiro"
    };
    // per banner: mode, rest y, target y, current y, remaining slide-in offset
    private static int banners[][];
    /**
     * When set, the next updateBanners call rebuilds both rows and clears the flag, restarting the
     * slide-in.
     */
    public static boolean bannersDirty = false;
    /**
     * Popup height, never below 30 and raised to fit the wrapped text when a popup is loaded.
     */
    private static int menuHeight = 30;
    /**
     * Popup y position when hidden; at -30 a popup of the default height sits just above the
     * screen.
     */
    private static int menuOffset = -30;
    /**
     * Queue of up to three indices waiting to be shown in the popup; -1 marks an empty slot and
     * slot 0 is the one on screen.
     */
    public static int languageSlots[] = new int[] {
        -1, -1, -1
    };
    private static int menuX;
    private static int menuY;
    private static long menuStartTime;
    /**
     * Slide-out frame counter; the popup is drawn only while it is below 3, and the queue advances
     * once it passes 3.
     */
    private static int menuStep;
    private static boolean menuLoaded = false;
    /**
     * Raised once per unpaused frame; updateState compares it with lastFrameCount so input events
     * run GameScreen.update at most once per frame.
     */
    public static int frameCount;
    /**
     * Number of frame periods that passed since the last deadline, kept between 1 and 5.
     */
    private static int frameSteps;
    public static long nowTime;
    /**
     * Time the current frame was due; it advances by frameSteps * frameDelay each pass, not to the
     * current time.
     */
    public static long frameDeadline;
    /**
     * Total milliseconds spent hidden, added up by showNotify.
     */
    static long pausedTotal;
    private static long pauseStart;
    static Actions buffer = new Actions(320, 240);
    private static Box font;
    /**
     * The font is assigned inside this initializer because static fields are set in order, so
     * fontHeight and barY below can use it.
     */
    private static int fontHeight = (font = Box.getFont(0, 1, 8)).getLineHeight() - 2;
    /**
     * Puts the loading bar's top edge so the bar is centred on y = 120.
     */
    private static int barY = 120 - (fontHeight >> 1);
    /**
     * When true, keys are matched by their lowercased character, so a letter key such as 'm' sets
     * the same bit as '0'.
     */
    public static boolean useTextKeys = true;
    /**
     * Held-key bitmask: bits 0 to 4 are the game actions UP, DOWN, LEFT, RIGHT and FIRE, 0x20 and
     * 0x40 the codes -6 and -7, 0x80 '#', 0x100 '*', 0x200 clear, and 0x400 up to 0x80000 the
     * digits 0 to 9.
     */
    private static int keyBits;
    static char lastChar;
    /**
     * True only when the device reports both pointer presses and pointer motion.
     */
    static boolean hasPointer = false;
    /**
     * One-element arrays hold a single pointer; pointerState uses 0 for up, 1 for pressed and 2
     * for dragged.
     */
    static int pointerX[] = new int[1];
    static int pointerY[] = new int[1];
    static int pointerStartX[] = new int[1];
    static int pointerStartY[] = new int[1];
    /**
     * Counts press and drag events since the last release; isPointerInRect accepts a plain drag
     * only while this is below 5.
     */
    static int pointerDragFrames[] = new int[1];
    private static byte pointerState[] = new byte[1];
    /**
     * Size of the first bank image, used as the touch area of each soft key in the bottom-left and
     * bottom-right corners.
     */
    static final int buttonWidth = ImageBank.sizes[0][3];
    static final int buttonHeight = ImageBank.sizes[0][4];
    /**
     * Set while the pointer is down over a soft key area and reported once by isSoftKeyTapped
     * after release.
     */
    private static boolean leftTapped;
    private static boolean rightTapped;
    private static boolean centerTapped;
    private static int lastFrameCount;
    static boolean vibrateEnabled = true;
    static boolean vibrateSupported = false;
    private static char charTable[];
    /**
     * Seeded with 0 in the static block, so the random sequence is the same on every launch.
     */
    private static Random random;

    /**
     * Sets up both banner rows the same way: mode 0, resting y at 240 minus half the image height,
     * and current y at 240 plus half, so the remaining offset equals the image height. With a
     * height of 60 that gives rest 210, start 270 and offset 60.
     */
    private static void buildBanners() {
        if (banners == null || bannersDirty) {
            banners = new int[2][5];
            banners[0][0] = 0;
            banners[1][0] = banners[0][0];
            banners[0][1] = 240 - (ImageBank.sizes[0][4] >> 1);
            banners[1][1] = banners[0][1];
            banners[0][2] = -1;
            banners[1][2] = banners[0][2];
            banners[0][3] = 240 + (ImageBank.sizes[0][4] >> 1);
            banners[1][3] = banners[0][3];
            banners[0][4] = banners[0][3] - banners[0][1];
            banners[1][4] = banners[0][4];
        }
    }

    /**
     * Animates both banners one frame and draws the chosen images; -1 skips a side. Mode 0 slides
     * in, then modes 2 and 1 bob the banner down and up by 2 or 3 pixels around its resting y.
     */
    static void updateBanners(int leftImage, int rightImage) {
        if (bannersDirty) {
            buildBanners();
            bannersDirty = false;
        }
        for (int k = 0; k < banners.length; k++) {
            switch (banners[k][0]) {
            case 0:
                if (banners[k][4] > 0) {
                    // Removes a quarter of the offset plus one each frame, so it always reaches
                    // zero: 60 becomes 44, 32, 23, 17 and so on.
                    banners[k][4] -= (banners[k][4] >> 2) + 1;
                    banners[k][3] = banners[k][1] + banners[k][4];
                    continue;
                }
                // Once the slide-in ends the banner switches to bobbing downward toward rest +
                // (randomRange(10, 13) >> 2), which is rest + 2 for 10 or 11 and rest + 3 for 12
                // or 13.
                banners[k][2] = randomInt(2) < 0 ? 1 : 2;
                if (randomInt(2) >= 0) {
                    banners[k][0] = 2;
                    banners[k][2] = banners[k][1] + (randomRange(10, 13) >> 2);
                    continue;
                }
                break;

            case 1:
                // Mode 1 moves up one pixel per frame until the target is reached, then turns
                // around to a new target below rest.
                if (banners[k][3] > banners[k][2]) {
                    banners[k][3]--;
                    continue;
                }
                banners[k][0] = 2;
                banners[k][2] = banners[k][1] + (randomRange(10, 13) >> 2);
                continue;

            case 2:
                // Mode 2 moves down one pixel per frame; on reaching the target it falls out of
                // the switch into mode 1 with a target 2 or 3 pixels above rest.
                if (banners[k][3] < banners[k][2]) {
                    banners[k][3]++;
                    continue;
                }
                break;

            default:
                continue;
            }
            banners[k][0] = 1;
            banners[k][2] = banners[k][1] - (randomRange(10, 13) >> 2);
        }

        if (leftImage != -1) {
            int shakeX = 0;
            int shakeY = 0;
            // Image 5 shakes by 0 to 9 pixels on each axis for 1.5 s after Settings.lastMoveTime.
            if (leftImage == 5 && nowTime - Settings.lastMoveTime < 1500L) {
                shakeX = randomInt(10);
                shakeY = randomInt(10);
            }
            // Centred a sixteenth of its width in from the left edge.
            ImageBank.draw(0 + leftImage,
                           (ImageBank.sizes[0 + leftImage][3] >> 1)
                               + (ImageBank.sizes[0 + leftImage][3] >> 4) + shakeX,
                           banners[0][3] + shakeY, 0);
        }
        if (rightImage != -1) {
            int rightX;
            int rightLift;
            // Images 3 and 4 also draw image 2 first, at the usual right-side spot, so they appear
            // over it.
            if (rightImage == 4 || rightImage == 3) {
                ImageBank.draw(2, (320 - (ImageBank.sizes[2][3] >> 1))
                                      - (ImageBank.sizes[2][3] >> 4),
                               banners[1][3], 0);
            }
            if (rightImage != 4 && rightImage != 3) {
                rightX = (320 - (ImageBank.sizes[0 + rightImage][3] >> 1))
                         - (ImageBank.sizes[0 + rightImage][3] >> 4);
                rightLift = 0;
            } else {
                // Images 3 and 4 sit flush against the right edge and are raised by a quarter of
                // their height.
                rightX = 320 - (ImageBank.sizes[0 + rightImage][3] >> 1);
                rightLift = ImageBank.sizes[0 + rightImage][4] >> 2;
            }
            ImageBank.draw(0 + rightImage, rightX, banners[1][3] - rightLift, 0);
        }
    }

    /**
     * Marks an index as unlocked, saves, and queues it for the popup; an index that is already
     * unlocked does nothing. With all three slots full the index is still unlocked and saved but
     * gets no popup.
     */
    public static void selectLanguage(int index) {
        if (ScreenController.unlocked[index])
            return;
        int j = 0;
        do {
            if (j >= 3)
                break;
            if (languageSlots[j] == -1) {
                languageSlots[j] = index;
                // Only a popup queued into an empty queue resets the animation here; later entries
                // are reset by run() when they reach the head.
                if (j == 0) {
                    menuX = 0;
                    menuY = menuOffset;
                    menuStartTime = nowTime;
                    menuStep = 0;
                    menuLoaded = false;
                }
                break;
            }
            j++;
        } while (true);
        ScreenController.unlocked[index] = true;
        Storage.save("MGCCACH", 0);
    }

    public MainCanvas(MGCC app) {
        midlet = app;
        hasPointer = false;
        // Both pointer presses and pointer motion must be available for touch input to count as
        // present.
        hasPointer = hasPointerEvents() && hasPointerMotionEvents();
        ImageBank.init();
        Measurer.load(0);
        Measurer.load(1);
        Measurer.load(2);
        // Storage writes happen here, before the loop starts.
        Storage.save("MGCCSYS", 1);
        System.gc();
        setFullScreenMode(true);
        setTitle(null);
    }

    /**
     * Frame loop. It keeps time while paused but runs no updates or painting; setting quitting
     * ends it and closes the application.
     */
    public final void run() {
        instance = this;
        buffer.dirty = false;
        frameSteps = 1;
        frameDeadline = lastSecondTime = System.currentTimeMillis();
        // vibrate(0) is used only as a support probe; if it reports no support, a 1 ms
        // DeviceControl pulse is tried, and an exception leaves vibration off.
        if (!(vibrateSupported = Display.getDisplay(midlet).vibrate(0)))
            try {
                DeviceControl.startVibra(1, 1L);
                vibrateSupported = true;
                DeviceControl.stopVibra();
            } catch (Exception e) {
            }
        int i = frameRate = 15;
        frameDelay = 1000 / i;
        // Leaves the first state change to the loop, so state 1 is entered through initState like
        // any other.
        requestState(1);
        do {
            if (quitting)
                break;
            if (!paused) {
                try {
                    // stateChanged makes a request for the current state re-enter it.
                    if (stateChanged || state != pendingState) {
                        initState(pendingState);
                        // Restarting the deadline after entering a state keeps its loading time
                        // from turning into catch-up frames.
                        frameDeadline = System.currentTimeMillis();
                    }
                    if (state < 51)
                        ScreenController.updateState();
                    else if (state < 101)
                        Settings.update();
                    else
                        GameScreen.stepFrame();
                    if (languageSlots[0] != -1) {
                        // First frame of a popup: play sound 7 and size the box to the two wrapped
                        // strings at 240 pixels wide, for example 3 lines of height 12 give
                        // max(30, 39) = 39.
                        if (!menuLoaded) {
                            SoundPlayer.play((byte) 7);
                            String lines[] = {
                                strings[102 + languageSlots[0]],
                                strings[123 + languageSlots[0]]
                            };
                            byte lineCount = Measurer.wrapLines(lines, 240, 0);
                            menuHeight = Math.max(
                                30,
                                Measurer.lineHeight(0) * lineCount + 3);
                            menuLoaded = true;
                        }
                        // For five seconds the popup eases toward 0 by a quarter plus one each
                        // frame; from -30 y goes -22, -16, -11, -8, -5, -3, -2, -1, 0.
                        if (nowTime - menuStartTime < 5000L) {
                            if (menuX < 0)
                                menuX += (0 - menuX >> 2) + 1;
                            if (menuX > 0)
                                menuX -= (0 - menuX >> 2) + 1;
                            if (menuY < 0)
                                menuY += (0 - menuY >> 2) + 1;
                            if (menuY > 0)
                                menuY -= (0 - menuY >> 2) + 1;
                        } else {
                            // After five seconds it slides back up in thirds of menuOffset: step
                            // 0, 1, 2, 3 give y 0, -10, -20, -30.
                            menuX = 0 - 0 * menuStep / 3;
                            menuY =
                                0 - (0 - menuOffset) * menuStep / 3;
                            GameScreen.finishedFlag = true;
                            // The queue moves on when menuStep was 4, five frames into the
                            // slide-out; the next entry is reset first because slot 1 becomes the
                            // head after the shift.
                            if (menuStep++ > 3) {
                                if (languageSlots[1] != -1) {
                                    menuX = 0;
                                    menuY = menuOffset;
                                    menuStartTime = nowTime;
                                    menuStep = 0;
                                    menuLoaded = false;
                                }
                                for (int j = 0; j < 2; j++)
                                    languageSlots[j] =
                                        languageSlots[j + 1];

                                languageSlots[languageSlots.length - 1] =
                                    -1;
                            }
                        }
                    }
                    SoundPlayer.update();
                } catch (Exception e) {
                }
                frameTicks += frameSteps;
                tickCount++;
                frameCount++;
                // serviceRepaints blocks until paint() has finished, so drawing never overlaps the
                // next update.
                instance.repaint();
                instance.serviceRepaints();
            }
            nowTime = System.currentTimeMillis();
            // Whole frame periods elapsed since the deadline; 140 ms late at 66 ms each gives 2.
            frameSteps = (int) ((nowTime - frameDeadline) / (long) frameDelay);
            // Capped at 5, so after a long stall the deadline moves forward only 330 ms per pass
            // and later passes keep reporting catch-up steps.
            if (frameSteps > 5)
                frameSteps = 5;
            // Ahead of schedule: yield until a full period has passed since the deadline, then
            // count one step.
            if (frameSteps == 0) {
                frameSteps = 1;
                while (System.currentTimeMillis() - frameDeadline < (long) frameDelay)
                    Thread.yield();
            }
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
            }
            frameDeadline += frameSteps * frameDelay;
            fpsCounter++;
            if (System.currentTimeMillis() - lastSecondTime > 1000L) {
                lastSecondTime = System.currentTimeMillis();
                fpsCounter = 0;
            }
        } while (true);
        MGCC.ms_vInstance.quitApp();
    }

    /**
     * Draws one frame into the shared buffer; any exception is swallowed so a bad frame is
     * skipped.
     */
    public final void paint(Graphics graphics) {
        try {
            buffer.begin(graphics);
            Actions actions = buffer;
            if (ImageBank.introActive) {
                ImageBank.introFrame++;
                actions.setAlpha(255);
                actions.setOrigin(256, 256);
                // The border band and frame of the loading bar are drawn only on the first intro
                // frame; later frames redraw just the bar and text.
                if (ImageBank.introFrame == 1) {
                    actions.setColor(-14799045);
                    actions.fillRect(0, 105, 320, 30);
                    actions.setAlpha(255);
                    actions.setColor(0xffffff);
                    actions.fillRect(0, 105, 320, 1);
                    actions.fillRect(0, 134, 320, 1);
                    actions.drawRect(105, barY - 2, 110, fontHeight + 3);
                }
                actions.setColor(-14799045);
                actions.fillRect(107, barY, 107, fontHeight);
                actions.setColor(-13914841);
                // Filled width is 107 * progress / total, e.g. 3 of 8 gives 40 pixels.
                actions.fillRect(107, barY, 107
                                                *ImageBank.introProgress
                                                / ImageBank.introTotal,
                                 fontHeight);
                // Percentage goes through a 360 scale first: 3 of 8 gives 135, then 135 * 100 /
                // 360 = 37, shown as "37%".
                int progressPct = ImageBank.introProgress * 360 / ImageBank.introTotal;
                String progressText = new StringBuffer().append(progressPct * 100 / 360).append("%").toString();
                actions.setFont(font);
                actions.setColor(-13914841);
                actions.drawString(progressText, 213 - font.stringWidth(
                    progressText), 120 - (font.getHeight() >> 1) - 1, 0);
                // The text is drawn again in the background colour but clipped to the filled part,
                // so it changes colour where the bar has passed it.
                actions.setClip(107,
                                barY,
                                107 * ImageBank.introProgress
                                    / ImageBank.introTotal,
                                                 fontHeight);
                actions.setColor(-14799045);
                actions.drawString(progressText, 213 - font.stringWidth(
                        progressText), 120 - (font.getHeight() >> 1) - 1, 0);
                actions.setClip(0, 0, 240, 240);
            } else
            if (state < 51) {
                ScreenController.paintScreen(actions);
            } else
            if (state < 101)
                Settings.paint(actions);
            else
                GameScreen.render(actions);
            actions = buffer;
            // The popup shows for the head of the queue until its slide-out has reached step 3.
            if (languageSlots[0] != -1 && menuStep < 3) {
                int popupY = menuY;
                actions.setColor(-14799045);
                actions.fillRoundRect(menuX, popupY, 320, menuHeight, 15, 15);
                actions.setAlpha(255);
                // Image 48 holds five frames side by side; the clip exposes one frame cell 13
                // pixels from the popup's right edge, and the image is shifted left by frame width
                // times the score value so only that frame shows.
                int imageWidth = ImageBank.imageSizes[48][0] / 5;
                short imageHeight = ImageBank.imageSizes[48][1];
                byte pct = ScreenController.scoreValues[languageSlots[0]];
                actions.setClip(menuX
                                    + 320
                                    - 13
                                    - imageWidth,
                                    popupY + (menuHeight >> 1)
                                    - (imageHeight >> 1),
                                    imageWidth, imageHeight);
                actions.drawImage(ImageBank.images[48], menuX
                                                              +
                                                              320
                                                              -
                                                              13 -
                                                              imageWidth *
                                                              pct, popupY +
                                                                             (menuHeight >>
                                                                             1)
                                                                            -
                                                                            (imageHeight
                                                                                     >>
                                                                                     1),
                                                   0);
                actions.setClip(0, 0, 320, 240);
                String lines[] = {
                    strings[102 + languageSlots[0]],
                    strings[123 + languageSlots[0]]
                };
                Measurer.drawWrapped(actions, 0, lines, menuX + 20,
                                               popupY + (menuHeight >> 1),
                                               240,
                                               Measurer.textColors[0], 4, 2,
                                               -1, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets key bits on press, then lets updateState run a GameScreen update if this frame has not
     * had one yet.
     */
    public final void keyPressed(int i) {
        int j = 0;
        try {
            // getGameAction can throw for codes with no mapping; j then stays 0 and no game action
            // matches.
            j = getGameAction(i);
        } catch (Exception e) {
        }
        // Soft keys and clear are checked before anything else, so they never also set a game
        // action or digit bit.
        if (i == -6) { // left
            keyBits |= 0x20;
        } else if (i == -7) { // right
            keyBits |= 0x40;
        } else if (i == -8 || i == 8) { // clear
            keyBits |= 0x200;
        } else if (useTextKeys) {
            String s = new StringBuffer().append("").append((char) i).toString().toLowerCase();
            char c = s.charAt(0);
            // In text mode game actions are tested before characters; FIRE is skipped for code 53
            // so key 5 sets its digit bit instead.
            if (j == 1) {
                keyBits |= 1;
            } else if (j == 6) {
                keyBits |= 2;
            } else if (j == 2) {
                keyBits |= 4;
            } else if (j == 5) {
                keyBits |= 8;
            } else if (j == 8 && i != 53) {
                keyBits |= 0x10;
            } else if (i > 0) {
                lastChar = c;
                if (c == '0' || c == 'm')
                    keyBits |= 0x400;
                else if (c == '1' || c == 'r')
                    keyBits |= 0x800;
                else if (c == '2' || c == 't')
                    keyBits |= 0x1000;
                else if (c == '3' || c == 'y')
                    keyBits |= 0x2000;
                else if (c == '4' || c == 'f')
                    keyBits |= 0x4000;
                else if (c == '5' || c == 'g')
                    keyBits |= 0x8000;
                else if (c == '6' || c == 'h')
                    keyBits |= 0x10000;
                else if (c == '7' || c == 'v')
                    keyBits |= 0x20000;
                else if (c == '8' || c == 'b')
                    keyBits |= 0x40000;
                else if (c == '9' || c == 'n')
                    keyBits |= 0x80000;
                else if (c == '#' || c == 'u')
                    keyBits |= 0x80;
                else if (c == '*' || c == 'j')
                    keyBits |= 0x100;
            }
        } else if (i == 48) { // 0
            keyBits |= 0x400;
        } else if (i == 49) { // 1
            keyBits |= 0x800;
        } else if (i == 50) { // 2
            keyBits |= 0x1000;
        } else if (i == 51) { // 3
            keyBits |= 0x2000;
        } else if (i == 52) { // 4
            keyBits |= 0x4000;
        } else if (i == 53) { // 5
            keyBits |= 0x8000;
        } else if (i == 54) { // 6
            keyBits |= 0x10000;
        } else if (i == 55) { // 7
            keyBits |= 0x20000;
        } else if (i == 56) { // 8
            keyBits |= 0x40000;
        } else if (i == 57) { // 9
            keyBits |= 0x80000;
        } else if (j == 1) {
            keyBits |= 1;
        } else if (j == 6) {
            keyBits |= 2;
        } else if (j == 2) {
            keyBits |= 4;
        } else if (j == 5) {
            keyBits |= 8;
        } else if (j == 8 && i != 53) {
            keyBits |= 0x10;
        }
        updateState();
    }

    /**
     * Clears the bits that keyPressed set for the same code, using the same order of checks; -2,
     * -3, -5, -9 and -17 mask out bits 0 to 4.
     */
    public final void keyReleased(int i) {
        int j = 0;
        try {
            j = getGameAction(i);
        } catch (Exception e) {
        }
        if (i == -6) { // left
            keyBits &= ~0x20;
        } else if (i == -7) { // right
            keyBits &= ~0x40;
        } else if (i == -8 || i == 8) { // clear
            keyBits &= ~0x200;
        } else if (useTextKeys) {
            // The character is worked out again but lastChar is left as the press set it.
            String s = new StringBuffer().append("").append((char) i).toString().toLowerCase();
            char c = s.charAt(0);
            if (j == 1) {
                keyBits &= -2;
            } else if (j == 6) {
                keyBits &= -3;
            } else if (j == 2) {
                keyBits &= -5;
            } else if (j == 5) {
                keyBits &= -9;
            } else if (j == 8 && i != 53) {
                keyBits &= -17;
            } else if (i > 0)
                if (c == '0' || c == 'm')
                    keyBits &= ~0x400;
                else if (c == '1' || c == 'r')
                    keyBits &= ~0x800;
                else if (c == '2' || c == 't')
                    keyBits &= ~0x1000;
                else if (c == '3' || c == 'y')
                    keyBits &= ~0x2000;
                else if (c == '4' || c == 'f')
                    keyBits &= ~0x4000;
                else if (c == '5' || c == 'g')
                    keyBits &= ~0x8000;
                else if (c == '6' || c == 'h')
                    keyBits &= ~0x10000;
                else if (c == '7' || c == 'v')
                    keyBits &= ~0x20000;
                else if (c == '8' || c == 'b')
                    keyBits &= ~0x40000;
                else if (c == '9' || c == 'n')
                    keyBits &= ~0x80000;
                else if (c == '#' || c == 'u')
                    keyBits &= ~0x80;
                else if (c == '*' || c == 'j')
                    keyBits &= ~0x100;
        } else if (i == 48) { // 0
            keyBits &= ~0x400;
        } else if (i == 49) { // 1
            keyBits &= ~0x800;
        } else if (i == 50) { // 2
            keyBits &= ~0x1000;
        } else if (i == 51) { // 3
            keyBits &= ~0x2000;
        } else if (i == 52) { // 4
            keyBits &= ~0x4000;
        } else if (i == 53) { // 5
            keyBits &= ~0x8000;
        } else if (i == 54) { // 6
            keyBits &= ~0x10000;
        } else if (i == 55) { // 7
            keyBits &= ~0x20000;
        } else if (i == 56) { // 8
            keyBits &= ~0x40000;
        } else if (i == 57) { // 9
            keyBits &= ~0x80000;
        } else if (j == 1) {
            keyBits &= -2;
        } else if (j == 6) {
            keyBits &= -3;
        } else if (j == 2) {
            keyBits &= -5;
        } else if (j == 5) {
            keyBits &= -9;
        } else if (j == 8 && i != 53) {
            keyBits &= -17;
        }
        updateState();
    }

    /**
     * Clears held keys, the last character and the pointer state; the soft key tap latches are
     * left as they are.
     */
    static void resetInput() {
        keyBits = 0;
        lastChar = '\0';
        for (int i = 0; i <= 0; i++)
            pointerState[i] = 0;
    }

    /**
     * Tests bit keyIndex of keyBits, e.g. index 4 for FIRE is mask 0x10; with consume set, XOR
     * clears the bit, which is known to be set, so the next call reports false until another
     * press.
     */
    static boolean takeKeyBit(byte keyIndex, boolean consume) {
        boolean keyPressed;
        if ((keyPressed = (keyBits & 1 << keyIndex) != 0) && consume)
            keyBits ^= 1 << keyIndex;
        return keyPressed;
    }

    /**
     * Records the press point as the start point used by isSoftKeyTapped and counts the event
     * toward pointerDragFrames.
     */
    protected final void pointerPressed(int pointerX,
                                                      int pointerY) {
        pointerState[0] = 1;
        MainCanvas.pointerX[0] = pointerX;
        MainCanvas.pointerY[0] = pointerY;
        pointerDragFrames[0]++;
        pointerStartX[0] = MainCanvas.pointerX[0];
        pointerStartY[0] = MainCanvas.pointerY[0];
        updateState();
    }

    protected final void pointerDragged(int pointerX,
                                                      int pointerY) {
        pointerState[0] = 2;
        MainCanvas.pointerX[0] = pointerX;
        MainCanvas.pointerY[0] = pointerY;
        pointerDragFrames[0]++;
        updateState();
    }

    /**
     * Release zeroes the drag count, so the next press starts counting again from 1.
     */
    protected final void pointerReleased(int pointerX,
                                                      int pointerY) {
        pointerState[0] = 0;
        MainCanvas.pointerX[0] = pointerX;
        MainCanvas.pointerY[0] = pointerY;
        pointerDragFrames[0] = 0;
        updateState();
    }

    /**
     * Works out to true only when touch is present and the pointer is pressed or dragged.
     */
    static boolean isPointerDown(boolean onlyDrag, boolean resetState) {
        for (int pointerIndex = 0; pointerIndex <= 0; pointerIndex++) {
            boolean pointerActive;
            if (pointerActive =
                    !(pointerState[0] != 1
                         && (pointerState[0] != 2
                                 || pointerDragFrames[0] >= 5)
                         && pointerState[0] != 2)
                        && hasPointer)
                return true;
        }
        return false;
    }

    /**
     * Accepts a press, a drag during the first four counted events, or any drag when allowDrag is
     * set. The third and fourth arguments are compared directly as exclusive right and bottom
     * coordinates, and all bounds are exclusive.
     */
    static boolean isPointerInRect(int x, int y,
                                                     int width, int height,
                                                     boolean resetState,
                                                     boolean allowDrag) {
        for (int pointerIndex = 0; pointerIndex <= 0; pointerIndex++) {
            boolean pointerQualifies;
            if ((pointerQualifies =
                    !(pointerState[0] != 1
                         && (pointerState[0] != 2
                                 || pointerDragFrames[0] >= 5)
                         && (pointerState[0] != 2 || !allowDrag))
                        && hasPointer
                        && pointerX[0] > x
                        && pointerX[0] < width
                        && pointerY[0] > y
                        && pointerY[0] < height) && resetState
                        && !allowDrag) {
                pointerState[0] = 0;
                pointerDragFrames[0] = 5;
            }
            if (pointerQualifies)
                return true;
        }
        return false;
    }

    /**
     * Latches a soft key tap while the pointer is down and reports it once after release, so the
     * caller has to query the same key during the touch and again after it. Left and right need
     * both the start and the current point inside their corner; center checks only the current
     * point in the bottom strip between the corners.
     */
    static boolean isSoftKeyTapped(int keyIndex) {
        boolean keyTapped;
        if (pointerState[0] == 1 || pointerState[0] == 2) {
            if(keyIndex == 2) {
                centerTapped = pointerX[0] > buttonWidth
                                   && pointerX[0] < 320 - buttonWidth
                                   && pointerY[0] > 240 - buttonHeight;
            } else if (keyIndex == 0) {
                leftTapped = pointerX[0] < buttonWidth
                                 && pointerY[0] > 240 - buttonHeight
                                 && pointerStartX[0] < buttonWidth
                                 && pointerStartY[0] > 240 - buttonHeight;
            } else if (keyIndex == 1) {
                rightTapped = pointerX[0] > 320 - buttonWidth
                                  && pointerY[0] > 240 - buttonHeight
                                  && pointerStartX[0] > 320 - buttonWidth
                                  && pointerStartY[0] > 240 - buttonHeight;
            }
            // While the pointer is down a tap is never reported, only latched.
            keyTapped = false;
        } else if (pointerState[0] == 0) {
            if (keyIndex == 2 && centerTapped) {
                centerTapped = false;
                keyTapped = true;
            } else if (keyIndex == 0 && leftTapped) {
                leftTapped = false;
                keyTapped = true;
            } else if (keyIndex == 1 && rightTapped) {
                rightTapped = false;
                keyTapped = true;
            } else {
                keyTapped = false;
            }
        } else {
            keyTapped = false;
        }
        return keyTapped;
    }

    /**
     * Runs GameScreen.update from input events only in states 101 and up, and at most once per
     * frame.
     */
    private static void updateState() {
        if (lastFrameCount != frameCount) {
            if (state >= 51 && state >= 101)
                GameScreen.update();
            lastFrameCount = frameCount;
        }
    }

    /**
     * Vibrates at level 50 for i milliseconds when enabled and supported; device errors are
     * ignored.
     */
    static void vibrate2(int i) {
        try {
            if (vibrateSupported && vibrateEnabled)
                DeviceControl.startVibra(50, i);
        } catch (Exception e) {
        }
    }

    /**
     * On hide, pauses the loop, waits up to about 1.5 s in 150 ms steps for sound to finish, then
     * pauses sound. State 4 is re-entered and state 103 moves to 114 on the next loop pass after
     * resuming.
     */
    protected final void hideNotify() {
        if (!paused) {
            paused = true;
            pauseStart = System.currentTimeMillis();
            // wait for the sound to stop, at most about 1.5 seconds
            do {
                if (!SoundPlayer.busy
                    || System.currentTimeMillis() - pauseStart >= 1500L)
                    break;
                try {
                    Thread.sleep(150L);
                } catch (Exception e) {
                }
            } while (true);
            SoundPlayer.pause();
            if (state == 4)
                requestState(4);
            if (state == 103)
                requestState(114);
        }
    }

    /**
     * Resumes sound and the loop and adds the hidden time to pausedTotal.
     */
    protected final void showNotify() {
        if (paused) {
            buffer.dirty = false;
            SoundPlayer.resume();
            paused = false;
            pausedTotal += System.currentTimeMillis() - pauseStart;
        }
    }

    /**
     * Returns a value from i to j inclusive: (10, 13) takes nextInt() % 4, which is -3 to 3, and
     * its absolute value gives 10 to 13.
     */
    static int randomRange(int i, int j) {
        return i + Math.abs(random.nextInt() % ((j + 1) - i));
    }

    /**
     * A negative bound gives a signed result, e.g. -10 gives -9 to 9; a positive bound gives 0 to
     * i - 1, and a bound of 0 returns 0 through the caught exception.
     */
    static int randomInt(int i) {
        if (i < 0)
            return random.nextInt() % -i;
        try {
            return Math.abs(random.nextInt()) % i;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only records the request; the loop applies it before the next update, so changing state
     * during an update never re-enters a handler mid-frame.
     */
    static void requestState(int i) {
        pendingState = i;
        stateChanged = true;
    }

    /**
     * Makes state1 current and resets the per-state counters before calling the handler's enter
     * method. The state is already switched and stateChanged cleared before that call, so if
     * entering throws, the new state stays active and is not retried.
     */
    private static void initState(int state1) {
        try {
            new StringBuffer().append("** Initializing State ").append(state1).toString();
            buildBanners();
            previousState = state;
            pendingState = state1;
            state = state1;
            tickCount = 0;
            frameTicks = 0;
            stateChanged = false;
            if (state < 51)
                ScreenController.enterScreen(state1);
            else
            if (state < 101)
                Settings.enter(state1);
            else
                GameScreen.handleEvent(state1);
            new StringBuffer().append("** State ").append(state1).append(" initialized").toString();
        } catch (Exception ex) {
            new StringBuffer().append("ERR InitState: St.").append(state).append(" - Exception:").append(ex.getMessage()).
                                   append("(").append(ex.toString()).
                                   append(")").toString();
        }
    }

    static {
        for (int i = 0; i <= 0; i++) {
            pointerState[i] = 0;
        }
        // charTable holds the codes 0 to 63 in order, each at its own index.
        charTable = new char[64];
        for (int i = 0; i < charTable.length; i++)
            charTable[i] = (char) i;
        random = new Random(0L);
    }
}
