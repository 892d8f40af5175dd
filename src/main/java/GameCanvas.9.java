/*
 * Draws the result screen shown after a course or an exam, and the list screens for rest options,
 * purchasable entries and the jobs at the current place. The result screen grades the activity
 * only once, on the first paint after resultPending is set. That pass stores its numbers in
 * resultValues, calls updateStats and finishActivity, and every later paint only redraws those
 * stored values. The list screens read shared tables (restStats, priceTable, jobTable,
 * iconOffsets) that are filled elsewhere, and stack layered fillColorRect cells with a row pitch
 * of TextRenderer.lineHeight + 4 pixels, with cursorRow choosing the highlighted row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public Coffee coffee;
    public Scene scene;
    /**
     * Read by the result screen for course activities (type 5): its grade and its proficiency
     * table.
     */
    private Course course;
    private Exam exam;
    /**
     * Selects the place's row in jobTable and priceTable and the icon in iconOffsets on the job
     * list. Place 3 is drawn with priceTable row 4, name 5 and shifted icon indices.
     */
    private byte placeIndex;
    /**
     * Highlighted list row, 0 to 3. Each step moves the highlight down one row pitch,
     * TextRenderer.lineHeight + 4 pixels.
     */
    private byte cursorRow;
    public byte mode;
    public byte difficulty;
    private byte subState;
    public byte frameCounter;
    public byte courseIndex;
    public byte[] courseIds;
    /**
     * Popup id drawn over the list screens. The value 52 also hides the panel and the rest-list
     * contents so that only that popup shows over the header.
     */
    public byte popupId;
    public byte menuIndex;
    public byte menuOffset;
    /**
     * Which activity produced the result screen: 5 is a course, 6 is an exam. Any other value
     * skips grading but still runs the stat update.
     */
    private byte activityType;
    public byte[] itemCounts;
    /**
     * Rest table read as a fixed layout: entries 0 to 3 are the gain shown for each row, and
     * entries 5 to 7 are the costs of rows 1 to 3, shown with "0000" appended.
     */
    private byte[] restStats;
    public byte[][] eventFlags;
    /**
     * Holds both clip widths and horizontal offsets into the icon sprite sheets. For example, the
     * item row passes iconOffsets[3] as the width and iconOffsets[14] as the shift.
     */
    private short[] iconOffsets;
    /**
     * Prices per place row. Columns 0 to 2 are the per-row amounts, printed with "00" appended,
     * and column 3 is the shared value printed in the middle column.
     */
    private short[][] priceTable;
    public int fontStyle;
    public int screenId;
    public int[] playerStats;
    /**
     * Result scratch values: index 4 is the proficiency gained, 5 selects the face image, 6
     * selects the frame strip and 7 is the grade, normally 0 to 10.
     */
    private int[] resultValues;
    /**
     * Per-place job data. Columns 0 to 2 are the action points each of the three rows needs;
     * columns 3 and 4 feed the wage bonus on the job list.
     */
    public int[][] jobTable;
    private String[] restNames;
    private String[] itemNames;
    private String[] labels;
    private Image[] resultImages;
    public Image[] images;
    /**
     * While true, the next drawResultScreen call computes the grade and applies its effects. It is
     * then cleared so the effects happen exactly once per result.
     */
    private boolean resultPending;

    // Result screen after a course (5) or an exam (6)
    private void drawResultScreen(Graphics graphics) {
        // Grading runs inside paint, so the stat changes take effect only once this screen is
        // actually repainted.
        drawScreenFrame(graphics);
        graphics.drawImage(resultImages[8], 121, 67, 20);
        if (resultPending) {
            switch (activityType) {
                case 5:
                    // The grade comes straight from the course and is also used as the column
                    // index into course.proficiency, so it must stay within that table's width.
                    resultValues[7] = course.grade;
                    resultValues[4] = course.proficiency[courseIds[courseIndex]][resultValues[7]];
                    break;
                case 6:
                    // Scores of 0 or 1 always count as grade 0, whatever the difficulty.
                    if (exam.score <= 1) {
                        resultValues[7] = 0;
                    } else {
                        // The formula reduces to score / (difficulty + 1) with integer truncation.
                        // At difficulty 0 a score of 9 gives 90/10 = 9; at difficulty 1 a score of
                        // 15 gives 150/20 = 7.
                        resultValues[7] = (byte) (exam.score * 10 / ((difficulty + 1) * 10));
                    }
                    // On difficulty 1 the exam is pass or fail: grade 7 or more gives a flat 200
                    // proficiency, anything lower gives 0. Each break leaves the whole switch, not
                    // just the if.
                    if (difficulty == 1) {
                        if (resultValues[7] >= 7) {
                            resultValues[4] = 200;
                            break;
                        }
                        resultValues[4] = 0;
                        break;
                    }
                    // Other difficulties look up the gain by grade in the exam's own table, so the
                    // grade must be a valid index there.
                    resultValues[4] = exam.proficiency[resultValues[7]];
                    break;
                default:
                    break;
            }
            // Runs after resultValues[4] and [7] are set, for courses as well. The difficulty test
            // below therefore picks the finishActivity argument for both activity types.
            updateStats();
            if (difficulty == 1) {
                finishActivity(2);
            } else {
                finishActivity(1);
            }
            // Pick the face and frame shown for the achieved grade
            if (resultValues[7] > 8 && resultValues[7] <= 10) {
                resultValues[5] = 0;
                resultValues[6] = 0;
            } else if (resultValues[7] > 6 && resultValues[7] <= 8) {
                resultValues[5] = 1;
                resultValues[6] = 1;
            } else if (resultValues[7] > 4 && resultValues[7] <= 6) {
                resultValues[5] = 1;
                resultValues[6] = 1;
            } else if (resultValues[7] > 2 && resultValues[7] <= 4) {
                resultValues[5] = 2;
                resultValues[6] = 2;
            } else if (resultValues[7] > 1 && resultValues[7] <= 2) {
                resultValues[5] = 2;
                resultValues[6] = 2;
            } else {
                resultValues[5] = 2;
                resultValues[6] = 3;
            }
            // Clearing the flag here stops a repaint from granting the proficiency and stats a
            // second time. frameCounter restarts so any timing tied to this screen begins from
            // zero.
            resultPending = false;
            frameCounter = 0;
        }
        // The fixed "/" and "100" sit right of the score digits, so the score reads as grade * 10
        // out of 100.
        graphics.setColor(0);
        graphics.drawString("/", 163, 100, 20);
        graphics.drawString("100", 173, 100, 20);
        graphics.drawString(new StringBuffer().append("\u719f\u7ec3:  ").append(resultValues[4]).toString(), 130, 124, 20);
        // The certificate line appears only for a passed difficulty-1 exam. playerStats[3] below
        // 3, equal to 3, or above 3 picks one of three different strings.
        if (activityType == 6 && difficulty == 1 && resultValues[7] >= 7) {
            if (playerStats[3] < 3) {
                graphics.drawString("\u5496\u5561\u5e083\u7ea7\u8bc1\u4e66", 30, 160, 20);
            } else if (playerStats[3] == 3) {
                graphics.drawString("\u5496\u5561\u5e082\u7ea7\u8bc1\u4e66", 30, 160, 20);
            } else {
                graphics.drawString("\u5496\u5561\u5e081\u7ea7\u8bc1\u4e66", 30, 160, 20);
            }
        }
        graphics.drawImage(resultImages[6], 35, 48, 20);
        // Face 1 adds no overlay; only faces 0 and 2 draw an extra image, each at its own
        // position.
        switch (resultValues[5]) {
            case 0:
                graphics.drawImage(resultImages[5], 61, 96, 20);
                break;
            case 2:
                graphics.drawImage(resultImages[7], 60, 60, 20);
                break;
            default:
                break;
        }
        // Grade 7 is drawn as 70, so grade 10 reaches the 100 printed beside it.
        drawNumber(graphics, resultImages[9], resultValues[7] * 10, 145, 94, 17, 22);
        // The source image shifts left by 70 pixels per frame index inside the 70-pixel-wide area
        // at x 124. For example, index 3 places it at 124 - 210 = -86.
        drawImageClip(graphics, resultImages[4], 124, 154, 70, 71, 124 - resultValues[6] * 70, 154);
    }

    // List screens: rest options (page 1) or courses/jobs (page 2)
    private void drawListScreen(Graphics graphics, int page) {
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
                switch (screenId) {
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
                bonus = jobTable[placeIndex][4] * 10 * (jobTable[placeIndex][3] / 10) / 100;
                break;
            default:
                break;
        }
        if (popupId != 52) {
            drawPanel(graphics, 22, 92, 211, 105, layout + 3, 0, 188);
        }
        switch (layout) {
            case 7:
                switch (page) {
                    case 1:
                        // The highlight is two dark rectangles overlaid by two yellow ones, each
                        // pair a wide-short and a narrow-tall box one pixel apart, which gives
                        // notched corners. The rest list uses heights one pixel shorter than the
                        // other lists.
                        fillColorRect(graphics, 33, 98 + cursorRow * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2 + 2 - 1, 9, 73, 132);
                        fillColorRect(graphics, 34, 97 + cursorRow * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 + 4 - 1, 9, 73, 132);
                        fillColorRect(graphics, 34, 99 + cursorRow * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 - 1, 255, 246, 3);
                        fillColorRect(graphics, 35, 98 + cursorRow * (TextRenderer.lineHeight + 4), 172, TextRenderer.lineHeight + 2 + 2 + 2 - 1, 255, 246, 3);
                        // Header cells are a darker outer box with a lighter box inset by one
                        // pixel. The three columns sit at x 54, 115 and 150, and the rows below
                        // repeat the same x positions.
                        fillColorRect(graphics, 54, 70, 60, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 115, 70, 34, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 150, 70, 56, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 55, 71, 58, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillColorRect(graphics, 116, 71, 32, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillColorRect(graphics, 151, 71, 54, TextRenderer.lineHeight + 2, 87, 200, 255);
                        if (popupId != 52) {
                            TextRenderer.drawText(graphics, "\u4f11\u606f", 64, 73, 0, 0, fontStyle, 0);
                            TextRenderer.drawText(graphics, "\u6da8", 121, 73, 0, 0, fontStyle, 0);
                            TextRenderer.drawText(graphics, "\u82b1\u8d39", 157, 73, 0, 0, fontStyle, 0);
                            // Four fixed rest rows, each at 99 plus row times the row pitch. The
                            // icon width is fixed at 16 and the sheet shift comes from
                            // iconOffsets[18 + row].
                            for (byte row = 0; row < 4; row++) {
                                fillColorRect(graphics, 54, 99 + row * (TextRenderer.lineHeight + 4), 60, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillColorRect(graphics, 115, 99 + row * (TextRenderer.lineHeight + 4), 34, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillColorRect(graphics, 150, 99 + row * (TextRenderer.lineHeight + 4), 56, TextRenderer.lineHeight + 2 + 1, 19, 100, 176);
                                fillColorRect(graphics, 55, 100 + row * (TextRenderer.lineHeight + 4), 58, TextRenderer.lineHeight + 1, 54, 160, 235);
                                fillColorRect(graphics, 116, 100 + row * (TextRenderer.lineHeight + 4), 32, TextRenderer.lineHeight + 1, 54, 160, 235);
                                fillColorRect(graphics, 151, 100 + row * (TextRenderer.lineHeight + 4), 54, TextRenderer.lineHeight + 1, 54, 160, 235);
                                drawImageClip(graphics, images[24], 36, 100 + row * (TextRenderer.lineHeight + 4), 16, 17, 36 - iconOffsets[row + 18],
                                        100 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics, restNames[row], 62, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(restStats[row]).append("").toString(), 123,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                // Row 0 always shows a literal "0" cost. Rows 1 to 3 print
                                // restStats[row + 4] followed by four zeros, so a stored 3 is
                                // shown as 30000.
                                if (row == 0) {
                                    TextRenderer.drawText(graphics, "0", 193, 101, 0, 0, fontStyle, 0);
                                } else {
                                    drawDigits(graphics, "", new StringBuffer().append(restStats[row + 4]).append("0000").toString(),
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
                                drawPopup(graphics, popupId);
                                return;
                            default:
                                return;
                        }
                    case 2:
                        fillColorRect(graphics, 31, 98 + cursorRow * (TextRenderer.lineHeight + 4), 178, TextRenderer.lineHeight + 2 + 2 + 2, 9, 73, 132);
                        fillColorRect(graphics, 32, 97 + cursorRow * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2 + 4, 9, 73, 132);
                        fillColorRect(graphics, 32, 99 + cursorRow * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2 + 2, 255, 246, 3);
                        fillColorRect(graphics, 33, 98 + cursorRow * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2 + 2, 255, 246, 3);
                        fillColorRect(graphics, 52, 70, 73, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 126, 70, 31, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 158, 70, 48, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                        fillColorRect(graphics, 53, 71, 71, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillColorRect(graphics, 127, 71, 29, TextRenderer.lineHeight + 2, 87, 200, 255);
                        fillColorRect(graphics, 159, 71, 46, TextRenderer.lineHeight + 2, 87, 200, 255);
                        TextRenderer.drawText(graphics, "\u8bd5\u9898", 69, 73, 0, 0, fontStyle, 0);
                        TextRenderer.drawText(graphics, "\u8017", 132, 73, 0, 0, fontStyle, 0);
                        TextRenderer.drawText(graphics, "\u4ef7\u683c", 162, 73, 0, 0, fontStyle, 0);
                        // Rows 0 to 2 show item 3 with the row's label and price
                        // priceTable[3][row] with "00" appended. Row 3 shows item 4 with a fixed
                        // 50000 price. All four rows share priceTable[3][3] in the middle column.
                        for (byte row = 0; row < 4; row++) {
                            fillColorRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4), 73, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillColorRect(graphics, 126, 99 + row * (TextRenderer.lineHeight + 4), 31, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillColorRect(graphics, 158, 99 + row * (TextRenderer.lineHeight + 4), 48, TextRenderer.lineHeight + 2 + 2 - 1, 19, 100, 176);
                            fillColorRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 71, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            fillColorRect(graphics, 127, 100 + row * (TextRenderer.lineHeight + 4), 29, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            fillColorRect(graphics, 159, 100 + row * (TextRenderer.lineHeight + 4), 46, TextRenderer.lineHeight + 2 - 1, 54, 160, 235);
                            if (row != 3) {
                                drawImageClip(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[3], 17, 36 - iconOffsets[14],
                                        100 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics,
                                        new StringBuffer().append(itemNames[3]).append(" ").append(labels[row + 7]).toString(),
                                        55, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(priceTable[3][3]).append("").toString(), 133,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                drawDigits(graphics, "", new StringBuffer().append(priceTable[3][row]).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                            } else {
                                // The last row uses its own icon width and shift (iconOffsets[6]
                                // and [17]) and sits one pixel higher than rows 0 to 2.
                                drawImageClip(graphics, images[18], 36, 99 + row * (TextRenderer.lineHeight + 4), iconOffsets[6], 17, 36 - iconOffsets[17],
                                        99 + row * (TextRenderer.lineHeight + 4));
                                TextRenderer.drawText(graphics, itemNames[4], 55, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(priceTable[3][3]).append("").toString(), 133,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                                drawDigits(graphics, "", "50000", 163, 106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                            }
                        }
                        // Unlike the rest list, only popups 50 and 51 are drawn here.
                        switch (popupId) {
                            case 50:
                            case 51:
                                drawPopup(graphics, popupId);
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
                    int column = 0;
                    // The job list highlight has only the yellow pair, with no dark border.
                    fillColorRect(graphics, 32, 100 + cursorRow * (TextRenderer.lineHeight + 4), 176, TextRenderer.lineHeight + 2, 255, 246, 3);
                    fillColorRect(graphics, 33, 99 + cursorRow * (TextRenderer.lineHeight + 4), 174, TextRenderer.lineHeight + 2 + 2, 255, 246, 3);
                    fillColorRect(graphics, 52, 70, 73, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillColorRect(graphics, 126, 70, 31, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillColorRect(graphics, 158, 70, 48, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                    fillColorRect(graphics, 53, 71, 71, TextRenderer.lineHeight + 2, 87, 200, 255);
                    fillColorRect(graphics, 127, 71, 29, TextRenderer.lineHeight + 2, 87, 200, 255);
                    fillColorRect(graphics, 159, 71, 46, TextRenderer.lineHeight + 2, 87, 200, 255);
                    TextRenderer.drawText(graphics, "\u65e5\u7a0b", 69, 73, 0, 0, fontStyle, 0);
                    TextRenderer.drawText(graphics, "\u8017", 132, 73, 0, 0, fontStyle, 0);
                    TextRenderer.drawText(graphics, "\u5de5\u8d44", 162, 73, 0, 0, fontStyle, 0);
                    // A bottom bar shows playerStats[0] next to images[19]. The value switches to
                    // the red colour at 40 or below.
                    fillColorRect(graphics, 28, 160 + TextRenderer.lineHeight, 184, 22, 87, 200, 255);
                    graphics.drawImage(images[19], 78, 163 + TextRenderer.lineHeight, 20);
                    // Low values are shown in red
                    if (playerStats[0] <= 40) {
                        TextRenderer.drawText(graphics, new StringBuffer().append(playerStats[0]).append("").toString(), 130, 162 + TextRenderer.lineHeight, 0,
                                16711704, fontStyle, 0);
                    } else {
                        TextRenderer.drawText(graphics, new StringBuffer().append(playerStats[0]).append("").toString(), 130, 162 + TextRenderer.lineHeight, 0, 0,
                                fontStyle, 0);
                    }
                    for (byte row = 0; row < 3; row++) {
                        fillColorRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4) + 1, 73, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillColorRect(graphics, 126, 99 + row * (TextRenderer.lineHeight + 4) + 1, 31, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillColorRect(graphics, 158, 99 + row * (TextRenderer.lineHeight + 4) + 1, 48, TextRenderer.lineHeight + 2, 19, 100, 176);
                        fillColorRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 71, TextRenderer.lineHeight + 2, 54, 160, 235);
                        fillColorRect(graphics, 127, 100 + row * (TextRenderer.lineHeight + 4), 29, TextRenderer.lineHeight + 2, 54, 160, 235);
                        fillColorRect(graphics, 159, 100 + row * (TextRenderer.lineHeight + 4), 46, TextRenderer.lineHeight + 2, 54, 160, 235);
                        byte nameIndex;
                        // Name indices are remapped for two places: place 3 shows itemNames[5] and
                        // place 5 shows itemNames[6]. Every other place uses its own index.
                        switch (placeIndex) {
                            case 3:
                                nameIndex = 5;
                                break;
                            case 5:
                                nameIndex = 6;
                                break;
                            default:
                                nameIndex = placeIndex;
                                break;
                        }
                        // Enough action points for this entry
                        if (playerStats[2] >= jobTable[placeIndex][row]) {
                            if (placeIndex == 3) {
                                // Place 3 reads its icon entries one slot later than other places,
                                // iconOffsets[4] and [15] instead of [3] and [14]. Other places
                                // use [placeIndex] for the width and [11 + placeIndex] for the
                                // shift.
                                drawImageClip(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[placeIndex + 1], 17, 36 - iconOffsets[12 + placeIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            } else {
                                drawImageClip(graphics, images[18], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[placeIndex], 17, 36 - iconOffsets[11 + placeIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            }
                            TextRenderer.drawText(graphics, new StringBuffer().append(itemNames[nameIndex]).append(" ").append(labels[row + 7]).toString(),
                                    54, 102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                            if (placeIndex == 3) {
                                // Place 3 takes its wages and middle value from priceTable row 4,
                                // while its action-point needs and bonus still come from jobTable
                                // row 3. For example, a wage of 12 plus a bonus of 1 prints as
                                // 1300.
                                drawDigits(graphics, "", new StringBuffer().append(priceTable[4][row] + bonus).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(priceTable[4][3]).append("").toString(), 131,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                            } else {
                                drawDigits(graphics, "", new StringBuffer().append(priceTable[placeIndex][row] + bonus).append("00").toString(), 163,
                                        106 + row * (TextRenderer.lineHeight + 4), 0, 0);
                                TextRenderer.drawText(graphics, new StringBuffer().append(priceTable[placeIndex][3]).append("").toString(), 131,
                                        102 + row * (TextRenderer.lineHeight + 4), 0, 0, fontStyle, 0);
                            }
                        } else {
                            // A row the player cannot afford uses the icon from images[20], one
                            // pixel shorter. Its three cells are painted over by one wide bar
                            // carrying the shortage text in place of the name, wage and middle
                            // value.
                            if (placeIndex == 3) {
                                drawImageClip(graphics, images[20], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[placeIndex + 1], 16, 36 - iconOffsets[12 + placeIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            } else {
                                drawImageClip(graphics, images[20], 36, 100 + row * (TextRenderer.lineHeight + 4), iconOffsets[placeIndex], 16, 36 - iconOffsets[11 + placeIndex],
                                        100 + row * (TextRenderer.lineHeight + 4));
                            }
                            fillColorRect(graphics, 52, 99 + row * (TextRenderer.lineHeight + 4), 150, TextRenderer.lineHeight + 2 + 2, 19, 100, 176);
                            fillColorRect(graphics, 53, 100 + row * (TextRenderer.lineHeight + 4), 150, TextRenderer.lineHeight + 2, 54, 160, 235);
                            TextRenderer.drawText(graphics, "\u884c\u52a8\u529b\u4e0d\u8db3", 120, 102 + row * (TextRenderer.lineHeight + 4), 1, 16711680,
                                    fontStyle, 0);
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }
}
