package com.renrolia.MGCC;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.GraphicsCanvas;

 final public class GameCanvas
     extends Canvas
     implements Runnable {

    // game loop parameters
    static int currentState = 0;
    /**
     * The state applied at the start of the next loop frame. requestState only records it.
     */
    private static int pendingState;
    static int previousState = 0;
    private static int tickCount = 0;
    static int frameCount = 0;
    /**
     * Lets requestState with the current state re-run initState.
     */
    private static boolean stateChangePending = false;
    static int targetFps = 30;
    /**
     * 1000 / 30 truncates to 33 ms, so the loop runs slightly above 30 fps.
     */
    private static int frameDelayMs = 33;
    private static long fpsWindowStart;
    private static int framesThisSecond;
    public static boolean paused;
    static boolean exitRequested = false;
    
    //===============================================================================

    public static GameCanvas instance;          // singleton instance for static access
    private static MGCC midlet;
    
    //===============================================================================
    
    // size of the string table
    private static int[] stringCountArray = {185};
    
    static int selectedLanguage = -1;
    
    //===============================================================================
    
    static String[] languageFiles =              // language resource files
    {
        "/en" + ".lng",
        "/es" + ".lng",
        "/br" + ".lng"
    };
    
    /**
     * Holds stringCountArray[0] (185) entries. The alert text reads strings[102 + n] and
     * strings[123 + n], so a queued index n must stay below 62.
     */
    static String[] strings = new String[stringCountArray[0]];
    
    static String[] languageNames =              // names shown in the language select screen
    {
        "English",
        "Espa\u00f1ol",
        "Brasileiro"
    };
    
    //===============================================================================
    
    private static int[][] layout;          // side icon animation (2 icons x 5 params: state, base y, target y, current y, remaining offset)
    public static boolean layoutInitialized = false; // set to request a layout reset
    
    private static int slideHeight = 26;                        // height of the sliding in-game alert (text lines, minimum 26px)
    private static int hiddenSlideY = -26;                      // y offset of the sliding alert when hidden (slides in from above)
    /**
     * The value -1 means empty. The queue stays packed because claimSlot fills the first free slot
     * and run() shifts the queue down when it pops. Entries are stage indices.
     */
    public static int[] notificationQueue = {-1, -1, -1};       // queue of notification indices (up to 3)
    private static int slideX;                                  // current x offset of first queued alert
    private static int slideY;                                  // current y offset of first queued alert
    private static long slideTimer;                             // timestamp when current slide animation started
    private static int slideStep;                               // current step count of the slide-out animation
    private static boolean slideExtent = false;                 // true once slideHeight measured
    
    public static int frameTick;                                // frame counter, incremented once per loop frame
    /**
     * Capped at 5, so at 30 fps a stall counts at most 165 ms per frame.
     */
    private static int timeDelta;                               // number of frame steps elapsed since last frame (1..5)
    public static long currentTimeMs;                                  // current system time in ms, captured each loop iteration
    /**
     * This advances by whole frame delays rather than to "now", so the leftover milliseconds carry
     * into the next frame. After a long stall, each frame steps at most 5 delays until it catches
     * up.
     */
    public static long lastFrameTime;                                  // scheduled start time of the current frame
    
    //===============================================================================
    
    static long pausedDurationMs;                               // cumulative time (ms) spent paused
    private static long pauseStartTime;                         // timestamp when game was paused
    
    //===============================================================================
    
    static GraphicsCanvas screenBuffer = new GraphicsCanvas(176, 208);// drawing surface
    
    //===============================================================================

    private static BitmapFont font = BitmapFont.create(0, 1, 8);
    /**
     * For example, a line height of 10 gives a bar height of 8 and barTop 100.
     */
    private static int barHeight = font.lineHeight() - 2;           // progress bar height (line height - 2, for top+bottom border)
    private static int barTop = 104 - (barHeight >> 1);             // progress bar top y (vertically centered on y=104)

    //===============================================================================
    // key input as bit flags
    
    private static int inputFlags = 0;                              // bit flags for held keys (UP, DOWN, LEFT, RIGHT, FIRE, etc.)
    static char lastKey = 0;
    
    // touch/pointer input
    static boolean pointerEnabled = false;                          // true if device supports touch events
    static int[] pointerX = new int[1];                             // per-touch x coordinate (current position)
    static int[] pointerY = new int[1];                             // per-touch y coordinate (current position)
    static int[] pressX = new int[1];                               // x coordinate where touch started (used for soft-key zone validation)
    static int[] pressY = new int[1];                               // y coordinate where touch started
    static int[] dragCount = new int[1];                            // counts pointer events since press; 5 or more cancels a drag tap
    private static byte[] pointerState = new byte[1];               // touch state: 0=none, 1=pressed, 2=dragged
    static
    {
        for(int i = 0; i <= 0; i++) pointerState[0] = 0;
    }
    
    //===============================================================================
    // soft-key touch zones at the bottom of the screen:
    // - LEFT soft-key zone: x < softKeyWidth
    // - RIGHT soft-key zone: x > SCREEN_W - softKeyWidth
    // - CENTER soft-key zone: between the two
    
    static final int softKeyWidth = Assets.sizes[0][3];                       // width of one soft-key (sprite 0 width)
    static final int softKeyHeight = Assets.sizes[0][4];                      // height of soft-key (sprite 0 height)
    private static boolean leftSoftHeld;                            // true while the pointer is held inside the left soft-key zone
    private static boolean rightSoftHeld;                           // true while the pointer is held inside the right soft-key zone
    private static boolean centerSoftHeld;                          // true while the pointer is held inside the center soft-key zone
    
    private static int lastRenderTick;                     // frameTick at which we last ran the game tick (used to skip duplicate ticks)
    
    //===============================================================================
    // vibration

    static boolean vibrateEnabled = true;                           // vibration on/off
    static boolean vibrateSupported = false;                        // detected at startup
    
    //===============================================================================
    
    private static char[] indexTable = new char[64];                         // array 0..63
    /**
     * A fixed seed gives the same random sequence on every run.
     */
    private static Random random = new Random(0);
    
    static
    {
        for(int i=0;i<64;i++) indexTable[i] = (char) i;
    }

    //===============================================================================
    
    private static void ensureMenuLayout()                        // initialize/reset the side icon animation
    {
        // Rebuilt when the layout does not exist yet or a reset was requested.
        if(layout == null || layoutInitialized)
        {
            layout = new int[2][5];   
            layout[1][0] = layout[0][0] = 0;            // state 0 - settle from offset
            // Base y is 208 minus half of sprite 0's height. The icon starts one full height
            // lower. For example, a height of 20 gives base 198, start 218 and offset 20.
            layout[0][1] = 208 - (Assets.sizes[0][4] >> 1);   // base y
            layout[1][1] = layout[0][1]; 
            layout[0][2] = -1;                          // target y
            layout[1][2] = layout[0][2]; 
            layout[0][3] = 208 + (Assets.sizes[0][4] >> 1);   // current y starts below the base
            layout[1][3] = layout[0][3];  
            layout[0][4] = layout[0][3] - layout[0][1];       // remaining offset to the base
            layout[1][4] = layout[0][4];
        }
    }
    
    static void drawMenuSlots(int leftIcon, int rightIcon)            // animate and draw the left/right icons
    {
        // reset if layout reset requested
        if(GameCanvas.layoutInitialized)
        {
              ensureMenuLayout();
              GameCanvas.layoutInitialized = false;
        }
        
        for(int iterator = 0; iterator < layout.length; iterator++)
        {
            switch(layout[iterator][0])                         // switch on per-icon state
            {
                case 0:                                        // 0 - settle towards base y, then start moving
                    if(layout[iterator][4] > 0)
                    {
                        // The offset shrinks by a quarter plus one, so it always reaches 0 in a
                        // few steps. For example 20 -> 14 -> 10 -> 7 -> 5 -> 3 -> 2 -> 1 -> 0.
                        layout[iterator][4] -= (layout[iterator][4] >> 2) + 1;
                        layout[iterator][3] = layout[iterator][1] + layout[iterator][4];
                    }
                    else
                    {	
                        layout[iterator][2] = GameCanvas.randomBelow(2) < 0 ? 1 : 2;
                        
                        if(GameCanvas.randomBelow(2) == 0)
                        {
                            layout[iterator][0] = 2;                                    // flag state 2 = moving down
                            // randomRange(5, 7) returns 5..7, and each of those shifted right by 2
                            // is 1. So every target is exactly one pixel above or below the base
                            // y.
                            layout[iterator][2] = layout[iterator][1] + (randomRange(5, 7) >> 2);
                        }
                        else
                        {
                            layout[iterator][0] = 1;                                    // flag state 1 = moving up
                            layout[iterator][2] = layout[iterator][1] - (randomRange(5, 7) >> 2);
                        }
                    }
                    break;
                    
                case 1:                    
                    // state 1 - moving up: step y towards target every 4 frames
                    if(frameTick % 4 == 0)
                    {
                        if(layout[iterator][3] > layout[iterator][2])
                            layout[iterator][3]--;
                        else 
                        {
                            layout[iterator][0] = 2;                                  // switch to move-down state
                            layout[iterator][2] = layout[iterator][1] + (randomRange(5, 7) >> 2); // new down target
                        }
                    }
                    break;
                    
                case 2:
                    // state 2 - moving down: step y towards target every 4 frames
                    if(frameTick % 4 == 0)
                    {
                        if(layout[iterator][3] < layout[iterator][2])
                            layout[iterator][3]++;
                        else 
                        {
                            layout[iterator][0] = 1;                                  // switch back to move-up
                            layout[iterator][2] = layout[iterator][1] - (randomRange(5, 7) >> 2); // new up target
                        }
                    }
                    break;
                    
            }
        }
        
        // LEFT item: shaken during the first 1500ms when icon == 5
        if (leftIcon != -1)
        {
            int leftXOffset = 0;
            int leftYOffset = 0;

            // The shake lasts for the first 1500 ms after Clock.startMs. Both offsets are 0..4, so
            // the icon only shakes right and down.
            if (leftIcon == 5 && (currentTimeMs - Clock.startMs) < 1500)
            {
                leftXOffset += randomBelow(5);
                leftYOffset += randomBelow(5);
            }
            
            // x is half the width plus a sixteenth of it. For example, width 32 gives x 18.
            Assets.drawSprite(leftIcon+0, (Assets.sizes[leftIcon+0][3] >> 1) + (Assets.sizes[leftIcon+0][3] >> 4) + leftXOffset, layout[0][3] + leftYOffset, 0);
        }

        // RIGHT item: icons 4 and 3 are placed without margin and raised by a quarter of their height
        if (rightIcon != -1)
        {
            // Icons 3 and 4 sit without the width/16 margin and are raised by a quarter of their
            // height.
            if(rightIcon == 4 || rightIcon == 3)
                Assets.drawSprite(rightIcon+0, 176 - (Assets.sizes[rightIcon+0][3] >> 1), layout[1][3] - (Assets.sizes[rightIcon+0][4] >> 2), 0);
            else
                Assets.drawSprite(rightIcon+0, 176 - (Assets.sizes[rightIcon+0][3] >> 1) - (Assets.sizes[rightIcon+0][3] >> 4), layout[1][3], 0);
        }
        
    }

    /**
     * Each stage is queued and saved at most once, because the unlocked check returns early. If
     * all 3 slots are taken, the stage is still marked and saved, but no alert is shown.
     */
    public static void claimSlot(int stageIndex)                 // queue a notification (only if not already unlocked)
    {
        if(ScreenController.stageUnlocked[stageIndex])
            return;

        for(int slot = 0; slot < 3; slot++)                    // find first free queue slot (up to 3 entries)
        {
            if(notificationQueue[slot] == -1)
            {
                notificationQueue[slot] = stageIndex;
                // Later entries start animating only when the front entry is popped in run().
                if(slot == 0)                          // if this is the first alert, start slide animation
                {
                    slideX = 0;
                    slideY = hiddenSlideY;                     // start hidden above screen
                    slideTimer = currentTimeMs;
                    slideStep = 0;
                    slideExtent = false;                       // measure the new alert's height
                }
                break;
            }
        }
        
        ScreenController.stageUnlocked[stageIndex] = true;                     // mark as unlocked and persist
        SaveStore.save("MGCCACH", 0);
    }

    public GameCanvas(MGCC midlet)
    {
        GameCanvas.midlet = midlet;

        GameCanvas.pointerEnabled = false;
        // Touch is enabled only if the device reports both press and motion events.
        GameCanvas.pointerEnabled = hasPointerEvents() && hasPointerMotionEvents();

        Assets.load();

        TextRenderer.init(0);                         // load text styles
        TextRenderer.init(1);
        TextRenderer.init(2);

        SaveStore.save("MGCCSYS", 1);

        System.gc();

        setFullScreenMode(true);
        
        setTitle(null);
    }

    /**
     * Game loop thread:
     * - fixed-step timing at targetFps, at most 5 steps per frame
     * - per-state dispatch to ScreenController, Clock or GameScreen depending on state ranges
     * - notification slide animation, audio update and repaint
     */
    final public void run()
    {
        instance = this;
        screenBuffer.initialized = false;
        
        timeDelta = 1;
        
        fpsWindowStart = lastFrameTime = System.currentTimeMillis();
        
        Display display = Display.getDisplay(midlet);
        
        // Vibrating for 0 ms returns whether vibration can be controlled at all.
        vibrateSupported = display.vibrate(0);
        
        targetFps = 30;
        frameDelayMs = 1000 / targetFps;
        
        // The first loop frame runs initState(1).
        requestState(1);

        while(!exitRequested)
        {
            if(!paused)
            {
                try {
                    // The initial pendingState 0 equals currentState 0, so nothing runs until
                    // requestState. The pending flag also allows re-entering the current state.
                    if(stateChangePending || currentState != pendingState)
                    {
                        initState(pendingState);               // consume pending state transition - initializes new screen
                        // Resets the frame timer so the time spent in initState does not turn into
                        // catch-up steps.
                        lastFrameTime = System.currentTimeMillis();            // reset frame timer
                    }
                    
                    // dispatch game update by state range
                    if(currentState < 51)
                        ScreenController.handleInput();
                    else if(currentState < 101)
                        Clock.tick();
                    else
                        GameScreen.updateState();
                    
                    // sliding alert animation: slides in, stays 5s, then slides out and pops the queue
                    if(notificationQueue[0] != -1)
                    {
                        // measure panel height first time
                        if(!slideExtent)
                        {
                            // Measured once per alert. The flag is cleared when the next queued
                            // entry starts.
                            byte rowCount = TextRenderer.measureLines(new String[]
                            {
                                strings[102 + notificationQueue[0]],
                                strings[123 + notificationQueue[0]],
                            }, 0x84, 0);
                            
                            // The height is at least 26 px. For example, a line metric of 12 with
                            // 2 rows gives 27.
                            slideHeight = Math.max(0x1A, TextRenderer.metric(0) * rowCount + 3);
                            slideExtent = true;
                        }
                        
                        // The 5 s count starts at slideTimer and includes the slide-in.
                        if((currentTimeMs - slideTimer) < 5000L)          // slide in and hold while timer active
                        {
                            // Eases toward 0 by a quarter of the remaining distance plus one. The
                            // step never exceeds the distance, so there is no overshoot. For
                            // example -26 -> -19 -> -14 -> -10 -> -7 -> -5 -> -3 -> -2 -> -1 -> 0.
                            if(slideX < 0)
                                slideX += (0 - slideX >> 2) + 1;
                            
                            if(slideX > 0)
                                slideX -= (0 - slideX >> 2) + 1;

                            if(slideY < 0)
                                slideY += (0 - slideY >> 2) + 1;
                            
                            if(slideY > 0)
                                slideY -= (0 - slideY >> 2) + 1;
                        }
                        else                              // slide out after 5s
                        {
                            slideX = 0 - (0 * slideStep / 6);
                            // Moves linearly toward hiddenSlideY as slideStep grows. With
                            // hiddenSlideY -26, step 3 gives -13 and step 6 gives -26.
                            slideY = 0 - (0 - hiddenSlideY) * slideStep / 6;  // slide toward hiddenSlideY over 6 steps
                            
                            GameScreen.dirty = true;
                            
                            // The post-increment means the pop happens on the frame where
                            // slideStep is already 7. paint() stops drawing the alert once
                            // slideStep reaches 6.
                            if((slideStep++) > 6)                // exit complete - pop front of queue & reset animation
                            {
                                if(notificationQueue[1] != -1)               // if next in queue, start its animation
                                {
                                    slideX = 0;
                                    slideY = hiddenSlideY;
                                    slideTimer = currentTimeMs;
                                    slideStep = 0;
                                    slideExtent = false;                             // remeasure for new entry
                                }

                                // Shifting down keeps the next alert at slot 0.
                                for(int iterator = 0; iterator < 2; iterator++)       // shift queue down
                                    notificationQueue[iterator] = notificationQueue[iterator + 1];

                                notificationQueue[notificationQueue.length - 1] = -1;              // clear last queue slot
                            }
                        }
                    }

                    Settings.update();

                } catch(Exception ex) { }

                // advance tick/frame counters
                tickCount += timeDelta;
                // frameCount is reset by initState; frameTick never is.
                frameCount++;
                frameTick++;


                // clear soft key flags (edge-triggered)
                if((inputFlags & 32) != 0)
                    inputFlags ^= 32;

                // The soft-key bits 32 and 64 are set on press and cleared here after one update.
                // Each press is therefore seen in one frame only, and keyReleased leaves them
                // alone.
                if((inputFlags & 64) != 0)
                    inputFlags ^= 64;

                instance.repaint();
                // serviceRepaints blocks until paint() has finished. This keeps the next update
                // from changing state while the frame is still being drawn.
                instance.serviceRepaints();       // force paint() to run synchronously
            }

            // recompute elapsed frame steps with cap
            if((timeDelta = (int) (((currentTimeMs = System.currentTimeMillis()) - lastFrameTime) / frameDelayMs)) > 5)
                timeDelta = 5;
            
            // if no full frame elapsed, wait for it
            if(timeDelta == 0)
            {
                // When less than one frame delay has passed, it yields until a full delay has
                // elapsed and then counts one step.
                timeDelta = 1;
                
                while(System.currentTimeMillis() - lastFrameTime < frameDelayMs)
                    Thread.yield();
            }
            
            // The 5 ms sleep runs on every iteration, including while paused, so the loop never
            // spins at full speed.
            try{ Thread.sleep(5);}catch(InterruptedException ex3){}
            // advance lastTime by elapsed # of frame delays, not a real "now" 
            lastFrameTime += timeDelta * frameDelayMs;
            
            // update fps counter over the window
            framesThisSecond++;
            if((System.currentTimeMillis() - fpsWindowStart) > 1000L)
            {
                fpsWindowStart = System.currentTimeMillis();
                framesThisSecond = 0;
            }
        }
        
        MGCC.ms_vInstance.quitApp();
    }
    
    //=================================================================================
    // paint pipeline
    public final void paint(Graphics g)
    {

        try{  
            screenBuffer.attach(g);    // attach g to canvas
    
            GraphicsCanvas graph = screenBuffer;

            if(Assets.splashActive)
            {
                // loading screen: progress bar with centered percent text
                Assets.splashTicks++;
                graph.setAlpha(0xFF);
                graph.setScale(256, 256);
                // The frame and outline are painted only on the first splash tick. Later ticks
                // redraw just the bar and the percentage text.
                if(Assets.splashTicks == 1)
                {
                    graph.setArgbColor(0xFF1E2F3B);         // dark navy
                    graph.fillRect(0, 0x5B, 176, 0x1A);
                    graph.setAlpha(0xFF);
                    graph.setArgbColor(0xFFFFFF);
                    graph.fillRect(0, 0x5B, 176, 1);
                    graph.fillRect(0, 0x74, 176, 1);
                    graph.graphics.drawRect(0x39, barTop - 2, 0x3E, barHeight + 3);
                }
                
                graph.setArgbColor(0xFF1E2F3B);            // bar background
                graph.fillRect(0x3B, barTop, 0x3B, barHeight);

                graph.setArgbColor(0xFF2BAD27);            // filled part of the bar
                // The fill width is 59 * progressValue / progressMax. For example, 3 of 10 gives
                // 17 px.
                graph.fillRect(0x3B, barTop, 0x3B * Assets.progressValue / Assets.progressMax, barHeight);
                
                // Scaling to 360 and back gives the same value as progressValue * 100 /
                // progressMax, up to truncation. For example, 1 of 3 gives 120 and then 33%.
                // progressMax must be non-zero; otherwise the division throws and the outer catch
                // drops the frame.
                int pct60 = Assets.progressValue * 360 / Assets.progressMax;   // progress scaled to 360

                String pctText = ((pct60 * 100) / 360) + "%";
                graph.setFont(font);

                // text drawn twice: bar color outside the filled part, navy inside it
                graph.setArgbColor(0xFF2BAD27);
                // The text is right-aligned at x 117, just inside the bar, which spans 0x3B to
                // 0x3B + 0x3B.
                graph.drawString(pctText, 117 - font.stringWidth(pctText), 0x68 - (font.height() >> 1) - 1, 0);

                // The text is drawn twice. First it is drawn in bar green at full width, then in
                // navy clipped to the filled width, so it stays readable over both parts of the
                // bar.
                graph.setClip(0x3B, barTop, 0x3B * Assets.progressValue / Assets.progressMax, barHeight);
                graph.setArgbColor(0xFF1E2F3B);         // dark navy
                graph.drawString(pctText, 117 - font.stringWidth(pctText), 0x68 - (font.height() >> 1) - 1, 0);
                graph.setClip(0, 0, 208, 208);
            }
            else if(currentState < 51)
            {
                ScreenController.paintScreen(graph);
            }
            else if(currentState < 101)
            {
                Clock.paint(graph);
            }
            else
            {
                GameScreen.paint(graph);
            }
            graph = screenBuffer;
    
            // draw slide alert on top of the screen
            if(notificationQueue[0] != -1 && slideStep < 6)
            {
                int alertY = slideY;
    
                graph.setArgbColor(0xFF1E2F3B);         // dark navy
                graph.fillRoundRect(slideX, alertY, 0xB0, slideHeight, 13, 13);
    
                // draw one frame of sprite 48
                graph.setAlpha(0xFF);
                int starWidth = Assets.spriteSizes[48][0] / 5;         // 5 frames horizontal
                short starHeight = Assets.spriteSizes[48][1];
                byte starCount = ScreenController.stageStars[notificationQueue[0]];
    
                // clip to one frame and shift the strip to the selected frame
                graph.setClip(slideX + 0xB0 - 7 - starWidth, alertY + (slideHeight >> 1) - (starHeight >> 1), starWidth, starHeight);
                // The strip is shifted left by starWidth * starCount so that frame starCount - 1
                // falls inside the clip. For example, with starWidth 20 and starCount 2, the image
                // starts 40 px left of the right inset and the clip shows frame 1. A starCount of
                // 0 places the whole strip right of the clip, so nothing is drawn. Values 1..5
                // show frames 0..4.
                graph.drawImage(Assets.spriteImages[48], slideX + 0xB0 - 7 - starWidth * starCount, alertY + (slideHeight >> 1) - (starHeight >> 1), 0);
                graph.setClip(0, 0, 176, 208);
                 
                // draw text (style 0) - 2 lines from string table
                TextRenderer.drawText(graph, 0, new String[]
                {
                    strings[102 + notificationQueue[0]],
                    strings[123 + notificationQueue[0]],
                }, slideX + 11,  alertY + (slideHeight >> 1), 0x84,
                TextRenderer.styles[0], 
                    4,
                2, -1, true);
            }
    
        }catch(Exception exCanvas){}
    }
    
    // input handling (raw key codes)
    //   - D-PAD UP/DOWN/LEFT/RIGHT -> bits 1 / 2 / 4 / 8
    //   - FIRE -> bit 16
    //   - soft keys -> bits 32 / 64 (edge triggered, cleared each frame)
    //   - CLEAR/BACK -> 0x200, digits 0-9 -> 0x400..0x80000
    public final void keyPressed(int key)
    {
        int action = 0;
        
        // Keys without a game action may throw. In that case action stays 0.
        try { action = getGameAction(key); } catch(Exception ex) {}

        // The digit checks come before the game-action checks in this else-if chain. A digit key
        // therefore sets only its digit bit, never a direction or FIRE bit, even if the device
        // maps it to a game action.
        if(key == -6) inputFlags |= 0x20;          // left soft key (SK1)
        else if(key == -7) inputFlags |= 0x40;     // right soft key (SK2)
        else if(key == -8 || key == 8) inputFlags |= 0x200;    // clear/backspace
        else if(key == 48) inputFlags |= 0x400;    // digit 0
        else if(key == 49) inputFlags |= 0x800;    // digit 1
        else if(key == 50) inputFlags |= 0x1000;   // digit 2
        else if(key == 51) inputFlags |= 0x2000;   // digit 3
        else if(key == 52) inputFlags |= 0x4000;   // digit 4
        else if(key == 53) inputFlags |= 0x8000;   // digit 5
        else if(key == 54) inputFlags |= 0x10000;  // digit 6
        else if(key == 55) inputFlags |= 0x20000;  // digit 7
        else if(key == 56) inputFlags |= 0x40000;  // digit 8
        else if(key == 57) inputFlags |= 0x80000;  // digit 9
        else if(action == 1) inputFlags |= 1;     // UP
        else if(action == 6) inputFlags |= 2;     // DOWN
        else if(action == 2) inputFlags |= 4;     // LEFT
        else if(action == 5) inputFlags |= 8;     // RIGHT
        else if(action == 8)                       // FIRE / center button
        {
            if(key != 53) inputFlags |= 16;
        }

        refreshFrame();
    }

    // clear flag bits on key release
    public final void keyReleased(int key)
    {
        int action = 0;
        try { action = getGameAction(key); } catch(Exception ex) { }

        if(key == 48) inputFlags &= ~0x400;
        else if(key == 49) inputFlags &= ~0x800;
        else if(key == 50) inputFlags &= ~0x1000;
        else if(key == 51) inputFlags &= ~0x2000;
        else if(key == 52) inputFlags &= ~0x4000;
        else if(key == 53) inputFlags &= ~0x8000;
        else if(key == 54) inputFlags &= ~0x10000;
        else if(key == 55) inputFlags &= ~0x20000;
        else if(key == 56) inputFlags &= ~0x40000;
        else if(key == 57) inputFlags &= ~0x80000;
        else if(action == 1) inputFlags &= ~1;    // UP
        else if(action == 6) inputFlags &= ~2;    // DOWN
        else if(action == 2) inputFlags &= ~4;    // LEFT
        else if(action == 5) inputFlags &= ~8;    // RIGHT
        else if(action == 8 && key != 53) inputFlags &= ~16;

        refreshFrame();
    }

    // clear all input flags
    static void resetInput()
    {
        inputFlags = 0;
        lastKey = (char) 0;
        for(int i = 0; i <= 0; i++) pointerState[0] = 0;
    }

    // check single key flag, optionally consume (clear) it
    static boolean takeInputFlag(byte bit, boolean consumeFlag)
    {
        // bit is a bit index, not a mask. For example, bit 4 tests 16 (FIRE). XOR is applied only
        // when the bit is set, so it always clears the bit.
        boolean wasSet = (inputFlags & (1 << bit)) != 0;
        if(wasSet && consumeFlag) inputFlags ^= 1 << bit;
        return wasSet;
    }

    // touch press: store coords, set state=1, increment dragCount,
    //    snapshot pressX/pressY for soft-key zone validation
    protected final void pointerPressed(int x, int y)
    {
        pointerState[0] = 1;                // set state to "pressed"
        pointerX[0] = x;
        pointerY[0] = y;
        // The press itself counts as 1, so four drag events bring dragCount to 5.
        dragCount[0]++;
        pressX[0] = pointerX[0];                // press position - used for soft-key zone gating
        pressY[0] = pointerY[0];
        refreshFrame();
    }

    // while held: update touch coords, set state=2, increment dragCount.
    //    When dragCount >= 5 the drag no longer counts as a tap
    protected final void pointerDragged(int x, int y)
    {
        pointerState[0] = 2;          // pointer still held, moved
        pointerX[0] = x;
        pointerY[0] = y;
        dragCount[0]++;
        refreshFrame();
    }

    // touch release: store coords, set state=0, reset dragCount=0
    protected final void pointerReleased(int x, int y)
    {
        pointerState[0] = 0;
        pointerX[0] = x;
        pointerY[0] = y;
        dragCount[0] = 0;              // reset dragCount on release
        refreshFrame();
    }

    // true while the pointer is pressed or dragged on a touch device
    static boolean isTapped(boolean consume, boolean includeDrag)
    {
        for(int i = 0; i <= 0; i++)
        {
            int state;
            
            // Any pressed or dragged state counts, whatever the drag count.
            if(pointerState[0] == 1 || (pointerState[0] == 2 	&& dragCount[0] < 5) || pointerState[0] == 2)
                state = 1;
            else
                state = 0;
            
            if(pointerEnabled && state != 0) return true;
        }
        return false;
    }

    // hit-test touch against rect,
    //    optionally consume (set pointerState[0] back to 0). 
    static boolean tapInRect(int x0, int y0, int x1, int y1, boolean consume, boolean includeDrag)
    {
        for(int pointer = 0; pointer <= 0; pointer++)
        {
            int state; // 1 if valid press inside the rect, 0 otherwise
            
            // pressed, or dragged fewer than 5 times, or dragged while drags are accepted
            // strict inequality so exact-edge taps do not count
            if((pointerState[0] == 1 || (pointerState[0] == 2 && dragCount[0] < 5) || (pointerState[0] == 2 && includeDrag))
                    && pointerEnabled
                    && pointerX[0] > x0 && pointerX[0] < x1 && pointerY[0] > y0 && pointerY[0] < y1)
                state = 1;
            else
                state = 0;
            
            // Only a consuming non-drag query clears the tap. Setting dragCount to 5 means later
            // drag events of the same gesture no longer match unless includeDrag is true.
            if(state != 0 && consume && !includeDrag)
            {
                pointerState[0] = 0;          // consume by changing state
                dragCount[0] = 5;          // force dragCount past threshold
            }
            
            if(state != 0)
                return true;
        }
        return false;
    }

    // Soft-key zones: 0 = left, 1 = right, 2 = center.
    // While the pointer is held the zone flag is updated; on release a held zone reports a hit once.
    static boolean softKeyPressed(int zone)
    {
        boolean hit = false;
        
        // While the pointer is held, only the queried zone's flag is recomputed. Left and right
        // also require the press to have started in that zone; center does not. On release, a held
        // zone reports true once and is cleared.
        if(pointerState[0] == 1 || pointerState[0] == 2)
        {
            if(zone == 2)
            {
                // The center zone lies strictly between the two soft keys, in the bottom strip of
                // softKeyHeight.
                centerSoftHeld = pointerX[0] > softKeyWidth && pointerX[0] < 176 - softKeyWidth && pointerY[0] > 208 - softKeyHeight;
            }
            else if(zone == 0)
            {
                leftSoftHeld = pointerX[0] < softKeyWidth && pointerY[0] > 208 - softKeyHeight && pressX[0] < softKeyWidth && pressY[0] > 208 - softKeyHeight;
                
            }
            else if(zone == 1)
            {
                rightSoftHeld = pointerX[0] > 176 - softKeyWidth && pointerY[0] > 208 - softKeyHeight && pressX[0] > 176 - softKeyWidth && pressY[0] > 208 - softKeyHeight;
            }
        }
        else if(pointerState[0] == 0)
        {
            if(zone == 2 && centerSoftHeld)
            {
                centerSoftHeld = false;
                hit = true;
            }
            else if(zone == 0 && leftSoftHeld)
            {
                leftSoftHeld = false;
                hit = true;
            }
            else if(zone == 1 && rightSoftHeld)
            {
                rightSoftHeld = false;
                hit = true;
            }
        }
        
        return hit;
    }
    
    private static void refreshFrame()      // run the game screen's input tick at most once per frame
    {
        if(lastRenderTick != frameTick)
        {
            // Only states 101 and above run GameScreen.tick.
            if(GameCanvas.currentState >= 51 && GameCanvas.currentState >= 101)
            {
                GameScreen.tick();
            }
        
            // Updated in every state, so a second input event in the same frame never ticks again.
            lastRenderTick = frameTick;
        }
    }

    // vibrate for the given ms, no-op if unsupported/disabled
    static void vibrate2(int ms)
    {
        try
        {
            // Vibrates only when vibration was detected at startup and is enabled.
            if(vibrateSupported && vibrateEnabled)
                Display.getDisplay(midlet).vibrate(ms);
        }
        catch(Exception e) {}
    }

    // MIDlet is hidden (phone call, app switch, etc.) - pause
    protected final void hideNotify()
    {
        // A repeated hideNotify must not overwrite pauseStartTime.
        if(paused) 
           return;
   
        paused = true;
        pauseStartTime = System.currentTimeMillis();
        
        // wait for the audio to finish its current work, at most 1.5s
        while(Settings.busy && (System.currentTimeMillis() - pauseStartTime) < 1500L)
        {
            // Polls every 150 ms. Together with the 1.5 s limit, this bounds how long hiding can
            // block.
            try { Thread.sleep(0x96); }catch(Exception ex) {}
        }
        
        // pause audio
        Settings.pause();

        // Re-requesting state 4 makes it initialize again after the pause, because
        // stateChangePending is set.
        if(GameCanvas.currentState == 4)
            requestState(4);

        // Leaving state 103 on hide switches the game to state 114 when the loop resumes.
        if(GameCanvas.currentState == 103)
            requestState(114);
    }

    // MIDlet is shown again
    protected final void showNotify()
    {
        
        if(paused)
        {
            // Forces the drawing surface to reinitialize after the device has shown other content.
            screenBuffer.initialized = false;
            
            // resume audio
            Settings.resume();
            // The loop resumes updates on its next iteration. The pause length is added to
            // pausedDurationMs below.
            paused = false;
            
            // accumulate pause duration
            pausedDurationMs += System.currentTimeMillis() - pauseStartTime;

        }
    }

    // random int in [min, maxInclusive]
    static int randomRange(int min, int maxInclusive)
    {
        // The span is maxInclusive + 1 - min. For example, (5, 7) gives 5 + |r % 3|, which is
        // 5..7. maxInclusive must not be below min.
        return min + Math.abs(random.nextInt() % ((maxInclusive + 1) - min));
    }

    // random int in [0, seed); for negative seed a signed value in (seed, -seed)
    static int randomBelow(int seed)
    {
        // For a negative seed the result keeps the sign of nextInt. For example, -3 gives -2..2.
        if(seed < 0) return random.nextInt() % -seed;
        // A seed of 0 throws inside the try, so the method returns 0.
        try {  return Math.abs(random.nextInt()) % seed;} catch(Exception e) {return 0;}
    }

    static void requestState(int state)
    {
        // Nothing changes until the loop's next frame calls initState.
        pendingState = state;  
        stateChangePending = true;
    }

    // Initialize a new state - the game loop dispatches by state range
    private static void initState(int state)
    {
        try
        {
            String info = "** Initializing State " + state;

            // Rebuilds the side icon layout only if it is missing or a reset was requested.
            ensureMenuLayout();
            // Records the state being left.
            previousState = currentState;

            // Keeping pendingState equal to currentState stops the loop from re-initializing on
            // the next frame.
            pendingState = state;
            currentState = state;
            frameCount = 0;
            tickCount = 0;
            stateChangePending = false;
            
            if (currentState < 51)
            {
                ScreenController.setScreen(state);
            }
            else if (currentState < 101)
            {
                Clock.setScreen(state);
            }
            else
            {
                GameScreen.handleEvent(state);
            }

            info = "** State " + state + " initialized";

        }
        catch(Exception e)
        {
            String errorText = "ERR InitState: St."
                                + currentState 
                                + " - Exception:" + e.getMessage() + "(" +   e.toString()+")";
        }
    }
   
}
