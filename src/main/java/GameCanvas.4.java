import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameCanvas.java: this file shows part of the class GameCanvas. This part holds its fields,
// the mapping of touch positions to key codes, and the drawing of the message, settle and yes/no panels.
public final class GameCanvas extends BufferedCanvas implements Runnable {

    /**
     * Two public fields, coffee and mainScreen, are not used in this part of the class.
     */
    public Coffee coffee;
    public MainScreen mainScreen;
    private MiniGame miniGame;
    private BattleScreen battleScreen;
    private TimedGame timedGame;
    private EffectView effectView;
    /**
     * Supplies the score and roundCount that drawSettle averages when item[difficulty] is 6.
     */
    private BattleState battleState;
    /**
     * drawSettle checks for the value 3, which selects the restart prompt instead of the results
     * panel.
     */
    public byte phase;
    public byte subState;
    /**
     * When drawSettle finishes settling, a value of 1 sends handleCommand(2) and any other value
     * sends handleCommand(1).
     */
    public byte mode;
    private byte auxState;
    public byte busyFlag;
    public byte difficulty;
    /**
     * drawSettle reads it twice: at difficulty, as an offset into stats, and at difficulty + 3, as
     * a column of costTable and an offset into choiceNames2.
     */
    public byte[] hintFlags;
    public byte toggle;
    private byte[][] navTable;
    /**
     * item[difficulty] is the case value that picks which game's results drawSettle grades; 5 and
     * 6 are mapped onto rows of their own in gridOffsets and costTable.
     */
    public byte[] item;
    /**
     * Stored as a short, but drawSettle multiplies it by 100 in int arithmetic, so the product
     * cannot overflow.
     */
    public short score;
    private short[] valueTable;
    private short[][] costTable;
    /**
     * Indexed as [palette][layer][component]; drawFrame reads layers 0 to 5, each an RGB triple
     * passed to fillRect or drawLine.
     */
    private short[][][] colorTable;
    public int screenWidth;
    public int screenHeight;
    public int[] stats;
    /**
     * drawSettle writes slots 0 to 5: base pay, bonus or penalty, total, the constant 3, skill
     * gain and grade (0 best, 3 worst).
     */
    private int[] bonusTable;
    /**
     * drawSettle reads columns 3 and 4 of a row to build the level part of the base pay.
     */
    public int[][] gridOffsets;
    private String[] labels;
    private String[] choiceNames2;
    /**
     * drawFrame uses indexes 0 to 3 as the four corners; drawSettle uses 4 to 8 and 10.
     */
    private Image[] popupImages;
    private Image[] barImages;
    /**
     * When set, the next drawSettle call computes and applies the payout once, then clears this
     * flag and busyFlag.
     */
    private boolean finished;
    /**
     * Holds the pointer x coordinate, not a selection; it is -1 between touches.
     */
    private int lastSelection;
    /**
     * Holds the pointer y coordinate; it is -1 between touches.
     */
    private int lastChoice;
    private String lastMessage;
    private String bottomText;

    // Maps the last pointer position to a key code: the on-screen keypad gives '0'-'9' and '#',
    // the direction pad and soft keys give negative codes.
    private int currentSelection() {
        // Stays 0 when the touch hits no region, and keyPressed then receives 0.
        int sel = 0;
        // Tests run in order and inRect includes the edges, so a point on a shared border goes to
        // the earlier region; for example, x = 160 on row 320 yields 49 ('1'), not 50.
        if (inRect(120, 320, 40, 20)) {
            // Example: a touch at (170, 330) fails the first test because 170 > 160, then falls in
            // 160..200 × 320..340, giving 50 ('2').
            sel = 49;
        } else if (inRect(160, 320, 40, 20)) {
            sel = 50;
        } else if (inRect(200, 320, 40, 20)) {
            sel = 51;
        } else if (inRect(120, 340, 40, 20)) {
            sel = 52;
        } else if (inRect(160, 340, 40, 20)) {
            sel = 53;
        } else if (inRect(200, 340, 40, 20)) {
            sel = 54;
        } else if (inRect(120, 360, 40, 20)) {
            sel = 55;
        } else if (inRect(160, 360, 40, 20)) {
            sel = 56;
        } else if (inRect(200, 360, 40, 20)) {
            sel = 57;
        } else if (inRect(160, 380, 40, 20)) {
            sel = 48;
        } else if (inRect(200, 380, 40, 20)) {
            sel = 35;
        } else if (inRect(40, 320, 40, 25)) {
            sel = (-1);
        } else if (inRect(40, 375, 40, 25)) {
            sel = (-2);
        } else if (inRect(0, 345, 40, 25)) {
            sel = (-3);
        } else if (inRect(80, 345, 40, 25)) {
            sel = (-4);
        } else if (inRect(40, 345, 40, 30)) {
            sel = (-5);
        } else if (inRect(0, 320, 30, 20)) {
            sel = (-6);
        } else if (inRect(90, 320, 30, 20)) {
            sel = (-7);
        }

        return sel;
    }

    protected final void pointerPressed(int x, int y) {
        // The coordinates are stored in fields because currentSelection and inRect take no
        // parameters.
        lastSelection = x;
        lastChoice = y;
        keyPressed(currentSelection());
    }

    protected final void pointerReleased(int x, int y) {
        // The release position is ignored, so the released code is the one mapped from the press
        // point, and the key pressed is always the key released.
        keyReleased(currentSelection());
        // Setting -1 puts the point outside every region, because each region starts at x >= 0, so
        // later lookups give 0 until the next press.
        lastSelection = -1;
        lastChoice = -1;
    }

    private boolean inRect(int x, int y, int w, int h) {
        // Bounds are inclusive on all four sides, so a region actually covers w + 1 by h + 1
        // pixels.
        if (lastSelection >= x && lastSelection <= x + w && lastChoice >= y && lastChoice <= y + h) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * drawMessages draws these two strings; the first sits at the bottom-left and the second at
     * the bottom-right.
     */
    private void setMessages(String first, String second) {
        lastMessage = first;
        bottomText = second;
    }

    private void drawMessages(Graphics g) {
        // An empty string draws nothing. A null string would throw here, so setMessages must
        // receive non-null text.
        if (!lastMessage.equals("")) {
            // Four blue copies, each offset one pixel up, down, left or right, form an outline,
            // and the white copy drawn last sits on top.
            g.setColor(0x0000FF);
            // Anchor 36 is BOTTOM | LEFT, so the text's bottom rests on the screen's last row.
            g.drawString(lastMessage, 5, screenHeight - 1, 36);
            g.drawString(lastMessage, 5, screenHeight + 1, 36);
            g.drawString(lastMessage, 4, screenHeight, 36);
            g.drawString(lastMessage, 6, screenHeight, 36);
            g.setColor(0xFFFFFF);
            g.drawString(lastMessage, 5, screenHeight, 36);
        }
        if (!bottomText.equals("")) {
            g.setColor(0x0000FF);
            // Anchor 40 is BOTTOM | RIGHT, which right-aligns this text 5 pixels from the screen
            // edge.
            g.drawString(bottomText, screenWidth - 5, screenHeight - 1, 40);
            g.drawString(bottomText, screenWidth - 5, screenHeight + 1, 40);
            g.drawString(bottomText, screenWidth - 4, screenHeight, 40);
            g.drawString(bottomText, screenWidth - 6, screenHeight, 40);
            g.setColor(0xFFFFFF);
            g.drawString(bottomText, screenWidth - 5, screenHeight, 40);
        }
    }

    private void drawSettle(Graphics g) {
        int i;
        int skillGain = 0;
        // This branch returns before any payout, so a pending finished flag is kept until a later
        // call that takes the results branch.
        if (phase == 3) {
            drawFrame(g, 22, 92, 211, 105, 6, 0, 0xBC);
            // The prompt's choices come from drawYesNo(1, 0), which highlights one of them
            // according to toggle.
            TextRenderer.drawText(g, "\u8981\u91cd\u65b0\u5f00\u59cb\u5417?", 35, 91, 0, 0xFFFFFF, 205, 0);
            drawYesNo(g, 1, 0);
            return;

        } else {
            drawBackground(g);
            if (finished) {
                // i is the pay percentage, bonusTable[5] the grade shown by the portrait
                switch (item[difficulty]) {
                    case 0: {
                        if (miniGame.lives <= 0) {
                            // score * 100 / 60 uses integer division; for example, score 40 gives
                            // 66, which is at least 51, so pay is 130 and skill gain 5.
                            if ((score * 100 / 60) >= 51) {
                                i = 130;
                                skillGain = 5;
                                bonusTable[5] = 0;
                            } else if ((score * 100 / 60) >= 31 && (score * 100 / 60) <= 50) {
                                i = 120;
                                skillGain = 3;
                                bonusTable[5] = 1;
                            } else {
                                i = 100;
                                skillGain = 1;
                                bonusTable[5] = 1;
                            }
                        } else {
                            // The lives percentage is measured against (stats[4 +
                            // hintFlags[difficulty]] + 1) * 10; for example, stat 4 gives 50, and
                            // 30 lives give 60, which is at least 51, so pay is 90.
                            if (((miniGame.lives * 100) / ((stats[4 + hintFlags[difficulty]] + 1) * 10)) >= 51) {
                                i = 90;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else if ((miniGame.lives * 100) / ((stats[4 + hintFlags[difficulty]] + 1) * 10) >= 31
                                    && miniGame.lives * 100 / ((stats[4 + hintFlags[difficulty]] + 1) * 10) <= 50) {
                                i = 80;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else {
                                i = 70;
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
                        for (byte round = 0; round < battleScreen.roundIndex; round++) {
                            num += battleScreen.scores[round];
                        }

                        // A zero round count is written back as 1 on battleScreen itself, so the
                        // division that follows cannot fail, and the sum, which is 0 here,
                        // averages to 0.
                        if (battleScreen.roundIndex == 0) {
                            battleScreen.roundIndex = 1;
                        }
                        // The assignment makes num the truncated average; for example, scores 5, 6
                        // and 8 sum to 19, and 19 / 3 = 6 gives 120. Only a negative average
                        // reaches the final else.
                        if ((num = (short) (num / battleScreen.roundIndex)) >= 0 && num <= 1) {
                            i = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num <= 3) {
                            i = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 4 && num <= 5) {
                            i = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num <= 7) {
                            i = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 8) {
                            i = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else {
                            i = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    case 2: {
                        // At 600 or more the grade depends only on timedGame.hits, and the highest
                        // pay reached is 90.
                        if (score >= 600) {
                            if (timedGame.hits >= 0 && timedGame.hits <= 10) {
                                i = 70;
                                skillGain = (-1);
                                bonusTable[5] = 3;
                            } else if (timedGame.hits >= 11 && timedGame.hits <= 20) {
                                i = 80;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            } else {
                                i = 90;
                                skillGain = 0;
                                bonusTable[5] = 2;
                            }
                        } else if ((600 - score) / 10 >= 50) {
                            i = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if ((600 - score) / 10 >= 31 && (600 - score) / 10 <= 49) {
                            i = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else {
                            i = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        }
                    }
                    break;

                    case 5: {
                        // As in case 1, a zero hitCount is written back as 1 before the division.
                        if (effectView.hitCount == 0) {
                            effectView.hitCount = 1;
                        }
                        // Example: effectView.score 45 over hitCount 5 gives 9, which earns 130.
                        // The chain has no gaps because num is an integer.
                        short num = (short) (effectView.score / effectView.hitCount);
                        if (num >= 9) {
                            i = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if (num >= 8 && num < 9) {
                            i = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num < 8) {
                            i = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 4 && num < 6) {
                            i = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num < 4) {
                            i = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else {
                            i = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    case 6: {
                        short num = 0;
                        // When both roundCount and score are 0, num stays 0, which falls to the
                        // lowest grade with pay 70.
                        if (battleState.roundCount != 0 || battleState.score != 0) {
                            num = (short) (battleState.score / battleState.roundCount);
                        }
                        if (num >= 9) {
                            i = 130;
                            skillGain = 5;
                            bonusTable[5] = 0;
                        } else if (num >= 8 && num < 9) {
                            i = 120;
                            skillGain = 3;
                            bonusTable[5] = 1;
                        } else if (num >= 6 && num < 8) {
                            i = 100;
                            skillGain = 1;
                            bonusTable[5] = 1;
                        } else if (num >= 4 && num < 6) {
                            i = 90;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else if (num >= 2 && num < 4) {
                            i = 80;
                            skillGain = 0;
                            bonusTable[5] = 2;
                        } else {
                            i = 70;
                            skillGain = (-1);
                            bonusTable[5] = 3;
                        }
                    }
                    break;

                    default:
                        // Unlisted games pay 0 percent and leave skillGain at 0 and bonusTable[5]
                        // unchanged, so bonusTable[1] becomes the whole base pay negated.
                        i = 0;
                        break;
                }
                int fenshu_level = 0;
                int index = item[difficulty];
                int index2;
                // Games 5 and 6 use gridOffsets rows 3 and 5, and every other game uses the row
                // equal to its number.
                switch (index) {
                    case 5:
                        index2 = -2;
                        break;

                    case 6:
                        index2 = -1;
                        break;
                    default:
                        index2 = 0;
                }
                // Column 3 is first truncated to whole tens; for example, [4] = 2 and [3] = 35
                // give 2 * 10 * 3 = 60.
                fenshu_level = gridOffsets[item[difficulty] + index2][4] * 10 * (gridOffsets[item[difficulty] + index2][3] / 10);
                // For games 5 and up, costTable is read one row lower (item - 1); otherwise the
                // row is the game number.
                if (item[difficulty] >= 5) {
                    // Example: a cost of 50 with level 60 gives a base of 50 * 100 + 60 = 5060.
                    bonusTable[0] = ((costTable[item[difficulty] - 1][hintFlags[difficulty + 3]]) * 100) + fenshu_level;
                    // Bonus is the base scaled by pay percent, minus the base; for example, 5060 *
                    // 120 / 100 = 6072, so the bonus is 1012.
                    bonusTable[1] = (bonusTable[0] * i / 100) - bonusTable[0];
                } else {
                    bonusTable[0] = ((costTable[item[difficulty]][hintFlags[difficulty + 3]]) * 100) + fenshu_level;
                    bonusTable[1] = (bonusTable[0] * i / 100) - bonusTable[0];
                }
                // Java's % keeps the sign, so this truncates toward zero to whole thousands: 1012
                // becomes 1000, and -2500 becomes -2000.
                bonusTable[1] -= bonusTable[1] % 1000;
                // The total is base plus the rounded bonus; for the example above, 5060 + 1000 =
                // 6060.
                bonusTable[2] = bonusTable[0] + bonusTable[1];
                bonusTable[3] = 3;
                bonusTable[4] = skillGain;

                // The payout is applied only here, inside the finished block, so the following
                // lines must clear finished or the next repaint would apply it again.
                applyStepEffects();
                if (mode == 1) {
                    handleCommand(2);
                } else {
                    handleCommand(1);
                }
                finished = false;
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
            if (item[difficulty] == 5) {
                TextRenderer.drawText(g, choiceNames2[3], 112, 78, 0, 0, screenWidth, 0);
                TextRenderer.drawText(g, labels[5], 112, 99, 0, 0, screenWidth, 0);
            } else if (item[difficulty] == 6) {
                TextRenderer.drawText(g, choiceNames2[5], 112, 81, 0, 0, screenWidth, 0);
                TextRenderer.drawText(g, labels[6], 112, 102, 0, 0, screenWidth, 0);
            } else {
                TextRenderer.drawText(g, choiceNames2[item[difficulty]], 112, 84, 0, 0, screenWidth, 0);

                TextRenderer.drawText(g, labels[item[difficulty]], 112, 105, 0, 0, screenWidth, 0);
            }
            // Anchor 20 is TOP | LEFT; the bracketed name comes from choiceNames2 at offset 7 plus
            // the hintFlags entry for difficulty + 3.
            g.drawString("[" + choiceNames2[hintFlags[3 + difficulty] + 7] + "]", 154, 102, 20);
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
     * i grows the frame in rows of 14 pixels: the top moves up 4i and the bottom moves down 10i.
     * For example, i = 6 lifts y1 = 92 to 68. magicNumber is the width of the filled panel.
     */
    public final void drawFrame(Graphics g, int x1, int y1, int x2, int y2, int i, int paletteIndex, int magicNumber) {
        // Three nested fills from colorTable layers 0, 1 and 2 each step in by one pixel and
        // shrink by 2, giving a bevelled background.
        fillRect(g, x1 + 4, y1 + 4 - (i << 2), magicNumber, i * 14 + 12, colorTable[paletteIndex][0][0],
                colorTable[paletteIndex][0][1], colorTable[paletteIndex][0][2]);
        fillRect(g, x1 + 5, y1 + 5 - (i << 2), magicNumber - 2, i * 14 + 10, colorTable[paletteIndex][1][0],
                colorTable[paletteIndex][1][1], colorTable[paletteIndex][1][2]);
        fillRect(g, x1 + 6, y1 + 6 - (i << 2), magicNumber - 4, i * 14 + 8, colorTable[paletteIndex][2][0],
                colorTable[paletteIndex][2][1], colorTable[paletteIndex][2][2]);
        // Layer 3 draws two-pixel strips along the top, bottom, left and right edges.
        fillRect(g, x1 + 6, y1 + 2 - (i << 2), magicNumber, 2, colorTable[paletteIndex][3][0],
                colorTable[paletteIndex][3][1], colorTable[paletteIndex][3][2]);
        fillRect(g, x1 + 4, y2 + 3 + (i) * 14 - (i << 2), magicNumber, 2, colorTable[paletteIndex][3][0],
                colorTable[paletteIndex][3][1], colorTable[paletteIndex][3][2]);
        fillRect(g, x1 + 2, y1 + 7 - (i << 2), 2, 7 + i * 14, colorTable[paletteIndex][3][0], colorTable[paletteIndex][3][1],
                colorTable[paletteIndex][3][2]);
        fillRect(g, x2 + 3, y1 + 7 - (i << 2), 2, 7 + i * 14, colorTable[paletteIndex][3][0], colorTable[paletteIndex][3][1],
                colorTable[paletteIndex][3][2]);
        // Anchor 20 places the corner images with their top-left at the frame corners: images 0
        // and 1 on top, 2 and 3 at the bottom.
        g.drawImage(popupImages[0], x1, y1 - (i << 2), 20);
        g.drawImage(popupImages[1], x2, y1 - (i << 2), 20);
        g.drawImage(popupImages[2], x1, y2 + i * 14 - (i << 2), 20);
        g.drawImage(popupImages[3], x2, y2 + i * 14 - (i << 2), 20);
        // Layers 4 and 5 draw two concentric one-pixel outlines; the layer 5 lines sit one pixel
        // inside the layer 4 lines.
        drawLine(g, x1 + 7, y1 - (i << 2), x2, y1 - (i << 2), colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1],
                colorTable[paletteIndex][4][2]);
        drawLine(g, x1 + 7, y1 + 19 + i * 14 - (i << 2), x2, y1 + 19 + i * 14 - (i << 2),
                colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1], colorTable[paletteIndex][4][2]);
        drawLine(g, x1, y1 + 7 - (i << 2), x1, y2 + i * 14 - (i << 2), colorTable[paletteIndex][4][0], colorTable[paletteIndex][4][1],
                colorTable[paletteIndex][4][2]);
        drawLine(g, x2 + 6, y1 + 7 - (i << 2), x2 + 6, y2 + i * 14 - (i << 2), colorTable[paletteIndex][4][0],
                colorTable[paletteIndex][4][1], colorTable[paletteIndex][4][2]);
        drawLine(g, x1 + 7, y1 + 1 - (i << 2), x2 + 3, y1 + 1 - (i << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x1 + 7, y1 + 18 + i * 14 - (i << 2), x2 + 3, y1 + 18 + i * 14 - (i << 2),
                colorTable[paletteIndex][5][0], colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x1 + 1, y1 + 7 - (i << 2), x1 + 1, y2 + i * 14 - (i << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        drawLine(g, x2 + 5, y1 + 7 - (i << 2), x2 + 5, y2 + i * 14 - (i << 2), colorTable[paletteIndex][5][0],
                colorTable[paletteIndex][5][1], colorTable[paletteIndex][5][2]);
        // Anchor 17 is TOP | HCENTER, which centres this image on the frame's midpoint along the
        // bottom edge.
        g.drawImage(barImages[0], x1 + (x2 - x1 + 7) / 2, y2 + i * 14 - (i << 2), 17);
    }

    private void drawYesNo(Graphics g, int var, int flag) {
        // Only variant 1 draws anything; other values return without drawing.
        switch (var) {
            case 1:
                // Each unit of flag raises the row by 12 pixels from y = 144; the slash is centred
                // between the two choices.
                TextRenderer.drawText(g, "/", screenWidth / 2 + 5, 144 - flag * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                // A toggle of 0 draws the left choice in red (0xFF0018) and the right in white;
                // any other value swaps the colours.
                if (toggle == 0) {
                    TextRenderer.drawText(g, "\u662f", screenWidth / 2 - 17, 144 - flag * 12, 1, 0xFF0018, screenWidth - 8, 0);
                    TextRenderer.drawText(g, "\u5426", screenWidth / 2 + 23, 144 - flag * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                } else {
                    TextRenderer.drawText(g, "\u662f", screenWidth / 2 - 17, 144 - flag * 12, 1, 0xFFFFFF, screenWidth - 8, 0);
                    TextRenderer.drawText(g, "\u5426", screenWidth / 2 + 23, 144 - flag * 12, 1, 0xFF0018, screenWidth - 8, 0);
                }
                return;
        }
    }
}
