/*
 * Sets up the game's main canvas and its fixed data, and loads text and image resources on demand.
 * The constructor fills the lookup tables and starts the loop thread on this object. It then makes
 * a 240x320 off-screen buffer, loads screen 0, a glyph font and game data, sets up sound from the
 * static codeTable, and loads two banner images. loadTextParts and loadTextFixed read a UTF-8 file
 * under /txt/ and cut it at '|' marks. loadImageGroup frees memory and then fills a numbered set
 * of image slots, some of them in arrays it does not allocate itself.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: holds the game state, the tables of layout and balance values, and the
// helpers that load text files and groups of popup images.
public final class GameCanvas extends BufferedCanvas implements Runnable {

    public GameCanvas(Coffee game) {
        new StartupTask();
        loopThread = new Thread(this);
        mode = 0;
        hintFlags = new byte[6];
        selectedSlot = -1;
        levelBytes = new byte[66];
        action = -1;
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
        barOffsets = new short[]{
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
        helpFlags = new short[]{-1, 54, 106, -1, 54, 108, -1, 53, -1, 54, 0, 0, -1, 54};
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
        rowY = new short[]{16, 79, 126, 187, 45, 32, 48, 34, 0, 45, 77, 125, 19, 43, 67, 91, 118};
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
        guestNames = new String[]{"\u5b87\u742a", "\u9ea6\u514b", "\u7533\u59ec", "\u52cb\u5b50", "\u963f\u4e18"};
        String[] skillLevels = {"\u65b0\u624b", "\u4e2d\u7ea7", "\u719f\u7ec3", "3\u7ea7\u5496\u5561\u5e08", "2\u7ea7\u5496\u5561\u5e08", "1\u7ea7\u5496\u5561\u5e08"};
        choiceNames = new String[]{"\u53bb\u57ce\u91cc", "\u4f11\u606f", "\u53bb\u7279\u8bad", "\u9009\u9879"};
        choiceNames2 = new String[]{"\u6469\u5361\u5929\u7a7a", "\u8001\u8857\u5496\u5561", "\u6d53\u90c1\u4eba\u751f",
                "\u68a6\u5e7b\u65f6\u95f4", "\u4e66\u5e97", "\u590f\u65e5\u8bed\u5f55", "\u5bb6", "\u4f4e", "\u4e2d", "\u9ad8"};
        helpLines = new String[2];
        animating = false;
        fadingOut = false;
        finished = false;
        needsRedraw = false;
        introPhase = 1;
        exitMode = 0;
        lastSelection = -1;
        lastChoice = -1;
        lastMessage = "";
        bottomText = "";
        coffee = game;
        // codeTable[2] is 4 at class load, so unless it was changed earlier this reads
        // game.levels[4] as the repaint delay.
        super.repaintDelay = game.levels[codeTable[2]];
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
        keyHeld = 17;
        loadScreen(screenId);
        // The glyphs come from a BDF font resource and are loaded before any text is drawn.
        TextRenderer.loadGlyphs(getClass().getResourceAsStream("/sf.bdf"));
        loadGameData(1);
        // This test runs after loadGameData(1), so it sees whatever codeTable holds after that
        // call; when entry 4 is zero, entries 0 and 1 are set to 2 and 3 before prepareVolume
        // reads entry 0.
        if (codeTable[4] == 0) {
            codeTable[0] = 2;
            codeTable[1] = 3;
        }
        sound = new SoundPlayer(this);
        SoundPlayer.prepareVolume(codeTable[0]);
        // If either image fails to load, the trace is printed and that field, plus any not yet
        // reached, stays null.
        try {
            leftBanner = Image.createImage("/l.png");
            rIcon = Image.createImage("/R.png");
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
    public final String[] loadTextParts(String filename, int count) {
        String text = null;
        byte[] buffer = null;
        String[] parts = new String[count];
        int pos = 0;
        DataInputStream inputStream = new DataInputStream(
                getClass().getResourceAsStream("/txt/" + filename + ".txt"));
        try {
            int available = inputStream.available();
            buffer = new byte[available];
            inputStream.read(buffer);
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
            inputStream.read(buffer);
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
    private void loadImageGroup(int group) {
        Runtime.getRuntime().gc();
        switch (group) {
            case 1: {
                cardImages = new Image[5];
                cardImages[0] = loadImage("gamePopup/talkPopup");
                // Slots 0 and 1 get the same path through two different loaders.
                cardImages[1] = loadImageFromResource("gamePopup/talkPopup");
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
    private Image backBuffer;
    public int frameCount;
    public SoundPlayer sound;
    public GameData gameData;
    private MenuScene menuScene;
    private ShopScene shopScene;
    private CityScene cityScene;
    private TrainingScene trainingScene;
    private MiniGameScene miniGameScene;
    private EventScene eventScene;
    private DialogScene dialogScene;
    private ResultScene resultScene;
    private Image leftBanner;
    private Image rIcon;
    private Image bannerImage;

    public int screenWidth;
    public int screenHeight;
    public PaletteImageLoader hud;
    private Thread loopThread;
    private boolean finished;
    private boolean animating;

    private boolean fadingOut;
    private Image background;

    private Image barImages[];
    private Image faceSpecialImage;
    private Image backImage;

    /**
     * Starts at 17 in the constructor, not 0.
     */
    private byte keyHeld;
    private byte keyRepeat;
    private byte payload;
    public byte phase;
    private byte cursorX;
    private byte cursorY;
    private byte pageIndex;
    private byte slotIndex;
    private byte stepCount;
    public byte state;
    public int currentLevel;
    public byte resultCode;
    private byte eventCode;
    public byte mode;
    private byte lastInput;
    public byte busyFlag;
    private byte animFrame;
    public byte difficulty;
    public byte[] hintFlags;
    /**
     * Starts at -1, which no array index can equal.
     */
    public byte selectedSlot;
    private byte pendingChoice;
    private byte maxIndex;
    public byte screenId2;
    public byte toggle;
    /**
     * Static, so one copy is shared by every GameCanvas and keeps its values between instances.
     * The constructor reads entry 2 for the repaint delay, entry 4 to decide on the reset of
     * entries 0 and 1, and entry 0 for the volume.
     */
    public static byte codeTable[] = {2, 1, 4, 0, 0};
    public byte cursor;
    private byte helpCounter;
    public byte comboCount;
    public byte level;
    private byte charFaceIds[];
    public byte drawMode;
    private byte bossFlag;
    private byte bgIndex;
    public byte inBattle;
    private byte busy;
    /**
     * 66 bytes, zeroed when the constructor runs.
     */
    public byte levelBytes[];
    public byte action;
    public byte battleSubState;
    /**
     * Rows differ in length (13 to 17 bytes), so index through each row's own length or its
     * leading count.
     */
    private byte calendarDays[][];
    private byte navTable[][];
    /**
     * Three rows of two bytes, allocated zeroed in the constructor.
     */
    public byte currentDate[][];
    /**
     * Eleven entries, matching the length of columnDirections.
     */
    private byte columnHeights[];
    private byte columnDirections[];
    private byte columnCount;
    private byte aux;
    public byte itemIndexes[];
    private byte bonusValues[];
    public byte grid[][];
    private byte prices[];
    public short score;
    private short barOffsets[];
    private short layoutPositions[][];
    private short helpFlags[];
    private short costTable[][];
    public short shortFrames[];
    private short rowY[];
    private short colorTable[][][];
    public int screenId;
    private int nextScene;

    public int animFrame2;
    public int activityCode;
    public int stats[];
    public int bonus;
    private int bonusTable[];
    public int gridOffsets[][];
    private short hintSteps[];

    private long seed;
    private String talentNames[];

    private String itemNames[];
    private String labels[];
    private String guestNames[];
    private String choiceNames[];
    private String choiceNames2[];
    private String helpLines[];
    /**
     * charNames, endingText, dialogLines and errorMessages are never assigned in the constructor,
     * so they stay null until filled elsewhere.
     */
    private String charNames[];
    private String endingText[];
    private String dialogLines[];
    private String errorMessages[];
    public String currentScript;
    public Image frameImages[][];
    private Image menuImages[];
    /**
     * Never allocated in this class, yet loadImageGroup writes popupImages slots 0..9.
     */
    private Image popupImages[];
    public Image introImages[];
    public Image images[];
    public Image backgrounds[];
    private Image cardImages[];
    private Image faceImages[];
    private Image optionImages[];
    private Image effectImages[];
    private Image bgImages[];
    private Image cornerImages[];

    private int savedScreen;

    private boolean needsRedraw;
    private int savedLevel;
    private byte introPhase;
    private byte exitMode;
    private int lastSelection;
    private int lastChoice;
    /**
     * Starts as "" rather than null, like bottomText.
     */
    private String lastMessage;
    private String bottomText;
}
