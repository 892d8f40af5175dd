/*
 * Turns key presses into state changes for a multi-scene canvas: a menu prompt, a dialogue
 * sequence with choices, and the tutorial for the first mini-game, plus the switches between
 * mini-games. The handlers draw nothing; they write shared byte fields (level, drawMode, mode2,
 * toggle, nextAction, doneFlag) and the static TextBox paging fields, and they request a scene
 * change by setting nextScene together with screenId 100. Dialogue advances one line per select
 * press: the text box pages while TextBox.overflowFlag is 1, otherwise level is incremented and
 * the new level value decides whether a choice prompt opens. advanceLevel closes a finished
 * mini-game and records its progress flag; startScene builds the object for the next one, and both
 * end by calling loadResources(2).
 */
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas
    implements Runnable {

    /**
     * Shared with other classes; sound is used by every handler here, for both confirm and
     * wrong-key cues.
     */
    public Coffee coffee;
    public SoundPlayer sound;
    public Player player;
    /**
     * Intro mini-game, created either by handleStoryKey when the dialogue reaches level 13 or by
     * startScene(0); the story handler dereferences it at later levels without a null check, so
     * those levels assume it already exists.
     */
    private MiniGame introScene;
    private MiniGameView battleScreen;
    private MatchBoard brewBoard;
    private MiniGame7 effectView;
    private MiniGame8 battleState;
    /**
     * Reset to 0 whenever advanceLevel or startScene schedules a new scene.
     */
    private byte subState;
    /**
     * In choice prompts at levels 52 and 64 this is the cursor row in navTable; the confirm
     * handlers then accept only one specific cursor value (0, 6, 1 or 2 depending on the level).
     */
    private byte mode2;
    /**
     * Reset to 0 on scene changes; at level 57 the select key confirms only when it is 0.
     */
    private byte animStep;
    public byte phase;
    /**
     * Cleared at the start of every handleTalkKey call, so a 1 here always reflects the most
     * recent key only.
     */
    private byte doneFlag;
    private byte menuIndex;
    private byte frameCount2;
    /**
     * Set to 0 when the menu prompt is cancelled through toggle 1.
     */
    public byte state;
    private byte subStep;
    public byte viewMode;
    /**
     * Written by the confirm branches to say which action the chosen option starts; the handlers
     * only set it and never read it.
     */
    private byte nextAction;
    public byte viewState;
    public byte difficulty;
    public byte selectedSlot;
    public byte screenId2;
    /**
     * Two-way choice flag that flips between 0 and 1 on horizontal keys; handleKeyPress reads it
     * to pick launch or cancel, and the dialogue reads it to pick a branch at levels 32 and 35.
     */
    public byte toggle;
    /**
     * advanceLevel sets entry 3 to 1 once all five progress flags it checks are set.
     */
    public static byte[] codeTable = {2, 1, 4, (byte) 0, (byte) 0};
    public byte comboCount;
    public byte level;
    /**
     * Prompt state for the dialogue handlers: 0 pages through text, 1 waits for a choice key, and
     * any wrong key switches to an error state (80 in handleTalkKey, 100 in handleStoryKey) that
     * the select key clears back to 1.
     */
    public byte drawMode;
    private byte stepFlag;
    private byte bossFlag;
    public byte stageState;
    /**
     * Progress flags kept 11 bytes apart per game; advanceLevel writes the first byte of a game's
     * block and tests offsets 0, 11, 22, 33 and 55, which are games 0, 1, 2, 3 and 5.
     */
    public byte[] levelBytes;
    public byte focusIndex;
    // navTable columns: up, down, left, right
    private byte[][] navTable;
    /**
     * Cleared to 0 when the level 64 choice is confirmed and when the level 78 line switches
     * scenes.
     */
    private byte aux;
    /**
     * Three selection slots, set to the same value when a scene is launched and to -1 when the
     * menu is cancelled or the level 60 choice is confirmed.
     */
    public byte[] itemIndexes;
    public short score;
    /**
     * The value 100 is written together with nextScene each time a scene change is requested.
     */
    public int screenId;
    private int nextScene;
    public int activityCode;
    public int[] stats;
    /**
     * advanceLevel clears its first eight entries, so the array must hold at least eight.
     */
    private int[] bonusTable;
    public int[][] gridOffsets;
    private String[] dialogLines;
    public Image[][] frameImages;
    private Image[] menuImages;
    public Image[] introImages;
    public Image[] images;
    public Image[] backgrounds;
    /**
     * Replaced with a new array when the dialogue reaches levels 59 or 60; handleStoryKey writes
     * index 2, so at that point the array must already hold at least three entries.
     */
    private Image[] effectImages;
    /**
     * Cleared whenever a new scene or sub-state starts from a key press.
     */
    private boolean animating;
    private boolean fadingOut;

    /**
     * Handles the two-option prompt. A select key (-6, -5 or '5') acts on toggle: 0 launches the
     * given scene and 1 cancels back to scene 2 with screenId2 39. Keys -4, -3, '4' and '6' flip
     * toggle. Every other key is ignored.
     */
    private void handleKeyPress(int keyCode, int scene) {
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                sound.stop();
                switch (this.toggle) {
                    case 0:
                        this.screenId = 100;
                        this.phase = 3;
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
                        this.screenId2 = 0;
                        break;
                    case 1:
                        // The cancel path clears the prompt's animation counters and releases the
                        // menu images and dialogue lines before the scene change.
                        this.state = 0;
                        this.frameCount2 = 0;
                        this.animStep = 0;
                        this.mode2 = 0;
                        this.menuImages = null;
                        this.dialogLines = null;
                        // Loops exactly three times, so itemIndexes must hold at least three
                        // entries.
                        for (byte i = 0; i < 3; i = (byte)(i + 1)) {
                            this.itemIndexes[i] = -1;
                        }
                        this.screenId2 = 39;
                        this.nextScene = 2;
                        this.screenId = 100;
                        this.sound.stop();
                        break;
                }
                return;

            case -4:
            case -3:
            case 52:
            case 54:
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
                            this.nextAction = 6;
                            return;
                        case 73:
                            this.sound.play(213, true);
                            this.handleChoiceKey(keyCode);
                            this.drawMode = 0;
                            this.loadScreen(13);
                            this.nextAction = 8;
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
            case 35:
                if (this.drawMode != 0) {
                    this.sound.play(224, false);
                    this.drawMode = 80;
                    return;
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.drawMode == 0) {
                    // While the text overflows, the next page starts where the previous one broke;
                    // only when nothing is left does level move to the next line and reset the
                    // wrap state.
                    if (TextBox.overflowFlag == 1) {
                        TextBox.startIndex = TextBox.breakIndex;
                        TextBox.breakIndex = 0;
                    } else {
                        this.level = (byte)(this.level + 1);
                        TextBox.startIndex = 0;
                        TextBox.wrapFlag = 0;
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
                            if (this.mode2 == 0) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.nextAction = 1;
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
                                this.nextAction = 2;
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
                            if (this.mode2 == 6) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.nextAction = 4;
                                // The screen is loaded before the counters and boss flag are
                                // reset, and the prompt only confirms when the cursor is on row 6.
                                this.loadScreen(13);
                                this.aux = 0;
                                this.mode2 = 0;
                                this.animStep = 0;
                                this.bossFlag = 0;
                                this.animating = false;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 67:
                            if (this.mode2 == 1) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.nextAction = 5;
                            } else {
                                this.drawMode = 80;
                                this.sound.play(224, false);
                            }
                            return;

                        case 70:
                            if (this.mode2 == 2) {
                                this.sound.play(213, true);
                                this.drawMode = 0;
                                this.nextAction = 7;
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
                if (TextBox.overflowFlag == 0) {
                    switch (this.level) {
                        // Levels 8 and 15 each enter state 10 with a different intro image in slot
                        // 1, so introImages needs at least two entries.
                        case 8:
                            this.enterState(10);
                            this.introImages[1] = GameCanvas.loadImage("intro/introImg_1");
                            this.animating = false;
                            return;
                        case 15:
                            this.enterState(10);
                            this.introImages[1] = GameCanvas.loadImage("intro/introImg_2");
                            this.animating = false;
                            return;
                        case 20:
                            this.enterState(12);
                            this.animating = false;
                            this.bossFlag = 1;
                            this.mode2 = 6;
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
                        // visit; focusIndex is -100 while loadResources(2) runs and becomes -1
                        // only afterwards.
                        case 78:
                            this.nextScene = 12;
                            this.screenId = 100;
                            this.mode2 = 6;
                            this.level = 0;
                            TextBox.startIndex = 0;
                            TextBox.wrapFlag = 0;
                            this.activityCode = 0;
                            this.drawMode = 0;
                            this.animStep = 0;
                            this.focusIndex = -100;
                            this.aux = 0;
                            this.sound.stop();
                            this.loadResources(2);
                            this.focusIndex = -1;
                            return;
                        
                        default:
                            return;
                    }
                }
                break;

            case -4:
            case -3:
            case 52:
            case 54:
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
                            // right column; for example, with mode2 0, '4' sets mode2 to
                            // navTable[0][2].
                            if (keyCode == 52 || keyCode == -3)
                                this.mode2 = this.navTable[this.mode2][2];
                            else
                                this.mode2 = this.navTable[this.mode2][3];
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
            case 42:
                if (drawMode == 1) {
                    switch (level) {
                        case 59:
                            doneFlag = 1;
                            return;
                        case 60:
                            sound.play(213, true);
                            itemIndexes[0] = -1;
                            this.drawMode = 0;
                            this.nextAction = 3;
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
            case 50:
            case 56:
                if (drawMode == 1) {
                    switch (level) {
                        case 52:
                        case 64:
                            // '8' and -2 follow the down column and '2' and -1 the up column,
                            // using the same navTable rows as the horizontal keys.
                            if (keyCode == 56 || keyCode == -2)
                                this.mode2 = this.navTable[this.mode2][1];
                            else
                                this.mode2 = this.navTable[this.mode2][0];
                            this.sound.play(201, false);
                            return;

                        case 57:
                            // At level 57 vertical keys go to handleKeyInput, and the break then
                            // reaches the return after the switch.
                            this.handleKeyInput(keyCode);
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
     * Key handler for the intro mini-game tutorial. It pages dialogue like handleTalkKey, with
     * drawMode 100 as its error state. Prompt levels then expect a specific key: '#' picks an
     * ingredient, '1' pours it from the slot counts in introScene, and one of '7', '8' or '9'
     * finishes the step. Reaching level 55 restarts game 0 as a real scene, and level 57 or key -7
     * from 55 onwards closes it through advanceLevel(0).
     */
    private void handleStoryKey(int keyCode) {
        // set when the pressed digit matches the current step
        boolean validInput = false;
        switch (keyCode) {
            case -7:
                // From level 55 onwards the right soft key skips the rest of the tutorial and
                // marks game 0 as finished.
                if (this.level >= 55) {
                    this.advanceLevel(0);
                    return;
                }
                break;
            case -6:
            case -5:
            case 53: {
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
                        if (TextBox.overflowFlag == 1) {
                            TextBox.startIndex = TextBox.breakIndex;
                            TextBox.breakIndex = 0;
                        } else {
                            this.level = (byte) (this.level + 1);
                            TextBox.startIndex = 0;
                            TextBox.wrapFlag = 0;
                        }

                        if (TextBox.overflowFlag == 0) {
                            switch (this.level) {
                                case 13:
                                    this.introScene = new MiniGame(this);
                                    TextBox.startIndex = TextBox.breakIndex = 0;
                                    this.animating = false;
                                    this.bossFlag = 2;
                                    for (byte i = 0; i < 6; i = (byte) (i + 1)) {
                                        for (byte j = 0; j < 23; j = (byte) (j + 1)) {
                                            this.introScene.slots[i][j] = -1;
                                        }
                                    }
                                    this.introScene.slots[0][6] = this.introScene.slots[0][5] = this.introScene.slots[0][4] = 3;
                                    return;
                                case 18:
                                    this.loadImageGroup(5);
                                    this.drawMode = 1;
                                    this.sound.stop();
                                    return;
                                case 20:
                                case 29:
                                case 38: {
                                    this.drawMode = 1;
                                    this.sound.stop();
                                    this.introScene.frameCounter = 0;
                                    this.effectImages[2] = GameCanvas.loadImage("fontImg/startShap");
                                    return;
                                }
                                case 21:
                                case 31:
                                case 39:
                                    this.drawMode = 1;
                                    this.introScene.frameCounter = 0;
                                    this.effectImages[2] = GameCanvas.loadImage("fontImg/numFont_6");
                                    this.sound.stop();
                                    return;

                                case 23:
                                case 27:
                                case 34:
                                case 37:
                                case 40:
                                    this.drawMode = 1;
                                    this.introScene.frameCounter = 0;
                                    this.sound.stop();
                                    return;
                                case 47:
                                case 52:
                                    this.drawMode = 1;
                                    if (this.level == 52) {
                                        this.introScene.activeUnit[0] = 0;
                                        this.introScene.activeUnit[2] = 8;
                                    }
                                    this.sound.stop();
                                    return;
                                case 48:
                                    this.stepFlag = 0;
                                    return;
                                case 55:
                                    // startScene(0) builds a new intro object and schedules scene
                                    // 15, so the tutorial object is replaced.
                                    this.startScene(0);
                                    return;
                                case 57:
                                    this.advanceLevel(0);
                                    return;
                            }
                        }
                    }
                }
                return;
            }
            case 35: {
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 20: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.introScene.selected = 0;
                            this.nextAction = 2;
                            return;
                        }
                        case 29: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.introScene.selected = 1;
                            this.nextAction = 6;
                            return;
                        }
                        case 38: {
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.introScene.selected = 2;
                            this.nextAction = 10;
                            return;
                        }
                    }

                    this.sound.play(224, false);
                    this.drawMode = 100;
                    return;
                }
                return;
            }
            case 42:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 47:
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.stepFlag = 1;
                            this.nextAction = 13;
                            this.introScene.phase = 3;
                            return;
                        case 52:
                            this.sound.play(213, true);
                            this.drawMode = 0;
                            this.introScene.phase = 6;
                            return;
                    }
                    this.sound.play(224, false);
                    this.drawMode = 100;
                    return;
                }
                return;
            case 49:
                if (this.drawMode == 1) {

                    switch (this.level) {
                        case 18:
                            // The key code minus 49 gives the pressed digit minus one, so '1'
                            // selects slot 0.
                            this.selectedSlot = (byte) (keyCode - 49);
                            this.introScene.phase = 1;
                            this.introScene.selected = -1;
                            this.drawMode = 0;
                            this.nextAction = 1;
                            this.sound.play(213, true);
                            return;
                        case 21:
                        case 27:
                        case 31:
                        case 37:
                        case 39: {
                            // Pours are blocked while the effect timer runs, so the press that
                            // empties a slot locks out further presses for that pause.
                            if (this.introScene.effectTimer != 0) {
                                return;
                            }
                            // Levels 27 and 37 choose their own ingredient and slot here; 21, 31
                            // and 39 keep the selection made at the preceding '#' prompt.
                            switch (this.level) {
                                case 21:
                                    break;
                                case 27:
                                    this.introScene.phase = 1;
                                    this.introScene.selected = 0;
                                    this.selectedSlot = 0;
                                    this.nextAction = 5;
                                    break;
                                case 31:
                                    break;
                                case 37: {
                                    this.introScene.phase = 1;
                                    this.introScene.selected = 1;
                                    this.selectedSlot = 0;
                                    this.nextAction = 9;
                                    break;
                                }
                                case 39:
                                    break;
                            }
                            // Each press spends one unit from column 4 + selected of the slot and
                            // raises that ingredient's bar; for example, with selected 0 the count
                            // at slots[0][4] goes 3, 2, 1, 0 over three presses.
                            if (this.introScene.slots[this.selectedSlot][4 + this.introScene.selected] > 0) {
                                final MiniGame miniGame = this.introScene;
                                --miniGame.slots[this.selectedSlot][4 + this.introScene.selected];
                                final MiniGame introScene = this.introScene;
                                ++introScene.barLevels[this.introScene.selected];
                                this.introScene.frameCounter = 0;
                                this.introScene.phase = 2;
                                this.sound.play(205 + this.introScene.selected, false);
                            }
                            // Runs even when nothing was poured, so at 27 or 37 a press on an
                            // already empty count starts the timer and sound 208 again. At 21, 31
                            // and 39 the emptying press also sets nextAction 3, 7 or 11.
                            if (this.introScene.slots[this.selectedSlot][4 + this.introScene.selected] <= 0) {
                                switch (this.level) {
                                    case 21: {
                                        this.nextAction = 3;
                                        break;
                                    }
                                    case 31: {
                                        this.nextAction = 7;
                                        break;
                                    }
                                    case 39: {
                                        this.nextAction = 11;
                                        break;
                                    }
                                }
                                this.introScene.effectTimer = 50;
                                this.sound.play(208, false);
                                return;
                            }
                            return;
                        }
                    }
                    // Other levels treat '1' as a wrong key only while frameCounter is 0;
                    // otherwise the press is ignored.
                    if (this.introScene.frameCounter == 0) {
                        this.drawMode = 100;
                        this.sound.play(224, false);
                        return;
                    }
                }
                break;
            case 55:
            case 56:
            case 57:
                if (this.drawMode == 1) {
                    switch (this.level) {
                        case 23:
                        case 34:
                        case 40:
                            // Each finishing level accepts one digit: '7' at 23, '8' at 34 and '9'
                            // at 40; any other of these digits is a wrong key.
                            if (keyCode == 55 && this.level == 23) {
                                validInput = true;
                            } else if (keyCode == 56 && this.level == 34) {
                                validInput = true;
                            } else if (keyCode == 57 && this.level == 40) {
                                validInput = true;
                            }
                            if (validInput) {
                                // A correct key pressed during an animation or timer is ignored
                                // rather than counted wrong.
                                if (this.introScene.frameCounter == 0 && this.introScene.effectTimer == 0) {
                                    switch (this.level) {
                                        case 23:
                                            this.nextAction = 4;
                                            break;
                                        case 34:
                                            this.nextAction = 8;
                                            break;
                                        case 40:
                                            this.nextAction = 12;
                                            break;
                                    }
                                    this.introScene.phase = 7;
                                    // The slot is the digit minus one, 6 to 8, and subtracting 6
                                    // picks the bar to clear; for example, '8' at level 34 gives
                                    // slot 7 and clears barLevels[1].
                                    this.selectedSlot = (byte) (keyCode - 49);
                                    this.introScene.resultFlag = 1;
                                    this.introScene.barLevels[this.selectedSlot - 6] = 0;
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
     * sets codeTable[3] and calls loadResources(1). It then raises difficulty and either schedules
     * scene 90 or calls finishSequence, and loadResources(2) runs last in both cases.
     */
    private void advanceLevel (int gameIndex) {
        this.sound.stop();
        this.animating = false;
        // Dropping these arrays lets the finished scene's images be reclaimed before the next
        // resource load.
        this.backgrounds = null;
        this.images = null;
        this.frameImages = null;
        this.score = 0;
        this.stageState = 1;
        for (byte i = 0; i < 8; i = (byte)(i + 1)) {
            this.bonusTable[i] = 0;
        }
        this.level = 0;
        // progress flags are kept 11 bytes per game
        this.levelBytes[gameIndex * 11] = 1;
        // Game 4's block, offset 44, is not part of this test, matching startScene, which has no
        // case for index 4.
        if (this.levelBytes[0] == 1 && this.levelBytes[11] == 1 && this.levelBytes[22] == 1 && this.levelBytes[33] == 1 && this.levelBytes[55] == 1) {
            codeTable[3] = 1;
            this.loadResources(1);
        }
        this.focusIndex = -1;
        this.mode2 = 0;
        this.activityCode = 0;
        this.comboCount = 0;
        this.screenId2 = 0;
        // The branch is chosen after the increment; for example, difficulty 1 becoming 2 with
        // stats[0] at 25 schedules scene 90, while difficulty 2 becoming 3 always calls
        // finishSequence, and so does any stats[0] above 30.
        ++this.difficulty;
        if (this.stats[0] <= 30 && this.difficulty != 3) {
            this.nextScene = 90;
            // comboCount is set to 100 only on the path to scene 90; the reset above leaves it 0
            // when finishSequence is called.
            this.comboCount = 100;
            this.screenId = 100;
            this.subState = 0;
            this.fadingOut = false;
        }
        else {
            this.finishSequence();
        }
        this.loadResources(2);
    }

    /**
     * Game indexes 0, 1, 2, 3 and 5 map to scenes 15, 16, 17, 21 and 22 and each builds its own
     * game object. Any other index builds nothing and leaves nextScene as it was, but still loads
     * resources and sets screenId 100.
     */
    private void startScene(int gameIndex) {
        this.sound.stop();
        this.screenId2 = 0;
        switch (gameIndex) {
            case 0: {
                this.nextScene = 15;
                this.introScene = new MiniGame(this);
                break;
            }
            case 1: {
                this.nextScene = 16;
                this.battleScreen = new MiniGameView(this);
                break;
            }
            case 2: {
                this.nextScene = 17;
                this.brewBoard = new MatchBoard(this);
                break;
            }
            case 3: {
                this.nextScene = 21;
                this.effectView = new MiniGame7(this);
                break;
            }
            case 5: {
                this.nextScene = 22;
                this.battleState = new MiniGame8(this);
                break;
            }
        }
        // Resources are loaded before screenId becomes 100, so the scene change is requested only
        // after loadResources(2) has run.
        this.loadResources(2);
        this.screenId = 100;
        this.subState = 0;
        this.fadingOut = false;
        this.comboCount = 0;
    }
}
