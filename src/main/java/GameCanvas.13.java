/*
 * Routes key presses through the scripted tutorial steps of four mini-games, with one handler per
 * game. Each handler switches first on the key code and then on level and drawMode. In text mode a
 * confirm key either pages the current text through the static TextRenderer fields or increments
 * level, and entering certain levels runs one-off setup, such as creating the mini-game object
 * that later steps modify. At a waiting step the expected key sets drawMode back to 0, loops sound
 * 213 and usually records a nextAction value. Any other key plays sound 224 and enters drawMode
 * 100 until a confirm key restores 1. Among these handlers, the mini-game fields are assigned only
 * in their setup cases, so the setup level must be passed before the steps that use them.
 */
import javax.microedition.lcdui.Image;

// Main game canvas. The handleKey* methods drive the scripted tutorial steps of
// the mini-games: level holds the current step, drawMode is 0 while text is
// shown, 1 while the step waits for the expected key and 100 after a wrong key.
public final class GameCanvas
extends BufferedCanvas
implements Runnable {
    public Coffee coffee;
    public SoundPlayer sound;
    public PngCodec img;
    private MiniGame introScene;
    /**
     * Created on reaching level 5 of handleKeyBoard; the later steps there write straight into its
     * slots, slotStatus and flags arrays.
     */
    private MiniGameView battleScreen;
    /**
     * Created on reaching level 5 of handleKeyTutorial, where its board and startItems are loaded
     * from named data tables.
     */
    private MatchBoard brewBoard;
    /**
     * Created at level 8 of handleKeyPuzzle; only its first laneState row is set up and read by
     * that handler.
     */
    private MiniGame7 effectView;
    /**
     * Created at level 17 of handleKeySlide, then changed through targets, stage, lane,
     * pressPhase, cursor and cells by later steps.
     */
    private MiniGame8 battleState;
    private byte subState;
    private byte helpIndex;
    public byte state;
    public byte mode;
    /**
     * Set by most successful key steps to a step-specific value: 1 to 9 in handleKeyBoard; 1, 2 or
     * one more than before in handleKeyTutorial; 1 or 4 in handleKeySlide. None of these handlers
     * read it back.
     */
    private byte nextAction;
    /**
     * Set to 1 after a row shift in handleKeyTutorial. While it is 1, confirming into level 21 or
     * 32 steps level back by one, so those steps hold until busyFlag takes another value.
     */
    public byte busyFlag;
    /**
     * Row index into battleScreen.slotStatus at levels 31, 33 and 40 of handleKeyBoard, so it must
     * hold 0 to 2 by then. Trace: level 5 sets -1, level 19 sets 2 for levels 31 and 33, level 35
     * sets -1 again, and level 38 sets 1 for level 40.
     */
    public byte selectedSlot;
    /**
     * Set to 1 or 2 when key 1 or key 3 is pressed at level 27 or 35 of handleKeySlide, together
     * with battleState.lane.
     */
    private byte pendingChoice;
    public byte screenId2;
    /**
     * Two-way choice flag, flipped between 0 and 1 on the drawMode 80 screens. A value of 1 sends
     * handleKeyPuzzle from level 23 to 43 and handleKeySlide from level 58 to 68, and it also
     * changes what key -7 does in both.
     */
    public byte toggle;
    public static byte[] codeTable = new byte[]{2, 1, 4, 0, 0};
    public byte cursor;
    public byte comboCount;
    public byte level;
    private byte[] charFaceIds;
    public byte drawMode;
    /**
     * Progress counter for ordered key sequences. At level 19 of handleKeyBoard it counts how many
     * of keys 1, 2, 3 are done. At level 14 of handleKeyTutorial it walks 0 to 3 through up, down,
     * left, right and returns to 0 on the last move.
     */
    private byte bossFlag;
    /**
     * Set to 3, 4, 7 or 8 when the battleScreen, brewBoard, effectView or battleState object is
     * created.
     */
    private byte bgIndex;
    public byte[] levelBytes;
    private byte[][] calendarDays;
    public byte[][] grid;
    public int frameCount;
    /**
     * Element 3 of row 3 or row 5 is raised by 3 on the drawMode 50 step of handleKeyPuzzle or
     * handleKeySlide respectively.
     */
    public int[][] gridOffsets;
    /**
     * Filled with two images on reaching level 33 of handleKeyBoard.
     */
    private Image[] effectImages;
    /**
     * Cleared whenever a mini-game object is created at its setup level.
     */
    private boolean animating;

    /**
     * Steps the battleScreen tutorial. Key -7 calls advanceLevel(1) once level has reached 43, and
     * confirm keys (53, -5, -6) page text or advance level. Number keys and key 35 complete a
     * waiting step only at their own level. Codes 48 to 57 are the MIDP number keys 0 to 9 and 35
     * is the pound key, so at level 22, for example, only key 4 (code 52) clears flags[0] and
     * records nextAction 2.
     */
    private void handleKeyBoard(int n) {
        switch (n) {
            case -7: {
                if (this.level < 43) break;
                this.advanceLevel(1);
                break;
            }
            case 53: 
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
                        TextRenderer.wrapFlag = 0;
                    }
                    // The step-setup switch runs only once overflowFlag is 0, so it never fires
                    // while a long page is still being paged.
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        case 5: {
                            // Entering level 5 builds the battle view and resets text paging;
                            // selectedSlot -1 marks that no slot is chosen until level 19.
                            this.battleScreen = new MiniGameView(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.animating = false;
                            this.bgIndex = 3;
                            this.battleScreen.resetSlots();
                            this.selectedSlot = -1;
                            break;
                        }
                        case 18: {
                            // Level 18 presets three slots: assignSlot runs three times, then
                            // columns 4 to 7 of each slots row are set to 1 and chosen slotStatus
                            // entries to fixed values.
                            for (byte i = 0; i < 3; ++i) {
                                this.battleScreen.assignSlot();
                            }
                            for (byte i = 0; i < 3; ++i) {
                                this.battleScreen.slots[i][4] = 1;
                                this.battleScreen.slots[i][5] = 1;
                                this.battleScreen.slots[i][6] = 1;
                                this.battleScreen.slots[i][7] = 1;
                            }
                            this.battleScreen.slotStatus[1][0] = -1;
                            this.battleScreen.slotStatus[0][2] = 3;
                            this.battleScreen.slotStatus[2][2] = 7;
                            this.battleScreen.slotStatus[0][0] = 2;
                            this.battleScreen.slotStatus[2][0] = 2;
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
                            this.advanceLevel(1);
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
                        if (n == 53) {
                            this.drawMode = 0;
                            this.battleScreen.flags[1] = 0;
                            this.nextAction = 3;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                    }
                }
                break;
            }
            case 35: {
                // The pound key completes level 33 by marking column 4 of the selected slotStatus
                // row; with selectedSlot 2 from level 19, that is slotStatus[2][4].
                if (this.drawMode != 1) break;
                if (this.level == 33) {
                    this.drawMode = 0;
                    this.battleScreen.slotStatus[this.selectedSlot][4] = 1;
                    this.nextAction = 7;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case 48: {
                if (this.drawMode != 1) break;
                // Key 0 at level 35 sets slot row 2, all 14 flags and slotStatus row 2 to -1, and
                // drops the selection.
                if (this.level == 35) {
                    for (byte i = 0; i < 9; ++i) {
                        this.battleScreen.slots[2][i] = -1;
                    }
                    for (byte i = 0; i < 14; ++i) {
                        this.battleScreen.flags[i] = -1;
                    }
                    for (byte i = 0; i < 5; ++i) {
                        this.battleScreen.slotStatus[2][i] = -1;
                    }
                    this.selectedSlot = -1;
                    this.drawMode = 0;
                    this.nextAction = 8;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case 49: 
            case 50: 
            case 51: {
                if (this.drawMode != 1) break;
                if (this.level == 19) {
                    // Keys 1, 2 and 3 have to be pressed in this order.
                    if (n - 49 == this.bossFlag) {
                        // Key n matches when n - 49 equals the count done so far. Pressing 1, 2, 3
                        // moves bossFlag from 0 to 1 to 2 to 3, and the third press leaves
                        // selectedSlot = 51 - 49 = 2. A wrong key keeps bossFlag, so after the
                        // error is cleared the sequence resumes where it stopped.
                        ++this.bossFlag;
                        if (this.bossFlag >= 3) {
                            this.drawMode = 0;
                            this.nextAction = 1;
                            this.selectedSlot = (byte)(n - 49);
                            this.nextAction = 1;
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
                    if (n == 50) {
                        this.selectedSlot = (byte)(n - 49);
                        this.drawMode = 0;
                        this.nextAction = 9;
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
            case 52: 
            case 54: 
            case 56: {
                if (this.drawMode != 1) break;
                // Keys 4, 6 and 8 each belong to one level (22, 24 and 26) and each clears a
                // different flags entry.
                switch (this.level) {
                    case 22: {
                        if (n == 52) {
                            this.drawMode = 0;
                            this.battleScreen.flags[0] = 0;
                            this.nextAction = 2;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    case 24: {
                        if (n == 54) {
                            this.drawMode = 0;
                            this.battleScreen.flags[5] = 0;
                            this.nextAction = 4;
                            this.sound.play(213, true);
                            break;
                        }
                        this.sound.play(224, false);
                        this.drawMode = 100;
                        break;
                    }
                    case 26: {
                        if (n == 56) {
                            this.drawMode = 0;
                            this.battleScreen.flags[6] = 0;
                            this.nextAction = 5;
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
            case 55: {
                if (this.drawMode != 1) break;
                // Key 7 at level 40 rewrites three slotStatus entries of the slot picked at level
                // 38; unlike the other steps it sets no nextAction.
                if (this.level == 40) {
                    this.drawMode = 0;
                    this.battleScreen.flags[10] = 0;
                    this.battleScreen.slotStatus[this.selectedSlot][1] = 0;
                    this.battleScreen.slotStatus[this.selectedSlot][2] = 1;
                    this.battleScreen.slotStatus[this.selectedSlot][0] = 2;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                break;
            }
            case 57: {
                if (this.drawMode != 1) break;
                // Key 9 at level 31 clears flags[11] and sets column 2 of the selected row to 8.
                if (this.level == 31) {
                    this.battleScreen.flags[11] = 0;
                    this.drawMode = 0;
                    this.battleScreen.slotStatus[this.selectedSlot][2] = 8;
                    this.nextAction = 6;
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
     * Steps the brewBoard tutorial with the same text, wait and error pattern; key -7 calls
     * advanceLevel(2) once level has reached 35. Direction input comes either from codes -1 to -4
     * or from number keys 2, 8, 4 and 6 (50, 56, 52, 54), which this handler treats as the same
     * moves.
     */
    private void handleKeyTutorial(int n) {
        switch (n) {
            case -7: {
                if (this.level < 35) break;
                this.advanceLevel(2);
                break;
            }
            case 53: 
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
                        TextRenderer.wrapFlag = 0;
                    }
                    // As in the other handlers, the setup switch runs only when no page remains.
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        // Level 43 ends this tutorial through advanceLevel(2); level 37, reached
                        // before it, starts scene 2.
                        case 43: {
                            this.advanceLevel(2);
                            break;
                        }
                        case 5: {
                            // Level 5 creates the board and loads its data tables; the first row
                            // of startItems fills slots 2 to 4.
                            this.brewBoard = new MatchBoard(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.animating = false;
                            this.bgIndex = 4;
                            this.brewBoard.board = this.readDataTable(6, 6, "tutorialLevel");
                            this.brewBoard.startItems = this.readDataTable(4, 3, "tutorial");
                            this.brewBoard.slots[2] = this.brewBoard.startItems[0][0];
                            this.brewBoard.slots[3] = this.brewBoard.startItems[0][1];
                            this.brewBoard.slots[4] = this.brewBoard.startItems[0][2];
                            this.loadImageGroup(5);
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
                            // slot 0 from levelSetups row 0 at an index given by nextRandom(1, 3),
                            // and slots 1 to 4 with 0 to 3.
                            this.brewBoard.board = this.readDataTable(6, 6, "tutorialLevel");
                            this.brewBoard.startItems = this.readDataTable(4, 3, "tutorial");
                            this.brewBoard.slots[0] = this.brewBoard.levelSetups[0][this.nextRandom(1, 3)];
                            this.brewBoard.slots[1] = 0;
                            this.brewBoard.slots[2] = 1;
                            this.brewBoard.slots[3] = 2;
                            this.brewBoard.slots[4] = 3;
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
                    this.nextAction = 2;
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
            case 50: 
            case 52: 
            case 54: 
            case 56: {
                if (this.drawMode != 1) break;
                if (this.level == 14) {
                    // The cursor has to be moved up, down, left and right in this order.
                    switch (n) {
                        case -1: 
                        case 50: {
                            // The four moves shift moveRow by -1 then +1 and moveColumn by -1 then
                            // +1, so the cursor ends on the cell it started from.
                            if (this.bossFlag == 0) {
                                this.bossFlag = 1;
                                --this.brewBoard.moveRow;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -2: 
                        case 56: {
                            if (this.bossFlag == 1) {
                                this.bossFlag = 2;
                                ++this.brewBoard.moveRow;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -3: 
                        case 52: {
                            if (this.bossFlag == 2) {
                                this.bossFlag = 3;
                                --this.brewBoard.moveColumn;
                                break;
                            }
                            this.sound.play(224, false);
                            this.drawMode = 100;
                            break;
                        }
                        case -4: 
                        case 54: {
                            // Finishing the sequence resets bossFlag to 0 and clears all text
                            // paging state before the next page is shown.
                            if (this.bossFlag == 3) {
                                this.bossFlag = 0;
                                this.nextAction = 1;
                                this.drawMode = 0;
                                ++this.brewBoard.moveColumn;
                                TextRenderer.startIndex = 0;
                                TextRenderer.wrapFlag = 0;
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
                    switch (n) {
                        case -4: 
                        case 54: {
                            // Shift the selected row one cell to the right, wrapping around.
                            this.drawMode = 0;
                            this.brewBoard.moveType = 3;
                            // The last cell is saved before the loop overwrites it, so row [a, b,
                            // c, d, e, f] becomes [f, a, b, c, d, e]. The loop must run from
                            // column 5 down; run upward, every cell would become a copy of column
                            // 0.
                            this.brewBoard.moveBuffer[4] = this.brewBoard.board[this.brewBoard.moveRow][5];
                            for (byte col = 5; col > 0; --col) {
                                this.brewBoard.board[this.brewBoard.moveRow][col] = this.brewBoard.board[this.brewBoard.moveRow][col - 1];
                            }
                            this.brewBoard.board[this.brewBoard.moveRow][0] = this.brewBoard.moveBuffer[4];
                            // nextAction rises by one per shift, so the two shift levels record
                            // successive values. busyFlag 1 then holds level 21 or 32 as described
                            // above, and updateMove runs only after the board has changed.
                            ++this.nextAction;
                            this.busyFlag = 1;
                            this.brewBoard.updateMove();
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
            case 48: {
                if (this.drawMode != 1) break;
                if (this.level == 35) {
                    // Key 0 at level 35 adds 50 to each of the 36 board cells before loadStage(2)
                    // runs.
                    this.brewBoard.pendingReset = 0;
                    for (byte row = 0; row < 6; ++row) {
                        for (byte col = 0; col < 6; ++col) {
                            this.brewBoard.board[row][col] += 50;
                        }
                    }
                    this.brewBoard.loadStage(2);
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
     * Steps the effectView tutorial. Besides drawMode 0, 1 and 100, it uses 80 for a two-way
     * choice read from toggle at level 23 and 50 for a confirm step at level 44. Key -7 jumps
     * ahead: from level 21 or 22 in text mode to the choice screen; with toggle 1 and level below
     * 44, to the confirm step; otherwise it calls advanceLevel(3).
     */
    private void handleKeyPuzzle(int n) {
        switch (n) {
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
                this.advanceLevel(3);
                break;
            }
            case 53: 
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
                        TextRenderer.wrapFlag = 0;
                    }
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        case 8: {
                            this.effectView = new MiniGame7(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.animating = false;
                            this.bgIndex = 7;
                            this.effectView.laneState[0][0] = 0;
                            this.effectView.laneState[0][1] = 12;
                            this.effectView.laneState[0][2] = this.effectView.offsets[2];
                            this.effectView.laneState[0][3] = 1;
                            this.effectView.laneState[0][4] = this.effectView.baseX[0];
                            this.loadImageGroup(5);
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
                            this.advanceLevel(3);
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
                // case 43's advanceLevel(3) is not reached on that path.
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
                // text then runs to level 51, which calls advanceLevel(3).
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
            case 49: {
                if (this.drawMode != 1 || this.level != 16) break;
                // The key only counts while the lane position is inside the hit window.
                if (this.effectView.laneState[0][1] >= 54 && this.effectView.laneState[0][1] <= 58) {
                    // A hit marks laneState[0][6]. A miss puts the position back to 12, the value
                    // set at level 8, so the lane starts over.
                    this.drawMode = 0;
                    this.effectView.laneState[0][6] = 1;
                    this.sound.play(213, true);
                    break;
                }
                this.sound.play(224, false);
                this.drawMode = 100;
                this.effectView.laneState[0][1] = 12;
                break;
            }
            case 55: 
            case 56: 
            case 57: 
            case 50: 
            case 51: 
            case 52: 
            case 54: {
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
                        if (n != 52 && n != 54) break;
                        this.toggle = (byte)(this.toggle == 0 ? 1 : 0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Steps the battleState tutorial, using the same extra drawMode values as handleKeyPuzzle: a
     * choice at level 58 and a confirm step at level 59. At levels 20, 21 and 45, most keys return
     * early. At level 45, direction keys are passed on to handleKey with screenId2 set to 0 for
     * that call.
     */
    private void handleKeySlide(int n) {
        switch (n) {
            case -7: {
                // Key -7 does nothing before level 47 and jumps from levels 47 to 57 to the choice
                // screen at 58. From 58 with toggle 0 it goes to the confirm step at 59, while
                // toggle 1 leaves it ignored. From 59 on it calls advanceLevel(5).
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
                this.advanceLevel(5);
                break;
            }
            case 53: 
            case -5: 
            case -6: {
                if (this.drawMode == 100) {
                    this.sound.stop();
                    this.drawMode = 1;
                    // At level 45 the error reset also moves cursor back by one and sets
                    // cells[cursor][1] to -1. That is the same cell that was found at or below -1
                    // as cells[cursor - 1][1].
                    if (this.level != 45) break;
                    --this.battleState.cursor;
                    this.battleState.cells[this.battleState.cursor][1] = -1;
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
                        TextRenderer.wrapFlag = 0;
                    }
                    if (TextRenderer.overflowFlag != 0) break;
                    switch (this.level) {
                        // Levels 68 and 72 both call advanceLevel(5). Text reaches 68 by
                        // increments from 59 when toggle was 0, while the toggle 1 jump sets 68
                        // directly, so the next confirm gives 69 and the path ends at 72.
                        case 68: 
                        case 72: {
                            this.advanceLevel(5);
                            break;
                        }
                        case 17: {
                            // Level 17 creates the view and presets targets[0], targets[3] and
                            // stage.
                            this.battleState = new MiniGame8(this);
                            TextRenderer.startIndex = 0;
                            TextRenderer.breakIndex = 0;
                            this.animating = false;
                            this.bgIndex = 8;
                            this.battleState.targets[0] = 1;
                            this.battleState.stage = 0;
                            this.battleState.targets[3] = 1;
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
                            if (n != 53) break;
                            this.battleState.pressPhase = 0;
                            this.drawMode = 0;
                            this.sound.play(213, true);
                            this.nextAction = 1;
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
            case 50: 
            case 52: 
            case 54: 
            case 56: {
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 20: 
                        case 21: {
                            return;
                        }
                        case 45: {
                            // The nested handleKey call runs with screenId2 at 0. Afterwards the
                            // cell just before cursor is checked, and a value at or below -1
                            // enters the error state. screenId2 is left at 11 either way.
                            this.screenId2 = 0;
                            this.handleKey(n);
                            if (this.battleState.cells[this.battleState.cursor - 1][1] <= -1) {
                                this.drawMode = 100;
                                this.sound.play(224, false);
                            }
                            this.screenId2 = 11;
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
                            switch (n) {
                                // Only codes -3, -4, 50 and 52 flip toggle on the level 58 choice
                                // screen; -1, -2, 54 and 56 have no effect there.
                                case -4: 
                                case -3: 
                                case 50: 
                                case 52: {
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
            case 57: {
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    case 43: {
                        // Key 9 completes level 43, setting lane 4 and pressPhase 0 and recording
                        // nextAction 4.
                        this.battleState.pressPhase = 0;
                        this.battleState.lane = 4;
                        this.drawMode = 0;
                        this.nextAction = 4;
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
            case 49: {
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
                        this.battleState.lane = 1;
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
            case 51: {
                if (this.drawMode != 1) break;
                switch (this.level) {
                    case 20: 
                    case 21: 
                    case 45: {
                        return;
                    }
                    case 35: {
                        // Key 3 at level 35 works the same way with lane 2 and pendingChoice 2.
                        this.battleState.lane = 2;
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
     * Hands this canvas to a new CanvasThread and starts it.
     */
    private void startThread() {
        new CanvasThread(this).start();
    }
}
