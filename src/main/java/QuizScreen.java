/*
 * A quiz screen that builds (game.mode + 1) * 10 questions, each with its four answers shuffled,
 * and draws one question per paint call. The constructor loads the images first, then picks the
 * questions and loads their strings. paint uses game.score as a tick counter: it moves a timer
 * display through stages and closes the question as timed out after 60 ticks. While
 * game.selectedSlot is not -2, paint runs a short feedback sequence counted in flashState[1]; at
 * its end it shows help (phase 1 to 2) or moves questionIndex on, and after the last question it
 * loads screen 35.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizScreen {
    GameCanvas game;
    String[][] questions;
    private String[][] helpTexts;
    public byte questionIndex = 0;
    public byte[] animState = new byte[2];
    public byte[] flashState = new byte[2];
    /**
     * Per-question result; paint leaves -1 undrawn, draws images[3] for 1 and images[11] for 2,
     * and a timeout sets 2.
     */
    public byte[] answerStates;
    public byte[] rewardTable = { 0, 0, 0, 11, 13, 15, 17, 19, 21, 23, 25 };
    /**
     * Set on timeout so the timeout sound plays once per question; cleared when the feedback
     * sequence ends.
     */
    private byte answered;
    /**
     * The first six entries are x offsets (drawn at value + 100) and the last six are y values for
     * the stage labels, so label 0 sits at (202, 22).
     */
    private byte[] labelOffsets = { 102, 104, 102, 84, 80, 83, 22, 34, 46, 46, 33, 22 };
    public byte correctCount;
    /**
     * Setting -1 stops the tick counter at the top of paint.
     */
    public byte questionState;
    /**
     * 0 is normal play, 1 means help is due after the feedback sequence, and 2 shows the help
     * panel.
     */
    public byte phase;

    public QuizScreen(GameCanvas game) {
        this.game = game;
        animState[0] = 1;
        answerStates = new byte[(game.mode + 1) * 10];
        questions = new String[(game.mode + 1) * 10][6];
        // Fixed at 10 rows because help texts are loaded only in mode 0, which has 10 questions.
        this.helpTexts = new String[10][2];
        for (byte i = 0; i < (game.mode + 1) * 10; i++) {
            answerStates[i] = -1;
        }
        loadImages();
        initQuestions();
    }

    private void initQuestions() {
        // Used as a toggle: the picking loop runs until it becomes 1 and the shuffle loop runs
        // until it is set back to 0.
        int done = 0;
        // Column 0 holds a question id and columns 1 to 4 hold the order of its answer string
        // indices.
        byte[][] picks = new byte[(game.mode + 1) * 10][6];
        byte count = 0;
        byte dupes = 0;
        byte row = 0;
        // Pick distinct question ids
        while (done == 0) {
            byte q;
            if (game.mode == 1) {
                if (game.stats[3] < 3) {
                    // In mode 1, while game.stats[3] is below 3, every fourth question (counts 3,
                    // 7, 11, 15, 19) comes from ids 1 to 81 and the rest from 82 to 102.
                    if (count == 3 || count == 7 || count == 11 || count == 15 || count == 19) {
                        q = (byte) game.random(1, 81);
                    } else {
                        q = (byte) game.random(82, 102);
                    }
                } else {
                    q = (byte) game.random(1, 102);
                }
            } else {
                q = (byte) game.random(1, 102);
            }
            // The first question is always id 74, whatever was drawn; with no earlier picks it
            // cannot be a duplicate.
            if (count == 0) {
                q = 74;
            }
            // A drawn id equal to an earlier pick is dropped and a new one is drawn, so all ids
            // are distinct.
            for (byte k = 0; k < count; k++) {
                if (q == picks[k][0]) {
                    dupes++;
                }
            }
            if (dupes == 0) {
                picks[count][0] = q;
                count++;
            } else {
                dupes = 0;
            }
            if (count >= (game.mode + 1) * 10) {
                done = 1;
            }
        }
        // Shuffle the order of the four answers for each question
        byte col = 1;
        // A drawn value is kept only if it is not already in columns 1 to 4 of the current row, so
        // each row ends with four distinct values.
        while (done != 0) {
            byte found = 0;
            byte opt = (byte) game.random(1, 4);
            for (byte k = 0; k < 4; k++) {
                if (opt == picks[row][k + 1]) {
                    found++;
                }
            }
            if (found == 0) {
                picks[row][col] = opt;
                col++;
                if (col >= 5) {
                    col = 1;
                    row++;
                }
                if (row >= (game.mode + 1) * 10) {
                    done = 0;
                }
            }
        }
        // Strings 0 and 5 keep their places and answers 1 to 4 are reordered; a row {id, 3, 1, 4,
        // 2} shows strs[3] as answer 1.
        for (byte i = 0; i < (game.mode + 1) * 10; i++) {
            String[] strs = game.loadStrings("question_" + picks[i][0], 6);
            questions[i][0] = strs[0];
            for (byte j = 1; j < 5; j++) {
                questions[i][j] = strs[picks[i][j]];
            }
            questions[i][5] = strs[5];
        }
        if (game.mode == 0) {
            for (byte i = 0; i < 10; i++) {
                String[] strs = game.loadStrings("helpData_" + picks[i][0], 2);
                helpTexts[i][0] = strs[0];
                helpTexts[i][1] = strs[1];
            }
        }
    }

    public final void paint(Graphics graphics) {
        byte labelShift = 0;
        // The counter only runs in game state 0 with no popup, in phase 0, on an open question;
        // sound 500 starts on tick 1 and sound 501 on tick 40.
        if (game.state == 0 && game.popupId == 0 && phase == 0 && questionState != -1) {
            game.score++;
            if (game.score == 1) {
                game.sound.play(500, true);
            } else if (game.score == 40) {
                game.sound.play(501, true);
            }
        }
        graphics.drawString("问题" + (questionIndex + 1), 16, 76, 20);
        TextRenderer.drawText(graphics, questions[questionIndex][0], 23, 96, 0, 0, 220, 0);
        graphics.drawString("1. " + questions[questionIndex][1], 16, 140, 20);
        graphics.drawString("2. " + questions[questionIndex][2], 123, 140, 20);
        graphics.drawString("3. " + questions[questionIndex][3], 16, 140 + TextRenderer.lineHeight, 20);
        graphics.drawString("4. " + questions[questionIndex][4], 123, 140 + TextRenderer.lineHeight, 20);
        GameCanvas.drawRect(graphics, 39, 179, 161, 23, 0, 0, 0);
        graphics.drawString("答案 : ", 40, 181, 20);
        // The clip keeps the face sprites, which are drawn at y -10, inside the 100x66 box at the
        // top left.
        graphics.setClip(0, 0, 100, 66);
        // State 1 is the plain face; states 0 and 2 add an overlay for 8 paints and then return to
        // 1.
        switch (animState[0]) {
            case 0:
                graphics.drawImage(game.images[0], 3, -10, 20);
                graphics.drawImage(game.images[1], 29, 38, 20);
                animState[1]++;
                if (animState[1] >= 8) {
                    animState[1] = 0;
                    animState[0] = 1;
                }
                break;
            case 1:
                graphics.drawImage(game.images[0], 3, -10, 20);
                break;
            case 2:
                graphics.drawImage(game.images[0], 3, -10, 20);
                graphics.drawImage(game.images[2], 28, 2, 20);
                animState[1]++;
                if (animState[1] >= 8) {
                    animState[1] = 0;
                    animState[0] = 1;
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        // Ten markers per row, 20 pixels apart, with rows 42 pixels apart; question 13 goes at
        // (82, 281).
        for (byte i = 0; i < (game.mode + 1) * 10; i++) {
            switch (answerStates[i]) {
                case 1:
                    graphics.drawImage(game.images[3], 22 + i % 10 * 20, 239 + i / 10 * 42, 20);
                    break;
                case 2:
                    graphics.drawImage(game.images[11], 23 + i % 10 * 20, 239 + i / 10 * 42, 20);
                    break;
                default:
                    break;
            }
        }
        // -2 means no feedback is running; -1 is set by the timeout and runs the sequence without
        // highlighting a slot.
        if (game.selectedSlot != -2) {
            flashState[1]++;
            if (flashState[1] >= 1 && flashState[1] <= 4 && game.selectedSlot != -1) {
                switch (flashState[1]) {
                    case 1:
                    case 2:
                        // Slots form a 2x2 grid: odd slots at x 27 and even slots at x 127; slots
                        // 1 and 2 at y 138, and slots 3 and 4 at y 153 because slot / 3 is 1.
                        game.drawImageClipped(graphics, game.images[8], 27 + (game.selectedSlot - 1) % 2 * 100, 138 + game.selectedSlot / 3 * 15, 8, 21, 27 + (game.selectedSlot - 1) % 2 * 100, 128 + game.selectedSlot / 3 * 15);
                        break;
                    case 3:
                    case 4:
                        graphics.drawImage(game.images[8], 27 + (game.selectedSlot - 1) % 2 * 100, 138 + game.selectedSlot / 3 * 15, 20);
                        break;
                    default:
                        break;
                }
            } else if (flashState[1] >= 5 && flashState[1] <= 8) {
                switch (flashState[0]) {
                    case 1:
                        switch (flashState[1]) {
                            case 4:
                            case 5:
                                graphics.drawImage(game.images[4], 80, 150, 20);
                                break;
                            case 6:
                            case 7:
                                graphics.drawImage(game.images[5], 80, 144, 20);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (flashState[1]) {
                            case 4:
                            case 5:
                                graphics.drawImage(game.images[6], 107, 140, 20);
                                break;
                            case 6:
                            case 7:
                                graphics.drawImage(game.images[7], 78, 140, 20);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else if (flashState[1] >= 8) {
                // In phase 1 the index stays put and the help panel for the same question comes
                // next.
                if (phase == 1) {
                    phase = 2;
                } else {
                    questionIndex++;
                    game.score = 0;
                    questionState = 0;
                    if (phase == 0 && questionIndex >= (game.mode + 1) * 10) {
                        game.busyFlag = 1;
                        game.activityCode = 35;
                        game.loadScreen(35);
                    }
                }
                answered = 0;
                game.selectedSlot = -2;
                flashState[1] = 0;
                flashState[0] = 0;
                // Returning skips the rest of the drawing for this paint after the reset.
                return;
            }
            TextRenderer.drawText(graphics, questions[questionIndex][5], 100, 181, 0, 0xff000c, 220, 0);
        }
        int stageIndex;
        // Each 10 ticks add a stage: tick 25 gives stage 2, and 60 or more gives stage 6.
        if (game.score >= 0 && game.score < 10) {
            stageIndex = 0;
        } else if (game.score >= 10 && game.score < 20) {
            stageIndex = 1;
        } else if (game.score >= 20 && game.score < 30) {
            stageIndex = 2;
        } else if (game.score >= 30 && game.score < 40) {
            stageIndex = 3;
        } else if (game.score >= 40 && game.score < 50) {
            stageIndex = 4;
        } else if (game.score >= 50 && game.score < 60) {
            stageIndex = 5;
        } else {
            stageIndex = 6;
        }
        // From stage 4 on, the timer images follow game.frameToggle and the stage labels take the same
        // shift.
        if (stageIndex >= 4) {
            graphics.drawImage(game.images[12], 175, 13 + game.frameToggle, 20);
            graphics.drawImage(game.images[13], 202, 13 + game.frameToggle, 20);
            labelShift = (byte) game.frameToggle;
        } else {
            graphics.drawImage(game.images[12], 175, 13, 20);
            graphics.drawImage(game.images[13], 202, 13, 20);
        }
        // Draws one label per finished stage from images 15 upward, at most six.
        for (byte i = 0; i < stageIndex; i++) {
            graphics.drawImage(game.images[i + 15], labelOffsets[i] + 100, labelOffsets[i + 6] + labelShift, 20);
        }
        if (stageIndex >= 4) {
            graphics.drawImage(game.images[14], 184, 24 + game.frameToggle, 20);
            graphics.drawImage(game.images[21], 153, 8, 20);
        } else {
            graphics.drawImage(game.images[14], 184, 24, 20);
        }
        // The panel is a filled box with four border strips and corner pieces from images[22],
        // with the help text drawn under a heading; returning here skips the timeout check.
        if (phase == 2) {
            GameCanvas.fillRect(graphics, 11, 92, 218, 110, 1, 0x87, 0xea);
            GameCanvas.fillRect(graphics, 9, 92, 2, 109, 0xd, 0, 0x71);
            GameCanvas.fillRect(graphics, 0xd, 90, 214, 2, 0xd, 0, 0x71);
            GameCanvas.fillRect(graphics, 0xd, 202, 214, 2, 0xd, 0, 0x71);
            GameCanvas.fillRect(graphics, 0xe5, 94, 2, 106, 0xd, 0, 0x71);
            game.drawImageClipped(graphics, game.images[22], 9, 90, 4, 4, 9, 90);
            game.drawImageClipped(graphics, game.images[22], 227, 90, 4, 4, 0xdf, 90);
            game.drawImageClipped(graphics, game.images[22], 9, 200, 4, 4, 1, 200);
            game.drawImageClipped(graphics, game.images[22], 227, 200, 4, 4, 0xd7, 200);
            TextRenderer.drawText(graphics, "正确答案", 15, 100, 0, 0xffffff, 220, 0);
            TextRenderer.drawText(graphics, helpTexts[questionIndex][1], 15, 100 + TextRenderer.lineHeight, 0, 0xffffff, 220, 0);
            return;
        }
        // After tick 61 the counter stops, so this block repeats on every paint until the feedback
        // end resets the score; the answered flag keeps the sound to one play.
        if (game.score > 60) {
            if (game.mode == 0) {
                phase = 1;
            }
            game.selectedSlot = -1;
            questionState = -1;
            flashState[0] = 2;
            answerStates[questionIndex] = 2;
            animState[0] = 2;
            if (answered == 0) {
                answered = 1;
                game.sound.play(0xe0, false);
            }
        }
    }

    /**
     * Loads the images into shared arrays on game; the palette loader is created, given a palette
     * pair before each recoloured load, and released at the end.
     */
    private void loadImages() {
        game.paletteLoader = new PaletteImageLoader();
        game.introImages = new Image[6];
        game.images = new Image[26];
        for (byte i = 0; i < 2; i++) {
            game.introImages[i] = GameCanvas.loadImage("miniGame_6/mini_6_" + i);
            game.images[i + 1] = GameCanvas.loadImage("charFace/char_0_" + i);
            game.images[i + 4] = GameCanvas.loadImage("miniGame_4/miniObj_4_" + (i + 4));
            game.images[i + 6] = GameCanvas.loadImage("miniGame_4/miniObj_4_" + (i + 7));
            // For i 0 and 1 this fills images 11 and 12 with miniObj_6_2 and miniObj_6_3.
            game.images[i + 11] = GameCanvas.loadImage("miniGame_6/miniObj_6_" + (i + 2));
        }
        // Both palettes must be set before the loader's loadImage call below, and they are swapped
        // before the number font is loaded.
        game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_16");
        game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_16");
        game.introImages[3] = GameCanvas.loadImage("miniGame_6/mini_6_2");
        game.introImages[4] = game.paletteLoader.loadImage("miniGame_6/mini_6_2", 1);
        game.paletteLoader.srcPalette = game.readDataTable(1, 3, "paletteSRC_17");
        game.paletteLoader.dstPalette = game.readDataTable(1, 3, "paletteNEW_17");
        game.introImages[5] = game.paletteLoader.loadImage("fontImg/numFont_6", 1);
        game.images[0] = GameCanvas.loadImage("charFace/char_0");
        game.images[8] = GameCanvas.loadImage("miniGame_6/miniObj_6_0");
        game.images[9] = GameCanvas.loadImage("timer/timerImg_2");
        game.images[3] = GameCanvas.loadImage("miniGame_6/miniObj_6_1");
        // Fills images 14 to 21 with miniObj_6_4 to miniObj_6_11, the timer hand and the stage
        // labels.
        for (byte i = 0; i < 8; i++) {
            game.images[i + 14] = GameCanvas.loadImage("miniGame_6/miniObj_6_" + (i + 4));
        }
        game.images[22] = GameCanvas.loadImage("charState/state_1");
        // Replaces images[13] with a mirror of the image in images[12], so the timer draws as a
        // mirrored pair at x 175 and x 202.
        game.images[13] = game.loadMirrorImage("miniGame_6/miniObj_6_3");
        game.paletteLoader.srcPalette = null;
        game.paletteLoader.dstPalette = null;
        game.paletteLoader = null;
    }
}
