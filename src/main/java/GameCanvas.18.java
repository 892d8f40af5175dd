/*
 * Routes battle key presses into the shared BattleState, draws the bottom dialogue panel with
 * speaker portraits, names and body text, and moves game progress to and from SaveStore record
 * files. While state is 0, keys change BattleState fields (stage, cursor, lane, timer, pressPhase,
 * effect, flags); any other state passes the key to handleKey. loadGameData unpacks a 104-byte
 * record and a 61-int record into the canvas's arrays and scalars in a fixed layout. It then picks
 * the scene to resume from battleSubState, resultCode, level, inBattle and cursor. The drawing
 * helpers take RGB triples or digit strips and put the clip back to the full screen after clipped
 * draws, and a seeded LCG supplies random values in a range.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public Coffee midlet;
    public SoundPlayer sound;
    public PngCodec hudGfx;
    public GameModule gameModule;
    private BattleState battleState;
    private SaveStore dataLoader;
    private byte velocity;
    private byte scrollDir;
    private byte quantity;
    private byte menuIndex;
    public byte state;
    public byte resultCode;
    public byte mode;
    private byte nextAction;
    public byte difficulty;
    public byte[] hintFlags;
    private byte pendingChoice;
    public byte screenId2;
    /**
     * Starts as {2, 1, 4, 0, 0}; loadGameData(1) replaces the whole array with the five bytes read
     * from coffee_0.dat, and loadResources(2) sets element 4 to 1 the first time it finds it 0.
     */
    public static byte[] codeTable = {2, 1, 4, 0, 0};
    public byte cursor;
    public byte comboCount;
    public byte level;
    private byte[] charFaceIds;
    public byte drawMode;
    public byte inBattle;
    public byte[] levelBytes;
    public byte action;
    public byte battleSubState;
    public byte[][] currentDate;
    public byte[] itemIndexes;
    private byte[] bonusValues;
    public byte[][] grid;
    private short[][] costTable;
    public int screenWidth;
    public int screenHeight;
    public int screenId;
    private int nextScene;
    public int[] stats;
    public int bonus;
    public int[][] gridOffsets;
    /**
     * State of the linear congruential generator; each nextRandom2 call replaces it with the next
     * value.
     */
    private long seed;
    private String[] charNames;
    private String[] endingText;
    private String[] errorMessages;
    public String currentScript;
    private Image[] cardImages;
    private Image[] faceImages;
    private Image faceSpecialImage;

    /**
     * Keys 50, 56, 52 and 54 (the digit keys 2, 8, 4, 6) and the negative codes -1..-4 map to
     * directions 0..3 and are checked against cells[cursor][0] while stage is 4. For example, with
     * cells[2][0] == 1 and cursor 2, pressing 56 stores 1 in cells[2][1], sets effect[0] to 6 and
     * moves cursor to 3. Other digit keys act on stage, lane, pressPhase and timer, and when state
     * is not 0 every key except 53 and 57 goes to handleKey.
     */
    private void handleBattleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                if (state == 0) {
                    // The cursor bound stops input once every cell has been answered, so extra
                    // presses change nothing and cannot index past the array.
                    if ((battleState.stage == 4) && (battleState.cursor < battleState.cells.length)) {
                        if (battleState.cells[battleState.cursor][0] == 0) {
                            battleState.cells[battleState.cursor][1] = 0;
                            battleState.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            // A wrong direction stores -2 as the answer, switches the effect to 7
                            // and raises flags[3]; the cursor still advances, so a miss uses up
                            // the cell.
                            battleState.cells[battleState.cursor][1] = -2;
                            battleState.effect[0] = 7;
                            sound.play(224, false);
                            battleState.flags[3] = 1;
                        }
                        battleState.cursor++;
                    }
                } else {
                    handleKey(keyCode);
                }
                break;
            case -2:
            case 56:
                if (state == 0) {
                    if ((battleState.stage == 4) && (battleState.cursor < battleState.cells.length)) {
                        if (battleState.cells[battleState.cursor][0] == 1) {
                            battleState.cells[battleState.cursor][1] = 1;
                            battleState.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            battleState.cells[battleState.cursor][1] = -2;
                            battleState.effect[0] = 7;
                            battleState.flags[3] = 1;
                            sound.play(224, false);
                        }
                        battleState.cursor++;
                    }
                } else {
                    handleKey(keyCode);
                }

                break;
            case -3:
            case 52:
                if (state == 0) {
                    if ((battleState.stage == 4) && (battleState.cursor < battleState.cells.length)) {
                        if (battleState.cells[battleState.cursor][0] == 2) {
                            battleState.cells[battleState.cursor][1] = 2;
                            battleState.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            battleState.cells[battleState.cursor][1] = -2;
                            battleState.effect[0] = 7;
                            battleState.flags[3] = 1;
                            sound.play(224, false);
                        }
                        battleState.cursor++;
                    }
                } else {
                    handleKey(keyCode);
                }

                break;
            case -4:
            case 54:
                if (state == 0) {
                    if ((battleState.stage == 4) && (battleState.cursor < battleState.cells.length)) {
                        if (battleState.cells[battleState.cursor][0] == 3) {
                            battleState.cells[battleState.cursor][1] = 3;
                            battleState.effect[0] = 6;
                            sound.play(208, false);
                        } else {
                            battleState.cells[battleState.cursor][1] = -2;
                            battleState.effect[0] = 7;
                            battleState.flags[3] = 1;
                            sound.play(224, false);
                        }
                        battleState.cursor++;
                    }
                } else {
                    handleKey(keyCode);
                }

                break;
            // These two codes do nothing while state is 0; in any other state they reach
            // handleKey.
            case -5:
            case -6:
                if (state != 0) {
                    handleKey(keyCode);
                }
                break;
            case -7:
                // In state 0 this key moves state to 4 and passes the key code on to
                // initGameImages.
                if (state == 0) {
                    state = 4;
                    initGameImages(keyCode);
                } else {
                    handleKey(keyCode);
                }
                break;
            case 53:
                // Only starts the press phase from stage 0 when pressPhase is still -1, so
                // repeated presses do not restart it.
                if ((state == 0) && (battleState.stage == 0) && (battleState.pressPhase == -1)) {
                    battleState.pressPhase = 0;
                    battleState.timer = -1;
                }

                break;
            case 49:
                if (state == 0) {
                    // A running press phase (pressPhase > 0) takes priority and ends with done = 1
                    // before any stage check; key 51 has no such check.
                    if (battleState.pressPhase > 0) {
                        battleState.done = 1;
                    } else if (battleState.stage == 1) {
                        battleState.timer = -1;
                        battleState.lane = 1;
                        pendingChoice = 1;
                        sound.play(221, true);
                    } else if (battleState.stage == 3) {
                        battleState.effect[0] = 1;
                        battleState.stage = 4;
                        battleState.lane = 0;
                        battleState.flags[2] = 1;
                        battleState.pressPhase = -1;
                    } else if ((battleState.stage == 2) || (battleState.stage == 0)) {
                        battleState.spare = 1;
                        battleState.timer = -1;
                    }
                } else {
                    handleKey(keyCode);
                }

                break;
            case 51:
                if (state == 0) {
                    // Mirrors key 49 with stage 2 and lane 2 as the chooser, while stages 0 and 1
                    // set spare instead.
                    if (battleState.stage == 2) {
                        battleState.timer = -1;
                        battleState.lane = 2;
                        pendingChoice = 2;
                        sound.play(221, true);
                    } else if (battleState.stage == 3) {
                        battleState.effect[0] = 1;
                        battleState.stage = 4;
                        battleState.lane = 0;
                        battleState.flags[2] = 1;
                        battleState.pressPhase = -1;
                    } else if ((battleState.stage == 1) || (battleState.stage == 0)) {
                        battleState.spare = 1;
                        battleState.timer = -1;
                    }
                } else {
                    handleKey(keyCode);
                }

                break;
            case 57:
                // Only accepted in stage 3 once effect[0] has gone back to -1; it then selects
                // lane 4 and restarts the press phase and the timer.
                if ((state == 0) && (battleState.stage == 3) && (battleState.effect[0] == -1)) {
                    battleState.pressPhase = 0;
                    battleState.lane = 4;
                    battleState.timer = -1;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Layers the frame first: two thin strips above the box, an outer box, a lighter inner fill
     * and a dark text area. Then drawMode >= 100 or == 80 draws the right-hand speaker
     * charNames[1] with errorMessages[nextAction] and returns early, so endingText is skipped.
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
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 189, screenHeight - 136);
            } else if (charFaceIds[1] == 3) {
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 160, screenHeight - 136);
            } else if (charFaceIds[1] == 4) {
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 131, screenHeight - 136);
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
            TextRenderer.drawText(g, errorMessages[nextAction], 20, screenHeight - 22 - 22 - 7, 0, 16777215, 200, 2);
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
            TextRenderer.drawText(g, errorMessages[nextAction], 20, screenHeight - 22 - 22 - 7, 0, 16777215, 200, 2);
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
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 189, screenHeight - 136);
            } else if (charFaceIds[level] == 3) {
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 160, screenHeight - 136);
            } else if (charFaceIds[level] == 4) {
                drawClipped(g, faceSpecialImage, 189, screenHeight - 136, 29, 29, 131, screenHeight - 136);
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

        // Every path that did not return early draws the body text from endingText[level].
        TextRenderer.drawText(g, endingText[level], 20, screenHeight - 40 - 4 - 4, 0, 16777215, 200, 2);
    }

    /**
     * Adds to stats[1] according to the item type stored in itemIndexes[item]. Type 3 looks up
     * costTable[3] at the column given by hintFlags[item + 3], so items 0..2 read hintFlags 3..5,
     * and multiplies by 100. Type 4 adds a flat 50000. Types 8..11 read bonusValues[4..7] times
     * 10000; for example, type 9 adds bonusValues[5] * 10000. Any other type adds nothing.
     */
    private void addBonus(byte item) {
        switch (itemIndexes[item]) {
            case 3:
                stats[1] += costTable[itemIndexes[item]][hintFlags[item + 3]] * 100;
                break;
            case 4:
                stats[1] += 50000;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                stats[1] += bonusValues[(itemIndexes[item] - 4)] * 10000;
        }
    }

    /**
     * srcX and srcY are the clip window on screen, not a position in src; the whole image is drawn
     * at destX, destY with TOP|LEFT (20), so only the part under the window appears. A negative
     * srcX starts the window at 0 and narrows it by the same amount, keeping only the on-screen
     * part. Resetting the clip afterwards keeps later drawing from being cut to this window.
     */
    public final void drawClipped(Graphics g, Image src, int srcX, int srcY, int w, int h, int destX, int destY) {
        if (srcX < 0) {
            g.setClip(0, srcY, w + srcX, h);
        } else {
            g.setClip(srcX, srcY, w, h);
        }
        g.drawImage(src, destX, destY, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Sets the colour on every call, so the line never uses a colour left over from an earlier
     * draw.
     */
    private static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int r1, int g1, int b1) {
        g.setColor(r1, g1, b1);
        g.drawLine(x1, y1, x2, y2);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int r, int c, int b) {
        g.setColor(r, c, b);
        g.fillRect(x, y, w, h);
    }

    /**
     * Graphics.drawRect outlines width + 1 by height + 1 pixels, so subtracting 1 makes the
     * outline cover exactly w by h.
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int r, int c, int b) {
        g.setColor(r, c, b);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Loads prefix0.png .. prefix(frameCount-1).png from the /240/ folder; for example,
     * loadImages(3, "face") reads face0, face1 and face2. The first failure ends the loop
     * silently, so that entry and all later ones stay null.
     */
    public static Image[] loadImages(int frameCount, String prefix) {
        Image[] images = new Image[frameCount];
        try {
            for (int i = 0; i < frameCount; i++) {
                images[i] = Image.createImage(new StringBuffer().append("/240/").append(prefix).append(i).append(".png").toString());
            }
        } catch (Exception e) {
        }
        return images;
    }

    /**
     * Returns null when the image cannot be created.
     */
    public static Image loadImage(String prefix) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/240/").append(prefix).append(".png").toString());
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Reads the raw PNG bytes, lets rewriteChunks work on that array and decodes the same array,
     * ignoring any return value. Unlike the other loaders there is no try/catch, so failures reach
     * the caller. The codec is dropped and a collection requested right after decoding.
     */
    public final Image loadImageFromResource(String resourceName) {
        Image image = null;
        hudGfx = new PngCodec();
        byte[] pngData = hudGfx.loadResource(new StringBuffer().append("/240/").append(resourceName).append(".png").toString());

        hudGfx.rewriteChunks(pngData);
        image = Image.createImage(pngData, 0, pngData.length);
        hudGfx = null;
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
    public final int nextRandom2(int low, int high) {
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
     * only. Case 2 builds coffee_1..3, and also coffee_0.dat the first time codeTable[4] is 0,
     * setting the flag to 1 before that call rather than after.
     */
    private void loadResources(int i) {
        dataLoader = new SaveStore(this);
        switch (i) {
            case 1:
                dataLoader.buildSaveData("coffee_0.dat");
                break;
            case 2:
                dataLoader.buildSaveData("coffee_1.dat");
                dataLoader.buildSaveData("coffee_2.dat");
                dataLoader.buildSaveData("coffee_3.dat");
                if (codeTable[4] == 0) {
                    codeTable[4] = 1;
                    dataLoader.buildSaveData("coffee_0.dat");
                }
        }
        dataLoader = null;
    }

    /**
     * Case 1 reloads codeTable only. Case 2 restores the whole game and then decides which scene
     * to resume.
     */
    private void loadGameData(int i) {
        System.gc();
        dataLoader = new SaveStore(this);
        switch (i) {
            case 1:
                codeTable = dataLoader.loadBytes("coffee_0.dat", 5);
                break;
            case 2:
                byte[] tmp = null;
                // Byte layout: 0-11 grid as six pairs (grid[2][1] is tmp[5]), 12-77 levelBytes,
                // 78-83 currentDate as three pairs, 84-89 hintFlags, 90-92 itemIndexes, and 93-103
                // the single-byte fields in the order below.
                tmp = dataLoader.loadBytes("coffee_1.dat", 104);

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
                    hintFlags[n] = tmp[n + 84];
                }
                for (byte n = 0; n < 3; n = (byte) (n + 1)) {
                    itemIndexes[n] = tmp[n + 90];
                }
                difficulty = tmp[93];
                level = tmp[94];
                screenId = tmp[95];
                action = tmp[96];
                inBattle = tmp[97];
                cursor = tmp[98];
                battleSubState = tmp[99];
                comboCount = tmp[100];
                screenId2 = tmp[101];
                mode = tmp[102];
                resultCode = tmp[103];
                // Int layout: 0-11 stats, 12-59 gridOffsets as six rows of eight
                // (gridOffsets[1][3] is tmpInt[23]), and 60 bonus.
                int[] tmpInt = dataLoader.loadInts("coffee_2.dat", 61);
                for (byte n = 0; n < 12; n = (byte) (n + 1)) {
                    stats[n] = tmpInt[n];
                }
                for (byte n = 0; n < 6; n = (byte) (n + 1)) {
                    for (byte j = 0; j < 8; j = (byte) (j + 1)) {
                        gridOffsets[n][j] = tmpInt[12 + (n << 3) + j];
                    }
                }
                bonus = tmpInt[60];
                currentScript = dataLoader.loadString("coffee_3.dat");
        }
        switch (i) {
            case 2:
                // Value -100 resumes through selectNextScene only when resultCode is 1, otherwise
                // it goes to scene 12 with screenId 100. Values 0-3 and 5 call enterScene only
                // when level is nonzero and inBattle is 0. All other values, 4 included, go to
                // scene 12 when resultCode is -1, else enterScene when cursor is 1.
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
                                enterScene();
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
                            // This early return leaves the method before the final dataLoader =
                            // null line.
                            return;
                        }
                        if (cursor == 1) {
                            enterScene();
                        } else {
                            selectNextScene();
                        }
                }
                break;
        }
        dataLoader = null;
    }

    // Draws label followed by text, grouping the digits of text by thousands
    private void drawSplitText(Graphics g, String label, String text, int x, int y, int color, int reserved) {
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
     * Uses the same grouping rule as drawSplitText but draws with the platform font via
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
}
