/*
 * Drives a fixed 240 by 320 screen. drawScene paints one of two things: a transition frame while
 * fadingOut is set, or a staged status screen. On that screen, subState 4 loads the images, 5
 * loads the text and gauge offsets, and other values draw every frame. enterState resets
 * per-screen state and loads the text, images and mini-game object that a numeric state needs.
 * handleCommand wraps loadResources(2) with temporary changes to difficulty, inBattle and the slot
 * dates. Shared fields carry the screen data: itemIndexes, currentDate and hintFlags hold three
 * slot entries, and stats[0] against bonus fills the gauge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public Coffee coffee;
    public SoundPlayer sound;
    public GameData gameData;
    private MiniGame introScene;
    private MiniGameView battleScreen;
    private MatchBoard brewBoard;
    private FoodPickGame dialogScreen;
    private QuizScreen cupView;
    private MiniGame7 effectView;
    private MiniGame8 battleState;
    /**
     * Step counter for drawScene: 4 loads images, 5 loads text and offsets, and any other value
     * draws. In the fadingOut branch, 0 ends the transition and 1 to 4 redraw it.
     */
    private byte subState;
    private byte mode2;
    public byte phase;
    /**
     * Set to 1 once the extra popup images are loaded in subState 5, so they load only once. It
     * also enables the warning frame drawn in the default branch.
     */
    private byte helpIndex;
    private byte menuIndex;
    public byte state;
    private byte endingId;
    public byte mode;
    private byte nextAction;
    public byte busyFlag;
    public byte difficulty;
    public byte[] hintFlags;
    public byte selectedSlot;
    public byte cursor;
    public byte comboCount;
    public byte level;
    private byte[] charFaceIds;
    public byte subMode;
    /**
     * Background index handed to paintScreen for states 11 to 22. enterState sets it, for example
     * 15 gives 2 and 22 gives 8.
     */
    private byte bgIndex;
    public byte inBattle;
    /**
     * Borrowed in subState 5 to hold the random help text number, then reset to 0.
     */
    private byte busy;
    public byte battleSubState;
    private byte[][] calendarDays;
    public byte[][] currentDate;
    /**
     * Three slot entries whose values pick the label, name or mini-game. -1 marks an empty slot,
     * and the detail panel is drawn only when slot 0 is not empty.
     */
    public byte[] itemIndexes;
    public short score;
    public int screenWidth;
    public int screenHeight;
    public int screenId;
    /**
     * Screen id copied into screenId when the fadingOut branch reaches subState 0.
     */
    private int nextScene;
    public int frameCount;
    public int animFrame2;
    public int activityCode;
    public int[] stats;
    /**
     * Divisor for the gauge width and the shown maximum, so it must be nonzero whenever the gauge
     * is drawn.
     */
    public int bonus;
    /**
     * Gauge shine offsets. Entries 2 and 3 move each frame; entries 0 and 1 keep the start values
     * set in subState 5.
     */
    private short[] hintSteps;
    private String[] itemNames;
    private String[] labels;
    private String[] choiceNames2;
    private String[] helpLines;
    private String[] charNames;
    private String[] endingText;
    private String[] errorMessages;
    public String currentScript;
    public Image[] introImages;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean animating;
    private boolean fadingOut;

    /**
     * Paints one frame. When fadingOut is set, subState 0 finishes the transition by switching
     * screenId to nextScene, and subStates 1 to 4 repaint the backdrop chosen by action. Otherwise
     * subStates 4 and 5 load resources, and every other subState draws the status screen from the
     * loaded images and text.
     */
    private void drawScene(Graphics g, int action) {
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
                    switch (action) {
                        case 2:
                            drawSaveMenu(g);
                            return;

                        case 80:
                        case 90:
                            paintScreen(backGraphics, action, g);
                            drawState(g, (byte) action);
                            return;

                        case 10:
                            // For action 10, level 0 uses background 80 on its own, while any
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
                            drawState(g, (byte) action);
                            return;

                        case 120: 
                            paintScreen(backGraphics, 1, g);
                            drawSplitText(g, "", new StringBuffer().append(stats[1]).append("").toString(), 118, 12, 0xffffff, 0);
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
                // nextRandom(1, 102) picks which helpData_ file supplies the two help lines (title
                // and body).
                busy = (byte) nextRandom(1, 102);
                helpLines = loadTextLines((new StringBuffer()).append("helpData_").append(busy).toString(), 2);
                busy = 0;
                // At stats[0] of 30 or less, popup images popup_23 to popup_26 are loaded once,
                // guarded by helpIndex.
                if (stats[0] <= 30 && helpIndex == 0) {
                    helpIndex = 1;
                    popupImages = new Image[4];
                    for (byte i = 0; i < 4; i++)
                        popupImages[i] = loadImage((new StringBuffer()).append("gamePopup/popup_").append(i + 23).toString());

                }
                hintSteps = new short[4];
                // Both shines start at the same offsets. Each frame adds 2 to entries 2 and 3, and
                // a shine is drawn at x = 56 + offset, so 56 draws at 112.
                hintSteps[2] = hintSteps[0] = 56;
                hintSteps[3] = hintSteps[1] = -36;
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
                // The two bar pieces move apart as animFrame2 grows, one to the left and one to
                // the right.
                drawImageClipped(g, barImages[1], 15 - animFrame2, 36, 9, 13, 15 - animFrame2, 36);
                drawImageClipped(g, barImages[1], 83 + animFrame2, 36, 9, 13, 74 + animFrame2, 36);
                g.drawImage(optionImages[2], 29, 35, 20);
                TextRenderer.drawText(g, helpLines[1], 20, 55, 0, 0xffffff, 220, 0);
                TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(helpLines[0]).append("").toString(), 64, 38, 0, 0xffffff, 220, 0);
                // In phase 3 the frame ends after the help text and the loading image. The top
                // bar, gauge and slot panel are skipped, and the step resets to 5 with menuIndex
                // 100.
                if (phase == 3) {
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
                // At 40 or less the value text turns red. The fill width is stats[0] * 58 / bonus
                // in integer math, so stats[0] 20 with bonus 100 fills 11 of the 58 pixels.
                if (stats[0] <= 40) {
                    TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(stats[0]).append("/").append(bonus).toString(), 70, 10, 0, 0xff0018, screenWidth, 0);
                    fillRect(g, 148, 10, (stats[0] * 58) / bonus, 12, 255, 36, 186);
                } else {
                    TextRenderer.drawTextWithGlyphs(g, (new StringBuffer()).append(stats[0]).append("/").append(bonus).toString(), 70, 10, 0, 0xffffff, screenWidth, 0);
                    fillRect(g, 148, 10, (stats[0] * 58) / bonus, 12, 58, 134, 163);
                }
                // scrolling shine inside the gauge
                g.setClip(148, 8, 58, 14);
                for (byte i = 0; i < 2; i++) {
                    hintSteps[i + 2] += 2;
                    g.drawImage(optionImages[5], 56 + hintSteps[i + 2], 11, 20);
                    // When a shine passes offset 152 it jumps back 90 behind the other one. For
                    // example, entry 2 reaches 152 after 48 frames, entry 3 is then at 58, so
                    // entry 2 restarts at -32.
                    if (hintSteps[i + 2] >= 152)
                        if (i == 0)
                            hintSteps[i + 2] = (short) (hintSteps[3] - 90);
                        else
                            hintSteps[i + 2] = (short) (hintSteps[2] - 90);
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
                    // difficulty has its date in red, and difficulty 3 highlights none.
                    for (byte slot = 0; slot < 3; slot++) {
                        if (slot == difficulty) {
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
                                        // choiceNames2 entry, chosen by hintFlags[slot + 3] offset
                                        // by 7. This row uses 208 and a 2-pixel gap instead of 206
                                        // and 3.
                                        TextRenderer.drawText(g, (new StringBuffer()).append(labels[itemIndexes[slot]]).append("[").append(choiceNames2[7 + hintFlags[slot + 3]]).append("]").toString(), 100, 208 + slot * (TextRenderer.lineHeight + 2), 0, 0, 220, 0);
                                        break;
                                }
                                break;
                        }
                    }

                }
                // The warning frame appears only with all three slots filled, the low-stat flag
                // set, mode 0, level 0 and comboCount not 120.
                if (helpIndex == 1 && itemIndexes[0] != -1 && itemIndexes[1] != -1 && itemIndexes[2] != -1 && mode == 0 && comboCount != 120 && level == 0) {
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
     * Prepares a new numeric state. The first switch loads script text for the dialogue states 10,
     * 11, 14 and 80. The second loads the screen, images or mini-game object, and sets bgIndex for
     * the backdrop that drawScene paints.
     */
    private void enterState(int state) {
        System.gc();
        animating = false;
        frameCount = 0;
        switch (state) {
            case 10:
            case 11:
            case 14:
            case 80:
                // Text paging starts again from the first line, so a new script never continues
                // from the previous page position.
                TextRenderer.startIndex = 0;
                TextRenderer.breakIndex = 0;
                TextRenderer.wrapFlag = 0;
                drawGroupHint(currentScript);
                endingText = new String[charFaceIds.length];
                endingText = loadTextLines(currentScript, charFaceIds.length);
                loadImageGroup(1);
                break;

            default:
                break;
        }
        switch (state) {
            default:
                break;

            case 2:
            case 10:
                loadScreen(state);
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
                loadImageGroup(2);
                break;

            case 14:
                mode2 = 0;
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
                introImages[4] = loadImageFromResource("gameSelect/map_2");
                introImages[12] = loadImage("gameSelect/map_8_1");
                bgIndex = 1;
                byte modeId;
                // The text set follows the selected slot value, except that 5 uses set 3 and 6
                // uses set 5.
                switch (itemIndexes[difficulty]) {
                    case 5:
                        modeId = 3;
                        break;

                    case 6:
                        modeId = 5;
                        break;

                    default:
                        modeId = itemIndexes[difficulty];
                        break;
                }
                TextRenderer.startIndex = 0;
                TextRenderer.breakIndex = 0;
                TextRenderer.wrapFlag = 0;
                level = 0;
                battleSubState = 0;
                drawGroupHint((new StringBuffer()).append("TempMode_").append(modeId).toString());
                // One of several variants is picked at random and read as 6 lines. Its last line
                // is then replaced by the third line of a randomly chosen question file.
                endingText = loadTextFixed((new StringBuffer()).append("TempMode_").append(modeId).append("_").append(nextRandom(0, 2)).toString(), 6);
                errorMessages = loadTextLines((new StringBuffer()).append("TempModeQ_").append(nextRandom(1, 49)).toString(), 3);
                endingText[5] = errorMessages[2];
                loadImageGroup(1);
                popupImages = new Image[4];
                loadImageGroup(2);
                break;

            case 110: 
                loadScreen(state);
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
                endingText = null;
                charNames = null;
                bgImages = null;
                frameImages = null;
                menuImages = null;
                backgrounds = null;
                animating = false;
                // Unless screenId is 100, it is derived from the slot value: values up to 4
                // subtract 15 (2 gives -13) and larger values subtract 20 (6 gives -14).
                if (screenId != 100)
                    if (itemIndexes[difficulty] <= 4)
                        screenId = itemIndexes[difficulty] - 15;
                    else
                        screenId = itemIndexes[difficulty] - 20;
                selectedSlot = -1;
                // Each slot value from 0 to 6 creates its own game object. Values 3 and 4 also
                // reset score, and set selectedSlot to 0 and -2 instead of -1.
                switch (itemIndexes[difficulty]) {
                    case 0:
                        introScene = new MiniGame(this);
                        introScene.phase = 0;
                        break;

                    case 1:
                        battleScreen = new MiniGameView(this);
                        break;

                    case 2:
                        brewBoard = new MatchBoard(this);
                        break;

                    case 3:
                        dialogScreen = new FoodPickGame(this);
                        score = 0;
                        selectedSlot = 0;
                        break;

                    case 4:
                        score = 0;
                        selectedSlot = -2;
                        cupView = new QuizScreen(this);
                        break;

                    case 5:
                        effectView = new MiniGame7(this);
                        break;

                    case 6:
                        battleState = new MiniGame8(this);
                        break;
                }
                animating = false;
                activityCode = 32;
                loadScreen(activityCode);
                // States 15 to 19 map to bgIndex 2 to 6 and states 21 and 22 to 7 and 8, which
                // keeps the indexes contiguous across the missing state 20.
                if (state >= 21)
                    bgIndex = (byte) (state - 14);
                else
                    bgIndex = (byte) (state - 13);
                break;

            case 80:
            case 90:
                bgIndex = (byte) state;
                loadScreen(state);
                break;
        }
    }

    public final void initBuffers(int width, int height) {
        // The canvas size is always 240 by 320, whatever arguments are passed, and the back buffer
        // and its Graphics are created at that size.
        width = screenWidth = 240;
        height = screenHeight = 320;
        backBuffer = Image.createImage(width, height);
        backGraphics = backBuffer.getGraphics();
    }

    private void handleCommand(int command) {
        switch (command) {
            case 1:
                // At level 0, difficulty goes up by one and inBattle is 1 only while
                // loadResources(2) runs; both are put back afterwards.
                if (level == 0)
                    difficulty++;
                inBattle = 1;
                loadResources(2);
                if (level == 0)
                    difficulty--;
                inBattle = 0;
                break;

            case 2:
                mode = 0;
                byte slot = 0;
                // Empties all three slots and moves each day index forward by 3 so
                // loadResources(2) sees later dates. The loop after the call moves them back by 3,
                // while the slots stay empty, difficulty stays 3 and mode ends at 1.
                do {
                    if (slot >= 3)
                        break;
                    itemIndexes[slot] = -1;
                    currentDate[slot][1] += 3;
                    slot++;
                } while (true);
                difficulty = 3;
                cursor = 0;
                loadResources(2);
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

	/**
	 * Image groups shared with the other screens. enterState sets several of them to null before a
	 * mini-game starts, so any later drawing of them must follow a reload.
	 */
	public Image[][] frameImages;
    private Image menuImages[];
    private Image popupImages[];
    public Image backgrounds[];
    private Image cardImages[];
    private Image faceImages[];
    private Image optionImages[];
    private Image effectImages[];
    private Image bgImages[];
    private Image barImages[];

}
