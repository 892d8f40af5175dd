/*
 * Draws the menu and in-game screens of a MIDP canvas into the Graphics it is handed. paintScreen
 * lays down the background, then either the shop or a score-driven bar chosen by bgIndex, then
 * overlays picked by drawMode and level. drawSaveMenu draws the animated menu, a row cursor and
 * the slot list or confirmation boxes. Every method reads the shared byte and short state fields
 * and the preloaded image arrays, so those arrays must be filled before any paint runs, with
 * enough entries for the indexes used here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public Coffee coffee;
    private byte mode2; // main menu cursor index
    public byte drawMode;
    private byte bgIndex;
    private byte animStep;
    /**
     * Public, static and mutable. Entry 3 adds extra rows to the save-slot list: with the initial
     * 0, drawSaveMenu draws 2 rows.
     */
    public static byte[] codeTable = { 2, 1, 4, 0, 0 };
    public byte screenId2;
    public byte state;
    private byte menuIndex;
    public byte level;
    public short score;
    public byte mode;
    public byte slotCursor; // save slot cursor index
    public byte selectedSlot;
    public byte busyFlag;
    public int screenWidth, screenHeight;
    public int frameCount;
    public int animFrame2;
    public byte[] itemIndexes;
    /**
     * Read as x at index k and y at index k+7 of row 1, for example [1][0] with [1][7], and [1][6]
     * with [1][13].
     */
    private short[][] layoutPositions;
    private String[] labels;
    private Image[] menuImages;
    public Image[] images;
    private Image[] effectImages;
    private Image[] bgImages;
    private Graphics backGraphics;

    /**
     * The selection arrow and the slot list both follow one cursor row. Rows are 17 px apart, so
     * row 2 sits 34 px below row 0.
     */
    private void drawSaveMenu(Graphics gc) {
        int y;
        drawAnimatedBackground(gc);
        // Slot mode 4 moves the arrow by slotCursor. Every other mode, including 36, 50 and 39,
        // uses mode2.
        switch (selectedSlot) {
            case 4: {
                y = slotCursor;
                break;
            }
            default: {
                y = mode2;
                break;
            }
        }

        gc.drawImage(menuImages[4], 67, 156 + y * 17, 20);
        gc.drawImage(menuImages[3], 63, 153 + y * 17, 20);
        // animStep counts through a short arrow animation, one step per call. When it reaches 3 it
        // becomes -1, and from then on the else branch draws menuImages[10] and [6]. Those are the
        // same images the last step used (7+3 and 3+3), so the arrow comes to rest without a jump.
        if (animStep >= 0) {
            animStep++;
            fillRect(gc, 76, 127, 2, 41 + y * 17, 86, 0, 8);
            gc.drawImage(menuImages[7 + animStep], 91, 173 + y * 17, 36);
            // The y position toggles between 90 and 91 with animStep parity, which gives a
            // one-pixel bob.
            gc.drawImage(menuImages[7], 76, 90 + animStep % 2, 20);
            switch (animStep) {
                case 2: {
                    gc.drawImage(menuImages[3 + animStep], 70, 171 + y * 17, 36);
                    break;
                }
                // There is no break here. Nothing follows, so the reset to -1 takes effect on the
                // next call.
                case 3: {
                    gc.drawImage(menuImages[3 + animStep], 69, 171 + y * 17, 36);
                    animStep = -1;
                }
            }
        } else {
            gc.drawImage(menuImages[10], 91, 173 + y * 17, 36);
            gc.drawImage(menuImages[6], 69, 171 + y * 17, 36);
            gc.drawImage(menuImages[7], 76, 90, 20);
        }
        switch (selectedSlot) {
            case 4:
            case 36:
            case 50: {
                int cellIdx = 0;
                do {
                    // The row count is 2 plus codeTable[3]. Row i is drawn at 142+(i+1)*17, which
                    // is 159+i*17, the same rows the default list uses.
                    if (cellIdx >= 2 + codeTable[3]) {
                        break;
                    }
                    // The highlighted image marks the row under slotCursor. The last argument
                    // differs from the y by 12 per row, which matches the height of 12.
                    if (slotCursor == cellIdx) {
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
                switch (selectedSlot) {
                    case 36: {
                        drawFrame(gc, 22, 92, 211, 105, 6, 0, 188);
                        TextRenderer.drawText(gc, "\u6ca1\u6709\u8bb0\u5f55.", 120, 95, 1, 16777215, screenWidth, 0);
                        drawYesNo(gc, 2, 1);
                        break;
                    }
                    case 50: {
                        // In mode 50 the text depends on mode2. Any mode2 other than 0 or 1 draws
                        // no frame, but drawYesNo still runs.
                        switch (mode2) {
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
                    // The default main list has six rows, highlighted by mode2. Here the extra
                    // argument steps by 12 per row, the same as in the slot list.
                    if (cellIdx >= 6) {
                        break;
                    }
                    if (mode2 == cellIdx) {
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
    private void paintScreen(Graphics gc) {
        drawBackground(backGraphics, bgIndex, gc);
        // Level 73 in drawMode 80 shows the shop in place of the progress bar. Every other
        // combination passes bgIndex to drawWipe as the bar layout.
        if (level == 73 && drawMode == 80) {
            paintShop(gc);
        } else {
            drawWipe(gc, bgIndex);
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
                    // bgImages[0] is drawn only on frames where animFrame2 is 0.
                    if (animFrame2 == 0) {
                        gc.drawImage(bgImages[0], 70, 253, 20);
                    }
                    return;
                }
                case 60: {
                    // Anchor 36 is bottom-left in MIDP Graphics, so this image sits on the bottom
                    // edge of the screen.
                    gc.drawImage(effectImages[0], 7, screenHeight, 36);
                    drawImageClipped(gc, effectImages[1], 19, screenHeight - 19, 57, 12, 19, screenHeight - 19);
                    if (animFrame2 == 0) {
                        gc.drawImage(bgImages[0], 80, 270, 20);
                    }
                    return;
                }
                case 64: {
                    gc.drawImage(images[17], layoutPositions[1][6], layoutPositions[1][13], 20);
                    return;
                }
                case 67: {
                    gc.drawImage(bgImages[0], 81, 153, 20);
                    return;
                }
                case 69: {
                    paintSubPage(gc, 1);
                    return;
                }
                case 70: {
                    gc.drawImage(bgImages[0], 136, 153, 20);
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
    public final void drawWipe(Graphics gc, int y) {
        // Resetting the clip first means a clip left over from an earlier draw cannot cut off the
        // bar.
        gc.setClip(0, 0, screenWidth, screenHeight);
        // The argument picks one of five bar layouts. Any other value draws nothing.
        switch (y) {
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
}
