/*
 * Handles key presses while a scripted story scene is on screen, moving through the scene's text
 * lines, choice prompts and exits, on a canvas that also holds that scene's images, sound and
 * progress fields. The scene is picked by comboCount and the current line by level, and lines
 * holds the script, whose length marks its end; text paging state sits in text.startIndex,
 * text.breakIndex and text.wrapFlag. drawMode and toggle together run a choice prompt: a scene
 * line sets drawMode to 1, the flip keys change toggle, and the next advance branches on toggle.
 * Every exit calls sound.stop, finishSequence and loadResources(2) in that order, after optionally
 * marking the scene done in levelBytes and raising difficulty.
 */
import javax.microedition.lcdui.Image;


public final class GameCanvas extends BufferedCanvas implements Runnable {

    public Coffee midlet;
    /**
     * Stopped on every scene exit this handler takes, before finishSequence runs, so a scene's
     * sound does not continue into the next sequence.
     */
    public SoundPlayer sound;
    public GameData gameData;
    /**
     * Set to 1 whenever a scene ends or is skipped here; nothing in this handler sets it back to
     * 0.
     */
    private byte attemptLevel;
    /**
     * Cleared at the start of every key press handled here, whatever the key, including keys that
     * fall to the default case.
     */
    private byte doneFlag;
    private byte menuIndex;
    public byte bgIndex;
    public byte boosts;
    /**
     * Raised by one each time a scene outside the group 3 to 7 and 9 to 12 completes; as a byte it
     * wraps to -128 after 127.
     */
    public byte difficulty;
    /**
     * Answer of the current choice prompt, 0 or 1; reset to 0 each time a prompt opens and flipped
     * only while drawMode is 1.
     */
    public byte toggle;
    /**
     * The handler only ever writes 1 here, on mid-scene hand-offs and on a skip that leaves with
     * result 1.
     */
    public byte cursor;
    /**
     * Selects which scene script the handler follows; it also indexes levelBytes at comboCount -
     * 2, so a scene that completes must have a number of at least 2.
     */
    public byte comboCount;
    /**
     * Index of the current script line within lines; the handler moves it forward, steps it back
     * to hold a line, or jumps it to fixed lines. As a byte it cannot go past 127.
     */
    public byte level;
    /**
     * Prompt state: 0 shows plain text, 1 has a choice prompt open, 2 holds a line for a second
     * press that confirms an outcome. One branch stores -1, which blocks both the skip key, since
     * it tests for 0, and the flip keys, since they test for 1.
     */
    public byte drawMode;
    /**
     * Loaded with 100, 80 or 1 by the timed event lines of scenes 44 and 60, each time together
     * with a frame delay change and animating cleared.
     */
    private byte eventTimer;
    /**
     * Set to 0 on mid-scene hand-offs and to 1 when a scene ends by advancing, except scenes 4, 8
     * and 12, which put it back to 0.
     */
    public byte inBattle;
    /**
     * Completion flags indexed by comboCount - 2; a 1 is written when a scene ends by the skip key
     * or by an advance landing on the end of lines.
     */
    public byte[] levelBytes;
    /**
     * Set to fixed codes by particular lines and choices: 1, 3, 5, 7, 10 and -1 are the values
     * written here.
     */
    public byte action;
    /**
     * Zeroed together with bonusTable when a finished scene releases its images.
     */
    public short score;
    /**
     * Its first 7 entries are zeroed on release, so the array must hold at least 7 entries.
     */
    private int[] bonusTable;
    /**
     * Column 3 of rows 0, 1, 2, 3 and 5 grows by 5, 3 or 1 when a choice outcome is confirmed, so
     * a scene's choice leaves a lasting change here.
     */
    public int[][] gridOffsets;
    /**
     * Script of the current scene. Its length is the end-of-scene test, and the advance path reads
     * it on every press, so it must be loaded before an advance key arrives; it is set to null
     * when an advance ends the scene.
     */
    private String[] lines;
    /**
     * Released together with images and backgrounds when a completed scene frees its resources,
     * and reloaded only through later calls outside this handler.
     */
    public Image[][] frameImages;
    public Image[] introImages;
    public Image[] images;
    public Image[] backgrounds;
    /**
     * Cleared on release and by the timed event lines; this handler never sets it to true.
     */
    private boolean animating;

    // Key handling for scripted scenes: -7 skips ahead, -6/-5/53 advance the text, -4/-3 flip the current choice.
    private void advanceStage(int stage) {
        // Runs for every key before the switch, so even an ignored key resets doneFlag.
        doneFlag = 0;
        // Each key path stands alone: the skip path breaks and the advance and flip paths return,
        // so one key never runs another key's logic.
        switch (stage) {
            case -7: {
                // Result codes: 0 keeps the scene running, 1 leaves at a checkpoint with cursor
                // set, 2 ends the scene as completed. Each scene case chooses one from how far
                // level has got.
                int result = 0;
                // Skipping works only with no prompt open; with drawMode 1, 2 or -1 the key only
                // clears doneFlag.
                if (drawMode == 0) {
                    // Scenes with no case below, such as 57, leave result at 0, so the skip key
                    // does nothing for them.
                    switch (comboCount) {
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                            } else if (level == 2) {
                                if (drawMode == 0) {
                                    drawMode = 2;
                                }
                            } else {
                                result = 2;
                            }
                            break;
                        case 7:
                            // Sets action to 3 before ending, the same code the advance path
                            // writes on every press in scene 7.
                            action = 3;
                            result = 2;
                            break;
                        case 8:
                            if (level < 14) {
                                drawMode = 1;
                                level = 14;
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                            } else if (toggle == 0) {
                                level = 35;
                                drawMode = 2;
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                            } else {
                                result = 2;
                            }
                            break;
                        case 13:
                        case 21:
                        case 32:
                        case 43:
                            if (level < 9) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 7;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 15:
                            if (level < 10) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 10;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 16:
                            if (level < 5) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 18:
                            if (level < 9) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else {
                                result = 2;
                                action = 5;
                            }
                            break;
                        case 19:
                            if (level < 11) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 11;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 20:
                            if (level < 11) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 5;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 25:
                            if (level < 12) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 12;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 26:
                            if (level < 6) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                action = 7;
                                result = 2;
                            }
                            break;
                        case 30:
                            if (level < 4) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 8;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 35:
                            if (level < 9) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 39:
                        case 41:
                            if (level < 13) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 13;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 40:
                            if (level < 17) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 17;
                                result = 1;
                            } else if (level < 19) {
                                drawMode = 1;
                                level = 19;
                                toggle = 0;
                            } else if (level >= 19 && level < 28) {
                                if (toggle == 0 && level >= 19) {
                                    result = 1;
                                }
                            } else if (level == 28 && toggle == 1) {
                                drawMode = 2;
                            } else {
                                result = 2;
                            }
                            break;
                        case 42:
                            if (level < 13) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 60:
                            if (level < 4) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 4;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 61:
                            if (level < 5) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 5;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 62:
                            if (level < 8) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 8;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 63:
                            if (level < 6) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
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
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 9;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 65:
                            if (level < 6) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 6;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 66:
                            if (level < 14) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 14;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                        case 67:
                            if (level < 7) {
                                text.wrapFlag = 0;
                                text.startIndex = 0;
                                text.breakIndex = 0;
                                level = 7;
                                result = 1;
                            } else {
                                result = 2;
                            }
                            break;
                    }
                    // Both nonzero results share one exit; only result 2 frees the scene's images
                    // and marks completion, while result 1 just sets cursor.
                    switch (result) {
                        case 1:
                        case 2:
                            if (result == 2) {
                                animating = false;
                                // Dropping the image arrays lets them be collected;
                                // loadResources(2) runs after this, at the end of the exit.
                                backgrounds = null;
                                images = null;
                                frameImages = null;
                                score = 0;
                                // Exactly 7 entries are cleared, matching the size bonusTable must
                                // have.
                                for (byte b = 0; b < 7; ++b) {
                                    bonusTable[b] = 0;
                                }
                                level = 0;
                                // Index comboCount - 2: finishing scene 3 writes levelBytes[1],
                                // and scene 67 writes levelBytes[65].
                                levelBytes[comboCount - 2] = 1;
                                // Example: a skip that ends scene 13 raises difficulty, while one
                                // that ends scene 7 does not.
                                switch (comboCount) {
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
                                        ++difficulty;
                                        break;
                                }
                            } else {
                                cursor = 1;
                            }
                            attemptLevel = 1;
                            level = 0;
                            sound.stop();
                            finishSequence();
                            loadResources(2);
                            break;
                    }
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                int result = 0;
                // Advancing moves to the next line first, then takes the step back if the current
                // line still has text past a break.
                ++level;
                // Example: at level 3 with breakIndex 40, level returns to 3 and the next paint
                // starts at position 40; if wrapFlag is 1 the remainder is dropped, paging resets
                // and level moves on to 4 after all.
                if (text.breakIndex != 0) {
                    --level;
                    text.startIndex = text.breakIndex;
                    text.breakIndex = 0;
                    if (text.wrapFlag == 1) {
                        text.startIndex = 0;
                        text.breakIndex = 0;
                        ++level;
                    }
                } else {
                    // With no break pending, the new line starts at position 0 and wrapFlag is
                    // cleared for it.
                    text.startIndex = 0;
                    text.wrapFlag = 0;
                }
                // After paging, the scene reacts to the line just reached; lines with no case here
                // only show their text, and jumps made by assignment are not reacted to until the
                // next press.
                switch (comboCount) {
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
                                        action = -1;
                                        level = 5;
                                        break;
                                    }
                                    action = 1;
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
                        // Every advance in scene 7 sets action to 3; the scene ends only when
                        // level reaches lines.length.
                        action = 3;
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
                                action = -1;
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
                        // Checkpoint line: arriving here hands off with cursor 1 and inBattle 0,
                        // prepares the next scene and loads resources, but unlike the exits at the
                        // end of this path it keeps level, lines and the sound running.
                        switch (level) {
                            case 9:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 14:
                    case 27:
                    case 28:
                    case 33:
                        switch (level) {
                            case 7:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 15:
                        switch (level) {
                            case 10:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 17:
                        switch (level) {
                            case 4:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 18:
                        switch (level) {
                            case 8:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                            case 14:
                                action = 5;
                                break;
                        }
                        break;
                    case 19:
                        switch (level) {
                            case 11:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 20:
                        switch (level) {
                            case 11:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 25:
                        switch (level) {
                            case 12:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
                                    level = 13;
                                }
                                break;
                            case 13:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                level = 17;
                                loadResources(2);
                                break;
                            case 14:
                                if (drawMode == 0) {
                                    drawMode = 2;
                                    --level;
                                    break;
                                }
                                gridOffsets[2][3] += 3;
                                drawMode = -1;
                                break;
                            case 17:
                                prepareScene();
                                break;
                        }
                        break;
                    case 29:
                        switch (level) {
                            case 6:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                            case 8:
                                action = 7;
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                level = 13;
                                loadResources(2);
                                break;
                            case 13:
                                cursor = 1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 35:
                        switch (level) {
                            case 9:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 39:
                    case 41:
                        switch (level) {
                            case 13:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 40:
                        switch (level) {
                            case 17:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                            case 40:
                                setFrameDelay(80);
                                introImages[1] = loadImage("intro/event9");
                                eventTimer = 100;
                                animating = false;
                                break;
                            case 41:
                                setFrameDelay(12);
                                eventTimer = 1;
                                animating = false;
                                break;
                        }
                        break;
                    case 57:
                        // Scene 57 has no branch in the skip path, so only advancing moves it.
                        // After toggle 1 it jumps to 38, and arriving at 38 ends the scene.
                        switch (level) {
                            case 17:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                            case 18:
                                // action is written 10 and then -1 in the same branch, so -1 is
                                // the value that remains after this line.
                                action = 10;
                                setFrameDelay(80);
                                action = -1;
                                eventTimer = 80;
                                animating = false;
                                break;
                            case 25:
                                setFrameDelay(12);
                                eventTimer = 1;
                                animating = false;
                                break;
                        }
                        break;
                    case 61:
                        switch (level) {
                            case 5:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 62:
                        switch (level) {
                            case 8:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 63:
                        switch (level) {
                            case 6:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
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
                                    action = -1;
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
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 65:
                        switch (level) {
                            case 6:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 66:
                        switch (level) {
                            case 14:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                    case 67:
                        switch (level) {
                            case 7:
                                cursor = 1;
                                inBattle = 0;
                                prepareScene();
                                loadResources(2);
                                break;
                        }
                        break;
                }
                // The test is for equality, so it fires when an advance lands exactly on
                // lines.length; completion is recorded here and difficulty rises under the same
                // scene rule as the skip path.
                if (level == lines.length) {
                    result = 2;
                    levelBytes[comboCount - 2] = 1;
                    attemptLevel = 1;
                    switch (comboCount) {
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
                            ++difficulty;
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
                        switch (comboCount) {
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                                animating = false;
                                backgrounds = null;
                                images = null;
                                frameImages = null;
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
                        // lines is dropped here, unlike on the skip path, so a new script must be
                        // loaded before the next advance key.
                        lines = null;
                        level = 0;
                        sound.stop();
                        finishSequence();
                        loadResources(2);
                        break;
                }
                return;
            }
            case -4:
            case -3:
                // Flipping works only in the scenes that have a choice prompt and only while it is
                // open; elsewhere these keys change nothing.
                switch (comboCount) {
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
}
