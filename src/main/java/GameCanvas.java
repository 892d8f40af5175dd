/*
 * Sets up the game's main canvas and its fixed data, and loads text and image resources on demand.
 * The constructor fills the lookup tables and starts the loop thread on this object. It then makes
 * a 240x320 off-screen buffer, loads screen 0, a glyph font and game data, sets up sound from the
 * static settings, and loads two banner images. loadStrings and loadTextFixed read a UTF-8 file
 * under /txt/ and cut it at '|' marks. loadImageSet frees memory and then fills a numbered set
 * of image slots, some of them in arrays it does not allocate itself.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;

// Main game canvas: holds the game state, the tables of layout and balance values, and the
// helpers that load text files and groups of popup images.
public final class GameCanvas extends BufferedCanvas implements Runnable {

    public GameCanvas(Coffee game) {
        new EmptyHolder();
        loopThread = new Thread(this);
        mode = 0;
        dayTiers = new byte[6];
        selectedSlot = -1;
        levelBytes = new byte[66];
        eventId = -1;
        // Each row starts with the count of the entries after it, e.g. row 0 starts with 13 and
        // lists 2..30 as 13 values; the last row's 16 includes its two trailing zero pads, so
        // readers that trust the count see those zeros too.
        calendarDays = new byte[][]{
                {13, 2, 4, 6, 9, 11, 13, 16, 18, 20, 23, 25, 27, 30},
                {12, 1, 3, 6, 8, 10, 13, 15, 17, 20, 22, 24, 27},
                {14, 1, 3, 6, 8, 10, 13, 15, 17, 20, 22, 24, 27, 29, 31},
                {12, 3, 5, 7, 10, 12, 14, 17, 19, 21, 24, 26, 28},
                {14, 1, 3, 5, 8, 10, 12, 15, 17, 19, 22, 24, 26, 29, 31},
                {13, 2, 5, 7, 9, 12, 14, 16, 19, 21, 23, 26, 28, 30},
                {13, 3, 5, 7, 10, 12, 14, 17, 19, 21, 24, 26, 28, 31},
                {13, 2, 4, 7, 9, 11, 14, 16, 18, 21, 23, 25, 28, 30},
                {13, 1, 4, 6, 8, 11, 13, 15, 18, 20, 22, 25, 27, 29},
                {13, 2, 4, 6, 9, 11, 13, 16, 18, 20, 23, 25, 27, 30},
                {13, 1, 3, 6, 8, 10, 13, 15, 17, 20, 22, 24, 27, 29},
                {16, 1, 4, 6, 8, 11, 13, 15, 18, 20, 22, 25, 27, 29, 30, 0, 0}};
        // Seven rows of four; every entry is between 0 and 6, so each one names another row of
        // this same table and a lookup can never step out of it.
        navTable = new byte[][]{
                {2, 1, 3, 3}, {0, 2, 4, 6}, {1, 0, 5, 5}, {5, 4, 0, 0},
                {3, 5, 6, 1}, {4, 3, 2, 2}, {6, 6, 1, 4}
        };
        currentDate = new byte[3][2];
        columnHeights = new byte[11];
        columnDirections = new byte[11];
        itemIndexes = new byte[3];
        // Eight values, the same length as bonusTable, which starts all zero.
        bonusValues = new byte[]{20, 40, 60, 100, 0, 10, 15, 30};
        // Six rows of pairs, the same row count as costTable and talentNames.
        grid = new byte[][]{
                {0, 3}, {0, 1}, {0, 2}, {0, 3}, {0, 3}, {0, 3}
        };
        prices = new byte[]{10, 30, 60, 50, 0, 0, 30, 60, 0, 10, 30, 60, 10, 30, 60, 50, 50, 50};
        iconOffsets = new short[]{
                16, 14, 16, 17, 15, 16, 16, 16,
                16, 16, 16, 0, 16, 30, 46, 63,
                78, 94, 110, 126, 142, 158, 3, 2,
                1, 3, 2, 4, 0, 1, 3, 1, 4
        };
        layoutPositions = new short[][]{
                {37, 7, 14, 166, 166, 151, 89, 31, 89, 150, 30, 104, 156, 95},
                {54, 22, 36, 180, 185, 164, 109, 40, 104, 168, 55, 117, 178, 99},
                {80, 55, 62, 60, 65, 52, 132, 106, 34, 93, 106, 44, 117, 34},
                {50, 48, 69, 48, 54, 51, 56, 0, 50, 98, 167, 215, 269, 320}
        };
        helpOffsets = new short[]{-1, 54, 106, -1, 54, 108, -1, 53, -1, 54, 0, 0, -1, 54};
        // Six rows; in each, the first three values rise (e.g. 600, 720, 840) and the fourth is
        // negative.
        costTable = new short[][]{
                {600, 720, 840, -20},
                {620, 720, 820, -10},
                {700, 800, 900, -15},
                {50, 150, 300, -5},
                {650, 750, 850, -15},
                {650, 750, 850, -20}
        };
        scheduleLayout = new short[]{16, 79, 126, 187, 45, 32, 48, 34, 0, 45, 77, 125, 19, 43, 67, 91, 118};
        // Two sets of six RGB triples, each part within 0..255.
        colorTable = new short[][][]{
                {{24, 172, 210}, {10, 71, 136}, {20, 120, 214}, {54, 222, 249}, {3, 0, 2}, {18, 132, 169}},
                {{255, 206, 5}, {184, 100, 16}, {255, 192, 15}, {255, 230, 110}, {110, 58, 7}, {255, 194, 5}}
        };
        stats = new int[12];
        bonusTable = new int[8];
        // Seven rows of nine ints; rows 4 and 6 are zero everywhere except columns 5 and 6.
        gridOffsets = new int[][]{
                {0, 40, 90, 0, 100, 8, 10, 65, 150},
                {0, 100, 200, 0, 200, 7, 10, 0, 140},
                {0, 250, 350, 0, 300, 7, 10, 0, 130},
                {0, 500, 700, 0, 400, 10, 67, 65, 110},
                {0, 0, 0, 0, 0, 9, 67, 0, 0},
                {0, 800, 1000, 0, 500, 9, 67, 0, 100},
                {0, 0, 0, 0, 0, 7, 10, 0, 0}
        };
        talentNames = new String[]{
                "\u589e\u52a0\u684c\u5b50", "\u81ea\u52a8\u9001\u8d60\u54c1",
                "\u589e\u52a0\u5956\u52b1\u65f6\u95f4", "\u76ee\u6807\u8303\u56f4\u4e0a\u5347",
                "\u5224\u5b9a\u4f4d\u7f6e\u4e0a\u5347", "\u4f53\u529b\u63d0\u5347"
        };
        itemNames = new String[]{"\u7761\u89c9", "\u91ce\u9910", "\u516c\u56ed", "\u65c5\u884c"};
        labels = new String[]{"\u6253\u626b", "\u7ed3\u8d26", "\u5916\u5356", "\u8bb0\u5fc6", "\u7b54\u9898",
                "\u9500\u552e", "\u5236\u4f5c", "\u4f11\u606f", "\u7279\u8bad", "\u4fe1\u606f"};
        ownerNames = new String[]{"\u5b87\u742a", "\u9ea6\u514b", "\u7533\u59ec", "\u52cb\u5b50", "\u963f\u4e18"};
        String[] skillLevels = {"\u65b0\u624b", "\u4e2d\u7ea7", "\u719f\u7ec3", "3\u7ea7\u5496\u5561\u5e08", "2\u7ea7\u5496\u5561\u5e08", "1\u7ea7\u5496\u5561\u5e08"};
        choiceNames = new String[]{"\u53bb\u57ce\u91cc", "\u4f11\u606f", "\u53bb\u7279\u8bad", "\u9009\u9879"};
        placeNames = new String[]{"\u6469\u5361\u5929\u7a7a", "\u8001\u8857\u5496\u5561", "\u6d53\u90c1\u4eba\u751f",
                "\u68a6\u5e7b\u65f6\u95f4", "\u4e66\u5e97", "\u590f\u65e5\u8bed\u5f55", "\u5bb6", "\u4f4e", "\u4e2d", "\u9ad8"};
        helpLines = new String[2];
        backgroundReady = false;
        fadingOut = false;
        resultPending = false;
        savedSoundLoop = false;
        soundAsked = 1;
        exitMode = 0;
        pointerX = -1;
        pointerY = -1;
        leftSoftKeyLabel = "";
        rightSoftKeyLabel = "";
        coffee = game;
        // settings[2] is 4 at class load, so unless it was changed earlier this reads
        // game.repaintDelays[4] as the repaint delay.
        super.repaintDelay = game.repaintDelays[settings[2]];
        loopThread.start();
        // The size is fixed rather than read from the canvas, so the back buffer and all drawing
        // into backGraphics are 240x320 on any device.
        screenWidth = 240;
        screenHeight = 320;
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        // Seeded from the clock, so each run gets a different sequence.
        seed = System.currentTimeMillis();
        screenId = 0;
        subState = 17;
        loadScreen(screenId);
        // The glyphs come from a BDF font resource and are loaded before any text is drawn.
        TextRenderer.loadGlyphs(getClass().getResourceAsStream("/sf.bdf"));
        loadGameData(1);
        // This test runs after loadGameData(1), so it sees whatever settings holds after that
        // call; when entry 4 is zero, entries 0 and 1 are set to 2 and 3 before prepareVolume
        // reads entry 0.
        if (settings[4] == 0) {
            settings[0] = 2;
            settings[1] = 3;
        }
        sound = new SoundPlayer(this);
        SoundPlayer.prepareVolume(settings[0]);
        // If either image fails to load, the trace is printed and that field, plus any not yet
        // reached, stays null.
        try {
            leftBanner = Image.createImage("/l.png");
            rightBanner = Image.createImage("/R.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole resource in one read sized by available() and decodes it as UTF-8. It then
     * returns the first count parts, each ended by a '|'. For example, "ab|cd|x" with count 2
     * gives "ab" and "cd", and the trailing "x" is dropped. With fewer '|' marks than count,
     * indexOf returns -1 and substring throws. If reading fails, the exception is swallowed and
     * text stays null, so the loop throws NullPointerException.
     */
    public final String[] loadStrings(String filename, int count) {
        String text = null;
        byte[] buffer = null;
        String[] parts = new String[count];
        int pos = 0;
        DataInputStream inputStream = new DataInputStream(
                getClass().getResourceAsStream("/txt/" + filename + ".txt"));
        try {
            int available = inputStream.available();
            buffer = new byte[available];
            inputStream.readFully(buffer);
            text = new String(buffer, 0, available, "UTF-8");
            inputStream.close();
        } catch (Exception e) {
        }
        int i = 0;
        while (i < count) {
            // The search starts just past the previous mark, so each part excludes its '|' and an
            // empty part such as "||" gives "".
            int separatorPos = text.indexOf("|", pos);
            parts[i] = text.substring(pos, separatorPos);
            pos = separatorPos + 1;
            i++;
        }
        return parts;
    }

    // Always reads the first five '|'-terminated parts; the count argument is ignored.
    private String[] loadTextFixed(String filename, int count) {
        byte[] buffer = null;
        String text = null;
        // Six slots but only five are filled, so result[5] is always null.
        String[] result = new String[6];
        int pos = 0;
        DataInputStream inputStream = new DataInputStream(
                getClass().getResourceAsStream("/txt/" + filename + ".txt"));
        try {
            int available = inputStream.available();
            buffer = new byte[available];
            inputStream.readFully(buffer);
            text = new String(buffer, 0, available, "UTF-8");
            inputStream.close();
        } catch (Exception e) {
        }
        int i = 0;
        while (i < 5) {
            int separatorPos = text.indexOf("|", pos);
            result[i] = text.substring(pos, separatorPos);
            pos = separatorPos + 1;
            i++;
        }
        return result;
    }

    /**
     * gc runs first so the old images can be freed before new ones take memory. Groups 1 and 5
     * make new arrays; groups 2, 3, 4 and 6 write into popupImages and introImages, which must
     * already exist with at least 10 and 6 slots. Any other group number loads nothing.
     */
    private void loadImageSet(int group) {
        Runtime.getRuntime().gc();
        switch (group) {
            case 1: {
                cardImages = new Image[5];
                cardImages[0] = loadImage("gamePopup/talkPopup");
                // Slots 0 and 1 get the same path through two different loaders.
                cardImages[1] = loadMirrorImage("gamePopup/talkPopup");
                cardImages[2] = loadImage("gamePopup/namePopup");
                cardImages[3] = loadImage("gamePopup/namePopup_1");
                cardImages[4] = loadImage("gamePopup/nameTable");
                break;
            }
            case 2: {
                // Groups 2 and 6 both write popupImages[0..3], so loading one replaces the other's
                // images.
                for (byte i = 0; i < 4; i++) {
                    popupImages[i] = loadImage("gamePopup/popup_".concat(String.valueOf(i)));
                }
                break;
            }
            case 3: {
                for (byte i = 0; i < 4; i++) {
                    // Slots 2 to 5 are filled, so slots 0 and 1 of introImages are left as they
                    // were.
                    introImages[i + 2] = loadImage("gamePopup/talkPopup_".concat(String.valueOf(i)));
                }
                break;
            }
            case 4: {
                popupImages[4] = loadImage("gamePopup/popup_14");
                popupImages[5] = loadImage("charFace/char_0_0");
                popupImages[6] = loadImage("charFace/char_0");
                popupImages[7] = loadImage("charFace/char_0_1");
                popupImages[8] = loadImage("gamePopup/popup_18");
                popupImages[9] = loadImage("fontImg/numFont_5");
                break;
            }
            case 5: {
                effectImages = new Image[3];
                effectImages[0] = loadImage("miniGame_2/miniObj_2_17");
                effectImages[1] = loadImage("miniGame_2/miniObj_2_16");
                effectImages[2] = loadImage("fontImg/numFont_6");
                break;
            }
            case 6: {
                for (byte i = 0; i < 4; i++) {
                    // The offset 19 makes this group load popup_19 to popup_22 into the slots
                    // group 2 uses for popup_0 to popup_3.
                    popupImages[i] = loadImage("gamePopup/popup_".concat(String.valueOf(i + 19)));
                }
                break;
            }
        }
    }

    public Coffee coffee;
    private Graphics backGraphics;
    // Buffer holding the painted scene background, copied to the screen every frame.
    private Image backBuffer;
   /**
    * Drives the blink: frameCount / 4 % 2 is 0 for four frames and 1 for the next four, so frames
    * 0 to 3 show the highlight and frames 4 to 7 hide it.
    */
   /**
    * Incremented once per `paint`, so every frame-based timer in this class is tied to the repaint
    * rate.
    */
    public int frameCount;
    /**
     * Shared with other classes; sound is used by the key handlers, for both confirm and
     * wrong-key cues.
     */
    /**
     * Stopped on every scene exit handleScenarioKey takes, before finishSequence runs, so a scene's
     * sound does not continue into the next sequence.
     */
    /**
     * Played with an id and a loop flag and stopped on most screen exits; the pause screen replays
     * savedSound with savedSoundLoop through it.
     */
    public SoundPlayer sound;
    private Image leftBanner;
    private Image rightBanner;
    private Image okButtonImage;
    // Screen metrics and the loaded art.

    public int screenWidth;
    public int screenHeight;
    public PaletteImageLoader paletteLoader;
    private Thread loopThread;
    /**
     * While true, the next paintStudyResult call computes the grade and applies its effects. It is
     * then cleared so the effects happen exactly once per result.
     */
    /**
     * When set, the next drawResult call computes and applies the payout once, then clears this
     * flag and busyFlag.
     */
    private boolean resultPending;
    /**
     * Cleared on release and by the timed event lines.
     */
    /**
     * Cleared whenever a mini-game object is created at its setup level.
     */
    /**
     * Cleared whenever a new scene or sub-state starts from a key press.
     */
    // Set once the background of the current scene has been painted into the buffer.
    private boolean backgroundReady;
   /**
    * Chooses the direction of the fade on screen 100: false covers the screen with growing
    * stripes, true shrinks them to reveal the next scene.
    */

    private boolean fadingOut;
    private Image badgeImage;

    private Image barImages[];
    private Image faceSpecialImage;
    /**
     * Step counter for paintTransition: 4 loads images, 5 loads text and offsets, and any other value
     * draws. In the fadingOut branch, 0 ends the transition and 1 to 4 redraw it.
     */
    /**
     * Reset to 0 whenever finishTutorial or startScene schedules a new scene.
     */
    /**
     * Read by the loading-screen branch, where the help reader works once it is 5 or more;
     * every exit from loading or from screen 120 sets it back to 4.
     */
   /**
    * Frame counter shared by the splash screen (counts up to 18) and the scene fade (0 to 6 and
    * back), so entering either branch should start it from 0.
    */

    /**
     * Starts at 17 in the constructor, not 0.
     */
    private byte subState;
    /**
     * 0 means a mini-game is in play and receives keys. Any other value sends most keys to
     * handleMenuKey, and -7 during play sets it to 4.
     */
	/**
	 * Menu state; 0 means no menu, and any value above zero makes the loadout handlers forward
	 * keys to handleMenuKey.
	 */
    /**
     * Set to 0 when the menu prompt is cancelled through toggle 1.
     */
    /**
     * Chooses the popup layout drawn by drawGameMenu (4, 61, 62, 63, 65); loadScreen's case 38 sets it
     * to 61, the help page.
     */
    public byte state;
    public int currentSound;
    public byte resultCode;
    /**
     * When drawResult finishes settling, a value of 1 sends saveAfterActivity(2) and any other value
     * sends saveAfterActivity(1).
     */
    public byte mode;
    /**
     * Set to 1 after a row shift in handleDeliveryTutorialKey. While it is 1, confirming into level 21 or
     * 32 steps level back by one, so those steps hold until busyFlag takes another value.
     */
    /**
     * The result screens of activities 15..22 accept confirm only while this is 0.
     */
    public byte busyFlag;
	/**
	 * Help topic picked in state 62 (cycled over 0..2); it decides the paging rules used in state
	 * 61.
	 */
    private byte animFrame;
    /**
     * Raised by one each time a scene outside the group 3 to 7 and 9 to 12 completes; as a byte it
     * wraps to -128 after 127.
     */
    /**
     * Used as the index into itemIndexes; result screens step it on after a run when level is 0,
     * and screen 90 always steps it.
     */
    public byte dayIndex;
    /**
     * drawResult reads it twice: at dayIndex, as an offset into stats, and at dayIndex + 3, as
     * a column of costTable and an offset into placeNames.
     */
    public byte[] dayTiers;
  /**
   * handleMemoryKey and handleSalesKey give it a range (0..5 and 1..9); handleQuizKey
   * treats -2 as "no answer yet".
   */
    /**
     * Shared meaning differs per game. For cleaningGame it is slot 0 to 5 or bar key 6 to 8; for
     * checkoutGame it is slot 0 to 2; for deliveryGame it is -1 for cursor mode or 1 for shift mode.
     * -1 means no slot in the first two.
     */
    /**
     * Row index into checkoutGame.slotStatus at levels 31, 33 and 40 of handleCheckoutTutorialKey, so it must
     * hold 0 to 2 by then. Trace: level 5 sets -1, level 19 sets 2 for levels 31 and 33, level 35
     * sets -1 again, and level 38 sets 1 for level 40.
     */
   /**
    * In scene 4, -1 shows the animated cursor; any other value shows the row and column bands
    * instead.
    */
    /**
     * Starts at -1, which no array index can equal.
     */
    public byte selectedSlot;
    /**
     * Set to 1 or 2 when key 1 or key 3 is pressed at level 27 or 35 of handleMakingTutorialKey, together
     * with makingGame.lane.
     */
    private byte pendingChoice;
    /**
     * Sub-screen of the main menu: 4 is the sub list, 36 a page that confirm closes back to 4, 39
     * the practice picker and 50 a yes/no prompt; any other value is handled as the top list, and
     * the loading screen sets 11 when entering scene 11.
     */
    /**
     * Popup id drawn over the list screens. The value 52 also hides the panel and the rest-list
     * contents so that only that popup shows over the header.
     */
    public byte popupId;
	/**
	 * Yes/no choice for popups, where 0 confirms and 1 declines; in state 61 it is reused as the
	 * current page number.
	 */
    /**
     * Answer of the current choice prompt, 0 or 1; reset to 0 each time a prompt opens and flipped
     * only while drawMode is 1.
     */
    /**
     * Two-way choice flag, flipped between 0 and 1 on the drawMode 80 screens. A value of 1 sends
     * handleSalesTutorialKey from level 23 to 43 and handleMakingTutorialKey from level 58 to 68, and it also
     * changes what key -7 does in both.
     */
    /**
     * Two-way choice flag that flips between 0 and 1 on horizontal keys; handleReplayPromptKey reads it
     * to pick launch or cancel, and the dialogue reads it to pick a branch at levels 32 and 35.
     */
    /**
     * Two-way choice in yes/no prompts, where 0 proceeds on confirm and 1 backs out, and the page
     * counter inside help pages; the same field serves both, so opening help resets it to 0.
     */
    public byte toggle;
    /**
     * Starts as {2, 1, 4, 0, 0}; loadGameData(1) replaces the whole array with the five bytes read
     * from coffee_0.dat, and saveGameData(2) sets element 4 to 1 the first time it finds it 0.
     */
	/**
	 * Option values edited in state 63: entry 0 wraps within 0..5, entry 1 within 0..4, and
	 * leaving the options sets entry 4 to 1. Being static, the values outlive any one canvas.
	 */
    /**
     * finishTutorial sets entry 3 to 1 once all five progress flags it checks are set.
     */
    /**
     * Static and shared: index 0 is set to 5 or 3 by the first prompt and stepped over 0..5 in
     * settings, index 1 is stepped over 0..4, index 3 widens the sub-list row range, and index 4
     * is a flag that decides what sub-list row 0 opens; a new game clears index 4.
     */
    /**
     * Public, static and mutable. Entry 3 adds extra rows to the save-slot list: with the initial
     * 0, drawMainMenu draws 2 rows.
     */
   /**
    * Entries 0 and 1 are the two option levels on screen 5. A value v fills v + 1 of the five
    * bars, so the starting values 2 and 1 show three and two bars. The field is static, so every
    * instance shares it.
    */
    /**
     * Shared by all instances; entries 0 and 1 give the number of filled marks minus one on the
     * two rows of the state 63 option popup, so 2 draws three marks.
     */
    /**
     * Static, so one copy is shared by every GameCanvas and keeps its values between instances.
     * The constructor reads entry 2 for the repaint delay, entry 4 to decide on the reset of
     * entries 0 and 1, and entry 0 for the volume.
     */
    public static byte settings[] = {2, 1, 4, 0, 0};
    /**
     * handleScenarioKey writes 1, on mid-scene hand-offs and on a skip that leaves with
     * result 1.
     */
    public byte sceneSuspended;
    private byte helpCounter;
    /**
     * Selects which scene script handleScenarioKey follows; it also indexes levelBytes at scriptId -
     * 2, so a scene that completes must have a number of at least 2.
     */
    /**
     * When exactly 120, screen 90 restores stats[0] from bonusValues instead of a flat 30; screen
     * 90 resets it to 0 on leaving.
     */
   /**
    * Scene 7 draws only when this is 1.
    */
    public byte scriptId;
    /**
     * Index of the current script line within scriptLines; handleScenarioKey moves it forward, steps it back
     * to hold a line, or jumps it to fixed lines. As a byte it cannot go past 127.
     */
    /**
     * Line counter for paged scripts on the ending, event, mode-5 and question screens; a value of
     * 0 is also what makes a result screen raise dayIndex.
     */
   /**
    * Selects which hint overlay drawState adds; each scene recognises its own set of values and
    * adds nothing for the rest.
    */
    public byte level;
    /**
     * Its length is the number of lines loaded for the current script and the level at which the
     * ending reader finishes.
     */
    private byte charFaceIds[];
    /**
     * Prompt state: 0 shows plain text, 1 has a choice prompt open, 2 holds a line for a second
     * press that confirms an outcome. One branch stores -1, which blocks both the skip key, since
     * it tests for 0, and the flip keys, since they test for 1.
     */
    /**
     * Prompt state for the dialogue handlers: 0 pages through text, 1 waits for a choice key, and
     * any wrong key switches to an error state (80 in handleTalkKey, 100 in handleCleaningTutorialKey) that
     * the select key clears back to 1.
     */
   /**
    * Hints are drawn only while this is 1; scene 7 sets it to 100 when the level 16 run-in ends,
    * which also stops its unit drawing.
    */
    public byte drawMode;
    /**
     * Progress counter for ordered key sequences. At level 19 of handleCheckoutTutorialKey it counts how many
     * of keys 1, 2, 3 are done. At level 14 of handleDeliveryTutorialKey it walks 0 to 3 through up, down,
     * left, right and returns to 0 on the last move.
     */
   /**
    * Picks the hint placement: the highlighted box in scene 3 level 19, the marker cell (0 to 3)
    * in scene 4 level 14, and the sprite window in scene 2 levels 47 and 48.
    */
    private byte tutorialStep;
    /**
     * Background index handed to paintScreen for states 11 to 22. enterState sets it, for example
     * 15 gives 2 and 22 gives 8.
     */
    /**
     * Set to 3, 4, 7 or 8 when the checkoutGame, deliveryGame, salesGame or makingGame object is
     * created.
     */
    /**
     * Which activity produced the result screen: 5 is a course, 6 is an exam. Any other value
     * skips grading but still runs the stat update.
     */
    private byte bgIndex;
    /**
     * Set to 0 on mid-scene hand-offs and to 1 when a scene ends by advancing, except scenes 4, 8
     * and 12, which put it back to 0.
     */
    /**
     * Set to 1 for the duration of each prepareScene call made from a result screen, then back
     * to 0.
     */
    public byte inBattle;
    /**
     * Completion flags indexed by scriptId - 2; a 1 is written when a scene ends by the skip key
     * or by an advance landing on the end of scriptLines or on a line that ends the scene.
     */
    /**
     * Progress flags kept 11 bytes apart per game; finishTutorial writes the first byte of a game's
     * block and tests offsets 0, 11, 22, 33 and 55, which are games 0, 1, 2, 3 and 5.
     */
    /**
     * 66 bytes, zeroed when the constructor runs.
     */
	/**
	 * Flat table read as levelBytes[tempIndex * 11 + bracket], so each tempIndex owns 11 entries,
	 * one per bracket 0 to 10.
	 */
    public byte levelBytes[];
    /**
     * Set to fixed codes by particular lines and choices: 1, 3, 5, 7, 10 and -1 are the values
     * written by handleScenarioKey.
     */
    /**
     * Picks which level thresholds apply on event screen 80 (1, 3, 5 or 7); it becomes -1 after an
     * event ends or a cup win, and the mode-5 examination load on the loading screen requires -1.
     */
    public byte eventId;
    /**
     * On screen 11 it selects the key handler (0..3 or 5); on screen 120 it tracks the question: 0
     * asking, 1 wrong answer, 2 right answer, 3 reward given.
     */
    public byte battleSubState;
    /**
     * Rows differ in length (13 to 17 bytes), so index through each row's own length or its
     * leading count.
     */
    private byte calendarDays[][];
	/**
	 * For each cursorIndex entry, the entry to move to for keys 2, 8, 4 and 6 (columns 0 to 3).
	 */
    // navTable columns: up, down, left, right
    /**
     * Per slot, the slot reached by up, down, left and right in columns 0..3, used while endingId
     * is 1.
     */
    private byte navTable[][];
	/**
	 * One {month, day} pair per slot; finishSequence advances all three and tests only row 0 for
	 * events.
	 */
    /**
     * A new game sets column 0 of rows 0..2 to 1 and column 1 to 1, 2 and 3.
     */
    /**
     * [0][0] is a 1-based month and [0][1] indexes the day inside calendarDays[month-1]; month 3
     * reads calendarDays[2].
     */
    /**
     * Three rows of two bytes, allocated zeroed in the constructor.
     */
    public byte currentDate[][];
   /**
    * Vertical offset in pixels of each title letter, one of 0, 1, 3, 5 or 6. It needs at least 11
    * entries because the bounce loop runs up to index 10.
    */
    /**
     * Eleven entries, matching the length of columnDirections.
     */
    private byte columnHeights[];
   /**
    * Per-letter bounce direction: 0 means rising, and any non-zero value means falling or resting
    * at 0.
    */
    private byte columnDirections[];
   /**
    * Number of title letters currently moving. It is capped at 11, and a negative value is a pause
    * that counts back up to 0.
    */
    private byte columnCount;
	/**
	 * Slot the next item goes into, 0..2; filling the last slot clamps it back to 2 and closes the
	 * activity.
	 */
    /**
     * Cleared to 0 when the level 64 choice is confirmed and when the level 78 line switches
     * scenes.
     */
    private byte aux;
    /**
     * Three slot entries whose values pick the label, name or mini-game. -1 marks an empty slot,
     * and the detail panel is drawn only when slot 0 is not empty.
     */
	/**
	 * Three loadout slots holding an item code, or -1 when empty; key 35 starts play only when
	 * none is -1.
	 */
    /**
     * Three selection slots, set to the same value when a scene is launched and to -1 when the
     * menu is cancelled or the level 60 choice is confirmed.
     */
	/**
	 * Three item slots indexed by dayIndex; finishSequence sets all of them to -1 when a
	 * sequence ends.
	 */
    /**
     * Three activity ids indexed by dayIndex; -1 in all three means none is picked yet, which
     * the loading screen tests. Ids 0..2 map to scenes 15..17, id 5 to 21 and id 6 to 22.
     */
    /**
     * Three plan slots; -1 marks an empty slot and is skipped. In drawLocations values below 8
     * index labels and values of 8 or more index itemNames (value 9 gives itemNames[1]); in
     * drawSchedule the value picks a group in iconOffsets.
     */
    /**
     * itemIndexes[dayIndex] is the case value that picks which game's results drawResult grades; 5 and
     * 6 are mapped onto rows of their own in gridOffsets and costTable.
     */
    /**
     * Read with dayIndex in loadScreen's case 90, where the stored value minus 8 picks the
     * restImg number.
     */
    public byte itemIndexes[];
	/**
	 * Entries from index 4 give the shop price per row, in units of 10000.
	 */
    /**
     * Indexed by itemIndexes[dayIndex] minus 8 on screen 90.
     */
    /**
     * Rest table read as a fixed layout: entries 0 to 3 are the gain shown for each row, and
     * entries 5 to 7 are the costs of rows 1 to 3, shown with "0000" appended.
     */
    private byte bonusValues[];
  /**
   * In handleSalesKey, a nonzero grid[3][0] adds a second timing entry,
   * timings[(grid[3][0]-1)*3+2], to every hit window.
   */
    /**
     * grid[0][0] adds to each pour in the cleaningGame game. grid[1][0] of 1 disables # in the
     * checkoutGame game and always grants the late bonus when 0 scores.
     */
	/**
	 * For each upgrade row, [0] is the current level and [1] the highest level allowed.
	 */
    /**
     * A new game zeroes column 0 of rows 0..5.
     */
    /**
     * Column 0 of row animStep selects one of three price levels; drawDialog reads
     * prices[grid[animStep][0] + animStep*3].
     */
    public byte grid[][];
	/**
	 * Upgrade prices, three per row, indexed by current level + row*3 and scaled by 10000.
	 */
    private byte prices[];
    /**
     * Changed by the cleaningGame keys (+30, the bar tier costs, +10) and by 0 in the deliveryGame game
     * (+50); as a short it can go negative.
     */
    /**
     * Zeroed together with bonusTable when a finished scene releases its images.
     */
    /**
     * Stored as a short, but drawResult multiplies it by 100 in int arithmetic, so the product
     * cannot overflow.
     */
    public short score;
    /**
     * Holds both clip widths and horizontal offsets into the icon sprite sheets. For example, the
     * item row passes iconOffsets[3] as the width and iconOffsets[14] as the shift.
     */
    /**
     * Read as three parallel groups of 11: entry k holds a clip width, entry 11+k a horizontal
     * image shift and entry 22+k a vertical offset.
     */
    private short iconOffsets[];
    /**
     * Row 0 holds the highlight x at [k] and y at [7+k], row 2 the panel origin in the same
     * layout, and row 3 the highlight width at [k] and image shift at [7+k], for seven locations.
     */
    /**
     * Read as x at index k and y at index k+7 of row 1, for example [1][0] with [1][7], and [1][6]
     * with [1][13].
     */
    private short layoutPositions[][];
	/**
	 * Text offsets per page of help topic 1; a positive value starts the page inside the loaded
	 * chunk.
	 */
    /**
     * Per page of help topic 1, the text start offset: a positive value is a later spot in the
     * loaded section, while 0 or -1 marks a page that starts a section.
     */
    private short helpOffsets[];
	/**
	 * Row 3 gives the activity 37 price for rows 0..2, in units of 100.
	 */
    /**
     * Prices per place row. Columns 0 to 2 are the per-row amounts, printed with "00" appended,
     * and column 3 is the shared value printed in the middle column.
     */
    /**
     * drawDialog reads row 3, indexed by animStep 0 to 2, and the text "00" is appended after it,
     * so a stored 5 is shown as 500.
     */
    private short costTable[][];
    public short shiftXY[];
    /**
     * Entries 0-3 are tab x positions, 4-7 tab widths and 8-11 tab image shifts;
     * only entries 12-16 are used as row y coordinates.
     */
    private short scheduleLayout[];
    /**
     * Indexed as [palette][layer][component]; drawFrame reads layers 0 to 5, each an RGB triple
     * passed to fillRect or drawLine.
     */
    private short colorTable[][][];
    /**
     * The value 100 is written together with nextScene each time a scene change is requested.
     */
   /**
    * Scenes 2, 3, 4 and 8 draw their full screen only when this is 11; otherwise scene 3 draws
    * just its board and the others draw nothing.
    */
    /**
     * hideNotify stores 999 here after saving the old value, and a later hideNotify returns at
     * once while it is still 999.
     */
    public int screenId;
    /**
     * Screen id copied into screenId when the fadingOut branch reaches subState 0.
     */
   /**
    * Scene that `paintTransition` draws while the striped fade covers or uncovers the screen.
    */
    private int nextScene;
   /**
    * Picks sprite frames by shifting clipped images left by a multiple of the frame width, and
    * gates the pointer sprites, which appear only while it is 0.
    */
   /**
    * Alternates 0 and 1 each frame. It selects the blinking frame of the board cursor on screen
    * 17.
    */

    public int frameToggle;
    public int activityCode;
  /**
   * In handleSalesKey, stats[9] picks the timing row whose third entry (index stats[9]*3+2) is
   * the base hit-window width.
   */
    /**
     * stats[4] selects the levelConfigs row used by the * roll.
     */
	/**
	 * [1] is the balance that purchases are checked against and deducted from; [2] is compared
	 * with gridOffsets to unlock tiers; other entries record chosen tiers.
	 */
    /**
     * stats[0] is capped at maxStamina on screen 90 and drops by 5 on a cup win; stats[3] climbs to at
     * most 5 and gates the best ending; stats[2] gains bonusTable[4] on a cup win.
     */
    /**
     * Index 0 is shown over maxStamina as "a/b", index 1 is the amount shown by the split-text helpers,
     * index 2 is shown on the first status line, and index 3 picks one of six clipped images in
     * drawSchedule.
     */
    public int stats[];
    /**
     * Divisor for the gauge width and the shown maximum, so it must be nonzero whenever the gauge
     * is drawn.
     */
    /**
     * Upper limit for stats[0]; both start at 100.
     */
    public int maxStamina;
    /**
     * Its first 7 entries are zeroed on release, so the array must hold at least 7 entries.
     */
    /**
     * finishTutorial clears its first eight entries, so the array must hold at least eight.
     */
    /**
     * Result scratch values: index 4 is the proficiency gained, 5 selects the face image, 6
     * selects the frame strip and 7 is the grade, normally 0 to 10.
     */
    /**
     * drawResult writes slots 0 to 5: base pay, bonus or penalty, total, the constant 3, skill
     * gain and grade (0 best, 3 worst).
     */
    private int bonusTable[];
	/**
	 * For each cursorIndex entry, the three stats[2] thresholds that unlock tiers 0..2.
	 */
    /**
     * Column 3 of rows 0, 1, 2, 3 and 5 grows by 5, 3 or 1 when a choice outcome is confirmed, so
     * a scene's choice leaves a lasting change here.
     */
    /**
     * Element 3 of row 3 or row 5 is raised by 3 on the drawMode 50 step of handleSalesTutorialKey or
     * handleMakingTutorialKey respectively.
     */
    /**
     * Per slot, column 3 is a score compared with column 8: a slot whose column 3 reaches column 8
     * counts as met in the ending checks, and a right answer on screen 120 adds 2 to column 3.
     */
    /**
     * Per-place job data. Columns 0 to 2 are the action points each of the three rows needs;
     * columns 3 and 4 feed the wage bonus on the job list.
     */
    /**
     * Per location k, [3] is the number printed on the third text line, [5] the index into images,
     * [6] the x offset and [7] how far the picture is raised.
     */
    /**
     * drawResult reads columns 3 and 4 of a row to build the level part of the base pay.
     */
    public int gridOffsets[][];
    /**
     * Gauge shine offsets. Entries 2 and 3 move each frame; entries 0 and 1 keep the start values
     * set in subState 5.
     */
    private short shineOffsets[];
    /**
     * State of the linear congruential generator; each random call replaces it with the next
     * value.
     */

    private long seed;
    private String talentNames[];

    private String itemNames[];
    private String labels[];
    private String ownerNames[];
    private String choiceNames[];
    private String placeNames[];
    private String helpLines[];
    /**
     * charNames, scriptLines, dialogLines and errorMessages are never assigned in the constructor,
     * so they stay null until filled elsewhere.
     */
    private String charNames[];
    /**
     * Script of the current scene. Its length is the end-of-scene test, and the advance path reads
     * it on every press, so it must be loaded before an advance key arrives; it is set to null
     * when an advance ends the scene.
     */
    private String scriptLines[];
    private String dialogLines[];
    /**
     * Nine lines of opening_error; its first line, parsed as an integer, is the toggle value that
     * counts as the right answer on screen 120.
     */
    private String errorMessages[];
    /**
     * Name of the script being paged; ending and examination loads build it from a prefix and an
     * index.
     */
    public String currentScript;
	/**
	 * Image groups shared with the other screens. enterState sets several of them to null before a
	 * mini-game starts, so any later drawing of them must follow a reload.
	 */
    /**
     * Released together with images and backgrounds when a completed scene frees its resources,
     * and reloaded only through later calls outside handleScenarioKey.
     */
    public Image guests[][];
    private Image menuImages[];
  /**
   * Allocated with four entries when the star key opens memoryGame state 3, and set back to null
   * when that state closes, so a null value is what makes loadImageSet(2) run again on the next
   * opening.
   */
    /**
     * drawFrame uses indexes 0 to 3 as the four corners; drawResult uses 4 to 8 and 10.
     */
    private Image popupImages[];
    /**
     * Art for the scene being built. paintScreen sets it to null on every path that builds a
     * background, so it must be loaded again before the next build.
     */
    public Image introImages[];
    /**
     * Art that paintScreen reads but never clears: scene 0 reads it directly and scene 7 reads it
     * through salesGame's game.
     */
    public Image images[];
    /**
     * Scene 3 draws icons[1] into its buffer. paintScreen never clears this array.
     */
    public Image icons[];
    private Image cardImages[];
    private Image faceImages[];
    private Image optionImages[];
    /**
     * Filled with two images on reaching level 33 of handleCheckoutTutorialKey.
     */
    /**
     * Replaced with a new array when the dialogue reaches levels 59 or 60; handleCleaningTutorialKey writes
     * index 2, so at that point the array must already hold at least three entries.
     */
   /**
    * In most hints, index 0 is the marker, index 1 its blinking highlight drawn one pixel up and
    * left, and index 2 the digit strip passed to drawNumber.
    */
    private Image effectImages[];
   /**
    * Pointer sprites drawn under a hint while frameToggle is 0; scene 3 levels 33 and 35 use index
    * 1, and all other levels use index 0.
    */
    private Image pointerImages[];
    private Image cornerImages[];
    /**
     * Screen to return to when pause screen 999 is left with -7, together with savedSound and
     * savedSoundLoop.
     */
    /**
     * Set only by hideNotify, together with savedSoundLoop and savedSound.
     */

    private int savedScreen;
    /**
     * hideNotify stores here the loop flag of the sound that was playing at the moment of hiding.
     */

    private boolean savedSoundLoop;
    private int savedSound;
    /**
     * 0 until the first prompt is answered; while 0, every key except -7 and -6 is ignored.
     */
   /**
    * When 0, only the sound prompt is drawn and every other screen is skipped.
    */
    private byte soundAsked;
    /**
     * 0 means no prompt, 1 the first step started from main-menu row 5, and 2 the second step,
     * whose -7 calls destroyApp(true).
     */
   /**
    * Values 1 and 2 replace all normal drawing with the quit confirmation or the final image.
    */
    private byte exitMode;
    /**
     * Holds the pointer x coordinate; it is -1 between touches.
     */
    private int pointerX;
    /**
     * Holds the pointer y coordinate; it is -1 between touches.
     */
    private int pointerY;
    /**
     * Starts as "" rather than null, like rightSoftKeyLabel.
     */
    private String leftSoftKeyLabel;
    private String rightSoftKeyLabel;

    /*
     * Loads and draws the picture, menu and help-text resources for a set of game screens and popups.
     * loadScreen takes a screen id and fills that screen's image arrays, mostly with plain loads.
     * Recoloured variants come from a short-lived PaletteImageLoader, whose srcPalette and dstPalette
     * tables are read by readDataTable just before each of its loads. drawGameMenu picks a popup layout
     * from state and draws it with optionImages, cornerImages and the cursors menuIndex, optionCursor
     * and animFrame. Help text is loaded into dialogLines by loadHelpPage and drawn by drawHelpPage,
     * paged by toggle. hideNotify stores the current screen, sound id and sound status and parks screenId
     * at 999.
     */
	/**
	 * Row under the cursor inside an open activity; it wraps over 0..5 on the upgrade list (cursorIndex
	 * 2), over 0..3 elsewhere, and over the unlocked tiers in activity 39.
	 */
    /**
     * Reset to 0 on scene changes; at level 57 the select key confirms only when it is 0.
     */
    /**
     * Highlighted list row, 0 to 3. Each step moves the highlight down one row pitch,
     * TextRenderer.lineHeight + 4 pixels.
     */
   /**
    * Step of the main-menu selection animation. Values 0 to 3 play the animation, and -1 shows the
    * resting pose.
    */
    private byte animStep;
    /**
     * drawResult checks for the value 3, which selects the restart prompt instead of the results
     * panel.
     */
    public byte playMode;
	/**
	 * Highlighted menu entry, 1..4, while state is 4; handleMenuKey acts on it once an entry is
	 * selected.
	 */
    /**
     * Values 0..4 pick the practice activity while popupId is 39; the value 100 marks the
     * loading screen as showing the help reader.
     */
    /**
     * One-based: drawGameMenu's state 4 highlights row i when i equals menuIndex minus 1, so 0
     * highlights no row.
     */
    private byte menuIndex;
	/**
	 * Option row edited in state 63 (0 or 1), also used as the index into settings.
	 */
    private byte optionCursor;
    /**
     * Step of the mode-2 ending flow: confirm moves 0 to 1, 1 to the yes/no prompt 2, and 3 back
     * to 0; 4 loads ending_100 directly; 50..54 and 100 mean an ending script is being paged.
     */
    private byte endingId;

    // ===========================
    // 界面加载 — 按需加载各界面所需图像资源
    // ===========================
    public final void loadScreen(int id) {
        // A fresh loader is made on every call and dropped again before returning, so palette
        // tables never carry over from one screen to the next.
        paletteLoader = new PaletteImageLoader();
        switch (id) {
            case 0: {
                menuImages = new Image[2];
                menuImages[0] = loadImage("gameTitle/img616");
                menuImages[1] = loadImage("gameTitle/nhalf_logo");
                break;
            }
            case 1: {
                menuImages = loadImages(12, "gameTitle/intro_");
                badgeImage = loadImage("gameSelect/mapObj_15");
                barImages = new Image[2];
                barImages[0] = loadImage("loading/ok");
                barImages[1] = loadImage("loading/loading_3");
                break;
            }
            case 2: {
                menuImages = new Image[15];
                // Fills slots 0 to 10 with gameImg_0 to gameImg_10; slot 12 is a plain gameImg_14,
                // slots 11 and 13 are recoloured gameImg_2 and gameImg_14, and slot 14 is left
                // empty here.
                for (byte b = 0; b < 11; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                }
                menuImages[12] = loadImage("gameMenu/gameImg_14");
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_4");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_4");
                // Both palette tables must be assigned before this call, since the loader reads
                // them at load time.
                menuImages[11] = this.paletteLoader.loadImage("gameMenu/gameImg_2", 1);
                menuImages[13] = this.paletteLoader.loadImage("gameMenu/gameImg_14", 1);
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 6: {
                menuImages = new Image[13];
                for (byte b = 0; b < 12; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                }
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_4");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_4");
                menuImages[12] = this.paletteLoader.loadImage("gameMenu/gameImg_11", 1);
                break;
            }
            case 5: {
                menuImages = new Image[18];
                for (byte b = 0; b < 2; ++b) {
                    // Worked through: b=0 fills slot 3 with gameOption_0 and slot 5 with
                    // gameOption_0 via loadMirrorImage; b=1 fills slot 4 with gameOption_1
                    // and slot 7 with gameOption_2 via loadMirrorImage.
                    menuImages[b + 3] = loadImage(new StringBuffer().append("gameOption/gameOption_").append(b).toString());
                    menuImages[5 + (b << 1)] = loadMirrorImage(new StringBuffer().append("gameOption/gameOption_").append(b << 1).toString());
                }
                menuImages[6] = loadImage("gameOption/gameOption_2");
                // Slots 8 to 14 take gameOption_3 to gameOption_9; after the next loop slots 0 to
                // 2 hold gameImg_0 to 2 and 15 to 17 recoloured gameOption_6 to 8, so all 18 slots
                // are set.
                for (byte b = 0; b < 7; ++b) {
                    menuImages[b + 8] = loadImage(new StringBuffer().append("gameOption/gameOption_").append(b + 3).toString());
                }
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_1");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_1");
                for (byte b = 0; b < 3; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                    menuImages[b + 15] = this.paletteLoader.loadImage(new StringBuffer().append("gameOption/gameOption_").append(b + 6).toString(), 1);
                }
                break;
            }
            case 35: {
                // This case returns from inside the inner switch and so skips the shared release
                // at the end; each branch therefore clears the loader itself.
                this.sound.play(101, true);
                switch (this.bgIndex) {
                    case 5:
                    case 6: {
                        // Backgrounds 5 and 6 use a ten-slot popup array with sets 6 and 4. Any
                        // other background uses eleven slots, with set 2 in playMode 3 or set 6
                        // otherwise, then set 4 and stateObj_2 in slot 10.
                        popupImages = new Image[10];
                        this.loadImageSet(6);
                        this.loadImageSet(4);
                        this.paletteLoader.srcPalette = null;
                        this.paletteLoader.dstPalette = null;
                        this.paletteLoader = null;
                        return;
                    }
                    default: {
                        popupImages = new Image[11];
                        if (this.playMode == 3) {
                            this.loadImageSet(2);
                        } else {
                            this.loadImageSet(6);
                        }
                        this.loadImageSet(4);
                        popupImages[10] = loadImage("charState/stateObj_2");
                        this.paletteLoader.srcPalette = null;
                        this.paletteLoader.dstPalette = null;
                        this.paletteLoader = null;
                        return;
                    }
                }
            }
            case 10: {
                // Only slots 0, 1 and 7 are filled directly; the rest are left to loadImageSet(3).
                introImages = new Image[10];
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_0");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_0");
                introImages[0] = this.paletteLoader.loadImage("miniGame_8/mini_8_1", 1);
                introImages[1] = loadImage("intro/introImg_0");
                introImages[7] = loadImage("intro/introImg_1");
                this.loadImageSet(3);
                break;
            }
            case 13: {
                introImages = new Image[6];
                images = new Image[28];
                introImages[0] = loadImage("charState/state_0");
                introImages[3] = loadImage("charState/state_2");
                introImages[4] = loadImage("charState/state_3");
                introImages[5] = loadImage("charState/state_7");
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_3");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_3");
                introImages[1] = this.paletteLoader.loadImage("charState/state_1", 1);
                // The second palette pair is read as a 1 by 3 table, not 2 by 3, and the same
                // source image state_1 is recoloured again into slot 2.
                this.paletteLoader.srcPalette = this.readDataTable(1, 3, "paletteSRC_5");
                this.paletteLoader.dstPalette = this.readDataTable(1, 3, "paletteNEW_5");
                introImages[2] = this.paletteLoader.loadImage("charState/state_1", 1);
                images[0] = loadImage("charFace/char_0");
                images[1] = loadImage("charState/stateObj_2");
                for (byte b = 0; b < 7; ++b) {
                    images[b + 5] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 3).toString());
                }
                images[12] = loadImage("miniGame_2/mini_2_10");
                images[13] = loadImage("gameSelect/map_6");
                for (byte b = 0; b < 3; ++b) {
                    images[b + 14] = loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(b + 30).toString());
                    images[b + 23] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 16).toString());
                }
                // With b at 0 and 1 this fills slots 2 and 3 with stateObj_0 and 1, 17 and 18 with
                // stateObj_12 and 13, and 20 and 21 with stateObj_14 and 15; slots 19 and 22 then
                // take resource loads of stateObj_12 and 14.
                for (byte b = 0; b < 2; ++b) {
                    images[b + 2] = loadImage(new StringBuffer().append("charState/stateObj_").append(b).toString());
                    images[b + 17] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 12).toString());
                    images[b + 20] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 14).toString());
                }
                images[19] = loadMirrorImage("charState/stateObj_12");
                images[22] = loadMirrorImage("charState/stateObj_14");
                images[27] = loadImage("charState/stateObj_19");
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_6");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_6");
                images[4] = this.paletteLoader.loadImage("charState/stateObj_0", 1);
                this.paletteLoader.srcPalette = this.readDataTable(1, 3, "paletteSRC_7");
                this.paletteLoader.dstPalette = this.readDataTable(1, 3, "paletteNEW_7");
                images[26] = this.paletteLoader.loadImage("fontImg/numFont_1", 1);
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 12: {
                introImages = new Image[13];
                images = new Image[21];
                // Sets intro slots 0 to 3 from map_0 to map_3; with the next loop and the single
                // loads, intro slots 0 to 8 and 10 to 12 are filled, leaving slot 9 empty.
                for (byte b = 0; b < 4; ++b) {
                    introImages[b] = loadImage(new StringBuffer().append("gameSelect/map_").append(b).toString());
                }
                for (byte b = 0; b < 2; ++b) {
                    introImages[b + 5] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 4).toString());
                    introImages[b + 10] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 8).toString());
                    images[b + 7] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 6).toString());
                    images[b + 11] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 8).toString());
                    // b=0 gives slot 18 from stateObj_17 and b=1 gives slot 20 from stateObj_19,
                    // leaving odd slot 19 for mapObj_12 below.
                    images[18 + (b << 1)] = loadImage(new StringBuffer().append("charState/stateObj_").append(17 + (b << 1)).toString());
                    images[b + 9] = loadMirrorImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 6).toString());
                }
                introImages[7] = loadImage("charState/stateObj_1");
                introImages[8] = loadImage("gameSelect/map_6");
                introImages[4] = loadMirrorImage("gameSelect/map_2");
                introImages[12] = loadImage("gameSelect/map_8_1");
                images[0] = loadImage("gameSelect/mapObj_0");
                images[17] = loadImage("miniGame_1/miniObj_0_26");
                images[19] = loadImage("gameSelect/mapObj_12");
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_2");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_2");
                // numFont_1 is kept twice: slot 6 is the recoloured copy and slot 16 the plain
                // one. Image slots 1 to 5, 14 and 15 are not filled in this case.
                images[6] = this.paletteLoader.loadImage("fontImg/numFont_1", 1);
                images[16] = loadImage("fontImg/numFont_1");
                images[13] = loadImage("gameSelect/mapObj_8_1");
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 80:
            case 90:
            case 110: {
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_0");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_0");
                introImages = new Image[7];
                introImages[0] = this.paletteLoader.loadImage("miniGame_8/mini_8_1", 1);
                switch (id) {
                    case 80: {
                        // The event picture is named after eventId, for example eventId 3 gives
                        // intro/event3.
                        introImages[1] = loadImage(new StringBuffer().append("intro/event").append(this.eventId).toString());
                        break;
                    }
                    case 90: {
                        // scriptId 100 uses fixed pictures restImg_0 and restImg_4. Otherwise the
                        // scheduled entry minus 8 is used, so a schedule value of 10 at dayIndex
                        // gives restImg_2.
                        if (this.scriptId == 100) {
                            introImages[1] = loadImage("intro/restImg_0");
                            introImages[6] = loadImage("intro/restImg_4");
                            break;
                        }
                        introImages[1] = loadImage(new StringBuffer().append("intro/restImg_").append(this.itemIndexes[this.dayIndex] - 8).toString());
                        break;
                    }
                    case 110: {
                        // Ending ids 50 to 54 map directly to ending_50 to ending_54 and id 100 to
                        // ending_5.
                        if (this.endingId >= 50 && this.endingId <= 54) {
                            introImages[1] = loadImage(new StringBuffer().append("ending/ending_").append(this.endingId).toString());
                            break;
                        }
                        if (this.endingId == 100) {
                            introImages[1] = loadImage("ending/ending_5");
                            break;
                        }
                        // Any other endingId leaves slot 1 unset.
                        break;
                    }
                }
                this.loadImageSet(3);
                popupImages = new Image[4];
                this.loadImageSet(2);
                // Cleared after loading, whereas case 36 sets it to 36.
                this.activityCode = 0;
                break;
            }
            case 36: {
                // The loop and the loads after it fill all twelve slots: 0 to 1, 3 to 4 and 10 to
                // 11 in the loop, then 2 and 5, recoloured 6 and 7 from two palette pairs, and 8
                // and 9.
                this.animStep = 0;
                this.activityCode = 36;
                menuImages = new Image[12];
                for (byte b = 0; b < 2; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 2).toString());
                    menuImages[b + 3] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 4).toString());
                    menuImages[b + 10] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 13).toString());
                }
                menuImages[2] = loadMirrorImage("gameSelect/map_2");
                menuImages[5] = loadImage("gameSelect/map_6");
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_2");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_2");
                menuImages[6] = this.paletteLoader.loadImage("fontImg/numFont_1", 1);
                this.paletteLoader.srcPalette = this.readDataTable(2, 3, "paletteSRC_3");
                this.paletteLoader.dstPalette = this.readDataTable(2, 3, "paletteNEW_3");
                menuImages[7] = this.paletteLoader.loadImage("charState/state_1", 1);
                menuImages[8] = loadImage("charState/stateObj_20");
                menuImages[9] = loadImage("charState/state_0");
                break;
            }
            case 38: {
                // State 61 makes drawGameMenu render the help page, and the text renderer's start index
                // and wrap flag are zeroed so the page starts from its first line.
                this.state = 61;
                popupImages = new Image[4];
                this.loadImageSet(2);
                this.loadImageSet(1);
                optionImages = new Image[5];
                optionImages[0] = loadImage("charFace/char_4");
                this.toggle = 0;
                TextRenderer.startIndex = 0;
                TextRenderer.textEnded = 0;
                break;
            }
            case 32: {
                popupImages = new Image[4];
                // Popup slots 0 to 3 take popup_8 to popup_11.
                for (byte b = 0; b < 4; ++b) {
                    popupImages[b] = loadImage(new StringBuffer().append("gamePopup/popup_").append(b + 8).toString());
                }
                break;
            }
            default:
                break;
        }
        // === 释放调色板加载器 ===
        this.paletteLoader.srcPalette = null;
        // Shared release for every case except 35, which returns early after doing the same.
        this.paletteLoader.dstPalette = null;
        this.paletteLoader = null;
    }

    // ---- 从 dat 目录读取的调色板/数据表 ----
    public final byte[][] readDataTable(int width, int height, String file) {
        byte[][] data = new byte[width][height];
        try {
            InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(file).append(".dat").toString());
            DataInputStream in = new DataInputStream(stream);
            // Any exception, including a missing resource or a file that is too short, is
            // swallowed, and entries not yet read keep Java's default of 0.
            for (int i = 0; i < width; ++i) {
                for (int j = 0; j < height; ++j) {
                    data[i][j] = in.readByte();
                }
            }
            stream.close();
            in.close();
        } catch (Exception exception) {
        }
        // The array is returned even after a failure, so callers always get a full-sized table.
        return data;
    }

    // ---- 解析角色名、头像编号与头像图像 ----
    private void loadCharacters(String file) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(file).append(".dat").toString());
            DataInputStream in = new DataInputStream(stream);
            // Expected layout: a short count of face ids, a byte count of names, that many readUTF
            // names, the face-id bytes, then one face byte per name.
            short faceIdCount = in.readShort();
            this.charNames = new String[in.readByte()];
            faceImages = new Image[this.charNames.length];
            this.charFaceIds = new byte[faceIdCount];
            for (int i = 0; i < this.charNames.length; ++i) {
                this.charNames[i] = in.readUTF();
            }
            // charFaceIds is filled in file order and holds faceIdCount entries, independent of the
            // number of names.
            for (int i = 0; i < faceIdCount; ++i) {
                this.charFaceIds[i] = in.readByte();
            }
            for (int i = 0; i < this.charNames.length; ++i) {
                byte faceId;
                // A face byte of -1 leaves that name's faceImages slot null; any other value loads
                // charFace/char_<value>.
                if ((faceId = in.readByte()) != -1) {
                    faceImages[i] = loadImage(new StringBuffer().append("charFace/char_").append(faceId).toString());
                    // Face 7 additionally fills the single faceSpecialImage field, so a later face
                    // 7 replaces an earlier one's extra image.
                    if (faceId == 7) {
                        faceSpecialImage = loadImage("charFace/char_7_0");
                    }
                }
            }
            // Errors are swallowed, so a broken file leaves whatever was parsed before the failure
            // in the fields.
            stream.close();
            in.close();
        } catch (Exception exception) {}
    }

    // ===========================
    // 弹出菜单与选项绘制
    // ===========================
    private void drawGameMenu(Graphics g) {
        int i;
        // The full-screen clip comes first so that an earlier narrower clip cannot cut off the
        // popup.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // States 4 and 62 share the same boxed frame, built from a fill, light and dark edge
        // lines, and four corner images.
        if (this.state == 4 || this.state == 62) {
            // 背景、边框与四角
            fillRect(g, 69, 71, 101, 98, 219, 124, 0);
            fillRect(g, 67, 79, 1, 86, 255, 255, 255);
            fillRect(g, 171, 74, 1, 86, 255, 255, 255);
            fillRect(g, 78, 68, 89, 1, 255, 255, 255);
            fillRect(g, 73, 170, 89, 1, 255, 255, 255);
            fillRect(g, 68, 79, 2, 86, 80, 0, 0);
            fillRect(g, 169, 74, 2, 86, 80, 0, 0);
            fillRect(g, 78, 69, 89, 2, 80, 0, 0);
            fillRect(g, 73, 168, 89, 2, 80, 0, 0);
            fillRect(g, 71, 79, 1, 86, 80, 0, 0);
            fillRect(g, 167, 74, 1, 86, 80, 0, 0);
            fillRect(g, 78, 72, 89, 1, 80, 0, 0);
            fillRect(g, 73, 166, 89, 1, 80, 0, 0);
            g.drawImage(this.cornerImages[0], 67, 68, 20);
            g.drawImage(this.cornerImages[1], 166, 68, 20);
            g.drawImage(this.cornerImages[2], 67, 165, 20);
            g.drawImage(this.cornerImages[3], 161, 160, 20);
        }
        switch (this.state) {
            case 4: {
                for (i = 0; i < 4; ++i) {
                    // For row i the strip is taken from i*12 pixels down the source, so each
                    // 12-pixel band of optionImages[0] or [1] is one menu entry, placed 15 pixels
                    // apart.
                    if (i == this.menuIndex - 1) {
                        drawImageClipped(g, this.optionImages[1], 90, 90 + i * 15, 57, 12, 90, 90 + i * 15 - i * 12);
                        // The selected row also gets optionImages[2], placed at 102 plus 16 times
                        // the row.
                        g.drawImage(this.optionImages[2], 90, 102 + (i << 4), 20);
                    } else {
                        drawImageClipped(g, this.optionImages[0], 90, 90 + i * 15, 57, 12, 90, 90 + i * 15 - i * 12);
                    }
                }
                return;
            }
            case 61: {
                this.drawHelpPage(g, this.animFrame);
                return;
            }
            case 62: {
                // Row animFrame uses optionImages[4] and the others optionImages[3], 16 pixels
                // apart.
                for (i = 0; i < 4; ++i) {
                    if (i == this.animFrame) {
                        drawImageClipped(g, this.optionImages[4], 93, 90 + (i << 4), 49, 12, 93, 90 + (i << 2));
                        continue;
                    }
                    drawImageClipped(g, this.optionImages[3], 93, 90 + (i << 4), 49, 12, 93, 90 + (i << 2));
                }
                return;
            }
            case 63: {
                int n;
                int frame;
                drawFrame(g, 22, 92, 211, 105, 6, 0, 188);
                for (i = 0; i < 2; ++i) {
                    // frame is the strip index for the row label: 0 for row 0 and 2 for row 1,
                    // skipping 1, so the source x passed is 88 on row 0 and 18 on row 1.
                    frame = i;
                    g.drawImage(this.optionImages[5], 52, 83 + i * 29, 20);
                    for (n = 0; n < 15; ++n) {
                        g.drawImage(this.optionImages[6], 58 + (n << 3), 83 + i * 29, 20);
                    }
                    g.drawImage(this.optionImages[7], 178, 83 + i * 29, 20);
                    // The row under optionCursor uses optionImages[17] for its label, the other
                    // optionImages[13].
                    if (i == this.optionCursor) {
                        if (i == 1) {
                            frame = i + 1;
                        }
                        drawImageClipped(g, this.optionImages[17], 88, 90 + i * 29, 35, 12, 88 - frame * 35, 90 + i * 29);
                    } else {
                        if (i == 1) {
                            frame = i + 1;
                        }
                        drawImageClipped(g, this.optionImages[13], 88, 90 + i * 29, 35, 12, 88 - frame * 35, 90 + i * 29);
                    }
                    switch (i) {
                        case 0:
                        case 1: {
                            int limit = 5;
                            // Five empty marks are drawn 7 pixels apart from x 136, for example x
                            // 136, 143, 150, 157 and 164.
                            for (n = 0; n < limit; ++n) {
                                drawImageClipped(g, this.optionImages[14], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                            }
                            if (i == 0) {
                                // Row 0 draws settings[0] + 1 filled marks over the empty ones;
                                // when settings[0] is 5 the continue skips every iteration, so
                                // none are drawn.
                                limit = settings[i];
                                for (n = 0; n < limit + 1; ++n) {
                                    if (settings[i] == 5) continue;
                                    drawImageClipped(g, this.optionImages[18], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                                }
                                break;
                            }
                            // Row 1 has no such check and always draws settings[1] + 1 filled
                            // marks.
                            limit = settings[1];
                            for (n = 0; n < limit + 1; ++n) {
                                drawImageClipped(g, this.optionImages[18], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                            }
                            break;
                        }
                    }
                }
                // The pair of cursor images follows optionCursor, moving 29 pixels per row like
                // the rows themselves.
                g.drawImage(this.optionImages[8], 43, 91 + this.optionCursor * 29, 20);
                g.drawImage(this.optionImages[9], 187, 91 + this.optionCursor * 29, 20);
                g.drawImage(this.optionImages[10], 56, 84, 20);
                g.drawImage(this.optionImages[12], 59, 120, 20);
                return;
            }
            case 65: {
                drawFrame(g, 22, 92, 211, 105, 6, 0, 188);
                TextRenderer.drawText(g, "\u662f\u5426\u8981\u56de\u5230\u4e3b\u83dc\u5355?", 35, 91, 0, 0xFFFFFF, 205, 0);
                // The prompt is drawn inside the same frame as state 63 before the yes/no choices.
                this.drawYesNo(g, 1, 0);
                return;
            }
        }
    }

    private void drawHelpPage(Graphics g, int type) {
        int maxPage = 0;
        drawFrame(g, 22, 92, 211, 105, 20, 0, 188);
        TextRenderer.drawText(g, this.dialogLines[1], 120, 56, 1, 0xFFFFFF, this.screenWidth, 0);
        switch (type) {
            case 0:
            case 1: {
                // The page total depends on type: 0 gives 3, 1 gives 14, 2 gives 7 and 3 gives 3;
                // any other type keeps 0.
                maxPage = type == 0 ? 3 : 14;
                TextRenderer.drawText(g, this.dialogLines[2], 40, 81, 0, 0xFFFFFF, 200, 3);
                break;
            }
            case 2: {
                maxPage = 7;
                // Types 2 and 3 draw every body line, one per TextRenderer.lineHeight from y 81,
                // at x 25 or at half the screen width with anchor 1.
                for (byte b = 0; b < this.dialogLines.length - 2; ++b) {
                    TextRenderer.drawText(g, this.dialogLines[b + 2], 25, 81 + b * TextRenderer.lineHeight, 0, 0xFFFFFF, 200, 3);
                }
                break;
            }
            case 3: {
                maxPage = 3;
                for (byte b = 0; b < this.dialogLines.length - 2; ++b) {
                    TextRenderer.drawText(g, this.dialogLines[b + 2], this.screenWidth / 2, 81 + b * TextRenderer.lineHeight, 1, 0xFFFFFF, 200, 3);
                }
            }
        }
        // The indicator is one-based: toggle 0 with type 2 prints "< 1 / 7 >".
        TextRenderer.drawText(g, new StringBuffer().append("< ").append(this.toggle + 1).append(" / ").append(maxPage).append(" >").toString(), 110, 280, 1, 0xFFFFFF, 200, 0);
    }

    // ===========================
    // 帮助文本加载
    // ===========================
    private void loadHelpPage(int section, int topic) {
        // A collection is requested before the new text array is built, while the previous
        // dialogLines is still referenced.
        System.gc();
        // Line counts per help file: row 0 for section 1, rows 1 and 2 for sections 2 and 3,
        // indexed by topic. A topic beyond a row's length throws ArrayIndexOutOfBoundsException.
        byte[][] lineCounts = new byte[][] {
                { 3, 3, 10, 8 },
                { 10, 7, 10, 5, 9, 9, 6 },
                { 8, 8, 10 }
        };
        switch (section) {
            case 1: {
                // Section 1 puts the topic first in the name, so topic 2 reads help_2_0 with 10
                // lines. The loaded lines are also printed to standard output.
                this.dialogLines = this.loadStrings(new StringBuffer().append("help_").append(topic).append("_0").toString(), lineCounts[0][topic]);
                for (int b = 0; b < this.dialogLines.length; ++b) {
                    System.out.println(this.dialogLines[b]);
                }
                return;
            }
            case 2:
            case 3: {
                // For sections 2 and 3 the name is help_<section>_<topic>, so section 3, topic 1
                // reads help_3_1 with 8 lines. Any other section leaves dialogLines unchanged.
                this.dialogLines = this.loadStrings(new StringBuffer().append("help_").append(section).append("_").append(topic).toString(), lineCounts[section - 1][topic]);
                return;
            }
        }
    }

    // ===========================
    // 应用生命周期回调
    // ===========================
    protected final void hideNotify() {
        // Skipping a second hide keeps the first saved screen from being overwritten by 999.
        if (this.screenId == 999) {
            return;
        }
        this.savedScreen = this.screenId;
        // Read before stop() so that the status from before stopping is recorded.
        this.savedSoundLoop = this.sound.looping;
        this.savedSound = this.currentSound;
        this.sound.stop();
        // 999 marks the canvas as hidden until screenId is set again.
        this.screenId = 999;
    }

    /**
     * Does nothing; the values saved by hideNotify are not used in this method.
     */
    public final void showNotify() {
    }

    /*
     * Draws every screen of the game from one `paint` call: a sound prompt, a splash, the title and
     * option menus, the schedule and event screens, the mini-game screens, a striped scene fade, a
     * pause screen and the exit screens. Many byte and int fields together form the state machine.
     * `soundAsked` and `exitMode` pick the full-screen prompts, `screenId` picks the main branch, and
     * `activityCode`, `drawMode`, `scriptId`, `endingId` and `level` pick overlays inside it.
     * Several branches also advance their own counters each frame, so timing depends on how often
     * `paint` runs. Helper objects such as `MiniGameView` and `MatchBoard` are driven through their
     * `game` reference.
     */
    /**
     * Read and written by handleCleaningKey through phase, selected, frameCounter, effectTimer,
     * slots, barLevels, activeUnit and levelConfigs.
     */
    /**
     * Cleaning mini-game, created by handleCleaningTutorialKey when the dialogue reaches level 13, by
     * startScene(0) or by enterState; handleCleaningTutorialKey dereferences it at later levels without a null check, so
     * those levels assume it already exists.
     */
    // Scene controllers whose backgrounds are painted below.
   private MiniGame cleaningGame;
    /**
     * Driven by handleCheckoutKey. Its slots rows use columns 0 to 8, slotStatus rows five columns,
     * and flags fourteen entries.
     */
    /**
     * Created on reaching level 5 of handleCheckoutTutorialKey; the later steps there write straight into its
     * slots, slotStatus and flags arrays.
     */
   private MiniGameView checkoutGame;
    /**
     * Driven by handleDeliveryKey. board is 6 by 6 and indexed [row][column], and moveRow and
     * moveColumn form the cursor.
     */
    /**
     * Created on reaching level 5 of handleDeliveryTutorialKey, where its board and startItems are loaded
     * from named data tables.
     */
   private MatchBoard deliveryGame;
    /**
     * Read by the result screen for course activities (type 5): its grade and its proficiency
     * table.
     */
   private FoodPickGame memoryGame;
   private QuizScreen quizGame;
    /**
     * Created at level 8 of handleSalesTutorialKey; only its first laneState row is set up and read by
     * that handler.
     */
   private MiniGame7 salesGame;
    /**
     * Created at level 17 of handleMakingTutorialKey, then changed through targets, stage, lane,
     * pressPhase, cursor and cells by later steps.
     */
    /**
     * Supplies the score and roundCount that drawResult averages when itemIndexes[dayIndex] is 6.
     */
   private MiniGame8 makingGame;
	/**
	 * Selected entry on the loadout screens: handleChoiceKey cycles it over 0..3, while
	 * handleCityMapKey moves it through navTable and treats 4 and 6 as special entries.
	 */
    /**
     * In choice prompts at levels 52 and 64 this is the cursor row in navTable; the confirm
     * handlers then accept only one specific cursor value (0, 6, 1 or 2 depending on the level).
     */
    /**
     * Wraps over 0..5 on the main menu, 0..1 in settings and 0..2 on the help screen; in the
     * ending chooser it is the selected slot, moved through navTable, and it also tells prompt 50
     * which menu row opened it.
     */
    /**
     * Selects the place's row in gridOffsets and costTable and the icon in iconOffsets on the job
     * list. Place 3 is drawn with costTable row 4, name 5 and shifted icon indices.
     */
    // main menu cursor index
   /**
    * Cursor index for the option, main-menu and ending screens. It also selects the sub-page on
    * screen 13 and the name in `placeNames`.
    */
   private byte cursorIndex;
    /**
     * Cleared at the start of every key press handled by handleScenarioKey, whatever the key, including keys that
     * fall to the default case.
     */
    /**
     * Cleared at the start of every handleTalkKey call.
     */
   /**
    * One-shot flag for screens 10 and 14. When 0, the scene is drawn and the flag is set to 1, so
    * later frames skip the drawing until something clears it.
    */
   private byte doneFlag;
   private Image exitImage;

   /**
    * Runs once per frame. It first advances the frame counters, then draws one of three layers:
    * the sound prompt while `soundAsked` is 0, the normal screens, or the exit screens when
    * `exitMode` is 1 or 2. Only the normal path ends with the shared mini-game marker and bottom
    * banner strip.
    */
   public final void paint(Graphics graphics) {
      // Taken from `frameCount` before the increment, so the value is 0 on even-numbered frames
      // and 1 on odd ones.
      this.frameToggle = this.frameCount % 2;
      ++this.frameCount;
      graphics.setFont(TextRenderer.font);
      if(this.soundAsked == 0) {
         // sound on/off prompt shown before the game starts
         graphics.setColor(0);
         // Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM. The question is
         // centred, and the yes/no labels sit in the bottom corners above the two soft keys.
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(16777215);
         graphics.drawString("是否开启声音", this.screenWidth >> 1, this.screenHeight >> 1, 17);
         graphics.drawString("是", 0, this.screenHeight, 36);
         graphics.drawString("否", this.screenWidth, this.screenHeight, 40);
         return;
      }
      if(this.exitMode != 1 && this.exitMode != 2) {
         switch(this.screenId) {
         case 0:
            // Splash screen. The counter rises once per frame, and nothing is drawn beyond the
            // white fill.
            ++this.subState;
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 255, 255, 255);
            switch(this.subState) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
               // Only the eighteenth frame matters. It resets the counter, starts sound 100,
               // releases the splash images and loads the menu screen (screen 1). Cases 13 to 17
               // fall through without doing anything.
               if(this.subState == 18) {
                  this.subState = 0;
                  this.sound.play(100, true);
                  this.screenId = 1;
                  this.menuImages = null;
                  this.loadScreen(this.screenId);
               }
               break;
            default:
               break;
            }
            break;
         case 1:
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 255, 244, 222);
            graphics.drawImage(this.menuImages[0], 0, 0, 20);
            // Blinks the prompt image. It is hidden on frames divisible by 9 but not by 5: hidden
            // on frame 9, 18 or 27, but shown on frame 45 or 90.
            if(this.frameCount % 9 != 0 || this.frameCount % 5 == 0) {
               graphics.drawImage(this.menuImages[1], 112, 141, 20);
            }

            // title letters bounce up and down one after another
            ++this.columnCount;
            // A pause that has counted back up to 0 clears every direction, which restarts the
            // bounce from the first letter.
            if(this.columnCount == 0) {
               for(int i = 0; i < 11; ++i) {
                  this.columnDirections[i] = 0;
               }
            }

            // Starting the cap at one more letter per frame staggers the letters, so letter i
            // begins moving i frames after letter 0.
            if(this.columnCount > 11) {
               this.columnCount = 11;
            }

            for(int i = 0; i < this.columnCount; ++i) {
               // Rising letters step 0→1→3→5→6 and then flip direction. Falling letters step
               // 6→5→3→1→0, and at 0 the direction becomes -1, which is still non-zero, so the
               // letter stays at rest.
               if(this.columnDirections[i] == 0) {
                  if(this.columnHeights[i] == 0) {
                     this.columnHeights[i]++;
                  } else if(this.columnHeights[i] == 1) {
                     this.columnHeights[i] += 2;
                  } else if(this.columnHeights[i] == 3) {
                     this.columnHeights[i] += 2;
                  } else if(this.columnHeights[i] == 5) {
                     this.columnHeights[i]++;
                  } else if(this.columnHeights[i] == 6) {
                     this.columnDirections[i] = 1;
                  }
               } else if(this.columnHeights[i] == 6) {
                  this.columnHeights[i]--;
               } else if(this.columnHeights[i] == 5) {
                  this.columnHeights[i] -= 2;
               } else if(this.columnHeights[i] == 3) {
                  this.columnHeights[i] -= 2;
               } else if(this.columnHeights[i] == 1) {
                  this.columnHeights[i]--;
               } else if(this.columnHeights[i] == 0) {
                  this.columnDirections[i] = -1;
                  // When the last letter lands, the counter becomes -10. The loop then draws no
                  // movement for ten frames until the counter climbs back to 0 and the cycle
                  // restarts.
                  if(i == 10) {
                     this.columnCount = -10;
                  }
               }
            }

            // Only the first six letters are drawn, 17 px apart. Letters 6 to 10 are never drawn
            // but still set the end of the cycle, because the pause waits for letter 10.
            for(int i = 0; i < 6; ++i) {
               graphics.drawImage(this.menuImages[i + 3], 79 + i * 17, 257 - this.columnHeights[i], 20);
            }
            break;
         case 2:
            // Main menu. Activity 36 adds help page 3 over it.
            this.drawMainMenu(graphics);
            this.drawSoftKeyLabels(graphics);
            if(this.activityCode == 36) {
               this.drawHelpPage(graphics, 3);
            }
            break;
         case 5:
            this.drawAnimatedBackground(graphics);
            this.drawSoftKeyLabels(graphics);
            // `drawImageClipped` shows a window of an image: the first four numbers are the
            // window, and the last pair is where the image origin lands. Here the origin is 12 px
            // above the window, so the second 12-px band of the title strip shows.
            this.drawImageClipped(graphics, this.menuImages[2], 96, 150, 49, 12, 96, 138);

            // Option screen with two rows, 29 px apart. Each row is a left cap, fifteen 8-px
            // middle tiles from x 58 to 170, and a right cap at 178.
            for(int row = 0; row < 2; ++row) {
               int frame = row;
               graphics.drawImage(this.menuImages[3], 52, 163 + row * 29, 20);

               for(int col = 0; col < 15; ++col) {
                  graphics.drawImage(this.menuImages[4], 58 + (col << 3), 163 + row * 29, 20);
               }

               graphics.drawImage(this.menuImages[5], 178, 163 + row * 29, 20);
               // The label comes from the highlighted strip when the row is under the cursor,
               // otherwise from the plain strip. Row 1 uses frame 2 rather than 1, so its window
               // origin is shifted left by 70 px.
               if(row == this.cursorIndex) {
                  if(row == 1) {
                     frame = row + 1;
                  }

                  this.drawImageClipped(graphics, this.menuImages[15], 88, 170 + row * 29, 35, 12, 88 - frame * 35, 170 + row * 29);
               } else {
                  if(row == 1) {
                     frame = row + 1;
                  }

                  this.drawImageClipped(graphics, this.menuImages[11], 88, 170 + row * 29, 35, 12, 88 - frame * 35, 170 + row * 29);
               }

               switch(row) {
               case 0:
               case 1:
                  // Draws five empty bar slots 7 px apart. Each origin is shifted left by bar*5,
                  // so slot k shows the k-th 5-px slice of the bar image.
                  for(int bar = 0; bar < 5; ++bar) {
                     this.drawImageClipped(graphics, this.menuImages[12], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                  }

                  if(row == 0) {
                     // Fills settings[row] + 1 slots with the full bar image. For row 0, a value
                     // of 5 runs the loop but draws nothing, so that row shows only empty slots.
                     for(int bar = 0; bar < settings[row] + 1; ++bar) {
                        if(settings[row] != 5) {
                           this.drawImageClipped(graphics, this.menuImages[16], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                        }
                     }
                     break;
                  }

                  for(int bar = 0; bar < settings[1] + 1; ++bar) {
                     this.drawImageClipped(graphics, this.menuImages[16], 136 + bar * 7, 166 + row * 29, 5, 19, 136 + bar * 7 - bar * 5, 166 + row * 29);
                  }
                  break;
               default:
                  break;
               }
            }

            // Arrow markers on both sides of the selected row, moved down 29 px per row.
            graphics.drawImage(this.menuImages[6], 43, 171 + this.cursorIndex * 29, 20);
            graphics.drawImage(this.menuImages[7], 187, 171 + this.cursorIndex * 29, 20);
            graphics.drawImage(this.menuImages[8], 56, 164, 20);
            graphics.drawImage(this.menuImages[10], 59, 200, 20);
            break;
         case 6:
            this.drawAnimatedBackground(graphics);
            this.drawSoftKeyLabels(graphics);
            // Main menu with four entries 17 px apart. The frame and marker images follow `cursorIndex`.
            this.drawImageClipped(graphics, this.menuImages[2], 96, 156, 49, 12, 96, 132);
            graphics.drawImage(this.menuImages[4], 67, 178 + this.cursorIndex * 17, 20);
            graphics.drawImage(this.menuImages[3], 63, 175 + this.cursorIndex * 17, 20);
            // Selection animation. The step is incremented before drawing, so the frames shown are
            // 1, 2 and 3. At step 3 it stores -1, and the else branch then keeps showing the same
            // images as that last frame.
            if(this.animStep >= 0) {
               this.animStep++;
               // Two-pixel dark-red line from y 147 down toward the selected entry; its length
               // grows by 17 px per cursor step.
               this.fillRect(graphics, 76, 147, 2, 43 + this.cursorIndex * 17, 86, 0, 8);
               graphics.drawImage(this.menuImages[7 + this.animStep], 91, 195 + this.cursorIndex * 17, 36);
               // Shifting the icon by step % 2 makes it bob 1 px while the animation runs.
               graphics.drawImage(this.menuImages[7], 76, 109 + this.animStep % 2, 20);
               switch(this.animStep) {
               case 2:
                  graphics.drawImage(this.menuImages[3 + this.animStep], 70, 193 + this.cursorIndex * 17, 36);
                  break;
               case 3:
                  graphics.drawImage(this.menuImages[3 + this.animStep], 69, 193 + this.cursorIndex * 17, 36);
                  this.animStep = -1;
                  break;
               default:
                  break;
               }
            } else {
               graphics.drawImage(this.menuImages[10], 91, 195 + this.cursorIndex * 17, 36);
               graphics.drawImage(this.menuImages[6], 69, 193 + this.cursorIndex * 17, 36);
               graphics.drawImage(this.menuImages[7], 76, 109, 20);
            }

            for(int i = 0; i < 4; ++i) {
               if(this.cursorIndex == i) {
                  // Each entry shows its own 12-px band of the label strip, because the origin is
                  // raised by i*12. The selected entry uses the highlighted strip.
                  this.drawImageClipped(graphics, this.menuImages[12], 102, 181 + i * 17, 49, 12, 102, 181 + i * 17 - i * 12);
               } else {
                  this.drawImageClipped(graphics, this.menuImages[11], 102, 181 + i * 17, 49, 12, 102, 181 + i * 17 - i * 12);
               }
            }

            if(this.activityCode == 36) {
               // On the main menu, the help page shown is the one for the selected entry.
               this.drawHelpPage(graphics, this.cursorIndex);
            }
            break;
         case 8:
            this.drawFrame(graphics, 22, 92, 211, 105, 6, 0, 188);
            // Message box: the first line is a centred title, and the second is left-aligned body
            // text wrapped at 205 px.
            TextRenderer.drawText(graphics, this.dialogLines[0], this.screenWidth / 2, 85, 1, 16777215, 205, 0);
            TextRenderer.drawText(graphics, this.dialogLines[1], 35, 105, 0, 16777215, 205, 0);
            break;
         case 10:
            // Drawn only when the one-shot flag is clear.
            if(this.doneFlag == 0) {
               this.paintScene(graphics);
               this.doneFlag = 1;
            }
            break;
         case 11:
            // In-scene screen. `drawMode` picks the overlay: 0 or 100 shows the panel, 80 a yes/no
            // question, and 50 a reward notice.
            this.paintScreen(this.backGraphics, this.bgIndex, graphics);
            this.drawState(graphics, this.bgIndex);
            if(this.drawMode == 0) {
               this.drawPanel(graphics);
               break;
            }
            if(this.drawMode == 100) {
               this.drawPanel(graphics);
               break;
            }
            if(this.drawMode == 80) {
               this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
               // The question text depends on `battleSubState`. Values other than 3 or 5 leave the
               // box empty above the yes/no choice.
               switch(this.battleSubState) {
               case 3:
                  TextRenderer.drawText(graphics, "怎么办??", this.screenWidth / 2, 100, 1, 16777215, this.screenWidth, 0);
                  break;
               case 5:
                  TextRenderer.drawText(graphics, "请客??", this.screenWidth / 2, 100, 1, 16777215, this.screenWidth, 0);
                  break;
               default:
                  break;
               }

               this.drawYesNo(graphics, 1, 1);
               break;
            }
            if(this.drawMode == 50) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               TextRenderer.drawText(graphics, "好评 +3", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
            }
            break;
         case 12:
            this.paintScreen(this.backGraphics, 1, graphics);
            // End-of-period screen. The test on `mode` passes only when it equals 1, which adds an
            // exam-period notice.
            this.drawLocations(graphics);
            if(this.mode > 0 && this.mode < 3 && this.mode == 1) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               TextRenderer.drawText(graphics, "考试期间", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
            }

            // `activityCode` picks an overlay on top of the settlement screen. Codes with no case
            // fall to the HUD, shown only when `state` is non-zero.
            switch(this.activityCode) {
            case 37:
            case 39:
               this.paintSubPage(graphics, 2);
               break;
            case 51:
               this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
               TextRenderer.drawText(graphics, "日程未排满.", 35, 85, 0, 16777215, 205, 0);
               this.drawYesNo(graphics, 2, 1);
               break;
            case 81:
               this.drawPanel(graphics);
               break;
            case 110:
               // `endingId` steps through choosing the shop to continue with. Step 2 names the
               // shop under the cursor from `placeNames`, and steps 50 to 54 and 100 fall back
               // to the panel.
               switch(this.endingId) {
               case 0:
                  this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                  TextRenderer.drawText(graphics, "请选择日后要共同发展的咖啡店", 35, 96, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 0);
                  break;
               case 2:
                  this.drawFrame(graphics, 22, 92, 211, 105, 2, 0, 188);
                  TextRenderer.drawText(graphics, new StringBuffer().append(this.placeNames[this.cursorIndex]).append("是否要选择?").toString(), 35, 95, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 1, 1);
                  break;
               case 3:
                  this.drawFrame(graphics, 22, 92, 211, 105, 2, 0, 188);
                  TextRenderer.drawText(graphics, "请选择咖啡店", 35, 95, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 1);
                  break;
               case 4:
                  this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                  TextRenderer.drawText(graphics, "既没有实力,又没有爱情的小彬.她的未来将会如何?", 35, 91, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 0);
                  break;
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 100:
                  this.drawPanel(graphics);
                  break;
               default:
                  break;
               }
               break;
            default:
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            }
            break;
         case 13:
            switch(this.activityCode) {
            // Activity 7 replaces the schedule with the shop. Any other code draws the schedule
            // over background 0.
            case 7:
               this.paintShop(graphics);
               break;
            default:
               this.paintScreen(this.backGraphics, 0, graphics);
               this.drawSchedule(graphics);
               break;
            }

            if(this.activityCode > 0) {
               // Code 53 returns straight away, so the banner strip at the bottom of `paint` is
               // not drawn on this frame.
               if(this.activityCode == 53) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
                  TextRenderer.drawText(graphics, "日程未排满.", 35, 85, 0, 16777215, 205, 0);
                  this.drawYesNo(graphics, 2, 1);
                  return;
               }

               // With an activity open, cursor value 1 shows sub-page 1; otherwise the dialog for
               // `popupId` 50 to 52 is drawn. The HUD below is reached only when `activityCode`
               // is 0 or less.
               if(this.cursorIndex == 1) {
                  this.paintSubPage(graphics, 1);
                  break;
               }

               switch(this.popupId) {
               case 50:
               case 51:
               case 52:
                  this.drawDialog(graphics, this.popupId);
                  break;
               default:
                  break;
               }
               break;
            }
            if(this.state != 0) {
               this.drawGameMenu(graphics);
            }
            break;
         case 14:
            // Event screen, drawn once per clearing of `doneFlag`. `scriptId` names the event,
            // and `drawMode` picks the question (1), the reward (2) or the plain panel.
            if(this.doneFlag == 0) {
               this.paintScreen(this.backGraphics, this.bgIndex, graphics);
               this.drawState(graphics, this.bgIndex);
               switch(this.scriptId) {
               case 4:
               case 8:
               case 16:
               case 20:
               case 26:
               case 30:
               case 35:
               case 40:
               case 42:
               case 57:
               case 63: {
                  String question = null;
                  if(this.drawMode == 1) {
                     // Events 26 and 30 ask a true/false quiz question. The other listed events
                     // ask a short yes/no prompt, and event 40 has its own wording.
                     if(this.scriptId != 26 && this.scriptId != 30) {
                        String prompt;
                        if(this.scriptId == 40) {
                           prompt = "真的要??";
                        } else if(this.scriptId == 46) {
                           prompt = "请客??";
                        } else {
                           prompt = "怎么办??";
                        }

                        this.drawFrame(graphics, 22, 92, 211, 105, 5, 0, 188);
                        TextRenderer.drawText(graphics, prompt, this.screenWidth / 2, 95, 1, 16777215, this.screenWidth, 0);
                        this.drawYesNo(graphics, 1, 1);
                        break;
                     }

                     // coffee quiz questions
                     if(this.scriptId == 26) {
                        question = "最初栽培咖啡的国家是巴西.";
                     } else if(this.scriptId == 30) {
                        question = "咖啡豆的加工分为水洗式和干燥式?";
                     }

                     this.drawFrame(graphics, 22, 92, 211, 105, 3, 0, 188);
                     TextRenderer.drawText(graphics, question, 35, 91, 0, 16777215, 205, 0);
                     this.drawYesNo(graphics, 3, 0);
                     break;
                  }
                  if(this.drawMode == 2) {
                     String bonus;
                     // Reward by event: 26, 30, 35, 40 and 63 give 3. Event 42 gives 3 when
                     // `toggle` is 0 and 1 otherwise. Events 4, 8, 16, 20 and 57 give 5.
                     switch(this.scriptId) {
                     case 26:
                     case 30:
                     case 35:
                     case 40:
                     case 63:
                        bonus = "3";
                        break;
                     case 42:
                        if(this.toggle == 0) {
                           bonus = "3";
                           break;
                        }
                        bonus = "1";
                        break;
                     default:
                        bonus = "5";
                        break;
                     }

                     this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
                     TextRenderer.drawText(graphics, new StringBuffer().append("好评 + ").append(bonus).toString(), this.screenWidth / 2 - 4, 100, 1, 16777215, this.screenWidth, 0);
                     break;
                  }
                  // Level 44 repaints the backdrop before the panel. The scene was already drawn
                  // at the top of this branch, so the panel ends up on a freshly painted
                  // background.
                  switch(this.level) {
                  case 44:
                     this.paintScreen(this.backGraphics, this.bgIndex, graphics);
                     break;
                  default:
                     break;
                  }
                  this.drawPanel(graphics);
                  break;
               }
               default:
                  this.drawPanel(graphics);
                  break;
               }

               this.doneFlag = 1;
            }
            break;
         case 15:
            // Mini-game screens 15 to 22 share one pattern on `activityCode`: 32 and 33 draw the
            // opening, 34 the playing round with the HUD or the help page when `state` is 61, and
            // 35 the result.
            this.paintScreen(this.backGraphics, 2, graphics);
            if(this.screenId == 11) {
               this.drawState(graphics, (byte)2);
            }

            switch(this.activityCode) {
            case 32:
            case 33:
               // Two rows of three pedestals, 71 px apart horizontally and 77 px apart vertically,
               // each with two small images at its base.
               for(int row = 0; row < 2; ++row) {
                  for(int col = 0; col < 3; ++col) {
                     graphics.drawImage(this.images[0], 23 + col * 71, 81 + row * 77, 20);
                     graphics.drawImage(this.images[1], 27 + col * 71, 119 + row * 77, 20);
                     graphics.drawImage(this.images[1], 53 + col * 71, 119 + row * 77, 20);
                  }
               }

               this.cleaningGame.drawStateSprites(graphics);
               this.drawScoreBar(graphics, 1);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.cleaningGame.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            case 35:
               this.drawScoreBar(graphics, 1);

               for(int row = 0; row < 2; ++row) {
                  for(int col = 0; col < 3; ++col) {
                     graphics.drawImage(this.images[0], 23 + col * 71, 81 + row * 77, 20);
                     graphics.drawImage(this.images[1], 27 + col * 71, 119 + row * 77, 20);
                     graphics.drawImage(this.images[1], 53 + col * 71, 119 + row * 77, 20);
                  }
               }

               this.drawResult(graphics);
               break;
            default:
               break;
            }

            // The tablesLeft counter moves 4 px right once it reaches two digits.
            if(this.cleaningGame.tablesLeft >= 10) {
               this.drawNumber(graphics, this.images[37], this.cleaningGame.tablesLeft, 25, 263, 12, 14);
            } else {
               this.drawNumber(graphics, this.images[37], this.cleaningGame.tablesLeft, 21, 263, 12, 14);
            }

            // Resets the clip the mini-game drawing may have narrowed, so the shared drawing after
            // the switch is not cut off.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 16:
            this.paintScreen(this.backGraphics, 3, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawScoreBar(graphics, 2);
               this.checkoutGame.drawPhase(graphics);
               this.checkoutGame.drawBoard(graphics);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34: {
               MiniGameView view = this.checkoutGame;
               // countdown timer; when it runs out the round ends
               if(this.state == 0 && this.popupId == 0) {
                  this.score--;
                  if(this.score < 0) {
                     this.toggle = 0;
                     this.busyFlag = 1;
                     this.activityCode = 35;
                     this.loadScreen(35);
                  }
               }

               this.drawScoreBar(graphics, 2);
               view.drawPhase(graphics);
               view.drawBoard(graphics);
               view.drawSlots(graphics);
               if(this.selectedSlot != -1 && view.flags[12] != -1) {
                  view.drawRoundEnd(graphics);
               }

               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            }
            case 35:
               this.drawScoreBar(graphics, 2);
               this.checkoutGame.drawBoard(graphics);
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 17:
            this.paintScreen(this.backGraphics, 4, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawScoreBar(graphics, 3);
               graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34: {
               MatchBoard board = this.deliveryGame;
               // elapsed time; the round ends when it reaches the limit
               if(this.state == 0 && this.popupId == 0) {
                  this.score++;
                  if(this.score >= 600) {
                     this.toggle = 0;
                     this.busyFlag = 1;
                     this.activityCode = 35;
                     this.loadScreen(35);
                  }
               }

               // Delayed reset. Once the board sets `countdown` to 0, the slots are reset five
               // frames later and the counter parks at -1.
               if(board.countdown >= 0) {
                  board.countdown++;
                  if(board.countdown == 5) {
                     board.resetSlots();
                     board.countdown = -1;
                  }
               }

               this.drawScoreBar(graphics, 3);
               // Board cells are 27 px apart starting at (27, 23). The cell under the cursor is
               // filled light blue before the board is drawn over it.
               this.fillRect(graphics, 27 + board.moveColumn * 27, 23 + board.moveRow * 27, 26, 26, 45, 86, 255);
               board.updateMove();
               board.paintBoard(graphics);
               // With nothing selected, the cursor sprite alternates between two 30-px frames
               // using `frameToggle`. Once a slot is selected, nested bands highlight the whole
               // column and row of the cursor instead.
               if(this.selectedSlot == -1) {
                  this.drawImageClipped(graphics, this.images[6], 25 + board.moveColumn * 27, 22 + board.moveRow * 27, 30, 30, 25 + board.moveColumn * 27 - this.frameToggle * 30, 22 + board.moveRow * 27);
               } else {
                  this.drawRect(graphics, 26 + board.moveColumn * 27, 22, 28, 163, 12, 162, 255);
                  this.drawRect(graphics, 26, 22 + board.moveRow * 27, 163, 28, 12, 162, 255);
                  this.drawRect(graphics, 25 + board.moveColumn * 27, 21, 30, 165, 12, 75, 255);
                  this.drawRect(graphics, 25, 21 + board.moveRow * 27, 165, 30, 12, 75, 255);
               }

               // The backdrop, character and any active effect are drawn after the board, so they
               // sit on top of it. An effect is drawn only when `effectState[0]` is not -1.
               board.paintBackdrop(graphics);
               board.paintCharacter(graphics);
               if(board.effectState[0] != -1) {
                  board.paintEffect(graphics);
               }

               graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            }
            case 35:
               this.drawScoreBar(graphics, 3);
               this.drawResult(graphics);
               break;
            default:
               break;
            }

            this.drawNumber(graphics, this.images[21], this.deliveryGame.guestsLeft, 210, 263, 12, 14);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            break;
         case 18:
            this.paintScreen(this.backGraphics, 5, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               // Eighty 2-px steps across the bottom at y 259 form a strip from x 54 to 212.
               for(int i = 0; i < 80; ++i) {
                  graphics.drawImage(this.images[3], 54 + (i << 1), 259, 20);
               }

               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.memoryGame.paint(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            case 35:
               this.paintStudyResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 19:
            this.paintScreen(this.backGraphics, 6, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.quizGame.paint(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            case 35:
               this.paintStudyResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 21:
            this.paintScreen(this.backGraphics, 7, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.drawScoreBar(graphics, 7);

               // Nine objects in three rows: i / 3 picks the row's y values from `anchors` and
               // `offsets`. Anchor 33 (HCENTER|BOTTOM) stands each object on its base point.
               for(int i = 0; i < 9; ++i) {
                  graphics.drawImage(this.images[10], this.salesGame.anchors[i], this.salesGame.anchors[9 + i / 3], 20);
                  graphics.drawImage(this.images[i + 1], this.salesGame.baseX[i], this.salesGame.offsets[2 + i / 3 * 3], 33);
               }

               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.salesGame.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            case 35:
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 22:
            this.paintScreen(this.backGraphics, 8, graphics);
            switch(this.activityCode) {
            case 32:
            case 33:
               this.makingGame.drawBoard(graphics);
               this.drawScoreBar(graphics, 8);
               this.drawEffect(graphics, this.activityCode);
               break;
            case 34:
               this.makingGame.render(graphics);
               if(this.state == 61) {
                  this.drawHelpPage(graphics, this.animFrame);
                  break;
               }
               if(this.state != 0) {
                  this.drawGameMenu(graphics);
               }
               break;
            case 35:
               this.drawResult(graphics);
               break;
            default:
               break;
            }
            break;
         case 80:
            // Clears to black before background 80, then draws the panel.
            this.fillRect(graphics, 0, 0, this.screenWidth, this.screenHeight, 0, 0, 0);
            this.paintScreen(this.backGraphics, 80, graphics);
            this.drawPanel(graphics);
            break;
         case 90:
            this.paintScreen(this.backGraphics, 90, graphics);
            if(this.activityCode == 36) {
               this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
               // For event 120, the stamina gain is read from `bonusValues` at item index minus 8,
               // so that item index must be at least 8. Other cases show a fixed 30.
               if(this.scriptId == 120) {
                  TextRenderer.drawText(graphics, new StringBuffer().append("体力 + ").append(this.bonusValues[this.itemIndexes[this.dayIndex] - 8]).append(" 上升").toString(), 120, 96, 1, 16777215, this.screenWidth, 0);
                  break;
               }

               TextRenderer.drawText(graphics, "体力 + 30 上升", 120, 96, 1, 16777215, this.screenWidth, 0);
            }
            break;
         case 100:
            // striped fade between scenes
            if(!this.fadingOut) {
               if(this.subState < 6) {
                  ++this.subState;
                  for(int i = 0; i < this.screenHeight / 4 + 1; ++i) {
                     this.fillRect(graphics, 0, i << 2, this.screenWidth, this.subState, 0, 0, 0);
                  }

                  if(this.subState >= 4) {
                     this.paintTransition(graphics, this.nextScene);
                  }
               }
               break;
            }
            // Uncovering draws the next scene first and then stripes that shrink by one pixel per
            // frame. Once the count passes below 0, screens 10, 11, 14, 80 and 120 (and 90 only
            // for event 120) start sound 213.
            if(this.subState >= 0) {
               this.paintTransition(graphics, this.nextScene);
               for(int i = 0; i < this.screenHeight / 4 + 1; ++i) {
                  this.fillRect(graphics, 0, i << 2, this.screenWidth, this.subState, 0, 0, 0);
               }

               --this.subState;
               if(this.subState < 0) {
                  switch(this.screenId) {
                  case 10:
                  case 11:
                  case 14:
                  case 80:
                  case 120:
                     this.sound.play(213, true);
                     break;
                  case 90:
                     if(this.scriptId == 120) {
                        this.sound.play(213, true);
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
            break;
         case 110:
            this.paintScreen(this.backGraphics, 90, graphics);
            break;
         case 120:
            this.paintScreen(this.backGraphics, this.bgIndex, graphics);
            // Top label shows `stats[1]`, centred at x 118.
            this.drawDigits(graphics, "", new StringBuffer().append(this.stats[1]).append("").toString(), 118, 12, 16777215, 0);
            switch(this.level) {
            case 2:
               // Level 2 asks a yes/no question. The answer matching `toggle` (0 for yes) is drawn
               // in a highlight colour and the other in white, with two 9-px markers taken from
               // different slices of `barImages[1]`.
               if(this.battleSubState == 0) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 7, 0, 188);
                  TextRenderer.drawText(graphics, this.errorMessages[1], 32, 60, 0, 16777215, 205, 0);
                  TextRenderer.drawText(graphics, "/", this.screenWidth / 2 + 5, 156, 1, 16777215, this.screenWidth - 8, 0);
                  // the selected answer is highlighted
                  if(this.toggle == 0) {
                     TextRenderer.drawText(graphics, "是", this.screenWidth / 2 - 17, 156, 1, 16711704, this.screenWidth - 8, 0);
                     TextRenderer.drawText(graphics, "否", this.screenWidth / 2 + 23, 156, 1, 16777215, this.screenWidth - 8, 0);
                  } else {
                     TextRenderer.drawText(graphics, "是", this.screenWidth / 2 - 17, 156, 1, 16777215, this.screenWidth - 8, 0);
                     TextRenderer.drawText(graphics, "否", this.screenWidth / 2 + 23, 156, 1, 16711704, this.screenWidth - 8, 0);
                  }

                  this.drawImageClipped(graphics, this.barImages[1], 99, 169, 9, 13, 99, 145);
                  this.drawImageClipped(graphics, this.barImages[1], 132, 169, 9, 13, 123, 145);
                  break;
               }
               // Sub-state 2 shows the reward notice; any other sub-state shows the panel.
               if(this.battleSubState == 2) {
                  this.drawFrame(graphics, 22, 92, 211, 105, 1, 0, 188);
                  TextRenderer.drawText(graphics, "好评 +2", this.screenWidth / 2 - 4, 95, 1, 16777215, this.screenWidth, 0);
                  break;
               }
               this.drawPanel(graphics);
               break;
            default:
               this.drawPanel(graphics);
               break;
            }
            break;
         case 999: {
            // pause screen
            int x = this.screenWidth - TextRenderer.charWidth * 5 >> 1;
            int y = this.screenHeight - TextRenderer.lineHeight >> 1;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(-1);
            graphics.drawString("游戏已暂停", x, y, 0);
            graphics.drawString("返回", this.screenWidth - 5, this.screenHeight, 40);
            break;
         }
         default:
            break;
         }

         // On mini-game screens, a corner badge is drawn. Its 11-px-high marker is taken from the
         // row chosen by `dayIndex`. The badge is hidden on the result screen (35) and when
         // `playMode` is 3.
         if(this.screenId >= 15 && this.screenId <= 22) {
            if(this.activityCode != 35 && this.playMode != 3) {
               this.drawImageClipped(graphics, this.badgeImage, 2, 2, 25, 32, 2, 2);
               this.drawImageClipped(graphics, this.badgeImage, 9, 12, 10, 11, -16, 12 - this.dayIndex * 11);
            }
         }

         graphics.setColor(0);
         // The banner strip uses fixed coordinates from y 320, 240 px wide and 120 px high, and
         // does not follow `screenWidth` or `screenHeight`.
         graphics.fillRect(0, 320, 240, 120);
         graphics.drawImage(this.leftBanner, 0, 320, 0);
         graphics.drawImage(this.rightBanner, 120, 320, 0);
         return;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16777215);
      // Mode 1 asks to confirm quitting. Mode 2 shows a final full-screen image.
      switch(this.exitMode) {
      case 1:
         graphics.drawString("确定退出", this.screenWidth / 2, 130, 17);
         graphics.drawString("返回", 0, this.screenHeight, 36);
         graphics.drawString("确定", this.screenWidth, this.screenHeight, 40);
         return;
      case 2:
         // The image is loaded on first use and kept in the field. If loading fails, the trace is
         // printed and the field stays null, so the load is tried again on the next frame.
         if(this.exitImage == null) {
            try {
               this.exitImage = Image.createImage("/last.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         graphics.drawImage(this.exitImage, 0, 0, 0);
         break;
      default:
         break;
      }
   }

    // Maps the last pointer position to a key code: the on-screen keypad gives '0'-'9' and '#',
    // the direction pad and soft keys give negative codes.
    private int keyCodeAtPointer() {
        // Stays 0 when the touch hits no region, and keyPressed then receives 0.
        int keyCode = 0;
        // Tests run in order and inRect includes the edges, so a point on a shared border goes to
        // the earlier region; for example, x = 160 on row 320 yields 49 ('1'), not 50.
        if (inRect(120, 320, 40, 20)) {
            // Example: a touch at (170, 330) fails the first test because 170 > 160, then falls in
            // 160..200 × 320..340, giving 50 ('2').
            keyCode = Canvas.KEY_NUM1;
        } else if (inRect(160, 320, 40, 20)) {
            keyCode = Canvas.KEY_NUM2;
        } else if (inRect(200, 320, 40, 20)) {
            keyCode = Canvas.KEY_NUM3;
        } else if (inRect(120, 340, 40, 20)) {
            keyCode = Canvas.KEY_NUM4;
        } else if (inRect(160, 340, 40, 20)) {
            keyCode = Canvas.KEY_NUM5;
        } else if (inRect(200, 340, 40, 20)) {
            keyCode = Canvas.KEY_NUM6;
        } else if (inRect(120, 360, 40, 20)) {
            keyCode = Canvas.KEY_NUM7;
        } else if (inRect(160, 360, 40, 20)) {
            keyCode = Canvas.KEY_NUM8;
        } else if (inRect(200, 360, 40, 20)) {
            keyCode = Canvas.KEY_NUM9;
        } else if (inRect(160, 380, 40, 20)) {
            keyCode = Canvas.KEY_NUM0;
        } else if (inRect(200, 380, 40, 20)) {
            keyCode = Canvas.KEY_POUND;
        } else if (inRect(40, 320, 40, 25)) {
            keyCode = (-1);
        } else if (inRect(40, 375, 40, 25)) {
            keyCode = (-2);
        } else if (inRect(0, 345, 40, 25)) {
            keyCode = (-3);
        } else if (inRect(80, 345, 40, 25)) {
            keyCode = (-4);
        } else if (inRect(40, 345, 40, 30)) {
            keyCode = (-5);
        } else if (inRect(0, 320, 30, 20)) {
            keyCode = (-6);
        } else if (inRect(90, 320, 30, 20)) {
            keyCode = (-7);
        }

        return keyCode;
    }

    protected final void pointerPressed(int x, int y) {
        // The coordinates are stored in fields because keyCodeAtPointer and inRect take no
        // parameters.
        pointerX = x;
        pointerY = y;
        keyPressed(keyCodeAtPointer());
    }

    protected final void pointerReleased(int x, int y) {
        // The release position is ignored, so the released code is the one mapped from the press
        // point, and the key pressed is always the key released.
        keyReleased(keyCodeAtPointer());
        // Setting -1 puts the point outside every region, because each region starts at x >= 0, so
        // later lookups give 0 until the next press.
        pointerX = -1;
        pointerY = -1;
    }

    private boolean inRect(int x, int y, int w, int h) {
        // Bounds are inclusive on all four sides, so a region actually covers w + 1 by h + 1
        // pixels.
        if (pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * drawSoftKeyLabels draws these two strings; the first sits at the bottom-left and the second at
     * the bottom-right.
     */
    private void setSoftKeyLabels(String first, String second) {
        leftSoftKeyLabel = first;
        rightSoftKeyLabel = second;
    }

    private void drawSoftKeyLabels(Graphics g) {
        // An empty string draws nothing. A null string would throw here, so setSoftKeyLabels must
        // receive non-null text.
        if (!leftSoftKeyLabel.equals("")) {
            // Four blue copies, each offset one pixel up, down, left or right, form an outline,
            // and the white copy drawn last sits on top.
            g.setColor(0x0000FF);
            // Anchor 36 is BOTTOM | LEFT, so the text's bottom rests on the screen's last row.
            g.drawString(leftSoftKeyLabel, 5, screenHeight - 1, 36);
            g.drawString(leftSoftKeyLabel, 5, screenHeight + 1, 36);
            g.drawString(leftSoftKeyLabel, 4, screenHeight, 36);
            g.drawString(leftSoftKeyLabel, 6, screenHeight, 36);
            g.setColor(0xFFFFFF);
            g.drawString(leftSoftKeyLabel, 5, screenHeight, 36);
        }
        if (!rightSoftKeyLabel.equals("")) {
            g.setColor(0x0000FF);
            // Anchor 40 is BOTTOM | RIGHT, which right-aligns this text 5 pixels from the screen
            // edge.
            g.drawString(rightSoftKeyLabel, screenWidth - 5, screenHeight - 1, 40);
            g.drawString(rightSoftKeyLabel, screenWidth - 5, screenHeight + 1, 40);
            g.drawString(rightSoftKeyLabel, screenWidth - 4, screenHeight, 40);
            g.drawString(rightSoftKeyLabel, screenWidth - 6, screenHeight, 40);
            g.setColor(0xFFFFFF);
            g.drawString(rightSoftKeyLabel, screenWidth - 5, screenHeight, 40);
        }
    }

    private void drawResult(Graphics g) {
        int payPercent;
        int skillGain = 0;
        // This branch returns before any payout, so a set resultPending flag is kept until a later
        // call that takes the results branch.
        if (playMode == 3) {
            drawFrame(g, 22, 92, 211, 105, 6, 0, 0xBC);
            // The prompt's choices come from drawYesNo(1, 0), which highlights one of them
            // according to toggle.
            TextRenderer.drawText(g, "\u8981\u91cd\u65b0\u5f00\u59cb\u5417?", 35, 91, 0, 0xFFFFFF, 205, 0);
            drawYesNo(g, 1, 0);
            return;

        } else {
            drawPopupFrame(g);
            if (resultPending) {
                // payPercent is the pay percentage, bonusTable[5] the grade shown by the portrait
                switch (itemIndexes[dayIndex]) {
                    case 0: {
                        if (cleaningGame.tablesLeft <= 0) {
                            // score * 100 / 60 uses integer division; for example, score 40 gives
                            // 66, which is at least 51, so pay is 130 and skill gain 5.
                            if ((score * 100 / 60) >= 51) {
                                payPercent = 130;
                                skillGain = 5;
                                bonusTable[5] = 0;
                            } else if ((score * 100 / 60) >= 31 && (score * 100 / 60) <= 50) {
                                payPercent = 120;
                                skillGain = 3;
                                bonusTable[5] = 1;
                            } else {
                                payPercent = 100;
                                skillGain = 1;
                                bonusTable[5] = 1;
                            }
                        } else {
                            // The tablesLeft percentage is measured against (stats[4 +
                            // dayTiers[dayIndex]] + 1) * 10; for example, stat 4 gives 50, and
                            // 30 tables left give 60, which is at least 51, so pay is 90.
                            if (((cleaningGame.tablesLeft * 100) / ((stats[4 + dayTiers[dayIndex]] + 1) * 10)) >= 51) {
                                payPercent = 90;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else if ((cleaningGame.tablesLeft * 100) / ((stats[4 + dayTiers[dayIndex]] + 1) * 10) >= 31
                                    && cleaningGame.tablesLeft * 100 / ((stats[4 + dayTiers[dayIndex]] + 1) * 10) <= 50) {
                                payPercent = 80;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else {
                                payPercent = 70;
                                skillGain = (-1);
                                bonusTable[5] = 3;
                            }
                        }
                    }
                    break;

                    case 1: {
                        short num = 0;
                        // Sums the scores of completed rounds in a short; this is only the total
                        // before averaging.
                        for (byte round = 0; round < checkoutGame.roundIndex; round++) {
                            num += checkoutGame.scores[round];
                        }

                        // A zero round count is written back as 1 on checkoutGame itself, so the
                        // division that follows cannot fail, and the sum, which is 0 here,
                        // averages to 0.
                        if (checkoutGame.roundIndex == 0) {
                            checkoutGame.roundIndex = 1;
                        }
                        // The assignment makes num the truncated average; for example, scores 5, 6
                        // and 8 sum to 19, and 19 / 3 = 6 gives 120. Only a negative average
                        // reaches the final else.
                        if ((num = (short) (num / checkoutGame.roundIndex)) >= 0 && num <= 1) {
                            payPercent = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num <= 3) {
                            payPercent = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 4 && num <= 5) {
                            payPercent = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num <= 7) {
                            payPercent = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 8) {
                            payPercent = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else {
                            payPercent = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    case 2: {
                        // At 600 or more the grade depends only on deliveryGame.hits, and the highest
                        // pay reached is 90.
                        if (score >= 600) {
                            if (deliveryGame.hits >= 0 && deliveryGame.hits <= 10) {
                                payPercent = 70;
                                skillGain = (-1);
                                bonusTable[5] = 3;
                            } else if (deliveryGame.hits >= 11 && deliveryGame.hits <= 20) {
                                payPercent = 80;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else {
                                payPercent = 90;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            }
                        } else if ((600 - score) / 10 >= 50) {
                            payPercent = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if ((600 - score) / 10 >= 31 && (600 - score) / 10 <= 49) {
                            payPercent = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else {
                            payPercent = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        }
                    }
                    break;

                    case 5: {
                        // As in case 1, a zero hitCount is written back as 1 before the division.
                        if (salesGame.hitCount == 0) {
                            salesGame.hitCount = 1;
                        }
                        // Example: salesGame.score 45 over hitCount 5 gives 9, which earns 130.
                        // The chain has no gaps because num is an integer.
                        short num = (short) (salesGame.score / salesGame.hitCount);
                        if (num >= 9) {
                            payPercent = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if (num >= 8 && num < 9) {
                            payPercent = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num < 8) {
                            payPercent = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 4 && num < 6) {
                            payPercent = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num < 4) {
                            payPercent = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else {
                            payPercent = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    case 6: {
                        short num = 0;
                        // When both roundCount and score are 0, num stays 0, which falls to the
                        // lowest grade with pay 70.
                        if (makingGame.roundCount != 0 || makingGame.score != 0) {
                            num = (short) (makingGame.score / makingGame.roundCount);
                        }
                        if (num >= 9) {
                            payPercent = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if (num >= 8 && num < 9) {
                            payPercent = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num < 8) {
                            payPercent = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 4 && num < 6) {
                            payPercent = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num < 4) {
                            payPercent = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else {
                            payPercent = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    default:
                        // Unlisted games pay 0 percent and leave skillGain at 0 and bonusTable[5]
                        // unchanged, so bonusTable[1] becomes the whole base pay negated.
                        payPercent = 0;
                        break;
                }
                int scoreBonus = 0;
                int rowOffset;
                // Games 5 and 6 use gridOffsets rows 3 and 5, and every other game uses the row
                // equal to its number.
                switch (itemIndexes[dayIndex]) {
                    case 5:
                        rowOffset = -2;
                        break;

                    case 6:
                        rowOffset = -1;
                        break;
                    default:
                        rowOffset = 0;
                }
                // Column 3 is first truncated to whole tens; for example, [4] = 2 and [3] = 35
                // give 2 * 10 * 3 = 60.
                scoreBonus = gridOffsets[itemIndexes[dayIndex] + rowOffset][4] * 10 * (gridOffsets[itemIndexes[dayIndex] + rowOffset][3] / 10);
                // For games 5 and up, costTable is read one row lower (item - 1); otherwise the
                // row is the game number.
                if (itemIndexes[dayIndex] >= 5) {
                    // Example: a cost of 50 with level 60 gives a base of 50 * 100 + 60 = 5060.
                    bonusTable[0] = ((costTable[itemIndexes[dayIndex] - 1][dayTiers[dayIndex + 3]]) * 100) + scoreBonus;
                    // Bonus is the base scaled by pay percent, minus the base; for example, 5060 *
                    // 120 / 100 = 6072, so the bonus is 1012.
                    bonusTable[1] = (bonusTable[0] * payPercent / 100) - bonusTable[0];
                } else {
                    bonusTable[0] = ((costTable[itemIndexes[dayIndex]][dayTiers[dayIndex + 3]]) * 100) + scoreBonus;
                    bonusTable[1] = (bonusTable[0] * payPercent / 100) - bonusTable[0];
                }
                // Java's % keeps the sign, so this truncates toward zero to whole thousands: 1012
                // becomes 1000, and -2500 becomes -2000.
                bonusTable[1] -= bonusTable[1] % 1000;
                // The total is base plus the rounded bonus; for the example above, 5060 + 1000 =
                // 6060.
                bonusTable[2] = bonusTable[0] + bonusTable[1];
                bonusTable[3] = 3;
                bonusTable[4] = skillGain;

                // The payout is applied only here, inside the resultPending block, so the following
                // lines must clear resultPending or the next repaint would apply it again.
                updateStats();
                if (mode == 1) {
                    saveAfterActivity(2);
                } else {
                    saveAfterActivity(1);
                }
                resultPending = false;
                busyFlag = 0x00;
            }

            // Everything below draws every frame, using the bonusTable values stored by the last
            // settlement.
            g.drawImage(popupImages[10], 125, 47, 20);

            g.drawImage(popupImages[8], 140, 55, 20);
            fillRect(g, 35, 208, 100, 19, 60, 13, 0);
            fillRect(g, 36, 207, 98, 21, 60, 13, 0);
            TextRenderer.drawText(g, "\u719f\u7ec3: ", 112, 125, 0, 0, screenWidth, 0);
            // Games 5 and 6 take fixed name and label entries and slightly different y positions;
            // the other games index both arrays by game number.
            if (itemIndexes[dayIndex] == 5) {
                TextRenderer.drawText(g, placeNames[3], 112, 78, 0, 0, screenWidth, 0);
                TextRenderer.drawText(g, labels[5], 112, 99, 0, 0, screenWidth, 0);
            } else if (itemIndexes[dayIndex] == 6) {
                TextRenderer.drawText(g, placeNames[5], 112, 81, 0, 0, screenWidth, 0);
                TextRenderer.drawText(g, labels[6], 112, 102, 0, 0, screenWidth, 0);
            } else {
                TextRenderer.drawText(g, placeNames[itemIndexes[dayIndex]], 112, 84, 0, 0, screenWidth, 0);

                TextRenderer.drawText(g, labels[itemIndexes[dayIndex]], 112, 105, 0, 0, screenWidth, 0);
            }
            // Anchor 20 is TOP | LEFT; the bracketed name comes from placeNames at offset 7 plus
            // the dayTiers entry for dayIndex + 3.
            g.drawString("[" + placeNames[dayTiers[3 + dayIndex] + 7] + "]", 154, 102, 20);
            g.drawString(bonusTable[4] + "", 164, 125, 20);
            g.drawString("\u5de5\u8d44 : ", 35, 152, 20);
            g.drawString("\u5956\u91d1 : ", 35, 152 + TextRenderer.lineHeight, 20);
            g.drawString("\u7f5a\u6b3e : ", 35, 152 + 2 * TextRenderer.lineHeight, 20);
            g.setColor(0xFFFFFF);
            g.drawString("\u603b\u989d : ", 35, 152 + 3 * TextRenderer.lineHeight, 20);
            // Anchor 24 is TOP | RIGHT, so the amounts are right-aligned at x = 135 in rows one
            // lineHeight apart.
            drawSplitString(g, "", bonusTable[0] + "", 135, 152, 24, 0);

            // A positive result is shown in the bonus row with the penalty row at 0; otherwise the
            // bonus row shows 0 and the penalty row shows the amount, with a "-" prefix and its
            // absolute value when it is negative.
            if (bonusTable[1] > 0) {
                drawSplitString(g, "", bonusTable[1] + "", 135, 152 + TextRenderer.lineHeight, 24, 0);
                g.drawString("0", 135, 152 + 2 * TextRenderer.lineHeight, 24);
            } else {
                g.drawString("0", 135, 152 + TextRenderer.lineHeight, 24);
                if (bonusTable[1] == 0) {
                    drawSplitString(g, "", bonusTable[1] + "", 135, 152 + 2 * TextRenderer.lineHeight, 24, 0);
                } else {
                    drawSplitString(g, "-", absolute(bonusTable[1]) + "", 135, 152 + 2 * TextRenderer.lineHeight, 24, 0);
                }
            }
            // The total is drawn at a fixed y of 210 in white, not on the lineHeight grid used by
            // the rows above.
            drawSplitString(g, "", bonusTable[2] + "", 135, 210, 24, 0xFFFFFF);
            g.drawImage(popupImages[6], 31, 48, 20);
            // Grade 0 adds popupImages[5], grades 2 and 3 add popupImages[7], and grade 1 adds no
            // overlay.
            switch (bonusTable[5]) {
                case 0:
                    g.drawImage(popupImages[5], 57, 96, 20);
                    break;
                case 2:
                case 3:
                    g.drawImage(popupImages[7], 56, 60, 20);
                    break;
            }
            // The image origin moves 70 pixels left for each grade step, so the 70 × 71 area at
            // (136, 154) shows a different column per grade.
            drawImageClipped(g, popupImages[4], 136, 154, 70, 71, 136 - bonusTable[5] * 70, 154);
        }
    }

    /**
     * rows grows the frame in rows of 14 pixels: the top moves up 4 * rows and the bottom moves down
     * 10 * rows. For example, rows = 6 lifts y1 = 92 to 68. panelWidth is the width of the filled panel.
     */
    public final void drawFrame(Graphics g, int x1, int y1, int x2, int y2, int rows, int paletteIndex, int panelWidth) {
        // Three nested fills from colorTable layers 0, 1 and 2 each step in by one pixel and
        // shrink by 2, giving a bevelled background.
        fillRect(g, x1 + 4, y1 + 4 - (rows << 2), panelWidth, rows * 14 + 12, colorTable[paletteIndex][0][0],
                colorTable[paletteIndex][0][1], colorTable[paletteIndex][0][2]);
        fillRect(g, x1 + 5, y1 + 5 - (rows << 2), panelWidth - 2, rows * 14 + 10, colorTable[paletteIndex][1][0],
                colorTable[paletteIndex][1][1], colorTable[paletteIndex][1][2]);
        fillRect(g, x1 + 6, y1 + 6 - (rows << 2), panelWidth - 4, rows * 14 + 8, colorTable[paletteIndex][2][0],
                colorTable[paletteIndex][2][1], colorTable[paletteIndex][2][2]);
        // Layer 3 draws two-pixel strips along the top, bottom, left and right edges.
        fillRect(g, x1 + 6, y1 + 2 - (rows << 2), panelWidth, 2, colorTable[paletteIndex][3][0],
                colorTable[paletteIndex][3][1], colorTable[paletteIndex][3][2]);
        fillRect(g, x1 + 4, y2 + 3 + (rows) * 14 - (rows << 2), panelWidth, 2, colorTable[paletteIndex][3][0],
                colorTable[paletteIndex][3][1], colorTable[paletteIndex][3][2]);
        fillRect(g, x1 + 2, y1 + 7 - (rows << 2), 2, 7 + rows * 14, colorTable[paletteIndex][3][0], colorTable[paletteIndex][3][1],
                colorTable[paletteIndex][3][2]);
        fillRect(g, x2 + 3, y1 + 7 - (rows << 2), 2, 7 + rows * 14, colorTable[paletteIndex][3][0], colorTable[paletteIndex][3][1],
                colorTable[paletteIndex][3][2]);
        // Anchor 20 places the corner images with their top-left at the frame corners: images 0
        // and 1 on top, 2 and 3 at the bottom.
        g.drawImage(popupImages[0], x1, y1 - (rows << 2), 20);
        g.drawImage(popupImages[1], x2, y1 - (rows << 2), 20);
        g.drawImage(popupImages[2], x1, y2 + rows * 14 - (rows << 2), 20);
        g.drawImage(popupImages[3], x2, y2 + rows * 14 - (rows << 2), 20);
        // Layers 4 and 5 draw two concentric one-pixel outlines; the layer 5 lines sit one pixel
        // inside the layer 4 lines.
        drawLine(g, x1 + 7, y1 - (rows << 2), x2, y1 - (rows << 2), colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1],
                colorTable[paletteIndex][4][2]);
        drawLine(g, x1 + 7, y1 + 19 + rows * 14 - (rows << 2), x2, y1 + 19 + rows * 14 - (rows << 2),
                colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1], colorTable[paletteIndex][4][2]);
        drawLine(g, x1, y1 + 7 - (rows << 2), x1, y2 + rows * 14 - (rows << 2), colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1],
                colorTable[paletteIndex][4][2]);
        drawLine(g, x2 + 6, y1 + 7 - (rows << 2), x2 + 6, y2 + rows * 14 - (rows << 2), colorTable[paletteIndex][4][0],
                colorTable[paletteIndex][4][1], colorTable[paletteIndex][4][2]);
        drawLine(g, x1 + 7, y1 + 1 - (rows << 2), x2 + 3, y1 + 1 - (rows << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x1 + 7, y1 + 18 + rows * 14 - (rows << 2), x2 + 3, y1 + 18 + rows * 14 - (rows << 2),
                colorTable[paletteIndex][5][0], colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x1 + 1, y1 + 7 - (rows << 2), x1 + 1, y2 + rows * 14 - (rows << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x2 + 5, y1 + 7 - (rows << 2), x2 + 5, y2 + rows * 14 - (rows << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        // Anchor 17 is TOP | HCENTER, which centres this image on the frame's midpoint along the
        // bottom edge.
        g.drawImage(barImages[0], x1 + (x2 - x1 + 7) / 2, y2 + rows * 14 - (rows << 2), 17);
    }

    private void drawYesNo(Graphics g, int variant, int rowsUp) {
        // Only variant 1 draws anything; other values return without drawing.
        switch (variant) {
            case 1:
                // Each unit of rowsUp raises the row by 12 pixels from y = 144; the slash is centred
                // between the two choices.
                TextRenderer.drawText(g, "/", screenWidth / 2 + 5, 144 - rowsUp * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                // A toggle of 0 draws the left choice in red (0xFF0018) and the right in white;
                // any other value swaps the colours.
                if (toggle == 0) {
                    TextRenderer.drawText(g, "\u662f", screenWidth / 2 - 17, 144 - rowsUp * 12, 1, 0xFF0018, screenWidth - 8, 0);
                    TextRenderer.drawText(g, "\u5426", screenWidth / 2 + 23, 144 - rowsUp * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                } else {
                    TextRenderer.drawText(g, "\u662f", screenWidth / 2 - 17, 144 - rowsUp * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                    TextRenderer.drawText(g, "\u5426", screenWidth / 2 + 23, 144 - rowsUp * 12, 1, 0xFF0018, screenWidth - 8, 0);
                }
                return;
        }
    }

    /*
     * Draws the menu and in-game screens of a MIDP canvas into the Graphics it is handed. paintScene
     * lays down the background, then either the shop or a score-driven bar chosen by bgIndex, then
     * overlays picked by drawMode and level. drawMainMenu draws the animated menu, a row cursor and
     * the slot list or confirmation boxes. Every method reads the shared byte and short state fields
     * and the preloaded image arrays, so those arrays must be filled before any paint runs, with
     * enough entries for the indexes used here.
     */
    /**
     * Row on the main-menu sub list (popupId 4); it wraps over 0..1+settings[3].
     */
    // save slot cursor index
    public byte subCursor;

    /**
     * The selection arrow and the slot list both follow one cursor row. Rows are 17 px apart, so
     * row 2 sits 34 px below row 0.
     */
    private void drawMainMenu(Graphics gc) {
        int row;
        drawAnimatedBackground(gc);
        // Slot mode 4 moves the arrow by subCursor. Every other mode, including 36, 50 and 39,
        // uses cursorIndex.
        switch (popupId) {
            case 4: {
                row = subCursor;
                break;
            }
            default: {
                row = cursorIndex;
                break;
            }
        }

        gc.drawImage(menuImages[4], 67, 156 + row * 17, 20);
        gc.drawImage(menuImages[3], 63, 153 + row * 17, 20);
        // animStep counts through a short arrow animation, one step per call. When it reaches 3 it
        // becomes -1, and from then on the else branch draws menuImages[10] and [6]. Those are the
        // same images the last step used (7+3 and 3+3), so the arrow comes to rest without a jump.
        if (animStep >= 0) {
            animStep++;
            fillRect(gc, 76, 127, 2, 41 + row * 17, 86, 0, 8);
            gc.drawImage(menuImages[7 + animStep], 91, 173 + row * 17, 36);
            // The y position toggles between 90 and 91 with animStep parity, which gives a
            // one-pixel bob.
            gc.drawImage(menuImages[7], 76, 90 + animStep % 2, 20);
            switch (animStep) {
                case 2: {
                    gc.drawImage(menuImages[3 + animStep], 70, 171 + row * 17, 36);
                    break;
                }
                // There is no break here. Nothing follows, so the reset to -1 takes effect on the
                // next call.
                case 3: {
                    gc.drawImage(menuImages[3 + animStep], 69, 171 + row * 17, 36);
                    animStep = -1;
                }
            }
        } else {
            gc.drawImage(menuImages[10], 91, 173 + row * 17, 36);
            gc.drawImage(menuImages[6], 69, 171 + row * 17, 36);
            gc.drawImage(menuImages[7], 76, 90, 20);
        }
        switch (popupId) {
            case 4:
            case 36:
            case 50: {
                int cellIdx = 0;
                do {
                    // The row count is 2 plus settings[3]. Row i is drawn at 142+(i+1)*17, which
                    // is 159+i*17, the same rows the default list uses.
                    if (cellIdx >= 2 + settings[3]) {
                        break;
                    }
                    // The highlighted image marks the row under subCursor. The last argument
                    // differs from the y by 12 per row, which matches the height of 12.
                    if (subCursor == cellIdx) {
                        drawImageClipped(gc, menuImages[11], 102, 142 + (cellIdx + 1) * 17, 49, 12, 102,
                                82 + (cellIdx + 1) * 17 - 12 * (cellIdx + 1));
                    } else {
                        drawImageClipped(gc, menuImages[2], 102, 142 + (cellIdx + 1) * 17, 49, 12, 102,
                                82 + (cellIdx + 1) * 17 - 12 * (cellIdx + 1));
                    }
                    cellIdx++;
                } while (true);
                // Modes 36 and 50 put a framed message and yes/no buttons over the slot list. Mode
                // 4 shows the list alone.
                switch (popupId) {
                    case 36: {
                        drawFrame(gc, 22, 92, 211, 105, 6, 0, 188);
                        TextRenderer.drawText(gc, "\u6ca1\u6709\u8bb0\u5f55.", 120, 95, 1, 16777215, screenWidth, 0);
                        drawYesNo(gc, 2, 1);
                        break;
                    }
                    case 50: {
                        // In mode 50 the text depends on cursorIndex. Any cursorIndex other than 0 or 1 draws
                        // no frame, but drawYesNo still runs.
                        switch (cursorIndex) {
                            case 0: {
                                drawFrame(gc, 22, 92, 211, 105, 6, 0, 188);
                                TextRenderer.drawText(gc, "\u8bfb\u53d6\u8bb0\u5f55. \u7ee7\u7eed\u5417?", 35, 92, 0, 16777215,
                                        205, 0);
                                break;
                            }
                            case 1: {
                                drawFrame(gc, 22, 92, 211, 105, 6, 0, 188);
                                TextRenderer.drawText(gc,
                                        "\u5f53\u524d\u7684\u8bb0\u5f55\u5c06\u88ab\u66ff\u6362\uff0c\u8981\u91cd\u65b0\u5f00\u59cb\u5417?",
                                        35, 92, 0, 16777215, 205, 0);
                                break;
                            }
                        }
                        drawYesNo(gc, 1, 0);
                    }
                }
                break;
            }
            case 39: {
                drawFrame(gc, 70, 143, 169, 156, 6, 0, 98);
                int cellIdx = 0;
                do {
                    // A fixed list of five 14 px tall entries. menuIndex picks which one uses the
                    // highlighted image.
                    if (cellIdx >= 5) {
                        break;
                    }
                    if (menuIndex == cellIdx) {
                        drawImageClipped(gc, menuImages[13], 93, 130 + cellIdx * 17, 60, 14, 93,
                                130 + cellIdx * 17 - 14 * cellIdx);
                    } else {
                        drawImageClipped(gc, menuImages[12], 93, 130 + cellIdx * 17, 60, 14, 93,
                                130 + cellIdx * 17 - 14 * cellIdx);
                    }
                    cellIdx++;
                } while (true);
                break;
            }
            default: {
                int cellIdx = 0;
                do {
                    // The default main list has six rows, highlighted by cursorIndex. Here the extra
                    // argument steps by 12 per row, the same as in the slot list.
                    if (cellIdx >= 6) {
                        break;
                    }
                    if (cursorIndex == cellIdx) {
                        drawImageClipped(gc, menuImages[11], 102, 159 + cellIdx * 17, 49, 12, 102,
                                159 + cellIdx * 17 - 12 * cellIdx);
                    } else {
                        drawImageClipped(gc, menuImages[2], 102, 159 + cellIdx * 17, 49, 12, 102,
                                159 + cellIdx * 17 - 12 * cellIdx);
                    }
                    cellIdx++;
                } while (true);
            }
        }
    }

    /**
     * The background is drawn first and everything else on top of it. When drawMode is 1, each
     * level listed below returns early, so drawPanel is skipped for those screens.
     */
    private void paintScene(Graphics gc) {
        paintScreen(backGraphics, bgIndex, gc);
        // Level 73 in drawMode 80 shows the shop in place of the scene. Every other
        // combination passes bgIndex to drawState as the scene id.
        if (level == 73 && drawMode == 80) {
            paintShop(gc);
        } else {
            drawState(gc, bgIndex);
        }
        if (drawMode == 1) {
            switch (level) {
                case 32: {
                    drawFrame(gc, 22, 92, 211, 105, 5, 0, 188);
                    TextRenderer.drawText(gc, "\u5496\u5561\u6709\u82e6\u5473\u662f\u56e0\u4e3a\u6709\u5496\u5561\u56e0", 32, 87, 0,
                            16777215, screenWidth - 30, 0);
                    drawYesNo(gc, 1, 1);
                    return;
                }
                case 52: {
                    gc.drawImage(images[17], layoutPositions[1][0], layoutPositions[1][7], 20);
                    return;
                }
                case 57: {
                    paintSubPage(gc, 2);
                    return;
                }
                case 59: {
                    gc.drawImage(effectImages[0], 13, 237, 20);
                    // Eleven copies of effectImages[1] at 5 px steps fill x 17 to 67. The cap at x
                    // 72 then closes the strip.
                    byte cellIdx = 0;
                    do {
                        if (cellIdx >= 11) {
                            break;
                        }
                        gc.drawImage(effectImages[1], 17 + cellIdx * 5, 237, 20);
                        ++cellIdx;
                    } while (true);
                    gc.drawImage(effectImages[2], 72, 237, 20);
                    TextRenderer.drawText(gc, labels[itemIndexes[0]], 44, 245, 1, 0, screenWidth, 0);
                    // pointerImages[0] is drawn only on frames where frameToggle is 0.
                    if (frameToggle == 0) {
                        gc.drawImage(pointerImages[0], 70, 253, 20);
                    }
                    return;
                }
                case 60: {
                    // Anchor 36 is bottom-left in MIDP Graphics, so this image sits on the bottom
                    // edge of the screen.
                    gc.drawImage(effectImages[0], 7, screenHeight, 36);
                    drawImageClipped(gc, effectImages[1], 19, screenHeight - 19, 57, 12, 19, screenHeight - 19);
                    if (frameToggle == 0) {
                        gc.drawImage(pointerImages[0], 80, 270, 20);
                    }
                    return;
                }
                case 64: {
                    gc.drawImage(images[17], layoutPositions[1][6], layoutPositions[1][13], 20);
                    return;
                }
                case 67: {
                    gc.drawImage(pointerImages[0], 81, 153, 20);
                    return;
                }
                case 69: {
                    paintSubPage(gc, 1);
                    return;
                }
                case 70: {
                    gc.drawImage(pointerImages[0], 136, 153, 20);
                    return;
                }
                case 73: {
                    paintShop(gc);
                    return;
                }
            }
        }

        // In drawMode 0, some level ranges add a sub-page or the shop before the panel. drawMode
        // 80 draws only the panel. Any other drawMode adds nothing after the bar.
        if (drawMode == 0) {
            switch (level) {
                case 67:
                case 68: {
                    paintSubPage(gc, 1);
                    break;
                }
                case 70:
                case 71:
                case 72: {
                    paintShop(gc);
                    break;
                }
                case 52:
                case 53:
                case 54:
                case 55:
                case 56: {
                    if (level == 46) {
                        gc.drawImage(images[17], layoutPositions[1][0], layoutPositions[1][7], 20);
                    }
                    paintSubPage(gc, 2);
                    break;
                }
            }
            drawPanel(gc);

        } else if (drawMode == 80) {
            drawPanel(gc);
        }

    }

    private void drawAnimatedBackground(Graphics gc) {
        gc.drawImage(menuImages[0], 0, 0, 20);
        // The overlay appears only when frameCount is a multiple of 9, for example on frames 0, 9
        // and 18.
        if (frameCount % 9 == 0) {
            gc.drawImage(menuImages[1], 118, 55, 20);
        }
    }

    // Draws the progress bar of the given layout, filled by score out of 600.
    public final void drawScoreBar(Graphics gc, int layout) {
        // Resetting the clip first means a clip left over from an earlier draw cannot cut off the
        // bar.
        gc.setClip(0, 0, screenWidth, screenHeight);
        // The argument picks one of five bar layouts. Any other value draws nothing.
        switch (layout) {
            case 1: {
                // Vertical bars fill from the bottom. The clip starts score*144/600 px down and
                // covers the rest. At score 300, 72 px are hidden and the lower 72 px show. Scores
                // above 600 skip the bar entirely. The multiplication is done in int, so a short
                // score cannot overflow it.
                if (score <= 600) {
                    gc.setClip(225, 83 + (score * 144) / 600, 9, 144 - (score * 144) / 600);
                    gc.drawImage(images[29], 225, 83, 20);
                    int cellIdx = 0;
                    do {
                        if (cellIdx >= 140) {
                            break;
                        }
                        // 140 tiles at 1 px steps from y 85 form the body. The top image at 83 and
                        // the bottom image at 224 cap it, and the clip trims all of it.
                        gc.drawImage(images[14], 225, (cellIdx + 85), 20);
                        ++cellIdx;
                    } while (true);
                    gc.drawImage(images[30], 225, 224, 20);
                }
                break;
            }
            case 2: {
                // The horizontal bar grows to the right. At score 300 the clip is 100 px wide, and
                // 100 tiles at 2 px steps cover the full 200 px beneath it.
                gc.setClip(35, 177, (score * 200) / 600, 7);
                int cellIdx = 0;
                do {
                    if (cellIdx >= 100) {
                        break;
                    }
                    gc.drawImage(images[0], 35 + (cellIdx << 1), 177, 20);
                    ++cellIdx;
                } while (true);
                break;
            }
            case 3: {
                if (score <= 600) {
                    gc.setClip(209, 44 + (score * 144) / 600, 9, 144 - (score * 144) / 600);
                    gc.drawImage(images[17], 209, 44, 20);
                    int cellIdx = 0;
                    do {
                        if (cellIdx >= 140) {
                            break;
                        }
                        gc.drawImage(images[16], 209, 46 + cellIdx, 20);
                        ++cellIdx;
                    } while (true);
                    gc.drawImage(images[18], 209, 186, 20);
                }
                break;
            }
            case 7: {
                // This bar shrinks as score rises. It is 180 px wide at score 0, 90 px at 300, and
                // empty at 600.
                gc.setClip(47, 4, 180 - (score * 180) / 600, 7);
                int cellIdx = 0;
                do {
                    if (cellIdx >= 90) {
                        break;
                    }
                    gc.drawImage(images[49], 47 + (cellIdx << 1), 4, 20);
                    ++cellIdx;
                } while (true);
                break;
            }
            case 8: {
                // Same scheme over 160 px. At score 300 the clip is 80 px wide, over 80 tiles
                // spaced 2 px apart.
                gc.setClip(55, 275, (score * 160) / 600, 7);
                int cellIdx = 0;
                do {
                    if (cellIdx >= 80) {
                        break;
                    }
                    gc.drawImage(images[0], 55 + (cellIdx << 1), 275, 20);
                    ++cellIdx;
                } while (true);
                break;
            }
        }

        // The clip is reset to the full screen again so that later drawing in paintScreen is not
        // limited to the bar's area.
        gc.setClip(0, 0, screenWidth, screenHeight);
    }

    /*
     * Builds each scene's static background once into an off-screen image and then copies that image
     * to the screen on every call. paintScreen checks the backgroundReady flag. While it is clear, the
     * method blanks the screen, draws the chosen scene's tiles, frames, bars and image slices into the
     * buffer Graphics from the introImages set for that scene, then sets backgroundReady and drops
     * introImages. Later calls skip all drawing and only copy backBuffer, so the per-frame cost is a
     * single image draw.
     */

    // Paints the static background of the given scene into the buffer once, then
    // copies the buffer to the screen.
    private void paintScreen(Graphics buffer, int scene, Graphics screen) {
        // All scene drawing runs only while backgroundReady is false. After one pass it becomes true, so
        // every later call falls straight through to the copy at the end. Rebuilding a background
        // therefore needs backgroundReady cleared and introImages loaded again.
        if (!backgroundReady) {
            // Blanks the visible screen, not the buffer, before rebuilding. The buffer is copied
            // over it at the end, so only area the buffer does not cover keeps this fill.
            fillRect(screen, 0, 0, screenWidth, screenHeight, 0, 0, 0);

            // The scene number selects the layout, and 10 and 80 share one. Any other value paints
            // nothing but still marks the buffer as built, so the buffer keeps whatever it held
            // before.
            switch (scene) {
                case 0: {
                    // The local alias keeps the calls short. g always targets the off-screen buffer,
                    // never the screen.
                    Graphics g = buffer;

                    // Fills the whole buffer first, so every later tile and frame is drawn over a
                    // known color.
                    fillRect(g, 0, 0, screenWidth, screenHeight, 243, 66, 111);
                    // Shows a 4×4 window at (11, 11) of introImages[1] with the image origin at
                    // the same point, i.e. its first 4-pixel column. The clip set on the next line
                    // then limits the tiling.
                    drawImageClipped(g, introImages[1], 11, 11, 4, 4, 11, 11);
                    // Limits the tiling to the inner panel, x from 12 to screenWidth − 11 and y
                    // from 12 to 142, so tiles that overrun the frame are cut off.
                    g.setClip(12, 12, screenWidth - 22, 131);
                    for (byte row = 0; row < 7; row++) {
                        for (byte col = 0; col < 7; col++) {
                            // Seven rows sit 20 pixels apart. Odd rows start at x = −9 instead of
                            // 11, which is half of the 40-pixel column step, giving a staggered
                            // pattern.
                            if (row % 2 == 0) {
                                g.drawImage(introImages[0], 11 + col * 40, 11 + row * 20, 20);
                            } else {
                                g.drawImage(introImages[0], -9 + col * 40, 11 + row * 20, 20);
                            }
                        }
                    }
                    // Restores the full-buffer clip. Without it, every later draw in this scene
                    // would be confined to the inner panel.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // All four corners use the same 4×4 window size. The image origins sit 0, 4, 8
                    // and 12 pixels left of the windows (227 − 223 = 4, 11 − 3 = 8, 227 − 215 =
                    // 12), so each corner shows a different 4-pixel column of introImages[1].
                    drawImageClipped(g, introImages[1], 11, 11, 4, 4, 11, 11);
                    drawImageClipped(g, introImages[1], 227, 11, 4, 4, 223, 11);
                    drawImageClipped(g, introImages[1], 11, 121, 4, 4, 3, 121);
                    drawImageClipped(g, introImages[1], 227, 121, 4, 4, 215, 121);
                    // Two-pixel bars join the corners into a frame. Widths use screenWidth − 26,
                    // so the top and bottom edges stretch with the screen while the side bars stay
                    // at fixed x 11 and 229.
                    fillRect(g, 15, 11, screenWidth - 26, 2, 191, 5, 72);
                    fillRect(g, 15, 143, screenWidth - 26, 2, 191, 5, 72);
                    fillRect(g, 11, 15, 2, 126, 191, 5, 72);
                    fillRect(g, 229, 15, 2, 126, 191, 5, 72);
                    fillRect(g, 12, 175, 220, 114, 87, 200, 255);
                    // Four copies 55 pixels apart at x = 11, 66, 121 and 176 sit between the two
                    // panels.
                    for (byte i = 0; i < 4; i++) {
                        g.drawImage(introImages[3], 11 + i * 55, 153, 20);
                    }
                    // Uses the same corner scheme as the top frame: origin offsets 0, 4, 8 and 12
                    // into introImages[2].
                    drawImageClipped(g, introImages[2], 11, 174, 4, 4, 11, 174);
                    drawImageClipped(g, introImages[2], 229, 174, 4, 4, 225, 174);
                    drawImageClipped(g, introImages[2], 11, 286, 4, 4, 3, 286);
                    drawImageClipped(g, introImages[2], 229, 286, 4, 4, 217, 286);
                    fillRect(g, 15, 174, screenWidth - 24, 2, 0, 53, 139);
                    fillRect(g, 15, 288, screenWidth - 24, 2, 0, 53, 139);
                    fillRect(g, 11, 177, 2, 109, 0, 53, 139);
                    fillRect(g, 231, 177, 2, 109, 0, 53, 139);
                    // Cuts introImages[4] into consecutive slices. Each window's image origin lies
                    // left of it by the sum of the earlier widths: 0, 46, 87 = 46 + 41, and 142 =
                    // 87 + 55. The four pieces are therefore adjacent strips of one image, laid
                    // out with gaps.
                    drawImageClipped(g, introImages[4], 18, 189, 46, 51, 18, 189);
                    drawImageClipped(g, introImages[4], 73, 190, 41, 57, 27, 190);
                    drawImageClipped(g, introImages[4], 122, 184, 55, 57, 35, 184);
                    drawImageClipped(g, introImages[4], 179, 190, 47, 57, 37, 190);
                    // Builds a framed box inside the lower panel with the same fill, four-corner
                    // and edge-bar steps.
                    fillRect(g, 19, 254, 206, 24, 1, 135, 234);
                    drawImageClipped(g, introImages[2], 18, 253, 4, 4, 18, 253);
                    drawImageClipped(g, introImages[2], 222, 253, 4, 4, 218, 253);
                    drawImageClipped(g, introImages[2], 18, 275, 4, 4, 10, 275);
                    drawImageClipped(g, introImages[2], 222, 275, 4, 4, 210, 275);
                    fillRect(g, 22, 253, 202, 2, 0, 64, 140);
                    fillRect(g, 22, 277, 202, 2, 0, 64, 140);
                    fillRect(g, 18, 257, 2, 18, 0, 64, 140);
                    fillRect(g, 224, 257, 2, 18, 0, 64, 140);
                    g.drawImage(introImages[5], 19, 4, 20);
                    g.drawImage(introImages[5], 29, 4, 20);
                    g.drawImage(introImages[5], 205, 4, 20);
                    g.drawImage(introImages[5], 215, 4, 20);
                    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the same image sits 20
                    // pixels in from each lower corner whatever the screen size.
                    g.drawImage(images[12], 20, screenHeight, 36);
                    g.drawImage(images[12], screenWidth - 20, screenHeight, 40);
                    // Draws two slices of images[13] along the bottom: the first at offset 0 and
                    // 57 wide, the second at offset 151 − 94 = 57, directly after the first.
                    drawImageClipped(g, images[13], 32, screenHeight - 15, 57, 12, 32, screenHeight - 15);
                    drawImageClipped(g, images[13], 151, screenHeight - 15, 62, 12, 94, screenHeight - 15);
                    // A window at offset 0 shows only the top-left 74×96 area of images[0].
                    drawImageClipped(g, images[0], 16, 34, 74, 96, 16, 34);
                    g.drawImage(images[3], 15, 114, 20);
                    introImages = null;
                    break;
                }
                case 1: {
                    Graphics g = buffer;
                    // Covers the buffer with 30-pixel tiles. The +1 adds a row and column for any
                    // remainder; for example, a height of 320 gives 320 / 30 + 1 = 11 rows
                    // reaching y = 330.
                    for (byte row = 0; row < screenHeight / 30 + 1; row++) {
                        for (byte col = 0; col < screenWidth / 30 + 1; col++) {
                            g.drawImage(introImages[0], 0 + col * 30, 0 + row * 30, 20);
                        }
                    }
                    g.drawImage(introImages[1], 0, 31, 20);
                    g.drawImage(introImages[2], 36, 1, 20);
                    // Twenty-two pieces 4 pixels apart span x = 76 to 160, so the end piece at 164
                    // directly follows the last one.
                    for (byte i = 0; i < 22; i++) {
                        g.drawImage(introImages[3], 76 + (i << 2), 5, 20);
                    }
                    g.drawImage(introImages[4], 164, 1, 20);
                    g.drawImage(introImages[5], 60, 11, 20);
                    g.drawImage(introImages[6], 80, 11, 20);
                    // Anchors 36 and 40 mirror introImages[7] 7 pixels in from the bottom-left and
                    // bottom-right corners.
                    g.drawImage(introImages[7], 7, screenHeight, 36);
                    g.drawImage(introImages[7], screenWidth - 7, screenHeight, 40);
                    // Draws two slices of introImages[8]: offset 0 for the first, and 163 − 105 =
                    // 58 for the second.
                    drawImageClipped(g, introImages[8], 19, screenHeight - 19, 57, 12, 19, screenHeight - 19);
                    drawImageClipped(g, introImages[8], 163, screenHeight - 19, 62, 12, 105, screenHeight - 19);
                    // Draws three boxes 74 pixels apart. Each box is a left cap, ten 5-pixel
                    // middle pieces at x = 20 to 65 within the box, and a right cap at 70 that
                    // follows the last piece.
                    for (byte box = 0; box < 3; box++) {
                        g.drawImage(introImages[10], 15 + box * 74, 239, 20);
                        for (byte i = 0; i < 10; i++) {
                            g.drawImage(introImages[11], 20 + i * 5 + box * 74, 239, 20);
                        }
                        g.drawImage(introImages[12], 70 + box * 74, 239, 20);
                    }
                    break;
                }
                case 2: {
                    // introImages is what this case releases.
                    Graphics g = buffer;
                    fillRect(g, 0, 0, screenWidth, screenHeight, 255, 255, 255);
                    // Uses 24×36 tiles. The +1 on each count covers any remainder of the division.
                    for (byte row = 0; row < screenHeight / 36 + 1; row++) {
                        for (byte col = 0; col < screenWidth / 24 + 1; col++) {
                            g.drawImage(introImages[0], col * 24, row * 36, 20);
                        }
                    }
                    g.drawImage(introImages[3], 48, 37, 20);
                    g.drawImage(introImages[3], 163, 37, 20);
                    g.drawImage(introImages[2], 0, 0, 20);
                    // Lays out a 2×3 arrangement with 71-pixel columns and 77-pixel rows. Each
                    // cell gets one introImages[4], two introImages[5] above it at x offsets 27
                    // and 53, and two introImages[13] below.
                    for (byte row = 0; row < 2; row++) {
                        for (byte col = 0; col < 3; col++) {
                            g.drawImage(introImages[4], 33 + col * 71, 112 + row * 77, 20);
                            g.drawImage(introImages[5], 27 + col * 71, 73 + row * 77, 20);
                            g.drawImage(introImages[5], 53 + col * 71, 73 + row * 77, 20);
                            g.drawImage(introImages[13], 27 + col * 71, 131 + row * 77, 20);
                            g.drawImage(introImages[13], 53 + col * 71, 131 + row * 77, 20);
                        }
                    }
                    // Four fills, each inset one pixel on both sides (13, 11, 9 and 7 wide), nest
                    // into a bar with layered edges. Each later fill overwrites the middle of the
                    // earlier one, so the order matters.
                    fillRect(g, 222, 82, 13, 142, 123, 7, 47);
                    fillRect(g, 223, 82, 11, 142, 255, 255, 255);
                    fillRect(g, 224, 82, 9, 142, 105, 55, 4);
                    fillRect(g, 225, 82, 7, 142, 0, 0, 0);
                    g.drawImage(introImages[6], 218, 57, 20);
                    g.drawImage(introImages[7], 222, 79, 20);
                    g.drawImage(introImages[8], 222, 224, 20);
                    g.drawImage(introImages[9], 71, 222, 20);
                    g.drawImage(introImages[10], 104, 222, 20);
                    g.drawImage(introImages[11], 137, 222, 20);
                    g.drawImage(introImages[12], 7, 251, 20);
                    for (byte i = 0; i < 3; i++) {
                        // The window x is 72 + 33i and the image origin is 72 + 3i, so slice i
                        // comes from offset 30i and is placed with a 3-pixel gap. For i = 2, the
                        // window at 138 shows image columns 60 to 89.
                        drawImageClipped(g, introImages[14], 72 + i * 33, 270, 30, 20, 72 - i * 30 + i * 33, 270);
                    }
                    introImages = null;
                    break;
                }
                case 3: {
                    // icons[1] is read here as well and is left uncleared.
                    Graphics g = buffer;
                    fillRect(g, 0, 0, screenWidth, screenHeight, 255, 96, 150);
                    g.drawImage(introImages[0], 0, -10, 20);
                    // Draws a 240×80 band of 8-pixel tiles, 30 columns by 10 rows, starting at y =
                    // 92.
                    for (byte row = 0; row < 10; row++) {
                        for (byte col = 0; col < 30; col++) {
                            g.drawImage(introImages[9], 0 + (col << 3), 92 + (row << 3), 20);
                        }
                    }
                    g.drawImage(introImages[7], -2, 48, 20);
                    g.drawImage(introImages[8], 63, 35, 20);
                    g.drawImage(icons[1], 23, 47, 20);
                    g.drawImage(introImages[1], 0, 69, 20);
                    // Places the right cap 27 pixels from the right edge. The 93 two-pixel pieces
                    // from x = 27 to 211 fill the span between the caps; with a 240-pixel width,
                    // the last piece ends at 213, where the right cap begins.
                    g.drawImage(introImages[2], screenWidth - 27, 69, 20);
                    for (byte i = 0; i < 93; i++) {
                        g.drawImage(introImages[3], 27 + (i << 1), 69, 20);
                    }
                    g.drawImage(introImages[4], 79, 79, 20);
                    g.drawImage(introImages[5], 37, 82, 20);
                    g.drawImage(introImages[6], 190, 82, 20);
                    g.drawImage(introImages[10], 2, 174, 20);
                    g.drawImage(introImages[11], 236, 174, 20);
                    // Builds an outlined bar: a colored 13-pixel strip with an 11-pixel black
                    // strip one pixel inside it.
                    fillRect(g, 4, 174, 232, 13, 253, 53, 116);
                    fillRect(g, 4, 175, 232, 11, 0, 0, 0);
                    g.drawImage(introImages[12], 7, 177, 20);
                    fillRect(g, 2, 187, 236, 89, 170, 30, 77);
                    fillRect(g, 3, 188, 234, 87, 11, 50, 79);
                    // Draws a 2×3 set of introImages[13], with columns 78 apart and rows 44 apart,
                    // inside the panel filled just above.
                    for (byte row = 0; row < 2; row++) {
                        for (byte col = 0; col < 3; col++) {
                            g.drawImage(introImages[13], 4 + col * 78, 188 + row * 44, 20);
                        }
                    }
                    for (byte i = 0; i < 3; i++) {
                        g.drawImage(introImages[14], 0 + i * 80, 275, 20);
                    }
                    g.drawImage(introImages[15], 31, 120, 20);
                    // Draws three consecutive slices of introImages[16] at offsets 0, 98 − 44 = 54
                    // and 165 − 70 = 95, matching the widths 54 and 41 of the preceding slices.
                    drawImageClipped(g, introImages[16], 13, 278, 54, 13, 13, 278);
                    drawImageClipped(g, introImages[16], 98, 278, 41, 13, 44, 278);
                    drawImageClipped(g, introImages[16], 165, 278, 66, 13, 70, 278);
                    g.drawImage(introImages[17], 9, 224, 20);
                    g.drawImage(introImages[18], 73, 192, 20);
                    g.drawImage(introImages[19], 87, 224, 20);
                    g.drawImage(introImages[20], 151, 192, 20);
                    introImages = null;
                    break;
                }
                case 4: {
                    // These writes to deliveryGame happen only when scene 4's background is built,
                    // not on every frame, because the whole switch is skipped once backgroundReady is
                    // set.
                    deliveryGame.moveColumn = 2;
                    deliveryGame.moveRow = 3;
                    Graphics g = buffer;
                    // Draws a 4-pixel strip repeated across the full width. The +1 covers any
                    // remainder.
                    for (byte i = 0; i < screenWidth / 4 + 1; i++) {
                        g.drawImage(introImages[0], i << 2, 0, 20);
                    }
                    g.drawImage(introImages[1], 0, 207, 20);
                    g.drawImage(introImages[9], 209, 147, 20);
                    g.drawImage(introImages[9], -5, 186, 20);
                    g.drawImage(introImages[10], 205, 188, 20);
                    fillRect(g, 18, 16, 203, 176, 31, 10, 135);
                    // Fifteen pieces 12 pixels apart (y = 12 to 180) at three x positions form the
                    // side walls.
                    for (byte i = 0; i < 15; i++) {
                        g.drawImage(introImages[4], 11, 12 + i * 12, 20);
                        g.drawImage(introImages[4], 197, 12 + i * 12, 20);
                        g.drawImage(introImages[4], 221, 12 + i * 12, 20);
                    }
                    // Seventeen pieces 12 pixels apart along y = 192 (x = 18 to 210), closed by
                    // corner pieces at 11 and 221.
                    for (byte i = 0; i < 17; i++) {
                        g.drawImage(introImages[6], 18 + i * 12, 192, 20);
                    }
                    g.drawImage(introImages[7], 11, 192, 20);
                    g.drawImage(introImages[8], 221, 192, 20);
                    g.drawImage(introImages[2], 3, 2, 20);
                    // Anchor 24 is TOP|RIGHT, which places introImages[3] 3 pixels from the right
                    // edge.
                    g.drawImage(introImages[3], screenWidth - 3, 2, 24);
                    for (byte i = 0; i < 7; i++) {
                        fillRect(g, 26, 22 + i * 27, 163, 1, 47, 51, 158);
                        fillRect(g, 26 + i * 27, 22, 1, 163, 47, 51, 158);
                    }
                    // Shades alternate cells in a checkerboard. Even rows shade columns 0, 2 and 4
                    // (x = 27, 81, 135); odd rows shade columns 1, 3 and 5 (x = 54, 108, 162).
                    // Each 26×26 fill sits one pixel inside the grid lines.
                    for (byte row = 0; row < 6; row++) {
                        for (byte col = 0; col < 3; col++) {
                            if (row % 2 == 0) {
                                fillRect(g, 27 + col * 54, 23 + row * 27, 26, 26, 19, 6, 90);
                            } else {
                                fillRect(g, 54 + col * 54, 23 + row * 27, 26, 26, 19, 6, 90);
                            }
                        }
                    }
                    // Anchor 36 (BOTTOM|LEFT) ties these images to the screen bottom. y =
                    // screenHeight + 3 puts the bottom of introImages[11] 3 pixels below the
                    // buffer edge.
                    g.drawImage(introImages[13], 22, screenHeight - 29, 36);
                    g.drawImage(introImages[11], -2, screenHeight + 3, 36);
                    g.drawImage(introImages[12], 63, screenHeight - 40, 36);
                    // Draws the same four-layer nested bar as scene 2, moved to x = 206.
                    fillRect(g, 206, 44, 13, 142, 123, 7, 47);
                    fillRect(g, 207, 44, 11, 142, 255, 255, 255);
                    fillRect(g, 208, 44, 9, 142, 105, 55, 4);
                    fillRect(g, 209, 44, 7, 142, 0, 0, 0);
                    g.drawImage(introImages[14], 202, 19, 20);
                    g.drawImage(introImages[15], 206, 41, 20);
                    g.drawImage(introImages[16], 206, 186, 20);
                    g.drawImage(introImages[17], 196, 251, 20);
                    introImages = null;
                    break;
                }
                case 5: {
                    Graphics g = buffer;
                    // Layered fills, each inset further (6, 8, 9 and 10 pixels), form a framed
                    // panel, with an outlined strip below at y = 253.
                    fillRect(g, 0, 0, screenWidth, screenHeight, 234, 174, 112);
                    fillRect(g, 6, 6, screenWidth - 12, 241, 146, 85, 22);
                    drawRect(g, 0, 253, screenWidth, 21, 146, 85, 22);
                    fillRect(g, 8, 8, screenWidth - 16, 237, 99, 55, 10);
                    fillRect(g, 9, 9, screenWidth - 18, 235, 3, 74, 77);
                    fillRect(g, 10, 10, screenWidth - 20, 233, 6, 111, 116);
                    // Fifty-five four-pixel pieces cover x = 10 to 229 along the top of the panel.
                    for (byte i = 0; i < 55; i++) {
                        g.drawImage(introImages[0], 10 + (i << 2), 10, 20);
                    }
                    // Two black rects, offset by one pixel in each direction, overlap into a bar
                    // with clipped corners. introImages[3] is drawn on that bar.
                    fillRect(g, 23, 258, 194, 9, 0, 0, 0);
                    fillRect(g, 24, 257, 192, 11, 0, 0, 0);
                    g.drawImage(introImages[3], 27, 259, 20);
                    // Draws three copies 80 pixels apart, anchored BOTTOM|LEFT (36) along the
                    // bottom edge.
                    for (byte i = 0; i < 3; i++) {
                        g.drawImage(introImages[6], 0 + i * 80, screenHeight, 36);
                    }
                    introImages = null;
                    break;
                }
                case 6: {
                    Graphics g = buffer;
                    // Covers the buffer with 8-pixel tiles. The +1 covers any remainder.
                    for (byte row = 0; row < screenHeight / 8 + 1; row++) {
                        for (byte col = 0; col < screenWidth / 8 + 1; col++) {
                            g.drawImage(introImages[0], 0 + (col << 3), 0 + (row << 3), 20);
                        }
                    }
                    // A black band one pixel larger on each side than the lighter fill inside it
                    // leaves a one-pixel outline at y = 66 and y = 210.
                    fillRect(g, 0, 66, screenWidth, 145, 0, 0, 0);
                    fillRect(g, 0, 67, screenWidth, 143, 228, 225, 237);
                    drawRect(g, 5, 72, screenWidth - 10, 133, 175, 174, 177);
                    // Anchor 17 is TOP|HCENTER, so introImages[1] is centered on screenWidth / 2.
                    g.drawImage(introImages[1], screenWidth / 2, 10, 17);
                    // Draws ten columns 20 pixels apart. Mode 1 adds a second pair of rows at y =
                    // 257 and 278 below the first pair at 215 and 236.
                    for (byte i = 0; i < 10; i++) {
                        g.drawImage(introImages[3], 19 + i * 20, 215, 20);
                        g.drawImage(introImages[4], 19 + i * 20, 236, 20);
                        if (mode == 1) {
                            g.drawImage(introImages[3], 19 + i * 20, 257, 20);
                            g.drawImage(introImages[4], 19 + i * 20, 278, 20);
                        }
                        // Slot i is labeled i + 1 as one digit. The tenth slot instead shows 1 and
                        // 0 at x = 204 and 210. In mode 1, the second row shows 11 to 20: a 1
                        // before digit i + 1, and the digits 2 and 0 for i = 9.
                        if (i == 9) {
                            drawNumber(g, introImages[5], 1, 24 + i * 20, 220, 6, 11);
                            drawNumber(g, introImages[5], 0, 30 + i * 20, 220, 6, 11);
                            if (mode == 1) {
                                drawNumber(g, introImages[5], 2, 24 + i * 20, 262, 6, 11);
                                drawNumber(g, introImages[5], 0, 30 + i * 20, 262, 6, 11);
                            }
                        } else {
                            // A single digit at 28 + 20i sits between the two-digit positions 24 +
                            // 20i and 30 + 20i, roughly centering it in the slot.
                            drawNumber(g, introImages[5], i + 1, 28 + i * 20, 220, 6, 11);
                            if (mode == 1) {
                                drawNumber(g, introImages[5], 1, 24 + i * 20, 262, 6, 11);
                                drawNumber(g, introImages[5], i + 1, 30 + i * 20, 262, 6, 11);
                            }
                        }
                        // Resets the clip to the full screen on every pass, so each slot starts
                        // unclipped whatever drawNumber leaves behind.
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }
                    introImages = null;
                    break;
                }
                case 7: {
                    MiniGame7 m = salesGame;
                    Graphics g = buffer;
                    fillRect(g, 0, 0, screenWidth, screenHeight, 180, 96, 179);
                    // Draws 2×2 dots every 14 pixels. Odd rows are shifted 7 pixels, which gives a
                    // diagonal dot pattern.
                    for (int row = 0; row < screenHeight / 14 + 1; row++) {
                        for (int col = 0; col < screenWidth / 14 + 1; col++) {
                            if (row % 2 == 0) {
                                fillRect(g, 0 + col * 14, 0 + row * 14, 2, 2, 210, 121, 207);
                            } else {
                                fillRect(g, 7 + col * 14, 0 + row * 14, 2, 2, 210, 121, 207);
                            }
                        }
                    }
                    // Draws 108 two-pixel pieces spanning x = 13 to 227 on three shelves at y =
                    // 14, 105 and 202. End caps at x = 8 and, anchored TOP|RIGHT (24), at
                    // screenWidth − 8 close them.
                    for (int i = 0; i < 108; i++) {
                        g.drawImage(introImages[2], 13 + (i << 1), 14, 20);
                        g.drawImage(introImages[2], 13 + (i << 1), 105, 20);
                        g.drawImage(introImages[2], 13 + (i << 1), 202, 20);
                    }
                    g.drawImage(introImages[0], 8, 14, 20);
                    g.drawImage(introImages[1], screenWidth - 8, 14, 24);
                    g.drawImage(introImages[0], 8, 105, 20);
                    g.drawImage(introImages[1], screenWidth - 8, 105, 24);
                    g.drawImage(introImages[0], 8, 202, 20);
                    g.drawImage(introImages[1], screenWidth - 8, 202, 24);
                    // Builds the header: a colored bar with one-pixel edges at x = 8 and 231, then
                    // two overlapping black rects that form a clipped-corner label for
                    // introImages[3].
                    fillRect(g, 8, 0, 224, 15, 232, 76, 94);
                    fillRect(g, 8, 0, 1, 15, 123, 24, 24);
                    fillRect(g, 231, 0, 1, 15, 123, 24, 24);
                    fillRect(g, 11, 3, 218, 9, 0, 0, 0);
                    fillRect(g, 12, 2, 216, 11, 0, 0, 0);
                    g.drawImage(introImages[3], 15, 4, 20);
                    // Draws 65 three-pixel pieces at x = 24 to 216 on each shelf, with
                    // introImages[4] caps at x = 19 and 215.
                    for (int i = 0; i < 65; i++) {
                        g.drawImage(introImages[5], 24 + i * 3, 47, 20);
                        g.drawImage(introImages[5], 24 + i * 3, 138, 20);
                        g.drawImage(introImages[5], 24 + i * 3, 235, 20);
                    }
                    g.drawImage(introImages[4], 19, 47, 20);
                    g.drawImage(introImages[4], 19, 138, 20);
                    g.drawImage(introImages[4], 19, 235, 20);
                    g.drawImage(introImages[4], 215, 47, 20);
                    g.drawImage(introImages[4], 215, 137, 20);
                    g.drawImage(introImages[4], 215, 234, 20);
                    g.drawImage(introImages[6], 30, 20, 20);
                    g.drawImage(introImages[7], 90, 20, 20);
                    g.drawImage(introImages[8], 146, 20, 20);
                    g.drawImage(introImages[9], 17, 110, 20);
                    g.drawImage(introImages[10], 80, 110, 20);
                    g.drawImage(introImages[11], 140, 110, 20);
                    g.drawImage(introImages[12], 35, 207, 20);
                    g.drawImage(introImages[13], 102, 207, 20);
                    g.drawImage(introImages[14], 161, 207, 20);
                    // positions holds nine x values followed by row y values. i / 3 maps items
                    // 0–2, 3–5 and 6–8 to positions[9], [10] and [11].
                    for (int i = 0; i < 9; i++) {
                        g.drawImage(introImages[15], m.positions[i], m.positions[9 + i / 3], 20);
                    }
                    // Draws 12-pixel strips of images[0] across the width at y = 96 and 193, and,
                    // anchored BOTTOM|LEFT, along the screen bottom.
                    for (int i = 0; i < screenWidth / 12 + 1; i++) {
                        g.drawImage(images[0], 0 + i * 12, 96, 20);
                        g.drawImage(images[0], 0 + i * 12, 193, 20);
                        g.drawImage(images[0], 0 + i * 12, screenHeight, 36);
                    }
                    g.drawImage(introImages[16], 76, 19, 20);
                    g.drawImage(introImages[16], 134, 19, 20);
                    g.drawImage(introImages[16], 203, 19, 20);
                    g.drawImage(introImages[16], 62, 110, 20);
                    g.drawImage(introImages[16], 121, 110, 20);
                    g.drawImage(introImages[16], 194, 110, 20);
                    g.drawImage(introImages[16], 86, 207, 20);
                    g.drawImage(introImages[16], 149, 207, 20);
                    g.drawImage(introImages[16], 215, 207, 20);
                    // Each item image is anchored BOTTOM|HCENTER (33) at baseX[i]. In i / 3 * 3
                    // the integer division happens first, giving offsets[2], [5] or [8] per row;
                    // for example, i = 4 gives 4 / 3 = 1, then 3, so offsets[5].
                    for (int i = 0; i < 9; i++) {
                        g.drawImage(images[i + 1], m.baseX[i], m.offsets[2 + i / 3 * 3], 33);
                    }
                    introImages = null;
                    break;
                }
                case 8: {
                    Graphics g = buffer;
                    // Draws staggered 54×27 tiles. Even rows start at −27, half a tile to the
                    // left, so six columns still reach past the right edge. Nine rows cover y up
                    // to 243.
                    for (byte row = 0; row < 9; row++) {
                        for (byte col = 0; col < 6; col++) {
                            if (row % 2 == 0) {
                                g.drawImage(introImages[1], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                g.drawImage(introImages[1], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Both windows take the same slice at offset 58 (3 − (−55) and 35 − (−23)) and
                    // repeat it 32 pixels apart.
                    drawImageClipped(g, introImages[6], 3, 175, 28, 28, -55, 175);
                    drawImageClipped(g, introImages[6], 35, 175, 28, 28, -23, 175);
                    // Draws a 4-pixel strip along the bottom, anchored BOTTOM|LEFT. The +1 covers
                    // any remainder of the width.
                    for (byte i = 0; i < screenWidth / 4 + 1; i++) {
                        g.drawImage(introImages[0], i << 2, screenHeight, 36);
                    }
                    // Draws three runs of thirty 4-pixel pieces: x = 62 to 178 at y = 82, and two
                    // runs at y = 163 starting at −60 and at 187. The left run starts off the
                    // buffer.
                    for (byte i = 0; i < 30; i++) {
                        g.drawImage(introImages[4], 62 + (i << 2), 82, 20);
                        g.drawImage(introImages[4], -60 + (i << 2), 163, 20);
                        g.drawImage(introImages[4], 187 + (i << 2), 163, 20);
                    }
                    g.drawImage(introImages[2], 47, 82, 20);
                    g.drawImage(introImages[3], 182, 82, 20);
                    g.drawImage(introImages[3], 60, 163, 20);
                    g.drawImage(introImages[2], 172, 163, 20);
                    // Draws two adjacent 29-pixel slices, at offsets 0 and 19 − (−10) = 29, side
                    // by side.
                    drawImageClipped(g, introImages[6], -13, 127, 29, 37, -13, 127);
                    drawImageClipped(g, introImages[6], 19, 127, 29, 37, -10, 127);
                    g.drawImage(introImages[5], -6, 106, 20);
                    g.drawImage(introImages[5], 26, 106, 20);
                    // Reuses the slice at offset 58 (185 − 127 and 215 − 157), this time on the
                    // right side.
                    drawImageClipped(g, introImages[6], 185, 135, 28, 28, 127, 135);
                    drawImageClipped(g, introImages[6], 215, 135, 28, 28, 157, 135);
                    // Two black rects overlapping by a pixel give the clipped-corner bar that
                    // holds introImages[7].
                    fillRect(g, 24, 273, 192, 11, 0, 0, 0);
                    fillRect(g, 23, 274, 194, 9, 0, 0, 0);
                    g.drawImage(introImages[7], 28, 275, 20);
                    introImages = null;
                    break;
                }
                // Scenes 10 and 80 draw the same frame from this canvas's own introImages. Nothing
                // is released inside the case; the clearing after the switch does it.
                case 10:
                case 80: {
                    // Draws twelve staggered rows of 54×27 tiles, covering y up to 324.
                    for (byte row = 0; row < 12; row++) {
                        for (byte col = 0; col < 6; col++) {
                            if (row % 2 == 0) {
                                buffer.drawImage(this.introImages[0], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                buffer.drawImage(this.introImages[0], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Draws one-pixel edges, then a lighter fill, then a darker fill one pixel
                    // inside it. This painting order leaves the lighter fill visible only as a
                    // rim.
                    fillRect(buffer, 10, 23, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 8, 53, 1, 122, 99, 8, 24);
                    fillRect(buffer, 231, 27, 1, 148, 99, 8, 24);
                    fillRect(buffer, 10, 178, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 9, 24, this.screenWidth - 18, 154, 255, 213, 95);
                    fillRect(buffer, 10, 25, this.screenWidth - 20, 152, 99, 8, 24);
                    buffer.drawImage(this.introImages[1], 11, 26, 20);
                    buffer.drawImage(this.introImages[2], 0, 14, 20);
                    // Anchor 24 (TOP|RIGHT) at x = screenWidth pins introImages[3] to the right
                    // edge.
                    buffer.drawImage(this.introImages[3], this.screenWidth, 153, 24);
                    buffer.drawImage(this.introImages[4], 228, 23, 20);
                    buffer.drawImage(this.introImages[5], 8, 175, 20);
                    break;
                }
                case 90: {
                    // The counts divide by 20 and 40 while the tiles step 27 and 54, so the tiling
                    // always reaches past the buffer. With a height of 320, 17 rows run to y =
                    // 432.
                    for (byte row = 0; row < this.screenHeight / 20 + 1; row++) {
                        for (byte col = 0; col < this.screenWidth / 40 + 1; col++) {
                            if (row % 2 == 0) {
                                buffer.drawImage(this.introImages[0], -27 + col * 54, 0 + row * 27, 20);
                            } else {
                                buffer.drawImage(this.introImages[0], col * 54, 0 + row * 27, 20);
                            }
                        }
                    }
                    // Draws the same frame as scenes 10 and 80, moved 40 pixels lower (23 → 63, 53
                    // → 93, 178 → 218).
                    fillRect(buffer, 10, 63, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 8, 93, 1, 122, 99, 8, 24);
                    fillRect(buffer, 231, 67, 1, 148, 99, 8, 24);
                    fillRect(buffer, 10, 218, this.screenWidth - 20, 1, 99, 8, 24);
                    fillRect(buffer, 9, 64, this.screenWidth - 18, 154, 255, 213, 95);
                    fillRect(buffer, 10, 65, this.screenWidth - 20, 152, 99, 8, 24);
                    // A scriptId of 100 adds introImages[6] at x = 119 beside the common
                    // introImages[1]. Any other value draws only introImages[1].
                    if (this.scriptId == 100) {
                        buffer.drawImage(this.introImages[1], 11, 66, 20);
                        buffer.drawImage(this.introImages[6], 119, 66, 20);
                    } else {
                        buffer.drawImage(this.introImages[1], 11, 66, 20);
                    }
                    // Sound 502 is started only here, inside the one-time build, so it plays once
                    // per build rather than on every frame. A scriptId of 120 skips it.
                    if (this.scriptId != 120) {
                        this.sound.play(502, true);
                    }
                    break;
                }
                default:
                    break;
            }
            // Marks the background as built. From here on, paintScreen only copies the buffer.
            backgroundReady = true;
            // Drops this canvas's reference to the scene art. Any later build needs introImages
            // loaded again, because every case indexes it.
            introImages = null;
        }
        // Runs on every call, whether or not a build happened. Anchor 20 (TOP|LEFT) at (0, 0)
        // copies the full buffer over the screen.
        screen.drawImage(backBuffer, 0, 0, 20);
    }

    /*
     * Draws each mini-game screen of a canvas that keeps seven scene objects and several image arrays
     * as fields. drawState picks the scene by id and lets that scene object paint its own layers. When
     * drawMode is 1, it then adds level-specific hint graphics on top: a marker that blinks with
     * frameCount, a digit drawn into it, and a pointer sprite shown only while frameToggle is 0. After
     * each clipped draw, a full-screen setClip follows so later layers are not cut off. A few branches
     * also change state while painting, so the rate at which drawState runs sets how fast those
     * branches progress.
     */

   // Draws the scene with the given id, including its level-specific hint overlay.
   private void drawState(final Graphics g, final byte scene) {
      int i;
      // x, y and digit of the highlighted cell
      short[] marker;
      // Each handled case returns once its scene is drawn; scenes 5 and 6 and unknown ids draw
      // nothing.
      switch(scene) {
      case 0:
         this.drawSchedule(g);
         return;
      case 1:
         this.drawLocations(g);
         return;
      case 2:
         // Two rows of three tiles, 71 px apart across and 77 px down, so the first tile sits at
         // (23, 81) and the last at (165, 158).
         if (this.screenId == 11) {
            for(i = 0; i < 2; ++i) {
               for(int j = 0; j < 3; ++j) {
                  g.drawImage(this.images[0], 23 + j * 71, 81 + i * 77, 20);
                  g.drawImage(this.images[1], 27 + j * 71, 119 + i * 77, 20);
                  g.drawImage(this.images[1], 53 + j * 71, 119 + i * 77, 20);
               }
            }

            this.drawScoreBar(g, 1);
            // The following setClip restores the full screen before cleaningGame paints its grid,
            // sprites, effects and bars across the whole display.
            this.drawNumber(g, this.images[37], 0, 21, 263, 12, 14);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.cleaningGame.drawGrid(g, 0, 3);
            this.cleaningGame.drawStateSprites(g);
            this.cleaningGame.drawCleanEffects(g);
            this.cleaningGame.drawEffects(g);
            this.cleaningGame.drawBars(g);
            // Hint overlays for the current level are drawn after cleaningGame's layers so they sit
            // on top.
            switch(this.level) {
            case 18:
            case 21:
            case 27:
            case 31:
            case 37:
            case 39:
               // The highlight sits one pixel up and left of the marker at (41, 71) so it frames
               // it, and the digit 1 is drawn 7 px right and 4 px down from the marker.
               if (this.drawMode == 1) {
                  g.drawImage(this.effectImages[0], 41, 71, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.effectImages[1], 40, 70, 20);
                  }

                  this.drawNumber(g, this.effectImages[2], 1, 48, 75, 6, 11);
                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  if (this.frameToggle == 0) {
                     g.drawImage(this.pointerImages[0], 44, 92, 20);
                     break;
                  }
               }
               break;
            case 20:
            case 29:
            case 38:
               // cleaningGame phase 7 hides this hint even in hint mode.
               if (this.drawMode == 1 && this.cleaningGame.phase != 7) {
                  g.drawImage(this.effectImages[0], 8, 44, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.effectImages[1], 7, 43, 20);
                  }

                  // Only levels 20, 29 and 38 reach this switch, so the labelled case always runs
                  // and falls through into default: a clipped section of effectImages[2] shifted
                  // to x 3, then the clip reset and the pointer.
                  switch(this.level) {
                  case 20:
                  case 29:
                  case 38:
                     this.drawImageClipped(g, this.effectImages[2], 13, 48, 10, 11, 3, 48);
                  default:
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 12, 65, 20);
                     }
                  }
               }
               break;
            case 23:
            case 34:
            case 40:
               if (this.drawMode == 1 && this.cleaningGame.phase != 7) {
                  // The same marker moves 33 px right per level, to x 78, 111 or 144 at y 237,
                  // with digits 7, 8 and 9 and a pointer 4 px right of the marker.
                  switch(this.level) {
                  case 23:
                     g.drawImage(this.effectImages[0], 78, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 77, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 7, 85, 241, 6, 11);
                     break;
                  case 34:
                     g.drawImage(this.effectImages[0], 111, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 110, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 8, 118, 241, 6, 11);
                     break;
                  case 40:
                     g.drawImage(this.effectImages[0], 144, 237, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 143, 236, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], 9, 151, 241, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  if (this.frameToggle == 0) {
                     switch(this.level) {
                     case 23:
                        g.drawImage(this.pointerImages[0], 82, 258, 20);
                        break;
                     case 34:
                        g.drawImage(this.pointerImages[0], 115, 258, 20);
                        break;
                     case 40:
                        g.drawImage(this.pointerImages[0], 148, 258, 20);
                     }
                  }
               }
               break;
            // Levels 47 and 48 draw no blinking marker; they compose fixed sprites near the top
            // right and show one animated frame.
            case 47:
            case 48:
               this.drawImageClipped(g, this.guests[0][1], 171, 39, 10, 7, 171, 39);
               this.drawImageClipped(g, this.images[39], 171, 45, 10, 17, 171, 39);
               this.drawImageClipped(g, this.guests[0][0], 163, 13, 33, 29, 44, 13);
               g.drawImage(this.guests[0][3], 168, 38, 20);
               g.drawImage(this.guests[0][3], 179, 38, 20);
               g.drawImage(this.guests[0][8], 169, 32, 20);
               g.drawImage(this.guests[0][9], 178, 32, 20);
               g.drawImage(this.images[11], 176, 1, 20);
               // tutorialStep picks between a 24 px window whose image is drawn from x 98 and a 19 px
               // window drawn from x 180; each frameToggle step moves the image left one frame
               // width, e.g. frameToggle 1 with tutorialStep 0 draws it at x 74.
               if (this.tutorialStep == 0) {
                  this.drawImageClipped(g, this.images[12], 179, 4, 24, 20, 98 - this.frameToggle * 24, 4);
               } else {
                  this.drawImageClipped(g, this.images[12], 180, 6, 19, 18, 180 - this.frameToggle * 19, 6);
               }
               break;
            case 52:
               // Level 52 adds cleaningGame's target and then repeats its state sprites so they stay
               // above it.
               this.cleaningGame.drawTarget(g);
               this.cleaningGame.drawStateSprites(g);
            }

            return;
         }
         break;
      case 3:
         if (this.screenId == 11) {
            // The backdrop, slots and board are layered in that order before any hint.
            g.drawImage(this.icons[0], 0, 1, 20);
            g.drawImage(this.icons[3], 39, 34, 20);
            this.checkoutGame.drawSlots(g);
            this.checkoutGame.drawBoard(g);
            switch(this.level) {
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 31:
            case 33:
            case 35:
            case 38:
            case 40:
               if (this.drawMode == 1) {
                  // Among the listed levels, only 21, 22, 23, 24, 26 and 27 get this decoration;
                  // level 19 and levels 31 and above skip it.
                  if (this.level < 31 && this.level != 19) {
                     g.drawImage(this.images[1], 9, 192, 20);
                     g.drawImage(this.images[2], 87, 192, 20);
                     g.drawImage(this.images[3], 168, 194, 20);
                     g.drawImage(this.images[3], 200, 193, 20);
                     g.drawImage(this.images[3], 176, 191, 20);
                     g.drawImage(this.images[4], 85, 234, 20);
                     g.drawImage(this.images[4], 115, 244, 20);
                     g.drawImage(this.images[4], 91, 242, 20);
                     g.drawImage(this.images[4], 107, 234, 20);
                     g.drawImage(this.images[4], 126, 238, 20);
                  }

                  switch(this.level) {
                  case 19:
                     // Three numbered boxes 52 px apart at x 112, 164 and 216; tutorialStep picks the
                     // box that gets the highlight and pointer, e.g. tutorialStep 1 puts the highlight
                     // at x 163 and the pointer at x 168.
                     for(i = 0; i < 3; ++i) {
                        g.drawImage(this.images[19], 112 + i * 52, 48, 20);
                        this.drawNumber(g, this.images[21], i + 1, 119 + i * 52, 53, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 111 + this.tutorialStep * 52, 47, 20);
                        // The digit is redrawn one pixel higher inside the highlight, matching the
                        // highlight's one-pixel upward shift.
                        this.drawNumber(g, this.images[21], this.tutorialStep + 1, 119 + this.tutorialStep * 52, 52, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 116 + this.tutorialStep * 52, 70, 20);
                     }
                     break;
                  // Levels 22, 23 and 24 share y 199 and step 78 px across (x 32, 110, 188) with
                  // digits 4, 5 and 6; level 26 reuses x 110 one row lower at y 243 with digit 8.
                  case 22:
                     g.drawImage(this.images[19], 32, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 31, 198, 20);
                     }

                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 36, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 4, 39, 203, 6, 11);
                     break;
                  case 23:
                     g.drawImage(this.images[19], 110, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 109, 198, 20);
                     }

                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 114, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 5, 117, 203, 6, 11);
                     break;
                  case 24:
                     g.drawImage(this.images[19], 188, 199, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 187, 198, 20);
                     }

                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 192, 220, 20);
                     }

                     this.drawNumber(g, this.images[21], 6, 195, 203, 6, 11);
                     break;
                  case 26:
                     g.drawImage(this.images[19], 110, 243, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 109, 242, 20);
                     }

                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 114, 264, 20);
                     }

                     this.drawNumber(g, this.images[21], 8, 117, 247, 6, 11);
                     break;
                  case 31:
                     // A flags[11] of -1 draws images[6] in a 38 px window at the lower right.
                     // Values 1 and 3 show the part 38 px into the image at (34, 120), and 2 also
                     // draws images[10] behind it. Any other value draws neither.
                     if (this.checkoutGame.flags[11] == -1) {
                        this.drawImageClipped(g, this.images[6], 179, 236, 38, 38, 179, 236);
                     } else {
                        switch(this.checkoutGame.flags[11]) {
                        case 1:
                        case 3:
                           this.drawImageClipped(g, this.images[6], 34, 120, 38, 38, -4, 120);
                           break;
                        case 2:
                           g.drawImage(this.images[10], 20, 108, 20);
                           this.drawImageClipped(g, this.images[6], 34, 120, 38, 38, -4, 120);
                        }
                     }

                     g.drawImage(this.images[19], 188, 243, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 187, 242, 20);
                     }

                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 192, 264, 20);
                     }

                     this.drawNumber(g, this.images[21], 9, 195, 247, 6, 11);
                     break;
                  case 33:
                     // Levels 33 and 35 show a bar without a blink: effectImages[1] is clipped to
                     // 66 or 41 px and shifted so only a section of it shows, with pointerImages[1] as
                     // the pointer.
                     g.drawImage(this.effectImages[0], 160, 275, 20);
                     this.drawImageClipped(g, this.effectImages[1], 165, 278, 66, 13, 70, 278);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[1], 116, 270, 20);
                     }
                     break;
                  case 35:
                     g.drawImage(this.effectImages[0], 80, 275, 20);
                     this.drawImageClipped(g, this.effectImages[1], 98, 278, 41, 13, 44, 278);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[1], 42, 270, 20);
                     }
                     break;
                  case 38:
                     // Level 38 is the single-box form of level 19, fixed on digit 2 at x 164.
                     g.drawImage(this.images[19], 164, 48, 20);
                     this.drawNumber(g, this.images[21], 2, 171, 53, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 163, 47, 20);
                        this.drawNumber(g, this.images[21], 2, 171, 52, 6, 11);
                     }

                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 168, 70, 20);
                     }
                     break;
                  case 40:
                     // Level 40 draws images[5] and its pointer first, then the blinking box with
                     // digit 7 on top.
                     g.drawImage(this.images[5], 16, 237, 20);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 67, 255, 20);
                     }

                     g.drawImage(this.images[19], 32, 242, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.images[18], 31, 241, 20);
                     }

                     this.drawNumber(g, this.images[21], 7, 38, 246, 6, 11);
                  }
               }

               // Every listed level reaches this line, including when drawMode is not 1, so the
               // clip is full-screen when the method returns.
               g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }

            return;
         }

         // Outside screen 11, scene 3 draws only the board.
         this.checkoutGame.drawBoard(g);
         return;
      case 4:
         if (this.screenId == 11) {
            this.deliveryGame.paintBackdrop(g);
            this.deliveryGame.paintCharacter(g);
            this.deliveryGame.paintBoard(g);
            // deliveryGame.guestsLeft is shown as a number at the lower right, and the clip is reset
            // before the cursor is drawn.
            this.drawNumber(g, this.images[21], this.deliveryGame.guestsLeft, 210, 263, 12, 14);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Board cells are 27 px apart from (25, 22), so column 2, row 3 puts the 30 px cursor
            // window at (79, 103); frameToggle steps the image left 30 px per frame.
            if (this.selectedSlot == -1) {
               this.drawImageClipped(g, this.images[6], 25 + this.deliveryGame.moveColumn * 27, 22 + this.deliveryGame.moveRow * 27, 30, 30, 25 + this.deliveryGame.moveColumn * 27 - this.frameToggle * 30, 22 + this.deliveryGame.moveRow * 27);
            } else {
               // The first two calls draw a 163 px band along the move column and the move row;
               // the next two draw a band one pixel larger on each side around them.
               drawRect(g, 26 + this.deliveryGame.moveColumn * 27, 22, 28, 163, 12, 162, 255);
               drawRect(g, 26, 22 + this.deliveryGame.moveRow * 27, 163, 28, 12, 162, 255);
               drawRect(g, 25 + this.deliveryGame.moveColumn * 27, 21, 30, 165, 12, 75, 255);
               drawRect(g, 25, 21 + this.deliveryGame.moveRow * 27, 165, 30, 12, 75, 255);
            }

            if (this.drawMode == 1) {
               switch(this.level) {
               case 14:
               case 18:
               case 20:
               case 27:
               case 29:
               case 31:
               case 35:
                  // Only levels 18, 20, 31 and 35 use the centred marker at (116, 95); level 14
                  // places its own marker, level 29 draws board sprites, and level 27 adds nothing
                  // here.
                  if (this.level == 18 || this.level == 20 || this.level == 31 || this.level == 35) {
                     g.drawImage(this.effectImages[0], 116, 95, 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], 115, 94, 20);
                     }
                  }

                  switch(this.level) {
                  case 14:
                     // marker holds the x, y and digit for tutorialStep 0 to 3, which are four cells
                     // 27 px around (84, 108); any other tutorialStep leaves all three at zero.
                     marker = new short[3];
                     switch(this.tutorialStep) {
                     case 0:
                        marker[0] = 84;
                        marker[1] = 81;
                        marker[2] = 2;
                        break;
                     case 1:
                        marker[0] = 84;
                        marker[1] = 135;
                        marker[2] = 8;
                        break;
                     case 2:
                        marker[0] = 57;
                        marker[1] = 108;
                        marker[2] = 4;
                        break;
                     case 3:
                        marker[0] = 111;
                        marker[1] = 108;
                        marker[2] = 6;
                     }

                     g.drawImage(this.effectImages[0], marker[0], marker[1], 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], marker[0] - 1, marker[1] - 1, 20);
                     }

                     // The digit sits 7 px right and 4 px down from the marker, and the pointer 4
                     // px right and 21 px down, e.g. tutorialStep 2 puts the pointer at (61, 129).
                     this.drawNumber(g, this.effectImages[2], marker[2], marker[0] + 7, marker[1] + 4, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], marker[0] + 4, marker[1] + 21, 20);
                     }
                  // Case 14 falls through into this group, which only ends the switch.
                  case 16:
                  case 17:
                  case 19:
                  case 21:
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                  case 26:
                  case 28:
                  case 30:
                  case 32:
                  case 33:
                  case 34:
                  case 36:
                  default:
                     break;
                  case 18:
                     this.drawNumber(g, this.effectImages[2], 5, 123, 99, 6, 11);
                     break;
                  case 20:
                  case 31:
                     this.drawNumber(g, this.effectImages[2], 6, 123, 99, 6, 11);
                     break;
                  case 29:
                     // Level 29 draws images[0] three times, at offsets (81, 54), (54, 81) and
                     // (81, 108) from (27, 23). deliveryGame's offset, width and source x for entry 1
                     // choose the part of the image that shows.
                     this.drawImageClipped(g, this.images[0], 27 + this.deliveryGame.spriteOffset[1] + 81, 23 + this.deliveryGame.spriteOffset[9] + 54, this.deliveryGame.spriteWidths[1], 25, 27 - this.deliveryGame.spriteSourceX[1] + this.deliveryGame.spriteOffset[1] + 81, 23 + this.deliveryGame.spriteOffset[9] + 54);
                     this.drawImageClipped(g, this.images[0], 27 + this.deliveryGame.spriteOffset[1] + 54, 23 + this.deliveryGame.spriteOffset[9] + 81, this.deliveryGame.spriteWidths[1], 25, 27 - this.deliveryGame.spriteSourceX[1] + this.deliveryGame.spriteOffset[1] + 54, 23 + this.deliveryGame.spriteOffset[9] + 81);
                     this.drawImageClipped(g, this.images[0], 27 + this.deliveryGame.spriteOffset[1] + 81, 23 + this.deliveryGame.spriteOffset[9] + 108, this.deliveryGame.spriteWidths[1], 25, 27 - this.deliveryGame.spriteSourceX[1] + this.deliveryGame.spriteOffset[1] + 81, 23 + this.deliveryGame.spriteOffset[9] + 108);
                     break;
                  case 35:
                     this.drawNumber(g, this.effectImages[2], 0, 123, 99, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  // The centred pointer belongs only to the four levels that drew the centred
                  // marker.
                  if (this.level == 18 || this.level == 20 || this.level == 31 || this.level == 35) {
                     if (this.frameToggle == 0) {
                        g.drawImage(this.pointerImages[0], 120, 116, 20);
                     }
                  }
               }
            }

            // Levels 20 and 31 advance deliveryGame's move on every paint, whether or not drawMode is
            // 1, so that move runs at the paint rate.
            if (this.level == 20 || this.level == 31) {
               this.deliveryGame.updateMove();
               return;
            }

            return;
         }
         break;
      case 5:
      case 6:
      default:
         break;
      case 7:
         if (this.scriptId == 1) {
            // The screen width is tiled with 12 px tiles plus one extra, e.g. width 240 gives 21
            // tiles. The rows start at -6 and +6 so alternate rows are offset by half a tile, and
            // anchor 36 sets the bottom row's lower edge on screenHeight.
            for(i = 0; i < this.screenWidth / 12 + 1; ++i) {
               if (this.frameToggle == 0) {
                  g.drawImage(this.images[0], -6 + i * 12, 96, 20);
                  g.drawImage(this.images[0], 6 + i * 12, 193, 20);
                  g.drawImage(this.images[0], -6 + i * 12, this.screenHeight, 36);
               }
            }

            // Nine images in a 3-by-3 layout: anchors 0 to 8 give each x, and anchors 9 to 11 give
            // the y of each row of three.
            for(i = 0; i < 9; ++i) {
               g.drawImage(this.images[10], this.salesGame.anchors[i], this.salesGame.anchors[9 + i / 3], 20);
            }

            if (this.drawMode == 1) {
               switch(this.level) {
               case 10:
                  // Level 10 shifts the tiling by 6 px per frameToggle step, which is half a tile.
                  for(i = 0; i < this.screenWidth / 12 + 1; ++i) {
                     g.drawImage(this.images[0], -6 + this.frameToggle * 6 + i * 12, 96, 20);
                     g.drawImage(this.images[0], -12 + this.frameToggle * 6 + i * 12, 193, 20);
                     g.drawImage(this.images[0], -6 + this.frameToggle * 6 + i * 12, this.screenHeight, 36);
                  }
                  break;
               case 12:
                  // Anchor 33 places the sprite by its bottom centre at the lane position held in
                  // laneState[0][1] and [0][2].
                  g.drawImage(this.images[this.salesGame.spriteTable[0][0]], this.salesGame.laneState[0][1], this.salesGame.laneState[0][2], 33);
                  if (this.frameToggle == 0) {
                     g.drawImage(this.pointerImages[0], 16, 101, 20);
                     break;
                  }
                  break;
               case 13:
               case 15:
               default:
                  break;
               case 14:
                  // Level 14 numbers all nine positions 1 to 9 in reading order, using positions
                  // laid out the same way as anchors.
                  for(i = 0; i < 9; ++i) {
                     g.drawImage(this.effectImages[0], this.salesGame.positions[i] - 1, this.salesGame.positions[9 + i / 3], 20);
                     if (this.frameCount / 4 % 2 == 0) {
                        g.drawImage(this.effectImages[1], this.salesGame.positions[i] - 2, this.salesGame.positions[9 + i / 3] - 1, 20);
                     }

                     this.drawNumber(g, this.effectImages[2], i + 1, this.salesGame.positions[i] + 6, this.salesGame.positions[9 + i / 3] + 4, 6, 11);
                     g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  }
                  break;
               case 16:
                  // The sprite moves 2 px right per paint. Starting from 12, it reaches 70 after
                  // 29 paints, then the sound stops, drawMode becomes 100 so this branch ends, and
                  // x goes back to 12.
                  g.drawImage(this.images[this.salesGame.spriteTable[0][0]], this.salesGame.laneState[0][1], this.salesGame.laneState[0][2], 33);
                  this.salesGame.laneState[0][1] += 2;
                  if (this.salesGame.laneState[0][1] >= 70) {
                     this.sound.stop();
                     this.drawMode = 100;
                     this.salesGame.laneState[0][1] = 12;
                  }
               }

               return;
            }

            // Units are drawn in level 16 only while drawMode is neither 1 nor 100, so ending the
            // run-in also stops them.
            if (this.drawMode != 100 && this.level == 16) {
               this.salesGame.drawUnits(g);
               return;
            }
         }
         break;
      case 8:
         if (this.screenId == 11) {
            this.makingGame.render(g);
            // Scene 8 lays its hints over makingGame's render.
            if (this.drawMode == 1) {
               switch(this.level) {
               case 20:
                  // Level 20 draws a fixed set of six images and returns at once.
                  g.drawImage(this.images[4], 83, 130, 20);
                  g.drawImage(this.images[5], 117, 130, 20);
                  g.drawImage(this.images[6], 144, 155, 20);
                  g.drawImage(this.images[9], 96, 163, 20);
                  g.drawImage(this.images[7], 83, 124, 20);
                  g.drawImage(this.images[8], 117, 124, 20);
                  return;
               case 21:
                  for(i = 0; i < 4; ++i) {
                     // coords holds four blocks of four values: x, y, clip width, and a source
                     // offset subtracted from x. Each of the four 80 px tall strips of images[1]
                     // shows its own section.
                     this.drawImageClipped(g, this.images[1], this.makingGame.coords[i], this.makingGame.coords[i + 4], this.makingGame.coords[i + 8], 80, this.makingGame.coords[i] - this.makingGame.coords[i + 12], this.makingGame.coords[i + 4]);
                  }

                  g.drawImage(this.images[49], 72, 73, 20);
                  g.drawImage(this.images[49], 156, 73, 20);
                  g.drawImage(this.images[49], 204, 202, 20);
                  this.drawNumber(g, this.images[50], 1, 78, 77, 6, 11);
                  this.drawNumber(g, this.images[50], 3, 162, 77, 6, 11);
                  this.drawNumber(g, this.images[50], 9, 210, 206, 6, 11);
                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  return;
               case 22:
               case 24:
               case 25:
               case 26:
               case 28:
               case 29:
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
               case 36:
               case 37:
               case 38:
               case 39:
               case 40:
               case 41:
               case 42:
               case 44:
               default:
                  break;
               case 23:
               case 27:
               case 35:
               case 43:
                  // This reuses the centred marker from scene 4 with images[49], images[28] and
                  // the digit strip images[50]; each level shows its own digit.
                  g.drawImage(this.images[49], 116, 95, 20);
                  if (this.frameCount / 4 % 2 == 0) {
                     g.drawImage(this.images[28], 115, 94, 20);
                  }

                  if (this.frameToggle == 0) {
                     g.drawImage(this.pointerImages[0], 120, 116, 20);
                  }

                  switch(this.level) {
                  case 23:
                     this.drawNumber(g, this.images[50], 5, 123, 99, 6, 11);
                     break;
                  case 27:
                     this.drawNumber(g, this.images[50], 1, 123, 99, 6, 11);
                     break;
                  case 35:
                     this.drawNumber(g, this.images[50], 3, 123, 99, 6, 11);
                     break;
                  case 43:
                     this.drawNumber(g, this.images[50], 9, 123, 99, 6, 11);
                  }

                  g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  break;
               case 45:
                  for(i = 0; i < 3; ++i) {
                     // Each of three cells 24 px apart at y 106 draws base image 31 plus
                     // cells[i][0]. An overlay 35 plus cells[i][1] is added when that value is 0
                     // or more, and images[43] when it is -2. Any other negative value adds
                     // nothing.
                     g.drawImage(this.images[31 + this.makingGame.cells[i][0]], 88 + i * 24, 106, 20);
                     if (this.makingGame.cells[i][1] > -1) {
                        g.drawImage(this.images[35 + this.makingGame.cells[i][1]], 88 + i * 24, 106, 20);
                     } else if (this.makingGame.cells[i][1] == -2) {
                        g.drawImage(this.images[43], 88 + i * 24, 106, 20);
                     }
                  }
               }
            }
         }
      }

   }

    /*
     * Draws several screens of a game on a MIDP canvas: a yes/no or notice dialog, a status screen
     * with a tab menu, a panel of locations with three plan slots, a short timed popup sequence, and a
     * decorative popup frame. Each draw method reads shared fields such as screenId, cursorIndex,
     * animStep, frameCount, stats and the layout tables, which other code fills and updates.
     * drawEffect also writes state (animFrame, activityCode, score, popupImages, resultPending), so it
     * steps its animation once per call and must be called once per frame. Anchor 20 used throughout
     * is Graphics.TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
     */

	/**
	 * The second argument is a dialog code: 50 draws a question with two buttons
	 * and 51 a notice with one button layout; any other value draws nothing.
	 */
	private void drawDialog(Graphics g, int dialogCode) {
        switch (dialogCode) {
            case 50:
                drawFrame(g, 22, 92, 211, 105, 7, 0, 188);
                // Screen ids other than 12 and 13 still get the frame and the buttons, but no
                // message.
                switch (screenId) {
                    case 0xc: // 12
                        // animStep 0-2 reads placeNames[7..9] and costTable[3][0..2]; any higher
                        // step shows the fixed text instead.
                        if (animStep <= 2) {
                            TextRenderer.drawText(
                                    g,
                                    new StringBuffer()
                                            .append("\u8bb0\u5fc6")
                                            .append(placeNames[7 + animStep])
                                            .append(",\u4ef7\u683c")
                                            .append(costTable[3][animStep])
                                            .append(
                                                    "00\u5143,\u8d2d\u4e70\u5417?")
                                            .toString(), 35, 89, 0, 0xffffff,
                                    200, 0);
                        } else {
                            TextRenderer
                                    .drawText(g, "\u662f\u5426\u8981\u4ee550000\u5143\u8d2d\u4e70\u8bd5\u9898?", 35, 89,
                                            0, 0xffffff, 200, 0);
                        }
                        break;
                    case 0xd: // 13
                        if (cursorIndex == 2) {
                            byte labelIndex;
                            // Maps animStep to a labels index: 0-2 stay as they are, 3 and 4
                            // become 5 and 6, and 5 becomes 10, which is not a labels index but a
                            // marker for the fixed-text branch below. Example: animStep 4 reads
                            // labels[6].
                            switch (animStep) {
                                case 0:
                                case 1:
                                case 2:
                                    labelIndex = animStep;
                                    break;
                                case 3:
                                case 4:
                                    labelIndex = (byte) (animStep + 2);
                                    break;
                                case 5:
                                    labelIndex = 10;
                                    break;
                                default:
                                    labelIndex = 0;
                                    break;
                            }
                            if (labelIndex == 10) {
                                TextRenderer
                                        .drawText(
                                                g,
                                                new StringBuffer()
                                                        .append(
                                                                "\u8981\u8fdb\u884c\u4f53\u80fd\u7279\u8bad\u5417?\u4ef7\u683c\u662f ")
                                                        .append(
                                                                10000 * prices[grid[animStep][0]
                                                                        + animStep * 3]).append(
                                                                ".").toString(), 35, 89, 0, 0xffffff,
                                        200, 0);
                            } else {
                                TextRenderer
                                        .drawText(
                                                g,
                                                new StringBuffer()
                                                        .append(labels[labelIndex])
                                                        .append(
                                                                " \u662f\u5426\u8981\u7279\u8bad?\u4ef7\u683c\u662f")
                                                        .append(
                                                                10000 * prices[grid[animStep][0]
                                                                        + animStep * 3]).append(".").toString(), 35, 89,
                                        0, 0xffffff, 200, 0);
                            }
                        } else {
                            // When cursorIndex is not 2, animStep indexes itemNames and bonusValues
                            // directly, so both arrays must have an entry for every step that can
                            // reach here.
                            TextRenderer
                                    .drawText(
                                            g,
                                            new StringBuffer()
                                                    .append(itemNames[animStep]).append("\u5df2\u9009.\u4f53\u529b").append(
                                                            bonusValues[animStep]).append(
                                                            "\u5c06\u6062\u590d.\u662f\u5426\u7ee7\u7eed?")
                                                    .toString(), 35, 89,
                                    0, 0xffffff, 200, 0);
                        }
                        break;
                }
                drawYesNo(g, 1, -1);
                return;
            case 51:
                drawFrame(g, 22, 92, 211, 105, 3, 0, 188);
                switch (screenId) {
                    case 0xc: // 12
                        if (animStep <= 2) {
                            TextRenderer
                                    .drawText(
                                            g,
                                            new StringBuffer()
                                                    .append("\u4f59\u989d\u4e0d\u8db3,\u4e0d\u80fd\u8d2d\u4e70")
                                                    .append(placeNames[7 + animStep]).append("\u8bb0\u5fc6.").toString(), 35, 93,
                                    0, 0xffffff, 200, 0);
                        } else {
                            TextRenderer.drawText(g, "\u4f59\u989d\u4e0d\u8db3,\u65e0\u6cd5\u8d2d\u4e70\u8bd5\u9898.", 35, 93,
                                    0, 0xffffff, 200, 0);
                        }
                        break;
                    case 0xd: // 13
                        // Only cursorIndex 1 gets a message on screen 13; any other selection shows
                        // the frame and the button with no text.
                        if (cursorIndex == 1) {
                            TextRenderer.drawText(g, "\u4f59\u989d\u4e0d\u8db3,\u65e0\u6cd5\u4f11\u606f.", 35, 93,
                                    0, 0xffffff, 200, 0);
                        }
                }
                drawYesNo(g, 2, 0);
                break;
        }
    }

    /**
     * Status screen: frames for five rows, the stats, the date, up to three plan icons, a state
     * picture chosen by stats[3], and four menu tabs of which the selected one is raised and
     * animated.
     */
    private void drawSchedule(Graphics g) {
         // The row at scheduleLayout[16] is drawn here with 24 middle tiles and again by the loop below with
         // 26 tiles and a cap at 224, since i=5 also reaches scheduleLayout[16].
         g.drawImage(images[20], 113, scheduleLayout[16]-5, 20);
         for(int i=0;i<24;i++)
             g.drawImage(images[21], 120+i*4, scheduleLayout[16]-5, 20);
         g.drawImage(images[22], 216, scheduleLayout[16]-5, 20);
         for(int i=1;i<6;i++){
             g.drawImage(images[20], 113, scheduleLayout[11+i]-3, 20);
             for(int j=0;j<26;j++){
                 g.drawImage(images[21], 120+j*4, scheduleLayout[11+i]-3, 20);
             }
             g.drawImage(images[22], 224, scheduleLayout[11+i]-3, 20);
         }
         g.drawString("\u719f\u7ec3:"+stats[2], 119, 18, 20);
			
			if(stats[0]<=40) {
				g.drawString("\u4f53\u529b:"+stats[0]+"/"+maxStamina, 119, 66, 20);
			}
			else
				g.drawString("\u4f53\u529b:"+stats[0]+"/"+maxStamina, 119, 66, 20);
			
         drawSplitString(g, "\u4f59\u989d:", stats[1]+"", 119, 42, 20, 0);
         g.drawString("\u65e5\u5386:"+currentDate[0][0]+"\u6708"
         									+calendarDays[currentDate[0][0]-1][currentDate[0][1]]+"\u65e5", 119, 90, 20);
         g.drawString("\u65e5\u7a0b:", 119, 117, 20);
         for(int i=0;i<3;i++){
         	if(itemIndexes[i]!=-1){
         	     // Picks the iconOffsets group for the icon: values 0-3 and anything above 11 use
         	     // group k itself, 4 uses group 6, and 5-11 use group k-1; so 4 and 7 both read
         	     // entries 6, 17 and 28.
         	     switch(itemIndexes[i]){
                  case 3:
                      // Each slot sits 18 pixels to the right of the previous one, starting at x
                      // 166.
                      drawImageClipped(g, images[24], 166+i*18, 117+iconOffsets[25], iconOffsets[3], 17, 166+i*18-iconOffsets[14], 117+iconOffsets[25]);
                      break;
                  case 4:
                      drawImageClipped(g, images[24], 166+i*18, 117+iconOffsets[28], iconOffsets[6], 17, 166+i*18-iconOffsets[17], 117+iconOffsets[28]);
                      break;
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                 	 drawImageClipped(g, images[24], 166+i*18, 117+iconOffsets[22+itemIndexes[i]-1], iconOffsets[itemIndexes[i]-1], 17, 166+i*18-iconOffsets[11+itemIndexes[i]-1], 117+iconOffsets[22+itemIndexes[i]-1]);
                 	 break;
                  default:
                 	 drawImageClipped(g, images[24], 166+i*18, 117+iconOffsets[22+itemIndexes[i]], iconOffsets[itemIndexes[i]], 17, 166+i*18-iconOffsets[11+itemIndexes[i]], 117+iconOffsets[22+itemIndexes[i]]);
                }
         	}
         	
         } 
         
         	// States 0-2 show the same picture strip at shifts 40, 10 and -20; states 3-5 share
         	// one wider strip plus a number, and any other value draws nothing here.
         	switch(stats[3]  ){
 			case 0:
 			     drawImageClipped(g, images[25], 40, 124, 30, 13, 40, 124);
 			     break;
 			case 1:
 				drawImageClipped(g, images[25], 40, 124, 30, 13, 10, 124);
 				break;
 			case 2:
 			     drawImageClipped(g, images[25], 40, 124, 32, 13, -20, 124);
                  break;
 			case 3:

 			case 4:

 			case 5:

 				// The number passed is 6 minus stats[3], so state 4 passes 2.
 				if(stats[3] == 3 ) {
 			     drawNumber(g, images[26], 3, 23, 106, 7, 9);
 				} else if(stats[3] == 4) {
 			     drawNumber(g, images[26], 2, 23, 106, 7, 9);
 				} else {
 			     drawNumber(g, images[26], 1, 23, 106, 7, 9);
 				}
			     drawImageClipped(g, images[25], 31, 124, 54, 13, -61, 124);
			      
				break;
 			} 			
         for(int i=0;i<5;i++)
             g.drawImage(images[23], 105, scheduleLayout[i+12], 20);
         // menu tabs: the selected one is raised and animated
         for(int i=0;i<4;i++){
             // The raised tab is drawn at y 127+frameToggle+20 so frameToggle moves it; unselected
             // tabs stay at y 156.
             if(i==cursorIndex){
                 g.drawImage(images[1], 9+i*55, 127+frameToggle+20, 20);
                 drawImageClipped(g, images[4], scheduleLayout[i], 136+frameToggle+20, scheduleLayout[i+4], 16, scheduleLayout[i]-scheduleLayout[i+8], 136+frameToggle+20);
                 switch(i){
                     case 0:
                         g.drawImage(images[5], 18, 193, 20);
                         // frameCount/2%2 flips every two frames: frames 0-1 give 0, frames 2-3
                         // give 1, frame 6 gives 1 again, so each tab picture alternates at half
                         // the frame rate.
                         if(frameCount/2%2==1)
                             g.drawImage(images[6], 40, 183, 20);
                         break;
                     case 1:
                         g.drawImage(images[9], 84, 192, 20);
                         if(frameCount/2%2==1)
                             drawImageClipped(g, images[10], 73, 190, 21, 20, 73, 190);
                         else
                             drawImageClipped(g, images[10], 73, 190, 22, 20, 52, 190);
                         break;
                     case 2:
                         g.drawImage(images[7], 122, 184, 20);
                         if(frameCount/2%2==1)
                             g.drawImage(images[8], 136, 187, 20);
                         else
                             g.drawImage(images[8], 136, 191, 20);
                         break;
                     case 3:
                         drawImageClipped(g, images[11], 179, 190, 38, 39, 179, 190);
                         if(frameCount/2%2==1)
                             drawImageClipped(g, images[11], 195, 210, 25, 39, 157, 210);
                         else
                             drawImageClipped(g, images[11], 195, 210, 31, 39, 132, 210);
                         break;
                 }
             }
             else
                 drawImageClipped(g, images[2], scheduleLayout[i], 156, scheduleLayout[i+4], 16, scheduleLayout[i]-scheduleLayout[i+8], 156);
         }
         TextRenderer.drawText(g, choiceNames[cursorIndex], 120, 257, 1, 0, 220, 0);
    }

    /**
     * Location screen: screen 10 draws only the highlight, screens 11 and 14 only the bottom slot
     * bar, and any other screen adds an information panel for the selected location.
     */
    private void drawLocations(Graphics g) {
         switch(screenId){
             case 10:
                 drawImageClipped(g, images[0], layoutPositions[0][cursorIndex],
                                 layoutPositions[0][7+cursorIndex], layoutPositions[3][cursorIndex], 67,
                                 layoutPositions[0][cursorIndex]-layoutPositions[3][7+cursorIndex], layoutPositions[0][7+cursorIndex]);
                 break;
             case 11:
             case 14:
                 break;
             default:
                 // The highlight is drawn only while frameToggle is 0, while the panel below is
                 // drawn regardless.
                 if(frameToggle==0){
                     drawImageClipped(g, images[0], layoutPositions[0][cursorIndex], layoutPositions[0][7+cursorIndex],
                                     layoutPositions[3][cursorIndex], 67, layoutPositions[0][cursorIndex]-layoutPositions[3][7+cursorIndex],
                                     layoutPositions[0][7+cursorIndex]);
                 }
                 // White 108x86 panel with a two-pixel border made of two nested one-pixel
                 // rectangles.
                 fillRect(g, layoutPositions[2][cursorIndex], layoutPositions[2][7+cursorIndex], 108, 86, 0xff, 0xff, 0xff);
                 drawRect(g, layoutPositions[2][cursorIndex], layoutPositions[2][7+cursorIndex], 108, 86, 0xad, 0x10, 0x52);
                 drawRect(g, layoutPositions[2][cursorIndex]+1, layoutPositions[2][7+cursorIndex]+1, 108-2, 86-2, 0xad, 0x10, 0x52);
                 // Locations 0 and 3 place their picture from a baseline 54 pixels down; the
                 // others use 84, lower by 30.
                 if(cursorIndex==0 || cursorIndex==3)
                     g.drawImage(images[gridOffsets[cursorIndex][5]], layoutPositions[2][cursorIndex]+gridOffsets[cursorIndex][6],
                                     layoutPositions[2][7+cursorIndex]+54-gridOffsets[cursorIndex][7], 20);
                 else
                     g.drawImage(images[gridOffsets[cursorIndex][5]], layoutPositions[2][cursorIndex]+gridOffsets[cursorIndex][6],
                                     layoutPositions[2][7+cursorIndex]+54+30-gridOffsets[cursorIndex][7], 20);
                 TextRenderer.drawText(g, placeNames[cursorIndex], layoutPositions[2][cursorIndex]+51, layoutPositions[2][7+cursorIndex]+4, 1, 0, screenWidth, 0);
                 // Mode 2 leaves only the title; in other modes each line is placed one
                 // TextRenderer.lineHeight below the previous one, and lineHeight<<1 is twice that
                 // height.
                 if(mode!=2){
                     switch(cursorIndex){
                         // Same three lines as the default case, but reading labels[5] and
                         // ownerNames[3] instead of entries for index 3.
                         case 3:
                             TextRenderer.drawText(g, labels[5], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+ownerNames[3], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[3][3], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                             break;
                         // Location 4 has no owner or number line; it lists labels[3] and
                         // labels[4] instead.
                         case 4:
                             for(byte i=0;i<2;i++)
                                 TextRenderer.drawText(g, labels[3+i], layoutPositions[2][4]+7, layoutPositions[2][4+7]+4+TextRenderer.lineHeight+i*TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             break;
                         // Reads labels[6] and ownerNames[4], so these arrays are not indexed by
                         // location here.
                         case 5:
                             TextRenderer.drawText(g, labels[6], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+ownerNames[4], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[5][3], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                             break;
                         // Location 6 lists labels[7] to labels[9] on three lines.
                         case 6:
                             for(byte i=0;i<3;i++)
                                 TextRenderer.drawText(g, labels[7+i], layoutPositions[2][6]+7, layoutPositions[2][6+7]+4+TextRenderer.lineHeight+i*TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             break;
                         default:
                             TextRenderer.drawText(g, labels[cursorIndex], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u8001\u677f:"+ownerNames[cursorIndex], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+TextRenderer.lineHeight, 0, 0, screenWidth, 0);
                             TextRenderer.drawText(g, "\u597d\u8bc4:"+gridOffsets[cursorIndex][3], layoutPositions[2][cursorIndex]+7, layoutPositions[2][7+cursorIndex]+4+(TextRenderer.lineHeight)+(TextRenderer.lineHeight<<1), 0, 0, screenWidth, 0);
                     }
                 }
         }
         // Highlight for slot aux, 74 pixels per slot: with aux 1 the left cap is at 87, the
         // eleven 5-pixel tiles run from 91 to 141 and the right cap is at 146.
         g.drawImage(images[11], 13+aux*74, 237, 20);
         for(int column=0;column<11;column++)
             g.drawImage(images[12], 17+(aux*74)+(column*5), 237, 20);
         g.drawImage(images[13], 72+aux*74, 237, 20);
         for(int j=0;j<3;j++){
             if(itemIndexes[j]!=-1){
                 if(itemIndexes[j]<8)
                     TextRenderer.drawText(g, labels[itemIndexes[j]], 44+j*74, 242, 1, 0, screenWidth, 0);
                 else
                     TextRenderer.drawText(g, itemNames[itemIndexes[j]-8], 44+j*74, 242, 1, 0, screenWidth, 0);
             }
         }
         drawDigits(g, "", stats[1]+"",  118, 12, 0xffffff, 0);
         // Resets the clip to the whole screen, so drawing after this method starts unclipped.
         g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Each call draws one frame of a nine-step sequence and advances animFrame; step 8 draws
     * nothing, resets animFrame to 0 and sets activityCode, so the caller sees the sequence has
     * ended.
     */
    private void drawEffect(Graphics g, int id) {
        switch (id) {
            case 32:
                switch (animFrame) {
                    case 0:
                    case 1:
                        // Steps 0 and 1 place the image at y 48 and 128, a drop of 80 per step;
                        // later steps hold it at 128.
                        g.drawImage(popupImages[0], screenWidth / 2, 48 + animFrame * 80, 3);
                        break;
                    case 2:
                    // Steps 2-7 keep the first image and show popupImages[1], [2] and [3] below
                    // it, each for two steps.
                    case 3:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[1], screenWidth / 2, 180, 3);
                        break;
                    case 4:
                    case 5:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[2], screenWidth / 2, 180, 3);
                        break;
                    case 6:
                    case 7:
                        g.drawImage(popupImages[0], screenWidth / 2, 128, 3);
                        g.drawImage(popupImages[3], screenWidth / 2, 180, 3);
                        break;
                    case 8:
                        animFrame = 0;
                        activityCode = 34;
                        // Releases the popup images once the sequence is over, so popupImages must
                        // be assigned again before drawPopupFrame or another id 32 run.
                        popupImages = null;
                        // Returns before the increment below so animFrame stays at 0 for the next
                        // run.
                        resultPending = true;
                        return;
                }
                animFrame++;
                return;
            case 33:
                switch (animFrame) {
                    case 0:
                    case 1:
                        // A score of zero or less shows popupImages[9]; a positive score shows
                        // popupImages[8].
                        if (score <= 0)
                            g.drawImage(popupImages[9], 120, 48 + animFrame * 80, 17);
                        else
                            g.drawImage(popupImages[8], 120, 48 + animFrame * 80, 17);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (score <= 0)
                            g.drawImage(popupImages[9], 120, 128, 17);
                        else
                            g.drawImage(popupImages[8], 120, 128, 17);
                        break;
                    case 8:
                        animFrame = 0;
                        activityCode = 35;
                        // Unlike id 32 this branch keeps popupImages and clears score, and it does
                        // not set resultPending.
                        score = 0;
                        return;
                }
                animFrame++;
                break;
        }
    }

	/**
	 * Draws a fixed box: an outer fill, one-pixel light edges and darker two- and one-pixel
	 * borders on each side, two inset panels, four corner images from popupImages[0..3] and a
	 * centred button image; popupImages must hold at least four images.
	 */
	private void drawPopupFrame(Graphics g) {
		fillRect(g, 23, 39, 191, 210, 219, 124, 0);
		fillRect(g, 21, 47, 1, 198, 0xff, 0xff, 0xff);
		fillRect(g, 216, 42, 1, 198, 0xff, 0xff, 0xff);
		fillRect(g, 32, 36, 179, 1, 0xff, 0xff, 0xff);
		fillRect(g, 27, 250, 179, 1, 0xff, 0xff, 0xff);
		fillRect(g, 22, 47, 2, 198, 80, 0, 0);
		fillRect(g, 214, 42, 2, 198, 80, 0, 0);
		fillRect(g, 32, 37, 179, 2, 80, 0, 0);
		fillRect(g, 27, 248, 179, 2, 80, 0, 0);
		fillRect(g, 25, 47, 1, 198, 80, 0, 0);
		fillRect(g, 212, 42, 1, 198, 80, 0, 0);
		fillRect(g, 32, 40, 179, 1, 80, 0, 0);
		fillRect(g, 27, 246, 179, 1, 80, 0, 0);
		fillRect(g, 28, 43, 182, 106, 229, 183, 112);
		fillRect(g, 30, 45, 178, 102, 255, 222, 174);
		g.drawImage(popupImages[0], 21, 36, 20);
		g.drawImage(popupImages[1], 211, 36, 20);
		g.drawImage(popupImages[2], 21, 245, 20);
		g.drawImage(popupImages[3], 206, 240, 20);
		// the confirm button image is loaded on first use
		if (okButtonImage == null) {
			// Loaded once and kept in the field, so later calls reuse the same image.
			okButtonImage = loadImage("ok");
		}
		g.drawImage(okButtonImage, 120, 232, 17);
		// Lower panel: a 2-pixel darker rim is left by filling a larger rectangle and then a
		// lighter one 2 pixels inside it, the same way as the upper panel.
		fillRect(g, 28, 151, 182, 78, 229, 183, 112);
		fillRect(g, 30, 153, 178, 74, 255, 223, 173);
	}


    /*
     * Draws the result screen shown after a course or an exam, and the list screens for rest options,
     * purchasable entries and the jobs at the current place. The result screen grades the activity
     * only once, on the first paint after resultPending is set. That pass stores its numbers in
     * bonusTable, calls updateStats and saveAfterActivity, and every later paint only redraws those
     * stored values. The list screens read shared tables (bonusValues, costTable, gridOffsets,
     * iconOffsets) that are filled elsewhere, and stack layered fillRect cells with a row pitch
     * of TextRenderer.lineHeight + 4 pixels, with animStep choosing the highlighted row.
     */

    // Result screen after a course (5) or an exam (6)
    private void paintStudyResult(Graphics graphics) {
        // Grading runs inside paint, so the stat changes take effect only once this screen is
        // actually repainted.
        drawPopupFrame(graphics);
        graphics.drawImage(popupImages[8], 121, 67, 20);
        if (resultPending) {
            switch (bgIndex) {
                case 5:
                    // The grade comes straight from the course and is also used as the column
                    // index into memoryGame.rewardTable, so it must stay within that table's width.
                    bonusTable[7] = memoryGame.correctCount;
                    bonusTable[4] = memoryGame.rewardTable[dayTiers[3 + dayIndex]][bonusTable[7]];
                    break;
                case 6:
                    // Scores of 0 or 1 always count as grade 0, whatever the mode.
                    if (quizGame.correctCount <= 1) {
                        bonusTable[7] = 0;
                    } else {
                        // The formula reduces to correctCount / (mode + 1) with integer truncation.
                        // At mode 0 a score of 9 gives 90/10 = 9; at mode 1 a score of
                        // 15 gives 150/20 = 7.
                        bonusTable[7] = (byte) (quizGame.correctCount * 10 / ((mode + 1) * 10));
                    }
                    // In mode 1 the exam is pass or fail: grade 7 or more gives a flat 200
                    // proficiency, anything lower gives 0. Each break leaves the whole switch, not
                    // just the if.
                    if (mode == 1) {
                        if (bonusTable[7] >= 7) {
                            bonusTable[4] = 200;
                            break;
                        }
                        bonusTable[4] = 0;
                        break;
                    }
                    // Other modes look up the gain by grade in the exam's own table, so the
                    // grade must be a valid index there.
                    bonusTable[4] = quizGame.rewardTable[bonusTable[7]];
                    break;
                default:
                    break;
            }
            // Runs after bonusTable[4] and [7] are set, for courses as well. The mode test
            // below therefore picks the saveAfterActivity argument for both activity types.
            updateStats();
            if (mode == 1) {
                saveAfterActivity(2);
            } else {
                saveAfterActivity(1);
            }
            // Pick the face and frame shown for the achieved grade
            if (bonusTable[7] > 8 && bonusTable[7] <= 10) {
                bonusTable[5] = 0;
                bonusTable[6] = 0;
            } else if (bonusTable[7] > 6 && bonusTable[7] <= 8) {
                bonusTable[5] = 1;
                bonusTable[6] = 1;
            } else if (bonusTable[7] > 4 && bonusTable[7] <= 6) {
                bonusTable[5] = 1;
                bonusTable[6] = 1;
            } else if (bonusTable[7] > 2 && bonusTable[7] <= 4) {
                bonusTable[5] = 2;
                bonusTable[6] = 2;
            } else if (bonusTable[7] > 1 && bonusTable[7] <= 2) {
                bonusTable[5] = 2;
                bonusTable[6] = 2;
            } else {
                bonusTable[5] = 2;
                bonusTable[6] = 3;
            }
            // Clearing the flag here stops a repaint from granting the proficiency and stats a
            // second time.
            resultPending = false;
            busyFlag = 0;
        }
        // The fixed "/" and "100" sit right of the score digits, so the score reads as grade * 10
        // out of 100.
        graphics.setColor(0);
        graphics.drawString("/", 163, 100, 20);
        graphics.drawString("100", 173, 100, 20);
        graphics.drawString(new StringBuffer().append("\u719f\u7ec3:  ").append(bonusTable[4]).toString(), 130, 124, 20);
        // The certificate line appears only for a passed mode-1 exam. stats[3] below
        // 3, equal to 3, or above 3 picks one of three different strings.
        if (bgIndex == 6 && mode == 1 && bonusTable[7] >= 7) {
            if (stats[3] < 3) {
                graphics.drawString("\u5496\u5561\u5e083\u7ea7\u8bc1\u4e66", 30, 160, 20);
            } else if (stats[3] == 3) {
                graphics.drawString("\u5496\u5561\u5e082\u7ea7\u8bc1\u4e66", 30, 160, 20);
            } else {
                graphics.drawString("\u5496\u5561\u5e081\u7ea7\u8bc1\u4e66", 30, 160, 20);
            }
        }
        graphics.drawImage(popupImages[6], 35, 48, 20);
        // Face 1 adds no overlay; only faces 0 and 2 draw an extra image, each at its own
        // position.
        switch (bonusTable[5]) {
            case 0:
                graphics.drawImage(popupImages[5], 61, 96, 20);
                break;
            case 2:
                graphics.drawImage(popupImages[7], 60, 60, 20);
                break;
            default:
                break;
        }
        // Grade 7 is drawn as 70, so grade 10 reaches the 100 printed beside it.
        drawNumber(graphics, popupImages[9], bonusTable[7] * 10, 145, 94, 17, 22);
        // The source image shifts left by 70 pixels per frame index inside the 70-pixel-wide area
        // at x 124. For example, index 3 places it at 124 - 210 = -86.
        drawImageClipped(graphics, popupImages[4], 124, 154, 70, 71, 124 - bonusTable[6] * 70, 154);
    }

    // List screens: rest options (page 1) or courses/jobs (page 2)
    private void paintSubPage(Graphics graphics, int page) {
        // Page 1 always uses layout 7. Page 2 uses layout 7 on screen 37 and layout 8 on screen
        // 39; any other screen leaves layout 0 and draws only the panel. The panel style argument
        // is layout + 3.
        int layout = 0;
        int bonus = 0;
        switch (page) {
            case 1:
                layout = 7;
                break;
            case 2:
                switch (activityCode) {
                    case 37:
                        layout = 7;
                        break;
                    case 39:
                        layout = 8;
                        break;
                    default:
                        break;
                }
                // The wage bonus is computed for every page-2 screen but only shown on layout 8.
                // Column 3 is truncated to whole tens first. For example, column 4 = 5 and column
                // 3 = 25 gives 5 * 10 * 2 / 100 = 1.
                bonus = gridOffsets[cursorIndex][4] * 10 * (gridOffsets[cursorIndex][3] / 10) / 100;
                break;
            default:
                break;
        }
        if (popupId != 52) {
            drawFrame(graphics, 22, 92, 211, 105, layout + 3, 0, 188);
        }
        switch (layout) {
            case 7:
                switch (page) {
                    case 1:
                        // The highlight is two dark rectangles overlaid by two yellow ones, each
                        // pair a wide-short and a narrow-tall box one pixel apart, which gives
                        // notched corners. The rest list uses heights one pixel shorter than the
                        // other lists.
                        fillRect(graphics, 33, 98 + animStep * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2 + 2 - 1, 9, 73, 132);
                        fillRect(graphics, 34, 97 + animStep * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 + 4 - 1, 9, 73, 132);
                        fillRect(graphics, 34, 99 + animStep * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 - 1, 255, 246, 3);
                        fillRect(graphics, 35, 98 + animStep * (TextRenderer.lineHeight + 4), 172, TextRenderer.lineHeight + 2 + 2 + 2 - 1, 255, 246, 3);
                        // Header cells are a darker outer box with a lighter box inset by one
                        // pixel. The three columns sit at x 54, 115 and 150, and the rows below
                        // repeat the same x positions.
                        fillRect(graphics, 54, 70, 60, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 115, 70, 34, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 150, 70, 56, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 55, 71, 58, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillRect(graphics, 116, 71, 32, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillRect(graphics, 151, 71, 54, TextRenderer.lineHeight + 2, 87, 200, 255);
                        if (popupId != 52) {
                            TextRenderer.drawText(graphics, "\u4f11\u606f", 64, 73, 0, 0, screenWidth, 0);
                            TextRenderer.drawText(graphics, "\u6da8", 121, 73, 0, 0, screenWidth, 0);
                            TextRenderer.drawText(graphics, "\u82b1\u8d39", 157, 73, 0, 0, screenWidth, 0);
                            // Four fixed rest rows, each at 99 plus row times the row pitch. The
                            // icon width is fixed at 16 and the sheet shift comes from
                            // iconOffsets[18 + row].
                            for (byte row = 0; row < 4; row++) {
                                fillRect(graphics, 54, 99 + row * (TextRenderer.lineHeight + 4), 60, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillRect(graphics, 115, 99 + row * (TextRenderer.lineHeight + 4), 34, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillRect(graphics, 150, 99 + row * (TextRenderer.lineHeight + 4), 56, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillRect(graphics, 55, 100 + row * (TextRenderer.lineHeight + 4), 58, TextRenderer.lineHeight + 1, 54, 160, 235);
                                fillRect(graphics, 116, 100 + row * (TextRenderer.lineHeight + 4), 32, TextRenderer.lineHeight + 1, 54, 160, 235);
                                fillRect(graphics, 151, 100 + row * (TextRenderer.lineHeight + 4), 54, TextRenderer.lineHeight + 1, 54, 160, 235);
                                drawImageClipped(graphics, images[24], 36, 100 + row * (TextRenderer.lineHeight + 4), 16, 17, 36 - iconOffsets[row + 18],
                                        100 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics, itemNames[row], 62, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(bonusValues[row]).append("").toString(), 123,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                // Row 0 always shows a literal "0" cost. Rows 1 to 3 print
                                // bonusValues[row + 4] followed by four zeros, so a stored 3 is
                                // shown as 30000.
                                if (row == 0) {
                                    TextRenderer.drawText(graphics, "0", 193, 101, 0, 0, screenWidth, 0);
                                } else {
                                    drawDigits(graphics, "", new StringBuffer().append(bonusValues[row + 4]).append("0000").toString(),
                                            160, 106 + row * (TextRenderer.lineHeight + 4) + 4, 0, 0);
                                }
                            }
                        }
                        // Popups are drawn last so they cover the list. This page returns in every
                        // case, so it never reaches the code after the inner switch.
                        switch (popupId) {
                            case 50:
                            case 51:
                            case 52:
                                drawDialog(graphics, popupId);
                                return;
                            default:
                                return;
                        }
                    case 2:
                        fillRect(graphics, 31, 98 + animStep * (TextRenderer.lineHeight + 4), 178, TextRenderer.lineHeight + 2 + 2 + 2, 9, 73, 132);
                        fillRect(graphics, 32, 97 + animStep * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2 + 4, 9, 73, 132);
                        fillRect(graphics, 32, 99 + animStep * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2, 255, 246, 3);
                        fillRect(graphics, 33, 98 + animStep * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 + 2, 255, 246, 3);
                        fillRect(graphics, 52, 70, 73, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 126, 70, 31, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 158, 70, 48, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillRect(graphics, 53, 71, 71, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillRect(graphics, 127, 71, 29, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillRect(graphics, 159, 71, 46, TextRenderer.lineHeight + 2, 87, 200, 255);
                        TextRenderer.drawText(graphics, "\u8bd5\u9898", 69, 73, 0, 0, screenWidth, 0);
                        TextRenderer.drawText(graphics, "\u8017", 132, 73, 0, 0, screenWidth, 0);
                        TextRenderer.drawText(graphics, "\u4ef7\u683c", 162, 73, 0, 0, screenWidth, 0);
                        // Rows 0 to 2 show item 3 with the row's label and price
                        // costTable[3][row] with "00" appended. Row 3 shows item 4 with a fixed
                        // 50000 price. All four rows share costTable[3][3] in the middle column.
                        for (byte row = 0; row < 4; row++) {
                            fillRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4), 73, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillRect(graphics, 126, 99 + row * (TextRenderer.lineHeight + 4), 31, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillRect(graphics, 158, 99 + row * (TextRenderer.lineHeight + 4), 48, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 71, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            fillRect(graphics, 127, 100 + row * (TextRenderer.lineHeight + 4), 29, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            fillRect(graphics, 159, 100 + row * (TextRenderer.lineHeight + 4), 46, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            if (row != 3) {
                                drawImageClipped(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[3], 17, 36 - iconOffsets[14],
                                        100 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics,
                                        new StringBuffer().append(labels[3]).append(" ").append(placeNames[row + 7]).toString(),
                                        55, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(costTable[3][3]).append("").toString(), 133,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                drawDigits(graphics, "", new StringBuffer().append(costTable[3][row]).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                            } else {
                                // The last row uses its own icon width and shift (iconOffsets[6]
                                // and [17]) and sits one pixel higher than rows 0 to 2.
                                drawImageClipped(graphics, images[18], 36, 99 + row * (TextRenderer.lineHeight + 4), iconOffsets[6], 17, 36 - iconOffsets[17],
                                        99 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics, labels[4], 55, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(costTable[3][3]).append("").toString(), 133,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                                drawDigits(graphics, "", "50000", 163, 106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                            }
                        }
                        // Unlike the rest list, only popups 50 and 51 are drawn here.
                        switch (popupId) {
                            case 50:
                            case 51:
                                drawDialog(graphics, popupId);
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 8:
                {
                    // The job list highlight has only the yellow pair, with no dark border.
                    fillRect(graphics, 32, 100 + animStep * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2, 255, 246, 3);
                    fillRect(graphics, 33, 99 + animStep * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2, 255, 246, 3);
                    fillRect(graphics, 52, 70, 73, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillRect(graphics, 126, 70, 31, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillRect(graphics, 158, 70, 48, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillRect(graphics, 53, 71, 71, TextRenderer.lineHeight + 2, 87, 200, 255);
                    fillRect(graphics, 127, 71, 29, TextRenderer.lineHeight + 2, 87, 200, 255);
                    fillRect(graphics, 159, 71, 46, TextRenderer.lineHeight + 2, 87, 200, 255);
                    TextRenderer.drawText(graphics, "\u65e5\u7a0b", 69, 73, 0, 0, screenWidth, 0);
                    TextRenderer.drawText(graphics, "\u8017", 132, 73, 0, 0, screenWidth, 0);
                    TextRenderer.drawText(graphics, "\u5de5\u8d44", 162, 73, 0, 0, screenWidth, 0);
                    // A bottom bar shows stats[0] next to images[19]. The value switches to
                    // the red colour at 40 or below.
                    fillRect(graphics, 28, 160 + TextRenderer.lineHeight, 184, 22, 87, 200, 255);
                    graphics.drawImage(images[19], 78, 163 + TextRenderer.lineHeight, 20);
                    // Low values are shown in red
                    if (stats[0] <= 40) {
                        TextRenderer.drawText(graphics, new StringBuffer().append(stats[0]).append("").toString(), 130, 162 + TextRenderer.lineHeight, 0,
                                16711704, screenWidth, 0);
                    } else {
                        TextRenderer.drawText(graphics, new StringBuffer().append(stats[0]).append("").toString(), 130, 162 + TextRenderer.lineHeight, 0, 0,
                                screenWidth, 0);
                    }
                    for (byte row = 0; row < 3; row++) {
                        fillRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4) + 1, 73, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillRect(graphics, 126, 99 + row * (TextRenderer.lineHeight + 4) + 1, 31, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillRect(graphics, 158, 99 + row * (TextRenderer.lineHeight + 4) + 1, 48, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 71, TextRenderer.lineHeight + 2, 54, 160, 235);
                        fillRect(graphics, 127, 100 + row * (TextRenderer.lineHeight + 4), 29, TextRenderer.lineHeight + 2, 54, 160, 235);
                        fillRect(graphics, 159, 100 + row * (TextRenderer.lineHeight + 4), 46, TextRenderer.lineHeight + 2, 54, 160, 235);
                        byte nameIndex;
                        // Name indices are remapped for two places: place 3 shows labels[5] and
                        // place 5 shows labels[6]. Every other place uses its own index.
                        switch (cursorIndex) {
                            case 3:
                                nameIndex = 5;
                                break;
                            case 5:
                                nameIndex = 6;
                                break;
                            default:
                                nameIndex = cursorIndex;
                                break;
                        }
                        // Enough action points for this entry
                        if (stats[2] >= gridOffsets[cursorIndex][row]) {
                            if (cursorIndex == 3) {
                                // Place 3 reads its icon entries one slot later than other places,
                                // iconOffsets[4] and [15] instead of [3] and [14]. Other places
                                // use [cursorIndex] for the width and [11 + cursorIndex] for the
                                // shift.
                                drawImageClipped(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[cursorIndex + 1], 17, 36 - iconOffsets[12 + cursorIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            } else {
                                drawImageClipped(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[cursorIndex], 17, 36 - iconOffsets[11 + cursorIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            }
                            TextRenderer.drawText(graphics, new StringBuffer().append(labels[nameIndex]).append(" ").append(placeNames[row + 7]).toString(),
                                    54, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                            if (cursorIndex == 3) {
                                // Place 3 takes its wages and middle value from costTable row 4,
                                // while its action-point needs and bonus still come from gridOffsets
                                // row 3. For example, a wage of 12 plus a bonus of 1 prints as
                                // 1300.
                                drawDigits(graphics, "", new StringBuffer().append(costTable[4][row] + bonus).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(costTable[4][3]).append("").toString(), 131,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                            } else {
                                drawDigits(graphics, "", new StringBuffer().append(costTable[cursorIndex][row] + bonus).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(costTable[cursorIndex][3]).append("").toString(), 131,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, screenWidth, 0);
                            }
                        } else {
                            // A row the player cannot afford uses the icon from images[20], one
                            // pixel shorter. Its three cells are painted over by one wide bar
                            // carrying the shortage text in place of the name, wage and middle
                            // value.
                            if (cursorIndex == 3) {
                                drawImageClipped(graphics, images[20], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[cursorIndex + 1], 16, 36 - iconOffsets[12 + cursorIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            } else {
                                drawImageClipped(graphics, images[20], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[cursorIndex], 16, 36 - iconOffsets[11 + cursorIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            }
                            fillRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4), 150, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                            fillRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 150, TextRenderer.lineHeight + 2, 54, 160, 235);
                            TextRenderer.drawText(graphics, "\u884c\u52a8\u529b\u4e0d\u8db3", 120, 102 + row * (TextRenderer.lineHeight + 4), 1, 16711680,
                                    screenWidth, 0);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /*
     * Turns each key press into state changes for the screen the canvas is showing, with screenId as
     * the top-level selector and a set of shared byte fields (cursorIndex, toggle, level, popupId,
     * activityCode and others) whose meaning changes from screen to screen. Input first passes two
     * gates: a one-time prompt that writes settings[0], and an exit confirmation driven by exitMode.
     * Screens move on by setting screenId, often to 100 with nextScene naming the destination, and by
     * calling loadScreen or saveGameData. Long text is paged through the static TextRenderer fields
     * startIndex, breakIndex, textEnded and overflowFlag, which branches reset together before showing
     * a new script.
     */
    /**
     * Set to 1 once the extra popup images are loaded in subState 5, so they load only once. It
     * also enables the warning frame drawn in the default branch.
     */
    private byte lowStaminaWarning;
    private byte sceneStep;
    /**
     * Set by most successful key steps to a step-specific value: 1 to 9 in handleCheckoutTutorialKey; 1, 2 or
     * one more than before in handleDeliveryTutorialKey; 1 or 4 in handleMakingTutorialKey.
     */
    /**
     * Written by the confirm branches to pick the errorMessages line that drawPanel shows.
     */
    private byte errorIndex;
	/**
	 * Last page index of help topic 0, parsed from the first line of its text.
	 */
    /**
     * Parsed from the first line of dialogLines after loadHelpPage(1, cursorIndex); it caps forward
     * paging in help topic 0.
     */
    private byte pageCount;
    /**
     * Borrowed on the loading screen to hold the help text number (subState 5's random one, then
     * the one that left/right page to), and reset to 0 by subState 5 and when the screen is left.
     */
	/**
	 * Set for the length of a topic 1 page step, so that paging runs only while it is 0.
	 */
    private byte helpPage;

    public final void keyPressed(int k) {
        // Maps the raw key code through KeyMapper and dispatches by screenId; screenId 100 is the
        // loading screen and is handled after the big switch. Codes 50, 52, 53, 54 and 56 are the
        // MIDP keypad keys 2, 4, 5, 6 and 8, used beside arrow codes -1..-4. No branch returns a
        // value, so break screens and return end the call the same way.
        int act = KeyMapper.mapKey(k);
        // Every screen except loading goes through the gates and the screen switch below.
        if (screenId != 100) {
            // keyAction passes act through KeyMapper.mapKey a second time; the gates, the main
            // menu, screen 120 and the pause screen switch on keyAction, the other screens on act.
            int keyAction = KeyMapper.mapKey(act);
            // The one-time prompt takes every key until it is answered, so no screen sees input
            // before then.
            if (soundAsked == 0) {
                switch (keyAction) {
                    case -7:
                        // -7 writes 5 into settings[0] and -6 writes 3; settings row 0 later
                        // steps this value over 0..5.
                        settings[0] = 5;
                        soundAsked = 1;
                        return;
                    case -6:
                        settings[0] = 3;
                        soundAsked = 1;
                        break;
                    default:
                        return;
                }
            } else if (exitMode == 1) {
                switch (keyAction) {
                    case -7:
                        exitMode = 2;
                        return;
                    case -6:
                        exitMode = 0;
                        break;
                    default:
                        return;
                }
            } else if (exitMode == 2) {
                switch (keyAction) {
                    case -7:
                        // -7 at the second step ends the MIDlet through destroyApp(true).
                        coffee.destroyApp(true);
                        return;
                    case -6:
                        openMoreGamesLink();
                        break;
                    default:
                        return;
                }
            } else {
                // The label lets nested cases jump straight out of the whole screen switch.
                screens:
                switch (screenId) {
                    case 1:
                        // Any key on screen 1 moves to the main menu, stopping sound and dropping
                        // menuImages[0] before loadScreen(2).
                        screenId = 2;
                        setSoftKeyLabels("确定", "");
                        sound.stop();
                        menuImages[0] = null;
                        loadScreen(screenId);
                        return;
                    case 2:
                        switch (keyAction) {
                            case -7:
                                // From the sub list, -7 returns to the top list at row 0; from the
                                // picker it returns to the sub list on row 2, the row that opens
                                // the picker. It also closes an open help page.
                                switch (popupId) {
                                    case 4:
                                        popupId = 0;
                                        animStep = 0;
                                        cursorIndex = 0;
                                        setSoftKeyLabels("确定", "");
                                        break;
                                    case 39:
                                        popupId = 4;
                                        menuIndex = 0;
                                        subCursor = 2;
                                        break;
                                    default:
                                        break;
                                }
                                if (activityCode == 36) {
                                    activityCode = 0;
                                    setSoftKeyLabels("确定", "");
                                    break;
                                }
                                return;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Every confirm on the main menu plays sound 202 before the
                                // popupId branch runs.
                                sound.play(202, false);
                                switch (popupId) {
                                    case 4:
                                        // Row 0 opens prompt 50 with cursorIndex 0 when settings[4] is
                                        // 1, otherwise page 36; row 1 always opens prompt 50 with
                                        // cursorIndex 1, so cursorIndex tells the prompt which row opened it;
                                        // row 2 opens the picker.
                                        switch (subCursor) {
                                            case 0:
                                                if (settings[4] == 1) {
                                                    popupId = 50;
                                                    cursorIndex = 0;
                                                    toggle = 0;
                                                    setSoftKeyLabels("确认", "");
                                                    return;
                                                }
                                                popupId = 36;
                                                cursorIndex = 0;
                                                setSoftKeyLabels("确认", "");
                                                return;
                                            case 1:
                                                popupId = 50;
                                                cursorIndex = 1;
                                                toggle = 0;
                                                setSoftKeyLabels("确认", "");
                                                return;
                                            case 2:
                                                popupId = 39;
                                                menuIndex = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 36:
                                        // Confirm on page 36 returns to the sub list at row 0.
                                        subCursor = 0;
                                        popupId = 4;
                                        setSoftKeyLabels("确认", "返回");
                                        break;
                                    case 39:
                                        // Starts practice with playMode 3 and level 0, setting all
                                        // three itemIndexes to one id so whichever entry
                                        // dayIndex selects gives that activity. Example:
                                        // menuIndex 3 gives nextScene 21 and id 5, the same
                                        // 5-to-21 pairing screen 120 uses.
                                        level = 0;
                                        screenId = 100;
                                        playMode = 3;
                                        switch (menuIndex) {
                                            case 0:
                                                nextScene = 15;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 0;
                                                break;
                                            case 1:
                                                nextScene = 16;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 1;
                                                break;
                                            case 2:
                                                nextScene = 17;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 2;
                                                break;
                                            case 3:
                                                nextScene = 21;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 5;
                                                break;
                                            case 4:
                                                nextScene = 22;
                                                itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                        // Practice starts with stats[0] and its cap maxStamina both at
                                        // 100.
                                        stats[0] = 100;
                                        maxStamina = 100;
                                        popupId = 0;
                                        break;
                                    case 50:
                                        // In prompt 50, toggle 0 proceeds and toggle 1 backs out
                                        // to the sub list with cursorIndex kept on the opening row.
                                        switch (cursorIndex) {
                                            case 0:
                                                switch (toggle) {
                                                    case 0:
                                                        // Yes from row 0 runs loadGameData(2) and heads
                                                        // for the loading screen with playMode 1.
                                                        aux = 0;
                                                        loadGameData(2);
                                                        screenId = 100;
                                                        popupId = 0;
                                                        playMode = 1;
                                                        menuImages = null;
                                                        // Leaves the screen switch at once, skipping the
                                                        // enclosing breaks.
                                                        break screens;
                                                    case 1:
                                                        popupId = 4;
                                                        cursorIndex = 0;
                                                        return;
                                                    default:
                                                        return;
                                                }
                                            case 1:
                                                switch (toggle) {
                                                    case 0: {
                                                        // 新游戏：重置进度数据
                                                        aux = 0;
                                                        // Yes from row 1 begins a new game: it loads
                                                        // opening_error and two copies of stateObj_21 (one
                                                        // through loadMirrorImage), clears progress, then
                                                        // calls saveGameData(1). nextScene 10 with screenId
                                                        // 100 sends the loading screen on to scene 10.
                                                        errorMessages = loadStrings("opening_error", 9);
                                                        pointerImages = new Image[2];
                                                        pointerImages[0] = loadImage("charState/stateObj_21");
                                                        pointerImages[1] = loadMirrorImage("charState/stateObj_21");
                                                        currentScript = "opening";
                                                        nextScene = 10;
                                                        screenId = 100;
                                                        // Zeroes stats[0..11], then seeds stats[0] and maxStamina
                                                        // at 100 and stats[1] at 300000; stats must hold at
                                                        // least 12 entries.
                                                        for (byte i = 0; i < 12; i++) {
                                                            stats[i] = 0;
                                                        }
                                                        stats[0] = 100;
                                                        stats[1] = 300000;
                                                        maxStamina = 100;
                                                        // All three at -1 means no activity is picked, which
                                                        // the loading screen tests to set up the first
                                                        // scene.
                                                        for (byte i = 0; i < 3; i++) {
                                                            itemIndexes[i] = -1;
                                                        }
                                                        for (byte i = 0; i < 6; i++) {
                                                            grid[i][0] = 0;
                                                        }
                                                        currentDate[0][0] = currentDate[1][0] = currentDate[2][0] = 1;
                                                        currentDate[0][1] = 1;
                                                        currentDate[1][1] = 2;
                                                        currentDate[2][1] = 3;
                                                        popupId = 0;
                                                        level = 0;
                                                        subCursor = 0;
                                                        errorIndex = 0;
                                                        activityCode = 0;
                                                        state = 0;
                                                        playMode = 2;
                                                        drawMode = 0;
                                                        mode = 0;
                                                        // The text pointers are reset so the opening script
                                                        // starts from its first character.
                                                        TextRenderer.textEnded = 0;
                                                        TextRenderer.startIndex = 0;
                                                        TextRenderer.breakIndex = 0;
                                                        menuImages = null;
                                                        bgIndex = 10;
                                                        // Clears the flag that makes row 0 open prompt 50,
                                                        // so the sub list will start on row 1.
                                                        settings[4] = 0;
                                                        saveGameData(1);
                                                        return;
                                                    }
                                                    case 1:
                                                        // No from row 1 returns to the sub list with cursorIndex 1
                                                        // kept.
                                                        popupId = 4;
                                                        cursorIndex = 1;
                                                        setSoftKeyLabels("确认", "返回");
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        // Top-list confirm: cursorIndex is the row, 0..5.
                                        switch (cursorIndex) {
                                            case 0:
                                                // The sub list opens on row 1 when settings[4] is 0
                                                // and on row 0 otherwise.
                                                subCursor = 0;
                                                if (settings[4] == 0) {
                                                    subCursor = 1;
                                                }
                                                setSoftKeyLabels("确定", "返回");
                                                popupId = 4;
                                                break;
                                            case 1:
                                                // Opens settings; leaving settings sets screenId 2
                                                // directly and puts the cursor back on row 1.
                                                nextScene = screenId;
                                                screenId = 5;
                                                cursorIndex = 0;
                                                setSoftKeyLabels("", "返回");
                                                loadScreen(5);
                                                break;
                                            case 2:
                                                // Opens the help screen with its cursor on topic 0.
                                                screenId = 6;
                                                cursorIndex = 0;
                                                animStep = 0;
                                                setSoftKeyLabels("确定", "返回");
                                                loadScreen(6);
                                                break;
                                            case 3:
                                                sound.play(202, false);
                                                // Opens help topic 3 in place (cursorIndex is 3 here) and
                                                // reads pageCount from the first line loadHelpPage
                                                // leaves in dialogLines; confirm again closes it.
                                                if (activityCode == 0) {
                                                    activityCode = 36;
                                                    toggle = 0;
                                                    helpCounter = 0;
                                                    setSoftKeyLabels("确定", "返回");
                                                    TextRenderer.startIndex = 0;
                                                    TextRenderer.textEnded = 0;
                                                    loadImage("gameTitle/levelName");
                                                    loadHelpPage(1, cursorIndex);
                                                    pageCount = (byte) Integer.parseInt(dialogLines[0]);
                                                    break;
                                                }
                                                activityCode = 0;
                                                setSoftKeyLabels("确定", "");
                                                break;
                                            case 4:
                                                // Row 4 calls openMoreGamesLink.
                                                openMoreGamesLink();
                                                break;
                                            case 5:
                                                // Row 5 starts the exit prompt; the gate at the top
                                                // takes keys until it is answered.
                                                exitMode = 1;
                                                return;
                                            default:
                                                return;
                                        }
                                        break;
                                }
                                break;
                            case -4: // RIGHT
                            case Canvas.KEY_NUM6:
                                // In prompt 50, right and left both flip toggle between 0 and 1.
                                if (popupId == 50) {
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                }
                                // With topic 3 open, right turns forward over pages 0..2, loading
                                // each through loadHelpPage(3, toggle).
                                if (activityCode == 36 && toggle < 2) {
                                    sound.play(201, false);
                                    toggle++;
                                    loadHelpPage(3, toggle);
                                    break;
                                }
                                return;
                            case -3: // LEFT
                            case Canvas.KEY_NUM4:
                                if (popupId == 50) {
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                }
                                // With topic 3 open, left turns back to page 0 at the lowest.
                                if (activityCode == 36 && toggle > 0) {
                                    sound.play(201, false);
                                    toggle--;
                                    loadHelpPage(3, toggle);
                                    break;
                                }
                                return;
                            case -2: // DOWN
                            case Canvas.KEY_NUM8:
                                // Cursor moves are ignored while help is open; in prompt 50 and on
                                // page 36 they are swallowed without a sound.
                                if (activityCode != 36) {
                                    switch (popupId) {
                                        case 4:
                                            subCursor++;
                                            // With settings[3] at 0 rows wrap over 0..1, so row
                                            // 2, the picker, needs settings[3] of 1 or more.
                                            // Example: subCursor 1, down gives 2, which is above
                                            // 1, so it returns to 0.
                                            if (subCursor > 1 + settings[3]) {subCursor = 0;}
                                            animStep = 0;
                                            break;
                                        case 36:
                                        case 50:
                                            break screens;
                                        case 39:
                                            menuIndex++;
                                            // The picker wraps over its five activities, 0..4.
                                            if (menuIndex > 4) {menuIndex = 0;}
                                            break;
                                        default:
                                            cursorIndex++;
                                            // The top list wraps over its six rows, 0..5; animStep
                                            // restarts for the new row.
                                            if (cursorIndex > 5) {cursorIndex = 0;}
                                            animStep = 0;
                                            break;
                                    }
                                    sound.play(201, false);
                                    break;
                                }
                                return;
                            case -1: // UP
                            case Canvas.KEY_NUM2:
                                if (activityCode != 36) {
                                    switch (popupId) {
                                        case 4:
                                            subCursor--;
                                            // Up from row 0 wraps to the last row, 1+settings[3].
                                            if (subCursor < 0) {subCursor = (byte)(1 + settings[3]);}
                                            animStep = 0;
                                            break;
                                        case 36:
                                        case 50:
                                            break screens;
                                        case 39:
                                            menuIndex--;
                                            if (menuIndex < 0) {menuIndex = 4;}
                                            break;
                                        default:
                                            cursorIndex--;
                                            if (cursorIndex < 0) {cursorIndex = 5;}
                                            animStep = 0;
                                            break;
                                    }
                                    sound.play(201, false);
                                    break;
                                }
                                return;
                            default:
                                return;
                        }
                        break;
                    case 5: {
                        // maxValues gives the top value for settings[cursorIndex]; only rows 0 and 1
                        // exist, matching the two settings rows.
                        byte[] maxValues = {5, 4};// 对应每个设置项的最大值
                        switch (act) {
                            case -7:
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Any of -7, -6, -5 or 53 leaves settings for the menu with row 1
                                // selected.
                                screenId = 2;
                                setSoftKeyLabels("确定", "");
                                loadScreen(2);
                                cursorIndex = 1;
                                animStep = 0;
                                sound.stop();
                                break;
                            case -4:
                            case -3:
                            case Canvas.KEY_NUM4:
                            case Canvas.KEY_NUM6:
                                // Left keys step the value down and wrap to the top value; right
                                // keys step it up and wrap to 0. Example: settings[1] at 4, right
                                // gives 5, which is above 4, so 0.
                                if (act != -4 && act != Canvas.KEY_NUM6) {
                                    settings[cursorIndex]--;
                                    if (settings[cursorIndex] < 0) {
                                        settings[cursorIndex] = maxValues[cursorIndex];
                                    }
                                } else {
                                    settings[cursorIndex]++;
                                    if (settings[cursorIndex] > maxValues[cursorIndex]) {
                                        settings[cursorIndex] = 0;
                                    }
                                }
                                // Only row 0 plays sound 201 after a change; row 1 changes
                                // silently.
                                switch (cursorIndex) {
                                    case 0:
                                        sound.play(201, false);
                                        return;
                                    default:
                                        return;
                                }
                            case -2:
                            case Canvas.KEY_NUM8:
                                // Settings rows wrap over 0..1.
                                cursorIndex++;
                                if (cursorIndex > 1) {cursorIndex = 0;}
                                sound.play(201, false);
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                cursorIndex--;
                                if (cursorIndex < 0) {cursorIndex = 1;}
                                sound.play(201, false);
                                break;
                            default:
                                return;
                        }
                        break;
                    }
                    case 6:
                        switch (act) {
                            case -7:
                                // -7 closes an open page first; with none open it returns to the
                                // menu on row 2 and frees dialogLines.
                                if (activityCode == 0) {
                                    screenId = 2;
                                    setSoftKeyLabels("确定", "");
                                    loadScreen(2);
                                    cursorIndex = 2;
                                    animStep = 0;
                                    dialogLines = null;
                                    sound.stop();
                                    break;
                                }
                                activityCode = 0;
                                animStep = 0;
                                break;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                sound.play(202, false);
                                // Confirm opens topic cursorIndex at page 0 and reads its page count
                                // from the first loaded line; confirm again closes it.
                                if (activityCode == 0) {
                                    activityCode = 36;
                                    toggle = 0;
                                    helpCounter = 0;
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.textEnded = 0;
                                    loadImage("gameTitle/levelName");
                                    loadHelpPage(1, cursorIndex);
                                    pageCount = (byte) Integer.parseInt(dialogLines[0]);
                                    break;
                                }
                                activityCode = 0;
                                break;
                            case -4:
                            case Canvas.KEY_NUM6:
                                if (activityCode == 36) {
                                    switch (cursorIndex) {
                                        case 0:
                                            // Topic 0 pages up to pageCount. If the renderer
                                            // stopped mid-text (breakIndex not 0) the next page
                                            // starts there, unless textEnded is 1, in which case it
                                            // restarts at 0; otherwise the next page starts at 0.
                                            if (toggle < pageCount) {
                                                toggle++;
                                                sound.play(201, false);
                                                if (TextRenderer.breakIndex != 0) {
                                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                                    TextRenderer.breakIndex = 0;
                                                    if (TextRenderer.textEnded == 1) {
                                                        TextRenderer.startIndex = 0;
                                                        TextRenderer.breakIndex = 0;
                                                        break;
                                                    }
                                                    return;
                                                }
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.textEnded = 0;
                                                break;
                                            }
                                            return;
                                        case 1:
                                            // Paging topic 1 runs only while helpPage is 0; it is
                                            // set to 1 for the step and back to 0 after. Pages go
                                            // up to 13.
                                            if (helpPage == 0) {
                                                helpPage = 1;
                                                if (toggle < 13) {
                                                    toggle++;
                                                    sound.play(201, false);
                                                    // A positive offset continues in the loaded section;
                                                    // 0 or -1 starts the next help_1_ section from its
                                                    // beginning. Example: if helpOffsets[4] is 0, moving
                                                    // from page 3 to 4 loads help_1_ with helpCounter
                                                    // one higher.
                                                    if (helpOffsets[toggle] > 0) {
                                                        TextRenderer.startIndex = helpOffsets[toggle];
                                                    } else {
                                                        helpCounter++;
                                                        dialogLines = loadStrings("help_1_" + helpCounter, 3);
                                                        TextRenderer.startIndex = 0;
                                                    }
                                                    TextRenderer.textEnded = 0;
                                                }
                                                helpPage = 0;
                                                break;
                                            }
                                            return;
                                        case 2:
                                            // Topic 2 turns forward over pages 0..6, each loaded
                                            // by loadHelpPage(2, toggle).
                                            if (toggle < 6) {
                                                sound.play(201, false);
                                                toggle++;
                                                loadHelpPage(2, toggle);
                                                break;
                                            }
                                            return;
                                        case 3:
                                            // Topic 3 turns forward over pages 0..2 and returns in
                                            // every case.
                                            if (toggle < 2) {
                                                sound.play(201, false);
                                                toggle++;
                                                loadHelpPage(3, toggle);
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                }
                                return;
                            case -3:
                            case Canvas.KEY_NUM4:
                                if (activityCode == 36) {
                                    switch (cursorIndex) {
                                        case 0:
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                // Going back in topic 0 uses fixed start offsets:
                                                // moving from page 1 to 0 gives startIndex 0, from
                                                // page 2 to 1 gives 53.
                                                int[] pageStarts = {0, 53};
                                                toggle--;
                                                TextRenderer.startIndex = pageStarts[toggle];
                                                return;
                                            }
                                            break;
                                        case 1:
                                            if (helpPage == 0) {
                                                helpPage = 1;
                                                if (toggle > 0) {
                                                    sound.play(201, false);
                                                    toggle--;
                                                    // Going back in topic 1 reloads the previous section
                                                    // when the page just left started a section (its
                                                    // offset -1 or 0), then seeks to the new page's
                                                    // offset; a page whose own offset is -1 starts at 0.
                                                    // Example: toggle 5 to 4 with helpOffsets[5] 0 and
                                                    // helpOffsets[4] 120 reloads the earlier section at
                                                    // 120.
                                                    if (helpOffsets[toggle] != -1) {
                                                        if (helpOffsets[toggle + 1] == -1 || helpOffsets[toggle + 1] == 0) {
                                                            helpCounter--;
                                                            dialogLines = loadStrings("help_1_" + helpCounter, 3);
                                                        }
                                                        TextRenderer.startIndex = helpOffsets[toggle];
                                                    } else {
                                                        TextRenderer.startIndex = 0;
                                                    }
                                                    TextRenderer.textEnded = 0;
                                                }
                                                helpPage = 0;
                                                return;
                                            }
                                            break;
                                        case 2:
                                            // Topics 2 and 3 turn back down to page 0 and reload
                                            // the page through loadHelpPage.
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                toggle--;
                                                loadHelpPage(2, toggle);
                                                return;
                                            }
                                            break;
                                        case 3:
                                            if (toggle > 0) {
                                                sound.play(201, false);
                                                toggle--;
                                                loadHelpPage(3, toggle);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                return;
                            case -2:
                            case Canvas.KEY_NUM8:
                                // Outside a page, up and down wrap the topic cursor over 0..2;
                                // sound 201 plays even while a page is open.
                                if (activityCode != 36) {
                                    cursorIndex++;
                                    if (cursorIndex > 2) {cursorIndex = 0;}
                                    animStep = 0;
                                }
                                sound.play(201, false);
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (activityCode != 36) {
                                    cursorIndex--;
                                    if (cursorIndex < 0) {cursorIndex = 2;}
                                    animStep = 0;
                                }
                                sound.play(201, false);
                                break;
                            default:
                                return;
                        }
                        break;
                    case 8:
                        switch (act) {
                            case -7:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Confirm or -7 returns to screen 2 without calling loadScreen,
                                // freeing dialogLines.
                                screenId = 2;
                                setSoftKeyLabels("确定", "");
                                dialogLines = null;
                                return;
                            default:
                                return;
                        }
                    case 10:
                        handleTalkKey(act);
                        return;
                    case 11:
                        // Screen 11 picks its key handler by battleSubState; values other than 0..3 and
                        // 5 ignore the key.
                        switch (battleSubState) {
                            case 0:
                                handleCleaningTutorialKey(act);
                                break;
                            case 1:
                                handleCheckoutTutorialKey(act);
                                break;
                            case 2:
                                handleDeliveryTutorialKey(act);
                                break;
                            case 3:
                                handleSalesTutorialKey(act);
                                break;
                            case 5:
                                handleMakingTutorialKey(act);
                                return;
                            default:
                                return;
                        }
                        break;
                    case 12:
                        // Mode 2 is the ending chooser; keys act by endingId.
                        if (mode == 2) {
                            switch (act) {
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    switch (endingId) {
                                        case 0:
                                            // Step 0 resets the text pointers and opens slot
                                            // selection.
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.textEnded = 0;
                                            endingId = 1;
                                            sound.play(202, false);
                                            break;
                                        case 1:
                                            // Slots 4 and 6 cannot be confirmed; other slots open
                                            // the yes/no prompt with yes (toggle 0) preselected.
                                            if (cursorIndex != 4 && cursorIndex != 6) {
                                                toggle = 0;
                                                endingId = 2;
                                                break;
                                            }
                                            return;
                                        case 2:
                                            if (toggle == 0) {
                                                // Yes maps the slot to a script: slots 0..3 give
                                                // 50..53 and slot 5 gives 54. Example: cursorIndex 2 loads
                                                // ending_52.
                                                endingId = cursorIndex == 5 ? (byte) 54 : (byte) (50 + cursorIndex);
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.breakIndex = 0;
                                                TextRenderer.textEnded = 0;
                                                currentScript = "ending_" + endingId;
                                                loadCharacters(currentScript);
                                                loadImageSet(1);
                                                // scriptLines is sized from charFaceIds as it
                                                // stands after loadCharacters and loadImageSet, then
                                                // replaced by loadStrings with the same count.
                                                scriptLines = new String[charFaceIds.length];
                                                scriptLines = loadStrings(currentScript, charFaceIds.length);
                                                // The best route needs stats[3] at 5 and the slot's
                                                // column 3 at least its column 8: level becomes 25,
                                                // endingId keeps 50..54 and sound 300 loops. Every
                                                // other case switches endingId to 100 with sound 301
                                                // looping.
                                                if (stats[3] == 5) {
                                                    if (gridOffsets[cursorIndex][3] >= gridOffsets[cursorIndex][8]) {
                                                        level = 25;
                                                        sound.play(300, true);
                                                        return;
                                                    }
                                                    endingId = 100;
                                                    sound.play(301, true);
                                                    return;
                                                }
                                                endingId = 100;
                                                sound.play(301, true);
                                                break;
                                            }
                                            // No returns to slot selection.
                                            endingId = 1;
                                            break;
                                        case 3:
                                            endingId = 0;
                                            sound.play(202, false);
                                            break;
                                        case 4:
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.textEnded = 0;
                                            currentScript = "ending_100";
                                            loadCharacters(currentScript);
                                            loadImageSet(1);
                                            scriptLines = new String[charFaceIds.length];
                                            scriptLines = loadStrings(currentScript, charFaceIds.length);
                                            level = 1;
                                            endingId = 100;
                                            break;
                                        case 50:
                                        case 51:
                                        case 52:
                                        case 53:
                                        case 54:
                                        case 100:
                                            // Each confirm either continues the same line from
                                            // breakIndex (overflowFlag 1) or moves to the next
                                            // line. The reader ends, heading to scene 110 through
                                            // loading, when endingId is 100 and level is 25, or
                                            // when level equals the script's line count.
                                            if (TextRenderer.overflowFlag == 1) {
                                                TextRenderer.startIndex = TextRenderer.breakIndex;
                                                TextRenderer.breakIndex = 0;
                                            } else {
                                                level++;
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.textEnded = 0;
                                            }
                                            if (TextRenderer.overflowFlag == 0) {
                                                if (level == 25 && endingId == 100) {
                                                    nextScene = 110;
                                                    screenId = 100;
                                                    break;
                                                }
                                                if (level == charFaceIds.length) {
                                                    nextScene = 110;
                                                    screenId = 100;
                                                    return;
                                                }
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6:
                                    if (endingId == 1) {
                                        // While choosing (endingId 1) arrows move cursorIndex through
                                        // navTable: column 3 right, 2 left, 1 down, 0 up; at other
                                        // steps left and right flip the yes/no toggle.
                                        cursorIndex = navTable[cursorIndex][3];
                                        break;
                                    }
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                    break;
                                case -3:
                                case Canvas.KEY_NUM4:
                                    if (endingId == 1) {
                                        cursorIndex = navTable[cursorIndex][2];
                                        break;
                                    }
                                    toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                                    break;
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (endingId == 1) {
                                        cursorIndex = navTable[cursorIndex][1];
                                        break;
                                    }
                                    return;
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (endingId == 1) {
                                        cursorIndex = navTable[cursorIndex][0];
                                        break;
                                    }
                                    return;
                                default:
                                    return;
                            }
                            break;
                        }
                        if (mode == 1) {
                            switch (act) {
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // Mode 1 confirm starts activity scene 19 at dayIndex 2
                                    // through the loading screen; a cup win on screen 19 later
                                    // clears mode 1.
                                    dayIndex = 2;
                                    backgroundReady = false;
                                    nextScene = 19;
                                    saveGameData(2);
                                    screenId = 100;
                                    sound.play(202, false);
                                    return;
                                default:
                                    return;
                            }
                        }
                        if (mode == 5) {
                            switch (act) {
                                case -6:
                                case -5:
                                case Canvas.KEY_NUM5:
                                    // Mode 5 pages the examination text; once level reaches 2 it
                                    // clears mode, activityCode and the ending buffers and
                                    // returns.
                                    if (TextRenderer.overflowFlag == 1) {
                                        TextRenderer.startIndex = TextRenderer.breakIndex;
                                        TextRenderer.breakIndex = 0;
                                    } else {
                                        level++;
                                        TextRenderer.startIndex = 0;
                                        TextRenderer.textEnded = 0;
                                    }
                                    if (TextRenderer.overflowFlag == 0) {
                                        switch (level) {
                                            case 2:
                                                level = 0;
                                                activityCode = 0;
                                                mode = 0;
                                                scriptLines = null;
                                                faceImages = null;
                                                TextRenderer.startIndex = 0;
                                                TextRenderer.textEnded = 0;
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Modes other than 1, 2 and 5 pass the key to the map handler.
                        handleCityMapKey(act);
                        break;
                    case 13:
                        handleChoiceKey(act);
                        return;
                    case 14:
                        handleScenarioKey(act);
                        return;
                    case 15:
                        // Screens 15..22 share a pattern: activityCode 34 routes keys to the game
                        // handler and 35 is the result screen. In practice (playMode 3) result
                        // keys go to handleReplayPromptKey with the screen id; otherwise confirm, once
                        // busyFlag is 0, frees the activity object, raises dayIndex if level is
                        // 0 and calls prepareScene with inBattle set to 1 only around the call.
                        switch (activityCode) {
                            case 34:
                                handleCleaningKey(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleReplayPromptKey(act, 15);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            // Screen 15 drops cleaningGame before finishing the
                                            // round.
                                            cleaningGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 16:
                        switch (activityCode) {
                            case 34:
                                // Keys reach handleCheckoutKey only while checkoutGame.phase[1] is 0.
                                if (checkoutGame.phase[1] == 0) {
                                    handleCheckoutKey(act);
                                    break;
                                }
                                return;
                            case 35:
                                if (playMode == 3) {
                                    handleReplayPromptKey(act, 16);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            checkoutGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 17:
                        switch (activityCode) {
                            case 34: {
                                // Input is blocked while any of the 36 cells holds 20 or more or
                                // -1; full only ever moves from 0 to 1. The board must be at least
                                // 6 by 6.
                                int full = 0;
                                for (byte i = 0; i < 6; i++) {
                                    for (byte j = 0; j < 6; j++) {
                                        if (deliveryGame.board[i][j] >= 20 || deliveryGame.board[i][j] == -1) {
                                            full = 1;
                                        }
                                    }
                                }
                                if (full == 0) {
                                    handleDeliveryKey(act);
                                    break;
                                }
                                return;
                            }
                            case 35:
                                if (playMode == 3) {
                                    handleReplayPromptKey(act, 17);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            deliveryGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 18:
                        switch (activityCode) {
                            case 34:
                                handleMemoryKey(act);
                                break;
                            case 35:
                                // Screen 18 has no practice branch, so its result screen always
                                // finishes the round on confirm.
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            memoryGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 19:
                        switch (activityCode) {
                            case 34:
                                handleQuizKey(act);
                                break;
                            case 35:
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            // A win needs mode 1 and correctCount of at least 7 +
                                            // mode * 7, which is 14 for mode 1; since mode must be
                                            // 1, other modes never win here.
                                            boolean win = false;
                                            if (mode == 1 && quizGame.correctCount >= 7 + mode * 7) {
                                                win = true;
                                            }
                                            sound.stop();
                                            if (win == true) {
                                                eventId = -1;
                                                stats[0] -= 5;
                                                // stats[3] jumps to 3 if below it, else rises by one
                                                // and stops at 5. Example: 1 becomes 3, then 4, then
                                                // 5, and stays 5.
                                                if (stats[3] < 3) {
                                                    stats[3] = 3;
                                                } else {
                                                    stats[3]++;
                                                    if (stats[3] >= 5) {
                                                        stats[3] = 5;
                                                    }
                                                }
                                                stats[2] += bonusTable[4];
                                            }
                                            quizGame = null;
                                            // From mode 1 the run goes to selectNextScene with
                                            // dayIndex 3 instead of prepareScene.
                                            if (mode == 1) {
                                                mode = 0;
                                                dayIndex = 3;
                                                sceneSuspended = 0;
                                                selectNextScene();
                                                break screens;
                                            }
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 21:
                        switch (activityCode) {
                            case 34:
                                handleSalesKey(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleReplayPromptKey(act, 21);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            salesGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 22:
                        switch (activityCode) {
                            case 34:
                                handleMakingKey(act);
                                break;
                            case 35:
                                if (playMode == 3) {
                                    handleReplayPromptKey(act, 22);
                                    break;
                                }
                                switch (act) {
                                    case -6:
                                    case -5:
                                    case Canvas.KEY_NUM5:
                                        if (busyFlag == 0) {
                                            sound.stop();
                                            makingGame = null;
                                            if (level == 0) {
                                                dayIndex++;
                                            }
                                            inBattle = 1;
                                            prepareScene();
                                            inBattle = 0;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            default:
                                return;
                        }
                        break;
                    case 80:
                        switch (act) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Confirm advances the event script one line. If text is still
                                // pending (breakIndex not 0), level is taken back so the same line
                                // continues, unless textEnded is 1, which restores the advance.
                                int step = 0;
                                level++;
                                if (TextRenderer.breakIndex != 0) { //有未结束的对话
                                    level--;
                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                    TextRenderer.breakIndex = 0;
                                    if (TextRenderer.textEnded == 1) {
                                        TextRenderer.startIndex = 0;
                                        TextRenderer.breakIndex = 0;
                                        level++;
                                    }
                                } else {
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.textEnded = 0;
                                }
                                // eventId and the new level choose step: 1 at the first threshold
                                // swaps in the next event image, 2 at the second ends the event.
                                // Example: eventId 3 reaching level 3 loads intro/event4; reaching
                                // level 7 ends it.
                                switch (eventId) {
                                    case 1:
                                        switch (level) {
                                            case 2:
                                                step = 1;
                                                break;
                                            case 6:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (level) {
                                            case 3:
                                                step = 1;
                                                break;
                                            case 7:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 5:
                                        switch (level) {
                                            case 2:
                                                step = 1;
                                                break;
                                            case 7:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 7:
                                        switch (level) {
                                            case 5:
                                                step = 1;
                                                break;
                                            case 8:
                                                step = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                switch (step) {
                                    case 1:
                                        loadScreen(80);
                                        introImages[1] = loadImage("intro/event" + (eventId + 1));
                                        backgroundReady = false;
                                        break screens;
                                    case 2:
                                        // Ending an event clears the picked activities and the
                                        // script, then heads for scene 12; screenId holds 12 while
                                        // saveGameData(2) runs and is switched to 100 only after
                                        // it.
                                        for (byte i = 0; i < 3; i++) {
                                            itemIndexes[i] = -1;
                                        }
                                        scriptLines = null;
                                        eventId = -1;
                                        level = 0;
                                        drawMode = 0;
                                        nextScene = 12;
                                        screenId = 12;
                                        saveGameData(2);
                                        sound.stop();
                                        screenId = 100;
                                        return;
                                    default:
                                        return;
                                }
                            }
                            default:
                                return;
                        }
                    case 90:
                        // Any key acts. The first press (activityCode 0) restores stats[0] by
                        // bonusValues[itemIndexes[dayIndex] - 8] when scriptId is 120, else
                        // by 30, capped at maxStamina. Example: 80 + 30 = 110, cut to 100 with maxStamina
                        // 100.
                        if (activityCode == 0) {
                            if (scriptId == 120) {
                                stats[0] += bonusValues[itemIndexes[dayIndex] - 8];
                            } else {
                                stats[0] += 30;
                            }
                            if (stats[0] >= maxStamina) {
                                stats[0] = maxStamina;
                            }
                            activityCode = 36;
                            return;
                        }
                        // The second press moves on: dayIndex rises, resources reload and
                        // selectNextScene picks the next scene.
                        sound.stop();
                        activityCode = 0;
                        dayIndex++;
                        saveGameData(2);
                        scriptId = 0;
                        selectNextScene();
                        return;
                    case 110:
                        // Any key clears the session state and images and returns through loading
                        // to scene 2.
                        state = 0;
                        sceneStep = 0;
                        animStep = 0;
                        cursorIndex = 0;
                        menuImages = null;
                        dialogLines = null;
                        introImages = null;
                        for (byte i = 0; i < 3; i++) {
                            itemIndexes[i] = -1;
                        }
                        nextScene = 2;
                        screenId = 100;
                        sound.stop();
                        return;
                    case 120:
                        switch (keyAction) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Confirm pages the question script; the level checks below act on
                                // the level after this step.
                                if (TextRenderer.overflowFlag == 1) {
                                    TextRenderer.startIndex = TextRenderer.breakIndex;
                                    TextRenderer.breakIndex = 0;
                                } else {
                                    level++;
                                    TextRenderer.startIndex = 0;
                                    TextRenderer.textEnded = 0;
                                }
                                if (TextRenderer.overflowFlag == 0) {
                                    switch (level) {
                                        case 3:
                                            // At level 3 the answer in toggle is checked against
                                            // errorMessages[0]: wrong sets battleSubState 1 and jumps to
                                            // level 4; right sets battleSubState 2 and steps back to
                                            // level 2. Reaching level 3 again with battleSubState 2 adds
                                            // 2 to column 3 of the activity's place (items 5 and 6
                                            // are places 3 and 5) and steps back once more.
                                            if (battleSubState == 0) {
                                                if (toggle != Integer.parseInt(errorMessages[0])) {
                                                    battleSubState = 1;
                                                    level = 4;
                                                    break;
                                                }
                                                battleSubState = 2;
                                                level--;
                                                break;
                                            }
                                            if (battleSubState == 2) {
                                                level = 2;
                                                gridOffsets[itemIndexes[dayIndex] == 5 ? 3 : itemIndexes[dayIndex] == 6 ? 5 : itemIndexes[dayIndex]][3] += 2;
                                                battleSubState = 3;
                                                break;
                                            }
                                            return;
                                        case 4:
                                        case 6:
                                            // At level 4 or 6 the question ends and the activity
                                            // for itemIndexes[dayIndex] starts: ids 5 and 6 map
                                            // to scenes 21 and 22, others to 15 plus the id.
                                            // Example: id 2 gives scene 17.
                                            TextRenderer.startIndex = 0;
                                            TextRenderer.breakIndex = 0;
                                            TextRenderer.textEnded = 0;
                                            level = 0;
                                            battleSubState = 0;
                                            switch (itemIndexes[dayIndex]) {
                                                case 5:
                                                    nextScene = 21;
                                                    break;
                                                case 6:
                                                    nextScene = 22;
                                                    break;
                                                default:
                                                    nextScene = (byte) (15 + itemIndexes[dayIndex]);
                                                    break;
                                            }
                                            sound.stop();
                                            // enterState runs before screenId becomes 100, and the
                                            // same fadingOut and subState 4 are set as when
                                            // leaving the loading reader.
                                            enterState(nextScene);
                                            screenId = 100;
                                            fadingOut = true;
                                            backgroundReady = false;
                                            subState = 4;
                                            return;
                                        default:
                                            return;
                                    }
                                    break;
                                }
                                return;
                            case -4:
                            case -3:
                            case Canvas.KEY_NUM4:
                            case Canvas.KEY_NUM6:
                                // Right keys set toggle to 1 and left keys to 0; confirm then
                                // checks it against errorMessages[0].
                                if (act != Canvas.KEY_NUM4 && act != -3) {
                                    toggle = 1;
                                    break;
                                }
                                toggle = 0;
                                break;
                            default:
                                return;
                        }
                        break;
                    case 999:
                        // 暂停界面：恢复音乐并返回原界面
                        if (keyAction == -7) {
                            sound.play(savedSound, savedSoundLoop);
                            screenId = savedScreen;
                            doneFlag = 0;
                        }
                        return;
                    default:
                        break;
                }
            }
            // Every branch for screens other than loading ends here.
            return;
        }
        // The loading screen takes keys only when menuIndex is 100 and subState is at least 5,
        // acting as a help reader until confirmed.
        if (menuIndex == 100 && subState >= 5) {
            if (act != -5 && act != Canvas.KEY_NUM5 && act != -6) {
                // Left and right step through helpData_1..102, wrapping at both ends. Example:
                // page 1, left gives 0, which is below 1, so 102.
                if (act == -3 || act == Canvas.KEY_NUM4) {          //  Read down line
                    helpPage--;
                    if (helpPage < 1) {helpPage = 102;}
                    helpLines = loadStrings("helpData_" + helpPage, 2);
                    sound.play(201, false);
                    return;
                }
                if (act == -4 || act == Canvas.KEY_NUM6) {        //  Read up  line
                    helpPage++;
                    if (helpPage > 102) {helpPage = 1;}
                    helpLines = loadStrings("helpData_" + helpPage, 2);
                    sound.play(202, false);
                }
            } else {
                // Confirm (-5, 53 or -6) frees the reader's data, enters nextScene and starts the
                // fade with subState 4; menuIndex goes back to 0.
                lowStaminaWarning = 0;
                helpPage = 0;
                shineOffsets = null;
                enterState(nextScene);
                optionImages = null;
                columnHeights = null;
                columnDirections = null;
                columnCount = 0;
                subState = 4;
                fadingOut = true;
                menuIndex = 0;
                // Outside practice, with no activity picked yet, mode decides how the new scene
                // starts.
                if (playMode != 3 && itemIndexes[0] == -1 && itemIndexes[1] == -1 && itemIndexes[2] == -1) {
                    if (mode == 1) {
                        // Mode 1 picks activity id 4 for all three entries at dayIndex 2, with
                        // activityCode 40.
                        itemIndexes[0] = itemIndexes[1] = itemIndexes[2] = 4;
                        dayIndex = 2;
                        saveGameData(2);
                        activityCode = 40;
                    } else if (mode == 2) {
                        // Counts slots 0..6 whose column 3 reached column 8; none met sends the
                        // ending flow to step 4 (ending_100), any met starts it at step 0.
                        byte metCount = 0;
                        for (byte i = 0; i < 7; i++) {
                            if (gridOffsets[i][3] >= gridOffsets[i][8]) {
                                metCount++;
                            }
                        }
                        if (metCount == 0) {
                            endingId = 4;
                        } else {
                            endingId = 0;
                        }
                        activityCode = 110;
                    } else if (mode == 5 && eventId == -1) {
                        // Finds the slot with the highest column 3 among slots 0..5: a descending
                        // sort puts the maximum first, then the first slot holding that score wins
                        // ties. Example: scores 3, 7, 7, 2, 0, 1 give 7 and slot 1, loading
                        // examinationIndex_1.
                        int[] sortedScores = new int[6];
                        for (byte i = 0; i < 6; i++) {
                            sortedScores[i] = gridOffsets[i][3];
                        }
                        // 降序排序，取最高分
                        for (byte i = 0; i < 5; i++) {
                            for (byte j = (byte) (i + 1); j < 6; j++) {
                                if (sortedScores[i] < sortedScores[j]) {
                                    byte swap = (byte) sortedScores[i];
                                    sortedScores[i] = sortedScores[j];
                                    sortedScores[j] = swap;
                                }
                            }
                        }
                        byte bestSlot = 0;
                        for (byte i = 0; i < 6; i++) {
                            if (gridOffsets[i][3] == sortedScores[0]) {
                                bestSlot = i;
                                break;
                            }
                        }
                        TextRenderer.startIndex = 0;
                        TextRenderer.breakIndex = 0;
                        TextRenderer.textEnded = 0;
                        currentScript = "examinationIndex_" + bestSlot;
                        loadCharacters(currentScript);
                        scriptLines = new String[charFaceIds.length];
                        scriptLines = loadStrings(currentScript, charFaceIds.length);
                        loadImageSet(1);
                        activityCode = 81;
                    }
                }
                // Entering scene 11 also sets popupId to 11.
                if (nextScene == 11) {
                    popupId = 11;
                }
                // Mode 2 enters silently; other modes play sound 202.
                if (mode != 2) {
                    sound.play(202, false);
                    return;
                }
            }
        }
    }

    /*
     * Runs one game screen: it handles key releases for two timing mini-games, picks the next scene
     * when a round or a three-slot sequence ends, applies the stat changes of the chosen item, loads
     * tutorials and draws a shop panel. The methods share state through fields. dayIndex indexes the
     * three-entry itemIndexes. A scene change is requested by setting nextScene and then screenId to
     * 100, usually with subState 0 and fadingOut false. keyReleased ignores input while screenId is
     * 100. selectNextScene, finishSequence and prepareScene call into one another, so the branch that
     * runs depends on dayIndex and inBattle.
     */
    /**
     * Set to 1 whenever a scene ends or is skipped in handleScenarioKey.
     */
	private byte skipQuestion;

	/**
	 * Key codes go through KeyMapper first, so the cases below compare mapped values. Nothing
	 * happens while a scene transition is pending.
	 */
	public final void keyReleased(int code) {
		int converted = KeyMapper.mapKey(code);

		if (screenId == 100) {
			return;
        }
		switch (screenId) {
		case 11: {
			// Screen 11 reacts only in battle sub-state 5, and each key only on its own level.
			if (battleSubState == 5) {
				switch (converted) {
				default:
					break;

				case Canvas.KEY_NUM1:
					if (level != 27) {
						break;
					}
					sound.stop();
					makingGame.lane = 0;
					// A hit needs 209 - offset within 2 of 225 - target. For target 30 the goal is
					// 195, so offsets 12 to 16 are accepted.
					if ((209 - makingGame.offsets[makingGame.stage])
							- 2 <= 225
							- makingGame.targets[makingGame.stage]
							&& (209 - makingGame.offsets[makingGame.stage])
									+ 2 >= 225
									- makingGame.targets[makingGame.stage]) {
						drawMode = 0;
						// Snaps the offset to target - 16, which makes 209 - offset equal 225 -
						// target exactly (target 30 gives offset 14, and 209 - 14 = 195).
						makingGame.offsets[makingGame.stage] = (byte) (makingGame.targets[makingGame.stage] - 16);
						makingGame.stage++;
						makingGame.pressPhase = -1;
						errorIndex = 2;
						sound.play(213, true);
					} else {
						sound.play(224, false);
						makingGame.offsets[1] = 0;
						drawMode = 100;
					}
					break;

				case Canvas.KEY_NUM3:
					if (level != 35) {
						break;
					}
					sound.stop();
					makingGame.lane = 0;
					// The second segment sits after the first, so its position subtracts
					// offsets[1] as well.
					if ((209 - makingGame.offsets[1] - makingGame.offsets[2])
							- 2 <= 225 - makingGame.targets[2]
							&& (209 - makingGame.offsets[1] - makingGame.offsets[2])
									+ 2 >= 225 - makingGame.targets[2]) {
						drawMode = 0;
						// Snapping to targets[2] - offsets[1] - 16 makes 209 - offsets[1] -
						// offsets[2] equal 225 - targets[2].
						makingGame.offsets[2] = (byte) ((makingGame.targets[2] - makingGame.offsets[1]) - 16);
						makingGame.stage++;
						makingGame.pressPhase = -1;
						errorIndex = 3;
						sound.play(213, true);
					} else {
						sound.play(224, false);
						makingGame.offsets[2] = 0;
						drawMode = 100;
					}
					break;
				}
			}
			break;
		}
		case 22: {
			switch (converted) {

			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				// When done is set, the first release only clears it and ends the method, whatever
				// the value of score.
				if (makingGame.done == 1) {
					makingGame.done = 0;
					if (score > 0) {
						return;
					}
					break;
				}

				sound.stop();
				// A set spare flag takes the press as effect 5 and skips the window test.
				if (makingGame.spare == 1) {
					makingGame.effect[0] = 5;
					makingGame.spare = 0;
					break;
				}
				if (pendingChoice == 1) {
					makingGame.stage = 2;
					// Uses a wider window of grid[4][0] + 2 on each side. Effect 0 marks a hit and
					// 1 a miss; the result is saved in flags[0] for the first segment and in
					// flags[1] for the second.
					if ((209 - makingGame.offsets[1]) >= 225
							- makingGame.targets[1]
							- grid[4][0]
							- 2
							&& (209 - makingGame.offsets[1]) <= 225
									- makingGame.targets[1]
									+ grid[4][0] + 2) {
						makingGame.effect[0] = 0;
					} else {
						makingGame.effect[0] = 1;
					}
					makingGame.flags[0] = makingGame.effect[0];
				} else if (pendingChoice == 2) {
					// When targets[3] is zero, stage 3 is skipped and play goes straight to stage
					// 4.
					if (makingGame.targets[3] == 0) {
						makingGame.stage = 4;
					} else {
						makingGame.stage = 3;
					}
					if ((209 - makingGame.offsets[1] - makingGame.offsets[2]) >= 225
							- makingGame.targets[2]
							- grid[4][0] - 2
							&& (209 - makingGame.offsets[1] - makingGame.offsets[2]) <= 225
									- makingGame.targets[2]
									+ grid[4][0] + 2) {
						makingGame.effect[0] = 0;
					} else {
						makingGame.effect[0] = 1;
					}
					makingGame.flags[1] = makingGame.effect[0];
				}
				makingGame.lane = 0;
				pendingChoice = 0;
				makingGame.pressPhase = -1;
				break;

			default:
				break;
			}

			break;
		}
		}
	}

	/**
	 * Outside battle the scene comes straight from the item: items up to 4 add 15 and higher items
	 * add 16, so item 2 gives scene 17 and item 5 gives 21. inBattle is cleared on both paths.
	 */
	private void prepareScene() {
		if (inBattle == 1) {
			selectNextScene();
		} else {
			if (itemIndexes[dayIndex] <= 4) {
				nextScene = itemIndexes[dayIndex] + 15;
			} else {
				nextScene = itemIndexes[dayIndex] + 16;
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
		}
		inBattle = 0;
	}

	/**
	 * Changes stats for the item in the current slot. Items 3 and 4 cost a flat 5 from stats[0].
	 * Items 0 to 2 add column 3 of their own costTable row. Higher items use the row one below, so
	 * item 5 reads row 4.
	 */
	private void updateStats() {
		switch (itemIndexes[dayIndex]) 
		{
		 case 3: // '\003'
         case 4: // '\004'
           stats[0] -= 5;
           break;
         case 0: // '\0'
         case 1: // '\001'
         case 2: // '\002'
            stats[0] += costTable[itemIndexes[dayIndex]][3];
         break;

		 default:
			stats[0] += costTable[itemIndexes[dayIndex] - 1][3];
			break;
		}
		if (stats[0] <= 0) {
			stats[0] = 0;
		}
		// Backgrounds 5 and 6 skip the stats[1] and grid bonuses. The 5 to 3 and 6 to 5 mapping is
		// the same one selectNextScene uses for tempIndex, so both methods touch the same
		// gridOffsets row.
		if (bgIndex != 5 && bgIndex != 6) {
			stats[1] += bonusTable[2];
			int i = itemIndexes[dayIndex] == 5 ? 3 : itemIndexes[dayIndex] == 6 ? 5 : itemIndexes[dayIndex];
			gridOffsets[i][3] += (short) bonusTable[3];
		}

		stats[2] += bonusTable[4];
		// stats[2] has a floor of 0. Both upper branches set stats[3] to 1 when it is 2 or less,
		// so any value of 200 or more has that effect.
		if (stats[2] < 0) {
			stats[2] = 0;
		} else if (stats[2] >= 200 && stats[2] < 700) {
			if (stats[3] <= 2) {
				stats[3] = 1;
            }
        } else if (stats[2] >= 700 && stats[3] <= 2) {
			stats[3] = 1;
        }
	}

	/**
	 * tutorial picks the tutorial script and errorLineCount is the number of error lines to load. Only
	 * nextScene and popupId are set here, so callers must still set screenId to 100 to start the change.
	 */
	private void loadTutorial(int tutorial, int errorLineCount) {
		nextScene = 11;
		popupId = 11;
		scriptId = 1;
		tutorialStep = 0;
		battleSubState = (byte) tutorial;
		currentScript = new StringBuffer().append("Tutorial").append("_")
				.append(tutorial).toString();
		errorMessages = new String[errorLineCount];
		errorMessages = loadStrings(new StringBuffer().append("Tutorial")
				.append("_").append(tutorial).append("_").append("error").toString(),
				errorLineCount);
		pointerImages = new Image[2];
		pointerImages[0] = loadImage("charState/stateObj_21");
		pointerImages[1] = loadMirrorImage("charState/stateObj_21");
    }

	/**
	 * Always returns -1; the result is left in nextScene, screenId and related fields. The early
	 * exits are checked in order: a finished sequence with sceneSuspended 1, then a finished sequence
	 * outside sub-state -1 on a non-zero level, then finishSequence.
	 */
	private byte selectNextScene() 
	{
		System.gc();
		
		int bracket = 0;
		byte tempIndex = 0;
		int choice = 0;
		
		if (dayIndex >= 3 && sceneSuspended == 1) {
			resultCode = -1;
			sceneSuspended = 0;
			dayIndex = 0;
			levelBytes[scriptId - 2] = 1;
			nextScene = 14;
			screenId = 100;
			subState = 0;
			aux = 0;
			fadingOut = false;
			return -1;
		}
		if (battleSubState != -1 && dayIndex >= 3 && level != 0) {
			resultCode = -1;
			dayIndex = 0;
			nextScene = 11;
			scriptId = 1;
			cursorIndex = 0;
			screenId = 100;
			subState = 0;
			aux = 0;
			fadingOut = false;
			return -1;
		}
		if (dayIndex >= 3) {
			finishSequence();
			aux = 0;
			return -1;
		}
		if (itemIndexes[dayIndex] == 3 || itemIndexes[dayIndex] == 4) 
		{
			// Items 3 and 4 need stats[0] above 30. Otherwise the flow goes to scene 90 with
			// scriptId 100.
			if (stats[0] <= 30) {
				nextScene = 90;
				scriptId = 100;
				screenId = 100;
				subState = 0;
				fadingOut = false;
				return -1;
			}
			choice = 2;
		} 
		else
		{
			// Maps the item to a gridOffsets row. Items 8 to 11 all become 10, which has no
			// bracket and so leads to choice 2.
			switch (itemIndexes[dayIndex]) 
			{
			case 5: // '\005'
				tempIndex = 3;
				break;

			case 6: // '\006'
				tempIndex = 5;
				break;

			case 8: // '\b'
			case 9: // '\t'
			case 10: // '\n'
			case 11: // '\013'
				tempIndex = 10;
				break;

			default:
				tempIndex = itemIndexes[dayIndex];
				break;
			}
			System.out.println(new StringBuffer().append("tempIndex= ").append(
					tempIndex).toString());
			if (sceneSuspended == 0 && tempIndex != 10 && level == 0
					&& stats[0] <= 30) {
				nextScene = 90;
				scriptId = 100;
				screenId = 100;
				subState = 0;
				fadingOut = false;
				return -1;
			}
			// bracket of ten points each, capped at 10
			if (tempIndex != 10) {
				// For example, a value of 47 gives bracket 4 and 130 gives 10. Negative values
				// fall into bracket 0.
				if (gridOffsets[tempIndex][3] < 10) {
					bracket = 0;
				} else if (gridOffsets[tempIndex][3] >= 10
						&& gridOffsets[tempIndex][3] < 20) {
					bracket = 1;
				} else if (gridOffsets[tempIndex][3] >= 20
						&& gridOffsets[tempIndex][3] < 30) {
					bracket = 2;
				} else if (gridOffsets[tempIndex][3] >= 30
						&& gridOffsets[tempIndex][3] < 40) {
					bracket = 3;
				} else if (gridOffsets[tempIndex][3] >= 40
						&& gridOffsets[tempIndex][3] < 50) {
					bracket = 4;
				} else if (gridOffsets[tempIndex][3] >= 50
						&& gridOffsets[tempIndex][3] < 60) {
					bracket = 5;
				} else if (gridOffsets[tempIndex][3] >= 60
						&& gridOffsets[tempIndex][3] < 70) {
					bracket = 6;
				} else if (gridOffsets[tempIndex][3] >= 70
						&& gridOffsets[tempIndex][3] < 80) {
					bracket = 7;
				} else if (gridOffsets[tempIndex][3] >= 80
						&& gridOffsets[tempIndex][3] < 90) {
					bracket = 8;
				} else if (gridOffsets[tempIndex][3] >= 90
						&& gridOffsets[tempIndex][3] < 100) {
					bracket = 9;
				} else if (gridOffsets[tempIndex][3] >= 100) {
					bracket = 10;
				} else {
					bracket = -1;
				}
			} else {
				bracket = -1;
			}
			if (bracket == -1) 
			{
				choice = 2;
			} 
			else if (levelBytes[tempIndex * 11 + bracket] == 0) 
			{
				if (level == 0)
				{
					choice = 0;
				}
				else
				{
					choice = 1;
				}
			} 
			else 
			{
				choice = 2;
			}
		}

		// In battle, sceneSuspended 1 forces choice 1 and is consumed.
		if (inBattle == 1) {
			if (sceneSuspended == 1) {
				sceneSuspended = 0;
				choice = 1;
			}
		}

		// For row 0, brackets 4 and up never reach a tutorial or scenario outside battle. Items 3
		// and 4 also leave tempIndex 0, but with bracket 0, so this has no effect on them.
		if (tempIndex == 0) {
			switch (bracket) {
			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 8: // '\b'
			case 9: // '\t'
			case 10: // '\n'
				if (inBattle != 1) {
					choice = 2;
				}
				break;
			}
		}

		switch (choice) {
		default:
			break;

		case 0: // '\0'
			if (bracket == 0) {
				// Bracket 0 starts a tutorial with a fixed number of error lines for each row: 14
				// for row 0, 10 for row 1, 5 for rows 2 and 5, and 3 for row 3.
				switch (tempIndex) {
				case 2: // '\002'
				case 5: // '\005'
					selectedSlot = -1;
					loadTutorial(tempIndex, 5);
					break;

				case 3: // '\003'
					loadTutorial(tempIndex, 3);
					break;

				case 1: // '\001'
					loadTutorial(tempIndex, 10);
					break;

				case 0: // '\0'
					loadTutorial(tempIndex, 14);
					break;
				}
				cursorIndex = tempIndex;
				errorIndex = 0;
			} else {
				currentScript = new StringBuffer().append("scenario").append(
						"_").append(tempIndex).append("_").append(bracket)
						.toString();
				// Offsets the table index by 2, so row 2 with bracket 4 gives scriptId 28.
				scriptId = (byte) ((tempIndex * 11) + bracket + 2);
				nextScene = 14;
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
			break;

		case 1: // '\001'
			if (bracket == 0) {
				// A script that is already set is reused; a tutorial is loaded only when
				// currentScript is null.
				if (currentScript != null)
				{
					nextScene = 11;
				}
				else
				{
					switch (tempIndex) {
					case 2: // '\002'
					case 5: // '\005'
						selectedSlot = -1;
						loadTutorial(tempIndex, 5);
						break;

					case 3: // '\003'
						loadTutorial(tempIndex, 3);
						break;

					case 1: // '\001'
						loadTutorial(tempIndex, 10);
						break;

					case 0: // '\0'
						loadTutorial(tempIndex, 14);
						break;
					}	
					nextScene = 11;
				}					
				scriptId = 1;
				cursorIndex = tempIndex;
			} else {
				nextScene = 14;
			}
			screenId = 100;
			break;

		case 2: // '\002'
			// Items 8 and up end at scene 90 with scriptId 120. Items 3 and 4, or a non-zero
			// skipQuestion, pick the item's scene directly and clear skipQuestion.
			if (itemIndexes[dayIndex] >= 8) {
				nextScene = 90;
				scriptId = 120;
			} else if ((itemIndexes[dayIndex] == 3 || itemIndexes[dayIndex] == 4)
					|| skipQuestion != 0) 
			{
				skipQuestion = 0;
				switch (itemIndexes[dayIndex]) 
				{
				 case 5: // '\005'
		            nextScene = 21;
		         break;

				 case 6: // '\006'
					nextScene = 22;
					break;

				 case 3: // '\003'
				 case 4: // '\004'
					nextScene = (byte) (15 + itemIndexes[dayIndex]);
				 break;

				default:
					nextScene = (byte) (15 + itemIndexes[dayIndex]);
					break;
				}
			} 
			else 
			{
				// When the choice is random, result 0 picks the item's own scene and any other
				// result picks scene 120.
				int rand = random(0, 2);
				if (rand == 0) {
					switch (itemIndexes[dayIndex]) {
					case 5: // '\005'
						nextScene = 21;
						break;

					case 6: // '\006'
						nextScene = 22;
						break;

					default:
						nextScene = (byte) (15 + itemIndexes[dayIndex]);
						break;
					}
				} 
				else
				{
					nextScene = 120;
				}
			}
			screenId = 100;
			subState = 0;
			fadingOut = false;
			backgroundReady = false;
			// Drops the image references and zeroes score and all seven bonusTable entries, so the
			// next round starts from zero.
			icons = null;
			images = null;
			guests = null;
			score = 0;
			for (int i = 0; i < 7; i++) {
				bonusTable[i] = 0;
            }
			break;
		}
		return -1;
	}

	private void paintShop(Graphics g) {
		// Only cursorIndex value 2 draws anything.
		switch (cursorIndex) {

		case 2: // '\002'
			fillRect(g, 0, 0, screenWidth, screenHeight, 243, 66, 111);
			g.setClip(11, 12, 218, 271);
			// Tiles a 14 by 6 brick pattern of 40 by 20 cells. Odd rows start 20 pixels further
			// left, and the clip keeps the tiles inside the frame.
			for (byte row = 0; row < 14; row++) {
				for (byte col = 0; col < 6; col++) {
					if (row % 2 == 0) {
						g.drawImage(menuImages[9], 11 + col * 40, 11 + 20
								* row, 20);
					} else {
						g.drawImage(menuImages[9], col * 40 - 9, 11 + 20
								* row, 20);
					}
				}
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			drawImageClipped(g, menuImages[7], 10, 11, 4, 4, 10, 11);
			drawImageClipped(g, menuImages[7], 226, 11, 4, 4, 222, 11);
			drawImageClipped(g, menuImages[7], 10, 281, 4, 4, 2, 281);
			drawImageClipped(g, menuImages[7], 226, 281, 4, 4, 214, 281);
			fillRect(g, 14, 11, screenWidth - 28, 2, 191, 5, 72);
			fillRect(g, 14, 283, screenWidth - 28, 2, 191, 5, 72);
			fillRect(g, 10, 15, 2, 266, 191, 5, 72);
			fillRect(g, 228, 15, 2, 266, 191, 5, 72);
			// Anchor 20 is TOP | LEFT in MIDP Graphics. Later, 40 is BOTTOM | RIGHT and 36 is
			// BOTTOM | LEFT.
			g.drawImage(menuImages[0], 36, 0, 20);
			for (byte i = 0; i < 22; i++) {
				g.drawImage(menuImages[1], 76 + (i << 2), 4, 20);
			}

			g.drawImage(menuImages[2], 164, 0, 20);
			g.drawImage(menuImages[3], 67, 10, 20);
			g.drawImage(menuImages[4], 87, 10, 20);
			g.drawImage(images[3], screenWidth - 7, screenHeight, 40);
			g.drawImage(menuImages[8], 162, screenHeight - 7, 36);
			fillRect(g, 19, 234, 201, 43, 247, 64, 107);
			drawImageClipped(g, menuImages[7], 18, 233, 4, 4, 18, 220);
			drawImageClipped(g, menuImages[7], 217, 233, 4, 4, 213, 220);
			drawImageClipped(g, menuImages[7], 18, 273, 4, 4, 10, 256);
			drawImageClipped(g, menuImages[7], 217, 273, 4, 4, 205, 256);
			fillRect(g, 20, 233, 199, 2, 191, 5, 72);
			fillRect(g, 20, 276, 199, 2, 191, 5, 72);
			fillRect(g, 18, 236, 2, 39, 191, 5, 72);
			fillRect(g, 219, 236, 2, 39, 191, 5, 72);
			// grid[row][0] is the current step of the selected row and grid[row][1] its limit. The
			// price is prices[step + 3 * row] * 10000; for row 1 at step 2 it is prices[5] *
			// 10000. A balance at or below the price shows a message and hides the price.
			if (grid[animStep][0] < grid[animStep][1]) {
				if (stats[1] <= prices[grid[animStep][0] + 3 * animStep] * 10000) {
					TextRenderer.drawText(g, "\u4F59\u989D\u4E0D\u8DB3.", 32,
							242, 0, 0, 213, 0);
				} else {

					drawDigits(g, "\u4EF7\u683C:",
							(new StringBuffer()).append(
									prices[grid[animStep][0] + 3 * animStep] * 10000)
									.append(
											"").toString(), 32, 239, 0, 0);
					TextRenderer.drawText(g, talentNames[animStep], 32, 257, 0,
							0, 213, 0);
				}
			} else {
				TextRenderer.drawText(g, "\u6240\u6709\u7279\u8BAD\u5747\u5B8C\u6210", 32,
						240, 0, 0, 213, 0);
			}
			drawNumber(g, menuImages[6], stats[1], 164, 11, 7, 9);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Six rows, 29 pixels apart. The selected row uses menuImages[11], placed one pixel up
			// and to the left of the normal marker.
			for (byte row = 0; row < 6; row++) {
				if (row == animStep) {
					g.drawImage(menuImages[11], 43, 45 + 29 * row, 20);
				} else {
					g.drawImage(menuImages[10], 44, 46 + 29 * row, 20);
				}
				if (row <= 2) {
					TextRenderer.drawText(g, labels[row], 53, 52 + 29
							* row, 0, 0, screenWidth, 0);
					// Rows 0 to 2 draw up to grid[row][1] pips, with width iconOffsets[row] and
					// source shift iconOffsets[row + 11]. A filled pip is drawn over each empty one
					// whose index is below grid[row][0].
					for (byte pip = 0; pip < grid[row][1]; pip++) {
						drawImageClipped(g, images[27], 113 + pip * 20, 52
								+ row * 29, iconOffsets[row], 17, (113 - iconOffsets[row + 11])
								+ pip * 20, 52 + row * 29);
						if (grid[row][0] > pip && grid[row][0] != 0) {
							drawImageClipped(g, images[24], 113 + pip * 20, 52
									+ row * 29, iconOffsets[row], 17, (113 - iconOffsets[row + 11])
									+ pip * 20, 52 + row * 29);
						}
					}

				} else if (row == 5) {
					TextRenderer.drawText(g, "\u4F53\u529B", 53, 50 + row * 29, 0,
							0, screenWidth, 0);
					// Row 5 always draws three pips with a fixed width of 15 and a source x of
					// -61.
					for (byte pip = 0; pip < 3; pip++) {
						drawImageClipped(g, images[27], 113 + pip * 20, 53
								+ row * 29, 15, 17, -61 + pip * 20, 53 + row
								* 29);
						if (grid[row][0] > pip && grid[row][0] != 0) {
							drawImageClipped(g, images[24], 113 + pip * 20, 53
									+ row * 29, 15, 17, -61 + pip * 20, 53 + row
									* 29);
						}
					}

				} else {
					TextRenderer.drawText(g, labels[row + 2], 53, 50 + row
							* 29, 0, 0, screenWidth, 0);
					// Rows 3 and 4 show labels 5 and 6 (row + 2) and read iconOffsets one entry
					// further on (row + 1 and row + 12), because row 5 is handled apart.
					for (byte pip = 0; pip < 3; pip++) {
						drawImageClipped(g, images[27], 113 + pip * 20, 52
								+ row * 29, iconOffsets[row + 1], 17, (113 - iconOffsets[row + 12])
								+ pip * 20, 52 + row * 29);
						if (grid[row][0] > pip && grid[row][0] != 0) {
							drawImageClipped(g, images[24], 113 + pip * 20, 52
									+ row * 29, iconOffsets[row + 1], 17, (113 - iconOffsets[row + 12])
									+ pip * 20, 52 + row * 29);
						}
					}

				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Only a sequence with all three slots used (dayIndex 3 or more) advances the calendar.
	 * Otherwise control passes to prepareScene.
	 */
	private void finishSequence() {
		if (dayIndex >= 3) {
			resultCode = -1;
			for (byte slot = 0; slot < 3; slot++) {
				itemIndexes[slot] = -1;
            }
			dayIndex = 0;
			cursorIndex = 6;
			animStep = 0;
			activityCode = -1;
			aux = 0;

			// advance each date by three days, rolling over into the next month
			for (int i = 0; i < 3; i++) 
			{
				currentDate[i][1] += 3;
				
				// A single rollover is enough for a three-day step. For example, day 30 of a month
				// with 31 days becomes day 33, then day 2 of the next month.
				if (currentDate[i][1] > calendarDays[currentDate[i][0] - 1][0]) 
				{
					currentDate[i][1] -= calendarDays[currentDate[i][0] - 1][0];
					currentDate[i][0]++;
				}
			}

			// Only row 0's date is tested. Fixed month and day pairs set mode 1 with eventId 60 or
			// mode 5, and month 12 day 14 sets mode 2 with eventId 100. When no pair matches,
			// eventId keeps its previous value.
			mode = 0;
			if (currentDate[0][0] == 2) {
				if (currentDate[0][1] == 6) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 3) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 4) {
				if (currentDate[0][1] == 4) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 1) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 6) {
				if (currentDate[0][1] == 5) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 2) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 8) {
				if (currentDate[0][1] == 6) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 3) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 10) {
				if (currentDate[0][1] == 7) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 4) {
					mode = 5;
				}
			} else if (currentDate[0][0] == 12) {
				if (currentDate[0][1] == 5) {
					eventId = 60;
					mode = 1;
				} else if (currentDate[0][1] == 2) {
					mode = 5;
				} else if (currentDate[0][1] == 14) {
					eventId = 100;
					mode = 2;
				}
			}
			// An eventId from 0 to 49 leads to scene 80 with the matching event script; any other
			// value goes to scene 12.
			if (eventId >= 0 && eventId < 50) {
				nextScene = 80;
				currentScript = (new StringBuffer()).append("event").append("_")
						.append(eventId).toString();
			} else {
				nextScene = 12;
			}
			screenId = 100;
		} 
		else {
			prepareScene();
		}
	}

    /*
     * Turns key presses into state changes for a multi-scene canvas: a menu prompt, a dialogue
     * sequence with choices, and the tutorial for the first mini-game, plus the switches between
     * mini-games. The handlers draw nothing; they write shared byte fields (level, drawMode, cursorIndex,
     * toggle, errorIndex, doneFlag) and the static TextRenderer paging fields, and they request a scene
     * change by setting nextScene together with screenId 100. Dialogue advances one line per select
     * press: the text box pages while TextRenderer.overflowFlag is 1, otherwise level is incremented and
     * the new level value decides whether a choice prompt opens. finishTutorial closes a finished
     * mini-game and records its progress flag; startScene builds the object for the next one, and both
     * end by calling saveGameData(2).
     */
    private byte stepFlag;

    /**
     * Handles the two-option prompt. A select key (-6, -5 or '5') acts on toggle: 0 launches the
     * given scene and 1 cancels back to scene 2 with popupId 39. Keys -4, -3, '4' and '6' flip
     * toggle. Every other key is ignored.
     */
    private void handleReplayPromptKey(int keyCode, int scene) {
        switch (keyCode) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                sound.stop();
                switch (this.toggle) {
                    case 0:
                        this.screenId = 100;
                        this.playMode = 3;
                        this.nextScene = scene;

                        // Scenes 15 to 17 map to item indexes 0 to 2 through an offset of 15, and
                        // every other scene uses an offset of 16; for example scene 16 gives 1 and
                        // scene 21 gives 5.
                        switch (scene) {
                            case 15:
                            case 16:
                            case 17:
                                this.itemIndexes[2] = this.itemIndexes[1] = this.itemIndexes[0] = (byte)(scene - 15);
                                break;
                            default:
                                this.itemIndexes[2] = this.itemIndexes[1] = this.itemIndexes[0] = (byte)(scene - 16);
                                break;
                        }
                        this.popupId = 0;
                        break;
                    case 1:
                        // The cancel path clears the prompt's animation counters and releases the
                        // menu images and dialogue lines before the scene change.
                        this.state = 0;
                        this.optionCursor = 0;
                        this.animStep = 0;
                        this.cursorIndex = 0;
                        this.menuImages = null;
                        this.dialogLines = null;
                        // Loops exactly three times, so itemIndexes must hold at least three
                        // entries.
                        for (byte i = 0; i < 3; i = (byte)(i + 1)) {
                            this.itemIndexes[i] = -1;
                        }
                        this.popupId = 39;
                        this.nextScene = 2;
                        this.screenId = 100;
                        this.sound.stop();
                        break;
                }
                return;

            case -4:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                // Any horizontal key flips the choice, so left and right give the same result.
                this.toggle = (this.toggle == 1) ? (byte)0 : (byte)1;
                return;
        }
    }

    /**
     * Key handler for the dialogue scene. With drawMode 0, select pages the text; with drawMode 1,
     * it checks the key against the prompt for the current level, and any other key gives sound
     * 224 and drawMode 80. After a page turn, or after select clears the error, a level switch
     * decides whether the new line loads images, enters a sub-state, opens a prompt or leaves the
     * scene.
     */
    private void handleTalkKey(int keyCode) {
        System.out.println("talkIndexFlag" + this.drawMode);
        this.doneFlag = 0;

        switch (keyCode) {
            // Key -7 only acts while a prompt is open: it sets doneFlag at level 59, confirms at
            // levels 69 and 73 by passing the key on to handleChoiceKey, and gives the wrong-key
            // response at every other level.
            case -7:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 59:
                            this.doneFlag = 1;
                            return;
                        case 69:
                            this.sound.play(213, true);
                            this.handleChoiceKey(keyCode);
                            this.drawMode = 0;
                            this.errorIndex = 6;
                            return;
                        case 73:
                            this.sound.play(213, true);
                            this.handleChoiceKey(keyCode);
                            this.drawMode = 0;
                            this.loadScreen(13);
                            this.errorIndex = 8;
                            return;
                        default:
                            this.sound.play(224, false);
                            this.drawMode = 80;
                            return;
                    }
                }
                break;
            // '#' is not a valid answer to any prompt in this scene, so it always gives the
            // wrong-key response while a prompt or error is showing.
            case Canvas.KEY_POUND:
                if (this.drawMode != 0) {
                    this.sound.play(224, false);
                    this.drawMode = 80;
                    return;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (this.drawMode == 0) {
                    // While the text overflows, the next page starts where the previous one broke;
                    // only when nothing is left does level move to the next line and reset the
                    // wrap state.
                    if (TextRenderer.overflowFlag == 1) {
                        TextRenderer.startIndex = TextRenderer.breakIndex;
                        TextRenderer.breakIndex = 0;
                    } else {
                        this.level = (byte)(this.level + 1);
                        TextRenderer.startIndex = 0;
                        TextRenderer.textEnded = 0;
                    }
                }
                else if (this.drawMode == 1) {
                    // Select confirms only at levels 32, 52, 57, 59, 64, 67 and 70; 60 and 69
                    // reject it; the other cases return, so a confirmed choice never reaches the
                    // level switch below.
                    switch (this.level) {
                        case 32:
                            if (this.toggle == 1) {
                                this.level = 35;
                            }
                            this.drawMode = 0;
                            return;
                        case 52:
                            if (this.cursorIndex == 0) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.errorIndex = 1;
                                this.activityCode = 39;
                                this.animStep = 0; 
                                return;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 57:
                            if (this.animStep == 0) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.errorIndex = 2;
                                this.activityCode = 0;
                                this.itemIndexes[0] = 0;
                                this.gridOffsets[0][1] = 40;
                                this.gridOffsets[0][2] = 90;
                                return;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 59:
                            this.drawMode = 0;
                            return;

                        case 60:
                        case 69:
                            this.drawMode = 80;
                            this.sound.play(224, false);
                            return;

                        case 64:
                            if (this.cursorIndex == 6) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.errorIndex = 4;
                                // The screen is loaded before the counters and bgIndex are
                                // reset, and the prompt only confirms when the cursor is on row 6.
                                this.loadScreen(13);
                                this.aux = 0;
                                this.cursorIndex = 0;
                                this.animStep = 0;
                                this.bgIndex = 0;
                                this.backgroundReady = false;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 67:
                            if (this.cursorIndex == 1) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.errorIndex = 5;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 70:
                            if (this.cursorIndex == 2) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.errorIndex = 7;
                                this.loadScreen(36);
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        // Unlike the other choice cases, this breaks rather than returns, so an
                        // unexpected level still runs the level switch below.
                        default:
                            this.drawMode = 80;
                            this.sound.play(224, false);
                            break;
                    }
                } else if (this.drawMode == 80) {
                    this.drawMode = 1; 
                    this.sound.stop();
                }


                // Runs only once the current line has no more pages, so one line's actions fire a
                // single time, when its last page is reached.
                if (TextRenderer.overflowFlag == 0) {
                    switch (this.level) {
                        // Levels 8 and 15 each enter state 10 with a different intro image in slot
                        // 1, so introImages needs at least two entries.
                        case 8:
                            this.enterState(10);
                            this.introImages[1] = GameCanvas.loadImage("intro/introImg_1");
                            this.backgroundReady = false;
                            return;
                        case 15:
                            this.enterState(10);
                            this.introImages[1] = GameCanvas.loadImage("intro/introImg_2");
                            this.backgroundReady = false;
                            return;
                        case 20:
                            this.enterState(12);
                            this.backgroundReady = false;
                            this.tutorialStep = 1;
                            this.cursorIndex = 6;
                            return;

                        case 32:
                            this.drawMode = 1;
                            return;
                        case 35:
                            if (this.toggle == 0) {
                                this.level = 38;
                            }

                            return;
                        case 52:
                            this.sound.stop();
                            this.drawMode = 1;
                            this.gridOffsets[0][1] = this.gridOffsets[0][2] = 0;
                            return;
                        
                        case 57:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;
                        
                        case 59:
                            this.drawMode = 1;
                            this.effectImages = new Image[3];
                            this.effectImages[0] = GameCanvas.loadImage("gameSelect/mapObj_8");
                            this.effectImages[1] = GameCanvas.loadImage("gameSelect/mapObj_9");
                            this.effectImages[2] = GameCanvas.loadImage("gameSelect/mapObj_8_1");
                            return;

                        case 60:
                            this.sound.stop();
                            this.drawMode = 1;
                            this.effectImages = new Image[2];
                            this.effectImages[0] = GameCanvas.loadImage("charState/stateObj_1");
                            this.effectImages[1] = GameCanvas.loadImage("gameSelect/map_6");
                            return;

                        case 64:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;

                        case 67:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;

                        case 69:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;

                        case 70:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;
                        
                        case 73:
                            this.sound.stop();
                            this.drawMode = 1;
                            return;
                        
                        // The last line leaves for scene 12 and resets the dialogue for the next
                        // visit; battleSubState is -100 while saveGameData(2) runs and becomes -1
                        // only afterwards.
                        case 78:
                            this.nextScene = 12;
                            this.screenId = 100;
                            this.cursorIndex = 6;
                            this.level = 0;
                            TextRenderer.startIndex = 0;
                            TextRenderer.textEnded = 0;
                            this.activityCode = 0;
                            this.drawMode = 0;
                            this.animStep = 0;
                            this.battleSubState = -100;
                            this.aux = 0;
                            this.sound.stop();
                            this.saveGameData(2);
                            this.battleSubState = -1;
                            return;
                        
                        default:
                            return;
                    }
                }
                break;

            case -4:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                // Horizontal keys inside a prompt: level 32 flips the yes/no choice, levels 52 and
                // 64 move the cursor, and 57 and 59 set doneFlag; break exits the switch and then
                // returns.
                if (this.drawMode == 1) { 

                    switch (this.level) {
                        case 32:
                            this.toggle = (this.toggle == 0) ? (byte) 1 : (byte) 0;
                            return;

                        case 52:
                        case 64:
                            // '4' and -3 follow the left column of navTable and '6' and -4 the
                            // right column; for example, with cursorIndex 0, '4' sets cursorIndex to
                            // navTable[0][2].
                            if (keyCode == Canvas.KEY_NUM4 || keyCode == -3)
                                this.cursorIndex = this.navTable[this.cursorIndex][2];
                            else
                                this.cursorIndex = this.navTable[this.cursorIndex][3];
                            this.sound.play(201, false);
                            return;

                        case 57:
                        case 59:
                            doneFlag = 1;
                            break;

                        case 67:
                        case 70:
                            handleChoiceKey(keyCode);
                            return;

                        default:
                            this.drawMode = 80;
                            this.sound.play(224, false);
                            return;
                    }
                }
                return;

            // '*' confirms only the level 60 prompt, which also clears the first item slot to -1;
            // at level 59 it just sets doneFlag.
            case Canvas.KEY_STAR:
                if (drawMode == 1) {
                    switch (level) {
                        case 59:
                            doneFlag = 1;
                            return;
                        case 60:
                            sound.play(213, true);
                            itemIndexes[0] = -1;
                            this.drawMode = 0;
                            this.errorIndex = 3;
                            return;

                        default:
                            drawMode = 80;
                            this.sound.play(224, false);
                            return;
                    }
                }

                return;
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                if (drawMode == 1) {
                    switch (level) {
                        case 52:
                        case 64:
                            // '8' and -2 follow the down column and '2' and -1 the up column,
                            // using the same navTable rows as the horizontal keys.
                            if (keyCode == Canvas.KEY_NUM8 || keyCode == -2)
                                this.cursorIndex = this.navTable[this.cursorIndex][1];
                            else
                                this.cursorIndex = this.navTable[this.cursorIndex][0];
                            this.sound.play(201, false);
                            return;

                        case 57:
                            // At level 57 vertical keys go to handleCityMapKey, and the break then
                            // reaches the return after the switch.
                            this.handleCityMapKey(keyCode);
                            break;

                        case 59:
                            doneFlag = 1;
                            return;
                        
                        case 69:
                            this.handleChoiceKey(keyCode);
                            return;

                        default:
                            this.drawMode = 80;
                            this.sound.play(224, false);
                            return;
                    }
                }

                return;

            // Any other key sets doneFlag at level 59, where any key is accepted, and is a wrong
            // key at every other prompt level.
            default:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 59:
                            this.doneFlag = 1;
                            return;
                        default:
                            this.sound.play(224, false);
                            this.drawMode = 80;
                            break;
                    }
                }
                break;
        }
        
    }

    /**
     * Key handler for the cleaning mini-game tutorial. It pages dialogue like handleTalkKey, with
     * drawMode 100 as its error state. Prompt levels then expect a specific key: '#' picks an
     * ingredient, '1' pours it from the slot counts in cleaningGame, and one of '7', '8' or '9'
     * finishes the step. Reaching level 55 restarts game 0 as a real scene, and level 57 or key -7
     * from 55 onwards closes it through finishTutorial(0).
     */
    private void handleCleaningTutorialKey(int keyCode) {
        // set when the pressed digit matches the current step
        boolean validInput = false;
        switch (keyCode) {
            case -7:
                // From level 55 onwards the right soft key skips the rest of the tutorial and
                // marks game 0 as finished.
                if (this.level >= 55) {
                    this.finishTutorial(0);
                    return;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                // Select only dismisses the error here; the prompt it returns to still expects its
                // own key.
                if (this.drawMode == 100) {
                    this.drawMode = 1;
                    this.sound.stop();
                    return;
                }

                // While a prompt is open (drawMode 1), select does nothing.
                if (this.drawMode == 0) {
                    {
                        if (TextRenderer.overflowFlag == 1) {
                            TextRenderer.startIndex = TextRenderer.breakIndex;
                            TextRenderer.breakIndex = 0;
                        } else {
                            this.level = (byte) (this.level + 1);
                            TextRenderer.startIndex = 0;
                            TextRenderer.textEnded = 0;
                        }

                        if (TextRenderer.overflowFlag == 0) {
                            switch (this.level) {
                                case 13:
                                    this.cleaningGame = new MiniGame(this);
                                    TextRenderer.startIndex = TextRenderer.breakIndex = 0;
                                    this.backgroundReady = false;
                                    this.bgIndex = 2;
                                    for (byte i = 0; i < 6; i = (byte) (i + 1)) {
                                        for (byte j = 0; j < 23; j = (byte) (j + 1)) {
                                            this.cleaningGame.slots[i][j] = -1;
                                        }
                                    }
                                    this.cleaningGame.slots[0][6] = this.cleaningGame.slots[0][5] = this.cleaningGame.slots[0][4] = 3;
                                    return;
                                case 18:
                                    this.loadImageSet(5);
                                    this.drawMode = 1;
                                    this.sound.stop();
                                    return;
                                case 20:
                                case 29:
                                case 38: {
                                    this.drawMode = 1;
                                    this.sound.stop();
                                    this.cleaningGame.frameCounter = 0;
                                    this.effectImages[2] = GameCanvas.loadImage("fontImg/startShap");
                                    return;
                                }
                                case 21:
                                case 31:
                                case 39:
                                    this.drawMode = 1;
                                    this.cleaningGame.frameCounter = 0;
                                    this.effectImages[2] = GameCanvas.loadImage("fontImg/numFont_6");
                                    this.sound.stop();
                                    return;

                                case 23:
                                case 27:
                                case 34:
                                case 37:
                                case 40:
                                    this.drawMode = 1;
                                    this.cleaningGame.frameCounter = 0;
                                    this.sound.stop();
                                    return;
                                case 47:
                                case 52:
                                    this.drawMode = 1;
                                    if (this.level == 52) {
                                        this.cleaningGame.activeUnit[0] = 0;
                                        this.cleaningGame.activeUnit[2] = 8;
                                    }
                                    this.sound.stop();
                                    return;
                                case 48:
                                    this.stepFlag = 0;
                                    return;
                                case 55:
                                    // startScene(0) builds a new cleaningGame object and schedules scene
                                    // 15, so the tutorial object is replaced.
                                    this.startScene(0);
                                    return;
                                case 57:
                                    this.finishTutorial(0);
                                    return;
                            }
                        }
                    }
                }
                return;
            }
            case Canvas.KEY_POUND: {
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 20: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.cleaningGame.selected = 0;
                            this.errorIndex = 2;
                            return;
                        }
                        case 29: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.cleaningGame.selected = 1;
                            this.errorIndex = 6;
                            return;
                        }
                        case 38: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.cleaningGame.selected = 2;
                            this.errorIndex = 10;
                            return;
                        }
                    }

                    this.sound.play(224, false);
                    this.drawMode = 100;
                    return;
                }
                return;
            }
            case Canvas.KEY_STAR:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 47:
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.stepFlag = 1;
                            this.errorIndex = 13;
                            this.cleaningGame.phase = 3;
                            return;
                        case 52:
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.cleaningGame.phase = 6;
                            return;
                    }
                    this.sound.play(224, false);
                    this.drawMode = 100;
                    return;
                }
                return;
            case Canvas.KEY_NUM1:
                if (this.drawMode == 1) {

                    switch (this.level) {
                        case 18:
                            // The key code minus 49 gives the pressed digit minus one, so '1'
                            // selects slot 0.
                            this.selectedSlot = (byte) (keyCode - Canvas.KEY_NUM1);
                            this.cleaningGame.phase = 1;
                            this.cleaningGame.selected = -1;
                            this.drawMode = 0;
                            this.errorIndex = 1;
                            this.sound.play(213, true);
                            return;
                        case 21:
                        case 27:
                        case 31:
                        case 37:
                        case 39: {
                            // Pours are blocked while the effect timer runs, so the press that
                            // empties a slot locks out further presses for that pause.
                            if (this.cleaningGame.effectTimer != 0) {
                                return;
                            }
                            // Levels 27 and 37 choose their own ingredient and slot here; 21, 31
                            // and 39 keep the selection made at the preceding '#' prompt.
                            switch (this.level) {
                                case 21:
                                    break;
                                case 27:
                                    this.cleaningGame.phase = 1;
                                    this.cleaningGame.selected = 0;
                                    this.selectedSlot = 0;
                                    this.errorIndex = 5;
                                    break;
                                case 31:
                                    break;
                                case 37: {
                                    this.cleaningGame.phase = 1;
                                    this.cleaningGame.selected = 1;
                                    this.selectedSlot = 0;
                                    this.errorIndex = 9;
                                    break;
                                }
                                case 39:
                                    break;
                            }
                            // Each press spends one unit from column 4 + selected of the slot and
                            // raises that ingredient's bar; for example, with selected 0 the count
                            // at slots[0][4] goes 3, 2, 1, 0 over three presses.
                            if (this.cleaningGame.slots[this.selectedSlot][4 + this.cleaningGame.selected] > 0) {
                                --this.cleaningGame.slots[this.selectedSlot][4 + this.cleaningGame.selected];
                                ++this.cleaningGame.barLevels[this.cleaningGame.selected];
                                this.cleaningGame.frameCounter = 0;
                                this.cleaningGame.phase = 2;
                                this.sound.play(205 + this.cleaningGame.selected, false);
                            }
                            // Runs even when nothing was poured, so at 27 or 37 a press on an
                            // already empty count starts the timer and sound 208 again. At 21, 31
                            // and 39 the emptying press also sets errorIndex 3, 7 or 11.
                            if (this.cleaningGame.slots[this.selectedSlot][4 + this.cleaningGame.selected] <= 0) {
                                switch (this.level) {
                                    case 21: {
                                        this.errorIndex = 3;
                                        break;
                                    }
                                    case 31: {
                                        this.errorIndex = 7;
                                        break;
                                    }
                                    case 39: {
                                        this.errorIndex = 11;
                                        break;
                                    }
                                }
                                this.cleaningGame.effectTimer = 50;
                                this.sound.play(208, false);
                                return;
                            }
                            return;
                        }
                    }
                    // Other levels treat '1' as a wrong key only while frameCounter is 0;
                    // otherwise the press is ignored.
                    if (this.cleaningGame.frameCounter == 0) {
                        this.drawMode = 100;
                        this.sound.play(224, false);
                        return;
                    }
                }
                break;
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 23:
                        case 34:
                        case 40:
                            // Each finishing level accepts one digit: '7' at 23, '8' at 34 and '9'
                            // at 40; any other of these digits is a wrong key.
                            if (keyCode == Canvas.KEY_NUM7 && this.level == 23) {
                                validInput = true;
                            } else if (keyCode == Canvas.KEY_NUM8 && this.level == 34) {
                                validInput = true;
                            } else if (keyCode == Canvas.KEY_NUM9 && this.level == 40) {
                                validInput = true;
                            }
                            if (validInput) {
                                // A correct key pressed during an animation or timer is ignored
                                // rather than counted wrong.
                                if (this.cleaningGame.frameCounter == 0 && this.cleaningGame.effectTimer == 0) {
                                    switch (this.level) {
                                        case 23:
                                            this.errorIndex = 4;
                                            break;
                                        case 34:
                                            this.errorIndex = 8;
                                            break;
                                        case 40:
                                            this.errorIndex = 12;
                                            break;
                                    }
                                    this.cleaningGame.phase = 7;
                                    // The slot is the digit minus one, 6 to 8, and subtracting 6
                                    // picks the bar to clear; for example, '8' at level 34 gives
                                    // slot 7 and clears barLevels[1].
                                    this.selectedSlot = (byte) (keyCode - Canvas.KEY_NUM1);
                                    this.cleaningGame.targetIndex = 1;
                                    this.cleaningGame.barLevels[this.selectedSlot - 6] = 0;
                                    this.sound.play(209, false);
                                    return;
                                }
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            return;
                        default:
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            return;
                    }
                }
                break;
            default: {
                if (this.drawMode == 1) {
                    this.drawMode = 100;
                    this.sound.play(224, false);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Closes mini-game gameIndex. It releases the scene's images, clears score and the bonus
     * table, and marks the game's progress flag. Once games 0, 1, 2, 3 and 5 are all flagged it
     * sets settings[3] and calls saveGameData(1). It then raises dayIndex and either schedules
     * scene 90 or calls finishSequence, and saveGameData(2) runs last in both cases.
     */
    private void finishTutorial (int gameIndex) {
        this.sound.stop();
        this.backgroundReady = false;
        // Dropping these arrays lets the finished scene's images be reclaimed before the next
        // resource load.
        this.icons = null;
        this.images = null;
        this.guests = null;
        this.score = 0;
        this.inBattle = 1;
        for (byte i = 0; i < 8; i = (byte)(i + 1)) {
            this.bonusTable[i] = 0;
        }
        this.level = 0;
        // progress flags are kept 11 bytes per game
        this.levelBytes[gameIndex * 11] = 1;
        // Game 4's block, offset 44, is not part of this test, matching startScene, which has no
        // case for index 4.
        if (this.levelBytes[0] == 1 && this.levelBytes[11] == 1 && this.levelBytes[22] == 1 && this.levelBytes[33] == 1 && this.levelBytes[55] == 1) {
            settings[3] = 1;
            this.saveGameData(1);
        }
        this.battleSubState = -1;
        this.cursorIndex = 0;
        this.activityCode = 0;
        this.scriptId = 0;
        this.popupId = 0;
        // The branch is chosen after the increment; for example, dayIndex 1 becoming 2 with
        // stats[0] at 25 schedules scene 90, while dayIndex 2 becoming 3 always calls
        // finishSequence, and so does any stats[0] above 30.
        ++this.dayIndex;
        if (this.stats[0] <= 30 && this.dayIndex != 3) {
            this.nextScene = 90;
            // scriptId is set to 100 only on the path to scene 90; the reset above leaves it 0
            // when finishSequence is called.
            this.scriptId = 100;
            this.screenId = 100;
            this.subState = 0;
            this.fadingOut = false;
        }
        else {
            this.finishSequence();
        }
        this.saveGameData(2);
    }

    /**
     * Game indexes 0, 1, 2, 3 and 5 map to scenes 15, 16, 17, 21 and 22 and each builds its own
     * game object. Any other index builds nothing and leaves nextScene as it was, but still loads
     * resources and sets screenId 100.
     */
    private void startScene(int gameIndex) {
        this.sound.stop();
        this.popupId = 0;
        switch (gameIndex) {
            case 0: {
                this.nextScene = 15;
                this.cleaningGame = new MiniGame(this);
                break;
            }
            case 1: {
                this.nextScene = 16;
                this.checkoutGame = new MiniGameView(this);
                break;
            }
            case 2: {
                this.nextScene = 17;
                this.deliveryGame = new MatchBoard(this);
                break;
            }
            case 3: {
                this.nextScene = 21;
                this.salesGame = new MiniGame7(this);
                break;
            }
            case 5: {
                this.nextScene = 22;
                this.makingGame = new MiniGame8(this);
                break;
            }
        }
        // Resources are loaded before screenId becomes 100, so the scene change is requested only
        // after saveGameData(2) has run.
        this.saveGameData(2);
        this.screenId = 100;
        this.subState = 0;
        this.fadingOut = false;
        this.scriptId = 0;
    }

    /*
     * Routes key presses through the scripted tutorial steps of four mini-games, with one handler per
     * game. Each handler switches first on the key code and then on level and drawMode. In text mode a
     * confirm key either pages the current text through the static TextRenderer fields or increments
     * level, and entering certain levels runs one-off setup, such as creating the mini-game object
     * that later steps modify. At a waiting step the expected key sets drawMode back to 0, loops sound
     * 213 and usually records an errorIndex value. Any other key plays sound 224 and enters drawMode
     * 100 until a confirm key restores 1. Among these handlers, the mini-game fields are assigned only
     * in their setup cases, so the setup level must be passed before the steps that use them.
     */

    /**
     * Steps the checkoutGame tutorial. Key -7 calls finishTutorial(1) once level has reached 43, and
     * confirm keys (53, -5, -6) page text or advance level. Number keys and key 35 complete a
     * waiting step only at their own level. Codes 48 to 57 are the MIDP number keys 0 to 9 and 35
     * is the pound key, so at level 22, for example, only key 4 (code 52) clears flags[0] and
     * records errorIndex 2.
     */
    private void handleCheckoutTutorialKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                if (this.level < 43) break;
                this.finishTutorial(1);
                break;
            }
            case Canvas.KEY_NUM5: 
            case -5: 
            case -6: {
                // After a wrong key, any confirm key stops the error sound and re-arms the waiting
                // step without changing level.
                if (this.drawMode == 100) {
                    this.sound.stop();
                    this.drawMode = 1;
                    break;
                }
                if (this.drawMode == 0) {
                    // Show the rest of a long text page, or go on to the next step.
                    if (TextRenderer.overflowFlag == 1) {
                        TextRenderer.startIndex = TextRenderer.breakIndex;
                        TextRenderer.breakIndex = 0;
                    } else {
                        ++this.level;
                        TextRenderer.startIndex = 0;
                        TextRenderer.textEnded = 0;
                    }
                    // The step-setup switch runs only once overflowFlag is 0, so it never fires
                    // while a long page is still being paged.
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        case 5: {
                            // Entering level 5 builds checkoutGame and resets text paging;
                            // selectedSlot -1 marks that no slot is chosen until level 19.
                            this.checkoutGame = new MiniGameView(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.backgroundReady = false;
                            this.bgIndex = 3;
                            this.checkoutGame.resetSlots();
                            this.selectedSlot = -1;
                            break;
                        }
                        case 18: {
                            // Level 18 presets three slots: assignSlot runs three times, then
                            // columns 4 to 7 of each slots row are set to 1 and chosen slotStatus
                            // entries to fixed values.
                            for (byte i = 0; i < 3; ++i) {
                                this.checkoutGame.assignSlot();
                            }
                            for (byte i = 0; i < 3; ++i) {
                                this.checkoutGame.slots[i][4] = 1;
                                this.checkoutGame.slots[i][5] = 1;
                                this.checkoutGame.slots[i][6] = 1;
                                this.checkoutGame.slots[i][7] = 1;
                            }
                            this.checkoutGame.slotStatus[1][0] = -1;
                            this.checkoutGame.slotStatus[0][2] = 3;
                            this.checkoutGame.slotStatus[2][2] = 7;
                            this.checkoutGame.slotStatus[0][0] = 2;
                            this.checkoutGame.slotStatus[2][0] = 2;
                            break;
                        }
                        // These are waiting steps. Entering them stops the sound that the previous
                        // success path started looping and switches to drawMode 1 to wait for the
                        // expected key.
                        case 19: 
                        case 22: 
                        case 23: 
                        case 24: 
                        case 26: 
                        case 31: 
                        case 35: 
                        case 38: 
                        case 40: {
                            this.sound.stop();
                            this.drawMode = 1;
                            break;
                        }
                        // Level 43 hands over to startScene(1); it is the same level from which
                        // key -7 starts to act.
                        case 43: {
                            this.startScene(1);
                            break;
                        }
                        case 49: {
                            this.finishTutorial(1);
                            break;
                        }
                        // Level 33 is also a waiting step and loads its two images on entry. As
                        // the last case it needs no break.
                        case 33: {
                            this.sound.stop();
                            this.drawMode = 1;
                            this.effectImages = new Image[2];
                            this.effectImages[0] = GameCanvas.loadImage("miniGame_2/mini_2_10");
                            this.effectImages[1] = GameCanvas.loadImage("miniGame_2/mini_2_12");
                        }
                    }
                    break;
                }
                // From here the step is waiting for a key. Only level 23 accepts a confirm key,
                // and only 53 (key 5) counts, so -5 and -6 are wrong there. At other levels a
                // confirm key is ignored.
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 23: {
                        if (keyCode == Canvas.KEY_NUM5) {
                            this.drawMode = 0;
                            this.checkoutGame.flags[1] = 0;
                            this.errorIndex = 3;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                    }
                }
                break;
            }
            case Canvas.KEY_POUND: {
                // The pound key completes level 33 by marking column 4 of the selected slotStatus
                // row; with selectedSlot 2 from level 19, that is slotStatus[2][4].
                if (this.drawMode != 1) break;
                if (this.level == 33) {
                    this.drawMode = 0;
                    this.checkoutGame.slotStatus[this.selectedSlot][4] = 1;
                    this.errorIndex = 7;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case Canvas.KEY_NUM0: {
                if (this.drawMode != 1) break;
                // Key 0 at level 35 sets slot row 2, all 14 flags and slotStatus row 2 to -1, and
                // drops the selection.
                if (this.level == 35) {
                    for (byte i = 0; i < 9; ++i) {
                        this.checkoutGame.slots[2][i] = -1;
                    }
                    for (byte i = 0; i < 14; ++i) {
                        this.checkoutGame.flags[i] = -1;
                    }
                    for (byte i = 0; i < 5; ++i) {
                        this.checkoutGame.slotStatus[2][i] = -1;
                    }
                    this.selectedSlot = -1;
                    this.drawMode = 0;
                    this.errorIndex = 8;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case Canvas.KEY_NUM1: 
            case Canvas.KEY_NUM2: 
            case Canvas.KEY_NUM3: {
                if (this.drawMode != 1) break;
                if (this.level == 19) {
                    // Keys 1, 2 and 3 have to be pressed in this order.
                    if (keyCode - Canvas.KEY_NUM1 == this.tutorialStep) {
                        // Key keyCode matches when keyCode - 49 equals the count done so far. Pressing 1, 2, 3
                        // moves tutorialStep from 0 to 1 to 2 to 3, and the third press leaves
                        // selectedSlot = 51 - 49 = 2. A wrong key keeps tutorialStep, so after the
                        // error is cleared the sequence resumes where it stopped.
                        ++this.tutorialStep;
                        if (this.tutorialStep >= 3) {
                            this.drawMode = 0;
                            this.errorIndex = 1;
                            this.selectedSlot = (byte)(keyCode - Canvas.KEY_NUM1);
                            this.errorIndex = 1;
                            this.sound.play(213, true);
                        }
                        break;
                    }
                    this.drawMode = 100;
                    this.sound.play(224, false);
                    break;
                }
                if (this.level == 38) {
                    // Level 38 takes only key 2, which makes selectedSlot 1 for use at level 40.
                    if (keyCode == Canvas.KEY_NUM2) {
                        this.selectedSlot = (byte)(keyCode - Canvas.KEY_NUM1);
                        this.drawMode = 0;
                        this.errorIndex = 9;
                        this.sound.play(213, true);
                        break;
                    }
                    this.sound.play(224, false);
                    this.drawMode = 100;
                    break;
                }
                // Keys 1 to 3 at any other waiting level count as wrong.
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case Canvas.KEY_NUM4: 
            case Canvas.KEY_NUM6: 
            case Canvas.KEY_NUM8: {
                if (this.drawMode != 1) break;
                // Keys 4, 6 and 8 each belong to one level (22, 24 and 26) and each clears a
                // different flags entry.
                switch (this.level) {
                    case 22: {
                        if (keyCode == Canvas.KEY_NUM4) {
                            this.drawMode = 0;
                            this.checkoutGame.flags[0] = 0;
                            this.errorIndex = 2;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    case 24: {
                        if (keyCode == Canvas.KEY_NUM6) {
                            this.drawMode = 0;
                            this.checkoutGame.flags[5] = 0;
                            this.errorIndex = 4;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    case 26: {
                        if (keyCode == Canvas.KEY_NUM8) {
                            this.drawMode = 0;
                            this.checkoutGame.flags[6] = 0;
                            this.errorIndex = 5;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                    }
                }
                break;
            }
            case Canvas.KEY_NUM7: {
                if (this.drawMode != 1) break;
                // Key 7 at level 40 rewrites three slotStatus entries of the slot picked at level
                // 38; unlike the other steps it sets no errorIndex.
                if (this.level == 40) {
                    this.drawMode = 0;
                    this.checkoutGame.flags[10] = 0;
                    this.checkoutGame.slotStatus[this.selectedSlot][1] = 0;
                    this.checkoutGame.slotStatus[this.selectedSlot][2] = 1;
                    this.checkoutGame.slotStatus[this.selectedSlot][0] = 2;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case Canvas.KEY_NUM9: {
                if (this.drawMode != 1) break;
                // Key 9 at level 31 clears flags[11] and sets column 2 of the selected row to 8.
                if (this.level == 31) {
                    this.checkoutGame.flags[11] = 0;
                    this.drawMode = 0;
                    this.checkoutGame.slotStatus[this.selectedSlot][2] = 8;
                    this.errorIndex = 6;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            // Any other key, including the negative codes and the star key, is wrong while a step
            // waits.
            default: {
                if (this.drawMode != 1) break;
                this.sound.play(224, false);
                this.drawMode = 100;
            }
        }
    }

    /**
     * Steps the deliveryGame tutorial with the same text, wait and error pattern; key -7 calls
     * finishTutorial(2) once level has reached 35. Direction input comes either from codes -1 to -4
     * or from number keys 2, 8, 4 and 6 (50, 56, 52, 54), which this handler treats as the same
     * moves.
     */
    private void handleDeliveryTutorialKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                if (this.level < 35) break;
                this.finishTutorial(2);
                break;
            }
            case Canvas.KEY_NUM5: 
            case -5: 
            case -6: {
                if (this.drawMode == 100) {
                    this.drawMode = 1;
                    this.sound.stop();
                    break;
                }
                if (this.drawMode == 0) {
                    // Show the rest of a long text page, or go on to the next step.
                    if (TextRenderer.overflowFlag == 1) {
                        TextRenderer.startIndex = TextRenderer.breakIndex;
                        TextRenderer.breakIndex = 0;
                    } else {
                        ++this.level;
                        TextRenderer.startIndex = 0;
                        TextRenderer.textEnded = 0;
                    }
                    // As in the other handlers, the setup switch runs only when no page remains.
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        // Level 43 ends this tutorial through finishTutorial(2); level 37, reached
                        // before it, starts scene 2.
                        case 43: {
                            this.finishTutorial(2);
                            break;
                        }
                        case 5: {
                            // Level 5 creates the board and loads its data tables; the first row
                            // of startItems fills slots 2 to 4.
                            this.deliveryGame = new MatchBoard(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.backgroundReady = false;
                            this.bgIndex = 4;
                            this.deliveryGame.board = this.readDataTable(6, 6, "tutorialLevel");
                            this.deliveryGame.startItems = this.readDataTable(4, 3, "tutorial");
                            this.deliveryGame.slots[2] = this.deliveryGame.startItems[0][0];
                            this.deliveryGame.slots[3] = this.deliveryGame.startItems[0][1];
                            this.deliveryGame.slots[4] = this.deliveryGame.startItems[0][2];
                            this.loadImageSet(5);
                            break;
                        }
                        case 14: 
                        case 18: 
                        case 20: 
                        case 31: 
                        case 35: {
                            this.drawMode = 1;
                            this.sound.stop();
                            break;
                        }
                        // While busyFlag is 1, the step back cancels the increment just made.
                        // Confirming after the shift at level 20 or 31 therefore leaves level
                        // where it was, until busyFlag changes.
                        case 21: 
                        case 32: {
                            if (this.busyFlag != 1) break;
                            --this.level;
                            break;
                        }
                        case 23: {
                            // Level 23 reloads both tables, discarding earlier moves. It fills
                            // slot 0 from levelSetups row 0 at an index given by random(1, 3),
                            // and slots 1 to 4 with 0 to 3.
                            this.deliveryGame.board = this.readDataTable(6, 6, "tutorialLevel");
                            this.deliveryGame.startItems = this.readDataTable(4, 3, "tutorial");
                            this.deliveryGame.slots[0] = this.deliveryGame.levelSetups[0][this.random(1, 3)];
                            this.deliveryGame.slots[1] = 0;
                            this.deliveryGame.slots[2] = 1;
                            this.deliveryGame.slots[3] = 2;
                            this.deliveryGame.slots[4] = 3;
                            this.selectedSlot = 1;
                            break;
                        }
                        case 29: {
                            // Level 29 waits in drawMode 1, but any confirm key simply returns it
                            // to 0, and other keys are neither accepted nor counted wrong.
                            this.drawMode = 1;
                            break;
                        }
                        case 37: {
                            this.startScene(2);
                        }
                    }
                    break;
                }
                if (this.drawMode != 1) break;
                // Level 18 accepts any of the three confirm keys.
                if (this.level == 18) {
                    this.selectedSlot = 1;
                    this.drawMode = 0;
                    this.sound.play(213, true);
                    this.errorIndex = 2;
                    break;
                }
                if (this.level != 29) break;
                this.drawMode = 0;
                break;
            }
            case -4: 
            case -3: 
            case -2: 
            case -1: 
            case Canvas.KEY_NUM2: 
            case Canvas.KEY_NUM4: 
            case Canvas.KEY_NUM6: 
            case Canvas.KEY_NUM8: {
                if (this.drawMode != 1) break;
                if (this.level == 14) {
                    // The cursor has to be moved up, down, left and right in this order.
                    switch (keyCode) {
                        case -1: 
                        case Canvas.KEY_NUM2: {
                            // The four moves shift moveRow by -1 then +1 and moveColumn by -1 then
                            // +1, so the cursor ends on the cell it started from.
                            if (this.tutorialStep == 0) {
                                this.tutorialStep = 1;
                                --this.deliveryGame.moveRow;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -2: 
                        case Canvas.KEY_NUM8: {
                            if (this.tutorialStep == 1) {
                                this.tutorialStep = 2;
                                ++this.deliveryGame.moveRow;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -3: 
                        case Canvas.KEY_NUM4: {
                            if (this.tutorialStep == 2) {
                                this.tutorialStep = 3;
                                --this.deliveryGame.moveColumn;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -4: 
                        case Canvas.KEY_NUM6: {
                            // Finishing the sequence resets tutorialStep to 0 and clears all text
                            // paging state before the next page is shown.
                            if (this.tutorialStep == 3) {
                                this.tutorialStep = 0;
                                this.errorIndex = 1;
                                this.drawMode = 0;
                                ++this.deliveryGame.moveColumn;
                                TextRenderer.startIndex = 0;
                                TextRenderer.textEnded = 0;
                                TextRenderer.breakIndex = 0;
                                this.sound.play(213, true);
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                    }
                    break;
                }
                // Levels 20 and 31 accept only a right move.
                if (this.level == 20 || this.level == 31) {
                    switch (keyCode) {
                        case -4: 
                        case Canvas.KEY_NUM6: {
                            // Shift the selected row one cell to the right, wrapping around.
                            this.drawMode = 0;
                            this.deliveryGame.moveType = 3;
                            // The last cell is saved before the loop overwrites it, so row [a, b,
                            // c, d, e, f] becomes [f, a, b, c, d, e]. The loop must run from
                            // column 5 down; run upward, every cell would become a copy of column
                            // 0.
                            this.deliveryGame.moveBuffer[4] = this.deliveryGame.board[this.deliveryGame.moveRow][5];
                            for (byte col = 5; col > 0; --col) {
                                this.deliveryGame.board[this.deliveryGame.moveRow][col] = this.deliveryGame.board[this.deliveryGame.moveRow][col - 1];
                            }
                            this.deliveryGame.board[this.deliveryGame.moveRow][0] = this.deliveryGame.moveBuffer[4];
                            // errorIndex rises by one per shift, so the two shift levels record
                            // successive values. busyFlag 1 then holds level 21 or 32 as described
                            // above, and updateMove runs only after the board has changed.
                            ++this.errorIndex;
                            this.busyFlag = 1;
                            this.deliveryGame.updateMove();
                            this.sound.play(213, true);
                            break;
                        }
                        default: {
                            this.sound.play(224, false);
                            this.drawMode = 100;
                        }
                    }
                    break;
                }
                // Level 29 ignores these keys instead of counting them wrong.
                if (this.level == 29) break;
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case Canvas.KEY_NUM0: {
                if (this.drawMode != 1) break;
                if (this.level == 35) {
                    // Key 0 at level 35 adds 50 to each of the 36 board cells before loadStage(2)
                    // runs.
                    this.deliveryGame.pendingReset = 0;
                    for (byte row = 0; row < 6; ++row) {
                        for (byte col = 0; col < 6; ++col) {
                            this.deliveryGame.board[row][col] += 50;
                        }
                    }
                    this.deliveryGame.loadStage(2);
                    this.drawMode = 0;
                    this.sound.play(213, true);
                    break;
                }
                if (this.level == 29) break;
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            default: {
                // Any other key is wrong at a waiting step, except at level 29.
                if (this.drawMode != 1 || this.level == 29) break;
                this.sound.play(224, false);
                this.drawMode = 100;
            }
        }
    }

    /**
     * Steps the salesGame tutorial. Besides drawMode 0, 1 and 100, it uses 80 for a two-way
     * choice read from toggle at level 23 and 50 for a confirm step at level 44. Key -7 jumps
     * ahead: from level 21 or 22 in text mode to the choice screen; with toggle 1 and level below
     * 44, to the confirm step; otherwise it calls finishTutorial(3).
     */
    private void handleSalesTutorialKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                if (this.level < 21) break;
                if (this.level < 23) {
                    if (this.drawMode != 0) break;
                    this.drawMode = 80;
                    this.level = 23;
                    break;
                }
                if (this.toggle == 1 && this.level < 44) {
                    this.level = 44;
                    this.drawMode = 50;
                    break;
                }
                this.finishTutorial(3);
                break;
            }
            case Canvas.KEY_NUM5: 
            case -5: 
            case -6: {
                // At level 16 the error reset also restarts sound 220 looping, as entering that
                // level did.
                if (this.drawMode == 100) {
                    this.sound.stop();
                    this.drawMode = 1;
                    if (this.level != 16) break;
                    this.sound.play(220, true);
                    break;
                }
                if (this.drawMode == 0) {
                    // Show the rest of a long text page, or go on to the next step.
                    if (TextRenderer.overflowFlag == 1) {
                        TextRenderer.startIndex = TextRenderer.breakIndex;
                        TextRenderer.breakIndex = 0;
                    } else {
                        ++this.level;
                        TextRenderer.startIndex = 0;
                        TextRenderer.textEnded = 0;
                    }
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        case 8: {
                            this.salesGame = new MiniGame7(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.backgroundReady = false;
                            this.bgIndex = 7;
                            this.salesGame.laneState[0][0] = 0;
                            this.salesGame.laneState[0][1] = 12;
                            this.salesGame.laneState[0][2] = this.salesGame.offsets[2];
                            this.salesGame.laneState[0][3] = 1;
                            this.salesGame.laneState[0][4] = this.salesGame.baseX[0];
                            this.loadImageSet(5);
                            break;
                        }
                        // Levels 10, 12 and 14 wait for any confirm key; level 16 also starts
                        // sound 220 looping and waits for key 1.
                        case 10: 
                        case 12: 
                        case 14: 
                        case 16: {
                            this.drawMode = 1;
                            if (this.level == 16) {
                                this.sound.stop();
                                this.sound.play(220, true);
                                break;
                            }
                            break;
                        }
                        case 21: {
                            this.startScene(3);
                            break;
                        }
                        case 43: 
                        case 51: {
                            this.finishTutorial(3);
                            break;
                        }
                        // Level 23 opens the choice screen and level 44 the confirm step.
                        case 23: {
                            this.drawMode = 80;
                            break;
                        }
                        case 44: {
                            this.drawMode = 50;
                        }
                    }
                    break;
                }
                // Confirming the choice with toggle 0 leaves level at 23, so text resumes at 24.
                // With toggle 1 it jumps to 43, and the next confirm increments straight to 44, so
                // case 43's finishTutorial(3) is not reached on that path.
                if (this.drawMode == 80) {
                    switch (this.level) {
                        case 23: {
                            this.drawMode = 0;
                            if (this.toggle != 1) break;
                            this.level = 43;
                        }
                    }
                    break;
                }
                // Confirming level 44 adds 3 to gridOffsets[3][3] and returns to text mode; the
                // text then runs to level 51, which calls finishTutorial(3).
                if (this.drawMode == 50) {
                    switch (this.level) {
                        case 44: {
                            this.drawMode = 0;
                            this.gridOffsets[3][3] += 3;
                        }
                    }
                    break;
                }
                // At a waiting step a confirm key completes levels 10, 12 and 14 but counts as
                // wrong at level 16.
                switch (this.level) {
                    case 10: 
                    case 12: 
                    case 14: {
                        this.drawMode = 0;
                        break;
                    }
                    case 16: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                    }
                }
                break;
            }
            case -4: 
            case -3: {
                // Codes -3 and -4 flip toggle only on the level 23 choice screen.
                if (this.drawMode != 80 || this.level != 23) break;
                this.toggle = (byte)(this.toggle == 0 ? 1 : 0);
                break;
            }
            case Canvas.KEY_NUM1: {
                if (this.drawMode != 1 || this.level != 16) break;
                // The key only counts while the lane position is inside the hit window.
                if (this.salesGame.laneState[0][1] >= 54 && this.salesGame.laneState[0][1] <= 58) {
                    // A hit marks laneState[0][6]. A miss puts the position back to 12, the value
                    // set at level 8, so the lane starts over.
                    this.drawMode = 0;
                    this.salesGame.laneState[0][6] = 1;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                this.salesGame.laneState[0][1] = 12;
                break;
            }
            case Canvas.KEY_NUM7: 
            case Canvas.KEY_NUM8: 
            case Canvas.KEY_NUM9: 
            case Canvas.KEY_NUM2: 
            case Canvas.KEY_NUM3: 
            case Canvas.KEY_NUM4: 
            case Canvas.KEY_NUM6: {
                // These number keys are handled in any drawMode. They are ignored at levels 10, 12
                // and 14, flip toggle on the level 23 choice screen (keys 4 and 6 only), and count
                // as wrong at every other level, text mode included.
                switch (this.level) {
                    case 10: 
                    case 12: 
                    case 14: {
                        break;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    case 23: {
                        if (this.drawMode != 80) break;
                        if (keyCode != Canvas.KEY_NUM4 && keyCode != Canvas.KEY_NUM6) break;
                        this.toggle = (byte)(this.toggle == 0 ? 1 : 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Steps the makingGame tutorial, using the same extra drawMode values as handleSalesTutorialKey: a
     * choice at level 58 and a confirm step at level 59. At levels 20, 21 and 45, most keys return
     * early. At level 45, direction keys are passed on to handleMakingKey with popupId set to 0 for
     * that call.
     */
    private void handleMakingTutorialKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                // Key -7 does nothing before level 47 and jumps from levels 47 to 57 to the choice
                // screen at 58. From 58 with toggle 0 it goes to the confirm step at 59, while
                // toggle 1 leaves it ignored. From 59 on it calls finishTutorial(5).
                if (this.level < 47) break;
                if (this.level >= 47 && this.level < 58) {
                    this.drawMode = 80;
                    this.level = 58;
                    break;
                }
                if (this.level < 59) {
                    if (this.toggle != 0 || this.level < 58) break;
                    this.level = 59;
                    this.drawMode = 50;
                    break;
                }
                this.finishTutorial(5);
                break;
            }
            case Canvas.KEY_NUM5: 
            case -5: 
            case -6: {
                if (this.drawMode == 100) {
                    this.sound.stop();
                    this.drawMode = 1;
                    // At level 45 the error reset also moves cursor back by one and sets
                    // cells[cursor][1] to -1. That is the same cell that was found at or below -1
                    // as cells[cursor - 1][1].
                    if (this.level != 45) break;
                    --this.makingGame.cursor;
                    this.makingGame.cells[this.makingGame.cursor][1] = -1;
                    break;
                }
                if (this.drawMode == 0) {
                    // Show the rest of a long text page, or go on to the next step.
                    if (TextRenderer.overflowFlag == 1) {
                        TextRenderer.startIndex = TextRenderer.breakIndex;
                        TextRenderer.breakIndex = 0;
                    } else {
                        ++this.level;
                        TextRenderer.startIndex = 0;
                        TextRenderer.textEnded = 0;
                    }
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        // Levels 68 and 72 both call finishTutorial(5). Text reaches 68 by
                        // increments from 59 when toggle was 0, while the toggle 1 jump sets 68
                        // directly, so the next confirm gives 69 and the path ends at 72.
                        case 68: 
                        case 72: {
                            this.finishTutorial(5);
                            break;
                        }
                        case 17: {
                            // Level 17 creates the view and presets targets[0], targets[3] and
                            // stage.
                            this.makingGame = new MiniGame8(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.backgroundReady = false;
                            this.bgIndex = 8;
                            this.makingGame.targets[0] = 1;
                            this.makingGame.stage = 0;
                            this.makingGame.targets[3] = 1;
                            break;
                        }
                        // Levels 20 and 21 wait for any confirm key and ignore every other key;
                        // the levels in the next group stop the sound and wait for their own key.
                        case 20: 
                        case 21: {
                            this.drawMode = 1;
                            break;
                        }
                        case 45: 
                        case 43: 
                        case 35: 
                        case 27: 
                        case 23: {
                            this.sound.stop();
                            this.drawMode = 1;
                            break;
                        }
                        case 47: {
                            this.startScene(5);
                            break;
                        }
                        case 58: {
                            this.drawMode = 80;
                            break;
                        }
                        case 59: {
                            this.drawMode = 50;
                        }
                    }
                    break;
                }
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 20: 
                        case 21: {
                            this.drawMode = 0;
                            break;
                        }
                        case 23: {
                            // Level 23 counts only key 5 (53); -5 and -6 are ignored without an
                            // error.
                            if (keyCode != Canvas.KEY_NUM5) break;
                            this.makingGame.pressPhase = 0;
                            this.drawMode = 0;
                            this.sound.play(213, true);
                            this.errorIndex = 1;
                        }
                    }
                    break;
                }
                if (this.drawMode == 80) {
                    // Confirming the choice with toggle 0 stays at 58, so text resumes at 59;
                    // toggle 1 jumps to 68.
                    switch (this.level) {
                        case 58: {
                            this.drawMode = 0;
                            if (this.toggle != 1) break;
                            this.level = 68;
                        }
                    }
                    break;
                }
                if (this.drawMode == 50) {
                    switch (this.level) {
                        // Confirming level 59 adds 3 to gridOffsets[5][3] and returns to text
                        // mode.
                        case 59: {
                            this.gridOffsets[5][3] += 3;
                            this.drawMode = 0;
                        }
                    }
                    break;
                }
                break;
            }
            case -1: 
            case -2: 
            case -3: 
            case -4: 
            case Canvas.KEY_NUM2: 
            case Canvas.KEY_NUM4: 
            case Canvas.KEY_NUM6: 
            case Canvas.KEY_NUM8: {
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 20: 
                        case 21: {
                            return;
                        }
                        case 45: {
                            // The nested handleMakingKey call runs with popupId at 0. Afterwards the
                            // cell just before cursor is checked, and a value at or below -1
                            // enters the error state. popupId is left at 11 either way.
                            this.popupId = 0;
                            this.handleMakingKey(keyCode);
                            if (this.makingGame.cells[this.makingGame.cursor - 1][1] <= -1) {
                                this.drawMode = 100;
                                this.sound.play(224, false);
                            }
                            this.popupId = 11;
                            break;
                        }
                        default: {
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                    }
                    break;
                }
                if (this.drawMode == 80) {
                    switch (this.level) {
                        case 58: {
                            switch (keyCode) {
                                // Only codes -3, -4, 50 and 52 flip toggle on the level 58 choice
                                // screen; -1, -2, 54 and 56 have no effect there.
                                case -4: 
                                case -3: 
                                case Canvas.KEY_NUM2: 
                                case Canvas.KEY_NUM4: {
                                    this.toggle = (byte)(this.toggle == 0 ? 1 : 0);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM9: {
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    case 43: {
                        // Key 9 completes level 43, setting lane 4 and pressPhase 0 and recording
                        // errorIndex 4.
                        this.makingGame.pressPhase = 0;
                        this.makingGame.lane = 4;
                        this.drawMode = 0;
                        this.errorIndex = 4;
                        this.sound.play(213, true);
                        break;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    case 27: {
                        // Key 1 at level 27 sets lane 1 and pendingChoice 1 and starts sound 221
                        // looping. It leaves drawMode at 1, so the key alone does not complete the
                        // step.
                        this.makingGame.lane = 1;
                        this.pendingChoice = 1;
                        this.sound.play(221, true);
                        break;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                }
                break;
            }
            case Canvas.KEY_NUM3: {
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    case 35: {
                        // Key 3 at level 35 works the same way with lane 2 and pendingChoice 2.
                        this.makingGame.lane = 2;
                        this.pendingChoice = 2;
                        this.sound.play(221, true);
                        break;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                }
                break;
            }
            default: {
                // Any other key is wrong at a waiting step, except at levels 20, 21 and 45.
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    default: {
                        this.sound.play(224, false);
                        this.drawMode = 100;
                    }
                }
            }
        }
    }

    /**
     * Hands this canvas to a new OpenLinkThread and starts it.
     */
    private void openMoreGamesLink() {
        new OpenLinkThread(this).start();
    }

    /*
     * Handles key presses while a scripted story scene is on screen, moving through the scene's text
     * lines, choice prompts and exits, on a canvas that also holds that scene's images, sound and
     * progress fields. The scene is picked by scriptId and the current line by level, and scriptLines
     * holds the script, whose length marks its end; text paging state sits in TextRenderer.startIndex,
     * TextRenderer.breakIndex and TextRenderer.textEnded. drawMode and toggle together run a choice prompt: a scene
     * line sets drawMode to 1, the flip keys change toggle, and the next advance branches on toggle.
     * Every exit calls sound.stop, finishSequence and saveGameData(2) in that order, after optionally
     * marking the scene done in levelBytes and raising dayIndex.
     */
    // Key handling for scripted scenes: -7 skips ahead, -6/-5/53 advance the text, -4/-3 flip the current choice.
    private void handleScenarioKey(int keyCode) {
        // Runs for every key before the switch, so even an ignored key resets doneFlag.
        doneFlag = 0;
        // Each key path stands alone: the skip path breaks and the advance and flip paths return,
        // so one key never runs another key's logic.
        switch (keyCode) {
            case -7: {
                // Result codes: 0 keeps the scene running, 1 leaves at a checkpoint with sceneSuspended
                // set, 2 ends the scene as completed. Each scene case chooses one from how far
                // level has got.
                int result = 0;
                // Skipping works only with no prompt open; with drawMode 1, 2 or -1 the key only
                // clears doneFlag.
                if (drawMode == 0) {
                    // Scenes with no case below, such as 57, leave result at 0, so the skip key
                    // does nothing for them.
                    switch (scriptId) {
                        // These scenes have no checkpoint or prompt to land on, so a skip ends
                        // them at once with result 2.
                        case 3:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            result = 2;
                            break;
                        case 4:
                            if (level < 2) {
                                drawMode = 1;
                                level = 2;
                                // Clearing the three paging fields makes the next paint start the
                                // jumped-to line from position 0 instead of from a leftover break
                                // of the old line; the same reset follows every jump below.
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                            } else if (level == 2) {
                                if (drawMode == 0) {
                                    drawMode = 2;
                                }
                            } else {
                                result = 2;
                            }
                            break;
                        case 7:
                            // Sets eventId to 3 before ending, the same code the advance path
                            // writes on every press in scene 7.
                            eventId = 3;
                            result = 2;
                            break;
                        case 8:
                            if (level < 14) {
                                drawMode = 1;
                                level = 14;
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                            } else if (toggle == 0) {
                                level = 35;
                                drawMode = 2;
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                            } else {
                                result = 2;
                            }
                            break;
                        case 13:
                        case 21:
                        case 32:
                        case 43:
                            if (level < 9) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 14:
                        case 27:
                        case 28:
                        case 33:
                            if (level < 7) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 7;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 15:
                            if (level < 10) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 10;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 16:
                            if (level < 5) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 5;
                                drawMode = 1;
                                toggle = 0;
                            } else if (toggle == 1 && level < 15) {
                                drawMode = 2;
                                level = 14;
                            } else if (level < 21) {
                                result = 1;
                                level = 21;
                            } else {
                                result = 2;
                            }
                            break;
                        case 17:
                            if (level < 4) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 18:
                            if (level < 9) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else {
                                result = 2;
                                eventId = 5;
                            }
                            break;
                        case 19:
                            if (level < 11) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 11;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 20:
                            if (level < 11) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 11;
                                result = 1;
                            } else if (level >= 11 && level < 15) {
                                drawMode = 1;
                                level = 15;
                                toggle = 0;
                            } else if (toggle == 1 && level < 67) {
                                drawMode = 2;
                                level = 66;
                            } else if (toggle == 0 && level >= 15) {
                                result = 2;
                            }
                            break;
                        case 22:
                        case 23:
                        case 24:
                        case 34:
                        case 38:
                        case 59:
                            if (level < 5) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 5;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 25:
                            if (level < 12) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 12;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 26:
                            if (level < 6) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 6;
                                drawMode = 1;
                                toggle = 0;
                            } else if (level < 17) {
                                if (toggle == 1 && level < 14) {
                                    level = 13;
                                    drawMode = 2;
                                } else {
                                    result = 1;
                                    level = 17;
                                }
                            } else if (level >= 17) {
                                result = 2;
                            }
                            break;
                        case 29:
                            if (level < 6) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                eventId = 7;
                                result = 2;
                            }
                            break;
                        case 30:
                            if (level < 4) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 4;
                                drawMode = 1;
                                toggle = 0;
                            } else if (level < 13) {
                                if (toggle == 0 && level < 6) {
                                    level = 5;
                                    drawMode = 2;
                                } else if (toggle == 0 && level >= 6) {
                                    result = 1;
                                    level = 13;
                                } else {
                                    result = 1;
                                    level = 13;
                                }
                            } else if (level >= 13) {
                                result = 2;
                            }
                            break;
                        case 31:
                        case 37:
                        case 47:
                        case 58:
                            if (level < 8) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 8;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 35:
                            if (level < 9) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else if (level < 11) {
                                drawMode = 1;
                                level = 11;
                                toggle = 0;
                            } else if (level >= 11 && level < 32) {
                                if (toggle == 0 && level >= 11) {
                                    result = 2;
                                } else {
                                    level = 31;
                                    drawMode = 2;
                                }
                            }
                            break;
                        case 36:
                        case 45:
                            if (level < 6) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 39:
                        case 41:
                            if (level < 13) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 13;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 40:
                            if (level < 17) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 17;
                                result = 1;
                            } else if (level < 19) {
                                drawMode = 1;
                                level = 19;
                                toggle = 0;
                            } else if (level >= 19 && level < 28) {
                                if (toggle == 0 && level >= 19) {
                                    result = 2;
                                }
                            } else if (level == 28 && toggle == 1) {
                                drawMode = 2;
                            } else {
                                result = 2;
                            }
                            break;
                        case 42:
                            if (level < 13) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 13;
                                result = 1;
                            } else if (level < 18) {
                                drawMode = 1;
                                level = 18;
                                toggle = 0;
                            } else if (level >= 18 && level < 24) {
                                if (toggle == 0 && level == 18) {
                                    drawMode = 2;
                                } else if (toggle == 0 && level == 19) {
                                    result = 2;
                                } else if (toggle == 1 && level == 23) {
                                    drawMode = 2;
                                }
                            }
                            break;
                        case 44:
                            if (level < 4) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 60:
                            if (level < 4) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 61:
                            if (level < 5) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 5;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 62:
                            if (level < 8) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 8;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 63:
                            if (level < 6) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else if (level < 8) {
                                drawMode = 1;
                                level = 8;
                                toggle = 0;
                            } else if (level >= 8 && level < 10) {
                                if (toggle == 0 && level >= 8) {
                                    level = 9;
                                    drawMode = 2;
                                } else {
                                    result = 2;
                                }
                            } else {
                                result = 2;
                            }
                            break;
                        case 64:
                            if (level < 9) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 65:
                            if (level < 6) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 66:
                            if (level < 14) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 14;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 67:
                            if (level < 7) {
                                TextRenderer.textEnded = 0;
                                TextRenderer.startIndex = 0;
                                TextRenderer.breakIndex = 0;
                                level = 7;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                    }
                    // Both nonzero results share one exit; only result 2 frees the scene's images
                    // and marks completion, while result 1 just sets sceneSuspended.
                    switch (result) {
                        case 1:
                        case 2:
                            if (result == 2) {
                                backgroundReady = false;
                                // Dropping the image arrays lets them be collected;
                                // saveGameData(2) runs after this, at the end of the exit.
                                icons = null;
                                images = null;
                                guests = null;
                                score = 0;
                                // Exactly 7 entries are cleared, matching the size bonusTable must
                                // have.
                                for (byte b = 0; b < 7; ++b) {
                                    bonusTable[b] = 0;
                                }
                                level = 0;
                                // Index scriptId - 2: finishing scene 3 writes levelBytes[1],
                                // and scene 67 writes levelBytes[65].
                                levelBytes[scriptId - 2] = 1;
                                // Example: a skip that ends scene 13 raises dayIndex, while one
                                // that ends scene 7 does not.
                                switch (scriptId) {
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                        break;
                                    default:
                                        ++dayIndex;
                                        break;
                                }
                            } else {
                                sceneSuspended = 1;
                            }
                            skipQuestion = 1;
                            sound.stop();
                            finishSequence();
                            saveGameData(2);
                            break;
                    }
                }
                break;
            }
            case -6:
            case -5:
            case Canvas.KEY_NUM5: {
                int result = 0;
                // Advancing moves to the next line first, then takes the step back if the current
                // line still has text past a break.
                ++level;
                // Example: at level 3 with breakIndex 40, level returns to 3 and the next paint
                // starts at position 40; if textEnded is 1 the remainder is dropped, paging resets
                // and level moves on to 4 after all.
                if (TextRenderer.breakIndex != 0) {
                    --level;
                    TextRenderer.startIndex = TextRenderer.breakIndex;
                    TextRenderer.breakIndex = 0;
                    if (TextRenderer.textEnded == 1) {
                        TextRenderer.startIndex = 0;
                        TextRenderer.breakIndex = 0;
                        ++level;
                    }
                } else {
                    // With no break pending, the new line starts at position 0 and textEnded is
                    // cleared for it.
                    TextRenderer.startIndex = 0;
                    TextRenderer.textEnded = 0;
                }
                // After paging, the scene reacts to the line just reached; lines with no case here
                // only show their text, and jumps made by assignment are not reacted to until the
                // next press.
                switch (scriptId) {
                    case 4:
                        switch (level) {
                            case 2:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 3:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                    if (toggle == 1) {
                                        eventId = -1;
                                        level = 5;
                                        break;
                                    }
                                    eventId = 1;
                                    gridOffsets[0][3] += 5;
                                    break;
                                }
                                if (drawMode == 2) {
                                    drawMode = 0;
                                    break;
                                }
                                drawMode = 2;
                                --level;
                                break;
                            case 5:
                                result = 2;
                                break;
                        }
                        break;
                    case 7:
                        // Every advance in scene 7 sets eventId to 3; the scene ends only when
                        // level reaches scriptLines.length.
                        eventId = 3;
                        break;
                    case 8:
                        switch (level) {
                            case 14:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 15:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    level = 36;
                                }
                                break;
                            case 36:
                                eventId = -1;
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                gridOffsets[0][3] += 5;
                                drawMode = 0;
                                result = 2;
                                break;
                        }
                        break;
                    case 13:
                    case 21:
                    case 32:
                    case 43:
                        // Checkpoint line: arriving here hands off with sceneSuspended 1 and inBattle 0,
                        // prepares the next scene and loads resources, but unlike the exits at the
                        // end of this path it keeps level, scriptLines and the sound running.
                        switch (level) {
                            case 9:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 14:
                    case 27:
                    case 28:
                    case 33:
                        switch (level) {
                            case 7:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 15:
                        switch (level) {
                            case 10:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 16:
                        switch (level) {
                            case 5:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 6:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 14;
                                }
                                break;
                            case 14:
                                prepareScene();
                                level = 21;
                                break;
                            case 15:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                gridOffsets[1][3] += 5;
                                break;
                            case 21:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 17:
                        switch (level) {
                            case 4:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 18:
                        switch (level) {
                            case 9:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 14:
                                eventId = 5;
                                break;
                        }
                        break;
                    case 19:
                        switch (level) {
                            case 11:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 20:
                        switch (level) {
                            case 11:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 15:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 16:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    level = 25;
                                }
                                break;
                            case 25:
                                result = 2;
                                break;
                            case 67:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                } else {
                                    gridOffsets[1][3] += 5;
                                    drawMode = 0;
                                }
                                inBattle = 1;
                                break;
                        }
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 34:
                    case 38:
                    case 59:
                        switch (level) {
                            case 5:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 25:
                        switch (level) {
                            case 12:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 26:
                        switch (level) {
                            case 6:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 7:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 13;
                                }
                                break;
                            case 13:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                level = 17;
                                saveGameData(2);
                                break;
                            case 14:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                gridOffsets[2][3] += 3;
                                drawMode = 0;
                                break;
                            case 17:
                                prepareScene();
                                break;
                        }
                        break;
                    case 29:
                        switch (level) {
                            case 6:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 8:
                                eventId = 7;
                                break;
                        }
                        break;
                    case 30:
                        switch (level) {
                            case 4:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 5:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 8;
                                }
                                break;
                            case 6:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                gridOffsets[2][3] += 3;
                                break;
                            case 8:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                level = 13;
                                saveGameData(2);
                                break;
                            case 13:
                                sceneSuspended = 1;
                                prepareScene();
                                break;
                        }
                        break;
                    case 31:
                    case 37:
                    case 47:
                    case 58:
                        switch (level) {
                            case 8:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 35:
                        switch (level) {
                            case 9:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 11:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 12:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 31;
                                }
                                break;
                            case 31:
                                prepareScene();
                                break;
                            case 32:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                break;
                        }
                        break;
                    case 36:
                    case 45:
                        switch (level) {
                            case 6:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 39:
                    case 41:
                        switch (level) {
                            case 13:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 40:
                        switch (level) {
                            case 17:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 19:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 20:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 28;
                                }
                                break;
                            case 28:
                                result = 2;
                                break;
                            case 29:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                gridOffsets[3][3] += 3;
                                break;
                        }
                        break;
                    case 42:
                        switch (level) {
                            case 13:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 18:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 19:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                } else if (drawMode == 2) {
                                    drawMode = 0;
                                    gridOffsets[3][3] += 3;
                                } else {
                                    drawMode = 2;
                                    --level;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 23;
                                }
                                break;
                            case 23:
                                level = 32;
                                break;
                            case 24:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                gridOffsets[3][3]++;
                                break;
                        }
                        break;
                    case 44:
                        switch (level) {
                            case 4:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 40:
                                loadScreen(80);
                                introImages[1] = loadImage("intro/event9");
                                bgIndex = 100;
                                backgroundReady = false;
                                break;
                            case 41:
                                loadScreen(12);
                                bgIndex = 1;
                                backgroundReady = false;
                                break;
                        }
                        break;
                    case 57:
                        // Scene 57 has no branch in the skip path, so only advancing moves it.
                        // After toggle 1 it jumps to 38, and arriving at 38 ends the scene.
                        switch (level) {
                            case 17:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 28:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 29:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 38;
                                }
                                break;
                            case 30:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                break;
                            case 38:
                                result = 2;
                                break;
                        }
                        break;
                    case 60:
                        switch (level) {
                            case 4:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 18:
                                // eventId is written 10 and then -1 in the same branch, so -1 is
                                // the value that remains after this line.
                                eventId = 10;
                                loadScreen(80);
                                eventId = -1;
                                bgIndex = 80;
                                backgroundReady = false;
                                break;
                            case 25:
                                loadScreen(12);
                                bgIndex = 1;
                                backgroundReady = false;
                                break;
                        }
                        break;
                    case 61:
                        switch (level) {
                            case 5:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 62:
                        switch (level) {
                            case 8:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 63:
                        switch (level) {
                            case 6:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                            case 8:
                                drawMode = 1;
                                toggle = 0;
                                break;
                            case 9:
                                if (drawMode == 1) {
                                    --level;
                                    drawMode = 0;
                                }
                                if (toggle == 1) {
                                    eventId = -1;
                                    level = 14;
                                }
                                break;
                            case 10:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                drawMode = 0;
                                gridOffsets[5][3] += 3;
                                break;
                            case 13:
                                level = 23;
                                break;
                        }
                        break;
                    case 64:
                        switch (level) {
                            case 9:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 65:
                        switch (level) {
                            case 6:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 66:
                        switch (level) {
                            case 14:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                    case 67:
                        switch (level) {
                            case 7:
                                sceneSuspended = 1;
                                inBattle = 0;
                                prepareScene();
                                saveGameData(2);
                                break;
                        }
                        break;
                }
                // It fires when an advance lands exactly on scriptLines.length or on a line that ends
                // the scene (result 2 above); completion is recorded here and dayIndex rises
                // under the same scene rule as the skip path.
                if (level == scriptLines.length || result == 2) {
                    result = 2;
                    levelBytes[scriptId - 2] = 1;
                    skipQuestion = 1;
                    switch (scriptId) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            break;
                        default:
                            ++dayIndex;
                            break;
                    }
                }
                // Only result 2 exits here; result 1 is never set on this path, so the checkpoint
                // lines above are its only mid-scene hand-offs.
                switch (result) {
                    case 2:
                        inBattle = 1;
                        // Scenes 3, 5 to 7 and 9 to 11 also release their images and counters;
                        // scenes 4, 8 and 12 put inBattle back to 0; any other scene keeps its
                        // images and leaves inBattle at 1.
                        switch (scriptId) {
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                                backgroundReady = false;
                                icons = null;
                                images = null;
                                guests = null;
                                score = 0;
                                for (byte b = 0; b < 7; ++b) {
                                    bonusTable[b] = 0;
                                }
                                break;
                            case 4:
                            case 8:
                            case 12:
                                inBattle = 0;
                                break;
                        }
                        // scriptLines is dropped here, unlike on the skip path, so a new script must be
                        // loaded before the next advance key.
                        scriptLines = null;
                        level = 0;
                        sound.stop();
                        finishSequence();
                        saveGameData(2);
                        break;
                }
                return;
            }
            case -4:
            case -3:
                // Flipping works only in the scenes that have a choice prompt and only while it is
                // open; elsewhere these keys change nothing.
                switch (scriptId) {
                    case 4:
                    case 8:
                    case 16:
                    case 20:
                    case 26:
                    case 30:
                    case 35:
                    case 40:
                    case 42:
                    case 57:
                    case 63:
                        if (drawMode == 1) {
                            // Example: toggle 0 becomes 1, and a second press turns it back to 0.
                            toggle = toggle == 0 ? (byte) 1 : (byte) 0;
                        }
                        break;
                }
                return;
            // Any other key only clears doneFlag, which already happened before the switch.
            default:
                break;
        }
    }

    /*
     * Routes key presses for two pre-game loadout screens and an in-game menu, and loads that menu's
     * artwork. handleChoiceKey and handleCityMapKey fill three item slots in itemIndexes and charge
     * purchases against stats[1]. They use popupId as a popup code (50 to confirm, 51 to refuse),
     * toggle as the yes/no choice and aux as the next slot to fill. With no activity open and state
     * above zero, both forward keys to handleMenuKey, which moves through menu states 4, 61, 62, 63 and
     * 65. loadMenuImages must run after state is set to 4, since it loads images only for that state.
     */

	/** 购买与升级画面的按键处理 */
	private void handleChoiceKey(int keyCode) {
		switch (keyCode) {
			case -7:
				// With no activity, key -7 belongs to the menu; in activity 36 or 7 it first
				// dismisses an open popup, and only a press with no popup closes the activity.
				if (this.activityCode <= 0) {
					handleMenuKey(keyCode);
					return;
				}
				if (this.activityCode == 36) {
					if (this.popupId == 0) {
						this.popupId = 0;
						this.activityCode = -1;
						return;
					}
					this.popupId = 0;
					return;
				}
				if (this.activityCode == 7) {
					if (this.popupId == 0) {
						this.popupId = 0;
						this.activityCode = -1;
						// Activity 7's images are dropped when it closes.
						this.menuImages = null;
						return;
					}
					this.popupId = 0;
				}
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				if (this.state <= 0) {
					// Activity 53 is the notice opened when key 35 finds an empty slot; select
					// only dismisses it.
					if (this.activityCode == 53) {
						this.activityCode = 0;
					} else {
						switch (this.cursorIndex) {
							case 0:
								this.screenId = 12;
								this.aux = 0;
								this.backgroundReady = false;
								this.images = null;
								loadScreen(this.screenId);
								this.cursorIndex = 6;
								// aux becomes one past the last filled slot: slots {5,-1,-1} give
								// 1, and three filled slots give 3, which the next step clamps to
								// 2.
								for (byte slot = 0; slot < 3; slot++) {
									if (this.itemIndexes[slot] != -1) {
										this.aux = (byte) (slot + 1);
									}
								}
								if (this.aux == 3) {
									this.aux--;
								}
								break;
							case 1:
								if (this.activityCode == 36) {
									// With no popup, select looks for an empty slot. It opens
									// popup 50 if stats[1] covers bonusValues[4+animStep]*10000,
									// else refusal 51; with all slots full nothing opens.
									if (this.popupId == 0) {
										byte slot = 0;
										while (true) {
											if (slot >= 3) {
												break;
											}
											if (this.itemIndexes[slot] == -1) {
												if (this.stats[1] >= this.bonusValues[4 + this.animStep] * 10000) {
													this.popupId = 50;
												} else {
													this.popupId = 51;
												}
												this.toggle = 0;
												break;
											}
											slot++;
										}
										break;
									}
									// Only popup 50 with toggle 0 buys: item code 8+animStep fills
									// slot aux and its price is deducted. Any other popup state is
									// just dismissed by the reset below.
									if (this.popupId == 50 && this.toggle == 0) {
										this.itemIndexes[this.aux] = (byte) (8 + this.animStep);
										this.aux++;
										this.stats[1] -= this.bonusValues[4 + this.animStep] * 10000;
										this.popupId = 0;
										if (this.aux >= 3) {
											this.aux = 2;
											this.activityCode = -1;
										}
									}
									this.popupId = 0;
									break;
								}
								this.activityCode = 36;
								this.animStep = 0;
								break;
							case 2:
								if (this.activityCode == 7) {
									// With a popup up on the upgrade list, confirming 50 with
									// toggle 0 charges the price of the row's current level and
									// then raises that level.
									if (this.popupId >= 50) {
										switch (this.popupId) {
											case 50:
												if (this.toggle == 0) {
													this.stats[1] -= this.prices[this.grid[this.animStep][0] + this.animStep * 3] * 10000;
													this.grid[this.animStep][0]++;
													// Row 5 also recomputes maxStamina from its new level:
													// level 2 gives 100 + 2*10 = 120.
													if (this.animStep == 5) {
														this.maxStamina = 100;
														this.maxStamina += this.grid[this.animStep][0] * 10;
													}
												}
												break;
											default:
												break;
										}
										// 0 marks the popup closed, so the next back press closes
										// the list.
										this.popupId = 0;
										break;
									}
									// A popup opens only while the row is below its cap
									// grid[row][1] and the balance covers prices[level +
									// row*3]*10000; otherwise the key does nothing.
									if (this.grid[this.animStep][0] < this.grid[this.animStep][1] && this.stats[1] >= this.prices[this.grid[this.animStep][0] + this.animStep * 3] * 10000) {
										this.popupId = 50;
										this.toggle = 0;
									}
									break;
								}
								loadScreen(36);
								this.activityCode = 7;
								this.animStep = 0;
								this.toggle = 0;
								break;
							case 3:
								this.state = 4;
								loadMenuImages(keyCode);
								break;
							default:
								break;
						}
					}
				} else {
					handleMenuKey(keyCode);
				}
				// The select sound plays on every path of this key, including forwarded ones.
				this.sound.play(202, false);
				return;
			case -4:
			case Canvas.KEY_NUM6:
				// With an activity open these keys flip the yes/no choice even when no popup is
				// shown; with no menu they cycle cursorIndex over 0..3.
				if (this.activityCode <= 0) {
					if (this.state == 0) {
						this.cursorIndex++;
						if (this.cursorIndex > 3) {
							this.cursorIndex = 0;
						}
					} else {
						handleMenuKey(keyCode);
					}
				} else {
					this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
				}
				this.sound.play(201, false);
				return;
			case -3:
			case Canvas.KEY_NUM4:
				if (this.activityCode <= 0) {
					if (this.state == 0) {
						this.cursorIndex--;
						if (this.cursorIndex < 0) {
							this.cursorIndex = 3;
						}
					} else {
						handleMenuKey(keyCode);
					}
				} else {
					this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
				}
				this.sound.play(201, false);
				return;
			case -2:
			case Canvas.KEY_NUM8:
				// Rows move only while no popup is open; the upgrade list has six rows, matching
				// rows 0..5 of grid.
				if (this.state <= 0) {
					if (this.cursorIndex == 2) {
						if (this.popupId <= 0) {
							this.animStep++;
							if (this.animStep > 5) {
								this.animStep = 0;
							}
						}
					} else if (this.popupId <= 0) {
						this.animStep++;
						if (this.animStep > 3) {
							this.animStep = 0;
						}
					}
				} else {
					handleMenuKey(keyCode);
				}
				this.sound.play(201, false);
				return;
			case -1:
			case Canvas.KEY_NUM2:
				if (this.state <= 0) {
					if (this.cursorIndex == 2) {
						if (this.popupId <= 0) {
							this.animStep--;
							if (this.animStep < 0) {
								this.animStep = 5;
							}
						}
					} else if (this.popupId <= 0) {
						this.animStep--;
						if (this.animStep < 0) {
							this.animStep = 3;
						}
					}
				} else {
					handleMenuKey(keyCode);
				}
				this.sound.play(201, false);
				return;
			case Canvas.KEY_POUND:
				// Play starts (resultCode 1, selectNextScene, saveGameData(2)) only when all
				// three slots hold items; otherwise notice 53 opens.
				if (this.activityCode <= 0) {
					if (this.itemIndexes[0] != -1 && this.itemIndexes[1] != -1 && this.itemIndexes[2] != -1) {
						this.resultCode = 1;
						selectNextScene();
						saveGameData(2);
						return;
					}
					this.activityCode = 53;
					return;
				}
				break;
			case Canvas.KEY_STAR:
				switch (this.activityCode) {
					case 7:
					case 37:
						return;
					default:
						// Key 42 empties the last filled slot and moves aux back. It is ignored in
						// activities 7 and 37, and while a menu is open outside activity 36.
						if (this.state > 0 && this.activityCode != 36) {
							return;
						}
						// Example: slots {a,b,-1} with aux 2 set aux to 1, call refundSlot(1) and
						// clear slot 1; slots {a,b,c} with aux 2 clear slot 2 and keep aux at 2.
						// aux 0 removes nothing.
						switch (this.aux) {
							case 1:
								this.sound.play(207, false);
								if (this.itemIndexes[1] == -1) {
									this.aux--;
									refundSlot(this.aux);
									this.itemIndexes[0] = -1;
									return;
								}
								break;
							case 2:
								this.sound.play(207, false);
								if (this.itemIndexes[2] == -1) {
									this.aux--;
									break;
								}
								refundSlot(this.aux);
								this.itemIndexes[2] = -1;
								return;
							default:
								return;
						}
						refundSlot(this.aux);
						this.itemIndexes[1] = -1;
						return;
				}
			default:
				break;
		}
	}

	/** 装备选择画面的按键处理 */
	private void handleCityMapKey(int keyCode) {
		// Highest tier unlocked by stats[2]; activity 39 uses it to wrap the cursor.
		byte lastUnlocked = 0;
		keys: switch (keyCode) {
			case -7:
				// With no activity, key -7 opens the menu when none is open (state 4, then image
				// loading); otherwise it forwards the key to handleMenuKey.
				if (this.activityCode <= 0) {
					switch (this.state) {
						case 0:
							this.state = 4;
							loadMenuImages(keyCode);
							return;
						default:
							handleMenuKey(keyCode);
							return;
					}
				}
				switch (this.activityCode) {
					case 37:
					case 39:
						if (this.popupId == 0) {
							this.activityCode = -1;
							break keys;
						}
						this.popupId = 0;
						break;
					default:
						break;
				}
				return;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				switch (this.activityCode) {
					case 37:
						// Activity 37 acts only on an empty current slot: the first press opens a
						// popup and the next press acts on it.
						if (this.itemIndexes[this.aux] == -1) {
							if (this.popupId == 0) {
								if (this.itemIndexes[this.aux] == -1) {
									// Rows 0..2 cost costTable[3][row]*100, row 3 a flat 50000.
									// Example: costTable[3][1] = 300 needs stats[1] of at least
									// 30000 for popup 50.
									if (this.animStep <= 2) {
										if (this.stats[1] < this.costTable[3][this.animStep] * 100) {
											this.popupId = 51;
											this.sound.play(224, false);
											return;
										}
										this.popupId = 50;
										this.sound.play(217, false);
										return;
									}
									if (this.stats[1] < 50000) {
										this.popupId = 51;
										this.sound.play(224, false);
										return;
									}
									this.popupId = 50;
									this.sound.play(217, false);
									return;
								}
							} else {
								this.sound.play(217, false);
								// Refusal 51 or choosing no (toggle 1) closes the popup without
								// buying.
								if (this.popupId == 51) {
									this.popupId = 0;
									this.toggle = 0;
									return;
								}
								if (this.toggle == 1) {
									this.popupId = 0;
									this.toggle = 0;
									return;
								}
								this.popupId = 0;
								// Rows 0..2 store item code 3 and record the row in
								// dayTiers[3+aux] and stats[7]; row 3 stores code 4 and records
								// no tier.
								if (this.animStep <= 2) {
									this.itemIndexes[this.aux] = 3;
									this.stats[1] -= this.costTable[3][this.animStep] * 100;
									this.dayTiers[3 + this.aux] = this.animStep;
									this.stats[7] = this.animStep;
								} else {
									this.itemIndexes[this.aux] = 4;
									this.stats[1] -= 50000;
								}
								this.aux++;
								if (this.aux >= 3) {
									this.aux = 2;
									this.activityCode = -1;
									return;
								}
							}
						}
						break;
					case 39:
						// Activity 39 fills the slot at once, with no price or popup. Entries 0..2
						// use cursorIndex itself as the item code and stats[4+cursorIndex]; entry 3 uses code
						// 5 and stats[9]; any other uses code 6 and stats[10].
						if (this.itemIndexes[this.aux] == -1) {
							if (this.cursorIndex <= 2) {
								this.itemIndexes[this.aux] = this.cursorIndex;
								this.stats[4 + this.cursorIndex] = this.dayTiers[this.aux + 3] = this.animStep;
							} else if (this.cursorIndex == 3) {
								this.itemIndexes[this.aux] = 5;
								this.stats[9] = this.dayTiers[this.aux + 3] = this.animStep;
							} else {
								this.itemIndexes[this.aux] = 6;
								this.stats[10] = this.dayTiers[this.aux + 3] = this.animStep;
							}
							this.sound.play(217, false);
							this.aux++;
							if (this.aux >= 3) {
								this.aux = 2;
								this.activityCode = -1;
								return;
							}
						}
						break;
					// Here 51 is the notice opened by key 35; select clears it.
					case 51:
						this.activityCode = 0;
						this.sound.play(202, false);
						return;
					default:
						if (this.state > 0) {
							handleMenuKey(keyCode);
						} else {
							// Entry 4 opens the priced activity 37, entry 6 goes to screen 13
							// unless mode is 2, and any other entry opens activity 39.
							if (this.cursorIndex == 4) {
								this.activityCode = 37;
							} else if (this.cursorIndex == 6) {
								if (this.mode != 2 && this.state <= 0) {
									this.cursorIndex = 0;
									this.backgroundReady = false;
									this.screenId = 13;
									loadScreen(this.screenId);
								}
							} else {
								this.activityCode = 39;
							}
							this.toggle = 0;
							this.animStep = 0;
						}
						this.sound.play(202, false);
						return;
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				switch (this.activityCode) {
					case 37:
						// In activity 37 these keys only flip the yes/no choice, and only while a
						// popup is up.
						if (this.popupId != 0) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
							this.sound.play(201, false);
						}
						break;
					default:
						if (this.state == 0) {
							if (this.activityCode <= 0) {
								// Column 3 of navTable is the neighbour for this key; with a menu
								// open the key goes to handleMenuKey instead.
								this.cursorIndex = this.navTable[this.cursorIndex][3];
								this.sound.play(201, false);
								return;
							}
							break;
						}
						handleMenuKey(keyCode);
						return;
				}
				return;
			case -3:
			case Canvas.KEY_NUM4:
				switch (this.activityCode) {
					case 37:
						if (this.popupId != 0) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
							this.sound.play(201, false);
						}
						break;
					default:
						if (this.state == 0) {
							if (this.activityCode <= 0) {
								this.cursorIndex = this.navTable[this.cursorIndex][2];
								this.sound.play(201, false);
								return;
							}
							break;
						}
						handleMenuKey(keyCode);
						return;
				}
				return;
			case -2:
			case Canvas.KEY_NUM8:
				switch (this.activityCode) {
					case 37:
						if (this.popupId == 0) {
							this.animStep++;
							if (this.animStep > 3) {
								this.animStep = 0;
							}
							this.sound.play(201, false);
							return;
						}
						break;
					case 39:
						// 最高的可选等级
						for (byte tier = 0; tier < 3; tier++) {
							// Keeps the last tier whose threshold stats[2] meets: stats[2] 250
							// with thresholds {0,200,500} gives 1, so animStep cycles 0,1,0.
							if (this.stats[2] >= this.gridOffsets[this.cursorIndex][tier]) {
								lastUnlocked = tier;
							}
						}
						// The move sound plays only when a tier beyond 0 is available.
						if (lastUnlocked != 0) {
							this.sound.play(201, false);
						}
						this.animStep++;
						if (this.animStep > lastUnlocked) {
							this.animStep = 0;
							return;
						}
						break;
					default:
						if (this.state > 0) {
							handleMenuKey(keyCode);
							return;
						}
						if (this.activityCode <= 0) {
							this.cursorIndex = this.navTable[this.cursorIndex][1];
							this.sound.play(201, false);
						}
						break;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				switch (this.activityCode) {
					case 37:
						if (this.popupId == 0) {
							this.animStep--;
							if (this.animStep < 0) {
								this.animStep = 3;
							}
							this.sound.play(201, false);
							return;
						}
						break;
					case 39:
						// 最高的可选等级
						for (byte tier = 0; tier < 3; tier++) {
							if (this.stats[2] >= this.gridOffsets[this.cursorIndex][tier]) {
								lastUnlocked = tier;
							}
						}
						if (lastUnlocked != 0) {
							this.sound.play(201, false);
						}
						// Moving back from tier 0 wraps to the highest unlocked tier.
						this.animStep--;
						if (this.animStep < 0) {
							this.animStep = lastUnlocked;
							return;
						}
						break;
					default:
						if (this.state > 0) {
							handleMenuKey(keyCode);
							return;
						}
						if (this.activityCode <= 0) {
							this.cursorIndex = this.navTable[this.cursorIndex][0];
							this.sound.play(201, false);
							return;
						}
						break;
				}
				break;
			case Canvas.KEY_POUND:
				// Unlike handleChoiceKey, key 35 is checked here whatever activity is open; an
				// empty slot opens notice 51.
				if (this.itemIndexes[0] != -1 && this.itemIndexes[1] != -1 && this.itemIndexes[2] != -1) {
					this.resultCode = 1;
					selectNextScene();
					saveGameData(2);
					return;
				}
				this.activityCode = 51;
				return;
			case Canvas.KEY_STAR:
				// Same slot removal as in handleChoiceKey, but with no check on the open activity
				// or menu.
				switch (this.aux) {
					case 1:
						this.sound.play(207, false);
						if (this.itemIndexes[1] == -1) {
							this.aux--;
							refundSlot(this.aux);
							this.itemIndexes[0] = -1;
							break keys;
						}
						break;
					case 2:
						this.sound.play(207, false);
						if (this.itemIndexes[2] == -1) {
							this.aux--;
							break;
						}
						refundSlot(this.aux);
						this.itemIndexes[2] = -1;
						break keys;
					default:
						return;
				}
				refundSlot(this.aux);
				this.itemIndexes[1] = -1;
				return;
			// Digits 1 and 3 go straight to handleMenuKey, which treats them as menu shortcuts in
			// state 4.
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				handleMenuKey(keyCode);
				return;
			default:
				break;
		}
	}

	/** 游戏菜单（帮助、设置等）的按键处理 */
	private void handleMenuKey(int keyCode) {
		// Set when this key picks the highlighted entry; the switch at the end then acts on
		// menuIndex.
		boolean selected = false;
		switch (keyCode) {
			case -7:
				// Key -7 backs out one level: 61 to 62, 62 to 4, 63 to 4, and 4 closes the menu.
				// Leaving the options also stops sound, sets settings[4] to 1 and calls
				// saveGameData(1).
				switch (this.state) {
					case 4:
						this.menuImages = null;
						this.dialogLines = null;
						this.toggle = 0;
						this.state = 0;
						this.optionCursor = 0;
						TextRenderer.startIndex = 0;
						TextRenderer.textEnded = 0;
						break;
					case 61:
						this.state = 62;
						this.helpCounter = 0;
						this.toggle = 0;
						break;
					case 62:
						this.state = 4;
						break;
					case 63:
						this.state = 4;
						this.sound.stop();
						settings[4] = 1;
						saveGameData(1);
						break;
					default:
						break;
				}
				break;
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
				// In state 4 key 5 is ignored; only keys -6 and -5 select there.
				if (this.state == 4 && keyCode == Canvas.KEY_NUM5) {
					return;
				}
				selected = true;
				if (this.menuIndex == 4) {
					// Reached from state 65, entered with menuIndex 4. toggle 0 empties the slots
					// and menu, sets nextScene 2 and screenId 100 and stops sound; toggle 1
					// returns to the menu.
					if (this.state != 4) {
						if (this.toggle == 0) {
							System.out.println("\u6309\u4e0b5\u952e\u76d81");
							this.activityCode = 0;
							this.state = 0;
							this.optionCursor = 0;
							this.animStep = 0;
							this.cursorIndex = 0;
							this.menuImages = null;
							this.dialogLines = null;
							for (byte slot = 0; slot < 3; slot++) {
								this.itemIndexes[slot] = -1;
							}
							if (this.playMode == 3) {
								this.popupId = 39;
							}
							this.nextScene = 2;
							this.screenId = 100;
							this.sound.stop();
							return;
						}
						this.state = 4;
						this.helpCounter = 0;
						this.toggle = 0;
						TextRenderer.breakIndex = 0;
						TextRenderer.textEnded = 0;
						return;
					}
					break;
				}
				// Select in the options returns to the menu without running the dispatch below.
				if (this.menuIndex == 3 && this.state == 63) {
					this.state = 4;
					return;
				}
				break;
			case -4:
			case -3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				switch (this.state) {
					case 4:
						// Of these keys only digit 4 acts in state 4, jumping to entry 4 and
						// selecting it.
						if (keyCode == Canvas.KEY_NUM4) {
							this.menuIndex = (byte) (keyCode - Canvas.KEY_NUM0);
							selected = true;
						}
						break;
					case 61:
						switch (keyCode) {
							case -4:
							case Canvas.KEY_NUM6:
								// Paging depends on the topic in animFrame. Topic 0 pages up to
								// pageCount and topic 1 up to page 13. Topics 2 and 3 page up to 6
								// and 2 through loadHelpPage.
								switch (this.animFrame) {
									case 0:
										if (this.toggle < this.pageCount) {
											this.toggle++;
											// A pending TextRenderer.breakIndex continues the text
											// where the last page stopped, unless textEnded is 1,
											// which restarts it at 0.
											if (TextRenderer.breakIndex != 0) {
												TextRenderer.startIndex = TextRenderer.breakIndex;
												TextRenderer.breakIndex = 0;
												if (TextRenderer.textEnded == 1) {
													TextRenderer.startIndex = 0;
													TextRenderer.breakIndex = 0;
												}
											} else {
												TextRenderer.startIndex = 0;
												TextRenderer.textEnded = 0;
											}
										}
										break;
									case 1:
										if (this.helpPage == 0) {
											this.helpPage = 1;
											if (this.toggle < 13) {
												this.toggle++;
												// A positive helpOffsets entry starts the page inside
												// the chunk already loaded; otherwise the next chunk
												// "help_1_" + helpCounter is loaded and shown from
												// its start.
												if (this.helpOffsets[this.toggle] > 0) {
													TextRenderer.startIndex = this.helpOffsets[this.toggle];
												} else {
													this.helpCounter++;
													this.dialogLines = loadStrings("help_1_" + this.helpCounter, 3);
													TextRenderer.startIndex = 0;
												}
												TextRenderer.textEnded = 0;
											}
											this.helpPage = 0;
										}
										break;
									case 2:
										if (this.toggle < 6) {
											this.toggle++;
											loadHelpPage(2, this.toggle);
										}
										break;
									case 3:
										if (this.toggle < 2) {
											this.toggle++;
										}
										// Topic 3 reloads its page even when already at the last
										// one.
										loadHelpPage(3, this.toggle);
										break;
									default:
										break;
								}
								break;
							case -3:
							case Canvas.KEY_NUM4:
								switch (this.animFrame) {
									case 0:
										if (this.toggle > 0) {
											this.toggle--;
											if (TextRenderer.breakIndex != 0) {
												TextRenderer.startIndex = TextRenderer.breakIndex;
												TextRenderer.breakIndex = 0;
												if (TextRenderer.textEnded == 1) {
													TextRenderer.startIndex = 0;
													TextRenderer.breakIndex = 0;
												}
											} else {
												TextRenderer.startIndex = 0;
												TextRenderer.textEnded = 0;
											}
										}
										break;
									case 1:
										if (this.helpPage == 0) {
											this.helpPage = 1;
											if (this.toggle > 0) {
												this.toggle--;
												// Going back reloads the previous chunk when the
												// page just left began a chunk (its flag is -1 or
												// 0); a page flagged -1 itself starts at offset 0.
												if (this.helpOffsets[this.toggle] != -1) {
													if (this.helpOffsets[this.toggle + 1] == -1 || this.helpOffsets[this.toggle + 1] == 0) {
														this.helpCounter--;
														this.dialogLines = loadStrings("help_1_" + this.helpCounter, 3);
													}
													TextRenderer.startIndex = this.helpOffsets[this.toggle];
												} else {
													TextRenderer.startIndex = 0;
												}
												System.out.println("popupYesNo : " + this.toggle);
												TextRenderer.textEnded = 0;
											}
											this.helpPage = 0;
										}
										break;
									case 2:
										if (this.toggle > 0) {
											this.toggle--;
											loadHelpPage(2, this.toggle);
										}
										break;
									case 3:
										if (this.toggle > 0) {
											this.toggle--;
										}
										loadHelpPage(3, this.toggle);
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
						break;
					case 63:
						{
							// Upper bounds per option row. Example: settings[0] at 5 stepped
							// right becomes 0, and at 0 stepped left becomes 5.
							byte[] optionMax = {5, 4};
							if (keyCode != -4 && keyCode != Canvas.KEY_NUM6) {
								settings[this.optionCursor]--;
								if (settings[this.optionCursor] < 0) {
									settings[this.optionCursor] = optionMax[this.optionCursor];
								}
							} else {
								settings[this.optionCursor]++;
								if (settings[this.optionCursor] > optionMax[this.optionCursor]) {
									settings[this.optionCursor] = 0;
								}
							}
							// Only row 0 plays the move sound here.
							switch (this.optionCursor) {
								case 0:
									this.sound.play(201, false);
									break;
								default:
									break;
							}
							break;
						}
					case 65:
						// In state 65 these keys flip the yes/no choice.
						if (this.menuIndex == 4) {
							this.toggle = this.toggle == 0 ? (byte) 1 : (byte) 0;
						}
						break;
					default:
						break;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				switch (this.state) {
					case 4:
						// Only key -2 moves the highlight, wrapping 4 back to 1; key 8 does
						// nothing in state 4.
						if (keyCode == -2) {
							this.menuIndex++;
							if (this.menuIndex > 4) {
								this.menuIndex = 1;
							}
						}
						break;
					case 62:
						this.animFrame++;
						if (this.animFrame > 2) {
							this.animFrame = 0;
						}
						break;
					case 63:
						this.optionCursor++;
						if (this.optionCursor > 1) {
							this.optionCursor = 0;
						}
						this.sound.play(201, false);
						break;
					default:
						break;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				switch (this.state) {
					case 4:
						if (keyCode == -1) {
							this.menuIndex--;
							if (this.menuIndex < 1) {
								this.menuIndex = 4;
							}
							break;
						}
						// Digit 2 jumps to entry 2 and selects it.
						this.menuIndex = (byte) (keyCode - Canvas.KEY_NUM0);
						selected = true;
						break;
					case 62:
						this.animFrame--;
						if (this.animFrame < 0) {
							this.animFrame = 2;
						}
						break;
					case 63:
						this.optionCursor--;
						if (this.optionCursor < 0) {
							this.optionCursor = 1;
						}
						this.sound.play(201, false);
						break;
					default:
						break;
				}
				break;
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				switch (this.state) {
					case 4:
						// Digits 1 and 3 jump to entries 1 and 3 and select them at once.
						this.menuIndex = (byte) (keyCode - Canvas.KEY_NUM0);
						selected = true;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		if (selected) {
			// Entry 1 resumes play, entry 2 leads into the help screens, entry 3 opens the options
			// (63) and entry 4 the confirm state 65.
			choice: switch (this.menuIndex) {
				case 1:
					this.menuImages = null;
					this.dialogLines = null;
					this.menuIndex = 0;
					this.state = 0;
					this.toggle = 0;
					this.popupId = 0;
					TextRenderer.startIndex = 0;
					TextRenderer.textEnded = 0;
					return;
				case 2:
					// From state 4, entry 2 opens topic choice 62 at topic 0; from 62 it loads the
					// topic page and title image, reads the page count and enters 61.
					switch (this.state) {
						case 4:
							this.animFrame = 0;
							this.state = 62;
							break choice;
						case 61:
							this.helpCounter = 0;
							this.state = 62;
							break;
						case 62:
							{
								this.toggle = 0;
								TextRenderer.startIndex = 0;
								TextRenderer.textEnded = 0;
								loadHelpPage(1, this.animFrame);
								loadImage("gameTitle/levelName");
								// The first text line is parsed as the last page index;
								// Integer.parseInt throws NumberFormatException if that line is
								// not a number.
								this.pageCount = (byte) Integer.parseInt(this.dialogLines[0]);
								this.state = 61;
								break choice;
							}
						default:
							break;
					}
					return;
				case 3:
					this.state = 63;
					return;
				case 4:
					this.state = 65;
					break;
				default:
					break;
			}
		}
	}

	/** 载入菜单画面所需的图片 */
	private void loadMenuImages(int keyCode) {
		// Requests a collection before the many image loads for state 4.
		System.gc();
		switch (this.state) {
			case 4:
				this.popupImages = new Image[4];
				this.cornerImages = new Image[4];
				// optionImages layout: 0..4 are menu art, with 1 and 4 palette-swapped copies of 0
				// and 3; 5..16 are option art; 17..19 are recoloured copies of options 6..8.
				loadImageSet(2);
				for (byte index = 0; index < 4; index++) {
					this.cornerImages[index] = loadImage("gamePopup/popup_" + (index + 19));
				}
				this.optionImages = new Image[20];
				this.optionImages[0] = loadImage("gameMenu/gameImg_12");
				this.paletteLoader = new PaletteImageLoader();
				// Each palette pair is set on paletteLoader just before its loadImage call, so that call
				// recolours with that pair.
				this.paletteLoader.srcPalette = readDataTable(1, 3, "paletteSRC_8");
				this.paletteLoader.dstPalette = readDataTable(1, 3, "paletteNEW_8");
				this.optionImages[1] = this.paletteLoader.loadImage("gameMenu/gameImg_12", 1);
				this.optionImages[2] = loadImage("gameMenu/gameImg_13");
				this.optionImages[3] = loadImage("gameMenu/gameImg_11");
				this.paletteLoader.srcPalette = readDataTable(2, 3, "paletteSRC_4");
				this.paletteLoader.dstPalette = readDataTable(2, 3, "paletteNEW_4");
				this.optionImages[4] = this.paletteLoader.loadImage("gameMenu/gameImg_11", 1);
				this.menuImages = new Image[20];
				for (byte index = 0; index < 2; index++) {
					this.optionImages[index + 5] = loadImage("gameOption/gameOption_" + index);
					// Index 0 and 1 give slot 7 from option 0 and slot 9 from option 2, loaded
					// with loadMirrorImage; the next line fills slot 8 between them.
					this.optionImages[7 + (index << 1)] = loadMirrorImage("gameOption/gameOption_" + (index << 1));
				}
				this.optionImages[8] = loadImage("gameOption/gameOption_2");
				for (byte index = 0; index < 7; index++) {
					this.optionImages[index + 10] = loadImage("gameOption/gameOption_" + (index + 3));
				}
				this.paletteLoader.srcPalette = readDataTable(2, 3, "paletteSRC_1");
				this.paletteLoader.dstPalette = readDataTable(2, 3, "paletteNEW_1");
				for (byte index = 0; index < 3; index++) {
					this.optionImages[index + 17] = this.paletteLoader.loadImage("gameOption/gameOption_" + (index + 6), 1);
				}
				this.menuIndex = 1;
				this.toggle = 0;
				// The loader and its palettes are released once every recoloured image is built.
				this.paletteLoader.srcPalette = null;
				this.paletteLoader.dstPalette = null;
				this.paletteLoader = null;
				return;
			// For states 37, 50 and 51 the key goes to handleMenuKey; state 38 resets the popup
			// fields instead.
			case 37:
			case 50:
			case 51:
				handleMenuKey(keyCode);
				break;
			case 38:
				this.popupImages = null;
				this.toggle = 0;
				this.level = 0;
				this.popupId = 0;
				return;
			default:
				break;
		}
	}

    /**
     * Routes key presses to three mini-games while state is 0 and passes most keys to handleMenuKey in
     * any other state. Each handler switches on the key code, checks the play state and the game's own
     * phase, timers or cursor, then writes straight into the matching game object (cleaningGame,
     * checkoutGame or deliveryGame), plays a cue through sound and adjusts score. Key code -7 behaves the
     * same in all three: during play it sets state to 4 and calls loadMenuImages. selectedSlot is
     * shared by all three handlers and means something different in each, so a value left by one
     * game's keys carries into the next until a key sets it again.
     */

    // Key handling for the cleaningGame mini-game
    private void handleCleaningKey(int keyCode) {
        // Key codes are the keypad character values: 35 is '#', 42 is '*' and 48 to 57 are the
        // digits 0 to 9. Negative codes do nothing during play in this game and only matter in
        // other states.
        switch (keyCode) {
            // During play -7 switches to state 4 and calls loadMenuImages with the key code; in
            // any other state it goes to handleMenuKey.
            case -7:
                if (state == 0) {
                    state = 4;
                    loadMenuImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            // These negative codes are ignored during play and forwarded to the menu handler in
            // every other state.
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            case Canvas.KEY_POUND:
                // # only acts once phase is not 0. It cycles selected through 0, 1, 2 and back to
                // 0, and restarts frameCounter at 0 as it enters phase 1.
                if (state == 0 && cleaningGame.phase != 0) {
                    cleaningGame.selected++;
                    if (cleaningGame.selected > 2) {
                        cleaningGame.selected = 0;
                    }
                    cleaningGame.frameCounter = 0;
                    cleaningGame.phase = 1;
                }
                break;
            case Canvas.KEY_STAR:
                // * only acts in phase 0. An activeUnit[2] of 8 goes straight to phase 6;
                // otherwise one roll is allowed per unit, gated by activeUnit[25].
                if (state == 0 && cleaningGame.phase == 0) {
                    if (cleaningGame.activeUnit[2] != 8) {
                        if (cleaningGame.activeUnit[2] != -1 && cleaningGame.activeUnit[25] != 1) {
                            // The roll is compared with column 1 of the levelConfigs row chosen by
                            // stats[4]. For example, a threshold of 70 and a roll of 85 gives
                            // phase 3 and adds column 2 to activeUnit[3], while a roll of 40 gives
                            // phase 4.
                            byte roll = (byte) random(0, 100);
                            if (roll >= cleaningGame.levelConfigs[stats[4]][1]) {
                                sound.play(202, false);
                                cleaningGame.phase = 3;
                                cleaningGame.activeUnit[3] += cleaningGame.levelConfigs[stats[4]][2];
                            } else {
                                sound.play(224, false);
                                cleaningGame.phase = 4;
                            }
                            // Set after either outcome, so a second * on the same unit falls
                            // through to the break and does nothing.
                            cleaningGame.activeUnit[25] = 1;
                            return;
                        }
                        // Reached when activeUnit[2] is -1 or the roll was already used; the key
                        // then has no effect.
                        break;
                    }
                    sound.play(202, false);
                    cleaningGame.phase = 6;
                    return;
                }
                break;
            case Canvas.KEY_NUM0:
                // 0 clears the phase and the selection only while frameCounter and effectTimer are
                // both 0. Unlike most keys, it is never forwarded to handleMenuKey outside play.
                if (state == 0 && cleaningGame.frameCounter == 0 && cleaningGame.effectTimer == 0) {
                    cleaningGame.phase = 0;
                    selectedSlot = -1;
                    return;
                }
                break;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
                if (state == 0) {
                    // Pouring is refused while effectTimer is running or once phase has passed 2.
                    if (cleaningGame.effectTimer == 0 && cleaningGame.phase <= 2) {
                        // Keys 1 to 6 map to slot rows 0 to 5.
                        selectedSlot = ((byte) (keyCode - Canvas.KEY_NUM0 - 1));
                        // Nothing left to pour into this slot
                        if (cleaningGame.slots[selectedSlot][4] <= 0
                                && cleaningGame.slots[selectedSlot][5] <= 0
                                && cleaningGame.slots[selectedSlot][6] <= 0) {
                            // Columns 4, 5 and 6 of a slot row hold what is left for selected
                            // values 0, 1 and 2. A row with all three at zero or below only
                            // returns the scene to phase 1.
                            cleaningGame.phase = 1;
                            return;
                        }
                        // An activeUnit[2] of 8 blocks pouring and sends the scene back to phase
                        // 0.
                        if (cleaningGame.activeUnit[2] != 8) {
                            // A slot whose column 0 is not -1 is never poured into; pressing it
                            // adds 30 to score and moves to phase 5.
                            if (cleaningGame.slots[selectedSlot][0] == -1) {
                                // selected defaults to 0 when # has not chosen a value yet.
                                if (cleaningGame.selected == -1) {
                                    cleaningGame.selected = 0;
                                }
                                // Bars cap at 14. At the cap the key still sets phase 2 and plays
                                // the cue, but pours nothing.
                                if (cleaningGame.barLevels[cleaningGame.selected] < 14) {
                                    cleaningGame.phase = 2;
                                    sound.play(205 + cleaningGame.selected, false);
                                    if (cleaningGame.slots[selectedSlot][4 + cleaningGame.selected] > 0) {
                                        // The amount taken is 1 plus grid[0][0], so a column can
                                        // fall below zero. With 2 left and grid[0][0] at 2 it
                                        // drops to -1, which the <= 0 checks still treat as empty,
                                        // and the bar still rises by one.
                                        cleaningGame.slots[selectedSlot][4 + cleaningGame.selected] -= (1 + grid[0][0]);
                                        cleaningGame.barLevels[cleaningGame.selected]++;
                                    }
                                    if (cleaningGame.slots[selectedSlot][4 + cleaningGame.selected] <= 0) {
                                        // An emptied column sets effectTimer to 50. While that is
                                        // nonzero, the 0, 1 to 6 and 7 to 9 keys are all locked
                                        // out.
                                        cleaningGame.effectTimer = 50;
                                    }
                                    if (cleaningGame.slots[selectedSlot][4] <= 0
                                            && cleaningGame.slots[selectedSlot][5] <= 0
                                            && cleaningGame.slots[selectedSlot][6] <= 0) {
                                        // When all three columns are spent, the timer is set to 1
                                        // instead, overriding the 50, and a different cue plays.
                                        cleaningGame.effectTimer = 1;
                                        sound.play(208, false);
                                        return;
                                    }
                                    break;
                                }
                                cleaningGame.phase = 2;
                                sound.play(205 + cleaningGame.selected, false);
                                return;
                            }
                            score += 30;
                            cleaningGame.phase = 5;
                            return;
                        }
                        cleaningGame.phase = 0;
                        return;
                    }
                    break;
                }
                // Outside play the digit keys go to the menu handler.
                handleMenuKey(keyCode);
                return;
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                if (state == 0) {
                    // 7, 8 and 9 serve the three bars. selectedSlot becomes 6 to 8, so
                    // selectedSlot - 6 indexes barLevels 0 to 2. That value stays in selectedSlot
                    // until 0 or a digit key replaces it.
                    if (cleaningGame.frameCounter == 0 && cleaningGame.effectTimer == 0) {
                        selectedSlot = ((byte) (keyCode - Canvas.KEY_NUM0 - 1));
                        cleaningGame.phase = 7;
                        sound.play(209, false);
                        // The bar level picks a tier: 1-4 costs 10, 5-8 costs 20, 9-12 costs 30,
                        // exactly 13 costs 50, and 14 or more earns 10 with targetIndex -1. For
                        // example, a bar at 6 takes 20 from score, sets targetIndex to 2 and
                        // empties the bar.
                        if (cleaningGame.barLevels[selectedSlot - 6] >= 1
                                && cleaningGame.barLevels[selectedSlot - 6] <= 4) {
                            score -= 10;
                            cleaningGame.targetIndex = 1;
                        } else if (cleaningGame.barLevels[selectedSlot - 6] >= 5
                                && cleaningGame.barLevels[selectedSlot - 6] <= 8) {
                            score -= 20;
                            cleaningGame.targetIndex = 2;
                        } else if (cleaningGame.barLevels[selectedSlot - 6] >= 9
                                && cleaningGame.barLevels[selectedSlot - 6] <= 12) {
                            score -= 30;
                            cleaningGame.targetIndex = 3;
                        } else if (cleaningGame.barLevels[selectedSlot - 6] == 13) {
                            score -= 50;
                            cleaningGame.targetIndex = 4;
                        } else if (cleaningGame.barLevels[selectedSlot - 6] >= 14) {
                            score += 10;
                            cleaningGame.targetIndex = -1;
                        } else {
                            // A bar at 0 or below is left unchanged; frameCounter is set to 100
                            // and phase stays at 7.
                            cleaningGame.frameCounter = 100;
                            return;
                        }
                        // Every tiered outcome empties the bar so it can be filled again.
                        cleaningGame.barLevels[selectedSlot - 6] = 0;
                        return;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            default:
                break;
        }
    }

    // Key handling for the checkoutGame mini-game
    private void handleCheckoutKey(int keyCode) {
        // Works on checkoutGame, with selectedSlot as one of three slot rows. Most keys need state
        // 0, a selected slot and a slot row whose column 0 is not -1.
        switch (keyCode) {
            // Same pause and menu routing as the other handlers.
            case -7:
                if (state == 0) {
                    state = 4;
                    loadMenuImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            case Canvas.KEY_POUND:
                // # is refused while grid[1][0] is 1. Once slotStatus column 2 reaches 8, it only
                // sets the column 4 marker that 0 later rewards; before that it fails the round
                // with a score of -1.
                if (state == 0 && grid[1][0] != 1 && selectedSlot != -1
                        && checkoutGame.slots[selectedSlot][0] != -1) {
                    if (checkoutGame.slotStatus[selectedSlot][2] >= 8) {
                        checkoutGame.slotStatus[selectedSlot][4] = 1;
                        return;
                    }
                    checkoutGame.scores[checkoutGame.roundIndex] = -1;
                    checkoutGame.phase[0] = 2;
                }
                break;
            case Canvas.KEY_STAR:
                // * wipes entered, all fourteen flags and the locks, so the entry built
                // with 4, 5, 6 and 8 restarts from zero.
                if (state == 0) {
                    for (byte i = 0; i < 4; i++) {
                        checkoutGame.entered[i] = 0;
                    }
                    for (byte i = 0; i < 14; i++) {
                        checkoutGame.flags[i] = -1;
                    }
                    for (byte i = 0; i < 4; i++) {
                        checkoutGame.locks[i] = 0;
                    }
                    // With no slot chosen, it also resets all five status columns of every empty
                    // slot (column 0 of -1) to -1.
                    if (selectedSlot == -1) {
                        for (byte i = 0; i < 3; i++) {
                            if (checkoutGame.slots[i][0] == -1) {
                                for (byte j = 0; j < 5; j++) {
                                    checkoutGame.slotStatus[i][j] = -1;
                                }
                            }
                        }
                        break;
                    }
                    // A slot with a target in column 8 gets slotStatus column 2 preset to that
                    // target. One successful press of 9 then lands exactly one above it, which is
                    // what 0 rewards.
                    if (checkoutGame.slots[selectedSlot][8] != -1) {
                        checkoutGame.flags[10] = 2;
                        checkoutGame.slotStatus[selectedSlot][1] = 0;
                        checkoutGame.slotStatus[selectedSlot][2] = ((byte) checkoutGame.slots[selectedSlot][8]);
                        return;
                    }
                }
                break;
            case Canvas.KEY_NUM0:
                // 0 scores the current entry into scores[roundIndex], adding to whatever that
                // entry already holds.
                if (state == 0 && selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1) {
                    // The entry matches when all four values in entered equal slot columns 4 to 7.
                    // A match scores by column 3 (0 gives +5, 1 gives +2, 2 gives -2); a mismatch
                    // always costs 5.
                    if (checkoutGame.entered[0] == checkoutGame.slots[selectedSlot][4]
                            && checkoutGame.entered[1] == checkoutGame.slots[selectedSlot][5]
                            && checkoutGame.entered[2] == checkoutGame.slots[selectedSlot][6]
                            && checkoutGame.entered[3] == checkoutGame.slots[selectedSlot][7]) {
                        switch (checkoutGame.slots[selectedSlot][3]) {
                            case 0:
                                checkoutGame.scores[checkoutGame.roundIndex] += 5;
                                break;
                            case 1:
                                checkoutGame.scores[checkoutGame.roundIndex] += 2;
                                break;
                            case 2:
                                checkoutGame.scores[checkoutGame.roundIndex] -= 2;
                                break;
                            default:
                                break;
                        }
                    } else {
                        checkoutGame.scores[checkoutGame.roundIndex] -= 5;
                    }
                    // Column 8 of -1 means no target. In that case slotStatus column 1 at 0, as 7
                    // sets it, earns 3 and anything else costs 2.
                    switch (checkoutGame.slots[selectedSlot][8]) {
                        case -1:
                            if (checkoutGame.slotStatus[selectedSlot][1] == 0) {
                                checkoutGame.scores[checkoutGame.roundIndex] += 3;
                                break;
                            }
                            checkoutGame.scores[checkoutGame.roundIndex] -= 2;
                            break;
                        default:
                            // With a target, slotStatus column 2 must equal the target plus one to
                            // earn 3; for example, target 3 needs 4. Otherwise it costs 2.
                            if (checkoutGame.slots[selectedSlot][8] + 1
                                    == checkoutGame.slotStatus[selectedSlot][2]) {
                                checkoutGame.scores[checkoutGame.roundIndex] += 3;
                            } else {
                                checkoutGame.scores[checkoutGame.roundIndex] -= 2;
                            }
                            // At 8 or more, a grid[1][0] of 0 adds 2 only if # set the column 4
                            // marker and otherwise takes 1; a grid[1][0] of 1 always adds 2.
                            if (checkoutGame.slotStatus[selectedSlot][2] >= 8) {
                                if (grid[1][0] == 0) {
                                    if (checkoutGame.slotStatus[selectedSlot][4] == 1) {
                                        checkoutGame.scores[checkoutGame.roundIndex] += 2;
                                        break;
                                    }
                                    checkoutGame.scores[checkoutGame.roundIndex] -= 1;
                                    break;
                                }
                                if (grid[1][0] == 1) {
                                    checkoutGame.scores[checkoutGame.roundIndex] += 2;
                                }
                            }
                            break;
                    }
                    // 8 and up is a full pass with flags[12] at 0, and 5 to 7 is a partial pass
                    // with flags[12] at 1; both reset slot column 3 to 0. For example, from 0, a
                    // match with column 3 at 0 (+5) plus an untargeted slot with status column 1
                    // at 0 (+3) gives 8.
                    if (checkoutGame.scores[checkoutGame.roundIndex] >= 8) {
                        checkoutGame.phase[0] = 1;
                        checkoutGame.slots[selectedSlot][3] = 0;
                        checkoutGame.flags[12] = 0;
                        sound.play(208, false);
                    } else if (checkoutGame.scores[checkoutGame.roundIndex] >= 5
                            && checkoutGame.scores[checkoutGame.roundIndex] <= 7) {
                        checkoutGame.phase[0] = 1;
                        checkoutGame.slots[selectedSlot][3] = 0;
                        checkoutGame.flags[12] = 1;
                        sound.play(208, false);
                    } else if (checkoutGame.scores[checkoutGame.roundIndex] >= -19
                            && checkoutGame.scores[checkoutGame.roundIndex] <= 4) {
                        // -19 to 4 fails the round. It marks column 3 as 2, so a later match there
                        // scores -2, and refills column 2 from column 2 of the stageTimes row
                        // picked by column 0, times 10. Scores below -19 reach none of these
                        // branches.
                        checkoutGame.phase[0] = 2;
                        checkoutGame
                                .slots[selectedSlot]
                                [2] =
                                ((byte) (checkoutGame
                                        .stageTimes[checkoutGame.slots[selectedSlot][0]]
                                        [2] * 10));
                        checkoutGame.slots[selectedSlot][3] = 2;
                        checkoutGame.flags[12] = 2;
                        sound.play(224, false);
                    }
                    // The locks and flags[13] are cleared after every scoring, whatever
                    // the tier.
                    for (byte i = 0; i < 4; i++) {
                        checkoutGame.locks[i] = 0;
                    }
                    checkoutGame.flags[13] = 0;
                    return;
                }
                break;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                // 1 to 3 choose slot rows 0 to 2 and wipe flags, entered and locks, but leave
                // the slot status rows alone.
                if (state == 0) {
                    selectedSlot = (byte) (keyCode - Canvas.KEY_NUM0 - 1);
                    for (byte i = 0; i < 14; i++) {
                        checkoutGame.flags[i] = -1;
                    }
                    for (byte i = 0; i < 4; i++) {
                        checkoutGame.entered[i] = 0;
                        checkoutGame.locks[i] = 0;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case Canvas.KEY_NUM4:
                if (state == 0) {
                    // 4 sets the top counter once. Only the first press after a reset changes
                    // flags[0], entered[0] and locks[0]; later presses just replay the cue.
                    if (selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1) {
                        if (checkoutGame.flags[0] == -1) {
                            checkoutGame.flags[0] = 0;
                            checkoutGame.entered[0] = 1;
                            checkoutGame.locks[0] = 1;
                        }
                        sound.play(209, false);
                        return;
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case Canvas.KEY_NUM5:
                // The values in entered work like nested digits. entered[0] is 0 or 1; entered[1]
                // runs 0 to 4, with flags 1 to 4 marking each step; entered[2] runs 0 to 1 on
                // flags[5]; and entered[3] runs 0 to 4 on flags 6 to 9. 5 adds one step to
                // entered[1] while the next flag is still -1 and locks[1] is 0.
                if (state == 0 && selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1
                        && checkoutGame.flags[checkoutGame.entered[1] + 1] == -1
                        && checkoutGame.locks[1] == 0) {
                    // A press at 4 carries upward. If entered[0] is still 0, it becomes 1 and
                    // entered[1] restarts at 0 with its flags cleared. If entered[0] is already 1,
                    // the count stays at 4 and locks[1] blocks further presses of 5.
                    if (checkoutGame.entered[1] >= 4) {
                        if (checkoutGame.entered[0] == 0) {
                            checkoutGame.entered[1] = 0;
                            checkoutGame.entered[0] = 1;
                            checkoutGame.flags[0] = 0;
                            checkoutGame
                                    .flags[1] =
                                    checkoutGame
                                            .flags[2] =
                                            checkoutGame
                                                    .flags[3] =
                                                    checkoutGame.flags[4] = -1;
                            sound.play(209, false);
                            return;
                        }
                        checkoutGame.entered[1] = 4;
                        checkoutGame.locks[1] = 1;
                        return;
                    }
                    // For example, entered[1] at 2 marks flags[3] and becomes 3.
                    checkoutGame.flags[checkoutGame.entered[1] + 1] = 0;
                    checkoutGame.entered[1]++;
                    sound.play(209, false);
                    return;
                }
                break;
            case Canvas.KEY_NUM6:
                // flags[5] >= -1 holds for every value these handlers store there, so in practice
                // only the locks[2] lock gates 6.
                if (state == 0 && selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1
                        && checkoutGame.flags[5] >= -1 && checkoutGame.locks[2] == 0) {
                    sound.play(210, false);
                    checkoutGame.entered[2]++;
                    checkoutGame.flags[5] = 1;
                    // Two presses of 6 equal one step of 5. The second press clears entered[2] and
                    // flags[5] and then advances entered[1]; for example, it moves from 1 to 2 and
                    // marks flags[2].
                    if (checkoutGame.entered[2] >= 2) {
                        checkoutGame.entered[2] = 0;
                        checkoutGame.flags[5] = -1;
                        // If entered[1] is already full, the carry goes to entered[0]. When that
                        // is also 1, locks[2] blocks 6, entered[1] is set to 1 and flags[5] to
                        // 1.
                        if (checkoutGame.entered[1] >= 4) {
                            if (checkoutGame.entered[0] == 1 && checkoutGame.entered[1] >= 4) {
                                checkoutGame.locks[2] = 1;
                                checkoutGame.entered[1] = 1;
                                checkoutGame.flags[5] = 1;
                                return;
                            }
                            checkoutGame.entered[0] = 1;
                            checkoutGame.entered[1] = 0;
                            checkoutGame.flags[0] = 0;
                            checkoutGame
                                    .flags[1] =
                                    checkoutGame
                                            .flags[2] =
                                            checkoutGame
                                                    .flags[3] =
                                                    checkoutGame
                                                            .flags[4] =
                                                            checkoutGame.flags[5] = -1;
                            checkoutGame.entered[2] = 0;
                            return;
                        }
                        checkoutGame.flags[checkoutGame.entered[1] + 1] = 0;
                        checkoutGame.entered[1]++;
                        return;
                    }
                }
                break;
            case Canvas.KEY_NUM7:
                // 7 only records status for a slot without a target (column 8 of -1). It sets
                // column 0 to 2, column 2 to 1 and column 1 to 0, which 0 then rewards; for a
                // targeted slot with status column 0 at -1, it does nothing.
                if (state == 0 && selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1) {
                    if (checkoutGame.slotStatus[selectedSlot][0] == -1) {
                        if (checkoutGame.slots[selectedSlot][8] == -1) {
                            checkoutGame.flags[10] = 0;
                            checkoutGame.slotStatus[selectedSlot][1] = 0;
                            checkoutGame.slotStatus[selectedSlot][2] = 1;
                            checkoutGame.slotStatus[selectedSlot][0] = 2;
                            return;
                        }
                        break;
                    }
                    // Any press of 7 after slotStatus column 0 has been set fails the round with
                    // -2.
                    checkoutGame.scores[checkoutGame.roundIndex] = -2;
                    checkoutGame.phase[0] = 2;
                    sound.play(224, false);
                    return;
                }
                break;
            case Canvas.KEY_NUM8:
                // 8 drives the lowest counter, entered[3], on flags 6 to 9, and locks[3] locks
                // it.
                if (state == 0) {
                    if (selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1
                            && checkoutGame.flags[checkoutGame.entered[3] + 6] >= -1
                            && checkoutGame.locks[3] == 0) {
                        sound.play(210, false);
                        // At 4, entered[3] rolls over to 0 and, unless locks[2] is set, carries
                        // one step into entered[2] much as 6 does. In this key, the full case sets
                        // locks[1], and the carry into entered[0] also sets locks[0]. With
                        // locks[2] set, it sets locks[3] instead.
                        if (checkoutGame.entered[3] >= 4) {
                            checkoutGame.entered[3] = 0;
                            if (checkoutGame.locks[2] == 0) {
                                checkoutGame.entered[2]++;
                                checkoutGame.flags[5] = 1;
                                checkoutGame
                                        .flags[6] =
                                        checkoutGame
                                                .flags[7] =
                                                checkoutGame
                                                        .flags[8] =
                                                        checkoutGame.flags[9] = -1;
                                checkoutGame.flags[checkoutGame.entered[3] + 6] = -1;
                                if (checkoutGame.entered[2] >= 2) {
                                    checkoutGame.entered[2] = 0;
                                    checkoutGame.flags[5] = -1;
                                    if (checkoutGame.entered[1] >= 4) {
                                        if (checkoutGame.entered[0] == 1) {
                                            checkoutGame.locks[1] = 1;
                                            checkoutGame.entered[1] = 1;
                                            checkoutGame.flags[5] = 1;
                                            return;
                                        }
                                        checkoutGame.entered[0] = 1;
                                        checkoutGame.entered[1] = 0;
                                        checkoutGame.flags[0] = 0;
                                        checkoutGame
                                                .flags[1] =
                                                checkoutGame
                                                        .flags[2] =
                                                        checkoutGame
                                                                .flags[3] =
                                                                checkoutGame
                                                                        .flags[4] =
                                                                        checkoutGame.flags[5] = -1;
                                        checkoutGame.locks[0] = 1;
                                        checkoutGame.entered[2] = 0;
                                        return;
                                    }
                                    checkoutGame.flags[checkoutGame.entered[1] + 1] = 0;
                                    checkoutGame.entered[1]++;
                                    return;
                                }
                                // After the first of the two carry steps, entered[2] is 1 and the
                                // key just ends.
                                break;
                            }
                            checkoutGame.locks[3] = 1;
                            return;
                        }
                        sound.play(210, false);
                        // Below 4, the next flag is marked and entered[3] advances. Reaching the
                        // maximum of 1, 4, 1, 4 sets locks[3], which blocks further presses.
                        checkoutGame.flags[checkoutGame.entered[3] + 6] = 0;
                        checkoutGame.entered[3]++;
                        if (checkoutGame.entered[0] == 1
                                && checkoutGame.entered[1] == 4
                                && checkoutGame.entered[2] == 1
                                && checkoutGame.entered[3] == 4) {
                            checkoutGame.locks[3] = 1;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case Canvas.KEY_NUM9:
                // 9 works once per reset, because it sets flags[11] to 0. It advances slotStatus
                // column 2 by one while that is not above the target in column 8; for example,
                // target 3 with status 3 gives 4.
                if (state == 0 && selectedSlot != -1 && checkoutGame.slots[selectedSlot][0] != -1
                        && checkoutGame.flags[11] == -1) {
                    if (checkoutGame.slots[selectedSlot][8]
                            >= checkoutGame.slotStatus[selectedSlot][2]) {
                        // A slot whose status column 0 is still -1 cannot use 9 and fails the
                        // round with -2.
                        if (checkoutGame.slotStatus[selectedSlot][0] == -1) {
                            checkoutGame.phase[0] = 2;
                            sound.play(224, false);
                            checkoutGame.scores[checkoutGame.roundIndex] = -2;
                            return;
                        }
                        checkoutGame.flags[11] = 0;
                        checkoutGame.slotStatus[selectedSlot][0] = 1;
                        checkoutGame.slotStatus[selectedSlot][2]++;
                        checkoutGame.slotStatus[selectedSlot][3] = 0;
                        sound.play(200, false);
                        return;
                    }
                    // A status already past the target also fails the round with -2.
                    checkoutGame.phase[0] = 2;
                    checkoutGame.scores[checkoutGame.roundIndex] = -2;
                    sound.play(224, false);
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Key handling for the deliveryGame mini-game: moves the cursor, or shifts a row or column when selectedSlot is 1
    private void handleDeliveryKey(int keyCode) {
        // Every move or shift requires moveTimer[0] to be 0, so nothing starts while it is
        // nonzero.
        switch (keyCode) {
            case -7:
                if (state == 0) {
                    state = 4;
                    loadMenuImages(keyCode);
                    return;
                }
                handleMenuKey(keyCode);
                return;
            // -6, -5 and 5 toggle between cursor mode (-1) and shift mode (1). Any other
            // selectedSlot value, such as one left by another game, becomes 1.
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                if (state == 0) {
                    selectedSlot =
                            selectedSlot == 1 ? (byte) -1 : (byte) 1;
                    return;
                }
                handleMenuKey(keyCode);
                return;
            case -4:
            case Canvas.KEY_NUM6:
                // In cursor mode, right steps moveColumn across the six columns, wrapping 5 to 0.
                if (state == 0) {
                    if (deliveryGame.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            deliveryGame.moveColumn++;
                            if (deliveryGame.moveColumn > 5) {
                                deliveryGame.moveColumn = 0;
                                return;
                            }
                            break;
                        }
                        // In shift mode, the cursor row rotates right by one, and moveType 3
                        // records the direction. moveBuffer keeps the row as it was before the
                        // shift, and wrappedCell holds the last cell, so [a,b,c,d,e,f] becomes
                        // [f,a,b,c,d,e].
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            deliveryGame.moveType = 3;
                            for (byte i = 0; i < 6; i++) {
                                deliveryGame.moveBuffer[i] = deliveryGame.board[deliveryGame.moveRow]
                                        [i];
                            }
                            deliveryGame.wrappedCell = deliveryGame.board[deliveryGame.moveRow][5];
                            for (byte i = 5; i > 0; i--) {
                                deliveryGame.board[deliveryGame.moveRow][i] =
                                        deliveryGame.board
                                        [deliveryGame.moveRow]
                                        [i - 1];
                            }
                            deliveryGame.board[deliveryGame.moveRow][0] = deliveryGame.wrappedCell;
                            return;
                        }
                    }
                    // With selectedSlot neither -1 nor 1, the movement keys do nothing during
                    // play.
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -3:
            case Canvas.KEY_NUM4:
                if (state == 0) {
                    // Left moves the cursor the other way, wrapping 0 to 5.
                    if (deliveryGame.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            deliveryGame.moveColumn--;
                            if (deliveryGame.moveColumn < 0) {
                                deliveryGame.moveColumn = 5;
                                return;
                            }
                            break;
                        }
                        // Rotates the row left, [a,b,c,d,e,f] to [b,c,d,e,f,a], and records
                        // moveType 2.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            deliveryGame.moveType = 2;
                            for (byte i = 0; i < 6; i++) {
                                deliveryGame.moveBuffer[i] = deliveryGame.board[deliveryGame.moveRow]
                                        [i];
                            }
                            deliveryGame.wrappedCell = deliveryGame.board[deliveryGame.moveRow][0];
                            for (byte i = 0; i < 5; i++) {
                                deliveryGame.board[deliveryGame.moveRow][i] =
                                        deliveryGame.board
                                        [deliveryGame.moveRow]
                                        [i + 1];
                            }
                            deliveryGame.board[deliveryGame.moveRow][5] = deliveryGame.wrappedCell;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // 8 and -2 move the cursor row down by raising moveRow, wrapping 5 to 0.
                if (state == 0) {
                    if (deliveryGame.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            deliveryGame.moveRow++;
                            if (deliveryGame.moveRow > 5) {
                                deliveryGame.moveRow = 0;
                                return;
                            }
                            break;
                        }
                        // Rotates the cursor column down: the bottom cell moves to row 0, so a..f
                        // from top to bottom becomes f,a,b,c,d,e, with moveType 1. The bottom cell
                        // is saved in a local, so wrappedCell is left unchanged here.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            deliveryGame.moveType = 1;
                            if (deliveryGame.moveTimer[0] == 0) {
                                for (byte i = 0; i < 6; i++) {
                                    deliveryGame.moveBuffer[i] =
                                            deliveryGame.board[i][deliveryGame.moveColumn];
                                }
                            }
                            byte bottom = deliveryGame.board[5][deliveryGame.moveColumn];
                            for (byte i = 5; i > 0; i--) {
                                deliveryGame.board[i][deliveryGame.moveColumn] = deliveryGame.board
                                [i - 1][deliveryGame.moveColumn];
                            }
                            deliveryGame.board[0][deliveryGame.moveColumn] = bottom;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case -1:
            case Canvas.KEY_NUM2:
                // 2 and -1 move the cursor row up, wrapping 0 to 5.
                if (state == 0) {
                    if (deliveryGame.moveTimer[0] == 0) {
                        if (selectedSlot == -1) {
                            sound.play(504, false);
                            deliveryGame.moveRow--;
                            if (deliveryGame.moveRow < 0) {
                                deliveryGame.moveRow = 5;
                                return;
                            }
                            break;
                        }
                        // Rotates the column up: row 0 goes to the bottom, so a..f becomes
                        // b,c,d,e,f,a, with moveType 0.
                        if (selectedSlot == 1) {
                            sound.play(212, false);
                            deliveryGame.moveType = 0;
                            for (byte i = 0; i < 6; i++) {
                                deliveryGame.moveBuffer[i] =
                                        deliveryGame.board[i][deliveryGame.moveColumn];
                            }
                            deliveryGame.wrappedCell = deliveryGame.board[0][deliveryGame.moveColumn];
                            for (byte i = 0; i < 5; i++) {
                                deliveryGame.board[i][deliveryGame.moveColumn] =
                                        deliveryGame.board[i + 1][deliveryGame.moveColumn];
                            }
                            deliveryGame.board[5][deliveryGame.moveColumn] = deliveryGame.wrappedCell;
                            return;
                        }
                    }
                    break;
                }
                handleMenuKey(keyCode);
                return;
            case Canvas.KEY_NUM0:
                // 0 clears pendingReset, adds 50 to each of the 36 cells, loads stage 2 and adds
                // 50 to score. Outside play, this key is not forwarded to the menu handler.
                if (state == 0) {
                    deliveryGame.pendingReset = 0;
                    for (byte i = 0; i < 6; i++) {
                        for (byte j = 0; j < 6; j++) {
                            deliveryGame.board
                                    [i][j] += 50;
                        }
                    }
                    sound.play(214, false);
                    deliveryGame.loadStage(1 + 1);
                    score += 50;
                }
                break;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM3:
                // 1 and 3 have no role during play.
                if (state != 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /*
     * Routes key presses for three different mini-games into state changes on their shared objects
     * (memoryGame, quizGame, salesGame) and plays a sound effect for each outcome. Every handler
     * first checks this.state: at 0 the game is being played and keys act on the game; any other value
     * sends the key to handleMenuKey. Pressing -7 during play sets state 4 and calls loadMenuImages with
     * the key. selectedSlot is shared but means something different per handler: a digit cursor in
     * handleMemoryKey, the chosen answer in handleQuizKey (-2 while none is chosen), and the pressed
     * lane number in handleSalesKey.
     */

  /**
   * Number-entry game: digit keys fill memoryGame.playerInputs left to right, pound clears them,
   * and confirm (-6/-5) builds a number from the entered digits and compares it with the last
   * value of memoryGame.sequence times 100, recording 1 or 2 in results[currentRound].
   */
  private void handleMemoryKey(int key)
  {
    switch(key)
    {
    case -7:
      // The key leaves play for state 4 only when state is 0; in any other state the same key goes
      // to handleMenuKey instead.
      if (this.state == 0)
      {
        this.state = 4;
        loadMenuImages(key);
      }
      else
        handleMenuKey(key);
      break;
    case -6:
    case -5:
      if(this.state == 0)
      {
        if(this.memoryGame.state == 2)
        {
          // -1 marks a round still waiting for a confirm; any other value ignores confirm so one
          // round is judged once.
          if(memoryGame.animStep == -1)
          {
            // selectedSlot counts how many digits were entered, so 5 means all five positions are
            // filled and the answer is read as a five-digit number.
            if (selectedSlot == 5)
            {
              // Worked example: inputs 1,2,0,0,0 give 12000, which matches only when the last
              // sequence value is 120.
              int answer = memoryGame.playerInputs[0] * 10000 + memoryGame.playerInputs[1] * 1000
                + memoryGame.playerInputs[2] * 100 + memoryGame.playerInputs[3] * 10 + memoryGame.playerInputs[4];
              if(answer == (memoryGame.sequence[memoryGame.sequence.length - 1] * 100))
              {
                // 성공처리
                memoryGame.results[memoryGame.currentRound] = 1;
                sound.play(217, false);
                
                // correctCount counts correct answers; it is raised only on this success path and the
                // four-digit one.
                memoryGame.correctCount += 1;
              }
              else
              {
                // 실패처리
                sound.play(224, false);
                memoryGame.results[memoryGame.currentRound] = 2;
              }
            }
            
            else if (selectedSlot == 4)
            {
              // Four digits: inputs 3,5,0,0 give 3500, matching a last sequence value of 35; the
              // unused fifth entry is still -1 and is not read.
              int answer = memoryGame.playerInputs[0] * 1000
                + memoryGame.playerInputs[1] * 100 + memoryGame.playerInputs[2] * 10 + memoryGame.playerInputs[3];
              if (answer == memoryGame.sequence[memoryGame.sequence.length - 1] * 100)
              {
                // 성공처리
                memoryGame.results[memoryGame.currentRound] = 1;
                memoryGame.correctCount += 1;
                sound.play(217, false);
              }
              else
              {
                // 실패처리
                sound.play(224, false);
                memoryGame.results[memoryGame.currentRound] = 2;
              }
            }
            else
            {
              // Confirming with fewer than four digits always counts as wrong, with no comparison
              // made.
              sound.play(224, false);
              memoryGame.results[memoryGame.currentRound] = 2;
            }
            memoryGame.animStep = 0;  // 두번입력할 수 없도록
          }
        }
        else if(memoryGame.state == 3)
        {
          // State 3 is the popup opened by the star key; confirm closes it back to the entry state
          // 2 and drops its images.
          memoryGame.state = 2;
          popupImages = null;
        }
      }
      else
        handleMenuKey(key);
      break;
    case -4:
    case -3:
    case -2:
    case -1:
      // Arrow-style keys do nothing during play in this game; they only matter to handleMenuKey.
      if (this.state != 0)
      {
        handleMenuKey(key);
      }
      break;
    case Canvas.KEY_POUND:
      if (this.state == 0)
      {
        if (this.memoryGame.state == 2 && memoryGame.animStep == -1)
        {
          // Resets every position to -1 (empty) and moves the cursor back to the first digit,
          // allowed only while the round is still waiting for a confirm.
          for (byte i = 0; i < memoryGame.playerInputs.length; ++i)
          {
            memoryGame.playerInputs[i] = -1;
          }
          sound.play(219, false);
          selectedSlot = 0;
        }
      }
      break;
    case Canvas.KEY_STAR:
      if (this.state == 0)
      {
        // From memoryGame state 0, star starts the game: state 1, score reset to 0 and the
        // current sound stopped.
        if (memoryGame.state == 0)
        {
          memoryGame.state = 1;
          this.score  = 0;
          this.sound.stop();
        }
        else if (memoryGame.state == 2)
        {
          // peeksLeft limits how many times the popup can be opened; each opening spends one, and
          // at 0 the star key is ignored.
          if(memoryGame.peeksLeft > 0)
          {
            memoryGame.peeksLeft -= 1;
            memoryGame.state = 3;
            // Images are loaded only when the array is null, so reopening without a close in
            // between does not reload them.
            if(this.popupImages == null)
            {
              this.popupImages = new Image[4];
              loadImageSet(2);
            }
          }
        }
      }
      break;
    case Canvas.KEY_NUM0:
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
    case Canvas.KEY_NUM9:
      if (this.state == 0)
      {
        // A digit is stored only in entry state 2 while unconfirmed, only at an empty position,
        // and only while the cursor is at most 4; after the fifth digit the cursor is 5 and
        // further digits are ignored.
        if (memoryGame.state == 2 && memoryGame.animStep == -1 && selectedSlot <= 4
            && memoryGame.playerInputs[selectedSlot] == -1)
        {
          // key - KEY_NUM0 turns the key code into its digit 0..9.
          memoryGame.playerInputs[selectedSlot] = (byte) (key - Canvas.KEY_NUM0);
          sound.play(218, false);
          ++selectedSlot;
        }
      }
      else
        handleMenuKey(key);
      break;
    default:
    }
  }
  
  /**
   * Quiz game: keys 1-4 pick an answer for quizGame.questions[questionIndex], whose entry 5 holds
   * the correct text; once quizGame.phase is 2, confirm, arrows or 5 move to the next question and
   * the set ends after (mode+1)*10 questions.
   */
  private void handleQuizKey(int key)
  {
    switch(key)
    {
    case -7:
      if (this.state == 0)
      {
        sound.stop();
        this.state = 4;
        loadMenuImages(key);
      }
      else
      {
        handleMenuKey(key);
        // After handleMenuKey handles -7 outside play, the current question's questionState is reset
        // to 0.
        quizGame.questionState = 0;
      }        
      break;
    case -6:
    case -5:
    case -4:
    case -3:
    case -2:
    case -1:
    case Canvas.KEY_NUM5:
      if (this.state != 0)
      {
        handleMenuKey(key);
      }
      else
      {
        // Phase 2 is the only phase in which these keys advance; the next question starts with
        // score, questionState and phase all reset to 0.
        if(quizGame.phase == 2)
        {
          ++(quizGame.questionIndex);
          score = 0;
          quizGame.questionState = 0;
          quizGame.phase = 0;
          
          // Example: mode 1 ends the quiz when questionIndex reaches 20, then activityCode and the
          // loaded screen are both set to 35.
          if(quizGame.questionIndex >= (this.mode + 1) * 10)
          {
            activityCode = 35;
            loadScreen(35);
          }            
        }
      }
      break;
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
      if (this.state == 0)
      {
        // An answer is taken only while selectedSlot is -2 and the question is not in phase 2, so
        // a second key on the same question is ignored.
        if (selectedSlot == -2 && quizGame.phase != 2)
        {
          selectedSlot = (byte) (key - Canvas.KEY_NUM0);

          sound.play(218, false);
          // 정답
          if(quizGame.questions[quizGame.questionIndex][selectedSlot].equals(quizGame.questions[quizGame.questionIndex][5]))
          {
            quizGame.animState[0] = 0;
            quizGame.flashState[0] = 1;
            // correctCount counts correct answers across the quiz.
            quizGame.correctCount += 1;
            sound.play(217, false);
            
          }
          else
          {
            // Only mode 0 moves a wrong answer to phase 1; in other modes phase is left unchanged.
            if(mode == 0)
              quizGame.phase = 1;
            quizGame.animState[0] = 2;
            quizGame.flashState[0] = 2;
            sound.play(224, false);
          }
          // Records 1 (correct) or 2 (wrong) for this question index, copied from flashState[0].
          quizGame.answerStates[quizGame.questionIndex] = quizGame.flashState[0];
          quizGame.questionState = -1;
        }     
      }
      else
      {
        handleMenuKey(key);
      }
      break;
    case Canvas.KEY_NUM6:
    // Keys 6 and 8 only reach handleMenuKey; during play they are ignored.
    case Canvas.KEY_NUM8:
      if (this.state != 0)
      {
        handleMenuKey(key);
      }
      break;
    
    default:
    }
  }
  /**
   * Timing game with nine lanes in three rows of three: key n picks lane n-1 in row (n-1)/3, and
   * one press judges every visible lane of that row at once, then marks the row busy so it can be
   * judged only once until rowBusy is cleared.
   */
  private void handleSalesKey(int key)
  {
    switch(key)
    {
    case -7:
      if(this.state == 0) // 종료  
      {
        // 사용자 종료, 정산 화면 이동
        sound.stop();
        this.state = 4;
        loadMenuImages(key);
      }
      else
      {
        handleMenuKey(key);
    
        // When handleMenuKey brings state back to 0, looping sound 220 is started again.
        if(this.state == 0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    case -6:
    case -5:
      // -6/-5 have no effect during play here.
      if(this.state != 0)
      {
        handleMenuKey(key);
    
        if(this.state == 0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    case -4:
    case -3:
    case -2:
    case -1:
      if(this.state != 0)
      {
        handleMenuKey(key);
      }
      break;
    case Canvas.KEY_NUM1:
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM3:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM5:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM7:
    case Canvas.KEY_NUM8:
    case Canvas.KEY_NUM9:
      if(this.state == 0)
      {
        this.selectedSlot = (byte)(key - Canvas.KEY_NUM0);
        switch(this.selectedSlot)
        {
        case 1 :
        case 2 :
        case 3 : 
          // The row index is (selectedSlot-1)/3, so keys 1-3 test rowBusy[0]; a busy row ignores
          // the press entirely.
          if (salesGame.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 0; i < 3; ++i)
            {
              // A lane is judged only if laneState[i][0] is not -1 and its position
              // laneState[i][1] lies at least one sprite width inside both screen edges; lanes
              // outside that band are left untouched.
              if (salesGame.laneState[i][0] != -1 && salesGame.laneState[i][1] >= 0 + images[salesGame.spriteTable[i][0]].getWidth()
                  && salesGame.laneState[i][1] <= screenWidth - images[salesGame.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    // Window width is w = base + extra around target laneState[i][4]; the upper
                    // bound reads laneState[selectedSlot-1][4], which is the same lane here.
                    // Example: base 4, extra 2, target 100 gives grade 1 for 94..106, grade 2 for
                    // 90..110, grade 3 for 86..114, else 4.
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2]) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2] * 2) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2] * 3) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    // Without the extra term only the base width is used: base 4, target 100 gives
                    // grade 1 for 96..104, grade 2 for 92..108, grade 3 for 88..112, else 4.
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2]) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 2) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 3) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  // Every other visible lane in the same row is graded 4, the same as a miss, and
                  // also starts disappearing.
                  salesGame.laneState[i][6] = 4;
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                // Set once per judged lane, all in the same row; if no lane of the row is visible,
                // the row stays free and the next press is judged again.
                salesGame.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
          
        case 4 :
        case 5 :
        case 6 :
          // Same judgement as keys 1-3, with the loop limited to lanes 3..5 of row 1.
          if (salesGame.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 3; i < 6; ++i)
            {
              if (salesGame.laneState[i][0] != -1 && salesGame.laneState[i][1] >= 0 + images[salesGame.spriteTable[i][0]].getWidth()
                  && salesGame.laneState[i][1] <= screenWidth - images[salesGame.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2]) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2] * 2) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2] * 3) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2]) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 2) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 3) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  salesGame.laneState[i][6] = 4;
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                salesGame.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
          
        case 7 :
        case 8 :
        case 9 :
          // Same judgement again for lanes 6..8 of row 2.
          if (salesGame.rowBusy[(selectedSlot - 1) / 3] == 0)
          {
            for (byte i = 6; i < 9; ++i)
            {
              if (salesGame.laneState[i][0] != -1 && salesGame.laneState[i][1] >= 0 + images[salesGame.spriteTable[i][0]].getWidth()
                  && salesGame.laneState[i][1] <= screenWidth - images[salesGame.spriteTable[i][0]].getWidth())
              {
                if (i == (selectedSlot - 1))
                {
                  // 애니메이션 확인 + 시각 확인
                  if(grid[3][0] != 0)
                  {
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2]) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot- 1][4] + (salesGame.timings[stats[9]*3 + 2] * 2) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) - salesGame.timings[(grid[3][0]-1)*3 + 2] <= salesGame.laneState[i][1]
                        && salesGame.laneState[selectedSlot - 1][4] + (salesGame.timings[stats[9]*3 + 2] * 3) + salesGame.timings[(grid[3][0]-1)*3 + 2] >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  else
                  {
                    if(salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2]) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2]) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 1;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 2) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 2) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 2;
                      
                      sound.play(221, false);
                    }
                    else if (salesGame.laneState[i][4] - (salesGame.timings[stats[9]*3 + 2] * 3) <= salesGame.laneState[i][1]
                        && salesGame.laneState[i][4] + (salesGame.timings[stats[9]*3 + 2] * 3) >= salesGame.laneState[i][1])
                    {
                      salesGame.laneState[i][6] = 3;
                      
                      sound.play(221, false);
                    }
                    else
                      salesGame.laneState[i][6] = 4; // 지각
                  }
                  
                  
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }
                else  
                {
                  salesGame.laneState[i][6] = 4;
                  salesGame.laneState[i][5] = 0;  // 캐릭터 사라짐 시작
                }

                salesGame.rowBusy[i / 3] = 1;
              }
            }
          }
          
          break;
        default:
        }
      }
      else
      {
        // Outside play, digit keys go to handleMenuKey, and returning to state 0 restarts looping
        // sound 220.
        handleMenuKey(key);
        
        if(this.state == 0)  // 게임 다시 시작
        {
          sound.play(220, true);
        }
      }
      break;
    default:
    }
  }

    /*
     * Routes key presses into the shared makingGame, draws the bottom dialogue panel with
     * speaker portraits, names and body text, and moves game progress to and from SaveStore record
     * files. While state is 0, keys change makingGame fields (stage, cursor, lane, timer, pressPhase,
     * effect, flags); any other state passes the key to handleMenuKey. loadGameData unpacks a 104-byte
     * record and a 61-int record into the canvas's arrays and scalars in a fixed layout. It then picks
     * the scene to resume from battleSubState, resultCode, level, inBattle and sceneSuspended. The drawing
     * helpers take RGB triples or digit strips and put the clip back to the full screen after clipped
     * draws, and a seeded LCG supplies random values in a range.
     */
    public PngCodec pngCodec;
    private SaveStore saveStore;

    /**
     * Keys 50, 56, 52 and 54 (the digit keys 2, 8, 4, 6) and the negative codes -1..-4 map to
     * directions 0..3 and are checked against cells[cursor][0] while stage is 4. For example, with
     * cells[2][0] == 1 and cursor 2, pressing 56 stores 1 in cells[2][1], sets effect[0] to 6 and
     * moves cursor to 3. Other digit keys act on stage, lane, pressPhase and timer, and when state
     * is not 0 every key except 53 and 57 goes to handleMenuKey.
     */
    private void handleMakingKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (state == 0) {
                    // The cursor bound stops input once every cell has been answered, so extra
                    // presses change nothing and cannot index past the array.
                    if ((makingGame.stage == 4) && (makingGame.cursor < makingGame.cells.length)) {
                        if (makingGame.cells[makingGame.cursor][0] == 0) {
                            makingGame.cells[makingGame.cursor][1] = 0;
                            makingGame.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            // A wrong direction stores -2 as the answer, switches the effect to 7
                            // and raises flags[3]; the cursor still advances, so a miss uses up
                            // the cell.
                            makingGame.cells[makingGame.cursor][1] = -2;
                            makingGame.effect[0] = 7;
                            sound.play(224, false);
                            makingGame.flags[3] = 1;
                        }
                        makingGame.cursor++;
                    }
                } else {
                    handleMenuKey(keyCode);
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (state == 0) {
                    if ((makingGame.stage == 4) && (makingGame.cursor < makingGame.cells.length)) {
                        if (makingGame.cells[makingGame.cursor][0] == 1) {
                            makingGame.cells[makingGame.cursor][1] = 1;
                            makingGame.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            makingGame.cells[makingGame.cursor][1] = -2;
                            makingGame.effect[0] = 7;
                            makingGame.flags[3] = 1;
                            sound.play(224, false);
                        }
                        makingGame.cursor++;
                    }
                } else {
                    handleMenuKey(keyCode);
                }

                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (state == 0) {
                    if ((makingGame.stage == 4) && (makingGame.cursor < makingGame.cells.length)) {
                        if (makingGame.cells[makingGame.cursor][0] == 2) {
                            makingGame.cells[makingGame.cursor][1] = 2;
                            makingGame.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            makingGame.cells[makingGame.cursor][1] = -2;
                            makingGame.effect[0] = 7;
                            makingGame.flags[3] = 1;
                            sound.play(224, false);
                        }
                        makingGame.cursor++;
                    }
                } else {
                    handleMenuKey(keyCode);
                }

                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (state == 0) {
                    if ((makingGame.stage == 4) && (makingGame.cursor < makingGame.cells.length)) {
                        if (makingGame.cells[makingGame.cursor][0] == 3) {
                            makingGame.cells[makingGame.cursor][1] = 3;
                            makingGame.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            makingGame.cells[makingGame.cursor][1] = -2;
                            makingGame.effect[0] = 7;
                            makingGame.flags[3] = 1;
                            sound.play(224, false);
                        }
                        makingGame.cursor++;
                    }
                } else {
                    handleMenuKey(keyCode);
                }

                break;
            // These two codes do nothing while state is 0; in any other state they reach
            // handleMenuKey.
            case -5:
            case -6:
                if (state != 0) {
                    handleMenuKey(keyCode);
                }
                break;
            case -7:
                // In state 0 this key moves state to 4 and passes the key code on to
                // loadMenuImages.
                if (state == 0) {
                    state = 4;
                    loadMenuImages(keyCode);
                } else {
                    handleMenuKey(keyCode);
                }
                break;
            case Canvas.KEY_NUM5:
                // Only starts the press phase from stage 0 when pressPhase is still -1, so
                // repeated presses do not restart it.
                if ((state == 0) && (makingGame.stage == 0) && (makingGame.pressPhase == -1)) {
                    makingGame.pressPhase = 0;
                    makingGame.timer = -1;
                }

                break;
            case Canvas.KEY_NUM1:
                if (state == 0) {
                    // A running press phase (pressPhase > 0) takes priority and ends with done = 1
                    // before any stage check; key 51 has no such check.
                    if (makingGame.pressPhase > 0) {
                        makingGame.done = 1;
                    } else if (makingGame.stage == 1) {
                        makingGame.timer = -1;
                        makingGame.lane = 1;
                        pendingChoice = 1;
                        sound.play(221, true);
                    } else if (makingGame.stage == 3) {
                        makingGame.effect[0] = 1;
                        makingGame.stage = 4;
                        makingGame.lane = 0;
                        makingGame.flags[2] = 1;
                        makingGame.pressPhase = -1;
                    } else if ((makingGame.stage == 2) || (makingGame.stage == 0)) {
                        makingGame.spare = 1;
                        makingGame.timer = -1;
                    }
                } else {
                    handleMenuKey(keyCode);
                }

                break;
            case Canvas.KEY_NUM3:
                if (state == 0) {
                    // Mirrors key 49 with stage 2 and lane 2 as the chooser, while stages 0 and 1
                    // set spare instead.
                    if (makingGame.stage == 2) {
                        makingGame.timer = -1;
                        makingGame.lane = 2;
                        pendingChoice = 2;
                        sound.play(221, true);
                    } else if (makingGame.stage == 3) {
                        makingGame.effect[0] = 1;
                        makingGame.stage = 4;
                        makingGame.lane = 0;
                        makingGame.flags[2] = 1;
                        makingGame.pressPhase = -1;
                    } else if ((makingGame.stage == 1) || (makingGame.stage == 0)) {
                        makingGame.spare = 1;
                        makingGame.timer = -1;
                    }
                } else {
                    handleMenuKey(keyCode);
                }

                break;
            case Canvas.KEY_NUM9:
                // Only accepted in stage 3 once effect[0] has gone back to -1; it then selects
                // lane 4 and restarts the press phase and the timer.
                if ((state == 0) && (makingGame.stage == 3) && (makingGame.effect[0] == -1)) {
                    makingGame.pressPhase = 0;
                    makingGame.lane = 4;
                    makingGame.timer = -1;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Layers the frame first: two thin strips above the box, an outer box, a lighter inner fill
     * and a dark text area. Then drawMode >= 100 or == 80 draws the right-hand speaker
     * charNames[1] with errorMessages[errorIndex] and returns early, so scriptLines is skipped.
     * Otherwise charFaceIds[level] chooses the layout: 0 puts the portrait on the left, a positive
     * id on the right, -10 shows no portrait and a fixed label, and any other negative id draws
     * only the frame and text.
     */
    private void drawPanel(Graphics g) {
        fillRect(g, 22, screenHeight - 24 - 35, screenWidth - 44, 1, 97, 61, 28);
        fillRect(g, 22, screenHeight - 24 - 34, screenWidth - 44, 2, 251, 224, 118);
        fillRect(g, 0, screenHeight - 22 - 24, screenWidth, 46, 97, 61, 28);
        fillRect(g, 1, screenHeight - 22 - 24, screenWidth - 2, 45, 251, 224, 118);
        fillRect(g, 3, screenHeight - 24 - 32, screenWidth - 6, 53, 64, 27, 61);

        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so these two images hang off the left
        // and right screen edges by 3 pixels.
        g.drawImage(cardImages[0], -3, screenHeight - 32 - 4, 36);
        g.drawImage(cardImages[1], screenWidth + 3, screenHeight - 32 - 4, 40);

        if (drawMode >= 100) {
            g.drawImage(faceImages[1], screenWidth - 2, screenHeight - 65 - 4, 40);

            // The clip window is always the 29x29 square at x 189; moving the image left by 0, 29
            // or 58 pixels shows a different 29-pixel column of faceSpecialImage. For id 3 the
            // image starts at 160, so its columns 29..57 appear in x 189..217.
            if (charFaceIds[1] == 2) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 189, screenHeight - 136);
            } else if (charFaceIds[1] == 3) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 160, screenHeight - 136);
            } else if (charFaceIds[1] == 4) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 131, screenHeight - 136);
            }

            g.drawImage(cardImages[3], screenWidth - 12, screenHeight - 46 - 4, 40);

            // Twenty-five copies of cardImages[4], 2 pixels apart from x 170, tile the name bar
            // out to x 218 between the end pieces drawn next.
            for (byte i = 0; i < 25; i = (byte) (i + 1)) {
                g.drawImage(cardImages[4], 170 + (i << 1), screenHeight - 46 - 4, 36);
            }

            g.drawImage(cardImages[2], 162, screenHeight - 46 - 4, 36);
            g.drawImage(cardImages[0], 157, screenHeight - 48 - 6, 36);
            TextRenderer.drawText(g, charNames[1], 178, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
            TextRenderer.drawText(g, errorMessages[errorIndex], 20, screenHeight - 22 - 22 - 7, 0, 16777215, 200, 2);
            return;
        }
        // Same as the drawMode >= 100 branch but without the special-face overlay.
        if (drawMode == 80) {
            g.drawImage(faceImages[1], screenWidth - 2, screenHeight - 65 - 4, 40);
            g.drawImage(cardImages[3], screenWidth - 12, screenHeight - 46 - 4, 40);

            for (byte i = 0; i < 25; i = (byte) (i + 1)) {
                g.drawImage(cardImages[4], 170 + (i << 1), screenHeight - 46 - 4, 36);
            }
            g.drawImage(cardImages[2], 162, screenHeight - 46 - 4, 36);
            g.drawImage(cardImages[0], 157, screenHeight - 48 - 6, 36);
            TextRenderer.drawText(g, charNames[1], 178, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
            TextRenderer.drawText(g, errorMessages[errorIndex], 20, screenHeight - 22 - 22 - 7, 0, 16777215, 200, 2);
            return;
        }
        // charFaceIds is indexed by level, so level must be within its length; id 0 mirrors the
        // layout to the left side, with the bar tiled from x 21.
        if (charFaceIds[level] == 0) {
            g.drawImage(faceImages[0], 2, screenHeight - 65 - 4, 36);
            g.drawImage(cardImages[2], 13, screenHeight - 46 - 4, 36);
            for (byte i = 0; i < 25; i = (byte) (i + 1)) {
                g.drawImage(cardImages[4], 21 + (i << 1), screenHeight - 46 - 4, 36);
            }
            g.drawImage(cardImages[3], 71, screenHeight - 46 - 4, 36);
            g.drawImage(cardImages[1], 55, screenHeight - 48 - 6, 36);
            TextRenderer.drawText(g, charNames[charFaceIds[level]], 25, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
        } else if (charFaceIds[level] > 0) {
            // A positive id also indexes faceImages and charNames, so both arrays need an entry
            // for every id used.
            g.drawImage(faceImages[charFaceIds[level]], screenWidth - 2, screenHeight - 65 - 4, 40);

            if (charFaceIds[level] == 2) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 189, screenHeight - 136);
            } else if (charFaceIds[level] == 3) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 160, screenHeight - 136);
            } else if (charFaceIds[level] == 4) {
                drawImageClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 131, screenHeight - 136);
            }

            g.drawImage(cardImages[3], screenWidth - 12, screenHeight - 46 - 4, 40);

            for (int i = 0; i < 25; i++) {
                g.drawImage(cardImages[4], 170 + (i << 1), screenHeight - 46 - 4, 36);
            }

            g.drawImage(cardImages[2], 162, screenHeight - 46 - 4, 36);
            g.drawImage(cardImages[0], 157, screenHeight - 48 - 6, 36);
            TextRenderer.drawText(g, charNames[charFaceIds[level]], 178, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
        } else if (charFaceIds[level] == -10) {
            g.drawImage(cardImages[3], screenWidth - 12, screenHeight - 46 - 4, 40);
            for (byte i = 0; i < 25; i = (byte) (i + 1)) {
                g.drawImage(cardImages[4], 170 + (i << 1), screenHeight - 46 - 4, 36);
            }
            g.drawImage(cardImages[2], 162, screenHeight - 46 - 4, 36);
            g.drawImage(cardImages[0], 157, screenHeight - 48 - 6, 36);
            if (screenId == 10) {
                TextRenderer.drawText(g, "美智", 178, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
            } else {
                TextRenderer.drawText(g, "龙套", 178, screenHeight - 64 - 9, 0, 16777215, screenWidth, 0);
            }
        }

        // Every path that did not return early draws the body text from scriptLines[level].
        TextRenderer.drawText(g, scriptLines[level], 20, screenHeight - 40 - 4 - 4, 0, 16777215, 200, 2);
    }

    /**
     * Adds to stats[1] according to the slot type stored in itemIndexes[slot]. Type 3 looks up
     * costTable[3] at the column given by dayTiers[slot + 3], so items 0..2 read dayTiers 3..5,
     * and multiplies by 100. Type 4 adds a flat 50000. Types 8..11 read bonusValues[4..7] times
     * 10000; for example, type 9 adds bonusValues[5] * 10000. Any other type adds nothing.
     */
    private void refundSlot(byte slot) {
        switch (itemIndexes[slot]) {
            case 3:
                stats[1] += costTable[itemIndexes[slot]][dayTiers[slot + 3]] * 100;
                break;
            case 4:
                stats[1] += 50000;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                stats[1] += bonusValues[(itemIndexes[slot] - 4)] * 10000;
        }
    }

    /**
     * clipX and clipY are the clip window on screen, not a position in src; the whole image is drawn
     * at destX, destY with TOP|LEFT (20), so only the part under the window appears. A negative
     * clipX starts the window at 0 and narrows it by the same amount, keeping only the on-screen
     * part. Resetting the clip afterwards keeps later drawing from being cut to this window.
     */
    public final void drawImageClipped(Graphics g, Image src, int clipX, int clipY, int clipWidth, int clipHeight, int destX, int destY) {
        if (clipX < 0) {
            g.setClip(0, clipY, clipWidth + clipX, clipHeight);
        } else {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        g.drawImage(src, destX, destY, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Sets the colour on every call, so the line never uses a colour left over from an earlier
     * draw.
     */
    private static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.fillRect(x, y, w, h);
    }

    /**
     * Graphics.drawRect outlines width + 1 by height + 1 pixels, so subtracting 1 makes the
     * outline cover exactly w by h.
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Loads prefix0.png .. prefix(count-1).png from the /240/ folder; for example,
     * loadImages(3, "face") reads face0, face1 and face2. The first failure ends the loop
     * silently, so that entry and all later ones stay null.
     */
    public static Image[] loadImages(int count, String prefix) {
        Image[] images = new Image[count];
        try {
            for (int i = 0; i < count; i++) {
                images[i] = Image.createImage(new StringBuffer().append("/240/").append(prefix).append(i).append(".png").toString());
            }
        } catch (Exception e) {
        }
        return images;
    }

    /**
     * Returns null when the image cannot be created.
     */
    public static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/240/").append(name).append(".png").toString());
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Reads the raw PNG bytes, lets rewriteChunks work on that array and decodes the same array,
     * ignoring any return value. Unlike the other loaders there is no try/catch, so failures reach
     * the caller. The codec is dropped and a collection requested right after decoding.
     */
    public final Image loadMirrorImage(String resourceName) {
        Image image = null;
        pngCodec = new PngCodec();
        byte[] pngData = pngCodec.loadResource(new StringBuffer().append("/240/").append(resourceName).append(".png").toString());

        pngCodec.rewriteChunks(pngData);
        image = Image.createImage(pngData, 0, pngData.length);
        pngCodec = null;
        System.gc();

        return image;
    }

    // Draws the digits of value right to left, each clipped out of a strip of digit glyphs
    public static void drawNumber(Graphics g, Image img, int value, int x, int y, int digitWidth, int digitHeight) {
        int i = 0;
        do {
            // Digit i's window moves left by digitWidth - 1 each step, so neighbouring digits
            // share one pixel column.
            g.setClip(x - i * (digitWidth - 1), y, digitWidth, digitHeight);
            // The strip holds glyphs 0..9 side by side, each digitWidth wide, so shifting it left
            // by digit * digitWidth puts the right glyph under the window. For 42 at x 100 with
            // width 8, the 2 draws at 100 - 16 = 84, then the 4 clips at 93 with the strip at 100
            // - 32 - 7 = 61.
            g.drawImage(img, x - value % 10 * digitWidth - i * (digitWidth - 1), y, 20);
            value /= 10;
            // The do-while runs at least once, so a value of 0 still draws a single 0.
            i++;
        } while (value > 0);
    }

    /**
     * Returns the magnitude of value; 0 gives 0.
     */
    private static int absolute(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    // Linear congruential generator returning a value in [low, high]
    public final int random(int low, int high) {
        // Each step multiplies by 1103515245, adds 12345 and divides by 65536, dropping the low 16
        // bits; the result becomes the new seed.
        seed = (seed * 1103515245L + 12345L) / 65536L;
        // Overflow can make the seed negative, so the remainder lies between -(span-1) and span-1;
        // absolute folds it to 0..span-1. For low 1 and high 6 the span is 6, giving 0..5 and then
        // 1..6. When high is low - 1 the span is 0 and the modulo divides by zero.
        return absolute((int) (seed % (high - low + 1))) + low;
    }

    /**
     * Creates a fresh SaveStore for the call and drops it at the end. Case 1 builds coffee_0.dat
     * only. Case 2 builds coffee_1..3, and also coffee_0.dat the first time settings[4] is 0,
     * setting the flag to 1 before that call rather than after.
     */
    private void saveGameData(int i) {
        saveStore = new SaveStore(this);
        switch (i) {
            case 1:
                saveStore.buildSaveData("coffee_0.dat");
                break;
            case 2:
                saveStore.buildSaveData("coffee_1.dat");
                saveStore.buildSaveData("coffee_2.dat");
                saveStore.buildSaveData("coffee_3.dat");
                if (settings[4] == 0) {
                    settings[4] = 1;
                    saveStore.buildSaveData("coffee_0.dat");
                }
        }
        saveStore = null;
    }

    /**
     * Case 1 reloads settings only. Case 2 restores the whole game and then decides which scene
     * to resume.
     */
    private void loadGameData(int i) {
        System.gc();
        saveStore = new SaveStore(this);
        switch (i) {
            case 1:
                settings = saveStore.loadBytes("coffee_0.dat", 5);
                break;
            case 2:
                byte[] tmp = null;
                // Byte layout: 0-11 grid as six pairs (grid[2][1] is tmp[5]), 12-77 levelBytes,
                // 78-83 currentDate as three pairs, 84-89 dayTiers, 90-92 itemIndexes, and 93-103
                // the single-byte fields in the order below.
                tmp = saveStore.loadBytes("coffee_1.dat", 104);

                for (byte n = 0; n < 6; n = (byte) (n + 1)) {
                    for (byte j = 0; j < 2; j = (byte) (j + 1)) {
                        grid[n][j] = tmp[(n << 1) + j];
                    }
                }
                for (byte n = 0; n < 66; n = (byte) (n + 1)) {
                    levelBytes[n] = tmp[n + 12];
                }
                for (byte n = 0; n < 3; n = (byte) (n + 1)) {
                    currentDate[n][0] = tmp[78 + (n << 1)];
                    currentDate[n][1] = tmp[78 + (n << 1) + 1];
                }
                for (byte n = 0; n < 6; n = (byte) (n + 1)) {
                    dayTiers[n] = tmp[n + 84];
                }
                for (byte n = 0; n < 3; n = (byte) (n + 1)) {
                    itemIndexes[n] = tmp[n + 90];
                }
                dayIndex = tmp[93];
                level = tmp[94];
                screenId = tmp[95];
                eventId = tmp[96];
                inBattle = tmp[97];
                sceneSuspended = tmp[98];
                battleSubState = tmp[99];
                scriptId = tmp[100];
                popupId = tmp[101];
                mode = tmp[102];
                resultCode = tmp[103];
                // Int layout: 0-11 stats, 12-59 gridOffsets as six rows of eight
                // (gridOffsets[1][3] is tmpInt[23]), and 60 maxStamina.
                int[] tmpInt = saveStore.loadInts("coffee_2.dat", 61);
                for (byte n = 0; n < 12; n = (byte) (n + 1)) {
                    stats[n] = tmpInt[n];
                }
                for (byte n = 0; n < 6; n = (byte) (n + 1)) {
                    for (byte j = 0; j < 8; j = (byte) (j + 1)) {
                        gridOffsets[n][j] = tmpInt[12 + (n << 3) + j];
                    }
                }
                maxStamina = tmpInt[60];
                currentScript = saveStore.loadString("coffee_3.dat");
        }
        switch (i) {
            case 2:
                // Value -100 resumes through selectNextScene only when resultCode is 1, otherwise
                // it goes to scene 12 with screenId 100. Values 0-3 and 5 call prepareScene only
                // when level is nonzero and inBattle is 0. All other values, 4 included, go to
                // scene 12 when resultCode is -1, else prepareScene when sceneSuspended is 1.
                switch (battleSubState) {
                    case -100:
                        if (resultCode == 1) {
                            selectNextScene();
                        } else {
                            nextScene = 12;
                            screenId = 100;
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        if (level != 0) {
                            if (inBattle == 0) {
                                prepareScene();
                            } else {
                                selectNextScene();
                            }
                        } else {
                            selectNextScene();
                        }
                        break;
                    default:
                        if (resultCode == -1) {
                            nextScene = 12;
                            screenId = 100;
                            // This early return leaves the method before the final saveStore =
                            // null line.
                            return;
                        }
                        if (sceneSuspended == 1) {
                            prepareScene();
                        } else {
                            selectNextScene();
                        }
                }
                break;
        }
        saveStore = null;
    }

    // Draws label followed by text, grouping the digits of text by thousands
    private void drawDigits(Graphics g, String label, String text, int x, int y, int color, int reserved) {
        // Only lengths 1 to 9 are drawn; an empty string or one of ten or more characters draws
        // nothing, not even the label. For example, "1234567" becomes label + "1,234,567". A sign
        // counts as a character, so "-1234" becomes "-1,234".
        switch (text.length()) {
            case 4:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 1)).append(",").append(text.substring(1, 4)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 5:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 2)).append(",").append(text.substring(2, 5)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 6:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 3)).append(",").append(text.substring(3, 6)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 7:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 1)).append(",").append(text.substring(1, 4)).append(",").append(text.substring(4, 7)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 8:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 2)).append(",").append(text.substring(2, 5)).append(",").append(text.substring(5, 8)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 9:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text.substring(0, 3)).append(",").append(text.substring(3, 6)).append(",").append(text.substring(6, 9)).toString(), x, y, 0, color, screenWidth, 0);
                break;
            case 1:
            case 2:
            case 3:
                TextRenderer.drawTextWithGlyphs(g, new StringBuffer().append(label).append(text).toString(), x, y, 0, color, screenWidth, 0);
        }
    }

    /**
     * Uses the same grouping rule as drawDigits but draws with the platform font via
     * drawString, using the caller's anchor and a packed RGB colour that is set first.
     */
    private static void drawSplitString(Graphics g, String label, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        switch (text.length()) {
            case 4:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 1)).append(",").append(text.substring(1, 4)).toString(), x, y, anchor);
                break;
            case 5:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 2)).append(",").append(text.substring(2, 5)).toString(), x, y, anchor);
                break;
            case 6:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 3)).append(",").append(text.substring(3, 6)).toString(), x, y, anchor);
                break;
            case 7:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 1)).append(",").append(text.substring(1, 4)).append(",").append(text.substring(4, 7)).toString(), x, y, anchor);
                break;
            case 8:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 2)).append(",").append(text.substring(2, 5)).append(",").append(text.substring(5, 8)).toString(), x, y, anchor);
                break;
            case 9:
                g.drawString(new StringBuffer().append(label).append(text.substring(0, 3)).append(",").append(text.substring(3, 6)).append(",").append(text.substring(6, 9)).toString(), x, y, anchor);
                break;
            case 1:
            case 2:
            case 3:
                g.drawString(new StringBuffer().append(label).append(text).toString(), x, y, anchor);
        }
    }

    /*
     * Drives a fixed 240 by 320 screen. paintTransition paints one of two things: a transition frame while
     * fadingOut is set, or a staged status screen. On that screen, subState 4 loads the images, 5
     * loads the text and gauge offsets, and other values draw every frame. enterState resets
     * per-screen state and loads the text, images and mini-game object that a numeric state needs.
     * saveAfterActivity wraps saveGameData(2) with temporary changes to dayIndex, inBattle and the slot
     * dates. Shared fields carry the screen data: itemIndexes, currentDate and dayTiers hold three
     * slot entries, and stats[0] against maxStamina fills the gauge.
     */

    /**
     * Paints one frame. When fadingOut is set, subState 0 finishes the transition by switching
     * screenId to nextScene, and subStates 1 to 4 repaint the backdrop chosen by scene. Otherwise
     * subStates 4 and 5 load resources, and every other subState draws the status screen from the
     * loaded images and text.
     */
    private void paintTransition(Graphics g, int scene) {
        if (fadingOut) {
            switch (subState) {
                case 0: {
                    subState = 0;
                    fadingOut = false;
                    screenId = nextScene;
                    return;
                }

                case 1:
                case 2:
                case 3:
                case 4:
                    switch (scene) {
                        case 2:
                            drawMainMenu(g);
                            return;

                        case 80:
                        case 90:
                            paintScreen(backGraphics, scene, g);
                            drawState(g, (byte) scene);
                            return;

                        case 10:
                            // For scene 10, level 0 uses background 80 on its own, while any
                            // other level uses background 0 with the schedule drawn on top;
                            // drawPanel follows in both cases.
                            if (level == 0)
                                paintScreen(backGraphics, 80, g);
                            else {
                                paintScreen(backGraphics, 0, g);
                                drawSchedule(g);
                            }
                            drawPanel(g);
                            return;

                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 21:
                        case 22:
                            paintScreen(backGraphics, bgIndex, g);
                            drawState(g, bgIndex);
                            return;

                        case 110: 
                            paintScreen(backGraphics, 90, g);
                            drawState(g, (byte) scene);
                            return;

                        case 120: 
                            paintScreen(backGraphics, 1, g);
                            drawDigits(g, "", new StringBuffer().append(stats[1]).append("").toString(), 118, 12, 0xffffff, 0);
                            return;

                        default:
                            return;
                    }

                default:
                    return;
            }
        }
        switch (subState) {
            case 5:
                // random(1, 102) picks which helpData_ file supplies the two help lines (title
                // and body).
                helpPage = (byte) random(1, 102);
                helpLines = loadStrings((new StringBuffer()).append("helpData_").append(helpPage).toString(), 2);
                helpPage = 0;
                // At stats[0] of 30 or less, popup images popup_23 to popup_26 are loaded once,
                // guarded by lowStaminaWarning.
                if (stats[0] <= 30 && lowStaminaWarning == 0) {
                    lowStaminaWarning = 1;
                    popupImages = new Image[4];
                    for (byte i = 0; i < 4; i++)
                        popupImages[i] = loadImage((new StringBuffer()).append("gamePopup/popup_").append(i + 23).toString());

                }
                shineOffsets = new short[4];
                // Both shines start at the same offsets. Each frame adds 2 to entries 2 and 3, and
                // a shine is drawn at x = 56 + offset, so 56 draws at 112.
                shineOffsets[2] = shineOffsets[0] = 56;
                shineOffsets[3] = shineOffsets[1] = -36;
                // The sound starts when the text is loaded, before any drawing frame.
                sound.play(300, true);
                break;

            case 4:
                // Slots 4 and 6 stay null, and drawing only reads 0, 1, 2, 3, 5 and 7. barImages
                // must already be loaded elsewhere, because the default branch draws barImages[1].
                optionImages = new Image[8];
                optionImages[0] = loadImage("loading/loading_0");
                optionImages[1] = loadImage("gameSelect/mapObj_12");
                optionImages[2] = loadImage("loading/loading_2");
                optionImages[3] = loadImage("charState/state_1");
                optionImages[5] = loadImage("loading/loading_1");
                optionImages[7] = loadImage("miniGame_8/mini_8_1");
                break;

            default: {
                // tiled background, every other row shifted by half a tile
                for (int row = 0; row < 12; row++) {
                    // 12 rows of 27 pixels and 6 columns of 54 pixels give 324 by 324, which
                    // covers the 240 by 320 screen even with the 27-pixel shift.
                    for (byte col = 0; col < 6; col++)
                        if (row % 2 == 0)
                            g.drawImage(optionImages[7], -27 + col * 54, 0 + row * 27, 20);

                        else
                            g.drawImage(optionImages[7], col * 54, 0 + row * 27, 20);
                }

                fillRect(g, 11, 32, 218, 110, 1, 135, 234);
                fillRect(g, 13, 30, 214, 2, 13, 0, 113);
                fillRect(g, 13, 142, 214, 2, 13, 0, 113);
                fillRect(g, 229, 34, 2, 106, 13, 0, 113);
                // The four corner calls cut different 4 by 4 parts from optionImages[3] to round
                // the panel edges. The same pattern frames the top bar and the slot panel.
                drawImageClipped(g, optionImages[3], 9, 30, 4, 4, 9, 30);
                drawImageClipped(g, optionImages[3], 227, 30, 4, 4, 223, 30);
                drawImageClipped(g, optionImages[3], 9, 140, 4, 4, 1, 140);
                drawImageClipped(g, optionImages[3], 227, 140, 4, 4, 215, 140);
                fillRect(g, 9, 32, 2, 109, 13, 0, 113);
                // The two bar pieces move apart when frameToggle is 1, one to the left and one to
                // the right.
                drawImageClipped(g, barImages[1], 15 - frameToggle, 36, 9, 13, 15 - frameToggle, 36);
                drawImageClipped(g, barImages[1], 83 + frameToggle, 36, 9, 13, 74 + frameToggle, 36);
                g.drawImage(optionImages[2], 29, 35, 20);
                TextRenderer.drawText(g, helpLines[1], 20, 55, 0, 0xffffff, 220, 0);
                TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(helpLines[0]).append("").toString(), 64, 38, 0, 0xffffff, 220, 0);
                // In playMode 3 the frame ends after the help text and the loading image. The top
                // bar, gauge and slot panel are skipped, and the step resets to 5 with menuIndex
                // 100.
                if (playMode == 3) {
                    subState = 5;
                    menuIndex = 100;
                    g.drawImage(optionImages[0], screenWidth / 2, screenHeight - 20, 3);
                    return;
                }
                fillRect(g, 10, 6, 220, 20, 8, 0, 115);
                fillRect(g, 13, 5, 214, 2, 13, 0, 113);
                fillRect(g, 13, 25, 214, 2, 13, 0, 113);
                fillRect(g, 9, 9, 2, 16, 13, 0, 113);
                fillRect(g, 229, 9, 2, 16, 13, 0, 113);
                drawImageClipped(g, optionImages[3], 9, 5, 4, 4, 9, 5);
                drawImageClipped(g, optionImages[3], 227, 5, 4, 4, 223, 5);
                drawImageClipped(g, optionImages[3], 9, 23, 4, 4, 1, 23);
                drawImageClipped(g, optionImages[3], 227, 23, 4, 4, 215, 23);
                g.drawImage(optionImages[1], 16, 8, 20);
                drawRect(g, 147, 9, 60, 14, 58, 134, 163);
                // At 40 or less the value text turns red. The fill width is stats[0] * 58 / maxStamina
                // in integer math, so stats[0] 20 with maxStamina 100 fills 11 of the 58 pixels.
                if (stats[0] <= 40) {
                    TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(stats[0]).append("/").append(maxStamina).toString(), 70, 10, 0, 0xff0018, screenWidth, 0);
                    fillRect(g, 148, 10, (stats[0] * 58) / maxStamina, 12, 255, 36, 186);
                } else {
                    TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(stats[0]).append("/").append(maxStamina).toString(), 70, 10, 0, 0xffffff, screenWidth, 0);
                    fillRect(g, 148, 10, (stats[0] * 58) / maxStamina, 12, 58, 134, 163);
                }
                // scrolling shine inside the gauge
                g.setClip(148, 8, 58, 14);
                for (byte i = 0; i < 2; i++) {
                    shineOffsets[i + 2] += 2;
                    g.drawImage(optionImages[5], 56 + shineOffsets[i + 2], 11, 20);
                    // When a shine passes offset 152 it jumps back 90 behind the other one. For
                    // example, entry 2 reaches 152 after 48 frames, entry 3 is then at 58, so
                    // entry 2 restarts at -32.
                    if (shineOffsets[i + 2] >= 152)
                        if (i == 0)
                            shineOffsets[i + 2] = (short) (shineOffsets[3] - 90);
                        else
                            shineOffsets[i + 2] = (short) (shineOffsets[2] - 90);
                }

                // The full-screen clip must be restored, or the slot panel below would be clipped
                // to the gauge.
                g.setClip(0, 0, screenWidth, screenHeight);
                if (itemIndexes[0] != -1) {
                    fillRect(g, 11, 196, 218, 85, 87, 200, 255);
                    fillRect(g, 13, 195, 214, 2, 13, 0, 113);
                    fillRect(g, 9, 199, 2, 79, 13, 0, 113);
                    fillRect(g, 229, 199, 2, 79, 13, 0, 113);
                    fillRect(g, 13, 279, 214, 2, 13, 0, 113);
                    drawImageClipped(g, optionImages[3], 9, 195, 4, 4, 9, 195);
                    drawImageClipped(g, optionImages[3], 227, 195, 4, 4, 223, 195);
                    drawImageClipped(g, optionImages[3], 9, 277, 4, 4, 1, 277);
                    drawImageClipped(g, optionImages[3], 227, 277, 4, 4, 215, 277);
                    fillRect(g, 15, 202, 73, 23, 255, 255, 255);
                    fillRect(g, 89, 202, 136, 23, 255, 255, 255);
                    fillRect(g, 15, 226, 73, 23, 135, 248, 255);
                    fillRect(g, 89, 226, 136, 23, 135, 248, 255);
                    fillRect(g, 15, 250, 73, 23, 255, 255, 255);
                    fillRect(g, 89, 250, 136, 23, 255, 255, 255);
                    // Each slot row sits at 206 + slot * (lineHeight + 3). The slot equal to
                    // dayIndex has its date in red, and dayIndex 3 highlights none.
                    for (byte slot = 0; slot < 3; slot++) {
                        if (slot == dayIndex) {
                            g.setColor(0xff0018);
                            // currentDate[slot][0] is 1-based: minus 1 it selects the calendarDays
                            // row, and currentDate[slot][1] selects the entry in that row.
                            g.drawString((new StringBuffer()).append(currentDate[slot][0]).append("\u6708").append(calendarDays[currentDate[slot][0] - 1][currentDate[slot][1]]).append("\u65E5").toString(), 20, 206 + slot * (TextRenderer.lineHeight + 3), 20);
                        } else {
                            g.setColor(0);
                            g.drawString((new StringBuffer()).append(currentDate[slot][0]).append("\u6708").append(calendarDays[currentDate[slot][0] - 1][currentDate[slot][1]]).append("\u65E5").toString(), 20, 206 + slot * (TextRenderer.lineHeight + 3), 20);
                        }
                        switch (itemIndexes[slot]) {
                            case 4:
                                // Value 4 depends on mode. Mode 1 shows a fixed string for slots 0
                                // and 1 and the label for slot 2. Mode 2 shows nothing. Other
                                // modes show the label.
                                if (mode == 1) {
                                    switch (slot) {
                                        case 0:
                                        case 1:
                                            TextRenderer.drawText(g, "\u590D\u4E60", 100, 206 + slot * (TextRenderer.lineHeight + 3), 0, 0, 220, 0);
                                            break;

                                        case 2:
                                            TextRenderer.drawText(g, labels[itemIndexes[slot]], 100, 206 + slot * (TextRenderer.lineHeight + 3), 0, 0, 220, 0);
                                            break;
                                    }
                                    break;
                                }
                                if (mode != 2)
                                    TextRenderer.drawText(g, labels[itemIndexes[slot]], 100, 206 + slot * (TextRenderer.lineHeight + 3), 0, 0, 220, 0);
                                break;

                            default:
                                switch (itemIndexes[slot]) {
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                        // Values 8 to 11 map to itemNames 0 to 3, so 10 shows
                                        // itemNames[2].
                                        TextRenderer.drawText(g, itemNames[itemIndexes[slot] - 8], 100, 206 + slot * (TextRenderer.lineHeight + 3), 0, 0, 220, 0);
                                        break;

                                    default:
                                        // Any other value shows its label followed by a bracketed
                                        // placeNames entry, chosen by dayTiers[slot + 3] offset
                                        // by 7. This row uses 208 and a 2-pixel gap instead of 206
                                        // and 3.
                                        TextRenderer.drawText(g, (new StringBuffer()).append(labels[itemIndexes[slot]]).append("[").append(placeNames[7 + dayTiers[slot + 3]]).append("]").toString(), 100, 208 + slot * (TextRenderer.lineHeight + 2), 0, 0, 220, 0);
                                        break;
                                }
                                break;
                        }
                    }

                }
                // The warning frame appears only with all three slots filled, the low-stat flag
                // set, mode 0, level 0 and scriptId not 120.
                if (lowStaminaWarning == 1 && itemIndexes[0] != -1 && itemIndexes[1] != -1 && itemIndexes[2] != -1 && mode == 0 && scriptId != 120 && level == 0) {
                    drawFrame(g, 22, 92, 211, 105, 2, 1, 0xbc);
                    TextRenderer.drawText(g, "\u4F53\u529B\u4E0D\u8DB3,\u4F4F\u9662\u4E2D.", 35, 93, 0, 0, 205, 0);
                }
                g.drawImage(optionImages[0], screenWidth / 2, screenHeight - 13, 3);
                // Any step above 5 returns to 5 with menuIndex 100, which reloads the help text
                // and gauge offsets on the next frame.
                if (subState >= 6) {
                    subState = 5;
                    menuIndex = 100;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Prepares a new numeric scene. The first switch loads script text for the dialogue states 10,
     * 11, 14 and 80. The second loads the screen, images or mini-game object, and sets bgIndex for
     * the backdrop that paintTransition paints.
     */
    private void enterState(int scene) {
        System.gc();
        backgroundReady = false;
        frameCount = 0;
        switch (scene) {
            case 10:
            case 11:
            case 14:
            case 80:
                // Text paging starts again from the first line, so a new script never continues
                // from the previous page position.
                TextRenderer.startIndex = 0;
                TextRenderer.breakIndex = 0;
                TextRenderer.textEnded = 0;
                loadCharacters(currentScript);
                scriptLines = new String[charFaceIds.length];
                scriptLines = loadStrings(currentScript, charFaceIds.length);
                loadImageSet(1);
                break;

            default:
                break;
        }
        switch (scene) {
            default:
                break;

            case 2:
            case 10:
                loadScreen(scene);
                break;

            case 13:
                loadScreen(13);
                bgIndex = 0;
                break;

            case 11:
            case 12:
                loadScreen(12);
                bgIndex = 1;
                popupImages = new Image[4];
                loadImageSet(2);
                break;

            case 14:
                cursorIndex = 0;
                loadScreen(12);
                bgIndex = 1;
                break;

            case 120: 
                // Slot 9 of the 13 stays null. Slots 0 to 3 hold map_0 to map_3, 5 and 6 hold
                // map_4 and map_5, and 10 and 11 hold map_8 and map_9.
                introImages = new Image[13];
                for (byte i = 0; i < 4; i++)
                    introImages[i] = loadImage((new StringBuffer()).append("gameSelect/map_").append(i).toString());

                for (byte i = 0; i < 2; i++) {
                    introImages[i + 5] = loadImage((new StringBuffer()).append("gameSelect/map_").append(i + 4).toString());
                    introImages[i + 10] = loadImage((new StringBuffer()).append("gameSelect/map_").append(i + 8).toString());
                }

                introImages[7] = loadImage("charState/stateObj_1");
                introImages[8] = loadImage("gameSelect/map_6");
                introImages[4] = loadMirrorImage("gameSelect/map_2");
                introImages[12] = loadImage("gameSelect/map_8_1");
                bgIndex = 1;
                byte modeId;
                // The text set follows the selected slot value, except that 5 uses set 3 and 6
                // uses set 5.
                switch (itemIndexes[dayIndex]) {
                    case 5:
                        modeId = 3;
                        break;

                    case 6:
                        modeId = 5;
                        break;

                    default:
                        modeId = itemIndexes[dayIndex];
                        break;
                }
                TextRenderer.startIndex = 0;
                TextRenderer.breakIndex = 0;
                TextRenderer.textEnded = 0;
                level = 0;
                battleSubState = 0;
                loadCharacters((new StringBuffer()).append("TempMode_").append(modeId).toString());
                // One of several variants is picked at random and read as 6 lines. Its last line
                // is then replaced by the third line of a randomly chosen question file.
                scriptLines = loadTextFixed((new StringBuffer()).append("TempMode_").append(modeId).append("_").append(random(0, 2)).toString(), 6);
                errorMessages = loadStrings((new StringBuffer()).append("TempModeQ_").append(random(1, 49)).toString(), 3);
                scriptLines[5] = errorMessages[2];
                loadImageSet(1);
                popupImages = new Image[4];
                loadImageSet(2);
                break;

            case 110: 
                loadScreen(scene);
                break;

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
                System.gc();
                // Mini-game states drop the large image and text arrays before creating the game
                // object, so the game has memory to use.
                cardImages = null;
                faceImages = null;
                effectImages = null;
                errorMessages = null;
                scriptLines = null;
                charNames = null;
                pointerImages = null;
                guests = null;
                menuImages = null;
                icons = null;
                backgroundReady = false;
                // Unless screenId is 100, it is derived from the slot value: values up to 4
                // subtract 15 (2 gives -13) and larger values subtract 20 (6 gives -14).
                if (screenId != 100)
                    if (itemIndexes[dayIndex] <= 4)
                        screenId = itemIndexes[dayIndex] - 15;
                    else
                        screenId = itemIndexes[dayIndex] - 20;
                selectedSlot = -1;
                // Each slot value from 0 to 6 creates its own game object. Values 3 and 4 also
                // reset score, and set selectedSlot to 0 and -2 instead of -1.
                switch (itemIndexes[dayIndex]) {
                    case 0:
                        cleaningGame = new MiniGame(this);
                        cleaningGame.phase = 0;
                        break;

                    case 1:
                        checkoutGame = new MiniGameView(this);
                        break;

                    case 2:
                        deliveryGame = new MatchBoard(this);
                        break;

                    case 3:
                        memoryGame = new FoodPickGame(this);
                        score = 0;
                        selectedSlot = 0;
                        break;

                    case 4:
                        score = 0;
                        selectedSlot = -2;
                        quizGame = new QuizScreen(this);
                        break;

                    case 5:
                        salesGame = new MiniGame7(this);
                        break;

                    case 6:
                        makingGame = new MiniGame8(this);
                        break;
                }
                backgroundReady = false;
                activityCode = 32;
                loadScreen(activityCode);
                // States 15 to 19 map to bgIndex 2 to 6 and states 21 and 22 to 7 and 8, which
                // keeps the indexes contiguous across the missing scene 20.
                if (scene >= 21)
                    bgIndex = (byte) (scene - 14);
                else
                    bgIndex = (byte) (scene - 13);
                break;

            case 80:
            case 90:
                bgIndex = (byte) scene;
                loadScreen(scene);
                break;
        }
    }

    public final void setSize(int width, int height) {
        // The canvas size is always 240 by 320, whatever arguments are passed, and the back buffer
        // and its Graphics are created at that size.
        width = screenWidth = 240;
        height = screenHeight = 320;
        backBuffer = Image.createImage(width, height);
        backGraphics = backBuffer.getGraphics();
    }

    private void saveAfterActivity(int command) {
        switch (command) {
            case 1:
                // At level 0, dayIndex goes up by one and inBattle is 1 only while
                // saveGameData(2) runs; both are put back afterwards.
                if (level == 0)
                    dayIndex++;
                inBattle = 1;
                saveGameData(2);
                if (level == 0)
                    dayIndex--;
                inBattle = 0;
                break;

            case 2:
                mode = 0;
                byte slot = 0;
                // Empties all three slots and moves each day index forward by 3 so
                // saveGameData(2) sees later dates. The loop after the call moves them back by 3,
                // while the slots stay empty, dayIndex stays 3 and mode ends at 1.
                do {
                    if (slot >= 3)
                        break;
                    itemIndexes[slot] = -1;
                    currentDate[slot][1] += 3;
                    slot++;
                } while (true);
                dayIndex = 3;
                sceneSuspended = 0;
                saveGameData(2);
                slot = 0;
                do {
                    if (slot >= 3)
                        break;
                    currentDate[slot][1] -= 3;
                    slot++;
                } while (true);
                mode = 1;
                break;
        }
    }

}
