/*
 * Shows a startup sequence on a canvas laid out for a fixed 240 by 320 full screen. The sequence
 * is a black frame, then a sound yes/no prompt answered with key codes -6 or -7, then a
 * table-driven logo animation with optional MIDI music. The run method drives the phases,
 * repainting and sleeping between frames. keyPressed and paint read the same static flags
 * firstPass, soundPromptActive and splashRunning to decide what to do. The constructor loads every
 * image from /logo/ and realizes the player. run starts or closes that player on the first
 * animation frame and drops images and player after the last row of frameTable.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class LogoCanvas extends Canvas implements Runnable {
    /**
     * Logical screen size, fixed by the constructor at 240 by 320 whatever getWidth and getHeight
     * report, so all layout below assumes that size.
     */
    private int screenWidth;
    private int screenHeight;
    private MIDlet midlet;
    private static boolean soundOn;
    /**
     * Static phase flags shared by paint, keyPressed and run: firstPass covers the initial black
     * frame, soundPromptActive the prompt, and splashRunning the animation, which ends when it
     * turns false.
     */
    public static boolean splashRunning;
    private static boolean firstPass;
    private static boolean soundPromptActive;
    private Image gameLogo;
    private Image soundAskImage;
    /**
     * Key codes that answer the sound prompt, set to -6 for yes and -7 for no in the constructor.
     */
    private int yesKeyCode;
    private int noKeyCode;
    /**
     * Time stamp of the previous animation frame, 0 until one has been shown; run uses it to keep
     * frame stamps at least frameDelay ms apart.
     */
    private long lastFrameTime;
    /**
     * Delay in ms for most frameTable rows; the constructor copies its value into the rows, so
     * changing it afterwards does not change the table.
     */
    private static int frameDelay;
    private Image logo51Image;
    private Image logo52Image;
    private Player player;
    private String resourcePath;
    private Image background;
    private Image[] logoImages;
    /**
     * Index of the frameTable row being drawn, advanced by run after each frame.
     */
    private static int frameIndex;
    /**
     * X centres of the three logo slots, measured from the left edge of the 176-pixel-wide
     * background.
     */
    private int[] logoXPositions;
    private int[] offsets;
    /**
     * For slots whose image code is 5, these values pick which fixed sprite drawLogoScreen draws,
     * compared by value.
     */
    private int[] animTypes;
    /**
     * One row per animation frame: three (image code, value) pairs, one per slot, then the frame's
     * delay in ms at index 6. Code -1 hides the slot, 5 picks a fixed sprite by its value, and any
     * other code indexes logoImages with the value as a vertical offset.
     */
    private int[][] frameTable;

    static {
        LogoCanvas.soundOn = false;
        LogoCanvas.splashRunning = true;
        LogoCanvas.firstPass = true;
        LogoCanvas.soundPromptActive = true;
        LogoCanvas.frameDelay = 50;
        LogoCanvas.frameIndex = 0;
    }

    public LogoCanvas(final MIDlet midlet) {
        this.yesKeyCode = -6;
        this.noKeyCode = -7;
        this.lastFrameTime = 0L;
        this.logo51Image = null;
        this.logo52Image = null;
        this.background = null;
        this.logoXPositions = new int[] { 35, 88, 140 };
        this.offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        final int[] offsets = { 16, 12, 2, -8, -12 };
        this.animTypes = new int[] { 18, 15, -2, 0 };
        // 34 rows: the first waits 500 ms, the last 1000 ms and the other 32 use frameDelay, so
        // the sleeps alone total 500 + 32 × 50 + 1000 = 3100 ms.
        this.frameTable = new int[][] { { 2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500 }, { 2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], LogoCanvas.frameDelay }, { 2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], LogoCanvas.frameDelay }, { 2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], LogoCanvas.frameDelay, 2 }, { -1, this.animTypes[0], -1, this.animTypes[0], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[0], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[1], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[2], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[3], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[0], -1, this.animTypes[0], LogoCanvas.frameDelay }, { -1, this.animTypes[0], 5, this.animTypes[1], 5, this.animTypes[0], LogoCanvas.frameDelay, 1 }, { -1, this.animTypes[0], 5, this.animTypes[2], 5, this.animTypes[1], LogoCanvas.frameDelay }, { 5, this.animTypes[0], 5, this.animTypes[3], 5, this.animTypes[2], LogoCanvas.frameDelay }, { 5, this.animTypes[1], 5, this.animTypes[0], 5, this.animTypes[3], LogoCanvas.frameDelay }, { 5, this.animTypes[2], 5, this.animTypes[1], 5, this.animTypes[0], LogoCanvas.frameDelay }, { 5, this.animTypes[3], 5, this.animTypes[2], 5, this.animTypes[1], LogoCanvas.frameDelay }, { 5, this.animTypes[0], 5, this.animTypes[3], 5, this.animTypes[2], LogoCanvas.frameDelay }, { 5, this.animTypes[1], 5, this.animTypes[0], 5, this.animTypes[3], LogoCanvas.frameDelay }, { 5, this.animTypes[2], 2, this.offsets[0], 5, this.animTypes[0], LogoCanvas.frameDelay }, { 5, this.animTypes[3], 2, this.offsets[1], 5, this.animTypes[1], LogoCanvas.frameDelay }, { 5, this.animTypes[0], 2, this.offsets[2], 5, this.animTypes[2], LogoCanvas.frameDelay }, { 5, this.animTypes[1], 2, this.offsets[3], 5, this.animTypes[3], LogoCanvas.frameDelay }, { 5, this.animTypes[2], 2, this.offsets[4], 5, this.animTypes[0], LogoCanvas.frameDelay }, { 5, this.animTypes[3], 2, this.offsets[5], 5, this.animTypes[1], LogoCanvas.frameDelay }, { 3, this.offsets[0], 2, this.offsets[6], 5, this.animTypes[2], LogoCanvas.frameDelay }, { 3, this.offsets[1], 2, this.offsets[6], 5, this.animTypes[3], LogoCanvas.frameDelay }, { 3, this.offsets[2], 2, this.offsets[6], 5, this.animTypes[0], LogoCanvas.frameDelay }, { 3, this.offsets[3], 2, this.offsets[6], 5, this.animTypes[1], LogoCanvas.frameDelay }, { 3, this.offsets[4], 2, this.offsets[6], 5, this.animTypes[2], LogoCanvas.frameDelay }, { 3, this.offsets[5], 2, this.offsets[6], 5, this.animTypes[3], LogoCanvas.frameDelay }, { 4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], LogoCanvas.frameDelay }, { 4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], LogoCanvas.frameDelay }, { 4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], LogoCanvas.frameDelay }, { 4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000 } };
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // The measured size is read and discarded; the fixed values below are what drawing uses.
        this.getWidth();
        this.getHeight();
        this.screenWidth = 240;
        this.screenHeight = 320;
        // Images load before the player is created; a failed image load only prints a message.
        this.loadImages();
        // Any failure creating or realizing the player is swallowed, so player can stay null.
        try {
            this.resourcePath = "/logo/";
            (this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath + "sound1.mid"), "audio/midi")).realize();
            final VolumeControl volumeControl;
            // Volume is set to 60 only when the realized player offers a VolumeControl.
            if ((volumeControl = (VolumeControl)this.player.getControl("VolumeControl")) != null) {
                volumeControl.setLevel(60);
            }
        }
        catch (Exception ex) {}
    }

    public final void keyPressed(final int keyCode) {
        // Keys do nothing unless the prompt is showing, and any key other than the two answer
        // codes leaves it showing.
        if (LogoCanvas.soundPromptActive) {
            if (keyCode == this.yesKeyCode) {
                LogoCanvas.soundOn = true;
                LogoCanvas.splashRunning = true;
                LogoCanvas.soundPromptActive = false;
                // The sound choice is stored in GameCanvas.settings[0] as 2 for yes and 5 for no, which
                // SaveStore writes into coffee_0.dat.
                GameCanvas.settings[0] = 2;
            }
            else if (keyCode == this.noKeyCode) {
                LogoCanvas.soundOn = false;
                LogoCanvas.splashRunning = true;
                LogoCanvas.soundPromptActive = false;
                GameCanvas.settings[0] = 5;
            }
        }
    }

    public final void keyReleased(final int keyCode) {
    }

    public final void paint(final Graphics graphics) {
        // The fixed 240 by 320 area is cleared to black first, so each branch below paints over a
        // blank screen.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The first pass draws plain black. run() clears firstPass after one repaint and a 50 ms
        // pause.
        if (LogoCanvas.firstPass) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        else if (LogoCanvas.soundPromptActive) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.gameLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
            graphics.drawImage(this.soundAskImage, 0, this.screenHeight, 36);
        }
        else if (LogoCanvas.splashRunning) {
            this.drawLogoScreen(graphics);
        }
        else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    private void drawLogoScreen(final Graphics graphics) {
        // Centres the 176 by 208 background; with the fixed 240 by 320 size this gives originX 32
        // and originY 56.
        final int originX = (this.screenWidth - 176) / 2;
        final int originY = (this.screenHeight - 208) / 2;
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.drawImage(this.background, originX, originY, 0);
        // Slot i reads its pair from indexes 2i and 2i+1 of the current row.
        for (int i = 0; i < 3; ++i) {
            if (this.frameTable[LogoCanvas.frameIndex][i << 1] != -1) {
                int slotX = this.logoXPositions[i];
                // Codes 3 and 4 draw logoImages[3] or logoImages[4] at the x of slot 0 or slot 2
                // instead of the slot's own x.
                if (this.frameTable[LogoCanvas.frameIndex][i << 1] == 3) {
                    slotX = this.logoXPositions[0];
                }
                else if (this.frameTable[LogoCanvas.frameIndex][i << 1] == 4) {
                    slotX = this.logoXPositions[2];
                }
                // Code 5 draws a sprite anchored top-centre (17): value 18 gives logo51 at originY
                // + 73, 15 gives logoImages[5] at originY + 100, -2 gives logo52 at originY + 72,
                // and 0 draws nothing; logo51 and logo52 shift one pixel left in slots 1 and 2.
                if (this.frameTable[LogoCanvas.frameIndex][i << 1] == 5) {
                    final int[] spriteNudge = { 0, -1, -1 };
                    if (this.frameTable[LogoCanvas.frameIndex][(i << 1) + 1] == this.animTypes[0]) {
                        graphics.drawImage(this.logo51Image, slotX + spriteNudge[i] + originX, originY + 73, 17);
                    }
                    else if (this.frameTable[LogoCanvas.frameIndex][(i << 1) + 1] == this.animTypes[1]) {
                        graphics.drawImage(this.logoImages[this.frameTable[LogoCanvas.frameIndex][i << 1]], slotX + originX, originY + 100, 17);
                    }
                    else if (this.frameTable[LogoCanvas.frameIndex][(i << 1) + 1] == this.animTypes[2]) {
                        graphics.drawImage(this.logo52Image, slotX + spriteNudge[i] + originX, originY + 72, 17);
                    }
                }
                else {
                    // Other codes draw logoImages[code] centred at 100 + value below originY; row
                    // 0 uses value 2 for codes 2, 0 and 1, so those images are centred at y 158
                    // and x 67, 120 and 172.
                    graphics.drawImage(this.logoImages[this.frameTable[LogoCanvas.frameIndex][i << 1]], slotX + originX, this.frameTable[LogoCanvas.frameIndex][(i << 1) + 1] + 100 + originY, 3);
                }
            }
        }
    }

    private synchronized void cleanup() {
    }

    public final void run() {
        try {
            // The black first frame is shown only once, while firstPass is still set.
            if (LogoCanvas.firstPass) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(50L);
                LogoCanvas.firstPass = false;
            }
            // This loop waits until keyPressed clears soundPromptActive, repainting every 300 ms.
            while (LogoCanvas.soundPromptActive) {
                this.repaint();
                this.serviceRepaints();
                Thread.sleep(300L);
            }
            while (LogoCanvas.splashRunning) {
                // At the first animation frame the player is started if the answer was yes, and
                // closed and released otherwise.
                if (LogoCanvas.frameIndex == 0) {
                    try {
                        if (LogoCanvas.soundOn) {
                            if (this.player != null) {
                                this.player.start();
                            }
                        }
                        else {
                            this.player.close();
                            this.player = null;
                        }
                    }
                    catch (Exception ex) {}
                }
                this.repaint();
                this.serviceRepaints();
                // Each frame is held for the delay at index 6 of its row before the index moves
                // on.
                Thread.sleep(this.frameTable[LogoCanvas.frameIndex][6]);
                ++LogoCanvas.frameIndex;
                // Pads the gap so consecutive frame stamps are at least frameDelay ms apart;
                // skipped for the first frame, when lastFrameTime is still 0.
                if (this.lastFrameTime != 0L) {
                    final long elapsed;
                    if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < LogoCanvas.frameDelay) {
                        Thread.sleep(LogoCanvas.frameDelay - elapsed);
                    }
                }
                this.lastFrameTime = System.currentTimeMillis();
                // Past the last of the 34 rows the animation stops, and one more repaint shows the
                // plain black screen.
                if (LogoCanvas.frameIndex >= this.frameTable.length) {
                    LogoCanvas.splashRunning = false;
                    this.repaint();
                }
                // Once stopped, the player is stopped and closed and all images are dropped; the
                // loop then exits because splashRunning is false.
                if (!LogoCanvas.splashRunning) {
                    this.cleanup();
                    try {
                        if (this.player != null) {
                            this.player.stop();
                            this.player.close();
                            this.player = null;
                        }
                    }
                    catch (IllegalStateException ex2) {
                        ex2.printStackTrace();
                    }
                    catch (MediaException ex3) {
                        ex3.printStackTrace();
                    }
                    this.gameLogo = null;
                    this.soundAskImage = null;
                    this.background = null;
                    this.logoImages = null;
                    this.logo51Image = null;
                    this.logo52Image = null;
                    this.player = null;
                }
            }
        }
        catch (Exception ex4) {}
        finally {
            this.cleanup();
        }
    }

    /**
     * logo0.png to logo5.png fill logoImages in order, matching the numeric image codes used in
     * frameTable.
     */
    private void loadImages() {
        this.resourcePath = "/logo/";
        try {
            this.gameLogo = Image.createImage(this.resourcePath + "gameLogo.png");
            this.soundAskImage = Image.createImage(this.resourcePath + "soundAsk.png");
            this.background = Image.createImage(this.resourcePath + "bg.png");
            this.logoImages = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logoImages[i] = Image.createImage(this.resourcePath + "logo" + i + ".png");
            }
            this.logo51Image = Image.createImage(this.resourcePath + "logo51.png");
            this.logo52Image = Image.createImage(this.resourcePath + "logo52.png");
        }
        catch (Exception ex) {
            // Loading stops at the file that failed; images loaded before it keep their values and
            // the ones after it stay null.
            System.out.println("there is a error when init");
        }
    }
}
